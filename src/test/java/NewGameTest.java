/*
 * Follows a new game from the menu through scenes 13, 16 and 17. SOFT1 in scene 17 turns
 * tutorialMode off and sets level 1, then loading (scene 15) leads to play (scene 3) with a
 * level-1 player.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest extends GameHarness {
   @Test
   public void newGameRunsDifficultyIntroTutorialPromptLoadingWipeAndPlay() throws Exception {
      toMenu();
      tap(SELECT);
      assertEquals(13, scene());
      tap(SELECT);
      assertEquals(16, scene());
      tap(SELECT);
      assertEquals(17, scene());
      tap(SOFT1);
      assertFalse(b("Actor", "tutorialMode"));
      assertEquals(1, i("GameCanvas", "currentLevel"));
      toScene(15, 200);
      toScene(3, 60);
      assertNotNull(player());
      assertEquals(1, i("Actor", "level"));
   }
}
