package game.fruited;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts GameActivity as Android would and plays the host's part: the surface comes up, the main
 * looper is pumped, touches go through GameView.onTouchEvent, the screen can be saved.
 */
final class Game {
    final ActivityController<GameActivity> controller;
    final GameActivity activity;
    final GameView view;
    final ShadowDrawingSurfaceView.DrawingHolder holder;

    private Game(ActivityController<GameActivity> controller) {
        this.controller = controller;
        activity = controller.get();
        // Content, then the AbsoluteLayout, then its first child, the GameView that onCreate adds
        // first.
        view = (GameView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        holder = ((ShadowDrawingSurfaceView) Shadow.extract(view)).holder();
    }

    private static Game current;

    /** Launches the game and waits for the title menu. */
    static Game start() throws InterruptedException {
        if (current != null) {
            // A test that failed before its stop() left its frame thread drawing.
            current.stop();
        }
        // Statics outlive an activity in one test process, as they would not on a device.
        GameActivity.menuOpen = false;
        GameActivity.submitPressed = false;
        GameActivity.gameSettingsShown = false;
        GameActivity.scoreSubmitted = false;
        Game game = new Game(Robolectric.buildActivity(GameActivity.class).setup());
        // Nothing here brings up a surface, so it is started by hand as the system would.
        game.view.surfaceCreated(game.holder);
        game.waitFor(() -> GameView.getState() == 0 && !game.view.loadedReported, 30000);
        game.idle();
        current = game;
        return game;
    }

    /** Pumps the main looper until the condition holds; fails after the timeout. */
    void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            try {
                // The short sleep lets the frame thread run between pumps.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last pump runs what the frame that met the condition posted.
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the game run for a while, pumping the looper. */
    void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The wait gets 1 s more than ms, so the wait itself never times out.
        waitFor(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    /** A press and a release at a point of the 320x480 layout. */
    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(2);
    }

    /** Waits until n more frames have started, so the next screen's buttons are enabled. */
    void frames(int n) {
        for (int i = 0; i < n; i++) {
            long start = GameView.frameTime;
            waitFor(() -> GameView.frameTime != start, 5000);
        }
    }

    void touch(int action, int x, int y) {
        // Layout points to view pixels: (164, 396) on a 480x800 view lands on (246, 660).
        float sx = x * view.getWidth() / 320f;
        float sy = y * view.getHeight() / 480f;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, sx, sy, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /** Taps the centre of a board cell. */
    void tapCell(int row, int col) {
        // Cells are 40 points square with the board's top at y 100: row 2, column 3 is tapped at
        // (140, 180).
        tap(col * 40 + 20, row * 40 + 100);
    }

    /** A private FruitBoard field, to read it or to jump to an end condition. */
    static Field field(String name) {
        try {
            Field field = FruitBoard.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    static int intOf(String name) {
        try {
            return field(name).getInt(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(String name, Object value) {
        try {
            // Static fields only; a boxed value is unwrapped and may be widened, for example an
            // Integer into a long field.
            field(name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** New Game, then the mode button at (x, y), until the board has filled and settled. */
    void startMode(int x, int y) {
        tap(67, 116);
        tap(x, y);
        waitFor(() -> GameView.getState() == 1 && FruitBoard.backgroundLoaded && !FruitBoard.levelIntroRunning, 20000);
    }

    /** New Game, then the mode button at (x, y) of a mode with a saved game, answering its dialog with the button which. */
    void reopenMode(int x, int y, int which) {
        tap(67, 116);
        tap(x, y);
        // The mode must have a saved game; with no dialog showing this throws.
        dialog().getButton(which).performClick();
        frames(2);
    }

    /** Plays a swap that makes a line, until the score has risen and the board has settled. */
    void swap() {
        int[] swap = findSwap(board());
        if (swap == null) {
            throw new AssertionError("no move on the board");
        }
        int before = intOf("score");
        tapCell(swap[0], swap[1]);
        tapCell(swap[2], swap[3]);
        // Waiting for the score first makes sure the swap took before the settled flags are read.
        waitFor(() -> intOf("score") > before, 5000);
        waitFor(() -> !FruitBoard.refillDropping && !FruitBoard.cellsClearing && !FruitBoard.swapRunning
                && !FruitBoard.blasterActive && !FruitBoard.bombEffect, 20000);
    }

    /** Pause, then Main Menu: the game is saved and the title shows. */
    void pauseToMenu() {
        waitFor(() -> FruitBoard.backgroundLoaded && !FruitBoard.levelIntroRunning, 20000);
        frames(2);
        pause();
        // (164, 324) is Main Menu on the pause menu.
        tap(164, 324);
    }

    /** Taps Pause until the pause menu shows: Pause does nothing while a chain still clears and falls; a player taps it again. */
    void pause() {
        waitFor(() -> {
            // The tap sits inside the condition, so every pump taps Pause once more until the
            // pause menu (state 2) shows.
            tap(42, 419);
            return FruitBoard.getState() == 2;
        }, 20000);
    }

    /** Holds the frame thread and lays the board out with kind(row, col). */
    void layBoard(java.util.function.IntBinaryOperator kind) {
        view.getRenderThread().setPaused(true);
        // Gives the frame thread time to reach the pause before the cells are written.
        run(600);
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                cells()[i][j].kind = kind.applyAsInt(i, j);
            }
        }
    }

    /** The fruit kinds on the board, -1 where a cell is empty. */
    static int[][] board() {
        int[][] kinds = new int[8][8];
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                kinds[i][j] = cells()[i][j].kind;
            }
        }
        return kinds;
    }

    static GameState[][] cells() {
        try {
            return (GameState[][]) field("cells").get(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** A swap of two plain fruits that makes a line of three: {row, col, row2, col2}, or null. */
    static int[] findSwap(int[][] b) {
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                for (int[] d : new int[][] {{0, 1}, {1, 0}}) {
                    int i2 = i + d[0], j2 = j + d[1];
                    // Only kinds 0 to 14 count as plain fruits; empty cells (-1) and higher kinds
                    // are skipped.
                    if (i2 > 7 || j2 > 7 || b[i][j] < 0 || b[i][j] > 14 || b[i2][j2] < 0 || b[i2][j2] > 14) {
                        continue;
                    }
                    // Swapped, checked and swapped back, so b is left as it came.
                    int t = b[i][j]; b[i][j] = b[i2][j2]; b[i2][j2] = t;
                    boolean line = lineAt(b, i, j) || lineAt(b, i2, j2);
                    t = b[i][j]; b[i][j] = b[i2][j2]; b[i2][j2] = t;
                    if (line) {
                        return new int[] {i, j, i2, j2};
                    }
                }
            }
        }
        return null;
    }

    private static boolean lineAt(int[][] b, int i, int j) {
        // h and v count the cell itself, so two matching neighbours in a row or column make three.
        int k = b[i][j], h = 1, v = 1;
        for (int c = j - 1; c >= 0 && b[i][c] == k; c--) h++;
        for (int c = j + 1; c < 8 && b[i][c] == k; c++) h++;
        for (int r = i - 1; r >= 0 && b[r][j] == k; r--) v++;
        for (int r = i + 1; r < 8 && b[r][j] == k; r++) v++;
        return h >= 3 || v >= 3;
    }

    /** Saves what a device shows: the surface, the activity's visible views over it, a showing dialog over that. */
    void save(File file) throws IOException {
        Bitmap screen = holder.screen();
        Canvas canvas = new Canvas(screen);
        ViewGroup layout = (ViewGroup) view.getParent();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child != view && child.getVisibility() == View.VISIBLE) {
                drawAt(canvas, child, child.getLeft(), child.getTop());
            }
        }
        AlertDialog dialog = dialog();
        if (dialog != null) {
            WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
            // Dims the screen only when the window asks for it, by dimAmount of black.
            if ((window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(window.dimAmount * 255), 0, 0, 0));
            }
            View decor = dialog.getWindow().getDecorView();
            Point at = dialogOrigin(decor);
            drawAt(canvas, decor, at.x, at.y);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void drawAt(Canvas canvas, View v, int x, int y) {
        canvas.save();
        canvas.translate(x, y);
        v.draw(canvas);
        canvas.restore();
    }

    /** Where a dialog window's top left sits, in screen pixels: a dialog window is centred on the screen. */
    private Point dialogOrigin(View decor) {
        return new Point((view.getWidth() - decor.getWidth()) / 2, (view.getHeight() - decor.getHeight()) / 2);
    }

    /** The dialog that shows, as a device's topmost window; null when none does. */
    static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first, as the topmost window.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Where a dialog button shows, in points of the 320x480 layout; null if the dialog has none. */
    Rect buttonBounds(AlertDialog dialog, int which) {
        View button = dialog.getButton(which);
        if (button == null || !button.isShown()) {
            return null;
        }
        Point origin = dialogOrigin(dialog.getWindow().getDecorView());
        int[] at = new int[2];
        button.getLocationInWindow(at);
        int x = origin.x + at[0];
        int y = origin.y + at[1];
        // Back from view pixels to 320x480 layout points, the inverse of touch().
        float sx = 320f / view.getWidth(), sy = 480f / view.getHeight();
        return new Rect(Math.round(x * sx), Math.round(y * sy), Math.round((x + button.getWidth()) * sx),
                Math.round((y + button.getHeight()) * sy));
    }

    /** The back key, to the dialog that shows or else to the activity, pressed and released. */
    void back() {
        AlertDialog dialog = dialog();
        // Down then up, as a real key press delivers them.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (dialog != null) {
                dialog.dispatchKeyEvent(event);
            } else {
                activity.dispatchKeyEvent(event);
            }
        }
        idle();
    }

    /** Stops the frame thread, as the system's surface would go away. */
    void stop() throws InterruptedException {
        // Stopped and joined, for at most 5 s, before the activity is destroyed, so no frame draws
        // on a torn-down view.
        view.getRenderThread().setRunning(false);
        view.getRenderThread().join(5000);
        // Cleared so the next start() does not stop this game again.
        current = null;
        controller.pause().stop().destroy();
    }
}
