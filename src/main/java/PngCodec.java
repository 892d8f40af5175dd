/*
 * Loads a PNG resource into a byte array and mirrors the image left to right in place, working
 * directly on the file bytes. rewriteChunks finds the IHDR and IDAT chunks by searching for their
 * type names and reads width, height and bit depth. It then swaps pixels within each row and
 * recomputes the zlib Adler-32 and the chunk CRC-32, so the bytes stay a valid PNG. The IDAT data
 * is read as one stored, uncompressed deflate block, and nothing is changed if any row's filter
 * type byte is not 0.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PngCodec
{
    /**
     * Indexed by chunk id; only indexes 0 (IHDR), 12 (PLTE), 13 (tRNS), 16 (IDAT) and 17 (IEND)
     * hold names.
     */
    private static final String[] chunkNames;
    /**
     * Adler-32 of the pixel rows, reset to 1 before each computation.
     */
    private int adler;
    /**
     * CRC-32 lookup table for the reflected polynomial 0xEDB88320, filled once in the static
     * block.
     */
    private static final int[] crcTable;
    private int crc;
    
    static {
        chunkNames = new String[] { "IHDR", "", "", "", "", "", "", "", "", "", "", "", "PLTE", "tRNS", "", "", "IDAT", "IEND" };
        crcTable = new int[256];
        for (short i = 0; i < 256; ++i) {
            int c = i;
            for (byte bit = 1; bit < 9; ++bit) {
                if ((c & 0x1) == 0x1) {
                    c = (c >>> 1) ^ 0xEDB88320;
                }
                else {
                    c >>>= 1;
                }
            }
            PngCodec.crcTable[i] = c;
        }
    }
    
    public PngCodec() {
        this.adler = 1;
    }
    
    /**
     * Reads the whole resource into an array sized by available(), looping until that many bytes
     * have arrived; an IOException returns whatever array exists at that point.
     */
    public final byte[] loadResource(final String path) {
        int read = 0;
        byte[] bytes = null;
        try {
            int available;
            final InputStream inputStream;
            final DataInputStream dataInputStream = new DataInputStream(inputStream = this.getClass().getResourceAsStream(path));
            bytes = new byte[available = inputStream.available()];
            while ((read += inputStream.read(bytes, read, available - read)) < available) {}
            dataInputStream.close();
            inputStream.close();
        }
        catch (IOException ex) {}
        return bytes;
    }
    
    /**
     * Returns the offset of the chunk's 4-byte length field, four bytes before the first byte
     * match of its type name, or -1 if the name never appears.
     */
    private static int findChunk(final byte[] array, final int index) {
        final String name = PngCodec.chunkNames[index];
        for (int length = array.length, i = 0; i < length - 3; ++i) {
            if (array[i] == name.charAt(0) && array[i + 1] == name.charAt(1) && array[i + 2] == name.charAt(2) && array[i + 3] == name.charAt(3)) {
                return i - 4;
            }
        }
        return -1;
    }
    
    // Mirrors the uncompressed IDAT pixel rows horizontally, then refreshes the Adler-32 and the chunk CRC.
    public final void rewriteChunks(final byte[] array) {
        // Offsets count from the IDAT length field: type at +4, zlib header at +8, stored-block
        // flag byte and LEN/NLEN at +10, so the rows begin at +15.
        final int ihdr;
        final int idat = findChunk(array, 16);
        final int width = readInt(array, (ihdr = findChunk(array, 0)) + 8);
        final int height = readInt(array, ihdr + 12);
        final byte bitDepth = array[ihdr + 16];
        // Example: width 10 at bit depth 4 gives 2 pixels per byte, 5 packed bytes, a row stride
        // of 6 counting the filter byte, and a pixel mask of 15.
        final int pixelsPerByte = 8 / bitDepth;
        final int packedBytes = (width - 1) / pixelsPerByte + 1;
        final int pixelMask = (byte)(255 >> 8 - bitDepth);
        final int rowsStart = idat + 15;
        final int rowStride;
        final int rowsLength = (rowStride = packedBytes + 1) * height;
        // The CRC sits after the rows and the 4-byte Adler-32 trailer, and covers everything from
        // the type field through that trailer.
        final int crcOffset = rowsStart + rowsLength + 4;
        final int crcStart = idat + 4;
        // Filters that refer to the left neighbour would decode wrongly after pixels are swapped,
        // so every row must use filter 0.
        for (int i = 0; i < height; ++i) {
            if (array[rowsStart + rowStride * i] != 0) {
                return;
            }
        }
        for (int j = 0; j < height; ++j) {
            final int rowPixels = rowsStart + rowStride * j + 1;
            // Swaps pixel k with pixel width-1-k, so for odd widths the middle pixel stays put.
            // The leftmost pixel of a byte sits in its highest bits, so at depth 4 pixel 0 uses
            // shift 4 and pixel 9 uses shift 0.
            for (int k = 0; k < width / 2; ++k) {
                final int mirrorIndex = width - 1 - k;
                final int leftByte = rowPixels + k / pixelsPerByte;
                final int rightByte = rowPixels + mirrorIndex / pixelsPerByte;
                final int leftSlot = k % pixelsPerByte;
                final int rightSlot = mirrorIndex % pixelsPerByte;
                final byte leftShift = (byte)((pixelsPerByte - leftSlot - 1) * bitDepth);
                final byte rightShift = (byte)((pixelsPerByte - rightSlot - 1) * bitDepth);
                final byte leftPixel = (byte)(array[leftByte] >> leftShift & pixelMask);
                final byte rightPixel = (byte)(array[rightByte] >> rightShift & pixelMask);
                array[leftByte] = (byte)((array[leftByte] & ~(pixelMask << leftShift)) | (rightPixel << leftShift));
                array[rightByte] = (byte)((array[rightByte] & ~(pixelMask << rightShift)) | (leftPixel << rightShift));
            }
        }
        // The Adler-32 is written big-endian right after the rows, inside the range the CRC below
        // covers.
        recomputeAdler32(array, rowsStart, rowsLength);
        final int crcLength = rowsLength + 15;
        // The CRC starts at all ones and is inverted before being written big-endian at crcOffset.
        this.crc = -1;
        for (int i = crcStart; i < crcLength + crcStart; ++i) {
            this.crc = (this.crc >>> 8 & 0xFFFFFF) ^ PngCodec.crcTable[(this.crc ^ array[i]) & 0xFF];
        }
        final byte[] crcBytes = new byte[4];
        for (int i = 0; i < 4; ++i) {
            crcBytes[i] = (byte)(~this.crc >>> (3 - i << 3));
        }
        System.arraycopy(crcBytes, 0, array, crcOffset, 4);
    }
    
    /**
     * Big-endian 32-bit read; it throws when fewer than four bytes remain from offset.
     */
    private static int readInt(final byte[] array, final int offset) {
        if (array.length - 4 < offset) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return ((array[offset] & 0xFF) << 24) + ((array[offset + 1] & 0xFF) << 16) + ((array[offset + 2] & 0xFF) << 8) + (array[offset + 3] & 0xFF);
    }
    
    /**
     * Sums in blocks of at most 5552 bytes, the largest run for which b cannot overflow 32 bits
     * before the mod 65521. It stores the result after the data and returns 4.
     */
    private int recomputeAdler32(final byte[] buf, final int off, final int len) {
        this.adler = 1;
        int remaining = len;
        int pos = off;
        int a = this.adler & 0xFFFF;
        int b = this.adler >> 16 & 0xFFFF;
        while (remaining > 0) {
            int blockLen;
            if (remaining < 5552) {
                blockLen = remaining;
            }
            else {
                blockLen = 5552;
            }
            remaining -= blockLen;
            int left = blockLen;
            while (left-- > 0) {
                a += (buf[pos++] & 0xFF);
                b += a;
            }
            a %= 65521;
            b %= 65521;
        }
        this.adler = (b << 16 | a);
        return this.writeBigEndian(this.adler, buf, off + len, 4);
    }
    
    /**
     * Writes the low count bytes of value, most significant first, at offset, and returns count.
     */
    private int writeBigEndian(final long value, final byte[] array, final int offset, final int count) {
        final byte[] bytes = new byte[count];
        for (int i = 0; i < count; ++i) {
            bytes[i] = (byte)(value >>> (count - 1 - i << 3));
        }
        System.arraycopy(bytes, 0, array, offset, count);
        return count;
    }
}
