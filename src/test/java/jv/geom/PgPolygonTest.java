package jv.geom;

import static org.junit.Assert.*;

import org.junit.Test;

import jv.project.PvPickEvent;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PgPolygonTest {
	private static PgPolygon polygon(double[][] v, boolean bClosed) {
		PgPolygon poly = new PgPolygon(3);
		poly.setNumVertices(v.length);
		for (int i=0; i<v.length; i++)
			poly.setVertex(i, new PdVector(v[i][0], v[i][1], v[i][2]));
		poly.setClosed(bClosed);
		return poly;
	}

	@Test
	public void triangulateNonConvex() {
		// An L of area 3 in the plane x=1, running clockwise seen from +x.
		PgPolygon poly = polygon(new double[][] {{1,0,0},{1,0,2},{1,1,2},{1,1,1},{1,2,1},{1,2,0}}, true);
		PiVector[] tri = poly.triangulate();
		// A simple polygon of 6 vertices splits into 6 - 2 = 4 triangles.
		assertEquals(4, tri.length);
		double area = 0.;
		for (int i=0; i<tri.length; i++) {
			// The cross product of two edges is twice the triangle's area vector. In the plane x=1
			// only its x component is nonzero.
			PdVector n = PdVector.crossNew(PdVector.subNew(poly.getVertex(tri[i].m_data[1]), poly.getVertex(tri[i].m_data[0])),
										   PdVector.subNew(poly.getVertex(tri[i].m_data[2]), poly.getVertex(tri[i].m_data[0])));
			// Each triangle keeps the orientation of the polygon, so no one covers the notch.
			assertTrue(n.m_data[0] < 0.);
			// The x component is negative for clockwise triangles, so it is subtracted to add up a
			// positive area.
			area -= n.m_data[0]/2.;
		}
		assertEquals(3., area, 1.e-12);
		// Two vertices of an open polygon form no triangle, so triangulate returns null.
		assertNull(polygon(new double[][] {{0,0,0},{1,0,0}}, false).triangulate());
	}

	@Test
	public void normalsOfSquare() {
		PgPolygon poly = polygon(new double[][] {{0,0,0},{1,0,0},{1,1,0},{0,1,0}}, true);
		// Closed, the square has 4 edges including the one back to vertex 0.
		assertEquals(4, poly.getNumEdges());
		poly.makeNormals(PgPolygon.NORMAL, 1.);
		// A unit bisector of a right angle in the plane has components of size sqrt(0.5).
		double s = Math.sqrt(.5);
		// All corner normals point along the bisector, to the same side of the curve.
		PdVector n0 = poly.getVertexNormal(0), n2 = poly.getVertexNormal(2);
		assertEquals(1., n0.length(), 1.e-12);
		assertEquals(Math.abs(n0.m_data[0]), s, 1.e-12);
		assertEquals(n0.m_data[0], n0.m_data[1], 1.e-12);
		assertEquals(-n0.m_data[0], n2.m_data[0], 1.e-12);
		PgPolygon copy = new PgPolygon(3);
		// Copying through jvx keeps the closed flag.
		copy.setJvx(poly.getJvx());
		assertTrue(copy.isClosed());
		poly.makeBiNormals();
		// The square lies in z=0, so its binormals are along z, up to sign.
		assertEquals(1., Math.abs(poly.getVertexNormal(1).m_data[2]), 1.e-12);
		// On a straight open polygon every vertex gets a normal, the first one too.
		PgPolygon line = polygon(new double[][] {{0,0,0},{1,0,0},{2,0,0}}, false);
		line.makeNormals(PgPolygon.NORMAL, 1.);
		assertEquals(1., line.getVertexNormal(0).length(), 1.e-12);
	}

	@Test
	public void intersectLine() {
		PgPolygon poly = polygon(new double[][] {{0,0,0},{1,0,0},{1,1,0}}, false);
		PvPickEvent pick = poly.intersectionWithLine(new PdVector(.5, 0., 5.), new PdVector(0., 0., -2.));
		assertEquals(1, pick.getElementInd());
		assertEquals(-1, pick.getVertexInd());
		assertArrayEquals(new double[] {.5, 0., 0.}, pick.getVertex().m_data, 1.e-12);
		// 5 is the length from the start point to the hit. It is not the multiple 2.5 of the
		// direction, whose length is 2.
		assertEquals(5., pick.getDistance(), 1.e-12);
		// Just beyond the end of the last segment the pick snaps to its vertex.
		pick = poly.intersectionWithLine(new PdVector(1., 1.05, 5.), new PdVector(0., 0., -1.));
		assertEquals(2, pick.getVertexInd());
		assertArrayEquals(new double[] {1., 1., 0.}, pick.getVertex().m_data, 1.e-12);
		assertNull(poly.intersectionWithLine(new PdVector(5., 5., 5.), new PdVector(0., 0., -1.)));
	}

	@Test
	public void pickPolygonSet() {
		PgPolygonSet set = new PgPolygonSet(3);
		set.addVertex(new PdVector(0., 0., 0.));
		set.addVertex(new PdVector(1., 0., 0.));
		set.addVertex(new PdVector(1., 1., 0.));
		set.addPolygon(new PiVector(0, 1, 2));
		PvPickEvent pick = set.intersectionWithLine(new PdVector(1.2, .8, 5.), new PdVector(0., 0., -1.));
		assertEquals(0, pick.getElementInd());
		// (1.2, 0.8) lies 0.2 beside the segment from (1,0) to (1,1).
		assertEquals(.2, pick.getHorDistance(), 1.e-12);
		assertEquals(-1, pick.getVertexInd());
		// Without polygons the closest vertex is picked.
		set.setNumPolygons(0);
		// Vertex 2 at (1,1) is about 0.28 away; vertex 1 is about 0.82 away.
		assertEquals(2, set.intersectionWithLine(new PdVector(1.2, .8, 5.), new PdVector(0., 0., -1.)).getVertexInd());
	}
}
