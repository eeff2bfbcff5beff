package jv.project;

import java.util.Vector;

import jv.anim.PsAnimation;
import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * Base of projects. A project holds geometries, shows them in its displays, of which one
 * is current, and may have an animation. The viewer starts the selected project and stops
 * it when another one is selected.
 */
public class PjProject extends PsObject {
	/** Viewer which the project runs in, or null; not serialized, the viewer adding the project sets it. */
	protected transient PvViewerIf	m_viewer;
	/** Displays of the project. */
	protected Vector		m_displays		= new Vector();
	/** Current display, or null. */
	protected PvDisplayIf	m_display;
	/** Geometries and keyframe sets of the project. */
	protected Vector		m_geometries	= new Vector();
	/** Animation of the project, or null. */
	protected PsAnimation	m_animation;
	/** Parameter descriptions given by the viewer: name, type and description of each. */
	protected String[][]	m_parameter;

	/** Create a project without name. */
	public PjProject() {
		this(null);
	}
	/** Create a project of given name. */
	public PjProject(String name) {
		setName(name);
	}

	/** Set the viewer which the project runs in. */
	public void setViewer(PvViewerIf viewer) {
		m_viewer = viewer;
	}
	/** Set the descriptions of the parameters of the viewer. */
	public void setParameter(String[][] parameter) {
		m_parameter = parameter;
	}

	/** Show the geometries of the project in the current display. */
	public void start() {
		// Without a current display, start shows nothing.
		if (m_display == null)
			return;
		for (int i=0; i<m_geometries.size(); i++)
			if (m_geometries.elementAt(i) instanceof PgGeometryIf)
				m_display.addGeometry((PgGeometryIf)m_geometries.elementAt(i));
		// One update after all geometries are added, not one per geometry.
		m_display.update(m_display);
	}
	/** Stop the animation of the project if it runs. */
	public void stop() {
		// The animation is stopped only while it runs.
		if (m_animation != null && m_animation.isRunning())
			m_animation.stop();
	}
	/** Stop the project and release its geometries, displays and animation. */
	public void dispose() {
		// Stop first, so the animation does not run on while geometries and displays are released.
		stop();
		// Geometries must leave the displays before the display list is cleared, since
		// removeGeometries walks m_displays to remove each geometry from every display.
		removeGeometries();
		m_displays.removeAllElements();
		m_display = null;
		m_animation = null;
		m_viewer = null;
	}

	/**
	 * Add a geometry, or a keyframe set, to the project; geometries are also added to the
	 * displays of the project.
	 * @return false if it belongs to the project already
	 */
	public boolean addGeometry(PsUpdateIf geom) {
		// A duplicate leaves the displays untouched, so no display receives the same geometry
		// twice from here.
		if (m_geometries.contains(geom))
			return false;
		m_geometries.addElement(geom);
		if (geom instanceof PgGeometryIf)
			for (int i=0; i<m_displays.size(); i++)
				((PvDisplayIf)m_displays.elementAt(i)).addGeometry((PgGeometryIf)geom);
		return true;
	}
	/** Remove all geometries from the project and from its displays. */
	public void removeGeometries() {
		for (int i=0; i<m_geometries.size(); i++) {
			// Keyframe sets stay in m_geometries but are never shown in a display, so only
			// geometries are removed from displays.
			if (!(m_geometries.elementAt(i) instanceof PgGeometryIf))
				continue;
			for (int j=0; j<m_displays.size(); j++)
				((PvDisplayIf)m_displays.elementAt(j)).removeGeometry((PgGeometryIf)m_geometries.elementAt(i));
		}
		m_geometries.removeAllElements();
	}

	/** Get the current display, or null. */
	public PvDisplayIf getDisplay() {
		return m_display;
	}
	/** Check whether the display belongs to the project. */
	public boolean hasDisplay(PvDisplayIf display) {
		return m_displays.contains(display);
	}
	/**
	 * Add a display to the project, if new, and make it the current display; the geometries
	 * of the project are added to it.
	 */
	public void setDisplay(PvDisplayIf display) {
		// A known display only becomes current; its geometries are not added again.
		if (!m_displays.contains(display)) {
			m_displays.addElement(display);
			for (int i=0; i<m_geometries.size(); i++)
				if (m_geometries.elementAt(i) instanceof PgGeometryIf)
					display.addGeometry((PgGeometryIf)m_geometries.elementAt(i));
		}
		m_display = display;
	}
	/** Make a display of the project the current display; false if it is none of its displays. */
	public boolean selectDisplay(PvDisplayIf display) {
		// Unlike setDisplay, an unknown display is neither added nor made current.
		if (!m_displays.contains(display))
			return false;
		m_display = display;
		return true;
	}

	/** Check whether the project has an animation. */
	public boolean hasAnimation() {
		return m_animation != null;
	}
	/** Get the animation, or null. */
	public PsAnimation getAnimation() {
		return m_animation;
	}
	/** Set the animation, null removes it. */
	public void setAnimation(PsAnimation animation) {
		m_animation = animation;
	}
}
