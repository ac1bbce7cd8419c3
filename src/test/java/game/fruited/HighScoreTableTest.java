/*
 * Drives the local score table directly: submit sets the end-of-game fields through Game.set and
 * calls FruitBoard.submitScore, and the test reads the table back from the "scorePref"
 * preferences. Ten scores of 10 to 100 fill the classic table, then a tie and a low score test the
 * ordering and the cut at ten.
 */
package game.fruited;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local top-10 table that FruitBoard.submitScore keeps for each mode. */
@RunWith(RobolectricTestRunner.class)
public class HighScoreTableTest {
    /**
     * Sets each field the stored entry is built from before every call, and turns online updates
     * off so the test only looks at the local table.
     */
    private static void submit(int mode, String name, int score, int peakScore) throws Exception {
        Game.set("gameMode", mode);
        Game.set("gameEndState", 2);
        Game.set("lives", 0);
        Game.set("score", score);
        Game.set("peakScore", peakScore);
        Game.set("level", 3);
        FruitBoard.onlineUpdateEnabled = false;
        GameActivity.nameInput.setText(name);
        FruitBoard.submitScore();
    }

    @Test
    public void entriesGoInScoreOrderAndOnlyTheBestTenStay() throws Exception {
        Game game = Game.start();
        SharedPreferences table = game.activity.getSharedPreferences("scorePref", 0);
        for (int i = 1; i <= 10; i++) {
            submit(10, "p" + i, i * 10, 0);
        }
        // Trace: the table holds 100 down to 10 at indices 0 to 9. The tie at 50 goes ahead of the
        // older p5 with the same score, so it lands at index 5 and p5 moves to 6. The 10 then
        // falls off, which leaves 20 at index 9. The score of 5 never gets in.
        submit(10, "tie", 50, 0);
        submit(10, "low", 5, 0);
        assertEquals(100, table.getLong("fruited2v1.0.0_clscore0", 0));
        assertEquals("tie", table.getString("fruited2v1.0.0_clname5", ""));
        assertEquals("p5", table.getString("fruited2v1.0.0_clname6", ""));
        assertEquals(20, table.getLong("fruited2v1.0.0_clscore9", 0));
        // Level 3 comes from submit, which gives every entry that level.
        assertEquals(3, table.getInt("fruited2v1.0.0_cllevel9", 0));

        // Score panic keeps its peak score; continuous keeps no table.
        submit(11, "panic", -200, 700);
        assertEquals(700, table.getLong("fruited2v1.0.0_spscore0", 0));
        // A mode 13 submission must leave both the classic and the score panic tables as they
        // were.
        submit(13, "cont", 900, 0);
        assertEquals(100, table.getLong("fruited2v1.0.0_clscore0", 0));
        assertEquals(700, table.getLong("fruited2v1.0.0_spscore0", 0));
        game.stop();
    }
}
