package jv.project;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.PixelGrabber;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Data of a geometry: vertices, elements and polygons with their colours, normals,
 * textures and sizes, neighbours of elements, vector fields, labels, global colours and
 * sizes and the flags which say what is shown. The geometries of jv.geom and the display
 * representation PvGeometry derive from it; it is also the exchange format of the loaders.
 * <p>
 * The arrays of vertices, elements and polygons are allocated for exactly the number of
 * items, see setNumVertices. Per item arrays (colours, normals, ...) exist only after the
 * matching assure method or setter, and have the same length as the items.
 * <p>
 * The show flags have numbers, used by setState and getState: 50 vertices, 51 tagged
 * vertices, 52 edges, 53 tagged edges, 54 polygons, 55 tagged polygons, 56 elements,
 * 57 tagged elements, 58 boundaries, 59 tagged boundaries, 60 vertex normals, 61 vertex
 * normal arrows, 62 element normals, 63 element normal arrows, 64 polygon normals,
 * 65 polygon normal arrows, 68 backface, 69 bounding box, 70 centre, 71 vertex texture,
 * 72 element texture, 73 transparency, 74 vertex sizes, 80 indices, 81 vertex labels,
 * 82 polygon labels, 83 edge labels, 84 element labels, 85 index labels enabled, 86 name,
 * 87 title, 88 silhouette, 89 polygon start arrow, 90 polygon end arrow, 91 vertex colours,
 * 93 polygon colours, 94 edge colours, 95 edge colours from elements, 96 element colours,
 * 97 vertex outline, 99 element back colour, 100 element back colours, 101 smooth lighting,
 * 102 smooth element colours, 103 element colours from vertex colours, 105 polygon sizes.
 * 104 (neighbours exist) is only painted. Other numbers are kept by PgGeometry.
 */
public class PgJvxSrc extends PgGeometry {
	/** Numbers of the show flags which are painted into a display. */
	private static final int[] FLAGS = {
		50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 68, 69, 70, 71, 72,
		73, 74, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 93, 94, 95, 96, 97, 99, 100,
		101, 102, 103, 105};
	/** Number of label kinds: vertex, edge, polygon, element, and more up to name 5, title 6. */
	protected static final int NUM_LABELS = 7;

	/** Dimension of the vertices. */
	protected int			m_dim;
	/** Number of vertices. */
	protected int			m_numVertices;
	/** Length of the vertex arrays. */
	protected int			m_maxNumVertices;
	/** Vertices. */
	protected PdVector[]	m_vertex;
	/** Colours of vertices, or null. */
	protected Color[]		m_vertexColor;
	/** Normals of vertices, or null. */
	protected PdVector[]	m_vertexNormal;
	/** Texture coordinates of vertices, or null. */
	protected PdVector[]	m_vertexTexture;
	/** Relative sizes of vertices, or null. */
	protected PdVector		m_vertexSize;
	/** Dimension of texture coordinates. */
	protected int			m_dimOfTextures;

	/** Number of vertices of a new element. */
	protected int			m_dimOfElements;
	/** Number of elements. */
	protected int			m_numElements;
	/** Length of the element arrays. */
	protected int			m_maxNumElements;
	/** Elements, each the indices of its vertices. */
	protected PiVector[]	m_element;
	/** Colours of elements, or null. */
	protected Color[]		m_elementColor;
	/** Colours of the back side of elements, or null. */
	protected Color[]		m_elementBackColor;
	/** Normals of elements, or null. */
	protected PdVector[]	m_elementNormal;
	/** Texture coordinates of the corners of elements, or null. */
	protected PdVector[][]	m_elementTexture;
	/** Entry j of an element is the element across its edge opposite to vertex j, or -1. */
	protected PiVector[]	m_neighbour;

	/** Number of vertices of a new polygon. */
	protected int			m_dimOfPolygons;
	/** Number of polygons. */
	protected int			m_numPolygons;
	/** Length of the polygon arrays. */
	protected int			m_maxNumPolygons;
	/** Polygons, each the indices of its vertices. */
	protected PiVector[]	m_polygon;
	/** Colours of polygons, or null. */
	protected Color[]		m_polygonColor;
	/** Normals of polygons, or null. */
	protected PdVector[]	m_polygonNormal;
	/** Relative sizes of polygons, or null. */
	protected PdVector		m_polygonSize;

	/** Number of vector fields. */
	protected int			m_numVectorFields;
	/** Vectors of each vector field. */
	protected PdVector[][]	m_vector;
	/** Colours of the vectors of each vector field, or null. */
	protected Color[][]		m_vectorColor;
	/** Whether a vector field has a vector at each element instead of each vertex. */
	protected boolean[]		m_vectorIsElementBased;
	/** Whether a vector field is shown. */
	protected boolean[]		m_bShowVectorField;
	/** Whether the vectors of a field are drawn as arrows. */
	protected boolean[]		m_bShowVectorArrow;
	/** Whether the vector colours of a field are used. */
	protected boolean[]		m_bShowVectorColors;
	/** Colour of a vector field. */
	protected Color[]		m_globalVectorColor;
	/** Length factor of a vector field. */
	protected double[]		m_globalVectorLength;
	/** Line width of a vector field. */
	protected double[]		m_globalVectorSize;
	/** Whether vector fields are shown at all. */
	protected boolean		m_bShowVectorFields;

	/** Attributes of each label kind: x and y offset, horizontal and vertical alignment, font id. */
	protected PiVector[]	m_labelAttribute;
	/** Colour of each label kind. */
	protected Color[]		m_labelColor;
	/** Font name of each label kind, null for the font of the configuration. */
	protected String[]		m_labelFont;
	/** Font size of each label kind. */
	protected PdVector		m_labelSize;
	/** Font style of each label kind. */
	protected PiVector		m_labelStyle;

	/** Centre of the bounding box, see getCenter. */
	protected PdVector		m_center;

	/**
	 * Global colours and sizes, set to their defaults by init and painted into displays. New
	 * entries of per item colour arrays get the matching global colour, and merge uses the
	 * source's global colour for items without their own.
	 */
	protected Color			m_globalVertexColor;
	protected double		m_globalVertexSize;
	protected Color			m_globalVertexTagColor;
	protected Color			m_globalVertexNormalColor;
	protected double		m_globalVertexNormalLength;
	protected double		m_globalVertexNormalSize;
	protected Color			m_globalEdgeColor;
	protected double		m_globalEdgeSize;
	protected Color			m_globalEdgeTagColor;
	protected Color			m_globalBndColor;
	protected double		m_globalBndSize;
	protected Color			m_globalElementColor;
	protected Color			m_globalElementBackColor;
	protected Color			m_globalElementTagColor;
	protected Color			m_globalElementNormalColor;
	protected double		m_globalElementNormalLength;
	protected double		m_globalElementNormalSize;
	protected Color			m_globalPolygonColor;
	protected double		m_globalPolygonSize;
	protected Color			m_globalPolygonTagColor;
	protected Color			m_globalPolygonNormalColor;
	protected double		m_globalPolygonNormalLength;
	protected double		m_globalPolygonNormalSize;
	/** Colour of specular highlights. */
	protected Color			m_specularColor;
	/** Transparency between 0, opaque, and 1, invisible. */
	protected double		m_transparency;
	/** Smooth shading does not smooth across edges whose element normals meet at a larger angle. */
	protected double		m_creaseAngle;
	/** How the texture is blended with the colours, 0 replaces them. */
	protected int			m_blendingMode;
	/** Filter of the texture, 0 is none. */
	protected int			m_filterType;

	/**
	 * Show flags. Each is read and written by getState and setState under the number in the class
	 * comment and painted through FLAGS, so a new flag needs a case in both switches and an entry
	 * in FLAGS.
	 */
	protected boolean		m_bShowVertices;
	protected boolean		m_bShowTaggedVertices;
	protected boolean		m_bShowEdges;
	protected boolean		m_bShowTaggedEdges;
	protected boolean		m_bShowPolygons;
	protected boolean		m_bShowTaggedPolygons;
	protected boolean		m_bShowElements;
	protected boolean		m_bShowTaggedElements;
	protected boolean		m_bShowBoundaries;
	protected boolean		m_bShowTaggedBoundaries;
	protected boolean		m_bShowVertexNormals;
	protected boolean		m_bShowVertexNormalArrow;
	protected boolean		m_bShowElementNormals;
	protected boolean		m_bShowElementNormalArrow;
	protected boolean		m_bShowPolygonNormals;
	protected boolean		m_bShowPolygonNormalArrow;
	protected boolean		m_bShowBackface;
	protected boolean		m_bShowBndBox;
	protected boolean		m_bShowCenter;
	protected boolean		m_bShowVertexTexture;
	protected boolean		m_bShowElementTexture;
	protected boolean		m_bShowTransparency;
	protected boolean		m_bShowVertexSizes;
	protected boolean		m_bShowIndices;
	protected boolean		m_bShowVertexLabels;
	protected boolean		m_bShowPolygonLabels;
	protected boolean		m_bShowEdgeLabels;
	protected boolean		m_bShowElementLabels;
	protected boolean		m_bEnabledIndexLabels;
	protected boolean		m_bShowName;
	protected boolean		m_bShowTitle;
	/** Public, since the element set menu of jv.geom reads it. */
	public boolean			m_bShowSilhouette;
	protected boolean		m_bShowPolygonStartArrow;
	protected boolean		m_bShowPolygonEndArrow;
	protected boolean		m_bShowVertexColors;
	protected boolean		m_bShowPolygonColors;
	protected boolean		m_bShowEdgeColors;
	protected boolean		m_bShowEdgeColorFromElements;
	protected boolean		m_bShowElementColors;
	protected boolean		m_bShowVertexOutline;
	protected boolean		m_bShowElementBackColor;
	protected boolean		m_bShowElementBackColors;
	protected boolean		m_bShowSmoothLighting;
	protected boolean		m_bShowSmoothElementColors;
	protected boolean		m_bShowElementFromVertexColors;
	protected boolean		m_bShowPolygonSizes;

	/** Create a jvx source with vertices of dimension 3. */
	public PgJvxSrc() {
		this(3);
	}
	/** Create a jvx source with vertices of given dimension. */
	public PgJvxSrc(int dim) {
		m_dim = dim;
		// Empty arrays match the counts and array lengths, which start at 0.
		m_vertex = new PdVector[0];
		m_element = new PiVector[0];
		m_polygon = new PiVector[0];
		m_center = new PdVector(dim);
		m_geomItem.addElement("JvxSrc");
		// Subclasses call init themselves once their own fields exist.
		if (getClass() == PgJvxSrc.class)
			init();
	}

