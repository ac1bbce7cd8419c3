/*
 * Button handler that clears the menu-open flag, dismisses the dialog and then finishes the owning
 * activity.
 */
package game.fruited;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
   private GameActivity activity;

   ExitClickListener(GameActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      GameActivity.menuOpen = false;
      dialog.dismiss();
      this.activity.finish();
   }
}
