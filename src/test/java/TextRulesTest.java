/*
 * Checks showMessage's line splitting through GameCanvas.lines. '|' and a newline each end a line,
 * and a trailing '|' leaves a null entry. A width of two wide characters breaks five of them into
 * 2, 2 and 1.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class TextRulesTest extends GameHarness {
   static String[] split(String text, int width) throws Exception {
      call("GameCanvas", "showMessage", text, width);
      return (String[])get("GameCanvas", "lines");
   }

   @Test
   public void showMessageSplitsAtBarsNewlinesAndTheWidth() throws Exception {
      start();
      assertArrayEquals(new String[]{"AB", "CD", "E"}, split("AB|CD\nE", 100));
      assertArrayEquals(new String[]{"AB", null}, split("AB|", 100));
      int wide = ((Font)get("GameCanvas", "font")).charWidth('一');
      // The width comes from the canvas font's charWidth, so the break does not depend on a fixed
      // pixel size.
      assertArrayEquals(new String[]{"一二", "三四", "五"}, split("一二三四五", 2 * wide));
   }
}