	/**
	 * Remove all data and reset flags, global colours, sizes and labels to their defaults:
	 * vertices, edges, polygons and elements are shown, colours and normals are not.
	 */
	public void init() {
		super.init();
		setNumVertices(0);
		setNumElements(0);
		setNumPolygons(0);
		m_vertexColor = null;
		m_vertexNormal = null;
		m_vertexTexture = null;
		m_vertexSize = null;
		m_elementColor = null;
		m_elementBackColor = null;
		m_elementNormal = null;
		m_elementTexture = null;
		m_neighbour = null;
		m_polygonColor = null;
		m_polygonNormal = null;
		m_polygonSize = null;
		m_dimOfElements = 3;
		m_dimOfPolygons = 2;
		m_dimOfTextures = 2;
		// On the first call m_numVectorFields is 0, so the field arrays, still null, are not read.
		setNumVectorFields(0);
		m_bShowVectorFields = true;

		m_globalVertexColor			= Color.red;
		m_globalVertexSize			= 2.;
		m_globalVertexTagColor		= Color.magenta;
		m_globalVertexNormalColor	= Color.red;
		m_globalVertexNormalLength	= 1.;
		m_globalVertexNormalSize	= 1.;
		m_globalEdgeColor			= Color.black;
		m_globalEdgeSize			= 1.;
		m_globalEdgeTagColor		= Color.magenta;
		m_globalBndColor			= Color.blue;
		m_globalBndSize				= 2.;
		m_globalElementColor		= new Color(0, 204, 255);
		m_globalElementBackColor	= Color.yellow;
		m_globalElementTagColor		= Color.magenta;
		m_globalElementNormalColor	= Color.yellow;
		m_globalElementNormalLength	= 1.;
		m_globalElementNormalSize	= 1.;
		m_globalPolygonColor		= Color.black;
		m_globalPolygonSize			= 1.;
		m_globalPolygonTagColor		= Color.magenta;
		m_globalPolygonNormalColor	= Color.yellow;
		m_globalPolygonNormalLength	= 1.;
		m_globalPolygonNormalSize	= 1.;
		m_specularColor				= Color.white;
		m_transparency				= 0.;
		// No two normals meet at more than π, so by default smooth shading crosses every edge.
		m_creaseAngle				= Math.PI;
		m_blendingMode				= 0;
		m_filterType				= 0;

		// Clears every painted flag through setState; the flags which are on by default are set
		// after.
		for (int i=0; i<FLAGS.length; i++)
			setState(FLAGS[i], false);
		m_bShowVertices = m_bShowTaggedVertices = true;
		m_bShowEdges = m_bShowTaggedEdges = true;
		m_bShowPolygons = m_bShowTaggedPolygons = true;
		m_bShowElements = m_bShowTaggedElements = true;
		m_bShowTaggedBoundaries = true;
		m_bShowBackface = true;
		m_bEnabledIndexLabels = true;

		m_labelAttribute = new PiVector[NUM_LABELS];
		m_labelColor = new Color[NUM_LABELS];
		m_labelFont = new String[NUM_LABELS];
		m_labelSize = new PdVector(NUM_LABELS);
		m_labelStyle = new PiVector(NUM_LABELS);
		for (int i=0; i<NUM_LABELS; i++) {
			// No offset, alignment 0 puts the label right of and above its point, font 0 is text.
			m_labelAttribute[i] = new PiVector(5);
			m_labelColor[i] = Color.black;
			m_labelSize.m_data[i] = 12.;
		}
	}

	//_________________________________________________________________ flags
	/** Check a show flag; flags without a field of this class are asked of PgGeometry. */
	public boolean getState(int flag) {
		// Numbers without a case, 104 included, are read from PgGeometry's bit set. So
		// getState(104) does not tell whether neighbours exist; paint takes that from m_neighbour.
		switch (flag) {
			case 50:	return m_bShowVertices;
			case 51:	return m_bShowTaggedVertices;
			case 52:	return m_bShowEdges;
			case 53:	return m_bShowTaggedEdges;
			case 54:	return m_bShowPolygons;
			case 55:	return m_bShowTaggedPolygons;
			case 56:	return m_bShowElements;
			case 57:	return m_bShowTaggedElements;
			case 58:	return m_bShowBoundaries;
			case 59:	return m_bShowTaggedBoundaries;
			case 60:	return m_bShowVertexNormals;
			case 61:	return m_bShowVertexNormalArrow;
			case 62:	return m_bShowElementNormals;
			case 63:	return m_bShowElementNormalArrow;
			case 64:	return m_bShowPolygonNormals;
			case 65:	return m_bShowPolygonNormalArrow;
			case 68:	return m_bShowBackface;
			case 69:	return m_bShowBndBox;
			case 70:	return m_bShowCenter;
			case 71:	return m_bShowVertexTexture;
			case 72:	return m_bShowElementTexture;
			case 73:	return m_bShowTransparency;
			case 74:	return m_bShowVertexSizes;
			case 80:	return m_bShowIndices;
			case 81:	return m_bShowVertexLabels;
			case 82:	return m_bShowPolygonLabels;
			case 83:	return m_bShowEdgeLabels;
			case 84:	return m_bShowElementLabels;
			case 85:	return m_bEnabledIndexLabels;
			case 86:	return m_bShowName;
			case 87:	return m_bShowTitle;
			case 88:	return m_bShowSilhouette;
			case 89:	return m_bShowPolygonStartArrow;
			case 90:	return m_bShowPolygonEndArrow;
			case 91:	return m_bShowVertexColors;
			case 93:	return m_bShowPolygonColors;
			case 94:	return m_bShowEdgeColors;
			case 95:	return m_bShowEdgeColorFromElements;
			case 96:	return m_bShowElementColors;
			case 97:	return m_bShowVertexOutline;
			case 99:	return m_bShowElementBackColor;
			case 100:	return m_bShowElementBackColors;
			case 101:	return m_bShowSmoothLighting;
			case 102:	return m_bShowSmoothElementColors;
			case 103:	return m_bShowElementFromVertexColors;
			case 105:	return m_bShowPolygonSizes;
			default:	return super.getState(flag);
		}
	}
	/** Set a show flag; flags without a field of this class are kept by PgGeometry. */
	public void setState(int flag, boolean state) {
		switch (flag) {
			case 50:	m_bShowVertices = state; break;
			case 51:	m_bShowTaggedVertices = state; break;
			case 52:	m_bShowEdges = state; break;
			case 53:	m_bShowTaggedEdges = state; break;
			case 54:	m_bShowPolygons = state; break;
			case 55:	m_bShowTaggedPolygons = state; break;
			case 56:	m_bShowElements = state; break;
			case 57:	m_bShowTaggedElements = state; break;
			case 58:	m_bShowBoundaries = state; break;
			case 59:	m_bShowTaggedBoundaries = state; break;
			case 60:	m_bShowVertexNormals = state; break;
			case 61:	m_bShowVertexNormalArrow = state; break;
			case 62:	m_bShowElementNormals = state; break;
			case 63:	m_bShowElementNormalArrow = state; break;
			case 64:	m_bShowPolygonNormals = state; break;
			case 65:	m_bShowPolygonNormalArrow = state; break;
			case 68:	m_bShowBackface = state; break;
			case 69:	m_bShowBndBox = state; break;
			case 70:	m_bShowCenter = state; break;
			case 71:	m_bShowVertexTexture = state; break;
			case 72:	m_bShowElementTexture = state; break;
			case 73:	m_bShowTransparency = state; break;
			case 74:	m_bShowVertexSizes = state; break;
			case 80:	m_bShowIndices = state; break;
			case 81:	m_bShowVertexLabels = state; break;
			case 82:	m_bShowPolygonLabels = state; break;
			case 83:	m_bShowEdgeLabels = state; break;
			case 84:	m_bShowElementLabels = state; break;
			case 85:	m_bEnabledIndexLabels = state; break;
			case 86:	m_bShowName = state; break;
			case 87:	m_bShowTitle = state; break;
			case 88:	m_bShowSilhouette = state; break;
			case 89:	m_bShowPolygonStartArrow = state; break;
			case 90:	m_bShowPolygonEndArrow = state; break;
			case 91:	m_bShowVertexColors = state; break;
			case 93:	m_bShowPolygonColors = state; break;
			case 94:	m_bShowEdgeColors = state; break;
			case 95:	m_bShowEdgeColorFromElements = state; break;
			case 96:	m_bShowElementColors = state; break;
			case 97:	m_bShowVertexOutline = state; break;
			case 99:	m_bShowElementBackColor = state; break;
			case 100:	m_bShowElementBackColors = state; break;
			case 101:	m_bShowSmoothLighting = state; break;
			case 102:	m_bShowSmoothElementColors = state; break;
			case 103:	m_bShowElementFromVertexColors = state; break;
			case 105:	m_bShowPolygonSizes = state; break;
			default:	super.setState(flag, state);
		}
	}

