/*
 * Checks which slot of GameCanvas.players is started. Slot 1 plays on the menu, 0 in the first
 * level and 2 after the gate. The sound toggle leaves slot 1 null, and toggling again starts it.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest extends GameHarness {
   static Player track(int n) throws Exception {
      return ((Player[])get("GameCanvas", "players"))[n];
   }

   @Test
   public void menuPeacefulAndBattleTracksPlayAndSoundOffStops() throws Exception {
      toMenu();
      assertEquals(Player.STARTED, track(1).getState());
      taps(DOWN, 2);
      tap(SELECT);
      assertNull(track(1));
      tap(SELECT);
      assertEquals(Player.STARTED, track(1).getState());
      // Two UPs go back from the sound item to item 0 before the new game.
      taps(UP, 2);
      menuNewGame(false);
      assertEquals(0, i("GameCanvas", "currentMusic"));
      assertEquals(Player.STARTED, track(0).getState());
      throughGate();
      assertEquals(2, i("GameCanvas", "currentMusic"));
      assertEquals(Player.STARTED, track(2).getState());
   }
}
