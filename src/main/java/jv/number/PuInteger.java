package jv.number;

import java.awt.Color;

import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * Definition of an integer field. <br>
 * This class contains an integer number with bounds and increments
 * and handles its modification and the update of its panels.
 *
 */

public final 
class PuInteger extends PsObject {
	
	////////////////////////////////////////////////////////////////////////
	// System Variables
	////////////////////////////////////////////////////////////////////////
	
	/**
	 * Define interface variables background color.
	 */
	protected Color             m_backgroundColor;
	/**
	 * Holds the color most recently given to setBackground, alongside the current background
	 * color.
	 */
	protected Color             m_backgroundColorDef;

	/** Default field */
	private int m_defValue = 0;
	/** Default field */
	private int m_defMinimum = -10;
	/** Default field */
	private int m_defMaximum = 10;
	/** Default field */
	private int m_defLineIncr = 1;
	/** Default field */
	private int	m_defPageIncr = 10;
	
	/** value */
	protected int m_value;
	/** value */
	protected int m_minimum;
	/** value */
	protected int m_maximum;
	/** value */
	protected int m_lineIncr;
	/** value */
	protected int	m_pageIncr;
	
	/** Enables/disables user editing. */
	protected boolean m_enabled = true;
	/** Enables/disables configuration button. */
	protected boolean m_bEnabledConfigButton = true;

	////////////////////////////////////////////////////////////////////////
	// Update and Event Support
	////////////////////////////////////////////////////////////////////////

	
	/**
	 * Check if configuration button is enabled.
	 */
	public boolean  isEnabledConfigButton() {
		return m_bEnabledConfigButton;
	}

	/** Set the value of this variable, enlarging the bounds if necessary.
	 * @param value value to set.
	 */
	public void setValue(int value) {
		// Widening the bounds first keeps the value from being clamped in setValueFromPanel.
		enlargeBounds(value);
		setValueFromPanel(value, this);
	}
	
	/** Return the current value of this variable.
	 * @return current value.
	 */
	public int getValue() {
		return m_value;
	}
	
	/** Return the lower bound.
	 * @return lower bound.
	 */
	public int getMin() {
		return m_minimum;
	}
	
	/**
	 * Check if variable is enabled i.e. user editing allowed.
	 */
	public boolean isEnabled() {
		return m_enabled;
	}

	/**
	 * Get the Background Color.
	 * @return background color.
	 */
	public Color getBackground() {
		return m_backgroundColor;
	}
	
	/**
	 * Parameterized constructor without parent.
	 * @param title The name of this variable.
	 */
	public PuInteger(String title) {
		this(title, null);
	}
	
	/**
	 * Parameterized constructor.
	 * @param title The name of this variable.
	 * @param pui parent to this object which should be updated.
	 */
	public PuInteger(String title, PsUpdateIf pui) {
		// The second tag is set right after the first, so both tags are applied.
		setTag(4);
		setTag(7);
		setParent(pui);
		setName(title);
		init();
	}
	
	/**
	 * Return the default Page Increment value.
	 * @return default Page Increment value.
	 */
	public int getDefPageIncr() {
		return m_defPageIncr;
	}