	/** Check whether to show the vertices. */
	public boolean isShowingVertices()					{ return m_bShowVertices; }
	/** Show or hide the vertices. */
	public void showVertices(boolean flag)				{ m_bShowVertices = flag; }
	/** Check whether to show the edges. */
	public boolean isShowingEdges()						{ return m_bShowEdges; }
	/** Show or hide the edges. */
	public void showEdges(boolean flag)					{ m_bShowEdges = flag; }
	/** Check whether to show the polygons. */
	public boolean isShowingPolygons()					{ return m_bShowPolygons; }
	/** Show or hide the polygons. */
	public void showPolygons(boolean flag)				{ m_bShowPolygons = flag; }
	/** Check whether to show the elements. */
	public boolean isShowingElements()					{ return m_bShowElements; }
	/** Show or hide the elements. */
	public void showElements(boolean flag)				{ m_bShowElements = flag; }
	/** Check whether to show the tagged elements. */
	public boolean isShowingTaggedElements()			{ return m_bShowTaggedElements; }
	/** Show or hide the tagged elements. */
	public void showTaggedElements(boolean flag)		{ m_bShowTaggedElements = flag; }
	/** Show or hide the element normals. */
	public void showElementNormals(boolean flag)		{ m_bShowElementNormals = flag; }
	/** Check whether to show the element normal arrow. */
	public boolean isShowingElementNormalArrow()		{ return m_bShowElementNormalArrow; }
	/** Show or hide the element normal arrow. */
	public void showElementNormalArrow(boolean flag)	{ m_bShowElementNormalArrow = flag; }
	/** Show or hide the polygon normals. */
	public void showPolygonNormals(boolean flag)		{ m_bShowPolygonNormals = flag; }
	/** Check whether to show the backface. */
	public boolean isShowingBackface()					{ return m_bShowBackface; }
	/** Show or hide the backface. */
	public void showBackface(boolean flag)				{ m_bShowBackface = flag; }
	/** Check whether to show the vertex texture. */
	public boolean isShowingVertexTexture()				{ return m_bShowVertexTexture; }
	/** Check whether to show the element texture. */
	public boolean isShowingElementTexture()			{ return m_bShowElementTexture; }
	/** Show or hide the element texture. */
	public void showElementTexture(boolean flag)		{ m_bShowElementTexture = flag; }
	/** Show or hide the transparency. */
	public void showTransparency(boolean flag)			{ m_bShowTransparency = flag; }
	/** Show or hide the indices. */
	public void showIndices(boolean flag)				{ m_bShowIndices = flag; }
	/** Check whether to show the polygon labels. */
	public boolean isShowingPolygonLabels()				{ return m_bShowPolygonLabels; }
	/** Show or hide the polygon labels. */
	public void showPolygonLabels(boolean flag)			{ m_bShowPolygonLabels = flag; }
	/** Show or hide the edge labels. */
	public void showEdgeLabels(boolean flag)			{ m_bShowEdgeLabels = flag; }
	/** Check whether to show the element labels. */
	public boolean isShowingElementLabels()				{ return m_bShowElementLabels; }
	/** Show or hide the element labels. */
	public void showElementLabels(boolean flag)			{ m_bShowElementLabels = flag; }
	/** Enable or disable index labels. */
	public void setEnabledIndexLabels(boolean flag)		{ m_bEnabledIndexLabels = flag; }
	/** Check whether to show the name. */
	public boolean isShowingName()						{ return m_bShowName; }
	/** Show or hide the name. */
	public void showName(boolean flag)					{ m_bShowName = flag; }
	/** Check whether to show the polygon start arrow. */
	public boolean isShowingPolygonStartArrow()			{ return m_bShowPolygonStartArrow; }
	/** Show or hide the polygon start arrow. */
	public void showPolygonStartArrow(boolean flag)		{ m_bShowPolygonStartArrow = flag; }
	/** Check whether to show the polygon end arrow. */
	public boolean isShowingPolygonEndArrow()			{ return m_bShowPolygonEndArrow; }
	/** Show or hide the polygon end arrow. */
	public void showPolygonEndArrow(boolean flag)		{ m_bShowPolygonEndArrow = flag; }
	/** Check whether to show the vertex colors. */
	public boolean isShowingVertexColors()				{ return m_bShowVertexColors; }
	/** Show or hide the vertex colors. */
	public void showVertexColors(boolean flag)			{ m_bShowVertexColors = flag; }
	/** Check whether to show the polygon colors. */
	public boolean isShowingPolygonColors()				{ return m_bShowPolygonColors; }
	/** Show or hide the polygon colors. */
	public void showPolygonColors(boolean flag)			{ m_bShowPolygonColors = flag; }
	/** Check whether to show the edge colors. */
	public boolean isShowingEdgeColors()				{ return m_bShowEdgeColors; }
	/** Show or hide the edge colors. */
	public void showEdgeColors(boolean flag)			{ m_bShowEdgeColors = flag; }
	/** Check whether to show the edge color from elements. */
	public boolean isShowingEdgeColorFromElements()		{ return m_bShowEdgeColorFromElements; }
	/** Show or hide the edge color from elements. */
	public void showEdgeColorFromElements(boolean flag)	{ m_bShowEdgeColorFromElements = flag; }
	/** Check whether to show the element colors. */
	public boolean isShowingElementColors()				{ return m_bShowElementColors; }
	/** Show or hide the element colors. */
	public void showElementColors(boolean flag)			{ m_bShowElementColors = flag; }
	/** Check whether to show the element back color. */
	public boolean isShowingElementBackColor()			{ return m_bShowElementBackColor; }
	/** Show or hide the element back color. */
	public void showElementBackColor(boolean flag)		{ m_bShowElementBackColor = flag; }
	/** Check whether to show the element back colors. */
	public boolean isShowingElementBackColors()			{ return m_bShowElementBackColors; }
	/** Show or hide the element back colors. */
	public void showElementBackColors(boolean flag)		{ m_bShowElementBackColors = flag; }
	/** Check whether to show the smooth lighting. */
	public boolean isShowingSmoothLighting()			{ return m_bShowSmoothLighting; }
	/** Show or hide the smooth lighting. */
	public void showSmoothLighting(boolean flag)		{ m_bShowSmoothLighting = flag; }
	/** Check whether to show the smooth element colors. */
	public boolean isShowingSmoothElementColors()		{ return m_bShowSmoothElementColors; }
	/** Show or hide the smooth element colors. */
	public void showSmoothElementColors(boolean flag)	{ m_bShowSmoothElementColors = flag; }
	/** Check whether to show the element from vertex colors. */
	public boolean isShowingElementFromVertexColors()	{ return m_bShowElementFromVertexColors; }
	/** Show or hide the element from vertex colors. */
	public void showElementFromVertexColors(boolean flag) { m_bShowElementFromVertexColors = flag; }
	/** Check whether to show the polygon sizes. */
	public boolean isShowingPolygonSizes()				{ return m_bShowPolygonSizes; }
	/** Show or hide the polygon sizes. */
	public void showPolygonSizes(boolean flag)			{ m_bShowPolygonSizes = flag; }

	//_________________________________________________________________ global colours and sizes
	/** Get the global vertex color. */
	public Color getGlobalVertexColor()					{ return m_globalVertexColor; }
	/** Set the global vertex color. */
	public void setGlobalVertexColor(Color color)		{ m_globalVertexColor = color; }
	/** Get the global vertex size. */
	public double getGlobalVertexSize()					{ return m_globalVertexSize; }
	/** Set the global vertex size. */
	public void setGlobalVertexSize(double size)		{ m_globalVertexSize = size; }
	/** Set the global vertex tag color. */
	public void setGlobalVertexTagColor(Color color)	{ m_globalVertexTagColor = color; }
	/** Set the global vertex normal color. */
	public void setGlobalVertexNormalColor(Color color)	{ m_globalVertexNormalColor = color; }
	/** Set the global vertex normal length. */
	public void setGlobalVertexNormalLength(double length) { m_globalVertexNormalLength = length; }
	/** Set the global vertex normal size. */
	public void setGlobalVertexNormalSize(double size)	{ m_globalVertexNormalSize = size; }
	/** Get the global edge color. */
	public Color getGlobalEdgeColor()					{ return m_globalEdgeColor; }
	/** Set the global edge color. */
	public void setGlobalEdgeColor(Color color)			{ m_globalEdgeColor = color; }
	/** Get the global edge size. */
	public double getGlobalEdgeSize()					{ return m_globalEdgeSize; }
	/** Set the global edge size. */
	public void setGlobalEdgeSize(double size)			{ m_globalEdgeSize = size; }
	/** Set the global edge tag color. */
	public void setGlobalEdgeTagColor(Color color)		{ m_globalEdgeTagColor = color; }
	/** Set the global bnd color. */
	public void setGlobalBndColor(Color color)			{ m_globalBndColor = color; }
	/** Set the global bnd size. */
	public void setGlobalBndSize(double size)			{ m_globalBndSize = size; }
	/** Get the global element color. */
	public Color getGlobalElementColor()				{ return m_globalElementColor; }
	/** Set the global element color. */
	public void setGlobalElementColor(Color color)		{ m_globalElementColor = color; }
	/** Set the global element back color. */
	public void setGlobalElementBackColor(Color color)	{ m_globalElementBackColor = color; }
	/** Set the global element tag color. */
	public void setGlobalElementTagColor(Color color)	{ m_globalElementTagColor = color; }
	/** Set the global element normal color. */
	public void setGlobalElementNormalColor(Color color) { m_globalElementNormalColor = color; }
	/** Set the global element normal length. */
	public void setGlobalElementNormalLength(double length) { m_globalElementNormalLength = length; }
	/** Set the global element normal size. */
	public void setGlobalElementNormalSize(double size)	{ m_globalElementNormalSize = size; }
	/** Get the global polygon color. */
	public Color getGlobalPolygonColor()				{ return m_globalPolygonColor; }
	/** Set the global polygon color. */
	public void setGlobalPolygonColor(Color color)		{ m_globalPolygonColor = color; }
	/** Get the global polygon size. */
	public double getGlobalPolygonSize()				{ return m_globalPolygonSize; }
	/** Set the global polygon size. */
	public void setGlobalPolygonSize(double size)		{ m_globalPolygonSize = size; }
	/** Get the global polygon tag color. */
	public Color getGlobalPolygonTagColor()				{ return m_globalPolygonTagColor; }
	/** Set the global polygon tag color. */
	public void setGlobalPolygonTagColor(Color color)	{ m_globalPolygonTagColor = color; }
	/** Get the global polygon normal color. */
	public Color getGlobalPolygonNormalColor()			{ return m_globalPolygonNormalColor; }
	/** Set the global polygon normal color. */
	public void setGlobalPolygonNormalColor(Color color) { m_globalPolygonNormalColor = color; }
	/** Get the global polygon normal length. */
	public double getGlobalPolygonNormalLength()		{ return m_globalPolygonNormalLength; }
	/** Set the global polygon normal length. */
	public void setGlobalPolygonNormalLength(double length) { m_globalPolygonNormalLength = length; }
	/** Get the global polygon normal size. */
	public double getGlobalPolygonNormalSize()			{ return m_globalPolygonNormalSize; }
	/** Set the global polygon normal size. */
	public void setGlobalPolygonNormalSize(double size)	{ m_globalPolygonNormalSize = size; }
	/** Set the specular color. */
	public void setSpecularColor(Color color)			{ m_specularColor = color; }
	/** Set the transparency. */
	public void setTransparency(double transparency)	{ m_transparency = transparency; }

