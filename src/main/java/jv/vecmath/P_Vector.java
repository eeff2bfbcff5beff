package jv.vecmath;

import jv.object.PsObject;

/**
 * Base class of the vectors: besides name and tags of an object, a vector may
 * carry a URL and a detail text which the display shows on request.
 */
public abstract class P_Vector extends PsObject {
	/** URL attached to this vector, or null. */
	protected String m_url;
	/** Detail text attached to this vector, or null. */
	protected String m_detail;

	/** Get the URL attached to this vector, or null. */
	public String getURL() {
		return m_url;
	}
	/** Get the detail text attached to this vector, or null. */
	public String getDetail() {
		return m_detail;
	}

	/**
	 * Duplicate an array of vectors, each entry cloned; the new array has the
	 * runtime type of the given one, so it may be cast back (PdVector[] ...).
	 */
	public static P_Vector[] clone(P_Vector[] arr) {
		// Cloning the array keeps its runtime component type, so a PdVector[] comes back as a
		// PdVector[]. The loop then replaces each shared entry by its own clone, and a null entry
		// throws.
		P_Vector[] res = arr.clone();
		for (int i=0; i<res.length; i++)
			res[i] = (P_Vector)res[i].clone();
		return res;
	}

	/** Reverse the order of the first num entries of an array. */
	public static void invert(Object[] arr, int num) {
		// For num of 0 or 1 nothing moves. With num = 4, entries 0 and 3 are swapped, then 1 and
		// 2; with an odd num the middle entry stays.
		for (int i=0, j=num-1; i<j; i++, j--) {
			Object tmp = arr[i];
			arr[i] = arr[j];
			arr[j] = tmp;
		}
	}
}
