/*
 * A blocking message dialog: update wraps the text to 80% of the screen width in a centered
 * ScrollBox, repaints every 100 ms until a key ends it, then releases the box and the soft-key
 * tiles. Callers read accepted after run to learn which key closed it.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageScene extends Scene {
    private String message;
    private ScrollBox textBox;
    private boolean finished;
    /**
     * True when key 5 or 7 closed the dialog and false for key 6; it is only meaningful after
     * update returns.
     */
    public boolean accepted;
    private Tileset softKeys;
    private FrameTimer timer;
    
    public MessageScene(final String message) throws Exception {
        this.message = message;
    }
    
    @Override
    public final void update() throws Exception {
        this.init();
        do {
            this.timer.reset();
            Scene.repaintAll();
            this.timer.waitFor(100L);
        } while (!this.finished);
        this.cleanup();
    }
    
    private void init() throws Exception {
        (this.textBox = new ScrollBox(TextRenderer.wrapLines(this.message, SceneManager.width * 8 / 10, "fs"))).center();
        this.softKeys = Resources.spriteCache.acquire("bi.is");
        this.timer = new FrameTimer();
        this.finished = false;
        this.active = true;
    }
    
    private void cleanup() {
        this.active = false;
        Resources.spriteCache.release(this.softKeys);
        this.textBox.release();
        this.softKeys = null;
        this.textBox = null;
        this.timer = null;
    }
    
    @Override
    public final void render(final Graphics graphics, final boolean redraw) throws Exception {
        Game.drawBackground(graphics, 16743936, 16751616, 16758016, 16763392);
        this.textBox.drawFrame(graphics);
        this.softKeys.drawTile(graphics, 0, SceneManager.width, SceneManager.height, -16777176, 0);
        this.softKeys.drawTile(graphics, 1, 0, SceneManager.height, -16777180, 0);
    }
    
    @Override
    public final void onKey(final int key) {
        switch (key) {
            case 5:
            case 7: {
                this.accepted = true;
                this.finished = true;
                return;
            }
            case 6: {
                this.accepted = false;
                this.finished = true;
                break;
            }
            default: {}
        }
    }
}
