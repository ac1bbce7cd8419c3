package game.fruited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Score panic (board level 11) from the menu to its game-over screen. */
@RunWith(RobolectricTestRunner.class)
public class ScorePanicModeTest {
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

    @Test
    public void playsToGameOver() throws Exception {
        Game game = Game.start();
        game.tap(67, 116);   // New Game
        game.run(300);       // the mode buttons come up with the next menu frame
        game.tap(220, 114);  // Score Panic
        until(game, () -> FruitBoard.bonusPending && !FruitBoard.busy, 10000);
        assertEquals(11, FruitBoard.getLevel());

        // A valid swap clears a line and raises the score (the drain takes at most one step meanwhile).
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

        // The score drains scoreThreshold a second; move its clock 12 s back to reach -1000.
        field("hintStartTime").setLong(null, FruitBoard.currentTime - 12000L);
        until(game, () -> FruitBoard.getState() == 4, 10000);
        assertEquals(-1000, score());
        game.run(500);
        game.save(new File("target/screens/scorepanic-end.png"));
        assertTrue("frame thread died", game.view.getRenderThread().isAlive());
        game.tap(257, 410);  // Main Menu: leave the board, as the statics outlive this activity
        game.run(300);
        assertEquals(0, GameView.getState());
        game.stop();
    }
}
