package jv.vecmath;

/**
 * Barycentric coordinates of a point with respect to a simplex, one entry per
 * corner; the entries sum to one.
 */
public class PdBary extends PdVector {
	/** Create barycentric coordinates for a simplex with given number of corners. */
	public PdBary(int size) {
		super(size);
	}

	/**
	 * Compute in bary the barycentric coordinates of the orthogonal projection of
	 * point p onto the line through p0 and p1.
	 */
	public static void getBary(PdBary bary, PdVector p, PdVector p0, PdVector p1) {
		PdVector dir = PdVector.subNew(p1, p0);
		PdVector pos = PdVector.subNew(p, p0);
		// t is the parameter of the foot point p0+t*(p1-p0), e.g. p halfway gives t = 0.5. If p0
		// equals p1 the division is 0/0 and both entries become NaN.
		double t = PdVector.dot(pos, dir)/PdVector.dot(dir, dir);
		// Only the first two entries are written, so bary needs at least two.
		bary.m_data[0] = 1.-t;
		bary.m_data[1] = t;
	}
	/** Check whether the point lies in the closed simplex, i.e. no entry is negative or above one. */
	public boolean isInside() {
		for (int i=0; i<m_data.length; i++)
			if (m_data[i] < 0. || m_data[i] > 1.)
				return false;
		return true;
	}
}
