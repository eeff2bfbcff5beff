package jv.loader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.util.BitSet;

import jv.object.PsObject;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvLightIf;
import jv.thirdParty.ruler.PgAxes;
import jv.thirdParty.ruler.PgRuler;
import jv.vecmath.PdVector;
import jv.viewer.PvCamera;
import jv.viewer.PvDisplay;
import jv.viewer.PvLight;

/**
 * Display options: window, title, colours, images, flags, box ratio, clip bounds, cameras,
 * lights, axes and rulers of a display. Loaders fill them from a file (jvd, mgs, mpl, ...) or
 * setOptions() takes them, except the axes, from a display; configure() applies them to a display,
 * of the axes only the labels and rulers, as the display's axes have no type.
 * Only what was set is applied, everything else stays as the display has it.
 */
public class PvDisplayOption extends PsObject {

	/** Option: anti-aliasing. */
	public static final int	OPTION_ANTIALIAS		= 0;
	/** Option: z-buffer. */
	public static final int	OPTION_ZBUFFER			= 1;
	/** Option: depthcue. */
	public static final int	OPTION_DEPTHCUE			= 2;
	/** Option: show the names of the coordinate axes. */
	public static final int	OPTION_AXES_NAMES		= 3;
	/** Option: show frame around the display. */
	public static final int	OPTION_FRAME			= 4;
	/** Option: show coordinate axes. */
	public static final int	OPTION_AXES				= 5;
	/** Option: edge aura. */
	public static final int	OPTION_EDGE_AURA		= 6;
	/** Option: sort elements by painter's algorithm. */
	public static final int	OPTION_PAINTERS			= 7;
	/** Option: double buffer. */
	public static final int	OPTION_DOUBLE_BUFFER	= 8;
	/** Option: show the title. */
	public static final int	OPTION_TITLE			= 9;
	/** Option: show background image, which is loaded and saved with the options. */
	public static final int	OPTION_BACKGROUND_IMAGE	= 10;
	/** Option: show grid. */
	public static final int	OPTION_GRID				= 11;
	/** Option: show bounding box. */
	public static final int	OPTION_BNDBOX			= 12;
	/** Option: animation. */
	public static final int	OPTION_ANIMATION		= 13;
	/** Option: show copyright. */
	public static final int	OPTION_COPYRIGHT		= 14;
	/** Option: keep the lights of the display, do not apply the lights of the options. */
	public static final int	OPTION_KEEP_LIGHTS		= 15;
	/** Option: 3D look of points and lines. */
	public static final int	OPTION_3DLOOK			= 16;
	/** Option: adaptive size of points and lines. */
	public static final int	OPTION_ADAPTIVE_SIZE	= 17;
	/** Option: show edges once. */
	public static final int	OPTION_EDGES_ONCE		= 18;
	/** Option: show foreground image, which is loaded and saved with the options. */
	public static final int	OPTION_FOREGROUND_IMAGE	= 19;
	/** Option: box ratio, i.e. the scene is scaled by different factors along the axes. */
	public static final int	OPTION_BOX_RATIO		= 35;
	/** Option: clip the scene at the clip bounds. */
	public static final int	OPTION_CLIP_BOUNDS		= 36;
	/** Names of options as written in jvd files, indexed by option; null where unused. */
	public static final String[] OPTION_NAME = new String[37];
	static {
		OPTION_NAME[OPTION_ANTIALIAS]			= "antiAlias";
		OPTION_NAME[OPTION_ZBUFFER]				= "zBuffer";
		OPTION_NAME[OPTION_DEPTHCUE]			= "depthcue";
		OPTION_NAME[OPTION_AXES_NAMES]			= "axesNames";
		OPTION_NAME[OPTION_FRAME]				= "frame";
		OPTION_NAME[OPTION_AXES]				= "axes";
		OPTION_NAME[OPTION_EDGE_AURA]			= "edgeAura";
		OPTION_NAME[OPTION_PAINTERS]			= "painters";
		OPTION_NAME[OPTION_DOUBLE_BUFFER]		= "doubleBuffer";
		OPTION_NAME[OPTION_TITLE]				= "title";
		OPTION_NAME[OPTION_BACKGROUND_IMAGE]	= "backgroundImage";
		OPTION_NAME[OPTION_GRID]				= "grid";
		OPTION_NAME[OPTION_BNDBOX]				= "boundingBox";
		OPTION_NAME[OPTION_ANIMATION]			= "animation";
		OPTION_NAME[OPTION_COPYRIGHT]			= "copyright";
		OPTION_NAME[OPTION_KEEP_LIGHTS]			= "keepLights";
		OPTION_NAME[OPTION_3DLOOK]				= "look3D";
		OPTION_NAME[OPTION_ADAPTIVE_SIZE]		= "adaptiveSize";
		OPTION_NAME[OPTION_EDGES_ONCE]			= "edgesOnce";
		OPTION_NAME[OPTION_FOREGROUND_IMAGE]	= "foregroundImage";
		OPTION_NAME[OPTION_BOX_RATIO]			= "boxRatio";
		OPTION_NAME[OPTION_CLIP_BOUNDS]			= "clipBounds";
	}
	/** Tag of the options telling that a title is given. */
	public static final int	TAG_TITLE				= 33;

