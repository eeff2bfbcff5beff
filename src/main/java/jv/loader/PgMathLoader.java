package jv.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.Vector;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Loader and writer of Mathematica graphics (extensions mgs and m): expressions
 * Graphics3D[...] and Graphics[...] with the primitives Polygon, Line and Point, also inside
 * GraphicsComplex, the colour directives RGBColor, SurfaceColor, Hue and GrayLevel, and the
 * options PlotLabel, Boxed, Axes, Background, BoxRatios, ViewPoint and Lighting.
 * A file with several graphics, as a list or one after the other, is an animation with one
 * key per graphics. With setKeyAnimation(true) the geometries of the file become the keys of
 * one animated geometry instead.
 */
public final class PgMathLoader implements PgLoaderIf {
	/** Display options read, null if the file has none. */
	protected PvDisplayOption	m_displayOption;
	/** Geometries of each scene (graphics) read, one scene per key. */
	protected PgJvxSrc[][]		m_scene;
	/** Flag: file was read as animation with one key per scene. */
	protected boolean			m_bIsAnimation;
	/** Flag: the geometries of the file are the keys of one animation. */
	protected boolean			m_bIsKeyAnimation;

	/** Node of a parsed Mathematica expression. */
	private static final class Expr {
		/** Head, e.g. "Polygon"; "List" for {...}, "Rule" for a->b, "Number", "String", "Symbol". */
		String		m_head;
		/**
		 * Empty by default, so atoms can be walked and passed to toColor() without null checks.
		 */
		Expr[]		m_arg		= new Expr[0];
		double		m_num;
		String		m_str;
		Expr(String head) { m_head = head; }
		boolean is(String head) { return m_head.equals(head); }
	}

	/** Characters of the text to parse. */
	private String		m_text;
	/** Position in m_text. */
	private int			m_pos;

	/** Set whether the geometries of the file become keys of one animation. */
	public void setKeyAnimation(boolean flag)		{ m_bIsKeyAnimation = flag; }
	/** Return whether the geometries of the file are keys of one animation. */
	public boolean isKeyAnimation()					{ return m_bIsKeyAnimation; }
	/** Set whether the scenes of the file are read as keys of an animation. */
	public void setAnimation(boolean flag)			{ m_bIsAnimation = flag; }
	/** Return whether the file holds an animation with one key per scene. */
	public boolean isAnimation()					{ return m_bIsAnimation; }
	/** Geometries read may be cleaned, polygons are written with their own vertices. */
	public boolean isEnabledOptimization()			{ return true; }
	/** Return display options read, null if none. */
	public PvDisplayOption getDisplayOption()		{ return m_displayOption; }
	/** Set display options to be written. */
	public void setDisplayOption(PvDisplayOption opt)	{ m_displayOption = opt; }

	/** Return the geometries of all scenes in one array, null if nothing was read. */
	public PgJvxSrc[] getGeometries() {
		if (m_scene == null)
			return null;
		Vector all = new Vector();
		for (int i = 0; i < m_scene.length; i++)
			for (int j = 0; j < m_scene[i].length; j++)
				all.addElement(m_scene[i][j]);
		PgJvxSrc[] geom = new PgJvxSrc[all.size()];
		all.copyInto(geom);
		return geom;
	}

	/**
	 * Return keys of the animation, each entry holding the geometries of one key. If not an
	 * animation, the only key holds all geometries; for a key animation each geometry is a key.
	 */
	public PgJvxSrc[][] getAnimations() {
		if (m_scene == null)
			return null;
		// Scenes are returned as read, one key per scene; a key animation takes precedence.
		if (m_bIsAnimation && !m_bIsKeyAnimation)
			return m_scene;
		PgJvxSrc[] geom = getGeometries();
		if (!m_bIsKeyAnimation)
			return new PgJvxSrc[][] {geom};
		// Scenes are flattened, e.g. two scenes with 3 and 2 geometries give 5 keys of one
		// geometry each.
		PgJvxSrc[][] key = new PgJvxSrc[geom.length][];
		for (int i = 0; i < geom.length; i++)
			key[i] = new PgJvxSrc[] {geom[i]};
		return key;
	}

