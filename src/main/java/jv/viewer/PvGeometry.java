package jv.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.PixelGrabber;
import jv.number.PdColor;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.objectGui.PsScanline;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuProj;

/**
 * The class PvGeometry
 * is a viewable wrapper of a geometry data structure.
 * It holds the geometry together with attributes, settings
 * and rendering buffers needed to display it.
 */
final class PvGeometry extends PgJvxSrc implements PvGeometryIf{

// Variables:
	// geometry (actual rendered generated)
	/**
	* Reference to the display (thus camera and light)
	*/
	protected PvDisplayIf		m_display;

  /**
   * Reference to the project geometry on which all corrections are applied.
   */
  protected PgGeometryIf m_geometry;
   	/**
   	 * Bounds the number of vertices per element. It sizes the rows of m_lv.
   	 */
   	private int		m_maxSizeOfElements;



    ///////////////////////////////////////////////////////////////////////////
    // DATA DECLARATIONS
    ////////////////////////////////////////////////////////////////////////

    // a constant factor by which objects can be pre-scaled before displaying
    // them.

    protected static int PS_ZOOM = 1;

	
    ///////////////////////////////////////////////////////////////////////
    //	rendering data
    ///////////////////////////////////////////////////////////////////////

    	/** 
    	 * Dimension offset factor for pixel coordinates.
    	 */
    	private int 					m_offFac = 1;

	/**
	* Debugging variable. Do something special.
	*/
	protected boolean			m_bSpecial = false;

	// ----------------------------------------------------------------
	// Render attributes for geometry element display.
	// ----------------------------------------------------------------
	/**
	 * Color of the background,
	 * used when drawing the aura behind edges.
	 */
	protected Color				m_backColor;

	// Edges & Polygons:
	/** Show an aura in background color behind edges. */
	protected boolean			m_bShowEdgeAura;

  /**
   * The drawing order for the geometry in a DisplayWindow. Order 0 is drawn first.
   */
  protected int m_drawingOrder = 0;

	// ------------------------------------------------------------------
	// Arrays for transformations (usually 3d-Arrays storing modeling
	// and rendering-transformed coordinates or bounding boxes).
	// ------------------------------------------------------------------

	/** Bounding box of original geometry as PdVectors describing corner points. */
	protected PdVector[]	m_bndBox;

	/** Transformed/projected bounding box of original geometry. */
	protected PiVector[]		m_bndBoxTrans;

	/** Color of boundingbox. */
	protected Color		 m_globalBndboxColor;

	/** Center of object in transformed space */
	protected PiVector	 m_centerTrans;

	/** Field: dimension of the data after the execution of the projection. */
	private int m_dimTrans;
	protected   int			m_dimOfColors;					// Dimension of colors.

  /**
   * Storage location for the currently picked vertex.
   */
  protected int m_pickedVertex;

	/** Index of last picked polygon. */
	protected int m_pickedPolygon;

	/** Index of last picked element. */
	protected int m_pickedElement;
	
    /** Pixel information for texture mapping. */
	protected int[] m_texturePix; 


	/** Width (in pixel) of the texture image.*/
 	protected int m_textureWidth;

	/** Height (in pixel) of the texture image.*/
 	protected int m_textureHeight;
	protected   int			m_textureDepth = 256;

	protected boolean				m_bEnableZBuffer;			// Compare polygon depth with z-buffer entry and pixel.

	/**
	 * Buffers for texture drawing (texture face, destination face, color of destination face
	 *			and index of destination vertices.
	 */
	protected PdVector[]	m_faceTextureBnd;					// Vertices defining coordinates of face in texture plane.
	protected PiVector[]	m_faceDestBnd;						// Vertices defining coordinates of deformed face in viewer.
	protected float[][]		m_colDestBnd;						// Colors at destination face.
	protected float[][]		m_lightDestBnd;						// Light at destination face.

	/**
	 * Field: indices of marked boundary pixels, entry 0 holds their number.
	 */
	protected PiVector m_bndIdentifier;
	/**
	 * Image width in pixels of the desired output. It is needed to translate
	 * pixelID to pixel rows & columns.
	 */
	private int m_imgWidth;
   /** Height of image. */
	private int m_imgHeight;

    /**
     * ORed directly over the low 24 bits of a pixel, so it holds the alpha already shifted into
     * the top byte.
     */
    protected int m_alpha;
	/**
	 * Full alpha mask, ORed into packed RGB to form opaque ARGB colours.
	 */
	protected static int		m_alphaOpaque = 0xFF000000;
	
	/** Transparency value used for transparent rendering.
	 */
	protected int 					m_transparency;
	
	/** Transparency value as originally set.
	 * Used when resetting geometry transparency.
	 */
	protected int 					m_transparencyOrig;
    /** Flag if faces are to be shown transparent. */
	protected boolean m_bShowTransparency;
	protected boolean				m_bShowTransparencyOrig;

// Vectors:
	/** Show vertex/polygon vectors? */
	protected boolean			m_bShowVectors;

    	/** Flag to indicate that vertices are tagged.
	 * In case geometry contains tagged vertices, alternative
	 * vertex coloring will be applied.
	 */
	private boolean 				m_bHasTaggedVertices;
	
	// Internal variables that contain evaluated arrays.

	/** Number of edges of all polygons. */
	protected	int				m_numPolygonEdges;
	/**
	 * Flag if any polygons are tagged, this flag is  used for speed-up only, 
	 * the polygon tag still has to be set.
	 */
	protected boolean m_bHasTaggedPolygons;
	/**
	 * Flag if any edges are tagged, this flag is used for speed-up only, 
	 * the edge tag still has to be set.
	 */
	protected boolean m_bHasTaggedEdges;
	/**
	 * Flag if any boundaries are tagged, this flag is used for speed-up only,
	 * the boundary tag still has to be set.
	 */
	protected boolean m_bHasTaggedBoundaries;
	/**
	 * Flag if any elements are tagged, this flag is used for speed-up only, 
	 * the element tag still has to be set.
	 */
	protected boolean m_bHasTaggedElements;
	
	/** Flag if neighbour array is initialized. */
	private boolean m_bHasNeighbours;
	
    	///////////////////////////////////////////////////////////////////////
    	//	Buffers for transformed data of display lists
    	///////////////////////////////////////////////////////////////////////
	
	/** Buffer for transformed vertices.
	 */
	protected PiVector 				m_vertexTrans[];

  /**
   * Transformation of vertex normal vectors to screen coords.
   */
  protected PiVector[] m_vertexNormalTrans;

  /**
   * Transformation of element normal vectors to screen coords.
   */
  protected PiVector[] m_elementNormalTrans;
	/** Transformed location of vector endpoints per vertex. */
	protected PiVector[][] m_vectorTrans;

	/** If set, vertices are not drawn together with the edges. */
	protected boolean			m_useVertices;
	/** Show unused vertices but no element vertices. */
	protected 	boolean 		m_useUnusedVertices;

	/** flag: the indices of elements are used for rendering */
    protected boolean m_useElements;

	/** flag: the indices of polygons are used for rendering */
    protected boolean m_usePolygons;
	
	/** color array for vertices induced by elements color... */
	private Color[] m_vertexColorFromElement;
	private int[] 	   				       m_xv, m_yv, m_zv;

// Attributes for clipping and auto clipping related stuff.
	/**
	 * User defined bounds for clipping geometry.
	 */
	protected PdVector[]		m_clipBounds;

	/**
	 * Projected vertices of the current element used for clipping.
	 * Lot of other temporary arrays used for clipping - do them here
	 * to avoid object manufacturing.
	 */
	private PdVector[]			m_vd;
	private   PdVector[]					   m_vdClip;


	/** Array holds color values of vertices while surface illumination ( light ) is computed. */
	private int [][] m_cv;
	private   int[][]  					   m_cvClip;

	/** Array holds shading values for vertices while surface illumination ( light ) is computed. */
	private float [][] m_lv;
	private   float[][]					   m_lvClip;
	private   int[]						   m_origInd;
	private   int[]						   m_origIndClip;
	private   PdVector[]					   m_tex;
	private   PdVector[]					   m_texClip;
	/**
	 * Start and end parameters along the current edge; 0 and 1 mean the edge is unclipped.
	 */
	private double[]			m_tPos;
	/**
	 * Allocated with three entries when smooth shading is switched on in setState.
	 */
	private   float[]					   cd;

    private float cd_inc[]; // to increment in source color
    // (R,G,B)

    /**
     * lighting factors (R,G,B) and additive terms (R,G,B) at the current point
     */
    private float lad[];

    /**
     * changes in lighting at the current point
     */
    private float lad_inc[];

    /**
     * flag indicating whether smooth shading is on
     */
    private boolean m_bShowSmoothShading;


	/** Is the light rendering enabled? */
	protected boolean	m_bShowLighting = false;

    /**
     * flag indicating whether smooth lighting is on (then interpolate between
     * end points)
     */
    private boolean m_bShowSmoothLighting;
	private boolean	    m_bShowSmoothElementColors;
    	
    	/** Color can be induced from vertex colors.
	 * Default is false.
	 */
	private boolean 				m_bInduceElementFromVertexColors;

    /**
     * depth cue edges are in this grey level for blending
     */
    private int m_grey = 200;
	/** Is the current element clipped? */
	private boolean				m_bElemIsClipped;
	/**
	 * Row-major pixel array indexed as y*m_imgWidth+x, matching m_zBuffer[y][x].
	 */
	private int[]					m_pixData;
	

	/** Allow depth cue and draw back parts of geometry lighter. */
	protected boolean m_bShowDepthcue;

	protected boolean	m_bShowEdgeOnce;			// Show each edge just one time, even if it is touching 2 elements.

    /**
     * flag indicating whether geometry can be clipped
     */
    protected boolean m_bIsClippable;

    /**
     * flag indicating whether clipping is enabled
     */
    protected boolean m_bEnableClip;

    /**
     * flag indicating whether vertices are clamped to the clip bounds
     */
    protected boolean m_bEnableClipBounds;

	/**
	* Clipping planes controlled by current camera anchor and target?
	*/
	protected boolean			m_bEnableClipCamera;
	protected double	m_clipFar;					// 'Behind' position of far clipping plane.
	protected double	m_clipNear;					// 'Front' position of near clipping plane.

  /**
   * Reference to the scene of parent display for light manipulation.
   */
  protected PvScene m_scene;

    /**
     * surrounding viewer display size
     */
    protected Dimension m_dispSize;

    /**
     * Dimming factor for boundary colors when depth cue is drawn without a z-buffer.
     */
    private float m_heightFac;
	private float		m_itemHeight;

// Temporary arrays and objects stored as fields to lower 'number of
	// object-creations' and 'garbage collections'.
	private PdVector			m_vt;

	/** Temporal vector used for computation of polygon normals. */
    private PdVector m_vtSrc;
	
	// Auxiliary data to reduce memory allocation at rendering.
	/** Auxiliary temporary data.
	 */
	private PdVector 				m_vtMod;
	
    /** Source vector for vertex processing. */
	private PdVector m_vtTipMod;

	/**
	* Special temporary variables.
	*/
	private PdVector 			vtMod1;
  	/** Temporal vector used for computation of polygon normals. */
	private PdVector vtSrc1;
	/** Temporal vector used for computation of polygon normals, etc. */
	private PdVector vtSrc;

	/** Temporal vector for storing element center. */
	private PdVector m_elemCenter;

	/** Transformed location of face midpoints. */
	private PiVector m_elemCenterTrans;

	/** Transparency and color buffers, indexed by [y][x]. */
	protected  int[][]  m_tpBuffer;
	protected int[][]	m_colBuffer;

	// projected geometry and zBuffer related
	/**
	* Z buffer storing coded z/light levels.
	*/
	protected int[][]			m_zBuffer;

    	///////////////////////////////////////////////////////////////////////
    	//	Settings
    	///////////////////////////////////////////////////////////////////////

	/** Render vertices as shaded spheres in the z-buffer.
	 */
	protected boolean 				m_bEnable3DLook = false;
	/** Are vertex sizes adapted according to their z-coordinate? */
	protected boolean			m_bAdaptiveSize = false;
    	
    	/** Flags marking crease edges, indexed by vertex.
	 */
	private boolean 				m_bCreaseEdge[];
	
	/** Flag of existance of crease edges.
	 */
	private boolean 				m_bHasCreaseEdge = false;
	
	///////////////////////////////////////////////////////////////////////////
	//
	//  Description Of Points Without Vertex Representation.
	//
	///////////////////////////////////////////////////////////////////////////
	
	/** Unused vertices, which are all vertices but the ones used by elements. */
	private 	PiVector	 	m_unusedVertex								  = new PiVector();

  /**
   * Number of unused vertices, i.e. vertices which are not contained in any element.
   */
  private int m_numUnusedVertices = 0;

	
	///////////////////////////////////////////////////////////////////////////
	//
	//  Description Of Polygons Used For Drawing.
	//
	///////////////////////////////////////////////////////////////////////////
	
	/** Array that contains the polygons associated to each edge. */
	private 	PiVector	 	m_edgePolygon								  = new PiVector();
	
	/** Array that contains the polygon offsets for each edge. */
	private 	PiVector	 	m_edgeOffset								  = new PiVector();

    /**
     * flags for 3D perspectivity defines type of projection matrix
     */
    protected boolean m_bPerspectivity = false;

	/**
	* Camera position in case of perspectivity.
	*/
	protected PdVector			m_cameraPos	= new PdVector(3);
	protected PdVector	m_cameraDir = new PdVector(3);

    /**
     * the viewing matrix
     */
    private PdMatrix m_viewMat;

	/**
	* Flag specifying that all objects are modulated by ambient matrix.
	*/
	private boolean				m_bModAmb;
	private static final double ROUND = 0.3;

    /**
     * position of the object when shown in a fixed corner of the display;
     * if null, the standard projection is used
     */
    private int m_position[] = null;

    /**
     * minimum depth of the projected object
     */
    protected int m_zMin = Integer.MAX_VALUE;
	protected int		m_zMax = Integer.MIN_VALUE;
	private float[]		c1d = new float[3];
	private float[]		c2d = new float[3];
	
	/** Outline color of vertices drawn into the z-buffer.
	 */
	private int 					m_outCol = Color.black.getRGB();

	/** storing colors white */
	private final static int m_colorWhite = Color.white.getRGB();

	/** Temporal image used for painting an AA label into the Z-buffer. */
	private transient Image m_imageString;
	/** Temporal graphics for painting an AA label into the Z-buffer. */
	private transient Graphics m_gImageString;
	private int			m_defWidthString;
	private int			m_defHeightString;
	/** Width of the temporal image for label. */
	private int m_widthString;
	/** Height of the temporal image for label. */
	private int m_heightString;
	/** PixelGrabber for retrieving pixel data from the temporal image for label. */
	private transient PixelGrabber m_pgString;
	/** Actual pixel data for retrieving from the temporal image for label. */
	private transient int[] m_pixString;
	private int[]		xvSub;
	private int[]		yvSub;
	private int[]		zvSub;
	private int[][]		cvSub;

	/** Temporal array of shading values, allocated while lighting is enabled. */
	private float[][] lvSub;
	private PdVector[]	texSub;
	/**
	 * Triangles from triangulate, stored as index triples into the polygon vertices and reused
	 * between calls.
	 */
	private int[][]		m_elemSub;
	/**
	 * Ring successor list for triangulate; it must hold at least the vertex count.
	 */
	private int[]		m_indVec;
	private PdVector[]	m_currVertexArr;
	private double[]	m_angleArr;

    /**
     * for the drawing of the elements
     */
    private boolean m_bShowCurrElement = false;
	private boolean		m_bShowCurrEdge = false;
	private boolean		m_bDrawingEdge = false;
	private boolean		m_bDepthcueEdge = false;
	private boolean		m_bUse_m_heightFac = false;
	
	/** Array for holding texture coordinates of current element.*/
	private PdVector[] m_texCoord;
	/**
	 * Flag if texture should be applied to the polygons.
	 */
	protected boolean m_bShowTexture = false;

    	///////////////////////////////////////////////////////////////////////
    	//	Settings auto
    	///////////////////////////////////////////////////////////////////////

	/** Flag to clip vertices with depth larger than m_autoClip.
	 */
	protected boolean 			m_bAutoClip = true;

	/** Value for autoclipping = maximal z-coordinate used for clipping. */
	protected int				m_autoClip = 0;

	/** Array for barycentric coordinates buffer.*/
	private double[] bary;
	/** Array for barycentric coordinates delta values for scanline.*/
	private double[] baryDelta;
	/** Is actual element a tagged element? */
	private boolean m_bIsTaggedElement = false;
	/** Is actual element culled as backface? */
	private boolean m_bIsBackface = true;
	/**
	 * Flag if illumination calculation uses a spot light for additional directional effect.
	 */
	private boolean m_bHasSpotLight = false;

    
	///////////////////////////////////////////////////////////////////////
	//		Light and reflection
	///////////////////////////////////////////////////////////////////////

	/** Lights used to attenuate colors.
	 */
	protected PvLight[] 			m_light;

	/**
	* Reference to the camera described.
	*/
	protected PvCameraIf 		m_camera = null;
    /** Specular color as quick access in rgb float values between 0. and 1. */
	protected float[] m_specular = new float[3];

  /**
   * Work array for color attenuation.
   */
  private int[] m_color = new int[3];

  /**
   * Work array for color attenuation.
   */
  private int[] m_matCol = new int[3];
    
    /**
     * Accumulated diffuse light color as temporary variable for light shading calculations.
     */
    protected float[] m_lightAttMat = new float[3];
	
	/**
	 * Three attenuation factors per call that, with m_lightAttMat, scale the flat element colour
	 * in attenuateColor.
	 */
	protected float m_lightAttSpec [] = new float [3];

	/**
	* Vector from camera position to a projected vertex.
	*/
	private PdVector 			m_vertexEye = new PdVector(3);
	private PdVector	m_halfVector = new PdVector(3);

    /**
     * Defaults are opaque black.
     */
    private int m_currElementCol = 0xff000000;

    // work variables
    private int m_currEdgeCol = (255 << 24);
    /**
     * Pixels whose top byte equals this value are color marks. Drawing that does not overwrite
     * them still updates their alpha with m_alpha.
     */
    private static int m_colMark = 0xfe000000;
	//directions
	private static int NNW=1;
	private static int	NWW = 2;
	private static int	SWW = 3;
	private static int	SSW = 4;
	private static int	SSE = 5;
	private static int	SEE = 6;
	private static int	NEE = 7;
	private static int	NNE = 8;

    /**
     * Holds the m_cv row references while boundary drawing replaces them.
     */
    private int[][] cvTmp;
	private int[]		cvTmpOne;

    /**
     * signed z tolerance in line drawing usually, when a line is in the same
     * plane as a filled polygon then some line pixels will be hidden by that
     * plane!
     */
    private int m_zTol = 5 * PvCamera.Z_STRETCH_FAC;

  /**
   * Z tolerance that stands in for m_zTol only while drawLineZThick fills a line rectangle.
   */
  private int m_zTolLine = -30 * PvCamera.Z_STRETCH_FAC;

    	/** Tolerance to avoid confusion by flickering.
    	 */
	private int 					m_zTolVertex = -60*PvCamera.Z_STRETCH_FAC;
	
    /** Color information of a texture pixel processed by a stencil. */
	private int[] m_rgb; 
    /** Indices of neighbour texture pixels sampled by the stencil. */
	private int[] poss; 	

  /**
   * Corners of faces used for drawing thick lines.
   */
  private int[] xCorner = new int[4];

  /**
   * Shared work arrays that every call of drawLineZThick overwrites. Their contents are valid only
   * during one call.
   */
  private int[] yCorner = new int[4];
	private int[]		zCorner = new int[4];

	/**
	* Temporary array for coloring.
	*/
	private int[]				m_colArr = new int[4];
	
	/** Vertex being currently drawn.
	 * Used for lighting of vertices in 3D look.
	 */
	PdVector 						m_currVertex = null;
	PdVector			m_currNormal = null;
	
	/** Auxiliary vector.
	 */
    	PdVector 						m_sphNormal = new PdVector(3);
	PdVector			m_camPos3D = null;
	
	/** Camera view direction in 3D.
	 */
	PdVector						m_camView3D = null;
	
	/** Camera view up direction in 3D.
	 */
	PdVector						m_camUp3D = null; 
	
	/** Camera horizontal direction in 3D.
	 */
	PdVector						m_camHor3D = new PdVector(3); 
	
	/** Screen center x of the vertex currently drawn.
	 */
    	int 							cx = 0;
    	/** Screen center y of the vertex currently drawn.
    	 */
    	int 							cy = 0;
    	/** Screen radius of the vertex currently drawn.
    	 */
    	int								cSize = 1;
	
    	/** Factor of the sphere depth added to the z value in 3D look.
    	 */
    	protected int 						m_z3DLookFac = 0;

	/**
	* HeightArray to encode the hemisphere of a vertex.
	*/
	private short[][]			m_heightArr = null;

	/**
	* Cache radius determines the accuracy of the stencil.
	*/
	private int					m_cacheRadius = 256;
	Image				m_bufferedImage;
	
	/** Enables fast culling of vertices off screen or behind the z-buffer.
	 */
	protected boolean 				m_bFastZBuffer = false;
	
	/** Flag for fast clipping of vertices, copied from m_bFastZBuffer.
	 */
	protected boolean				m_bFastClipping = false;

    /**
     * Fast scanline conversion copies the color of the previous pixel for
     * interior pixels instead of computing it again.
     */
    protected boolean m_bFastScanline = false;
	protected boolean	m_bElementDrawn = false;
	static boolean		bDebug = false;

	
	/**
	 * Flags handled here are stored in this class; any other flag goes to the superclass. Flags 98
	 * and 101 also allocate working buffers when switched on, and switching them off keeps the
	 * buffers.
	 */
	public void setState(int flag, boolean state) {
		switch (flag) { 
			case 50:
				m_bShowVertices = state;
				break;
			case 51:
				m_bShowTaggedVertices= state;
				break;
			case 52:
				m_bShowEdges = state;
				break;
			case 53:
				m_bShowTaggedEdges= state;
				break;
			case 54:
				m_bShowPolygons = state;
				break;
			case 55:
				m_bShowTaggedPolygons= state;
				break;
			case 56:
				m_bShowElements = state;
				break;
			case 57:
				m_bShowTaggedElements= state;
				break;
			case 58:
				m_bShowBoundaries = state;
				break;
			case 59:
				m_bShowTaggedBoundaries= state;
				break;
			case 60:
				m_bShowVertexNormals = state;
				break;
			case 61:
				m_bShowVertexNormalArrow = state;
				break;
			case 62:
				m_bShowElementNormals = state;
				break;
			case 63:
				m_bShowElementNormalArrow = state;
				break;
			case 64:
				m_bShowPolygonNormals = state;
				break;
			case 65:
				m_bShowPolygonNormalArrow = state;
				break;
			case 68:
				m_bShowBackface = state;
				break;
			case 69:
				m_bShowBndBox = state;
				break;
			case 70:
				m_bShowCenter = state;
				break;
			case 71:
				m_bShowVertexTexture = state;
				break;
			case 72:
				m_bShowElementTexture = state;
				break;
			case 73:
				m_bShowTransparency = state;
				// The Orig copy is set too, so both flags agree after this call.
				m_bShowTransparencyOrig = state;
				break;
			case 74:
				m_bShowVertexSizes = state;
				break;
			case 80:
				m_bShowIndices = state;
				break;
			case 81:
				m_bShowVertexLabels = state;
				break;
			case 82:
				m_bShowPolygonLabels = state;
				break;
			case 83:
				m_bShowEdgeLabels = state;
				break;
			case 84:
				m_bShowElementLabels = state;
				break;
			case 85:
				m_bEnabledIndexLabels = state;
				break;
			case 86:
				m_bShowName = state;
				if (m_bShowName) {
					// Name and title need two transformed positions, so the array is resized to
					// two vectors of dimension m_dimTrans.
					m_bndBoxTrans = PiVector.realloc(m_bndBoxTrans, 2, m_dimTrans);
				}
				break;
			case 87:
				m_bShowTitle = state;
				if (m_bShowTitle) {
					m_bndBoxTrans = PiVector.realloc(m_bndBoxTrans, 2, m_dimTrans);
				}
				break;
			case 88:
				m_bShowSilhouette = state;
				break;
			case 89:
				m_bShowPolygonStartArrow = state;
				break;
			case 90:
				m_bShowPolygonEndArrow = state;
				break;
			case 91:
				m_bShowVertexColors = state;
				break;
			case 97:
				m_bShowVertexOutline = state;
				break;
			case 93:
				m_bShowPolygonColors = state;
				break;
			case 94:
				m_bShowEdgeColors = state;
				break;
			case 95:
				m_bShowEdgeColorFromElements = state;
				break;
			case 96:
				m_bShowElementColors = state;
				break;
			case 98:
				m_bShowSmoothShading = state;
				if (m_bShowSmoothShading) {
					// Smooth shading buffers are allocated fresh each time the flag is switched
					// on.
					cd = new float[3];
					cd_inc = new float[3];		
					cvTmpOne = new int[3];
				}
				break;
			case 99:
				m_bShowElementBackColor = state;
				break;
			case 100:
				m_bShowElementBackColors = state;
				break;
			case 101:
				m_bShowSmoothLighting = state;
				if (m_bShowSmoothLighting) {
					lad = new float[6];
					lad_inc = new float[6];		
				}
				break;
			case 102:
				m_bShowSmoothElementColors = state;
				break;
			case 103:
				m_bInduceElementFromVertexColors = state;
				break;
			case 104:
				m_bHasNeighbours = state;
				break;
			case 105:
				m_bShowPolygonSizes = state;
				break;
			default:
				super.setState(flag, state);
		}
		return;
}	
/**
	 * Show state of specified flag.
	 * 
	 * @param flag	requested state
	 * 
	 * @return state	true if corresponding state is true
	 */
	public boolean getState(int flag){
		
		// Only these five flags are read here; every other flag is answered by the superclass.
		switch (flag) { 
			case 50:
				return m_bShowVertices;
			case 69:
				return m_bShowBndBox;
			case 73:
				return m_bShowTransparency;
			case 98:
				return m_bShowSmoothShading;
			case 101:
				return m_bShowSmoothLighting;
			default:
				return super.getState(flag);
		}
	}
	
	/**
	 * Triangulate a planar polygon by repeatedly cutting off the corner with the largest angle.
	 * Returns index triples into the polygon vertices, or null if no corner was found.
	 */
	private int[][] triangulate (int[] x, int[] y, int[] z, int numVertices){
		// Cuts one corner per iteration, so a polygon with n vertices gives n-2 triangles.
		// m_indVec and m_angleArr need at least numVertices entries and m_elemSub at least
		// numVertices-2 rows of three; this method does not grow them.
		int		i, iMax, iMaxPrev = -1, iPrev, iter = 0;
		int		index = 0;
		double	maxAngle;

		// Circular successor list over the polygon vertices; for example, 4 vertices give 1,2,3,0.
		for (i=0; i<numVertices; i++){
			m_indVec[i] = (i+1)%numVertices;
		}
		iPrev = numVertices - 1;

		// Grown to twice numVertices, so later calls with up to that many vertices reuse it.
		if (m_currVertexArr == null || m_currVertexArr.length < numVertices){
			m_currVertexArr = PdVector.realloc(m_currVertexArr, 2*numVertices, 3);	// make array bigger.
		}
		
		for (iter=0; iter<numVertices-3; iter++) {

			int	   nn, n;
			int    index0;

			nn = numVertices-iter;
			index0 = index;

			//  setup local data array
			for (i=0; i<nn; i++) {
				// Only x and y enter the angle computation; the corners are treated as planar with
				// z at zero.
				m_currVertexArr[i].set((double)x[index0],(double)y[index0],0.0);
				index0 = m_indVec[index0];
			}

            //  compute all angles
			PdVector.angleWithOrientation(m_angleArr, m_currVertexArr, nn);

			//  find max angle with valid angles at either end
			maxAngle  = 0.0;
			iMax      = -1;
			n         = index;

			// m_angleArr is indexed by walk position i, while n holds the real vertex index at
			// that position. iPrev must enter as the predecessor of index: numVertices-1 precedes
			// 0 at the start, and iMaxPrev precedes the new index after each cut.
			for (i=0; i<nn; i++) {
				// The first preference is a corner with a neighbouring angle below 0.01. Only an
				// angle strictly above the current maximum, which starts at zero, is taken.
				if( ((m_angleArr[(i-1+nn)%nn] < 0.01) || (m_angleArr[(i+1)%nn] < 0.01)) && (m_angleArr[i] > maxAngle) ) {
					maxAngle  = m_angleArr[i];
					iMax      = n;
					iMaxPrev  = iPrev;
				}
				iPrev = n;
				n = m_indVec[n];
			}

			// When the restricted scan finds nothing, n and iPrev have walked all nn ring entries
			// and are back at index and its predecessor, so this scan visits the same corners in
			// the same order as m_angleArr.
			if (iMax == -1) {
				//  now find max without restriction
				for (i=0; i<nn; i++) {
					if (m_angleArr[i] > maxAngle) {
						maxAngle  = m_angleArr[i];
						iMax      = n;
						iMaxPrev  = iPrev;
					}
					iPrev = n;
					n = m_indVec[n];
				}
			}

			if (iMax == -1) {
				PsDebug.error("missing max angle");
				return (null);
			}

			//  we have the max.  Now cut it out, and reconnect
			m_elemSub[iter][0]      = iMaxPrev;
			m_elemSub[iter][1]      = iMax;
			m_elemSub[iter][2]      = m_indVec[iMax];
			m_indVec[iMaxPrev] = m_indVec[iMax];
			iPrev = iMaxPrev;
			index = m_indVec[iMax];
		}

		//  close it out - last triangle
		m_elemSub[iter][0]      = index;
		m_elemSub[iter][1]      = m_indVec[index];
		m_elemSub[iter][2]      = m_indVec[m_indVec[index]];
		// This is the shared m_elemSub buffer. Only its first numVertices-2 rows belong to this
		// call, and the next call overwrites them.
		return (m_elemSub);
	}

	/**
	 * Draw line thick in 3D.
	 * This subroutine draws lines of given thickness using the z-buffer. The line is
	 * darkened towards its sides.
	 * 
	 * @param thick			thickness of line
	 * @param x0  		    start x-position of line
	 * @param y0  		    start y-position of line
	 * @param z0 	  	    start z-position of line
	 * @param x1  		    end x-position of line
	 * @param y1  		    end y-position of line
	 * @param z1	  	    end z-position of line
	 * @param col0 	  		color of start of line
	 * @param col1  		color of end of line
	 */
	private void drawLineZThick3D(int thick, int x0, int y0, int z0, int x1, int y1, int z1, int col0, int col1){

		float dx, dy, xinc, yinc, zinc, len;
		float intens;
		int i, num, xs, ys, zs, xe, ye, ze, c0, c1;

		// Thicknesses below PS_ZOOM draw nothing. PS_ZOOM is a non-final static shared by all
		// instances.
		if (thick < PS_ZOOM)
			return;

		// Compute direction of thick lines.
		dx = x1 - x0;
		dy = y1 - y0;
		len = (float)Math.sqrt(dx*dx + dy*dy);
		// A zero-length line gets len 1, so the offset is zero, num becomes 0 and nothing is
		// drawn.
		if (len < 0.0000000001)
			len = 1;
		// (xinc, yinc) is the normal to the line, scaled to length thick. For dx=10, dy=0 and
		// thick=4 it is (0,-4), flipped below to (0,4).
		xinc = thick * dy / len; 
		yinc = thick * -dx / len;
		// Depth offset for the 3D look. Later lines shift z by intens*zinc, so the band's middle
		// is displaced most. A zero m_z3DLookFac keeps z flat.
		zinc = m_z3DLookFac * thick/2.0f;

		// Repositioning of initial coordinates.
		if (Math.abs(xinc) >= Math.abs(yinc)){		// Steep line?
			// The dominant component is made positive because the loops step across the band with
			// ++ along it.
			if (xinc < 0){	// Modify steeper line by using a positive direction.
				xinc = -xinc;
				yinc = -yinc;
			}
		}else{
			if (yinc < 0){
				xinc = -xinc;
				yinc = -yinc;
			}
		}
		// Reposition start line to center of thick line.
		xs = (int)(x0 - xinc/2 + 0.5f);
		ys = (int)(y0 - yinc/2 + 0.5f);
		zs = z0;
		xe = (int)(x1 - xinc/2 + 0.5f);
		ye = (int)(y1 - yinc/2 + 0.5f);
		ze = z1;

		if (Math.abs(xinc) >= Math.abs(yinc)){			// Steep line, modify in x-direction?		
			num = Math.round(xinc+0.5f);
			float ysf = ys;
			float yef = ye;
			// The per-line offset is accumulated in floats and rounded at each step, so rounding
			// error does not pile up across the band.
			float incyf = yinc/(float)(num-1);	// Modification in y per x step.

			for (i=0; i<num; i++){
				// Assume a half circle profile for the color modification factor.
				intens = 2*(i-(num-1)/2.0f)/(float)(num-1);
				intens = (float)Math.sqrt(1-intens*intens);
				c0 = col0;
				c1 = col1;
				// With smooth shading, the end colours come from the first two rows of m_cv,
				// packed as opaque ARGB, and col0 and col1 are ignored. Each row component must
				// lie in 0..255.
				if (m_bShowSmoothShading){
					c0 = m_alphaOpaque | m_cv[0][0] << 16 | m_cv[0][1] << 8 | m_cv[0][2];
					c1 = m_alphaOpaque | m_cv[1][0] << 16 | m_cv[1][1] << 8 | m_cv[1][2];
				}
				// Dimming applies only when thick is above 2. Without smooth shading, both ends
				// then take the dimmed col0, so col1 is not used.
				if (thick > 2){
					c0 = PdColor.getDimmedColor(c0, (int)(255*intens));
					if (m_bShowSmoothShading)
						c1 = PdColor.getDimmedColor(c1, (int)(255*intens));
					else
						c1 = c0;
				}
	
				// The outer lines use the overload without the last argument. Inner lines pass 0
				// here and 1 in the y-stepping branch.
				if (i==0)				// First?
					drawLineZBresen(xs, ys, zs, xe, ye, ze, c0, c1);
				else if (i==(num-1))	// Last?
					drawLineZBresen(xs, ys, zs, xe, ye, ze, c0, c1);
				else					// Otherwise.
					drawLineZBresen(xs, ys, zs, xe, ye, ze, c0, c1, 0);	

				xs++;					// Thickness steps run along x.
				xe++;
				ysf += incyf;			// Just add fraction to float.
				ys = Math.round(ysf);
				yef += incyf;			// Just add fraction to float.
				ye = Math.round(yef);
				// The z of the next line is taken from the intens of the line just drawn.
				zs = Math.round(z0+intens*zinc);
				ze = Math.round(z1+intens*zinc);
			}
		}else{
			// Here num is Math.round(yinc+0.5f). For yinc 4 that gives 5 lines, from y0-2 to y0+2.
			num = Math.round(yinc+0.5f);
			float xsf = xs;
			float xef = xe;
			float incxf = xinc/(float)(num-1);	// Modification in x per y step.

			for (i=0; i<num; i++){
				// Assume a half circle profile for the color modification factor.
				intens = 2*(i-(num-1)/2.0f)/(float)(num-1);
				intens = (float)Math.sqrt(1-intens*intens);
				c0 = col0;
				c1 = col1;
				if (m_bShowSmoothShading){
					c0 = m_alphaOpaque | m_cv[0][0] << 16 | m_cv[0][1] << 8 | m_cv[0][2];
					c1 = m_alphaOpaque | m_cv[1][0] << 16 | m_cv[1][1] << 8 | m_cv[1][2];
				}
				if (thick > 2){			
					c0 = PdColor.getDimmedColor(c0, (int)(255*intens));
					if (m_bShowSmoothShading)
						c1 = PdColor.getDimmedColor(c1, (int)(255*intens));
					else
						c1 = c0;
				}
	
				if (i==0)				// First?
					drawLineZBresen(xs, ys, zs, xe, ye, ze, c0, c1);
				else if (i==(num-1))	// Last?
					drawLineZBresen(xs, ys, zs, xe, ye, ze, c0, c1);
				else					// Otherwise.
					drawLineZBresen(xs, ys, zs, xe, ye, ze, c0, c1, 1);	

				xsf += incxf;			// Just add fraction to float.
				xs = Math.round(xsf);
				xef += incxf;			// Just add fraction to float.
				xe = Math.round(xef);
				ys++;					// Thickness steps run along y.
				ye++;	
				zs = Math.round(z0+intens*zinc);
				ze = Math.round(z1+intens*zinc);
			}
		}
		return;
	}
  	
  private void drawLineZBresen(int x0, int y0, int z0, int x1, int y1, int z1, int c1, int c2) {
	  	  	int c=c1;
	  	  	// m_zTol is swapped for the line tolerance while the line is drawn and restored at the
	  	  	// end, so any early exit added here must restore it too.
	  	  	int zTolSave=m_zTol;
	  	  	m_zTol=m_zTolLine;
	  	  	int dx,dy;
	        int inc_y,inc_x;
	        int e,x,y,dne;
	        float z,dz;
	        dx = x1 - x0;
	        dy = y1 - y0;
	        dz=z1-z0;
	        x = x0;
	        y = y0;
	        z=z0;
	        inc_y=1;
	        inc_x=1;

	        if(dx<0){
	          dx=-dx;
	          inc_x=-1;
	        }  
	        if(dy<0){
	          dy=-dy;
	          inc_y=-1;
	        }  

	        
		    int ch;
		    float inc;
	        if (m_bShowSmoothShading) {
			    	
			    // c1d and c2d are shared scratch fields, so this method must not run on two
			    // threads at once.
			    c1d[0] = (c1>>16)&0xff;
			    c1d[1] = (c1>>8)&0xff;
			    c1d[2] = c1&0xff;
			    
			    c2d[0] = (c2>>16)&0xff;
			    c2d[1] = (c2>>8)&0xff;
			    c2d[2] = c2&0xff;
			    if (dx>=dy) {
			    	inc=dx;
			    }else {
			    	inc=dy;
			    }
			    ch=0;
			    do {
			    	// Per-channel colour step per pixel along the major axis. The colour is
			    	// written before it is stepped, so the first pixel gets c1 and alpha is always
			    	// forced opaque.
			    	cd_inc[ch]= (c2d[ch]-c1d[ch])/(inc);
			    }while (++ch<3);
		  }
	        
	        if(dx>=dy){
	          dy<<=1;
	          dne=dy-(dx<<1);
	          // For a zero-length line this is a float division by zero, which does not throw, and
	          // the loop then runs no steps.
	          dz=dz/dx;
	          // The end point (x1, y1) is never written, because the loop stops as soon as the
	          // major coordinate reaches it. Example: dx=4, dy=2 gives dy=4, dne=-4 and e starting
	          // at 0, so y steps after every second pixel.
	          for(e=dy-dx;x!=x1;){
	        	  
        	  if (m_bShowSmoothShading) {
        		  c=(m_alphaOpaque)|((int)c1d[0]<<16)|((int)c1d[1]<<8)|(int)c1d[2];
        		  ch=0;
        		  do {
       			    	c1d[ch]+= cd_inc[ch];
       			   }while (++ch<3);
        		
        	  }
        	  writePixel(x,y,c,z);
	            x+=inc_x;
	            z+=dz;
	            if(e<=0)
	              e+=dy;
	            else{
	              e+=dne;
	              y+=inc_y;
	            }
	          }
	        }else{
	          dx<<=1;
	          dne=dx-(dy<<1);
	          dz=dz/dy;
	          for(e=dx-dy;y!=y1;){
		        if (m_bShowSmoothShading) {
		    		c=(m_alphaOpaque)|((int)c1d[0]<<16)|((int)c1d[1]<<8)|(int)c1d[2];
		    		ch=0;
		    		do {
		    			    	c1d[ch]+= cd_inc[ch];
		    			   }while (++ch<3);
		    		
		    	}
	        	  writePixel(x,y,c,z);
	        	z+=dz;
	            y+=inc_y;
	            if(e<=0)
	              e+=dx;
	            else{
	              e+=dne;
	              x+=inc_x;
	            }
	          }
	        }  
        	m_zTol=zTolSave;
	  	}
	  
