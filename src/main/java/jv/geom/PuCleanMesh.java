package jv.geom;

import java.util.Arrays;
import java.util.Comparator;

import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Cleaning of meshes, such as read from formats which repeat the vertices of each face.
 */
public class PuCleanMesh {

	/**
	 * Identify the vertices of a point set, polygon set or element set which coincide, up
	 * to 1e-8 times the diagonal of the bounding box: elements and polygons then use the
	 * first of equal vertices, and the others are removed. Neighbours, if there are any,
	 * are computed anew. A polygon is left as it is, since its edges follow the order of
	 * its vertices.
	 * @return false if the geometry is no point set or a polygon
	 */
	public static boolean identifyVertices(PgGeometry geom) {
		if (!(geom instanceof PgPointSet) || geom instanceof PgPolygon)
			return false;
		PgPointSet ps = (PgPointSet)geom;
		final PdVector[] vertex = ps.getVertices();
		int nv = ps.getNumVertices();
		if (nv < 2)
			return true;
		PdVector[] bnd = ps.getBounds();
		// Example: a bounding box with diagonal 10 gives eps = 1e-7. If all vertices coincide, eps
		// is 0 and only exact duplicates merge.
		double eps = 1.e-8*PdVector.dist(bnd[0], bnd[1]);
		// Sweep along the first coordinate, comparing only vertices close in it.
		Integer[] order = new Integer[nv];
		for (int i=0; i<nv; i++)
			order[i] = i;
		Arrays.sort(order, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return Double.compare(vertex[a].m_data[0], vertex[b].m_data[0]);
			}
		});
		int[] rep = new int[nv];
		for (int i=0; i<nv; i++)
			rep[i] = i;
		for (int a=0; a<nv; a++) {
			int va = order[a];
			if (rep[va] != va)
				continue;
			// The order is sorted by the first coordinate, so the scan stops once that gap exceeds
			// eps.
			for (int b=a+1; b<nv && vertex[order[b]].m_data[0]-vertex[va].m_data[0] <= eps; b++) {
				int vb = order[b];
				// Only vertices not yet merged are attached, and only to a representative, so rep
				// never chains.
				if (rep[vb] == vb && PdVector.dist(vertex[va], vertex[vb]) <= eps)
					rep[vb] = va;
			}
		}
		// Each class of equal vertices is represented by its smallest index.
		int[] first = new int[nv], map = new int[nv];
		Arrays.fill(first, -1);
		boolean[] bRemove = new boolean[nv];
		boolean bAny = false;
		for (int i=0; i<nv; i++) {
			// Scanning indices upward makes the smallest index of each class the kept vertex. If
			// rep[0]=3, then map[0]=map[3]=0.
			if (first[rep[i]] == -1)
				first[rep[i]] = i;
			map[i] = first[rep[i]];
			bAny |= bRemove[i] = (map[i] != i);
		}
		if (!bAny)
			return true;
		// Indices are mapped to the kept vertices before the others are removed.
		renumber(ps.getPolygons(), ps.getNumPolygons(), map);
		if (ps instanceof PgElementSet)
			renumber(ps.getElements(), ps.getNumElements(), map);
		ps.removeVertices(bRemove);
		if (ps instanceof PgElementSet && ps.getNeighbours() != null)
			((PgElementSet)ps).makeNeighbour();
		return true;
	}
	/** Replace each vertex index of the first num index vectors by its image under map. */
	private static void renumber(PiVector[] item, int num, int[] map) {
		for (int i=0; i<num; i++)
			for (int k=0; k<item[i].getSize(); k++)
				item[i].m_data[k] = map[item[i].m_data[k]];
	}
}
