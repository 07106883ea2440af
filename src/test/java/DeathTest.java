/*
 * Checks the death flow. Dying in the field goes to scene 10 and then 11; an unpaid revive falls
 * back to loading the save at level 1, and the other soft key leads back to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DeathTest extends GameHarness {
   @Test
   public void deathOffersAReviveThatFailsUnpaidThenLoads() throws Exception {
      toField();
      set("Actor", "hp", 1);
      moveTo(n(find(12), "posX") - 12);
      // With 1 health, standing 12 pixels from the monster leads to death within 200 frames.
      toScene(10, 200);
      assertEquals(0, i("Actor", "hp"));
      tap(SOFT2);
      assertEquals(11, scene());
      tap(SOFT2);
      toScene(0, 5);
      toScene(3, 300);
      assertEquals(1, i("GameCanvas", "currentLevel"));
      assertTrue(i("Actor", "hp") > 0);
   }

   @Test
   public void aFallOffTheMapKillsAndBackGoesToTheMainMenu() throws Exception {
      toField();
      // At x 440 the player stands over a gap and falls off the map.
      moveTo(440);
      toScene(10, 100);
      assertEquals(0, i("Actor", "hp"));
      tap(SOFT1);
      assertEquals(11, scene());
      tap(SOFT1);
      toScene(2, 5);
      toScene(1, 50);
   }
}
