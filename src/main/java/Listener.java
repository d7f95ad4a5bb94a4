/*
 * Callback interface for scroll changes and selection of LCDUI items.
 */
import javax.microedition.lcdui.Item;

public interface Listener {
    void onScroll(int state, int arg);
    void onItemSelected(Item item);
}
