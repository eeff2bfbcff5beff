package jv.loader;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextArea;

import jv.object.PsConfig;
import jv.object.PsDialog;

/**
 * Dialog showing exported data as text where no file may be written, e.g. in an applet,
 * so the user can copy the text into a file of the named extension.
 */
public class PgExport_Dialog extends PsDialog {
	protected TextArea		m_text;
	protected Label			m_label;

	/** Create the dialog. */
	public PgExport_Dialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		setLayout(new BorderLayout());
		m_label = new Label();
		add(m_label, BorderLayout.NORTH);
		// 20 rows by 60 columns.
		m_text = new TextArea(20, 60);
		add(m_text, BorderLayout.CENTER);
		add(getBottomButtons(CLOSE), BorderLayout.SOUTH);
		// Must come after all components are added, since pack sizes the dialog to their preferred
		// sizes.
		pack();
	}

	/** Name the extension of the file the text belongs into. */
	public void setFilenameExtension(String ext) {
		m_label.setText(PsConfig.getMessage(34437)+" ."+ext);
	}

	/** Set the text shown. */
	public void setText(String text) {
		m_text.setText(text);
	}
}
