/*
 * Checks the inventory rules through Actor's static methods on a resumed game. The bag is read as
 * three bytes per slot: item id, count and grade.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class BagRulesTest extends GameHarness {
   byte[] bag;

   @Before
   public void emptyBag() throws Exception {
      start();
      call("GameCanvas", "resumeGame");
      bag = bytes("Actor", "inventory");
   }

   boolean add(int id, int grade, int count, boolean bypass) throws Exception {
      return (Boolean)A("addItem", id, (short)grade, count, bypass);
   }

   @Test
   public void sameItemAndGradeStackOthersTakeNewSlots() throws Exception {
      add(18, 0, 1, false);
      add(18, 0, 2, false);
      add(0, 1, 1, false);
      add(0, 2, 1, false);
      // Two pickups of item 18 grade 0 merge into a count of 3, while item 0 at grades 1 and 2
      // fills two separate slots.
      assertArrayEquals(new byte[]{18, 3, 0, 0, 1, 1, 0, 1, 2}, java.util.Arrays.copyOf(bag, 9));
      assertEquals(3, i("Actor", "inventoryCount"));
   }

   @Test
   public void thirtySlotsCapPickupsButNotReturns() throws Exception {
      set("Actor", "inventoryCount", (short)30);
      assertFalse(add(18, 0, 1, false));
      assertEquals("物品栏已满", get("GameCanvas", "messageText"));
      // With bypass set, the cap is ignored.
      assertTrue(add(18, 0, 1, true));
   }

   @Test
   public void removingEmptiesASlotAndCompactingClosesTheHole() throws Exception {
      add(18, 0, 2, false);
      add(19, 0, 1, false);
      A("removeItem", 18, 1);
      assertEquals(1, bag[1]);
      A("removeItem", 18, 5);
      // A slot emptied by over-removal gets id -1 but keeps its place until compactInventory moves
      // later slots down.
      assertEquals(-1, bag[0]);
      A("compactInventory");
      assertArrayEquals(new byte[]{19, 1, 0, -1, 0, 0}, java.util.Arrays.copyOf(bag, 6));
      assertEquals(1, i("Actor", "inventoryCount"));
   }

   @Test
   public void dismantlingGivesCrystalsByThresholdAndRefusesOtherItems() throws Exception {
      add(3, 0, 1, false);
      // Item 3 breaks down into 3 of item 24, and item 40 into 2 of item 25. Slot 0 then holds
      // item 24, which cannot be broken down.
      assertTrue((Boolean)A("breakDownItem", 0));
      assertArrayEquals(new byte[]{24, 3, 0}, java.util.Arrays.copyOf(bag, 3));
      add(40, 0, 1, false);
      assertTrue((Boolean)A("breakDownItem", 1));
      assertArrayEquals(new byte[]{25, 2, 0}, java.util.Arrays.copyOfRange(bag, 3, 6));
      assertFalse((Boolean)A("breakDownItem", 0));
   }

   @Test
   public void equippingPutsTheOldPieceBackInTheBag() throws Exception {
      add(1, 2, 1, false);
      assertTrue((Boolean)A("useInventoryItem", 0, false));
      byte[] equipped = bytes("Actor", "equipped");
      // Equipped bytes 8 and 9 hold the id and grade of the piece just worn, and the previously
      // equipped item 0 grade 0 returns to bag slot 0.
      assertEquals(1, equipped[8]);
      assertEquals(2, equipped[9]);
      assertArrayEquals(new byte[]{0, 1, 0}, java.util.Arrays.copyOf(bag, 3));
   }
}
