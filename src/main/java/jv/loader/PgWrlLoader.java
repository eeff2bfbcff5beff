package jv.loader;

import java.awt.Color;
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
 * Loader and writer for the Virtual Reality Modeling Language VRML, the extensions wrl and vrml.
 * Reading knows the nodes IndexedFaceSet, IndexedLineSet and PointSet with the coordinates of
 * the last Coordinate (VRML 2.0) or Coordinate3 (VRML 1.0) node, the colours of a Color node,
 * the normals of a Normal node, the texture coordinates of a TextureCoordinate(2) node, the
 * diffuse colour of a Material and the image of an ImageTexture or Texture2 node.
 * Other nodes are skipped. Each geometry node becomes one geometry.
 * Writing gives VRML 2.0 with one Shape for each geometry.
 */
public final class PgWrlLoader extends PgFormatLoader {
	/** Whether the geometries are keyframes of one animation. */
	protected boolean			m_bIsAnimation = false;

	/**
	 * Read all geometry nodes of a VRML 1.0 or 2.0 file.
	 * @return geometries, null if the file is broken or holds none.
	 */
	public PgJvxSrc[] read(BufferedReader rd) {
		StreamTokenizer st = null;
		Vector geoms = new Vector();
		try {
			String line = rd.readLine();
			// Consumed by readLine, hence the +1 on line numbers in the warning below.
			if (line == null || !line.startsWith("#VRML")) {
				PsDebug.warning("missing #VRML header");
				return null;
			}
			st = tokenizer(rd);
			// In VRML commas separate values like white space. Brackets and braces become single
			// tokens, and quotes enclose url strings.
			st.whitespaceChars(',', ',');
			st.ordinaryChar('[');
			st.ordinaryChar(']');
			st.ordinaryChar('{');
			st.ordinaryChar('}');
			st.commentChar('#');
			st.quoteChar('"');

			Vector nodes		= new Vector();		// names of the enclosing nodes
			String word			= null;				// last word, names a node if '{' follows
			String name			= null;				// name given by DEF
			double[] point		= null;
			double[] index		= null;
			double[] color		= null;
			double[] normal		= null;
			double[] texture	= null;
			boolean bColorPerVertex		= true;
			boolean bNormalPerVertex	= true;
			Color material		= null;
			String image		= null;
			while (st.nextToken() != StreamTokenizer.TT_EOF) {
				// Taken before the token is handled, so at '}' this is the name of the node being
				// closed.
				String node = nodes.isEmpty() ? "" : (String)nodes.lastElement();
				if (st.ttype == '{') {
					// A '{' without a preceding word pushes an empty name, which keeps pushes and
					// pops balanced.
					nodes.addElement(word == null ? "" : word);
					word = null;
				} else if (st.ttype == '}') {
					if (nodes.isEmpty())
						throw new IOException("unbalanced '}'");
					nodes.removeElementAt(nodes.size()-1);
					int type = node.equals("IndexedFaceSet") ? 33 :
								  (node.equals("IndexedLineSet") ? 32 : (node.equals("PointSet") ? 30 : 0));
					if (type != 0) {
						// Coordinates are never reset, so a geometry node without a Coordinate of
						// its own uses the last one read.
						if (point == null)
							throw new IOException("missing coordinates of " + node);
						PgJvxSrc geom = makeGeometry(type, point, index);
						if (name != null)
							geom.setName(name);
						setColors(geom, color, bColorPerVertex, material);
						int nv = geom.getNumVertices();
						// Normals are used per vertex, or per face for face sets, only if their
						// count matches exactly. Otherwise they are ignored.
						if (normal != null && bNormalPerVertex && normal.length == 3*nv)
							geom.setVertexNormals(toVectors(normal, 3));
						else if (normal != null && !bNormalPerVertex && type == 33 && normal.length == 3*geom.getNumElements())
							geom.setElementNormals(toVectors(normal, 3));
						if (texture != null && texture.length == 2*nv) {
							geom.setDimOfTextures(2);
							geom.setVertexTextures(toVectors(texture, 2));
						}
						if (image != null)
							geom.setTextureImageName(image);
						geoms.addElement(geom);
						// Per-geometry fields reset after each geometry node, while material and
						// image last until the enclosing Shape or Separator closes. A Material
						// placed after the geometry inside a Shape therefore does not reach it.
						name = null;
						index = color = normal = texture = null;
						bColorPerVertex = bNormalPerVertex = true;
					} else if (node.equals("Shape") || node.equals("Separator")) {
						material	= null;
						image		= null;
					}
				} else if (st.ttype == StreamTokenizer.TT_WORD) {
					// Fields are matched against the innermost node. startsWith lets Coordinate3
					// and TextureCoordinate2 match too, while coordIndex and the per-vertex flags
					// are taken from any node.
					word = st.sval;
					if (word.equals("DEF")) {
						st.nextToken();
						// The name is kept until the next geometry node closes and goes to that
						// node, whichever node it was defined on.
						name = st.sval;
					} else if (word.equals("USE")) {
						st.nextToken();
						PsDebug.warning("USE of nodes is not supported, skipped " + st.sval);
					} else if (word.equals("point") && node.startsWith("Coordinate"))
						point = readNumbers(st);
					else if (word.equals("point") && node.startsWith("TextureCoordinate"))
						texture = readNumbers(st);
					else if (word.equals("vector") && node.equals("Normal"))
						normal = readNumbers(st);
					else if (word.equals("color") && node.equals("Color"))
						color = readNumbers(st);
					else if (word.equals("coordIndex"))
						index = readNumbers(st);
					else if (word.equals("colorPerVertex"))
						bColorPerVertex = readBoolean(st);
					else if (word.equals("normalPerVertex"))
						bNormalPerVertex = readBoolean(st);
					else if (word.equals("diffuseColor") && node.equals("Material")) {
						double[] c = readNumbers(st);
						if (c.length < 3)
							throw new IOException("incomplete diffuseColor");
						material = toColor(c, 0);
					} else if ((word.equals("url") && node.equals("ImageTexture"))
								  || (word.equals("filename") && node.equals("Texture2"))) {
						// The url may be a bare string or one in brackets. Only a quoted string
						// sets the image.
						if (st.nextToken() != '[')
							st.pushBack();
						if (st.nextToken() == '"')
							image = st.sval;
						if (st.ttype != ']')
							st.pushBack();
					}
				}
			}
			if (!nodes.isEmpty())
				throw new IOException("end of file inside node " + nodes.lastElement());
		} catch (IOException e) {
			PsDebug.warning("failed reading VRML, " + e.getMessage() + (st == null ? "" : ", line = " + (st.lineno()+1)));
			return null;
		}
		if (geoms.size() == 0) {
			PsDebug.warning("missing geometries");
			return null;
		}
		PgJvxSrc[] geomArr = new PgJvxSrc[geoms.size()];
		geoms.copyInto(geomArr);
		return geomArr;
	}

