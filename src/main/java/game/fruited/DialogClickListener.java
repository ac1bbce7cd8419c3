/*
 * On any dialog button click, dismisses the dialog and clears the same static menu, input-wait and
 * pause flags as the cancel handler.
 */
package game.fruited;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
	private GameActivity activity;
	
	DialogClickListener(GameActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		GameActivity.menuOpen = false;
        dialog.dismiss();
        FruitBoard.awaitingInput = false;
		FruitBoard.paused = false;
	}
}
