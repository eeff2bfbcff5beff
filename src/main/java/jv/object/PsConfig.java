package jv.object;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Global configuration of the program: how it runs (applet or application),
 * its code base and frame, program information, fonts, language and the message table.
 */
public final class PsConfig {
	/** Authors of the program, shown in the About dialog. */
	public static final String[] AUTHOR = {"The authors of the jv packages"};
	/** Name of the program. */
	private static final String PROGRAM = "Viewer";
	/** Version of the program as major, minor, patch. */
	private static final int[] VERSION = {1, 0, 0};
	/** Version id of the document type of resource files, see getVersion(int). */
	public static final int VERSION_RSRC = 13;
	/** Version of the document type of resource files. */
	private static final int[] VERSION_RSRC_DTD = {1, 0, 0};
	/** Operating system ids as returned by getOSId. */
	public static final int OS_WINDOWS = 0, OS_IRIX = 1, OS_SOLARIS = 2, OS_LINUX = 3, OS_OTHER = 4;
	/** Resource holding the message table; other languages than English add "_" and the language. */
	private static final String MESSAGE_FILE = "/jv/object/messages";

	private static Applet m_applet;
	private static Frame m_frame;
	/**
	 * The program counts as an application until init is given an applet.
	 */
	private static boolean m_bIsApplication = true;
	private static String m_language = "en";
	/** Message tables, by language. */
	private static final Hashtable m_messages = new Hashtable();
	/** Fonts, indexed by OS id and font type. */
	private static final Font[][] m_font = new Font[OS_OTHER+1][];
	/** Availability of the packages of an archive, indexed by archive id, null if not yet checked. */
	private static final Boolean[] m_bHasArchive = new Boolean[3];

	static {
		// Every operating system starts with the same fonts, in the type order of getFont.
		for (int os = 0; os <= OS_OTHER; os++)
			m_font[os] = new Font[] {
				new Font("SansSerif", Font.PLAIN, 12),
				new Font("Monospaced", Font.PLAIN, 12),
				new Font("Dialog", Font.PLAIN, 12),
				new Font("SansSerif", Font.BOLD, 14),
				new Font("SansSerif", Font.BOLD, 12)};
	}

	private PsConfig() {}

	/**
	 * Initialize the configuration from the viewer's start.
	 * An applet means applet mode, no applet means an application.
	 */
	public static void init(Applet applet, Object viewer, Frame frame) {
		m_applet = applet;
		m_frame  = frame;
		// Only a null applet makes an application, whatever frame is given.
		m_bIsApplication = (applet == null);
	}

	/** Check whether the program runs as application, not as applet. */
	public static boolean isApplication() {
		return m_bIsApplication;
	}
	/** Get the applet, null in an application. */
	public static Applet getApplet() {
		return m_applet;
	}
	/** Get the main frame; for an applet the frame containing it. */
	public static Frame getFrame() {
		// The applet's frame is looked up on each call and is not stored. The result is null if no
		// ancestor is a Frame.
		if (m_frame == null && m_applet != null) {
			Component c = m_applet;
			while (c != null && !(c instanceof Frame))
				c = c.getParent();
			return (Frame) c;
		}
		return m_frame;
	}

	/**
	 * Get the code base ending with a separator: the applet's code base,
	 * or the directory where the application was started.
	 */
	public static String getCodeBase() {
		if (m_applet != null)
			return m_applet.getCodeBase().toString();
		return getUserBase();
	}
	/** Get the working directory of the user ending with a separator. */
	public static String getUserBase() {
		return PsUtil.assureFileSeparator(System.getProperty("user.dir"), true);
	}
	/** Get the separator of directories in file names. */
	public static String getFileSeparator() {
		return System.getProperty("file.separator");
	}
	/** Get the id of the operating system: OS_WINDOWS, OS_IRIX, OS_SOLARIS, OS_LINUX or OS_OTHER. */
	public static int getOSId() {
		// A missing property gives "", hence OS_OTHER. "Windows 10" lowercases to start with
		// "win", and "Mac OS X" gives OS_OTHER.
		String os = System.getProperty("os.name", "").toLowerCase();
		if (os.startsWith("win"))
			return OS_WINDOWS;
		if (os.startsWith("irix"))
			return OS_IRIX;
		if (os.startsWith("sunos") || os.startsWith("solaris"))
			return OS_SOLARIS;
		if (os.startsWith("linux"))
			return OS_LINUX;
		return OS_OTHER;
	}

	/**
	 * Check whether the packages of an archive are on the class path:
	 * 1 the jvx packages, 2 the vgp packages.
	 */
	public static boolean hasArchive(int archive) {
		// Index 0 of m_bHasArchive is never used; ids 1 and 2 index it directly.
		if (archive < 1 || archive > 2)
			return false;
		// The result is checked once and cached. A null class loader counts as not present.
		if (m_bHasArchive[archive] == null) {
			String dir = (archive == 1) ? "jvx/" : "vgp/";
			ClassLoader cl = PsConfig.class.getClassLoader();
			m_bHasArchive[archive] = Boolean.valueOf(cl != null && cl.getResource(dir) != null);
		}
		return m_bHasArchive[archive].booleanValue();
	}

