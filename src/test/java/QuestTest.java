/*
 * Plays a whole quest by keys. A talk at x 200 starts quest 0, and the status panel lists its
 * goal. Killing a kind-12 monster past the gate meets it, and talking again after coming back
 * hands it in.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuestTest extends GameHarness {
   /**
    * For each key, waits up to 100 frames for scriptState to leave 0, the script pausing for
    * input, before tapping. At the end it waits for play.
    */
   static void talk(int x, int... keys) throws Exception {
      moveTo(x);
      tap(SELECT);
      for(int key : keys) {
         for(int f = 0; f < 100 && scene() == 8 && i("GameCanvas", "scriptState") == 0; ++f) {
            frames(1);
         }
         tap(key);
      }
      toScene(3, 100);
   }

   @Test
   public void aScriptStartsTheQuestAKillMeetsItAndTheScriptHandsItIn() throws Exception {
      newGame(false);
      talk(200, SELECT, SOFT2, SELECT);
      byte[] quests = bytes("Actor", "questState");
      assertEquals(1, quests[0]);
      // the status panel lists it
      tap(SOFT2);
      // UP wraps the status list to its last entry, panel 5, whose first line names the kill goal.
      tap(UP);
      tap(SELECT);
      assertEquals(5, i("GameCanvas", "panelIndex"));
      assertEquals("杀死一个魔族战士", ((String[])get("GameCanvas", "lines"))[0]);
      tap(SOFT1);
      tap(SOFT1);
      throughGate();
      Object monster = find(12);
      moveTo(n(monster, "posX") - 16);
      // With health 1, one SELECT hit kills it, and three frames later the quest is met.
      put(monster, "health", 1);
      tap(SELECT);
      frames(3);
      quests = bytes("Actor", "questState");
      assertEquals(2, quests[0]);
      int exp = i("Actor", "exp");
      moveTo(16);
      // SELECT at x 16 leads through scene 0 back into play before the second talk.
      tap(SELECT);
      toScene(0, 20);
      toScene(3, 300);
      frames(3);
      talk(200, SELECT);
      quests = bytes("Actor", "questState");
      assertEquals(3, quests[0]);
      assertEquals(0, i("Actor", "activeQuestCount"));
      // The hand-in pays 1000 experience, puts item 11 first in the bag and sets bagSlots[1] to 1.
      assertEquals(exp + 1000, i("Actor", "exp"));
      assertEquals(11, bytes("Actor", "inventory")[0]);
      assertEquals(1, bytes("Actor", "bagSlots")[1]);
   }
}
