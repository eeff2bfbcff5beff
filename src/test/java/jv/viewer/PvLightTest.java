package jv.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

import jv.project.PgJvxSrc;
import jv.vecmath.PiVector;

/** Shading of faces by the lights of a display. */
public class PvLightTest {

	/**
	 * Display showing two white faces with normals, face 0 facing the viewer along +z and face 1
	 * turned by 60 degrees about the y-axis, lit by one light of given type shining from +z.
	 */
	private static PvDisplay display(boolean bZBuffer, int type, PgJvxSrc geom) {
		// c=0.5 and s is about 0.866.
		double c = Math.cos(Math.PI/3), s = Math.sin(Math.PI/3);
		geom.setName("faces");
		geom.setNumVertices(8);
		geom.getVertex(0).set(-2., -1., 0.);
		geom.getVertex(1).set(-.2, -1., 0.);
		geom.getVertex(2).set(-.2,  1., 0.);
		geom.getVertex(3).set(-2.,  1., 0.);
		// Edges 4-5 and 5-6 give face 1 the normal (-s,0,c), which is 60 degrees from +z.
		geom.getVertex(4).set(1.-c, -1., -s);
		geom.getVertex(5).set(1.+c, -1.,  s);
		geom.getVertex(6).set(1.+c,  1.,  s);
		geom.getVertex(7).set(1.-c,  1., -s);
		geom.setNumElements(2);
		geom.getElement(0).set(0, 1, 2, 3);
		geom.getElement(1).set(4, 5, 6, 7);
		geom.makeElementNormals();
		geom.showEdges(false);
		geom.showVertices(false);
		geom.setGlobalElementColor(Color.white);

		PvDisplay disp = new PvDisplay();
		disp.setSize(120, 120);
		disp.setEnabledDoubleBuffer(false);
		disp.setEnabledZBuffer(bZBuffer);
		disp.addGeometry(geom);
		// Only this one light contributes to the shading.
		disp.removeLights();
		PvLight light = new PvLight(disp, type);
		light.setPosition(0., 0., 10.);
		light.setInterest(0., 0., 0.);
		light.setIntensity(1.);
		// Hidden so that its marker is not drawn over the faces.
		light.setVisible(false);
		disp.addLight(light);
		return disp;
	}

	/** Render the display and return the colors at the centers of the two faces. */
	private static Color[] faceColors(PvDisplay disp, PgJvxSrc geom) {
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		disp.update(g);
		g.dispose();
		PiVector[] trans = disp.m_scene.getGeometryContainer(geom).m_vertexTrans;
		Color[] col = new Color[2];
		for (int e=0; e<2; e++) {
			int x = 0, y = 0;
			for (int k=0; k<4; k++) {
				x += trans[4*e+k].m_data[0];
				y += trans[4*e+k].m_data[1];
			}
			// Face e is bounded by vertices 4e..4e+3, so their mean is its center.
			col[e] = new Color(img.getRGB(x/4, y/4));
		}
		return col;
	}

	/** The red channel of a face lit by a white light of intensity 1 is 255 times its factor of 0.85 |cos| + 0.15. */
	@Test
	public void directionFeedsShading() {
		for (boolean bZBuffer : new boolean[] {true, false}) {
			PgJvxSrc geom = new PgJvxSrc();
			PvDisplay disp = display(bZBuffer, 1, geom);
			Color[] col = faceColors(disp, geom);
			// Head-on full light, at 60 degrees 0.85*0.5+0.15.
			assertEquals(255, col[0].getRed());
			// 255 x 0.575 is about 146.6, hence the tolerance of 1.
			assertEquals(146, col[1].getRed(), 1);
			// Shining along the normal of the turned face makes it the bright one.
			PvLight light = (PvLight)disp.getLight();
			// On the line of the turned face's normal, behind it. With |cos| that side counts as
			// lit, and face 0 gets |cos|=0.5.
			light.setPosition(10.*Math.sin(Math.PI/3), 0., -10.*Math.cos(Math.PI/3));
			col = faceColors(disp, geom);
			assertEquals(146, col[0].getRed(), 1);
			assertEquals(255, col[1].getRed(), 1);
		}
	}

	@Test
	public void colorIntensityAndSwitch() {
		PgJvxSrc geom = new PgJvxSrc();
		PvDisplay disp = display(true, 1, geom);
		PvLight light = (PvLight)disp.getLight();
		// A red light of half intensity tints the white face.
		light.setColor(Color.red);
		light.setIntensity(0.5);
		// 255 x 0.5 = 127.5, stored as 127.
		assertEquals(new Color(127, 0, 0), faceColors(disp, geom)[0]);
		// A duplicate of the light takes its own colour.
		((PvLight)light.clone()).setColor(Color.green);
		assertEquals(new Color(127, 0, 0), faceColors(disp, geom)[0]);
		// A point light adds a white highlight where it is reflected towards the viewer.
		light.setLightType(2);
		Color c = faceColors(disp, geom)[0];
		// The white highlight raises green and blue equally above the red tint.
		assertTrue(c.toString(), c.getGreen() > 100 && c.getGreen() == c.getBlue() && c.getRed() > c.getGreen());
		light.setLightType(1);
		// Switched off it leaves the faces black.
		light.setSwitchedOn(false);
		assertEquals(Color.black, faceColors(disp, geom)[0]);
		// An ambient light lights all faces alike, whatever their direction.
		geom = new PgJvxSrc();
		disp = display(true, 0, geom);
		Color[] col = faceColors(disp, geom);
		assertEquals(Color.white, col[0]);
		assertEquals(Color.white, col[1]);
	}
}
