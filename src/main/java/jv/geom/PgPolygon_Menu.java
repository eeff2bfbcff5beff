/*
 * Builds and runs the polygon method menu on top of the point set menu. init stores the polygon in
 * m_polygon and adds its items to several menus, some as checkboxes set from the polygon's current
 * display flags. applyMethod takes a chosen label, lets the base menu try it first, and otherwise
 * finds its position in m_polygonMethod and runs the matching polygon method. update copies the
 * polygon's flags back into the checkboxes when the polygon itself is the event. init must run
 * before applyMethod, since applyMethod calls methods on m_polygon.
 */
package jv.geom;

import java.awt.CheckboxMenuItem;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;
import jv.project.PvDisplayIf;
import jv.vecmath.PiVector;

/**
 * This class is a realization of PgPointSet_Menu.
 * It implements the method menu for geometry objects
 * of type PgPolygon.
 *
 */
public class PgPolygon_Menu extends PgPointSet_Menu {

	/**
	 * The method indices are positions in m_polygonMethod. They must stay dense and in the same
	 * order as the array, because applyMethod maps a label to its index and then switches on these
	 * constants.
	 */
	public static final int MTHD_TRIANGULATE							=  0;
	public static final int MTHD_MAKE_NORMALS							=  1;
	public static final int MTHD_MAKE_VERTEX_NORMALS					=  2;
	public static final int MTHD_MAKE_BINORMALS							=  3;
	public static final int MTHD_MAKE_OFFSET_NORMALS					=  4;
	public static final int MTHD_MAKE_CURVATURE_NORMALS					=  5;
	public static final int MTHD_MAKE_EDGE_COLOR_FROM_LENGTH			=  6;
	public static final int MTHD_MAKE_EDGE_COLOR_FROM_XYZ				=  7;
	public static final int MTHD_MAKE_EDGE_COLOR_FROM_Z					=  8;
	public static final int MTHD_MAKE_EDGE_COLOR_FROM_Z_HUE				=  9;
	public static final int MTHD_MAKE_VERTEX_COLOR_FROM_LENGTH			= 10;
	public static final int MTHD_MAKE_EDGE_FROM_VERTEX_COLOR			= 11;
	public static final int MTHD_MAKE_VERTEX_FROM_EDGE_COLOR			= 12;
	public static final int MTHD_SHOW_EDGE_LABELS						= 13;
	public static final int MTHD_SHOW_EDGE_NORMALS						= 14;
	public static final int MTHD_SHOW_EDGE_COLORS						= 15;
	public static final int MTHD_SHOW_START_ARROW						= 16;
	public static final int MTHD_SHOW_END_ARROW							= 17;
	public static final int MTHD_CLOSED									= 18;
	public static final int MTHD_COMPUTE_LENGTH							= 19;
	public static final int MTHD_COMPUTE_CIRCLE							= 20;
	/**
	 * This is the last index, so m_polygonMethod must hold exactly 22 labels, positions 0 to 21,
	 * for every constant to find its label.
	 */
	public static final int MTHD_COMPUTE_EIGHT							= 21;

	/** Number of vertices of the circle and of the figure eight made from the menu. */
	public static final int NUM_CURVE_VERTICES							= 40;

	/** method constant strings */
	public String[] m_polygonMethod = {

		/**  0 */ PsConfig.getMessage(34200),
		/**  1 */ PsConfig.getMessage(34201),
		/**  2 */ PsConfig.getMessage(34202),
		/**  3 */ PsConfig.getMessage(34203),
		/**  4 */ PsConfig.getMessage(34204),
		/**  5 */ PsConfig.getMessage(34205),
		/**  6 */ PsConfig.getMessage(34206),
		/**  7 */ PsConfig.getMessage(34207),
		/**  8 */ PsConfig.getMessage(34208),
		/**  9 */ PsConfig.getMessage(34209),
		/** 10 */ PsConfig.getMessage(34210),
		/** 11 */ PsConfig.getMessage(34211),
		/** 12 */ PsConfig.getMessage(34212),
		/** 13 */ PsConfig.getMessage(34213),
		/** 14 */ PsConfig.getMessage(34214),
		/** 15 */ PsConfig.getMessage(34215),
		/** 16 */ PsConfig.getMessage(34216),
		/** 17 */ PsConfig.getMessage(34217),
		/** 18 */ PsConfig.getMessage(34218),
		/** 19 */ PsConfig.getMessage(34219),
		/** 20 */ PsConfig.getMessage(34220),
		/** 21 */ PsConfig.getMessage(34221),
	};


