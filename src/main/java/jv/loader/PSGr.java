package jv.loader;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.text.AttributedCharacterIterator;

/**
 * A java.awt.Graphics which writes the drawing as PostScript, used for the eps and ps export.
 * toString() returns the PostScript code of an encapsulated PostScript page of the given
 * size; for a printable page "showpage" is appended. The y axis is turned, so that the page
 * looks like the screen. With setZoom() coordinates arriving multiplied by the zoom factor,
 * for more precise positions, are divided by it again.
 */
public class PSGr extends Graphics {
	/** PostScript code written so far, shared with graphics made by create(). */
	protected StringBuffer	m_code;
	/** Screen graphics, used for font metrics. */
	protected Graphics		m_g;
	protected int			m_width;
	protected int			m_height;
	/** Coordinates are divided by the zoom factor. */
	protected float			m_zoom			= 1.f;
	protected Color			m_color			= Color.black;
	protected Color			m_background	= Color.white;
	protected Font			m_font;
	/** Origin moved by translate(). */
	protected int			m_transX;
	protected int			m_transY;
	/** Current clip in screen coordinates, null if none. */
	protected Rectangle		m_clip;
	/** Graphics this one was made from by create(), null if none. */
	private PSGr			m_parent;

	/**
	 * Start a page of given size.
	 * @param g screen graphics used for font metrics, may be null.
	 * @param name title of the page.
	 */
	public PSGr(Graphics g, String name, int width, int height) {
		m_g			= g;
		m_width		= width;
		m_height	= height;
		m_font		= g != null && g.getFont() != null ? g.getFont() : new Font("SansSerif", Font.PLAIN, 12);
		m_code		= new StringBuffer();
		// The bounding box is the page size in integer units with origin at the lower left.
		m_code.append("%!PS-Adobe-3.0 EPSF-3.0\n");
		m_code.append("%%Creator: ").append(jv.object.PsConfig.getProgram()).append('\n');
		m_code.append("%%Title: ").append(name).append('\n');
		m_code.append("%%BoundingBox: 0 0 ").append(width).append(' ').append(height).append('\n');
		m_code.append("%%EndComments\n");
		m_code.append("0.5 setlinewidth 1 setlinejoin 1 setlinecap\n");
		// This saved state is what setClipAbs restores to when replacing a clip. It is never
		// closed in the code.
		m_code.append("gsave\n");
		// The initial colour and font are written, so the page starts in the same state as this
		// object.
		setColor(m_color);
		setFont(m_font);
	}

	/** Set factor by which coordinates given are larger than the page coordinates. */
	public void setZoom(float zoom) {
		m_zoom = zoom;
	}

	/** Return the PostScript code. */
	public String toString() {
		return m_code.toString();
	}

	/** Page x coordinate of a screen x coordinate. */
	private String x(double x) {
		// (x + t·z)/z = x/z + t: the translation is in page units. Example: zoom 2, transX 10, x
		// 40 gives 30.
		return fmt((x+m_transX*m_zoom)/m_zoom);
	}
	/** Page y coordinate of a screen y coordinate. */
	private String y(double y) {
		// The y axis is turned. Example: height 100, zoom 1, no translation, y 30 gives 70.
		return fmt(m_height-(y+m_transY*m_zoom)/m_zoom);
	}
	/** Page length of a screen length. */
	private String len(double d) {
		return fmt(d/m_zoom);
	}
	private static String fmt(double d) {
		// Two decimals are kept: 1.23456 becomes 1.23.
		return String.valueOf(Math.round(d*100.)/100.);
	}

	/** Graphics writing to the same page, with own state. */
	public Graphics create() {
		PSGr gr		= new PSGr(this);
		return gr;
	}
	private PSGr(PSGr parent) {
		// The code buffer is shared, so the copy draws onto the same page; the rest of the state
		// is copied and then kept separately.
		m_code			= parent.m_code;
		m_g				= parent.m_g;
		m_width			= parent.m_width;
		m_height		= parent.m_height;
		m_zoom			= parent.m_zoom;
		m_color			= parent.m_color;
		m_background	= parent.m_background;
		m_font			= parent.m_font;
		m_transX		= parent.m_transX;
		m_transY		= parent.m_transY;
		m_clip			= parent.m_clip;
		m_parent		= parent;
	}

