/*
 * An AWT panel that edits one light of a display and manages that display's list of lights.
 * setParent binds the panel to a PvLight and its display, and gives each numeric control its range
 * and default. update(m_light) copies the light's state into the widgets; update from a child
 * control (color, vector panels, numbers) writes values back and calls m_light.update(null). The
 * item and action listeners change the lighting model, light type, switch and visibility, and the
 * selection, and add, duplicate, delete or reset lights through the display. init must run before
 * setParent or update, since both use the widgets it creates.
 */
package jv.viewer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PdColor;
import jv.number.PdVector_IP;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;
import jv.project.PvLightIf;
import jv.vecmath.PdVector;

/**
* Info panel for the light sources of a display.
* 
*/

public class PvLight_IP extends PsPanel implements ActionListener, ItemListener {

       // Fields:
 
protected PvLight				m_light;
/**
 * Display whose lights are listed and edited; set by setDisplay or taken from the light in
 * setParent, and used without a null check in actionPerformed and update.
 */
protected PvDisplay				m_display;

	// General:
protected TextField				m_tName;
/**
 * Toggles the display's lighting model between 1 (on) and 0 (off).
 */
protected Checkbox				m_cLightModel;

	// Add:
protected  List					m_listSelect;
/**
 * The three add buttons work even without a current light; duplicate and delete act on m_light.
 */
protected  Button				m_bAddDefault;
protected  Button				m_bAddMathem;
protected  Button				m_bAdd;
protected  Button				m_bDuplicate;
protected  Button				m_bDelete;

	// Display :
protected  Checkbox				m_cSwitchedOn;
protected  Checkbox				m_cVisible;

	// Color:
protected PdColor				m_color;
/**
 * Info panel of m_color, built in init and added to the colour section.
 */
protected PsPanel				m_pColor;

	// Type:
protected  CheckboxGroup		m_gType;
/**
 * Radio buttons in m_gType map to light type codes: ambient 0, direction 1, point 2, spot 3,
 * shadow 4, head 5, sky 6, and the sky variants 11 to 14. itemStateChanged and update must keep
 * the same mapping.
 */
protected  Checkbox				m_rAmbient;
protected  Checkbox				m_rDirection;
protected  Checkbox				m_rPoint;
protected  Checkbox				m_rSpot;
protected  Checkbox				m_rShadow;
protected  Checkbox				m_rHead;
protected  Checkbox				m_rSky;
protected  Checkbox				m_rSkyCG;
protected  Checkbox				m_rSkyCie5;
protected  Checkbox				m_rSkyMoon;
protected  Checkbox				m_rSkyBlend;