	//_________________________________________________________________ vertices
	/** Get the dimension of the vertices. */
	public int getDimOfVertices() {
		return m_dim;
	}
	/** Set the dimension of all vertices and vertex normals, keeping their leading entries. */
	public void setDimOfVertices(int dim) {
		// m_maxNumVertices equals the array length, so every allocated vertex is resized. Texture
		// coordinates keep their own dimension.
		m_dim = dim;
		for (int i=0; i<m_maxNumVertices; i++) {
			m_vertex[i].setSize(dim);
			if (m_vertexNormal != null)
				m_vertexNormal[i].setSize(dim);
		}
		m_center.setSize(dim);
	}
	/** Get the number of vertices. */
	public int getNumVertices() {
		return m_numVertices;
	}
	/** Set the number of vertices; the leading vertices and their attributes are kept. */
	public void setNumVertices(int num) {
		// Arrays are reallocated whenever the count changes, so their length always equals the
		// count. Adding vertices one by one copies all of them each time; set the count once
		// before filling many.
		if (num != m_maxNumVertices)
			setMaxNumVertices(num);
		m_numVertices = num;
	}
	/** Reallocate vertices and all existing vertex arrays to given length. */
	protected void setMaxNumVertices(int max) {
		m_vertex = PdVector.realloc(m_vertex, max, m_dim);
		if (m_vertexColor != null)
			m_vertexColor = realloc(m_vertexColor, max, m_globalVertexColor);
		if (m_vertexNormal != null)
			m_vertexNormal = PdVector.realloc(m_vertexNormal, max, m_dim);
		if (m_vertexTexture != null)
			m_vertexTexture = PdVector.realloc(m_vertexTexture, max, m_dimOfTextures);
		if (m_vertexSize != null)
			m_vertexSize.setSize(max);
		m_maxNumVertices = max;
		// Only reached when a subclass calls this with a smaller length; setNumVertices sets the
		// count right after.
		if (m_numVertices > max)
			m_numVertices = max;
	}
	/** Get a vertex. */
	public PdVector getVertex(int ind) {
		return m_vertex[ind];
	}
	/** Copy the leading entries of a vector into a vertex; false if the index is invalid. */
	public boolean setVertex(int ind, PdVector vertex) {
		// Only indices below the count are accepted. getVertex and the tag methods do not check,
		// and throw for indices outside the array.
		if (ind < 0 || ind >= m_numVertices) {
			PsDebug.warning("index out of range = "+ind);
			return false;
		}
		m_vertex[ind].copyArray(vertex);
		return true;
	}
	/** Append a copy of a vertex and return its index. */
	public int addVertex(PdVector vertex) {
		// The count grows first so that the appended vertex exists; this reallocates all vertex
		// arrays.
		setNumVertices(m_numVertices+1);
		m_vertex[m_numVertices-1].copyArray(vertex);
		return m_numVertices-1;
	}
	/** Get the array of vertices, which may be longer than the number of vertices. */
	public PdVector[] getVertices() {
		return m_vertex;
	}
	/** Copy the leading vertices of an array into the vertices. */
	public void setVertices(PdVector[] vertex) {
		for (int i=0; i<Math.min(m_numVertices, vertex.length); i++) {
			m_vertex[i].copyArray(vertex[i]);
			m_vertex[i].copy((PsObject)vertex[i]);
		}
	}
	/** Check whether vertex colours exist. */
	public boolean hasVertexColors() {
		return m_vertexColor != null;
	}
	/** Make sure that vertex colours exist, new ones get the global vertex colour. */
	public void assureVertexColors() {
		// The length is compared with the vertex array length, so the colours follow a changed
		// count on the next call.
		if (m_vertexColor == null || m_vertexColor.length != m_maxNumVertices)
			m_vertexColor = realloc(m_vertexColor, m_maxNumVertices, m_globalVertexColor);
	}
	/** Get the array of vertex colours, or null. */
	public Color[] getVertexColors() {
		return m_vertexColor;
	}
	/** Copy vertex colours, null removes them. */
	public void setVertexColors(Color[] color) {
		if (color == null) {
			m_vertexColor = null;
			return;
		}
		assureVertexColors();
		// Source colours beyond the count are ignored. Vertices beyond the source keep their
		// previous or the global colour.
		System.arraycopy(color, 0, m_vertexColor, 0, Math.min(m_numVertices, color.length));
	}
	/** Set the colour of a vertex, creating vertex colours if needed. */
	public void setVertexColor(int ind, Color color) {
		assureVertexColors();
		// The index is not checked; one outside the array throws ArrayIndexOutOfBoundsException.
		m_vertexColor[ind] = color;
	}
	/** Check whether vertex normals exist. */
	public boolean hasVertexNormals() {
		return m_vertexNormal != null;
	}
	/** Make sure that vertex normals exist. */
	public void assureVertexNormals() {
		if (m_vertexNormal == null || m_vertexNormal.length != m_maxNumVertices)
			m_vertexNormal = PdVector.realloc(m_vertexNormal, m_maxNumVertices, m_dim);
	}
	/** Get the normal of a vertex. */
	public PdVector getVertexNormal(int ind) {
		return m_vertexNormal[ind];
	}
	/** Get the array of vertex normals, or null. */
	public PdVector[] getVertexNormals() {
		return m_vertexNormal;
	}
	/** Copy vertex normals, null removes them. */
	public void setVertexNormals(PdVector[] normal) {
		if (normal == null) {
			m_vertexNormal = null;
			return;
		}
		assureVertexNormals();
		// At most min(count, source length) normals are copied, each taking the size of its
		// source.
		copy(m_vertexNormal, normal, m_numVertices);
	}
	/** Set the dimension of texture coordinates. */
	public void setDimOfTextures(int dim) {
		// Only texture arrays allocated afterwards get this dimension; existing ones keep theirs.
		m_dimOfTextures = dim;
	}
	/** Make sure that vertex texture coordinates exist. */
	public void assureVertexTextures() {
		if (m_vertexTexture == null || m_vertexTexture.length != m_maxNumVertices)
			m_vertexTexture = PdVector.realloc(m_vertexTexture, m_maxNumVertices, m_dimOfTextures);
	}
	/** Get the array of vertex texture coordinates, or null. */
	public PdVector[] getVertexTextures() {
		return m_vertexTexture;
	}
	/** Copy vertex texture coordinates, null removes them. */
	public void setVertexTextures(PdVector[] texture) {
		if (texture == null) {
			m_vertexTexture = null;
			return;
		}
		assureVertexTextures();
		copy(m_vertexTexture, texture, m_numVertices);
	}
	/** Copy relative vertex sizes, null removes them. */
	public void setVertexSizes(PdVector size) {
		// A copy cut or extended to the vertex array length, so the caller's vector is not kept.
		m_vertexSize = (size == null) ? null : sized(size, m_maxNumVertices);
	}
	/** Set a tag of a vertex. */
	public void setTagVertex(int ind, int tag) {
		m_vertex[ind].setTag(tag);
	}
	/** Clear a tag of a vertex. */
	public void clearTagVertex(int ind, int tag) {
		m_vertex[ind].clearTag(tag);
	}

