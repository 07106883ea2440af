/*
 * Checks dropLoot's table with chosen rolls: the first roll picks an item and, for equipment, a
 * second roll picks its grade, which the spawned pickup carries in extraData[0].
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

public class DropRulesTest extends GameHarness {
   /** Makes randomRange(1, 100) answer the given rolls in turn. */
   static void rolls(final int... values) throws Exception {
      set("GameCanvas", "random", new Random() {
         int next = 0;

         public int nextInt() {
            // Returning roll - 1 makes randomRange(1, 100) give back the roll itself.
            return values[next++] - 1;
         }
      });
   }

   static int drop(int kind) throws Exception {
      return (Integer)A("dropLoot", kind, 100, 144);
   }

   @Test
   public void aRollPicksTheRowsItemAndEquipmentGetsAGrade() throws Exception {
      newGame(false);
      // Roll 8 gives item 1; a grade roll of 75 gives grade 0, 76 gives 1 and 99 gives 3.
      rolls(8, 76);
      assertEquals(1, drop(0));
      Object loot = A("findActor", 46, false);
      assertEquals(1, n(loot, "state"));
      assertEquals(1, ((short[])of(loot, "extraData"))[0]);
      rolls(8, 75);
      drop(0);
      assertEquals(0, ((short[])of(A("findActor", 46, false), "extraData"))[0]);
      rolls(8, 99);
      drop(0);
      assertEquals(3, ((short[])of(A("findActor", 46, false), "extraData"))[0]);
      rolls(18);
      assertEquals(20, drop(0));
      rolls(40);
      // Roll 18 gives item 20 with no grade roll, roll 40 gives nothing (-1), and kind 36 drops
      // nothing even on roll 1.
      assertEquals(-1, drop(0));
      rolls(1);
      assertEquals(-1, drop(36));
   }
}
