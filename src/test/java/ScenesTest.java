/*
 * Runs the menu, message, scrolling and box scenes directly in the emulator, each on its own
 * thread through Host.run, and drives them with keys. As in AppLinkTest, -2 steps to the next
 * item, -1 to the previous and -5 chooses. Joining the scene thread shows that the scene closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules under the start, with links.jad as the descriptor: its link 0
// uses each value form, and its link 1 lacks a URL.
public class ScenesTest {

    @BeforeClass
    public static void start() throws Exception {
        Host.start("src/test/resources/links.jad");
    }

    @Test
    public void appLinksDecodesEachFormAndStopsAtAnIncompleteLink() {
        // Only link 0 counts: reading stops at link 1, whose URL is missing, so its title comes
        // back null.
        assertEquals(1, AppLinks.getCount());
        assertEquals("Plain", AppLinks.getMenuTitle(0));
        assertEquals("More games are waiting for you. Open their page?", AppLinks.getMessage(0));
        assertEquals("http://localhost/site", AppLinks.getUrl(0));
        assertNull(AppLinks.getMenuTitle(1));
    }

    @Test
    public void menuWrapsAroundAndClosesOnFireWithTheChosenId() throws Exception {
        ItemMenu menu = new ItemMenu(new String[] { "a", "b", "c" });
        Thread thread = Host.run(menu);
        // From a, two steps back wrap to c and then b, and three steps on go to c, wrap to a, then
        // reach b, so the chosen id is 1.
        Host.press(-1);
        Host.press(-1);
        Host.press(-2);
        Host.press(-2);
        Host.press(-2);
        Host.press(-5);
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertEquals(1, menu.getSelectedId());
    }

    @Test
    public void menuClosesOnTheLeftSoftKeyWithNoId() throws Exception {
        ItemMenu menu = new ItemMenu(new String[] { "a", "b" });
        Thread thread = Host.run(menu);
        Host.press(-2);
        // -6 closes the menu without a choice, which reports id -1.
        Host.press(-6);
        thread.join(5000);
        assertEquals(-1, menu.getSelectedId());
    }

    @Test
    public void addItemInsertsAfterAnIdOrAppends() throws Exception {
        ItemMenu menu = new ItemMenu(new String[] { "a", "b" });
        // Item 5 goes right after id 0, and item 6 goes last because no item has id 9, giving a,
        // after a, b, last. setItem then rebuilds label 3 at the new text's width.
        menu.addItem(0, "after a", 5);
        menu.addItem(9, "last", 6);
        Thread thread = Host.run(menu);
        menu.setItem(6, "a longer last label");
        Image[] labelImages = (Image[]) Host.field(ItemMenu.class, menu, "labelImages");
        assertEquals(TextRenderer.stringWidth("a longer last label"), labelImages[3].getWidth());
        Host.press(-2);
        Host.press(-5);
        thread.join(5000);
        assertEquals(5, menu.getSelectedId());
        thread = Host.run(menu);
        // Id 6 is reached only by wrapping back from the first item, so a rerun starts at the top
        // again.
        Host.press(-1);
        Host.press(-5);
        thread.join(5000);
        assertEquals(6, menu.getSelectedId());
    }

    @Test
    public void messageSceneLeftSoftKeyDeclines() throws Exception {
        MessageScene message = new MessageScene("Open the page?");
        Thread thread = Host.run(message);
        // The key that leaves a menu without a choice also declines the message, so accepted stays
        // false.
        Host.press(-6);
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertFalse(message.accepted);
    }

    @Test
    public void longTextScrollsAndStopsAtTopAndBottom() throws Exception {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            text.append("line ").append(i).append('\n');
        }
        LoadingScreen screen = new LoadingScreen("Title", text.toString());
        Thread thread = Host.run(screen);
        ScrollBox box = (ScrollBox) Host.field(LoadingScreen.class, screen, "textBox");
        // Forty lines overflow the box, so it scrolls; holding until isAtTop returns shows that
        // the top can be reached.
        assertTrue(box.scrolling);
        Host.hold(-1, box::isAtTop);
        assertTrue(box.isAtTop());
        // Holding '8' moves the box off the top. The offset is then read twice, 300 ms apart, to
        // show scrolling stops once the key is up.
        Host.hold('8', () -> !box.isAtTop());
        Object offset = Host.field(ScrollBox.class, box, "scrollOffset");
        Thread.sleep(300);
        assertEquals(offset, Host.field(ScrollBox.class, box, "scrollOffset"));
        Host.hold(-2, box::isAtBottom);
        assertTrue(box.isAtBottom());
        Host.hold(-1, box::isAtTop);
        assertTrue(box.isAtTop());
        // On this screen -6 leaves the thread running, and -5 closes it without cancelling.
        Host.press(-6);
        assertTrue(thread.isAlive());
        Host.press(-5);
        thread.join(5000);
        assertFalse(screen.cancelled);
    }

    @Test
    public void boxDrawsItsTextInsideItselfWherePlaced() throws Exception {
        // A 60x40 box at 0,0 on a white, screen-wide image must ink nothing at x 60 or beyond, and
        // some ink between x 9 and 51 shows the text sits inside the frame.
        ScrollBox box = new ScrollBox(60, 40, "W", false);
        box.setPosition(0, 0);
        Image image = Image.createImage(SceneManager.width, 40);
        box.drawFrame(image.getGraphics());
        box.release();
        int[] rgb = new int[SceneManager.width * 40];
        image.getRGB(rgb, 0, SceneManager.width, 0, 0, SceneManager.width, 40);
        int inside = 0;
        for (int i = 0; i < rgb.length; i++) {
            int x = i % SceneManager.width;
            if ((rgb[i] & 0xFFFFFF) != 0xFFFFFF) {
                assertTrue(x < 60);
                inside += x > 8 && x < 52 ? 1 : 0;
            }
        }
        assertTrue(inside > 0);
    }

    @Test
    public void screenWithALeftKeyFrameIsCancelledByTheLeftSoftKey() throws Exception {
        // Built with the third argument, the screen is closed and cancelled by -6, unlike the
        // two-argument screen above.
        LoadingScreen screen = new LoadingScreen("Title", "text", 5);
        Thread thread = Host.run(screen);
        Host.press(-6);
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertTrue(screen.cancelled);
    }
}
