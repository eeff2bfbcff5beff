package jv.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Loader and writer for the Object File Format OFF of surfaces.
 * A header keyword "OFF", prefixed by N if vertices carry normals and by C if they carry colours,
 * then the numbers of vertices, faces and edges, one vertex per line "x y z [nx ny nz] [r g b a]",
 * and one face per line given by its number of vertices, their indices starting at 0 and an
 * optional colour "r g b [a]". Comments start with '#'.
 * Colours are floats in [0,1], or integers in [0,255] if a component exceeds 1.
 */
public final class PgOffLoader extends PgFormatLoader {
	/**
	 * Read one surface, or a point set if the file has no faces.
	 * @return array holding the geometry, null if the file is broken.
	 */
	public PgJvxSrc[] read(BufferedReader rd) {
		StreamTokenizer st = tokenizer(rd);
		st.commentChar('#');
		st.eolIsSignificant(true);
		try {
			do {
				st.nextToken();
			} while (st.ttype == StreamTokenizer.TT_EOL);
			// A prefix may come before OFF, e.g. "CNOFF" or "NCOFF". The order does not matter,
			// since only the letters N and C are looked for.
			if (st.ttype != StreamTokenizer.TT_WORD || !st.sval.endsWith("OFF")) {
				PsDebug.warning("missing OFF header");
				return null;
			}
			String prefix	= st.sval.substring(0, st.sval.length()-3);
			boolean bNormal	= prefix.indexOf('N') != -1;
			boolean bColor	= prefix.indexOf('C') != -1;
			// The counts may lie on the header line or on a later one, since nextNumber skips line
			// ends.
			int nv = (int)nextNumber(st);
			int nf = (int)nextNumber(st);
			if (nv < 0 || nf < 0)
				throw new IOException("negative number of vertices or faces");
			// The number of edges is not used.
			PgLoader.parseEndOfLine(st);

			PgJvxSrc geom = new PgJvxSrc();
			geom.setType(nf > 0 ? 33 : 30);
			geom.setDimOfVertices(3);
			geom.setNumVertices(nv);
			PdVector[] normal	= bNormal ? new PdVector[nv] : null;
			Color[] vColor		= bColor ? new Color[nv] : null;
			// Fields are read in the order coordinates, normal, colour, the same order write
			// emits.
			for (int i = 0; i < nv; i++) {
				geom.setVertex(i, nextVector(st));
				if (bNormal)
					normal[i] = nextVector(st);
				if (bColor)
					vColor[i] = nextColor(st);
				// An alpha value or texture coordinates are skipped.
				PgLoader.parseEndOfLine(st);
			}
			if (bNormal)
				geom.setVertexNormals(normal);
			if (bColor) {
				geom.setVertexColors(vColor);
				geom.showVertexColors(true);
			}

			if (nf > 0) {
				geom.setDimOfElements(-1);
				geom.setNumElements(nf);
			}
			Color[] eColor = null;
			for (int i = 0; i < nf; i++) {
				// Counts and indices may also span lines. A count below 1 is rejected.
				int n = (int)nextNumber(st);
				if (n < 1)
					throw new IOException("face without vertices = "+i);
				PiVector face = new PiVector(n);
				for (int k = 0; k < n; k++) {
					face.m_data[k] = (int)nextNumber(st);
					// Indices start at 0 here and must name one of the nv vertices.
					if (face.m_data[k] < 0 || face.m_data[k] >= nv)
						throw new IOException("vertex index out of range in face = "+i);
				}
				// The token after the indices is consumed. A line end there does no harm, because
				// the next face count skips line ends.
				geom.setElement(i, face);
				// A word after the indices starts the colour of the face.
				if (st.nextToken() == StreamTokenizer.TT_WORD) {
					st.pushBack();
					// Created only by the first coloured face, so a file without face colours
					// leaves eColor null.
					if (eColor == null)
						eColor = new Color[nf];
					eColor[i] = nextColor(st);
					PgLoader.parseEndOfLine(st);
				}
			}
			if (eColor != null) {
				// Faces without a colour of their own take the global element colour.
				for (int i = 0; i < nf; i++)
					if (eColor[i] == null)
						eColor[i] = geom.getGlobalElementColor();
				geom.setElementColors(eColor);
				geom.showElementColors(true);
			} else if (bColor && nf > 0) {
				// Faces take the colours of their vertices, interpolated.
				geom.showElementFromVertexColors(true);
				geom.showSmoothElementColors(true);
				geom.showElementColors(true);
			}
			return new PgJvxSrc[] {geom};
		} catch (IOException e) {
			PsDebug.warning("failed reading OFF, " + e.getMessage() + ", line = " + st.lineno());
			return null;
		}
	}

