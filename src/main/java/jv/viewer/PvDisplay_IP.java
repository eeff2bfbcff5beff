package jv.viewer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.loader.PgFileDialog;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsSlotLayout;
import jv.project.PgGeometryIf;
import jv.project.PvLightIf;

/**
 * Info panel of the PvDisplay class.
 * The panel allows changing the following display properties:<br>
 * - {@link #m_cAnimation Animation}<br>
 * - {@link #m_cDepthcue Display Depthcue}<br>
 * - {@link #m_cFrame Display Frame}<br>
 * - {@link #m_cGrid Display Grid Plane}<br>
 * - {@link #m_cMagnet Display Magnets}<br>
 * - {@link #m_cAdaptiveSize Adaptive Primitive Size}<br>
 * - {@link #m_cPainters Painters Algorithm}<br>
 * - {@link #m_cZBuffer Use ZBuffer}<br>
 * - {@link #m_cAntiAlias Antialiasing}<br>
 * - {@link #m_cDoubleBuffer Double Buffering}<br>
 * - {@link #m_cClearScreen Clear Screen}<br>
 * - {@link #m_cEdgesOnce Draw Edges Only Once}<br>
 * - {@link #m_cEdgeAura Draw Edge Aura}<br>
 * - {@link #m_cIntegerPick Integer Pick Buffer}<br>
 * - {@link #m_c3DLook 3D Look}<br>
 * - {@link #m_cBack Background Image}<br>
 * - {@link #m_cFront Foreground Image}<br>
 * - {@link #m_cImageFit Image Fit}<br>
 * - {@link #m_listVisible Visible Geometries}<br>
 * - {@link #m_listSelect Selected Geometries}<br>
 * - {@link #m_cSingle Single Selection}<br>
 * - {@link #m_cMultiple Multiple Selection}<br>
 * - {@link #m_bReset Reset button} Reset the viewing transformation<br>
 * - {@link #m_bResetFull Reset all button} Reinitialize the display<br>
 * - {@link #m_bCenter Center button} Center the geometries within the display<br>
 * - {@link #m_bFit Fit button} Fit the geometries into the display<br>
 * - {@link #m_bMerge Merge button} Merge all visible geometries into the
 *   first visible geometry.<br>
 * - {@link #m_bDuplicate Duplicate button} Activate/deactivate duplication mode.
 *   If this mode is activated, a geometry is duplicated
 *   through selection from a list.<br>
 * - {@link #m_bDelete Delete button} Activate/deactivate deletion mode.
 *   If this mode is activated, a geometry is deleted
 *   through selection from a list.<br>
 */
