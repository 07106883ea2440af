import org.junit.Test;

public class ProbeTest extends GameHarness {
   static void st(String tag) throws Exception {
      System.err.println(tag + " scene=" + scene() + " phase=" + i("Actor", "phase") + " x=" + p("posX") + " y=" + p("posY") + " sx=" + p("speedX") + " sy=" + p("speedY") + " alive=" + of(player(), "alive") + " tick=" + i("GameCanvas","sceneTick")+ " hp=" + i("Actor","hp"));
   }
   @Test
   public void probe() throws Exception {
      toField();
      frames(15);
      st("idle");
      call("GameCanvas", "keyPressed", UP);
      for (int n = 0; n < 4; n++) { frames(1); st("u"); }
      call("GameCanvas", "keyReleased", UP);
      for (int n = 0; n < 4; n++) { frames(1); st("u2"); }
   }
}
