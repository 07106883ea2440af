/*
 * Follows start-up through scenes 7 and 6, where SOFT2 turns sound on. Then scene 2 leads to the
 * main menu at subState 0 with music 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameHarness {
   @Test
   public void startShowsSplashSoundPromptLoadingAndMenu() throws Exception {
      start();
      assertEquals(7, scene());
      toScene(6, 100);
      tap(SOFT2);
      assertTrue(b("GameCanvas", "soundOn"));
      toScene(2, 5);
      toScene(1, 50);
      assertEquals(0, i("GameCanvas", "subState"));
      assertEquals(1, i("GameCanvas", "currentMusic"));
   }
}
