package jv.viewer;

import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuReflect;

/**
 * Camera which moves the current geometry instead of the view: mouse drags rotate, scale and
 * translate the model matrix of the geometry (transformation mode 1) or its ambient matrix
 * (transformation mode 2), seen through the view of the current camera.
 */
public class PvModelCamera extends PvCamera {
	/** Inverse of the rotation of the model by one step of the animation. */
	public PdMatrix		m_incrModelInv		= identity();
	/** Pixel position in the pick image of the center about which the model rotates. */
	public int			m_xGeometryCenter;
	/**
	 * Both center coordinates are pixels of the pick image, with y growing downwards.
	 */
	public int			m_yGeometryCenter;

	/** Model matrix, mapping model coordinates to world coordinates. */
	protected PdMatrix	m_modelMatrix		= identity();
	/** Inverse of the model matrix. */
	protected PdMatrix	m_modelInvMatrix	= identity();
	/** Ambient matrix, transforming the ambient space. */
	protected PdMatrix	m_ambientMatrix		= identity();
	/** Inverse of the ambient matrix. */
	protected PdMatrix	m_ambientInvMatrix	= identity();
	/** 1 transforms the model matrix, 2 the ambient matrix. */
	protected int		m_transformationMode = 1;
	/** World point about which the last rotation turned the model. */
	private PdVector	m_center			= new PdVector(3);

	/** Create a model camera for a display. */
	public PvModelCamera(PvDisplayIf display) {
		super(display, 0);
	}

	/** Set the transformation mode: 1 transforms the model matrix, 2 the ambient matrix. */
	public void setTransformationMode(int mode) {
		m_transformationMode = mode;
	}
	/** Take over the view of the current camera, through which the model is seen. */
	public void setCurrentView(PdMatrix view, PdMatrix viewInv) {
		m_view.copy(view.m_data);
		m_viewInv.copy(viewInv.m_data);
		computeMatrices();
	}
	/** Keep the view taken over from the current camera. */
	protected void computeView() {
	}
	/** Get the model matrix. */
	public PdMatrix getModelMatrix() {
		return m_modelMatrix;
	}
	/** Get the inverse of the model matrix. */
	public PdMatrix getModelInvMatrix() {
		return m_modelInvMatrix;
	}
	/** Set the model matrix to a copy of the given one; null is the identity. */
	public void setModelMatrix(PdMatrix mat) {
		if (mat == null) {
			m_modelMatrix = identity();
		} else {
			m_modelMatrix = new PdMatrix(mat.getSize());
			m_modelMatrix.copy(mat.m_data);
		}
		m_modelInvMatrix = new PdMatrix(m_modelMatrix.getSize());
		// The inverse is always recomputed from the copy, so a null argument also gives an
		// identity inverse.
		m_modelInvMatrix.invert(m_modelMatrix);
	}
	/** Get the ambient matrix. */
	public PdMatrix getAmbientMatrix() {
		return m_ambientMatrix;
	}
	/** Get the inverse of the ambient matrix. */
	public PdMatrix getAmbientInvMatrix() {
		return m_ambientInvMatrix;
	}
	/** Set the ambient matrix and its inverse to copies of the given ones; null is the identity. */
	public void setAmbientMatrix(PdMatrix mat, PdMatrix inv) {
		if (mat == null) {
			m_ambientMatrix = identity();
			m_ambientInvMatrix = identity();
			return;
		}
		m_ambientMatrix = new PdMatrix(mat.getSize());
		m_ambientMatrix.copy(mat.m_data);
		m_ambientInvMatrix = new PdMatrix(mat.getSize());
		// A given inverse is copied as it is and is not checked against mat.
		if (inv != null)
			m_ambientInvMatrix.copy(inv.m_data);
		else
			m_ambientInvMatrix.invert(m_ambientMatrix);
	}

