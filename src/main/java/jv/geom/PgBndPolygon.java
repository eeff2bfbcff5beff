package jv.geom;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Boundary curve of an element set: a polygon through boundary vertices of the surface,
 * in the direction of the elements at the boundary. It keeps the index of each of its
 * vertices in the element set, and the positions they had when the curve was made.
 */
public class PgBndPolygon extends PgPolygon {

	/** Element set whose boundary this is. */
	protected PgElementSet	m_elementSet;
	/** Index in the element set of each vertex of this polygon. */
	protected PiVector		m_vertexInd;

	/**
	 * Create the boundary curve through given vertices of an element set.
	 * @param vertexInd	indices of the vertices in the element set, in the order of the curve
	 * @param bClosed	whether the last vertex is joined to the first one
	 */
	public PgBndPolygon(PgElementSet geom, PiVector vertexInd, boolean bClosed) {
		super(geom.getDimOfVertices());
		m_geomItem.addElement("BndPolygon");
		init();
		m_elementSet = geom;
		m_vertexInd = vertexInd;
		setNumVertices(vertexInd.getSize());
		// Positions are copied now; constrain projects onto these, not onto the current surface.
		for (int i=0; i<m_numVertices; i++)
			m_vertex[i].copyArray(geom.getVertex(vertexInd.m_data[i]));
		setClosed(bClosed);
	}

	/**
	 * Constrain the boundary vertices of the element set to this curve: each one that has
	 * moved off it is put back to the closest point of the curve.
	 * @return false if the element set no longer has all vertices of this curve
	 */
	public boolean constrain() {
		int[] ind = m_vertexInd.m_data;
		// Checks all indices before moving any vertex, so on false the element set is unchanged.
		for (int i=0; i<ind.length; i++)
			if (ind[i] >= m_elementSet.getNumVertices())
				return false;
		PiVector[] edge = getEdges();
		PdVector seg = new PdVector(m_dim), foot = new PdVector(m_dim), best = new PdVector(m_dim);
		for (int i=0; i<ind.length; i++) {
			PdVector v = m_elementSet.getVertex(ind[i]);
			best.copyArray(m_vertex[i]);
			// Starts from the vertex's own position on the curve, so a vertex is only moved if an
			// edge is nearer.
			double min = PdVector.sqrDist(best, v);
			for (int e=0; e<getNumEdges(); e++) {
				PdVector p0 = m_vertex[edge[e].m_data[0]];
				seg.sub(m_vertex[edge[e].m_data[1]], p0);
				double len = seg.sqrLength();
				// t is the parameter of the foot of the perpendicular on the edge; a degenerate
				// edge uses its start. p0=(0,0), p1=(2,0), v=(3,1): t=1.5, clamped to 1, foot
				// (2,0).
				double t = (len < 1.e-20) ? 0. : (PdVector.dot(v, seg)-PdVector.dot(p0, seg))/len;
				foot.blend(1., p0, Math.max(0., Math.min(1., t)), seg);
				double dist = PdVector.sqrDist(foot, v);
				if (dist < min) {
					min = dist;
					best.copyArray(foot);
				}
			}
			// Moves the vertex of the element set itself.
			v.copyArray(best);
		}
		return true;
	}

	/** Print the indices of the vertices of this curve in the element set. */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\t number of vertices = "+m_vertexInd.getSize()+", closed = "+isClosed()+"\n");
		buf.append("\t vertex indices =");
		for (int i=0; i<m_vertexInd.getSize(); i++)
			buf.append(" "+m_vertexInd.m_data[i]);
		return buf.toString();
	}
}
