package jv.geom;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import jv.object.PsDebug;
import jv.project.PvPickEvent;
import jv.vecmath.P_Vector;
import jv.vecmath.PdBary;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Surface made of elements, each a polygon given by the indices of its vertices, on a set
 * of vertices. The data (elements with colours, normals, textures and neighbours) lives in
 * PgJvxSrc; this class adds the algorithms on the mesh: neighbourhood and boundaries,
 * normals and colours, area and volume, triangulation, edge flips and removal of elements
 * and vertices.
 * <p>
 * Edge j of an element with n vertices is the edge opposite vertex j, running from vertex
 * j+1 to vertex j+2 (mod n); entry j of its neighbour vector is the element across it,
 * or -1 at the boundary.
 */
public class PgElementSet extends PgPointSet {

	/**
	 * Boundary curves of the surface, computed with the neighbours; null if there is no
	 * boundary. An entry tagged with 2 counts as removed.
	 */
	public PgBndPolygon[]	m_bndList;

	/** Create an element set with vertices of dimension 3. */
	public PgElementSet() {
		this(3);
	}
	/** Create an element set with vertices of given dimension. */
	public PgElementSet(int dim) {
		super(dim);
		setType(33);
		m_geomItem.addElement("ElementSet");
		setDimOfSimplex(2);
		// Only an exact PgElementSet is initialized here; a subclass constructor is left to call
		// init itself.
		if (getClass() == PgElementSet.class)
			init();
	}

	/** Remove all data, including the boundaries, and reset to the defaults. */
	public void init() {
		super.init();
		m_bndList = null;
	}

	/** Duplicate this element set; the copy computes its own boundaries. */
	public Object clone() {
		PgElementSet geom = (PgElementSet)super.clone();
		// The curves refer to this element set, so the copy must not share them.
		geom.m_bndList = null;
		return geom;
	}

	//_________________________________________________________________ edges and neighbours
	/** Key of the undirected edge between two vertices. */
	private static long key(int a, int b) {
		// The smaller index goes to the high half, so both directions give one key: key(5,2) =
		// key(2,5) = (2<<32)|5. Indices must not be negative, else the sign would spread over the
		// high half.
		return (a < b) ? (((long)a << 32) | b) : (((long)b << 32) | a);
	}
	/**
	 * Get the edges of the elements in the order of their first appearance. Each entry holds
	 * the two vertices as first met, the first element with the position of the edge in it,
	 * and the second element with its position, or -1, -1 at the boundary. Further elements
	 * at an edge, which is then not manifold, are ignored.
	 * @param index	if not null, receives the position of each edge under its key
	 */
	private int[][] makeEdges(HashMap<Long,Integer> index) {
		if (index == null)
			index = new HashMap<Long,Integer>();
		ArrayList<int[]> list = new ArrayList<int[]>();
		for (int e=0; e<m_numElements; e++) {
			int[] v = m_element[e].m_data;
			for (int k=0; k<v.length; k++) {
				// Edge k runs from vertex k+1 to vertex k+2: element (7,8,9) has edge 0 from 8 to
				// 9.
				int a = v[(k+1)%v.length], b = v[(k+2)%v.length];
				Integer ind = index.get(key(a, b));
				if (ind == null) {
					index.put(key(a, b), list.size());
					list.add(new int[] {a, b, e, k, -1, -1});
				} else {
					int[] edge = list.get(ind);
					// A third or later element at the edge is ignored.
					if (edge[4] == -1) {
						edge[4] = e;
						edge[5] = k;
					}
				}
			}
		}
		return list.toArray(new int[list.size()][]);
	}
	/** Compute the neighbours of all elements without storing them. */
	private PiVector[] computeNeighbours() {
		PiVector[] nb = new PiVector[m_numElements];
		for (int e=0; e<m_numElements; e++) {
			nb[e] = new PiVector(m_element[e].getSize());
			nb[e].setConstant(-1);
		}
		int[][] edge = makeEdges(null);
		for (int i=0; i<edge.length; i++) {
			// Boundary edges keep the -1 set above.
			if (edge[i][4] == -1)
				continue;
			nb[edge[i][2]].m_data[edge[i][3]] = edge[i][4];
			nb[edge[i][4]].m_data[edge[i][5]] = edge[i][2];
		}
		return nb;
	}
	/**
	 * Compute the neighbours of all elements, elements sharing an edge, and from them the
	 * boundary curves of the surface.
	 */
	public boolean makeNeighbour() {
		m_neighbour = computeNeighbours();
		makeBoundaries();
		return true;
	}
	/**
	 * Check the stored neighbours against those the elements give.
	 * @param bPrint	whether to print each wrong entry and the result
	 * @return true if neighbours exist and are right
	 */
	public boolean checkNeighbour(boolean bPrint) {
		if (m_neighbour == null || m_neighbour.length < m_numElements) {
			if (bPrint)
				PsDebug.message("missing neighbours, use make neighbours");
			return false;
		}
		PiVector[] nb = computeNeighbours();
		int numWrong = 0;
		for (int e=0; e<m_numElements; e++) {
			for (int k=0; k<nb[e].getSize(); k++) {
				// -2 marks a missing stored entry; computed entries are never below -1, so it
				// always counts as wrong.
				int val = (k < m_neighbour[e].getSize()) ? m_neighbour[e].m_data[k] : -2;
				if (val == nb[e].m_data[k])
					continue;
				numWrong++;
				if (bPrint)
					PsDebug.message("\t neighbour["+e+"]["+k+"] = "+val+", should be "+nb[e].m_data[k]);
			}
		}
		if (bPrint)
			PsDebug.message(numWrong == 0 ? "neighbours are consistent" : "number of wrong neighbours = "+numWrong);
		return numWrong == 0;
	}

