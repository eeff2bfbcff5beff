package jv.rsrc;

import java.awt.Font;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import jv.loader.PsXmlLoader;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUtil;

/**
 * This class holds and handles the resource file information for the JavaView
 * resource file jv-rsrc.jvr.
 * 
 * It is realized as XML-resource file.
 */
public final class PsJavaView extends PsObject {

	/** Number of files supported in JavaView. */
	protected static final int m_numFiles = 6;

	/** Root directory of the installed JavaView application. */
	public static final int FILE_CODEBASE = 0;
	/** File containing the license code. */
	public static final int FILE_LICENSE = 1;
	/** File specifying the user preferences for the JavaView application. */
	public static final int FILE_RESOURCE = 2;
	/** Working directory of the JavaView application. */
	public static final int FILE_WORKING = 3;
	/** Last visited geometry file for import or export. */
	public static final int FILE_GEOMETRY = 4;
	/** Last visited image file for export. */
	public static final int FILE_IMAGE = 5;

	/** Monitor resolution 1600x1200. */
	public static final int MONITOR_UXGA = 0;
	/** Monitor resolution 1280x1024. */
	public static final int MONITOR_SXGA = 1;
	/** Monitor resolution 1024x768. */
	public static final int MONITOR_XGA = 2;
	/** Monitor resolution 800x600. */
	public static final int MONITOR_SVGA = 3;
	/** Monitor resolution 640x480. */
	public static final int MONITOR_VGA = 4;
	/** Monitor resolution 320x240. */
	public static final int MONITOR_QVGA = 5;
	/** User defined monitor resolution. */
	public static final int MONITOR_USER = 6;

	/** monitor sizes. */
	protected static int[][] m_monitorSize;
	static {
		// Rows are indexed by the MONITOR_* constants 0..6, so the array length must stay in step
		// with them. Each row here is {width, height}.
		m_monitorSize = new int[7][];
		m_monitorSize[MONITOR_UXGA] = new int[] { 1600, 1200 };
		m_monitorSize[MONITOR_SXGA] = new int[] { 1280, 1024 };
		m_monitorSize[MONITOR_XGA] = new int[] { 1024, 768 };
		m_monitorSize[MONITOR_SVGA] = new int[] { 800, 600 };
		m_monitorSize[MONITOR_VGA] = new int[] { 640, 480 };
		m_monitorSize[MONITOR_QVGA] = new int[] { 320, 240 };
		// MONITOR_USER has no size of its own and reuses the QVGA values.
		m_monitorSize[MONITOR_USER] = new int[] { 320, 240 };
	};

	/** Control panel dimension. */
	protected static int[][] m_controlSize;
	static {
		// Window tables hold rows of {x, y, width, height}. The three largest resolutions place
		// the window at (5,5); smaller ones start at (0,0) with reduced sizes.
		m_controlSize = new int[7][];
		int startX = 5;
		int startY = 5;
		int width = 370;
		int height = 730;
		m_controlSize[MONITOR_UXGA] = new int[] { startX, startY,
				width, height };
		m_controlSize[MONITOR_SXGA] = new int[] { startX, startY,
				width, height };
		m_controlSize[MONITOR_XGA] = new int[] { startX, startY,
				width, height };
		m_controlSize[MONITOR_SVGA] = new int[] { 0, 0, 320,
				600 };
		m_controlSize[MONITOR_VGA] = new int[] { 0, 0, 250,
				480 };
		m_controlSize[MONITOR_QVGA] = new int[] { 0, 0, 250,
				240 };
		m_controlSize[MONITOR_USER] = new int[] { 0, 0, 250,
				240 };
	};

	/** About label dimension. */
	protected static int[][] m_aboutSize;
	static {
		m_aboutSize = new int[7][];
		int startX = 10;
		int startY = 10;
		int width = 400;
		int height = 450;
		m_aboutSize[MONITOR_UXGA] = new int[] { startX, startY, width,
				height };
		m_aboutSize[MONITOR_SXGA] = new int[] { startX, startY, width,
				height };
		m_aboutSize[MONITOR_XGA] = new int[] { startX, startY, width,
				height };
		m_aboutSize[MONITOR_SVGA] = new int[] { 0, 0, 400,
				450 };
		m_aboutSize[MONITOR_VGA] = new int[] { 0, 0, 400,
				450 };
		m_aboutSize[MONITOR_QVGA] = new int[] { 0, 0, 320,
				240 };
		m_aboutSize[MONITOR_USER] = new int[] { 0, 0, 320,
				240 };
	};

