package jv.viewer;

import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuReflect;

/**
 * Camera of a display: interest point, view direction, up vector and distance, and the
 * matrices which map world coordinates to the pixels of the display.
 * <p>
 * The view matrix m_view maps world coordinates into camera coordinates, where the interest
 * lies at the origin, the camera looks along -z with up along +y, and the camera position
 * (interest - dist*viewDir) lies at z = SIZE. The projection m_proj maps camera coordinates to
 * homogeneous pixel coordinates (X, Y, Z, W) of the offscreen image: the pixel is (X/W, Y/W), the
 * depth Z = Z_STRETCH*z grows towards the viewer, and W = 1 - c*z with c = fieldOfView/SIZE, so
 * the eye of a perspective camera lies at z = SIZE/fieldOfView, while W = 1 for the orthographic
 * cameras, whose field of view is 0. At the depth of the interest the shorter image side shows
 * dist world units, so the field of view is twice the tangent of half the viewing angle.
 * The matrices ending in Non map to the pixels of the pick image, i.e. of the window.
 */
public class PvCamera extends PsObject implements PvCameraIf {
	/** Distance of the camera position to the interest in camera coordinates. */
	public static final double	SIZE			= 10.;
	/** Factor of depth tolerances, screen depth per thousandth of a camera unit. */
	public static final int		Z_STRETCH_FAC	= 10;
	/** Factor from depth in camera coordinates to integer screen depth. */
	public static final double	Z_STRETCH		= 1000.*Z_STRETCH_FAC;
	/** Field of view of a new perspective camera. */
	protected static final double	DEF_FIELD_OF_VIEW = 0.6;

	/** Transformation from world coordinates to offscreen pixels, m_proj*m_view. */
	public PdMatrix		m_trans			= identity();
	/** Inverse of m_trans. */
	public PdMatrix		m_transInv		= identity();
	/** Projection from camera coordinates to offscreen pixels. */
	public PdMatrix		m_proj			= identity();
	/** Inverse of m_proj. */
	public PdMatrix		m_projInv		= identity();
	/** Transformation from world to camera coordinates. */
	public PdMatrix		m_view			= identity();
	/** Inverse of m_view. */
	public PdMatrix		m_viewInv		= identity();
	/** Transformation from world coordinates to pick pixels, m_projNon*m_view. */
	public PdMatrix		m_transNon		= identity();
	/** Inverse of m_transNon. */
	public PdMatrix		m_transNonInv	= identity();
	/** Projection from camera coordinates to pick pixels. */
	public PdMatrix		m_projNon		= identity();
	/** Inverse of m_projNon. */
	public PdMatrix		m_projNonInv	= identity();
	/** Rotation of the scene by one step of the animation, in world coordinates. */
	public PdMatrix		m_incrView		= identity();
	/** Inverse of m_incrView, the rotation of the camera by one step. */
	public PdMatrix		m_incrViewInv	= identity();

	/** Near clipping plane, distance from the camera position along the view direction. */
	public PuDouble		m_nearClip;
	/** Far clipping plane, distance from the camera position along the view direction. */
	public PuDouble		m_farClip;
	/** Flag whether geometry is clipped at the near and far clipping planes. */
	public boolean		m_bEnableClip;

