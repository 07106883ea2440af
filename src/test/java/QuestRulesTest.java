/*
 * Calls the Actor quest methods directly, with no key input. questState reads 0 for none, 1 for
 * started, 2 for met and 3 for handed in. The tests cover the five-slot limit, kill and item
 * progress, and hand-ins that take items and shift activeQuests.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class QuestRulesTest extends GameHarness {
   @Before
   public void newRecord() throws Exception {
      start();
      call("GameCanvas", "resumeGame");
   }

   Object start(int quest) throws Exception {
      return A("startQuest", (short)quest);
   }

   @Test
   public void startingTakesOneOfFiveSlotsAndAStartedQuestKeepsItsState() throws Exception {
      // startQuest answers 0 for a new start and 1 for a quest already started. It answers -1 once
      // five slots are full, and the refused quest 5 keeps state 0.
      assertEquals((byte)0, start(0));
      assertEquals((byte)1, start(0));
      for(int quest = 1; quest < 5; ++quest) {
         assertEquals((byte)0, start(quest));
      }
      assertEquals((byte)-1, start(5));
      assertEquals(0, bytes("Actor", "questState")[5]);
      // resetQuest returns quest 2 to state 0 and frees its slot, taking activeQuestCount from 5
      // to 4. Quest 5 can then start.
      A("resetQuest", (short)2);
      assertEquals(0, bytes("Actor", "questState")[2]);
      assertEquals(4, i("Actor", "activeQuestCount"));
      assertEquals((byte)0, start(5));
   }

   @Test
   public void killsOfTheTargetKindMeetAKillQuest() throws Exception {
      start(0);
      // Neither a kind-13 kill nor a kind-12 kill flagged true moves quest 0 past state 1. Only
      // the kind-12 kill flagged false meets it.
      A("progressQuests", 13, 1, false);
      A("progressQuests", 12, 1, true);
      assertEquals(1, bytes("Actor", "questState")[0]);
      A("progressQuests", 12, 1, false);
      assertEquals(2, bytes("Actor", "questState")[0]);
   }

   @Test
   public void heldItemsMeetAnItemQuestAndHandingInTakesThem() throws Exception {
      start(0);
      start(1);
      // Holding one item 19 and four of item 18 leaves quest 1 at state 1. The fifth 18 makes it
      // 2.
      A("addItem", 19, (short)0, 1, false);
      A("addItem", 18, (short)0, 4, false);
      assertEquals(1, bytes("Actor", "questState")[1]);
      A("addItem", 18, (short)0, 1, false);
      assertEquals(2, bytes("Actor", "questState")[1]);
      A("resetQuest", (short)0);
      // Handing in sets state 3 and takes the 18s, leaving 19 with count 1 at the front. With
      // quest 0 reset, no quest stays active.
      A("completeQuest", (short)1);
      assertEquals(3, bytes("Actor", "questState")[1]);
      assertArrayEquals(new byte[]{19, 1, 0, -1}, java.util.Arrays.copyOf(bytes("Actor", "inventory"), 4));
      assertEquals(0, i("Actor", "activeQuestCount"));
   }

   @Test
   public void handingInMovesTheLaterQuestsDown() throws Exception {
      start(0);
      start(1);
      start(2);
      A("completeQuest", (short)0);
      short[][] list = (short[][])get("Actor", "activeQuests");
      // Completing quest 0 from the list 0, 1, 2 moves 1 and 2 down one entry and nulls the third.
      // Element 0 of each entry is its quest id.
      assertEquals(1, list[0][0]);
      assertEquals(2, list[1][0]);
      assertNull(list[2]);
   }
}
