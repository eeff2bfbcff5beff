// Stand-in for outside code: a small working replacement of the PPM encoder of the third-party
// package jv.thirdParty.acmeEncoders, written for this project.
package jv.thirdParty.acmeEncoders;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an image in binary PPM format (P6): a text header with width, height and maximal
 * value 255, followed by three bytes red, green, blue per pixel.
 */
public class PpmEncoder extends ImageEncoder {
	/** Create encoder of an image writing to a stream. */
	public PpmEncoder(Image image, OutputStream out) {
		super(image, out);
	}

	/** Write pixels as PPM. */
	protected void encodePixels(int width, int height, int[] argb) throws IOException {
		m_out.write(("P6\n"+width+" "+height+"\n255\n").getBytes("US-ASCII"));
		byte[] row = new byte[3*width];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int p = argb[y*width+x];
				row[3*x]	= (byte)(p >> 16);
				row[3*x+1]	= (byte)(p >> 8);
				row[3*x+2]	= (byte)p;
			}
			m_out.write(row);
		}
	}
}