	public void translate(int x, int y) {
		m_transX += x;
		m_transY += y;
	}
	public Color getColor() {
		return m_color;
	}
	public void setColor(Color c) {
		if (c == null)
			return;
		m_color = c;
		// Each component is scaled to 0..1; for example 128 becomes 0.5.
		m_code.append(fmt(c.getRed()/255.)).append(' ').append(fmt(c.getGreen()/255.)).append(' ')
			.append(fmt(c.getBlue()/255.)).append(" setrgbcolor\n");
	}
	/** Painting is always opaque. */
	public void setPaintMode() {
	}
	/** XOR painting does not exist in PostScript, painting stays opaque. */
	public void setXORMode(Color c) {
	}
	public Font getFont() {
		return m_font;
	}
	public void setFont(Font font) {
		if (font == null)
			return;
		m_font = font;
		String name;
		if (font.getName().equalsIgnoreCase("Monospaced") || font.getName().equalsIgnoreCase("Courier"))
			name = "Courier";
		else if (font.getName().equalsIgnoreCase("Serif") || font.getName().startsWith("Times"))
			name = "Times-Roman";
		else
			name = "Helvetica";
		if (font.isBold())
			name += font.isItalic() ? "-BoldOblique" : "-Bold";
		else if (font.isItalic())
			name += "-Oblique";
		// Times names are adapted: Times-Roman-Bold becomes Times-Bold, and
		// Times-Roman-BoldOblique becomes Times-BoldItalic.
		if (name.startsWith("Times"))
			name = name.replace("Roman-", "").replace("Oblique", "Italic");
		m_code.append('/').append(name).append(" findfont ").append(font.getSize()).append(" scalefont setfont\n");
	}
	public FontMetrics getFontMetrics(Font f) {
		if (m_g != null)
			return m_g.getFontMetrics(f);
		return Toolkit.getDefaultToolkit().getFontMetrics(f);
	}
	public Rectangle getClipBounds() {
		// The clip is kept untranslated and returned relative to the current translation, scaled
		// by the zoom.
		return m_clip == null ? null : new Rectangle(m_clip.x-Math.round(m_transX*m_zoom), m_clip.y-Math.round(m_transY*m_zoom), m_clip.width, m_clip.height);
	}
	public void clipRect(int x, int y, int width, int height) {
		Rectangle r = new Rectangle(x+Math.round(m_transX*m_zoom), y+Math.round(m_transY*m_zoom), width, height);
		setClipAbs(m_clip == null ? r : m_clip.intersection(r));
	}
	public void setClip(int x, int y, int width, int height) {
		setClipAbs(new Rectangle(x+Math.round(m_transX*m_zoom), y+Math.round(m_transY*m_zoom), width, height));
	}
	public Shape getClip() {
		return getClipBounds();
	}
	public void setClip(Shape clip) {
		if (clip == null)
			setClipAbs(null);
		else {
			Rectangle r = clip.getBounds();
			setClip(r.x, r.y, r.width, r.height);
		}
	}
	/** Replace the clip of the page, the rectangle in untranslated screen coordinates. */
	private void setClipAbs(Rectangle r) {
		m_clip = r;
		// A PostScript clip can only shrink, so the state saved at the start is restored and saved
		// again. Colour and font are lost by grestore and are written again.
		m_code.append("grestore gsave\n");
		setColor(m_color);
		setFont(m_font);
		if (r != null) {
			int tx = m_transX, ty = m_transY;
			// The rectangle is already untranslated, so path() must not add the translation.
			m_transX = m_transY = 0;
			m_code.append("newpath ");
			path(new int[] {r.x, r.x+r.width, r.x+r.width, r.x}, new int[] {r.y, r.y, r.y+r.height, r.y+r.height}, 4, true);
			m_code.append(" clip newpath\n");
			m_transX = tx;
			m_transY = ty;
		}
	}
	/** Copying screen areas is not possible on a page, nothing is drawn. */
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
	}

	/** Append a path through points, closed if asked. */
	private void path(int[] xp, int[] yp, int n, boolean bClosed) {
		for (int i = 0; i < n; i++)
			m_code.append(x(xp[i])).append(' ').append(y(yp[i])).append(i == 0 ? " moveto " : " lineto ");
		if (bClosed)
			m_code.append("closepath");
	}
	public void drawLine(int x1, int y1, int x2, int y2) {
		m_code.append("newpath ");
		path(new int[] {x1, x2}, new int[] {y1, y2}, 2, false);
		m_code.append("stroke\n");
	}
	public void fillRect(int x, int y, int width, int height) {
		fillPolygon(new int[] {x, x+width, x+width, x}, new int[] {y, y, y+height, y+height}, 4);
	}
	public void drawRect(int x, int y, int width, int height) {
		drawPolygon(new int[] {x, x+width, x+width, x}, new int[] {y, y, y+height, y+height}, 4);
	}
	/** Fill with the background colour, which is white on a page. */
	public void clearRect(int x, int y, int width, int height) {
		Color c = m_color;
		setColor(m_background);
		fillRect(x, y, width, height);
		setColor(c);
	}
	/** Rounded corners are drawn square. */
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		drawRect(x, y, width, height);
	}
	/** Rounded corners are drawn square. */
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		fillRect(x, y, width, height);
	}
	public void drawOval(int x, int y, int width, int height) {
		drawArc(x, y, width, height, 0, 360);
	}
	public void fillOval(int x, int y, int width, int height) {
		fillArc(x, y, width, height, 0, 360);
	}
	/** Append path of an elliptic arc, angles in degrees counter-clockwise from 3 o'clock. */
	private void arc(int x, int y, int width, int height, int startAngle, int arcAngle, boolean bPie) {
		double rx = width/2., ry = height/2.;
		// The path is built in a scaled system; the saved matrix is set again afterwards.
		m_code.append("newpath matrix currentmatrix ").append(x(x+rx)).append(' ').append(y(y+ry)).append(" translate ")
			.append(len(rx)).append(' ').append(len(ry == 0. ? 1. : ry)).append(" scale ");
		if (bPie)
			m_code.append("0 0 moveto ");
		// A negative sweep is turned into the same arc run counter-clockwise; start 90 and sweep
		// -45 give 45 to 90.
		int a0 = arcAngle >= 0 ? startAngle : startAngle+arcAngle;
		m_code.append("0 0 1 ").append(a0).append(' ').append(a0+Math.abs(arcAngle)).append(" arc ");
		if (bPie)
			m_code.append("closepath ");
		m_code.append("setmatrix ");
	}
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		arc(x, y, width, height, startAngle, arcAngle, false);
		m_code.append("stroke\n");
	}
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		arc(x, y, width, height, startAngle, arcAngle, true);
		m_code.append("fill\n");
	}
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		// Fewer than two points draw nothing, and the same holds for polygons.
		if (nPoints < 2)
			return;
		m_code.append("newpath ");
		path(xPoints, yPoints, nPoints, false);
		m_code.append("stroke\n");
	}
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		if (nPoints < 2)
			return;
		m_code.append("newpath ");
		path(xPoints, yPoints, nPoints, true);
		m_code.append(" stroke\n");
	}
	public void drawPolygon(Polygon p) {
		drawPolygon(p.xpoints, p.ypoints, p.npoints);
	}
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		if (nPoints < 2)
			return;
		m_code.append("newpath ");
		path(xPoints, yPoints, nPoints, true);
		m_code.append(" fill\n");
	}
	public void fillPolygon(Polygon p) {
		fillPolygon(p.xpoints, p.ypoints, p.npoints);
	}
	public void drawString(String str, int x, int y) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Parentheses and backslashes end or escape a PostScript string, so they get a
			// backslash. Characters beyond ASCII become '?'.
			if (c == '(' || c == ')' || c == '\\')
				s.append('\\');
			s.append(c < 128 ? c : '?');
		}
		m_code.append(x(x)).append(' ').append(y(y)).append(" moveto (").append(s).append(") show\n");
	}
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		StringBuffer s = new StringBuffer();
		for (char c = iterator.first(); c != AttributedCharacterIterator.DONE; c = iterator.next())
			s.append(c);
		drawString(s.toString(), x, y);
	}

	/**
	 * Draw an image scaled into a rectangle, as PostScript colour image with the pixels in
	 * hexadecimal. Transparent pixels are drawn in the background colour.
	 */
	private boolean image(Image img, int x, int y, int width, int height, Color bg) {
		// Grabbing with forceRGB true gives int pixels in the default ARGB model, which the loop
		// below reads.
		PixelGrabber grabber = new PixelGrabber(img, 0, 0, -1, -1, true);
		try {
			if (!grabber.grabPixels())
				return false;
		} catch (InterruptedException e) {
			return false;
		}
		int w = grabber.getWidth(), h = grabber.getHeight();
		if (w <= 0 || h <= 0)
			return false;
		// A negative size means the image's own size in pixels.
		if (width < 0)	width = w;
		if (height < 0)	height = h;
		int[] pix = (int[])grabber.getPixels();
		Color back = bg != null ? bg : m_background;
		// With y pointing up, the origin is set to the lower left corner of the target rectangle.
		m_code.append("gsave ").append(x(x)).append(' ').append(y(y+height)).append(" translate ")
			.append(len(width)).append(' ').append(len(height)).append(" scale\n");
		// The matrix [w 0 0 -h 0 h] maps the first pixel row to the top of the unit square.
		m_code.append(w).append(' ').append(h).append(" 8 [").append(w).append(" 0 0 -").append(h).append(" 0 ")
			.append(h).append("]\n{currentfile ").append(3*w).append(" string readhexstring pop} false 3 colorimage\n");
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int p = pix[j*w+i];
				int a = (p >>> 24);
				// The pixel is blended over the background by alpha. A black pixel with alpha 128
				// on white gives (0+255·127)/255 = 127.
				int r = ((p >> 16 & 255)*a+back.getRed()*(255-a))/255;
				int g = ((p >> 8 & 255)*a+back.getGreen()*(255-a))/255;
				int b = ((p & 255)*a+back.getBlue()*(255-a))/255;
				m_code.append(hex(r)).append(hex(g)).append(hex(b));
			}
			m_code.append('\n');
		}
		m_code.append("grestore\n");
		return true;
	}
	private static String hex(int v) {
		// There are always two hex digits: 10 gives "0a".
		return (v < 16 ? "0" : "")+Integer.toHexString(v);
	}
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return image(img, x, y, -1, -1, null);
	}
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return image(img, x, y, width, height, null);
	}
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		return image(img, x, y, -1, -1, bgcolor);
	}
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		return image(img, x, y, width, height, bgcolor);
	}
	/** The source rectangle is cut from the image first. */
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
							 int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
	}
	/** The source rectangle is cut from the image first. */
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
							 int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
		Image part = Toolkit.getDefaultToolkit().createImage(new java.awt.image.FilteredImageSource(img.getSource(),
			new java.awt.image.CropImageFilter(Math.min(sx1, sx2), Math.min(sy1, sy2), Math.abs(sx2-sx1), Math.abs(sy2-sy1))));
		return image(part, Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2-dx1), Math.abs(dy2-dy1), bgcolor);
	}
	/** The page keeps its code, nothing is freed; the state of the parent graphics is set again. */
	public void dispose() {
		if (m_parent != null)
			m_parent.setClipAbs(m_parent.m_clip);
	}
}
