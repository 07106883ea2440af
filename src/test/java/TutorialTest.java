/*
 * Plays tutorial level 0 by keys. It covers a cue at x 80, a monster that takes no damage before a
 * parry, and cues on the first key-7 cast and the first pickup. Killing the last monster gives a
 * final cue and moves on to level 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TutorialTest extends GameHarness {
   /** Pages the cue's dialogue until play resumes. */
   static void cue() throws Exception {
      // Requires scene 8, then taps SELECT every two frames, at most ten times, and waits for
      // play.
      assertEquals(8, scene());
      for(int n = 0; n < 10 && scene() == 8; ++n) {
         frames(2);
         tap(SELECT);
      }
      toScene(3, 400);
   }


   @Test
   public void tutorialNeedsAParryThenCuesEachFirstUseAndClearingMovesOn() throws Exception {
      newGame(true);
      assertEquals(0, i("GameCanvas", "currentLevel"));
      assertTrue(b("Actor", "tutorialMode"));
      moveTo(80);
      cue();
      Object monster = find(12);
      moveTo(n(monster, "posX") - 16);
      tap(SELECT);
      frames(3);
      // Before a parry, the hit shows no damage and health stays 600.
      assertEquals(0, n(monster, "damageShown"));
      assertEquals(600, n(monster, "health"));
      // Key 55 ('7') at this point leaves play in scene 3 with no cue.
      tap(55);
      assertEquals(3, scene());
      frames(20);
      moveTo(n(monster, "posX") - 45);
      // Waits up to 200 frames for Actor.cooldown to turn non-zero, then taps LEFT from 45 left of
      // the monster. That parry clears awaitingParry and opens a cue.
      for(int f = 0; f < 200 && i("Actor", "cooldown") == 0; ++f) {
         frames(1);
      }
      tap(LEFT);
      for(int f = 0; f < 30 && scene() == 3; ++f) {
         frames(1);
      }
      assertFalse(b("Actor", "awaitingParry"));
      cue();
      // After the parry, the first key-7 cast gives its own cue.
      tap(55);
      cue();
      frames(15);
      // An item-18 pickup spawned at the player's position is taken with SELECT, which cues again.
      call("Actor", "spawnPickup", 18, 0, p("posX"), p("posY"));
      frames(2);
      tap(SELECT);
      cue();
      // the parried monster left; the other is the last
      Object last = call("Actor", "findActor", 12, false);
      moveTo(n(last, "posX") - 16);
      // With health 1, one hit kills the last monster. Its cue ends with level 1.
      put(last, "health", 1);
      tap(SELECT);
      for(int f = 0; f < 100 && scene() == 3; ++f) {
         frames(1);
      }
      cue();
      assertEquals(1, i("GameCanvas", "currentLevel"));
   }
}
