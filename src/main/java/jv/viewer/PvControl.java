package jv.viewer;

import java.awt.CardLayout;
import java.awt.Component;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsMainFrame;
import jv.object.PsPanel;
import jv.objectGui.PsMultiLineLabel;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.rsrc.PsJavaView;

/**
 * The control frame PvControl is used as inspector panel of the PvViewer.
 * It maintains the different inspector panels, which are supplied by the
 * objects driving this viewer.
 * The PvControl frame can plug in and out the different inspector panels
 * triggered by menu events in the PvViewer menu bar.
 * @see		PvViewer
 */
final class PvControl extends PsMainFrame {

//_____________________________________________________________________ Constants
/**
 * Number of available inspector panels.
 */
private static final int NUM_PANELS  = 15;

/**
 * Internal panel identifier.
 */
private static final int 
PROJECT_ARR      =  0,
INFO_ARR         =  1,
MATERIAL_ARR     =  2,
TEXTURE_ARR      =  3,
VECTOR_ARR       =  4,
LABEL_ARR        =  5,
CONFIG_ARR       =  6,
LIGHT_ARR        =  7,
AXES_ARR         =  8,
AXIS_X_ARR       =  9,
AXIS_Y_ARR       = 10,
AXIS_Z_ARR       = 11,
CAMERA_ARR       = 12,
DISPLAY_ARR      = 13,
DUMMY_ARR        = 14;

/**
 * Names of internal panel to use for the card layout.
 */
protected static final String[] m_panelName = {
	"Project",
	"Info",
	"Material",
	"Texture",
	"Vector",
	"Label",
	"Config",
	"Light",
	"Axis",
	"X-Axis",
	"Y-Axis",
	"Z-Axis",
	"Camera",
	"Display",
	"Dummy"
};

//_____________________________________________________________________ Variables
/**
 * Inspector panels currently added to the inspector, one per position.
 */
protected  PsPanel m_oldPanel[] = new PsPanel[NUM_PANELS];

/**
 * Set true if the panel is outside the control window.
 */
protected  boolean[] m_bPanelOutside = new boolean[NUM_PANELS];

/**
 * Card layout of the inspector panel.
 * Each panel should add its inspector with this name to the frame.
 */
protected  CardLayout  m_crd;

/**
 * Inspector panel to which the shown inspector panel should be added.
 */
protected  PsPanel  m_inspector;

/**
 * Identification of the shown panel.
 * One out of DISPLAY_ARR, INFO_ARR, PROJECT_ARR etc.
 */
protected  int  m_currentPanel_Id;

/**
 * Current panel for the center of the frame.
 * One out of those in m_panelName.
 */
protected  PsPanel  m_currentPanel;

/**
 * First showing flag.
 */
private  boolean  m_firstShowing;

/**
 * The menu bar of this control window.
 */
protected  PvControlMenu  m_menuBar;

/**
 * The parent viewer driving the control window.
 */
protected  PvViewer	m_viewer;

/**
 * The project; if no geometry can be displayed this is displayed instead.
 */
protected  PjProject  m_project;

/**
 * Actual and reference geometry that might be shown.
 */
protected  PgGeometryIf  m_geometry;

/**
 * Actual display that might be shown.
 */
protected  PvDisplayIf  m_display;


//__________________________________________________________________ Constructors
/**
 * Construct PvControl for given parent viewer.
 */
public PvControl(PvViewer viewer) {
	super(PsConfig.getProgram()+" v"+PsConfig.getVersion()+" - "
								 +PsConfig.getMessage(24245), null);
	m_viewer = viewer;

	// Set Viewer as listener, thereby allow for own key events but do not
  // listen to Viewer itself as key events are transferred to components.
	addKeyListener(m_viewer);

	m_firstShowing = true;
	// Start with the dummy position; setVisible searches onward from here on first showing.
	m_currentPanel_Id = DUMMY_ARR;
	// init uses m_viewer to create the menu bar, so the viewer must be set before this call.
	init();
}

//_______________________________________________________________________ Methods
/**
 * Set the association to a given project.
 */
protected void setProject(PjProject project) {
	if (m_project == project)
		return;
	// Remove old panel.
	removeInspectorPanel(PROJECT_ARR);
	m_project = project;
	// Assure panel, only on showing.
	if (!isShowing())
		return;
	// Fallback order after a project change is project, display, geometry material panel, and
	// finally the dummy panel, so the card layout never stays empty.
	boolean assured = false;
	if (!assured && m_project != null)
		assured = showPanelAtPosition(PROJECT_ARR);
	if (!assured && m_display != null)
		assured = showPanelAtPosition(DISPLAY_ARR);
	if (!assured && m_geometry != null)
		assured = showPanelAtPosition(MATERIAL_ARR);
	if (!assured)
		showPanelAtPosition(DUMMY_ARR);
}

/**
 * Get the associated display component.
 */
protected PvDisplayIf getDisplay(){
	return m_display;
}

/**
 * Set the association to a given display.
 */
protected void setDisplay(PvDisplayIf display){
	if (m_display == display)
		return;
	// Remove old panel.
	removeInspectorPanel(DISPLAY_ARR);
	// All display-owned panels are dropped, because they belong to the old display and would
	// otherwise stay in the card layout.
	removeInspectorPanel(CAMERA_ARR);
	removeInspectorPanel(LIGHT_ARR);
	removeInspectorPanel(AXES_ARR);
	removeInspectorPanel(AXIS_X_ARR);
	removeInspectorPanel(AXIS_Y_ARR);
	removeInspectorPanel(AXIS_Z_ARR);
	// Set new display.
	m_display = display;
	// Assure panel, only on showing.
	if (!isShowing())
		return;
	// After a display change the currently selected panel is kept if it can still be shown;
	// otherwise the fallback order is display, project, geometry material panel, dummy.
	boolean assured = reassurePanel(m_currentPanel_Id);
	if (!assured && m_display != null)
		assured = showPanelAtPosition(DISPLAY_ARR);
	if (!assured && m_project != null)
		assured = showPanelAtPosition(PROJECT_ARR);
	if (!assured && m_geometry != null)
		assured = showPanelAtPosition(MATERIAL_ARR);
	if (!assured)
		showPanelAtPosition(DUMMY_ARR);
}

/**
 * Get the menu id associated with the given panel id, or -1 if none.
 */
protected int getMenuIdOfPanel(int panelId) {
	// Maps a panel id (as returned by getPanelId) to the id of its menu item; ids 11 and any
	// unknown id give -1, which setEnabledPanel and isEnabledPanel treat as failure.
	int menuId = -1;
	switch (panelId) {
	case 10:
		menuId = 21;
		break;
	case 12:
		menuId = 220;
		break;
	case 13:
		menuId = 221;
		break;
	case 14:
		menuId = 222;
		break;
	case 15:
		menuId = 223;
		break;
	case 16:
		menuId = 225;
		break;
	case 17:
		menuId = 224;
		break;
	case 18:
		menuId = 23;
		break;
	case 19:
		menuId = 24;
		break;
	case 20:
		menuId = 25;
		break;
	case 21:
		menuId = 26;
		break;
	case 22:
		menuId = 241;
		break;
	case 23:
		menuId = 242;
		break;
	case 24:
		menuId = 243;
		break;
	}
	return menuId;
}

/**
 * Set the associated parent container for the inspector panel.
 */
private void addInspectorPanel(int panelPos, PsPanel panel) {
	if (panel == null)
		return;
	// Adding the same panel again is a no-op; a different panel at the same position first
	// replaces the old card of that name.
	if (m_oldPanel[panelPos] == panel)
		return;
	removeInspectorPanel(panelPos);
	m_oldPanel[panelPos] = panel;
	// The card name is taken from m_panelName, which CardLayout.show later uses to select this
	// panel.
	m_inspector.add(m_panelName[panelPos], panel);
	m_inspector.validate();
}

/**
 * Set the visual state of the object. Either visible or invisible.
 * @param visible true if the frame should be shown, else the frame is hidden.
 */
public void setVisible(boolean visible) {
	if (visible && m_firstShowing) {
		m_firstShowing = false;
		// Get active panel and assure that it is available.
		m_currentPanel = assurePanelAtPosition(m_currentPanel_Id);
		// If the start panel is missing or taken outside, step forward through the positions one
		// by one, wrapping modulo NUM_PANELS, for at most NUM_PANELS tries; from DUMMY_ARR
		// (14) the first tries are 0, 1, 2 and 3.
		if (m_currentPanel == null || m_bPanelOutside[m_currentPanel_Id]) {
			int i = 1;
			do {
				// Deselect missing or outsourced inspector option,
				// everything has been deselected at the beginning.
				setEnabledPanel(getPanelId(m_currentPanel_Id), false);
				// Positions are visited in order, so every position is tried once.
				m_currentPanel_Id = (m_currentPanel_Id+1)%NUM_PANELS;
				m_currentPanel = assurePanelAtPosition(m_currentPanel_Id);
			} while ((m_currentPanel == null || m_bPanelOutside[m_currentPanel_Id])
					  && ++i <= NUM_PANELS);
			// Only a null panel aborts here; if every try found a panel lying outside, the last
			// one tried is still added and shown below.
			if (m_currentPanel == null) {
				PsDebug.error(
						"missing panel = "+m_panelName[m_currentPanel_Id], this);
				return;
			}
		}
		addInspectorPanel(m_currentPanel_Id, m_currentPanel);
		m_crd.show(m_inspector, m_panelName[m_currentPanel_Id]);
		pack();
		// Set to particular size and position of control window.
		int[] windowSize = PsJavaView.getWindowSize(1);
		setLocation  (windowSize[0],windowSize[1]);
		setSize      (windowSize[2],windowSize[3]);
		// Core
		super.setVisible(true);
	}
	// Something else.
	else 
		super.setVisible(visible);
}

/**
 * Get associated menu index of panel at given position.
 */
private static int getPanelId(int panelPos) {
	// Panel ids are not in position order: LABEL_ARR maps to 17 and CONFIG_ARR to 16, and
	// DUMMY_ARR has no id, so it falls through to the warning and -1.
	if (PROJECT_ARR  == panelPos)	return 10;
	else
	if (INFO_ARR     == panelPos) return 12;
	else
	if (MATERIAL_ARR == panelPos)	return 13;
	else
	if (TEXTURE_ARR  == panelPos)	return 14;
	else
	if (VECTOR_ARR 	 == panelPos)	return 15;
	else
	if (LABEL_ARR 	 == panelPos)	return 17;
	else
	if (CONFIG_ARR 	 == panelPos)	return 16;
	else
	if (LIGHT_ARR	 == panelPos)	return 18;
	else
	if (AXES_ARR	 == panelPos) return 19;
	else
	if (AXIS_X_ARR   == panelPos)	return 22;
	else
	if (AXIS_Y_ARR   == panelPos)	return 23;
	else
	if (AXIS_Z_ARR   == panelPos)	return 24;
	else
	if (CAMERA_ARR   == panelPos)	return 20;
	else
	if (DISPLAY_ARR  == panelPos)	return 21;
	else {
		PsDebug.warning("panel not found = "+panelPos);
		return -1;
	}
}

/**
 * Show panel at given position.
 */
protected boolean showPanelAtPosition(int panelPos) {
	// Do not provide the panel to output.
	if (panelPos < 0) {
		PsDebug.warning("wrong panelPos = "+panelPos);
		return false;
	}
	else
	if (m_bPanelOutside[panelPos]) {
		return false;
	}
	// Store for later use.
	m_currentPanel_Id = panelPos;
	// Only on showing.
	if (isShowing()) {
		// Make sure that panel is not null.
		m_currentPanel = assurePanelAtPosition(m_currentPanel_Id);
		if (m_currentPanel == null)
			return false;
		// Check for correct association.
		boolean associated = true;
		Component container = m_currentPanel.getParent();
		// A panel that is showing in some other container was handed out through getPanel; its
		// menu item is enabled again and it is moved back into the card layout, after which the
		// old container must be revalidated.
		if (m_currentPanel.isShowing() && m_inspector != container) {
			associated = false;
			// Enable menu item of the panel that is shown elsewhere.
			setEnabledPanel(getPanelId(m_currentPanel_Id), true);
			PsDebug.warning("Requested panel is not associated to"
						   +" control window", m_currentPanel);
		}
		// Provide new inspector, which is usually associated to display object.
		addInspectorPanel(m_currentPanel_Id, m_currentPanel);
		m_crd.show(m_inspector, m_panelName[m_currentPanel_Id]);
		if (!associated) {
			container.validate();
		}
		// Update the panel, provide an update before selecting the panel.
		m_currentPanel.update(m_currentPanel.getFather());
		return true;
	}
	else
		return true;
}

/**
 * Make sure that object defining each option is kept locally by a
 * variable.
 * @return inspector panel at given position; null if no panel.
 */
private PsPanel assurePanelAtPosition(int panelPos) {
	PsPanel panel = null;
	// Actual panel is already preselected.
	if (m_oldPanel[panelPos] != null) {
		// A cached panel is reused only while it was built for the current language; otherwise it
		// is dropped and fetched again from its owner.
		if (m_oldPanel[panelPos].getLanguage() == PsConfig.getLanguage())
			return m_oldPanel[panelPos];
		else
			m_oldPanel[panelPos] = null;
	}

	// Assure panels.
	switch (panelPos) {
	case DISPLAY_ARR:
		if (m_display == null)
			return null;
		panel = m_display.getInfoPanel();
		break;
	case CAMERA_ARR:
		if (m_display == null)
			return null;
		panel = m_display.getCameraPanel();
		break;
	case LIGHT_ARR:
		if (m_display == null)
			return null;
		// The light and axis panels need the concrete PvDisplay type, so a display given only as
		// PvDisplayIf of another class fails with a ClassCastException at these casts.
		panel = ((PvDisplay) m_display).getLightPanel();
		break;
	case AXES_ARR:
		if (m_display == null)
			return null;
		panel = ((PvDisplay) m_display).getAxisPanel();
		break;
	case AXIS_X_ARR:
		if (m_display == null)
			return null;
		// The axis panels are requested with the same ids that getPanelId assigns to the x, y and
		// z axis positions (22, 23, 24).
		panel = ((PvDisplay) m_display).getAxisPanel(22);
		break;
	case AXIS_Y_ARR:
		if (m_display == null)
			return null;
		panel = ((PvDisplay) m_display).getAxisPanel(23);
		break;
	case AXIS_Z_ARR:
		if (m_display == null)
			return null;
		panel = ((PvDisplay) m_display).getAxisPanel(24);
		break;
	case PROJECT_ARR:
		if (m_project == null)
			return null;
		panel = m_project.getInfoPanel();
		break;
	case INFO_ARR:
		if (m_geometry == null)
			return null;
		panel = m_geometry.assureInspector("Info", "_IP");
		break;
	case MATERIAL_ARR:
		if (m_geometry == null)
			return null;
		panel = m_geometry.assureInspector("Material", "_MP");
		break;
	case TEXTURE_ARR:
		if (m_geometry == null)
			return null;
		panel = m_geometry.assureInspector("Texture", "_TP");
		break;
	case VECTOR_ARR:
		if (m_geometry == null)
			return null;
		panel = m_geometry.assureInspector("Vector", "_VP");
		break;
	case LABEL_ARR:
		if (m_geometry == null)
			return null;
		panel = m_geometry.assureInspector("Label", "_LP");
		break;
	case CONFIG_ARR:
		if (m_geometry == null)
			return null;
		panel = m_geometry.assureInspector("Config", "_CP");
		break;
	// The dummy panel is built anew on every call, since it has no owner to ask and is not tied to
	// project, geometry or display.
	case DUMMY_ARR:
		// Special dummy panel for empty control window.
		panel = new PsPanel();
		panel.setInsetSize(4);
		panel.setBorderType(1);
		panel.addTitle("Empty Control Window");
		String message = PsConfig.getMessage(24365);
		panel.add(new PsMultiLineLabel("\n"+message));
		break;
	default:
		PsDebug.warning("index of panel = "+panelPos + " not found");
		return null;
	}
	if (panel == null)
		return null;
	return panel;
}

/**
 * Set default identifier for panel, reassure the pointers and reactivate
 * menu items. If language changed the former panels are removed as they
 * are kept locally and represented in the wrong language.
 */
protected void setLanguage(String language) {
	// Remove panels that could be out of date.
	int i = 0;
	// Every cached panel is dropped so that assurePanelAtPosition fetches it again in the new
	// language.
	do {
		// Remove panel.
		if (hasInspectorPanel(i))
			removeInspectorPanel(i);
	} while (++i < NUM_PANELS);
	// Window not visible?
	if (!isVisible())
		return;
	// Add new panel of selected type.
	showPanelAtPosition(m_currentPanel_Id);
}

/**
 * Update method of the control window, just react on update events
 * of control menu and triggers the viewer to process it.
 * @param event the observed object, or its product.
 */
public boolean update(Object event) {
	// Just let Viewer handle the event, do not send this event to projects, etc.
	if (m_viewer != null)
		return m_viewer.update(this);
	else
		return false;
}

/**
 * Release the panel with the given panel type.
 */
protected PsPanel releasePanel(int panelId) {
	// Get panel and assure that it is available.
	int panelPos = getPanelPosition(panelId);
	PsPanel panel = assurePanelAtPosition(panelPos);
	if (panel == null)
		return null;
	// Return panel to the control window.
	setEnabledPanel(panelId, true);
	// Clearing the outside mark lets showPanelAtPosition select this panel again.
	m_bPanelOutside[panelPos] = false;
	return panel;
}

/**
 * Set the association to a given geometry.
 */
protected void setGeometry(PgGeometryIf geom) {
	if (m_geometry == geom)
		return;
	// Remove old panels.
	removeInspectorPanel(INFO_ARR);
	removeInspectorPanel(MATERIAL_ARR);
	removeInspectorPanel(TEXTURE_ARR);
	removeInspectorPanel(VECTOR_ARR);
	removeInspectorPanel(LABEL_ARR);
	removeInspectorPanel(CONFIG_ARR);
	// Reset geometry.
	m_geometry = geom;
	// Assure panel, only on showing.
	if (!isShowing())
		return;
	// Same scheme as in setDisplay, but with the geometry material panel tried first.
	boolean assured = reassurePanel(m_currentPanel_Id);
	if (!assured && m_geometry != null)
		assured = showPanelAtPosition(MATERIAL_ARR);
	if (!assured && m_project != null)
		assured = showPanelAtPosition(PROJECT_ARR);
	if (!assured && m_display != null)
		assured = showPanelAtPosition(DISPLAY_ARR);
	if (!assured)
		showPanelAtPosition(DUMMY_ARR);
}

/**
 * Initialize the control frame.
 */
public void init() {
	// Define properties.
	setFont(PsConfig.getFont(0));
	for (int i = 0; i<NUM_PANELS; i++)
		m_bPanelOutside[i] = false;

	// Create inspector panel, it should be resized if larger than main frame.
	m_crd = new CardLayout();
	m_inspector = new PsPanel(m_crd);
	add(m_inspector, "Center");

	// Provide menu bar.
	m_menuBar = m_viewer.newMenuBar(this);
	setMenuBar(m_menuBar);
}

/**
 * Get panel with given panel item and mark it as lying outside the frame.
 */
public PsPanel getPanel(int panelId) {
	// Get panel and assure that it is available.
	int panelPos = getPanelPosition(panelId);
	PsPanel panel = assurePanelAtPosition(panelPos);
	if (panel == null)
		return null;
	// Remove panel.
	setEnabledPanel(panelId, false);
	// The panel stays cached at its position but is marked outside, so the control window will not
	// show it until it is released.
	m_bPanelOutside[panelPos] = true;
	return panel;
}

/**
 * Activate or deactivate panel with given index.
 * @param panelId panel type that should be accessed
 * @param bState true if activate, false if deactivate.
 * @return true on success, false on failure.
 */
protected boolean setEnabledPanel(int panelId, boolean bState) {
	int menuId = getMenuIdOfPanel(panelId);
	if (menuId == -1)
		return false;
	m_viewer.setEnabledMenu(menuId, bState);
	return true;
}

/**
 * Provide panel with given index, but only if it is provided at the frame.
 */
public boolean showPanel(int panelId) {
	return showPanelAtPosition(getPanelPosition(panelId));
}

/**
 * All panels are reassured with regard to their association to the
 * geometry, the viewer or the display.
 * @return true if panel is valid.
 */
private boolean reassurePanel(int panelPos) {
	boolean valid = false;
	// Reassure panels.
	if (m_project != null && panelPos == PROJECT_ARR)
		valid = showPanelAtPosition(PROJECT_ARR);
	else
	if (m_geometry != null && panelPos == INFO_ARR)
		valid = showPanelAtPosition(INFO_ARR);
	else
	if (m_geometry != null && panelPos == MATERIAL_ARR)
		valid = showPanelAtPosition(MATERIAL_ARR);
	else
	if (m_geometry != null && panelPos == TEXTURE_ARR)
		valid = showPanelAtPosition(TEXTURE_ARR);
	else
	if (m_geometry != null && panelPos == VECTOR_ARR)
		valid = showPanelAtPosition(VECTOR_ARR);
	else
	if (m_geometry != null && panelPos == LABEL_ARR)
		valid = showPanelAtPosition(LABEL_ARR);
	else
	if (m_geometry != null && panelPos == CONFIG_ARR)
		valid = showPanelAtPosition(CONFIG_ARR);
	else
	if (m_display != null && panelPos == LIGHT_ARR)
		valid = showPanelAtPosition(LIGHT_ARR);
	else
	if (m_display != null && panelPos == AXES_ARR)
		valid = showPanelAtPosition(AXES_ARR);
	else
	if (m_display != null && panelPos == AXIS_X_ARR)
		valid = showPanelAtPosition(AXIS_X_ARR);
	else
	if (m_display != null && panelPos == AXIS_Y_ARR)
		valid = showPanelAtPosition(AXIS_Y_ARR);
	else
	if (m_display != null && panelPos == AXIS_Z_ARR)
		valid = showPanelAtPosition(AXIS_Z_ARR);
	else
	if (m_display != null && panelPos == CAMERA_ARR)
		valid = showPanelAtPosition(CAMERA_ARR);
	else
	if (m_display != null && panelPos == DISPLAY_ARR)
		valid = showPanelAtPosition(DISPLAY_ARR);
	return valid;
}

/**
 * Tells whether the panel is enabled.
 */
protected boolean isEnabledPanel(int panelId) {
	int menuId = getMenuIdOfPanel(panelId);
	if (menuId == -1)
		return false;
	return m_viewer.isEnabledMenu(menuId);
}

/**
 * Remove an inspector panel from the control panel.
 */
private void removeInspectorPanel(int panelPos) {
	if (!hasInspectorPanel(panelPos))
		return;
	m_inspector.remove(m_oldPanel[panelPos]);
	// Avoid possible later use of the panel.
	m_oldPanel[panelPos] = null;
}

/**
 * Returns true if the inspector contains an inspector panel.
 */
private boolean hasInspectorPanel(int panelPos) {
	if (m_oldPanel[panelPos] == null)
		return false;
	return true;
}

/**
 * Get position index of panel with given id.
 */
private static int getPanelPosition(int panelId) {
	// Inverse of getPanelId; an unknown id returns -1, which showPanelAtPosition rejects, but
	// releasePanel and getPanel pass it on to assurePanelAtPosition, where -1 indexes m_oldPanel
	// and throws.
	if (10 == panelId) 	return PROJECT_ARR;
	else
	if (12 == panelId)   return INFO_ARR;
	else
	if (13 == panelId)		return MATERIAL_ARR;
	else
	if (14 == panelId)		return TEXTURE_ARR;
	else
	if (15 == panelId)		return VECTOR_ARR;
	else
	if (17 == panelId)		return LABEL_ARR;
	else
	if (16 == panelId)		return CONFIG_ARR;
	else
	if (18 == panelId)		return LIGHT_ARR;
	else
	if (19 == panelId)   return AXES_ARR;
	else
	if (22 == panelId)		return AXIS_X_ARR;
	else
	if (23 == panelId)		return AXIS_Y_ARR;
	else
	if (24 == panelId)		return AXIS_Z_ARR;
	else
	if (20 == panelId)		return CAMERA_ARR;
	else
	if (21 == panelId) 	return DISPLAY_ARR;
	else {
		return -1;
	}
}

}
