/*
 * Drives the game by its keys from a new start with in-memory stores before each test. It checks
 * the seeded grids, the menu pages, choosing, playing, completing, restarting and removing grids,
 * the information and help texts, and the options. It also covers saving and restoring through
 * file stores, and refusals in the trial. Stored grids are four space-separated fields, then 81
 * cell digits, then 81 flags. The fourth field is the state: 1 once complete, -1 for a locked
 * grid.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The game's jobs, each from a new start with empty record stores, driven by its keys.
 */
public class GameTest extends Phone
{
	// Grid "01" as the solver completes it
	static final String SOLVED = "617258439532914876498637512189346725376825194245179368821593647763482951954761283";

	@Before
	public void startGame() throws Exception
	{
		start("memory");
	}

	@Test
	public void startSeedsTheGridsAndShowsTheMenus() throws Exception
	{
		assertEquals(50, GridRenderer.grids.size());
		// the cells, then a flag per cell: 1 for the player's, 0 for a given
		assertTrue(grid(0).startsWith("01 1 0 0 610200030"));
		// The prefix "01 1 0 0 " is 9 characters, so the flags start at 9 + 81; cell 2 holds 0 and
		// is the player's, its neighbours are givens.
		assertEquals("0010", grid(0).substring(9 + 81, 9 + 85));
		assertEquals(GameScreen.STATE_MENU, GridRenderer.game.state);
		assertEquals(0, menu().currentList);
	}

	@Test
	public void menusChangePageAndPickItems() throws Exception
	{
		press(RIGHT);
		assertEquals(1, menu().currentList);
		// Each '*' moves one page on, and there are four pages, so a third '*' wraps to page 0
		// while LEFT at page 0 stays there.
		press('*', '*');
		assertEquals(3, menu().currentList);
		press('*');
		assertEquals(0, menu().currentList);
		press(LEFT);
		assertEquals(0, menu().currentList);
		press(DOWN, DOWN, DOWN, FIRE);
		assertTrue(message(GridRenderer.game, "helpDialog").startsWith(GridRenderer.texts[57]));
		press(FIRE);
		assertEquals(GameScreen.STATE_MENU, GridRenderer.game.state);
		// With no current grid the menus stay.
		press('#');
		assertEquals(GridRenderer.texts[85], alert());
		press(FIRE);
		assertNull(alert());
		press('0');
		assertEquals(GameScreen.STATE_GRID, GridRenderer.game.state);
		press('#');
		assertEquals(GameScreen.STATE_MENU, GridRenderer.game.state);
		// Up and down with no list, or in a list with no items, move nothing.
		new MenuModel().keyPressed(0, Canvas.DOWN);
		ItemList empty = new ItemList("", new Vector(), 0);
		empty.move(1);
		assertEquals(0, empty.selectedIndex);
	}

	@Test
	public void chooseGridShowsOneLevelWithoutLockedGrids() throws Exception
	{
		// Choosing a grid shows the first unlocked grid of the chosen level; RIGHT finds grid 1,
		// and a second RIGHT finds none, so the selection stays.
		press('0');
		GridScreen screen = gridScreen();
		assertEquals(3, screen.mode);
		assertEquals(0, screen.selectedGrid);
		press(RIGHT);
		assertEquals(1, screen.selectedGrid);
		// "03" to "10" are locked in the trial.
		press(RIGHT);
		assertEquals(1, screen.selectedGrid);
		// Digit 4 sets the level to 4, whose first unlocked grid is index 30.
		press('4');
		assertEquals(30, screen.selectedGrid);
		press(FIRE);
		assertEquals(30, GridRenderer.currentGrid);
		assertEquals(0, screen.mode);
		// Choosing a grid rebuilds the menus, so the Board items are no longer dimmed.
		assertFalse(item(1, 0).dimmed);
	}

