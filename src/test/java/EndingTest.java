import static org.junit.Assert.*;

import org.junit.Test;

public class EndingTest extends GameHarness {
   @Test
   public void theLastTriggerShowsTheEndingScrollThenTheMenu() throws Exception {
      toField();
      moveTo(1560);
      tap(SELECT);
      assertEquals(8, scene());
      frames(2);
      tap(SELECT);
      toScene(14, 10);
      frames(40);
      assertEquals("魔族被击败了，", ((String[])get("GameCanvas", "lines"))[0]);
      tap(SOFT2);
      toScene(2, 5);
      toScene(1, 50);
   }
}
