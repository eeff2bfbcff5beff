package jv.project;

import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;

/**
 * Interface of a camera of a display. The camera type of a camera is its index in CAMERA_NAME,
 * which is also its projection mode: 0 is the perspective camera, 1 the orthographic one.
 */
public interface PvCameraIf extends PsUpdateIf {
	/** Names of the camera types, indexed by camera type. */
	public static final String[] CAMERA_NAME = {"Perspective", "Orthographic", "Top", "Front"};

	/** Get the projection mode, i.e. the camera type. */
	public int getProjectionMode();
	/** Check whether the camera adapts its scene ratio to the bounding box. */
	public boolean isEnabledSceneRatio();
	/** Get the distance of the camera to its interest point. */
	public double getDist();
	/** Set the distance of the camera to its interest point. */
	public void setDist(double dist);
	/** Get the field of view in degrees. */
	public double getFieldOfView();
	/** Set the field of view in degrees. */
	public void setFieldOfView(double fov);
	/** Set the interest point. */
	public void setInterest(PdVector interest);
	/** Set the viewing direction. */
	public void setViewDir(PdVector dir);
	/** Set the up vector. */
	public void setUpVector(PdVector up);
	/** Set the roll angle in degrees. */
	public void setRoll(double roll);
}
