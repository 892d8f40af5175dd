public final class SaveStore
{
    private GameCanvas data;
    
    public SaveStore(final GameCanvas data) {
        this.data = data;
    }
    
    public final String loadString(final String file) {
        String str = "";
        try {
            // When no record exists, a default save string is built from the current game values
            // and stored, then returned.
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
    
    public final String buildSaveData(final String s) {
        String s2 = "";
        // Every file is a list of values, each followed by "|". coffee_0 holds saveValues[0..4].
        if (s.equals("coffee_0.dat")) {
            s2 = GameCanvas.codeTable[0] + "|" + GameCanvas.codeTable[1] + "|" + GameCanvas.codeTable[2] + "|" + GameCanvas.codeTable[3] + "|" + GameCanvas.codeTable[4] + "|";
        }
        else if (s.equals("coffee_1.dat")) {
            // The field order here is the read order, so reordering or resizing these loops
            // changes what loaders parse.
            for (int n = 0; n < 6; ++n) {
                for (int i = 0; i < 2; ++i) {
                    s2 = s2 + this.data.grid[n][i] + "|";
                }
            }
            for (int n2 = 0; n2 < 66; ++n2) {
                s2 = s2 + this.data.levelBytes[n2] + "|";
            }
            for (int n3 = 0; n3 < 3; ++n3) {
                for (int j = 0; j < 2; ++j) {
                    s2 = s2 + this.data.currentDate[n3][j] + "|";
                }
            }
            for (int n4 = 0; n4 < 6; ++n4) {
                s2 = s2 + this.data.hintFlags[n4] + "|";
            }
            for (int n5 = 0; n5 < 3; ++n5) {
                s2 = s2 + this.data.itemIndexes[n5] + "|";
            }
            s2 = s2 + this.data.difficulty + "|" + this.data.level + "|" + this.data.screenId + "|" + this.data.action + "|" + this.data.inBattle + "|" + this.data.cursor + "|" + this.data.battleSubState + "|" + this.data.comboCount + "|" + this.data.screenId2 + "|" + this.data.mode + "|" + this.data.resultCode + "|";
        }
        else if (s.equals("coffee_2.dat")) {
            for (int n6 = 0; n6 < 12; ++n6) {
                s2 = s2 + this.data.stats[n6] + "|";
            }
            for (int n7 = 0; n7 < 6; ++n7) {
                for (int k = 0; k < 8; ++k) {
                    s2 = s2 + this.data.gridOffsets[n7][k] + "|";
                }
            }
            s2 = s2 + this.data.bonus + "|";
        }
        else if (s.equals("coffee_3.dat")) {
            s2 = this.data.currentScript;
        }
        // This uses the platform default charset, while readers decode UTF-8; the two match only
        // for ASCII digits.
        final byte[] bytes = s2.getBytes();
        try {
            final RecordStorage recordStorage;
            if ((recordStorage = new RecordStorage()).open(s, true)) {
                System.arraycopy(bytes, 0, recordStorage.data, recordStorage.dataLength, bytes.length);
                recordStorage.dataLength += bytes.length;
                recordStorage.close();
            }
        }
        catch (Exception ex) {}
        return s2;
    }
    
    public final byte[] loadBytes(final String s, final int count) {
        int separator = 0;
        int start = 0;
        String str = "";
        final byte[] array = new byte[count];
        try {
            if (!ResourceChecker.fileExists(s)) {
                str = this.buildSaveData(s);
            }
            else {
                final byte[] bytes = readBytes(s);
                str = new String(bytes, "UTF-8");
            }
        }
        catch (Exception ex) {}
        // Each value must end with "|". A short or unreadable string makes indexOf return -1 and
        // substring throw.
        for (int n3 = 0; n3 < count; ++n3) {
            separator = str.indexOf("|", start);
            array[n3] = Byte.parseByte(str.substring(start, separator));
            start = separator + 1;
        }
        return array;
    }
    
    public final int[] loadInts(final String s, final int count) {
        int separator = 0;
        int start = 0;
        String str = "";
        // The result always holds exactly 61 values; count is not used.
        final int[] array = new int[61];
        try {
            if (!ResourceChecker.fileExists(s)) {
                str = this.buildSaveData(s);
            }
            else {
                final byte[] bytes = readBytes(s);
                str = new String(bytes, "UTF-8");
            }
        }
        catch (Exception ex) {}
        for (int n3 = 0; n3 < 61; ++n3) {
            separator = str.indexOf("|", start);
            array[n3] = Integer.parseInt(str.substring(start, separator));
            start = separator + 1;
        }
        return array;
    }
    
    private static byte[] readBytes(final String s) {
        final RecordStorage recordStorage = new RecordStorage();
        byte[] array = null;
        if (recordStorage.open(s, false)) {
            array = new byte[recordStorage.recordLength];
            // The record is copied from the storage's current position, recordLength bytes. If
            // open fails, the result is null.
            System.arraycopy(recordStorage.data, recordStorage.dataLength, array, 0, array.length);
            recordStorage.dataLength += array.length;
            recordStorage.close();
        }
        return array;
    }
}
