/*
 * Button handler with the same effect as the cancel variant: it dismisses the dialog, clears the
 * board's input-wait and pause flags, and clears menu-open.
 */
package game.fruited;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
   private GameActivity activity;

   DismissClickListener(GameActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      FruitBoard.awaitingInput = false;
      FruitBoard.paused = false;
      GameActivity.menuOpen = false;
   }
}
