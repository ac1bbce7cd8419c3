/*
 * Loads drawable resources into a cache keyed by resource id and draws them, along with text,
 * using coordinates in a fixed 320x480 design space that are scaled to the real screen.
 * setScreenSize has to run before any drawing or scaled loading, because the dimensions start at
 * zero. setCanvas has to supply the canvas before any method that draws to the held canvas. The
 * source and destination rectangles and the paints are shared fields that every call reuses.
 */
package game.fruited;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.HashMap;

public final class SpriteDrawer {
    private Canvas canvas;

    /**
     * Maps each resource id, boxed as an Integer, to its decoded Bitmap; loading the same id again
     * replaces the entry.
     */
    private HashMap bitmapCache;
    private Resources resources;
    private int screenWidth;
    private int screenHeight;
    /**
     * When true, loadScaledBitmap resizes the selected images to the screen; otherwise images are
     * cached at their decoded size.
     */
    private boolean scaleBitmaps;

    private Rect srcRect;
    private Rect dstRect;
    private Paint bitmapPaint;
    private Paint textFillPaint;
    private Paint textShadowPaint;
    private int alignStart = 0;
    private int alignCenter = 1;
    private int alignEnd = 2;

    public SpriteDrawer(GameView gameView) {
        this.bitmapCache = new HashMap();
        this.resources = gameView.getResources();
        this.srcRect = new Rect();
        this.dstRect = new Rect();
        this.bitmapPaint = new Paint();
        this.textFillPaint = new Paint();
        this.textShadowPaint = new Paint();
        this.bitmapPaint.setFilterBitmap(true);
        this.textFillPaint.setAntiAlias(true);
        this.textFillPaint.setFilterBitmap(true);
        this.textShadowPaint.setAntiAlias(true);
        this.textShadowPaint.setFilterBitmap(true);
    }

    // Maps a rectangle in the 320x480 design space onto the screen.
    private void computeDestRect(float x, float y, float width, float height) {
        // Each edge is scaled on its own and rounded by adding 0.5 before truncation, so adjacent
        // rectangles share edges. On a 480x800 screen, x=40 and width=40 give left (int)60.5=60
        // and right (int)120.5=120.
        int left = (int)(this.screenWidth * x / 320.0F + 0.5F);
        int top = (int)(this.screenHeight * y / 480.0F + 0.5F);
        int right = (int)(this.screenWidth * (x + width) / 320.0F + 0.5F);
        int bottom = (int)(this.screenHeight * (y + height) / 480.0F + 0.5F);
        this.dstRect.left = left;
        this.dstRect.right = right;
        this.dstRect.top = top;
        this.dstRect.bottom = bottom;
    }

    public final void loadBitmap(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding without sampling or density scaling keeps the stored pixel size; resizing
        // happens only at draw time through the destination rectangle.
        options.inPurgeable = true;
        options.inSampleSize = 1;
        options.inScaled = false;
        options.inDensity = 0;
        Bitmap bitmap = BitmapFactory.decodeResource(this.resources, resId, options);
        this.bitmapCache.put(new Integer(resId), bitmap);
    }

