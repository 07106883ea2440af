/*
 * Checks Actor's combat arithmetic directly on a started game: damage taken, player damage by
 * skill, the experience threshold for levels, and stats rebuilt from level and equipment.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class CombatRulesTest extends GameHarness {
   @Before
   public void game() throws Exception {
      start();
   }

   @Test
   public void damageLessArmourOrResistWithBossColumnsAndAFloorOfOne() throws Exception {
      set("Actor", "armor", 40);
      set("Actor", "magicResist", 40);
      // Each expected value is the rule table's result after armour or resist; kind 42 at column 2
      // falls all the way to the floor of 1.
      assertEquals(20, A("calcDamage", 12, 8, 0));
      assertEquals(80, A("calcDamage", 53, 4, 300));
      assertEquals(60, A("calcDamage", 54, 2, 100));
      assertEquals(140, A("calcDamage", 42, 8, 0));
      assertEquals(150, A("calcDamage", 42, 9, 0));
      assertEquals(210, A("calcDamage", 42, 10, 0));
      assertEquals(1, A("calcDamage", 42, 2, 0));
   }

   @Test
   public void playerDamageIsNothingWhileTheTutorialAwaitsAParryAndScalesBySkill() throws Exception {
      set("Actor", "attackMin", 50);
      set("Actor", "attackMax", 50);
      // With attack fixed at 50, skill 15 gives the base 50, skill 18 gives 65 (130 percent) and
      // skill 5 gives nothing.
      assertEquals(50, A("calcCritBonus", 15));
      assertEquals(65, A("calcCritBonus", 18));
      assertEquals(0, A("calcCritBonus", 5));
      set("Actor", "tutorialMode", true);
      // The test assumes awaitingParry starts true, so turning tutorialMode on zeroes the damage
      // until the parry flag is cleared.
      assertEquals(0, A("calcCritBonus", 15));
      set("Actor", "awaitingParry", false);
      assertEquals(50, A("calcCritBonus", 15));
   }

   @Test
   public void levelUpAtItsThresholdOneLevelAtATime() throws Exception {
      A("recalcStats");
      assertEquals(1400, i("Actor", "nextLevelExp"));
      set("Actor", "exp", 1399);
      A("checkLevelUp");
      assertEquals(1, i("Actor", "level"));
      set("Actor", "exp", 10000);
      // Even far more experience than needed raises only one level per call; the player then
      // starts at 0 experience with full health and the next threshold at 2400.
      A("checkLevelUp");
      assertEquals(2, i("Actor", "level"));
      assertEquals(0, i("Actor", "exp"));
      assertEquals(i("Actor", "maxHp"), i("Actor", "hp"));
      assertEquals(2400, i("Actor", "nextLevelExp"));
   }

   @Test
   public void statsFromLevelEquipmentAndGrades() throws Exception {
      byte[] equipped = bytes("Actor", "equipped");
      // -1 marks every equipment slot as empty, so the first recalcStats shows the bare level-1
      // stats.
      java.util.Arrays.fill(equipped, (byte)-1);
      A("recalcStats");
      assertEquals(5, i("Actor", "attackMin"));
      assertEquals(5, i("Actor", "attackMax"));
      assertEquals(20, i("Actor", "armor"));
      assertEquals(210, i("Actor", "maxHp"));
      // Equipment is stored as id/grade byte pairs; bytes 8-9 and 2-3 are two such slots.
      equipped[8] = 0;
      equipped[9] = 1;
      equipped[2] = 33;
      equipped[3] = 1;
      A("recalcStats");
      assertEquals(37, i("Actor", "attackMin"));
      assertEquals(62, i("Actor", "attackMax"));
      assertEquals(50, i("Actor", "armor"));
      assertEquals(15, i("Actor", "magicResist"));
      set("Actor", "expertMode", true);
      set("Actor", "attackBonus", 2);
      // Expert mode with an attack bonus of 2 raises minimum attack from 37 to 44 and maximum
      // health from 210 to 220.
      A("recalcStats");
      assertEquals(44, i("Actor", "attackMin"));
      assertEquals(220, i("Actor", "maxHp"));
   }
}
