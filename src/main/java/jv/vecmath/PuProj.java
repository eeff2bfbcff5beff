package jv.vecmath;

/**
 * Projections of model spaces onto Euclidean space. The last entry of a vector is
 * the special coordinate: the height over the equator plane of the unit sphere,
 * or the time coordinate of the hyperboloid -t*t+|x|*|x| = -1 of the Lorentz model.
 * The result is stored in the leading entries of the target, its last entry is set
 * to zero; target and source may be the same vector.
 */
public class PuProj {
	/** Map a point of the unit sphere by stereographic projection from the north pole (0,..,0,1). */
	public static void stereographic(PdVector trg, PdVector src) {
		int n = src.getSize()-1;
		// The factor is computed before scale() zeroes the last entry, which is what lets trg be
		// src. E.g. the south pole (0,0,-1) maps to the origin and an equator point to itself,
		// while the north pole divides by zero.
		scale(trg, src, 1./(1.-src.m_data[n]));
	}
	/** Map a point of the Lorentz model to the Klein (projective) model. */
	public static void lorentz2Klein(PdVector trg, PdVector src) {
		int n = src.getSize()-1;
		// The point (0,..,0,1) of the hyperboloid maps to the origin.
		scale(trg, src, 1./src.m_data[n]);
	}
	/** Map a point of the Lorentz model to the Poincare ball model. */
	public static void lorentz2Poincare(PdVector trg, PdVector src) {
		int n = src.getSize()-1;
		// The image lies inside the unit ball because |x|^2 = t*t-1 < (1+t)^2.
		scale(trg, src, 1./(1.+src.m_data[n]));
	}
	/**
	 * Map a point of the Lorentz model to the upper half space model: over the
	 * Poincare ball, the inversion which takes the ball to the half space whose last
	 * coordinate is positive, with the ball's centre going to height one.
	 */
	public static void lorentz2Uhm(PdVector trg, PdVector src) {
		lorentz2Poincare(trg, src);
		// m is the index of the last Euclidean coordinate; trg's last entry is the zeroed special
		// one.
		int m = trg.getSize()-2;
		double sqr = 0.;
		for (int i=0; i<=m; i++)
			sqr += trg.m_data[i]*trg.m_data[i];
		// denom is the squared distance to the ball's point e_m. The centre gives denom 1 and
		// height 1, and boundary points get height 0.
		double denom = sqr-2.*trg.m_data[m]+1.;
		// The leading coordinates are scaled first, and entry m is overwritten only afterwards;
		// sqr and denom already hold its old value.
		for (int i=0; i<m; i++)
			trg.m_data[i] *= 2./denom;
		trg.m_data[m] = (1.-sqr)/denom;
	}
	/** Set the leading entries of trg to those of src times f, and its last entry to zero. */
	private static void scale(PdVector trg, PdVector src, double f) {
		int n = src.getSize()-1;
		trg.setSize(n+1);
		for (int i=0; i<n; i++)
			trg.m_data[i] = f*src.m_data[i];
		trg.m_data[n] = 0.;
	}
}
