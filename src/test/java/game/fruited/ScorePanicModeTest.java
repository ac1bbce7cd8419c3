package game.fruited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Score panic (game mode 11) from the menu to game over. */
@RunWith(RobolectricTestRunner.class)
public class ScorePanicModeTest {
    @Test
    public void aSwapScoresAndTheDrainEndsTheGame() throws Exception {
        Game game = Game.start();
        game.startMode(220, 114);
        assertEquals(11, FruitBoard.getGameMode());
        game.swap();
        // The score drains drainPerSecond a second; move its clock back far enough to reach -1000,
        // as a long first chain can score more than 12 s of drain.
        long seconds = (Game.intOf("score") + 1000) / Game.intOf("drainPerSecond") + 2;
        Game.set("drainTickTime", FruitBoard.currentTime - seconds * 1000L);
        game.waitFor(() -> FruitBoard.getState() == 4, 10000);
        // The drain stops at exactly -1000.
        assertEquals(-1000, Game.intOf("score"));
        game.tap(257, 410);
        assertEquals(0, GameView.getState());
        game.stop();
    }

    @Test
    public void aContinuedGameDrainsOnlyFromTheMomentItContinues() throws Exception {
        Game game = Game.start();
        game.startMode(220, 114);
        game.swap();
        game.pauseToMenu();
        int saved = Game.intOf("score");
        // The drain clock last moved 15 s ago, as after 15 s on the title.
        Game.set("drainTickTime", System.currentTimeMillis() - 15000L);
        game.reopenMode(220, 114, DialogInterface.BUTTON_POSITIVE);
        game.frames(3);
        assertEquals(1, GameView.getState());
        // Allows two seconds of drain; draining the 15 s on the title would take 15 ×
        // drainPerSecond.
        assertTrue("continues at the saved score", Game.intOf("score") >= saved - 2 * Game.intOf("drainPerSecond"));
        game.pauseToMenu();
        game.stop();
    }
}
