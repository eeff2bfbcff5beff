// Stand-in for outside code: a small working replacement of the ruler of the third-party
// package jv.thirdParty.ruler, written for this project.
package jv.thirdParty.ruler;

import java.math.BigDecimal;
import java.math.RoundingMode;

import jv.object.PsPanel;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;

/**
 * Ruler along one coordinate axis: the axis line, a tick mark at each multiple of the tick
 * distance, and the tick values as labels of vertices beyond the tick marks.
 */
public class PgRuler extends PgJvxSrc {
	/** Index of the coordinate axis of the ruler. */
	protected int		m_axis;
	/** Axes holding this ruler, which place it, or null. */
	protected PgAxes	m_axes;
	/** Number of ticks the axes aim at; the tick distance is rounded to 1, 2 or 5 times a power of ten. */
	protected int		m_numTicks		= 5;

	/** Create a ruler along the coordinate axis of given index. */
	public PgRuler(int axis) {
		super(3);
		m_axis = axis;
		init();
		showElements(false);
		showIndices(true);
		setEnabledIndexLabels(false);
		// Vertices carry only the labels, no dots.
		setGlobalVertexSize(0.);
	}

	/**
	 * Build the ruler from base, whose coordinate m_axis is replaced by min, to max.
	 * @param tickDist distance of the ticks, a tick lies at each multiple of it in [min,max].
	 * @param tickDir direction of the tick marks, its length is the length of a tick mark.
	 */
	public void configure(PdVector base, double min, double max, double tickDist, PdVector tickDir) {
		long first = (long)Math.ceil(min/tickDist-1.e-9);
		int numTicks = (int)Math.max(0, (long)Math.floor(max/tickDist+1.e-9)-first+1);
		// Digits after the point needed to show multiples of the tick distance.
		int digits = Math.max(0, (int)-Math.floor(Math.log10(tickDist)+1.e-9));
		// Vertices: both ends, then per tick its foot, its tip and its label.
		setNumVertices(2+3*numTicks);
		setNumPolygons(1+numTicks);
		// Vertices are reused, only those of the labels keep a name.
		for (int i=0; i<getNumVertices(); i++)
			getVertex(i).setName(null);
		getVertex(0).copyArray(base);
		getVertex(0).m_data[m_axis] = min;
		getVertex(1).copyArray(base);
		getVertex(1).m_data[m_axis] = max;
		getPolygon(0).set(0, 1);
		for (int k=0; k<numTicks; k++) {
			double value = (first+k)*tickDist;
			PdVector foot = getVertex(2+3*k);
			foot.copyArray(base);
			foot.m_data[m_axis] = value;
			getVertex(3+3*k).blendBase(foot, 1., tickDir);
			PdVector label = getVertex(4+3*k);
			label.blendBase(foot, 2.5, tickDir);
			label.setName(new BigDecimal(value).setScale(digits, RoundingMode.HALF_UP).toPlainString());
			getPolygon(1+k).set(2+3*k, 3+3*k);
		}
	}

	/** Get the panel to edit the ruler, null if there is none. */
	public PsPanel getControlPanel() {
		return getInfoPanel();
	}
}
