/*
 * Tests PgJvxSrc, a geometry holding vertices, elements and per-vertex or per-element colours,
 * mostly on the triangle built by triangle(). The tests cover copying versus sharing arrays,
 * resizing the vertex count, and handing data and display flags to a form through paint. They also
 * cover bounds, merge, blend, reflection and quadrilateral grid connectivity.
 */
package jv.project;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PgJvxSrcTest {

	/** A triangle with vertex and element colours. */
	private static PgJvxSrc triangle() {
		PgJvxSrc src = new PgJvxSrc();
		src.setNumVertices(3);
		src.setVertex(0, new PdVector(0., 0., 0.));
		src.setVertex(1, new PdVector(1., 0., 0.));
		src.setVertex(2, new PdVector(0., 1., 0.));
		src.setNumElements(1);
		src.setElement(0, new PiVector(0, 1, 2));
		src.setVertexColors(new Color[] {Color.red, Color.green, Color.blue});
		src.setElementColors(new Color[] {Color.yellow});
		return src;
	}

	/** Display representation for painting: the data class with a texture setter. */
	private static class Form extends PgJvxSrc implements PvGeometryIf {
		public void setTexture(int[] pix, int width, int height, int blendingMode, int filterType) {}
	}

	@Test
	public void copyTakesOwnVerticesElementsAndColors() {
		PgJvxSrc src = triangle();
		PgJvxSrc copy = new PgJvxSrc();
		copy.copy(src);
		assertEquals(3, copy.getNumVertices());
		assertEquals(1., copy.getVertex(1).getEntry(0), 0.);
		assertArrayEquals(new int[] {0, 1, 2}, copy.getElement(0).m_data);
		assertEquals(Color.blue, copy.getVertexColors()[2]);
		assertEquals(Color.yellow, copy.getElementColors()[0]);
		// The copy has its own data.
		src.getVertex(1).setEntry(0, 5.);
		src.getElementColors()[0] = Color.black;
		assertEquals(1., copy.getVertex(1).getEntry(0), 0.);
		assertEquals(Color.yellow, copy.getElementColors()[0]);

		// While instance sharing is enabled, setJvx takes over the arrays themselves.
		PgJvxSrc shared = new PgJvxSrc();
		// With sharing enabled, setJvx takes the source's arrays themselves, so later changes to
		// src would also show in shared.
		shared.setEnabledInstanceSharing(true);
		shared.setJvx(src);
		assertSame(src.getVertices(), shared.getVertices());
	}

	@Test
	public void setNumVerticesKeepsLeadingData() {
		PgJvxSrc src = triangle();
		src.setGlobalVertexColor(Color.white);
		// Growing from 3 to 5 vertices keeps colours 0 to 2 and fills the new slots 3 and 4 with
		// the global vertex colour, white.
		src.setNumVertices(5);
		assertEquals(1., src.getVertex(1).getEntry(0), 0.);
		assertEquals(Color.blue, src.getVertexColors()[2]);
		assertEquals(Color.white, src.getVertexColors()[4]);
		assertEquals(5, src.getVertexColors().length);
		// Shrinking truncates both the vertex array and the colour array to the new count.
		src.setNumVertices(2);
		assertEquals(2, src.getVertices().length);
		assertEquals(Color.green, src.getVertexColors()[1]);
		// addVertex returns the index of the new vertex, which is 2 after truncating to two
		// vertices.
		assertEquals(2, src.addVertex(new PdVector(7., 7., 7.)));
		assertEquals(7., src.getVertex(2).getEntry(2), 0.);
		// Index 3 is past the three vertices 0 to 2, so setVertex refuses it and returns false.
		assertFalse(src.setVertex(3, new PdVector(3)));
	}

	@Test
	public void paintHandsDataAndFlagsToTheForm() {
		PgJvxSrc src = triangle();
		src.showVertexColors(true);
		src.showElements(false);
		src.setGlobalEdgeSize(3.);
		// The neighbour table must exist before paint so it can be handed on; in a lone triangle
		// an entry of -1 marks an edge with no neighbouring element.
		src.assureNeighbours();
		Form form = new Form();
		src.paint(form);
		assertEquals(3, form.getNumVertices());
		assertEquals(1., form.getVertex(2).getEntry(1), 0.);
		assertArrayEquals(new int[] {0, 1, 2}, form.getElement(0).m_data);
		assertEquals(Color.green, form.getVertexColors()[1]);
		assertTrue(form.isShowingVertexColors());
		assertFalse(form.isShowingElements());
		assertEquals(3., form.getGlobalEdgeSize(), 0.);
		assertEquals(-1, form.getNeighbours()[0].m_data[2]);
	}

	@Test
	public void boundsMergeBlendReflectAndGrid() {
		// A geometry without vertices has no bounds; for the triangle bnd[0] is the minimum corner
		// and bnd[1] the maximum.
		assertNull(new PgJvxSrc().getBounds());
		PgJvxSrc src = triangle();
		PdVector[] bnd = src.getBounds();
		assertEquals(1., bnd[1].getEntry(1), 0.);
		assertEquals(0., bnd[0].getEntry(0), 0.);

		// merge appends the second triangle's vertices and shifts its element indices by the old
		// vertex count: 0,1,2 becomes 3,4,5.
		src.merge(triangle());
		assertEquals(6, src.getNumVertices());
		assertArrayEquals(new int[] {3, 4, 5}, src.getElement(1).m_data);

		PgJvxSrc a = triangle(), b = triangle(), dyn = new PgJvxSrc();
		b.getVertex(1).setEntry(0, 3.);
		// Equal weights average vertex 1's x: .5*1 + .5*3 = 2. Blending with an empty geometry
		// returns false.
		assertTrue(dyn.blend(.5, a, .5, b));
		assertEquals(2., dyn.getVertex(1).getEntry(0), 0.);
		assertFalse(dyn.blend(.5, a, .5, new PgJvxSrc()));

		// Reflection at the plane x=0 maps (1,0,0) to (-1,0,0) and reverses the element.
		PdMatrix m = new PdMatrix(4);
		m.setIdentity();
		m.m_data[0][0] = -1.;
		PgJvxSrc refl = (PgJvxSrc)triangle().reflect(m, false, true);
		assertEquals(-1., refl.getVertex(1).getEntry(0), 0.);
		assertArrayEquals(new int[] {2, 1, 0}, refl.getElement(0).m_data);

		PgJvxSrc grid = new PgJvxSrc();
		grid.setNumVertices(6);
		// On 6 vertices in a 3 by 2 grid, element j joins vertices 2j, 2j+2, 2j+3, 2j+1, so
		// element 1 is 2,4,5,3.
		grid.makeQuadrConn(3, 2, false, false);
		assertEquals(2, grid.getNumElements());
		assertArrayEquals(new int[] {2, 4, 5, 3}, grid.getElement(1).m_data);
		// Closing the grid in its first direction adds a third element that wraps from vertices
		// 4,5 back to 0,1.
		grid.makeQuadrConn(3, 2, true, false);
		assertArrayEquals(new int[] {4, 0, 1, 5}, grid.getElement(2).m_data);
	}
}
