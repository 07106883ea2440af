/*
 * Freezes every entity but the player, then tests the hotkeys. The # key cycles the target lock
 * among kind-12 monsters. Keys 0 and 7 cast for 30 and 50 mp, and key 9 is refused with the first
 * message at 40 mp.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SkillTest extends GameHarness {
   /**
    * MIDP key codes for '7', '9', '0' and '#'.
    */
   static final int KEY7 = 55, KEY9 = 57, KEY0 = 48, POUND = 35;

   /**
    * Waits up to 30 frames for playerAction 4, the action the player holds when a cast is refused.
    */
   static void idle() throws Exception {
      for(int f = 0; f < 30 && i("Actor", "playerAction") != 4; ++f) {
         frames(1);
      }
   }

   @Test
   public void hotkeysCastWithTheirCostTargetLockCyclesAndLowMpSays() throws Exception {
      toField();
      Object[] all = (Object[])get("Actor", "entities");
      for(int n = 0; n < all.length && all[n] != null; ++n) {
         // freezeTicks 200 keeps the others still. The entity list ends at its first null.
         put(all[n], "freezeTicks", all[n] == player() ? 0 : 200);
      }
      moveTo(170);
      tap(POUND);
      Object first = get("Actor", "target");
      assertEquals(12, n(first, "kind"));
      tap(POUND);
      assertNotSame(first, get("Actor", "target"));
      int mp = i("Actor", "mp");
      tap(KEY0);
      assertEquals(13, i("Actor", "playerAction"));
      assertTrue(flag(get("Actor", "gateLeft"), "alive"));
      // Key 0 sets action 13 and costs 30 mp, and gateLeft stays alive.
      assertEquals(mp - 30, i("Actor", "mp"));
      idle();
      tap(KEY7);
      assertEquals(18, i("Actor", "playerAction"));
      // Key 7 costs another 50, so mp ends 80 below the start.
      assertEquals(mp - 80, i("Actor", "mp"));
      idle();
      set("Actor", "mp", 40);
      tap(KEY9);
      assertEquals(4, i("Actor", "playerAction"));
      assertEquals(((String[])get("Actor", "messages"))[0], get("GameCanvas", "messageText"));
   }
}
