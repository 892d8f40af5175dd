/**
 * Loads and writes save files as text through RecordStorage, drawing values from one GameCanvas.
 * Each load method first asks ResourceChecker whether the file exists. If it does not,
 * buildSaveData serialises the current game state for that name, writes it and returns it, so the
 * first load also saves. The text is then returned whole or split at each "|" and parsed into
 * bytes or ints.
 */
public final class SaveStore
{
    private GameCanvas game;
    
    public SaveStore(final GameCanvas game) {
        this.game = game;
    }
    
    /**
     * Returns the file's text decoded as UTF-8, building and writing it when missing; any
     * exception returns an empty string.
     */
    public final String loadString(final String file) {
        String str = "";
        try {
            if (!ResourceChecker.fileExists(file)) {
                str = this.buildSaveData(file);
            }
            else {
                final byte[] bytes = readBytes(file);
                str = new String(bytes, "UTF-8");
            }
        }
        catch (Exception ex) {}
        return str;
    }
    
    public final String buildSaveData(final String file) {
        String text = "";
        // Every file is a list of values, each followed by "|". coffee_0 holds GameCanvas.settings[0..4].
        if (file.equals("coffee_0.dat")) {
            text = GameCanvas.settings[0] + "|" + GameCanvas.settings[1] + "|" + GameCanvas.settings[2] + "|" + GameCanvas.settings[3] + "|" + GameCanvas.settings[4] + "|";
        }
        else if (file.equals("coffee_1.dat")) {
            // coffee_1 holds 12 grid values, 66 level bytes, 6 date values, 6 day tiers, 3 item
            // indexes and 11 single fields, 104 values in this order.
            for (int row = 0; row < 6; ++row) {
                for (int i = 0; i < 2; ++i) {
                    text = text + this.game.grid[row][i] + "|";
                }
            }
            for (int i = 0; i < 66; ++i) {
                text = text + this.game.levelBytes[i] + "|";
            }
            for (int row = 0; row < 3; ++row) {
                for (int j = 0; j < 2; ++j) {
                    text = text + this.game.currentDate[row][j] + "|";
                }
            }
            for (int i = 0; i < 6; ++i) {
                text = text + this.game.dayTiers[i] + "|";
            }
            for (int i = 0; i < 3; ++i) {
                text = text + this.game.itemIndexes[i] + "|";
            }
            text = text + this.game.dayIndex + "|" + this.game.level + "|" + this.game.screenId + "|" + this.game.eventId + "|" + this.game.inBattle + "|" + this.game.sceneSuspended + "|" + this.game.battleSubState + "|" + this.game.scriptId + "|" + this.game.popupId + "|" + this.game.mode + "|" + this.game.resultCode + "|";
        }
        else if (file.equals("coffee_2.dat")) {
            // coffee_2 holds 12 stats, 48 grid offsets and maxStamina, 61 values in all.
            for (int i = 0; i < 12; ++i) {
                text = text + this.game.stats[i] + "|";
            }
            for (int row = 0; row < 6; ++row) {
                for (int k = 0; k < 8; ++k) {
                    text = text + this.game.gridOffsets[row][k] + "|";
                }
            }
            text = text + this.game.maxStamina + "|";
        }
        else if (file.equals("coffee_3.dat")) {
            // coffee_3 stores currentScript as is, with no separators.
            text = this.game.currentScript;
        }
        // Any other file name leaves text empty, so empty content is written.
        final byte[] bytes = text.getBytes();
        try {
            final RecordStorage recordStorage;
            // The bytes are appended at the storage's current dataLength, which is advanced before
            // close; a failed open or any exception skips the write, but the text is still
            // returned.
            if ((recordStorage = new RecordStorage()).open(file, true)) {
                System.arraycopy(bytes, 0, recordStorage.data, recordStorage.dataLength, bytes.length);
                recordStorage.dataLength += bytes.length;
                recordStorage.close();
            }
        }
        catch (Exception ex) {}
        return text;
    }
    
    public final byte[] loadBytes(final String file, final int count) {
        int separator = 0;
        int start = 0;
        String str = "";
        // count sets how many values are parsed, and each must fit a byte, -128 to 127.
        final byte[] array = new byte[count];
        try {
            if (!ResourceChecker.fileExists(file)) {
                str = this.buildSaveData(file);
            }
            else {
                final byte[] bytes = readBytes(file);
                str = new String(bytes, "UTF-8");
            }
        }
        catch (Exception ex) {}
        // Values are read between successive separators; with fewer than count separators, indexOf
        // returns -1 and substring throws, which nothing here catches.
        for (int i = 0; i < count; ++i) {
            separator = str.indexOf("|", start);
            array[i] = Byte.parseByte(str.substring(start, separator));
            start = separator + 1;
        }
        return array;
    }
    
    public final int[] loadInts(final String file, final int count) {
        int separator = 0;
        int start = 0;
        String str = "";
        // Always parses 61 values, the number coffee_2.dat holds.
        final int[] array = new int[61];
        try {
            if (!ResourceChecker.fileExists(file)) {
                str = this.buildSaveData(file);
            }
            else {
                final byte[] bytes = readBytes(file);
                str = new String(bytes, "UTF-8");
            }
        }
        catch (Exception ex) {}
        for (int i = 0; i < 61; ++i) {
            separator = str.indexOf("|", start);
            array[i] = Integer.parseInt(str.substring(start, separator));
            start = separator + 1;
        }
        return array;
    }
    
    private static byte[] readBytes(final String file) {
        final RecordStorage recordStorage = new RecordStorage();
        byte[] array = null;
        if (recordStorage.open(file, false)) {
            array = new byte[recordStorage.recordLength];
            // The record is copied from the storage'file current position, recordLength bytes. If
            // open fails, the result is null.
            System.arraycopy(recordStorage.data, recordStorage.dataLength, array, 0, array.length);
            recordStorage.dataLength += array.length;
            recordStorage.close();
        }
        return array;
    }
}
