/*
 * Clears the shared static flags for an open menu, awaited input and pause when a dialog is
 * cancelled.
 */
package game.fruited;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
	private GameActivity activity;
	
	DialogCancelListener(GameActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onCancel(DialogInterface dialog)
	{
		GameActivity.menuOpen = false;
		FruitBoard.awaitingInput = false;
		FruitBoard.paused = false;
	}
}
