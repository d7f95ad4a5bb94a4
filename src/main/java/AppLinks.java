/**
 * Reads up to five menu entries, each a title, message and URL, from application properties named
 * "<n>-Menu", "<n>-Message" and "<n>-URL", and serves them by index. Every public getter first
 * calls ensureLoaded, which fills the three parallel arrays once and stops at the first index with
 * any property missing. Each property value passes through decodeValue, which can resolve a
 * prefixed value from a strings resource, from another property, or from a scrambled form read
 * with a seeded generator. Decoded results are decoded again, so prefixes can chain.
 */
public final class AppLinks {

    private static boolean initialized = false;

    private static int count = 0;

    private static String menuTitles[] = new String[5];

    private static String messages[] = new String[5];

    private static String urls[] = new String[5];

    private static int randomState;

    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final int ALPHABET_LENGTH = ALPHABET.length();

    public static int getCount() {
        ensureLoaded();
        return count;
    }

    public static String getMenuTitle(int index) {
        ensureLoaded();
        // Indices outside 0..count-1 return null rather than throwing, including array slots that
        // loading left empty.
        return index < 0 || index >= count ? null : menuTitles[index];
    }

    public static String getMessage(int index) {
        ensureLoaded();
        return index < 0 || index >= count ? null : messages[index];
    }

    public static String getUrl(int index) {
        ensureLoaded();
        return index < 0 || index >= count ? null : urls[index];
    }

    private static void ensureLoaded() {
        if (initialized)
            return;
        String index;
        String menuTitle;
        String message;
        // Entries must be contiguous: if entry 1 is incomplete, entry 2 is never read even when
        // all its properties exist, and count stays 1.
        for (String url; count < 5;) {
            index = String.valueOf(count);
            menuTitle = getProperty(index + "-Menu");
            message = getProperty(index + "-Message");
            url = getProperty(index + "-URL");
            System.out.println(index + "  " + menuTitle + "  " + message + "  " + url);
            if (menuTitle == null || message == null || url == null)
                break;
            menuTitles[count] = menuTitle;
            messages[count] = message;
            urls[count] = url;
            count++;
        }

        initialized = true;
    }

    private static String getProperty(String name) {
        return decodeValue(AppLink.midlet.getAppProperty(name));
    }

    private static String decodeValue(String raw) {
        if (raw == null)
            return null;
        try {
            raw = raw.trim();
            if (raw.length() == 0)
                return null;
            // A value of four characters or fewer cannot hold a prefix and an operand, so it is
            // returned unchanged; a longer value with no known prefix falls through and is
            // returned trimmed.
            if (raw.length() <= 4)
                return raw;
            String command = raw.substring(0, 4).toLowerCase();
            String operand = raw.substring(4).trim();
            // Example: "str: 3" loads the strings resource and decodes its element 3; the operand
            // is decoded first, so it may itself be a prefixed value.
            if (command.equals("str:"))
                return decodeValue(TextRenderer.loadStrings("strings.txt")[Integer.parseInt(decodeValue(operand))]);
            if (command.equals("scr:"))
                return decodeValue(unscramble(operand));
            if (command.equals("ref:"))
                return decodeValue(getProperty(decodeValue(operand)));
        } catch (Exception exception) {
            return null;
        }
        return raw;
    }

    // Each output character is three alphabet digits XORed with the seeded generator.
    private static String unscramble(String raw) {
        int marker = ALPHABET.indexOf(raw.charAt(0));
        int seed = ALPHABET.indexOf(raw.charAt(1));
        // Seeding happens before the marker check, so the generator state changes even when null
        // is returned; a marker character outside the alphabet gives -1 and also yields null.
        seedRandom(seed);
        if (marker < ALPHABET_LENGTH / 2)
            return null;
        char chars[] = new char[(raw.length() - 2) / 3];
        // Output is filled from the last character backward, so the first triplet becomes the last
        // character; characters left over after the last whole triplet are ignored.
        for (int index = 2, offset = chars.length; --offset >= 0;) {
            String triplet = raw.substring(index, index + 3);
            int value = decodeTriplet(triplet);
            int key = (int) nextRandom();
            chars[offset] = (char) (value ^ key);
            index += 3;
        }

        return new String(chars);
    }

    private static void seedRandom(int seed) {
        randomState = Math.abs(1473859260 * seed);
    }

    private static long nextRandom() {
        // The modulo keeps the magnitude below 701239857 and abs makes the stored state
        // non-negative.
        return randomState = Math.abs((randomState * 1664525 + 1013904223) % 701239857);
    }

    private static int decodeTriplet(String triplet) {
        // Reads three alphabet digits as a base-62 number, most significant first: "abc" gives
        // 0*3844 + 1*62 + 2 = 64.
        return ALPHABET.indexOf(triplet.charAt(0)) * ALPHABET_LENGTH * ALPHABET_LENGTH + ALPHABET.indexOf(triplet.charAt(1)) * ALPHABET_LENGTH + ALPHABET.indexOf(triplet.charAt(2));
    }
}
