package jv.vecmath;

/**
 * Rotations and reflections of 3-space as 4x4 matrices acting on homogeneous
 * points (column vectors, translation in the last column).
 */
public class PuReflect {
	/**
	 * Make m a rotation by angle (radians, counter-clockwise seen against axis)
	 * about the line through the origin along axis; m is 3x3 or larger, its other
	 * entries become those of the identity.
	 * @return false if axis is zero and m stays unchanged.
	 */
	public static boolean makeRotation(PdMatrix m, PdVector axis, double angle) {
		PdVector u = new PdVector(3);
		// Only the first three entries of axis are used, and missing ones count as zero.
		u.copyArray(axis);
		if (!u.normalize())
			return false;
		double c = Math.cos(angle), s = Math.sin(angle);
		double x = u.m_data[0], y = u.m_data[1], z = u.m_data[2];
		// The identity comes first so that entries outside the 3x3 block, such as the translation
		// and the last row of a 4x4 matrix, are reset.
		m.setIdentity();
		double[][] a = m.m_data;
		// Rodrigues' formula c*I + s*[u]x + (1-c)*u*u^T; e.g. axis (0,0,1) and angle PI/2 map
		// (1,0,0) to (0,1,0).
		a[0][0] = c+x*x*(1.-c);   a[0][1] = x*y*(1.-c)-z*s; a[0][2] = x*z*(1.-c)+y*s;
		a[1][0] = y*x*(1.-c)+z*s; a[1][1] = c+y*y*(1.-c);   a[1][2] = y*z*(1.-c)-x*s;
		a[2][0] = z*x*(1.-c)-y*s; a[2][1] = z*y*(1.-c)+x*s; a[2][2] = c+z*z*(1.-c);
		return true;
	}
	/** Get the reflection at point p, x -> 2p-x. */
	public static PdMatrix pointReflect(PdVector p) {
		PdMatrix m = new PdMatrix(4);
		for (int i=0; i<3; i++)
			m.m_data[i][i] = -1.;
		return fixPoint(m, p);
	}
	/**
	 * Get the reflection at the line through p along dir, i.e. the rotation by
	 * half a turn about it; null if dir is zero.
	 */
	public static PdMatrix rotateLine(PdVector p, PdVector dir) {
		PdVector u = new PdVector(3);
		u.copyArray(dir);
		if (!u.normalize())
			return null;
		PdMatrix m = new PdMatrix(4);
		for (int i=0; i<3; i++)
			for (int j=0; j<3; j++)
				m.m_data[i][j] = 2.*u.m_data[i]*u.m_data[j]-((i == j) ? 1. : 0.);
		return fixPoint(m, p);
	}
	/** Get the reflection at the plane through p0, p1 and p2; null if they lie on a line. */
	public static PdMatrix planeReflect(PdVector p0, PdVector p1, PdVector p2) {
		PdVector n = new PdVector(3);
		// The cross product of the two edge vectors is zero exactly when the three points are
		// collinear.
		n.cross(PdVector.subNew(p1, p0), PdVector.subNew(p2, p0));
		if (!n.normalize())
			return null;
		PdMatrix m = new PdMatrix(4);
		for (int i=0; i<3; i++)
			for (int j=0; j<3; j++)
				m.m_data[i][j] = ((i == j) ? 1. : 0.)-2.*n.m_data[i]*n.m_data[j];
		return fixPoint(m, p0);
	}
	/**
	 * Complete the 4x4 matrix m, whose linear 3x3 block is set, to the affine map
	 * which keeps point p fixed: translation p-Ap, last row (0,0,0,1).
	 */
	private static PdMatrix fixPoint(PdMatrix m, PdVector p) {
		PdVector q = new PdVector(3);
		q.copyArray(p);
		// Column 3 gets p - A*p, so that A*p plus the translation is p. E.g. for pointReflect at p
		// = (1,0,0), A = -I and the translation is (2,0,0).
		for (int i=0; i<3; i++) {
			double t = q.m_data[i];
			for (int j=0; j<3; j++)
				t -= m.m_data[i][j]*q.m_data[j];
			m.m_data[i][3] = t;
		}
		// The other entries of row 3 are relied on to be zero, as they are in the freshly built
		// matrices passed in.
		m.m_data[3][3] = 1.;
		return m;
	}
}
