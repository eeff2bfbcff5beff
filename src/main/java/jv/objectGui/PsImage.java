package jv.objectGui;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Static utilities on images: creating an image from a file or URL, waiting until
 * it is loaded, and reading its pixels.
 */
public final class PsImage {

	private PsImage() {}

	/**
	 * Get the image of a file name or URL; its data are read later, see loadImage.
	 * @return image, null if the URL is malformed.
	 */
	public static Image getImage(String name) {
		Toolkit tk = Toolkit.getDefaultToolkit();
		// Same URL test as in PsUtil.
		if (name.indexOf("://") > 0 || name.startsWith("file:")) {
			try {
				return tk.createImage(new URL(name));
			} catch (MalformedURLException ex) {
				return null;
			}
		}
		return tk.createImage(name);
	}

	/**
	 * Wait until an image is loaded for a component (any component if null).
	 * @return true if the image loaded without error.
	 */
	public static boolean loadImage(Component comp, Image image) {
		if (image == null)
			return false;
		// MediaTracker needs a component; a fresh Canvas serves when none is given.
		MediaTracker tracker = new MediaTracker(comp != null ? comp : new Canvas());
		tracker.addImage(image, 0);
		try {
			// Blocks until the image is loaded or failed.
			tracker.waitForID(0);
		} catch (InterruptedException ex) {
			return false;
		}
		// Also rejects an image that finished without error but has no known width.
		return !tracker.isErrorID(0) && image.getWidth(null) > 0;
	}

	/**
	 * Get the pixels of an image as packed ARGB, row by row.
	 * @return pixels, null if they could not be read.
	 */
	public static int[] getPixels(Image image) {
		if (image == null)
			return null;
		// Sizes are -1 until known, so the image should be loaded first, see loadImage.
		int w = image.getWidth(null), h = image.getHeight(null);
		if (w <= 0 || h <= 0)
			return null;
		// Row-major: pixel x, y is pix[y*w + x].
		int[] pix = new int[w*h];
		PixelGrabber pg = new PixelGrabber(image, 0, 0, w, h, pix, 0, w);
		try {
			if (!pg.grabPixels())
				return null;
		} catch (InterruptedException ex) {
			return null;
		}
		return pix;
	}
}
