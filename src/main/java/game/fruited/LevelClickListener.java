package game.fruited;

import android.content.DialogInterface;

/**
 * Handles a choice of level in a dialog; level 12 opens mode 10 instead of saving a game state.
 */
final class LevelClickListener implements DialogInterface.OnClickListener {
   private GameActivity activity;
   private final int level;

   LevelClickListener(GameActivity activity, int level) {
      this.activity = activity;
      this.level = level;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Clears the menu flag first so other dialogs may show again.
      GameActivity.menuOpen = false;
      if(!this.activity.backPending) {
         GameActivity.access$100(this.activity);
         if(this.level != 12) {
            GameActivity.saveGameState(this.level, true);
            GameActivity.counter = 0;
         } else {
            GameRenderer.setMode(10);
         }
      } else {
         // A pending back press returns to the title screen rather than starting the level.
         GameView.setState(0);
         GameRenderer.setMode(0);
         GameActivity.access$100(this.activity);
      }

   }
}
