import static org.junit.Assert.*;

import org.junit.Test;

public class PlatformTest extends GameHarness {
   @Test
   public void aMovingPlatformCarriesThePlayerStandingOnIt() throws Exception {
      newGame(false);
      Object platform = find(63);
      int x = ((Number)of(platform, "posX")).intValue();
      moveTo(x);
      put(player(), "posY", 110);
      frames(6);
      assertSame(platform, get("Actor", "guardedActor"));
      int offset = p("posX") - ((Number)of(platform, "posX")).intValue();
      frames(10);
      assertTrue(((Number)of(platform, "posX")).intValue() != x);
      assertEquals(offset, p("posX") - ((Number)of(platform, "posX")).intValue());
      assertEquals(128, p("posY"));
   }
}
