/*
 * Runs the whole game on one canvas. The run loop repaints at most once every 80 ms, and
 * renderScene picks a screen from scene, so menus, level loading, gameplay, script playback, the
 * status panel and the dialogs all take turns drawing and reading input inside the same paint
 * call. Key events are collected into bit masks and turned into one-frame presses by updateKeys at
 * the start of each paint and clearReleasedKeys at its end. Static fields such as selection,
 * menuState, sceneTick, lines and lineScroll are shared by every screen and reset by switchScene,
 * setSubScene and setPanel. Levels load a little per frame through loadStep, the tile map is drawn
 * through a wraparound offscreen buffer, progress is kept in one record store, and three MIDI
 * players provide the music.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The constructor stores the new canvas in instance and the owning MIDlet in midlet. run is
 * written as the frame loop for a thread, and paint does all per-frame work.
 */
public class GameCanvas extends Canvas implements Runnable {
   /**
    * Cleared only by stopRunning, which the exit confirmation calls. The run loop then leaves its
    * while and destroys the MIDlet.
    */
   private static boolean running = true; // 游戏运行标志
   // 帧时间
   public static long frameCount = 0L; // 帧序号
   /**
    * Time taken right after repaint() is requested. frameTime and the FPS stamps are measured from
    * it.
    */
   private static long frameStart = 0L; // 起始时戳
   private static long lastFpsStamp = 0L; // FPS计算时戳
   /**
    * Frames per second averaged over the last 16 frames: 16000 divided by the milliseconds those
    * 16 frames took.
    */
   public static int fps = 0;
   /**
    * Milliseconds spent inside serviceRepaints, which is the paint work of the current frame.
    */
   public static long frameTime = 0L; // 当前帧用时
   /**
    * Equals frameStart minus the moment nextFrame was computed, so it holds the time the repaint()
    * request itself took.
    */
   public static int frameSlack = 0;

   // 系统环境
   private static boolean paused = false;
   public static String entityCount = "YOUR_APP_ID";
   /**
    * Replaced with "130" in the constructor. It is passed with licenseLevel to CodeChecker.verify
    * by the revive dialog, the double-experience dialog and script command 23.
    */
   public static String licenseCode = "60300";
   public static int licenseLevel = 2;
   public static String priceLabel = "1.5元";

   public static MIDlet midlet;
   /**
    * Set by the constructor to the single canvas.
    */
   public static GameCanvas instance;

   // 游戏状态
   public static int scene = 7; // 当前场景
   /**
    * switchScene copies the old scene here. "Continue" and back buttons return to it, and
    * restartGame and loadStep overwrite it after switching so they can control that return.
    */
   public static int lastScene = 3; // 上一个场景
   /**
    * Set when gameplay is interrupted into the pause menu and cleared by switchScene whenever
    * scene 3 is entered again.
    */
   public static boolean pendingResume = false;
   /**
    * Frames spent in the current scene. switchScene sets it to 0 and renderScene adds one after
    * drawing, so the first draw sees 0 and the next sees 1. Several screens prepare their text on
    * tick 1, and the loaders use it as their step number.
    */
   public static int sceneTick = 0;
   public static long lastTick = -1L;

   // 图形元素
   public static Graphics graphics;
   /** 视口目标位置 **/
   public static int targetScrollX = 0;
   /**
    * Together with targetScrollX, the position updateCamera moves the viewport toward. It is
    * computed from the player or set directly by script command 5.
    */
   public static int targetScrollY = 0;
   /** 视口当前位置 **/
   public static int scrollX = 0;
   /**
    * Current top-left world pixel of the view. updateCamera moves it toward the target, and
    * updateViewport and every actor render subtract it to get screen coordinates.
    */
   public static int scrollY = 0;
   /** 视口移动速度 **/
   public static int scrollSpeed = 10;
   /** 立即移动视口 **/
   public static boolean cameraSnap = true; 
   /**
    * Both start values are set to 64 by resetRuntime.
    */
   public static int startX = 0;
   public static int startY = 0;
   /**
    * Small plain system font, set on the Graphics at the start of every paint. showMessage also
    * uses it to measure line widths.
    */
   public static Font font;
   /** 当前界面中的子状态 **/
   public static int menuState = -1;

   /**
    * Left limit of the horizontal camera clamp. Map loading and a successful revive reset it to 0.
    */
   public static int mapMinX;
   /**
    * Map width in pixels (mapWidth times tileWidth). The camera clamp keeps scrollX at or below
    * this minus 129.
    */
   public static int mapPixelWidth;
   public static int mapPixelRight;
   /**
    * Largest scrollY, equal to the map pixel height minus 150 and never below 0. Example: 10 rows
    * of 16 px give 160 − 150 = 10.
    */
   public static int maxScrollY;
   public static long stampA = 0L;
   public static long stampB = 0L;
   public static long stampC = 0L;
   public static long stampD = 0L;
   public static long stampE = 0L;
   public static long stampF = 0L;
   public static boolean flagC = false;

   public static long stampG = 0L;
   public static long stampH = 0L;
   public static long stampI = 0L;
   public static long stampJ = 0L;
   public static boolean flagD = false;
   public static int counterS = 0;
   /**
    * Cursor index shared by every list on screen. cycleSelection wraps it, and switchScene,
    * setSubScene and setPanel reset it to 0, so a screen change always starts at the first entry.
    */
   public static int selection = 0; // 当前界面中的选项
   /**
    * Vertical position of the first line of the about and intro scrolling text. setSubScene puts
    * it back to 119, and it is reduced each frame.
    */
   private static int textOffset = 119; // 滚动文字的纵向位置
   public static Image backgroundImage;
   public static Image selectImage;
   public static Image fontImage;
   public static Image menuImage;
   /**
    * Holds both softkey pictures side by side: drawSoftKeys cuts 17×14 regions at x 0 and x 17.
    */
   public static Image confirmImage; // 提示界面按钮图像
   /**
    * Drawn centred near the top of every loading screen by drawLoadingBar.
    */
   public static Image splashImage; // 过场图像
   
   /**
    * Screen shown by drawSubScene inside scene 1: 0 main menu, 1 pause menu, 2 exit confirmation,
    * 4 help, 5 about.
    */
   public static int subState = 0;
   /**
    * Entry 2 is empty because that row shows a sound label from soundItems instead.
    */
   public static String[] mainMenuItems = new String[]{"开始游戏", "读取记录", "", "游戏帮助", "游戏关于", "退出游戏"}; // 主菜单
   /**
    * Entry 2 is likewise replaced by the sound label. The pause menu maps selection 0..4 directly
    * onto these five rows.
    */
   public static String[] subMenuItems = new String[]{"双倍经验", "继续游戏", "", "读取记录", "退出游戏"}; // 子菜单
   /**
    * Index 0 is shown while sound is on and index 1 while it is off, so the label names the action
    * a press will take.
    */
   public static String[] soundItems = new String[]{"关闭音乐", "开启音乐"}; // 音乐选项
   public static int[] soundCounts = new int[]{1, 1};
  
   /**
    * Refreshed from the record store each time setSubScene(0) opens the main menu.
    */
   public static boolean saveExists = true; // 是否存在存档
   /**
    * Counts down from 128 and wraps back to 128 after passing 0 in the main menu and difficulty
    * screen.
    */
   private static int animOffset = 128; // 滚动动画偏移(主菜单背景动画)
   /**
    * Cycles 0..4, advancing on even ticks, and restarts at 0 when the main-menu choice changes.
    */
   private static int blinkPhase = 0; // 选择闪烁阶段(主菜单闪烁指示)
   
   /**
    * Filled on the first help frame with the indices of lines that are exactly "$". The n-th such
    * line is drawn as the n-th picture, so the help text may hold at most three of them.
    */
   public static final int[] dollarRows = new int[3]; // 帮助文本中"$"行的下标
   /**
    * Status panel page: 0 list, 1 attributes, 2 equipment, 3 bag, 4 skills, 5 quests.
    */
   public static int panelIndex = 0;
   public static String[] statusMenuItems = new String[]{"属性", "装备", "物品", "技能", "任务"};
   public static String[] equipSlotNames = new String[]{"头盔：", "衣服：", "护腿：", "手套：", "鞋子：", "武器："};

   /**
    * Actions for an occupied equipment slot. Their order is matched by the switch in panel 2.
    */
   public static String[] equipActions = new String[]{"查看", "卸下", "取消"}; // 装备动作菜单

   /**
    * Replaced by discardActions, useActions or splitActions when a bag item is opened. The length
    * of the array in use then tells the bag panel which menu is showing.
    */
   public static String[] bagActions = new String[]{"查看", "丢弃", "取消"}; // 当前物品动作菜单

   public static String[] discardActions = new String[]{"查看", "丢弃", "取消"};

   public static String[] useActions = new String[]{"查看", "使用", "丢弃", "取消"};

   public static String[] splitActions = new String[]{"查看", "使用", "丢弃", "分解", "取消"};

   public static String[] skillActions = new String[]{"查看", "装备", "取消"}; // 技能动作菜单

   /**
    * Row order must stay in step with the panel 4 switch, which maps rows 0..2 to hotkeys[0..2]
    * and row 3 back to the action list.
    */
   public static String[] hotkeyActions = new String[]{"7键", "9键", "0键", "取消"}; // 技能快捷键菜单

   /**
    * Keeps the row of the chosen slot, skill or item while selection is reused for the action list
    * opened on it. Closing that list copies it back into selection.
    */
   public static int chosenIndex = 0;
   /**
    * First visible row in the attribute and skill lists. setPanel leaves it alone, so panels that
    * use it clear it themselves on exit.
    */
   public static int scrollOffset = 0; // 滚动效果偏移
   /**
    * Bag cursor, counted over all items across pages. setPanel does not reset it, so the bag
    * reopens where it was left.
    */
   public static int itemIndex; // 当前选中物品下标(状态菜单-背包)
   public static Image uiImage;
   /**
    * 0 lets Resources.runScript run. Commands set 1 walk, 2 camera pan, 4 dialog, 5 fade, 6 wait
    * or 7 yes/no, and each of those waits until its handler sets it back to 0.
    */
   public static int scriptState = 0; // 剧情脚本的执行状态
   /**
    * Set by script command 5 and cleared by updateCamera once both axes reach their targets. State
    * 2 waits on it.
    */
   public static boolean cameraMoving = false; // 相机移动标志(镜头移动)
   /**
    * Decides whether the camera tracks the player during a scripted walk, taken from the walk
    * command's fourth argument.
    */
   public static boolean cameraFollow = true; // 相机跟随标志(主角移动)
   /**
    * Tile column the scripted walk ends in. Arrival is checked by dividing the player's x by
    * tileWidth.
    */
   public static int targetColumn = 0; // 主角移动的目标格
   public static int targetRow = 0;
   /**
    * Changes by fadeSpeed per frame, and the fade ends at either 0 or 255. With a speed of ±5 that
    * takes 51 frames.
    */
   public static int fadeAlpha = 0;
   public static int fadeSpeed = 0; // 淡入淡出效果速度
   /**
    * Frames left in a script wait. At 80 ms per frame a value of 25 lasts about two seconds.
    */
   public static int timerRemaining = 0; // 计时器剩余值，倒计时至0
   /**
    * 0 draws portrait 0 at the left edge. 1 to 3 draw that portrait anchored at x 128. Other
    * values draw no portrait.
    */
   public static int portraitIndex;
   public static String currentText; // 通用文本缓冲
   /**
    * Index into Resources.variables that receives 0 for yes or 1 for no.
    */
   public static short answerVariable;
   public static String[] yesNoItems = new String[]{"是", "否"};

   public char[] separatorChars = new char[]{':'};

   /**
    * Frames left for the centred tip box. showTip sets 30, and drawMessage counts it down.
    */
   public static byte messageTimer = 0;
   public static String messageText;
   /**
    * Set by showAlert. While it is above zero the bottom banner is hidden, and drawMessage counts
    * it down.
    */
   public static int tipTimer = 0;
   public static String tipText;
   /**
    * Banner lifetime in frames. showBanner sets 50000, which at 80 ms a frame is over an hour, so
    * in practice resetRuntime clearing it to 0 on level load ends a banner.
    */
   public static int alertTimer = 0;
   public static String alertText;
   /**
    * Tip colour: 0 or below white, 1 red, 2 green, anything else white.
    */
   public static int messageColorIndex = 0;
   /**
    * Index of the first line of lines on display. Text boxes advance it by a page and reset it
    * when the text runs out.
    */
   public static int lineScroll = 0; // 文本行滚动偏移

   // 输入处理
   private static int keyState = 0;
   /**
    * Bits that went down since the previous frame, computed by updateKeys. isPressed reads it, so
    * a press is seen for exactly one frame.
    */
   private static int pressedKeys = 0;
   /**
    * keyState as it was at the previous updateKeys. keyReleased checks it to tell whether a frame
    * has already noticed the key.
    */
   private static int prevKeyState = 0;
   /**
    * Releases that arrived before any frame saw the key down. They are applied by
    * clearReleasedKeys at the end of the next frame, so a very quick tap still counts as one
    * press.
    */
   private static int releasedKeys = 0;
   /**
    * Swaps which softkey bit confirms and which goes back, in isOkPressed, isBackPressed and
    * drawSoftKeys.
    */
   public static boolean confirmOnLeft = true;

   // 常用数值
   public static int currentLevel = 0;
   /**
    * Index of the loading hint. switchScene picks a random value from 3 to 26, so texts must hold
    * at least 27 entries.
    */
   public static int textLineIndex = 3; // 载入界面显示的提示文本下标

   // 流
   public static DataInputStream dataStream;
   /**
    * Bit n set means animation n (0..63) is used by the loaded map. loadAnimation reads these
    * bits.
    */
   private static long animationMaskLow = 0L; // 动画载入标志(0-63)
   private static long animationMaskHigh = 0L; // 动画载入标志(64-127)
   /**
    * Read from /z at startup. Entries 0..2 are the help, intro and ending text, 3..26 are loading
    * hints, and map headers give indices into it for tile-sheet file names.
    */
   public static String[] texts;
   public static int mapWidth;
   public static int mapHeight;
   public static int tileWidth;
   public static int tileHeight;
   /**
    * Two layers, each in row-major order (row * mapWidth + col). A value of -1 is empty, bits 15
    * and 14 are flip flags, and the low 10 bits index a tile in that layer's sheet.
    */
   public static short[][] mapTiles;
   /**
    * One byte per map cell, read with the map.
    */
   public static byte[] mapFlags;
   /**
    * Offscreen ring buffer slightly larger than the screen. World tiles are painted into it once,
    * and updateViewport copies the visible part from it.
    */
   private static Image mapBuffer;
   private static Graphics mapBufferGraphics;
   /**
    * Buffer size rounded to whole tiles. loadMapImages computes it, and ring positions are taken
    * modulo these values.
    */
   private static int mapBufferWidth;
   private static int mapBufferHeight;
   /**
    * Layer 0 and layer 1 tile sheets. Both entries point to the same image when the map names the
    * same sheet twice.
    */
   private static Image[] tileImages;
   /**
    * Index into texts naming the layer 0 sheet. sheetIndexB does the same for layer 1.
    */
   public static int sheetIndexA = 0; // 图片集索引A
   public static int sheetIndexB = 0; // 图片集索引B
   /**
    * Tiles per row in each sheet, used to turn a tile index into its source x and y.
    */
   private static int[] tileSheetColumns = new int[2]; // 图片集每行单元数
   // 地图重绘控制
   public static boolean viewportDirty;
   /**
    * The four cached bounds record which 16-pixel block columns and rows the buffer currently
    * holds. updateViewport compares them with the new view to find what it must draw.
    */
   private static int cachedLeft;
   private static int cachedTop;
   private static int cachedRight;
   private static int cachedBottom;
   /**
    * Seeded from the clock, so hints and other random choices differ between runs.
    */
   private static Random random = new Random(System.currentTimeMillis());
   // logo
   public static Image qqImage;
   public static Image spareImage;
   public static Image logoImage;
   public static String yidongImageName = "yidong.png";
   public static String sinaImageName = "sina.png";
   public static String logoImageName = "logo.png";

