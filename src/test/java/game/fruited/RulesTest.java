package game.fruited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** Matching, scoring and falling: the rules every mode rests on, on boards laid out by hand. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /** A classic board with its frame thread held, laid out with no line and no move, and a run of four kind-5 fruits in row 6. */
    private static Game boardWithARunOfFour() throws Exception {
        Game game = Game.start();
        game.startMode(67, 112);
        // (i + 2j) % 4 alternates two kinds along a row and cycles all four down a column, so no
        // three alike meet; kind 5 fills only row 6, columns 2 to 5.
        game.layBoard((i, j) -> i == 6 && j >= 2 && j <= 5 ? 5 : (i + 2 * j) % 4);
        return game;
    }

    /**
     * invoke(null) needs findMatches to be static; setAccessible lets the test reach it when
     * private.
     */
    private static boolean findMatches() throws Exception {
        Method method = FruitBoard.class.getDeclaredMethod("findMatches");
        method.setAccessible(true);
        return (Boolean) method.invoke(null);
    }

    @Test
    public void aRunOfFourScoresDoubleAndTheFruitsAboveFallIntoIt() throws Exception {
        Game game = boardWithARunOfFour();
        int[][] before = Game.board();
        int score = Game.intOf("score");
        int progress = Game.intOf("levelProgress");
        // No special tile in the refill that findMatches draws, whose effect could clear more cells: the fall is the only change.
        Game.set("specialChance", 0);
        assertTrue(findMatches());
        // Level 1 of classic: 100 a fruit, doubled for each fruit past three.
        assertEquals(score + 800, Game.intOf("score"));
        assertEquals(progress + 4, Game.intOf("levelProgress"));

        // Lets the frame thread run the fall, then waits for the refill, clearing and blaster to
        // end.
        game.view.getRenderThread().setPaused(false);
        game.waitFor(() -> !FruitBoard.refillDropping && !FruitBoard.cellsClearing && !FruitBoard.blasterActive, 10000);
        int[][] after = Game.board();
        // Rows 1 to 6 of columns 2 to 5 take the fruit from the row above, e.g. after[6][3] is
        // before[5][3]; row 7 and the other columns stay.
        for (int i = 1; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                boolean fell = i <= 6 && j >= 2 && j <= 5;
                assertEquals("cell " + i + "," + j, fell ? before[i - 1][j] : before[i][j], after[i][j]);
            }
        }
        for (int j = 0; j < 8; j++) {
            assertTrue("the top row is refilled", after[0][j] >= 0);
        }
        game.pauseToMenu();
        game.stop();
    }

    @Test
    public void aColumnWithTwoGapsFallsIntoBoth() throws Exception {
        Game game = Game.start();
        game.startMode(67, 112);
        game.layBoard((i, j) -> i == 2 && j == 3 || i == 5 && j == 3 ? -1 : (i + 2 * j) % 4);
        Method layoutColumns = FruitBoard.class.getDeclaredMethod("layoutColumns");
        layoutColumns.setAccessible(true);
        layoutColumns.invoke(null);
        GameState[][] cells = Game.cells();
        // Rows 0 and 1 fall past both gaps, rows 3 and 4 into the lower one, rows 6 and 7 stay.
        for (int i = 0; i < 8; i++) {
            boolean falls = i != 2 && i < 5;
            assertEquals("row " + i, falls, cells[i][3].falling);
            if (falls) {
                // Row 0 passes two gaps: (0 + 2) × 40 + 80 = 160; row 3 passes one: (3 + 1) × 40 +
                // 80 = 200.
                assertEquals("row " + i, (i + (i < 2 ? 2 : 1)) * 40 + 80, cells[i][3].destY, 0f);
            }
        }
        game.stop();
    }

    @Test
    public void timeAttackScoresByLengthAndAWormInTheRunFreesItsNeighbours() throws Exception {
        Game game = boardWithARunOfFour();
        Game.set("gameMode", 12);
        Game.set("timeAttackMinutes", 5);
        GameState[][] cells = Game.cells();
        cells[6][3].wormLocked = true;
        cells[5][3].wormLocked = true;
        int score = Game.intOf("score");
        int worms = Game.intOf("fourthGoalCount");
        assertTrue(findMatches());
        // Three plain fruits score 3 and the worm-locked one 3 more.
        assertEquals(score + 6, Game.intOf("score"));
        // One worm counts, although two cells were locked.
        assertEquals(worms + 1, Game.intOf("fourthGoalCount"));
        assertFalse(cells[5][3].wormLocked);
        // gameMode is a static, so it is set back to classic (10) before the next test.
        Game.set("gameMode", 10);
        game.stop();
    }
}
