package game.fruited;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Time attack (game mode 12): scene select, the three lengths, and the 5 minute game to its end. */
@RunWith(RobolectricTestRunner.class)
public class TimeAttackModeTest {
    /** Starts the length at (x, y) from the picker and checks the minutes reach the board's clock. */
    private static void startLength(Game game, int x, int y, int minutes) {
        game.tap(x, y);
        assertEquals(minutes, GameActivity.getTimeAttackMinutes());
        // The board is only checked once play has begun, the background is in and the level intro
        // is over.
        game.waitFor(() -> FruitBoard.getState() == 1 && FruitBoard.backgroundLoaded && !FruitBoard.levelIntroRunning, 10000);
        assertEquals(12, FruitBoard.getGameMode());
        // clockValue holds the chosen minutes, e.g. 10 for the length at 220,114.
        assertEquals(minutes, Game.intOf("clockValue"));
    }

    /** Pause, Main Menu, then Time Attack again: the saved game's alert, and New opens the picker. */
    private static void backToThePicker(Game game) {
        game.pauseToMenu();
        game.tap(67, 116);
        game.tap(70, 226);
        // The negative button is New; the positive one continues the saved game.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        game.frames(2);
        assertEquals(10, GameRenderer.getMode());
    }

    @Test
    public void sceneAndLengthsAreChosenAndTheClockEndsTheGame() throws Exception {
        Game game = Game.start();
        game.tap(67, 116);
        game.tap(70, 226);
        assertEquals(10, GameRenderer.getMode());

        // Scene select: the middle cell is scene 4, and the game is played on it.
        game.tap(259, 415);
        assertEquals(101, GameRenderer.getMode());
        game.tap(160, 250);
        assertEquals(4, GameView.getSelectedLevel());
        // The back key goes straight to the activity and returns to the picker (10), not the
        // title.
        game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.frames(2);
        assertEquals(10, GameRenderer.getMode());

        startLength(game, 220, 114, 10);
        assertEquals(4, Game.intOf("backgroundIndex"));
        // A continued game keeps its scene.
        game.pauseToMenu();
        game.tap(67, 116);
        game.tap(70, 226);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game.waitFor(() -> GameView.getState() == 1, 5000);
        assertEquals(4, Game.intOf("backgroundIndex"));
        backToThePicker(game);
        startLength(game, 243, 221, 30);
        backToThePicker(game);
        startLength(game, 67, 112, 5);
        game.swap();

        // Set the clock near its end: the last minute, 59.5 s of it gone.
        Game.set("clockValue", 1);
        // With clockValue 1 and 59.5 s of the minute gone, 0.5 s is left; the game ends with no
        // lives.
        FruitBoard.minuteStartTime = FruitBoard.currentTime - 59500L;
        game.waitFor(() -> FruitBoard.getState() == 4, 10000);
        assertEquals(0, Game.intOf("lives"));
        game.tap(257, 410);
        assertEquals(0, GameView.getState());
        game.stop();
    }
}
