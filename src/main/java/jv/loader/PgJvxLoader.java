package jv.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

import jv.number.PdColor;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Loader and writer for the native XML format jvx, which holds several geometries in one file.
 * <pre>
 * &lt;jvx&gt;
 *   &lt;meta generator="..." date="..."/&gt;
 *   &lt;geometries&gt;
 *     &lt;geometry name="..." type="elementSet" dim="3"&gt;
 *       &lt;vertices&gt;&lt;v&gt;0 0 0&lt;/v&gt;...&lt;/vertices&gt;
 *       &lt;vertexColors&gt;&lt;c&gt;255 0 0&lt;/c&gt;...&lt;/vertexColors&gt;
 *       &lt;vertexNormals&gt;&lt;v&gt;0 0 1&lt;/v&gt;...&lt;/vertexNormals&gt;
 *       &lt;vertexTextures&gt;&lt;v&gt;0 1&lt;/v&gt;...&lt;/vertexTextures&gt;
 *       &lt;elements&gt;&lt;i&gt;0 1 2&lt;/i&gt;...&lt;/elements&gt;
 *       &lt;elementColors&gt;, &lt;elementNormals&gt;, &lt;polygons&gt;, &lt;polygonColors&gt; likewise
 *       &lt;textureImage&gt;file.gif&lt;/textureImage&gt;
 *       &lt;show vertices="true" edges="true" .../&gt;
 *       &lt;globalColor vertex="r g b" edge="r g b" element="r g b" polygon="r g b"/&gt;
 *       &lt;globalSize vertex="2" edge="1" polygon="1"/&gt;
 *     &lt;/geometry&gt;
 *   &lt;/geometries&gt;
 *   &lt;displays&gt;display options as in the jvd format&lt;/displays&gt;
 * &lt;/jvx&gt;
 * </pre>
 * The type is one of pointSet, polygon, polygonSet, elementSet, indices start at 0,
 * colours are integers in [0,255]. All parts but the vertices are optional.
 */
public final class PgJvxLoader extends PgFormatLoader {
	/** Names of the geometry types 30 to 33 in the type attribute. */
	private static final String[]	TYPE_NAME	= {"pointSet", "polygon", "polygonSet", "elementSet"};
	/** Names of the attributes of the show element, see isShowing() and show(). */
	private static final String[]	SHOW_NAME	= {"vertices", "edges", "elements", "polygons",
		"vertexColors", "elementColors", "polygonColors", "elementFromVertexColors",
		"smoothElementColors", "smoothLighting", "backface", "name"};

	/** Display options read by load() or written by write(). */
	protected PvDisplayOption	m_displayOption;
	/** Whether the geometries are keyframes of one animation. */
	protected boolean			m_bIsAnimation = false;

	/**
	 * Read all geometries of a jvx file, and its display options if it has some.
	 * @return geometries, null if the file is broken or holds none.
	 */
	public PgJvxSrc[] read(BufferedReader rd) {
		PsXmlSrc src = PsXmlLoader.read(rd);
		PsXmlNode root = (src == null ? null : src.getRootNode());
		// The root element must be named jvx.
		if (root == null || !"jvx".equals(root.getType())) {
			PsDebug.warning("missing <jvx> element, not a jvx file");
			return null;
		}
		// No geometries element and no geometry children are treated the same.
		PsXmlNode[] geomNode = PsXmlSrc.getRsrcNode(root, "geometries") == null ? null :
			PsXmlSrc.getRsrcNode(root, "geometries").getChildren("geometry");
		if (geomNode == null) {
			PsDebug.warning("missing <geometry> element");
			return null;
		}
		PgJvxSrc[] geomArr = new PgJvxSrc[geomNode.length];
		try {
			// One broken geometry makes the whole file fail.
			for (int i = 0; i < geomNode.length; i++)
				geomArr[i] = readGeometry(geomNode[i]);
		} catch (NumberFormatException e) {
			PsDebug.warning("failed reading jvx, " + e.getMessage());
			return null;
		}
		PsXmlNode displays = root.getChild("displays");
		if (displays != null) {
			// The display options are read by the jvd loader from a document of their own.
			PsXmlSrc jvd = new PsXmlSrc();
			jvd.setRootNode(new PsXmlNode("jvd"));
			jvd.getRootNode().addChild(displays);
			StringWriter sw = new StringWriter();
			try {
				PsXmlSrc.write(sw, jvd);
			} catch (IOException e) {
			}
			PvDisplayOption[] option = new PvDisplayLoader().read(new BufferedReader(new StringReader(sw.toString())));
			// Only the first display option is kept.
			if (option != null && option.length > 0)
				m_displayOption = option[0];
		}
		return geomArr;
	}

