/*
 * Dialog button that starts the game in the mode fixed at construction, passing false as the
 * second argument, and then clears the menu-open flag.
 */
package game.fruited;

import android.content.DialogInterface;

final class ModeClickListener implements DialogInterface.OnClickListener {
   private GameActivity activity;
   private final int mode;

   ModeClickListener(GameActivity activity, int mode) {
      this.activity = activity;
      this.mode = mode;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      GameActivity.startGameMode(this.mode, false);
      GameActivity.menuOpen = false;
   }
}