	/**
	 * Set all fields to the rounded weighted sum of the fields of two integers.
	 */
	public void blend(double factorThis, PuInteger num1, double factor1, PuInteger num2) {
		// Adding 0.5 before taking the floor rounds half up, e.g. 2.5 gives
		// 3 and -2.5 gives -2. Note that factorThis weights num1, not this object.
		m_defValue    = (int) Math.floor(factorThis*num1.m_defValue    + factor1*num2.m_defValue    + 0.5);
		m_defMinimum  = (int) Math.floor(factorThis*num1.m_defMinimum  + factor1*num2.m_defMinimum  + 0.5);
		m_defMaximum  = (int) Math.floor(factorThis*num1.m_defMaximum  + factor1*num2.m_defMaximum  + 0.5);
		m_defLineIncr = (int) Math.floor(factorThis*num1.m_defLineIncr + factor1*num2.m_defLineIncr + 0.5);
		m_defPageIncr = (int) Math.floor(factorThis*num1.m_defPageIncr + factor1*num2.m_defPageIncr + 0.5);
		m_value       = (int) Math.floor(factorThis*num1.m_value       + factor1*num2.m_value       + 0.5);
		m_minimum     = (int) Math.floor(factorThis*num1.m_minimum     + factor1*num2.m_minimum     + 0.5);
		m_maximum     = (int) Math.floor(factorThis*num1.m_maximum     + factor1*num2.m_maximum     + 0.5);
		m_lineIncr    = (int) Math.floor(factorThis*num1.m_lineIncr    + factor1*num2.m_lineIncr    + 0.5);
		m_pageIncr    = (int) Math.floor(factorThis*num1.m_pageIncr    + factor1*num2.m_pageIncr    + 0.5);
		// The blended fields are not checked against each other, so the value may lie outside the
		// blended bounds.
		updatePanels(this);
	}
	
	/** Set the Background Color.
	 * @param color background color.
	 */
	public void setBackground(Color color) {
		m_backgroundColorDef = color;
		m_backgroundColor    = color;
	}

	/**
	 * Set default bounds of this variable.
	 */
	public void setDefBounds(int minimum, int maximum, int lineIncr, int pageIncr) {
		m_defMinimum  = minimum;
		m_defMaximum  = maximum;
		// Swap bounds if inverse order given.
		if (m_defMaximum < m_defMinimum) {
			int hv = m_defMinimum;
			m_defMinimum  = m_defMaximum;
			m_defMaximum  = hv;
		}
		// Check for reasonable line increment.
		if (lineIncr > m_defMaximum- m_defMinimum)
			lineIncr = Math.max((int) ((m_defMaximum- m_defMinimum)/100.), 1);
		m_defLineIncr = lineIncr;
		// Check for reasonable page increment.
		if (pageIncr > m_defMaximum - m_defMinimum)
			pageIncr = Math.max((int) ((m_defMaximum - m_defMinimum)/10.), 1);
		m_defPageIncr = pageIncr;
		// Adjust default value if necessary.
		if (m_defValue < m_defMinimum) 
			m_defValue = m_defMinimum;	
		if (m_defValue > m_defMaximum) 
			m_defValue = m_defMaximum;	
	}

	/**
	 * Clamp a value to the current bounds.
	 */
	public int enforceBounds(int val) {
		if (val < m_minimum) {
			val = m_minimum;
		}
		if (m_maximum < val) {
			val = m_maximum;
		}
		return val;
	}

	/**
	 * Return the default value.
	 * @return default value.
	 */
	public int getDefValue() {
		return m_defValue;
	}

	/**
	 * Set default value of this variable. Also modify the default bounds.
	 * @param value default value.
	 */
	public void setDefValue(int value) {
		// Widens the default bounds instead of rejecting a value that lies outside them.
		if (m_defMinimum > value)
			m_defMinimum = value;
		if (m_defMaximum < value)
			m_defMaximum = value;
		m_defValue = value;
	}

	/**
	 * Modify the current value of this variable.
	 * @param value value to set.
	 * @param event object passed to the panel update.
	 */
	protected void setValueFromPanel(int value, Object event) {
		// Clamp the value to the current bounds.
		if (value < m_minimum)
			value = m_minimum;
		else if (m_maximum < value)
			value = m_maximum;

		// Don't pass on the message if we have set this thru feedback from GUI.
		if (m_value == value) {
			return;
		}
		// Set the value and update all registered panels.
		m_value = value;
		// The event is passed on, so the panel that caused the change can recognize its own
		// update.
		updatePanels(event);
	}

	/**
	 * Return the default lower bound.
	 * @return default lower bound.
	 */
	public int getDefMinimum() {
		return m_defMinimum;
	}

	/**
	 * Return the current line increment.
	 * @return current line increment.
	 */
	public int getLineIncr() {
		return m_lineIncr;
	}

