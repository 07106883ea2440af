/*
 * Loads character animations from a data stream and draws their frames with MIDP's
 * Graphics.drawRegion. load must run before render, because it reads each frame's part rectangles
 * and then the per-state entry lists into frames. Part images are shared across all animations
 * through the static cache, keyed by image number. render places every part relative to an anchor
 * and mirrors the placement horizontally, vertically or both, using transform for the pixels
 * themselves.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 角色动画
 *
 * An /a entry, after the short size that GameCanvas.loadAnimation reads:
 *   ushort frame count, then per frame
 *     byte part count, then per part
 *       byte image number (the image is /a<number>.png, shared through cache),
 *       short srcX, short srcY, byte width, byte height,
 *       short dx, short dy: the part's top-left from the anchor when facing right;
 *   ubyte state count, then per state
 *     ubyte entry count, then that many short entries (frame id in bits 0-9, hold ticks in 10-15).
 * An animation for a kind that no level places is an entry of a zero frame count and a zero
 * state count.
 */
public class Animation {
   public static Animation[] animations;
   /** 各图片编号共享的图像 **/
   public static Image[] cache = new Image[64];

   public int id;
   /**
    * Indexed by state, not by frame: each short packs a frame id and a hold time, so 0x0C05 is
    * frame 5 held for 3 ticks (0x0C05 >> 10 = 3, low bits 5).
    */
   public short[][] frames;
   // Per frame, per part: image number, srcX, srcY, width, height, dx, dy.
   private short[][][] parts;

   /**
    * Reads the frame-part tables first and the state lists after, matching the stream order, so
    * the two loops cannot be swapped.
    */
   public void load(DataInputStream stream) throws Exception {
      parts = new short[stream.readUnsignedShort()][][];
      for(int frame = 0; frame < parts.length; ++frame) {
         parts[frame] = new short[stream.readUnsignedByte()][];
         for(int part = 0; part < parts[frame].length; ++part) {
            short[] p = parts[frame][part] = new short[7];
            // Unsigned reads keep byte values 128 to 255 positive once stored in a short.
            p[0] = (short)stream.readUnsignedByte();
            p[1] = stream.readShort();
            p[2] = stream.readShort();
            p[3] = (short)stream.readUnsignedByte();
            p[4] = (short)stream.readUnsignedByte();
            p[5] = stream.readShort();
            p[6] = stream.readShort();
            // Only the first animation that names an image number loads it, and later ones reuse
            // the same Image.
            if(cache[p[0]] == null) {
               cache[p[0]] = Image.createImage("/a" + p[0] + ".png");
            }
         }
      }

      // Despite its name, frames gets one row per state; the frame ids are inside the entries.
      frames = new short[stream.readUnsignedByte()][];
      for(int state = 0; state < frames.length; ++state) {
         frames[state] = new short[stream.readUnsignedByte()];
         for(int entry = 0; entry < frames[state].length; ++entry) {
            frames[state][entry] = stream.readShort();
         }
      }
   }

   /**
    * Only the part tables are dropped; frames and the shared cache stay, and render cannot run
    * until load fills parts again.
    */
   public void release() {
      parts = null;
   }

   /** 以锚点(x, y)绘制一帧，facingLeft 左右镜像，mirrored 上下翻转 **/
   public void render(Graphics g, int x, int y, boolean facingLeft, boolean mirrored, int frameId) {
      // One transform serves every part of the frame, since all parts flip together.
      int transform = transform(facingLeft, mirrored);
      for(int part = 0; part < parts[frameId].length; ++part) {
         short[] p = parts[frameId][part];
         // Facing right, a part starts dx past the anchor; facing left, its right edge lands dx
         // before it, so its left is x - dx - width. With dx 1 and width 4 at anchor 10, that is
         // 11 or 5.
         int drawX = facingLeft ? x - p[5] - p[3] : x + p[5];
         // The vertical flip uses the same rule: with dy -2 and height 2 at anchor 20, the top is
         // 18 normally and 20 when mirrored.
         int drawY = mirrored ? y - p[6] - p[4] : y + p[6];
         // Anchor 20 is Graphics.TOP | Graphics.LEFT, so drawX and drawY are the region's top-left
         // corner after the transform.
         g.drawRegion(cache[p[0]], p[1], p[2], p[3], p[4], transform, drawX, drawY, 20);
      }
   }

   /** Sprite 变换：0 不变，2 左右镜像，1 上下翻转，3 旋转180度 **/
   public static int transform(boolean flipX, boolean flipY) {
      // These bits match Sprite's TRANS_MIRROR (2), TRANS_MIRROR_ROT180 (1) and TRANS_ROT180 (3),
      // so both flips together are a half-turn.
      return (flipX ? 2 : 0) | (flipY ? 1 : 0);
   }
}