	/**
	 * Trace the boundary curves along the edges without neighbour, in the direction of their
	 * elements, so that the surface lies on the left.
	 */
	private void makeBoundaries() {
		int num = 0;
		for (int e=0; e<m_numElements; e++)
			num += m_element[e].getSize();
		// At most one boundary edge per corner of an element.
		int[] from = new int[num], to = new int[num];
		int nb = 0;
		for (int e=0; e<m_numElements; e++) {
			int[] v = m_element[e].m_data;
			for (int k=0; k<v.length; k++) {
				// Needs neighbours computed for the current elements.
				if (m_neighbour[e].m_data[k] != -1)
					continue;
				from[nb] = v[(k+1)%v.length];
				to[nb++] = v[(k+2)%v.length];
			}
		}
		if (nb == 0) {
			m_bndList = null;
			return;
		}
		// Boundary edges sorted by their start vertex.
		int[] start = new int[m_numVertices+1];
		for (int i=0; i<nb; i++)
			start[from[i]+1]++;
		for (int i=0; i<m_numVertices; i++)
			start[i+1] += start[i];
		// fill advances per vertex while start stays intact for the lookups below.
		int[] out = new int[nb], fill = start.clone();
		for (int i=0; i<nb; i++)
			out[fill[from[i]]++] = i;
		boolean[] used = new boolean[nb];
		// An open curve of nb edges has nb+1 vertices.
		int[] loop = new int[nb+1];
		ArrayList<PgBndPolygon> list = new ArrayList<PgBndPolygon>();
		for (int s=0; s<nb; s++) {
			if (used[s])
				continue;
			int len = 0, last = s;
			for (int cur=s; cur != -1; ) {
				used[cur] = true;
				loop[len++] = from[cur];
				last = cur;
				int next = -1;
				// Takes the first unused edge leaving the end vertex; where several boundaries
				// meet at one vertex, the lowest index wins.
				for (int j=start[to[cur]]; j<start[to[cur]+1] && next == -1; j++)
					if (!used[out[j]])
						next = out[j];
				cur = next;
			}
			// Closed if the chain returns to its start vertex; else the end vertex is added, so an
			// open curve has one vertex more than edges.
			boolean bClosed = (to[last] == from[s]);
			if (!bClosed)
				loop[len++] = to[last];
			PiVector ind = new PiVector(len);
			System.arraycopy(loop, 0, ind.m_data, 0, len);
			list.add(new PgBndPolygon(this, ind, bClosed));
		}
		m_bndList = list.toArray(new PgBndPolygon[list.size()]);
	}
	/** Get the boundary curves, null if there are none. */
	public PgBndPolygon[] getBoundaries() {
		return m_bndList;
	}
	/** Get the number of boundary curves, including removed ones. */
	public int getNumBoundaries() {
		return (m_bndList == null) ? 0 : m_bndList.length;
	}
	/** Check whether the surface has a boundary curve that is not removed. */
	public boolean hasBoundary() {
		for (int i=0; i<getNumBoundaries(); i++)
			if (!m_bndList[i].hasTag(2))
				return true;
		return false;
	}
	/**
	 * Close the holes of the surface: each closed boundary curve gets a fan of triangles
	 * from a new vertex at its centre, a triangle boundary just one triangle, all oriented
	 * like the surface.
	 * @return false if there was no boundary
	 */
	public boolean close() {
		// Recomputes neighbours and curves so they match the current elements.
		makeNeighbour();
		if (!hasBoundary())
			return false;
		for (int b=0; b<m_bndList.length; b++) {
			int[] ind = m_bndList[b].m_vertexInd.m_data;
			int n = ind.length;
			// Removed, open and degenerate curves are left open.
			if (m_bndList[b].hasTag(2) || !m_bndList[b].isClosed() || n < 3)
				continue;
			int ne = m_numElements;
			if (n == 3) {
				setNumElements(ne+1);
				// The reversed order runs each boundary edge against the direction of the element
				// beside it, so the new triangle has the orientation of the surface.
				m_element[ne].m_data = new int[] {ind[2], ind[1], ind[0]};
				continue;
			}
			PdVector center = getCenterOfElement(new PdVector(m_dim), m_vertex, ind);
			int c = addVertex(center);
			setNumElements(ne+n);
			for (int i=0; i<n; i++)
				m_element[ne+i].m_data = new int[] {c, ind[(i+1)%n], ind[i]};
		}
		// Normals are updated only where they exist.
		if (m_elementNormal != null)
			makeElementNormals();
		if (m_vertexNormal != null)
			makeVertexNormals();
		// The loop used the curves of the first call; the new elements need their own neighbours,
		// and the closed holes drop out of the curves.
		makeNeighbour();
		return true;
	}
	/**
	 * Remove the boundary strip: all elements with an edge at the boundary, and the
	 * vertices which only they used.
	 * @return false if there was no boundary
	 */
	public boolean removeBoundaries() {
		makeNeighbour();
		boolean[] bRemove = new boolean[m_numElements];
		boolean bAny = false;
		for (int e=0; e<m_numElements; e++)
			bAny |= bRemove[e] = (m_neighbour[e].getIndexOf(-1) != -1);
		if (!bAny)
			return false;
		removeElements(bRemove);
		// Vertices used only by the removed strip go, and the others are renumbered.
		removeUnusedVertices();
		return true;
	}
	/**
	 * Give the vertices of each boundary curve the normals of the surface at these vertices,
	 * so that curves extracted from the boundary carry them.
	 */
	public void resetBoundaryNormals() {
		// Traces the boundaries only if there are none; if there is still no boundary afterwards,
		// there is nothing to do.
		if (m_bndList == null)
			makeNeighbour();
		if (m_bndList == null)
			return;
		PdVector[] normal = computeVertexNormals();
		for (int b=0; b<m_bndList.length; b++) {
			PgBndPolygon bnd = m_bndList[b];
			int[] ind = bnd.m_vertexInd.m_data;
			bnd.assureVertexNormals();
			// The indices are checked because the curve may be older than the current vertices.
			for (int i=0; i<ind.length && i<bnd.getNumVertices(); i++)
				if (ind[i] < m_numVertices)
					bnd.getVertexNormal(i).copy(normal[ind[i]]);
		}
	}