  private void drawLineZBresen(int x0, int y0, int z0, int x1, int y1, int z1, int c1, int c2,int alpha) {
		  	int c=c1;
		  	int zTolSave=m_zTol;
		  	m_zTol=m_zTolLine;
		  	int dx,dy;
		    int inc_y,inc_x;
		    int e,x,y,dne;
		    float z,dz;
		    dx = x1 - x0;
		    dy = y1 - y0;
		    dz=z1-z0;
		    x = x0;
		    y = y0;
		    z=z0;
		    inc_y=1;
		    inc_x=1;

		    if(dx<0){
		      dx=-dx;
		      inc_x=-1;
		    }  
		    if(dy<0){
		      dy=-dy;
		      inc_y=-1;
		    }  

		    int ch;
		    float inc;
	        if (m_bShowSmoothShading) {
			    	
			    c1d[0] = (c1>>16)&0xff;
			    c1d[1] = (c1>>8)&0xff;
			    c1d[2] = c1&0xff;
			    
			    c2d[0] = (c2>>16)&0xff;
			    c2d[1] = (c2>>8)&0xff;
			    c2d[2] = c2&0xff;
			    if (dx>=dy) {
			    	inc=dx;
			    }else {
			    	inc=dy;
			    }
			    ch=0;
			    do {
			    	cd_inc[ch]= (c2d[ch]-c1d[ch])/(inc);
			    }while (++ch<3);
		  }
		        
		    if(dx>=dy){
		      dy<<=1;
		      dne=dy-(dx<<1);
		      dz=dz/dx;
		      for(e=dy-dx;x!=x1;){
		    	  
		    	  if (m_bShowSmoothShading) {
		    		  c=(m_alphaOpaque)|((int)c1d[0]<<16)|((int)c1d[1]<<8)|(int)c1d[2];
		    		  ch=0;
		    		  do {
		   			    	c1d[ch]+= cd_inc[ch];
		   			   }while (++ch<3);
		    		
		    	  }
		    	// Each step writes three pixels across the major axis, giving a line about three
		    	// pixels thick.
		    	writePixel(x,y,c,z);
		        writePixel(x,y+1,c,z);
		        writePixel(x,y-1,c,z);
		        x+=inc_x;
		        z+=dz;
		        if(e<=0)
		          e+=dy;
		        else{
		          e+=dne;
		          y+=inc_y;
		        }
		      }
		    }else{
		      dx<<=1;
		      dne=dx-(dy<<1);
		      dz=dz/dy;
		      for(e=dx-dy;y!=y1;){
		    	if (m_bShowSmoothShading) {
		    		c=(m_alphaOpaque)|((int)c1d[0]<<16)|((int)c1d[1]<<8)|(int)c1d[2];
		    		ch=0;
		    		do {
		    			    	c1d[ch]+= cd_inc[ch];
		    			   }while (++ch<3);
		    		
		    	}
		    	writePixel(x,y,c,z);
		        writePixel(x-1,y,c,z);
		        writePixel(x+1,y,c,z);
		    	z+=dz;
		        y+=inc_y;
		        if(e<=0)
		          e+=dx;
		        else{
		          e+=dne;
		          x+=inc_x;
		        }
		      }
		    }  
		       
	    	m_zTol=zTolSave;
		  	}
	  
  /**
	 * Draws a one sided polygon as closed curve. For width PS_ZOOM just take normal
	 * Polygon drawing routine of graphics.
	 * @param g		graphics context to draw
	 * @param width	width in screen pixels
	 * @param x		x screen coordinates of the points.
	 * @param y		y screen coordinates of the points. 
	 * @param z		z screen coordinates of the points. 
	 * @param numPoints	number of points of the polygon.
	 * @param isFinite  passed on to the parallel curve computation.
	 * @param lineWidth passed on to z-buffered drawing.
	 */
	protected void drawPolygonOneSide(Graphics g, int width, int x[],
			int y[], int z[], int numPoints, boolean isFinite, int lineWidth) {
		if (width == PS_ZOOM) {
			g.drawPolygon(x, y, numPoints);  
			return;
		}

		int xx[] = new int[numPoints];
		int yy[] = new int[numPoints];
		if (!getParallelCurve(xx, yy, x, y, numPoints, width, true, isFinite))
			return;
		// The loop below fills the quads between point i and point i+1. The quad from the last
		// point back to the first is filled after it.
		numPoints--; // the closing side is drawn separately below
		
		int p2, p3;
				for (int i0 = 0; i0 < numPoints; i0++) {
					p2 = i0;
					p3 = i0 + 1;
							int p0 = p2;
							int p1 = p3;
							// corner coordinate of corner
							xCorner[0] = x[p0];
							xCorner[1] = xx[p0];
							xCorner[2] = xx[p1];
							xCorner[3] = x[p1];
							yCorner[0] = y[p0];
							yCorner[1] = yy[p0];
							yCorner[2] = yy[p1];
							yCorner[3] = y[p1];
							if (!m_bEnableZBuffer) {
								g.fillPolygon(xCorner, yCorner, 4);
							}else {
								// A point and its parallel copy share one depth.
								zCorner[0] = z[p0];
								zCorner[1] = z[p0];
								zCorner[2] = z[p1];
								zCorner[3] = z[p1];
								
								// Texture is switched off only for this quad and restored, so the
								// band is drawn without texture.
								boolean bSave=m_bShowTexture;								
								m_bShowTexture=false;
								drawElementZBuffer(xCorner, yCorner,zCorner,4,null,lineWidth,null,null);
								m_bShowTexture=bSave;
								
							}
					
				}
		
		if (numPoints>0) {
			xCorner[0] = x[numPoints];
			xCorner[1] = xx[numPoints];
			xCorner[2] = xx[0];
			xCorner[3] = x[0];
			yCorner[0] = y[numPoints];
			yCorner[1] = yy[numPoints];
			yCorner[2] = yy[0];
			yCorner[3] = y[0]; 
			if (!m_bEnableZBuffer) {
				g.fillPolygon(xCorner, yCorner, 4);
			}else {
				zCorner[0] = z[numPoints];
				zCorner[1] = z[numPoints];
				zCorner[2] = z[0];
				zCorner[3] = z[0];
				
				boolean bSave=m_bShowTexture;								
				m_bShowTexture=false;
				drawElementZBuffer(xCorner, yCorner,zCorner,4,null,lineWidth,null,null);
				m_bShowTexture=bSave;
				
			}
		}
	}
	
  /**
   * Number of items drawn by this geometry.
   */
  protected int getNumItems()	{
    int		numItems=0;

    // Items are counted in the same order drawItem maps indices: vertices (or only unused
    // vertices), then elements, then polygon edges. Both methods must change together.
    if (m_useVertices)	numItems += m_numVertices;
    else if (m_useUnusedVertices) numItems += m_numUnusedVertices;
    if (m_useElements)	numItems += m_numElements;
    if (m_usePolygons)	numItems += m_numPolygonEdges;

    return numItems;
  }
  
  
	/**
	 * Determine appropriate element color at center of any element.
	 */
	private Color getElementCenterColor(int polyVert[]) {

		// Empty element gives black. Otherwise this is the integer mean of the vertex RGB with
		// alpha dropped; e.g. reds 255 and 0 give 127.
		if (polyVert.length ==0) return Color.black;
		int rs,gs,bs;
		rs = gs = bs = 0; 
		int rgb,n=polyVert.length;
		for (int i = 0; i < n; i++) {
			rgb = m_vertexColor[polyVert[i]].getRGB();
			rs += (rgb>>16)&0xff;
			gs += (rgb>>8)&0xff;
			bs += rgb&0xff;
		}
		rs/=n;
		gs/=n;
		bs/=n;
		return new Color(rs,gs,bs);
	}

	private Color getPolygonColor(int i, int j,boolean bRebuildAll,boolean keptElement,boolean inResidu,boolean inConflict) {
		Color polyColor=null;
		
		// Conflict colouring takes priority over the tag colour, and either one skips depth
		// cueing.
		if (inConflict) {
			polyColor=Color.cyan;
		}else {
			if ( (bRebuildAll) || (keptElement) || (inResidu)) {
				polyColor=m_globalPolygonTagColor;
			}	
		}
		if (polyColor!=null) return polyColor;
		
		
		Color currColor;
		int index=m_polygon[i].m_data[j];
		if (m_bShowPolygonColors && m_bInduceElementFromVertexColors) {
			if (index==-1 || !m_bShowSmoothShading) {
				currColor = PdColor.blend(0.5, m_vertexColor[index], 0.5,m_vertexColor[m_polygon[i].m_data[j+1]]); 
			}else {
				currColor = m_vertexColor[index];
			}
		}else {
			if (m_vertexColorFromElement != null && index!=-1) currColor = m_vertexColorFromElement[index];
			else if (m_bShowPolygonColors) currColor = m_polygonColor[i];
			else currColor = m_globalPolygonColor;
			
		}
		
	
		// Depth cue dims by m_heightFac, which drawItem sets before drawing, and is applied only
		// without the z-buffer.
		if (m_bShowDepthcue &&!m_bEnableZBuffer) {
			if (m_bEnable3DLook) currColor = PdColor.getDimmedColor(currColor,m_heightFac,m_heightFac);
			else currColor = PdColor.getDimmedColor(currColor,m_heightFac,m_grey*(1.0-m_heightFac));	
		}
		return currColor;
	}
  
  /**
	 * Check whether a vertex has the given tag.
	 */
	public boolean hasTagVertex(int vertexIndex, int tag) {
		return (m_vertex[vertexIndex].hasTag(tag));
	}

    /**
	 * Set styles (font,color,size,alignment,...) for labels.
	 * @param style
	 */
	public void	setLabelStyles(PiVector style) {
		// Styles with fewer than 7 entries are rejected and the current styles stay unchanged.
		if (style != null && style.getSize() >= 7) {
			m_labelStyle.copyArray(style);
		}
		else PsDebug.warning("missing font styles");
	}

	private int[] fillColorArr(int alpha) {
		// Splits a packed ARGB int into [alpha, red, green, blue].
		m_colArr[0]=(alpha>>24)&0xff;
		m_colArr[1]=(alpha>>16)&0xff;
		m_colArr[2]=(alpha>>8)&0xff;
		m_colArr[3]=(alpha)&0xff;
		return m_colArr;
	}
	
	private void write8Pixel(int centX, int centY, int col, int x, int y,
			int z, int alp) {
		writePixel(centX + x, centY + y, col, z,alp);
		writePixel(centX + x, centY - y, col, z,alp);
		writePixel(centX - x, centY - y, col, z,alp);
		writePixel(centX - x, centY + y, col, z,alp);
		// On the diagonal x == y the swapped points equal the first four, so they are not written
		// a second time.
		if (x != y) {
			writePixel(centX + y, centY + x, col, z,alp);
			writePixel(centX + y, centY - x, col, z,alp);
			writePixel(centX - y, centY - x, col, z,alp);
			writePixel(centX - y, centY + x, col, z,alp);
		}
	}


	private int drawPixel(int col1,int col2,int alpha1, int alpha, boolean cumulate,int x,int y) {
		int val;
		int val0,val1,val2;
		val0=(col1>>16)&0xff;
		val0*=alpha1;
		
		val1=(col1>>8)&0xff;
		val1*=alpha1;
		
		val2=col1&0xff;
		val2*=alpha1;
		
				
		if (cumulate) {
			
			val=(col2>>16)&0xff;
			val0+=val*(255-alpha1);
			
			val=(col2>>8)&0xff;
			val1+=val*(255-alpha1);
			
			val=(col2)&0xff;
			val2+=val*(255-alpha1);
			
			// The cumulate branch records this pixel's alpha and col2 so a later non-cumulating
			// call can blend against them.
			if (m_tpBuffer!=null) {
			m_tpBuffer[y][x]=alpha1;
			m_colBuffer[y][x]=col2;
			}

	}else {
		// This branch reads both buffers without a null check, so they must exist and x, y must
		// lie inside them. The weight left over from col1 is split between col2 and the stored
		// color by the stored transparency.
		int alpha2=255-alpha1;
		int alpha0 = m_tpBuffer[y][x];
		alpha1= (alpha2*(alpha0))>>8;
		alpha2= (alpha2*(255-alpha0))>>8;
	
		val=(col2>>16)&0xff;
		val0+=val*alpha1;

		val=(col2>>8)&0xff;
		val1+=val*alpha1;

		val=(col2)&0xff;
		val2+=val*alpha1;


		    val=(m_colBuffer[y][x]>>16)&0xff;
			val0+=val*alpha2;
	
			val=(m_colBuffer[y][x]>>8)&0xff;
			val1+=val*alpha2;
	
			val=(m_colBuffer[y][x])&0xff;
			val2+=val*alpha2;
	}

	// The alpha argument is ORed in unchanged, so it must already sit in bits 24 to 31. Each
	// channel sum is at most 255*255, and the shift by 8 takes its high byte; e.g. red 200 at
	// alpha1 255 over red 100 gives 51000, stored as 199.
	return alpha |((val0<<8)&0xff0000)|(val1&0xff00)|((val2>>8)&0xff);


}

  /**
   * Get indices of all vertices with tag 1.
   * @return the tagged vertices, or null if there are none.
   */
  protected PiVector	getTaggedVertices() {
	  int		numTagged= getNumTaggedVertices();
	  // Null, not an empty vector, when nothing is tagged. Entries are vertex indices in ascending
	  // order, and the count must match the tag 1 vertices found below.
	  if(numTagged==0) return null;
	  PiVector	in = new PiVector(numTagged);
	  int j=0;
	  for(int i=0; i<m_numVertices; i++) {
		  if(m_vertex[i].hasTag(1))
			  in.setEntry(j++, i);
	  }
	  return in;
  }
  
  /**
	 * Clear tags 1, 12 and 11 of all vertices whose screen position lies
	 * inside the rectangle, both here and in the connected geometry.
	 * 
	 * @param poly2 rectangle in screen coordinates.
	 * @return always true.
	 */
  protected boolean untagVertices(Rectangle poly2)  {
	  for(int vindex= 0; vindex<m_numVertices; vindex++) {
		  // m_vertexTrans must hold current screen x, y for every vertex.
		  if (poly2.contains(m_vertexTrans[vindex].m_data[0],m_vertexTrans[vindex].m_data[1])){
			  // Tags are cleared here and in the connected geometry so both stay in sync.
			  m_vertex[vindex].clearTag(1);
			  m_geometry.clearTagVertex(vindex, 1);
			  m_vertex[vindex].clearTag(12);
			  m_geometry.clearTagVertex(vindex, 12);
			  m_vertex[vindex].clearTag(11);
			  m_geometry.clearTagVertex(vindex, 11);
			  
		  }
	  }
	  return true;
  }
	
  	protected void setDisplay(PvDisplayIf display) {
  		m_display=display;
	}
	
	/** Get array with the unused vertices. */
	protected int[] getUnusedVertices()	{
		// Returns the internal array itself, not a copy.
		return m_unusedVertex.m_data;
	}
	
	protected int  computeNumPolygonEdges() {
		int       ind, i, j, numSides;

		// A polygon of n points is an open chain of n-1 edges, and null or one-point polygons add
		// none. Example: polygons of 3, 1 and 4 points give 2+0+3 = 5 edges.
		m_numPolygonEdges= 0;
		for(i=0; i<m_numPolygons; i++) 
			if(m_polygon[i] != null)
			 m_numPolygonEdges+= Math.max(m_polygon[i].getSize()-1, 0);

		m_edgeOffset.setSize(m_numPolygonEdges);
		m_edgePolygon.setSize(m_numPolygonEdges);

		// For that example both m_edgePolygon and m_edgeOffset become [0,0,2,2,2]. The offset is
		// the global index of the polygon's first edge.
		for(i=0, ind=0, j=0; i<m_numPolygons; i++)	{
			if(m_polygon[i] != null)	{
				numSides= Math.max(m_polygon[i].getSize()-1, 0);	
				for(int k=0; k<numSides;	k++, ind++)	{	
					m_edgePolygon.m_data[ind]= i;	
					m_edgeOffset.m_data[ind]= j;
				}
				j+= numSides;
			}
		}
		return m_numPolygonEdges;
	}

	/** Draw this geometry item from a list of items. */
	protected void drawItem(Graphics g, int itemInd, double normDist,
		double normItemHeight) {
		
		int		gInd=0;

		// Maps normDist 0..1 to a dimming factor 0.2..1.0, so the farthest items keep a fifth of
		// full intensity.
		m_heightFac=0.8f*(float)normDist+0.2f;
		m_itemHeight=(float)normItemHeight;

		if (m_useVertices) {
			if (itemInd < m_numVertices) {
				m_bShowCurrElement=true;
				drawVertex(g, itemInd);		// vertices
				return;
			}
			gInd=m_numVertices;
		}
		else if(m_useUnusedVertices)	{
			if (itemInd < m_numUnusedVertices) {
				m_bShowCurrElement=true;
				drawVertex(g, m_unusedVertex.getEntry(itemInd));	// unused vertices
				return;
			}
			gInd=m_numUnusedVertices;
		}
		if (m_useElements) {
			if (itemInd-gInd <m_numElements) {
				drawElement(g,itemInd-gInd);		// elements
				return;
			}
			gInd+=m_numElements;
		}
		if (m_usePolygons) {
			if (itemInd-gInd <m_numPolygonEdges) {
				m_bShowCurrEdge=false;
				m_bShowCurrElement=true;
				m_bDrawingEdge=true;
				drawPolygon(g, itemInd-gInd);		// polygons
				return;
			}
			// Reached only with polygons enabled. Otherwise an out-of-range index draws nothing
			// and reports nothing.
			PsDebug.error("itemInd out of range, index = " + itemInd, this);
		}
	}


    /////////////////////////////////////////////////////////////////////////

    private int getTexStencil(int pos[], int lastPos, float u, float v,
							  float mf00, float mf01, float mf10, float mf11) {
	int c = 0;
	c = m_texturePix[lastPos];
	int a = (c >> 24) & 0xFF;
	m_rgb[0] = (c >> 16) & 0xFF;
	m_rgb[1] = (c >> 8) & 0xFF;
	m_rgb[2] = (c) & 0xFF;
	float uPos = 1.f;
	float vPos = 1.f;

	// Filter type 1: bilinear
	if (m_filterType == 1) {
		poss[0] = lastPos;			// pos in texture
		// Texture rows are addressed from the bottom, so the row index is m_textureHeight - (int)v
		// - 1. For example, height 4, width 8, u=2.3, v=1.7 gives row 2 and index 2*8+3=19 for the
		// right neighbour.
		poss[1] = (m_textureHeight - (int) v - 1) * m_textureWidth + 
		  (int) (u + uPos);
		poss[2] = (m_textureHeight - (int) (v + vPos) - 1) * m_textureWidth + 
		  (int) u;
		poss[3] = (m_textureHeight - (int) (v + vPos) - 1) * m_textureWidth + 
		  (int) (u + uPos);
		for (int j = 1; j < 4; j++) {
			// A neighbour index outside the pixel array falls back to the centre pixel, so the
			// divisor of 4 stays exact.
			c = (poss[j] >= 0 && poss[j] < m_texturePix.length) ? m_texturePix[poss[j]] :
				   m_texturePix[lastPos];
			a += (c >> 24) & 0xFF;
			m_rgb[0] += (c >> 16) & 0xFF;
			m_rgb[1] += (c >> 8) & 0xFF;
			m_rgb[2] += (c) & 0xFF;
		}
		// Averaging four samples of at most 255 each sums to at most 1020, so each channel stays
		// below 256 after the shift by 2.
		a = a >> 2;
		for (int j = 0; j < 3; j++) {
			m_rgb[j] = m_rgb[j] >> 2;
		}
	}
	else {		// 16-fold stencil:
		// The 16-fold stencil weights the centre by 4, the four edge neighbours by 2 and the four
		// corners by 1: the centre is doubled here, the edge samples are added, everything is
		// doubled again and the corners are added. That is 4 + 4*2 + 4*1 = 16, which the shift by
		// 4 below divides out.
		a = a << 1;
		for (int j = 0; j < 3; j++) {
			m_rgb[j] = m_rgb[j] << 1;
		}
		poss[0] = (m_textureHeight - (int) (v - vPos) - 1) * m_textureWidth + 
		  (int) (u - uPos);
		poss[1] = (m_textureHeight - (int) (v - vPos) - 1) * m_textureWidth +
		  (int) (u + uPos);
		poss[2] = (m_textureHeight - (int) (v + vPos) - 1) * m_textureWidth + 
		  (int) (u - uPos);
		poss[3] = (m_textureHeight - (int) (v + vPos) - 1) * m_textureWidth +
		  (int) (u + uPos);
		poss[4] = (m_textureHeight - (int) (v - vPos) - 1) * m_textureWidth + 
		  (int) u;
		poss[5] = (m_textureHeight - (int) v - 1) * m_textureWidth +
		  (int) (u + uPos);
		poss[6] = (m_textureHeight - (int) v - 1) * m_textureWidth + 
		  (int) (u - uPos);
		poss[7] = (m_textureHeight - (int) (v + vPos) - 1) * m_textureWidth + 
		  (int) u;
		for (int j = 4; j < 8; j++) {
			c = (poss[j] >= 0 && poss[j] < m_texturePix.length) ? m_texturePix[poss[j]] :m_texturePix[lastPos];
			a += (c >> 24) & 0xFF;
			m_rgb[0] += (c >> 16) & 0xFF;
			m_rgb[1] += (c >> 8) & 0xFF;
			m_rgb[2] += (c) & 0xFF;
		}
		a = a << 1;
		for (int j = 0; j < 3; j++) {
			m_rgb[j] = m_rgb[j] << 1;
		}
		for (int j = 0; j < 4; j++) {
			c = (poss[j] >= 0 && poss[j] < m_texturePix.length) ? m_texturePix[poss[j]] :
			   				 m_texturePix[lastPos];
			a += (c >> 24) & 0xFF;
			m_rgb[0] += (c >> 16) & 0xFF;
			m_rgb[1] += (c >> 8) & 0xFF;
			m_rgb[2] += (c) & 0xFF;
		}
		a = a >> 4;
		for (int j = 0; j < 3; j++) {
			m_rgb[j] = m_rgb[j] >> 4;
		}
	}
	a = a << 24;
	c = a | (m_rgb[0] << 16) | (m_rgb[1] << 8) | (m_rgb[2]);

	return (c);
    }

    /////////////////////////////////////////////////////////////////////////
	
    protected void setMIS(int width, int height, int[] pix) {
		// Stores the array reference, not a copy of the pixels.
		m_imgWidth=width;
		m_imgHeight=height;
		m_pixData=pix;
    }
    
    /////////////////////////////////////////////////////////////////////////
    

	/**
	 * Pick a polygon explicitly.
	 * @param iPoly index of picked polygon
	 * @param nMode picking mode
	 * @return: index of picked polygon
	 */
    protected int pickPolygon(int iPoly, int nMode) {
		// An out-of-range index tags nothing but is still recorded and returned as the picked
		// polygon.
		if (iPoly >= 0 && iPoly < m_numPolygons) {
			// The tag is set both on this copy and on m_geometry so both stay in step.
			m_polygon[iPoly].setTag(nMode);
			m_geometry.setTagPolygon(iPoly, nMode);
		}
		m_pickedPolygon = iPoly;
		return m_pickedPolygon;
    }

	/**
	 * Release pick of a polygon.
	 * @param iPoly index of picked polygon
	 * @param nMode picking mode
	 * @return: -1
	 */
    protected int releasePolygon(int iPoly, int nMode) {
		if (iPoly >= 0 && iPoly < m_numPolygons) {
			m_polygon[iPoly].clearTag(nMode);
			m_geometry.clearTagPolygon(iPoly, nMode);
		}

		// The pick is cleared even when the index is out of range.
		m_pickedPolygon = -1;
		return -1;
    }

	/**
	 * Compute items to be shown, such as boundingbox, ...
	 */
	protected void projectItems(PdMatrix matTrans, PdMatrix matModel, 
								PdMatrix viewMat, PdMatrix matAmb) {

		if (m_dim != vtSrc.getSize()) {
			vtSrc.setSize(m_dim);
			vtSrc1.setSize(m_dim +1);
		}
		m_viewMat = viewMat;

		// Must be set before projectVertices and projectVectors, which choose their path by this
		// flag.
		m_bModAmb= matAmb !=null || m_ambientMatrix !=null || m_ambientProj!=0;
	
		projectVertices(matTrans, matAmb);

		if (m_bShowName || m_bShowTitle) {
			// Do not include boundingbox in Ambient!
			int ambProj=m_ambientProj;
			// Ambient projection is switched off for the two bounding box corners and restored
			// afterwards.
			m_ambientProj=0;
			for (int i = 0; i < 2; i++) {
				m_vt.copyArray(m_bndBox[i]);
				project(m_bndBoxTrans[i], m_vt, matTrans);
			}
			m_ambientProj=ambProj;
		}
		if (m_bShowVertexSizes && m_vertexSize == null) {
			m_bShowVertexSizes = false;
		}
		if (m_bShowVertexNormals || m_bShowEdgeAura
			|| m_bShowSilhouette || !m_bShowBackface 
			|| m_bShowElementBackColor) {
	  		// Vertex normals are also needed for edge aura, silhouette, backface hiding and
	  		// element back colour, not only for drawing normals.
	  		projectVertexNormals(matTrans, matAmb);
		}
	
		if (m_bShowElementNormals || m_bShowEdgeAura
			|| m_bShowSilhouette || !m_bShowBackface 
			|| m_bShowElementBackColor
			|| m_bShowElementBackColors) { 	
			projectElementNormals(matTrans, matAmb);
		}

		if (m_bShowVectors) {
			projectVectors(matTrans, matAmb);
		}
		
    }

   	/**
	 * Handle lighting for element with mid-point and element-Normal. 
	 * The result is returned in float array m_lightAttMat and m_lightAttSpec.
	 * @param lights array of lights to consider
	 */
     private void renderLight(PdVector vTmp, PdVector vn, PvLight[] lights) {
        float light_intensity;
		int i;

        // Accumulators are reset on every call; callers read m_lightAttMat and m_lightAttSpec only
        // after this returns.
        for (i = 0; i < 3; ++i) {
			m_lightAttMat[i] = 0.f;
			m_lightAttSpec[i] = 0.f;
		}
	
		if (m_bModAmb) {
			project(m_vtMod, vTmp, m_modelMatrix, m_ambientMatrix);
		} else if (m_bHasSpotLight) {
			m_vtMod.copyArray(vTmp);
		}
	
		if (m_bHasSpotLight) {
			// The eye vector must be taken from the transformed position before m_vtMod is
			// overwritten with the normal below.
			m_vertexEye.sub(m_cameraPos, m_vtMod);
			m_vertexEye.normalize();
		}
		if (m_bModAmb) {
			// With ambient modification the normal is transformed by projecting its tip (position
			// plus scaled normal) and subtracting the projected position, then renormalizing.
			m_vtSrc.blendBase(vTmp, m_globalVertexNormalLength, vn);
			project(m_vtTipMod, m_vtSrc, m_modelMatrix, m_ambientMatrix);
			m_vtTipMod.sub(m_vtMod);
			m_vtTipMod.normalize();
			m_vtMod.copyArray(m_vtTipMod);
		} else {
			m_vtMod.copyArray(vn);
		}
	
		if (m_dim < 3) {
			// Geometries of dimension below 3 get a z component of 1 in the normal.
			m_vtMod.m_data[2]=1.;
		}

		for (i = 0; i < lights.length; i++) {
			if (lights[i].m_bSwitchedOn) {
				float[] lc = lights[i].getColorAsFloat();
				float DOT, t;
				int j;

				light_intensity = (float) lights[i].getIntensity();

				// Light type 0: ambient
				if (lights[i].m_lightType == 0) {
					// Ambient light: add to total output value.
					for (j = 0; j < 3; ++j) {
						m_lightAttMat[j] += light_intensity * lc[j];
					}
				} else {
					// add diffuse component to material
					t = 0.15f;
					DOT = -(float) PdVector.dot(m_vtMod, lights[i].m_direction);
					// Clamp to [-1,1] so rounding cannot push sqrt(1-DOT*DOT) or acos(DOT) out of
					// their domains in types 13 and 14.
					if (DOT < -1.f) {
						DOT = -1.f;
					}
					else if (DOT > 1.f) {
						DOT = 1.f;
					}
					if (lights[i].m_lightType == 11) {
						if (DOT < 0.) {
							DOT = 0.f;
						}
						t = 0.f;
					}
					else if (lights[i].m_lightType == 12) {
						// Maps [-1,1] onto [0,1], so a normal perpendicular to the light still
						// gets 0.5.
						DOT = (DOT + 1.f) / 2.0f;
						t = 0.f;
					}
					else if (lights[i].m_lightType == 13) {
						// Blend of a 3/14 constant, a sqrt term and a term linear in the angle.
						// DOT=1 gives 3/14+11/14=1, DOT=0 gives about 0.396, and DOT=-1 gives
						// 3/14-3/14=0.
						DOT = (float) (3.f / 14.f + (float) Math.sqrt(1.f - DOT * DOT) * 4.f / 7.f / Math.PI
							+ (11.f - 0.044444446f * ((float) Math.acos(DOT) * 180.f / (float) Math.PI)) / 14.f * DOT);
						t = 0.f;
					}
					else if (lights[i].m_lightType == 14) {
						float DOT1 = (DOT + 1.f) / 2.0f;
						float DOT2 = (float) (3.f / 14.f + (float) Math.sqrt(1.f - DOT * DOT) * 4.f / 7.f / Math.PI
							+ (11.f - 0.044444446f * ((float) Math.acos(DOT) * 180.f / (float) Math.PI)) / 14.f * DOT);
						// Blend weight between type 12 and type 13; 1 gives pure type 12, 0 gives
						// pure type 13.
						float t1 = (float) lights[i].getBlend();

						DOT = t1 * DOT1 + (1.0f - t1) * DOT2;
						t = 0.f;
					}
					else {
						// Other light types light both sides alike, and t=0.15 keeps a floor: the
						// factor is 0.85*DOT+0.15, so DOT=0 still gives 0.15.
						if (DOT<0.)
							DOT = -DOT;
					}
					for (j = 0; j < 3; ++j) {
						m_lightAttMat[j] += light_intensity * lc[j] * (DOT * (1.0f - t) + t);
					}
		
					// Light types 2 and 3 add a specular component to total surface glossiness
					if (lights[i].m_lightType == 2
						|| lights[i].m_lightType == 3) {

						m_halfVector.sub(m_vertexEye, lights[i].m_direction);
						t = (float) m_halfVector.length();
						// Skip a degenerate half vector.
						if (!(t< 1e-10)) {

							t = (float) Math.abs(PdVector.dot(m_vtMod, m_halfVector) / t);
							// Specular contribution is scaled to 0..255 and weighted by m_specular
							// per channel.
							t = 255.0f * light_intensity
							   * (float) Math.pow(t, lights[i].getExponent());
							for (j = 0; j < 3; ++j) {
								m_lightAttSpec[j] += t * m_specular[j];
							}
						}
					}
				}
			}
        }
    }


    /**
	 * Compute the vertex colors by means of element based colors.
	 */
	private boolean makeInducedVertexColorsFromElementColors(int numElemPnts,
				   					    PiVector[] elements, Color[] elementColors) {
		long red=0, green=0, blue=0;		   						
		// Null input clears the result and reports failure. No vertices or no elements clears the
		// result but counts as success.
		if((elements == null) || (elementColors == null)) {
			PsDebug.warning("missing element colors");
			m_vertexColorFromElement = null;
			return false;
		}
		if((m_numVertices==0) || (numElemPnts == 0)) {
			m_vertexColorFromElement = null;
			return true;
		}
				
		// Each vertex colour is the average RGB of all elements using it, and alpha is dropped. A
		// vertex shared by (255,0,0) and (0,0,255) becomes (127,0,127).
		int[][] vertsCol = new int[m_numVertices][3];
		int[] vertsRefCount = new int[m_numVertices];
		
	
		for (int i=0; i<numElemPnts; i++) {
			int num = elements[i].getSize();
			int col = elementColors[i].getRGB();

			for(int j=0; j< num; j++) {
				// Every vertex index in an element must be below m_numVertices.
				int pos = elements[i].m_data[j];
				vertsCol[pos][0] += (col >> 16) & 0xff;
				vertsCol[pos][1] += (col >> 8)  & 0xff;
				vertsCol[pos][2] += (col)       & 0xff;
				vertsRefCount[pos]++;
			}					
		}
	
		m_vertexColorFromElement = PdColor.realloc(m_vertexColorFromElement, m_numVertices);
		
		for(int j=0; j<m_numVertices; j++) {
			if(vertsRefCount[j] > 0) {
				red   = (int)(((float)vertsCol[j][0]/(float)vertsRefCount[j]));  
				green = (int)(((float)vertsCol[j][1]/(float)vertsRefCount[j]));
				blue  = (int)(((float)vertsCol[j][2]/(float)vertsRefCount[j]));

				m_vertexColorFromElement[j] = new Color((int)red,(int)green,(int)blue);
			}
			else {
				// Vertices referenced by no element become black.
				m_vertexColorFromElement[j] = Color.black;
			}
		}	

		return true;
	}
    
    /**
     * Init all parameters of this object.
     */
	public void init() {
		// super.init() runs first because m_dim and getCenter() are used below.
		super.init();
		m_useVertices = true;
		m_useElements = true;
		m_bHasNeighbours=false;
		m_bShowTransparency=false;
		m_alpha=m_alphaOpaque;
		m_transparency=0;

		m_bHasTaggedVertices =false;
		m_bHasTaggedPolygons =false;
		m_bHasTaggedEdges =false;
		m_bHasTaggedBoundaries =false;
		m_bHasTaggedElements =false;

		m_vertexTrans=null;
		m_vertexNormalTrans=null;
		m_elementNormalTrans=null;
		m_vectorTrans = null;
		m_globalBndboxColor = Color.magenta;

		// The default bounding box is the cube from -1 to 1 in every coordinate.
		m_bndBox = PdVector.realloc(m_bndBox, 2, m_dim);	
		m_bndBox[0].setConstant(-1.);
		m_bndBox[1].setConstant( 1.);
		m_center = getCenter();
		m_center.setConstant(0.);
		m_centerTrans = new PiVector(m_dimTrans);

		m_elemCenter=new PdVector(m_dim);
		m_elemCenterTrans= new PiVector(m_dimTrans);
	}

	/**
	 * Pick an element explicitly.
	 * @param iElem index of picked element
	 * @param nMode picking mode
	 * @return: index of picked element
	 */
    protected int pickElement(int iElem, int nMode) {
		// An out-of-range index tags nothing but is still recorded as the picked element.
		if (iElem >= 0 && iElem < m_numElements) {
			m_element[iElem].setTag(nMode);
			m_geometry.setTagElement(iElem, nMode);
		}
		m_pickedElement = iElem;
		return m_pickedElement;
    }

	/**
	 * Release pick of a element.
	 * @param iElem index of picked element
	 * @param nMode picking mode
	 * @return: -1
	 */
    protected int releaseElement(int iElem, int nMode) {
		if (iElem >= 0 && iElem < m_numElements) {
			m_element[iElem].clearTag(nMode);
			m_geometry.clearTagElement(iElem, nMode);
		}
		m_pickedElement = -1;
		return -1;

    }


	/**
	 * Draw element vectors.
	 */
	private void drawElementVectors(Graphics g, int i, int col, 
									 int[] tFront, int[] tTop, int[] tBack, 
									 int[] tBottom) {
		Color colb;
		for (int vf=0; vf < m_numVectorFields; vf++) {
			if (m_bShowVectorField[vf] && m_vectorIsElementBased[vf]) {
				// Tag 1 overrides both the global and the per-vector colour.
				if (m_vector[vf][i].hasTag(1))
					colb = m_globalElementTagColor;
				else {
					colb = m_globalVectorColor[vf];
					if (m_bShowVectorColors[vf])
						colb = m_vectorColor[vf][i];
				}					
									
				// The vector starts at the element centre taken from the transformed vertices.
				getElementCenter(m_elemCenterTrans, m_element[i].m_data,
								 m_vertexTrans, m_dimTrans);
				drawVectorAny(g, m_globalVectorSize[vf]*m_offFac, 
							  m_elemCenterTrans.m_data[0], 
							  m_elemCenterTrans.m_data[1],
							  m_elemCenterTrans.m_data[2],
							  m_vectorTrans[vf][i].m_data[0], 
							  m_vectorTrans[vf][i].m_data[1],
							  m_vectorTrans[vf][i].m_data[2],
							  m_bShowVectorArrow[vf], colb, false);
			}
		}
	}
	
