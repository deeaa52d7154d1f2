import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the MIDlet in this JVM through MicroEmulator and presses its keys as the emulator's
 * keypad does, waiting each time until the key and the repaint it asks for are done.
 */
public abstract class Phone
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	/**
	 * rms "memory" starts with empty record stores; "file" keeps them under target/home between
	 * starts.
	 */
	static void start(String rms) throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", "target/home");
		GridRenderer.appState = 0;
		GridRenderer.game = null;
		org.microemu.app.Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "sudoku"});
		// The game screen shows, painted by the emulator, with no key pressed.
		waitFor(() -> GridRenderer.appState == 1 && display().getCurrent() instanceof GameCanvas
			&& GridRenderer.gridPixels > 0);
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void press(int... keys) throws Exception
	{
		for (int key : keys)
		{
			display().keyPressed(key);
			display().keyReleased(key);
		}
		settle();
	}

	/**
	 * Waits until the emulator's event thread has handled everything queued, then paints the
	 * canvas once more there, so that an error in paint fails the test.
	 */
	static void settle() throws Exception
	{
		final Throwable[] error = new Throwable[1];
		final boolean[] done = new boolean[1];
		Display.getDisplay(GridRenderer.midlet).callSerially(() ->
		{
			try
			{
				Canvas canvas = (Canvas)display().getCurrent();
				((GameCanvas)canvas).paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
			}
			catch (Throwable e)
			{
				error[0] = e;
			}
			done[0] = true;
		});
		waitFor(() -> done[0]);
		if (error[0] != null)
			throw new AssertionError(error[0]);
	}

	interface Condition
	{
		boolean holds() throws Exception;
	}

	static void waitFor(Condition condition) throws Exception
	{
		for (int i = 0; !condition.holds(); i++)
		{
			if (i == 1000)
				throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}

	static Object field(Object owner, String name) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	// The text of a MessageBox field of owner, or null when none is open
	static String message(Object owner, String name) throws Exception
	{
		Object box = field(owner, name);
		return (box == null) ? null : (String)field(box, "text");
	}

	static String alert() throws Exception
	{
		return message(GridRenderer.game, "alert");
	}

	static GridScreen gridScreen() throws Exception
	{
		return (GridScreen)field(GridRenderer.game, "gridScreen");
	}

	static MenuModel menu() throws Exception
	{
		return (MenuModel)field(field(GridRenderer.game, "menu"), "menu");
	}

	static GridItem item(int page, int index) throws Exception
	{
		ItemList list = (ItemList)((java.util.Vector)field(menu(), "lists")).elementAt(page);
		return (GridItem)list.items.elementAt(index);
	}

	static String grid(int index)
	{
		return (String)GridRenderer.grids.elementAt(index);
	}

	static String cells(int index)
	{
		return new GridRecord(grid(index)).board.substring(0, 81);
	}

	static int cell(int index, int cell)
	{
		return new GridRecord(grid(index)).cellValue(cell);
	}

	// Menu, choose grid, FIRE on the first grid of level 1: grid "01", index 0
	static void playFirstGrid() throws Exception
	{
		press('0', FIRE);
	}
}