	/** Values of the options. */
	protected BitSet		m_option			= new BitSet(37);
	/** Options which were set, only these are applied. */
	protected BitSet		m_optionSet			= new BitSet(37);

	protected String		m_title;
	protected Point			m_windowPosition;
	protected Dimension		m_windowSize;
	protected Color			m_backgroundColor;
	protected Color			m_foregroundColor;
	protected Image			m_backgroundImage;
	protected String		m_backgroundImageFile;
	protected Image			m_foregroundImage;
	protected String		m_foregroundImageFile;
	/** Box ratio, null if none. */
	protected PdVector		m_boxRatio;
	/** Clip bounds [axis][min,max], null entries where not set. */
	protected double[][]	m_clipBounds		= new double[3][];

	/** Camera type of the current camera, -1 if not set. */
	protected int			m_currentCamera		= -1;
	protected int			m_numCameras;
	/** Camera type (index in PvCameraIf.CAMERA_NAME) of each camera. */
	protected int[]			m_cameraProjection;
	protected PdVector[]	m_cameraInterest;
	protected PdVector[]	m_cameraPosition;
	protected PdVector[]	m_cameraUpVector;
	protected double[]		m_cameraRoll;
	/** Field of view, negative if not set. */
	protected double[]		m_cameraFieldOfView;
	protected double[]		m_cameraNearClip;
	protected double[]		m_cameraFarClip;
	protected boolean[]		m_bCameraClip;

	/** Lighting model, 0 material colours, 1 lights, -1 not set. */
	protected int			m_lightingModel		= -1;
	protected int			m_numLights;
	protected String[]		m_lightName;
	protected Color[]		m_lightColor;
	protected PdVector[]	m_lightPosition;
	protected double[]		m_lightIntensity;
	protected int[]			m_lightType;

	/** Type of the coordinate axes, -1 if none. */
	protected int			m_axesType			= -1;
	protected String[]		m_axesLabel;
	protected int			m_numRulers;
	protected String[]		m_rulerName;
	protected int[]			m_rulerMode;
	/** Ruler flags, indexed by ruler and RULER_*. */
	protected boolean[][]	m_rulerFlag;
	/** Ruler flag: show ruler. */
	public static final int	RULER_SHOW				= 0;
	/** Ruler flag: show name. */
	public static final int	RULER_NAME				= 1;
	/** Ruler flag: show numbers. */
	public static final int	RULER_NUMBERS			= 2;
	/** Ruler flag: show hashings normal to the ruler. */
	public static final int	RULER_HASHINGS_NORMAL	= 3;
	/** Ruler flag: show hashings up. */
	public static final int	RULER_HASHINGS_UP		= 4;
	/** Ruler flag: show major ticks. */
	public static final int	RULER_TICKS_MAJOR		= 5;
	/** Ruler flag: show minor ticks. */
	public static final int	RULER_TICKS_MINOR		= 6;
	/** Names of ruler flags as written in jvd files. */
	public static final String[] RULER_FLAG_NAME = {
		"ruler", "name", "numbers", "hashingsNormal", "hashingsUp", "ticksMajor", "ticksMinor"
	};

