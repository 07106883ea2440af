/*
 * Creates the game canvas on the first startApp, runs it on its own thread and shows it. Later
 * startApp calls only show the existing canvas again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** 游戏入口 MIDlet **/
public class Game extends MIDlet {
   public static Game instance;
   private GameCanvas canvas;

   public Game() {
      // Stored statically so other code can reach the running MIDlet.
      instance = this;
   }

   protected void startApp() {
      // A resume after pauseApp keeps the canvas and its running loop.
      if(canvas == null) {
         canvas = new GameCanvas(this);
         new Thread(canvas).start();
      }
      Display.getDisplay(this).setCurrent(canvas);
   }

   protected void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
      // Ends the MIDlet whether or not unconditional is set.
      notifyDestroyed();
   }
}
