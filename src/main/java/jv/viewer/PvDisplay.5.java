package jv.viewer;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryListenerIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.thirdParty.ruler.PgRuler;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Display canvas which renders a scene of geometries and handles mouse and
 * keyboard interaction with it.
 * @see PvCamera 
 * @see PvGeometry
 * @see PvScene
 * @see PvDisplayIf
 * @see PvViewerIf 
 */
public final class PvDisplay extends    Canvas 
					   implements PvDisplayIf,               // Interface for 3D display.
								  Runnable,                // For the animation mode, run cycles of intensive rendering. 
								  KeyListener,
								  MouseListener,
								  MouseMotionListener,
								  ActionListener,             
								  Serializable    {
 // Member.
 protected boolean						m_bIsEnabledRepaint;	// Can we call repaint on demand?

 // Bean members.
 protected transient PvViewerIf			m_viewer;		// Main JavaViewer Application.
 protected PvCamera			    		m_currentCamera;// Current camera, associated with current listener.
 protected PvScene						m_scene;		// Collection of geometries to be displayed.
 protected PvGeometry					m_currentGeom;	// Currently active geometry container.
 protected PgGeometryIf					m_geomIf;		// Currently active geometry.
 protected boolean						m_bCentered;	// Has been auto-centered at start up?
 protected Hashtable					m_specialGeom;  // Special set of special geoms, eg. bndbox.
 protected PgJvxSrc                     m_coordFrame;   // Coordinate Frame for shape matrix control.
 protected String[]                     m_coordFrameLabels={"X","Y","Z","T","U","V","W"};
 // Mouse interaction modes. 													//
 protected int							m_mode=0;	// Current mouse interaction mode.
 protected int							m_modeMajor=0;// Major mouse mode, i.e. manipulation mode.
 // Model Camera for BallMover like geometry transformations, dynamic. 	 			//
 protected PvModelCamera				m_modelCamera; // Camera to move and map geometry.
 // Ambient dimension, depends on current geometry. Set at selection only.            //
 protected int                          m_ambientDim;
 // Viewing ambient space. 															//
 protected int                          m_ambientSpace=3;
 // In which projection do we view. 													//
 protected int                          m_ambientProj=0;
 // List of registered Geometry Listeners. 											//
 protected transient Vector		   		m_geometryListener;
 protected transient Vector				m_pickListener;
 protected int		    				m_pickedVertex;
 protected Point					    m_mousePos; // Last registered mouse position.
 protected int                          m_foregroundImageFit;
 // Offscreen image for double buffering. 											//
 protected transient Image				m_imageOff;		// Double buffer image.
 protected int				            m_nHeight=-1;   // Height of window.
 protected int                          m_nWidth=-1;    // Width of window.
 protected PuInteger			        m_height;		// Height of window.
 protected PuInteger				    m_width;		// Width of window.
 protected int							m_heightOff=-1; // Height of offscreen image.
 protected int                          m_widthOff=-1;  // Width of offscreen image.
 protected long							m_sceneDefaults;// Current settings to reinstall default camera.
 // Some tracking members for appearance.											//
 protected boolean						m_bRequiresZBuffer;	// Does some geometry require Z Buffer.
 private boolean		                m_bShowTransparency =false; // Are we showing transparency. 
 private boolean		                m_bShowSmoothShading =false; // Are we showing smooth shading. 
 private boolean		                m_bShowSmoothLighting =false; // Are we showing smooth lighting. 
 private boolean		                m_bZBufferWasRequired=false;
 
 /** Is painting in progress.*/
 protected boolean						m_bDrawing=false;
 /** Last remembered mouse position en down state */
 private int xUp, yUp; 
 private boolean bDrag = false;
 /** Prevent repeated calls on key down flood */
 private int m_prevKeyPress = -1;
 private int m_prevKeyRelease = -1;
 protected int m_offFac=1;
 private transient Graphics		m_gOff;			// Offscreen graphics.
 
 
 
 // Clip dimensions.
 protected double						m_bndBoxSize;		// Size of big bounding box ie. segment length.
 protected PdVector						m_boxRatio;			// scaling ratio box
 // Min. and Max. clip bounds for all three coordinate dimensions. Manipulated by
 //	an associated clip bound panel.													//
 protected PuDouble[]					m_clipBoundMin;		// Minimum bounds to maintain in cam coordinates.
 protected PuDouble[]					m_clipBoundMax;		// Maximum bounds to maintain in cam coordinates.
 PgJvxSrc                                                  m_int;
 
 protected PgAxes                       m_axes;
 // Picked Element.
 private int m_pickedElement = -1;
 //helperBoolean to controll low cost switching of magnet.
 private boolean m_bIsShowingMagnetTmp = false;
 //helperBoolean to controll low cost edit of magnet.
 private boolean m_bSaveShowingVertices = false;
 //helperBoolean to controll low cost edit of magnet.
 private boolean m_bIsGlowingVertices = false;
 //helperVector to create a picked closed geometry element.
 private PiVector m_newElement;

/**
 * Handle mouse moved message.
 * Paint geometry if tag is set.
 * @param  event  mouse event to process.
 */
public void mouseMoved( MouseEvent event ){
	int x = event.getX();
	int y = event.getY();
	// Moves that updatePosition rejects are ignored entirely, and the last mouse position is not
	// updated.
	if(!updatePosition(x,y)) return;
	m_mousePos.x= x;
	m_mousePos.y= y;
	
	// A drag ends at the first mouse move after it. The animation starts only if the pointer has
	// moved at least one pixel from the remembered xUp/yUp position.
	if (bDrag) {
		if (((Math.abs(xUp - x) > 0) || (Math.abs(yUp - y) > 0)) &&
			isEnabledAnimation())
			// If illustrative animation tag switched on, start an animation
			// run, after the drag is finished.
			start();
		bDrag = false;
		}
	if(hasPaintTag(256L))
		repaint();
	if( m_currentGeom!=null 
		&& (isShowingMagnet() || m_bIsShowingMagnetTmp)) {
		// A pick radius of 12 is used for both pick and release, so a vertex is released with the
		// same radius it was picked with.
		int pickVertex= m_currentGeom.pickVertex( pick2Offscreen(x,y), 12);
		if(pickVertex!=m_pickedVertex) {
			m_currentGeom.releaseVertex(m_pickedVertex, 12);
			m_pickedVertex= pickVertex;
			repaint();
		}
		if(hasPaintTag(1099511627776L)) {
			int pickedElement = -1;
			// Element hover highlighting only runs while paint tag 1099511627776L is set; the J
			// key release clears that tag again.
			PvPickEvent pe = getPickEvent(x,y);
			// The picked element is kept only when it belongs to the current geometry; a pick on
			// any other geometry counts as no pick (-1).
			if(pe!=null
				&& m_currentGeom!=null 
				&& (m_currentGeom.getGeometry() == pe.getGeometry())) {
					pickedElement = pe.getElementInd();
				}
			// Updates happen only when the hovered element changes, so the old highlight is
			// released before the new one is picked. Types 31 and 32 use polygon picking, type 33
			// uses element picking.
			if(pickedElement!=m_pickedElement) {
				switch (m_currentGeom.getType()) {
					case 31 :
					case 32 :
						m_currentGeom.releasePolygon(m_pickedElement, 12);
						m_currentGeom.pickPolygon(pickedElement, 12);
						break;
					case 33 :
						m_currentGeom.releaseElement(m_pickedElement, 12);
						m_currentGeom.pickElement(pickedElement, 12);
						break;
					default:
						PsDebug.warning("unknown geometry type");
						// On an unknown type m_pickedElement is not updated, so the next move
						// tries the same switch again.
						return;
				}
				m_pickedElement= pickedElement;
				repaint();
			}
		}
	}
}
public void center() {
	if(m_scene==null) return;
	PdVector sceneBounds[] = getFullBounds(); 
	if(sceneBounds==null) return;
	PdVector interest	= PdVector.blendNew(0.5, sceneBounds[0], 0.5,sceneBounds[1]);
	m_currentCamera.setInterest(interest);

	m_currentCamera.updatePanels(m_currentCamera);
	// The model camera copies the new view only in a transformation mode other than 0.
	if(getTransformationMode()!=0)
		m_modelCamera.setCurrentView(m_currentCamera.m_view, m_currentCamera.m_viewInv);
	updateCameraListener(101);
}

/**
* Check if the given pick listener is registered.
*/
public boolean hasPickListener(PvPickListenerIf geomIf) {
 if(m_pickListener==null) return false;
 return m_pickListener.contains(geomIf);
}
/**
* Remove the given pick listener.
* @return true if the listener was removed, false if no listener was found.
*/
public boolean removePickListener(PvPickListenerIf geomIf) {
 if(m_pickListener==null) return false;
 return m_pickListener.removeElement(geomIf);
}
//---------------------------------------------------------------------------
public void keyReleased( KeyEvent event ){
 int key = event.getKeyCode();
 
 // Modifier releases only clear the press filter, so the next real key press is processed again.
 // The minor mode stays as the mouse buttons set it.
 if((key == KeyEvent.VK_SHIFT) || (key == KeyEvent.VK_CONTROL)) {
   m_prevKeyPress = -1; // Reset false key filter.
   // Do not change minor mode. Set by mouse buttons.
   return;
 }
 // Auto-repeat sends repeated releases of the same key; only the first one is handled until
 // another key is released. Shift and Control never set this filter.
 if(key == m_prevKeyRelease)
	return;		// Prevent multiple repeated events on key hit.
 // Set previous activated key.
 m_prevKeyRelease = key;
 m_prevKeyPress = -1; // Reset false key filter.
 // Any other key release drops back from the key-selected minor mode to the major mode and ends a
 // camera drag at the last mouse position.
 setMinorMode(m_modeMajor);
 m_currentCamera.mouseReleased( m_mousePos.x, m_mousePos.y );
 PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
 bDrag= false;
 if(!event.isShiftDown()) {
	 switch (key) {
	   case KeyEvent.VK_A:	{
		 glowVertices(false);
		 setEnabledMagnetTmp(false);
		 return;
		}
	   case KeyEvent.VK_E:	{	/* E: add the collected element to the current geometry. */
		 if (m_currentGeom == null) {
			 PsDebug.warning("missing selected geometry");
			 return;
		 	}
			// An element needs at least two collected vertices to be added. In all cases the
			// collection is discarded afterwards.
			if ((m_newElement != null)
				 && (m_newElement.getSize() > 1)) {
				m_currentGeom.addGeometryElement(m_newElement);
				m_currentGeom.untagAllVertices();
				m_geomIf.update(m_geomIf);
				}
			m_newElement= null;
		 	glowVertices(false);
			setEnabledMagnetTmp(false);
			return;
		}
	   case KeyEvent.VK_G: {
		setPaintTag(549755813888L, false); 
		setEnabledMagnetTmp(false);
		return;
	   }
	   case KeyEvent.VK_J: {
		setPaintTag(1099511627776L, false); 
		setEnabledMagnetTmp(false);
		return;
		}
	   case KeyEvent.VK_M: {	/* Magnet */
		 setEnabledMagnetTmp(false);
		 repaint();
		 return;
		}
	   case KeyEvent.VK_P: {
		 setEnabledMagnetTmp(false);
		 repaint();
		 return;
		}
	   case KeyEvent.VK_U:
	   case KeyEvent.VK_X:
		/* Force repaint after manipulation key released. */
		repaint();
		return;
	 }
	}
	else
		switch (key) {
		case KeyEvent.VK_G:	 {
		setEnabledMagnetTmp(false);
		return;
	}
	   case KeyEvent.VK_J:	 {
		 setEnabledMagnetTmp(false);
		 return;
		}
	 }
}
//---------------------------------------------------------------------------
/**
 * Return the far clip value.
 */
public double getFarClip() {
	return m_currentCamera.m_farClip.getValue();
}
/**
 * Set far clip value.
 */
public void setFarClip(double farClip) {
	m_currentCamera.m_farClip.setValue(farClip);
}
/**
 * Select a certain geometry from within the available geometries.
 * The method returns true, if selecting of the geoemtry was succesful.
 */
public boolean selectGeometry(PgGeometryIf geom) {
 if( (geom!=null) && !containsGeometry(geom) )
	return false;
 // A null geometry is allowed and deselects; the model camera is then dropped and transformation
 // mode reset to 0.
 setCurrentGeometry(m_scene.getGeometryContainer(geom));
 if(m_currentGeom!=null)	{
	if (getTransformationMode()==1){
		m_modelCamera.setModelMatrix(m_currentGeom.getModelMatrix());
		updateTransMatrix(true);
	}
	else if(getTransformationMode()==2) {
		if(m_currentGeom.hasAmbientMatrix())
			m_modelCamera.setAmbientMatrix(m_currentGeom.getAmbientMatrix(), m_currentGeom.getAmbientInvMatrix());
		else 
			setTransformationMode(0);
		updateTransMatrix(true);
	}
    if(getAmbientSpace()!=m_currentGeom.getAmbientSpace())
        setAmbientSpace(m_currentGeom.getAmbientSpace());
    if(getAmbientProjection()!=m_currentGeom.getAmbientProjection())
        setAmbientProjection(m_currentGeom.getAmbientProjection()); 
 	// The coordinate frame is rebuilt only when the ambient dimension differs from the frame's
 	// vertex dimension.
 	if(isShowingFrame() && m_ambientDim!=m_coordFrame.getDimOfVertices()) {
		updateCoordFrame(m_ambientDim,m_ambientSpace,m_ambientProj);
		update(m_coordFrame);
	}
 }
 else if(m_modelCamera!=null) {
  setTransformationMode(0);
  m_modelCamera=null;
 }
 if(m_viewer!=null)
	m_viewer.setGeometry(geom);
 m_scene.selectGeometry(m_currentGeom);
 if(m_geometryListener != null) { // Notify PvGeometryListeners of geometry selection.
	// Selections of special geometries such as the bounding box are not reported to geometry
	// listeners.
	if((geom!=null) && !m_specialGeom.contains(geom)) {
		Enumeration e = m_geometryListener.elements();
		while (e.hasMoreElements())
			((PvGeometryListenerIf)e.nextElement()).selectGeometry(geom);
	}
 }
 m_currentCamera.updatePanels(m_currentCamera);
 return true;
}
/**
 * Project base to ground floor at height zero.
 */
private void projectBaseToGeometry(PdVector base, PdVector pickDir) {
 if(base==null || pickDir==null)
 return;
 // The pick ray is intersected with the plane z=0: base moves by t = -base_z/dir_z along the
 // direction. For example base z=2 and dir z=-1 give t=2.
 if(Math.abs(pickDir.getEntry(2))>1e-09) 
	base.blendBase(base, -base.getEntry(2)/pickDir.getEntry(2), pickDir); 
 else {
	 PsDebug.warning("horizontal pick direction");
	 base.setEntry(2,0.);
 }
}  

//##########################################################################
//## Methods for Rendering Updates.
/**
 * Render explicitly the scene.
 */
public void render() {
	update(getGraphics());
}


//##########################################################################
//## PvDisplayIf convenience methods.
/**
 * Set the 3D viewer to faked stereo view.
 */
public void setEnabled3DLook(boolean bEnable) {
	setPaintTag(137438953472L, bEnable);
}
/**
 * Get whether animation is enabled.
 */
public boolean isEnabledAnimation() {
	return hasPaintTag(262144L);
}
/**
 * Set the drawing order of the given geometry.
 * The associated geometry container is removed from the scene and readded
 * with the new drawing order.
 * @param 	order	new drawing order.
 * @param 	geom	geometry whose drawing order to change.
 */
public void setDrawingOrder(int order, PgGeometryIf geom) {
	if(!containsGeometry(geom)) {
		if(geom!=null)
			PsDebug.warning("geometry="+geom.getName()+" not registered in listener");
		return;
	}
 	PvGeometry container = m_scene.getGeometryContainer(geom);
	// The container is removed and added again so the scene re-sorts it under its new drawing
	// order.
	m_scene.removeGeometry(container);
 	container.setDrawingOrder(order);
    m_scene.addGeometry(container);
}
/**
 * Get the position of this window on the screen.
 * If this component is not reachable up to the top (from where the position can be changed) 
 * null is returned.
 * @return 	Position of upper left screen corner of the parent frame.
 */
public Point getPosition(int xp, int yp) {
 // Both arguments are ignored; the location comes from the enclosing frame, or null if there is
 // none.
 Component parent = hasParentFrame();
 if(parent == null)
 	return null;
 return parent.getLocation();

} 
/**
 * Set the position of this window on the screen.
 * If this component is not reachable up to the top (from where the position can be changed) 
 * nothing is changed.
 * @param 	xp, yp   position in virtual screen where to put the left upper corner.
 */
public void setPosition(int xp, int yp) {
 Component parent = hasParentFrame();
 if(parent == null)
 	return;
 parent.setLocation(xp, yp);

}

/** 
 * Get the image mode according to FIT_... mode.
 */
public int getForegroundImageFit() {
	return m_foregroundImageFit;
}
/** 
 * Set the image mode according to FIT_... mode.
 */
public void setForegroundImageFit(int foregroundImageFit) {
	m_foregroundImageFit = foregroundImageFit;
}
/** 
 * Set the repaint enable status.
 * @param bRepaint true if manual repainting by repaint() allowed.
 */
public void setEnabledRepaint(boolean bRepaint) {
	m_bIsEnabledRepaint=bRepaint;
}

/** 
 * Check whether z-buffer is required which in turn depends on a lot of factors.
 * Return true if state of z-buffer has been changed.
 */ 
private boolean checkIfZBufferIsRequired() {
	m_bShowTransparency=false;
	m_bShowSmoothShading=false;
	m_bShowSmoothLighting=false;
	m_bRequiresZBuffer=false;
	PvGeometry[] listGeom = this.getAllGeometryContainers();
	// Loop over all geometries. 
	for (int i=0; i<listGeom.length; i++) {
		if(listGeom[i].m_bShowTransparencyOrig) {
			m_bShowTransparency=true;
			m_bRequiresZBuffer=true;
			break;
		}
		else if(listGeom[i].getState(101)) {
			m_bShowSmoothLighting=true;
			m_bRequiresZBuffer=true;
			break;
		}
		else if(listGeom[i].getState(98)) {
			m_bShowSmoothShading=true;
			m_bRequiresZBuffer=true;
			break;
		}
		else if(listGeom[i].isShowingVertexTexture() || listGeom[i].isShowingElementTexture())
			m_bRequiresZBuffer=true;
		}
	// Setting 3D look will always require a z-buffer.
	if(isEnabled3DLook())
		m_bRequiresZBuffer=true;
	// Resize ZBuffer if necessary. 
	if(m_bRequiresZBuffer && !isEnabledZBuffer()) {
		setEnabledZBuffer(true);
		m_bZBufferWasRequired=true;	// Remember that I set it.
		return true;
	}
	else if(!m_bRequiresZBuffer && m_bZBufferWasRequired) {
		setEnabledZBuffer(false);
		m_bZBufferWasRequired=false;
		return true;
	}
	return false;
}
/** 
 * Update graphics for external screen shot.
 */
public void setEnabledExternalRendering(boolean enable) {
	this.setPaintTag(33554432L, enable);
	if(enable) {
	 resizeFonts(m_offFac);			// Adjust size of fonts of axes, coordinate frame.
	}
	else {
	 resizeFonts(1);			// Restore size of fonts of axes.
	}
	// When leaving external rendering the current window size is applied again, so the buffers
	// return to the window resolution.
	if(!enable) {
	 m_nWidth = m_width.getValue(); // Make previous window size final.
	 m_nHeight = m_height.getValue();
	 resizeImageOff();
	 this.resizeImageAA();
	}
}

/**
 * Enter or leave the glowing state of the vertices of the current geometry.
 * The vertex display state of the geometry is saved on entering, and the
 * vertex display is only switched if it was not already shown.
 * 
 * @param b -> drawing glows off or on
 */
private void glowVertices(boolean b) {
	// If already in the state is in => exit.
	if(m_bIsGlowingVertices == b) return;
	// If there is no geometry selected => exit.
	if(m_currentGeom == null) return;
	//remember state on exit
	if(b) m_bSaveShowingVertices = m_currentGeom.getState(50);
	m_bIsGlowingVertices = b;
	// If vertices were already shown before glowing began, the vertex display state is left
	// untouched both on entering and on leaving.
	if(m_bSaveShowingVertices)
		return;
	m_currentGeom.setStateFromDisplay(50, m_bIsGlowingVertices);
	m_geomIf.update(null);
	repaint();
}
private void updateCoordFrame(int dim,int space, int proj) {
    if( m_coordFrame==null) {
        PsDebug.warning("missing coordinate frame, must call showFrame(true) before.");
        return;
    }
	m_coordFrame.setAmbientSpace(space);
	m_coordFrame.setAmbientProjection(proj);
	// Nothing is rebuilt when the dimension and polygon count already match; ambient space and
	// projection are still updated every time.
	if(m_coordFrame.getDimOfVertices()==dim 
		&& m_coordFrame.getNumPolygons()==dim)
		return;
	// The frame has vertex 0 as the origin plus one vertex per axis, and each polygon i joins 0 to
	// i+1. For example dim 3 gives 4 vertices and 3 edges. The labels array limits dim to at most
	// 7.
	m_coordFrame.setDimOfVertices(dim);
	m_coordFrame.setNumVertices( dim+1);
	m_coordFrame.setDimOfPolygons(2);
	m_coordFrame.setNumPolygons(dim);
    for(int i=0; i<dim; i++) {
        m_coordFrame.getVertex(i+1).setEntry(i, PvCamera.SIZE/10.);
        m_coordFrame.getVertex(i+1).setName(m_coordFrameLabels[i]);
        m_coordFrame.getPolygon(i).set(0, i+1);
    }
}
/**
 * Check whether the camera interest is shown as a small marker.
 */
public boolean isShowingInterest() {
	return hasPaintTag(68719476736L);
}
/**
 * Control whether to show the camera interest as a small marker.
 */
public void showInterest(boolean show) {
	if(show == isShowingInterest())
		return;
	setPaintTag(68719476736L, show);
	if(show) {
		// The key "camera interes" is checked as it stands, and the interest geometry is kept in
		// m_int. Removal below handles both the key and m_int.
		if(!m_specialGeom.containsKey("camera interes")) {
			PgJvxSrc interest = new PgJvxSrc();
			interest.setDimOfVertices(3);
			interest.setName(PsConfig.getMessage(15026));
			interest.showPolygons(true);
			interest.setGlobalPolygonSize(m_bndBoxSize);
			interest.setGlobalPolygonColor(Color.red.darker());
			interest.setDimOfVertices(3);
			// There are seven vertices: vertex 0 is the centre, and each polygon passes through
			// it, joining one pair of opposite end points to form three crossing lines.
			interest.setNumVertices(7);
			interest.setDimOfPolygons(3);
			interest.setNumPolygons(3);
			interest.getPolygon(0).set( 1, 0, 2);
			interest.getPolygon(1).set( 3, 0, 4);
			interest.getPolygon(2).set( 5, 0, 6);
			m_int = interest;
			addGeometry(m_int, 0, true);
			PvGeometry container= m_scene.getGeometryContainer(m_int);
			// The interest marker is excluded from clipping, so it stays visible outside the clip
			// bounds.
			container.m_bIsClippable= false;
		}
		recomputeInterest();
		updateTransMatrix(true);
	}
	else {
		if(m_specialGeom.containsKey("camera interes")) {
			PgGeometryIf interest= (PgGeometryIf)m_specialGeom.get("camera interes");
			removeGeometry(interest);
			m_specialGeom.remove("camera interes");
		}
		if(m_int!=null) {
			removeGeometry(m_int);
			m_int= null;
		}
	}
	update(this);
}
/** 
 * Control if geometry shall be rendered in a faked stereo look.
 */
public boolean isEnabled3DLook() {
	return hasPaintTag(137438953472L);
}
/**
 * Recompute geometry bounding box.
 * The computation depends on which transformation mode is applied. In geometry transformation
 * mode the bounding box of the current geometry is displayed, otherwise the bounding box
 * of the axes or of all displayed geometries is shown.
 */
protected void recomputeBndBox() {
	// Nothing is done without a registered bounding box geometry, or when the box itself is the
	// current geometry.
	PgJvxSrc bndBox = (PgJvxSrc)m_specialGeom.get("bndbox");
	if(bndBox==null) return;
	// Update only if a geometry other than the bounding box itself is selected.
	if(m_currentGeom != null && m_currentGeom.getGeometry()!=bndBox) {
		PdVector bound[];
		if (getTransformationMode() == 0) {
			if (hasAxes() && !m_axes.isEnabledAutoBounds())	
				bound = m_axes.getBounds();
			else
				bound = m_scene.getBounds();
		}
		else
			bound = m_currentGeom.getBounds();
		if (bound == null) return;
		// Clip to given clip bounds.
		if(isEnabledClipBounds()) {
			for(int i=0; i<3; i++) {
				if( bound[0].getEntry(i) < m_clipBoundMin[i].getValue() )
					bound[0].setEntry(i, m_clipBoundMin[i].getValue());
				if( bound[1].getEntry(i) > m_clipBoundMax[i].getValue() )
					bound[1].setEntry(i, m_clipBoundMax[i].getValue());
			}
		}
		// Recompute scene ratio from bounds.	
		// !! Set Ratio to 1 to get undistorted image.
		if(m_currentCamera.isEnabledSceneRatio()) {
			// The ratio is reset to 1 before getFullBounds so that the bounds are measured
			// undistorted. The ratio is then width/height; for example a 4 by 2 extent gives 2. A
			// zero height gives an infinite or NaN ratio.
			m_currentCamera.setSceneRatio(1.);
			PdVector fullBnds[];
			fullBnds = this.getFullBounds();
			if(fullBnds != null) {
				double width = fullBnds[1].getEntry(0) - fullBnds[0].getEntry(0);
				double height = fullBnds[1].getEntry(1) - fullBnds[0].getEntry(1);
				if(isEnabledBoxRatio()) {
					width *= m_boxRatio.getEntry(0);
					height *= m_boxRatio.getEntry(1);
				}
				m_currentCamera.setSceneRatio(width/height);
			}
		}
		if( bndBox.isShowingBackface())
			bndBox.showBackface(false);
		// Vertices 0 to 3 form the bottom face (min z) and vertices 4 to 7 the top face, in the
		// same order, with 0 at min and 6 at max.
		bndBox.setVertex(0, bound[0]); 
		bndBox.getVertex(1).set(bound[1].m_data[0], bound[0].m_data[1], bound[0].m_data[2]);
		bndBox.getVertex(2).set(bound[1].m_data[0], bound[1].m_data[1], bound[0].m_data[2]);
		bndBox.getVertex(3).set(bound[0].m_data[0], bound[1].m_data[1], bound[0].m_data[2]);
		bndBox.getVertex(4).set(bound[0].m_data[0], bound[0].m_data[1], bound[1].m_data[2]);
		bndBox.getVertex(5).set(bound[1].m_data[0], bound[0].m_data[1], bound[1].m_data[2]);
		bndBox.setVertex(6, bound[1]); 
		bndBox.getVertex(7).set(bound[0].m_data[0], bound[1].m_data[1], bound[1].m_data[2]);
		bndBox.makeElementNormals();
		if(m_scene!=null) {
			PvGeometry bndBoxContainer = m_scene.getGeometryContainer(bndBox);
			if(bndBoxContainer!=null)
				bndBoxContainer.update( bndBox);
		}
	}
}

/**
 * Provide embeddable panel containing axis labels and tick positions.
 * This panel can be used for example in an applet, whereas the external axis panel
 * associated with a frame can be used in an application.
 * The axis panel will only then become active, if this display is currently set to 
 * axes mode.
 * The panel enables to directly edit tick positions and limits.
 */
public PsPanel  getAxisPanel() {
	if(!hasAxes()) 
		createAxes();
	return m_axes.getControlPanel();

}
/**
 * Provide embeddable panel containing axis labels and tick positions.
 * This panel can be used for example in an applet, whereas the external axis panel
 * associated with a frame can be used in an application.
 * The axis panel will only then become active, if this display is currently set to 
 * axes mode.
 * The panel enables to directly edit tick positions and limits.
 * @param axes	Axes to control, 24 for z-axis, 23 for y-axis, otherwise x-axis.
 */
public PsPanel  getAxisPanel(int axes) {
	if(!hasAxes()) 
		createAxes();
	PgRuler rulers[] = m_axes.getAxes();
	int n = 0;
	// Index 2 is the z ruler, 1 the y ruler, and any other value selects the x ruler.
	if(axes == 24) n=2;
	else if(axes == 23) n=1;
	return rulers[n].getControlPanel();
}

//##########################################################################
//## Internal Paint Methods.
/** 
 * Create offscreen buffer according to current window size (m_width, m_height) 
 * and allocate offscreen graphics.  
 * @return false if the window has zero size or the image could not be created, otherwise true.
 */
private boolean resizeImageOff() {
	// Guard against unset size. 
	if(m_nWidth<0 || m_nHeight<0)	
		return true;
	 // Check if pixel size has changed by external resizing.
	if( !((m_widthOff==m_offFac*m_nWidth) && (m_heightOff==m_offFac*m_nHeight)) 
		 || m_imageOff == null) {
		// Allocate new double buffer image.
		m_widthOff   = m_offFac*m_nWidth;
		m_heightOff  = m_offFac*m_nHeight;
		// The stored offscreen size is updated even for a zero-size window, so the image stays
		// null until the size changes.
		if(m_nWidth == 0 || m_nHeight == 0) {
			m_imageOff = null;
			return false;
		}
		/* Resize also camera to resized pixel area. */
		m_currentCamera.resizeImage( m_widthOff, m_heightOff); 
		if(getTransformationMode()!=0)
			m_modelCamera.resizeImage( m_widthOff, m_heightOff); 
		if(isEnabledZBuffer()) {
			assureZBuffer(m_widthOff, m_heightOff);
		}
		if(isEnabledDoubleBuffer() || isEnabledAntiAlias()) {
			m_imageOff = createImage(m_widthOff, m_heightOff);
			if (m_imageOff == null)
				return false;
			m_gOff = m_imageOff.getGraphics();
				// Set initial frame title.
			if(m_currentGeom != null) {
				setFrameTitle(m_currentGeom.getGeometry().getName());
				// Auto-centering runs only once. Fit is called twice because the second fit uses
				// the camera state left by the first; the result is then saved as the reset
				// defaults.
				if(!m_bCentered) {
					m_bCentered=true;
					fit();
					fit();
					center();
					saveCameraDefaults();
					}
				}
			// m_bDrawing marks the initial paint into the new buffer as in progress.
			m_bDrawing = true;
			paintGeom(m_gOff);
			m_bDrawing = false;
		}
	}
 return true;
}
/** 
 * Perform a reset of the settings.  The default settings is what the scene was initialized
 * and centered to.
 */
public void reset() {
 init(m_sceneDefaults);
}
/**
 * Handle mouse clicked message.
 * @param  event  mouse event to process.
 */
public void mouseClicked( MouseEvent event ){ 
 if (event.isPopupTrigger()) {
  showPopupMenu(event);
  return;
 }
}

}