	/**
	 * Compute every displayed vector in transformed coordinates.
	 */
	protected void projectVectors(PdMatrix matTrans, PdMatrix matAmb) {
		if (m_numVertices==0 || m_numVectorFields==0) {
			m_bShowVectors = false;
			return;
		}
		boolean bEnableClip=m_bEnableClip;
		// Clipping is switched off while vector tips are projected, and clip flag and bounds are
		// restored at the end. The early return above happens before they are changed, so it needs
		// no restore.
		m_bEnableClip=false;
		PdVector[] clipBounds=m_clipBounds;
		m_clipBounds=null;
		for (int i, vf=0; vf<m_numVectorFields; vf++) {
			if (m_bShowVectorField[vf]) {
				int dimOfVect = getDimOfVectors(vf);
				// Project vectorpoint to eye coordinates.
				m_vtSrc.setConstant(0.);	
				if (!m_vectorIsElementBased[vf]) {
					for (int j=0; j<m_numVertices; j++) {
						// A one-component vector field scales the vertex normal, a field of full
						// dimension is added directly, and any other size is copied into m_vtSrc
						// first.
						if (dimOfVect==1 && m_vertexNormal!=null) {
							m_vtSrc.blendBase(m_vertex[j], 
							   m_globalVectorLength[vf]*m_vector[vf][j].m_data[0],
							   m_vertexNormal[j]);
						} else if (dimOfVect==m_dim) {
							m_vtSrc.blendBase(m_vertex[j], 
								 m_globalVectorLength[vf], m_vector[vf][j]);
						} else {
							m_vtSrc.copyArray(m_vector[vf][j]);
							m_vtSrc.blendBase(m_vertex[j], m_globalVectorLength[vf], 
											  m_vtSrc);
							
						}	
						if(m_bModAmb) {
							project(m_vtMod, m_vtSrc, matAmb, m_ambientMatrix);
						}
						else {
							m_vtMod.copyArray(m_vtSrc);
						}
						project(m_vectorTrans[vf][j], m_vtMod, matTrans);
					}
				} else {
					for (i=0; i<m_numElements; i++) {
						getElementCenter(m_elemCenter, m_element[i].m_data,
									 m_vertex, m_dim);

						m_vtSrc.blendBase(m_elemCenter, m_globalVectorLength[vf], 
										  m_vector[vf][i]);

						if ( dimOfVect ==1 && m_elementNormal !=null) {
							m_vtSrc.blendBase(m_elemCenter, 
						      m_globalVectorLength[vf]*m_vector[vf][i].m_data[0],
							  m_elementNormal[i]);
						} else if (dimOfVect==m_dim) {
							m_vtSrc.blendBase(m_elemCenter, 
								m_globalVectorLength[vf], m_vector[vf][i]);
						} else {
							m_vtSrc.copyArray(m_vector[vf][i]);
							m_vtSrc.blendBase(m_elemCenter, m_globalVectorLength[vf], 
											   m_vtSrc);
							
						}
							
						if(m_bModAmb) {
							project(m_vtMod, m_vtSrc, matAmb, m_ambientMatrix);
						}
						else {
							m_vtMod.copyArray(m_vtSrc);
						}
						project(m_vectorTrans[vf][i], m_vtMod, matTrans);
					}
				}
			}
		}
		m_bEnableClip=bEnableClip;
		m_clipBounds=clipBounds;
	}
	
	/**
	 * Set a new polygon or element at the given index and synchronize
	 * the underlying geometry m_geometry with the new values.
	 */
	protected boolean setGeometryElement(int index, PiVector element) {
		PiVector elem;
		int		 size = element.getSize();

		// Type 32: polygon set, type 33: element set
		switch (getType()) {
			case 32: 
					// Type 32 requires at least 2 vertices per polygon and type 33 at least 3 per
					// element. Other types are rejected.
					if (size < 2)
						return false;
					setPolygon(index, element);
					// The new indices are copied into the object held by m_geometry before it is
					// set back, so both geometries hold the same values.
					elem = m_geometry.getPolygon(index);
					elem.copyArray(element);
					return m_geometry.setPolygon(index, elem);
			case 33:
					if (size < 3)
						return false;
					setElement(index, element);
					elem = m_geometry.getElement(index);
					elem.copyArray(element);
					return m_geometry.setElement(index, elem);
			default:
		}
		return false;
	}

    /**
     * Set texture for geometry.
     * @param pix texture represented as integer array
     * @param w width of texture
     * @param h height of texture
     * @param blendingMode texture blending mode 
     * @param filterType texture filtering type
     */
	public void setTexture(int[] pix, int w, int h, int blendingMode,int filterType) {
		m_texturePix = pix ;
		m_textureWidth = w ;
		m_textureHeight = h ;

		// A null texture switches states 71 and 72 and texture display off. A non-null texture
		// does not switch them on.
		if (pix == null) {
			setState(71, false);
			setState(72, false);
			m_bShowTexture = false;
		}
		m_blendingMode = blendingMode;
		m_filterType = filterType;
    }	

// Methods:


	/**
	* Reallocate arrays needed for texturing.
	*/
	protected void assureTexture(boolean bTexture) {

		// Turning texturing off releases every texture array.
		if(!bTexture)  {
			m_texCoord = null;
			texSub 	   = null;
			m_faceTextureBnd = null;

			m_rgb = null;
			poss  = null;
			return;

		}

		m_texCoord = PdVector.realloc(m_texCoord, m_maxSizeOfElements,3);

		texSub = new PdVector[3];

		if(m_dispSize != null) {
			// Boundary storage sized to twice the display perimeter. For example, 400x300 gives
			// 1400 entries. It is skipped when no display size is known.
			int bndSize= (m_dispSize.height + m_dispSize.width)* 2;
			m_faceTextureBnd = PdVector.realloc(m_faceTextureBnd, bndSize,3);
		}

		m_rgb = new int[3];
		poss  = new int[8];

	}



	/**
	* Render circles and spheres in the image.
	*/
	private void writeCircle(int cx, int cy, double pointSize, int bColor, int zPos) {
		if(m_imgWidth == 0)
			return;

		m_colArr = fillColorArr(bColor);

		// Rounds to the nearest pixel size. For example, 2.4 gives 2 and 2.5 gives 3.
		int cSize = (int)(pointSize+ 0.5);
		this.cSize = cSize;

		// Check for fraction
		if(pointSize >0 && pointSize <1) {

			// A sub-pixel point becomes one pixel at shading level 0.
			writePixel(cx,cy,0,zPos,bColor);

			return;

		}

		// Check for 1*1
		if(cSize == 1) {

			if(m_bShowVertexOutline) {

				// The outline takes the four neighbours at level 0, and the center is then drawn
				// at level 1.
				writePixel(cx-1, cy, 0, zPos, m_outCol);
				writePixel(cx+1, cy, 0, zPos, m_outCol);
				writePixel(cx, cy-1, 0, zPos, m_outCol);
				writePixel(cx, cy+1, 0, zPos, m_outCol);

			}

			writePixel(cx, cy, 1, zPos,bColor);

			return;

		}

		// Check for 2*2
		if(cSize == 2) {
			// Draw the spans
			cSize = cSize-1;

			// Size 2 is drawn as a 3x3 square, from offsets -1 to 1.
			for(int y= -cSize; y <=cSize; y++) {
				int yWrite = cy+ y;

				if(m_bShowVertexOutline) {

					writePixel(cx-cSize-1, yWrite, 0, zPos, m_outCol);
					writePixel(cx+cSize+1, yWrite, 0, zPos, m_outCol);
					// The loop variable also serves as the x offset, so the top and bottom outline
					// rows are filled in the same pass.
					writePixel(cx+y, cy-cSize-1, 0, zPos, m_outCol);
					writePixel(cx+y, cy+cSize+1, 0, zPos, m_outCol);

				}

				for(int x= -cSize;x <=cSize; x++)
					writePixel(cx+x, yWrite, 1, zPos,bColor);
			}

			return;

		}

		// Check for boundaries
		if(cx < -cSize || cx >= m_imgWidth+cSize || cy < -cSize || cy >= m_zBuffer.length-1+cSize)
			return;

		// Check for cache
		if(m_heightArr == null)
			m_heightArr = createHeightArr(m_cacheRadius);

		// writeLine reads the center from these fields, so they must be set before it is called.
		this.cx = cx;
		this.cy = cy;
		this.cSize = cSize;

		// Scales the point radius to the cached height array. For example, m_cacheRadius=256 and
		// cSize=5 give hemiSize=51.
		float hemiSize = (float) (m_cacheRadius-1)/cSize;
		float hemiOff0 = 1*hemiSize/2;

		int x = cSize;
		int y = 0;
		// Midpoint circle stepping over one octant; err decides whether x steps inward.
		int err = 1 - x;

		if(m_bShowVertexOutline)
			write8Pixel(cx,cy,0,y,x,zPos,m_outCol);

		writeLine(cSize-1,y,zPos,bColor,hemiSize,hemiOff0);

		while(x > y+1) {
			if(err < 0) {
				err += 2 * (y + 1) + 1;
				y= y+1;

				writeLine(x-1,y,zPos,bColor,hemiSize,hemiOff0);
			}
			else {
				err += 2 * (y - x) + 5;
				y= y+1;
				x= x-1;

				writeLine(x-1,y,zPos,bColor,hemiSize,hemiOff0);

				// The transposed span is drawn only below the diagonal, so the diagonal row is not
				// drawn twice.
				if(y < x)
					writeLine(y-1, x,zPos,bColor,hemiSize,hemiOff0);
			}

			if(m_bShowVertexOutline)
				write8Pixel(cx,cy,0,y,x,zPos,m_outCol);
		}
	}



	/**
	* Compute size for geometric objects
	*/
	private double getPolygonSize(int iAbs, boolean bShadeElement, boolean bMark, boolean bFront, boolean bBack) {
		// Without adaptive size, fixed pixel counts are added. For example, a global size of 2 on
		// a shaded element gives 6, and a size below 1 gives 3. Without shading, marking or front
		// or back, the size stays as it is. The result is then multiplied by m_offFac, which is 1
		// by default.
		double offset = m_globalPolygonSize;
		if (m_bShowPolygonSizes){
			offset *= m_polygonSize.getEntry(iAbs);
		}
		if(!m_bAdaptiveSize) {
			if(bShadeElement || bMark) {
				if(offset < 1) {
					offset = 3;
				} else {
					offset +=4;
				}
			} else {
				if(bBack && bFront){
					if(offset < 1) {
						offset = 2;
					} else {
						offset +=3;
					}
				} else {
					if(bFront || bBack){
						if(offset < 1) {
							offset = 1;
						} else {
							offset += 2;
						}
					}
				}
			}
		} else {
			if(bShadeElement || bMark) {
				offset *= 1.4;
			} else {
				if(bBack && bFront){
					offset *= 1.3;
				} else {
					if(bFront || bBack){
						offset *= 1.2;
					}
				}
			}
		}

		return offset*m_offFac;
	}




// New methods:

	/**
	* Set user given label sizes.
	*/
	public void setLabelSizes(PdVector sizeArr) {
		// At least 7 sizes are needed; otherwise the current label sizes are kept.
		if(sizeArr == null || sizeArr.getSize() < 7) {
			PsDebug.warning("missing font sizes");
			return;
		} else
			m_labelSize.copyArray(sizeArr);

	}



	/**
	* Untag all selected polygons which have a vertex inside the given rectangle.
	*/
	protected void untagPolygons(Rectangle rect) {

		int count = getNumPolygons();
		if(count == 0)
			return;

		for(int i=0; i<count; i++) {
			// Only polygons carrying tag 1 are considered.
			if(!m_polygon[i].hasTag(1))
				continue;

			int dim = m_polygon[i].getSize();
			for(int j=0; j<dim; j++) {
				int k = m_polygon[i].m_data[j];

				// Tests the projected pixel position of the vertex. One vertex inside is enough,
				// and tags 1, 12 and 11 are cleared both here and in the model geometry.
				if(rect.contains(m_vertexTrans[k].m_data[0],m_vertexTrans[k].m_data[1])) {
					m_polygon[i].clearTag(1);
					m_geometry.clearTagPolygon(i,1);
					m_polygon[i].clearTag(12);
					m_geometry.clearTagPolygon(i,12);
					m_polygon[i].clearTag(11);
					m_geometry.clearTagPolygon(i,11);
					break;

				}

			}
		}

	}


	/**
	* Render symmetric line from heightArr.
	*/
	private void writeLine(int size0, int yOff, int zPos, int color0, float hemiSize, float hemiOff0) {
		// Only rows that lie at least partly inside the z buffer are written.
		if(cy+ yOff >= 0 && cy- yOff < m_zBuffer.length-1) {
			float xOff= hemiOff0;
			float incL= hemiSize;
			int xL= (int) (hemiOff0+ yOff* hemiSize);

			for(int x=0; x<= size0; x++) {
				int intXOff= (int) xOff;
				xOff += incL;

				int color= 0;
				// The shading level is the cached height scaled back to the point size, and 0
				// where the cache holds no positive height.
				if(m_heightArr[intXOff][xL] > 0)
					color= (int) (m_heightArr[intXOff][xL]/ hemiSize);

				writePixel(cx+x, cy+ yOff, color, zPos, color0);

				// Skips the mirrored write on the center column and the center row, so those
				// pixels are written once.
				if(x != 0)
					writePixel(cx-x,cy+yOff,color,zPos,color0);

				if(yOff != 0) {
					writePixel(cx+x,cy-yOff,color,zPos,color0);

					if(x != 0)
						writePixel(cx-x,cy-yOff,color,zPos,color0);

				}
			}

			return;

		} else {
			return;
		}
	}

	/**
	* Toggle debugging mode.
	*/
	public void setSpecial(boolean bSpecial) {
		m_bSpecial = bSpecial;
	}

	/**
	* Get the factor for adaptive scaling of view objects.
	*/
	private float getAdaptiveScale(float scale) {

		// Needs a camera, and the display must be a PvDisplay because of the casts.
		float z0 = (float)m_camera.getDist();
		float min= Math.min(((PvDisplay)m_display).m_nWidth,((PvDisplay)m_display).m_nHeight);
		float divMax= min /z0;
		float fov = (float) m_camera.getFieldOfView();

		float div= z0/(z0-(float)( z0/ PvCamera.SIZE * scale/ PvCamera.Z_STRETCH)*fov);

		return 1.f * div* divMax/ 20f;
	}



	/**
	* Get current z-Max value.
	*/
	protected int getZMax() {

		return m_zMax;
	}



	/**
	* Start or reallocate arrays needed for clipping
	*/
	private void assureClip(boolean bOn) {
		// Turning clipping off releases all clip arrays.
		m_bEnableClip = bOn;
		if(!bOn) {
			m_vdClip = null;
			m_cvClip = null;
			m_origIndClip = null;
			m_texClip = null;
			m_lvClip = null;
			return;
		}

		// The clip arrays are sized to m_maxSizeOfElements at the time of the call.
		m_vdClip = PdVector.realloc(null, m_maxSizeOfElements, m_dimTrans);
		m_cvClip = new int[m_maxSizeOfElements][3];
		m_origIndClip = new int[m_maxSizeOfElements];

		m_texClip = PdVector.realloc(null, m_maxSizeOfElements,2);
		m_lvClip= new float[m_maxSizeOfElements][6];
	}




	/** Set vertex normals array.
	*/
	public void setVertexNormals(PdVector [] vnorm){
		super.setVertexNormals(vnorm);
		// A null array also drops the projected normals, so no stale projection stays in use.
		if(vnorm == null) {
			m_vertexNormalTrans = null;
		}
	}




	/** Set element normals array.
	*/
	public void setElementNormals(PdVector [] fnorm){
		super.setElementNormals(fnorm);
		if(fnorm == null) {
			m_elementNormalTrans = null;
		}
	}

	/**
	* Prepare vertex normal visibility for highlighting.
	* Set also potentially tip position in m_vtTipMod, need to reset it
	* before calling project.
	*/
	protected 	void projectVertexNormals(PdMatrix toGL, PdMatrix ambientGL) {
		// Without a normal for every vertex, showing vertex normals is switched off.
		if( m_numVertices == 0 || m_vertexNormal == null ||
				m_vertexNormal.length < m_numVertices)  {
			m_bShowVertexNormals = false;
			return;
		}

		// Clipping is suspended while the normal tips are projected and restored at the end. An
		// exception in between would leave it disabled.
		boolean save1 = m_bEnableClip;
		m_bEnableClip = false;
		PdVector[] savev = m_clipBounds;
		m_clipBounds = null;

		for (int ii = 0; ii< m_numVertices; ii++) {
			// Tip = vertex + global length * normal.
			m_vtSrc.blendBase( m_vertex[ii], m_globalVertexNormalLength, m_vertexNormal[ii]);
			if (m_bModAmb){
				project( m_vtTipMod, m_vtSrc, ambientGL, m_ambientMatrix);
			} else {
				m_vtTipMod.copyArray(m_vtSrc);
			}

			project(m_vertexNormalTrans[ii], m_vtTipMod, toGL);

			// The silhouette tag is computed only when no elements, polygons or backfaces are
			// shown.
			if (m_bShowElements || m_bShowPolygons || m_bShowBackface){
				continue;
			}

			boolean doSil = false;
			if (!m_bPerspectivity) {
				 // Orthographic case: a tip with a smaller projected z than its vertex points away
				 // from the viewer, and gets tag 15.
				 doSil = ( m_vertexNormalTrans[ii].m_data[2] - m_vertexTrans[ii].m_data[2] < 0);
			} else {
				project(m_vtMod, m_vertex[ii], ambientGL, m_ambientMatrix);
				m_vtTipMod.sub( m_vtMod);
				m_vertexEye.sub(m_vtMod, m_cameraPos);
				// Perspective case: a normal with a positive dot product against the
				// camera-to-point vector points away from the camera.
				doSil = PdVector.dot( m_vtTipMod, m_vertexEye) > 0.;
			}

			if( doSil) {
				m_vertexNormalTrans[ii].setTag(15);
			} else {
				m_vertexNormalTrans[ii].clearTag(15);
			}
		}

		m_bEnableClip = save1;
		m_clipBounds = savev;
	}

	/**
	* Prepare face normal visibility for highlighting.
	*/
	protected 	void projectElementNormals(PdMatrix toGL, PdMatrix ambientGL) {
		if( m_numElements == 0 || m_elementNormal == null	||
				m_elementNormal.length < m_numElements)  {
			m_bShowElementNormals = false;
			return;
		}

		boolean save1 = m_bEnableClip;
		m_bEnableClip = false;
		PdVector[] savev = m_clipBounds;
		m_clipBounds = null;
        for(int ii = 0; ii< m_numElements; ii++) {
			getElementCenter( m_elemCenter, m_element[ii].m_data, m_vertex, m_dim);

			m_vtSrc.blendBase( m_elemCenter, m_globalElementNormalLength, m_elementNormal[ii]);
			project( m_vtTipMod, m_vtSrc, ambientGL, m_ambientMatrix);
			project(m_elementNormalTrans[ii], m_vtTipMod, toGL);
			// Skips the visibility test when no enabled feature needs tag 15.
			if ( !(m_bShowSilhouette || !m_bShowBackface || m_bShowElementBackColor
					|| m_bShowElementBackColors || m_bShowEdgeAura || m_dim < 3)){
				continue;
			}

			boolean doSil = false;
			if (!m_bPerspectivity) {
				int nrV = m_element[ii].m_data.length;
				double zSum = m_vertexTrans[m_element[ii].m_data[0]].m_data[2];
				for (int jj= 1; jj< nrV; jj++) {
					zSum += m_vertexTrans[m_element[ii].m_data[jj]].m_data[2];
				}
				// Compares against the mean vertex z, truncated to an int.
				doSil = m_elementNormalTrans[ii].m_data[2] - (int) (zSum/nrV) < 0;
			} else {
				project(m_vtMod, m_elemCenter, ambientGL, m_ambientMatrix);
				m_vtTipMod.sub( m_vtMod);
				m_vertexEye.sub(m_vtMod, m_cameraPos);
				doSil = PdVector.dot( m_vtTipMod, m_vertexEye) > 0.;
			}

			if( doSil) {
				m_elementNormalTrans[ii].setTag(15);
			} else {
				m_elementNormalTrans[ii].clearTag(15);
			}
        }
		m_bEnableClip = save1;
		m_clipBounds = savev;
		return;
	}



	/**
	* Assure that vertex normals array exists.
	* Array vertexNormal is assured and array vertexNormalTrans is assured.
	*/
	public void assureVertexNormals() {
		super.assureVertexNormals();

		// The projected normals must match m_maxNumVertices in length.
		if(m_vertexNormalTrans == null || m_vertexNormalTrans.length != m_maxNumVertices)
			m_vertexNormalTrans = PiVector.realloc(m_vertexNormalTrans, m_maxNumVertices, m_dimTrans);
	}




	/**
	* Assure that element normals array exists.
	* Array elementNormal is assured and array elementNormalTrans is assured.
	*/
	public void assureElementNormals() {
		super.assureElementNormals();

		// The projected normals must match m_maxNumElements in length.
		if(m_elementNormalTrans == null || m_elementNormalTrans.length != m_maxNumElements)
			m_elementNormalTrans = PiVector.realloc(m_elementNormalTrans, m_maxNumElements, m_dimTrans);
	}


	/**
	* Set polygon tag.
	*/
	public void setTagPolygon(int iAbs, int tag) {
		 // Keeps the view tags and the model geometry tags in step.
		 m_polygon[iAbs].setTag(tag);
		m_geometry.setTagPolygon(iAbs,tag);
	}



	/**
	* Clip an edge of a polygon, starting at the given index, against the near and far plane.
	*/
	private int clipPolygon(int iAbs, int kStart, int[] x, int[] y, int[] z, int[] origIndArr) {

		// x0, y0, z0 hold the last point inside, xn, yn, zn the last point outside
		double xn=0, yn=0, zn=0, x0=0, y0=0, z0=0;
		double cFac;
		int actInd = 0;
		// 1 if the previous point was inside, -1 if it was outside
		int side = 0;
		// Visits only the two endpoints of the edge starting at kStart, so at most 2 points are
		// written: none when both ends are outside.
		for(int k=0; k<2; k++) {
			int epnr = m_polygon[iAbs].m_data[kStart+ k];

			// A vertex is inside when its projected z lies between the far plane (the smaller
			// value) and the near plane (the larger value). With the defaults set in the
			// constructor, every finite z passes.
			if(m_vertexTrans[epnr].m_data[2] >= m_clipFar && m_vertexTrans[epnr].m_data[2] <= m_clipNear) {
				x0= m_vertexTrans[epnr].m_data[0];
				y0= m_vertexTrans[epnr].m_data[1];
				z0= m_vertexTrans[epnr].m_data[2];

				if(side == -1) { // from out to in, draw old point
					// Finds the fraction along the edge, from the inside point toward the outside
					// point, where the crossed plane lies. For example, z0=10, zn=-10 and
					// clipFar=0 give cFac=0.5 and an interpolated z of 0.
					if(zn < m_clipFar)
						cFac = (z0-m_clipFar)/(z0-zn);
					else
						cFac = (z0-m_clipNear)/(z0-zn);
					x[actInd]= (int) ((1-cFac)*x0 + cFac*xn);
					y[actInd]= (int) ((1-cFac)*y0 + cFac*yn);
					z[actInd]= (int) ((1-cFac)*z0 + cFac*zn);
					// -1 marks a point made on a clipping plane rather than an original vertex.
					origIndArr[actInd] = -1;
					actInd++;
				}

				x[actInd] = m_vertexTrans[epnr].m_data[0];
				y[actInd] = m_vertexTrans[epnr].m_data[1];
				z[actInd] = m_vertexTrans[epnr].m_data[2];
				origIndArr[actInd] = epnr;
				actInd++;
				side = 1;
			} else {
				m_bElemIsClipped = true;

				xn = m_vertexTrans[epnr].m_data[0];
				yn = m_vertexTrans[epnr].m_data[1];
				zn = m_vertexTrans[epnr].m_data[2];

				if(side == 1) { // from in to out, draw new point
					if(zn < m_clipFar)
						cFac = (z0-m_clipFar)/(z0-zn);
					else
						cFac = (z0-m_clipNear)/(z0-zn);
					x[actInd] = (int) ((1-cFac)*x0 + cFac*xn);
					y[actInd] = (int) ((1-cFac)*y0 + cFac*yn);
					z[actInd] = (int) ((1-cFac)*z0 + cFac*zn);
					origIndArr[actInd] = -1;
					actInd++;

				}
				side = -1;
			}
		}

		return actInd;
	}



	/**
	* Clip the 3D polygon against a clipping plane
	*/
	private boolean clipPolygon3D(PdVector[] edgePoints, double[] t0t1, int axis, double pos0, double pos1) {
		double den = edgePoints[0].m_data[axis] - edgePoints[1].m_data[axis];
		// An edge almost parallel to the planes has no usable crossing, so t0t1 is left unchanged.
		if(Math.abs(den) < 1E-10)
			return false;

		// Parameters where the edge crosses pos0 and pos1. They are then ordered so that t0 is the
		// lower one, and they only narrow the interval held in t0t1.
		double t0 = (edgePoints[0].m_data[axis] - pos0)/den;
		double t1 = (edgePoints[0].m_data[axis] - pos1)/den;

		if(t0 > t1) {
			double t= t0;
			t0 = t1;
			t1 = t;
		}

		if(t0 > t0t1[0]) {
			m_bElemIsClipped = true;
			t0t1[0] = t0;
		}
		if(t1 < t0t1[1]) {
			m_bElemIsClipped = true;
			t0t1[1] = t1;
		}

		// Returns the field, so a clip recorded by an earlier call also yields true.
		return m_bElemIsClipped;

	}




// Constructor:

	/**
	* Constructs a geometry for a given dimension.
	*/
	public PvGeometry(int dimension) {
		super(dimension);
		// OS id 0 gets a smaller default string box.
		if(PsConfig.getOSId() == 0){
			m_defWidthString = 30;
			m_defHeightString = 25;
		} else{
			m_defWidthString = 90;
			m_defHeightString = 31;
		}

		m_widthString = m_defWidthString;
		m_heightString = m_defHeightString;

		m_dimTrans = 3;
		m_dimOfColors = 3;

		vtSrc1 = new PdVector(m_dim+1);
		vtSrc = new PdVector(m_dim);
		vtMod1 = new PdVector(m_dimTrans+1);

		setMaxSizeElements(6);

		m_vtSrc = new PdVector(m_dim);
		m_vtMod = new PdVector(m_dimTrans);
		m_vtTipMod = new PdVector(m_dimTrans);
		m_vt = new PdVector(m_dimTrans+1);

		// enable front and back face visibility by default
		m_bShowBackface = true;
		m_bShowDepthcue = true;
		m_bShowEdgeOnce = true;
		m_bIsClippable = true;
		m_bEnableClip = false;
		m_bEnableClipBounds = false;
		m_bEnableClipCamera = false;
		// Both planes start unbounded, so no vertex is clipped until they are set.
		m_clipFar = Double.NEGATIVE_INFINITY;
		m_clipNear = Double.MAX_VALUE;

		m_bEnableZBuffer = false;

		init();
	}

	/**
	* Set whether clipping with view camera.
	*/
	protected void setEnabledClipCamera(boolean mode) {
		// Does nothing when the mode is unchanged. The clip arrays stay allocated while either
		// bounds or camera clipping is on.
		if(m_bEnableClipCamera == mode)
			return;

		m_bEnableClipCamera = mode;
		assureClip(m_bEnableClipBounds || m_bEnableClipCamera);
	}

	/**
	* Set element tag.
	*/
	public void setTagElement(int iAbs, int tag) {
		 m_element[iAbs].setTag(tag);
		m_geometry.setTagElement(iAbs,tag);
	}


	/**
	* Untag vertex.
	*/
	public void clearTagVertex(int iAbs, int tag) {
		m_vertex[iAbs].clearTag(tag);
		m_geometry.clearTagVertex(iAbs,tag);
	}

	/////////////////////////////////////////////////////////////////////////////////

	private void drawVertex( Graphics g, int currV ) 
	{	
		PdVector vertex = m_vertex[currV];		
		// Skip vertices with tag 2.
		if(vertex.hasTag(2))
			return;
		if(currV < 0 || m_numVertices <= currV)
			return;
		
		// Flag permission of back culling.
		m_bIsBackface = isBackVertexCulled(currV);
		// m_bIsBackface is a field, so the value set here is also what getElementColor reads until
		// it is set again.
		if(!m_bShowBackface && m_bIsBackface)
			return;

		// Check whether it should be drawn.
		boolean bShowTagged = (m_bShowTaggedVertices && m_bHasTaggedVertices && vertex.hasTag(12));
		boolean bHideTagged = (m_bShowTaggedVertices && m_bHasTaggedVertices && vertex.hasTag(11));
		boolean bTagged  = (m_bShowTaggedVertices && m_bHasTaggedVertices && vertex.hasTag(1));
		boolean bHasURL = vertex.getURL()!=null;
		// A vertex with a URL is always processed, even when vertices, normals and vectors are all
		// hidden.
		if( !m_bShowVertices && 
		    !m_bShowVertexNormals && 
		    !m_bShowVectors &&
		    !bShowTagged && !bHideTagged && !bTagged && !bHasURL) 
			return;
		
		// Get vector data to draw.
		int vx = m_vertexTrans[currV].m_data[0];
		int vy = m_vertexTrans[currV].m_data[1];
		int vz = m_vertexTrans[currV].m_data[2];
		
		double vertexSize = getVertexSize(currV, bShowTagged, bHideTagged, bTagged, bHasURL);
		if(m_bAdaptiveSize)
			vertexSize *= getAdaptiveScale(vz);
		// Sizes are rounded; a vertexSize of 2.4 gives a radius of 2 and a diameter of 5.
		int vertexP = (int) (vertexSize+.5);
		int vertexSize2  = (int) (2*vertexSize+.5);
		
		// Flag permission of off-screen clipping.
		m_bFastClipping = m_bFastZBuffer;
		if(m_bFastClipping) {
			// The margin of vertexP keeps vertices that are only partly on screen; with width 800
			// and vertexP 3, vx from -2 to 802 is kept.
			if(vy <= -vertexP || vy >= m_dispSize.height+vertexP)
				return;
			if(vx <= -vertexP || vx >= m_dispSize.width+vertexP)
				return;

		    	// Skip vertex lying behind the surface, tested at its corners and center.
			if( m_bEnableZBuffer && !m_bShowTransparency &&
			    vx-vertexP >= 0 && vx < m_dispSize.width-vertexP &&
			    vy-vertexP >= 0 && vy < m_dispSize.height-vertexP &&
			    vz-m_zTolVertex+vertexP < m_zBuffer[vy-vertexP][vx-vertexP] &&	// left upper corner
			    vz-m_zTolVertex+vertexP < m_zBuffer[vy+vertexP][vx-vertexP] &&	// left lower corner
			    vz-m_zTolVertex+vertexP < m_zBuffer[vy+vertexP][vx+vertexP] &&	// right lower corner
			    vz-m_zTolVertex+vertexP < m_zBuffer[vy-vertexP][vx+vertexP] &&	// right upper corner
			    vz-m_zTolVertex+vertexP < m_zBuffer[vy][vx] 		// center
			) {
				// The vertex lies behind the stored depth at all five sample points, so nothing of
				// it would pass the depth test. The bounds checks above keep every sampled index,
				// vy±vertexP and vx±vertexP, inside the buffer. m_zTolVertex is negative, so
				// subtracting it biases the vertex toward the viewer.
				return;
			}
		}
		// Check if to be clipped.
		if(m_bAutoClip && vz>m_autoClip)
			return;
		if(m_bIsClippable) {
			// Here the far distance is the lower z bound and the near distance the upper one.
			if(m_bEnableClipCamera)
				// Outside clip range.
				if(vz < m_clipFar || vz > m_clipNear)
					return;
				
			if(m_bEnableClipBounds && m_clipBounds!=null) {
				// Outside clip box.
				project(m_vtMod, vertex, m_modelMatrix, m_ambientMatrix);
				for(int i=0; i<3; i++) {
					// The small tolerance keeps vertices lying exactly on the box faces despite
					// rounding in the projection.
					if(m_vtMod.m_data[i] < m_clipBounds[0].m_data[i]-1.e-10) 
						return;
					if(m_vtMod.m_data[i] > m_clipBounds[1].m_data[i]+1.e-10)
						return;
				}
			}
		}
		
		// Transfer info by globals
		if(m_bEnable3DLook)
			m_currVertex = vertex;

		// Vertex normal
		if(m_bShowVertexNormals) {
			// Set color
			Color col = m_globalVertexNormalColor;
			if(m_bShowDepthcue)
				col = PdColor.getDimmedColor(col, (int) (255*m_heightFac));

			drawVectorAny(	g,m_globalVertexNormalSize*m_offFac,
					vx,vy,vz,
					m_vertexNormalTrans[currV].m_data[0],
					m_vertexNormalTrans[currV].m_data[1],
					m_vertexNormalTrans[currV].m_data[2],
					m_bShowVertexNormalArrow,
					col, true);
		}


		// Vectors
		if(m_bShowVectors) {
			for( int f=0; f<m_numVectorFields; f++) {
				// Element-based vector fields are skipped at vertices.
				if(m_bShowVectorField[f] && !m_vectorIsElementBased[f]) {
					Color col;
					// Tag 1 on the vector overrides both the field color and the per-vector
					// colors.
					if(m_vector[f][currV].hasTag(1))
						col = m_globalVertexTagColor;
					else {
						col = m_globalVectorColor[f];
						if(m_bShowVectorColors[f])
							col = m_vectorColor[f][currV];
					}
					drawVectorAny(
						g,m_globalVectorSize[f]*m_offFac,
						vx,vy,vz,
						m_vectorTrans[f][currV].m_data[0],
						m_vectorTrans[f][currV].m_data[1],
						m_vectorTrans[f][currV].m_data[2],
						m_bShowVectorArrow[f],
						col,false
					);
				}
			}
		}
		
		// Return if vertex should not be displayed.
		if(!m_bShowVertices && !bShowTagged && !bHideTagged && !bTagged && !bHasURL )
			return;
		
		// Set color depending on vertex tag.
		Color col = getVertexColor(currV, bShowTagged, bHideTagged, bTagged, bHasURL);
		// Calculate shading
		if(m_bShowLighting && m_vertexNormal!=null 
		   && !bShowTagged && !bHideTagged && !bTagged
		   && !(m_bEnableZBuffer && m_light!=null && m_bEnable3DLook && (vertexSize > 2) && m_camUp3D!=null)) {
			// Tagged vertices keep their flat tag color. With z-buffer, lights, 3D look, size
			// above 2 and a camera up vector, shading is done per pixel in writePixel instead, so
			// the color is not lit twice.
			renderLight(vertex, m_vertexNormal[currV], m_light);
			col =  attenuateColor(col, m_lightAttMat, m_lightAttSpec);
		}
		
		// Draw vertex.
		if(vertexP>0) {
			// The outline color must be chosen before writeCircle; URL vertices get cyan, others
			// black.
			if(m_bEnableZBuffer) {
				if(bHasURL)
					m_outCol = Color.cyan.getRGB();
				else
					m_outCol = Color.black.getRGB();
				writeCircle(vx,vy,vertexSize,col.getRGB(),vz);
			} else {
				g.setColor(col);
				// Diameters of 2 or less are drawn as squares; a vertexSize of 1 gives a 2x2
				// rectangle.
				if(vertexSize2>2)
					g.fillOval(vx-vertexP, vy-vertexP, vertexSize2, vertexSize2);
				else
					g.fillRect(vx-vertexP, vy-vertexP, vertexSize2, vertexSize2);
				if (m_bShowVertexOutline) {
					if(bHasURL) 
						g.setColor(Color.cyan);
					else
						g.setColor(Color.black);
					g.drawOval(vx-vertexP, vy-vertexP, vertexSize2, vertexSize2);
				}
			}
		}
		// Draw vertex label.
		if(bShowTagged || bHasURL || m_bShowIndices || m_bShowVertexLabels) {
			String vName = vertex.getName();
			// The index is used as a fallback label only for shown-tagged vertices or when index
			// labels are enabled.
			if(vName==null && (bShowTagged || m_bEnabledIndexLabels) )
				vName = String.valueOf(currV);
			if(vName!=null) {
				if(bShowTagged || bHideTagged)
					// make sure text is on top
					vz = 0x3FFFFFFF;
				// The label offset grows with the radius; vertexP 5 gives 5.
				drawString(g, vName, vx, vy, vz, (int)(0.8*vertexP)+1, 0);
			}
		}
	}

	/*****************************************************************************
	 **                     Attribute Management
	 */
    
	private Color getVertexColor(int currV, boolean bShowTagged, boolean bHideTagged, boolean bTagged, boolean bHasURL) {
		Color col = m_globalVertexColor;
		
		// Cyan marks URL vertices only when tagged display applies; otherwise the tag and default
		// branches decide.
		if(bHasURL && (bShowTagged || bHideTagged)) {
			col = Color.cyan;
		}
		else if(bTagged || bShowTagged) {
			col = m_globalVertexTagColor;
		}
		else if (bHideTagged) {
			col = m_globalVertexTagColor;
		}
		else if (m_bShowVertices) {
			if(m_bShowVertexColors && m_vertexColor!=null) { 
				col = m_vertexColor[currV];
			}
			// Depth cueing is applied only in this branch, so tag and URL colors are never dimmed.
			if(m_bShowDepthcue) {
				col = PdColor.getDimmedColor(col, (int) (255*m_heightFac));
			}
		} else
			col = m_globalVertexColor;
			
		return col;
	}

	
	/** Set transparency.
	 * The alpha value is finally reset to opaque.
	 * @param transp transparency value in range [0,1]
	 * 			1=total transparency
	 * 			0=no transparency
	 */
	public void setTransparency(double transp) {
		if(Math.abs(1-transp)<0.02)
			m_alpha = 0;
		else if(Math.abs(transp)<0.02)
			m_alpha = m_alphaOpaque;	//Opaque
		else 
			m_alpha = ((255-((int)(255.*transp)))&0xff)<<24;
			
		// Truncated to an integer in 0..255; transp 0.5 gives 127. The copy is kept for later
		// resets.
		m_transparency = (int) (255*transp);
		m_transparencyOrig = m_transparency;
		m_alpha = m_alphaOpaque;
	}
	
	/** Set flag whether geometry is visible.
	 * @param bVisibility boolean flag
	 */
	public void setVisible(boolean bVisibility) {
		super.setVisible(bVisibility);
		
		// The call is forwarded only when the wrapped geometry's state differs.
		if(m_geometry!=null && m_geometry.isVisible() != bVisibility)
			m_geometry.setVisible(bVisibility);

	}

	/** Get color of an element.
	 * Tagged elements and elements with URL get special colors,
	 * backfaces may use back colors, and colors may be induced from vertex colors.
	 * @param currElem element index
	 * @param lastVertex local index of a vertex within the element, or -1
	 * @param bShowTagged show tagged elements
	 * @param bHideTagged hide tagged elements 
	 * @param bTagged element is tagged
	 * @param bHasURL element has a URL
	 * @return color of element.
	 * */

	private Color getElementColor(int currElem, int lastVertex, boolean bShowTagged, boolean bHideTagged, boolean bTagged, boolean bHasURL) {
		Color col = null;
		
		// Set color depending on element tag.
		if(bHasURL) {
			col = Color.cyan;
		}
		else if(bTagged || bShowTagged) {
			col = m_globalElementTagColor;
		}
		else if (bHideTagged) {
			col = m_globalElementTagColor;
		}
		// Tag and URL colors take precedence over back, induced and element colors.
		if(col!=null)
			return col;

		int currV = -1;
		// A value of -1 for lastVertex means no vertex is chosen, and the color is element-wise.
		if(lastVertex != -1)
			currV=m_element[currElem].m_data[lastVertex];
		if(m_bIsBackface && (m_bShowElementBackColor || m_bShowElementBackColors)) {
			if(m_bShowElementBackColors)
				col = m_elementBackColor[currElem]; 
			else
				col = m_globalElementBackColor;
		} else if( m_bShowElementColors &&
				m_bInduceElementFromVertexColors) {
			// With no vertex chosen, the induced color is computed from the element's center.
			if(currV != -1)
				col = m_vertexColor[currV];
			else	// no vertexwise element color defined
				col = getElementCenterColor(m_element[currElem].m_data);
		}

		// Induced color from vertex color
		else if( m_vertexColorFromElement!=null && 
			currV!=-1 && 
			(!m_bHasCreaseEdge || !m_bCreaseEdge[currV])
			) {
			col = m_vertexColorFromElement[currV];
		}
		else if(m_bShowElementColors)
			col = m_elementColor[currElem];
		else col = m_globalElementColor;
		return col;
	}

