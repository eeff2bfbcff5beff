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
public final class PgStlLoader extends PgFormatLoader {
	/**
	 * Read one solid, each facet becomes an element with vertices of its own.
	 * Facet normals are not read, the surface computes its normals itself.
	 * @return array holding the geometry, null if the file is broken.
	 */
	public PgJvxSrc[] read(BufferedReader rd) {
		StreamTokenizer st = null;
		try {
			// Read as a raw line before tokenizing, so the name keeps its spaces. "solid" matches
			// in any case.
			String line = rd.readLine();
			if (line == null || !line.trim().toLowerCase().startsWith("solid")) {
				PsDebug.warning("missing keyword solid");
				return null;
			}
			// Cuts the five letters of "solid". An empty rest leaves the default name.
			String name = line.trim().substring(5).trim();
			st = tokenizer(rd);
			Vector vertices = new Vector();
			Vector elements = new Vector();
			while (!nextWord(st).equalsIgnoreCase("endsolid")) {
				if (!st.sval.equalsIgnoreCase("facet"))
					throw new IOException("facet expected");
				expectWord(st, "normal");
				// The facet normal is parsed and discarded.
				for (int k = 0; k < 3; k++)
					PgLoaderIf.nextNumber(st);
				expectWord(st, "outer");
				expectWord(st, "loop");
				int first = vertices.size();
				// Any number of vertices is taken up to endloop, and at least three are required
				// once the facet ends.
				while (nextWord(st).equalsIgnoreCase("vertex")) {
					PdVector v = new PdVector(3);
					for (int k = 0; k < 3; k++)
						v.m_data[k] = PgLoaderIf.nextNumber(st);
					vertices.addElement(v);
				}
				if (!st.sval.equalsIgnoreCase("endloop"))
					throw new IOException("endloop expected");
				expectWord(st, "endfacet");
				if (vertices.size()-first < 3)
					throw new IOException("facet with less than three vertices");
				// Indices run consecutively from first, e.g. the second triangle of a file gets
				// {3, 4, 5}, which is why equal vertices are merged later.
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
		// A null name is written as empty, so header and footer stay matched.
		String name			= (geom.getName() == null ? "" : geom.getName());
		w.write("solid " + name + "\n");
		for (int i = 0; i < ne; i++) {
			int[] ind = element[i].m_data;
			// Fan triangulation: n vertices give n-2 triangles (0,k,k+1), e.g. a quad {a,b,c,d}
			// gives (a,b,c) and (a,c,d). Elements with fewer than three vertices give none.
			for (int k = 1; k < element[i].getSize()-1; k++) {
				PdVector a = vertex[ind[0]], b = vertex[ind[k]], c = vertex[ind[k+1]];
				// The normal is (b-a)×(c-a), so its direction follows the vertex order of the
				// element.
				PdVector n = PdVector.crossNew(PdVector.subNew(b, a), PdVector.subNew(c, a));
				n.normalize();
				w.write("  facet normal " + PgLoaderIf.writeCoords(n) + "\n");
				w.write("    outer loop\n");
				w.write("      vertex " + PgLoaderIf.writeCoords(a) + "\n");
				w.write("      vertex " + PgLoaderIf.writeCoords(b) + "\n");
				w.write("      vertex " + PgLoaderIf.writeCoords(c) + "\n");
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

	/** Facets do not share vertices, so equal vertices are to be identified. */
	public boolean isEnabledOptimization() {
		return true;
	}
}