	/** Help label dimension. */
	protected static int[][] m_helpSize;
	static {
		m_helpSize = new int[7][];
		int startX = 10;
		int startY = 10;
		int width = 400;
		int height = 550;
		m_helpSize[MONITOR_UXGA] = new int[] { startX, startY, width,
				height };
		m_helpSize[MONITOR_SXGA] = new int[] { startX, startY, width,
				height };
		m_helpSize[MONITOR_XGA] = new int[] { startX, startY, width,
				height };
		m_helpSize[MONITOR_SVGA] = new int[] { 0, 0, 400,
				550 };
		m_helpSize[MONITOR_VGA] = new int[] { 0, 0, 400, 480 };
		m_helpSize[MONITOR_QVGA] = new int[] { 0, 0, 320,
				240 };
		m_helpSize[MONITOR_USER] = new int[] { 0, 0, 320,
				240 };
	};

	/** Log window dimension. */
	protected static int[][] m_consoleSize;
	static {
		m_consoleSize = new int[7][];
		int startX = 10;
		int startY = 10;
		int width = 500;
		int height = 350;
		m_consoleSize[MONITOR_UXGA] = new int[] { startX, startY,
				width, height };
		m_consoleSize[MONITOR_SXGA] = new int[] { startX, startY,
				width, height };
		m_consoleSize[MONITOR_XGA] = new int[] { startX, startY, width,
				height };
		m_consoleSize[MONITOR_SVGA] = new int[] { 0, 0, 500,
				350 };
		m_consoleSize[MONITOR_VGA] = new int[] { 0, 0, 500,
				350 };
		m_consoleSize[MONITOR_QVGA] = new int[] { 0, 0, 320,
				240 };
		m_consoleSize[MONITOR_USER] = new int[] { 0, 0, 320,
				240 };
	};

	/** Animation dialog dimension. */
	protected static int[][] m_animationSize;
	static {
		m_animationSize = new int[7][];
		int startX = 10;
		int startY = 10;
		int width = 400;
		int height = 300;
		m_animationSize[MONITOR_UXGA] = new int[] { startX, startY,
				width, height };
		m_animationSize[MONITOR_SXGA] = new int[] { startX, startY,
				width, height };
		m_animationSize[MONITOR_XGA] = new int[] { startX, startY,
				width, height };
		m_animationSize[MONITOR_SVGA] = new int[] { 0, 0,
				400, 300 };
		m_animationSize[MONITOR_VGA] = new int[] { 0, 0, 400,
				300 };
		m_animationSize[MONITOR_QVGA] = new int[] { 0, 0,
				320, 240 };
		m_animationSize[MONITOR_USER] = new int[] { 0, 0,
				320, 240 };
	};

	/** New Project dialog dimension. */
	protected static int[][] m_newProjectSize;
	static {
		m_newProjectSize = new int[7][];
		int startX = 10;
		int startY = 10;
		int width = 400;
		int height = 400;
		m_newProjectSize[MONITOR_UXGA] = new int[] { startX, startY,
				width, height };
		m_newProjectSize[MONITOR_SXGA] = new int[] { startX, startY,
				width, height };
		m_newProjectSize[MONITOR_XGA] = new int[] { startX, startY,
				width, height };
		m_newProjectSize[MONITOR_SVGA] = new int[] { 0, 0,
				400, 400 };
		m_newProjectSize[MONITOR_VGA] = new int[] { 0, 0,
				400, 400 };
		m_newProjectSize[MONITOR_QVGA] = new int[] { 0, 0,
				320, 240 };
		m_newProjectSize[MONITOR_USER] = new int[] { 0, 0,
				320, 240 };
	};

	/** Import Model dialog dimension. */
	protected static int[][] m_importModelSize;
	static {
		m_importModelSize = new int[7][];
		int startX = 10;
		int startY = 10;
		int width = 400;
		int height = 450;
		m_importModelSize[MONITOR_UXGA] = new int[] { startX, startY,
				width, height };
		m_importModelSize[MONITOR_SXGA] = new int[] { startX, startY,
				width, height };
		m_importModelSize[MONITOR_XGA] = new int[] { startX, startY,
				width, height };
		m_importModelSize[MONITOR_SVGA] = new int[] { 0, 0,
				400, 450 };
		m_importModelSize[MONITOR_VGA] = new int[] { 0, 0,
				400, 450 };
		m_importModelSize[MONITOR_QVGA] = new int[] { 0, 0,
				320, 240 };
		m_importModelSize[MONITOR_USER] = new int[] { 0, 0,
				320, 240 };
	};