	/** Camera type, index in CAMERA_NAME, 0 is the perspective camera. */
	protected int		m_projectionMode;
	/** Mouse mode of the display, decides what a drag does. */
	protected int		m_mode;
	/** Point looked at. */
	protected PdVector	m_interest		= new PdVector(3);
	/** Unit direction from the camera to the interest. */
	protected PdVector	m_viewDir		= new PdVector(3);
	/** Unit up direction, orthogonal to m_viewDir. */
	protected PdVector	m_upVector		= new PdVector(3);
	/** Camera position, interest - dist*viewDir, filled by getPosition. */
	protected PdVector	m_position		= new PdVector(3);
	/** Distance of the camera position to the interest. */
	protected double	m_dist;
	/** Field of view, 0 for orthographic projection. */
	protected double	m_fieldOfView;
	/** Ratio width/height of the scene, used only if m_bEnableSceneRatio. */
	protected double	m_sceneRatio	= 1.;
	/** Flag whether the x-axis is stretched to show a scene of ratio m_sceneRatio in the image. */
	protected boolean	m_bEnableSceneRatio;
	/** Scaling of the world axes, used only if m_bEnableBoxRatio. */
	protected PdVector	m_boxRatio;
	/** Flag whether the world axes are scaled by m_boxRatio. */
	protected boolean	m_bEnableBoxRatio;
	/** Size of the offscreen image. */
	protected int		m_width			= 1;
	protected int		m_height		= 1;
	/** Size of the pick image, i.e. of the window. */
	protected int		m_widthPick		= 1;
	protected int		m_heightPick	= 1;
	/** Mouse position of the previous mouse event in pick pixels. */
	protected int		m_mouseX;
	protected int		m_mouseY;

	/** Saved state restored by reset. */
	private PdVector	m_defInterest	= new PdVector(3);
	private PdVector	m_defViewDir	= new PdVector(3);
	private PdVector	m_defUpVector	= new PdVector(3);
	private double		m_defDist;
	private double		m_defFieldOfView;

	/**
	 * Create a camera of given type for a display.
	 * @param display display which is informed about changes of this camera.
	 * @param type camera type, index in CAMERA_NAME.
	 */
	public PvCamera(PvDisplayIf display, int type) {
		m_projectionMode = type;
		setParent(display);
		if (type >= 0 && type < CAMERA_NAME.length)
			setName(CAMERA_NAME[type]);
		m_nearClip = new PuDouble("Near clip", this);
		m_farClip = new PuDouble("Far clip", this);
		m_nearClip.setDefBounds(0., 100., 0.1, 1.);
		m_nearClip.setDefValue(1.);
		m_nearClip.init();
		m_farClip.setDefBounds(0., 100., 0.1, 1.);
		m_farClip.setDefValue(20.);
		m_farClip.init();
		// Top looks down the z-axis, front looks along the y-axis with z up, the others look down
		// the z-axis.
		if (type == 3) {
			m_defViewDir.set(0., 1., 0.);
			m_defUpVector.set(0., 0., 1.);
		} else {
			m_defViewDir.set(0., 0., -1.);
			m_defUpVector.set(0., 1., 0.);
		}
		m_defDist = SIZE;
		// Only the perspective camera, type 0, gets a field of view; the other types project with
		// W = 1.
		m_defFieldOfView = (type == 0) ? DEF_FIELD_OF_VIEW : 0.;
		// reset builds the first matrices, so a new camera is usable before any resize, with a 1x1
		// image until then.
		reset();
	}

	/** Restore interest, view direction, up vector, distance and field of view saved last. */
	public void reset() {
		m_interest.copyArray(m_defInterest);
		m_viewDir.copyArray(m_defViewDir);
		m_upVector.copyArray(m_defUpVector);
		m_dist = m_defDist;
		m_fieldOfView = m_defFieldOfView;
		// Clearing the step rotation makes a following animation stand still instead of repeating
		// the last drag.
		m_incrView.setIdentity();
		m_incrViewInv.setIdentity();
		computeMatrices();
	}

	/** Save the current interest, view direction, up vector, distance and field of view for reset. */
	public void saveAsDefault() {
		m_defInterest.copyArray(m_interest);
		m_defViewDir.copyArray(m_viewDir);
		m_defUpVector.copyArray(m_upVector);
		m_defDist = m_dist;
		m_defFieldOfView = m_fieldOfView;
	}

	/** Recompute the matrices and inform the display. */
	public boolean update(Object event) {
		// The matrices are recomputed before the parent is informed, so the display already sees
		// the new transformation.
		computeMatrices();
		return super.update(event);
	}

