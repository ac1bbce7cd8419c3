/*
 * Dialog button that dismisses the dialog, unpauses the board, then refills it and clears the
 * current selection so that play resumes on a fresh board.
 */
package game.fruited;

import android.content.DialogInterface;

final class ResumeClickListener implements DialogInterface.OnClickListener {
   private GameActivity activity;

   ResumeClickListener(GameActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      GameActivity.menuOpen = false;
      // The board is unpaused before it is refilled, so it restarts in a running state.
      FruitBoard.paused = false;
      FruitBoard.fillBoard();
      FruitBoard.clearSelection();
   }
}