	/**
	 * Read Mathematica graphics from a reader.
	 * @return false if the text could not be parsed or holds no graphics.
	 */
	public boolean load(BufferedReader reader) {
		// Cleared first, so a failed load leaves no results of an earlier file.
		m_displayOption = null;
		m_scene = null;
		StringBuffer sb = new StringBuffer();
		try {
			String line;
			while ((line = reader.readLine()) != null)
				sb.append(line).append('\n');
		} catch (IOException e) {
			PsDebug.warning("failed reading, exception = "+e.toString());
			return false;
		}
		m_text	= sb.toString();
		m_pos	= 0;
		Vector graphics = new Vector();
		try {
			while (true) {
				skipBlanks();
				if (m_pos >= m_text.length())
					break;
				// Separators, and '=' of an assignment whose right side is read next.
				if (m_text.charAt(m_pos) == ';' || m_text.charAt(m_pos) == ',' || m_text.charAt(m_pos) == '=') {
					m_pos++;
					continue;
				}
				// Expressions which hold no graphics are parsed and dropped.
				collectGraphics(parseExpr(), graphics);
			}
		} catch (IOException e) {
			PsDebug.warning("parse error at position "+m_pos+": "+e.getMessage());
			return false;
		}
		m_text = null;
		if (graphics.size() == 0) {
			PsDebug.warning("missing Graphics or Graphics3D");
			return false;
		}
		Vector scenes = new Vector();
		for (int i = 0; i < graphics.size(); i++) {
			PgJvxSrc[] geom = readScene((Expr)graphics.elementAt(i));
			// A scene without primitives is no key, so keys count the non-empty scenes only.
			if (geom.length > 0)
				scenes.addElement(geom);
		}
		if (scenes.size() == 0) {
			PsDebug.warning("graphics hold no primitives");
			return false;
		}
		m_scene = new PgJvxSrc[scenes.size()][];
		scenes.copyInto(m_scene);
		// Several scenes always make an animation, whatever setAnimation() said.
		if (m_scene.length > 1)
			m_bIsAnimation = true;
		return true;
	}

	/** Collect graphics of an expression: a graphics, Show of graphics, or list of graphics. */
	private static void collectGraphics(Expr e, Vector graphics) {
		if (e.is("Graphics3D") || e.is("Graphics")) {
			graphics.addElement(e);
		} else if (e.is("Show")) {
			// All graphics of Show form one scene, the options of Show are added.
			Vector parts = new Vector();
			Vector opts = new Vector();
			for (int i = 0; i < e.m_arg.length; i++) {
				if (e.m_arg[i].is("Rule"))
					opts.addElement(e.m_arg[i]);
				else
					collectGraphics(e.m_arg[i], parts);
			}
			if (parts.size() == 0)
				return;
			// The head of the first graphics decides whether the combined scene is 2D or 3D.
			Expr first = (Expr)parts.elementAt(0);
			Expr scene = new Expr(first.m_head);
			Expr prim = new Expr("List");
			prim.m_arg = new Expr[parts.size()];
			for (int i = 0; i < parts.size(); i++) {
				Expr g = (Expr)parts.elementAt(i);
				// The primitives of each graphics are its first argument; a graphics without
				// arguments adds an empty list.
				prim.m_arg[i] = g.m_arg.length > 0 ? g.m_arg[0] : new Expr("List");
				for (int j = 1; j < g.m_arg.length; j++)
					opts.addElement(g.m_arg[j]);
			}
			// Primitives go first, as readScene() expects. The options of the parts come after
			// those of Show, so they win where both set the same display option.
			opts.insertElementAt(prim, 0);
			scene.m_arg = new Expr[opts.size()];
			opts.copyInto(scene.m_arg);
			graphics.addElement(scene);
		} else if (e.is("List") || e.is("ShowAnimation") || e.is("ListAnimate")) {
			for (int i = 0; i < e.m_arg.length; i++)
				collectGraphics(e.m_arg[i], graphics);
		}
	}

