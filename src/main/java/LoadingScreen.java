/*
 * Shows a titled, scrollable block of text over a blue background with a centred lighter circle,
 * until a key dismisses it. update() loads two tilesets from the shared sprite cache, builds the
 * ScrollBox, then loops at about ten frames a second. Key callbacks set state and finished, and
 * each pass of the loop scrolls the box according to state and repaints. render() draws the
 * background, header and box, then the soft-key tiles, and needsRedraw decides whether the costly
 * parts are redrawn or only the box contents. When finished is set, release() returns the tilesets
 * and drops the box, and cancelled tells the caller whether the cancel key ended it.
 */
import javax.microedition.lcdui.Graphics;

//  A scrollable text screen with title header, background, and scroll controls.
//
//  States:
//    0=idle, 1=scrolling up, 2=scrolling down
//
//  Usage:
//    LoadingScreen screen = new LoadingScreen("Title", "line1\nline2\nline3");
//    screen.run();  // blocks until user exits
//    if (screen.cancelled) { ... }
public final class LoadingScreen extends Scene {

    /**
     * Frame period is 1000 / 10 = 100 ms, passed to FrameTimer.waitFor on each loop.
     */
    private static final int TARGET_FPS = 10;
    private static final int BG_COLOR = 0x188BFF;
    private static final int CIRCLE_COLOR = 0x47A2FF;


    private String text;
    private ScrollBox textBox;
    private String title;
    private int width;

    private Tileset skin;
    private Tileset softKeys;

    private int state;
    private boolean finished;
    private boolean focused;
    private boolean needsRedraw;

    /**
     * Set true only by the cancel key, which works only when a left soft-key frame was given;
     * init() resets it to false.
     */
    public boolean cancelled;
    /**
     * Tile index in softKeys for the left soft key, or -1 for none, which also disables
     * cancelling.
     */
    private int leftKeyFrame;

    private FrameTimer timer;


    public LoadingScreen(String title, String text) {
        this(title, text, -1, false);
    }

    public LoadingScreen(String title, String text, boolean focused) {
        this(title, text, -1, focused);
    }

    public LoadingScreen(String title, String text, int leftKeyFrame) {
        this(title, text, leftKeyFrame, false);
    }

    /**
     * Every public constructor funnels here; nothing is loaded until update() calls init().
     */
    private LoadingScreen(String title, String text, int leftKeyFrame, boolean focused) {
        this.title = title;
        this.text = text;
        this.leftKeyFrame = leftKeyFrame;
        this.focused = focused;
    }


    //  Main loop: initializes, runs frame-limited render loop, then cleans up
    public final void update() throws Exception {
        init();
        do {
            // The timer restarts before the work, so waitFor sleeps only the rest of the 100 ms
            // frame, and an overrunning frame is not slept at all.
            timer.reset();

            // state is written by onKey and onKeyRelease, so the box moves one step on each frame
            // while a scroll key is held.
            switch(state) {
                case 1:
                    textBox.scrollUp();
                    break;
                case 2:
                    textBox.scrollDown();
                    break;
            }

            repaintAll();
            timer.waitFor(1000 / TARGET_FPS);
        } while(!finished);

        release();
    }

    private void init() throws Exception {
        // Each acquire raises the tileset's count in the cache, so release() must return both for
        // the cache to evict them.
        skin = Resources.spriteCache.acquire("ob.is");
        skin.prepare();
        softKeys = Resources.spriteCache.acquire("bi.is");
        width = SceneManager.width - 16;
        // The box fills the space between header and soft keys: the screen width less 8 px on each
        // side, and the screen height less a 6 px gap, the header tile height and the soft-key
        // tile height.
        textBox = new ScrollBox(width, SceneManager.height - 6 - skin.getTileHeight(0) - softKeys.getTileHeight(1), text, focused);
        textBox.setPosition(8, 6 + skin.getTileHeight(0));
        needsRedraw = true;
        cancelled = false;
        timer = new FrameTimer();
        finished = false;
        // Inherited flag that makes SceneManager render this scene and send it keys; it is set
        // last, once every field render uses exists.
        active = true;
    }

    private void release() {
        // Cleared first so paints and key events stop reaching this scene before its tilesets and
        // box are nulled.
        active = false;
        Resources.spriteCache.release(skin);
        Resources.spriteCache.release(softKeys);
        skin = null;
        softKeys = null;
        textBox.release();
        textBox = null;
    }

