package jv.viewer;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuContainer;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jv.loader.PvDisplayOption;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsMainFrame;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsImage;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraEvent;
import jv.project.PvCameraIf;
import jv.project.PvCameraListenerIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryListenerIf;
import jv.project.PvLightIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.thirdParty.ruler.PgRuler;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

/**
 * The PvDisplay class is a canvas that implements the PvDisplayIf interface.
 * It renders geometries sent to it according to the camera position and view parameters.
 *
 * @see  jv.project.PvCameraIf
 * @see  jv.project.PvDisplayIf
 * @see  jv.project.PvGeometryListenerIf
 * @see  jv.project.PvPickListenerIf
 * @see  jv.project.PgGeometryIf
 */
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
	public String m_backgroundImageFile ;	// file to load background image from


  /**
   * Default foreground image file image.
   * Default is "images/jvFrameDefault_sgl.gif".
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


	/*-------------------------------------------------------
	*								P R O T E C T E D
	*------------------------------------------------------*/

	/** True when mouse over this display. */
	protected boolean m_bMouseInside = false;
	/** True when button is down since last click. */
	protected boolean m_bMouseDown = false;
	
	/** Name of the display that is shown in the top of the rendering */
	protected String m_name;

	/**
	 * Length of String "name" of Viewer.
	 */
	private int m_nameLength;

	/**
	 * Font for name of Viewer.
	 */
	private Font m_nameFont;

 // Member.
 protected boolean						m_bIsEnabledRepaint;	// Can we call repaint on demand?
	
	// Whether the scene should be updated with each change.
	protected boolean m_bIsEnabledUpdate;

	/**
	 * Possible applet reference. Can be null.
	 */
	private transient Applet m_applet;
	
	/// The frame reference if display runs as an application.
	protected  transient Frame    m_frame;
	
	/// Reference to the updateable object by which a new geometry may be loaded.
	protected transient PsUpdateIf m_parent;
	
	/** Pointer to main viewer to which the display belongs */
	protected transient PvViewerIf m_viewer;

	/**  Restore depthcue on/off state according to if lighting is enabled or not. */
	protected boolean m_bSavedDepthcue;

	/**
	 * Ambient and diffuse lighting model_0 , specular lighting model_1
	 */
	protected int LIGHTING_MODEL = 0;
	/**
	 * Hashtable to manage a set of different lights which are registered on the display.
	 * These lights can then be selected to work on one of them.
	 */
	protected Hashtable         m_light;
	/** Current light that is selected for interaction. */
	protected PvLight           m_currentLight;

	/** Last light panel.
	  * Automated update if light changes
	  */
	protected transient PsPanel					m_lightPanel = null;
	// Hashtable with camera objects
	// indexed by camera names
	protected Hashtable m_camera;  // collection of all camera objects

	/** Current camera and geometry container handling graphical output. */
	protected PvCamera									m_currentCamera;
	// optional panel for camera reports.
	protected transient PsPanel m_cameraPanel = null;
	
	/**All the options are shown in an info panel controlling the display*/
    protected transient PsPanel m_infoPanel = null;
	/** The current scene of the display holding all the geometries. */
	protected PvScene           m_scene;

	// The currently selected geometry of this display.
	// This is the geometry container of the geometry below.
	protected			PvGeometry				m_currentGeom;

	/**
	 * Name for current geometry frame.
	 */
	private String m_currentFrameName;

	// The represented geometry of the current geometry container.
	// Gives access to geometries of unknown type, but not to their PvGeometry settings.
	protected			PgGeometryIf			m_geomIf;
	/** True if scene has automatically been centered.*/
	protected boolean									m_bCentered;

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
	protected PgJvxSrc m_coordFrame;         //geometry of coordinate frame in world space.

	/**
	 * Labels used for axes frame.
	 */
	protected String m_coordFrameLabels[] = { "X", "Y", "Z", "T", "U", "V", "W" };
	
	/** Major mode in action: navigation, selection, mark face, vertex */
	protected int m_mode = M_MODE_ORBIT;

	/************ Mouse Variables ***********/
	
 	// FIELD **
 	/*************************************************************
    *	Field			: m_modeMajor
    *	Description		: The primary mode by which the mouse inputs are interpreted.
    *	Initialization	: 0 by default
    *	Access			: Set and change mode by setCurrentMajorMode.  
    ************************************************************/
	protected int m_modeMajor = 0;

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
 // Model Camera for BallMover like geometry transformations, dynamic. 	 			//
 protected PvModelCamera				m_modelCamera; // Camera to move and map geometry.

	/**
	 * Current transformation mode.
	 */
	protected int m_transformationMode;
 // Ambient dimension, depends on current geometry. Set at selection only.            //
 protected int                          m_ambientDim;
	
	// Indicates in which space the ambient transform of the current geometry operates.
	protected int m_ambientSpace = 3;
	/**
	 * Projection way for ambient texture. This a global value which can be modified here.
	 */
	protected int  m_ambientProj = 0;

	/**
	 * Vector of objects listening for camera changes.
	 */
	protected transient Vector m_cameraListener;
	/** Vector containing geometry interfaces requiring notification of changes
	 * like adding new geometry or removal. */
	protected transient java.util.Vector				m_geometryListener;
	
	// Picking variables: for geometry and interaction
	protected transient Vector m_pickListener;	  // optional listener of pick events
	
	// Pick listener with focus; if set, it is informed instead of all other pick listeners.
	protected transient PvPickListenerIf		m_pickFocus;
	
	// FIELD **
 	/*************************************************************
    *	Field			: m_pickedVertex
    *	Description		: Index of the picked vertex.
    *	Initialization	: -1 in the constructor
    ************************************************************/
	protected int m_pickedVertex;
	
	// FIELD **
 	/*************************************************************
    *	Field			: m_pick
    *	Description		: Pick position.
    *	Initialization	: Created with size 3 in the constructor
    ************************************************************/
	protected PiVector m_pick;
	
	// FIELD **
 	/*************************************************************
    *	Field			: m_markBox
    *	Description		: Defines the default Marking Rectangle Box for zooming.
    *	Initialization	: Created with size 4 in the constructor
    ************************************************************/
	protected PiVector m_markBox;
	
	// FIELD **
 	/*************************************************************
    *	Field			: m_mousePos
    *	Description		: Position of the Mouse on the panel.
    *	Initialization	: m_mousePos is created empty
    ************************************************************/
	protected Point m_mousePos;

	// FIELD **
 	/*************************************************************
    *	Field			: m_mouseNormPos
    *	Description		: Normalized position of the Mouse on the panel.
    *	Initialization	: Created with length 2 in the constructor
    ************************************************************/
	protected double[]  m_mouseNormPos;	

	/**
	 * How background image is fit into viewer area: tiled, streched.
	 */
	protected int m_backgroundImageFit;
	
	// image related values: 
	protected transient Image m_backgroundImage; // background image in scene bacground

	/**
	 * How foreground image is fit into viewer area: tiled, streched.
	 */
	protected int m_foregroundImageFit;
	
	/** Image drawn in the foreground */
	protected transient Image m_foregroundImage;
 // Offscreen image for double buffering. 											//
 protected transient Image				m_imageOff;		// Double buffer image.
	private transient int m_zBuffer[][]; //z-buffer, the extra last row holds the reset values

	/** Requested height of canvas; same as  size().height if update happend. */
	protected int										m_nHeight = -1;
	/** Reuested width of canvas; same as  size().width if update happend. */
	protected int										m_nWidth = -1;

	/***********Display and Canvas Variables ***********/
	
	/// Default preferred size.
	protected static Dimension m_defSize = new Dimension(300,50);
	protected static Dimension m_preferredSize=null;// preferred size of the viewer
	
	/*************************************************************
    *	Field			: m_height. m_width 
    *	Description		: Dimension of the view in pixel.
    ************************************************************/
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
	protected int m_heightPick;	  // pick box (rubber rectable size in pixels)

	/**
	 * The width of the image used for picking.
	 */
	protected int m_widthPick;

	/**
	 * Flags describing status of scene.
	 */
	protected long m_sceneFlags;
	/**
	 * Save all defaults before starting painting a scene.
	 */
	protected long		m_sceneDefaults;

	/**
	 * Flags describing some default scene values set at start.
	 */
	protected long m_sceneInitials;

  /**
   * Flag for default camera that is used in init.
   */
  protected int m_cameraDefault;
	
	/** Zoom factor applied to overlay coordinates when drawing offscreen */
	protected static float PS_ZOOM =1000F;

  /**
   * Default color to render for foreground (objects, frames, text) in viewer.
   */
  protected PdColor m_foregroundColor;	

  /**
   * Default color to render for backround (canvas) in viewer.
   */
  protected PdColor m_backgroundColor;	

  /**
   * Default color to render for foreground (objects, frames, text) in viewer.
   */
  protected Color m_foregroundColorDefault;	

  /**
   * Default color to render for backround (canvas) in viewer.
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
   * Remember state of enabledZBuffer.
   */
  private boolean m_bSaveEnableZBuffer;
 // Some tracking members for appearance.											//
 protected boolean						m_bRequiresZBuffer;	// Does some geometry require Z Buffer.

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
	// mouse and key interaction and variablles
	private int m_mouseShiftConstraint;  // value 1 for mouse shift in up-down direction 2 for left-right direction

  /**
   * Flag for constraining moving mouse during transformation to appr. 
   * a horizontal or vertical line.
   */
  protected boolean m_bMouseShiftConstraint = false;

	private int xUp;

	private int yUp;

	private int xDown;

	private int yDown;

	private boolean bDrag = false;

  /**
   * Sleep time between two updates when automatic animation is on.
   */
  protected PuInteger m_sleep;

	/**
	 * Flag for calculation of frames per second of current viewing mode.
	 */
	protected boolean m_bFpsEnabled = false;

	// The time period in seconds to compute average fps count.
	private long m_period = 2;

	/**
	 * Index for calculation of frames per second of current viewing mode.
	 */
	private int m_pCount;

	// Variables related to popup menu.
	protected transient	PopupMenu			m_popup;

	/**
	 * MenuItems of popup menu
	 */
	protected transient MenuItem[] m_menuItem;
 /** Prevent repeated calls on key down flood */
 private int m_prevKeyPress = -1;

	/**
	 * Remember last key released.
	 */
	private int m_prevKeyRelease = -1;
	
 	/** 
 	* String to be printed at the bottom of the display copyright information 
 	*/
	private String m_copyright;
	/** Pixel dismension of copyright sign needed for printing */
	private int m_copyrightLength;
	/** Font of copyright, title and license text */
	private Font m_copyrightFont;

  /**
   * Font for info rendering.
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
	private transient Image m_image; // image created from m_misAA, or the offscreen image
	/** Scale factor between screen and offscreen coordinates. */
	protected int		  	m_offFac = 1;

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
	
	/// Length of the axes in x,y,z-direction. 
	protected PdVector m_axesSize;
	
	
	/********************************************************************
     * Color of geometry bounding box.
     *******************************************************************/
	protected Color  m_bndBoxColor;
 
 
 
 // Clip dimensions.
 protected double						m_bndBoxSize;		// Size of big bounding box ie. segment length.

	// Proportion of sides of data box, 	i.e. the distances between boxes opposite faces
	//										in the first, second and third coordinate directions.
	protected PdVector					m_defBoxRatio;

	/**
	 * Ratios of width and height of global boundary box.
	 */
	protected PdVector m_boxRatio;

	/**
	 * Default type of clipping bounds.
	 */
	protected int m_defClipBoundsType = 0;

  /**
   * Maintained clipping mode.
   */
  protected int m_clipBoundsType;

	// Default scene bounds, that are displayed, i.e. outside of which the object is clipped.
	// The [0]-entries are the minimum, the [1]-entries are the maximum bounds in the corresponding
	// space x,y, and z-direction.
	protected PuDouble[]				m_clipBoundMin;

	/********************************************************************
     * Maximum clipping bounds for x,y,z directions.
     *******************************************************************/
	protected PuDouble[] m_clipBoundMax;

	/**
	 * all used vertices to compute the bnds and center
	 */
	private PdVector m_fullBox[];

	/**
	 * The transformed full box, stored as integer vector.
	 */
	private PiVector m_fullBoxTrans[];
	private PiVector m_boxTrans[]; //current bndbox in screen space for current ratio .
	/** Geometry visualizing the camera position. */
	PgJvxSrc m_cam;

	/**
	 * Work geometry for interest point handling.
	 */
	PgJvxSrc m_int;
	/** temporary variable. */
	PdVector vTmp = new PdVector(3);

	/********************************************************************
     * Special axes geometry container.
     *******************************************************************/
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
	/** Bounds of first original window. */
	protected transient Rectangle m_origBnd;

	/**
	 * Current pick event.
	 */
	private PvPickEvent m_currentPick;

	/**
	 * index of current Element
	 */
	private int m_currentElemInd;
	
	// some additional variables for levels of detail.
	private boolean m_bIsMousePressed=false;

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

	/** Is magnet (nearest vertex search for geometry) temporary on? */
	private boolean	m_bIsShowingMagnetTmp = false;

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
 //helperVector to create a picked closed geometry element.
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

    //-----------------------------------------------------------------------------------------------
    // STATIC ATTRIBUTES
    //-----------------------------------------------------------------------------------------------

    /** Strings used for minor modes. */
    protected static final String m_minorModeMessage[] =	{
		PsConfig.getMessage(31017),
		PsConfig.getMessage(31018),
		PsConfig.getMessage(31019),
		PsConfig.getMessage(31020),
		PsConfig.getMessage(31021)
	};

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

  public void setBackgroundColor(Color bg) {
    m_backgroundColorDefault = bg;
    m_backgroundColor.setColor(bg);
    super.setBackground(bg);
  }

  /**
   * Paint the geometries.
   */
  protected void paintGeom(Graphics g) {

    // Nothing is painted unless paint tag 1 is set.
    if(!hasPaintTag(1L)) {
      return;
    }
    boolean bZBufferOff = hasPaintTag(8L);
    // erase background, if required.
    if(hasPaintTag(8192L)) {
      // The background is filled only when tag 2 is set and tag 8 is clear. The fill covers the
      // off-screen size, not the window size.
      if( hasPaintTag(2L)  && !bZBufferOff) {
        g.setColor( m_backgroundColor.getColor());
        g.fillRect(0,0, m_widthOff, m_heightOff);
        g.setColor( m_foregroundColor.getColor());
      }
      // draw image as background
      if( isShowingBackgroundImage() &&  m_backgroundImage != null) {
        drawImage(g, m_backgroundImage, m_backgroundImageFit, 
                  m_nWidth, m_nHeight, (double)m_offFac);
      }
    }

    // draw geometries
    synchronized (m_scene) {
      // The z-buffer path runs when the z-buffer is enabled, or when fast z-buffer mode is on and
      // the saved z-buffer state was enabled; && binds tighter than ||. The buffer is reset before
      // the scene image store is resized to the off-screen size.
      if( isEnabledZBuffer() || m_bEnableFastZBuffer && m_bSaveEnableZBuffer) {
        resetZBuffer();
        m_scene.assureMIS_new(m_widthOff, m_heightOff, this, m_bShowTransparency);
      }
      // The scene is painted only when there is a current geometry or at least one special
      // geometry, such as the coordinate frame.
      if(m_scene != null && (m_currentGeom != null || m_specialGeom.size() > 0))
        m_scene.paint(g, this);
      // Counts painted frames for the frame-rate display.
      m_pCount++;

      // Overlay with external anti aliasing is drawn before the MIS
      if ( isEnabledAntiAlias() && isEnabledExternalRendering()) {
        drawOverlayText(g, m_widthOff, m_heightOff, m_offFac);
      }
      // Same condition as before the scene paint, so the image store is drawn only when it was
      // prepared above.
      if( isEnabledZBuffer() || m_bEnableFastZBuffer && m_bSaveEnableZBuffer) {
        m_scene.drawMIS_new(g, this);
      }
      if ( ! isEnabledAntiAlias()) {
        drawOverlayText(g, m_widthOff, m_heightOff, m_offFac);
      }
    }
  }

  /**
   * Map Screen coordinates [pixel] to normalized coordinates [-1..1, -1..1].
   */ 
  protected static void normalizedCoords(double c[], int x, int y, int w, int h) {
    // Shift to the pixel centre and flip y, since screen rows grow downward while normalized y
    // grows upward. Example: with h=100, row y=0 maps to yy=98.5 and row y=99 maps to yy=-0.5.
    double xx = x+0.5;
    double yy = h-1.0 - y - 0.5;
    	
    // A zero width or height would divide by a non-positive bound, so the result is forced to the
    // origin instead.
    double bnd = Math.min(w, h);
    if(bnd < 1.e-10) {
      c[1] = c[0] = 0.0;
      return;
    }
    // Scale by the shorter side so the square of that side spans [-1,1] and the longer axis
    // extends beyond 1. Example: w=200, h=100, x=0 gives c[0]=2/99*0.5-199/100, about -1.98.
    c[0] = 2.0/(bnd-1.0)*xx - (w-1.0)/bnd;
    c[1] = 2.0/(bnd-1.0)*yy - (h-1.0)/bnd;
  }

  /**
   * Set or unset temporarily the magnetic transformation mode.
   */
  private void setEnabledMagnetTmp(boolean bSet) {

    // A repeated value, or an operating system id other than 0, leaves the flag unchanged.
    if(m_bIsShowingMagnetTmp == bSet) {
      return;
    }
    // only supported on operating system id 0
    if(PsConfig.getOSId() != 0) {
      return;
    }
    m_bIsShowingMagnetTmp = bSet;
  }

  /**
   * Return if the local transformation is enabled.
   */
  public boolean isEnabledLocalTransform() {

    return m_bLocalTransform;
  }

  /**
   * Retrieve if coordinate frame is rendered.
   */
  public boolean isShowingFrame() {

    return hasPaintTag(512L);
  }

  /**
   * Set display of coordinate frame.
   */
  public void showFrame(boolean bSet) {

    if(isShowingFrame() == bSet) {
      return;
    }
    setPaintTag(512L, bSet);
    if(bSet) {
      // The frame geometry is created only once, keyed "frame" in the special map, so repeated
      // calls do not add duplicates.
      if(!m_specialGeom.containsKey("frame")) {
        m_coordFrame = new PgJvxSrc();
        m_coordFrame.setName(PsConfig.getMessage(15022));
        m_coordFrame.setState(151, true);
        m_coordFrame.showVertices(true);
        m_coordFrame.showPolygons(true);
        m_coordFrame.showPolygonEndArrow(true);
        m_coordFrame.setEnabledIndexLabels(false);
        m_coordFrame.showIndices(true);
        m_coordFrame.setGlobalPolygonSize(1.0);
        m_coordFrame.setGlobalPolygonColor(Color.black);
        // Vertices are built for the current ambient dimensions before the frame is registered and
        // added.
        updateCoordFrame(m_ambientDim, m_ambientSpace, m_ambientProj);
        m_specialGeom.put("frame", m_coordFrame);
        addGeometry(m_coordFrame, 1, true);
        // Frame is not clipped and placed at a fixed position
        PvGeometry geom = m_scene.getGeometryContainer(m_coordFrame);
        geom.m_bIsClippable = false;
        geom.setPosition(100, 100);
        updateTransMatrix(true);
      }
    } else { // remove frame
      // The frame is removed from the scene and the map, and the field is cleared, so the next
      // showFrame(true) rebuilds it.
      if(m_specialGeom.containsKey("frame")) {
        removeGeometry((PgGeometryIf)m_specialGeom.get("frame"));
        m_specialGeom.remove("frame");
        m_coordFrame = null;
      }
    }
    update(this);
  }

  /**
   * Returns frame which is parent of the viewer Canvas.
   * @return frame of window.
   */
  public Frame getFrame() {

    return m_frame;
  }

  /**
   * Sets frame which is parent of the viewer Canvas.
   * @param frame new parent frame of the canvas.
   */
  public void setFrame( Frame frame) {

    m_frame = frame;
  }

  /**
   * Compute interested lines points and update accordingly the interest geometry
   * belonging to the current camera.
   */
  protected void recomputeInterest() {

    if(m_currentCamera == null) {
      return;
    }
    PgJvxSrc coordFrame = m_int;
    if(coordFrame == null) {
      return;
    }

    // Half length of the interest cross.
    double d =  0.5* PvCamera.SIZE/10.0;

    // Place the interest cross at the camera interest.
    PdVector interest = m_currentCamera.getInterest();
    // The interest geometry must have at least 7 vertices: the centre, then one -/+ pair along
    // each axis at half-length d around the interest point.
    coordFrame.setVertex(0, interest);	
    coordFrame.getVertex(1).add( interest, 
                         new PdVector(-d,0,0));
    coordFrame.getVertex(2).add( interest, 
                         new PdVector(d,0,0));
    coordFrame.getVertex(3).add( interest, 
                         new PdVector(0,-d,0));
    coordFrame.getVertex(4).add( interest, 
                         new PdVector(0,d,0));
    coordFrame.getVertex(5).add( interest, 
                         new PdVector(0,0,-d));
    coordFrame.getVertex(6).add( interest, 
                         new PdVector(0,0,d));
    if(m_scene == null) {
      return;
    }
    PvGeometry geomCont=m_scene.getGeometryContainer(coordFrame);
    if( geomCont == null) {
      return;
    }
    // In all-views mode the geometry itself is updated, so every view is notified; otherwise only
    // this display's container is.
    if( !isShowingAllViews()) {
      geomCont.update(coordFrame);
    } else {
      coordFrame.update(coordFrame);
    }
  }

  /**
   * Load an image.
   * @param comp component to which image should be loaded.
   * @param fname The file name of the image.
   */
  protected Image loadImage(Component comp, String fname) {

    Image image;
    boolean bOk;

    if( fname == null) {
      return null;
    }
    // Lookup order is the name as given, then relative to the code base, then each search path
    // prefix in order. The first image that loads is used.
    image = PsImage.getImage( fname);
    bOk=PsImage.loadImage( comp, image);
    if( !bOk) {
      image = PsImage.getImage( PsConfig.getCodeBase()+fname);
      bOk = PsImage.loadImage( comp, image);
    }
    if( !bOk && m_searchPath != null) {
      for( int i=0; i<m_searchPath.length; i++) {
        image = PsImage.getImage( m_searchPath[i]+fname);
        bOk=PsImage.loadImage( comp, image);
        if( bOk) {
          break;
        }
      }
    }

    if( !bOk) {
      PsDebug.warning( "failed loading image = " + fname);
      return null;
    }
    return image;
  }

  /**
   * Turn direct manipulation mode on.
   * Sets the transformation mode to 1 if enabled, otherwise to 0.
   * @see #setTransformationMode 
   */
  public void setEnabledDirectSelect(boolean bSet) {

    m_bDirectSelect = bSet;
    if(m_bDirectSelect) {
      setTransformationMode(1);
    } else {
      setTransformationMode(0);
    }
    if(m_currentCamera != null) {
      m_currentCamera.update(m_currentCamera);
    }
  }

  /**
   * Initialize the display to inital state.
   */
  public void init() {

    // The sleep slider is reset to bounds 0..100 with default 30, and stays disabled until
    // frame-rate display turns it on.
    m_sleep.setDefBounds(0, 100, 1, 5);
    m_sleep.setDefValue(30);
    m_sleep.setEnabled(false);
    m_sleep.init();

    // Value -1 marks the first call. That call only records the current scene flags as the initial
    // state. Later calls remove all geometries and restore that state.
    if( m_sceneInitials == -1) {
      m_sceneInitials = m_sceneFlags;
    } else {
      removeGeometries();
      m_defModeMajor = 0;
      init( m_sceneInitials);
    }
    setEnabledUpdate( true);
    m_cameraDefault = 0;
    m_bLocalTransform = false;
    m_bMouseShiftConstraint = false;
    setTransformationMode( 0);
  }

  /**
   * Initialize the display to the state given by the scene flags.
   */
  protected void init( long s) {

    // set color
    stop();
    setForegroundColor( m_foregroundColorDefault);
    setBackgroundColor( m_backgroundColorDefault);

    // set viewing mode
    m_clipBoundsType = m_defClipBoundsType;
    // Each bit of s sets one option. Some paint tags reuse the same bit value as the flag word,
    // for example 0x2000 and 8192.
    setEnabledClip( (s & 0x400000000L) != 0);
    setEnabledClipBounds( (s & 0x100000000L) != 0);

    selectCamera( m_cameraDefault);
    m_pickedVertex = -1;
    m_pick.setConstant(0);

    setPaintTag(1L, (s & 1L) != 0);
    setPaintTag(2L, (s & 2L) != 0);
    setPaintTag(4L, (s & 4L) != 0);
    setPaintTag(8192L, (s & 0x2000L) != 0);
    setPaintTag(16L, (s & 0x10L) != 0);
    setPaintTag(256L, (s & 0x100L) != 0);
    setPaintTag(1073741824L, (s & 0x40000000L) != 0);
    setPaintTag(2048L, (s & 0x800L) != 0);

    setEnabled3DLook( (s & 0x2000000000L) != 0);
    setEnabledAdaptiveSize( (s & 0x4000000000L) != 0);
    setEnabledAnimation( (s & 0x40000L) != 0);
    setEnabledAntiAlias( (s & 0x40L) != 0);

    // When axes are off, the axes object is also dropped, so a later showAxes(true) builds new
    // axes.
    showAxes( (s & 0x400L) != 0);
    if( (s & 0x400L) == 0) {
      setAxes(null);
    }
    showBndBox( (s & 0x80L) != 0);
    setEnabledBoxRatio( (s & 0x200000000L) != 0);
    if( isEnabledBoxRatio()) {
      setBoxRatio( m_defBoxRatio);
    }
    showBackgroundImage( (s & 0x20L) != 0);
    showForegroundImage( (s & 0x4000000L) != 0);
    showCamera( (s & 0x800000000L) != 0);
    showCopyright( (s & 0x80000L) != 0);
    showDepthcue( (s & 0x400000L) != 0);
    setEnabledDoubleBuffer( (s & 0x1000000L) != 0);
    showEdgeAura( (s & 0x200000L) != 0);
    showEdgesOnce( (s & 0x100000L) != 0);
    showFrame( (s & 0x200L) != 0);
    showGrid( (s & 0x8000L) != 0);
    showInterest( (s & 0x1000000000L) != 0);
    showMagnet( (s & 0x1000L) != 0);
    setEnabledMagnetTmp( false);
    setEnabledPainters( (s & 0x10000L) != 0);
    showTitle( (s & 0x80000000L) != 0);
    setEnabledZBuffer( (s & 0x20000L) != 0);

    // The major mode is set before showAllViews, which may depend on the current mode.
    setCurrentMajorMode( m_defModeMajor);
    showAllViews( (s & 0x8000000L) != 0);

    // Reset camera and fit it to the bounding box.
    m_currentCamera.reset();
    recomputeBndBox();
    m_currentCamera.update(m_currentCamera);
  }
  
  /**
   * Retrieve the camera panel of the current camera.
   */
  public PsPanel getCameraPanel() {

    // The panel is rebuilt when the configured language changes, so its labels follow the
    // language.
    if(m_cameraPanel==null || !m_cameraPanel.getLanguage().equals(
                                               PsConfig.getLanguage())) {
      if(m_currentCamera!=null) {
        m_cameraPanel = m_currentCamera.getInfoPanel();
      }
    }
    return m_cameraPanel;
  }
  
  /**
   * Retrieve the light panel of the current light.
   */
  public PsPanel getLightPanel() {

    // The panel is rebuilt when the configured language changes, as the camera panel is.
    if(m_lightPanel==null || !m_lightPanel.getLanguage().equals(PsConfig.getLanguage())) {
      PvLight_IP panel = new PvLight_IP();
      // The panel is attached as the light's "Info" inspector only once, a rebuilt panel replaces
      // the old one there. Otherwise it is bound directly to this display.
      if(m_currentLight != null && (m_lightPanel != null || !m_currentLight.hasInspector("Info"))) {
        m_currentLight.addInspector("Info", panel); 
      } else {
        panel.setDisplay(this);
      }
      m_lightPanel = panel;
    }
    return m_lightPanel;
  }

  /**
   * Set the box ratio from the panel.
   * This sets the local box ratio and updates the current camera and the axes.
   */
  protected void setBoxRatioFromPanel( PdVector boxRatio) {

    // A null ratio clears the box ratio. The first non-null one is cloned, and later ones are
    // copied into the existing vector, so camera and axes keep sharing the same instance.
    if( boxRatio == null) {
      m_boxRatio = null;
    } else if( m_boxRatio == null) {
      m_boxRatio = (PdVector)boxRatio.clone();
    } else {
      m_boxRatio.copyArray( boxRatio);
    }
    if( m_currentCamera != null) {
      m_currentCamera.setBoxRatio( m_boxRatio);
    }
    if( m_axes != null) {
      m_axes.setBoxRatio( m_boxRatio);
    }
  }

  /**
   * Retrieve, if transformation mode for selected components.
   */
  public boolean isEnabledDirectSelect() {

    return m_bDirectSelect;
  }

  /**
   * Stops the animation thread.
   */
  public void stop() {

    // Clearing the reference is the stop signal; the thread is not interrupted.
    if( m_thread != null) {
      m_thread = null;
    }
    if( m_bFpsEnabled) {
      m_bFpsEnabled = false;
      // The panel controls are updated only when the info panel is showing.
      if( m_infoPanel != null && m_infoPanel.isShowing()) {
        ((PvDisplay_IP)m_infoPanel).m_cFps.setState( m_bFpsEnabled);	
        ((PvDisplay_IP)m_infoPanel).m_lFps.setText( PsConfig.getMessage(24261));
        m_sleep.setEnabled( false);
      }
    }
  }

  /**
   * Turn adaptive size on or off.
   */
  public void setEnabledAdaptiveSize(boolean b) {

    setPaintTag(274877906944L, b);
  }

  /**
   * Retrieve if rendering as painters is enabled.
   */
  public boolean isEnabledPainters() {

    return hasPaintTag(65536L);
  }

  /**
   * Remove all geometries.
   * Remove all geometries and delete them from all geometry listeners
   * and also from scene.
   */
  protected void removeGeometriesDoIt() { // do it only internally

    int i;
    PvGeometry[] geomCont=getGeometryContainers();
    if( geomCont == null) {
      return;
    }

    for( i=0; i<geomCont.length; i++) {
      PgGeometryIf geom;
      geom=geomCont[i].getGeometry();

      // remove viewer as display from geometry.
      geom.removeDisplay( this);

      m_scene.removeGeometry( geomCont[i]);
      if( m_geometryListener != null 
          && !m_specialGeom.contains(geom)) {
        Enumeration listen = m_geometryListener.elements();
        while(listen.hasMoreElements()) {
          ((PvGeometryListenerIf)listen.nextElement()).
            removeGeometry( geom);
        }
      }
    }
    setCurrentGeometry( null);
  }

  /**
   * Remove geometry.
   * Remove a geometry and delete it from all geometry listeners.
   */
  private boolean removeGeometryDoIt(PgGeometryIf geom) { // do it only internally
    PvGeometry geomRep;

    if(geom == null) {
      return true;
    }
    // check if geometry is registered in this display
    if(!containsGeometry(geom)) {
      if( geom!=null)
      {
      PsDebug.message("geometry="+geom.getName()+" not registered in listener");
      }
      return false;
    }

    // remove this display from observers of geometry.
    geom.removeDisplay( this);

    geomRep = m_scene.getGeometryContainer(geom);
    geomRep = m_scene.removeGeometry(geomRep);
    if(m_geometryListener != null) {
      if( !m_specialGeom.contains(geom)) {
        Enumeration listen = m_geometryListener.elements();
        while(listen.hasMoreElements()) {
          ((PvGeometryListenerIf)listen.nextElement()).
            removeGeometry(geom);
        }
      }
    }
    // Selection changes only when the removed container was not the current one.
    if( m_currentGeom != geomRep) {
      if( geomRep == null || geomRep.getGeometry() == null || 
          m_specialGeom.contains(geomRep)) {
        selectGeometry(null);
      } else {
        selectGeometry(geomRep.getGeometry());
      }
    }
    checkIfZBufferIsRequired();
    return true;
  }

  /** 
   * Start the animation.
   */
  public void start() {

    if( m_thread == null) {
      // Only one animation thread runs. A second start while it runs does nothing.
      m_thread = new Thread( this, PsConfig.getProgram() + ": "
                             + PsConfig.getMessage(12014));
      m_thread.setPriority( Thread.NORM_PRIORITY);
      m_thread.start();
    }
  }

  /**
   * Paint the scene in burning mode without a graphics context.
   */
  public void burn() {
    if( m_scene == null) {
      return;
    }
    // The burning flag is set only for the duration of this headless paint pass.
    m_scene.m_bIsBurning = true;
    m_scene.paint( null, this);
    m_scene.m_bIsBurning = false;
  }


  /**
   * Returns true if foreground image is rendered, false otherwise.
   *
   * @return <code>true</code> if foreground image is rendered, false otherwise.
   */
  public boolean isShowingForegroundImage() {

    return (hasPaintTag(67108864L));
  }

  /**
   * Set rendering of foreground image.
   *
   * @param bSet true to turn rendering on.
   */
  public void showForegroundImage(boolean bSet) {

    if( isShowingForegroundImage() == bSet) {
      return;
    }

    setPaintTag(67108864L, bSet);
    // An already loaded image is kept. With no file name, the default file is set instead of
    // loaded here.
    if(bSet) {// switch on foreground image
      if (m_foregroundImage != null) {
        return;
      }
      if (m_foregroundImageFile == null) {
        setForegroundImageFile(m_defForegroundImageFile);
        return;
      }
      Image image = loadImage(this, m_foregroundImageFile);
      if(image != null) {
        setForegroundImage(image);
      }
    }
    
  }

  /**
   * Get the foreground Image 
   *
   * @return The foreground Image.
   */
  public Image getForegroundImage() {

    return( m_foregroundImage);
  }

  /**
   * Set the foreground image.
   */
  public void setForegroundImage( Image image){

    m_foregroundImage = image;
  }

  /**
   * Return current image.
   */
  public Image getImage() {

    return m_image;
  }

  /**
   * Recompute fonts and text lengths for the given size factor.
   */
  private void resizeFonts(int factor) {

    Font font = PsConfig.getFont(0);
    // Font sizes are multiplied by the save factor, so enlarged image saves keep text
    // proportional. The name font and length are computed only when a name is set.
    m_copyrightFont = new Font( font.getName(), font.getStyle(), font.getSize()*factor);
    m_copyrightLength = getFontMetrics(m_copyrightFont).stringWidth(m_copyright);
    if(m_name != null) {
      font = PsConfig.getFont(4);
      m_nameFont = new Font( font.getName(), font.getStyle(), font.getSize()*factor);
      m_nameLength = getFontMetrics(m_nameFont).stringWidth(m_name);
    }
    font = PsConfig.getFont(1);
    m_infoFont = new Font( font.getName(), font.getStyle(), font.getSize()*factor);
  }

  /**
   * Draw image into graphic context using the given fitting mode.
   */
  private static void drawImage(Graphics g, Image image, int fitting, 
                                int cWidth, int cHeight, double factor) 
  {
    // Canvas and image sizes are scaled by the save factor and rounded to the nearest pixel.
    // Example: factor 2 and width 150 give w=300.
    int w = (int)(factor*(double)cWidth+0.5);
    int h = (int)(factor*(double)cHeight+0.5);
    int wImg = (int)(factor*(double)image.getWidth(null)+0.5);
    int hImg = (int)(factor*(double)image.getHeight(null)+0.5);

    switch( fitting) {
    case 0: // center
      // Centering uses a half offset by shift, so an odd difference rounds toward negative
      // infinity. The offset is negative when the image exceeds the canvas.
      g.drawImage(image, 
                  ((w-wImg)>>1), ((h-hImg)>>1),
                  wImg, hImg, null);
      break;
    case 1: // shrink
      // Shrink only when the image is larger than the canvas on either axis, dividing both sides
      // by the larger ratio to keep the aspect. Example: a 600x200 image on a 300x300 canvas gives
      // fMax=2 and a 300x100 image.
      double fx = (double)wImg/(double)w; 
      double fy = (double)hImg/(double)h; 
      double fMax = Math.max(fx, fy);
      if(fMax >1) {
        wImg = (int)(wImg	/fMax);
        hImg = (int)(hImg/fMax);
      }
      g.drawImage(image, 
                  ((w-wImg)>>1), ((h-hImg)>>1),
                  wImg, hImg, null);
      break;
    case 2: // scale
      g.drawImage(image, 
                  0,0, 
                  w,h, null);
      break;
    case 3: // tile
      // One extra tile per axis covers any remainder. An image with zero width or height would
      // divide by zero here.
      int nx = 1+w/wImg;
      int ny = 1+h/hImg;
      for(int i=0; i<ny; i++)
        for(int k=0; k<nx; k++)
          g.drawImage(image, k*wImg, i*hImg,
                      wImg, hImg, null);
      break;
    }
  }

  /**
   * Resize image.
   * Change width and height to the current size of the canvas.
   * @return false if the canvas has zero size, otherwise true.
   */
  private boolean resizeImage() {
    // External rendering keeps its own buffers, so no resize is done here.
    if ( isEnabledExternalRendering()) {
      return true;
    }
    Dimension dimension = getSize();
    // A zero-size canvas, for example one not yet laid out, leaves all buffers unchanged.
    if(dimension.width == 0 || dimension.height == 0) {
      return false;
    }
    // Buffers are rebuilt only when the size changes or no off-screen image exists yet. The first
    // measured size becomes the static default size shared by all displays.
    if(m_imageOff == null || dimension.width != m_nWidth || dimension.height != m_nHeight) {
      if(m_nHeight == -1) {
        m_defSize = dimension;
      }
      m_nHeight = dimension.height;
      m_nWidth  = dimension.width;
      m_height.setValue(dimension.height);
      m_width.setValue(dimension.width);
      boolean bOk = hasParentFrame() != null;
      // size is only editable if display has a parent frame
      m_height.setEnabled(bOk);
      m_width.setEnabled(bOk);
      resizeImagePick();
      resizeImageOff();
      resizeImageAA();
    }
    return true;
  }

  /**
   * Return message of major mode string in given language, return "" if not given.
   */
  private String getModeMessage(String messages[], int index) {
    // An index past the end of the array, or a null array, yields an empty message.
    return messages != null && messages.length > index ? messages[index] : "";
  }

  /**
   * Release the focus of pick listener.
   */
  public void releasePickFocus() {

    m_pickFocus = null;
  }

  /**
   * Return true if camera of a given type is installed,
   * false otherwise.
   * @param type the camera type, index into PvCameraIf.CAMERA_NAME.
   */
  public boolean hasCamera( int type) {

    // Types outside the CAMERA_NAME range log a warning and return false.
    if( type >= 0 && PvCameraIf.CAMERA_NAME.length > type) {
      if( m_camera.get( PvCameraIf.CAMERA_NAME[type]) != null) {
        return true;
      }
    } else  {
      PsDebug.warning( "camera type out of range = "+type);
    }
    return false;
  }

	/********************************************************************
     * Remove a camera from the display viewer.
     * @param i int; id of the camera to remove from the display viewer.
     * @return boolean: success status of whether camera was removed.
     *******************************************************************/
 public boolean removeCamera(int i) {
		// Cameras are keyed by CAMERA_NAME, so an id outside that table cannot name a camera.
		if (i<0 || PvCameraIf.CAMERA_NAME.length<=i) return false;
		// Returns false also for a valid id whose camera was never added.
		if (m_camera.remove(PvCameraIf.CAMERA_NAME[i]) == null) return false;
		return true;
}

	
 	// METHOD**
	/*************************************************************
    Method			: setParent
    Parameters		: p 		- Parent to set
    Description		: Allows to set the parent viewer of the display.
    ************************************************************/
	public void setParent(PsUpdateIf p) {
		m_parent = p;
	}
	
 	// METHOD**
	/*************************************************************
    Method			: PvDisplay-constructor
    Description		: The basic constructor not using any frame. Calls the extended constructor.
    See also		: PvDisplay(Applet, Frame)
    ************************************************************/
	public PvDisplay() {
		this(null, null);
	}
	
	/********************************************************************
	 * Changes the paint tag for use in the canvas.
	 * @param paintTag flag describing the property that should change.
	 * @param value boolean defining the new value of the paint tag.
	 * @see PvDisplayIf
	 *******************************************************************/
	public void setPaintTag(long paintTag, boolean value) {
		if (value == true) {
			// Set the tag.
			this.m_sceneDefaults |= paintTag;
			this.m_sceneFlags    |= paintTag;
			
			// Adjust ZOOM factor of canvas geometries.
			if ((paintTag & 8L) != 0) {
				PvGeometry.PS_ZOOM = (int)PS_ZOOM;
			} else if ( (paintTag & 1L)==0 && (paintTag & 0x800L)!=0) {
				// Switch off all models except current and special ones.
				PvGeometry[] geoms = getGeometryContainers();
				// With no geometry containers the flags are already set, so returning early loses
				// nothing.
				if (geoms == null) return;
				for (int i=0; i<geoms.length; i++) {
					if (geoms[i].isVisible()) {
						PgGeometryIf geometry = geoms[i].getGeometry();
						// The container and its geometry are both hidden so they stay in step; the
						// current geometry and the frame, box and axes are kept.
						if (geoms[i] != this.m_currentGeom && !this.m_specialGeom.contains(geometry)) {
							geoms[i].setVisible(false);
							geometry.setVisible(false);
						}
					}
				}
			}	    	
		} else {
			// Unset the tag.
			if (hasPaintTag(8L) && (paintTag & 8L)!=0) {
				PvGeometry.PS_ZOOM = 1;
			}
			// Clearing a tag changes both the default and the current flags, matching the setting
			// branch.
			this.m_sceneDefaults &= ~paintTag;
			this.m_sceneFlags    &= ~paintTag;
		}
	}

 	// METHOD**
	/*************************************************************
    Method			: PvDisplay-constructor from PvViewerIf with frame reference
    Description		: Pass the frame reference to extended constructor and save viewer reference.
    See also		: PvDisplay(Applet, Frame)
    ************************************************************/
	public PvDisplay(PvViewerIf viewer) {
		this(viewer.getApplet(),viewer.getFrame());
		this.m_viewer = viewer;
	}
	
 	// METHOD**
	/*************************************************************
    Method			: PvDisplay-constructor with frame reference
    Description		: The main constructor to get a default scene setup.
    See also		: PvDisplay()
    ************************************************************/
	public PvDisplay(Applet applet, Frame frame) {
		// The license state is static and set once for the whole application, not once per
		// display; an applet's viewer checks it when it starts.
		if (!m_bLicenseChecked && PsConfig.isApplication()) {
			m_license="license not checked by viewer";
			m_bLicenseChecked=true;
		}		
		
    // Trial to avoid Focus Traversal with tab key.
		Class<?>[] argClazz;
		argClazz = new Class[1];
		argClazz[0] = boolean.class;
		Object[] arg = new Object[1];
		arg[0] = new Boolean(false);
		try {
			// The method is looked up by reflection so the class still loads on runtimes without
			// it; every failure is ignored and tab traversal then stays as it was.
			this.getClass().getMethod("setFocusTraversalKeysEnabled", argClazz).invoke(this, arg);
		} catch (SecurityException e1) {
		} catch (IllegalArgumentException e2) {
		} catch (NoSuchMethodException e3) {
		} catch (InvocationTargetException e4) {
		} catch (IllegalAccessException e5) {
		}		
		
		this.m_bIsEnabledRepaint = true;
		this.m_bIsEnabledUpdate = true;
		this.m_defBoxRatio = new PdVector(1.0, 1.0, 1.0);
		// The box ratio is set before the cameras exist; setEnabledBoxRatio(false) further down
		// turns its use off.
		setBoxRatio(new PdVector(1.0, 1.0, 1.0));			// by default use no box ratio.
		
		this.m_frame = frame;
		this.m_applet = applet;
		this.m_specialGeom = new Hashtable(3);
		
		// Create cameras. First is the default camera.
		// Every canvas needs a perspective camera.
		this.m_camera = new Hashtable(4);
		// Camera 0 must be added before selectCamera(0) further down, which makes it the current
		// camera.
		addCamera("Perspective", new PvCamera(this, 0));
		
		// Default colors.
		this.m_foregroundColor = new PdColor(PsConfig.getMessage(24252), this);
		this.m_backgroundColor = new PdColor(PsConfig.getMessage(24253), this);
		
		// Create new pick and marking tool
		this.m_pick = new PiVector(3);
		this.m_pickedVertex = -1;
		this.m_markBox = new PiVector(4);
		
		// Info of mouse pos and 2D location of picking.
		this.m_mousePos = new Point();
		this.m_mouseNormPos = new double[2];
		
		// Create scene for geometries which should have current view direction.
		this.m_scene = new PvScene();
		
		// Define class information objects
		this.m_bndBoxColor = Color.blue;
		this.m_bndBoxSize = 1.0;
		this.m_axesEdge = null;
		this.m_axesSize = new PdVector(3);
		this.m_axesSize.setConstant(1.0);
		this.m_defClipBoundsType = 0;
		this.m_clipBoundsType = 0;
		this.m_clipBoundMin = null;
		this.m_clipBoundMax = null;
		this.m_copyright = PsConfig.getCopyright()+", "+PsConfig.getProgram();
		this.m_copyright = this.m_copyright +" v."+PsConfig.getVersion();
		this.m_copyrightFont = PsConfig.getFont(0);
		this.m_copyrightLength = getFontMetrics(this.m_copyrightFont).stringWidth(this.m_copyright);
		this.m_infoFont = PsConfig.getFont(1);
		
		// Create attributes associated with this canvas.
		this.m_sleep = new PuInteger(PsConfig.getMessage(24254), this);
		this.m_height = new PuInteger(PsConfig.getMessage(24255), this);
		// Height is kept in 0..1024 and width in 0..1280; the default size 300 by 50 lies inside
		// both ranges.
		this.m_height.setDefBounds(0,1024,1,10);
		this.m_height.setDefValue(m_defSize.height);
		this.m_height.init();
		this.m_width = new PuInteger(PsConfig.getMessage(24256), this);
		this.m_width.setDefBounds(0,1280,1,10);
		this.m_width.setDefValue(m_defSize.width);
		this.m_width.init();
		
		// Apply the ambient space.
		setAmbientSpace(this.m_ambientSpace);
		
		// Enable mouse and mouse motion events.
		enableEvents(48L);
		addKeyListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		setForegroundColor(Color.black);
		// Applets take the page background when it is known; applications and applets without one
		// use a light grey of 225,225,225.
		if (!PsConfig.isApplication()  && m_applet !=null && m_applet.getBackground() != null) {
			setBackgroundColor(m_applet.getBackground());
		} else {
			setBackgroundColor(new Color(225,225,225));
		}
				
		// Set current camera to first camera.
		selectCamera(0);
		
		// set default and current scene tags.
		this.m_sceneFlags = 0L;
		this.m_sceneDefaults = 0L;
		// The show and enable calls below all work on these flags, so their order decides the
		// final state; a later call overrides an earlier one for the same tag.
		setPaintTag(285220871L, true);
		setEnabledFastZBuffer(false);
		setEnabledZBuffer(false);
 		this.m_bRequiresZBuffer = false;
		setEnabledAnimation(false);
		showBackgroundImage(false);
		showForegroundImage(false);
		setBackgroundImageFit(2);
		setForegroundImageFit(2);
		showBndBox(false);
		showCopyright(false);
		showTitle(false);
		showDepthcue(true);
		showEdgeAura(false);
		showEdgesOnce(true);
		showFrame(false);
		showAxes(false);
		showGrid(false);
		setEnabledAntiAlias(false);
		setEnabled3DLook(false);
		setEnabledAdaptiveSize(false);
		setPaintTag(33554432L, false);
		setEnabledPainters(true);
		setEnabledClip(false);
		setEnabledClipAutoBounds(true);
		setEnabledClipBounds(false);
		setEnabledBoxRatio(false);
		setLightingModel(1);
		
		// Do not show depthcue by default on startup.
		this.m_bSavedDepthcue = isShowingDepthcue();
		showDepthcue(false);
		
		// Default Lights
		createDefaultLights();
		
	  // Reset initial scene flags.
		m_sceneInitials = -1L;

		// init runs last so that it sees the cameras, colors, flags and lights already in place.
		init();

	}
	
 	// METHODE**
	/*************************************************************
    Method			: getPickEvent
    Parameters		: posX, posY        - pixel positions to find the vertex in world coordinates.
    Return Value	: PvPickEvent
    Description		: Returns the PvPickEvent associated with picking at screen
    				  position (posX,posY).
    ************************************************************/
	public PvPickEvent getPickEvent(int posX, int posY) {
		// Get world position, view direction and view base of pick event.
		PvPickEvent event;
		PdVector posI = new PdVector(3);
		PdVector dirI = new PdVector(3);
		// The pick ray is cast with a depth of the camera size times its z stretch; world[0] is
		// the base and world[1] the direction.
		PdVector[] world = getWorldFromPickPos(posX, posY, (int)(PvCamera.SIZE*PvCamera.Z_STRETCH));
		// Clones are taken so that the transform to model space leaves world[0] and world[1]
		// untouched for the other geometries and for the default event.
		PdVector pos = (PdVector)world[0].clone();
		PdVector dir = (PdVector)world[1].clone();
		
		event = null;
		// The main geometry is tried first, and the other geometries are only tried when it is
		// hidden or misses.
		if (this.m_geomIf!=null && this.m_geomIf.isVisible()) {
			// Transform to object space.
			getModelFromWorld(this.m_geomIf, pos, dir);
			posI.copyArray(pos);
			dirI.copyArray(dir);
			dirI.normalize();
			event = this.m_geomIf.intersectionWithLine(posI, dirI);
			if (event != null){
				event.setGeometry(this.m_geomIf);
			}
		}
		// Check the other visible geometries.
		if (event == null) {
			PgGeometryIf[] specials = getGeometries();
			if (specials == null) {
				// do nothing.
			} else {
				for (int i = 0; i< specials.length; i++) {
					if (specials[i] != this.m_geomIf && specials[i].isVisible()) {
						// Transform to object space.
						pos.copyArray(world[0]);
						dir.copyArray(world[1]);
						getModelFromWorld(specials[i], pos, dir);
						posI.copyArray(pos);
						dirI.copyArray(dir);
						dirI.normalize();
						PvPickEvent ev = specials[i].intersectionWithLine(posI, dirI);
						// Picks a candidate only if it lies nearer along the ray than the current
						// one, so with several hits among the other geometries the smallest
						// distance wins.
						if (ev != null && (event == null || ev.getDistance() < event.getDistance() ) ) {
							event = ev;
							event.setGeometry(specials[i]);
						}
					}
				}
			}
		}
		// Take default event if no intersection was found.
		if (event == null) {
			// Chop pick position to 3 coordinates.
			world[0].setSize(3);
			world[1].setSize(3);
			world[1].normalize();
			event = new PvPickEvent(3);
			event.setVertex(world[0]);
			event.setDistance(0.);
			// Fill in view base and view direction.
			event.setViewBase(world[0]);
			event.setViewDir(world[1]);
		}
		event.setLocation(new Point(posX, posY));
		event.setSource(this);
		return event;
  }

 	// METHODE**
	/*************************************************************
    Method			: setCurrentMajorMode
    Parameters		: mode : new mode to set current Major Mode to.  
    Description		: Switches to the new current Major Mode, sets the minor mode
    				  accordingly and shows the mode message in the status line.
    ************************************************************/
	protected void setCurrentMajorMode(int mode) {
		this.m_modeMajor = mode;
		// The minor mode is set to the same number as the major mode.
		setMinorMode(this.m_modeMajor);
		PsDebug.showStatus(getModeMessage(m_majorModeMessage, this.m_modeMajor));
	}
	
	/**
	 * Removes the axes and their rulers from the display.
	 */
	private void unregisterAxes() {
		// The "axes frame" key marks the axes as registered; without it nothing is removed, so
		// calling this twice is harmless.
		if (!this.m_specialGeom.containsKey("axes frame")) {
			return;
		}
		PgRuler rulers[] = this.m_axes.getAxes();
		if (rulers != null) {
			for (int i = 0; i < rulers.length; i++) {
				// Each ruler is stored under "axes frame_" plus its index, for example "axes
				// frame_2" for the third ruler; updateTransMatrix reads keys _0 to _2.
				String key = "axes frame"+"_"+String.valueOf(i);
				this.removeGeometry(rulers[i]);
				this.m_specialGeom.remove(key);
			}
		}
		// The listener is removed together with the geometry so that a camera change does not
		// update axes that are no longer shown.
		removeCameraListener(m_axes);
		removeGeometry(m_axes);
		this.m_specialGeom.remove("axes frame");
	}

	/**
	 * Get all geometry container from the display
	 * including special geometries like frame geometry.
	 * @see PvDisplayIf 
	 */
	protected PvGeometry[] getAllGeometryContainers() {
		return this.m_scene.getAllGeometryContainers();
	}

	/** 
	 * Checks if antialiasing is enabled.
	 * @see PvDisplayIf 
	 */
	public boolean isEnabledAntiAlias() {
		return hasPaintTag(64L);
	}

	/**
	 * Copies the model camera transformation to the current geometry, unless the
	 * transformation mode is 0 or bSkipCurrent is set, and updates the model
	 * flags of special geometries.
	 * @param bSkipCurrent boolean, skips the update of the current geometry.
	 */
	private void updateTransMatrix(boolean bSkipCurrent) {
		// Save camera transformations in PvGeometry
		boolean saveTransform = getTransformationMode() != 0;
		// Transformation mode 0 leaves the current geometry's matrices alone; mode 2 also copies
		// the ambient matrices and the projection.
		if (saveTransform && !bSkipCurrent && this.m_currentGeom != null) {
			this.m_currentGeom.setModelMatrix(this.m_modelCamera.getModelMatrix());
			if (getTransformationMode() == 2) {
				this.m_currentGeom.setAmbientMatrix(this.m_modelCamera.getAmbientMatrix(),
													this.m_modelCamera.getAmbientInvMatrix());
				this.m_currentGeom.setAmbientProjection(this.m_ambientProj);
			}
			boolean bUpdate = isEnabledUpdate();
			// Updates are off while the geometry is refreshed so that its update does not come
			// back into the display; the earlier state is then restored, not forced to true.
			setEnabledUpdate(false);
			this.m_currentGeom.getGeometry().update(this.m_currentGeom.getGeometry());
			setEnabledUpdate(bUpdate);
		}
		
		// Update matrix of special geometries like frame, bndbox, ...
		boolean transform = (getTransformationMode() != 0);
		if (isShowingFrame()) { 
			setEnabledModelOfSpecial((PgGeometryIf)this.m_specialGeom.get("frame"), transform);
		}
		if (isShowingBndBox()) { 
			setEnabledModelOfSpecial((PgGeometryIf)this.m_specialGeom.get("bndbox"), transform);
		}
		if (isShowingAxes() && this.m_axes!=null) {
			int type = this.m_axes.getCoordSystem();
			// Axes in coordinate systems 0 and 2 follow the model transformation.
		    if (type == 0 || type == 2) {
		        setEnabledModelOfSpecial((PgGeometryIf)this.m_specialGeom.get("axes frame"), transform);
				setEnabledModelOfSpecial((PgGeometryIf)this.m_specialGeom.get("axes frame"+"_0"), transform);
				setEnabledModelOfSpecial((PgGeometryIf)this.m_specialGeom.get("axes frame"+"_1"), transform);
				setEnabledModelOfSpecial((PgGeometryIf)this.m_specialGeom.get("axes frame"+"_2"), transform);
		    }
		}
	}
	
 	// METHOD**
	/*************************************************************
    Method			: setAutoCenter
    Parameters		: b - whether new geometries are centered automatically
    Description		: Sets the auto center flag.
    ************************************************************/
	public void setAutoCenter(boolean b) {
		// The field holds the inverse: setAutoCenter(true) stores false.
		this.m_bCentered = !b;
	}
	
	/**
	 * Add a camera listener to be notified if camera changes.
	 * @param cl camera listener, see also PvCameraListenerIf.
	 * @see PvDisplayIf 
	 */
	public void addCameraListener(PvCameraListenerIf cl) {
		// The first listener creates the vector, so the check for a repeat only runs once there
		// are listeners; a listener already added is warned about and not added twice.
		if(this.m_cameraListener == null) {
			this.m_cameraListener = new Vector();
		} else {
			if (hasCameraListener(cl)) {
				PsDebug.warning("listener = "+cl.getName() +" of listener already used.");
				return;
			}	
		}
		this.m_cameraListener.addElement(cl);
	}
	
	/**
	 * Get number of geometries currently in display.
	 * @see PvDisplayIf 
	 */
	public int getNumGeometries() {
		PgGeometryIf[] geoms = getGeometries();
		if (geoms == null) {
			return 0;
		}
		return geoms.length;
	}
	
	/**
	 * Get all visible geometries from the display.
	 * @see PvDisplayIf 
	 */
	public PgGeometryIf[] getVisibleGeometries() {
		PvGeometry[] geoms = getGeometryContainers();
		// Returns null, not an empty array, when there are no containers or none are visible.
		if (geoms == null || geoms.length == 0) {
			return null;
		}
		int count = 0;
		for (int i = 0; i < geoms.length; i++) {
			if (geoms[i].isVisible()) count++;
		}
		// Counting first sizes the result exactly, with no null entries.
		if (count == 0) return null;
		PgGeometryIf[] specials = new PgGeometryIf[count];
		int k = 0;
		for (int i = 0; i < geoms.length; i++) {
			if (geoms[i].isVisible()) {
				specials[k++] = geoms[i].getGeometry();
			}
		}
		return specials;
	}

	/**
	 * Get all geometries from the display including special geometries.
	 * @see PvDisplayIf 
	 */
	protected PgGeometryIf[] getAllGeometries() {
		PvGeometry[] geoms = getAllGeometryContainers();
		// Every entry is filled, so the result has one geometry per container, hidden ones
		// included.
		if (geoms == null) {
			return null;
		}
		PgGeometryIf[] specials = new PgGeometryIf[geoms.length];
		for (int i = 0; i < geoms.length; i++) {
			specials[i] = geoms[i].getGeometry();
		}
		return specials;
	}


 	// METHOD**
	/*************************************************************
    Method			: updateCameraListener
    Parameters		: state   : new state of the camera to communicate to all registered camera listeners
    Description		: Recomputes the model transform, axes and camera and informs the listener
    				  of the new state of the camera.
    See also		: PvCameraEvent and PvCameraListenerIf classes 
    ************************************************************/
	protected void updateCameraListener(int state) {
		
		// Recompute model transform.
		updateTransMatrix(false);

		// Recompute axes status and camera.
		if (isShowingAxes() && state != 101) {
			recomputeAxes();
		}
		if (isShowingCamera()) {
			recomputeCamera();
			recomputeInterest();
		}
		// Camera listeners are only told after the transform, axes and camera are brought up to
		// date, so a listener always sees the recomputed state.
		if (m_currentCamera == null) {
			return;
		}
		// Returns before building the event so that getWorldFromPickPos is not computed when
		// nobody listens.
		if (m_cameraListener == null || m_cameraListener.size() == 0) {
			return;		
		}
		// Build the camera event.
		PvCameraEvent event = new PvCameraEvent(this, 3);
		event.setCamera(m_currentCamera);
		event.setLocation(m_mousePos);
		PdVector[] world = getWorldFromPickPos(m_mousePos.x, 
											   m_mousePos.y, 
											   (int)(PvCamera.SIZE*PvCamera.Z_STRETCH));
		// Just chop to 3 coordinates.
		world[0].setSize(3);
		event.setVertex(world[0]);
		// Communicate changes to Camera Listener.
		for (Enumeration e = m_cameraListener.elements(); e.hasMoreElements();) {
			// A single switch decides for all listeners: state 103 or an unknown state returns on
			// the first pass, so no listener is told anything in those cases.
			switch (state) {
			case 102 	: 	((PvCameraListenerIf)e.nextElement()).dragCamera(event);
								break;
			case 101 	: 	((PvCameraListenerIf)e.nextElement()).pickCamera(event);
								break;
			// Returning here is what makes state 103 a silent refresh, since the model matrix,
			// axes and camera were already recomputed above.
			case 103 : 	// Do not communicate current state only used as side effect.
								return;
			default			: 	PsDebug.warning("unknown state = "+ state);
								return;
			}
		}
	}

	/**
	 * Returns true if automatic clip bounds are enabled.
	 * @see PvDisplayIf 
	 */
	public boolean isEnabledClipAutoBounds() {
		return hasPaintTag(2199023255552L);
	}

	/**
	 * Enables or disables the use of explicit clip bounds.
	 */
	public void setEnabledClipBounds(boolean bArg) {
		setPaintTag(4294967296L, bArg);
		// Disabling only clears the flag; existing bounds and their values are kept for a later
		// enable.
		if (bArg == false) return;
		assureClipBounds();		
	}

	/**
	 * Get clip bounds in x,y,z directions.
	 * @see PvDisplayIf 
	 */
	public double[] getClipBounds(int index) {
		if (index<0 || index>2) {
			PsDebug.warning("index out of range [0,2], index = "+index);
			return null;
		}
		// A missing or disabled bound leaves that side open; the lower side uses negative
		// infinity, the upper Double.MAX_VALUE.
		double min = Double.NEGATIVE_INFINITY;
		double max = Double.MAX_VALUE;
		if (this.m_clipBoundMin != null && this.m_clipBoundMin[index]!= null
			&& this.m_clipBoundMin[index].isEnabled()) 
		{
			min = this.m_clipBoundMin[index].getValue();
		}
		if (this.m_clipBoundMax != null && this.m_clipBoundMax[index]!= null
			&& this.m_clipBoundMax[index].isEnabled()) 
		{
			max = this.m_clipBoundMax[index].getValue();
		}
		double[] bounds = {min, max};
		return bounds;
	}

	/**
	 * Set clip bounds in x,y,z direction. Use null to disable clipping.
	 * @see PvDisplayIf 
	 */
	public void setClipBounds(int index, double[] bounds) {
		if (index<0 || index>2) {
			PsDebug.warning("index out of range [0,2], index = "+index);
			return;
		}
		// A null range disables both sides for that axis but keeps the stored values.
		if (bounds == null) {
			if (this.m_clipBoundMin != null && this.m_clipBoundMin[index] != null) {
				this.m_clipBoundMin[index].setEnabled(false);
			}
			if (this.m_clipBoundMax != null && this.m_clipBoundMax[index] != null) {
				this.m_clipBoundMax[index].setEnabled(false);
			}
			return;
		}
		// Only bounds[0] and bounds[1] are read; longer arrays are accepted.
		if (bounds.length<2) {
			PsDebug.warning("range array too small");
			return;
		}
		// After this call all six bound objects exist, so the indexing below cannot hit null.
		assureClipBounds();
		if (!this.m_clipBoundMin[index].isEnabled()) {
			this.m_clipBoundMin[index].setEnabled(true);
		}
		this.m_clipBoundMin[index].setValue(bounds[0]);
		if (!this.m_clipBoundMax[index].isEnabled()) {
			this.m_clipBoundMax[index].setEnabled(true);
		}
		this.m_clipBoundMax[index].setValue(bounds[1]);
	}

	/**
	 * Assure that clip bounds are existing.
	 */
	private void assureClipBounds() {
		// Min and max arrays are made separately and start disabled, so creating them does not
		// change clipping.
		if (this.m_clipBoundMin == null) {
			this.m_clipBoundMin = new PuDouble[3];
			this.m_clipBoundMin[0] = new PuDouble(PsConfig.getMessage(24355), this);
			this.m_clipBoundMin[1] = new PuDouble(PsConfig.getMessage(24356), this);
			this.m_clipBoundMin[2] = new PuDouble(PsConfig.getMessage(24357), this);
			for (int i=0; i<3; i++) { 
				this.m_clipBoundMin[i].setEnabled(false);
			}
		}
		if (this.m_clipBoundMax == null) {
			this.m_clipBoundMax = new PuDouble[3];
			this.m_clipBoundMax[0] = new PuDouble(PsConfig.getMessage(24358), this);
			this.m_clipBoundMax[1] = new PuDouble(PsConfig.getMessage(24359), this);
			this.m_clipBoundMax[2] = new PuDouble(PsConfig.getMessage(24360), this);
			for (int i=0; i<3; i++) { 
				this.m_clipBoundMax[i].setEnabled(false);
			}
		}		
	}

	/**
	 * Checks whether display contains given geometry.
	 * @param geometry PgGeometryIf; geometry which will be checked.
	 * @return boolean; returns true if geometry is included in the display.
	 * @see jv.project.PvDisplayIf
	 */
	public boolean containsGeometry(PgGeometryIf geometry) {
		if (geometry == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		return this.m_scene.containsGeometry(geometry);
	}

	/** 
	 * Process modifications triggered by the key pressed.
	 */
	public void keyPressed(KeyEvent e) {
		int iKey = e.getKeyCode();
// Catch control keys
		if((iKey == KeyEvent.VK_SHIFT) || (iKey == KeyEvent.VK_CONTROL))
			return;
			
		// Control combinations are handled entirely here and always return, so they never reach
		// the mouse-position or repaint steps below.
		if(e.isControlDown())	{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			switch(iKey)	{
				case KeyEvent.VK_TAB :	{
					PvGeometry allG[];
					PgGeometryIf currentGeom;
					currentGeom = getSelectedGeometry();
					allG = getGeometryContainers();
                                        // Without any containers there is nothing to cycle
                                        // through.
                                        if (allG == null) return;
					int index = -1;
					for(int i = 0; i < allG.length; i++)	{
						if(currentGeom == allG[i].getGeometry())	{
							index = i;
							break;
						}
					}
					if(index != -1)	{
// take the next visible geometry, unless all selectable geometry is invisible, then take also that
						int i;
						PgGeometryIf nextGeom = null;
						PgGeometryIf firstInvisible = null;
						for(i = 0; i < allG.length; i++)	{
							// Walk the containers cyclically, starting just after the current one.
							// For example, with 4 containers and index 3, i = 0 visits slot 0 and
							// i = 2 visits slot 2; the current slot itself comes last.
							nextGeom = allG[(index+i+1)%allG.length].getGeometry();
							if((nextGeom != currentGeom)&&(!m_specialGeom.contains(nextGeom)))	{
								// With paint tag 2048 set, invisible geometries may be selected
								// too, so the first non-special candidate wins.
								if((nextGeom.isVisible())||(hasPaintTag(2048L)))	{
									selectGeometry(nextGeom);
									break;
								} else { // keep it in mind
									if(firstInvisible == null)
										firstInvisible = nextGeom;
								}
							}
						}
						// The loop ended early only if a geometry was selected. If it ran to the
						// end, nothing visible was found and the fallback below applies.
						if(i != allG.length)	{
							update(this);
							return;
						}
					}
// check if there still exists an invisible alternative geometry
					if(allG.length > 0)	{
						if(allG[0] != null)	{
							PgGeometryIf nextGeom = (allG[0].getGeometry());
							if(nextGeom != currentGeom)	{
								selectGeometry(nextGeom);
								update(this);
								return;
							}
						}
					}
				}	break;					
				case KeyEvent.VK_W	:	{
					boolean on = true;		
					m_sleep.setEnabled(on);
					m_bFpsEnabled = on;
					if(m_bFpsEnabled)
						start();
					else
						stop();
				
				}	break;
				case KeyEvent.VK_Y	:	{
					if(e.isShiftDown())	{
						this.init();
						this.update(this);
					}
				}	break;
				default:
			}
			return;
		}
		// Auto-repeat sends keyPressed again with the same code. Such repeats are dropped, except
		// Y, so holding Y keeps increasing the spin speed.
		if((iKey == m_prevKeyPress) && (iKey != KeyEvent.VK_Y))	
			return; // ignore key repeat
		m_prevKeyPress  = iKey;
		// Clear the last released key so a release of this same key is processed again.
		m_prevKeyRelease = -1;

// Save coordinates
		m_currentCamera.mousePressed(m_mousePos.x, m_mousePos.y);
		// The model camera takes the same anchor only while a transformation mode is active.
		if (getTransformationMode()!= 0)
			m_modelCamera.mousePressed(m_mousePos.x, m_mousePos.y);
		// Keep the scene defaults so they can be restored after the key action, whatever the
		// action set them to.
		long dispDefaults = m_sceneDefaults;
		boolean repaint = true;
		// Every shift branch that reaches the end calls update. Unknown keys return without
		// updating or repainting.
		if (e.isShiftDown()) {
// shift key is down
			switch (iKey) {
				//                        *******
				// Toggle antialiasing   *********
				//                        *******
				case KeyEvent.VK_S : {
					boolean mode = !isEnabledAntiAlias();
					setEnabledAntiAlias(mode);
				}
				break;
				//                        *******
				// Toggle grid           *********
				//                        *******
				case KeyEvent.VK_G : {
					showGrid(!isShowingGrid());
				}
				break;
				//                        *******
				// Toggle paint tag      *********
				//                        *******
				case KeyEvent.VK_C : {
					setPaintTag(16L, !this.hasPaintTag(16L));
				}
				break;
				//                        *******
				// Toggle paint tag      *********
				//                        *******
				case KeyEvent.VK_L : {
					setPaintTag(4L, !this.hasPaintTag(4L));
				}
				break;
				//                        *******
				// Toggle Axes in scene  *********
				//                        *******
				case KeyEvent.VK_X : {
					showAxes(!isShowingAxes());
				}
				break;
				//                        *******
				// Toggle paint tag with its status message
				//                        *******
				case KeyEvent.VK_H : {
					if (hasPaintTag(256L)) {
						PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, getMajorMode()));
						setPaintTag(256L, false);
					}
					else {
						PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, 7));   			
						setPaintTag(256L, true);
					}
				}
				break;
				//                             *********
				// Toggle copyright overlay    *********
				//                             *********
				case KeyEvent.VK_R : {
					showCopyright(!isShowingCopyright());
				}
				break;
				//                        *******
				// Toggle back image in scene  *********
				//                        *******
				case KeyEvent.VK_I : {
					showBackImage(!isShowingBackImage());
				}
				break;
				//                        *************
				// Switch on or off mouse input
				//                        *************
				case KeyEvent.VK_O : {
					boolean mode = !isEnabledDirectSelect();
					setEnabledDirectSelect(mode);
					if(mode)	{
						PvGeometry geoms[] = m_scene.getAllGeometryContainers();
						if(geoms != null)	{
							for(int lv2 = 0; lv2 < geoms.length; lv2++)	{
								PvGeometry geo = geoms[lv2];
								// query the model matrix of each geometry
								PgGeometryIf geometry = geo.getGeometry();
								geometry.getModelMatrix();
							}
						}
					}
					PsDebug.showStatus("Mouse enabled = "+mode);				
				}
				break;
				//                        ************
				// Toggle depthcue mode       ***********
				//                        ************
				case KeyEvent.VK_D : {
					showDepthcue(!isShowingDepthcue());
				}
				break;
				//                        ************
				// Toggle Z-buffer       ***********
				//                        ************
				case KeyEvent.VK_Z : {
					// If the z-buffer is required, the toggle is refused and the method returns
					// without update or repaint.
					if(!m_bRequiresZBuffer)	{		
						setEnabledZBuffer(!isEnabledZBuffer());
					} else
						return;
				}
				break;
				//                        ************
				// Toggle edge aura      ***********
				//                        ************
				case KeyEvent.VK_A : {
					showEdgeAura(!isShowingEdgeAura());
				}
				break;
				//                        ************
				// Toggle bounding box   ***********
				//                        ************
				case KeyEvent.VK_B : {
					showBndBox(!isShowingBndBox());
				}
				break;
				//                        ************
				// Toggle Frame          ***********
				//                        ************
				case KeyEvent.VK_F : {
					showFrame(!isShowingFrame());
				}
				break;
				//                        ************
				// Toggle edge aura      ***********
				//                        ************
				case KeyEvent.VK_E : {
					showEdgeAura(!isShowingEdgeAura());
				}
				break;
				//                        ************
				// Toggle Title          ***********
				//                        ************
				case KeyEvent.VK_Q : {
					showTitle(!isShowingTitle());
				}
				break;
				//                        ************
				// Toggle lighting model ***********
				//                        ************
				case KeyEvent.VK_J : {
					// Lighting model 1 turns depthcue off and remembers its state. Switching back
					// to 0 restores depthcue only if it was on before.
					if(getLightingModel() == 1)	{
						setLightingModel(0);
						if(m_bSavedDepthcue)
							showDepthcue(m_bSavedDepthcue);
					} else {
						setLightingModel(1);
						m_bSavedDepthcue = isShowingDepthcue();
						showDepthcue(false);
						// Lighting needs at least one light, so defaults are created when none are
						// registered.
						if(m_light == null || m_light.size() == 0)
							createDefaultLights();
					}
				}
				break;
				//                        **********
				// Toggle fast z-buffer
				//                        **********
				case KeyEvent.VK_V : {
					this.setEnabledFastZBuffer(!isEnabledFastZBuffer());
					if(this.isEnabledFastZBuffer())	{
						PsDebug.showStatus("Antialias is switched ON during transformations.");
					}
				}
				break;
				//                        **********
				// Toggle tag painters on/off
				//                        **********
				case KeyEvent.VK_P : {
					this.setEnabledPainters(!isEnabledPainters());			
				}
				break;
				//                        **********
				// Toggle magnet
				//                        **********
				case KeyEvent.VK_M : {
					showMagnet(!isShowingMagnet());
				}
				break;
				//                        **********
				// Toggle tags on/off
				//                        **********
				case KeyEvent.VK_T : {
					this.setEnabledTags(!this.isEnabledTags());
					PsDebug.showStatus(PsConfig.getMessage(31024)+" = "+this.isEnabledTags());
					// Returns directly, so update, the restore of scene defaults and the repaint
					// are skipped.
					return;
				}
				case KeyEvent.VK_Y: {
					// Shift+Y slows the spin by 0.004 per press. Nothing keeps speed above zero
					// here.
					speed -= 0.004;
					break;
				}
				//                        **********
				// Switch to minor mode 11
				//                        **********
				case KeyEvent.VK_U : {
					setMinorMode(11);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
				}
				break;
				default:
					return;
			}
            update(this);
		} else {
// shift key not down
			repaint = false;
			switch (iKey) {
                case KeyEvent.VK_BACK_SPACE : {
                    setMinorMode(14);
                    PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, 14));
                    return;
                }
				case KeyEvent.VK_A:
					setMinorMode(13);
					glowVertices(true);
					setEnabledMagnetTmp(true);
					repaint = true;
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));
					break;
				case KeyEvent.VK_B:
// stop spinning, or reset its speed
					setMajorMode(M_MODE_FLY);
                    // If no animation thread is running, the spin speed is reset to its initial
                    // 0.01. Otherwise the thread is stopped and the speed is kept.
                    if (m_thread == null) speed = 0.01;
                    else                  this.stop();
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));
					break;
				case KeyEvent.VK_N:
					setMinorMode(10);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
					break;
                case KeyEvent.VK_G:
                    {
                        boolean mode = !this.hasPaintTag(549755813888L);
                        setPaintTag(549755813888L,mode);
                        setEnabledMagnetTmp(mode);
                        setMinorMode(20); 	
                        repaint = true;
                    }
                    break;
                case KeyEvent.VK_J:
                    {
                        boolean mode = !this.hasPaintTag(1099511627776L);
                        setPaintTag(1099511627776L,mode);
                        setEnabledMagnetTmp(mode);
                        setMinorMode(19);
                        repaint = true;
                    }
                    break;
				case KeyEvent.VK_C:
					PsDebug.showStatus(getModeMessage(PvDisplay.m_minorModeMessage, 1));
					this.center();
					repaint = true;
					break;
				case KeyEvent.VK_M:
					setMinorMode(9);
					setEnabledMagnetTmp(true);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
					break;
				case KeyEvent.VK_O:
					setMinorMode(0);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
					break;
				case KeyEvent.VK_P:
					setMinorMode(5);
					setEnabledMagnetTmp(true);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
					break;
                case KeyEvent.VK_E:
                    if (m_currentGeom == null) {
                        PsDebug.warning("missing selected geometry");
                        break;
                    }
                    setMinorMode(16);
                    // A fresh element collects vertex indices while the geometry is being
                    // extended.
                    m_newElement      = new PiVector();
                    glowVertices(true);
                    setEnabledMagnetTmp(true);
					repaint           = true;	 			

					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));
					break;
				case KeyEvent.VK_T:
					setMinorMode(3);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
					break;
                case KeyEvent.VK_D: {
                    setMinorMode(15);
                    PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));
                    if (m_currentGeom == null) {
                        PsDebug.warning("missing selected geometry");
                        break;
                    }
                    // The tagged vertices define the transformation: 1 vertex gives a point
                    // reflection, 2 a rotation about their line, and 3 a reflection in their
                    // plane.
                    PiVector vec =  m_currentGeom.getTaggedVertices();
                    if (vec == null || vec.getSize() == 0) {
                        PsDebug.warning("missing selected vertices");
                        break;
                    }
                    int size = vec.getSize();
                    PdVector[] vertex = new PdVector[size];
                    for (int i = 0; i < size; i++)
                        vertex[i] = m_currentGeom.getVertex(vec.getEntry(i));
                    // Tags are cleared before the matrix is built, so the selection is used up
                    // even if the count is too large.
                    m_currentGeom.untagAllVertices();
                    // reflect at one point, rotate about the line through two, reflect at the plane through three
                    PdMatrix matrix = null;
                    boolean bPoint = true;
                    switch (size) {
                        case 1:
                            matrix = PuReflect.pointReflect(vertex[0]);
                            bPoint = true;
                            break;
                        case 2: {
                            // The line runs from vertex 0 toward vertex 1. Its direction is their
                            // difference.
                            PdVector dir = PdVector.subNew(vertex[1], vertex[0]);
                            matrix = PuReflect.rotateLine(vertex[0], dir);
                            bPoint = false;
                            break;
                        }
                        case 3:
                            matrix = PuReflect.planeReflect(vertex[0], vertex[1], vertex[2]);
                            bPoint = false;
                            break;
                        // With 4 or more vertices, matrix stays null and no copies are added.
                        default:
                            PsDebug.warning("too many selected vertices");
                            break;
                    }
                    if (matrix != null) {
                        PvGeometry allG[] = getGeometryContainers();
                        if (allG != null) {
                            for (int i = 0; i < allG.length; i++) {
                                if (allG[i].isVisible())
                                    addGeometry(allG[i].getGeometry().reflect(matrix, bPoint, matrix.det33() < 0.0));
                            }
                            update(this);
                        }
                    }
					repaint           = true;	 			
					break;
                }
				case KeyEvent.VK_F:
					PsDebug.showStatus(getModeMessage(PvDisplay.m_minorModeMessage, 2));
					fit();
					repaint = true;	
					break;
				case KeyEvent.VK_R:
					reset();
					update(this);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_minorModeMessage, 0));
					break;
				case KeyEvent.VK_H: {
					boolean mode = !this.hasPaintTag(256L);
					if(!mode)
						PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, this.getMajorMode()));
					else
						PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, 7));
					setPaintTag(256L,mode);
					repaint = true;	
					break;
				}
				case KeyEvent.VK_V	:
					setMinorMode(17);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
					break;
				case KeyEvent.VK_S	:
					setMinorMode(1);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
					break;
				case KeyEvent.VK_I	:
					setMinorMode(6);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
					// Unlike the others, this case returns at once, so the scene defaults are not
					// restored and bDrag stays as it is.
					return;
				case KeyEvent.VK_U	:
					setMinorMode(12);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));
					break;
				case KeyEvent.VK_Y	:
// automatic rotation and spin: start the thread or speed it up
					setMajorMode(M_MODE_FLY);
                    // The first Y starts the thread. Later presses add 0.002 each, so starting
                    // from 0.01, three presses give 0.016.
                    if (m_thread == null) this.start();
                    else                  speed += 0.002;
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
					break;
				case KeyEvent.VK_Z	:
					setMinorMode(4);
					repaint = true;	 			
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
					break;
				case KeyEvent.VK_W	:
					PsDebug.showStatus(getModeMessage(PvDisplay.m_minorModeMessage, 3));
					this.setEnabledAnimation(true);
					this.update(this);
					repaint = true;
					break;
				case KeyEvent.VK_Q	:
					PsDebug.showStatus(getModeMessage(PvDisplay.m_minorModeMessage, 4));
					this.setEnabledAnimation(false);
					this.update(this);
					break;
				case KeyEvent.VK_DELETE	:
                    setMinorMode(14);
                    PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, 14));
                    return;
                case KeyEvent.VK_X	:
                    {
                        setMinorMode(2);
                        PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));
                    }
                    break;
              default:
                  return;
            }
		}
		// Restore the defaults saved before the switch.
		m_sceneDefaults = dispDefaults;
        // A key action ends any drag in progress.
        bDrag = false;
		if(repaint)
			repaint();
	}

	/** 
	 * Process selection of a new geometry to be treated by the display.
	 */
	private synchronized void setCurrentGeometry(PvGeometry m_currentGeom) {
		// The parameter shadows the field: this.m_currentGeom is the old selection, and the plain
		// name is the new one.
		if (m_currentGeom == null) {
			this.m_currentGeom = null;
			m_geomIf      = null;
		} else {
			// With paint tag 2048, only one geometry stays visible. The previous non-special
			// selection is hidden before the switch.
			if(hasPaintTag(2048L))	{
// get rid of all supplementary selections
				if((this.m_currentGeom != null)&&(this.m_currentGeom != m_currentGeom))	{
					PgGeometryIf lastGeom = this.m_currentGeom.getGeometry();
					if(!m_specialGeom.contains(lastGeom))	{
						if(lastGeom.isVisible())
							lastGeom.setVisible(false);
						if(this.m_currentGeom.isVisible())
							this.m_currentGeom.setVisible(false);
					}
				}
			}
			this.m_currentGeom = m_currentGeom;
			// A selected geometry is made visible, except special ones such as the axes or
			// bounding box.
			if((!this.m_currentGeom.isVisible())&&(!m_currentGeom.isSpecial()))
				this.m_currentGeom.setVisible(true);
			m_geomIf      = m_currentGeom.getGeometry();
		}
// handle the axes or bounding box
		if((this.m_currentGeom != null)&&(isShowingAxes()))
			recomputeAxes();
		if((this.m_currentGeom != null)&&(isShowingBndBox()))
			recomputeBndBox();
		if(m_currentGeom == null)
			setFrameTitle(null);
		else
			setFrameTitle(m_geomIf.getName());
	}

	/**
	 * Get all cameras the display is dealing with.
	 */
	public PvCameraIf[] getCameras() {
		// The array is sized from the table before enumerating. The order is whatever the
		// Hashtable yields.
		PvCameraIf cam[] = new PvCameraIf[m_camera.size()];
		int i=0;
		for (Enumeration en = m_camera.elements(); en.hasMoreElements();) {
			cam[i++] = (PvCameraIf)en.nextElement();
		}
		return cam;
	}

	/**
	 * Action for animation of the rotation only.
	 */
	public boolean incrementAutoRotation() {
		// Advance the rotation one step, then notify camera listeners with event 101.
		m_currentCamera.mouseAnimateGeometry();
		updateCameraListener(101);
		return true;
	}

	/**
	 * Turn on or off the animation.
	 */
	public void setEnabledAnimation(boolean animate) {
		setPaintTag(262144L, animate);
		if(animate)	
			start();
		else	
			stop();
	}
	
	/**
	 * Get the projection mode to use for ambient material.
	 */
	public int getAmbientProjection() {
		// The selected geometry's projection takes precedence and is copied into the display
		// value. Without a selection, the last stored value is returned.
		if (m_currentGeom != null)
			m_ambientProj = m_currentGeom.getAmbientProjection();
		return m_ambientProj;
	}
	/**
	 * Set the projection mode to use for ambient material.
	 */
	public void setAmbientProjection(int proj) {
		// Setting the projection without a selection only stores the display-wide value.
		if (m_currentGeom != null) {
			m_currentGeom.setAmbientProjection(proj);
			if(m_geomIf!=null)
				m_geomIf.setAmbientProjection(proj);
		}
		m_ambientProj = proj;
	}

	/**
	 * Enable or disable clearing of the screen.
	 */
	public void setEnabledClearScreen(boolean flag) {
		setPaintTag(8192L, flag);
	}

	/**
	 * Convert a mark box given as two corners {x0, y0, x1, y1} into an offscreen rectangle.
	 */
	protected Rectangle markBox2Offscreen(int[] box) {
		// The corners may come in any order. For example, {10,20,4,8} with m_offFac 2 gives x=8,
		// y=16, width=12, height=24.
		Rectangle rect = new Rectangle();
		rect.x      = Math.min(box[0], box[2])*m_offFac;
		rect.y      = Math.min(box[1], box[3])*m_offFac;
		rect.width  = Math.abs(box[2]-box[0])*m_offFac;
		rect.height = Math.abs(box[3]-box[1])*m_offFac;
		return rect;
	}

	/**
	 * Offscreen rectangle around a pick position, at least as large as the vertex size.
	 */
	private Rectangle pick2Offscreen(int x, int y) {
		// The half-size is at least 3 pixels, or larger if the global vertex size is larger.
		int size = 3;
		if (m_currentGeom != null)
			size = Math.max(size, (int)m_currentGeom.getGlobalVertexSize());
		int rad  = size*m_offFac;
		int xOff = x*m_offFac;
		int yOff = y*m_offFac;
		// The rectangle is centered on the scaled pick point. For example, x=10, size 3 and
		// m_offFac 2 give rad 6, xOff 20, a left edge of 14 and a width of 12.
		return new Rectangle(xOff-rad, yOff-rad, 2*rad, 2*rad);
	}

	/**
	 * Get the color of the bounding box.
	 */
	public Color getBndBoxColor() {
		return m_bndBoxColor;
	}

	/**
	 * Set the color of the bounding box.
	 */
	public void setBndBoxColor(Color m_bndBoxColor) {
		// A null color is refused and the previous color is kept.
		if (m_bndBoxColor == null) {
			PsDebug.warning("missing bounding box color");
			return;
		}
		this.m_bndBoxColor = m_bndBoxColor;
		// Both the bounding box geometry and its container in the scene receive the color.
		PgJvxSrc bndBox = (PgJvxSrc)m_specialGeom.get("bndbox");
		if (bndBox != null)
			bndBox.setGlobalEdgeColor(m_bndBoxColor);
		if (bndBox != null && m_scene != null)
			m_scene.getGeometryContainer(bndBox).setGlobalEdgeColor(m_bndBoxColor);
	}

	/**
	 * Adjust the axes to the bounds of the scene or of the selected geometry.
	 */
	public void recomputeAxes() {
		if (m_axes == null)
			return;
		if (m_currentGeom == null)
			return;
		int coordSystem = m_axes.getCoordSystem();
		PdVector[] bounds;
// scene bounds only for coordinate systems 0 and 1 without model transformation
		if ((coordSystem != 0 && coordSystem != 1) || getTransformationMode() != 0)
			bounds = m_currentGeom.getBounds();
		else
			bounds = m_scene.getBounds();
		if (bounds == null)
			return;
		if (isEnabledClipBounds()) {
			// Clamp the lower corner up to the clip minimum and the upper corner down to the clip
			// maximum, axis by axis. The bounds array is changed in place.
			for (int i=0; i<3; i++) {
				if (bounds[0].getEntry(i) < m_clipBoundMin[i].getValue())
					bounds[0].setEntry(i, m_clipBoundMin[i].getValue());
				if (bounds[1].getEntry(i) > m_clipBoundMax[i].getValue())
					bounds[1].setEntry(i, m_clipBoundMax[i].getValue());
			}
		}
		// Update runs after configure so the rulers reflect the new bounds.
		m_axes.configure(bounds, null);
		m_axes.update(m_axes);
	}

	/**
	 * Check whether a light is registered in the display.
	 */
	public boolean hasLight(PvLightIf light) {
		// A null light or a missing table counts as not registered.
		if (m_light != null && light != null)
			return m_light.contains(light);
		return false;
	}

	/**
	 * Remove a light from the display and select another one if it was selected.
	 */
	public boolean removeLight(PvLightIf light) {
		if (m_light != null && hasLight(light)) {
			// Lights are stored by name, so the key is found by scanning for this exact instance.
			// Only the first match is removed.
			Enumeration en = m_light.keys();
			while (en.hasMoreElements()) {
				String key = (String)en.nextElement();
				if (light != m_light.get(key))
					continue;
				m_light.remove(key);
				if (containsGeometry(light))
					removeGeometry(light);
				if (m_specialGeom.containsKey(light.getName()))
					m_specialGeom.remove(light.getName());
				break;
			}
			if (m_currentLight == light) {
				// If the removed light was selected, another remaining light is selected. Which
				// one depends on the Hashtable order.
				if (m_light.size() > 0)
					selectLight((PvLight)m_light.elements().nextElement());
				else
					selectLight(null);
			}
			// Returns true only if the light was registered.
			return true;
		}
		return false;
	}

	/**
	 * Get the currently selected light.
	 */
	public PvLightIf getSelectedLight() {
		return m_currentLight;
	}

	/**
	 * An axes object is managed as a normal PvGeometry.
	 */
	private void registerAxes(){
		if (m_currentCamera != null)
			m_axes.setCameraType(m_currentCamera.getProjectionMode());
		PgRuler[] axes = m_axes.getAxes();
		int mode       = m_axes.getMode();
		for (int i=0; i<axes.length; i++) {
			// Each ruler is stored as "axes frame_" plus its index, and the whole axes object as
			// "axes frame".
			m_specialGeom.put(new StringBuffer().append("axes frame").append("_").append(String.valueOf(i)).toString(), axes[i]);
			// Axes mode 1 registers the rulers with flag 2 instead of 1.
			if(mode == 1)
				addGeometry(axes[i], 2, true);
			else
				addGeometry(axes[i], 1, true);
			// Axes and rulers are excluded from clipping so they remain visible inside a clipped
			// region.
			m_scene.getGeometryContainer(axes[i]).m_bIsClippable = false;
		}
		m_specialGeom.put("axes frame", m_axes);
		addGeometry(m_axes, 1, true);
		m_scene.getGeometryContainer(m_axes).m_bIsClippable = false;
// register the axes as a camera listener
		if(!hasCameraListener(m_axes))
			addCameraListener(m_axes);
		// Event 102 is sent to camera listeners after the axes are registered.
		updateCameraListener(102);
	}
	/**
	 * Check whether integer picking is enabled.
	 */
	public boolean isEnabledIntegerPick() {
		return hasPaintTag(1073741824L);
	}

/**
 * Handle mouse moved message.
 * Paint geometry if tag is set.
 * @param  event  mouse event to process.
 */
public void mouseMoved( MouseEvent event ){
	int x = event.getX();
	int y = event.getY();
	// Moves that updatePosition rejects are ignored entirely, and the last mouse position is not
	// updated.
	if(!updatePosition(x,y)) return;
	m_mousePos.x= x;
	m_mousePos.y= y;
	
	// A drag ends at the first mouse move after it. The animation starts only if the pointer has
	// moved at least one pixel from the remembered xUp/yUp position.
	if (bDrag) {
		if (((Math.abs(xUp - x) > 0) || (Math.abs(yUp - y) > 0)) &&
			isEnabledAnimation())
			// If illustrative animation tag switched on, start an animation
			// run, after the drag is finished.
			start();
		bDrag = false;
		}
	if(hasPaintTag(256L))
		repaint();
	if( m_currentGeom!=null 
		&& (isShowingMagnet() || m_bIsShowingMagnetTmp)) {
		// A pick radius of 12 is used for both pick and release, so a vertex is released with the
		// same radius it was picked with.
		int pickVertex= m_currentGeom.pickVertex( pick2Offscreen(x,y), 12);
		if(pickVertex!=m_pickedVertex) {
			m_currentGeom.releaseVertex(m_pickedVertex, 12);
			m_pickedVertex= pickVertex;
			repaint();
		}
		if(hasPaintTag(1099511627776L)) {
			int pickedElement = -1;
			// Element hover highlighting only runs while paint tag 1099511627776L is set; the J
			// key release clears that tag again.
			PvPickEvent pe = getPickEvent(x,y);
			// The picked element is kept only when it belongs to the current geometry; a pick on
			// any other geometry counts as no pick (-1).
			if(pe!=null
				&& m_currentGeom!=null 
				&& (m_currentGeom.getGeometry() == pe.getGeometry())) {
					pickedElement = pe.getElementInd();
				}
			// Updates happen only when the hovered element changes, so the old highlight is
			// released before the new one is picked. Types 31 and 32 use polygon picking, type 33
			// uses element picking.
			if(pickedElement!=m_pickedElement) {
				switch (m_currentGeom.getType()) {
					case 31 :
					case 32 :
						m_currentGeom.releasePolygon(m_pickedElement, 12);
						m_currentGeom.pickPolygon(pickedElement, 12);
						break;
					case 33 :
						m_currentGeom.releaseElement(m_pickedElement, 12);
						m_currentGeom.pickElement(pickedElement, 12);
						break;
					default:
						PsDebug.warning("unknown geometry type");
						// On an unknown type m_pickedElement is not updated, so the next move
						// tries the same switch again.
						return;
				}
				m_pickedElement= pickedElement;
				repaint();
			}
		}
	}
}
public void center() {
	if(m_scene==null) return;
	PdVector sceneBounds[] = getFullBounds(); 
	if(sceneBounds==null) return;
	PdVector interest	= PdVector.blendNew(0.5, sceneBounds[0], 0.5,sceneBounds[1]);
	m_currentCamera.setInterest(interest);

	m_currentCamera.updatePanels(m_currentCamera);
	// The model camera copies the new view only in a transformation mode other than 0.
	if(getTransformationMode()!=0)
		m_modelCamera.setCurrentView(m_currentCamera.m_view, m_currentCamera.m_viewInv);
	updateCameraListener(101);
}

/**
* Check if the given pick listener is registered.
*/
public boolean hasPickListener(PvPickListenerIf geomIf) {
 if(m_pickListener==null) return false;
 return m_pickListener.contains(geomIf);
}
/**
* Remove the given pick listener.
* @return true if the listener was removed, false if no listener was found.
*/
public boolean removePickListener(PvPickListenerIf geomIf) {
 if(m_pickListener==null) return false;
 return m_pickListener.removeElement(geomIf);
}
//---------------------------------------------------------------------------
public void keyReleased( KeyEvent event ){
 int key = event.getKeyCode();
 
 // Modifier releases only clear the press filter, so the next real key press is processed again.
 // The minor mode stays as the mouse buttons set it.
 if((key == KeyEvent.VK_SHIFT) || (key == KeyEvent.VK_CONTROL)) {
   m_prevKeyPress = -1; // Reset false key filter.
   // Do not change minor mode. Set by mouse buttons.
   return;
 }
 // Auto-repeat sends repeated releases of the same key; only the first one is handled until
 // another key is released. Shift and Control never set this filter.
 if(key == m_prevKeyRelease)
	return;		// Prevent multiple repeated events on key hit.
 // Set previous activated key.
 m_prevKeyRelease = key;
 m_prevKeyPress = -1; // Reset false key filter.
 // Any other key release drops back from the key-selected minor mode to the major mode and ends a
 // camera drag at the last mouse position.
 setMinorMode(m_modeMajor);
 m_currentCamera.mouseReleased( m_mousePos.x, m_mousePos.y );
 PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
 bDrag= false;
 if(!event.isShiftDown()) {
	 switch (key) {
	   case KeyEvent.VK_A:	{
		 glowVertices(false);
		 setEnabledMagnetTmp(false);
		 return;
		}
	   case KeyEvent.VK_E:	{	/* E: add the collected element to the current geometry. */
		 if (m_currentGeom == null) {
			 PsDebug.warning("missing selected geometry");
			 return;
		 	}
			// An element needs at least two collected vertices to be added. In all cases the
			// collection is discarded afterwards.
			if ((m_newElement != null)
				 && (m_newElement.getSize() > 1)) {
				m_currentGeom.addGeometryElement(m_newElement);
				m_currentGeom.untagAllVertices();
				m_geomIf.update(m_geomIf);
				}
			m_newElement= null;
		 	glowVertices(false);
			setEnabledMagnetTmp(false);
			return;
		}
	   case KeyEvent.VK_G: {
		setPaintTag(549755813888L, false); 
		setEnabledMagnetTmp(false);
		return;
	   }
	   case KeyEvent.VK_J: {
		setPaintTag(1099511627776L, false); 
		setEnabledMagnetTmp(false);
		return;
		}
	   case KeyEvent.VK_M: {	/* Magnet */
		 setEnabledMagnetTmp(false);
		 repaint();
		 return;
		}
	   case KeyEvent.VK_P: {
		 setEnabledMagnetTmp(false);
		 repaint();
		 return;
		}
	   case KeyEvent.VK_U:
	   case KeyEvent.VK_X:
		/* Force repaint after manipulation key released. */
		repaint();
		return;
	 }
	}
	else
		switch (key) {
		case KeyEvent.VK_G:	 {
		setEnabledMagnetTmp(false);
		return;
	}
	   case KeyEvent.VK_J:	 {
		 setEnabledMagnetTmp(false);
		 return;
		}
	 }
}
//---------------------------------------------------------------------------
/**
 * Return the far clip value.
 */
public double getFarClip() {
	return m_currentCamera.m_farClip.getValue();
}
/**
 * Set far clip value.
 */
public void setFarClip(double farClip) {
	m_currentCamera.m_farClip.setValue(farClip);
}
/**
 * Select a certain geometry from within the available geometries.
 * The method returns true, if selecting of the geoemtry was succesful.
 */
public boolean selectGeometry(PgGeometryIf geom) {
 if( (geom!=null) && !containsGeometry(geom) )
	return false;
 // A null geometry is allowed and deselects; the model camera is then dropped and transformation
 // mode reset to 0.
 setCurrentGeometry(m_scene.getGeometryContainer(geom));
 if(m_currentGeom!=null)	{
	if (getTransformationMode()==1){
		m_modelCamera.setModelMatrix(m_currentGeom.getModelMatrix());
		updateTransMatrix(true);
	}
	else if(getTransformationMode()==2) {
		if(m_currentGeom.hasAmbientMatrix())
			m_modelCamera.setAmbientMatrix(m_currentGeom.getAmbientMatrix(), m_currentGeom.getAmbientInvMatrix());
		else 
			setTransformationMode(0);
		updateTransMatrix(true);
	}
    if(getAmbientSpace()!=m_currentGeom.getAmbientSpace())
        setAmbientSpace(m_currentGeom.getAmbientSpace());
    if(getAmbientProjection()!=m_currentGeom.getAmbientProjection())
        setAmbientProjection(m_currentGeom.getAmbientProjection()); 
 	// The coordinate frame is rebuilt only when the ambient dimension differs from the frame's
 	// vertex dimension.
 	if(isShowingFrame() && m_ambientDim!=m_coordFrame.getDimOfVertices()) {
		updateCoordFrame(m_ambientDim,m_ambientSpace,m_ambientProj);
		update(m_coordFrame);
	}
 }
 else if(m_modelCamera!=null) {
  setTransformationMode(0);
  m_modelCamera=null;
 }
 if(m_viewer!=null)
	m_viewer.setGeometry(geom);
 m_scene.selectGeometry(m_currentGeom);
 if(m_geometryListener != null) { // Notify PvGeometryListeners of geometry selection.
	// Selections of special geometries such as the bounding box are not reported to geometry
	// listeners.
	if((geom!=null) && !m_specialGeom.contains(geom)) {
		Enumeration e = m_geometryListener.elements();
		while (e.hasMoreElements())
			((PvGeometryListenerIf)e.nextElement()).selectGeometry(geom);
	}
 }
 m_currentCamera.updatePanels(m_currentCamera);
 return true;
}
/**
 * Project base to ground floor at height zero.
 */