	/** Create empty options, nothing set. */
	public PvDisplayOption() {
		super();
		setName("Display Options");
	}

	/** Return value of option. */
	public boolean getOption(int option) {
		return m_option.get(option);
	}
	/** Set value of option, which is then applied by configure(). */
	public void setOption(int option, boolean flag) {
		if (flag)
			m_option.set(option);
		else
			m_option.clear(option);
		m_optionSet.set(option);
	}
	/** Return whether option was set. */
	public boolean hasOption(int option) {
		return m_optionSet.get(option);
	}

	/** Return title. */
	public String getTitle()						{ return m_title; }
	/** Set title, shown where the options carry TAG_TITLE. */
	public void setTitle(String title)				{ m_title = title; }
	/** Return window position, null if not set. */
	public Point getWindowPosition()				{ return m_windowPosition; }
	/** Set window position, null to leave the position of the window. */
	public void setWindowPosition(Point pos)		{ m_windowPosition = pos; }
	/** Return size of display window, null if not set. */
	public Dimension getWindowSize()				{ return m_windowSize; }
	/** Set size of display window, null to leave the size of the window. */
	public void setWindowSize(Dimension size)		{ m_windowSize = size; }
	/** Return background colour. */
	public Color getBackgroundColor()				{ return m_backgroundColor; }
	/** Set background colour. */
	public void setBackgroundColor(Color color)		{ m_backgroundColor = color; }
	/** Return foreground colour. */
	public Color getForegroundColor()				{ return m_foregroundColor; }
	/** Set foreground colour. */
	public void setForegroundColor(Color color)		{ m_foregroundColor = color; }
	/** Return background image. */
	public Image getBackgroundImage()				{ return m_backgroundImage; }
	/** Set background image. */
	public void setBackgroundImage(Image image)		{ m_backgroundImage = image; }
	/** Return file name of background image. */
	public String getBackgroundImageFile()			{ return m_backgroundImageFile; }
	/** Set file name of background image. */
	public void setBackgroundImageFile(String file)	{ m_backgroundImageFile = file; }
	/** Return foreground image. */
	public Image getForegroundImage()				{ return m_foregroundImage; }
	/** Set foreground image. */
	public void setForegroundImage(Image image)		{ m_foregroundImage = image; }
	/** Return file name of foreground image. */
	public String getForegroundImageFile()			{ return m_foregroundImageFile; }
	/** Set file name of foreground image. */
	public void setForegroundImageFile(String file)	{ m_foregroundImageFile = file; }
	/** Return box ratio, null if not set. */
	public PdVector getBoxRatio()					{ return m_boxRatio; }
	/** Set box ratio, null for none. */
	public void setBoxRatio(PdVector ratio)			{ m_boxRatio = ratio; }
	/** Return clip bounds {min,max} along an axis, null if not set. */
	public double[] getClipBounds(int axis)			{ return m_clipBounds[axis]; }
	/** Set clip bounds {min,max} along an axis. */
	public void setClipBounds(int axis, double[] bounds) {
		m_clipBounds[axis] = bounds == null ? null : new double[] {bounds[0], bounds[1]};
	}

