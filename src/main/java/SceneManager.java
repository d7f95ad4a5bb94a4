/*
 * Full-screen MIDP canvas, created once by show(), that keeps a fixed stack of scenes and shares
 * the screen metrics as statics. paint() draws an optional pending image, then every active scene
 * with the current full-repaint flag, then the debug text. When offscreen mode is on, scenes draw
 * into an image that is then copied to the screen rotated 90 degrees. Key presses and releases are
 * translated by mapKey and go only to the top scene, and only while it is active. hideNotify asks
 * every stacked scene to reset and makes the next paint a full repaint.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

// Main game canvas and scene lifecycle manager.
//
// Manages a stack of Scene objects: only the top scene receives
// key events, but ALL active scenes are rendered bottom-to-top.
//
// Features:
//   - Optional offscreen bitmap rendering
//   - Debug text overlay
//   - Raw key code → action code translation with game action remap
//
// Call show() to initialize and display the game canvas.
public final class SceneManager extends GameCanvas {

    /**
     * Single canvas shared by the static methods; the first show() creates it and later calls
     * reuse it.
     */
    private static SceneManager instance;
    public static int width;
    public static int height;
    /**
     * Half of width and height, rounded down by integer division, e.g. 241 gives 120.
     */
    public static int centerX;
    public static int centerY;

    /**
     * Index 0 is the bottom scene and stackSize - 1 is the top one, which gets the keys.
     */
    private static Scene[] screenStack;
    private static int stackSize;
    /**
     * True after show() or hideNotify, and cleared after a paint whose scene rendering finished
     * without an exception.
     */
    private static boolean needsFullRepaint;

    private static Image pendingImage;
    private static int pendingX;
    private static int pendingY;
    /**
     * Marks a pending-image draw in progress so that tryBeginFlush admits only one at a time.
     */
    private static boolean imageFlushed;
    private static boolean flushPending;

    private static boolean useOffscreen;
    private static Image offscreenImage;
    private static Graphics offscreenGraphics;

    private static String debugText;


    //  Initializes the canvas (if new) and makes it current
    public static void show() {
        if(instance == null) {
            instance = new SceneManager();
            // Full-screen mode is set before the size is read, so width and height describe the
            // full-screen area.
            instance.setFullScreenMode(true);
            setSize(instance.getWidth(), instance.getHeight());
            screenStack = new Scene[10];
            stackSize = 0;
            needsFullRepaint = true;
            pendingImage = null;
            pendingX = 0;
            pendingY = 0;
            imageFlushed = false;
            flushPending = false;
            useOffscreen = false;
            offscreenImage = null;
            offscreenGraphics = null;
        }
		Display.getDisplay(AppLink.midlet).setCurrent(instance);
    }

    public static boolean supportsAlpha() {
        // More than 4 alpha levels counts as alpha support.
        if(Display.getDisplay(AppLink.midlet).numAlphaLevels() > 4) return true;
        return false;
    }

    private static void setSize(int w, int h) {
        width = w;
        centerX = w / 2;
        height = h;
        centerY = h / 2;
    }

    public static void pushScreen(Scene screen) {
        // show() gives the stack room for 10 scenes, and the pushed scene becomes the top that
        // receives keys.
        screenStack[stackSize++] = screen;
    }

    public static void popScreen() {
        // The slot is nulled so the stack no longer references the popped scene.
        screenStack[--stackSize] = null;
    }


    public SceneManager() {
        // Passing false keeps key events delivered to keyPressed and keyReleased instead of
        // suppressing them for getKeyState polling.
        super(false);
    }

    public final void sizeChanged(int newWidth, int newHeight) {
        setSize(newWidth, newHeight);
    }

    public final void hideNotify() {
        for(int i = 0; i < stackSize; i++) {
            // Every stacked scene gets onResume, active or not; LoadingScreen, for example, drops
            // its scroll state.
            screenStack[i].onResume();
        }
        needsFullRepaint = true;
    }

    public final void showNotify() {
    }


    public final synchronized void paint(Graphics screen) {
        // the debug overlay is drawn to the same target the scenes used
        Graphics g = screen;
        try {
            if(useOffscreen) {
                g = offscreenGraphics;
            }

            // draw the background image if pending
            if(pendingImage != null && flushPending) {
                if(tryBeginFlush()) {
                    // The pending position is reset to 0,0 after each draw.
                    g.drawImage(pendingImage, pendingX, pendingY, Graphics.TOP | Graphics.LEFT);
                    pendingX = 0;
                    pendingY = 0;
                    endFlush();
                }
            }

            for(int i = 0; i < stackSize; i++) {
                if(screenStack[i].active) {
                    // Scenes draw in stack order, so later scenes cover earlier ones.
                    screenStack[i].render(g, needsFullRepaint);
                }
            }

            if(useOffscreen) {
                // Copies the width-by-height buffer to the screen's top-left corner with
                // TRANS_ROT90.
                screen.drawRegion(offscreenImage, 0, 0, width, height, Sprite.TRANS_ROT90, 0, 0, 0);
            }

            // Skipped when a scene throws, so the next paint repeats the full repaint.
            needsFullRepaint = false;
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // Lies outside the try, so the black 25 px bar with blue text still appears after a render
        // exception.
        if(debugText != null) {
            g.setColor(0x000000);
            g.fillRect(0, 0, width, 25);
            g.setColor(0x0000FF);
            g.drawString(debugText, 5, 5, Graphics.TOP | Graphics.LEFT);
        }
    }


    private static boolean hasPendingImage() {
        if(pendingImage != null) return true;
        return false;
    }

    private static boolean tryBeginFlush() {
        // Succeeds only when an image is pending and no flush is marked; endFlush clears the mark.
        if(hasPendingImage() && !imageFlushed) {
            imageFlushed = true;
            return true;
        }
        return false;
    }

    private static void endFlush() {
        imageFlushed = false;
    }


    public static void flush() {
        // serviceRepaints blocks until the requested paint has run, so the frame is drawn by the
        // time flush returns.
        instance.repaint();
        instance.serviceRepaints();
    }


    public final void keyPressed(int keyCode) {
        try {
            // Exceptions are printed and swallowed so the key event thread keeps running.
            if(stackSize > 0 && screenStack[stackSize - 1].active) {
                screenStack[stackSize - 1].onKey(mapKey(keyCode));
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }


    public final void keyReleased(int keyCode) {
        try {
            if(stackSize > 0 && screenStack[stackSize - 1].active) {
                screenStack[stackSize - 1].onKeyRelease(mapKey(keyCode));
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }


    //  Maps raw key codes to consistent game action codes
    private int mapKey(int rawKey) {

        // Negative raw codes are folded to positive, so -5 and 5 both map to 5.
        int code = (rawKey < 0) ? -rawKey : rawKey;

        switch(code) {

            // These codes return unchanged; 35, 42 and 48 to 57 are the MIDP key codes for #, *
            // and 0 to 9.
            case 5:
            case 8:
            case 35:
            case 42:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 99:
                return code;

            case 6:
            case 7:
                return code;
        }


        // Any other key goes by its game action, e.g. a key the device reports as UP yields 0x3000
        // (12288), which LoadingScreen treats as scroll up.
        switch(getGameAction(rawKey)) {
            case UP:
                return 0x3000;

            case LEFT:
                return 0x1000;

            case RIGHT:
                return 0x2000;

            case DOWN:
                return 0x4000;

            default:
                if(rawKey == -5) return 5;
                if(rawKey == -6) return 6;
                if(rawKey == -7) return 7;

                // Keys with no listed code or direction map to 0, which LoadingScreen ignores.
                return 0;
        }
    }
}