   // 音乐
   private static boolean loadEnabled = true; // 加载开关
   /**
    * Strip of digit pictures. drawNumber clips it to show one digit at a time.
    */
   public static Image digitImage;
   public static boolean soundOn = true; // 音乐开关
   /**
    * -1 means nothing was requested yet. The value stays set while sound is off or after
    * stopMusic, so switching sound back on can replay the same track.
    */
   private static int currentMusic = -1; // 当前音乐
   private static final String[] midiTypes = new String[]{"audio/midi", "audio/midi", "audio/midi"};
   /**
    * One player per track, built by loadMusic. stopMusic closes a track and sets its entry to
    * null, and playMusic rebuilds it through loadMusicFile.
    */
   private static Player[] players;

   /**
    * Current text split into display lines by showMessage. Help, dialogs, quests and scrolling
    * screens all read it, so every showMessage call replaces what the previous screen showed.
    */
   public static String[] lines;
   /**
    * Number of diagonal steps of the block wipe, kept in the range 0..30. Scene 0 and 14 count it
    * up, and scene 15 counts it down.
    */
   public static int fadeStep = 0;

   /* 游戏初始化 */
   public GameCanvas(MIDlet owner) {
      // Fields are set before anything that might read them. The font is Font.getFont(FACE_SYSTEM,
      // STYLE_PLAIN, SIZE_SMALL). Music players are built before resources are loaded.
      midlet = owner;
      licenseCode = "130";
      instance = this;
      this.setFullScreenMode(true);
      font = Font.getFont(0, 0, 8);
      loadMusic();
      Resources.load("/r.bin");
   }

   /** 新游戏时复位角色数据 **/
   public static void resumeGame() {
      // Puts character progress back to a new-game state. Stats are recalculated before hp and mp
      // are filled, so both start at their new maximums.
      int index;
      // inventory holds triples (item id, count, quality), and an id of -1 marks an empty cell.
      for(index = 0; index < Actor.inventory.length; index += 3) {
         Actor.inventory[index] = -1;
         Actor.inventory[index + 1] = 0;
         Actor.inventory[index + 2] = 0;
      }

      // equipped holds pairs (item id, quality), one pair per slot, with -1 for an empty slot.
      for(index = 0; index < Actor.equipped.length; ++index) {
         Actor.equipped[index] = -1;
      }

      // The fifth slot pair starts holding item 0 at quality 0.
      Actor.equipped[8] = 0;
      Actor.equipped[9] = 0;
      // Skills 0, 2 and 5 start on the three hotkeys, and the same three are unlocked below.
      Actor.hotkeys[0] = 0;
      Actor.hotkeys[1] = 2;
      Actor.hotkeys[2] = 5;

      // bagSlots works as a skill-unlock table: the skill panel shows entries at 0 or less in red
      // and refuses to bind them.
      for(index = 0; index < Actor.bagSlots.length; ++index) {
         Actor.bagSlots[index] = 0;
      }

      Actor.bagSlots[0] = 1;
      Actor.bagSlots[2] = 1;
      Actor.bagSlots[5] = 1;

      for(index = 0; index < Actor.seenDialog.length; ++index) {
         Actor.seenDialog[index] = 0;
      }

      for(index = 0; index < Actor.questState.length; ++index) {
         Actor.questState[index] = 0;
      }

      for(index = 0; index < Actor.activeQuests.length; ++index) {
         Actor.activeQuests[index] = null;
      }

      // -1 checkpoint coordinates are the same values saveRecord writes when no player exists.
      Actor.checkpointX = -1;
      Actor.checkpointY = -1;
      Actor.hotkey7Hint = true;
      Actor.hotkey9Hint = true;
      Actor.hotkey0Hint = true;
      Actor.pickupHint = true;
      Actor.mirroredSpawn = true;
      Actor.peacefulMap = false;

      Actor.level = 1; // 初始等级
      Actor.exp = 0; // 初始经验
      Actor.defenseBonus = 0;
      Actor.attackBonus = 0;
      Actor.inventoryCount = 0;
      Actor.activeQuestCount = 0;
      Actor.recalcStats();
      Actor.hp = Actor.maxHp;
      Actor.mp = Actor.maxMp;
   } 

   /* 流程控制 */
   /*
		两次循环之间间隔 >= 80ms
		剩余时间则用空耗.
	 */
   public void run() {
      // Each loop either yields while paused or runs one frame: it asks for a repaint, forces it
      // to finish with serviceRepaints, updates timing, then busy-yields until 80 ms after the
      // frame began. A frame that takes longer than 80 ms starts the next one immediately.
      while(running) {
         if (paused) {
            Thread.yield();
         } else {
            // Computed before repaint(), so the 80 ms budget includes painting.
            long nextFrame = System.currentTimeMillis() + 80L; // 下一帧最晚开始时刻
            this.repaint();
            frameStart = System.currentTimeMillis();
            frameSlack = (int)(frameStart + 80L - nextFrame);
            // serviceRepaints blocks until paint has run, which makes frameTime the real paint
            // time and stops frames from piling up.
            this.serviceRepaints();
            frameTime = System.currentTimeMillis() - frameStart;
            if ((frameCount & 15L) == 0L) { // 每16帧计算一次FPS
               // On the first sample the stamp is set to now, so elapsed is 0 and the division is
               // skipped.
               if (lastFpsStamp == 0L) {
                  lastFpsStamp = frameTime + frameStart;
               }

               int elapsed = (int)(frameTime + frameStart - lastFpsStamp);
               if (elapsed != 0) {
                  // Example: 16 frames taking 1280 ms give 16000 / 1280 = 12.
                  fps = 16000 / elapsed;
               }

               lastFpsStamp = frameTime + frameStart;
            }

            while(System.currentTimeMillis() < nextFrame) {
               Thread.yield();
            }

            frameCount += 1L;
         }
      }

      // Runs only after stopRunning cleared running.
      Game.instance.destroyApp(true);
      Game.instance = null;
   }

   /**
    * Called by the exit confirmation. The run loop finishes its current pass and then destroys the
    * MIDlet.
    */
   private static void stopRunning() {
      running = false;
   }

   /**
    * When the canvas is hidden, held keys are dropped so none stays stuck down. Gameplay is parked
    * in the pause menu, so returning needs an explicit "continue", and the current track is
    * closed.
    */
   public void hideNotify() {
      paused = true;
      keyState = 0;
      if (scene == 3) {
         switchScene(1);
         setSubScene(1);
         pendingResume = true;
      }

      stopMusic();
   }

   /**
    * Only resumes the loop. Music restarts when the player picks continue or toggles sound.
    */
   public void showNotify() {
      paused = false;
   }

   /** 切换游戏场景，复位计数器与状态 **/
   public static void switchScene(int newScene) {
      // Every scene change clears the shared cursor, text scroll, sub-menu state and per-scene
      // timers, so the new screen never sees the old screen's selection. The previous scene goes
      // to lastScene.
      if(newScene == 3) {
         pendingResume = false;
      }

      selection = 0;
      lineScroll = 0;
      lastScene = scene;
      scene = newScene;
      sceneTick = 0;
      Actor.sceneTimer = 0;
      Actor.sceneStep = 0;
      menuState = -1;
      // Picks a loading hint in texts[3..26] for the next loading screen.
      textLineIndex = randomRange(3, 26);
   }

   /**
    * All drawing goes through renderScene with the Graphics the platform passes in.
    */
   public void paint(Graphics g) {
      renderScene(g);
   }

   /**
    * Each frame reads keys first, draws and handles one scene, then advances sceneTick and applies
    * deferred key releases. Input checks inside the scene therefore see exactly this frame's
    * presses.
    */
   public void renderScene(Graphics g) {
      graphics = g;
      g.setFont(font);
      updateKeys();
      switch(scene) {
      case 0:
         // First phase of scene 0 is a wipe. The clip's top-left corner moves 16 px up and left
         // every two frames. Example: fadeStep 5 gives a corner at (96, 117), and by fadeStep 30
         // it is clamped to (0, 0), so the loading screen is revealed block by block.
         if (menuState == -1) {
            drawBlockWipe();
            ++fadeStep;
            g.setClip(Math.max(128 - (fadeStep - 1) / 2 * 16, 0), Math.max(149 - (fadeStep - 1) / 2 * 16, 0), 128, 149);
            drawLoadingBar(0, 7, true);
            if (fadeStep >= 30) {
               stopMusic();
               fadeStep = 30;
               // menuState 0 ends the wipe and sceneTick 0 restarts counting. The increment at the
               // end of this frame makes the first loadStep call use step 1.
               menuState = 0;
               sceneTick = 0;
            }
            break;
         }
         // sceneTick is the load step, so one piece of the level loads per frame.
         loadStep(currentLevel, sceneTick);
         break;
      case 1:
         drawSubScene();
         break;
      case 2:
         g.setColor(0);
         g.fillRect(0, 0, 128, 149);
         // The startup loader also uses sceneTick as its step, starting at 0.
         loadStage(sceneTick);
         break;
      case 3:
         // Camera and actors update before the map is copied, and actors draw after the map so
         // they appear on top of it.
         updateCamera(true);
         updateEntities();
         updateViewport(scrollX, scrollY);
         drawEntities(true);
         drawHud();
         // Bit 4096 opens the pause menu, and bit 8192 opens the status panel.
         if (isPressed(4096)) { // 打开子菜单
            switchScene(1);
            setSubScene(1);
            pendingResume = true;
         }
         
         if(isPressed(8192)) { // 打开状态面板
            switchScene(9);
            setSubScene(0);
         }
         break;
      case 6:
         drawSoundPrompt();
         break;
      case 7:
         drawSplash();
         break;
      case 8:
         drawScriptScene();
         break;
      case 9:
         drawPanelScene();
         break;
      case 10:
         drawPurchaseDialog();
         break;
      case 11:
         drawContinueDialog();
         break;
      case 12:
         drawSaveDialog();
         break;
      case 13:
         drawDifficultyChoice();
         break;
      case 14:
         // Same wipe as scene 0, drawn over an empty window, before the ending text scrolls.
         if (menuState == -1) {
            drawBlockWipe();
            ++fadeStep;
            g.setClip(Math.max(128 - (fadeStep - 1) / 2 * 16, 0), Math.max(149 - (fadeStep - 1) / 2 * 16, 0), 128, 149);
            drawWindow(0, 0, 128, 149, false, false, false, null);
            if (fadeStep >= 30) {
               fadeStep = 30;
               menuState = 0;
               sceneTick = 0;
            }
            break;
         } 
         drawEnding();
         break;
      case 15:
         // Gameplay keeps running under a shrinking wipe. fadeStep counts down from the 30 left by
         // scene 0, so the level is uncovered in the reverse order.
         updateCamera(true);
         updateEntities();
         updateViewport(scrollX, scrollY);
         drawEntities(true);
         drawHud();
         drawBlockWipe();
         --fadeStep;
         g.setClip(Math.max(128 - (fadeStep - 1) / 2 * 16, 0), Math.max(149 - (fadeStep - 1) / 2 * 16, 0), 128, 149);
         drawLoadingBar(7, 7, true);
         if (fadeStep <= 0) {
            fadeStep = 0;
            // The hint appears only on a level whose seenDialog entry is still 0 and which is not
            // marked peaceful.
            if (Actor.seenDialog[currentLevel] == 0 && !Actor.peacefulMap) {
               showTip(Actor.messages[7]);
            }

            switchScene(3);
         }
         break;
      case 16:
         drawIntro();
         break;
      case 17:
         drawTutorialDialog();
         break;
      case 18:
         drawPayDialog();
         break;
      default:
         break;
      }

      // Incremented after the scene code, so a switchScene made during this frame leaves the new
      // scene starting at 1 on its first full frame. Screens that prepare text on tick 1 rely on
      // this.
      ++sceneTick;
      // Deferred releases are applied only now, after this frame has had the chance to see the
      // press.
      clearReleasedKeys();
   }

   public void updateEntities() {
      // Walks the entity table from last to first and moves and runs AI only for actors that are
      // alive.
      for(int index = Actor.entityCount - 1; index >= 0; --index) {
         Actor actor = Actor.entities[index];
         if(actor.alive) {
            actor.applyMovement();
            actor.updateAi();
         }
      }
   }

