package jv.object;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;

/**
 * Static utilities: parts of file names, opening files and URLs, creating instances by class name.
 */
public final class PsUtil {

	private PsUtil() {}

	/** Check whether a name is a URL such as "http://..." or "file:...". */
	private static boolean isURL(String name) {
		return name.indexOf("://") > 0 || name.startsWith("file:");
	}

	/** Index of the last directory separator, '/' or '\\', -1 if none. */
	private static int lastSeparator(String name) {
		return Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
	}

	/**
	 * Convert all directory separators to the system's one ('/' in URLs);
	 * if bDirectory is set, a non-empty name ends with a separator.
	 */
	public static String assureFileSeparator(String name, boolean bDirectory) {
		if (name == null)
			return null;
		char sep = isURL(name) ? '/' : File.separatorChar;
		// E.g. on Windows "dir/sub" becomes "dir\sub"; a URL "file:a\b" becomes "file:a/b".
		name = name.replace(sep == '/' ? '\\' : '/', sep);
		// An empty name stays empty.
		if (bDirectory && name.length() > 0 && name.charAt(name.length()-1) != sep)
			name += sep;
		return name;
	}

	/** Check whether a file name is absolute, or a URL. */
	public static boolean isAbsolutePath(String name) {
		return isURL(name) || new File(name).isAbsolute();
	}

	/** Get the directory of a file name including its final separator, "" if it has none. */
	public static String getFilePath(String fileName) {
		// E.g. "a/b/c.txt" gives "a/b/"; "c.txt" gives "" since -1+1 is 0.
		return fileName.substring(0, lastSeparator(fileName)+1);
	}

	/** Get the file name without its directory. */
	public static String getFileName(String fileName) {
		return fileName.substring(lastSeparator(fileName)+1);
	}

	/** Get the extension of a file name without the dot, null if it has none. */
	public static String getFileExtension(String fileName) {
		String name = getFileName(fileName);
		int dot = name.lastIndexOf('.');
		// E.g. "c.tar.gz" gives "gz", "c." gives ""; dots in the directory are ignored.
		return dot < 0 ? null : name.substring(dot+1);
	}

	/** Get the file name without its directory and extension. */
	public static String getFileBaseName(String fileName) {
		String name = getFileName(fileName);
		int dot = name.lastIndexOf('.');
		// E.g. "a/c.tar.gz" gives "c.tar".
		return dot < 0 ? name : name.substring(0, dot);
	}

	/** Get the file name with its directory but without its extension. */
	public static String getFilePathAndBaseName(String fileName) {
		return getFilePath(fileName) + getFileBaseName(fileName);
	}

	/** Create an instance of a class by name using its empty constructor, null if that fails. */
	public static Object newInstance(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception ex) {
			return null;
		} catch (LinkageError er) {
			return null;
		}
	}

	/** Open a file or URL for reading, null if that fails. */
	public static BufferedReader open(String name) {
		try {
			if (isURL(name))
				return new BufferedReader(new InputStreamReader(new URL(name).openStream()));
			return new BufferedReader(new FileReader(name));
		} catch (IOException ex) {
			PsDebug.warning("could not open = " + name, ex);
			return null;
		}
	}

	/** Open a file for writing, creating or replacing it, null if that fails. */
	public static PrintWriter writeFile(String fileName) {
		try {
			// Buffered, so the caller must close or flush the writer or output stays unwritten.
			return new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
		} catch (IOException ex) {
			PsDebug.warning("could not write file = " + fileName, ex);
			return null;
		}
	}
}
