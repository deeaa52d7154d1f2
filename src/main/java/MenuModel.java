/*
 * Shows one of several item lists as a box aligned to the right of the grid. The box has a header
 * with the list's title, an icon and arrows to neighbouring lists, then a scrolled window of
 * entries with their shortcut keys. Lists are ItemList objects holding GridItems and their own
 * selectedIndex, and lookups need setLists to have supplied at least one list. paint computes
 * visibleRows and adjusts scrollTop, and moveSelection reuses that visibleRows, so scrolling by
 * key depends on a paint having run. Callers read the chosen entry through selectedId or find one
 * by shortcut with idForKey.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuModel {
    private Image arrowsImage = null;
    private Image iconsImage = null;
    private Vector lists;
    public int currentList;
    private int listCount;
    /**
     * Row last read from the current list's selectedIndex; paint and selectedId refresh it.
     */
    private int selectedRow;
    public int scrollTop;
    /**
     * Stays -1 until the first paint measures every item; later paints reuse the cached value.
     */
    public int columnWidth;
    /**
     * Rows that fit the last painted height; 0 until the first paint.
     */
    private int visibleRows;
    private Font defaultFont;
    private Font itemFont;
    private Font dimFont;
    private int itemHeight;
    private int headerHeight;
    private boolean showOutline;

    public MenuModel() {
        this.selectedRow = -1;
        this.currentList = 0;
        this.listCount = 0;
        this.visibleRows = 0;
        this.scrollTop = 0;
        this.columnWidth = -1;
        this.showOutline = true;
        this.defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.itemFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.dimFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
        // Each row is the small font's height plus 2 pixels; the header uses the medium font plus
        // 2.
        this.itemHeight = this.itemFont.getHeight() + 2;
        this.headerHeight = this.defaultFont.getHeight() + 2;
        this.lists = new Vector();
        // A failed load leaves the images null.
        try {
            this.arrowsImage = Image.createImage("/menuArrows.png");
            this.iconsImage = Image.createImage("/icons.png");
        } catch (Exception e) {
        }
    }

    public final void setCurrentList(int listIndex) {
        // Out-of-range indexes are ignored, and the current list stays as it was.
        if (listIndex >= 0 && listIndex < this.lists.size()) {
            this.currentList = listIndex;
        }
    }

    /**
     * Returns the id of the first entry in the current list whose key matches, or -1 if none does.
     */
    public final int idForKey(char key) {
        int result = -1;
        ItemList currentListObj = (ItemList) this.lists.elementAt(this.currentList);
        Vector items = currentListObj.items;
        for (int i = 0; i < items.size(); i++) {
            GridItem item = (GridItem) items.elementAt(i);
            int itemId = item.id;
            if (key == item.key) {
                result = itemId;
                break;
            }
        }
        return result;
    }

    /**
     * Reads the selection from the current list itself, so that list must hold at least one item
     * or elementAt throws.
     */
    public final int selectedId() {
        ItemList currentListObj = (ItemList) this.lists.elementAt(this.currentList);
        Vector items = currentListObj.items;
        this.selectedRow = currentListObj.selectedIndex;
        GridItem selectedItem = (GridItem) items.elementAt(this.selectedRow);
        return selectedItem.id;
    }

    /**
     * Selects the first entry with this id and does nothing if none matches. scrollTop is not
     * changed here; the next paint brings the row into view.
     */
    public final void selectId(int targetId) {
        ItemList currentListObj = (ItemList) this.lists.elementAt(this.currentList);
        Vector items = currentListObj.items;
        for (int i = 0; i < items.size(); i++) {
            GridItem item = (GridItem) items.elementAt(i);
            if (item.id == targetId) {
                currentListObj.select(i);
                break;
            }
        }
    }

    /**
     * listCount is cached here, and it is what paint checks for an empty menu.
     */
    public final void setLists(Vector newLists) {
        this.lists = newLists;
        this.selectedRow = 0;
        this.listCount = this.lists.size();
    }

    /**
     * Uses integer division; for example, height 100, itemHeight 14 and two-line entries give 100
     * / 28 = 3 rows.
     */
    private void updateVisibleRows(int canvasHeight, int columnCount) {
        this.visibleRows = canvasHeight / (this.itemHeight * columnCount);
    }

    public final void paint(Graphics g, int y, int width, int height) {
        int availableWidth = width;
        int availableHeight = height;
        int yPos = y;

        // The box height is limited to the screen height minus 20, and its top is moved down to at
        // least y = 10.
        if (availableHeight > GridRenderer.screenHeight - 20) {
            availableHeight = GridRenderer.screenHeight - 20;
        }
        if (yPos < 10) {
            yPos = 10;
        }
        if (this.columnWidth == -1) {
            this.computeColumnWidth();
        }
        // The width is capped by the widest item plus margin and by the screen width minus 4.
        if (width > this.columnWidth) {
            availableWidth = this.columnWidth;
        }
        if (availableWidth > GridRenderer.screenWidth - 4) {
            availableWidth = GridRenderer.screenWidth - 4;
        }

        // Right-align the menu with the grid, keeping it on screen
        int gameRightEdge = GridRenderer.gridX + GridRenderer.gridPixels;
        // For example, gridX 4, gridPixels 120 and width 80 give x = 46. On a 120-pixel screen,
        // the right edge of 126 passes 118, so x becomes 38.
        int x = gameRightEdge + 2 - availableWidth;

        if (x + availableWidth > GridRenderer.screenWidth - 2) {
            x = GridRenderer.screenWidth - availableWidth - 2;
        }

        // With no lists set, painting stops here before any list is read.
        if (this.listCount == 0) {
            return;
        }

        int columns = 1;
        ItemList currentList = (ItemList) this.lists.elementAt(this.currentList);
        String title = currentList.title;
        Vector items = currentList.items;
        int columnType = currentList.columns;
        this.selectedRow = currentList.selectedIndex;

        // Column type 1 means two-line entries, so each entry takes two item heights and fewer
        // rows fit.
        if (columnType == 1) {
            columns = 2;
        }

        this.updateVisibleRows(availableHeight, columns);

        if (this.defaultFont == null) {
            this.defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            this.defaultFont.getHeight();
        }

        g.setColor(GridRenderer.fixedCellColor);
        // The background covers the header and all visible rows; the header band is then filled
        // over it.
        g.fillRect(x, yPos, availableWidth, this.headerHeight + this.visibleRows * this.itemHeight * columns);
        g.setColor(GridRenderer.possibleColor);
        g.fillRect(x, yPos, availableWidth, this.headerHeight);

        Font oldFont = g.getFont();
        g.setFont(this.defaultFont);
        g.setColor(GridRenderer.highlightColor);

        int titleWidth = this.defaultFont.stringWidth(title);
        int titleX = x + (availableWidth - titleWidth) / 2;
        g.drawString(title, titleX, yPos + 1, Graphics.TOP | Graphics.LEFT);

        if (this.showOutline) {
            g.setColor(GridRenderer.darkAccentColor);
            g.drawRect(x, yPos, availableWidth, this.headerHeight + this.visibleRows * this.itemHeight * columns - 1);
        }

        int y2 = yPos + this.headerHeight;
        // An out-of-range selection is drawn as the first row; the list's own selectedIndex is
        // left alone.
        if (this.selectedRow >= items.size()) {
            this.selectedRow = 0;
        }

        // Keep the selected row inside the visible window
        while (this.selectedRow < this.scrollTop) {
            this.scrollTop--;
        }

        while (this.selectedRow >= this.scrollTop + this.visibleRows) {
            this.scrollTop++;
        }

        int scrollTrackHeight = this.visibleRows * this.itemHeight * columns;
        int scrollThumbY;
        int scrollThumbHeight;

        if (items.size() == 0) {
            scrollThumbY = 0;
            scrollThumbHeight = scrollTrackHeight - 1;
        } else {
            // The thumb size is proportional to the visible share. For example, 4 visible rows of
            // 10 items on a 56-pixel track give a 22-pixel thumb, and scrollTop 3 puts it 16
            // pixels down.
            scrollThumbHeight = this.visibleRows <= items.size() ? scrollTrackHeight * this.visibleRows / items.size() : scrollTrackHeight - 1;
            scrollThumbY = scrollTrackHeight * this.scrollTop / items.size();
        }

        // The bar appears only when the list has more items than fit.
        boolean showScrollbar = this.visibleRows < items.size();
        if (showScrollbar) {
            g.setColor(GridRenderer.digitColor);

            int scrollbarX = x + availableWidth - 3;
            g.fillRect(scrollbarX, y2 + scrollThumbY, 3, scrollThumbHeight);
        }

        // The clip is saved so that each per-row and per-image clip can be undone.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        for (int i = this.scrollTop; i < this.scrollTop + this.visibleRows && i < items.size(); i++) {
            // The selected row gets its own colour; a dimmed entry then overrides the colour and
            // switches to italic text.
            if (i == this.selectedRow) {
                g.setColor(GridRenderer.mistakeColor);
            } else {
                g.setColor(GridRenderer.blankColor);
            }

            GridItem currentItem = (GridItem) items.elementAt(i);
            // Text is clipped 13 pixels short of the right edge, leaving room for the key label
            // and the scroll bar.
            g.clipRect(x, y2, availableWidth - 13, this.itemHeight * columns + 2);
            String itemText = currentItem.text;

            if (currentItem.dimmed) {
                g.setFont(this.dimFont);
                g.setColor(GridRenderer.dimColor);
            } else {
                g.setFont(this.itemFont);
            }

            if (columnType == 0) {
                g.drawString(itemText, x + 3, y2 + 1, Graphics.TOP | Graphics.LEFT);
            } else {
                // Two-line entry: left part on top, right part right-aligned below
                String leftText = GridRenderer.splitField(itemText, "|", 0);
                String rightText = GridRenderer.splitField(itemText, "|", 1);
                g.drawString(leftText, x + 3, y2 + 1, Graphics.TOP | Graphics.LEFT);
                int rightX = x + availableWidth - 14;
                // The second line is right-aligned one item height lower.
                int rightY = y2 + 1 + this.itemHeight - 2;
                g.drawString(rightText, rightX, rightY, Graphics.TOP | Graphics.RIGHT);
            }

            g.setClip(clipX, clipY, clipWidth, clipHeight);

            // Shortcut keys are shown only for single-line lists, in the strip the clip kept free.
            if (columnType == 0) {
                g.drawString(new Character(currentItem.key).toString(), x + availableWidth - 12, y2 + 1, Graphics.TOP | Graphics.LEFT);
            }

            // Rows step by one or two item heights, depending on the column type.
            y2 += this.itemHeight * columns;
        }

        // Centres the 9-pixel arrows vertically in the header.
        int arrowY = yPos + (this.headerHeight - 9) / 2;

        // The left arrow shows only when an earlier list exists, using the first 9 pixels of the
        // arrow image.
        if (this.currentList > 0) {
            g.clipRect(x + availableWidth - 22, arrowY, 9, 9);
            g.drawImage(this.arrowsImage, x + availableWidth - 22, arrowY, 0);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }

        if (this.currentList < this.lists.size() - 1) {
            int rightArrowX = x + availableWidth - 11;
            g.clipRect(rightArrowX, arrowY, 9, 9);
            // Shifting the image 9 pixels left exposes its second frame through the clip.
            g.drawImage(this.arrowsImage, rightArrowX - 9, arrowY, 0);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }

        // The icon strip holds one 13px icon per list
        int iconY = yPos + (this.headerHeight - 13) / 2;
        g.clipRect(x + 2, iconY, 13, 13);
        // For example, list 2 shifts the strip 26 pixels left so that its third icon shows.
        g.drawImage(this.iconsImage, x + 2 - 13 * this.currentList, iconY, 0);
        g.setClip(clipX, clipY, clipWidth, clipHeight);

        g.setFont(oldFont);
    }

    /**
     * Measures every item of every list in the item font, so two-line entries count at their full
     * text, including the separator. For example, a widest text of 90 pixels gives a width of 110.
     */
    private void computeColumnWidth() {
        int maxWidth = 0;

        for (int i = 0; i < this.lists.size(); i++) {
            ItemList currentList = (ItemList) this.lists.elementAt(i);
            Vector items = currentList.items;

            for (int j = 0; j < items.size(); j++) {
                GridItem item = (GridItem) items.elementAt(j);
                String itemText = item.text;
                int textWidth = this.itemFont.stringWidth(itemText);
                if (textWidth > maxWidth) {
                    maxWidth = textWidth;
                }
            }
        }

        this.columnWidth = maxWidth + 20;
    }

    public final void keyPressed(int keyCode, int gameAction) {
        // Left and right move between lists without wrapping and return the new list to its top;
        // that list keeps its own selectedIndex.
        if (gameAction == Canvas.RIGHT) {
            if (this.currentList < this.lists.size() - 1) {
                this.currentList++;
                this.scrollTop = 0;
            }
            return;
        }

        if (gameAction == Canvas.LEFT) {
            if (this.currentList > 0) {
                this.currentList--;
                this.scrollTop = 0;
            }
            return;
        }

        // Up and down move the selection inside the current list.
        if (gameAction == Canvas.DOWN) {
            if (this.currentList != -1) {
                this.moveSelection(1);
            }
            return;
        }

        if (gameAction == Canvas.UP) {
            if (this.currentList != -1) {
                this.moveSelection(-1);
            }
            return;
        }

        // '*' cycles through the lists
        if (keyCode == '*' && this.currentList != -1) {
            this.currentList++;

            // Past the last list, the cycle wraps back to the first.
            if (this.currentList >= this.lists.size()) {
                this.currentList = 0;
            }

            this.scrollTop = 0;
        }
    }

    /**
     * Changes the selection through ItemList.move, then shifts scrollTop by at most one row, using
     * visibleRows from the last paint; paint's scroll loops settle larger jumps.
     */
    private void moveSelection(int direction) {
        if (this.currentList < 0 || this.currentList >= this.lists.size()) {
            return;
        }

        ItemList currentListObj = (ItemList) this.lists.elementAt(this.currentList);
        currentListObj.move(direction);

        if (currentListObj.selectedIndex >= this.scrollTop + this.visibleRows) {
            this.scrollTop++;
        } else if (currentListObj.selectedIndex < this.scrollTop) {
            this.scrollTop--;
        }
    }
}