	/**
	 * Create a geometry of the given type from coordinates and an index list,
	 * whose faces or lines are ended by -1.
	 */
	private static PgJvxSrc makeGeometry(int type, double[] point, double[] index) throws IOException {
		PgJvxSrc geom = new PgJvxSrc();
		geom.setType(type);
		geom.setDimOfVertices(3);
		// Numbers beyond a multiple of three are dropped, e.g. 7 numbers give 2 vertices.
		int nv = point.length/3;
		geom.setNumVertices(nv);
		PdVector[] vertex = toVectors(point, 3);
		for (int i = 0; i < nv; i++)
			geom.setVertex(i, vertex[i]);
		if (type == 30 || index == null)
			return geom;
		Vector poly = new Vector();
		// Runs one past the end so a last face without -1 is still closed: "0 1 2 -1 2 3 0" gives
		// {0,1,2} and {2,3,0}. Repeated -1 make no empty polygon.
		for (int i = 0, first = 0; i <= index.length; i++) {
			if (i < index.length && index[i] != -1.) {
				// Any negative index other than -1 is also out of range.
				if (index[i] < 0 || index[i] >= nv)
					throw new IOException("coordIndex out of range = " + (int)index[i]);
				continue;
			}
			// A face or line ends at -1 or at the end of the list.
			if (i > first) {
				PiVector p = new PiVector(i-first);
				for (int k = first; k < i; k++)
					p.m_data[k-first] = (int)index[k];
				poly.addElement(p);
			}
			first = i+1;
		}
		if (type == 33) {
			geom.setDimOfElements(-1);
			geom.setNumElements(poly.size());
			for (int i = 0; i < poly.size(); i++)
				geom.setElement(i, (PiVector)poly.elementAt(i));
		} else {
			geom.setDimOfPolygons(-1);
			geom.setNumPolygons(poly.size());
			for (int i = 0; i < poly.size(); i++)
				geom.setPolygon(i, (PiVector)poly.elementAt(i));
		}
		return geom;
	}

