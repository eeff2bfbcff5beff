package jv.geom;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;
import jv.vecmath.PdVector;

/**
 * Method menu of point sets and the base of the method menus of their subclasses.
 * The menu holds submenus (info, show, mark, remove, color, build), found by their labels,
 * whose items are methods found by their labels too: selecting an item calls applyMethod
 * with its label, then updates the geometry and the check boxes of the menu.
 */
public class PgPointSet_Menu extends Menu implements ActionListener, ItemListener {

	/** method indices, positions in m_pointSetMethod */
	public static final int MTHD_PRINT_VERTICES				=  0;
	public static final int MTHD_PRINT_BOUNDS				=  1;
	public static final int MTHD_SHOW_VERTICES				=  2;
	public static final int MTHD_SHOW_VERTEX_LABELS			=  3;
	public static final int MTHD_SHOW_VERTEX_NORMALS		=  4;
	public static final int MTHD_SHOW_VERTEX_COLORS			=  5;
	public static final int MTHD_MARK_ALL_VERTICES			=  6;
	public static final int MTHD_UNMARK_ALL_VERTICES		=  7;
	public static final int MTHD_REMOVE_MARKED_VERTICES		=  8;
	public static final int MTHD_REMOVE_VERTEX_COLORS		=  9;
	public static final int MTHD_REMOVE_VERTEX_NORMALS		= 10;
	public static final int MTHD_MAKE_VERTEX_COLOR_FROM_XYZ	= 11;
	public static final int MTHD_MAKE_VERTEX_COLOR_FROM_Z	= 12;
	public static final int MTHD_MAKE_VERTEX_COLOR_FROM_Z_HUE = 13;
	public static final int MTHD_IDENTIFY_VERTICES			= 14;
	public static final int MTHD_FLIP_ORIENTATION			= 15;

	/** method constant strings, distinct from those of the subclasses */
	public String[] m_pointSetMethod = {
		/**  0 */ PsConfig.getMessage(true, 21060, "Print Vertices"),
		/**  1 */ PsConfig.getMessage(true, 21061, "Print Bounding Box"),
		/**  2 */ PsConfig.getMessage(true, 21062, "Show Vertices"),
		/**  3 */ PsConfig.getMessage(true, 21063, "Show Vertex Labels"),
		/**  4 */ PsConfig.getMessage(true, 21064, "Show Vertex Normals"),
		/**  5 */ PsConfig.getMessage(true, 21065, "Show Vertex Colors"),
		/**  6 */ PsConfig.getMessage(true, 21066, "Mark All Vertices"),
		/**  7 */ PsConfig.getMessage(true, 21067, "Unmark All Vertices"),
		/**  8 */ PsConfig.getMessage(true, 21068, "Remove Marked Vertices"),
		/**  9 */ PsConfig.getMessage(true, 21069, "Remove Vertex Colors"),
		/** 10 */ PsConfig.getMessage(true, 21070, "Remove Vertex Normals"),
		/** 11 */ PsConfig.getMessage(true, 21071, "Vertex Color from XYZ"),
		/** 12 */ PsConfig.getMessage(true, 21072, "Vertex Color from Z"),
		/** 13 */ PsConfig.getMessage(true, 21073, "Vertex Color from Z Hue"),
		/** 14 */ PsConfig.getMessage(true, 21074, "Identify Equal Vertices"),
		/** 15 */ PsConfig.getMessage(true, 21075, "Flip Orientation"),
	};

	/** point set object */
	protected PgPointSet	m_pointSet;

	/** Constructor. */
	public PgPointSet_Menu() {
	}