	/**
	 * Write the first geometry: its vertices with normals and colours, if it has them,
	 * and its elements with their colours, if shown.
	 */
	public boolean write(Writer w, PgJvxSrc[] geoms) throws IOException {
		PgJvxSrc geom = PgLoaderIf.firstGeometry(geoms);
		if (geom == null)
			return false;
		int nv			= geom.getNumVertices();
		int ne			= geom.getNumElements();
		PdVector[] vertex	= geom.getVertices();
		PdVector[] normal	= geom.getVertexNormals();
		// Colours are written only while shown. Arrays shorter than their count are dropped.
		Color[] vColor		= geom.isShowingVertexColors() ? geom.getVertexColors() : null;
		Color[] eColor		= geom.isShowingElementColors() ? geom.getElementColors() : null;
		PiVector[] element	= geom.getElements();
		if (normal != null && normal.length < nv)
			normal = null;
		if (vColor != null && vColor.length < nv)
			vColor = null;
		if (eColor != null && eColor.length < ne)
			eColor = null;

		// Letters are written as C then N, and the reader accepts either order.
		w.write((vColor != null ? "C" : "") + (normal != null ? "N" : "") + "OFF\n");
		w.write("# Produced with " + PsConfig.getProgram() + " v." + PsConfig.getVersion() + ", geometry = " + geom.getName() + "\n");
		w.write(nv + " " + ne + " 0\n");
		for (int i = 0; i < nv; i++) {
			w.write(PgLoaderIf.writeCoords(vertex[i]));
			if (normal != null)
				w.write(" " + PgLoaderIf.writeCoords(normal[i]));
			if (vColor != null)
				w.write(" " + PgLoaderIf.writeColor(vColor[i]) + " 1");
			w.write("\n");
		}
		for (int i = 0; i < ne; i++) {
			int n = element[i].getSize();
			w.write(String.valueOf(n));
			for (int k = 0; k < n; k++)
				w.write(" " + element[i].m_data[k]);
			if (eColor != null)
				w.write(" " + PgLoaderIf.writeColor(eColor[i]) + " 1");
			w.write("\n");
		}
		return true;
	}

	/** Read the next token as number, also on a later line. */
	private static double nextNumber(StreamTokenizer st) throws IOException {
		do {
			st.nextToken();
		} while (st.ttype == StreamTokenizer.TT_EOL);
		// Pushed back so that PgLoaderIf.nextNumber starts at the first token that is not a line
		// end.
		st.pushBack();
		return PgLoaderIf.nextNumber(st);
	}

	/** Read three numbers as a vector. */
	private static PdVector nextVector(StreamTokenizer st) throws IOException {
		PdVector v = new PdVector(3);
		for (int k = 0; k < 3; k++)
			v.m_data[k] = nextNumber(st);
		return v;
	}

	/** Read three numbers as a colour, integers in [0,255] if one exceeds 1, else floats in [0,1]. */
	private static Color nextColor(StreamTokenizer st) throws IOException {
		PdVector c = nextVector(st);
		// If all components are at most 1 they are taken as floats: (0.5, 1, 0) becomes (128, 255,
		// 0), since 127.5 rounds up, and (1, 0, 0) becomes (255, 0, 0). One component above 1,
		// e.g. (200, 1, 0), makes all three integers, clamped to [0,255].
		if (c.m_data[0] <= 1. && c.m_data[1] <= 1. && c.m_data[2] <= 1.)
			c.multScalar(255.);
		int[] rgb = new int[3];
		for (int k = 0; k < 3; k++)
			rgb[k] = (int)Math.round(Math.max(0., Math.min(255., c.m_data[k])));
		return new Color(rgb[0], rgb[1], rgb[2]);
	}
}