	@Test
	public void levelWithoutGridsSaysSo() throws Exception
	{
		// Replacing the third and fourth fields "0 0" with "0 -1" locks grids 10 and 11, leaving
		// level 2 with no unlocked grid.
		GridRenderer.grids.setElementAt(grid(10).replaceFirst(" 0 0 ", " 0 -1 "), 10);
		GridRenderer.grids.setElementAt(grid(11).replaceFirst(" 0 0 ", " 0 -1 "), 11);
		press('0', '2');
		assertEquals(GridRenderer.texts[10], message(gridScreen(), "message"));
		assertEquals(-1, gridScreen().selectedGrid);
		// The first FIRE only dismisses the message, and the second is ignored because no grid is
		// selected.
		press(FIRE, FIRE);
		assertEquals(-1, GridRenderer.currentGrid);
	}

	@Test
	public void playWritesOnlyThePlayersCells() throws Exception
	{
		playFirstGrid();
		// Cell 2 gets 4; cell 11 gets 7 and then 0, which blanks it; LEFT, LEFT and UP reach cell
		// 0, a given, so 5 is ignored; '#' returns to the menus.
		press(RIGHT, RIGHT, '4', DOWN, '7', '0', LEFT, LEFT, UP, '5', '#');
		assertEquals(4, cell(0, 2));
		assertEquals(0, cell(0, 11));
		assertEquals(6, cell(0, 0));
	}

	@Test
	public void fullGridWithoutRepeatsIsComplete() throws Exception
	{
		playFirstGrid();
		String start = cells(0);
		// The last empty cell is left out of the loop so that completion can be checked on its
		// own.
		for (int i = 0; i < start.lastIndexOf('0'); i++)
		{
			// Only empty cells are typed; a given would ignore the digit anyway.
			if (start.charAt(i) == '0')
				press(SOLVED.charAt(i));
			press(RIGHT);
			// RIGHT wraps within the row, so from cell 8 it gives 8 / 9 * 9 + 9 % 9 = 0, and DOWN
			// then reaches cell 9.
			if (i % 9 == 8)
				press(DOWN);
		}
		assertNull(message(gridScreen(), "message"));
		// The final digit leaves no empty cell and no repeat, which marks the grid complete and
		// shows texts[17].
		press(SOLVED.charAt(start.lastIndexOf('0')));
		assertEquals(GridRenderer.texts[17], message(gridScreen(), "message"));
		press(FIRE, '#');
		assertEquals(SOLVED, cells(0));
		assertEquals(1, GridRenderer.parseField3(grid(0)));
	}

	@Test
	public void restartClearsThePlayersDigits() throws Exception
	{
		playFirstGrid();
		// From the Board page, '0' restarts the current grid and reopens the grid screen with the
		// player's digits cleared.
		press(RIGHT, RIGHT, '4', '#', '0');
		assertEquals(GameScreen.STATE_GRID, GridRenderer.game.state);
		assertEquals(0, cell(0, 2));
		// The grid screen shows the restarted grid, so leaving it keeps it cleared.
		press('#');
		assertEquals(0, cell(0, 2));
		assertEquals(6, cell(0, 0));
	}

	@Test
	public void removeGridAsksFirst() throws Exception
	{
		playFirstGrid();
		// FIRE alone at the delete question answers no; LEFT then FIRE confirms, which shifts "02"
		// to index 0 and leaves no current grid.
		press('#', '1');
		assertEquals(GameScreen.STATE_DELETE, GridRenderer.game.state);
		press(FIRE);
		assertEquals(50, GridRenderer.grids.size());
		assertEquals(0, GridRenderer.currentGrid);
		press('1', LEFT, FIRE);
		assertEquals(49, GridRenderer.grids.size());
		assertTrue(grid(0).startsWith("02 "));
		assertEquals(-1, GridRenderer.currentGrid);
		press('#');
		assertEquals(GridRenderer.texts[85], alert());
	}

	@Test
	public void informationGivesVersionGridsAndMemory() throws Exception
	{
		press('3');
		String[] lines = message(GridRenderer.game, "helpDialog").split("\n");
		assertEquals("Version: 2.2", lines[0]);
		assertEquals("50 grids", lines[1]);
		assertTrue(lines[2].matches("Memory left: \\d+%"));
	}

