import java.util.Vector;

/**
 * Scrollable list of items with a selected index and a first visible index.
 */
public final class ItemList
{
	public int selectedIndex;
	public int columns;
	private int firstVisible;
	private int scrollMargin;

	public String title;
	public Vector items;

	public ItemList(String label, Vector itemList, int cols)
	{
		title = label;
		items = itemList;
		columns = cols;
		scrollMargin = -1;
		selectedIndex = 0;
		firstVisible = 0;
	}

	public final void select(int n)
	{
		// An out-of-range index leaves the selection unchanged.
		if (n < 0 || n >= items.size()) return;
		selectedIndex = n;
	}

	// Moves the selection up (-1) or down (1), skipping disabled items
	public final void move(int dir)
	{
		// Skipping stops at the first or last item even if that item is disabled. Every item must
		// be a GridItem, or the cast throws ClassCastException.
		if (dir == -1) {
			if (selectedIndex == 0) return;
			do {
				selectedIndex--;
			} while (((GridItem) items.elementAt(selectedIndex)).dimmed && selectedIndex > 0);
			if (selectedIndex >= firstVisible) return;
			firstVisible = selectedIndex;
		} else if (dir == 1) {
			if (selectedIndex >= items.size() - 1) return;
			do {
				selectedIndex++;
			} while (((GridItem) items.elementAt(selectedIndex)).dimmed && selectedIndex < items.size() - 1);
			if (selectedIndex < firstVisible + scrollMargin) return;
			firstVisible++;
		}
	}
}