	//_________________________________________________________________ elements
	/**
	 * Set the number of vertices of all elements; -1 means elements of different sizes,
	 * which keep their sizes, and new elements are empty until set.
	 */
	public void setDimOfElements(int dim) {
		m_dimOfElements = dim;
		// With -1 the elements keep their sizes and the neighbours are not touched.
		if (dim < 0)
			return;
		for (int i=0; i<m_maxNumElements; i++)
			m_element[i].setSize(dim);
		// Neighbours follow the element size; new entries are -1, i.e. no neighbour.
		if (m_neighbour != null)
			for (int i=0; i<m_maxNumElements; i++)
				resize(m_neighbour[i], dim);
	}
	/** Get the number of elements. */
	public int getNumElements() {
		return m_numElements;
	}
	/** Set the number of elements; the leading elements and their attributes are kept. */
	public void setNumElements(int num) {
		if (num != m_maxNumElements)
			setMaxNumElements(num);
		m_numElements = num;
	}
	/** Reallocate elements and all existing element arrays to given length. */
	protected void setMaxNumElements(int max) {
		// The old length is kept for reallocNeighbours, which treats only entries from there on as
		// new.
		int old = m_maxNumElements;
		// The elements are reallocated before the textures and neighbours, because those read the
		// size of m_element[i] for new entries. A dimension of -1 gives empty new elements.
		m_element = PiVector.realloc(m_element, max, Math.max(m_dimOfElements, 0));
		if (m_elementColor != null)
			m_elementColor = realloc(m_elementColor, max, m_globalElementColor);
		if (m_elementBackColor != null)
			m_elementBackColor = realloc(m_elementBackColor, max, m_globalElementBackColor);
		if (m_elementNormal != null)
			m_elementNormal = PdVector.realloc(m_elementNormal, max, m_dim);
		if (m_elementTexture != null)
			m_elementTexture = reallocTextures(m_elementTexture, max);
		if (m_neighbour != null)
			m_neighbour = reallocNeighbours(m_neighbour, old, max);
		m_maxNumElements = max;
		if (m_numElements > max)
			m_numElements = max;
	}
	/** Get an element. */
	public PiVector getElement(int ind) {
		return m_element[ind];
	}
	/** Make an element a copy of the given one; false if the index is invalid. */
	public boolean setElement(int ind, PiVector element) {
		if (ind < 0 || ind >= m_numElements) {
			PsDebug.warning("index out of range = "+ind);
			return false;
		}
		// Only a change of size resets the neighbours below; an element of the same size keeps its
		// old ones.
		m_element[ind].copy(element);
		// An element of another size has no neighbours yet.
		if (m_neighbour != null && m_neighbour[ind].getSize() != element.getSize()) {
			m_neighbour[ind].setSize(element.getSize());
			m_neighbour[ind].setConstant(-1);
		}
		return true;
	}
	/** Append a copy of an element and return its index. */
	public int addElement(PiVector element) {
		// The count grows first so that the range check of setElement accepts the new index.
		setNumElements(m_numElements+1);
		setElement(m_numElements-1, element);
		return m_numElements-1;
	}
	/** Get the array of elements, which may be longer than the number of elements. */
	public PiVector[] getElements() {
		return m_element;
	}
	/** Copy the leading elements of an array into the elements. */
	public void setElements(PiVector[] element) {
		// The neighbours are not adjusted to the new elements.
		copy(m_element, element, m_numElements);
	}
	/** Check whether element colours exist. */
	public boolean hasElementColors() {
		return m_elementColor != null;
	}
	/** Make sure that element colours exist, new ones get the global element colour. */
	public void assureElementColors() {
		if (m_elementColor == null || m_elementColor.length != m_maxNumElements)
			m_elementColor = realloc(m_elementColor, m_maxNumElements, m_globalElementColor);
	}
	/** Get the array of element colours, or null. */
	public Color[] getElementColors() {
		return m_elementColor;
	}
	/** Copy element colours, null removes them. */
	public void setElementColors(Color[] color) {
		if (color == null) {
			m_elementColor = null;
			return;
		}
		assureElementColors();
		System.arraycopy(color, 0, m_elementColor, 0, Math.min(m_numElements, color.length));
	}
	/** Check whether element back colours exist. */
	public boolean hasElementBackColors() {
		return m_elementBackColor != null;
	}
	/** Make sure that element back colours exist, new ones get the global back colour. */
	public void assureElementBackColors() {
		if (m_elementBackColor == null || m_elementBackColor.length != m_maxNumElements)
			m_elementBackColor = realloc(m_elementBackColor, m_maxNumElements, m_globalElementBackColor);
	}
	/** Copy element back colours, null removes them. */
	public void setElementBackColors(Color[] color) {
		if (color == null) {
			m_elementBackColor = null;
			return;
		}
		assureElementBackColors();
		System.arraycopy(color, 0, m_elementBackColor, 0, Math.min(m_numElements, color.length));
	}
	/** Check whether element normals exist. */
	public boolean hasElementNormals() {
		return m_elementNormal != null;
	}
	/** Make sure that element normals exist. */
	public void assureElementNormals() {
		if (m_elementNormal == null || m_elementNormal.length != m_maxNumElements)
			m_elementNormal = PdVector.realloc(m_elementNormal, m_maxNumElements, m_dim);
	}
	/** Get the array of element normals, or null. */
	public PdVector[] getElementNormals() {
		return m_elementNormal;
	}
	/** Copy element normals, null removes them. */
	public void setElementNormals(PdVector[] normal) {
		if (normal == null) {
			m_elementNormal = null;
			return;
		}
		assureElementNormals();
		copy(m_elementNormal, normal, m_numElements);
	}
	/**
	 * Compute the unit normal of each element from the first three coordinates of its
	 * vertices, as the sum of the cross products of the edges from the first vertex.
	 * Elements without area get the zero normal.
	 */
	public void makeElementNormals() {
		// Each element is fanned from its first vertex; the summed cross products follow the right
		// hand rule of the vertex order. E.g. (0,0,0),(1,0,0),(1,1,0),(0,1,0) gives two products
		// (0,0,1), sum (0,0,2) and normal (0,0,1). Elements with fewer than three vertices add
		// nothing.
		assureElementNormals();
		PdVector a = new PdVector(3), b = new PdVector(3), c = new PdVector(3);
		for (int i=0; i<m_numElements; i++) {
			int[] ind = m_element[i].m_data;
			PdVector n = m_elementNormal[i];
			n.setConstant(0.);
			for (int k=1; k+1<ind.length; k++) {
				a.copyArray(PdVector.subNew(m_vertex[ind[k]], m_vertex[ind[0]]));
				b.copyArray(PdVector.subNew(m_vertex[ind[k+1]], m_vertex[ind[0]]));
				c.cross(a, b);
				// Only the first min(3, dim) entries of the normal receive the sum; further
				// entries stay 0.
				for (int j=0; j<Math.min(3, m_dim); j++)
					n.m_data[j] += c.m_data[j];
			}
			n.normalize();
		}
	}
	/** Copy element texture coordinates, null removes them. */
	public void setElementTextures(PdVector[][] texture) {
		if (texture == null) {
			m_elementTexture = null;
			return;
		}
		// Kept entries remain the old arrays, and new ones are sized for their element. Entries up
		// to the count are then replaced by clones, so the source's arrays are not shared.
		m_elementTexture = reallocTextures(m_elementTexture, m_maxNumElements);
		for (int i=0; i<Math.min(m_numElements, texture.length); i++)
			m_elementTexture[i] = (PdVector[])clone(texture[i]);
	}
	/**
	 * Make sure that neighbours exist, each of the size of its element; new entries are -1,
	 * i.e. no neighbour.
	 */
	public void assureNeighbours() {
		// Neighbours already at the length of the element array are kept as they are.
		if (m_neighbour != null && m_neighbour.length == m_maxNumElements)
			return;
		// Entries beyond the old length, or all if there were none, start as -1.
		int old = (m_neighbour == null) ? 0 : Math.min(m_neighbour.length, m_maxNumElements);
		m_neighbour = reallocNeighbours(m_neighbour, old, m_maxNumElements);
	}
	/** Get the array of neighbours, or null. */
	public PiVector[] getNeighbours() {
		return m_neighbour;
	}
	/** Copy neighbours, null removes them. */
	public void setNeighbours(PiVector[] neighbour) {
		if (neighbour == null) {
			m_neighbour = null;
			return;
		}
		assureNeighbours();
		copy(m_neighbour, neighbour, m_numElements);
	}
	/**
	 * Make the elements the quadrilaterals of a grid of numU times numV vertices,
	 * vertex iu*numV+iv at row iu and column iv. A closed direction gets a further row
	 * of quadrilaterals joining its last vertices to its first ones.
	 */
	public void makeQuadrConn(int numU, int numV, boolean bClosedU, boolean bClosedV) {
		int nu = bClosedU ? numU : numU-1;
		int nv = bClosedV ? numV : numV-1;
		// Old neighbours would describe other elements. They are dropped before setDimOfElements,
		// which would otherwise resize them.
		m_neighbour = null;
		// The size is set before the count, so new elements are created with four entries.
		setDimOfElements(4);
		// Math.max turns an open direction with no vertices into zero elements instead of a
		// negative count. E.g. numU=3, numV=4, both open, gives 2*3 = 6 quadrilaterals, the first
		// (0,4,5,1).
		setNumElements(Math.max(nu, 0)*Math.max(nv, 0));
		int e = 0;
		for (int iu=0; iu<nu; iu++) {
			int iu1 = (iu+1)%numU;
			for (int iv=0; iv<nv; iv++) {
				// In a closed direction the last step wraps to 0; e.g. numV=4 closed gives
				// (3,7,4,0) at iu=0, iv=3.
				int iv1 = (iv+1)%numV;
				m_element[e++].set(iu*numV+iv, iu1*numV+iv, iu1*numV+iv1, iu*numV+iv1);
			}
		}
	}
	/** Set a tag of an element. */
	public void setTagElement(int ind, int tag) {
		m_element[ind].setTag(tag);
	}
	/** Clear a tag of an element. */
	public void clearTagElement(int ind, int tag) {
		m_element[ind].clearTag(tag);
	}

	//_________________________________________________________________ polygons
	/**
	 * Set the number of vertices of all polygons; -1 means polygons of different sizes,
	 * which keep their sizes, and new polygons are empty until set.
	 */
	public void setDimOfPolygons(int dim) {
		m_dimOfPolygons = dim;
		// -1 keeps the sizes of all polygons.
		if (dim < 0)
			return;
		for (int i=0; i<m_maxNumPolygons; i++)
			m_polygon[i].setSize(dim);
	}
	/** Get the number of polygons. */
	public int getNumPolygons() {
		return m_numPolygons;
	}
	/** Set the number of polygons; the leading polygons and their attributes are kept. */
	public void setNumPolygons(int num) {
		if (num != m_maxNumPolygons)
			setMaxNumPolygons(num);
		m_numPolygons = num;
	}
	/** Reallocate polygons and all existing polygon arrays to given length. */
	protected void setMaxNumPolygons(int max) {
		// A dimension of -1 gives empty new polygons.
		m_polygon = PiVector.realloc(m_polygon, max, Math.max(m_dimOfPolygons, 0));
		if (m_polygonColor != null)
			m_polygonColor = realloc(m_polygonColor, max, m_globalPolygonColor);
		if (m_polygonNormal != null)
			m_polygonNormal = PdVector.realloc(m_polygonNormal, max, m_dim);
		if (m_polygonSize != null)
			m_polygonSize.setSize(max);
		m_maxNumPolygons = max;
		if (m_numPolygons > max)
			m_numPolygons = max;
	}
	/** Get a polygon. */
	public PiVector getPolygon(int ind) {
		return m_polygon[ind];
	}
	/** Make a polygon a copy of the given one; false if the index is invalid. */
	public boolean setPolygon(int ind, PiVector polygon) {
		if (ind < 0 || ind >= m_numPolygons) {
			PsDebug.warning("index out of range = "+ind);
			return false;
		}
		m_polygon[ind].copy(polygon);
		return true;
	}
	/** Append a copy of a polygon and return its index. */
	public int addPolygon(PiVector polygon) {
		setNumPolygons(m_numPolygons+1);
		m_polygon[m_numPolygons-1].copy(polygon);
		return m_numPolygons-1;
	}
	/** Get the array of polygons, which may be longer than the number of polygons. */
	public PiVector[] getPolygons() {
		return m_polygon;
	}
	/** Copy the leading polygons of an array into the polygons. */
	public void setPolygons(PiVector[] polygon) {
		copy(m_polygon, polygon, m_numPolygons);
	}
	/** Get the array of polygon colours, or null. */
	public Color[] getPolygonColors() {
		return m_polygonColor;
	}
	/** Copy polygon colours, null removes them. */
	public void setPolygonColors(Color[] color) {
		if (color == null) {
			m_polygonColor = null;
			return;
		}
		if (m_polygonColor == null || m_polygonColor.length != m_maxNumPolygons)
			m_polygonColor = realloc(m_polygonColor, m_maxNumPolygons, m_globalPolygonColor);
		System.arraycopy(color, 0, m_polygonColor, 0, Math.min(m_numPolygons, color.length));
	}
	/** Get the array of polygon normals, or null. */
	public PdVector[] getPolygonNormals() {
		return m_polygonNormal;
	}
	/** Copy polygon normals, null removes them. */
	public void setPolygonNormals(PdVector[] normal) {
		if (normal == null) {
			m_polygonNormal = null;
			return;
		}
		if (m_polygonNormal == null || m_polygonNormal.length != m_maxNumPolygons)
			m_polygonNormal = PdVector.realloc(m_polygonNormal, m_maxNumPolygons, m_dim);
		copy(m_polygonNormal, normal, m_numPolygons);
	}
	/** Get the relative polygon sizes, or null. */
	public PdVector getPolygonSizes() {
		return m_polygonSize;
	}
	/** Copy relative polygon sizes, null removes them. */
	public void setPolygonSizes(PdVector size) {
		// Sized to the polygon array, so the caller's vector is not kept.
		m_polygonSize = (size == null) ? null : sized(size, m_maxNumPolygons);
	}
	/** Set a tag of a polygon. */
	public void setTagPolygon(int ind, int tag) {
		m_polygon[ind].setTag(tag);
	}
	/** Clear a tag of a polygon. */
	public void clearTagPolygon(int ind, int tag) {
		m_polygon[ind].clearTag(tag);
	}