	/** Get the camera type, index in CAMERA_NAME. */
	public int getProjectionMode() {
		return m_projectionMode;
	}
	/** Set the camera type, which decides between perspective and orthographic projection. */
	public void setProjectionMode(int mode) {
		m_projectionMode = mode;
		// A field of view of 0 is what makes makeProjection orthographic, so every other type must
		// drop it; going back to perspective restores the default 0.6 when none is left.
		if (mode != 0)
			m_fieldOfView = 0.;
		else if (m_fieldOfView == 0.)
			m_fieldOfView = DEF_FIELD_OF_VIEW;
		computeMatrices();
	}
	/** Get the mouse mode. */
	public int getMode() {
		return m_mode;
	}
	/** Set the mouse mode of the display, which decides what a drag does. */
	public void setMode(int mode) {
		m_mode = mode;
	}

	/** Get the interest point. */
	public PdVector getInterest() {
		return m_interest;
	}
	/** Set the interest point, keeping view direction and distance. */
	public void setInterest(PdVector interest) {
		m_interest.setConstant(0.);
		m_interest.copyArray(interest);
		computeMatrices();
	}
	/** Get the camera position, interest - dist*viewDir. */
	public PdVector getPosition() {
		// m_position is reused, so the returned vector changes with the next call; keep a copy
		// where it must survive.
		m_position.blendBase(m_interest, -m_dist, m_viewDir);
		return m_position;
	}
	/** Get the unit view direction, from the camera to the interest. */
	public PdVector getViewDir() {
		return m_viewDir;
	}
	/** Set the view direction, keeping interest and distance; the up vector is made orthogonal. */
	public void setViewDir(PdVector dir) {
		// Work on a copy so the caller's vector is not normalized, and a zero direction leaves the
		// camera unchanged.
		PdVector d = new PdVector(3);
		d.copyArray(dir);
		if (!d.normalize()) {
			PsDebug.warning("zero view direction");
			return;
		}
		m_viewDir.copyArray(d);
		// The old up vector is in general no longer orthogonal to the new direction.
		orthogonalizeUp();
		computeMatrices();
	}
	/** Get the unit up vector. */
	public PdVector getUpVector() {
		return m_upVector;
	}
	/** Set the up vector, made orthogonal to the view direction. */
	public void setUpVector(PdVector up) {
		// An up vector parallel to the view direction falls back to the projected vertical axis in
		// orthogonalizeUp.
		m_upVector.copyArray(up);
		orthogonalizeUp();
		computeMatrices();
	}
	/** Get the distance of the camera position to the interest. */
	public double getDist() {
		return m_dist;
	}
	/** Set the distance of the camera position to the interest, which scales the view. */
	public void setDist(double dist) {
		// SIZE is divided by m_dist for the view scale, so 0 would give an infinite scale and a
		// negative distance a mirrored scene.
		if (dist <= 0.) {
			PsDebug.warning("distance must be positive, dist = "+dist);
			return;
		}
		m_dist = dist;
		computeMatrices();
	}
	/** Set the distance of the camera position to the interest. */
	public void setDist(int dist) {
		setDist((double)dist);
	}
	/** Get the field of view, twice the tangent of half the viewing angle; 0 is orthographic. */
	public double getFieldOfView() {
		return m_fieldOfView;
	}
	/** Set the field of view of the perspective camera; orthographic cameras keep 0. */
	public void setFieldOfView(double fov) {
		if (m_projectionMode != 0)
			return;
		// At 1 the eye would reach the camera position, where the display starts its pick rays.
		if (fov <= 0. || fov >= 1.) {
			PsDebug.warning("field of view out of range (0,1), fov = "+fov);
			return;
		}
		// Example: fov 0.6 puts the eye at z = SIZE/0.6 = 16.7 camera units, behind the camera
		// position at z = 10.
		m_fieldOfView = fov;
		computeMatrices();
	}
	/** Get the scale from world coordinates to camera coordinates, SIZE/dist. */
	public double getScale() {
		// Example: dist 5 gives scale 2, so one world unit spans two camera units.
		return SIZE/m_dist;
	}
	/** Position the camera such that a sphere of given diameter around the interest fills the view. */
	public void fit(double diameter) {
		// At the depth of the interest the shorter image side shows dist world units, so a
		// diameter used as distance spans it exactly; a diameter of 0 or less is rejected by
		// setDist.
		setDist(diameter);
	}

