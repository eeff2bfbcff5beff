package jv.objectGui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Scan conversion of triangles into rows of pixels with barycentric coordinates. */
public class PsScanlineTest {

	@Test
	public void scanTriangle() {
		PsScanline scan = new PsScanline();
		// Right triangle with corners (0,0), (10,0), (0,10): row j covers pixels 0 to 10-j.
		assertTrue(scan.scan(new double[] {0., 10., 0.}, new double[] {0., 0., 10.}, 20, 20));
		assertEquals(0, scan.ymin);
		// Rows 0 to 10 inclusive give 11 rows.
		assertEquals(11, scan.length);
		for (int j=0; j<scan.length; j++) {
			assertEquals(0, scan.xa[j]);
			assertEquals(10-j, scan.xe[j]);
		}
		// Corner pixels have weight 1 at their corner, the middle of the long edge half and half.
		assertEquals(1., scan.aAnteile[0][0], 1.e-12);
		assertEquals(1., scan.eAnteile[1][0], 1.e-12);
		assertEquals(1., scan.aAnteile[2][10], 1.e-12);
		// Row 5 ends at (5,5), the midpoint between corners 1 and 2.
		assertEquals(0.5, scan.eAnteile[1][5], 1.e-12);
		assertEquals(0.5, scan.eAnteile[2][5], 1.e-12);
	}

	@Test
	public void clipAndDegenerate() {
		PsScanline scan = new PsScanline();
		// Rows and columns outside the image are cut off.
		assertTrue(scan.scan(new double[] {-5., 15., -5.}, new double[] {-5., -5., 15.}, 8, 6));
		assertEquals(0, scan.ymin);
		// Height 6 keeps rows 0 to 5, and width 8 ends a row at column 7.
		assertEquals(6, scan.length);
		assertEquals(0, scan.xa[0]);
		assertEquals(7, scan.xe[0]);
		// A sliver between two rows still leaves its nearest pixel.
		assertTrue(scan.scan(new double[] {1., 5., 3.}, new double[] {2.2, 2.2, 2.4}, 8, 6));
		assertEquals(1, scan.length);
		assertEquals(2, scan.ymin);
		// Collinear corners and triangles outside the image give no rows.
		assertFalse(scan.scan(new double[] {0., 1., 2.}, new double[] {0., 1., 2.}, 8, 6));
		assertFalse(scan.scan(new double[] {0., 4., 0.}, new double[] {10., 10., 14.}, 8, 6));
		assertFalse(scan.scan(new double[] {10., 14., 10.}, new double[] {0., 0., 4.}, 8, 6));
		// A failed scan leaves length 0.
		assertEquals(0, scan.length);
	}
}