	/**
	 * List the edges with their vertices and the one or two elements at each.
	 * @return text with one line per edge
	 */
	public String printEdgeList() {
		int[][] edge = makeEdges(null);
		StringBuffer buf = new StringBuffer();
		buf.append("\t number of edges = "+edge.length+"\n");
		for (int i=0; i<edge.length; i++)
			buf.append("\t edge["+i+"] = ("+edge[i][0]+", "+edge[i][1]+"), elements = ("
					   +edge[i][2]+", "+edge[i][4]+")\n");
		return buf.toString();
	}
	/** Get the f-vector: the numbers of vertices, edges and elements. */
	public int[] getFVector() {
		// Each vertex pair met by the elements counts once, also at edges with more than two
		// elements.
		return new int[] {m_numVertices, makeEdges(null).length, m_numElements};
	}

	/**
	 * Intersect a line with the elements, each split into the fan of triangles from its first
	 * vertex, in the first three coordinates. The hit first along the direction wins; its
	 * vertex is given if one barycentric coordinate of the hit exceeds 0.9.
	 * @param base	point on the line
	 * @param dir	direction of the line, normalized here
	 * @return pick event of the hit, or null if the line misses all elements
	 */
	public PvPickEvent intersectionWithLine(PdVector base, PdVector dir) {
		// The direction is normalized in place, in the caller's vector, so t is the distance along
		// the line.
		dir.normalize();
		double[] b = coord(base), d = coord(dir);
		double best = Double.MAX_VALUE, u = 0., v = 0.;
		int hitElem = -1, hitFan = 0;
		for (int e=0; e<m_numElements; e++) {
			int[] ind = m_element[e].m_data;
			double[] p0 = coord(m_vertex[ind[0]]);
			for (int k=1; k+1<ind.length; k++) {
				// Solve base+t*dir = p0+s*e1+r*e2 for t, s and r by Cramer's rule.
				double[] e1 = sub(coord(m_vertex[ind[k]]), p0), e2 = sub(coord(m_vertex[ind[k+1]]), p0);
				double[] h = cross(d, e2);
				double det = dot(e1, h);
				// A triangle parallel to the line is skipped.
				if (Math.abs(det) < 1.e-14)
					continue;
				double[] w = sub(b, p0);
				double s = dot(w, h)/det;
				double[] q = cross(w, e1);
				double r = dot(d, q)/det;
				double t = dot(e2, q)/det;
				// Inside the triangle if s, r and 1-s-r are not negative; only a smaller t
				// replaces the best hit.
				if (s < 0. || r < 0. || s+r > 1. || t >= best)
					continue;
				best = t;
				hitElem = e;
				hitFan = k;
				u = s;
				v = r;
			}
		}
		if (hitElem == -1)
			return null;
		int[] ind = m_element[hitElem].m_data;
		// Fan triangle k of the element uses its corners 0, k and k+1.
		int[] corner = {0, hitFan, hitFan+1};
		PdBary bary = new PdBary(3);
		bary.m_data[0] = 1.-u-v;
		bary.m_data[1] = u;
		bary.m_data[2] = v;
		PdVector hit = new PdVector(m_dim);
		int vertex = -1;
		for (int c=0; c<3; c++) {
			hit.blend(1., hit, bary.m_data[c], m_vertex[ind[corner[c]]]);
			// The three coordinates add up to 1, so at most one exceeds 0.9; else vertex stays -1.
			if (bary.m_data[c] > .9)
				vertex = ind[corner[c]];
		}
		PdVector normal = getAreaNormal(new PdVector(m_dim), hitElem);
		normal.normalize();
		PvPickEvent pick = makePickEvent(hit, best, 0., hitElem, vertex, base, dir, normal);
		// Fan triangle k has sub index k-1, the first one 0.
		pick.setElementSubInd(hitFan-1);
		pick.setBary(bary);
		return pick;
	}
	/** Get the cross product of two 3D vectors. */
	private static double[] cross(double[] a, double[] b) {
		return new double[] {a[1]*b[2]-a[2]*b[1], a[2]*b[0]-a[0]*b[2], a[0]*b[1]-a[1]*b[0]};
	}