public final class PvDisplay_IP extends PsPanel
					   implements ActionListener, ItemListener {
		
	/**
	 * The display holds onto the manipulated properties themselves.
	 * Thus, all the checkboxes etc. can be set directly in to according
	 * method calls.
	 */
	protected PvDisplay		m_display;
	
	/**
	 * Panel for background and foreground color editing.
	 */
	protected Panel	 m_pColor;
	/**
	 * Panel for width and height editing.
	 */
	protected Panel	 m_pSize;
	
	/**
	 * Checkbox to switch animation on or off.
	 */
	protected Checkbox m_cAnimation;
	/**
	 * Checkbox to display or not display the 'Axes' indicator object.
	 */
	protected Checkbox m_cAxes;
	/**
	 * Checkbox to display or not display the selected image.
	 */
	protected Checkbox m_cShowImage;
	/**
	 * Checkbox to display or not display the 'Bounding Box' indicator object.
	 */
	protected Checkbox m_cBndbox;
	/**
	 * Checkbox to activate or deactivate the display's clear screen mode.
	 */
	protected Checkbox m_cClearScreen;
	/**
	 * Checkbox to activate or deactivate the display's depth cueing.
	 */
	protected Checkbox m_cDepthcue;
	/**
	 * Checkbox to activate or deactivate the display's double buffering mode.
	 */
	protected Checkbox m_cDoubleBuffer;
	/**
	 * Checkbox to activate or deactivate the display's draw 'edge aura' mode.
	 */
	protected Checkbox m_cEdgeAura;
	/**
	 * Checkbox to activate or deactivate the display's draw edges only once mode.
	 */
	protected Checkbox m_cEdgesOnce;
	/**
	 * Checkbox to display or not display the 'frame' indicator object.
	 */
	protected Checkbox m_cFrame;
	/**
	 * Checkbox to display or not display the 'grid' indicator object.
	 */
	protected Checkbox m_cGrid;
	/**
	 * Checkbox to activate or deactivate the display's magnets.
	 */
	protected Checkbox m_cMagnet;
	/**
	 * Checkbox to activate or deactivate the display's painters algorithm.
	 */
	protected Checkbox m_cPainters;
	/**
	 * Checkbox to activate or deactivate the display's z-buffer algorithm.
	 */
	protected Checkbox m_cZBuffer;
	/**
	 * Checkbox to activate or deactivate the display's anti-aliasing.
	 */
	protected Checkbox m_cAntiAlias;
    /**
     * Checkbox to switch on or off the display's integer pick mode.
     */
 	protected Checkbox m_cIntegerPick;
	/**
	 * Checkbox to activate or deactivate the display's keep box aspect
	 * ratio setting.
	 */
	protected Checkbox m_cBoxRatio;
	/**
	 * Checkbox to activate or deactivate the display's 3D look.
	 */
	protected Checkbox m_c3DLook;
	/**
	 * Checkbox to activate or deactivate the display's adaptive primitive size.
	 */
	protected Checkbox m_cAdaptiveSize;
	/**
	 * Checkbox to activate or deactivate display of frames per second.
	 */
	protected Checkbox m_cFps;
	/**
	 * Label to display frames per second.
	 */
	protected Label m_lFps;
	/**
	 * Panel for frames per second editing.
	 */
	protected PsPanel	 m_pFps;
	/**
	 * Set of possible selection mode. Can be single or multiple selection.
	 * This set of choices is mutually exclusive.
	 */
	protected CheckboxGroup m_gSelectionMode;
	/**
	 * Checkbox to switch selection mode to single selection.
	 */
	protected Checkbox m_cSingle;
	/**
	 * Checkbox to switch selection mode to multiple selection.
	 */
	protected Checkbox m_cMultiple;
	/**
	 * List of visible geometries.
	 * Offers as many lines as geometries. Each line contains the name of the
	 * assigned geometry. Multiple lines may be selected.
	 */
	protected List	  m_listVisible;
	/**
	 * List of selected geometries.
	 * Offers as many rows as geometries. Each row contains the name of the
	 * assigned geometry. Only one of the geometries can be selected.
	 */
	protected List	  m_listSelect;
	/**
	 * Status of geometry deleting mode, i.e. mode where you try to delete a
	 * geometry by selection from the list.
	 */
	protected boolean	m_bDeleteMode = false;
	/**
	 * Save the original color of the delete button.
	 */
	private Color	     m_deleteColor;
	/**
	 * Status of geometry duplication mode, i.e. mode where you try to duplicate
	 * a geometry by selection from the list.
	 */
	protected boolean	m_bDuplicateMode = false;
	/**
	 * Save the original color of the duplicate button.
	 */
	private Color	     m_duplicateColor;
	
	/**
	 * Text window to display current image file name, as well as to
	 * change the actual image.
	 */
	protected TextField		m_tImage;
	/**
	 * Currently displayed file name of the image.
	 */
	protected String m_fileName;
	/**
	 * Currently selected directory name of the image.
	 */
	protected String m_dirName;
	/**
	 * Button to select an image from some browser.
	 */
	protected Button m_bBrowse;
	
	/**
	 * Set of choices to define the mode of which image to display or
	 * change. This set of choices is mutually exclusive.
	 */
	protected CheckboxGroup m_gImageMode;
	/**
	 * Choice to switch viewing and selection of the background image.
	 */
	protected Checkbox m_cBack;
	/**
	 * Choice to switch viewing and selection of the foreground image.
	 */
	protected Checkbox m_cFront;
	/**
	 * Choice menu to set the image fit style.
	 */
	protected Choice m_cImageFit;
	/**
	 * Button to center the geometries within the display.
	 */
	protected Button m_bCenter;
	/**
	 * Button to fit the geometries within the display.
	 */
	protected Button m_bFit;
	/**
	 * Button to merge all visible geometries into one object.
	 */
	protected Button m_bMerge;
	/**
	 * Button to toggle the duplication mode.
	 */
	protected Button m_bDuplicate;
	/**
	 * Button to toggle the deletion mode.
	 */
	protected Button m_bDelete;
	/**
	 * Button to reset the view transformation.
	 */
	protected Button m_bReset;
	/**
	 * Button to reinitialize the display settings.
	 */
	protected Button m_bResetFull;
	/**
	 * Cached class object of this class.
	 */
	private static Class classPvDisplay_IP;
	
    
/**
 * Try to duplicate a given geometry. 
 * This routine is only called if the list belonging to the display panel is in
 * duplicate mode and one of its items is activated by selection.
 * The duplication is not allowed for special geometries like axes frame,
 * frame or bounding box.
 * The duplicate geometry is a clone of the one that originally was
 * selected.
 * @param pgi original geometry to be copied.
 */
private void duplicateGeom(PgGeometryIf pgi) {

	// Special geometries such as axes, frame or bounding box are never cloned; duplicate mode
	// stays on so another row can be picked.
	if (m_display.m_specialGeom.contains( pgi)) {
		PsDebug.warning("not allowed to duplicate special geometry");
		return;
	}
	// Create the new named geometry.
	PgGeometryIf pgiNew = (PgGeometryIf) pgi.clone();
	// The object counter is put into the name so repeated copies of the same geometry get distinct
	// names in the lists.
	pgiNew.setName(PsConfig.getMessage(15007)
					+ PsObject.getNumObjects() + "-"
					+ pgi.getName());
	m_display.addGeometry(pgiNew);
	m_display.selectGeometry(pgiNew);
	m_display.update(m_display);
	// Duplicate mode is one-shot and ends after a successful copy.
	m_bDuplicateMode = false;
	m_bDuplicate.setBackground(m_duplicateColor);
	m_bDuplicate.setLabel(PsConfig.getMessage(24287));
}

/**
 * Update the graphical user interface for the known images.
 * The file name box is either filled with the new file name or
 * cleared out. Also the enable state of the box and the image fit
 * choice is decided based on boolean param isToBeShown.
 * @param imageType checkbox distinguishing between foreground and
 * background image.
 * @param isToBeShown Flag to decide about making the GUI editable.
 * @see #m_cBack
 * @see #m_cFront
 */
private void updateGuiOfImage(Checkbox imageType, boolean isToBeShown) {
	// Picks the stored file name and fit style of whichever image the checkbox names; any checkbox
	// other than m_cBack is treated as the foreground.
	String text = "";
	if (imageType == m_cBack) {
		text = m_display.getBackgroundImageFile();
		select( m_cImageFit, m_display.getBackgroundImageFit());
	} else {
		text = m_display.getForegroundImageFile();
		select( m_cImageFit, m_display.getForegroundImageFit());
	}
	// Clear the file name if the image is not shown.
	if (!isToBeShown)
		text = "";
	setText( m_tImage, text);
	
	setEnabled( m_tImage, isToBeShown);		
	setEnabled( m_cImageFit, isToBeShown);		
	// m_bBrowse is null-checked because a derived class may build the panel without a browse
	// button.
	if (m_bBrowse != null)
		setEnabled( m_bBrowse, isToBeShown);	
	
	// Display "Show Image" checkbox accordingly.
	if (m_cShowImage.getState() != isToBeShown) {
		m_cShowImage.setState( isToBeShown);
	}
}
/**
 * Try to delete a given geometry. 
 * This routine is only called if the list belonging to the display panel is in
 * deleting mode and one of its items is activated by selection.
 * Special geometries like grid, axes frame, frame or bounding box are hidden,
 * lights are removed from the display.
 * @param pgi geometry to be removed.
 */
private void deleteGeom(PgGeometryIf pgi) {
	
	if (pgi == null)
		return;

	// Check for special objects, these are only switched off.
	if (m_display.m_specialGeom.get( "xy-grid") == pgi) {
		m_display.showGrid(false);
	}
	else if (m_display.m_specialGeom.get( "axes frame") == pgi) {
		m_display.showAxes(false);
	}
	else if (m_display.m_specialGeom.get( "bndbox") == pgi) {
		m_display.showBndBox(false);
	}
	else if (m_display.m_specialGeom.get( "frame") == pgi) {
		m_display.showFrame(false);
	} else {
		int numLights = m_display.getNumLights();
		boolean bDone = false;
		if (numLights > 0) {
			// Check for all light objects, delete anyway.
			PvLightIf[] lights = m_display.getLights();
			for (int i = 0; i < numLights; i++) {
				if (lights[i] == pgi) {
					bDone = true;
					m_display.removeLight(lights[i]);
					break;
				}
			}
			// numLights holds the count before removal, so 1 means the light just removed was the
			// last one.
			if (bDone && numLights == 1) {
				// Last light has been removed, switch off lighting model and
				// restore the saved depth cue state.
				m_display.setLightingModel(0);
				// Depth cue is only switched back on when it was saved as on; a saved false leaves
				// the current state unchanged.
				if (m_display.m_bSavedDepthcue) { 
					m_display.showDepthcue( m_display.m_bSavedDepthcue);
				}
			}
		}
		// A geometry that matched no light is removed as an ordinary geometry.
		if (!bDone)
			m_display.removeGeometry(pgi);
		// Repaint the display afterwards.
		m_display.update(m_display);
	}
	// Delete mode is one-shot: after any attempt, including on a special geometry, the button
	// returns to its idle colour and label.
	m_bDeleteMode = false;
	m_bDelete.setBackground(m_deleteColor);
	m_bDelete.setLabel(PsConfig.getMessage(24288));
}
/**
 * Construct a display info panel.
 */
public PvDisplay_IP() {	
	// Call init only if exactly this class is instantiated,
	// a derived class has to call init itself.
	if (getClass() == (classPvDisplay_IP != null ? classPvDisplay_IP
                : (classPvDisplay_IP = classForName("jv.viewer.PvDisplay_IP"))))
            init();
}

/* BEGIN Item Listener */
//-----------------------------------------------------------------------------

/**
 * ItemListener interface.
 */
public void itemStateChanged(ItemEvent e) 
{
	// Ignore events as long as no display is attached.
	if (m_display == null)
		return;

	// The handlers below may alter the display's scene defaults as a side effect; the value is
	// saved here and written back after the dispatch so a GUI change never leaves them modified.
	long sceneDefaults = m_display.m_sceneDefaults;

	Object object = e.getSource();
	if (object == m_cAnimation) {
		m_display.setEnabledAnimation(m_cAnimation.getState());
	} else if (object == m_cAxes) {
		m_display.showAxes( m_cAxes.getState());
		m_display.update( m_display.m_currentCamera);
	} else if (object == m_cBndbox) {
		m_display.showBndBox( m_cBndbox.getState());		
		m_display.update( m_display.m_currentCamera);
	} else if (object == m_cClearScreen) {
		m_display.setEnabledClearScreen( m_cClearScreen.getState());
		m_display.update( m_display.m_currentCamera);
	} else if (object == m_cDepthcue) {
		m_display.showDepthcue( m_cDepthcue.getState());
		m_display.update( m_display.m_currentCamera);
	} else if (object == m_cDoubleBuffer) {
		m_display.setEnabledDoubleBuffer(m_cDoubleBuffer.getState());
		m_display.update( m_display.m_currentCamera);
	} else if (object == m_cEdgeAura) {
		m_display.showEdgeAura( m_cEdgeAura.getState());	
		m_display.update( m_display.m_currentCamera);
	} else if (object == m_cEdgesOnce) {
		m_display.showEdgesOnce( m_cEdgesOnce.getState());	
		m_display.update( m_display.m_currentCamera);
	} else if (object == m_cFrame) {
		m_display.showFrame( m_cFrame.getState());
		m_display.update( m_display.m_currentCamera);
	} else if (object == m_cGrid) {
		m_display.showGrid( m_cGrid.getState());
		m_display.update( m_display.m_currentCamera);
	} else if (object == m_cPainters) {
		m_display.setEnabledPainters(m_cPainters.getState());
		m_display.update( m_display.m_currentCamera);
	 	
	} else if (object == m_cZBuffer) {
		m_display.setEnabledZBuffer(m_cZBuffer.getState());		
		// In case ZB is on, disable EdgeAura.
		m_cEdgeAura.setEnabled(!m_display.isEnabledZBuffer());
        m_display.update( m_display);
	} else if (object == m_cAntiAlias) {
		m_display.setEnabledAntiAlias( m_cAntiAlias.getState());		
		m_display.update( m_display.m_currentCamera);
	} else if (object == m_cFps) {
		m_display.m_bFpsEnabled = m_cFps.getState();
		// Enable the sleep time edit panel.
		m_display.m_sleep.setEnabled(m_cFps.getState());
		setText( m_lFps, PsConfig.getMessage(24261));
		if (m_display.m_bFpsEnabled)
			m_display.start();
		else
			m_display.stop();
	}
		
	// Change picking behavior.
	else if (object == m_cSingle) {
		// Paint tag 2048 marks single selection mode; if it is already set the radio event carries
		// no change and nothing is repainted.
		if (m_display.hasPaintTag( 2048L))
			// Selection mode has not been changed, so return.
		return;
		// Set single selection mode.
		m_display.setPaintTag( 2048L, true);
		// Set selected geometry.
		if (m_display.m_currentGeom != null)
			m_display.selectGeometry(m_display.m_currentGeom.getGeometry());
		// Repaint display afterwards.
		m_display.update( m_display);
		
	} else if (object == m_cMultiple) {
		// Without tag 2048 the display is already in multiple selection mode, so the event is a
		// repeat and is ignored.
		if (!m_display.hasPaintTag( 2048L))
			// Selection mode has not been changed, so return.
			return;
		// Set multiple selection.
		m_display.setPaintTag( 2048L, false);
		// Set selected geometry.
		if (m_display.m_currentGeom != null)
			m_display.selectGeometry(m_display.m_currentGeom.getGeometry());
	} 
	
	// Change image properties.
	// Check if user was changing to background image.
	else if (object == m_cBack) {
		// Set Show Image checkbox of this panel according to background state.
		boolean bShow = m_display.isShowingBackgroundImage();
		// Switching between background and foreground only reflects the stored show flag of the
		// chosen image; the image itself is reloaded from its stored file when shown.
		m_cShowImage.setState( bShow);
		// Update the viewer and surrounding GUI.	
		updateImageInDisplay( m_cBack, bShow);		
		updateGuiOfImage( m_cBack, bShow);        
        m_display.update( m_display.m_currentCamera);
	}
	// Check if user was changing to foreground image.
	else if (object == m_cFront) {
		// Set Show Image checkbox of this panel according to foreground state.
		boolean bShow = m_display.isShowingForegroundImage();
		m_cShowImage.setState( bShow);
		// Update the viewer and surrounding GUI.
		updateImageInDisplay( m_cFront, bShow);		
		updateGuiOfImage( m_cFront, bShow);		
		m_display.update( m_display.m_currentCamera);
	} else if (object == m_cImageFit) {
		// The fit index is applied to whichever image is currently chosen in the image mode group.
		if (m_gImageMode.getSelectedCheckbox() == m_cBack) {
			m_display.setBackgroundImageFit( m_cImageFit.getSelectedIndex());	
		} else {
			m_display.setForegroundImageFit( m_cImageFit.getSelectedIndex());
		}
		m_display.update( m_display.m_currentCamera);
	} else if (object == m_cShowImage) {
		// Update the viewer and surrounding GUI.	
		updateImageInDisplay( m_gImageMode.getSelectedCheckbox(),
							 m_cShowImage.getState());
		updateGuiOfImage( m_gImageMode.getSelectedCheckbox(),
						  m_cShowImage.getState());		
		m_display.update( m_display.m_currentCamera);
	
	} else if (object == m_listVisible) {
		// For an AWT List the item of an ItemEvent is the Integer row index, not the label; rows
		// are kept in the same order as getAllGeometryContainers(), so the index addresses gConts
		// directly.
		int index = ((Integer) e.getItem()).intValue();
		// Check for weird index.
		if (index < 0 || m_listVisible.getItemCount() <= index) {
			return;
		}
		// Catch the corresponding geometry.
		PvGeometry[] gConts = m_display.getAllGeometryContainers();
		// Delete and duplicate modes take priority over the normal selection or visibility toggle.
		if (m_bDeleteMode) {	
			deleteGeom( gConts[index].getGeometry());
		} else if (m_bDuplicateMode) {
			duplicateGeom( gConts[index].getGeometry());
		} else {
			// Select the geometry in single selection mode,
			// otherwise toggle its visibility.
			switch (e.getStateChange()) {
				case ItemEvent.SELECTED :
					// In single selection mode a click in the visible list selects the geometry
					// instead of changing its visibility.
					if (m_display.hasPaintTag(2048L)) {
						m_display.selectGeometry(gConts[index].getGeometry());
						break;
					}
					gConts[index].getGeometry().setVisible( true);
					gConts[index].setVisible( true);
					break;
				// Deselection only happens in the multi-select visible list, and it hides both the
				// geometry and its container so the two visibility flags stay in step.
				case ItemEvent.DESELECTED :
					gConts[index].getGeometry().setVisible( false);
					gConts[index].setVisible( false);
				// Falls through from DESELECTED into default, which only breaks; any other state
				// change is ignored.
				default:
				
					 break;
			}
		}
		// Axes and bounding box depend on the set of visible geometries, so they are recomputed
		// after every change from the list.
		if (m_display.isShowingAxes())
			m_display.recomputeAxes();
		if (m_display.isShowingBndBox())
			m_display.recomputeBndBox();
        m_display.update( m_display);
	
	} else if (object == m_listSelect) {
		int index = ((Integer) e.getItem()).intValue();
		// Check for weird index.
		if (index < 0 || m_listSelect.getItemCount() <= index) {
			return;
		}
		PvGeometry[] gConts = m_display.getAllGeometryContainers();
		if (m_bDeleteMode) {	
			deleteGeom( gConts[index].getGeometry());
		} else if (m_bDuplicateMode) {
			duplicateGeom( gConts[index].getGeometry());
		} else {
			switch (e.getStateChange()) {
				case ItemEvent.SELECTED :
					m_display.selectGeometry(gConts[index].getGeometry());
				// Falls through into default; only a SELECTED event changes the selection, a
				// deselect in the single-select list does nothing.
				default:
				
					 break;
			}
		}
		if (m_display.isShowingAxes())
			m_display.recomputeAxes();
		if (m_display.isShowingBndBox())
			m_display.recomputeBndBox();
		m_display.update( m_display);
     } else if (object == m_cIntegerPick) {
        // Paint tag 1073741824 holds the integer pick buffer mode; it is toggled without a repaint
        // because it affects picking only.
        m_display.setPaintTag( 1073741824L, m_cIntegerPick.getState());
	} else if (object == m_cBoxRatio) {
		m_display.setEnabledBoxRatio( m_cBoxRatio.getState());
		m_display.update( m_display);
	} else if (object == m_c3DLook) {
		m_display.setEnabled3DLook( m_c3DLook.getState());
		m_display.update( m_display);
	} else if (object == m_cMagnet) {
		m_display.showMagnet( m_cMagnet.getState());
		m_display.update( m_display.m_currentCamera);
	} else if (object == m_cAdaptiveSize) {
		m_display.setEnabledAdaptiveSize( m_cAdaptiveSize.getState());
		m_display.update( m_display);
	}
	// Restore the scene defaults which may have been changed above.
    m_display.m_sceneDefaults = sceneDefaults;
}
/* END event listener interface */
//-----------------------------------------------------------------------------

/**
 * PsUpdateIf interface
 */
public void setParent(PsUpdateIf object) {
	super.setParent( object);
	// The parent must be a PvDisplay; any other PsUpdateIf type fails this cast.
	m_display = (PvDisplay) object; 
	setTitle(m_display.getName());
	
	// insert the color panels of the background and foreground color
	m_pColor.add( m_display.m_backgroundColor.getInfoPanel());
	m_pColor.add( m_display.m_foregroundColor.getInfoPanel());
	m_pSize.add( m_display.m_width.getInfoPanel());
	m_pSize.add( m_display.m_height.getInfoPanel());
	
	// Insert display timer info panel if available.
	if (m_pFps != null)
		m_pFps.add( m_display.m_sleep.getInfoPanel());
	// The panel gains components after it was laid out, so validate is needed for them to appear.
	validate();
}
/**
 * Reinitialize the items of the GUI from the state of the display.
 * @param parent object that was updated. Usually this is just
 *	the display of this panel.
 * @return status flag telling if parent was supported by this panel.
 */
public boolean update(Object parent) {

	if (m_display == null) {
		PsDebug.warning( "missing display");
		return false;
	} else if (parent == m_display) {
		// Catch display name and set title.
		setTitle(m_display.getName());
	} else {
		// Updates from anything other than the display are passed to the superclass and the GUI is
		// not refreshed.
		return super.update( parent);
	}

	// Update the image states.
	if (m_gImageMode.getSelectedCheckbox() == m_cBack) {
		// Update GUI according to flags stored in the display, but don't
		// perform any real action.
		updateGuiOfImage( m_cBack, m_display.isShowingBackgroundImage());
		// Set Image Fit selector according to background state.
		select( m_cImageFit, m_display.getBackgroundImageFit());
	} else {
		// Update GUI according to flags stored in the display, but don't
		// perform any real action.
		updateGuiOfImage( m_cFront, m_display.isShowingForegroundImage());
	// Set ImageFit selector according to foreground state.
		select( m_cImageFit, m_display.getForegroundImageFit());
	}
	setState( m_cAnimation, m_display.isEnabledAnimation());
	setState( m_cAxes, m_display.isShowingAxes());
	setState( m_cBndbox, m_display.isShowingBndBox());
	setState( m_cClearScreen, m_display.isEnabledClearScreen());
	setState( m_cDepthcue, m_display.isShowingDepthcue());
	setState( m_cDoubleBuffer, m_display.isEnabledDoubleBuffer());
	setState( m_cEdgeAura, m_display.isShowingEdgeAura());
	// In case ZB is on, disable EdgeAura.
	setEnabled( m_cEdgeAura, !m_display.isEnabledZBuffer());
	// Only set the antialias state if it agrees with the saved state.
	if (m_display.isEnabledAntiAlias() == m_display.m_bSaveEnableAntiAlias)
		setState( m_cAntiAlias, m_display.isEnabledAntiAlias());
	setState( m_cEdgesOnce, m_display.isShowingEdgesOnce());
	setState( m_cFrame, m_display.isShowingFrame());
	setState( m_cGrid, m_display.isShowingGrid());
	setState( m_cMagnet, m_display.isShowingMagnet());
	setState( m_cPainters, m_display.isEnabledPainters());
	// Painters algorithm can be changed unless both the fast z-buffer and the z-buffer are on.
	setEnabled( m_cPainters, !m_display.isEnabledFastZBuffer()
							 || !m_display.isEnabledZBuffer());
	setState( m_cZBuffer, m_display.isEnabledZBuffer());
	// Disable ZBuffer checkbox if the display requires a z-buffer.
	setEnabled( m_cZBuffer, !m_display.m_bRequiresZBuffer);
	
	if (m_pFps != null)
		setState( m_cFps, m_display.m_bFpsEnabled);
	
	// Reset selection choices.
	PvGeometry[] gConts = m_display.getAllGeometryContainers();
	PgGeometryIf selected = m_display.getSelectedGeometry();
	// First do selection mode.
	if (m_display.hasPaintTag( 2048L))
		// Set selection mode to single.
		setSelectedCheckbox(m_gSelectionMode, m_cSingle);
	else
		setSelectedCheckbox(m_gSelectionMode, m_cMultiple);

	setState(m_cIntegerPick, m_display.hasPaintTag( 1073741824L));
	setState( m_cBoxRatio, m_display.isEnabledBoxRatio());
    // The box ratio checkbox is enabled exactly when the display has a box ratio; toggling only on
    // mismatch avoids needless calls.
    if (m_cBoxRatio.isEnabled() !=  (m_display.getBoxRatio()!=null))
        m_cBoxRatio.setEnabled(!m_cBoxRatio.isEnabled());
	setState( m_c3DLook, m_display.isEnabled3DLook());
	setState( m_cAdaptiveSize, m_display.isEnabledAdaptiveSize());
	
	// Check whether number of children have changed at all;
	int nCurrentLines = m_listVisible.getItemCount();
	int nNewLines = 0;
	if (gConts != null) {
		nNewLines = gConts.length;
	}
	// Equal counts are not enough; the names are compared row by row, and a single mismatch forces
	// a full rebuild of both lists.
	boolean bEqualLines = (nCurrentLines == nNewLines);
	// Now fill or change the lists with geometries.
	// Check whether to fillup or rewrite the complete list.
	String line;
	if (bEqualLines) {
		for (int i = 0; i < nNewLines; i++) {
			line = m_listVisible.getItem(i);
			if (line == null 
				|| !line.equals(gConts[i].getGeometry().getName())) {
				bEqualLines = false;
				break;
			}
		}
	}
	if (!bEqualLines) {
		// Both lists are rebuilt together so their rows keep the same order as the geometry
		// containers.
		if (nCurrentLines > 0) {
			m_listVisible.removeAll();
			m_listSelect.removeAll();
		}
		for (int i = 0; i < nNewLines; i++) {
			line = gConts[i].getGeometry().getName();
			m_listVisible.add(line);
			m_listSelect.add( line);
		}
	}
	// Finally tag selected and visible geometries.
	for (int i = 0; i < nNewLines; i++) {
		// Only rows whose selection differs from the visibility are touched, so no unnecessary
		// list events are caused.
		if (gConts[i].isVisible() != m_listVisible.isIndexSelected(i)) {
			if (gConts[i].isVisible())
				m_listVisible.select(i);
			else
				m_listVisible.deselect(i);
		}		
		// The selected row is only set, never cleared, here; the single-select list drops its
		// previous selection itself.
		if ((gConts[i].getGeometry() == selected)
			 && !m_listSelect.isIndexSelected(i))
			m_listSelect.select(i);
	}
	return true;
}
/* BEGIN Action Listener */
//-----------------------------------------------------------------------------

/**
 * ActionListener interface.
 */
public void actionPerformed(ActionEvent e) 
{
	// Check if already decoupled from display.
	if (m_display == null)
		return;

	// Check if user was changing image name.
	Object object = e.getSource();
	if (object == m_tImage) { // Image action.
		// Load image from the given file name.
		m_fileName = m_tImage.getText();
		// Surrounding blanks are removed before loading so a typed name with stray spaces still
		// resolves.
		m_fileName = m_fileName.trim();
		Image image = null;			
		// A failed load leaves the current image and stored file name unchanged.
		if ((image = m_display.loadImage( this, m_fileName)) == null) {
			return;
		}
		// Set image according to selected image mode.
		if (m_gImageMode.getSelectedCheckbox() == m_cBack) {
			m_display.setBackgroundImage( image);
			m_display.setBackgroundImageFile(m_fileName);
		} else {
			m_display.setForegroundImage( image);
			m_display.setForegroundImageFile(m_fileName);
		}
		// Display new version.
		m_display.update( m_display.m_currentCamera);
	}
		else if (object == m_bBrowse) {		
			// Outside an application no file dialog is opened; the name typed in the text field is
			// used.
			if (!PsConfig.isApplication())  {
				// In applet mode the file name is taken from the text field.
				m_fileName = m_tImage.getText();
				m_fileName = m_fileName.trim();
			} else {  // Application.
				PgFileDialog fileD = new PgFileDialog( PsConfig.getFrame(), PsConfig.getMessage(24105), FileDialog.LOAD);
				// The first browse starts in the images folder below the code base; later ones
				// reopen the last directory chosen.
				if (m_dirName == null)
					m_dirName = PsConfig.getCodeBase() + "images";	
				fileD.setDirectory(m_dirName);
				fileD.show();
				String fName = fileD.getFile();
				// A cancelled dialog returns a null file name and leaves everything unchanged.
				if (fName == null) {	
					return;
				}
				m_dirName = fileD.getDirectory();
				// The directory from the dialog is joined directly with the file name, so it is
				// expected to end with a separator.
				m_fileName = m_dirName + fName;
				m_fileName = m_fileName.trim();
			}
			Image image = null;
			if ((image = m_display.loadImage( this, m_fileName)) == null) {
				return;
			}
			// Set image according to selected image mode.
			if (m_gImageMode.getSelectedCheckbox() == m_cBack) {
				m_display.setBackgroundImage( image);
				m_display.setBackgroundImageFile(m_fileName);
			} else {
				m_display.setForegroundImage( image);
				m_display.setForegroundImageFile(m_fileName);
			}
			// Show file name of the new image.
			setText( m_tImage, m_fileName);
			// Display new version.
			m_display.update( m_display.m_currentCamera);			
		}
			else if (object == m_bCenter) {
				m_display.center();
				// Inform PvDisplay to update matrices etc.
				m_display.update( m_display.m_currentCamera);
			}
			else if (object == m_bFit) {
				m_display.fit();
				// Inform PvDisplay to update matrices etc.
				m_display.update( m_display.m_currentCamera);
			}
			else if (object == m_bMerge) {
				// Merge all visible geometries together.
				PgGeometryIf[] geoms = m_display.getGeometries();
				PgGeometryIf mainGeom = null;
				// Look for first visible geometry.
				for (int i = 0; i < geoms.length; i++) {
					if (geoms[i].isVisible()) {
						mainGeom = geoms[i];
						break;
					}
				}
				// Check if mainGeometry was allocated.
				if (mainGeom == null) {
					// With no visible geometry the merge does nothing.
					PsDebug.warning( "missing visible geometry.");
					return;
				}
				// Loop now and merge all other visible geometries.
				for (int i = 0; i < geoms.length; i++) {
					if (geoms[i].isVisible() 
						&& geoms[i] != mainGeom) {
						mainGeom.merge(geoms[i]);
						// Remove merged geometry.
						m_display.removeGeometry(geoms[i]);
					}
				}
				// Update the merged geometry.
				mainGeom.update( mainGeom);
				m_display.selectGeometry(mainGeom);
				// repaint the display afterwards.
				m_display.update( m_display);
			}
				else if (object == m_bDuplicate) {
					if (m_bDuplicateMode) {
						m_bDuplicateMode = false;
						m_bDuplicate.setBackground(m_duplicateColor);
						m_bDuplicate.setLabel(PsConfig.getMessage(24287));
					} else {
						m_bDuplicateMode = true;
						// Mark the duplicate button as being active.
						m_duplicateColor = m_bDuplicate.getBackground();
						m_bDuplicate.setBackground( Color.red);
						m_bDuplicate.setLabel(PsConfig.getMessage(24289));
					}
				}
			else if (object == m_bDelete) {
				if (m_bDeleteMode) {
					m_bDeleteMode = false;
					m_bDelete.setBackground(m_deleteColor);
					m_bDelete.setLabel(PsConfig.getMessage(24288));
				} else {
					m_bDeleteMode = true;
					// Mark the delete button as being active.
					m_deleteColor = m_bDelete.getBackground();
					m_bDelete.setBackground( Color.red);
					m_bDelete.setLabel(PsConfig.getMessage(24289));
				}
			}
			else if (object== m_bReset) {
				// Reset only restores the view transformation, while init on the display
				// reinitialises all its settings.
				m_display.reset();
				m_display.update( m_display);
			}
			else if (object== m_bResetFull) {
			m_display.init();
			m_display.update( m_display);
		}
	}
	/* END Action listener interface */
	//--------------------------------------------------------------------------
	
	/**
	 * Helper method to look up a class by its name.
	 */
        private static Class classForName(String className) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                // A missing class for this panel itself is a fatal linkage problem, so it is
                // rethrown as an Error rather than a checked exception.
                throw new NoClassDefFoundError(e.getMessage());
		}
	}
