/*
 * Builds and runs the method menu for a PgElementSet, adding element, edge, boundary, color,
 * texture and normal commands to the point-set menu it extends. init registers the entries under
 * several localized submenus and stores the geometry in m_elementSet, which applyMethod and update
 * both use, so init must run before either. applyMethod first offers the chosen label to the
 * superclass, then maps it to a position in m_elementSetMethod and calls the matching geometry
 * operation. update is called with a changed object and, when that object is the observed set,
 * brings the checkbox items' enabled and checked states back in line with its display flags before
 * passing the event to the superclass.
 */
package jv.geom;

import java.awt.CheckboxMenuItem;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.vecmath.PiVector;

/**
 * This class is a realization of PgPointSet_Menu.
 * It implements the method menu for geometry objects
 * of type PgElementSet.
 *
 */
public class PgElementSet_Menu extends PgPointSet_Menu {

	/** method indices */
	public static final int MTHD_CLOSE_BOUNDARY							=  0;
	/**
	 * Each constant is the position of its label in m_elementSetMethod, and applyMethod switches
	 * on that position, so a new command needs a constant and a string at the same index.
	 */
	public static final int MTHD_CONSTRAIN_BOUNDARY						=  1;
	public static final int MTHD_CHECK_NEIGHBOUR						=  2;
	public static final int MTHD_MAKE_NEIGHBOUR							=  3;
	public static final int MTHD_MAKE_VERTEX_NORMALS					=  4;
	public static final int MTHD_MAKE_ELEMENT_NORMALS					=  5;
	public static final int MTHD_REMOVE_UNUSED_VERTICES					=  6;
	public static final int MTHD_MARK_ELEMENTS      					=  7;
	public static final int MTHD_UNMARK_ELEMENTS      					=  8;
	public static final int MTHD_REMOVE_MARKED_ELEMENTS  				=  9;
	public static final int MTHD_SHOW_MARKED_ELEMENTS					= 10;
	public static final int MTHD_MARK_EDGES								= 11;
	public static final int MTHD_UNMARK_EDGES							= 12;
	public static final int MTHD_REMOVE_MARKED_EDGES					= 13;
	public static final int MTHD_SHOW_MARKED_EDGES						= 14;
	public static final int MTHD_MARK_BOUNDARIES        				= 15;
	public static final int MTHD_UNMARK_BOUNDARIES      				= 16;
	public static final int MTHD_REMOVE_MARKED_BOUNDARIES				= 17;
	public static final int MTHD_SHOW_MARKED_BOUNDARIES					= 18;
	public static final int MTHD_SHOW_BACKFACE							= 19;
	public static final int MTHD_COMPUTE_AREA							= 20;
	public static final int MTHD_COMPUTE_VOLUME							= 21;
	public static final int MTHD_COMPUTE_L2NORM							= 22;
	public static final int MTHD_TRIANGULATE     						= 23;
	public static final int MTHD_FLIP_EDGES      						= 24;
	public static final int MTHD_REFINE_INTO_FOUR 						= 25;
	public static final int MTHD_PRINT_EDGE_LIST 						= 26;
	public static final int MTHD_PRINT_BND_LIST							= 27;
	public static final int MTHD_SHOW_GLOBAL_ELEMENT_COLOR				= 28;
	public static final int MTHD_MAKE_ELEMENT_COLOR_FROM_XYZ			= 29;
	public static final int MTHD_MAKE_ELEMENT_COLOR_FROM_Z				= 30;
	public static final int MTHD_MAKE_ELEMENT_COLOR_FROM_Z_HUE			= 31;
	public static final int MTHD_SHOW_EDGE_LABELS						= 32;
	public static final int MTHD_SHOW_ELEMENT_LABELS					= 33;
	public static final int MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR			= 34;
	public static final int MTHD_SHOW_FRONT_COLOR_ON_BACK				= 35;
	public static final int MTHD_SHOW_ELEMENT_NORMAL_ARROW				= 36;
	public static final int MTHD_RESET_BOUNDARY_NORMALS					= 37;
	public static final int MTHD_SHOW_ELEMENT_TEXTURE					= 38;
	public static final int MTHD_MARK_ALL_ELEMENTS      				= 39;
	public static final int MTHD_UNMARK_ALL_ELEMENTS    				= 40;
	public static final int MTHD_REMOVE_ELEMENT_COLORS 					= 41;
	public static final int MTHD_REMOVE_ELEMENT_NORMALS 				= 42;
	public static final int MTHD_REMOVE_ELEMENT_TEXTURE 				= 43;
	public static final int MTHD_ELEMENT_FROM_VERTEX_TEXTURE 			= 44;
	public static final int MTHD_INVERT_ELEMENT_MARKS 					= 45;
	public static final int MTHD_SHOW_SILHOUETTE 						= 46;
	public static final int MTHD_REMOVE_BOUNDARY 						= 47;
	public static final int MTHD_REMOVE_MARKED_VERTICES_KEEP_E 			= 48;
	public static final int MTHD_REMOVE_MARKED_ELEMENTS_KEEP_V			= 49;

	/**
	 * From here on the labels in m_elementSetMethod come from message keys outside the run used
	 * for entries 0 to 47, so only the array order fixes each index, not the key number.
	 */
	public static final int MTHD_SHOW_GLOBAL_EDGE_COLOR					= 50;
	public static final int MTHD_EDGE_COLOR_FROM_ELEMENT				= 51;
	public static final int MTHD_EDGE_COLOR_FROM_VERTEX					= 52;
	public static final int MTHD_MAKE_VERTEX_COLOR_FROM_ELEMENT			= 53;
	public static final int MTHD_MAKE_ELEMENT_COLOR_FROM_VERTEX			= 54;