	/** Primitives of one scene being collected. */
	private static final class Scene {
		int			m_dim;
		Vector		m_elemVertex	= new Vector();
		Vector		m_element		= new Vector();
		Vector		m_elemColor		= new Vector();
		Vector		m_polyVertex	= new Vector();
		Vector		m_polygon		= new Vector();
		Vector		m_polyColor		= new Vector();
		Vector		m_point			= new Vector();
		Vector		m_pointColor	= new Vector();
		boolean		m_bColored;
	}

	/** Read one Graphics3D or Graphics expression into geometries. */
	private PgJvxSrc[] readScene(Expr g) {
		Scene s = new Scene();
		s.m_dim = g.is("Graphics3D") ? 3 : 2;
		if (g.m_arg.length > 0)
			readPrimitives(g.m_arg[0], s, null, null);
		Vector geom = new Vector();
		// Polygons become elements, lines become polygons and points a point set, in this order in
		// the result.
		if (s.m_element.size() > 0)
			geom.addElement(makeGeometry(33, s.m_dim, s.m_elemVertex, s.m_element, s.m_elemColor, s.m_bColored));
		if (s.m_polygon.size() > 0)
			geom.addElement(makeGeometry(32, s.m_dim, s.m_polyVertex, s.m_polygon, s.m_polyColor, s.m_bColored));
		if (s.m_point.size() > 0)
			geom.addElement(makeGeometry(30, s.m_dim, s.m_point, null, s.m_pointColor, s.m_bColored));
		// Options are read after the geometries are built, since ViewPoint needs their bounds.
		for (int i = 1; i < g.m_arg.length; i++) {
			if (g.m_arg[i].is("Rule"))
				readOption(g.m_arg[i], geom, s.m_dim);
		}
		PgJvxSrc[] arr = new PgJvxSrc[geom.size()];
		geom.copyInto(arr);
		return arr;
	}

	/** Build a geometry of given type from collected vertices, cells and colours. */
	private static PgJvxSrc makeGeometry(int type, int dim, Vector vertex, Vector cell, Vector color, boolean bColored) {
		PgJvxSrc geom = new PgJvxSrc();
		geom.setType(type);
		geom.setDimOfVertices(dim);
		geom.setNumVertices(vertex.size());
		for (int i = 0; i < vertex.size(); i++)
			geom.setVertex(i, (PdVector)vertex.elementAt(i));
		Color[] col = new Color[color.size()];
		color.copyInto(col);
		// The first colour serves as global colour. Cell colours are kept only if a directive
		// occurred and some colour differs, e.g. {red, red} gives a global red, {red, blue} two
		// cell colours.
		Color global = col.length > 0 ? col[0] : null;
		boolean bSame = true;
		for (int i = 1; i < col.length; i++)
			bSame &= col[i] != null && col[i].equals(global);
		if (type == 33) {
			geom.setDimOfElements(-1);
			geom.setNumElements(cell.size());
			for (int i = 0; i < cell.size(); i++)
				geom.setElement(i, (PiVector)cell.elementAt(i));
			if (bColored && !bSame) {
				geom.setElementColors(col);
				geom.showElementColors(true);
			} else if (global != null)
				geom.setGlobalElementColor(global);
			geom.showVertices(false);
		} else if (type == 32) {
			geom.setDimOfPolygons(-1);
			geom.setNumPolygons(cell.size());
			for (int i = 0; i < cell.size(); i++)
				geom.setPolygon(i, (PiVector)cell.elementAt(i));
			if (bColored && !bSame) {
				geom.setPolygonColors(col);
				geom.showPolygonColors(true);
			} else if (global != null)
				geom.setGlobalPolygonColor(global);
			geom.showVertices(false);
		} else {
			if (bColored && !bSame) {
				geom.setVertexColors(col);
				geom.showVertexColors(true);
			} else if (global != null)
				geom.setGlobalVertexColor(global);
			geom.showVertices(true);
		}
		return geom;
	}