	/** Export Bounds dialog dimension. */
	protected static int[][] m_exportBounds;
	static {
		m_exportBounds = new int[7][];
		int startX = 10;
		int startY = 10;
		int width = 400;
		int height = 600;
		m_exportBounds[MONITOR_UXGA] = new int[] { startX, startY,
				width, height };
		m_exportBounds[MONITOR_SXGA] = new int[] { startX, startY,
				width, height };
		m_exportBounds[MONITOR_XGA] = new int[] { startX, startY,
				width, height };
		m_exportBounds[MONITOR_SVGA] = new int[] { 0, 0, 400,
				600 };
		m_exportBounds[MONITOR_VGA] = new int[] { 0, 0, 400,
				480 };
		m_exportBounds[MONITOR_QVGA] = new int[] { 0, 0, 320,
				240 };
		m_exportBounds[MONITOR_USER] = new int[] { 0, 0, 320,
				240 };
	};

	/** Monitor dimension. */
	public static final int MONITOR = 0;

	/** Control Panel frame. */
	public static final int WINDOW_CONTROL = 1;

	/** About dialog. */
	public static final int WINDOW_ABOUT = 2;

	/** Help dialog. */
	public static final int WINDOW_HELP = 3;

	/** Console dialog. */
	public static final int WINDOW_CONSOLE = 4;

	/** Animation dialog. */
	public static final int WINDOW_ANIMATION = 5;

	/** New Project dialog. */
	public static final int WINDOW_NEW_PROJECT = 6;

	/** Model Import dialog. */
	public static final int WINDOW_IMPORT_MODEL = 7;

	/** Model Export dialog. */
	public static final int WINDOW_EXPORT_MODEL = 8;

	/* Global Variables. */

	/** Root directory of the current JavaView code base. */
	public static String m_codeBaseDir;

	/** Working directory for files to load and store. */
	public static String m_workingDir;

	/**
	 * Most recently used license file name.
	 */
	protected static String m_recentLicFile;

	/**
	 * Most recently used preferences file name.
	 */
	protected static String m_recentRsrcFile;

	/**
	 * Most recently used geometry file name.
	 */
	protected static String m_recentGeomFile;

	/**
	 * Most recently used image file name.
	 */
	protected static String m_recentImgFile;

	/**
	 * Most recently used directory for the license file.
	 */
	protected static String m_recentLicDir;

	/**
	 * Most recently used directory for the preferences file.
	 */
	protected static String m_recentRsrcDir;

	/**
	 * Most recently used directory for geometry files.
	 */
	protected static String m_recentGeomDir;

	/**
	 * Most recently used directory for image files.
	 */
	protected static String m_recentImgDir;

	/**
	 * Switch to turn on/off automatic backups of models uploaded to the
	 * workshop server. Default is true.
	 */
	protected static boolean m_bWorkshopBackup = true;

	/**
	 * Flag to activate automatic identification of norepeat vertices and
	 * triangles in loaded geometries with setIdentification. Default is true.
	 */
	public static boolean m_bAutoIdentify = true;

	/**
	 * Flag to activate automatic identification of vertex and triangle
	 * neighbours in loaded geometries with setNeighbours. Default is true.
	 */
	public static boolean m_bAutoNeighbour = true;

	/**
	 * Flag to activate automatic computation of vertex normals in loaded
	 * geometries. Default is true.
	 */
	public static boolean m_bAutoNormals = true;

	/**
	 * Flag to activate instance sharing in ViewerApp. This will lead to inferior
	 * rendering but better performance when many instances of one geometry are
	 * displayed. Default is false.
	 */
	public static boolean m_bInstanceSharing = false;

	/**
	 * Flag to activate fast display in ViewerApp, i.e. no emission color in
	 * materials and less lights. This might be usefull if performance is really
	 * slow. Default is false.
	 */
	public static boolean m_bFastDisplay = false;

	/**
	 * Version setup.
	 */
	protected static String m_version = "0.99.007";

	/**
	 * Version type, e.g. beta
	 */
	protected static String m_versionType = "beta";

	/**
	 * Info on all authors of jv.
	 */
	protected static PsAuthorInfo m_authorInfo;

	/**
	 * Local monitor geometry. See the MONITOR_* constants for possible
	 * resolutions.
	 */
	public static int m_monitorType = MONITOR_SXGA;

	/**
	 * Mouse setup at local monitor, e.g. "left", "right", "three_buttons".
	 */
	public static String m_monitorMouse;

