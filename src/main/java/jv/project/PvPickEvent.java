package jv.project;

import java.awt.Point;

import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Result of picking into a display: the hit geometry, the hit point and the item hit.
 * Vectors given to the setters are copied.
 */
public class PvPickEvent {
	/** Display where the pick happened. */
	protected PvDisplayIf	m_source;
	/** Mouse location in the display. */
	protected Point			m_location;
	/** Picked geometry, or null if the pick missed all geometries. */
	protected PgGeometryIf	m_geometry;
	/** Picked point. */
	protected PdVector		m_vertex;
	/** Base point of the pick ray. */
	protected PdVector		m_viewBase;
	/** Direction of the pick ray. */
	protected PdVector		m_viewDir;
	/** Normal of the picked item at the picked point. */
	protected PdVector		m_normal;
	/** Distance of the picked point along the pick ray. */
	protected double		m_distance;
	/** Distance of the picked point from the pick ray. */
	protected double		m_horDistance;
	/** Index of the picked vertex, or -1. */
	protected int			m_vertexInd = -1;
	/** Index of the picked element, or -1. */
	protected int			m_elementInd = -1;
	/** Index of the picked sub-simplex of the element, or -1. */
	protected int			m_elementSubInd = -1;
	/** Barycentric coordinates of the picked point in the picked simplex. */
	protected PdBary		m_bary;
	/** Mark box in screen coordinates. */
	protected PiVector		m_markBox;
	/** Corners and centres of the mark box in world coordinates. */
	protected PdVector[]	m_markBoxWorld;

	/**
	 * Create an event whose points have dimension dim.
	 */
	public PvPickEvent(int dim) {
		// The four vectors are allocated once with dimension dim, and the setters copy into them.
		// A caller may therefore reuse its own vectors after passing them in.
		m_vertex	= new PdVector(dim);
		m_viewBase	= new PdVector(dim);
		m_viewDir	= new PdVector(dim);
		m_normal	= new PdVector(dim);
	}
	/** Set the display where the pick happened. */
	public void setSource(PvDisplayIf source) {
		m_source = source;
	}
	/** Set the mouse location in the display. */
	public void setLocation(Point location) {
		m_location = location;
	}
	/** Get the picked geometry, or null. */
	public PgGeometryIf getGeometry() {
		return m_geometry;
	}
	/** Set the picked geometry. */
	public void setGeometry(PgGeometryIf geometry) {
		m_geometry = geometry;
	}
	/** Get the picked point. */
	public PdVector getVertex() {
		// Returns the held vector, not a copy, so changing it changes the event.
		return m_vertex;
	}
	/** Set the picked point. */
	public void setVertex(PdVector vertex) {
		m_vertex.copyArray(vertex);
	}
	/** Set the base point of the pick ray. */
	public void setViewBase(PdVector base) {
		m_viewBase.copyArray(base);
	}
	/** Set the direction of the pick ray. */
	public void setViewDir(PdVector dir) {
		m_viewDir.copyArray(dir);
	}
	/** Set the normal at the picked point. */
	public void setNormal(PdVector normal) {
		m_normal.copyArray(normal);
	}
	/** Get the distance of the picked point along the pick ray. */
	public double getDistance() {
		return m_distance;
	}
	/** Set the distance of the picked point along the pick ray. */
	public void setDistance(double distance) {
		m_distance = distance;
	}
	/** Get the distance of the picked point from the pick ray. */
	public double getHorDistance() {
		return m_horDistance;
	}
	/** Set the distance of the picked point from the pick ray. */
	public void setHorDistance(double distance) {
		m_horDistance = distance;
	}
	/** Get the index of the picked vertex, or -1. */
	public int getVertexInd() {
		return m_vertexInd;
	}
	/** Set the index of the picked vertex. */
	public void setVertexInd(int ind) {
		m_vertexInd = ind;
	}
	/** Get the index of the picked element, or -1. */
	public int getElementInd() {
		return m_elementInd;
	}
	/** Set the index of the picked element. */
	public void setElementInd(int ind) {
		m_elementInd = ind;
	}
	/** Set the index of the picked sub-simplex of the element. */
	public void setElementSubInd(int ind) {
		m_elementSubInd = ind;
	}
	/** Set the barycentric coordinates of the picked point, copying them. */
	public void setBary(PdBary bary) {
		// Unlike the vectors, the barycentric coordinates are created by cloning on each set. They
		// stay null until the first set, and a null argument throws.
		m_bary = (PdBary)bary.clone();
	}
	/** Set the mark box in screen coordinates. */
	public void setMarkBox(PiVector markBox) {
		// The mark box is kept by reference, so later changes to the caller's vector show in the
		// event.
		m_markBox = markBox;
	}
	/** Set the corners and centres of the mark box in world coordinates. */
	public void setMarkBoxWorld(PdVector[] markBox) {
		// The array is kept by reference, not copied like the vectors.
		m_markBoxWorld = markBox;
	}
}
