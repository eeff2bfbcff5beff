// Stand-in for outside code: the panel of the ruler stand-in of the third-party package
// jv.thirdParty.ruler, written for this project.
package jv.thirdParty.ruler;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Panel of a ruler of axes: the limits of the ruler and the number of its ticks. A change
 * places the rulers of the axes anew, which the display then redraws.
 */
public class PgRuler_IP extends PsPanel {
	/** Ruler shown. */
	protected PgRuler		m_ruler;
	/** Lower and upper limit of the ruler. */
	protected PuDouble		m_min;
	protected PuDouble		m_max;
	/** Number of ticks of the ruler. */
	protected PuInteger		m_numTicks;

	/** Create the panel; a subclass calls init itself. */
	public PgRuler_IP() {
		if (getClass() == PgRuler_IP.class)
			init();
	}
	/** Build the panel: title, limits and number of ticks. */
	public void init() {
		super.init();
		setInsetSize(4);
		setBorderType(BORDER_LINE);
		addTitle("");
		m_min = new PuDouble(PsConfig.getMessage(10011), this);
		add(m_min.getInfoPanel());
		m_max = new PuDouble(PsConfig.getMessage(10012), this);
		add(m_max.getInfoPanel());
		m_numTicks = new PuInteger(PsConfig.getMessage(34023), this);
		m_numTicks.setDefBounds(1, 20, 1, 5);
		m_numTicks.init();
		add(m_numTicks.getInfoPanel());
	}

	/** Set the ruler shown; its name is the title. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_ruler = (PgRuler) parent;
		setTitle(m_ruler.getName());
	}

	/**
	 * Refresh the panel from the ruler, or set a changed limit or number of ticks and place
	 * the rulers of the axes anew.
	 */
	public boolean update(Object event) {
		if (m_ruler == null || m_ruler.m_axes == null || m_ruler.m_axes.m_range == null)
			return true;
		PgAxes axes = m_ruler.m_axes;
		int axis = m_ruler.m_axis;
		if (event == m_ruler) {
			// The sliders reach one box size beyond the box of the axes.
			double min = axes.m_bounds[0].m_data[axis], max = axes.m_bounds[1].m_data[axis];
			double size = max > min ? max-min : 1.;
			m_min.setBounds(min-size, max+size, size/100., size/10.);
			m_max.setBounds(min-size, max+size, size/100., size/10.);
			m_min.setValue(axes.m_range[0].m_data[axis]);
			m_max.setValue(axes.m_range[1].m_data[axis]);
			m_numTicks.setValue(m_ruler.m_numTicks);
			return true;
		}
		if (event == m_min)
			axes.m_range[0].m_data[axis] = m_min.getValue();
		else if (event == m_max)
			axes.m_range[1].m_data[axis] = m_max.getValue();
		else if (event == m_numTicks)
			m_ruler.m_numTicks = m_numTicks.getValue();
		else
			return super.update(event);
		axes.placeRulers();
		return axes.update(axes);
	}
}
