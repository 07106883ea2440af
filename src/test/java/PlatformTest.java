/*
 * Stands the player on the first kind-63 entity and checks that it carries them. After it moves,
 * their x offset from it is unchanged and their y stays 128.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlatformTest extends GameHarness {
   @Test
   public void aMovingPlatformCarriesThePlayerStandingOnIt() throws Exception {
      newGame(false);
      Object platform = find(63);
      int x = n(platform, "posX");
      moveTo(x);
      // Starting at y 110, the player settles at 128 within six frames, and Actor.platform then
      // holds this entity.
      put(player(), "posY", 110);
      frames(6);
      assertSame(platform, get("Actor", "platform"));
      int offset = p("posX") - n(platform, "posX");
      frames(10);
      assertTrue(n(platform, "posX") != x);
      assertEquals(offset, p("posX") - n(platform, "posX"));
      assertEquals(128, p("posY"));
   }
}