	/**
	 * Viewer screen usage. Value can be one of "main", "multiple", "separate".
	 */
	public static String m_viewerScreen = "multiple";

	/**
	 * Determine visibility of viewer at startup. Value can be one of "show", "hide".
	 */
	public static String m_viewerVisible = "show";

	/** Determine visibility of control panel at startup. */
	public static String m_controlVisible = "hide";

	/** Determine visibility of console window at startup. */
	public static String m_consoleVisible = "hide";

	/** Private constants. */
	private static final int UNKNOWN = -1;
	/**
	 * Tri-state results of parseEnabled. TRUE and FALSE must stay distinct from UNKNOWN so that
	 * display flags and loader flags can apply opposite defaults.
	 */
	private static final int TRUE = 1;
	private static final int FALSE = 0;

	/**
	 * Set a filename.
	 */
	public static void setFileName(int iType, String fileName) {
		// FILE_CODEBASE and FILE_WORKING carry no filename, so any other type is silently ignored.
		switch (iType) {
		case FILE_LICENSE:
			m_recentLicFile = fileName;
			break;
		case FILE_RESOURCE:
			m_recentRsrcFile = fileName;
			break;
		case FILE_GEOMETRY:
			m_recentGeomFile = fileName;
			break;
		case FILE_IMAGE:
			m_recentImgFile = fileName;
			break;
		}
	}

	/**
	 * Return filename of given type.
	 */
	public static String getFileName(int iType) {
		switch (iType) {
		case FILE_LICENSE:
			return m_recentLicFile;
		case FILE_RESOURCE:
			return m_recentRsrcFile;
		case FILE_GEOMETRY:
			return m_recentGeomFile;
		case FILE_IMAGE:
			return m_recentImgFile;
		}
		return null;
	}

	/**
	 * Set directory.
	 */
	public static void setDirectory(int iType, String directory) {
		// A null directory is ignored, and the previous value is kept.
		if (directory == null)
			return;
		// The directory always ends with a separator, so the concatenations below and in
		// getFullFileName need no separator of their own.
		directory = PsUtil.assureFileSeparator(directory, true);
		switch (iType) {
		// Setting the code base also resets the resource and license directories to
		// "<codebase>rsrc/", which overwrites any earlier custom values. Set those two afterwards
		// if they should differ.
		case FILE_CODEBASE:
			m_codeBaseDir = directory;
			m_recentRsrcDir = m_codeBaseDir + "rsrc"
					+ PsConfig.getFileSeparator();
			m_recentLicDir = m_codeBaseDir + "rsrc"
					+ PsConfig.getFileSeparator();
			break;
		case FILE_RESOURCE:
			m_recentRsrcDir = directory;
			break;
		case FILE_LICENSE:
			m_recentLicDir = directory;
			break;
		// Setting the working directory resets the geometry and image directories to
		// "<working>models/" and "<working>images/".
		case FILE_WORKING:
			m_workingDir = directory;
			m_recentGeomDir = m_workingDir + "models"
					+ PsConfig.getFileSeparator();
			m_recentImgDir = m_workingDir + "images"
					+ PsConfig.getFileSeparator();
			break;
		case FILE_GEOMETRY:
			m_recentGeomDir = directory;
			break;
		case FILE_IMAGE:
			m_recentImgDir = directory;
			break;
		}
	}

	/**
	 * Return the currently used directory.
	 */
	public static String getDirectory(int iType) {
		switch (iType) {
		case FILE_CODEBASE:
			return m_codeBaseDir;
		case FILE_RESOURCE:
			return m_recentRsrcDir;
		case FILE_LICENSE:
			return m_recentLicDir;
		case FILE_WORKING:
			return m_workingDir;
		case FILE_GEOMETRY:
			return m_recentGeomDir;
		case FILE_IMAGE:
			return m_recentImgDir;
		}
		return null;
	}

	/**
	 * Return the full filename of given type, i.e. directory followed by
	 * filename.
	 */
	public static String getFullFileName(int iType) {
		// A missing part is skipped rather than printed as "null". If both parts are missing, the
		// result is the empty string.
		String fullFileName = "";
		String dir = getDirectory(iType);
		if (dir != null)
			fullFileName += dir;
		String fileName = getFileName(iType);
		if (fileName != null)
			fullFileName += fileName;
		return fullFileName;
	}

