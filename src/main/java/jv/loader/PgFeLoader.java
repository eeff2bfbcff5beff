package jv.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Loader and writer for the datafile format FE of the Surface Evolver.
 * The sections "vertices" with lines "id x y z", "edges" with lines "id v1 v2" of vertex ids,
 * and "faces" (or "facets") with lines "id e1 e2 ..." of edge ids, negative if an edge is used
 * against its direction. Attributes after the numbers of a line, the header before the vertices,
 * the section "bodies" and the commands after "read" are skipped. Comments are C and C++ style.
 * A file with faces is read as surface, else one with edges as polygon set of the edges,
 * else as point set.
 */
public final class PgFeLoader extends PgFormatLoader {
	/**
	 * Read one geometry.
	 * @return array holding the geometry, null if the file is broken.
	 */
	public PgJvxSrc[] read(BufferedReader rd) {
		StreamTokenizer st = tokenizer(rd);
		// '/' is a word character in tokenizer(). Word characters are read before comments are
		// checked, so without this change no comment would be recognised.
		st.ordinaryChar('/');
		st.slashSlashComments(true);
		st.slashStarComments(true);
		// Records are line based. This reports line ends as TT_EOL, so parseEndOfLine can stop at
		// the end of the current record.
		st.eolIsSignificant(true);
		// Ids of the file need not start at 1 or be consecutive, so they are mapped to list
		// indices.
		Hashtable vertexInd	= new Hashtable();	// vertex id -> index
		Hashtable edgeInd	= new Hashtable();	// edge id -> index
		Vector vertices		= new Vector();
		Vector edges		= new Vector();
		Vector faces		= new Vector();
		// 0 = header, 1 = vertices, 2 = edges, 3 = faces, 4 = bodies.
		int section = 0;
		try {
			while (st.nextToken() != StreamTokenizer.TT_EOF) {
				if (st.ttype == StreamTokenizer.TT_EOL)
					continue;
				// The tokenizer does not parse numbers, so numbers arrive as words.
				Double num = parseNumber(st);
				if (st.ttype == StreamTokenizer.TT_WORD && num == null) {
					// Keywords are matched case-insensitively.
					String key = st.sval.toLowerCase();
					if (key.equals("vertices"))
						section = 1;
					else if (key.equals("edges"))
						section = 2;
					else if (key.equals("faces") || key.equals("facets"))
						section = 3;
					else if (key.equals("bodies"))
						section = 4;
					else if (key.equals("read"))
						break;
					else if (section >= 1 && section <= 3)
						throw new IOException("unexpected word = " + st.sval);
				} else if (section >= 1 && section <= 3) {
					if (num == null)
						throw new IOException("id expected");
					// The id is truncated to int, the same way lookup() truncates referenced ids.
					Integer id = Integer.valueOf(num.intValue());
					Vector val = new Vector();
					// Values are read up to the first word that is not a number, or to the line
					// end. pushBack leaves that token for parseEndOfLine, so attributes are
					// skipped.
					while (st.nextToken() == StreamTokenizer.TT_WORD && (num = parseNumber(st)) != null)
						val.addElement(num);
					st.pushBack();
					if (section == 1) {
						// Two coordinates give a planar vertex. Values beyond the third are
						// ignored.
						if (val.size() < 2)
							throw new IOException("vertex with less than two coordinates");
						PdVector v = new PdVector(3);
						for (int k = 0; k < Math.min(3, val.size()); k++)
							v.m_data[k] = ((Double)val.elementAt(k)).doubleValue();
						// A repeated id maps to the later vertex, but the earlier one stays in the
						// list.
						vertexInd.put(id, Integer.valueOf(vertices.size()));
						vertices.addElement(v);
					} else if (section == 2) {
						if (val.size() < 2)
							throw new IOException("edge with less than two vertices");
						PiVector e = new PiVector(2);
						for (int k = 0; k < 2; k++)
							e.m_data[k] = lookup(vertexInd, (Double)val.elementAt(k));
						edgeInd.put(id, Integer.valueOf(edges.size()));
						edges.addElement(e);
					} else {
						if (val.size() < 3)
							throw new IOException("face with less than three edges");
						PiVector f = new PiVector(val.size());
						for (int k = 0; k < val.size(); k++) {
							double e = ((Double)val.elementAt(k)).doubleValue();
							// Example: edge 5 runs from vertex a to b. Face entry 5 gives a, and
							// -5 gives b.
							PiVector edge = (PiVector)edges.elementAt(lookup(edgeInd, Double.valueOf(Math.abs(e))));
							// A face vertex is the start of its edge in the direction used.
							f.m_data[k] = edge.m_data[e > 0 ? 0 : 1];
						}
						faces.addElement(f);
					}
				}
				// Attributes and lines of other sections are skipped.
				PgLoader.parseEndOfLine(st);
			}
		} catch (IOException e) {
			PsDebug.warning("failed reading FE, " + e.getMessage() + ", line = " + st.lineno());
			return null;
		}
		// Each edge becomes a polygon of two vertices. Edges are kept only if there are no faces.
		PgJvxSrc geom = makeGeometry(vertices, faces, edges, 2);
		return geom == null ? null : new PgJvxSrc[] {geom};
	}

