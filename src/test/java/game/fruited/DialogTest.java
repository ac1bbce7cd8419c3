/*
 * Opens each dialog of GameActivity from the event that raises it in play, clicks its buttons and
 * checks the static flags and states the listeners leave behind. click and pressBack drive the
 * latest AlertDialog and the activity's onKeyDown, then run frames or the looper so the listeners'
 * effects land before the asserts. Game.start resets the activity's dialog flags on each start,
 * but the preference stores persist between two starts in one test, and the online-prompt test
 * relies on that.
 */
package game.fruited;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The dialogs open from their real triggers, and each button leaves the state its listener describes. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(Game game, int which) {
        latest().getButton(which).performClick();
        // Two frames let the listener's effect reach the game loop before anything is asserted.
        game.frames(2);
    }

    private static void pressBack(Game game) {
        game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.idle();
    }

    @Test
    public void backOnTheTitleAsksToExit() throws Exception {
        Game game = Game.start();
        pressBack(game);
        assertTrue(GameActivity.menuOpen);
        click(game, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(GameActivity.menuOpen);
        assertFalse(game.activity.isFinishing());
        pressBack(game);
        // Cancelling, rather than pressing a button, must also clear menuOpen.
        latest().cancel();
        game.idle();
        assertFalse(GameActivity.menuOpen);
        pressBack(game);
        click(game, DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.activity.isFinishing());
        game.stop();
    }

    @Test
    public void onlinePromptCanTurnOnlineUpdatesOffForGood() throws Exception {
        Game game = Game.start();
        // The online prompt is already showing once the title has loaded.
        assertTrue(latest().isShowing());
        click(game, DialogInterface.BUTTON_POSITIVE);
        assertFalse(game.activity.onlineEnabled);
        game.stop();
        // Counting the shown dialogs before the second start proves that the second start opens no
        // new prompt.
        int shown = ShadowDialog.getShownDialogs().size();
        game = Game.start();
        assertFalse(game.activity.onlineEnabled);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        game.stop();
    }

    /** The board as a load gives it back: wildcards 30-33 restart as 31, and 16 as 17. */
    private static int[][] asLoaded(int[][] board) {
        for (int[] row : board) {
            for (int j = 0; j < row.length; j++) {
                // For example, 32 becomes 31, 16 becomes 17, and a plain 5 stays 5.
                row[j] = row[j] >= 30 && row[j] <= 33 ? 31 : row[j] == 16 ? 17 : row[j];
            }
        }
        return board;
    }

    @Test
    public void aPausedGameIsSavedAndTheModeAsksToContinueItOrStartNew() throws Exception {
        Game game = Game.start();
        game.startMode(67, 112);
        game.swap();
        int[][] board = asLoaded(Game.board());
        int score = Game.intOf("score");
        game.pauseToMenu();
        assertEquals(0, GameView.getState());

        // (67, 116) opens New Game and (67, 112) picks classic; with a saved game, this opens the
        // continue dialog instead of starting a game.
        game.tap(67, 116);
        game.tap(67, 112);
        assertTrue(GameActivity.menuOpen);
        assertEquals(0, GameView.getState());
        // Cancel leaves the view on the title with the renderer in mode 1, the mode menu.
        click(game, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(GameActivity.menuOpen);
        assertEquals(1, GameRenderer.getMode());

        game.tap(67, 112);
        click(game, DialogInterface.BUTTON_POSITIVE);
        assertFalse(GameActivity.menuOpen);
        assertEquals(1, GameView.getState());
        // Continue restores the saved board, with wildcards in their reloaded form, and the saved
        // score.
        assertArrayEquals(board, Game.board());
        assertEquals(score, Game.intOf("score"));

        game.pauseToMenu();
        game.tap(67, 116);
        game.tap(67, 112);
        click(game, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, GameView.getState());
        // New Game drops the save: score 0, level 1.
        assertEquals(0, Game.intOf("score"));
        assertEquals(1, Game.intOf("level"));
        game.pauseToMenu();
        game.stop();
    }

    @Test
    public void noMovesLeftAsksToResumeWithARefilledBoard() throws Exception {
        Game game = Game.start();
        game.startMode(67, 112);
        // Each row alternates two kinds and each column cycles through four, so no swap makes
        // three in a line, as the assertNull confirms.
        game.layBoard((i, j) -> (i + 2 * j) % 4);
        assertNull(Game.findSwap(Game.board()));
        // layBoard held the frame thread; it has to run again for the turn to expire.
        game.view.getRenderThread().setPaused(false);
        // The turn runs out: the board looks for a move, finds none and asks.
        Game.set("nextDeadline", System.currentTimeMillis());
        game.waitFor(() -> GameActivity.menuOpen, 5000);
        assertTrue(FruitBoard.paused);
        assertTrue(GameActivity.menuOpen);
        click(game, DialogInterface.BUTTON_POSITIVE);
        assertFalse(FruitBoard.paused);
        assertFalse(GameActivity.menuOpen);
        game.waitFor(() -> Game.findSwap(Game.board()) != null, 10000);
        // Resuming refills the board without costing a life.
        assertEquals(3, Game.intOf("lives"));
        game.pauseToMenu();
        game.stop();
    }
}
