/*
 * Keeps save data in a record store named "store": record 1 holds a header blob, and records 2
 * onward each hold one slot of fixed length. importData seeds the store from a bundled resource,
 * and loadIndex reads the header into the static index and records fields. A SaveSlot instance
 * then finds its slot by key in that index. Callers load a slot, read it through getReader or
 * write through getWriter, then call save, which writes back and drops the cached bytes; close
 * ends the session.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveSlot {
    private String key;
    /**
     * Stays 0 when the key is not in the index, so an unknown key reads and writes the first slot.
     */
    private int slotIndex;
    private ByteArrayOutputStream writeBuffer;
    private static RecordStore store = null;
    private static int slotCount;
    private static int blobSize;
    private static byte[] index;
    /**
     * Cached slot bytes, filled by load and cleared by save, shared by every instance that maps to
     * the same slot.
     */
    private static byte[][] records;

    /**
     * Creates a data reader & writer utility.
     *
     * @param key the key of the record in the store index
     */
    public SaveSlot(final String key) throws Exception {
        this.key = key;
        this.slotIndex = 0;
        this.writeBuffer = null;
        // Each index entry is a UTF key followed by an int and a short, and a non-matching entry
        // skips those six bytes; loadIndex or importData must have set index first.
        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(SaveSlot.index));
        for (int i = 0; i < SaveSlot.slotCount; ++i) {
            if (dataInputStream.readUTF().equals(this.key)) {
                dataInputStream.readInt();
                dataInputStream.readShort();
                this.slotIndex = i;
                break;
            }
            dataInputStream.skip(6L);
        }
        dataInputStream.close();
    }

    /**
     * Loads this slot's record from persistent storage.
     */
    public final void load() throws Exception {
        // Record ids start at 1 and record 1 is the header, so slot i lives in record i + 2;
        // loadIndex must have allocated records.
        SaveSlot.records[this.slotIndex] = SaveSlot.store.getRecord(this.slotIndex + 2);
    }

    /**
     * Saves back this slot's record to persistent storage.
     */
    public final void save() throws Exception {
        // Does nothing unless load ran; without a getWriter call the cache is dropped and nothing
        // is written.
        if (SaveSlot.records[this.slotIndex] != null) {
            if (this.writeBuffer != null) {
                final byte[] written = this.writeBuffer.toByteArray();
                // Copies only up to the shorter length: the record keeps its stored size, written
                // bytes beyond it are dropped, and an unwritten tail keeps its old content, so 10
                // written bytes over a 16-byte record replace bytes 0..9.
                for (int i = Math.min(written.length, SaveSlot.records[this.slotIndex].length); --i >= 0; ) {
                    SaveSlot.records[this.slotIndex][i] = written[i];
                }
                SaveSlot.store.setRecord(this.slotIndex + 2, SaveSlot.records[this.slotIndex], 0, SaveSlot.records[this.slotIndex].length);
                this.writeBuffer = null;
            }
            SaveSlot.records[this.slotIndex] = null;
        }
    }

    /**
     * Gets an input stream for loading data from persistent storage.
     *
     * @return an input stream
     */
    public final DataInputStream getReader() throws Exception {
        return new DataInputStream(new ByteArrayInputStream(SaveSlot.records[this.slotIndex]));
    }

    /**
     * Gets an output stream for writing data to persistent storage.
     *
     * @return an output stream
     */
    public final DataOutputStream getWriter() throws Exception {
        // Each call starts a fresh buffer, so earlier writes that were not yet saved are
        // discarded.
        this.writeBuffer = new ByteArrayOutputStream();
        return new DataOutputStream(this.writeBuffer);
    }

    /**
     * Copies the header and records of a bundled resource into the record store.
     *
     * @param resourceName the resource to read
     */
    public static void importData(final String resourceName) throws Exception {
        openStore(true);
        final int numRecords = SaveSlot.store.getNumRecords();
        final DataInputStream header = Platform.openResource(resourceName);
        // Header layout: five skipped bytes, then the slot count, header blob size and index
        // length as shorts, then the index bytes.
        header.skip(5L);
        SaveSlot.slotCount = header.readShort();
        SaveSlot.blobSize = header.readShort();
        SaveSlot.index = new byte[header.readShort()];
        header.readFully(SaveSlot.index);
        header.close();
        // The resource is reopened to read from its start: the first blobSize bytes become record
        // 1, and the slot payloads follow back to back in index order.
        final DataInputStream data = Platform.openResource(resourceName);
        final byte[] headerBytes = new byte[SaveSlot.blobSize];
        data.readFully(headerBytes);
        if (numRecords == 0) {
            // A new store gets a placeholder first so it takes id 1 and slots added later take ids
            // 2 onward; the real header overwrites it at the end.
            SaveSlot.store.addRecord(new byte[5], 0, 5);
        }
        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(SaveSlot.index));
        for (int i = 0; i < SaveSlot.slotCount; ++i) {
            dataInputStream.readUTF();
            dataInputStream.readInt();
            final byte[] recordBytes = new byte[dataInputStream.readShort()];
            data.readFully(recordBytes);
            if (i > 0) {
                Platform.sleep(250L);
            }
            // Records 1..numRecords already exist, so an existing record is reused while i + 2 is
            // within them; with 3 records, slots 0 and 1 are overwritten and slot 2 is added.
            if (1 + i < numRecords) {
                SaveSlot.store.setRecord(i + 2, recordBytes, 0, recordBytes.length);
            }
            else {
                SaveSlot.store.addRecord(recordBytes, 0, recordBytes.length);
            }
        }
        dataInputStream.close();
        SaveSlot.store.setRecord(1, headerBytes, 0, headerBytes.length);
        data.close();
        closeStore();
    }

    /**
     * Loads the record index from persistent storage.
     */
    public static void loadIndex() throws Exception {
        openStore(false);
        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(SaveSlot.store.getRecord(1)));
        dataInputStream.skip(5L);
        SaveSlot.slotCount = dataInputStream.readShort();
        SaveSlot.blobSize = dataInputStream.readShort();
        SaveSlot.index = new byte[dataInputStream.readShort()];
        SaveSlot.records = new byte[SaveSlot.slotCount][];
        dataInputStream.readFully(SaveSlot.index);
        dataInputStream.close();
    }

    /**
     * Closes the record store and drops the cached index.
     */
    public static void close() {
        closeStore();
        SaveSlot.index = null;
        SaveSlot.records = null;
    }

    private static void openStore(final boolean create) throws Exception {
        SaveSlot.store = RecordStore.openRecordStore("store", create);
    }

    private static void closeStore() {
        try {
            // Errors on close are ignored, and store is set to null only when closing succeeds.
            SaveSlot.store.closeRecordStore();
            SaveSlot.store = null;
        }
        catch (Exception ex) {}
    }

}