	/**
	 * Get the roll angle in degrees: the angle about the view direction from the vertical axis,
	 * see getVerticalAxis, to the up vector.
	 */
	public double getRoll() {
		// ref and the up vector are unit vectors orthogonal to the view direction, so their dot
		// product is the cosine, and their cross product taken along -viewDir the sine of the
		// roll; atan2 yields (-180, 180].
		PdVector ref = getVertical();
		PdVector cross = PdVector.crossNew(ref, m_upVector);
		return Math.toDegrees(Math.atan2(-PdVector.dot(cross, m_viewDir), PdVector.dot(ref, m_upVector)));
	}
	/** Set the roll angle in degrees, see getRoll. */
	public void setRoll(double roll) {
		PdVector ref = getVertical();
		PdMatrix rot = new PdMatrix(3);
		// Rotating about the back direction keeps ref a unit vector orthogonal to the view
		// direction, so the result needs no orthogonalization.
		PuReflect.makeRotation(rot, getBack(), Math.toRadians(roll));
		ref.leftMultMatrix(rot);
		m_upVector.copyArray(ref);
		computeMatrices();
	}
	/** Set the roll angle in degrees, see getRoll. */
	public void setRoll(int roll) {
		setRoll((double)roll);
	}
	/**
	 * Get the vertical axis: the y-axis, the up vector of the default cameras, or the z-axis,
	 * that of the front camera, when looking along the y-axis.
	 */
	private PdVector getVerticalAxis() {
		// Near the y-axis the projection of y onto the view plane shrinks towards zero, so the
		// z-axis is used; the roll thus refers to a different axis on each side of 0.99.
		return Math.abs(m_viewDir.m_data[1]) > 0.99 ? new PdVector(0., 0., 1.) : new PdVector(0., 1., 0.);
	}
	/** Get the vertical axis projected to the view plane, which has roll 0. */
	private PdVector getVertical() {
		PdVector ref = getVerticalAxis();
		// For a unit view direction the remaining length is at least sqrt(1-0.99*0.99), about
		// 0.14, so the normalization has a nonzero length to divide by.
		ref.blendBase(ref, -PdVector.dot(ref, m_viewDir), m_viewDir);
		ref.normalize();
		return ref;
	}
	/** Get the unit vector pointing from the interest to the camera. */
	private PdVector getBack() {
		PdVector back = PdVector.copyNew(m_viewDir);
		back.multScalar(-1.);
		return back;
	}
	/** Make the up vector a unit vector orthogonal to the view direction. */
	private void orthogonalizeUp() {
		// If up and view direction are parallel nothing is left here and normalize fails.
		m_upVector.blendBase(m_upVector, -PdVector.dot(m_upVector, m_viewDir), m_viewDir);
		if (!m_upVector.normalize())
			m_upVector.copyArray(getVertical());
	}

	/** Check whether the x-axis is stretched to the scene ratio. */
	public boolean isEnabledSceneRatio() {
		return m_bEnableSceneRatio;
	}
	/** Set the ratio width/height of the scene, used if the scene ratio is enabled. */
	public void setSceneRatio(double ratio) {
		m_sceneRatio = ratio;
		computeMatrices();
	}
	/** Set the scaling of the world axes, used if the box ratio is enabled; null is no scaling. */
	public void setBoxRatio(PdVector ratio) {
		m_boxRatio = ratio == null ? null : PdVector.copyNew(ratio);
		computeMatrices();
	}
	/** Enable or disable the scaling of the world axes by the box ratio. */
	public void setEnabledBoxRatio(boolean flag) {
		m_bEnableBoxRatio = flag;
		computeMatrices();
	}

