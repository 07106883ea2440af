/*
 * Drives the whole story with simulated key events through small helpers. keep holds one key at a
 * time, walk moves toward a target and hands any nearby monster to fight, leap repeats jumps over
 * a pit, and talk answers a script until it ends. The static held key is shared by all helpers, so
 * each one releases it when done.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A new game on normal played to the ending by keys alone: the town quest, the field, a level-up
 * and the ending scroll. The run reads the state a player sees on screen and writes none.
 */
public class EndingTest extends GameHarness {
   /**
    * The key currently held down, or 0 when none is; it lasts for the whole run.
    */
   static int held;

   /** Keeps one key down (0: none), releasing the one held before. */
   static void keep(int key) throws Exception {
      // Events are sent only on a change, so calling keep with the same key again repeats no
      // press.
      if(held != key) {
         if(held != 0) {
            call("GameCanvas", "keyReleased", held);
         }
         if(key != 0) {
            call("GameCanvas", "keyPressed", key);
         }
         held = key;
      }
   }

   /** The nearest living monster within range of the player. */
   static Object monsterNear(int range) throws Exception {
      Object[] all = (Object[])get("Actor", "entities");
      Object nearest = null;
      int x = p("posX");
      for(int n = 0; n < i("Actor", "entityCount"); ++n) {
         int distance = Math.abs(n(all[n], "posX") - x);
         // Kinds below 45 are taken as monsters; ties in distance keep the first one found.
         if(n(all[n], "kind") < 45 && flag(all[n], "alive") && n(all[n], "health") > 0 && distance <= range
               && (nearest == null || distance < Math.abs(n(nearest, "posX") - x))) {
            nearest = all[n];
         }
      }
      return nearest;
   }

   /** Combos from close by; when the monster winds up after a swing, turns round to block. */
   static void fight(Object monster) throws Exception {
      for(int f = 0; f < 3000 && n(monster, "health") > 0 && scene() == 3; ++f) {
         int dx = n(monster, "posX") - p("posX");
         // State 7 with a nonzero cooldown is the wind-up; the player taps the key pointing away
         // from the monster, turning his back to block.
         if(n(monster, "state") == 7 && i("Actor", "cooldown") > 0) {
            keep(0);
            tap(dx > 0 ? LEFT : RIGHT);
         } else if(Math.abs(dx) > 24) {
            keep(dx > 0 ? RIGHT : LEFT);
            frames(1);
         } else {
            keep(0);
            tap(SELECT);
         }
      }
      keep(0);
   }

   /** Walks to x, fighting what comes near; a cut-scene on the way plays by itself. */
   static void walk(int x) throws Exception {
      // Stops within 4 pixels of the target, or when the scene leaves play or script, for example
      // at a gate or at death.
      for(int f = 0; f < 2000 && Math.abs(p("posX") - x) > 4 && (scene() == 3 || scene() == 8); ++f) {
         Object monster = monsterNear(60);
         if(scene() == 3 && monster != null) {
            fight(monster);
         } else {
            // No key is held during scene 8, so the script plays on by itself.
            keep(scene() == 8 ? 0 : x > p("posX") ? RIGHT : LEFT);
            frames(1);
         }
      }
      keep(0);
      frames(1);
   }

   /** Jumps right (key 3) from before a pit until past it; a platform may carry him on the way. */
   static void leap(int from, int past) throws Exception {
      walk(from);
      for(int n = 0; n < 10 && p("posX") < past; ++n) {
         // 51 is the key code for key 3, a jump to the right.
         tap(51);
         // At least 3 frames pass so the jump starts; then the loop waits until the player is back
         // in action 4.
         for(int f = 0; f < 40 && (f < 3 || i("Actor", "playerAction") != 4); ++f) {
            frames(1);
         }
      }
   }

   /** Selects what stands here and answers its script: yes to questions, on through dialogue. */
   static void talk() throws Exception {
      tap(SELECT);
      for(int f = 0; f < 2000 && scene() == 8; ++f) {
         int panel = i("GameCanvas", "scriptState");
         // Panel 7 is a question, answered yes with SOFT2; panel 4 is dialogue, moved on with
         // SELECT.
         if(panel == 7 || panel == 4) {
            tap(panel == 7 ? SOFT2 : SELECT);
         } else {
            frames(1);
         }
      }
   }

   @Test
   public void aNewGameOnNormalReachesTheEndingByKeysAlone() throws Exception {
      toMenu();
      menuNewGame(false, true);
      assertFalse(b("Actor", "expertMode"));
      // the town's quest: one demon warrior in the field
      walk(200);
      talk();
      leap(532, 612);
      walk(890);
      gate();
      walk(300);
      walk(20);
      gate();
      // handed in for its reward, then back to the field
      walk(200);
      talk();
      // After the hand-in, questState[0] is 3.
      assertEquals(3, bytes("Actor", "questState")[0]);
      leap(532, 612);
      walk(890);
      gate();
      walk(420);
      leap(420, 470);
      walk(1116);
      assertEquals(2, i("Actor", "level"));
      talk();
      // Scene 14 is the ending scroll; after 40 frames its first line must be visible.
      assertEquals(14, scene());
      frames(40);
      assertEquals("魔族被击败了，", ((String[])get("GameCanvas", "lines"))[0]);
      tap(SOFT2);
      toScene(2, 5);
      toScene(1, 50);
   }
}
