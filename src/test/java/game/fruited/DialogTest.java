package game.fruited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J8 and J12: the dialogs open from their real triggers, and each button leaves the state its listener describes. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(Game game, int which) {
        latest().getButton(which).performClick();
        game.frames(2);
    }

    private static void pressBack(Game game) {
        game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.idle();
    }

    @Test
    public void backOnTheTitleAsksToExit() throws Exception {
        Game game = Game.start();
        pressBack(game);
        assertTrue(GameActivity.menuOpen);
        click(game, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(GameActivity.menuOpen);
        assertFalse(game.activity.isFinishing());
        pressBack(game);
        latest().cancel();
        game.idle();
        assertFalse(GameActivity.menuOpen);
        pressBack(game);
        click(game, DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.activity.isFinishing());
        game.stop();
    }

    @Test
    public void onlinePromptCanTurnOnlineUpdatesOffForGood() throws Exception {
        Game game = Game.start();
        assertTrue(latest().isShowing());
        click(game, DialogInterface.BUTTON_POSITIVE);
        assertFalse(game.activity.onlineEnabled);
        game.stop();
        int shown = ShadowDialog.getShownDialogs().size();
        game = Game.start();
        assertFalse(game.activity.onlineEnabled);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        game.stop();
    }

    @Test
    public void aSavedGameAsksToContinueOrStartNew() throws Exception {
        Game game = Game.start();
        click(game, DialogInterface.BUTTON_NEGATIVE);
        game.tap(67, 116);
        game.tap(67, 112);
        game.waitFor(() -> FruitBoard.bonusPending && !FruitBoard.busy, 20000);
        int level = FruitBoard.getLevel();
        game.tap(42, 419);
        game.tap(164, 324);
        assertEquals(0, GameView.getState());

        game.tap(67, 116);
        game.tap(67, 112);
        assertTrue(GameActivity.menuOpen);
        assertEquals(0, GameView.getState());
        click(game, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(GameActivity.menuOpen);
        assertEquals(1, GameRenderer.getMode());

        game.tap(67, 112);
        click(game, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, GameView.getState());
        assertEquals(1, FruitBoard.getState());
        assertEquals(level, FruitBoard.getLevel());
        assertFalse(GameActivity.menuOpen);
        game.stop();
    }

    @Test
    public void newTimeAttackFromTheSavedGameDialogOpensTheLengthPicker() throws Exception {
        Game game = Game.start();
        GameActivity.gamePrefs.edit().putInt("fruited2v1.0.0_tm_gamestate", 1).commit();
        game.tap(67, 116);
        game.tap(70, 226);
        click(game, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(10, GameRenderer.getMode());
        assertEquals(0, GameView.getState());
        game.stop();
    }
}