	/**
	 * Assign the colours of a Color node to the vertices, or to the elements or polygons,
	 * depending on colorPerVertex and their number, and the colour of a Material as global colour.
	 */
	private static void setColors(PgJvxSrc geom, double[] color, boolean bPerVertex, Color material) {
		int type = geom.getType();
		int num = (type == 33 ? geom.getNumElements() : (type == 32 ? geom.getNumPolygons() : 0));
		// Per-face or per-polyline colours need exactly three numbers for each of them. Otherwise,
		// including colorPerVertex FALSE with a list sized for the vertices, they go to the
		// vertices if that count matches, and are dropped if neither does. Point sets have num 0
		// and take colours per vertex only.
		if (color != null && !bPerVertex && num > 0 && color.length == 3*num) {
			Color[] c = new Color[num];
			for (int i = 0; i < num; i++)
				c[i] = toColor(color, 3*i);
			if (type == 33) {
				geom.setElementColors(c);
				geom.showElementColors(true);
			} else {
				geom.setPolygonColors(c);
				geom.showPolygonColors(true);
			}
		} else if (color != null && color.length == 3*geom.getNumVertices()) {
			Color[] c = new Color[geom.getNumVertices()];
			for (int i = 0; i < c.length; i++)
				c[i] = toColor(color, 3*i);
			geom.setVertexColors(c);
			geom.showVertexColors(true);
			// Faces take the colours of their vertices, interpolated.
			geom.showElementFromVertexColors(type == 33);
			geom.showSmoothElementColors(type == 33);
			geom.showElementColors(type == 33);
		}
		if (material == null)
			return;
		if (type == 33)
			geom.setGlobalElementColor(material);
		else if (type == 32)
			geom.setGlobalPolygonColor(material);
		else
			geom.setGlobalVertexColor(material);
	}

	/**
	 * Write all geometries in VRML 2.0, each as a Shape holding an IndexedFaceSet,
	 * an IndexedLineSet or a PointSet with its colours, normals and texture.
	 */
	public boolean write(Writer w, PgJvxSrc[] geoms) throws IOException {
		if (geoms == null || geoms.length == 0) {
			PsDebug.warning("missing geometry");
			return false;
		}
		w.write("#VRML V2.0 utf8\n");
		w.write("# Produced with " + PsConfig.getProgram() + " v." + PsConfig.getVersion() + "\n");
		for (int g = 0; g < geoms.length; g++) {
			PgJvxSrc geom = geoms[g];
			if (geom == null)
				continue;
			int nv			= geom.getNumVertices();
			boolean bFaces	= geom.getNumElements() > 0;
			boolean bLines	= !bFaces && geom.getNumPolygons() > 0;
			int num			= bFaces ? geom.getNumElements() : geom.getNumPolygons();
			PiVector[] poly	= bFaces ? geom.getElements() : geom.getPolygons();
			Color global	= bFaces ? geom.getGlobalElementColor() :
								  (bLines ? geom.getGlobalPolygonColor() : geom.getGlobalVertexColor());
			Color[] color	= null;
			boolean bColorPerVertex = true;
			if (bFaces && geom.isShowingElementColors())
				color = geom.getElementColors();
			else if (bLines && geom.isShowingPolygonColors())
				color = geom.getPolygonColors();
			// Element or polygon colours win if there are enough of them, and vertex colours are
			// the fallback.
			if (color != null && color.length >= num)
				bColorPerVertex = false;
			else if (geom.isShowingVertexColors() && geom.getVertexColors() != null && geom.getVertexColors().length >= nv)
				color = geom.getVertexColors();
			else
				color = null;
			PdVector[] normal	= geom.getVertexNormals();
			PdVector[] texture	= geom.getVertexTextures();

			w.write("# Geometry = " + geom.getName() + "\n");
			w.write("Shape {\n");
			w.write("\tappearance Appearance {\n");
			if (global != null)
				w.write("\t\tmaterial Material { diffuseColor " + PgLoaderIf.writeColor(global) + " }\n");
			if (geom.getTextureImageName() != null)
				w.write("\t\ttexture ImageTexture { url \"" + geom.getTextureImageName() + "\" }\n");
			w.write("\t}\n");
			w.write("\tgeometry " + (bFaces ? "IndexedFaceSet" : (bLines ? "IndexedLineSet" : "PointSet")) + " {\n");
			// solid FALSE makes viewers draw both sides of each face.
			if (bFaces)
				w.write("\t\tsolid FALSE\n");
			w.write("\t\tcoord Coordinate {\n\t\t\tpoint [\n");
			PdVector[] vertex = geom.getVertices();
			for (int i = 0; i < nv; i++)
				w.write("\t\t\t\t" + writeCoords(vertex[i], 3) + ",\n");
			w.write("\t\t\t]\n\t\t}\n");
			if (bFaces || bLines) {
				w.write("\t\tcoordIndex [\n");
				for (int i = 0; i < num; i++) {
					w.write("\t\t\t");
					for (int k = 0; k < poly[i].getSize(); k++)
						w.write(poly[i].m_data[k] + " ");
					// Each face or line ends with -1, which makeGeometry splits on when reading
					// back.
					w.write("-1,\n");
				}
				w.write("\t\t]\n");
			}
			if (color != null) {
				w.write("\t\tcolor Color {\n\t\t\tcolor [\n");
				// One colour per vertex, or one per face or line when colorPerVertex is FALSE.
				// Point sets omit the flag.
				for (int i = 0; i < (bColorPerVertex ? nv : num); i++)
					w.write("\t\t\t\t" + PgLoaderIf.writeColor(color[i]) + ",\n");
				w.write("\t\t\t]\n\t\t}\n");
				if (bFaces || bLines)
					w.write("\t\tcolorPerVertex " + (bColorPerVertex ? "TRUE" : "FALSE") + "\n");
			}
			// Written only for face sets, and only if there is one entry per vertex.
			if (bFaces && normal != null && normal.length >= nv) {
				w.write("\t\tnormal Normal {\n\t\t\tvector [\n");
				for (int i = 0; i < nv; i++)
					w.write("\t\t\t\t" + writeCoords(normal[i], 3) + ",\n");
				w.write("\t\t\t]\n\t\t}\n");
			}
			if (bFaces && texture != null && texture.length >= nv) {
				w.write("\t\ttexCoord TextureCoordinate {\n\t\t\tpoint [\n");
				for (int i = 0; i < nv; i++)
					w.write("\t\t\t\t" + writeCoords(texture[i], 2) + ",\n");
				w.write("\t\t\t]\n\t\t}\n");
			}
			w.write("\t}\n}\n");
		}
		return true;
	}