/**
 * Internal auxiliary routine to update all locations of the Display dealing
 * with images.
 * @param imageType checkbox distinguishing between foreground and
 * background image.
 * @param isToBeShown new flag showing image or not.
 * @see #m_cBack
 * @see #m_cFront
 */
private void updateImageInDisplay(Checkbox imageType, boolean isToBeShown) {
	// Set the specified image according to checkbox selection.
	String text = "";
	if (imageType == m_cBack) {
		// The show flag is set first so the display state is right even when the image cannot be
		// loaded below.
		m_display.showBackgroundImage(isToBeShown);
		text = m_display.getBackgroundImageFile();
	} else {
		m_display.showForegroundImage(isToBeShown);
		text = m_display.getForegroundImageFile();
	}
	if (isToBeShown) {  
		// Update from stored file name.
		Image image;
		// The image is reloaded from its stored file name each time it is shown; on a failed load
		// only the show flag is changed.
		if ((image= m_display.loadImage( this, text)) != null) {
			// Set image according to checkbox selection.
			if (imageType == m_cBack) {
				m_display.setBackgroundImage( image);
				m_display.showBackgroundImage(isToBeShown);
			} else {
				m_display.setForegroundImage( image);
				m_display.showForegroundImage(isToBeShown);
			}
		}
	}
}
/**
 * Build the components of this panel.
 */
