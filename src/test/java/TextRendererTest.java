/*
 * Checks TextRenderer's measuring, wrapping, anchoring, clipping and string loading inside the
 * running emulator, reading drawn pixels back from offscreen images. TextRenderer keeps its font
 * and clip in static fields, so each test resets both first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TextRendererTest {

    @BeforeClass
    public static void start() throws Exception {
        Host.start("Game.jad");
    }

    @Before
    public void smallFont() {
        TextRenderer.setFont("fs");
        TextRenderer.resetClip();
    }

    @Test
    public void wrapKeepsLinesWithinWidthAndGivenBreaks() {
        // The width fits three short words, so nine words need at least four lines, and the given
        // break must survive so the text ends with the last two words.
        int width = TextRenderer.stringWidth("one two three");
        String wrapped = TextRenderer.wrap("one two three four five six seven\neight nine", width);
        assertTrue(wrapped.split("\n").length >= 4);
        for (String line : wrapped.split("\n")) {
            assertTrue(line, TextRenderer.stringWidth(line) <= width);
        }
        assertTrue(wrapped, wrapped.endsWith("\neight nine"));
        // A word wider than the width gets a line of its own rather than being split.
        assertEquals("a\nsupercalifragilistic\nb", TextRenderer.wrap("a supercalifragilistic b", TextRenderer.stringWidth("a b")));
    }

    @Test
    public void twoLineTextIsAsWideAsItsWidestLine() {
        assertEquals(TextRenderer.stringWidth("a longer line"), TextRenderer.stringWidth("short\na longer line"));
        assertEquals(2 * TextRenderer.lineHeight(), TextRenderer.textHeight("short\na longer line"));
    }

    @Test
    public void blockIsCentredOnItsAnchor() {
        Image image = Image.createImage(100, 100);
        // Two lines centred at y 50 start one line height above it, so ink stays between 50 - h
        // and 50 + h, with the narrow first line above 50 and the wide second line below.
        TextRenderer.drawText(image.getGraphics(), 50, 50, 0xFF000000 | Graphics.VCENTER | Graphics.HCENTER, "W\nWWWWW");
        int h = TextRenderer.lineHeight();
        assertNull(ink(image, 0, 0, 100, 50 - h));
        assertNull(ink(image, 0, 50 + h, 100, 100));
        int[] first = ink(image, 0, 0, 100, 50);
        int[] second = ink(image, 0, 50, 100, 100);
        // Each line's midpoint lies within 2 pixels of x 50, and five W's make the second line
        // more than three times as wide as one W.
        assertEquals(50, (first[0] + first[2]) / 2, 2);
        assertEquals(50, (second[0] + second[2]) / 2, 2);
        assertTrue(second[2] - second[0] > 3 * (first[2] - first[0]));
    }

    @Test
    public void clipLimitsTheTextAndLeavesTheGraphicsClip() {
        Image image = Image.createImage(100, 100);
        Graphics g = image.getGraphics();
        String text = "WWWWWWWWWWWWWWWWWWWW\nWWWWWWWWWWWWWWWWWWWW\nWWWWWWWWWWWWWWWWWWWW\nWWWWWWWWWWWWWWWWWWWW";
        // A text clip of 30x20 at 20,10 keeps ink within x 20..49 and y 10..29, and afterwards the
        // graphics clip still covers the whole 100x100 image.
        TextRenderer.setClip(20, 10, 30, 20);
        TextRenderer.drawText(g, 0, 0, 0xFF000000 | Graphics.TOP | Graphics.LEFT, text);
        int[] inked = ink(image, 0, 0, 100, 100);
        assertTrue(inked[0] >= 20 && inked[1] >= 10 && inked[2] < 50 && inked[3] < 30);
        assertEquals(100, g.getClipWidth());
        assertEquals(100, g.getClipHeight());

        TextRenderer.resetClip();
        TextRenderer.drawText(g, 0, 0, 0xFF000000 | Graphics.TOP | Graphics.LEFT, text);
        // Without the text clip, the same rows of W reach past x 50 within the top ten rows.
        assertNotNull(ink(image, 50, 0, 100, 10));
    }

    @Test
    public void stringTableTurnsBackslashNIntoABreak() throws Exception {
        String[] strings = TextRenderer.loadStrings("strings.txt");
        // strings.txt holds four entries, and the third one carries the backslash-n escape.
        assertEquals(4, strings.length);
        assertTrue(strings[2].contains("\n"));
        assertFalse(strings[2].contains("\\n"));
    }

    // The left, top, right and bottom of the non-white pixels in a rectangle, or null
    private static int[] ink(Image image, int x0, int y0, int x1, int y1) {
        // Reads one pixel at a time and widens the inclusive bounds over each non-white pixel.
        int[] bounds = null;
        int[] rgb = new int[1];
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                image.getRGB(rgb, 0, 1, x, y, 1, 1);
                if ((rgb[0] & 0xFFFFFF) != 0xFFFFFF) {
                    bounds = bounds == null ? new int[] { x, y, x, y }
                            : new int[] { Math.min(bounds[0], x), Math.min(bounds[1], y), Math.max(bounds[2], x), Math.max(bounds[3], y) };
                }
            }
        }
        return bounds;
    }
}
