package jv.vecmath;

import java.io.Serializable;

/**
 * Square matrix of doubles, entries public in m_data[row][column]. As a
 * transformation it acts on column vectors; a 4x4 matrix acts on homogeneous
 * points and holds a translation in its last column.
 */
public class PdMatrix implements Serializable {
	/** Entries, m_data[i][j] is row i, column j. */
	public double[][] m_data;

	/** Create a zero matrix with size rows and columns. */
	public PdMatrix(int size) {
		m_data = new double[size][size];
	}

	/** Get the number of rows, which is the number of columns. */
	public int getSize() {
		return m_data.length;
	}
	/** Make this the identity matrix. */
	public void setIdentity() {
		for (int i=0; i<m_data.length; i++)
			for (int j=0; j<m_data.length; j++)
				m_data[i][j] = (i == j) ? 1. : 0.;
	}
	/** Get the determinant of the upper left 3x3 block. */
	public double det33() {
		double[][] a = m_data;
		// Only the first three rows and columns are read, so a 4x4 matrix gives the determinant of
		// its linear part.
		return a[0][0]*(a[1][1]*a[2][2]-a[1][2]*a[2][1])
			- a[0][1]*(a[1][0]*a[2][2]-a[1][2]*a[2][0])
			+ a[0][2]*(a[1][0]*a[2][1]-a[1][1]*a[2][0]);
	}
	/** Copy the entries of a square array of the same size into this matrix. */
	public void copy(double[][] a) {
		// The row length copied is also a.length, so a must be square and no larger than this
		// matrix.
		for (int i=0; i<a.length; i++)
			System.arraycopy(a[i], 0, m_data[i], 0, a.length);
	}
	/** Set this matrix to the transpose of m, which may be this matrix. */
	public void transpose(PdMatrix m) {
		int n = m.m_data.length;
		// The temporary array lets m be this matrix; transposing in place would overwrite entries
		// before they are read.
		double[][] res = new double[n][n];
		for (int i=0; i<n; i++)
			for (int j=0; j<n; j++)
				res[i][j] = m.m_data[j][i];
		copy(res);
	}
	/**
	 * Set this 4x4 matrix to the inverse of the affine 4x4 matrix m, i.e. of a
	 * linear 3x3 block with a translation in the last column and last row (0,0,0,1).
	 * @return false if the linear block is singular and this matrix stays unchanged.
	 */
	public boolean invert34(PdMatrix m) {
		return invert(m);
	}
	/**
	 * Set this matrix to the inverse of the square matrix m by Gauss-Jordan elimination.
	 * @return false if m is singular and this matrix stays unchanged.
	 */
	public boolean invert(PdMatrix m) {
		int n = m.getSize();
		// The working array is [m | I], and after elimination its right half holds the inverse.
		// m_data is written only at the end, so m may be this matrix, and a failure leaves it
		// untouched.
		double[][] a = new double[n][2*n];
		for (int i=0; i<n; i++) {
			System.arraycopy(m.m_data[i], 0, a[i], 0, n);
			a[i][n+i] = 1.;
		}
		for (int col=0; col<n; col++) {
			// Partial pivoting takes the row with the largest entry in this column, which keeps
			// the division by d well conditioned.
			int piv = col;
			for (int i=col+1; i<n; i++)
				if (Math.abs(a[i][col]) > Math.abs(a[piv][col]))
					piv = i;
			// Only a pivot that vanishes or nearly vanishes counts as singular; badly conditioned
			// matrices are still inverted.
			if (Math.abs(a[piv][col]) < 1.e-300)
				return false;
			double[] tmp = a[piv]; a[piv] = a[col]; a[col] = tmp;
			double d = a[col][col];
			for (int j=0; j<2*n; j++)
				a[col][j] /= d;
			for (int i=0; i<n; i++) {
				// Rows that are already zero in this column need no update.
				if (i == col || a[i][col] == 0.)
					continue;
				double f = a[i][col];
				for (int j=0; j<2*n; j++)
					a[i][j] -= f*a[col][j];
			}
		}
		for (int i=0; i<n; i++)
			System.arraycopy(a[i], n, m_data[i], 0, n);
		return true;
	}
}
