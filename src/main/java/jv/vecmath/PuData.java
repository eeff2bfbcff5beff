package jv.vecmath;

/**
 * Utilities on plain arrays.
 */
public class PuData {
	/** Get an array of given length holding the leading entries of arr; further entries are zero. */
	public static int[] realloc(int[] arr, int len) {
		int[] res = new int[len];
		// A len shorter than arr truncates it; arr must not be null.
		System.arraycopy(arr, 0, res, 0, Math.min(len, arr.length));
		return res;
	}
}