	/**
	 * Walk primitives and directives. A colour directive holds for the following primitives
	 * of the same list and its sublists.
	 * @param pts points of an enclosing GraphicsComplex, null if none.
	 * @param color current colour, null if none yet.
	 * @return colour after the expression, changed by a colour directive.
	 */
	private Color readPrimitives(Expr e, Scene s, PdVector[] pts, Color color) {
		Color c;
		if (e.is("List")) {
			// A colour set inside a list holds to its end only, and the list returns the incoming
			// colour; e.g. in {{Red, Polygon[a]}, Polygon[b]} b stays uncoloured.
			Color listColor = color;
			for (int i = 0; i < e.m_arg.length; i++)
				listColor = readPrimitives(e.m_arg[i], s, pts, listColor);
		} else if ((c = toColor(e)) != null) {
			s.m_bColored = true;
			return c;
		} else if (e.is("GraphicsComplex") && e.m_arg.length >= 2) {
			Vector v = new Vector();
			// The points of a complex are coordinates, so they are read with no enclosing points.
			addPoints(e.m_arg[0], null, v);
			PdVector[] cpts = new PdVector[v.size()];
			v.copyInto(cpts);
			// A colour directive inside the complex does not carry over to primitives after it.
			readPrimitives(e.m_arg[1], s, cpts, color);
		} else if (e.is("Polygon") && e.m_arg.length > 0) {
			addCells(e.m_arg[0], pts, s.m_elemVertex, s.m_element, s.m_elemColor, color);
		} else if (e.is("Line") && e.m_arg.length > 0) {
			addCells(e.m_arg[0], pts, s.m_polyVertex, s.m_polygon, s.m_polyColor, color);
		} else if (e.is("Point") && e.m_arg.length > 0) {
			int n = s.m_point.size();
			addPoints(e.m_arg[0], pts, s.m_point);
			// One colour entry per point keeps m_pointColor parallel to m_point.
			for (int i = n; i < s.m_point.size(); i++)
				s.m_pointColor.addElement(color);
		}
		return color;
	}

	/**
	 * Add the cells of a Polygon or Line argument: a list of points, or a list of such lists.
	 * Each cell gets vertices of its own.
	 */
	private static void addCells(Expr e, PdVector[] pts, Vector vertex, Vector cell, Vector cellColor, Color color) {
		if (!e.is("List") || e.m_arg.length == 0)
			return;
		Expr first = e.m_arg[0];
		// Only the first entry is inspected: {{0,0},{1,0},{1,1}} is one cell,
		// {{{0,0},{1,0},{1,1}}, ...} several; inside a complex {1,2,3} is one cell and
		// {{1,2,3},{3,4,5}} two.
		boolean bMulti = first.is("List") && first.m_arg.length > 0
			&& (first.m_arg[0].is("List") || (pts != null && first.m_arg[0].is("Number")));
		if (bMulti) {
			for (int i = 0; i < e.m_arg.length; i++)
				addCells(e.m_arg[i], pts, vertex, cell, cellColor, color);
			return;
		}
		// The cell indexes copies appended from n on, e.g. a second triangle after a first one
		// gets indices 3, 4, 5; shared vertices are not identified here.
		int n = vertex.size();
		addPoints(e, pts, vertex);
		PiVector ind = new PiVector(vertex.size()-n);
		for (int k = 0; k < ind.getSize(); k++)
			ind.m_data[k] = n+k;
		cell.addElement(ind);
		// One colour per cell keeps the colour vector parallel to the cells.
		cellColor.addElement(color);
	}

	/**
	 * Add points of an expression: a coordinate list, a list of them, or indices into the
	 * points of a GraphicsComplex, counted from 1.
	 */
	private static void addPoints(Expr e, PdVector[] pts, Vector vertex) {
		if (e.is("Number") && pts != null) {
			// Indices start at 1 and must lie in 1..pts.length; a fraction is truncated. The point
			// is copied, so cells never share a vector.
			vertex.addElement(PdVector.copyNew(pts[(int)e.m_num-1]));
		} else if (e.is("List") && e.m_arg.length > 0 && e.m_arg[0].is("Number") && pts == null) {
			// The vector has as many coordinates as the list, unchecked against the dimension of
			// the scene.
			PdVector v = new PdVector(e.m_arg.length);
			for (int i = 0; i < e.m_arg.length; i++)
				v.m_data[i] = e.m_arg[i].m_num;
			vertex.addElement(v);
		} else if (e.is("List")) {
			for (int i = 0; i < e.m_arg.length; i++)
				addPoints(e.m_arg[i], pts, vertex);
		}
	}

