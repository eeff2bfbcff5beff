package jv.number;

import java.awt.Color;

import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * Double number with bounds and increments, shown in panels by a text field and a
 * scrollbar. The scrollbar works on integer steps of the line increment: step
 * m_iValue is the value, the steps run from 0 to m_numOfIncrements, which includes the
 * scrollbar's visible amount m_iPageIncr so that the maximum can be reached.
 */
public class PuDouble extends PsObject {
	/** Default field. */
	private double m_defValue = 0.;
	/**
	 * init uses these defaults; setDefBounds and setDefValue keep the default value within the
	 * default bounds.
	 */
	private double m_defMinimum = 0.;
	private double m_defMaximum = 1.;
	private double m_defLineIncr = 0.01;
	private double m_defPageIncr = 0.1;

	/** Current value. */
	protected double m_value;
	/** Current lower bound. */
	protected double m_minimum;
	/** Current upper bound. */
	protected double m_maximum;
	/** Current line increment, the size of one scrollbar step. */
	protected double m_lineIncr;
	/** Current page increment. */
	protected double m_pageIncr;
	/** Factor giving the shown digits: a value is shown rounded to 1/m_shownAccuracy. */
	protected double m_shownAccuracy = 100.;
	/** Value as scrollbar step. */
	protected int m_iValue;
	/** Page increment in scrollbar steps, at least 1. */
	protected int m_iPageIncr;
	/** Number of scrollbar steps of the bounds plus the page increment. */
	protected int m_numOfIncrements;

	/** Enables/disables user editing. */
	protected boolean m_enabled = true;
	/** Enables/disables configuration button. */
	protected boolean m_bEnabledConfigButton = true;
	/** Symbol shown behind the name, null if none. */
	protected String m_symbol;
	/** Background color of the panels, null for the default. */
	protected Color m_backgroundColor;

	/**
	 * Create a number.
	 * @param name name shown in panels.
	 * @param parent object told about changes from panels.
	 */
	public PuDouble(String name, PsUpdateIf parent) {
		// Name and parent are set before init, because init already refreshes the panels.
		setName(name);
		setParent(parent);
		init();
	}

	/** Get the current value. */
	public double getValue() {
		return m_value;
	}
	/** Get the symbol shown behind the name, null if none. */
	public String getSymbol() {
		return m_symbol;
	}
	/** Get the background color of the panels, null for the default. */
	public Color getBackground() {
		return m_backgroundColor;
	}
	/** Check whether user editing is enabled. */
	public boolean isEnabled() {
		return m_enabled;
	}
	/** Enable or disable user editing, and refresh the panels. */
	public void setEnabled(boolean flag) {
		if (m_enabled == flag)
			return;
		m_enabled = flag;
		updatePanels(this);
	}

	/** Set the default bounds and increments; reversed bounds are swapped. */
	public void setDefBounds(double minimum, double maximum, double lineIncr, double pageIncr) {
		m_defMinimum  = Math.min(minimum, maximum);
		m_defMaximum  = Math.max(minimum, maximum);
		m_defLineIncr = lineIncr;
		m_defPageIncr = pageIncr;
		if (m_defValue < m_defMinimum)
			m_defValue = m_defMinimum;
		if (m_defValue > m_defMaximum)
			m_defValue = m_defMaximum;
	}
	/** Set the default value, widening the default bounds if needed. */
	public void setDefValue(double value) {
		if (m_defMinimum > value)
			m_defMinimum = value;
		if (m_defMaximum < value)
			m_defMaximum = value;
		m_defValue = value;
	}
	/** Set bounds, increments and value to the defaults, and refresh the panels. */
	public void init() {
		super.init();
		// setBounds clamps the old value, but it is then replaced by the default value and the
		// steps are computed again.
		setBounds(m_defMinimum, m_defMaximum, m_defLineIncr, m_defPageIncr);
		m_value = m_defValue;
		computeSteps();
		updatePanels(this);
	}