	/**
	 * Initialize the menu for a geometry: its label is the name of the geometry, its
	 * submenus info, show, mark, remove, color and build get the point set methods.
	 */
	public void init(PsObject obj) {
		// The object must be a PgPointSet, otherwise the cast throws a ClassCastException.
		m_pointSet = (PgPointSet)obj;
		// A geometry without a name gets a generic menu label.
		setLabel(m_pointSet.getName() != null ? m_pointSet.getName() : PsConfig.getMessage(21121));

		String menuName = PsConfig.getMessage(21048);
		addMenuItem(menuName, m_pointSetMethod[MTHD_PRINT_VERTICES]);
		addMenuItem(menuName, m_pointSetMethod[MTHD_PRINT_BOUNDS]);

		menuName = PsConfig.getMessage(21049);
		addMenuItem(menuName, m_pointSetMethod[MTHD_SHOW_VERTICES], m_pointSet.isShowingVertices());
		// Check box items start with the geometry's current flags, and update keeps them in step.
		addMenuItem(menuName, m_pointSetMethod[MTHD_SHOW_VERTEX_LABELS], m_pointSet.getState(81));
		addMenuItem(menuName, m_pointSetMethod[MTHD_SHOW_VERTEX_NORMALS], m_pointSet.getState(60));

		menuName = PsConfig.getMessage(21050);
		addMenuItem(menuName, m_pointSetMethod[MTHD_MARK_ALL_VERTICES]);
		addMenuItem(menuName, m_pointSetMethod[MTHD_UNMARK_ALL_VERTICES]);

		menuName = PsConfig.getMessage(21051);
		addMenuItem(menuName, m_pointSetMethod[MTHD_REMOVE_MARKED_VERTICES]);
		addMenuItem(menuName, m_pointSetMethod[MTHD_REMOVE_VERTEX_COLORS]);
		addMenuItem(menuName, m_pointSetMethod[MTHD_REMOVE_VERTEX_NORMALS]);

		menuName = PsConfig.getMessage(21052);
		addMenuItem(menuName, m_pointSetMethod[MTHD_SHOW_VERTEX_COLORS], m_pointSet.isShowingVertexColors());
		addMenuItem(menuName, m_pointSetMethod[MTHD_MAKE_VERTEX_COLOR_FROM_XYZ]);
		addMenuItem(menuName, m_pointSetMethod[MTHD_MAKE_VERTEX_COLOR_FROM_Z]);
		addMenuItem(menuName, m_pointSetMethod[MTHD_MAKE_VERTEX_COLOR_FROM_Z_HUE]);

		menuName = PsConfig.getMessage(21053);
		addMenuItem(menuName, m_pointSetMethod[MTHD_IDENTIFY_VERTICES]);
		addMenuItem(menuName, m_pointSetMethod[MTHD_FLIP_ORIENTATION]);
	}

	/**
	 * Apply method.
	 * @param  method 	method string.
	 * @return true if method was executed.
	 */
	public boolean applyMethod(String method) {
		// The count is read before any method runs. Removing vertices changes it only after the
		// loops that use it.
		int num = m_pointSet.getNumVertices();
		// An unknown label falls through to default and returns false. perform then skips the
		// update, and a subclass menu can try its own methods.
		switch (PsMethodMenu.getIndexOfMethod(m_pointSetMethod, method)) {
			case MTHD_PRINT_VERTICES:
				PsDebug.message(m_pointSet.toString());
				return true;
			case MTHD_PRINT_BOUNDS:
				// getBounds returns null when there are no vertices.
				PdVector[] bnd = m_pointSet.getBounds();
				if (bnd == null)
					PsDebug.message("\t no vertices");
				else
					PsDebug.message("\t bounds min = "+toString(bnd[0])+", max = "+toString(bnd[1]));
				return true;
			case MTHD_SHOW_VERTICES:
				// The flag is toggled from the geometry's own state, not the check box. The update
				// afterwards sets the box to match.
				m_pointSet.showVertices(!m_pointSet.isShowingVertices());
				return true;
			case MTHD_SHOW_VERTEX_LABELS:
				m_pointSet.setState(81, !m_pointSet.getState(81));
				return true;
			case MTHD_SHOW_VERTEX_NORMALS:
				m_pointSet.setState(60, !m_pointSet.getState(60));
				return true;
			case MTHD_SHOW_VERTEX_COLORS:
				m_pointSet.showVertexColors(!m_pointSet.isShowingVertexColors());
				return true;
			case MTHD_MARK_ALL_VERTICES:
				for (int i=0; i<num; i++)
					m_pointSet.setTagVertex(i, 1);
				return true;
			case MTHD_UNMARK_ALL_VERTICES:
				for (int i=0; i<num; i++)
					m_pointSet.clearTagVertex(i, 1);
				return true;
			case MTHD_REMOVE_MARKED_VERTICES:
				// Tag 1 is the user's mark, tag 2 the one removal looks for.
				for (int i=0; i<num; i++)
					if (m_pointSet.getVertex(i).hasTag(1))
						m_pointSet.setTagVertex(i, 2);
				m_pointSet.removeMarkedVertices();
				return true;
			case MTHD_REMOVE_VERTEX_COLORS:
				// The show flag is cleared before the colours are dropped, so nothing asks to show
				// colours that no longer exist.
				m_pointSet.showVertexColors(false);
				m_pointSet.setVertexColors(null);
				return true;
			case MTHD_REMOVE_VERTEX_NORMALS:
				m_pointSet.setState(60, false);
				m_pointSet.setVertexNormals(null);
				return true;
			case MTHD_MAKE_VERTEX_COLOR_FROM_XYZ:
				m_pointSet.makeVertexColorsFromXYZ();
				// New colours are switched on at once so they become visible.
				m_pointSet.showVertexColors(true);
				return true;
			case MTHD_MAKE_VERTEX_COLOR_FROM_Z:
				m_pointSet.makeVertexColorsFromZ();
				m_pointSet.showVertexColors(true);
				return true;
			case MTHD_MAKE_VERTEX_COLOR_FROM_Z_HUE:
				m_pointSet.makeVertexColorsFromZHue();
				m_pointSet.showVertexColors(true);
				return true;
			case MTHD_IDENTIFY_VERTICES:
				// The vertex count may change here.
				PuCleanMesh.identifyVertices(m_pointSet);
				return true;
			case MTHD_FLIP_ORIENTATION:
				m_pointSet.flipOrientation();
				return true;
			default:
				return false;
		}
	}
	/** Get the entries of a vector as text. */
	private static String toString(PdVector v) {
		StringBuffer buf = new StringBuffer("(");
		for (int i=0; i<v.getSize(); i++)
			buf.append((i > 0 ? ", " : "")+v.m_data[i]);
		return buf.append(")").toString();
	}

