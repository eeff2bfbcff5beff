package jv.objectGui;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;

import jv.number.PuString;
import jv.object.PsConfig;

/**
 * Label showing a text of several lines, split at line breaks.
 */
public class PsMultiLineLabel extends Canvas {
	/** Space around the text. */
	private static final int MARGIN = 4;
	/** Lines of the text. */
	protected String[] m_line;
	/** Alignment of the lines: Label.LEFT, Label.CENTER or Label.RIGHT. */
	protected int m_alignment = Label.LEFT;

	/** Create an empty label. */
	public PsMultiLineLabel() {
		this("");
	}
	/** Create a label showing a text. */
	public PsMultiLineLabel(String text) {
		setText(text);
	}

	/** Set the text, lines separated by line breaks. */
	public void setText(String text) {
		// Split at line breaks; m_line is replaced, never changed in place.
		m_line = PuString.splitString(text, '\n');
		// Invalidated so the container lays out again for the new size.
		invalidate();
		repaint();
	}
	/** Set the alignment of the lines: Label.LEFT (0), Label.CENTER (1) or Label.RIGHT (2). */
	public void setAlignment(int alignment) {
		m_alignment = alignment;
		repaint();
	}

	/** Size of the longest line by the number of lines. */
	public Dimension getPreferredSize() {
		// Before it is shown in a container the label may have no font yet.
		FontMetrics fm = getFontMetrics(getFont() != null ? getFont() : PsConfig.getFont(0));
		int w = 0;
		for (int i = 0; i < m_line.length; i++)
			w = Math.max(w, fm.stringWidth(m_line[i]));
		// E.g. 3 lines, longest 50 pixels, line height 15 gives 58 by 53.
		return new Dimension(w + 2*MARGIN, m_line.length*fm.getHeight() + 2*MARGIN);
	}
	/**
	 * Minimum equals preferred so a layout cannot shrink the label and cut lines.
	 */
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/** Draw the lines. */
	public void paint(Graphics g) {
		FontMetrics fm = g.getFontMetrics();
		int width = getSize().width;
		// Baseline of the first line, one ascent below the margin.
		int y = MARGIN + fm.getAscent();
		for (int i = 0; i < m_line.length; i++, y += fm.getHeight()) {
			int w = fm.stringWidth(m_line[i]);
			int x = MARGIN;
			if (m_alignment == Label.CENTER)
				x = (width - w)/2;
			else if (m_alignment == Label.RIGHT)
				x = width - w - MARGIN;
			g.drawString(m_line[i], x, y);
		}
	}
}
