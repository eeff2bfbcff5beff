package jv.viewer;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvLightIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.P_Vector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public final class PvDisplay extends Canvas implements PvDisplayIf, Runnable,
		KeyListener, MouseListener, MouseMotionListener, ActionListener,
		Serializable {

	/**
	 * Flag if the license has been checked.
	 */
	protected static boolean m_bLicenseChecked = false;

	/**
	 * License key.
	 */
	protected static String m_license = null;

	// ///////////////////////////////////////////////////////////////////////////
	// internal flags
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * The mouse was pressed and quickly released.
	 */
	protected static final int MOUSE_PICKED = 101;

	/**
	 * The mouse was moved while pressed.
	 */
	private static final int MOUSE_DRAGGED = 102;

	/**
	 * The mouse was released.
	 */
	private static final int MOUSE_RELEASED = 103;

	// ///////////////////////////////////////////////////////////////////////////
	// display modes
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * View mouse mode: Orbit camera.
	 */
	public static final int M_MODE_ORBIT = 0;

	/**
	 * View mouse mode: Zoom camera.
	 */
	public static final int M_MODE_SCALE = 1;

	/**
	 * View mouse mode: Zoom in on selected rectangle.
	 */
	public static final int M_MODE_SCALE_RECT = 2;

	/**
	 * View mouse mode: Translate camera in x, y direction rotation.
	 */
	public static final int M_MODE_TRANS = 3;

	/**
	 * View mouse mode: Translate camera in x, z direction instead of x, y.
	 */
	public static final int M_MODE_TRANS_Z = 4;

	/**
	 * Mouse mode: Pick a vertex.
	 */
	public static final int M_MODE_PICK = 5;

	/**
	 * Mouse mode: First pick to set center.
	 */
	public static final int M_MODE_INITIAL_PICK = 6;

	/**
	 * Mouse mode: Highlight mark box.
	 */
	public static final int M_MODE_HIGHLIGHT = 7;

	/**
	 * Mouse mode: Pick vertices for temporary display.
	 */
	public static final int M_MODE_DISPLAY_PICK = 8;

	/**
	 * Mouse mode: Tag or untag vertices in selected area.
	 */
	public static final int M_MODE_MARK = 9;

	/**
	 * Element mouse mode: tag dPolygons or Elements in a geometry.
	 */
	public static final int M_MODE_MARK_ELEMENTS = 10;

	/**
	 * Element mouse mode: untag dPolygons or Elements in a geometry.
	 */
	public static final int M_MODE_UNMARK_ELEMENTS = 11;

	/**
	 * Mouse mode: Untag vertices in selected area.
	 */
	public static final int M_MODE_UNMARK = 12;

	/**
	 * Mouse mode: Add closest vertex of currently active geometry.
	 */
	public static final int M_MODE_ADD = 13;

	/**
	 * Mouse mode: Delete geometry.
	 */
	public static final int M_MODE_DELETE = 14;

	/**
	 * Mouse mode: Duplicate vertex or geometry.
	 */
	public static final int M_MODE_DUPLICATE = 15;

	/**
	 * Mouse mode: Create Element when MouseDragged event happened.
	 */
	private static final int M_MODE_ADD_ELEMENT = 16;

	/**
	 * View mouse mode: Translate camera vertical.
	 */
	private static final int M_MODE_VERTICAL = 17;

	/**
	 * View mouse mode: Fly into scene.
	 */
	private static final int M_MODE_FLY = 18;

	/**
	 * Mouse mode: Pick vertex for url display.
	 */
	private static final int M_MODE_URL = 19;

	/**
	 * Mouse mode: Displays detail of selected vertex.
	 */
	private static final int M_MODE_DETAIL = 20;

	// ///////////////////////////////////////////////////////////////////////////
	// image handling
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Path which is searched for resources.
	 */
	protected String m_searchPath[];

	/**
	 * Default image file for background image.
	 */
	public String m_defBackgroundImageFile = "images/jvBackground.jpg";

	/**
	 * Image file for background image.
	 */
	public String m_backgroundImageFile;

	/**
	 * Default image file for foreground image.
	 */
	public String m_defForegroundImageFile = "images/jvFrameDefault_sgl.gif";

	/**
	 * Image file for foreground image.
	 */
	public String m_foregroundImageFile;

	// ///////////////////////////////////////////////////////////////////////////
	// scene flags
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * For 3d paintOffscreen use flag = 137438953472L
	 */
	protected static final long PAINT_3DLOOK = 0x2000000000L;

	/**
	 * For geometric coordinates related to standard cube and focal length.
	 */
	protected static final long PAINT_ADAPTIVE_SIZE = 0x4000000000L;

	/**
	 * For paintOffscreen all dPolygons (transparent or not) without depth sort
	 * flag = 1L
	 */
	protected static final long PAINT_ALL = 0x00000001L;

	/**
	 * For paintOffscreen scene in all viewers flag = 134217728L
	 */
	protected static final long PAINT_ALL_VIEWS = 0x08000000L;

	/**
	 * For anti-aliasing rendering flag = 64L
	 */
	protected static final long PAINT_ANTIALIAS = 0x00000040L;

	/**
	 * For scene update during animation. flag = 262144L
	 */
	protected static final long PAINT_ANIMATION = 0x00040000L;

	/**
	 * For paint focus frame when focus is given to viewer flag = 268435456L
	 */
	protected static final long PAINT_FOCUS_ENABLED = 0x10000000L;

	/**
	 * For current viewer has focus frame. flag = 536870912L
	 */
	protected static final long PAINT_FOCUS = 0x20000000L;

	/**
	 * For use integer values for pick box. flag = 1073741824L
	 */
	protected static final long PAINT_INTEGER_PICK = 0x40000000L;

	/**
	 * For paint Axes flag = 1024L
	 */
	protected static final long PAINT_AXES = 0x00000400L;

	/**
	 * For paint background color flag = 2L
	 */
	protected static final long PAINT_BACKGROUND = 0x00000002L;

	/**
	 * For paint background image flag = 32L
	 */
	protected static final long PAINT_BACKGROUND_IMAGE = 0x00000020L;

	/**
	 * For paint foreground image flag = 67108864L
	 */
	protected static final long PAINT_FOREGROUND_IMAGE = 0x04000000L;

	/**
	 * For paint boundary box flag = 128L
	 */
	protected static final long PAINT_BNDBOX = 0x00000080L;

	/**
	 * For paint small Border flag = 4L
	 */
	protected static final long PAINT_BORDER = 0x00000004L;

	/**
	 * For paint center flag flag = 16384L
	 */
	protected static final long PAINT_CENTER = 0x00004000L;

	/**
	 * For paintOffscreen clear screen flag = 8192L
	 */
	protected static final long PAINT_CLEAR_SCREEN = 0x00002000L;

	/**
	 * For paint copyright flag = 524288L
	 */
	protected static final long PAINT_COPYRIGHT = 0x00080000L;

	/**
	 * For paint move coordinate cross flag = 16L
	 */
	protected static final long PAINT_CROSS = 0x00000010L;

	/**
	 * For use depth cue for rendering flag = 4194304L
	 */
	protected static final long PAINT_DEPTHCUE = 0x00400000L;

	/**
	 * For paint detail details flag = 549755813888L
	 */
	protected static final long PAINT_DETAIL = 0x8000000000L;

	/**
	 * For double buffered painting. flag = 16777216L
	 */
	protected static final long PAINT_DOUBLE_BUFFER = 0x01000000L;

	/**
	 * For paint aura around edges. flag = 2097152L
	 */
	protected static final long PAINT_EDGE_AURA = 0x00200000L;

	/**
	 * For paint each edge of each polygon only once. flag = 1048576L
	 */
	protected static final long PAINT_EDGES_ONCE = 0x00100000L;

	/**
	 * For paint a frame around the scene. flag = 512L
	 */
	protected static final long PAINT_FRAME = 0x00000200L;

	/**
	 * For paint a 2d or 3d grid, depending on camera type and data dimension.
	 * flag = 32768L
	 */
	protected static final long PAINT_GRID = 0x00008000L;

	/**
	 * For paint camera position simulated by special kind of geometry with
	 * camera position as vertex. flag = 34359738368L
	 */
	protected static final long PAINT_CAMERA = 0x800000000L;

	/**
	 * For paint interest point simulated by special kind of geometry with
	 * interest point as vertex. flag = 68719476736L
	 */
	protected static final long PAINT_INTEREST = 0x1000000000L;

	/**
	 * For paint inforamtion about selected element. flag = 256L
	 */
	protected static final long PAINT_INFO = 0x00000100L;

	/**
	 * For paint position of selected light. flag = 8388608L
	 */
	protected static final long PAINT_LIGHT = 0x00800000L;

	/**
	 * For paint position of selected magnet. flag = 4096L
	 */
	protected static final long PAINT_MAGNET = 0x00001000L;

	/**
	 * For use painter's algorithm to sort the dPolygons. flag = 65536L;
	 */
	protected static final long PAINT_PAINTERS = 0x00010000L;

	/**
	 * For use clipping to cut the scene at given boundaries flag = 17179869184L
	 */
	protected static final long PAINT_CLIP = 0x400000000L;

	/**
	 * For recompute clipping boundaries according to current bndbox flag =
	 * 2199023255552L
	 */
	protected static final long PAINT_CLIP_AUTO_BOUNDS = 0x20000000000L;

	/**
	 * For clip at given clipping boundaries. flag = 4294967296L
	 */
	protected static final long PAINT_CLIP_BOUNDS = 0x100000000L;

	/**
	 * For use box ratios from global bndbox. flag = 8589934592L
	 */
	protected static final long PAINT_BOX_RATIO = 0x200000000L;

	/**
	 * For paintOffscreen with PvExtGraphics if geometrically possible.
	 */
	protected static final long PAINT_EXT_RENDER = 0x02000000L;

	/**
	 * For paint a simple default model. flag = 2048L
	 */
	protected static final long PAINT_SINGLE = 0x00000800L;

	/**
	 * For paint title flag = 2147483648L
	 */
	protected static final long PAINT_TITLE = 0x80000000L;

	/**
	 * For paint jvx url flag = 1099511627776L
	 */
	protected static final long PAINT_URL = 0x10000000000L;

	/**
	 * For use z-buffer for rendering flag = 131072L
	 */
	protected static final long PAINT_ZBUFFER = 0x00020000L;

	/**
	 * For paint zoom flag factor = 8L
	 */
	protected static final long PAINT_ZOOM = 0x00000008L;

	// ///////////////////////////////////////////////////////////////////////////
	// state flags
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Reset current geometry to center and frame.
	 */
	protected static final int M_MODE_RESET = 0;

	/**
	 * Set current picked vertex as center of current geometry.
	 */
	protected static final int M_MODE_CENTER = 1;

	/**
	 * Set current picked vertex as center of interest.
	 */
	protected static final int M_MODE_FOCUS = 2;

	/**
	 * Initial state.
	 */
	protected static final int M_MODE_START = 3;

	/**
	 * Last state.
	 */
	protected static final int M_MODE_STOP = 4;

	/**
	 * Direct selection mode. Action happens first time after click.
	 */
	protected boolean m_bDirectSelect = false;

	/**
	 * Flag if mouse is inside viewer Canvas.
	 */
	protected boolean m_bMouseInside = false;

	/**
	 * Flag if mouse button is pressed.
	 */
	protected boolean m_bMouseDown = false;

	/**
	 * Name of Viewer for use in Viewer list.
	 */
	protected String m_name;

	/**
	 * Length of String "name" of Viewer.
	 */
	private int m_nameLength;

	/**
	 * Font for name of Viewer.
	 */
	private Font m_nameFont;

	/**
	 * Updates and repaint is enabled only.
	 */
	protected boolean m_bIsEnabledRepaint;

	/**
	 * Any update is enabled.
	 */
	protected boolean m_bIsEnabledUpdate;

	/**
	 * Possible applet reference. Can be null.
	 */
	private transient Applet m_applet;

	/**
	 * Possible frame reference. Can be null.
	 */
	protected transient Frame m_frame;

	/**
	 * Parent to be informed of updates.
	 */
	protected transient PsUpdateIf m_parent;

	/**
	 * Viewer this display is part of.
	 */
	protected transient PvViewerIf m_viewer;

	/**
	 * Display which stores depth cue flag temporary for x-ray vision.
	 */
	protected boolean m_bSavedDepthcue;

	/**
	 * Ambient and diffuse lighting model_0 , specular lighting model_1
	 */
	protected int LIGHTING_MODEL = 0;

	/**
	 * Hashtable of all lights used by this display.
	 */
	protected Hashtable m_light;

	/**
	 * Current light geometry selected.
	 */
	protected PvLight m_currentLight;

	/**
	 * View panel of current geometry light.
	 */
	protected transient PsPanel m_lightPanel = null;

	/**
	 * Hashtable of all cameras used by this display.
	 */
	protected Hashtable m_camera;

	/**
	 * Current camera geometry selected.
	 */
	protected PvCamera m_currentCamera;

	/**
	 * View panel of current camera.
	 */
	protected transient PsPanel m_cameraPanel = null;

	/**
	 * View panel of displayed info.
	 */
	protected transient PsPanel m_infoPanel = null;

	/**
	 * List of geometries added to display.
	 */
	protected PvScene m_scene;

	/**
	 * Current geometry selected.
	 */
	protected PvGeometry m_currentGeom;

	/**
	 * Name for current geometry frame.
	 */
	private String m_currentFrameName;

	/**
	 * Pseudo geometry currently selected: camera or light geometry or null.
	 */
	protected PgGeometryIf m_geomIf;

	/**
	 * Flag for first action after pick.
	 */
	protected boolean m_bCentered;

	// ///////////////////////////////////////////////////////////////////////////
	// names of all special geometries marking invisible objects (keep this
	// names for uniqueness)
	// ///////////////////////////////////////////////////////////////////////////

	protected static final String GEOM_AXES = "axes frame";

	protected static final String GEOM_AXES_0 = "x-axis";

	protected static final String GEOM_AXES_1 = "y-axis";

	protected static final String GEOM_AXES_2 = "z-axis";

	protected static final String GEOM_BNDBOX = "bndbox";

	protected static final String GEOM_FRAME = "frame";

	protected static final String GEOM_XY_GRID = "xy-grid";

	protected static final String GEOM_CAMERA = "camera position";

	protected static final String GEOM_INTEREST = "camera interes";

	/**
	 * All geometries divided into normal and special category. So just one
	 * normal geometry is current but possibly many special geometries.
	 */
	protected Hashtable m_specialGeom;

	/**
	 * Geometry marking coordinate frame.
	 */
	protected PgJvxSrc m_coordFrame;

	/**
	 * Labels used for axes frame.
	 */
	protected String m_coordFrameLabels[] = { "X", "Y", "Z", "T", "U", "V", "W" };

	/**
	 * High level mode for help message and user decisions.
	 */
	protected int m_mode = M_MODE_ORBIT;

	/**
	 * Current high level mode description for help message and user decisions.
	 */
	protected int m_modeMajor = M_MODE_ORBIT;

	/**
	 * Default high level mode description for help message and user decisions.
	 */
	protected int m_defModeMajor = M_MODE_ORBIT;

	/**
	 * m_bLocalTransform=true transforms the model and uses the world space for
	 * computation. m_bLocalTransform=false transforms the world and uses the
	 * camera space for camera changes.
	 */
	protected boolean m_bLocalTransform;

	/**
	 * Matrices for current camera.
	 */
	protected PvModelCamera m_modelCamera;

	/**
	 * Current transformation mode.
	 */
	protected int m_transformationMode;

	/**
	 * Amount of initially equivalent dimensions.
	 */
	protected int m_ambientDim;

	/**
	 * Current number of dimension.
	 */
	protected int m_ambientSpace = 3;

	/**
	 * Current projection type.
	 */
	protected int m_ambientProj = 0;

	/**
	 * Vector of objects listening for camera changes.
	 */
	protected transient Vector m_cameraListener;

	/**
	 * Vector of objects listening for geometry status changes.
	 */
	protected transient Vector m_geometryListener;

	// ///////////////////////////////////////////////////////////////////////////
	// pick handling
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Vector of objects listening for pick events.
	 */
	protected transient Vector m_pickListener;

	/**
	 * Current PvPickListener having the focus, must be one of m_pickListener.
	 */
	protected transient PvPickListenerIf m_pickFocus;

	/**
	 * Current selected vertex of current geometry.
	 */
	protected int m_pickedVertex;

	/**
	 * Pick box for highlighting.
	 */
	protected PiVector m_pick;

	/**
	 * Rectangular box for marking vertices.
	 */
	protected PiVector m_markBox;

	/**
	 * Current mouse location.
	 */
	protected Point m_mousePos;

	/**
	 * The mouse position, transformed into [-1,1]*[-1,1].
	 */
	protected double m_mouseNormPos[];

	/**
	 * How background image is fit into viewer area: tiled, streched.
	 */
	protected int m_backgroundImageFit;

	/**
	 * Background image file.
	 */
	protected transient Image m_backgroundImage;

	/**
	 * How foreground image is fit into viewer area: tiled, streched.
	 */
	protected int m_foregroundImageFit;

	/**
	 * Foreground image file.
	 */
	protected transient Image m_foregroundImage;

	/**
	 * Image used for offscreen painting.
	 */
	protected transient Image m_imageOff;

	/**
	 * ZBuffer for fast computation.
	 */
	private transient int[][] m_zBuffer;

	// ///////////////////////////////////////////////////////////////////////////
	// geometry information
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * The height of the raw image.
	 */
	protected int m_nHeight = -1;

	/**
	 * The width of the raw image.
	 */
	protected int m_nWidth = -1;

	/**
	 * Size hint: default size.
	 */
	protected static Dimension m_defSize = new Dimension(300, 50);

	/**
	 * Size hint: preferred size.
	 */
	protected static Dimension m_preferredSize;

	/**
	 * The height of the viewers canvas.
	 */
	protected PuInteger m_height;

	/**
	 * The width of the viewers canvas.
	 */
	protected PuInteger m_width;

	/**
	 * The height of the image used for offscreen rendering.
	 */
	protected int m_heightOff = -1;

	/**
	 * The width of the image used for offscreen rendering.
	 */
	protected int m_widthOff = -1;

	/**
	 * The height of the image used for picking.
	 */
	protected int m_heightPick;

	/**
	 * The width of the image used for picking.
	 */
	protected int m_widthPick;

	/**
	 * Flags describing status of scene.
	 */
	protected long m_sceneFlags;

	/**
	 * Flags describing some default scene options.
	 */
	protected long m_sceneDefaults;

	/**
	 * Flags describing some default scene values set at start.
	 */
	protected long m_sceneInitials;

	/**
	 * Default camera.
	 */
	protected int m_cameraDefault;

	/**
	 * Value used for rescaling the J3D-picked point into ps coordinates.
	 */
	protected static float PS_ZOOM = 1000.0f;

	/**
	 * Default foreground color of this viewer.
	 */
	protected PdColor m_foregroundColor;

	/**
	 * Background color of this viewer.
	 */
	protected PdColor m_backgroundColor;

	/**
	 * Default foreground color of main frame.
	 */
	protected Color m_foregroundColorDefault;

	/**
	 * Default background color of main frame.
	 */
	protected Color m_backgroundColorDefault;

	/**
	 * True means show both sides of polygons.
	 */
	protected boolean m_bShowBackface;

	/**
	 * True means use the element information of a clicked vertex to tag the
	 * belonging elements.
	 */
	protected boolean m_bEnableTag;

	/**
	 * Save the use of ZBuffer.
	 */
	private boolean m_bSaveEnableZBuffer;

	/**
	 * Flag if ZBuffer is required for current viewer.
	 */
	protected boolean m_bRequiresZBuffer;

	/**
	 * Flag if fast AntiAliasing is enabled.
	 */
	protected boolean m_bIsEnabledFastAA = true;

	/**
	 * Flag to save current AntiAliasing mode for fast rendering only.
	 */
	protected boolean m_bSaveEnableAntiAlias;

	/**
	 * True means show transparency (two sided surface is shown).
	 */
	private boolean m_bShowTransparency = false;

	/**
	 * True means show smooth shading (normal vectors are interpolated).
	 */
	private boolean m_bShowSmoothShading = false;

	/**
	 * True means show smooth lighting shading (some light vectors are
	 * interpolated).
	 */
	private boolean m_bShowSmoothLighting = false;

	/**
	 * Flag to remember if Z-Buffer was required.
	 */
	private boolean m_bZBufferWasRequired = false;

	/**
	 * Flag if the z-Buffer is used. Save z-buffer flag for fast display. This
	 * is different from PAINT_ZBUFFER which shows the real z-buffer setting.
	 */
	protected boolean m_bEnableFastZBuffer;

	/**
	 * Special thread responsible for animation and repaint.
	 */
	protected transient Thread m_thread;

	/**
	 * Save status of position in viewer drawing.
	 */
	protected boolean m_bDrawing = false;

	// ///////////////////////////////////////////////////////////////////////////
	// Mouse Shift Constraint
	// ///////////////////////////////////////////////////////////////////////////

	protected final static int MOUSE_X_CONSTRAINT = 1;

	protected final static int MOUSE_Y_CONSTRAINT = 2;

	private int m_mouseShiftConstraint;

	protected boolean m_bMouseShiftConstraint = false;

	private int xUp;

	private int yUp;

	private int xDown;

	private int yDown;

	private boolean bDrag = false;

	/**
	 * Sleep time for animation.
	 */
	protected PuInteger m_sleep;

	/**
	 * Flag for calculation of frames per second of current viewing mode.
	 */
	protected boolean m_bFpsEnabled = false;

	/**
	 * Time to set animation to new frame.
	 */
	private long m_period = 2;

	/**
	 * Index for calculation of frames per second of current viewing mode.
	 */
	private int m_pCount;

	/**
	 * Popup menu
	 */
	protected transient PopupMenu m_popup;

	/**
	 * MenuItems of popup menu
	 */
	protected transient MenuItem[] m_menuItem;

	/**
	 * Remember last key pressed.
	 */
	private int m_prevKeyPress = -1;

	/**
	 * Remember last key released.
	 */
	private int m_prevKeyRelease = -1;

	// ///////////////////////////////////////////////////////////////////////////
	// additional scene Datum
	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * The copyright string.
	 */
	private String m_copyright;

	/**
	 * Width of the copyright string.
	 */
	private int m_copyrightLength;

	/**
	 * Font for the copyright String.
	 */
	private Font m_copyrightFont;

	/**
	 * Font for info String.
	 */
	private Font m_infoFont;

	/**
	 * Array for anti-aliase image computation.
	 */
	private transient PiVector m_pixAA;

	/**
	 * MemoryImageSource for anti-aliase image computation.
	 */
	private transient MemoryImageSource m_misAA;

	/**
	 * Image for anti-aliase image computation.
	 */
	private transient Image m_image;

	/**
	 * Zoom factor for anti-aliase image computation.
	 */
	protected int m_offFac = 1;

	/**
	 * Graphics for anti-aliase image computation.
	 */
	private transient Graphics m_gOff;

	// ///////////////////////////////////////////////////////////////////////////
	// Geometry Setting Data Management
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Vertex indices marking edges of axes.
	 */
	protected PiVector m_axesEdge;

	/**
	 * Colors of axes.
	 */
	protected Color m_axesColor[];

	/**
	 * Size of axes.
	 */
	protected PdVector m_axesSize;

	/**
	 * Color of bounding box.
	 */
	protected Color m_bndBoxColor;

	/**
	 * Relative size of corner indicators for boundary box.
	 */
	protected double m_bndBoxSize;

	/**
	 * Default Ratios of width and height of global boundary box.
	 */
	protected PdVector m_defBoxRatio;

	/**
	 * Ratios of width and height of global boundary box.
	 */
	protected PdVector m_boxRatio;

	/**
	 * Default type of clipping bounds.
	 */
	protected int m_defClipBoundsType = 0;

	/**
	 * Type of clipping bounds.
	 */
	protected int m_clipBoundsType;

	/**
	 * Lower bound of clipping area.
	 */
	protected PuDouble m_clipBoundMin[];

	/**
	 * Upper bound of clipping area.
	 */
	protected PuDouble m_clipBoundMax[];

	/**
	 * all used vertices to compute the bnds and center
	 */
	private PdVector m_fullBox[];

	/**
	 * The transformed full box, stored as integer vector.
	 */
	private PiVector m_fullBoxTrans[];

	/**
	 * The boundaryBox transformed into integer Space
	 */
	private PiVector m_boxTrans[];

	/**
	 * Work geometry for camera handling.
	 */
	PgJvxSrc m_cam;

	/**
	 * Work geometry for interest point handling.
	 */
	PgJvxSrc m_int;

	/**
	 * Work vertex.
	 */
	PdVector vTmp = new PdVector(3);

	/**
	 * Geometry for Axes display.
	 */
	protected PgAxes m_axes;

	// ///////////////////////////////////////////////////////////////////////////
	// synchronized camera handling
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * all viewer, this viewer is part of
	 */
	protected transient PvDisplay m_allParentDisp;

	/**
	 * All synchronized viewer part of this viewer (including itself).
	 */
	protected transient PvDisplay m_allDisp[];

	/**
	 * original bnds
	 */
	protected transient Rectangle m_origBnd;

	/**
	 * Current pick event.
	 */
	private PvPickEvent m_currentPick;

	/**
	 * index of current Element
	 */
	private int m_currentElemInd;

	/**
	 * Mouse is currently pressed.
	 */
	private boolean m_bIsMousePressed = false;

	/**
	 * flag when a new pick has happened
	 */
	private boolean m_bFirstAfterPick = true;

	/**
	 * Previous camera steering.
	 */
	private PdVector m_prevSteer = new PdVector(3);

	/**
	 * -1 means no element picked on picked geometry.
	 */
	private int m_pickedElement = -1;

	/**
	 * Save flag indicating if magnet is shown.
	 */
	private boolean m_bShowingMagnetSave = false;

	/**
	 * Temporary flag indicating if magnet is shown.
	 */
	private boolean m_bIsShowingMagnetTmp = false;

	/**
	 * Save flag indicating if vertex points of picked geometry are shown.
	 */
	private boolean m_bSaveShowingVertices = false;

	/**
	 * Flag indicating if vertex points of picked geometry should be glowing.
	 */
	private boolean m_bIsGlowingVertices = false;

	// ///////////////////////////////////////////////////////////////////////////
	// Bounding Box Appearance
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Save flag indicating if bounding box of picked geometry is shown.
	 */
	private boolean m_bSaveShowingBndbox = false;

	/**
	 * Flag indicating if bounding box should be glowing.
	 */
	private boolean m_bIsGlowingBndbox = false;

	// ///////////////////////////////////////////////////////////////////////////
	// Element Creation
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * For element creation.
	 */
	private PiVector m_newElement;

	/**
	 * Speed of camera movement.
	 */
	double speed = 0.01;

	/**
	 * Frames currently used for FPS computation.
	 */
	double fps = 0;

	/**
	 * m_majorModeMessage[] and m_minorModeMessage[] are arrays that hold the
	 * messages describing the mouse modes.
	 */
	protected static final String m_majorModeMessage[] = {
			PsConfig.getMessage(31000),
			PsConfig.getMessage(31001),
			PsConfig.getMessage(31002),
			PsConfig.getMessage(31003),
			PsConfig.getMessage(31004),
			PsConfig.getMessage(31005),
			PsConfig.getMessage(31006),
			PsConfig.getMessage(31007),
			PsConfig.getMessage(31008),
			PsConfig.getMessage(31009),
			PsConfig.getMessage(31010),
			PsConfig.getMessage(31011),
			PsConfig.getMessage(31012),
			PsConfig.getMessage(31013),
			PsConfig.getMessage(31014),
			PsConfig.getMessage(31015),
			PsConfig.getMessage(31016),
	};

	/**
	 * minor message of mouse mode
	 */
	protected static final String m_minorModeMessage[] = {
			PsConfig.getMessage(31017), PsConfig.getMessage(31018),
			PsConfig.getMessage(31019), PsConfig.getMessage(31020),
			PsConfig.getMessage(31021), };

	/**
	 * Gets clipping flag of current camera.
	 * 
	 * @return current clipping flag.
	 */
	public boolean isEnabledClip() {
		// This throws if no current camera is set.
		return m_currentCamera.m_bEnableClip;
	}

	public boolean isClip() {
		return isEnabledClip();
	}

	/**
	 * Draws the outline of the given rectangle.
	 */
	private static void drawPickBox(Graphics g, Rectangle r) {
		if (r == null) {
			PsDebug.warning("missing mark box.");
			return;
		}
		int x1 = r.x + r.width;
		int y1 = r.y + r.height;
		g.drawLine(r.x, r.y, x1, r.y);
		g.drawLine(x1, r.y, x1, y1);
		g.drawLine(x1, y1, r.x, y1);
		g.drawLine(r.x, y1, r.x, r.y);
	}

	/**
	 * ------------------------------------------------------------------------
	 * MouseListener and MouseMotionListener methods
	 * ------------------------------------------------------------------------
	 * 
	 * Mouse has been released in the canvas.
	 * 
	 * @param event
	 *            the MouseEvent causing the mouse release.
	 */
	public void mouseReleased(MouseEvent event) {
		// if flag not already reset.
		if (!m_bIsMousePressed) {
			return;
		}
		// Clearing the flag first makes a second release for the same press return at the guard
		// above.
		m_bIsMousePressed = false;
		m_bMouseDown = false;

		// in case fast AntiAliasing was disabled we have to set it to true
		if (m_bIsEnabledFastAA && isEnabledAntiAlias() != m_bSaveEnableAntiAlias) {
			if (m_bSaveEnableAntiAlias) {
				setEnabledAntiAlias(true);
			}
			repaint();
		}

		// A popup trigger only opens the menu. The mark box, the mouse position and the drag state
		// stay as they were.
		if (event.isPopupTrigger()) {
			showPopupMenu(event);
			return;
		}

		int nX = event.getX();
		int nY = event.getY();
		// Entries 2 and 3 of the mark box hold the release corner. Entries 0 and 1 hold the press
		// corner, so equal pairs mean a click without movement.
		m_markBox.m_data[2] = nX;
		m_markBox.m_data[3] = nY;
		m_mousePos.x = nX;
		m_mousePos.y = nY;

		// A press and release within 2 pixels on either axis does not count as a drag. This
		// compares the previous release with the press, because xUp and yUp are only overwritten
		// below.
		if (Math.abs(xUp - xDown) <= 2 || Math.abs(yUp - yDown) <= 2) {
			bDrag = false;
		}

		// remember mouse release coordinates
		xUp = nX;
		yUp = nY;

		// handling of single pick: nearest vertex
		if (m_mode == M_MODE_INITIAL_PICK) {
			bDrag = false;
			return;
		}

		// handling of pick for temporary display
		if (m_mode == M_MODE_DISPLAY_PICK) {
			bDrag = false;
			return;
		}

		// handling of movement of selection of vertex
		if (m_mode == M_MODE_PICK) {
			// A picked vertex of -1 means nothing is held. Releasing with tag 11 ends the vertex
			// move.
			if ((m_currentGeom != null) && (m_pickedVertex > -1)) {
				m_currentGeom.releaseVertex(m_pickedVertex, 11);
				if (m_geomIf != null)
					m_geomIf.update(m_geomIf);
			}
			bDrag = false;
			return;
		}

		// handling of selection of geometry
		if (m_mode == M_MODE_DELETE) {
			PvPickEvent pEvent = getPickEvent(nX, nY);
			// A release over empty space, or over a pick with no geometry, leaves the scene
			// unchanged.
			if (pEvent == null)
				return;
			PgGeometryIf geom = pEvent.getGeometry();
			if (geom == null)
				return;

			// Axes and bounding box depend on the remaining geometries, so they are recomputed
			// after the removal and before the update.
			removeGeometry(geom);
			if (isShowingAxes())
				this.recomputeAxes();
			if (isShowingBndBox())
				this.recomputeBndBox();
			this.update(this);
			return;
		}

		// handling of vertex selection
		if (m_mode == M_MODE_MARK) {
			if (m_currentGeom != null) {

				// pick a single vertex
				if (m_markBox.m_data[0] == m_markBox.m_data[2]
						&& m_markBox.m_data[1] == m_markBox.m_data[3]) {
					// Without a rectangle, only the vertex nearest the click is tagged.
					m_currentGeom.pickVertex(pick2Offscreen(nX, nY), 1);
				}
				// tag rect on screen
				else {
					m_currentGeom.tagVertices(
							markBox2Offscreen(m_markBox.m_data), 1);
				}
			}
			if (m_geomIf != null)
				m_geomIf.update(m_geomIf); // inform GeomDisplay
			bDrag = false;
			repaint();
			// Listeners are informed before the mark box is cleared, so they receive the final
			// rectangle. The flag true signals tagging and false signals untagging.
			informMarkListener(true, m_geomIf, m_markBox);
			m_markBox.setConstant(0);
			return;
		}

		// tag elements by pick or rect
		if (m_mode == M_MODE_MARK_ELEMENTS) {
			if (m_currentGeom == null)
				return;

			// pick a single element
			if (m_markBox.m_data[0] == m_markBox.m_data[2]
					&& m_markBox.m_data[1] == m_markBox.m_data[3]) {
				// Index -1 means no element lies under the mouse.
				if (m_currentElemInd == -1)
					return;

				// Types 32 and 33 select polygons or elements. A click on an item that already
				// carries tag 1, 12 or 11 clears all three, so a second click untoggles it.
				switch (m_currentGeom.getType()) {
				case 32: // polygons
					P_Vector poly = m_geomIf.getPolygon(m_currentElemInd);
					if (poly == null)
						return;

					// The mode test is always true inside this branch. Only the tag checks decide.
					if (((m_mode == M_MODE_MARK_ELEMENTS) && (poly.hasTag(1)))
							|| (poly.hasTag(12))
							|| (poly.hasTag(11))) {
						poly.clearTag(1);
						poly.clearTag(12);
						poly.clearTag(11);
					}
					break;

				case 33: // elements
					P_Vector elem = m_geomIf.getElement(m_currentElemInd);
					if (elem == null)
						return;

					if (((m_mode == M_MODE_MARK_ELEMENTS) && (elem.hasTag(1)))
							|| (elem.hasTag(12))
							|| (elem.hasTag(11))) {
						elem.clearTag(1);
						elem.clearTag(12);
						elem.clearTag(11);
					}
					break;
				}
			}
			// tag dPolygons or elements by rect
			else {
				switch (m_currentGeom.getType()) {
				// Types 31 and 32 are both tagged as polygons.
				case 31:
				case 32:
					m_currentGeom.tagPolygons(markBox2Offscreen(m_markBox.m_data));
					break;

				case 33:
					m_currentGeom.tagElements(markBox2Offscreen(m_markBox.m_data));
					break;

				// An unknown type returns before the listeners are informed, and the mark box
				// keeps its values.
				default:
					PsDebug.warning("unknown geometry type");
					return;
				}
			}
			if (m_geomIf != null)
				m_geomIf.update(m_geomIf); // inform GeomDisplay
			bDrag = false;
			repaint();
			informMarkListener(true, m_geomIf, m_markBox);
			m_markBox.setConstant(0);
			return;
		}

		// unmodify elements tagged by rect
		if (m_mode == M_MODE_UNMARK_ELEMENTS) {
			if (m_currentGeom != null) {
				// A null current geometry skips untagging, but the listeners are still informed.
				switch (m_currentGeom.getType()) {
				case 32:
					m_currentGeom.untagPolygons(markBox2Offscreen(m_markBox.m_data));
					break;

				case 33:
					m_currentGeom.untagElements(markBox2Offscreen(m_markBox.m_data));
					break;

				default:
					PsDebug.warning("unknown geometry type");
					return;
				}
			}
			if (m_geomIf != null)
				m_geomIf.update(m_geomIf); // inform GeomDisplay
			bDrag = false;
			repaint();
			informMarkListener(false, m_geomIf, m_markBox);
			m_markBox.setConstant(0);
			return;
		}

		// handling of zoom open rectangle
		if (m_mode == M_MODE_SCALE_RECT) {
			bDrag = false;

			// get world coordinates of mark box and compute its center
			PdVector[] vecs = markBox2World(m_markBox);
			// Corners 0 and 2 are opposite corners of the box. Their midpoint is the zoom center,
			// and their distance is the box diagonal.
			PdVector center = PdVector.blendNew(0.5, vecs[0], 0.5, vecs[2]);
			double dist = PdVector.dist(vecs[0], vecs[2]);

			// this might be an arbitrary selection, no area, just one point
			if (dist < 0.0001) {

				if (m_currentPick != null) {
					center.copy(m_currentPick.getVertex());
				}

				m_currentCamera.setInterest(center);
				m_currentCamera.update(m_currentCamera);
				repaint();
				return;
			}

			// focus on the marked area
			m_currentCamera.setInterest(vecs[5]);
			// For a non-zero field of view the fit distance is doubled. For example, a diagonal of
			// 2 gives fit(4.4), or fit(2.2) for a zero field of view. The factor 1.1 leaves a
			// margin around the box.
			if (m_currentCamera.getFieldOfView() != 0) {
				m_currentCamera.setViewDir(vecs[4]);
				m_currentCamera.fit(dist * 1.1 * 2);

			} else {
				m_currentCamera.fit(dist * 1.1);
			}

			/*
			 * fit computes new view and viewInv of currentCamera; in a
			 * transformation mode other than the camera mode they have to be
			 * set into the modelCamera.
			 */
			if (getTransformationMode() != 0) {
				m_modelCamera.setCurrentView(m_currentCamera.m_view,
						m_currentCamera.m_viewInv);
			}

			// update camera to recompute its parameters
			m_currentCamera.update(m_currentCamera);
			updateCameraListener(PvDisplay.MOUSE_RELEASED);
			repaint();
			m_markBox.setConstant(0);
			return;
		}

		// untag vertices by pick or rect
		if (m_mode == M_MODE_UNMARK) {
			if (m_currentGeom != null) {
				// pick a single vertex
				if (m_markBox.m_data[0] == m_markBox.m_data[2]
						&& m_markBox.m_data[1] == m_markBox.m_data[3]) {
					// Releasing tags 1, 12 and 11 removes every tag kind on the picked vertex. A
					// result of -1 means no vertex was found.
					int v = m_currentGeom.pickVertex(pick2Offscreen(nX, nY), 1);
					if (v != -1) {
						m_currentGeom.releaseVertex(v, 1);
						m_currentGeom.releaseVertex(v, 12);
						m_currentGeom.releaseVertex(v, 11);
					}
				}
				// untag rect on screen
				else {
					m_currentGeom.untagVertices(markBox2Offscreen(m_markBox.m_data));
				}
			}

			if (m_geomIf != null)
				m_geomIf.update(m_geomIf); // inform GeomDisplay
			bDrag = false;
			repaint();
			informMarkListener(false, m_geomIf, m_markBox);
			m_markBox.setConstant(0);
		}
	}

	/**
	 * Resizes the parent frame such that this display gets the given size.
	 */
	public void setSizeWithinFrame(int w, int h) {
		// Zero is accepted despite the message. Only negative sizes are rejected.
		if (h < 0 || w < 0) {
			PsDebug.warning("value <= 0");
			return;
		}

		Frame frame = hasParentFrame();
		if (frame == null)
			return;
		Dimension old = frame.getSize();
		int insetsHeight = 0;
		int insetsWidth = 0;
		// Before the first image size is known, the border comes from the frame insets. Afterwards
		// it is the frame size minus the current image size, which also counts other components in
		// the frame.
		if (m_nWidth < 0 || m_nHeight < 0) {
			Insets insets = frame.getInsets();
			insetsWidth = insets.left + insets.right;
			insetsHeight = insets.top + insets.bottom;
		} else {
			insetsHeight = old.height - m_nHeight;
			insetsWidth = old.width - m_nWidth;
		}
		// The frame is resized, then the image is resized and the layout is validated.
		frame.setSize(insetsWidth + w, insetsHeight + h);
		resizeImage();
		frame.validate();
	}

	/**
	 * Gets the current light.
	 */
	public PvLightIf getLight() {
		return m_currentLight;
	}

	/**
	 * Selects the given light as current light. Returns false if the light is
	 * not part of this display.
	 */
	public boolean selectLight(PvLightIf lightIf) {
		// A null light is accepted and clears the current light. A light that belongs to another
		// display is refused, and the current light stays unchanged.
		if (lightIf != null && !hasLight(lightIf))
			return false;
		else
			m_currentLight = (PvLight) lightIf;

		if (m_currentLight == null) {
			if (m_lightPanel != null)
				m_lightPanel.setParent(null);
		} else {
			if (m_lightPanel != null) {
				// The panel is attached as the "Info" inspector only once. Later selections
				// re-parent the panel and refresh it.
				if (!m_currentLight.hasInspector("Info"))
					m_currentLight.addInspector("Info", m_lightPanel);
				else {
					m_lightPanel.setParent(m_currentLight);
					m_lightPanel.update(m_currentLight);
				}
			}
		}
		return true;
	}

	public Color getBackgroundColor() {
		return m_backgroundColor.getColor();
	}
}
