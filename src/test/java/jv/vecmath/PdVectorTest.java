package jv.vecmath;

import static org.junit.Assert.*;

import org.junit.Test;

public class PdVectorTest {
	private static void assertVec(double[] exp, PdVector v) {
		assertArrayEquals(exp, v.m_data, 1.e-12);
	}

	@Test
	public void rotationAppliedAndInverted() {
		PdMatrix rot = new PdMatrix(4);
		// The axis (0,0,2) need not be unit length; a quarter turn about z takes x to y.
		assertTrue(PuReflect.makeRotation(rot, new PdVector(0., 0., 2.), Math.PI/2.));
		PdVector v = new PdVector(1., 0., 0., 1.);
		v.leftMultMatrix(rot);
		assertVec(new double[] {0., 1., 0., 1.}, v);
		PdMatrix inv = new PdMatrix(4);
		// For a pure rotation the transpose is the inverse.
		inv.transpose(rot);
		v.leftMultMatrix(inv);
		assertVec(new double[] {1., 0., 0., 1.}, v);
		// A zero axis is refused.
		assertFalse(PuReflect.makeRotation(rot, new PdVector(3), 1.));

		// An affine map (rotation and translation) and its inverse from invert34.
		rot.m_data[0][3] = 1.; rot.m_data[1][3] = 2.; rot.m_data[2][3] = 3.;
		PdVector p = new PdVector(1., 1., 1.);
		PdVector q = new PdVector(3);
		// The turn gives (-1,1,1), and the translation (1,2,3) moves that to (0,3,4).
		q.leftMultAffin(rot, p, true);
		assertVec(new double[] {0., 3., 4.}, q);
		inv.invert34(rot);
		// Result and argument may be the same vector.
		q.leftMultAffin(inv, q, true);
		assertVec(new double[] {1., 1., 1.}, q);
		// false leaves out the translation, giving the plain turn (-1,1,1).
		q.leftMultAffin(rot, p, false);
		assertVec(new double[] {-1., 1., 1.}, q);
	}

	@Test
	public void crossNormalizeAndLength() {
		assertVec(new double[] {0., 0., 1.}, PdVector.crossNew(new PdVector(1., 0., 0.), new PdVector(0., 1., 0.)));
		// A 2D vector counts as lying in the xy-plane, as PgPolygon uses it for 2D normals.
		PdVector n = new PdVector(3);
		PdVector t = new PdVector(2);
		t.set(1., 0.);
		// (1,0) is read as (1,0,0), and z cross x is y.
		n.cross(new PdVector(0., 0., 1.), t);
		assertVec(new double[] {0., 1., 0.}, n);

		PdVector v = new PdVector(3., 0., 4.);
		// 3-4-5 triangle: length 5, unit vector (.6, 0, .8).
		assertEquals(5., v.length(), 1.e-12);
		assertTrue(v.normalize());
		assertVec(new double[] {.6, 0., .8}, v);
		v.setLength(10.);
		assertVec(new double[] {6., 0., 8.}, v);
		PdVector zero = new PdVector(3);
		// A zero vector cannot be normalized; the call returns false and leaves it zero.
		assertFalse(zero.normalize());
		assertVec(new double[] {0., 0., 0.}, zero);

		PdVector o = new PdVector(3);
		// Any unit vector orthogonal to v passes; only those two properties are checked.
		assertTrue(o.normalToVector(v));
		assertEquals(0., PdVector.dot(o, v), 1.e-12);
		assertEquals(1., o.length(), 1.e-12);
	}

	@Test
	public void orientedAngles() {
		PdVector x = new PdVector(1., 0., 0.), y = new PdVector(0., 1., 0.), z = new PdVector(0., 0., 1.);
		// The sign follows the third vector: x to y about z is a positive quarter turn.
		assertEquals(Math.PI/2., PdVector.angleWithOrientation(x, y, z), 1.e-12);
		assertEquals(-Math.PI/2., PdVector.angleWithOrientation(y, x, z), 1.e-12);
		// Turning angles of an L-shaped hexagon, in both directions of traversal:
		// positive at the five convex corners, negative at the reflex one.
		double[][] xy = {{0,0},{2,0},{2,1},{1,1},{1,2},{0,2}};
		double[] exp = {1, 1, 1, -1, 1, 1};
		// Reversed traversal keeps each corner's sign, so exp is read at the same corner.
		for (int dir=0; dir<2; dir++) {
			PdVector[] vertex = new PdVector[6];
			for (int i=0; i<6; i++) {
				int j = (dir == 0) ? i : 5-i;
				vertex[i] = new PdVector(xy[j][0], xy[j][1], 0.);
			}
			double[] angle = new double[6];
			PdVector.angleWithOrientation(angle, vertex, 6);
			for (int i=0; i<6; i++)
				assertEquals(exp[(dir == 0) ? i : 5-i]*Math.PI/2., angle[i], 1.e-12);
		}
	}

