package jv.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.Vector;

import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Loader and writer for the ASCII stereolithography format STL of triangulated surfaces.
 * <pre>
 * solid name
 *   facet normal nx ny nz
 *     outer loop
 *       vertex x y z
 *       vertex x y z
 *       vertex x y z
 *     endloop
 *   endfacet
 * endsolid name
 * </pre>
 * Every facet lists its own vertices, so the loader asks PgLoader to identify equal vertices.
 */
public final class PgStlLoader implements PgLoaderIf {
	/** Geometry read by load(). */
	protected PgJvxSrc[]		m_geomArr;

	/**
	 * Read a reader and keep the geometry.
	 * @return false if reading failed.
	 */
	public boolean load(BufferedReader rd) {
		m_geomArr = read(rd);
		return m_geomArr != null;
	}

	/**
	 * Read one solid, each facet becomes an element with vertices of its own.
	 * Facet normals are not read, the surface computes its normals itself.
	 * @return array holding the geometry, null if the file is broken.
	 */
	public PgJvxSrc[] read(BufferedReader rd) {
		StreamTokenizer st = null;
		try {
			String line = rd.readLine();
			if (line == null || !line.trim().toLowerCase().startsWith("solid")) {
				PsDebug.warning("missing keyword solid");
				return null;
			}
			String name = line.trim().substring(5).trim();
			st = new StreamTokenizer(rd);
			st.resetSyntax();
			st.wordChars(33, 255);
			st.whitespaceChars(0, ' ');
			Vector vertices = new Vector();
			Vector elements = new Vector();
			while (!nextWord(st).equalsIgnoreCase("endsolid")) {
				if (!st.sval.equalsIgnoreCase("facet"))
					throw new IOException("facet expected");
				expectWord(st, "normal");
				for (int k = 0; k < 3; k++)
					nextNumber(st);
				expectWord(st, "outer");
				expectWord(st, "loop");
				int first = vertices.size();
				while (nextWord(st).equalsIgnoreCase("vertex")) {
					PdVector v = new PdVector(3);
					for (int k = 0; k < 3; k++)
						v.m_data[k] = nextNumber(st);
					vertices.addElement(v);
				}
				if (!st.sval.equalsIgnoreCase("endloop"))
					throw new IOException("endloop expected");
				expectWord(st, "endfacet");
				if (vertices.size()-first < 3)
					throw new IOException("facet with less than three vertices");
				PiVector facet = new PiVector(vertices.size()-first);
				for (int k = 0; k < facet.getSize(); k++)
					facet.m_data[k] = first+k;
				elements.addElement(facet);
			}

			PgJvxSrc geom = new PgJvxSrc();
			geom.setType(33);
			if (name.length() > 0)
				geom.setName(name);
			geom.setDimOfVertices(3);
			geom.setNumVertices(vertices.size());
			for (int i = 0; i < vertices.size(); i++)
				geom.setVertex(i, (PdVector)vertices.elementAt(i));
			geom.setDimOfElements(-1);
			geom.setNumElements(elements.size());
			for (int i = 0; i < elements.size(); i++)
				geom.setElement(i, (PiVector)elements.elementAt(i));
			return new PgJvxSrc[] {geom};
		} catch (IOException e) {
			PsDebug.warning("failed reading STL, " + e.getMessage() + (st == null ? "" : ", line = " + (st.lineno()+1)));
			return null;
		}
	}

	/**
	 * Write the first geometry, which must be a surface. Elements with more than three
	 * vertices are split into triangles around their first vertex.
	 */
	public boolean write(Writer w, PgJvxSrc[] geoms) throws IOException {
		PgJvxSrc geom = PgLoaderIf.firstGeometry(geoms);
		if (geom == null)
			return false;
		int ne = geom.getNumElements();
		if (ne == 0) {
			PsDebug.warning("STL format holds surfaces only, geometry has no elements");
			return false;
		}
		PdVector[] vertex	= geom.getVertices();
		PiVector[] element	= geom.getElements();
		String name			= (geom.getName() == null ? "" : geom.getName());
		w.write("solid " + name + "\n");
		for (int i = 0; i < ne; i++) {
			int[] ind = element[i].m_data;
			for (int k = 1; k < element[i].getSize()-1; k++) {
				double[] a = coords(vertex[ind[0]]);
				double[] b = coords(vertex[ind[k]]);
				double[] c = coords(vertex[ind[k+1]]);
				w.write("  facet normal " + writeCoords(normal(a, b, c)) + "\n");
				w.write("    outer loop\n");
				w.write("      vertex " + writeCoords(a) + "\n");
				w.write("      vertex " + writeCoords(b) + "\n");
				w.write("      vertex " + writeCoords(c) + "\n");
				w.write("    endloop\n");
				w.write("  endfacet\n");
			}
		}
		w.write("endsolid " + name + "\n");
		return true;
	}

	/** Read the next token, which must be a word, and return it. */
	private static String nextWord(StreamTokenizer st) throws IOException {
		st.nextToken();
		if (st.ttype != StreamTokenizer.TT_WORD)
			throw new IOException("keyword expected");
		return st.sval;
	}

	/** Read the next token, which must be the given word. */
	private static void expectWord(StreamTokenizer st, String word) throws IOException {
		if (!nextWord(st).equalsIgnoreCase(word))
			throw new IOException(word + " expected");
	}

	/** Read the next token as number. */
	private static double nextNumber(StreamTokenizer st) throws IOException {
		try {
			return Double.parseDouble(nextWord(st));
		} catch (NumberFormatException e) {
			throw new IOException("number expected");
		}
	}

	/** Return the first three coordinates of a vertex, missing ones as 0. */
	private static double[] coords(PdVector v) {
		double[] c = new double[3];
		for (int k = 0; k < Math.min(3, v.getSize()); k++)
			c[k] = v.m_data[k];
		return c;
	}

	/** Unit normal of a triangle, zero if the triangle is degenerate. */
	private static double[] normal(double[] a, double[] b, double[] c) {
		double[] n = new double[3];
		for (int k = 0; k < 3; k++) {
			int k1 = (k+1)%3, k2 = (k+2)%3;
			n[k] = (b[k1]-a[k1])*(c[k2]-a[k2]) - (b[k2]-a[k2])*(c[k1]-a[k1]);
		}
		double len = Math.sqrt(n[0]*n[0] + n[1]*n[1] + n[2]*n[2]);
		for (int k = 0; len > 0. && k < 3; k++)
			n[k] /= len;
		return n;
	}

	/** Write three coordinates. */
	private static String writeCoords(double[] c) {
		return c[0] + " " + c[1] + " " + c[2];
	}

	public PgJvxSrc[] getGeometries() {
		return m_geomArr;
	}
	/** Facets do not share vertices, so equal vertices are to be identified. */
	public boolean isEnabledOptimization() {
		return true;
	}
}
