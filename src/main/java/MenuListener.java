// The main menu's listener. ItemMenu calls it on the host's key thread, so a
// chosen item is opened on a thread of its own while the menu waits inactive.
public final class MenuListener implements Runnable {
    private Game game;
    private ItemMenu menu;

    public MenuListener(final Game game) {
        this.game = game;
    }

    public final void onOpen(final ItemMenu menu) {
        this.menu = menu;
    }

    public final boolean isSelectable(final int index) {
        return true;
    }

    public final void onSelect(final ItemMenu menu, final int index) {
        // Keys are not acted on while the item runs on its own thread. run() sets this back.
        menu.active = false;
        new Thread(this).start();
    }

    public final boolean onBack() {
        return true;
    }

    public final void run() {
        try {
            this.game.open(this.menu.getSelectedId());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached whether open() returned or threw, so the menu never stays inactive.
        this.menu.active = true;
    }
}
