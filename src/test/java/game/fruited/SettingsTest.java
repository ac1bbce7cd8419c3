/*
 * Checks each settings toggle two ways: the option flag in GameActivity, and the drawn image, read
 * as one pixel from the holder's copy of the screen. The first test flips all four toggles, leaves
 * the screen, stops the game and starts a new one, then expects the flipped values. The second
 * changes sound from the pause menu and expects FruitBoard.soundEnabled to follow once play
 * resumes.
 */
package game.fruited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The four settings toggles, saved on leaving and read back at the next start and on resume. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * These are the y positions of the four toggles, in the same order as options().
     */
    private static final int[] TOGGLE_Y = {163, 213, 263, 313};

    /**
     * Two frames are drawn first so the image matches the flag. A toggle counts as on when the
     * pixel at x 70 has more green than red.
     */
    private static boolean shownOn(Game game, int y) {
        game.frames(2);
        int pixel = game.holder.screen().getPixel(70, y);
        return Color.green(pixel) > Color.red(pixel);
    }

    private static boolean[] options() {
        return new boolean[] {GameActivity.optionSound, GameActivity.optionSpecialSound, GameActivity.optionOnlineUpdate, GameActivity.optionPlainMode};
    }

    @Test
    public void togglesFlipImageAndFlagAndAreReadBackAtTheNextStart() throws Exception {
        Game game = Game.start();
        // (166,168) opens the settings screen from the title, the same tap that gives mode 2 in
        // MenuTest.
        game.tap(166, 168);
        boolean[] before = options();
        for (int i = 0; i < 4; i++) {
            assertEquals(before[i], shownOn(game, TOGGLE_Y[i]));
            game.tap(162, TOGGLE_Y[i]);
            assertEquals(!before[i], options()[i]);
            assertEquals(!before[i], shownOn(game, TOGGLE_Y[i]));
        }
        game.tap(27, 414);
        game.stop();

        game = Game.start();
        assertEquals(!before[0], GameActivity.isSoundOn());
        assertEquals(!before[1], GameActivity.isSpecialSoundOn());
        assertEquals(!before[2], GameActivity.isOnlineUpdateOn());
        assertEquals(!before[3], GameActivity.isPlainModeOn());
        game.tap(166, 168);
        for (int i = 0; i < 4; i++) {
            assertEquals(!before[i], options()[i]);
            assertEquals(!before[i], shownOn(game, TOGGLE_Y[i]));
        }
        game.stop();
    }

    @Test
    public void settingsChangedInAPausedGameReachItOnResume() throws Exception {
        Game game = Game.start();
        game.startMode(67, 112);
        assertTrue(FruitBoard.soundEnabled);
        // (42,419) pauses the game (state 2), (164,263) opens settings from the pause menu, and
        // (164,201) resumes play (state 1).
        game.tap(42, 419);
        assertEquals(2, FruitBoard.getState());
        game.tap(164, 263);
        assertTrue(GameActivity.gameSettingsShown);
        game.tap(162, TOGGLE_Y[0]);
        game.tap(27, 414);
        assertFalse(GameActivity.gameSettingsShown);
        game.tap(164, 201);
        assertEquals(1, FruitBoard.getState());
        assertFalse(FruitBoard.soundEnabled);
        game.stop();
    }
}