	//_________________________________________________________________ normals and colours
	/**
	 * Get the normal of an element times twice its area, from the first three coordinates:
	 * the sum of the cross products over the fan of triangles from its first vertex.
	 */
	private PdVector getAreaNormal(PdVector normal, int e) {
		int[] v = m_element[e].m_data;
		PdVector c = new PdVector(3);
		normal.setConstant(0.);
		for (int k=1; k+1<v.length; k++) {
			c.cross(PdVector.subNew(m_vertex[v[k]], m_vertex[v[0]]),
					PdVector.subNew(m_vertex[v[k+1]], m_vertex[v[0]]));
			// Only the first three coordinates are summed; any further ones keep the 0 set above.
			for (int j=0; j<Math.min(3, normal.getSize()); j++)
				normal.m_data[j] += c.m_data[j];
		}
		return normal;
	}
	/** Compute unit vertex normals, averaging the normals of the elements at a vertex by area. */
	private PdVector[] computeVertexNormals() {
		PdVector[] normal = PdVector.realloc(null, m_numVertices, m_dim);
		PdVector n = new PdVector(m_dim);
		for (int e=0; e<m_numElements; e++) {
			// The area normal is not made unit, so larger elements weigh more at their vertices.
			getAreaNormal(n, e);
			int[] v = m_element[e].m_data;
			for (int k=0; k<v.length; k++)
				normal[v[k]].add(n);
		}
		for (int i=0; i<m_numVertices; i++)
			normal[i].normalize();
		return normal;
	}
	/**
	 * Compute unit normals at the vertices, the normals of the elements at each vertex
	 * weighted by their area. Vertices of no element get the zero vector.
	 */
	public boolean makeVertexNormals() {
		assureVertexNormals();
		PdVector.copy(m_vertexNormal, 0, computeVertexNormals(), 0, m_numVertices);
		return true;
	}