	public static final int MTHD_SHOW_GOURAUD_SHADING					= 55;
	public static final int MTHD_SHOW_ELEMENT_SHADING					= 56;
	public static final int MTHD_SHOW_ELEMENT_COLOR_FROM_VERTEX			= 57;
	public static final int MTHD_REMOVE_ELEMENT_BACK_COLORS				= 58;
	public static final int MTHD_EXTRACT_BOUNDARY_POLYGONS 				= 59;


	/** method constant strings */
    public String[] m_elementSetMethod = {

		/**  0 */ PsConfig.getMessage(21000),
		/**  1 */ PsConfig.getMessage(21001),
		/**  2 */ PsConfig.getMessage(21002),
		/**  3 */ PsConfig.getMessage(21003),
		/**  4 */ PsConfig.getMessage(21004),
		/**  5 */ PsConfig.getMessage(21005),
		/**  6 */ PsConfig.getMessage(21006),
		/**  7 */ PsConfig.getMessage(21007) + " " + "(n)",
		/**  8 */ PsConfig.getMessage(21008) + " " + "(shift-u)",
		/**  9 */ PsConfig.getMessage(21009),
		/** 10 */ PsConfig.getMessage(21010),
		/** 11 */ PsConfig.getMessage(21011),
		/** 12 */ PsConfig.getMessage(21012),
		/** 13 */ PsConfig.getMessage(21013),
		/** 14 */ PsConfig.getMessage(21014),
		/** 15 */ PsConfig.getMessage(21015),
		/** 16 */ PsConfig.getMessage(21016),
		/** 17 */ PsConfig.getMessage(21017),
		/** 18 */ PsConfig.getMessage(21018),
		/** 19 */ PsConfig.getMessage(21019),
		/** 20 */ PsConfig.getMessage(21020),
		/** 21 */ PsConfig.getMessage(21021),
		/** 22 */ PsConfig.getMessage(21022),
		/** 23 */ PsConfig.getMessage(21023),
		/** 24 */ PsConfig.getMessage(21024),
		/** 25 */ PsConfig.getMessage(21025),
		/** 26 */ PsConfig.getMessage(21026),
		/** 27 */ PsConfig.getMessage(21027),
		/** 28 */ PsConfig.getMessage(21028),
		/** 29 */ PsConfig.getMessage(21029),
		/** 30 */ PsConfig.getMessage(21030),
		/** 31 */ PsConfig.getMessage(21031),
		/** 32 */ PsConfig.getMessage(21032),
		/** 33 */ PsConfig.getMessage(21033),
		/** 34 */ PsConfig.getMessage(21034),
		/** 35 */ PsConfig.getMessage(21035),
		/** 36 */ PsConfig.getMessage(21036),
		/** 37 */ PsConfig.getMessage(21037),
		/** 38 */ PsConfig.getMessage(21038),
		/** 39 */ PsConfig.getMessage(21039),
		/** 40 */ PsConfig.getMessage(21040),
		/** 41 */ PsConfig.getMessage(21041),
		/** 42 */ PsConfig.getMessage(21042),
		/** 43 */ PsConfig.getMessage(21043),
		/** 44 */ PsConfig.getMessage(21044),
		/** 45 */ PsConfig.getMessage(21045),
		/** 46 */ PsConfig.getMessage(21046),
		/** 47 */ PsConfig.getMessage(21047),
		/** 48 */ PsConfig.getMessage(21193),
		/** 49 */ PsConfig.getMessage(21194),
		/** 50 */ PsConfig.getMessage(21196),
		/** 51 */ PsConfig.getMessage(21197),
		/** 52 */ PsConfig.getMessage(21208),
		/** 53 */ PsConfig.getMessage(21198),
		/** 54 */ PsConfig.getMessage(21199),
		/** 55 */ PsConfig.getMessage(21200),
		/** 56 */ PsConfig.getMessage(21201),
		/** 57 */ PsConfig.getMessage(21202),
		/** 58 */ PsConfig.getMessage(21133),
		/** 59 */ PsConfig.getMessage(21227),
	};


	/** element set object */
	protected PgElementSet 		m_elementSet;

	/** display mode that was active when changing from/to mark mode.*/
	private int					m_prevDisplayMode		= -1;

	/**
	 * Constructor.
	 */
	public  PgElementSet_Menu()	{
	}

