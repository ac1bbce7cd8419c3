/*
 * Gets the SoundPool from GameView's static soundPool field by reflection and checks the
 * Robolectric shadow's record of played resources. A button tap and the start of a classic game
 * must play button_21 and success. After sound is switched off in the pause menu's settings, a
 * button tap must play nothing.
 */
package game.fruited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.tszmso.eatfruit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

/** Buttons and game events play their sounds only while the sound option is on. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private static ShadowSoundPool pool() throws Exception {
        Field field = GameView.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(null));
    }

    @Test
    public void buttonsAndTheGameStartPlayOnlyWithSoundOn() throws Exception {
        Game game = Game.start();
        assertTrue(GameActivity.optionSound);
        game.tap(67, 116);
        // Exactly one playback of button_21 is expected: the tap at (67,116) plays it once.
        assertEquals(1, pool().getResourcePlaybacks(R.raw.button_21).size());
        game.tap(67, 112);
        game.waitFor(() -> FruitBoard.backgroundLoaded && !FruitBoard.levelIntroRunning, 20000);
        assertTrue(pool().wasResourcePlayed(R.raw.success));

        // Pauses the game, opens settings, flips the first toggle (sound), then goes back to the
        // pause menu.
        game.tap(42, 419);
        game.tap(164, 263);
        game.tap(162, 163);
        game.tap(27, 414);
        // Clears the record so the check below only sees taps made after sound was turned off.
        pool().clearPlayed();
        game.tap(164, 324);
        game.tap(67, 116);
        assertFalse(pool().wasResourcePlayed(R.raw.button_21));
        game.stop();
    }
}
