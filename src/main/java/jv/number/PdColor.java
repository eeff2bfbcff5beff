package jv.number;

import java.awt.Color;
import java.util.StringTokenizer;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;

/**
 * Color as a vector of red, green and blue in [0,1], with static utilities for
 * java.awt.Color: blending, dimming, contrast, conversion and parsing.
 * Its info panel is that of its superclass, a vector panel.
 */
public class PdColor extends PdVector {

	/** Create a black color. */
	public PdColor() {
		// The three entries start at 0, which gives black.
		super(3);
	}
	/** Create a black color with name and parent to tell about changes. */
	public PdColor(String name, PsUpdateIf parent) {
		super(3);
		setName(name);
		setParent(parent);
	}

	/** Get the color, entries clamped to [0,1]. */
	public Color getColor() {
		// Example: entries 0.5, 1.2 and -0.1 give 128, 255 and 0.
		return new Color(channel(0), channel(1), channel(2));
	}
	/** Set the color and refresh the panels; null, which parseColor gives for bad text, keeps it. */
	public void setColor(Color color) {
		if (color == null)
			return;
		// Ensures three entries in case the vector was resized.
		setSize(3);
		// Example: 128 is stored as 128/255, about 0.502, and channel() rounds it back to 128.
		m_data[0] = color.getRed()/255.;
		m_data[1] = color.getGreen()/255.;
		m_data[2] = color.getBlue()/255.;
		updatePanels(this);
	}
	/** Get red in 0..255. */
	public int getRed() {
		return channel(0);
	}
	/** Get green in 0..255. */
	public int getGreen() {
		return channel(1);
	}
	/** Get blue in 0..255. */
	public int getBlue() {
		return channel(2);
	}
	/** Entry i as 0..255. */
	private int channel(int i) {
		// Math.round of a double returns a long, hence the cast. Example: 1.2 gives 306, which
		// clamps to 255.
		return clamp((int) Math.round(255*m_data[i]));
	}
	private static int clamp(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}

	/** Get the color a*c1 + b*c2, channels clamped to 0..255. */
	public static Color blend(double a, Color c1, double b, Color c2) {
		// Example: a = b = 0.5 with white and black gives 127.5 per channel, which rounds to 128.
		return new Color(
			clamp((int) Math.round(a*c1.getRed()   + b*c2.getRed())),
			clamp((int) Math.round(a*c1.getGreen() + b*c2.getGreen())),
			clamp((int) Math.round(a*c1.getBlue()  + b*c2.getBlue())));
	}

	/** Copy len colors of src from srcInd on into trg from trgInd on. */
	public static void copy(Color[] trg, int trgInd, Color[] src, int srcInd, int len) {
		// Copies references, not Color objects. A range outside either array throws
		// IndexOutOfBoundsException.
		System.arraycopy(src, srcInd, trg, trgInd, len);
	}
	/** Get an array of len colors holding the leading colors of arr (may be null), the others black. */
	public static Color[] realloc(Color[] arr, int len) {
		// A shorter len truncates. Example: arr of length 2 and len 4 give arr[0], arr[1], black,
		// black.
		Color[] res = new Color[len];
		if (arr != null)
			System.arraycopy(arr, 0, res, 0, Math.min(len, arr.length));
		for (int i = (arr == null ? 0 : Math.min(len, arr.length)); i < len; i++)
			res[i] = Color.black;
		return res;
	}

	/** Get the color scaled by intensity/255. */
	public static Color getDimmedColor(Color color, int intensity) {
		return new Color(getDimmedColor(color.getRGB(), intensity));
	}
	/** Get the opaque packed RGB color scaled by intensity/255. */
	public static int getDimmedColor(int rgb, int intensity) {
		// Integer division truncates. Example: 200*128/255 = 25600/255 = 100. Alpha is dropped, so
		// the result is opaque, and intensities above 255 are clamped.
		int r = clamp(((rgb >> 16) & 255)*intensity/255);
		int g = clamp(((rgb >> 8) & 255)*intensity/255);
		int b = clamp((rgb & 255)*intensity/255);
		return 0xFF000000 | r << 16 | g << 8 | b;
	}
	/** Get the color scaled by factor with grey added to each channel, clamped to 0..255. */
	public static Color getDimmedColor(Color color, double factor, double grey) {
		// The cast truncates toward zero rather than rounding as blend does.
		return new Color(
			clamp((int) (factor*color.getRed()   + grey)),
			clamp((int) (factor*color.getGreen() + grey)),
			clamp((int) (factor*color.getBlue()  + grey)));
	}

	/**
	 * Get a color readable on a background: color if its brightness differs from that
	 * of the background by at least threshold (0..255), else alternative.
	 */
	public static Color getXORColor(Color background, Color color, Color alternative, int threshold) {
		// Example: white has brightness 255 and yellow (255,255,0) has 170, so a threshold of 85
		// keeps yellow and 86 picks the alternative.
		return Math.abs(brightness(background) - brightness(color)) >= threshold ? color : alternative;
	}
	private static int brightness(Color c) {
		return (c.getRed() + c.getGreen() + c.getBlue())/3;
	}

	/** Convert hue, saturation and value, each 0..255, to a color. */
	public static Color hsv2rgb(int hue, int saturation, int value) {
		// Hue 255 maps to 1.0, which HSBtoRGB treats like hue 0.
		return new Color(Color.HSBtoRGB(hue/255f, saturation/255f, value/255f));
	}

	/**
	 * Parse a color from "r g b" or "r,g,b" with channels 0..255, or hex "#rrggbb" or "0xrrggbb".
	 * @return color, null if the text is missing or none of these.
	 */
	public static Color parseColor(String text) {
		if (text == null)
			return null;
		String s = text.trim();
		try {
			// new Color(int) ignores the top byte, so the color is opaque. Example: "#ff0000"
			// gives red. Digits beyond the int range fail parseInt and end in null.
			if (s.startsWith("#"))
				return new Color(Integer.parseInt(s.substring(1), 16));
			if (s.startsWith("0x") || s.startsWith("0X"))
				return new Color(Integer.parseInt(s.substring(2), 16));
			// Channels may be separated by spaces, commas or both, and decimals are truncated, so
			// "127.9" gives 127. Any count other than three falls through to the warning.
			StringTokenizer st = new StringTokenizer(s, " ,");
			if (st.countTokens() == 3)
				return new Color((int)Double.parseDouble(st.nextToken()),
					(int)Double.parseDouble(st.nextToken()), (int)Double.parseDouble(st.nextToken()));
		} catch (IllegalArgumentException ex) {
			// NumberFormatException, or a channel outside 0..255.
		}
		PsDebug.warning("could not parse color = " + text);
		return null;
	}
}