	/** Set the size of the offscreen image the camera projects to. */
	public void resizeImage(int width, int height) {
		// A size of at least 1 keeps the scale s of makeProjection positive and the projection
		// invertible.
		m_width = Math.max(width, 1);
		m_height = Math.max(height, 1);
		computeMatrices();
	}
	/** Set the size of the pick image, i.e. of the window, in which the mouse moves. */
	public void resizeImagePick(int width, int height) {
		m_widthPick = Math.max(width, 1);
		m_heightPick = Math.max(height, 1);
		computeMatrices();
	}

	/**
	 * Set a matrix of given type as in PvDisplay.getTransMatrix; its inverse, or the matrix of
	 * which it is the inverse, is recomputed. A view matrix also moves interest, view direction,
	 * up vector and distance, and the products with the projections are recomputed.
	 */
	public void setTransMatrix(int type, PdMatrix mat) {
		// A projection or product set here holds only until the next computeMatrices, which
		// rebuilds all from the camera state; a product set directly leaves view and projections
		// unchanged.
		switch (type) {
		case 0: case 1:		copyInverse(m_trans, m_transInv, mat); break;
		case 16: case 32:	copyInverse(m_transInv, m_trans, mat); break;
		case 2000: case 2001: copyInverse(m_transNon, m_transNonInv, mat); break;
		case 2003: case 2004: copyInverse(m_transNonInv, m_transNon, mat); break;
		case 2:		copyInverse(m_proj, m_projInv, mat); multProducts(); break;
		case 64:	copyInverse(m_projInv, m_proj, mat); multProducts(); break;
		case 2002:	copyInverse(m_projNon, m_projNonInv, mat); multProducts(); break;
		case 2005:	copyInverse(m_projNonInv, m_projNon, mat); multProducts(); break;
		case 4:		copyInverse(m_view, m_viewInv, mat); setFromView(); break;
		case 128:	copyInverse(m_viewInv, m_view, mat); setFromView(); break;
		default:
			PsDebug.warning("unknown matrix type = "+type);
		}
	}
	/** Copy mat into dst and its inverse into dstInv. */
	private static void copyInverse(PdMatrix dst, PdMatrix dstInv, PdMatrix mat) {
		dst.copy(mat.m_data);
		dstInv.invert(dst);
	}
	/** Take interest, view direction, up vector and distance from the view matrix. */
	private void setFromView() {
		// The columns of m_viewInv are the camera axes divided by the scale: column 1 is up,
		// column 2 is back, and column 3 is the image of the camera origin, the interest.
		double[][] v = m_viewInv.m_data;
		for (int i=0; i<3; i++) {
			m_interest.m_data[i] = v[i][3];
			m_upVector.m_data[i] = v[i][1];
			m_viewDir.m_data[i] = -v[i][2];
		}
		double scale = m_viewDir.length();
		// The back column has length dist/SIZE, so SIZE times its length restores the distance;
		// example: length 0.5 gives dist 5.
		m_dist = SIZE*scale;
		m_viewDir.normalize();
		m_upVector.normalize();
		// m_view stays as it was set instead of being rebuilt; only the products follow it.
		multProducts();
	}

