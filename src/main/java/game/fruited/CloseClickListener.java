/*
 * Closes its dialog and clears the shared menu-open flag on GameActivity, without touching the
 * board's pause state.
 */
package game.fruited;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {
   private GameActivity activity;

   CloseClickListener(GameActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      GameActivity.menuOpen = false;
      dialog.dismiss();
   }
}