	/** Clip given polygon element at the near and far clipping planes.
	 * Vertices inside are copied, and new vertices are interpolated
	 * where edges cross a clipping plane.
	 * @param currElem element index
	 * @param numPoly number of vertices of the element
	 * @param aux1 output x coordinates
	 * @param aux2 output y coordinates
	 * @param aux3 output z coordinates
	 * @param src output source vertex indices, -1 for interpolated vertices
	 * @param aux1dt output texture coordinates
	 * @param aux2dt input texture coordinates
	 * @param aux1i output integer data
	 * @param aux2i input integer data
	 * @param aux1f output float data
	 * @param aux2f input float data
	 * @return numPolyOut  number of vertices defining new polygon.
	 */

	private int clipElement(
			int currElem, 
			int numPoly,
			int[] aux1,
			int[] aux2,
			int[] aux3,
			int[] src, 
			PdVector[] aux1dt, 
			PdVector[] aux2dt,
			int[][] aux1i,
			int[][] aux2i,
			float[][] aux1f,
			float[][] aux2f
		) {

		// Codes for each endpoint: inside the slab, beyond the far plane, or beyond the near
		// plane.
		int inside  = 1;
		int cliph   = -2;
		int clippin = -1;
		float clipt[] = null;
		
		int numPolyOut = 0;
		
		// Go through all edges (pairs of vertex).
		for(int i=0;i<numPoly;i++) {
			int vi1 = i;
			int vi2 = (i+1)%numPoly;
			
			// Get index of displayed vertices
			int v1 = m_element[currElem].m_data[vi1];
			int v2 = m_element[currElem].m_data[vi2];
			int dv1[] = m_vertexTrans[v1].m_data;
			int dv2[] = m_vertexTrans[v2].m_data;

			// Check clipping
			int clip0=inside;
			int clip1=inside;
			if(dv1[2]<m_clipFar)
				clip0=cliph;
			if(dv1[2]>m_clipNear)
				clip0=clippin;
			if(dv2[2]<m_clipFar)
				clip1=cliph;
			if(dv2[2]>m_clipNear)
				clip1=clippin;

			// This flag is only ever set here and never cleared, so it stays true for the rest of
			// the element's drawing.
			if(clip0 != inside || clip1 !=inside)
				m_bElemIsClipped = true;
	    
			// An edge with both ends beyond the same plane adds nothing. An edge running from
			// beyond far to beyond near still crosses the visible slab and adds two points below.
			if((clip0==cliph && clip1==cliph) ||
					(clip0==clippin && clip1==clippin)) {
				// totaly hidden, this point is not added
			}
			else {
				// First point is inside.
				if( clip0==inside ) {
					// Only the start vertex of each edge is copied, so every input vertex is
					// emitted at most once.
					if(vi1<numPoly) {
						aux1[numPolyOut] = dv1[0];
						aux2[numPolyOut] = dv1[1];
						aux3[numPolyOut] = dv1[2];
						if(m_bShowTexture) {
							aux1dt[numPolyOut].copyArray(aux2dt[vi1]);
						}
						// Three integer and six float values are carried per vertex, whether
						// copied or interpolated.
						if(aux2i!=null && aux1i!=null) {
							for(int f=0; f<3; f++)
								aux1i[numPolyOut][f] = aux2i[vi1][f]; 
						}
						if(aux2f!=null && aux1f!=null) {
							for(int f=0; f<6; f++)
								aux1f[numPolyOut][f] = aux2f[vi1][f]; 
						}
						src[numPolyOut] = v1;
						numPolyOut++;
					}
				}
				if(clip0!=inside || clip1!=inside) {
					if(clipt==null)
						clipt = new float[2]; 
					float xi = dv1[0];
					float yi = dv1[1];
					float zi = dv1[2];
					float xj = dv2[0];
					float yj = dv2[1];
					float zj = dv2[2];
					// assign texture
					PdVector dti = null;
					PdVector dtj = null;
					if(m_bShowTexture) {
						dti = aux2dt[vi1];	
						dtj = aux2dt[vi2];
					}
					int[] auxi = null;
					int[] auxj = null;
					if(aux2i!=null) {
						auxi = aux2i[vi1];
						auxj = aux2i[vi2];
					}
					float[] auxft = null;
					float[] auxfb = null;
					if(aux2f!=null) {
						auxft = aux2f[vi1];
						auxfb = aux2f[vi2];
					}
					
					// calculate normalized distance
					int numpoint = 1;
					if(clip0==inside && clip1==cliph || clip0==cliph && clip1==inside) {
						// Fraction along the edge where it meets the far plane. With zi=10, zj=-10
						// and clipFar=-5, t=15/20=0.75, and the new point gets z=-5. zi never
						// equals zj here because the endpoints lie on opposite sides of the plane.
						clipt[0] = (float) ((zi-m_clipFar)/(zi-zj));
					}
					else if(clip0==inside && clip1==clippin || clip0==clippin && clip1==inside) {
						clipt[0] = (float) ((zi-m_clipNear)/(zi-zj));
					}
					else if(clip0==cliph && clip1==clippin) {
						clipt[0] = (float) ((zi-m_clipFar)/(zi-zj));
						clipt[1] = (float) ((zi-m_clipNear)/(zi-zj));
						// The far point comes first because the edge runs from v1 (beyond far)
						// toward v2. This keeps the output in polygon order.
						numpoint = 2;
					}
					else if(clip0==clippin && clip1==cliph) {
						clipt[0] = (float) ((zi-m_clipNear)/(zi-zj));
						clipt[1] = (float) ((zi-m_clipFar)/(zi-zj));
						numpoint = 2;
					}
					
					// calculate new point(s)
					for(int p=0;p<numpoint;p++) {
						// Interpolated coordinates are truncated toward zero by the int cast.
						aux1[numPolyOut] = (int) ((1-clipt[p])*xi +(clipt[p])*xj);
						aux2[numPolyOut] = (int) ((1-clipt[p])*yi +(clipt[p])*yj);
						aux3[numPolyOut] = (int) ((1-clipt[p])*zi +(clipt[p])*zj);
						if(m_bShowTexture) {
							aux1dt[numPolyOut].m_data[0] = (1-clipt[p])*dti.m_data[0] +(clipt[p])*dtj.m_data[0];
							aux1dt[numPolyOut].m_data[1] = (1-clipt[p])*dti.m_data[1] +(clipt[p])*dtj.m_data[1];
							// The third texture coordinate is interpolated only when the input
							// vector has one.
							if(dti.m_data.length>2)
								aux1dt[numPolyOut].m_data[2] = (1-clipt[p])*dti.m_data[2] +(clipt[p])*dtj.m_data[2];
						}
						if(aux2i!=null && aux1i!=null) {
							for(int f=0; f<3; f++)
								aux1i[numPolyOut][f] = (int) ((1-clipt[p])*auxi[f] +(clipt[p])*auxj[f]);
						}
						if(aux2f!=null && aux1f!=null) {
							for(int f=0; f<6; f++)
								aux1f[numPolyOut][f] = (1-clipt[p])*auxft[f] +(clipt[p])*auxfb[f];
						}
						// A value of -1 marks a vertex created by clipping, which has no source
						// vertex.
						src[numPolyOut] = -1;
						numPolyOut++;
					}
				}
			}
		}
		// Each edge adds at most two points, so all output arrays must hold 2*numPoly entries; a
		// triangle can become a polygon of up to 6 vertices.
		return numPolyOut;
	}

	/** Add a polygon or element to this geometry and to the wrapped geometry.
	 * Polygons need at least 2 vertices, elements at least 3.
	 * @return index returned by the wrapped geometry, or -1.
	 */

	protected int addGeometryElement(PiVector element) {
		int getElemDim = element.getSize();
		int elemID = -1;
		
		//create Element
		switch (getType()) {
		// Polygons are accepted with 2 or more vertices.
		case 32:
			if(getElemDim >=2) {
			    addPolygon(element);
			    // add polygon to the wrapped geometry
			    elemID = m_geometry.addPolygon(element);
			}
			
			break;
		case 33:
			if(getElemDim >=3) {
			    // The element count grows first so that the new last slot exists before it is set.
			    setNumElements(m_numElements+1);
			    setElement(m_numElements-1, element);				
			    // add element to the wrapped geometry
			    elemID = m_geometry.addElement(element);
			}
			
			break;
		default:
			break;
		}// switch

		// The wrapped geometry is updated even when nothing was added.
		m_geometry.update(m_geometry);
		
		return elemID;
	}

	/*****************************************************************************
	 **                     Pixel Writer
	 */
	
	/** Write pixel into z buffer.
	 * @param x pixel x coordinate
	 * @param y pixel y coordinate
	 * @param zOffset depth within the sphere in 3D look
	 * @param z depth value
	 * @param col color
	 */	
	private void writePixel( int x, int y , int zOffset, int z, int col) {
		// check bounds
		if( x < 0 || x >= m_imgWidth || y<0 || y>= m_zBuffer.length-1 )
			return;

		// include camera change
		if( m_bEnable3DLook && cSize>2 && m_camUp3D!=null) {
			// get color modifications with z value
			int x_ = x-cx;
			// Screen y grows downward, so it is negated to match the camera up direction.
			int y_ = -(y-cy);

			if(m_bShowLighting && m_light!=null && m_currVertex!=null && m_dim==3) {
				for(int i=0; i<m_dim; i++) {
					// Sphere normal built from the pixel offset along the horizontal, up and view
					// axes, scaled by the screen radius.
					double val = 
						(x_*m_camHor3D.m_data[i] + y_*m_camUp3D.m_data[i] - zOffset*m_camView3D.m_data[i])/cSize;
					m_sphNormal.m_data[i] = val; 
				}
				renderLight(m_currVertex, m_sphNormal, m_light);
				col =  attenuateColor(col, m_lightAttMat, m_lightAttSpec);
			} else
				col =  PdColor.getDimmedColor(col, zOffset*255/cSize);
			
			// add zvalue
			z += zOffset*m_z3DLookFac;
		} 
		// calculate pixel index
		int i = y * m_imgWidth + x;

		// check z value if visible
		if (m_zBuffer[y][x] >= z - m_zTolVertex) {
			if(m_bShowTransparency)
				// just record value & do not change zvalue 
				m_pixData[i] = drawPixel(m_pixData[i], col, m_transparency, m_alpha, false, x, y);
		}
		
		else {
			{
				if(m_bShowTransparency)
					col = drawPixel(m_pixData[i], col, m_transparency, m_alpha, true, x, y);
				m_pixData[i] = col;
			}
			// The pixel is nearer, so it is written and its shifted depth becomes the new
			// reference for later pixels.
			m_zBuffer[y][x] = z - m_zTolVertex;
		}
	}

	private void drawElementNormal(Graphics g, int currE, int k, 
			int[] x_, int[] y_, int[] z_) {
		// The center is written into a reused buffer so no vector is allocated per element.
		getElementCenter(m_elemCenterTrans, m_element[currE].m_data, m_vertexTrans, m_dimTrans);
		// Set color
		Color col = m_globalElementNormalColor;
		if(m_bShowDepthcue)
			col = PdColor.getDimmedColor(col, (int) (255*m_heightFac));
		drawVectorAny(	g,m_globalElementNormalSize*m_offFac,
				m_elemCenterTrans.m_data[0],
				m_elemCenterTrans.m_data[1],
				m_elemCenterTrans.m_data[2],
				m_elementNormalTrans[currE].m_data[0],
				m_elementNormalTrans[currE].m_data[1],
				m_elementNormalTrans[currE].m_data[2],
				m_bShowElementNormalArrow,
				col, true);
	}


	/*****************************************************************************
	 **                     image/texture String handler
	 */
	/** Clear string image to white and set the given drawing color.
	 */
	protected void clearImageString(Color backColor) {
		// Without a string image this method does nothing.
		if (m_gImageString==null) 
			return;
		m_gImageString.setColor(Color.white);
		m_gImageString.fillRect(0, 0, m_widthString, m_heightString);
		m_gImageString.setColor(backColor);
	}

	/**
	 * Write single pixel into internal pixel array.
	 * Check whether pixel is invisible or has transparency set.
	 */
	private void writePixel(int x, int y, int col, float zValue) {
		// Pixels outside the z-buffer are dropped; both rows and columns are checked against the
		// z-buffer's size, not against m_imgWidth.
		if (y < 0 || y >= m_zBuffer.length - 1 || x < 0 || x >= m_zBuffer[0].length) {
			return;
		}
		// A larger stored depth is nearer, because the buffer only ever keeps the maximum. m_zTol
		// is subtracted so that a pixel at almost equal depth still counts as visible.
		boolean visible = ((int)zValue-m_zTol) > m_zBuffer[y][x];
		if (visible || m_bShowTransparency) 
		{
			int c = col;

			if (m_bShowDepthcue && m_bDepthcueEdge) 
			{
				int grey;
				if(m_bUse_m_heightFac)
				    grey = (int)(255 * m_heightFac);
				else
				{
				    // Maps depth from zMin..zMax onto 0..255. For example, zMin=0, zMax=100 and
				    // z=50 give grey=127. When zMax equals zMin the division is skipped and only
				    // the clamp applies.
				    grey = (int) (255 * (zValue-m_scene.m_zMin));   
				    int dz = m_scene.m_zMax - m_scene.m_zMin;
				    if(dz != 0)
				      grey /= dz;
				    if (grey < 0)
					    grey = 0;
				    else if (grey > 255)
					    grey = 255;
				}
				// Each channel times grey (0..255) is a 16-bit product, and its high byte is taken
				// below. For example, red 200 with grey 128 gives 25600, and the high byte is 100.
				// "mixed" is added to each product before that byte is taken.
				int r = ((c >> 16) & 0xff) * grey;
				int g = ((c >> 8) & 0xff) * grey;
				int b = (c & 0xff) * grey;
	            int mixed = (m_grey * (255-grey) >> 8) & 0xff;
	            
				c = ((r+mixed) << 8) & 0xff0000 | ((g+mixed)) & 0xff00 | ((b+mixed) >> 8) & 0xff;
			}
			int col2 = m_alpha | c;
			if(m_bShowTransparency)
				col2 = drawPixel(m_pixData[y*m_imgWidth + x], col2, m_transparency, m_alpha, visible, x, y);
			m_pixData[y * m_imgWidth + x] = col2;
			// The stored depth never decreases, so a hidden pixel drawn only because of
			// transparency does not push nearer pixels back.
			int zNew = (int)zValue - m_zTol;
			if (m_zBuffer[y][x] < zNew)
			{
				m_zBuffer [y][x] = zNew;
			}
		}
	}

	/**
	 * Update list of unused vertices.
	 * Vertices from elements and polygons are removed
	 * from list. The remaining unused vertices are stored
	 * in the array 'm_unusedVertex'.
	 * The result is an array of integers specifying unused
	 * vertices in the first 'm_numUnusedVertices'.
	 */
	protected int updateUnusedVertices() {
		if (m_numVertices == 0)
			return 0;

		// Get status array of all vertices.
		// Initialize all to false, true will be set at used vertices.
		int M_TRUE = -1;
			// m_unusedVertex serves first as a flag array and then as the result. Entries from
			// index count onward are left stale.
			m_unusedVertex.setSize(m_numVertices);
			m_unusedVertex.setConstant(0);
			int[] flag = m_unusedVertex.m_data;
			// Remove all vertices that are part of elements.
			for (int i=0; i<m_numElements; i++)
				for (int j=m_element[i].m_data.length-1; j>=0; j--)
					flag[m_element[i].m_data[j]] = M_TRUE;
			// Remove all vertices that are part of polygons.
			for (int i=0; i<m_numPolygons; i++)
				for (int j=m_polygon[i].m_data.length-1; j>=0; j--)
					flag[m_polygon[i].m_data[j]] = M_TRUE;

			// Store remaining vertices in 'm_unusedVertex'.
			int count = 0;
			// Compacting in place is safe because count never exceeds i, so no flag is overwritten
			// before it is read.
			for (int i=0; i<m_numVertices; i++)
				if (flag[i] != M_TRUE)
					flag[count++] = i;

			// Update number of unused vertices and return.		
			m_numUnusedVertices = count;
			return m_numUnusedVertices;
	}


	/**
	 * Draw a vector as line with an optional arrow at its tip.
	 */
	private void drawVectorAny(Graphics g, double length, int x, int y, int ix, int dx, int dy, int dz, boolean bDrawArrow, Color col, boolean bHide) {
		// Smooth shading, depth cueing and the line tolerance are changed only while the vector is
		// drawn, and they are restored at the end.
		boolean bShowSmoothShading = m_bShowSmoothShading;
		boolean bShowDepthcue = m_bShowDepthcue;

		m_bShowSmoothShading = false;
		m_bShowDepthcue = false;
		if (m_bAdaptiveSize) {
			// Adapt size of arrow to 2D-camera!
			length *= getAdaptiveScale(ix);
		}
		int ilength = (int) (length + 0.5);
		// Vectors of length 3*m_offFac or less get no line. With the 3D look, an arrow is drawn
		// without its line.
		boolean bDrawLine = ilength > 3 * m_offFac;
		if (m_bEnable3DLook) {
			if (bDrawArrow)
				bDrawLine = false;
		}

		// The default tolerance is negative (-30 times the factor). bHide turns it into +90 times
		// the factor; otherwise it becomes -90 times the factor.
		int zTolLine = m_zTolLine;
		if (bHide)
			m_zTolLine = -3 * m_zTolLine;
		else
			m_zTolLine = 3 * m_zTolLine;
		drawLineAny(g, ilength, x, y, ix, dx, dy, dz, col, bDrawLine);

		// Draw arrow at tip of vector.
		if (bDrawArrow)
			drawVectorTipAny(g, ilength, x, y, ix, dx, dy, dz, true, col);

		m_zTolLine = zTolLine;
		m_bShowDepthcue = bShowDepthcue;
		m_bShowSmoothShading = bShowSmoothShading;
	}

	/**
	 * Circle-drawing routine computing a height array, used for drawing of vertices.
	 */
	private short [][] createHeightArr(int size) {
		short j, i, yv, hv, xv;
		int d, xs;
		// The array holds the rounded height sqrt(r²-i²-j²) of a quarter sphere with r=size-1, and
		// -1 marks cells outside it. For size 5, [0][0]=4 and [3][0]=3.
		short [][] hArr = new short[size][size];
		for(i=0; i< size; i++) {
			for(j=0; j< size; j++) {
				hArr[i][j] = -1;
			}
		}
		hv = (short) (size - 1);
		xv = (short) (size - 1);
		yv = 0;
		xs = xv*xv;
		d = 1 - hv;
		// With outline on, boundary cells are set to 0 instead of a height.
		if(m_bShowVertexOutline) {
			hArr[0][size-1] = 0;
			hArr[size-1][0] = 0;
		}

		// special treatment for first row
		for(i = 0; i < size; i++) {
			hArr[i][yv] = (short) (Math.sqrt(xs - i*i) + 0.5);
		}

		while (hv > yv + 1) {
			if (d < 0) {
				d += 2 * yv + 3;
				yv++;
				for (j = 0; j < hv; j++)
					hArr[j][yv] = (short) (Math.sqrt(xs - yv*yv - j*j) + 0.5);
			}
			else {
				d += 2 * (yv - hv) + 5;
				yv++;
				hv--;
				for (j = 0; j < hv; j++)
					hArr[j][yv] = (short) (Math.sqrt(xs - yv*yv - j*j) + 0.5);
				// draw vertical lines only if they are not already drawn by upper loop
				if(yv < hv) {
					for(j = 0; j < yv; j++)
						hArr[j][hv] = (short) (Math.sqrt(xs - hv*hv - j*j) + 0.5);
				}
			}
			if(m_bShowVertexOutline) {
				hArr[yv][hv] = 0;
				hArr[hv][yv] = 0;
			}
		}
		return hArr;
	}

	protected void setOffFac(int offFac) {
		// m_offFac keeps the zoomed factor, but the string size uses the unzoomed offFac.
		if(m_offFac == offFac * PS_ZOOM)
			return;
		m_offFac = offFac * PS_ZOOM;
		if(m_imageString != null) {
			// Adapt size of font.
			m_widthString = m_defWidthString * offFac;
			m_heightString = m_defHeightString * offFac;
			// Create the text.
			createImageString();
		}
	}

   /**
	 * Set or reset state for found key, on this geometry and on the
    * attached geometry.
    */
   public void setStateFromDisplay(int key, boolean bState) {
	   if (m_geometry == null)
		   return;
	   
	   // Only key 50 passes without a warning. Every key is still applied to both geometries.
	   switch(key) {
			case 50:
				break;
			default:
				PsDebug.warning("invalid key = " + key);
	   }
	   setState(key, bState); // set it on its own geom
	   // have to set it also on the geometry.
	   m_geometry.setState(key, bState);
 }
 
  	/**
	 * Return the color of an edge. For depth cueing the depending on heightFac the color
	 * created here is dimmed correspondingly.
	 * If EdgeColorFromElements or EdgeColorFromVertices is activated they have priority
	 * over EdgeColorFromGlobal.
	 */
	private Color getEdgeColor_(int ind, int i) {
		Color col=null;
		if (m_bShowTaggedEdges && m_bHasTaggedEdges && m_element[ind].hasTag(1)) {
			col=m_globalEdgeTagColor;
		} else {
			// Get edge color from element.
			if (m_bShowEdgeColors && m_bShowEdgeColorFromElements) {
				col = m_elementColor[ind];
			}
			// Get edge color from vertex (attached to line end).
			else if (m_bShowEdgeColors && !m_bShowEdgeColorFromElements && m_vertexColor!=null && i != -1) {
				col = m_vertexColor[i];			
			} else {
				col = m_globalEdgeColor;
			}
			if (m_bShowDepthcue && m_bShowEdgeColors && !m_bEnableZBuffer) {
				if(m_bEnable3DLook || m_bShowElements)
					col = PdColor.getDimmedColor(col, m_heightFac, m_heightFac);
				else
					col = PdColor.getDimmedColor(col, m_heightFac, m_grey * (1.0 - m_heightFac));
			}
		}
		return col;
	}
	protected void setMaxSizeElements(int maxSize) {
		m_maxSizeOfElements = maxSize;
		m_xv = new int[m_maxSizeOfElements];
		m_yv = new int[m_maxSizeOfElements];
		m_zv = new int[m_maxSizeOfElements];
		cvTmp = new int[m_maxSizeOfElements][];
		m_elemSub = new int[m_maxSizeOfElements][3];
		m_indVec = new int[m_maxSizeOfElements];
		m_angleArr = new double[m_maxSizeOfElements];
		assureClip(m_bEnableClip);
 		// Switching lighting off and back on keeps its state but runs setEnabledLighting again
 		// after the arrays are resized.
 		boolean bLightState = m_bShowLighting;
 		setEnabledLighting(false);
       setEnabledLighting(bLightState );
       assureTexture(m_texCoord != null);
       m_vd = PdVector.realloc(null,m_maxSizeOfElements,m_dimTrans);
       m_cv = new int[m_maxSizeOfElements][3];
 		m_origInd = new int[m_maxSizeOfElements];
 		m_tex = PdVector.realloc(null,m_maxSizeOfElements,2);
	}
	
   protected void untagElements(Rectangle r) {
	   int numElem = getNumElements();
	   if (numElem ==0)
		   return;
	   int tmpInd;
	   for (int i=0; i<numElem; i++) {
		   if (m_element[i].hasTag(1)) {
			   int noVert = m_element[i].getSize();
			   for (int j=0; j<noVert; j++) {
				   tmpInd = m_element[i].m_data[j];
				    // An element is untagged as soon as one of its projected vertices lies in r.
				    // Tags 1, 12 and 11 are cleared here and on m_geometry.
				    if (r.contains(m_vertexTrans[tmpInd].m_data[0],m_vertexTrans[tmpInd].m_data[1])) {
					   m_element[i].clearTag(1);
					   m_geometry.clearTagElement(i, 1);
					   m_element[i].clearTag(12);
					   m_geometry.clearTagElement(i, 12);
					   m_element[i].clearTag(11);
					   m_geometry.clearTagElement(i, 11);
					   break;
				   }
			   }
		   }
	   }
   }
   
   public boolean hasTagPolygon(int ind, int tag) {
	   return m_polygon[ind].hasTag(tag);
   }

   	 public int addPolygon(PiVector el){
		setNumPolygons(m_numPolygons+1);	
		setPolygon(m_numPolygons-1, el);	
		computeNumPolygonEdges();
		return m_numPolygons-1;
   }

   protected void setEnabledClipBounds(boolean bState) {
  	if (m_bEnableClipBounds == bState) {
  	   return;
  	}
  	m_bEnableClipBounds = bState;
	    // Clipping stays on while camera clipping is enabled. m_clipBounds holds two corner
	    // vectors.
	    assureClip(m_bEnableClipBounds || m_bEnableClipCamera);
	    if (!m_bEnableClipBounds) {
	    	m_clipBounds = null;
	    	m_tPos = null;
	    	return;
	    }
	    m_clipBounds = PdVector.realloc(null, 2, m_dimTrans);
	    m_tPos = new double[2];
   }


    /**
     * Draw the points of a scanline. The points go from point (xa, y, za)
     * to point (xb, y, zb), interpolating color, lighting, texture and depth.
     * The first nLeft pixels are skipped, nRight pixels are added at the end.
     */
    private void drawScanline(int xa, int y, int za, int xb, int yb, int zb,
            float colA[], float colB[], float ladA[], float ladB[],
            double texA[], double texB[], int nLeft, int nRight) {

        float zinc = 0;
        float txx = 0, txy = 0;
        float txxinc = 0, txyinc = 0, tzzinc = 0;
        float hxx = 0, hxy = 0, hzz = 0;
        float curz1, curz2;

        if (m_bShowTexture) {
            curz1 = (float) texA[2];
            curz2 = (float) texB[2];
        }
        else {
            // The depth-cue factor maps z linearly from the scene range into 0.2..1.0, so zMin
            // gives 0.2 and zMax gives 1.0. With a texture, curz carries the third texture
            // coordinate instead.
            curz1 = 0.2f + 0.8f * (za - m_scene.m_zMin)
                    / (m_scene.m_zMax - m_scene.m_zMin);
            curz2 = 0.2f + 0.8f * (zb - m_scene.m_zMin)
                    / (m_scene.m_zMax - m_scene.m_zMin);
        }

        // number of horizontal pixels
        int temp = xb - xa;

        // Rows outside the image are dropped whole. Columns are checked per pixel, because a
        // scanline may lie partly off screen.
        if (y < 0 || y >= m_imgHeight) {
            return;
        }

        int rowStart = y * m_imgWidth;
        int pix;
        float curz;
        float zf;
        int x;

        // start at the left end of the scanline
        if (temp >= 0) {
            pix = rowStart + xa;
            if (m_bShowTexture) {
                txx = (float) texA[0];
                txy = (float) texA[1];
            }
            curz = curz1;
            // The 0.5 offset makes the later int cast round nonnegative depths to nearest.
            zf = za + 0.5f;
            x = xa;
            if (m_bShowSmoothShading) {
                for (int k = 0; k < 3; ++k) {
                    cd[k] = colA[k];
                }
            }
            if (m_bShowSmoothLighting) {
                for (int k = 0; k < 6; ++k) {
                    lad[k] = ladA[k];
                }
            }
        }
        else {
            // The walk always runs left to right, so when xb lies left of xa it starts at the b
            // end and the skip and extension counts trade places.
            pix = rowStart + xb;
            if (m_bShowTexture) {
                txx = (float) texB[0];
                txy = (float) texB[1];
            }
            curz = curz2;
            zf = zb + 0.5f;
            x = xb;
            int swap = nLeft;
            nLeft = nRight;
            nRight = swap;
            if (m_bShowSmoothShading) {
                for (int k = 0; k < 3; ++k) {
                    cd[k] = colB[k];
                }
            }
            if (m_bShowSmoothLighting) {
                for (int k = 0; k < 6; ++k) {
                    lad[k] = ladB[k];
                }
            }
        }

        // Compute the interpolation factors for Z and color

        if (temp != 0) {
            // compute texture mapping increments
            if (m_bShowTexture) {
                txxinc = (float) (texB[0] - texA[0]) / temp;
                txyinc = (float) (texB[1] - texA[1]) / temp;
            }
            tzzinc = (curz2 - curz1) / temp;

            // Compute the Z increments
            zinc = (float) (zb - za) / temp;

            // Compute the color increments
            if (m_bShowSmoothShading) {
                for (int k = 0; k < 3; ++k) {
                    cd_inc[k] = (colB[k] - colA[k]) / temp;
                }
            }

            if (m_bShowSmoothLighting) {
                for (int k = 0; k < 6; ++k) {
                    lad_inc[k] = (ladB[k] - ladA[k]) / temp;
                }
            }

            // The increments above are divided by the signed width, so when the walk starts at xb
            // they already step from the b values back toward the a values. Only after that does
            // the count become positive. For example, xa=10, xb=4 and zb-za=12 give zinc=-2, so z
            // falls from zb to za over the 6 steps.
            if (temp < 0) {
                temp = -temp;
            }
        }
        else {
            // A zero-width span draws one pixel. The texture and z increments keep their initial
            // 0.
            if (m_bShowSmoothShading) {
                for (int k = 0; k < 3; ++k) {
                    cd_inc[k] = 0.0f;
                }
            }
            if (m_bShowSmoothLighting) {
                for (int k = 0; k < 6; ++k) {
                    lad_inc[k] = 0.0f;
                }
            }
        }

        // Half-step texture increments are passed to the filtered texture lookup.
        if (m_bShowTexture && m_filterType != 0) {
            hxx = txxinc / 2.0f;
            hxy = txyinc / 2.0f;
            hzz = tzzinc / 2.0f;
        }

        // The drawing loop runs while the counter is >= 0, so both end pixels are drawn. For
        // example, xa=2, xb=5, nLeft=1 and nRight=0 give a count of 3, reduced to 2 by the skip,
        // so x=3, 4 and 5 are drawn.
        int end_loop_count = temp + nRight;

        // skip the first pixels
        if (nLeft > 0) {
            // Skipped pixels still advance every interpolant, so the remaining pixels get the same
            // values they would have had without the skip.
            for (int counter = 0; counter < nLeft; counter++) {
                pix++;
                x++;
                if (m_bShowTexture) {
                    txx += txxinc;
                    txy += txyinc;
                }
                curz += tzzinc;
                zf += zinc;
                if (m_bShowSmoothShading) {
                    for (int k = 0; k < 3; ++k) {
                        cd[k] += cd_inc[k];
                    }
                }
                if (m_bShowSmoothLighting) {
                    for (int k = 0; k < 6; ++k) {
                        lad[k] += lad_inc[k];
                    }
                }
                end_loop_count--;
            }
        }

        // number of pixels left which are copied from their left neighbour
        int zsav = 0;
        for (; end_loop_count >= 0; end_loop_count--) {
            int zEye = (int) zf;
            // This stays true when there is no z-buffer, or when the pixel lies in front of the
            // stored depth by more than the tolerance.
            boolean intensite = true;
            if (m_bShowTransparency && x >= 0 && x < m_imgWidth) {
                intensite = m_zBuffer == null
                        || m_zBuffer[y][x] < zEye - m_zTol;
            }

            if (x >= 0 && x < m_imgWidth) {
                // A new pixel wins only if its depth exceeds the stored one by more than m_zTol.
                // Larger z counts as nearer, and pixels within the tolerance of a surface lose to
                // it.
                if (!m_bShowTransparency && m_zBuffer != null
                        && m_zBuffer[y][x] >= zEye - m_zTol) {
                    // pixel is hidden, only update alpha value of color marks
                    if ((m_pixData[pix] & 0xff000000) == m_colMark) {
                        if (m_bShowCurrEdge && m_bShowTransparency
                                && m_zBuffer[y][x] < zEye + m_zTol) {
                            m_pixData[pix] = drawPixel(m_pixData[pix],
                                    m_currEdgeCol, this.m_transparency,
                                    m_alpha, false, x, y);
                        }
                        else {
                            // Hidden color-mark pixels keep their RGB and take only the current
                            // alpha byte.
                            m_pixData[pix] = m_alpha
                                    | (m_pixData[pix] & 0xffffff);
                        }
                    }
                }
                else if (m_bShowTransparency
                        && !m_bShowCurrEdge
                        && m_zBuffer != null
                        && m_zBuffer[y][x] > zEye - m_zTol
                        && m_zBuffer[y][x] < zEye + m_zTol
                        && (m_pixData[pix] & 0xff000000) == m_colMark) {
                    // patch alpha value of color mark
                    m_pixData[pix] = m_alpha | (m_pixData[pix] & 0xffffff);
                }
                else {
                    if (m_zBuffer != null && m_zBuffer[y][x] < zEye - m_zTol) {
                        // The depth is stored only when it is clearly nearer, so a pixel drawn
                        // within the tolerance band leaves the buffer unchanged.
                        m_zBuffer[y][x] = zEye;
                    }
                    int transparency = this.m_transparency;

                    // are we drawing an edge?
                    if (m_bShowCurrEdge
                            && (m_pixData[pix] & 0xff000000) == m_colMark) {
                        if (m_bShowTransparency) {
                            m_pixData[pix] = drawPixel(m_pixData[pix],
                                    m_currEdgeCol, this.m_transparency,
                                    m_alpha, intensite, x, y);
                        }
                        else {
                            m_pixData[pix] = m_currEdgeCol;
                        }
                    }
                    else if (m_bShowCurrElement
                            && m_bFastScanline
                            && zsav > 0
                            && end_loop_count > 0) {
                        --zsav;
                        // The left neighbour was written in this same loop, because zsav only
                        // becomes positive after an in-range pixel was computed.
                        m_pixData[pix] = m_pixData[pix - 1];
                    }
                    else if (m_bShowCurrElement) {

                        if (m_bFastScanline) {
                            // Example: a pixel computed at count 10 sets zsav to 8. Counts 9 down
                            // to 2 are copied, and counts 1 and 0 are computed again.
                            zsav = end_loop_count - 2; // never fast for last pixels
                        }

                        // determine from where to get the color
                        // 1. tagged element color
                        // 2. texture color
                        // 3. smooth shading color
                        // 4. constant color
                        int m_currElementCol;
                        if (m_bIsTaggedElement) {
                            m_currElementCol = this.m_currElementCol;
                        }
                        else if (m_bShowTexture && !m_bDrawingEdge) {

                            // wrap texture coordinates into texture range
                            if (txx < 0 && this.m_textureWidth > 0) {
                                // The width > 0 guard keeps this loop from running forever on an
                                // empty texture. Afterwards the modulo folds large coordinates
                                // into range.
                                do { txx += this.m_textureWidth; } while (txx < 0);
                            }
                            if (txx >= this.m_textureWidth)
                                txx = txx % this.m_textureWidth;
                            if (txy < 0 && this.m_textureHeight > 0) {
                                do { txy += this.m_textureHeight; } while (txy < 0);
                            }
                            if (txy >= this.m_textureHeight)
                                txy = txy % this.m_textureHeight;

                            // Texture rows are addressed bottom-up, so txy=0 selects the last
                            // stored row. For example, a 4x4 texture with txx=-1.5 (wrapped to
                            // 2.5) and txy=0.2 gives index 3*4+2=14.
                            int txtIndex = (this.m_textureHeight - (int) txy - 1)
                                    * this.m_textureWidth + (int) txx;
                            // An index outside the pixel array falls back to the constant element
                            // color.
                            if (txtIndex >= 0 && txtIndex < this.m_texturePix.length) {
                                if (this.m_filterType != 0) {
                                    m_currElementCol = getTexStencil(
                                            this.m_texturePix, txtIndex,
                                            txx, txy, curz,
                                            hxx, hxy, hzz);
                                }
                                else {
                                    m_currElementCol = this.m_texturePix[txtIndex];
                                }

                                if (m_blendingMode == 0) {
                                    int alpha = m_currElementCol >> 24 & 0xff;
                                    if (alpha != 255) { // not opaque
                                        if (m_bShowTransparency) {
                                            // The texel's transparency (255-alpha) is combined
                                            // with the surface transparency. For example,
                                            // alpha=128 and transparency=100 give
                                            // (127*255+100*128)/255 = 177.
                                            transparency = ((255 - alpha) * 255
                                                    + transparency * alpha) / 255;
                                        } else {
                                            transparency = 255 - alpha;
                                        }
                                    }
                                } else if (m_blendingMode == 1) {
                                    int alpha = m_currElementCol >> 24 & 0xff;
                                    if (alpha != 255) { // not opaque
                                        int col1;
                                        if (m_bShowSmoothShading) {
                                            col1 = (int) cd[0] << 16
                                                    | (int) cd[1] << 8 | (int) cd[2];
                                        } else {
                                            col1 = this.m_currElementCol;
                                        }
                                        // blend texture color with element color
                                        m_currElementCol = drawPixel(col1, m_currElementCol,
                                                255 - alpha, m_alpha, intensite,
                                                x, y);
                                    }
                                } else if (m_blendingMode == 2) {
                                    // element color with texture value as alpha
                                    int col1;
                                    if (m_bShowSmoothShading) {
                                        col1 = (int) cd[0] << 16
                                                | (int) cd[1] << 8 | (int) cd[2];
                                    } else {
                                        col1 = this.m_currElementCol;
                                    }
                                    // In this mode the texel's lowest byte serves as alpha, and
                                    // the color comes from the element.
                                    int alpha = m_currElementCol & 0xff;
                                    if (alpha != 255) {
                                        if (m_bShowTransparency) {
                                            if (alpha <= transparency)
                                                alpha = 0;
                                            else {
                                                // Alpha at or below the surface transparency
                                                // vanishes, and the rest is stretched to 0..255. For
                                                // example, transparency=55 and alpha=155 give
                                                // 255*100/200 = 127, so transparency becomes 128.
                                                alpha = 255 * (alpha - transparency)
                                                        / (255 - transparency);
                                            }
                                            transparency = 255 - alpha;
                                        } else {
                                            transparency = 255 - alpha;
                                        }
                                    }
                                    // Set the texture alpha value
                                    m_currElementCol = alpha << 24 | (col1 & 0xffffff);
                                }
                            } else {
                                // wrong indexing
                                m_currElementCol = this.m_currElementCol;
                            }
                        }
                        else if (m_bShowSmoothShading) {
                            m_currElementCol = 0xff000000
                                    | ((int) cd[0] << 16) | ((int) cd[1] << 8) | (int) cd[2];
                        }
                        else {
                            m_currElementCol = this.m_currElementCol;
                        }

                        // patch color if smooth or normal lighting is used
                        int alphaBits = m_currElementCol & 0xff000000;

                        if (m_bShowSmoothLighting) {
                            // The first three lad entries are per-channel factors and the last
                            // three are additive terms. Only the upper bound 255 is clamped.
                            int red = (int) ((m_currElementCol >> 16 & 0xff) * lad[0] + lad[3]);
                            int green = (int) ((m_currElementCol >> 8 & 0xff) * lad[1] + lad[4]);
                            int blue = (int) ((m_currElementCol & 0xff) * lad[2] + lad[5]);
                            if (red > 255) {
                                red = 255;
                            }
                            if (green > 255) {
                                green = 255;
                            }
                            if (blue > 255) {
                                blue = 255;
                            }
                            m_currElementCol = alphaBits | red << 16 | green << 8 | blue;
                        }
                        else if (m_bShowLighting) {
                            int red = (int) ((m_currElementCol >> 16 & 0xff) * m_lightAttMat[0] + m_lightAttSpec[0]);
                            int green = (int) ((m_currElementCol >> 8 & 0xff) * m_lightAttMat[1] + m_lightAttSpec[1]);
                            int blue = (int) ((m_currElementCol & 0xff) * m_lightAttMat[2] + m_lightAttSpec[2]);
                            if (red > 255) {
                                red = 255;
                            }
                            if (green > 255) {
                                green = 255;
                            }
                            if (blue > 255) {
                                blue = 255;
                            }
                            m_currElementCol = alphaBits | red << 16 | green << 8 | blue;
                        }

                        // provide depthcue also for geometry elements
                        if (m_bShowDepthcue
                                && (!m_bDrawingEdge || m_bDepthcueEdge)) {

                            int c;
                            if (curz < 0) {
                                c = 0;
                            }
                            else if (curz > 1) {
                                c = 255;
                            }
                            else {
                                c = (int) (curz * 255);
                            }
                            // Channel times c gives a 16-bit product, and the masks below shift it
                            // back by 8 bits, which divides by 256. For example, channel 200 at
                            // c=255 becomes 51000>>8 = 199.
                            int c1 = (m_currElementCol >> 16 & 0xff) * c;
                            int c2 = (m_currElementCol >> 8 & 0xff) * c;
                            int c3 = (m_currElementCol & 0xff) * c;

                            if (m_bDrawingEdge && m_bDepthcueEdge) {
                                // mimic grey color for edge depending on depth
                                int grey = m_grey * (255 - c);
                                c1 += grey;
                                c2 += grey;
                                c3 += grey;
                            }

                            m_currElementCol = alphaBits
                                    | (c1 << 8 & 0xff0000) | (c2 & 0xff00) | (c3 >> 8 & 0xff);
                        }

                        // fully transparent colors are not drawn
                        if (alphaBits != 0) {
                            if (m_bShowTransparency) {
                                m_currElementCol = drawPixel(
                                        m_pixData[pix],
                                        m_currElementCol,
                                        transparency,
                                        m_alpha,
                                        intensite,
                                        x, y);
                            }
                            else if (alphaBits != 0xff000000) {
                                // colors with alpha values perform blending
                                m_currElementCol = drawPixel(
                                        m_pixData[pix],
                                        m_currElementCol,
                                        transparency,
                                        m_alpha,
                                        intensite,
                                        x, y);
                            }
                            m_pixData[pix] = m_currElementCol;
                        }
                    }
                    else if ((m_pixData[pix] & 0xff000000) == m_colMark) {
                        // update alpha value of color marks
                        m_pixData[pix] = m_alpha | (m_pixData[pix] & 0xffffff);
                    }
                }
            }

            // advance to the next pixel
            pix++;
            x++;
            if (m_bShowTexture) {
                txx += txxinc;
                txy += txyinc;
            }
            curz += tzzinc;
            zf += zinc;
            if (m_bShowSmoothShading) {
                for (int k = 0; k < 3; ++k) {
                    cd[k] += cd_inc[k];
                }
            }
            if (m_bShowSmoothLighting) {
                for (int k = 0; k < 6; ++k) {
                    lad[k] += lad_inc[k];
                }
            }
        }
    }