	/**
	 * Set a filename of given type including its directory. This sets thus
	 * directory and filename.
	 */
	public static void setFullFileName(int iType, String fullFileName) {
		if (fullFileName == null) {
			PsDebug.warning("missing argument file name.");
			return;
		}
		String dir = PsUtil.getFilePath(fullFileName);
		if (dir == null) {
			PsDebug.warning("missing directory in fullFileName = "
					+ fullFileName);
			return;
		}
		// The directory is stored before the filename is checked. If the filename cannot be
		// extracted, the directory change has already happened.
		setDirectory(iType, dir);
		String fileName = PsUtil.getFileName(fullFileName);
		if (fileName == null) {
			PsDebug.warning("missing directory in fullFileName = "
					+ fullFileName);
			return;
		}
		setFileName(iType, fileName);
	}

	/**
	 * set the flag to execute backup of models uploaded to the workshop.
	 */
	public static void setEnabledWorkshopBackup(boolean bEnable) {
		m_bWorkshopBackup = bEnable;
	}

	/**
	 * Return the window dimension based on the id.
	 */
	public static int[] getWindowSize(int id) {
		int[] size = null;
		switch (id) {
		// The MONITOR row has only two entries, width and height. Every WINDOW_* row
		// has four: x, y, width and height.
		case MONITOR:
			size = m_monitorSize[m_monitorType];
			break;
		case WINDOW_ABOUT:
			size = m_aboutSize[m_monitorType];
			break;
		case WINDOW_HELP:
			size = m_helpSize[m_monitorType];
			break;
		case WINDOW_CONSOLE:
			size = m_consoleSize[m_monitorType];
			break;
		case WINDOW_CONTROL:
			size = m_controlSize[m_monitorType];
			break;
		case WINDOW_ANIMATION:
			size = m_animationSize[m_monitorType];
			break;
		case WINDOW_NEW_PROJECT:
			size = m_newProjectSize[m_monitorType];
			break;
		case WINDOW_IMPORT_MODEL:
			size = m_importModelSize[m_monitorType];
			break;
		case WINDOW_EXPORT_MODEL:
			size = m_exportBounds[m_monitorType];
			break;
		default:
			PsDebug.warning("unknown window identifier = " + id);
			return null;
		}
		// Returns a copy of the row, so callers can change the array without touching the
		// shared static tables. For MONITOR the copy holds two values, because
		// m_monitorSize rows hold two values.
		return size.clone();
	}

	/**
	 * Create the portable Jv object.
	 */
	public PsJavaView() {

		// Init object with name and properties.
		setName("Preference Settings");

		// Set default directories.
		setDirectory(FILE_CODEBASE, PsConfig.getCodeBase());
		// Applies the default names after the directories, which were derived in setDirectory
		// above.
		setFileName(FILE_RESOURCE, "jv-rsrc.jvr");
		setFileName(FILE_LICENSE, "jv-lic.lic");
		setDirectory(FILE_WORKING, PsConfig.getUserBase());
		setFileName(FILE_GEOMETRY, "geom.jvx");
		setFileName(FILE_IMAGE, "image.jpg");
		// Must run before init() and before any setXml call, because setXml and setAuthorInfo
		// dereference m_authorInfo without a null check.
		m_authorInfo = new PsAuthorInfo();

		// call only if exact this class but not its derived classes
		if (getClass() == classForName("jv.rsrc.PsJavaView"))
			init();
	}
	 //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// jvx implementation
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Read a resource from an XML file.
	 */
	public boolean read(String fileName) {
		if (fileName == null) {
			PsDebug.warning("missing argument file name.");
			return false;
		}

		// Access resource file.
		PsXmlSrc rsrc = PsXmlLoader.read(fileName);
		if (rsrc == null) {
			PsDebug.warning("could not read rsrc file = " + fileName);
			return false;
		}

		// Parse resource settings.
		setXml(rsrc);
		return true;
	}