	/**
	 * Write the first geometry: its vertices, then the edges of its elements and the elements
	 * as faces, or else the segments of its polygons as edges.
	 */
	public boolean write(Writer w, PgJvxSrc[] geoms) throws IOException {
		PgJvxSrc geom = PgLoaderIf.firstGeometry(geoms);
		if (geom == null)
			return false;
		int nv				= geom.getNumVertices();
		PdVector[] vertex	= geom.getVertices();
		// Elements are preferred, and polygons are written only for a geometry without elements.
		boolean bFaces		= geom.getNumElements() > 0;
		int num				= bFaces ? geom.getNumElements() : geom.getNumPolygons();
		PiVector[] poly		= bFaces ? geom.getElements() : geom.getPolygons();

		// The header is written as C++ comments, which read() skips.
		w.write("// Produced with " + PsConfig.getProgram() + " v." + PsConfig.getVersion() + "\n");
		w.write("// Geometry = " + geom.getName() + "\n\n");
		w.write("vertices\n");
		for (int i = 0; i < nv; i++)
			w.write((i+1) + " " + PgLoaderIf.writeCoords(vertex[i]) + "\n");

		// Each edge once, its number negated where a face uses it against its direction.
		Hashtable edgeId = new Hashtable();
		Vector edges = new Vector();
		int[][] faceEdges = new int[num][];
		for (int i = 0; i < num; i++) {
			int n = poly[i].getSize();
			// Faces are closed, so n vertices give n edges including last-to-first. Polygons are
			// open, so n vertices give n-1 segments. Example: {0,1,2} gives 0-1, 1-2, 2-0 as a
			// face, but 0-1, 1-2 as a polygon.
			faceEdges[i] = new int[bFaces ? n : n-1];
			for (int k = 0; k < faceEdges[i].length; k++) {
				int a = poly[i].m_data[k];
				int b = poly[i].m_data[(k+1)%n];
				// The key is unique for the unordered pair because max < nv. With nv = 10, edge
				// (7,3) gets key 37. It is a long so that min*nv cannot overflow int.
				Long key = Long.valueOf((long)Math.min(a, b)*nv + Math.max(a, b));
				Integer id = (Integer)edgeId.get(key);
				if (id == null) {
					edges.addElement(new int[] {a, b});
					// Edge ids are 1-based: the size after adding.
					id = Integer.valueOf(edges.size());
					edgeId.put(key, id);
				}
				// Positive if the stored edge starts at a, negative otherwise, matching the
				// start-vertex rule of read().
				faceEdges[i][k] = (((int[])edges.elementAt(id.intValue()-1))[0] == a ? 1 : -1) * id.intValue();
			}
		}
		if (edges.size() > 0)
			w.write("\nedges\n");
		for (int i = 0; i < edges.size(); i++) {
			int[] e = (int[])edges.elementAt(i);
			w.write((i+1) + " " + (e[0]+1) + " " + (e[1]+1) + "\n");
		}
		if (bFaces) {
			w.write("\nfaces\n");
			for (int i = 0; i < num; i++) {
				w.write(String.valueOf(i+1));
				for (int k = 0; k < faceEdges[i].length; k++)
					w.write(" " + faceEdges[i][k]);
				w.write("\n");
			}
		}
		return true;
	}

	/** Return the current token as number, null if it is none. */
	private static Double parseNumber(StreamTokenizer st) {
		if (st.ttype != StreamTokenizer.TT_WORD)
			return null;
		try {
			// Accepts any text Double.valueOf takes, such as 1e-3.
			return Double.valueOf(st.sval);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Index of the given id in a table, an exception if the id is unknown. */
	private static int lookup(Hashtable table, Double id) throws IOException {
		// Truncated to int, like the ids stored in read().
		Integer ind = (Integer)table.get(Integer.valueOf(id.intValue()));
		if (ind == null)
			throw new IOException("unknown id = " + id.intValue());
		return ind.intValue();
	}
}
