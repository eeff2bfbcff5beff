package jv.geom;

import java.awt.Color;

import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;

/**
 * Set of vertices, the base of polygons, polygon sets and element sets.
 * The data (vertices with colours, normals, textures, sizes and tags, show flags, global
 * colours) and the pick of a vertex live in PgJvxSrc; this class adds what works on the
 * vertices as a whole: colours from coordinates, removal of vertices, orientation and the
 * f-vector.
 */
public class PgPointSet extends PgJvxSrc {

	/** Dimension of the simplices of this geometry: 0 points, 1 curves, 2 surfaces. */
	protected int		m_dimOfSimplex;

	/** Create a point set with vertices of dimension 3. */
	public PgPointSet() {
		this(3);
	}
	/** Create a point set with vertices of given dimension. */
	public PgPointSet(int dim) {
		super(dim);
		// The vertex list is empty until vertices are added, and a point set has no edges or
		// elements, so its simplices have dimension 0.
		setType(30);
		m_geomItem.addElement("PointSet");
		setDimOfSimplex(0);
		// Subclasses call init themselves once their own fields exist.
		if (getClass() == PgPointSet.class)
			init();
	}

	/** Set the dimension of the simplices: 0 points, 1 curves, 2 surfaces. */
	public void setDimOfSimplex(int dim) {
		m_dimOfSimplex = dim;
	}

	/**
	 * Get the f-vector, the number of faces of each dimension; for a point set only the
	 * number of vertices. Subclasses append their edges and elements.
	 */
	public int[] getFVector() {
		// This has a single entry, the vertex count. Subclasses lengthen the array, so callers
		// must not assume a fixed length.
		return new int[] {m_numVertices};
	}

	/**
	 * Flip the orientation of the polygons by reversing the order of their vertices.
	 * Subclasses flip their edges or elements as well.
	 */
	public void flipOrientation() {
		// Each polygon's index array is reversed in place. Index [0,1,2,3] becomes [3,2,1,0], so
		// the start vertex moves to the end.
		for (int i=0; i<m_numPolygons; i++)
			reverse(m_polygon[i].m_data);
	}
	/** Reverse the entries of an array. */
	protected static void reverse(int[] a) {
		// The pointers meet in the middle, so an odd-length array keeps its centre entry in place.
		// An empty or one-entry array is left unchanged.
		for (int i=0, j=a.length-1; i<j; i++, j--) {
			int t = a[i];
			a[i] = a[j];
			a[j] = t;
		}
	}

	/** Colours from the position in the bounding box, each coordinate gives one component. */
	protected static final int COLOR_XYZ = 0;
	/** Colours from the last coordinate, blending from blue to red. */
	protected static final int COLOR_Z = 1;
	/** Colours from the last coordinate, running through the hues. */
	protected static final int COLOR_Z_HUE = 2;

	/**
	 * Compute colours of points from their position within the bounding box of the vertices.
	 * An extent of zero along an axis is replaced by one.
	 * @param color	receives the num colours
	 * @param point	points to colour, e.g. vertices or centres of elements
	 * @param type	COLOR_XYZ, COLOR_Z or COLOR_Z_HUE; Z is the last of at most three axes
	 */
	protected void makeColors(Color[] color, PdVector[] point, int num, int type) {
		PdVector[] bnd = getAmbientBounds();
		if (bnd == null)
			return;
		// At most three coordinates map to the three RGB components. Any higher coordinates are
		// ignored.
		int numComp = Math.min(3, m_dim);
		double[] ext = new double[numComp];
		for (int k=0; k<numComp; k++) {
			ext[k] = bnd[1].m_data[k]-bnd[0].m_data[k];
			// A flat axis would divide by zero, so its extent becomes 1. Points on that axis then
			// get component 0.
			if (ext[k] < 1.e-10)
				ext[k] = 1.;
		}
		float[] c = new float[3];
		for (int i=0; i<num; i++) {
			for (int k=0; k<numComp; k++)
				c[k] = (float)Math.max(0., Math.min(1., (point[i].m_data[k]-bnd[0].m_data[k])/ext[k]));
			// This is the last coordinate used, so in 2D it is y.
			float z = c[numComp-1];
			if (type == COLOR_Z)
				color[i] = new Color(z, 0.f, 1.f-z);
			else if (type == COLOR_Z_HUE)
				color[i] = new Color(Color.HSBtoRGB(.83333f*(1.f-z), 1.f, 1.f));
			else if (numComp == 1)
				color[i] = new Color(c[0], 0.f, 1.f-c[0]);
			else
				color[i] = new Color(c[0], c[1], numComp == 2 ? 0.f : c[2]);
		}
	}
	/** Colour the vertices by their position: each coordinate gives one colour component. */
	public void makeVertexColorsFromXYZ() {
		// makeColors writes into m_vertexColor, so the colour array is made first.
		assureVertexColors();
		makeColors(m_vertexColor, m_vertex, m_numVertices, COLOR_XYZ);
	}
	/** Colour the vertices by their last coordinate, from blue at the bottom to red at the top. */
	public void makeVertexColorsFromZ() {
		assureVertexColors();
		makeColors(m_vertexColor, m_vertex, m_numVertices, COLOR_Z);
	}
	/** Colour the vertices by their last coordinate, running through the hues. */
	public void makeVertexColorsFromZHue() {
		assureVertexColors();
		makeColors(m_vertexColor, m_vertex, m_numVertices, COLOR_Z_HUE);
	}