	/**
	 * Parse a font hierarchy with the given original font id.
	 */
	private static boolean parseFont(int fontId, PsXmlNode fontNode) {
		// The element content selects the font type, which is mapped to the indices 0..4 passed to
		// PsConfig.setFont. Any other type rejects the whole node.
		String type = fontNode.getContent();
		int iType = -1;
		if (type == null) {
			PsDebug.warning("missing font type");
			return false;
		}
		// Font type index as passed to PsConfig.setFont.
		if (type.equalsIgnoreCase("text"))
			iType = 0;
		else if (type.equalsIgnoreCase("fixed"))
			iType = 1;
		else if (type.equalsIgnoreCase("menu"))
			iType = 2;
		else if (type.equalsIgnoreCase("header2"))
			iType = 3;
		else if (type.equalsIgnoreCase("header4"))
			iType = 4;
		else {
			PsDebug.warning("invalid font type");
			return false;
		}

		// Get name.
		String name = fontNode.getAttribute("name");
		// An empty name is turned into null, the same as a missing name.
		if (PuString.isEmpty(name))
			name = null;

		// Parse style.
		int style = -1;
		String styleStr = fontNode.getAttribute("style");
		if (styleStr != null) {
			if (styleStr.equalsIgnoreCase("bold"))
				style = Font.BOLD;
			else if (styleStr.equalsIgnoreCase("plain"))
				style = Font.PLAIN;
			else if (styleStr.equalsIgnoreCase("italic"))
				style = Font.ITALIC;
			else if (styleStr.equalsIgnoreCase(""))
				style = -1;
			else {
				PsDebug.warning("invalid font style = " + styleStr);
				return false;
			}
		}

		// Parse font size.
		int size = -1;
		String sizeStr = fontNode.getAttribute("size");
		if (sizeStr != null) {
			if (sizeStr.length() == 0)
				size = -1;
			else {
				try {
					size = Integer.parseInt(sizeStr);
				} catch (NumberFormatException n) {
					PsDebug.warning("invalid font size = " + sizeStr);
					return false;
				}
			}
		}
		PsConfig.setFont(fontId, iType, name, style, size);
		return (true);
	}

	/**
	 * Export a resource to a PsXmlSource object including its graph hierarchy.
	 */
	public PsXmlSrc getXml() {

		// Create empty resource.
		PsXmlSrc rsrc = new PsXmlSrc();
		rsrc.setDocName("jv-rsrc");
		rsrc.setDocType("http://www.javaview.de/rsrc/jv-rsrc.dtd");

		// Construct xml graph.
		PsXmlNode root = new PsXmlNode("jv-rsrc");
		rsrc.setRootNode(root);

		// Create meta information.
		PsXmlNode meta = root.addChild("meta");
		String generator = PsConfig.getProgram() + " v."
				+ PsConfig.getVersion();
		meta.addAttribute("generator", generator);

		// Add DTD version.
		int version[] = PsConfig.getVersion(13);
		// Formats the version as major.minor with minor padded to two digits, plus the patch
		// padded to three digits only when it is nonzero. For example, {3, 5, 7} gives "3.05.007"
		// and {3, 12, 0} gives "3.12".
		String strDTD = version[0] + ".";
		if (version[1] < 10)
			strDTD += "0";
		strDTD += version[1];
		if (version[2] != 0) {
			strDTD += ".";
			if (version[2] < 10)
				strDTD += "00";
			else if (version[2] < 100)
				strDTD += "0";
			strDTD += version[2];
		}
		meta.addAttribute("dtd", strDTD);
		Date date = new Date();
		meta.addAttribute("date", date.toString());

		// Set version.
		PsXmlNode version_node = root.addChild("version", m_version);
		version_node.addAttribute("type", m_versionType);

		// Add title.
		root.addChild("title", getName());

		// Add authors list.
		if (m_authorInfo != null && m_authorInfo.getNumAuthors() > 0)
			root.addChild(m_authorInfo.getXmlNode());

		// Add Preferences settings.
		PsXmlNode prefs = root.addChild("preferences");
		prefs.addChild("directory", getDirectory(FILE_WORKING)).addAttribute(
				"type", "working");
		PsXmlNode workshop = prefs.addChild("workshop");
		workshop.addAttribute("backup",
				(m_bWorkshopBackup ? "enabled" : "disabled"));

		return rsrc;
	}

	/**
	 * return the flag to execute backup of models uploaded to the workshop.
	 */
	public static boolean isEnabledWorkshopBackup() {
		return m_bWorkshopBackup;
	}