private void projectBaseToGeometry(PdVector base, PdVector pickDir) {
 if(base==null || pickDir==null)
 return;
 // The pick ray is intersected with the plane z=0: base moves by t = -base_z/dir_z along the
 // direction. For example base z=2 and dir z=-1 give t=2.
 if(Math.abs(pickDir.getEntry(2))>1e-09) 
	base.blendBase(base, -base.getEntry(2)/pickDir.getEntry(2), pickDir); 
 else {
	 PsDebug.warning("horizontal pick direction");
	 base.setEntry(2,0.);
 }
}  

//##########################################################################
//## Methods for Rendering Updates.
/**
 * Render explicitly the scene.
 */
public void render() {
	update(getGraphics());
}


//##########################################################################
//## PvDisplayIf convenience methods.
/**
 * Set the 3D viewer to faked stereo view.
 */
public void setEnabled3DLook(boolean bEnable) {
	setPaintTag(137438953472L, bEnable);
}
/**
 * Get whether animation is enabled.
 */
public boolean isEnabledAnimation() {
	return hasPaintTag(262144L);
}
/**
 * Set the drawing order of the given geometry.
 * The associated geometry container is removed from the scene and readded
 * with the new drawing order.
 * @param 	order	new drawing order.
 * @param 	geom	geometry whose drawing order to change.
 */
public void setDrawingOrder(int order, PgGeometryIf geom) {
	if(!containsGeometry(geom)) {
		if(geom!=null)
			PsDebug.warning("geometry="+geom.getName()+" not registered in listener");
		return;
	}
 	PvGeometry container = m_scene.getGeometryContainer(geom);
	// The container is removed and added again so the scene re-sorts it under its new drawing
	// order.
	m_scene.removeGeometry(container);
 	container.setDrawingOrder(order);
    m_scene.addGeometry(container);
}
/**
 * Get the position of this window on the screen.
 * If this component is not reachable up to the top (from where the position can be changed) 
 * null is returned.
 * @return 	Position of upper left screen corner of the parent frame.
 */
public Point getPosition(int xp, int yp) {
 // Both arguments are ignored; the location comes from the enclosing frame, or null if there is
 // none.
 Component parent = hasParentFrame();
 if(parent == null)
 	return null;
 return parent.getLocation();

} 
/**
 * Set the position of this window on the screen.
 * If this component is not reachable up to the top (from where the position can be changed) 
 * nothing is changed.
 * @param 	xp, yp   position in virtual screen where to put the left upper corner.
 */
public void setPosition(int xp, int yp) {
 Component parent = hasParentFrame();
 if(parent == null)
 	return;
 parent.setLocation(xp, yp);

}

/** 
 * Get the image mode according to FIT_... mode.
 */
public int getForegroundImageFit() {
	return m_foregroundImageFit;
}
/** 
 * Set the image mode according to FIT_... mode.
 */
public void setForegroundImageFit(int foregroundImageFit) {
	m_foregroundImageFit = foregroundImageFit;
}
/** 
 * Set the repaint enable status.
 * @param bRepaint true if manual repainting by repaint() allowed.
 */
public void setEnabledRepaint(boolean bRepaint) {
	m_bIsEnabledRepaint=bRepaint;
}

/** 
 * Check whether z-buffer is required which in turn depends on a lot of factors.
 * Return true if state of z-buffer has been changed.
 */ 
private boolean checkIfZBufferIsRequired() {
	m_bShowTransparency=false;
	m_bShowSmoothShading=false;
	m_bShowSmoothLighting=false;
	m_bRequiresZBuffer=false;
	PvGeometry[] listGeom = this.getAllGeometryContainers();
	// Loop over all geometries. 
	for (int i=0; i<listGeom.length; i++) {
		if(listGeom[i].m_bShowTransparencyOrig) {
			m_bShowTransparency=true;
			m_bRequiresZBuffer=true;
			break;
		}
		else if(listGeom[i].getState(101)) {
			m_bShowSmoothLighting=true;
			m_bRequiresZBuffer=true;
			break;
		}
		else if(listGeom[i].getState(98)) {
			m_bShowSmoothShading=true;
			m_bRequiresZBuffer=true;
			break;
		}
		else if(listGeom[i].isShowingVertexTexture() || listGeom[i].isShowingElementTexture())
			m_bRequiresZBuffer=true;
		}
	// Setting 3D look will always require a z-buffer.
	if(isEnabled3DLook())
		m_bRequiresZBuffer=true;
	// Resize ZBuffer if necessary. 
	if(m_bRequiresZBuffer && !isEnabledZBuffer()) {
		setEnabledZBuffer(true);
		m_bZBufferWasRequired=true;	// Remember that I set it.
		return true;
	}
	else if(!m_bRequiresZBuffer && m_bZBufferWasRequired) {
		setEnabledZBuffer(false);
		m_bZBufferWasRequired=false;
		return true;
	}
	return false;
}
/** 
 * Update graphics for external screen shot.
 */
public void setEnabledExternalRendering(boolean enable) {
	this.setPaintTag(33554432L, enable);
	if(enable) {
	 resizeFonts(m_offFac);			// Adjust size of fonts of axes, coordinate frame.
	}
	else {
	 resizeFonts(1);			// Restore size of fonts of axes.
	}
	// When leaving external rendering the current window size is applied again, so the buffers
	// return to the window resolution.
	if(!enable) {
	 m_nWidth = m_width.getValue(); // Make previous window size final.
	 m_nHeight = m_height.getValue();
	 resizeImageOff();
	 this.resizeImageAA();
	}
}

/**
 * Enter or leave the glowing state of the vertices of the current geometry.
 * The vertex display state of the geometry is saved on entering, and the
 * vertex display is only switched if it was not already shown.
 * 
 * @param b -> drawing glows off or on
 */
private void glowVertices(boolean b) {
	// If already in the state is in => exit.
	if(m_bIsGlowingVertices == b) return;
	// If there is no geometry selected => exit.
	if(m_currentGeom == null) return;
	//remember state on exit
	if(b) m_bSaveShowingVertices = m_currentGeom.getState(50);
	m_bIsGlowingVertices = b;
	// If vertices were already shown before glowing began, the vertex display state is left
	// untouched both on entering and on leaving.
	if(m_bSaveShowingVertices)
		return;
	m_currentGeom.setStateFromDisplay(50, m_bIsGlowingVertices);
	m_geomIf.update(null);
	repaint();
}
private void updateCoordFrame(int dim,int space, int proj) {
    if( m_coordFrame==null) {
        PsDebug.warning("missing coordinate frame, must call showFrame(true) before.");
        return;
    }
	m_coordFrame.setAmbientSpace(space);
	m_coordFrame.setAmbientProjection(proj);
	// Nothing is rebuilt when the dimension and polygon count already match; ambient space and
	// projection are still updated every time.
	if(m_coordFrame.getDimOfVertices()==dim 
		&& m_coordFrame.getNumPolygons()==dim)
		return;
	// The frame has vertex 0 as the origin plus one vertex per axis, and each polygon i joins 0 to
	// i+1. For example dim 3 gives 4 vertices and 3 edges. The labels array limits dim to at most
	// 7.
	m_coordFrame.setDimOfVertices(dim);
	m_coordFrame.setNumVertices( dim+1);
	m_coordFrame.setDimOfPolygons(2);
	m_coordFrame.setNumPolygons(dim);
    for(int i=0; i<dim; i++) {
        m_coordFrame.getVertex(i+1).setEntry(i, PvCamera.SIZE/10.);
        m_coordFrame.getVertex(i+1).setName(m_coordFrameLabels[i]);
        m_coordFrame.getPolygon(i).set(0, i+1);
    }
}
/**
 * Check whether the camera interest is shown as a small marker.
 */
public boolean isShowingInterest() {
	return hasPaintTag(68719476736L);
}
/**
 * Control whether to show the camera interest as a small marker.
 */
public void showInterest(boolean show) {
	if(show == isShowingInterest())
		return;
	setPaintTag(68719476736L, show);
	if(show) {
		// The key "camera interes" is checked as it stands, and the interest geometry is kept in
		// m_int. Removal below handles both the key and m_int.
		if(!m_specialGeom.containsKey("camera interes")) {
			PgJvxSrc interest = new PgJvxSrc();
			interest.setDimOfVertices(3);
			interest.setName(PsConfig.getMessage(15026));
			interest.showPolygons(true);
			interest.setGlobalPolygonSize(m_bndBoxSize);
			interest.setGlobalPolygonColor(Color.red.darker());
			interest.setDimOfVertices(3);
			// There are seven vertices: vertex 0 is the centre, and each polygon passes through
			// it, joining one pair of opposite end points to form three crossing lines.
			interest.setNumVertices(7);
			interest.setDimOfPolygons(3);
			interest.setNumPolygons(3);
			interest.getPolygon(0).set( 1, 0, 2);
			interest.getPolygon(1).set( 3, 0, 4);
			interest.getPolygon(2).set( 5, 0, 6);
			m_int = interest;
			addGeometry(m_int, 0, true);
			PvGeometry container= m_scene.getGeometryContainer(m_int);
			// The interest marker is excluded from clipping, so it stays visible outside the clip
			// bounds.
			container.m_bIsClippable= false;
		}
		recomputeInterest();
		updateTransMatrix(true);
	}
	else {
		if(m_specialGeom.containsKey("camera interes")) {
			PgGeometryIf interest= (PgGeometryIf)m_specialGeom.get("camera interes");
			removeGeometry(interest);
			m_specialGeom.remove("camera interes");
		}
		if(m_int!=null) {
			removeGeometry(m_int);
			m_int= null;
		}
	}
	update(this);
}
/** 
 * Control if geometry shall be rendered in a faked stereo look.
 */
public boolean isEnabled3DLook() {
	return hasPaintTag(137438953472L);
}
/**
 * Recompute geometry bounding box.
 * The computation depends on which transformation mode is applied. In geometry transformation
 * mode the bounding box of the current geometry is displayed, otherwise the bounding box
 * of the axes or of all displayed geometries is shown.
 */
protected void recomputeBndBox() {
	// Nothing is done without a registered bounding box geometry, or when the box itself is the
	// current geometry.
	PgJvxSrc bndBox = (PgJvxSrc)m_specialGeom.get("bndbox");
	if(bndBox==null) return;
	// Update only if a geometry other than the bounding box itself is selected.
	if(m_currentGeom != null && m_currentGeom.getGeometry()!=bndBox) {
		PdVector bound[];
		if (getTransformationMode() == 0) {
			if (hasAxes() && !m_axes.isEnabledAutoBounds())	
				bound = m_axes.getBounds();
			else
				bound = m_scene.getBounds();
		}
		else
			bound = m_currentGeom.getBounds();
		if (bound == null) return;
		// Clip to given clip bounds.
		if(isEnabledClipBounds()) {
			for(int i=0; i<3; i++) {
				if( bound[0].getEntry(i) < m_clipBoundMin[i].getValue() )
					bound[0].setEntry(i, m_clipBoundMin[i].getValue());
				if( bound[1].getEntry(i) > m_clipBoundMax[i].getValue() )
					bound[1].setEntry(i, m_clipBoundMax[i].getValue());
			}
		}
		// Recompute scene ratio from bounds.	
		// !! Set Ratio to 1 to get undistorted image.
		if(m_currentCamera.isEnabledSceneRatio()) {
			// The ratio is reset to 1 before getFullBounds so that the bounds are measured
			// undistorted. The ratio is then width/height; for example a 4 by 2 extent gives 2. A
			// zero height gives an infinite or NaN ratio.
			m_currentCamera.setSceneRatio(1.);
			PdVector fullBnds[];
			fullBnds = this.getFullBounds();
			if(fullBnds != null) {
				double width = fullBnds[1].getEntry(0) - fullBnds[0].getEntry(0);
				double height = fullBnds[1].getEntry(1) - fullBnds[0].getEntry(1);
				if(isEnabledBoxRatio()) {
					width *= m_boxRatio.getEntry(0);
					height *= m_boxRatio.getEntry(1);
				}
				m_currentCamera.setSceneRatio(width/height);
			}
		}
		if( bndBox.isShowingBackface())
			bndBox.showBackface(false);
		// Vertices 0 to 3 form the bottom face (min z) and vertices 4 to 7 the top face, in the
		// same order, with 0 at min and 6 at max.
		bndBox.setVertex(0, bound[0]); 
		bndBox.getVertex(1).set(bound[1].m_data[0], bound[0].m_data[1], bound[0].m_data[2]);
		bndBox.getVertex(2).set(bound[1].m_data[0], bound[1].m_data[1], bound[0].m_data[2]);
		bndBox.getVertex(3).set(bound[0].m_data[0], bound[1].m_data[1], bound[0].m_data[2]);
		bndBox.getVertex(4).set(bound[0].m_data[0], bound[0].m_data[1], bound[1].m_data[2]);
		bndBox.getVertex(5).set(bound[1].m_data[0], bound[0].m_data[1], bound[1].m_data[2]);
		bndBox.setVertex(6, bound[1]); 
		bndBox.getVertex(7).set(bound[0].m_data[0], bound[1].m_data[1], bound[1].m_data[2]);
		bndBox.makeElementNormals();
		if(m_scene!=null) {
			PvGeometry bndBoxContainer = m_scene.getGeometryContainer(bndBox);
			if(bndBoxContainer!=null)
				bndBoxContainer.update( bndBox);
		}
	}
}

/**
 * Provide embeddable panel containing axis labels and tick positions.
 * This panel can be used for example in an applet, whereas the external axis panel
 * associated with a frame can be used in an application.
 * The axis panel will only then become active, if this display is currently set to 
 * axes mode.
 * The panel enables to directly edit tick positions and limits.
 */
public PsPanel  getAxisPanel() {
	if(!hasAxes()) 
		createAxes();
	return m_axes.getControlPanel();

}
/**
 * Provide embeddable panel containing axis labels and tick positions.
 * This panel can be used for example in an applet, whereas the external axis panel
 * associated with a frame can be used in an application.
 * The axis panel will only then become active, if this display is currently set to 
 * axes mode.
 * The panel enables to directly edit tick positions and limits.
 * @param axes	Axes to control, 24 for z-axis, 23 for y-axis, otherwise x-axis.
 */
public PsPanel  getAxisPanel(int axes) {
	if(!hasAxes()) 
		createAxes();
	PgRuler rulers[] = m_axes.getAxes();
	int n = 0;
	// Index 2 is the z ruler, 1 the y ruler, and any other value selects the x ruler.
	if(axes == 24) n=2;
	else if(axes == 23) n=1;
	return rulers[n].getControlPanel();
}

//##########################################################################
//## Internal Paint Methods.
/** 
 * Create offscreen buffer according to current window size (m_width, m_height) 
 * and allocate offscreen graphics.  
 * @return false if the window has zero size or the image could not be created, otherwise true.
 */
private boolean resizeImageOff() {
	// Guard against unset size. 
	if(m_nWidth<0 || m_nHeight<0)	
		return true;
	 // Check if pixel size has changed by external resizing.
	if( !((m_widthOff==m_offFac*m_nWidth) && (m_heightOff==m_offFac*m_nHeight)) 
		 || m_imageOff == null) {
		// Allocate new double buffer image.
		m_widthOff   = m_offFac*m_nWidth;
		m_heightOff  = m_offFac*m_nHeight;
		// The stored offscreen size is updated even for a zero-size window, so the image stays
		// null until the size changes.
		if(m_nWidth == 0 || m_nHeight == 0) {
			m_imageOff = null;
			return false;
		}
		/* Resize also camera to resized pixel area. */
		m_currentCamera.resizeImage( m_widthOff, m_heightOff); 
		if(getTransformationMode()!=0)
			m_modelCamera.resizeImage( m_widthOff, m_heightOff); 
		if(isEnabledZBuffer()) {
			assureZBuffer(m_widthOff, m_heightOff);
		}
		if(isEnabledDoubleBuffer() || isEnabledAntiAlias()) {
			m_imageOff = createImage(m_widthOff, m_heightOff);
			if (m_imageOff == null)
				return false;
			m_gOff = m_imageOff.getGraphics();
				// Set initial frame title.
			if(m_currentGeom != null) {
				setFrameTitle(m_currentGeom.getGeometry().getName());
				// Auto-centering runs only once. Fit is called twice because the second fit uses
				// the camera state left by the first; the result is then saved as the reset
				// defaults.
				if(!m_bCentered) {
					m_bCentered=true;
					fit();
					fit();
					center();
					saveCameraDefaults();
					}
				}
			// m_bDrawing marks the initial paint into the new buffer as in progress.
			m_bDrawing = true;
			paintGeom(m_gOff);
			m_bDrawing = false;
		}
	}
 return true;
}
/** 
 * Perform a reset of the settings.  The default settings is what the scene was initialized
 * and centered to.
 */
public void reset() {
 init(m_sceneDefaults);
}
/**
 * Handle mouse clicked message.
 * @param  event  mouse event to process.
 */
