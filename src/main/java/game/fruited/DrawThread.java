/*
 * Render loop that runs on its own thread and repeatedly locks the surface canvas, asks the
 * GameView to draw into it, then posts the frame. Another thread controls it through the volatile
 * running and paused flags: setRunning(true) must come before start(), and setRunning(false) ends
 * the loop once the current pass finishes. While paused, the loop only sleeps in half-second
 * steps, so no frames are posted.
 */
package game.fruited;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public final class DrawThread extends Thread {
   private volatile boolean running = false;
   private volatile boolean paused = false;
   private SurfaceHolder holder;
   private GameView game;

   public DrawThread(SurfaceHolder holder, GameView game) {
      this.holder = holder;
      this.game = game;
   }

   public final void setRunning(boolean running) {
      this.running = running;
   }

   public final void setPaused(boolean paused) {
      this.paused = paused;
   }

   @Override
   public final void run() {
      // The flag is re-read on every pass, so a stop request made during a draw or a sleep takes
      // effect on the next check.
      while(this.running) {
         Canvas canvas = null;
         try {
            if(this.paused) {
               sleep(500L);
            } else {
               canvas = this.holder.lockCanvas(null);
               // Drawing holds the holder's monitor, so other code that synchronizes on the same
               // holder cannot change shared game state halfway through a frame.
               synchronized(this.holder) {
                  this.game.onDraw(canvas);
               }
            }
         } catch (InterruptedException e) {
            e.printStackTrace();
         } finally {
            // Runs even if onDraw throws, so a locked canvas is always handed back and the surface
            // is not left locked.
            if(canvas != null) {
               this.holder.unlockCanvasAndPost(canvas);
            }
         }
      }

   }
}
