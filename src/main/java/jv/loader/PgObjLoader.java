package jv.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.Vector;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Loader and writer for the Wavefront OBJ format.
 * Each line starts with a keyword: "v x y z" a vertex, "vt u v" a texture coordinate,
 * "vn x y z" a normal, "f" a face and "l" a polyline, both listing vertices as "i", "i/t",
 * "i/t/n" or "i//n" with indices starting at 1, negative ones counting back from the last.
 * Other keywords are skipped, comments start with '#'.
 * A file with faces is read as surface, else one with lines as polygon set, else as point set.
 */
public final class PgObjLoader extends PgFormatLoader {
	/**
	 * Read one geometry. Texture coordinates and normals referenced by the faces are
	 * assigned to the vertices, if every vertex gets one.
	 * @return array holding the geometry, null if the file is broken.
	 */
	public PgJvxSrc[] read(BufferedReader rd) {
		// '/' must be a token of its own to split "i/t/n" corners, and line ends must be seen
		// because each record ends with its line.
		StreamTokenizer st = tokenizer(rd);
		st.ordinaryChar('/');
		st.commentChar('#');
		st.eolIsSignificant(true);
		Vector vertices	= new Vector();
		Vector textures	= new Vector();
		Vector normals	= new Vector();
		Vector faces	= new Vector();
		Vector lines	= new Vector();
		// Texture and normal index of each vertex, as referenced by a face corner.
		Vector texOfVertex	= new Vector();
		Vector normOfVertex	= new Vector();
		try {
			while (st.nextToken() != StreamTokenizer.TT_EOF) {
				if (st.ttype == StreamTokenizer.TT_EOL)
					continue;
				if (st.ttype != StreamTokenizer.TT_WORD)
					throw new IOException("keyword expected");
				String key = st.sval;
				if (key.equals("v") || key.equals("vn")) {
					PdVector v = new PdVector(3);
					for (int k = 0; k < 3; k++)
						v.m_data[k] = PgLoaderIf.nextNumber(st);
					(key.equals("v") ? vertices : normals).addElement(v);
				} else if (key.equals("vt")) {
					PdVector t = new PdVector(2);
					t.m_data[0] = PgLoaderIf.nextNumber(st);
					// The second texture coordinate is optional, so its token is only peeked and
					// pushed back.
					st.nextToken();
					st.pushBack();
					if (st.ttype == StreamTokenizer.TT_WORD)
						t.m_data[1] = PgLoaderIf.nextNumber(st);
					textures.addElement(t);
				} else if (key.equals("f") || key.equals("l")) {
					Vector corners = new Vector();
					while (st.nextToken() == StreamTokenizer.TT_WORD) {
						int[] c = new int[3];
						// Indices arrive as word tokens and are checked against the counts read so
						// far, so a corner can only use entries listed above it.
						c[0] = index(st.sval, vertices.size());
						for (int k = 1; k < 3; k++) {
							// Up to two fields follow the vertex index, each after a '/'. In
							// "3//5" the second '/' follows directly, so the texture slot stays 0
							// and the loop goes on to the normal.
							if (st.nextToken() != '/') {
								st.pushBack();
								break;
							}
							if (st.nextToken() == StreamTokenizer.TT_WORD)
								c[k] = index(st.sval, k == 1 ? textures.size() : normals.size());
							else
								st.pushBack();
						}
						corners.addElement(c);
					}
					// Returns the token that ended the corners, usually the line end, so
					// parseEndOfLine sees it.
					st.pushBack();
					if (corners.size() < (key.equals("f") ? 3 : 2))
						throw new IOException("too few vertices in " + key);
					PiVector poly = new PiVector(corners.size());
					for (int k = 0; k < corners.size(); k++) {
						int[] c = (int[])corners.elementAt(k);
						poly.m_data[k] = c[0]-1;
						// Grown on every corner so that any vertex read so far is a valid
						// position. A vertex listed after the last face keeps the size below the
						// vertex count, which drops textures and normals for the whole geometry.
						texOfVertex.setSize(vertices.size());
						normOfVertex.setSize(vertices.size());
						// A vertex used by several corners keeps the texture coordinate and normal
						// of the last corner read.
						if (c[1] > 0)
							texOfVertex.setElementAt(textures.elementAt(c[1]-1), c[0]-1);
						if (c[2] > 0)
							normOfVertex.setElementAt(normals.elementAt(c[2]-1), c[0]-1);
					}
					(key.equals("f") ? faces : lines).addElement(poly);
				}
				// The rest of the line is skipped, e.g. a weight of a vertex or the name of a group.
				PgLoader.parseEndOfLine(st);
			}
		} catch (IOException e) {
			PsDebug.warning("failed reading OBJ, " + e.getMessage() + ", line = " + st.lineno());
			return null;
		}
		PgJvxSrc geom = makeGeometry(vertices, faces, lines, -1);
		if (geom == null)
			return null;
		int nv = vertices.size();
		// Assigned only if the list reached the last vertex and no slot is null.
		if (texOfVertex.size() == nv && !texOfVertex.contains(null)) {
			PdVector[] tex = new PdVector[nv];
			texOfVertex.copyInto(tex);
			geom.setDimOfTextures(2);
			geom.setVertexTextures(tex);
		}
		if (normOfVertex.size() == nv && !normOfVertex.contains(null)) {
			PdVector[] norm = new PdVector[nv];
			normOfVertex.copyInto(norm);
			geom.setVertexNormals(norm);
		}
		return new PgJvxSrc[] {geom};
	}

