import javax.microedition.lcdui.Graphics;

//  A scrollable text screen with title header, background, and scroll controls.
//
//  States:
//    0=idle, 1=scrolling up, 2=scrolling down
//
//  Usage:
//    LoadingScreen menu = new LoadingScreen("Title", "item1\nitem2\nitem3");
//    menu.update();  // blocks until user exits
//    if (menu.cancelled) { ... }
public final class LoadingScreen extends Scene {

    private static final int TARGET_FPS = 10;
    private static final int BG_COLOR = 0x188BFF;
    private static final int CIRCLE_COLOR = 0x47A2FF;


    private String title;
    private ScrollBox menu;
    private String label;
    private int width;

    private Tileset iconSprite;
    private Tileset barSprite;

    private int state;
    private boolean finished;
    private boolean repeatable;
    private boolean needsRedraw;

    public boolean cancelled;
    private int selectedIndex;

    private FrameTimer timer;


    public LoadingScreen(String label, String items) {
        this(label, items, -1, false);
    }

    public LoadingScreen(String label, String items, boolean repeat) {
        this(label, items, -1, repeat);
    }

    public LoadingScreen(String label, String items, int selectedIndex) {
        this(label, items, selectedIndex, false);
    }

    private LoadingScreen(String label, String items, int selectedIndex, boolean repeat) {
        this.label = label;
        this.title = items;
        this.selectedIndex = selectedIndex;
        this.repeatable = repeat;
    }


    //  Main loop: initializes, runs frame-limited render loop, then cleans up
    public final void update() throws Exception {
        init();
        do {
            timer.reset();

            switch(state) {
                case 1:
                    menu.scrollUp();
                    break;
                case 2:
                    menu.scrollDown();
                    break;
            }

            suspendAll();
            timer.waitFor((long)(1000 / TARGET_FPS));
        } while(!finished);

        release();
    }

    private void init() throws Exception {
        iconSprite = Resources.spriteCache.acquire("ob.is");
        iconSprite.prepare();
        barSprite = Resources.spriteCache.acquire("bi.is");
        width = SceneManager.width - 16;
        menu = new ScrollBox(width, SceneManager.height - 6 - iconSprite.getTileHeight(0) - barSprite.getTileHeight(1), title, repeatable);
        menu.setPosition(8, 6 + iconSprite.getTileHeight(0));
        needsRedraw = true;
        cancelled = false;
        timer = new FrameTimer();
        finished = false;
        active = true;
    }

    private void release() {
        active = false;
        Resources.spriteCache.release(iconSprite);
        Resources.spriteCache.release(barSprite);
        iconSprite = null;
        barSprite = null;
        menu.release();
        menu = null;
    }

    public final void onResume() {
        state = 0;
        needsRedraw = true;
    }


    public final void render(Graphics g, boolean fullRepaint) throws Exception {
        paintBackground(g, fullRepaint);
        paintMenu(g, fullRepaint);
        paintOverlay(g, fullRepaint);
        needsRedraw = false;
    }

    private void paintBackground(Graphics g, boolean fullRepaint) {
        if(!fullRepaint && !needsRedraw) return;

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

    private void paintMenu(Graphics g, boolean fullRepaint) throws Exception {
        if(fullRepaint || needsRedraw) {
            paintHeader(g);
            menu.drawFrame(g);
        } else {
            menu.drawContent(g);
        }
    }

    private void paintOverlay(Graphics g, boolean fullRepaint) {
        int animState;

        if(fullRepaint || needsRedraw) {
            barSprite.drawTile(g, 0, SceneManager.width, SceneManager.height, 0xFF000028, 0);
            if(selectedIndex != -1) {
                barSprite.drawTile(g, selectedIndex, 0, SceneManager.height, 0xFF000024, 0);
            }
        }
        if(menu.scrolling) {
            animState = 3;
            if(menu.isAtTop()) animState = 2;
            else if(menu.isAtBottom()) animState = 4;
            barSprite.drawTile(g, animState, SceneManager.centerX, SceneManager.height, 0xFF000021, 0);
        }
    }

    private void paintHeader(Graphics g) throws Exception {
        int leftCap = iconSprite.getTileWidth(0);
        int x1 = 8 + leftCap;
        int x2 = 8 + width - leftCap;

        iconSprite.drawTile(g, 0, x1, 3, 0xFF000018, 0);
        iconSprite.drawTile(g, 0, x2, 3, 0xFF000014, 2);
        g.setClip(x1, 0, x2 - x1, SceneManager.height);

        for(int x = x1; x < x2; x += iconSprite.getTileWidth(1)) {
            iconSprite.drawTile(g, 1, x, 3, 0xFF000014, 0);
        }

        g.setClip(0, 0, SceneManager.width, SceneManager.height);
        TextRenderer.setFont("fm");
        TextRenderer.drawText(g, SceneManager.centerX, 3 + iconSprite.getTileHeight(2), 0xFF000011, label);
    }

    public final void onKey(int key) {

        switch(key) {

            case 5:
            case 7:
            case 53:
                finished = true;
                break;

            case 6:
                if(selectedIndex != -1) {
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