	/** Get the centres of all elements. */
	private PdVector[] getElementCenters() {
		PdVector[] center = new PdVector[m_numElements];
		for (int e=0; e<m_numElements; e++)
			center[e] = getCenterOfElement(new PdVector(m_dim), m_vertex, m_element[e].m_data);
		return center;
	}
	/** Colour the elements by the position of their centre: each coordinate gives one colour component. */
	public void makeElementColorsFromXYZ() {
		assureElementColors();
		makeColors(m_elementColor, getElementCenters(), m_numElements, COLOR_XYZ);
	}
	/** Colour the elements by the last coordinate of their centre, from blue at the bottom to red at the top. */
	public void makeElementColorsFromZ() {
		assureElementColors();
		makeColors(m_elementColor, getElementCenters(), m_numElements, COLOR_Z);
	}
	/** Colour the elements by the last coordinate of their centre, running through the hues. */
	public void makeElementColorsFromZHue() {
		assureElementColors();
		makeColors(m_elementColor, getElementCenters(), m_numElements, COLOR_Z_HUE);
	}
	/**
	 * Give each element the mean colour of its vertices.
	 * @return false if there are no vertex colours
	 */
	public boolean makeElementFromVertexColors() {
		if (m_vertexColor == null) {
			PsDebug.warning("missing vertex colors");
			return false;
		}
		assureElementColors();
		for (int e=0; e<m_numElements; e++) {
			int[] v = m_element[e].m_data;
			int r = 0, g = 0, b = 0;
			for (int k=0; k<v.length; k++) {
				r += m_vertexColor[v[k]].getRed();
				g += m_vertexColor[v[k]].getGreen();
				b += m_vertexColor[v[k]].getBlue();
			}
			// An element without vertices keeps its colour, which avoids dividing by zero.
			if (v.length > 0)
				m_elementColor[e] = new Color(r/v.length, g/v.length, b/v.length);
		}
		return true;
	}
	/**
	 * Give each vertex the mean colour of the elements at it; vertices of no element get black.
	 * @return false if there are no element colours
	 */
	public boolean makeVertexFromElementColors() {
		if (m_elementColor == null) {
			PsDebug.warning("missing element colors");
			return false;
		}
		// Per vertex the sums of red, green and blue, then the number of elements.
		int[][] sum = new int[m_numVertices][4];
		for (int e=0; e<m_numElements; e++) {
			int[] v = m_element[e].m_data;
			for (int k=0; k<v.length; k++) {
				sum[v[k]][0] += m_elementColor[e].getRed();
				sum[v[k]][1] += m_elementColor[e].getGreen();
				sum[v[k]][2] += m_elementColor[e].getBlue();
				sum[v[k]][3]++;
			}
		}
		assureVertexColors();
		for (int i=0; i<m_numVertices; i++) {
			int cnt = sum[i][3];
			m_vertexColor[i] = (cnt == 0) ? Color.black : new Color(sum[i][0]/cnt, sum[i][1]/cnt, sum[i][2]/cnt);
		}
		return true;
	}
	/**
	 * Give the corners of each element the texture coordinates of their vertices.
	 * @return false if there are no vertex texture coordinates
	 */
	public boolean makeElementFromVertexTexture() {
		if (m_vertexTexture == null) {
			PsDebug.warning("missing vertex texture");
			return false;
		}
		PdVector[][] tex = new PdVector[m_numElements][];
		for (int e=0; e<m_numElements; e++) {
			int[] v = m_element[e].m_data;
			tex[e] = new PdVector[v.length];
			for (int k=0; k<v.length; k++)
				tex[e][k] = m_vertexTexture[v[k]];
		}
		setElementTextures(tex);
		return true;
	}

	//_________________________________________________________________ measures
	/** Get the area of the triangle (a,b,c) in any dimension. */
	private static double getArea(PdVector a, PdVector b, PdVector c) {
		PdVector u = PdVector.subNew(b, a), v = PdVector.subNew(c, a);
		double uv = PdVector.dot(u, v);
		// Lagrange's identity, |u x v|^2 = |u|^2|v|^2-(u.v)^2, works in any dimension; the max
		// keeps rounding from going below zero. u=(1,0), v=(0,1) gives 0.5.
		return .5*Math.sqrt(Math.max(0., u.sqrLength()*v.sqrLength()-uv*uv));
	}
	/** Get the area of the surface, each element split into the fan of triangles from its first vertex. */
	public double getArea() {
		double area = 0.;
		for (int e=0; e<m_numElements; e++) {
			int[] v = m_element[e].m_data;
			for (int k=1; k+1<v.length; k++)
				area += getArea(m_vertex[v[0]], m_vertex[v[k]], m_vertex[v[k+1]]);
		}
		return area;
	}
	/**
	 * Get the volume enclosed by the surface, the sum of the signed volumes of the cones from
	 * the origin over its elements; positive if the elements are oriented outwards.
	 * Vertices need three coordinates, else the volume is zero.
	 */
	public double getVolume() {
		if (m_dim < 3)
			return 0.;
		double vol = 0.;
		for (int e=0; e<m_numElements; e++) {
			int[] v = m_element[e].m_data;
			double[] a = m_vertex[v[0]].m_data;
			for (int k=1; k+1<v.length; k++) {
				double[] b = m_vertex[v[k]].m_data, c = m_vertex[v[k+1]].m_data;
				// The triple product a.(b x c) is six times the signed volume of the tetrahedron
				// with the origin, hence the division by 6.
				vol += a[0]*(b[1]*c[2]-b[2]*c[1]) + a[1]*(b[2]*c[0]-b[0]*c[2]) + a[2]*(b[0]*c[1]-b[1]*c[0]);
			}
		}
		return vol/6.;
	}
	/**
	 * Get the L2 matrix, i.e. the mass matrix of linear finite elements, of each element:
	 * entry (i,j) is the integral of the product of the hat functions of its vertices i and j
	 * over the fan of triangles from its first vertex.
	 * @param mat	array to fill, a new one is made if null or too short
	 * @return one matrix for each element, of the size of the element
	 */
	public PdMatrix[] getL2Matrix(PdMatrix[] mat) {
		if (mat == null || mat.length < m_numElements)
			mat = new PdMatrix[m_numElements];
		for (int e=0; e<m_numElements; e++) {
			int[] v = m_element[e].m_data;
			mat[e] = new PdMatrix(v.length);
			double[][] m = mat[e].m_data;
			for (int k=1; k+1<v.length; k++) {
				double area = getArea(m_vertex[v[0]], m_vertex[v[k]], m_vertex[v[k+1]]);
				int[] t = {0, k, k+1};
				for (int i=0; i<3; i++)
					for (int j=0; j<3; j++)
						m[t[i]][t[j]] += (i == j ? 2. : 1.)*area/12.;
			}
		}
		return mat;
	}
	/**
	 * Get the L2 norm of the position on the surface, the square root of the integral of
	 * the squared length of the linearly interpolated vertex positions.
	 */
	public double getL2Norm() {
		PdMatrix[] mat = getL2Matrix(null);
		double sum = 0.;
		for (int e=0; e<m_numElements; e++) {
			int[] v = m_element[e].m_data;
			for (int i=0; i<v.length; i++)
				for (int j=0; j<v.length; j++)
					sum += mat[e].m_data[i][j]*PdVector.dot(m_vertex[v[i]], m_vertex[v[j]]);
		}
		return Math.sqrt(Math.max(0., sum));
	}