	/** Return colour of a colour directive, null if the expression is none. */
	private static Color toColor(Expr e) {
		// Arguments are clamped to [0,1], and a non-numeric argument counts as 0; e.g.
		// RGBColor[1.5, 0, 0] gives pure red.
		double[] a = new double[e.m_arg.length];
		for (int i = 0; i < a.length; i++)
			a[i] = Math.max(0., Math.min(1., e.m_arg[i].m_num));
		if (e.is("RGBColor") && a.length >= 3)
			return new Color((float)a[0], (float)a[1], (float)a[2]);
		if (e.is("GrayLevel") && a.length >= 1)
			return new Color((float)a[0], (float)a[0], (float)a[0]);
		if (e.is("Hue") && a.length >= 1)
			return Color.getHSBColor((float)a[0], a.length >= 3 ? (float)a[1] : 1.f, a.length >= 3 ? (float)a[2] : 1.f);
		// Only the first argument, itself a colour directive, is used.
		if (e.is("SurfaceColor") && e.m_arg.length >= 1)
			return toColor(e.m_arg[0]);
		return null;
	}

	/** Read one option rule of a graphics into the display options. */
	private void readOption(Expr rule, Vector geom, int dim) {
		if (rule.m_arg.length != 2 || !rule.m_arg[0].is("Symbol"))
			return;
		String name = rule.m_arg[0].m_str;
		Expr val = rule.m_arg[1];
		// Options are created on the first recognized rule only; unknown rules return before
		// m_displayOption is assigned.
		PvDisplayOption opt = m_displayOption == null ? new PvDisplayOption() : m_displayOption;
		if (name.equals("PlotLabel") && val.is("String")) {
			opt.setTitle(val.m_str);
			opt.setTag(PvDisplayOption.TAG_TITLE);
		} else if (name.equals("Boxed") && val.is("Symbol")) {
			opt.setOption(PvDisplayOption.OPTION_BNDBOX, val.m_str.equals("True"));
		} else if (name.equals("Axes") && val.is("Symbol")) {
			opt.setOption(PvDisplayOption.OPTION_AXES, val.m_str.equals("True"));
		} else if (name.equals("Lighting") && val.is("Symbol")) {
			// Any symbol other than False selects model 1.
			opt.setLightingModel(val.m_str.equals("False") ? 0 : 1);
		} else if (name.equals("Background") && toColor(val) != null) {
			opt.setBackgroundColor(toColor(val));
		} else if (name.equals("BoxRatios") && val.is("List") && val.m_arg.length == dim) {
			Vector v = new Vector();
			addPoints(val, null, v);
			opt.setBoxRatio((PdVector)v.elementAt(0));
			opt.setOption(PvDisplayOption.OPTION_BOX_RATIO, true);
		} else if (name.equals("ViewPoint") && val.is("List") && val.m_arg.length == 3 && dim == 3) {
			// The view point is relative to the centre of the scene, in units of its diameter.
			Vector v = new Vector();
			addPoints(val, null, v);
			PdVector dir = (PdVector)v.elementAt(0);
			PdVector min = null, max = null;
			// The bounds of all geometries are united componentwise; geometries without bounds are
			// skipped.
			for (int i = 0; i < geom.size(); i++) {
				PdVector[] bnd = ((PgJvxSrc)geom.elementAt(i)).getBounds();
				if (bnd == null)
					continue;
				if (min == null) {
					min = PdVector.copyNew(bnd[0]);
					max = PdVector.copyNew(bnd[1]);
				} else {
					PdVector.min(min, new PdVector[] {min, bnd[0]}, 2);
					PdVector.max(max, new PdVector[] {max, bnd[1]}, 2);
				}
			}
			// Without bounds no camera is set and the options stay as they were.
			if (min == null)
				return;
			// E.g. bounds (0,0,0) to (2,0,0) give centre (1,0,0) and diameter 2, so ViewPoint
			// {1.3, -2.4, 2} puts the camera at (3.6, -4.8, 4).
			PdVector center = PdVector.blendNew(.5, min, .5, max);
			double diam = PdVector.dist(min, max);
			PdVector pos = PdVector.copyNew(center);
			for (int i = 0; i < 3; i++)
				pos.m_data[i] += diam*dir.m_data[i];
			opt.setNumCameras(1);
			opt.setCameraProjection(0, 0);
			opt.setCameraInterest(0, center);
			opt.setCameraPosition(0, pos);
			opt.setCurrentCamera(0);
		} else
			return;
		m_displayOption = opt;
	}