	/** Recompute view, projections and their products from the camera state. */
	protected void computeMatrices() {
		// The view and both projections must be current before their products are formed.
		computeView();
		makeProjection(m_proj, m_projInv, m_width, m_height);
		makeProjection(m_projNon, m_projNonInv, m_widthPick, m_heightPick);
		multProducts();
	}
	/** Recompute the view matrix and its inverse from interest, axes, distance and box ratio. */
	protected void computeView() {
		// Example: interest (1,0,0), view direction -z, up y, dist 5: scale 2 and first row
		// (2,0,0,-2), so the interest maps to the origin and the position (1,0,5) to z = 10 =
		// SIZE.
		double scale = SIZE/m_dist;
		PdVector back = getBack();
		PdVector[] axis = {PdVector.crossNew(m_upVector, back), m_upVector, back};
		double[][] v = m_view.m_data;
		for (int i=0; i<3; i++) {
			double t = 0.;
			for (int j=0; j<3; j++) {
				// The box ratio scales world axis j, so it multiplies column j.
				double ratio = (m_bEnableBoxRatio && m_boxRatio != null) ? m_boxRatio.m_data[j] : 1.;
				v[i][j] = scale*axis[i].m_data[j]*ratio;
				// The translation is minus the rotated interest, which moves the interest to the
				// origin of camera coordinates.
				t -= v[i][j]*m_interest.m_data[j];
			}
			v[i][3] = t;
			v[3][i] = 0.;
		}
		v[3][3] = 1.;
		m_viewInv.invert34(m_view);
	}
	/** Recompute the transformations as product of projections and view. */
	private void multProducts() {
		mult(m_trans, m_proj, m_view);
		m_transInv.invert(m_trans);
		mult(m_transNon, m_projNon, m_view);
		m_transNonInv.invert(m_transNon);
	}
	/** Fill the projection from camera coordinates to an image of given size and its inverse. */
	private void makeProjection(PdMatrix proj, PdMatrix projInv, int width, int height) {
		// The shorter image side covers SIZE camera units, i.e. dist world units at the interest;
		// example: 800x600 gives s = 60 pixels per camera unit.
		double s = Math.min(width, height)/SIZE;
		double sx = s;
		if (m_bEnableSceneRatio && m_sceneRatio > 0.)
			sx = s*width/(height*m_sceneRatio);
		double c = m_fieldOfView/SIZE;
		double cx = width/2.;
		double cy = height/2.;
		double[][] p = proj.m_data;
		// X = sx*x + cx*W, so X/W puts the camera axis at the image center for every depth.
		p[0][0] = sx;	p[0][1] = 0.;	p[0][2] = -cx*c;	p[0][3] = cx;
		// Negative because pixel rows grow downwards while camera y points up.
		p[1][0] = 0.;	p[1][1] = -s;	p[1][2] = -cy*c;	p[1][3] = cy;
		p[2][0] = 0.;	p[2][1] = 0.;	p[2][2] = Z_STRETCH;	p[2][3] = 0.;
		// Example: fov 0.6 gives c = 0.06, so a point at z = 5 has W = 0.7 and appears 1/0.7,
		// about 1.43 times larger; W reaches 0 at the eye, z = 16.7.
		p[3][0] = 0.;	p[3][1] = 0.;	p[3][2] = -c;	p[3][3] = 1.;
		projInv.invert(proj);
	}

