/*
 * Drives the grid screen's jobs beyond playing, from a full-version start with in-memory stores.
 * It covers entering grids by block and by line, solving, a grid the solver cannot finish, hints,
 * checking, possibles and fast selection. The option helper switches one Options item and returns
 * to the first page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The grid screen's jobs beyond playing, the full-version ones with the full version set here.
 */
public class GridScreenTest extends Phone
{
	@Before
	public void startFullVersion() throws Exception
	{
		start("memory");
		GridRenderer.fullVersion = true;
	}

	@After
	public void backToTrial()
	{
		GridRenderer.fullVersion = false;
	}

	// From the Menu page: Options, the item that many rows down, FIRE, back to the Menu page
	static void option(int row) throws Exception
	{
		// Three '*' go from the first page to Options, and the final '*' wraps back to page 0.
		press('*', '*', '*');
		for (int i = 0; i < row; i++)
			press(DOWN);
		press(FIRE, '*');
	}

	@Test
	public void enterGridByBlock() throws Exception
	{
		press('1');
		assertEquals(2, gridScreen().mode);
		// By block, 5, 0 and 7 fill row 0 of block 0, and the next six digits fill its rows 1 and
		// 2. 6 then starts block 1 at cell 3. Each '*' raises the level, wrapping 4 to 1, which
		// here ends at 3.
		press('5', '0', '7', '1', '2', '3', '4', '8', '9', '6', '*', '*', '#');
		assertEquals(50, GridRenderer.currentGrid);
		assertEquals(0, gridScreen().mode);
		GridRecord record = new GridRecord(grid(50));
		assertEquals(-1, record.id);
		assertEquals(3, record.level);
		assertEquals("507600000123000000489000000", record.board.substring(0, 27));
		assertEquals(1, record.readFlag(1));
		// The 0 typed in cell 1 leaves it to the player, flag 1, while the 5 in cell 0 is a given.
		assertEquals(0, record.readFlag(0));
	}

	@Test
	public void enterGridByLine() throws Exception
	{
		option(6);
		// By line, digits 1 to 9 fill row 0, 4 goes in cell 9, RIGHT skips cell 10, and 5 goes in
		// cell 11.
		press('1', '1', '2', '3', '4', '5', '6', '7', '8', '9', '4', RIGHT, '5', '#');
		assertEquals("123456789405", cells(50).substring(0, 12));
		// A second new grid takes the next free id.
		press('*', '*', '*', '1');
		assertEquals(-2, GridRenderer.parseField0(grid(51)));
	}

	@Test
	public void solveGridFillsThePlayersCells() throws Exception
	{
		playFirstGrid();
		press('#', '4');
		assertEquals(0, gridScreen().mode);
		press('#');
		assertEquals(GameTest.SOLVED, cells(0));
		assertEquals(1, GridRenderer.parseField3(grid(0)));
	}

	@Test
	public void gridTheSolverCannotFinishKeepsItsDigits() throws Exception
	{
		playFirstGrid();
		// The 8 in cell 4 differs from SOLVED's 5 there, so the solver gives up and the stored
		// grid is kept.
		press(RIGHT, RIGHT, RIGHT, RIGHT, '8', '#');
		String before = grid(0);
		press('4');
		assertEquals(GridRenderer.texts[65], message(gridScreen(), "message"));
		press(FIRE, '#');
		assertEquals(before, grid(0));
	}

	@Test
	public void adviceShowsTheHintWhenAllowed() throws Exception
	{
		playFirstGrid();
		// With hints off, '*' shows nothing.
		press('*');
		assertNull(message(gridScreen(), "message"));
		press('#', LEFT);
		option(4);
		press('#', '*');
		// The hint "027 only one possible" puts the cursor on cell 02 and shows the rest as the
		// message.
		assertEquals("7 only one possible", message(gridScreen(), "message"));
		assertEquals(2, field(gridScreen(), "hintCell"));
		assertEquals(2, field(gridScreen(), "cursor"));
		press(FIRE, '#', '4', '*');
		assertEquals(GridRenderer.texts[63], message(gridScreen(), "message"));
	}

	@Test
	public void checkShowsRepeatedDigits() throws Exception
	{
		playFirstGrid();
		press(RIGHT, RIGHT, '6');
		// The 6 in cell 2 repeats the 6 of cell 0 in its row and of cell 38 in its column.
		assertEquals("02003802", gridScreen().conflicts);
		press('7');
		assertEquals("", gridScreen().conflicts);
		press('#', LEFT);
		option(1);
		// Option 1 turns automatic checking off, so a repeat no longer fills conflicts until Board
		// item 3 asks for a check.
		press('#', '6');
		assertEquals("", gridScreen().conflicts);
		press('#', '3');
		assertEquals("02003802", gridScreen().conflicts);
		assertEquals(GameScreen.STATE_GRID, GridRenderer.game.state);
	}

	@Test
	public void possiblesShowAndHide() throws Exception
	{
		playFirstGrid();
		press('#', '2');
		assertEquals(1, GridRenderer.showPossibles);
		assertEquals(GameScreen.STATE_GRID, GridRenderer.game.state);
		press(RIGHT, RIGHT, '#');
		assertEquals(GridRenderer.texts[82], item(1, 2).text);
		press('2');
		assertEquals(0, GridRenderer.showPossibles);
	}

	@Test
	public void fastSelectionPicksBlockThenCell() throws Exception
	{
		option(3);
		playFirstGrid();
		// Fast selection: 5 picks block 4, 9 picks its last cell, 50, and 3 is written there.
		press('5', '9', '3', '#');
		assertEquals(3, cell(0, 50));
		// 0 picks no block or cell.
		press('#', '0', '1', '0', '3', '4', '#');
		assertEquals(4, cell(0, 2));
	}
}