	/**
	 * Read the numbers of a field, a list in brackets or the numbers up to the next other token.
	 */
	private static double[] readNumbers(StreamTokenizer st) throws IOException {
		// Single-valued fields such as diffuseColor come without brackets. Reading then stops at
		// the first token that is not a number and pushes it back for the main loop.
		boolean bList = (st.nextToken() == '[');
		if (!bList)
			st.pushBack();
		Vector val = new Vector();
		while (st.nextToken() == StreamTokenizer.TT_WORD) {
			try {
				val.addElement(Double.valueOf(st.sval));
			} catch (NumberFormatException e) {
				break;
			}
		}
		// Inside a list, a word that is not a number ends reading early and is rejected here, as
		// is any other token before ']'. "[ ]" gives an empty array.
		if (bList && st.ttype != ']')
			throw new IOException("number or ']' expected");
		if (!bList)
			st.pushBack();
		double[] arr = new double[val.size()];
		for (int i = 0; i < arr.length; i++)
			arr[i] = ((Double)val.elementAt(i)).doubleValue();
		return arr;
	}

	/** Read the value TRUE or FALSE of a field. */
	private static boolean readBoolean(StreamTokenizer st) throws IOException {
		if (st.nextToken() != StreamTokenizer.TT_WORD || !(st.sval.equals("TRUE") || st.sval.equals("FALSE")))
			throw new IOException("TRUE or FALSE expected");
		return st.sval.equals("TRUE");
	}

	/** Split an array of numbers into vectors of given size. */
	private static PdVector[] toVectors(double[] val, int dim) {
		// Trailing numbers that do not fill a vector are dropped.
		PdVector[] vec = new PdVector[val.length/dim];
		for (int i = 0; i < vec.length; i++) {
			vec[i] = new PdVector(dim);
			System.arraycopy(val, dim*i, vec[i].m_data, 0, dim);
		}
		return vec;
	}

	/** Colour of the three numbers in [0,1] from given index on. */
	private static Color toColor(double[] val, int start) {
		float[] c = new float[3];
		for (int k = 0; k < 3; k++)
			c[k] = (float)Math.max(0., Math.min(1., val[start+k]));
		return new Color(c[0], c[1], c[2]);
	}

	/** Write the first coordinates of a vector, missing ones as 0. */
	private static String writeCoords(PdVector v, int dim) {
		StringBuffer sb = new StringBuffer();
		// Missing coordinates are padded, e.g. (1, 2) written with dim 3 gives "1.0 2.0 0.0".
		for (int k = 0; k < dim; k++)
			sb.append(k > 0 ? " " : "").append(k < v.getSize() ? v.m_data[k] : 0.);
		return sb.toString();
	}

	/** Set whether the geometries are read as keyframes of one animation. */
	public void setAnimation(boolean flag) {
		m_bIsAnimation = flag;
	}
	public boolean isAnimation() {
		return m_bIsAnimation;
	}
}