	/** Return number of cameras. */
	public int getNumCameras()						{ return m_numCameras; }
	/** Allocate given number of cameras, each without settings. */
	public void setNumCameras(int num) {
		m_numCameras		= num;
		m_cameraProjection	= new int[num];
		m_cameraInterest	= new PdVector[num];
		m_cameraPosition	= new PdVector[num];
		m_cameraUpVector	= new PdVector[num];
		m_cameraRoll		= new double[num];
		m_cameraFieldOfView	= new double[num];
		m_cameraNearClip	= new double[num];
		m_cameraFarClip		= new double[num];
		m_bCameraClip		= new boolean[num];
		for (int i = 0; i < num; i++)
			m_cameraFieldOfView[i] = -1.;
	}
	/** Return camera type of the current camera, -1 if not set. */
	public int getCurrentCamera()					{ return m_currentCamera; }
	/** Set camera type of the current camera. */
	public void setCurrentCamera(int type)			{ m_currentCamera = type; }
	/** Return camera type of camera. */
	public int getCameraProjection(int i)			{ return m_cameraProjection[i]; }
	/** Set camera type of camera, i.e. its index in PvCameraIf.CAMERA_NAME. */
	public void setCameraProjection(int i, int type)	{ m_cameraProjection[i] = type; }
	/** Return interest point of camera. */
	public PdVector getCameraInterest(int i)		{ return m_cameraInterest[i]; }
	/** Set interest point of camera. */
	public void setCameraInterest(int i, PdVector v)	{ m_cameraInterest[i] = v; }
	/** Return position of camera. */
	public PdVector getCameraPosition(int i)		{ return m_cameraPosition[i]; }
	/** Set position of camera. */
	public void setCameraPosition(int i, PdVector v)	{ m_cameraPosition[i] = v; }
	/** Return up vector of camera, null if not set. */
	public PdVector getCameraUpVector(int i)		{ return m_cameraUpVector[i]; }
	/** Set up vector of camera. */
	public void setCameraUpVector(int i, PdVector v)	{ m_cameraUpVector[i] = v; }
	/** Return roll angle of camera. */
	public double getCameraRoll(int i)				{ return m_cameraRoll[i]; }
	/** Set roll angle of camera in degrees, applied where no up vector is given. */
	public void setCameraRoll(int i, double roll)	{ m_cameraRoll[i] = roll; }
	/** Return field of view of camera, negative if not set. */
	public double getCameraFieldOfView(int i)		{ return m_cameraFieldOfView[i]; }
	/** Set field of view of camera. */
	public void setCameraFieldOfView(int i, double fov)	{ m_cameraFieldOfView[i] = fov; }
	/** Return near clip distance of camera. */
	public double getCameraNearClip(int i)			{ return m_cameraNearClip[i]; }
	/** Set near clip distance of camera. */
	public void setCameraNearClip(int i, double d)	{ m_cameraNearClip[i] = d; }
	/** Return far clip distance of camera. */
	public double getCameraFarClip(int i)			{ return m_cameraFarClip[i]; }
	/** Set far clip distance of camera. */
	public void setCameraFarClip(int i, double d)	{ m_cameraFarClip[i] = d; }
	/** Return whether camera clips at its near and far distance. */
	public boolean isEnabledCameraClip(int i)		{ return m_bCameraClip[i]; }
	/** Set whether camera clips at its near and far distance. */
	public void setEnabledCameraClip(int i, boolean flag)	{ m_bCameraClip[i] = flag; }

