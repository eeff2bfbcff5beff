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
		return a[0][0]*(a[1][1]*a[2][2]-a[1][2]*a[2][1])
			- a[0][1]*(a[1][0]*a[2][2]-a[1][2]*a[2][0])
			+ a[0][2]*(a[1][0]*a[2][1]-a[1][1]*a[2][0]);
	}
	/** Copy the entries of a square array of the same size into this matrix. */
	private void copy(double[][] a) {
		for (int i=0; i<a.length; i++)
			System.arraycopy(a[i], 0, m_data[i], 0, a.length);
	}
	/** Set this matrix to the transpose of m, which may be this matrix. */
	public void transpose(PdMatrix m) {
		int n = m.m_data.length;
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
		double[][] a = m.m_data;
		double det = m.det33();
		if (det == 0.)
			return false;
		double[][] res = new double[4][4];
		// Inverse of the linear block: adjugate divided by the determinant.
		for (int i=0; i<3; i++) {
			int i1 = (i+1)%3, i2 = (i+2)%3;
			for (int j=0; j<3; j++) {
				int j1 = (j+1)%3, j2 = (j+2)%3;
				res[j][i] = (a[i1][j1]*a[i2][j2]-a[i1][j2]*a[i2][j1])/det;
			}
		}
		// The translation is carried back: t' = -A^-1 t.
		for (int i=0; i<3; i++)
			res[i][3] = -(res[i][0]*a[0][3]+res[i][1]*a[1][3]+res[i][2]*a[2][3]);
		res[3][3] = 1.;
		copy(res);
		return true;
	}
}
