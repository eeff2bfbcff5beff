package jv.rsrc;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

import jv.loader.PsXmlLoader;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;

/**
 * Licence information read from a licence file, an XML file
 * &lt;jv-lic&gt;&lt;id/&gt;&lt;type/&gt;&lt;licensee/&gt;&lt;/jv-lic&gt;. Whether a licence is valid is
 * checked by the viewer, this class only reads and shows the information.
 */
public class PsLicense extends PsObject {
	/** Licence id, null if no licence was read. */
	protected String		m_id;
	/** Licence type, "evaluation" unless a licence file tells otherwise. */
	protected String		m_type			= "evaluation";
	/** Name of the licensee, null if no licence was read. */
	protected String		m_licensee;

	/** Create licence information without licence. */
	public PsLicense() {
		setName("License");
	}

	/** Return licence id, null if none was read. */
	public String getLicenseId() {
		return m_id;
	}
	/** Return licence type. */
	public String getLicenseType() {
		return m_type;
	}
	/** Return the licensee, null if none was read. */
	public String getLicensee() {
		return m_licensee;
	}

	/**
	 * Read a licence file.
	 * @return false if the file could not be read or is no licence file.
	 */
	public boolean read(String fileName) {
		PsXmlSrc src = PsXmlLoader.read(fileName);
		// A file that cannot be read returns false and leaves the current licence data unchanged.
		if (src == null)
			return false;
		PsXmlNode root = src.getRootNode();
		// A root other than jv-lic is rejected before any field is read, so the previous data
		// stays.
		if (root == null || !"jv-lic".equals(root.getType())) {
			PsDebug.warning("missing <jv-lic> element, not a license file = "+fileName);
			return false;
		}
		// Id and licensee are always replaced by what the file holds. Type replaces the current
		// one only if present, so a file without a type keeps "evaluation" or the previous type.
		m_id		= PsXmlSrc.getRsrc(root, "id");
		m_licensee	= PsXmlSrc.getRsrc(root, "licensee");
		String type	= PsXmlSrc.getRsrc(root, "type");
		if (type != null)
			m_type = type;
		return true;
	}

	/** Show the licence information in a dialog. */
	public void showInfoPanel() {
		PsDialog dial = new PsDialog(PsConfig.getFrame(), PsConfig.getProgram()+": "+PsConfig.getMessage(34434), true);
		dial.setLayout(new BorderLayout());
		// Three rows, each a label and its value.
		Panel info = new Panel(new GridLayout(3, 2));
		info.add(new Label(PsConfig.getMessage(34451)));
		// A missing id or licensee shows a placeholder message instead of null.
		info.add(new Label(m_id == null ? PsConfig.getMessage(24264) : m_id));
		info.add(new Label(PsConfig.getMessage(34452)));
		info.add(new Label(m_type));
		info.add(new Label(PsConfig.getMessage(34453)));
		info.add(new Label(m_licensee == null ? PsConfig.getMessage(24264) : m_licensee));
		dial.add(info, BorderLayout.CENTER);
		dial.add(dial.getBottomButtons(PsDialog.CLOSE), BorderLayout.SOUTH);
		dial.pack();
		dial.setVisible(true);
	}
}
