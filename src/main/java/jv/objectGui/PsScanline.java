package jv.objectGui;

/**
 * Scan conversion of a triangle in pixel coordinates into rows of pixels.
 * Row j is the image row ymin+j and covers the pixels xa[j] to xe[j]; the barycentric
 * coordinates of the triangle corners at these two pixels are aAnteile[k][j] and eAnteile[k][j],
 * k = 0, 1, 2, so values given at the corners can be interpolated along each row.
 */
public class PsScanline {
	/** First image row covered by the triangle. */
	public int			ymin;
	/** Number of rows covered by the triangle, each row one below the previous. */
	public int			length;
	/** First pixel of each row. */
	public int[]		xa;
	/** Last pixel of each row, not smaller than the first one. */
	public int[]		xe;
	/** Barycentric coordinates of the corners at the first pixel of each row, [corner][row]. */
	public double[][]	aAnteile;
	/** Barycentric coordinates of the corners at the last pixel of each row, [corner][row]. */
	public double[][]	eAnteile;

	/** Create an empty scan line list. */
	public PsScanline() {
		// The arrays exist from the start, so scan only ever has to grow them.
		assureRows(0);
	}

	/**
	 * Compute the rows of pixels with integer coordinates inside the triangle with corners
	 * (x[k], y[k]), k = 0, 1, 2, cut to an image of given size. A thin row, or a triangle
	 * between two rows, gets its one pixel nearest to the triangle, so that every triangle
	 * which meets the image leaves at least one pixel.
	 * @return false if the triangle is degenerate or lies outside the image, then length is 0.
	 */
	public boolean scan(double[] x, double[] y, int width, int height) {
		length = 0;
		// Twice the signed area. Its sign depends on the corner order and cancels in barycentric,
		// which divides by it.
		double area = (x[1]-x[0])*(y[2]-y[0])-(x[2]-x[0])*(y[1]-y[0]);
		if (Math.abs(area) < 1.e-12)
			return false;
		double minY = Math.min(y[0], Math.min(y[1], y[2]));
		double maxY = Math.max(y[0], Math.max(y[1], y[2]));
		int first = Math.max(0, (int)Math.ceil(minY));
		int last  = Math.min(height-1, (int)Math.floor(maxY));
		if (first > last) {
			// Triangle between two rows: take the row nearest to its center.
			first = last = (int)Math.round((y[0]+y[1]+y[2])/3.);
			if (first < 0 || first >= height)
				return false;
		}
		assureRows(last-first+1);
		ymin = first;
		double[] bary = new double[3];
		for (int row=first; row<=last; row++) {
			// Intersect the row with the three edges.
			double left = Double.MAX_VALUE, right = -Double.MAX_VALUE;
			for (int k=0; k<3; k++) {
				int l = (k+1)%3;
				// Both ends are inclusive, so a corner lying on the row is met by its two edges
				// and gives the same x twice.
				if ((y[k] <= row && row <= y[l]) || (y[l] <= row && row <= y[k])) {
					double xs = (y[k] == y[l]) ? x[k] : x[k]+(row-y[k])*(x[l]-x[k])/(y[l]-y[k]);
					left = Math.min(left, xs);
					right = Math.max(right, xs);
					if (y[k] == y[l]) {
						left = Math.min(left, x[l]);
						right = Math.max(right, x[l]);
					}
				}
			}
			if (left > right) {
				// Row outside the triangle because of rounding: take the center column.
				left = right = (x[0]+x[1]+x[2])/3.;
			}
			int a = Math.max(0, (int)Math.ceil(left));
			int e = Math.min(width-1, (int)Math.floor(right));
			if (a > e) {
				int c = (int)Math.round((left+right)/2.);
				if (c < 0 || c >= width) {
					// Row does not meet the image.
					if (length == 0) {
						// Rows beyond the left or right border before the first kept row move ymin
						// down, so row j stays image row ymin+j. After a kept row the scan stops,
						// which keeps the rows consecutive.
						ymin = row+1;
						continue;
					}
					break;
				}
				a = e = c;
			}
			int j = length++;
			xa[j] = a;
			xe[j] = e;
			barycentric(bary, a, row, x, y, area);
			for (int k=0; k<3; k++)
				aAnteile[k][j] = bary[k];
			barycentric(bary, e, row, x, y, area);
			for (int k=0; k<3; k++)
				eAnteile[k][j] = bary[k];
		}
		return length > 0;
	}

	/** Compute the barycentric coordinates of (px,py), cut to [0,1], in the triangle of given area. */
	private static void barycentric(double[] bary, double px, double py, double[] x, double[] y, double area) {
		for (int k=0; k<3; k++) {
			int l = (k+1)%3, m = (k+2)%3;
			// Area of the part opposite corner k over the whole area. E.g. corners
			// (0,0),(4,0),(0,4) give area 16, and pixel (1,1) gets 0.5, 0.25, 0.25.
			double b = ((x[l]-px)*(y[m]-py)-(x[m]-px)*(y[l]-py))/area;
			// Clamping keeps pixels taken outside the triangle, such as the nearest pixel of a
			// thin row, within [0,1]. Their coordinates may then not sum to 1.
			bary[k] = Math.max(0., Math.min(1., b));
		}
	}

	/** Make the row arrays hold at least num rows. */
	private void assureRows(int num) {
		// Longer arrays are kept, so they may hold more entries than length.
		if (xa != null && xa.length >= num)
			return;
		xa = new int[num];
		xe = new int[num];
		aAnteile = new double[3][num];
		eAnteile = new double[3][num];
	}
}
