package jv.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.project.PgJvxSrc;
import jv.vecmath.PdMatrix;
import jv.vecmath.PiVector;

/** Rendering of a geometry by its container in a display, with z-buffer and painter's algorithm. */
public class PvGeometryTest {

	/** Display of 120x120 pixels without double buffer, rendering with the z-buffer or the painter's algorithm. */
	private static PvDisplay display(boolean bZBuffer) {
		// Not placed in a window. The size alone fixes the 120x120 image that update renders.
		PvDisplay disp = new PvDisplay();
		disp.setSize(120, 120);
		disp.setEnabledDoubleBuffer(false);
		// Every test runs both paths, z-buffer and painter's algorithm.
		disp.setEnabledZBuffer(bZBuffer);
		return disp;
	}

	/**
	 * Strip of two unit squares side by side at height z, elements 0 left and 1 right, sharing
	 * vertices 1 (bottom) and 4 (top), with thick black edges and large green vertices.
	 */
	private static PgElementSet strip(double z, Color color) {
		PgElementSet geom = new PgElementSet(3);
		geom.setName("strip");
		geom.setNumVertices(6);
		geom.getVertex(0).set(-2., -1., z);
		geom.getVertex(1).set( 0., -1., z);
		geom.getVertex(2).set( 2., -1., z);
		geom.getVertex(3).set( 2.,  1., z);
		geom.getVertex(4).set( 0.,  1., z);
		geom.getVertex(5).set(-2.,  1., z);
		geom.setNumElements(2);
		// Left square 0-1-4-5 and right square 1-2-3-4.
		geom.getElement(0).set(0, 1, 4, 5);
		geom.getElement(1).set(1, 2, 3, 4);
		geom.makeNeighbour();
		geom.setGlobalElementColor(color);
		geom.setGlobalEdgeColor(Color.black);
		geom.setGlobalEdgeSize(3.);
		geom.setGlobalVertexColor(Color.green);
		geom.setGlobalVertexSize(4.);
		return geom;
	}

	/** Render the display and return the color at the mean screen position of the given vertices of a geometry. */
	private static Color colorAt(PvDisplay disp, PgJvxSrc geom, int... vertices) {
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		disp.update(g);
		g.dispose();
		PiVector[] trans = disp.m_scene.getGeometryContainer(geom).m_vertexTrans;
		int x = 0, y = 0;
		for (int i=0; i<vertices.length; i++) {
			x += trans[vertices[i]].m_data[0];
			y += trans[vertices[i]].m_data[1];
		}
		return new Color(img.getRGB(x/vertices.length, y/vertices.length));
	}

	@Test
	public void showFlags() {
		for (boolean bZBuffer : new boolean[] {true, false}) {
			PvDisplay disp = display(bZBuffer);
			PgElementSet geom = strip(0., Color.red);
			// Bend the strip along its middle, keeping both faces equally deep.
			geom.getVertex(1).m_data[2] = -.6;
			geom.getVertex(4).m_data[2] = .3;
			disp.addGeometry(geom);
			assertEquals(Color.red, colorAt(disp, geom, 0, 1, 4, 5));
			// The mean of 0 and 1 is the middle of the bottom edge, drawn 3 pixels wide.
			assertEquals(Color.black, colorAt(disp, geom, 0, 1));
			// Corners and the vertex shared by the two equally deep faces are drawn.
			assertEquals(Color.green, colorAt(disp, geom, 0));
			assertEquals(Color.green, colorAt(disp, geom, 1));
			geom.showEdges(false);
			geom.showVertices(false);
			// The show flags take effect in the display only after this update.
			geom.update(geom);
			assertNotEquals(Color.black, colorAt(disp, geom, 0, 1));
			assertNotEquals(Color.green, colorAt(disp, geom, 1));
			geom.showElements(false);
			geom.showEdges(true);
			geom.update(geom);
			assertEquals(disp.getBackgroundColor(), colorAt(disp, geom, 0, 1, 4, 5));
			assertEquals(Color.black, colorAt(disp, geom, 0, 1));
		}
	}