	/**
	 * Write the first geometry: vertices with their texture coordinates and normals if it has
	 * them, then its elements as faces, else its polygons as lines.
	 */
	public boolean write(Writer w, PgJvxSrc[] geoms) throws IOException {
		PgJvxSrc geom = PgLoaderIf.firstGeometry(geoms);
		if (geom == null)
			return false;
		int nv				= geom.getNumVertices();
		PdVector[] vertex	= geom.getVertices();
		PdVector[] tex		= geom.getVertexTextures();
		PdVector[] normal	= geom.getVertexNormals();
		// Arrays shorter than the vertex count are dropped rather than written in part.
		if (tex != null && tex.length < nv)
			tex = null;
		if (normal != null && normal.length < nv)
			normal = null;

		w.write("# Produced with " + PsConfig.getProgram() + " v." + PsConfig.getVersion() + "\n");
		w.write("# Geometry = " + geom.getName() + "\n");
		for (int i = 0; i < nv; i++)
			w.write("v " + PgLoaderIf.writeCoords(vertex[i]) + "\n");
		for (int i = 0; tex != null && i < nv; i++)
			w.write("vt " + tex[i].m_data[0] + " " + (tex[i].getSize() > 1 ? tex[i].m_data[1] : 0.) + "\n");
		for (int i = 0; normal != null && i < nv; i++)
			w.write("vn " + PgLoaderIf.writeCoords(normal[i]) + "\n");

		String key = "f";
		int num = geom.getNumElements();
		PiVector[] poly = geom.getElements();
		if (num == 0) {
			key = "l";
			num = geom.getNumPolygons();
			poly = geom.getPolygons();
		}
		for (int i = 0; i < num; i++) {
			w.write(key);
			for (int k = 0; k < poly[i].getSize(); k++) {
				int ind = poly[i].m_data[k]+1;
				w.write(" " + ind);
				// Texture coordinates and normals have the index of their vertex.
				if (tex != null || normal != null)
					w.write("/" + (tex != null ? String.valueOf(ind) : "") + (normal != null ? "/" + ind : ""));
			}
			w.write("\n");
		}
		return true;
	}

	/** Index starting at 1 given by a token, which counts back from the last one if negative. */
	private static int index(String token, int num) throws IOException {
		int ind;
		try {
			ind = Integer.parseInt(token);
		} catch (NumberFormatException e) {
			throw new IOException("index expected");
		}
		// E.g. with 5 entries read, -1 gives 5 and -5 gives 1, while 0 or -6 is out of range.
		if (ind < 0)
			ind = num+1+ind;
		if (ind < 1 || ind > num)
			throw new IOException("index out of range = "+token);
		return ind;
	}
}
