package game.fruited;

/**
 * Runnable carrying text and flag to GameActivity.fetchScores.
 */
final class ShowDialogTask implements Runnable
{
	// task params
	private final String text;
	private final boolean flag;
	
	ShowDialogTask(String text, boolean flag)
	{
		this.text = text;
		this.flag = flag;
	}
	
	public final void run()
	{
		GameActivity.fetchScores(text, flag);
	}
}