	@Test
	public void polygonsAndPoints() {
		for (boolean bZBuffer : new boolean[] {true, false}) {
			// A blue polygon crossing behind the red strip: hidden there, shown beside it.
			PvDisplay disp = display(bZBuffer);
			PgElementSet geom = strip(1., Color.red);
			geom.showEdges(false);
			geom.showVertices(false);
			geom.setNumVertices(8);
			// The line from (-4,0,-1) to (4,0,-1) lies under the strip at z=1. The point a fifth
			// of the way is near x=-2.4, beside the strip's end at x=-2.
			geom.getVertex(6).set(-4., 0., -1.);
			geom.getVertex(7).set( 4., 0., -1.);
			geom.setNumPolygons(1);
			geom.getPolygon(0).set(6, 7);
			geom.setGlobalPolygonColor(Color.blue);
			geom.setGlobalPolygonSize(3.);
			disp.addGeometry(geom);
			assertEquals(Color.red, colorAt(disp, geom, 6, 7));
			assertEquals(Color.blue, colorAt(disp, geom, 6, 6, 6, 6, 7));
			// Points without elements and polygons are drawn as dots.
			PgJvxSrc points = new PgJvxSrc();
			points.setName("points");
			points.setNumVertices(1);
			// Below the strip's bottom edge at y=-1 and in front of it at z=2.
			points.getVertex(0).set(0., -1.6, 2.);
			points.setGlobalVertexColor(Color.magenta);
			points.setGlobalVertexSize(3.);
			disp.addGeometry(points);
			assertEquals(Color.magenta, colorAt(disp, points, 0));
			// An element of seven vertices at one point is left out, the others are drawn.
			PgElementSet dot = new PgElementSet(3);
			dot.setName("dot");
			dot.setNumVertices(7);
			// All seven vertices keep their default position, so the element collapses to a point.
			PiVector seven = new PiVector(7);
			for (int i=0; i<7; i++)
				seven.m_data[i] = i;
			dot.addElement(seven);
			disp.addGeometry(dot);
			// The dot is still drawn, so rendering went on past the collapsed element.
			assertEquals(Color.magenta, colorAt(disp, points, 0));
			// A plane geometry moved by a model matrix is drawn.
			PgElementSet plane = new PgElementSet(2);
			plane.setName("plane");
			plane.setNumVertices(3);
			// A two-dimensional triangle at x 2.5..3.5 and y -3..-2, clear of the strip and the
			// dot.
			plane.getVertex(0).set(2.5, -3.);
			plane.getVertex(1).set(3.5, -3.);
			plane.getVertex(2).set(3., -2.);
			plane.addElement(new PiVector(0, 1, 2));
			plane.setGlobalElementColor(Color.cyan);
			PdMatrix model = new PdMatrix(4);
			model.setIdentity();
			plane.setModelMatrix(model);
			disp.addGeometry(plane);
			assertEquals(Color.cyan, colorAt(disp, plane, 0, 1, 2));
		}
	}

	@Test
	public void colors() {
		PvDisplay disp = display(true);
		PgElementSet geom = strip(0., Color.red);
		geom.showEdges(false);
		geom.showVertices(false);
		disp.addGeometry(geom);
		// Element colors replace the global element color.
		geom.assureElementColors();
		// Element 1 is the right square.
		geom.getElementColors()[1] = Color.yellow;
		geom.showElementColors(true);
		geom.update(geom);
		assertEquals(Color.yellow, colorAt(disp, geom, 1, 2, 3, 4));
		// Smooth colors induced from the vertex colors mix red and blue across a face.
		geom.assureVertexColors();
		for (int i=0; i<6; i++)
			geom.setVertexColor(i, i == 1 || i == 4 ? Color.blue : Color.red);
		geom.showSmoothElementColors(true);
		geom.showElementFromVertexColors(true);
		geom.update(geom);
		Color c = colorAt(disp, geom, 0, 1, 4, 5);
		// Only red and blue are mixed, so green stays 0.
		assertTrue(c.toString(), c.getRed() > 80 && c.getBlue() > 80 && c.getGreen() == 0);
		// The left edge, vertices 0 and 5, is nearly pure red.
		assertTrue(colorAt(disp, geom, 0, 5).getRed() > 200);
	}

	@Test
	public void depthcue() {
		// The back one of two equal strips is dimmed only with depth cueing.
		PvDisplay disp = display(true);
		PgElementSet front = strip(1., Color.white);
		PgElementSet back = strip(-3., Color.white);
		for (int i=0; i<6; i++)
			back.getVertex(i).m_data[1] += 2.5;
		front.showEdges(false);
		back.showEdges(false);
		front.showVertices(false);
		back.showVertices(false);
		disp.addGeometry(front);
		disp.addGeometry(back);
		assertEquals(Color.white, colorAt(disp, back, 0, 1, 4, 5));
		disp.showDepthcue(true);
		assertTrue(colorAt(disp, front, 0, 1, 4, 5).getRed() > 250);
		assertTrue(colorAt(disp, back, 0, 1, 4, 5).getRed() < 150);
	}
}
