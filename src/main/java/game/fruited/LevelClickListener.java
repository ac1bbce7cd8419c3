package game.fruited;

import android.content.DialogInterface;

/**
 * Handles the choice of a board mode in a dialog; mode 12 opens menu mode 10 (the time lengths) instead of starting a game.
 */
final class LevelClickListener implements DialogInterface.OnClickListener {
   private GameActivity activity;
   private final int boardMode;

   LevelClickListener(GameActivity activity, int boardMode) {
      this.activity = activity;
      this.boardMode = boardMode;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Clears the menu flag first so other dialogs may show again.
      GameActivity.menuOpen = false;
      if(!this.activity.backPending) {
         GameActivity.clearBackPending(this.activity);
         if(this.boardMode != 12) {
            GameActivity.startGameMode(this.boardMode, true);
            GameActivity.counter = 0;
         } else {
            GameRenderer.setMode(10);
         }
      } else {
         // A pending back press returns to the title screen rather than starting the game.
         GameView.setState(0);
         GameRenderer.setMode(0);
         GameActivity.clearBackPending(this.activity);
      }

   }
}