public void init() {	
	super.init();
	setInsetSize( 4);
	setBorderType(1);
	addTitle("");
	// Add color and size panels.
	m_pColor = new Panel( new GridLayout( 2, 1));
	add( m_pColor);
	m_pSize = new Panel( new GridLayout( 2, 1));
	add( m_pSize);
	addLine(1);

	PsPanel rightPanel = new PsPanel( new GridLayout( 3, 2));
        rightPanel.setInsetSizeHorizontal( 4);
	rightPanel.addSubTitle(PsConfig.getMessage( 24266));
	Container pImageMode = new Panel( new GridLayout( 1, 2));
		m_gImageMode = new CheckboxGroup();
		m_cBack = new Checkbox(PsConfig.getMessage( 24267), m_gImageMode, true);
		m_cBack.addItemListener(this);		
		pImageMode.add( m_cBack);		
		m_cFront = new Checkbox(PsConfig.getMessage( 24268), m_gImageMode, false);
		m_cFront.addItemListener(this);
		pImageMode.add( m_cFront);
	rightPanel.add( pImageMode);

	m_cShowImage = new Checkbox(PsConfig.getMessage( 24037));
	m_cShowImage.addItemListener( this);				
	rightPanel.add( m_cShowImage);

	m_cImageFit = new Choice();
	m_cImageFit.addItemListener(this);
	// The item order defines the fit index passed to the display, so the order must match the
	// display's fit constants.
	m_cImageFit.addItem(PsConfig.getMessage( 24090));
	m_cImageFit.addItem(PsConfig.getMessage( 24236));
	m_cImageFit.addItem(PsConfig.getMessage( 24092));
	m_cImageFit.addItem(PsConfig.getMessage( 24091));
	// Image controls start disabled and are enabled by updateGuiOfImage once an image is shown.
	m_cImageFit.setEnabled( false);
	rightPanel.add( m_cImageFit);

	Container pImageSelect = new Panel( new PsSlotLayout( 3));
		pImageSelect.add("2", new Label(PsConfig.getMessage( 24093)));
		m_bBrowse = new Button(PsConfig.getMessage( 24094));
		m_bBrowse.addActionListener( this);
		pImageSelect.add("1", m_bBrowse);
		m_bBrowse.setEnabled( false);
		rightPanel.add( pImageSelect);

	m_tImage = new TextField();
	m_tImage.addActionListener(this);
	m_tImage.setEnabled( false);
	rightPanel.add( m_tImage);
	add( rightPanel);
	
	addLine(1);
	addSubTitle(PsConfig.getMessage( 24269));
	
	// Add Boolean properties panel.
	PsPanel boolPanel = new PsPanel( new GridLayout( 8, 2));
	boolPanel.setInsetSizeHorizontal( 4);
	add(boolPanel);
	
	// Construct checkboxes and arrange these in rows of two.
	m_cAnimation = new Checkbox(PsConfig.getMessage( 24270));
	m_cAnimation.addItemListener( this);		
	boolPanel.add( m_cAnimation);
	
	// Axes gets a listener but is not added to the grid, so it only reflects state set elsewhere.
	m_cAxes = new Checkbox(PsConfig.getMessage( 24271));
	m_cAxes.addItemListener( this);		
	
	m_cEdgesOnce = new Checkbox(PsConfig.getMessage( 24276));
	m_cEdgesOnce.addItemListener( this);		
	boolPanel.add( m_cEdgesOnce);

	m_cBndbox = new Checkbox(PsConfig.getMessage( 24272));
	m_cBndbox.addItemListener( this);		
	boolPanel.add( m_cBndbox);
	
	m_cDepthcue = new Checkbox(PsConfig.getMessage( 24273));
	m_cDepthcue.addItemListener( this);		
	boolPanel.add( m_cDepthcue);
    
    m_cFrame = new Checkbox(PsConfig.getMessage( 24274));
    m_cFrame.addItemListener( this);		
    boolPanel.add( m_cFrame);

    m_cGrid = new Checkbox(PsConfig.getMessage( 24196));
    m_cGrid.addItemListener( this);		
    boolPanel.add( m_cGrid);

    m_cPainters = new Checkbox(PsConfig.getMessage( 24275));
    m_cPainters.addItemListener( this);		
    boolPanel.add( m_cPainters);

    m_cEdgeAura = new Checkbox(PsConfig.getMessage( 24277));
    m_cEdgeAura.addItemListener( this);		
    boolPanel.add( m_cEdgeAura);

    m_cClearScreen = new Checkbox(PsConfig.getMessage( 24278));
    m_cClearScreen.addItemListener( this);		
    boolPanel.add( m_cClearScreen);

    m_cZBuffer = new Checkbox(PsConfig.getMessage( 24279));
    m_cZBuffer.addItemListener( this);		
    boolPanel.add( m_cZBuffer);

	m_cAntiAlias = new Checkbox(PsConfig.getMessage( 24280));
    m_cAntiAlias.addItemListener( this);		
    boolPanel.add( m_cAntiAlias);

    m_cDoubleBuffer = new Checkbox(PsConfig.getMessage( 24281));
    m_cDoubleBuffer.addItemListener( this);		
    boolPanel.add( m_cDoubleBuffer);

    m_cIntegerPick = new Checkbox(PsConfig.getMessage( 24346));
	m_cIntegerPick.addItemListener( this);		
	boolPanel.add( m_cIntegerPick);

    m_c3DLook = new Checkbox(PsConfig.getMessage( 24419));
    m_c3DLook.addItemListener( this);		
    boolPanel.add( m_c3DLook);
 
    m_cMagnet = new Checkbox(PsConfig.getMessage( 24366));
    m_cMagnet.addItemListener( this);		
    boolPanel.add( m_cMagnet);

	m_cAdaptiveSize = new Checkbox(PsConfig.getMessage( 24420));
    m_cAdaptiveSize.addItemListener( this);		
    boolPanel.add( m_cAdaptiveSize);
	
	// Box ratio is created and listened to but not placed in this panel's layout here.
	m_cBoxRatio = new Checkbox(PsConfig.getMessage( 24347));
	m_cBoxRatio.addItemListener( this);	

	addLine(1);
	// Add Display timer properties panel.
	m_pFps = new PsPanel( new GridLayout( 2, 1));
	add( m_pFps);
	// Append the 'show frames per second' checkbox and its label.
	Container pFps = new Panel( new GridLayout( 1, 2));
		m_cFps = new Checkbox(PsConfig.getMessage( 24282));
		m_cFps.addItemListener(this);
		m_cFps.setFont(PsConfig.getFont( 3));
		m_cFps.setState( false);
		pFps.add( m_cFps);
		m_lFps = new Label(PsConfig.getMessage( 24261));
		pFps.add( m_lFps);
              m_pFps.add( pFps);
	// The display specific sleep panel is appended in setParent.
	// Add selection mode chooser and geometry lists.
	Container pMess = new PsPanel();
	add( pMess);
        PsPanel	pSelection = new PsPanel( new GridLayout( 1, 2));
	pSelection.addSubTitle(PsConfig.getMessage( 24283));

		Container pMode = new Panel( new GridLayout( 1, 2));			
			m_gSelectionMode = new CheckboxGroup();
			// Multiple selection is the initial choice; update later sets the group from paint tag
			// 2048.
			m_cSingle = new Checkbox(PsConfig.getMessage( 24066), m_gSelectionMode,
								   false);
			m_cSingle.addItemListener(this);
			pMode.add( m_cSingle);		
			m_cMultiple = new Checkbox(PsConfig.getMessage( 24067), m_gSelectionMode, 
									 true);
			m_cMultiple.addItemListener(this);
			pMode.add( m_cMultiple);
		pSelection.add( pMode);
	pMess.add( pSelection);
		// Construct a list with selected geometries.
		Container pLists = new PsPanel( new GridLayout( 1, 2));
			Container pSelList = new Panel( new BorderLayout());
			pSelList.add( new Label(PsConfig.getMessage( 24284)), "North");
			// The selection list allows one row, while the visible list allows many, matching
			// single selection and per-geometry visibility.
			m_listSelect = new List( 5, false);
			m_listSelect.addItemListener(this);		
			pSelList.add( m_listSelect, "Center");
		pLists.add( pSelList);
			// Construct a list with visible geometries.
			Container pVisList = new Panel( new BorderLayout());
			pVisList.add( new Label(PsConfig.getMessage( 24285)), "North");
			m_listVisible = new List( 5, true);
			m_listVisible.addItemListener(this);
			pVisList.add( m_listVisible, "Center");		
		pLists.add( pVisList);
	pMess.add( pLists);			
	// Construct buttons and arrange these in two rows.
        PsPanel pButtons = new PsPanel( new GridLayout( 2, 1));
	add(pButtons);
		Container panel = new PsPanel( new FlowLayout());
		pButtons.add( panel);
			m_bMerge = new Button(PsConfig.getMessage( 24286));
			m_bMerge.addActionListener(this);
			panel.add( m_bMerge);
			m_bDuplicate = new Button(PsConfig.getMessage( 24287));
			m_bDuplicate.addActionListener(this);
			panel.add( m_bDuplicate);
			m_bDelete = new Button(PsConfig.getMessage( 24288));
			m_bDelete.addActionListener(this);
			panel.add( m_bDelete);
		panel = new PsPanel( new FlowLayout());
		pButtons.add( panel);
			m_bCenter = new Button(PsConfig.getMessage( 24090));
			m_bCenter.addActionListener( this);
			panel.add( m_bCenter);
			m_bFit = new Button(PsConfig.getMessage( 24236));
			m_bFit.addActionListener( this);
			panel.add( m_bFit);
			m_bReset = new Button(PsConfig.getMessage( 24104));
			m_bReset.addActionListener( this);
			panel.add( m_bReset);
			m_bResetFull = new Button(PsConfig.getMessage( 24421));
			m_bResetFull.addActionListener( this);
			panel.add( m_bResetFull);
	}
}
