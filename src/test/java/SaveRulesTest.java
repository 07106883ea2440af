/*
 * Round-trips a record through saveRecord and loadRecord without input. Level, exp, bag, quest
 * state, the activeQuests entry and script variables all come back, and checkpointX reads -1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveRulesTest extends GameHarness {
   @Test
   public void theRecordRoundTripsStatsBagQuestsAndVariables() throws Exception {
      start();
      assertFalse((Boolean)call("GameCanvas", "hasSaveRecord"));
      call("GameCanvas", "resumeGame");
      set("Actor", "level", 3);
      set("Actor", "exp", 123);
      A("addItem", 18, (short)0, 4, false);
      A("startQuest", (short)1);
      bytes("Resources", "variables")[2] = 7;
      call("GameCanvas", "saveRecord");
      assertTrue((Boolean)call("GameCanvas", "hasSaveRecord"));
      call("GameCanvas", "resumeGame");
      // Variable 2 is zeroed before loading, so its 7 can only come back from the record.
      bytes("Resources", "variables")[2] = 0;
      call("GameCanvas", "loadRecord");
      assertEquals(3, i("Actor", "level"));
      assertEquals(123, i("Actor", "exp"));
      assertEquals(4, bytes("Actor", "inventory")[1]);
      assertEquals(1, bytes("Actor", "questState")[1]);
      // Quest 1's entry returns whole as 1, 18, 0, its quest id first.
      assertArrayEquals(new short[]{1, 18, 0}, ((short[][])get("Actor", "activeQuests"))[0]);
      assertEquals(7, bytes("Resources", "variables")[2]);
      assertEquals(-1, i("Actor", "checkpointX"));
   }
}