    /**
     * return current minimum z value of a projected object.
     */
    protected int getZMin() {

        return m_zMin;
    }

    /**
     * Draw a boundary line with some width.
     */
    private void drawElementBnd(Graphics g, int ne, int nv, int[] xp, int[] yp,
            int[] zp) {

        // Each of the nv edges needs a neighbour entry. Elements with fewer entries draw no
        // boundary.
        if (!m_bHasNeighbours || m_neighbour[ne].m_data.length < nv)
            return; // no or too short neighbour info

        if (m_bEnableClip && m_bElemIsClipped)
            return;
        int width;

        // save color array if in interpolate mode

        if (m_bShowSmoothShading) {
            for (int j = 0; j < nv; j++) {
                // Only row references of m_cv are saved here. Rows 0..3 are then pointed at one
                // shared boundary color array, so the line is drawn in a constant color, and they
                // are restored afterwards.
                cvTmp[j] = m_cv[j];
            }
        }

        for (int j = 0; j < nv; j++) {

            if (m_neighbour[ne].m_data[j] == -1) {

                // Edge j has no neighbour, so it lies on the boundary.

                // Line will be drawn from node j+1 to node j+2.

                int nd1 = (j + 1) % nv;
                int nd2 = (j + 2) % nv;

                Color col = m_globalBndColor;
                // Without a z-buffer, depth is shown by dimming the boundary color with
                // m_heightFac.
                if (m_bDepthcueEdge && !!!m_bEnableZBuffer) {

                    // dim color by depth if no z-buffer is used

                    if (m_bEnable3DLook) {

                        col = PdColor.getDimmedColor(col, m_heightFac,
                                m_heightFac);

                    }
                    else {
                        col = PdColor.getDimmedColor(col, m_heightFac, m_grey
                                * (1.0 - m_heightFac));

                    }
                }

                if (m_bShowSmoothShading) {

                    // put color in color array (for interpolate mode)

                    int colint = col.getRGB();

                    cvTmpOne[0] = (colint >> 16) & 0xff;
                    cvTmpOne[1] = (colint >> 8) & 0xff;
                    cvTmpOne[2] = (colint) & 0xff;

                    m_cv[0] = cvTmpOne;
                    m_cv[1] = cvTmpOne;
                    m_cv[2] = cvTmpOne;
                    m_cv[3] = cvTmpOne;
                }

                // determine the width of line to be drawn

                double offFac = m_globalBndSize * m_offFac;

                if (m_bAdaptiveSize) {
                    offFac *= getAdaptiveScale((zp[nd1] + zp[nd2]) / 2f);
                }

                // For example, a boundary size of 2, m_offFac 1 and an adaptive scale of 1.3 give
                // 2.6, which rounds to width 3. The last argument is true only when the width
                // exceeds 3*m_offFac.
                width = (int) (offFac + 0.5);

                drawLineAny(g, width, xp[nd1], yp[nd1], zp[nd1], xp[nd2],
                        yp[nd2], zp[nd2], col, width > 3 * m_offFac);

            }
        }

        // restore previous color array

        if (m_bShowSmoothShading) {
            for (int j = 0; j < nv; j++) {
                m_cv[j] = cvTmp[j];
            }
        }

    }

    /**
     * Projects a vertex onto the view plane
     */
    private void project(PiVector dst, // desti
            PdVector ptsrc, // source
            PdMatrix viewMat) {

        int k;
        int i;
        double qx, qy, qz, wght;
        boolean visible;
        boolean dividewght;

        // projection for an object shown at a fixed position
        if (m_position != null) {

            // Coordinates are divided by the length of the third view row, and the view
            // translation (rx, ry) is removed. The object therefore keeps its size and sits at a
            // fixed offset of one tenth of the display width from the lower-left corner. For
            // example, a 400x300 display gives 40 and 260.
            double sx = PdVector.length(3, m_viewMat.m_data[2]);

            int PosLaX = m_dispSize.width / 10;

            int PosLaY = m_dispSize.height - PosLaX;

            double rx = viewMat.m_data[0][3];

            double ry = viewMat.m_data[1][3];

            qx = viewMat.m_data[0][3];
            for (i = 0; i < 3; i++) {
                qx += viewMat.m_data[0][i] * ptsrc.m_data[i] / sx;
            }
            dst.m_data[0] = (int) (PS_ZOOM * (qx + PosLaX - rx + 0.3));

            qy = viewMat.m_data[1][3];
            for (i = 0; i < 3; i++) {
                qy += viewMat.m_data[1][i] * ptsrc.m_data[i] / sx;
            }
            dst.m_data[1] = (int) (PS_ZOOM * (qy + PosLaY - ry + 0.3));

            qz = viewMat.m_data[2][3];
            for (i = 0; i < 3; i++) {
                qz += viewMat.m_data[2][i] * ptsrc.m_data[i] / sx;
            }
            dst.m_data[2] = (int) (qz + 0.3);

            return;

        }

        // clamp the vertex to the clip bounds
        if (m_bIsClippable && m_bEnableClipBounds && m_clipBounds != null) {
            // This clamping writes into ptsrc, so the caller's vector is changed.
            for (i = 0; i < 3; i++) {
                if (ptsrc.m_data[i] < m_clipBounds[0].m_data[i]) {
                    ptsrc.m_data[i] = m_clipBounds[0].m_data[i];
                }
                if (ptsrc.m_data[i] > m_clipBounds[1].m_data[i]) {
                    ptsrc.m_data[i] = m_clipBounds[1].m_data[i];
                }
            }
        }

        // Check for perspective projection

        if (!!!m_bPerspectivity) {
            k = 0;

            do {

                qz = viewMat.m_data[k][3];

                for (i = 0; i < 3; i++) {
                    qz += viewMat.m_data[k][i] * ptsrc.m_data[i];
                }

                // PS_ZOOM scales only x and y. Depth is left unscaled.
                if (PS_ZOOM != 1 && k < 2)
                    qz *= PS_ZOOM;
                // Adding 0.3 before truncation biases the integer screen coordinates slightly
                // upward.
                dst.m_data[k] = (int) (qz + 0.3);

            } while (++k < 3);

            return;
        } // end orthographic projection

        // project the point and put screen coordinates into "dst"

        wght = viewMat.m_data[3][3];

        for (i = 0; i < 3; i++) {
            wght += viewMat.m_data[3][i] * ptsrc.m_data[i];
        }

        // weight is z-component

        boolean inFront = true;
        // A negative weight means the point is behind the camera. The weight is flipped so the
        // division keeps the coordinate signs, and the point is marked invisible below.
        if (wght < 0) { // behind camera
            inFront = false;
            wght = -wght;
        }

        // avoid division by zero
        dividewght = wght > 0.001;

        visible = inFront && dividewght;

        k = 0;

        do {

            qz = viewMat.m_data[k][3];

            for (i = 0; i < 3; i++) {
                qz += viewMat.m_data[k][i] * ptsrc.m_data[i];
            }

            if (dividewght) {
                if (PS_ZOOM != 1 && k < 2)
                    qz *= PS_ZOOM;
                dst.m_data[k] = (int) (qz / wght + 0.3);
            }
            else {
                // With a near-zero weight the coordinates are left undivided and unzoomed, and the
                // point is marked invisible.
                dst.m_data[k] = (int) (qz + 0.3);
            }

        } while (++k < 3);

        // Integer.MIN_VALUE in z marks the projected point as not visible.
        if (visible == false)
            dst.m_data[2] = Integer.MIN_VALUE; // marks the point as not visible

    }

	/**
	 * Transform src with srcMat, apply the ambient projection and dstMat, and
	 * store the result in dst.
	 */
	private void project(PdVector dst, PdVector src, PdMatrix dstMat,
			PdMatrix srcMat) {

		// With srcMat the source is copied first, so src itself is never modified by this
		// transformation.
		if (srcMat != null) {
			vtSrc1.copyArray(src);

			if (this.m_position == null) {
				// Homogeneous entry 1 lets the translation part of srcMat act on the point.
				vtSrc1.m_data[m_dim] = 1.;
				vtSrc1.leftMultMatrix(srcMat);
			} else {
				if (vtSrc1.getSize() != srcMat.getSize()) {
					vtSrc1.setSize(srcMat.getSize());
				}
				// Here the homogeneous entry is 0, so translation is ignored and the result is
				// divided by the length of the first row's leading m_dim entries, removing the
				// uniform scale of srcMat.
				double len = PdVector.length(m_dim, srcMat.m_data[0]);
				vtSrc1.m_data[m_dim] = 0.;
				vtSrc1.leftMultMatrix(srcMat);
				vtSrc1.multScalar(1. / len);
			}

			// The homogeneous slot is reset so it does not leak into the ambient projection or the
			// copy below.
			vtSrc1.m_data[m_dim] = 0.;
		}

		if (m_position == null && m_ambientProj != 0) {

			if (srcMat != null) {
				vtSrc.copyArray(vtSrc1);
			} else {
				vtSrc.copyArray(src);
			}

			// Project vtSrc dependent on ambient space and m_ambientProj.
			if (m_ambientSpace == 9 || m_ambientSpace == 6 || m_ambientSpace == 3 || m_ambientSpace == 1
					|| m_ambientSpace == 2 || m_ambientSpace == 4 || m_ambientSpace == 7 || m_ambientSpace == 10) {
				if (m_ambientProj == 1) {
					PuProj.stereographic(vtSrc, vtSrc);
				} else {
					PsDebug.warning("unknown projection type");
				}
			} else if (m_ambientSpace == 5 || m_ambientSpace == 8 || m_ambientSpace == 11) {
				// Vectors are given in Lorentz model representation.
				if (m_ambientProj == 2) {
					PuProj.lorentz2Klein(vtSrc, vtSrc);
				} else if (m_ambientProj == 1) {
					PuProj.lorentz2Poincare(vtSrc, vtSrc);
				} else if (m_ambientProj == 3) {
					PuProj.lorentz2Uhm(vtSrc, vtSrc);
				} else {
					PsDebug.warning("unknown projection type");
				}
			} else {
				PsDebug.warning("unknown ambient space");
			}
			// Copy projected result back to vtMod1.
			vtMod1.copyArray(vtSrc);
			// After the ambient projection, entries m_dim-1 up to m_dimTrans-1 are cleared before
			// dstMat is applied.
			for (int i = m_dim - 1; i < m_dimTrans; ++i) {
				vtMod1.m_data[i] = 0.;
			}
		} else {
			if (srcMat != null) {
				vtMod1.copyArray(vtSrc1);
			} else {
				vtMod1.copyArray(src);
			}
		}
		if (dstMat != null) {

			vtMod1.m_data[m_dimTrans] = 1.;

			if (m_position == null) {

				vtMod1.leftMultMatrix(dstMat);
			} else {
				// As above, but the scale is taken from row m_dimTrans-1 of dstMat and the
				// homogeneous entry is 0.
				double r = PdVector.length(m_dimTrans, dstMat.m_data[m_dimTrans - 1]);
				vtMod1.m_data[m_dimTrans] = 0.;
				vtMod1.leftMultMatrix(dstMat);
				vtMod1.multScalar(1. / r);
			}
		}

		dst.copyArray(vtMod1);
	}

	/** @see PvGeometryIf#hasTagElement */
	public boolean hasTagElement(int i, int type) {
		return m_element[i].hasTag(type);
	}

	/**
	 * Set number and dimension of the vector field ivector and resize its
	 * transformed vectors.
	 */
	public void setNumVectors(int ivector, int num, int dim) {
		super.setNumVectors(ivector, num, dim);
		m_vectorTrans[ivector] = PiVector.realloc(m_vectorTrans[ivector], num, m_dimTrans);
	}

	/**
	 * Set color for specular reflexion and store its components.
	 */
	public void setSpecularColor(Color c) {
		super.setSpecularColor(c);
		int col = m_specularColor.getRGB();
		// Each 8-bit channel is mapped to 0..1, e.g. 0x80 gives 128/255, about 0.502.
		m_specular[0] = (((col >> 16) & 0xFF)) / 255.0f;
		m_specular[1] = (((col >> 8) & 0xFF)) / 255.0f;
		m_specular[2] = (((col) & 0xFF)) / 255.0f;
	}

	/**
	 * Set global boundary size, values larger than 1 are stretched.
	 */
	public void setGlobalBndSize(double dfac) {
		m_globalBndSize = dfac;

		// Values up to 1 are kept, larger ones are stretched as 2*dfac-1, e.g. 1.5 gives 2.0 and 3
		// gives 5.
		if (m_globalBndSize > 1.)
			m_globalBndSize = 2.0 * dfac - 1.;
	}

	/**
	 * Get scaled vertex size. The vertex size depends on whether the vertex is
	 * tagged or marked, the global vertex size, and the vertex size vector entry.
	 */
	private double getVertexSize(int idx, boolean vertexTagedBool,
			boolean vertexMarkedBool, boolean verticesTagedForBndLinesBool,
			boolean verticesTagedForTrianglesBool) {
		double fac = m_globalVertexSize;
		if (m_bShowVertexSizes)
			fac *= m_vertexSize.getEntry(idx);

		// In fixed mode sizes below 1 are replaced by 3, 2 or 1, larger ones get 4, 3 or 2 added,
		// e.g. a tagged vertex of size 2 becomes 6.
		if (!m_bAdaptiveSize) {
			// Increase size for selected and marked ones.
			if (vertexTagedBool || vertexMarkedBool) {
				if (fac < 1.)
					fac = 3.;
				else
					fac += 4.;
			} else {
				if (verticesTagedForBndLinesBool
						&& verticesTagedForTrianglesBool) {
					if (fac < 1.)
						fac = 2.;
					else
						fac += 3.;
				} else if (verticesTagedForBndLinesBool
						|| verticesTagedForTrianglesBool) {
					if (fac < 1.)
						fac = 1.;
					else
						fac += 2.;
				}
			}
		} else {

			if (vertexTagedBool || vertexMarkedBool) {
				fac *= 1.4; //increase size by 1.4
			} else {
				if (verticesTagedForBndLinesBool
						&& verticesTagedForTrianglesBool) {
					fac *= 1.3; //increase size by 1.3
				} else if (verticesTagedForBndLinesBool
						|| verticesTagedForTrianglesBool) {
					fac *= 1.2; //increase size by 1.2
				}
			}
		}
		// m_offFac scales every branch, so it applies to untagged vertices too.
		return m_offFac * fac;

	}

	/** get number of vertices tagged with tag 1 */

	protected int getNumTaggedVertices() {
		int count = 0;
		for (int i = 0; i < m_numVertices; i++) {
			if (m_vertex[i].hasTag(1))
				count++;
		}
		return (count);
	}

	/**
	 * Set number of vector fields to be supported by this geometry.
	 */
	public void setNumVectorFields(int num) {
		// An unchanged count keeps the existing transformed vectors.
		if (num == m_numVectorFields)
			return;

		PiVector vectorTrans[][] = new PiVector[num][];

		// Fields kept keep their arrays; new entries stay null until setNumVectors allocates them.
		// The copy reads m_numVectorFields before the superclass call runs.
		for (int i = 0; i < Math.min(num, m_numVectorFields); i++) {
			vectorTrans[i] = m_vectorTrans[i];
		}

		m_vectorTrans = vectorTrans;

		super.setNumVectorFields(num);
	}

	/** Remove tags 1, 12 and 11 from all vertices of this geometry and the underlying geometry. */

	protected boolean untagAllVertices() {
		for (int i = 0; i < m_numVertices; i++) {
			m_vertex[i].clearTag(1);
			m_geometry.clearTagVertex(i, 1);
			m_vertex[i].clearTag(12);
			m_geometry.clearTagVertex(i, 12);
			m_vertex[i].clearTag(11);
			m_geometry.clearTagVertex(i, 11);
		}
		// Always returns true.
		return true;
	}

	/**
	 * Draw a line of width w either into the z-buffer or with the graphics
	 * object. If outline is set, the ends of thick z-buffered lines are capped
	 * with circles.
	 */

	private void drawLineAny(Graphics g, int w, int px1, int py1, int z1,
			int px2, int py2, int z2, Color col, boolean outline) {

		// Width 0 draws nothing in either mode.
		if (w == 0)
			return;
		if (m_bEnableZBuffer) {
			int c = col.getRGB();

			if (w < 2) {
				drawLineZBresen(px1, py1, z1, px2, py2, z2, c, c);
			} else {

				if (!m_bEnable3DLook)
					drawLineZThick(w, px1, py1, z1, px2, py2, z2, c, c);
				else {
					// switch off transparency while drawing the 3D look
					int transpsav = this.m_transparency;
					// The 3D look is always drawn opaque; the previous transparency is restored
					// right after.
					this.m_transparency = 0;
					drawLineZThick3D(w, px1, py1, z1, px2, py2, z2, c, c);
					this.m_transparency = transpsav;
				}

				if (outline && !m_bShowDepthcue) {
					// draw a ball in line color at both ends of the line
					boolean bshowvertexoutline = this.m_bShowVertexOutline;
					this.m_bShowVertexOutline = false;
					if (m_bShowLighting)
						c = attenuateColor(c, m_lightAttMat, m_lightAttSpec);
					int zofffacv = this.m_zTolVertex;
					// The caps borrow the line z offset instead of the vertex offset so they sit
					// at line depth; both the offset and the outline flag are restored afterwards.
					this.m_zTolVertex = this.m_zTolLine;
					// Cap radius rounds half the width up, e.g. w 5 gives 3, w 4 gives 2.
					writeCircle(px1, py1, (1 + w) >> 1, c, z1);
					writeCircle(px2, py2, (1 + w) >> 1, c, z2);

					// restore zoffset
					this.m_zTolVertex = zofffacv;
					this.m_bShowVertexOutline = bshowvertexoutline;
				}
			}
		}
		else {
			g.setColor(col);
			// Widths below 2 or equal to PS_ZOOM are drawn as plain lines.
			if (w < 2 || w == PS_ZOOM) {
				g.drawLine(px1, py1, px2, py2);
			} else {
				drawLineThick(g, w, px1, py1, px2, py2, outline);
			}
		}
	}

	/**
	 * Discretize a boundary edge into tri and, if used, into the texture, color
	 * and lighting arrays, starting at index ib. The pixels of the edge are
	 * marked and recorded in m_bndIdentifier. Returns the index behind the last
	 * stored point, or -1 if the arrays are too short.
	 */

	private int discretizeBndEdge(int x1, int y1, int z1, int x2, int y2,
			int z2, int[] bColStart, int[] bColEnd, float[][] bColor,
			float[] bLadStart, float[] bLadEnd, float[][] bLad,
			PdVector vectorStart, PdVector vectorEnd, PdVector vector[],
			PiVector tri[], int ib, boolean bPolygon, boolean bUseBack,
			boolean bUseFront, boolean bUseSide, int triId) {

		// A start index at or beyond the array ends the edge at once, with -1.
		if (ib >= tri.length)
			return (-1);

		int icol;
		if (m_bShowSmoothShading) {
			// compute color increment from start and end values
			for (icol = 0; icol < 3; icol++) {
				// Offsetting by one half makes a truncation of these values round to the nearest
				// integer. cd_inc holds the full difference until it is divided by the step count.
				cd[icol] = bColStart[icol] + 0.5f;
				cd_inc[icol] = bColEnd[icol] - bColStart[icol];
			}
		}
		if (m_bShowSmoothLighting) {
			for (icol = 0; icol < 6; icol++) {
				lad[icol] = bLadStart[icol];
				lad_inc[icol] = bLadEnd[icol] - bLadStart[icol];
			}
		}

		int dx = x2 - x1;
		int dy = y2 - y1;
		float dz = z2 - z1;
		int x = x1;
		int y = y1;
		float z = z1;
		// interpolated vector values and their increments
		float u = 0f, v = 0f, w = 0f;
		float du = 0f, dv = 0f, dw = 0f;
		boolean bVector = vectorStart != null;
		if (bVector) {
			u = (float) vectorStart.m_data[0] + 0.5f;
			v = (float) vectorStart.m_data[1] + 0.5f;
			w = (float) vectorStart.m_data[2];
		}
		int sx = 1;
		int sy = 1;
		if (dx < 0) {
			dx = -dx;
			sx = -1;
		}
		if (dy < 0) {
			dy = -dy;
			sy = -1;
		}
		int dx2 = dx << 1;
		int dy2 = dy << 1;
		int flood = m_pixData.length;
		// Entry 0 of m_bndIdentifier counts the marked pixels and the pixel indices follow it. The
		// count is written back only on a non-negative return; on -1 pixels may already be marked
		// without being counted.
		int numBnd = m_bndIdentifier.m_data[0];
		// keeps the color bits of a pixel when marking it
		int rgbMask = 0xFFFFFF;

		if (dx > dy) {
			int numSteps = dx;
			if (m_bShowTexture && ib + numSteps >= vector.length)
				return (-1);
			// A degenerate edge stores nothing and returns before any division by numSteps.
			if (numSteps == 0) {
				m_bndIdentifier.m_data[0] = numBnd;
				return (ib);
			}
			if (bVector) {
				du = (float) (vectorEnd.m_data[0] - vectorStart.m_data[0]) / numSteps;
				dv = (float) (vectorEnd.m_data[1] - vectorStart.m_data[1]) / numSteps;
				dw = (float) (vectorEnd.m_data[2] - vectorStart.m_data[2]) / numSteps;
			}
			if (m_bShowSmoothShading) {
				for (icol = 0; icol < 3; icol++)
					cd_inc[icol] /= (float) numSteps;
			}
			if (m_bShowSmoothLighting) {
				for (icol = 0; icol < 6; icol++)
					lad_inc[icol] /= (float) numSteps;
			}
			float stepz = dz / dx;
			// Bresenham error term 2dy-dx, e.g. (0,0) to (4,2): err 0, incStraight 4, incDiag -4.
			int err = dy2 - dx;
			int incStraight = dy2;
			int incDiag = dy2 - dx2;

			// store start point
			if (bVector) {
				vector[ib].m_data[0] = u;
				vector[ib].m_data[1] = v;
				vector[ib].m_data[2] = w;
			}
			tri[ib].m_data[0] = x;
			tri[ib].m_data[1] = y;
			tri[ib].m_data[2] = (int) z;
			if (m_bShowSmoothShading) {
				for (icol = 0; icol < 3; icol++)
					bColor[ib][icol] = cd[icol];
			}
			if (m_bShowSmoothLighting) {
				for (icol = 0; icol < 6; icol++)
					bLad[ib][icol] = lad[icol];
			}
			// x is bounded by the image width, y only through the range check on pix.
			if (x >= 0 && x < m_imgWidth) {
				int pix = y * m_imgWidth + x;
				if (pix >= 0 && pix < flood) {
					m_pixData[pix] = m_colMark | m_pixData[pix] & rgbMask;
					m_bndIdentifier.m_data[++numBnd] = pix;
				}
			}
			ib++;

			// if set, the point after a change of row is stored instead of the one before
			boolean bStoreAfterStep = bUseBack && sy < 0 || bUseFront && sy > 0;
			while (x != x2) {
				// One slot is kept free, since a diagonal step may store a point.
				if (ib >= tri.length - 1)
					return (-1);
				if (err <= 0) {
					if (bVector) {
						u += du;
						v += dv;
						w += dw;
					}
					err += incStraight;
					x += sx;
					z += stepz;
					if (m_bShowSmoothShading) {
						for (icol = 0; icol < 3; icol++)
							cd[icol] += cd_inc[icol];
					}
					if (m_bShowSmoothLighting) {
						for (icol = 0; icol < 6; icol++)
							lad[icol] += lad_inc[icol];
					}
				} else if (bStoreAfterStep) {
					if (bVector) {
						u += du;
						v += dv;
						w += dw;
					}
					err += incDiag;
					x += sx;
					y += sy;
					z += stepz;
					if (m_bShowSmoothShading) {
						for (icol = 0; icol < 3; icol++)
							cd[icol] += cd_inc[icol];
					}
					if (m_bShowSmoothLighting) {
						for (icol = 0; icol < 6; icol++)
							lad[icol] += lad_inc[icol];
					}
					// The end point is not stored here, though its pixel is marked below.
					if (x != x2) {
						if (bVector) {
							vector[ib].m_data[0] = u;
							vector[ib].m_data[1] = v;
							vector[ib].m_data[2] = w;
						}
						tri[ib].m_data[0] = x;
						tri[ib].m_data[1] = y;
						tri[ib].m_data[2] = (int) z;
						if (m_bShowSmoothShading) {
							for (icol = 0; icol < 3; icol++)
								bColor[ib][icol] = cd[icol];
						}
						if (m_bShowSmoothLighting) {
							for (icol = 0; icol < 6; icol++)
								bLad[ib][icol] = lad[icol];
						}
						ib++;
					}
				} else {
					if (bVector) {
						vector[ib].m_data[0] = u;
						vector[ib].m_data[1] = v;
						vector[ib].m_data[2] = w;
					}
					tri[ib].m_data[0] = x;
					tri[ib].m_data[1] = y;
					tri[ib].m_data[2] = (int) z;
					if (m_bShowSmoothShading) {
						for (icol = 0; icol < 3; icol++)
							bColor[ib][icol] = cd[icol];
					}
					if (m_bShowSmoothLighting) {
						for (icol = 0; icol < 6; icol++)
							bLad[ib][icol] = lad[icol];
					}
					ib++;
					if (bVector) {
						u += du;
						v += dv;
						w += dw;
					}
					err += incDiag;
					x += sx;
					y += sy;
					z += stepz;
					if (m_bShowSmoothShading) {
						for (icol = 0; icol < 3; icol++)
							cd[icol] += cd_inc[icol];
					}
					if (m_bShowSmoothLighting) {
						for (icol = 0; icol < 6; icol++)
							lad[icol] += lad_inc[icol];
					}
				}
				// Every pixel of the edge is marked, including the end pixel, even those not
				// stored in tri.
				if (x >= 0 && x < m_imgWidth) {
					int pix = y * m_imgWidth + x;
					if (pix >= 0 && pix < flood) {
						m_pixData[pix] = m_colMark | m_pixData[pix] & rgbMask;
						m_bndIdentifier.m_data[++numBnd] = pix;
					}
				}
			}
		} else {
			int numSteps = dy;
			if (m_bShowTexture && ib + numSteps >= vector.length)
				return (-1);
			if (numSteps == 0) {
				m_bndIdentifier.m_data[0] = numBnd;
				return (ib);
			}
			if (bVector) {
				du = (float) (vectorEnd.m_data[0] - vectorStart.m_data[0]) / numSteps;
				dv = (float) (vectorEnd.m_data[1] - vectorStart.m_data[1]) / numSteps;
				dw = (float) (vectorEnd.m_data[2] - vectorStart.m_data[2]) / numSteps;
			}
			if (m_bShowSmoothShading) {
				for (icol = 0; icol < 3; icol++)
					cd_inc[icol] /= (float) numSteps;
			}
			if (m_bShowSmoothLighting) {
				for (icol = 0; icol < 6; icol++)
					lad_inc[icol] /= (float) numSteps;
			}
			float stepz = dz / dy;
			// y-major case: each row from y1 up to, but not including, y2 is stored and marked, so
			// the end pixel is neither stored nor marked.
			int err = dx2 - dy;
			int incStraight = dx2;
			int incDiag = dx2 - dy2;
			do {
				if (bVector) {
					vector[ib].m_data[0] = u;
					vector[ib].m_data[1] = v;
					vector[ib].m_data[2] = w;
				}
				tri[ib].m_data[0] = x;
				tri[ib].m_data[1] = y;
				tri[ib].m_data[2] = (int) z;
				if (m_bShowSmoothShading) {
					for (icol = 0; icol < 3; icol++)
						bColor[ib][icol] = cd[icol];
				}
				if (m_bShowSmoothLighting) {
					for (icol = 0; icol < 6; icol++)
						bLad[ib][icol] = lad[icol];
				}
				if (x >= 0 && x < m_imgWidth) {
					int pix = y * m_imgWidth + x;
					if (pix >= 0 && pix < flood) {
						m_pixData[pix] = m_colMark | m_pixData[pix] & rgbMask;
						m_bndIdentifier.m_data[++numBnd] = pix;
					}
				}
				ib++;
				// Capacity is checked after each stored point.
				if (ib >= tri.length)
					return (-1);
				if (bVector) {
					u += du;
					v += dv;
					w += dw;
				}
				y += sy;
				z += stepz;
				if (err <= 0) {
					err += incStraight;
				} else {
					err += incDiag;
					x += sx;
				}
				if (m_bShowSmoothShading) {
					for (icol = 0; icol < 3; icol++)
						cd[icol] += cd_inc[icol];
				}
				if (m_bShowSmoothLighting) {
					for (icol = 0; icol < 6; icol++)
						lad[icol] += lad_inc[icol];
				}
			} while (y != y2);
		}
		m_bndIdentifier.m_data[0] = numBnd;
		return (ib);
	}

  /**
   * Low level command to draw edge with given width by filling a rectangle considering zBuffer.
   */
  private void drawLineZThick(int thickness, int x0, int y0, int z0, int x1, int y1, int z1, int color, int selection) {
    // PS_ZOOM is 1, so a thickness of zero or less draws nothing.
    if (thickness < PS_ZOOM)
      return;

    // Calc corners of rectangle.
    int numCorners = 4;
    // dY is taken as y0 - y1, so (dY, -dX) is perpendicular to the edge. For example, (0,0) to
    // (10,0) with thickness 4 gives length 10, a first offset of 0 and a second offset of -2, so
    // the y corners are 2, 2, -2, -2: a band 4 pixels tall.
    float dX = x1 - x0;
    float dY = y0 - y1;
    float length = (float) Math.sqrt(dX * dX + dY * dY);
    // A zero-length edge gets length 1 so the division stays finite; dX and dY are then zero, so d
    // is zero and all four corners fall on one point.
    if (length < 1.e-10)  // avoid division by zero for degenerate edges
      length = 1.f;
    float d = 0.5f * thickness * dY / length;
    xCorner[0] = (int) (x0 + d);
    xCorner[1] = (int) (x1 + d);
    xCorner[2] = (int) (x1 - d);
    xCorner[3] = (int) (x0 - d);
    d = 0.5f * thickness * (-dX) / length;
    yCorner[0] = (int) (y0 - d);
    yCorner[1] = (int) (y1 - d);
    yCorner[2] = (int) (y1 + d);
    yCorner[3] = (int) (y0 + d);
    zCorner[0] = z0;
    zCorner[1] = z1;
    zCorner[2] = z1;
    zCorner[3] = z0;
    int zMin = m_scene.m_zMin;
    int zMax = m_scene.m_zMax;
    // zRange stays 1 when zMax equals zMin, which avoids dividing by zero. Otherwise the third
    // texture entry maps zMin to 0 and zMax to 1.
    float zRange = 1;
    if (zMax - zMin != 0)
      zRange = zMax - zMin;
    // Take depth into account.
    if (m_texCoord != null) {
      // m_texCoord must hold at least four vectors, one per corner.
      for (int i = 0; i < numCorners; i++) {
        // Fixed texture corner, normalized depth in third entry.
        m_texCoord[i].m_data[0] = m_textureWidth - 1;
        m_texCoord[i].m_data[1] = m_textureHeight - 1;
        m_texCoord[i].m_data[2] = (zCorner[i] - zMin) / zRange;
      }
    }

    // Null colour or light arrays tell drawElementZBuffer not to interpolate the corresponding
    // attribute.
    int[][] cv = null;
    if (m_bShowSmoothShading)
      cv = m_cv;
    float[][] lv = null;
    if (m_bShowSmoothLighting)
      lv = m_lv;

    // Use the line z tolerance while drawing.
    int zTolSave = m_zTol;
    m_zTol = m_zTolLine;

    // Draw rectangle.
    drawElementZBuffer(xCorner, yCorner, zCorner, numCorners, cv, color, lv, m_texCoord);
    // Restore z tolerance.
    m_zTol = zTolSave;
  }

  /**
   * Get number of unused vertices.
   */
  protected int getNumUnusedVertices() {
    return m_numUnusedVertices;
  }

  /**
   * Check whether vertex is back culled.
   */
  private boolean isBackVertexCulled(int ind) {
    // Without available normal vectors we do no culling.
    if (m_vertexNormalTrans == null)
      return false;
    // Check tag.
    return m_vertexNormalTrans[ind].hasTag(15);
  }

  /**
   * Check whether element is back culled.
   */
  private boolean isBackElementCulled(int ind) {
    // Without available normal vectors we do no culling.
    if (m_elementNormalTrans == null)
      return false;

    // Check tag.
    return m_elementNormalTrans[ind].hasTag(15);
  }

  /**
   * Create the image for a string if the previous image does not have the correct size.
   */
  private void createImageString() {
    // The image and pixel array are rebuilt only when the string size changes. m_pixString always
    // holds width*height entries. m_display must be a PvDisplay.
    if (m_imageString != null && m_imageString.getWidth(null) == m_widthString
        && m_imageString.getHeight(null) == m_heightString)
      return;

    m_imageString = ((PvDisplay) m_display).createImage(m_widthString, m_heightString);
    m_pixString = new int[m_widthString * m_heightString];
    m_gImageString = m_imageString.getGraphics();
  }

  /**
   * Calculate center of element with integer vectors.
   */
  private void getElementCenter(PiVector center, int[] ind, PiVector[] vertex, int dim) {
    int numElVert = ind.length;
    double sum;
    for (int i = 0; i < dim; i++) {
      sum = 0.0;
      for (int j = 0; j < numElVert; j++)
        sum += vertex[ind[j]].m_data[i];
      // The integer centre truncates toward zero, so x values 1, 2, 2 give 5/3, which becomes 1.
      // An empty index array gives 0/0, which is NaN and is cast to 0.
      center.setEntry(i, (int) (sum / numElVert));
    }
  }

  /**
   * Calculate center of element with double vectors.
   */
  private void getElementCenter(PdVector center, int[] ind, PdVector[] vertex, int dim) {
    int numElVert = ind.length;
    double sum;
    for (int i = 0; i < dim; i++) {
      sum = 0.0;
      for (int j = 0; j < numElVert; j++)
        sum += vertex[ind[j]].m_data[i];
      // An empty index array gives NaN entries.
      center.setEntry(i, sum / numElVert);
    }
  }

  /**
   * Set the fonts to be used in labels.
   * 
   * @param fontNames
   *          list with at least seven font names
   */
  public void setLabelFonts(String[] fontNames) {
    // Only the first seven names are copied and any extra entries are ignored. m_labelFont needs
    // at least seven slots.
    if (fontNames == null || fontNames.length < 7) {
      PsDebug.warning("missing font names");
      return;
    }
    int i = 0;
    do
      m_labelFont[i] = fontNames[i];
    while (++i < 7);
  }

  /**
   * Tag all elements in a given rectangle.
   */
  protected void tagElements(Rectangle rect) {
    int ne = getNumElements();
    if (ne == 0)
      return;
    int ind, nv;
    for (int i = 0; i < ne; i++) {
      nv = m_element[i].getSize();
      for (int j = 0; j < nv; j++) {
        ind = m_element[i].m_data[j];
        // An element is tagged as soon as any one of its vertices lies in the rectangle, both here
        // and in the project geometry. m_vertexTrans must be current.
        if (rect.contains(m_vertexTrans[ind].m_data[0], m_vertexTrans[ind].m_data[1])) {
          m_element[i].setTag(1);
          m_geometry.setTagElement(i, 1);
          break;
        }
      }
    }
  }

