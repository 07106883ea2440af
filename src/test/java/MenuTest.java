/*
 * Walks the main menu by keys: selection cycling, the sound toggle, the paged help, the
 * auto-scrolling about text and the exit confirmation. OK in that confirmation stops the canvas
 * and clears Game.instance.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest extends GameHarness {
   @Test
   public void mainMenuItemsHelpAboutAndExit() throws Exception {
      toMenu();
      // the arrows cycle the items both ways; the sound item turns music off and on
      tap(LEFT);
      // LEFT from item 0 wraps to 5, so the menu has six items. Three DOWNs give (5 + 3) mod 6 =
      // 2, the sound item.
      assertEquals(5, i("GameCanvas", "selection"));
      taps(DOWN, 3);
      assertEquals(2, i("GameCanvas", "selection"));
      tap(SELECT);
      assertFalse(b("GameCanvas", "soundOn"));
      tap(SELECT);
      assertTrue(b("GameCanvas", "soundOn"));
      // help pages with left and right; its "$" rows are found for the pictures
      tap(DOWN);
      tap(SELECT);
      assertEquals(4, i("GameCanvas", "subState"));
      // dollarRows lists the help rows marked with '$', here rows 2, 4 and 9.
      assertArrayEquals(new int[]{2, 4, 9}, (int[])get("GameCanvas", "dollarRows"));
      // a page draws the six rows it pages by: the sixth row's text at y 120
      int[] row = new int[110 * 14];
      // Reads a 110 by 14 strip starting at x 5, y 120 and counts pixels whose low (blue) byte is
      // above 0xc0. More than 20 of them means the sixth row's text was drawn.
      screen.getRGB(row, 0, 110, 5, 120, 110, 14);
      int lit = 0;
      for(int color : row) {
         lit += (color & 0xff) > 0xc0 ? 1 : 0;
      }
      assertTrue(lit > 20);
      tap(RIGHT);
      // RIGHT pages forward by six rows and LEFT pages back to 0.
      assertEquals(6, i("GameCanvas", "lineScroll"));
      tap(LEFT);
      assertEquals(0, i("GameCanvas", "lineScroll"));
      tap(SOFT1);
      assertEquals(0, i("GameCanvas", "subState"));
      // about scrolls the credits until back
      taps(RIGHT, 4);
      tap(SELECT);
      assertEquals(5, i("GameCanvas", "subState"));
      int offset = i("GameCanvas", "textOffset");
      frames(5);
      // textOffset falls by one per frame, so five frames take it from offset to offset - 5.
      assertEquals(offset - 5, i("GameCanvas", "textOffset"));
      tap(SOFT2);
      assertEquals(0, i("GameCanvas", "subState"));
      // exit asks, back returns, OK ends the MIDlet
      tap(UP);
      tap(SELECT);
      assertEquals(2, i("GameCanvas", "subState"));
      tap(SOFT1);
      assertEquals(0, i("GameCanvas", "subState"));
      tap(UP);
      tap(SELECT);
      tap(SOFT2);
      assertFalse(b("GameCanvas", "running"));
      // Game.instance may still be set just after running goes false. The test therefore polls up
      // to 100 times, 20 ms apart, before asserting null.
      for(int n = 0; n < 100 && get("Game", "instance") != null; ++n) {
         Thread.sleep(20);
      }
      assertNull(get("Game", "instance"));
   }
}
