package game.fruited;

/**
 * Runnable carrying text and isSubmit to GameActivity.applyScoreResponse.
 */
final class ShowDialogTask implements Runnable
{
	// task params
	private final String text;
	private final boolean isSubmit;
	
	ShowDialogTask(String text, boolean isSubmit)
	{
		this.text = text;
		this.isSubmit = isSubmit;
	}
	
	public final void run()
	{
		GameActivity.applyScoreResponse(text, isSubmit);
	}
}
