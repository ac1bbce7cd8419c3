package game.fruited;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void loadingGivesWayToTitleMenuAndShowsCheckIn() throws Exception {
        Game game = Game.start();
        assertEquals(0, GameRenderer.getMode());
        assertEquals(View.VISIBLE, game.activity.checkinButton.getVisibility());
        game.save(new File("target/screens/launch.png"));
        game.stop();
    }
}