	//_________________________________________________________________ changes of the mesh
	/**
	 * Reverse the orientation of all elements and polygons, turning the element and vertex
	 * normals round; neighbours and boundaries follow.
	 */
	public void flipOrientation() {
		super.flipOrientation();
		if (m_vertexNormal != null)
			for (int i=0; i<m_numVertices; i++)
				m_vertexNormal[i].multScalar(-1.);
		for (int e=0; e<m_numElements; e++) {
			reverse(m_element[e].m_data);
			if (m_neighbour != null)
				reverseNeighbours(m_neighbour[e].m_data);
			if (m_elementNormal != null)
				m_elementNormal[e].multScalar(-1.);
			if (m_elementTexture != null)
				P_Vector.invert(m_elementTexture[e], m_elementTexture[e].length);
		}
		if (m_neighbour != null)
			makeBoundaries();
	}
	/**
	 * Split all elements with more than three vertices into triangles, also non-convex
	 * ones, see PgUtil.triangulate. The triangles of an element take over its colours and
	 * normal and the texture coordinates of its corners.
	 */
	public static boolean triangulate(PgElementSet geom) {
		int ne = geom.m_numElements;
		PiVector[][] tri = new PiVector[ne][];
		int num = 0;
		for (int e=0; e<ne; e++) {
			int[] v = geom.m_element[e].m_data;
			if (v.length > 3) {
				PdVector[] corner = new PdVector[v.length];
				for (int k=0; k<v.length; k++)
					corner[k] = geom.m_vertex[v[k]];
				tri[e] = PgUtil.triangulate(corner, v.length);
			}
			// Elements of three or fewer vertices, or with no triangulation, stay as one element.
			num += (tri[e] == null) ? 1 : tri[e].length;
		}
		if (num == ne)
			return true;
		PiVector[] element = new PiVector[num];
		Color[] color = (geom.m_elementColor == null) ? null : new Color[num];
		Color[] backColor = (geom.m_elementBackColor == null) ? null : new Color[num];
		PdVector[] normal = (geom.m_elementNormal == null) ? null : new PdVector[num];
		PdVector[][] texture = (geom.m_elementTexture == null) ? null : new PdVector[num][];
		int c = 0;
		for (int e=0; e<ne; e++) {
			int parts = (tri[e] == null) ? 1 : tri[e].length;
			for (int p=0; p<parts; p++, c++) {
				int[] loc = (tri[e] == null) ? null : tri[e][p].m_data;
				int[] v = geom.m_element[e].m_data;
				// Kept elements keep their vector; loc holds corners of the element, mapped here
				// to vertex indices.
				element[c] = (loc == null) ? geom.m_element[e] : new PiVector(v[loc[0]], v[loc[1]], v[loc[2]]);
				if (color != null)
					color[c] = geom.m_elementColor[e];
				if (backColor != null)
					backColor[c] = geom.m_elementBackColor[e];
				if (normal != null)
					normal[c] = (PdVector)geom.m_elementNormal[e].clone();
				if (texture != null) {
					PdVector[] t = geom.m_elementTexture[e];
					texture[c] = (loc == null) ? t : new PdVector[] {(PdVector)t[loc[0]].clone(),
								(PdVector)t[loc[1]].clone(), (PdVector)t[loc[2]].clone()};
				}
			}
		}
		boolean bNeighbours = (geom.m_neighbour != null);
		geom.m_element = element;
		geom.m_elementColor = color;
		geom.m_elementBackColor = backColor;
		geom.m_elementNormal = normal;
		geom.m_elementTexture = texture;
		// Old neighbour indices refer to the old elements; they are rebuilt only if there were
		// any.
		geom.m_neighbour = null;
		geom.m_numElements = geom.m_maxNumElements = num;
		geom.m_dimOfElements = 3;
		if (bNeighbours)
			geom.makeNeighbour();
		return true;
	}