	/** Return lighting model, -1 if not set. */
	public int getLightingModel()					{ return m_lightingModel; }
	/** Set lighting model, 0 material colours, 1 lights. */
	public void setLightingModel(int model)			{ m_lightingModel = model; }
	/** Return number of lights. */
	public int getNumLights()						{ return m_numLights; }
	/** Allocate given number of lights. */
	public void setNumLights(int num) {
		m_numLights			= num;
		m_lightName			= new String[num];
		m_lightColor		= new Color[num];
		m_lightPosition		= new PdVector[num];
		m_lightIntensity	= new double[num];
		m_lightType			= new int[num];
	}
	/** Return name of light. */
	public String getLightName(int i)				{ return m_lightName[i]; }
	/** Set name of light. */
	public void setLightName(int i, String name)	{ m_lightName[i] = name; }
	/** Return colour of light. */
	public Color getLightColor(int i)				{ return m_lightColor[i]; }
	/** Set colour of light. */
	public void setLightColor(int i, Color color)	{ m_lightColor[i] = color; }
	/** Return position of light. */
	public PdVector getLightPosition(int i)			{ return m_lightPosition[i]; }
	/** Set position of light. */
	public void setLightPosition(int i, PdVector v)	{ m_lightPosition[i] = v; }
	/** Return intensity of light. */
	public double getLightIntensity(int i)			{ return m_lightIntensity[i]; }
	/** Set intensity of light. */
	public void setLightIntensity(int i, double d)	{ m_lightIntensity[i] = d; }
	/** Return type of light. */
	public int getLightType(int i)					{ return m_lightType[i]; }
	/** Set type of light, 0 ambient, 1 directional, see PvLight. */
	public void setLightType(int i, int type)		{ m_lightType[i] = type; }

	/** Return type of coordinate axes, -1 if none. */
	public int getAxesType()						{ return m_axesType; }
	/** Set type of coordinate axes, -1 for none. */
	public void setAxesType(int type)				{ m_axesType = type; }
	/** Return labels of the coordinate axes, null if not set. */
	public String[] getAxesLabel()					{ return m_axesLabel; }
	/** Set labels of the coordinate axes. */
	public void setAxesLabel(String[] label)		{ m_axesLabel = label; }
	/** Return number of rulers. */
	public int getNumRulers()						{ return m_numRulers; }
	/** Allocate given number of rulers. */
	public void setNumRulers(int num) {
		m_numRulers	= num;
		m_rulerName	= new String[num];
		m_rulerMode	= new int[num];
		m_rulerFlag	= new boolean[num][RULER_FLAG_NAME.length];
	}
	/** Return name of ruler. */
	public String getRulerName(int i)				{ return m_rulerName[i]; }
	/** Set name of ruler. */
	public void setRulerName(int i, String name)	{ m_rulerName[i] = name; }
	/** Return mode of ruler. */
	public int getRulerMode(int i)					{ return m_rulerMode[i]; }
	/** Set mode of ruler. */
	public void setRulerMode(int i, int mode)		{ m_rulerMode[i] = mode; }
	/** Return ruler flag, see RULER_*. */
	public boolean getRulerFlag(int i, int flag)	{ return m_rulerFlag[i][flag]; }
	/** Set ruler flag, see RULER_*. */
	public void setRulerFlag(int i, int flag, boolean b)	{ m_rulerFlag[i][flag] = b; }
	/** Show ruler. */
	public void showRuler(int i, boolean b)					{ m_rulerFlag[i][RULER_SHOW] = b; }
	/** Show name of ruler. */
	public void showRulerName(int i, boolean b)				{ m_rulerFlag[i][RULER_NAME] = b; }
	/** Show numbers of ruler. */
	public void showRulerNumbers(int i, boolean b)			{ m_rulerFlag[i][RULER_NUMBERS] = b; }
	/** Show hashings normal to ruler. */
	public void showRulerHashingsNormal(int i, boolean b)	{ m_rulerFlag[i][RULER_HASHINGS_NORMAL] = b; }
	/** Show hashings up of ruler. */
	public void showRulerHashingsUp(int i, boolean b)		{ m_rulerFlag[i][RULER_HASHINGS_UP] = b; }
	/** Show major ticks of ruler. */
	public void showRulerTicksMajor(int i, boolean b)		{ m_rulerFlag[i][RULER_TICKS_MAJOR] = b; }
	/** Show minor ticks of ruler. */
	public void showRulerTicksMinor(int i, boolean b)		{ m_rulerFlag[i][RULER_TICKS_MINOR] = b; }