	// Orientation:
protected  PsPanel				m_pOrient;
protected  Checkbox				m_cOrient;
/**
 * Local 3-vectors that the interest and position panels show; update copies the light's vectors
 * into them.
 */
protected  PdVector				m_interest;
protected  PdVector_IP			m_pInterest;
protected  PdVector				m_position;
protected  PdVector_IP			m_pPosition;

/**
 * Numeric light parameters. setParent sets their ranges and defaults, and update(this) reads all
 * of them back. Only intensity and exponent get a panel, and blend gets one only in debug mode.
 */
protected  PuDouble				m_intensity;
protected  PuDouble				m_angle;
protected  PuDouble				m_corona;
protected  PuDouble				m_falloff;
protected  PuDouble				m_exponent;
protected  PuDouble				m_blend;

/**
 * Reset reinitializes the current light; reset-all reinitializes every light of the display.
 */
protected  Button				m_bReset;
protected  Button				m_bResetAll;

/**
* Set new parent display.
*/
protected void setDisplay(PvDisplay display)
{
	// The title is built from message 24310 plus the display name; a null display leaves the title
	// unchanged.
	m_display = display;
	if(m_display != null)
		setTitle(PsConfig.getMessage(24310) + " " +m_display.getName());
}
/**
* Constructor.
*/
public PvLight_IP()
{
	// Runs init only when the object is exactly this class, so a subclass's init is not run before
	// the subclass constructor has finished; a subclass must call init itself.
	if(getClass() == PvLight_IP.class) init();
}
/**
* Handle states of checkboxes.
*/
public void itemStateChanged(ItemEvent e)
{
	// Check display.
	if(m_display == null) {
		// Every branch below needs the display, so without one the event is dropped with a
		// warning.
		PsDebug.warning("missing display in light panel");
		return;
	}
	
	Object source = e.getSource();
	// The lighting-model box is handled before the light check, because switching lighting on with
	// no current light creates the default lights.
	if(source == m_cLightModel) {
		if (m_cLightModel.getState()) {
			m_display.setLightingModel(1);
			if(m_light == null) m_display.createDefaultLights();
		}
		else m_display.setLightingModel(0);
		// Refreshes the display with the current light, which may still be null here.
		m_display.update(m_light);
		return;
	}

	// Check light.
	if(m_light == null) return;

	// Type.
	if      (source == m_rAmbient ) m_light.setLightType(0);
	else if (source == m_rDirection) m_light.setLightType(1);
	else if (source == m_rPoint   ) m_light.setLightType(2);
	else if (source == m_rSpot    ) m_light.setLightType(3);
	else if (source == m_rShadow  ) m_light.setLightType(4);
	else if (source == m_rHead    ) m_light.setLightType(5);
	else if (source == m_rSky     ) m_light.setLightType(6);
	else if (source == m_rSkyCG   ) m_light.setLightType(11);
	else if (source == m_rSkyCie5 ) m_light.setLightType(12);
	else if (source == m_rSkyMoon ) m_light.setLightType(13);
	else if (source == m_rSkyBlend) m_light.setLightType(14);
	else if (source == m_cSwitchedOn ) {
		// Switch and visibility changes update the light and return at once; type changes instead
		// fall through to the shared update at the end of the method.
		m_light.setSwitchedOn(m_cSwitchedOn.getState());
		m_light.update(m_light);
		return;
	}
	else if (source == m_cVisible) {
		m_light.setVisible(m_cVisible.getState());
		m_light.update(m_light);
		return;
	}

	// Check select.
	else if (source == m_listSelect) {
		// Finds the light whose name matches the selected item. With duplicate names the first
		// match is selected; if nothing matches, nothing changes.
		String name= m_listSelect.getSelectedItem();
		PvLightIf[] lightList = m_display.getLights();
		for(int i=0; i<lightList.length; i++) {
			if(name.equals(lightList[i].getName())) {
				m_display.selectLight(lightList[i]);
				m_display.update(m_display);
				return;
			}
		}
		return;
	}
	else return;

	// Update after a type change.
	m_light.update(m_light);
}
/**
* Set parent object to update.
*/
public void setParent(PsUpdateIf pui) {
	
	// A null parent detaches the panel: the light and the list are cleared, but m_display is kept.
	if(pui == null) {
		m_light = null;
		m_listSelect.removeAll();
		super.setParent(null);
		return;
	}
	super.setParent(pui);
	
	// The parent must be a PvLight, or the cast throws ClassCastException.
	m_light = (PvLight) pui;
	m_display = (PvDisplay)m_light.getDisplay();
	if(m_display != null)
		setTitle(PsConfig.getMessage(24310) + " " + m_display.getName());
	
	// Initialize numbers.
	m_intensity.setDefBounds(0.0,   1.0,  0.01, 0.1);
	// Each number gets its range and two step sizes (intensity 0 to 1 by 0.01 and 0.1, angle 0 to
	// 90 by 1 and 10) and a default from the light's m_def fields; init() is called only after
	// both are set.
	m_intensity.setDefValue(m_light.m_defIntensity);
	m_intensity.init();

	m_angle.setDefBounds(0.0, 90.0, 1., 10.);
	m_angle.setDefValue(m_light.m_defAngle);
	m_angle.init();

	m_corona.setDefBounds(0.0, 90.0, 1., 5.);
	m_corona.setDefValue(m_light.m_defCorona);
	m_corona.init();

	m_falloff.setDefBounds(0.0, 100.0, 1., 10.);
	m_falloff.setDefValue(m_light.m_defFalloff);
	m_falloff.init();

	m_exponent.setDefBounds(0.0, 50.0, 1., 10.);
	m_exponent.setDefValue(m_light.m_defExponent);
	m_exponent.init();

	m_blend.setDefBounds(0.0, 20.0, 0.1, 1.);
	m_blend.setDefValue(m_light.m_defBlend);
	m_blend.init();
}
/**
* Update panel if source has changed.
*/
public boolean update(Object event) {
	// Check light.
	if(m_light == null) return true;
	// A null event is ignored and reported as handled.
	if(event == null) return true;

	// Full update.
	if(event == m_light) {
		
		// Update light model setting.
		boolean lightInfo = m_display.getLightingModel()==1;
		// The checkbox is ticked only when the display's lighting model is 1.
		PsPanel.setState(m_cLightModel, lightInfo);

		// Update selection of lights.
		boolean equal = true;
		// The list is rebuilt only when its count or any name at the same index differs from the
		// display's lights. For example, 2 items against 3 lights clears the list and adds all 3
		// names.
		int numLists = m_listSelect.getItemCount();
		int numLights= m_display.getNumLights();
		String item;
		PvLightIf[] lightList = m_display.getLights();
		if(numLists == numLights) {
			for(int i=0; i<numLights; i++) {
				item = m_listSelect.getItem(i);
				if(item == null) { equal = false; break; }
				if(!item.equals(lightList[i].getName())) { equal = false; break; }
			}
		}
		else	equal = false;
		if(!equal) {
			if(numLists > 0) m_listSelect.removeAll();
			for(int i=0; i<numLights; i++) 
				m_listSelect.add(lightList[i].getName());
		}
		// Selects the row of the display's current light; if it is not in the list, the selection
		// is left as is.
		for(int i=0; i<numLights; i++) 
			if(lightList[i] == m_display.m_currentLight)
				m_listSelect.select(i);
		
		// Name.
		PsPanel.setText(m_tName, m_light.getName());
		
		// Display info.
		PsPanel.setState(m_cSwitchedOn, m_light.isSwitchedOn());
		PsPanel.setState(m_cVisible, m_light.isVisible());

		// Light type.
		int type = m_light.getLightType();
		// Interest and position panels are enabled only for directional, point, spot and shadow
		// lights; exponent is enabled only for point and spot.
		switch(type) {
			case 0:		// ambient
				m_gType.setSelectedCheckbox(m_rAmbient);
				PsPanel.setEnabled(m_pInterest, false);
				PsPanel.setEnabled(m_pPosition, false);
				m_exponent.setEnabled(false);
				break;
			case 1:		// directional
				m_gType.setSelectedCheckbox(m_rDirection);
				PsPanel.setEnabled(m_pInterest, true);
				PsPanel.setEnabled(m_pPosition, true);
				m_exponent.setEnabled(false);
				break;
			case 2:		// point source
				m_gType.setSelectedCheckbox(m_rPoint);
				PsPanel.setEnabled(m_pInterest, true);
				PsPanel.setEnabled(m_pPosition, true);
				m_exponent.setEnabled(true);
				break;
			case 3:		// spot
				m_gType.setSelectedCheckbox(m_rSpot);
				PsPanel.setEnabled(m_pInterest, true);
				PsPanel.setEnabled(m_pPosition, true);
				m_exponent.setEnabled(true);
				break;
			case 4:		// shadow
				m_gType.setSelectedCheckbox(m_rShadow);
				PsPanel.setEnabled(m_pInterest, true);
				PsPanel.setEnabled(m_pPosition, true);
				m_exponent.setEnabled(false);
				break;
			case 5:		// head
				m_gType.setSelectedCheckbox(m_rHead);
				PsPanel.setEnabled(m_pInterest, false);
				PsPanel.setEnabled(m_pPosition, false);
				m_exponent.setEnabled(false);
				break;
			case 6:		// sky
				m_gType.setSelectedCheckbox(m_rSky);
				PsPanel.setEnabled(m_pInterest, false);
				PsPanel.setEnabled(m_pPosition, false);
				m_exponent.setEnabled(false);
				break;
			case 11:	// sky CG
				m_gType.setSelectedCheckbox(m_rSkyCG);
				PsPanel.setEnabled(m_pInterest, false);
				PsPanel.setEnabled(m_pPosition, false);
				m_exponent.setEnabled(false);
				break;
			case 12:	// sky CIE
				m_gType.setSelectedCheckbox(m_rSkyCie5);
				PsPanel.setEnabled(m_pInterest, false);
				PsPanel.setEnabled(m_pPosition, false);
				m_exponent.setEnabled(false);
				break;
			case 13:	// sky moon
				m_gType.setSelectedCheckbox(m_rSkyMoon);
				PsPanel.setEnabled(m_pInterest, false);
				PsPanel.setEnabled(m_pPosition, false);
				m_exponent.setEnabled(false);
				break;
			case 14:	// sky blend
				m_gType.setSelectedCheckbox(m_rSkyBlend);
				PsPanel.setEnabled(m_pInterest, false);
				PsPanel.setEnabled(m_pPosition, false);
				m_exponent.setEnabled(false);
				break;
			default:
				// An unknown type leaves the radio buttons and the enabled states as they were.
				PsDebug.warning("unknown type of light, type = "+m_light.getLightType());
				break;
		}
		// Blend is editable only for the sky blend type (14).
		m_blend.setEnabled(m_light.getLightType() == 14);
		
		// Color and parameters.
		m_color.setColor(m_light.getColor());
		// Values are copied into the panel's own vectors before the vector panels are refreshed.
		m_interest.copy(m_light.getInterest());
		m_pInterest.update(m_interest);
		m_position.copy(m_light.getPosition());
		m_pPosition.update(m_position);
		m_intensity.setValue(m_light.getIntensity());
		m_angle.setValue(m_light.getAngle());
		m_corona.setValue(m_light.getCorona());
		m_falloff.setValue(m_light.getFalloff());
		m_exponent.setValue(m_light.getExponent());
		m_blend.setValue(m_light.getBlend());
		return true;
	}

	// Update from inside this panel.
	if(event == this) {
		// An update from the panel itself pushes every value to the light and returns the light's
		// own update result.
		m_light.setColor(m_color.getColor());
		m_light.setInterest(m_pInterest.getVector());
		m_light.setPosition(m_pPosition.getVector());
		m_light.setIntensity(m_intensity.getValue());
		m_light.setAngle(m_angle.getValue());
		m_light.setCorona(m_corona.getValue());
		m_light.setFalloff(m_falloff.getValue());
		m_light.setExponent(m_exponent.getValue());
		m_light.setBlend(m_blend.getValue());
		return m_light.update(null);
	}
	else if(event == m_color) {
		// Each single control pushes only its own value, then lets the light update.
		m_light.setColor(m_color.getColor());
		return m_light.update(null);
	}
	else if(event == m_pInterest) {
		m_light.setInterest(m_pInterest.getVector());
		return m_light.update(null);
	}
	else if(event == m_pPosition) {
		m_light.setPosition(m_pPosition.getVector());
		return m_light.update(null);
	}
	else if(event == m_intensity) {
		m_light.setIntensity(m_intensity.getValue());
		return m_light.update(null);
	}
	else if(event == m_angle) {
		m_light.setAngle(m_angle.getValue());
		return m_light.update(null);
	}
	else if(event == m_corona) {
		m_light.setCorona(m_corona.getValue());
		return m_light.update(null);
	}
	else if(event == m_falloff) {
		m_light.setFalloff(m_falloff.getValue());
		return m_light.update(null);
	}
	else if(event == m_exponent) {
		m_light.setExponent(m_exponent.getValue());
		return m_light.update(null);
	}
	else if(event == m_blend) {
		m_light.setBlend(m_blend.getValue());
		return m_light.update(null);
	}

	// else update from parent class.
	else return super.update(event);

}
/**
* Handle actions of buttons or events of text fields.
*/public void actionPerformed(ActionEvent e) {
	
	// Add buttons fall through to the light check without returning; because the source matches
	// none of the later branches, nothing more happens.
	Object source = e.getSource();
	
	// Add buttons always allowed.
	if(source == m_bAddDefault){
		// Adding lights switches the lighting model on first, so the new lights take effect.
		m_display.setLightingModel(1); 
		m_display.createDefaultLights();
		m_display.update(m_display);
	}
	else if(source == m_bAddMathem) { 
		m_display.setLightingModel(1); 
		m_display.createMathematicaLights();
		m_display.update(m_display);
	}
	else if(source == m_bAdd) {
		// A new light starts as type 2, the point light of the radio mapping; it is added and made
		// current.
		PvLight light = new PvLight(m_display, 2);
		m_display.setLightingModel(1);
		m_display.addLight(light);
		m_display.selectLight(light);
		m_display.update(m_display);
	}
	
	// Check light.
	if(m_light == null) return;
	
	// Buttons depending on light.
	if(source == m_bReset) {
		// Restores the light's initial state, then refreshes this panel through update(m_light).
		m_light.init();
		m_light.update(m_light);
		return;
	}
	else if(source == m_bDuplicate) {
		// The clone's name gets the prefix from message 15025, so it can be told apart in the
		// list; it becomes the selected light.
		PvLight light = (PvLight)m_light.clone();
		light.setName(PsConfig.getMessage(15025)+" "+m_light.getName());
		m_display.addLight(light);
		m_display.selectLight(light);
		m_display.update(m_display);
		return;
	}
	else if(source == m_bDelete){
		// Removes the current light; the display update then refreshes the list and selection.
		m_display.removeLight(m_light);
		m_display.update(m_display);
		return;
	}
	else if(source == m_bResetAll){
		// Reinitialize all lights.
		PvLight[] lightList = (PvLight[])m_display.getLights();
		// The display's light array is cast to PvLight[]; with no lights, nothing is reset. The
		// panel is refreshed once after all lights are reset.
		if(lightList == null || lightList.length == 0) return;
		for(int i=0; i<lightList.length; i++) 
			lightList[i].init();
		m_light.update(m_light);
		return;
	}
	
	else if(source == m_tName) {
		// A TextField fires its action event on Enter, so the name is taken only then.
		m_light.setName(m_tName.getText());
		m_light.update(m_light);
	}
}
/**
* Build panel.
*/
public void init() {
		// Builds every widget in display order; setParent and update rely on these fields
		// existing.
		super.init();		

		this.setInsetSize(4);
		this.setBorderType(1);

		// Info:
		this.add(new PsMultiLineLabel(PsConfig.getMessage(24296)));

		// Display.
		Container cPanel1 = new Panel(new GridLayout(1, 2));
		// The panel title is taken out and placed in a row next to the lighting-model checkbox.
		this.setTitle(PsConfig.getMessage(24242));
		Component title   = this.getTitle();
		title.setFont(PsConfig.getFont(3));
		cPanel1.add(title);
		m_cLightModel= new Checkbox(PsConfig.getMessage(24348));
		m_cLightModel.addItemListener(this);
		cPanel1.add(m_cLightModel);
		this.add(cPanel1);

		Container cPanel = new Panel(new GridLayout(1, 2));
		cPanel.add(new Label(PsConfig.getMessage(24349)));
		// The name field is 7 columns wide.
		m_tName = new TextField("", 7);									// initial width
		m_tName.addActionListener(this);
		cPanel.add(m_tName);
		this.add(cPanel);
		
		// Add a separation line.
		this.addLine(1);
				
		// Visibility:
		{	
			PsPanel thisPanel = new PsPanel(new GridLayout(1,2));
			thisPanel.addTitle(PsConfig.getMessage(24298));
			Container cPanel2 = new Panel(new GridLayout(1, 2));
			m_cSwitchedOn = new Checkbox(PsConfig.getMessage(24299));
			m_cSwitchedOn.addItemListener(this);
			cPanel2.add(m_cSwitchedOn);
			m_cVisible= new Checkbox(PsConfig.getMessage(24300));
			m_cVisible.addItemListener(this);
			cPanel2.add(m_cVisible);
			thisPanel.add(cPanel2);
			this.add(thisPanel);
		}

		// Add type selection.
		int size = 2;
		// Debug mode adds a third grid row for the four extra sky types. The normal 2×3 grid holds
		// five types; the debug grid holds nine.
		if(PsDebug.isDebug()) size=3;
		Container cPanel3 = new Panel(new GridLayout(size,3));
		m_gType = new CheckboxGroup();
		m_rAmbient = new Checkbox(PsConfig.getMessage(24232), m_gType, false);
		m_rAmbient.addItemListener(this);
		cPanel3.add(m_rAmbient);
		m_rDirection = new Checkbox(PsConfig.getMessage(24301), m_gType, false);
		m_rDirection.addItemListener(this);
		cPanel3.add(m_rDirection);
		m_rPoint = new Checkbox(PsConfig.getMessage(24426), m_gType, false);
		m_rPoint.addItemListener(this);
		cPanel3.add(m_rPoint);
		m_rSpot = new Checkbox(PsConfig.getMessage(24303), m_gType, false);
		m_rSpot.addItemListener(this);
		m_rShadow = new Checkbox(PsConfig.getMessage(24304), m_gType, false);
		m_rShadow.addItemListener(this);
		m_rShadow.setEnabled(false);
		// Head is the type selected at start.
		m_rHead = new Checkbox(PsConfig.getMessage(24415), m_gType, true);
		m_rHead.addItemListener(this);
		cPanel3.add(m_rHead);
		m_rSky = new Checkbox(PsConfig.getMessage(24416), m_gType, false);
		m_rSky.addItemListener(this);
		cPanel3.add(m_rSky);
		m_rSkyCG = new Checkbox(PsConfig.getMessage(24422), m_gType, false);
		m_rSkyCG.addItemListener(this);
		if(PsDebug.isDebug())
			cPanel3.add(m_rSkyCG);
		m_rSkyCie5 = new Checkbox(PsConfig.getMessage(24423), m_gType, false);
		m_rSkyCie5.addItemListener(this);
		if(PsDebug.isDebug())
			cPanel3.add(m_rSkyCie5);
		m_rSkyMoon = new Checkbox(PsConfig.getMessage(24424), m_gType, false);
		m_rSkyMoon.addItemListener(this);
		if(PsDebug.isDebug())
			cPanel3.add(m_rSkyMoon);
		m_rSkyBlend = new Checkbox(PsConfig.getMessage(24425), m_gType, false);
		m_rSkyBlend.addItemListener(this);
		if(PsDebug.isDebug())
			cPanel3.add(m_rSkyBlend);
		this.add(cPanel3);

		// Add a separation line.
		this.addLine(1);
				
		// Prepare colour handle.
		{	PsPanel thisPanel = new PsPanel();
			thisPanel.addTitle(PsConfig.getMessage(24305));
			this.add(thisPanel);

			// The color is created with this panel as parent; its changes arrive here as
			// update(m_color).
			m_color = new PdColor(PsConfig.getMessage(24290), this);
			m_pColor = m_color.getInfoPanel();
			thisPanel.add(m_pColor);
		}
		this.addLine(1);
	
		// Prepare vector interface.
		{	m_pOrient = new PsPanel();
			m_pOrient.addTitle(PsConfig.getMessage(24225));
			this.add(m_pOrient);
			
			// Both vector panels have this panel as parent; their edits arrive in update as
			// m_pInterest or m_pPosition.
			m_pInterest= new PdVector_IP();
			m_pInterest.setTitle(PsConfig.getMessage(24227)); 
			m_pInterest.setParent(this);
			m_interest = new PdVector(3);
			m_pInterest.setVector(m_interest);
			m_pOrient.add(m_pInterest);

			m_pPosition= new PdVector_IP();
			m_pPosition.setTitle(PsConfig.getMessage(24225)); 
			m_pPosition.setParent(this);
			m_position = new PdVector(3);
			m_pPosition.setVector(m_position);
			m_pOrient.add(m_pPosition);
		}
		
		// Numeric parameters; only some of them are shown.
		{	m_intensity = new PuDouble(PsConfig.getMessage(24291), this);
			m_pOrient.add(m_intensity.getInfoPanel());

			m_angle= new PuDouble(  PsConfig.getMessage(24292), this);

			m_corona= new PuDouble( PsConfig.getMessage(24293), this);

			m_falloff= new PuDouble( PsConfig.getMessage(24294), this);
			
			m_exponent = new PuDouble(PsConfig.getMessage(24295), this);
			m_pOrient.add(m_exponent.getInfoPanel());

			m_blend = new PuDouble(PsConfig.getMessage(24425), this);
			if(PsDebug.isDebug())
				m_pOrient.add(m_blend.getInfoPanel());

		}
		
		// Prepare list selection.
		{	Container cPanel2 = new PsPanel(new BorderLayout());
			cPanel2.add(new Label(PsConfig.getMessage(24306)), BorderLayout.NORTH);

			// Four visible rows, with single selection only.
			m_listSelect = new List(4, false);
			m_listSelect.addItemListener(this);
			cPanel2.add(m_listSelect, BorderLayout.CENTER);

			this.add(cPanel2);
		}
		
		// Add buttons:
		{	Container cPanel2 = new Panel(new FlowLayout(FlowLayout.CENTER));
			this.add(cPanel2);
			m_bAddDefault = new Button(PsConfig.getMessage(24307));
			m_bAddDefault.addActionListener(this);
			cPanel2.add(m_bAddDefault);
			m_bAddMathem = new Button(PsConfig.getMessage(24308));
			m_bAddMathem.addActionListener(this);
			cPanel2.add(m_bAddMathem);
		}

		// Add buttons:
		{	Container cPanel2 = new Panel(new FlowLayout(FlowLayout.CENTER));
			this.add(cPanel2);
			// These buttons act on the current light, except Add, which creates a new one.
			m_bAdd		= new Button(PsConfig.getMessage(24309));
			m_bAdd.addActionListener(this);
			cPanel2.add(m_bAdd);
			m_bDuplicate= new Button(PsConfig.getMessage(24070));
			m_bDuplicate.addActionListener(this);
			cPanel2.add(m_bDuplicate);
			m_bDelete	= new Button(PsConfig.getMessage(24071));
			m_bDelete.addActionListener(this);
			cPanel2.add(m_bDelete);
			m_bReset	= new Button(PsConfig.getMessage(24104));
			m_bReset.addActionListener(this);
			cPanel2.add(m_bReset);
			m_bResetAll = new Button(PsConfig.getMessage(24237));
			m_bResetAll.addActionListener(this);
			cPanel2.add(m_bResetAll);
		}
		
	}
}
