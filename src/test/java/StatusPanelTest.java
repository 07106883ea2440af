/*
 * Works the status panels by key after adding two of item 24 and one of 33. Attributes scroll, the
 * weapon is viewed and taken off, and bag items are used, discarded and dismantled. A locked skill
 * is refused, and an open skill binds to key 9.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StatusPanelTest extends GameHarness {
   static byte[] bag() throws Exception {
      return bytes("Actor", "inventory");
   }

   @Test
   public void attributesEquipmentBagAndSkills() throws Exception {
      newGame(false);
      call("Actor", "addItem", 24, (short)0, 2, false);
      call("Actor", "addItem", 33, (short)0, 1, false);
      tap(SOFT2);
      assertEquals(9, scene());
      // attributes scroll
      tap(SELECT);
      assertEquals(1, i("GameCanvas", "panelIndex"));
      tap(DOWN);
      // DOWN on the attributes panel moves scrollOffset from 0 to 1.
      assertEquals(1, i("GameCanvas", "scrollOffset"));
      tap(SOFT1);
      // equipment: view the weapon, then take it off into the bag
      tap(DOWN);
      tap(SELECT);
      taps(DOWN, 4);
      // SELECT opens the slot's actions and the first action views it, giving menuState 1. After
      // SOFT1, the second action takes it off: equipped[8] turns -1 and bag byte 6 becomes 0.
      tap(SELECT);
      tap(SELECT);
      assertEquals(1, i("GameCanvas", "menuState"));
      tap(SOFT1);
      tap(DOWN);
      tap(SELECT);
      assertEquals(-1, bytes("Actor", "equipped")[8]);
      assertEquals(0, bag()[6]);
      tap(SOFT1);
      // bag: use a crystal, discard the other, dismantle the armour, view the weapon
      taps(DOWN, 2);
      tap(SELECT);
      assertEquals(3, i("GameCanvas", "panelIndex"));
      // The bag's action list reopens at the last choice, so one DOWN each time steps through use
      // (1), discard (2), dismantle (3) and view (4).
      tap(SELECT);
      tap(DOWN);
      tap(SELECT);
      // Using item 24 sets attackBonus 1 and drops its count from 2 to 1.
      assertEquals(1, i("Actor", "attackBonus"));
      assertEquals(1, bag()[1]);
      // the action list keeps the last selection
      tap(SELECT);
      tap(DOWN);
      tap(SELECT);
      // Discarding removes the remaining stack from the bag and leaves one kind-46 entity,
      // bringing 33 to the front.
      assertEquals(1, alive(46));
      assertEquals(33, bag()[0]);
      tap(SELECT);
      tap(DOWN);
      tap(SELECT);
      assertEquals("已分解皮甲", get("GameCanvas", "messageText"));
      // Dismantling 33 leaves item 25 with count 2 at the front.
      assertEquals(25, bag()[0]);
      assertEquals(2, bag()[1]);
      tap(SELECT);
      tap(DOWN);
      tap(SELECT);
      assertEquals(1, i("GameCanvas", "menuState"));
      tap(SOFT1);
      tap(SOFT1);
      tap(SOFT1);
      // skills: a locked one says so, an open one binds to 9
      taps(DOWN, 3);
      // Skills is the fourth panel. The first skill after one DOWN refuses its second action as
      // locked. The next skill's second action opens the key choice (menuState 2), where the
      // second key stores 2 in hotkeys[1].
      tap(SELECT);
      assertEquals(4, i("GameCanvas", "panelIndex"));
      tap(DOWN);
      tap(SELECT);
      tap(DOWN);
      tap(SELECT);
      assertEquals("技能未开放", get("GameCanvas", "messageText"));
      tap(SOFT1);
      tap(DOWN);
      tap(SELECT);
      tap(DOWN);
      tap(SELECT);
      assertEquals(2, i("GameCanvas", "menuState"));
      tap(DOWN);
      tap(SELECT);
      assertEquals(2, bytes("Actor", "hotkeys")[1]);
      assertEquals("突刺装备到9键", get("GameCanvas", "messageText"));
   }
}
