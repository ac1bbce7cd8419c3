/*
 * Plays one classic game to its end against a score server on the loopback address, then follows
 * the score into the local and online tables. The server's url is put into
 * GameActivity.scoreServer before the game starts. Each wait polls a status field: submitStatus 1
 * after the submit, onlineStatus 2 once a table has loaded, and onlineStatus 1 with
 * connectionFailed while the server is down.
 */
package game.fruited;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import scoreserver.ScoreServer;

/** A finished game's score goes into the local table and to the score server. */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest {
    @Test
    public void submittedScoreShowsInLocalAndOnlineTables() throws Exception {
        ScoreServer server = ScoreServer.start();
        GameActivity.scoreServer = server.url();
        Game game = Game.start();
        game.startMode(67, 112);
        game.swap();
        // The score is read after a single swap, and it is the value both tables must show under
        // the name entered later.
        int score = Game.intOf("score");

        // Jump to the end condition: no lives left.
        Game.set("lives", 0);
        game.waitFor(() -> FruitBoard.getState() == 4 && GameActivity.nameInput.getVisibility() == View.VISIBLE, 20000);
        GameActivity.nameInput.setText("Ann");
        game.tap(162, 366);
        game.waitFor(() -> GameActivity.submitStatus == 1, 10000);
        game.waitFor(() -> GameActivity.nameInput.getVisibility() != View.VISIBLE, 5000);

        // The test goes from game over back to the title, then through mode 30 to the local table
        // at (90,165) and the online tables at (218,165) and (236,203).
        game.tap(257, 410);
        game.tap(228, 233);
        game.tap(67, 112);
        assertEquals(30, GameRenderer.getMode());
        game.tap(90, 165);
        assertEquals("Ann", GameRenderer.playerNames[0]);
        assertEquals(score, GameRenderer.playerScores[0]);
        assertEquals(score, GameActivity.topScore);

        game.tap(218, 165);
        game.waitFor(() -> GameActivity.onlineStatus == 2, 10000);
        assertEquals("Ann", GameRenderer.playerNames[0]);
        assertEquals(score, GameRenderer.playerScores[0]);
        game.tap(236, 203);
        game.waitFor(() -> GameActivity.onlineStatus == 2, 10000);
        assertEquals("Ann", GameRenderer.playerNames[0]);

        // With the server stopped, the load started by (108, 203) must fail. A new server on a new
        // port is then handed to the game, and the retry at (165, 357) must load.
        server.stop();
        game.tap(108, 203);
        game.waitFor(() -> GameActivity.onlineStatus == 1 && GameRenderer.connectionFailed, 10000);
        server = ScoreServer.start();
        GameActivity.scoreServer = server.url();
        game.tap(165, 357);
        game.waitFor(() -> GameActivity.onlineStatus == 2, 10000);
        game.stop();
        server.stop();
    }
}
