package game.fruited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Continuous (game mode 13) from the menu to its level-up screen and on to level 2. */
@RunWith(RobolectricTestRunner.class)
public class ContinuousModeTest {
    @Test
    public void aSwapScoresAndTheLevelEnds() throws Exception {
        Game game = Game.start();
        // (243, 221) is the Continuous button on the mode menu.
        game.startMode(243, 221);
        assertEquals(13, FruitBoard.getGameMode());
        game.swap();
        // Jump to the end condition: level progress full.
        Game.set("levelProgress", Game.intOf("levelTarget"));
        game.waitFor(() -> FruitBoard.getState() == 3, 10000);
        game.tap(164, 396);
        game.waitFor(() -> FruitBoard.getState() == 1 && FruitBoard.backgroundLoaded && !FruitBoard.levelIntroRunning, 10000);
        assertEquals(2, Game.intOf("level"));
        game.pauseToMenu();
        assertEquals(0, GameView.getState());
        game.stop();
    }

    @Test
    public void aPauseKeepsTheSecondsTheClockHasCounted() throws Exception {
        Game game = Game.start();
        game.startMode(243, 221);
        game.frames(3);
        // The clock counts up from gameStart: 30 s since the last move, whose hint search has run.
        Game.set("autoHintTried", true);
        FruitBoard.gameStart = FruitBoard.currentTime - 30000L;
        game.waitFor(() -> Game.intOf("clockValue") >= 30, 5000);
        game.pause();
        game.frames(3);
        // A tap on the pause menu at (164, 200) goes back to play.
        game.tap(164, 200);
        game.frames(3);
        // 30 or more means the time counted before the pause was kept.
        assertTrue("the clock goes on from 30 s", Game.intOf("clockValue") >= 30);
        game.pauseToMenu();
        game.stop();
    }
}