  /**
   * Draw the present center of the geometry.
   */
  protected void drawCenter(Graphics g) {
    g.setColor(Color.green);
    int size = 4;
    int x = m_centerTrans.m_data[0];
    int y = m_centerTrans.m_data[1];
    // Draws a filled circle with an 8-pixel diameter centred on the transformed centre, with a
    // black outline.
    g.fillOval(x - size, y - size, 2 * size, 2 * size);
    g.setColor(Color.black);
    g.drawOval(x - size, y - size, 2 * size, 2 * size);
  }

  // ###########################################################
  // Interface Geometry Set/Get
  // ###########################################################

  /**
   * Get associated geometry.
   * 
   * @return reference to geometry
   */
  public PgGeometryIf getGeometry() {
    return m_geometry;
  }

  /**
   * Set associated geometry.
   * 
   * @param geo
   *          associated geometry
   */
  public void setGeometry(PgGeometryIf geo) {
    if (geo == null) {
      PsDebug.warning("missing geometry");
      return;
    }
    m_geometry = geo;
    setType(m_geometry.getType());
    // The view's name is the geometry's name plus an underscore and a configured message.
    setName(geo.getName() + "_" + PsConfig.getMessage(15024));
    // Copy data from geometry into cache.
    update(m_geometry);
  }

  /**
   * Set the current position.
   */
  protected void setPosition(int x, int y) {
    if (m_position == null)
      m_position = new int[2];
    m_position[0] = x;
    m_position[1] = y;
  }

  // ###########################################################
  // Interface Display Get/Set
  // ###########################################################

  /**
   * Get the drawing order of the geometry. Order 0 is drawn first.
   * 
   * @return DrawingOrder
   */
  public int getDrawingOrder() {
    return m_drawingOrder;
  }

  /**
   * Set the drawing order of the geometry. Order 0 is drawn first.
   * 
   * @param order
   *          DrawingOrder
   */
  public void setDrawingOrder(int order) {
    m_drawingOrder = order;
  }

  /**
   * Attenuate the given color by a scale and offset factor per channel, clamped to the range 0..255.
   */
  private Color attenuateColor(Color col, float[] scl, float[] offset) {
    // The alpha of col is dropped, so the result is opaque. A channel of 200 with scale 1.5 and
    // offset 0 gives 300, which is clamped to 255.
    int val = col.getRGB();
    m_matCol[0] = val >> 16 & 0xff;
    m_matCol[1] = val >> 8 & 0xff;
    m_matCol[2] = val & 0xff;
    int i = 0;
    do {
      m_color[i] = (int) (scl[i] * m_matCol[i] + offset[i]);
      if (m_color[i] > 255)
        m_color[i] = 255;
      else if (m_color[i] < 0)
        m_color[i] = 0;
    } while (++i < 3);
    return new Color(m_color[0], m_color[1], m_color[2]);
  }

  // ###########################################################
  // Interface Vertex picking
  // ###########################################################

  /**
   * Pick the first vertex whose screen coords lie within the specified rectangle and tag it.
   */
  protected int pickVertex(Rectangle rect, int tag) {
    m_pickedVertex = -1;
    // Test the vertices of this scene.
    for (int i = 0; i < m_numVertices; i++) {
      // Vertices are tested in index order and only the first hit is tagged and returned. Returns
      // -1 if none lies in the rectangle.
      if (rect.contains(m_vertexTrans[i].m_data[0], m_vertexTrans[i].m_data[1])) {
        m_vertex[i].setTag(tag);
        m_geometry.setTagVertex(i, tag);
        m_bHasTaggedVertices = true;
        m_pickedVertex = i;
        return m_pickedVertex;
      }
    }
    return -1;
  }

  /**
   * Release a formerly picked vertex from the scene.
   */
  protected int releaseVertex(int ind, int tag) {
    // An out-of-range index is ignored, but the picked vertex is still reset. The method always
    // returns -1.
    if (ind >= 0 && ind < m_numVertices) {
      m_vertex[ind].clearTag(tag);
      m_geometry.clearTagVertex(ind, tag);
    }
    m_pickedVertex = -1;
    return m_pickedVertex;
  }

  private int attenuateColor(int val, float[] scl, float[] offset) {
    // Attenuate the rgb channels of a packed argb value, keeping alpha.
    int alpha = val >> 24 & 0xff;
    int red = (int) (scl[0] * (val >> 16 & 0xff) + offset[0]);
    if (red > 255)
      red = 255;
    int green = (int) (scl[1] * (val >> 8 & 0xff) + offset[1]);
    if (green > 255)
      green = 255;
    int blue = (int) (scl[2] * (val & 0xff) + offset[2]);
    if (blue > 255)
      blue = 255;

    // Alpha passes through unchanged. For example, 0x80FF0000 with a red scale of 0.5 and offset 0
    // keeps alpha 0x80 and gives red 127.
    return alpha << 24 | red << 16 | green << 8 | blue;
  }

  // ###########################################################
  // Interface Vertex/Element Set/Get
  // ###########################################################

  /**
   * Set a vertex, i.e. a point to be drawn.
   */
  protected boolean setGeometryVertex(int ind, PdVector vert) {
    // The cached vertex is set first, then the geometry's own vertex is overwritten in place and
    // passed back. The result reports the geometry's outcome.
    setVertex(ind, vert);
    PdVector geoVert = m_geometry.getVertex(ind);
    geoVert.copyArray(vert);
    return m_geometry.setVertex(ind, geoVert);
  }

  /**
   * Reset tag in geometry so that change in geometry is forwarded to client.
   */
  public void clearTagElement(int ei, int tag) {
    // ei must be a valid element index of both this view and the geometry.
    m_element[ei].clearTag(tag);
    m_geometry.clearTagElement(ei, tag);
  }


    /**
     * Draws element i into the work arrays and then onto g or the z-buffer. It returns early for
     * an index out of range, an empty element, a culled back face, an element rejected by fast
     * clipping, and an element lying wholly outside the clip bounds or the auto-clip depth range.
     */
    private void drawElement(Graphics g, int i) {
        if (i < 0 || m_numElements <= i) {
            return;
        }
        int nData = m_element[i].m_data.length;
        if (nData == 0) {
            return;
        }
        // Reserves twice the element's vertex count in the work arrays, because clipping can add
        // vertices. For example, a 5-gon asks for room for 10.
        if (2 * nData > m_maxSizeOfElements) {
            setMaxSizeElements(2 * nData);
        }
        // Kept in a field, so the drawing routines called below can read the backface state.
        m_bIsBackface = isBackElementCulled(i);
        if (!m_bShowBackface && m_bIsBackface) {
            return;
        }
        m_bElementDrawn = true;
        int k;

        // Test if element is surely behind zBuffer or outside the view.
        if (m_bFastClipping) {
            // This is a conservative reject. Each vertex is counted only under the first test it
            // fails, and the element is dropped only when all its vertices fail the same test. A
            // triangle with one vertex left of the screen and two right of it is still drawn.
            int x, y, z, animate;
            int nxt = 0;
            int nxb = 0;
            int nyl = 0;
            int nyu = 0;
            int nzb = 0;
            for (k = 0; k < nData; k++) {
                animate = m_element[i].m_data[k];
                x = m_vertexTrans[animate].m_data[0];
                y = m_vertexTrans[animate].m_data[1];
                z = m_vertexTrans[animate].m_data[2];
                if (x < 0) nxt++;
                else if (y < 0) nyu++;
                else if (x >= m_dispSize.width) nxb++;
                else if (y >= m_dispSize.height) nyl++;
                else if (m_bEnableZBuffer && !m_bShowTransparency && (z - m_zTolVertex) < m_zBuffer[y][x]) nzb++;
            }
            if (nxt == nData || nyu == nData || nxb == nData || nyl == nData || nzb == nData) {
                m_bElementDrawn = false;
                return;
            }
        }

        // Test if clipped routines have to be called:
        int np = 0;
        boolean isTaggedElem = m_bShowTaggedElements && m_bHasTaggedElements && m_element[i].hasTag(12);
        boolean isTaggedElemUser = m_bShowTaggedElements && m_bHasTaggedElements && m_element[i].hasTag(11);
        boolean isTaggedElemTrans = m_bShowTaggedElements && m_bHasTaggedElements && m_element[i].hasTag(1);
        m_bIsTaggedElement = isTaggedElemTrans;
        boolean hasElementURL = m_element[i].getURL() != null;
        int j;

        // clip face at bounding surface, and erase if no visible part.
        m_bElemIsClipped = false;

        if (m_bIsClippable && m_bEnableClipBounds && (m_clipBounds != null)) {
            // Grows the work arrays again once the element uses more than two thirds of them.
            if (nData > 2 * m_maxSizeOfElements / 3) {
                setMaxSizeElements(2 * m_maxSizeOfElements);
            }
            for (j = 0; j < nData; j++) {
                project(m_vd[j], m_vertex[m_element[i].m_data[j]], m_modelMatrix, m_ambientMatrix);
            }
            int nc = 0; // temp. number of clipped vertices
            int axis;
            for (axis = 0; axis < 3; axis++) {
                int nInBelow = 0;
                int nInAbove = 0;
                for (j = 0; j < nData; j++) {
                    // The 1e-10 margin keeps vertices lying exactly on a bound from counting as
                    // outside.
                    if (m_vd[j].m_data[axis] < m_clipBounds[0].m_data[axis] - 1e-10) {
                        nInBelow++;
                    }
                    if (m_vd[j].m_data[axis] > m_clipBounds[1].m_data[axis] + 1e-10) {
                        nInAbove++;
                    }
                }
                // The element is dropped only when every vertex lies beyond the same side of one
                // axis. Mixed cases go on to real clipping.
                if (nInBelow == nData || nInAbove == nData) {
                    // element lies completely outside the clip bounds
                    return;
                } else {
                    // nc sums the outside counts over all axes. If it is zero, the element is
                    // wholly inside, and the unclipped path below handles it.
                    nc += nInBelow + nInAbove;
                }
            }
            if (nc != 0) {
                m_bElemIsClipped = true;
                if (m_bShowLighting && m_bShowSmoothLighting && (m_vertexNormal != null || m_elementNormal != null)) {
                    for (k = 0; k < nData; k++) {
                        int ii = m_element[i].m_data[k];
                        // To get creases working, we check if the current vertex
                        // belongs to crease edge, and if yes, we use face normal
                        // instead of vertex normal:
                        if (m_vertexNormal == null || (m_bHasCreaseEdge && m_bCreaseEdge[ii])) {
                            renderLight(m_vertex[ii], m_elementNormal[i], m_light);
                        } else {
                            renderLight(m_vertex[ii], m_vertexNormal[ii], m_light);
                        }
                        // Copies the values renderLight just left in the attenuation fields:
                        // material terms into slots 0-2 and specular terms into slots 3-5. The
                        // call must come before this copy.
                        for (j = 0; j < 3; j++) {
                            m_lv[k][j] = m_lightAttMat[j];
                            m_lv[k][j + 3] = m_lightAttSpec[j];
                        }
                    }
                }
                if (m_bShowSmoothShading) {
                    for (k = 0; k < nData; k++) {
                        Color c = (getElementColor(i, k, isTaggedElem, isTaggedElemUser, isTaggedElemTrans, hasElementURL));
                        int rgb = c.getRGB();
                        // Splits the ARGB int into channels. For example, 0xFF336699 gives 51,
                        // 102, 153.
                        m_cv[k][0] = (rgb >> 16) & 0xFF;
                        m_cv[k][1] = (rgb >> 8) & 0xFF;
                        m_cv[k][2] = rgb & 0xFF;
                    }
                }
                if (m_bShowTexture) {
                    for (k = 0; k < nData; k++) {
                        if (m_bShowVertexTexture) {
                            m_tex[k].copyArray(m_vertexTexture[m_element[i].m_data[k]]);
                        } else if (m_bShowElementTexture) {
                            m_tex[k].copyArray(m_elementTexture[i][k]);
                        }
                    }
                }
                for (k = 0; k < nData; k++) {
                    m_origInd[k] = m_element[i].m_data[k];
                }

                // An axis whose lower bound exceeds its upper bound is skipped. The flag is set
                // again only when at least one axis is really clipped.
                m_bElemIsClipped = false;
                for (axis = 0; axis < 3; axis++) {
                    if (m_clipBounds[0].m_data[axis] > m_clipBounds[1].m_data[axis]) {
                        continue;
                    }
                    m_bElemIsClipped = true;
                    PdVector[] pTex = null;
                    if (m_bShowTexture) {
                        pTex = m_tex;
                    }
                    np = clipElement3D(nData, m_vd, m_origInd, pTex, m_cv, m_lv, axis, (float) m_clipBounds[0].m_data[axis], (float) m_clipBounds[1].m_data[axis]);
                    // Each later axis clips the polygon already clipped by the previous axes, so
                    // nData becomes the vertex count after that axis.
                    nData = np;
                } // end clip.


                // transform loosing projection matrix to get (x,y,-z) scene coordinates.
                PdMatrix mat = m_display.getTransMatrix(1);
                for (j = 0; j < nData; j++) {
                    PvGeometry.this.project(m_centerTrans, m_vd[j], mat);
                    m_xv[j] = m_centerTrans.m_data[0];
                    m_yv[j] = m_centerTrans.m_data[1];
                    m_zv[j] = m_centerTrans.m_data[2];
                }
                if (m_bShowTexture) {
                    for (j = 0; j < nData; j++) {
                        // Scales texture coordinates to pixels, so that 1 maps to the last column
                        // or row. With width 256, u = 0.5 gives 127.5.
                        m_texCoord[j].m_data[0] = m_tex[j].m_data[0] * (m_textureWidth - 1.);
                        m_texCoord[j].m_data[1] = m_tex[j].m_data[1] * (m_textureHeight - 1.);
                    }
                } // end if Texture.
                if (nData == 0) {
                    return;
                }
            } // end clipping.
        }  // end if m_bEnableClip && clipBounds ...


        // if vertices are not m_bElemIsClipped, just transform.
        if (m_bElemIsClipped) {
            // do nothing
        } else if (!m_bIsClippable || !m_bEnableClipCamera) {
            int ii;
            for (j = 0; j < nData; j++) {
                ii = m_element[i].m_data[j];
                m_xv[j] = m_vertexTrans[ii].m_data[0];
                m_yv[j] = m_vertexTrans[ii].m_data[1];
                m_zv[j] = m_vertexTrans[ii].m_data[2];

                // check if element is outside bounding field of m_vertices.
                if (m_bAutoClip && (m_zv[j] > m_autoClip || m_zv[j] < -m_autoClip)) {
                    return;
                }

                // Records the source vertex of each screen vertex, so that vertex drawing can find
                // the original data.
                m_origInd[j] = ii;
            }
            if (m_bShowLighting && m_bShowSmoothLighting && (m_vertexNormal != null || m_elementNormal != null)) {
                for (k = 0; k < nData; k++) {
                    ii = m_element[i].m_data[k];

                    // To get creases working, we check if the current vertex
                    // belongs to crease edge, and if yes, we use face normal
                    // instead of vertex normal:
                    if (m_vertexNormal == null || (m_bHasCreaseEdge && m_bCreaseEdge[ii])) {
                        renderLight(m_vertex[ii], m_elementNormal[i], m_light);
                    } else {
                        renderLight(m_vertex[ii], m_vertexNormal[ii], m_light);
                    }

                    for (j = 0; j < 3; j++) {
                        m_lv[k][j] = m_lightAttMat[j];
                        m_lv[k][j + 3] = m_lightAttSpec[j];
                    }
                }
            }
            if (m_bShowSmoothShading) {
                for (k = 0; k < nData; k++) {
                    Color c = getElementColor(i, k, isTaggedElem, isTaggedElemUser, isTaggedElemTrans, hasElementURL);
                    int cRGB = c.getRGB();
                    m_cv[k][0] = (cRGB >> 16) & 0xFF;
                    m_cv[k][1] = (cRGB >> 8) & 0xFF;
                    m_cv[k][2] = cRGB & 0xFF;
                }
            }
            // texture coordinates into pixels
            if (m_bShowTexture) {
                // Three-dimensional texture coordinates are copied unscaled. Only the 2D case is
                // turned into pixels.
                if (m_dimOfTextures == 3) {
                    for (k = 0; k < nData; k++) {
                        if (m_bShowVertexTexture) {
                            m_texCoord[k].copyArray(m_vertexTexture[m_element[i].m_data[k]]);
                        } else if (m_bShowElementTexture) {
                            m_texCoord[k].copyArray(m_elementTexture[i][k]);
                        }
                    }
                } else {
                    for (k = 0; k < nData; k++) {
                        if (m_bShowVertexTexture) {
                            m_texCoord[k].copyArray(m_vertexTexture[m_element[i].m_data[k]]);
                        } else if (m_bShowElementTexture) {
                            m_texCoord[k].copyArray(m_elementTexture[i][k]);
                        }
                        m_texCoord[k].m_data[0] *= (m_textureWidth - 1.);
                        m_texCoord[k].m_data[1] *= (m_textureHeight - 1.);
                    }
                }
            }
        } else {
            // Do complete clipping.
            // Untransformed vertices are sent to clipElement to do both:
            // clipping and projection.
            if (m_bShowLighting && m_bShowSmoothLighting && (m_vertexNormal != null || m_elementNormal != null)) {
                for (k = 0; k < nData; k++) {
                    int ii = m_element[i].m_data[k];

                    // To get creases working, we check if the current vertex
                    // belongs to crease edge, and if yes, we use face normal
                    // instead of vertex normal:
                    if (m_vertexNormal == null || (m_bHasCreaseEdge && m_bCreaseEdge[ii])) {
                        renderLight(m_vertex[ii], m_elementNormal[i], m_light);
                    } else {
                        renderLight(m_vertex[ii], m_vertexNormal[ii], m_light);
                    }

                    for (j = 0; j < 3; j++) {
                        m_lvClip[k][j] = m_lightAttMat[j];
                        m_lvClip[k][j + 3] = m_lightAttSpec[j];
                    }
                }
            }
            // Vertex colours are also needed when the element colour is induced from vertex
            // colours.
            if (m_bShowSmoothShading || m_bInduceElementFromVertexColors) {
                for (k = 0; k < nData; k++) {
                    Color c = getElementColor(i, k, isTaggedElem, isTaggedElemUser, isTaggedElemTrans, hasElementURL);
                    int cRGB = c.getRGB();
                    m_cvClip[k][0] = (cRGB >> 16) & 0xFF;
                    m_cvClip[k][1] = (cRGB >> 8) & 0xFF;
                    m_cvClip[k][2] = cRGB & 0xFF;
                }
            }
            if (m_bShowTexture) {
                if (m_bShowVertexTexture) {
                    for (k = 0; k < nData; k++) {
                        m_tex[k].copyArray(m_vertexTexture[m_element[i].m_data[k]]);
                    }
                } else if (m_bShowElementTexture) {
                    for (k = 0; k < nData; k++) {
                        m_tex[k].copyArray(m_elementTexture[i][k]);
                    }
                }
            }

            m_bElemIsClipped = false;

            // clipElement both clips and projects, and it fills m_xv, m_yv and m_zv itself. It
            // returns the new vertex count, which may be zero.
            np = clipElement(i, nData, m_xv, m_yv, m_zv, m_origInd, m_texCoord, m_tex, m_cv, m_cvClip, m_lv, m_lvClip);
            nData = np;
            if (m_bShowTexture) {
                // texture coordinates into pixels
                for (k = 0; k < nData; k++) {
                    m_texCoord[k].m_data[0] *= (m_textureWidth - 1.);
                    m_texCoord[k].m_data[1] *= (m_textureHeight - 1.);
                }
            } // end if Texture.
            if (nData == 0) {
                return;
            }
        } // end clipping

        if (m_bShowTexture) {
            double zmin = m_scene.m_zMin;
            double zmax = m_scene.m_zMax;
            double len = 1.;
            // Guards against division by zero when the scene has no depth range.
            if (zmax - zmin != 0.) {
                len = zmax - zmin;
            }
            for (k = 0; k < nData; k++) {
                // Maps depth linearly onto [0.2, 1.0]. With zmin 0 and zmax 100, z = 50 gives 0.6.
                m_texCoord[k].m_data[2] = 0.2 + 0.8 * (m_zv[k] - zmin) / len;
            }
        } // end if Texture.


        // Edges are drawn in the same pass as the fill only for polygons with fewer than 6
        // vertices. In the z-buffer path, polygons with more than 6 vertices are split into
        // triangles.
        final int maxElemEdges = 6; // limit of polygon size for drawing edges together with the element.
        m_bShowCurrElement = m_bShowElements || isTaggedElemTrans;
        m_bShowCurrEdge = (m_bShowEdges || (m_bShowTaggedEdges && m_bHasTaggedEdges)) && (nData < maxElemEdges);
        m_bDrawingEdge = false;
        m_bDepthcueEdge = false;
        Color elemCol = getElementColor(i, -1, isTaggedElem, isTaggedElemUser, isTaggedElemTrans, hasElementURL);

        // Flat lighting uses the element normal, or else the normal at the first vertex, evaluated
        // at the first vertex.
        if (m_bShowLighting && !m_bShowSmoothLighting) {
            int ii = m_element[i].m_data[0];
            if (m_elementNormal != null) {
                renderLight(m_vertex[ii], m_elementNormal[i], m_light);
            } else if (m_vertexNormal != null) {
                renderLight(m_vertex[ii], m_vertexNormal[ii], m_light);
            }
            // With the z-buffer the colour is left unattenuated here.
            if (!m_bEnableZBuffer) {
                elemCol = attenuateColor(elemCol, m_lightAttMat, m_lightAttSpec);
            }
        }

        // if ShowElements is true draw them.
        if (m_bShowElements || isTaggedElemTrans) {

            // Edges are combined with the fill only for z-buffered, visible elements with edge
            // size below 2 and no silhouette. Otherwise the edge pass below draws them.
            if (!m_bEnableZBuffer || m_globalEdgeSize >= 2. || !m_bShowElements || m_bShowSilhouette) {
                m_bShowCurrEdge = false;
            }
            if (m_bEnableZBuffer) {
                if (m_bShowCurrEdge) {
                    // m_alpha is ORed into the edge colour's RGB bits.
                    m_currEdgeCol = m_alpha | getEdgeColor_(i, -1).getRGB();
                }
                int colInt = elemCol.getRGB();
                if (nData > maxElemEdges) { // triangulate
                    if (xvSub == null) {
                        xvSub = new int[3];
                        yvSub = new int[3];
                        zvSub = new int[3];
                        cvSub = new int[3][];
                    }
                    int[][] elemSub = triangulate(m_xv, m_yv, m_zv, nData);
                    // The triangulation yields nData - 2 triangles. A 7-gon gives 5.
                    for (int j2 = 0; elemSub != null && j2 < nData - 2; j2++) {
                        for (k = 0; k < 3; k++) {
                            xvSub[k] = m_xv[elemSub[j2][k]];
                            yvSub[k] = m_yv[elemSub[j2][k]];
                            zvSub[k] = m_zv[elemSub[j2][k]];
                            cvSub[k] = m_cv[elemSub[j2][k]];
                            if (m_bShowLighting) {
                                lvSub[k] = m_lv[elemSub[j2][k]];
                            }
                            if (m_bShowTexture) {
                                texSub[k] = m_texCoord[elemSub[j2][k]];
                            }
                        }
                        drawElementZBuffer(xvSub, yvSub, zvSub, 3, cvSub, colInt, lvSub, texSub);
                    }
                } else {
                    drawElementZBuffer(m_xv, m_yv, m_zv, nData, m_cv, colInt, m_lv, m_texCoord);
                }
            } else {
                if (m_bShowDepthcue) {
                    // Depth cueing dims the flat colour by m_heightFac scaled to 0-255.
                    elemCol = PdColor.getDimmedColor(elemCol, (int) (255 * m_heightFac));
                }
                g.setColor(elemCol);
                g.fillPolygon(m_xv, m_yv, nData);
            }
        }

        // now if ShowEdges is true draw this face.
        m_bShowCurrElement = true;
        m_bShowCurrEdge = false;
        m_bDrawingEdge = true;
        m_bDepthcueEdge = !m_bShowElements && m_bShowDepthcue;

        if (m_bShowEdges || (m_bShowTaggedEdges && m_bHasTaggedEdges)) {
            // The edge pass runs whenever the fill pass did not already draw the edges. These are
            // the negations of the conditions at the fill, plus adaptive size or a thick 3D look.
            if (m_bAdaptiveSize || (m_bEnable3DLook && m_globalEdgeSize > 1.) || !m_bEnableZBuffer || m_globalEdgeSize >= 2. || nData >= maxElemEdges || !m_bShowElements || m_bShowSilhouette) {
                // Smooth colouring is kept for edges only if edge colours are shown. The setting
                // is restored right after, so later elements are unaffected.
                boolean bCurrentColorRendering = m_bShowSmoothShading;
                m_bShowSmoothShading = m_bShowSmoothShading && m_bShowEdgeColors;
                drawElementEdges(g, i, nData, m_xv, m_yv, m_zv, m_texCoord);
                m_bShowSmoothShading = bCurrentColorRendering;
            }
        } else if (m_bShowSilhouette) {
            // Without edge display, a silhouette still goes through the edge routine.
            drawElementEdges(g, i, nData, m_xv, m_yv, m_zv, m_texCoord);
        }

        // if ShowBoundaries is true draw edges at boundaries.
        if (m_bShowBoundaries && (!m_bEnableClip || !m_bElemIsClipped)) {
            drawElementBnd(g, i, nData, m_xv, m_yv, m_zv);
        }
        if (!m_useVertices && (m_bShowVertices || (m_bShowTaggedVertices && m_bHasTaggedVertices) || m_bShowVertexNormals || m_bShowVectors)) {
            drawElementVertices(g, i, nData, m_origInd);
        }
        if ((m_bShowIndices || m_bShowElementLabels) && (m_bShowElements || (m_bShowTaggedElements && m_bHasTaggedElements))) {
            // Places the label at the mean screen position of the vertices, in front at their
            // largest z. For (0,0), (10,0) and (5,9), that is (5,3).
            int xA = 0;
            int yA = 0;
            int zA = Integer.MIN_VALUE;
            for (k = nData - 1; k >= 0; k--) {
                xA += m_xv[k];
                yA += m_yv[k];
                if (zA < m_zv[k]) {
                    zA = m_zv[k];
                }
            }
            String elemName = m_element[i].getName();
            if (elemName == null && m_bEnabledIndexLabels) {
                elemName = String.valueOf(i);
            }
            if (elemName != null) {
                // nData is at least 1 here, because every path that could leave zero vertices has
                // already returned.
                drawString(g, elemName, xA / nData, yA / nData, zA, 0, 3);
            }
        }
        if (m_bShowElementNormals) {
            drawElementNormal(g, i, nData, m_xv, m_yv, m_zv);
        }
        if (m_bShowVectors) {
            drawElementVectors(g, i, nData, m_xv, m_yv, m_zv, m_origInd);
        }
    } //drawElement
	
//-------------------------------------------------------------------------------------------
	protected void burnElement(int i, int [] pixArray, int width, int height, PsScanline sArray, boolean bBaseComp) {

		// The barycentric buffers are allocated once and reused for every element.
		if(bary==null){
			bary = new double[3];
			baryDelta = new double[3];
		}

   	    // Depth cueing is suspended while the element is burned.
   	    boolean  m_bShowDepthcue_local = m_bShowDepthcue;
		m_bShowDepthcue = false;

    	int [] data = m_element[i].m_data;

    	// An element without vertex indices draws nothing.
    	int esLength = data.length;
    	if(esLength==0)
      		return;

    	// determine element properties
		m_bIsBackface  = isBackElementCulled(i);
	    boolean isTaggedVert1  = m_bShowTaggedElements && m_bHasTaggedElements  && m_element[i].hasTag(12);
		boolean isTaggedVert2  = m_bShowTaggedElements && m_bHasTaggedElements  && m_element[i].hasTag(11);
		boolean isTaggedVert3  = m_bShowTaggedElements && m_bHasTaggedElements  && m_element[i].hasTag(1);
		// Only tag 1 marks the element itself as tagged.
		m_bIsTaggedElement     = isTaggedVert3;
		boolean hasUrl = m_element[i].getURL() != null;

	    if(m_bShowSmoothShading){
    		int rgb;
	        // colorvector for each vertex
			for(int k=0; k<esLength; k++) {
			    rgb = getElementColor(i, k, isTaggedVert1, isTaggedVert2, isTaggedVert3, hasUrl).getRGB();
		    	// Unpacks the colour into 0..255 channels and drops alpha.
		    	m_cv[k][0] = (rgb>>16) & 0xff;
		    	m_cv[k][1] = (rgb>> 8) & 0xff;
		    	m_cv[k][2] = rgb & 0xff;
			}

		} else { // flat
			// Flat mode uses one colour, copied to every vertex slot, so the blend below yields a
			// constant colour.
			Color col = getElementColor(i, -1, isTaggedVert1, isTaggedVert2, isTaggedVert3, hasUrl);
			if(m_bShowLighting && m_elementNormal!=null) {
				// lighting is evaluated at the first vertex of the element
				renderLight(m_vertex[m_element[i].m_data[0]], m_elementNormal[i], m_light);
				col = attenuateColor(col, m_lightAttMat, m_lightAttSpec);
			}
			int rgb = col.getRGB();

			for(int k=0; k<esLength; k++) {
		    	m_cv[k][0] = (rgb>>16) & 0xff;
		    	m_cv[k][1] = (rgb>> 8) & 0xff;
		    	m_cv[k][2] = rgb & 0xff;
			}
		}

	    // fill texture coords array
		if(m_bShowTexture){
			if(m_dimOfTextures==3){
				for(int k=0; k<esLength; k++) {
					if(m_bShowVertexTexture){
						m_texCoord[k].copyArray(m_vertexTexture[m_element[i].m_data[k]]);
					} else if(m_bShowElementTexture){
						m_texCoord[k].copyArray(m_elementTexture[i][k]);
					}
				}
			} else {
				for(int k=0; k<esLength; k++) {
					if(m_bShowVertexTexture){
						m_texCoord[k].copyArray(m_vertexTexture[m_element[i].m_data[k]]);
					} else if(m_bShowElementTexture){
						m_texCoord[k].copyArray(m_elementTexture[i][k]);
					}
					// Scales texture coordinates to pixel indices. For example, u=1.0 with width
					// 256 becomes 255.
					m_texCoord[k].m_data[0] *= (m_textureWidth-1);
					m_texCoord[k].m_data[1] *= (m_textureHeight-1);
				}
			}
		}

		int offset = 5; // antialiasing border width
		// current scanline row
		int ci = sArray.ymin;

		for(int j=0; j<sArray.length; j++) { // draw
			int pos = (ci * width) + sArray.xa[j];

			// init bary coordinates
			for(int k=0; k<3; k++) {
				// Weights step linearly from the row start to the row end. For example, 0.2 to 0.8
				// over xa=10, xe=16 adds 0.1 per pixel. A one-pixel row keeps the undivided
				// difference, but its loop runs only once.
				bary[k] = sArray.aAnteile[k][j];
				baryDelta[k] = sArray.eAnteile[k][j] - bary[k];
				if(sArray.xe[j] > sArray.xa[j]) {
					baryDelta[k] = baryDelta[k]/(sArray.xe[j] - sArray.xa[j]);
				}
			}

			// paint
			for(int k=sArray.xa[j]; k<=sArray.xe[j]; k++) {
				// Only vertex colours 0 to 2 are blended, so the element is filled as a triangle.
				int sumR=0, sumG=0, sumB=0;
				for (int m=0; m<3; m++){
					// The compound assignment truncates each weighted term to int.
					sumR += bary[m]*m_cv[m][0];
					sumG += bary[m]*m_cv[m][1];
					sumB += bary[m]*m_cv[m][2];
				}

				// range checking
				sumR = Math.max(Math.min(sumR, 255), 0);
				sumG = Math.max(Math.min(sumG, 255), 0);
				sumB = Math.max(Math.min(sumB, 255), 0);
				// With bBaseComp the colour is added onto the existing pixel value. Otherwise the
				// pixel is overwritten as opaque.
				if(bBaseComp)
					pixArray[pos] += (pixArray[pos] & 0xff000000) | (sumR << 16) | (sumG << 8) | sumB;
				else
					pixArray[pos]  = 0xff000000 | (sumR << 16) | (sumG << 8) | sumB;

				pos++;

				// calculate barycentric coordinates for next point
				for(int m=0; m<3; m++) {
					bary[m] += baryDelta[m];
				}
			}

			// extend the row by copying its end pixels outwards
			for (int p=1; p<=offset; p++){
				// Copies each row's end pixels up to five pixels outward, guarded only by the
				// bounds of pixArray.
				if ((ci*width)+sArray.xa[j]-p >= 0)  pixArray[(ci*width)+sArray.xa[j]-p]   = pixArray[(ci*width)+sArray.xa[j]];
				if ((ci*width)+sArray.xe[j]+p < pixArray.length) {
					pixArray[(ci*width)+sArray.xe[j]+p] = pixArray[(ci*width)+sArray.xe[j]];
				}
			}
			ci++;
		}

		// extend the first and last rows upwards and downwards
	    if (sArray.ymin-1 > 0) {
		    for (int p=0; p<offset-1; p++){
		        for (int x=sArray.xa[0]-offset; x<=sArray.xe[0]+offset; x++) {
					if (((sArray.ymin-1-p)*width)+x >= 0 && ((sArray.ymin-1+1)*width)+x < pixArray.length){
		                pixArray[((sArray.ymin-1-p)*width)+x] = pixArray[((sArray.ymin-1+1)*width)+x];
		            }
				}
			}
		}
		// Copies the last scanline, widened by the border, into the four rows below it.
		if (sArray.length > 0) {
		    if (sArray.ymin+sArray.length < height) {
			    for (int p=0; p<offset-1; p++) {
			        for (int x=sArray.xa[sArray.length-1]-offset; x<= sArray.xe[sArray.length-1]+offset; x++){
				    	if (((sArray.ymin+sArray.length-1)*width)+x >= 0 && ((sArray.ymin+sArray.length+p)*width)+x < pixArray.length){
				    		pixArray[((sArray.ymin+sArray.length+p)*width)+x ] = pixArray[((sArray.ymin+sArray.length-1)*width)+x];
			    		}
			    	}
				}
			}
		}
		// Writes back the depth-cue flag saved before the element was processed.
		m_bShowDepthcue = m_bShowDepthcue_local;
	}

    //-------------------------------------------------------------------------
	protected void setEnabledLighting(boolean bEnabled) {
		// Lighting is never enabled above three dimensions.
		if(m_dim>3)
			bEnabled = false;

		// An unchanged state keeps the existing shading arrays.
		if(m_bShowLighting==bEnabled)
			return;

		m_bShowLighting = bEnabled;
		if(bEnabled) {
			// Each of up to m_maxSizeOfElements vertices gets six shading values.
			m_lv = new float[m_maxSizeOfElements][6];
			lvSub = new float[6][];
		} else {
			m_lv = null;
			lvSub = null;
		}

		// check for sufficient elements of normals
		if(m_usePolygons){
			m_bShowLighting 		= m_bShowLighting && ((m_polygonNormal!=null) || (m_vertexNormal!=null));
			m_bShowSmoothLighting 	= m_bShowSmoothLighting && ((m_polygonNormal!=null) || (m_vertexNormal!=null));
		} else if (m_useElements) {
			m_bShowLighting = m_bShowLighting && ((m_elementNormal!=null) || (m_vertexNormal!=null));
			m_bShowSmoothLighting = m_bShowSmoothLighting && ((m_elementNormal!=null) || (m_vertexNormal!=null));
		} else {
			m_bShowLighting = m_bShowLighting && (m_vertexNormal!=null);
			m_bShowSmoothLighting = false;
		}
	}

