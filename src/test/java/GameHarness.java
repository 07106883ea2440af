/*
 * Runs the Game MIDlet in MicroEmulator and drives it by reflection. All game classes come from
 * the current MIDlet's class loader, so every field and method lookup goes through loader. Each
 * frame is one direct call of renderScene on an offscreen image while the canvas's own loop stays
 * paused, which keeps the tests deterministic. Higher-level helpers stack on this: taps and holds,
 * scene waits, menu paths to a new game, and teleporting the player with an immediate camera snap.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the Game MIDlet in MicroEmulator (Headless, the game's classes in its MIDlet class loader,
 * so "/m".getClass().getResourceAsStream finds the data) and steps its frames. The game loop is
 * held paused, and each frame is the loop's paint call, renderScene, run here.
 */
public class GameHarness {
   /**
    * Key codes exactly as the canvas's keyPressed receives them.
    */
   public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, SOFT1 = -21, SOFT2 = -22;
   /**
    * Replaced on each start, so statics read through it belong to the current game only.
    */
   static ClassLoader loader;
   static Object canvas;
   static Graphics graphics;
   static Image screen;

   /** Starts a fresh game, with statics of its own: each start has a new MIDlet class loader. */
   static void start() throws Exception {
      if(canvas != null) {
         // the last game ends first: its MIDlet's end would show the new canvas again, unpausing it
         set("GameCanvas", "running", Boolean.FALSE);
         while(get("Game", "instance") != null) {
            Thread.sleep(10);
         }
         Thread.sleep(300);
      }
      // Record stores kept in memory mean that no saves carry over between starts.
      Headless.main(new String[]{"--device", "device/device.xml", "--rms", "memory", "--appclasspath", "target/classes", "Game"});
      // A 128 x 149 offscreen image that renderScene draws into in place of the real screen.
      screen = Image.createImage(128, 149);
      graphics = screen.getGraphics();
      loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
      long until = System.currentTimeMillis() + 10000;
      // Waits up to ten seconds for the canvas to register itself.
      while(field("GameCanvas", "instance").get(null) == null && System.currentTimeMillis() < until) {
         Thread.sleep(20);
      }
      canvas = get("GameCanvas", "instance");
      while(!((javax.microedition.lcdui.Canvas)canvas).isShown()) {
         Thread.sleep(10);
      }
      // showNotify unpauses, so the pause is set until it holds
      do {
         set("GameCanvas", "paused", Boolean.TRUE);
         Thread.sleep(300);
      } while(!b("GameCanvas", "paused"));
   }

   static Field field(String cls, String name) throws Exception {
      // getDeclaredField plus setAccessible reaches private statics, but only those declared on
      // the named class itself.
      Field f = loader.loadClass(cls).getDeclaredField(name);
      f.setAccessible(true);
      return f;
   }

   static Object get(String cls, String name) throws Exception {
      return field(cls, name).get(null);
   }

   static int i(String cls, String name) throws Exception {
      return ((Number)get(cls, name)).intValue();
   }

   static boolean b(String cls, String name) throws Exception {
      return ((Boolean)get(cls, name)).booleanValue();
   }

   static void set(String cls, String name, Object value) throws Exception {
      field(cls, name).set(null, value);
   }

   static Object of(Object target, String name) throws Exception {
      // Actor fields are read with getField, so only public fields, including inherited ones, can
      // be reached.
      Field f = target.getClass().getField(name);
      return f.get(target);
   }

   static void put(Object target, String name, Object value) throws Exception {
      target.getClass().getField(name).set(target, value);
   }

   static Object call(String cls, String name, Object... args) throws Exception {
      for(Method m : loader.loadClass(cls).getDeclaredMethods()) {
         if(m.getName().equals(name) && m.getParameterTypes().length == args.length) {
            m.setAccessible(true);
            // Instance methods are always invoked on the canvas, so call works only for static
            // methods or for GameCanvas's own instance methods.
            return m.invoke(java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null : canvas, args);
         }
      }
      throw new NoSuchMethodException(name);
   }

   static int scene() throws Exception {
      return i("GameCanvas", "scene");
   }

   static void frames(int count) throws Exception {
      for(int n = 0; n < count; ++n) {
         // If the game loop is not paused, it would render alongside these calls, so the frame
         // fails instead.
         if(!b("GameCanvas", "paused")) {
            throw new AssertionError("the game loop runs beside the test");
         }
         call("GameCanvas", "renderScene", graphics);
      }
   }

