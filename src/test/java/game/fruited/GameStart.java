package game.fruited;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import scoreserver.ScoreServer;

/**
 * The start command (see README): opens the game at the title menu, then sends the taps given in
 * -Dtaps="x,y x,y ..." (320x480 layout), saving the screen after each as target/screens/NN.png.
 * -Dname="..." types a name into the name field. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void run() throws Exception {
        ScoreServer server = ScoreServer.start();
        GameActivity.scoreServer = server.url();
        Game game = Game.start();
        String name = System.getProperty("name", "");
        if (!name.isEmpty()) {
            GameActivity.nameInput.setText(name);
        }
        int shot = 0;
        shoot(game, shot++, "title menu");
        for (String point : System.getProperty("taps", "").trim().split("\\s+")) {
            if (point.isEmpty()) {
                continue;
            }
            String[] xy = point.split(",");
            game.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
            game.run(Long.getLong("wait", 1500L));
            shoot(game, shot++, "after tap at " + point);
        }
        game.stop();
        server.stop();
    }

    private static void shoot(Game game, int number, String what) throws Exception {
        File file = new File(String.format("target/screens/%02d.png", number));
        game.save(file);
        System.out.println("screen " + what + ": " + file.getAbsolutePath());
    }
}