	/** polygon object */
	protected PgPolygon 		m_polygon;

	/**
	 * Constructor.
	 */
	public  PgPolygon_Menu()	{
	}

	/**
	 * Apply method.
	 * @param  method 	method string.
	 * @return true if method  was executed.
	 */
	public boolean applyMethod(String method)   {
		Enumeration	displays;
		PvDisplayIf display;

		// Base menu labels win: if the point set menu handles the label, no polygon method is
		// tried, even if the same text appears in m_polygonMethod.
		if (super.applyMethod(method))
			return true;

		// getIndexOfMethod gives the label's position in m_polygonMethod, or -1 if it is not
		// there; false then tells the caller that this menu did not handle it.
		int index=PsMethodMenu.getIndexOfMethod(m_polygonMethod,method);
		switch(index)	{
			case -1:
				return false;

			case MTHD_TRIANGULATE:
				PiVector trias[] = m_polygon.triangulate();
				// A failed triangulation has already warned, and nothing is added.
				if(trias == null)
					return true;
				// The triangles index the vertices of the polygon, so the new element set gets
				// copies of them and shows the area the polygon bounds beside the polygon.
				PgElementSet elementSet = new PgElementSet(m_polygon.getDimOfVertices());
				// The new name is the polygon's name, a space, then the same label as the
				// triangulate item, message 34200.
				elementSet.setName(m_polygon.getName()+" "+PsConfig.getMessage(34200));
				elementSet.setNumVertices(m_polygon.getNumVertices());
				elementSet.setVertices(m_polygon.getVertices());
				elementSet.setDimOfElements(3);
				elementSet.setNumElements(trias.length);
				elementSet.setElements(trias);
				// Normals are made only after the elements are set, because they are computed from
				// the triangles.
				elementSet.makeElementNormals();
				displays=m_polygon.getDisplays();
				// If getDisplays returns null, the loop does not run and the element set is added
				// to no display. Otherwise the same element set is added to every display of the
				// polygon, and each display is updated right away.
				while(displays!=null && displays.hasMoreElements())	{
					display=((PvDisplayIf)displays.nextElement());
					display.addGeometry(elementSet);
					display.update(display);
				}
				return true;

			// normals, shown once made

			case MTHD_MAKE_NORMALS:
				m_polygon.makeNormals();
				m_polygon.setState(60, true);
				return true;

			case MTHD_MAKE_VERTEX_NORMALS:
				m_polygon.makeVertexNormals();
				m_polygon.setState(60, true);
				return true;

			case MTHD_MAKE_BINORMALS:
				m_polygon.makeBiNormals();
				m_polygon.setState(60, true);
				return true;

			case MTHD_MAKE_OFFSET_NORMALS:
				m_polygon.makeOffsetNormals();
				m_polygon.setState(60, true);
				return true;

			case MTHD_MAKE_CURVATURE_NORMALS:
				m_polygon.makeCurvatureNormals();
				m_polygon.setState(60, true);
				return true;

			// colors, shown once made

			case MTHD_MAKE_EDGE_COLOR_FROM_LENGTH:
				m_polygon.makeEdgeColorsFromLength();
				// Colouring switches on the matching colour display, so the result is visible
				// without a second menu action.
				m_polygon.showEdgeColors(true);
				return true;

			case MTHD_MAKE_EDGE_COLOR_FROM_XYZ:
				m_polygon.makeEdgeColorsFromXYZ();
				m_polygon.showEdgeColors(true);
				return true;

			case MTHD_MAKE_EDGE_COLOR_FROM_Z:
				m_polygon.makeEdgeColorsFromZ();
				m_polygon.showEdgeColors(true);
				return true;

			case MTHD_MAKE_EDGE_COLOR_FROM_Z_HUE:
				m_polygon.makeEdgeColorsFromZHue();
				m_polygon.showEdgeColors(true);
				return true;

			case MTHD_MAKE_VERTEX_COLOR_FROM_LENGTH:
				m_polygon.makeVertexColorsFromLength();
				m_polygon.showVertexColors(true);
				return true;

			case MTHD_MAKE_EDGE_FROM_VERTEX_COLOR:
				// Without vertex colours the polygon warns and the edges keep their colours.
				if(m_polygon.makeEdgeFromVertexColors())
					m_polygon.showEdgeColors(true);
				return true;

			case MTHD_MAKE_VERTEX_FROM_EDGE_COLOR:
				if(m_polygon.makeVertexFromEdgeColors())
					m_polygon.showVertexColors(true);
				return true;

			// display flags

			case MTHD_SHOW_EDGE_LABELS:
				// Each display flag case inverts the polygon's current value. The checkbox is
				// brought back in line by update, not here.
				m_polygon.showEdgeLabels(!m_polygon.isShowingEdgeLabels());
				return true;

			case MTHD_SHOW_EDGE_NORMALS:
				m_polygon.showEdgeNormals(!m_polygon.isShowingEdgeNormals());
				return true;

			case MTHD_SHOW_EDGE_COLORS:
				m_polygon.showEdgeColors(!m_polygon.isShowingEdgeColors());
				return true;

			case MTHD_SHOW_START_ARROW:
				m_polygon.showPolygonStartArrow(!m_polygon.isShowingPolygonStartArrow());
				return true;

			case MTHD_SHOW_END_ARROW:
				m_polygon.showPolygonEndArrow(!m_polygon.isShowingPolygonEndArrow());
				return true;

			// build

			case MTHD_CLOSED:
				// Toggles between a closed and an open polygon; update later copies the new value
				// into the checkbox.
				m_polygon.setClosed(!m_polygon.isClosed());
				return true;

			case MTHD_COMPUTE_CIRCLE:
				// Both curves use NUM_CURVE_VERTICES, which is 40 vertices.
				m_polygon.computeCircle(NUM_CURVE_VERTICES, 1.);
				return true;

			case MTHD_COMPUTE_EIGHT:
				m_polygon.computeEight(NUM_CURVE_VERTICES);
				return true;

			// info

			case MTHD_COMPUTE_LENGTH:
				// Prints two lines through PsDebug: a heading with the polygon's name, then the
				// length on a tab-indented line.
				PsDebug.message(PsConfig.getMessage(34230)+" = "+m_polygon.getName());
				PsDebug.message("\t "+PsConfig.getMessage(34231)+" = "+m_polygon.getLength());
				return true;

			default:
				// This is reached only when a label is found in m_polygonMethod but its index has
				// no case here, for example after a label is added to the array without a matching
				// case.
				PsDebug.error("method string = "+method+" does not match a constant", this);
				return false;
		}

	}