	/**
	 * Transform the model by the mouse moving from the previous to the given position, depending
	 * on the mouse mode: rotate about the center, scale about the center, translate in the view
	 * plane or in depth. Directions are those of the current view.
	 */
	public void mouseDragged(int x, int y, boolean bShiftConstraint, int shiftConstraint) {
		int[] step = dragStep(x, y);
		int dx = step[0], dy = step[1], size = step[2];
		// Rows of the view matrix are the camera axes scaled by SIZE/dist.
		double scale = PdVector.length(3, m_view.m_data[0]);
		PdVector[] axis = new PdVector[3];
		for (int i=0; i<3; i++) {
			axis[i] = new PdVector(m_view.m_data[i][0], m_view.m_data[i][1], m_view.m_data[i][2]);
			axis[i].multScalar(1./scale);
		}
		// The center pixel lies in the plane of the interest, where a pixel has SIZE/size camera units.
		double perPixel = SIZE/size/scale;
		// Offset of the center from the middle of the pick image; y is negated because pixel rows
		// grow downwards, and w is 1 to make it a point.
		PdVector pix = new PdVector((m_xGeometryCenter-m_widthPick/2.)*SIZE/size,
			-(m_yGeometryCenter-m_heightPick/2.)*SIZE/size, 0., 1.);
		pix.leftMultMatrix(m_viewInv);
		m_center.copyArray(pix);
		PdMatrix incr = identity();
		switch (m_mode) {
		case 0:
			PdMatrix rot = new PdMatrix(4);
			// Vertical drags turn about the horizontal camera axis and horizontal drags about the
			// vertical one; a drag across size pixels turns by pi.
			PuReflect.makeRotation(incr, axis[0], Math.PI/size*dy);
			PuReflect.makeRotation(rot, axis[1], Math.PI/size*dx);
			mult(incr, incr, rot);
			// The transpose of a rotation is its inverse; this is done before aboutCenter adds a
			// translation, so it is kept for mouseAnimate.
			m_incrModelInv.transpose(incr);
			aboutCenter(incr);
			break;
		case 1:
			// Dragging up enlarges and dragging down shrinks: dy = -size/2 gives fac = e, about
			// 2.72, and dy = size/2 gives about 0.37.
			double fac = Math.exp(-2.*dy/size);
			for (int i=0; i<3; i++)
				incr.m_data[i][i] = fac;
			aboutCenter(incr);
			break;
		case 3:
		case 4:
			// Mode 3 moves along the up axis of the view, mode 4 along its depth axis; in both
			// modes dx moves along the horizontal axis.
			int vert = m_mode == 3 ? 1 : 2;
			for (int i=0; i<3; i++)
				incr.m_data[i][3] = perPixel*(dx*axis[0].m_data[i]-dy*axis[vert].m_data[i]);
			break;
		default:
			// Other modes leave the matrices unchanged, though the center is already updated.
			return;
		}
		transform(incr);
	}
	/** Rotate the model by one step of the last rotation about the last center. */
	public void mouseAnimate() {
		PdMatrix incr = new PdMatrix(4);
		// Repeats the last drag rotation about the center kept from that drag.
		incr.transpose(m_incrModelInv);
		aboutCenter(incr);
		transform(incr);
	}
	/** Change the linear map incr into the affine map with the same linear part fixing m_center. */
	private void aboutCenter(PdMatrix incr) {
		for (int i=0; i<3; i++) {
			double t = m_center.m_data[i];
			for (int j=0; j<3; j++)
				t -= incr.m_data[i][j]*m_center.m_data[j];
			incr.m_data[i][3] = t;
		}
	}
	/**
	 * Apply the affine map incr of world coordinates to the leading 3-space of the model matrix,
	 * or in transformation mode 2 of the ambient matrix, and recompute the inverse.
	 */
	private void transform(PdMatrix incr) {
		PdMatrix mat = m_transformationMode == 2 ? m_ambientMatrix : m_modelMatrix;
		int n = mat.getSize();
		// The 4x4 map is embedded into the size of mat, with the translation in the last column as
		// the homogeneous one, so matrices larger than 4 work as well.
		PdMatrix big = new PdMatrix(n);
		big.setIdentity();
		for (int i=0; i<3; i++) {
			for (int j=0; j<3; j++)
				big.m_data[i][j] = incr.m_data[i][j];
			big.m_data[i][n-1] = incr.m_data[i][3];
		}
		// Left multiplication applies the increment in world coordinates after the existing
		// transformation.
		mult(mat, big, mat);
		(m_transformationMode == 2 ? m_ambientInvMatrix : m_modelInvMatrix).invert(mat);
	}
}