	/**
	 * Remove the vertices tagged with 2, the tag of items to be removed, together with
	 * everything that needs them, see removeVertices.
	 * @return true if vertices were removed
	 */
	public boolean removeMarkedVertices() {
		boolean[] bRemove = new boolean[m_numVertices];
		boolean bAny = false;
		for (int i=0; i<m_numVertices; i++)
			bAny |= bRemove[i] = m_vertex[i].hasTag(2);
		if (bAny)
			removeVertices(bRemove);
		return bAny;
	}

	/**
	 * Remove vertices with their colours, normals, textures and sizes; the remaining ones
	 * keep their order. Polygons lose the removed vertices, and disappear with fewer than
	 * two left. Subclasses also renumber their elements.
	 * @param bRemove	flag for each vertex whether it is removed
	 * @return new index of each old vertex, -1 for removed ones
	 */
	protected int[] removeVertices(boolean[] bRemove) {
		// Kept vertices are numbered in order. For example, flags {F,T,F} give map {0,-1,1}.
		int[] map = new int[m_numVertices];
		int num = 0;
		for (int i=0; i<m_numVertices; i++)
			map[i] = bRemove[i] ? -1 : num++;
		int np = 0;
		for (int p=0; p<m_numPolygons; p++) {
			int[] ind = m_polygon[p].m_data;
			int len = 0;
			// The list is compacted in place. Since len never exceeds j, only entries already read
			// get overwritten.
			for (int j=0; j<ind.length; j++)
				if (map[ind[j]] != -1)
					ind[len++] = map[ind[j]];
			// A polygon left with fewer than two vertices is not moved down. It stays beyond np
			// and is cut off by setNumPolygons.
			if (len < 2)
				continue;
			m_polygon[p].setSize(len);
			// np never exceeds p, so the swap targets a slot that is already finished. The entry
			// pushed back to p is then dropped.
			moveEntry(p, np++, new Object[][] {m_polygon, m_polygonColor, m_polygonNormal});
			// Sizes are plain numbers, so they are copied rather than swapped.
			if (m_polygonSize != null)
				m_polygonSize.m_data[np-1] = m_polygonSize.m_data[p];
		}
		setNumPolygons(np);
		// map[i] never exceeds i, so moving in ascending order never overwrites a kept vertex that
		// has not moved yet.
		for (int i=0; i<m_numVertices; i++) {
			if (map[i] == -1)
				continue;
			// Optional arrays that are null are skipped by moveEntry.
			moveEntry(i, map[i], new Object[][] {m_vertex, m_vertexColor, m_vertexNormal, m_vertexTexture});
			if (m_vertexSize != null)
				m_vertexSize.m_data[map[i]] = m_vertexSize.m_data[i];
		}
		setNumVertices(num);
		return map;
	}
	/**
	 * Move entry from to position to in each of the arrays which exist. The entries are
	 * swapped, so that no object is shared by two positions.
	 */
	protected static void moveEntry(int from, int to, Object[][] arrays) {
		if (from == to)
			return;
		for (int a=0; a<arrays.length; a++) {
			if (arrays[a] == null)
				continue;
			// The entries are swapped rather than copied, so a removed vertex's object ends up
			// past the new end and is not shared with a kept slot.
			Object tmp = arrays[a][to];
			arrays[a][to] = arrays[a][from];
			arrays[a][from] = tmp;
		}
	}

	/** Print name, dimension and the vertices of this geometry. */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\t ******* "+getClass().getName()+" *******\n");
		buf.append("\t name = "+getName()+"\n");
		buf.append("\t dim = "+m_dim+", number of vertices = "+m_numVertices+"\n");
		for (int i=0; i<m_numVertices; i++) {
			buf.append("\t vertex["+i+"] =");
			for (int k=0; k<m_dim; k++)
				buf.append(" "+m_vertex[i].m_data[k]);
			buf.append("\n");
		}
		return buf.toString();
	}
}