	/** Read one geometry element, a NumberFormatException if it is broken. */
	private static PgJvxSrc readGeometry(PsXmlNode node) {
		PgJvxSrc geom = new PgJvxSrc();
		// A missing or unknown type name gives 30, the point set.
		int type = 30;
		for (int t = 0; t < TYPE_NAME.length; t++) {
			if (TYPE_NAME[t].equals(node.getAttribute("type")))
				type = 30+t;
		}
		geom.setType(type);
		if (node.getAttribute("name") != null)
			geom.setName(node.getAttribute("name"));
		// Without a dim attribute the dimension is 3. A non-integer throws NumberFormatException,
		// which read() catches.
		int dim = (node.getAttribute("dim") == null ? 3 : Integer.parseInt(node.getAttribute("dim")));
		PdVector[] vertex = readVectors(node, "vertices", dim);
		// Vertices are required. Every other part is optional.
		if (vertex == null)
			throw new NumberFormatException("missing vertices");
		int nv = vertex.length;
		geom.setDimOfVertices(dim);
		geom.setNumVertices(nv);
		for (int i = 0; i < nv; i++)
			geom.setVertex(i, vertex[i]);
		Color[] color = readColors(node, "vertexColors", nv);
		if (color != null)
			geom.setVertexColors(color);
		PdVector[] normal = readVectors(node, "vertexNormals", dim);
		if (normal != null)
			geom.setVertexNormals(normal);
		// -1 takes the dimension from the first texture vector, and all others must match it.
		PdVector[] texture = readVectors(node, "vertexTextures", -1);
		if (texture != null) {
			geom.setDimOfTextures(texture[0].getSize());
			geom.setVertexTextures(texture);
		}

		// Indices must lie in [0, nv).
		PiVector[] element = readIndices(node, "elements", nv);
		if (element != null) {
			geom.setDimOfElements(-1);
			geom.setNumElements(element.length);
			for (int i = 0; i < element.length; i++)
				geom.setElement(i, element[i]);
			// The colour count must equal the element count. Element colours and normals are read
			// only if elements exist.
			color = readColors(node, "elementColors", element.length);
			if (color != null)
				geom.setElementColors(color);
			// Element normals are checked only for their dimension, not for their number.
			normal = readVectors(node, "elementNormals", dim);
			if (normal != null)
				geom.setElementNormals(normal);
		}
		PiVector[] polygon = readIndices(node, "polygons", nv);
		if (polygon != null) {
			geom.setDimOfPolygons(-1);
			geom.setNumPolygons(polygon.length);
			for (int i = 0; i < polygon.length; i++)
				geom.setPolygon(i, polygon[i]);
			color = readColors(node, "polygonColors", polygon.length);
			if (color != null)
				geom.setPolygonColors(color);
		}
		if (node.getChild("textureImage") != null)
			geom.setTextureImageName(node.getChild("textureImage").getContent());

		PsXmlNode show = node.getChild("show");
		// Only the attributes present change a flag. Any value other than "true" sets it to false.
		for (int k = 0; show != null && k < SHOW_NAME.length; k++) {
			if (show.getAttribute(SHOW_NAME[k]) != null)
				show(geom, k, "true".equals(show.getAttribute(SHOW_NAME[k])));
		}
		PsXmlNode global = node.getChild("globalColor");
		if (global != null) {
			if (global.getAttribute("vertex") != null)
				geom.setGlobalVertexColor(parseColor(global.getAttribute("vertex")));
			if (global.getAttribute("edge") != null)
				geom.setGlobalEdgeColor(parseColor(global.getAttribute("edge")));
			if (global.getAttribute("element") != null)
				geom.setGlobalElementColor(parseColor(global.getAttribute("element")));
			if (global.getAttribute("polygon") != null)
				geom.setGlobalPolygonColor(parseColor(global.getAttribute("polygon")));
		}
		global = node.getChild("globalSize");
		if (global != null) {
			if (global.getAttribute("vertex") != null)
				geom.setGlobalVertexSize(Double.parseDouble(global.getAttribute("vertex")));
			if (global.getAttribute("edge") != null)
				geom.setGlobalEdgeSize(Double.parseDouble(global.getAttribute("edge")));
			if (global.getAttribute("polygon") != null)
				geom.setGlobalPolygonSize(Double.parseDouble(global.getAttribute("polygon")));
		}
		return geom;
	}