	/**
	 * Apply method.
	 * @param  method 	method string.
	 * @return true if method  was executed.
	 */
	public boolean applyMethod(String method)   {
		// Several cases below reuse these two locals to walk the displays that show the geometry.
		Enumeration	displays;
		PvDisplayIf display;

		// The superclass gets the first chance, so a label it recognizes is never looked up in
		// this class's table.
		if (super.applyMethod(method))
			return true;

		// The lookup is against the full label, so entries 7 and 8 only match with their shortcut
		// suffix appended.
		int index=PsMethodMenu.getIndexOfMethod(m_elementSetMethod,method);
		switch(index)	{
			// An index of -1 is treated as no match; returning false lets the caller try other
			// menus.
			case -1:
				return false;

			case MTHD_CLOSE_BOUNDARY:
				m_elementSet.close();
				return true;

			case MTHD_CONSTRAIN_BOUNDARY:
				// A set without boundaries is left unchanged but the call still counts as handled.
				if(!m_elementSet.hasBoundary())
					return true;
				PgBndPolygon bp[]	= m_elementSet.getBoundaries();
				for(int i=0; i<bp.length; i++)	{
					// Boundaries carrying tag 2 are skipped, and a failed constrain only logs a
					// warning with the array position, so the remaining boundaries are still
					// processed.
					if(bp[i].hasTag(2))
						continue;
					if(!bp[i].constrain())
						PsDebug.warning("constrain failed on bnd = "+i);
				}
				return true;

			case MTHD_TRIANGULATE:
				PgElementSet.triangulate(m_elementSet);
				return true;

			case MTHD_REMOVE_UNUSED_VERTICES:
				m_elementSet.removeUnusedVertices();
				return true;

			case MTHD_CHECK_NEIGHBOUR:
				m_elementSet.checkNeighbour(true);
				return true;

			case MTHD_MAKE_NEIGHBOUR:
				m_elementSet.makeNeighbour();
				return true;

			case MTHD_MAKE_VERTEX_NORMALS:
				m_elementSet.makeVertexNormals();
				return true;

			case MTHD_MAKE_ELEMENT_NORMALS:
				m_elementSet.makeElementNormals();
				return true;

			case MTHD_MARK_ELEMENTS:
				displays=m_elementSet.getDisplays();
				while(displays!=null && displays.hasMoreElements())	{
					display=(PvDisplayIf) displays.nextElement();
					// The mode is overwritten for every display, so with several displays
					// m_prevDisplayMode ends up holding the mode of the last one enumerated; the
					// remove-marked case later restores all displays to that single value.
					m_prevDisplayMode = display.getMajorMode();
					display.setMajorMode(10);
				}
				return true;

			case MTHD_UNMARK_ELEMENTS:
				displays=m_elementSet.getDisplays();
				while(displays!=null && displays.hasMoreElements())	{
					display=(PvDisplayIf) displays.nextElement();
					// Same as the mark case but switches to major mode 11; it also records the
					// previous mode, so either case arms the restore in the remove-marked case.
					m_prevDisplayMode = display.getMajorMode();
					display.setMajorMode(11);
				}
				return true;

			case MTHD_INVERT_ELEMENT_MARKS:
				// Tag 1 is the mark that the mark-all, unmark-all and invert cases work on;
				// inverting flips it per element, e.g. element 0 marked and element 1 unmarked
				// become element 0 unmarked and element 1 marked.
				int elm_cnt = m_elementSet.getNumElements();
				for(int j=0; j<elm_cnt; j++)	{
					if(m_elementSet.getElement(j).hasTag(1))
						m_elementSet.getElement(j).clearTag(1);
					else
						m_elementSet.getElement(j).setTag(1);
				}
				return true;

			case MTHD_MARK_ALL_ELEMENTS:
				elm_cnt=m_elementSet.getNumElements();
				for(int j=0; j<elm_cnt; j++)
					m_elementSet.getElement(j).setTag(1);
				return true;

			case MTHD_UNMARK_ALL_ELEMENTS:
				elm_cnt=m_elementSet.getNumElements();
				for(int j=0; j<elm_cnt; j++)
					m_elementSet.getElement(j).clearTag(1);
				return true;

			case MTHD_REMOVE_MARKED_ELEMENTS:
			case MTHD_REMOVE_MARKED_ELEMENTS_KEEP_V:
				// Both removal variants share this code; they differ only in whether unused
				// vertices are dropped afterwards.
				PiVector elm[]	=	m_elementSet.getElements();
				// The loop runs from the last element down to 0 and copies tag 1 onto tag 2, which
				// removeMarkedElements then acts on.
				int	i	=	m_elementSet.getNumElements()-1;

				// tag marked elements for removal
				for(; i>=0; i--)
					if(elm[i].hasTag(1))
						elm[i].setTag(2);

				m_elementSet.removeMarkedElements();

				// Only the plain variant removes vertices left without elements; the keep-vertices
				// variant leaves every vertex in place.
				if(index==MTHD_REMOVE_MARKED_ELEMENTS)
					m_elementSet.removeUnusedVertices();

				// A mode is restored only if a mark or unmark command stored one; resetting to -1
				// keeps a second removal from switching the displays again.
				if(m_prevDisplayMode != -1)	{
					displays=m_elementSet.getDisplays();
					while(displays!=null && displays.hasMoreElements())
						((PvDisplayIf)displays.nextElement()).setMajorMode(m_prevDisplayMode);
					m_prevDisplayMode=-1;
				}
				return true;

			case MTHD_SHOW_BACKFACE:
				// Like the other show commands, this toggles by passing the inverse of the current
				// flag.
				m_elementSet.showBackface(!m_elementSet.isShowingBackface());
				return true;

			case MTHD_SHOW_MARKED_ELEMENTS:
				m_elementSet.showTaggedElements(!m_elementSet.isShowingTaggedElements());
				return true;

			case MTHD_COMPUTE_AREA:
				PsDebug.message(PsConfig.getMessage(33024)+" = "+m_elementSet.getName());
				// Area, volume and L2 norm are each printed as two lines: the geometry's name,
				// then the tab-indented value.
				PsDebug.message("\t "+PsConfig.getMessage(33025)+" = "+m_elementSet.getArea());
				return true;

			case MTHD_COMPUTE_VOLUME:
				PsDebug.message(PsConfig.getMessage(33026)+" = "+m_elementSet.getName());
				PsDebug.message("\t "+PsConfig.getMessage(33027)+" = "+m_elementSet.getVolume());
				return true;

			case MTHD_COMPUTE_L2NORM:
				PsDebug.message(PsConfig.getMessage(33028)+" = "+m_elementSet.getName());
				PsDebug.message("\t "+PsConfig.getMessage(33029)+" = "+m_elementSet.getL2Norm());
				// The L2 matrix is computed after the norm is printed; its result is not kept
				// here.
				m_elementSet.getL2Matrix(null);
				return true;

			case MTHD_EXTRACT_BOUNDARY_POLYGONS:
				PgPolygon pgonList[] = null;
				PgJvxSrc jvx = null;
				// With no boundary list, or an empty one, a message is printed and no polygons are
				// created.
				if(m_elementSet.m_bndList == null || m_elementSet.m_bndList.length == 0) {
					PsDebug.message("\t "+PsConfig.getMessage(33021));
					return true;
				}
				int num_bnds	= m_elementSet.getNumBoundaries();
				int dim_vert	= m_elementSet.getDimOfVertices();
				// The polygon array is sized from getNumBoundaries but indexed like m_bndList;
				// boundaries carrying tag 2 get no polygon.
				pgonList		= new PgPolygon[num_bnds];
				for(int j=0;j<num_bnds;j++)	{
					if(m_elementSet.m_bndList[j].hasTag(2))
						continue;
					// Each remaining boundary is copied by taking its Jvx description and loading
					// it into a new polygon with the set's vertex dimension.
					jvx = m_elementSet.m_bndList[j].getJvx();
					pgonList[j] = new PgPolygon(dim_vert);
					pgonList[j].setJvx(jvx);
				}
				displays=m_elementSet.getDisplays();
				// Every display receives all extracted polygons and is then updated once with
				// itself as the argument.
				while(displays!=null && displays.hasMoreElements())	{
					display=((PvDisplayIf)displays.nextElement());
					for(int j=0;j<num_bnds;j++)	{
						display.addGeometry(pgonList[j]);
					}
					display.update(display);
				}
				return true;

			case MTHD_REMOVE_BOUNDARY:
				m_elementSet.removeBoundaries();
				return true;

			case MTHD_RESET_BOUNDARY_NORMALS:
				m_elementSet.resetBoundaryNormals();
				return true;

			//Edges :

			case MTHD_PRINT_EDGE_LIST:
				PsDebug.message(PsConfig.getMessage(33019)+" = "+m_elementSet.getName());
				PsDebug.message(m_elementSet.printEdgeList());
				return true;

			case MTHD_PRINT_BND_LIST:
				PsDebug.message(PsConfig.getMessage(33020)+" = "+m_elementSet.getName());
				// A null or empty boundary list prints a single message instead of entries.
				if(m_elementSet.m_bndList==null || m_elementSet.m_bndList.length==0)
					PsDebug.message("\t "+PsConfig.getMessage(33021));
				else	{
					for(int j=0; j<m_elementSet.m_bndList.length; j++)	{
						// A boundary with tag 2 prints a fixed message in place of its contents;
						// the others print their index and then their toString output.
						if(m_elementSet.m_bndList[j].hasTag(2))
							PsDebug.message("\t "+PsConfig.getMessage(33022)+"["+j+"] = "
							+PsConfig.getMessage(33023));
						else	{
							PsDebug.message("\t "+PsConfig.getMessage(33022)+"["+j+"] = ");
							PsDebug.message(m_elementSet.m_bndList[j].toString());
						}
					}
				}
				return true;

			case MTHD_FLIP_EDGES:
				m_elementSet.flipEdges();
				return true;

			// display color

			case MTHD_SHOW_GLOBAL_ELEMENT_COLOR:
				m_elementSet.showElementColors(!m_elementSet.isShowingElementColors());
				return true;

			// The three color-generation cases share one pattern: compute colors, switch element
			// colors and elements on, then uncheck the global element color item, since init and
			// update keep that item's state as the negation of isShowingElementColors.
			case MTHD_MAKE_ELEMENT_COLOR_FROM_XYZ:
				m_elementSet.makeElementColorsFromXYZ();
				m_elementSet.showElementColors(true);
				m_elementSet.showElements(true);
				CheckboxMenuItem cbMI=(CheckboxMenuItem) getMenuItem(PsConfig.getMessage(21052),m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR]);
				if(cbMI!=null)
					cbMI.setState(false);
				return true;

			case MTHD_MAKE_ELEMENT_COLOR_FROM_Z:
				m_elementSet.makeElementColorsFromZ();
				m_elementSet.showElementColors(true);
				m_elementSet.showElements(true);
				cbMI=(CheckboxMenuItem)	getMenuItem(PsConfig.getMessage(21052),
										m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR]);
				if(cbMI!=null)
					cbMI.setState(false);
				return true;

