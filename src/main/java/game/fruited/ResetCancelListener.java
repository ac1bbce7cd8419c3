/*
 * Cancel handler that resumes play: it clears menu-open and the board's input-wait and pause
 * flags; cancelling has already closed the dialog.
 */
package game.fruited;

import android.content.DialogInterface;

final class ResetCancelListener implements DialogInterface.OnCancelListener {
   private GameActivity activity;

   ResetCancelListener(GameActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      GameActivity.menuOpen = false;
      FruitBoard.awaitingInput = false;
      FruitBoard.paused = false;
   }
}
