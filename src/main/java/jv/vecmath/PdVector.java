package jv.vecmath;

/**
 * Vector of doubles of arbitrary size. The entries are public in m_data, whose
 * length is the size of the vector. Methods of the form a.op(b,c) store the result
 * in a; static methods ending with New return a new vector.
 */
public class PdVector extends P_Vector {
	/** Entries of the vector. */
	public double[] m_data;
	/** Length below which a vector counts as zero and is not normalized. */
	private static final double EPS = 1.e-10;

	/** Create a vector with given number of zero entries. */
	public PdVector(int size) {
		m_data = new double[size];
	}
	/** Create a 3D vector with given entries. */
	public PdVector(double x, double y, double z) {
		m_data = new double[] {x, y, z};
	}
	/** Create a 4D vector with given entries, e.g. homogeneous coordinates. */
	public PdVector(double x, double y, double z, double w) {
		m_data = new double[] {x, y, z, w};
	}

	/** Duplicate this vector with its own entries. */
	public Object clone() {
		PdVector v = (PdVector)super.clone();
		v.m_data = m_data.clone();
		return v;
	}

	/** Get the number of entries. */
	public int getSize() {
		return m_data.length;
	}
	/** Set the number of entries, keeping the leading ones; new entries are zero. */
	public void setSize(int size) {
		// Any change of size allocates a new array, so references to the old m_data no longer
		// follow this vector.
		if (size == m_data.length)
			return;
		double[] data = new double[size];
		System.arraycopy(m_data, 0, data, 0, Math.min(size, m_data.length));
		m_data = data;
	}
	/** Get entry i. */
	public double getEntry(int i) {
		return m_data[i];
	}
	/** Set entry i. */
	public void setEntry(int i, double value) {
		m_data[i] = value;
	}
	/** Set the vector to the two given entries. */
	public void set(double x, double y) {
		setSize(2);
		m_data[0] = x;
		m_data[1] = y;
	}
	/** Set the vector to the three given entries. */
	public void set(double x, double y, double z) {
		setSize(3);
		m_data[0] = x;
		m_data[1] = y;
		m_data[2] = z;
	}
	/** Set all entries to value. */
	public void setConstant(double value) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] = value;
	}
	/** Set all entries of all vectors of an array to value. */
	public static void setConstant(PdVector[] arr, double value) {
		for (int i=0; i<arr.length; i++)
			arr[i].setConstant(value);
	}
	/** Make every vector of an array a copy of v. */
	public static void setConstant(PdVector[] arr, PdVector v) {
		for (int i=0; i<arr.length; i++)
			arr[i].copy(v);
	}

	/** Make this vector a copy of v, taking over its size, name and tags. */
	public void copy(PdVector v) {
		// The existing array is kept when the sizes agree, so other references to m_data see the
		// new entries.
		if (m_data.length != v.m_data.length)
			m_data = new double[v.m_data.length];
		System.arraycopy(v.m_data, 0, m_data, 0, m_data.length);
		super.copy(v);
	}
	/** Copy len entries of src, starting at srcInd, into this vector starting at trgInd. */
	public void copy(int trgInd, PdVector src, int srcInd, int len) {
		System.arraycopy(src.m_data, srcInd, m_data, trgInd, len);
	}
	/** Copy len vectors of src, starting at srcInd, into the vectors of trg starting at trgInd. */
	public static void copy(PdVector[] trg, int trgInd, PdVector[] src, int srcInd, int len) {
		for (int i=0; i<len; i++)
			trg[trgInd+i].copy(src[srcInd+i]);
	}
	/**
	 * Copy the leading entries of v into this vector without changing its size:
	 * as many as the shorter of both has; further entries of this vector stay.
	 */
	public void copyArray(PdVector v) {
		System.arraycopy(v.m_data, 0, m_data, 0, Math.min(m_data.length, v.m_data.length));
	}
	/** Get a new copy of v. */
	public static PdVector copyNew(PdVector v) {
		PdVector res = new PdVector(v.m_data.length);
		res.copy(v);
		return res;
	}
	/**
	 * Get an array of len vectors which holds the leading vectors of arr (may be null);
	 * the other ones are new vectors of size dim.
	 */
	public static PdVector[] realloc(PdVector[] arr, int len, int dim) {
		// The leading vectors are shared with arr, not copied, so changing them also changes the
		// entries of arr.
		PdVector[] res = new PdVector[len];
		int num = (arr == null) ? 0 : Math.min(len, arr.length);
		if (num > 0)
			System.arraycopy(arr, 0, res, 0, num);
		for (int i=num; i<len; i++)
			res[i] = new PdVector(dim);
		return res;
	}

	/** Add v to this vector. */
	public void add(PdVector v) {
		// This loop and the following ones run over this vector's size, so the arguments need at
		// least as many entries.
		for (int i=0; i<m_data.length; i++)
			m_data[i] += v.m_data[i];
	}
	/** Set this vector to a+b. */
	public void add(PdVector a, PdVector b) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] = a.m_data[i]+b.m_data[i];
	}
	/** Subtract v from this vector. */
	public void sub(PdVector v) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] -= v.m_data[i];
	}
	/** Set this vector to a-b. */
	public void sub(PdVector a, PdVector b) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] = a.m_data[i]-b.m_data[i];
	}
	/** Get the new vector a-b. */
	public static PdVector subNew(PdVector a, PdVector b) {
		PdVector res = new PdVector(a.m_data.length);
		res.sub(a, b);
		return res;
	}
	/** Multiply all entries by s. */
	public void multScalar(double s) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] *= s;
	}
	/** Set this vector to the linear combination a*u+b*v. */
	public void blend(double a, PdVector u, double b, PdVector v) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] = a*u.m_data[i]+b*v.m_data[i];
	}
	/** Set this vector to base+s*dir. */
	public void blendBase(PdVector base, double s, PdVector dir) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] = base.m_data[i]+s*dir.m_data[i];
	}
	/** Get the new vector a*u+b*v. */
	public static PdVector blendNew(double a, PdVector u, double b, PdVector v) {
		PdVector res = new PdVector(u.m_data.length);
		res.blend(a, u, b, v);
		return res;
	}

	/** Get the dot product of a and b over the entries both have. */
	public static double dot(PdVector a, PdVector b) {
		// Extra entries of the longer vector are ignored, e.g. (1,2,3)·(4,5) = 14.
		int n = Math.min(a.m_data.length, b.m_data.length);
		double s = 0.;
		for (int i=0; i<n; i++)
			s += a.m_data[i]*b.m_data[i];
		return s;
	}
	/** Get entry i of v, where missing entries count as zero. */
	private static double entry(PdVector v, int i) {
		return (i < v.m_data.length) ? v.m_data[i] : 0.;
	}
	/**
	 * Set this 3D vector to the cross product a x b; vectors with fewer than
	 * three entries count as lying in the xy-plane.
	 */
	public void cross(PdVector a, PdVector b) {
		// All six entries are read into locals before any write, so this may be a or b. E.g. (1,0)
		// x (0,1) gives (0,0,1).
		double a0 = entry(a, 0), a1 = entry(a, 1), a2 = entry(a, 2);
		double b0 = entry(b, 0), b1 = entry(b, 1), b2 = entry(b, 2);
		// This vector needs at least three entries; any further ones stay unchanged.
		m_data[0] = a1*b2-a2*b1;
		m_data[1] = a2*b0-a0*b2;
		m_data[2] = a0*b1-a1*b0;
	}
	/** Get the new 3D vector a x b. */
	public static PdVector crossNew(PdVector a, PdVector b) {
		PdVector res = new PdVector(3);
		res.cross(a, b);
		return res;
	}
	/** Get the squared length. */
	public double sqrLength() {
		return dot(this, this);
	}
	/** Get the length. */
	public double length() {
		return Math.sqrt(dot(this, this));
	}
	/** Get the length of the vector made of the first n entries of arr. */
	public static double length(int n, double[] arr) {
		double s = 0.;
		for (int i=0; i<n; i++)
			s += arr[i]*arr[i];
		return Math.sqrt(s);
	}
	/**
	 * Scale this vector to length one.
	 * @return false if the vector is shorter than 1e-10 and stays unchanged.
	 */
	public boolean normalize() {
		double len = length();
		// Below EPS the vector counts as zero, which avoids dividing by a length near zero.
		if (len < EPS)
			return false;
		multScalar(1./len);
		return true;
	}
	/** Scale this vector to the given length; a zero vector stays zero. */
	public void setLength(double len) {
		double l = length();
		if (l < EPS)
			return;
		multScalar(len/l);
	}
	/** Get the distance of the points a and b. */
	public static double dist(PdVector a, PdVector b) {
		return Math.sqrt(sqrDist(a, b));
	}
	/** Get the squared distance of the points a and b. */
	public static double sqrDist(PdVector a, PdVector b) {
		double s = 0.;
		// Only a's entries are compared, so b must be at least as long.
		for (int i=0; i<a.m_data.length; i++) {
			double d = a.m_data[i]-b.m_data[i];
			s += d*d;
		}
		return s;
	}
	/** Get the smallest entry. */
	public double min() {
		// An empty vector gives Double.MAX_VALUE.
		double m = Double.MAX_VALUE;
		for (int i=0; i<m_data.length; i++)
			if (m_data[i] < m)
				m = m_data[i];
		return m;
	}
	/** Set each entry of res to the smallest of this entry over the first num vectors of arr. */
	public static void min(PdVector res, PdVector[] arr, int num) {
		for (int i=0; i<res.m_data.length; i++) {
			// arr[0] seeds the result, so num must be at least 1.
			double m = arr[0].m_data[i];
			for (int j=1; j<num; j++)
				m = Math.min(m, arr[j].m_data[i]);
			res.m_data[i] = m;
		}
	}
	/** Set each entry of res to the largest of this entry over the first num vectors of arr. */
	public static void max(PdVector res, PdVector[] arr, int num) {
		for (int i=0; i<res.m_data.length; i++) {
			double m = arr[0].m_data[i];
			for (int j=1; j<num; j++)
				m = Math.max(m, arr[j].m_data[i]);
			res.m_data[i] = m;
		}
	}

	/** Store in res the part of this vector orthogonal to dir. */
	public void orthogonalPart(PdVector res, PdVector dir) {
		double dd = dot(dir, dir);
		// For a zero dir the factor is zero and res becomes a copy of this vector.
		double f = (dd == 0.) ? 0. : dot(this, dir)/dd;
		res.blend(1., this, -f, dir);
	}
	/**
	 * Set this vector to a unit vector orthogonal to v, built from the coordinate
	 * axis along which v has its smallest entry.
	 * @return false if v is zero.
	 */
	public boolean normalToVector(PdVector v) {
		// The axis of the smallest absolute entry is the one least parallel to v, which keeps the
		// projection below away from zero. Ties keep the first index, e.g. v = (0,0,1) picks the
		// x-axis and gives (1,0,0).
		int k = 0;
		for (int i=1; i<v.m_data.length; i++)
			if (Math.abs(v.m_data[i]) < Math.abs(v.m_data[k]))
				k = i;
		setSize(v.m_data.length);
		setConstant(0.);
		m_data[k] = 1.;
		double dd = dot(v, v);
		// For a zero v this vector is left holding the unit vector along axis k.
		if (dd == 0.)
			return false;
		// e_k - (v_k/|v|^2)*v is orthogonal to v because e_k·v = v_k.
		blend(1., this, -v.m_data[k]/dd, v);
		return normalize();
	}
	/**
	 * Get the angle from a to b in [-PI,PI]: its size is the angle between both,
	 * its sign is negative when a x b points against axis.
	 */
	public static double angleWithOrientation(PdVector a, PdVector b, PdVector axis) {
		PdVector c = crossNew(a, b);
		// atan2 of |a x b| and a·b gives the angle in [0,PI] and stays accurate for nearly
		// parallel or nearly opposite vectors. E.g. a = (1,0,0) and b = (0,1,0) give PI/2, negated
		// for axis (0,0,-1).
		double angle = Math.atan2(c.length(), dot(a, b));
		return (dot(c, axis) < 0.) ? -angle : angle;
	}
	/**
	 * Compute the turning angle at each corner of the closed polygon made of the
	 * first num vertices, i.e. the angle from the incoming to the outgoing edge.
	 * The angles are oriented by the normal of the polygon (sum of the cross products
	 * of consecutive vertices), so convex corners get positive angles and reflex
	 * corners negative ones, whichever way the polygon runs.
	 * @param angle array receiving the angle of vertex i in angle[i]
	 */
	public static void angleWithOrientation(double[] angle, PdVector[] vertex, int num) {
		PdVector normal = new PdVector(3);
		PdVector c = new PdVector(3);
		for (int i=0; i<num; i++) {
			// For a planar polygon this sum is twice its area vector. E.g. the unit square
			// (0,0),(1,0),(1,1),(0,1) gives (0,0,2), and each corner turns by +PI/2.
			c.cross(vertex[i], vertex[(i+1)%num]);
			normal.add(c);
		}
		PdVector in = new PdVector(vertex[0].m_data.length);
		PdVector out = new PdVector(vertex[0].m_data.length);
		for (int i=0; i<num; i++) {
			// The modulo wraps the indices, so vertex 0 takes its incoming edge from vertex num-1
			// and the last vertex its outgoing edge to vertex 0.
			in.sub(vertex[i], vertex[(i-1+num)%num]);
			out.sub(vertex[(i+1)%num], vertex[i]);
			angle[i] = angleWithOrientation(in, out, normal);
		}
	}

	/** Set this vector to m*this, for the leading entries the square matrix m covers. */
	public void leftMultMatrix(PdMatrix m) {
		int n = Math.min(m_data.length, m.m_data.length);
		// The products go into a temporary array because every result entry reads all the old
		// entries. Entries beyond the matrix size stay unchanged.
		double[] res = new double[n];
		for (int i=0; i<n; i++) {
			double s = 0.;
			for (int j=0; j<n; j++)
				s += m.m_data[i][j]*m_data[j];
			res[i] = s;
		}
		System.arraycopy(res, 0, m_data, 0, n);
	}
	/**
	 * Set this vector to the image of v under the affine map of the homogeneous
	 * matrix m, whose last column is the translation and whose size is one more
	 * than that of v.
	 * @param bPoint true for a point, which is translated; false for a direction, which is not
	 */
	public void leftMultAffin(PdMatrix m, PdVector v, boolean bPoint) {
		int n = v.m_data.length;
		// Results are buffered before setSize and the copy, so v may be this vector. m needs at
		// least n rows and n+1 columns; row n is not read.
		double[] res = new double[n];
		for (int i=0; i<n; i++) {
			// The translation column m[i][n] enters only for points, as a homogeneous coordinate
			// of 1 would; directions carry a 0 there.
			double s = bPoint ? m.m_data[i][n] : 0.;
			for (int j=0; j<n; j++)
				s += m.m_data[i][j]*v.m_data[j];
			res[i] = s;
		}
		setSize(n);
		System.arraycopy(res, 0, m_data, 0, n);
	}
}
