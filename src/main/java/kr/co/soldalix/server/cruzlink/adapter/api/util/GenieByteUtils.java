/*
 * Holds single-byte values named by their hex code, and memset, which fills an array with one
 * byte. memset writes a short seed, then copies the filled prefix onto the rest in doubling
 * chunks. fillPadding takes its space byte from here.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.util;

public class GenieByteUtils {
	public static byte BYTE_0x00	= 0x00;
	public static byte BYTE_0x20	= 0x20;
	public static byte BYTE_0x30	= 0x30;
	public static byte BYTE_0x31	= 0x31;

	public static final byte[] BYTE_FILLER_0x20 = {
		0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20,
		0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20,
		0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20,
		0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20
	};

	public static final byte[] BYTE_FILLER_0x30 = {
		0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,
		0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,
		0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,
		0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30
	};

	public static final int BYTE_INIT_FILL_LENGTH = BYTE_FILLER_0x20.length;
	
	public static byte[] memset(byte[] dest, byte filler){
		
		if (dest == null) 
			return null;
		
		int t_offset	= 0;
		// The seed covers at most 32 bytes, the size of the filler tables.
		int fill_length = (dest.length < BYTE_INIT_FILL_LENGTH) ? dest.length : BYTE_INIT_FILL_LENGTH;
		int total_bytes = dest.length;
		
		try {
			if (filler == 0x20) {
				System.arraycopy(BYTE_FILLER_0x20, 0, dest, 0, fill_length);
			} else if (filler == 0x30) {
				System.arraycopy(BYTE_FILLER_0x30, 0, dest, 0, fill_length);
			} else {
				for(int i = 0; i < fill_length; i++) {
					dest[i] = filler;
				}
			}

			// Each pass copies the filled prefix right after itself, doubling it, while the
			// doubled size stays below the array length and the chunk is at most 65536 bytes. For
			// 100 bytes, 32 becomes 64, and then doubling stops.
			while(fill_length <= (1 << 16) && fill_length < (total_bytes - fill_length)) {
				System.arraycopy(dest, 0, dest, fill_length, fill_length);
				fill_length <<= 1;
			}

			// Copies the remaining tail from the filled start in chunks of fill_length, and the
			// first chunk overlays the prefix on itself. For 100 bytes, this copies bytes 0–35 to
			// 64–99.
			while (t_offset < total_bytes) {
				int eOffset = t_offset+fill_length;
				if (eOffset > total_bytes) {
					eOffset = total_bytes;
				}	
				System.arraycopy(dest, 0, dest, t_offset, (eOffset-t_offset));
				t_offset = eOffset;
			}
		} catch(ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			System.out.println("Need to add more debugs");
		}		
		
		return dest;
	}
}