	@Test
	public void reflections() {
		PdVector p = new PdVector(1., 1., 1.);
		// The origin goes to twice p, and the negative determinant marks a reversal of
		// orientation.
		PdMatrix m = PuReflect.pointReflect(p);
		PdVector v = new PdVector(0., 0., 0., 1.);
		v.leftMultMatrix(m);
		assertVec(new double[] {2., 2., 2., 1.}, v);
		assertTrue(m.det33() < 0.);

		// Half turn about the line through p along z.
		m = PuReflect.rotateLine(p, new PdVector(0., 0., 3.));
		v = new PdVector(2., 1., 5., 1.);
		v.leftMultMatrix(m);
		assertVec(new double[] {0., 1., 5., 1.}, v);
		assertTrue(m.det33() > 0.);

		// Plane z=1 through three points.
		m = PuReflect.planeReflect(p, new PdVector(2., 1., 1.), new PdVector(1., 2., 1.));
		v = new PdVector(3., 4., 3., 1.);
		v.leftMultMatrix(m);
		assertVec(new double[] {3., 4., -1., 1.}, v);
		// Two equal points span no plane, which gives null.
		assertNull(PuReflect.planeReflect(p, p, new PdVector(2., 2., 2.)));
	}

	@Test
	public void linesAndBarycentric() {
		// The x-axis and the line through (1,0,2) along y meet nowhere, at distance 2.
		PdVector b1 = new PdVector(0., 0., 0.), d1 = new PdVector(1., 0., 0.);
		PdVector b2 = new PdVector(1., 5., 2.), d2 = new PdVector(0., 1., 0.);
		// The common perpendicular runs from (1,0,0) to (1,0,2).
		assertEquals(2., PuVectorGeom.distOfLineToLine(b1, d1, b2, d2), 1.e-12);
		PdVector res = new PdVector(3);
		// For these skew lines res is the point (1,0,2) on the second line.
		assertEquals(1., PuVectorGeom.intersectionOfLineAndLine(res, b1, d1, b2, d2), 1.e-12);
		assertVec(new double[] {1., 0., 2.}, res);

		PdBary bary = new PdBary(2);
		// 3 is a quarter of the way from 2 to 6: weight .75 at 2 and .25 at 6.
		PdBary.getBary(bary, new PdVector(3., 1., 0.), new PdVector(2., 0., 0.), new PdVector(6., 0., 0.));
		assertVec(new double[] {.75, .25}, bary);
		assertTrue(bary.isInside());
		// 7 lies beyond 6, which gives weights 1.25 and -0.25.
		PdBary.getBary(bary, new PdVector(7., 0., 0.), new PdVector(2., 0., 0.), new PdVector(6., 0., 0.));
		assertFalse(bary.isInside());
	}

	@Test
	public void projections() {
		// From the north pole (0,0,1) the sphere point (.6,0,.8) goes to (3,0).
		PdVector v = new PdVector(.6, 0., .8);
		// Input and output may be one vector: .6/(1-.8) = 3.
		PuProj.stereographic(v, v);
		assertVec(new double[] {3., 0., 0.}, v);
		// Hyperboloid point (x, t) = (sinh 1, cosh 1) in the three models.
		double sh = Math.sinh(1.), ch = Math.cosh(1.);
		PdVector h = new PdVector(sh, 0., ch);
		PuProj.lorentz2Klein(v, h);
		// Klein takes x/t = sinh 1/cosh 1 = tanh 1.
		assertVec(new double[] {Math.tanh(1.), 0., 0.}, v);
		PuProj.lorentz2Poincare(v, h);
		// Poincare takes x/(1+t) = sinh 1/(1+cosh 1) = tanh .5.
		assertVec(new double[] {Math.tanh(.5), 0., 0.}, v);
		// The hyperboloid's lowest point goes to height one of the half space.
		PuProj.lorentz2Uhm(v, new PdVector(0., 0., 1.));
		assertVec(new double[] {0., 1., 0.}, v);
	}
}
