/*
 * Plays classic mode, game mode 10, through the real activity with the Game helper, which taps
 * points of the 320x480 layout and pumps the main looper. The tests jump to end conditions by
 * writing FruitBoard's private fields, such as levelProgress, lives and nextDeadline. They then
 * wait on the board's state: 3 after a level's goal, 1 once play goes on, and 4 at game over. Each
 * test ends with stop so that the next start finds no frame thread still drawing.
 */
package game.fruited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Classic mode (game mode 10) played from the menu through the real game. */
@RunWith(RobolectricTestRunner.class)
public class ClassicModeTest {
    @Test
    public void swapScoresHintCostsALifeLevelUpGoesNextAndLivesRunOut() throws Exception {
        Game game = Game.start();
        // After New Game, (67, 112) is the classic button; a new game starts with three lives.
        game.startMode(67, 112);
        assertEquals(10, FruitBoard.getGameMode());
        assertEquals(3, Game.intOf("lives"));

        game.swap();
        assertTrue("cleared fruits count toward the level", Game.intOf("levelProgress") >= 3);
        for (int[] row : Game.board()) {
            for (int kind : row) {
                assertTrue("the board is refilled", kind >= 0);
            }
        }

        // (278, 419) asks for a hint, which costs one life and marks a cell or an arrow.
        game.tap(278, 419);
        assertEquals(2, Game.intOf("lives"));
        boolean marked = false;
        for (GameState[] row : Game.cells()) {
            for (GameState cell : row) {
                marked |= cell.hintMarked || cell.hintArrow;
            }
        }
        assertTrue("the hint marks a move", marked);

        // Jump to the level goal: the level-up title, state 3, then Next.
        Game.set("levelProgress", Game.intOf("levelTarget"));
        game.waitFor(() -> FruitBoard.getState() == 3, 8000);
        game.tap(164, 396);
        game.waitFor(() -> FruitBoard.getState() == 1, 5000);
        assertEquals(2, Game.intOf("level"));

        // The turn clock runs out on the last life: game over, state 4.
        Game.set("lives", 1);
        // A deadline of now ends the turn at the next frame; with one life left, that ends the
        // game.
        Game.set("nextDeadline", System.currentTimeMillis());
        game.waitFor(() -> FruitBoard.getState() == 4, 8000);
        assertEquals(0, Game.intOf("lives"));
        game.tap(257, 410);
        assertEquals(0, GameView.getState());
        game.stop();
    }

    @Test
    public void aNewGameLongAfterTheLastTurnStartsWithThreeLivesAndAFullTurn() throws Exception {
        Game game = Game.start();
        game.startMode(67, 112);
        game.swap();
        game.pauseToMenu();
        // The last game's turn ran out long ago, as after 40 s on the title.
        Game.set("nextDeadline", System.currentTimeMillis() - 40000L);
        game.reopenMode(67, 112, DialogInterface.BUTTON_NEGATIVE);
        game.waitFor(() -> GameView.getState() == 1 && FruitBoard.backgroundLoaded && !FruitBoard.levelIntroRunning, 20000);
        assertEquals(3, Game.intOf("lives"));
        long left = Game.field("nextDeadline").getLong(null) - FruitBoard.currentTime;
        // A full turn is timeLimit seconds, with two seconds of slack for frames run since the
        // restart; timeLimit 30 needs more than 28000 ms left.
        assertTrue("a full turn", left > (Game.intOf("timeLimit") - 2) * 1000L);
        game.pauseToMenu();
        game.stop();
    }

    @Test
    public void theTurnClockCountsDownOnceAMoveHasSettled() throws Exception {
        Game game = Game.start();
        game.startMode(67, 112);
        game.swap();
        game.run(3000);
        assertTrue("the clock counts down", Game.intOf("clockValue") < Game.intOf("timeLimit"));
        game.pauseToMenu();
        game.stop();
    }
}