    /**
     * SceneManager calls this when the canvas is hidden; it stops any scroll whose key release may
     * have been missed and forces a full redraw on return.
     */
    public final void onResume() {
        state = 0;
        needsRedraw = true;
    }


    public final void render(Graphics g, boolean fullRepaint) throws Exception {
        paintBackground(g, fullRepaint);
        paintTextBox(g, fullRepaint);
        paintOverlay(g, fullRepaint);
        // Cleared only after all three painters have run, since each of them checks the same flag.
        needsRedraw = false;
    }

    private void paintBackground(Graphics g, boolean fullRepaint) {
        if(!fullRepaint && !needsRedraw) return;

        // Diameter is 105% of the screen height, e.g. 320 gives 336, so the centred circle
        // slightly overflows the top and bottom.
        int circleDiameter = (SceneManager.height * 21) / 20;
        g.setColor(BG_COLOR);
        g.fillRect(0, 0, SceneManager.width, SceneManager.height);
        g.setColor(CIRCLE_COLOR);
        g.fillArc(
            SceneManager.centerX - circleDiameter / 2,
            SceneManager.centerY - circleDiameter / 2,
            circleDiameter, circleDiameter, 0, 360
        );
    }

    private void paintTextBox(Graphics g, boolean fullRepaint) throws Exception {
        if(fullRepaint || needsRedraw) {
            paintHeader(g);
            textBox.drawFrame(g);
        } else {
            // Partial frames redraw only the box contents and keep the header and frame from the
            // last full paint.
            textBox.drawContent(g);
        }
    }

    private void paintOverlay(Graphics g, boolean fullRepaint) {
        int indicatorFrame;

        if(fullRepaint || needsRedraw) {
            softKeys.drawTile(g, 0, SceneManager.width, SceneManager.height, 0xFF000028, 0);
            if(leftKeyFrame != -1) {
                softKeys.drawTile(g, leftKeyFrame, 0, SceneManager.height, 0xFF000024, 0);
            }
        }
        // While textBox.scrolling is set, the indicator is tile 2 at the top, 4 at the bottom and
        // 3 in between, drawn centred on the bottom edge.
        if(textBox.scrolling) {
            indicatorFrame = 3;
            if(textBox.isAtTop()) indicatorFrame = 2;
            else if(textBox.isAtBottom()) indicatorFrame = 4;
            softKeys.drawTile(g, indicatorFrame, SceneManager.centerX, SceneManager.height, 0xFF000021, 0);
        }
    }

    private void paintHeader(Graphics g) throws Exception {
        int leftCap = skin.getTileWidth(0);
        int x1 = 8 + leftCap;
        int x2 = 8 + width - leftCap;

        skin.drawTile(g, 0, x1, 3, 0xFF000018, 0);
        // Right cap reuses tile 0 with transform 2, Sprite.TRANS_MIRROR, so it mirrors the left
        // cap.
        skin.drawTile(g, 0, x2, 3, 0xFF000014, 2);
        // The clip stops the repeated middle tile, whose last copy may run past x2, from
        // overdrawing the right cap, and it is reset to the full screen afterwards.
        g.setClip(x1, 0, x2 - x1, SceneManager.height);

        for(int x = x1; x < x2; x += skin.getTileWidth(1)) {
            skin.drawTile(g, 1, x, 3, 0xFF000014, 0);
        }

        g.setClip(0, 0, SceneManager.width, SceneManager.height);
        TextRenderer.setFont("fm");
        TextRenderer.drawText(g, SceneManager.centerX, 3 + skin.getTileHeight(2), 0xFF000011, title);
    }

    /**
     * Keys arrive already mapped by SceneManager.mapKey: 5, 7 and 53 close the screen, 6 cancels,
     * 50 or up (0x3000) scrolls up, and 56 or down (0x4000) scrolls down.
     */
    public final void onKey(int key) {

        switch(key) {

            case 5:
            case 7:
            case 53:
                finished = true;
                break;

            case 6:
                if(leftKeyFrame != -1) {
                    finished = true;
                    cancelled = true;
                }
                break;

            case 50:
            case 12288:
                state = 1;
                break;

            case 56:
            case 16384:
                state = 2;
                break;
        }
    }

    /**
     * Releasing any scroll key returns to idle; other releases are ignored.
     */
    public final void onKeyRelease(int key) {
        switch(key) {
            case 50:
            case 12288:
            case 56:
            case 16384:
                state = 0;
                break;
        }
    }
}
