/**
 * Runnable that calls deleteGame on the given GameScreen when run.
 */
public final class DeleteAction implements Runnable {
    private GameScreen screen;

    public DeleteAction(GameScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        this.screen.deleteGame();
    }
}
