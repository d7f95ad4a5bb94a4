/*
 * Opens resources at the jar root as data streams, raising IOException when one is missing, and
 * sleeps while ignoring interruption.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Platform {

    //  Opens a resource bundled at the root of the MIDlet's jar
    public static DataInputStream openResource(final String name) throws IOException {
        // The leading slash makes the name absolute, so lookup ignores this class's package.
        final InputStream in = Platform.class.getResourceAsStream("/" + name);
        if (in == null) {
            throw new IOException("no resource " + name);
        }
        return new DataInputStream(in);
    }

    public static void sleep(final long millis) {
        // An interrupt ends the sleep early and is silently discarded.
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex) {}
    }
}
