package game.fruited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Time attack (board level 12): scene select, the 10 and 30 minute lengths, and the 5 minute game to its end. */
@RunWith(RobolectricTestRunner.class)
public class TimeAttackModeTest {
    static Field field(String name) throws Exception {
        Field f = FruitBoard.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Lets the game run until the condition holds; fails after the timeout. */
    static void until(Game game, java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            game.run(50);
        }
    }

    static int score() throws Exception {
        return field("score").getInt(null);
    }

    /** From the title to the length picker (screen 10); a saved time-attack game is dropped for a new one. */
    static void openLengthPicker(Game game) {
        game.tap(67, 116);   // New Game
        game.run(300);
        game.tap(70, 226);   // Time Attack
        game.run(300);
        if (GameRenderer.getMode() != 10) {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull("alert 12 expected", alert);
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();  // New game
            game.run(300);
        }
        assertEquals(10, GameRenderer.getMode());
    }

    /** Starts the length at (x, y) and checks the minutes reach the board's clock. */
    static void startLength(Game game, int x, int y, int minutes) throws Exception {
        game.tap(x, y);
        assertEquals(minutes, GameActivity.getScoresLoaded());
        until(game, () -> FruitBoard.getState() == 1 && FruitBoard.bonusPending && !FruitBoard.busy, 10000);
        assertEquals(12, FruitBoard.getLevel());
        assertEquals(minutes, field("hintTimer").getInt(null));
    }

    @Test
    public void playsFiveMinutesToTheEnd() throws Exception {
        Game game = Game.start();
        openLengthPicker(game);

        // Scene select: the middle cell is scene 4, and the game is played on it.
        game.tap(259, 415);  // Select Screen
        game.run(300);
        assertEquals(101, GameRenderer.getMode());
        game.tap(160, 250);
        assertEquals(4, GameView.getSelectedLevel());
        // The back key: the on-screen Back lies over scene cell 6 and would select it too.
        game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.run(300);
        assertEquals(10, GameRenderer.getMode());

        startLength(game, 220, 114, 10);
        assertEquals(4, field("backgroundIndex").getInt(null));
        game.tap(42, 419);   // Pause
        game.run(300);
        game.tap(164, 324);  // Main Menu
        game.run(300);
        openLengthPicker(game);
        startLength(game, 243, 221, 30);
        game.tap(42, 419);
        game.run(300);
        game.tap(164, 324);
        game.run(300);
        openLengthPicker(game);
        startLength(game, 67, 112, 5);

        int[] swap = Game.findSwap(Game.board());
        assertNotNull(swap);
        int before = score();
        game.tapCell(swap[0], swap[1]);
        game.tapCell(swap[2], swap[3]);
        until(game, () -> {
            try {
                return score() > before;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 3000);

        // Set the clock near its end: the last minute, 59.5 s of it gone.
        field("hintTimer").setInt(null, 1);
        FruitBoard.lastDrawTime = FruitBoard.currentTime - 59500L;
        until(game, () -> FruitBoard.getState() == 4, 10000);
        assertEquals(0, field("lives").getInt(null));
        game.run(500);
        game.save(new File("target/screens/timeattack-end.png"));
        assertTrue("frame thread died", game.view.getRenderThread().isAlive());
        game.tap(257, 410);  // Main Menu: leave the board, as the statics outlive this activity
        game.run(300);
        assertEquals(0, GameView.getState());
        game.stop();
    }
}
