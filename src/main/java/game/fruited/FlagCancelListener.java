/*
 * Cancel handler that only clears the shared menu-open flag and leaves the board's pause state as
 * it is.
 */
package game.fruited;

import android.content.DialogInterface;

final class FlagCancelListener implements DialogInterface.OnCancelListener {
   private GameActivity activity;

   FlagCancelListener(GameActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      GameActivity.menuOpen = false;
   }
}
