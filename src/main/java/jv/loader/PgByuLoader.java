package jv.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;

import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Loader and writer for the Movie.BYU format of surfaces.
 * The numbers of parts, vertices, polygons and connectivity entries, then for each part the
 * indices of its first and last polygon, the coordinates of all vertices, and the connectivity
 * list where each polygon lists its vertex indices starting at 1, the last one negated.
 * All parts are read into one surface.
 */
public final class PgByuLoader extends PgFormatLoader {
	/**
	 * Read one surface.
	 * @return array holding the geometry, null if the file is broken.
	 */
	public PgJvxSrc[] read(BufferedReader rd) {
		// Header order is parts, vertices, polygons, connectivity entries; each number is
		// truncated to int.
		StreamTokenizer st = tokenizer(rd);
		try {
			int numParts	= (int)PgLoaderIf.nextNumber(st);
			int nv			= (int)PgLoaderIf.nextNumber(st);
			int np			= (int)PgLoaderIf.nextNumber(st);
			int numEntries	= (int)PgLoaderIf.nextNumber(st);
			// Rejected here because a negative count would make the int array below throw
			// NegativeArraySizeException, which is not caught as IOException.
			if (numParts < 0 || nv < 0 || np < 0 || numEntries < 0)
				throw new IOException("negative number in header");
			// Polygon ranges of the parts are not used.
			for (int i = 0; i < 2*numParts; i++)
				PgLoaderIf.nextNumber(st);

			PgJvxSrc geom = new PgJvxSrc();
			// Type 33 is the element set, as named in PgJvxLoader.TYPE_NAME.
			geom.setType(33);
			geom.setDimOfVertices(3);
			geom.setNumVertices(nv);
			for (int i = 0; i < nv; i++) {
				PdVector v = new PdVector(3);
				for (int k = 0; k < 3; k++)
					v.m_data[k] = PgLoaderIf.nextNumber(st);
				geom.setVertex(i, v);
			}
			geom.setDimOfElements(-1);
			geom.setNumElements(np);
			int[] ind = new int[numEntries];
			int first = 0, p = 0;
			for (int i = 0; i < numEntries; i++) {
				ind[i] = (int)PgLoaderIf.nextNumber(st);
				// Indices start at 1, so 0 is invalid; only the magnitude is bounded. With nv = 4,
				// entries 1 2 -3 are valid, while 0 or 5 is rejected.
				if (ind[i] == 0 || Math.abs(ind[i]) > nv)
					throw new IOException("vertex index out of range = "+ind[i]);
				// A positive index continues the polygon that is still open.
				if (ind[i] > 0)
					continue;
				// A negative index closes the polygon.
				if (p == np)
					throw new IOException("more polygons than declared");
				// The polygon runs from first to i inclusive. With first = 3 and i = 6 it has 4
				// vertices, converted to 0-based indices.
				PiVector poly = new PiVector(i+1-first);
				for (int k = first; k <= i; k++)
					poly.m_data[k-first] = Math.abs(ind[k])-1;
				geom.setElement(p++, poly);
				// The next polygon starts after the closing entry.
				first = i+1;
			}
			// Entries after the last negative index leave a polygon open, so first < numEntries.
			if (p < np || first < numEntries)
				throw new IOException("fewer polygons than declared");
			return new PgJvxSrc[] {geom};
		} catch (IOException e) {
			PsDebug.warning("failed reading BYU, " + e.getMessage() + ", line = " + st.lineno());
			return null;
		}
	}

	/**
	 * Write the first geometry as one part, which must be a surface.
	 */
	public boolean write(Writer w, PgJvxSrc[] geoms) throws IOException {
		PgJvxSrc geom = PgLoaderIf.firstGeometry(geoms);
		if (geom == null)
			return false;
		int nv			= geom.getNumVertices();
		int ne			= geom.getNumElements();
		// BYU holds polygons only, so a point or polygon set cannot be written.
		if (ne == 0) {
			PsDebug.warning("BYU format holds surfaces only, geometry has no elements");
			return false;
		}
		PdVector[] vertex	= geom.getVertices();
		PiVector[] element	= geom.getElements();
		// The header needs the total count. For example, two triangles give 6 entries.
		int numEntries = 0;
		for (int i = 0; i < ne; i++)
			numEntries += element[i].getSize();

		w.write("1 " + nv + " " + ne + " " + numEntries + "\n");
		// One part, covering polygons 1 to ne.
		w.write("1 " + ne + "\n");
		for (int i = 0; i < nv; i++)
			w.write(PgLoaderIf.writeCoords(vertex[i]) + "\n");
		for (int i = 0; i < ne; i++) {
			int n = element[i].getSize();
			for (int k = 0; k < n; k++) {
				// Indices are written 1-based, and the last one is negated to close the polygon.
				// Element {0,1,2} is written as "1 2 -3".
				int ind = element[i].m_data[k]+1;
				w.write((k == n-1 ? -ind : ind) + (k == n-1 ? "\n" : " "));
			}
		}
		return true;
	}
}
