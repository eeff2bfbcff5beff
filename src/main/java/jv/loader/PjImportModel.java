package jv.loader;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;

/**
 * Project importing geometry files. Loaded geometries are added to the parent project if one
 * is set, else to this project and thus to its displays. The project holds an element set
 * from the start which a loaded element set of the same dimension fills.
 */
public class PjImportModel extends PjProject {
	/** Import confirmed by the user. */
	public static final int		CONFIRM_OK		= 0;
	/** Import cancelled by the user. */
	public static final int		CONFIRM_CANCEL	= 1;

	/** Geometries loaded, or the initial element set. */
	protected PgGeometry[]			m_geom;
	/** Number of geometries loaded. */
	protected int					m_numGeom;
	/** Name of file loaded last. */
	protected String				m_fileName;
	/** Display options of the file loaded last, null if it had none. */
	protected PvDisplayOption[]		m_displayOption;
	/** Project which receives the loaded geometries, null to keep them in this project. */
	protected PjProject				m_parentProject;
	/** Flag: apply display options of a loaded file to the current display. */
	protected boolean				m_bLoadCamera;
	/** Flag: loaded geometries replace the geometries of the display. */
	protected boolean				m_bRemoveGeometry;
	/** Flag: the dialog offers to replace the geometries of the display. */
	protected boolean				m_bVisibleReplace;
	/** CONFIRM_OK or CONFIRM_CANCEL. */
	protected int					m_confirm		= CONFIRM_CANCEL;

	/** Create the project with an empty element set. */
	public PjImportModel() {
		super("Import Model");
		// Starts with an empty 3-dimensional element set, so getGeometry() has something to return
		// and the first load has an element set to fill.
		m_geom = new PgGeometry[] {new PgElementSet(3)};
	}

	/**
	 * Load a geometry file and add its geometries to the parent project, or to this project.
	 * @return false if loading failed.
	 */
	public boolean load(String fileName) {
		PgLoader loader = new PgLoader();
		// If earlier geometries are kept, a fresh element set goes to the loader so they are not
		// overwritten. Otherwise, with nothing loaded yet or replace on, the current geometries
		// are handed over to be filled.
		PgGeometry[] geom = loader.loadGeometry(m_numGeom > 0 && !m_bRemoveGeometry ? new PgGeometry[] {new PgElementSet(3)} : m_geom, fileName);
		// On failure nothing is changed, so the file name, geometries and display options of the
		// previous load remain.
		if (geom == null) {
			PsDebug.warning("failed loading file = "+fileName);
			return false;
		}
		m_fileName		= fileName;
		m_geom			= geom;
		m_numGeom		= geom.length;
		m_displayOption	= loader.getDisplayOptions();
		// Without a parent project the geometries go into this project, and selection and fitting
		// are left to the viewer.
		PjProject target = m_parentProject != null ? m_parentProject : this;
		PvDisplayIf disp = target.getDisplay();
		// Into a project the import replaces, selects and fits here; else the viewer does it.
		if (m_parentProject != null && m_bRemoveGeometry && disp != null) {
			// Clears both the parent project's list and every geometry still registered in the
			// display, so only the newly loaded ones are shown.
			m_parentProject.removeGeometries();
			PgGeometryIf[] old = disp.getGeometries();
			// The display may report null when it holds no geometries.
			for (int i = 0; old != null && i < old.length; i++)
				disp.removeGeometry(old[i]);
		}
		for (int i = 0; i < geom.length; i++)
			target.addGeometry(geom[i]);
		if (m_parentProject != null && disp != null) {
			// Selects the first geometry of the file just loaded.
			disp.selectGeometry(geom[0]);
			disp.fit();
		}
		// Only the first set of display options of the file is applied to the display.
		if (m_bLoadCamera && m_displayOption != null && m_displayOption[0] != null && disp != null)
			m_displayOption[0].configure(disp);
		// The display passes itself as the event, which makes it redraw.
		if (disp != null)
			disp.update(disp);
		return true;
	}

	/** Remove the loaded geometries from this project and its displays. */
	public void removeGeometries() {
		super.removeGeometries();
		// Restores a fresh element set and a zero count, so the next load fills that set instead
		// of the removed geometries.
		m_geom		= new PgGeometry[] {new PgElementSet(3)};
		m_numGeom	= 0;
	}

	/** Detach a display from this project, leaving its geometries in it. */
	public void removeDisplay(PvDisplayIf display) {
		// Only the display list and the current display are cleared. The geometries stay in this
		// project.
		m_displays.removeElement(display);
		if (m_display == display)
			m_display = null;
	}

	/** Return the first geometry, the initial element set before a file was loaded. */
	public PgGeometry getGeometry() {
		return m_geom[0];
	}
	/** Return a loaded geometry. */
	public PgGeometry getGeometry(int i) {
		// Valid for i in [0, getNumGeometries()). Before any load only index 0, the initial
		// element set, exists.
		return m_geom[i];
	}
	/** Return number of geometries loaded. */
	public int getNumGeometries() {
		return m_numGeom;
	}
	/** Return name of the file loaded last, null if none. */
	public String getFileName() {
		return m_fileName;
	}
	/** Return display options of the file loaded last, null if it had none. */
	public PvDisplayOption[] getDisplayOption() {
		return m_displayOption;
	}
	/** Set project which receives the loaded geometries. */
	public void setParentProject(PjProject project) {
		m_parentProject = project;
	}
	/** Set whether display options of a loaded file are applied to the current display. */
	public void setEnabledLoadCamera(boolean flag) {
		m_bLoadCamera = flag;
	}
	/** Return whether display options of a loaded file are applied to the current display. */
	public boolean isEnabledLoadCamera() {
		return m_bLoadCamera;
	}
	/** Set whether loaded geometries replace the geometries of the display. */
	public void setEnabledRemoveGeometry(boolean flag) {
		m_bRemoveGeometry = flag;
	}
	/** Return whether loaded geometries replace the geometries of the display. */
	public boolean isEnabledRemoveGeometry() {
		return m_bRemoveGeometry;
	}
	/** Set whether the dialog offers to replace the geometries of the display. */
	public void setVisibleReplaceChoice(boolean flag) {
		m_bVisibleReplace = flag;
	}
	/** Return whether the dialog offers to replace the geometries of the display. */
	public boolean isVisibleReplaceChoice() {
		return m_bVisibleReplace;
	}
	/** Return CONFIRM_OK if the user confirmed the import, else CONFIRM_CANCEL. */
	public int getConfirm() {
		return m_confirm;
	}
	/** Set CONFIRM_OK or CONFIRM_CANCEL. */
	public void setConfirm(int confirm) {
		m_confirm = confirm;
	}
}
