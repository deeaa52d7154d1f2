/*
 * Standard-canvas counterpart of the full-screen canvas. It creates a GameScreen, registers it as
 * GridRenderer.game, refreshes the screen size on each paint, and forwards each released key with
 * its game action before repainting.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SimpleCanvas extends Canvas {
    private GameScreen screen = new GameScreen(this);
    private boolean keyPending;

    public SimpleCanvas() {
        GridRenderer.game = screen;
        keyPending = false;
    }

    public final void paint(Graphics g) {
        if (GridRenderer.appState != 1) {
            // Painting is skipped entirely while GridRenderer.appState is not 1.
            return;
        }

        // The current canvas size is stored in GridRenderer's static fields before anything is
        // drawn.
        GridRenderer.screenWidth = this.getWidth();
        GridRenderer.screenHeight = this.getHeight();

        // When GridRenderer.firstTime is 1, layout and menu are rebuilt before drawing.
        if (GridRenderer.firstTime == 1) {
            GridRenderer.initLayout();
            this.screen.buildMenu();
        }

        this.screen.paint(g);
    }

    public final void keyPressed(int keyCode) {
        this.keyPending = true;
    }

    // Keys are handled on release, only after a matching press
    public final void keyReleased(int keyCode) {
        if (!this.keyPending) {
            return;
        }

        this.keyPending = false;
        int gameAction = this.getGameAction(keyCode);
        this.screen.keyPressed(keyCode, gameAction);
        this.repaint();
    }
}
