import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;

import org.junit.Test;

// slots.dat: 5 bytes, slot count 2, header size 40, index length, then the
// index ("coins" and "level", 4 bytes each) padded to 40 bytes, then the
// records: coins 100, level 3.
public class SaveSlotTest {

    @Test
    public void importedSlotIsReadWrittenAndReadBack() throws Exception {
        Host.start("Game.jad");
        // Loads slots.dat into storage before the index is read.
        SaveSlot.importData("slots.dat");
        SaveSlot.loadIndex();
        SaveSlot level = new SaveSlot("level");
        level.load();
        assertEquals(3, level.getReader().readInt());
        DataOutputStream out = level.getWriter();
        out.writeInt(4);
        level.save();
        // After close, the index and records are read again. The level must read back 4, and coins
        // must still hold its imported 100.
        SaveSlot.close();

        SaveSlot.loadIndex();
        level = new SaveSlot("level");
        level.load();
        assertEquals(4, level.getReader().readInt());
        SaveSlot coins = new SaveSlot("coins");
        coins.load();
        assertEquals(100, coins.getReader().readInt());
    }
}
