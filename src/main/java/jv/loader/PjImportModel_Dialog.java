package jv.loader;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jv.object.PsConfig;
import jv.rsrc.PsJavaView;

/**
 * Modal dialog of the import model project: the user names a geometry file, directly or
 * through a file dialog, and chooses whether the loaded geometries replace those of the
 * display and whether the display options of the file are applied. OK loads the file.
 */
public class PjImportModel_Dialog extends Dialog implements ActionListener {
	protected PjImportModel	m_import;
	protected TextField		m_tFile;
	protected Button		m_bBrowse;
	protected Checkbox		m_cReplace;
	protected Checkbox		m_cLoadCamera;
	protected Label			m_lStatus;
	protected Button		m_bOk;
	protected Button		m_bCancel;

	/** Create the dialog. */
	public PjImportModel_Dialog(Frame frame) {
		// The last argument makes the dialog modal, so showing it blocks until close() disposes
		// it.
		super(frame, PsConfig.getProgram()+": "+PsConfig.getMessage(18005), true);
		setLayout(new BorderLayout());
		// One column with as many rows as components are added.
		Panel center = new Panel(new GridLayout(0, 1));
		Panel file = new Panel(new BorderLayout());
		file.add(new Label(PsConfig.getMessage(34400)), BorderLayout.WEST);
		m_tFile = new TextField(30);
		file.add(m_tFile, BorderLayout.CENTER);
		m_bBrowse = new Button(PsConfig.getMessage(24094));
		m_bBrowse.addActionListener(this);
		file.add(m_bBrowse, BorderLayout.EAST);
		center.add(file);
		m_cReplace = new Checkbox(PsConfig.getMessage(34438));
		center.add(m_cReplace);
		m_cLoadCamera = new Checkbox(PsConfig.getMessage(34439));
		center.add(m_cLoadCamera);
		m_lStatus = new Label();
		center.add(m_lStatus);
		add(center, BorderLayout.NORTH);
		Panel bottom = new Panel(new FlowLayout(FlowLayout.RIGHT));
		m_bOk = new Button(PsConfig.getMessage(34440));
		m_bOk.addActionListener(this);
		bottom.add(m_bOk);
		m_bCancel = new Button(PsConfig.getMessage(10002));
		m_bCancel.addActionListener(this);
		bottom.add(m_bCancel);
		add(bottom, BorderLayout.SOUTH);
		// Closing the window counts as cancel, so the project always ends with a confirm value.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close(PjImportModel.CONFIRM_CANCEL);
			}
		});
	}

	/** Set the import model project the dialog works on. */
	public void setParent(PjImportModel imp) {
		m_import = imp;
	}

	/** Show the settings of the import model project. */
	public boolean update(Object event) {
		// Only the project set by setParent() is handled. Any other event returns false.
		if (m_import == null || event != m_import)
			return false;
		String name = m_import.getFileName();
		// Before the first load, the default geometry file name is proposed.
		if (name == null)
			name = PsJavaView.getFullFileName(PsJavaView.FILE_GEOMETRY);
		m_tFile.setText(name == null ? "" : name);
		m_cReplace.setVisible(m_import.isVisibleReplaceChoice());
		m_cReplace.setState(m_import.isEnabledRemoveGeometry());
		m_cLoadCamera.setState(m_import.isEnabledLoadCamera());
		m_lStatus.setText("");
		return true;
	}

	/** Return PjImportModel.CONFIRM_OK if a file was loaded, else CONFIRM_CANCEL. */
	public int getUserAction() {
		// Requires setParent() first. Meaningful after the dialog closes, since close() stores the
		// choice.
		return m_import.getConfirm();
	}

	/** Handle the buttons: browse for a file, load it on OK, or cancel. */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_bBrowse) {
			PgFileDialog fd = new PgFileDialog(PsConfig.getFrame(), PsConfig.getMessage(18005), FileDialog.LOAD);
			fd.setDirectory(PsJavaView.getDirectory(PsJavaView.FILE_GEOMETRY));
			fd.setExtension("*");
			fd.setVisible(true);
			if (fd.isFileSelected())
				m_tFile.setText(fd.getFullFileName());
		} else if (e.getSource() == m_bOk) {
			// The flags must be stored before load(), which reads them to decide on replacing
			// geometries and applying display options.
			m_import.setEnabledRemoveGeometry(m_cReplace.getState());
			m_import.setEnabledLoadCamera(m_cLoadCamera.getState());
			String name = m_tFile.getText().trim();
			// An empty name is not loaded. On failure the dialog stays open and shows the name in
			// the status line.
			if (name.length() > 0 && m_import.load(name))
				close(PjImportModel.CONFIRM_OK);
			else
				m_lStatus.setText(PsConfig.getMessage(34441)+" = "+name);
		} else if (e.getSource() == m_bCancel) {
			close(PjImportModel.CONFIRM_CANCEL);
		}
	}

	/** Record the user's choice in the project and close. */
	private void close(int confirm) {
		// The choice is stored before dispose() so the caller reads it once the modal dialog
		// returns.
		m_import.setConfirm(confirm);
		setVisible(false);
		dispose();
	}
}
