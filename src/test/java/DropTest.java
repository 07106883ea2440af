/*
 * Checks that SELECT on a pickup lying at the player's feet moves it into the bag with a message.
 * When the bag is full, the pickup stays on the ground instead.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DropTest extends GameHarness {
   @Test
   public void selectTakesADropIntoTheBagUnlessTheBagIsFull() throws Exception {
      newGame(false);
      call("Actor", "spawnPickup", 18, 0, p("posX"), p("posY"));
      frames(2);
      tap(SELECT);
      assertEquals("获得破碎水晶", get("GameCanvas", "messageText"));
      byte[] bag = bytes("Actor", "inventory");
      assertEquals(18, bag[0]);
      assertEquals(0, alive(46));
      set("Actor", "inventoryCount", (short)30);
      call("Actor", "spawnPickup", 19, 0, p("posX"), p("posY"));
      frames(2);
      tap(SELECT);
      assertEquals("物品栏已满", get("GameCanvas", "messageText"));
      assertEquals(1, alive(46));
   }
}