	/**
	 * Update state of check box menu entries according to properties of
	 * observed object.
	 */
	public boolean update(Object event)	{

		// Only updates about this menu's own polygon are handled. Any other event returns false at
		// once and does not reach super.update.
		if (event == null || event != m_polygon)
			return false;  // non-relevant update.

		String menuName = PsConfig.getMessage(21049);
		// Each menu is checked before it is used. getMenuItem may return null, so every checkbox
		// is tested for null. A state is written only when it differs from the polygon's flag.
		if(hasMenu(menuName))	{
			CheckboxMenuItem cbMI=(CheckboxMenuItem) getMenuItem(menuName, m_polygonMethod[MTHD_SHOW_EDGE_LABELS]);
			if(cbMI!=null && cbMI.getState() != m_polygon.isShowingEdgeLabels())
				cbMI.setState(m_polygon.isShowingEdgeLabels());

			cbMI=(CheckboxMenuItem) getMenuItem(menuName, m_polygonMethod[MTHD_SHOW_EDGE_NORMALS]);
			if(cbMI!=null && cbMI.getState() != m_polygon.isShowingEdgeNormals())
				cbMI.setState(m_polygon.isShowingEdgeNormals());

			cbMI=(CheckboxMenuItem) getMenuItem(menuName, m_polygonMethod[MTHD_SHOW_START_ARROW]);
			if(cbMI!=null && cbMI.getState() != m_polygon.isShowingPolygonStartArrow())
				cbMI.setState(m_polygon.isShowingPolygonStartArrow());

			cbMI=(CheckboxMenuItem) getMenuItem(menuName, m_polygonMethod[MTHD_SHOW_END_ARROW]);
			if(cbMI!=null && cbMI.getState() != m_polygon.isShowingPolygonEndArrow())
				cbMI.setState(m_polygon.isShowingPolygonEndArrow());
		}

		// The edge colour checkbox lives in the colour menu, not with the other display flags.
		menuName = PsConfig.getMessage(21052);
		if(hasMenu(menuName))	{
			CheckboxMenuItem cbMI=(CheckboxMenuItem) getMenuItem(menuName, m_polygonMethod[MTHD_SHOW_EDGE_COLORS]);
			if(cbMI!=null && cbMI.getState() != m_polygon.isShowingEdgeColors())
				cbMI.setState(m_polygon.isShowingEdgeColors());
		}

		menuName = PsConfig.getMessage(21053);
		if(hasMenu(menuName))	{
			CheckboxMenuItem cbMI=(CheckboxMenuItem) getMenuItem(menuName, m_polygonMethod[MTHD_CLOSED]);
			if(cbMI!=null && cbMI.getState() != m_polygon.isClosed())
				cbMI.setState(m_polygon.isClosed());
		}

		// The base menu runs last, so its own checkboxes are synchronised after the polygon's.
		return super.update(event);
	}