	//_________________________________________________________________ vector fields
	/** Set the number of vector fields; the leading fields are kept, new ones are empty. */
	public void setNumVectorFields(int num) {
		// New arrays are made on every call. Fields from num on are dropped and those below it
		// keep all attributes. New fields have no vectors and are shown, red, with length and size
		// 1, no arrows, no own colours, vertex based.
		int old = Math.min(m_numVectorFields, num);
		PdVector[][] vector = new PdVector[num][];
		Color[][] vectorColor = new Color[num][];
		boolean[] elementBased = new boolean[num], show = new boolean[num];
		boolean[] arrow = new boolean[num], colors = new boolean[num];
		Color[] color = new Color[num];
		double[] length = new double[num], size = new double[num];
		for (int i=0; i<num; i++) {
			if (i < old) {
				vector[i] = m_vector[i];
				vectorColor[i] = m_vectorColor[i];
				elementBased[i] = m_vectorIsElementBased[i];
				show[i] = m_bShowVectorField[i];
				arrow[i] = m_bShowVectorArrow[i];
				colors[i] = m_bShowVectorColors[i];
				color[i] = m_globalVectorColor[i];
				length[i] = m_globalVectorLength[i];
				size[i] = m_globalVectorSize[i];
			} else {
				vector[i] = new PdVector[0];
				show[i] = true;
				color[i] = Color.red;
				length[i] = 1.;
				size[i] = 1.;
			}
		}
		m_vector = vector;
		m_vectorColor = vectorColor;
		m_vectorIsElementBased = elementBased;
		m_bShowVectorField = show;
		m_bShowVectorArrow = arrow;
		m_bShowVectorColors = colors;
		m_globalVectorColor = color;
		m_globalVectorLength = length;
		m_globalVectorSize = size;
		m_numVectorFields = num;
	}
	/** Set the number and dimension of the vectors of a vector field, keeping leading vectors. */
	public void setNumVectors(int field, int num, int dim) {
		m_vector[field] = PdVector.realloc(m_vector[field], num, dim);
		// Every vector, kept ones included, takes the new dimension.
		for (int i=0; i<num; i++)
			m_vector[field][i].setSize(dim);
	}
	/** Get the dimension of the vectors of a vector field, 0 if it has none. */
	public int getDimOfVectors(int field) {
		// The dimension is read from the first vector, so all vectors of a field are taken to
		// share it.
		return (m_vector[field].length == 0) ? 0 : m_vector[field][0].getSize();
	}

	//_________________________________________________________________ bounds
	/** Get the lower and upper corner of the bounding box of the vertices, null if there are none. */
	public PdVector[] getBounds() {
		// Only vertices below the count enter the box.
		if (m_numVertices == 0)
			return null;
		PdVector[] bnd = {new PdVector(m_dim), new PdVector(m_dim)};
		PdVector.min(bnd[0], m_vertex, m_numVertices);
		PdVector.max(bnd[1], m_vertex, m_numVertices);
		return bnd;
	}
	/**
	 * Get the bounding box of the vertices in the ambient space, i.e. mapped by the ambient
	 * matrix if there is one; null if there are no vertices.
	 */
	public PdVector[] getAmbientBounds() {
		if (m_ambientMatrix == null || m_numVertices == 0)
			return getBounds();
		PdVector[] v = PdVector.realloc(null, m_numVertices, m_dim);
		for (int i=0; i<m_numVertices; i++) {
			// A matrix of size dim+1 acts as affine map on homogeneous coordinates, any other as
			// linear map. The vertices are mapped into copies, so they stay unchanged.
			if (m_ambientMatrix.getSize() == m_dim+1)
				v[i].leftMultAffin(m_ambientMatrix, m_vertex[i], true);
			else {
				v[i].copyArray(m_vertex[i]);
				v[i].leftMultMatrix(m_ambientMatrix);
			}
		}
		PdVector[] bnd = {new PdVector(m_dim), new PdVector(m_dim)};
		PdVector.min(bnd[0], v, m_numVertices);
		PdVector.max(bnd[1], v, m_numVertices);
		return bnd;
	}
	/** Get the centre of the bounding box, the origin if there are no vertices. */
	public PdVector getCenter() {
		// Returns the own m_center, so callers get the same object each time, overwritten by the
		// next call.
		PdVector[] bnd = getBounds();
		if (bnd == null)
			m_center.setConstant(0.);
		else
			m_center.blend(.5, bnd[0], .5, bnd[1]);
		return m_center;
	}

	//_________________________________________________________________ painting and copying
	/**
	 * Paint the data of this geometry into a display representation: vertices, elements,
	 * polygons with their attributes, global colours and sizes, show flags and texture.
	 */
	public void paint(PvGeometryIf form) {
		super.paint(form);
		// Dimension and count go before the arrays: with the setters of this class, setVertices
		// copies only as many vertices as setNumVertices allocated.
		form.setDimOfVertices(m_dim);
		form.setNumVertices(m_numVertices);
		form.setVertices(m_vertex);
		form.setVertexColors(m_vertexColor);
		form.setVertexNormals(m_vertexNormal);
		form.setDimOfTextures(m_dimOfTextures);
		form.setVertexTextures(m_vertexTexture);
		form.setVertexSizes(m_vertexSize);

		// The element size goes before the count so that new elements of the form get this size.
		form.setDimOfElements(m_dimOfElements);
		form.setNumElements(m_numElements);
		form.setElements(m_element);
		form.setElementColors(m_elementColor);
		form.setElementBackColors(m_elementBackColor);
		form.setElementNormals(m_elementNormal);
		form.setElementTextures(m_elementTexture);
		form.setNeighbours(m_neighbour);
		// 104 is not in FLAGS; the form learns from here whether neighbours exist.
		form.setState(104, m_neighbour != null);

		form.setDimOfPolygons(m_dimOfPolygons);
		form.setNumPolygons(m_numPolygons);
		form.setPolygons(m_polygon);
		form.setPolygonColors(m_polygonColor);
		form.setPolygonNormals(m_polygonNormal);
		form.setPolygonSizes(m_polygonSize);

		form.setGlobalVertexColor(getGlobalVertexColor());
		form.setGlobalVertexSize(getGlobalVertexSize());
		form.setGlobalVertexTagColor(m_globalVertexTagColor);
		form.setGlobalVertexNormalColor(m_globalVertexNormalColor);
		form.setGlobalVertexNormalLength(m_globalVertexNormalLength);
		form.setGlobalVertexNormalSize(m_globalVertexNormalSize);
		form.setGlobalEdgeColor(getGlobalEdgeColor());
		form.setGlobalEdgeSize(getGlobalEdgeSize());
		form.setGlobalEdgeTagColor(m_globalEdgeTagColor);
		form.setGlobalBndColor(m_globalBndColor);
		form.setGlobalBndSize(m_globalBndSize);
		form.setGlobalElementColor(getGlobalElementColor());
		form.setGlobalElementBackColor(m_globalElementBackColor);
		form.setGlobalElementTagColor(m_globalElementTagColor);
		form.setGlobalElementNormalColor(m_globalElementNormalColor);
		form.setGlobalElementNormalLength(m_globalElementNormalLength);
		form.setGlobalElementNormalSize(m_globalElementNormalSize);
		form.setGlobalPolygonColor(getGlobalPolygonColor());
		form.setGlobalPolygonSize(getGlobalPolygonSize());
		form.setGlobalPolygonTagColor(getGlobalPolygonTagColor());
		form.setGlobalPolygonNormalColor(getGlobalPolygonNormalColor());
		form.setGlobalPolygonNormalLength(getGlobalPolygonNormalLength());
		form.setGlobalPolygonNormalSize(getGlobalPolygonNormalSize());
		form.setTransparency(m_transparency);
		form.setSpecularColor(m_specularColor);

		// Flags go after the data, each read through getState.
		for (int i=0; i<FLAGS.length; i++)
			form.setState(FLAGS[i], getState(FLAGS[i]));

		Image image = getTextureImage();
		if (image != null) {
			// Width and height -1 grab the whole image, and true asks for default RGB pixels.
			// grabPixels waits until they are there.
			PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
			try {
				// If grabbing fails, the texture of the form is left as it was.
				if (grabber.grabPixels())
					form.setTexture((int[])grabber.getPixels(), grabber.getWidth(), grabber.getHeight(),
									m_blendingMode, m_filterType);
			} catch (InterruptedException ex) {
				PsDebug.warning("interrupted while reading texture image");
			}
		} else
			form.setTexture(null, 0, 0, m_blendingMode, m_filterType);
	}

	/** Get a new jvx source holding a copy of the data and attributes of this geometry. */
	public PgJvxSrc getJvx() {
		// The new source has instance sharing off, so setJvx copies the data. The type is set here
		// since setJvx keeps it.
		PgJvxSrc jvx = new PgJvxSrc(m_dim);
		jvx.setJvx(this);
		jvx.setType(getType());
		return jvx;
	}
	/**
	 * Take over the data and attributes of a jvx source: copies of them, or the arrays
	 * themselves while instance sharing is enabled.
	 */
	public void setJvx(PgJvxSrc jvx) {
		super.setJvx(jvx);
		// PgGeometry takes over name and attributes first, then the data follows.
		copyData(jvx, m_bEnabledInstanceSharing);
	}
	/** Make this a copy of another object; the data is copied if it is a jvx source. */
	public void copy(PsObject obj) {
		super.copy(obj);
		if (obj instanceof PgJvxSrc)
			copyData((PgJvxSrc)obj, false);
	}

