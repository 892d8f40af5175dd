/*
 * Writes bytes through RecordStorage on the booted emulator, reads them back, and checks that
 * ResourceChecker.fileExists sees a written name, misses an unwritten one, and leaves the store
 * closed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordStorageTest {

    @BeforeClass
    public static void boot() throws Exception {
        // Every test needs the emulator's record store, so it is booted once before any test runs.
        Emulator.boot(null);
    }

    @Test
    public void recordWrittenIsFoundAndReadBackByteForByte() {
        byte[] bytes = {1, 2, 3, -4, 127, 0, 9};
        RecordStorage out = new RecordStorage();
        assertTrue(out.open("rs_test", true));
        System.arraycopy(bytes, 0, out.data, 0, bytes.length);
        // Only dataLength bytes count as the record, so the read back has exactly seven bytes and
        // the whole data array can be compared.
        out.dataLength = bytes.length;
        out.close();

        assertTrue(ResourceChecker.fileExists("rs_test"));
        RecordStorage in = new RecordStorage();
        assertTrue(in.open("rs_test", false));
        assertEquals(bytes.length, in.recordLength);
        assertArrayEquals(bytes, in.data);
    }

    @Test
    public void theExistenceCheckLeavesTheStoreClosed() throws Exception {
        RecordStorage out = new RecordStorage();
        assertTrue(out.open("rs_checked", true));
        out.dataLength = 1;
        out.close();
        assertTrue(ResourceChecker.fileExists("rs_checked"));
        // If fileExists had left the store open, this call would throw and fail the test.
        RecordStore.deleteRecordStore("rs_checked"); // refused while the store is open
    }

    @Test
    public void nameNeverWrittenIsMissing() {
        assertFalse(ResourceChecker.fileExists("rs_never_written"));
        assertFalse(new RecordStorage().open("rs_never_written", false));
    }
}
