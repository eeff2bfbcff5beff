package jv.vecmath;

/**
 * Geometry of points and lines; a line is given by a base point and a direction.
 */
public class PuVectorGeom {
	/**
	 * Get the parameters {s, t} of the points b1+s*d1 and b2+t*d2 on two lines
	 * which are closest to each other; for parallel lines t is 0.
	 */
	private static double[] closest(PdVector b1, PdVector d1, PdVector b2, PdVector d2) {
		PdVector w = PdVector.subNew(b1, b2);
		// With w = b1-b2 the closest points solve s*a - t*b = -d and s*b - t*c = -e.
		double a = PdVector.dot(d1, d1), b = PdVector.dot(d1, d2), c = PdVector.dot(d2, d2);
		double d = PdVector.dot(d1, w), e = PdVector.dot(d2, w);
		// By Cauchy-Schwarz denom >= 0, and it vanishes exactly for parallel directions.
		double denom = a*c-b*b;
		// The test is relative to the squared lengths, so it does not depend on how long d1 and d2
		// are. For parallel lines s projects b2 onto the first line.
		if (Math.abs(denom) <= 1.e-14*a*c)
			return new double[] {-d/a, 0.};
		return new double[] {(b*e-c*d)/denom, (a*e-b*d)/denom};
	}
	/** Get the distance of the line through b1 along d1 to the line through b2 along d2. */
	public static double distOfLineToLine(PdVector b1, PdVector d1, PdVector b2, PdVector d2) {
		double[] st = closest(b1, d1, b2, d2);
		PdVector p = new PdVector(b1.getSize());
		PdVector q = new PdVector(b1.getSize());
		p.blendBase(b1, st[0], d1);
		q.blendBase(b2, st[1], d2);
		return PdVector.dist(p, q);
	}
	/**
	 * Intersect the line through b1 along d1 with the line through b2 along d2:
	 * store in res the point of the second line closest to the first one (their
	 * intersection if they meet).
	 * @return parameter of the corresponding point b1+s*d1 on the first line, its
	 *         distance from b1 if d1 has length one.
	 */
	public static double intersectionOfLineAndLine(PdVector res, PdVector b1, PdVector d1,
												   PdVector b2, PdVector d2) {
		double[] st = closest(b1, d1, b2, d2);
		// The point lies on the second line; for skew lines it differs from b1+s*d1.
		res.blendBase(b2, st[1], d2);
		return st[0];
	}
}
