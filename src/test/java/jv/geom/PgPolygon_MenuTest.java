/*
 * Drives PgPolygon_Menu on geometries bound with init(): it closes a unit square, triangulates it
 * into a display, and prints its length. A second test colours the edges of an open polyline by z
 * and then applies the circle method.
 */
package jv.geom;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

/** Runs the polygon method menu on a square shown in a display; needs a display (xvfb). */
public class PgPolygon_MenuTest {

	@Test
	public void triangulateIntoDisplayAndPrintLength() {
		PgPolygon square = new PgPolygon(3);
		square.setNumVertices(4);
		square.setVertex(0, new PdVector(0., 0., 0.));
		square.setVertex(1, new PdVector(1., 0., 0.));
		square.setVertex(2, new PdVector(1., 1., 0.));
		square.setVertex(3, new PdVector(0., 1., 0.));
		PgPolygon_Menu menu = new PgPolygon_Menu();
		menu.init(square);
		// The square starts open; closing it adds the fourth edge that the triangulation and the
		// length need.
		assertTrue(menu.applyMethod(menu.m_polygonMethod[PgPolygon_Menu.MTHD_CLOSED]));
		assertTrue(square.isClosed());

		// The triangulation adds a new element set to the display, so the display must hold the
		// square first.
		PvDisplay disp = new PvDisplay();
		disp.addGeometry(square);
		assertTrue(menu.applyMethod(menu.m_polygonMethod[PgPolygon_Menu.MTHD_TRIANGULATE]));
		PgGeometryIf[] geom = disp.getGeometries();
		assertEquals(2, geom.length);
		// The order of the two geometries is not assumed.
		PgElementSet trias = (PgElementSet)geom[geom[0] == square ? 1 : 0];
		assertEquals(2, trias.getNumElements());
		assertEquals(1., trias.getArea(), 1.e-12);

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		// The output stream is swapped to capture the printed length; finally restores it even
		// when the assertion fails.
		try {
			assertTrue(menu.applyMethod(menu.m_polygonMethod[PgPolygon_Menu.MTHD_COMPUTE_LENGTH]));
		} finally {
			System.setOut(out);
		}
		// Four closed edges of length 1 give 4.0.
		assertTrue(buf.toString().contains(" = 4.0"));
		disp.stop();
	}

	@Test
	public void circleAfterEdgeColorsColorsEveryEdge() {
		PgPolygon line = new PgPolygon(3);
		line.setNumVertices(3);
		line.setVertex(0, new PdVector(0., 0., 0.));
		line.setVertex(1, new PdVector(1., 0., 1.));
		// The z values 0, 1, 2 differ, so the colours taken from z differ too.
		line.setVertex(2, new PdVector(1., 1., 2.));
		PgPolygon_Menu menu = new PgPolygon_Menu();
		menu.init(line);
		assertTrue(menu.applyMethod(menu.m_polygonMethod[PgPolygon_Menu.MTHD_MAKE_EDGE_COLOR_FROM_Z]));
		assertTrue(menu.applyMethod(menu.m_polygonMethod[PgPolygon_Menu.MTHD_COMPUTE_CIRCLE]));
		// The edge count is read after the circle method, so every edge that exists then must have
		// a colour.
		for (int i=0; i<line.getNumEdges(); i++)
			assertNotNull(line.getEdgeColors()[i]);
	}
}