	/** Get the angle at vertex a of the triangle (a,b,c). */
	private double getAngle(int a, int b, int c) {
		PdVector u = PdVector.subNew(m_vertex[b], m_vertex[a]), v = PdVector.subNew(m_vertex[c], m_vertex[a]);
		double len = u.length()*v.length();
		// A degenerate angle counts as 0, so it never triggers a flip.
		if (len < 1.e-20)
			return 0.;
		// Clamped so rounding just outside -1 and 1 does not make acos return NaN.
		return Math.acos(Math.max(-1., Math.min(1., PdVector.dot(u, v)/len)));
	}
	/** In the neighbours of element elem, replace the entry old by nb. */
	private void replaceNeighbour(int elem, int old, int nb) {
		if (elem < 0)
			return;
		int k = m_neighbour[elem].getIndexOf(old);
		if (k != -1)
			m_neighbour[elem].m_data[k] = nb;
	}
	/**
	 * Flip the common edge of pairs of triangles until the mesh is a Delaunay triangulation:
	 * an edge is flipped if the two angles opposite to it add up to more than pi, and the two
	 * new triangles face the same side as the old ones, without creating an edge that exists.
	 * Other elements stay as they are.
	 * @return number of flipped edges
	 */
	public int flipEdges() {
		makeNeighbour();
		HashMap<Long,Integer> index = new HashMap<Long,Integer>();
		makeEdges(index);
		HashSet<Long> edges = new HashSet<Long>(index.keySet());
		PdVector nOld = new PdVector(3), nA = new PdVector(3), nB = new PdVector(3);
		int numFlips = 0;
		boolean bFlipped = true;
		// Passes repeat while any edge flipped, at most m_numElements+1 of them.
		for (int pass=0; bFlipped && pass<=m_numElements; pass++) {
			bFlipped = false;
			for (int e=0; e<m_numElements; e++) {
				if (m_element[e].getSize() != 3)
					continue;
				for (int k=0; k<3; k++) {
					int n = m_neighbour[e].m_data[k];
					// Each pair is handled once, from its lower index; a boundary entry of -1 is
					// skipped the same way.
					if (n <= e || m_element[n].getSize() != 3)
						continue;
					int[] ve = m_element[e].m_data, vn = m_element[n].m_data;
					// r is the vertex of e opposite the common edge p-q.
					int r = ve[k], p = ve[(k+1)%3], q = ve[(k+2)%3];
					// The neighbour must run along the edge the other way, as (s,q,p).
					int j = (vn[1] == q && vn[2] == p) ? 0 : (vn[2] == q && vn[0] == p) ? 1 : (vn[0] == q && vn[1] == p) ? 2 : -1;
					// The new edge r-s must not exist yet, else the mesh would get two edges
					// between r and s.
					if (j == -1 || vn[j] == r || edges.contains(key(r, vn[j])))
						continue;
					int s = vn[j];
					// Flips when the opposite angles add up to more than pi. The tolerance keeps
					// points on one circle from flipping back and forth: both diagonals of a
					// square give exactly pi.
					if (getAngle(r, p, q)+getAngle(s, q, p) <= Math.PI+1.e-10)
						continue;
					// nOld is the summed normal of the pair; each new triangle must face its side,
					// else it would fold over and the old pair is restored.
					getAreaNormal(nOld, e);
					nOld.add(getAreaNormal(nA, n));
					// A lies across q-r, B across r-p, C across p-s and D across s-q.
					int A = m_neighbour[e].m_data[(k+1)%3], B = m_neighbour[e].m_data[(k+2)%3];
					int C = m_neighbour[n].m_data[(j+1)%3], D = m_neighbour[n].m_data[(j+2)%3];
					m_element[e].m_data = new int[] {r, p, s};
					m_element[n].m_data = new int[] {r, s, q};
					if (PdVector.dot(getAreaNormal(nA, e), nOld) <= 0. || PdVector.dot(getAreaNormal(nB, n), nOld) <= 0.) {
						m_element[e].m_data = ve;
						m_element[n].m_data = vn;
						continue;
					}
					// New edges opposite r, p and s of (r,p,s) are p-s, s-r and r-p; for (r,s,q)
					// they are s-q, q-r and r-s. A moves from e to n and C from n to e, B and D
					// stay.
					m_neighbour[e].m_data = new int[] {C, n, B};
					m_neighbour[n].m_data = new int[] {D, A, e};
					replaceNeighbour(A, e, n);
					replaceNeighbour(C, n, e);
					// The edge set follows, so later tests see r-s and no longer p-q.
					edges.remove(key(p, q));
					edges.add(key(r, s));
					if (m_elementNormal != null) {
						nA.normalize();
						nB.normalize();
						m_elementNormal[e].copyArray(nA);
						m_elementNormal[n].copyArray(nB);
					}
					if (m_elementTexture != null) {
						PdVector[] te = m_elementTexture[e], tn = m_elementTexture[n];
						// te holds r, p, q at k, k+1, k+2, and tn holds s, q at j, j+1; r and s
						// are copied since both triangles have them.
						m_elementTexture[e] = new PdVector[] {te[k], te[(k+1)%3], tn[j]};
						m_elementTexture[n] = new PdVector[] {(PdVector)te[k].clone(), (PdVector)tn[j].clone(), tn[(j+1)%3]};
					}
					numFlips++;
					bFlipped = true;
					// e's vertices and neighbours have changed, so it goes on with the next
					// element.
					break;
				}
			}
		}
		return numFlips;
	}