public void mouseClicked( MouseEvent event ){ 
 if (event.isPopupTrigger()) {
  showPopupMenu(event);
  return;
 }
}
	/**
	* mouse button is dragged in a canvas.
	* @param e mouse event that has occured
	* @see java.awt.event.MouseEvent;
	*/
	public void mouseDragged(MouseEvent e) {
		if (!m_bIsMousePressed) return;
		// The first drag event after a press only sleeps for m_sleep and is then consumed, giving
		// other events time to run before smooth rotation starts.
		if (m_bFirstAfterPick){  // mouse was just pressed after a pick operation
			// use some sleep to allow other events to occur during smooth rotation etc. 
			m_bFirstAfterPick=false;
			try {
				Thread.sleep(m_sleep.getValue());
			} catch (InterruptedException ie) { return; }
			return;
		}
		if (e.isPopupTrigger()) return;
		int x = e.getX();
		int y = e.getY();
		if (!updatePosition(x,y)) return;
		if (e.isShiftDown() || m_mode == M_MODE_VERTICAL) {  	
			// normalize shift direction
			if (!m_bMouseShiftConstraint) { 
				// The shift direction is fixed once per drag from the larger offset to the press
				// point: for x-xDown=5 and y-yDown=3 it becomes 2 (left-right). Equal offsets also
				// choose left-right.
				if (Math.abs(x - xDown) >= Math.abs(y - yDown))
					m_mouseShiftConstraint = 2;
				else
					m_mouseShiftConstraint = 1;
				m_bMouseShiftConstraint = true;
			}
			if (m_bMouseShiftConstraint) {
				// Box marking and the modes 9, 10, 11 and 12 keep the free mouse position; all
				// other modes lock one coordinate to the press point.
				if (m_mode!=M_MODE_MARK 
						&& m_mode!=M_MODE_UNMARK
						&& m_mode!=M_MODE_MARK_ELEMENTS
						&& m_mode!=M_MODE_UNMARK_ELEMENTS
						&& m_mode!=M_MODE_SCALE_RECT) {
					if (m_mouseShiftConstraint == 2)
						y = yDown;
					else
						x = xDown;
				}
			}
		}	
		if (m_mode == M_MODE_SCALE_RECT )   // mark box for rubber rectangle displayed on screen.
		{	// modify bounding box to ensure the given ratio between the two edges
			// The rubber box is widened or heightened to the display ratio. With a 400x200 display
			// (ratio 2) and a drag of dx=40, dy=40, dx/dy=1 is below 2, so x is moved to 80 pixels
			// from the start corner.
			double widthbyheight = (double) m_nWidth / (double) m_nHeight;
			double dx     = Math.abs(x - m_markBox.m_data[0]);
			double dy     = Math.abs(y - m_markBox.m_data[1]);
			// A drag with dy=0 gives dx/dy as infinity or NaN; neither is below the ratio, so the
			// y branch is taken.
			if (dx/dy < widthbyheight){ // use x=x correction
				if (x >= m_markBox.m_data[0]) 
					x     = m_markBox.m_data[0] + (int) (widthbyheight * dy);
				else
					x     = m_markBox.m_data[0] - (int) (widthbyheight * dy);
			} else {
				if (y >= m_markBox.m_data[1]) 
					y     = m_markBox.m_data[1] + (int) (dx / widthbyheight);
				else
					y     = m_markBox.m_data[1] - (int) (dx / widthbyheight);
			} 
		}	
		// update end corner of marking box
		m_markBox.m_data[2] = x;
		m_markBox.m_data[3] = y;
		// The deltas must be taken before m_mousePos is overwritten with the new position.
		int deltaX=x-m_mousePos.x;
		int deltaY=y-m_mousePos.y;
		m_mousePos.x=x;
		m_mousePos.y=y;
		normalizedCoords(m_mouseNormPos,x,y,m_widthPick,m_heightPick);
		if (m_mode != M_MODE_ADD && m_mode != M_MODE_ADD_ELEMENT) {
		// case for view camera locked to keep direction
		if (m_mode==M_MODE_FLY){
			if (m_currentCamera==null) return;
			// The pick position is the display centre plus ten times the mouse delta, so small
			// moves still steer the view noticeably.
			PdVector posSphere[]=getWorldFromPickPos((int)(10*deltaX+m_widthPick/2.),
				(int)(10*deltaY+m_heightPick/2.) ,0);
			posSphere[0].setSize(3);
			// The new target is averaged with the previous steering vector to smooth the motion,
			// and it is then kept close to the current interest point with a factor of 0.1.
			posSphere[0].blendBase(posSphere[0],0.5,m_prevSteer);
			m_prevSteer.sub(posSphere[0],m_currentCamera.getInterest());
			posSphere[0].blendBase(m_currentCamera.getInterest(),0.1,m_prevSteer);
			PdVector posCamera=m_currentCamera.getPosition();
			PdVector currentDir=PdVector.subNew(posSphere[0],posCamera);
			// A target that coincides with the camera position gives no direction, so the drag is
			// ignored.
			if(!currentDir.normalize()) return;
			m_currentCamera.setInterest(posSphere[0]);
			// The up vector is cloned before setViewDir and restored after it, so changing the
			// view direction does not tilt the camera.
			PdVector up=(PdVector)m_currentCamera.getUpVector().clone();
			m_currentCamera.setViewDir(currentDir);
			m_currentCamera.setUpVector(up);

			m_currentCamera.update(m_currentCamera);
			this.updateCameraListener(102);
		} else if (m_mode==M_MODE_INITIAL_PICK){   // search for pick events
			// Pick events are not produced while draw or paint is running.
			if (m_bDrawing) return;
			if (m_pickListener != null && m_pickListener.size()>0) {
				PvPickEvent pe = getPickEvent(x,y);
				// notify pick listeners
				if (m_pickFocus != null) {
					m_pickFocus.dragInitial(pe);
				}else{// multicast an event to many listeners.
					if (m_pickListener != null) {
						for (Enumeration f =m_pickListener.elements() ; f.hasMoreElements() ;) {
							PvPickListenerIf p=(PvPickListenerIf)f.nextElement() ;
							p.dragInitial(pe);
						}
					}
				}
			}
			// Without paint tags 16 or 256 nothing drawn depends on the drag, so the repaint is
			// skipped.
			if (!hasPaintTag(16L) && !hasPaintTag(256L))
				return;
		} else if (m_mode==M_MODE_DISPLAY_PICK){ 
			// pick event in display to drag entire scene.
			if (m_pickListener != null && m_pickListener.size()>0) {
				PvPickEvent pe = getPickEvent(x,y);
				// notify pick listeners
				if (m_pickFocus != null) {
					m_pickFocus.dragDisplay(pe);
				}else{// multicast an event to many listeners.
					if (m_pickListener != null) {
						for (Enumeration f =m_pickListener.elements() ; f.hasMoreElements() ;) {
							PvPickListenerIf p=(PvPickListenerIf)f.nextElement() ;
							p.dragDisplay(pe);
						}
					}
				}
			}
			if (!hasPaintTag(16L) && !hasPaintTag(256L))
				return;
		} else if (m_mode==M_MODE_PICK){
			// only shift geometry vertex with last real pick event.
			if (m_pickedVertex == -1) return;   // no vertex near).
			if (m_currentGeom==null) return;
			if (!m_currentGeom.isVisible())  return;			// current geometry invisible.
			PdVector posDepth[];
			// The vertex moves in the plane at the depth of the original pick, so dragging does
			// not change its distance from the viewer.
			posDepth=getWorldFromPickPos(x,y,m_pick.getEntry(2));
			// posDepth is now placed at pick position and depth of last pick.
			getModelFromWorld(m_currentGeom,posDepth[0],posDepth[1]); 
			// posDepth is now projected onto ambient geometry space with correct depth.
			if(m_currentGeom.getDimOfVertices()==2)projectBaseToGeometry(posDepth[0],posDepth[1]);
			PiVector taggedVertices=null;
			// When vertices are tagged, all tagged vertices move by the same offset as the picked
			// one. The offset is taken from the picked vertex before it is moved.
			if(isEnabledTags() && (taggedVertices=m_currentGeom.getTaggedVertices())!=null && taggedVertices.getSize()!=0){
				// scene graph tags are in use and vertices are tagged.
				PdVector shift=PdVector.copyNew(posDepth[0]);
				shift.setSize(m_currentGeom.getDimOfVertices());
				shift.sub(m_currentGeom.getVertex(m_pickedVertex));
				int num=taggedVertices.getSize();
				for(int i=0;i<num;i++){ //move all tagged vertices
					int index=taggedVertices.getEntry(i);
					PdVector vtx=m_currentGeom.getVertex(index);
					vtx.add(shift);
					m_currentGeom.setGeometryVertex(index,vtx);
				}
				if (m_pickedVertex>-1) m_currentGeom.setGeometryVertex(m_pickedVertex,posDepth[0]);
			} else {
				m_currentGeom.setGeometryVertex(m_pickedVertex,posDepth[0]);
				// Without tags, the single moved vertex is marked with tag 11; showMagnet releases
				// this tag again.
				m_currentGeom.setTagVertex(m_pickedVertex,11);
			}
			if (m_pickFocus != null) {
				m_pickFocus.dragVertex(m_geomIf,m_pickedVertex,posDepth[0]);
			} else if (m_pickListener != null) {
					for (Enumeration f =m_pickListener.elements() ; f.hasMoreElements() ;) {
						PvPickListenerIf p=(PvPickListenerIf)f.nextElement() ;
						p.dragVertex(m_geomIf,m_pickedVertex,posDepth[0]);
					}
			}
			if (m_geomIf!=null) m_geomIf.update(m_geomIf);  // inform listeners of geometry about change
			if (isShowingAxes())recomputeAxes();
		} else if (m_mode!=M_MODE_MARK && m_mode!=M_MODE_MARK_ELEMENTS && m_mode!=M_MODE_SCALE_RECT && m_mode!=M_MODE_UNMARK && m_mode!=M_MODE_UNMARK_ELEMENTS) {
			// Transformation mode 0 drags the view camera; any other mode drags the model camera,
			// which setTransformationMode creates for every mode other than 0.
			if (getTransformationMode() == 0)
			{
				m_currentCamera.mouseDragged(x,y,m_bMouseShiftConstraint,m_mouseShiftConstraint);
				m_currentCamera.updatePanels(m_currentCamera);
				updateCameraListener(102);
				bDrag=true;
			} else
			{
				m_modelCamera.mouseDragged(x,y,m_bMouseShiftConstraint,m_mouseShiftConstraint);
				m_modelCamera.updatePanels(m_modelCamera);
				updateCameraListener(102);
				bDrag=true;
			}
		}
		} else {
			// add a vertex at the pick position and
			//  project it into ambient space if needed
			PdVector posDepth[]=getWorldFromPickPos(x,y,0);
			getModelFromWorld(m_currentGeom,posDepth[0],posDepth[1]); 
			// In modes 13 and 16 every drag event appends a new vertex. In mode 16 the vertex is
			// also tagged with 1, and when m_newElement is set its index is added to that element.
			m_pickedVertex = m_currentGeom.addGeometryVertex(posDepth[0]);
			if(m_mode==M_MODE_ADD_ELEMENT){
				m_currentGeom.setTagVertex(m_pickedVertex,1);
			}

			PsDebug.showStatus(
				new StringBuffer().append(PsConfig.getMessage(31022)).append("[").append(m_pickedVertex).append("] = (").
			append(posDepth[0].m_data[0]).append(",").append(posDepth[0].m_data[1]).append(",").append(posDepth[0].m_data[2]).
			append(",").append(posDepth[0].m_data[3]).toString());
			if (m_newElement!=null) m_newElement.addEntry(m_pickedVertex);
			if (m_geomIf!=null) m_geomIf.update(m_geomIf);  // inform listeners of geometry about change
			if (isShowingAxes())recomputeAxes();					 
		}
		repaint();
		
	} // end of mouseDragged
	 
	/**
	 * Is display showing magnet image?
	*/
	public boolean isShowingMagnet() {
		return hasPaintTag(4096L);
	}
	
	/**
	 *Turn on display of magnet cursor during drag.
	*/
	public void showMagnet(boolean bFlag){
		if (bFlag == isShowingMagnet()) return;
		// Before the magnet is turned off, the picked vertex is freed from tags 12 and 11 and the
		// pick is cleared.
		if (!bFlag && m_pickedVertex!=-1 && m_currentGeom!=null ){
			m_currentGeom.releaseVertex(m_pickedVertex,12);
			m_currentGeom.releaseVertex(m_pickedVertex,11);
			m_pickedVertex=-1;
		}
		setPaintTag(4096L,bFlag);
	}
	
	/**
	 * get paths that are searched for data else where.
	*/
	public String[] getSearchPaths() {
		return m_searchPath;
	}
	/**
	 * set paths that are searched for data else where.
	*/
	public void setSearchPaths(String[] dir) {
		m_searchPath=dir;
	}
	
	public boolean isEnabledAdaptiveSize(){
		return hasPaintTag(274877906944L);
	}
	
	public double getBndBoxSize(){
		return m_bndBoxSize;
	}
	/**
	* Define the edge size of the bounding box of the display.
	*@param	size edge size of the bounding box.
	*/
	public void setBndBoxSize(double size) {
		m_bndBoxSize=size;
		PgJvxSrc bndboxRaw = (PgJvxSrc) m_specialGeom.get("bndbox"); 	
		if (bndboxRaw!=null) bndboxRaw.setGlobalEdgeSize(size);
	}
	/**
	 * Add a camera to the display.
	 * @param	name String defining the camera type.
	 * @param	camera PvCameraIf  working on this display.
	 */
	public int addCamera(String name, PvCamera camera)
	{       
		if ((name == null) || (camera == null))
		{
			PsDebug.warning("missing arguments");
			return -1;
		}
		int index=-1;
		for (int i = 0; i <PvCameraIf.CAMERA_NAME.length; i++)
		{
			if (PvCameraIf.CAMERA_NAME[i].equals( name ) )
			{
				index=i;
				break;
			}
		}
		if(index==-1) return -1;
		// Only names listed in PvCameraIf.CAMERA_NAME are accepted. A camera added under an
		// existing name replaces the old one. The return value is the index in that list, or -1.
		m_camera.put(name,camera);
		camera.setParent(this);
		camera.setName(name); 
		return index;		
	}


	private void glowBndbox(boolean bFlag){
		if (m_bIsGlowingBndbox==bFlag) return;
		// The bounding box state is saved only when glowing starts. If the box was already shown,
		// it is left alone in both directions.
		if (bFlag) m_bSaveShowingBndbox=isShowingBndBox();
		m_bIsGlowingBndbox=bFlag;
		if (m_bSaveShowingBndbox) return;
		showBndBox(bFlag);
		repaint();		
	}
	
	/**
	 * Get the transformation mode for the camera onto display.
	 */
	public int getTransformationMode(){
		return m_transformationMode;
	}
	/**
	 * Define the transformation mode for the camera onto display.
	 *@param	mode transformation mode, 0 disables the model camera.
	 *		is sent to the model camera.
	 */
	public void setTransformationMode(int mode){
		m_transformationMode=mode;
		// Mode 0 drops the model camera. Other modes copy projection, mode, image sizes and the
		// view from the current camera into it.
		if(m_transformationMode==0) 
			m_modelCamera=null;
		else{
			if(m_modelCamera==null) 
				m_modelCamera=new PvModelCamera(this);
			m_modelCamera.setProjectionMode(m_currentCamera.getProjectionMode());			
			m_modelCamera.setMode(m_mode);			
			m_modelCamera.setTransformationMode(m_transformationMode);					
			m_modelCamera.resizeImage(m_nWidth,m_nHeight);
			m_modelCamera.resizeImagePick(m_widthPick,m_heightPick);
			m_modelCamera.setCurrentView(
				m_currentCamera.m_view,
				m_currentCamera.m_viewInv); 
				// Without a current geometry the method returns early, which skips the axes, box
				// and frame updates below.
				if(m_currentGeom==null) return;
				if(m_transformationMode!=0)
			m_modelCamera.setModelMatrix(m_currentGeom.getModelMatrix());
				if(m_transformationMode==2)
					m_modelCamera.setAmbientMatrix(m_currentGeom.getAmbientMatrix(),m_currentGeom.getAmbientInvMatrix());
		}
		if (isShowingAxes())recomputeAxes();
		if (isShowingBndBox())recomputeBndBox();
		// The coordinate frame is rebuilt only when its vertex dimension differs from the ambient
		// dimension.
		if (isShowingFrame() && m_coordFrame!=null &&  (m_ambientDim != m_coordFrame.getDimOfVertices())){
			updateCoordFrame(m_ambientDim,m_ambientSpace,m_ambientProj);
			update(m_coordFrame);
		}
	}			


	/**
	 * Set the default major interaction mode for mouse actions
	 * and make it the current major mode.
	 */
	public void setMajorMode(int defMode){
		m_defModeMajor=defMode;
		setCurrentMajorMode(m_defModeMajor);
	}
	/**
	 * Get the major interaction mode for mouse actions.
	 */
	public int getMajorMode() {
		return m_mode;
	}

	/**
	 *Turn on double buffering for display of the scene.
	 * @param enable new state of double buffering in image display
	 */
	public void setEnabledDoubleBuffer(boolean enable){
		setPaintTag(16777216L,enable);
		if(isEnabledAntiAlias())return;
		
	}
	

	/**
	 * Turn z-buffering for hidden line removal during rendering.
	 * @param zBuffer new state of z-buffering in image display
	 */
	
	public void setEnabledZBuffer(boolean zBuffer) {
		if (isEnabledZBuffer() == zBuffer) return;
		setPaintTag(131072L, zBuffer);
		m_bSaveEnableZBuffer=zBuffer;
		if (m_bSaveEnableZBuffer ) {
			assureZBuffer(m_widthOff,m_heightOff);
		}
		else {
			m_zBuffer=null;
			if(m_scene!=null) m_scene.resetMIS();
		}
	}
	protected int[][] getZBuffer() {
		return m_zBuffer;
	}
	public void setEnabledFastZBuffer(boolean enabled)
	{
		m_bEnableFastZBuffer=enabled;
	}
	protected void resetZBuffer() 
	{
		assureZBuffer(m_widthOff,m_heightOff);
		for (int h=0;h<m_heightOff;h++)
		{
			  // The last row of m_zBuffer holds the reset values, so each of the m_heightOff rows
			  // is refilled by copying that row rather than by a per-pixel loop.
			  System.arraycopy(m_zBuffer[m_heightOff],0,m_zBuffer[h],0,m_widthOff);
		}
	}
	
	private void assureZBuffer(int width, int height)
	{
		// A canvas that has not been laid out has a size of -1 or 0; no buffer is made then, and
		// m_zBuffer may stay null.
		if (width <=0 || height <=0) return;
		// The buffer is rebuilt only when it is missing or its size no longer matches; a buffer
		// that still fits keeps its content. Rows are height+1, the extra row being the reset row.
		if (m_zBuffer == null || m_zBuffer.length != height+1 || m_zBuffer[0].length != width) {
			m_zBuffer = new int[height+1][width];	
			// The reset row is filled with Integer.MIN_VALUE, so after a reset any drawn pixel
			// passes the depth test.
			for (int h=0;h<width;h++) 
				m_zBuffer[height][h] = Integer.MIN_VALUE;
		}
	}	
	/**
	 * Set the preferred size of the viewer.
	 * @param size parameter describing preferred size, null means unset this
	 *  value.
	*/
	public void setPreferredSize(Dimension size){
		// The preferred size is static, so it applies to every display. A copy is stored, so later
		// changes to the argument have no effect.
		if(size==null) m_preferredSize=null;
		else m_preferredSize=new Dimension(size);
	}
	/**
	 * Get minimum value telling the size the viewer can have.
	 * It is 350*350 pixels.
	*/
	public Dimension getMinimumSize(){
		// The size from super is used only as a fresh Dimension object; both fields are
		// overwritten.
		Dimension dim=super.getPreferredSize();
		dim.width=350;
		dim.height=350;
		return dim;
	}
	/**
	 * Get list of geometry containers contained in scene,
	 *  without the special geometries like bndbox and coordinate frame.
	 */
	protected PvGeometry[] getGeometryContainers() {
		// get all geometry containers
		PvGeometry[] allGeoms= this.getAllGeometryContainers();
		if(allGeoms==null) return null;
		// subtract all geometries that are added specially
		int nNoGeoms=allGeoms.length-m_specialGeom.size();
		if(nNoGeoms==0) return null;
		if(nNoGeoms<0){
			PsDebug.warning("special geometries not unregistered.");
			return null;
		}
		// construct all seen geometries
		PvGeometry[] seenGeoms=new PvGeometry[nNoGeoms];
		int index=0;
		for(int i=0;i<allGeoms.length;i++){
			// Hashtable.contains checks the values, which are the geometry objects, not the names.
			if(!m_specialGeom.contains(allGeoms[i].getGeometry())) {
				seenGeoms[index++]=allGeoms[i];
			}			
		}
		return seenGeoms;
	}
	/**
	 * Get value telling the size the viewer will take if allowed to arrange
	 *  itself in layout.
	 * By default it is 350*350 pixels.
	*/
	
	public Dimension getPreferredSize(){
		// get user settings
		Dimension dim=super.getPreferredSize();
		if(m_preferredSize!=null){
			dim.width=m_preferredSize.width;
			dim.height=m_preferredSize.height;
		}else{
		// set default
			dim.width=350;
			dim.height=350;
		}
		return dim;
	}
	
	/**
	 * Regenerate int array to address the 3-byte pixels in correct way.
	 */
	private void resizeImageAA() {
		if (isEnabledAntiAlias() && !hasPaintTag(8L)) {
			if ((m_nWidth <= 0) || (m_nHeight <= 0)) return;
			// The pixel array and image source are rebuilt only when the pixel count changes. A
			// resize that keeps width*height, such as 200x100 to 100x200, keeps the old
			// MemoryImageSource and its old scan width.
			if (m_pixAA != null && m_pixAA.getSize() == m_nWidth*m_nHeight ) return;
			m_pixAA = new PiVector(m_nWidth*m_nHeight);
			m_misAA = new MemoryImageSource(m_nWidth,m_nHeight,m_pixAA.m_data,0,m_nWidth);
			m_misAA.setAnimated(true);
			m_image=createImage(m_misAA);
			if (isEnabledAntiAlias() && !hasPaintTag(8L)){  
				// anti-aliasing selected
				updateMIS_aa();
			}
		} else {
			// Without anti-aliasing, drawing uses the offscreen image directly.
			if (m_image != m_imageOff) { // reset
				m_image = m_imageOff;
			}
		}
	}
	
	/** Get the scene's name.
	 * @return String name of scene
	 */
	public String getSceneTitle(){
		return m_scene.getName();
	}
	/** Set the scene's name.
	 * @param name String name of scene
	 */
	public void setSceneTitle(String name){
		m_scene.setName(name);
	}
	/**
	 * Is scene's background image displayed?
	 * @return boolean state of currently displayed background image.
	*/
	public boolean isShowingBackImage(){
		return isShowingBackgroundImage();
	}
	/**
	 * Is scene's background image displayed?
	 * @return boolean state of currently displayed background image.
	*/
	public boolean isShowingBackgroundImage(){
		return hasPaintTag(32L);
	}
	
	/**
	 * Turn on display of scene's background image.
	 */
	public void showBackgroundImage(boolean bchange){
		if(bchange == isShowingBackgroundImage()) return;
		setPaintTag(32L,bchange);
		if (bchange){
			if (m_backgroundImage != null) return;
			// With no file set, the default file is set and the method returns; the loading is
			// then left to setBackgroundImageFile.
			if (m_backgroundImageFile == null) {	
				setBackgroundImageFile(m_defBackgroundImageFile);
				return;
			}
			Image im =loadImage(this,m_backgroundImageFile);
			if (im==null) return;
			setBackgroundImage(im);
		}
	}
	
	/**
	 * Get the scene's background image if it exists.
	 * @return Image background image of scene
	*/
	public Image getBackgroundImage(){	 
		 return m_backgroundImage;
	}
	
	/**
	 * Define the scene's background image if it exists.
	 * @param im Image new background image of scene
	*/
	public void setBackgroundImage(Image im){
		m_backgroundImage=im;
	}

	/** Reset the view to match the scene.
	 * @return true if fit executed successfully, false else.
	 */
	public boolean fit(){
		if(m_scene==null) return false;
		if(m_heightOff<=0) return false;
		PdVector[] bnds =getFullBounds();
		if(bnds==null) return false;
		PdVector intr=PdVector.blendNew(0.5,bnds[0],0.5,bnds[1]);
		m_currentCamera.setInterest(intr);
		if(getTransformationMode()!=0)
			m_modelCamera.setCurrentView(m_currentCamera.m_view,m_currentCamera.m_viewInv);
		if (isEnabledBoxRatio()){ // use the box edge ratio for the fit.
			double dist;
			// Bounds that nearly coincide give no usable box ratio, so a fixed distance of 10 is
			// used instead.
			if (PdVector.sqrDist(bnds[0],bnds[1])>1e-10) {
				m_boxTrans=projectBndBox(m_fullBoxTrans,bnds);
				double width=m_boxTrans[1].getEntry(0)-m_boxTrans[0].getEntry(0);
				double height=m_boxTrans[1].getEntry(1)-m_boxTrans[0].getEntry(1);
				double boxRatio=width/height;
				double camRatio=m_widthOff/(double)m_heightOff;
				dist=m_currentCamera.getDist();
				double heightRatio,widthRatio,scene2viewRatio;
				// A box wider than the display is fitted by its width, otherwise by its height.
				// The final distance leaves a margin of 10%, and changes below 1% are skipped.
				if(boxRatio>camRatio){ //camera is more narrow use width as reference
					widthRatio=m_widthOff/width;
					scene2viewRatio=widthRatio;
				}else{
					heightRatio=m_heightOff/height;
					scene2viewRatio=heightRatio;
				}
				if (scene2viewRatio<1.e-10) return false;
				if (Math.abs(1.1/scene2viewRatio -1)>0.01)
					m_currentCamera.setDist((1.1* dist) / scene2viewRatio);
			} else 
				m_currentCamera.setDist(10);	
		}else {// use the diameter of bounding box to determine dist
			double d1=PdVector.dist(bnds[0],bnds[1]);
			// A bounding box that has shrunk to a point cannot be fitted, so false is returned.
			if (d1<1.e-10) return false;
			m_currentCamera.fit(d1);
		}
		m_currentCamera.updatePanels(m_currentCamera);
		updateCameraListener(101);
		return true;
	}
	
	/**
	 * Is depth cue displayed?
	 * @return boolean depth cue on/off?
	*/
	public boolean isShowingDepthcue(){
		// depth cue is only shown in projection mode 0
		if(m_currentCamera.getProjectionMode()!= 0)
			return false;
		return hasPaintTag(4194304L);
	}


	// Switches on/off depth cueing.
	public void showDepthcue(boolean b) {
		setPaintTag(4194304L, b);
	}

	// Shows/hides the background image.
	public void showBackImage(boolean b) {
		showBackgroundImage(b);
	}

	/**
	* Sets the file of the background image.
	* 
	* @param file file of the image used in background.
	* 
	*/
	public void setBackgroundImage(String file) {
		setBackgroundImageFile(file);
	}

	// Determines if a painting tag of the motion is set.
	public boolean hasPaintTag(long tag) {
		if((m_sceneFlags & tag) == 0L)
			return false;
		return true;
	}

	public boolean isShowingAxes() {
		return hasPaintTag(1024L);
	}

	/**
	 * Switches on/off axes creation.
	 */
	public void showAxes(boolean showAxes) {
		// Calling with the current state does nothing and triggers no update.
		if (showAxes == isShowingAxes())
			return;
		setPaintTag(1024L,showAxes);
		// The tag is set before the axes are registered, so axes created here are registered while
		// the display already reports that it is showing them.
		if (showAxes) {
			if (!hasAxes())
				createAxes();
			// Add axes to scene.
			registerAxes();
		} else {
			// Remove axes from scene.
			unregisterAxes();
		}
		update(this);
    }

	/**
	* Returns current axes or null.
	*/
	public PgAxes getAxes() {
		return m_axes;
	}

	/**
	* Sets axes.
	*/
	public void setAxes(PgAxes axes) {
		if (m_axes == axes) // No update of view necessary.
			return;
		
		if (m_axes!=null) {
			unregisterAxes();
			m_axes = null;
		}		
		
		// If the old axes were unregistered above, m_axes is already null at this point, so only
		// showAxes(false) takes effect in this branch.
		if (axes==null) {
			showAxes(false);
			if (m_axes!=null) {
				m_axes.setDisplay(null);
				m_axes = null;
			}
		} else {
			m_axes = axes;
			axes.setDisplay(this);

			registerAxes();
			recomputeAxes();
			return;
		}
	}

	/**
	 * Return number of lights.
	 * @return number of lights in this display.
	 */
	public int getNumLights() {
		if (m_light == null) return 0;
		return m_light.size();
	}

	// Returns the ambient space, synchronized with the current geometry.
	public int getAmbientSpace() {
		// If its buddy space has changed than update.
		if (m_currentGeom != null && m_ambientSpace != m_currentGeom.getAmbientSpace())
			setAmbientSpace(m_currentGeom.getAmbientSpace());
		return m_ambientSpace;
	}

	// Sets ambient space and its dimension.
	public void setAmbientSpace(int ambientSpace) {
		// Propagate to its geometry.
		if (m_currentGeom!=null && m_currentGeom.getAmbientSpace() != ambientSpace) {
			m_currentGeom.setAmbientSpace(ambientSpace);
			if (m_geomIf!=null)
				m_geomIf.setAmbientSpace(ambientSpace);
		}
		
		// Set dimension.
		switch (ambientSpace) {
			case 0:
				m_ambientDim = 1;
				break;
			case 1:
			case 2:
				m_ambientDim = 2;
				break;
			case 6:
			case 7:
			case 8:
				m_ambientDim = 4;
				break;
			case 9:
			case 10:
			case 11:
				m_ambientDim = 5;
				break;
			default:
				m_ambientDim = 3;
				break;
		}
		m_ambientSpace = ambientSpace;
	}

	/** Creates three default lights at coordinate axes.
	 * 
	 */
	protected void createMathematicaLights () {
		// Delete previous lights.
		removeLights();
		
		// Create new light.
		PvLight light = new PvLight(this, 1);
		light.setName(PsConfig.getMessage(24258));
		light.setColor	(Color.red);
		light.setPosition	(2.0, 0.0, 2.0);
		light.setInterest(0.0, 0.0, 0.0);
		light.setVisible(false);
		addLight(light);

		// Create new light.
		light = new PvLight(this, 1);
		light.setName(PsConfig.getMessage(24259));
		light.setColor	(Color.green);
		light.setPosition	(2.0, 2.0, 2.0);
		light.setInterest(0.0, 0.0, 0.0);
		light.setVisible(false);
		addLight(light);

		// Create new light.
		light = new PvLight(this, 1);
		light.setName(PsConfig.getMessage(24260));
		light.setColor	(Color.blue);
		light.setPosition	(0.0, 2.0, 2.0);
		light.setInterest(0.0, 0.0, 0.0);
		light.setVisible(false);
		addLight(light);

		// Update light panel.
		if (m_lightPanel!=null)
			m_lightPanel.update(this);
		// Only the last light created is updated explicitly.
		light.update(light);
	}
	
	public void setEnabledUpdate(boolean o) {
		m_bIsEnabledUpdate = o;
	}

	/** Transforms vectors from world in geometry oriented coordinates.
	 * The given vectors are changed in place.
	 */ 
	private void getModelFromWorld(PvGeometry geomC, PdVector vDst, PdVector aDst) {
		if (geomC==null)
			return;
		getModelFromWorld(geomC.getGeometry(), vDst, aDst);
	}
	/** Transforms vectors from world in geometry oriented coordinates.
	 * The given vectors are changed in place.
	 * If homogeneous coordinates are shown, the entries of the first vector
	 * are rounded to integer values.
	 */ 
	private void getModelFromWorld(PgGeometryIf geom, PdVector vDst, PdVector aDst) {
		if (geom==null)
			return;
		if (geom.hasModelMatrix()) {
			// The inverse of the model matrix maps world coordinates back into model coordinates,
			// and both vectors are transformed in place by it.
			PdMatrix mat = new PdMatrix(4);
			mat.invert34(geom.getModelMatrix());
			if (vDst!=null)
				vDst.leftMultMatrix(mat);
			if (aDst!=null)
				aDst.leftMultMatrix(mat);
		}
		
		// When this paint tag is set, every entry of vDst is rounded to the nearest integer; this
		// step dereferences vDst without a null check, so callers must pass a non-null first
		// vector whenever the tag can be set.
		if (hasPaintTag(1073741824L)) {
			int len = vDst.getSize();
			for (int i = 0; i < len; i++) {
				vDst.setEntry(i, Math.rint(vDst.getEntry(i) ));
			}
			return;
		}
	}

	/**
	 * Return array of all draw able geometries.
	 * @return all geometries in this scene.
	 */
	public PgGeometryIf[] getGeometries	() {
		// Get containers.
	  PvGeometry[] cont = getGeometryContainers();
	  // An empty scene gives null rather than an empty array.
	  if (cont==null || cont.length==0) return null;
	  PgGeometryIf[] geom = new PgGeometryIf[cont.length];
	  if (geom==null || geom.length==0) return null;
	  for (int i=0; i<cont.length; i++)
		  geom[i] = cont[i].getGeometry();
	  return geom;
	 }

	public boolean isEnabledClipBounds() {
		return hasPaintTag(4294967296L);
	}

	// Draws the detail of the picked vertex.
	private void drawDetail(Graphics g2,
												int x, int y,	// start point for string display.
												int scale		// full scale multiplicator for all horizontal and vertical sizes.
												) {
		if (m_currentGeom == null)
			return;
					
		// Compute full resolution sizes.
		int		w 		= m_nWidth*scale;
		int		h 		= m_nHeight*scale;
		x = x*scale; y = y*scale;
			
		int	vIndex, n;
		// The pick position is scaled to full resolution before it is mapped to offscreen
		// coordinates, and a different hit releases the vertex picked before it.
		vIndex = m_currentGeom.pickVertex(pick2Offscreen(x, y), 12);
		if (vIndex!=m_pickedVertex) {
			m_currentGeom.releaseVertex(m_pickedVertex, 12);
			m_pickedVertex = vIndex;
		}
		// Get vertex detail and display.
		if (m_pickedVertex == -1) // Nothing picked.
			return;
		
		String s = "";
		P_Vector v = m_currentGeom.getVertex(m_pickedVertex);
		if (hasPaintTag(1099511627776L)) { // Add its URL if requested.
			String str = v.getURL();
			if (str!=null && str.length()>0)
				s += PsConfig.getMessage(24417)+str+"\n";
		}
		if (hasPaintTag(549755813888L)) { // Add its detail if requested.
			String str = v.getDetail();
			if (str!=null && str.length()>0)
				s += PsConfig.getMessage(24418)+str+"\n";
		}
				
		if (PuString.isEmpty(s)) // No detail displayed then return.
			return;
		
		// Remove trailing line break.
		if (s.endsWith("\n"))
			s = s.substring(0,s.length()-1);
			
		// Break text lines.
		String[] sArr = PuString.splitString(s, 25);
		
		g2.setFont(m_infoFont);
		FontMetrics metr = g2.getFontMetrics();
		int fontHeight	= metr.getHeight(); // Height of lines for text. 
		// The box is at least 25 digit widths wide, which matches the split length of 25 used
		// above, and it grows to fit the longest line.
		int	boxWidth 	= 25*metr.charWidth('0'); // Width of display window.
		for (n=0; n<sArr.length; ++n)
			boxWidth = Math.max(boxWidth, metr.stringWidth(sArr[n]));
		int dOffsetX = 7*scale; // Some offset of displayed square box for tooltip.
        int dOffsetY = 7*scale;
        int delta    = 3*scale; // Some distance of displayed text from box.		
		// The box is shifted left and up so that it stays inside the canvas, including the offset
		// and a margin of 5 units of scale.
		x = Math.min(x, w - boxWidth - 2*delta - dOffsetX - 5*scale);
		y = Math.min(y, h - sArr.length*fontHeight - 2*delta - dOffsetY - 5*scale);
			
			// Display detail.

		g2.setColor(Color.white);
		g2.fillRect(x+dOffsetX, y+dOffsetY, boxWidth+2*delta, sArr.length*fontHeight+delta);
		g2.setColor(Color.black);
		for (n=0; n<sArr.length; ++n) {
			g2.drawString(sArr[n], x+dOffsetX+delta, y+dOffsetY-delta + (n+1)*fontHeight);
		}
	}

	// Tests existence of geometry listener.
	public boolean hasGeometryListener(PvGeometryListenerIf listener) {
		if (m_geometryListener==null)
			return false;
		return m_geometryListener.contains(listener);
	}

	//  Removes a geometry listener from the list of listener.
	public boolean removeGeometryListener(PvGeometryListenerIf listener) {
		if (m_geometryListener==null)
			return false;
		return m_geometryListener.removeElement(listener);
	}

	// Adds pick listener to list. Allows more than one listener.
	public void addPickListener(PvPickListenerIf listener) {
		if (m_pickListener==null)
			m_pickListener = new Vector();
		else if (hasPickListener(listener)) {
			PsDebug.warning("listener = "+listener.getName()+" of listener already used.");
			return;
		}
		m_pickListener.addElement(listener);
	}
	
	// Informs pick listeners about marked or unmarked vertices.
	private void informMarkListener(boolean bMarking,
					PgGeometryIf geom,	// geometry which contains the marked vertices.
					PiVector markBox		// mark box with info of marked points and lines.
					) {
							
		// Compose picking event.
		PvPickEvent pe =  new PvPickEvent(3);
		pe.setGeometry(geom);
		// The mark box is passed both as it is and converted to world coordinates, so listeners
		// get both forms.
		pe.setMarkBox(markBox);
		pe.setMarkBoxWorld(markBox2World(markBox));

		// Check if some notification listeners are set.
		if (m_pickFocus != null) {
			if (bMarking)
				m_pickFocus.markVertices(pe);
			else
				m_pickFocus.unmarkVertices(pe);
		} else if (m_pickListener != null) {
			PvPickListenerIf pl;
			Enumeration enm = m_pickListener.elements();
            while (enm.hasMoreElements()) {
                pl = (PvPickListenerIf)enm.nextElement();
   				if (bMarking)
    					pl.markVertices(pe);
   				else
    					pl.unmarkVertices(pe);
					}	
		}
	}

	/**
	* Tests if copyright logo is displayed.
	* @return true if copyright is showing.
	*/
	public boolean isShowingCopyright() {
		return hasPaintTag(524288L);
	}

	public void showCopyright(boolean b) {
		setPaintTag(524288L, b);
	}
	
	//Add a light to the scene of this display.
	public boolean addLight(PvLightIf light) {
		if (light==null) {
			PsDebug.warning("missing argument");
			return false;
		}
		// Check if light already added.
		if (hasLight(light) || m_light!=null && m_light.get(light.getName())!=null) {
			PsDebug.warning("light already registered in scene");
			return false;
		}
		// Add light to hashtable of all lights in display.
		if (m_light==null)
			m_light = new Hashtable(1); // Initial capacity 1.
		m_light.put(light.getName(), light);
		// The first light added becomes the current light.
		if (m_currentLight == null) // Set first added light as current.
			selectLight(light);

		// The following includes the geometry into the scene lights.
		m_specialGeom.put(light.getName(), light);
		addGeometry(light, 1, true);

		// Switches off the clippability and depth cue mode for all lights.
		PvGeometry geomContainer = m_scene.getGeometryContainer(light);
		geomContainer.setSpecial(true);
		geomContainer.m_bIsClippable = false;
		geomContainer.m_bShowDepthcue = false; // Switches off all depth cue for lights.
		return true;
	}

    /**
	 * Returns a vector of scaling factors in [0]=width, [1]=height, [2]=depth direction
	 * of the actual data box, i.e. the rectangular scene volume, that is scaled by the
	 * camera to fit into the window port.
	 * @return the ratios along the three axes x, y, z of the box sides to display the scene.
	 */
	public PdVector getBoxRatio() {
		return m_boxRatio;
	}

	/** Sets the scaling factors in [0]=width, [1]=height, [2]=depth direction
	 * of the actual data box which is the rectangular scene volume, that is to fit into the window port.
	 * @param ratio the ratios along the three axes x, y, z of the box sides to display the scene.
	 */
	public void setBoxRatio	(PdVector ratio) {
		setBoxRatioFromPanel(ratio);
		
		// Update default value.
		if (m_boxRatio!=null) {
			m_defBoxRatio.copyArray(m_boxRatio);
		} else {
			m_defBoxRatio.setConstant(1.);
		}
	}

	//Enables/disables application of box ratio.
	public void setEnabledBoxRatio	(boolean enable) {
		setPaintTag(8589934592L, enable);
		
		// When box ratio is first enabled, the ratio starts as a copy of the default, so later
		// edits leave the default unchanged.
		if (enable && m_boxRatio== null)
			m_boxRatio = (PdVector)m_defBoxRatio.clone();
		
		// Distribute this settings to the camera and axes of this display.
		if (m_currentCamera!=null) {
			m_currentCamera.setBoxRatio(m_boxRatio);
			m_currentCamera.setEnabledBoxRatio(enable);
		}
		if (m_axes!=null) {
			m_axes.setEnabledBoxRatio(enable);
			m_axes.setBoxRatio(m_boxRatio);
		}
	}

	// Removes geometry from this display.
	public boolean removeGeometry(PgGeometryIf geom) {
		// The scene lock is held while the other displays and this one drop the geometry, so
		// painting on the same scene cannot interleave with the removal.
		synchronized (m_scene) {
			// If all views are showing, remove geometry from the other displays too.
			if (isShowingAllViews()) {
				int cIndex = 0;
				// Loop over all displays and remove geometry if contained.
				do {
					// m_allDisp is read for exactly four entries, so it must hold four non-null
					// displays whenever all views are showing. This display is skipped here and
					// handled last by the call below.
					if (m_allDisp[cIndex]!=this && m_allDisp[cIndex].containsGeometry(geom)) {
						m_allDisp[cIndex].removeGeometryDoIt(geom);
						m_allDisp[cIndex].update(m_allDisp[cIndex]);
					}
				} while (++cIndex < 4);
			}
			
			return removeGeometryDoIt(geom);
		}
	}

	/** Gets Geometry of selected current geometry.
	 * @return selected geometry
	 */
	public PgGeometryIf getSelectedGeometry() {
		if (m_currentGeom == null)
			return null;
		return m_currentGeom.getGeometry();
	}

	public void run() {
		double lastSecTime=0, beforeTime;
		double javaWaitingTime;
		if (m_bFpsEnabled) {
				m_pCount = 0;
				lastSecTime = new Date().getTime();
		}
		while (m_thread!=null) {
			
			// While a paint is in progress the frame is skipped, but the loop still sleeps.
			if (!m_bDrawing) {
				if	(isEnabledAnimation()) {
					
					// Test if localTransform (in ambient space) or only geometry in virtual world space.
					boolean localTransform = isEnabledLocalTransform()
									|| m_currentCamera.getMode() == 17
								&&  m_currentCamera.getProjectionMode() == 0
								&&  m_mouseShiftConstraint == 2;
	
	
					if (getTransformationMode() == 0) {
						m_currentCamera.mouseAnimate(localTransform);
					} else {
						m_modelCamera.mouseAnimate();
					}
					
					// Suspend this paint tag while informing camera listeners.
					boolean hasItAlready = hasPaintTag(1L);
					setPaintTag(1L, false); 
					updateCameraListener(101);
					setPaintTag(1L, hasItAlready);
					repaint();

					// Flying.
				} else if (getMajorMode() == M_MODE_FLY) {
					// Compute new interest point.
					PdVector newInt = (PdVector) m_currentCamera.getInterest().clone();
					PdVector newPos = m_currentCamera.getPosition();

					// Combine current steering with old steering, and move interest point.
					newInt.blendBase(newInt, 0.1, m_prevSteer);
					// The interest point is pushed away from the position by a fraction speed of
					// their distance; with speed 0.01 it moves 1% further along the line from
					// position to interest.
					newInt.blend(1.0 + speed, newInt, -speed, newPos);
					m_currentCamera.setInterest(newInt);

					// Compute new view direction.
					PdVector upVec = (PdVector)m_currentCamera.getUpVector().clone();
					PdVector viewDir = PdVector.subNew(newInt, newPos);
					// If the interest point coincides with the position, the view direction cannot
					// be normalized, and the thread returns and ends the flight loop.
					if (!viewDir.normalize())
						return;
					m_currentCamera.setViewDir(viewDir);
					m_currentCamera.setUpVector(upVec);
					m_currentCamera.update(m_currentCamera);
				} else {
					repaint();
				}
			}
			
			// if thread is destroyed free it immediately and leave.
			if (m_thread == null)
				return;
			
			// Suspend thread.
			try {
				Thread.sleep(m_sleep.getValue());
			} catch (InterruptedException e) {}

			// Compute and display mean frame rate.
			if (m_bFpsEnabled) {
				
				beforeTime = new Date().getTime();
				javaWaitingTime = beforeTime - lastSecTime;
				// The rate is recomputed only after at least m_period seconds have passed,
				// measured in milliseconds; with the default period of 2 this happens about every
				// 2000 ms.
				if (javaWaitingTime > m_period*1000) {
					// The new rate is averaged with the previous one, which smooths spikes; for
					// example, with 40 frames over 2.5 seconds the new sample is 16, and with a
					// previous fps of 20 the result is (20+16)/2 = 18.
					fps = (fps+m_pCount/(javaWaitingTime/1000))/2;
					if (m_infoPanel!=null && m_infoPanel.isShowing()) {
						// The rate is truncated to two decimals for display, so 17.6789 is shown
						// as 17.67.
						double fpsDisp = (float)((int)(fps*100.))/100.;
						((PvDisplay_IP)m_infoPanel).m_lFps.setText(String.valueOf(fpsDisp));
					}

					lastSecTime		= beforeTime;
					m_pCount		= 0;
				}
			}
						 			
		}
	} // run()
	 
	/** Gets full bounds of displayed scene, including axes if existing and used.
	 * @return bounds of scene.
	 */
	private PdVector[] getFullBounds() {
		// Compute scene boundaries.
		PdVector[] bounds, axBounds;

		bounds = m_scene.getBounds();
		if (bounds==null)
			return null;
			
		// Include axes bounds if used.
		if (hasAxes() && isShowingAxes()) {
			axBounds = m_axes.getBounds();
			int cIndex = 0;
			do {
				if	(axBounds[0].getEntry(cIndex) < bounds[0].getEntry(cIndex))
					bounds[0].setEntry(cIndex, axBounds[0].getEntry(cIndex));
				if (axBounds[1].getEntry(cIndex) > bounds[1].getEntry(cIndex))
					bounds[1].setEntry(cIndex, axBounds[1].getEntry(cIndex));
			} while (++cIndex < 3);
		}
				
		// Clip bounds if selected.
		if (isEnabledClipBounds()) {
			int cIndex = 0;
			do {
				if	(bounds[0].getEntry(cIndex) < m_clipBoundMin[cIndex].getValue())
					bounds[0].setEntry(cIndex, m_clipBoundMin[cIndex].getValue());
				if (bounds[1].getEntry(cIndex) > m_clipBoundMax[cIndex].getValue())
					bounds[1].setEntry(cIndex, m_clipBoundMax[cIndex].getValue());
			} while (++cIndex < 3);
		}
		
		return bounds;
	}

	/** Is background of canvas repainted before painting scene. 
	 */ 
	public boolean isEnabledClearScreen()
	{
		return hasPaintTag(8192L);
	}

	/**
	 * Sets view as well as object back to initial state.
	 */
	public void resetTransformModel(){

	    // Set to unity 4x4 matrix and update it.
	    PdMatrix mat = new PdMatrix(4); mat.setIdentity();

		// Reset model camera as well.
		if (m_modelCamera!=null) {
			// The model camera takes its view from the current camera, so m_currentCamera must be
			// non-null whenever a model camera exists.
			m_modelCamera.setCurrentView(m_currentCamera.m_view, m_currentCamera.m_viewInv);
			m_modelCamera.setModelMatrix(mat);
			m_modelCamera.getAmbientMatrix().setIdentity();
			m_modelCamera.getAmbientInvMatrix().setIdentity();
		}
		if (m_currentGeom!=null && m_currentGeom.hasModelMatrix()) {
	    	(m_currentGeom).setModelMatrix(mat);
	    	// Update geometry.
		    (m_currentGeom).getGeometry().update(null);
		}
	    // Reset ambient transform too separately.
		if (m_currentGeom!=null && m_currentGeom.hasAmbientMatrix()) {
			m_currentGeom.getAmbientMatrix().setIdentity();
			m_currentGeom.getAmbientInvMatrix().setIdentity();
		}

	    setEnabledLocalTransform(false);
	}

	/** Switches on/off tag display on mouse over. */
	public void setEnabledTags(boolean bShow) {
		m_bEnableTag = bShow;
	}

	/** Draws a cross of specific size with center in specified x, y position.
	 * @param g graphics context
	 * @param size of tips of cross lines.
	 * @param x x-position of cross center.
	 * @param y y-position of cross center.
	 */
	private static void drawCross(Graphics g, int size, int x, int y) {
		g.drawLine(x - size, y,        x + size, y);
		g.drawLine(x,        y - size, x,        y + size);
	}

	/** Gets image fit mode.
	 *	return the current image fit mode.
	 */
	public int getBackgroundImageFit() {
		return m_backgroundImageFit;
	}

	/** Sets image fit type.
	 *	@param type the image fit mode to set.
	 */
	public void setBackgroundImageFit(int type) {
		m_backgroundImageFit = type;
	}

	/** Gets the viewer of this display. 
	 */
	public PvViewerIf getViewer() {
		return m_viewer;
	}

	/** Sets the viewer of this display.
	 * @param v the viewer to set.
	 */
	public void setViewer(PvViewerIf v) {
		m_viewer = v;
	}

	/** Gets the parent of this display.
	 * @return parent of this display
	 */
	public PsUpdateIf getFather() {
		return m_parent;
	}

	/** Gets type of scene bounds, which are the bounds of the world containing
	 * the scene and in which the scene coordinates are defined.
	 * @return type determining the scene bounds
	 */
	public int getClipBoundsType() {
		return m_clipBoundsType;
	}
	
	/** Sets type of scene bounds, which are the bounds of the world containing
	 * the scene and in which the scene coordinates are defined.
	 * @param type type determining the scene bounds
	 */
	public void setClipBoundsType(int type) { 
		m_defClipBoundsType = type;
		m_clipBoundsType = type;
	}
	
	/** Gets projection mode of current selected camera.
	 */
	protected int getCurrentCameraType() {
		if (m_currentCamera == null) {
			PsDebug.warning("current camera missing.");
			return 0;
		}
		return m_currentCamera.getProjectionMode();
	}

	// Marks the pointer as inside the canvas.
    public void mouseEntered(MouseEvent e) {
  		m_bMouseInside = true;
  		// Request keyboard focus if the corresponding paint tag is set.
  		if (hasPaintTag(268435456L))
   			 requestFocus(); // Request focus on keyboard.
    }

	/**
	* Handle selection of popup menu items of PvDisplay.
	*/
	public void actionPerformed(ActionEvent ce)
	{
		Object src= ce.getSource();

		// A temporary magnet display is switched off on any menu action, so only the magnet item
		// (index 4) leaves it on after re-enabling it below.
		if( m_bIsShowingMagnetTmp )
			setEnabledMagnetTmp( false );
		
		// Major modes of operation
		if( src == m_menuItem[0] ){
			setCurrentMajorMode(M_MODE_ORBIT);
		}else if( src == m_menuItem[1] ){
			setCurrentMajorMode(M_MODE_VERTICAL);
		}else if( src == m_menuItem[2] ){
			setCurrentMajorMode(M_MODE_SCALE);
		}else if( src == m_menuItem[3] ){
			setCurrentMajorMode(M_MODE_TRANS);
		}else if( src == m_menuItem[4] ){
			setCurrentMajorMode(M_MODE_PICK);
			setEnabledMagnetTmp( true );
		}else if( src == m_menuItem[5] ){
			if(m_viewer != null){
				m_viewer.newDisplay();
			}else{	
				// Without a viewer the new display gets its own main frame and copies this
				// display's configuration, then the frame is shown at an inner size of 320 by 256.
				PvDisplay display = new PvDisplay( m_applet,null);
				PsMainFrame frame = new PsMainFrame(
							display,PsConfig.getProgram(),null);
				display.setFrame(frame);
				configure(display);
				frame.setInnerBounds(50,50,320,256);
				frame.setVisible(true);
			}
		// Menu dialogs
		}else if( src == m_menuItem[6] ){
			if(m_viewer != null) m_viewer.showDialog(57);
		}else if( src == m_menuItem[7] ){
			if(m_viewer!= null) m_viewer.showDialog(35);
		}else if( src == m_menuItem[8] ){
			if(m_viewer != null) m_viewer.showDialog(34);
		}else if( src == m_menuItem[9] ){
			if(m_viewer != null) m_viewer.showDialog(36);
			else{
				// Help is opened through the applet context only when running as an applet; the
				// file is first looked up under jars/ and then at the code base root.
				if( !PsConfig.isApplication() && m_applet != null ){
					int flag=0;
					try{
						URL url = new URL(PsConfig.getCodeBase()+"jars/help.html");
						// Opening the connection and stream makes a missing file fail here, inside
						// the try, instead of after showDocument.
						url.openConnection();
						url.openStream();
						m_applet.getAppletContext().showDocument(url, PsConfig.getMessage(24257));
						flag=1;
					}catch(MalformedURLException ex){
						PsDebug.warning("MalformedURLException when accessing viewer help");
					}catch(IOException ex){
						PsDebug.warning("IOException, could not open connection");
					}catch(Exception ex){
						PsDebug.warning("file not found = jars/help.html");
					}
					// The second location is tried only when the first attempt did not reach
					// showDocument.
					if (flag==0){
					try{
						URL url = new URL(PsConfig.getCodeBase()+"help.html");
						url.openConnection();
						url.openStream();
						m_applet.getAppletContext().showDocument(url, PsConfig.getMessage(24257));
					}catch(MalformedURLException ex){
						PsDebug.warning("MalformedURLException when accessing viewer help");
					}catch(IOException ex){
						PsDebug.warning("IOException, could not open connection");
					}catch(Exception ex){
						PsDebug.warning("file not found = jars/help.html");
					}
					}
				}
			}
		}else if( src == m_menuItem[10] ){
			if(m_viewer != null) m_viewer.showDialog(31);
		}else if( src == m_menuItem[11] ){
			Frame frame = hasParentFrame ();
			if( frame != null){
				// The viewer forgets the frame before it is disposed, and only if it still lists
				// this display.
				if (m_viewer != null && m_viewer.hasDisplay(this) ){
					((PvViewer)m_viewer).removeFrame(frame);
				}
				frame.dispose();
			}
		}else if( src == m_menuItem[12] ){
			if(m_viewer != null){
				m_viewer.destroy();	
			}else{
				// Without a viewer, closing ends the whole Java process.
				System.exit(0);
			}
		}
	
	}

	/**
	* Convert pick box from frame in pick window coordinates to world
	* coordinates.
	*/
	private PdVector[] markBox2World( PiVector markBox ){
		// Six vectors of size 4 are allocated: four box corners, then two centre points; all are
		// cut back to size 3 before returning.
		PdVector vec[] = PdVector.realloc(null, 4+2 , 4);
		PdVector old[];
		// World box;
		old = getWorldFromPickPos( Math.min(markBox.m_data[0], markBox.m_data[2]),
                                  Math.min(markBox.m_data[1], markBox.m_data[3] ), 0);
		vec[0].copy( old[0] );
		old = getWorldFromPickPos( Math.max(markBox.m_data[0], markBox.m_data[2]),
                                  Math.min(markBox.m_data[1], markBox.m_data[3] ), 0);
		vec[1].copy( old[0] );
		old = getWorldFromPickPos( Math.max(markBox.m_data[0], markBox.m_data[2]),
                                  Math.max(markBox.m_data[1], markBox.m_data[3] ), 0);
		vec[2].copy( old[0] );
		old = getWorldFromPickPos( Math.min(markBox.m_data[0], markBox.m_data[2]),
                                  Math.max(markBox.m_data[1], markBox.m_data[3] ), 0);
		vec[3].copy( old[0] );
		
		// Positions picked at the center of the box
		old = getWorldFromPickPos( ( markBox.m_data[0] + markBox.m_data[2]
	                                  ) >> 1, ( markBox.m_data[1] + markBox.m_data[3]
	                                          ) >> 1, 0);
		// Index 4 and 5 take the two points returned for the centre pick in swapped order, old[1]
		// then old[0]; the four corners only keep old[0].
		vec[4].copy( old[1] );	
		vec[5].copy( old[0] );
		
		// Make sure all vectors have correct size 3.
		for( int i=0; i<vec.length; i++ )
			vec[i].setSize( 3 );
		return vec;
	}
	
	/**
	* Return name of display
     * @return String PvDisplay name
	 */
	public String getName(){
		return m_name;
	}
	
	/**
	* Set name of display
	 * @param name String The name of the PvDisplay
	 * @see getName
	 */
	public void setName(String name){
		m_name= name;
		// The name width is measured once here, so the title is centred without measuring it on
		// each repaint; a null name turns the title off.
		if( m_name != null ){
			m_nameFont = PsConfig.getFont(0);
			m_nameLength = getFontMetrics(m_nameFont).stringWidth(m_name);
		}else{
			showTitle(false);
		}
	}

	/**
   	* Completely enable/disable clipping planes.
   	*/
   	public void setEnabledClip( boolean bEnableClip ){
   	 
		setPaintTag(17179869184L, bEnableClip);
		m_currentCamera.m_bEnableClip = bEnableClip;
   	}
   	
   	/**
   	* Completely enable/disable clipping planes.
     * See: setEnabledClip( boolean )
   	*/
   	public void enableClip( boolean bEnable ){ 
   		setEnabledClip( bEnable );   		
   	}
	
	/**
	* Return near clipping plane of display.
     * @return Returns near clipping plane value
     */
    public double getNearClip(){
    	return m_currentCamera.m_nearClip.getValue();
    }
    
	/**
	* Set near clipping plane of display
	 * @param clip double Value for the front clipping plane.
	 */
	public void setNearClip( double clip ){
		m_currentCamera.m_nearClip.setValue(clip);
	}	

	/**
	* Get type of lighting used
	 * @return int
	 */
	public int getLightingModel(){
		return LIGHTING_MODEL;
	}
	
	/**
	* Set type of lighting used
	 * @param model int the type of lighting
	 */
	public void setLightingModel(int model){
		LIGHTING_MODEL=model;
		String lightName;
		
		// If no light added then return
		PvLightIf lights[] = getLights();
		// With no lights there is nothing to add or remove, but the new model value is still
		// stored.
		if( lights == null ) return;

		for( int i=0; i<lights.length; i++ ){
			lightName = lights[i].getName();
			// Model 1 makes every light both a special geometry and a displayed geometry; any
			// other model removes them from both, and the contains checks keep repeated calls from
			// adding twice.
			if(LIGHTING_MODEL== 1){
				if( !m_specialGeom.containsKey(lightName) )
					m_specialGeom.put(lightName, lights[i] );
				if( ! containsGeometry(lights[i]) ) {
					addGeometry( lights[i],1,true );
					// A light shown again is neither clipped nor depth cued, as addLight sets it.
					PvGeometry geomContainer = m_scene.getGeometryContainer(lights[i]);
					geomContainer.m_bIsClippable = false;
					geomContainer.m_bShowDepthcue = false;
				}
			}else{
				if( m_specialGeom.containsKey(lightName) )
					m_specialGeom.remove(lightName);
					
				if( containsGeometry( lights[i] ) )
					removeGeometry( lights[i] );
			}
		}
	}

	/**
	* Check if repaint is allowed or disabled.
	 * @return boolean
	 */
	public boolean isEnabledRepaint(){
		return m_bIsEnabledRepaint;
	}

	/**
	* Paint method called by AWT. Paints the geometries directly or
	* copies the double buffer image to the window.
	*/
	public void paint(Graphics g ){
		// Painting is skipped entirely while paint tag 1 is cleared.
		if(!hasPaintTag(1L) )
			return;
		
		m_bDrawing = true;
		if( resizeImage() ){
			// Drawing goes straight to the window when neither double buffering nor antialiasing
			// is on, or when no buffer image exists yet; otherwise the buffer is copied.
			if( !isEnabledDoubleBuffer() && !isEnabledAntiAlias() || m_image==null )
				// Now do the actual painting
				paintGeom( g );
			else{
				// Frames corresponding to double bufferring get done here
				g.drawImage( m_image,0,0,null );
				// With antialiasing the overlay is drawn again at factor 1 over the copied image.
				if(isEnabledAntiAlias())
					// draw overlay on top of the copied image
					drawOverlayText(g, m_nWidth, m_nHeight, 1 );
			}
		}
		
		m_bDrawing= false;
	}

	/**
	* Return the display foreground Color.
	 * @return Color
	 */
	public Color getForegroundColor(){
		return m_foregroundColor.getColor();
	}
	
	/**
	* Set the display foreground Color.
	 * @param fg Color
	 */
	public void setForegroundColor(Color fg){
		m_foregroundColorDefault = fg;
		m_foregroundColor.setColor( fg );
		super.setForeground(fg);
	}
	
	/**
	* Update display and repaint image to window.
	*/
	public void repaint(){	
		super.repaint();
	}
	
	public boolean isEnabledExternalRendering(){
		return hasPaintTag(33554432L);
	}

	
	/**
	* Draw information about mouse marked position
	*/
	private void drawInfo(Graphics g, int x, int y, int off ){
		// All positions and sizes are multiplied by off so the box keeps its look in an enlarged
		// offscreen image.
		int width = m_nWidth * off;
		int height = m_nHeight * off;
		// Mouse position scaled by the offscreen factor
		int xOff = x*off;
		int yOff = y*off;
		int i;
	
		String string ="";
		PdVector vec=null;
	
		PvPickEvent pickEvent = getPickEvent( x, y );

		// Info is shown only when something is picked and a current geometry exists; a pick on
		// another geometry shows nothing.
		if( pickEvent == null || m_currentGeom == null )
			return;
		PgGeometryIf geom;
		geom = pickEvent.getGeometry();
		if( geom == null ){
			// pickEvent contains no geometry, so we take the geometry of m_currentGeom
			geom = m_currentGeom.getGeometry();
		}else if( m_currentGeom.getGeometry() != geom ) {
			// pickEvent geometry is not m_currentGeom's geometry
			return;
		}
	
		i=-1;
		vec = pickEvent.getVertex();
		// With the magnet on, the nearest vertex within 12 pixels replaces the picked point, and
		// its index is shown.
		if( isShowingMagnet() || m_bIsShowingMagnetTmp ){ 
			i= m_currentGeom.pickVertex(pick2Offscreen(xOff,yOff), 12);
		}
		if( i>-1 ){
			string+= PsConfig.getMessage(24265)+"["+i+"] = ";
			vec = geom.getVertex( i );
		}else
			string+= PsConfig.getMessage(24263)+" = " ;
		if( vec != null ){
			for( i=0; i< vec.getSize(); i++ )
				string += "\n  "+((float) vec.getEntry(i));
		}else
			string += PsConfig.getMessage(24264);
		string += "\n"+PsConfig.getMessage(24228)+" = "+(float) pickEvent.getDistance();
		if( geom != null ){
			string+= "\n"+PsConfig.getMessage(24262)+" = "+geom.getName();
			string+= "\n";
			if( pickEvent.getElementInd() != -1 )
				string+= PsConfig.getMessage(24032)+" = "+pickEvent.getElementInd();
			string+= "\n";
			if( pickEvent.getVertexInd() > -1 )
				string+= PsConfig.getMessage(24265)+" = "+pickEvent.getVertexInd();
		}
	
		String[] lines = PuString.splitString( string, '\n' );
		g.setFont( m_infoFont );
		FontMetrics fm = g.getFontMetrics();
		int fh = fm.getHeight();
		// The info box is at least 25 digit widths wide and grows to the longest line.
		int frs = 25*fm.charWidth('0');
		int str;
		for( i=0; i<lines.length; i++ ){
			str = fm.stringWidth(lines[i]);
			frs = Math.max( frs, str );
		}
		
		int dx=7*off; 
		int dy=7*off;
		int dm=3*off;
		// The box is moved left or up when it would run past the right or bottom edge of the
		// display.
		int rx = Math.min( xOff, width-frs-2*dm-dx-5*off );
		int ry = Math.min( yOff, height-lines.length*fh-2*dm-dy-5*off );
		g.setColor(Color.white );
		//Now draw the info box and later its content.
		g.fillRect( rx+dx, ry+dy, frs+2*dm, lines.length*fh+dm );
		
		g.setColor(Color.black);	
		for( i=0; i<lines.length; i++ )
			g.drawString( lines[i],rx+dx+dm,ry+dy-dm+fh*(i+1) );
		//Draw point on surface
		if( vec != null ){
			// The point is moved into world space by the model matrix in homogeneous form, with w
			// set to 1, before projecting.
			if( geom != null && geom.hasModelMatrix() ){
				PdMatrix matrix = geom.getModelMatrix();
				vec.setSize(4);
				vec.setEntry(3, 1);
			    
				vec.leftMultMatrix(matrix);
			}
			
			int[] v = getOffscreenFromWorld(vec);
			
			// Offscreen coordinates are scaled from the display's offscreen factor to the factor
			// off of this drawing.
			for( i=0; i < v.length; i++ )
				v[i] = v[i]*off/m_offFac;
     
			g.setColor( Color.red);
			g.drawOval(v[0] - 5*off, v[1] -5*off, 10*off, 10*off);
			drawCross(g, 5*off, v[0], v[1]);
		}		
	}

	/**
	* Draw overlay things like cross, text, ..
	*/
	protected void drawOverlayText(Graphics g, int nWidth, int nHeight, int off){
		boolean bInPaint3D = hasPaintTag(8L);
		int fac = 1;
		// When drawing for 3D output, text positions are multiplied by PS_ZOOM, and the
		// mouse-based info, detail, cross and borders are left out.
		if( bInPaint3D ){
			fac= (int)PvDisplay.PS_ZOOM;
		}
        
        // Show geometry information at mouse position in g.
        if( hasPaintTag(256L) && !bInPaint3D )
            drawInfo( g, m_mousePos.x, m_mousePos.y, off );
        
        // Show detailed geometry information
        if( ( hasPaintTag(549755813888L)     
        	|| hasPaintTag(1099511627776L) ) && !bInPaint3D )
            drawDetail( g, m_mousePos.x, m_mousePos.y, off );
			
		// Draw Rectangles
		g.setColor(m_foregroundColor.getColor() );
		
		// Modes with pick rectangle
		if( ( m_mode == M_MODE_MARK
            || m_mode == M_MODE_UNMARK
            || m_mode == M_MODE_MARK_ELEMENTS
            || m_mode == M_MODE_UNMARK_ELEMENTS
            || m_mode == M_MODE_SCALE_RECT ) && m_bMouseDown )
			drawPickBox(g, markBox2Offscreen(m_markBox.m_data));
		
		// Draw cross at mouse position.
        if( hasPaintTag(16L) && !bInPaint3D )
			drawCross( g, 2*off, m_mousePos.x*off, m_mousePos.y*off );

		// Draw foreground images if existing.
		if( isShowingForegroundImage() && m_foregroundImage != null )
			drawImage(g, m_foregroundImage, m_foregroundImageFit, m_nWidth, m_nHeight, off );
			
        // The glow on the bounding box is turned off again after it has been painted for one
        // frame.
        if( m_bIsGlowingBndbox )
			glowBndbox( false );
					
		// Get the name text of display if necessary
		if( isShowingTitle() && getName() != null ){
		  	g.setColor(PdColor.getXORColor(m_backgroundColor.getColor(),Color.black, Color.white, 90));
		  	g.setFont(m_copyrightFont);
			g.drawString(getName(), fac*(nWidth-m_nameLength )/2, fac*(15*off) );
		}
			
		// Get the copyright text if necessary
		if( isShowingCopyright() ){
		  	g.setColor(PdColor.getXORColor(m_backgroundColor.getColor(),Color.black, Color.white, 90));
		  	g.setFont(m_copyrightFont);
			g.drawString(m_copyright, fac*(nWidth-m_copyrightLength )/2, fac*(nHeight-10*off) );
		}
			
		if( m_license != null ){
		  	g.setColor(PdColor.getXORColor(m_backgroundColor.getColor(),Color.red, Color.white, 90));
		  	g.setFont(m_copyrightFont);
			g.drawString(m_license, fac*(15*off), fac*(30*off) );
			g.drawString("register at www.javaview.de" , fac*(15*off), fac*(45*off) );
		}
			
		// Do nice viewer border effect if necessary
		if( hasPaintTag(4L) && !bInPaint3D )
	    	PsPanel.drawBorder(g, 2, new Rectangle( 0, 0, nWidth,nHeight));

		if(hasPaintTag(536870912L) && !bInPaint3D )
			PsPanel.drawBorder(g, 1, new Rectangle(0, 0, nWidth,nHeight), Color.red);

		if( m_bFpsEnabled ){
		  	g.setColor(PdColor.getXORColor(m_backgroundColor.getColor(),Color.black, Color.white, 90));
		  	g.setFont(m_infoFont);
			// The frame rate is cut to two decimal places, so 23.4567 shows as 23.45.
			g.drawString("fps = "+((float)(int)(100*fps))/100.0D, fac*(15*off), fac*(15*off) );
		}
	}

	/**
	* Check if showing edges is only possible for exactly one repaint. 
	 * @return boolean
	 */
	public boolean isShowingEdgesOnce(){
    	return hasPaintTag(1048576L );
    }
    
    /**
    * Set showing edges only once.
     * @param bShowEdgesOnce boolean if displaying edges once, or only in one render.
     */
    public void showEdgesOnce(boolean bShowEdgesOnce){
    	setPaintTag(1048576L, bShowEdgesOnce );
    }

	/**
	* Define if transformation shall be in global mode or local mode.
     * @param bLocalTransform boolean
     */
    public void setEnabledLocalTransform( boolean bLocalTransform ){
		m_bLocalTransform= bLocalTransform;
	}

    	
	/**
	 * Return the root frame of this display if it is a PsMainFrame.
	 */
	protected Frame hasParentFrame(){
		Component compo = getParent();

		// Only a PsMainFrame is returned; the search stops at the first other Frame, which yields
		// null.
		while( compo != null ){
			if( compo instanceof PsMainFrame ){
				return (Frame)compo;
			}else if( compo instanceof Frame ){
				return null;
			}
			compo = compo.getParent();
		}
		return null;
	}
	
	/**
	* Check if show geometry bounding box is active.
     * @return true if showing bndBox
     */
    public boolean isShowingBndBox(){
    	return hasPaintTag(128L);
    }
   
    /**
    * Define if geometry bounding box is to be displayed.
     * show displays the box if true.
     */
    public void showBndBox( boolean show ){
    	// Setting the same state again does nothing, so the box geometry is never created or
    	// removed twice.
    	if( show == isShowingBndBox() )
    		return;
    	
    	setPaintTag(128L, show );
    	if( show ){
    		if(!m_specialGeom.containsKey("bndbox")){
    			PgJvxSrc geom = new PgJvxSrc();
    			geom.setDimOfVertices( 3 );
    			geom.setName( PsConfig.getMessage(15023) );
    			geom.setState( 151, true );
    			geom.showElements( false );
    			geom.showEdges( true );
    			geom.setGlobalEdgeSize( m_bndBoxSize );
    			geom.setGlobalEdgeColor( m_bndBoxColor );
    			geom.setDimOfVertices( 3 );
    			geom.setNumVertices(8);
    			geom.setDimOfElements( 3 );
    			geom.setNumElements( 6 );
    			// The six quads are the box faces over corners numbered as in projectBndBox: 0-3
    			// on the lower face, 4-7 on the upper face.
    			geom.getElement(0).set(0,3,2,1);
    			geom.getElement(1).set(0,1,5,4);
    			geom.getElement(2).set(1,2,6,5);
    			geom.getElement(3).set(2,3,7,6);
    			geom.getElement(4).set(3,0,4,7);
    			geom.getElement(5).set(4,5,6,7);
    			m_specialGeom.put( "bndbox",geom );
    			addGeometry( geom,3, true );
    		}
    		// The box corners and the transformation are refreshed every time the box is turned
    		// on, also when the geometry already exists.
    		recomputeBndBox( );
    		updateTransMatrix( true );
    	}else{
    	    // in case we have to remove the box
    	    if (m_specialGeom.containsKey("bndbox")){
    	       PgGeometryIf box=(PgGeometryIf) m_specialGeom.get("bndbox");
    	       removeGeometry(box);
    	       m_specialGeom.remove("bndbox");
    	    }
    	}
    	update(this);  
   }

	/**
	* Return the info panel responsible for this display.
     * @return PsPanel info panel
     */
    public PsPanel getInfoPanel(){
    	// The panel is rebuilt when the language changes so its labels use the current language.
    	if( ( m_infoPanel == null ) ||
    		(!m_infoPanel.getLanguage().equals(PsConfig.getLanguage())))		{
    	    m_infoPanel= new PvDisplay_IP();
    	    m_infoPanel.setParent( this );
    	    m_infoPanel.update( this );
    	} 
    	return m_infoPanel;
    }
  
    private PiVector[] projectBndBox(PiVector box[], PdVector bndBox[]){
    	int dim = 3;
    	int i;
    	
    	// The corner arrays are allocated once and reused on later calls, so the returned array is
    	// shared and is overwritten by the next call.
    	if(m_fullBox==null){
    	  m_fullBox= PdVector.realloc(null, 8, dim);
    	  m_fullBoxTrans=PiVector.realloc(null,8,dim);
    		m_boxTrans= PiVector.realloc(null, 2, dim);
    	}
    	
    	// The eight corners are built from the two opposite corners bndBox[0] (min) and bndBox[1]
    	// (max): 0-3 lie on the min-z face and 4-7 on the max-z face, in the order the bndbox
    	// element faces index them (0,3,2,1 etc.).
    	m_fullBox[0].copy(bndBox[0]);
    	m_fullBox[1].set(bndBox[1].m_data[0],bndBox[0].m_data[1],bndBox[0].m_data[2]);
    	m_fullBox[2].set(bndBox[1].m_data[0],bndBox[1].m_data[1],bndBox[0].m_data[2]);
    	m_fullBox[3].set(bndBox[0].m_data[0],bndBox[1].m_data[1],bndBox[0].m_data[2]);
    	m_fullBox[4].set(bndBox[0].m_data[0],bndBox[0].m_data[1],bndBox[1].m_data[2]);
    	m_fullBox[5].set(bndBox[1].m_data[0],bndBox[0].m_data[1],bndBox[1].m_data[2]);
    	m_fullBox[6].copy(bndBox[1] );
    	m_fullBox[7].set(bndBox[0].m_data[0],bndBox[1].m_data[1],bndBox[1].m_data[2]);
    	
    	// first transform all points
    	for(i=0; i<8; i++){
    	  // Every corner must be projected before min/max are taken, because under rotation any
    	  // corner can become the extreme one on screen.
    	  projectBndBox(m_fullBoxTrans[i], m_fullBox[i], getTransMatrix( 1 ));
    	}    	
    	// now get box bounding them
    	PiVector.min(m_boxTrans[0], m_fullBoxTrans, 8);	
    	PiVector.max(m_boxTrans[1], m_fullBoxTrans, 8);	
      	// The box argument is not used; the caller receives the shared m_boxTrans instead.
      	return m_boxTrans;
    }  

	/** Project a point of the bounding box to pixel coordinates. */
	private void projectBndBox(PiVector pixel, PdVector point, PdMatrix trans)
	{
		// A non-zero perspective entry in row 3 means projective coordinates; otherwise the affine
		// branch below avoids the homogeneous divide.
		if(trans.m_data[3][2] != 0)
		{
			// wi is the homogeneous w of the transformed point: row 3 of the matrix dotted with
			// (x, y, z, 1).
			double wi = trans.m_data[3][3];

			for(int i = 0; i < 3; i++)
				wi += trans.m_data[3][i]*point.m_data[i];

			// Near-zero w would blow up the divide, so x and y are then left unscaled instead of
			// divided.
			boolean bFact = (Math.abs(wi) > 1E-8);

			for(int i = 0; i < 3; i++)
			{
				double temp = trans.m_data[i][3];
				for(int j = 0; j < 3; j++)
					temp += trans.m_data[i][j]*point.m_data[j];

				// Only x and y are divided by w; the depth value in index 2 is kept in camera
				// units for z-buffer comparison.
				if (i < 2 && bFact)
					pixel.m_data[i] = (int) ((temp/wi + 0.3));
				else
					pixel.m_data[i] = (int) (temp + 0.3);
			}
		}
		else /* no perspective */
		{
			for(int i = 0; i < 3; i++)
			{
				double temp = trans.m_data[i][3];
				for(int j = 0; j < 3; j++)
					temp += trans.m_data[i][j]*point.m_data[j];
				// Rounding to nearest, e.g. 12.6 becomes 13, whereas the perspective branch adds
				// only 0.3 before truncating.
				pixel.m_data[i] = (int) (temp + 0.5);
			}
		}
		
	}
	

	/** Request focus for used picking. */
	public void requestPickFocus(PvPickListenerIf pickFocus)
	{ m_pickFocus = pickFocus;	}

	public void mouseExited(MouseEvent e) { m_bMouseInside = false; }

	/** Query if edge aura is enabled. */
	public boolean isShowingEdgeAura()
	{ return this.hasPaintTag(2097152L); }

	// Set tag if edge aura is shown.
	public void 	showEdgeAura(boolean enable)
	{ this.setPaintTag(2097152L, enable); }

	/** Recompute the vertices of the camera geometry from the current camera. */
	protected void recomputeCamera()
	{
		if(m_currentCamera == null)
			return;
		PgJvxSrc cam = m_cam;
		if(cam == null)
			return;

		// camera box
		double sBox0 = m_currentCamera.getScale()*0.5*PvCamera.SIZE/10;
		double sBox1 = m_currentCamera.getScale()*2.0*PvCamera.SIZE/10;
		double sZ = PvCamera.SIZE;

		// Vertices 0 to 3 form the back face of the camera box, farther from the origin along z.
		cam.getVertex(0).set(-sBox0, -sBox0, sZ+sBox1);
		cam.getVertex(1).set( sBox0, -sBox0, sZ+sBox1);
		cam.getVertex(2).set( sBox0,  sBox0, sZ+sBox1);
		cam.getVertex(3).set(-sBox0,  sBox0, sZ+sBox1);

		// Vertices 4 to 7 form the front face at distance SIZE; elements in showCamera index these
		// eleven vertices, so the order must match.
		cam.getVertex(4).set(-sBox0, -sBox0, sZ);
		cam.getVertex(5).set( sBox0, -sBox0, sZ);
		cam.getVertex(6).set( sBox0,  sBox0, sZ);
		cam.getVertex(7).set(-sBox0,  sBox0, sZ);
		// Vertex 8 is the lens centre, 9 marks the up direction and 10 the viewing direction,
		// joined by the two polygons set in showCamera.
		cam.getVertex(8).set( 0.0,  0.0, sZ);
		cam.getVertex(9).set( 0.0, 2.0*sBox0, sZ);
		cam.getVertex(10).set( 0.0,  0.0, sZ-sBox1);
		PdMatrix viewInv = m_currentCamera.m_viewInv;
		// Coordinates are built in camera space and carried into world space by the inverse view
		// matrix; vTmp holds the source since the vertex is overwritten in place.
		for(int i = 0; i < 11; i++)
		{
			PdVector vi = cam.getVertex(i);
			vTmp.copyArray(vi);
			vi.leftMultAffin(viewInv, vTmp, true);
		}
		// force update
		if(m_scene != null)
		{
			PvGeometry pvg;
			pvg = m_scene.getGeometryContainer(cam);
			if(pvg != null)
			{
				// In the four-window layout the geometry itself is updated so every display
				// sharing it repaints, not only this display's container.
				if(this.isShowingAllViews() == false)
					pvg.update(cam);
				else
					cam.update(cam);
			}
		}
	}

	/** Returns the size of the display canvas. */
	public Dimension getSize()
	{
		return super.getSize();
	}

	/** Query if display is enabled for double buffering. */
	public boolean isEnabledDoubleBuffer()
	{ return this.hasPaintTag(16777216L); }

	/** Query if display is enabled for z-buffer. */
	public boolean	isEnabledZBuffer()
	{ return this.hasPaintTag(131072L); }

	/** Query if display is enabled for fast z-buffer. */
	public boolean isEnabledFastZBuffer()
	{return m_bEnableFastZBuffer; }

	/**
	 * Set default dimension of all new display windows.
	 * @param dim default size for all new display canvas starting from now.
	 */
	public static void setDefaultSize(Dimension dim)
	{
		m_defSize.height = dim.height;
		m_defSize.width  = dim.width;
	}

	/**
	 * Define a rendersize for display during external hard copy creation. The display
	 * size is initially set to the visible display size, which can be too small depending on users
	 * request. This method sets a render size only for the future.
	 */
	public void setExternalRenderSize(int width, int height)
	{
		// Zero is accepted although the warning text says otherwise; only negative sizes are
		// rejected.
		if(height < 0 || width < 0)
		{	
			PsDebug.warning("value <= 0");
			return;
		}
		m_nWidth  = width;
		m_nHeight = height;

		// resize offscreen image
		resizeImageOff();
		// resize anti-aliased image
		resizeImageAA();
	}

	/** Enable painters algorithm. */
	public void setEnabledPainters(boolean enable)
	{ setPaintTag(65536L, enable);}

	/** Set minor mode for mouse handling. */
	private void setMinorMode(int mode)
	{
		// Returning early keeps the camera roll from being reset again when mode 17 is re-entered.
		if(m_mode == mode)
			return;

		m_mode = mode;

		// cursor depends on mode
		switch(m_mode)
		{
		case M_MODE_ORBIT :
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			break;
		case M_MODE_SCALE :
			setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
			break;
		case M_MODE_SCALE_RECT :
		case M_MODE_PICK :
		case M_MODE_INITIAL_PICK :
		case M_MODE_DISPLAY_PICK :
		case M_MODE_MARK :
		case M_MODE_UNMARK :
		case M_MODE_ADD :
		case M_MODE_ADD_ELEMENT :
		case M_MODE_FLY :
		case M_MODE_URL :
		case M_MODE_DETAIL :
			setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			break;
		case M_MODE_TRANS :
			setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			break;
		case M_MODE_TRANS_Z :
			setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
			break;
		case M_MODE_VERTICAL :
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			// reset camera roll
			if(m_currentCamera.getRoll() != 0 && Math.abs(m_currentCamera.getRoll()) <= 90.0)
				m_currentCamera.setRoll(0);
			else if(m_currentCamera.getRoll() != 180 && m_currentCamera.getRoll()  > 90.0)
				m_currentCamera.setRoll(180);
			else if(m_currentCamera.getRoll() != -180 && m_currentCamera.getRoll() < -90.0)
				m_currentCamera.setRoll(-180);
			else
				break;

			m_currentCamera.update(m_currentCamera);
			break;
		default					 :
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		// update camera
		if(m_currentCamera != null)
			m_currentCamera.setMode(m_mode);
		// update model camera.
		if(getTransformationMode() != 0)
			m_modelCamera.setMode(m_mode);
	}

	/**
	 * Returns a point on the pick ray and the ray direction, both in world coordinates, or null
	 * without a camera.
	 */
	private PdVector[] getWorldFromPickPos(int pickX, int pickY, int z)
	{
		// Create vectors parallel to z axis and compute view.
		if(m_currentCamera == null)
		{
			PsDebug.warning("missing current camera");
			return null;
		}

		double c		= m_currentCamera.getFieldOfView()/PvCamera.SIZE;
		// Undoes the depth stretch of the perspective camera; with a field of view of zero, c is
		// zero and z passes through unchanged.
		double z_eff	= z/(1.0-c*z/PvCamera.Z_STRETCH);
		// Pixel positions are multiplied by m_offFac to reach offscreen buffer resolution.
		PdVector nPos = new PdVector(pickX*m_offFac, pickY*m_offFac, z_eff  , 1.0);
		// A second point 10 units deeper along screen z gives the ray direction after
		// back-transformation.
		PdVector fPos = new PdVector(pickX*m_offFac, pickY*m_offFac, z_eff-10.0, 1.0);
		nPos.leftMultMatrix(m_currentCamera.m_transInv);
		fPos.leftMultMatrix(m_currentCamera.m_transInv);
		// Homogeneous division is needed only under perspective, when c is non-zero.
		if(c != 0.0)
		{
			for (int i = 0; i < 4; i++)
			{
				nPos.m_data[i] /= nPos.m_data[3];
				fPos.m_data[i] /= fPos.m_data[3];
			}
		}
		// fPos now holds the direction from the near point, not a position.
		fPos.sub(nPos);

		return new PdVector[] { nPos, fPos };
	}

	private void showPopupMenu(MouseEvent e)
	{
		// Any earlier popup is detached from its container so the rebuilt menu reflects the
		// current viewer and frame state.
		if (m_popup != null)
		{
			MenuContainer mc = m_popup.getParent();
			if (mc != null)
				mc.remove(m_popup);
			m_popup = null;
		}
		m_popup = new PopupMenu(PsConfig.getMessage(21184));
		// The array has spare slots; unfilled entries stay null and are skipped when listeners are
		// attached.
		m_menuItem = new MenuItem[20];
		m_menuItem[0] = new MenuItem(PsConfig.getMessage(21185));
		m_menuItem[1] = new MenuItem(PsConfig.getMessage(21226));
		m_menuItem[2] = new MenuItem(PsConfig.getMessage(21186));
		m_menuItem[3] = new MenuItem(PsConfig.getMessage(21187));
		m_menuItem[4] = new MenuItem(PsConfig.getMessage(21188));
		m_menuItem[5] = new MenuItem(PsConfig.getMessage(21189));
		m_menuItem[6] = new MenuItem(PsConfig.getMessage(21190));
		m_menuItem[7] = new MenuItem(PsConfig.getMessage(21167));
		m_menuItem[8] = new MenuItem(PsConfig.getMessage(21191));
		m_menuItem[9] = new MenuItem(PsConfig.getMessage(21192));
		m_menuItem[10] = new MenuItem(PsConfig.getMessage(21183));
		m_menuItem[11] = new MenuItem(PsConfig.getMessage(21103));
		m_menuItem[12] = new MenuItem(PsConfig.getMessage(21153));
		for (int i = 0; i<m_menuItem.length; i++)
		{
			if (m_menuItem[i] != null)
				m_menuItem[i].addActionListener(this);
		}
		m_popup .add(m_menuItem[0]);
		m_popup .add(m_menuItem[1]);
		m_popup .add(m_menuItem[2]);
		m_popup .add(m_menuItem[3]);
		m_popup .add(m_menuItem[4]);
		m_popup.addSeparator();
		m_popup .add(m_menuItem[5]);
		if(m_viewer != null)
			m_popup.add(m_menuItem[8]);
		m_popup.addSeparator();
		m_popup.add(m_menuItem[9]);
		// The entry for item 11 appears only in secondary windows, never on the viewer's main
		// display.
		if (hasParentFrame()!=null && m_viewer!=null && this != ((PvViewer)m_viewer).m_mainDisplay)
		{
			m_popup .add(m_menuItem[11]);
		}
		if(PsConfig.isApplication())
			m_popup .add(m_menuItem[12]);

		Component parent = this.getParent();
		// A popup needs a parent component; the canvas itself serves when it has not been added to
		// a container.
		if(parent == null)
			parent = this;
		parent.add(m_popup);
		m_popup.show(this, e.getX(), e.getY());

	}

	/** Query if grid is currently visible. */
	public boolean isShowingGrid()
	{ return hasPaintTag(32768L); }

	/** Set tag if grid should be shown. */
	public void showGrid(boolean visible)
	{
		if (visible == isShowingGrid())
			return;

		if (visible == true)
		{
			// The grid is created once and cached in m_specialGeom under the key "xy-grid", so
			// toggling reuses no stale copy.
			if (m_specialGeom.containsKey("xy-grid") == false)
			{
				PvGrid grid = new PvGrid(3);
				grid.setName(PsConfig.getMessage(15021));
				m_specialGeom.	put("xy-grid", grid);
				this.			addGeometry(grid, 2, true);
			}
		}
		else if (m_specialGeom.containsKey("xy-grid") == true)
		{
			removeGeometry((PgGeometryIf)m_specialGeom.get("xy-grid"));
			m_specialGeom.	remove("xy-grid");
		}
		setPaintTag(32768L, visible);
		update(this);
		return;
	}

	public void keyTyped(KeyEvent e)
	{ }

	/** Returns the foreground image file of the display, null if not set. */
	public String getForegroundImageFile()
	{ return m_foregroundImageFile; }

	/** String buffer containing foreground image file which is automatically loaded.
	 *	The foreground image file is by default not set and is assumed to be null
	 *	if setForeGroundImageFile is not called explicitely.
	 */
	public void setForegroundImageFile(String imageFile)
	{
		// Nothing happens if the file name is unchanged, both null counting as equal.
		if(m_foregroundImageFile == null && imageFile == null ||
			m_foregroundImageFile != null && imageFile != null &&
			m_foregroundImageFile.equals(imageFile))
			return;
		if(imageFile == null)
			setForegroundImage(null);
		else
		{
			Image image = null;
			// The image is loaded only while the foreground image is shown; a failed load leaves
			// the old file name and image in place.
			if(this.isShowingForegroundImage())
			{
				// Read image.
				image = this.loadImage(this, imageFile);
				if(image == null)
					return;
			}
			// set image from file
			setForegroundImage(image);
		}
		m_foregroundImageFile = imageFile;
	}


	/** Query if multiple views should be shown. */
	public boolean isShowingAllViews()
	{ return this.hasPaintTag(134217728L); }

	/** Set whether all four views are shown in separate displays. */
	public void showAllViews(boolean part)
	{
		if (part == isShowingAllViews())
			return;

		// The four-window layout needs a viewer to create the three extra displays.
		if(part == true)
		{
			if(m_viewer == null)
				return;

			// this display will be disp[0]
			m_allDisp = new PvDisplay[4];
			m_allDisp[0] = this;
			m_allDisp[0].setPaintTag(268435456L, false);
			m_allDisp[0].setPaintTag(536870912L, true);

			int i;
			// set cameras/projections
			int projMode = m_currentCamera.getProjectionMode();

			// Half the external render size, by default -1 shifted to -1, is used only when no
			// frame exists to measure.
			int w0 = m_nWidth>>1;
			int h0 = m_nHeight>>1;
			if(m_frame != null)
			{
				m_origBnd = m_frame.getBounds();
				w0 = m_origBnd.width>>1;
				h0 = m_origBnd.height>>1;
				// The original frame shrinks to the top-left quarter; m_origBnd keeps its bounds
				// for restoring later.
				m_frame.setBounds(new Rectangle(m_origBnd.x, m_origBnd.y, w0, h0));
			}

			i = 1;
			do
			{
				String name = PsConfig.getMessage(24238)+": "+PvCameraIf.CAMERA_NAME[i];
				m_allDisp[i] = (PvDisplay)m_viewer.newDisplay(name, true, false);
				m_allDisp[i].setPaintTag(268435456L, false);
				this.configure(m_allDisp[i]);
				// Each child display gets the next camera in cyclic order, so the four windows
				// show distinct projections.
				m_allDisp[i].selectCamera((projMode+i)%4);

				Frame frame = m_allDisp[i].getFrame();
				if(frame != null)
				{
					frame.pack();
						if(m_origBnd != null) switch(i)
						{
						case 1 :
							// Children fill the top-right, bottom-left and bottom-right quarters
							// of the original frame area.
							frame.setBounds(m_origBnd.x+w0, m_origBnd.y, w0, h0);
							break;
						case 2 :
							frame.setBounds(m_origBnd.x, m_origBnd.y+h0, w0, h0);
							break;
						case 3 :
							frame.setBounds(m_origBnd.x+w0, m_origBnd.y+h0, w0, h0);
							break;
						default :
							break;
						}
					frame.setVisible(true);
				}
				i++;
			} while(i<4);

			// Children are tagged only after all three exist, so each shares the same array and
			// points back to this parent.
			i = 1;
			do
			{
				m_allDisp[i].setPaintTag(134217728L, true);
				m_allDisp[i].m_allParentDisp = this;
				m_allDisp[i].m_allDisp = m_allDisp;
				
			} while (++i<4);
		}
		else
		{
			// Multi-window off.
			int i = 1;
			do
			{
				// Clearing the tag on children first keeps the recursive call from the parent from
				// recursing back into them.
				m_allDisp[i].setPaintTag(134217728L, false);
			} while (++i < 4);

			// A child hands shutdown to the parent, which alone disposes the child frames and
			// restores the original bounds.
			if (m_allParentDisp != null)
			{
				// child calls parent 
				m_allParentDisp.showAllViews(false);
			}
			else
			{
				// master kills others
				this.setPaintTag(134217728L, false);

				i = 1;
				do
				{
					Frame frame = m_allDisp[i].getFrame();
					if(frame != null)
					{
						PvViewer viewer = (PvViewer)m_allDisp[i].getViewer();
						if(viewer != null)
							viewer.removeFrame(frame);

						frame.dispose();
					}
				} while(++i<4);
				if (m_origBnd != null && m_frame != null)
					m_frame.setBounds(m_origBnd);
				m_allDisp = null;
				m_origBnd = null;
			}

			if(m_viewer != null)
				m_viewer.selectDisplay(this);
		}

		setPaintTag(134217728L, part);
	}


	/** Remove all geometries from display. */
	public void removeGeometries()
	{
		final PvScene scene= m_scene;
		// Removal happens under the scene lock so rendering never sees a half-emptied scene.
		synchronized(scene)
		{
			// if the call comes from multiple display window
			// then remove all geometries from all windows.
			if(isShowingAllViews())
			{
				for(int i = 0; i<4; i++)
				{
					if (m_allDisp[i] != this)
					{
						m_allDisp[i].removeGeometriesDoIt();
						m_allDisp[i].update(m_allDisp[i]);
					}
				}
			}
			removeGeometriesDoIt();
		}
	}

	/** Returns the active camera object. */
	public PvCameraIf getCamera()
	{ return m_currentCamera; }

	/** Returns the camera of given type. */
	public PvCameraIf getCamera(int type)
	{
		if(type >= 0 && PvCameraIf.CAMERA_NAME.length > type)
			return (PvCamera)m_camera.get(PvCameraIf.CAMERA_NAME[type]);
		else
			PsDebug.warning("camera type out of range = "+type);

		// An out-of-range type falls back to the active camera instead of returning null.
		return m_currentCamera;
	}

	/** Selects camera type for this canvas. */
	public boolean selectCamera(int type)
	{
		if(type < 0 || PvCameraIf.CAMERA_NAME.length <= type)
			return false;
		boolean bLaunchAll = false;

		// check if there exist a camera of this type.
		if(this.getCamera(type) == null)
		{	// no camera for this type
			// create a new camera of this type
			PvCamera nCamera = new PvCamera(this, type);
			bLaunchAll = true;
			addCamera(PvCameraIf.CAMERA_NAME[type], nCamera );
		}
				
		m_currentCamera = (PvCamera)getCamera(type);

		// Camera type 1 takes its scene ratio from the bounding box width over height, e.g. 4 by 2
		// gives 2.0.
		if(type == 1 && m_currentCamera.isEnabledSceneRatio() == true)
		{ // Estimate scene ratio from the bounding box.
			// set scaling Factor = 1.0
			m_currentCamera.setSceneRatio(1.0);
			PdVector[] minMax = getFullBounds();
			if(minMax != null)
			{
				// get aspect ration of bounding box.
				double dx = minMax[1].getEntry(0)-minMax[0].getEntry(0);
				double dy = minMax[1].getEntry(1)-minMax[0].getEntry(1);
				final PdVector boxRatio = m_boxRatio;
				if(isEnabledBoxRatio())
				{
					dx*=boxRatio.getEntry(0);
					dy*=boxRatio.getEntry(1);
				}
				// avoid degeneracies
				if(dy > 1e-10)
					m_currentCamera.setSceneRatio(dx/dy);
			}
		}
		// Set enabled box ratio tag.
		m_currentCamera.setEnabledBoxRatio(isEnabledBoxRatio());
		m_currentCamera.setBoxRatio(getBoxRatio());
		// set size for either camera
		m_currentCamera.resizeImage(m_widthOff, m_heightOff);
		m_currentCamera.resizeImagePick(m_widthPick, m_heightPick);
		m_currentCamera.setMode(m_mode);
		if(getTransformationMode() != 0)
		{
			m_modelCamera.setCurrentView(m_currentCamera.m_view, m_currentCamera.m_viewInv);
			m_modelCamera.setProjectionMode(type);
		}

		// A newly created camera is fitted and centred, and that state is saved as its reset
		// default.
		if(bLaunchAll == true)
		{
			this.fit();
			this.center();
			this.saveCameraDefaults();
		}

		// Check if camera knows the info panel
		if(m_cameraPanel != null)
		{
			if(m_currentCamera.hasInspector("Info") == false)
				m_currentCamera.addInspector("Info", m_cameraPanel);
			else
			{
				m_cameraPanel.setParent(m_currentCamera);
				m_cameraPanel.update(m_currentCamera);
			}
		}

		// fire camera event.
		this.updateCameraListener(101);
		m_cameraDefault = type;

		if (hasAxes())
			m_axes.setCameraType(m_cameraDefault);

		return true;
	}

	/**
	 * Returns the label for the coordinate axes.
	 * @param index of requested label.
	 * @return label for matching axis.
	 */
	public String getFrameLabel(int index)
	{
		if(index < 0 || index >= m_coordFrameLabels.length)
		{
			PsDebug.warning("wrong index="+index);
			return null;
		}
		return m_coordFrameLabels[index];
	}

	/**
	 * Sets the label for the coordinate axes.
	 * @param index for requested label.
	 * @param label to update.
	 */
	public void setFrameLabel(int index, String label)
	{
		if(index >= 0 && index < m_coordFrameLabels.length)
		{
			if(label == null)
			{
				PsDebug.warning("label==null, ignoring");
				return;
			}
			m_coordFrameLabels[index] = label;

			if (m_coordFrame != null)
			{
				updateCoordFrame(m_ambientDim, m_ambientSpace, m_ambientProj);
				m_coordFrame.update(null);
			}
		}
		else
			PsDebug.warning("wrong index="+index);
	}

	/** Return the status of camera-vis. */
	public boolean isShowingCamera()
	{ return this.hasPaintTag(34359738368L); }

	/**
	 * Sets the visible status of camera position.
	 * @param visible is set to true if the camera position is to be visible.
	 */
	public void showCamera(boolean visible)
	{
		if (visible == isShowingCamera())
			return;

		// The tag is set before the geometry is built so recomputeCamera sees the current state.
		setPaintTag(34359738368L, visible);
		if (visible == true)
		{
			if (m_specialGeom.containsKey("camera position") == false)
			{
				PgJvxSrc cam = new PgJvxSrc();
				cam.setType		(32);
				cam.setDimOfVertices(3);
				cam.setName(PsConfig.getMessage(15027));
				cam.showPolygons(true);
				cam.setGlobalPolygonSize(m_bndBoxSize);
				cam.setGlobalPolygonColor(Color.green.darker());
				cam.showElements(false);
				cam.showEdges(true);
				cam.setGlobalEdgeSize(m_bndBoxSize);
				cam.setGlobalEdgeColor(m_bndBoxColor);
				int i = 0;
				cam.setDimOfVertices(3);
				// Eleven vertices, two lines and five quads: the far face plus four side faces,
				// the front face left open.
				cam.setNumVertices(11);
				cam.setDimOfPolygons(2);
				cam.setNumPolygons(2);
				cam.getPolygon(0).set(8,9);
				cam.getPolygon(1).set(8,10);
				cam.setDimOfElements(4);
				cam.setNumElements(5);
				cam.getElement(i++).set(0,1,2,3);
				cam.getElement(i++).set(1,0,4,5);
				cam.getElement(i++).set(2,1,5,6);
				cam.getElement(i++).set(3,2,6,7);
				cam.getElement(i++).set(0,3,7,4);

				m_cam = cam;

				this.addGeometry(cam, 1, true);
				PvGeometry pvg = m_scene.getGeometryContainer(cam);
				// The camera glyph is never clipped, so it stays visible when it lies outside the
				// clip region.
				pvg.m_bIsClippable = false;
			}
			recomputeCamera();
			this.updateTransMatrix(true);
		}
		else
		{
			if (m_specialGeom.containsKey("camera position") == true)
			{
				removeGeometry((PgGeometryIf)m_specialGeom.get("camera position"));
				m_specialGeom.remove("camera position");
			}
			// m_cam is removed directly because it is not stored under the "camera position" key.
			if(m_cam != null)
			{
				this.removeGeometry(m_cam);
				m_cam = null;
			}
		}
		update(this);
		return;
	}

	/** Configure another display with the geometries and options of this display. */
	protected void configure(PvDisplayIf dis){
		// Configure geometries.
		PgGeometryIf[] geomPtr = this.getGeometries();
		if (geomPtr!=null) {
			for (int ig=0; ig<geomPtr.length; ig++) {
				dis.addGeometry( geomPtr[ig] ); // Configure each geometry.
			}
			PgGeometryIf geom = this.getSelectedGeometry();
			if (geom!=null) {
				// The selection is copied only if the target display actually accepted the
				// geometry.
				if (dis.containsGeometry(geom)){
					dis.selectGeometry(geom);
				}
			}
		}

		// Adapt options.
		PvDisplayOption dOpt = new PvDisplayOption();
		dOpt.setOptions(this);
		// Do not transfer window position and size.
		dOpt.setWindowPosition(null);
		dOpt.setWindowSize(null);
		// Nor the title, which is the display's name: each display keeps its own.
		dOpt.setTitle(null);
		dOpt.configure(dis);
	}

	/** Ask whether there exist axes to show ruler. */
	public boolean hasAxes(){
		if (m_axes==null) return false;
		else return true;
	}

	/** Create axes. */
	private void createAxes(){
		// Axes are created only once. Later calls leave the existing axes as they are.
		if (m_axes!=null) return;
		m_axes = new PgAxes( 3 );
		m_axes.showNames(true);
		m_axes.setName(PsConfig.getMessage(15019));
		m_axes.setDisplay(this);
		this.recomputeAxes();
	}

	/** Ask whether box ratio is enabled. */
	public boolean isEnabledBoxRatio(){
		return hasPaintTag(8589934592L);
	}

	/** Get ambient dimension. */
	protected int getAmbientDim(){
		return m_ambientDim;
	}

/**
 * Get the fit mode of the background image
 */
public int getImageFitMode(){
    return this.getBackgroundImageFit();
}

/**
 * Set the fit mode of the background image
 */
public void setImageFitMode(int mode){
        this.setBackgroundImageFit(mode);
}

/**
 * Retrieve list of all lights used in display.
 */
public PvLightIf[] getLights(){
	if (m_light==null) return null;
	PvLightIf[] lightPtr = new PvLightIf[ m_light.size() ];
	int i = 0;
	// Each light is projected before it is returned, so callers receive lights in their current
	// projected state.
	for(Enumeration l = m_light.elements(); l.hasMoreElements();) {
		lightPtr[i] = (PvLightIf) l.nextElement();
		((PvLight)lightPtr[i]).project();
		i++;
	}
	return lightPtr;
}

/**
 * Preprocess anti alias image.
 */
protected void updateMIS_aa() {
  // Does nothing until both display sizes are known, the anti-alias buffer exists, and the buffer
  // and offscreen image sizes match; otherwise the index arithmetic below would run off the
  // arrays.
  if (m_nWidth < 0 || m_nHeight < 0) return;
  if (m_pixAA==null) return;
  if (m_pixAA.getSize()!=m_nWidth*m_nHeight) return;
  int[] pixOff = PsImage.getPixels(m_imageOff);
  if (pixOff==null) return;
  // The offscreen image is m_offFac times the display size in each direction, and its pixel count
  // must equal m_widthOff*m_heightOff exactly.
  if (pixOff.length!=m_widthOff*m_heightOff) return;
  int[] pixAA	= m_pixAA.m_data;

  int offs0 = 0;
  int offs1 = 0;
  int i0, i1, pix, sumr, sumg, sumb;
  // This branch never runs; the 3x3 filter below is always used.
  if (false) {
    // average each block of 2x2 pixels
    for (i1 = 0; i1 < m_heightOff; i1+=m_offFac) {
      for (i0 = 0; i0 < m_widthOff; i0+=m_offFac) {
        pix   = pixOff[offs0+i0];
        sumr  = (pix>>16)&0xff;
        sumg  = (pix>>8)&0xff;
        sumb  = (pix&0xff);
        pix   = pixOff[offs0+i0+1];
        sumr += (pix>>16)&0xff;
        sumg += (pix>>8)&0xff;
        sumb += (pix&0xff);
        pix   = pixOff[offs0+m_widthOff+i0];
        sumr += (pix>>16)&0xff;
        sumg += (pix>>8)&0xff;
        sumb += (pix&0xff);
        pix   = pixOff[offs0+m_widthOff+i0+1];
        sumr += (pix>>16)&0xff;
        sumg += (pix>>8)&0xff;
        sumb += (pix&0xff);
        pixAA[offs1] = 0xff000000+(((sumr>>2)&0xff)<<16)
                                  +(((sumg>>2)&0xff)<<8)+(sumb>>2);
        offs1++;
      }
      offs0 += 2*m_widthOff;
    }
  } else {
    // weighted 3x3 filter: corners 1, edges 2, center 4
    int row2 = 2*m_widthOff;
    int sumr2, sumg2, sumb2;
    for (i1 = 0; i1 < m_heightOff-2; i1+=m_offFac) {
      for (i0 = 0; i0 < m_widthOff-2; i0+=m_offFac) {
        // corners
        pix   = pixOff[offs0+i0];
        sumr  = (pix>>16)&0xff;
        sumg  = (pix>>8)&0xff;
        sumb  = (pix&0xff);
        pix   = pixOff[offs0+i0+2];
        sumr += (pix>>16)&0xff;
        sumg += (pix>>8)&0xff;
        sumb += (pix&0xff);
        pix   = pixOff[offs0+row2+i0];
        sumr += (pix>>16)&0xff;
        sumg += (pix>>8)&0xff;
        sumb += (pix&0xff);
        pix   = pixOff[offs0+row2+i0+2];
        sumr += (pix>>16)&0xff;
        sumg += (pix>>8)&0xff;
        sumb += (pix&0xff);
        // edges
        pix   = pixOff[offs0+i0+1];
        sumr2  = (pix>>16)&0xff;
        sumg2  = (pix>>8)&0xff;
        sumb2  = (pix&0xff);
        pix   = pixOff[offs0+m_widthOff+i0];
        sumr2 += (pix>>16)&0xff;
        sumg2 += (pix>>8)&0xff;
        sumb2 += (pix&0xff);
        pix   = pixOff[offs0+m_widthOff+i0+2];
        sumr2 += (pix>>16)&0xff;
        sumg2 += (pix>>8)&0xff;
        sumb2 += (pix&0xff);
        pix   = pixOff[offs0+row2+i0+1];
        sumr2 += (pix>>16)&0xff;
        sumg2 += (pix>>8)&0xff;
        sumb2 += (pix&0xff);
        sumr += sumr2<<1;
        sumg += sumg2<<1;
        sumb += sumb2<<1;
        // center
        pix   = pixOff[offs0+m_widthOff+i0+1];
        // The weights add up to 16 (4 corners x1, 4 edges x2, centre x4), so shifting right by 4
        // gives the weighted average. If every sample has red 200, the sum is 3200 and 3200>>4 =
        // 200. Alpha is always set to opaque.
        pixAA[offs1] = 0xff000000+((((sumr+(((pix>>16)&0xff)<<2))>>4)&0xff)<<16)
                                  +((((sumg+(((pix>>8)&0xff)<<2))>>4)&0xff)<<8)
                                  +((sumb+((pix&0xff)<<2))>>4);
        offs1++;
      }
      // Stores one unfiltered pixel at the end of each output row, so every row of pixAA keeps the
      // same count as the row length update expects.
      pixAA[offs1] = pixOff[offs0+row2-1];
      offs1++;
      offs0 += row2;
    }
    // Fills the last output row with unfiltered pixels from the offscreen row after the last
    // processed block, because the 3x3 loop never reaches the bottom edge.
    int offsLast = offs0+m_widthOff;
    for (i0 = 1; i0 < m_widthOff; i0+=m_offFac) {
      pixAA[offs1] = pixOff[offsLast+i0];
      offs1++;
    }
  }
  // Tells the memory image source the pixels changed, so m_image shows the new anti-aliased frame
  // when it is drawn next.
  m_misAA.newPixels();
}

	/**
	 * Update the display when an object has changed.
	 */
	public boolean update(Object event) {
		// Nothing to do if update is disabled.
		if (!this.isEnabledUpdate()) {
			return true;
		}

		// When updating sleep time nothing to do.
		if (event == this.m_sleep) return true;

		// Update scene.
		PvGeometry[] geomPtr = this.getAllGeometryContainers();
		if(geomPtr != null && geomPtr.length > 0) {
			for (int i=0; i<geomPtr.length; i++) {
				if( geomPtr[i].getGeometry() == event ) {
					if (m_infoPanel != null && m_infoPanel.isShowing()){
						m_infoPanel.update( this );
					}
					// Geometry and scene updates hold the scene lock, so they stay consistent with
					// addGeometry, which locks on the same object.
					synchronized (m_scene) {
						geomPtr[i].update(event);

						if( m_currentGeom == geomPtr[i] ) {
							if (m_geomIf == null) {
								this.setFrameTitle(null);
							}
							else {
								this.setFrameTitle(m_geomIf.getName());
							}

							// A primary geometry whose ambient space differs from the display's
							// switches the whole display to that space, and rebuilds the
							// coordinate frame when it is shown.
							if (m_currentGeom.getAmbientSpace() != m_ambientSpace) {
								this.setAmbientSpace(m_currentGeom.getAmbientSpace());
								if (this.isShowingFrame()) {
									this.updateCoordFrame(m_ambientDim,m_ambientSpace,m_ambientProj);
									m_coordFrame.update(null);
								}
							}
							if (m_currentGeom.getAmbientProjection() != m_ambientProj) {
								this.setAmbientProjection(m_currentGeom.getAmbientProjection());
							}
							// Transformation mode 1 uses the geometry's model matrix and mode 2
							// its ambient matrix. With no such matrix, the display falls back to
							// mode 0 before recomputing the transformation.
							if (this.getTransformationMode()==1) {
								if (m_currentGeom.hasModelMatrix()) {
									m_modelCamera.setModelMatrix(m_currentGeom.getModelMatrix());
								} else {
									this.setTransformationMode(0);
								}
								this.updateTransMatrix(true);
							}
							if (this.getTransformationMode()==2) {
								if (m_currentGeom.hasAmbientMatrix()) {
									m_modelCamera.setAmbientMatrix(m_currentGeom.getAmbientMatrix(),m_currentGeom.getAmbientInvMatrix());
								} else {
									this.setTransformationMode(0);
								}
								this.updateTransMatrix(true);
							}
							if (m_cameraPanel!=null && m_cameraPanel.isShowing() ){
								m_cameraPanel.update(m_currentCamera);
							}
							if (this.isShowingAxes()) {
								// Axes and bounding box are recomputed only for ordinary geometry.
								// Recomputing them for a special geometry would react to the
								// display's own helper objects.
								if (!m_specialGeom.contains( event ) ){
									this.recomputeAxes();
								}
							}
							if (this.isShowingBndBox()) {
								if (!m_specialGeom.contains( event ) ){
									this.recomputeBndBox();
								}
							}
						}
						m_scene.update(geomPtr[i]);
						// Each geometry appears at most once in the containers, so the loop stops
						// after the first match.
						break;
					}
				}
			}

		}
		// Moving the axes changes the extent the bounding box must enclose.
		if (m_axes!=null && event == m_axes) {
			if (this.isShowingBndBox()) {
				this.recomputeBndBox();
			}
		}
		// If z-buffer is required, update info panel.
		boolean bZB = this.checkIfZBufferIsRequired();
		if (bZB && m_infoPanel!=null && m_infoPanel.isShowing()) {
			m_infoPanel.update(this);
		}


		// Check whether the display itself was touched.
		if (event == this) {
			if (!bZB && m_infoPanel!=null && m_infoPanel.isShowing()) {
				m_infoPanel.update(this);
			} else if (m_lightPanel!=null && m_lightPanel.isShowing() ){
				m_lightPanel.update(m_currentLight);
			}

		} else if (event==m_infoPanel) {
			// Nothing to do.


		// Check if some camera changed.
		} else if( event == m_currentCamera ) {
			this.updateCameraListener( 102 );

		// Check if some light changed.
		} else if( event == m_currentLight || event == m_backgroundColor ||
			 event == m_foregroundColor ) {
			// Do nothing, rebuild will be done automatically.

		} else if( event == m_height || event == m_width ) {
			// Width and height changes resize the canvas inside its frame, using the values now
			// held by the two integer objects.
			this.setSizeWithinFrame(m_width.getValue(), m_height.getValue());
		} else if (m_clipBoundMin != null) {
			// Check clip values.
			boolean bClip 	= false;
			int j = 0;
			// Checks the event against the three clip axes in turn. Stops at the first match, or
			// when j reaches 3 with no match.
			while(true) {
				if (event == m_clipBoundMin[j]) {
					// make sure max >= min
					bClip 	= true;
					// Raising a minimum above its maximum pulls the maximum up to it, so the
					// interval is never empty. Lowering a maximum below the minimum pushes the
					// minimum down to match.
					if (m_clipBoundMin[j].getValue() > m_clipBoundMax[j].getValue()) {
						m_clipBoundMax[j].setValue(m_clipBoundMin[j].getValue());
					}
				}
				else if (event == m_clipBoundMax[j]) {
					// make sure max >= min
					bClip 	= true;
					if (m_clipBoundMax[j].getValue() < m_clipBoundMin[j].getValue()) {
						m_clipBoundMin[j].setValue(m_clipBoundMax[j].getValue());
					}
				}
				else if (++j < 3) {
					continue;
				}
				break;
			}
			// Recompute axes and bounding box when clip bounds have changed.
			if (bClip) {
				if (this.isShowingAxes()) {
					this.recomputeAxes();
				}
				// Update also boundig box to help identifying the
				// effects of clipping.
				if (this.isShowingBndBox()) {
					this.recomputeBndBox();
				}
			}
		}
		// Re-paint canvas.
		if (this.isEnabledRepaint()) {
			this.repaint();
		}

		return true;
	}

	/**
	 * Ask if update is enabled.
	 */
	public boolean isEnabledUpdate(){
		return this.m_bIsEnabledUpdate;
	}

	/**
	 * Implement double buffering for update.
	 */
	public void update(Graphics gr) {
		if (gr == null) {
			PsDebug.error("Casting required in PvDisplay.update((Object)null) when calling with null argument.");
			return;
		}
		// Paint tag 1 must be set for any painting to happen.
		if( !this.hasPaintTag(1L) ){
			return;
		}
		this.m_bDrawing = true;

		// Painting runs only when resizeImage reports success. m_bDrawing is true only while a
		// paint is in progress.
		if (this.resizeImage()==true) {
			// now draw the image
			boolean bAA = this.isEnabledAntiAlias();

			// Without double buffering or anti-aliasing, painting goes straight to the screen.
			// Otherwise it goes to the offscreen graphics, and the result image is copied out
			// afterwards.
			if (!this.isEnabledDoubleBuffer() && !bAA) {
				this.paintGeom(gr);
			}
            else {
             	this.paintGeom(m_gOff);
				// Paint tag 8 skips the anti-alias filter pass.
				if (bAA && !this.hasPaintTag(8L) )
					this.updateMIS_aa();

				if ( this.m_image!=null && !this.isEnabledExternalRendering()) {
			 		gr.drawImage(this.m_image, 0, 0, null);
				}

		 		if (bAA && !this.isEnabledExternalRendering()) {
					this.drawOverlayText(gr, this.m_nWidth, this.m_nHeight,1);
				}
		 		// The border is drawn at offscreen size, which is twice the display size when
		 		// anti-aliasing is on.
		 		if (bAA && !this.hasPaintTag(8L) && this.hasPaintTag(4L)) {
					PsPanel.drawBorder(gr,2, new Rectangle(0,0,this.m_widthOff,this.m_heightOff));
		 		}

			}
		}
		this.m_bDrawing = false;
	}  // update()

	/**
	 * Get transformation matrix for viewing.
	 * @param matrixType type of requested matrix.
	 */
	public PdMatrix getTransMatrix(int matrixType) {
		// Several types map to the same camera matrix: 0 and 1, 16 and 32, 2000 and 2001, 2003 and
		// 2004. Model and ambient types return null when there is no model camera. Unknown types
		// warn and return null.
		switch(matrixType) {
			case 0:
			return m_currentCamera.m_trans;
			case 1:
			return m_currentCamera.m_trans;
			case 2:
			return m_currentCamera.m_proj;
			case 4:
			return m_currentCamera.m_view;
			case 8:
			if (m_modelCamera==null) return null;
			return m_modelCamera.getModelMatrix();
			case 16:
			return m_currentCamera.m_transInv;
			case 32:
			return m_currentCamera.m_transInv;
			case 64:
			return m_currentCamera.m_projInv;
			case 128:
			return m_currentCamera.m_viewInv;
			case 256:
			if (m_modelCamera==null) return null;
			return m_modelCamera.getModelInvMatrix();
			case 512:
			if (m_modelCamera==null) return null;
			return m_modelCamera.getAmbientMatrix();
			case 1024:
			if (m_modelCamera==null) return null;
			return m_modelCamera.getAmbientInvMatrix();
			case 2000:
			return m_currentCamera.m_transNon;
			case 2001:
			return m_currentCamera.m_transNon;
			case 2002:
			return m_currentCamera.m_projNon;
			case 2003:
			return m_currentCamera.m_transNonInv;
			case 2004:
			return m_currentCamera.m_transNonInv;
			case 2005:
			return m_currentCamera.m_projNonInv;
			default:
			PsDebug.warning("unknown matrix type.");
		 	return null;
		}
	}
/**
 * Set transformation matrix for viewing.
 * @param matrixType type of requested matrix.
 */
public void setTransMatrix(int matrixType, PdMatrix mat) {
	if (m_currentCamera == null) return;
	m_currentCamera.setTransMatrix(matrixType, mat);
	// Camera listeners are told after each matrix change. updateCameraListener receives code 101
	// here and 102 when the camera itself changes.
	this.updateCameraListener(101);
}

	/**
	 * Query if frame title bar is showing.
	 */
	public boolean isShowingTitle(){
		return this.hasPaintTag(2147483648L);
	}

	/**
	 * Show title.
	 * @param bShow boolean true for switch on, false for switch off.
	 */
	public void showTitle(boolean bShow){
		this.setPaintTag(2147483648L,bShow);
	}

/**
 * Query background image file. Returns name of file, if any file has been defined, and null, if
 * no background file has been set.
 */
public String getBackgroundImageFile(){
    return this.m_backgroundImageFile;
}

/**
 * Set background image file.
 * @param file String name of file for background image.
 */
public void setBackgroundImageFile(String file){
    // Equal file names, or null for both, change nothing. This also keeps the image from being
    // loaded again.
    if( (this.m_backgroundImageFile==null && file==null)
        || (this.m_backgroundImageFile!=null && file!=null
            && this.m_backgroundImageFile.equals(file)) ){
        return; // No change
    }
    if (file==null) {
        this.setBackgroundImage((Image)null);
    }
    else {
        Image image = null;
        // The image is loaded only while the background image is shown. Otherwise the name is
        // stored and the background image is set to null.
        if (this.isShowingBackgroundImage()) {
            // Try to load image.
            image = loadImage(this,file);
            if (image==null){
                // When loading fails, the previous file name and image are kept.
                return; // Failed to load.
            }
        }
        this.setBackgroundImage(image);
    }
    this.m_backgroundImageFile = file;
}

	/**
	 * Enable or disable anti-aliasing.
	 */
	public void setEnabledAntiAlias(boolean bAA){
		this.setPaintTag(64L,bAA);
		m_bSaveEnableAntiAlias = bAA;
		// Anti-aliasing renders offscreen at twice the size in each direction. When it is turned
		// off, its buffers are released, and both images are resized to match the new factor.
		if (bAA) m_offFac = 2;
		else {
			m_offFac = 1;
			this.m_pixAA = null;
			this.m_misAA = null;
		}
		this.resizeImageOff();
		this.resizeImageAA();
	}

/**
 * Set the frame title of the parent frame to title.
 */
private void setFrameTitle(String title) {
	// The frame title is rewritten only when the name changes. A null title is always applied
	// again.
	if ((title != null) && ( this.m_currentFrameName != null)
	&& (this.m_currentFrameName.equals(title))) return;
	this.m_currentFrameName = title;					// Store new title.
	Frame frame = hasParentFrame();
	if( frame == null ) {					// Check if parent frame present.
		return;
	}
	if(this.m_currentFrameName != null) {	// Title available.
		frame.setTitle(PsConfig.getProgram() + " v" + PsConfig.getVersion() + ": " + this.m_currentFrameName);
	}
	else {									// No title.
		frame.setTitle(PsConfig.getProgram() + " v" + PsConfig.getVersion() + ": " );
	}
}  // setFrameTitle


	/**
	 * Check whether a camera listener is registered.
	 */
	public boolean hasCameraListener(PvCameraListenerIf number) {
		if (m_cameraListener==null) return false;
		return m_cameraListener.contains (number);
	}  // hasCameraListener()

	/**
	 * Remove camera listener.
	 */
	public boolean removeCameraListener(PvCameraListenerIf number) {
		if (m_cameraListener==null) return false;
		return m_cameraListener.removeElement(number) ;
	}  // removeCameraListener()

	/**
	 * Register geometry listener.
	 */
	public void addGeometryListener(PvGeometryListenerIf number) {
		// Duplicate listeners are refused with a warning. The first listener creates the list
		// without being checked.
		if (m_geometryListener==null) {
			m_geometryListener = new Vector();
		}
		else if (this.hasGeometryListener(number)) {
			PsDebug.warning("listener = "+number.getName()+" of listener already used.");
			return;
		}
		m_geometryListener.addElement(number);
	}

	/**
	 * Enable automatic update of clip bounds.
	 */
	public void setEnabledClipAutoBounds(boolean bAuto){
		this.setPaintTag(2199023255552L, bAuto);
	}







	/**
	 *  Decide whether special geometry uses the model and ambient matrices of the current geometry.
	 */
	private void setEnabledModelOfSpecial( PgGeometryIf geom, boolean bShowAll){
		if (geom==null) return;

		PvGeometry container = m_scene.getGeometryContainer(geom);
		if (container==null) return;
		// Without bShowAll, the special geometry and its container drop the borrowed matrices and
		// use their own.
		if (!bShowAll) {
			// Take own matrices.
			container.setModelMatrix(null);
			container.setAmbientMatrix(null, null);
			geom = container.getGeometry();
			if (geom==null) return;
			geom.setModelMatrix(null);
			geom.setAmbientMatrix(null, null);
			return;
		}
		// take model matrices of active primary geometry.
		PdMatrix matAmbient = null;
		PdMatrix matAmbientInv = null;
		PdMatrix matModel;
		// The matrices come from the current geometry if there is one, otherwise from the model
		// camera. Ambient matrices are passed on only in transformation mode 2, and are cleared in
		// every other mode.
		if (m_currentGeom!=null) {
			if (this.getTransformationMode()==2) {
				matAmbient = m_currentGeom.getAmbientMatrix();
				matAmbientInv = m_currentGeom.getAmbientInvMatrix();
			}
			matModel = m_currentGeom.getModelMatrix();
		}
		else {
			if (m_modelCamera==null) return;
			if (this.getTransformationMode()==2) {
				matAmbient = m_modelCamera.getAmbientMatrix();
				matAmbientInv = m_modelCamera.getAmbientInvMatrix();
			}
			matModel = m_modelCamera.getModelMatrix();
		}
		// transfer matrices
		container.setModelMatrix( matModel );
		if (this.getTransformationMode()==2) {
			container.setAmbientMatrix( matAmbient, matAmbientInv );
			container.setAmbientProjection( m_ambientProj );
		}
		else container.setAmbientMatrix( null, null );
		geom = container.getGeometry();
		if (geom==null) return;
		geom.setModelMatrix( matModel );
		if (this.getTransformationMode()==2) {
			geom.setAmbientMatrix( matAmbient, matAmbientInv );
			geom.setAmbientProjection( m_ambientProj );
		}
		else geom.setAmbientMatrix( null, null );
	}


	/**
	 * Add a visible geometry to the display.
	 */
	public boolean addGeometry(PgGeometryIf geom){
		synchronized (this.m_scene) {
			try {
				// When all views are shown, the geometry is added to the other three displays as
				// well. m_allDisp must then hold four entries, and this display is skipped.
				if (this.isShowingAllViews() ){
					int i = 0;
					while(true){
						if (this.m_allDisp[i]!=this) {
							this.m_allDisp[i].addGeometry(geom,0,false);
							this.m_allDisp[i].update(this.m_allDisp[i]);
						}
						i++;
						if (i<4) continue;
						break;
					}
				}
				return this.addGeometry(geom, 0, false);
			}
		  	catch (OutOfMemoryError e) {
				PsDebug.outOfMemory(e);
			   	return false;
		  	}
		}
	}

	/*------------------------------------------------------------------
   *									M E T H O D S
  *------------------------------------------------------------------*/

	/** Add a geometry to display.
	* @param geomIf	the geometry to add.
	* @return		true if successful.
	*/
	private boolean	addGeometry(PgGeometryIf geomIf, int drawingOrder, boolean isSpecial) {
		// A null geometry is rejected. A geometry that is already a member counts as success and
		// is not added again.
		if(geomIf==null) {
			PsDebug.warning("missing geometry.");
			return false;
		}
		// check if already member
		if(containsGeometry(geomIf))
			return true;
		// The geometry learns of this display before its container is created and added to the
		// scene.
		geomIf.addDisplay(this);
		PvGeometry geom = new PvGeometry(geomIf.getDimOfVertices());
		geom.setDrawingOrder(drawingOrder);
		geom.setDisplay(this);
		geom.setGeometry(geomIf);
		geom.setSpecial(isSpecial);
		
		// add geometry to scene; 
		m_scene.addGeometry(geom);

		if(m_scene.m_numGeometries == 0 && isSpecial) {
		}
		// Only the first non-special geometry is selected automatically. It centers the scene just
		// once, and the camera defaults are saved only if fit() succeeds.
		if(m_scene.m_numGeometries == 1 && !isSpecial) {
			// automatically select first added geometry
			selectGeometry(geomIf);
			if(!m_bCentered && fit()) {
				m_bCentered = true;
				// set homes of cameras
				saveCameraDefaults();
			}
		}
		// Listeners are not told about geometries registered in m_specialGeom.
		if(m_geometryListener!=null && !m_specialGeom.contains(geomIf)) {
			Enumeration e = m_geometryListener.elements();
			while(e.hasMoreElements()) {
				PvGeometryListenerIf listener = 
						(PvGeometryListenerIf) (e.nextElement());
				listener.addGeometry(geomIf);
			}
		}
		// Special geometries never trigger a depth-buffer check.
		if(!isSpecial)
			checkIfZBufferIsRequired();
		return true;
	}
	public boolean	isEnabledTags() {
		return m_bEnableTag;
	}
	/*-------------------------------------------------------
	*							C A M E R A S
	*------------------------------------------------------*/
	/** Set a rotation speed.
	  * @param dVector  vector to rotate around.
	  * @param dAngle   angle to rotate.
	  */
	public void	setAutoRotation(PdVector dVector, double dAngle) {
		// If no rotation can be built, both inverses are left as they are.
		if(!PuReflect.makeRotation(m_currentCamera.m_incrView,dVector,dAngle))
			return;
		// Mode 0 rotates the view. Otherwise the inverse goes to the model camera. The rotation is
		// orthogonal, so its transpose is its inverse.
		if(getTransformationMode()==0) {
			// inverse of the rotation is its transpose
			m_currentCamera.m_incrViewInv.transpose(m_currentCamera.m_incrView);
		} else {
			m_modelCamera.m_incrModelInv.transpose(m_currentCamera.m_incrView);
		}
	}
	/*--------------------------------------------------------------------
	* 				E V E N T   O R I E N T E D   M E T H O D S
	*-------------------------------------------------------------------*/
	/**
	 * Check whether the mouse position differs from the last one.
	 * @param mouseX  x-coordinate of mouse position.
	 * @param mouseY  y-coordinate of mouse position.
	 * @return true if mouse position changed.
	 */
	protected boolean updatePosition(int mouseX, int mouseY) {
		// An empty pick image never counts as a position change.
		if(m_widthPick==0 || m_heightPick==0)
			return false;
		if(m_mousePos.x == mouseX && m_mousePos.y == mouseY)
			return false;
		return true;
	}
	/** Handle the mouse-down event.
	 * @param	event	passed mouse event.
	*/
	public void mousePressed(MouseEvent event) {
		m_bIsMousePressed	= true;

		if(m_currentGeom!=null) {

			// Show URL content
			if(hasPaintTag(1099511627776L)) {
				String sURL = null;
				switch(m_currentGeom.getType()) {
					case 31:
					case 32:
						// The vertex URL takes priority over the polygon or element URL.
						if((m_pickedVertex > -1) && 
							(m_currentGeom.getVertex(m_pickedVertex).getURL()!=null))
								sURL = m_currentGeom.getVertex(m_pickedVertex).getURL();
						else if((m_pickedElement > -1) && 
							(m_currentGeom.getPolygon(m_pickedElement).getURL()!=null))
								sURL = m_currentGeom.getPolygon(m_pickedElement).getURL();
						break;
					case 33:
						if((m_pickedVertex > -1) && 
							(m_currentGeom.getVertex(m_pickedVertex).getURL()!=null))
								sURL = m_currentGeom.getVertex(m_pickedVertex).getURL();
						else if((m_pickedElement > -1) && 
							(m_currentGeom.getElement(m_pickedElement).getURL()!=null))
							sURL = m_currentGeom.getElement(m_pickedElement).getURL();
					break;
					// Any other geometry type leaves the whole press unhandled.
					default:
						PsDebug.warning("unknown geometry type");
						return;
				}
				if(sURL==null)
					return;

				// Outside an applet the URL is passed to an external program. Inside an applet it
				// is shown through the applet context. In both cases a failure silently ends the
				// press.
				if(PsConfig.isApplication()
						|| PsConfig.getApplet() == null) {
					Runtime rt = Runtime.getRuntime();
					try {
						// pass the URL as a single argument
						rt.exec(new String[] {"iexplore", sURL});
					} catch (IOException e) {
						return;
					}
				} else {
					URL url;
					try {
						url = new URL(sURL);
						PsConfig.getApplet().getAppletContext().
												showDocument(url,"_blank");
					} catch (MalformedURLException e) {
						return;
					}
				}
			}

			// Remove magnet tag
			if((isShowingMagnet()||m_bIsShowingMagnetTmp) 
							&& m_pickedVertex>-1 
							&& m_currentGeom.hasTagVertex(m_pickedVertex,12)) {
				m_currentGeom.releaseVertex(m_pickedVertex,12);
				repaint();
			}
		
		}
		m_currentPick		= null;
		m_currentElemInd	= -1;

		// The popup trigger consumes the press before any camera or pick handling.
		if(event.isPopupTrigger()) {
			showPopupMenu(event);
			return;
		}
		// Anti-aliasing is switched off while the mouse is down and its previous state is kept in
		// m_bSaveEnableAntiAlias.
		if(m_bIsEnabledFastAA && isEnabledAntiAlias()) {
			boolean bEnableAntiAlias = isEnabledAntiAlias();
			if(bEnableAntiAlias) {
				setEnabledAntiAlias(false);
				m_bSaveEnableAntiAlias = bEnableAntiAlias;
			}
		}
		m_bFirstAfterPick		= true;
		m_bMouseShiftConstraint	= false;

		m_pickedVertex = -1;
		bDrag = false;

		if(m_viewer != null && m_viewer.getDisplay() != this) {
			m_viewer.selectDisplay(this);
		}
		// event coordinates are untransformed screen coordinates
		int mouseX = event.getX();
		int mouseY = event.getY();
		
		// check if mouse click inside of canvas 
		if(!m_bMouseInside 
				|| m_widthPick == 0 
				|| m_heightPick == 0
				|| mouseX < 0 || mouseY < 0 
				|| m_widthPick <= mouseX || m_heightPick <= mouseY) 
			return;
		m_mousePos.x = mouseX;
		m_mousePos.y = mouseY;
		m_bMouseDown = true;
		xDown = mouseX;
		yDown = mouseY;
		// The lasso box starts as a degenerate rectangle at the press point.
		m_markBox.m_data[0] = mouseX;
		m_markBox.m_data[1] = mouseY;
		m_markBox.m_data[2] = mouseX;
		m_markBox.m_data[3] = mouseY;
		
		// A running thread is stopped by a press unless the major mode is 18.
		if(m_thread != null && getMajorMode() != M_MODE_FLY) {
			stop();
		}

		// if select mode is activated then find the nearest intersection 
		if(event.isControlDown() 
				|| isEnabledDirectSelect()
				|| m_mode == M_MODE_SCALE_RECT) { 
			// only geometries of this display can be selected
			PvGeometry geoms[] = getAllGeometryContainers();
			if(geoms==null || geoms.length==0) {
				return;
			}
			// One slot per geometry container, filled with Double.MAX_VALUE to mean "no
			// intersection".
			PdVector hit	= new PdVector(geoms.length);
			PdVector horHit	= new PdVector(geoms.length);
			hit.setConstant(Double.MAX_VALUE);
			horHit.setConstant(Double.MAX_VALUE);
			int minIndex 	= 0;
			double tmp;

			for(int currentIndex = 0; currentIndex < geoms.length; currentIndex++) {
				// for visible geometries only
				if(!geoms[currentIndex].isVisible()) 
					continue;
				PvPickEvent curPick;
				// The pick ray is rebuilt for each geometry because getModelFromWorld transforms
				// the points in place into that geometry's model frame.
				PdVector pointOnLine[] = getWorldFromPickPos(mouseX, mouseY, 
					(int) (PvCamera.SIZE * PvCamera.Z_STRETCH));
				getModelFromWorld(geoms[currentIndex], pointOnLine[0], pointOnLine[1]);
				// Only the first three coordinates are kept for the intersection; the direction is
				// normalized so the reported distances are comparable across geometries.
				pointOnLine[0].setSize(3);
				pointOnLine[1].setSize(3);
				pointOnLine[1].normalize();
				curPick	= geoms[currentIndex].getGeometry().intersectionWithLine(pointOnLine[0], pointOnLine[1]);
				if(curPick != null) {
					double distToLine	= curPick.getDistance();
					double horDistToLine= curPick.getHorDistance();
					// if select geoms[currentIndex] is closer to the viewer
					if(horDistToLine < (tmp = horHit.min())-1.0E-10) {
						minIndex	= currentIndex;
						m_currentPick = curPick;
					}
					// if horizontal distances are almost equal compare the distances
					else if(horDistToLine < tmp+1.0E-10) {
						for(int otherStackInd = 0; otherStackInd < currentIndex; otherStackInd++) {
							if(hit.getEntry(otherStackInd) < tmp+1.0E-10) {
								if(distToLine < hit.getEntry(otherStackInd)) {
									minIndex	= currentIndex;
									m_currentPick = curPick;
								}
							}
						}
					}
					// Entries are written only after the comparison, so a geometry is never
					// compared with its own values; geometries without a hit stay at
					// Double.MAX_VALUE.
					hit.setEntry(currentIndex, distToLine);
					horHit.setEntry(currentIndex, horDistToLine);
				}
			}
			// in select mode only the current pick is kept
			if(m_mode == M_MODE_SCALE_RECT) {
				return;
			}
			// select geometry with minimal distance
			if(!isEnabledDirectSelect()) {
				// minIndex starts at 0, so if nothing was hit its entry is still Double.MAX_VALUE
				// and no geometry is selected.
				if(hit.getEntry(minIndex) != java.lang.Double.MAX_VALUE) {
					if(selectGeometry(geoms[minIndex].getGeometry())) {
						update(this);
					}
				}
			} // with direct select a click beside all geometries returns to view transformation
			else {
				if(hit.getEntry(minIndex) != java.lang.Double.MAX_VALUE) {
					if(getTransformationMode() != 1) {
						setTransformationMode(1);
					}
					if(selectGeometry(geoms[minIndex].getGeometry())) {
						update(this);
					}
				} else if(getTransformationMode() != 0) {
					setTransformationMode(0);
					update(this);
				}
			}
		}
		// start camera movement
		m_currentCamera.mousePressed(mouseX, mouseY);
		if(getTransformationMode() != 0) {
			if(m_mode == M_MODE_ORBIT) {
				if(isEnabledDirectSelect() && m_currentGeom!=null) {
					m_modelCamera.m_xGeometryCenter = m_currentGeom.m_centerTrans.m_data[0];
					m_modelCamera.m_yGeometryCenter = m_currentGeom.m_centerTrans.m_data[1];
				} else {
					// Without direct select the rotation center is the pixel center of the
					// display, rounded. For example, a width of 301 gives 150.
					m_modelCamera.m_xGeometryCenter =  (int) (m_widthPick/2+0.5);
					m_modelCamera.m_yGeometryCenter = (int) (m_heightPick/2+0.5);
				}
			}
			m_modelCamera.mousePressed(mouseX, mouseY);
	
		}
		updateCameraListener(101);
		// pick a vertex or add a new one
		if(m_mode == M_MODE_ADD || m_mode == M_MODE_ADD_ELEMENT) {
			if(m_currentGeom==null)
				return;
			m_pickedVertex = m_currentGeom.pickVertex(
						pick2Offscreen(mouseX, mouseY), 1);

			if(m_pickedVertex==-1) {
				// add a new vertex. get world coordinates of pickpoint at z=0
				PdVector pos[] = getWorldFromPickPos(mouseX, mouseY,0);
				getModelFromWorld(m_currentGeom, pos[0], pos[1]);
				// if geometry is 2D project world point to the base plane of the display.
				if(m_currentGeom.getDimOfVertices() == 2)
					projectBaseToGeometry(pos[0], pos[1]);
				m_pickedVertex = m_currentGeom.addGeometryVertex(pos[0]);
				// tag the new vertex
				if(m_mode == M_MODE_ADD_ELEMENT) {
					m_currentGeom.setTagVertex(m_pickedVertex, 1);
				}
				PsDebug.showStatus(PsConfig.getMessage(31022)+"["
				                   +m_pickedVertex+"] = ("+pos[0].m_data[0]+","+pos[0].m_data[1]
				                   +","+pos[0].m_data[2]+","+pos[0].m_data[3]);
			} else
				m_pick.copyArray(m_currentGeom.m_vertexTrans[m_pickedVertex]);
			// add vertex index to current new element if any
				if(m_newElement!=null)
				{
					// A vertex is never added twice to the element being built; a duplicate ends
					// the press before the geometry update.
					if(m_newElement.getIndexOf(m_pickedVertex)!=-1)
					{
						PsDebug.warning("vertex already contained in new element, ind = "+
						String.valueOf(m_pickedVertex));
						return;
					}
					else
						m_newElement.addEntry(m_pickedVertex);		
				}
		
			if(m_geomIf!=null)
				m_geomIf.update(m_geomIf);

			if(isShowingAxes())
				recomputeAxes(); // set new geometry dimensions
			// show the picked vertex
			repaint();
			return;
		}
		// pick a vertex and notify the pick listeners
		if(m_mode == M_MODE_PICK) {
			if(m_currentGeom==null)
				return;
			m_pickedVertex = m_currentGeom.pickVertex(
						pick2Offscreen(mouseX, mouseY), 11);

			if(m_pickedVertex==-1)
				return;
			m_pick.copyArray(m_currentGeom.m_vertexTrans[m_pickedVertex]);
			PdVector vertex = m_currentGeom.getVertex(m_pickedVertex);
			// The focused pick listener, if set, is the only one notified; otherwise all listeners
			// are.
			if(m_pickFocus != null) {
				m_pickFocus.pickVertex(m_geomIf, m_pickedVertex, vertex);
			} else if(m_pickListener != null) {
				Enumeration e = m_pickListener.elements();
				while(e.hasMoreElements()) {
					PvPickListenerIf listener = (PvPickListenerIf) (e.nextElement());
					listener.pickVertex(m_geomIf, m_pickedVertex, vertex);
				}
			}
			repaint();
			return;
		}

		if(m_mode == M_MODE_INITIAL_PICK) {
			if(m_pickListener==null || m_pickListener.size() == 0) {
				return;
			}
			PvPickEvent pick = getPickEvent(mouseX, mouseY);
			if(pick==null) {
				PsDebug.warning("missing pick event");
				return;
			}
			if(m_pickFocus != null) {
				m_pickFocus.pickInitial(pick);
			} else if(m_pickListener != null){
				Enumeration e = m_pickListener.elements();
				while(e.hasMoreElements()) {
					PvPickListenerIf listener = 
						(PvPickListenerIf) (e.nextElement());
						listener.pickInitial(pick);
				}
			}
			return;
		}
		if(m_mode == M_MODE_DISPLAY_PICK) {
			if(m_pickListener==null || m_pickListener.size()==0) {
				return;
			}
			PvPickEvent pick = getPickEvent(mouseX, mouseY);
			if(pick==null) {
				PsDebug.warning("missing pick event");
				return;
			}
			if (m_pickFocus != null) {
				m_pickFocus.pickDisplay(pick);
			} else if(m_pickListener != null) {
				Enumeration e = m_pickListener.elements();
				while(e.hasMoreElements()) {
					PvPickListenerIf listener = (PvPickListenerIf) (e.nextElement());
					listener.pickDisplay(pick);
				}
			}
			return;
		}
		// set or clear the flag of the picked element
		if(m_mode==M_MODE_MARK_ELEMENTS || m_mode==M_MODE_UNMARK_ELEMENTS) {
			if(m_currentGeom==null)
				return;
			PvPickEvent pick = getPickEvent(mouseX, mouseY);
			if (pick==null) {
				PsDebug.warning("missing pick event");
				return;
			}
			// Picks on any geometry other than the current one are ignored.
			if(m_currentGeom.getGeometry() != pick.getGeometry())
				return; // don't pick at all
			m_currentElemInd = pick.getElementInd();

			if(m_currentElemInd==-1)
				return;

			switch(m_currentGeom.getType())
			{
			case 32:
				P_Vector poly = m_geomIf.getPolygon(m_currentElemInd);
				if(poly==null)
					return;
				// Because && binds tighter than ||, tags 12 or 11 are cleared in both modes. Tag 1
				// is cleared only in mode 11.
				if(m_mode==M_MODE_UNMARK_ELEMENTS && poly.hasTag(1)
					|| poly.hasTag(12)
					|| poly.hasTag(11)) {
						poly.clearTag(1);
						poly.clearTag(12);
						poly.clearTag(11);
						m_currentElemInd = -1;
						break;
				}
				if(m_mode==M_MODE_MARK_ELEMENTS && !poly.hasTag(1)) {
							poly.setTag(1);
							m_currentElemInd = -1;
				}
				break;
			case 33:
				P_Vector element = m_geomIf.getElement(m_currentElemInd);
				if(element==null)
					return;

				if(m_mode==M_MODE_UNMARK_ELEMENTS && element.hasTag(1)
					|| element.hasTag(12)
					|| element.hasTag(11)) {
					element.clearTag(1);
					element.clearTag(12);
					element.clearTag(11);
					m_currentElemInd = -1;
					break;
				}
				if(m_mode==M_MODE_MARK_ELEMENTS && !element.hasTag(1)) {
					element.setTag(1);
					m_currentElemInd = -1;
				}
				break;
			default:
				PsDebug.warning("unknown geometry type");
				return; 
			}
			m_geomIf.update(m_geomIf);
			bDrag = false;
			repaint();
			return;
		}
		if(m_mode == M_MODE_FLY) {
			m_prevSteer.setConstant(0.);
			if(m_currentCamera==null) {
				return;
			}
		}
	}
	/** Store default positions of all cameras for later reset. */
	public void	saveCameraDefaults() {
		if(m_currentCamera==null)
			return;
		m_currentCamera.saveAsDefault();
	}

	/** Resize the pick image and store new extends. */
	private void resizeImagePick() {
		// Negative requested sizes mean no size has been requested yet; an unchanged size skips
		// the camera resize.
		if(m_nWidth<0 || m_nHeight<0)
			return;
		if(m_widthPick==m_nWidth && m_heightPick==m_nHeight)
			return;
		m_widthPick = m_nWidth;
		m_heightPick = m_nHeight;
		m_currentCamera.resizeImagePick(m_widthPick,m_heightPick);
		// The model camera is resized only while it is in use.
		if(getTransformationMode()!=0)
			m_modelCamera.resizeImagePick(m_widthPick,m_heightPick);
	}
	/*-------------------------------------------------------
	*							L I G H T S
	*------------------------------------------------------*/

	/** Remove all light sources currently used. */
	public void removeLights() {
		PvLightIf lightSet[] = getLights();
		if(lightSet==null || lightSet.length==0)
			return;
		for(int i=0; i<lightSet.length; i++)
			removeLight(lightSet[i]);
	}
	/** Set or remove the integer pick tag, if true set it */
	public void setEnabledIntegerPick(boolean bEnable) {
		setPaintTag(1073741824L,bEnable);
	}

	/** Create the default lights. */
	protected void createDefaultLights() {
		// Existing lights are removed first, so repeated calls do not stack lights.
		removeLights();

		PvLight hdl = new PvLight(this,5);
		hdl.setName(PsConfig.getMessage(24415));
		hdl.setColor(Color.white);
		hdl.setIntensity(0.8);
		hdl.setPosition(0.0, 0.0, 10.0);
		hdl.setInterest(0.0, 0.0, 9.0);
		hdl.setVisible(false);
		addLight(hdl);

		PvLight l = new PvLight(this,6);
		l.setName(PsConfig.getMessage(24416));
		l.setColor(Color.white);
		l.setIntensity(0.3);
		l.setPosition(0.0, 0.0, 10.0);
		l.setInterest(0.0, 0.0, 9.0);
		l.setVisible(false);
		addLight(l);
		// update light panel
		if(m_lightPanel!=null) {
			m_lightPanel.update(this);
		}
		l.update(l);
	}


	/** Convert a world coordinate to the correspondent screen 
	 * coordinate in viewer coordinates
	 * @param  world point in world coordinates
	 * @return 3D viewer coordinates of world point.
	 */
	private int[] getOffscreenFromWorld(PdVector world) {
		PdVector tmp = PdVector.copyNew(world);
		int size = tmp.getSize();
		// Vectors shorter than 4 are padded with zeros and given w = 1 so the 4x4 camera matrix
		// applies; a 3D point (x,y,z) becomes (x,y,z,1).
		if(size != 4) {
			tmp.setSize(4);
			for(int i=size;i<4;i++)
				tmp.setEntry(i,0.0);
			tmp.setEntry(3,1.0);
		}
		tmp.leftMultMatrix(m_currentCamera.m_trans);
		// Only a projective result (w != 1) is divided through; all four entries are scaled, so w
		// itself ends at 1. For example (4,2,6,2) becomes (2,1,3,1).
		if(tmp.m_data[3] != 1.) {
			for(int i=0;i<4;i++)
				tmp.m_data[i] /= tmp.m_data[3];
		}
		// The fractional part is truncated toward zero, so 2.9 becomes 2 and -0.5 becomes 0.
		return new int[] {(int)tmp.getEntry(0), (int)tmp.getEntry(1), (int)tmp.getEntry(2)};
	}
}
