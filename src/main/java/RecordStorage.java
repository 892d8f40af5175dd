import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {

	private RecordStore store = null;

	public int dataLength = 0;

	public int recordLength;

	private boolean writable = false;

	public byte data[] = null;

	/**
	 * With flag set, data gets an empty 16384-byte buffer that the caller fills, setting
	 * dataLength; otherwise record 1 is loaded into data.
	 */
	public final boolean open(String s, boolean flag) {
		dataLength = 0;
		writable = flag;
		try {
			store = RecordStore.openRecordStore(s, flag);
		} catch (RecordStoreException e) {
			System.out.println("RMS.open():" + e.toString());
			return false;
		}
		if (flag)
			data = new byte[16384];
		else
			try {
				data = store.getRecord(1);
				recordLength = data.length;
			} catch (RecordStoreException e) {
				close();
				return false;
			}
		return true;
	}

	public final void close() {
		try {
			if (writable) {
				// A store holding exactly one record has it overwritten; otherwise the buffer is
				// appended as a new record. A failed write is reported and the store still closed.
				try {
					if (store.getNumRecords() == 1)
						store.setRecord(1, data, 0, dataLength);
					else
						store.addRecord(data, 0, dataLength);
				} catch (RecordStoreException e) {
					System.out.println("RMS.close():" + e.toString());
				}
			}
			store.closeRecordStore();
			store = null;
		} catch (RecordStoreException ignored) {
		}
		// Dropped after closing, so data must not be read after close.
		data = null;
	}
}
