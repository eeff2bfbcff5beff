package jv.object;

import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextComponent;

/**
 * Base of all inspector panels: a panel with a title, separating lines, insets and a border,
 * which shows an object (its father) and takes part in the update chain. Components added
 * without another layout are stacked from top to bottom.
 * The static setters change a component only if its state differs, so they cause no
 * needless repaints or events.
 */
public class PsPanel extends Panel implements PsUpdateIf {
	/** Border types: none, a line, a raised 3D frame. */
	public static final int BORDER_NONE = 0, BORDER_LINE = 1, BORDER_RAISED = 2;

	/** Father object shown by this panel. */
	protected PsUpdateIf m_father;
	/** Title label, null until a title is set. */
	protected Label m_lTitle;
	/** Type of the border drawn around the panel. */
	protected int m_borderType = BORDER_NONE;
	/** Empty space at top and bottom inside the border. */
	protected int m_insetSizeVer;
	/** Empty space at left and right inside the border. */
	protected int m_insetSizeHor;
	/** Extra empty space at top and bottom. */
	protected int m_insetSizeVerExtra;
	/** Language this panel was built in. */
	protected String m_language;

	/** Create a panel stacking its components vertically. */
	public PsPanel() {
		// Stacked with 1 pixel between components.
		this(new PsStackLayout(1));
	}
	/** Create a panel with a layout. */
	public PsPanel(LayoutManager layout) {
		super(layout);
		// Recorded so assureInspector can tell a panel built in another language and rebuild it.
		m_language = PsConfig.getLanguage();
	}

	/** Build the panel anew: remove its components and title. Subclasses add theirs afterwards. */
	public void init() {
		removeAll();
		// removeAll dropped the title label too; getTitle is null until a new title is set.
		m_lTitle = null;
		m_language = PsConfig.getLanguage();
	}

	/** Get the language this panel was built in. */
	public String getLanguage() {
		return m_language;
	}

	/** Get the father object shown by this panel. */
	public PsUpdateIf getFather() {
		return m_father;
	}
	/** Set the father object shown by this panel. */
	public void setParent(PsUpdateIf parent) {
		m_father = parent;
	}
	/**
	 * Refresh the panel from an event; subclasses handle their father. A plain panel
	 * shows nothing of an object, so it returns false: the event was not handled.
	 */
	public boolean update(Object event) {
		return false;
	}

	/** Set the title text, creating the title label in header font if needed; see addTitle. */
	public void setTitle(String title) {
		if (m_lTitle == null) {
			m_lTitle = new Label(title);
			m_lTitle.setFont(PsConfig.getFont(3));
		} else
			m_lTitle.setText(title);
	}
	/** Get the title label, null if no title was set. */
	public Label getTitle() {
		return m_lTitle;
	}
	/** Set the title and add its label to the panel. */
	public void addTitle(String title) {
		setTitle(title);
		// Calling again reuses the label, and adding a component already in the container moves it
		// to the end instead of adding it twice.
		add(m_lTitle);
	}
	/** Add a sub title label in the smaller header font. */
	public void addSubTitle(String title) {
		Label label = new Label(title);
		label.setFont(PsConfig.getFont(4));
		add(label);
	}
	/** Add a horizontal separating line of given thickness. */
	public void addLine(int thickness) {
		add(new Line(thickness));
	}

	/** Horizontal separating line. */
	private static class Line extends Canvas {
		private final int m_thickness;
		Line(int thickness) {
			m_thickness = thickness;
		}
		public Dimension getPreferredSize() {
			// Width 10 is a placeholder, the stack layout stretches it to full width; thickness 1
			// gives height 6.
			return new Dimension(10, 2*m_thickness + 4);
		}
		public void paint(Graphics g) {
			// Gray band above a white band of equal thickness, centred; e.g. height 6, thickness
			// 1: gray row 2, white row 3.
			int y = (getSize().height - 2*m_thickness)/2;
			g.setColor(Color.gray);
			g.fillRect(0, y, getSize().width, m_thickness);
			g.setColor(Color.white);
			g.fillRect(0, y+m_thickness, getSize().width, m_thickness);
		}
	}