	/**
	 * Update the check boxes of the menu from the flags of the geometry.
	 * @return false if the event is not the geometry of this menu
	 */
	public boolean update(Object event) {
		if (event == null || event != m_pointSet)
			return false;
		setState(PsConfig.getMessage(21049), MTHD_SHOW_VERTICES, m_pointSet.isShowingVertices());
		setState(PsConfig.getMessage(21049), MTHD_SHOW_VERTEX_LABELS, m_pointSet.getState(81));
		setState(PsConfig.getMessage(21049), MTHD_SHOW_VERTEX_NORMALS, m_pointSet.getState(60));
		setState(PsConfig.getMessage(21052), MTHD_SHOW_VERTEX_COLORS, m_pointSet.isShowingVertexColors());
		return true;
	}
	/** Set the state of the check box of a point set method, if it is in the menu. */
	private void setState(String menuName, int method, boolean state) {
		MenuItem item = getMenuItem(menuName, m_pointSetMethod[method]);
		// Plain items and missing items are skipped. The state is set only when it differs from
		// the current one.
		if (item instanceof CheckboxMenuItem && ((CheckboxMenuItem)item).getState() != state)
			((CheckboxMenuItem)item).setState(state);
	}

	/** Apply the method of a selected menu item, then update the geometry, which updates its menus. */
	private void perform(String method) {
		if (!applyMethod(method))
			return;
		m_pointSet.update(m_pointSet);
	}
	/** Handle the selection of a menu item. */
	public void actionPerformed(ActionEvent event) {
		// The item's label is the method string, so a relabelled item no longer matches any
		// method.
		perform(((MenuItem)event.getSource()).getLabel());
	}
	/** Handle the selection of a check box menu item. */
	public void itemStateChanged(ItemEvent event) {
		perform(((MenuItem)event.getSource()).getLabel());
	}

	//_________________________________________________________________ submenus
	/** Add a submenu with given label unless it exists. @return the submenu */
	public Menu addMenu(String menuName) {
		Menu menu = getMenu(menuName);
		if (menu == null) {
			menu = new Menu(menuName);
			add(menu);
		}
		return menu;
	}
	/** Get the submenu with given label, or null. */
	public Menu getMenu(String menuName) {
		// Submenus are matched by label, and the first match wins. Plain items with the same label
		// are ignored.
		for (int i=0; i<getItemCount(); i++)
			if (getItem(i) instanceof Menu && getItem(i).getLabel().equals(menuName))
				return (Menu)getItem(i);
		return null;
	}
	/** Check whether a submenu with given label exists. */
	public boolean hasMenu(String menuName) {
		return getMenu(menuName) != null;
	}
	/** Append a method item to a submenu, which is made if missing. */
	public MenuItem addMenuItem(String menuName, String method) {
		return insertMenuItem(-1, menuName, method, null);
	}
	/** Append a method check box with given state to a submenu, which is made if missing. */
	public CheckboxMenuItem addMenuItem(String menuName, String method, boolean state) {
		// The cast holds because a non-null state always makes a CheckboxMenuItem.
		return (CheckboxMenuItem)insertMenuItem(-1, menuName, method, Boolean.valueOf(state));
	}
	/**
	 * Insert a method item into a submenu, which is made if missing.
	 * @param pos	position in the submenu; negative or beyond the end appends
	 * @param state	null for a plain item, else the state of a check box item
	 */
	public MenuItem insertMenuItem(int pos, String menuName, String method, Boolean state) {
		Menu menu = addMenu(menuName);
		MenuItem item;
		if (state == null) {
			item = new MenuItem(method);
			item.addActionListener(this);
		} else {
			CheckboxMenuItem box = new CheckboxMenuItem(method, state.booleanValue());
			box.addItemListener(this);
			item = box;
		}
		// A negative position, or one at or beyond the end, appends the item.
		if (pos < 0 || pos >= menu.getItemCount())
			menu.add(item);
		else
			menu.insert(item, pos);
		return item;
	}
	/** Get the item of a method in a submenu, or null. */
	public MenuItem getMenuItem(String menuName, String method) {
		Menu menu = getMenu(menuName);
		if (menu == null)
			return null;
		for (int i=0; i<menu.getItemCount(); i++)
			if (method.equals(menu.getItem(i).getLabel()))
				return menu.getItem(i);
		return null;
	}
}
