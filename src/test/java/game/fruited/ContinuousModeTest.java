package game.fruited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Continuous (board level 13) from the menu to its level-complete screen and on to level 2. */
@RunWith(RobolectricTestRunner.class)
public class ContinuousModeTest {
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
    public void playsToLevelEnd() throws Exception {
        Game game = Game.start();
        game.tap(67, 116);   // New Game
        game.run(300);       // the mode buttons come up with the next menu frame
        game.tap(243, 221);  // Continuous
        until(game, () -> FruitBoard.bonusPending && !FruitBoard.busy, 10000);
        assertEquals(13, FruitBoard.getLevel());
        assertEquals(1, field("level").getInt(null));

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
        until(game, () -> !FruitBoard.animating2 && !FruitBoard.animating3 && !FruitBoard.dropping && !FruitBoard.bombEffect, 5000);

        // Jump to the end condition: level progress full.
        field("bonusPoints").setInt(null, field("levelTarget").getInt(null));
        until(game, () -> FruitBoard.getState() == 3, 10000);
        game.run(500);
        game.save(new File("target/screens/continuous-end.png"));

        game.tap(164, 396);  // Next
        until(game, () -> FruitBoard.getState() == 1 && FruitBoard.bonusPending && !FruitBoard.busy, 10000);
        assertEquals(2, field("level").getInt(null));
        assertTrue("frame thread died", game.view.getRenderThread().isAlive());
        game.tap(42, 419);   // Pause
        game.run(300);
        game.tap(164, 324);  // Main Menu: leave the board, as the statics outlive this activity
        game.run(300);
        assertEquals(0, GameView.getState());
        game.stop();
    }
}