	/**
	 * Remember the mouse position at the start of a drag. The last rotation stays for the
	 * animation, which the display also starts by a key, after saving the position here.
	 */
	public void mousePressed(int x, int y) {
		m_mouseX = x;
		m_mouseY = y;
	}
	/** End a drag at given mouse position; the last rotation stays for the animation. */
	public void mouseReleased(int x, int y) {
		m_mouseX = x;
		m_mouseY = y;
	}
	/**
	 * Move the camera by the mouse moving from the previous to the given position, depending on
	 * the mouse mode: orbit about the interest, zoom, translate in the view plane or in depth, or,
	 * in the vertical mode, turn about the vertical axis and move along it. A drag along one axis
	 * is kept by the display, so the constraint arguments are not needed here.
	 */
	public void mouseDragged(int x, int y, boolean bShiftConstraint, int shiftConstraint) {
		int[] step = dragStep(x, y);
		int dx = step[0], dy = step[1], size = step[2];
		// Dragging across the shorter side of the window turns by 180 degrees or moves the
		// interest by dist; example: size 500 and dist 10 give 0.02 world units per pixel.
		double angle = Math.PI/size;
		double perPixel = m_dist/size;
		PdVector right = PdVector.crossNew(m_upVector, getBack());
		switch (m_mode) {
		case 0:
			// The scene turns with the mouse: about the up vector for horizontal moves, about the
			// right vector for vertical moves.
			PdMatrix rot = new PdMatrix(4);
			// m_incrView turns the scene, so the camera turns by its inverse, which for a rotation
			// is its transpose.
			PuReflect.makeRotation(m_incrView, right, angle*dy);
			PuReflect.makeRotation(rot, m_upVector, angle*dx);
			mult(m_incrView, m_incrView, rot);
			m_incrViewInv.transpose(m_incrView);
			rotate(m_incrViewInv, false);
			break;
		case 1:
			// Exponential zoom: dragging down the full shorter side multiplies dist by e squared,
			// about 7.39, and dragging back returns to the same distance.
			setDist(m_dist*Math.exp(2.*dy/size));
			break;
		case 3:
			// Moving the mouse right shifts the interest left, and moving it down shifts the
			// interest up along the up vector.
			m_interest.blendBase(m_interest, -dx*perPixel, right);
			m_interest.blendBase(m_interest, dy*perPixel, m_upVector);
			break;
		case 4:
			m_interest.blendBase(m_interest, -dx*perPixel, right);
			// The distance is kept, so dragging down moves interest and camera together back
			// against the view direction.
			m_interest.blendBase(m_interest, -dy*perPixel, m_viewDir);
			break;
		case 17:
			PdVector vertical = getVerticalAxis();
			PuReflect.makeRotation(m_incrView, vertical, angle*dx);
			m_incrViewInv.transpose(m_incrView);
			// Turn about the camera position, then move interest and camera along the vertical
			// axis.
			rotate(m_incrViewInv, true);
			m_interest.blendBase(m_interest, -dy*perPixel, vertical);
			break;
		default:
			// Other mouse modes only track the mouse position and leave the matrices as they are.
			return;
		}
		computeMatrices();
	}
	/**
	 * Open a step of a drag: remember the mouse position and return the move from the
	 * previous one and the shorter side of the pick image as {dx, dy, size}.
	 */
	protected int[] dragStep(int x, int y) {
		// Mouse coordinates are pick pixels, so the pick size is used; it is at least 1, so the
		// divisions by size are defined.
		int[] step = {x-m_mouseX, y-m_mouseY, Math.min(m_widthPick, m_heightPick)};
		m_mouseX = x;
		m_mouseY = y;
		return step;
	}
	/**
	 * Turn the camera by one step of the last rotation, about its position if bLocal, else about
	 * the interest.
	 */
	public void mouseAnimate(boolean bLocal) {
		// Repeats the last drag rotation of mode 0 or 17; after reset it is the identity and
		// nothing moves.
		rotate(m_incrViewInv, bLocal);
		computeMatrices();
	}
	/** Turn the camera about the interest by one step of the last rotation. */
	public void mouseAnimateGeometry() {
		mouseAnimate(false);
	}
	/** Rotate view direction and up vector, about the position if bLocal, else about the interest. */
	private void rotate(PdMatrix rot, boolean bLocal) {
		// Taken before the rotation changes the view direction; the copy survives later
		// getPosition calls.
		PdVector pos = PdVector.copyNew(getPosition());
		m_viewDir.leftMultMatrix(rot);
		m_upVector.leftMultMatrix(rot);
		// Renormalizing keeps rounding errors from accumulating over many animation steps.
		m_viewDir.normalize();
		orthogonalizeUp();
		if (bLocal)
			m_interest.blendBase(pos, m_dist, m_viewDir);
	}

	/** Create a 4x4 identity matrix. */
	protected static PdMatrix identity() {
		PdMatrix m = new PdMatrix(4);
		m.setIdentity();
		return m;
	}
	/** Set dst to the product a*b of square matrices of equal size; dst may be a or b. */
	protected static void mult(PdMatrix dst, PdMatrix a, PdMatrix b) {
		int n = dst.getSize();
		// The product goes to a fresh array first, so dst may be a or b without reading entries
		// already overwritten.
		double[][] res = new double[n][n];
		for (int i=0; i<n; i++)
			for (int j=0; j<n; j++)
				for (int k=0; k<n; k++)
					res[i][j] += a.m_data[i][k]*b.m_data[k][j];
		dst.copy(res);
	}
}
