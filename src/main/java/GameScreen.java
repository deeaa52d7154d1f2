/*
 * Runs the game screen as a small state machine over one grid view, the main menu and modal boxes.
 * The field state picks which overlay paint draws over the grid and which handler gets each key.
 * An alert, when set, is drawn above everything and takes the next key. Menu keys go through
 * handleCommand, keyed by menu page and command id. A command may change state, edit
 * GridRenderer.grids and currentGrid, or open dialogs, help boxes and the downloader. resumeGame,
 * deleteGame, startImport and finishImport are public entry points that switch the screen between
 * those dialogs, the downloader and the menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen
{
	/**
	 * Holds one of the STATE_ values; paint and keyPressed both branch on it.
	 */
	public int state;
	public static int STATE_GRID = 0;
	public static int STATE_MENU = 1;
	public static int STATE_HELP = 2;
	public static int STATE_DELETE = 3;
	public static int STATE_DOWNLOAD = 4;
	public static int STATE_IMPORT = 5;
	private GridScreen gridScreen;
	private MainMenu menu;
	/**
	 * Set only when a help or stats text is opened; paint reads it only in STATE_HELP.
	 */
	private MessageBox helpDialog;
	private Dialog deleteDialog;
	private Dialog downloadDialog;
	private GridDownloader importer;
	/**
	 * A one-shot box: while non-null, paint draws it last and keyPressed clears it on any key.
	 */
	private MessageBox alert;
	private Canvas canvas;
	private sudoku midlet = GridRenderer.midlet;

	public GameScreen(Canvas canvas)
	{
		this.canvas = canvas;
		// currentGrid is the index of the current grid in GridRenderer.grids, or -1 when there is
		// none. With a current grid the screen starts in grid state.
		if (GridRenderer.currentGrid != -1)
		{
			this.state = STATE_GRID;
		}
		else
		{
			this.state = STATE_MENU;
		}

		// The grid view is built even with no current grid (index -1), but it is refreshed only
		// when the screen starts in grid state.
		this.gridScreen = new GridScreen(this, GridRenderer.grids, GridRenderer.currentGrid);
		this.menu = new MainMenu();
		this.helpDialog = null;
		this.alert = null;

		if (this.state == STATE_GRID)
		{
			this.gridScreen.refresh();
		}
	}

	public final void buildMenu()
	{
		this.menu.buildMenu();
	}

	public final void paint(Graphics graphics)
	{
		// gridScreen is always drawn first. The overlay for the current state goes on top, and an
		// alert goes above everything.
		graphics.setColor(GridRenderer.backgroundColor);
		graphics.fillRect(0, 0, GridRenderer.screenWidth, GridRenderer.screenHeight);

		this.gridScreen.paint(graphics);
		if (this.state == STATE_MENU)
		{
			this.menu.paint(graphics);
		}

		if (this.state == STATE_HELP)
		{
			this.helpDialog.paint(graphics, 2, 5, GridRenderer.screenWidth - 5, GridRenderer.screenHeight - 15);
		}

		if (this.state == STATE_DELETE)
		{
			this.deleteDialog.paint(graphics);
		}

		if (this.state == STATE_DOWNLOAD)
		{
			this.downloadDialog.paint(graphics);
		}

		if (this.state == STATE_IMPORT)
		{
			this.importer.paint(graphics, GridRenderer.screenWidth, GridRenderer.screenHeight);
		}

		if (this.alert != null)
		{
			this.alert.paint(graphics, 2, 5, GridRenderer.screenWidth - 5, GridRenderer.screenHeight - 15);
		}
	}

	/**
	 * Only forwards to the grid view's update.
	 */
	public final void updateMenu()
	{
		this.gridScreen.update();
	}

	public final void keyPressed(int keyCode, int action)
	{
		// Any key while an alert is up just closes it and goes no further.
		if (this.alert != null)
		{
			this.alert = null;
			this.canvas.repaint();
			return;
		}

		if (this.state == STATE_GRID)
		{
			// In grid state '#' always opens the menu on page 1; every other key goes to the grid
			// view.
			if (keyCode == '#')
			{
				// mode 2: a newly created grid is being entered
				if (this.gridScreen.mode == 2)
				{
					// Committing a new grid makes it the current one and rebuilds the menu for
					// it.
					GridRenderer.currentGrid = this.gridScreen.selectedGrid;
					this.gridScreen.setMode(0);
					buildMenu();
				}

				this.state = STATE_MENU;
				this.menu.setPage(1);
				this.gridScreen.update();
				this.canvas.repaint();
				return;
			}

			this.gridScreen.keyPressed(keyCode, action);
			return;
		}

		if (this.state == STATE_MENU)
		{
			// The page shown picks which command set handleCommand uses for the id.
			int menuIndex = this.menu.getPage();
			int commandIndex = 0;

			if (keyCode == '#')
			{
				// Going back to grid state needs a selected grid or mode 2 or 3. Otherwise text 85
				// is shown and the state stays.
				if (GridRenderer.currentGrid != -1 || this.gridScreen.mode == 2 || this.gridScreen.mode == 3)
				{
					this.state = STATE_GRID;
					this.gridScreen.setMode(this.gridScreen.mode);
					this.gridScreen.refresh();
				}
				else
				{
					this.alert = new MessageBox(GridRenderer.texts[85], 1);
				}

				this.canvas.repaint();
				return;
			}

			// Digit keys run the command bound to that key on the current page; an id of -1 is
			// ignored by handleCommand.
			if (keyCode == '0')
			{
				commandIndex = this.menu.findByKey('0');
				handleCommand(menuIndex, commandIndex);
				return;
			}

			if (keyCode == '1')
			{
				commandIndex = this.menu.findByKey('1');
				handleCommand(menuIndex, commandIndex);
				return;
			}

			if (keyCode == '2')
			{
				commandIndex = this.menu.findByKey('2');
				handleCommand(menuIndex, commandIndex);
				return;
			}

			if (keyCode == '3')
			{
				commandIndex = this.menu.findByKey('3');
				handleCommand(menuIndex, commandIndex);
				return;
			}

			if (keyCode == '4')
			{
				commandIndex = this.menu.findByKey('4');
				handleCommand(menuIndex, commandIndex);
				return;
			}

			if (keyCode == '5')
			{
				commandIndex = this.menu.findByKey('5');
				handleCommand(menuIndex, commandIndex);
				return;
			}

			if (keyCode == '6')
			{
				commandIndex = this.menu.findByKey('6');
				handleCommand(menuIndex, commandIndex);
				return;
			}

			if (keyCode == '7')
			{
				commandIndex = this.menu.findByKey('7');
				handleCommand(menuIndex, commandIndex);
				return;
			}

			if (keyCode == '8')
			{
				commandIndex = this.menu.findByKey('8');
				handleCommand(menuIndex, commandIndex);
				return;
			}

			if (keyCode == '9')
			{
				commandIndex = this.menu.findByKey('9');
				handleCommand(menuIndex, commandIndex);
				return;
			}

			// FIRE runs the highlighted command; a result of 0 comes only from the exit command,
			// after destroyApp.
			if (action == Canvas.FIRE)
			{
				commandIndex = this.menu.selectedId();
				if (handleCommand(menuIndex, commandIndex) == 0)
				{
					return;
				}
			}
			else if (action == Canvas.DOWN || action == Canvas.LEFT || action == Canvas.UP || action == Canvas.RIGHT || keyCode == '*')
			{
				// Arrow keys and '*' move within the menu; any other key does nothing in menu
				// state.
				this.menu.keyPressed(keyCode, action);
			}
		}
		else
		{
			if (this.state == STATE_HELP)
			{
				// In help, UP and DOWN scroll the text and any other key returns to the menu on
				// the page already showing.
				if (action == Canvas.UP || action == Canvas.DOWN)
				{
					this.helpDialog.scroll(action);
					return;
				}

				this.state = STATE_MENU;
			}
			else if (this.state == STATE_DELETE)
			{
				// Delete, download and import states hand every key to their own component.
				this.deleteDialog.handleKey(action);
			}
			else if (this.state == STATE_DOWNLOAD)
			{
				this.downloadDialog.handleKey(action);
			}
			else if (this.state == STATE_IMPORT)
			{
				this.importer.keyPressed(keyCode, action);
			}
		}
	}

	public final void repaint()
	{
		this.canvas.repaint();
	}

	public final void repaintRegion(int x, int y, int width, int height)
	{
		this.canvas.repaint(x, y, width, height);
	}

	/**
	 * Runs command commandId of menu page menuIndex and returns 1, or 0 once the app has been told
	 * to exit. Page 0 browses, creates and downloads grids, shows stats and exits; page 1 acts on
	 * the current grid; page 2 opens help texts; page 3 changes settings. Page 1 commands 0, 1, 3
	 * and 4 do nothing while currentGrid is -1.
	 */
	private int handleCommand(int menuIndex, int commandId)
	{
		if (commandId == -1)
		{
			return 1;
		}

		if (menuIndex == 0)
		{
			if (commandId == 0)
			{
				// Browsing in mode 3 opens only when at least one grid is stored; otherwise the
				// key does nothing.
				if (GridRenderer.grids.size() > 0)
				{
					this.state = STATE_GRID;
					this.gridScreen.setMode(3);
					this.gridScreen.refresh();
				}
			}
			else if (commandId == 1)
			{
				// In the non-full version creating, downloading and mode 1 are refused with text
				// 32.
				if (!GridRenderer.fullVersion)
				{
					this.alert = new MessageBox(GridRenderer.texts[32], 1);
					return 1;
				}

				// Below 40000 free bytes no grid is created and text 68 is shown instead.
				if (GridRenderer.getFreeMemoryBytes() < 40000)
				{
					this.alert = new MessageBox(GridRenderer.texts[68], 1);
					return 1;
				}

				// Takes the first unused negative id counting down from -1: if -1 and -2 are taken
				// the new grid gets -3.
				int gridId = 0;
				do
				{
					gridId--;
				}
				while (findGridIndexById(gridId) != -1);

				// The record is the id, the fields 1 0 0, 81 zero digits and an 81-digit mask of
				// ones; imported records get the same layout, with a 1 in the mask for each '0'
				// cell.
				GridRenderer.grids.addElement(gridId + " 1 0 0 " +
					"000000000000000000000000000000000000000000000000000000000000000000000000000000000" +
					"111111111111111111111111111111111111111111111111111111111111111111111111111111111");

				// The grid was appended, so its index is the last one; the view is pointed at it
				// and reloaded before entering mode 2.
				GridRenderer.currentGrid = GridRenderer.grids.size() - 1;
				this.gridScreen.selectedGrid = GridRenderer.currentGrid;
				this.gridScreen.reloadGrid();
				this.state = STATE_GRID;
				this.gridScreen.setMode(2);
				this.gridScreen.refresh();
			}
			else if (commandId == 2)
			{
				if (!GridRenderer.fullVersion)
				{
					this.alert = new MessageBox(GridRenderer.texts[32], 1);
					return 1;
				}

				ImportAction importAction = new ImportAction(this);
				GameTask resumeTask = new GameTask(this);
				this.downloadDialog =
					new Dialog(importAction, resumeTask, GridRenderer.screenWidth, GridRenderer.screenHeight, GridRenderer.texts[75]);
				this.state = STATE_DOWNLOAD;
			}
			else if (commandId == 3)
			{
				this.state = STATE_HELP;
				this.helpDialog = new MessageBox(buildStatsText(), 0);
			}
			else if (commandId == 5)
			{
				// Pending repaints are flushed before the MIDlet is destroyed.
				this.canvas.serviceRepaints();
				this.midlet.destroyApp(true);
				return 0;
			}
		}
		else if (menuIndex == 1)
		{
			if (commandId == 0 && GridRenderer.currentGrid != -1)
			{
				// Rebuilds the record from its saved string, resets it and writes the new save
				// string back into the same slot, so the grid keeps its index.
				GridRecord record = new GridRecord((String)GridRenderer.grids.elementAt(GridRenderer.currentGrid));
				record.reset();
				GridRenderer.grids.setElementAt(record.toSaveString(), GridRenderer.currentGrid);
				this.state = STATE_GRID;
				this.gridScreen.setMode(0);
				this.gridScreen.refresh();
			}
			else if (commandId == 1 && GridRenderer.currentGrid != -1)
			{
				DeleteAction deleteAction = new DeleteAction(this);
				GameTask cancelTask = new GameTask(this);
				this.deleteDialog =
					new Dialog(deleteAction, cancelTask, GridRenderer.screenWidth, GridRenderer.screenHeight, GridRenderer.texts[51]);
				this.state = STATE_DELETE;
			}
			else if (commandId == 2)
			{
				// Flips showPossibles to 0 when it is 1 and to 1 for any other value, then
				// rebuilds the menu.
				GridRenderer.showPossibles = (GridRenderer.showPossibles == 1) ? 0 : 1;
				this.menu.buildMenu();
				this.state = STATE_GRID;
				this.gridScreen.setMode(0);
				this.gridScreen.refresh();
			}
			else if (commandId == 3 && GridRenderer.currentGrid != -1)
			{
				GridRecord record = new GridRecord((String)GridRenderer.grids.elementAt(GridRenderer.currentGrid));
				// Conflicts are found in the saved record and stored on the grid view before it is
				// shown in mode 0.
				this.gridScreen.conflicts = record.findConflicts();
				this.state = STATE_GRID;
				this.gridScreen.setMode(0);
				this.gridScreen.refresh();
			}
			else if (commandId == 4 && GridRenderer.currentGrid != -1)
			{
				if (!GridRenderer.fullVersion)
				{
					this.alert = new MessageBox(GridRenderer.texts[32], 1);
					return 1;
				}

				this.state = STATE_GRID;
				this.gridScreen.setMode(1);
				this.gridScreen.refresh();
			}
		}
		else if (menuIndex == 2)
		{
			// Every page-2 command enters help; ids 0 to 3 each pick one text.
			this.state = STATE_HELP;

			if (commandId == 0)
			{
				this.helpDialog = new MessageBox(GridRenderer.texts[84], 0);
			}
			else if (commandId == 1)
			{
				this.helpDialog = new MessageBox(GridRenderer.texts[26], 0);
			}
			else if (commandId == 2)
			{
				this.helpDialog = new MessageBox(GridRenderer.texts[77], 0);
			}
			else if (commandId == 3)
			{
				this.helpDialog = new MessageBox(GridRenderer.texts[28], 0);
			}
		}
		else if (menuIndex == 3)
		{
			if (commandId == 0)
			{
				// The texts are reloaded for the new language before the menu below is rebuilt.
				GridRenderer.toggleLanguage();
				GridRenderer.loadTexts(GridRenderer.language);
			}
			else if (commandId == 1)
			{
				GridRenderer.toggleAutoCheck();
			}
			else if (commandId == 2)
			{
				GridRenderer.nextDigitSize();
			}
			else if (commandId == 3)
			{
				GridRenderer.toggleEnterMode();
			}
			else if (commandId == 4)
			{
				GridRenderer.toggleSuggestTip();
			}
			else if (commandId == 5)
			{
				GridRenderer.nextColorScheme();
				GridRenderer.loadColors(GridRenderer.colorScheme);
			}
			else if (commandId == 6)
			{
				GridRenderer.toggleEnterGridMode();
			}

			// Selection and scroll top are read before buildMenu, so the values from the current
			// menu are the ones restored after the rebuild.
			int selectedId = this.menu.selectedId();
			int scrollTop = this.menu.getScrollTop();
			this.menu.buildMenu();
			this.menu.setPage(3);
			this.menu.selectId(selectedId);
			this.menu.setScrollTop(scrollTop);
		}

		return 1;
	}

	/**
	 * Builds the three-line stats text: version label, grid count with its label, and free memory
	 * as a percent, joined by newlines.
	 */
	private static String buildStatsText()
	{
		String version = GridRenderer.texts[57] + "2.2";
		String count = Integer.toString(GridRenderer.grids.size()) + GridRenderer.texts[58];
		String memory = GridRenderer.texts[59] + Integer.toString(GridRenderer.getFreeMemoryPercent()) + "%";

		return version + "\n" + count + "\n" + memory;
	}

	/**
	 * Drops the delete dialog and shows the menu on page 1, the page of commands for the current
	 * grid.
	 */
	public final void resumeGame()
	{
		this.deleteDialog = null;
		this.state = STATE_MENU;
		this.menu.setPage(1);
		this.canvas.repaint();
	}

	/**
	 * Removes the current grid and resets both currentGrid and the view's selectedGrid to -1,
	 * since the old index no longer names that grid. With no current grid it only drops the dialog
	 * and does not repaint.
	 */
	public final void deleteGame()
	{
		this.deleteDialog = null;
		if (GridRenderer.currentGrid != -1)
		{
			GridRenderer.grids.removeElementAt(GridRenderer.currentGrid);
			GridRenderer.currentGrid = -1;
			this.gridScreen.selectedGrid = -1;
			this.menu.buildMenu();
			this.state = STATE_MENU;
			this.menu.setPage(0);
			this.canvas.repaint();
			return;
		}
	}

	/**
	 * The downloader gets a ShowMenuTask as its callback; it starts fetching the list on its first
	 * paint.
	 */
	public final void startImport()
	{
		ShowMenuTask showMenuTask = new ShowMenuTask(this);
		this.importer = new GridDownloader(this, showMenuTask);
		this.state = STATE_IMPORT;
		this.canvas.repaint();
	}

	/**
	 * Status 0 shows text 44 and status 1 shows the count, so 12 grids give "12" followed by text
	 * 45; any other status shows no alert. The menu comes back in every case.
	 */
	public final void finishImport()
	{
		String message = "";
		int status = this.importer.status;

		if (status == 0)
		{
			message = GridRenderer.texts[44];
		}
		else if (status == 1)
		{
			int count = this.importer.importedCount;
			StringBuffer builder = new StringBuffer(Integer.toString(count));
			builder.append(GridRenderer.texts[45]);
			message = builder.toString();
		}

		if (message.length() > 0)
		{
			this.alert = new MessageBox(message, 1);
		}

		this.state = STATE_MENU;
		this.canvas.repaint();
	}

	/**
	 * Returns the index of the first stored grid whose first field parses to targetId, or -1 if
	 * none does.
	 */
	private static int findGridIndexById(int targetId)
	{
		for (int i = 0; i < GridRenderer.grids.size(); i++)
		{
			String line = (String)GridRenderer.grids.elementAt(i);
			if (GridRenderer.parseField0(line) == targetId)
			{
				return i;
			}
		}
		return -1;
	}
}