   /** Runs frames until the scene is reached; fails after max frames. */
   static void toScene(int target, int max) throws Exception {
      // Stops as soon as the target scene appears, so fewer than max frames may run.
      for(int n = 0; n < max && scene() != target; ++n) {
         frames(1);
      }
      if(scene() != target) {
         throw new AssertionError("scene " + scene() + " instead of " + target);
      }
   }

   /** A key pressed for one frame and released. */
   static void tap(int key) throws Exception {
      // A tap costs two frames: one with the key down and one after release.
      call("GameCanvas", "keyPressed", key);
      frames(1);
      call("GameCanvas", "keyReleased", key);
      frames(1);
   }

   static void taps(int key, int count) throws Exception {
      for(int n = 0; n < count; ++n) {
         tap(key);
      }
   }

   /**
    * Unlike tap, no frame follows the release, so the next frames see the key already up.
    */
   static void hold(int key, int count) throws Exception {
      call("GameCanvas", "keyPressed", key);
      frames(count);
      call("GameCanvas", "keyReleased", key);
   }

   /** From the start to the main menu, answering the music prompt. */
   static void toMenu() throws Exception {
      start();
      // Scene 6 is the music prompt, answered with SOFT2 before the main menu (scene 1) appears.
      toScene(6, 100);
      tap(SOFT2);
      toScene(1, 50);
   }

   /** A new game from the menu, with or without the tutorial, on to play. */
   static void newGame(boolean tutorial) throws Exception {
      toMenu();
      menuNewGame(tutorial);
   }

   /** New game from the main menu's first item. */
   static void menuNewGame(boolean tutorial) throws Exception {
      menuNewGame(tutorial, false);
   }

   /** The same, on normal (the difficulty screen's right-hand choice) or the first choice. */
   static void menuNewGame(boolean tutorial, boolean normal) throws Exception {
      // SELECT opens the new-game choices, RIGHT picks normal, two more SELECTs confirm, and the
      // last soft key decides the tutorial.
      tap(SELECT);
      if(normal) {
         tap(RIGHT);
      }
      tap(SELECT);
      tap(SELECT);
      tap(tutorial ? SOFT2 : SOFT1);
      toScene(3, 300);
      set("GameCanvas", "random", new java.util.Random(7));
      frames(3);
   }

   /** The player stands at x, facing right, and the camera follows at once. */
   static void moveTo(int x) throws Exception {
      // posX is written directly; cameraSnap and viewportDirty make the camera jump there instead
      // of scrolling.
      put(player(), "posX", x);
      put(player(), "facingLeft", false);
      set("GameCanvas", "cameraSnap", true);
      set("GameCanvas", "viewportDirty", true);
      frames(2);
   }

   /** From the town through its gate to the field. */
   static void toField() throws Exception {
      newGame(false);
      throughGate();
   }

   static void throughGate() throws Exception {
      // x 890 is where the town's gate trigger stands.
      moveTo(890);
      gate();
   }

   /** Selects the map-changing trigger the player stands at and plays on in the next level. */
   static void gate() throws Exception {
      tap(SELECT);
      // Scene 0 is the loading step between levels; play resumes at scene 3.
      toScene(0, 100);
      toScene(3, 300);
      frames(3);
   }

   /** An int field of an actor. */
   static int n(Object actor, String name) throws Exception {
      return ((Number)of(actor, name)).intValue();
   }

   /** A boolean field of an actor. */
   static boolean flag(Object actor, String name) throws Exception {
      return ((Boolean)of(actor, name)).booleanValue();
   }

   static int p(String name) throws Exception {
      return n(player(), name);
   }

   /**
    * Returns the first actor of that kind, alive or not, or null when none is present.
    */
   static Object find(int kind) throws Exception {
      Object[] all = (Object[])get("Actor", "entities");
      for(int n = 0; n < i("Actor", "entityCount"); ++n) {
         if(n(all[n], "kind") == kind) {
            return all[n];
         }
      }
      return null;
   }

   static int alive(int kind) throws Exception {
      Object[] all = (Object[])get("Actor", "entities");
      int count = 0;
      for(int n = 0; n < i("Actor", "entityCount"); ++n) {
         // Dead actors still in the list are not counted.
         if(n(all[n], "kind") == kind && flag(all[n], "alive")) {
            ++count;
         }
      }
      return count;
   }

   /** A call of Actor's own static method. */
   static Object A(String name, Object... args) throws Exception {
      return call("Actor", name, args);
   }

   static byte[] bytes(String cls, String name) throws Exception {
      return (byte[])get(cls, name);
   }

   static Object player() throws Exception {
      return get("Actor", "player");
   }
}