			case MTHD_MAKE_ELEMENT_COLOR_FROM_Z_HUE:
				m_elementSet.makeElementColorsFromZHue();
				m_elementSet.showElementColors(true);
				m_elementSet.showElements(true);
			    cbMI=(CheckboxMenuItem)	getMenuItem(PsConfig.getMessage(21052),
										m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR]);
				if(cbMI!=null)
					cbMI.setState(false);
				return true;

		    case MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR:
				// Element normals are created on demand before back colors are toggled, so the
				// toggle never runs on a set without normals.
				if(!m_elementSet.hasElementNormals())
					m_elementSet.makeElementNormals();
		 		m_elementSet.showElementBackColors(!m_elementSet.isShowingElementBackColors());
	            return true;

			case MTHD_SHOW_FRONT_COLOR_ON_BACK:
				if(!m_elementSet.hasElementNormals())
					m_elementSet.makeElementNormals();
				// If neither the single back color nor per-element back colors are shown, this
				// branch turns the single back color on. For example, with no back colors the
				// global back-color item is disabled and checked, the shown flag (false) differs
				// from the state (true) and nothing more happens; with back colors and the item
				// unchecked, false equals false, so per-element back colors are switched on.
				if((!m_elementSet.isShowingElementBackColor() && !m_elementSet.isShowingElementBackColors()))	{
					m_elementSet.showElementBackColor(true);
					cbMI=(CheckboxMenuItem)	getMenuItem(PsConfig.getMessage(21052),
											m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR]);
					if(cbMI!=null)	{
					    if(cbMI.isEnabled()!=m_elementSet.hasElementBackColors())
							cbMI.setEnabled(m_elementSet.hasElementBackColors());
						if(!m_elementSet.hasElementBackColors())
							cbMI.setState(true);
						if(m_elementSet.isShowingElementBackColors()==cbMI.getState()) {
						    m_elementSet.showElementBackColors(!cbMI.getState());
							return true;
						}
					}
					return true;
				}
				// Otherwise some back color is showing: both kinds are switched off and the global
				// back-color item is disabled.
				m_elementSet.showElementBackColor(false);
				m_elementSet.showElementBackColors(false);
			    cbMI=(CheckboxMenuItem)	getMenuItem(PsConfig.getMessage(21052),
										m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR]);
				if(cbMI!=null) {
					if(cbMI.isEnabled())
						cbMI.setEnabled(false);
				}
				return true;

		    case MTHD_SHOW_GLOBAL_EDGE_COLOR:
				// After the toggle, the from-element item is enabled only while edge colors are
				// shown; the enabled flag is flipped only when it disagrees.
				m_elementSet.showEdgeColors(!m_elementSet.isShowingEdgeColors());
				cbMI=(CheckboxMenuItem)
				getMenuItem(PsConfig.getMessage(21197),
						m_elementSetMethod[MTHD_EDGE_COLOR_FROM_ELEMENT]);
				if(cbMI!=null)
					if(cbMI.isEnabled()!=m_elementSet.isShowingEdgeColors())
						cbMI.setEnabled(!cbMI.isEnabled());
				return true;

		    case MTHD_EDGE_COLOR_FROM_ELEMENT:
				m_elementSet.showEdgeColorFromElements(!m_elementSet.isShowingEdgeColorFromElements());
				return true;

		    case MTHD_EDGE_COLOR_FROM_VERTEX:
				// This toggles the same from-elements flag as the case above; update keeps the
				// from-vertex item checked whenever that flag is off, so the two items act as a
				// complementary pair.
				m_elementSet.showEdgeColorFromElements(!m_elementSet.isShowingEdgeColorFromElements());
				return true;

		    case MTHD_MAKE_VERTEX_COLOR_FROM_ELEMENT:
				m_elementSet.makeVertexFromElementColors();
				m_elementSet.showVertexColors(true);
				return true;

		    case MTHD_MAKE_ELEMENT_COLOR_FROM_VERTEX:
				m_elementSet.makeElementFromVertexColors();
				m_elementSet.showElementColors(true);
				return true;

		case MTHD_SHOW_GOURAUD_SHADING:
			// Vertex normals are made only when smooth lighting has just been switched on and none
			// exist yet; switching it off creates nothing.
			m_elementSet.showSmoothLighting(!m_elementSet.isShowingSmoothLighting());
			if(m_elementSet.isShowingSmoothLighting() && !m_elementSet.hasVertexNormals())
				m_elementSet.makeVertexNormals();
			return true;
			case MTHD_SHOW_ELEMENT_SHADING:
				m_elementSet.showSmoothElementColors(!m_elementSet.isShowingSmoothElementColors());
				return true;			

			case MTHD_SHOW_ELEMENT_COLOR_FROM_VERTEX:
				m_elementSet.showElementFromVertexColors(!m_elementSet.isShowingElementFromVertexColors());
				return true;			

			case MTHD_REMOVE_ELEMENT_COLORS:
				// Display is switched off before the color array is cleared; the back-color and
				// normal removals below follow the same order.
				m_elementSet.showElementColors(false);
				m_elementSet.setElementColors(null);
				return true;

			case MTHD_REMOVE_ELEMENT_BACK_COLORS:
				m_elementSet.showElementBackColors(false);
				m_elementSet.setElementBackColors(null);
				return true;

			// texture

			case MTHD_ELEMENT_FROM_VERTEX_TEXTURE:
				m_elementSet.makeElementFromVertexTexture();
				return true;

			// normals

			case MTHD_REMOVE_ELEMENT_NORMALS:
				m_elementSet.showElementNormals(false);
				m_elementSet.setElementNormals(null);
				return true;

			case MTHD_SHOW_ELEMENT_LABELS:
				m_elementSet.showElementLabels(!m_elementSet.isShowingElementLabels());
				// Turning labels on also forces elements to be shown; turning them off leaves
				// element display as it was.
				if(m_elementSet.isShowingElementLabels())
					m_elementSet.showElements(true);
				return true;

			case MTHD_SHOW_ELEMENT_NORMAL_ARROW:
				m_elementSet.showElementNormalArrow(!m_elementSet.isShowingElementNormalArrow());
				return true;

			case MTHD_SHOW_ELEMENT_TEXTURE:
				m_elementSet.showElementTexture(!m_elementSet.isShowingElementTexture());
				return true;
				
			case MTHD_SHOW_SILHOUETTE:
				// The silhouette flag is set directly on the field; element normals are created
				// only when it becomes true and none exist.
				m_elementSet.m_bShowSilhouette = !m_elementSet.m_bShowSilhouette;
				if(m_elementSet.m_bShowSilhouette && !m_elementSet.hasElementNormals())
					m_elementSet.makeElementNormals();
				return true;

			// A label that is in the table but has no case here ends up in default, logs an error
			// and reports the method as not executed.
			default:
				PsDebug.error("method string = "+method+" does not match a constant", this);
				return false;
		}

	}

	/**
	 * Update state of check box menu entries according to properties of
	 * observed object.
	 */
	public boolean update(Object event)	{

		// Only an event that is the observed element set itself is handled; any other object
		// returns false without reaching the superclass.
		if (event == null || event != m_elementSet)
			return false;  // non-relevant update.

		// Color submenu
		String menuName = PsConfig.getMessage(21052);
		if(hasMenu(menuName))	{
			CheckboxMenuItem cbMI = (CheckboxMenuItem) getMenuItem(
							menuName,m_elementSetMethod[MTHD_SHOW_GLOBAL_EDGE_COLOR]);
			if(cbMI!=null){
				// Every item below follows the same rule: enabled and state are flipped only when
				// they differ from the target, so items that already match are left untouched.
				if(cbMI.isEnabled()!=(m_elementSet.hasElementColors() || m_elementSet.hasVertexColors()))
					cbMI.setEnabled(!cbMI.isEnabled());
				// The global edge color item is checked when edge colors are not shown, the same
				// negation init uses.
				if(cbMI.getState()!=!m_elementSet.isShowingEdgeColors())
					cbMI.setState(!cbMI.getState());
			}

			cbMI = (CheckboxMenuItem) getMenuItem(
							menuName,m_elementSetMethod[MTHD_EDGE_COLOR_FROM_ELEMENT]);
			if(cbMI!=null){
				if(cbMI.isEnabled() != (m_elementSet.isShowingEdgeColors() && m_elementSet.hasElementColors()))
					cbMI.setEnabled(!cbMI.isEnabled());
				if(cbMI.getState() != m_elementSet.isShowingEdgeColorFromElements())
					cbMI.setState(!cbMI.getState());
			}
			cbMI = (CheckboxMenuItem) getMenuItem(
							menuName,m_elementSetMethod[MTHD_EDGE_COLOR_FROM_VERTEX]);

			if(cbMI!=null){
				if(cbMI.isEnabled()!=(m_elementSet.isShowingEdgeColors() && m_elementSet.hasVertexColors()))
					cbMI.setEnabled(!cbMI.isEnabled());
				// The from-vertex item is checked exactly when edge colors do not come from
				// elements.
				if(cbMI.getState()!=!m_elementSet.isShowingEdgeColorFromElements())
					cbMI.setState(!cbMI.getState());
			}

			cbMI=(CheckboxMenuItem)	getMenuItem(menuName,m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR]);
			if(cbMI!=null){
				if(cbMI.isEnabled()!=(m_elementSet.hasElementColors() || m_elementSet.hasVertexColors()))
					cbMI.setEnabled(!cbMI.isEnabled());
				// As with edge colors, the global element color item is checked when element
				// colors are hidden.
				if(cbMI.getState()!=!m_elementSet.isShowingElementColors())
					cbMI.setState(!cbMI.getState());
			}

	     	cbMI=(CheckboxMenuItem)	getMenuItem(menuName,m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR]);
			if(cbMI!=null ) {
				boolean isBackColor=(m_elementSet.isShowingElementBackColor() || m_elementSet.isShowingElementBackColors());
				// Enabled is flipped only when the set has element back colors and the flag
				// differs from whether any back color is showing; without back colors the enabled
				// flag is left as it is.
				if(cbMI.isEnabled()!=isBackColor && m_elementSet.hasElementBackColors())
					cbMI.setEnabled(!cbMI.isEnabled());
				if(cbMI.getState()!=!m_elementSet.isShowingElementBackColors())
					cbMI.setState(!cbMI.getState());
			}

			// The front-on-back item is checked whenever either kind of back color is showing.
			cbMI=(CheckboxMenuItem) getMenuItem(menuName,m_elementSetMethod[MTHD_SHOW_FRONT_COLOR_ON_BACK]);
			if(cbMI!=null)
				if(cbMI.getState()!=(m_elementSet.isShowingElementBackColor() || m_elementSet.isShowingElementBackColors()))
				cbMI.setState(!cbMI.getState());
		
			cbMI=(CheckboxMenuItem) getMenuItem(menuName,m_elementSetMethod[MTHD_SHOW_GOURAUD_SHADING]);
			if(cbMI!=null && cbMI.getState() != m_elementSet.isShowingSmoothLighting())
				cbMI.setState(!cbMI.getState());

			cbMI=(CheckboxMenuItem) getMenuItem(menuName,m_elementSetMethod[MTHD_SHOW_ELEMENT_SHADING]);
			if(cbMI!=null) {
				// Element shading is selectable only while element colors are shown.
				if(cbMI.isEnabled() != m_elementSet.isShowingElementColors())
					cbMI.setEnabled(!cbMI.isEnabled());
				if(cbMI.getState() != m_elementSet.isShowingSmoothElementColors())
					cbMI.setState(!cbMI.getState());
			}

			cbMI=(CheckboxMenuItem) getMenuItem(menuName,m_elementSetMethod[MTHD_SHOW_ELEMENT_COLOR_FROM_VERTEX]);
			if(cbMI!=null){
				if(cbMI.isEnabled()!=(m_elementSet.isShowingElementColors() && m_elementSet.hasVertexColors()))
					cbMI.setEnabled(!cbMI.isEnabled());
				if(cbMI.getState()!=m_elementSet.isShowingElementFromVertexColors())
					cbMI.setState(!cbMI.getState());
			}
		}

		// In this second submenu each checkbox state mirrors its flag directly, with no negation.
		menuName = PsConfig.getMessage(21049);
		if(hasMenu(menuName))	{
			CheckboxMenuItem cbMI=(CheckboxMenuItem) getMenuItem(menuName, m_elementSetMethod[MTHD_SHOW_ELEMENT_LABELS]);
			if(cbMI!=null && cbMI.getState() != m_elementSet.isShowingElementLabels())
				cbMI.setState(m_elementSet.isShowingElementLabels());

			cbMI=(CheckboxMenuItem) getMenuItem(menuName, m_elementSetMethod[MTHD_SHOW_MARKED_ELEMENTS]);
			if(cbMI!=null && cbMI.getState() != m_elementSet.isShowingTaggedElements())
				cbMI.setState(m_elementSet.isShowingTaggedElements());

			cbMI=(CheckboxMenuItem) getMenuItem(menuName, m_elementSetMethod[MTHD_SHOW_ELEMENT_NORMAL_ARROW]);
			if(cbMI!=null && cbMI.getState() != m_elementSet.isShowingElementNormalArrow())
				cbMI.setState(m_elementSet.isShowingElementNormalArrow());

			cbMI=(CheckboxMenuItem) getMenuItem(menuName, m_elementSetMethod[MTHD_SHOW_BACKFACE]);
			if(cbMI!=null && cbMI.getState() != m_elementSet.isShowingBackface())
				cbMI.setState(m_elementSet.isShowingBackface());

			cbMI=(CheckboxMenuItem) getMenuItem(menuName, m_elementSetMethod[MTHD_SHOW_ELEMENT_TEXTURE]);
			if(cbMI!=null && cbMI.getState() != m_elementSet.isShowingElementTexture())
				cbMI.setState(m_elementSet.isShowingElementTexture());
		}

		// The superclass then updates its own entries for the same event.
		return super.update(event);
	}

	/**
	 * Initialize menu, set menu items.
	 */
	public void init(PsObject obj)	{

		// The superclass is initialized first, so m_elementSet is still unset while its init runs.
		super.init(obj);

		m_elementSet			= (PgElementSet) obj;
		// Every submenu is looked up by its localized name, so the same message key must be used
		// here and in update.
		String menuName 		= PsConfig.getMessage(21048);

		addMenuItem(menuName,m_elementSetMethod[MTHD_PRINT_EDGE_LIST]);
		addMenuItem(menuName,m_elementSetMethod[MTHD_PRINT_BND_LIST]);
		addMenuItem(menuName,m_elementSetMethod[MTHD_COMPUTE_AREA]);
		addMenuItem(menuName,m_elementSetMethod[MTHD_COMPUTE_VOLUME]);
		addMenuItem(menuName,m_elementSetMethod[MTHD_COMPUTE_L2NORM]);
		addMenuItem(menuName,m_elementSetMethod[MTHD_CHECK_NEIGHBOUR]);

		menuName				=  PsConfig.getMessage(21049);
		addMenuItem(menuName,m_elementSetMethod[MTHD_SHOW_ELEMENT_NORMAL_ARROW],m_elementSet.isShowingElementNormalArrow());
		// The separator divides the normal-arrow item from the label, mark, backface and
		// silhouette toggles.
		getMenu(menuName).addSeparator();
		addMenuItem(menuName,m_elementSetMethod[MTHD_SHOW_ELEMENT_LABELS],m_elementSet.isShowingElementLabels());
		addMenuItem(menuName,m_elementSetMethod[MTHD_SHOW_MARKED_ELEMENTS],m_elementSet.isShowingTaggedElements());
		addMenuItem(menuName,m_elementSetMethod[MTHD_SHOW_BACKFACE],m_elementSet.isShowingBackface());
		addMenuItem(menuName,m_elementSetMethod[MTHD_SHOW_SILHOUETTE], m_elementSet.m_bShowSilhouette );

		menuName				=  PsConfig.getMessage(21050);

		getMenu(menuName).addSeparator();
		addMenuItem(menuName,m_elementSetMethod[MTHD_MARK_ELEMENTS]);
		addMenuItem(menuName,m_elementSetMethod[MTHD_MARK_ALL_ELEMENTS]);

		addMenuItem(menuName,m_elementSetMethod[MTHD_UNMARK_ELEMENTS]);
		addMenuItem(menuName,m_elementSetMethod[MTHD_UNMARK_ALL_ELEMENTS]);

		addMenuItem(menuName,m_elementSetMethod[MTHD_INVERT_ELEMENT_MARKS]);

		// Remove
		menuName			= PsConfig.getMessage(21051);
		addMenu(menuName);
		// The remove-unused-vertices entry is inserted at position 1 of the remove menu rather
		// than appended after the entries the superclass added.
		insertMenuItem(1,menuName,m_elementSetMethod[MTHD_REMOVE_UNUSED_VERTICES],null);

		getMenu(menuName).addSeparator();
		addMenuItem(menuName,m_elementSetMethod[MTHD_REMOVE_BOUNDARY]);

		getMenu(menuName).addSeparator();
		addMenuItem(menuName,m_elementSetMethod[MTHD_REMOVE_MARKED_ELEMENTS]);
		addMenuItem(menuName,m_elementSetMethod[MTHD_REMOVE_MARKED_ELEMENTS_KEEP_V]);

		addMenuItem(menuName,m_elementSetMethod[MTHD_REMOVE_ELEMENT_COLORS]);
		addMenuItem(menuName,m_elementSetMethod[MTHD_REMOVE_ELEMENT_BACK_COLORS]);
		addMenuItem(menuName,m_elementSetMethod[MTHD_REMOVE_ELEMENT_NORMALS]);

		// Color

		menuName				=  PsConfig.getMessage(21052);
		addMenuItem(menuName,m_elementSetMethod[MTHD_MAKE_VERTEX_COLOR_FROM_ELEMENT]);

		getMenu(menuName).addSeparator();

		// addMenuItem returns the created item, so its enabled state is set in the same statement;
		// the initial rules are the same ones update enforces later.
		addMenuItem(menuName,m_elementSetMethod[MTHD_SHOW_GLOBAL_EDGE_COLOR], !m_elementSet.isShowingEdgeColors())
							.setEnabled(m_elementSet.hasElementColors() || m_elementSet.hasVertexColors());
		addMenuItem(menuName,m_elementSetMethod[MTHD_EDGE_COLOR_FROM_ELEMENT], m_elementSet.isShowingEdgeColorFromElements())
							.setEnabled(m_elementSet.isShowingEdgeColors() && m_elementSet.hasElementColors());
		addMenuItem(menuName,m_elementSetMethod[MTHD_EDGE_COLOR_FROM_VERTEX], !m_elementSet.isShowingEdgeColorFromElements())
							.setEnabled(m_elementSet.isShowingEdgeColors() && m_elementSet.hasVertexColors());

		getMenu(menuName).addSeparator();

		addMenuItem(menuName,m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR],!m_elementSet.isShowingElementColors())
							.setEnabled(m_elementSet.hasElementColors() || m_elementSet.hasVertexColors());
		addMenuItem(menuName,m_elementSetMethod[MTHD_SHOW_ELEMENT_COLOR_FROM_VERTEX], m_elementSet.isShowingElementFromVertexColors())
							.setEnabled(m_elementSet.isShowingElementColors() && m_elementSet.hasVertexColors());

		getMenu(menuName).addSeparator();

		// The back-color condition is computed once and used both for the front-on-back state and
		// for enabling the global back-color item.
		boolean isBackColor=(m_elementSet.isShowingElementBackColor() || m_elementSet.isShowingElementBackColors());
		addMenuItem(menuName,m_elementSetMethod[MTHD_SHOW_FRONT_COLOR_ON_BACK],isBackColor);
		addMenuItem(menuName,m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR],!m_elementSet.isShowingElementBackColors())
							.setEnabled(isBackColor && m_elementSet.hasElementBackColors());

		getMenu(menuName).addSeparator();

		// Gouraud and element shading start checked according to the current smooth-lighting and
		// smooth-color flags.
		addMenuItem(menuName,m_elementSetMethod[MTHD_SHOW_GOURAUD_SHADING],m_elementSet.isShowingSmoothLighting());
		addMenuItem(menuName,m_elementSetMethod[MTHD_SHOW_ELEMENT_SHADING],m_elementSet.isShowingSmoothElementColors());

		getMenu(menuName).addSeparator();

		addMenuItem(menuName,m_elementSetMethod[MTHD_MAKE_ELEMENT_COLOR_FROM_XYZ]);
		addMenuItem(menuName,m_elementSetMethod[MTHD_MAKE_ELEMENT_COLOR_FROM_Z]);
		addMenuItem(menuName,m_elementSetMethod[MTHD_MAKE_ELEMENT_COLOR_FROM_Z_HUE]);
		addMenuItem(menuName,m_elementSetMethod[MTHD_MAKE_ELEMENT_COLOR_FROM_VERTEX]);

		menuName							= PsConfig.getMessage(21054);
		// The menu is added before the texture entry is appended to it.
		addMenu(menuName);
		getMenu(menuName).addSeparator();
		addMenuItem(menuName,m_elementSetMethod[MTHD_ELEMENT_FROM_VERTEX_TEXTURE]);

		// Build.

		menuName					= PsConfig.getMessage(21053);

		// The make-neighbour entry is inserted at position 5 of the build menu, among the
		// superclass entries rather than at the end.
		insertMenuItem  (5, menuName,m_elementSetMethod[MTHD_MAKE_NEIGHBOUR],null);
		
		addMenuItem(menuName,m_elementSetMethod[MTHD_FLIP_EDGES]);
		addMenuItem(menuName,m_elementSetMethod[MTHD_TRIANGULATE]);
		getMenu(menuName).addSeparator();

		menuName  			= PsConfig.getMessage(21203);
		// Each of the two submenus below is created before its items are appended.
		addMenu(menuName);

		addMenuItem(menuName,m_elementSetMethod[MTHD_CLOSE_BOUNDARY]);
		addMenuItem(menuName,m_elementSetMethod[MTHD_CONSTRAIN_BOUNDARY]);

		addMenuItem(menuName,m_elementSetMethod[MTHD_RESET_BOUNDARY_NORMALS]);
		addMenuItem(menuName,m_elementSetMethod[MTHD_EXTRACT_BOUNDARY_POLYGONS]);

		menuName  			= PsConfig.getMessage(21228);
		addMenu(menuName);

		// Both normal-generation commands sit in their own submenu, separate from the removal
		// entries added above.
		addMenuItem(menuName,m_elementSetMethod[MTHD_MAKE_VERTEX_NORMALS]);
		addMenuItem(menuName,m_elementSetMethod[MTHD_MAKE_ELEMENT_NORMALS]);
	}
}
