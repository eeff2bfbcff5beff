package jv.loader;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;

/**
 * File dialog for geometry, display option, image and other files which shows the files
 * of one extension and adds the extension to a file name chosen for saving.
 */
public class PgFileDialog extends FileDialog {
	/** Extension of the files, "*" for all files. */
	protected String		m_extension		= "*";

	/**
	 * Create dialog.
	 * @param mode FileDialog.LOAD or FileDialog.SAVE.
	 */
	public PgFileDialog(Frame parent, String title, int mode) {
		super(parent, title, mode);
	}

	/** Set extension of the files shown, "*" for all files. */
	public void setExtension(String ext) {
		m_extension = ext;
		// Null or "*" removes the filter and shows all files.
		if (ext == null || ext.equals("*")) {
			setFilenameFilter(null);
			return;
		}
		// Lower case on both sides, so "JVX" and "jvx" match the same files.
		final String suffix = "."+ext.toLowerCase();
		setFilenameFilter(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Directories always pass, so they stay listed for navigation.
				return name.toLowerCase().endsWith(suffix) || new File(dir, name).isDirectory();
			}
		});
		// The wildcard name is only preset if no name is set yet.
		if (getMode() == SAVE && getFile() == null)
			setFile("*"+suffix);
	}

	/** Return whether a file was chosen. */
	public boolean isFileSelected() {
		return getFile() != null;
	}

	/**
	 * Return directory and name of the file chosen, null if none. On saving, the extension is
	 * added to a name without it.
	 */
	public String getFullFileName() {
		String file = getFile();
		if (file == null)
			return null;
		// The extension is appended unless the name already ends with it, ignoring case. "shape"
		// becomes "shape.jvx", while "SHAPE.JVX" stays unchanged.
		if (getMode() == SAVE && m_extension != null && !m_extension.equals("*")
			&& !file.toLowerCase().endsWith("."+m_extension.toLowerCase()))
			file += "."+m_extension;
		String dir = getDirectory();
		// Without a directory, only the name is returned.
		return dir == null ? file : new File(dir, file).getPath();
	}
}