	/**
	 * Set bounds and increments; reversed bounds are swapped, an increment that is
	 * not positive or exceeds the range becomes 1/100 (line) or 1/10 (page) of the range.
	 * The value is clamped to the bounds, and the shown digits follow the line increment.
	 */
	public void setBounds(double minimum, double maximum, double lineIncr, double pageIncr) {
		m_minimum = Math.min(minimum, maximum);
		m_maximum = Math.max(minimum, maximum);
		double range = m_maximum - m_minimum;
		// With bounds 0 and 1, a line increment of 0 becomes 0.01 and a page increment of 5
		// becomes 0.1. If the bounds are equal, both increments become 0.
		m_lineIncr = (lineIncr <= 0. || lineIncr > range) ? range/100. : lineIncr;
		m_pageIncr = (pageIncr <= 0. || pageIncr > range) ? range/10. : pageIncr;
		// A line increment of 0.01 or 0.05 gives 100, i.e. two decimals. An increment of 5 or 50
		// gives at most 1, so 1 is kept. A zero increment leaves the accuracy unchanged.
		if (m_lineIncr > 0.)
			m_shownAccuracy = Math.max(1., Math.pow(10., Math.ceil(-Math.log10(m_lineIncr))));
		m_value = Math.max(m_minimum, Math.min(m_maximum, m_value));
		computeSteps();
	}

	/** Compute the scrollbar steps from value, bounds and increments. */
	private void computeSteps() {
		// A zero line increment (equal bounds) would divide by zero below, so the scrollbar gets a
		// single step.
		if (m_lineIncr <= 0.) {
			m_iValue = 0;
			m_iPageIncr = 1;
			m_numOfIncrements = 1;
			return;
		}
		m_iValue = (int) Math.round((m_value - m_minimum)/m_lineIncr);
		m_iPageIncr = Math.max(1, (int) Math.round(m_pageIncr/m_lineIncr));
		m_numOfIncrements = (int) Math.round((m_maximum - m_minimum)/m_lineIncr) + m_iPageIncr;
	}

	/** Set the value, widening the bounds if needed, and refresh the panels. */
	public void setValue(double value) {
		// Only the bounds widen; the increments stay. The steps are computed before the clamp in
		// setValueFromPanel, so the new value is kept.
		if (value < m_minimum || value > m_maximum) {
			m_minimum = Math.min(m_minimum, value);
			m_maximum = Math.max(m_maximum, value);
			computeSteps();
		}
		setValueFromPanel(value, this);
	}
	/**
	 * Set the value, clamped to the bounds, and refresh all panels except the one
	 * given as event, which made the change; a clamped value is shown in that one too.
	 */
	public void setValueFromPanel(double value, Object event) {
		// A clamped value is also sent back to the panel that typed it. An unchanged value
		// refreshes nothing.
		double kept = Math.max(m_minimum, Math.min(m_maximum, value));
		if (kept != value)
			event = this;
		else if (m_value == value)
			return;
		m_value = kept;
		computeSteps();
		updatePanels(event);
	}
	/** Set the value to a scrollbar step, and refresh the panels. */
	public void setIntValue(int step) {
		// Step 25 with minimum 0 and line increment 0.01 gives 0.25. Steps outside the bounds are
		// clamped.
		setValueFromPanel(m_minimum + step*m_lineIncr, this);
	}

	/** Set all fields to the weighted sum a*num1 + b*num2, and refresh the panels. */
	public void blend(double a, PuDouble num1, double b, PuDouble num2) {
		// With a = b = 0.5 every field becomes the midpoint of the two numbers.
		m_defValue    = a*num1.m_defValue    + b*num2.m_defValue;
		m_defMinimum  = a*num1.m_defMinimum  + b*num2.m_defMinimum;
		m_defMaximum  = a*num1.m_defMaximum  + b*num2.m_defMaximum;
		m_defLineIncr = a*num1.m_defLineIncr + b*num2.m_defLineIncr;
		m_defPageIncr = a*num1.m_defPageIncr + b*num2.m_defPageIncr;
		m_value       = a*num1.m_value       + b*num2.m_value;
		// m_value is set first, so setBounds clamps it to the blended bounds.
		setBounds(a*num1.m_minimum + b*num2.m_minimum, a*num1.m_maximum + b*num2.m_maximum,
			a*num1.m_lineIncr + b*num2.m_lineIncr, a*num1.m_pageIncr + b*num2.m_pageIncr);
		updatePanels(this);
	}
}