	/**
	 * Write all geometries with their colours, normals, textures and display flags,
	 * and the display options if they are set.
	 */
	public boolean write(Writer w, PgJvxSrc[] geoms) throws IOException {
		if (geoms == null || geoms.length == 0) {
			PsDebug.warning("missing geometry");
			return false;
		}
		PsXmlSrc src = new PsXmlSrc();
		PsXmlNode root = new PsXmlNode("jvx");
		src.setRootNode(root);
		PsXmlNode meta = root.addChild("meta");
		meta.addAttribute("generator", PsConfig.getProgram() + " v." + PsConfig.getVersion());
		meta.addAttribute("date", new Date().toString());
		PsXmlNode geomsNode = root.addChild("geometries");
		for (int i = 0; i < geoms.length; i++) {
			// Null entries are skipped.
			if (geoms[i] != null)
				geomsNode.addChild(writeGeometry(geoms[i]));
		}
		if (m_displayOption != null) {
			// The display options are written by the jvd loader, its display elements are taken over.
			String jvd = new PvDisplayLoader().write(new PvDisplayOption[] {m_displayOption});
			PsXmlSrc jvdSrc = (jvd == null ? null : PsXmlLoader.read(new BufferedReader(new StringReader(jvd))));
			if (jvdSrc != null && jvdSrc.getRootNode().getChild("displays") != null)
				root.addChild(jvdSrc.getRootNode().getChild("displays"));
		}
		return PsXmlSrc.write(w, src);
	}

