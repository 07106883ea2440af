/*
 * Holds each map entity's per-instance state (position, 8.8 fixed-point speed, animation, hit box,
 * health) together with the static player record: stats, equipment, inventory, quests and control
 * flags. loadActors reads a level's actor records from a stream into entities and keeps the
 * special actors (player, companion, templates, gates, portal) in static fields. cloneActor,
 * spawnEffect, spawnPickup and spawnClone then append to that array or recycle dead entries in it.
 * Each tick updateAi dispatches on kind to a per-kind update, and the player's update runs
 * checkTerrain, which calls checkHits for landings, combat, pickups and triggers, while
 * advanceFrame, applyMovement and render step, move and draw each actor. loadActors must run
 * first, since nearly every other method dereferences player, effectTemplate, companion or the
 * gates.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Actor
{

  /**
   * Number of used entries in entities. cloneActor writes the next actor at this index and then
   * increments it, so it is also the next free index.
   */
  public static int entityCount;

  public static int sceneTimer;

  public static int sceneStep;

  /**
   * Sized entityCount + 30 by loadActors so clones can be appended, and grown by 10 in cloneActor
   * whenever it is full; entries at and past entityCount are unused.
   */
  public static Actor entities[];

  /**
   * findNearestTarget and checkHits scan only the first activeCount entries of activeEntities;
   * anything stored past that count is ignored.
   */
  public static int activeCount;

  public static Actor activeEntities[];

  /**
   * The kind-45 actor chosen in loadActors. Static helpers such as setPlayerAction, attackTarget
   * and summonCompanion act on it directly rather than on this.
   */
  public static Actor player;

  /**
   * Set to the kind-76 record in loadActors.
   */
  public static Actor savePoint;

  /**
   * The kind-57 record whose state was 0 at load. markDialogueSeen revives it for 120 ticks and
   * updateGuard pins it to the view while it counts down.
   */
  public static Actor portal;

  /**
   * The kind-55 record. updatePlayer, updateFollow and summonCompanion place it 20 pixels above
   * the top of the player's box.
   */
  public static Actor companion;

  /**
   * The kind-54 record with state 0 at load. Skill 5 moves it onto the target and updateGrab deals
   * the damage; its alive flag also blocks a second skill 13 while one is running.
   */
  public static Actor gateLeft;

  /**
   * The kind-54 record with state 1 at load. Skill 6 plays it, and render draws its current frame
   * over every frozen actor.
   */
  public static Actor gateRight;

  /**
   * First kind-46 record of the level; spawnPickup clones it when no dead pickup can be reused. It
   * starts dead so it is never collected itself, and a later load keeps it because it is only
   * assigned while null.
   */
  public static Actor pickupTemplate;

  /**
   * The kind-53 record, cloned by spawnEffect when no dead effect can be recycled. It starts dead
   * and hidden.
   */
  public static Actor effectTemplate;

  /**
   * Set from the kind-58 record in loadActors.
   */
  public static Actor bossTemplate;

  /**
   * The actor locked on by the player. findNearestTarget and melee hits set it, and dying actors
   * clear it when it points at them; skills 5 and 6 and action 22 act on it.
   */
  public static Actor target;

  /**
   * The kind 63, 66 or 67 actor the player landed on in the last checkTerrain pass, or null when
   * that pass found none; applyMovement carries the player with it.
   */
  public static Actor platform;

  /**
   * Filled by kinds 60, 61, 62 and 59 into entries 0 to 3 in that order.
   */
  public static Actor portraits[] = new Actor[4];

  public short tileData[];

  /**
   * Trailing shorts of the actor's level record, copied per clone. The meaning depends on kind:
   * effects keep their damage in entry 0, pickups their grade, talk triggers and guards a script
   * id, kind-56 triggers in state 1 a left and right bound, and path walkers two legs plus a speed
   * in five entries.
   */
  public short extraData[];

  /**
   * Position of this actor in entities.
   */
  public int index;

  /**
   * Hit box edges relative to posX and posY. loadActors subtracts the position from the absolute
   * coordinates in the record, so the box moves with the actor.
   */
  public int hitLeft;

  public int hitTop;

  public int hitRight;

  public int hitBottom;

  /**
   * Selects the update routine in updateAi, the special roles in loadActors and, for kinds below
   * 45, the row of monsterStats and dropTable.
   */
  public int kind;

  /**
   * Shared with clones. frames[state][i] packs a frame id in the low 10 bits and a duration in
   * ticks in bits 10 to 15.
   */
  public Animation sprite;

  /**
   * Row of sprite.frames being played; change it through setState so the frame fields reset with
   * it.
   */
  public int state;

  /**
   * When false, advanceFrame holds the last frame instead of wrapping to the first.
   */
  public boolean looping = true;

  /**
   * Set by advanceFrame once the last frame's duration has run out and cleared only by setState;
   * most update routines wait on it before leaving a state.
   */
  public boolean animationEnded;

  /**
   * frameIndex is the position within the current row, frameId the decoded sprite frame drawn by
   * render, and frameTimer the ticks spent on that frame so far.
   */
  public int frameIndex;

  public int frameId;

  public int frameTimer;

  /**
   * Record flag bit 0. For the player a set flag moves it left with positive speedX; for every
   * other kind applyMovement reverses the sign, so a set flag moves them right.
   */
  public boolean facingLeft;

  /**
   * Record flag bit 1, passed to the sprite when drawing.
   */
  public boolean mirrored;

  /**
   * Record flag bit 3. Dead actors stay in entities, and findActor recycles dead effects and
   * pickups.
   */
  public boolean alive;

  /**
   * Recomputed by applyMovement against a 128 by 149 pixel view at scrollX, scrollY. Skills 5 and
   * 6 need a target with this set.
   */
  public boolean onScreen;

  /**
   * State before the last setState call that changed it.
   */
  public int prevState;

  /**
   * State a monster enters when its wind-up state 7 ends; doAction stores it.
   */
  public int pendingState;

  /**
   * Latch set when a monster first comes near the player; several AI routines switch behaviour
   * once it is set, and some never clear it.
   */
  public boolean engaged = false;

  /**
   * Pixel position; posY is the feet line that terrain and platform landings snap to.
   */
  public int posX;

  public int posY;

  /**
   * Speeds in 8.8 fixed point, 256 per pixel per tick. applyMovement adds speedY and the
   * facing-signed speedX to the position each tick.
   */
  public int speedX;

  public int speedY;


  /**
   * Respawn point used when the player falls below the map; loadActors and resetLevel copy it from
   * the checkpoint.
   */
  public static int spawnX = 0;

  public static int spawnY = 0;

  /**
   * -1 means no checkpoint. loadActors fills it from the player's start only while it is -1, so a
   * value set before a load survives it; resetLevel moves the player there and clears it back to
   * -1.
   */
  public static int checkpointX = -1;

  public static int checkpointY = -1;

  /**
   * Per quest id: 0 not started, 1 active, 2 requirement met, 3 set by completeQuest.
   */
  public static byte questState[] = new byte[50];

  /**
   * Five quest slots, each null or {questId, kind or item id to count, progress}; startQuest fills
   * the first null slot.
   */
  public static short activeQuests[][] = new short[5][];

  /**
   * Number of non-null slots in activeQuests, kept in step by startQuest, resetQuest and
   * completeQuest.
   */
  public static byte activeQuestCount = 0;

  /**
   * Number of occupied inventory slots, not units. addItem refuses a new entry at 30 unless
   * bypassLimit is set.
   */
  public static short inventoryCount = 0;

  /**
   * While tutorialMode and awaitingParry are both set, player hits deal nothing and hotkeys do
   * nothing; the first parry in checkHits clears awaitingParry.
   */
  public static boolean tutorialMode = false;

  public static boolean awaitingParry = true;

  /**
   * First-use flags passed to startHintScript; each is cleared after its first use, so its script
   * runs once.
   */
  public static boolean hotkey7Hint = true;

  public static boolean hotkey9Hint = true;

  public static boolean hotkey0Hint = true;

  public static boolean pickupHint = true;

  /**
   * Picks which kind-45 record becomes the player: with this set the one with facingLeft set,
   * otherwise the one without.
   */
  public static boolean mirroredSpawn = false;

  public static boolean peacefulMap = false;

  /**
   * Changes the stat formulas in recalcStats, the healing on a kill and the mp gained on a parry,
   * adds mp regeneration every 10 ticks and turns off staggering monsters by hit count.
   */
  public static boolean expertMode = false;

  /**
   * Player action id, equal to the player's state whenever it is set through setPlayerAction. Ids
   * 11 to 25 index hitFrames and actionStats at playerAction - 11.
   */
  public static int playerAction = 0;

  /**
   * 5 or 6, stored by useHotkey and read by changePlayerAction(13) to run the grab or the freeze.
   */
  public static int selectedSkill = 0;

  /**
   * Player position recorded in updatePlayer after checkTerrain. The landing tests compare it with
   * the current position to see whether the feet crossed a surface top since then.
   */
  public static int lastX = 0;

  public static int lastY = 0;

  /**
   * Outputs of computeLaunch, read right after each call.
   */
  public static int launchSpeedX = 0;

  public static int launchSpeedY = 0;

  /**
   * walkReleaseTick is the sceneTick when a held walk was let go, 0 otherwise;
   * changePlayerAction(0) turns a new walk within 2 ticks of it into a dash.
   */
  public static int walkReleaseTick = 0;

  public static boolean walking = false;

  /**
   * Set to 12 by summonCompanion and lowered each player tick. While above 0, pressing against the
   * facing becomes a block (action 6) instead of a turn.
   */
  public static int cooldown = 0;

  /**
   * A press remembered with its tick; changePlayerAction(4) replays it if the swing that was
   * running ends within 2 ticks of it.
   */
  public static int bufferedTick;

  public static int bufferedAction;

  /**
   * Tick of the last combo hit; fireSkill restarts the combo at the first swing once 8 or more
   * ticks have passed.
   */
  public static int lastHitTick = 0;

  /**
   * Added as gravity << 8, so speedY grows by 512 a tick: two pixels per tick, per tick.
   */
  public static int gravity = 2;

  /**
   * Rises from 0 to 2 as combo hits land and picks the swing: 15 + comboCount, or 23 + comboCount
   * for the weapon's alternate combo. A hit with swing 17 or 25 resets it to 0.
   */
  public static int comboCount = 0;

  /**
   * Current and maximum hit points and magic. recalcStats rebuilds the maxima from level and
   * equipment but does not lower hp or mp to fit them.
   */
  public static int hp = 110;

  public static int maxHp = 110;

  public static int mp = 110;

  public static int maxMp = 210;

  /**
   * Experience gathered since the last level-up; checkLevelUp resets it to 0.
   */
  public static int exp = 0;

  public static int expRate = 1;

  /**
   * Experience needed for level + 1, 500n + 100n² with n = level + 1; at level 1 that is 1000 +
   * 400 = 1400.
   */
  public static int nextLevelExp = 0;

  /**
   * Range of the player's random melee damage, set by recalcStats.
   */
  public static int attackMin = 10;

  public static int attackMax = 10;

  /**
   * Permanent bonuses from consumed items, added to attack and armor by recalcStats.
   */
  public static int attackBonus = 0;

  /**
   * calcDamage subtracts a quarter of it from monster contact damage.
   */
  public static int armor = 0;

  public static int defenseBonus = 0;

  /**
   * Scales the grab damage in updateGrab and the freeze length of skill 6.
   */
  public static int baseDamage = 10;

  /**
   * calcDamage subtracts a quarter of it from effect damage and all of it from kind-54 damage.
   */
  public static int magicResist = 0;

  public static int level = 1;

  public static byte selectedItem = 0;

  /**
   * Skill ids for the three hotkeys, -1 for empty.
   */
  public static byte hotkeys[] = new byte[3];

  /**
   * Five (item id, grade) byte pairs. Armor goes to pair itemStats[id][2], byte index twice that;
   * the weapon uses bytes 8 and 9. An id below 0 marks an empty pair.
   */
  public static byte equipped[] = new byte[10];

  public static byte bagSlots[] = new byte[7];

  /**
   * 50 slots of three bytes: item id, count, grade. An id of -1 marks a free slot; counts are held
   * in a byte.
   */
  public static byte inventory[] = new byte[150];

  /**
   * Indexed by currentLevel in markDialogueSeen.
   */
  public static byte seenDialog[] = new byte[30];


  /**
   * Accumulator in 8.8 units: dash and rush add 3072 a tick and stop at 28160, effects add their
   * speed until attackIntervals, and the ranged dash adds its speed.
   */
  public int animTicks = 0;

  /**
   * Gravity applies only to visible actors, and only visible actors are pushed back inside the map
   * edges.
   */
  public boolean visible = true;

  /**
   * Ticks of invulnerability after a hit. updateAi lowers it on every actor each tick, so it keeps
   * going below 0; while positive, render skips even ticks to blink.
   */
  public int hitStun = 0;

  /**
   * While positive, the actor's update returns early after counting it down and advanceFrame stops
   * its animation.
   */
  public int freezeTicks = 0;

  /**
   * Ticks left to draw damageShown above the box; each hit sets it to 5.
   */
  public int damageTicks = 0;

  public int damageShown = 0;

  /**
   * Melee hits taken since the last stagger; reaching monsterStats column 8 makes the monster
   * counterattack.
   */
  public int hitCount = 0;

  /**
   * Starts at monsterStats column 0; countAlive ignores actors at 0 or below.
   */
  public int health;

  /**
   * Allows one air jump (action 8); idle and walking clear it again.
   */
  public static boolean rushUsed = false;

  /**
   * Set at the start of updateWalk for visible actors and cleared when they stand on a solid tile,
   * so it stays true in the air; monsters wait for it to clear before leaving most states.
   */
  public boolean hitThisFrame = false;

  /**
   * Number of enrages triggered so far; each HP threshold fires only at its matching phaseIndex,
   * so each fires once.
   */
  public int phaseIndex = 0;

  /**
   * Decision stage of kinds 42 to 44: 0 chooses an attack, 1 approaches, and higher values mark an
   * attack in progress.
   */
  public int attackStage = 0;

  /**
   * Repeats done in a repeating attack, such as the shockwave chain of updateCharger.
   */
  public int repeatCount = 0;

  /**
   * General countdown: attack cooldown for monsters, lifetime for companion and portal, a timer
   * for state-4 effects and a re-trigger delay for guards.
   */
  public int actionTimer = 0;

  /**
   * Anchor point for flying patterns; updateSwarmFlight and updateSpiral steer around homeY.
   */
  public int homeX;

  public int homeY;

  /**
   * Current path leg (0 or 1) and ticks spent on it in walkPath.
   */
  public int waypointIndex = 0;

  public int loopCount = 0;

  /**
   * Read by index: 0 when mp is short, 1 before a picked-up item's name, 2 on a kill, 3 on a
   * parry, 4 on a critical knockdown, 5 on an enrage.
   */
  public static final String messages[] = {
    "\u9B54\u6CD5\u503C\u4E0D\u8DB3\u91CA\u653E\u8BE5\u9B54\u6CD5", "\u83B7\u5F97", "\u6740\u6B7B\u654C\u4EBA\u55DC\u8840\u5492\u8BED\u751F\u6548", "\u62DB\u67B6\u653B\u51FB\u83B7\u5F97\u9B54\u6CD5\u503C\u6062\u590D", "\u9020\u6210\u81F4\u547D\u4F24\u5BB3", "\u602A\u7269\u547C\u53EB\u53EC\u6765\u540C\u4F34", "\u50A8\u5B58\u5B8C\u6BD5", "\u6D88\u706D\u6240\u6709\u602A\u7269"
  };

  public static final String skillDescriptions[][] = {
    {
      "\u7FD4\u65A9", "\u80FD\u6709\u6548\u679C\u7684\u653B\u51FB\u659C\u4E0A\u65B9\u7684\u654C\u4EBA"
    },
    {
      "\u6A2A\u626B", "\u6325\u821E\u51FA\u5200\u5149\u5C06\u4E00\u4E2A\u65B9\u5411\u7684\u6240\u6709\u654C\u4EBA\u90FD\u5782\u76F4\u51FB\u98DE\u3002"
    },
    {
      "\u7A81\u523A", "\u4EE5\u6781\u5FEB\u7684\u901F\u5EA6\u523A\u51FA\u65E0\u6570\u5251\uFF0C\u8FC5\u901F\u5F62\u6210\u8FDE\u51FB\u3002"
    },
    {
      "\u51B2\u950B", "\u8FC5\u901F\u7684\u79FB\u52A8\u8EAB\u4F53\u9760\u8FD1\u602A\u7269\u5927\u529B\u7528\u5251\u6325\u780D\uFF0C\u653B\u51FB\u4E00\u822C\u4F46\u53EF\u4EE5\u4F7F\u602A\u7269\u540E\u9000\u3002"
    },
    {
      "\u5F71\u9041", "\u539F\u5730\u6D88\u5931\u51FA\u73B0\u5728\u88AB\u9501\u5B9A\u7684\u602A\u7269\u8EAB\u540E\u3002"
    },
    {
      "\u96F7\u7535", "\u4ECE\u7A7A\u4E2D\u5F15\u5165\u843D\u96F7\u653B\u51FB\u76EE\u6807\u602A\u7269\u3002"
    },
    {
      "\u51B0\u971C", "\u51B0\u51BB\u4F4F\u76EE\u6807\u602A\u7269\u4F7F\u5176\u65E0\u6CD5\u79FB\u52A8\u3002"
    }
  };

  /**
   * Per player action from 11 to 25, indexed by playerAction - 11: the animation frames on which a
   * swing can hurt. Example: action 15 reads row 4, so only frame 1 hits.
   */
  public static final byte hitFrames[][] = {
    {
      3, 4
    }, {
      1
    }, {
      1
    }, {
      3
    }, {
      1
    }, {
      1
    }, {
      3, 4
    }, {
      1, 2
    }, {
      1, 2, 3
    }, {
      1, 2, 3, 4
    }, {
      0, 1, 2, 3
    }, {
      1
    }, {
      1
    }, {
      1
    }, {
      3, 4
    }
  };

  /**
   * Per row, indexed by state - 11: reach, extra height, mp cost, damage percent.
   */
  public static final short actionStats[][] = {
    {
      30, 5, 0, 50
    }, {
      10, 10, 0, 10
    }, {
      10, 10, 30, 10
    }, {
      10, 10, 0, 100
    }, {
      35, 10, 0, 50
    }, {
      35, 10, 0, 50
    }, {
      40, 10, 0, 100
    }, {
      30, 60, 50, 130
    }, {
      90, 30, 60, 90
    }, {
      40, 10, 60, 60
    }, {
      10, 10, 20, 60
    }, {
      10, 10, 10, 10
    }, {
      35, 10, 0, 80
    }, {
      35, 10, 0, 80
    }, {
      40, 10, 0, 160
    }
  };

  /**
   * Per quest id: 0 counts kills of a monster kind and 2 counts a held item; startQuest also
   * builds a two-entry slot for kind 1.
   */
  public static final byte questKinds[] = {
    0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 
    0, 2, 2, 2, 2, 2, 2, 2, 0, 2, 
    0, 0, 0
  };

  /**
   * Per quest id: the monster kind or item id to count, then the amount required.
   */
  public static final byte questRequirements[][] = {
    {
      12, 1
    }, {
      18, 5
    }, {
      40, 1
    }, {
      11, 1
    }, {
      33, 1
    }, {
      26, 1
    }, {
      1, 1
    }, {
      18, 10
    }, {
      19, 15
    }, {
      23, 1
    }, {
      0, 1
    }, {
      18, 10
    }, {
      20, 15
    }, {
      5, 1
    }, {
      23, 1
    }, {
      21, 10
    }, {
      20, 20
    }, {
      9, 1
    }, {
      8, 1
    }, {
      22, 5
    }, {
      21, 1
    }, {
      44, 1
    }, {
      42, 1
    }
  };

  /**
   * Per quest id: a title, shown with a suffix when the requirement is met, and a description.
   */
  public static final String questTitles[][] = {
    {
      "\u8003\u9A8C\u4EFB\u52A1", "\u6740\u6B7B\u4E00\u4E2A\u9B54\u65CF\u6218\u58EB"
    }, {
      "\u6C34\u6676\u4EFB\u52A1", "\u83B7\u5F975\u4E2A\u201C\u7834\u788E\u6C34\u6676\u201D"
    }, {
      "\u7433\u5A1C\u4EFB\u52A1", "\u83B7\u5F97\u201C\u76AE\u76D4\u201D"
    }, {
      "\u7433\u5A1C\u4EFB\u52A1", "\u83B7\u5F97\u201C\u76AE\u624B\u5957\u201D"
    }, {
      "\u7433\u5A1C\u4EFB\u52A1", "\u83B7\u5F97\u201C\u76AE\u7532\u201D"
    }, {
      "\u7433\u5A1C\u4EFB\u52A1", "\u83B7\u5F97\u201C\u76AE\u9774\u201D"
    }, {
      "\u7433\u5A1C\u4EFB\u52A1", "\u83B7\u5F97\u201C\u53CC\u5203\u5251\u201D"
    }, {
      "\u5F17\u96F7\u4EFB\u52A1", "\u83B7\u5F9710\u4E2A\u201C\u7834\u788E\u6C34\u6676\u201D"
    }, {
      "\u5F17\u96F7\u4EFB\u52A1", "\u83B7\u5F9715\u4E2A\u201C\u7F3A\u9677\u6C34\u6676\u201D"
    }, {
      "\u8FC7\u5173\u4EFB\u52A1", "\u83B7\u5F971\u4E2A\u201C\u6E90\u8D28\u6C34\u6676\u201D"
    }, {
      "\u5B9D\u7BB1\u4EFB\u52A1", "\u6740\u6B7B\u5B88\u62A4\u8005\u201D"
    }, {
      "\u4F20\u9001\u4EFB\u52A1", "\u7ED9\u4F20\u9001\u800510\u4E2A\u201C\u7834\u788E\u6C34\u6676\u201D"
    }, {
      "\u5F17\u96F7\u4EFB\u52A1", "\u83B7\u5F9715\u4E2A\u201C\u5B8C\u6574\u6C34\u6676\u201D"
    }, {
      "\u5F17\u96F7\u4EFB\u52A1", "\u5BFB\u627E\u547C\u5524\u8005"
    }, {
      "\u8FC7\u5173\u4EFB\u52A1", "\u83B7\u5F971\u4E2A\u201C\u6E90\u8D28\u6C34\u6676\u201D"
    }, {
      "\u7433\u5A1C\u4EFB\u52A1", "\u83B7\u5F9710\u4E2A\u201C\u65E0\u7455\u6C34\u6676\u201D"
    }, {
      "\u7433\u5A1C\u4EFB\u52A1", "\u83B7\u5F9720\u4E2A\u201C\u5B8C\u6574\u6C34\u6676\u201D"
    }, {
      "\u7433\u5A1C\u4EFB\u52A1", "\u83B7\u5F97\u601C\u60AF\u8005\u7684\u54C0\u4F24"
    }, {
      "\u5B9D\u7BB1\u4EFB\u52A1", "\u6740\u6B7B\u5B88\u62A4\u8005\u201D"
    }, {
      "\u8FC7\u5173\u4EFB\u52A1", "\u83B7\u5F975\u4E2A\u201C\u5B8C\u7F8E\u6C34\u6676\u201D"
    }, {
      "\u5B9D\u7BB1\u4EFB\u52A1", "\u6740\u6B7B\u5B88\u62A4\u8005\u201D"
    }, {
      "\u5B9D\u7BB1\u4EFB\u52A1", "\u6740\u6B7B\u5B88\u62A4\u8005\u201D"
    }, {
      "\u5B9D\u7BB1\u4EFB\u52A1", "\u6740\u6B7B\u5B88\u62A4\u8005\u201D"
    }
  };

  /**
   * Cumulative percent limits for an equipment drop's grade: a roll of 1 to 75 gives grade 0, 76
   * to 90 grade 1, 91 to 98 grade 2, and 99 or 100 grade 3.
   */
  public static final byte dropChances[] = {
    75, 90, 98, 100
  };

  /**
   * Per item id; entry 0 is the name shown in the pickup tip. Equipment rows carry further text
   * per grade.
   */
  public static final String equipmentInfo[][] = {
    {
      "\u7CBE\u94A2\u5251", "\u81F4\u547D\u51E0\u738710%|\u70C8\u706B\u51E0\u73875%|\u611F\u89C9\u5F88\u666E\u901A", "\u653B\u51FB:65-95", "\u653B\u51FB:65-95|\u653B\u51FB\u4E0A\u9650\u589E\u52A020", "\u653B\u51FB:65-95|\u653B\u51FB\u4E0A\u9650\u589E\u52A030", "\u653B\u51FB:65-95|\u653B\u51FB\u4E0A\u9650\u589E\u52A040"
    }, {
      "\u53CC\u5203\u5251", "\u81F4\u547D\u51E0\u738710%|\u70C8\u706B\u51E0\u738710%|\u975E\u5E38\u950B\u5229", "\u653B\u51FB:75-125", "\u653B\u51FB:75-125|\u653B\u51FB\u4E0A\u9650\u589E\u52A030", "\u653B\u51FB:75-125|\u653B\u51FB\u4E0A\u9650\u589E\u52A040", "\u653B\u51FB:75-125|\u653B\u51FB\u4E0A\u9650\u589E\u52A050"
    }, {
      "\u5341\u5B57\u519B", "\u81F4\u547D\u51E0\u73878%|\u70C8\u706B\u51E0\u738715%|\u5236\u4F5C\u7CBE\u826F", "\u653B\u51FB:85-155", "\u653B\u51FB:85-155|\u653B\u51FB\u4E0A\u9650\u589E\u52A040", "\u653B\u51FB:85-155|\u653B\u51FB\u4E0A\u9650\u589E\u52A050", "\u653B\u51FB:85-155|\u653B\u51FB\u4E0A\u9650\u589E\u52A060"
    }, {
      "\u52C7\u58EB\u4E4B\u5203", "\u81F4\u547D\u51E0\u73878%|\u70C8\u706B\u51E0\u738720%|\u4EE3\u8868\u7740\u52C7\u6C14", "\u653B\u51FB:90-190", "\u653B\u51FB:90-190|\u653B\u51FB\u4E0A\u9650\u589E\u52A050", "\u653B\u51FB:90-190|\u653B\u51FB\u4E0A\u9650\u589E\u52A060", "\u653B\u51FB:90-190|\u653B\u51FB\u4E0A\u9650\u589E\u52A070"
    }, {
      "\u5B88\u62A4\u4E4B\u5203", "\u81F4\u547D\u51E0\u73876%|\u70C8\u706B\u51E0\u738725%|\u5C5E\u4E8E\u4E00\u4E2A\u9A91\u58EB", "\u653B\u51FB:90-240", "\u653B\u51FB:90-240|\u653B\u51FB\u4E0A\u9650\u589E\u52A060", "\u653B\u51FB:90-240|\u653B\u51FB\u4E0A\u9650\u589E\u52A070", "\u653B\u51FB:90-240|\u653B\u51FB\u4E0A\u9650\u589E\u52A080"
    }, {
      "\u65A9\u9B54\u8005", "\u81F4\u547D\u51E0\u73876%|\u70C8\u706B\u51E0\u738730%|\u5C60\u9B54\u5229\u5668", "\u653B\u51FB:95-285", "\u653B\u51FB:95-285|\u653B\u51FB\u4E0A\u9650\u589E\u52A070", "\u653B\u51FB:95-285|\u653B\u51FB\u4E0A\u9650\u589E\u52A080", "\u653B\u51FB:95-285|\u653B\u51FB\u4E0A\u9650\u589E\u52A090"
    }, {
      "\u6B7B\u4EA1\u6267\u884C", "\u81F4\u547D\u51E0\u73874%|\u70C8\u706B\u51E0\u738735%|\u9ED1\u6697\u7684\u5149\u8292\u5305\u88F9\u7740\u8FD9\u628A\u6B66\u5668", "\u653B\u51FB:95-335", "\u653B\u51FB:95-335|\u653B\u51FB\u4E0A\u9650\u589E\u52A080", "\u653B\u51FB:95-335|\u653B\u51FB\u4E0A\u9650\u589E\u52A090", "\u653B\u51FB:95-335|\u653B\u51FB\u4E0A\u9650\u589E\u52A0100"
    }, {
      "\u751F\u547D\u542F\u793A", "\u81F4\u547D\u51E0\u73874%|\u70C8\u706B\u51E0\u738740%|\u767D\u8272\u7684\u5149\u8292\u5305\u88F9\u7740\u8FD9\u628A\u6B66\u5668", "\u653B\u51FB:250-250", "\u653B\u51FB:250-250|\u653B\u51FB\u4E0A\u9650\u589E\u52A090", "\u653B\u51FB:250-250|\u653B\u51FB\u4E0A\u9650\u589E\u52A0100", "\u653B\u51FB:250-250|\u653B\u51FB\u4E0A\u9650\u589E\u52A0110"
    }, {
      "\u5C60\u622E", "\u81F4\u547D\u51E0\u73872%|\u70C8\u706B\u51E0\u738745%|\u771F\u6B63\u7684\u5C60\u6740\u5DE5\u5177\u770B\u4E00\u773C\u4FBF\u4EE4\u4EBA\u80C6\u5BD2", "\u653B\u51FB:130-440", "\u653B\u51FB:130-440|\u653B\u51FB\u4E0A\u9650\u589E\u52A0100", "\u653B\u51FB:130-440|\u653B\u51FB\u4E0A\u9650\u589E\u52A0110", "\u653B\u51FB:130-440|\u653B\u51FB\u4E0A\u9650\u589E\u52A0120"
    }, {
      "\u601C\u60AF\u8005\u7684\u54C0\u4F24", "\u81F4\u547D\u51E0\u73872%|\u70C8\u706B\u51E0\u738750%|\u5DE8\u5927\u7684\u5A01\u529B\u4F7F\u62E5\u6709\u5B83\u7684\u4EBA\u4E3A\u81EA\u5DF1\u7684\u654C\u4EBA\u611F\u5230\u60B2\u54C0", "\u653B\u51FB:70-700", "\u653B\u51FB:70-700|\u653B\u51FB\u4E0B\u9650\u589E\u52A0110", "\u653B\u51FB:70-700|\u653B\u51FB\u4E0B\u9650\u589E\u52A0120", "\u653B\u51FB:70-700|\u653B\u51FB\u4E0B\u9650\u589E\u52A0130"
    }, {
      "\u4F17\u795E\u7684\u6743\u5229", "\u81F4\u547D\u51E0\u73872%|\u70C8\u706B\u51E0\u738755%|\u5929\u795E\u7684\u6743\u4ED7\u5E7B\u5316\u800C\u6210", "\u653B\u51FB:130-700", "\u653B\u51FB:130-700|\u653B\u51FB\u4E0A\u9650\u589E\u52A0120", "\u653B\u51FB:130-700|\u653B\u51FB\u4E0A\u9650\u589E\u52A0130", "\u653B\u51FB:130-700|\u653B\u51FB\u4E0A\u9650\u589E\u52A0140"
    }, {
      "\u76AE\u624B\u5957", "\u575A\u56FA\u7684\u76AE\u5236\u9632\u5177", "\u9632\u5FA110", "\u9632\u5FA110|\u9B54\u653B+10", "\u9632\u5FA110|\u9B54\u653B+15", "\u9632\u5FA110|\u9B54\u653B+30"
    }, {
      "\u9576\u9489\u624B\u5957", "\u5173\u952E\u90E8\u4F4D\u5229\u7528\u94C1\u7247\u4FDD\u62A4", "\u9632\u5FA120", "\u9632\u5FA120|\u9B54\u653B+20", "\u9632\u5FA120|\u9B54\u653B+25", "\u9632\u5FA120|\u9B54\u653B+50"
    }, {
      "\u6D77\u86C7\u624B\u5957", "\u4E00\u79CD\u7A00\u6709\u86C7\u7C7B\u7684\u76AE\u5F02\u5E38\u575A\u56FA", "\u9632\u5FA130", "\u9632\u5FA130|\u9B54\u653B+30", "\u9632\u5FA130|\u9B54\u653B+35", "\u9632\u5FA130|\u9B54\u653B+70"
    }, {
      "\u9501\u94FE\u624B\u5957", "\u5236\u4F5C\u5B83\u5F80\u5F80\u9700\u8981\u9AD8\u8D85\u7684\u6280\u827A", "\u9632\u5FA140", "\u9632\u5FA140|\u9B54\u653B+40", "\u9632\u5FA140|\u9B54\u653B+45", "\u9632\u5FA140|\u9B54\u653B+90"
    }, {
      "\u94A2\u94C1\u624B\u5957", "\u7CBE\u94A2\u6253\u9020\u9632\u5FA1\u529B\u5F88\u9AD8", "\u9632\u5FA150", "\u9632\u5FA150|\u9B54\u653B+50", "\u9632\u5FA150|\u9B54\u653B+55", "\u9632\u5FA150|\u9B54\u653B+110"
    }, {
      "\u9ED1\u94C1\u624B\u5957", "\u53EA\u6709\u8D35\u65CF\u624D\u53EF\u80FD\u62E5\u6709\u4E00\u5C0F\u5757\u9ED1\u94C1", "\u9632\u5FA160", "\u9632\u5FA160|\u9B54\u653B+60", "\u9632\u5FA160|\u9B54\u653B+65", "\u9632\u5FA160|\u9B54\u653B+130"
    }, {
      "\u6C34\u6676\u624B\u5957", "\u62E5\u6709\u5B83\u4F3C\u4E4E\u62E5\u6709\u4E86\u4E16\u754C", "\u9632\u5FA170", "\u9632\u5FA170|\u9B54\u653B+70", "\u9632\u5FA170|\u9B54\u653B+75", "\u9632\u5FA170|\u9B54\u653B+150"
    }, {
      "\u7834\u788E\u6C34\u6676", "\u6F02\u4EAE\u7684\u73A9\u610F"
    }, {
      "\u7F3A\u9677\u6C34\u6676", "\u6709\u80A1\u795E\u79D8\u7684\u529B\u91CF"
    }, {
      "\u5B8C\u6574\u6C34\u6676", "\u5C11\u89C1\u7684\u5B9D\u7269"
    }, {
      "\u65E0\u7455\u6C34\u6676", "\u53EA\u6709\u6781\u5C11\u7684\u9AD8\u7EA7\u9B54\u7269\u624D\u53EF\u80FD\u62E5\u6709"
    }, {
      "\u5B8C\u7F8E\u6C34\u6676", "\u5B8C\u7F8E\u7684\u4E1C\u897F\u4F3C\u4E4E\u6C38\u8FDC\u53EA\u662F\u4F20\u8BF4"
    }, {
      "\u6E90\u4E4B\u6C34\u6676", "\u9B54\u6CD5\u7684\u6E90\u6CC9\uFF0C\u6700\u4F73\u9B54\u5BFC\u5668\u6750\u6599"
    }, {
      "\u653B\u51FB\u6C34\u6676", "\u63D0\u9AD8\u81EA\u8EAB\u653B\u51FB\u529B1\u70B9"
    }, {
      "\u9632\u5FA1\u6C34\u6676", "\u63D0\u9AD8\u81EA\u8EAB\u653B\u51FB\u529B1\u70B9"
    }, {
      "\u76AE\u9774", "\u575A\u56FA\u7684\u76AE\u5236\u9632\u5177", "\u9632\u5FA110", "\u9632\u5FA110|\u9B54\u9632+10", "\u9632\u5FA110|\u9B54\u9632+15", "\u9632\u5FA110|\u9B54\u9632+30"
    }, {
      "\u9576\u9489\u76AE\u9774", "\u5173\u952E\u90E8\u4F4D\u5229\u7528\u94C1\u7247\u4FDD\u62A4", "\u9632\u5FA120", "\u9632\u5FA120|\u9B54\u9632+20", "\u9632\u5FA120|\u9B54\u9632+25", "\u9632\u5FA120|\u9B54\u9632+50"
    }, {
      "\u6D77\u86C7\u76AE\u9774", "\u4E00\u79CD\u7A00\u6709\u86C7\u7C7B\u7684\u76AE\u5F02\u5E38\u575A\u56FA", "\u9632\u5FA130", "\u9632\u5FA130|\u9B54\u9632+30", "\u9632\u5FA130|\u9B54\u9632+35", "\u9632\u5FA130|\u9B54\u9632+70"
    }, {
      "\u9501\u94FE\u957F\u9774", "\u5236\u4F5C\u5B83\u5F80\u5F80\u9700\u8981\u9AD8\u8D85\u7684\u6280\u827A", "\u9632\u5FA140", "\u9632\u5FA140|\u9B54\u9632+40", "\u9632\u5FA140|\u9B54\u9632+45", "\u9632\u5FA140|\u9B54\u9632+90"
    }, {
      "\u94A2\u94C1\u80EB\u7532", "\u7CBE\u94A2\u6253\u9020\u9632\u5FA1\u529B\u5F88\u9AD8", "\u9632\u5FA150", "\u9632\u5FA150|\u9B54\u9632+50", "\u9632\u5FA150|\u9B54\u9632+55", "\u9632\u5FA150|\u9B54\u9632+110"
    }, {
      "\u9ED1\u94C1\u957F\u9774", "\u53EA\u6709\u8D35\u65CF\u624D\u53EF\u80FD\u62E5\u6709\u4E00\u5C0F\u5757\u9ED1\u94C1", "\u9632\u5FA160", "\u9632\u5FA160|\u9B54\u9632+60", "\u9632\u5FA160|\u9B54\u9632+65", "\u9632\u5FA160|\u9B54\u9632+130"
    }, {
      "\u6C34\u6676\u80EB\u7532", "\u62E5\u6709\u5B83\u4F3C\u4E4E\u62E5\u6709\u4E86\u4E16\u754C", "\u9632\u5FA170", "\u9632\u5FA170|\u9B54\u9632+70", "\u9632\u5FA170|\u9B54\u9632+75", "\u9632\u5FA170|\u9B54\u9632+150"
    }, {
      "\u76AE\u7532", "\u575A\u56FA\u7684\u76AE\u5236\u9632\u5177", "\u9632\u5FA110", "\u9632\u5FA110|\u9632\u5FA1+10", "\u9632\u5FA110|\u9632\u5FA1+15", "\u9632\u5FA110|\u9632\u5FA1+30"
    }, {
      "\u9576\u9489\u76AE\u7532", "\u5173\u952E\u90E8\u4F4D\u5229\u7528\u94C1\u7247\u4FDD\u62A4", "\u9632\u5FA150", "\u9632\u5FA150|\u9632\u5FA1+20", "\u9632\u5FA150|\u9632\u5FA1+25", "\u9632\u5FA150|\u9632\u5FA1+50"
    }, {
      "\u6D77\u86C7\u76AE\u7532", "\u4E00\u79CD\u7A00\u6709\u86C7\u7C7B\u7684\u76AE\u5F02\u5E38\u575A\u56FA", "\u9632\u5FA170", "\u9632\u5FA170|\u9632\u5FA1+30", "\u9632\u5FA170|\u9632\u5FA1+35", "\u9632\u5FA170|\u9632\u5FA1+70"
    }, {
      "\u9501\u94FE\u7532", "\u5236\u4F5C\u5B83\u5F80\u5F80\u9700\u8981\u9AD8\u8D85\u7684\u6280\u827A", "\u9632\u5FA190", "\u9632\u5FA190|\u9632\u5FA1+40", "\u9632\u5FA190|\u9632\u5FA1+45", "\u9632\u5FA190|\u9632\u5FA1+90"
    }, {
      "\u94A2\u94C1\u7532", "\u7CBE\u94A2\u6253\u9020\u9632\u5FA1\u529B\u5F88\u9AD8", "\u9632\u5FA1110", "\u9632\u5FA1110|\u9632\u5FA1+50", "\u9632\u5FA1110|\u9632\u5FA1+55", "\u9632\u5FA1110|\u9632\u5FA1+110"
    }, {
      "\u9ED1\u94C1\u7532", "\u53EA\u6709\u8D35\u65CF\u624D\u53EF\u80FD\u62E5\u6709\u4E00\u5C0F\u5757\u9ED1\u94C1", "\u9632\u5FA1130", "\u9632\u5FA1130|\u9632\u5FA1+60", "\u9632\u5FA1130|\u9632\u5FA1+65", "\u9632\u5FA1130|\u9632\u5FA1+130"
    }, {
      "\u6C34\u6676\u7532", "\u62E5\u6709\u5B83\u4F3C\u4E4E\u62E5\u6709\u4E86\u4E16\u754C", "\u9632\u5FA1150", "\u9632\u5FA1150|\u9632\u5FA1+70", "\u9632\u5FA1150|\u9632\u5FA1+75", "\u9632\u5FA1150|\u9632\u5FA1+150"
    }, {
      "\u76AE\u5E3D", "\u575A\u56FA\u7684\u76AE\u5236\u9632\u5177", "\u9632\u5FA110", "\u9632\u5FA110|\u751F\u547D+10", "\u9632\u5FA110|\u751F\u547D+15", "\u9632\u5FA110|\u751F\u547D+30"
    }, {
      "\u9576\u9489\u76AE\u5E3D", "\u5173\u952E\u90E8\u4F4D\u5229\u7528\u94C1\u7247\u4FDD\u62A4", "\u9632\u5FA120", "\u9632\u5FA120|\u751F\u547D+20", "\u9632\u5FA120|\u751F\u547D+25", "\u9632\u5FA120|\u751F\u547D+50"
    }, {
      "\u6D77\u86C7\u76AE\u5E3D", "\u4E00\u79CD\u7A00\u6709\u86C7\u7C7B\u7684\u76AE\u5F02\u5E38\u575A\u56FA", "\u9632\u5FA130", "\u9632\u5FA130|\u751F\u547D+30", "\u9632\u5FA130|\u751F\u547D+35", "\u9632\u5FA130|\u751F\u547D+70"
    }, {
      "\u9501\u94FE\u5934\u76D4", "\u5236\u4F5C\u5B83\u5F80\u5F80\u9700\u8981\u9AD8\u8D85\u7684\u6280\u827A", "\u9632\u5FA140", "\u9632\u5FA140|\u751F\u547D+40", "\u9632\u5FA140|\u751F\u547D+45", "\u9632\u5FA140|\u751F\u547D+90"
    }, {
      "\u94A2\u94C1\u5934\u76D4", "\u7CBE\u94A2\u6253\u9020\u9632\u5FA1\u529B\u5F88\u9AD8", "\u9632\u5FA150", "\u9632\u5FA150|\u751F\u547D+50", "\u9632\u5FA150|\u751F\u547D+55", "\u9632\u5FA150|\u751F\u547D+110"
    }, {
      "\u9ED1\u94C1\u5934\u76D4", "\u53EA\u6709\u8D35\u65CF\u624D\u53EF\u80FD\u62E5\u6709\u4E00\u5C0F\u5757\u9ED1\u94C1", "\u9632\u5FA160", "\u9632\u5FA160|\u751F\u547D+60", "\u9632\u5FA160|\u751F\u547D+65", "\u9632\u5FA160|\u751F\u547D+130"
    }, {
      "\u6C34\u6676\u5934\u76D4 ", "\u62E5\u6709\u5B83\u4F3C\u4E4E\u62E5\u6709\u4E86\u4E16\u754C", "\u9632\u5FA170", "\u9632\u5FA170|\u751F\u547D+70", "\u9632\u5FA170|\u751F\u547D+75", "\u9632\u5FA170|\u751F\u547D+150"
    }
  };

  /**
   * Per item id; column 0 is the type: 0 consumable, 1 material, 2 armor, 3 weapon. Consumables
   * add columns 2 to 5 to hp, mp, attackBonus and defenseBonus. Armor: column 2 picks the equipped
   * pair, columns 3 to 7 add to maxHp, maxMp, armor, baseDamage and magicResist, and column 8
   * picks which one (2 to 6) also gets column 9 + grade. Weapons: columns 2 and 3 are base damage,
   * 4 + 2g and 5 + 2g add per grade g, 12 is crit chance and 13 alternate-combo chance.
   */
  public static final short itemStats[][] = {
    {
      3, 100, 65, 95, 0, 0, 0, 20, 0, 30, 
      0, 40, 10, 5
    }, {
      3, 100, 75, 125, 0, 0, 0, 30, 0, 40, 
      0, 50, 10, 10
    }, {
      3, 100, 85, 155, 0, 0, 0, 40, 0, 50, 
      0, 60, 8, 15
    }, {
      3, 100, 90, 190, 0, 0, 0, 50, 0, 60, 
      0, 70, 8, 20
    }, {
      3, 100, 90, 240, 0, 0, 0, 60, 0, 70, 
      0, 80, 6, 25
    }, {
      3, 100, 95, 285, 0, 0, 0, 70, 0, 80, 
      0, 90, 6, 30
    }, {
      3, 100, 95, 335, 0, 0, 0, 80, 0, 90, 
      0, 100, 4, 35
    }, {
      3, 100, 250, 250, 0, 0, 0, 90, 0, 100, 
      0, 110, 4, 40
    }, {
      3, 100, 130, 440, 0, 0, 0, 100, 0, 110, 
      0, 120, 2, 45
    }, {
      3, 100, 70, 700, 0, 0, 110, 0, 120, 0, 
      130, 0, 2, 50
    }, {
      3, 100, 130, 700, 0, 0, 0, 120, 0, 130, 
      0, 140, 2, 55
    }, {
      2, 100, 2, 0, 0, 10, 0, 0, 7, 0, 
      10, 15, 30
    }, {
      2, 100, 2, 0, 0, 20, 0, 0, 7, 0, 
      20, 25, 50
    }, {
      2, 100, 2, 0, 0, 30, 0, 0, 7, 0, 
      30, 35, 70
    }, {
      2, 100, 2, 0, 0, 40, 0, 0, 7, 0, 
      40, 45, 90
    }, {
      2, 100, 2, 0, 0, 50, 0, 0, 7, 0, 
      50, 55, 110
    }, {
      2, 100, 2, 0, 0, 60, 0, 0, 7, 0, 
      60, 65, 130
    }, {
      2, 100, 2, 0, 0, 70, 0, 0, 7, 0, 
      70, 75, 150
    }, {
      1, 100
    }, {
      1, 100
    }, {
      1, 100
    }, {
      1, 100
    }, {
      1, 100
    }, {
      1, 100
    }, {
      0, 100, 0, 0, 1, 0
    }, {
      0, 100, 0, 0, 0, 1
    }, {
      2, 100, 3, 0, 0, 10, 0, 0, 8, 0, 
      10, 15, 30
    }, {
      2, 100, 3, 0, 0, 20, 0, 0, 8, 0, 
      20, 25, 50
    }, {
      2, 100, 3, 0, 0, 30, 0, 0, 8, 0, 
      30, 35, 70
    }, {
      2, 100, 3, 0, 0, 40, 0, 0, 8, 0, 
      40, 45, 90
    }, {
      2, 100, 3, 0, 0, 50, 0, 0, 8, 0, 
      50, 55, 110
    }, {
      2, 100, 3, 0, 0, 60, 0, 0, 8, 0, 
      60, 65, 130
    }, {
      2, 100, 3, 0, 0, 70, 0, 0, 8, 0, 
      70, 75, 150
    }, {
      2, 100, 1, 0, 0, 30, 0, 0, 6, 0, 
      10, 15, 30
    }, {
      2, 100, 1, 0, 0, 50, 0, 0, 6, 0, 
      20, 25, 50
    }, {
      2, 100, 1, 0, 0, 70, 0, 0, 6, 0, 
      30, 35, 70
    }, {
      2, 100, 1, 0, 0, 90, 0, 0, 6, 0, 
      40, 45, 90
    }, {
      2, 100, 1, 0, 0, 110, 0, 0, 6, 0, 
      50, 55, 110
    }, {
      2, 100, 1, 0, 0, 130, 0, 0, 6, 0, 
      60, 65, 130
    }, {
      2, 100, 1, 0, 0, 150, 0, 0, 6, 0, 
      70, 75, 150
    }, {
      2, 100, 0, 0, 0, 10, 0, 0, 5, 0, 
      10, 15, 30
    }, {
      2, 100, 0, 0, 0, 20, 0, 0, 5, 0, 
      20, 25, 50
    }, {
      2, 100, 0, 0, 0, 30, 0, 0, 5, 0, 
      30, 35, 70
    }, {
      2, 100, 0, 0, 0, 40, 0, 0, 5, 0, 
      40, 45, 90
    }, {
      2, 100, 0, 0, 0, 50, 0, 0, 5, 0, 
      50, 55, 110
    }, {
      2, 100, 0, 0, 0, 60, 0, 0, 5, 0, 
      60, 65, 130
    }, {
      2, 100, 0, 0, 0, 70, 0, 0, 5, 0, 
      70, 75, 150
    }
  };

  /**
   * Row 0 is for armor and row 1 for weapons; breakDownItem reads them.
   */
  public static final short breakdownThresholds[][] = {
    {
      5, 40, 50, 60
    }, {
      85, 150, 250, 330
    }
  };

  /**
   * Heights above the view's bottom edge at which updateSpiral places a spiraling flyer.
   */
  public static final short randomYOffsets[] = {
    42, 67, 102, 132
  };

  /**
   * Per monster kind, as read here: 0 max health, 2 speed, 3 notice range, 4 keep-away range, 5
   * attack range, 6 attack cooldown, 7 AI type, 8 hits to stagger, 9 attack damage, 10 projectile
   * speed for some kinds, last column experience. The long rows of kinds 42 to 44 instead hold
   * three distance bands with cumulative odds in columns 9 to 19, and the damage of attack states
   * 9, 10 and 8 in columns 20 to 22.
   */
  public static final int monsterStats[][] = {
    {
      3000, 100, 768, 110, 40, 30, 20, 1, 12, 70, 
      300
    }, {
      5000, 100, 768, 110, 40, 30, 20, 1, 10, 110, 
      500
    }, {
      7000, 100, 768, 110, 40, 30, 20, 1, 8, 150, 
      500
    }, {
      10000, 100, 1024, 140, 50, 30, 20, 1, 5, 100, 
      500
    }, {
      13000, 100, 1024, 140, 50, 30, 20, 1, 5, 140, 
      500
    }, {
      15000, 100, 1024, 140, 50, 30, 20, 1, 5, 100, 
      500
    }, {
      18000, 100, 1024, 160, 50, 50, 60, 1, 5, 100, 
      1536, 500
    }, {
      20000, 100, 1024, 160, 50, 30, 60, 1, 5, 100, 
      1536, 500
    }, {
      20000, 100, 1024, 160, 50, 30, 60, 1, 5, 100, 
      1536, 500
    }, {
      20000, 100, 1024, 160, 50, 30, 60, 1, 5, 100, 
      1536, 500
    }, {
      20000, 100, 1024, 160, 50, 30, 60, 1, 5, 100, 
      1536, 500
    }, {
      20000, 100, 1024, 140, 50, 30, 60, 1, 50, 100, 
      1536, 500
    }, {
      600, 100, 1024, 90, 40, 30, 20, 1, 9, 30, 
      100
    }, {
      1000, 100, 1024, 90, 40, 30, 20, 1, 9, 60, 
      250
    }, {
      1500, 100, 1024, 90, 40, 30, 20, 1, 9, 90, 
      500
    }, {
      400, 100, 1024, 90, 80, 30, 40, 5, 5, 50, 
      1536, 100
    }, {
      800, 100, 1024, 90, 80, 30, 40, 5, 7, 70, 
      1536, 250
    }, {
      1400, 100, 1024, 90, 80, 30, 40, 5, 9, 110, 
      1536, 500
    }, {
      1600, 100, 1024, 120, 50, 30, 20, 1, 9, 130, 
      500
    }, {
      1900, 100, 1024, 140, 50, 30, 20, 1, 9, 140, 
      500
    }, {
      2200, 100, 1024, 140, 50, 30, 20, 1, 9, 150, 
      500
    }, {
      2400, 100, 1024, 140, 50, 30, 20, 1, 9, 160, 
      500
    }, {
      2600, 100, 1024, 140, 50, 30, 20, 1, 9, 170, 
      500
    }, {
      2900, 100, 1024, 140, 50, 30, 20, 1, 9, 180, 
      500
    }, {
      3000, 100, 1024, 140, 50, 30, 20, 1, 9, 230, 
      500
    }, {
      3400, 100, 1024, 160, 50, 30, 20, 1, 9, 280, 
      500
    }, {
      4000, 100, 1024, 160, 50, 30, 20, 1, 9, 330, 
      500
    }, {
      3000, 100, 1024, 160, 50, 70, 40, 5, 5, 280, 
      1536, 500
    }, {
      3400, 100, 1024, 160, 50, 70, 40, 5, 7, 320, 
      1536, 500
    }, {
      4000, 100, 1024, 160, 50, 70, 40, 5, 9, 380, 
      1536, 500
    }, {
      4000, 100, 1024, 160, 50, 40, 20, 1, 9, 230, 
      500
    }, {
      4000, 100, 1024, 160, 50, 40, 20, 1, 9, 250, 
      500
    }, {
      4000, 100, 1024, 160, 50, 40, 20, 1, 9, 270, 
      500
    }, {
      4000, 100, 1024, 160, 50, 40, 20, 1, 5, 290, 
      500
    }, {
      4000, 100, 1024, 160, 50, 40, 20, 1, 7, 320, 
      500
    }, {
      4000, 100, 1024, 160, 50, 40, 20, 1, 9, 350, 
      500
    }, {
      300, 100, 1024, 160, 50, 160, 4, 8, 7, 160, 
      100
    }, {
      300, 100, 1024, 160, 50, 160, 4, 8, 7, 230, 
      100
    }, {
      300, 100, 1024, 160, 50, 160, 4, 8, 7, 330, 
      100
    }, {
      300, 100, 1024, 160, 50, 160, 4, 9, 7, 50, 
      100
    }, {
      300, 100, 1024, 160, 50, 160, 4, 9, 7, 100, 
      100
    }, {
      300, 100, 1024, 160, 50, 160, 4, 9, 7, 150, 
      100
    }, {
      15000, 100, 1024, 120, 60, 30, 10, 1, 100, 110, 
      20, 100, 70, 10, 20, 100, 50, 0, 10, 100, 
      160, 220, 150, 2000
    }, {
      35000, 100, 1024, 120, 60, 50, 10, 1, 2, 90, 
      50, 100, 70, 30, 60, 100, 50, 20, 70, 100, 
      300, 400, 250, 2000
    }, {
      25000, 100, 1024, 120, 60, 40, 10, 1, 2, 90, 
      50, 100, 70, 30, 60, 100, 50, 20, 70, 100, 
      200, 300, 200, 2000
    }
  };

  /**
   * For kinds 0 to 11: (hp percent, kind to clone) pairs, checked at 70, 40 and 10 percent as
   * phaseIndex goes 0, 1, 2.
   */
  public static final short hpThresholdAttacks[][] = {
    {
      10, 12, 40, 12, 70, 12
    }, {
      10, 12, 40, 13, 70, 14
    }, {
      10, 14, 40, 14, 70, 14
    }, {
      10, 19, 40, 20, 70, 21
    }, {
      10, 21, 40, 21, 70, 22
    }, {
      10, 22, 40, 22, 70, 23
    }, {
      10, 33, 40, 33, 70, 33
    }, {
      10, 34, 40, 34, 70, 34
    }, {
      10, 35, 40, 35, 70, 35
    }, {
      10, 33, 40, 33, 70, 33
    }, {
      10, 34, 40, 34, 70, 34
    }, {
      10, 35, 40, 35, 70, 35
    }
  };

  /**
   * Row 0 for kind 42 and row 1 for kind 44: (hp percent, kind to clone) pairs, checked from 90
   * percent at phaseIndex 0 down to 10 percent at phaseIndex 3.
   */
  public static final short phaseThresholds[][] = {
    {
      10, 12, 40, 12, 70, 12, 90, 12
    }, {
      10, 12, 40, 13, 70, 14, 90, 12
    }
  };

  /**
   * Percent of an effect's damage by effect state, used in calcDamage; state 4 deals 30 percent.
   */
  public static final byte damageScale[] = {
    100, 100, 100, 100, 30, 100, 100, 100, 100, 100
  };

  /**
   * Travel budget of moving effects, in summed 8.8 speed; 20480 is 80 pixels. updateIdle reads
   * entries 0 and 2.
   */
  public static final short attackIntervals[] = {
    20480, 20480, 20480, 20480
  };

  /**
   * Per effect state: the frames on which the effect can hurt the player in checkHits.
   */
  public static final byte skillFrames[][] = {
    {
      0, 1, 2
    }, {
      0
    }, {
      0
    }, {
      0
    }, {
      0, 1, 2, 3
    }, {
      1, 2, 3, 4, 5
    }, {
      3, 4, 5
    }, {
      0
    }, {
      0
    }, {
      1, 2, 3
    }, {
      0
    }, {
      0
    }, {
      0
    }, {
      0
    }, {
      0
    }
  };

  /**
   * Effect hit box offsets by state, ordered top, bottom, left, right.
   */
  public static final byte hitBoxes[][] = {
    {
      -20, 0, -8, 8
    }, {
      -20, 0, -8, 0
    }, {
      -28, 0, -15, 15
    }, {
      -25, 0, -8, 15
    }, {
      -14, 0, -33, 40
    }, {
      0, 0, 0, 0
    }, {
      -128, 0, -14, 14
    }, {
      -128, 0, -14, 14
    }, {
      -128, 0, -3, 3
    }, {
      -20, 0, -14, 14
    }, {
      0, 0, 0, 0
    }, {
      0, 0, 0, 0
    }, {
      0, 0, 0, 0
    }, {
      0, 0, 0, 0
    }, {
      0, 0, 0, 0
    }
  };

  /**
   * Per monster kind: entry 0 is the number of (item id, cumulative roll limit) pairs that follow.
   * Example: kind 0 drops item 1 on a roll of 1 to 10, item 13 on 11 to 15, and nothing above 30.
   */
  public static final byte dropTable[][] = {
    {
      5, 1, 10, 13, 15, 20, 20, 28, 25, 35, 
      30
    }, {
      5, 2, 10, 13, 15, 20, 20, 28, 25, 35, 
      30
    }, {
      5, 3, 10, 13, 15, 20, 20, 28, 25, 35, 
      30
    }, {
      5, 3, 10, 15, 15, 22, 20, 30, 25, 37, 
      30
    }, {
      5, 4, 10, 15, 15, 22, 20, 30, 25, 37, 
      30
    }, {
      5, 6, 10, 15, 15, 22, 20, 30, 25, 37, 
      30
    }, {
      5, 6, 10, 17, 15, 25, 20, 32, 25, 39, 
      30
    }, {
      5, 7, 10, 17, 15, 25, 20, 32, 25, 39, 
      30
    }, {
      5, 8, 10, 17, 15, 25, 20, 32, 25, 39, 
      30
    }, {
      5, 6, 10, 17, 15, 25, 20, 32, 25, 39, 
      30
    }, {
      5, 7, 10, 17, 15, 25, 20, 32, 25, 39, 
      30
    }, {
      5, 8, 10, 17, 15, 25, 20, 32, 25, 39, 
      30
    }, {
      7, 0, 5, 11, 8, 26, 11, 33, 14, 40, 
      17, 18, 43, 19, 58
    }, {
      7, 0, 5, 11, 8, 26, 11, 33, 14, 40, 
      17, 18, 43, 19, 58
    }, {
      7, 1, 5, 12, 8, 27, 11, 34, 14, 41, 
      17, 19, 43, 18, 58
    }, {
      7, 1, 5, 12, 8, 27, 11, 34, 14, 41, 
      17, 19, 43, 18, 48
    }, {
      7, 1, 5, 12, 8, 27, 11, 34, 14, 41, 
      17, 19, 43, 18, 48
    }, {
      7, 1, 5, 12, 8, 27, 11, 34, 14, 41, 
      17, 19, 43, 18, 58
    }, {
      7, 2, 5, 13, 8, 28, 11, 35, 14, 42, 
      17, 20, 43, 21, 58
    }, {
      7, 2, 5, 13, 8, 28, 11, 35, 14, 42, 
      17, 20, 43, 21, 58
    }, {
      7, 2, 5, 13, 8, 28, 11, 35, 14, 42, 
      17, 20, 43, 21, 58
    }, {
      7, 3, 5, 14, 8, 29, 11, 36, 14, 43, 
      17, 21, 43, 20, 58
    }, {
      7, 3, 5, 14, 8, 29, 11, 36, 14, 43, 
      17, 21, 43, 20, 58
    }, {
      7, 3, 5, 14, 8, 29, 11, 36, 14, 43, 
      17, 21, 43, 20, 58
    }, {
      7, 4, 5, 15, 8, 30, 11, 37, 14, 44, 
      17, 22, 43, 21, 58
    }, {
      7, 4, 5, 15, 8, 30, 11, 37, 14, 44, 
      17, 22, 43, 21, 58
    }, {
      7, 4, 5, 15, 8, 30, 11, 37, 14, 44, 
      17, 22, 43, 21, 58
    }, {
      7, 6, 5, 16, 8, 30, 11, 37, 14, 44, 
      17, 21, 43, 22, 58
    }, {
      7, 6, 5, 16, 8, 30, 11, 37, 14, 44, 
      17, 21, 43, 22, 58
    }, {
      7, 6, 5, 16, 8, 30, 11, 37, 14, 44, 
      17, 21, 43, 22, 58
    }, {
      7, 6, 5, 14, 8, 29, 11, 36, 14, 43, 
      17, 21, 43, 22, 58
    }, {
      7, 6, 5, 14, 8, 29, 11, 36, 14, 43, 
      17, 21, 43, 22, 58
    }, {
      7, 6, 5, 14, 8, 29, 11, 36, 14, 43, 
      17, 21, 43, 22, 58
    }, {
      7, 7, 5, 14, 8, 29, 11, 36, 14, 43, 
      17, 22, 43, 21, 58
    }, {
      7, 7, 5, 14, 8, 29, 11, 36, 14, 43, 
      17, 22, 43, 21, 58
    }, {
      7, 7, 5, 14, 8, 29, 11, 36, 14, 43, 
      17, 22, 43, 21, 58
    }, {
      0
    }, {
      0
    }, {
      0
    }, {
      0
    }, {
      0
    }, {
      0
    }, {
      1, 6, 20
    }, {
      1, 9, 20
    }, {
      1, 7, 20
    }
  };

  /**
   * Fills entities from one record per actor and points the static role fields at special kinds.
   * Roles whose kinds do not appear in the level keep their old references, and pickupTemplate is
   * only replaced while null.
   */
  public static void loadActors(DataInputStream dis)
    throws Exception
  {
    entityCount = dis.readUnsignedShort();
    entities = new Actor[entityCount + 30];
    activeEntities = new Actor[entityCount + 30];
    // peacefulMap starts true. Any monster that starts alive clears it, and kinds 36 to 41 always
    // clear it.
    peacefulMap = true;
    for(int i = 0; i < entityCount; i++)
    {
      // The record's length field minus 16 bytes is the trailing part, read as shorts. Example: a
      // length of 26 leaves (26 - 16) / 2 = 5 extra shorts.
      int extraLength = (dis.readShort() - 16) / 2;
      int actorKind = dis.readUnsignedByte();
      Actor actor = entities[i] = new Actor();
      actor.index = i;
      actor.kind = actorKind;
      actor.state = dis.readUnsignedByte();
      int flags = dis.readUnsignedByte();
      actor.facingLeft = (flags & 1) != 0;
      actor.mirrored = (flags & 2) != 0;
      actor.alive = (flags & 8) != 0;
      dis.skipBytes(1);
      actor.posX = dis.readShort();
      actor.posY = dis.readShort();
      // Stored relative to the position so the box follows the actor as it moves.
      actor.hitLeft = dis.readShort() - actor.posX;
      actor.hitTop = dis.readShort() - actor.posY;
      actor.hitRight = dis.readShort() - actor.posX;
      actor.hitBottom = dis.readShort() - actor.posY;
      if(extraLength != 0)
      {
        actor.extraData = new short[extraLength];
        for(int j = 0; j < extraLength; j++)
          actor.extraData[j] = dis.readShort();

      }
      // Special kinds store a reference and skip monster setup; continue and break both end the
      // iteration here, as nothing follows the switch.
      switch(actorKind)
      {
      case 45: // '-'
        actor.alive = false;
        // Every kind-45 record starts dead; only the one whose facing matches mirroredSpawn
        // becomes the player and is revived. If two match, the later record wins.
        if(mirroredSpawn && actor.facingLeft || !mirroredSpawn && !actor.facingLeft)
        {
          player = actor;
          player.alive = true;
          // A checkpoint set before the load is kept, and resetLevel later moves the player onto
          // it.
          if(checkpointX == -1)
          {
            checkpointX = actor.posX;
            spawnX = actor.posX;
            checkpointY = actor.posY;
            spawnY = actor.posY;
          }
        }
        continue;

      case 59: // ';'
        portraits[3] = actor;
        continue;

      case 58: // ':'
        bossTemplate = actor;
        continue;

      case 60: // '<'
        portraits[0] = actor;
        continue;

      case 61: // '='
        portraits[1] = actor;
        continue;

      case 55: // '7'
        companion = actor;
        continue;

      case 62: // '>'
        portraits[2] = actor;
        continue;

      case 57: // '9'
        // Only a state-0 record becomes the portal; others load as ordinary actors.
        if(actor.state == 0)
          portal = actor;
        continue;

      case 53: // '5'
        effectTemplate = actor;
        effectTemplate.alive = false;
        effectTemplate.visible = false;
        continue;

      case 54: // '6'
        // State 0 becomes gateLeft and state 1 gateRight; any kind-54 record starts dead until a
        // skill or attack revives it.
        if(actor.state == 0)
          gateLeft = actor;
        else
        if(actor.state == 1)
          gateRight = actor;
        actor.alive = false;
        continue;

      // Later kind-46 records keep their loaded alive flag and can be collected as placed items.
      case 46: // '.'
        if(pickupTemplate == null)
        {
          pickupTemplate = actor;
          pickupTemplate.alive = false;
        }
        continue;

      case 76: // 'L'
        savePoint = actor;
        continue;

      case 0: // '\0'
      case 1: // '\001'
      case 2: // '\002'
      case 3: // '\003'
      case 4: // '\004'
      case 5: // '\005'
      case 6: // '\006'
      case 7: // '\007'
      case 8: // '\b'
      case 9: // '\t'
      case 10: // '\n'
      case 11: // '\013'
      case 12: // '\f'
      case 13: // '\r'
      case 14: // '\016'
      case 15: // '\017'
      case 16: // '\020'
      case 17: // '\021'
      case 18: // '\022'
      case 19: // '\023'
      case 20: // '\024'
      case 21: // '\025'
      case 22: // '\026'
      case 23: // '\027'
      case 24: // '\030'
      case 25: // '\031'
      case 26: // '\032'
      case 27: // '\033'
      case 28: // '\034'
      case 29: // '\035'
      case 30: // '\036'
      case 31: // '\037'
      case 32: // ' '
      case 33: // '!'
      case 34: // '"'
      case 35: // '#'
      case 42: // '*'
      case 43: // '+'
      case 44: // ','
        // Ground, charger, swarm and ranged kinds get their health from column 0; a monster that
        // starts alive makes the map non-peaceful.
        actor.health = monsterStats[actorKind][0];
        if(actor.alive)
          peacefulMap = false;
        continue;

      case 36: // '$'
      case 37: // '%'
      case 38: // '&'
      case 39: // '\''
      case 40: // '('
      case 41: // ')'
        // Flying kinds start hidden, so gravity and the edge clamp leave them alone until shown.
        actor.health = monsterStats[actorKind][0];
        actor.visible = false;
        peacefulMap = false;
        break;

      default:
        break;
      }
    }

  }

  /**
   * Clones share the sprite reference of their source, so calling this on one of them reaches the
   * same Animation the others still hold.
   */
  public void release()
  {
    if(sprite != null)
    {
      sprite.release();
      sprite = null;
    }
    extraData = null;
    tileData = null;
  }

  /**
   * Copies kind, sprite reference, pose and box, gives the clone its own copy of extraData and
   * appends it at entityCount. The source's extraData must not be null. The clone is alive even
   * when the source is dead, which is how dead templates spawn live actors; kinds 36 and 39 start
   * hidden, and monsters get full health.
   */
  public static Actor cloneActor(Actor actor)
  {
    Actor newActor = new Actor();
    newActor.kind = actor.kind;
    newActor.sprite = actor.sprite;
    newActor.state = actor.state;
    newActor.facingLeft = actor.facingLeft;
    newActor.mirrored = actor.mirrored;
    newActor.alive = true;
    newActor.posX = actor.posX;
    newActor.posY = actor.posY;
    newActor.visible = actor.visible;
    if(newActor.kind == 36 || newActor.kind == 39)
      newActor.visible = false;
    if(newActor.kind < 45)
      newActor.health = monsterStats[newActor.kind][0];
    newActor.actionTimer = 0;
    newActor.hitCount = 0;
    newActor.phaseIndex = 0;
    newActor.hitLeft = actor.hitLeft;
    newActor.hitTop = actor.hitTop;
    newActor.hitRight = actor.hitRight;
    newActor.hitBottom = actor.hitBottom;
    newActor.extraData = new short[actor.extraData.length];
    System.arraycopy(actor.extraData, 0, newActor.extraData, 0, actor.extraData.length);
    // A full array grows by 10 entries, copying the existing references.
    if(entities.length == entityCount)
    {
      Actor tmpActors[] = new Actor[entityCount + 10];
      System.arraycopy(entities, 0, tmpActors, 0, entities.length);
      entities = null;
      entities = tmpActors;
    }
    newActor.index = entityCount;
    entities[entityCount] = newActor;
    entityCount++;
    return newActor;
  }

  /**
   * nextState is the state to enter after the wind-up. State 7 also shows the wind-up effect and,
   * for most monster kinds, summons the companion.
   */
  public void doAction(int state, int nextState, boolean forceTransition)
  {
    // Recorded before setState so the wind-up handler can read it when state 7 ends.
    pendingState = nextState;
    setState(state, forceTransition);
    // Only monsters (kind below 45) entering state 7 get the wind-up effect and follow-up;
    // anything else just changes state.
    if(kind >= 45 || state != 7)
      return;
    // Kind 44 uses effect state 11 and other monsters state 12, both one pixel below the feet.
    if(kind < 44)
      spawnEffect(53, 12, false, false, posX, posY + 1, 0, 0, 0);
    else
      spawnEffect(53, 11, false, false, posX, posY + 1, 0, 0, 0);
    // The listed kinds only wind up. Kinds 9 to 11 add a state-5 effect carrying their column 9
    // damage. All others call summonCompanion, which acts only when the monster's facing matches
    // the player's.
    switch(kind)
    {
    case 6: // '\006'
    case 7: // '\007'
    case 8: // '\b'
    case 15: // '\017'
    case 16: // '\020'
    case 17: // '\021'
    case 27: // '\033'
    case 28: // '\034'
    case 29: // '\035'
    case 42: // '*'
    case 43: // '+'
      return;

    case 9: // '\t'
    case 10: // '\n'
    case 11: // '\013'
      spawnEffect(53, 5, facingLeft, false, posX, posY + 1, 0, 0, monsterStats[kind][9]);
      break;

    default:
      summonCompanion(this);
      break;
    }
  }

  /**
   * Restarts newState's animation from frame 0 and clears animationEnded. Without forceTransition
   * a request for the current state is ignored, so looping poses are not restarted every tick.
   */
  public void setState(int newState, boolean forceTransition)
  {
    if(!forceTransition && state == newState)
    {
      return;
    } else
    {
      prevState = state;
      state = newState;
      frameIndex = 0;
      // sprite must be set before any state change.
      frameId = sprite.frames[state][0] & 0x3ff;
      frameTimer = 0;
      animationEnded = false;
      return;
    }
  }

  /**
   * Example: an entry of 0x0C05 is frame 5 held for 3 ticks (3077 >> 10 = 3). When frameTimer
   * reaches the duration the index advances; past the end animationEnded is set and the index
   * wraps to 0, or stays on the last frame without looping.
   */
  public void advanceFrame()
  {
    if(freezeTicks > 0)
      return;
    frameTimer++;
    if(frameTimer < (sprite.frames[state][frameIndex] & 0xffff) >> 10)
      return;
    frameIndex++;
    if(frameIndex >= sprite.frames[state].length)
    {
      animationEnded = true;
      if(looping)
        frameIndex = 0;
      else
        frameIndex--;
    }
    frameId = sprite.frames[state][frameIndex] & 0x3ff;
    frameTimer = 0;
  }

  public void applyMovement()
  {
    int prevX = posX;
    if(kind <= 46 && visible)
      speedY += gravity << 8;
    // 3584 is 14 pixels per tick in either direction.
    speedY = GameCanvas.clampValue(speedY, -3584, 3584);
    // The 8.8 sum is shifted back arithmetically, so fractions round toward negative infinity:
    // speedY 384 moves 1 pixel down, and speedY -128 also moves 1 pixel up.
    posY = (posY << 8) + speedY >> 8;
    if(kind == 45)
    {
      posX = (posX << 8) + (facingLeft ? -speedX : speedX) >> 8;
    } else
    {
      // The player rides along with the platform it stands on
      if(this == platform)
      {
        player.posY = (player.posY << 8) + speedY >> 8;
        player.posX = (player.posX << 8) + -speedX >> 8;
      }
      posX = (posX << 8) + (facingLeft ? speedX : -speedX) >> 8;
    }
    // The clamp fires only when a visible actor reaches or crosses mapMinX or mapPixelWidth during
    // this tick, putting it one pixel back inside; an actor that was already outside stays there.
    if(visible)
    {
      if(posX <= GameCanvas.mapMinX && prevX >= GameCanvas.mapMinX)
        posX = GameCanvas.mapMinX + 1;
      if(posX >= GameCanvas.mapPixelWidth && prevX <= GameCanvas.mapPixelWidth)
        posX = GameCanvas.mapPixelWidth - 1;
    }
    // The view is 128 pixels wide and 149 high; the test compares the box, not just the position.
    onScreen = posX + hitRight >= GameCanvas.scrollX && posX + hitLeft <= GameCanvas.scrollX + 128 && posY + hitBottom >= GameCanvas.scrollY && posY + hitTop <= GameCanvas.scrollY + 149;
  }

  /**
   * The damage number rises 2 pixels a tick: offset 0 at damageTicks 5 and 8 pixels at damageTicks
   * 1. The freeze overlay uses gateRight's current frame, so it animates with that actor.
   */
  public void render(Graphics g, int cameraX, int cameraY)
  {
    if(hitStun > 0 && (GameCanvas.sceneTick & 1) == 0)
      return;
    int screenX = posX - cameraX;
    int screenY = posY - cameraY;
    sprite.render(g, screenX, 0 + screenY, facingLeft, mirrored, frameId);
    if(freezeTicks > 0)
      gateRight.sprite.render(g, screenX, 0 + screenY, false, false, gateRight.frameId);
    if(damageTicks > 0)
      GameCanvas.drawNumber(g, screenX, screenY + hitTop - 10 - (5 - damageTicks << 1), damageShown, 1);
  }

  /**
   * Moves the player to the stored checkpoint, makes it the respawn point, clears the checkpoint
   * and the launch and combo state, then rebuilds stats and idles. It expects a checkpoint to be
   * set; otherwise the player is placed at -1, -1.
   */
  public static void resetLevel()
  {
    GameCanvas.cameraSnap = true;
    GameCanvas.viewportDirty = true;
    GameCanvas.lastTick = -1L;
    target = null;
    spawnX = checkpointX;
    spawnY = checkpointY;
    player.posX = checkpointX;
    player.posY = checkpointY;
    lastX = player.posX;
    lastY = player.posY;
    checkpointX = -1;
    checkpointY = -1;
    launchSpeedX = 0;
    launchSpeedY = 0;
    comboCount = 0;
    recalcStats();
    changePlayerAction(4);
  }

  /**
   * With a save record it reloads it and returns to scene 0 with lastScene 3, raising currentLevel
   * to at least 1 first; without one it switches to scene 13.
   */
  public static void onPlayerDied()
  {
    if(GameCanvas.hasSaveRecord())
    {
      if(GameCanvas.currentLevel < 1)
        GameCanvas.currentLevel = 1;
      GameCanvas.loadRecord();
      GameCanvas.switchScene(0);
      GameCanvas.lastScene = 3;
    } else
    {
      GameCanvas.switchScene(13);
    }
  }

  /**
   * hitStun is lowered on every actor before dispatch, even for kinds with no update of their own.
   */
  public void updateAi()
  {
    hitStun--;
    switch(kind)
    {
    case 0: // '\0'
    case 1: // '\001'
    case 2: // '\002'
    case 3: // '\003'
    case 4: // '\004'
    case 5: // '\005'
    case 6: // '\006'
    case 7: // '\007'
    case 8: // '\b'
    case 9: // '\t'
    case 10: // '\n'
    case 11: // '\013'
    case 12: // '\f'
    case 13: // '\r'
    case 14: // '\016'
    case 15: // '\017'
    case 16: // '\020'
    case 17: // '\021'
    case 18: // '\022'
    case 19: // '\023'
    case 20: // '\024'
    case 21: // '\025'
    case 22: // '\026'
    case 23: // '\027'
    case 24: // '\030'
    case 25: // '\031'
    case 26: // '\032'
    case 27: // '\033'
    case 28: // '\034'
    case 29: // '\035'
    case 30: // '\036'
    case 31: // '\037'
    case 32: // ' '
    case 33: // '!'
    case 34: // '"'
    case 35: // '#'
      updateGround();
      break;

    case 36: // '$'
    case 37: // '%'
    case 38: // '&'
    case 39: // '\''
    case 40: // '('
    case 41: // ')'
      updateFlying();
      break;

    case 42: // '*'
      updateCharger();
      break;

    case 43: // '+'
      updateSwarm();
      break;

    case 44: // ','
      updateRanged();
      break;

    case 45: // '-'
      updatePlayer();
      break;

    case 46: // '.'
      updateStatic();
      break;

    case 53: // '5'
      updateIdle();
      break;

    case 54: // '6'
      updateGrab();
      break;

    case 55: // '7'
      updateFollow();
      break;

    case 57: // '9'
      updateGuard();
      break;

    case 63: // '?'
    case 66: // 'B'
    case 67: // 'C'
      updateRoam();
      break;

    default:
      break;
    }
  }

  /**
   * Returns the quest's state if it was already started, 0 when it takes a free slot, and -1 when
   * all five slots are in use, leaving questState at 0.
   */
  public static byte startQuest(short questId)
  {
    if(questState[questId] != 0)
      return questState[questId];
    for(int i = 0; i < activeQuests.length; i++)
    {
      if(activeQuests[i] != null)
        continue;
      questState[questId] = 1;
      activeQuestCount++;
      // Kind 0 and 2 slots store the required kind or item id in entry 1 and start the count at 0.
      switch(questKinds[questId])
      {
      case 0: // '\0'
        activeQuests[i] = new short[3];
        activeQuests[i][0] = questId;
        activeQuests[i][1] = questRequirements[questId][0];
        activeQuests[i][2] = 0;
        break;

      case 1: // '\001'
        activeQuests[i] = new short[2];
        activeQuests[i][0] = questId;
        activeQuests[i][1] = 0;
        break;

      case 2: // '\002'
        activeQuests[i] = new short[3];
        activeQuests[i][0] = questId;
        activeQuests[i][1] = questRequirements[questId][0];
        activeQuests[i][2] = 0;
        break;
      }
      return 0;
    }

    return -1;
  }

  /**
   * Called on kills (collected false) and item gains (collected true). Kill quests count only
   * kills of their kind; item quests add a gain and then overwrite the count with the amount held,
   * last matching slot winning, so selling or using items lowers it again. Each quest moves from 1
   * to 2 once and shows its tip then.
   */
  public static void progressQuests(int killedKind, int amount, boolean collected)
  {
    for(int i = 0; i < activeQuests.length; i++)
    {
      if(activeQuests[i] == null)
        continue;
      short questId = activeQuests[i][0];
      switch(questKinds[questId])
      {
      case 0: // '\0'
        if(killedKind == activeQuests[i][1] && !collected)
          activeQuests[i][2] += amount;
        if(activeQuests[i][2] >= questRequirements[questId][1] && questState[questId] == 1)
        {
          questState[questId] = 2;
          GameCanvas.showTip((new StringBuffer()).append(questTitles[questId][0]).append("\u5B8C\u6210").toString());
        }
        break;

      case 2: // '\002'
        if(killedKind == activeQuests[i][1] && collected)
          activeQuests[i][2] += amount;
        for(int j = 0; j < inventory.length; j += 3)
          if(inventory[j] == questRequirements[questId][0])
            activeQuests[i][2] = inventory[j + 1];

        if(activeQuests[i][2] >= questRequirements[questId][1] && questState[questId] == 1)
        {
          questState[questId] = 2;
          GameCanvas.showTip((new StringBuffer()).append(questTitles[questId][0]).append("\u5B8C\u6210").toString());
        }
        break;
      }
    }

  }

  /**
   * Sets the quest back to 0 and frees its slot, leaving a gap that startQuest can fill.
   */
  public static void resetQuest(short questId)
  {
    questState[questId] = 0;
    for(int i = 0; i < activeQuests.length; i++)
    {
      if(activeQuests[i] == null)
        continue;
      if(activeQuests[i][0] == questId)
      {
        activeQuests[i] = null;
        activeQuestCount--;
        break;
      }
    }

  }

  /**
   * Marks the quest 3, frees its slot, removes the required items for item quests, then shifts the
   * slots up.
   */
  public static void completeQuest(short questId)
  {
    questState[questId] = 3;
    int i;
    for(i = 0; i < activeQuests.length; i++)
    {
      if(activeQuests[i] == null || questId != activeQuests[i][0])
        continue;
      activeQuestCount--;
      activeQuests[i] = null;
      if(questKinds[questId] == 2)
      {
        removeItem(questRequirements[questId][0], questRequirements[questId][1]);
        compactInventory();
      }
      break;
    }

    // One forward pass in which each null slot takes the next entry. Example: {A, null, C, null,
    // null} becomes {A, C, null, null, null}.
    for(i = 0; i < activeQuests.length - 1; i++)
    {
      if(activeQuests[i] != null)
        continue;
      activeQuests[i] = activeQuests[i + 1];
      activeQuests[i + 1] = null;
    }

  }

  /**
   * grade is the grade stored in a slot's third byte, and count is the quantity added.
   * bypassLimit lets returned or converted items in past the 30-slot cap.
   */
  public static boolean addItem(int itemId, short grade, int count, boolean bypassLimit)
  {
    // The cap counts slots, not units, so stacking onto an existing slot is refused at 30 too
    // unless bypassLimit is set.
    if(!bypassLimit && inventoryCount >= 30)
    {
      GameCanvas.showTip("\u7269\u54C1\u680F\u5DF2\u6EE1");
      return false;
    }
    int insertIndex = -1;
    // A slot with the same id and grade takes the units even when a free slot came earlier in the
    // scan. Example: with slot 0 free and slot 1 holding item 5 grade 0 with count 2, adding item
    // 5 grade 0 makes slot 1 count 3.
    for(int i = 0; i < inventory.length; i += 3)
    {
      if(inventory[i] == -1 && insertIndex == -1)
        insertIndex = i;
      if(inventory[i] != itemId || inventory[i + 2] != grade)
        continue;
      inventory[i + 1] += count;
      inventory[i + 2] = (byte)grade;
      progressQuests(itemId, count, true);
      return true;
    }

    if(insertIndex == -1)
    {
      GameCanvas.showTip("\u7269\u54C1\u680F\u5DF2\u6EE1");
      return false;
    } else
    {
      inventory[insertIndex] = (byte)itemId;
      // The count is added, not set, so a free slot must hold a count of 0, as removeItem and
      // compactInventory leave them.
      inventory[insertIndex + 1] += count;
      inventory[insertIndex + 2] = (byte)grade;
      progressQuests(itemId, count, true);
      inventoryCount++;
      return true;
    }
  }

  /**
   * Takes count from the first slot with the id, whatever its grade; at 0 or below the slot is
   * freed and inventoryCount drops. It does not compact; callers do.
   */
  public static void removeItem(int itemId, int count)
  {
    for(int i = 0; i < inventory.length; i += 3)
    {
      if(inventory[i] != itemId)
        continue;
      inventory[i + 1] -= count;
      if(inventory[i + 1] <= 0)
      {
        inventory[i + 1] = 0;
        inventory[i] = -1;
        inventoryCount--;
      }
      break;
    }

  }

  /**
   * One forward pass moving the entry after each free slot into it. A single free slot closes
   * fully, but a run of free slots moves each later entry up only one step per call: free, free, A
   * becomes free, A, free.
   */
  public static void compactInventory()
  {
    for(int i = 0; i < inventory.length - 3; i += 3)
    {
      if(inventory[i] != -1)
        continue;
      inventory[i] = inventory[i + 3];
      inventory[i + 1] = inventory[i + 4];
      inventory[i + 2] = inventory[i + 5];
      inventory[i + 3] = -1;
      inventory[i + 4] = 0;
      inventory[i + 5] = 0;
    }

  }

  /**
   * slotIndex counts slots, not bytes. Returns true when a unit was used, equipped or dropped, and
   * false for materials and unknown types.
   */
  public static boolean useInventoryItem(int slotIndex, boolean drop)
  {
    byte itemId = inventory[slotIndex * 3];
    byte grade = inventory[slotIndex * 3 + 2];
    // With drop set, one unit is dropped at the player's position as a pickup instead of being
    // used.
    if(drop)
    {
      // Drop one unit of the item on the ground at the player's position
      inventory[slotIndex * 3 + 1]--;
      if(inventory[slotIndex * 3 + 1] <= 0)
      {
        inventory[slotIndex * 3] = -1;
        inventoryCount--;
      }
      spawnPickup(itemId, grade, player.posX, player.posY);
      compactInventory();
      return true;
    }
    int equipSlot;
    // Consumables take one unit, add columns 2 to 5, clamp hp and mp to their maxima and rebuild
    // stats, so attack and defense bonuses take effect at once.
    switch(itemStats[itemId][0])
    {
    case 0: // '\0'
      inventory[slotIndex * 3 + 1]--;
      if(inventory[slotIndex * 3 + 1] <= 0)
      {
        inventory[slotIndex * 3] = -1;
        inventoryCount--;
      }
      hp += itemStats[itemId][2];
      mp += itemStats[itemId][3];
      attackBonus += itemStats[itemId][4];
      defenseBonus += itemStats[itemId][5];
      hp = GameCanvas.clampValue(hp, 0, maxHp);
      mp = GameCanvas.clampValue(mp, 0, maxMp);
      recalcStats();
      compactInventory();
      return true;

    case 2: // '\002'
    case 3: // '\003'
      inventory[slotIndex * 3 + 1]--;
      if(inventory[slotIndex * 3 + 1] <= 0)
      {
        inventory[slotIndex * 3] = -1;
        inventoryCount--;
      }
      // Example: item 26 has column 2 equal to 3, so it goes into bytes 6 and 7; weapons always
      // use bytes 8 and 9.
      if(itemStats[itemId][0] == 2)
        equipSlot = itemStats[itemId][2] * 2;
      else
        equipSlot = 8;
      // The old item returns past the 30-slot cap, after the unit just taken has already lowered
      // the count.
      if(equipped[equipSlot] >= 0)
        addItem(equipped[equipSlot], equipped[equipSlot + 1], 1, true);
      equipped[equipSlot] = itemId;
      equipped[equipSlot + 1] = grade;
      recalcStats();
      compactInventory();
      return true;

    case 1: // '\001'
    default:
      return false;
    }
  }

  public static boolean breakDownItem(int slotIndex)
  {
    byte itemId = inventory[slotIndex * 3];
    // Only armor and weapons break down; everything else returns false with the inventory
    // unchanged.
    switch(itemStats[itemId][0])
    {
    case 2: // '\002'
    case 3: // '\003'
      inventory[slotIndex * 3 + 1]--;
      if(inventory[slotIndex * 3 + 1] <= 0)
      {
        inventory[slotIndex * 3] = -1;
        inventoryCount--;
      }
      // Breaking armor compares its column 5 armor value with breakdownThresholds[0]. The first
      // threshold that covers it gives j, and j + 1 crystals of item 25 are added. Example: armor
      // 30 passes 5 and stops at 40, giving 2. A value above every threshold leaves j at 0 and
      // gives 1.
      if(itemStats[itemId][0] == 2)
      {
        short j = 0;
        for(short i = 0; i < breakdownThresholds[0].length; i++)
        {
          if(itemStats[itemId][5] <= breakdownThresholds[0][i])
          {
            j = i;
            break;
          }
        }
        addItem(0x19, (short)0, j + 1, true);
      } else
      {
        // Breaking a weapon compares its column 3 maximum damage with breakdownThresholds[1] and
        // yields item 24. Example: a maximum of 190 stops at 250, giving 3.
        short j = 0;
        for(short i = 0; i < breakdownThresholds[1].length; i++)
        {
          if(itemStats[itemId][3] <= breakdownThresholds[1][i])
          {
            j = i;
            break;
          }
        }
        addItem(0x18, (short)0, j + 1, true);
      }
      compactInventory();
      return true;

    case 1: // '\001'
    default:
      return false;
    }
  }

  /**
   * Searches newest first. With isDead set it returns only a dead actor of the kind, for
   * recycling; otherwise any actor of the kind, alive or dead. Null when none matches.
   */
  public static Actor findActor(int kind, boolean isDead)
  {
    Actor actor = null;
    for(int i = entityCount - 1; i >= 0; i--)
    {
      if(entities[i] == null || entities[i].kind != kind || isDead && entities[i].alive)
        continue;
      actor = entities[i];
      break;
    }

    return actor;
  }

  /**
   * Needs some actor of the kind already in entities to copy; otherwise it returns null and spawns
   * nothing. A spawn flash (effect state 14) marks the spot.
   */
  public static Actor spawnClone(int kind, int state, int posX, int posY)
  {
    Actor baseActor = findActor(kind, false);
    if(baseActor == null)
      return null;
    Actor newActor = cloneActor(baseActor);
    newActor.alive = true;
    newActor.setState(state, true);
    newActor.posX = posX;
    newActor.posY = posY;
    spawnEffect(53, 14, false, false, posX, posY, 0, 0, 0);
    return newActor;
  }

  /**
   * The newest dead effect of the kind is reused before effectTemplate is cloned, so entities
   * grows only while all effects are live. The damage lands in extraData[0], which attackTarget
   * passes to calcDamage.
   */
  public static Actor spawnEffect(int kind, int state, boolean facingLeft, boolean mirrored, 
      int posX, int posY, int speedX, int speedY, int damage)
  {
    Actor effect = findActor(kind, true);
    if(effect == null)
      effect = cloneActor(effectTemplate);
    effect.alive = true;
    effect.facingLeft = facingLeft;
    effect.mirrored = mirrored;
    effect.setState(state, true);
    effect.posX = posX;
    effect.posY = posY;
    effect.speedX = speedX;
    effect.speedY = speedY;
    effect.actionTimer = 0;
    effect.animTicks = 0;
    effect.extraData[0] = (short)damage;
    return effect;
  }

  /**
   * The item id becomes the pickup's state and the grade its extraData[0].
   */
  public static Actor spawnPickup(int itemId, int grade, int posX, int posY)
  {
    // A dead pickup is reused before the template is cloned.
    Actor pickup = findActor(46, true);
    if(pickup == null)
      pickup = cloneActor(pickupTemplate);
    pickup.alive = true;
    pickup.setState(itemId, true);
    pickup.posX = posX;
    pickup.posY = posY;
    pickup.extraData[0] = (short)grade;
    return pickup;
  }

  /**
   * Heals 15 percent of maxHp, or 10 percent in expert mode: maxHp 210 heals 31 or 21. Experience
   * is the kind's last monsterStats column times expRate.
   */
  public static void onMonsterKilled(int kind, int posX, int posY)
  {
    dropLoot(kind, posX, posY);
    progressQuests(kind, 1, false);
    if(expertMode)
      hp += maxHp * 10 / 100;
    else
      hp += maxHp * 15 / 100;
    hp = Math.min(hp, maxHp);
    GameCanvas.showTip(messages[2]);
    exp += monsterStats[kind][monsterStats[kind].length - 1] * expRate;
    checkLevelUp();
    // When no monster is left alive inside the current bounds, they reopen to the full map and
    // markDialogueSeen may show the portal.
    if(countAlive(true) == 0)
    {
      GameCanvas.mapMinX = 0;
      GameCanvas.mapPixelWidth = GameCanvas.mapPixelRight;
      markDialogueSeen();
    }
  }

  /**
   * One roll picks the item from the kind's dropTable row; equipment then gets a second roll for
   * its grade. Returns the item id, or -1 when the roll passes every limit or the row has no
   * pairs.
   */
  public static int dropLoot(int monsterKind, int posX, int posY)
  {
    byte entryCount = dropTable[monsterKind][0];
    int roll = GameCanvas.randomRange(1, 100);
    byte itemId = -1;
    for(int i = 0; i < entryCount; i++)
    {
      if(roll <= dropTable[monsterKind][i * 2 + 2])
      {
        itemId = dropTable[monsterKind][i * 2 + 1];
        break;
      }
    }

    if(itemId == -1)
      return -1;
    switch(itemStats[itemId][0])
    {
    case 2: // '\002'
    case 3: // '\003'
      {
        // Equipment also gets a random quality grade
        int gradeRoll = GameCanvas.randomRange(1, 100);
        short grade;
        // Example: a gradeRoll of 93 passes 75 and 90 and stops at 98, giving grade 2.
        for(grade = 0; grade < dropChances.length && gradeRoll > dropChances[grade]; grade++);
        spawnPickup(itemId, grade, posX, posY);
        break;
      }

    default:
      spawnPickup(itemId, 0, posX, posY);
      break;
    }
    return itemId;
  }

  /**
   * Counts monsters that are alive with health above 0, inside mapMinX to mapPixelWidth when
   * mapBoundsOnly is set, otherwise inside 0 to mapPixelRight.
   */
  public static int countAlive(boolean mapBoundsOnly)
  {
    int count = 0;
    for(int i = 0; i < entityCount; i++)
    {
      if(entities[i].kind >= 45 || !entities[i].alive || entities[i].health <= 0)
        continue;
      if(mapBoundsOnly)
      {
        if(entities[i].posX >= GameCanvas.mapMinX && entities[i].posX <= GameCanvas.mapPixelWidth)
          count++;
      } else
      if(entities[i].posX >= 0 && entities[i].posX <= GameCanvas.mapPixelRight)
        count++;
    }

    return count;
  }

  public void updatePlayer()
  {
    // Terrain and hits are resolved before lastX and lastY are recorded, so the next landing test
    // compares against the position this pass accepted.
    checkTerrain();
    lastX = posX;
    lastY = posY;
    if(cooldown > 0)
      cooldown--;
    if(companion != null && companion.alive)
    {
      // The companion rides 20 pixels above the top of the player's box.
      companion.posX = posX;
      companion.posY = (posY + hitTop) - 20;
    }
    // A frozen player skips timers, regeneration and input for the tick.
    if(freezeTicks > 0)
    {
      freezeTicks--;
      return;
    }
    if(damageTicks > 0)
      damageTicks--;
    // Expert mode restores 5 percent of maxMp every 10 ticks.
    if(GameCanvas.sceneTick % 10 == 0 && expertMode)
    {
      mp += maxMp * 5 / 100;
      mp = Math.min(mp, maxMp);
    }
    switch(playerAction)
    {
    case 0: // '\0'
    case 2: // '\002'
    case 3: // '\003'
    case 4: // '\004'
    case 8: // '\b'
    case 9: // '\t'
    case 11: // '\013'
    case 13: // '\r'
    case 14: // '\016'
    case 15: // '\017'
    case 16: // '\020'
    case 17: // '\021'
    case 18: // '\022'
    case 19: // '\023'
    case 20: // '\024'
    case 23: // '\027'
    case 24: // '\030'
    case 25: // '\031'
      // A jump or air jump turns into falling (action 9) once speedY stops being negative.
      if((playerAction == 2 || playerAction == 8) && speedY >= 0)
        changePlayerAction(9);
      // mapHeight << 4 treats map rows as 16 pixels. Falling 10 pixels below that zeroes hp, moves
      // the player to the respawn point and restarts the game.
      if(posY + hitTop - 10 > GameCanvas.mapHeight << 4)
      {
        hp = 0;
        posX = spawnX;
        posY = spawnY - 5;
        lastX = posX;
        lastY = posY;
        GameCanvas.mapMinX = 0;
        GameCanvas.cameraSnap = true;
        GameCanvas.viewportDirty = true;
        GameCanvas.startGame();
      }
      break;

    case 21: // '\025'
      // Rush lasts 10 ticks: 9 × 3072 = 27648 falls short of 28160 and the tenth tick passes it.
      animTicks += 3072;
      if(animTicks >= 28160)
        changePlayerAction(18);
      break;

    case 22: // '\026'
      // Action 22 moves the player when its animation ends: 30 pixels left of a target with
      // facingLeft set, 30 right otherwise, facing the opposite way from the target and clamped to
      // the map bounds.
      if(animationEnded)
      {
        if(target == null)
          target = findNearestTarget();
        if(target != null)
        {
          facingLeft = !target.facingLeft;
          posX = target.posX + (target.facingLeft ? -30 : 30);
          posX = GameCanvas.clampValue(posX, GameCanvas.mapMinX, GameCanvas.mapPixelWidth);
          posY = target.posY;
          lastX = posX;
          lastY = posY;
          GameCanvas.cameraSnap = true;
          GameCanvas.viewportDirty = true;
          changePlayerAction(4);
        } else
        {
          changePlayerAction(4);
        }
      }
      break;

    case 5: // '\005'
      // Death waits for its animation or 1600 ms from the time changePlayerAction(5) stored,
      // whichever comes first.
      if(System.currentTimeMillis() - GameCanvas.lastTick > 1600L || animationEnded)
        GameCanvas.startGame();
      return;

    case 1: // '\001'
      animTicks += 3072;
      if(animTicks >= 28160)
      {
        walking = false;
        walkReleaseTick = 0;
        changePlayerAction(4);
      }
      break;

    // A block holds until the cooldown runs out.
    case 6: // '\006'
      if(cooldown <= 0)
        changePlayerAction(4);
      break;

    case 7: // '\007'
      if(animationEnded)
        changePlayerAction(4);
      break;

    default:
      break;
    }
    // Input is read only in scene 3.
    if(GameCanvas.scene == 3)
    {
      if(GameCanvas.isLeftPressed())
      {
        // Pressing against the facing cancels walking; during a cooldown it also becomes a
        // buffered block.
        if(!player.facingLeft)
        {
          walking = false;
          walkReleaseTick = 0;
          if(cooldown > 0)
          {
            bufferedTick = GameCanvas.sceneTick;
            bufferedAction = 6;
            changePlayerAction(6);
          }
        }
        if(cooldown <= 0 || player.facingLeft)
        {
          // Swings 15 to 17 and 23 to 25 keep their facing while the direction is held.
          if(playerAction != 15 && playerAction != 16 && playerAction != 17 && playerAction != 23 && playerAction != 24 && playerAction != 25)
            player.facingLeft = true;
          changePlayerAction(0);
        }
      } else
      if(GameCanvas.isRightPressed())
      {
        if(player.facingLeft)
        {
          walking = false;
          walkReleaseTick = 0;
          if(cooldown > 0)
          {
            bufferedTick = GameCanvas.sceneTick;
            bufferedAction = 6;
            changePlayerAction(6);
          }
        }
        if(cooldown <= 0 || !player.facingLeft)
        {
          if(playerAction != 15 && playerAction != 16 && playerAction != 17 && playerAction != 23 && playerAction != 24 && playerAction != 25)
            player.facingLeft = false;
          changePlayerAction(0);
        }
      } else
      {
        // On release the tick is remembered so a quick second press becomes a dash.
        if(walking)
        {
          walkReleaseTick = GameCanvas.sceneTick;
          walking = false;
        } else
        {
          walkReleaseTick = 0;
        }
        if(playerAction == 0)
        {
          changePlayerAction(4);
        }
      }
      // Key 1 jumps 80 pixels from the ground, or 40 as the one air jump.
      if(GameCanvas.isPressed(1))
      {
        if(playerAction != 2 && playerAction != 9)
          startJump(2, 0, 80);
        else
          startJump(8, 0, 40);
      } else
      if(GameCanvas.isPressed(128) || GameCanvas.isPressed(2))
      {
        // Keys 128 and 2 first face left or right, then jump with forward distance 100, or 60 in
        // the air.
        if(GameCanvas.isPressed(128))
        {
          if(!player.facingLeft)
            player.facingLeft = true;
        } else
        if(GameCanvas.isPressed(2) && player.facingLeft)
          player.facingLeft = false;
        if(playerAction != 2 && playerAction != 9)
          startJump(2, 100, 80);
        else
          startJump(8, 60, 40);
      } else
      if(GameCanvas.isPressed(256))
      {
        // On the ground the attack key first tries to interact; a positive result (talk, save
        // screen, pickup) uses up the press. In the air it becomes action 11, and otherwise
        // fireSkill runs with the press buffered.
        int atkResult = 0;
        if(playerAction == 0 || playerAction == 4)
          atkResult = checkHits(false, true);
        if(atkResult <= 0)
          if(playerAction == 2 || playerAction == 8 || playerAction == 9)
          {
            changePlayerAction(11);
          } else
          {
            bufferedTick = GameCanvas.sceneTick;
            bufferedAction = 11;
            fireSkill();
          }
      } else
      if(GameCanvas.isPressed(512))
      {
        // Key 512 moves the lock-on.
        findNearestTarget();
      } else
      if(GameCanvas.isPressed(32))
      {
        if(tutorialMode)
        {
          // In tutorial mode, hotkeys work only after the first parry. The first use of each one
          // also runs its hint script.
          if(!awaitingParry)
          {
            startHintScript(63, hotkey7Hint);
            hotkey7Hint = false;
            useHotkey(hotkeys[0]);
          }
        } else
        {
          useHotkey(hotkeys[0]);
        }
      } else
      if(GameCanvas.isPressed(8))
      {
        if(tutorialMode)
        {
          if(!awaitingParry)
          {
            startHintScript(64, hotkey9Hint);
            hotkey9Hint = false;
            useHotkey(hotkeys[1]);
          }
        } else
        {
          useHotkey(hotkeys[1]);
        }
      } else
      if(GameCanvas.isPressed(1024))
      {
        if(tutorialMode)
        {
          if(!awaitingParry)
          {
            startHintScript(65, hotkey0Hint);
            hotkey0Hint = false;
            useHotkey(hotkeys[2]);
          }
        } else
        {
          useHotkey(hotkeys[2]);
        }
      }
      // Key 16 holds action 10 only from idle or walking; letting go returns to idle.
      if(GameCanvas.isHeld(16))
        changePlayerAction(10);
      else
      if(playerAction == 10)
        changePlayerAction(4);
    }
  }

  /**
   * Runs the script in scene 8 only when firstTime is set; callers pass a first-use flag.
   */
  public static void startHintScript(int scriptId, boolean firstTime)
  {
    if(firstTime)
    {
      Resources.startScript(scriptId);
      GameCanvas.switchScene(8);
    }
  }

  /**
   * Example: a weapon with column 13 of 15 picks the alternate swing 23 + comboCount on rolls of 1
   * to 15 and the normal swing otherwise.
   */
  public void fireSkill()
  {
    if(GameCanvas.sceneTick - lastHitTick >= 8)
      comboCount = 0;
    if(equipped[8] >= 0 && itemStats[equipped[8]][13] > 0)
    {
      if(GameCanvas.randomRange(1, 100) <= itemStats[equipped[8]][13])
        changePlayerAction(23 + comboCount);
      else
        changePlayerAction(15 + comboCount);
    } else
    {
      changePlayerAction(15 + comboCount);
    }
  }

  /**
   * attacker.extraData must not be null; for effects entry 0 is their damage, while monster damage
   * comes from monsterStats.
   */
  public void attackTarget(Actor attacker)
  {
    int attackerKind = attacker.kind;
    int dmg = calcDamage(attackerKind, attacker.state, attacker.extraData[0]);
    // With currentLevel at 0 the hit still shows a number and knocks the player back, but takes
    // no hp.
    if(GameCanvas.currentLevel != 0)
      hp -= dmg;
    player.damageShown = dmg;
    player.damageTicks = 5;
    // The impact effect appears on the edge of the player's box that faces the attacker.
    spawnEffect(53, 10, attacker.posX < player.posX, false, player.posX + (attacker.posX > player.posX ? player.hitLeft : player.hitRight), player.posY, 0, 0, 0);
    if(hp <= 0)
    {
      hp = 0;
      changePlayerAction(5);
    } else
    {
      changePlayerAction(3);
      hitStun = 15;
      // 1536 pushes 6 pixels a tick; attackers of kind 44 and up push 10.
      int knockback = 1536;
      if(attackerKind >= 44)
        knockback = 2560;
      // The player's speedX runs along its facing, so the sign is chosen from both facing and
      // attacker side to push the player away.
      player.speedX = attacker.posX > player.posX ? (player.facingLeft ? knockback : -knockback) : player.facingLeft ? -knockback : knockback;
    }
  }

  /**
   * Returns the player's melee damage for a swing state. Example: with attack 20 to 30, state 18
   * reads actionStats row 7 at 130 percent, and a roll of 25 gives 25 × 130 / 100 = 32. States not
   * listed deal 0.
   */
  public static int calcCritBonus(int state)
  {
    int dmg = 0;
    // While the tutorial awaits the first parry, player attacks deal nothing.
    if(tutorialMode && awaitingParry)
      return dmg;
    switch(state)
    {
    default:
      break;

    case 11: // '\013'
    case 15: // '\017'
    case 16: // '\020'
    case 17: // '\021'
      dmg = GameCanvas.randomRange(attackMin, attackMax);
      break;

    case 18: // '\022'
    case 19: // '\023'
    case 20: // '\024'
    case 23: // '\027'
    case 24: // '\030'
    case 25: // '\031'
      dmg = (GameCanvas.randomRange(attackMin, attackMax) * actionStats[state - 11][3]) / 100;
      break;
    }
    return dmg;
  }

  /**
   * Damage taken by the player from an attacker kind, never below 1. Example: an effect in state 4
   * with damage 160 against magicResist 20 deals 30 × 160 / 100 - 5 = 43.
   */
  public static int calcDamage(int kind, int state, int baseDamage)
  {
    int defense = 0;
    int dmg;
    int baseValue;
    if(kind == 53)
    {
      dmg = damageScale[state] * baseDamage / 100 - (magicResist >> 2);
    } else
    {
      if(kind == 54)
      {
        baseValue = 100;
        dmg = (baseValue * baseDamage) / 100 - magicResist;
      } else
      {
        // Long rows give the damage of attack states 8, 9 and 10; other states there deal 0 before
        // armor. Short rows use column 9: 70 against armor 40 gives 60.
        if(monsterStats[kind].length > 12)
        {
          switch(state)
          {
          case 8: // '\b'
            defense = monsterStats[kind][22];
            break;

          case 9: // '\t'
            defense = monsterStats[kind][20];
            break;

          case 10: // '\n'
            defense = monsterStats[kind][21];
            break;
          }
        } else
        {
          defense = monsterStats[kind][9];
        }
        dmg = defense - (armor >> 2);
      }
    }
    return Math.max(dmg, 1);
  }

  /**
   * Checks mp only; the cost is paid in changePlayerAction, which may still refuse the action.
   * Example: skill 1 needs the 60 mp of row 8 and becomes action 19.
   */
  public void useHotkey(int skillType)
  {
    if(skillType == -1)
      return;
    switch(skillType)
    {
    case 0: // '\0'
    case 1: // '\001'
    case 2: // '\002'
    case 3: // '\003'
    case 4: // '\004'
      if(mp >= actionStats[18 + skillType - 11][2])
      {
        changePlayerAction(18 + skillType);
      } else
      {
        GameCanvas.showTip(messages[0]);
        break;
      }
      break;

    // Both skills are checked against the cost of the action-13 row, 30 mp.
    case 5: // '\005'
    case 6: // '\006'
      if(mp >= actionStats[2][2])
      {
        selectedSkill = skillType;
        changePlayerAction(13);
      } else
      {
        GameCanvas.showTip(messages[0]);
      }
      break;
    }
  }

  /**
   * Raises at most one level per call, and any experience beyond the threshold is lost because exp
   * resets to 0.
   */
  public static void checkLevelUp()
  {
    int nextLevel = level + 1;
    if(exp >= 500 * nextLevel + 100 * nextLevel * nextLevel)
    {
      level = nextLevel;
      recalcStats();
      hp = maxHp;
      mp = maxMp;
      exp = 0;
      GameCanvas.showTip("\u5347\u7EA7\uFF01");
    }
  }

  /**
   * Example, normal mode level 3 with nothing equipped: armor 15, baseDamage 25, magicResist 15,
   * maxHp and maxMp 230. With no weapon the damage range is 0 to 1, so attack is (30 + 0) / 2 = 15
   * to (30 + 1) / 2 = 15, and armor ends at 15 + defenseBonus + 15.
   */
  public static void recalcStats()
  {
    int weaponMinDmg = 0;
    int weaponMaxDmg = 1;
    if(expertMode)
    {
      armor = level * 10;
      baseDamage = level * 10 + 30;
      magicResist = level * 10;
      maxHp = 200 + level * 20;
      maxMp = 200 + level * 20;
    } else
    {
      armor = level * 5;
      baseDamage = level * 5 + 10;
      magicResist = level * 5;
      maxHp = 200 + level * 10;
      maxMp = 200 + level * 10;
    }
    int nextLevel = level + 1;
    nextLevelExp = 500 * nextLevel + 100 * nextLevel * nextLevel;
    for(int i = 0; i < equipped.length; i += 2)
    {
      byte itemTypeId = equipped[i];
      byte upgradeLevel = equipped[i + 1];
      if(itemTypeId < 0)
        continue;
      switch(itemStats[itemTypeId][0])
      {
      case 2: // '\002'
        // The grade bonus in column 9 + grade goes only to the stat that column 8 names.
        maxHp += itemStats[itemTypeId][3] + (itemStats[itemTypeId][8] == 2 ? itemStats[itemTypeId][9 + upgradeLevel] : 0);
        maxMp += itemStats[itemTypeId][4] + (itemStats[itemTypeId][8] == 3 ? itemStats[itemTypeId][9 + upgradeLevel] : 0);
        armor += itemStats[itemTypeId][5] + (itemStats[itemTypeId][8] == 4 ? itemStats[itemTypeId][9 + upgradeLevel] : 0);
        baseDamage += itemStats[itemTypeId][6] + (itemStats[itemTypeId][8] == 5 ? itemStats[itemTypeId][9 + upgradeLevel] : 0);
        magicResist += itemStats[itemTypeId][7] + (itemStats[itemTypeId][8] == 6 ? itemStats[itemTypeId][9 + upgradeLevel] : 0);
        break;

      case 3: // '\003'
        short minBase = itemStats[itemTypeId][2];
        short maxBase = itemStats[itemTypeId][3];
        // Example: item 1 at grade 3 reads columns 10 and 11, giving 75 + 0 to 125 + 50.
        short minBonus = itemStats[itemTypeId][4 + 2 * upgradeLevel];
        short maxBonus = itemStats[itemTypeId][5 + 2 * upgradeLevel];
        weaponMinDmg = minBase + minBonus;
        weaponMaxDmg = maxBase + maxBonus;
        break;
      }
    }

    if(expertMode)
    {
      attackMin = (level * 20 + weaponMinDmg) / 2;
      attackMax = (level * 20 + weaponMaxDmg) / 2;
    } else
    {
      attackMin = (level * 10 + weaponMinDmg) / 2;
      attackMax = (level * 10 + weaponMaxDmg) / 2;
    }
    attackMin += attackBonus;
    attackMax += attackBonus;
    armor += defenseBonus;
    armor += 15;
  }

  /**
   * Distance is half the Manhattan distance; non-monsters and actors in state 6 are skipped. With
   * no target it takes the nearest. With a target it moves to the last scanned actor farther away
   * than the target, or to the nearest when none is farther.
   */
  public static Actor findNearestTarget()
  {
    Actor nearestEnemy = null;
    Actor mobilityTarget = null;
    int bestDist = Integer.MAX_VALUE;
    for(int i = 0; i < activeCount; i++)
    {
      if(activeEntities[i].kind >= 45 || activeEntities[i].state == 6)
        continue;
      int dist = (Math.abs(activeEntities[i].posX - player.posX) + Math.abs(activeEntities[i].posY - player.posY)) >> 1;
      if(target != null && dist > ((Math.abs(target.posX - player.posX) + Math.abs(target.posY - player.posY)) >> 1) && activeEntities[i] != target)
        nearestEnemy = activeEntities[i];
      if(dist < bestDist)
      {
        bestDist = dist;
        mobilityTarget = activeEntities[i];
      }
    }

    if(target != null)
    {
      if(nearestEnemy == null)
        target = mobilityTarget;
      else
        target = nearestEnemy;
    } else
    {
      target = mobilityTarget;
    }
    return target;
  }

  /**
   * Action 2 starts only from idle or walking; action 8 only during action 2 or 9 and once until
   * rushUsed is cleared. Other actions do nothing.
   */
  public static void startJump(int action, int distance, int height)
  {
    switch(action)
    {
    case 8: // '\b'
      if((playerAction == 2 || playerAction == 9) && !rushUsed)
      {
        rushUsed = true;
        computeLaunch(height, distance);
        setPlayerAction(action, launchSpeedX, launchSpeedY, false, true);
      }
      break;

    default:
      break;

    case 2: // '\002'
      if(playerAction == 4 || playerAction == 0)
      {
        computeLaunch(height, distance);
        setPlayerAction(action, launchSpeedX, launchSpeedY, false, true);
      }
      break;
    }
  }

  public static void setPlayerAction(int action, int speedX, int speedY, boolean looping, boolean forceTransition)
  {
    // playerAction always mirrors the player's state, and code elsewhere tests playerAction
    // instead of player.state.
    player.speedX = speedX;
    player.speedY = speedY;
    playerAction = action;
    player.looping = looping;
    player.setState(action, forceTransition);
  }

  /**
   * Each case checks the current action before switching, so a request from a disallowed action is
   * dropped without notice. mp costs come from actionStats[action - 11][2].
   */
  public static void changePlayerAction(int action)
  {
    switch(action)
    {
    case 5: // '\005'
      GameCanvas.lastTick = System.currentTimeMillis();
      setPlayerAction(action, 0, player.speedY, false, false);
      break;

    case 13: // '\r'
      // Skill 13 needs an on-screen target, no grab already alive, and idle or walking.
      if(target != null && target.onScreen && !gateLeft.alive && (playerAction == 4 || playerAction == 0))
      {
        mp -= actionStats[action - 11][2];
        mp = Math.max(mp, 0);
        if(selectedSkill == 5)
        {
          gateLeft.posX = target.posX;
          gateLeft.posY = target.posY + 3;
          gateLeft.looping = false;
          gateLeft.setState(0, true);
          gateLeft.extraData[0] = 0;
          gateLeft.alive = true;
          setPlayerAction(action, 0, 0, false, true);
        } else
        if(selectedSkill == 6)
        {
          target.speedX = 0;
          target.speedY = 0;
          // The freeze lasts half of baseDamage in ticks: baseDamage 25 gives 12.
          target.freezeTicks = (baseDamage * 50) / 100;
          gateRight.looping = false;
          gateRight.setState(1, true);
          setPlayerAction(action, 0, 0, false, true);
        }
      }
      break;

    // Rush moves forward at 3072, 12 pixels a tick, for the 10 ticks updatePlayer counts.
    case 21: // '\025'
      if(playerAction == 4 || playerAction == 0 || playerAction == 3)
      {
        mp -= actionStats[action - 11][2];
        mp = Math.max(mp, 0);
        player.animTicks = 0;
        setPlayerAction(action, 3072, 0, true, false);
      }
      break;

    case 10: // '\n'
      if(playerAction == 4 || playerAction == 0)
        setPlayerAction(action, 0, 0, false, false);
      break;

    default:
      break;

    case 7: // '\007'
      // A parry only follows a block, and it hides the companion.
      if(playerAction == 6)
      {
        setPlayerAction(action, 0, 0, false, false);
        companion.alive = false;
      }
      break;

    case 3: // '\003'
      if(playerAction != 5)
        setPlayerAction(action, 0, 0, false, false);
      break;

    case 6: // '\006'
      if(playerAction == 4 || playerAction == 0)
        setPlayerAction(action, 0, 0, false, false);
      // After a swing has finished its animation a block replaces it, restarting even if already
      // blocking.
      if(playerAction == 15 || playerAction == 16 || playerAction == 17 || playerAction == 23 || playerAction == 24 || playerAction == 25)
        if(player.animationEnded)
          setPlayerAction(action, 0, 0, false, true);
      break;

    case 9: // '\t'
      setPlayerAction(action, player.speedX, player.speedY, false, true);
      break;

    case 11: // '\013'
      setPlayerAction(action, player.speedX, player.speedY, false, true);
      break;

    case 18: // '\022'
    case 19: // '\023'
    case 20: // '\024'
    case 22: // '\026'
    case 23: // '\027'
    case 24: // '\030'
    case 25: // '\031'
      // Skill actions pay mp only when started from idle, walking, hurt or rush.
      if(playerAction == 4 || playerAction == 0 || playerAction == 3 || playerAction == 21)
      {
        mp -= actionStats[action - 11][2];
        mp = Math.max(mp, 0);
        setPlayerAction(action, 0, 0, false, false);
      }
      // An alternate swing that has finished can chain straight into the next.
      if(playerAction == 23 || playerAction == 24 || playerAction == 25)
        if(player.animationEnded)
          setPlayerAction(action, 0, 0, false, true);
      break;

    case 15: // '\017'
    case 16: // '\020'
    case 17: // '\021'
      // Combo swings start from idle, walking or hurt; a running swing is replaced only once its
      // animation ends.
      if(playerAction == 4 || playerAction == 0 || playerAction == 3)
        setPlayerAction(action, 0, 0, false, false);
      if(playerAction == 15 || playerAction == 16 || playerAction == 17)
        if(player.animationEnded)
          setPlayerAction(action, 0, 0, false, true);
      break;

    case 4: // '\004'
      // A buffered attack or block right after a combo hit takes precedence
      if((playerAction == 15 || playerAction == 16 || playerAction == 17 || playerAction == 23 || playerAction == 24 || playerAction == 25) && GameCanvas.sceneTick - bufferedTick <= 2)
      {
        if(bufferedAction == 11)
        {
          player.fireSkill();
          break;
        }
        if(bufferedAction == 6)
        {
          changePlayerAction(6);
          break;
        }
      }
      // Reaching idle re-arms the air jump.
      rushUsed = false;
      setPlayerAction(action, 0, 0, true, false);
      break;

    case 0: // '\0'
      // Starting to walk within 2 ticks of releasing a walk (walkReleaseTick) becomes a dash, as a
      // double tap.
      if(playerAction == 4)
        if(GameCanvas.sceneTick - walkReleaseTick <= 2)
        {
          changePlayerAction(1);
          return;
        } else
        {
          walking = true;
          rushUsed = false;
          setPlayerAction(action, 1536, 0, true, false);
        }
      // Walking in the air gives forward speed only if the jump had none.
      if((playerAction == 2 || playerAction == 9) && player.speedX == 0)
        player.speedX = 1536;
      break;

    case 1: // '\001'
      if(playerAction == 4 || playerAction == 0)
      {
        player.animTicks = 0;
        walkReleaseTick = 0;
        // Dash moves at 2560, 10 pixels a tick, for 10 ticks.
        setPlayerAction(action, 2560, 0, true, false);
      }
      break;
    }
  }

  // Computes the launch speeds needed to rise the given height and cover the given distance
  public static void computeLaunch(int height, int distance)
  {
    // Both inputs become 8.8 fixed point. The loop counts the ticks of a climb whose rise per tick
    // grows as 512, 1024, 1536 and so on. That mirrors gravity adding 512 per tick, so an upward
    // speed of ticks * 512 comes to rest after exactly that many ticks. Example: height 80 becomes
    // 20480, and 512 * (9 * 10 / 2) = 23040 is the first total that covers it, so ticks is 9.
    height <<= 8;
    distance <<= 8;
    int ticks = 0;
    int currentDist = 512;
    int travelDist = currentDist;
    // height must be positive. At zero or below the loop never runs, ticks stays 0, and the
    // division below throws ArithmeticException.
    while(height > 0) 
    {
      height -= travelDist;
      travelDist += currentDist;
      ticks++;
    }
    // Continuing the example, launchSpeedY is -4608, which applyMovement clamps to -3584. With
    // distance 100, 25600 / 4608 truncates to 5, so launchSpeedX is 1280, five pixels per tick.
    launchSpeedY = -(ticks << 9);
    launchSpeedX = (distance / (ticks << 9)) << 8;
  }

  /**
   * Tests the player's box against each active actor. Returns 2 after taking a pickup, 1 when a
   * dialogue, save screen or guard script starts, -1 when the player landed on a platform, else 0.
   * With isMelee the box grows by the swing's reach and damages monsters on hit frames; without it
   * monster contact hurts the player.
   */
  public int checkHits(boolean isMelee, boolean interacting)
  {
    if(isMelee)
    {
      boolean onHitFrame = false;
      // Melee only counts on the swing's listed hit frames, indexed by playerAction - 11. On other
      // frames the box test runs as plain body contact.
      for(int i = 0; i < hitFrames[playerAction - 11].length; i++)
      {
        if(player.frameIndex != hitFrames[playerAction - 11][i])
          continue;
        onHitFrame = true;
        break;
      }

      isMelee = onHitFrame;
    }
    int attackerLeft = player.posX + player.hitLeft;
    // The melee box reaches column 0 pixels further on the facing side, and column 1 pixels
    // higher.
    if(isMelee)
      attackerLeft -= player.facingLeft ? actionStats[playerAction - 11][0] : 0;
    int attackerRight = player.posX + player.hitRight;
    if(isMelee)
      attackerRight += !player.facingLeft ? actionStats[playerAction - 11][0] : 0;
    int attackerTop = player.posY + player.hitTop;
    if(isMelee)
      attackerTop -= actionStats[playerAction - 11][1];
    // Action 10 lowers the box's top by 35 pixels.
    if(playerAction == 10)
      attackerTop += 35;
    int attackerBottom = player.posY + player.hitBottom;
    int hitCount = 0;
    int result = 0;
    for(int i = 0; i < activeCount; i++)
    {
      Actor victim = activeEntities[i];
      if(victim == null || victim == player || !victim.alive)
        continue;
      int victimLeft = victim.posX + victim.hitLeft;
      int victimRight = victim.posX + victim.hitRight;
      boolean isAnimating = false;
      // Monsters below kind 42 in states 8 and up reach 25 pixels further on the side they travel
      // toward with positive speedX; kinds 42 to 44 in state 8 reach 35, or 45 for kind 43.
      // isAnimating marks these attacking victims so a block can parry them.
      if(victim.kind < 42 && victim.state >= 8)
      {
        isAnimating = true;
        victimLeft -= victim.facingLeft ? 0 : 25;
        victimRight += !victim.facingLeft ? 0 : 25;
      }
      if(victim.kind >= 42 && victim.kind < 45 && victim.state == 8)
      {
        isAnimating = true;
        if(victim.kind == 43)
        {
          victimLeft -= victim.facingLeft ? 0 : 45;
          victimRight += !victim.facingLeft ? 0 : 45;
        } else
        {
          victimLeft -= victim.facingLeft ? 0 : 35;
          victimRight += !victim.facingLeft ? 0 : 35;
        }
      }
      int victimTop = victim.posY + victim.hitTop;
      int victimBottom = victim.posY + victim.hitBottom;

      if(victim.kind == 53)
      {
        // Effects use the per-state box in hitBoxes instead of their own bounds. The offsets are
        // ordered top, bottom, left, right.
        victimLeft = victim.posX + hitBoxes[victim.state][2];
        victimRight = victim.posX + hitBoxes[victim.state][3];
        victimTop = victim.posY + hitBoxes[victim.state][0];
        victimBottom = victim.posY + hitBoxes[victim.state][1];
      }
      if(!GameCanvas.rectsOverlap(attackerLeft, attackerTop, attackerRight, attackerBottom, victimLeft, victimTop, victimRight, victimBottom))
        continue;
      if(isMelee)
      {
        // Melee skips victims in states 6, 3 and 5, so an actor already knocked down cannot be hit
        // again until it recovers.
        if(victim.kind < 45 && victim.state != 6 && victim.state != 3 && victim.state != 5)
        {
          target = victim;
          int dmg = calcCritBonus(player.state);
          boolean criticalHit = false;
          // Only swings 11 to 17 can crit, using weapon column 12 as percent chance; a crit
          // doubles the damage.
          if(player.state <= 17)
          {
            int chance = GameCanvas.randomRange(1, 100);
            if(equipped[8] >= 0 && itemStats[equipped[8]][12] > 0 && chance <= itemStats[equipped[8]][12])
            {
              criticalHit = true;
              dmg <<= 1;
            }
          }
          victim.health -= dmg;
          victim.damageShown = dmg;
          victim.damageTicks = 5;
          // Victims in states below 7 stop and switch to 3 on a critical hit while the calling
          // actor is not frozen, otherwise to 2; victims in attack states keep attacking.
          if(victim.state < 7)
          {
            victim.speedX = 0;
            victim.speedY = 0;
            if(criticalHit && freezeTicks <= 0)
            {
              GameCanvas.showTip(messages[4]);
              victim.setState(3, true);
            } else
            {
              victim.setState(2, true);
            }
          }
          int yOffset = 0;
          if(victim.kind == 43 || victim.kind == 44)
            yOffset = 14;
          spawnEffect(53, 10, !player.facingLeft, false, 
              victim.posX + (player.posX > victim.posX ? victim.hitLeft : victim.hitRight), 
              victim.posY - yOffset, 0, 0, 0);
          // The local hitCount makes comboCount rise once per call even when one swing hits
          // several victims.
          switch(player.state)
          {
          case 15: // '\017'
          case 16: // '\020'
            victim.hitCount++;
            if(hitCount == 0)
            {
              comboCount++;
              lastHitTick = GameCanvas.sceneTick;
              hitCount = 1;
            }
            break;

          case 17: // '\021'
            victim.hitCount++;
            comboCount = 0;
            break;

          case 18: // '\022'
            // Swing 18 knocks the victim away at 2560, signed from both facings.
            victim.speedX = victim.facingLeft ? (player.facingLeft ? -2560 : 2560) : (player.facingLeft ? 2560 : -2560);
            break;

          case 19: // '\023'
            victim.setState(4, true);
            // computeLaunch(50, 0) needs 7 ticks (512 × 28 = 14336 covers 12800), so the victim
            // rises at -3584.
            computeLaunch(50, 0);
            victim.speedX = 0;
            victim.speedY = launchSpeedY;
            break;

          case 21: // '\025'
            // A rush that connects turns into action 18.
            changePlayerAction(18);
            break;

          case 23: // '\027'
          case 24: // '\030'
            victim.hitCount++;
            if(hitCount == 0)
            {
              comboCount++;
              lastHitTick = GameCanvas.sceneTick;
              hitCount = 1;
            }
            break;

          case 25: // '\031'
            victim.hitCount++;
            comboCount = 0;
            break;

          default:
            break;
          }
          if(victim.freezeTicks > 0)
          {
            victim.speedX = 0;
            victim.speedY = 0;
          }
          // Reaching the stagger count makes the victim face the player's way and counterattack at
          // once: a wind-up for most kinds, a state-9 slam for kind 42.
          if(victim.hitCount >= monsterStats[victim.kind][8] && !expertMode)
          {
            victim.facingLeft = player.facingLeft;
            victim.hitCount = 0;
            if(victim.kind < 42)
            {
              victim.doAction(7, 8, true);
            } else
            if(victim.kind == 42)
            {
              victim.speedX = 0;
              victim.setState(9, true);
              spawnEffect(53, 9, false, false, victim.posX, victim.posY + 1, 0, 0, monsterStats[victim.kind][22]);
            } else
            if(victim.kind == 43 || victim.kind == 44)
            {
              victim.speedX = 0;
              victim.doAction(7, 8, true);
              summonCompanion(victim);
            }
          }
          // A kill resets the victim's motion and freeze, plays state 3, and grants loot and
          // experience once, since health is set to 0 and dead states are skipped afterwards.
          if(victim.health <= 0)
          {
            victim.freezeTicks = 0;
            victim.speedX = 0;
            victim.speedY = 0;
            victim.setState(3, true);
            onMonsterKilled(victim.kind, victim.posX, victim.posY);
            victim.visible = true;
            victim.health = 0;
          }
        }
      } else
      if(victim.kind < 45)
      {
        // Contact hurts only when the player is not invulnerable, dashing or dead, and the victim
        // is not in state 6 or 3.
        if(hitStun <= 0 && playerAction != 1 && playerAction != 5 && victim.state != 6 && victim.state != 3)
        {
          if(isAnimating)
          {
            if(playerAction == 6)
            {
              // Blocking an attack restores magic
              changePlayerAction(7);
              if(expertMode)
                mp += maxMp * 20 / 100;
              else
                mp += maxMp * 40 / 100;
              mp = Math.min(mp, maxMp);
              victim.setState(2, true);
              GameCanvas.showTip(messages[3]);
              // The first parry in the tutorial ends its wait and removes the parried actor.
              if(tutorialMode && awaitingParry)
              {
                startHintScript(62, awaitingParry);
                awaitingParry = false;
                victim.alive = false;
              }
            } else
            if(playerAction != 7)
            {
              attackTarget(victim);
            }
            // A dashing victim (state 9) that touches the player stops and returns to state 1.
            if(victim.state == 9)
            {
              victim.speedX = 0;
              victim.looping = true;
              victim.animTicks = 0;
              victim.setState(1, true);
            }
          } else
          {
            attackTarget(victim);
          }
          if(victim.kind == 39 && monsterStats[victim.kind][7] == 7)
          {
            victim.visible = true;
            victim.speedX = 0;
            victim.setState(6, true);
          }
        }
      } else
      {
        switch(victim.kind)
        {
        default:
          break;

        case 46: // '.'
          // Pickups are taken only when interacting is set. Scanning stops at the first pickup.
          if(interacting)
          {
            GameCanvas.showTip((new StringBuffer()).append(messages[1]).append(equipmentInfo[victim.state][0]).toString());
            if(addItem(victim.state, victim.extraData[0], 1, false))
              victim.alive = false;
            if(tutorialMode)
            {
              startHintScript(57, pickupHint);
              pickupHint = false;
            }
            return 2;
          }
          break;

        case 47: // '/'
        case 48: // '0'
        case 49: // '1'
        case 50: // '2'
        case 51: // '3'
        case 52: // '4'
        case 64: // '@'
          // Touching a talk trigger shows the companion; with interacting set the trigger's script
          // id in extraData[0] starts in scene 8.
          activateCompanion();
          if(interacting)
          {
            Resources.startScript(victim.extraData[0]);
            GameCanvas.switchScene(8);
            return 1;
          }
          break;

        case 76: // 'L'
          activateCompanion();
          if(interacting)
          {
            GameCanvas.switchScene(12);
            return 1;
          }
          break;

        // Kind 56 in state 0 starts its script once and removes itself; in state 1 it sets the map
        // bounds from its extraData, capped at the map width, and removes itself.
        case 56: // '8'
          switch(victim.state)
          {
          case 0: // '\0'
            victim.alive = false;
            Resources.startScript(victim.extraData[0]);
            GameCanvas.switchScene(8);
            return 1;

          case 1: // '\001'
            GameCanvas.mapMinX = victim.extraData[0];
            GameCanvas.mapPixelWidth = victim.extraData[1];
            GameCanvas.mapPixelWidth = Math.min(GameCanvas.mapPixelWidth, GameCanvas.mapWidth * GameCanvas.tileWidth);
            victim.alive = false;
            break;
          }
          break;

        case 53: // '5'
          // Effects hurt the player only on their skillFrames; states 0 and 2 advance to the next
          // state on contact, so a moving effect turns into its impact.
          if(hitStun <= 0 && playerAction != 1 && playerAction != 5 && victim.state < 10)
          {
            boolean inHitFrame = false;
            for(int i2 = 0; i2 < skillFrames[victim.state].length; i2++)
            {
              if(victim.frameIndex != skillFrames[victim.state][i2])
                continue;
              inHitFrame = true;
              break;
            }

            if(inHitFrame)
            {
              if(victim.state == 0 || victim.state == 2)
              {
                victim.speedX = 0;
                victim.speedY = 0;
                victim.setState(victim.state + 1, true);
              }
              attackTarget(victim);
            }
          }
          break;

        case 54: // '6'
          // A kind-54 actor hurts only in state 2 from frame 2 on.
          if(hitStun <= 0 && playerAction != 1 && playerAction != 5 && victim.state == 2 && victim.frameIndex >= 2)
            attackTarget(victim);
          break;
        }
      }
      switch(victim.kind)
      {
      default:
        break;

      case 57: // '9'
        // A guard in state 2 or 3 touched without a melee hit starts its script, then waits 20
        // ticks before it can trigger again.
        if(victim.state != 2 && victim.state != 3 || victim.actionTimer > 0 || isMelee)
          break;
        victim.actionTimer = 20;
        Resources.startScript(victim.extraData[0]);
        GameCanvas.switchScene(8);
        result = 1;
        break;

      case 63: // '?'
      case 66: // 'B'
      case 67: // 'C'
        // Landing on top of a platform actor
        if(lastY <= victim.posY + victim.hitTop && player.posY >= victim.posY + victim.hitTop)
        {
          player.speedY = 0;
          player.posY = victim.posY + victim.hitTop;
          platform = victim;
          // The landing idles the player when a one-shot animation has ended, except during
          // actions 22 and 6, and always ends a fall (action 9).
          if(!player.looping && player.animationEnded && playerAction != 22 && playerAction != 6 || playerAction == 9)
            changePlayerAction(4);
          result = -1;
        }
        break;
      }
    }

    return result;
  }

  /**
   * Snaps the player onto solid tile tops crossed this tick, runs checkHits, and starts a fall
   * when nothing supports the player.
   */
  public void checkTerrain()
  {
    int attackerLeft = player.posX + player.hitLeft;
    int attackerRight = player.posX + player.hitRight;
    int attackerTop = player.posY + player.hitTop;
    // Action 10 lowers the top of the box by 20 pixels, so fewer tile rows are checked.
    if(playerAction == 10)
      attackerTop += 20;
    int attackerBottom = player.posY + player.hitBottom;
    int leftTile = attackerLeft / GameCanvas.tileWidth;
    int topTile = attackerTop / GameCanvas.tileHeight;
    int rightTile = attackerRight / GameCanvas.tileWidth;
    int bottomTile = attackerBottom / GameCanvas.tileHeight;
    boolean flag = true;
    for(int tileX = leftTile; tileX <= rightTile; tileX++)
    {
      if(tileX < 0 || tileX >= GameCanvas.mapWidth)
        continue;
      for(int tileY = topTile; tileY <= bottomTile; tileY++)
      {
        if(tileY < 0 || tileY >= GameCanvas.mapHeight)
          continue;
        // Flags 0, 3 and 4 have walkable tops; negative flags are empty space.
        int tileFlag = GameCanvas.mapFlags[tileY * GameCanvas.mapWidth + tileX];
        if(tileFlag <= -1)
          continue;
        switch(tileFlag)
        {
        case 0: // '\0'
        case 3: // '\003'
        case 4: // '\004'
          // Example, with 16-pixel tiles: lastY 30 and posY 34 cross the top of row 2 at 32, so
          // the player snaps to 32 and stops falling.
          if(lastY <= tileY * GameCanvas.tileHeight && player.posY >= tileY * GameCanvas.tileHeight)
          {
            player.speedY = 0;
            player.posY = tileY * GameCanvas.tileHeight;
            if(!player.looping && player.animationEnded && playerAction != 10 && playerAction != 22 && playerAction != 6 && playerAction != 5 || playerAction == 9)
              changePlayerAction(4);
            flag = false;
          }
          break;
        }
      }

    }

    // The terrain pass also runs combat each tick, as melee whenever the action is 11 or higher. A
    // -1 result means a platform holds the player; anything else clears platform.
    if(checkHits(playerAction >= 11, false) == -1)
    {
      flag = false;
    } else
    {
      platform = null;
    }
    // Unsupported and not rising starts a fall, and a finished air attack also turns into falling.
    if(flag && player.speedY >= 0 && playerAction != 11 && playerAction != 5 || playerAction == 11 && player.animationEnded)
      changePlayerAction(9);
  }

  /**
   * Drives gateLeft during skill 5: it follows the target and, when its animation ends, deals
   * baseDamage and knocks the target down. With no target it disappears.
   */
  public void updateGrab()
  {
    switch(state)
    {
    case 0: // '\0'
      if(target == null)
      {
        alive = false;
        return;
      }
      posX = target.posX;
      posY = target.posY + 3;
      if(animationEnded)
      {
        alive = false;
        target.speedX = 0;
        // baseDamage × 100 / 100 is baseDamage itself.
        int damage = (baseDamage * 100) / 100;
        target.health -= damage;
        target.damageShown = damage;
        target.damageTicks = 5;
        setState(0, true);
        target.setState(3, true);
        // A kill clears target so the grab cannot act on a dead actor.
        if(target.health <= 0)
        {
          onMonsterKilled(target.kind, target.posX, target.posY);
          target = null;
        }
      }
      break;

    default:
      break;

    case 2: // '\002'
      if(animationEnded)
        alive = false;
      break;
    }
  }

  /**
   * Handles falling out of the map and ground contact. doGroundSnap enables the slope push.
   */
  public void updateWalk(boolean doGroundSnap)
  {
    if(visible)
      hitThisFrame = true;
    // A monster that falls more than one pixel below the lowest scroll position dies. A living
    // one counts as a kill, with loot, experience and quest progress; a corpse was counted when it
    // died.
    if(posY + hitTop > GameCanvas.maxScrollY + 149 + 1 && kind < 45)
    {
      alive = false;
      if(health > 0)
        onMonsterKilled(kind, posX, posY);
      if(countAlive(true) == 0)
      {
        GameCanvas.mapMinX = 0;
        GameCanvas.mapPixelWidth = GameCanvas.mapPixelRight;
        markDialogueSeen();
      }
      return;
    }
    // Only the tile under the feet is tested; outside the map or over an empty tile nothing
    // changes.
    int tileX = posX / GameCanvas.tileWidth;
    int tileY = posY / GameCanvas.tileHeight;
    if(tileX < 0 || tileX >= GameCanvas.mapWidth || tileY < 0 || tileY >= GameCanvas.mapHeight)
      return;
    byte terrain = GameCanvas.mapFlags[tileY * GameCanvas.mapWidth + tileX];
    if(terrain <= -1)
      return;
    switch(terrain)
    {
    default:
      break;

    case 0: // '\0'
    case 3: // '\003'
    case 4: // '\004'
      // Kind 36 never lands on tiles.
      if(kind != 36)
      {
        speedY = 0;
        hitThisFrame = false;
        posY = tileY * GameCanvas.tileHeight;
        // Slopes push walkers along
        if((terrain == 3 || terrain == 4) && doGroundSnap && kind != 39)
        {
          // Slope 3 sets facingLeft and slope 4 clears it, and the actor then moves one more
          // speedX step this tick; kind 39 is not pushed.
          facingLeft = terrain == 3;
          posX = (posX << 8) + (facingLeft ? speedX : -speedX) >> 8;
        }
      }
      break;
    }
  }

  /**
   * In state 0 updateWalk runs a second time with the slope push.
   */
  public void updateGround()
  {
    updateWalk(false);
    if(freezeTicks > 0)
    {
      freezeTicks--;
      return;
    }
    if(damageTicks > 0)
      damageTicks--;
    switch(state)
    {
    case 0: // '\0'
      updateWalk(true);
      actionTimer--;
      if(kind <= 11)
      {
        // Example: kind 0 at 2000 of 3000 health is 66 percent; at phaseIndex 0 that is within 70,
        // so two clones of kind 12 appear.
        int hpPercent = (health * 100) / monsterStats[kind][0];
        if(hpPercent <= hpThresholdAttacks[kind][0] && phaseIndex == 2)
          triggerEnrage(hpThresholdAttacks[kind][1]);
        else
        if(hpPercent <= hpThresholdAttacks[kind][2] && phaseIndex == 1)
          triggerEnrage(hpThresholdAttacks[kind][3]);
        else
        if(hpPercent <= hpThresholdAttacks[kind][4] && phaseIndex == 0)
          triggerEnrage(hpThresholdAttacks[kind][5]);
      }
      // Column 7 selects the AI routine; values outside 1 to 6 leave the monster idle.
      switch(monsterStats[kind][7])
      {
      case 1: // '\001'
        updateMelee();
        break;

      case 2: // '\002'
        updateDash();
        break;

      case 3: // '\003'
        updateAmbush();
        break;

      case 4: // '\004'
        updateLunge();
        break;

      case 5: // '\005'
        updateCharge();
        break;

      case 6: // '\006'
        updateGuardAi();
        break;
      }
      break;

    case 1: // '\001'
      actionTimer--;
      if(animationEnded)
        setState(0, true);
      break;

    case 5: // '\005'
    case 2: // '\002'
    case 4: // '\004'
      // Hurt and recovery states return to 0 only after landing.
      if(animationEnded && !hitThisFrame)
      {
        speedX = 0;
        setState(0, true);
      }
      break;

    // A knocked-down monster with no health left goes to state 6 and drops the lock-on; otherwise
    // it recovers in state 5.
    case 3: // '\003'
      if(animationEnded && !hitThisFrame)
      {
        if(health <= 0)
        {
          if(target == this)
            target = null;
          visible = true;
          setState(6, true);
        } else
        {
          setState(5, true);
        }
      }
      break;

    case 6: // '\006'
      if(animationEnded)
      {
        alive = false;
        // The tutorial's closing hint runs when the last monster of level 0 dies after the first
        // parry.
        if(tutorialMode && GameCanvas.currentLevel == 0 && countAlive(true) == 0 && !awaitingParry)
          startHintScript(66, true);
      }
      break;

    case 7: // '\007'
      if(animationEnded && !hitThisFrame)
        setState(8, true);
      break;

    case 8: // '\b'
      if(animationEnded && !hitThisFrame)
      {
        speedX = 0;
        setState(0, true);
        // Attack effects by kind: 6 to 8 drop a kind-54 strike on the player, 9 to 11 an effect 60
        // pixels ahead, and 15 to 17 and 27 to 29 a projectile at column 10 speed.
        switch(kind)
        {
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
          spawnEffect(54, 2, false, false, player.posX, player.posY, 0, 0, monsterStats[kind][9]);
          break;

        case 9: // '\t'
        case 10: // '\n'
        case 11: // '\013'
          spawnEffect(53, 4, false, false, posX + (facingLeft ? 60 : -60), posY + 1, 0, 0, monsterStats[kind][9]);
          break;

        case 15: // '\017'
        case 16: // '\020'
        case 17: // '\021'
          spawnEffect(53, 0, facingLeft, false, posX + (facingLeft ? 10 : -10), posY, monsterStats[kind][10], 0, monsterStats[kind][9]);
          break;

        case 27: // '\033'
        case 28: // '\034'
        case 29: // '\035'
          spawnEffect(53, 0, facingLeft, false, posX + (facingLeft ? 10 : -10), posY, monsterStats[kind][10], 0, monsterStats[kind][9]);
          break;

        default:
          break;
        }
      }
      break;

    default:
      break;
    }
  }

  /**
   * Clones appear 70 pixels on each side of the player; spawnClone returns null and spawns nothing
   * if no actor of that kind exists.
   */
  public void triggerEnrage(int spawnCount)
  {
    phaseIndex++;
    GameCanvas.showTip(messages[5]);
    spawnEffect(53, 14, false, false, player.posX + 70, player.posY, 0, 0, 0);
    spawnEffect(53, 14, false, false, player.posX - 70, player.posY, 0, 0, 0);
    spawnClone(spawnCount, 1, player.posX + 70, player.posY);
    spawnClone(spawnCount, 1, player.posX - 70, player.posY);
  }

  /**
   * Like updateGround for kinds 36 to 41, with AI types 7 to 9 from column 7.
   */
  public void updateFlying()
  {
    updateWalk(false);
    if(freezeTicks > 0)
    {
      freezeTicks--;
      return;
    }
    if(damageTicks > 0)
      damageTicks--;
    switch(state)
    {
    case 2: // '\002'
    case 4: // '\004'
    case 5: // '\005'
      if(animationEnded)
      {
        speedX = 0;
        setState(0, true);
      }
      break;

    case 0: // '\0'
    case 1: // '\001'
      updateWalk(true);
      actionTimer--;
      switch(monsterStats[kind][7])
      {
      case 7: // '\007'
        updateHover();
        break;

      case 8: // '\b'
        updateSwarmFlight();
        break;

      case 9: // '\t'
        updateSpiral();
        break;
      }
      break;

    case 3: // '\003'
      if(animationEnded)
      {
        if(health <= 0)
        {
          if(target == this)
            target = null;
          visible = true;
          setState(6, true);
        } else
        {
          setState(5, true);
        }
      }
      break;

    case 6: // '\006'
      // A dead flyer is removed only once it is on the ground.
      if(animationEnded && !hitThisFrame)
        alive = false;
      break;

    case 9: // '\t'
      if(animationEnded)
        alive = false;
      break;

    default:
      break;
    }
  }

  /**
   * Lifetime of effects. Example: a state-2 effect moving at 1280 lasts 20480 / 1280 = 16 ticks;
   * state 4 lasts 100 ticks.
   */
  public void updateIdle()
  {
    switch(state)
    {
    case 4: // '\004'
      actionTimer++;
      if(actionTimer >= 100)
        alive = false;
      break;

    case 0: // '\0'
    case 2: // '\002'
      animTicks += Math.abs(speedX + speedY);
      if(animTicks >= attackIntervals[state])
      {
        animTicks = 0;
        alive = false;
      }
      break;

    case 1: // '\001'
    case 3: // '\003'
    default:
      if(animationEnded)
        alive = false;
      break;
    }
  }

  public void updateRanged()
  {
    updateWalk(true);
    if(freezeTicks > 0)
    {
      freezeTicks--;
      return;
    }
    if(damageTicks > 0)
      damageTicks--;
    switch(state)
    {
    case 0: // '\0'
      // Once the player is within column 3, actionTimer is set to 10 and nothing on this path
      // lowers it, so the boss keeps fighting from then on.
      if(Math.abs(posX - player.posX) <= monsterStats[kind][3] || actionTimer > 0)
      {
        actionTimer = 10;
        int hpPercent = (health * 100) / monsterStats[kind][0];
        if(hpPercent <= phaseThresholds[1][0] && phaseIndex == 3)
          triggerEnrage(phaseThresholds[1][1]);
        else
        if(hpPercent <= phaseThresholds[1][2] && phaseIndex == 2)
          triggerEnrage(phaseThresholds[1][3]);
        else
        if(hpPercent <= phaseThresholds[1][4] && phaseIndex == 1)
          triggerEnrage(phaseThresholds[1][5]);
        else
        if(hpPercent <= phaseThresholds[1][6] && phaseIndex == 0)
          triggerEnrage(phaseThresholds[1][7]);
        // Example, kind 44 at 60 pixels: not within 50, but within 70, so a roll up to 30 dashes,
        // up to 60 leaps, and up to 100 approaches.
        switch(attackStage)
        {
        case 0: // '\0'
          if(Math.abs(posX - player.posX) <= monsterStats[kind][16])
          {
            int r = GameCanvas.randomRange(1, 100);
            if(r <= monsterStats[kind][17])
            {
              facingLeft = player.posX > posX;
              attackStage = 2;
              speedX = 0;
              doAction(7, 9, true);
            } else
            if(r <= monsterStats[kind][18])
            {
              facingLeft = player.posX > posX;
              attackStage = 3;
              doAction(7, 10, true);
            } else
            if(r <= monsterStats[kind][19])
              attackStage = 1;
          } else
          if(Math.abs(posX - player.posX) <= monsterStats[kind][12])
          {
            int r = GameCanvas.randomRange(1, 100);
            if(r <= monsterStats[kind][13])
            {
              facingLeft = player.posX > posX;
              attackStage = 2;
              speedX = 0;
              doAction(7, 9, true);
            } else
            if(r <= monsterStats[kind][14])
            {
              facingLeft = player.posX > posX;
              attackStage = 3;
              doAction(7, 10, true);
            } else
            if(r <= monsterStats[kind][15])
              attackStage = 1;
          } else
          if(Math.abs(posX - player.posX) <= monsterStats[kind][9])
          {
            int r = GameCanvas.randomRange(1, 100);
            if(r <= monsterStats[kind][10])
            {
              facingLeft = player.posX > posX;
              attackStage = 2;
              speedX = 0;
              doAction(7, 9, true);
            } else
            if(r <= monsterStats[kind][11])
              attackStage = 1;
          } else
          {
            // Beyond every band it always dashes.
            facingLeft = player.posX > posX;
            attackStage = 2;
            speedX = 0;
            doAction(7, 9, true);
          }
          break;

        case 1: // '\001'
          // The approach ends within column 5 with a melee wind-up and summonCompanion.
          if(Math.abs(posX - player.posX) <= monsterStats[kind][5])
          {
            facingLeft = player.posX > posX;
            speedX = 0;
            doAction(7, 8, true);
            summonCompanion(this);
          } else
          {
            patrol(false);
          }
          break;
        }
      }
      break;

    case 1: // '\001'
    case 2: // '\002'
    case 4: // '\004'
    case 5: // '\005'
      if(animationEnded && !hitThisFrame)
      {
        attackStage = 0;
        speedX = 0;
        setState(0, true);
      }
      break;

    case 3: // '\003'
      if(animationEnded && !hitThisFrame)
      {
        if(health <= 0)
        {
          if(target == this)
            target = null;
          speedX = 0;
          setState(6, true);
        } else
        if(GameCanvas.randomRange(1, 100) <= 50)
        {
          facingLeft = player.posX > posX;
          setState(10, true);
        } else
        {
          setState(5, true);
        }
      }
      break;

    case 6: // '\006'
      if(animationEnded)
      {
        alive = false;
        spawnEffect(53, 13, false, false, posX, posY, 0, 0, 0);
      }
      break;

    // Example: the leap uses computeLaunch(60, 40), 8 ticks, so speedY -4096 and speedX (10240 /
    // 4096) << 8 = 512. The dash runs at twice column 2, 2048.
    case 7: // '\007'
      if(animationEnded && !hitThisFrame)
      {
        setState(pendingState, true);
        if(pendingState == 10)
        {
          computeLaunch(60, 40);
          speedX = launchSpeedX;
          speedY = launchSpeedY;
        }
        if(pendingState == 9)
          speedX = monsterStats[kind][2] * 2;
        looping = false;
      }
      break;

    case 10: // '\n'
      if(animationEnded && !hitThisFrame)
      {
        attackStage = 0;
        speedX = 0;
        if(state == 10)
          spawnEffect(53, 9, false, false, posX, posY, 0, 0, monsterStats[kind][22]);
        setState(1, true);
        looping = true;
      }
      break;

    case 8: // '\b'
      if(animationEnded && !hitThisFrame)
      {
        attackStage = 0;
        speedX = 0;
        setState(1, true);
        looping = true;
      }
      break;

    // The dash lasts 14 ticks at 2048: 13 × 2048 = 26624 falls short of 28160.
    case 9: // '\t'
      animTicks += speedX >= 0 ? speedX : -speedX;
      if(animTicks >= 28160)
      {
        speedX = 0;
        animTicks = 0;
        setState(1, true);
        looping = true;
      }
      break;

    default:
      break;
    }
  }

  /**
   * Like updateRanged for kind 42, using phaseThresholds row 0; beyond every band it vanishes into
   * state 12 and reappears next to the player.
   */
  public void updateCharger()
  {
    updateWalk(true);
    if(freezeTicks > 0)
    {
      freezeTicks--;
      return;
    }
    if(damageTicks > 0)
      damageTicks--;
    switch(state)
    {
    case 0: // '\0'
      if(Math.abs(posX - player.posX) <= monsterStats[kind][3] || actionTimer > 0)
      {
        actionTimer = 10;
        int hpPercent = (health * 100) / monsterStats[kind][0];
        if(hpPercent <= phaseThresholds[0][0] && phaseIndex == 3)
          triggerEnrage(phaseThresholds[0][1]);
        else
        if(hpPercent <= phaseThresholds[0][2] && phaseIndex == 2)
          triggerEnrage(phaseThresholds[0][3]);
        else
        if(hpPercent <= phaseThresholds[0][4] && phaseIndex == 1)
          triggerEnrage(phaseThresholds[0][5]);
        else
        if(hpPercent <= phaseThresholds[0][6] && phaseIndex == 0)
          triggerEnrage(phaseThresholds[0][7]);
        switch(attackStage)
        {
        case 0: // '\0'
          if(Math.abs(posX - player.posX) <= monsterStats[kind][16])
          {
            int r = GameCanvas.randomRange(1, 100);
            if(r <= monsterStats[kind][17])
            {
              facingLeft = player.posX > posX;
              attackStage = 4;
              speedX = 0;
              repeatCount = 0;
              doAction(7, 11, true);
            } else
            if(r <= monsterStats[kind][18])
            {
              facingLeft = player.posX > posX;
              attackStage = 3;
              doAction(7, 10, true);
            } else
            if(r <= monsterStats[kind][19])
              attackStage = 1;
          } else
          if(Math.abs(posX - player.posX) <= monsterStats[kind][12])
          {
            int r = GameCanvas.randomRange(1, 100);
            if(r <= monsterStats[kind][13])
            {
              facingLeft = player.posX > posX;
              attackStage = 4;
              speedX = 0;
              repeatCount = 0;
              doAction(7, 11, true);
            } else
            if(r <= monsterStats[kind][14])
            {
              facingLeft = player.posX > posX;
              attackStage = 3;
              doAction(7, 10, true);
            } else
            if(r <= monsterStats[kind][15])
              attackStage = 1;
          } else
          if(Math.abs(posX - player.posX) <= monsterStats[kind][9])
          {
            int r = GameCanvas.randomRange(1, 100);
            if(r <= monsterStats[kind][10])
            {
              facingLeft = player.posX > posX;
              attackStage = 4;
              speedX = 0;
              repeatCount = 0;
              doAction(7, 11, true);
            } else
            if(r <= monsterStats[kind][11])
              attackStage = 1;
          } else
          {
            attackStage = 5;
            speedX = 0;
            doAction(7, 12, true);
          }
          break;

        case 1: // '\001'
          if(Math.abs(posX - player.posX) <= monsterStats[kind][5])
          {
            facingLeft = player.posX > posX;
            speedX = 0;
            doAction(7, 8, true);
          } else
          {
            patrol(false);
          }
          break;
        }
      }
      break;

    case 1: // '\001'
    case 2: // '\002'
    case 4: // '\004'
    case 5: // '\005'
      // After any recovery there is a 25 percent chance to teleport instead of deciding again.
      if(animationEnded && !hitThisFrame)
      {
        speedX = 0;
        if(GameCanvas.randomRange(1, 100) <= 25)
        {
          facingLeft = player.posX > posX;
          setState(12, true);
        } else
        {
          attackStage = 0;
          setState(0, true);
        }
      }
      break;

    case 3: // '\003'
      if(animationEnded && !hitThisFrame)
      {
        if(health <= 0)
        {
          if(target == this)
            target = null;
          speedX = 0;
          setState(6, true);
        } else
        if(GameCanvas.randomRange(1, 100) <= 25)
        {
          facingLeft = player.posX > posX;
          setState(12, true);
        } else
        {
          setState(4, true);
        }
      }
      break;

    case 6: // '\006'
      if(animationEnded)
      {
        alive = false;
        spawnEffect(53, 13, false, false, posX, posY, 0, 0, 0);
      }
      break;

    case 7: // '\007'
      if(animationEnded && !hitThisFrame)
        setState(pendingState, true);
      break;

    // State 8 drops a kind-54 strike on the player's position with column 22 damage.
    case 8: // '\b'
      if(animationEnded && !hitThisFrame)
      {
        spawnEffect(54, 2, false, false, player.posX, player.posY, 0, 0, monsterStats[kind][22]);
        attackStage = 0;
        setState(0, true);
      }
      break;

    case 9: // '\t'
      if(animationEnded)
      {
        speedX = 0;
        attackStage = 0;
        setState(1, true);
      }
      break;

    case 10: // '\n'
      if(animationEnded && !hitThisFrame)
      {
        // The wave travels at 1280, 5 pixels a tick, starting 10 pixels above the feet.
        spawnEffect(53, 2, facingLeft, false, posX, posY - 10, 1280, 0, monsterStats[kind][22]);
        repeatCount = 0;
        speedX = 0;
        attackStage = 0;
        setState(1, true);
      }
      break;

    case 11: // '\013'
      if(animationEnded && !hitThisFrame)
      {
        // Each loop places a strike 40 pixels further out: 40, 80, 120, then 160, after which
        // repeatCount 4 ends the chain.
        repeatCount++;
        spawnEffect(54, 2, false, false, posX + (facingLeft ? repeatCount * 40 : -repeatCount * 40), posY, 0, 0, monsterStats[kind][22]);
        setState(11, true);
      }
      if(repeatCount == 4)
      {
        repeatCount = 0;
        speedX = 0;
        attackStage = 0;
        setState(1, true);
      }
      break;

    case 12: // '\f'
      if(animationEnded && !hitThisFrame)
      {
        // Example: kind 42 has column 5 of 30, so with the player at 200 facing left it reappears
        // at 230 with facingLeft cleared.
        facingLeft = !player.facingLeft;
        posX = player.posX + (player.facingLeft ? monsterStats[kind][5] : -monsterStats[kind][5]);
        posX = GameCanvas.clampValue(posX, GameCanvas.mapMinX, GameCanvas.mapPixelWidth);
        posY = player.posY;
        speedX = 0;
        attackStage = 0;
        setState(1, true);
      }
      break;

    default:
      break;
    }
  }

  /**
   * Kind 43: once the player has been within column 3, engaged stays set. Its state 11 summons
   * four kind-36 clones.
   */
  public void updateSwarm()
  {
    updateWalk(true);
    if(freezeTicks > 0)
    {
      freezeTicks--;
      return;
    }
    if(damageTicks > 0)
      damageTicks--;
    switch(state)
    {
    case 0: // '\0'
      actionTimer--;
      if(Math.abs(posX - player.posX) <= monsterStats[kind][3] || engaged)
      {
        engaged = true;
        switch(attackStage)
        {
        case 0: // '\0'
          if(Math.abs(posX - player.posX) <= monsterStats[kind][16])
          {
            int r = GameCanvas.randomRange(1, 100);
            if(r <= monsterStats[kind][17])
            {
              facingLeft = player.posX > posX;
              attackStage = 4;
              speedX = 0;
              doAction(7, 10, true);
            } else
            if(r <= monsterStats[kind][18])
            {
              facingLeft = player.posX > posX;
              attackStage = 3;
              setState(11, true);
            } else
            if(r <= monsterStats[kind][19])
              attackStage = 1;
          } else
          if(Math.abs(posX - player.posX) <= monsterStats[kind][12])
          {
            int r = GameCanvas.randomRange(1, 100);
            if(r <= monsterStats[kind][13])
            {
              facingLeft = player.posX > posX;
              attackStage = 4;
              speedX = 0;
              repeatCount = 0;
              doAction(7, 10, true);
            } else
            if(r <= monsterStats[kind][14])
            {
              facingLeft = player.posX > posX;
              attackStage = 3;
              setState(11, true);
            } else
            if(r <= monsterStats[kind][15])
              attackStage = 1;
          } else
          if(Math.abs(posX - player.posX) <= monsterStats[kind][9])
          {
            int r = GameCanvas.randomRange(1, 100);
            if(r <= monsterStats[kind][10])
            {
              facingLeft = player.posX > posX;
              attackStage = 4;
              speedX = 0;
              repeatCount = 0;
              doAction(7, 10, true);
            } else
            if(r <= monsterStats[kind][11])
              attackStage = 1;
          } else
          {
            attackStage = 1;
          }
          break;

        case 1: // '\001'
          if(Math.abs(posX - player.posX) <= monsterStats[kind][5])
          {
            facingLeft = player.posX > posX;
            speedX = 0;
            doAction(7, 8, true);
            summonCompanion(this);
          } else
          {
            patrol(false);
          }
          break;
        }
      }
      break;

    case 1: // '\001'
      actionTimer--;
      // While actionTimer is positive onScreen is forced false, so skills 5 and 6 cannot target
      // it; then it falls through to recovery.
      if(actionTimer > 0)
      {
        onScreen = false;
        break;
      }
      // fall through
    case 2: // '\002'
    case 4: // '\004'
    case 5: // '\005'
      if(animationEnded && !hitThisFrame)
      {
        speedX = 0;
        // Recovery has a 20 percent chance to go to state 9 with summonCompanion instead of
        // deciding again.
        if(GameCanvas.randomRange(1, 100) <= 20)
        {
          setState(9, true);
          summonCompanion(this);
        } else
        {
          attackStage = 0;
          setState(0, true);
        }
      }
      break;

    case 3: // '\003'
      if(animationEnded && !hitThisFrame)
      {
        if(health <= 0)
        {
          if(target == this)
            target = null;
          speedX = 0;
          setState(6, true);
        } else
        if(GameCanvas.randomRange(1, 100) <= 20)
        {
          setState(9, true);
          summonCompanion(this);
        } else
        {
          setState(4, true);
        }
      }
      break;

    case 6: // '\006'
      if(animationEnded)
      {
        alive = false;
        spawnEffect(53, 13, false, false, posX, posY, 0, 0, 0);
      }
      break;

    case 7: // '\007'
      if(animationEnded && !hitThisFrame)
      {
        setState(pendingState, true);
        if(pendingState == 10)
          spawnEffect(53, 5, facingLeft, false, posX, posY + 1, 0, 0, monsterStats[kind][22]);
      }
      break;

    case 8: // '\b'
    case 9: // '\t'
    case 12: // '\f'
      if(animationEnded && !hitThisFrame)
      {
        speedX = 0;
        attackStage = 0;
        setState(1, true);
      }
      break;

    case 10: // '\n'
      if(animationEnded && !hitThisFrame)
      {
        spawnEffect(53, 4, false, false, posX + (facingLeft ? 60 : -60), posY + 1, 0, 0, monsterStats[kind][22]);
        speedX = 0;
        attackStage = 0;
        setState(1, true);
      }
      break;

    case 11: // '\013'
      if(animationEnded && !hitThisFrame)
      {
        actionTimer = 60;
        speedX = 0;
        // Clones appear 70 and 90 pixels right and 70 and 50 pixels left of the player; each needs
        // a kind-36 actor in entities to copy.
        for(int i = 0; i < 2; i++)
        {
          spawnEffect(53, 14, false, false, player.posX + 70 + (i * 20), player.posY, 0, 0, 0);
          spawnClone(36, 1, player.posX + 70 + (i * 20), player.posY);
        }

        for(int i = 0; i < 2; i++)
        {
          spawnEffect(53, 14, false, false, player.posX - 70 + (i * 20), player.posY, 0, 0, 0);
          spawnClone(36, 1, player.posX - 70 + (i * 20), player.posY);
        }

        attackStage = 0;
        setState(1, true);
      }
      break;

    default:
      break;
    }
  }

  /**
   * Pickups only fall and settle onto terrain.
   */
  public void updateStatic()
  {
    updateWalk(false);
  }

  /**
   * The companion tracks the player and disappears when actionTimer runs out.
   */
  public void updateFollow()
  {
    actionTimer--;
    posX = player.posX;
    // Stays 20 pixels above the top of the player's box.
    posY = (player.posY + player.hitTop) - 20;
    if(actionTimer <= 0)
    {
      actionTimer = 0;
      alive = false;
    }
  }

  /**
   * In state 0 the portal sits 30 pixels left of the view's right edge and 74 down, until
   * actionTimer runs out.
   */
  public void updateGuard()
  {
    actionTimer--;
    switch(state)
    {
    case 0: // '\0'
      posX = (GameCanvas.scrollX + 128) - 30;
      posY = GameCanvas.scrollY + 74;
      if(actionTimer <= 0)
        alive = false;
      break;

    default:
      break;
    }
  }

  public static void markDialogueSeen()
  {
    // Indexed by currentLevel. A zero entry shows the portal for 120 ticks.
    if(seenDialog[GameCanvas.currentLevel] == 0)
    {
      portal.alive = true;
      portal.actionTimer = 120;
    }
  }

  /**
   * Acts only when the attacker's facingLeft matches the player's. The 12-tick cooldown makes
   * turning into a block during that window, and the companion shows for 12 ticks in state 1 or 0
   * by facing.
   */
  public static void summonCompanion(Actor attacker)
  {
    if(attacker.facingLeft == player.facingLeft)
    {
      cooldown = 12;
      if(player.facingLeft)
        companion.setState(1, true);
      else
        companion.setState(0, true);
      companion.actionTimer = 12;
      companion.posX = player.posX;
      companion.posY = (player.posY + player.hitTop) - 20;
      companion.alive = true;
    }
  }

  /**
   * Each touch of a talk trigger or save point shows the companion in state 2 for 5 ticks.
   */
  public static void activateCompanion()
  {
    companion.setState(2, true);
    companion.actionTimer = 5;
    companion.alive = true;
  }

  /**
   * AI type 1: attacks within column 5 and 25 pixels vertically, approaches on the same row within
   * column 3, idles in state 1 until the cooldown ends after losing the player, else walks its
   * path.
   */
  public void updateMelee()
  {
    if(Math.abs(posX - player.posX) <= monsterStats[kind][5] && Math.abs(posY - player.posY) <= 25)
    {
      engaged = true;
      speedX = 0;
      if(actionTimer <= 0)
      {
        facingLeft = player.posX > posX;
        actionTimer = monsterStats[kind][6];
        doAction(7, 8, true);
      }
    } else
    if(Math.abs(posX - player.posX) <= monsterStats[kind][3] && posY == player.posY)
    {
      patrol(false);
    } else
    if(engaged)
    {
      speedX = 0;
      setState(1, false);
      if(actionTimer <= 0)
        engaged = false;
    } else
    {
      followPath(visible);
    }
  }

  /**
   * AI type 2: while the cooldown runs it retreats; otherwise it stops and attacks, approaches or
   * walks its path like updateMelee.
   */
  public void updateDash()
  {
    if(actionTimer > 0)
    {
      patrol(true);
    } else
    {
      speedX = 0;
      speedY = 0;
      if(Math.abs(posX - player.posX) <= monsterStats[kind][5] && posY == player.posY)
      {
        if(actionTimer <= 0)
        {
          facingLeft = player.posX > posX;
          speedX = 0;
          actionTimer = monsterStats[kind][6];
          doAction(7, 8, true);
        }
      } else
      if(Math.abs(posX - player.posX) <= monsterStats[kind][3] && posY == player.posY)
        patrol(false);
      else
        followPath(visible);
    }
  }

  /**
   * AI type 3 stands still; after the player first comes within column 5 on the same row, engaged
   * is never cleared here, so it attacks on every cooldown wherever the player is.
   */
  public void updateAmbush()
  {
    if(Math.abs(posX - player.posX) <= monsterStats[kind][5] && posY == player.posY)
    {
      engaged = true;
      speedX = 0;
    }
    if(engaged && actionTimer <= 0)
    {
      facingLeft = player.posX > posX;
      actionTimer = monsterStats[kind][6];
      setState(8, true);
    }
  }

  /**
   * AI type 5 walks its path and attacks at a leg boundary (loopCount 0) once the cooldown is
   * over.
   */
  public void updateCharge()
  {
    followPath(visible);
    if(loopCount == 0 && actionTimer <= 0)
    {
      facingLeft = player.posX > posX;
      speedX = 0;
      speedY = 0;
      actionTimer = monsterStats[kind][6];
      setState(8, true);
    }
  }

  /**
   * AI type 4 lunges at twice column 2; while the cooldown runs it is removed once off screen or
   * past the map's x range.
   */
  public void updateLunge()
  {
    if(actionTimer > 0)
    {
      if(!onScreen || posX <= 0 || posX >= GameCanvas.mapPixelRight)
        alive = false;
    } else
    if(Math.abs(posX - player.posX) <= monsterStats[kind][5] && posY == player.posY)
    {
      if(actionTimer <= 0)
      {
        facingLeft = player.posX > posX;
        speedX = monsterStats[kind][2] * 2;
        actionTimer = monsterStats[kind][6];
        setState(8, true);
      }
    } else
    {
      followPath(visible);
    }
  }

  /**
   * AI type 6 retreats while closer than column 4, attacks within column 5, approaches within
   * column 3, all on the same row, else walks its path.
   */
  public void updateGuardAi()
  {
    if(Math.abs(posX - player.posX) < monsterStats[kind][4] && posY == player.posY)
      patrol(true);
    else
    if(Math.abs(posX - player.posX) <= monsterStats[kind][5] && posY == player.posY)
    {
      speedX = 0;
      if(actionTimer <= 0)
      {
        facingLeft = player.posX > posX;
        actionTimer = monsterStats[kind][6];
        setState(8, true);
      }
    } else
    if(Math.abs(posX - player.posX) <= monsterStats[kind][3] && posY == player.posY)
      patrol(false);
    else
      followPath(visible);
  }

  /**
   * AI type 7 rises at column 2 speed on engaging, flies straight at twice that when actionTimer
   * reaches exactly 0, and is removed once off screen.
   */
  public void updateHover()
  {
    if(engaged)
    {
      if(!onScreen)
        alive = false;
      if(actionTimer == 0)
      {
        speedX = monsterStats[kind][2] * 2;
        speedY = 0;
      }
    } else
    if(Math.abs(posX - player.posX) <= monsterStats[kind][5])
    {
      if(actionTimer <= 0)
      {
        engaged = true;
        facingLeft = player.posX > posX;
        speedY = -monsterStats[kind][2];
        actionTimer = monsterStats[kind][6];
        setState(0, true);
      }
    } else
    {
      followPath(visible);
    }
  }

  /**
   * AI type 8: rises to a random homeY 26 to 76 pixels below the view top, jitters there, then
   * dives at the player's position and disengages once it is at or below that height.
   */
  public void updateSwarmFlight()
  {
    if(engaged)
    {
      if(attackStage == 0 && posY >= homeY)
      {
        speedY = -monsterStats[kind][2];
      } else
      if(attackStage == 0 && posY < homeY)
      {
        speedX = 0;
        speedY = 0;
        attackStage = 1;
        actionTimer = GameCanvas.randomRange(5, 10);
      } else
      if(attackStage == 1 && actionTimer > 0)
      {
        // Jitter moves 2 pixels on each axis in a random direction.
        posX += (GameCanvas.randomRange(0, 1) != 0 ? 1 : -1) * 2;
        posY += (GameCanvas.randomRange(0, 1) != 0 ? 1 : -1) * 2;
      } else
      if(attackStage == 1 && actionTimer <= 0)
      {
        homeX = player.posX;
        homeY = player.posY;
        facingLeft = player.posX > posX;
        speedX = monsterStats[kind][2];
        speedY = monsterStats[kind][2] * 2;
        if(posY >= homeY)
        {
          attackStage = 0;
          engaged = false;
        }
      }
    } else
    if(Math.abs(posX - player.posX) <= monsterStats[kind][5])
    {
      if(actionTimer <= 0)
      {
        engaged = true;
        facingLeft = player.posX > posX;
        speedY = -monsterStats[kind][2];
        homeY = GameCanvas.scrollY + GameCanvas.randomRange(26, 76);
        actionTimer = monsterStats[kind][6];
        setState(0, true);
      }
    } else
    {
      followPath(visible);
    }
  }

  /**
   * AI type 9 flies across at column 2 speed, bobbing within 5 pixels of homeY at 256, and
   * re-enters at one of the randomYOffsets heights whenever it is column 5 or more away.
   */
  public void updateSpiral()
  {
    if(engaged)
    {
      speedX = monsterStats[kind][2];
      if(Math.abs(posX - player.posX) >= monsterStats[kind][5])
      {
        facingLeft = player.posX > posX;
        posY = (GameCanvas.scrollY + 149) - randomYOffsets[GameCanvas.randomRange(0, 3)];
        homeY = posY;
      }
      if(posY <= homeY - 5)
        speedY = 256;
      else
      if(posY >= homeY + 5)
        speedY = -256;
    } else
    if(Math.abs(posX - player.posX) <= monsterStats[kind][5])
    {
      if(actionTimer <= 0)
      {
        engaged = true;
        facingLeft = player.posX > posX;
        speedX = monsterStats[kind][2];
        speedY = -256;
        posY = (GameCanvas.scrollY + 149) - randomYOffsets[GameCanvas.randomRange(0, 3)];
        homeY = posY;
        actionTimer = monsterStats[kind][6];
        setState(0, true);
      }
    } else
    {
      followPath(visible);
    }
  }

  /**
   * With the reversed monster sign, facingLeft set moves right. forward false approaches and true
   * retreats. Example: at 300 with the player at 200, patrol(false) clears facingLeft and moves
   * left.
   */
  public void patrol(boolean forward)
  {
    speedX = monsterStats[kind][2];
    if(posX > player.posX)
      facingLeft = forward;
    else
      facingLeft = !forward;
  }

  /**
   * Only a five-entry extraData is a path; anything else stands still.
   */
  public void followPath(boolean pathOnly)
  {
    if(extraData.length == 5)
      walkPath(pathOnly);
    else
    {
      speedX = 0;
      speedY = 0;
    }
  }

  // extraData holds two (dx, dy) legs and the step speed
  public void walkPath(boolean alternate)
  {
    // extraData holds dx, dy of leg 0, dx, dy of leg 1, then the speed.
    if(extraData == null || extraData.length != 5)
      return;
    // extraData[4] must be nonzero; its absolute value is pixels per tick.
    int steps = Math.abs(extraData[4]);
    // The leg's tick count. Example: leg (40, 0) at speed 4 runs 10 ticks at 1024. A nonzero dx
    // moves horizontally, otherwise the leg moves vertically.
    int direction = (extraData[waypointIndex * 2] + extraData[waypointIndex * 2 + 1]) / steps;
    if(direction > 0)
    {
      if(extraData[waypointIndex * 2] > 0)
      {
        // With alternate the facing flips and the speed stays positive, matching the reversed
        // monster sign.
        if(alternate)
        {
          facingLeft = true;
          speedX = steps << 8;
        } else
        {
          speedX = steps << 8;
        }
      } else
      {
        speedY = steps << 8;
      }
    } else
    {
      if(extraData[waypointIndex * 2] < 0)
      {
        if(alternate)
        {
          facingLeft = false;
          speedX = steps << 8;
        } else
        {
          speedX = -(steps << 8);
        }
      } else
      {
        speedY = -steps << 8;
      }
      direction = -direction;
    }
    // After direction ticks the next leg starts, wrapping after two legs.
    loopCount++;
    if(loopCount == direction)
    {
      loopCount = 0;
      waypointIndex++;
    }
    if(waypointIndex >= extraData.length / 2)
      waypointIndex = 0;
  }

  /**
   * Kinds 63, 66 and 67 only follow their path; checkHits handles the player landing on them.
   */
  public void updateRoam()
  {
    followPath(false);
  }

}
