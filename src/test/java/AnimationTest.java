/*
 * Checks Animation against a hand-built stream: six identical one-part frames and one state with
 * two entries. The frame-stepping test feeds the animation to an Actor, calls advanceFrame and
 * checks that each entry's hold ticks are kept, and that the sequence loops or stops on the last
 * entry. The drawing tests render onto a white image and sample pixels to confirm that the anchor
 * offsets and flips land the part where Animation.render computes.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class AnimationTest extends GameHarness {
   Object animation;
   Object actor;

   /** Six frames, each a 4 x 2 piece of a0.png one right of and two above the anchor; one state. */
   @Before
   public void load() throws Exception {
      // A fresh game gives the class loader through which Animation and Actor are loaded.
      start();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      // Six frames make frame ids 1 and 5 valid targets for the state entries.
      out.writeShort(6);
      for(int frame = 0; frame < 6; ++frame) {
         out.writeByte(1);
         out.writeByte(0);
         out.writeShort(0);
         out.writeShort(0);
         out.writeByte(4);
         out.writeByte(2);
         // dx 1 and dy -2 place the 4 x 2 part one right of and two above the anchor.
         out.writeShort(1);
         out.writeShort(-2);
      }
      out.writeByte(1);
      out.writeByte(2);
      // Frame 5 held for 3 ticks, then frame 1 held for 1 tick (0x0401 >> 10 = 1).
      out.writeShort(0x0C05);
      out.writeShort(0x0401);
      animation = loader.loadClass("Animation").newInstance();
      animation.getClass().getMethod("load", DataInputStream.class).invoke(animation, new DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
      actor = loader.loadClass("Actor").newInstance();
      // The actor takes its frames from this animation through its sprite field.
      put(actor, "sprite", animation);
   }

   int step() throws Exception {
      actor.getClass().getMethod("advanceFrame").invoke(actor);
      return n(actor, "frameId");
   }

   @Test
   public void entriesHoldTheirTicksAndLoopOrStayOnTheLast() throws Exception {
      // Traced: setState shows frame 5, two steps keep it, the third moves to frame 1, and the
      // next wraps back to 5 and sets animationEnded. With looping off, the sequence stops and
      // stays on frame 1.
      actor.getClass().getMethod("setState", int.class, boolean.class).invoke(actor, 0, true);
      assertEquals(5, n(actor, "frameId"));
      assertEquals(5, step());
      assertEquals(5, step());
      assertEquals(1, step());
      assertEquals(5, step());
      assertTrue(flag(actor, "animationEnded"));
      put(actor, "looping", false);
      step();
      step();
      assertEquals(1, step());
      assertEquals(1, step());
   }

   int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      // The alpha byte is masked off so only the RGB values are compared.
      return rgb[0] & 0xffffff;
   }

   /** Where a frame lands at anchor (10, 20) in a white 20 x 30 image, and its colour there. */
   int[] draw(boolean facingLeft, boolean mirrored, int x, int y) throws Exception {
      Image image = Image.createImage(20, 30);
      // Frame 3 is drawn, though any frame would do since all six are the same.
      animation.getClass().getMethod("render", Graphics.class, int.class, int.class, boolean.class, boolean.class, int.class).invoke(animation, image.getGraphics(), 10, 20, facingLeft, mirrored, 3);
      // The first two samples are the part's top-left and bottom-right pixels; the last two are
      // one pixel past each side and must stay white.
      return new int[]{pixel(image, x, y), pixel(image, x + 3, y + 1), pixel(image, x - 1, y), pixel(image, x + 4, y + 1)};
   }

   @Test
   public void framesDrawFromTheAnchorMirroredAndFlippedByTheFlags() throws Exception {
      int blue = 0x2850e6, white = 0xffffff;
      // Facing right the part starts at 11 (10 + 1); facing left at 5 (10 - 1 - 4); the vertical
      // flip moves its top from 18 to 20.
      assertArrayEquals(new int[]{blue, blue, white, white}, draw(false, false, 11, 18));
      assertArrayEquals(new int[]{blue, blue, white, white}, draw(true, false, 5, 18));
      assertArrayEquals(new int[]{blue, blue, white, white}, draw(false, true, 11, 20));
      assertArrayEquals(new int[]{blue, blue, white, white}, draw(true, true, 5, 20));
   }

   @Test
   public void transformsAreThoseOfSprite() throws Exception {
      assertEquals(0, call("Animation", "transform", false, false));
      assertEquals(2, call("Animation", "transform", true, false));
      assertEquals(1, call("Animation", "transform", false, true));
      assertEquals(3, call("Animation", "transform", true, true));
   }
}
