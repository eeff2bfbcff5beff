package jv.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/** Projection rules of the camera on which display, scene and picking rest. */
public class PvCameraTest {

	/** Pixel (x,y) and screen depth of a world point under the camera's transformation. */
	private static double[] project(PdMatrix m, double x, double y, double z) {
		double[] p = {x, y, z, 1.};
		double[] q = new double[4];
		for (int i=0; i<4; i++)
			for (int j=0; j<4; j++)
				q[i] += m.m_data[i][j]*p[j];
		// The fourth coordinate is 1 for orthographic views and departs from 1 in perspective.
		return new double[] {q[0]/q[3], q[1]/q[3], q[2]/q[3]};
	}

	@Test
	public void projection() {
		// Orthographic: the interest is the image center, the shorter side shows dist world units,
		// screen y grows downwards and depth grows towards the viewer, who looks down the z-axis.
		PvCamera ortho = new PvCamera(null, 1);
		ortho.resizeImage(200, 100);
		double[] p = project(ortho.m_trans, 1., 2., 0.);
		// The center is (100,50) and the shorter side of 100 pixels shows 10 units, so x=1 moves
		// 10 pixels right.
		assertEquals(110., p[0], 1.e-9);
		// y=2 moves up, 20 pixels less than 50.
		assertEquals(30., p[1], 1.e-9);
		assertEquals(0., p[2], 1.e-9);
		// The point nearer the viewer has the greater depth.
		assertTrue(project(ortho.m_trans, 0., 0., 1.)[2] > project(ortho.m_trans, 0., 0., -1.)[2]);

		// Perspective: the interest plane keeps the orthographic scale, nearer points are farther
		// from the center by 1/w with w = 1 - fov*z/SIZE in camera coordinates.
		PvCamera persp = new PvCamera(null, 0);
		persp.resizeImage(200, 100);
		assertEquals(110., project(persp.m_trans, 1., 2., 0.)[0], 1.e-9);
		double w = 1.-persp.getFieldOfView()*5./PvCamera.SIZE;
		// At z=5, 1 unit is 10 pixels scaled by 1/w.
		assertEquals(100.+10./w, project(persp.m_trans, 1., 0., 5.)[0], 1.e-9);

		// The inverse takes a pixel with the undivided depth over w back to the world point,
		// as the display does for picking.
		PdVector pick = new PdVector(100.+10./w, 50., PvCamera.Z_STRETCH*5./w, 1.);
		pick.leftMultMatrix(persp.m_transInv);
		assertEquals(1., pick.m_data[0]/pick.m_data[3], 1.e-9);
		assertEquals(5., pick.m_data[2]/pick.m_data[3], 1.e-9);
	}

	@Test
	public void fitAndZoom() {
		PvCamera cam = new PvCamera(null, 1);
		cam.resizeImage(300, 200);
		cam.resizeImagePick(300, 200);
		PdVector center = new PdVector(1., 1., 1.);
		cam.setInterest(center);
		// A diameter of 4 spans the shorter image side.
		cam.fit(4.);
		// Points 4 apart in y span the 200 pixels of the shorter side.
		assertEquals(0., project(cam.m_trans, 1., -1., 1.)[1]-project(cam.m_trans, 1., 3., 1.)[1]-200., 1.e-9);
		// Dragging up in zoom mode moves the camera nearer, dragging down moves it away.
		cam.setMode(1);
		cam.mousePressed(10, 100);
		// A drag of 50 pixels up from 100.
		cam.mouseDragged(10, 50, false, 0);
		assertTrue(cam.getDist() < 4.);
		cam.mouseDragged(10, 150, false, 0);
		assertTrue(cam.getDist() > 4.);
	}

	@Test
	public void orbitAndRoll() {
		// A drag to the right turns the scene to the right about the interest: the point in front
		// of the interest moves right, the camera keeps its distance.
		PvCamera cam = new PvCamera(null, 1);
		cam.resizeImage(200, 200);
		cam.resizeImagePick(200, 200);
		cam.mousePressed(100, 100);
		cam.mouseDragged(150, 100, false, 0);
		assertTrue(project(cam.m_trans, 0., 0., 1.)[0] > 100.);
		// Orbiting keeps the camera on a sphere about the interest.
		assertEquals(cam.getDist(), PdVector.dist(cam.getPosition(), cam.getInterest()), 1.e-9);
		// A turn about the upright up vector keeps the camera upright.
		assertEquals(0., cam.getRoll(), 1.e-9);
		// The animation repeats the last step.
		double x = project(cam.m_trans, 0., 0., 1.)[0];
		cam.mouseAnimate(false);
		// The repeated step moves the point further right.
		assertTrue(project(cam.m_trans, 0., 0., 1.)[0] > x);

		// Roll is the angle from the vertical to the up vector about the view direction.
		PvCamera top = new PvCamera(null, 2);
		top.setRoll(90.);
		// A roll of 90 turns the up vector to -x.
		assertEquals(-1., top.getUpVector().m_data[0], 1.e-9);
	}
}
