// Stand-in for outside code: a small working replacement of the GIF encoder of the third-party
// package jv.thirdParty.acmeEncoders, written for this project; it hands on to javax.imageio.
package jv.thirdParty.acmeEncoders;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image in GIF format through the JDK's image writer, which reduces the colours to
 * a palette of at most 256 colours. The image is written without interlacing, which the JDK's
 * reader does not decode right for images of few rows.
 */
public class GifEncoder extends ImageEncoder {
	/** Create encoder of an image writing to a stream. */
	public GifEncoder(Image image, OutputStream out) {
		super(image, out);
	}

	/** Write pixels as GIF. */
	protected void encodePixels(int width, int height, int[] argb) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, width, height, argb, 0, width);
		Iterator writers = ImageIO.getImageWritersByFormatName("gif");
		if (!writers.hasNext())
			throw new IOException("no GIF writer available");
		ImageWriter writer = (ImageWriter)writers.next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setProgressiveMode(ImageWriteParam.MODE_DISABLED);
		ImageOutputStream ios = ImageIO.createImageOutputStream(m_out);
		writer.setOutput(ios);
		// More than 256 colours are reduced here; the Acme encoder throws IOException instead.
		writer.write(null, new IIOImage(img, null, null), param);
		ios.close();
		writer.dispose();
	}
}
