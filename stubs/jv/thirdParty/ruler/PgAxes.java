// Stand-in for outside code: a small working replacement of the axes of the third-party
// package jv.thirdParty.ruler, written for this project.
package jv.thirdParty.ruler;

import jv.object.PsPanel;
import jv.project.PgJvxSrc;
import jv.project.PvCameraEvent;
import jv.project.PvCameraListenerIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Axes of a box: one ruler per coordinate axis on the box edges towards the viewer, and the axis
 * names at the ends of the rulers, which are the labels of the vertices of this geometry. The
 * axes listen to the camera of their display and move the rulers when the view changes.
 */
public class PgAxes extends PgJvxSrc implements PvCameraListenerIf {
	/** Names of the axes. */
	protected static final String[] AXIS_NAME = {"x", "y", "z"};
	/** Rulers, one per axis. */
	protected PgRuler[]		m_ruler;
	/** Box of the axes, {min, max}, null before configure. */
	protected PdVector[]	m_bounds;
	/** Extent {min, max} of the rulers. */
	protected PdVector[]	m_range;
	/** Display whose camera decides the edges of the rulers, or null. */
	protected PvDisplayIf	m_display;
	/** Coordinate system: 0 and 1 are world axes, 0 and 2 follow the model transformation. */
	protected int			m_coordSystem;
	/** Mode of the rulers, 1 draws them above other geometries. */
	protected int			m_mode;
	/** Flag whether the box follows the bounds of the scene. */
	protected boolean		m_bAutoBounds	= true;
	/** Scaling of the axes by the display, used for the number of ticks. */
	protected PdVector		m_boxRatio;
	protected boolean		m_bEnableBoxRatio;

	/** Create axes with a ruler for each of dim coordinate axes, at most 3. */
	public PgAxes(int dim) {
		super(3);
		init();
		dim = Math.min(dim, 3);
		m_ruler = new PgRuler[dim];
		setNumVertices(dim);
		for (int i=0; i<dim; i++) {
			m_ruler[i] = new PgRuler(i);
			m_ruler[i].m_axes = this;
			m_ruler[i].setName(AXIS_NAME[i]+"-axis");
			getVertex(i).setName(AXIS_NAME[i]);
		}
		showIndices(false);
		setEnabledIndexLabels(false);
		setGlobalVertexSize(0.);
	}

	/** Show or hide the names of the axes. */
	public void showNames(boolean flag) {
		showIndices(flag);
	}
	/** Set the display whose camera decides the edges of the rulers, null detaches the axes. */
	public void setDisplay(PvDisplayIf display) {
		m_display = display;
	}
	/** Get the rulers. */
	public PgRuler[] getAxes() {
		return m_ruler;
	}
	/** Get the coordinate system of the axes. */
	public int getCoordSystem() {
		return m_coordSystem;
	}
	/** Get the mode of the rulers. */
	public int getMode() {
		return m_mode;
	}
	/** Check whether the box of the axes follows the bounds of the scene. */
	public boolean isEnabledAutoBounds() {
		return m_bAutoBounds;
	}
	/** Get the box of the axes, or the bounds of the vertices before configure. */
	public PdVector[] getBounds() {
		if (m_bounds == null)
			return super.getBounds();
		return new PdVector[] {PdVector.copyNew(m_bounds[0]), PdVector.copyNew(m_bounds[1])};
	}
	/** Set the scaling of the axes by the display, which stretches the ticks of longer axes. */
	public void setBoxRatio(PdVector ratio) {
		m_boxRatio = ratio == null ? null : PdVector.copyNew(ratio);
	}
	/** Enable or disable the use of the box ratio. */
	public void setEnabledBoxRatio(boolean flag) {
		m_bEnableBoxRatio = flag;
	}
	/** Hide the ruler along the view direction of the top camera (z) and the front camera (y). */
	public void setCameraType(int type) {
		for (int i=0; i<m_ruler.length; i++)
			m_ruler[i].setVisible(!(type == 2 && i == 2 || type == 3 && i == 1));
	}
	/** Get the panel to edit the axes, null if there is none. */
	public PsPanel getControlPanel() {
		return getInfoPanel();
	}

