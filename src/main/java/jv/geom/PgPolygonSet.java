package jv.geom;

import jv.project.PvPickEvent;
import jv.vecmath.PdVector;

/**
 * Set of polygons, each a list of vertex indices, on a set of vertices.
 * The polygons with their colours, normals and sizes are kept by PgJvxSrc.
 */
public class PgPolygonSet extends PgPointSet {

	/** Create a polygon set with vertices of dimension 3. */
	public PgPolygonSet() {
		// Vertices of a polygon set default to dimension 3.
		this(3);
	}
	/** Create a polygon set with vertices of given dimension. */
	public PgPolygonSet(int dim) {
		super(dim);
		setType(32);
		m_geomItem.addElement("PolygonSet");
		setDimOfSimplex(1);
		// Only an object of exactly this class is initialized here; this constructor does not
		// initialize a subclass.
		if (getClass() == PgPolygonSet.class)
			init();
	}

	/**
	 * Intersect a line with the polygons: the point of the polygon segments closest to the
	 * line is hit, in the first three coordinates; without polygons the closest vertex.
	 * A hit within 0.1 of the length of its segment from an end gives that vertex.
	 * @param dir	direction of the line, normalized here
	 */
	public PvPickEvent intersectionWithLine(PdVector base, PdVector dir) {
		// The caller's direction vector is changed. With a unit direction, w·d and e·d are the
		// parts along the line without dividing by the length.
		dir.normalize();
		double[] b = coord(base), d = coord(dir);
		double hor = Double.MAX_VALUE, param = 0.;
		int poly = -1, seg = 0;
		for (int p=0; p<m_numPolygons; p++) {
			int[] ind = m_polygon[p].m_data;
			for (int k=0; k+1<ind.length; k++) {
				// Minimize the distance of p0+u*e from the line over u in [0,1], using the parts
				// of p0-base and e orthogonal to the line.
				double[] p0 = coord(m_vertex[ind[k]]), e = sub(coord(m_vertex[ind[k+1]]), p0);
				double[] w = sub(p0, b), g = e.clone();
				double wd = dot(w, d), ed = dot(e, d);
				for (int i=0; i<3; i++) {
					w[i] -= wd*d[i];
					g[i] -= ed*d[i];
				}
				double gg = dot(g, g);
				// A segment parallel to the line, or of zero length, has gg near 0, and its start
				// is taken. Otherwise u is clamped to the segment.
				double u = (gg < 1.e-20) ? 0. : Math.max(0., Math.min(1., -dot(w, g)/gg));
				// h² = |w+u·g|²; rounding may make it slightly negative.
				double h = Math.sqrt(Math.max(0., dot(w, w)+2.*u*dot(w, g)+u*u*gg));
				if (h < hor) {
					hor = h;
					param = u;
					poly = p;
					seg = k;
				}
			}
		}
		if (poly == -1)
			return super.intersectionWithLine(base, dir);
		int[] ind = m_polygon[poly].m_data;
		PdVector hit = PdVector.blendNew(1.-param, m_vertex[ind[seg]], param, m_vertex[ind[seg+1]]);
		// For example, param 0.05 gives the start vertex, 0.95 the end vertex, and 0.5 gives -1,
		// so no vertex.
		int vertex = (param < .1) ? ind[seg] : (param > .9) ? ind[seg+1] : -1;
		// This is the signed position of the hit along the unit direction, measured from base.
		double dist = dot(sub(coord(hit), b), d);
		return makePickEvent(hit, dist, hor, poly, vertex, base, dir,
							 PdVector.subNew(m_vertex[ind[seg+1]], m_vertex[ind[seg]]));
	}
}
