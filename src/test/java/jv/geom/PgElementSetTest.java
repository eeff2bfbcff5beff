package jv.geom;

import static org.junit.Assert.*;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.event.ItemEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import jv.object.PsConfig;
import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** Runs the element set method menu on small meshes; needs a display (xvfb). */
public class PgElementSetTest {
	/**
	 * Vertices are set first, then elements. Each element array is cloned so the mesh does not
	 * share the literal arrays.
	 */
	private static PgElementSet mesh(double[][] v, int[][] e) {
		PgElementSet geom = new PgElementSet(3);
		geom.setNumVertices(v.length);
		for (int i=0; i<v.length; i++)
			geom.setVertex(i, new PdVector(v[i][0], v[i][1], v[i][2]));
		for (int i=0; i<e.length; i++) {
			PiVector el = new PiVector(e[i].length);
			el.m_data = e[i].clone();
			geom.addElement(el);
		}
		return geom;
	}
	/** Unit cube of six quadrilaterals oriented outwards. */
	private static PgElementSet cube() {
		// Each face lists its corners counterclockwise seen from outside. The bottom face 0,3,2,1
		// is therefore reversed against the top face 4,5,6,7.
		return mesh(new double[][] {{0,0,0},{1,0,0},{1,1,0},{0,1,0},{0,0,1},{1,0,1},{1,1,1},{0,1,1}},
					new int[][] {{0,3,2,1},{4,5,6,7},{0,1,5,4},{1,2,6,5},{2,3,7,6},{3,0,4,7}});
	}
	/** Open unit square of two triangles. */
	private static PgElementSet square() {
		// Both triangles run counterclockwise seen from +z and share the diagonal from vertex 0 to
		// 2.
		return mesh(new double[][] {{0,0,0},{1,0,0},{1,1,0},{0,1,0}}, new int[][] {{0,1,2},{0,2,3}});
	}
	private static PgElementSet_Menu menu(PgElementSet geom) {
		PgElementSet_Menu menu = new PgElementSet_Menu();
		menu.init(geom);
		return menu;
	}
	/**
	 * method indexes m_elementSetMethod. applyMethod returns false for a name it does not know
	 * (see "no such method").
	 */
	private static boolean apply(PgElementSet_Menu menu, int method) {
		return menu.applyMethod(menu.m_elementSetMethod[method]);
	}
	/** Apply a method and return what it printed. */
	private static String printed(PgElementSet_Menu menu, int method) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output is redirected only while the method runs. The finally block restores System.out
		// even when the assertion fails, so later tests print normally.
		System.setOut(new PrintStream(buf));
		try {
			assertTrue(apply(menu, method));
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	public void measureAndTriangulateCube() {
		PgElementSet cube = cube();
		PgElementSet_Menu menu = menu(cube);
		// Six unit faces give area 6; the closed unit cube encloses volume 1.
		assertTrue(printed(menu, PgElementSet_Menu.MTHD_COMPUTE_AREA).contains(" = 6.0"));
		assertTrue(printed(menu, PgElementSet_Menu.MTHD_COMPUTE_VOLUME).contains(" = 1.0"));
		// The L2 norm of the position: the integral of |x|^2 over the faces is 7.
		assertEquals(Math.sqrt(7.), cube.getL2Norm(), 1.e-12);

		// Picking, e.g. to mark elements, hits the top face first, near a corner its vertex.
		PvPickEvent pick = cube.intersectionWithLine(new PdVector(.5, .5, 5.), new PdVector(0., 0., -1.));
		// The line from z=5 going down meets the top face, element 1, at z=1, a distance of 4.
		assertEquals(1, pick.getElementInd());
		assertEquals(4., pick.getDistance(), 1.e-12);
		assertEquals(-1, pick.getVertexInd());
		// At (0.02, 0.02) the hit is close enough to corner (0,0,1) to pick vertex 4. Outside the
		// cube's footprint nothing is hit.
		assertEquals(4, cube.intersectionWithLine(new PdVector(.02, .02, 5.), new PdVector(0., 0., -1.)).getVertexInd());
		assertNull(cube.intersectionWithLine(new PdVector(2., 2., 5.), new PdVector(0., 0., -1.)));

		// Flipping quadrilaterals keeps their neighbours right, also in a reflected copy.
		PgElementSet quads = cube();
		// Neighbours are built before flipping, so checkNeighbour tests whether flipping kept them
		// consistent.
		quads.makeNeighbour();
		quads.flipOrientation();
		assertTrue(quads.checkNeighbour(false));
		PdMatrix m = new PdMatrix(4);
		m.setIdentity();
		// The 4x4 identity with its first diagonal entry set to -1 mirrors x to -x.
		m.m_data[0][0] = -1.;
		assertTrue(((PgElementSet)quads.reflect(m, false, true)).checkNeighbour(false));

		assertTrue(apply(menu, PgElementSet_Menu.MTHD_TRIANGULATE));
		// Each of the 6 quadrilaterals splits into 2 triangles, giving 12. Area and volume stay
		// the same.
		assertEquals(12, cube.getNumElements());
		assertEquals(6., cube.getArea(), 1.e-12);
		assertEquals(1., cube.getVolume(), 1.e-12);

		assertTrue(apply(menu, PgElementSet_Menu.MTHD_MAKE_NEIGHBOUR));
		assertTrue(cube.checkNeighbour(false));
		assertFalse(cube.hasBoundary());
		// 8 vertices, 18 edges, 12 triangles: 8 - 18 + 12 = 2, as for a closed surface without
		// boundary.
		assertArrayEquals(new int[] {8, 18, 12}, cube.getFVector());
		// The point set entries reach the element set through the same menu.
		assertTrue(menu.applyMethod(menu.m_pointSetMethod[PgPointSet_Menu.MTHD_FLIP_ORIENTATION]));
		// Volume is signed by orientation, so the flipped cube reports -1.
		assertEquals(-1., cube.getVolume(), 1.e-12);
		assertTrue(cube.checkNeighbour(false));
		// Flip back so the vertex normals below point outwards.
		cube.flipOrientation();

		assertTrue(apply(menu, PgElementSet_Menu.MTHD_MAKE_VERTEX_NORMALS));
		// Vertex 6 is the corner (1,1,1); its outward unit normal has three positive components.
		PdVector n = cube.getVertexNormal(6);
		assertEquals(1., n.length(), 1.e-12);
		assertTrue(n.m_data[0] > 0. && n.m_data[1] > 0. && n.m_data[2] > 0.);
		assertFalse(menu.applyMethod("no such method"));
	}

	@Test
	public void boundaryOfOpenSquare() {
		PgElementSet sq = square();
		PgElementSet_Menu menu = menu(sq);
		// Neighbours are not built yet, so the check fails.
		assertFalse(sq.checkNeighbour(false));
		assertTrue(apply(menu, PgElementSet_Menu.MTHD_MAKE_NEIGHBOUR));
		// Edge 0 of the first triangle, from vertex 1 to 2, is the boundary; edge 1 is shared.
		assertArrayEquals(new int[] {-1, 1, -1}, sq.getNeighbours()[0].m_data);
		assertEquals(1, sq.getNumBoundaries());
		assertArrayEquals(new int[] {1, 2, 3, 0}, sq.m_bndList[0].m_vertexInd.m_data);
		assertTrue(sq.m_bndList[0].isClosed());

		// A boundary vertex moved off the curve goes back to its closest point.
		sq.getVertex(1).m_data[1] = .3;
		sq.getVertex(1).m_data[2] = .5;
		assertTrue(apply(menu, PgElementSet_Menu.MTHD_CONSTRAIN_BOUNDARY));
		assertArrayEquals(new double[] {1., .3, 0.}, sq.getVertex(1).m_data, 1.e-12);
		// Reset y so the boundary is closed over the original square.
		sq.getVertex(1).m_data[1] = 0.;

		// Closing adds one vertex, giving 5. The new cap lies in the square's plane: area 1 + 1 =
		// 2 and enclosed volume 0.
		assertTrue(apply(menu, PgElementSet_Menu.MTHD_CLOSE_BOUNDARY));
		assertFalse(sq.hasBoundary());
		assertEquals(5, sq.getNumVertices());
		assertEquals(2., sq.getArea(), 1.e-12);
		assertEquals(0., sq.getVolume(), 1.e-12);
		assertTrue(sq.checkNeighbour(false));
	}

	@Test
	public void remove() {
		PgElementSet sq = square();
		PgElementSet_Menu menu = menu(sq);
		sq.getElement(1).setTag(1);
		// The KEEP_V variant drops the marked triangle but keeps all four vertices, leaving vertex
		// 1 unused.
		assertTrue(apply(menu, PgElementSet_Menu.MTHD_REMOVE_MARKED_ELEMENTS_KEEP_V));
		assertEquals(1, sq.getNumElements());
		assertEquals(4, sq.getNumVertices());
		// Inverting the marks leaves the vertices as they are.
		assertTrue(apply(menu, PgElementSet_Menu.MTHD_INVERT_ELEMENT_MARKS));
		assertTrue(sq.getElement(0).hasTag(1));
		assertEquals(4, sq.getNumVertices());
		// Only now does the unused vertex go, leaving 3.
		assertTrue(apply(menu, PgElementSet_Menu.MTHD_REMOVE_UNUSED_VERTICES));
		assertEquals(3, sq.getNumVertices());

		sq = square();
		menu = menu(sq);
		sq.makeNeighbour();
		sq.getElement(0).setTag(1);
		// Removing triangle 0,1,2 also drops vertex 1, which only it used. The remaining 0,2,3 is
		// renumbered to 0,1,2.
		assertTrue(apply(menu, PgElementSet_Menu.MTHD_REMOVE_MARKED_ELEMENTS));
		assertEquals(3, sq.getNumVertices());
		// The remaining triangle is renumbered and has a boundary of three vertices.
		assertArrayEquals(new int[] {0, 1, 2}, sq.getElement(0).m_data);
		assertEquals(3, sq.m_bndList[0].getNumVertices());
	}

	@Test
	public void flipToDelaunay() {
		// Two flat triangles on the edge (-1,0)-(1,0), whose opposite angles exceed pi together.
		PgElementSet geom = mesh(new double[][] {{-1,0,0},{1,0,0},{0,.3,0},{0,-.3,0}}, new int[][] {{0,1,2},{1,0,3}});
		// Each angle opposite the shared edge is 2*atan(1/0.3), about 147 degrees, so together
		// they exceed pi. Flipping to the diagonal 2-3 gives two triangles of area 0.3 each.
		assertTrue(apply(menu(geom), PgElementSet_Menu.MTHD_FLIP_EDGES));
		assertArrayEquals(new int[] {2, 0, 3}, geom.getElement(0).m_data);
		assertArrayEquals(new int[] {2, 3, 1}, geom.getElement(1).m_data);
		assertEquals(.6, geom.getArea(), 1.e-12);
		assertTrue(geom.checkNeighbour(false));
		// The flipped mesh is Delaunay, nothing more to flip.
		assertEquals(0, geom.flipEdges());
	}

	@Test
	public void identifyRepeatedVertices() {
		// Two triangles as read from a format that repeats the vertices of each face.
		PgElementSet geom = mesh(new double[][] {{0,0,0},{1,0,0},{1,1,0},{0,0,0},{1,1,0},{0,1,0}},
								 new int[][] {{0,1,2},{3,4,5}});
		// Vertices 3 and 4 repeat 0 and 2. Six vertices merge to 4, and vertex 5 is renumbered to
		// 3.
		assertTrue(PuCleanMesh.identifyVertices(geom));
		assertEquals(4, geom.getNumVertices());
		assertArrayEquals(new int[] {0, 2, 3}, geom.getElement(1).m_data);
		geom.makeNeighbour();
		// Edge 2 of element 1, from vertex 0 to 2, is opposite its third corner and is shared with
		// element 0.
		assertEquals(0, geom.getNeighbours()[1].m_data[2]);
	}

	@Test
	public void infoPanelShowsCounts() {
		PgElementSet cube = cube();
		PgPointSet_IP info = (PgPointSet_IP)cube.assureInspector("Info", "_IP");
		assertEquals("8", info.m_lNumVertices.getText());
		assertEquals("6", info.m_lNumElements.getText());
		// The menu updates the geometry after a method, which refreshes its panels.
		apply(menu(cube), PgElementSet_Menu.MTHD_TRIANGULATE);
		cube.update(cube);
		assertEquals("12", info.m_lNumElements.getText());
	}

	@Test
	public void materialSwitchShowsInMethodMenu() {
		PgElementSet cube = cube();
		Menu method = new Menu();
		cube.fillMethodMenu(method, null);
		// fillMethodMenu puts the point set submenu first.
		PgPointSet_Menu menu = (PgPointSet_Menu)method.getItem(0);
		CheckboxMenuItem item = (CheckboxMenuItem)menu.getMenuItem(
			PsConfig.getMessage(21049), menu.m_pointSetMethod[PgPointSet_Menu.MTHD_SHOW_VERTICES]);
		assertTrue(item.getState());
		PgPointSet_MP material = (PgPointSet_MP)cube.assureInspector("Material", "_MP");
		material.m_cVertices.setState(false);
		// Checkbox.setState fires no ItemEvent, so the panel's handler is called by hand.
		material.itemStateChanged(new ItemEvent(material.m_cVertices,
			ItemEvent.ITEM_STATE_CHANGED, material.m_cVertices, ItemEvent.DESELECTED));
		assertFalse(cube.isShowingVertices());
		// The menu item follows the geometry's state, not the panel's checkbox.
		assertFalse(item.getState());
	}
}
