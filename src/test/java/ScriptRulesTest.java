/*
 * Feeds hand-made programs to the script runner and checks three behaviours. A blocking command
 * holds scene 8, a conditional jump depends on a variable, and a command that changes scene stops
 * the script.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ScriptRulesTest extends GameHarness {
   @Before
   public void game() throws Exception {
      newGame(false);
   }

   /** Runs the script as scene 8 does, from its start. */
   static void run(int... script) throws Exception {
      // Overwrites script 0 in the shared Resources.scripts, narrowing each int to a short. It
      // then starts the script, enters scene 8 and runs it, in that order.
      short[][] scripts = (short[][])get("Resources", "scripts");
      scripts[0] = new short[script.length];
      for(int n = 0; n < script.length; ++n) {
         scripts[0][n] = (short)script[n];
      }
      call("Resources", "startScript", 0);
      call("GameCanvas", "switchScene", 8);
      call("Resources", "runScript");
   }

   static String text(int n) throws Exception {
      return (String)((java.util.Vector)get("Resources", "strings")).elementAt(n);
   }

   @Test
   public void aBlockingCommandHoldsTheScriptUntilItsStateEnds() throws Exception {
      // The script holds in scriptState 6 and is still in scene 8 three frames later. By five
      // frames, string 2 is the message and play (scene 3) is back.
      run(1, 4, 3, 2, 0, 0);
      assertEquals(6, i("GameCanvas", "scriptState"));
      assertEquals(8, scene());
      frames(3);
      assertEquals(8, scene());
      frames(2);
      assertEquals(text(2), get("GameCanvas", "messageText"));
      assertEquals(3, scene());
   }

   @Test
   public void aJumpIsTakenOnlyWhenTheVariableHoldsTheValue() throws Exception {
      int exp = i("Actor", "exp");
      bytes("Resources", "variables")[0] = 1;
      // With variable 0 at 1, the jump skips the 100 grant and exp rises by 5 only. At 2 the jump
      // is not taken, and both grants give 105.
      run(26, 0, 1, 7, 15, 100, 0, 15, 5);
      assertEquals(exp + 5, i("Actor", "exp"));
      bytes("Resources", "variables")[0] = 2;
      run(26, 0, 1, 7, 15, 100, 0, 15, 5);
      assertEquals(exp + 105, i("Actor", "exp"));
      assertEquals(3, scene());
   }

   @Test
   public void aCommandThatLeavesSceneEightStopsTheScript() throws Exception {
      // Command 19 switches to scene 14, so the message command after it never runs.
      run(19, 3, 2, 0);
      assertEquals(14, scene());
      assertFalse(text(2).equals(get("GameCanvas", "messageText")));
   }
}
