package jv.rsrc;

import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * About panel of the resource settings: shows program, version, authors and directories,
 * and lets the user change the working directory and the loader settings, which are applied
 * when the dialog holding the panel is confirmed.
 */
public class PsJavaView_IP extends PsPanel implements ActionListener {
	protected PsJavaView	m_jv;
	protected Label			m_lVersion;
	protected Panel			m_pAuthors;
	protected Label			m_lCodeBase;
	protected TextField		m_tWorking;
	protected Checkbox		m_cIdentify;
	protected Checkbox		m_cNeighbour;
	protected Checkbox		m_cNormals;
	protected Checkbox		m_cBackup;

	/** Create the panel. */
	public PsJavaView_IP() {
		super();
		// The components are built once here, and update fills them with the current settings.
		init();
	}

	/** Build the components of the panel. */
	public void init() {
		super.init();
		// The title stays empty until update sets it to the name of the settings.
		addTitle("");
		m_lVersion = new Label();
		add(m_lVersion);
		addSubTitle(PsConfig.getMessage(12017));
		// Zero rows gives one column that grows by one row per author label.
		m_pAuthors = new Panel(new GridLayout(0, 1));
		add(m_pAuthors);
		addSubTitle(PsConfig.getMessage(34443));
		m_lCodeBase = new Label();
		add(m_lCodeBase);
		Panel working = new Panel(new GridLayout(1, 2));
		working.add(new Label(PsConfig.getMessage(34444)));
		m_tWorking = new TextField();
		working.add(m_tWorking);
		add(working);
		addSubTitle(PsConfig.getMessage(34445));
		m_cIdentify		= new Checkbox(PsConfig.getMessage(34446));
		m_cNeighbour	= new Checkbox(PsConfig.getMessage(34447));
		m_cNormals		= new Checkbox(PsConfig.getMessage(34448));
		m_cBackup		= new Checkbox(PsConfig.getMessage(34449));
		add(m_cIdentify);
		add(m_cNeighbour);
		add(m_cNormals);
		add(m_cBackup);
	}

	/** Set the resource settings shown. */
	public void setParent(PsUpdateIf jv) {
		super.setParent(jv);
		// The parent must be a PsJavaView, or the cast throws ClassCastException.
		m_jv = (PsJavaView)jv;
	}

	/** Show the current settings. */
	public boolean update(Object event) {
		// Events from any object other than the settings shown are not handled and return false.
		if (m_jv == null || event != m_jv)
			return false;
		setTitle(m_jv.getName());
		m_lVersion.setText(PsConfig.getProgram()+" v."+PsJavaView.m_version
			+(PsJavaView.m_versionType == null ? "" : " "+PsJavaView.m_versionType));
		// Labels of the previous update are removed, so repeated updates do not pile up authors.
		m_pAuthors.removeAll();
		PsAuthorInfo info = PsJavaView.getAuthorInfo();
		for (int i = 0; info != null && i < info.getNumAuthors(); i++) {
			String[] a = info.getAuthor(i);
			StringBuffer sb = new StringBuffer();
			// Missing fields are skipped and commas only go between present ones, e.g. {"x", "y",
			// null, null, null} gives "x, y".
			for (int j = 0; j < a.length; j++) {
				if (a[j] != null)
					sb.append(sb.length() == 0 ? "" : ", ").append(a[j]);
			}
			m_pAuthors.add(new Label(sb.toString()));
		}
		m_lCodeBase.setText(PsConfig.getMessage(34450)+": "+PsJavaView.getDirectory(PsJavaView.FILE_CODEBASE));
		String dir = PsJavaView.getDirectory(PsJavaView.FILE_WORKING);
		m_tWorking.setText(dir == null ? "" : dir);
		m_cIdentify.setState(PsJavaView.m_bAutoIdentify);
		m_cNeighbour.setState(PsJavaView.m_bAutoNeighbour);
		m_cNormals.setState(PsJavaView.m_bAutoNormals);
		m_cBackup.setState(PsJavaView.isEnabledWorkshopBackup());
		// Lays the panel out again, since the number of author labels may have changed.
		validate();
		return true;
	}

	/** Apply the settings when the dialog is confirmed. */
	public void actionPerformed(ActionEvent e) {
		// Settings are applied only when a PsDialog is confirmed with OK. Cancel or any other
		// source leaves them unchanged.
		if (!(e.getSource() instanceof PsDialog) || ((PsDialog)e.getSource()).getUserAction() != PsDialog.OK)
			return;
		String dir = m_tWorking.getText().trim();
		// An empty field keeps the current working directory instead of setting an empty one.
		if (dir.length() > 0)
			PsJavaView.setDirectory(PsJavaView.FILE_WORKING, dir);
		PsJavaView.m_bAutoIdentify	= m_cIdentify.getState();
		PsJavaView.m_bAutoNeighbour	= m_cNeighbour.getState();
		PsJavaView.m_bAutoNormals	= m_cNormals.getState();
		PsJavaView.setEnabledWorkshopBackup(m_cBackup.getState());
	}

	/** Return title of the dialog showing this panel. */
	public String getDialogTitle() {
		return PsConfig.getMessage(24318)+" "+PsConfig.getProgram();
	}
	/** Return buttons of the dialog showing this panel, see PsDialog. */
	public int getDialogButtons() {
		return PsDialog.OK+PsDialog.CANCEL;
	}
	/** Return size of the dialog showing this panel. */
	public Dimension getDialogSize() {
		int[] size = PsJavaView.getWindowSize(PsJavaView.WINDOW_ABOUT);
		// Entries 2 and 3 of the window size are taken as width and height.
		return new Dimension(size[2], size[3]);
	}
}
