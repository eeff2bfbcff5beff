package jv.object;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Top level window of the program. It closes itself when the user closes it, unless
 * another listener (the viewer) has taken it over and removed this frame as its own
 * window listener.
 */
public class PsMainFrame extends Frame implements WindowListener {
	/** Component shown in the centre, e.g. a display or an applet; may be null. */
	protected Component m_comp;

	/**
	 * Create an empty frame with a border layout.
	 * @param args arguments of the application; the frame needs none of them.
	 */
	public PsMainFrame(String title, String[] args) {
		this(null, title, args);
	}
	/**
	 * Create a frame showing a component in its centre, e.g. a display or an applet.
	 * @param args arguments of the application; the frame needs none of them.
	 */
	public PsMainFrame(Component comp, String title, String[] args) {
		super(title);
		setLayout(new BorderLayout());
		m_comp = comp;
		if (comp != null)
			add(comp, BorderLayout.CENTER);
		// The frame listens to itself; a viewer taking over the window removes this listener, and
		// then windowClosing below no longer runs.
		addWindowListener(this);
	}

	/** Place the frame so that the area inside its insets has the given bounds' size. */
	public void setInnerBounds(Rectangle r) {
		setInnerBounds(r.x, r.y, r.width, r.height);
	}
	/** Place the frame at x, y so that the area inside its insets is width by height. */
	public void setInnerBounds(int x, int y, int width, int height) {
		Insets in = getInsets();
		// E.g. insets top 22, left, right and bottom 4, inner 400 by 300 gives a frame of 408 by
		// 326. Before the frame is displayable its insets may be zero.
		setBounds(x, y, width + in.left + in.right, height + in.top + in.bottom);
		validate();
	}

	/** Close the frame; an applet shown in it is stopped and destroyed. */
	public void windowClosing(WindowEvent e) {
		setVisible(false);
		// The applet is stopped and destroyed before dispose releases the frame that holds it.
		if (m_comp instanceof Applet) {
			((Applet) m_comp).stop();
			((Applet) m_comp).destroy();
		}
		dispose();
	}
	public void windowOpened(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
}
