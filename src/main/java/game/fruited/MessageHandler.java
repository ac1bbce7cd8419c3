/*
 * Runs on the UI thread and turns messages from other code into view and dialog changes on
 * GameActivity. Each message's Bundle carries a "decide" key that picks the action, plus an
 * "hzText" value that is copied into selectedName for every message. Values it does not recognise
 * are ignored.
 */
package game.fruited;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class MessageHandler extends Handler {
   private GameActivity activity;

   MessageHandler(GameActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void handleMessage(Message message) {
      // The action key has to be present, since equals is called on it directly.
      String decide = message.getData().getString("decide");
      this.activity.selectedName = message.getData().getString("hzText");
      // An alert asks for the resume dialog with its code, but only when no menu is already open,
      // so that two dialogs are not stacked.
      if(decide.equals("alert")) {
         int alert = message.getData().getInt("alert");
         if(!GameActivity.menuOpen) {
            this.activity.showResumeDialog(alert);
         }

      } else if(decide.equals("moves")) {
         // Unlike alert, this always shows dialog 6, even while a menu is open.
         this.activity.showResumeDialog(6);
      } else if(decide.equals("loaded")) {
         this.activity.checkinButton.setVisibility(View.VISIBLE);
         if(this.activity.onlineEnabled) {
            this.activity.showOnlinePrompt();
         }
      } else if(decide.equals("game")) {
         // The name field shows only in game state 1 with board state 4 until Submit is pressed;
         // otherwise it stays hidden.
         if(GameView.getState() == 1) {
            if(FruitBoard.getState() == 4) {
               if(!GameActivity.submitPressed) {
                  GameActivity.nameInput.setVisibility(View.VISIBLE);
                  GameActivity.nameInput.bringToFront();
                  this.activity.checkinButton.setVisibility(View.VISIBLE);
                  return;
               }

               GameActivity.nameInput.setVisibility(View.INVISIBLE);
               return;
            }
         }

         GameActivity.nameInput.setVisibility(View.INVISIBLE);
      } else {
         // The check-in button is visible only on the title screen, mode 0.
         if(decide.equals("heyzap")) {
            if(GameRenderer.getMode() == 0) {
               this.activity.checkinButton.setVisibility(View.VISIBLE);
               return;
            }

            this.activity.checkinButton.setVisibility(View.INVISIBLE);
         }

      }
   }
}
