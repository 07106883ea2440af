/*
 * Plays real frames in the field to check the monster behaviour. A monster closes in, hits and
 * knocks the player back; a kill heals, levels the player and drops loot; an elite summons its
 * kind; flyers and the three bosses run their patterns; a flyer's falling corpse gives no second
 * reward.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CombatTest extends GameHarness {
   @Test
   public void monsterApproachesStrikesDiesDropsAndElitesSummon() throws Exception {
      toField();
      Object monster = find(12);
      int start = n(monster, "posX");
      // Standing 70 pixels to the left, the player draws the monster toward him within five
      // frames.
      moveTo(start - 70);
      frames(5);
      assertTrue(n(monster, "posX") < start);
      int hp = i("Actor", "hp");
      for(int f = 0; f < 200 && i("Actor", "hp") == hp; ++f) {
         frames(1);
      }
      // The number shown for the hit must equal the health lost, and action 3 with a nonzero
      // speedX is the knockback.
      assertEquals(hp - i("Actor", "hp"), p("damageShown"));
      assertEquals(3, i("Actor", "playerAction"));
      assertTrue(p("speedX") != 0);
      // a kill heals, gives experience (here enough for level 2) and drops loot
      frames(20);
      moveTo(n(monster, "posX") - 16);
      put(monster, "health", 1);
      set("Actor", "exp", i("Actor", "nextLevelExp") - 50);
      set("Actor", "hp", 100);
      set("GameCanvas", "random", new java.util.Random(3));
      tap(SELECT);
      for(int f = 0; f < 10 && n(monster, "health") > 0; ++f) {
         frames(1);
      }
      assertEquals(0, n(monster, "health"));
      assertEquals(2, i("Actor", "level"));
      assertEquals(i("Actor", "maxHp"), i("Actor", "hp"));
      assertEquals(1, alive(46));
      // the elite summons its kind at 70 percent
      Object elite = find(0);
      int count = i("Actor", "entityCount");
      // Health 2000 is taken to be under 70 percent of the elite's maximum, triggering its first
      // phase and message 5.
      put(elite, "health", 2000);
      frames(1);
      assertEquals(1, n(elite, "phaseIndex"));
      assertEquals(((String[])get("Actor", "messages"))[5], get("GameCanvas", "messageText"));
      assertTrue(i("Actor", "entityCount") >= count + 2);
   }

   @Test
   public void flyersAndTheThreeBossesRunTheirPatterns() throws Exception {
      toField();
      moveTo(1460);
      set("Actor", "armor", 4000);
      Object flyer = find(36);
      int flyerY = n(flyer, "posY");
      int swarm = alive(36);
      java.util.Set<String> seen = new java.util.HashSet<String>();
      for(int f = 0; f < 400; ++f) {
         frames(1);
         for(int kind = 42; kind <= 44; ++kind) {
            seen.add(kind + ":" + n(find(kind), "state"));
         }
      }
      assertTrue(n(flyer, "posY") != flyerY);
      // The boss state sets are recorded every frame, so a state that lasts only one frame is
      // still counted.
      assertTrue(seen.contains("42:12") && seen.contains("42:8"));
      assertTrue(alive(36) > swarm);
      assertTrue(seen.contains("44:9"));
      assertEquals(3, scene());
   }

   @Test
   public void aFlyersCorpseFallsOffTheMapWithoutASecondKill() throws Exception {
      toField();
      moveTo(1300);
      Object flyer = find(36);
      // The flyer is placed 16 pixels ahead of the player at his height, within reach of one
      // swing.
      put(flyer, "posX", p("posX") + 16);
      put(flyer, "posY", p("posY"));
      put(flyer, "health", 1);
      tap(SELECT);
      frames(3);
      assertEquals(0, n(flyer, "health"));
      int exp = i("Actor", "exp");
      assertTrue(exp > 0);
      for(int f = 0; f < 300 && flag(flyer, "alive"); ++f) {
         frames(1);
      }
      assertFalse(flag(flyer, "alive"));
      // Experience is read at the kill and again after the corpse is gone; it must not change.
      assertEquals(exp, i("Actor", "exp"));
   }
}
