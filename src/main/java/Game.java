/*
 * Builds the main menu from the string table and the descriptor's links, with help first under id
 * 0 and link i under id i + 1, and runs it. The menu's listener calls open with the chosen id.
 * Open shows the help screen, or shows a link's message and asks the platform for its URL only if
 * that message was accepted.
 */
import javax.microedition.lcdui.Graphics;

// The main menu: Help, then one item for each link in the application descriptor.
public final class Game {
    private String[] strings;

    /**
     * Fills the screen with c1, then draws c2, c3 and c4 as discs on the centre, each over the
     * last, with diameters of 3/3, 2/3 and 1/3 of the height; a 300-pixel-high screen gets discs
     * of 300, 200 and 100.
     */
    public static void drawBackground(final Graphics graphics, final int c1, final int c2, final int c3, final int c4) {
        graphics.setColor(c1);
        graphics.fillRect(0, 0, SceneManager.width, SceneManager.height);
        final int[] colors = { c2, c3, c4 };
        for (int i = 0; i < colors.length; ++i) {
            final int diameter = SceneManager.height * (3 - i) / 3;
            graphics.setColor(colors[i]);
            graphics.fillArc(SceneManager.centerX - diameter / 2, SceneManager.centerY - diameter / 2, diameter, diameter, 0, 360);
        }
    }

    public final void run() throws Exception {
        SceneManager.show();
        this.strings = TextRenderer.loadStrings("strings.txt");
        // String 0 labels the help item, and strings 1 and 2 give the help screen's title and
        // text.
        final ItemMenu menu = new ItemMenu(new String[] { this.strings[0] }, new MenuListener(this));
        for (int i = 0; i < AppLinks.getCount(); ++i) {
            menu.addItem(i, AppLinks.getMenuTitle(i), i + 1);
        }
        menu.run();
    }

    //  Runs what the item with this id opens: 0 the help screen, i + 1 link i
    public final void open(final int id) throws Exception {
        if (id == 0) {
            new LoadingScreen(this.strings[1], this.strings[2]).run();
            return;
        }
        final MessageScene message = new MessageScene(AppLinks.getMessage(id - 1));
        message.run();
        if (message.accepted) {
            AppLink.midlet.platformRequest(AppLinks.getUrl(id - 1));
        }
    }
}
