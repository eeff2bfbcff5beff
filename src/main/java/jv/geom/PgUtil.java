package jv.geom;

import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Utility methods on geometries, mainly the triangulation of planar polygons.
 */
public class PgUtil {

	/**
	 * Triangulate a simple polygon by cutting off ears.
	 * The polygon is given by its first num vertices in cyclic order; it may lie in 2D or in
	 * any plane of 3D space and may be non-convex.
	 * @return array of num-2 triangles, each holding three indices into the vertex array,
	 *         oriented as the polygon; null if num is smaller than 3.
	 */
	public static PiVector[] triangulate(PdVector[] vertex, int num) {
		if (num < 3)
			return null;
		// Normal of the polygon by Newell's formula, the orientation comes with it.
		double[] n = new double[3];
		for (int i=0; i<num; i++) {
			double[] p = PgJvxSrc.coord(vertex[i]), q = PgJvxSrc.coord(vertex[(i+1)%num]);
			// Newell's sum gives twice the area vector. The square (0,0,0),(1,0,0),(1,1,0),(0,1,0)
			// gives n=(0,0,2).
			n[0] += (p[1]-q[1])*(p[2]+q[2]);
			n[1] += (p[2]-q[2])*(p[0]+q[0]);
			n[2] += (p[0]-q[0])*(p[1]+q[1]);
		}
		// Project onto the coordinate plane orthogonal to the largest normal component, keeping
		// the orientation such that the polygon runs counter-clockwise in the plane.
		int ax = 2;
		if (Math.abs(n[0]) >= Math.abs(n[1]) && Math.abs(n[0]) >= Math.abs(n[2]))
			ax = 0;
		else if (Math.abs(n[1]) >= Math.abs(n[2]))
			ax = 1;
		// (u,v,ax) is a cyclic order of the axes. Flipping v when n[ax]<0 therefore makes the
		// projected polygon counter-clockwise.
		int u = (ax+1)%3, v = (ax+2)%3;
		double sign = (n[ax] < 0.) ? -1. : 1.;
		double[] x = new double[num], y = new double[num];
		for (int i=0; i<num; i++) {
			double[] p = PgJvxSrc.coord(vertex[i]);
			x[i] = p[u];
			y[i] = sign*p[v];
		}
		int[] ind = new int[num];
		for (int i=0; i<num; i++)
			ind[i] = i;
		// Each pass of the loop cuts one triangle and the last three vertices give one more, so
		// exactly num-2 triangles are made.
		PiVector[] tri = new PiVector[num-2];
		int numTri = 0;
		int len = num;
		while (len > 3) {
			int ear = -1;
			for (int i=0; i<len && ear == -1; i++) {
				if (isEar(x, y, ind, len, i))
					ear = i;
			}
			// A degenerate polygon without ear still gets a triangulation by cutting the
			// first corner.
			if (ear == -1)
				ear = 0;
			tri[numTri++] = new PiVector(ind[(ear+len-1)%len], ind[ear], ind[(ear+1)%len]);
			// The ear's vertex is removed from the remaining cycle by shifting the later indices
			// down.
			System.arraycopy(ind, ear+1, ind, ear, len-ear-1);
			len--;
		}
		tri[numTri] = new PiVector(ind[0], ind[1], ind[2]);
		return tri;
	}

	/** Twice the signed area of the planar triangle (a,b,c), positive if counter-clockwise. */
	private static double area(double[] x, double[] y, int a, int b, int c) {
		return (x[b]-x[a])*(y[c]-y[a]) - (x[c]-x[a])*(y[b]-y[a]);
	}

	/**
	 * Check whether the corner at position i of the remaining polygon is an ear: convex,
	 * and no other remaining vertex lies inside or on its triangle.
	 */
	private static boolean isEar(double[] x, double[] y, int[] ind, int len, int i) {
		int a = ind[(i+len-1)%len], b = ind[i], c = ind[(i+1)%len];
		// Reflex and collinear corners are never ears.
		if (area(x, y, a, b, c) <= 0.)
			return false;
		for (int j=0; j<len; j++) {
			int p = ind[j];
			if (p == a || p == b || p == c)
				continue;
			// A vertex on an edge of the triangle also blocks the ear, since all three tests allow
			// zero.
			if (area(x, y, a, b, p) >= 0. && area(x, y, b, c, p) >= 0. && area(x, y, c, a, p) >= 0.)
				return false;
		}
		return true;
	}
}
