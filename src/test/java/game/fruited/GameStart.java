package game.fruited;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import scoreserver.ScoreServer;

/**
 * The start command (see README): opens the game at the title menu, then sends the taps given in
 * -Dtaps="x,y x,y ..." (320x480 layout), saving the screen after each as target/screens/NN.png.
 * While a dialog shows, a tap presses the dialog button at that point; the word "back" sends the
 * back key. -Dname="..." types a name into the name field. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void run() throws Exception {
        // The server is up and its address set before the game starts, so score requests of this
        // run go to it.
        ScoreServer server = ScoreServer.start();
        GameActivity.scoreServer = server.url();
        Game game = Game.start();
        String name = System.getProperty("name", "");
        if (!name.isEmpty()) {
            GameActivity.nameInput.setText(name);
        }
        int shot = 0;
        // Screens are numbered from 00 for the title menu, so screen N follows the Nth tap.
        shoot(game, shot++, "title menu");
        // An unset or blank -Dtaps splits to one empty string, which the check below skips, so
        // only the title screen is saved.
        for (String point : System.getProperty("taps", "").trim().split("\\s+")) {
            if (point.isEmpty()) {
                continue;
            }
            if (point.equals("back")) {
                game.back();
            } else {
                // A point without a comma, or with a part that is not a whole number, throws here
                // and ends the run.
                String[] xy = point.split(",");
                tap(game, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
            }
            // A -Dwait that is missing or not a number gives 1500.
            game.run(Long.getLong("wait", 1500L));
            shoot(game, shot++, "after tap at " + point);
        }
        game.stop();
        server.stop();
    }

    private static final int[] BUTTONS = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};

    /** A tap goes to the dialog that shows, pressing the button under it, or else to the game. */
    private static void tap(Game game, int x, int y) {
        AlertDialog dialog = Game.dialog();
        if (dialog == null) {
            game.tap(x, y);
            return;
        }
        // Buttons are tried in BUTTONS order and the first whose bounds hold the point is pressed;
        // a tap on no button does nothing and never reaches the game.
        for (int which : BUTTONS) {
            Rect bounds = game.buttonBounds(dialog, which);
            if (bounds != null && bounds.contains(x, y)) {
                dialog.getButton(which).performClick();
                game.frames(2);
                return;
            }
        }
    }

    /**
     * Also prints each shown button's centre, which can be given back in -Dtaps to press it.
     */
    private static void shoot(Game game, int number, String what) throws Exception {
        File file = new File(String.format("target/screens/%02d.png", number));
        game.save(file);
        System.out.println("screen " + what + ": " + file.getAbsolutePath());
        AlertDialog dialog = Game.dialog();
        if (dialog != null) {
            System.out.println("  dialog: " + shadowOf(dialog).getMessage());
            for (int which : BUTTONS) {
                Rect bounds = game.buttonBounds(dialog, which);
                if (bounds != null) {
                    System.out.println("  button \"" + dialog.getButton(which).getText() + "\" at "
                            + bounds.centerX() + "," + bounds.centerY());
                }
            }
        }
    }
}
