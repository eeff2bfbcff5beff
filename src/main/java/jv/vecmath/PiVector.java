package jv.vecmath;

/**
 * Vector of integers of arbitrary size, mostly a list of vertex indices such as an
 * edge, a polygon or an element. The entries are public in m_data, whose length is
 * the size of the vector.
 */
public class PiVector extends P_Vector {
	/** Entries of the vector. */
	public int[] m_data;

	/** Create a vector of size 0. */
	public PiVector() {
		m_data = new int[0];
	}
	/** Create a vector with given number of zero entries. */
	public PiVector(int size) {
		m_data = new int[size];
	}
	/** Create a vector with the two given entries, e.g. an edge. */
	public PiVector(int a, int b) {
		m_data = new int[] {a, b};
	}
	/** Create a vector with the three given entries, e.g. a triangle. */
	public PiVector(int a, int b, int c) {
		m_data = new int[] {a, b, c};
	}

	/** Duplicate this vector with its own entries. */
	public Object clone() {
		PiVector v = (PiVector)super.clone();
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
		int[] data = new int[size];
		System.arraycopy(m_data, 0, data, 0, Math.min(size, m_data.length));
		m_data = data;
	}
	/** Get entry i. */
	public int getEntry(int i) {
		return m_data[i];
	}
	/** Set entry i. */
	public void setEntry(int i, int value) {
		m_data[i] = value;
	}
	/** Append an entry, the size grows by one. */
	public void addEntry(int value) {
		// Each append allocates and copies the whole array, so building n entries this way costs
		// on the order of n*n.
		setSize(m_data.length+1);
		m_data[m_data.length-1] = value;
	}
	/** Get the first position of value, or -1 if it is no entry. */
	public int getIndexOf(int value) {
		// With duplicate entries only the first position is found.
		for (int i=0; i<m_data.length; i++)
			if (m_data[i] == value)
				return i;
		return -1;
	}
	/** Set the vector to the two given entries. */
	public void set(int a, int b) {
		setSize(2);
		m_data[0] = a;
		m_data[1] = b;
	}
	/** Set the vector to the three given entries. */
	public void set(int a, int b, int c) {
		setSize(3);
		m_data[0] = a;
		m_data[1] = b;
		m_data[2] = c;
	}
	/** Set the vector to the four given entries. */
	public void set(int a, int b, int c, int d) {
		setSize(4);
		m_data[0] = a;
		m_data[1] = b;
		m_data[2] = c;
		m_data[3] = d;
	}
	/** Set all entries to value. */
	public void setConstant(int value) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] = value;
	}
	/** Make this vector a copy of v, taking over its size, name and tags. */
	public void copy(PiVector v) {
		// The existing array is kept when the sizes agree, so other references to m_data see the
		// new entries.
		if (m_data.length != v.m_data.length)
			m_data = new int[v.m_data.length];
		System.arraycopy(v.m_data, 0, m_data, 0, m_data.length);
		super.copy(v);
	}
	/** Copy len vectors of src, starting at srcInd, into the vectors of trg starting at trgInd. */
	public static void copy(PiVector[] trg, int trgInd, PiVector[] src, int srcInd, int len) {
		for (int i=0; i<len; i++)
			trg[trgInd+i].copy(src[srcInd+i]);
	}
	/**
	 * Copy the leading entries of v into this vector without changing its size:
	 * as many as the shorter of both has; further entries of this vector stay.
	 */
	public void copyArray(PiVector v) {
		System.arraycopy(v.m_data, 0, m_data, 0, Math.min(m_data.length, v.m_data.length));
	}
	/**
	 * Get an array of len vectors which holds the leading vectors of arr (may be null);
	 * the other ones are new vectors of size dim.
	 */
	public static PiVector[] realloc(PiVector[] arr, int len, int dim) {
		PiVector[] res = new PiVector[len];
		// The leading vectors are shared with arr, not copied; arr may be null or longer than len.
		int num = (arr == null) ? 0 : Math.min(len, arr.length);
		if (num > 0)
			System.arraycopy(arr, 0, res, 0, num);
		for (int i=num; i<len; i++)
			res[i] = new PiVector(dim);
		return res;
	}
	/** Set each entry of res to the smallest of this entry over the first num vectors of arr. */
	public static void min(PiVector res, PiVector[] arr, int num) {
		for (int i=0; i<res.m_data.length; i++) {
			// arr[0] seeds the result, so num must be at least 1.
			int m = arr[0].m_data[i];
			for (int j=1; j<num; j++)
				m = Math.min(m, arr[j].m_data[i]);
			res.m_data[i] = m;
		}
	}
	/** Set each entry of res to the largest of this entry over the first num vectors of arr. */
	public static void max(PiVector res, PiVector[] arr, int num) {
		for (int i=0; i<res.m_data.length; i++) {
			int m = arr[0].m_data[i];
			for (int j=1; j<num; j++)
				m = Math.max(m, arr[j].m_data[i]);
			res.m_data[i] = m;
		}
	}
}
