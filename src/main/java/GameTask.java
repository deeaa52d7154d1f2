/**
 * Runnable whose run method calls resumeGame on the stored GameScreen.
 */
public final class GameTask implements Runnable
{
	private GameScreen game;

	public GameTask(GameScreen g)
	{
		game = g;
	}

	public final void run()
	{
		game.resumeGame();
	}
}