	//_________________________________________________________________ removal
	/**
	 * Remove elements with their colours, normals and textures; the remaining ones keep
	 * their order. Neighbours are computed anew if there were any.
	 */
	private void removeElements(boolean[] bRemove) {
		int num = 0;
		for (int e=0; e<m_numElements; e++) {
			if (bRemove[e])
				continue;
			// num never exceeds e, so entries are only moved down onto ones already read.
			moveEntry(e, num++, new Object[][] {m_element, m_elementColor, m_elementBackColor,
											   m_elementNormal, m_elementTexture});
		}
		boolean bNeighbours = (m_neighbour != null);
		// Stored neighbour indices refer to the old numbering.
		m_neighbour = null;
		setNumElements(num);
		if (bNeighbours)
			makeNeighbour();
	}
	/**
	 * Remove the elements tagged with 2, the tag of items to be removed; their vertices stay.
	 * @return true if elements were removed
	 */
	public boolean removeMarkedElements() {
		boolean[] bRemove = new boolean[m_numElements];
		boolean bAny = false;
		for (int e=0; e<m_numElements; e++)
			bAny |= bRemove[e] = m_element[e].hasTag(2);
		if (bAny)
			removeElements(bRemove);
		return bAny;
	}
	/**
	 * Remove the vertices which no element and no polygon uses.
	 * @return true if vertices were removed
	 */
	public boolean removeUnusedVertices() {
		boolean[] bUnused = new boolean[m_numVertices];
		java.util.Arrays.fill(bUnused, true);
		for (int e=0; e<m_numElements; e++)
			for (int k=0; k<m_element[e].getSize(); k++)
				bUnused[m_element[e].m_data[k]] = false;
		for (int p=0; p<m_numPolygons; p++)
			for (int k=0; k<m_polygon[p].getSize(); k++)
				bUnused[m_polygon[p].m_data[k]] = false;
		for (int i=0; i<m_numVertices; i++) {
			if (bUnused[i]) {
				// A single call removes all unused vertices.
				removeVertices(bUnused);
				return true;
			}
		}
		return false;
	}
	/**
	 * Remove vertices, and the elements which use one of them; the other elements are
	 * renumbered, see PgPointSet.removeVertices.
	 */
	protected int[] removeVertices(boolean[] bRemove) {
		// Elements using a removed vertex go first, so all remaining indices have an entry in the
		// map.
		boolean[] bElement = new boolean[m_numElements];
		boolean bAny = false;
		for (int e=0; e<m_numElements; e++)
			for (int k=0; k<m_element[e].getSize(); k++)
				bAny |= bElement[e] |= bRemove[m_element[e].m_data[k]];
		if (bAny)
			removeElements(bElement);
		int[] map = super.removeVertices(bRemove);
		for (int e=0; e<m_numElements; e++)
			for (int k=0; k<m_element[e].getSize(); k++)
				m_element[e].m_data[k] = map[m_element[e].m_data[k]];
		if (m_neighbour != null)
			makeBoundaries();
		return map;
	}
}
