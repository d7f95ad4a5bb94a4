import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the MIDlet in MicroEmulator without a window, once a test JVM, waits
// for its main menu, and presses keys through the host's display.
final class Host {

    interface Condition {
        boolean holds() throws Exception;
    }

    // Waits past the main menu's slide-in too
    static void start(String jad) throws Exception {
        // Only the first call starts the emulator. A later call's jad is ignored and the running
        // MIDlet is reused.
        if (AppLink.midlet == null) {
            Headless.main(new String[] { "--propertiesjad", jad, "--usesystemclassloader", "AppLink" });
        }
        waitFor(() -> top() instanceof ItemMenu && top().active);
        // Waits past the main menu's slide-in.
        Thread.sleep(300);
    }

    static void press(int key) throws Exception {
        hold(key, () -> true);
    }

    // Holds the key down until the condition holds, and for a few frames more
    static void hold(int key, Condition until) throws Exception {
        // Keys go through the display, as the host's own key events do.
        DisplayAccess display = MIDletBridge.getMIDletAccess(AppLink.midlet).getDisplayAccess();
        display.keyPressed(key);
        waitFor(until);
        // The key stays down for a few frames after the condition holds. The sleep after release
        // keeps the next press separate.
        Thread.sleep(300);
        display.keyReleased(key);
        Thread.sleep(250);
    }

    static Scene top() throws Exception {
        // Reads SceneManager's private stack. The top is the last used slot, or null when the
        // stack is empty.
        int size = (Integer) field(SceneManager.class, null, "stackSize");
        return size == 0 ? null : ((Scene[]) field(SceneManager.class, null, "screenStack"))[size - 1];
    }

    static Object field(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void waitFor(Condition condition) throws Exception {
        // Polls every 20 ms. After 10 seconds it fails with an AssertionError.
        for (long end = System.currentTimeMillis() + 10000; !condition.holds(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }

    // Runs a scene as the program does, on a thread of its own, and waits past a menu's
    // slide-in, in which keys are taken but not acted on; join() waits for it to close
    static Thread run(Scene scene) throws Exception {
        Thread thread = new Thread(() -> {
            try {
                scene.run();
            } catch (Exception ex) {
                // Thrown on the scene's thread, so it does not fail the test by itself. The test
                // sees it only through join and its assertions.
                throw new RuntimeException(ex);
            }
        });
        thread.start();
        waitFor(() -> top() == scene && scene.active);
        Thread.sleep(300);
        return thread;
    }
}
