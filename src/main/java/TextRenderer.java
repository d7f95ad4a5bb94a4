/*
 * Measures, wraps and draws multi-line text in one shared font, and loads the string table behind
 * the menu and help text. The font and an optional text clip are static, so setFont and setClip
 * affect every later measure or draw until they are changed or reset. Each line loop splits at
 * '\n' through lineEnd. Wrap measures with the same font that drawText uses, so set the font
 * before wrapping.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Draws text in the host's system font; '\n' separates lines.
public final class TextRenderer {
    private static Font font = Font.getDefaultFont();
    private static boolean clipped;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;

    //  The last letter of the name gives the size: s small, m medium, l large
    public static void setFont(final String name) {
        // Any other last letter gives -1 and so the small size; "fs" ends in s, index 0, which is
        // small.
        final int size = "sml".indexOf(name.charAt(name.length() - 1));
        TextRenderer.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, (size == 2) ? Font.SIZE_LARGE : ((size == 1) ? Font.SIZE_MEDIUM : Font.SIZE_SMALL));
    }

    public static int lineHeight() {
        return TextRenderer.font.getHeight();
    }

    public static int stringWidth(final String text) {
        int width = 0;
        // Looping while start equals the length counts an empty line after a trailing '\n'; the
        // widest line wins, so "short\na longer line" measures as "a longer line".
        for (int start = 0, end; start <= text.length(); start = end + 1) {
            end = lineEnd(text, start);
            width = Math.max(width, TextRenderer.font.substringWidth(text, start, end - start));
        }
        return width;
    }

    public static int textHeight(final String text) {
        // Lines are breaks plus one, so empty text still takes one line height.
        int lines = 1;
        for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
            ++lines;
        }
        return lines * lineHeight();
    }

    //  Breaks lines at spaces so that none is wider than width; a longer word stands alone
    public static String wrap(final String text, final int width) {
        final StringBuffer result = new StringBuffer();
        final StringBuffer line = new StringBuffer();
        for (int start = 0, i = 0; i <= text.length(); ++i) {
            // A '\n' past the end flushes the last word and line; the final substring then removes
            // the break that this adds.
            final char c = (i < text.length()) ? text.charAt(i) : '\n';
            if (c == ' ' || c == '\n') {
                final String word = text.substring(start, i);
                if (line.length() > 0) {
                    // A word joins the line only if the line, a space and the word still fit; an
                    // empty line takes any word. With the width of "a b", "a supercalifragilistic
                    // b" gives "a", then the long word, then "b".
                    if (TextRenderer.font.stringWidth(line.toString() + ' ' + word) > width) {
                        result.append(line).append('\n');
                        line.setLength(0);
                    }
                    else {
                        line.append(' ');
                    }
                }
                line.append(word);
                if (c == '\n') {
                    result.append(line).append(c);
                    line.setLength(0);
                }
                start = i + 1;
            }
        }
        return result.toString().substring(0, result.length() - 1);
    }

    public static String wrapLines(final String text, final int width, final String font) {
        setFont(font);
        return wrap(text, width);
    }

    //  Draws the lines in black as one block; the anchor carries a 0xFF000000 marker
    public static void drawText(final Graphics graphics, final int x, int y, int anchor, final String text) {
        // Strips the marker so only the Graphics anchor bits are tested below.
        anchor &= 0xFFFFFF;
        final int oldX = graphics.getClipX();
        final int oldY = graphics.getClipY();
        final int oldWidth = graphics.getClipWidth();
        final int oldHeight = graphics.getClipHeight();
        // clipRect intersects with the caller's clip, so the text clip can only narrow it; the
        // saved clip is put back at the end.
        if (TextRenderer.clipped) {
            graphics.clipRect(TextRenderer.clipX, TextRenderer.clipY, TextRenderer.clipWidth, TextRenderer.clipHeight);
        }
        // Block height is lines times line height, so VCENTER lifts the first line by half of it:
        // two 12-pixel lines anchored at y 50 start at 44.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= textHeight(text) / 2;
        }
        else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= textHeight(text);
        }
        // Only the horizontal bits are kept; with neither set, LEFT is used, as drawSubstring
        // needs a horizontal anchor beside TOP.
        final int align = anchor & (Graphics.HCENTER | Graphics.RIGHT);
        graphics.setColor(0);
        graphics.setFont(TextRenderer.font);
        for (int start = 0, end; start <= text.length(); start = end + 1, y += lineHeight()) {
            end = lineEnd(text, start);
            graphics.drawSubstring(text, start, end - start, x, y, Graphics.TOP | ((align == 0) ? Graphics.LEFT : align));
        }
        graphics.setClip(oldX, oldY, oldWidth, oldHeight);
    }

    public static void setClip(final int x, final int y, final int width, final int height) {
        TextRenderer.clipX = x;
        TextRenderer.clipY = y;
        TextRenderer.clipWidth = width;
        TextRenderer.clipHeight = height;
        TextRenderer.clipped = true;
    }

    public static void resetClip() {
        TextRenderer.clipped = false;
    }

    //  Reads a UTF-8 table of one entry a line, in which the characters \n stand for a line break
    public static String[] loadStrings(final String name) throws Exception {
        final DataInputStream in = Platform.openResource(name);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads every byte first and decodes them as UTF-8 at once, so multi-byte characters are
        // never split.
        for (int b; (b = in.read()) >= 0; ) {
            bytes.write(b);
        }
        in.close();
        final String text = new String(bytes.toByteArray(), "UTF-8");
        final Vector entries = new Vector();
        // A final '\n' adds no empty entry, since start must stay below the length; a blank line
        // between entries still yields an empty entry and keeps later indices.
        for (int start = 0, end; start < text.length(); start = end + 1) {
            end = lineEnd(text, start);
            final StringBuffer entry = new StringBuffer();
            for (int i = start; i < end; ++i) {
                // Backslash followed by n becomes one break and i skips the n; '\r' is dropped so
                // CRLF files give the same entries.
                if (text.startsWith("\\n", i)) {
                    entry.append('\n');
                    ++i;
                }
                else if (text.charAt(i) != '\r') {
                    entry.append(text.charAt(i));
                }
            }
            entries.addElement(entry.toString());
        }
        final String[] strings = new String[entries.size()];
        entries.copyInto(strings);
        return strings;
    }

    private static int lineEnd(final String text, final int start) {
        // With no later break the line runs to the end of the text.
        final int end = text.indexOf('\n', start);
        return (end < 0) ? text.length() : end;
    }
}
