/*
 * Drives the player with keys through the movement actions, checking playerAction after each
 * input: walking, a dash on a second right press, a jump with upward speed, a rush on a second UP
 * in the air, a crouch, the three-swing combo, and a block made by turning round during a
 * monster's wind-up. Action 4 is the one each move settles back to.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ControlTest extends GameHarness {
   @Test
   public void walkDashJumpRushCrouchComboAndBlock() throws Exception {
      newGame(false);
      int x = p("posX");
      hold(RIGHT, 4);
      assertEquals(0, i("Actor", "playerAction"));
      assertTrue(p("posX") > x);
      frames(1);
      call("GameCanvas", "keyPressed", RIGHT);
      frames(1);
      // Two right presses a frame apart make the dash (action 1).
      call("GameCanvas", "keyReleased", RIGHT);
      assertEquals(1, i("Actor", "playerAction"));
      frames(15);
      assertEquals(4, i("Actor", "playerAction"));
      tap(UP);
      assertTrue(i("Actor", "playerAction") == 2 && p("speedY") < 0);
      frames(3);
      tap(UP);
      assertEquals(8, i("Actor", "playerAction"));
      frames(30);
      assertEquals(4, i("Actor", "playerAction"));
      hold(DOWN, 3);
      assertEquals(10, i("Actor", "playerAction"));
      frames(2);
      assertEquals(4, i("Actor", "playerAction"));
      throughGate();
      // the combo: three swings on a monster, each chained after the last one hit
      Object monster = find(12);
      moveTo(n(monster, "posX") - 16);
      int[] swings = new int[3];
      for(int n = 0; n < 3; ++n) {
         tap(SELECT);
         swings[n] = i("Actor", "playerAction");
         // Each next swing is tapped only after the last one has settled back to action 4, with 20
         // frames as the limit.
         for(int f = 0; f < 20 && i("Actor", "playerAction") != 4; ++f) {
            frames(1);
         }
      }
      assertArrayEquals(new int[]{15, 16, 17}, swings);
      // blocking: the monster winds up facing the player, who turns round in that window
      for(int f = 0; f < 100 && i("Actor", "cooldown") == 0; ++f) {
         frames(1);
      }
      assertTrue(i("Actor", "cooldown") > 0);
      tap(LEFT);
      assertEquals(6, i("Actor", "playerAction"));
   }
}