    public final void drawBitmap(int resId, float x, float y, float width, float height) {
        Bitmap bitmap = (Bitmap)this.bitmapCache.get(new Integer(resId));
        // An id that was never loaded draws nothing instead of failing.
        if(bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            this.srcRect.left = 0;
            this.srcRect.right = bitmapWidth;
            this.srcRect.top = 0;
            this.srcRect.bottom = bitmapHeight;
            this.computeDestRect(x, y, width, height);
            this.canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, this.bitmapPaint);
        }

    }

    public final void drawBitmapRegion(int resId, float x, float y, float width, float height, float srcLeft, float srcTop, float srcRight, float srcBottom) {
        this.drawBitmapRegionOpt(resId, x, y, width, height, srcLeft, srcTop, srcRight, srcBottom, true);
    }

    public final void drawBitmapRegionOpt(int resId, float x, float y, float width, float height, float srcLeft, float srcTop, float srcRight, float srcBottom, boolean usePaint) {
        Bitmap bitmap = (Bitmap)this.bitmapCache.get(new Integer(resId));
        if(bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // Fractions are multiplied by the pixel size and truncated: on a 320-pixel-wide strip,
            // srcLeft 0.125 and srcRight 0.25 select columns 40 to 80.
            this.srcRect.left = (int)(bitmapWidth * srcLeft);
            this.srcRect.right = (int)(bitmapWidth * srcRight);
            this.srcRect.top = (int)(bitmapHeight * srcTop);
            this.srcRect.bottom = (int)(bitmapHeight * srcBottom);
            this.computeDestRect(x, y, width, height);
            // A null paint draws without the bitmap filtering set on bitmapPaint.
            if(usePaint) {
                this.canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, this.bitmapPaint);
            } else {
                this.canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, null);
            }
        }

    }

    public final void loadScaledBitmap(int resId, int scaleMode) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = 1;
        options.inScaled = false;
        options.inDensity = 0;
        Bitmap bitmap = BitmapFactory.decodeResource(this.resources, resId, options);
        // Scaling happens once, at load. Modes other than 1, 4 and 8 keep the decoded size, and so
        // does every mode when scaleBitmaps is false.
        if(this.scaleBitmaps) {
            switch(scaleMode) {
            // Mode 1 stretches the image to fill the whole screen.
            case 1:
                bitmap = Bitmap.createScaledBitmap(bitmap, this.screenWidth, this.screenHeight, true);
                break;
            case 4:
                // Mode 4 fits a 160x40 design area: on a 480x800 screen that is 240 by
                // (int)66.67=66 pixels, with no rounding.
                bitmap = Bitmap.createScaledBitmap(bitmap, this.screenWidth * 160 / 320, this.screenHeight * 40 / 480, true);
                break;
            case 8:
                // Mode 8 fits a full-width 320x40 strip with rounding: on a 480x800 screen that is
                // 480 by (int)67.17=67 pixels.
                bitmap = Bitmap.createScaledBitmap(bitmap, (int)(this.screenWidth * 320.0F / 320.0F + 0.5F), (int)(40.0F * this.screenHeight / 480.0F + 0.5F), true);
            }
        }

        this.bitmapCache.put(new Integer(resId), bitmap);
    }

    public final void setScreenSize(int width, int height, boolean scale) {
        // While these are still 0, every design-space conversion collapses to a zero-sized
        // rectangle.
        this.screenWidth = width;
        this.screenHeight = height;
        this.scaleBitmaps = scale;
    }

    public final void drawFullBitmap(Bitmap bitmap) {
        // Draws at the pixel origin with no scaling or paint, so the bitmap must already match the
        // screen, as mode 1 of loadScaledBitmap produces.
        this.canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
    }

    public final void drawBitmapAt(Bitmap bitmap, int x, int y, int width, int height) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        this.srcRect.left = 0;
        this.srcRect.right = bitmapWidth;
        this.srcRect.top = 0;
        this.srcRect.bottom = bitmapHeight;
        this.computeDestRect(x, y, width, height);
        this.canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, this.bitmapPaint);
    }

    public final void setCanvas(Canvas canvas) {
        // Needed before drawBitmap, the region and text methods, drawFullBitmap and drawBitmapAt;
        // drawBitmapOnCanvas and drawBitmapWithPaint take their own canvas.
        this.canvas = canvas;
    }

    // Draws the first eighth of the bitmap strip as a 40x40 tile.
    public final void drawBitmapOnCanvas(Canvas target, int resId, float x, float y) {
        // Draws onto the given canvas rather than the held one, but still maps design-space
        // coordinates to screen pixels.
        Bitmap bitmap = (Bitmap)this.bitmapCache.get(new Integer(resId));
        if(bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            this.srcRect.left = (int)(bitmapWidth * 0.0F);
            this.srcRect.right = (int)(bitmapWidth * 0.125F);
            this.srcRect.top = (int)(bitmapHeight * 0.0F);
            this.srcRect.bottom = (int)(bitmapHeight * 1.0F);
            this.computeDestRect(x, y, 40.0F, 40.0F);
            target.drawBitmap(bitmap, this.srcRect, this.dstRect, this.bitmapPaint);
        }

    }

    public final void drawBitmapWithPaint(Canvas target, Bitmap bitmap) {
        target.drawBitmap(bitmap, 0.0F, 0.0F, this.bitmapPaint);
    }

    public final void drawShadowedText(String text, int alpha) {
        // Text size scales with the width only: 20 design units on a 480-wide screen give 30.5
        // pixels.
        this.textFillPaint.setTextSize(this.screenWidth * 20.0F / 320.0F + 0.5F);
        this.textFillPaint.setColor(Color.WHITE);
        this.textFillPaint.setFakeBoldText(true);
        this.textFillPaint.setAlpha(alpha);
        this.textShadowPaint.setTextSize(this.screenWidth * 20.0F / 320.0F + 0.5F);
        this.textShadowPaint.setColor(Color.BLACK);
        this.textShadowPaint.setFakeBoldText(true);
        this.textShadowPaint.setAlpha(alpha);
        // Design point (90, 250) is the left end of the text baseline under the default paint
        // alignment.
        int textX = (int)(this.screenWidth * 90.0F / 320.0F + 0.5F);
        int textY = (int)(this.screenHeight * 250.0F / 480.0F + 0.5F);
        this.canvas.drawText(text, textX, textY, this.textFillPaint);
    }

    public final void drawTextWithSize(String text, int x, int y, int size, int color) {
        // Size and position are in design units, just like the bitmaps, and y is the baseline.
        // GameView.font is applied to both paints on every call.
        this.textFillPaint.setTextSize(this.screenWidth * (float)size / 320.0F + 0.5F);
        this.textFillPaint.setColor(color);
        this.textFillPaint.setFakeBoldText(true);
        this.textFillPaint.setTypeface(GameView.font);
        this.textShadowPaint.setTextSize(this.screenWidth * (float)size / 320.0F + 0.5F);
        this.textShadowPaint.setColor(Color.BLACK);
        this.textShadowPaint.setFakeBoldText(true);
        this.textShadowPaint.setTypeface(GameView.font);
        int textX = (int)(this.screenWidth * (float)x / 320.0F + 0.5F);
        int textY = (int)(this.screenHeight * (float)y / 480.0F + 0.5F);
        this.canvas.drawText(text, textX, textY, this.textFillPaint);
    }

    public final void loadBitmapRgb565(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = 1;
        options.inScaled = false;
        options.inDensity = 0;
        // RGB_565 stores no alpha and uses half the memory per pixel of ARGB_8888, so it suits
        // opaque images; dithering is turned off.
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(this.resources, resId, options);
        this.bitmapCache.put(new Integer(resId), bitmap);
    }
}
