/*
 * Draws a two-choice box centred on the screen and reacts to keys for it. The message is
 * word-wrapped to the given width and shown in a rounded box with two labelled buttons beneath it,
 * plus an optional image hanging below its right edge. handleKey flips the highlighted button on
 * any arrow key and, on FIRE, runs the Runnable for that button, so the caller decides what each
 * choice does. The selection starts on the second button, so an immediate FIRE runs noAction.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dialog {
    private int width;
    private int height;
    private String message;
    private Runnable yesAction;
    private Runnable noAction;
    /**
     * Highlighted button: 0 runs yesAction and 1 runs noAction; it starts at 1 and only ever flips
     * between these two values.
     */
    private int selected;
    private Image companionImage;

    public Dialog(Runnable yesAction, Runnable noAction, int width, int height, String message) {
        this.message = message;
        this.height = height;
        this.width = width;
        this.selected = 1;
        this.yesAction = yesAction;
        this.noAction = noAction;
        // If the image cannot be loaded, the exception is swallowed and the field stays null,
        // which paint checks before drawing it.
        try {
            this.companionImage = Image.createImage("/companion.png");
        } catch (Exception e) {
        }
    }

    public final void paint(Graphics g) {
        int dialogHeight = this.height;
        int dialogWidth = this.width;
        Font oldFont = g.getFont();
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        int lineHeight = font.getHeight();
        Vector lines = new Vector();

        int searchStart = 0;
        int spaceIndex = 0;
        int newlineIndex = 0;
        StringBuffer currentLine = new StringBuffer("");

        // Word-wrap the message at spaces and explicit line breaks
        int foundBreak;
        do {
            boolean isNewline = false;
            foundBreak = -1;
            for (int i = searchStart; i < this.message.length(); i++) {
                if (this.message.charAt(i) == ' ') {
                    foundBreak = i;
                    break;
                } else if (this.message.charAt(i) == '\n') {
                    foundBreak = i;
                    isNewline = true;
                    break;
                }
            }
            // Copy of the line before this word is added, kept so it can be emitted on its own if
            // the word makes the line too wide.
            StringBuffer oldLine = new StringBuffer(currentLine.toString());
            if (foundBreak > 0) {
                // The appended segment keeps its trailing space or newline character.
                currentLine.append(this.message.substring(searchStart, foundBreak + 1));
            } else {
                currentLine.append(this.message.substring(searchStart));
            }
            if (isNewline == true) {
                lines.addElement(currentLine);
                currentLine = new StringBuffer("");
            } else {
                int textWidth = font.stringWidth(currentLine.toString());
                // A line breaks once it reaches the width minus 4. For example, with width 128, a
                // line measuring 124 or more sends the previous text to lines, and this word
                // starts the next line.
                if (textWidth >= dialogWidth - 4) {
                    lines.addElement(oldLine);
                    if (foundBreak > 0) {
                        currentLine = new StringBuffer(this.message.substring(searchStart, foundBreak + 1));
                    } else {
                        currentLine = new StringBuffer(this.message.substring(searchStart));
                    }
                }
            }
            // The search continues after the break; the loop stops when no further space or
            // newline is found, by which point the rest of the text has been appended whole.
            searchStart = foundBreak + 1;
        } while (foundBreak > 0);

        // Whatever is left after the last break becomes the final line.
        lines.addElement(currentLine);
        int maxLineWidth = 0;

        for (int i = 0; i < lines.size(); i++) {
            if (font.stringWidth(lines.elementAt(i).toString()) > maxLineWidth) {
                maxLineWidth = font.stringWidth(lines.elementAt(i).toString());
            }
        }

        int verticalPadding = 5;
        int horizontalPadding = 2;
        // One extra line height is reserved for the button row; for example, lineHeight 13 and 3
        // lines give 13 * 4 + 2 + 2 + 5 = 61 pixels.
        int totalHeight = lineHeight * (lines.size() + 1) + horizontalPadding + horizontalPadding + verticalPadding;
        int totalWidth = horizontalPadding + horizontalPadding + maxLineWidth;

        // Leave room below the box for the companion image
        int y = (dialogHeight - totalHeight - 30) / 2;
        int x = (dialogWidth - totalWidth) / 2;
        g.setColor(0xffff80);
        g.fillRoundRect(x, y, totalWidth, totalHeight, 10, 10);
        g.setColor(0, 0, 0);
        g.drawRoundRect(x, y, totalWidth, totalHeight, 10, 10);

        // The clip is saved so it can be restored after the image is cut to its own window.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        if (this.companionImage != null) {
            // The image sits directly below the box, 40 pixels in from its right edge, cut to 35
            // by 30 pixels.
            g.clipRect(x + totalWidth - 40, y + totalHeight, 35, 30);
            g.drawImage(this.companionImage, x + totalWidth - 40, y + totalHeight, 0);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }

        g.setColor(0, 0, 0);

        for (int i = 0; i < lines.size(); i++) {
            int textWidth = font.stringWidth(lines.elementAt(i).toString());
            // Each line is centred within the box and drawn one pixel right and down of that
            // position.
            int textX = x + (totalWidth - textWidth) / 2;
            int textY = y + horizontalPadding + i * lineHeight;
            g.drawString(lines.elementAt(i).toString(), textX + 1, textY + 1, Graphics.TOP | Graphics.LEFT);
        }

        // The buttons go below the last text line, offset by the vertical padding.
        int buttonY = y + verticalPadding + lineHeight * lines.size();
        String yesText = GridRenderer.texts[15];
        int yesWidth = font.stringWidth(yesText);
        // Each label is centred in its half of the box. For example, totalWidth 100 and a 20-pixel
        // label give yesX = x + 15; the second label is placed the same way, plus 50.
        int yesX = x + (totalWidth / 2 - yesWidth) / 2;

        if (this.selected == 0) {
            g.setColor(0xffffdd);
            // The highlight rectangle starts 3 pixels left of the label and is 4 pixels wider than
            // it.
            g.fillRect(yesX - 3, buttonY, yesWidth + 4, lineHeight);
            g.setColor(0, 0, 0);
            g.drawRect(yesX - 3, buttonY, yesWidth + 4, lineHeight);
        }

        g.drawString(yesText, yesX, buttonY + 1, Graphics.TOP | Graphics.LEFT);
        String noText = GridRenderer.texts[16];
        int noWidth = font.stringWidth(noText);
        int noX = x + (totalWidth / 2 - noWidth) / 2 + totalWidth / 2;

        if (this.selected == 1) {
            g.setColor(0xffffdd);
            g.fillRect(noX - 3, buttonY, noWidth + 4, lineHeight);
            g.setColor(0, 0, 0);
            g.drawRect(noX - 3, buttonY, noWidth + 4, lineHeight);
        }

        g.drawString(noText, noX, buttonY + 1, Graphics.TOP | Graphics.LEFT);
        // Only the font is restored; the colour is left black.
        g.setFont(oldFont);
    }

    public final void handleKey(int gameAction) {
        // Any of the four arrow keys toggles between the two buttons; keys other than these and
        // FIRE are ignored.
        if (gameAction == Canvas.DOWN || gameAction == Canvas.UP || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
            this.selected = 1 - this.selected;
        } else if (gameAction == Canvas.FIRE) {
            if (this.selected == 0) {
                this.yesAction.run();
            } else {
                if (this.selected != 1) {
                    return;
                }
                this.noAction.run();
            }
        }
    }
}
