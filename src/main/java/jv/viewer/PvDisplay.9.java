package jv.viewer;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuContainer;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Hashtable;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
* The class PvDisplay inherits a canvas, where it displays a scene. It contains two cameras a model
* and image camera.
*/
public final class	PvDisplay
			extends		Canvas
			implements 	PvDisplayIf, Runnable, KeyListener, MouseListener,
						MouseMotionListener, ActionListener, Serializable 
{
	/** Tag if mouse is inside the display. */
	protected boolean m_bMouseInside	= false;

	/** Frame where display is embedded in. */
	protected transient Frame m_frame;
	/** Viewer which contains this display. */
	protected transient PvViewerIf m_viewer;

	/** Model and Image Cameras. */
	protected Hashtable m_camera;
	// currently used camera
	protected PvCamera m_currentCamera;
	// optional panel for camera reports.
	protected transient PsPanel m_cameraPanel = null;

	/** current scene */
	protected 	PvScene			m_scene;

	/** Special geometry used for internal purposes. */
	protected Hashtable m_specialGeom;

	/** Coordinate frame. */
	protected PgJvxSrc m_coordFrame;
	/** Coordinate frame labels. */
	protected String[] m_coordFrameLabels = new String[] {"X", "Y", "Z", "T", "U", "V", "W"};

	/** Major mode of renderer. */
	protected int 		m_mode				= 0;

	/** Model camera. */
	protected PvModelCamera		m_modelCamera;
	/** Dimension of ambient coordinates. */
	protected int 		m_ambientDim;
	/** Ambient space mode. */
	protected int 		m_ambientSpace		= 3;
	/** Ambient projection mode. */
	protected int 		m_ambientProj		= 0;

	/** Listener which currently has the pick focus. */
	protected transient PvPickListenerIf m_pickFocus;

	/** Name of foreground image file. */
	public		String		 m_foregroundImageFile;

	/** Externally set render size. */
	protected		 int				 m_nHeight		= -1;	// externally set values
	protected		 int				 m_nWidth		= -1;
	protected static Dimension			 m_defSize 		= new Dimension(300, 50);
	/** Size of offscreen/back buffer. */
	protected 		 int				 m_heightOff	= -1; 				// actually used values
	protected 		 int				 m_widthOff		= -1;

	/** Size of image for picking. */
	protected 		 int				 m_heightPick, m_widthPick;

	/** Type of default camera. */
	protected		int					m_cameraDefault;
	/** Tag if fast z-buffer is enabled. */
	protected		boolean				m_bEnableFastZBuffer;

	// Variables related to popup menu.
	protected transient	PopupMenu			m_popup;
	protected transient	MenuItem[]			m_menuItem;

	/** Offscreen offset factor. */
	protected int 		m_offFac	 		= 1;

	/** Color for bounding box. */
	protected Color 	m_bndBoxColor;
	/** Size for bounding box. */
	protected double 	m_bndBoxSize;
	/** Bounding box elongation factors. */
	protected			PdVector			m_boxRatio;
	/** Geometry visualizing the camera position. */
	PgJvxSrc m_cam;
	/** temporary variable. */
	PdVector vTmp = new PdVector(3);

	/** Axes for ruler display. */
	protected PgAxes m_axes;
	/** Organization for multiwindow display, parent display. */
	protected transient PvDisplay m_allParentDisp;
	protected transient PvDisplay[] m_allDisp;
	/** Bounds of first original window. */
	protected transient Rectangle m_origBnd;

	/** Project a point of the bounding box to pixel coordinates. */
	private void projectBndBox(PiVector pixel, PdVector point, PdMatrix trans)
	{
		// A non-zero perspective entry in row 3 means projective coordinates; otherwise the affine
		// branch below avoids the homogeneous divide.
		if(trans.m_data[3][2] != 0)
		{
			// wi is the homogeneous w of the transformed point: row 3 of the matrix dotted with
			// (x, y, z, 1).
			double wi = trans.m_data[3][3];

			for(int i = 0; i < 3; i++)
				wi += trans.m_data[3][i]*point.m_data[i];

			// Near-zero w would blow up the divide, so x and y are then left unscaled instead of
			// divided.
			boolean bFact = (Math.abs(wi) > 1E-8);

			for(int i = 0; i < 3; i++)
			{
				double temp = trans.m_data[i][3];
				for(int j = 0; j < 3; j++)
					temp += trans.m_data[i][j]*point.m_data[j];

				// Only x and y are divided by w; the depth value in index 2 is kept in camera
				// units for z-buffer comparison.
				if (i < 2 && bFact)
					pixel.m_data[i] = (int) ((temp/wi + 0.3));
				else
					pixel.m_data[i] = (int) (temp + 0.3);
			}
		}
		else /* no perspective */
		{
			for(int i = 0; i < 3; i++)
			{
				double temp = trans.m_data[i][3];
				for(int j = 0; j < 3; j++)
					temp += trans.m_data[i][j]*point.m_data[j];
				// Rounding to nearest, e.g. 12.6 becomes 13, whereas the perspective branch adds
				// only 0.3 before truncating.
				pixel.m_data[i] = (int) (temp + 0.5);
			}
		}
		
	}
	

	/** Request focus for used picking. */
	public void requestPickFocus(PvPickListenerIf pickFocus)
	{ m_pickFocus = pickFocus;	}

	public void mouseExited(MouseEvent e) { m_bMouseInside = false; }

	/** Query if edge aura is enabled. */
	public boolean isShowingEdgeAura()
	{ return this.hasPaintTag(2097152L); }

	// Set tag if edge aura is shown.
	public void 	showEdgeAura(boolean enable)
	{ this.setPaintTag(2097152L, enable); }

	/** Recompute the vertices of the camera geometry from the current camera. */
	protected void recomputeCamera()
	{
		if(m_currentCamera == null)
			return;
		PgJvxSrc cam = m_cam;
		if(cam == null)
			return;

		// camera box
		double sBox0 = m_currentCamera.getScale()*0.5*PvCamera.SIZE/10;
		double sBox1 = m_currentCamera.getScale()*2.0*PvCamera.SIZE/10;
		double sZ = PvCamera.SIZE;

		// Vertices 0 to 3 form the back face of the camera box, farther from the origin along z.
		cam.getVertex(0).set(-sBox0, -sBox0, sZ+sBox1);
		cam.getVertex(1).set( sBox0, -sBox0, sZ+sBox1);
		cam.getVertex(2).set( sBox0,  sBox0, sZ+sBox1);
		cam.getVertex(3).set(-sBox0,  sBox0, sZ+sBox1);

		// Vertices 4 to 7 form the front face at distance SIZE; elements in showCamera index these
		// eleven vertices, so the order must match.
		cam.getVertex(4).set(-sBox0, -sBox0, sZ);
		cam.getVertex(5).set( sBox0, -sBox0, sZ);
		cam.getVertex(6).set( sBox0,  sBox0, sZ);
		cam.getVertex(7).set(-sBox0,  sBox0, sZ);
		// Vertex 8 is the lens centre, 9 marks the up direction and 10 the viewing direction,
		// joined by the two polygons set in showCamera.
		cam.getVertex(8).set( 0.0,  0.0, sZ);
		cam.getVertex(9).set( 0.0, 2.0*sBox0, sZ);
		cam.getVertex(10).set( 0.0,  0.0, sZ-sBox1);
		PdMatrix viewInv = m_currentCamera.m_viewInv;
		// Coordinates are built in camera space and carried into world space by the inverse view
		// matrix; vTmp holds the source since the vertex is overwritten in place.
		for(int i = 0; i < 11; i++)
		{
			PdVector vi = cam.getVertex(i);
			vTmp.copyArray(vi);
			vi.leftMultAffin(viewInv, vTmp, true);
		}
		// force update
		if(m_scene != null)
		{
			PvGeometry pvg;
			pvg = m_scene.getGeometryContainer(cam);
			if(pvg != null)
			{
				// In the four-window layout the geometry itself is updated so every display
				// sharing it repaints, not only this display's container.
				if(this.isShowingAllViews() == false)
					pvg.update(cam);
				else
					cam.update(cam);
			}
		}
	}

	/** Returns the size of the display canvas. */
	public Dimension getSize()
	{
		return super.getSize();
	}

	/** Query if display is enabled for double buffering. */
	public boolean isEnabledDoubleBuffer()
	{ return this.hasPaintTag(16777216L); }

	/** Query if display is enabled for z-buffer. */
	public boolean	isEnabledZBuffer()
	{ return this.hasPaintTag(131072L); }

	/** Query if display is enabled for fast z-buffer. */
	public boolean isEnabledFastZBuffer()
	{return m_bEnableFastZBuffer; }

	/**
	 * Set default dimension of all new display windows.
	 * @param dim default size for all new display canvas starting from now.
	 */
	public static void setDefaultSize(Dimension dim)
	{
		m_defSize.height = dim.height;
		m_defSize.width  = dim.width;
	}

	/**
	 * Define a rendersize for display during external hard copy creation. The display
	 * size is initially set to the visible display size, which can be too small depending on users
	 * request. This method sets a render size only for the future.
	 */
	public void setExternalRenderSize(int width, int height)
	{
		// Zero is accepted although the warning text says otherwise; only negative sizes are
		// rejected.
		if(height < 0 || width < 0)
		{	
			PsDebug.warning("value <= 0");
			return;
		}
		m_nWidth  = width;
		m_nHeight = height;

		// resize offscreen image
		resizeImageOff();
		// resize anti-aliased image
		resizeImageAA();
	}

	/** Enable painters algorithm. */
	public void setEnabledPainters(boolean enable)
	{ setPaintTag(65536L, enable);}

	/** Set minor mode for mouse handling. */
	private void setMinorMode(int mode)
	{
		// Returning early keeps the camera roll from being reset again when mode 17 is re-entered.
		if(m_mode == mode)
			return;

		m_mode = mode;

		// cursor depends on mode
		switch(m_mode)
		{
		case 0 :
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			break;
		case 1 :
			setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
			break;
		case 2 :
		case 5 :
		case 6 :
		case 8 :
		case 9 :
		case 12 :
		case 13 :
		case 16 :
		case 18 :
		case 19 :
		case 20 :
			setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			break;
		case 3 :
			setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			break;
		case 4 :
			setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
			break;
		case 17 :
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			// reset camera roll
			if(m_currentCamera.getRoll() != 0 && Math.abs(m_currentCamera.getRoll()) <= 90.0)
				m_currentCamera.setRoll(0);
			else if(m_currentCamera.getRoll() != 180 && m_currentCamera.getRoll()  > 90.0)
				m_currentCamera.setRoll(180);
			else if(m_currentCamera.getRoll() != -180 && m_currentCamera.getRoll() < -90.0)
				m_currentCamera.setRoll(-180);
			else
				break;

			m_currentCamera.update(m_currentCamera);
			break;
		default					 :
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		// update camera
		if(m_currentCamera != null)
			m_currentCamera.setMode(m_mode);
		// update model camera.
		if(getTransformationMode() != 0)
			m_modelCamera.setMode(m_mode);
	}

	/**
	 * Returns a point on the pick ray and the ray direction, both in world coordinates, or null
	 * without a camera.
	 */
	private PdVector[] getWorldFromPickPos(int pickX, int pickY, int z)
	{
		// Create vectors parallel to z axis and compute view.
		if(m_currentCamera == null)
		{
			PsDebug.warning("missing current camera");
			return null;
		}

		double c		= m_currentCamera.getFieldOfView()/PvCamera.SIZE;
		// Undoes the depth stretch of the perspective camera; with a field of view of zero, c is
		// zero and z passes through unchanged.
		double z_eff	= z/(1.0-c*z/PvCamera.Z_STRETCH);
		// Pixel positions are multiplied by m_offFac to reach offscreen buffer resolution.
		PdVector nPos = new PdVector(pickX*m_offFac, pickY*m_offFac, z_eff  , 1.0);
		// A second point 10 units deeper along screen z gives the ray direction after
		// back-transformation.
		PdVector fPos = new PdVector(pickX*m_offFac, pickY*m_offFac, z_eff-10.0, 1.0);
		nPos.leftMultMatrix(m_currentCamera.m_transInv);
		fPos.leftMultMatrix(m_currentCamera.m_transInv);
		// Homogeneous division is needed only under perspective, when c is non-zero.
		if(c != 0.0)
		{
			for (int i = 0; i < 4; i++)
			{
				nPos.m_data[i] /= nPos.m_data[3];
				fPos.m_data[i] /= fPos.m_data[3];
			}
		}
		// fPos now holds the direction from the near point, not a position.
		fPos.sub(nPos);

		return new PdVector[] { nPos, fPos };
	}

	private void showPopupMenu(MouseEvent e)
	{
		// Any earlier popup is detached from its container so the rebuilt menu reflects the
		// current viewer and frame state.
		if (m_popup != null)
		{
			MenuContainer mc = m_popup.getParent();
			if (mc != null)
				mc.remove(m_popup);
			m_popup = null;
		}
		m_popup = new PopupMenu(PsConfig.getMessage(21184));
		// The array has spare slots; unfilled entries stay null and are skipped when listeners are
		// attached.
		m_menuItem = new MenuItem[20];
		m_menuItem[0] = new MenuItem(PsConfig.getMessage(21185));
		m_menuItem[1] = new MenuItem(PsConfig.getMessage(21226));
		m_menuItem[2] = new MenuItem(PsConfig.getMessage(21186));
		m_menuItem[3] = new MenuItem(PsConfig.getMessage(21187));
		m_menuItem[4] = new MenuItem(PsConfig.getMessage(21188));
		m_menuItem[5] = new MenuItem(PsConfig.getMessage(21189));
		m_menuItem[6] = new MenuItem(PsConfig.getMessage(21190));
		m_menuItem[7] = new MenuItem(PsConfig.getMessage(21167));
		m_menuItem[8] = new MenuItem(PsConfig.getMessage(21191));
		m_menuItem[9] = new MenuItem(PsConfig.getMessage(21192));
		m_menuItem[10] = new MenuItem(PsConfig.getMessage(21183));
		m_menuItem[11] = new MenuItem(PsConfig.getMessage(21103));
		m_menuItem[12] = new MenuItem(PsConfig.getMessage(21153));
		for (int i = 0; i<m_menuItem.length; i++)
		{
			if (m_menuItem[i] != null)
				m_menuItem[i].addActionListener(this);
		}
		m_popup .add(m_menuItem[0]);
		m_popup .add(m_menuItem[1]);
		m_popup .add(m_menuItem[2]);
		m_popup .add(m_menuItem[3]);
		m_popup .add(m_menuItem[4]);
		m_popup.addSeparator();
		m_popup .add(m_menuItem[5]);
		if(m_viewer != null)
			m_popup.add(m_menuItem[8]);
		m_popup.addSeparator();
		m_popup.add(m_menuItem[9]);
		// The entry for item 11 appears only in secondary windows, never on the viewer's main
		// display.
		if (hasParentFrame()!=null && m_viewer!=null && this != ((PvViewer)m_viewer).m_mainDisplay)
		{
			m_popup .add(m_menuItem[11]);
		}
		if(PsConfig.isApplication())
			m_popup .add(m_menuItem[12]);

		Component parent = this.getParent();
		// A popup needs a parent component; the canvas itself serves when it has not been added to
		// a container.
		if(parent == null)
			parent = this;
		parent.add(m_popup);
		m_popup.show(this, e.getX(), e.getY());

	}

	/** Query if grid is currently visible. */
	public boolean isShowingGrid()
	{ return hasPaintTag(32768L); }

	/** Set tag if grid should be shown. */
	public void showGrid(boolean visible)
	{
		if (visible == isShowingGrid())
			return;

		if (visible == true)
		{
			// The grid is created once and cached in m_specialGeom under the key "xy-grid", so
			// toggling reuses no stale copy.
			if (m_specialGeom.containsKey("xy-grid") == false)
			{
				PvGrid grid = new PvGrid(3);
				grid.setName(PsConfig.getMessage(15021));
				m_specialGeom.	put("xy-grid", grid);
				this.			addGeometry(grid, 2, true);
			}
		}
		else if (m_specialGeom.containsKey("xy-grid") == true)
		{
			removeGeometry((PgGeometryIf)m_specialGeom.get("xy-grid"));
			m_specialGeom.	remove("xy-grid");
		}
		setPaintTag(32768L, visible);
		update(this);
		return;
	}

	public void keyTyped(KeyEvent e)
	{ }

	/** Returns the foreground image file of the display, null if not set. */
	public String getForegroundImageFile()
	{ return m_foregroundImageFile; }

	/** String buffer containing foreground image file which is automatically loaded.
	 *	The foreground image file is by default not set and is assumed to be null
	 *	if setForeGroundImageFile is not called explicitely.
	 */
	public void setForegroundImageFile(String imageFile)
	{
		// Nothing happens if the file name is unchanged, both null counting as equal.
		if(m_foregroundImageFile == null && imageFile == null ||
			m_foregroundImageFile != null && imageFile != null &&
			m_foregroundImageFile.equals(imageFile))
			return;
		if(imageFile == null)
			setForegroundImage(null);
		else
		{
			Image image = null;
			// The image is loaded only while the foreground image is shown; a failed load leaves
			// the old file name and image in place.
			if(this.isShowingForegroundImage())
			{
				// Read image.
				image = this.loadImage(this, imageFile);
				if(image == null)
					return;
			}
			// set image from file
			setForegroundImage(image);
		}
		m_foregroundImageFile = imageFile;
	}


	/** Query if multiple views should be shown. */
	public boolean isShowingAllViews()
	{ return this.hasPaintTag(134217728L); }

	/** Set whether all four views are shown in separate displays. */
	public void showAllViews(boolean part)
	{
		if (part == isShowingAllViews())
			return;

		// The four-window layout needs a viewer to create the three extra displays.
		if(part == true)
		{
			if(m_viewer == null)
				return;

			// this display will be disp[0]
			m_allDisp = new PvDisplay[4];
			m_allDisp[0] = this;
			m_allDisp[0].setPaintTag(268435456L, false);
			m_allDisp[0].setPaintTag(536870912L, true);

			int i;
			// set cameras/projections
			int projMode = m_currentCamera.getProjectionMode();

			// Half the external render size, by default -1 shifted to -1, is used only when no
			// frame exists to measure.
			int w0 = m_nWidth>>1;
			int h0 = m_nHeight>>1;
			if(m_frame != null)
			{
				m_origBnd = m_frame.getBounds();
				w0 = m_origBnd.width>>1;
				h0 = m_origBnd.height>>1;
				// The original frame shrinks to the top-left quarter; m_origBnd keeps its bounds
				// for restoring later.
				m_frame.setBounds(new Rectangle(m_origBnd.x, m_origBnd.y, w0, h0));
			}

			i = 1;
			do
			{
				String name = PsConfig.getMessage(24238)+": "+PvCameraIf.CAMERA_NAME[i];
				m_allDisp[i] = (PvDisplay)m_viewer.newDisplay(name, true, false);
				m_allDisp[i].setPaintTag(268435456L, false);
				this.configure(m_allDisp[i]);
				// Each child display gets the next camera in cyclic order, so the four windows
				// show distinct projections.
				m_allDisp[i].selectCamera((projMode+i)%4);

				Frame frame = m_allDisp[i].getFrame();
				if(frame != null)
				{
					frame.pack();
						switch(i)
						{
						case 1 :
							// Children fill the top-right, bottom-left and bottom-right quarters
							// of the original frame area.
							frame.setBounds(m_origBnd.x+w0, m_origBnd.y, w0, h0);
							break;
						case 2 :
							frame.setBounds(m_origBnd.x, m_origBnd.y+h0, w0, h0);
							break;
						case 3 :
							frame.setBounds(m_origBnd.x+w0, m_origBnd.y+h0, w0, h0);
							break;
						default :
							break;
						}
					frame.setVisible(true);
				}
				i++;
			} while(i<4);

			// Children are tagged only after all three exist, so each shares the same array and
			// points back to this parent.
			i = 1;
			do
			{
				m_allDisp[i].setPaintTag(134217728L, true);
				m_allDisp[i].m_allParentDisp = this;
				m_allDisp[i].m_allDisp = m_allDisp;
				
			} while (++i<4);
		}
		else
		{
			// Multi-window off.
			int i = 1;
			do
			{
				// Clearing the tag on children first keeps the recursive call from the parent from
				// recursing back into them.
				m_allDisp[i].setPaintTag(134217728L, false);
			} while (++i < 4);

			// A child hands shutdown to the parent, which alone disposes the child frames and
			// restores the original bounds.
			if (m_allParentDisp != null)
			{
				// child calls parent 
				m_allParentDisp.showAllViews(false);
			}
			else
			{
				// master kills others
				this.setPaintTag(134217728L, false);

				i = 1;
				do
				{
					Frame frame = m_allDisp[i].getFrame();
					if(frame != null)
					{
						PvViewer viewer = (PvViewer)m_allDisp[i].getViewer();
						if(viewer != null)
							viewer.removeFrame(frame);

						frame.dispose();
					}
				} while(++i<4);
				if (m_origBnd != null && m_frame != null)
					m_frame.setBounds(m_origBnd);
				m_allDisp = null;
				m_origBnd = null;
			}

			if(m_viewer != null)
				m_viewer.selectDisplay(this);
		}

		setPaintTag(134217728L, part);
	}


	/** Remove all geometries from display. */
	public void removeGeometries()
	{
		final PvScene scene= m_scene;
		// Removal happens under the scene lock so rendering never sees a half-emptied scene.
		synchronized(scene)
		{
			// if the call comes from multiple display window
			// then remove all geometries from all windows.
			if(isShowingAllViews())
			{
				for(int i = 0; i<4; i++)
				{
					if (m_allDisp[i] != this)
					{
						m_allDisp[i].removeGeometriesDoIt();
						m_allDisp[i].update(m_allDisp[i]);
					}
				}
			}
			removeGeometriesDoIt();
		}
	}

	/** Returns the active camera object. */
	public PvCameraIf getCamera()
	{ return m_currentCamera; }

	/** Returns the camera of given type. */
	public PvCameraIf getCamera(int type)
	{
		if(type >= 0 && PvCameraIf.CAMERA_NAME.length > type)
			return (PvCamera)m_camera.get(PvCameraIf.CAMERA_NAME[type]);
		else
			PsDebug.warning("camera type out of range = "+type);

		// An out-of-range type falls back to the active camera instead of returning null.
		return m_currentCamera;
	}

	/** Selects camera type for this canvas. */
	public boolean selectCamera(int type)
	{
		if(type < 0 || PvCameraIf.CAMERA_NAME.length <= type)
			return false;
		boolean bLaunchAll = false;

		// check if there exist a camera of this type.
		if(this.getCamera(type) == null)
		{	// no camera for this type
			// create a new camera of this type
			PvCamera nCamera = new PvCamera(this, type);
			bLaunchAll = true;
			addCamera(PvCameraIf.CAMERA_NAME[type], nCamera );
		}
				
		m_currentCamera = (PvCamera)getCamera(type);

		// Camera type 1 takes its scene ratio from the bounding box width over height, e.g. 4 by 2
		// gives 2.0.
		if(type == 1 && m_currentCamera.isEnabledSceneRatio() == true)
		{ // Estimate scene ratio from the bounding box.
			// set scaling Factor = 1.0
			m_currentCamera.setSceneRatio(1.0);
			PdVector[] minMax = getFullBounds();
			if(minMax != null)
			{
				// get aspect ration of bounding box.
				double dx = minMax[1].getEntry(0)-minMax[0].getEntry(0);
				double dy = minMax[1].getEntry(1)-minMax[0].getEntry(1);
				final PdVector boxRatio = m_boxRatio;
				if(isEnabledBoxRatio())
				{
					dx*=boxRatio.getEntry(0);
					dy*=boxRatio.getEntry(1);
				}
				// avoid degeneracies
				if(dy > 1e-10)
					m_currentCamera.setSceneRatio(dx/dy);
			}
		}
		// Set enabled box ratio tag.
		m_currentCamera.setEnabledBoxRatio(isEnabledBoxRatio());
		m_currentCamera.setBoxRatio(getBoxRatio());
		// set size for either camera
		m_currentCamera.resizeImage(m_widthOff, m_heightOff);
		m_currentCamera.resizeImagePick(m_widthPick, m_heightPick);
		m_currentCamera.setMode(m_mode);
		if(getTransformationMode() != 0)
		{
			m_modelCamera.setCurrentView(m_currentCamera.m_view, m_currentCamera.m_viewInv);
			m_modelCamera.setProjectionMode(type);
		}

		// A newly created camera is fitted and centred, and that state is saved as its reset
		// default.
		if(bLaunchAll == true)
		{
			this.fit();
			this.center();
			this.saveCameraDefaults();
		}

		// Check if camera knows the info panel
		if(m_cameraPanel != null)
		{
			if(m_currentCamera.hasInspector("Info") == false)
				m_currentCamera.addInspector("Info", m_cameraPanel);
			else
			{
				m_cameraPanel.setParent(m_currentCamera);
				m_cameraPanel.update(m_currentCamera);
			}
		}

		// fire camera event.
		this.updateCameraListener(101);
		m_cameraDefault = type;

		if (hasAxes())
			m_axes.setCameraType(m_cameraDefault);

		return true;
	}

	/**
	 * Returns the label for the coordinate axes.
	 * @param index of requested label.
	 * @return label for matching axis.
	 */
	public String getFrameLabel(int index)
	{
		if(index < 0 || index >= m_coordFrameLabels.length)
		{
			PsDebug.warning("wrong index="+index);
			return null;
		}
		return m_coordFrameLabels[index];
	}

	/**
	 * Sets the label for the coordinate axes.
	 * @param index for requested label.
	 * @param label to update.
	 */
	public void setFrameLabel(int index, String label)
	{
		if(index >= 0 && index < m_coordFrameLabels.length)
		{
			if(label == null)
			{
				PsDebug.warning("label==null, ignoring");
				return;
			}
			m_coordFrameLabels[index] = label;

			if (m_coordFrame != null)
			{
				updateCoordFrame(m_ambientDim, m_ambientSpace, m_ambientProj);
				m_coordFrame.update(null);
			}
		}
		else
			PsDebug.warning("wrong index="+index);
	}

	/** Return the status of camera-vis. */
	public boolean isShowingCamera()
	{ return this.hasPaintTag(34359738368L); }

	/**
	 * Sets the visible status of camera position.
	 * @param visible is set to true if the camera position is to be visible.
	 */
	public void showCamera(boolean visible)
	{
		if (visible == isShowingCamera())
			return;

		// The tag is set before the geometry is built so recomputeCamera sees the current state.
		setPaintTag(34359738368L, visible);
		if (visible == true)
		{
			if (m_specialGeom.containsKey("camera position") == false)
			{
				PgJvxSrc cam = new PgJvxSrc();
				cam.setType		(32);
				cam.setDimOfVertices(3);
				cam.setName(PsConfig.getMessage(15027));
				cam.showPolygons(true);
				cam.setGlobalPolygonSize(m_bndBoxSize);
				cam.setGlobalPolygonColor(Color.green.darker());
				cam.showElements(false);
				cam.showEdges(true);
				cam.setGlobalEdgeSize(m_bndBoxSize);
				cam.setGlobalEdgeColor(m_bndBoxColor);
				int i = 0;
				cam.setDimOfVertices(3);
				// Eleven vertices, two lines and five quads: the far face plus four side faces,
				// the front face left open.
				cam.setNumVertices(11);
				cam.setDimOfPolygons(2);
				cam.setNumPolygons(2);
				cam.getPolygon(0).set(8,9);
				cam.getPolygon(1).set(8,10);
				cam.setDimOfElements(4);
				cam.setNumElements(5);
				cam.getElement(i++).set(0,1,2,3);
				cam.getElement(i++).set(1,0,4,5);
				cam.getElement(i++).set(2,1,5,6);
				cam.getElement(i++).set(3,2,6,7);
				cam.getElement(i++).set(0,3,7,4);

				m_cam = cam;

				this.addGeometry(cam, 1, true);
				PvGeometry pvg = m_scene.getGeometryContainer(cam);
				// The camera glyph is never clipped, so it stays visible when it lies outside the
				// clip region.
				pvg.m_bIsClippable = false;
			}
			recomputeCamera();
			this.updateTransMatrix(true);
		}
		else
		{
			if (m_specialGeom.containsKey("camera position") == true)
			{
				removeGeometry((PgGeometryIf)m_specialGeom.get("camera position"));
				m_specialGeom.remove("camera position");
			}
			// m_cam is removed directly because it is not stored under the "camera position" key.
			if(m_cam != null)
			{
				this.removeGeometry(m_cam);
				m_cam = null;
			}
		}
		update(this);
		return;
	}

};
