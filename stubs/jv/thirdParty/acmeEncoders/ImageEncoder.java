// Stand-in for outside code: a small working replacement of the image encoder base class of
// the third-party package jv.thirdParty.acmeEncoders, written for this project.
package jv.thirdParty.acmeEncoders;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of image encoders: grabs the pixels of an AWT image and hands them to the format's
 * encodePixels().
 */
public abstract class ImageEncoder {
	/** Image to encode. */
	protected Image			m_image;
	/** Stream to write the encoded image to. */
	protected OutputStream	m_out;

	/** Create encoder of an image writing to a stream. */
	public ImageEncoder(Image image, OutputStream out) {
		m_image	= image;
		m_out	= out;
	}

	/** Encode the image and write it to the stream. */
	public void encode() throws IOException {
		PixelGrabber grabber = new PixelGrabber(m_image, 0, 0, -1, -1, true);
		try {
			if (!grabber.grabPixels())
				throw new IOException("grabbing pixels of image failed");
		} catch (InterruptedException e) {
			throw new IOException("interrupted while grabbing pixels of image");
		}
		if ((grabber.getStatus() & java.awt.image.ImageObserver.ABORT) != 0)
			throw new IOException("image production aborted");
		encodePixels(grabber.getWidth(), grabber.getHeight(), (int[])grabber.getPixels());
		m_out.flush();
	}

	/** Write pixels given as ARGB integers, row by row from the top. */
	protected abstract void encodePixels(int width, int height, int[] argb) throws IOException;
}
