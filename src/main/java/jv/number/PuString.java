package jv.number;

import java.util.Arrays;
import java.util.Vector;

/**
 * Static utilities on strings.
 */
public final class PuString {

	private PuString() {}

	/** Check whether a string is null or has no characters. */
	public static boolean isEmpty(String s) {
		// null counts as empty.
		return s == null || s.length() == 0;
	}

	/** Sort an array of strings in place, in lexicographic order. */
	public static void sort(String[] arr) {
		// The order is by UTF-16 code units, so "B" sorts before "a".
		Arrays.sort(arr);
	}

	/** Join strings with a separator between them. */
	public static String mergeStrings(String[] arr, String separator) {
		StringBuffer s = new StringBuffer();
		// An empty array gives "".
		for (int i = 0; i < arr.length; i++) {
			if (i > 0)
				s.append(separator);
			s.append(arr[i]);
		}
		return s.toString();
	}

	/**
	 * Split a string at each occurrence of a character; empty parts are kept,
	 * so "a*" gives "a" and "".
	 */
	public static String[] splitString(String s, char separator) {
		Vector parts = new Vector();
		int start = 0, end;
		// For example "a*b" gives "a" and "b", "" gives one empty string, and "*" gives two empty
		// strings.
		while ((end = s.indexOf(separator, start)) >= 0) {
			parts.addElement(s.substring(start, end));
			start = end + 1;
		}
		// The remainder after the last separator is always added, so n separators give n+1 parts.
		parts.addElement(s.substring(start));
		String[] res = new String[parts.size()];
		parts.copyInto(res);
		return res;
	}

	/**
	 * Break a text into lines: at line breaks, and lines longer than len characters
	 * at their last blank within len, else after len characters.
	 */
	public static String[] splitString(String s, int len) {
		String[] lines = splitString(s, '\n');
		Vector res = new Vector();
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			while (line.length() > len) {
				// The search starts at index len, so a blank just after len characters is used.
				// With len 5, "abcde fg" gives "abcde" and "fg".
				int cut = line.lastIndexOf(' ', len);
				// With no blank, or only one at index 0, the line is cut hard instead of giving an
				// empty line. With len 3, "abcdefg" gives "abc", "def" and "g".
				if (cut <= 0) {
					res.addElement(line.substring(0, len));
					line = line.substring(len);
				} else {
					res.addElement(line.substring(0, cut));
					line = line.substring(cut + 1);
				}
			}
			res.addElement(line);
		}
		String[] arr = new String[res.size()];
		res.copyInto(arr);
		return arr;
	}
}
