/*
 * Loads a PNG resource from /240/ and, when it has a palette chunk, replaces each palette color
 * found in srcPalette with the matching dstPalette color before creating the Image. The
 * constructor builds a CRC-32 table once; loadImage uses it to recompute the edited chunk's
 * checksum, which covers the palette bytes. Callers must set both palettes first, and any
 * exception yields null.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class PaletteImageLoader {
	private long[] crcTable = new long[256];
	private byte[] data;
	public byte[][] srcPalette;
	public byte[][] dstPalette;

	public PaletteImageLoader() {
		for (int i = 0; i < 256; i++) {
			// Each entry is its byte value shifted through eight steps of the table-driven CRC-32
			// that PNG uses.
			long c = i;
			for (int k = 0; k < 8; k++) {
				if ((c & 1) != 0) {
					c = (c >> 1) ^ 3988292384L;
				} else {
					c = c >> 1;
				}
			}
			this.crcTable[i] = c;
		}
	}

	public final Image loadImage(String imageName, int imageType) {
		try {
			int plteType = -1;
			int read = 0;
			InputStream in;
			int size = (in = this.getClass().getResourceAsStream(new StringBuffer().append("/240/").append(imageName).append(".png").toString())).available();
			this.data = new byte[size];
			while ((read += in.read(this.data, read, size - read)) < size) {
			}
			in.close();
			// Finds the palette chunk type; plteType ends up pointing at the type field.
			for (int i = 0; i < size; i++) {
				if (this.data[i] == 80 && this.data[i + 1] == 76 && this.data[i + 2] == 84 && this.data[i + 3] == 69) {
					plteType = i;
					break;
				}
			}
			if (plteType < 0) {//不需要更改
				return Image.createImage(new StringBuffer().append("/240/").append(imageName).append(".png").toString());
			}
			// The four bytes before the type hold the chunk length, big-endian; e.g. bytes 0, 0,
			// 0, 48 give 48, sixteen 3-byte colors.
			int tb3 = this.data[plteType - 4] << 24;
			int tb2 = (this.data[plteType - 3] << 16 & 0xFF0000) | tb3;
			int tb1 = (this.data[plteType - 2] << 8 & 0xFF00) | tb2;
			int chunkLength = (this.data[plteType - 1] & 0xFF) | tb1;
			int dataStart = plteType + 4;
			replaceColors(dataStart, chunkLength);//chunkLength 为调色板块数据的字节长度
			int start = dataStart - 4;//CRC从块类型开始计算
			int len = chunkLength + 4;//块类型加数据的长度
			long crc = (this.updateCrc(4294967295L, this.data, len, start)) ^ 4294967295L;// 初始值与最终异或值均为32位全1
			// The new CRC overwrites the four bytes right after the chunk data, most significant
			// byte first.
			this.data[dataStart + chunkLength] = (byte) ((int) ((crc & -16777216) >> 24));
			this.data[dataStart + chunkLength + 1] = (byte) ((int) ((crc & 16711680) >> 16));
			this.data[dataStart + chunkLength + 2] = (byte) ((int) ((crc & 65280) >> 8));
			this.data[dataStart + chunkLength + 3] = (byte) ((int) (crc & 255));
			return Image.createImage(this.data, 0, size);
		} catch (Exception e) {
			return null;
		}
	}

	//计算颜色替换后调色板块的CRC
	private long updateCrc(long initial, byte[] buf, int len, int pos) {
		long crc = initial;
		for (int index = pos; index < pos + len; index++) {
			crc = this.crcTable[(int) (crc ^ buf[index]) & 255] ^ (crc >> 8);
		}
		return crc;
	}

	//遍历调色板，把与源调色板相同的颜色替换为目标调色板中对应的颜色
	private void replaceColors(int start, int len) {
		// Rows are compared in order against the current bytes, so a color already replaced can
		// match a later source row.
		for (int i = start; i < start + len; i += 3) {
			for (int k = 0; k < this.dstPalette.length; k++) {
				if (this.data[i] == this.srcPalette[k][0] && this.data[i + 1] == this.srcPalette[k][1] && this.data[i + 2] == this.srcPalette[k][2]) {
					this.data[i] = this.dstPalette[k][0];
					this.data[i + 1] = this.dstPalette[k][1];
					this.data[i + 2] = this.dstPalette[k][2];
				}
			}
		}
	}
}
