/*
 * Saves at the save point at x 460, then loads twice: from the in-game menu's fourth item and from
 * the main menu's second. Each load must restore level 1, x 460, hp 150 and item 18.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveLoadTest extends GameHarness {
   static void save() throws Exception {
      moveTo(460);
      tap(SELECT);
      // Scene 12 is the save prompt. SOFT2 confirms, shows the saved message and returns to play.
      assertEquals(12, scene());
      tap(SOFT2);
      assertEquals("储存完毕", get("GameCanvas", "messageText"));
      assertEquals(3, scene());
   }

   static void assertLoaded() throws Exception {
      toScene(0, 20);
      toScene(3, 300);
      assertEquals(1, i("GameCanvas", "currentLevel"));
      assertEquals(460, p("posX"));
      assertEquals(150, i("Actor", "hp"));
      assertEquals(18, bytes("Actor", "inventory")[0]);
   }

   @Test
   public void savePointSavesAndEachLoadReopensTheSavedPlace() throws Exception {
      newGame(false);
      set("Actor", "hp", 150);
      call("Actor", "addItem", 18, (short)0, 1, false);
      save();
      // Position and hp change after saving, so the loads must bring back the saved values.
      moveTo(700);
      set("Actor", "hp", 20);
      // from the in-game menu
      tap(SOFT1);
      tap(DOWN);
      tap(DOWN);
      tap(DOWN);
      tap(SELECT);
      assertLoaded();
      // from the main menu
      tap(SOFT1);
      // UP wraps to quit, which goes through scene 2 to the main menu. There RIGHT moves from item
      // 0 to load.
      tap(UP);
      tap(SELECT);
      toScene(2, 5);
      toScene(1, 50);
      tap(RIGHT);
      tap(SELECT);
      assertLoaded();
   }
}
