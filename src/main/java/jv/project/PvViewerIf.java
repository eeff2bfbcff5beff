package jv.project;

import java.applet.Applet;
import java.awt.Frame;

import jv.object.PsUpdateIf;

/**
 * Interface of the viewer which holds the displays, the projects and the control window.
 */
public interface PvViewerIf extends PsUpdateIf {
	/** Get the applet the viewer runs in, or null in an application. */
	public Applet getApplet();
	/** Get the main frame of the viewer, or null. */
	public Frame getFrame();
	/** Get the current display. */
	public PvDisplayIf getDisplay();
	/** Check whether the display belongs to the viewer. */
	public boolean hasDisplay(PvDisplayIf disp);
	/** Make the display the current display. */
	public boolean selectDisplay(PvDisplayIf disp);
	/** Create a new display in its own frame and return its name. */
	public String newDisplay();
	/** Create a new display, in its own frame if frame is set, and select it if bSelect is set. */
	public PvDisplayIf newDisplay(String name, boolean frame, boolean bSelect);
	/** Make the geometry the current geometry of the viewer. */
	public void setGeometry(PgGeometryIf geom);
	/** Show the dialog or perform the action with given id. */
	public boolean showDialog(int index);
	/** Dispose all windows and resources of the viewer. */
	public void destroy();
}
