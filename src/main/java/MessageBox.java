/*
 * Draws a scrollable block of wrapped text in a rounded box, with an optional image below it. The
 * text is re-wrapped on every paint to the space allowed. paint also sets visibleLines and pulls
 * firstLine back when scrolling has run too far. scroll only moves firstLine by one line per UP or
 * DOWN action, leaving the upper bound to the next paint. Style 1 centres the lines and draws them
 * in a fixed colour; style 0 keeps them left-aligned in textColor.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox {
    private String text;
    private Font font;
    private int lineHeight;
    private int padding;
    private int textColor;
    private int alignment;
    private int scrollColor;
    private int visibleLines;
    private int firstLine;
    private int style;
    private Image companionImage = null;

    public MessageBox(String message, int style) {
        this.text = message;
        this.style = style;
        // Any style other than 0 or 1 leaves alignment at its default of 0, which means
        // left-aligned.
        if (this.style == 0) {
            this.alignment = 0;
        } else if (this.style == 1) {
            this.alignment = 1;
        }
        this.padding = 5;
        this.textColor = GridRenderer.ghostColor;
        this.scrollColor = GridRenderer.accentColor;
        // Stays -1 until the first paint works out how many lines fit.
        this.visibleLines = -1;
        this.firstLine = 0;
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.lineHeight = this.font.getHeight();

        try {
            // A failed load leaves the image null, and paint then skips it.
            this.companionImage = Image.createImage("/companion.png");
        } catch (Exception e) {
        }
    }

    // Splits text into lines at spaces and line breaks so each fits the given width
    private Vector wrapText(String text, int width) {
        Vector lines = new Vector();
        String delimiter = "\n";
        int searchStart = 0;
        int spaceIndex = 0;
        int newlineIndex = 0;
        StringBuffer currentLine = new StringBuffer("");

        int foundBreak;
        do {
            boolean isNewline = false;
            foundBreak = -1;
            boolean added = false;

            for (int i = searchStart; i < text.length(); i++) {
                if (text.charAt(i) == ' ') {
                    foundBreak = i;
                    break;
                } else if (text.charAt(i) == delimiter.charAt(0)) {
                    foundBreak = i;
                    isNewline = true;
                    break;
                }
            }

            // Line contents before this word, emitted alone if the word makes the line too wide.
            StringBuffer oldLine = new StringBuffer(currentLine.toString());

            if (foundBreak > 0) {
                currentLine.append(text.substring(searchStart, foundBreak + 1));
            } else {
                currentLine.append(text.substring(searchStart));
            }

            // The limit removes both paddings and 3 more pixels. paint already passes its width
            // less both paddings, so a 120-pixel box, for example, gives 110 here and a limit of
            // 97.
            int contentWidth = width - 2 * this.padding - 3;
            if (this.font.stringWidth(currentLine.toString()) >= contentWidth) {
                lines.addElement(oldLine.toString());
                added = true;

                if (foundBreak > 0) {
                    currentLine = new StringBuffer(text.substring(searchStart, foundBreak + 1));
                } else {
                    currentLine = new StringBuffer(text.substring(searchStart));
                }
            }

            // A newline segment is flushed as a line only when it did not overflow; otherwise it
            // starts the new line, and the next segment joins it.
            if (isNewline == true && added == false) {
                lines.addElement(currentLine.toString());
                currentLine = new StringBuffer("");
            }

            searchStart = foundBreak + 1;
        } while (foundBreak > 0);

        // The text after the last break becomes the last line; it is empty when the text ends in a
        // newline.
        lines.addElement(currentLine.toString());
        return lines;
    }

    public final void paint(Graphics g, int x, int y, int width, int height) {
        // 30 pixels are held back under the box for the image. The height is also capped at the
        // grid size minus 20, and the width at the grid size plus 20.
        int availableHeight = height - 30;
        int availableWidth = width;

        if (availableHeight > GridRenderer.gridPixels - 20) {
            availableHeight = GridRenderer.gridPixels - 20;
        }

        if (availableWidth > GridRenderer.gridPixels + 20) {
            availableWidth = GridRenderer.gridPixels + 20;
        }

        // For example, an available height of 88 and lineHeight 12 give (88 - 10) / 14 = 5 visible
        // lines.
        this.visibleLines = (availableHeight - 2 * this.padding) / (this.lineHeight + 2);
        int contentWidth = availableWidth - 2 * this.padding;
        Vector lines = this.wrapText(this.text, contentWidth);

        // When the window runs past the last line, firstLine steps back one; because each DOWN
        // adds only one, this keeps the last page in place.
        if (this.firstLine + this.visibleLines > lines.size() && lines.size() > this.visibleLines) {
            this.firstLine--;
        }

        int linesToShow;
        // If everything fits, scrolling resets and the box shrinks to the line count.
        if (lines.size() <= this.visibleLines) {
            this.firstLine = 0;
            linesToShow = lines.size();
        } else {
            linesToShow = this.visibleLines;
        }

        // For example, 5 lines with lineHeight 12 give 5 * 14 + 10 = 80 pixels.
        int contentHeight = linesToShow * (this.lineHeight + 2) + 2 * this.padding;

        // A rounded rectangle one pixel larger on each side is filled first, then the box is
        // filled over it and outlined.
        g.setColor(12632256);
        g.fillRoundRect(x - 1, y - 1, availableWidth + 3, contentHeight + 3, 10, 10);
        g.setColor(16777088);
        g.fillRoundRect(x, y, availableWidth, contentHeight, 10, 10);
        g.setColor(0);
        g.drawRoundRect(x, y, availableWidth, contentHeight, 10, 10);

        int trackHeight = contentHeight;
        boolean showScrollbar = false;
        int scrollThumbY;
        int scrollThumbHeight;
        if (lines.size() == 0) {
            scrollThumbY = 0;
            scrollThumbHeight = trackHeight - 1;
        } else {
            if (this.visibleLines <= lines.size()) {
                // For example, 5 visible lines of 20 on an 80-pixel track give a 20-pixel thumb,
                // and firstLine 10 puts it 40 pixels down.
                scrollThumbHeight = trackHeight * this.visibleLines / lines.size();
            } else {
                scrollThumbHeight = trackHeight - 1;
            }
            scrollThumbY = trackHeight * this.firstLine / lines.size();
        }

        int textStartX = x + this.padding;
        int textStartY = y + this.padding;

        if (this.visibleLines < lines.size()) {
            showScrollbar = true;
        }

        if (showScrollbar) {
            g.setColor(0);
            // A divider 3 pixels from the right edge separates the 2-pixel-wide thumb from the
            // text.
            g.drawLine(x + availableWidth - 3, y, x + availableWidth - 3, y + contentHeight);

            int scrollbarX = x + availableWidth - 2;
            g.setColor(this.scrollColor);
            g.fillRect(scrollbarX, y + scrollThumbY + 1, 2, scrollThumbHeight);
        }

        Font oldFont = g.getFont();

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        if (this.companionImage != null) {
            // The image fills the reserved space under the box, 40 pixels in from its right edge,
            // cut to 35 by 30 pixels.
            g.clipRect(x + availableWidth - 40, y + contentHeight, 35, 30);
            g.drawImage(this.companionImage, x + availableWidth - 40, y + contentHeight, 0);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }

        for (int currentLine = this.firstLine; currentLine < this.firstLine + this.visibleLines && currentLine < lines.size(); currentLine++) {
            g.clipRect(textStartX, textStartY, availableWidth, this.lineHeight + 2);
            g.setColor(this.textColor);

            if (this.style == 1) {
                g.setColor(16711680);
            }

            String lineText = (String) lines.elementAt(currentLine);
            int lineStartX = textStartX;

            if (this.alignment == 1) {
                int lineWidth = this.font.stringWidth(lineText);
                // Centred lines are centred on the whole box, not on the padded text area.
                lineStartX = x + (availableWidth - lineWidth) / 2;
            }

            g.setFont(this.font);
            g.drawString(lineText, lineStartX, textStartY + 2, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            // Lines step by lineHeight + 2, the same pitch used to compute visibleLines.
            textStartY += this.lineHeight + 2;
        }

        g.setColor(0);
        g.setFont(oldFont);
    }

    public final void scroll(int gameAction) {
        // UP stops at the first line. DOWN has no bound here; the next paint steps firstLine back
        // if it ran past the end. Other actions do nothing.
        if (gameAction == Canvas.UP) {
            this.firstLine--;
            if (this.firstLine >= 0) {
                return;
            }
            this.firstLine = 0;
        } else if (gameAction == Canvas.DOWN) {
            this.firstLine++;
        }
    }
}
