package jv.viewer;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryListenerIf;
import jv.project.PvLightIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.vecmath.P_Vector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

/**
* Default  3D display for a  viewer  implementation.
* This class contains the visual output of a viewer.
*/
public final class PvDisplay extends Canvas
		implements
		PvDisplayIf,
		Runnable,
		KeyListener,
		MouseListener,
		MouseMotionListener,
		ActionListener,
		Serializable {
	/*-------------------------------------------------------
	*								D A T A
	*------------------------------------------------------*/
	/** Viewer this display belongs to. */
	protected transient PvViewerIf				m_viewer;

	/** Last light panel.
	  * Automated update if light changes
	  */
	protected transient PsPanel					m_lightPanel = null;

	/** Current camera and geometry container handling graphical output. */
	protected PvCamera									m_currentCamera;
	/** Scene container for display info */
	protected PvScene 									m_scene;
	/** Current geometry container */
	protected PvGeometry 								m_currentGeom;
	/** Current geometry interface */
	protected PgGeometryIf								m_geomIf;
	/** True if scene has automatically been centered.*/
	protected boolean									m_bCentered;
	/** Hash table of special geometries. 
	  * Special geometries are not notified to geometry listeners. */
	protected Hashtable									m_specialGeom;

	/** Current major mode. */
	protected int										m_mode = 0;
	/** Camera coupling of geometry center
	  * Alternative to m_currentCamera. */
	protected PvModelCamera 							m_modelCamera;
	/** Vector containing geometry interfaces requiring notification of changes
	 * like adding new geometry or removal. */
	protected transient java.util.Vector				m_geometryListener;
	/** List of pick listeners. */
	protected transient Vector							m_pickListener;
	/** Current pick listener. */
	protected transient PvPickListenerIf				m_pickFocus;
	/** Currently picked vertex, if any; -1 else.*/
	protected int										m_pickedVertex;
	/** Last picked point.*/
	protected PiVector									m_pick;
	/** Last position and first click when lasso mode. */
	protected PiVector									m_markBox;
	/** Last mouse position of mouse positioned over this display, or -1 */
	protected Point										m_mousePos;

	/** Requested height of canvas; same as  size().height if update happend. */
	protected int										m_nHeight = -1;
	/** Reuested width of canvas; same as  size().width if update happend. */
	protected int										m_nWidth = -1;
	/** Working height of display. */
	protected int										m_heightPick;
	/** Working width of display. */
	protected int										m_widthPick;

	/** Are tags enabled at all */ 
	protected boolean									m_bEnableTag;
	/** Is fast anti-alias enabled? */
	protected boolean									m_bIsEnabledFastAA = true;
	/** Last anti-alias state used when fast anti-alias used. */
	protected boolean									m_bSaveEnableAntiAlias;

	/** Working thread for some modes like animation rotation. */
	protected transient Thread							m_thread;


	/*-------------------------------------------------------
	*								P R O T E C T E D
	*------------------------------------------------------*/

	/** True when mouse over this display. */
	protected boolean m_bMouseInside = false;
	/** True when button is down since last click. */
	protected boolean m_bMouseDown = false;
	
	protected boolean	m_bMouseShiftConstraint=false;
		
	private int	xDown;
	private int	yDown;
	private boolean bDrag = false;

	private PvPickEvent			m_currentPick;

	private int 				m_currentElemInd;

	private boolean				m_bIsMousePressed = false;

	private boolean				m_bFirstAfterPick = true;

	private PdVector			m_prevSteer			= new PdVector(3);

	private int 				m_pickedElement		= -1;

	/** Is magnet (nearest vertex search for geometry) temporary on? */
	private boolean	m_bIsShowingMagnetTmp = false;

	private PiVector				m_newElement; 

	/*------------------------------------------------------------------
   *									M E T H O D S
  *------------------------------------------------------------------*/

	/** Add a geometry to display.
	* @param geomIf	the geometry to add.
	* @return		true if successful.
	*/
	private boolean	addGeometry(PgGeometryIf geomIf, int drawingOrder, boolean isSpecial) {
		// A null geometry is rejected. A geometry that is already a member counts as success and
		// is not added again.
		if(geomIf==null) {
			PsDebug.warning("missing geometry.");
			return false;
		}
		// check if already member
		if(containsGeometry(geomIf))
			return true;
		// The geometry learns of this display before its container is created and added to the
		// scene.
		geomIf.addDisplay(this);
		PvGeometry geom = new PvGeometry(geomIf.getDimOfVertices());
		geom.setDrawingOrder(drawingOrder);
		geom.setDisplay(this);
		geom.setGeometry(geomIf);
		geom.setSpecial(isSpecial);
		
		// add geometry to scene; 
		m_scene.addGeometry(geom);

		if(m_scene.m_numGeometries == 0 && isSpecial) {
		}
		// Only the first non-special geometry is selected automatically. It centers the scene just
		// once, and the camera defaults are saved only if fit() succeeds.
		if(m_scene.m_numGeometries == 1 && !isSpecial) {
			// automatically select first added geometry
			selectGeometry(geomIf);
			if(!m_bCentered && fit()) {
				m_bCentered = true;
				// set homes of cameras
				saveCameraDefaults();
			}
		}
		// Listeners are not told about geometries registered in m_specialGeom.
		if(m_geometryListener!=null && !m_specialGeom.contains(geomIf)) {
			Enumeration e = m_geometryListener.elements();
			while(e.hasMoreElements()) {
				PvGeometryListenerIf listener = 
						(PvGeometryListenerIf) (e.nextElement());
				listener.addGeometry(geomIf);
			}
		}
		// Special geometries never trigger a depth-buffer check.
		if(!isSpecial)
			checkIfZBufferIsRequired();
		return true;
	}
	public boolean	isEnabledTags() {
		return m_bEnableTag;
	}
	/*-------------------------------------------------------
	*							C A M E R A S
	*------------------------------------------------------*/
	/** Set a rotation speed.
	  * @param dVector  vector to rotate around.
	  * @param dAngle   angle to rotate.
	  */
	public void	setAutoRotation(PdVector dVector, double dAngle) {
		// If no rotation can be built, both inverses are left as they are.
		if(!PuReflect.makeRotation(m_currentCamera.m_incrView,dVector,dAngle))
			return;
		// Mode 0 rotates the view. Otherwise the inverse goes to the model camera. The rotation is
		// orthogonal, so its transpose is its inverse.
		if(getTransformationMode()==0) {
			// inverse of the rotation is its transpose
			m_currentCamera.m_incrViewInv.transpose(m_currentCamera.m_incrView);
		} else {
			m_modelCamera.m_incrModelInv.transpose(m_currentCamera.m_incrView);
		}
	}
	/*--------------------------------------------------------------------
	* 				E V E N T   O R I E N T E D   M E T H O D S
	*-------------------------------------------------------------------*/
	/**
	 * Check whether the mouse position differs from the last one.
	 * @param mouseX  x-coordinate of mouse position.
	 * @param mouseY  y-coordinate of mouse position.
	 * @return true if mouse position changed.
	 */
	protected boolean updatePosition(int mouseX, int mouseY) {
		// An empty pick image never counts as a position change.
		if(m_widthPick==0 || m_heightPick==0)
			return false;
		if(m_mousePos.x == mouseX && m_mousePos.y == mouseY)
			return false;
		return true;
	}
	/** Handle the mouse-down event.
	 * @param	event	passed mouse event.
	*/
	public void mousePressed(MouseEvent event) {
		m_bIsMousePressed	= true;

		if(m_currentGeom!=null) {

			// Show URL content
			if(hasPaintTag(1099511627776L)) {
				String sURL = null;
				switch(m_currentGeom.getType()) {
					case 31:
					case 32:
						// The vertex URL takes priority over the polygon or element URL.
						if((m_pickedVertex > -1) && 
							(m_currentGeom.getVertex(m_pickedVertex).getURL()!=null))
								sURL = m_currentGeom.getVertex(m_pickedVertex).getURL();
						else if((m_pickedElement > -1) && 
							(m_currentGeom.getPolygon(m_pickedElement).getURL()!=null))
								sURL = m_currentGeom.getPolygon(m_pickedElement).getURL();
						break;
					case 33:
						if((m_pickedVertex > -1) && 
							(m_currentGeom.getVertex(m_pickedVertex).getURL()!=null))
								sURL = m_currentGeom.getVertex(m_pickedVertex).getURL();
						else if((m_pickedElement > -1) && 
							(m_currentGeom.getElement(m_pickedElement).getURL()!=null))
							sURL = m_currentGeom.getElement(m_pickedElement).getURL();
					break;
					// Any other geometry type leaves the whole press unhandled.
					default:
						PsDebug.warning("unknown geometry type");
						return;
				}
				if(sURL==null)
					return;

				// Outside an applet the URL is passed to an external program. Inside an applet it
				// is shown through the applet context. In both cases a failure silently ends the
				// press.
				if(PsConfig.isApplication()
						|| PsConfig.getApplet() == null) {
					Runtime rt = Runtime.getRuntime();
					try {
						// pass the URL as a single argument
						rt.exec(new String[] {"iexplore", sURL});
					} catch (IOException e) {
						return;
					}
				} else {
					URL url;
					try {
						url = new URL(sURL);
						PsConfig.getApplet().getAppletContext().
												showDocument(url,"_blank");
					} catch (MalformedURLException e) {
						return;
					}
				}
			}

			// Remove magnet tag
			if((isShowingMagnet()||m_bIsShowingMagnetTmp) 
							&& m_pickedVertex>-1 
							&& m_currentGeom.hasTagVertex(m_pickedVertex,12)) {
				m_currentGeom.releaseVertex(m_pickedVertex,12);
				repaint();
			}
		
		}
		m_currentPick		= null;
		m_currentElemInd	= -1;

		// The popup trigger consumes the press before any camera or pick handling.
		if(event.isPopupTrigger()) {
			showPopupMenu(event);
			return;
		}
		// Anti-aliasing is switched off while the mouse is down and its previous state is kept in
		// m_bSaveEnableAntiAlias.
		if(m_bIsEnabledFastAA && isEnabledAntiAlias()) {
			boolean bEnableAntiAlias = isEnabledAntiAlias();
			if(bEnableAntiAlias) {
				setEnabledAntiAlias(false);
				m_bSaveEnableAntiAlias = bEnableAntiAlias;
			}
		}
		m_bFirstAfterPick		= true;
		m_bMouseShiftConstraint	= false;

		m_pickedVertex = -1;
		bDrag = false;

		if(m_viewer != null && m_viewer.getDisplay() != this) {
			m_viewer.selectDisplay(this);
		}
		// event coordinates are untransformed screen coordinates
		int mouseX = event.getX();
		int mouseY = event.getY();
		
		// check if mouse click inside of canvas 
		if(!m_bMouseInside 
				|| m_widthPick == 0 
				|| m_heightPick == 0
				|| mouseX < 0 || mouseY < 0 
				|| m_widthPick <= mouseX || m_heightPick <= mouseY) 
			return;
		m_mousePos.x = mouseX;
		m_mousePos.y = mouseY;
		m_bMouseDown = true;
		xDown = mouseX;
		yDown = mouseY;
		// The lasso box starts as a degenerate rectangle at the press point.
		m_markBox.m_data[0] = mouseX;
		m_markBox.m_data[1] = mouseY;
		m_markBox.m_data[2] = mouseX;
		m_markBox.m_data[3] = mouseY;
		
		// A running thread is stopped by a press unless the major mode is 18.
		if(m_thread != null && getMajorMode() != 18) {
			stop();
		}

		// if select mode is activated then find the nearest intersection 
		if(event.isControlDown() 
				|| isEnabledDirectSelect()
				|| m_mode == 2) { 
			// only geometries of this display can be selected
			PvGeometry geoms[] = getAllGeometryContainers();
			if(geoms==null || geoms.length==0) {
				return;
			}
			// One slot per geometry container, filled with Double.MAX_VALUE to mean "no
			// intersection".
			PdVector hit	= new PdVector(geoms.length);
			PdVector horHit	= new PdVector(geoms.length);
			hit.setConstant(Double.MAX_VALUE);
			horHit.setConstant(Double.MAX_VALUE);
			int minIndex 	= 0;
			double tmp;

			for(int currentIndex = 0; currentIndex < geoms.length; currentIndex++) {
				// for visible geometries only
				if(!geoms[currentIndex].isVisible()) 
					continue;
				PvPickEvent curPick;
				// The pick ray is rebuilt for each geometry because getModelFromWorld transforms
				// the points in place into that geometry's model frame.
				PdVector pointOnLine[] = getWorldFromPickPos(mouseX, mouseY, 
					(int) (PvCamera.SIZE * PvCamera.Z_STRETCH));
				getModelFromWorld(geoms[currentIndex], pointOnLine[0], pointOnLine[1]);
				// Only the first three coordinates are kept for the intersection; the direction is
				// normalized so the reported distances are comparable across geometries.
				pointOnLine[0].setSize(3);
				pointOnLine[1].setSize(3);
				pointOnLine[1].normalize();
				curPick	= geoms[currentIndex].getGeometry().intersectionWithLine(pointOnLine[0], pointOnLine[1]);
				if(curPick != null) {
					double distToLine	= curPick.getDistance();
					double horDistToLine= curPick.getHorDistance();
					// if select geoms[currentIndex] is closer to the viewer
					if(horDistToLine < (tmp = horHit.min())-1.0E-10) {
						minIndex	= currentIndex;
						m_currentPick = curPick;
					}
					// if horizontal distances are almost equal compare the distances
					else if(horDistToLine < tmp+1.0E-10) {
						for(int otherStackInd = 0; otherStackInd < currentIndex; otherStackInd++) {
							if(hit.getEntry(otherStackInd) < tmp+1.0E-10) {
								if(distToLine < hit.getEntry(otherStackInd)) {
									minIndex	= currentIndex;
									m_currentPick = curPick;
								}
							}
						}
					}
					// Entries are written only after the comparison, so a geometry is never
					// compared with its own values; geometries without a hit stay at
					// Double.MAX_VALUE.
					hit.setEntry(currentIndex, distToLine);
					horHit.setEntry(currentIndex, horDistToLine);
				}
			}
			// in select mode only the current pick is kept
			if(m_mode == 2) {
				return;
			}
			// select geometry with minimal distance
			if(!isEnabledDirectSelect()) {
				// minIndex starts at 0, so if nothing was hit its entry is still Double.MAX_VALUE
				// and no geometry is selected.
				if(hit.getEntry(minIndex) != java.lang.Double.MAX_VALUE) {
					if(selectGeometry(geoms[minIndex].getGeometry())) {
						update(this);
					}
				}
			} // with direct select a click beside all geometries returns to view transformation
			else {
				if(hit.getEntry(minIndex) != java.lang.Double.MAX_VALUE) {
					if(getTransformationMode() != 1) {
						setTransformationMode(1);
					}
					if(selectGeometry(geoms[minIndex].getGeometry())) {
						update(this);
					}
				} else if(getTransformationMode() != 0) {
					setTransformationMode(0);
					update(this);
				}
			}
		}
		// start camera movement
		m_currentCamera.mousePressed(mouseX, mouseY);
		if(getTransformationMode() != 0) {
			if(m_mode == 0) {
				if(isEnabledDirectSelect() && m_currentGeom!=null) {
					m_modelCamera.m_xGeometryCenter = m_currentGeom.m_centerTrans.m_data[0];
					m_modelCamera.m_yGeometryCenter = m_currentGeom.m_centerTrans.m_data[1];
				} else {
					// Without direct select the rotation center is the pixel center of the
					// display, rounded. For example, a width of 301 gives 150.
					m_modelCamera.m_xGeometryCenter =  (int) (m_widthPick/2+0.5);
					m_modelCamera.m_yGeometryCenter = (int) (m_heightPick/2+0.5);
				}
			}
			m_modelCamera.mousePressed(mouseX, mouseY);
	
		}
		updateCameraListener(101);
		// pick a vertex or add a new one
		if(m_mode == 13 || m_mode == 16) {
			if(m_currentGeom==null)
				return;
			m_pickedVertex = m_currentGeom.pickVertex(
						pick2Offscreen(mouseX, mouseY), 1);

			if(m_pickedVertex==-1) {
				// add a new vertex. get world coordinates of pickpoint at z=0
				PdVector pos[] = getWorldFromPickPos(mouseX, mouseY,0);
				getModelFromWorld(m_currentGeom, pos[0], pos[1]);
				// if geometry is 2D project world point to the base plane of the display.
				if(m_currentGeom.getDimOfVertices() == 2)
					projectBaseToGeometry(pos[0], pos[1]);
				m_pickedVertex = m_currentGeom.addGeometryVertex(pos[0]);
				// tag the new vertex
				if(m_mode == 16) {
					m_currentGeom.setTagVertex(m_pickedVertex, 1);
				}
				PsDebug.showStatus(PsConfig.getMessage(31022)+"["
				                   +m_pickedVertex+"] = ("+pos[0].m_data[0]+","+pos[0].m_data[1]
				                   +","+pos[0].m_data[2]+","+pos[0].m_data[3]);
			} else
				m_pick.copyArray(m_currentGeom.m_vertexTrans[m_pickedVertex]);
			// add vertex index to current new element if any
				if(m_newElement!=null)
				{
					// A vertex is never added twice to the element being built; a duplicate ends
					// the press before the geometry update.
					if(m_newElement.getIndexOf(m_pickedVertex)!=-1)
					{
						PsDebug.warning("vertex already contained in new element, ind = "+
						String.valueOf(m_pickedVertex));
						return;
					}
					else
						m_newElement.addEntry(m_pickedVertex);		
				}
		
			if(m_geomIf!=null)
				m_geomIf.update(m_geomIf);

			if(isShowingAxes())
				recomputeAxes(); // set new geometry dimensions
			// show the picked vertex
			repaint();
			return;
		}
		// pick a vertex and notify the pick listeners
		if(m_mode == 5) {
			if(m_currentGeom==null)
				return;
			m_pickedVertex = m_currentGeom.pickVertex(
						pick2Offscreen(mouseX, mouseY), 11);

			if(m_pickedVertex==-1)
				return;
			m_pick.copyArray(m_currentGeom.m_vertexTrans[m_pickedVertex]);
			PdVector vertex = m_currentGeom.getVertex(m_pickedVertex);
			// The focused pick listener, if set, is the only one notified; otherwise all listeners
			// are.
			if(m_pickFocus != null) {
				m_pickFocus.pickVertex(m_geomIf, m_pickedVertex, vertex);
			} else if(m_pickListener != null) {
				Enumeration e = m_pickListener.elements();
				while(e.hasMoreElements()) {
					PvPickListenerIf listener = (PvPickListenerIf) (e.nextElement());
					listener.pickVertex(m_geomIf, m_pickedVertex, vertex);
				}
			}
			repaint();
			return;
		}

		if(m_mode == 6) {
			if(m_pickListener==null || m_pickListener.size() == 0) {
				return;
			}
			PvPickEvent pick = getPickEvent(mouseX, mouseY);
			if(pick==null) {
				PsDebug.warning("missing pick event");
				return;
			}
			if(m_pickFocus != null) {
				m_pickFocus.pickInitial(pick);
			} else if(m_pickListener != null){
				Enumeration e = m_pickListener.elements();
				while(e.hasMoreElements()) {
					PvPickListenerIf listener = 
						(PvPickListenerIf) (e.nextElement());
						listener.pickInitial(pick);
				}
			}
			return;
		}
		if(m_mode == 8) {
			if(m_pickListener==null || m_pickListener.size()==0) {
				return;
			}
			PvPickEvent pick = getPickEvent(mouseX, mouseY);
			if(pick==null) {
				PsDebug.warning("missing pick event");
				return;
			}
			if (m_pickFocus != null) {
				m_pickFocus.pickDisplay(pick);
			} else if(m_pickListener != null) {
				Enumeration e = m_pickListener.elements();
				while(e.hasMoreElements()) {
					PvPickListenerIf listener = (PvPickListenerIf) (e.nextElement());
					listener.pickDisplay(pick);
				}
			}
			return;
		}
		// set or clear the flag of the picked element
		if(m_mode==10 || m_mode==11) {
			if(m_currentGeom==null)
				return;
			PvPickEvent pick = getPickEvent(mouseX, mouseY);
			if (pick==null) {
				PsDebug.warning("missing pick event");
				return;
			}
			// Picks on any geometry other than the current one are ignored.
			if(m_currentGeom.getGeometry() != pick.getGeometry())
				return; // don't pick at all
			m_currentElemInd = pick.getElementInd();

			if(m_currentElemInd==-1)
				return;

			switch(m_currentGeom.getType())
			{
			case 32:
				P_Vector poly = m_geomIf.getPolygon(m_currentElemInd);
				if(poly==null)
					return;
				// Because && binds tighter than ||, tags 12 or 11 are cleared in both modes. Tag 1
				// is cleared only in mode 11.
				if(m_mode==11 && poly.hasTag(1)
					|| poly.hasTag(12)
					|| poly.hasTag(11)) {
						poly.clearTag(1);
						poly.clearTag(12);
						poly.clearTag(11);
						m_currentElemInd = -1;
						break;
				}
				if(m_mode==10 && !poly.hasTag(1)) {
							poly.setTag(1);
							m_currentElemInd = -1;
				}
				break;
			case 33:
				P_Vector element = m_geomIf.getElement(m_currentElemInd);
				if(element==null)
					return;

				if(m_mode==11 && element.hasTag(1)
					|| element.hasTag(12)
					|| element.hasTag(11)) {
					element.clearTag(1);
					element.clearTag(12);
					element.clearTag(11);
					m_currentElemInd = -1;
					break;
				}
				if(m_mode==10 && !element.hasTag(1)) {
					element.setTag(1);
					m_currentElemInd = -1;
				}
				break;
			default:
				PsDebug.warning("unknown geometry type");
				return; 
			}
			m_geomIf.update(m_geomIf);
			bDrag = false;
			repaint();
			return;
		}
		if(m_mode == 18) {
			m_prevSteer.setConstant(0.);
			if(m_currentCamera==null) {
				return;
			}
		}
	}
	/** Store default positions of all cameras for later reset. */
	public void	saveCameraDefaults() {
		if(m_currentCamera==null)
			return;
		m_currentCamera.saveAsDefault();
	}

	/** Resize the pick image and store new extends. */
	private void resizeImagePick() {
		// Negative requested sizes mean no size has been requested yet; an unchanged size skips
		// the camera resize.
		if(m_nWidth<0 || m_nHeight<0)
			return;
		if(m_widthPick==m_nWidth && m_heightPick==m_nHeight)
			return;
		m_widthPick = m_nWidth;
		m_heightPick = m_nHeight;
		m_currentCamera.resizeImagePick(m_widthPick,m_heightPick);
		// The model camera is resized only while it is in use.
		if(getTransformationMode()!=0)
			m_modelCamera.resizeImagePick(m_widthPick,m_heightPick);
	}
	/*-------------------------------------------------------
	*							L I G H T S
	*------------------------------------------------------*/

	/** Remove all light sources currently used. */
	public void removeLights() {
		PvLightIf lightSet[] = getLights();
		if(lightSet==null || lightSet.length==0)
			return;
		for(int i=0; i<lightSet.length; i++)
			removeLight(lightSet[i]);
	}
	/** Set or remove the integer pick tag, if true set it */
	public void setEnabledIntegerPick(boolean bEnable) {
		setPaintTag(1073741824L,bEnable);
	}

	/** Create the default lights. */
	protected void createDefaultLights() {
		// Existing lights are removed first, so repeated calls do not stack lights.
		removeLights();

		PvLight hdl = new PvLight(this,5);
		hdl.setName(PsConfig.getMessage(24415));
		hdl.setColor(Color.white);
		hdl.setIntensity(0.8);
		hdl.setPosition(0.0, 0.0, 10.0);
		hdl.setInterest(0.0, 0.0, 9.0);
		hdl.setVisible(false);
		addLight(hdl);

		PvLight l = new PvLight(this,6);
		l.setName(PsConfig.getMessage(24416));
		l.setColor(Color.white);
		l.setIntensity(0.3);
		l.setPosition(0.0, 0.0, 10.0);
		l.setInterest(0.0, 0.0, 9.0);
		l.setVisible(false);
		addLight(l);
		// update light panel
		if(m_lightPanel!=null) {
			m_lightPanel.update(this);
		}
		l.update(l);
	}


	/** Convert a world coordinate to the correspondent screen 
	 * coordinate in viewer coordinates
	 * @param  world point in world coordinates
	 * @return 3D viewer coordinates of world point.
	 */
	private int[] getOffscreenFromWorld(PdVector world) {
		PdVector tmp = PdVector.copyNew(world);
		int size = tmp.getSize();
		// Vectors shorter than 4 are padded with zeros and given w = 1 so the 4x4 camera matrix
		// applies; a 3D point (x,y,z) becomes (x,y,z,1).
		if(size != 4) {
			tmp.setSize(4);
			for(int i=size;i<4;i++)
				tmp.setEntry(i,0.0);
			tmp.setEntry(3,1.0);
		}
		tmp.leftMultMatrix(m_currentCamera.m_trans);
		// Only a projective result (w != 1) is divided through; all four entries are scaled, so w
		// itself ends at 1. For example (4,2,6,2) becomes (2,1,3,1).
		if(tmp.m_data[3] != 1.) {
			for(int i=0;i<4;i++)
				tmp.m_data[i] /= tmp.m_data[3];
		}
		// The fractional part is truncated toward zero, so 2.9 becomes 2 and -0.5 becomes 0.
		return new int[] {(int)tmp.getEntry(0), (int)tmp.getEntry(1), (int)tmp.getEntry(2)};
	}
	



}