	/** Build the element of one geometry. */
	private static PsXmlNode writeGeometry(PgJvxSrc geom) {
		PsXmlNode node = new PsXmlNode("geometry");
		if (geom.getName() != null)
			node.addAttribute("name", geom.getName());
		int type = geom.getType();
		// A type outside 30..33 is written as pointSet.
		node.addAttribute("type", TYPE_NAME[type >= 30 && type <= 33 ? type-30 : 0]);
		node.addAttribute("dim", String.valueOf(geom.getDimOfVertices()));
		int nv = geom.getNumVertices();
		int ne = geom.getNumElements();
		int np = geom.getNumPolygons();
		// Arrays that are missing or shorter than the count are left out.
		writeVectors(node, "vertices", geom.getVertices(), nv);
		writeColors(node, "vertexColors", geom.getVertexColors(), nv);
		writeVectors(node, "vertexNormals", geom.getVertexNormals(), nv);
		writeVectors(node, "vertexTextures", geom.getVertexTextures(), nv);
		if (ne > 0) {
			writeIndices(node, "elements", geom.getElements(), ne);
			writeColors(node, "elementColors", geom.getElementColors(), ne);
			writeVectors(node, "elementNormals", geom.getElementNormals(), ne);
		}
		if (np > 0) {
			writeIndices(node, "polygons", geom.getPolygons(), np);
			writeColors(node, "polygonColors", geom.getPolygonColors(), np);
		}
		if (geom.getTextureImageName() != null)
			node.addChild("textureImage", geom.getTextureImageName());

		// All display flags and sizes are always written, so reading restores each of them.
		PsXmlNode show = node.addChild("show");
		for (int k = 0; k < SHOW_NAME.length; k++)
			show.addAttribute(SHOW_NAME[k], String.valueOf(isShowing(geom, k)));
		PsXmlNode global = node.addChild("globalColor");
		Color[] color = {geom.getGlobalVertexColor(), geom.getGlobalEdgeColor(),
							  geom.getGlobalElementColor(), geom.getGlobalPolygonColor()};
		String[] colorName = {"vertex", "edge", "element", "polygon"};
		for (int k = 0; k < color.length; k++) {
			if (color[k] != null)
				global.addAttribute(colorName[k], PvDisplayLoader.toString(color[k]));
		}
		global = node.addChild("globalSize");
		global.addAttribute("vertex", String.valueOf(geom.getGlobalVertexSize()));
		global.addAttribute("edge", String.valueOf(geom.getGlobalEdgeSize()));
		global.addAttribute("polygon", String.valueOf(geom.getGlobalPolygonSize()));
		return node;
	}

	/** Return the display flag of given index in SHOW_NAME. */
	private static boolean isShowing(PgJvxSrc geom, int flag) {
		switch (flag) {
		case 0:		return geom.isShowingVertices();
		case 1:		return geom.isShowingEdges();
		case 2:		return geom.isShowingElements();
		case 3:		return geom.isShowingPolygons();
		case 4:		return geom.isShowingVertexColors();
		case 5:		return geom.isShowingElementColors();
		case 6:		return geom.isShowingPolygonColors();
		case 7:		return geom.isShowingElementFromVertexColors();
		case 8:		return geom.isShowingSmoothElementColors();
		case 9:		return geom.isShowingSmoothLighting();
		case 10:	return geom.isShowingBackface();
		default:	return geom.isShowingName();
		}
	}

	/** Set the display flag of given index in SHOW_NAME. */
	private static void show(PgJvxSrc geom, int flag, boolean bShow) {
		switch (flag) {
		case 0:		geom.showVertices(bShow); break;
		case 1:		geom.showEdges(bShow); break;
		case 2:		geom.showElements(bShow); break;
		case 3:		geom.showPolygons(bShow); break;
		case 4:		geom.showVertexColors(bShow); break;
		case 5:		geom.showElementColors(bShow); break;
		case 6:		geom.showPolygonColors(bShow); break;
		case 7:		geom.showElementFromVertexColors(bShow); break;
		case 8:		geom.showSmoothElementColors(bShow); break;
		case 9:		geom.showSmoothLighting(bShow); break;
		case 10:	geom.showBackface(bShow); break;
		default:	geom.showName(bShow);
		}
	}

	/** Add a list of vectors, nothing if the array is missing or short. */
	private static void writeVectors(PsXmlNode node, String tag, PdVector[] vec, int num) {
		// An empty list or an array shorter than num writes nothing, not a partial list.
		if (vec == null || vec.length < num || num == 0)
			return;
		PsXmlNode list = node.addChild(tag);
		for (int i = 0; i < num; i++)
			list.addChild("v", PvDisplayLoader.toString(vec[i]));
	}

	/** Add a list of index vectors. */
	private static void writeIndices(PsXmlNode node, String tag, PiVector[] ind, int num) {
		PsXmlNode list = node.addChild(tag);
		for (int i = 0; i < num; i++) {
			StringBuffer sb = new StringBuffer();
			for (int k = 0; k < ind[i].getSize(); k++)
				sb.append(k > 0 ? " " : "").append(ind[i].m_data[k]);
			list.addChild("i", sb.toString());
		}
	}