	/**
	 * Take all options from a display: window, title, colours, images, flags, box ratio,
	 * clip bounds, cameras and lights.
	 */
	public void setOptions(PvDisplayIf displayIf) {
		PvDisplay disp = (PvDisplay)displayIf;
		setName(disp.getName());
		Frame frame = disp.getFrame();
		m_windowPosition	= frame == null ? null : frame.getLocation();
		m_windowSize		= disp.getSize();
		m_title				= disp.getName();
		if (m_title != null)
			setTag(TAG_TITLE);
		m_backgroundColor	= disp.getBackgroundColor();
		m_foregroundColor	= disp.getForegroundColor();
		m_backgroundImage	= disp.getBackgroundImage();
		m_backgroundImageFile	= disp.getBackgroundImageFile();
		m_foregroundImage	= disp.getForegroundImage();
		m_foregroundImageFile	= disp.getForegroundImageFile();

		setOption(OPTION_ANTIALIAS,			disp.isEnabledAntiAlias());
		setOption(OPTION_ZBUFFER,			disp.isEnabledZBuffer());
		setOption(OPTION_DEPTHCUE,			disp.isShowingDepthcue());
		setOption(OPTION_FRAME,				disp.isShowingFrame());
		setOption(OPTION_AXES,				disp.isShowingAxes());
		setOption(OPTION_EDGE_AURA,			disp.isShowingEdgeAura());
		setOption(OPTION_PAINTERS,			disp.isEnabledPainters());
		setOption(OPTION_DOUBLE_BUFFER,		disp.isEnabledDoubleBuffer());
		setOption(OPTION_TITLE,				disp.isShowingTitle());
		setOption(OPTION_BACKGROUND_IMAGE,	disp.isShowingBackgroundImage());
		setOption(OPTION_GRID,				disp.isShowingGrid());
		setOption(OPTION_BNDBOX,			disp.isShowingBndBox());
		setOption(OPTION_ANIMATION,			disp.isEnabledAnimation());
		setOption(OPTION_COPYRIGHT,			disp.isShowingCopyright());
		setOption(OPTION_3DLOOK,			disp.isEnabled3DLook());
		setOption(OPTION_ADAPTIVE_SIZE,		disp.isEnabledAdaptiveSize());
		setOption(OPTION_EDGES_ONCE,		disp.isShowingEdgesOnce());
		setOption(OPTION_FOREGROUND_IMAGE,	disp.isShowingForegroundImage());
		setOption(OPTION_BOX_RATIO,			disp.isEnabledBoxRatio());
		setOption(OPTION_CLIP_BOUNDS,		disp.isEnabledClipBounds());
		m_boxRatio = disp.getBoxRatio() == null ? null : PdVector.copyNew(disp.getBoxRatio());
		for (int i = 0; i < 3; i++)
			setClipBounds(i, disp.getClipBounds(i));

		PvCameraIf current = disp.getCamera();
		PvCameraIf[] cams = disp.getCameras();
		setNumCameras(cams.length);
		for (int i = 0; i < cams.length; i++) {
			PvCamera cam = (PvCamera)cams[i];
			m_cameraProjection[i]	= cam.getProjectionMode();
			m_cameraInterest[i]		= PdVector.copyNew(cam.getInterest());
			m_cameraPosition[i]		= PdVector.copyNew(cam.getPosition());
			m_cameraUpVector[i]		= PdVector.copyNew(cam.getUpVector());
			m_cameraRoll[i]			= cam.getRoll();
			m_cameraFieldOfView[i]	= cam.getFieldOfView();
			m_cameraNearClip[i]		= cam.m_nearClip.getValue();
			m_cameraFarClip[i]		= cam.m_farClip.getValue();
			m_bCameraClip[i]		= cam.m_bEnableClip;
			if (cams[i] == current)
				m_currentCamera = m_cameraProjection[i];
		}

		m_lightingModel = disp.getLightingModel();
		PvLightIf[] lights = disp.getLights();
		setNumLights(lights == null ? 0 : lights.length);
		for (int i = 0; i < m_numLights; i++) {
			PvLight light = (PvLight)lights[i];
			m_lightName[i]		= light.getName();
			m_lightColor[i]		= light.getColor();
			m_lightPosition[i]	= PdVector.copyNew(light.getPosition());
			m_lightIntensity[i]	= light.getIntensity();
			m_lightType[i]		= light.getLightType();
		}
	}

