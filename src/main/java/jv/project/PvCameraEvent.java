package jv.project;

import java.awt.Point;
import java.util.EventObject;

import jv.vecmath.PdVector;

/**
 * Event which a display sends to its camera listeners when the camera is picked or dragged.
 */
public class PvCameraEvent extends EventObject {
	/** Camera which was picked or dragged. */
	protected PvCameraIf	m_camera;
	/** Mouse location in the display. */
	protected Point			m_location;
	/** Mouse location in world coordinates. */
	protected PdVector		m_vertex;

	/**
	 * Create an event of given source with a world position of dimension dim.
	 */
	public PvCameraEvent(Object source, int dim) {
		super(source);
		// The vector is allocated once with the given dimension, so setVertex copies into it and
		// the event never holds the caller's vector.
		m_vertex = new PdVector(dim);
	}
	/** Set the camera of the event. */
	public void setCamera(PvCameraIf camera) {
		m_camera = camera;
	}
	/** Set the mouse location in the display. */
	public void setLocation(Point location) {
		m_location = location;
	}
	/** Set the mouse location in world coordinates, copying the vector. */
	public void setVertex(PdVector vertex) {
		m_vertex.copyArray(vertex);
	}
}
