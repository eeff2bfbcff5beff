// Stand-in for outside code: the panel of the axes stand-in of the third-party package
// jv.thirdParty.ruler, written for this project.
package jv.thirdParty.ruler;

import jv.number.PdVector_IP;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;

/**
 * Panel of axes: the lower and upper limits of the rulers, one entry per axis, and the number
 * of ticks of all rulers. A change places the rulers anew, which the display then redraws.
 */
public class PgAxes_IP extends PsPanel {
	/** Axes shown. */
	protected PgAxes		m_axes;
	/** Lower limits of the rulers. */
	protected PdVector		m_min;
	protected PdVector_IP	m_pMin;
	/** Upper limits of the rulers. */
	protected PdVector		m_max;
	protected PdVector_IP	m_pMax;
	/** Number of ticks of the rulers. */
	protected PuInteger		m_numTicks;

	/** Create the panel; a subclass calls init itself. */
	public PgAxes_IP() {
		if (getClass() == PgAxes_IP.class)
			init();
	}
	/** Build the panel: title, limits and number of ticks. */
	public void init() {
		super.init();
		setInsetSize(4);
		setBorderType(BORDER_LINE);
		addTitle("");
		m_pMin = new PdVector_IP();
		m_pMin.setTitle(PsConfig.getMessage(10011));
		m_pMin.setParent(this);
		m_min = new PdVector(3);
		m_pMin.setVector(m_min);
		add(m_pMin);
		m_pMax = new PdVector_IP();
		m_pMax.setTitle(PsConfig.getMessage(10012));
		m_pMax.setParent(this);
		m_max = new PdVector(3);
		m_pMax.setVector(m_max);
		add(m_pMax);
		m_numTicks = new PuInteger(PsConfig.getMessage(34023), this);
		m_numTicks.setDefBounds(1, 20, 1, 5);
		m_numTicks.init();
		add(m_numTicks.getInfoPanel());
	}

	/** Set the axes shown; their name is the title. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_axes = (PgAxes) parent;
		setTitle(m_axes.getName());
	}

	/**
	 * Refresh the panel from the axes, or set changed limits or number of ticks and place
	 * the rulers anew.
	 */
	public boolean update(Object event) {
		if (m_axes == null || m_axes.m_range == null)
			return true;
		if (event == m_axes) {
			m_min.copyArray(m_axes.m_range[0]);
			m_pMin.update(m_min);
			m_max.copyArray(m_axes.m_range[1]);
			m_pMax.update(m_max);
			m_numTicks.setValue(m_axes.m_ruler[0].m_numTicks);
			return true;
		}
		if (event == m_pMin)
			m_axes.m_range[0].copyArray(m_min);
		else if (event == m_pMax)
			m_axes.m_range[1].copyArray(m_max);
		else if (event == m_numTicks) {
			for (int i=0; i<m_axes.m_ruler.length; i++)
				m_axes.m_ruler[i].m_numTicks = m_numTicks.getValue();
		}
		else
			return super.update(event);
		m_axes.placeRulers();
		return m_axes.update(m_axes);
	}
}
