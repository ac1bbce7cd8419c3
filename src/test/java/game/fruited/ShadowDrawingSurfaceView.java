/*
 * Replaces SurfaceView's holder under Robolectric, so that a render loop can lock, draw on and
 * post a real Canvas, and tests can read the pixels through holder().screen(). Each shadowed view
 * owns one DrawingHolder, whose bitmap lasts as long as the view.
 */
package game.fruited;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the system's part for a SurfaceView: its holder hands out a Canvas on a Bitmap of the
 * screen's size (Robolectric's own gives none).
 */
@Implements(SurfaceView.class)
public class ShadowDrawingSurfaceView extends ShadowSurfaceView {
    /**
     * There is one holder per view, so every getHolder call gives the same canvas and bitmap.
     */
    private final DrawingHolder holder = new DrawingHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /**
     * Returns the concrete type so tests can call screen(), which SurfaceHolder does not have.
     */
    public DrawingHolder holder() {
        return holder;
    }

    public static class DrawingHolder extends FakeSurfaceHolder {
        private final Bitmap bitmap;
        private final Canvas canvas;

        DrawingHolder() {
            DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
            // The bitmap is sized from the display metrics when the holder is built and is not
            // resized afterwards.
            bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        @Override
        public Canvas lockCanvas() {
            // Both overloads hand out the same Canvas whatever the dirty rectangle is. Nothing is
            // cleared between frames, so each frame draws over the last one.
            return canvas;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return canvas;
        }

        /**
         * Posting does nothing, because the bitmap itself serves as the screen.
         */
        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        /** A copy of the screen, taken between two frames. */
        public Bitmap screen() {
            // The copy is mutable and separate from the bitmap, so drawing can go on while the
            // caller reads pixels from the copy.
            synchronized (this) {
                return bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
    }
}
