package game.fruited;

import android.content.Context;

/**
 * The loader: once the first frame has made the sprite drawer, it loads the menus and the board,
 * then turns the view from the loading screen to the title menu.
 */
public final class UpdateThread extends Thread {
   /**
    * Volatile because it is set from another thread than the one that reads it.
    */
   private static volatile boolean updateRequested = false;
   private Context context;
   private GameView view;
   // A view made again in the same process still sees the last view's drawer until its own first frame.
   private SpriteDrawer previous = GameView.getRenderer();

   public UpdateThread(Context context, GameView view) {
      this.context = context;
      this.view = view;
   }

   public static void requestUpdate() {
      updateRequested = true;
   }

   @Override
   public final void run() {
      // An interrupt while waiting ends the thread without loading anything.
      while (GameView.getRenderer() == previous) {
         try {
            sleep(10L);
         } catch (InterruptedException e) {
            return;
         }
      }
      if (updateRequested) {
         // Cleared before loading, so a request made during loading stays set for the next loader.
         updateRequested = false;
         GameRenderer.init(view);
         FruitBoard.init(view, context);
         GameRenderer.setMode(0);
         GameView.setState(0);
      }
   }
}
