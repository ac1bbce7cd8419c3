/*
 * Dialog button that turns online features off and writes the new value to the shared preferences
 * editor under "OnlineState" before it dismisses.
 */
package game.fruited;

import android.content.DialogInterface;

final class OnlineStateClickListener implements DialogInterface.OnClickListener {
   private GameActivity activity;

   OnlineStateClickListener(GameActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.onlineEnabled = false;
      GameActivity.prefsEditor.putBoolean("OnlineState", this.activity.onlineEnabled);
      dialog.dismiss();
   }
}
