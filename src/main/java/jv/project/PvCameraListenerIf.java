package jv.project;

/**
 * Listener which a display informs about picks and drags of the camera.
 */
public interface PvCameraListenerIf {
	/** Get the name of the listener. */
	public String getName();
	/** The camera was picked at the location of the event. */
	public void pickCamera(PvCameraEvent event);
	/** The camera was dragged to the location of the event. */
	public void dragCamera(PvCameraEvent event);
}