	//-------------------------------------------------------------------------------------------
	/** Render a String at a given 2D position.
	 * As z-buffer algorithm is used, the depth attribute depth has to be passed.
	 */
	private void drawString(Graphics g, String text, int x, int y, int depth, int border, int pos) {
		if ((text==null) || (text.equals("")))
			return;
		// Attribute slots 0 and 1 hold the pixel offset, 2 the horizontal alignment, 3 the
		// vertical alignment, and 4 the PsConfig font id.
		int [] data = m_labelAttribute[pos].m_data;

		// retrieve font
		int fac = m_offFac / PS_ZOOM;
		int fontsize = (int)m_labelSize.getEntry(pos);
		Font font;
		if (m_labelFont[pos] != null) {
			font = new Font(m_labelFont[pos], m_labelStyle.getEntry(pos), fontsize*fac);
		} else {
			font = PsConfig.getFont(data[4]);
			if (fac != 1)
				font = new Font(font.getName(), font.getStyle(), font.getSize()*fac);
		}
		g.setFont(font);

		// horizontal and vertical alignment
		int s1 = 0;
		int s2 = 0;
		FontMetrics fm = g.getFontMetrics();
		// Values 0, 1 and 2 anchor the text at the left, centre and right. Any other value leaves
		// no shift.
		if (data[2] == 0) {
			s1 = border;
		} else if (data[2] == 1) {
			s1 = -fm.stringWidth(text)*PS_ZOOM/2;
		} else if (data[2] == 2) {
			s1 = -fm.stringWidth(text)*PS_ZOOM - border;
		}
		if (data[3] == 2) {
			s2 = 2*fm.getHeight()*PS_ZOOM/3 + border;
		} else if (data[3] == 1) {
			s2 = fm.getHeight()*PS_ZOOM/3;
		} else if (data[3] == 0) {
			s2 = -border;
		}

   		// render
		if (m_bEnableZBuffer){
	    	// The label image gets 10% extra width and 50% extra height beyond the text metrics.
	    	int textwidth 	= (int)(1.1F * fm.stringWidth(text));
			int textheight 	= (int)(1.5F * fm.getHeight());

			boolean bNewSize = false;
			// create imageString
			if (textwidth > m_widthString) {
				bNewSize = true;
				m_widthString = textwidth;
			} else if (textheight > m_heightString) {
				bNewSize = true;
				m_heightString = textheight;
			}

			// On any platform other than OS id 0, the label image is kept larger than 2730 pixels
			// in area by widening it. For example, height 30 gives width ceil(2731/30)+1 = 93, so
			// the area is 2790.
			if ((PsConfig.getOSId()!=0) && (m_widthString*m_heightString<=2730)) {
				m_widthString = (int)(Math.ceil(2731.0F/m_heightString) + 1.0);
				bNewSize = true;
			}

			if (bNewSize || (m_imageString == null)) {
				createImageString();
			}
			// Cleared for every label so earlier text does not reappear.
			clearImageString(Color.black);

			Color color = m_labelColor[pos];
			// Labels 5 and 6 take a colour derived from the background and white.
			if ((pos==5) || (pos==6))
				// transform color
				color = PdColor.getXORColor(m_backColor, m_labelColor[pos], Color.white, 60);

			int col1 = color.getRGB();

			if (m_gImageString.getFont()!=font) {
				m_gImageString.setFont(font);
			}

			// The baseline sits at half the image height. This matches the half-height shift added
			// to sy.
			m_gImageString.drawString(text, 0, (m_heightString>>1));
			// Convert into pixel data.
			try {
				// The grab fills m_pixString row by row with stride m_widthString. If interrupted,
				// the label is dropped.
				m_pgString = new PixelGrabber(m_imageString, 0, 0, m_widthString, m_heightString, m_pixString, 0, m_widthString);
				m_pgString.grabPixels();
			}
			catch (InterruptedException e){
				return;
			}

			int ind = 0;
			// A row is drawn only if its start lies at least two label widths before the end of
			// m_pixData.
			int maxPos = m_pixData.length - 2*m_widthString;
			int sx = x + data[0]*m_offFac + s1;
			int sy = y + data[1]*m_offFac + s2 + (m_heightString>>1);

			for (int i=0 ; i < m_heightString; i++)	{
				int posy = sy - (m_heightString-i);
				int posx = sx;
				int pixPos = (posy*m_dispSize.width) + posx;
				// first pixel of this row in the label image
				ind = i*m_widthString;

				// Rows whose start falls outside the buffer are skipped as a whole. Columns are
				// clipped one by one below.
				if ((pixPos < 0) || (pixPos > maxPos))
					continue;

				for(int p=0; p<m_widthString; p++){
					// clipping
					if ((posx >= 0) && (posx < m_dispSize.width) && (m_pixString[ind] != m_colorWhite)) {
						// extract alpha color
						int alpha = (m_pixString[ind]>>16) & 0xff;

						// m_zTol lets a label win against a surface stored up to that much deeper
						// than the label's own depth.
						boolean bUse = ((depth + m_zTol) > m_zBuffer[posy][posx]);
						if (m_bShowTransparency) {
							// mixing of colors
							m_pixData[pixPos] = drawPixel(m_pixData[pixPos], col1, alpha, m_alpha, bUse, posx, posy);
							m_zBuffer[posy][posx] = depth;
						} else if (bUse) {
							int pix = m_pixData[pixPos];
							int r = ((pix >> 16) & 0xff) * alpha;
							int v = ((pix >> 8) & 0xff) * alpha;
							int b = (pix & 0xff) * alpha;

							if (bUse) {
								r += ((col1 >> 16) & 0xff) * (255-alpha);
								v += ((col1 >> 8) & 0xff) * (255-alpha);
								b += (col1 & 0xff) * (255-alpha);
							}
							// Each channel sum is divided by 256 by shifting. For example, weight
							// 128, existing red 200 and label red 0 give 25600>>8 = 100. m_alpha
							// supplies the top byte.
							int rgb = m_alpha | ((r<<8) & 0xff0000) | (v & 0xff00) | ((b>>8) & 0xff);
							m_pixData[pixPos] = rgb;
							m_zBuffer[posy][posx] = depth;
						}
					}
					posx++;
					pixPos++;
					ind++;
				}
			}

			if (bNewSize){
				setOffFac(m_offFac);
			}
		}  else { // text output into draw buffer
			// Without z-buffering the text goes straight to the graphics context.
			if ((pos!=5) && (pos!=6))
				g.setColor(m_labelColor[pos]);
			else
				g.setColor(PdColor.getXORColor(m_backColor, m_labelColor[pos], Color.white, 60));
			g.drawString(text, x + data[0]*m_offFac + s1, y + data[1]*m_offFac + s2);
		}
	}
	
	//-------------------------------------------------------------------------------------------
	/** Sets the dimension of the vertices of the geometry.
	 * The bounding box and the temporal vectors are resized accordingly.
	 */
	public void setDimOfVertices(int dim) {
		if (m_dim == dim)
			return;
		super.setDimOfVertices(dim);
		m_bndBox = PdVector.realloc(m_bndBox, 2, m_dim);
		if (m_elemCenter!=null)
			m_elemCenter.setSize(m_dim);
		// vtSrc1 holds one component more than the vertex dimension.
		if (vtSrc1!=null)
			vtSrc1.setSize(m_dim+1);
		if (vtSrc!=null)
			vtSrc.setSize(m_dim);
		if (m_vtSrc!=null)
			m_vtSrc.setSize(m_dim);
	}

    //-------------------------------------------------------------------------------------------
    /**
     * Set array of lights.
     */
    protected void setLights(PvLight [] aLight){
        m_light = aLight;
        // Cleared before the early return, so a null or empty array leaves no spotlight flag set.
        m_bHasSpotLight = false;
        
        if((m_light==null) || (m_light.length==0))
            return;

	    // check for spotlights
	    for(int i=0; i<m_light.length; i++){
		    // Only switched-on lights of type 2 or 3 set the flag. The first match ends the
		    // search.
		    if (m_light[i].m_bSwitchedOn ) {
				if( m_light[i].m_lightType == 2 ||
		  			m_light[i].m_lightType == 3) {
		      		m_bHasSpotLight = true;
		      		return;
	    		}
	    	}
	    }
    }

   //-------------------------------------------------------------------------------------------
    /** Tag all vertices whose projected position lies inside the screen rectangle.
     * @param rect screen rectangle to determine the vertices to be tagged.
     * @param rectTag tag to be set.
     */
    protected boolean tagVertices(Rectangle rect, int rectTag) {
    	int x,y;
    	for (int i=0; i<m_numVertices; i++) {
    		x = m_vertexTrans[i].m_data[0];
    		y = m_vertexTrans[i].m_data[1];
    	    // Tests the projected screen position. The tag is set both on the local copy and on
    	    // m_geometry.
    	    if (rect.contains(x,y)) {
    	    	m_vertex[i].setTag(rectTag);
    	    	m_geometry.setTagVertex(i, rectTag);
    	    }
    	}

    	// Always returns true.
    	return true;
    }

	
	private void drawElementEdges(Graphics g,
										  int elem,
										  int numVerts, 
										  int[] x, int[] y, int[] z,
										  PdVector[] tNormal)
	{	
		if (numVerts<2)
			return;
		
		
								
		  double d = m_globalEdgeSize * m_offFac;
		  int iEdgeSize = (int)(d + 0.5);
		  
			if (m_bShowEdgeAura && !m_bShowElements) {
				g.setColor(m_backColor);
				int bcolor = m_backColor.getRGB();
				
				// Smooth shading, 3D look and lighting are switched off so the aura is filled in
				// the flat background color. They are restored after the aura is drawn, before the
				// edges are drawn.
				boolean bShowSmoothShading = m_bShowSmoothShading;
				m_bShowSmoothShading = false;
				
				boolean bSave3DLook = m_bEnable3DLook;
				m_bEnable3DLook = false;
				
				boolean bSaveLit = m_bShowLighting;
				m_bShowLighting = false;
				
				if (m_bEnableZBuffer) {
					boolean bSavedDepthcue = m_bShowDepthcue;
					m_bShowDepthcue = false;
					int iS;
					if (m_bAdaptiveSize && numVerts>=3)
							iS = (int)(d * getAdaptiveScale((z[0]+z[1]+z[2])/3.f) + 0.5);
					else
							iS=(int)(d + 0.5);
					
					// The aura is at least 2*m_offFac wide, so it stays visible behind edges even
					// when the edge size is tiny.
					drawPolygonOneSide(g, Math.max(2 * m_offFac,iS),
										x, y, z,
										numVerts,
										!isBackElementCulled(elem), 
										bcolor);
										
					m_bShowDepthcue = bSavedDepthcue;
				}
				else {
					if (m_bAdaptiveSize && numVerts>=3)
						iEdgeSize = (int)(d * getAdaptiveScale(
											(z[0]+z[1]+z[2])/3.f) + 0.5);
					else
						iEdgeSize=(int)(d + 0.5);

					
					drawPolygonOneSide(g, Math.max(2 * m_offFac,iEdgeSize),
					                   x, y, z,
					                   numVerts,
					                   !isBackElementCulled(elem),
					                   bcolor);
				}
				m_bShowLighting = bSaveLit;
				m_bEnable3DLook = bSave3DLook;
				m_bShowSmoothShading = bShowSmoothShading;
			}
		
			
		Color color = getEdgeColor_(elem,-1);
		
		if (m_bShowLighting && (m_elementNormal!=null)) {
			renderLight(m_vertex[m_element[elem].m_data[0]],
						m_elementNormal[elem],
						m_light);
			color = attenuateColor(color, m_lightAttMat,m_lightAttSpec);
		}
		
		// silhouette edges lie between a front facing and a back facing element
		boolean bSilhouette = (
									m_bShowSilhouette &&
									m_bHasNeighbours &&
									m_elementNormal!=null &&
									(!m_bEnableClip || !m_bElemIsClipped)
									);

		// Slots of m_cv are overwritten with cvTmpOne inside the loop, so the per-vertex entries
		// are kept in cvTmp and put back after the loop.
		if (m_bShowSmoothShading) {
				for (int i = 0; i < Math.max(numVerts, 4); i++){
					cvTmp[i] = m_cv[i];
				}
				
		}

		for (int iF = 0; iF < numVerts; iF++) {
			int neighbour=-1;
			if (!m_bElemIsClipped && m_bHasNeighbours) {
				neighbour = m_neighbour[elem].m_data[iF];
				if ( m_bShowEdgeOnce && m_bEnableZBuffer) {
					if (m_bEnable3DLook) {
						// With show-edge-once, z-buffer and 3D look, a shared edge is drawn only
						// by the element with the higher index. A boundary edge has neighbour -1,
						// so it is never skipped here.
						if (neighbour > elem)
							continue;

					}
	  			}
			  }
				
				// Edge iF is the edge opposite vertex iF, running from vertex iF+1 to iF+2; for a
				// triangle, iF=0 gives the edge from vertex 1 to vertex 2, and
				// m_neighbour[elem].m_data[iF] is the element across it.
				int i0 = (iF + 1) % numVerts;
				int i1 = (iF + 2) % numVerts;
	  			
	  			// An edge is a silhouette edge when exactly one of the two adjacent elements is
	  			// back-culled.
	  			if ( bSilhouette && (neighbour != -1) &&
					 (isBackElementCulled(elem) !=
				 	isBackElementCulled(neighbour))) {
				 	
				 		// A neighbour index beyond m_numElements is not a valid element, so the
				 		// edge is skipped instead of indexing past the element arrays.
				 		if (neighbour >= m_numElements)
				 			continue;
						Color colorS= m_globalBndColor;
						if (m_bDepthcueEdge) {
							if (m_bEnable3DLook || m_bShowElements)
								colorS=PdColor.getDimmedColor(colorS, m_heightFac, m_heightFac);
	  					else
	  						colorS=PdColor.getDimmedColor(colorS, m_heightFac, m_grey*(1.0-m_heightFac));
		  				}
		  				
	  				
	  				
				 		if (m_bShowSmoothShading) {
				 			int rgb = colorS.getRGB();
				 			cvTmpOne[0] = (rgb>>16) & 0xff;
				 			cvTmpOne[1] = (rgb>>8) & 0xff;
				 			cvTmpOne[2] = rgb & 0xff;
				 			// All four m_cv slots share one array, so the whole silhouette line
				 			// gets the single boundary color. This needs m_cv to hold at least
				 			// four entries.
				 			m_cv[0] = cvTmpOne;
				 			m_cv[1] = cvTmpOne;
				 			m_cv[2] = cvTmpOne;
				 			m_cv[3] = cvTmpOne;
				 		}

			  		double s = m_globalBndSize * m_offFac;
					if (m_bAdaptiveSize) {
						s*=getAdaptiveScale((z[i0]+z[i1])/2.0f);
					}
					iEdgeSize = (int)(s + 0.5);
					// A positive size that rounds to 0 is raised to 1, so thin edges still show.
					// For example, 0.3 rounds to 0 and is drawn as 1.
					if (iEdgeSize==0 && s>0)
						iEdgeSize=1;
					
					drawLineAny( g,
					            iEdgeSize,
											x[i0], y[i0], z[i0],
											x[i1], y[i1], z[i1],
											colorS,
					                        iEdgeSize > 3* m_offFac
					                        );
				  } 
				  
				  else if (m_bShowEdges) {
	  				int iV = m_element[elem].m_data[0];
	  				// For a clipped element, the x/y/z arrays no longer follow the element's
	  				// vertex indices, so the first vertex stands in for the color lookup.
	  				if (!m_bElemIsClipped)
		  				iV = m_element[elem].m_data[i0];
	  				
						if (m_bShowSmoothShading) {
				  		if (m_bShowEdgeColorFromElements) {
					  		m_cv[0] = cvTmp[i0];
		    		  m_cv[1] = cvTmp[i1];
		    		}
				    else {
			  			color = getEdgeColor_(elem, iV);
							if (m_bShowLighting && (m_vertexNormal!=null)) {
								renderLight(m_vertex[iV],
											m_vertexNormal[iV],
											m_light);
								color = attenuateColor(color, m_lightAttMat,m_lightAttSpec);
							}
			      			
							int rgb = color.getRGB();
							cvTmpOne[0] = (rgb>>16) & 0xff;
							cvTmpOne[1] = (rgb>>8) & 0xff;
							cvTmpOne[2] = rgb & 0xff;
			      			m_cv[0] = cvTmpOne;
			      			int iv = m_element[elem].m_data[i1];
			  				color = getEdgeColor_(elem, iv);
							if (m_bShowLighting && (m_vertexNormal!=null)) {
								renderLight(m_vertex[iv],
											m_vertexNormal[iv],
											m_light);
								color = attenuateColor(color, m_lightAttMat,m_lightAttSpec);
							}
							rgb = color.getRGB();
							cvTmpOne[0] = (rgb>>16) & 0xff;
							cvTmpOne[1] = (rgb>>8) & 0xff;
							cvTmpOne[2] = rgb & 0xff;
			      			m_cv[1] = cvTmpOne;
				    }
		    		// Slots 2 and 3 mirror slots 1 and 0, so the colors at both ends of the line
		    		// stay consistent across all four corners.
		    		m_cv[2] = m_cv[1];
		    		m_cv[3] = m_cv[0];
				  }
				  
				  else {
	  				color = getEdgeColor_(elem, iV);
						if (m_bShowLighting && (m_vertexNormal!=null)) {
							renderLight(m_vertex[iV],
										m_vertexNormal[iV],
										m_light);
							color = attenuateColor(color, m_lightAttMat,m_lightAttSpec);
						}
						else if (m_bShowLighting && (m_elementNormal!=null)) {
							renderLight(m_elemCenter,
										m_elementNormal[elem],
										m_light);
							color = attenuateColor(color, m_lightAttMat,m_lightAttSpec);
						}
				  }

					// The else belongs to the inner if. Depth cueing of edges is applied here only
					// when the z-buffer is off.
					if (m_bDepthcueEdge && !m_bEnableZBuffer)
					if (m_bEnable3DLook || m_bShowElements)
						
						color=PdColor.getDimmedColor(color, m_heightFac, m_heightFac);
  					else
			    		color=PdColor.getDimmedColor(color, m_heightFac, m_grey*(1.0-m_heightFac));
  	  			
						
						
						
					  int iS;
					  if (m_bAdaptiveSize)
					  		iS=(int)(d *
							         getAdaptiveScale((z[i0]+z[i1])/2.f) + 0.5);
					  else
					  		iS=(int)(d + 0.5);
				  	if (iS==0 && d>0)
				  		iS=1;
				    drawLineAny( g, iS,
		  											x[i0], y[i0], z[i0],
														x[i1], y[i1], z[i1],
		                        color,
		                        iS > 3*m_offFac
		                       );
  					}
		}

		if (m_bShowSmoothShading) {
			for (int i = 0; i < Math.max(numVerts, 4); i++) {
				m_cv[i] = cvTmp[i];
			}
		}
	}
	
	
	private void drawElementVertices(Graphics g, 
											int iF, int numVerts, int[] vert)
	{
		for (int i = 0; i < numVerts; i++) {
			// An entry of -1 marks a vertex that is not drawn.
			if (vert[i]==-1)
				continue;
			if (m_bShowBackface && m_bShowEdgeOnce && m_bHasNeighbours && !m_bElemIsClipped &&
			  	m_numUnusedVertices==0
			   ) {
			   	// The two neighbours at positions i-2 and i-1 lie across the two edges that meet
			   	// at vertex i. For a triangle with i=0, these are positions 1 and 2, meaning edges
			   	// (2,0) and (0,1).
			   	int neighbour_i = m_neighbour[iF].m_data[(i-2+numVerts) % numVerts];
			   	int neighbour_j = m_neighbour[iF].m_data[(i-1+numVerts) % numVerts];
			   	// When neighbour data is out of range, a warning is logged and the rest of this
			   	// element's vertices are not drawn.
			   	if (neighbour_i >= m_numElements || neighbour_j >= m_numElements) {
			   		PsDebug.warning("void neighbour information, invoke: makeNeighbour()!");
			   		break;
			   	}
			   	// skip vertices hidden behind an adjacent element
			   	if ((neighbour_i != -1 && m_itemHeight < m_scene.getHeightOfElementInCurrentGeometry(neighbour_i)) ||
						  (neighbour_j != -1 && m_itemHeight < m_scene.getHeightOfElementInCurrentGeometry(neighbour_j))) {
		   			continue;
			   	}
			}
			drawVertex( g,
									vert[i]
									);
		}
	}
    
	


    protected void setMaxNumVertices(int numVertices)    {
    	// The early return skips reallocation when the size is unchanged. Otherwise m_vertexTrans
    	// is resized together with the base-class vertex arrays, with m_dimTrans components per
    	// vertex.
    	if (m_maxNumVertices == numVertices)
    		return;
        super.setMaxNumVertices(numVertices);
        m_vertexTrans = PiVector.realloc(m_vertexTrans, numVertices, m_dimTrans);
    }

    protected void projectVertices(PdMatrix m, PdMatrix p)    {

    	// With no vertices, m_zMin and m_zMax keep their values from the previous projection.
    	if(m_numVertices==0)
	    	return;
    	// The projected depth range is recomputed from scratch on every projection.
    	m_zMin = Integer.MAX_VALUE;
    	m_zMax = Integer.MIN_VALUE;
      bDebug = true;
    	for(int i=0; i<m_numVertices; i++)	{
        // m_vtMod is a reused scratch vector, so m_vertex itself is never modified by the ambient
        // projection.
        if(m_bModAmb)  {
            project(m_vtMod,m_vertex[i], p, m_ambientMatrix);
        }
        else {
        	m_vtMod.copyArray(m_vertex[i]);
        }
        project(m_vertexTrans[i],m_vtMod,m);
        if( m_vertexTrans[i].m_data[2] <  m_zMin )
            m_zMin =  m_vertexTrans[i].m_data[2];
        if( m_vertexTrans[i].m_data[2] >  m_zMax )
            m_zMax =  m_vertexTrans[i].m_data[2];
    	}
    	bDebug = false;
    }
    
    
    
    public boolean update(Object event)   {
           	
        // Only events from the associated geometry are handled; any other source returns false.
        if(event != m_geometry )
            return false;
        if(m_geometry == null )   {
            PsDebug.warning("missing associated geometry");
            return false;
        }
        try	{
            // On OutOfMemoryError the error is reported, and validation continues on whatever was
            // painted.
            m_geometry.paint( this );
        }
        catch(OutOfMemoryError e)   {
       		PsDebug.outOfMemory(e);
        }
    	String name = m_geometry.getName();
    	
    	if( m_numPolygons > 0 )	{   		
	    	for( int i=0; i<m_numPolygons; i++ )   {
	    		int[] vIndices = m_polygon[i].m_data;
	    		for( int j=0; j<vIndices.length; j++ ) {
	    			// Any polygon index outside [0, m_numVertices) disables all polygons and
	    			// returns false, before elements are checked.
	    			if( vIndices[j] < 0 || vIndices[j] >= m_numVertices ){
                        m_numPolygons = 0;
                        m_usePolygons = false;
                        PsDebug.error("geometry["+name+"] has polygon which refers a void vertex,"
                                            +"\n\tpolygon["+i+"].m_data["+j+"]=="+vIndices[j]);
                        return false;
                    }
    			}
    		}
    	}
    	
    	if( m_numElements > 0 ) {
	    	for( int i=0; i<m_numElements; i++ ) {
	    		int[] pIndices = m_element[i].m_data;
	    		for( int j=0; j<pIndices.length; j++ ) {
	    			// Any element index outside [0, m_numVertices) disables all elements and
	    			// returns false.
	    			if( pIndices[j] < 0 || pIndices[j] >= m_numVertices ) {
                        m_numElements = 0;
                        m_useElements = false;
                        PsDebug.error("geometry["+name+"] has element which refers a void vertex,"
                                            +"\n\telement["+i+"].m_data["+j+"]=="+pIndices[j]);
                        return false;
                     }
    			}
    		}
    	}
    	
    	// The container is renamed only when its name does not already start with the geometry
    	// name, so repeated updates do not stack the suffix.
    	if(!getName().startsWith(name))
    	    setName(name+"_Container");
    	
		getBounds(true);
		
		// The tag flags are recomputed only while the matching tag display is on; otherwise they
		// keep their old value.
		if( m_bShowTaggedVertices  ) {
    		m_bHasTaggedVertices = false;
            for( int i=0; i<m_numVertices; i++ )
                if( m_vertex[i].hasTag(1) || m_vertex[i].hasTag(11) || m_vertex[i].hasTag(12) 
                			||  m_vertex[i].getURL()!=null ) {
    		        m_bHasTaggedVertices = true;
    		        break;
                }
		}
        if( m_bShowTaggedPolygons  ) {
			m_bHasTaggedPolygons = false;
            for( int i=0; i<m_numPolygons; i++ )
                if( m_polygon[i].hasTag(1) || m_polygon[i].hasTag(11) || m_polygon[i].hasTag(12) 
                			||  m_polygon[i].getURL()!=null ) {
            		m_bHasTaggedPolygons = true;
            		break;
            	}
        }
		if( m_bShowTaggedElements  ) {
			m_bHasTaggedElements = false;
	        for( int i=0; i<m_numElements; i++ )
                if( m_element[i].hasTag(1) || m_element[i].hasTag(11) || m_element[i].hasTag(12) 
                			||  m_element[i].getURL()!=null ) {
    				m_bHasTaggedElements = true;
    				break;
                }
		}	
		
		
		
    	m_numUnusedVertices = 0;
    	// Unused vertices are counted only when vertices are shown and elements or polygon edges
    	// exist; otherwise the count stays 0.
    	if( m_numVertices > 0  &&
            m_bShowVertices && 
        		(m_numElements > 0 || m_numPolygonEdges > 0)	)
    	  updateUnusedVertices();
				
				
		// All use flags are cleared and then derived again from the current geometry and display
		// switches.
		m_useVertices = false;
		m_useUnusedVertices = false;
		m_useElements = false;
		m_usePolygons = false;
		
		m_bShowVectors = false;
		if (m_bShowVectorFields) {
			for (int n = 0;n < m_numVectorFields; n++) {
				if (m_bShowVectorField[n]) {
					m_bShowVectors = true;
				}
			}
		}
		
		
		// Plain vertex drawing is used when there is no connectivity, or when only vertex-type
		// items are shown.
		if ( (m_numElements==0) && (m_numPolygonEdges==0) &&
		   		((m_bShowVertices ||
				  (m_bShowTaggedVertices && m_bHasTaggedVertices) ||
				  m_bShowVertexNormals ||
				  m_bShowVectors
				 ))
				 ||
				 (
				  !m_bShowElements && !m_bShowEdges && !m_bShowBoundaries &&
				  !m_bShowElementNormals &&
				  !m_bShowVectors && !m_bShowPolygons &&
				  (m_bShowVertices ||
				   (m_bShowTaggedVertices && m_bHasTaggedVertices) ||
				   m_bShowVertexNormals ||
				   m_bShowVectors)
				   )
				)
			m_useVertices = true;
		else if (m_bShowVertices && (m_numUnusedVertices > 0) &&
					  (m_numElements > 0 || m_numPolygonEdges > 0)
				)
			m_useUnusedVertices = true;
			
		if ( (m_numPolygonEdges > 0) &&
		         (m_bShowPolygons ||
					    (m_bShowTaggedPolygons && m_bHasTaggedPolygons) ||
					    m_bShowPolygonNormals
					   )
				)
			m_usePolygons = true;
		
		if ( (m_numElements > 0) &&
		     (m_bShowElements ||
					m_bShowEdges ||
					m_bShowSilhouette ||
					m_bShowBoundaries ||
					m_bShowElementNormals ||
					m_bShowVectors ||
					(m_bShowTaggedElements && m_bHasTaggedElements) ||
					(m_bShowTaggedEdges && m_bHasTaggedEdges)
					)
				)
	  {
			m_useElements = true;
			// Neighbour data is treated as unusable if the array is missing, too short, or sized
			// unlike element 0. This only clears m_bHasNeighbours and never sets it.
			if (m_neighbour == null || m_neighbour.length<m_numElements
			 	  || m_neighbour[0]==null || m_neighbour[0].getSize()!=m_element[0].getSize()) {
	      	m_bHasNeighbours = false;
	    	}
	  }
	  
		
		// Display flags whose data arrays are missing are switched off, so drawing never reads a
		// null color or texture array.
		if (m_bShowVertexColors && m_vertexColor==null)
	  	m_bShowVertexColors = false;
	  	
		if (m_bInduceElementFromVertexColors && m_vertexColor==null) {
	  	m_bInduceElementFromVertexColors = false;
	  }

		if (m_bShowPolygonColors && m_polygonColor==null && !m_bInduceElementFromVertexColors)
	  	m_bShowPolygonColors =  false;
	  	
		if (m_bShowElementColors && m_elementColor==null && !m_bInduceElementFromVertexColors)
	  	m_bShowElementColors = false;
	  	
		if (m_bShowElementBackColors && m_elementBackColor==null)
	  	m_bShowElementBackColors = false;
	  	
		if (m_bShowEdgeColors && m_elementColor==null && m_vertexColor==null)
	  	m_bShowEdgeColors=false;
	  	
		if (m_bShowEdgeColorFromElements && m_elementColor==null)
	  	m_bShowEdgeColorFromElements=false;
		  
		if (m_bShowVertexTexture && m_vertexTexture==null)
	  	m_bShowVertexTexture = false;
	  	
		if (m_bShowElementTexture && m_elementTexture==null)
	  	m_bShowElementTexture = false;

    m_bShowTexture = (m_bShowVertexTexture || m_bShowElementTexture) &&
    								 (m_texturePix!=null)?true:false;
    								 
    assureTexture(m_bShowTexture);


		// Back-element culling needs one normal per element, so without enough normals all back
		// faces are shown.
		if (!m_bShowBackface && (m_elementNormal==null || m_elementNormal.length<m_numElements)) {
	  	m_bShowBackface = true;
	  	PsDebug.warning("missing normals, backelement culling switched off");
		}



    boolean compel = false; 

    // Polygons take precedence over elements, both here and for the induced vertex colors below.
    if (m_usePolygons)
  		compel =  m_bShowSmoothElementColors && (m_bShowPolygonColors || m_bInduceElementFromVertexColors);
  else if (m_useElements)
  		compel =	m_bShowSmoothElementColors && (m_bShowElementColors || m_bInduceElementFromVertexColors);
    
    setState(98, compel);



		if (m_bShowSmoothShading && !m_bInduceElementFromVertexColors) {
		  if (m_usePolygons) {
		  	makeInducedVertexColorsFromElementColors(m_numPolygons, m_polygon, m_polygonColor);
		  }
		  else if (m_useElements) {
		  	makeInducedVertexColorsFromElementColors(m_numElements, m_element, m_elementColor);
		  }
	    else {
	      m_vertexColorFromElement = null;
			}
	  }
		else
			m_vertexColorFromElement = null;



		m_bHasCreaseEdge = false;

		// mark vertices of edges whose adjacent element normals differ by at least the crease angle
		if ( (m_bShowSmoothShading || m_bShowSmoothLighting) && m_creaseAngle<=Math.PI && m_numElements>0 && m_elementNormal!=null && m_bHasNeighbours) {

			// The flag array is reallocated only when the vertex count changes, and is always
			// cleared before marking.
			if (m_bCreaseEdge==null || m_bCreaseEdge.length!=m_numVertices) {
				m_bCreaseEdge = new boolean[m_numVertices];
			}
			
			for (int i=0;i<m_numVertices;i++) {
				m_bCreaseEdge[i] = false;
			}

			double cosCrease = Math.cos(m_creaseAngle);
			for (int i=0;i<m_numElements;i++) {
				int numVerts = m_element[i].getSize();
				for (int ii=0;ii<numVerts;ii++) {
  				int neighbour = m_neighbour[i].m_data[ii];
				// The test neighbour>=i handles each shared edge once and skips boundary edges,
				// which have neighbour -1. Both endpoints of the crease edge are marked.
				if (neighbour>=i && PdVector.dot(m_elementNormal[i], m_elementNormal[neighbour]) <= cosCrease)  {
				    m_bCreaseEdge[m_element[i].m_data[(ii+1)%numVerts]] = true;
				    m_bCreaseEdge[m_element[i].m_data[(ii+2)%numVerts]] = true;
				}
		    }
			}
			for (int i=0;i<m_numVertices;i++) {
				if (m_bCreaseEdge[i]) {
					m_bHasCreaseEdge = true;
					break;
				}
			}
		}
		else
			m_bCreaseEdge = null;

    return true;
    }


	/**
	 * Draw title and name of the geometry if they are defined and shown.
	 * @param g object.
	 */
	protected void drawTitle( Graphics g ) {
		// Draw Name for geometry.
		if (!m_bShowName && !m_bShowTitle)
			return;
		// The title is placed at the x of box corner 0 and the y of corner 1, and the name at
		// corner 1; m_bndBoxTrans must already be filled.
		if (m_bShowTitle && m_geometry.getTitle()!=null)
			drawString(g, m_geometry.getTitle(),
					m_bndBoxTrans[0].m_data[0],
					m_bndBoxTrans[1].m_data[1], 0,0, 6);
		if (m_bShowName && m_geometry.getName()!=null)
			drawString(g, m_geometry.getName(),
					m_bndBoxTrans[1].m_data[0],
					m_bndBoxTrans[1].m_data[1], 0,0, 5);
	}


	/**
	 * Override parents routine, since polygon tags are to be kept and processed
	 * in this class.
	 * @param ind	index of polygon to remove tag from.
	 * @param val	value of tag to remove.
	 */
	public void clearTagPolygon(int ind, int val) {
		// The tag is cleared both here and on the geometry so the two stay in step.
		m_polygon[ind].clearTag(val);
		m_geometry.clearTagPolygon(ind, val);
	}


	/**
	 * Render the edge with given index.
	 * The edge is clipped against the clip bounds or the viewing window
	 * if enabled, and then drawn from the transformed vertices m_vertexTrans
	 * together with arrow tips, labels and its vertices.
	 * @param g object for rendering.
	 * @param iPolygon index of the edge to render.
	 */
	private void drawPolygon(Graphics g, int iPolygon) {
		int		numPolyCorners		= 2;
		int		numUsedPolyCor		= numPolyCorners;
		int		j;
		int		edgeInd;	// index of polygon to which the edge belongs
		int		polyInd;	// position of the edge within its polygon
		int		vertexInd;
		boolean	bShowComplexPolygon;
		boolean	bShowFirstArrowTip, bShowLastArrowTip;
		boolean	bShowVertices;
		double	polygonSize;
		int		lineWidth, vertexScale;
		boolean	bDrawTaggedPolygons, bDrawContainedTaggedPolygons;
		boolean	bDrawTaggedLine, bDrawMarkedPolygon;
		boolean	bDrawUrlPolygon;
		int		iColor;
		String	label=null;
		Color	color;

		edgeInd = m_edgePolygon.getEntry(iPolygon);
		// m_edgeOffset holds the global index of the first edge of the owning polygon, so polyInd
		// is the edge's start corner within that polygon. For example, offset 10 and iPolygon 12
		// give the edge from corner 2 to corner 3.
		polyInd = iPolygon-m_edgeOffset.getEntry(iPolygon);
		if (edgeInd==m_numPolygons) {
			PsDebug.warning("edgeInd = "+polyInd+" out of bounds.");
			return;
		}
		bShowFirstArrowTip = polyInd == 0;
		// The edge starting at corner size-2 is the last one, so a polygon with 4 corners has its
		// end arrow only on edge 2.
		bShowLastArrowTip = polyInd == m_polygon[edgeInd].getSize()-2;

		// -------------------------------------------------------------------
		// Clip edge against the user defined clip bounds.
		m_bElemIsClipped = false;
		if (m_bIsClippable && m_bEnableClipBounds && m_clipBounds!=null) {
			// Check if edge is obviously outside of the clip bounds.
			int i, indicatorLess, indicatorMore, numOutside = 0;
			for (j=0; j<numUsedPolyCor; j++)
				project(m_vd[j], m_vertex[m_polygon[edgeInd].m_data[polyInd+j]], m_modelMatrix, m_ambientMatrix);
			i = 0;
			do {
				indicatorLess = 0;
				indicatorMore = 0;
				for (j=0; j<numUsedPolyCor; j++) {
					if (m_vd[j].m_data[i] < m_clipBounds[0].m_data[i]-1.0E-10)
						indicatorLess++;
					if (m_vd[j].m_data[i] > m_clipBounds[1].m_data[i]+1.0E-10)
						indicatorMore++;
				}
				// The edge is rejected only when both corners lie beyond the same side of one
				// coordinate; the 1.0E-10 tolerance keeps corners on a bound inside.
				if (indicatorLess == numUsedPolyCor ||
					indicatorMore == numUsedPolyCor)
					return;
				numOutside += indicatorLess + indicatorMore;
				i++;
			} while (i<3);

			m_bElemIsClipped = false;
			// Clipping runs only when at least one corner lies outside some bound.
			if (numOutside!=0) {
				m_tPos[0] = 0;
				m_tPos[1] = 1;
				i = 0;
				do {
					// A coordinate whose lower bound exceeds its upper bound is skipped; continue
					// jumps to the loop test, so i still advances.
					if (m_clipBounds[0].m_data[i]>m_clipBounds[1].m_data[i])
						continue;
					clipPolygon3D(m_vd, m_tPos, i,
								  m_clipBounds[0].m_data[i], m_clipBounds[1].m_data[i]);
					// Parameters crossing each other outside [0,1] mean the edge lies fully
					// outside the slab in this coordinate.
					if (m_tPos[0] > 1 || m_tPos[1] < 0)
						return;
				} while (++i < 3); // Test all 3 coordinates.

				m_bElemIsClipped = true;
				for (j=0; j<numUsedPolyCor; j++) {
					vertexInd = m_polygon[edgeInd].m_data[polyInd+j];
					// Only an end whose parameter moved off 0 or 1 is re-blended and re-projected;
					// an untouched end reuses its cached screen coordinates.
					if (m_tPos[j]!=j) {
							m_vtMod.blend(1-m_tPos[j], m_vd[0], m_tPos[j], m_vd[1]);
							project(m_centerTrans, m_vtMod, m_display.getTransMatrix(1));
							m_xv[j] = m_centerTrans.m_data[0];
							m_yv[j] = m_centerTrans.m_data[1];
							m_zv[j] = m_centerTrans.m_data[2];
					}
					else {
						m_xv[j] = m_vertexTrans[vertexInd].m_data[0];
						m_yv[j] = m_vertexTrans[vertexInd].m_data[1];
						m_zv[j] = m_vertexTrans[vertexInd].m_data[2];
					}
					m_origInd[j] = vertexInd;
				}
			}
		}
		if (!m_bElemIsClipped) {
			if (!m_bIsClippable || !m_bEnableClipCamera) {
				for (j=0; j<numUsedPolyCor; j++) {
					vertexInd = m_polygon[edgeInd].m_data[polyInd+j];
					m_xv[j] = m_vertexTrans[vertexInd].m_data[0];
					m_yv[j] = m_vertexTrans[vertexInd].m_data[1];
					m_zv[j] = m_vertexTrans[vertexInd].m_data[2];
					// With auto clipping on, a single corner deeper than m_autoClip hides the
					// whole edge.
					if (m_bAutoClip && m_zv[j]>m_autoClip)
						return;
					m_origInd[j] = vertexInd;
				}
			}
			else { // Case clip to viewing window.
				m_bElemIsClipped = false;
				// clipPolygon may replace indices in m_origInd with -1 for corners it creates, and
				// 0 corners means the edge is not visible.
				numUsedPolyCor = clipPolygon(edgeInd, polyInd, m_xv, m_yv, m_zv, m_origInd);
				if (numUsedPolyCor == 0)
					return;
			}
		}

		bShowVertices = !m_useVertices && (m_bShowVertices ||
					(m_bShowTaggedVertices && m_bHasTaggedVertices) ||
					m_bShowVertexNormals || m_bShowVectors);
		// Check if polygon has tagged polygon rendering properties.
		bDrawTaggedPolygons  = m_bShowTaggedPolygons && m_bHasTaggedPolygons;
		bDrawContainedTaggedPolygons = bDrawTaggedPolygons &&
			m_polygon[edgeInd].hasTag(12);
		bDrawTaggedLine = bDrawTaggedPolygons && m_polygon[edgeInd].hasTag(11);
		bDrawMarkedPolygon = bDrawTaggedPolygons && m_polygon[edgeInd].hasTag(1);
		bDrawUrlPolygon = (m_polygon[edgeInd].getURL()!=null);

		bShowComplexPolygon = m_bShowPolygons || bDrawContainedTaggedPolygons ||
					bDrawTaggedLine || bDrawMarkedPolygon || bDrawUrlPolygon;

		// -------------------------------------------------------------------
		// Now render the geometry.
		// -------------------------------------------------------------------
		if (bShowComplexPolygon) {
			// Determine working thickness of lines (as double first).
			polygonSize = getPolygonSize(edgeInd, bDrawContainedTaggedPolygons,
										   bDrawTaggedLine, bDrawMarkedPolygon, bDrawUrlPolygon);
			// Take into account ambient rendering (if wanted).
			if (m_bAdaptiveSize)
				polygonSize *= getAdaptiveScale(m_vertexTrans[m_polygon[edgeInd].m_data[polyInd]].m_data[2]);

			// Compute final line thickness (as integer now).
			lineWidth = (int) (polygonSize + 0.5);
			// Vertices are scaled at twice the line thickness. For polygonSize 0.3, lineWidth
			// rounds to 0 and is raised to 1, and vertexScale is (int)1.1 = 1.
			vertexScale = (int) (2*polygonSize + 0.5);
			// Keep widths positive if the desired size is positive.
			if (lineWidth == 0  &&  polygonSize > 0)
				lineWidth = 1;
			if (vertexScale == 0  &&  polygonSize > 0)
				vertexScale = 1;

			// Retrieve color and apply lighting rendering.
			color = getPolygonColor(edgeInd, polyInd,
									bDrawContainedTaggedPolygons,
									bDrawTaggedLine, bDrawMarkedPolygon, bDrawUrlPolygon);
			// Take lighting (if there is any).
			if (m_bShowLighting && !m_bShowSmoothLighting && m_vertexNormal!=null) {
				// Light the edge according to its first vertex.
				vertexInd = m_polygon[edgeInd].m_data[polyInd];
				// Lighting uses only the first corner's vertex and normal, so both ends get the
				// same lit color.
				renderLight(m_vertex[vertexInd], m_vertexNormal[vertexInd], m_light);
				color = attenuateColor(color, m_lightAttMat, m_lightAttSpec);
			}

			// Draw border.
			// If we have to draw something and if linewidth shows tiny things!
			if (lineWidth > 0) {
				// If smooth shading then override color.
				if (m_bShowSmoothShading) {
					for (j=0; j<numUsedPolyCor; j++) {
						iColor = getPolygonColor(edgeInd, polyInd+j,
												 bDrawContainedTaggedPolygons,
												 bDrawTaggedLine, bDrawMarkedPolygon, bDrawUrlPolygon).getRGB();
						// Replace 3rd and fourth vertex for handling last corner of complex
						// polygons.
						m_cv[j][0] = m_cv[3-j][0]= (iColor >> 16 & 0xff); // red
						m_cv[j][1] = m_cv[3-j][1]= (iColor >> 8 & 0xff); // green
						m_cv[j][2] = m_cv[3-j][2]= (iColor & 0xff); // blue
					}
				}
				// ---------------------------------------------------------------
				// Enable simple decoration (depth cues).
				if (m_bShowEdgeAura) {
					// Disable several attributes only for behind faking drawing.
					boolean bShowSmoothShading = m_bShowSmoothShading;
					boolean bEnable3DLook = m_bEnable3DLook;
					boolean bShowLighting = m_bShowLighting;
					m_bDepthcueEdge = false; // Otherwise edges are drawn with depthcue colors.
					m_bShowSmoothShading = false;
					m_bEnable3DLook = false;
					m_bShowLighting = false;

					// Show the aura behind the edge.
					int borderWidth = Math.max(4*m_offFac, vertexScale);
					// The aura is drawn 30 depth units behind the edge in the background color.
					// Its width is at least 4*m_offFac, so m_offFac 1 and vertexScale 3 give 4.
					drawLineAny(g, borderWidth,
								m_xv[0], m_yv[0], m_zv[0]-30,
								m_xv[1], m_yv[1], m_zv[1]-30,
								m_backColor,
								// Draw no border for the line.
								false);
					// The saved flags must be restored before the edge itself is drawn.
					// m_bDepthcueEdge is left false here and set true just below.
					m_bShowLighting = bShowLighting;
					m_bEnable3DLook = bEnable3DLook;
					m_bShowSmoothShading = bShowSmoothShading;
				}

				// ---------------------------------------------------------------
				// Draw some arrow tips?
				m_bDepthcueEdge = true;
				if (m_bShowPolygonStartArrow||m_bShowPolygonEndArrow) {
					/** Vector (x1-x0, y1-y0). */
					int dx = m_xv[1] - m_xv[0];
					int dy = m_yv[1] - m_yv[0];
					double norm = Math.sqrt(dx*dx + dy*dy);
					// Shorten edges for better arrow tip drawing
					// if not a degenerate edge.
					if (norm>1.0E-10) {
						j = 0;
						do {
							if ((j == 0 && m_bShowPolygonStartArrow)
								|| (j == 1 && m_bShowPolygonEndArrow)) {
									vertexInd = m_polygon[edgeInd].m_data[polyInd+j];
									// Shorten edge by the size of its end vertex.
									double corFactor = getVertexSize(vertexInd,
													 m_bShowTaggedVertices && m_bHasTaggedVertices &&
													 m_vertex[vertexInd].hasTag(12),
													 m_bShowTaggedVertices && m_bHasTaggedVertices &&
													 m_vertex[vertexInd].hasTag(11),
													 m_bShowTaggedVertices && m_bHasTaggedVertices &&
													 m_vertex[vertexInd].hasTag(1), false);
									if (m_bAdaptiveSize)
										corFactor *= getAdaptiveScale(m_vertexTrans[vertexInd].m_data[2]);
									// The end point moves by the vertex size plus half the line
									// width minus one. Vertex size 3 and lineWidth 4 give 4
									// pixels; the sign is flipped for the end corner so it moves
									// back towards the start.
									corFactor += lineWidth/2.0-1;
									if (j == 1)
										corFactor = -corFactor;
									if (corFactor != 0) {
										// Compound assignment truncates the double shift back to
										// int pixels.
										m_xv[j] += (dx*corFactor/norm);
										m_yv[j] += (dy*corFactor/norm);
									}
							}
							j++;
						} while (j<2);
					}
				}
				// A border around the line is requested only when no vertices are drawn over it
				// and the line is thicker than 3*m_offFac.
				boolean bFineEdge = !bShowVertices && (lineWidth > 3*m_offFac);

				drawLineAny(g, lineWidth, m_xv[0],m_yv[0],m_zv[0],
								  m_xv[1],m_yv[1],m_zv[1], color, bFineEdge);

				// Draw arrow tip at the end of the last edge of the polygon.
				if (m_bShowPolygonEndArrow && bShowLastArrowTip)
					drawVectorTipAny(g, lineWidth, m_xv[0],m_yv[0],m_zv[0],
								  m_xv[1],m_yv[1],m_zv[1], false, color);
				// Draw arrow tip at the start of the first edge of the polygon.
				if (m_bShowPolygonStartArrow && bShowFirstArrowTip)
					drawVectorTipAny(g, lineWidth, m_xv[1],m_yv[1],m_zv[1],
								  m_xv[0],m_yv[0],m_zv[0], false, color);
			} //  if (lineWidth > 0)


			// ------------------------------------------------------------------
			// Finally render the Indices and Label information for the polygon or edge.
			if (m_bShowIndices||m_bShowPolygonLabels||m_bShowEdgeLabels) {
				// Write polygon and edge index.
				label = m_polygon[edgeInd].getName();
				// A polygon name wins over index labels. Otherwise polygon 5, edge 2 gives "5,2",
				// "5" or "2" depending on which labels are shown, and "" if only indices are.
				if (label == null && m_bEnabledIndexLabels) {
					if (m_bShowPolygonLabels)
						label = String.valueOf(edgeInd);
					else
						label = "";
					if (m_bShowEdgeLabels) {
						if (m_bShowPolygonLabels)
							label = label+",";
						label = label+String.valueOf(polyInd);
					}
				}
			}
			if (label != null) {
				// Draw at the center of the edge.
				int width = (m_xv[0]+m_xv[1])/2;
				int height = (m_yv[0]+m_yv[1])/2;
				int depth = (m_zv[0]+m_zv[1])/2;

				drawString(g, label, width, height, depth,
						   lineWidth>>1, 2);
			}
		}

		// ------------------------------------------------------------------
		// Render the end vertices of the edge.
		// Attention: Indices may have been changed by clipPolygon(...).
		if (bShowVertices) {
			for (j=0; j<numPolyCorners; j++) {
				// -1 marks a corner created by clipping, which has no vertex to draw.
				if (m_origInd[j] != -1)
					drawVertex(g, m_origInd[j]);
			}
		}
	}

