import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PngCodec
{
    private static final String[] chunkNames;
    private int adler;
    private static final int[] crcTable;
    private int crc;
    
    static {
        // Chunk types are looked up by index: 0 IHDR, 12 PLTE, 13 tRNS, 16 IDAT, 17 IEND.
        chunkNames = new String[] { "IHDR", "", "", "", "", "", "", "", "", "", "", "", "PLTE", "tRNS", "", "", "IDAT", "IEND" };
        crcTable = new int[256];
        // This is the standard reflected CRC-32 table for polynomial 0xEDB88320, as used by PNG
        // chunks.
        for (short n = 0; n < 256; ++n) {
            int n2 = n;
            for (byte b = 1; b < 9; ++b) {
                if ((n2 & 0x1) == 0x1) {
                    n2 = (n2 >>> 1) ^ 0xEDB88320;
                }
                else {
                    n2 >>>= 1;
                }
            }
            PngCodec.crcTable[n] = n2;
        }
    }
    
    public PngCodec() {
        this.adler = 1;
    }
    
    public final byte[] loadResource(final String s) {
        int n2 = 0;
        byte[] array = null;
        try {
            int available;
            final InputStream inputStream;
            final DataInputStream dataInputStream = new DataInputStream(inputStream = this.getClass().getResourceAsStream(s));
            array = new byte[available = inputStream.available()];
            // The whole resource is assumed to be reported by available(); the loop reads until
            // that many bytes arrive.
            while ((n2 += inputStream.read(array, n2, available - n2)) < available) {}
            dataInputStream.close();
            inputStream.close();
        }
        catch (IOException ex) {}
        return array;
    }
    
    private static int findChunk(final byte[] array, final int n) {
        final String s = PngCodec.chunkNames[n];
        for (int length = array.length, i = 0; i < length - 3; ++i) {
            if (array[i] == s.charAt(0) && array[i + 1] == s.charAt(1) && array[i + 2] == s.charAt(2) && array[i + 3] == s.charAt(3)) {
                // This returns the offset of the chunk's length field, 4 bytes before the type
                // name.
                return i - 4;
            }
        }
        return -1;
    }
    
    // Mirrors the uncompressed IDAT pixel rows horizontally, then refreshes the Adler-32 and the chunk CRC.
    public final void rewriteChunks(final byte[] array) {
        final int n;
        final int findChunk = findChunk(array, 16);
        final int n2 = readInt(array, (n = findChunk(array, 0)) + 8);
        final int n3 = readInt(array, n + 12);
        final byte b = array[n + 16];
        // Pixels per byte is 8 / bit depth, so this suits only depths 1, 2, 4 and 8.
        final int n4 = 8 / b;
        final int n5 = n3;
        final int n6 = (n2 - 1) / n4 + 1;
        final int n7 = (byte)(255 >> 8 - b);
        // The offset 15 skips the length, the type and a 2-byte zlib header and 5-byte
        // stored-block header, reaching the first row's filter byte.
        final int n8 = findChunk + 15;
        final int n9;
        // A row is the filter byte plus its packed pixel bytes. With width 10 at depth 4, that is
        // 5 + 1 = 6 bytes.
        final int n10 = (n9 = n6 + 1) * n5;
        final int n11;
        final int n12 = (n11 = n8 + n10) + 4;
        final int n13 = findChunk + 4;
        for (int i = 0; i < n5; ++i) {
            // Any row with a nonzero filter is left untouched, because swapping filtered bytes
            // would corrupt it.
            if (array[n8 + n9 * i] != 0) {
                return;
            }
        }
        for (int j = 0; j < n5; ++j) {
            final int n14 = n8 + n9 * j + 1;
            for (int k = 0; k < n2 / 2; ++k) {
                final int n15 = n2 - 1 - k;
                final int n16 = n14 + k / n4;
                final int n17 = n14 + n15 / n4;
                final int n18 = k % n4;
                final int n19 = n15 % n4;
                final int n20;
                final byte b2 = (byte)((n20 = n4 - n18 - 1) * b);
                final int n21;
                final byte b3 = (byte)((n21 = n4 - n19 - 1) * b);
                final byte b4 = (byte)(array[n16] >> b2 & n7);
                final byte b5 = (byte)(array[n17] >> b3 & n7);
                // This swaps pixel k with pixel width-1-k inside their packed bytes, using shifts
                // measured from the high bits.
                array[n16] = (byte)((array[n16] & ~(n7 << b2)) | (b5 << b2));
                array[n17] = (byte)((array[n17] & ~(n7 << b3)) | (b4 << b3));
            }
        }
        recomputeAdler32(array, n8, n10);
        final int n22 = n10 + 15;
        final byte[] array2 = array;
        final int n23 = n12;
        this.crc = -1;
        // The CRC covers the type and data: 11 bytes of zlib and block headers, the rows, and the
        // 4-byte Adler-32.
        for (int l = n13; l < n22 + n13; ++l) {
            this.crc = (this.crc >>> 8 & 0xFFFFFF) ^ PngCodec.crcTable[(this.crc ^ array2[l]) & 0xFF];
        }
        final byte[] array3;
        final byte[] array4 = array3 = new byte[4];
        for (int n24 = 0; n24 < 4; ++n24) {
            array3[n24] = (byte)(~this.crc >>> (3 - n24 << 3));
        }
        System.arraycopy(array4, 0, array, n23, 4);
    }
    
    private static int readInt(final byte[] array, final int n) {
        if (array.length - 4 < n) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int n2 = 0;
        final int n3 = n2 + ((array[n] & 0xFF) << 24);
        final int n4 = n3 + ((array[n + 1] & 0xFF) << 16);
        return n4 + ((array[n + 2] & 0xFF) << 8) + (array[n + 3] & 0xFF);
    }
    
    private int recomputeAdler32(final byte[] buf, final int off, final int len) {
        this.adler = 1;
        int n = len;
        int n2 = off;
        int i = this.adler & 0xFFFF;
        int n3 = this.adler >> 16 & 0xFFFF;
        while (n > 0) {
            int len2;
            // At most 5552 bytes are summed before reducing modulo 65521, so the int sums cannot
            // overflow.
            if (n < 5552) {
                len2 = n;
            }
            else {
                len2 = 5552;
            }
            n -= len2;
            int n4 = len2;
            while (n4-- > 0) {
                i += (buf[n2++] & 0xFF);
                n3 += i;
            }
            i %= 65521;
            n3 %= 65521;
        }
        this.adler = (n3 << 16 | i);
        // The checksum is written big-endian right after the row data.
        return this.compactInt(this.adler, buf, off + len, 4);
    }
    
    private int compactInt(final long n, final byte[] array, final int n2, final int n3) {
        final byte[] array2;
        final byte[] array3 = array2 = new byte[n3];
        for (int i = 0; i < n3; ++i) {
            array2[i] = (byte)(n >>> (n3 - 1 - i << 3));
        }
        System.arraycopy(array3, 0, array, n2, n3);
        return n3;
    }
}
