/*
 * A framed text box drawn from the tiles of one skin, either sized to its text or given a fixed
 * size with wrapped, scrollable text. Both constructors first read the corner sizes from the skin,
 * and padding is half a corner tile in each direction. Callers place it with setPosition or center
 * and draw it with drawFrame, which draws frame, text and scrollbar, or with drawContent, which
 * draws only the inner area. scrollUp and scrollDown move through long text, and release returns
 * the skin.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollBox {
    private String text;
    private int originX;
    private int originY;
    private int contentWidth;
    private int contentHeight;
    private int boxWidth;
    private int boxHeight;
    private int padX;
    private int padY;
    private Tileset skin;
    private int cornerWidth;
    private int cornerHeight;
    public boolean scrolling;
    /**
     * Always within -scrollRange..0; the text is drawn that many pixels above the content top.
     */
    private int scrollOffset;
    private int scrollRange;
    /**
     * When set, text is drawn clipped and top-aligned even when it fits.
     */
    private boolean focused;
    
    /**
     * Creates a new scroll box auto-sized to fit its content.
     *
     * @param text the text content of the box
     */
    public ScrollBox(String text) throws Exception {
        this.loadSkin();
        TextRenderer.setFont("fs");
        this.text = text;
        // Padding is added twice, once into contentWidth and again into boxWidth, so the box is
        // the text width plus four padX.
        this.contentWidth = TextRenderer.stringWidth(this.text) + this.padX * 2;
        this.contentHeight = TextRenderer.textHeight(this.text);
        this.boxWidth = this.contentWidth + this.padX * 2;
        this.boxHeight = this.contentHeight + this.padY * 2;
        // Example: a corner height of 16 gives padY 8; 10 pixels of text make the box 26 high,
        // which is below 32, so the box becomes 32 and padY grows by 3 to 11 to keep the text
        // centered.
        if (this.boxHeight < this.cornerHeight * 2) {
            this.padY = this.padY + (this.cornerHeight * 2 - this.boxHeight) / 2;
            this.boxHeight = this.cornerHeight * 2;
        }
        else if (this.boxHeight > SceneManager.height) {
            // Too tall for the screen: lays out again at screen height, wrapping to the current
            // box width and turning on scrolling if the text still overflows.
            this.layout(this.boxWidth, SceneManager.height, text);
        }
        else {
            this.scrollOffset = 0;
            this.scrolling = false;
        }
    }
    
    /**
     * Creates a scroll box with the specified width and height, can be
     * scrollable depending on the amount of text content.
     *
     * @param width the width of the box
     * @param height the height of the box
     * @param text the text content of the box
     * @param focused whether the text is always drawn clipped and top-aligned
     */
    public ScrollBox(final int width, final int height, final String text, final boolean focused) throws Exception {
        this.loadSkin();
        this.layout(width, height, text);
        this.focused = focused;
    }
    
    private void layout(final int width, final int height, final String text) throws Exception {
        TextRenderer.setFont("fs");
        this.boxWidth = width;
        this.boxHeight = height;
        this.contentWidth = this.boxWidth - this.padX * 2;
        this.contentHeight = this.boxHeight - this.padY * 2;
        this.text = TextRenderer.wrap(text, this.contentWidth);
        if (TextRenderer.textHeight(this.text) > this.contentHeight) {
            // re-wrap narrower to leave room for the scrollbar
            this.text = TextRenderer.wrap(text, this.contentWidth - this.padX * 2);
            // The range is how far the wrapped text overflows: 300 pixels of text in a 200-pixel
            // area give 100.
            this.scrollRange = TextRenderer.textHeight(this.text) - this.contentHeight;
            this.scrollOffset = 0;
            this.scrolling = true;
        }
    }
    
    private void loadSkin() throws Exception {
        this.skin = Resources.spriteCache.acquire("tab.is");
        this.cornerWidth = this.skin.getTileWidth(0);
        this.cornerHeight = this.skin.getTileHeight(0);
        this.padX = this.cornerWidth / 2;
        this.padY = this.cornerHeight / 2;
    }
    
    public final void release() {
        Resources.spriteCache.release(this.skin);
    }
    
    public final void setPosition(final int x, final int y) {
        this.originX = x;
        this.originY = y;
    }
    
    public final void center() {
        this.originX = SceneManager.width - this.boxWidth >> 1;
        this.originY = SceneManager.height - this.boxHeight >> 1;
    }
    
    public final void scrollUp() {
        if (this.scrolling) {
            // Offsets are zero or negative, so scrolling up adds one line height and stops at 0,
            // the top; scrollDown stops at -scrollRange.
            this.scrollOffset += TextRenderer.lineHeight();
            if (this.scrollOffset > 0) {
                this.scrollOffset = 0;
            }
        }
    }
    
    public final void scrollDown() {
        if (this.scrolling) {
            this.scrollOffset -= TextRenderer.lineHeight();
            if (this.scrollOffset < -this.scrollRange) {
                this.scrollOffset = -this.scrollRange;
            }
        }
    }
    
    public final boolean isAtTop() {
        return this.scrollOffset == 0;
    }
    
    public final boolean isAtBottom() {
        // Also true when the box does not scroll, since both values are then zero.
        return -this.scrollOffset == this.scrollRange;
    }
    
    public final void drawFrame(final Graphics graphics) throws Exception {
        graphics.setColor(0);
        // Two overlapping rectangles form the outer shape with its corners cut away, two more
        // inset by 2 pixels fill the inside, and corner tiles are drawn over the cut corners, the
        // bottom pair with last argument 1.
        graphics.fillRect(this.originX + this.cornerWidth, this.originY, this.boxWidth - this.cornerWidth * 2, this.boxHeight);
        graphics.fillRect(this.originX, this.originY + this.cornerHeight, this.boxWidth, this.boxHeight - this.cornerHeight * 2);
        graphics.setColor(16777215);
        graphics.fillRect(this.originX + this.cornerWidth, this.originY + 2, this.boxWidth - this.cornerWidth * 2, this.boxHeight - 4);
        graphics.fillRect(this.originX + 2, this.originY + this.cornerHeight, this.boxWidth - 4, this.boxHeight - this.cornerHeight * 2);
        this.skin.drawTile(graphics, 0, this.originX, this.originY, -16777196, 0);
        this.skin.drawTile(graphics, 1, this.originX + this.boxWidth - this.skin.getTileWidth(1), this.originY, -16777196, 0);
        this.skin.drawTile(graphics, 0, this.originX, this.originY + this.boxHeight - this.skin.getTileHeight(0), -16777196, 1);
        this.skin.drawTile(graphics, 1, this.originX + this.boxWidth - this.skin.getTileWidth(1), this.originY + this.boxHeight - this.skin.getTileHeight(1), -16777196, 1);
        this.drawText(graphics);
        this.drawScrollbar(graphics);
    }
    
    /**
     * Redraws only the inner content area, text and scrollbar, leaving the frame as it is, which
     * is enough after a scroll.
     */
    public final void drawContent(final Graphics graphics) throws Exception {
        graphics.setColor(16777215);
        graphics.fillRect(this.originX + this.padX, this.originY + this.padY, this.contentWidth, this.contentHeight);
        this.drawText(graphics);
        this.drawScrollbar(graphics);
    }
    
    private void drawText(final Graphics graphics) throws Exception {
        TextRenderer.setFont("fs");
        // Text that fits, in a box that is not focused, is drawn at the vertical middle of the
        // content area; otherwise it is clipped to the content area and drawn from its top,
        // shifted by scrollOffset.
        if (!this.scrolling && !focused) {
            TextRenderer.drawText(graphics, this.originX + this.boxWidth / 2 - (this.scrolling ? (this.padX / 2) : 0), this.originY + this.padY + this.contentHeight / 2, -16777213, this.text);
        }
        else {
            TextRenderer.setClip(this.originX + this.padX, this.originY + this.padY, this.contentWidth, this.contentHeight);
            TextRenderer.drawText(graphics, this.originX + this.boxWidth / 2 - (this.scrolling ? (this.padX / 2) : 0), this.originY + this.padY + this.scrollOffset, -16777199, this.text);
            TextRenderer.resetClip();
        }
    }
    
    private void drawScrollbar(final Graphics graphics) {
        if (this.scrolling) {
            graphics.setColor(16777215);
            // The scrollbar sits just right of the content area and spans the box height minus
            // both corners.
            graphics.fillRect(this.originX + this.contentWidth, this.originY + this.cornerHeight, this.cornerWidth - 2 - 1, this.boxHeight - this.cornerHeight * 2);
            final int x = this.originX + this.contentWidth;
            final int top = this.originY + this.cornerHeight;
            final int tileHeight = this.skin.getTileHeight(2);
            graphics.setClip(0, top, SceneManager.width, this.boxHeight - this.cornerHeight * 2);
            // Track tiles repeat down the content height less padY, clipped to the box interior.
            for (int end = top + this.contentHeight - this.padY, y = top; y < end; y += tileHeight) {
                this.skin.drawTile(graphics, 2, x, y, -16777196, 0);
            }
            graphics.setClip(0, 0, SceneManager.width, SceneManager.height);
            // The thumb moves in proportion to the scroll: with a 100-pixel track, a 10-pixel
            // thumb, offset -30 and range 60, it sits (100 - 10) * 30 / 60 = 45 pixels below the
            // top.
            this.skin.drawTile(graphics, 3, x, top + (this.boxHeight - this.cornerHeight * 2 - this.skin.getTileHeight(3)) * -this.scrollOffset / this.scrollRange, -16777196, 0);
        }
    }
    
}
