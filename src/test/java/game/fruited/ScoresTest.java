package game.fruited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import scoreserver.ScoreServer;

/** J10 and J11: a finished game's score goes into the local table and to the score server. */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest {
    private static int boardInt(String name) throws Exception {
        Field field = FruitBoard.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(null);
    }

    private static void endTheGame() throws Exception {
        Field field = FruitBoard.class.getDeclaredField("lives");
        field.setAccessible(true);
        field.setInt(null, 0);
    }

    @Test
    public void submittedScoreShowsInLocalAndOnlineTables() throws Exception {
        ScoreServer server = ScoreServer.start();
        GameActivity.scoreServer = server.url();
        Game game = Game.start();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        game.tap(67, 116);
        game.tap(67, 112);
        game.waitFor(() -> FruitBoard.bonusPending && !FruitBoard.busy, 20000);
        int[] swap = Game.findSwap(Game.board());
        game.tapCell(swap[0], swap[1]);
        game.tapCell(swap[2], swap[3]);
        game.waitFor(() -> FruitBoard.animating2 || FruitBoard.animating3, 5000);
        game.waitFor(() -> !FruitBoard.animating2 && !FruitBoard.animating3 && !FruitBoard.dropping, 20000);
        int score = boardInt("score");
        assertTrue(score > 0);

        endTheGame();
        game.waitFor(() -> FruitBoard.getState() == 4 && GameActivity.nameInput.getVisibility() == View.VISIBLE, 20000);
        GameActivity.nameInput.setText("Ann");
        game.tap(162, 366);
        game.waitFor(() -> GameActivity.submitStatus == 1, 10000);
        game.waitFor(() -> GameActivity.nameInput.getVisibility() != View.VISIBLE, 5000);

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