	/**
	 * Initialize menu, set menu items.
	 */
	public void init(PsObject obj)	{

		// super.init runs first, so the base menus exist before the polygon items are added.
		super.init(obj);

		// The cast requires obj to be a PgPolygon; any other object throws a ClassCastException
		// here, after super.init has already run.
		m_polygon				= (PgPolygon) obj;
		String menuName 		= PsConfig.getMessage(21048);

		addMenuItem(menuName,m_polygonMethod[MTHD_COMPUTE_LENGTH]);

		menuName				=  PsConfig.getMessage(21049);
		getMenu(menuName).addSeparator();
		// Each checkbox starts from the polygon's current flag, and update keeps it correct
		// afterwards.
		addMenuItem(menuName,m_polygonMethod[MTHD_SHOW_EDGE_LABELS],m_polygon.isShowingEdgeLabels());
		addMenuItem(menuName,m_polygonMethod[MTHD_SHOW_EDGE_NORMALS],m_polygon.isShowingEdgeNormals());
		addMenuItem(menuName,m_polygonMethod[MTHD_SHOW_START_ARROW],m_polygon.isShowingPolygonStartArrow());
		addMenuItem(menuName,m_polygonMethod[MTHD_SHOW_END_ARROW],m_polygon.isShowingPolygonEndArrow());

		// Color

		menuName				=  PsConfig.getMessage(21052);
		// The two vertex colour items come first, then a separator, then the edge colour toggle
		// and the edge colour makers.
		addMenuItem(menuName,m_polygonMethod[MTHD_MAKE_VERTEX_COLOR_FROM_LENGTH]);
		addMenuItem(menuName,m_polygonMethod[MTHD_MAKE_VERTEX_FROM_EDGE_COLOR]);

		getMenu(menuName).addSeparator();

		addMenuItem(menuName,m_polygonMethod[MTHD_SHOW_EDGE_COLORS],m_polygon.isShowingEdgeColors());
		addMenuItem(menuName,m_polygonMethod[MTHD_MAKE_EDGE_COLOR_FROM_LENGTH]);
		addMenuItem(menuName,m_polygonMethod[MTHD_MAKE_EDGE_COLOR_FROM_XYZ]);
		addMenuItem(menuName,m_polygonMethod[MTHD_MAKE_EDGE_COLOR_FROM_Z]);
		addMenuItem(menuName,m_polygonMethod[MTHD_MAKE_EDGE_COLOR_FROM_Z_HUE]);
		addMenuItem(menuName,m_polygonMethod[MTHD_MAKE_EDGE_FROM_VERTEX_COLOR]);

		// Build.

		menuName					= PsConfig.getMessage(21053);
		// getMenu is used here without a null check, so this menu must already exist once
		// super.init has returned.
		getMenu(menuName).addSeparator();
		addMenuItem(menuName,m_polygonMethod[MTHD_CLOSED],m_polygon.isClosed());
		addMenuItem(menuName,m_polygonMethod[MTHD_TRIANGULATE]);
		getMenu(menuName).addSeparator();
		addMenuItem(menuName,m_polygonMethod[MTHD_COMPUTE_CIRCLE]);
		addMenuItem(menuName,m_polygonMethod[MTHD_COMPUTE_EIGHT]);

		// Unlike the earlier menus, the normals menu is created here with addMenu before any items
		// are added to it.
		menuName  			= PsConfig.getMessage(21228);
		addMenu(menuName);

		// None of the five normal items is a checkbox; applyMethod sets the same state flag after
		// each of them.
		addMenuItem(menuName,m_polygonMethod[MTHD_MAKE_NORMALS]);
		addMenuItem(menuName,m_polygonMethod[MTHD_MAKE_VERTEX_NORMALS]);
		addMenuItem(menuName,m_polygonMethod[MTHD_MAKE_BINORMALS]);
		addMenuItem(menuName,m_polygonMethod[MTHD_MAKE_OFFSET_NORMALS]);
		addMenuItem(menuName,m_polygonMethod[MTHD_MAKE_CURVATURE_NORMALS]);
	}
}
