/*
 * Drives the in-game menu by key taps from fresh play and checks the scene and GameCanvas fields
 * after each step. The soft key and a hidden phone both open it as scene 1 with subState 1, and
 * the menu opens on its first item.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameMenuTest extends GameHarness {
   @Test
   public void inGameMenuOffersUnpaidDoubleExperienceContinueSoundAndQuit() throws Exception {
      newGame(false);
      tap(SOFT1);
      assertEquals(1, scene());
      assertEquals(1, i("GameCanvas", "subState"));
      // The first item goes to scene 18, and SOFT2 there returns to play (scene 3). expRate stays
      // 1 because CodeChecker.paid is false unless a test sets it.
      tap(SELECT);
      assertEquals(18, scene());
      tap(SOFT2);
      assertEquals(3, scene());
      assertEquals(1, i("Actor", "expRate"));
      tap(SOFT1);
      // Reopened at item 0, one DOWN reaches continue, and play resumes.
      tap(DOWN);
      tap(SELECT);
      assertEquals(3, scene());
      tap(SOFT1);
      tap(DOWN);
      tap(DOWN);
      tap(SELECT);
      assertFalse(b("GameCanvas", "soundOn"));
      // The menu stays open on item 2 after the sound toggle. Three UPs pass item 0 and wrap to
      // the last item, quit, which runs through scene 2 to the main menu at subState 0.
      tap(UP);
      tap(UP);
      tap(UP);
      tap(SELECT);
      toScene(2, 5);
      toScene(1, 50);
      assertEquals(0, i("GameCanvas", "subState"));
   }

   @Test
   public void hidingThePhoneDuringPlayOpensTheMenu() throws Exception {
      newGame(false);
      call("GameCanvas", "hideNotify");
      assertEquals(1, scene());
      assertEquals(1, i("GameCanvas", "subState"));
   }
}