	/** Copy or share the data, flags, colours and sizes of another jvx source. */
	private void copyData(PgJvxSrc src, boolean bShare) {
		if (bShare) {
			m_dim = src.m_dim;
			// The array length is taken first, so setNumVertices finds it equal to the count and
			// keeps the shared array instead of reallocating.
			m_maxNumVertices = src.m_maxNumVertices;
			// From here on both sources use the same arrays, so changing a vertex of one changes
			// it in the other.
			m_vertex = src.m_vertex;
			// Set through the method, so that a polygon derives its edges from the vertices.
			setNumVertices(src.m_numVertices);
			m_vertexColor = src.m_vertexColor;
			m_vertexNormal = src.m_vertexNormal;
			m_vertexTexture = src.m_vertexTexture;
			m_vertexSize = src.m_vertexSize;
			m_dimOfElements = src.m_dimOfElements;
			m_numElements = src.m_numElements;
			m_maxNumElements = src.m_maxNumElements;
			m_element = src.m_element;
			m_elementColor = src.m_elementColor;
			m_elementBackColor = src.m_elementBackColor;
			m_elementNormal = src.m_elementNormal;
			m_elementTexture = src.m_elementTexture;
			m_neighbour = src.m_neighbour;
			m_dimOfPolygons = src.m_dimOfPolygons;
			m_numPolygons = src.m_numPolygons;
			m_maxNumPolygons = src.m_maxNumPolygons;
			m_polygon = src.m_polygon;
			m_polygonColor = src.m_polygonColor;
			m_polygonNormal = src.m_polygonNormal;
			m_polygonSize = src.m_polygonSize;
			m_center.setSize(m_dim);
		} else {
			// Dimension before count and count before data, so new vertices get the right size and
			// the setters copy into arrays of the new length.
			setDimOfVertices(src.m_dim);
			setNumVertices(src.m_numVertices);
			setVertices(src.m_vertex);
			// A null array of src removes the own one, so the per item arrays follow those of src.
			setVertexColors(src.m_vertexColor);
			setVertexNormals(src.m_vertexNormal);
			setDimOfTextures(src.m_dimOfTextures);
			setVertexTextures(src.m_vertexTexture);
			setVertexSizes(src.m_vertexSize);
			// Assigned directly so existing elements are not resized. New elements from
			// setNumElements get it, and setElements gives each the size of its source.
			m_dimOfElements = src.m_dimOfElements;
			setNumElements(src.m_numElements);
			setElements(src.m_element);
			setElementColors(src.m_elementColor);
			setElementBackColors(src.m_elementBackColor);
			setElementNormals(src.m_elementNormal);
			setElementTextures(src.m_elementTexture);
			// After the elements, since new neighbours take the size of their element.
			setNeighbours(src.m_neighbour);
			m_dimOfPolygons = src.m_dimOfPolygons;
			setNumPolygons(src.m_numPolygons);
			setPolygons(src.m_polygon);
			setPolygonColors(src.m_polygonColor);
			setPolygonNormals(src.m_polygonNormal);
			setPolygonSizes(src.m_polygonSize);
		}
		// Needed for the sharing branch, which does not set it above.
		m_dimOfTextures = src.m_dimOfTextures;
		// Vector fields and labels are not taken over by copyData.
		for (int i=0; i<FLAGS.length; i++)
			setState(FLAGS[i], src.getState(FLAGS[i]));
		setGlobalVertexColor(src.getGlobalVertexColor());
		setGlobalVertexSize(src.getGlobalVertexSize());
		setGlobalVertexTagColor(src.m_globalVertexTagColor);
		setGlobalVertexNormalColor(src.m_globalVertexNormalColor);
		setGlobalVertexNormalLength(src.m_globalVertexNormalLength);
		setGlobalVertexNormalSize(src.m_globalVertexNormalSize);
		setGlobalEdgeColor(src.getGlobalEdgeColor());
		setGlobalEdgeSize(src.getGlobalEdgeSize());
		setGlobalEdgeTagColor(src.m_globalEdgeTagColor);
		setGlobalBndColor(src.m_globalBndColor);
		setGlobalBndSize(src.m_globalBndSize);
		setGlobalElementColor(src.getGlobalElementColor());
		setGlobalElementBackColor(src.m_globalElementBackColor);
		setGlobalElementTagColor(src.m_globalElementTagColor);
		setGlobalElementNormalColor(src.m_globalElementNormalColor);
		setGlobalElementNormalLength(src.m_globalElementNormalLength);
		setGlobalElementNormalSize(src.m_globalElementNormalSize);
		setGlobalPolygonColor(src.getGlobalPolygonColor());
		setGlobalPolygonSize(src.getGlobalPolygonSize());
		setGlobalPolygonTagColor(src.getGlobalPolygonTagColor());
		setGlobalPolygonNormalColor(src.getGlobalPolygonNormalColor());
		setGlobalPolygonNormalLength(src.getGlobalPolygonNormalLength());
		setGlobalPolygonNormalSize(src.getGlobalPolygonNormalSize());
		setSpecularColor(src.m_specularColor);
		setTransparency(src.m_transparency);
		m_blendingMode = src.m_blendingMode;
		m_filterType = src.m_filterType;
	}

	/** Duplicate this geometry with its own copies of all arrays. */
	public Object clone() {
		// super.clone shares all arrays with the original; each is replaced by a copy below.
		PgJvxSrc g = (PgJvxSrc)super.clone();
		g.m_vertex = (PdVector[])clone(m_vertex);
		// Colour arrays are copied one level deep; Color objects are immutable and may be shared.
		g.m_vertexColor = (m_vertexColor == null) ? null : m_vertexColor.clone();
		g.m_vertexNormal = (PdVector[])clone(m_vertexNormal);
		g.m_vertexTexture = (PdVector[])clone(m_vertexTexture);
		g.m_vertexSize = (m_vertexSize == null) ? null : (PdVector)m_vertexSize.clone();
		g.m_element = (PiVector[])clone(m_element);
		g.m_elementColor = (m_elementColor == null) ? null : m_elementColor.clone();
		g.m_elementBackColor = (m_elementBackColor == null) ? null : m_elementBackColor.clone();
		g.m_elementNormal = (PdVector[])clone(m_elementNormal);
		if (m_elementTexture != null) {
			g.m_elementTexture = new PdVector[m_elementTexture.length][];
			for (int i=0; i<m_elementTexture.length; i++)
				g.m_elementTexture[i] = (PdVector[])clone(m_elementTexture[i]);
		}
		g.m_neighbour = (PiVector[])clone(m_neighbour);
		g.m_polygon = (PiVector[])clone(m_polygon);
		g.m_polygonColor = (m_polygonColor == null) ? null : m_polygonColor.clone();
		g.m_polygonNormal = (PdVector[])clone(m_polygonNormal);
		g.m_polygonSize = (m_polygonSize == null) ? null : (PdVector)m_polygonSize.clone();
		// With the count at 0, setNumVectorFields reads none of the original's arrays and makes
		// new ones, which the loop fills with copies.
		g.m_numVectorFields = 0;
		g.setNumVectorFields(m_numVectorFields);
		for (int f=0; f<m_numVectorFields; f++) {
			g.m_vector[f] = (PdVector[])clone(m_vector[f]);
			g.m_vectorColor[f] = (m_vectorColor[f] == null) ? null : m_vectorColor[f].clone();
			g.m_vectorIsElementBased[f] = m_vectorIsElementBased[f];
			g.m_bShowVectorField[f] = m_bShowVectorField[f];
			g.m_bShowVectorArrow[f] = m_bShowVectorArrow[f];
			g.m_bShowVectorColors[f] = m_bShowVectorColors[f];
			g.m_globalVectorColor[f] = m_globalVectorColor[f];
			g.m_globalVectorLength[f] = m_globalVectorLength[f];
			g.m_globalVectorSize[f] = m_globalVectorSize[f];
		}
		g.m_labelAttribute = (PiVector[])clone(m_labelAttribute);
		g.m_labelColor = m_labelColor.clone();
		g.m_labelFont = m_labelFont.clone();
		g.m_labelSize = (PdVector)m_labelSize.clone();
		g.m_labelStyle = (PiVector)m_labelStyle.clone();
		// Own centre, so getCenter on the clone does not overwrite the centre of the original.
		g.m_center = (PdVector)m_center.clone();
		return g;
	}

	/**
	 * Make this geometry the blend alpha*geoA+beta*geoB of two jvx sources with the same
	 * number of vertices: vertices, and vertex normals where both have them, are blended;
	 * all other data, flags and global colours are taken from the one with the larger weight,
	 * geoB at equal weights.
	 * @return false if they are no jvx sources or differ in their number of vertices
	 */
	public boolean blend(double alpha, PgGeometry geoA, double beta, PgGeometry geoB) {
		// PgGeometry checks for null and takes the visibility.
		if (!super.blend(alpha, geoA, beta, geoB))
			return false;
		if (!(geoA instanceof PgJvxSrc) || !(geoB instanceof PgJvxSrc)) {
			PsDebug.warning("geometries are no jvx sources");
			return false;
		}
		PgJvxSrc a = (PgJvxSrc)geoA, b = (PgJvxSrc)geoB;
		if (a.m_numVertices != b.m_numVertices) {
			PsDebug.warning("different number of vertices");
			return false;
		}
		// Everything is copied from the heavier source first, then vertices and normals are
		// overwritten by the blend. E.g. alpha 0.25, beta 0.75 copies geoB and puts 0.25*a+0.75*b
		// into each vertex.
		copyData(alpha > 0.5 ? a : b, false);
		for (int i=0; i<m_numVertices; i++)
			m_vertex[i].blend(alpha, a.m_vertex[i], beta, b.m_vertex[i]);
		if (a.m_vertexNormal != null && b.m_vertexNormal != null) {
			// If the source copied from has no normals, they are created here before blending.
			assureVertexNormals();
			for (int i=0; i<m_numVertices; i++)
				m_vertexNormal[i].blend(alpha, a.m_vertexNormal[i], beta, b.m_vertexNormal[i]);
		}
		return true;
	}

