package jv.project;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Interface of a display which shows geometries in a canvas.
 */
public interface PvDisplayIf extends PsUpdateIf {
	/** Initialize the display. */
	public void init();
	/** Start the animation thread of the display. */
	public void start();
	/** Set the name of the display. */
	public void setName(String name);
	/** Set the viewer which the display belongs to. */
	public void setViewer(PvViewerIf viewer);
	/** Get the frame the display is shown in, or null. */
	public Frame getFrame();
	/** Set the frame the display is shown in. */
	public void setFrame(Frame frame);
	/** Get the size of the canvas. */
	public Dimension getSize();
	/** Get the graphics context of the canvas. */
	public Graphics getGraphics();
	/** Get the image of the display. */
	public Image getImage();
	/** Add a key listener to the canvas. */
	public void addKeyListener(KeyListener listener);
	/** Remove a key listener from the canvas. */
	public void removeKeyListener(KeyListener listener);
	/** Get the info panel of the display. */
	public PsPanel getInfoPanel();
	/** Get the panel of the current camera. */
	public PsPanel getCameraPanel();
	/** Get the current camera. */
	public PvCameraIf getCamera();
	/** Get the transformation matrix of given type. */
	public PdMatrix getTransMatrix(int matrixType);

	/** Add a geometry to the display. */
	public boolean addGeometry(PgGeometryIf geom);
	/** Remove a geometry from the display. */
	public boolean removeGeometry(PgGeometryIf geom);
	/** Remove all geometries from the display. */
	public void removeGeometries();
	/** Check whether the geometry is shown in the display. */
	public boolean containsGeometry(PgGeometryIf geom);
	/** Make the geometry the current geometry of the display. */
	public boolean selectGeometry(PgGeometryIf geom);
	/** Get the current geometry. */
	public PgGeometryIf getSelectedGeometry();
	/** Get all geometries of the display. */
	public PgGeometryIf[] getGeometries();
	/** Get the number of geometries of the display. */
	public int getNumGeometries();
	/** Fit the camera to the bounding box of the geometries. */
	public boolean fit();

	/** Get the major mode of mouse interaction. */
	public int getMajorMode();
	/** Set the major mode of mouse interaction. */
	public void setMajorMode(int mode);
	/** Check whether a paint tag is set. */
	public boolean hasPaintTag(long tag);
	/** Set or clear a paint tag. */
	public void setPaintTag(long tag, boolean value);

	/** Set the axis and angle of the automatic rotation. */
	public void setAutoRotation(PdVector axis, double angle);
	/** Rotate by one step of the automatic rotation. */
	public boolean incrementAutoRotation();
	/** Switch the animation thread on or off. */
	public void setEnabledAnimation(boolean flag);
	/** Check whether anti-aliasing is enabled. */
	public boolean isEnabledAntiAlias();
	/** Enable anti-aliasing. */
	public void setEnabledAntiAlias(boolean flag);
	/** Check whether the z-buffer is enabled. */
	public boolean isEnabledZBuffer();
	/** Enable the z-buffer. */
	public void setEnabledZBuffer(boolean flag);
	/** Check whether clipping is enabled. */
	public boolean isEnabledClip();
	/** Enable sorting of elements by depth. */
	public void setEnabledPainters(boolean flag);
	/** Enable direct selection of geometries by picking. */
	public void setEnabledDirectSelect(boolean flag);
	/** Enable transformation of the current geometry only. */
	public void setEnabledLocalTransform(boolean flag);

	/** Set the background color. */
	public void setBackgroundColor(Color color);
	/** Get the background image. */
	public Image getBackgroundImage();
	/** Set the file of the background image. */
	public void setBackgroundImageFile(String file);
	/** Set how the background image is fitted into the display. */
	public void setBackgroundImageFit(int type);
	/** Check whether the background image is shown. */
	public boolean isShowingBackgroundImage();
	/** Show the background image. */
	public void showBackgroundImage(boolean flag);
	/** Get the foreground image. */
	public Image getForegroundImage();
	/** Set the file of the foreground image. */
	public void setForegroundImageFile(String file);
	/** Set how the foreground image is fitted into the display. */
	public void setForegroundImageFit(int type);
	/** Check whether the foreground image is shown. */
	public boolean isShowingForegroundImage();
	/** Show the foreground image. */
	public void showForegroundImage(boolean flag);

	/** Check whether the axes are shown. */
	public boolean isShowingAxes();
	/** Show the axes. */
	public void showAxes(boolean flag);
	/** Show the bounding box. */
	public void showBndBox(boolean flag);
	/** Show depth cueing. */
	public void showDepthcue(boolean flag);
	/** Show an aura around edges. */
	public void showEdgeAura(boolean flag);
	/** Show the coordinate frame. */
	public void showFrame(boolean flag);
	/** Show the scene title. */
	public void showTitle(boolean flag);
}
