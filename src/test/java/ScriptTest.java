/*
 * Runs two scripted scenes by key. At x 200, a dialogue shows a portrait and a yes/no choice whose
 * answer lands in variable 1. At x 860, a cutscene walks the player, fades, waits, spawns a
 * monster, counts monsters and shows a banner.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ScriptTest extends GameHarness {
   /**
    * Steps up to 300 frames until scriptState equals state, failing if it never gets there.
    */
   static void untilPanel(int state) throws Exception {
      for(int f = 0; f < 300 && i("GameCanvas", "scriptState") != state; ++f) {
         frames(1);
      }
      assertEquals(state, i("GameCanvas", "scriptState"));
   }

   @Test
   public void dialogueWithPortraitAndAYesNoChoiceThenPlayResumes() throws Exception {
      newGame(false);
      moveTo(200);
      tap(SELECT);
      assertEquals(8, scene());
      untilPanel(4);
      assertEquals(1, i("GameCanvas", "portraitIndex"));
      tap(SELECT);
      untilPanel(7);
      // SOFT1 answers the choice: variable 1 becomes 1 and quest 0 stays at 0.
      tap(SOFT1);
      frames(1);
      assertEquals(1, bytes("Resources", "variables")[1]);
      untilPanel(4);
      tap(SELECT);
      toScene(3, 5);
      assertEquals(0, bytes("Actor", "questState")[0]);
   }

   @Test
   public void cutsceneWalksPansFadesWaitsSpawnsCountsAndShowsABanner() throws Exception {
      toField();
      int monsters = alive(12);
      int hp = i("Actor", "hp");
      moveTo(860);
      frames(1);
      assertEquals(8, scene());
      // The cutscene must reach states 2, 6, 5 and 1 in this order, since each wait starts where
      // the last ended.
      untilPanel(2);
      untilPanel(6);
      untilPanel(5);
      untilPanel(1);
      toScene(3, 300);
      // The player ends in tile column 56, since posX / 16 = 56.
      assertEquals(56, p("posX") / 16);
      // the monster it spawns stands out of reach of the player it leaves there
      assertEquals(hp, i("Actor", "hp"));
      assertEquals(monsters + 1, alive(12));
      // Variable 5 holds countAlive(false) narrowed to a byte.
      assertEquals((byte)(int)call("Actor", "countAlive", false), bytes("Resources", "variables")[5]);
      assertEquals("终点就在前方", get("GameCanvas", "alertText"));
   }
}