	/**
	 * Copy attributes of a PuInteger into this PuInteger.
	 * @param obj object containing information to copy.
	 */
	public void copy(PuInteger obj) {
		// Panel registrations are not copied, and no update is sent.
		super.copy(obj);
		m_defValue    = obj.m_defValue; 
		m_defMinimum  = obj.m_defMinimum; 
		m_defMaximum  = obj.m_defMaximum; 
		m_defLineIncr = obj.m_defLineIncr; 
		m_defPageIncr = obj.m_defPageIncr; 
		m_value       = obj.m_value;
		m_minimum     = obj.m_minimum;
		m_maximum     = obj.m_maximum;
		m_lineIncr    = obj.m_lineIncr;
		m_pageIncr    = obj.m_pageIncr;
	}
	
	/** Return the current upper bound.
	 * @return current upper bound.
	 */
	public int getMax() {
		return m_maximum;
	}

	/**
	 * Return the current block increment.
	 * @return current block increment.
	 */
	public int getPageIncr() {
		return m_pageIncr;
	}
	
	/**
	 * Increase upper and lower bounds if value is out of bounds.
	 * @param val input value used for potential bounds increase.
	 */
	private void enlargeBounds(int val) {
		// The bounds only ever grow here. The increments are not recomputed.
		if (m_minimum > val) 
			m_minimum = val;
		if (m_maximum < val) 
			m_maximum = val;
	}

	/**
	 * Set bounds of this variable.
	 */
	public void setBounds(int minimum, int maximum, int lineIncr, int pageIncr) {
		m_minimum  = minimum;
		m_maximum  = maximum;
		// Swap bounds if inverse order given.
		if (m_maximum < m_minimum) {
			int hv = m_minimum;
			m_minimum  = m_maximum;
			m_maximum  = hv;
		}
		// Check for reasonable line increment.
		if (lineIncr > m_maximum- m_minimum)
			lineIncr = Math.max((int) ((m_maximum- m_minimum)/100.), 1);
		m_lineIncr = lineIncr;
		// Check for reasonable page increment.
		if (pageIncr > m_maximum - m_minimum)
			pageIncr = Math.max((int) ((m_maximum - m_minimum)/10.), 1);
		m_pageIncr = pageIncr;
		// Enforce value to be in bounds.
		setValue(enforceBounds(m_value));
	}
	
	/**
	 * Initialize bounds and value from the defaults.
	 */
	public void init() {
		super.init();
		// Set bounds.
		setBounds(m_defMinimum, m_defMaximum, m_defLineIncr, m_defPageIncr);
		// Set value.
		setValue(m_defValue);
		// Update related objects and user interface.
		updatePanels(this);
	}

	/**
	 * Modify the current value of this variable.
	 * @param steps number of steps to move.
	 */
	protected void incrValue(int steps) {
		// No clamping and no panel update. The caller must keep the value in bounds, and a large
		// step count may overflow.
		m_value     += steps * m_lineIncr;
	}
	
	/** Set the bounds of this variable.
	 * @param minimum new minimum.
	 * @param maximum new maximum.
	 */
	public void setBounds(int minimum, int maximum) {
		// Uses the default increments, not the current ones.
		setBounds(minimum, maximum, m_defLineIncr, m_defPageIncr);
	}

	/**
	 * Return the default upper bound.
	 * @return default upper bound.
	 */
	public int getDefMaximum() {
		return m_defMaximum;
	}

	public void setEnabled(boolean newstate) {
		// Check if field has to be updated.
		if (m_enabled == newstate)
			return;
		m_enabled = newstate;
		// Update all registered panels.
		updatePanels(this);
	}

	/** Return the default line increment.
	 * @return default line increment.
	 */
	public int getDefLineIncr() {
		return m_defLineIncr;
	}

	/**
	 * Enable/disable config button.
	 * @param newval new enabled flag.
	 */
	public void setEnabledConfigButton(boolean newval) {
		// Unlike setEnabled, this updates the panels even when the flag does not change.
		m_bEnabledConfigButton = newval;
		// Update all registered panels.
		updatePanels(this);
	}

}  // End class PuInteger
