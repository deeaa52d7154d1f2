/*
 * Builds a four-page menu (games, board, misc, options) from GridRenderer.texts and GridRenderer's
 * static settings, then hands it to a MenuModel that paints it, tracks scroll, page and selection,
 * and handles keys. Almost every public method just forwards to that model. Labels and item flags
 * are captured when buildMenu runs, so a changed setting only shows after buildMenu is called
 * again. paint limits drawing to the area starting just above the grid's top edge and puts the
 * caller's clip back afterward.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MainMenu {
    /**
     * Replaced by a new model on every buildMenu call, so scroll position, page and selection are
     * not carried over unless the caller saves and restores them through the accessors.
     */
    private MenuModel menu = null;

    public MainMenu() {
        // The field starts out null, so construction always builds the menu.
        if (menu == null) {
            buildMenu();
        }
    }

    public final void paint(Graphics g) {
        // Save current clip
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldW = g.getClipWidth();
        int oldH = g.getClipHeight();

        int clipY = GridRenderer.gridY - 5;
        // clipRect intersects with the existing clip, so drawing stays inside both the caller's
        // clip and the region from gridY - 5 downward; 1000 just reaches past the rest of the
        // screen.
        g.clipRect(0, clipY, 1000, 1000);

        int itemTop = GridRenderer.gridY - 5;
        // With gridPixels 40, paint gets 40 and an item height of 30.
        int itemHeight = GridRenderer.gridPixels - 10;
        menu.paint(g, itemTop, GridRenderer.gridPixels, itemHeight);

        // Restore clip
        g.setClip(oldX, oldY, oldW, oldH);
    }

    public final int getScrollTop() { return menu.scrollTop; }
    public final void setScrollTop(int index) { menu.scrollTop = index; }
    public final int getPage() { return menu.currentList; }
    public final void setPage(int page) { menu.setCurrentList(page); }
    public final int selectedId() { return menu.selectedId(); }
    public final void selectId(int id) { menu.selectId(id); }
    /**
     * The lookup uses the chars given to each GridItem: '0' to '5' on the games and board pages,
     * '1' to '4' on misc, and a space for every option.
     */
    public final int findByKey(char key) { return menu.idForKey(key); }

    public final void buildMenu() {
        menu = new MenuModel();

        Vector games = new Vector();
        Vector board = new Vector();
        Vector pages = new Vector();

        // --- Games ---
        games.addElement(new GridItem(GridRenderer.texts[4], GridRenderer.grids.size() <= 0, 0, '0'));
        games.addElement(new GridItem(GridRenderer.texts[66], false, 1, '1'));
        games.addElement(new GridItem(GridRenderer.texts[5], false, 2, '2'));
        games.addElement(new GridItem(GridRenderer.texts[54], false, 3, '3'));
        // Ids jump from 3 to 5, and the key char matches the id here.
        games.addElement(new GridItem(GridRenderer.texts[31], false, 5, '5'));
        pages.addElement(new ItemList(GridRenderer.texts[2], games, 0));

        // --- Board ---
        boolean noGrids = (GridRenderer.currentGrid == -1);
        // All five board items share this flag, which is true when currentGrid is -1.
        board.addElement(new GridItem(GridRenderer.texts[3], noGrids, 0, '0'));
        board.addElement(new GridItem(GridRenderer.texts[50], noGrids, 1, '1'));
        // The label switches between two texts: one when showPossibles is 1, the other otherwise.
        board.addElement(new GridItem(GridRenderer.showPossibles == 1
                ? GridRenderer.texts[82]
                : GridRenderer.texts[81], noGrids, 2, '2'));
        board.addElement(new GridItem(GridRenderer.texts[20], noGrids, 3, '3'));
        board.addElement(new GridItem(GridRenderer.texts[64], noGrids, 4, '4'));
        pages.addElement(new ItemList(GridRenderer.texts[9], board, 0));

        // --- Misc ---
        Vector misc = new Vector();
        // Key chars here run one ahead of the ids, so id 0 carries '1'.
        misc.addElement(new GridItem(GridRenderer.texts[83], false, 0, '1'));
        misc.addElement(new GridItem(GridRenderer.texts[22], false, 1, '2'));
        misc.addElement(new GridItem(GridRenderer.texts[76], false, 2, '3'));
        misc.addElement(new GridItem(GridRenderer.texts[23], false, 3, '4'));
        pages.addElement(new ItemList(GridRenderer.texts[21], misc, 0));

        // --- Options ---
        Vector options = new Vector();
        // Each option label is a name and its current value joined by "|".
        StringBuffer languageLabel = new StringBuffer(GridRenderer.texts[11]);
        languageLabel.append("|");
        languageLabel.append(GridRenderer.language == 0
                ? GridRenderer.texts[13]
                : GridRenderer.texts[12]);
        options.addElement(new GridItem(languageLabel.toString(), false, 0, ' '));

        StringBuffer autoCheckLabel = new StringBuffer(GridRenderer.texts[14]);
        autoCheckLabel.append("|");
        autoCheckLabel.append(GridRenderer.autoCheck == 0
                ? GridRenderer.texts[16]
                : GridRenderer.texts[15]);
        options.addElement(new GridItem(autoCheckLabel.toString(), false, 1, ' '));

        StringBuffer digitLabel = new StringBuffer(GridRenderer.texts[18]);
        digitLabel.append("|");
        // The value shown is (digitPixels + 1) * 9 + 1, so digitPixels 10 shows 100.
        digitLabel.append(Integer.toString((GridRenderer.digitPixels + 1) * 9 + 1));
        digitLabel.append(" ");
        digitLabel.append(GridRenderer.texts[19]);
        options.addElement(new GridItem(digitLabel.toString(), false, 2, ' '));

        StringBuffer enterModeLabel = new StringBuffer(GridRenderer.texts[56]);
        enterModeLabel.append("|");
        enterModeLabel.append(GridRenderer.enterMode == 0
                ? GridRenderer.texts[61]
                : GridRenderer.texts[55]);
        options.addElement(new GridItem(enterModeLabel.toString(), false, 3, ' '));

        StringBuffer hintsLabel = new StringBuffer(GridRenderer.texts[67]);
        hintsLabel.append("|");
        hintsLabel.append(GridRenderer.suggestTip == 0
                ? GridRenderer.texts[16]
                : GridRenderer.texts[15]);
        options.addElement(new GridItem(hintsLabel.toString(), false, 4, ' '));

        StringBuffer colorLabel = new StringBuffer(GridRenderer.texts[69]);
        colorLabel.append("|");
        // Color texts start at index 70, so colorScheme 1 reads texts[71]; scheme 3 is redirected to
        // 86 below.
        int colorText = 70 + GridRenderer.colorScheme;
        // Color scheme 3 has its text at a separate index
        if (GridRenderer.colorScheme == 3) {
            colorText = 86;
        }
        colorLabel.append(GridRenderer.texts[colorText]);
        options.addElement(new GridItem(colorLabel.toString(), false, 5, ' '));

        StringBuffer gridLabel = new StringBuffer(GridRenderer.texts[78]);
        gridLabel.append("|");
        gridLabel.append(GridRenderer.enterGridMode == 0
                ? GridRenderer.texts[79]
                : GridRenderer.texts[80]);
        options.addElement(new GridItem(gridLabel.toString(), false, 6, ' '));

        pages.addElement(new ItemList(GridRenderer.texts[27], options, 1));
        
        menu.setLists(pages);
        menu.columnWidth = -1;
    }

    public final void keyPressed(int keyCode, int gameAction) {
        // Keys only change the model, so option labels stay as built until buildMenu runs again.
        menu.keyPressed(keyCode, gameAction);
    }
}
