/*
 * Drives the whole MIDlet through the emulator's keys. It checks the menu labels from Game.jad,
 * opens and accepts the first link, opens and closes help, then leaves the menu, which ends the
 * MIDlet. Platform requests are caught through the emulator's message listener, and exactly one
 * must appear.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

// The start: AppLink as MicroEmulator runs it with Game.jad, driven by its keys.
public class AppLinkTest {

    @Test
    public void menuOpensLinksAndHelpAndClosesTheMidlet() throws Exception {
        List<String> requests = new Vector<>();
        // Records each message text the emulator shows; accepting a link must leave its URL in one
        // of them.
        Message.addListener((level, title, text, error) -> requests.add(text));
        Host.start("Game.jad");
        assertTrue(MIDletBridge.getCurrentMIDlet() == AppLink.midlet);
        ItemMenu menu = (ItemMenu) Host.top();
        assertArrayEquals(new String[] { "Help", "More Games", "Top Scores", "News" }, (String[]) Host.field(ItemMenu.class, menu, "labels"));

        // -2 steps from Help to the first link and -5 chooses it; the menu stays inactive while
        // the message is open.
        Host.press(-2);
        Host.press(-5);
        Host.waitFor(() -> Host.top() instanceof MessageScene);
        assertFalse(menu.active);
        // -7 closes the message as accepted, and then the menu is back on top and active.
        Host.press(-7);
        Host.waitFor(() -> Host.top() == menu && menu.active);
        Host.waitFor(() -> !requests.isEmpty());
        assertTrue(requests.get(0), requests.get(0).endsWith(": http://localhost/games"));

        // -1 returns to Help, which opens the help screen rather than a message.
        Host.press(-1);
        Host.press(-5);
        Host.waitFor(() -> Host.top() instanceof LoadingScreen);
        Host.press(-7);
        Host.waitFor(() -> Host.top() == menu && menu.active);

        // -7 on the menu itself ends the MIDlet; help made no request, so the count stays 1.
        Host.press(-7);
        Host.waitFor(() -> MIDletBridge.getCurrentMIDlet() != AppLink.midlet);
        assertEquals(1, requests.size());
    }
}
