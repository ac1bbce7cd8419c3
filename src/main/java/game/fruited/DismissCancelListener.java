/*
 * Cancel handler that dismisses its dialog and resumes play by clearing the board's input-wait and
 * pause flags and the menu-open flag.
 */
package game.fruited;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
   private GameActivity activity;

   DismissCancelListener(GameActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      dialog.dismiss();
      FruitBoard.awaitingInput = false;
      FruitBoard.paused = false;
      GameActivity.menuOpen = false;
   }
}
