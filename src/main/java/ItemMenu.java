/*
 * A vertical menu scene whose labels carry integer ids; the caller runs it and then reads
 * getSelectedId. update blocks: init loads tiles, measures every label, pre-renders it into an
 * image and notifies the listener; slideIn animates the items in; a 100 ms loop then applies moves
 * requested by onKey and repaints until done is set. render draws the background, the item slots
 * with their cached label images, and the soft-key tiles, and the selected item blinks. The
 * optional MenuListener decides which items can be chosen, handles a choice, and decides whether
 * going back closes the menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemMenu extends Scene {
    private int count;
    private String[] labels;
    /**
     * Parallel to labels; the constructors number them 0..n-1, and addItem can insert any values.
     */
    private int[] ids;
    private Image[] labelImages;
    private Tileset skin;
    private int[] textWidths;
    private int[] slotWidths;
    private int labelHeight;
    private int itemHeight;
    private int startY;
    /**
     * Index into labels, or -1 after the cancel key, which getSelectedId then returns unchanged.
     */
    private int selected;
    private boolean done;
    /**
     * Pending move set by onKey and consumed by the update loop: 0 none, 1 up, 2 down.
     */
    private int moveDirection;
    private Tileset softKeys;
    private FrameTimer timer;
    /**
     * Frame counter that drives the blink of the selected item; tick counts frames since opening
     * and moves do not reset it.
     */
    private int frameTick;
    private int tick;
    private boolean animating;
    private int slideOffset;
    private MenuListener listener;
    
    public ItemMenu(final String[] labels) {
        this(labels, null);
    }
    
    public ItemMenu(final String[] labels, final MenuListener listener) {
        final int[] ids = new int[labels.length];
        for (int i = 0; i < ids.length; ++i) {
            ids[i] = i;
        }
        this.bind(labels, ids, listener);
    }
    
    private void bind(final String[] labels, final int[] ids, final MenuListener listener) {
        this.labels = labels;
        this.ids = ids;
        this.count = labels.length;
        this.listener = listener;
    }
    
    public final int getSelectedId() {
        return (this.selected >= 0) ? this.ids[this.selected] : this.selected;
    }
    
    /**
     * Inserts an item after the item with the given id, or appends it when
     * no item has that id.
     */
    public final void addItem(final int afterId, final String label, final int id) {
        // Only labels and ids grow here; widths and label images are sized from count in init, so
        // a new item gets them when update next runs init.
        final String[] newLabels = new String[this.count + 1];
        final int[] newIds = new int[this.count + 1];
        int i = 0;
        int pos = 0;
        boolean inserted = false;
        while (i < this.count) {
            newLabels[pos] = this.labels[i];
            newIds[pos++] = this.ids[i];
            // Example: ids [0, 1, 2] with afterId 1 become [0, 1, id, 2]; with afterId 7 the new
            // item ends up last.
            if (this.ids[i] == afterId) {
                newLabels[pos] = label;
                newIds[pos++] = id;
                inserted = true;
            }
            ++i;
        }
        if (!inserted) {
            newLabels[pos] = label;
            newIds[pos] = id;
        }
        this.labels = newLabels;
        this.ids = newIds;
        ++this.count;
    }
    
    /**
     * Refreshes the label's cached width, slot width and image in place, so it relies on init
     * having allocated those arrays, as during listener callbacks; an unknown id changes nothing.
     */
    public final void setItem(final int id, final String label) throws Exception {
        for (int i = 0; i < this.ids.length; ++i) {
            if (id == this.ids[i]) {
                this.labels[i] = label;
                this.textWidths[i] = TextRenderer.stringWidth(label);
                this.slotWidths[i] = this.textWidths[i] + this.skin.getTileWidth(0) * 2;
                this.renderLabel(i);
                break;
            }
        }
    }
    
    @Override
    public final void update() throws Exception {
        // init must come before slideIn, which reads the slotWidths and the timer that init
        // creates.
        this.init();
        this.slideIn();
        do {
            this.timer.reset();
            if (this.moveDirection == 1) {
                // Moves wrap: up from the first item goes to the last, and down from the last goes
                // back to the first.
                if (--this.selected < 0) {
                    this.selected = this.count - 1;
                }
                this.moveDirection = 0;
                // Restarts the blink phase after each move, so the newly selected item's shown and
                // hidden frames begin from a fixed point in the cycle.
                this.frameTick = 5;
            }
            else if (this.moveDirection == 2) {
                if (++this.selected == this.count) {
                    this.selected = 0;
                }
                this.moveDirection = 0;
                this.frameTick = 5;
            }
            ++this.frameTick;
            ++this.tick;
            Scene.repaintAll();
            this.timer.waitFor(100L);
        } while (!this.done);
        this.cleanup();
    }
    
    private void init() throws Exception {
        TextRenderer.setFont("fs");
        this.softKeys = Resources.spriteCache.acquire("bi.is");
        (this.skin = Resources.spriteCache.acquire("ob.is")).prepare();
        this.labelHeight = TextRenderer.lineHeight();
        this.itemHeight = this.skin.getTileHeight(0);
        // Centers the item column vertically, because subtraction binds before the shift: a
        // 320-pixel screen with three 40-pixel items gives (320 - 120) >> 1 = 100.
        this.startY = SceneManager.height - this.itemHeight * this.count >> 1;
        this.textWidths = new int[this.count];
        this.slotWidths = new int[this.count];
        final int padding = this.skin.getTileWidth(0) * 2;
        for (int i = 0; i < this.count; ++i) {
            this.textWidths[i] = TextRenderer.stringWidth(this.labels[i]);
            this.slotWidths[i] = this.textWidths[i] + padding;
        }
        this.labelImages = new Image[this.count];
        for (int j = 0; j < this.count; ++j) {
            this.renderLabel(j);
        }
        // Called after the label images exist, so onOpen can rename items with setItem.
        if (this.listener != null) {
            this.listener.onOpen(this);
        }
        this.selected = 0;
        this.done = false;
        this.moveDirection = 0;
        this.timer = new FrameTimer();
        this.frameTick = 0;
        this.tick = 0;
        this.animating = false;
        this.active = true;
    }
    
    // Items slide in from alternating sides over 250 ms.
    private void slideIn() {
        int maxWidth = 0;
        int extent;
        for (int i = 0; i < this.count; ++i) {
            extent = this.slotWidths[i];
            if (extent > maxWidth) {
                maxWidth = extent;
            }
        }
        // Example: with centerX 120 and a widest slot of 80, items start 160 pixels off center,
        // and at 125 ms they are 160 - 160*125/250 = 80 pixels off.
        extent = SceneManager.centerX + maxWidth / 2;
        this.animating = true;
        this.timer.reset();
        int elapsed;
        while ((elapsed = this.timer.elapsedMillis()) < 250) {
            this.slideOffset = extent - extent * elapsed / 250;
            Scene.repaintAll();
            this.timer.waitFor(elapsed + 50);
        }
        this.animating = false;
    }
    
    private void cleanup() {
        this.active = false;
        Resources.spriteCache.release(this.skin);
        Resources.spriteCache.release(this.softKeys);
        this.skin = null;
        this.softKeys = null;
        this.labelImages = null;
    }
    
    private void renderLabel(final int index) throws Exception {
        this.labelImages[index] = Image.createImage(this.textWidths[index], this.labelHeight);
        this.drawLabel(this.labelImages[index].getGraphics(), 0, 0, index);
    }
    
    @Override
    public final void render(final Graphics graphics, final boolean redraw) throws Exception {
        Game.drawBackground(graphics, 9044223, 10763263, 11687935, 13009919);
        this.drawItems(graphics);
        this.drawSoftKeys(graphics);
    }
    
    private void drawItems(final Graphics graphics) throws Exception {
        int y = this.startY;
        final int textOffset = this.skin.getTileHeight(2);
        // Items are laid out top to bottom from startY, one itemHeight apart; the selected item is
        // drawn only when frameTick % 8 is below 5, which gives five shown and three hidden frames
        // per cycle.
        for (int i = 0; i < this.count; ++i) {
            // the selected item blinks unless the menu is sliding in
            if (i != this.selected || this.frameTick % 8 < 5 || this.animating) {
                int shift = 0;
                if (this.animating) {
                    // Even-indexed items come from the right and odd ones from the left, and they
                    // meet at the center as slideOffset reaches 0.
                    shift = this.slideOffset * ((i % 2 == 0) ? 1 : -1);
                }
                this.drawItemSlot(graphics, SceneManager.centerX + shift, y, i);
                // The label is drawn below the slot top by the height of tile 2, centered on the
                // same x as its slot.
                graphics.drawImage(this.labelImages[i], SceneManager.centerX + shift, y + textOffset, Graphics.TOP | Graphics.HCENTER);
            }
            y += this.itemHeight;
        }
    }
    
    private void drawSoftKeys(final Graphics graphics) {
        this.softKeys.drawTile(graphics, 0, SceneManager.width, SceneManager.height, -16777176, 0);
        this.softKeys.drawTile(graphics, 1, 0, SceneManager.height, -16777180, 0);
        // The select soft key appears only for items the listener accepts; it shows on odd frames
        // for the first 16 frames and stays shown after that.
        if (this.listener != null && this.listener.isSelectable(this.selected) && (this.tick > 15 || this.tick % 2 != 0)) {
            this.softKeys.drawTile(graphics, 6, SceneManager.centerX, SceneManager.height, -16777183, 0);
        }
    }
    
    /**
     * Spans only the text width: end tiles sit at left and right, and middle tiles repeat between
     * them under a clip so the last one cannot overrun; the clip is then reset to the full screen.
     */
    private void drawItemSlot(final Graphics graphics, final int centerX, final int y, final int index) {
        final int textWidth = this.textWidths[index];
        final int left = centerX - textWidth / 2;
        final int right = centerX + textWidth / 2;
        this.skin.drawTile(graphics, 0, left, y, -16777192, 0);
        this.skin.drawTile(graphics, 0, right, y, -16777196, 2);
        graphics.setClip(left, 0, right - left, SceneManager.height);
        for (int x = left; x < right; x += this.skin.getTileWidth(1)) {
            this.skin.drawTile(graphics, 1, x, y, -16777196, 0);
        }
        graphics.setClip(0, 0, SceneManager.width, SceneManager.height);
    }
    
    private void drawLabel(final Graphics graphics, final int x, final int y, final int index) throws Exception {
        graphics.setColor(16777215);
        // Fills the whole image before drawing the text, so the cached label has an opaque
        // background as wide as the text.
        graphics.fillRect(0, 0, this.textWidths[index], this.labelHeight);
        TextRenderer.drawText(graphics, x, y, -16777196, this.labels[index]);
    }
    
    @Override
    public final void onKey(final int key) throws Exception {
        switch (key) {
            case 5:
            case 53: {
                if (this.listener != null && this.listener.isSelectable(this.selected)) {
                    this.listener.onSelect(this, this.selected);
                    return;
                }
            }
            // falls through to the back action when the item cannot be selected
            case 7: {
                // Without a listener, back always closes the menu; otherwise onBack decides, and
                // selected keeps its value either way.
                if (this.listener == null) {
                    this.done = true;
                }
                else {
                    this.done = this.listener.onBack();
                }
                break;
            }
            case 6: {
                // Marks a cancel, so getSelectedId reports -1 instead of an id.
                this.selected = -1;
                this.done = true;
                break;
            }
            case 50:
            case 12288: {
                this.moveDirection = 1;
                break;
            }
            case 56:
            case 16384: {
                this.moveDirection = 2;
                break;
            }
            default: {}
        }
    }
}