	@Test
	public void helpTextsScroll() throws Exception
	{
		// Two RIGHTs reach the Misc page, whose keys '1' to '4' open its four help texts.
		press(RIGHT, RIGHT, '1');
		assertEquals(GridRenderer.texts[84], message(GridRenderer.game, "helpDialog"));
		Object box = field(GridRenderer.game, "helpDialog");
		press(DOWN);
		assertEquals(1, field(box, "firstLine"));
		press(UP, UP);
		assertEquals(0, field(box, "firstLine"));
		press(FIRE, '2');
		assertEquals(GridRenderer.texts[26], message(GridRenderer.game, "helpDialog"));
		press(FIRE, '3');
		assertEquals(GridRenderer.texts[77], message(GridRenderer.game, "helpDialog"));
		press(FIRE, '4');
		assertEquals(GridRenderer.texts[28], message(GridRenderer.game, "helpDialog"));
	}

	@Test
	public void optionsChangeWhatTheyName() throws Exception
	{
		// Three '*' reach the Options page, and each DOWN, FIRE pair then switches the next option
		// in turn.
		press('*', '*', '*', FIRE);
		assertEquals(1, GridRenderer.language);
		assertEquals("choisir grille", GridRenderer.texts[4]);
		press(DOWN, FIRE);
		assertEquals(0, GridRenderer.autoCheck);
		int size = GridRenderer.digitPixels;
		press(DOWN, FIRE);
		// The grid size cycles 10, 15, 18, 9, and any other size goes to 10.
		assertEquals((size == 10) ? 15 : (size == 15) ? 18 : (size == 18) ? 9 : 10, GridRenderer.digitPixels);
		press(DOWN, FIRE);
		assertEquals(1, GridRenderer.enterMode);
		press(DOWN, FIRE);
		assertEquals(1, GridRenderer.suggestTip);
		press(DOWN, FIRE);
		assertEquals(1, GridRenderer.colorScheme);
		assertEquals(0xff8080, GridRenderer.selectedColor);
		press(DOWN, FIRE);
		assertEquals(1, GridRenderer.enterGridMode);
		assertEquals(3, menu().currentList);
		// The Options page stays shown, and its labels are rebuilt with the new values.
		assertEquals("Entr\u00e9e grille|par ligne", item(3, 6).text);
	}

	@Test
	public void exitSavesAndTheNextStartRestores() throws Exception
	{
		// Clearing the emulator's stored files makes the "file" start begin from nothing.
		deleteAll(new File("target/home/.microemulator"));
		start("file");
		playFirstGrid();
		// The digit goes into cell 2; after '#', two '*' reach Options, FIRE switches the
		// language, and '*' returns to the first page.
		press(RIGHT, RIGHT, '4', '#', '*', '*', FIRE, '*');
		// Key 5 is sent straight to the display as a press and a release, and the test waits for
		// appState 3 before starting again.
		display().keyPressed('5');
		display().keyReleased('5');
		waitFor(() -> GridRenderer.appState == 3);
		start("file");
		assertEquals(1, GridRenderer.language);
		assertEquals("choisir grille", GridRenderer.texts[4]);
		assertEquals(50, GridRenderer.grids.size());
		assertEquals(0, GridRenderer.currentGrid);
		assertEquals(4, cell(0, 2));
		assertEquals(GameScreen.STATE_GRID, GridRenderer.game.state);
	}

	/**
	 * Deletes depth first, because a directory must be empty before it is deleted; listFiles gives
	 * null for plain files and missing paths, so the loop is skipped.
	 */
	static void deleteAll(File file)
	{
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			deleteAll(files[i]);
		file.delete();
	}

	@Test
	public void trialAnswersFullVersionOnly() throws Exception
	{
		// The new-grid and download items both answer with texts[32] in the trial.
		press('1');
		assertEquals(GridRenderer.texts[32], alert());
		press(FIRE, '2');
		assertEquals(GridRenderer.texts[32], alert());
		press(FIRE);
		playFirstGrid();
		// Solving from the Board page is refused too, and no grid is added.
		press('#', '4');
		assertEquals(GridRenderer.texts[32], alert());
		assertEquals(50, GridRenderer.grids.size());
		assertEquals(GameScreen.STATE_MENU, GridRenderer.game.state);
	}
}
