import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A set of frames stored side by side, top-aligned, in one PNG image.
//
// The .is file: a short frame count, a short width and height for each
// frame, then the PNG bytes.
public final class Tileset {
    private String name;
    private int[] offsets;
    private int[] widths;
    private int[] heights;
    private Image image;

    public Tileset(final String name) throws Exception {
        // The name is kept so that prepare() can reopen the resource for the image.
        this.name = name;
        final DataInputStream in = Platform.openResource(name);
        final int count = in.readShort();
        this.offsets = new int[count];
        this.widths = new int[count];
        this.heights = new int[count];
        // Frames lie side by side, so a frame's x is the sum of the widths before it. Widths 4 and
        // 2 give offsets 0 and 4.
        for (int i = 0, x = 0; i < count; ++i) {
            this.offsets[i] = x;
            this.widths[i] = in.readShort();
            this.heights[i] = in.readShort();
            x += this.widths[i];
        }
        in.close();
    }

    //  Decodes the image now rather than on the first draw
    public final void prepare() throws Exception {
        // The image is decoded once and kept.
        if (this.image == null) {
            final DataInputStream in = Platform.openResource(this.name);
            // Skips the header: 2 bytes for the count and 4 per frame. Two frames skip 10 bytes,
            // leaving the PNG.
            in.skipBytes(2 + this.widths.length * 4);
            this.image = Image.createImage(in);
            in.close();
        }
    }

    public final int getTileWidth(final int frame) {
        return this.widths[frame];
    }

    public final int getTileHeight(final int frame) {
        return this.heights[frame];
    }

    //  Draws a frame; the anchor carries a 0xFF000000 marker, the transform is a Sprite transform
    //  that keeps the frame's size. The anchor is applied here, as MicroEmulator places right,
    //  bottom and centre anchors a pixel off.
    public final void drawTile(final Graphics graphics, final int frame, int x, int y, final int anchor, final int transform) {
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= this.widths[frame];
        }
        else if ((anchor & Graphics.HCENTER) != 0) {
            // Integer halving: a width of 5 moves x by 2.
            x -= this.widths[frame] / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= this.heights[frame];
        }
        else if ((anchor & Graphics.VCENTER) != 0) {
            y -= this.heights[frame] / 2;
        }
        // If decoding fails, the stack trace is printed and the frame is not drawn. Nothing is
        // thrown to the caller.
        try {
            this.prepare();
            graphics.drawRegion(this.image, this.offsets[frame], 0, this.widths[frame], this.heights[frame], transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
