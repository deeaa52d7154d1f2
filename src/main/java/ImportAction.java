// Runnable that starts the game screen's import.
public final class ImportAction implements Runnable {
    private GameScreen target;

    public ImportAction(GameScreen gameScreen) {
        this.target = gameScreen;
    }

    /**
     * Calls startImport on the screen given at construction and does nothing else.
     */
    public final void run() {
        this.target.startImport();
    }
}
