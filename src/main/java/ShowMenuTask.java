/**
 * Runnable that calls finishImport on the given GameScreen when run.
 */
public final class ShowMenuTask implements Runnable {
    private GameScreen screen;

    public ShowMenuTask(GameScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        this.screen.finishImport();
    }
}
