import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shown while the grids load: the loading text and a bar that fills as each grid is read.
 */
public final class ProgressScreen extends Canvas implements Runnable
{
	private Runnable finishAction;
	private int step;
	private int total;

	public ProgressScreen(Runnable action)
	{
		finishAction = action;
		step = 0;
		total = 1;
	}

	public final void paint(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();
		g.setColor(GridRenderer.backgroundColor);
		g.fillRect(0, 0, w, h);
		g.setColor(GridRenderer.borderColor);
		g.drawString(GridRenderer.texts[62], w / 2, h / 2 - 20, Graphics.TOP | Graphics.HCENTER);
		g.drawRect(10, h / 2, w - 21, 10);
		g.setColor(GridRenderer.digitColor);
		g.fillRect(11, h / 2 + 1, (w - 22) * step / total, 9);
	}

	public final void setProgress(int newStep, int newTotal)
	{
		step = newStep;
		total = newTotal;
		repaint();
	}

	/**
	 * The game canvas paints nothing until the loading thread sets GridRenderer.appState, just
	 * after this call, so the switch to it waits for that.
	 */
	public final void finish()
	{
		new Thread(this).start();
	}

	public final void run()
	{
		while (GridRenderer.appState == 0)
		{
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
			}
		}
		finishAction.run();
	}
}
