package game.fruited;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** Classic mode (board level 10) played from the menu through the real game. */
@RunWith(RobolectricTestRunner.class)
public class ClassicModeTest {
    private static Field field(String name) throws Exception {
        Field f = FruitBoard.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static int get(String name) throws Exception {
        return ((Number) field(name).get(null)).intValue();
    }

    /** Statics outlive a test: the new activity must be seen loading before its menu counts. */
    @Before
    public void loadingScreen() {
        GameView.setState(2);
    }

    /** Title → New Game → Classic, until the board has filled and settled. */
    private static void startClassic(Game game) {
        // "loaded" brings up the online-updates prompt first; keep them on, as a player would.
        game.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        game.idle();
        game.tap(67, 116);
        game.run(500); // the mode screen's buttons come up with its frames
        game.tap(67, 112);
        game.waitFor(() -> GameView.getState() == 1 && FruitBoard.getState() == 1, 10000);
        game.run(3000); // the fruits fly in
    }

    /** Plays one valid swap and waits until the board has settled again. */
    private static void swap(Game game) {
        int[] s = Game.findSwap(Game.board());
        assertNotNull("a move is on the board", s);
        game.tapCell(s[0], s[1]);
        game.run(50);
        game.tapCell(s[2], s[3]);
        game.run(1500);
        game.waitFor(() -> !FruitBoard.bonusEnabled2 && !FruitBoard.animating2 && !FruitBoard.animating3, 5000);
    }

    @Test
    public void swapScoresLevelUpGoesNextAndLivesRunOut() throws Exception {
        Game game = Game.start();
        startClassic(game);
        assertEquals(10, FruitBoard.getLevel());
        assertEquals(0, get("score"));
        assertEquals(3, get("lives"));

        swap(game);
        assertTrue("a line of three scores", get("score") > 0);
        assertTrue("cleared fruits count toward the level", get("bonusPoints") >= 3);
        for (int[] row : Game.board()) {
            for (int kind : row) {
                assertTrue("the board is refilled", kind >= 0);
            }
        }

        game.tap(278, 419); // Hint: marks a move and costs a life
        game.run(300);
        assertEquals(2, get("lives"));
        boolean marked = false;
        for (GameState[] row : (GameState[][]) field("cells").get(null)) {
            for (GameState cell : row) {
                marked |= cell.visible || cell.active;
            }
        }
        assertTrue("the hint marks a move", marked);

        // The level goal: bonusPoints reaches levelTarget (jumped to), then the title and state 3.
        field("bonusPoints").set(null, get("levelTarget"));
        game.waitFor(() -> FruitBoard.getState() == 3, 8000);
        game.tap(164, 396); // Next
        game.waitFor(() -> FruitBoard.getState() == 1, 5000);
        assertEquals(2, get("level"));
        assertEquals(2, get("lives"));

        // The turn clock runs out on the last life: game over, state 4.
        field("lives").set(null, 1);
        field("nextDeadline").set(null, System.currentTimeMillis());
        game.waitFor(() -> FruitBoard.getState() == 4, 8000);
        assertEquals(0, get("lives"));
        game.tap(257, 410); // Main Menu
        game.waitFor(() -> GameView.getState() == 0, 3000);
        game.stop();
    }

    @Test
    public void pausedGameIsSavedAndContinuedAsItWas() throws Exception {
        Game game = Game.start();
        startClassic(game);
        swap(game);
        int[][] board = Game.board();
        int score = get("score");
        assertTrue(score > 0);

        game.tap(42, 419); // Pause saves the game
        game.waitFor(() -> FruitBoard.getState() == 2, 3000);
        game.run(500);
        game.tap(164, 324); // Main Menu
        game.waitFor(() -> GameView.getState() == 0, 3000);
        game.run(500);
        game.tap(67, 116);
        game.run(500);
        game.tap(67, 112); // Classic again: alert 10 asks to continue
        game.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game.waitFor(() -> FruitBoard.getState() == 1 && GameView.getState() == 1, 5000);
        game.run(500);

        assertArrayEquals(board, Game.board());
        assertEquals(score, get("score"));
        game.stop();
    }
}
