package jv.objectGui;

/**
 * Utilities of the method menus of geometries, whose entries are found by their labels.
 */
public class PsMethodMenu {
	/** Get the index of a method label in a list of labels, -1 if not found. */
	public static int getIndexOfMethod(String[] methods, String method) {
		// Exact, case-sensitive match; the first match wins; entries must not be null.
		for (int i = 0; i < methods.length; i++)
			if (methods[i].equals(method))
				return i;
		return -1;
	}
}
