package jv.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

import jv.project.PgJvxSrc;

/** Rendering of the scene through a display. */
public class PvSceneTest {

	/** Triangle around the origin in the plane at height z. */
	private static PgJvxSrc triangle(double z, Color color) {
		PgJvxSrc geom = new PgJvxSrc();
		// The height in the name keeps the names of the triangles apart.
		geom.setName("z="+z);
		geom.setNumVertices(3);
		geom.getVertex(0).set(-1., -1., z);
		geom.getVertex(1).set( 1., -1., z);
		geom.getVertex(2).set( 0.,  1., z);
		geom.setNumElements(1);
		geom.getElement(0).set(0, 1, 2);
		geom.showEdges(false);
		geom.showVertices(false);
		geom.setGlobalElementColor(color);
		return geom;
	}

	/** Paint the display into an image and return the pixel at its center. */
	private static Color paintCenter(PvDisplay disp) {
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		disp.update(g);
		g.dispose();
		// The middle of the 120x120 image, inside every triangle, since each contains the origin.
		return new Color(img.getRGB(60, 60));
	}

	@Test
	public void zBufferShowsNearerTriangle() {
		// The camera looks down the z-axis, so the triangle at z=1 is in front though painted first.
		PvDisplay disp = new PvDisplay();
		disp.setSize(120, 120);
		disp.setEnabledDoubleBuffer(false);
		// With painters off, only the z-buffer decides which triangle shows.
		disp.setEnabledPainters(false);
		disp.setEnabledZBuffer(true);
		disp.addGeometry(triangle(1., Color.red));
		disp.addGeometry(triangle(-1., Color.blue));
		Color c = paintCenter(disp);
		// A margin rather than pure red tolerates blending at the pixel.
		assertTrue(c.toString(), c.getRed() > 2*c.getBlue());
	}

	@Test
	public void updateKeepsPlaceAmongEqualOrder() {
		// The display panel lists the containers in this order; an update must not move one.
		PvDisplay disp = new PvDisplay();
		PgJvxSrc a = triangle(0., Color.red);
		disp.addGeometry(a);
		disp.addGeometry(triangle(1., Color.red));
		PvGeometry[] before = disp.getAllGeometryContainers();
		// The first of two containers is updated, so any move would change the order.
		disp.update(a);
		assertEquals(java.util.Arrays.asList(before), java.util.Arrays.asList(disp.getAllGeometryContainers()));
	}

	@Test
	public void removingSelectedSelectsRemaining() {
		PvDisplay disp = new PvDisplay();
		PgJvxSrc a = triangle(0., Color.red), b = triangle(1., Color.red);
		disp.addGeometry(a);
		disp.addGeometry(b);
		disp.selectGeometry(b);
		disp.removeGeometry(b);
		// Removing the selected geometry selects the one that remains, and null once none are
		// left.
		assertEquals(a, disp.getSelectedGeometry());
		disp.removeGeometry(a);
		assertEquals(null, disp.getSelectedGeometry());
	}
}
