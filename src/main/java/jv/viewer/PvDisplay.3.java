package jv.viewer;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.project.PvCameraEvent;
import jv.project.PvCameraIf;
import jv.project.PvCameraListenerIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvViewerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.thirdParty.ruler.PgRuler;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This is the integrated standard display class.
 * It provides visualization and picking of geometries.
 */
public final class PvDisplay extends Canvas 
                             implements PvDisplayIf,	Runnable, 
                             							KeyListener, 
                             							MouseListener, 
                             							MouseMotionListener,
                             							ActionListener, 
                             							Serializable
{
	/********************************************************************
	 * License state, checked only once.
	 *******************************************************************/
	protected static boolean 	m_bLicenseChecked = false;
	protected static String 	m_license = null;


	/**
	 * Enable status of re-paintable.
	 */ 
	protected boolean 		m_bIsEnabledRepaint;
	
	/// Signals whether the display will update.
	protected boolean 		m_bIsEnabledUpdate;
	
	/// The applet reference.
	private transient Applet   m_applet;
	
	/// The frame reference if display runs as an application.
	protected  transient Frame    m_frame;
	
	/// Reference to the updateable object by which a new geometry may be loaded.
	protected transient PsUpdateIf m_parent;
	
	/// Reference to the viewer, if any.
	protected transient PvViewerIf m_viewer;
	
	// Saved depthcue state.
	protected boolean m_bSavedDepthcue;
	
	/************ Camera Variables ***********/
	
	protected Hashtable     m_camera;        // Hashtable for PvCamera Objects
	protected PvCamera      m_currentCamera; // The current camera.
	protected PvScene       m_scene;         // Scene containing geometries.
	protected PvGeometry    m_currentGeom;   // Container for the main geometry.
	protected PgGeometryIf  m_geomIf;        // Reference to the main geometry.
	protected boolean 		m_bCentered;     // Inverse of the auto center flag. 
	protected Hashtable     m_specialGeom;   // Special geometries like frame, bounding box and axes.

	/************ Mouse Variables ***********/
	
 	// FIELD **
 	/*************************************************************
    *	Field			: m_modeMajor
    *	Description		: The primary mode by which the mouse inputs are interpreted.
    *	Initialization	: 0 by default
    *	Access			: Set and change mode by setCurrentMajorMode.  
    ************************************************************/
	protected int m_modeMajor = 0;
	
	/// Reference to model camera.
	protected PvModelCamera m_modelCamera;

	/********************************************************************
     * Ambient space of the display.
     *******************************************************************/
	protected int m_ambientSpace = 3;
	
	/********************************************************************
     * Ambient projection handed to the current geometry.
     *******************************************************************/
	protected int m_ambientProj = 0;

	/********************************************************************
	 * Collection of camera listener.
	 *******************************************************************/
	protected transient Vector m_cameraListener;
	
	// FIELD **
 	/*************************************************************
    *	Field			: m_pickedVertex
    *	Description		: Index of the picked vertex.
    *	Initialization	: -1 in the constructor
    ************************************************************/
	protected int m_pickedVertex;
	
	// FIELD **
 	/*************************************************************
    *	Field			: m_pick
    *	Description		: Pick position.
    *	Initialization	: Created with size 3 in the constructor
    ************************************************************/
	protected PiVector m_pick;
	
	// FIELD **
 	/*************************************************************
    *	Field			: m_markBox
    *	Description		: Defines the default Marking Rectangle Box for zooming.
    *	Initialization	: Created with size 4 in the constructor
    ************************************************************/
	protected PiVector m_markBox;
	
	// FIELD **
 	/*************************************************************
    *	Field			: m_mousePos
    *	Description		: Position of the Mouse on the panel.
    *	Initialization	: m_mousePos is created empty
    ************************************************************/
	protected Point m_mousePos;

	// FIELD **
 	/*************************************************************
    *	Field			: m_mouseNormPos
    *	Description		: Normalized position of the Mouse on the panel.
    *	Initialization	: Created with length 2 in the constructor
    ************************************************************/
	protected double[]  m_mouseNormPos;	

	/***********Display and Canvas Variables ***********/
	
	/// Default preferred size.
	protected static Dimension m_defSize = new Dimension(300,50);
	
	/*************************************************************
    *	Field			: m_height. m_width 
    *	Description		: Dimension of the view in pixel.
    ************************************************************/
	protected PuInteger m_height;
	protected PuInteger m_width;
	
	// FIELD **
    /*************************************************************
     Field			: m_sceneFlags
     Type			: long
     Description	: Flags keeping track of the current paint state of the scene.
     Caution		: Use setPaintTag to ensure proper updating of the scene flags.
     See also 		: setPaintTag
     ************************************************************/
	protected long m_sceneFlags;
	
	// FIELD **
    /*************************************************************
     Field			: m_sceneDefaults
     Description	: Flags keeping track of the default paint state of the scene.
     See also 		: setPaintTag
     ************************************************************/
	protected long m_sceneDefaults;

	// FIELD **
    /*************************************************************
     Field			: m_sceneInitials
     Description	: Flags keeping track of the initial paint state of the scene.
     Initialization	: -1 in the constructor
     ************************************************************/
	protected long m_sceneInitials;

	/********************************************************************
     * Zoom factor handed to PvGeometry by setPaintTag.
     *******************************************************************/
	protected static float PS_ZOOM = 1000.0f;

	/********************************************************************
     * Foreground color of canvas.
     *******************************************************************/
	protected PdColor m_foregroundColor;
	
	/********************************************************************
     * Background color of canvas.
     *******************************************************************/
	protected PdColor m_backgroundColor;

	/********************************************************************
     * Flag whether the z-buffer is required.
     *******************************************************************/
	protected boolean m_bRequiresZBuffer;

	/********************************************************************
     * Sleep time between runs.
     *******************************************************************/
	protected PuInteger m_sleep;
	
	/********************************************************************
     * Copyright string.
     *******************************************************************/
	private String  m_copyright;
	
	/********************************************************************
     * Length of copyright string in pixels.
     *******************************************************************/
	private int     m_copyrightLength;

	/********************************************************************
     * Font of copyright string.
     *******************************************************************/
	private Font    m_copyrightFont;
	
	/********************************************************************
     * Font of information.
     *******************************************************************/
	private Font m_infoFont;
	
	/***************         Geometry Information  ******************/
	
	/********************************************************************
     * Edge of the axes.
     *******************************************************************/
	protected PiVector m_axesEdge;
	
	/// Length of the axes in x,y,z-direction. 
	protected PdVector m_axesSize;
	
	
	/********************************************************************
     * Color of geometry bounding box.
     *******************************************************************/
	protected Color  m_bndBoxColor;
	
	/********************************************************************
     * Overall size of geometry bounding box.
     *******************************************************************/
	protected double m_bndBoxSize;
	
	/********************************************************************
     * Default frame box ratios in x,y,z directions.
     *******************************************************************/
	protected PdVector m_defBoxRatio;

	/********************************************************************
     * Default type of clipping bounds.
     *******************************************************************/
	protected int      m_defClipBoundsType = 0;
	
	/********************************************************************
     * Type of clipping bounds.
     *******************************************************************/
	protected int      m_clipBoundsType;

	/********************************************************************
     * Minimum clipping bounds for x,y,z directions.
     *******************************************************************/
	protected PuDouble[] m_clipBoundMin;

	/********************************************************************
     * Maximum clipping bounds for x,y,z directions.
     *******************************************************************/
	protected PuDouble[] m_clipBoundMax;

	/********************************************************************
     * Special axes geometry container.
     *******************************************************************/
	protected PgAxes m_axes;

	/********************************************************************
     * Remove a camera from the display viewer.
     * @param i int; id of the camera to remove from the display viewer.
     * @return boolean: success status of whether camera was removed.
     *******************************************************************/
 public boolean removeCamera(int i) {
		// Cameras are keyed by CAMERA_NAME, so an id outside that table cannot name a camera.
		if (i<0 || PvCameraIf.CAMERA_NAME.length<=i) return false;
		// Returns false also for a valid id whose camera was never added.
		if (m_camera.remove(PvCameraIf.CAMERA_NAME[i]) == null) return false;
		return true;
}

	
 	// METHOD**
	/*************************************************************
    Method			: setParent
    Parameters		: p 		- Parent to set
    Description		: Allows to set the parent viewer of the display.
    ************************************************************/
	public void setParent(PsUpdateIf p) {
		m_parent = p;
	}
	
 	// METHOD**
	/*************************************************************
    Method			: PvDisplay-constructor
    Description		: The basic constructor not using any frame. Calls the extended constructor.
    See also		: PvDisplay(Applet, Frame)
    ************************************************************/
	public PvDisplay() {
		this(null, null);
	}
	
	/********************************************************************
	 * Changes the paint tag for use in the canvas.
	 * @param paintTag flag describing the property that should change.
	 * @param value boolean defining the new value of the paint tag.
	 * @see PvDisplayIf
	 *******************************************************************/
	public void setPaintTag(long paintTag, boolean value) {
		if (value == true) {
			// Set the tag.
			this.m_sceneDefaults |= paintTag;
			this.m_sceneFlags    |= paintTag;
			
			// Adjust ZOOM factor of canvas geometries.
			if ((paintTag & 8L) != 0) {
				PvGeometry.PS_ZOOM = (int)PS_ZOOM;
			} else if ( (paintTag & 1L)==0 && (paintTag & 0x800L)!=0) {
				// Switch off all models except current and special ones.
				PvGeometry[] geoms = getGeometryContainers();
				// With no geometry containers the flags are already set, so returning early loses
				// nothing.
				if (geoms == null) return;
				for (int i=0; i<geoms.length; i++) {
					if (geoms[i].isVisible()) {
						PgGeometryIf geometry = geoms[i].getGeometry();
						// The container and its geometry are both hidden so they stay in step; the
						// current geometry and the frame, box and axes are kept.
						if (geoms[i] != this.m_currentGeom && !this.m_specialGeom.contains(geometry)) {
							geoms[i].setVisible(false);
							geometry.setVisible(false);
						}
					}
				}
			}	    	
		} else {
			// Unset the tag.
			if (hasPaintTag(8L) && (paintTag & 8L)!=0) {
				PvGeometry.PS_ZOOM = 1;
			}
			// Clearing a tag changes both the default and the current flags, matching the setting
			// branch.
			this.m_sceneDefaults &= ~paintTag;
			this.m_sceneFlags    &= ~paintTag;
		}
	}

 	// METHOD**
	/*************************************************************
    Method			: PvDisplay-constructor from PvViewerIf with frame reference
    Description		: Pass the frame reference to extended constructor and save viewer reference.
    See also		: PvDisplay(Applet, Frame)
    ************************************************************/
	public PvDisplay(PvViewerIf viewer) {
		this(viewer.getApplet(),viewer.getFrame());
		this.m_viewer = viewer;
	}
	
 	// METHOD**
	/*************************************************************
    Method			: PvDisplay-constructor with frame reference
    Description		: The main constructor to get a default scene setup.
    See also		: PvDisplay()
    ************************************************************/
	public PvDisplay(Applet applet, Frame frame) {
		// The license state is static and set once for the whole application, not once per
		// display; applets leave it unchecked.
		if (!m_bLicenseChecked && PsConfig.isApplication()) {
			m_license="license not checked by viewer";
			m_bLicenseChecked=true;
		}		
		
    // Trial to avoid Focus Traversal with tab key.
		Class<?>[] argClazz;
		argClazz = new Class[1];
		argClazz[0] = boolean.class;
		Object[] arg = new Object[1];
		arg[0] = new Boolean(false);
		try {
			// The method is looked up by reflection so the class still loads on runtimes without
			// it; every failure is ignored and tab traversal then stays as it was.
			this.getClass().getMethod("setFocusTraversalKeysEnabled", argClazz).invoke(this, arg);
		} catch (SecurityException e1) {
		} catch (IllegalArgumentException e2) {
		} catch (NoSuchMethodException e3) {
		} catch (InvocationTargetException e4) {
		} catch (IllegalAccessException e5) {
		}		
		
		this.m_bIsEnabledRepaint = true;
		this.m_bIsEnabledUpdate = true;
		this.m_defBoxRatio = new PdVector(1.0, 1.0, 1.0);
		// The box ratio is set before the cameras exist; setEnabledBoxRatio(false) further down
		// turns its use off.
		setBoxRatio(new PdVector(1.0, 1.0, 1.0));			// by default use no box ratio.
		
		this.m_frame = frame;
		this.m_applet = applet;
		this.m_specialGeom = new Hashtable(3);
		
		// Create cameras. First is the default camera.
		// Every canvas needs a perspective camera.
		this.m_camera = new Hashtable(4);
		// Camera 0 must be added before selectCamera(0) further down, which makes it the current
		// camera.
		addCamera("Perspective", new PvCamera(this, 0));
		
		// Default colors.
		this.m_foregroundColor = new PdColor(PsConfig.getMessage(24252), this);
		this.m_backgroundColor = new PdColor(PsConfig.getMessage(24253), this);
		
		// Create new pick and marking tool
		this.m_pick = new PiVector(3);
		this.m_pickedVertex = -1;
		this.m_markBox = new PiVector(4);
		
		// Info of mouse pos and 2D location of picking.
		this.m_mousePos = new Point();
		this.m_mouseNormPos = new double[2];
		
		// Create scene for geometries which should have current view direction.
		this.m_scene = new PvScene();
		
		// Define class information objects
		this.m_bndBoxColor = Color.blue;
		this.m_bndBoxSize = 1.0;
		this.m_axesEdge = null;
		this.m_axesSize = new PdVector(3);
		this.m_axesSize.setConstant(1.0);
		this.m_defClipBoundsType = 0;
		this.m_clipBoundsType = 0;
		this.m_clipBoundMin = null;
		this.m_clipBoundMax = null;
		this.m_copyright = PsConfig.getCopyright()+", "+PsConfig.getProgram();
		this.m_copyright = this.m_copyright +" v."+PsConfig.getVersion();
		this.m_copyrightFont = PsConfig.getFont(0);
		this.m_copyrightLength = getFontMetrics(this.m_copyrightFont).stringWidth(this.m_copyright);
		this.m_infoFont = PsConfig.getFont(1);
		
		// Create attributes associated with this canvas.
		this.m_sleep = new PuInteger(PsConfig.getMessage(24254), this);
		this.m_height = new PuInteger(PsConfig.getMessage(24255), this);
		// Height is kept in 0..1024 and width in 0..1280; the default size 300 by 50 lies inside
		// both ranges.
		this.m_height.setDefBounds(0,1024,1,10);
		this.m_height.setDefValue(m_defSize.height);
		this.m_height.init();
		this.m_width = new PuInteger(PsConfig.getMessage(24256), this);
		this.m_width.setDefBounds(0,1280,1,10);
		this.m_width.setDefValue(m_defSize.width);
		this.m_width.init();
		
		// Apply the ambient space.
		setAmbientSpace(this.m_ambientSpace);
		
		// Enable mouse and mouse motion events.
		enableEvents(48L);
		addKeyListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		setForegroundColor(Color.black);
		// Applets take the page background when it is known; applications and applets without one
		// use a light grey of 225,225,225.
		if (!PsConfig.isApplication()  && m_applet !=null && m_applet.getBackground() != null) {
			setBackgroundColor(m_applet.getBackground());
		} else {
			setBackgroundColor(new Color(225,225,225));
		}
				
		// Set current camera to first camera.
		selectCamera(0);
		
		// set default and current scene tags.
		this.m_sceneFlags = 0L;
		this.m_sceneDefaults = 0L;
		// The show and enable calls below all work on these flags, so their order decides the
		// final state; a later call overrides an earlier one for the same tag.
		setPaintTag(285220871L, true);
		setEnabledFastZBuffer(false);
		setEnabledZBuffer(false);
 		this.m_bRequiresZBuffer = false;
		setEnabledAnimation(false);
		showBackgroundImage(false);
		showForegroundImage(false);
		setBackgroundImageFit(2);
		setForegroundImageFit(2);
		showBndBox(false);
		showCopyright(false);
		showTitle(false);
		showDepthcue(true);
		showEdgeAura(false);
		showEdgesOnce(true);
		showFrame(false);
		showAxes(false);
		showGrid(false);
		setEnabledAntiAlias(false);
		setEnabled3DLook(false);
		setEnabledAdaptiveSize(false);
		setPaintTag(33554432L, false);
		setEnabledPainters(true);
		setEnabledClip(false);
		setEnabledClipAutoBounds(true);
		setEnabledClipBounds(false);
		setEnabledBoxRatio(false);
		setLightingModel(1);
		
		// Do not show depthcue by default on startup.
		this.m_bSavedDepthcue = isShowingDepthcue();
		showDepthcue(false);
		
		// Default Lights
		createDefaultLights();
		
	  // Reset initial scene flags.
		m_sceneInitials = -1L;

		// init runs last so that it sees the cameras, colors, flags and lights already in place.
		init();

	}
	
 	// METHODE**
	/*************************************************************
    Method			: getPickEvent
    Parameters		: posX, posY        - pixel positions to find the vertex in world coordinates.
    Return Value	: PvPickEvent
    Description		: Returns the PvPickEvent associated with picking at screen
    				  position (posX,posY).
    ************************************************************/
	public PvPickEvent getPickEvent(int posX, int posY) {
		// Get world position, view direction and view base of pick event.
		PvPickEvent event;
		PdVector posI = new PdVector(3);
		PdVector dirI = new PdVector(3);
		// The pick ray is cast with a depth of the camera size times its z stretch; world[0] is
		// the base and world[1] the direction.
		PdVector[] world = getWorldFromPickPos(posX, posY, (int)(PvCamera.SIZE*PvCamera.Z_STRETCH));
		// Clones are taken so that the transform to model space leaves world[0] and world[1]
		// untouched for the other geometries and for the default event.
		PdVector pos = (PdVector)world[0].clone();
		PdVector dir = (PdVector)world[1].clone();
		
		event = null;
		// The main geometry is tried first, and the other geometries are only tried when it is
		// hidden or misses.
		if (this.m_geomIf!=null && this.m_geomIf.isVisible()) {
			// Transform to object space.
			getModelFromWorld(this.m_geomIf, pos, dir);
			posI.copyArray(pos);
			dirI.copyArray(dir);
			dirI.normalize();
			event = this.m_geomIf.intersectionWithLine(posI, dirI);
			if (event != null){
				event.setGeometry(this.m_geomIf);
			}
		}
		// Check the other visible geometries.
		if (event == null) {
			PgGeometryIf[] specials = getGeometries();
			if (specials == null) {
				// do nothing.
			} else {
				for (int i = 0; i< specials.length; i++) {
					if (specials[i] != this.m_geomIf && specials[i].isVisible()) {
						// Transform to object space.
						pos.copyArray(world[0]);
						dir.copyArray(world[1]);
						getModelFromWorld(specials[i], pos, dir);
						posI.copyArray(pos);
						dirI.copyArray(dir);
						dirI.normalize();
						PvPickEvent ev = specials[i].intersectionWithLine(posI, dirI);
						// Picks a candidate only if it lies farther along the ray than the current
						// one, so with several hits among the other geometries the largest
						// distance wins, not the smallest.
						if (ev != null && (event == null || ev.getDistance() > event.getDistance() ) ) {
							event = ev;
							event.setGeometry(specials[i]);
						}
					}
				}
			}
		}
		// Take default event if no intersection was found.
		if (event == null) {
			// Chop pick position to 3 coordinates.
			world[0].setSize(3);
			world[1].setSize(3);
			world[1].normalize();
			event = new PvPickEvent(3);
			event.setVertex(world[0]);
			event.setDistance(0.);
			// Fill in view base and view direction.
			event.setViewBase(world[0]);
			event.setViewDir(world[1]);
		}
		event.setLocation(new Point(posX, posY));
		event.setSource(this);
		return event;
  }

 	// METHODE**
	/*************************************************************
    Method			: setCurrentMajorMode
    Parameters		: mode : new mode to set current Major Mode to.  
    Description		: Switches to the new current Major Mode, sets the minor mode
    				  accordingly and shows the mode message in the status line.
    ************************************************************/
	protected void setCurrentMajorMode(int mode) {
		this.m_modeMajor = mode;
		// The minor mode is set to the same number as the major mode.
		setMinorMode(this.m_modeMajor);
		PsDebug.showStatus(getModeMessage(m_majorModeMessage, this.m_modeMajor));
	}
	
	/**
	 * Removes the axes and their rulers from the display.
	 */
	private void unregisterAxes() {
		// The "axes frame" key marks the axes as registered; without it nothing is removed, so
		// calling this twice is harmless.
		if (!this.m_specialGeom.containsKey("axes frame")) {
			return;
		}
		PgRuler rulers[] = this.m_axes.getAxes();
		if (rulers != null) {
			for (int i = 0; i < rulers.length; i++) {
				// Each ruler is stored under "axes frame_" plus its index, for example "axes
				// frame_2" for the third ruler; updateTransMatrix reads keys _0 to _2.
				String key = "axes frame"+"_"+String.valueOf(i);
				this.removeGeometry(rulers[i]);
				this.m_specialGeom.remove(key);
			}
		}
		// The listener is removed together with the geometry so that a camera change does not
		// update axes that are no longer shown.
		removeCameraListener(m_axes);
		removeGeometry(m_axes);
		this.m_specialGeom.remove("axes frame");
	}

	/**
	 * Get all geometry container from the display
	 * including special geometries like frame geometry.
	 * @see PvDisplayIf 
	 */
	protected PvGeometry[] getAllGeometryContainers() {
		return this.m_scene.getAllGeometryContainers();
	}

	/** 
	 * Checks if antialiasing is enabled.
	 * @see PvDisplayIf 
	 */
	public boolean isEnabledAntiAlias() {
		return hasPaintTag(64L);
	}

	/**
	 * Copies the model camera transformation to the current geometry, unless the
	 * transformation mode is 0 or bSkipCurrent is set, and updates the model
	 * flags of special geometries.
	 * @param bSkipCurrent boolean, skips the update of the current geometry.
	 */
	private void updateTransMatrix(boolean bSkipCurrent) {
		// Save camera transformations in PvGeometry
		boolean saveTransform = getTransformationMode() != 0;
		// Transformation mode 0 leaves the current geometry's matrices alone; mode 2 also copies
		// the ambient matrices and the projection.
		if (saveTransform && !bSkipCurrent && this.m_currentGeom != null) {
			this.m_currentGeom.setModelMatrix(this.m_modelCamera.getModelMatrix());
			if (getTransformationMode() == 2) {
				this.m_currentGeom.setAmbientMatrix(this.m_modelCamera.getAmbientMatrix(),
													this.m_modelCamera.getAmbientInvMatrix());
				this.m_currentGeom.setAmbientProjection(this.m_ambientProj);
			}
			boolean bUpdate = isEnabledUpdate();
			// Updates are off while the geometry is refreshed so that its update does not come
			// back into the display; the earlier state is then restored, not forced to true.
			setEnabledUpdate(false);
			this.m_currentGeom.getGeometry().update(this.m_currentGeom.getGeometry());
			setEnabledUpdate(bUpdate);
		}
		
		// Update matrix of special geometries like frame, bndbox, ...
		boolean transform = (getTransformationMode() != 0);
		if (isShowingFrame()) { 
			setEnabledModelOfSpecial((PgGeometryIf)this.m_specialGeom.get("frame"), transform);
		}
		if (isShowingBndBox()) { 
			setEnabledModelOfSpecial((PgGeometryIf)this.m_specialGeom.get("bndbox"), transform);
		}
		if (isShowingAxes() && this.m_axes!=null) {
			int type = this.m_axes.getCoordSystem();
			// Axes in coordinate systems 0 and 2 follow the model transformation.
		    if (type == 0 || type == 2) {
		        setEnabledModelOfSpecial((PgGeometryIf)this.m_specialGeom.get("axes frame"), transform);
				setEnabledModelOfSpecial((PgGeometryIf)this.m_specialGeom.get("axes frame"+"_0"), transform);
				setEnabledModelOfSpecial((PgGeometryIf)this.m_specialGeom.get("axes frame"+"_1"), transform);
				setEnabledModelOfSpecial((PgGeometryIf)this.m_specialGeom.get("axes frame"+"_2"), transform);
		    }
		}
	}
	
 	// METHOD**
	/*************************************************************
    Method			: setAutoCenter
    Parameters		: b - whether new geometries are centered automatically
    Description		: Sets the auto center flag.
    ************************************************************/
	public void setAutoCenter(boolean b) {
		// The field holds the inverse: setAutoCenter(true) stores false.
		this.m_bCentered = !b;
	}
	
	/**
	 * Add a camera listener to be notified if camera changes.
	 * @param cl camera listener, see also PvCameraListenerIf.
	 * @see PvDisplayIf 
	 */
	public void addCameraListener(PvCameraListenerIf cl) {
		// The first listener creates the vector, so the check for a repeat only runs once there
		// are listeners; a listener already added is warned about and not added twice.
		if(this.m_cameraListener == null) {
			this.m_cameraListener = new Vector();
		} else {
			if (hasCameraListener(cl)) {
				PsDebug.warning("listener = "+cl.getName() +" of listener already used.");
				return;
			}	
		}
		this.m_cameraListener.addElement(cl);
	}
	
	/**
	 * Get number of geometries currently in display.
	 * @see PvDisplayIf 
	 */
	public int getNumGeometries() {
		PgGeometryIf[] geoms = getGeometries();
		if (geoms == null) {
			return 0;
		}
		return geoms.length;
	}
	
	/**
	 * Get all visible geometries from the display.
	 * @see PvDisplayIf 
	 */
	public PgGeometryIf[] getVisibleGeometries() {
		PvGeometry[] geoms = getGeometryContainers();
		// Returns null, not an empty array, when there are no containers or none are visible.
		if (geoms == null || geoms.length == 0) {
			return null;
		}
		int count = 0;
		for (int i = 0; i < geoms.length; i++) {
			if (geoms[i].isVisible()) count++;
		}
		// Counting first sizes the result exactly, with no null entries.
		if (count == 0) return null;
		PgGeometryIf[] specials = new PgGeometryIf[count];
		int k = 0;
		for (int i = 0; i < geoms.length; i++) {
			if (geoms[i].isVisible()) {
				specials[k++] = geoms[i].getGeometry();
			}
		}
		return specials;
	}

	/**
	 * Get all geometries from the display including special geometries.
	 * @see PvDisplayIf 
	 */
	protected PgGeometryIf[] getAllGeometries() {
		PvGeometry[] geoms = getAllGeometryContainers();
		// Every entry is filled, so the result has one geometry per container, hidden ones
		// included.
		if (geoms == null) {
			return null;
		}
		PgGeometryIf[] specials = new PgGeometryIf[geoms.length];
		for (int i = 0; i < geoms.length; i++) {
			specials[i] = geoms[i].getGeometry();
		}
		return specials;
	}


 	// METHOD**
	/*************************************************************
    Method			: updateCameraListener
    Parameters		: state   : new state of the camera to communicate to all registered camera listeners
    Description		: Recomputes the model transform, axes and camera and informs the listener
    				  of the new state of the camera.
    See also		: PvCameraEvent and PvCameraListenerIf classes 
    ************************************************************/
	protected void updateCameraListener(int state) {
		
		// Recompute model transform.
		updateTransMatrix(false);

		// Recompute axes status and camera.
		if (isShowingAxes() && state != 101) {
			recomputeAxes();
		}
		if (isShowingCamera()) {
			recomputeCamera();
			recomputeInterest();
		}
		// Camera listeners are only told after the transform, axes and camera are brought up to
		// date, so a listener always sees the recomputed state.
		if (m_currentCamera == null) {
			return;
		}
		// Returns before building the event so that getWorldFromPickPos is not computed when
		// nobody listens.
		if (m_cameraListener == null || m_cameraListener.size() == 0) {
			return;		
		}
		// Build the camera event.
		PvCameraEvent event = new PvCameraEvent(this, 3);
		event.setCamera(m_currentCamera);
		event.setLocation(m_mousePos);
		PdVector[] world = getWorldFromPickPos(m_mousePos.x, 
											   m_mousePos.y, 
											   (int)(PvCamera.SIZE*PvCamera.Z_STRETCH));
		// Just chop to 3 coordinates.
		world[0].setSize(3);
		event.setVertex(world[0]);
		// Communicate changes to Camera Listener.
		for (Enumeration e = m_cameraListener.elements(); e.hasMoreElements();) {
			// A single switch decides for all listeners: state 103 or an unknown state returns on
			// the first pass, so no listener is told anything in those cases.
			switch (state) {
			case 102 	: 	((PvCameraListenerIf)e.nextElement()).dragCamera(event);
								break;
			case 101 	: 	((PvCameraListenerIf)e.nextElement()).pickCamera(event);
								break;
			// Returning here is what makes state 103 a silent refresh, since the model matrix,
			// axes and camera were already recomputed above.
			case 103 : 	// Do not communicate current state only used as side effect.
								return;
			default			: 	PsDebug.warning("unknown state = "+ state);
								return;
			}
		}
	}

	/**
	 * Returns true if automatic clip bounds are enabled.
	 * @see PvDisplayIf 
	 */
	public boolean isEnabledClipAutoBounds() {
		return hasPaintTag(2199023255552L);
	}

	/**
	 * Enables or disables the use of explicit clip bounds.
	 */
	public void setEnabledClipBounds(boolean bArg) {
		setPaintTag(4294967296L, bArg);
		// Disabling only clears the flag; existing bounds and their values are kept for a later
		// enable.
		if (bArg == false) return;
		assureClipBounds();		
	}

	/**
	 * Get clip bounds in x,y,z directions.
	 * @see PvDisplayIf 
	 */
	public double[] getClipBounds(int index) {
		if (index<0 || index>2) {
			PsDebug.warning("index out of range [0,2], index = "+index);
			return null;
		}
		// A missing or disabled bound leaves that side open; the lower side uses negative
		// infinity, the upper Double.MAX_VALUE.
		double min = Double.NEGATIVE_INFINITY;
		double max = Double.MAX_VALUE;
		if (this.m_clipBoundMin != null && this.m_clipBoundMin[index]!= null
			&& this.m_clipBoundMin[index].isEnabled()) 
		{
			min = this.m_clipBoundMin[index].getValue();
		}
		if (this.m_clipBoundMax != null && this.m_clipBoundMax[index]!= null
			&& this.m_clipBoundMax[index].isEnabled()) 
		{
			max = this.m_clipBoundMax[index].getValue();
		}
		double[] bounds = {min, max};
		return bounds;
	}

	/**
	 * Set clip bounds in x,y,z direction. Use null to disable clipping.
	 * @see PvDisplayIf 
	 */
	public void setClipBounds(int index, double[] bounds) {
		if (index<0 || index>2) {
			PsDebug.warning("index out of range [0,2], index = "+index);
			return;
		}
		// A null range disables both sides for that axis but keeps the stored values.
		if (bounds == null) {
			if (this.m_clipBoundMin != null && this.m_clipBoundMin[index] != null) {
				this.m_clipBoundMin[index].setEnabled(false);
			}
			if (this.m_clipBoundMax != null && this.m_clipBoundMax[index] != null) {
				this.m_clipBoundMax[index].setEnabled(false);
			}
			return;
		}
		// Only bounds[0] and bounds[1] are read; longer arrays are accepted.
		if (bounds.length<2) {
			PsDebug.warning("range array too small");
			return;
		}
		// After this call all six bound objects exist, so the indexing below cannot hit null.
		assureClipBounds();
		if (!this.m_clipBoundMin[index].isEnabled()) {
			this.m_clipBoundMin[index].setEnabled(true);
		}
		this.m_clipBoundMin[index].setValue(bounds[0]);
		if (!this.m_clipBoundMax[index].isEnabled()) {
			this.m_clipBoundMax[index].setEnabled(true);
		}
		this.m_clipBoundMax[index].setValue(bounds[1]);
	}

	/**
	 * Assure that clip bounds are existing.
	 */
	private void assureClipBounds() {
		// Min and max arrays are made separately and start disabled, so creating them does not
		// change clipping.
		if (this.m_clipBoundMin == null) {
			this.m_clipBoundMin = new PuDouble[3];
			this.m_clipBoundMin[0] = new PuDouble(PsConfig.getMessage(24355), this);
			this.m_clipBoundMin[1] = new PuDouble(PsConfig.getMessage(24356), this);
			this.m_clipBoundMin[2] = new PuDouble(PsConfig.getMessage(24357), this);
			for (int i=0; i<3; i++) { 
				this.m_clipBoundMin[i].setEnabled(false);
			}
		}
		if (this.m_clipBoundMax == null) {
			this.m_clipBoundMax = new PuDouble[3];
			this.m_clipBoundMax[0] = new PuDouble(PsConfig.getMessage(24358), this);
			this.m_clipBoundMax[1] = new PuDouble(PsConfig.getMessage(24359), this);
			this.m_clipBoundMax[2] = new PuDouble(PsConfig.getMessage(24360), this);
			for (int i=0; i<3; i++) { 
				this.m_clipBoundMax[i].setEnabled(false);
			}
		}		
	}

	/**
	 * Checks whether display contains given geometry.
	 * @param geometry PgGeometryIf; geometry which will be checked.
	 * @return boolean; returns true if geometry is included in the display.
	 * @see jv.project.PvDisplayIf
	 */
	public boolean containsGeometry(PgGeometryIf geometry) {
		if (geometry == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		return this.m_scene.containsGeometry(geometry);
	}
}
