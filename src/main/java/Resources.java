/*
 * Holds the story scripts' strings, byte variables and command lists read from one resource, and
 * steps through one script at a time. startScript picks a script and resets the cursor. runScript
 * then runs commands until GameCanvas leaves scene 8 or sets scriptState to a waiting value. Only
 * the conditional jump (26) runs here; every other command goes to GameCanvas.runCommand, which
 * can change the scene or scriptState and so stop the loop.
 */
import java.io.DataInputStream;
import java.util.Vector;

/**
 * 剧情脚本的文本、变量与执行
 *
 * /r.bin: ushort string count, that many UTF strings; ushort variable count; ushort script count,
 * then per script a ushort length and that many shorts. A script is a run of commands, each a
 * command number followed by its arguments (ARG_COUNTS gives how many). 0 ends the script, and
 * 26 (variable, value, position) goes on at the given short of the script when the variable
 * holds the value. Every other number goes to GameCanvas.runCommand.
 */
public class Resources {
   public static Vector strings;
   public static byte[] variables;
   private static short[][] scripts;
   private static short[] script;
   private static int position;
   /** 各命令的参数个数 **/
   private static final byte[] ARG_COUNTS = new byte[]{0, 1, 2, 2, 4, 3, 0, 0, 2, 2, 2, 1, 1, 2, 3, 1, 1, 1, 4, 0, 1, 1, 1, 1, 0, 1, 3};

   public static void load(String name) {
      try {
         // Any class resolves an absolute resource name the same way, so String's class is enough
         // to open it.
         DataInputStream stream = new DataInputStream(name.getClass().getResourceAsStream(name));
         int count = stream.readUnsignedShort();
         strings = new Vector(count);
         for(int index = 0; index < count; ++index) {
            strings.addElement(stream.readUTF());
         }

         variables = new byte[stream.readUnsignedShort()];
         scripts = new short[stream.readUnsignedShort()][];
         for(int index = 0; index < scripts.length; ++index) {
            scripts[index] = new short[stream.readUnsignedShort()];
            for(int item = 0; item < scripts[index].length; ++item) {
               scripts[index][item] = stream.readShort();
            }
         }

         stream.close();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /** 选择要执行的脚本 **/
   public static void startScript(int id) {
      script = scripts[id];
      // The cursor lives in static state, so starting a new script abandons the one in progress.
      position = 0;
   }

   /** 执行脚本，直到命令需要等待、离开场景8或脚本结束 **/
   public static void runScript() {
      // The loop stops as soon as a command changes the scene or scriptState, and position already
      // points past that command, so the next call resumes right after it.
      while(GameCanvas.scene == 8 && GameCanvas.scriptState == 0) {
         // Running past the end is treated the same as an explicit 0 command: the script ends and
         // the scene returns to 3.
         if(position >= script.length || script[position] == 0) {
            GameCanvas.switchScene(3);
            return;
         }

         int command = script[position++];
         // The command number indexes ARG_COUNTS directly; command 26, for example, takes three
         // arguments.
         short[] args = new short[ARG_COUNTS[command]];
         for(int index = 0; index < args.length; ++index) {
            args[index] = script[position++];
         }

         if(command == 26) {
            if(variables[args[0]] == args[1]) {
               // The jump target is an index into the same script array; with arguments (4, 1, 10)
               // execution goes on at short 10 when variables[4] is 1, and otherwise continues in
               // sequence.
               position = args[2];
            }
         } else {
            GameCanvas.runCommand(command, args);
         }
      }
   }
}