	/** Set the type of the border: BORDER_NONE, BORDER_LINE or BORDER_RAISED. */
	public void setBorderType(int type) {
		m_borderType = type;
	}
	/** Set the empty space on all sides inside the border. */
	public void setInsetSize(int size) {
		m_insetSizeVer = size;
		m_insetSizeHor = size;
	}
	/** Set the empty space at left and right inside the border. */
	public void setInsetSizeHorizontal(int size) {
		m_insetSizeHor = size;
	}
	/** Get the insets: border width plus empty space. */
	public Insets getInsets() {
		// Two pixels for either border, since the raised border draws two lines per side; e.g.
		// raised, inset 5, no extra gives 7 on all sides.
		int b = (m_borderType == BORDER_NONE) ? 0 : 2;
		int v = b + m_insetSizeVer + m_insetSizeVerExtra;
		return new Insets(v, b + m_insetSizeHor, v, b + m_insetSizeHor);
	}
	/** Paint the border. */
	public void paint(Graphics g) {
		// The border is drawn after the contents so it lies on top.
		super.paint(g);
		if (m_borderType != BORDER_NONE)
			drawBorder(g, m_borderType, new Rectangle(0, 0, getSize().width, getSize().height));
	}

	/** Draw a border of given type along the inside of a rectangle, a line in dark gray. */
	public static void drawBorder(Graphics g, int type, Rectangle r) {
		drawBorder(g, type, r, Color.darkGray);
	}
	/** Draw a border of given type along the inside of a rectangle; a line takes the color. */
	public static void drawBorder(Graphics g, int type, Rectangle r, Color color) {
		Color old = g.getColor();
		if (type == BORDER_LINE) {
			g.setColor(color);
			// drawRect covers width+1 by height+1 pixels, hence the -1 to stay inside.
			g.drawRect(r.x, r.y, r.width-1, r.height-1);
		} else if (type == BORDER_RAISED) {
			// Two lines each side, lit from the top left.
			for (int i = 0; i < 2; i++) {
				// Ring i is inset by i pixels: outer ring white and black, inner ring light gray
				// and gray.
				int x0 = r.x+i, y0 = r.y+i, x1 = r.x+r.width-1-i, y1 = r.y+r.height-1-i;
				g.setColor(i == 0 ? Color.white : Color.lightGray);
				g.drawLine(x0, y0, x1, y0);
				g.drawLine(x0, y0, x0, y1);
				g.setColor(i == 0 ? Color.black : Color.gray);
				g.drawLine(x0, y1, x1, y1);
				g.drawLine(x1, y0, x1, y1);
			}
		}
		// Restored so the caller's Graphics keeps its color.
		g.setColor(old);
	}

	/** Set the background of this panel and all its components. */
	public void setBackColor(Color color) {
		setBackColor(this, color);
	}
	private static void setBackColor(Component c, Color color) {
		c.setBackground(color);
		if (c instanceof Container) {
			Component[] comp = ((Container) c).getComponents();
			for (int i = 0; i < comp.length; i++)
				setBackColor(comp[i], color);
		}
	}

	/** Enable or disable this panel and all its components. */
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		Component[] comp = getComponents();
		for (int i = 0; i < comp.length; i++)
			setEnabled(comp[i], flag);
	}
	/** Enable or disable a component, and all components inside a container. */
	public static void setEnabled(Component c, boolean flag) {
		// A nested PsPanel recurses through its own setEnabled override; returning here keeps its
		// children from being visited twice.
		if (c instanceof PsPanel) {
			c.setEnabled(flag);
			return;
		}
		// Changed only when different, to avoid needless repaints and events.
		if (c.isEnabled() != flag)
			c.setEnabled(flag);
		if (c instanceof Container) {
			Component[] comp = ((Container) c).getComponents();
			for (int i = 0; i < comp.length; i++)
				setEnabled(comp[i], flag);
		}
	}
	/** Set the state of a checkbox. */
	public static void setState(Checkbox c, boolean state) {
		if (c.getState() != state)
			c.setState(state);
	}
	/** Set the text of a text field or area. */
	public static void setText(TextComponent t, String text) {
		if (!t.getText().equals(text))
			t.setText(text);
	}
	/** Set the text of a label. */
	public static void setText(Label l, String text) {
		// Order is reversed to the text field case: text must not be null here, the label's text
		// may be.
		if (!text.equals(l.getText()))
			l.setText(text);
	}
	/** Select an item of a choice. */
	public static void select(Choice c, int index) {
		if (c.getSelectedIndex() != index)
			c.select(index);
	}
	/** Select a checkbox of a group. */
	public static void setSelectedCheckbox(CheckboxGroup g, Checkbox c) {
		// Compared by identity, not by label.
		if (g.getSelectedCheckbox() != c)
			g.setSelectedCheckbox(c);
	}
}
