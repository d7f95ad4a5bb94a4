/*
 * Base for blocking screens: run pushes the scene onto SceneManager, clears active and calls
 * update, which returns only when the scene is finished. The scene is always popped, even when
 * update throws. Subclasses set active themselves once initialized.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Scene {
    public boolean active;
    
    public final void run() throws Exception {
        SceneManager.pushScreen(this);
        try {
            this.active = false;
            this.update();
        }
        finally {
            SceneManager.popScreen();
        }
    }
    
    public abstract void update() throws Exception;
    
    public abstract void render(final Graphics graphics, final boolean redraw) throws Exception;
    
    public abstract void onKey(final int key) throws Exception;
    
    public void onKeyRelease(final int key) throws Exception {
    }
    
    public void onResume() {
    }
    
    public static void repaintAll() {
        SceneManager.flush();
    }
}