	/** Add a list of colours, nothing if the array is missing or short. */
	private static void writeColors(PsXmlNode node, String tag, Color[] color, int num) {
		if (color == null || color.length < num || num == 0)
			return;
		PsXmlNode list = node.addChild(tag);
		for (int i = 0; i < num; i++)
			list.addChild("c", PvDisplayLoader.toString(color[i]));
	}

	/**
	 * Read a list of vectors of given dimension, or of the dimension of the first one if -1.
	 * @return null if the list is missing, a NumberFormatException if it is broken.
	 */
	private static PdVector[] readVectors(PsXmlNode node, String tag, int dim) {
		PsXmlNode[] item = (node.getChild(tag) == null ? null : node.getChild(tag).getChildren("v"));
		if (item == null)
			return null;
		PdVector[] vec = new PdVector[item.length];
		for (int i = 0; i < item.length; i++) {
			vec[i] = PsXmlLoader.parsePdVector(item[i].getContent());
			if (dim == -1 && vec[i] != null)
				dim = vec[i].getSize();
			if (vec[i] == null || vec[i].getSize() != dim)
				throw new NumberFormatException("wrong vector in " + tag + " = " + item[i].getContent());
		}
		return vec;
	}

	/**
	 * Read a list of index vectors, each index less than given number.
	 * @return null if the list is missing, a NumberFormatException if it is broken.
	 */
	private static PiVector[] readIndices(PsXmlNode node, String tag, int nv) {
		PsXmlNode[] item = (node.getChild(tag) == null ? null : node.getChild(tag).getChildren("i"));
		if (item == null)
			return null;
		PiVector[] ind = new PiVector[item.length];
		for (int i = 0; i < item.length; i++) {
			// Indices are parsed as numbers and truncated, so "0 1.7 2" gives 0 1 2.
			PdVector v = PsXmlLoader.parsePdVector(item[i].getContent());
			if (v == null)
				throw new NumberFormatException("wrong indices in " + tag + " = " + item[i].getContent());
			ind[i] = new PiVector(v.getSize());
			for (int k = 0; k < v.getSize(); k++) {
				ind[i].m_data[k] = (int)v.m_data[k];
				if (ind[i].m_data[k] < 0 || ind[i].m_data[k] >= nv)
					throw new NumberFormatException("index out of range in " + tag + " = " + ind[i].m_data[k]);
			}
		}
		return ind;
	}

	/**
	 * Read a list of given number of colours.
	 * @return null if the list is missing, a NumberFormatException if it is broken.
	 */
	private static Color[] readColors(PsXmlNode node, String tag, int num) {
		PsXmlNode[] item = (node.getChild(tag) == null ? null : node.getChild(tag).getChildren("c"));
		if (item == null)
			return null;
		// The number of colours must equal the number of items exactly.
		if (item.length != num)
			throw new NumberFormatException("wrong number of colours in " + tag);
		Color[] color = new Color[num];
		for (int i = 0; i < num; i++)
			color[i] = parseColor(item[i].getContent());
		return color;
	}

	/** Parse a colour "r g b" of integers in [0,255], a NumberFormatException if broken. */
	private static Color parseColor(String str) {
		Color c = PdColor.parseColor(str);
		if (c == null)
			throw new NumberFormatException("wrong colour = " + str);
		return c;
	}

	/** Return the display options read by load(), null if the file holds none. */
	public PvDisplayOption getDisplayOption() {
		return m_displayOption;
	}
	/** Set display options to be written with the geometries. */
	public void setDisplayOption(PvDisplayOption option) {
		m_displayOption = option;
	}
	/** Set whether the geometries are read as keyframes of one animation. */
	public void setAnimation(boolean flag) {
		m_bIsAnimation = flag;
	}
	public boolean isAnimation() {
		return m_bIsAnimation;
	}
}