   /* 事件处理 */
   /** 判断两个区域是否重叠 **/
   public static boolean rectsOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
      // Edges are inclusive, so rectangles that only touch count as overlapping. Example:
      // (0,0,10,10) and (10,5,20,15) share x 10 and return true.
      return left1 <= right2 && right1 >= left2 && top1 <= bottom2 && bottom1 >= top2;
   }

   /* 视口操作：跟随主角或移向目标位置 */
   public static void updateCamera(boolean followPlayer) {
      // When following, the target places a point 30 px ahead of the player's facing at screen
      // position (64, 74), then clamps it to the map. Example: player x 200 facing right gives
      // lookX 230 and targetScrollX 166.
      if(followPlayer) {
         Actor player = Actor.player;
         int lookX = player.posX + (player.facingLeft ? -1 : 1) * 30;
         int lookY = player.posY;
         targetScrollX = lookX - 64;
         targetScrollY = lookY - 74;
         // Horizontal range is mapMinX to mapPixelWidth − 129 and vertical range is 0 to
         // maxScrollY, so the screen never shows past the map edge.
         targetScrollX = clampValue(targetScrollX, mapMinX, mapPixelWidth - 128 - 1);
         targetScrollY = clampValue(targetScrollY, 0, maxScrollY);
      }

      // Each axis moves by at most scrollSpeed per call and stops exactly on the target instead of
      // overshooting.
      if(scrollX < targetScrollX) {
         scrollX += scrollSpeed;
         if(scrollX > targetScrollX) {
            scrollX = targetScrollX;
         }
      }

      if(scrollX > targetScrollX) {
         scrollX -= scrollSpeed;
         if(scrollX < targetScrollX) {
            scrollX = targetScrollX;
         }
      }

      if(scrollY < targetScrollY) {
         scrollY += scrollSpeed;
         if(scrollY > targetScrollY) {
            scrollY = targetScrollY;
         }
      }

      if(scrollY > targetScrollY) {
         scrollY -= scrollSpeed;
         if(scrollY < targetScrollY) {
            scrollY = targetScrollY;
         }
      }

      // Script state 2 waits for this flag to clear.
      if(scrollX == targetScrollX && scrollY == targetScrollY) {
         cameraMoving = false;
      }

      // Snapping happens after the flag check, so a snapped pan is reported as finished on the
      // next call. The flag clears itself, so the snap applies once.
      if(cameraSnap) {
         scrollX = targetScrollX;
         scrollY = targetScrollY;
         cameraSnap = false;
         System.out.println("force");
      }

   }

   public static int clampValue(int value, int min, int max) {
      // max is tested first, so if min is greater than max the result is max.
      return value > max ? max : (value < min ? min : value);
   }

   public static void startGame() {
      // Opens the revive offer (scene 10).
      switchScene(10);
   }

   /* 用户输入处理 */
   private static void setSubScene(int state) {
      // Changes the menu screen and resets its cursor. Returning to the main menu rechecks the
      // save, and the about text restarts from y 119.
      subState = state;
      selection = 0;
      if(state == 0) {
         saveExists = hasSaveRecord();
      }

      textOffset = 119;
   }

   /**
    * Moves selection with bit 16 or 4 forward and bit 1 or 64 back, depending on which axes are
    * enabled, then wraps it. Example: count 6 and selection −1 give (−1 + 6) % 6 = 5. A count of 0
    * returns 0 and leaves selection alone.
    */
   private static int cycleSelection(int count, boolean vertical, boolean horizontal) {
      if(count == 0) {
         return 0;
      } else {
         // Bit 1 comes from key '2', 16 from '8', 64 from '4' and 4 from '6', as mapped in
         // keyToAction.
         if(isPressed(16) && vertical || isPressed(4) && horizontal) {
            ++selection;
         } else if(isPressed(1) && vertical || isPressed(64) && horizontal) {
            --selection;
         }

         selection = (selection + count) % count;
         return selection;
      }
   }

   /* 菜单 */
   public static void drawImageRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
      // Uses the Graphics stored by renderScene, so it works only while a paint is in progress.
      graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
   }

   public static void loadImages() {
      try {
         // Loads all four menu images at once, and only when the background is missing.
         // releaseImages clears them so the next call reloads.
         if(backgroundImage == null) {
            backgroundImage = Image.createImage("/beijing.png");
            selectImage = Image.createImage("/xuan1.png");
            fontImage = Image.createImage("/ziti.png");
            menuImage = Image.createImage("/caidan1.png");
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Called at the first level load step to free memory before the map is read.
    */
   public static void releaseImages() {
      backgroundImage = null;
      selectImage = null;
      fontImage = null;
      menuImage = null;
   }
   
   public void drawSubScene() {
      switch(subState) {
      case 0: {
         // A change of choice restarts blinkPhase at 0.
         int previous = selection;
         cycleSelection(mainMenuItems.length, true, true);
         if(selection != previous) {
            blinkPhase = 0;
         }

         int current = selection;
         int menuX = 46;
         int itemY = 118;
         int itemWidth = 40;
         int arrowY = itemY + 3;
         int frameIndex = 0;
         int frameWidth = 40;
         int frameHeight = 10;
         int lineHeight = 12;
         graphics.setColor(0);
         graphics.fillRect(0, 0, 128, 149);
         graphics.drawImage(backgroundImage, 0, 0, 0);
         --animOffset;
         if(animOffset < 0) {
            animOffset = 128;
         }

         drawImageRegion(selectImage, 0, 0, 4, 7, 0, 4, arrowY, 0);
         // Row 2 shows the sound toggle label instead of its empty entry.
         if(current == 2) {
            drawOutlinedString(graphics, soundItems[soundOn ? 0 : 1], 64, itemY, Graphics.TOP | Graphics.HCENTER);
         } else {
            drawOutlinedString(graphics, mainMenuItems[current], 64, itemY, Graphics.TOP | Graphics.HCENTER);
         }

         // Transform 2 is Sprite.TRANS_MIRROR, so the same arrow image points the other way on the
         // right.
         drawImageRegion(selectImage, 0, 0, 4, 7, 2, 120, arrowY, 0);
         if((sceneTick & 1) == 0) {
            ++blinkPhase;
         }

         if(blinkPhase > 4) {
            blinkPhase = 0;
         }

         if(isOkPressed()) {
            switch(current) {
            case 0:
               currentLevel = 0; // 新游戏
               switchScene(13);
               break;
            case 1:
               // Loading a save goes through Actor.onPlayerDied, the same call the pause menu uses
               // for "read record".
               Actor.onPlayerDied();
               break;
            case 2:
               // stopMusic keeps currentMusic, so turning sound back on replays the track that was
               // stopped.
               soundOn = !soundOn;
               if(soundOn) {
                  playMusic(currentMusic);
                  break;
               }
               stopMusic();
               break;
            case 3:
               sceneTick = 0;
               lineScroll = 0;
               setSubScene(4); // 帮助
               break;
            case 4:
               sceneTick = 0;
               lineScroll = 0;
               setSubScene(5); // 关于
               break;
            case 5:
               setSubScene(2);
               break;
            case 6:
               setSubScene(2);
               break;
            default:
               break;
            }
         }
         break;
      }
      case 1: {
         // Pause menu. Rows are centred in a 90 px wide window and spaced 21 px apart.
         drawWindow(19, 7, 90, 135, false, false, false, null);

         for(int index = 0; index < subMenuItems.length; ++index) {
            if(index == selection) {
               graphics.setColor(16776960);
            } else {
               graphics.setColor(16777215);
            }

            String label;
            if(index == 2) {
               label = soundItems[soundOn ? 0 : 1];
            } else {
               label = subMenuItems[index];
            }

            graphics.drawString(label, 19 + (90 - font.stringWidth(label)) / 2, 7 + index * 21 + 18, 0);
         }
         cycleSelection(5, true, true);
         if(isOkPressed()) { // 子菜单：0=双倍经验/1=继续游戏/2=开关音乐/3=读取记录/4=退出游戏
            if(selection == 0) {
               switchScene(18);
            } else if(selection == 1) {
               // lastScene is the scene that opened the menu, so play resumes where it stopped.
               switchScene(lastScene);
               playMusic(currentMusic);
            } else if(selection == 2) {
               soundOn = !soundOn;
               if(soundOn) {
                  playMusic(currentMusic);
               } else {
                  stopMusic();
               }
            } else if(selection == 3) {
               Actor.onPlayerDied();
            } else if(selection == 4) {
               // Leaving to the title runs the startup loader (scene 2), which ends in the main
               // menu.
               switchScene(2);
            }
         }

         if(isBackPressed()) {
            switchScene(lastScene);
         }
         break;
      }
      // Exit confirmation. Back returns to the main menu, and OK ends the run loop.
      case 2: {
         drawWindow(0, 0, 128, 149, false, false, false, null);
         String prompt = "退出游戏？";
         drawOutlinedString(graphics, prompt, 64, 74, Graphics.TOP | Graphics.HCENTER);
         drawSoftKeys();
         if(isBackPressed()) {
            setSubScene(0);
            break;
         }
         if (isOkPressed()) {
            stopRunning();
         }
         break;
      }
      case 4: {
         // Tick 1 is the first frame after setSubScene, so the help text is split and its "$"
         // lines located once.
         if(sceneTick == 1) {
            showMessage(texts[0], 98);
            int found = 0;

            // dollarRows keeps the "$" rows in order of appearance.
            for(int index = 0; index < lines.length; ++index) {
               if(lines[index] != null && lines[index].equals("$")) {
                  dollarRows[found] = index;
                  ++found;
               }
            }
         }

         drawWindow(0, 0, 128, 149, false, false, false, null);
         int top = 20;
         graphics.setColor(16777215);
         graphics.drawString("～游戏帮助～", (128 - font.stringWidth("～游戏帮助～")) / 2, 4, 20);
         rows:
            for(int row = lineScroll; row < lineScroll + 6 && row <= lines.length - 1; ++row) {
               if(lines[row] != null) {
                  if(lines[row].equals("$")) {
                     // "$" 行替换为对应的图示
                     for(int mark = 0; mark < dollarRows.length; ++mark) {
                        if(dollarRows[mark] == row) {
                           switch(mark) {
                           case 0:
                              drawImageRegion(uiImage, 3, 0, 65, 4, 0, 5, top + (row - lineScroll) * 20, 0);
                              continue rows;
                           case 1:
                              drawImageRegion(uiImage, 0, 4, 59, 2, 0, 5, top + (row - lineScroll) * 20, 0);
                              continue rows;
                           case 2:
                              drawImageRegion(uiImage, 31, 53, 46, 3, 0, 5, top + (row - lineScroll) * 20, 0);
                              continue rows;
                           default:
                              continue rows;
                           }
                        }
                     }
                  } else {
                     graphics.drawString(lines[row], 5, top + (row - lineScroll) * 20, 20);
                  }
               }
            }

         // The arrows show only when there is text above or below the current page.
         if(lineScroll > 0) {
            drawImageRegion(menuImage, 8, 0, 7, 13, 0, 55, 135, Graphics.LEFT | Graphics.TOP);
         }

         if(lineScroll < lines.length - 6) {
            drawImageRegion(menuImage, 0, 0, 7, 13, 0, 65, 135, Graphics.LEFT | Graphics.TOP);
         }

         // Key left goes back a page of six and right goes forward. A move that would pass either
         // end is undone. Example: 14 lines and lineScroll 12 → 18 exceeds 13, so it stays at 12.
         if(isPressed(64)) {
            lineScroll -= 6;
            if(lineScroll < 0) {
               lineScroll += 6;
            }
         }

         if(isPressed(4)) {
            lineScroll += 6;
            if(lineScroll > lines.length - 1) {
               lineScroll -= 6;
            }
         }

         if(isOkPressed() || isBackPressed()) {
            setSubScene(0);
         }
         break;
      }
      // About screen. The text moves up one pixel per frame, and only lines between y 20 and 134
      // are drawn.
      case 5: {
         if(sceneTick == 1) {
            showMessage("示例游戏工作室", 108);
         }

         drawWindow(0, 0, 128, 149, false, false, false, null);
         int top = 20;
         graphics.setColor(16777215);
         graphics.drawString("《时空游侠传》", (128 - font.stringWidth("《时空游侠传》")) / 2, 4, 20);
         --textOffset;

         int index = 0;
         for(int y = textOffset; index < lines.length; y += 20) {
            if(y <= 134 && y >= top) {
               graphics.drawString(lines[index], 64 - graphics.getFont().stringWidth(lines[index]) / 2, y, Graphics.TOP | Graphics.LEFT);
            }
            ++index;
         }

         if(isOkPressed() || isBackPressed()) {
            setSubScene(0);
         }
         break;
      }
      default:
         break;
      }
   }
   
   /**
    * Switches the status panel page and clears the cursor, timers, text scroll and sub-menu state.
    * itemIndex and scrollOffset are left as they were.
    */
   public static void setPanel(int panel) {
      panelIndex = panel;
      selection = 0;
      sceneTick = 0;
      Actor.sceneTimer = 0;
      Actor.sceneStep = 0;
      lineScroll = 0;
      menuState = -1;
   }

   /** 状态面板 **/
   public void drawPanelScene() {
      switch(panelIndex) {
      // Panel list. Back returns to the scene that opened the panel.
      case 0: {
         drawWorld(false);
         cycleSelection(5, true, true);
         drawListBox(60, 110, statusMenuItems);
         if(isOkPressed()) {
            switch(selection) {
            case 0:// 属性
               setPanel(1);
               break;
            case 1:// 装备
               setPanel(2);
               break;
            case 2:// 物品
               setPanel(3);
               break;
            case 3:// 技能
               setPanel(4);
               break;
            case 4:// 任务
               setPanel(5);
               break;
            default:
               break;
            }
         }

         if(isBackPressed()) {
            switchScene(lastScene);
         }
         break;
      }
      // Eight attribute rows with five visible. scrollOffset is clamped to 0..3, and held keys
      // scroll once per frame.
      case 1: {// 属性
         drawWorld(false);
         drawWindow(0, 0, 128, 149, true, false, false, "属性");
         int top = 30;
         int labelX = 15;
         int valueX = 60;
         graphics.setColor(16777215);
         int visibleRows = 5;

         for(int row = scrollOffset; row < scrollOffset + visibleRows; ++row) {
            // Row 0 uses top directly. It is only in range when scrollOffset is 0, where that
            // equals its computed position.
            if(row == 0) {
               graphics.drawString("等级：", labelX, top, 0);
               graphics.drawString("" + Actor.level, valueX, top, 0);
            }

            if(row == 1) {
               graphics.drawString("生命：", labelX, top + 20 * (row - scrollOffset), 0);
               graphics.drawString("" + Actor.hp + "/" + Actor.maxHp, valueX, top + 20 * (row - scrollOffset), 0);
            }

            if(row == 2) {
               graphics.drawString("魔法：", labelX, top + 20 * (row - scrollOffset), 0);
               graphics.drawString("" + Actor.mp + "/" + Actor.maxMp, valueX, top + 20 * (row - scrollOffset), 0);
            }

            if(row == 3) {
               graphics.drawString("攻击：", labelX, top + 20 * (row - scrollOffset), 0);
               graphics.drawString("" + Actor.attackMin + "-" + Actor.attackMax, valueX, top + 20 * (row - scrollOffset), 0);
            }

            if(row == 4) {
               graphics.drawString("防御：", labelX, top + 20 * (row - scrollOffset), 0);
               graphics.drawString("" + Actor.armor, valueX, top + 20 * (row - scrollOffset), 0);
            }

            if(row == 5) {
               graphics.drawString("魔攻：", labelX, top + 20 * (row - scrollOffset), 0);
               graphics.drawString("" + Actor.baseDamage, valueX, top + 20 * (row - scrollOffset), 0);
            }

            if(row == 6) {
               graphics.drawString("魔防：", labelX, top + 20 * (row - scrollOffset), 0);
               graphics.drawString("" + Actor.magicResist, valueX, top + 20 * (row - scrollOffset), 0);
            }

            if(row == 7) {
               graphics.drawString("经验：", labelX, top + 20 * (row - scrollOffset), 0);
               graphics.drawString("" + Actor.exp + "/" + Actor.nextLevelExp, valueX, top + 20 * (row - scrollOffset), 0);
            }
         }

         if(isPressed(16) || isPressed(4) || isHeld(16) || isHeld(4)) {
            ++scrollOffset;
         } else if(isPressed(1) || isPressed(64) || isHeld(1) || isHeld(64)) {
            --scrollOffset;
         }

         scrollOffset = clampValue(scrollOffset, 0, 8 - visibleRows);
         if(scrollOffset != 0) {
            // Transform 0 and 1 (Sprite.TRANS_MIRROR_ROT180) draw the same arrow upright and
            // flipped to mark scrolling up and down.
            drawImageRegion(uiImage, 41, 32, 9, 9, 0, 52, top + 20 * visibleRows + 6, 0);
         }

         if(scrollOffset != 8 - visibleRows) {
            drawImageRegion(uiImage, 41, 32, 9, 9, 1, 67, top + 20 * visibleRows + 6, 0);
         }

         if(isOkPressed() || isBackPressed()) {
            // scrollOffset is cleared here because setPanel leaves it alone.
            setPanel(0);
            scrollOffset = 0;
         }
         break;
      }
      case 2: {// 装备
         drawWorld(false);
         // At menuState −1 the cursor moves over the five slots into chosenIndex. At 0 it moves
         // over the action list.
         if(menuState == -1) {
            chosenIndex = cycleSelection(5, true, true);
         } else if(menuState == 0) {
            cycleSelection(equipActions.length, true, true);
         }

         drawWindow(0, 0, 128, 149, true, false, false, "装备");
         int top = 26;
         int iconX = 14;
         int nameX = 42;
         // pickupTemplate's state is borrowed to draw each icon and put back below, so it is not
         // left on the last icon.
         int savedState = Actor.pickupTemplate.state;

         // Each pair in equipped is one row, and slot / 2 is the row number.
         for(int slot = 0; slot < Actor.equipped.length; slot += 2) {
            byte itemId = Actor.equipped[slot];
            byte quality = Actor.equipped[slot + 1];
            // The chosen row's frame alternates white and light grey on even and odd ticks.
            if(slot / 2 == chosenIndex) {
               if((sceneTick & 1) == 0) {
                  graphics.setColor(16777215);
               } else {
                  graphics.setColor(13421772);
               }
            } else {
               graphics.setColor(6708813);
            }

            graphics.drawRect(iconX, top + 20 * (slot / 2), 18, 18);
            graphics.drawRect(nameX, top + 20 * (slot / 2), 70, 18);
            graphics.setColor(16777215);

            if(itemId < 0) {
               graphics.drawString("无", nameX + 35, top + 20 * (slot / 2) + 2, Graphics.TOP | Graphics.HCENTER);
            } else {
               // pickupTemplate's state picks the icon frame for this item id.
               Actor.pickupTemplate.setState(itemId, true);
               Actor.pickupTemplate.sprite.render(graphics, iconX + 9, top + 20 * (slot / 2) + 18, false, false, Actor.pickupTemplate.frameId);
               // Quality colours: 0 white, 1 green, 2 magenta, 3 orange.
               if(quality == 0) {
                  graphics.setColor(255, 255, 255);
               } else if(quality == 1) {
                  graphics.setColor(0, 255, 0);
               } else if(quality == 2) {
                  graphics.setColor(255, 0, 255);
               } else if(quality == 3) {
                  graphics.setColor(255, 128, 0);
               }

               graphics.drawString(Actor.equipmentInfo[itemId][0], nameX + 35, top + 20 * (slot / 2) + 2, Graphics.TOP | Graphics.HCENTER);
            }
         }

         Actor.pickupTemplate.setState(savedState, true);
         // Actions open only on an occupied slot. Returning at once stops the same OK press from
         // also choosing an action this frame.
         if(menuState == -1 && isOkPressed() && Actor.equipped[selection * 2] >= 0) {
            menuState = 0;
            chosenIndex = selection;
            selection = 0;
            return;
         }

         if(menuState == 0) {
            drawListBox(40, 80, equipActions);
            if(isOkPressed()) {
               switch(selection) {
               case 0: {
                  menuState = 1;
                  String text = Actor.equipmentInfo[Actor.equipped[chosenIndex * 2]][1];
                  // Item type 2 or 3 marks equipment, whose description gets the text for its
                  // quality (equipmentInfo[id][2 + quality]) prefixed with '|', which showMessage
                  // turns into a line break.
                  if(Actor.itemStats[Actor.equipped[chosenIndex * 2]][0] == 2 || Actor.itemStats[Actor.equipped[chosenIndex * 2]][0] == 3) {
                     text = Actor.equipmentInfo[Actor.equipped[chosenIndex * 2]][2 + Actor.equipped[chosenIndex * 2 + 1]] + "|" + text;
                  }

                  showMessage(text, 60);
                  break;
               }
               case 1:
                  // The item is returned to the bag with its quality before the slot is cleared.
                  Actor.addItem(Actor.equipped[chosenIndex * 2], Actor.equipped[chosenIndex * 2 + 1], 1, true);
                  Actor.equipped[chosenIndex * 2] = -1;
                  Actor.equipped[chosenIndex * 2 + 1] = 0;
                  menuState = -1;
                  selection = chosenIndex;
                  break;
               case 2:
                  menuState = -1;
                  selection = chosenIndex;
                  break;
               default:
                  break;
               }
            }
         } else if(menuState == 1) {
            // drawTextLines sets menuState back to 0 after the last page of the description.
            drawDialog(80, 100);
         }

         // Back steps out one level: description to actions, actions to slots, slots to the panel
         // list.
         if(isBackPressed()) {
            if(menuState == 0) {
               --menuState;
               selection = chosenIndex;
            } else if(menuState == 1) {
               menuState = 0;
               selection = 0;
            } else {
               setPanel(0);
            }
         }
         break;
      }
      case 3: {// 物品
         drawWorld(false);
         // While an action list is open the cursor stays on itemIndex instead of moving.
         int cursor = itemIndex;
         if(menuState == -1) {
            cursor = selectIndex(Actor.inventoryCount);
         } else if(menuState == 0) {
            cycleSelection(bagActions.length, true, true);
         }

         drawWindow(9, 11, 110, 126, true, true, false, "背包");
         int gridX = 19; // 背包-X
         int gridY = 37; // 背包-Y
         // The bag shows 20 cells (5 × 4, 18 px each) per page. Example: cursor 23 gives page 1,
         // starting at inventory index 60, with cell 3 highlighted.
         int page = cursor / 20;
         int savedState = Actor.pickupTemplate.state;
         int selectedCell = 0;

         int offset = page * 20 * 3;
         for(int cell = 0; cell < 20; ++cell) {
            int col = cell % 5;
            int row = cell / 5;
            int cellX = gridX + col * 18;
            int cellY = gridY + row * 18;

            graphics.setColor(6708813);
            graphics.drawLine(cellX, cellY, cellX + 18, cellY);
            graphics.drawLine(cellX + 18, cellY, cellX + 18, cellY + 18);
            graphics.drawLine(cellX, cellY, cellX, cellY + 18);
            graphics.drawLine(cellX, cellY + 18, cellX + 18, cellY + 18);
            if(page * 20 + cell == cursor) {
               selectedCell = cell;
            }

            // Each cell reads its triple: id at offset, count at offset + 1, quality at offset +
            // 2.
            byte itemId = Actor.inventory[offset];
            byte quality = Actor.inventory[offset + 2];
            if(itemId >= 0) {
               Actor.pickupTemplate.setState(itemId, true);
               Actor.pickupTemplate.sprite.render(graphics, cellX + 9, cellY + 18, false, false, Actor.pickupTemplate.frameId);
               drawNumber(graphics, cellX + 1, cellY + 1, Actor.inventory[offset + 1], 0);
               if(page * 20 + cell == cursor) {
                  if(quality == 0) {
                     graphics.setColor(255, 255, 255);
                  } else if(quality == 1) {
                     graphics.setColor(0, 255, 0);
                  } else if(quality == 2) {
                     graphics.setColor(255, 0, 255);
                  } else if(quality == 3) {
                     graphics.setColor(255, 128, 0);
                  }

                  // Only the highlighted item's name is printed, in its quality colour.
                  graphics.drawString(Actor.equipmentInfo[itemId][0], 64, 115, Graphics.TOP | Graphics.HCENTER);
               }
            }
            offset += 3;
         }

         int selCol = selectedCell % 5;
         int selRow = selectedCell / 5;
         int selX = gridX + selCol * 18;
         int selY = gridY + selRow * 18;
         if((sceneTick & 1) == 0) {
            graphics.setColor(16777215);
         } else {
            graphics.setColor(13421772);
         }

         graphics.drawLine(selX, selY, selX + 18, selY);
         graphics.drawLine(selX + 18, selY, selX + 18, selY + 18);
         graphics.drawLine(selX, selY, selX, selY + 18);
         graphics.drawLine(selX, selY + 18, selX + 18, selY + 18);
         Actor.pickupTemplate.setState(savedState, true);
         // The action list depends on the item type: 1 gets view/discard, 0 gets view/use/discard,
         // 2 or 3 get view/use/discard/split.
         if(Actor.inventory[cursor * 3] > -1 && menuState == -1 && isOkPressed()) {
            menuState = 0;
            if(Actor.itemStats[Actor.inventory[cursor * 3]][0] == 1) {
               bagActions = discardActions;
            } else if(Actor.itemStats[Actor.inventory[cursor * 3]][0] == 0) {
               bagActions = useActions;
            } else if(Actor.itemStats[Actor.inventory[cursor * 3]][0] == 2 || Actor.itemStats[Actor.inventory[cursor * 3]][0] == 3) {
               bagActions = splitActions;
            }
            return;
         }

         if(menuState == 0) {
            drawListBox(40, 110, bagActions);
            if(isOkPressed()) {
               // 把当前菜单的选项换算为统一的动作：0=查看 1=使用 2=分解 3=丢弃 4=取消
               int action = 0;
               switch(bagActions.length) {
               case 3:
                  switch(selection) {
                  case 1:
                     action = 3;
                     break;
                  case 2:
                     action = 4;
                     break;
                  default:
                     break;
                  }
                  break;
               case 4:
                  switch(selection) {
                  case 1:
                     action = 1;
                     break;
                  case 2:
                     action = 3;
                     break;
                  case 3:
                     action = 4;
                     break;
                  default:
                     break;
                  }
                  break;
               case 5:
                  switch(selection) {
                  case 1:
                     action = 1;
                     break;
                  case 2:
                     action = 3;
                     break;
                  case 3:
                     action = 2;
                     break;
                  case 4:
                     action = 4;
                     break;
                  default:
                     break;
                  }
                  break;
               default:
                  break;
               }

               switch(action) {
               case 0: {// 查看
                  menuState = 1;
                  String text = Actor.equipmentInfo[Actor.inventory[cursor * 3]][1];
                  if(Actor.itemStats[Actor.inventory[cursor * 3]][0] == 2 || Actor.itemStats[Actor.inventory[cursor * 3]][0] == 3) {
                     text = Actor.equipmentInfo[Actor.inventory[cursor * 3]][2 + Actor.inventory[cursor * 3 + 2]] + "|" + text;
                  }

                  showMessage(text, 60);
                  break;
               }
               case 1: {// 使用
                  // The id is read before the call because using or discarding can empty the cell,
                  // and the tip still needs the name.
                  byte itemId = Actor.inventory[cursor * 3];
                  // The boolean result tells whether the item was taken. The second argument false
                  // means use and true means discard, as in case 3.
                  if(Actor.useInventoryItem(cursor, false)) {
                     switch(Actor.itemStats[itemId][0]) {
                     case 0:
                        showTip("使用" + Actor.equipmentInfo[itemId][0]);
                        menuState = -1;
                        break;
                     case 2:
                     case 3:
                        showTip("已装备" + Actor.equipmentInfo[itemId][0]);
                        menuState = -1;
                        break;
                     default:
                        break;
                     }
                  }
                  break;
               }
               case 2: {// 分解
                  byte itemId = Actor.inventory[cursor * 3];
                  if(Actor.breakDownItem(cursor)) {
                     switch(Actor.itemStats[itemId][0]) {
                     case 2:
                     case 3:
                        showTip("已分解" + Actor.equipmentInfo[itemId][0]);
                        menuState = -1;
                        break;
                     default:
                        break;
                     }
                  }
                  break;
               }
               case 3: {// 丢弃
                  byte itemId = Actor.inventory[cursor * 3];
                  if(Actor.useInventoryItem(cursor, true)) {
                     showTip("丢弃" + Actor.equipmentInfo[itemId][0]);
                     menuState = -1;
                  }
                  break;
               }
               case 4:// 取消
                  menuState = -1;
                  break;
               default:
                  break;
               }
            }
         } else if(menuState == 1) {
            drawDialog(80, 100);
         } else if(menuState == 2) {
         }

         // Back from the grid leaves the bag. From the description (1) or the action list (0) it
         // steps down one level.
         if(isBackPressed()) {
            if(menuState != 0 && menuState != 1) {
               setPanel(0);
            } else {
               --menuState;
            }
         }
         break;
      }
      case 4: {// 技能
         drawWorld(false);
         drawWindow(0, 0, 128, 149, true, false, false, "技能");
         int visibleRows = 5;
         if(menuState == -1) {
            // Skills move one row at a time, clamped to the bagSlots range, and the five-row
            // window follows. Example: selection 4 with scrollOffset 0 and key down → selection 5,
            // and 5 − 0 = 5 moves scrollOffset to 1.
            if(isPressed(16) || isPressed(4) || isHeld(16) || isHeld(4)) {
               ++selection;
               selection = clampValue(selection, 0, Actor.bagSlots.length - 1);
               if(selection - scrollOffset == visibleRows) {
                  ++scrollOffset;
               }

               chosenIndex = selection;
            } else if(isPressed(1) || isPressed(64) || isHeld(1) || isHeld(64)) {
               --selection;
               selection = clampValue(selection, 0, Actor.bagSlots.length - 1);
               if(selection - scrollOffset == -1) {
                  --scrollOffset;
               }

               chosenIndex = selection;
            }
         } else if(menuState == 0) {
            cycleSelection(skillActions.length, true, true);
         } else if(menuState == 2) {
            cycleSelection(hotkeyActions.length, true, true);
         }

         int top = 26;
         int iconX = 10;
         int nameX = 38;
         int savedState = Actor.pickupTemplate.state;

         for(int row = scrollOffset; row < scrollOffset + visibleRows; ++row) {
            if(row == chosenIndex) {
               if((sceneTick & 1) == 0) {
                  graphics.setColor(16777215);
               } else {
                  graphics.setColor(13421772);
               }
            } else {
               graphics.setColor(6708813);
            }

            graphics.drawRect(iconX, top + 20 * (row - scrollOffset), 18, 18);
            graphics.drawRect(nameX, top + 20 * (row - scrollOffset), 70, 18);
            // Skill icons use the row index as pickupTemplate's state.
            Actor.pickupTemplate.setState(row, true);
            Actor.pickupTemplate.sprite.render(graphics, iconX + 9, top + 20 * (row - scrollOffset) + 18, false, false, Actor.pickupTemplate.frameId);
            // The checks are chained with else, so a skill bound to several hotkeys shows only the
            // first key.
            if(Actor.hotkeys[0] == row) { // 装备在7键
               drawNumber(graphics, iconX + 18 + 4, top + 20 * (row - scrollOffset) + 6, 7, 0);
            } else if(Actor.hotkeys[1] == row) { // 装备在9键
               drawNumber(graphics, iconX + 18 + 4, top + 20 * (row - scrollOffset) + 6, 9, 0);
            } else if(Actor.hotkeys[2] == row) { // 装备在0键
               drawNumber(graphics, iconX + 18 + 4, top + 20 * (row - scrollOffset) + 6, 0, 0);
            }

            graphics.setColor(16777215);
            // Locked skills are named in red.
            if(Actor.bagSlots[row] <= 0) {
               graphics.setColor(16711680);
            } else {
               graphics.setColor(16777215);
            }

            graphics.drawString(Actor.skillDescriptions[row][0], nameX + 35, top + 20 * (row - scrollOffset) + 2, Graphics.TOP | Graphics.HCENTER);
         }

         if(scrollOffset != 0) {
            drawImageRegion(uiImage, 41, 32, 9, 9, 0, 52, top + 20 * visibleRows + 6, 0);
         }

         if(scrollOffset != Actor.bagSlots.length - visibleRows) {
            drawImageRegion(uiImage, 41, 32, 9, 9, 1, 67, top + 20 * visibleRows + 6, 0);
         }

         Actor.pickupTemplate.setState(savedState, true);
         if(menuState == -1 && isOkPressed()) {
            menuState = 0;
            chosenIndex = selection;
            selection = 0;
            return;
         }

         if(menuState == 0) {
            drawListBox(40, 80, skillActions);
            if(isOkPressed()) {
               switch(selection) {
               case 0:// 查看
                  menuState = 1;
                  showMessage(Actor.skillDescriptions[chosenIndex][1], 60);
                  break;
               case 1:// 装备
                  // A locked skill cannot be bound, and the action list stays open.
                  if(Actor.bagSlots[chosenIndex] <= 0) {
                     showTip("技能未开放");
                     break;
                  }
                  menuState = 2;
                  selection = 0;
                  break;
               case 2:// 取消
                  menuState = -1;
                  selection = chosenIndex;
                  break;
               default:
                  break;
               }
            }
         } else if(menuState == 1) {
            drawDialog(80, 100);
         } else if(menuState == 2) {
            drawListBox(40, 110, hotkeyActions);
            if(isOkPressed()) {
               switch(selection) {
               case 0:
                  // The hotkey stores the skill's row number.
                  Actor.hotkeys[0] = (byte)chosenIndex;
                  showTip(Actor.skillDescriptions[chosenIndex][0] + "装备到7键");
                  menuState = -1;
                  selection = chosenIndex;
                  break;
               case 1:
                  Actor.hotkeys[1] = (byte)chosenIndex;
                  showTip(Actor.skillDescriptions[chosenIndex][0] + "装备到9键");
                  menuState = -1;
                  selection = chosenIndex;
                  break;
               case 2:
                  Actor.hotkeys[2] = (byte)chosenIndex;
                  showTip(Actor.skillDescriptions[chosenIndex][0] + "装备到0键");
                  menuState = -1;
                  selection = chosenIndex;
                  break;
               case 3:
                  menuState = 0;
                  selection = 0;
                  break;
               default:
                  break;
               }
            }
         }

         if(isBackPressed()) {
            if(menuState == 0) {
               --menuState;
               selection = chosenIndex;
            } else if(menuState == 1) {
               menuState = 0;
               selection = 0;
            } else if(menuState == 2) {
               menuState = 0;
               selection = 0;
            } else {
               setPanel(0);
            }
         }
         break;
      }
      case 5: {// 任务
         drawWorld(false);
         drawWindow(0, 0, 128, 149, true, false, false, "任务记录");
         int top = 26;
         int left = 10;
         int previous = selection;
         // Quests are flipped with left and right only. cycleSelection leaves selection at 0 when
         // activeQuestCount is 0.
         cycleSelection(Actor.activeQuestCount, false, true);
         graphics.setColor(16777215);

         // activeQuests[selection][0] indexes questTitles. With no quests, selection stays 0.
         if(Actor.activeQuests[selection] != null) {
            // The description is split into lines when the page opens or the shown quest changes,
            // and drawTextLines then pages it three lines at a time.
            if(sceneTick == 1 || previous != selection) {
               showMessage(Actor.questTitles[Actor.activeQuests[selection][0]][1], 100);
            }

            graphics.drawString("任务：" + Actor.questTitles[Actor.activeQuests[selection][0]][0], left, top, 0);
            top += 20;
            graphics.drawString("任务描述:", left, top, 0);
            top += 20;
            drawTextLines(left, top, 3);
         } else {
            graphics.drawString("未接受任务", 60, top, Graphics.TOP | Graphics.HCENTER);
         }

         // The arrows appear only when there is more than one quest to flip through.
         if(Actor.activeQuestCount > 1) {
            drawImageRegion(uiImage, 32, 32, 9, 9, 2, 50, 135, 0);
            drawImageRegion(uiImage, 32, 32, 9, 9, 0, 68, 135, 0);
         }

         if(isOkPressed() || isBackPressed()) {
            setPanel(0);
         }
         break;
      }
      default:
         break;
      }

      // Tips are drawn after the page so they stay on top.
      drawMessage();
   }

   /**
    * Centres a window on the 128×149 screen and its rows inside it, 20 px apart. Example: three
    * items with height 80 start at y 34 + (80 − 60) / 2 = 44. The selected row is green.
    */
   private void drawListBox(int width, int height, String[] items) {
      drawWindow((128 - width) / 2, (149 - height) / 2, width, height, false, false, false, null);
      int centerX = (128 - width) / 2 + width / 2;
      int top = (149 - height) / 2 + (height - items.length * 20) / 2;

      for(int index = 0; index < items.length; ++index) {
         if(index == selection) {
            graphics.setColor(65280);
         } else {
            graphics.setColor(16777215);
         }

         graphics.drawString(items[index], centerX, top + index * 20, Graphics.TOP | Graphics.HCENTER);
      }

   }

   /** 绘制对话框 **/
   private void drawDialog(int width, int height) {
      // Text is inset 9 px inside the window and shows four lines per page.
      drawWindow((128 - width) / 2, (149 - height) / 2, width, height, false, false, false, null);
      drawTextLines((128 - width) / 2 + 9, (149 - height) / 2 + 9, 4);
   }

   /** 绘制文本行(对话框) **/
   private void drawTextLines(int x, int y, int rowCount) {
      // Lines are 18 px apart. Key 256 moves a page forward, and after the last page the scroll
      // resets and menuState becomes 0, which closes a description and returns its panel to the
      // action list. Example: six lines, four per page: 0 → 4 → 8 > 5 resets.
      for(int row = lineScroll; row < lineScroll + rowCount && row <= lines.length - 1; ++row) {
         if(lines[row] != null) {
            graphics.setColor(16777215);
            graphics.drawString(lines[row], x, y + 2 + (row - lineScroll) * 18, 20);
         }
      }

      if(isPressed(256)) {
         lineScroll += rowCount;
         if(lineScroll > lines.length - 1) {
            lineScroll = 0;
            menuState = 0;
            selection = 0;
         }

      }
   }

   /** 物品选择 **/
   public static int selectIndex(int count) {
      // Up and down move a whole grid row of five and are undone when they would leave the range.
      // Left and right move by one. The final modulo wraps the result. Example: count 7 and
      // itemIndex 2 with key down gives 7, which passes the check and wraps to 0.
      if(count == 0) {
         return 0;
      } else {
         if(isPressed(1)) {
            itemIndex -= 5;
            if(itemIndex < 0) {
               itemIndex += 5;
            }
         } else if(isPressed(16)) {
            itemIndex += 5;
            if(itemIndex > count) {
               itemIndex -= 5;
            }
         } else if(isPressed(64)) {
            --itemIndex;
         } else if(isPressed(4)) {
            ++itemIndex;
         }

         return itemIndex = (itemIndex + count) % count;
      }
   }

   /** 绘制窗口 **/
   public static void drawWindow(int x, int y, int w, int h, boolean withTitle, boolean withFooter, boolean withPortrait, String title) {
      // The frame is five nested fills, each 1 px smaller on every side, with the innermost
      // rectangle as the body.
      graphics.setColor(0);
      graphics.fillRect(x, y, w, h);
      graphics.setColor(15658727);
      graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
      graphics.setColor(6708813);
      graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
      graphics.setColor(0);
      graphics.fillRect(x + 3, y + 3, w - 6, h - 6);
      graphics.setColor(3223857);
      graphics.fillRect(x + 4, y + 4, w - 8, h - 8);
      int textX = x + 6;
      int textY = y + 2;
      int padding = 2;
      graphics.setColor(3221809);
      // With a title the name is centred 5 px from the top and a two-line divider is drawn 18 px
      // below it.
      if(withTitle) {
         graphics.setColor(16777215);
         graphics.drawString(title, x + w / 2, y + 5, Graphics.TOP | Graphics.HCENTER);
         graphics.setColor(6708813);
         graphics.drawLine(x + 3, y + 5 + 18, x + w - 4, y + 5 + 18);
         graphics.setColor(0);
         graphics.drawLine(x + 3, y + 6 + 18, x + w - 5, y + 6 + 18);
         int contentY = y + 7 + 18;
      }

      if(withFooter) {
         graphics.setColor(0);
         graphics.drawLine(x + 3, y + h - 5 - 18, x + w - 5, y + h - 5 - 18);
         graphics.setColor(6708813);
         graphics.drawLine(x + 3, y + h - 6 - 18, x + w - 4, y + h - 6 - 18);
         graphics.setColor(12102795);
         graphics.drawLine(x + 3, y + h - 7 - 18, x + w - 3, y + h - 7 - 18);
      }

      // The portrait style widens the right edge and adds its decorations. The plain style adds
      // four corner pieces from one image using transforms 0, 2, 1 and 3: none, mirror, vertical
      // flip and 180° rotation.
      if(withPortrait) {
         graphics.setColor(3223857);
         graphics.fillRect(x + w - 4, y + 4, 4, h - 8);
         graphics.fillRect(x + w, y + 13, 11, 18);
         drawImageRegion(uiImage, 33, 42, 15, 9, 0, x + 1, y + h - 10, 0);
         drawImageRegion(uiImage, 69, 0, 27, 50, 0, x + w - 13, y, 0);
      } else {
         drawImageRegion(uiImage, 50, 33, 18, 18, 0, x, y, 0);
         drawImageRegion(uiImage, 50, 33, 18, 18, 2, x + w - 18, y, 0);
         drawImageRegion(uiImage, 50, 33, 18, 18, 1, x, y + h - 18, 0);
         drawImageRegion(uiImage, 50, 33, 18, 18, 3, x + w - 18, y + h - 18, 0);
      }

   }

   /** 剧情脚本的执行 **/
   public void drawScriptScene() {
      // The script advances only while scriptState is 0. Every state below blocks it until it sets
      // scriptState back to 0.
      if (scriptState == 0) {
         updateCamera(true);
         drawWorld(false);
         // runScript may call runCommand, which can set scriptState, and the switch below then
         // handles that new state in the same frame.
         Resources.runScript();
      }

      drawMessage();
      switch(scriptState) {
      case 1:// 主角走到目标格
         updateCamera(cameraFollow);
         drawWorld(true);
         // The walk ends when the player's x, divided by tileWidth, is the target column. The
         // player is then set to action 4 and the script continues.
         if(Actor.player.posX / tileWidth == targetColumn) {
            Actor.changePlayerAction(4);
            scriptState = 0;
         }
         break;
      case 2:// 移动镜头
         updateCamera(false);
         drawWorld(true);
         if(!cameraMoving) {
            scriptState = 0;
         }
         break;
      case 4:// 对话
         updateCamera(true);
         drawWorld(false);
         drawScrollDialog();
         break;
      case 5:// 淡入淡出
         updateCamera(true);
         drawWorld(false);
         drawFade();
         break;
      case 6:// 计时器倒数结束自动复位
         drawWorld(false);
         // Counts frames, not milliseconds.
         timerRemaining--;
         if (timerRemaining <= 0) {
            scriptState = 0;
         }
         break;
      case 7:// 是/否选择
         updateCamera(true);
         drawWorld(false);
         drawConfirmDialog();
         break;
      default:
         break;
      }
   }

   /* 脚本命令处理 */
   public static void runCommand(int command, short[] args) {
      // Carries out one script command, with its arguments in args. Commands that set scriptState
      // pause the script until their handler in drawScriptScene sets it back to 0. The other
      // commands take effect at once.
      switch (command) {
      case 1:// 等待
         scriptState = 6;
         timerRemaining = args[0];
         break;
      case 2:// 对话
         scriptState = 4;
         // Text commands take their text from Resources.strings by index.
         currentText = (String)Resources.strings.elementAt(args[0]);
         portraitIndex = args[1];
         showMessage(currentText, 88);
         break;
      case 3:// 提示消息，参数2为颜色
         currentText = (String)Resources.strings.elementAt(args[0]);
         // showTip resets the colour to white, so the colour argument is stored after it. Values
         // above 2 fall back to white.
         showTip(currentText);
         messageColorIndex = args[1];
         if (messageColorIndex > 2) {
            messageColorIndex = 0;
         }
         break;
      case 4:// 主角移动
         scriptState = 1;
         Actor.changePlayerAction(0);
         targetColumn = args[0];
         // The player faces the target. Speed is set only when it is not already there, scaled by
         // 256: for example 3 becomes 768.
         if(targetColumn * tileWidth < Actor.player.posX) {
            Actor.player.facingLeft = true;
         } else {
            Actor.player.facingLeft = false;
         }

         targetRow = args[1];
         if(targetColumn * tileWidth != Actor.player.posX) {
            Actor.player.speedX = args[2] << 8;
         }

         cameraFollow = args[3] == 1;
         break;
      case 5:// 移动镜头
         scriptState = 2;
         cameraMoving = true;
         // Script camera targets are used as given, without the clamp that following applies.
         targetScrollX = args[0];
         targetScrollY = args[1];
         cameraSnap = args[2] == 1;
         break;
      case 6:// 淡出
         scriptState = 5;
         fadeAlpha = 0;
         fadeSpeed = 5;
         break;
      case 7:// 淡入
         scriptState = 5;
         fadeAlpha = 255;
         fadeSpeed = -5;
         break;
      case 8:// 切换地图
         // A positive second argument marks the next map peaceful, which later picks track 0
         // instead of 2 and skips the arrival hint.
         if(args[1] > 0) {
            Actor.peacefulMap = true;
         } else {
            Actor.peacefulMap = false;
         }

         currentLevel = args[0];
         // Scene 0 reloads the map for the new currentLevel.
         switchScene(0);
         break;
      case 9:
         Resources.variables[args[0]] = Actor.questState[args[1]];
         break;
      case 10:
         Resources.variables[args[0]] = Actor.startQuest(args[1]);
         break;
      case 11:
         Actor.changePlayerAction(args[0]);
         break;
      case 12:
         Actor.resetQuest(args[0]);
         break;
      case 25:// 交任务
         Actor.completeQuest(args[0]);
         break;
      case 13:// 是/否选择，结果写入变量
         scriptState = 7;
         answerVariable = args[0];
         currentText = (String)Resources.strings.elementAt(args[1]);
         showMessage(currentText, 108);
         break;
      case 14:
         Actor.addItem(args[0], args[1], args[2], true);
         break;
      case 15:// 增加经验
         Actor.exp += args[0];
         Actor.checkLevelUp();
         break;
      case 16:// 开放技能
         Actor.bagSlots[args[0]] = 1;
         break;
      case 17: {
         int count = Actor.countAlive(false);
         // The living count is stored as a byte in the script variables.
         Resources.variables[args[0]] = (byte)count;
         break;
      }
      case 18:
         Actor.spawnClone(args[0], args[1], args[2], args[3]);
         break;
      case 19:
         switchScene(14);
         break;
      case 20:
         currentText = (String)Resources.strings.elementAt(args[0]);
         showBanner(currentText);
         break;
      case 21:
         Resources.variables[args[0]] = Actor.selectedItem;
         break;
      case 22:
         Actor.selectedItem = (byte)args[0];
         saveRecord();
         break;
      case 23:
         // The script variable gets 0 when verification passes and 1 otherwise.
         if(CodeChecker.verify(licenseCode, licenseLevel)) {
            Resources.variables[args[0]] = 0;
            break;
         }
         Resources.variables[args[0]] = 1;
         break;
      case 24:
         // Saves before leaving to the startup loader and title.
         saveRecord();
         switchScene(2);
         break;
      default:
         break;
      }

   }

   /**
    * Fills the screen with the current colour each frame and ends the fade when fadeAlpha reaches
    * either bound.
    */
   public void drawFade() {
      graphics.fillRect(0, 0, 128, 149);
      fadeAlpha += fadeSpeed;
      if(fadeAlpha >= 255 || fadeAlpha <= 0) {
         scriptState = 0;
      }

   }
   
   /** 带头像的对话框 **/
   public void drawScrollDialog() {
      // The dialog is a 50 px panel at the bottom of the screen, at y 99. The clip is reset first
      // so that clipping left by earlier drawing does not cut the portrait or the window.
      int panelHeight = 50;
      int panelY = 149 - panelHeight;
      graphics.setClip(0, 0, 128, 149);
      // Portrait 0 is drawn at the left edge. Portraits 1 to 3 are drawn at x 128, and missing
      // portraits are skipped.
      if(portraitIndex == 0) {
         if(Actor.portraits[portraitIndex] != null) {
            Actor.portraits[portraitIndex].sprite.render(graphics, 0, panelY, false, false, 0);
         }
      } else if(portraitIndex > 0 && portraitIndex <= 3 && Actor.portraits[portraitIndex] != null) {
         Actor.portraits[portraitIndex].sprite.render(graphics, 128, panelY, false, false, 0);
      }

      drawWindow(0, panelY, 114, panelHeight, false, false, true, null);

      // Two lines are shown at a time, 19 px apart.
      for(int row = lineScroll; row < lineScroll + 2 && row <= lines.length - 1; ++row) {
         if(lines[row] != null) {
            graphics.setColor(16777215);
            graphics.drawString(lines[row], 7, panelY + 5 + (row - lineScroll) * 19, 20);
         }
      }
      
      drawImageRegion(uiImage, 32, 32, 9, 9, 0, 92, 137, 0);
      // Key 256 moves forward two lines, and after the last line the script resumes.
      if(isPressed(256)) {
         lineScroll += 2;
         if(lineScroll > lines.length - 1) {
            lineScroll = 0;
            scriptState = 0;
         }
      }

   }
   
   /** 是/否选择对话框 **/
   public void drawConfirmDialog() {
      // Same bottom panel as the scroll dialog, with softkeys for yes and no.
      int panelHeight = 50;
      int panelY = 149 - panelHeight;
      graphics.setClip(0, 0, 128, 149);
      drawWindow(0, panelY, 114, panelHeight, false, false, true, null);

      for(int row = lineScroll; row < lineScroll + 2 && row <= lines.length - 1; ++row) {
         if(lines[row] != null) {
            graphics.setColor(16777215);
            graphics.drawString(lines[row], 7, panelY + 5 + (row - lineScroll) * 18, 20);
         }
      }

      drawSoftKeys();
      // 20 is bits 16 | 4, so down or right scrolls the question two lines and wraps back to its
      // start.
      if(isPressed(20)) {
         lineScroll += 2;
         if(lineScroll > lines.length - 1) {
            lineScroll = 0;
         }
      }

      // Yes writes 0 and no writes 1 into the variable chosen by command 13, then the script
      // resumes.
      if(isOkPressed()) {
         Resources.variables[answerVariable] = 0;
         scriptState = 0;
      } else if(isBackPressed()) {
         Resources.variables[answerVariable] = 1;
         scriptState = 0;
      }

   }

   /**
    * With updateActors set, movement and AI run before drawing. Animation frames do not advance
    * here, because drawEntities gets false.
    */
   public void drawWorld(boolean updateActors) {
      if(updateActors) {
         updateEntities();
      }

      updateViewport(scrollX, scrollY);
      drawEntities(false);
      drawHud();
   }

   /** 按纵坐标排序后绘制角色 **/
   public void drawEntities(boolean advance) {
      // Visible, living actors are insertion-sorted by posY into activeEntities, so those lower on
      // screen are drawn later and overlap the rest. Example: posY 50, 30, 40 become 30, 40, 50.
      // An actor with the same posY as one already placed goes before it.
      Actor.activeCount = 0;
      for(int index = 0; index < Actor.entityCount; ++index) {
         Actor actor = Actor.entities[index];
         if(actor != null && actor.alive && actor.onScreen) {
            int pos;
            for(pos = 0; pos < Actor.activeCount && Actor.activeEntities[pos].posY < actor.posY; ++pos) {
            }

            for(int shift = Actor.activeCount; shift > pos; --shift) {
               Actor.activeEntities[shift] = Actor.activeEntities[shift - 1];
            }

            Actor.activeEntities[pos] = actor;
            ++Actor.activeCount;
         }
      }

      for(int index = 0; index < Actor.activeCount; ++index) {
         Actor actor = Actor.activeEntities[index];
         // Kinds 63 and above are drawn in a first pass, so every lower kind is drawn over them.
         if(actor.kind >= 63) {
            actor.render(graphics, scrollX, scrollY);
         }
      }

      for(int index = 0; index < Actor.activeCount; ++index) {
         Actor actor = Actor.activeEntities[index];
         if(actor.kind < 63) {
            actor.render(graphics, scrollX, scrollY);
            // The current target gets a marker 5 px above the top of its hit box.
            if(actor == Actor.target) {
               Actor.bossTemplate.sprite.render(graphics, actor.posX - scrollX, actor.posY + actor.hitTop - scrollY - 5, false, false, Actor.bossTemplate.frameId);
            }
         }
      }

      // Frames advance for every non-null entity, even ones that are off screen or not alive.
      if(advance) {
         for(int index = 0; index < Actor.entityCount; ++index) {
            Actor actor = Actor.entities[index];
            if(actor != null) {
               actor.advanceFrame();
            }
         }
      }
   }
   
   /**
    * Each bar is a region of uiImage whose width is scaled by the value. Example: hp 30 of maxHp
    * 120 gives 68 × 30 / 120 = 17 px.
    */
   public void drawHud() {
      drawImageRegion(uiImage, 0, 28, 27, 28, 0, 0, 0, 0);
      drawImageRegion(uiImage, 0, 6, 64, 22, 0, 27, 3, 0);
      drawImageRegion(uiImage, 0, 0, 68 * Actor.hp / Actor.maxHp, 4, 0, 20, 5, 0);
      drawImageRegion(uiImage, 0, 4, 59 * Actor.mp / Actor.maxMp, 2, 0, 25, 11, 0);
      drawImageRegion(uiImage, 28, 51, 49 * Actor.exp / Actor.nextLevelExp, 5, 0, 24, 18, 0);
      if(Actor.target != null) {// 目标血条
         graphics.setClip(0, 0, 128, 149);
         int barWidth = 30;
         // The target bar is 30 px wide, filled in proportion to health over the monster's base
         // value in monsterStats[kind][0].
         int filled = Actor.target.health * barWidth / Actor.monsterStats[Actor.target.kind][0];
         graphics.setColor(3745322);
         graphics.drawRect(128 - barWidth - 1, 3, barWidth, 7);
         graphics.setColor(16777215);
         graphics.drawRect(128 - barWidth, 4, barWidth - 1, 5);
         graphics.setColor(16711680);
         // The four fill lines start at the right edge and each is one pixel shorter than the one
         // above it, which slants the bar's left end.
         graphics.drawLine(128, 5, 128 - filled + 4, 5);
         graphics.setColor(16724787);
         graphics.drawLine(128, 6, 128 - filled + 3, 6);
         graphics.setColor(15340032);
         graphics.drawLine(128, 7, 128 - filled + 2, 7);
         graphics.setColor(10888473);
         graphics.drawLine(128, 8, 128 - filled + 1, 8);
      }

      drawMessage();
   }

   /** 用数字图片绘制数值 **/
   public static void drawNumber(Graphics g, int x, int y, int value, int style) {
      // Draws a number with up to five digits from digitImage. Each digit is shown through a clip
      // window of one digit width, with the image shifted left by digit × width. The caller's clip
      // is saved and restored.
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      int digitCount = 0;
      int digitWidth = 0;
      int srcY = 0;
      int digitHeight = 0;
      // Style 0 uses 4×7 digits from the top row of the strip. Style 1 uses 15×19 digits starting
      // 7 px down.
      if(style == 0) {
         digitWidth = 4;
         srcY = 0;
         digitHeight = 7;
      } else if(style == 1) {
         digitWidth = 15;
         srcY = 7;
         digitHeight = 19;
      }

      for(int divisor = 10000; divisor >= 1; divisor /= 10) {
         // Leading zeros are skipped, and a value of 0 draws a single 0 and stops. Example: 305
         // draws 3 at divisor 100, then 0, then 5.
         if(value / divisor > 0 || digitCount > 0 || value == 0) {
            g.setClip(x + digitCount * digitWidth, y, digitWidth, digitHeight);
            g.drawImage(digitImage, x + digitCount * digitWidth - value / divisor * digitWidth, y - srcY, 0);
            if(value == 0 && digitCount == 0) {
               break;
            }

            value %= divisor;
            ++digitCount;
         }
      }

      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }
   
   /** 滚动显示的开场文字 **/
   public void drawIntro() {
      // Intro text is split on its first frame. Choosing the second option with cycleSelection
      // speeds the scroll from 1 to 2 px per frame.
      if(sceneTick == 1) {
         showMessage(texts[1], 108);
      }

      drawWindow(0, 0, 128, 149, false, false, false, null);
      graphics.setColor(16777215);
      cycleSelection(2, true, true);
      textOffset -= 1 + selection;

      for(int index = 0; index < lines.length; ++index) {
         int y = textOffset + index * 20;
         if(y <= 134 && y >= 15) {
            graphics.drawString(lines[index], 5, y, Graphics.TOP | Graphics.LEFT);
         }
      }

      // The screen moves on to the tutorial prompt when the text has moved far enough up. Example:
      // 10 lines end at textOffset 74 − 180 = −106. Any OK or back press skips it.
      if(textOffset <= 74 - lines.length * 18) {
         switchScene(17);
      }

      if(isOkPressed() || isBackPressed()) {
         switchScene(17);
      }

   }

   /**
    * Draws the centred tip while messageTimer lasts, and the bottom banner only while no alert
    * (tipTimer) is counting. Each timer drops by one per call.
    */
   public void drawMessage() {
      if(messageTimer > 0) {
         drawWindow(0, 59, 128, 30, false, false, false, null);
         if(messageColorIndex <= 0) {
            graphics.setColor(16777215);
         } else if(messageColorIndex == 1) {
            graphics.setColor(16711680);
         } else if(messageColorIndex == 2) {
            graphics.setColor(65280);
         } else {
            graphics.setColor(16777215);
         }

         graphics.drawString(messageText, 64, 64, Graphics.TOP | Graphics.HCENTER);
         --messageTimer;
      }

      if(alertTimer > 0 && tipTimer <= 0) {
         graphics.setColor(0);
         graphics.fillRect(0, 127, 128, 28);
         graphics.setColor(16777215);
         graphics.drawString(alertText, 64, 129, Graphics.TOP | Graphics.HCENTER);
         --alertTimer;
      }

      if(tipTimer > 0) {
         --tipTimer;
      }

   }

   /**
    * Shows text for 30 calls of drawMessage and resets the colour to white. Null is ignored.
    */
   public static void showTip(String text) {
      if(text == null) {
         return;
      }
      messageTimer = 30;
      messageText = text;
      messageColorIndex = 0;
   }

   /**
    * Only sets tipTimer and tipText, which hides the banner for 30 calls of drawMessage.
    */
   public static void showAlert(String text) {
      if(text == null) {
         return;
      }
      tipTimer = 30;
      tipText = text;
   }

   /**
    * Shows text in the bottom banner. See alertTimer for its lifetime.
    */
   public static void showBanner(String text) {
      if(text == null) {
         return;
      }
      alertTimer = 50000;
      alertText = text;
   }
   
   /** 续命界面 **/
   public void drawPurchaseDialog() {
      // On OK, a verified purchase refills hp and mp, revives the player, and redraws the camera
      // and map at once before gameplay resumes. A failed check or back leads to scene 11.
      int top = 39;
      drawWindow(0, top, 128, 70, false, false, false, null);
      String[] prompt = new String[]{"您是否需要续命？", "一次二元", "不含通信费"};
      drawOutlinedString(graphics, prompt[0], 64, top + 5, Graphics.TOP | Graphics.HCENTER);
      drawOutlinedString(graphics, prompt[1], 64, top + 25, Graphics.TOP | Graphics.HCENTER);
      drawOutlinedString(graphics, prompt[2], 64, top + 45, Graphics.TOP | Graphics.HCENTER);
      drawSoftKeys();
      if(isOkPressed()) {
         if (CodeChecker.verify(licenseCode, licenseLevel)) {
            Actor.hp = Actor.maxHp;
            Actor.mp = Actor.maxMp;
            Actor.player.onScreen = true;
            Actor.player.alive = true;
            Actor.changePlayerAction(4);
            mapMinX = 0;
            cameraSnap = true;
            viewportDirty = true;
            updateCamera(true);
            updateViewport(scrollX, scrollY);
            switchScene(3);
         } else {
            switchScene(11);
         }
      } else if(isBackPressed()) {
         switchScene(11);
      }
   }
   
   /** 双倍经验界面 **/
   public void drawPayDialog() {
      // A verified purchase adds one to the experience multiplier, refills hp and mp, and saves at
      // once. Every outcome returns to gameplay.
      int top = 5;
      int boxHeight = 90;
      drawWindow(0, 0, 128, 149, false, false, false, null);
      String[] prompt = new String[]{"只需2元（不含", "通讯费）可获永", "久有效双倍经验", "并回满生命怒气"};
      drawOutlinedString(graphics, prompt[0], 64, top + 5, Graphics.TOP | Graphics.HCENTER);
      drawOutlinedString(graphics, prompt[1], 64, top + 25, Graphics.TOP | Graphics.HCENTER);
      drawOutlinedString(graphics, prompt[2], 64, top + 45, Graphics.TOP | Graphics.HCENTER);
      drawOutlinedString(graphics, prompt[3], 64, top + 65, Graphics.TOP | Graphics.HCENTER);
      drawOutlinedString(graphics, "倍数：" + Actor.expRate + "倍", 64, 128, Graphics.TOP | Graphics.HCENTER);
      drawSoftKeys();
      if(isOkPressed()) {
         if(CodeChecker.verify(licenseCode, licenseLevel)) {
            ++Actor.expRate;
            Actor.hp = Actor.maxHp;
            Actor.mp = Actor.maxMp;
            saveRecord();
            switchScene(3);
         } else {
            switchScene(3);
         }
      } else if(isBackPressed()) {
         switchScene(3);
      }

   } 

   /**
    * OK goes to gameplay and then calls Actor.onPlayerDied, the same call the menus use to load a
    * record. Back quits to the title.
    */
   public void drawContinueDialog() {
      int top = 47;
      drawWindow(0, top, 128, 55, false, false, false, null);
      String[] prompt = new String[]{"续命不成功！", "载入进度？"};
      drawOutlinedString(graphics, prompt[0], 64, top + 5, Graphics.TOP | Graphics.HCENTER);
      drawOutlinedString(graphics, prompt[1], 64, top + 25, Graphics.TOP | Graphics.HCENTER);
      drawSoftKeys();
      if(isOkPressed()) {
         switchScene(3);
         // switchScene runs first, so a scene change made inside Actor.onPlayerDied is not
         // overwritten.
         Actor.onPlayerDied();
      } else if(isBackPressed()) {
         switchScene(2);
      }

   }  

   /**
    * Saving also refills hp, resets the save point's state to 0 and shows messages[6] before
    * returning to the previous scene.
    */
   public void drawSaveDialog() {
      drawWindow(0, 54, 128, 40, false, false, false, null);
      drawOutlinedString(graphics, "保存记录？", 64, (149 - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
      drawSoftKeys();
      if(isOkPressed()) {
         saveRecord();
         Actor.hp = Actor.maxHp;
         Actor.savePoint.setState(0, true);
         showTip(Actor.messages[6]);
         switchScene(lastScene);
      } else if(isBackPressed()) {
         switchScene(lastScene);
      }

   }

   /**
    * Either answer sets tutorialMode and starts a new game through restartGame.
    */
   public void drawTutorialDialog() {
      drawWindow(0, 0, 128, 149, false, false, false, null);
      drawOutlinedString(graphics, "进入教程模式？", 64, (149 - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
      drawSoftKeys();
      if(isOkPressed()) {// 启用教程
         Actor.tutorialMode = true;
         restartGame();
      } else if(isBackPressed()) {// 跳过教程
         Actor.tutorialMode = false;
         restartGame();
      }
   }
  
   /**
    * Selection 0 sets expertMode and 1 clears it, then the intro plays. Back returns to the
    * previous scene.
    */
   public void drawDifficultyChoice() {
      graphics.drawImage(backgroundImage, 0, 0, 0);
      --animOffset;
      if(animOffset < 0) {
         animOffset = 128;
      }

      int frameIndex = 0;
      int textX = 36;
      int textY = 128;
      int textWidth = 40;// 文字宽
      int textHeight = 10;// 文字高
      int leftCursorX = 30;// 光标X
      int cursorY = textY + 3;
      int rightCursorX = 80;

      cycleSelection(2, true, true);
      // Both halves of the label come from fontImage at x 240 and 260, and the cursor sits at x 30
      // or 80 under the chosen half.
      drawImageRegion(fontImage, textWidth * 6, 0, textWidth / 2, textHeight, 0, textX, textY, 0);
      drawImageRegion(fontImage, textWidth * 6 + textWidth / 2, 0, textWidth / 2, textHeight, 0, textX + textWidth, textY, 0);
      if(selection == 0) {
         drawImageRegion(selectImage, 0, 0, 4, 7, 2, leftCursorX, cursorY, 0);
      } else {
         drawImageRegion(selectImage, 0, 0, 4, 7, 2, rightCursorX, cursorY, 0);
      }

      drawSoftKeys();
      if(isOkPressed()) {
         if(selection == 0) {
            Actor.expertMode = true;
         } else {
            Actor.expertMode = false;
         }

         switchScene(16);
      } else if(isBackPressed()) {
         switchScene(lastScene);
      }
   }

   /**
    * loadRecord restores the saved fields, then resumeGame clears character progress, so only
    * fields resumeGame leaves alone, such as Actor.expRate, keep saved values. The record is then
    * saved with level 1 before the tutorial choice picks the level actually loaded.
    */
   public static void restartGame() {
      loadRecord();
      Resources.load("/r.bin");
      resumeGame();
      currentLevel = 1;
      saveRecord();
      if (Actor.tutorialMode) {
         currentLevel = 0;
      } else {
         currentLevel = 1;
      }
      switchScene(0);
      // Set after switchScene, which would otherwise record scene 13's successor, so later
      // "continue" and back go to gameplay.
      lastScene = 3;
   }
  
   /** 滚动显示的结束文字 **/
   public void drawEnding() {
      // Ending text scrolls 2 px per frame with 18 px line spacing and moves on to the title when
      // done or skipped.
      if(sceneTick == 1) {
         showMessage(texts[2], 108);
         textOffset = 119;
      }

      drawWindow(0, 0, 128, 149, false, false, false, null);
      graphics.setColor(16777215);
      textOffset -= 2;

      for(int index = 0; index < lines.length; ++index) {
         int y = textOffset + index * 18;
         if(y <= 134 && y >= 15) {
            graphics.drawString(lines[index], 5, y, Graphics.TOP | Graphics.LEFT);
         }
      }

      if(textOffset <= 149 - lines.length * 18) {
         switchScene(2);
      }

      if(isOkPressed() || isBackPressed()) {
         switchScene(2);
      }

   }
  
   /* 输入处理 */
   private static void updateKeys() {
      // A bit counts as pressed only if it is down now and was not down at the previous frame.
      // Example: previous 0b0001 and current 0b0101 give 0b0100.
      pressedKeys = (~prevKeyState) & keyState;
      prevKeyState = keyState;
   }

   /**
    * Applies releases that keyReleased deferred, then clears the list.
    */
   private static void clearReleasedKeys() {
      keyState &= ~releasedKeys;
      releasedKeys = 0;
   }

   /**
    * Runs on the event thread and only sets the key's bit. The next paint turns it into a press.
    */
   public void keyPressed(int keyCode) {
      keyState |= keyToAction(keyCode);
   }

   public void keyReleased(int keyCode) {
      // If a frame has already seen the key down, the bit clears now. Otherwise the release waits
      // until the end of the next frame, so a tap shorter than one frame is still seen as one
      // press.
      if((prevKeyState & keyToAction(keyCode)) != 0) {
         keyState &= ~keyToAction(keyCode);
      } else {
         releasedKeys |= keyToAction(keyCode);
      }

   }

   /**
    * True for every frame while the key is down.
    */
   public static boolean isHeld(int mask) {
      return (keyState & mask) != 0;
   }

   /**
    * True only in the frame the key went down.
    */
   public static boolean isPressed(int mask) {
      return (pressedKeys & mask) != 0;
   }

   /**
    * True both on the press frame and while the key is held, so left can be polled continuously.
    */
   public static boolean isLeftPressed() {
      return isPressed(64) || isHeld(64);
   }

   public static boolean isRightPressed() {
      return isPressed(4) || isHeld(4);
   }

   /**
    * Turns a key code into one action bit, with 0 for unknown keys. Negative codes are negated
    * first, so −6 maps like 6. Number keys use the Canvas codes 48 to 57 for '0' to '9'.
    */
   private static int keyToAction(int keyCode) {
      if(keyCode < 0) {
         keyCode = -keyCode;
      }

      switch(keyCode) {
      case -22:
      case 22:
         return 8192;
      case -21:
      case 21:
         return 4096;
      case 1:
      case 50:
         return 1;
      case 2:
         return 64;
      case 5:
         return 4;
      case 6:
      case 56:
         return 16;
      case 20:
         return 256;
      case 35:
         return 512;
      case 42:
         return 2048;
      case 48:
         return 1024;
      case 49:
         return 128;
      case 51:
         return 2;
      case 52:
         return 64;
      case 53:
         return 256;
      case 54:
         return 4;
      case 55:
         return 32;
      case 57:
         return 8;
      default:
         return 0;
      }
   }

   /**
    * With confirmOnLeft, bit 4096 is back and bit 8192 confirms. Clearing the flag swaps them. Bit
    * 256 always confirms.
    */
   public static boolean isBackPressed() {
      return confirmOnLeft ? isPressed(4096) : isPressed(8192);
   }

   public static boolean isOkPressed() {
      return confirmOnLeft ? isPressed(8192 | 256) : isPressed(4096 | 256);
   }

   /* 图像 */
   /** 绘制进度条 **/
   public static void drawLoadingBar(int progress, int total, boolean withHint) {
      // Draws the loading screen. The bar runs from x 4 to 123, and its filled part is progress ×
      // 119 / total pixels. Example: step 75 of 150 fills 59 px.
      drawWindow(0, 0, 128, 149, false, false, false, null);
      graphics.drawImage(splashImage, 64, 30, Graphics.TOP | Graphics.HCENTER);
      graphics.setColor(60, 60, 60);
      graphics.drawLine(4, 129, 123, 129);
      graphics.setColor(255, 255, 255);
      graphics.drawLine(4, 129, 4 + progress * 119 / total, 129);
      if(withHint) {
         graphics.drawString(texts[textLineIndex], 64, 106, Graphics.TOP | Graphics.HCENTER);
      }

   }

   /* 关卡分步加载 */
   private static void loadStep(int level, int step) {
      // Does one loading step per frame, keyed by step: free menu images, actors and the old map,
      // read the map, read and filter animations, read actors, bind actors to their sprites, load
      // tiles, then start the level. Missing step numbers just show the bar for a frame.
      drawLoadingBar(step, 150, true);
      graphics.setColor(16777215);

      try {
         if (step == 1) {
            releaseImages();
         } else if (step == 2) {
            unloadEntities();
            // waitForGc sleeps half a second inside paint, so freeing steps take longer frames to
            // give the collector time.
            waitForGc();
         } else if (step == 3) {
            unloadMap();
            waitForGc();
         } else if (step == 4) {
            // The resource is looked up through the String class, with an absolute path.
            dataStream = new DataInputStream("/m".getClass().getResourceAsStream("/m"));
            loadMap(dataStream, level);
         } else if (step == 6) {
            dataStream.close();
            dataStream = null;
            waitForGc();
         } else if (step == 9) {
            dataStream = new DataInputStream("/a".getClass().getResourceAsStream("/a"));
            // The animation file starts with the total animation count, which sizes the table.
            Animation.animations = new Animation[dataStream.readUnsignedShort()];
         } else if (step >= 10 && step < Animation.animations.length + 10) {
            loadAnimation(dataStream, step - 10);
         } else if (step == 90) {
            dataStream.close();
            dataStream = null;
            waitForGc();
         } else if (step == 91) {
            dataStream = new DataInputStream("/s".getClass().getResourceAsStream("/s"));
            loadScene(dataStream, level);
         } else if (step == 92) {
            dataStream.close();
            dataStream = null;
            waitForGc();
         } else if (step == 93) {
            // Every actor gets the animation for its kind, and its current state is reapplied now
            // that the sprite exists.
            for(int index = 0; index < Actor.entityCount; ++index) {
               Actor actor = Actor.entities[index];
               actor.sprite = Animation.animations[actor.kind];
               actor.setState(actor.state, false);
               actor.advanceFrame();
            }
  
            loadMapImages(); // 加载地图图像
            // Jumps to 99, and the increment at the end of the frame makes the next step 100.
            sceneTick = 99;
         } else if(step == 100) {
            dataStream = null;
            resetRuntime();
            // switchScene overwrites lastScene with 0, so it is saved first and restored
            // afterwards.
            int savedScene = lastScene;
            if(Actor.peacefulMap) {
               // Peaceful maps play track 0 and others play track 2.
               playMusic(0);
            } else {
               playMusic(2);
            }

            switchScene(15);
            lastScene = savedScene;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public static void resetRuntime() {
      // Makes the next viewport update snap the camera and redraw the whole buffer, clears any
      // banner, and resets level state in Actor.
      cameraSnap = true;
      viewportDirty = true;
      startX = 64;
      startY = 64;
      alertTimer = 0;
      Actor.resetLevel();
   }

   private static void loadTexts() {
      try {
         // The file holds a short count followed by that many UTF strings.
         DataInputStream stream = new DataInputStream("/z".getClass().getResourceAsStream("/z"));
         short count = stream.readShort();
         texts = new String[count];

         for(int index = 0; index < count; ++index) {
            texts[index] = stream.readUTF();
         }

         stream.close();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   private static void loadMap(DataInputStream stream, int level) throws Exception {
      // The file starts with a count and that many int offsets. Level n skips offsets[n − 1] bytes
      // past the table, and level 0 reads directly after it.
      int count = stream.readUnsignedShort();
      int[] offsets = new int[count];

      int index;
      for(index = 0; index < count; ++index) {
         offsets[index] = stream.readInt();
      }

      if(level > 0) {
         stream.skip(offsets[level - 1]);
      }

      // Each level's header gives the animation masks, two sheet indices, map size in tiles, tile
      // size, then both tile layers and the per-cell flags, in that order.
      animationMaskLow = stream.readLong();
      animationMaskHigh = stream.readLong();
      sheetIndexA = stream.readUnsignedByte();
      sheetIndexB = stream.readUnsignedByte();
      mapWidth = stream.readUnsignedShort();
      mapHeight = stream.readUnsignedShort();
      tileWidth = stream.readUnsignedByte();
      tileHeight = stream.readUnsignedByte();
      mapTiles = new short[2][mapWidth * mapHeight];

      for(index = 0; index < mapTiles[0].length; ++index) {
         mapTiles[0][index] = stream.readShort();
      }

      for(index = 0; index < mapTiles[1].length; ++index) {
         mapTiles[1][index] = stream.readShort();
      }

      mapFlags = new byte[mapWidth * mapHeight];

      for(index = 0; index < mapFlags.length; ++index) {
         mapFlags[index] = stream.readByte();
      }

      mapMinX = 0;
      // Example: 40 × 10 cells of 16 px give a 640 px wide map and maxScrollY 160 − 150 = 10.
      mapPixelWidth = mapWidth * tileWidth;
      mapPixelRight = mapPixelWidth;
      maxScrollY = mapHeight * tileHeight - 149 - 1;
      maxScrollY = Math.max(0, maxScrollY);
   }

   /**
    * Same offset table layout as the map file. Once positioned, Actor.loadActors reads this
    * level's actors from the stream.
    */
   private static void loadScene(DataInputStream stream, int level) throws Exception {
      int count = stream.readUnsignedShort();
      int[] offsets = new int[count];

      for(int index = 0; index < count; ++index) {
         offsets[index] = stream.readInt();
      }

      if(level > 0) {
         stream.skip(offsets[level - 1]);
      }

      Actor.loadActors(stream);
   }

   /** 只载入本关需要的动画，其余跳过 **/
   private static void loadAnimation(DataInputStream stream, int animationId) throws Exception {
      // Each level's map header gives a 128-bit mask. Ids 0..63 use animationMaskLow and 64..127
      // use animationMaskHigh; example: id 70 is bit 6 of animationMaskHigh. An id of 128 or more
      // would reuse a bit, because a long shift takes the count modulo 64.
      long flags = animationId < 64 ? animationMaskLow : animationMaskHigh;
      int bit = animationId < 64 ? animationId : animationId - 64;
      // The size is always read, so an unneeded animation can be skipped by its length.
      short size = stream.readShort();
      if((1L << bit & flags) != 0L) {
         Animation.animations[animationId] = new Animation();
         Animation.animations[animationId].id = animationId;
         Animation.animations[animationId].load(stream);
         // Prints free heap after each loaded animation.
         System.out.println(Runtime.getRuntime().freeMemory());
      } else {
         stream.skip(size);
      }
   }
   
   private static void loadNothing() throws Exception {}

   /**
    * Drops references to the map buffer, tiles, sheets, text lines and animations so the
    * collection that follows can free them. Animations are released before being removed.
    */
   public static void unloadMap() {
      mapBufferGraphics = null;
      mapBuffer = null;
      int index;
      if(mapTiles != null) {
         for(index = 0; index < mapTiles.length; ++index) {
            mapTiles[index] = null;
         }

         mapTiles = (short[][])null;
      }

      mapFlags = null;
      if(tileImages != null) {
         tileImages[0] = null;
         tileImages[1] = null;
         tileImages = null;
      }

      if(lines != null) {
         for(index = 0; index < lines.length; ++index) {
            lines[index] = null;
         }

         lines = null;
      }

      if(Animation.cache != null) {
         for(index = 0; index < Animation.cache.length; ++index) {
            Animation.cache[index] = null;
         }
      }

      if(Animation.animations != null) {
         for(index = 0; index < Animation.animations.length; ++index) {
            if(Animation.animations[index] != null) {
               Animation.animations[index].release();
               Animation.animations[index] = null;
            }
         }
      }

   }

   public static void unloadEntities() {
      // Releases and removes actors only when a table exists, then clears the player,
      // pickupTemplate and portrait references, which share the same sprites.
      if(Actor.entities != null) {
         int index;
         for(index = 0; index < Actor.entities.length; ++index) {
            if(Actor.entities[index] != null) {
               Actor.entities[index].release();
               Actor.entities[index] = null;
            }
         }

         Actor.entities = null;

         for(index = 0; index < Actor.activeEntities.length; ++index) {
            if(Actor.activeEntities[index] != null) {
               Actor.activeEntities[index].release();
               Actor.activeEntities[index] = null;
            }
         }

         Actor.activeEntities = null;
         Actor.player = null;
         Actor.pickupTemplate = null;
         Actor.portraits[0] = null;
         Actor.portraits[1] = null;
         Actor.portraits[2] = null;
         Actor.portraits[3] = null;
      }

   }
   
   /**
    * Loads the tile sheets named by the map and sizes the ring buffer to the screen plus at least
    * one tile in each direction, rounded to whole tiles. Example: 16 px tiles give (128 + 31) / 16
    * × 16 = 144 by (149 + 31) / 16 × 16 = 176.
    */
   private static void loadMapImages() {
      try {
         tileImages = new Image[2];
         tileImages[0] = Image.createImage("/" + texts[sheetIndexA]);
         // If both layers name the same sheet, the image is loaded once and shared.
         if(sheetIndexB == sheetIndexA) {
            tileImages[1] = tileImages[0];
         } else {
            tileImages[1] = Image.createImage("/" + texts[sheetIndexB]);
         }

         tileSheetColumns[0] = tileImages[0].getWidth() / tileWidth;
         tileSheetColumns[1] = tileImages[1].getWidth() / tileWidth;
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      mapBufferWidth = (128 + (tileWidth << 1) - 1) / tileWidth * tileWidth;
      mapBufferHeight = (149 + (tileHeight << 1) - 1) / tileHeight * tileHeight;
      mapBuffer = Image.createImage(mapBufferWidth, mapBufferHeight);
      mapBufferGraphics = mapBuffer.getGraphics();
      // A fresh buffer is empty, so the next update must redraw everything and snap the camera.
      viewportDirty = true;
      cameraSnap = true;
   }

   /** 更新环形地图缓冲并绘制到屏幕 **/
   private static void updateViewport(int viewX, int viewY) {
      // Bounds are block indices in 16 px units. Example: viewX 100 gives columns 6 to 14, since
      // 228 >> 4 is 14.
      int left = viewX >> 4;
      int top = viewY >> 4;
      int right = viewX + 128 >> 4;
      int bottom = viewY + 149 >> 4;
      if(viewportDirty) {
         viewportDirty = false;
         drawMapBlockRange(left, top, right, bottom);
         cachedLeft = left;
         cachedTop = top;
         cachedRight = right;
         cachedBottom = bottom;
      } else {
         // When the column range shifts, only the newly exposed columns are drawn: left side when
         // moving left, right side when moving right. Example: columns 6..14 becoming 7..15 draw
         // column 15 for the visible rows.
         if(cachedLeft != left || cachedRight != right) {
            int from;
            int to;
            if(cachedLeft >= left && cachedRight >= right) {
               from = left;
               to = cachedLeft - 1;
            } else {
               from = cachedRight + 1;
               to = right;
            }

            drawMapBlockRange(from, top, to, bottom);
            cachedLeft = left;
            cachedRight = right;
         }

         if(cachedTop != top || cachedBottom != bottom) {
            int from;
            int to;
            if(cachedTop >= top && cachedBottom >= bottom) {
               from = top;
               to = cachedTop - 1;
            } else {
               from = cachedBottom + 1;
               to = bottom;
            }

            drawMapBlockRange(left, from, right, to);
            cachedTop = top;
            cachedBottom = bottom;
         }
      }

      // The view is mapped into ring-buffer coordinates, and where it wraps past the buffer edge
      // it is copied in two or four pieces.
      int srcLeft = viewX % mapBufferWidth;
      int srcTop = viewY % mapBufferHeight;
      int srcRight = (viewX + 128) % mapBufferWidth;
      int srcBottom = (viewY + 149) % mapBufferHeight;
      if(srcRight > srcLeft) {
         if(srcBottom > srcTop) {
            drawMapClip(srcLeft, srcTop, 128, 149, 0, 0);
         } else {
            drawMapClip(srcLeft, srcTop, 128, 149 - srcBottom, 0, 0);
            drawMapClip(srcLeft, 0, 128, srcBottom, 0, 149 - srcBottom);
         }
      } else if(srcBottom > srcTop) {
         // Example: viewX 100 in a 144 px buffer gives srcLeft 100 and srcRight 84. So 44 px come
         // from x 100 onward and 84 px from x 0, drawn at screen x 44.
         drawMapClip(srcLeft, srcTop, 128 - srcRight, 149, 0, 0);
         drawMapClip(0, srcTop, srcRight, 149, 128 - srcRight, 0);
      } else {
         drawMapClip(srcLeft, srcTop, 128 - srcRight, 149 - srcBottom, 0, 0);
         drawMapClip(srcLeft, 0, 128 - srcRight, srcBottom, 0, 149 - srcBottom);
         drawMapClip(0, srcTop, srcRight, 149 - srcBottom, 128 - srcRight, 0);
         drawMapClip(0, 0, srcRight, srcBottom, 128 - srcRight, 149 - srcBottom);
      }

      // Drawing the pieces left a small clip, so the full screen is restored for the actors drawn
      // next.
      graphics.setClip(0, 0, 128, 149);
      graphics.clipRect(0, 0, 128, 149);
   }
   
   /** 把指定范围的图块绘制到地图缓冲 **/
   private static void drawMapBlockRange(int left, int top, int right, int bottom) {
      // Paints the given blocks of both layers into the ring buffer, wrapping x and y at the
      // buffer size. Rows at or past mapHeight are skipped. Layer 0 is drawn first so layer 1
      // covers it.
      int firstX = (left << 4) % mapBufferWidth;

      for(int layer = 0; layer < mapTiles.length; ++layer) {
         for(int row = top; row <= bottom; ++row) {
            if(row < mapHeight) {
               int x = firstX;
               int y = (row << 4) % mapBufferHeight;
               if(y >= mapBufferHeight) {
                  y -= mapBufferHeight;
               }

               for(int col = left; col <= right; ++col) {
                  short tile = mapTiles[layer][row * mapWidth + col];
                  if(tile != -1) {
                     // Bits 15 and 14 give the flip flags, and the low 10 bits give the tile's
                     // position in the sheet.
                     int transform = Animation.transform((tile & 0x8000) != 0, (tile & 0x4000) != 0);
                     short tileIndex = (short)(tile & 0x3ff);
                     int srcX = tileIndex % tileSheetColumns[layer] << 4;
                     int srcY = tileIndex / tileSheetColumns[layer] << 4;

                     // Clipping to one cell lets the whole sheet be drawn with an offset, so only
                     // this tile shows. Flipped tiles use drawRegion instead.
                     mapBufferGraphics.setClip(x, y, tileWidth, tileHeight);
                     mapBufferGraphics.clipRect(x, y, tileWidth, tileHeight);
                     
                     if(transform == 0) {
                        mapBufferGraphics.drawImage(tileImages[layer], x - srcX, y - srcY, 20);
                     } else {
                        mapBufferGraphics.drawRegion(tileImages[layer], srcX, srcY, tileWidth, tileHeight, transform, x, y, 0);
                     }
                  }

                  // x wraps to the buffer's left edge when it passes the right edge.
                  x += tileWidth;
                  if(x >= mapBufferWidth) {
                     x -= mapBufferWidth;
                  }
               }
            }
         }
      }
   }

   /**
    * Copies the buffer rectangle at (srcX, srcY) to (destX, destY) by clipping to the destination
    * and offsetting the whole buffer image.
    */
   private static void drawMapClip(int srcX, int srcY, int width, int height, int destX, int destY) {
      graphics.setClip(destX, destY, width, height);
      graphics.clipRect(destX, destY, width, height);
      graphics.drawImage(mapBuffer, destX - srcX, destY - srcY, 0);
   }

   /* 随机数 */
   public static int randomRange(int min, int max) {
      // Returns a value from min to max, both included, and swaps the bounds if they are given in
      // reverse. Example: (3, 26) gives abs(nextInt) % 24 + 3.
      if(max == min) {
         return min;
      } else {
         if(max < min) {
            int swap = min;
            min = max;
            max = swap;
         }

         return Math.abs(random.nextInt()) % (max - min + 1) + min;
      }
   }

   /* 启动画面 */
   public static void loadSplashImages() {
      // The logo images are loaded every time. The softkey, UI, transition and digit images are
      // loaded once, guarded by confirmImage. Failures are ignored.
      try {
         qqImage = Image.createImage("/qq.png");
         logoImage = Image.createImage("/" + logoImageName);
         if (confirmImage == null) {
            confirmImage = Image.createImage("/confirm.png");
            uiImage = Image.createImage("/ui.png");
            splashImage = Image.createImage("/guochang.png");
            digitImage = Image.createImage("/shuzi.png");
         }
      } catch (Exception ex) {
      }
   }

   /**
    * Only the logo images are dropped. The shared UI images stay loaded.
    */
   public static void releaseSplashImages() {
      qqImage = null;
      spareImage = null;
      logoImage = null;
   }

   /**
    * Tick 0 loads images and draws only the white background. The logo shows until tick 20, about
    * 1.6 s, then its images are released and the sound prompt opens.
    */
   public static void drawSplash() {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 128, 149);
      if(sceneTick == 0) {
         loadSplashImages();
         return;
      }

      Image image;
      if(sceneTick < 20) {
         image = logoImage;
      } else if(sceneTick < 40) {
         image = logoImage;
      } else {
         image = logoImage;
      }

      if(sceneTick < 20) {
         graphics.drawImage(image, (128 - image.getWidth()) / 2, (149 - image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
      } else {
         graphics.drawImage(image, (128 - image.getWidth()) / 2, (149 - image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
         releaseSplashImages();
         switchScene(6);
      }
   }

   /**
    * Either answer sets soundOn and starts the startup loader.
    */
   public static void drawSoundPrompt() {
      drawWindow(0, 0, 128, 149, false, false, false, null);
      graphics.setColor(16777215);
      String prompt = "开启音乐？";
      drawOutlinedString(graphics, prompt, 64, 74, Graphics.TOP | Graphics.HCENTER);
      drawSoftKeys();
      if(isOkPressed()) {
         soundOn = true;
         switchScene(2);
      } else if(isBackPressed()) {
         soundOn = false;
         switchScene(2);
      }

   }   
   
   /** 绘制黑色描边的白色文字 **/
   public static void drawOutlinedString(Graphics g, String text, int x, int y, int anchor) {
      // Draws the text four times in black at diagonal one-pixel offsets, then once in white on
      // top. Null and empty strings draw nothing.
      if(text != null && !text.equals("")) {
         g.setColor(0);
         g.drawString(text, x - 1, y - 1, anchor);
         g.drawString(text, x - 1, y + 1, anchor);
         g.drawString(text, x + 1, y - 1, anchor);
         g.drawString(text, x + 1, y + 1, anchor);
         g.setColor(255, 255, 255);
         g.drawString(text, x, y, anchor);
      }
   }      
   
   /** 绘制确定/取消软键 **/
   public static void drawSoftKeys() {
      // The two softkey pictures swap corners to match confirmOnLeft.
      if(confirmOnLeft) {
         drawImageRegion(confirmImage, 0, 0, 17, 14, 0, 111, 135, 0);
         drawImageRegion(confirmImage, 17, 0, 17, 14, 0, 0, 135, 0);
      } else {
         drawImageRegion(confirmImage, 17, 0, 17, 14, 0, 111, 135, 0);
         drawImageRegion(confirmImage, 0, 0, 17, 14, 0, 0, 135, 0);
      }

   }

   /**
    * Writes all progress as one record in the store "temp", created if missing. The field order
    * here must match loadRecord exactly, and any change needs both sides updated together.
    */
   public static void saveRecord() {
      try {
         RecordStore store = RecordStore.openRecordStore("temp", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeBoolean(Actor.expertMode);
         out.writeInt(currentLevel);
         // Without a player the position is stored as −1, −1, the same values resumeGame uses for
         // "no checkpoint".
         if(Actor.player == null) {
            out.writeInt(-1);
            out.writeInt(-1);
         } else {
            out.writeInt(Actor.player.posX);
            out.writeInt(Actor.player.posY);
         }

         out.writeInt(Actor.hp);
         out.writeInt(Actor.maxHp);
         out.writeInt(Actor.mp);
         out.writeInt(Actor.maxMp);
         out.writeInt(Actor.exp);
         out.writeInt(Actor.expRate);
         out.writeInt(Actor.attackMin);
         out.writeInt(Actor.attackMax);
         out.writeInt(Actor.attackBonus);
         out.writeInt(Actor.armor);
         out.writeInt(Actor.defenseBonus);
         out.writeInt(Actor.baseDamage);
         out.writeInt(Actor.magicResist);
         out.writeInt(Actor.level);
         out.writeShort(Actor.inventoryCount);
         out.writeByte(Actor.activeQuestCount);
         out.writeByte(Actor.selectedItem);
         out.write(Actor.equipped);
         out.write(Actor.hotkeys);
         out.write(Actor.bagSlots);
         out.write(Actor.inventory);
         out.write(Actor.seenDialog);
         out.write(Actor.questState);
         
         // Each quest is written as a length byte followed by that many shorts. A missing quest is
         // written as length 0, which loadRecord turns back into null.
         for(int index = 0; index < Actor.activeQuests.length; ++index) {
            if(Actor.activeQuests[index] == null) {
               out.writeByte(0);
            } else {
               out.writeByte(Actor.activeQuests[index].length);

               for(int item = 0; item < Actor.activeQuests[index].length; ++item) {
                  out.writeShort(Actor.activeQuests[index][item]);
               }
            }
         }

         out.write(Resources.variables);
         out.flush();
         byte[] data = bytes.toByteArray();
         // A new store gets one record added first, which receives record id 1, so setRecord(1)
         // always has a record to replace.
         if(store.getNumRecords() < 1) {
            store.addRecord(data, 0, data.length);
         }

         store.setRecord(1, data, 0, data.length);
         store.closeRecordStore();
         out.close();
         bytes.close();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Reads the record in saveRecord's order. The saved player position becomes the checkpoint, and
    * arrays are filled in place, so their lengths must match those used when saving. With no
    * record, nothing changes.
    */
   public static void loadRecord() {
      try {
         RecordStore store = RecordStore.openRecordStore("temp", true);
         if(store.getNumRecords() > 0) {
            ByteArrayInputStream bytes = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream in = new DataInputStream(bytes);
            Actor.expertMode = in.readBoolean();
            currentLevel = in.readInt();
            Actor.checkpointX = in.readInt();
            Actor.checkpointY = in.readInt();
            Actor.hp = in.readInt();
            Actor.maxHp = in.readInt();
            Actor.mp = in.readInt();
            Actor.maxMp = in.readInt();
            Actor.exp = in.readInt();
            Actor.expRate = in.readInt();
            Actor.attackMin = in.readInt();
            Actor.attackMax = in.readInt();
            Actor.attackBonus = in.readInt();
            Actor.armor = in.readInt();
            Actor.defenseBonus = in.readInt();
            Actor.baseDamage = in.readInt();
            Actor.magicResist = in.readInt();
            Actor.level = in.readInt();
            Actor.inventoryCount = in.readShort();
            Actor.activeQuestCount = in.readByte();
            Actor.selectedItem = in.readByte();
            in.read(Actor.equipped);
            in.read(Actor.hotkeys);
            in.read(Actor.bagSlots);
            in.read(Actor.inventory);
            in.read(Actor.seenDialog);
            in.read(Actor.questState);
            
            for(int index = 0; index < Actor.activeQuests.length; ++index) {
               Actor.activeQuests[index] = null;
               byte length = in.readByte();
               // A length of 0 leaves the quest slot null.
               if(length > 0) {
                  Actor.activeQuests[index] = new short[length];

                  for(int item = 0; item < length; ++item) {
                     Actor.activeQuests[index][item] = in.readShort();
                  }
               }
            }

            in.read(Resources.variables);
            in.close();
            bytes.close();
         }

         store.closeRecordStore();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Opening with create set to true makes an empty store if none exists, which still counts as no
    * save. An error also returns false.
    */
   public static boolean hasSaveRecord() {
      boolean exists = false;

      try {
         RecordStore store = RecordStore.openRecordStore("temp", true);
         if(store.getNumRecords() < 1) {
            exists = false;
         } else {
            exists = true;
         }
         store.closeRecordStore();
         return exists;
      } catch (Exception ex) {
         ex.printStackTrace();
         return exists;
      }
   }
   
   /* 启动时分步加载资源 */
   public static void loadStage(int step) {
      // Startup steps, one per frame with sceneTick as the step: 1 reads texts, 2 and 3 free any
      // map and actors, 5 loads menu images, and 7 opens the main menu with track 1.
      drawLoadingBar(step, 7, false);
      graphics.setColor(16777215);

      try {
         switch(step) {
         case 0:
         case 4:
            break;
         case 1:
            if(loadEnabled) {
               loadTexts();
            }
            break;
         case 2:
            unloadMap();
            break;
         case 3:
            unloadEntities();
            break;
         case 5:
            loadImages();
            break;
         case 6:
            if(loadEnabled) {
               loadNothing();
            }
            break;
         default:
            // Clearing loadEnabled means later runs through the startup loader, such as after
            // quitting to the title, skip rereading texts.
            loadEnabled = false;
            switchScene(1);
            setSubScene(0);
            playMusic(1);
            break;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }
   
   /* 音乐 */
   public static void loadMusic() {
      // The music file starts with an int count and that many offsets. Track i is the bytes
      // between offsets[i] and offsets[i + 1], so three tracks need at least four offsets.
      // Failures are ignored.
      try {
         DataInputStream stream = new DataInputStream("/s.bin".getClass().getResourceAsStream("/s.bin"));
         int count = stream.readInt();
         int[] offsets = new int[count];

         int index;
         for(index = 0; index < count; ++index) {
            offsets[index] = stream.readInt();
         }

         players = new Player[3];

         for(index = 0; index < 3; ++index) {
            byte[] data = new byte[offsets[index + 1] - offsets[index]];
            stream.readFully(data);
            InputStream input = new ByteArrayInputStream(data);
            players[index] = Manager.createPlayer(input, "audio/midi");
            input.close();
         }

         stream.close();
      } catch (Exception ex) {
      }

   }

   /**
    * Rebuilds one track after stopMusic has discarded it. Earlier tracks are skipped by size, and
    * the requested one is read, realized and prefetched, and then the method returns.
    */
   private static void loadMusicFile(int track) {
      try {
         DataInputStream stream = new DataInputStream("/s.bin".getClass().getResourceAsStream("/s.bin"));
         int count = stream.readInt();
         int[] offsets = new int[count];

         int index;
         for(index = 0; index < count; ++index) {
            offsets[index] = stream.readInt();
         }

         for(index = 0; index < 3; ++index) {
            int size = offsets[index + 1] - offsets[index];
            if(index < track) {
               stream.skip(size);
            } else {
               byte[] data = new byte[size];
               stream.readFully(data);
               InputStream input = new ByteArrayInputStream(data);
               players[index] = Manager.createPlayer(input, "audio/midi");
               input.close();
               players[index].realize();
               players[index].prefetch();
               stream.close();
               return;
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * With sound off or track −1, only the request is remembered. Otherwise a different old track
    * is stopped, the player is rebuilt if needed, and it is started from its current state. Track
    * 1 plays once and the others loop forever.
    */
   public static void playMusic(int track) {
      if(soundOn && track != -1) {
         try {
            if(track != currentMusic) {
               stopMusic();
            }

            currentMusic = track;
            if(players[currentMusic] == null) {
               loadMusicFile(currentMusic);
            }

            // 400 is Player.STARTED. Stopping first makes setLoopCount legal before starting
            // again.
            if(players[currentMusic].getState() == 400) {
               players[currentMusic].stop();
            }

            if(currentMusic == 1) {
               players[currentMusic].setLoopCount(1);
            } else {
               players[currentMusic].setLoopCount(-1);
            }

            players[currentMusic].start();
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      } else {
         currentMusic = track;
      }

   }

   /**
    * Stops the current track if it is STARTED (400), deallocates it if PREFETCHED (300), then
    * closes it and clears its slot. currentMusic stays set, so playMusic can rebuild it later.
    */
   public static void stopMusic() {
      if(currentMusic == -1) {
         return;
      }
      if(players[currentMusic] == null) {
         return;
      }
      try {
         if(players[currentMusic].getState() == 400) {
            players[currentMusic].stop();
         }

         if(players[currentMusic].getState() == 300) {
            players[currentMusic].deallocate();
         }

         players[currentMusic].close();
         players[currentMusic] = null;
      } catch (Exception ex) {
      }
   }
   
   /**
    * Asks for a collection and then pauses half a second. Callers run this inside paint, which
    * stretches those frames.
    */
   public static void waitForGc() throws InterruptedException {
      System.gc();
      Thread.sleep(500L);
   }

   /** 按宽度和分隔符('|' 或换行)把文本拆分到 lines **/
   public static void showMessage(String text, int maxWidth) {
      // Splits text into lines at '|', at newlines, or when the width reaches maxWidth. The first
      // pass counts lines and the second fills lines with them, leaving out the separators. Width
      // is tested before each character is added, so a line can end up to one character wider than
      // maxWidth. Example: "ab|cd" gives "ab" and "cd".
      int start = 0;
      int width = 0;
      String source = text;
      int lineCount = 1;

      for(int index = 0; index < source.length(); ++index) {
         if(source.charAt(index) == '|' || source.charAt(index) == '\n' || width >= maxWidth) {
            ++lineCount;
            width = 0;
         }

         width += font.charWidth(source.charAt(index));
      }

      lines = new String[lineCount];
      int line = 0;
      int pos = 0;
      int lineWidth = 0;

      while(pos < source.length()) {
         while(pos < source.length() && source.charAt(pos) != '|' && source.charAt(pos) != '\n' && lineWidth < maxWidth) {
            lineWidth += font.charWidth(source.charAt(pos));
            ++pos;
         }

         lines[line] = source.substring(start, pos);
         ++line;
         lineWidth = 0;
         if(pos < source.length() && (source.charAt(pos) == '|' || source.charAt(pos) == '\n')) {
            ++pos;
         }
         start = pos;
      }

   }
   
   /** 方块过场动画 **/
   public static void drawBlockWipe() {
      // Fills a staircase of 16 px blocks growing from the bottom-right corner. Step s adds s + 1
      // blocks along a diagonal, starting at x 112 − 16s. Example: fadeStep 1 fills (112,133),
      // then (96,133) and (112,117), for (f + 1)(f + 2) / 2 blocks in all.
      int originX = 112;
      int originY = 133;
      graphics.setColor(3223857);
      graphics.setClip(0, 0, 128, 149);

      for(int step = 0; step <= fadeStep; ++step) {
         int x = originX - step * 16;
         for(int block = 0; block <= step; ++block) {
            graphics.fillRect(x + block * 16, originY - block * 16, 16, 16);
         }
      }

   }
}