	/** Run the garbage collector. */
	public static void runGC() {
		System.runFinalization();
		System.gc();
	}

	/** Get the name of the program. */
	public static String getProgram() {
		return PROGRAM;
	}
	/** Get the program version as text, e.g. "1.00". */
	public static String getVersion() {
		// {1, 0, 0} gives "1.00", {1, 5, 2} gives "1.05.2" and {2, 12, 0} gives "2.12".
		return VERSION[0] + "." + (VERSION[1] < 10 ? "0" : "") + VERSION[1]
			+ (VERSION[2] != 0 ? "." + VERSION[2] : "");
	}
	/** Get a version as major, minor, patch: VERSION_RSRC the resource files, else the program. */
	public static int[] getVersion(int type) {
		// A copy is returned so callers cannot change the constants.
		return (type == VERSION_RSRC ? VERSION_RSRC_DTD : VERSION).clone();
	}
	/** Get the project the program belongs to. */
	public static String getProject() {
		return "Interactive 3D geometry viewer";
	}
	/** Get the copyright line. */
	public static String getCopyright() {
		return "Copyright (c) " + getAuthors();
	}
	/** Get the authors as one line. */
	public static String getAuthors() {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < AUTHOR.length; i++)
			s.append(i > 0 ? ", " : "").append(AUTHOR[i]);
		return s.toString();
	}
	/** Get the contributors, one a line. */
	public static String[] getContributors() {
		return new String[0];
	}
	/** Get the home page of the program. */
	public static String getHomepage() {
		return "See the README of the distribution";
	}
	/** Get the contact address of the program. */
	public static String getEmail() {
		return "Contact: the maintainers named in the README";
	}

	/** Get the font of a type: 0 text, 1 fixed, 2 menu, 3 header2, 4 header4. */
	public static Font getFont(int type) {
		// type must be 0 to 4. The operating system is determined again on each call.
		return m_font[getOSId()][type];
	}
	/**
	 * Set the font of a type for an operating system; a null name, or style
	 * or size -1, keep that attribute.
	 */
	public static void setFont(int osId, int type, String name, int style, int size) {
		// setFont(OS_LINUX, 0, null, -1, 14) changes only the size of the Linux text font, to 14.
		Font old = m_font[osId][type];
		m_font[osId][type] = new Font(name != null ? name : old.getName(),
			style != -1 ? style : old.getStyle(), size != -1 ? size : old.getSize());
	}

	/** Get the current language. */
	public static String getLanguage() {
		return m_language;
	}
	/** Set the current language; panels made for another language are built anew. */
	public static void setLanguage(String language) {
		// Tables already loaded stay cached; the new language's table is loaded on the next
		// message lookup.
		m_language = language;
	}

	/** Get the text of a message number; warns and gives the number if the table has none. */
	public static String getMessage(int id) {
		// A missing entry returns the number as text, e.g. "10010".
		String text = getMessages().getProperty(String.valueOf(id));
		if (text == null) {
			PsDebug.warning("missing message = " + id);
			return String.valueOf(id);
		}
		return text;
	}
	/**
	 * Get the text of a message number; where the table has no entry the
	 * given text if bDefault is set, else as getMessage(id).
	 */
	public static String getMessage(boolean bDefault, int id, String text) {
		String msg = getMessages().getProperty(String.valueOf(id));
		if (msg != null)
			return msg;
		// Without bDefault, getMessage(id) is used, which warns and returns the number.
		return bDefault ? text : getMessage(id);
	}
	/** Load the message table of the current language on first use. */
	private static synchronized Properties getMessages() {
		// The table is stored before loading, so a missing or unreadable file is warned about once
		// per language and then gives an empty table.
		Properties table = (Properties) m_messages.get(m_language);
		if (table == null) {
			table = new Properties();
			m_messages.put(m_language, table);
			// "de" gives "/jv/object/messages_de.properties", while English has no suffix. The
			// leading "/" resolves from the root of the class path, not from this package.
			String file = MESSAGE_FILE + ("en".equals(m_language) ? "" : "_" + m_language) + ".properties";
			InputStream in = PsConfig.class.getResourceAsStream(file);
			if (in == null) {
				PsDebug.warning("missing message table = " + file);
				return table;
			}
			try {
				// The reader decodes UTF-8, whereas Properties.load on a raw stream reads
				// ISO-8859-1.
				table.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (IOException ex) {
				PsDebug.warning("failed reading message table = " + file, ex);
			}
		}
		return table;
	}
}
