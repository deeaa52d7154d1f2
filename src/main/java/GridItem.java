/**
 * Plain holder for one menu entry: its text, a dimmed flag, a numeric id and a shortcut key
 * character.
 */
public final class GridItem {
    public String text;
    public boolean dimmed;
    public int id;
    public char key;

    public GridItem(String newText, boolean newDimmed, int newId, char newKey) {
        this.text = newText;
        this.dimmed = newDimmed;
        this.id = newId;
        this.key = newKey;
    }
}