	/**
	 * Set label attributes.
	 * @param labelAtts list of label attribute values.
	 * @return true if point attributes were set.
	 */
	public boolean setLabelAttributes(PiVector[] labelAtts){
		// Copies labelAtts.length entries from index 0, so m_labelAttribute must be at least that
		// long. The result is always true.
		PiVector.copy(m_labelAttribute,    0, labelAtts, 0, labelAtts.length);
		return true;
	}


	/**
	 * Get current bounding box of a geometry.
	 * The untransformed bounds are also copied into m_bndBox.
	 * If a model or ambient matrix is set, or the ambient space is neither
	 * 1 nor 3, the bounds of the transformed vertices are returned.
	 * @param bUseProjection not used.
	 */
	public PdVector[] getBounds( boolean bUseProjection ) {
		// With no vertices there is no box, and callers get null.
		if (m_numVertices == 0)
			return null;

		PdVector[] bndBox = super.getBounds();
		m_bndBox[0].copyArray(bndBox[0]);
		m_bndBox[1].copyArray(bndBox[1]);

		boolean bModel = hasModelMatrix();
		boolean bAmbient = hasAmbientMatrix();
		// Bounds are recomputed from the vertices whenever a model or ambient matrix is set or the
		// ambient space is neither 1 nor 3.
		boolean bTransform = bModel || bAmbient ||
				!(m_ambientSpace==3 || m_ambientSpace==1);
		if (!bTransform)
			return bndBox;

		PdVector bndBox0 = (PdVector) bndBox[0].clone();
		PdVector bndBox1 = (PdVector) bndBox[1].clone();
		// The extremes start at the opposite ends of the range, so the first vertex sets both
		// minimum and maximum.
		bndBox0.setConstant(Double.MAX_VALUE);
		bndBox1.setConstant(Double.NEGATIVE_INFINITY);

		m_vt.setConstant(0);
		for (int i=0; i<m_numVertices; i++) {
			// Transform vertex according to current model settings and
			// project it.
			if (bTransform) {
				m_vtSrc.copyArray(m_vertex[i]);
				project(m_vtMod, m_vtSrc, m_modelMatrix,
								 m_ambientMatrix);
			} else
				m_vtMod.copyArray(m_vertex[i]);

			for (int j=0; j<Math.min(m_dimTrans, bndBox0.getSize()); j++) {
				if (bndBox0.m_data[j] > m_vtMod.m_data[j])
					bndBox0.m_data[j] = m_vtMod.m_data[j];
				if (bndBox1.m_data[j] < m_vtMod.m_data[j])
					bndBox1.m_data[j] = m_vtMod.m_data[j];
			}
		}

		// Entries from m_dim up to m_dimTrans-1 that the untransformed box holds are zeroed, so
		// extra ambient coordinates read as 0.
		for (int i=Math.min(m_dimTrans, m_bndBox[0].getSize())-1; i>=m_dim; i--) {
			m_bndBox[0].setEntry(i,0);
			m_bndBox[1].setEntry(i,0);
		}

		bndBox = new PdVector[] { bndBox0, bndBox1 };
		return(bndBox);
	}


	/**
	 * Clip an element against the interval [lower, upper] of coordinate d.
	 * The clipped corners, texture coordinates, colors and light values
	 * replace the given ones; new corners get index -1 in indexInfo.
	 * Note, that the clipping member variables, like m_vdClip etc.
	 * must have been initialized.
	 * @return number of corners of the clipped element.
	 */
	private int clipElement3D(int numCor  , PdVector[] vd ,
							  int[] indexInfo, PdVector[] texClip ,
							  int[][] cv, float[][] lightVal, int d , float lower , float upper) {
		int j1, j2, m;
		PdVector[] vdMod = m_vdClip;
		int[] indexInfoMod = m_origIndClip;
		PdVector[] texClipMod = m_texClip;
		int[][] cvMod = m_cvClip;
		float[][] lightValMod = m_lvClip;
		// Classification of a corner with respect to [lower, upper].
		int stateBelow = -2;
		int stateAbove = -1;
		int stateInside = 1;
		int state0, state2;
		int i, k, numRealCor;
		int origInd;
		float val0, val2;
		float[] param = null;
		PdVector vertex0=null, vertex2=null;  // Texture vectors.
		int[] cv0=null, cv2=null;
		float[] lightVal0 = null;
		float[] lightVal2 = null;

		k = 0;
		for (j1=0; j1<numCor; j1++) {
			// Corners are treated cyclically, so the last corner pairs with the first.
			j2 = (j1+1)%numCor;
			origInd = indexInfo[j1];
			val0 = (float) vd[j1].m_data[d];
			val2 = (float) vd[j2].m_data[d];
			state0 = stateInside;
			state2 = stateInside;
			if (val0 < lower)
				state0 = stateBelow;
			if (val0 > upper)
				state0 = stateAbove;
			if (val2 < lower)
				state2 = stateBelow;
			if (val2 > upper)
				state2 = stateAbove;

			// Now start true clipping.
			if (state0 != stateInside || state2 != stateInside)
				m_bElemIsClipped = true;
			// Eliminate lines completely out of view.
			if ((state0==stateBelow && state2==stateBelow) ||
					(state0==stateAbove && state2==stateAbove))
					continue;
			// A start corner inside the slab is kept with its original index; its outgoing
			// crossing, if any, is added after it.
			if (state0 == stateInside) {
					if (j1<numCor) {
						vdMod[k].copyArray(vd[j1]);
						if (texClip!=null)
							texClipMod[k].copyArray(texClip[j1]);
						if (cv!= null && cvMod!=null)
							for (i=0; i<3; i++)
								cvMod[k][i]=cv[j1][i];
						if (lightVal!= null && lightValMod!=null)
							for (i=0; i<6; i++)
								lightValMod[k][i]=lightVal[j1][i];
						indexInfoMod[k] = origInd;
						k++;
					}
					if (state2 == stateInside)
						continue;
			}
			// Found line that needs to be clipped now.
			if (param==null)
				param = new float[2];
			// Store clipping parameters of the intersections with the
			// bounding planes in param where each is in [0,1].
			if (texClip != null) {
				vertex0 = texClip[j1];
				vertex2 = texClip[j2];
			}
			if (cv != null) {
				cv0 = cv[j1];
				cv2 = cv[j2];
			}
			if (lightVal != null) {
				lightVal0 = lightVal[j1];
				lightVal2 = lightVal[j2];
			}

			numRealCor = 1;
			// param is the fraction from corner j1 towards j2 where the bound is hit. For example,
			// val0 0, val2 4 and upper 1 give 0.25. The states differ, so val0-val2 is nonzero
			// when lower <= upper.
			if (state0 == stateInside && state2 == stateBelow ||
				state0 == stateBelow && state2 == stateInside)
				param[0] = (val0-lower)/(val0-val2);
			else if (state0 == stateInside && state2 == stateAbove ||
					 state0 == stateAbove && state2 == stateInside)
				param[0] = (val0-upper)/(val0-val2);
			else if (state0 == stateBelow && state2 == stateAbove) {
				param[0] = (val0-lower)/(val0-val2);
				param[1] = (val0-upper)/(val0-val2);
				numRealCor = 2;
			} else if (state0 == stateAbove && state2 == stateBelow) {
				param[0] = (val0-upper)/(val0-val2);
				param[1] = (val0-lower)/(val0-val2);
				numRealCor = 2;
			}
			for (i=0; i<numRealCor; i++) {
				vdMod[k].blend(1-param[i], vd[j1], param[i], vd[j2]);

				if (texClip!=null)
					texClipMod[k].blend(1-param[i], vertex0, param[i], vertex2);
				if (cv!= null && cvMod!=null) {
					for (m=0; m<3; m++)
						cvMod[k][m] =
								(int) ((1-param[i])*cv0[m] +
										param[i]*cv2[m] + 0.5f);
				}
				if (lightVal!= null && lightValMod!=null) {
					for (m=0; m<6; m++)
						lightValMod[k][m] =
								(1-param[i])*lightVal0[m] +
										param[i]*lightVal2[m];
				}

				// Crossing corners get index -1 because they match no original vertex.
				indexInfoMod[k] = -1;
				k++;
			}
		} // end for j

		// -------------------------------------------------------------------
		// Copy modified arrays into given arrays.
		numRealCor = k;
		for (j1=0; j1<k; j1++) {
			vd[j1].copyArray(vdMod[j1]);
			indexInfo[j1] = indexInfoMod[j1];
			if (texClip != null)
				texClip[j1].copyArray(texClipMod[j1]);
			if (cv!= null && cvMod!= null) {
				for (j2=0; j2<3; j2++)
					cv[j1][j2] =
							cvMod[j1][j2];
			}
			if (lightVal!= null && lightValMod!= null) {
				for (j2=0; j2<6; j2++)
					lightVal[j1][j2] =
							lightValMod[j1][j2];
			}
		}
		return numRealCor;
	}

	public boolean isSpecial() {
		return m_bSpecial;
	}

    //----------------------------------------------------------------------

	/**
	 * Fills a polygon into the pixel buffer: the boundary is discretized edge by edge,
	 * then the interior is drawn scanline by scanline between the left and right arcs.
	 */
	private void drawElementTexture_(int x[], int y[], int z[],
        int size, int[][] colors, float[][] light, PdVector[] tex) {

		int yMIN=0;
		boolean limitFlp;
		int xi0, yi0, xi1, yi1;
		int dir=0;
		int[] colData0=null, colData1=null;
		float[] lightData0=null, lightData1=null;
		PdVector texA=null, texB=null;
		int max=0;
		int initPt=0;

		// find the lowest point of the element ...
		yMIN=y[initPt];
		for (int i=1; i<size; i++) {
			// Ties on the smallest y go to the vertex whose successor has a larger y, so the walk
			// starts at the beginning of a rising edge.
			if ((y[i]<yMIN) || ((y[i]==yMIN)&&(y[(i+1)%size]>y[i]))) {
				yMIN=y[i];
				initPt=i;
			}
		}

		xi0=x[initPt];
		yi0=y[initPt];
		xi1=x[(initPt+1)%size];
		yi1=y[(initPt+1)%size];
        int lastX = x[(initPt + size - 1) % size];
        int lastY = y[(initPt + size - 1) % size];

        // Twice the signed area of the triangle formed by the start vertex and its next and
        // previous neighbours. For start (0,0), next (2,1) and previous (-1,2) it gives 2*2 +
        // (-1)*(0-1) - 1*0 = 5, so limitFlp is false. A negative value flips every left and right
        // test below.
        limitFlp=((xi1*(lastY-yi0)+lastX*(yi0-yi1)-(lastY-yi1)*xi0)<0);
		// ... test orientation of the polygon

		m_bndIdentifier.setEntry(0, 0);

	 for (int i=0; i<size; i++) {

	    int idx0 = (initPt + i)%size;
	    int idx1 = (idx0+1)%size;

	    boolean limits, oppLimits;
		if (limitFlp) {
            limits = x[idx1] < x[idx0];
            oppLimits = x[idx1] > x[idx0];
		} else {
        	limits = x[idx1] > x[idx0];
        	oppLimits = x[idx1] < x[idx0];
		}

    	xi0=x[idx0];
		yi0=y[idx0];
		xi1=x[idx1];
		yi1=y[idx1];

		int dx = xi1-xi0;
		int dy = yi1-yi0;

		if ( Math.abs(dx)<Math.abs(dy) ) {
			if ((limitFlp&&(xi0>xi1))||
				((!limitFlp)&&(xi0<xi1))) {

				if ((limitFlp&&(yi0>yi1))||
				((!limitFlp)&&(yi0<yi1))) dir=NEE;
				else dir=NWW;
			}
			else {
				if ((limitFlp&&(yi0<yi1))||
				((!limitFlp)&&(yi0>yi1))) dir=SWW;
				else dir=SEE;
			}
		}
		else {
			if ((limitFlp&&(xi0>xi1))||
			((!limitFlp)&&(xi0<xi1))) {
				if ((limitFlp&&(yi0>yi1))||
				((!limitFlp)&&(yi0<yi1))) dir=NNE;
				else dir=NNW;
			}
			else {
				if ((limitFlp&&(yi0<yi1))||
				((!limitFlp)&&(yi0>yi1))) dir=SSW;
				else dir=SSE;
			}
		}

        // Vertex colors, light and texture are read only in their mode, so these arrays may be
        // null otherwise.
        if((m_bShowSmoothShading)) {
			colData0 = colors[idx0];
        	colData1 = colors[idx1];
        }
		if((m_bShowSmoothLighting)) {
			lightData0 = light[idx0];
        	lightData1 = light[idx1];
		}
        if((m_bShowTexture)) {
        	texA=tex[idx0];
        	texB=tex[idx1];
        }

	    // max carries the running number of boundary points across edges; each call appends to the
	    // shared buffers and returns the new total.
	    max = discretizeBndEdge(xi0, yi0, z[idx0], xi1, yi1, z[idx1], colData0, colData1, m_colDestBnd, lightData0, lightData1, m_lightDestBnd, texA, texB, m_faceTextureBnd, m_faceDestBnd, max, m_bShowCurrEdge, limits, oppLimits, limitFlp, dir);

        // A failed edge abandons the whole element, so nothing is filled.
        if (max==-1) return; //edge discretization failed
	}

	if (max==0) return; //empty line or single point

	// Each pass advances iL by one. For example, max=10 gives 6 passes, about half the boundary
	// plus one.
	int n8=(int) ((max+2)/2.);
	int iL=0;
	int iR=0;
	int yL1=-1, zL1=0;
	int yR1=0, zR1=0;
    int xMd, xMd1;

	// drop a doubled last point on the bottom row ...
	if ( (m_faceDestBnd[max-1].m_data[1] == m_faceDestBnd[0].m_data[1]) && (m_faceDestBnd[max-1].m_data[1] == m_faceDestBnd[max-2].m_data[1]) ) {
		//both x's on one floor
		if ( Math.abs( (m_faceDestBnd[max-1].m_data[0]-m_faceDestBnd[0].m_data[0]) )
		     <= Math.abs( (m_faceDestBnd[max-2].m_data[0]-m_faceDestBnd[0].m_data[0]) ) ) {
			max--; // jump the double point ...

		}
	}

	// decide: start with arch left or right ...
	if (m_faceDestBnd[max-1].m_data[1]==m_faceDestBnd[0].m_data[1]) iR=max-1;

	// determine the next point ....
	if (m_faceDestBnd[0].m_data[1]==m_faceDestBnd[1].m_data[1]) {
		if (m_faceDestBnd[max-1].m_data[1]==m_faceDestBnd[0].m_data[1]) {
			 // avoid right angle by accessing second element
			 if ( Math.abs( (m_faceDestBnd[max-1].m_data[0]-m_faceDestBnd[0].m_data[0]) )
		     <= Math.abs( (m_faceDestBnd[max-1].m_data[0]-m_faceDestBnd[1].m_data[0]) ) ) iL=1;
		}
		else iL=1;
	}

	// iL walks forward from the start of the boundary list and iR walks backward from its end, so
	// each pass spans one row between the two arcs.
	for (int n7=0; n7<n8; n7++) {

		int colM0=0, colM1=0;
        xMd=m_faceDestBnd[iL].m_data[0];
        if (!(m_bShowCurrEdge)) {
            colM0=m_faceDestBnd[iL].m_data[3];
        }
		// skip points on rows already drawn
		if (m_faceDestBnd[iL].m_data[1]<=yL1 || m_faceDestBnd[iL].m_data[1]<0) {
			iL++;
			continue;
		}
		yL1=m_faceDestBnd[iL].m_data[1];
		// Rows below 0 were already skipped, so this break fires once the left arc leaves the
		// image.
		if (yL1<0 || yL1>=m_imgHeight) break;
		zL1=m_faceDestBnd[iL].m_data[2];

		while (m_faceDestBnd[iR].m_data[1]<yL1 && 0<iR) iR--;

		if (iR<0) break;

        xMd1=m_faceDestBnd[iR].m_data[0];
        if (!(m_bShowCurrEdge)) {
            colM1=m_faceDestBnd[iR].m_data[3];
        }
		yR1=m_faceDestBnd[iR].m_data[1];
		zR1=m_faceDestBnd[iR].m_data[2];

        // change the next limit ...
        if (yR1<0 || yR1>=m_imgHeight) yR1=yL1;
        // A right point outside the image or display takes the left row, so the scanline stays
        // horizontal.
        if (yR1<0 || yR1>=m_dispSize.height) yR1=yL1;

        if (m_bShowTexture) {
        drawScanline(xMd, yL1, zL1, xMd1, yR1, zR1, m_colDestBnd[iL], m_colDestBnd[iR], m_lightDestBnd[iL], m_lightDestBnd[iR], m_faceTextureBnd[iL].m_data, m_faceTextureBnd[iR].m_data, colM0, colM1 );
        } else {
        drawScanline(xMd, yL1, zL1, xMd1, yR1, zR1, m_colDestBnd[iL], m_colDestBnd[iR], m_lightDestBnd[iL], m_lightDestBnd[iR], null, null, colM0, colM1);
        }

        iL++;
        if (iR==0) iR=max-1;
        else iR--;
	}

	// restore the alpha of boundary pixels still carrying the mark color
	int _count = m_bndIdentifier.getEntry(0);
	// Pixels whose top byte still equals m_colMark get the element alpha and keep their RGB. For
	// example, 0xfe336699 becomes 0xff336699 when m_alpha is 0xff000000.
	for (int k=1;k<_count;k++)
	{
		int idx = m_bndIdentifier.m_data[k];
		if ((m_pixData[idx]&0xff000000) == m_colMark)
			m_pixData[idx] = m_alpha | (m_pixData[idx]&0x00ffffff);
	}
}

///////////////////////////////////////////////////////////////////////////////////////
// protected methods
///////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Computes a curve parallel to the given polyline at the given distance.
	 * Returns false for edges shorter than the distance or for nearly degenerate angles.
	 */
	protected boolean getParallelCurve(
		int xNew[], int yNew[],
		int x[], int y[],
		int size,
		double distance,
		boolean closed,
		boolean left){

		double ny=0, nx=0, phi1=0, dx=0, dy=0, dxy=0;
		double ab=0, epsK=0.2;
		double[] edgeAngle;
		double[] ptAngle;
		int i=0;

		// An open curve has size-1 edges; a closed one adds the edge from the last point back to
		// the first.
		int loops=size-1;
		if (closed) loops++;

		edgeAngle=new double[loops];
		ptAngle=new double[size];

		for (i=0; i<loops; i++) {
			edgeAngle[i]=0;
			dx=x[(i+1)%size]-x[i];
			// y is negated because screen y grows downward, so the angles run counterclockwise on
			// screen.
			dy=y[i]-y[(i+1)%size];

			// omit short edges ... !!!
			if ((Math.abs(dx)+Math.abs(dy))<Math.abs(distance)) return false;

			if (x[(i+1)%size]==x[i]) {
				if (dy>0) edgeAngle[i]=(Math.PI/2.);
				else edgeAngle[i]=(-Math.PI/2.);
			} else {
				// atan only covers (-pi/2, pi/2), so a leftward edge is shifted by pi into the
				// correct half plane.
				edgeAngle[i]=Math.atan(dy/dx);
				if (x[(i+1)%size]<x[i]){
					if (dy>0) edgeAngle[i]+=Math.PI;
					else edgeAngle[i]-=Math.PI;
				}
			}

			// Angles are normalised into [0, 2pi); for example, -pi/4 becomes 7pi/4.
			if (edgeAngle[i]>=0.) edgeAngle[i]=edgeAngle[i];
			else edgeAngle[i]=2*Math.PI+edgeAngle[i];
		}

		if ((closed)&&size>2) {
			for (i=0; i<size; i++) {
				// The vertex direction is the mean of the two adjacent edge angles, turned by
				// -pi/2.
				ptAngle[i]=( edgeAngle[(i-1+size)%size] +
				edgeAngle[i] -Math.PI)/2.;

				ab=Math.abs(edgeAngle[(i-1+size)%size]-edgeAngle[i]);
				// Near-collinear corners and reversals within 0.2 rad are rejected, because the
				// offset there would grow without bound.
				if ((ab<epsK)||
				(Math.abs(ab-Math.PI)<epsK)||
				(Math.abs(ab-2*Math.PI)<epsK)||
				(Math.abs(ab-3*Math.PI)<epsK)) return false;
				// Once the angle difference reaches pi, the mean points to the other side, so it
				// is turned by pi.
				if (Math.abs(ab)>=Math.PI) ptAngle[i]+=Math.PI;
			}
		} else {

			for (i=1; i<size-1; i++) {
				ptAngle[i]=( edgeAngle[i-1] +
				edgeAngle[i] -Math.PI)/2.;
				ab=Math.abs(edgeAngle[i-1]-edgeAngle[i]);
				if ((ab<epsK)||
				(Math.abs(ab-Math.PI)<epsK)||
				(Math.abs(ab-2*Math.PI)<epsK)||
				(Math.abs(ab-3*Math.PI)<epsK)) return false;
				if (ab>=Math.PI) ptAngle[i]+=Math.PI;
			}

			ptAngle[0]=(edgeAngle[0] -Math.PI/2);
			ptAngle[size-1]=(edgeAngle[size-1] -Math.PI/2);
		}

		for (i=0; i<size; i++) {
			nx=Math.sin(ptAngle[i]);
			ny=Math.cos(ptAngle[i]);
			dxy=distance;
			ab=(edgeAngle[(i-1+size)%size]-edgeAngle[i])/2.;
			// phi1 is half the corner angle. Dividing by its sine keeps both offset edges at the
			// given distance: a right angle gives sin(pi/4)=0.707 and an offset of 1.41 times the
			// distance.
			phi1=Math.min(Math.PI/2.-ab, Math.PI/2.+ab);

			// Below a sine of 0.2 the distance is left unscaled, which caps the growth at five
			// times.
			if (Math.abs(Math.sin(phi1))>epsK)
				dxy/=Math.abs(Math.sin(phi1));
			if (left)	{
				xNew[i]=(int) (x[i]-(dxy*ny));
				yNew[i]=(int) (y[i]+(dxy*nx));
			} else {
				xNew[i]=(int) (x[i]+(dxy*ny));
				yNew[i]=(int) (y[i]-(dxy*nx));
			}
		}

		return true;
	}

///////////////////////////////////////////////////////////////////////////////////////
// public methods
///////////////////////////////////////////////////////////////////////////////////////

  /**
   * set several label colors
   */

  public void setLabelColors(Color colors[]) {
	int i=0;

	// At least seven colors are required; only the first seven are taken, by reference.
	if (colors==null || colors.length<7) {
	  PsDebug.warning("missing font colors");
	  return;
	}

	while (i<7) {
	  m_labelColor[i]=colors[i];
	  i=i+1;
	}
  }

  /**
   * Set vertex normal size
   * this is a global scaling factor which changes the length of all vertex normals
   * the scaling factor can be positive and negative or zero
   * values above 1 are mapped to 2*value-1
   * @param value the new size factor
   */
  public void setGlobalVertexNormalSize(double value) {
	m_globalVertexNormalSize=value;
	// For example, 3 becomes 5; values up to 1 stay unchanged, so the mapping is continuous at 1.
	if (m_globalVertexNormalSize>1) m_globalVertexNormalSize=2*value-1;
  }

  /**
   * Set edge size
   * this is a global scaling factor which changes the length of all edges
   * the scaling factor can be positive and negative or zero
   * values above 1 are mapped to 2*value-1
   * @param value the new edge size factor
   */
  public void setGlobalEdgeSize(double value) {
	m_globalEdgeSize=value;
	if (m_globalEdgeSize>1) m_globalEdgeSize=2*value-1;
  }

  /**
   * Set element normal size
   * this is a global scaling factor which changes the length of all element normals
   * the scaling factor can be positive and negative or zero
   * values above 1 are mapped to 2*value-1
   * @param value the new size factor
   */
  public void setGlobalElementNormalSize(double value){
	m_globalElementNormalSize=value;
	if (m_globalElementNormalSize>1) m_globalElementNormalSize=2*value-1;
  }

  public void setTagVertex(int index, int tag) {
  	// The tag goes to both the local vertex and m_geometry; m_geometry must be non-null here.
  	m_vertex[index].setTag(tag);
  	m_geometry.setTagVertex(index, tag);
  }

  protected int addGeometryVertex(PdVector v) {
	setNumVertices(m_numVertices+1);
	setVertex  (m_numVertices-1, v);

  	// The returned index comes from m_geometry, not from the local vertex array.
  	return m_geometry.addVertex(v);
  }

	/** Set modelling matrix to transform geometry given in object coordinates into world coordinates.
	 * @param trans complete transformation matrix including translation rotation, scaling.
	 */
	public void setModelMatrix (PdMatrix trans) {
	  super.setModelMatrix(trans);
	  // m_geometry may still be null here, so the matrix is forwarded only when it exists.
	  if(m_geometry != null) {
	  	m_geometry.setModelMatrix(trans);
	  }
	}

	/** Set ambient matrix to transform geometry given in world coordinates
	 * relative to some ambient world coordinate system.
	 * @param trans affine transformation matrix including translation and rotation (no scale).
	 * @param inverse inverse of affine transformation matrix.
	 */
	public void setAmbientMatrix (PdMatrix trans, PdMatrix inverse) {
	  super.setAmbientMatrix(trans, inverse);
	  if(m_geometry != null) {
	  	m_geometry.setAmbientMatrix(trans, inverse);
	  }
	}

	/**
	 * Set a new PiVector of polygons and recompute the number of polygon edges.
	 * @param polygons array of new polygons
	 */
	public void setPolygons(PiVector[] polygons) {
		super.setPolygons(polygons);
		// The edge count depends on the polygons and must be recomputed whenever they are
		// replaced.
		computeNumPolygonEdges();
	}

 /**
   * Set global polygon size
   * this is a global scaling factor which changes the length of all polygons
   * the scaling factor can be positive and negative or zero
   * @param size the new size factor
   */
  public void setGlobalPolygonSize(double size) {
	m_globalPolygonSize = size;
  }


	/**
	 * Set global polygon normal size
	 * this is a global scaling factor which changes the length of all polygon normals
	 * the scaling factor can be positive and negative or zero
	 * values above 1 are mapped to 2*size-1
	 * @param size the new size factor
	 */
  public void setGlobalPolygonNormalSize(double size){
	m_globalPolygonNormalSize = size;
		if (m_globalPolygonNormalSize>1)
			m_globalPolygonNormalSize=2*size-1;
	}

	/** Tags every polygon which has at least one transformed vertex
	  * inside the selection rectangle.*/
	protected void tagPolygons(Rectangle rect) {
		int big   = getNumPolygons();
		if(big == 0)	// No polygons
			return;
	
		for (int i=0; i<big; i++) {
			int size = m_polygon[i].getSize();
			for (int j=0; j<size; j++) {
				int k = m_polygon[i].m_data[j];
				// m_vertexTrans must already hold the screen positions, indexed like the polygon
				// vertices. Tags are only set here, never cleared.
				if (rect.contains(m_vertexTrans[k].m_data[0], m_vertexTrans[k].m_data[1])) {
					m_polygon[i].setTag(1);
					m_geometry.setTagPolygon(i, 1);
				   	// if any vertex of the polygon is in the given rectangle,
					// we get out to test another polygon
					break;
				}
			}
		}
	}


	/**
	 * draw a vector tip in the color for real or vitual drawing
	 * @ param g graphics area to draw on
	 * @ param width the width of the vector
	 * @ param p0x, p0y starting points of the vector
	 * @ param p1x, p1y end points of the vector
	 * @ param (the length of the vector scales also the length of the arrow)
	 */

	private void drawVectorTipAny(Graphics g, int width, int p0x, int p0y, int z0,
									int p1x, int p1y, int z1, boolean realColors,Color color) {
	  double a=p1x-p0x, b=p1y-p0y, c=z1-z0;
	  double rr=a*a+b*b;
	  double factor=1.;
	  double hh=width+4*m_offFac;

	  // Integer deltas make rr<1 mean a zero-length vector, which gets no tip.
	  if (rr<1) return;
	  if ((width>3)&&(m_offFac>1)) hh=width+4*m_offFac*0.8;

	  // The tip length is 2*hh/pi*atan(rr/50/offFac^2), which approaches hh for long vectors and
	  // shrinks for short ones. In virtual mode atan(8) gives a fixed 0.92*hh; for example, width
	  // 1 and offFac 1 give hh=5 and a tip about 4.6 long.
	  if (realColors)  factor=2*hh/Math.PI/Math.sqrt(rr)*Math.atan(rr/50./m_offFac/m_offFac);
	  else factor=2*hh/Math.PI/Math.sqrt(rr)*Math.atan(8);

	  a=(int) (factor*a);
	  b=(int) (factor*b);
	  c=(int) (factor*c);

	  // The two barbs are the reversed direction rotated by plus and minus 45 degrees and scaled
	  // by sqrt(2).
	  drawLineAny(g, width, p1x, p1y, z1, p1x+(int) (-a+b), p1y+(int) (-a-b), z1-(int) c, color, width>3*m_offFac);
	  drawLineAny(g, width, p1x, p1y, z1, p1x+(int) (-a-b), p1y+(int) (a-b), z1-(int) c, color, width>3*m_offFac);
	}


	/**
	 * draw an element into the z-buffer with the given element color;
	 * smooth shading and lighting are switched off while no vertex data is given
	 */

	private boolean drawElementZBuffer(int[] x, int[] y, int[] z, int size,
		int[][] colors, int color, float[][] light, PdVector[] tex) {

		// The element color always takes the current alpha, replacing its own top byte.
		m_currElementCol=m_alpha | (color & 0xffffff);

		boolean b=m_bShowSmoothShading;
		// Smooth modes are switched off while their data is missing and restored afterwards, so
		// the caller's flags persist.
		if (colors==null) m_bShowSmoothShading=false;
		boolean b2=m_bShowSmoothLighting;
		if (light==null) m_bShowSmoothLighting=false;

		drawElementTexture_(x, y, z, size, colors, light, tex);

		m_bShowSmoothLighting=b2;
		m_bShowSmoothShading=b;

		return true;
	}

	/**
	 * draw an fat line
	 * @ param g graphics area to draw on
	 * @ param width the width of the line
	 * @ param p0x, p0y starting points of the line
	 * @ param p1x, p1y end points of the line
	 * @ param realColors also draw round caps at both ends
	 */

	protected void drawLineThick(Graphics g, int width, int p0x, int p0y,
		int p1x, int p1y, boolean realColors) {

	  float v1x=p1x-p0x, v1y=p0y-p1y;
	  float b=0, dx=0, dy=0;
	  b=(float) Math.sqrt(v1x*v1x+v1y*v1y);
	  // Coincident endpoints avoid a division by zero but give a degenerate polygon.
	  if (b<1e-10) b=1.f;

	  // (dx,dy) is the half-width normal. For p0=(0,0), p1=(10,0) and width 4 it is (0,-2), giving
	  // corners at y=2 and y=-2.
	  dx=(width/2.f *(v1y/b));
	  dy=(width/2.f *(-v1x/b));

	  // These corner buffers are shared fields, so concurrent calls would overwrite each other.
	  xCorner[0] = ((int) (p0x +dx));
	  xCorner[1] = ((int) (p1x +dx));
	  xCorner[2] = ((int) (p1x -dx));
	  xCorner[3] = ((int) (p0x -dx));

	  yCorner[0] = ((int) (p0y -dy));
	  yCorner[1] = ((int) (p1y -dy));
	  yCorner[2] = ((int) (p1y +dy));
	  yCorner[3] = ((int) (p0y +dy));

	  g.fillPolygon(xCorner, yCorner, 4);

	  if (realColors) {
		int center=(int) (width/2.f);
		// The caps are PS_ZOOM pixels narrower than the line width.
		g.fillOval(p0x-center, p0y-center, width-PS_ZOOM, width-PS_ZOOM);
		g.fillOval(p1x-center, p1y-center, width-PS_ZOOM, width-PS_ZOOM);
	  }
	}

	protected void clearMIS() {
		// delete memory image source if existing ...
  		m_imgWidth=0;
  		m_imgHeight=0;
  		m_pixData=null;
	}
}
