import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The grid screen. mode 0 plays the current grid, 1 solves it, 2 enters a new grid and 3 chooses
 * a grid. record is the shown grid, grids[selectedGrid], as the keys change it.
 */
public final class GridScreen
{
	public int mode;
	public int selectedGrid;
	// Two-digit indexes of the cells drawn as conflicts
	public String conflicts;
	private GameScreen screen;
	private Vector grids;
	private GridRecord record;
	private int cursor;
	private MessageBox message;
	// The cell of the last advice, -1 when none
	private int hintCell;
	// Digits typed so far toward a fast cell selection
	private int fastStep;

	public GridScreen(GameScreen gameScreen, Vector gridList, int current)
	{
		screen = gameScreen;
		grids = gridList;
		selectedGrid = current;
		mode = 0;
		conflicts = "";
		cursor = 0;
		message = null;
		hintCell = -1;
		fastStep = 0;
	}

	public final void setMode(int newMode)
	{
		mode = newMode;
		fastStep = 0;
		if (mode == 2)
			cursor = 0;
	}

	/**
	 * Reads the grid again from grids, after GameScreen changed it or chose another one.
	 */
	public final void refresh()
	{
		if (mode == 3)
		{
			conflicts = "";
			selectedGrid = nextGrid(-1, 1);
			if (selectedGrid == -1)
				message = new MessageBox(GridRenderer.texts[10], 1);
		}
		else if (mode != 2)
		{
			selectedGrid = GridRenderer.currentGrid;
		}
		reloadGrid();
		if (mode == 1)
		{
			// A grid the solver can't finish keeps the digits it had.
			mode = 0;
			GridRecord solved = new GridRecord(record.toSaveString());
			if (solved.solve(1) == 0)
				record = solved;
			else
				message = new MessageBox(GridRenderer.texts[65], 1);
		}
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

	// The next grid of level GridRenderer.chosenLevel after index from, going by dir; locked grids are
	// left out
	private int nextGrid(int from, int dir)
	{
		for (int i = from + dir; i >= 0 && i < grids.size(); i += dir)
		{
			String grid = (String)grids.elementAt(i);
			if (GridRenderer.parseField1(grid) == GridRenderer.chosenLevel && GridRenderer.parseField3(grid) != -1)
				return i;
		}
		return -1;
	}

	// Moves the cursor to the next cell to enter: row by row, or block by block with
	// GridRenderer.enterGridMode 0
	private void nextCell()
	{
		if (GridRenderer.enterGridMode == 1)
		{
			cursor = (cursor + 1) % 81;
			return;
		}
		int block = GridRenderer.blockIndex[cursor];
		int next = cursor / 9 % 3 * 3 + cursor % 3 + 1;
		cursor = (next < 9) ? GridRecord.cellIndex(block, next) : GridRecord.cellIndex((block + 1) % 9, 0);
	}

	// Whether the cell is among the conflicts
	private boolean isConflict(int cell)
	{
		for (int i = 0; i + 2 <= conflicts.length(); i += 2)
		{
			if (Integer.parseInt(conflicts.substring(i, i + 2)) == cell)
				return true;
		}
		return false;
	}

	public final void keyPressed(int keyCode, int action)
	{
		// An open message takes the whole keypress and is only dismissed.
		if (message != null)
		{
			message = null;
			return;
		}
		hintCell = -1;
		int digit = keyCode - '0';
		if (mode == 3)
		{
			if (digit >= 1 && digit <= 4)
			{
				GridRenderer.chosenLevel = digit;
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
				GridRenderer.currentGrid = selectedGrid;
				mode = 0;
				screen.buildMenu();
			}
			return;
		}
		if (record == null)
			return;
		if (digit >= 0 && digit <= 9)
		{
			if (mode == 2)
			{
				// An entered digit is a given; 0 leaves the cell to the player.
				record.setCell(cursor, digit);
				record.writeFlag(cursor, (digit == 0) ? 1 : 0);
				nextCell();
				return;
			}
			// Fast selection: the first digit picks the block, the second the cell in it, both
			// as laid out on the keypad, and the third is written.
			if (GridRenderer.enterMode == 1 && fastStep < 2)
			{
				if (digit == 0)
					return;
				if (fastStep == 0)
					cursor = GridRecord.cellIndex(digit - 1, 0);
				else
					cursor = GridRecord.cellIndex(GridRenderer.blockIndex[cursor], digit - 1);
				fastStep++;
				return;
			}
			fastStep = 0;
			// Givens never change.
			if (record.readFlag(cursor) == 0)
				return;
			record.setCell(cursor, digit);
			String peers = record.findConflicts();
			conflicts = (GridRenderer.autoCheck == 1) ? peers : "";
			if (record.countEmptyCells() == 0 && peers.length() == 0)
			{
				record.state = 1;
				message = new MessageBox(GridRenderer.texts[17], 1);
			}
		}
		else if (keyCode == '*')
		{
			if (mode == 2)
			{
				record.level = record.level % 4 + 1;
			}
			else if (GridRenderer.suggestTip == 1)
			{
				// The hint is the cell's two-digit index, the digit, then the reason.
				String hint = new GridRecord(record.toSaveString()).explainHint(1);
				if (hint.length() == 0)
				{
					message = new MessageBox(GridRenderer.texts[63], 1);
				}
				else
				{
					hintCell = Integer.parseInt(hint.substring(0, 2));
					cursor = hintCell;
					message = new MessageBox(hint.substring(2), 1);
				}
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
				if (i == hintCell)
					g.setColor(GridRenderer.hintColor);
				else if (i == cursor && mode != 3)
					g.setColor(GridRenderer.selectedColor);
				else if (isConflict(i))
					g.setColor(GridRenderer.conflictColor);
				else if (record.readFlag(i) == 0)
					g.setColor(GridRenderer.fixedBgColor);
				else
					g.setColor(GridRenderer.emptyCellColor);
				g.fillRect(x, y, size, size);
				if (record.cellValue(i) != 0)
					drawDigit(g, GridRenderer.digitsImage, record.cellValue(i), x, y, size, size);
			}
			// The strip above the grid: the cursor cell's possibles, or the level while entering
			// or choosing a grid
			int w = GridRenderer.digitWidth;
			if (mode >= 2)
				drawDigit(g, GridRenderer.narrowImage, record.level, GridRenderer.gridX + GridRenderer.gridPixels - w, 0, w, GridRenderer.digitHeight);
			else if (GridRenderer.showPossibles == 1)
			{
				String possibles = record.listCandidates(cursor);
				for (int i = 0; i < possibles.length(); i++)
					drawDigit(g, GridRenderer.narrowImage, possibles.charAt(i) - '0', GridRenderer.gridX + i * (w + 1), 0, w, GridRenderer.digitHeight);
			}
		}
		if (message != null)
			message.paint(g, 2, 5, GridRenderer.screenWidth - 5, GridRenderer.screenHeight - 15);
	}
}
