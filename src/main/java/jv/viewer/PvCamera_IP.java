package jv.viewer;

import java.awt.Choice;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PdVector_IP;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PvCameraIf;
import jv.vecmath.PdVector;

/**
* Info panel of the current camera of a display: projection, interest, view direction,
* up vector, distance, field of view and roll. A change is set on the camera, which
* then updates the display; a change of the view in the display shows in this panel.
*/

public class PvCamera_IP extends PsPanel implements ItemListener {

       // Fields:

protected PvCamera				m_camera;
/**
 * Stays null when the camera's father is no PvDisplay; choosing a projection then does nothing.
 */
protected PvDisplay				m_display;

	// Projection, i.e. the camera type of the display:
protected Choice				m_cProjection;

	// Orientation:
protected PdVector				m_interest;
protected PdVector_IP			m_pInterest;
protected PdVector				m_viewDir;
protected PdVector_IP			m_pViewDir;
protected PdVector				m_upVector;
protected PdVector_IP			m_pUpVector;

protected PuDouble				m_dist;
protected PuDouble				m_fieldOfView;
protected PuDouble				m_roll;

/**
* Constructor.
*/
public PvCamera_IP()
{
	// A subclass calls init() itself once its own fields are ready.
	if(getClass() == PvCamera_IP.class) init();
}
/**
* Select the camera of the chosen projection in the display.
*/
public void itemStateChanged(ItemEvent e)
{
	if(m_display == null) return;
	if(e.getSource() == m_cProjection) {
		// The display hands this panel on to the camera it selects.
		m_display.selectCamera(m_cProjection.getSelectedIndex());
		m_display.update(m_display.getCamera());
	}
}
/**
* Set parent camera to show; its father is the display.
*/
public void setParent(PsUpdateIf pui) {
	super.setParent(pui);
	// The parent must be a PvCamera; any other update target fails with a ClassCastException here.
	m_camera = (PvCamera) pui;
	if(m_camera.getFather() instanceof PvDisplay)
		m_display = (PvDisplay) m_camera.getFather();
	if(m_display != null)
		setTitle(PsConfig.getMessage(34000) + " " + m_display.getName());
}
/**
* Update panel if source has changed.
*/
public boolean update(Object event) {
	// Check camera.
	if(m_camera == null) return true;
	// A null event matches nothing below, so it is ignored.
	if(event == null) return true;

	// Full update.
	if(event == m_camera) {
		// The choice index equals the camera type, as init adds one entry per CAMERA_NAME.
		PsPanel.select(m_cProjection, m_camera.getProjectionMode());
		// The values are copied into the panel's own vectors, and the vector panels then show
		// those copies.
		m_interest.copyArray(m_camera.getInterest());
		m_pInterest.update(m_interest);
		m_viewDir.copyArray(m_camera.getViewDir());
		m_pViewDir.update(m_viewDir);
		m_upVector.copyArray(m_camera.getUpVector());
		m_pUpVector.update(m_upVector);
		m_dist.setValue(m_camera.getDist());
		m_fieldOfView.setValue(m_camera.getFieldOfView());
		// Only the perspective camera has a field of view.
		m_fieldOfView.setEnabled(m_camera.getProjectionMode() == 0);
		m_roll.setValue(m_camera.getRoll());
		return true;
	}

	// Update from inside this panel.
	if(event == m_pInterest)
		m_camera.setInterest(m_pInterest.getVector());
	else if(event == m_pViewDir)
		m_camera.setViewDir(m_pViewDir.getVector());
	else if(event == m_pUpVector)
		m_camera.setUpVector(m_pUpVector.getVector());
	else if(event == m_dist)
		m_camera.setDist(m_dist.getValue());
	else if(event == m_fieldOfView)
		m_camera.setFieldOfView(m_fieldOfView.getValue());
	else if(event == m_roll)
		m_camera.setRoll(m_roll.getValue());
	// else update from parent class.
	else return super.update(event);

	// The camera refreshes its panels and tells the display, which repaints.
	return m_camera.update(m_camera);
}
/**
* Build panel.
*/
public void init() {
		super.init();

		this.setInsetSize(4);
		this.setBorderType(1);

		this.addTitle(PsConfig.getMessage(24238));

		// Projection.
		{	Container cPanel = new Panel(new GridLayout(1, 2));
			cPanel.add(new Label(PsConfig.getMessage(34005)));
			m_cProjection = new Choice();
			// One entry per camera type in CAMERA_NAME order, with consecutive message numbers
			// from 34001, so the selected index is the camera type.
			for(int i=0; i<PvCameraIf.CAMERA_NAME.length; i++)
				m_cProjection.add(PsConfig.getMessage(34001+i));
			m_cProjection.addItemListener(this);
			cPanel.add(m_cProjection);
			this.add(cPanel);
		}
		this.addLine(1);

		// Vectors.
		{	m_pInterest = new PdVector_IP();
			m_pInterest.setTitle(PsConfig.getMessage(24227));
			m_pInterest.setParent(this);
			m_interest = new PdVector(3);
			// The vector panel edits the panel's own vector; the camera sees the value only when
			// update passes it on.
			m_pInterest.setVector(m_interest);
			this.add(m_pInterest);

			m_pViewDir = new PdVector_IP();
			m_pViewDir.setTitle(PsConfig.getMessage(34006));
			m_pViewDir.setParent(this);
			m_viewDir = new PdVector(3);
			m_pViewDir.setVector(m_viewDir);
			this.add(m_pViewDir);

			m_pUpVector = new PdVector_IP();
			m_pUpVector.setTitle(PsConfig.getMessage(34007));
			m_pUpVector.setParent(this);
			m_upVector = new PdVector(3);
			m_pUpVector.setVector(m_upVector);
			this.add(m_pUpVector);
		}
		this.addLine(1);

		// Numbers.
		{	m_dist = new PuDouble(PsConfig.getMessage(24228), this);
			// These bounds apply only to the panel; the camera itself accepts any positive
			// distance.
			m_dist.setDefBounds(0.01, 20., 0.01, 1.);
			m_dist.init();
			this.add(m_dist.getInfoPanel());

			// At 1 the eye would reach the camera position, see PvCamera.setFieldOfView.
			m_fieldOfView = new PuDouble(PsConfig.getMessage(34008), this);
			// 0.01 to 0.99 stays inside the open range (0,1) that setFieldOfView accepts.
			m_fieldOfView.setDefBounds(0.01, 0.99, 0.01, 0.1);
			m_fieldOfView.init();
			this.add(m_fieldOfView.getInfoPanel());

			m_roll = new PuDouble(PsConfig.getMessage(34009), this);
			// -180 to 180 covers the range that getRoll returns.
			m_roll.setDefBounds(-180., 180., 1., 10.);
			m_roll.init();
			this.add(m_roll.getInfoPanel());
		}
	}
}
