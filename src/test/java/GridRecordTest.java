import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The grid rules the jobs rest on.
 */
public class GridRecordTest
{
	static final String CELLS = "610200030500010800008607502009040020006820190205070300800003640703402050004001080";

	// Grid "01" with 7 written by the player in cell 2
	static GridRecord record()
	{
		StringBuffer flags = new StringBuffer();
		for (int i = 0; i < 81; i++)
			flags.append((CELLS.charAt(i) == '0') ? '1' : '0');
		GridRecord record = new GridRecord("01 1 15 0 " + CELLS + flags);
		record.setCell(2, 7);
		return record;
	}

	@Test
	public void candidatesAreTheDigitsNoPeerHolds()
	{
		GridRecord record = record();
		assertEquals("589", record.listCandidates(4));
		assertEquals("2", record.listCandidates(11));
		assertEquals("", record.listCandidates(2));
		// The cell's own digit does not count against it.
		record.setCell(2, 0);
		assertEquals("7", record.listCandidates(2));
	}

	@Test
	public void peersAreTheCellsRepeatingADigit()
	{
		GridRecord record = record();
		assertEquals("", record.findConflicts());
		record.setCell(4, 6);
		// cell 0 by row, cell 21 by block
		assertEquals("0021", record.conflictsOf(0, 4));
		assertEquals("04002104", record.findConflicts());
	}

	@Test
	public void resetClearsOnlyThePlayersCells()
	{
		GridRecord record = record();
		record.state = 1;
		record.reset();
		assertEquals(0, record.cellValue(2));
		assertEquals(6, record.cellValue(0));
		assertEquals("0", record.score);
		assertEquals(0, record.state);
		assertEquals(1, record.readFlag(2));
	}

	@Test
	public void hintNamesTheCellTheDigitAndTheReason()
	{
		GridRecord record = record();
		// A hint asked while the cell held 7 leaves no trace once it is blanked.
		record.explainHint(0);
		record.setCell(2, 0);
		assertEquals("027 only one possible", record.explainHint(0));
		GridRecord full = new GridRecord(record.toSaveString());
		assertEquals(0, full.solve(1));
		assertEquals(1, full.state);
		assertEquals("", full.explainHint(1));
		// A wrong digit that repeats none leaves the solver stuck.
		record.setCell(4, 8);
		assertEquals(-1, record.solve(1));
	}

	@Test
	public void splitFieldCountsFromZeroAndWrapsPastTheEnd()
	{
		assertEquals("34", GridRenderer.splitField("12 34 5", " ", 1));
		assertEquals("5", GridRenderer.splitField("12 34 5", " ", 2));
		assertEquals("12", GridRenderer.splitField("12 34 5", " ", 3));
		assertEquals("", GridRenderer.splitField("a||b", "|", 1));
		assertEquals(3, GridRenderer.countChar("a|b|", '|'));
		assertTrue(GridRenderer.splitField("a|b|", "|", 2).isEmpty());
	}
}