	/////////////////////////////////////////////////////////////////////
	// parsing of Mathematica expressions
	/////////////////////////////////////////////////////////////////////

	/** Skip blanks and comments (* ... *). */
	private void skipBlanks() {
		while (m_pos < m_text.length()) {
			char c = m_text.charAt(m_pos);
			if (Character.isWhitespace(c)) {
				m_pos++;
			} else if (m_text.startsWith("(*", m_pos)) {
				int end = m_text.indexOf("*)", m_pos+2);
				// An unclosed comment consumes the rest of the text; comments do not nest, the
				// first "*)" ends one.
				m_pos = end == -1 ? m_text.length() : end+2;
			} else
				return;
		}
	}

	/** Parse an expression, a rule a->b or a:>b included. */
	private Expr parseExpr() throws IOException {
		Expr e = parseAtom();
		skipBlanks();
		// ":>" is read as "->"; rules associate to the right, so a->b->c is a->(b->c).
		if (m_text.startsWith("->", m_pos) || m_text.startsWith(":>", m_pos)) {
			m_pos += 2;
			Expr rule = new Expr("Rule");
			rule.m_arg = new Expr[] {e, parseExpr()};
			return rule;
		}
		return e;
	}

	/** Parse a number, string, list or symbol with its arguments. */
	private Expr parseAtom() throws IOException {
		skipBlanks();
		if (m_pos >= m_text.length())
			throw new IOException("unexpected end of text");
		char c = m_text.charAt(m_pos);
		if (c == '{') {
			m_pos++;
			Expr list = new Expr("List");
			list.m_arg = parseArgs('}');
			return list;
		}
		if (c == '"') {
			// Strings have no escapes; the next quote ends one.
			int end = m_text.indexOf('"', m_pos+1);
			if (end == -1)
				throw new IOException("missing closing quote");
			Expr str = new Expr("String");
			str.m_str = m_text.substring(m_pos+1, end);
			m_pos = end+1;
			return str;
		}
		// A sign is read only as the sign of a number; a sign before a letter fails in
		// parseNumber().
		if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
			Expr num = new Expr("Number");
			num.m_num = parseNumber();
			skipBlanks();
			// A fraction a/b as Mathematica writes rational numbers.
			if (m_pos < m_text.length() && m_text.charAt(m_pos) == '/' ) {
				m_pos++;
				skipBlanks();
				// E.g. 1/3 gives 0.333...; a zero divisor gives an infinite value.
				num.m_num /= parseNumber();
			}
			return num;
		}
		if (Character.isLetter(c) || c == '$') {
			int start = m_pos;
			while (m_pos < m_text.length()
				&& (Character.isLetterOrDigit(m_text.charAt(m_pos)) || m_text.charAt(m_pos) == '$' || m_text.charAt(m_pos) == '`'))
				m_pos++;
			Expr e = new Expr("Symbol");
			e.m_str = m_text.substring(start, m_pos);
			skipBlanks();
			while (m_pos < m_text.length() && m_text.charAt(m_pos) == '[') {
				m_pos++;
				// For f[a][b] the head stays f and only the arguments of the last brackets are
				// kept.
				Expr call = new Expr(e.is("Symbol") ? e.m_str : e.m_head);
				call.m_arg = parseArgs(']');
				e = call;
				skipBlanks();
			}
			return e;
		}
		throw new IOException("unexpected character '"+c+"'");
	}

	/** Parse arguments separated by commas up to the closing character. */
	private Expr[] parseArgs(char close) throws IOException {
		Vector args = new Vector();
		skipBlanks();
		// Empty brackets give no arguments.
		if (m_pos < m_text.length() && m_text.charAt(m_pos) == close) {
			m_pos++;
			return new Expr[0];
		}
		while (true) {
			args.addElement(parseExpr());
			skipBlanks();
			if (m_pos >= m_text.length())
				throw new IOException("missing '"+close+"'");
			char c = m_text.charAt(m_pos++);
			if (c == close)
				break;
			if (c != ',')
				throw new IOException("expected ',' or '"+close+"', found '"+c+"'");
		}
		Expr[] arr = new Expr[args.size()];
		args.copyInto(arr);
		return arr;
	}

	/**
	 * Parse a number such as -1.5, .5, 2.5*^-3 or 1.5`20 (precision mark, skipped).
	 */
	private double parseNumber() throws IOException {
		int start = m_pos;
		if (m_text.charAt(m_pos) == '-' || m_text.charAt(m_pos) == '+')
			m_pos++;
		while (m_pos < m_text.length() && (Character.isDigit(m_text.charAt(m_pos)) || m_text.charAt(m_pos) == '.'))
			m_pos++;
		String mant = m_text.substring(start, m_pos);
		// Precision or accuracy marks as in 1.5`20 or 1.5``20.
		while (m_pos < m_text.length() && m_text.charAt(m_pos) == '`') {
			m_pos++;
			while (m_pos < m_text.length() && (Character.isDigit(m_text.charAt(m_pos)) || m_text.charAt(m_pos) == '.'))
				m_pos++;
		}
		int exp = 0;
		// E.g. 2.5*^-3 is 2.5 * 10^-3 = 0.0025; precision marks before it do not change the value.
		if (m_text.startsWith("*^", m_pos)) {
			m_pos += 2;
			int s = m_pos;
			if (m_pos < m_text.length() && (m_text.charAt(m_pos) == '-' || m_text.charAt(m_pos) == '+'))
				m_pos++;
			while (m_pos < m_text.length() && Character.isDigit(m_text.charAt(m_pos)))
				m_pos++;
			exp = Integer.parseInt(m_text.substring(s, m_pos).replace("+", ""));
		}
		try {
			// A sign or dot alone, as in "-x", is no number and ends in an IOException.
			return Double.parseDouble(mant)*Math.pow(10., exp);
		} catch (NumberFormatException e) {
			throw new IOException("wrong number format '"+mant+"'");
		}
	}

	/////////////////////////////////////////////////////////////////////
	// writing
	/////////////////////////////////////////////////////////////////////

	/**
	 * Write geometries as one Mathematica graphics: elements as polygons, polygons as lines,
	 * and the vertices of point sets as points, each cell with its colour if colours are shown.
	 */
	public boolean write(Writer w, PgJvxSrc[] geom) throws IOException {
		if (geom == null || geom.length == 0 || geom[0] == null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		// The first geometry decides between Graphics3D and Graphics; geometries of another
		// dimension are skipped.
		int dim = geom[0].getDimOfVertices();
		w.write("(* Produced with "+PsConfig.getProgram()+" v."+PsConfig.getVersion()+" *)\n");
		w.write("(* File Format = Mathematica Graphics, Date = "+new Date()+" *)\n");
		w.write(dim == 3 ? "Graphics3D[{" : "Graphics[{");
		// bFirst threads through the writers, so a comma precedes every item but the first.
		boolean bFirst = true;
		for (int g = 0; g < geom.length; g++) {
			PgJvxSrc src = geom[g];
			if (src == null)
				continue;
			if (src.getDimOfVertices() != dim) {
				PsDebug.warning("geometry of other dimension skipped, name = "+src.getName());
				continue;
			}
			PdVector[] vertex = src.getVertices();
			// A geometry with elements is written as polygons only, and its polygons are left out.
			if (src.getNumElements() > 0) {
				Color[] col = src.isShowingElementColors() ? src.getElementColors() : null;
				// The global colour comes first; cell directives then override it for the cells
				// that follow, and a null cell colour keeps the previous one.
				bFirst = writeColor(w, src.getGlobalElementColor(), dim, bFirst);
				PiVector[] elem = src.getElements();
				for (int i = 0; i < src.getNumElements(); i++) {
					if (col != null)
						bFirst = writeColor(w, col[i], dim, bFirst);
					bFirst = writeCell(w, "Polygon", vertex, elem[i], bFirst);
				}
			} else if (src.getNumPolygons() > 0) {
				Color[] col = src.isShowingPolygonColors() ? src.getPolygonColors() : null;
				bFirst = writeColor(w, src.getGlobalPolygonColor(), dim, bFirst);
				PiVector[] poly = src.getPolygons();
				for (int i = 0; i < src.getNumPolygons(); i++) {
					if (col != null)
						bFirst = writeColor(w, col[i], dim, bFirst);
					bFirst = writeCell(w, "Line", vertex, poly[i], bFirst);
				}
			} else {
				Color[] col = src.isShowingVertexColors() ? src.getVertexColors() : null;
				bFirst = writeColor(w, src.getGlobalVertexColor(), dim, bFirst);
				for (int i = 0; i < src.getNumVertices(); i++) {
					if (col != null)
						bFirst = writeColor(w, col[i], dim, bFirst);
					w.write(bFirst ? "\n" : ",\n");
					w.write("Point["+toString(vertex[i])+"]");
					bFirst = false;
				}
			}
		}
		w.write("}");
		PvDisplayOption opt = m_displayOption;
		// Boxed is always written, False without options; the other options are written only if
		// options are set.
		w.write(",\nBoxed -> "+(opt != null && opt.getOption(PvDisplayOption.OPTION_BNDBOX) ? "True" : "False"));
		if (opt != null) {
			w.write(",\nAxes -> "+(opt.getOption(PvDisplayOption.OPTION_AXES) ? "True" : "False"));
			if (opt.getTitle() != null && opt.hasTag(PvDisplayOption.TAG_TITLE))
				w.write(",\nPlotLabel -> \""+opt.getTitle()+"\"");
			if (opt.getBackgroundColor() != null)
				w.write(",\nBackground -> "+toString(opt.getBackgroundColor()));
		}
		w.write("]\n");
		w.flush();
		return true;
	}

	/** Write a colour directive, as surface colour in 3D. */
	private static boolean writeColor(Writer w, Color c, int dim, boolean bFirst) throws IOException {
		if (c == null)
			return bFirst;
		w.write(bFirst ? "\n" : ",\n");
		// In 3D the colour is wrapped in SurfaceColor, which load() reads back through its first
		// argument.
		w.write(dim == 3 ? "SurfaceColor["+toString(c)+"]" : toString(c));
		return false;
	}
	/** Write a Polygon or Line of the given vertices. */
	private static boolean writeCell(Writer w, String head, PdVector[] vertex, PiVector cell, boolean bFirst) throws IOException {
		w.write(bFirst ? "\n" : ",\n");
		w.write(head+"[{");
		for (int k = 0; k < cell.getSize(); k++) {
			if (k > 0)
				w.write(", ");
			w.write(toString(vertex[cell.m_data[k]]));
		}
		w.write("}]");
		return false;
	}
	private static String toString(Color c) {
		// Components lie in [0,1], e.g. 128 gives 0.5019608, which Color(float) rounds back to
		// 128.
		return "RGBColor["+c.getRed()/255.f+", "+c.getGreen()/255.f+", "+c.getBlue()/255.f+"]";
	}
	/** Write coordinates, exponents in Mathematica notation. */
	private static String toString(PdVector v) {
		StringBuffer sb = new StringBuffer("{");
		for (int i = 0; i < v.getSize(); i++) {
			if (i > 0)
				sb.append(", ");
			// E.g. 1.0E-4 becomes 1.0*^-4, which parseNumber() reads back.
			sb.append(String.valueOf(v.m_data[i]).replace("E", "*^"));
		}
		return sb.append('}').toString();
	}
}
