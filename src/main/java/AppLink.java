import javax.microedition.midlet.MIDlet;

// The MIDlet: runs the game on a thread of its own and ends when it returns.
public class AppLink extends MIDlet implements Runnable {
    public static AppLink midlet;
    private Thread thread;

    public AppLink() {
        AppLink.midlet = this;
    }

    protected void startApp() {
        if (this.thread == null) {
            (this.thread = new Thread(this)).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(final boolean unconditional) {
        this.notifyDestroyed();
    }

    public void run() {
        try {
            new Game().run();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.notifyDestroyed();
    }
}
