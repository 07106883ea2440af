/*
 * Plays into the first field level and checks that its message is shown. Walking to 515 narrows
 * the camera bounds to 480-800; killing the arena's monster then restores the full 1600-pixel map
 * and brings the portal to life.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ArenaTest extends GameHarness {
   @Test
   public void battleLevelSaysKillAllAndTheArenaLocksUntilCleared() throws Exception {
      toField();
      assertEquals(2, i("GameCanvas", "currentLevel"));
      assertEquals(((String[])get("Actor", "messages"))[7], get("GameCanvas", "messageText"));
      moveTo(515);
      assertEquals(480, i("GameCanvas", "mapMinX"));
      assertEquals(800, i("GameCanvas", "mapPixelWidth"));
      Object monster = null;
      for(Object actor : (Object[])get("Actor", "entities")) {
         // Kinds below 45 are treated as monsters; the last one found inside the arena bounds is
         // chosen.
         if(actor != null && n(actor, "kind") < 45 && n(actor, "posX") > 480 && n(actor, "posX") < 800) {
            monster = actor;
         }
      }
      // A health of 1 lets a single swing clear the arena.
      put(monster, "health", 1);
      moveTo(n(monster, "posX") - 16);
      tap(SELECT);
      frames(3);
      assertEquals(0, i("GameCanvas", "mapMinX"));
      assertEquals(1600, i("GameCanvas", "mapPixelWidth"));
      assertTrue(flag(get("Actor", "portal"), "alive"));
   }
}