	/**
	 * Parse the resource settings from a PsXmlSrc object.
	 */
	public void setXml(PsXmlSrc rsrc) {
		if (rsrc == null) {
			PsDebug.warning("missing resource.");
			return;
		}

		// Get first root node.
		PsXmlNode root = rsrc.getRootNode();
		if (root == null) {
			PsDebug.warning("missing root node.");
			return;
		}

		// Check root node name.
		if (root.getType() == null
				|| !root.getType().equalsIgnoreCase("jv-rsrc")) {
			PsDebug
					.warning("missing <jv-rsrc> element,\nthis is not a valid JavaView resource file.");
			return;
		}

		// Read JavaView version.
		PsXmlNode version_node = PsXmlSrc.getRsrcNode(root, "version");
		if (version_node != null) {
			// Both fields are overwritten even when the content or the attribute is absent, so
			// they may become null.
			m_version = version_node.getContent();
			m_versionType = version_node.getAttribute("type");
		}

		// Read title.
		String rsrc_title = PsXmlSrc.getRsrc(root, "title");
		if (rsrc_title != null)
			setName(rsrc_title);

		// Read List of authors.
		PsXmlNode authors_node = PsXmlSrc.getRsrcNode(root, "authors");
		if (authors_node != null)
			m_authorInfo.setXmlNode(authors_node);

		// Get Preferences settings.
		PsXmlNode prefsNode = PsXmlSrc.getRsrcNode(root, "preferences");
		if (prefsNode != null) {

			// Get standard directories.
			String type, content;
			PsXmlNode dir_nodes[] = prefsNode.getChildren("directory");
			if (dir_nodes != null && dir_nodes.length > 0) {
				// Only directories of type "working" are applied. Entries without a type and
				// entries of other types are skipped.
				for (int i = 0; i < dir_nodes.length; i++) {
					type = dir_nodes[i].getAttribute("type");
					if (type == null)
						continue;
					if (type.equalsIgnoreCase("working")) {
						content = dir_nodes[i].getContent();
						setDirectory(FILE_WORKING, content);
					}
				}
			}

			// Additional display variables.
			PsXmlNode display_node = prefsNode.getChild("display");
			if (display_node != null) {
				content = display_node.getAttribute("fastDisplay");
				// Display flags default to off. Only an explicit "enabled" turns them on, while a
				// missing attribute (UNKNOWN) leaves them false.
				m_bFastDisplay = (parseEnabled(content) == TRUE);
				content = display_node.getAttribute("instanceSharing");
				m_bInstanceSharing = (parseEnabled(content) == TRUE);
			}

			// Variables for the loader.
			PsXmlNode loader_node = prefsNode.getChild("loader");
			if (loader_node != null) {
				content = loader_node.getAttribute("autoIdentify");
				// Loader flags default to on. Only a present attribute that is not "enabled" turns
				// them off, so a missing attribute (UNKNOWN) keeps them true.
				m_bAutoIdentify = (parseEnabled(content) != FALSE);
				content = loader_node.getAttribute("autoNeighbour");
				m_bAutoNeighbour = (parseEnabled(content) != FALSE);
				content = loader_node.getAttribute("autoNormals");
				m_bAutoNormals = (parseEnabled(content) != FALSE);
			}

			// Workshop settings.
			PsXmlNode workshop = prefsNode.getChild("workshop");
			if (workshop != null) {
				content = workshop.getAttribute("backup");
				// Same rule as the loader flags: a missing backup attribute leaves backup enabled.
				m_bWorkshopBackup = (parseEnabled(content) != FALSE);
			}
		}

		// Get Windows settings.
		PsXmlNode windowsNode = PsXmlSrc.getRsrcNode(root, "windows");
		// Everything after this point depends on the windows element, and the fonts part depends
		// on its fonts child. A missing element ends parsing early without a warning.
		if (windowsNode == null)
			return;

		// Determine monitor type.
		PsXmlNode monitorNode = PsXmlSrc.getRsrcNode(windowsNode, "monitor");
		if (monitorNode != null) {
			String size = monitorNode.getAttribute("size");
			if (size != null) {
				// Matching is by prefix, so "1600x1200" and "1600" both select UXGA. Any other
				// size, such as "1920x1080", falls back to MONITOR_USER, whose tables equal the
				// QVGA entries.
				if (size.startsWith("1600"))
					m_monitorType = MONITOR_UXGA;
				else if (size.startsWith("1280"))
					m_monitorType = MONITOR_SXGA;
				else if (size.startsWith("1024"))
					m_monitorType = MONITOR_XGA;
				else if (size.startsWith("800"))
					m_monitorType = MONITOR_SVGA;
				else if (size.startsWith("640"))
					m_monitorType = MONITOR_VGA;
				else if (size.startsWith("320"))
					m_monitorType = MONITOR_QVGA;
				else
					m_monitorType = MONITOR_USER;
			}
			String mouse = monitorNode.getAttribute("mouse");
			if (mouse != null)
				m_monitorMouse = mouse;
		}

		// Determine viewer_screen_usage.
		PsXmlNode viewerNode = PsXmlSrc.getRsrcNode(windowsNode, "viewer");
		if (viewerNode != null) {
			// Overwritten as read, so a missing attribute replaces the default with null.
			m_viewerScreen = viewerNode.getAttribute("show");
			m_viewerVisible = viewerNode.getAttribute("visible");
		}

		// Determine control frame specs.
		PsXmlNode controlNode = PsXmlSrc.getRsrcNode(windowsNode, "control");
		if (controlNode != null)
			m_controlVisible = controlNode.getAttribute("visible");

		// Determine console window specs.
		PsXmlNode consoleNode = PsXmlSrc.getRsrcNode(windowsNode, "console");
		if (consoleNode != null)
			m_consoleVisible = consoleNode.getAttribute("visible");

		// Get fonts base on current OS.
		PsXmlNode fontNode = PsXmlSrc.getRsrcNode(windowsNode, "fonts");
		if (fontNode == null)
			return;

		// Parse global fonts elements.
		PsXmlNode fonts[] = fontNode.getChildren("font");
		// Global fonts are applied to the current OS id first. OS-specific sections follow and are
		// applied to ids 0 to 3, so for the running OS they win over the global entries.
		if (fonts != null) {
			for (int i = 0; i < fonts.length; i++)
				parseFont(PsConfig.getOSId(), fonts[i]);
		}

		// Parse OS specific fonts.
		// Windows fonts.
		PsXmlNode osNode = PsXmlSrc.getRsrcNode(fontNode, "font_oswin");
		if (osNode != null) {
			fonts = osNode.getChildren("font");
			if (fonts != null) {
				for (int i = 0; i < fonts.length; i++)
					parseFont(0, fonts[i]);
			}
		}

		// IRIX fonts.
		osNode = PsXmlSrc.getRsrcNode(fontNode, "font_osirix");
		if (osNode != null) {
			fonts = osNode.getChildren("font");
			if (fonts != null) {
				for (int i = 0; i < fonts.length; i++)
					parseFont(1, fonts[i]);
			}
		}

		// Sun Solaris fonts.
		osNode = PsXmlSrc.getRsrcNode(fontNode, "font_ossolaris");
		if (osNode != null) {
			fonts = osNode.getChildren("font");
			if (fonts != null) {
				for (int i = 0; i < fonts.length; i++)
					parseFont(2, fonts[i]);
			}
		}

		// Linux fonts.
		osNode = PsXmlSrc.getRsrcNode(fontNode, "font_oslinux");
		if (osNode != null) {
			fonts = osNode.getChildren("font");
			if (fonts != null) {
				for (int i = 0; i < fonts.length; i++)
					parseFont(3, fonts[i]);
			}
		}
	}

