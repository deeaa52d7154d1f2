import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The grid screen. mode 0 plays the current grid, 1 solves it, 2 enters a new grid and 3 chooses
 * a grid. record is the shown grid, grids[selectedGrid], as the keys change it.
 */
public final class MenuScreen
{
	public int mode;
	public int selectedGrid;
	// Two-digit indexes of the cells drawn as conflicts
	public String gridText;
	private GameScreen screen;
	private Vector grids;
	private GridRecord record;
	private int cursor;
	private MessageBox message;

	public MenuScreen(GameScreen gameScreen, Vector gridList, int current)
	{
		screen = gameScreen;
		grids = gridList;
		selectedGrid = current;
		mode = 0;
		gridText = "";
		cursor = 0;
		message = null;
	}

	public final void setMode(int newMode)
	{
		mode = newMode;
	}

	/**
	 * Reads the grid again from grids, after GameScreen changed it or chose another one.
	 */
	public final void refresh()
	{
		if (mode == 3)
		{
			gridText = "";
			selectedGrid = nextGrid(-1, 1);
			if (selectedGrid == -1)
				message = new MessageBox(GridRenderer.texts[10], 1);
		}
		else if (mode != 2)
		{
			selectedGrid = GridRenderer.lastAction;
		}
		reloadGrid();
	}

	public final void reloadGrid()
	{
		record = (selectedGrid < 0) ? null : new GridRecord((String)grids.elementAt(selectedGrid));
	}

	// Writes the shown grid back into grids
	public final void update()
	{
		if (record != null && selectedGrid >= 0)
			grids.setElementAt(record.toSaveString(), selectedGrid);
	}

	// The next grid of level GridRenderer.lastKey after index from, going by dir; locked grids are left out
	private int nextGrid(int from, int dir)
	{
		for (int i = from + dir; i >= 0 && i < grids.size(); i += dir)
		{
			String grid = (String)grids.elementAt(i);
			if (GridRenderer.parseField1(grid) == GridRenderer.lastKey && GridRenderer.parseField3(grid) != -1)
				return i;
		}
		return -1;
	}

	public final void keyPressed(int keyCode, int action)
	{
		// An open message takes the whole keypress and is only dismissed.
		if (message != null)
		{
			message = null;
			return;
		}
		int digit = keyCode - '0';
		if (mode == 3)
		{
			if (digit >= 1 && digit <= 4)
			{
				GridRenderer.lastKey = digit;
				refresh();
			}
			else if ((action == Canvas.LEFT || action == Canvas.RIGHT) && selectedGrid != -1)
			{
				int next = nextGrid(selectedGrid, (action == Canvas.LEFT) ? -1 : 1);
				if (next != -1)
				{
					selectedGrid = next;
					reloadGrid();
				}
			}
			else if (action == Canvas.FIRE && selectedGrid != -1)
			{
				GridRenderer.lastAction = selectedGrid;
				mode = 0;
				screen.resetBoard();
			}
			return;
		}
		if (record == null)
			return;
		if (digit >= 0 && digit <= 9)
		{
			// Givens never change.
			if (record.readDigit(cursor) == 0)
				return;
			record.setCell(cursor, digit);
			if (record.countEmptyCells() == 0 && record.allPeers().length() == 0)
			{
				record.state = 1;
				message = new MessageBox(GridRenderer.texts[17], 1);
			}
		}
		else if (action == Canvas.UP)
			cursor = (cursor + 72) % 81;
		else if (action == Canvas.DOWN)
			cursor = (cursor + 9) % 81;
		else if (action == Canvas.LEFT)
			cursor = cursor / 9 * 9 + (cursor + 8) % 9;
		else if (action == Canvas.RIGHT)
			cursor = cursor / 9 * 9 + (cursor + 1) % 9;
	}

	// Draws digit 1-9 of a strip of digits w pixels apart
	private static void drawDigit(Graphics g, Image strip, int digit, int x, int y, int w, int h)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.drawImage(strip, x - (digit - 1) * w, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public final void paint(Graphics g)
	{
		GridRenderer.paintGrid(g, GridRenderer.screenWidth, GridRenderer.screenHeight);
		// Only the first run and the grid size option load the digits.
		if (GridRenderer.digitsImage == null)
			GridRenderer.loadDigitImage(GridRenderer.digitPixels);
		if (record != null && selectedGrid >= 0)
		{
			int size = GridRenderer.digitPixels;
			int blockStride = 3 * (size + 1) + 1 + GridRenderer.gapWidth;
			for (int i = 0; i < 81; i++)
			{
				int x = GridRenderer.gridX + i % 9 / 3 * blockStride + 1 + i % 3 * (size + 1);
				int y = GridRenderer.gridY + i / 27 * blockStride + 1 + i / 9 % 3 * (size + 1);
				if (i == cursor && mode != 3)
					g.setColor(GridRenderer.selectedColor);
				else if (record.readDigit(i) == 0)
					g.setColor(GridRenderer.fixedBgColor);
				else
					g.setColor(GridRenderer.emptyCellColor);
				g.fillRect(x, y, size, size);
				if (record.cellValue(i) != 0)
					drawDigit(g, GridRenderer.digitsImage, record.cellValue(i), x, y, size, size);
			}
		}
		if (message != null)
			message.paint(g, 2, 5, GridRenderer.screenWidth - 5, GridRenderer.screenHeight - 15);
	}
}