	/**
	 * Set the box of the axes and build the rulers with about the number of ticks of each ruler.
	 * @param bounds box {min, max}.
	 * @param range extent {min, max} of the rulers if it differs from the box, or null.
	 */
	public void configure(PdVector[] bounds, PdVector[] range) {
		m_bounds = new PdVector[] {new PdVector(3), new PdVector(3)};
		m_bounds[0].copyArray(bounds[0]);
		m_bounds[1].copyArray(bounds[1]);
		// A copy, so that the panels change the extent of the rulers but not the box.
		m_range = range == null ? new PdVector[] {PdVector.copyNew(m_bounds[0]), PdVector.copyNew(m_bounds[1])} : range;
		placeRulers();
	}
	/**
	 * Place each ruler on the box edge along its axis which lies towards the camera, its ticks
	 * pointing out of the box, and the axis names beyond the ends of the rulers.
	 */
	protected void placeRulers() {
		if (m_bounds == null)
			return;
		// Third column of the inverse view is the direction from the interest to the camera.
		PdMatrix viewInv = m_display == null ? null : m_display.getTransMatrix(128);
		double size = 0.;
		for (int i=0; i<3; i++)
			size = Math.max(size, m_bounds[1].m_data[i]-m_bounds[0].m_data[i]);
		if (size <= 0.)
			size = 1.;
		double maxRatio = 1.;
		if (m_bEnableBoxRatio && m_boxRatio != null)
			maxRatio = Math.max(m_boxRatio.m_data[0], Math.max(m_boxRatio.m_data[1], m_boxRatio.m_data[2]));
		for (int i=0; i<m_ruler.length; i++) {
			PdVector base = new PdVector(3);
			for (int j=0; j<3; j++)
				base.m_data[j] = (viewInv != null && viewInv.m_data[j][2] > 0.) ? m_bounds[1].m_data[j] : m_bounds[0].m_data[j];
			int tickAxis = (i == 0) ? 1 : 0;
			PdVector tickDir = new PdVector(3);
			tickDir.m_data[tickAxis] = (base.m_data[tickAxis] == m_bounds[1].m_data[tickAxis] ? 0.03 : -0.03)*size;
			double numTicks = m_ruler[i].m_numTicks;
			if (m_bEnableBoxRatio && m_boxRatio != null && maxRatio > 0.)
				numTicks = Math.max(2., numTicks*m_boxRatio.m_data[i]/maxRatio);
			double min = m_range[0].m_data[i], max = m_range[1].m_data[i];
			m_ruler[i].configure(base, min, max, getTickDistance((max-min)/numTicks), tickDir);
			getVertex(i).copyArray(base);
			getVertex(i).m_data[i] = max+0.06*size;
		}
	}
	/** Round a distance to the next of 1, 2 or 5 times a power of ten; 1 for zero. */
	protected static double getTickDistance(double dist) {
		if (!(dist > 0.))
			return 1.;
		double power = Math.pow(10., Math.floor(Math.log10(dist)));
		double f = dist/power;
		return (f < 1.5 ? 1. : f < 3.5 ? 2. : f < 7.5 ? 5. : 10.)*power;
	}

	/** Update the rulers too when the axes changed. */
	public boolean update(Object event) {
		if (event == this) {
			for (int i=0; i<m_ruler.length; i++)
				m_ruler[i].update(m_ruler[i]);
		}
		return super.update(event);
	}
	/** Move the rulers to the edges towards the camera. */
	public void pickCamera(PvCameraEvent event) {
		dragCamera(event);
	}
	/** Move the rulers to the edges towards the camera. */
	public void dragCamera(PvCameraEvent event) {
		if (m_bounds == null)
			return;
		placeRulers();
		update(this);
	}
}
