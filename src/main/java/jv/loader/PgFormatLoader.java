package jv.loader;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Vector;

import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Common part of the format loaders which read their geometries in one go by read():
 * load() keeps them for getGeometries(). Text formats start with the tokenizer of tokenizer().
 */
public abstract class PgFormatLoader implements PgLoaderIf {
	/** Geometries read by load(). */
	protected PgJvxSrc[]		m_geomArr;

	/**
	 * Read a reader and keep the geometries.
	 * @return false if reading failed.
	 */
	public boolean load(BufferedReader rd) {
		// A failed read replaces earlier geometries with null.
		m_geomArr = read(rd);
		return m_geomArr != null;
	}

	/**
	 * Read the geometries of a file.
	 * @return geometries, null if the file is broken.
	 */
	public abstract PgJvxSrc[] read(BufferedReader rd);

	public PgJvxSrc[] getGeometries() {
		return m_geomArr;
	}

	/** Tokenizer which reads words of the printable characters between white space. */
	protected static StreamTokenizer tokenizer(Reader rd) {
		StreamTokenizer st = new StreamTokenizer(rd);
		// Removes number parsing, quote and comment characters, so numbers come as TT_WORD in
		// sval. Characters above 255 remain single-character ordinary tokens.
		st.resetSyntax();
		st.wordChars(33, 255);
		st.whitespaceChars(0, ' ');
		return st;
	}

	/**
	 * Make a geometry of the vertices with the faces as elements, else with the lines as
	 * polygons of given dimension, else a point set.
	 * @return null with a warning if there are no vertices.
	 */
	protected static PgJvxSrc makeGeometry(Vector vertices, Vector faces, Vector lines, int dimOfPolygons) {
		if (vertices.size() == 0) {
			PsDebug.warning("missing vertices");
			return null;
		}
		PgJvxSrc geom = new PgJvxSrc();
		// The types are 33 element set, 32 polygon set and 30 point set, as named in
		// PgJvxLoader.TYPE_NAME.
		geom.setType(faces.size() > 0 ? 33 : (lines.size() > 0 ? 32 : 30));
		geom.setDimOfVertices(3);
		geom.setNumVertices(vertices.size());
		for (int i = 0; i < vertices.size(); i++)
			geom.setVertex(i, (PdVector)vertices.elementAt(i));
		// Faces take precedence, so lines are dropped whenever faces exist.
		if (faces.size() > 0) {
			geom.setDimOfElements(-1);
			geom.setNumElements(faces.size());
			for (int i = 0; i < faces.size(); i++)
				geom.setElement(i, (PiVector)faces.elementAt(i));
		} else if (lines.size() > 0) {
			geom.setDimOfPolygons(dimOfPolygons);
			geom.setNumPolygons(lines.size());
			for (int i = 0; i < lines.size(); i++)
				geom.setPolygon(i, (PiVector)lines.elementAt(i));
		}
		return geom;
	}
}
