/*
 * Draws frames of the small mark.is tileset into offscreen images to check anchors and Sprite
 * transforms pixel by pixel. It also checks that SpriteCache shares one tileset per name while it
 * is held and loads a new one once it has been released.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// mark.is: frame 0 is 4x1, red red blue blue; frame 1 is 2x2 green.
public class TilesetTest {

    @BeforeClass
    public static void start() throws Exception {
        Host.start("Game.jad");
    }

    @Test
    public void frameLandsWhereItsAnchorAndTransformPutIt() throws Exception {
        Tileset tileset = new Tileset("mark.is");
        Image image = Image.createImage(20, 20);
        Graphics g = image.getGraphics();
        // Frame 1 is 2x2, so BOTTOM|RIGHT at 20,20 puts its top-left at 18,18 and fills only
        // 18..19.
        tileset.drawTile(g, 1, 20, 20, 0xFF000000 | Graphics.BOTTOM | Graphics.RIGHT, 0);
        assertEquals(0x00FF00, pixel(image, 18, 18));
        assertEquals(0x00FF00, pixel(image, 19, 19));
        assertEquals(0xFFFFFF, pixel(image, 17, 19));
        assertEquals(0xFFFFFF, pixel(image, 19, 17));

        // VCENTER lifts the 2-high frame by 1, so it covers rows 9 and 10 and leaves row 11 white.
        tileset.drawTile(g, 1, 10, 10, 0xFF000000 | Graphics.VCENTER | Graphics.LEFT, 0);
        assertEquals(0x00FF00, pixel(image, 10, 9));
        assertEquals(0xFFFFFF, pixel(image, 10, 11));

        // Transform 2 is Sprite.TRANS_MIRROR, which turns red red blue blue into blue blue red red
        // in the same 4x1 area.
        tileset.drawTile(g, 0, 0, 0, 0xFF000000 | Graphics.TOP | Graphics.LEFT, 2);
        assertEquals(0x0000FF, pixel(image, 0, 0));
        assertEquals(0xFF0000, pixel(image, 3, 0));
        assertEquals(0xFFFFFF, pixel(image, 4, 0));
        assertEquals(0xFFFFFF, pixel(image, 0, 1));
    }

    @Test
    public void cacheSharesATilesetPerNameDropsItAndGrows() throws Exception {
        SpriteCache cache = new SpriteCache();
        Tileset first = cache.acquire("mark.is");
        assertSame(first, cache.acquire("mark.is"));
        // Two acquires and one release leave the tileset held, so the next acquire returns the
        // same one; after that, two releases bring the count to zero and the following acquire
        // loads a new instance.
        cache.release(first);
        assertSame(first, cache.acquire("mark.is"));
        cache.release(first);
        cache.release(first);
        Tileset second = cache.acquire("mark.is");
        assertNotSame(first, second);

        File folder = new File(TilesetTest.class.getResource("/mark.is").toURI()).getParentFile();
        // Eleven more names are copied beside mark.is and held at once. Each comes back as the
        // same instance, and so does mark.is, so the cache grows rather than dropping held
        // entries.
        Tileset[] copies = new Tileset[11];
        for (int i = 0; i < copies.length; i++) {
            Files.copy(new File(folder, "mark.is").toPath(), new File(folder, "copy" + i + ".is").toPath(), StandardCopyOption.REPLACE_EXISTING);
            copies[i] = cache.acquire("copy" + i + ".is");
        }
        for (int i = 0; i < copies.length; i++) {
            assertSame(copies[i], cache.acquire("copy" + i + ".is"));
        }
        assertSame(second, cache.acquire("mark.is"));
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops alpha so results compare against plain RGB values.
        return rgb[0] & 0xFFFFFF;
    }
}
