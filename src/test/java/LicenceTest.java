/*
 * Checks the scripted gift purchase at x 300 against the CodeChecker stub. Unpaid, it records a
 * failure; paid, it fills the bag once; a third request only shows a message.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LicenceTest extends GameHarness {
   /**
    * Moves to x 300 and starts the script. While scene 8 lasts, it taps up to ten times, two
    * frames apart: SOFT2 when scriptState is 7, SELECT otherwise. It then waits for play.
    */
   static void askForTheGift() throws Exception {
      moveTo(300);
      tap(SELECT);
      for(int n = 0; n < 10 && scene() == 8; ++n) {
         frames(2);
         tap(i("GameCanvas", "scriptState") == 7 ? SOFT2 : SELECT);
      }
      toScene(3, 10);
   }

   @Test
   public void theScriptedPurchaseFailsUnpaidAndPaysOutOnlyWhenPaid() throws Exception {
      newGame(false);
      askForTheGift();
      // Unpaid, the script leaves variable 4 at 1 and the bag's first byte at -1, empty.
      assertEquals(1, bytes("Resources", "variables")[4]);
      assertEquals("购买未成功", get("GameCanvas", "messageText"));
      assertEquals(-1, bytes("Actor", "inventory")[0]);
      set("CodeChecker", "paid", Boolean.TRUE);
      askForTheGift();
      // Paid, the bag opens with 25 and 5 and selectedItem moves to 1. The third request leaves
      // the 5 unchanged.
      assertEquals(25, bytes("Actor", "inventory")[0]);
      assertEquals(5, bytes("Actor", "inventory")[1]);
      assertEquals(1, i("Actor", "selectedItem"));
      askForTheGift();
      assertEquals("礼物已经领取过了", get("GameCanvas", "messageText"));
      assertEquals(5, bytes("Actor", "inventory")[1]);
   }
}