	/**
	 * Write resource (XML source) to disk.
	 */
	public boolean write(String fileName) {
		if (fileName == null) {
			PsDebug.warning("missing argument file name.");
			return false;
		}
		PsXmlSrc rsrc = getXml();
		// getXml as shown never returns null, so this early success path is not reached.
		if (rsrc == null)
			return true;

		boolean bOk = false;
		PrintWriter pw = PsUtil.writeFile(fileName);
		if (pw == null) {
			PsDebug.warning("could not write to file = " + fileName);
			return false;
		}
		try {
			bOk = PsXmlSrc.write(pw, rsrc);
		} catch (IOException e) {
			PsDebug.warning("could not write rsrc file = " + fileName);
		}
		// The writer is closed whether or not the write threw, and bOk stays false after an
		// IOException.
		pw.close();
		if (!bOk)
			PsDebug.warning("error during export.");
		return bOk;
	}

	///////////////////////////////////////////////////////
	// private utility functions

	/**
	 * Parse a resource variable.
	 */
	protected static int parseEnabled(String token) {
		// Three results, so callers can tell a missing attribute from a false one. A null token
		// gives UNKNOWN, "enabled" in any case gives TRUE, and any other text, including
		// "disabled", gives FALSE.
		if (token == null)
			return UNKNOWN;
		if (token.equalsIgnoreCase("enabled"))
			return TRUE;
		return FALSE;
	}

	/////////////////////////////////////////////////////
	// static variable chains

	/**
	 * Return the author info object.
	 */
	public static PsAuthorInfo getAuthorInfo() {
		return m_authorInfo;
	}

	/**
	 * Set the author info object.
	 */
	public static void setAuthorInfo(PsAuthorInfo authorInfo) {
		// A null argument resets the existing author info rather than replacing it. Both branches
		// need m_authorInfo to have been created by the constructor first.
		if (authorInfo == null)
			m_authorInfo.init();
		else
			m_authorInfo.copy(authorInfo);
	}

	/*
	  * Convenience function to create a class.
	  */
	private static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into an Error, so the constructor needs no throws
			// clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
