/*
 * Full-screen canvas that owns a GameScreen, registers it as GridRenderer.game, and passes
 * painting and released keys to it.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas {
    private GameScreen screen = new GameScreen(this);
    private boolean keyPending;

    public GameCanvas() {
        GridRenderer.game = this.screen;
        this.keyPending = false;
    }

    public final void paint(Graphics graphics) {
        // Nothing is drawn until GridRenderer.appState is 1.
        if (GridRenderer.appState != 1) {
            return;
        }

        // The screen size is refreshed on every paint, before any layout runs.
        GridRenderer.screenWidth = this.getWidth();
        GridRenderer.screenHeight = this.getHeight();

        // On the first-time pass, the layout is computed and the menu is built before drawing.
        if (GridRenderer.firstTime == 1) {
            GridRenderer.initLayout();
            this.screen.buildMenu();
        }

        this.screen.paint(graphics);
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
        // A repaint follows every handled key.
        this.repaint();
    }
}