	/**
	 * Apply the options to a display. Only what was set is applied.
	 */
	public void configure(PvDisplayIf displayIf) {
		PvDisplay disp = (PvDisplay)displayIf;
		Frame frame = disp.getFrame();
		if (frame != null && m_windowPosition != null)
			frame.setLocation(m_windowPosition);
		if (m_windowSize != null)
			disp.setSizeWithinFrame(m_windowSize.width, m_windowSize.height);
		if (m_title != null) {
			disp.setName(m_title);
			if (hasTag(TAG_TITLE) && !hasOption(OPTION_TITLE))
				disp.showTitle(true);
		}
		if (m_backgroundColor != null)
			disp.setBackgroundColor(m_backgroundColor);
		if (m_foregroundColor != null)
			disp.setForegroundColor(m_foregroundColor);
		if (m_backgroundImage != null)
			disp.setBackgroundImage(m_backgroundImage);
		else if (m_backgroundImageFile != null && getOption(OPTION_BACKGROUND_IMAGE))
			disp.setBackgroundImageFile(m_backgroundImageFile);
		if (m_foregroundImage != null)
			disp.setForegroundImage(m_foregroundImage);
		else if (m_foregroundImageFile != null && getOption(OPTION_FOREGROUND_IMAGE))
			disp.setForegroundImageFile(m_foregroundImageFile);

		if (hasOption(OPTION_ANTIALIAS))		disp.setEnabledAntiAlias(getOption(OPTION_ANTIALIAS));
		if (hasOption(OPTION_ZBUFFER))			disp.setEnabledZBuffer(getOption(OPTION_ZBUFFER));
		if (hasOption(OPTION_DEPTHCUE))			disp.showDepthcue(getOption(OPTION_DEPTHCUE));
		if (hasOption(OPTION_FRAME))			disp.showFrame(getOption(OPTION_FRAME));
		if (hasOption(OPTION_AXES))				disp.showAxes(getOption(OPTION_AXES));
		if (hasOption(OPTION_AXES_NAMES) && disp.getAxes() != null)
			disp.getAxes().showNames(getOption(OPTION_AXES_NAMES));
		if (hasOption(OPTION_EDGE_AURA))		disp.showEdgeAura(getOption(OPTION_EDGE_AURA));
		if (hasOption(OPTION_PAINTERS))			disp.setEnabledPainters(getOption(OPTION_PAINTERS));
		if (hasOption(OPTION_DOUBLE_BUFFER))	disp.setEnabledDoubleBuffer(getOption(OPTION_DOUBLE_BUFFER));
		if (hasOption(OPTION_TITLE))			disp.showTitle(getOption(OPTION_TITLE));
		if (hasOption(OPTION_BACKGROUND_IMAGE))	disp.showBackgroundImage(getOption(OPTION_BACKGROUND_IMAGE));
		if (hasOption(OPTION_GRID))				disp.showGrid(getOption(OPTION_GRID));
		if (hasOption(OPTION_BNDBOX))			disp.showBndBox(getOption(OPTION_BNDBOX));
		if (hasOption(OPTION_ANIMATION))		disp.setEnabledAnimation(getOption(OPTION_ANIMATION));
		if (hasOption(OPTION_COPYRIGHT))		disp.showCopyright(getOption(OPTION_COPYRIGHT));
		if (hasOption(OPTION_3DLOOK))			disp.setEnabled3DLook(getOption(OPTION_3DLOOK));
		if (hasOption(OPTION_ADAPTIVE_SIZE))	disp.setEnabledAdaptiveSize(getOption(OPTION_ADAPTIVE_SIZE));
		if (hasOption(OPTION_EDGES_ONCE))		disp.showEdgesOnce(getOption(OPTION_EDGES_ONCE));
		if (hasOption(OPTION_FOREGROUND_IMAGE))	disp.showForegroundImage(getOption(OPTION_FOREGROUND_IMAGE));
		if (m_boxRatio != null)
			disp.setBoxRatio(m_boxRatio);
		if (hasOption(OPTION_BOX_RATIO))		disp.setEnabledBoxRatio(getOption(OPTION_BOX_RATIO));
		for (int i = 0; i < 3; i++) {
			if (m_clipBounds[i] != null)
				disp.setClipBounds(i, m_clipBounds[i]);
		}
		if (hasOption(OPTION_CLIP_BOUNDS))		disp.setEnabledClipBounds(getOption(OPTION_CLIP_BOUNDS));

		for (int i = 0; i < m_numCameras; i++) {
			disp.selectCamera(m_cameraProjection[i]);
			PvCamera cam = (PvCamera)disp.getCamera();
			if (m_cameraInterest[i] != null)
				cam.setInterest(m_cameraInterest[i]);
			if (m_cameraInterest[i] != null && m_cameraPosition[i] != null) {
				PdVector dir = PdVector.subNew(m_cameraInterest[i], m_cameraPosition[i]);
				double dist = dir.length();
				if (dist > 0.) {
					cam.setViewDir(dir);
					cam.setDist(dist);
				}
			}
			if (m_cameraUpVector[i] != null)
				cam.setUpVector(m_cameraUpVector[i]);
			else
				cam.setRoll(m_cameraRoll[i]);
			if (m_cameraFieldOfView[i] > 0.)
				cam.setFieldOfView(m_cameraFieldOfView[i]);
			disp.setEnabledClip(m_bCameraClip[i]);
			if (m_bCameraClip[i]) {
				disp.setNearClip(m_cameraNearClip[i]);
				disp.setFarClip(m_cameraFarClip[i]);
			}
			cam.update(cam);
		}
		if (m_currentCamera != -1)
			disp.selectCamera(m_currentCamera);
		// Labels name the axes; each ruler takes its name, visibility and numbers. This comes after
		// the camera, as selecting a camera sets the visibility of all rulers.
		PgAxes axes = disp.getAxes();
		if (axes != null) {
			PgRuler[] ruler = axes.getAxes();
			for (int i = 0; i < ruler.length; i++) {
				if (m_axesLabel != null && i < m_axesLabel.length && m_axesLabel[i] != null)
					axes.getVertex(i).setName(m_axesLabel[i]);
				if (i < m_numRulers) {
					if (m_rulerName[i] != null)
						ruler[i].setName(m_rulerName[i]);
					ruler[i].setVisible(m_rulerFlag[i][RULER_SHOW]);
					ruler[i].showIndices(m_rulerFlag[i][RULER_NUMBERS]);
				}
			}
			axes.update(axes);
		}

		if (m_lightingModel != -1)
			disp.setLightingModel(m_lightingModel);
		if (m_numLights > 0 && !getOption(OPTION_KEEP_LIGHTS)) {
			// Lights are known to the display by name, so the old ones go first.
			disp.removeLights();
			for (int i = 0; i < m_numLights; i++) {
				PvLight light = new PvLight(disp, m_lightType[i]);
				if (m_lightName[i] != null)
					light.setName(m_lightName[i]);
				if (m_lightColor[i] != null)
					light.setColor(m_lightColor[i]);
				if (m_lightPosition[i] != null)
					light.setPosition(m_lightPosition[i]);
				light.setIntensity(m_lightIntensity[i]);
				// Hidden as the display's own lights, which only the light panel shows.
				light.setVisible(false);
				disp.addLight(light);
			}
		}
	}
}
