/*
 * Starts the game once and checks the state right after loading: renderer mode 0 for the title
 * menu, a visible check-in button, the ad banner in the same parent as the game view, and the
 * online prompt dialog. It then saves the screen to target/screens/launch.png.
 */
package game.fruited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsoluteLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void loadingGivesWayToTitleMenuAndShowsCheckIn() throws Exception {
        Game game = Game.start();
        assertEquals(0, GameRenderer.getMode());
        assertEquals(View.VISIBLE, game.activity.checkinButton.getVisibility());
        // The ad banner is placed along the bottom of the screen.
        assertSame(game.view.getParent(), game.activity.adShow.getParent());
        assertEquals(View.VISIBLE, game.activity.adShow.getVisibility());
        // 436 is the 480-pixel height less 44, so the banner's top edge sits 44 pixels above the
        // bottom of the screen.
        assertEquals(480 - 44, ((AbsoluteLayout.LayoutParams) game.activity.adShow.getLayoutParams()).y);
        // Online updates are on at first, so the online prompt shows.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        game.save(new File("target/screens/launch.png"));
        game.stop();
    }
}