	/**
	 * Append the vertices, elements and polygons of another geometry, with their colours
	 * and normals where this geometry has them; false if it is no jvx source.
	 */
	public boolean merge(PgGeometryIf geom) {
		if (!(geom instanceof PgJvxSrc)) {
			PsDebug.warning("geometry is no jvx source = "+geom.getName());
			return false;
		}
		PgJvxSrc src = (PgJvxSrc)geom;
		// The old counts are the offsets of the appended items.
		int nv = m_numVertices, ne = m_numElements, np = m_numPolygons;
		// Growing the count reallocates the per item arrays, whose new entries are then filled
		// from src.
		setNumVertices(nv+src.m_numVertices);
		for (int i=0; i<src.m_numVertices; i++) {
			m_vertex[nv+i].copyArray(src.m_vertex[i]);
			if (m_vertexColor != null)
				m_vertexColor[nv+i] = src.m_vertexColor != null ? src.m_vertexColor[i] : src.getGlobalVertexColor();
			// Normals are copied only if both have them; otherwise the new entries stay as
			// reallocation made them.
			if (m_vertexNormal != null && src.m_vertexNormal != null)
				m_vertexNormal[nv+i].copyArray(src.m_vertexNormal[i]);
		}
		setNumElements(ne+src.m_numElements);
		for (int i=0; i<src.m_numElements; i++) {
			m_element[ne+i].copy(src.m_element[i]);
			for (int j=0; j<m_element[ne+i].m_data.length; j++)
				m_element[ne+i].m_data[j] += nv;
			if (m_elementColor != null)
				m_elementColor[ne+i] = src.m_elementColor != null ? src.m_elementColor[i] : src.getGlobalElementColor();
			if (m_elementNormal != null && src.m_elementNormal != null)
				m_elementNormal[ne+i].copyArray(src.m_elementNormal[i]);
		}
		setNumPolygons(np+src.m_numPolygons);
		for (int i=0; i<src.m_numPolygons; i++) {
			m_polygon[np+i].copy(src.m_polygon[i]);
			for (int j=0; j<m_polygon[np+i].m_data.length; j++)
				m_polygon[np+i].m_data[j] += nv;
			if (m_polygonColor != null)
				m_polygonColor[np+i] = src.m_polygonColor != null ? src.m_polygonColor[i] : src.getGlobalPolygonColor();
		}
		// The old neighbours do not cover the appended elements, so they are dropped.
		m_neighbour = null;
		return true;
	}

	/**
	 * Get a copy of this geometry whose vertices are mapped by an affine matrix, of size
	 * one more than the dimension of the vertices, and whose normals are mapped by its linear
	 * part. If bFlip is set, e.g. for a reflection, the orientation of elements and polygons
	 * is reversed, so that their normals keep pointing outwards.
	 * @param bPoint whether the map is a point reflection, which needs nothing else
	 */
	public PgGeometryIf reflect(PdMatrix matrix, boolean bPoint, boolean bFlip) {
		// The clone owns its arrays. Data is read from this geometry and written into the clone,
		// so this one stays unchanged.
		PgJvxSrc g = (PgJvxSrc)clone();
		g.setName(getName()+"_"+(bFlip ? "Reflected" : "Rotated"));
		for (int i=0; i<m_numVertices; i++) {
			// true maps points including the translation; false maps normals by the linear part
			// only.
			g.m_vertex[i].leftMultAffin(matrix, m_vertex[i], true);
			if (m_vertexNormal != null)
				g.m_vertexNormal[i].leftMultAffin(matrix, m_vertexNormal[i], false);
		}
		for (int i=0; i<m_numElements; i++) {
			if (m_elementNormal != null)
				g.m_elementNormal[i].leftMultAffin(matrix, m_elementNormal[i], false);
			if (bFlip)
				reverse(g.m_element[i].m_data);
			if (bFlip && g.m_elementTexture != null)
				P_Vector.invert(g.m_elementTexture[i], g.m_elementTexture[i].length);
		}
		for (int i=0; i<m_numPolygons; i++) {
			if (m_polygonNormal != null)
				g.m_polygonNormal[i].leftMultAffin(matrix, m_polygonNormal[i], false);
			if (bFlip)
				reverse(g.m_polygon[i].m_data);
		}
		// The neighbours follow the edges of the reversed elements.
		if (bFlip && g.m_neighbour != null)
			for (int i=0; i<m_numElements; i++)
				reverseNeighbours(g.m_neighbour[i].m_data);
		return g;
	}

	//_________________________________________________________________ helpers
	/** Get an array of len colours with the leading ones of arr, the others fill. */
	private static Color[] realloc(Color[] arr, int len, Color fill) {
		Color[] res = new Color[len];
		int num = (arr == null) ? 0 : Math.min(len, arr.length);
		if (num > 0)
			System.arraycopy(arr, 0, res, 0, num);
		for (int i=num; i<len; i++)
			res[i] = fill;
		return res;
	}
	/** Get len neighbours, the first num of arr kept, the others -1 with the size of their element. */
	private PiVector[] reallocNeighbours(PiVector[] arr, int num, int len) {
		// m_element must already have length len, since new entries take the size of their
		// element.
		PiVector[] res = PiVector.realloc(arr, len, 0);
		for (int i=num; i<len; i++) {
			res[i].setSize(m_element[i].getSize());
			res[i].setConstant(-1);
		}
		return res;
	}
	/** Get element texture arrays of given length, keeping the leading ones. */
	private PdVector[][] reallocTextures(PdVector[][] arr, int len) {
		PdVector[][] res = new PdVector[len][];
		// Kept entries are the same arrays, not copies. New ones hold one texture vector per
		// corner of their element, so m_element must already have length len.
		for (int i=0; i<len; i++)
			res[i] = (arr != null && i < arr.length) ? arr[i]
				: PdVector.realloc(null, m_element[i].getSize(), m_dimOfTextures);
		return res;
	}
	/** Copy num vectors of src into trg, each taking the size of its source. */
	private static void copy(P_Vector[] trg, P_Vector[] src, int num) {
		num = Math.min(num, src.length);
		// The runtime type of trg picks the copy method; src must be of the same kind.
		if (trg instanceof PdVector[])
			PdVector.copy((PdVector[])trg, 0, (PdVector[])src, 0, num);
		else
			PiVector.copy((PiVector[])trg, 0, (PiVector[])src, 0, num);
	}
	/**
	 * Intersect a line with the vertices: the vertex closest to the line is hit, in the
	 * first three coordinates.
	 * @param dir	direction of the line, normalized here
	 * @return pick event of the vertex, null if there are no vertices
	 */
	public PvPickEvent intersectionWithLine(PdVector base, PdVector dir) {
		// The caller's dir is normalized in place.
		dir.normalize();
		double[] b = coord(base), d = coord(dir);
		int best = -1;
		double hor = Double.MAX_VALUE, dist = 0.;
		for (int i=0; i<m_numVertices; i++) {
			// Vertices of lower dimension count with zero coordinates; further coordinates are
			// ignored.
			double[] w = sub(coord(m_vertex[i]), b);
			double t = dot(w, d);
			// t is the distance along the line and h the distance from it; max(0) stops rounding
			// from giving a negative root. E.g. base 0, dir (0,0,1) and vertex (3,4,5) give t = 5,
			// h = 5. Vertices behind the base count too.
			double h = Math.sqrt(Math.max(0., dot(w, w)-t*t));
			// Strictly less, so of vertices at equal distance the first one wins.
			if (h < hor) {
				hor = h;
				dist = t;
				best = i;
			}
		}
		if (best == -1)
			return null;
		// No element is hit, so its index is -1; the normal is a new vector of the vertex
		// dimension.
		return makePickEvent(m_vertex[best], dist, hor, -1, best, base, dir, new PdVector(m_dim));
	}
	/**
	 * Make the pick event of a hit of this geometry.
	 * @param hit		picked point
	 * @param dist		distance of the point along the line
	 * @param horDist	distance of the point from the line
	 * @param elem		index of the picked element or polygon, or -1
	 * @param vertex	index of the picked vertex, or -1
	 */
	protected PvPickEvent makePickEvent(PdVector hit, double dist, double horDist, int elem, int vertex,
										PdVector base, PdVector dir, PdVector normal) {
		PvPickEvent pick = new PvPickEvent(m_dim);
		pick.setGeometry(this);
		pick.setVertex(hit);
		pick.setDistance(dist);
		pick.setHorDistance(horDist);
		pick.setElementInd(elem);
		pick.setVertexInd(vertex);
		pick.setViewBase(base);
		pick.setViewDir(dir);
		pick.setNormal(normal);
		return pick;
	}
	/** Get the difference of two 3D vectors. */
	protected static double[] sub(double[] a, double[] b) {
		return new double[] {a[0]-b[0], a[1]-b[1], a[2]-b[2]};
	}
	/** Get the dot product of two 3D vectors. */
	protected static double dot(double[] a, double[] b) {
		return a[0]*b[0]+a[1]*b[1]+a[2]*b[2];
	}
	/** Get the first three coordinates of a vertex, missing ones are zero. */
	public static double[] coord(PdVector p) {
		double[] c = new double[3];
		System.arraycopy(p.m_data, 0, c, 0, Math.min(3, p.m_data.length));
		return c;
	}
	/** Clone an array of vectors, null for null. */
	private static P_Vector[] clone(P_Vector[] arr) {
		return (arr == null) ? null : P_Vector.clone(arr);
	}
	/** Get a copy of v with given size. */
	private static PdVector sized(PdVector v, int size) {
		PdVector res = (PdVector)v.clone();
		res.setSize(size);
		return res;
	}
	/** Set the size of v, new entries are -1. */
	private static void resize(PiVector v, int size) {
		int old = v.getSize();
		v.setSize(size);
		// Only grown entries are set to -1; shrinking drops the last neighbours.
		for (int i=old; i<size; i++)
			v.m_data[i] = -1;
	}
	/** Reverse the order of the entries of an array. */
	private static void reverse(int[] a) {
		for (int i=0, j=a.length-1; i<j; i++, j--) {
			int t = a[i];
			a[i] = a[j];
			a[j] = t;
		}
	}
	/**
	 * Reorder the neighbours of an element whose vertices were reversed: edge j of the
	 * reversed element is edge n-4-j (mod n) of the old one.
	 */
	protected static void reverseNeighbours(int[] nb) {
		// A copy first, since every entry is read in the old order.
		int[] old = nb.clone();
		int n = nb.length;
		for (int j=0; j<n; j++)
			nb[j] = old[((n-4-j)%n+n)%n];
	}
}
