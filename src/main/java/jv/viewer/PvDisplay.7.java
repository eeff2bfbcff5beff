package jv.viewer;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryListenerIf;
import jv.project.PvLightIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public final class PvDisplay extends Canvas
 implements PvDisplayIf, Runnable,
					KeyListener, MouseListener, MouseMotionListener, ActionListener, Serializable {

	// The parent of this display.
	protected transient	PsUpdateIf		m_parent;

	// The viewer of this display.
	protected transient	PvViewerIf				m_viewer;

	// All lights of this display, mapped by name.
	protected			Hashtable				m_light;

	// The currently selected light.
	protected			PvLight					m_currentLight;

	// Panel of the lights.
	protected transient	PsPanel					m_lightPanel = null;

	// The scene to display.
	protected			PvScene					m_scene;
	
	// The currently selected camera in this display.
	protected			PvCamera				m_currentCamera;

	// Info panel of this display.
	protected transient	PsPanel					m_infoPanel = null;

	// The currently selected geometry of this display.
	// This is the geometry container of the geometry below.
	protected			PvGeometry				m_currentGeom;

	// The represented geometry of the current geometry container.
	// Gives access to geometries of unknown type, but not to their PvGeometry settings.
	protected			PgGeometryIf			m_geomIf;
	
	// Whether the pointer is inside the canvas.
	protected boolean m_bMouseInside = false;
	
	// Whether the scene should be updated with each change.
	protected boolean m_bIsEnabledUpdate;
	
	// Special geometries added to the scene, such as lights, mapped by name.
	protected Hashtable		m_specialGeom;

	// Currently selected model camera.
	// Defines the positioning and orientation of selected geometry.
	protected PvModelCamera m_modelCamera;

	// Dimension of ambient space.
	protected int m_ambientDim;
	
	// Indicates in which space the ambient transform of the current geometry operates.
	protected int m_ambientSpace = 3;

	// A vector of all listeners of PvDisplay.
	protected transient Vector					m_geometryListener;
	
	// A vector of all listeners of PvDisplay picks.
	protected transient Vector					m_pickListener;
	
	// Pick listener with focus; if set, it is informed instead of all other pick listeners.
	protected transient PvPickListenerIf		m_pickFocus;

	// Picked vertex of the current geometry.
	protected 	    	int						m_pickedVertex;

	// Image fit to be applied.
	protected			int						m_backgroundImageFit;
	
	// Size of paint Rectangle.
	protected int						m_nHeight = -1;	
	protected int						m_nWidth  = -1;

	protected long								m_sceneFlags;
	protected boolean							m_bEnableTag;		// Mouse over to display tag.

	// Thread running the scene rotation.		
	protected transient	Thread					m_thread;
	protected			boolean					m_bDrawing = false;	// Whether thread is drawing, i.e. painting.

	// Whether only ambient or world equivalent of mouseShift is constrained along a singular direction.
	private   			int						m_mouseShiftConstraint;
	
	// Sleep time between two animation frames.
	protected 			PuInteger				m_sleep;

	// Whether to display period and fps.
	protected boolean m_bFpsEnabled = false;

	// The time period in seconds to compute average fps count.
	private long m_period = 2;
	// Temporary counter to count frames in process.
	private int m_pCount;

	// Font for info text.
	private	Font						m_infoFont;

	// Proportion of sides of data box, 	i.e. the distances between boxes opposite faces
	//										in the first, second and third coordinate directions.
	protected PdVector					m_defBoxRatio;
	protected PdVector					m_boxRatio;
	protected int						m_defClipBoundsType = 0;
	protected int						m_clipBoundsType;

	// Default scene bounds, that are displayed, i.e. outside of which the object is clipped.
	// The [0]-entries are the minimum, the [1]-entries are the maximum bounds in the corresponding
	// space x,y, and z-direction.
	protected PuDouble[]				m_clipBoundMin;
	protected PuDouble[]				m_clipBoundMax;
	
	// Axes.
 	protected		    PgAxes 					m_axes;

	// All existing displays (only needed when all views are showing)
	protected transient	PvDisplay[]				m_allDisp;

	private PdVector			m_prevSteer	= new PdVector(3);
	double speed = .01;
	double fps = 0;


	// Switches on/off depth cueing.
	public void showDepthcue(boolean b) {
		setPaintTag(4194304L, b);
	}

	// Shows/hides the background image.
	public void showBackImage(boolean b) {
		showBackgroundImage(b);
	}

	/**
	* Sets the file of the background image.
	* 
	* @param file file of the image used in background.
	* 
	*/
	public void setBackgroundImage(String file) {
		setBackgroundImageFile(file);
	}

	// Determines if a painting tag of the motion is set.
	public boolean hasPaintTag(long tag) {
		if((m_sceneFlags & tag) == 0L)
			return false;
		return true;
	}

	public boolean isShowingAxes() {
		return hasPaintTag(1024L);
	}

	/**
	 * Switches on/off axes creation.
	 */
	public void showAxes(boolean showAxes) {
		// Calling with the current state does nothing and triggers no update.
		if (showAxes == isShowingAxes())
			return;
		setPaintTag(1024L,showAxes);
		// The tag is set before the axes are registered, so axes created here are registered while
		// the display already reports that it is showing them.
		if (showAxes) {
			if (!hasAxes())
				createAxes();
			// Add axes to scene.
			registerAxes();
		} else {
			// Remove axes from scene.
			unregisterAxes();
		}
		update(this);
    }

	/**
	* Returns current axes or null.
	*/
	public PgAxes getAxes() {
		return m_axes;
	}

	/**
	* Sets axes.
	*/
	public void setAxes(PgAxes axes) {
		if (m_axes == axes) // No update of view necessary.
			return;
		
		if (m_axes!=null) {
			unregisterAxes();
			m_axes = null;
		}		
		
		// If the old axes were unregistered above, m_axes is already null at this point, so only
		// showAxes(false) takes effect in this branch.
		if (axes==null) {
			showAxes(false);
			if (m_axes!=null) {
				m_axes.setDisplay(null);
				m_axes = null;
			}
		} else {
			m_axes = axes;
			axes.setDisplay(this);

			registerAxes();
			recomputeAxes();
			return;
		}
	}

	/**
	 * Return number of lights.
	 * @return number of lights in this display.
	 */
	public int getNumLights() {
		if (m_light == null) return 0;
		return m_light.size();
	}

	// Returns the ambient space, synchronized with the current geometry.
	public int getAmbientSpace() {
		// If its buddy space has changed than update.
		if (m_currentGeom != null && m_ambientSpace != m_currentGeom.getAmbientSpace())
			setAmbientSpace(m_currentGeom.getAmbientSpace());
		return m_ambientSpace;
	}

	// Sets ambient space and its dimension.
	public void setAmbientSpace(int ambientSpace) {
		// Propagate to its geometry.
		if (m_currentGeom!=null && m_currentGeom.getAmbientSpace() != ambientSpace) {
			m_currentGeom.setAmbientSpace(ambientSpace);
			if (m_geomIf!=null)
				m_geomIf.setAmbientSpace(ambientSpace);
		}
		
		// Set dimension.
		switch (ambientSpace) {
			case 0:
				m_ambientDim = 1;
				break;
			case 1:
			case 2:
				m_ambientDim = 2;
				break;
			case 6:
			case 7:
			case 8:
				m_ambientDim = 4;
				break;
			case 9:
			case 10:
			case 11:
				m_ambientDim = 5;
				break;
			default:
				m_ambientDim = 3;
				break;
		}
		m_ambientSpace = ambientSpace;
	}

	/** Creates three default lights at coordinate axes.
	 * 
	 */
	protected void createMathematicaLights () {
		// Delete previous lights.
		removeLights();
		
		// Create new light.
		PvLight light = new PvLight(this, 1);
		light.setName(PsConfig.getMessage(24258));
		light.setColor	(Color.red);
		light.setPosition	(2.0, 0.0, 2.0);
		light.setInterest(0.0, 0.0, 0.0);
		light.setVisible(false);
		addLight(light);

		// Create new light.
		light = new PvLight(this, 1);
		light.setName(PsConfig.getMessage(24259));
		light.setColor	(Color.green);
		light.setPosition	(2.0, 2.0, 2.0);
		light.setInterest(0.0, 0.0, 0.0);
		light.setVisible(false);
		addLight(light);

		// Create new light.
		light = new PvLight(this, 1);
		light.setName(PsConfig.getMessage(24260));
		light.setColor	(Color.blue);
		light.setPosition	(0.0, 2.0, 2.0);
		light.setInterest(0.0, 0.0, 0.0);
		light.setVisible(false);
		addLight(light);

		// Update light panel.
		if (m_lightPanel!=null)
			m_lightPanel.update(this);
		// Only the last light created is updated explicitly.
		light.update(light);
	}
	
	public void setEnabledUpdate(boolean o) {
		m_bIsEnabledUpdate = o;
	}

	/** Transforms vectors from world in geometry oriented coordinates.
	 * The given vectors are changed in place.
	 */ 
	private void getModelFromWorld(PvGeometry geomC, PdVector vDst, PdVector aDst) {
		if (geomC==null)
			return;
		getModelFromWorld(geomC.getGeometry(), vDst, aDst);
	}
	/** Transforms vectors from world in geometry oriented coordinates.
	 * The given vectors are changed in place.
	 * If homogeneous coordinates are shown, the entries of the first vector
	 * are rounded to integer values.
	 */ 
	private void getModelFromWorld(PgGeometryIf geom, PdVector vDst, PdVector aDst) {
		if (geom==null)
			return;
		if (geom.hasModelMatrix()) {
			// The inverse of the model matrix maps world coordinates back into model coordinates,
			// and both vectors are transformed in place by it.
			PdMatrix mat = new PdMatrix(4);
			mat.invert34(geom.getModelMatrix());
			if (vDst!=null)
				vDst.leftMultMatrix(mat);
			if (aDst!=null)
				aDst.leftMultMatrix(mat);
		}
		
		// When this paint tag is set, every entry of vDst is rounded to the nearest integer; this
		// step dereferences vDst without a null check, so callers must pass a non-null first
		// vector whenever the tag can be set.
		if (hasPaintTag(1073741824L)) {
			int len = vDst.getSize();
			for (int i = 0; i < len; i++) {
				vDst.setEntry(i, Math.rint(vDst.getEntry(i) ));
			}
			return;
		}
	}

	/**
	 * Return array of all draw able geometries.
	 * @return all geometries in this scene.
	 */
	public PgGeometryIf[] getGeometries	() {
		// Get containers.
	  PvGeometry[] cont = getGeometryContainers();
	  // An empty scene gives null rather than an empty array.
	  if (cont==null || cont.length==0) return null;
	  PgGeometryIf[] geom = new PgGeometryIf[cont.length];
	  if (geom==null || geom.length==0) return null;
	  for (int i=0; i<cont.length; i++)
		  geom[i] = cont[i].getGeometry();
	  return geom;
	 }

	public boolean isEnabledClipBounds() {
		return hasPaintTag(4294967296L);
	}

	// Draws the detail of the picked vertex.
	private void drawDetail(Graphics g2,
												int x, int y,	// start point for string display.
												int scale		// full scale multiplicator for all horizontal and vertical sizes.
												) {
		if (m_currentGeom == null)
			return;
					
		// Compute full resolution sizes.
		int		w 		= m_nWidth*scale;
		int		h 		= m_nHeight*scale;
		x = x*scale; y = y*scale;
			
		int	vIndex, n;
		// The pick position is scaled to full resolution before it is mapped to offscreen
		// coordinates, and a different hit releases the vertex picked before it.
		vIndex = m_currentGeom.pickVertex(pick2Offscreen(x, y), 12);
		if (vIndex!=m_pickedVertex) {
			m_currentGeom.releaseVertex(m_pickedVertex, 12);
			m_pickedVertex = vIndex;
		}
		// Get vertex detail and display.
		if (m_pickedVertex == -1) // Nothing picked.
			return;
		
		String s = "";
		P_Vector v = m_currentGeom.getVertex(m_pickedVertex);
		if (hasPaintTag(1099511627776L)) { // Add its URL if requested.
			String str = v.getURL();
			if (str!=null && str.length()>0)
				s += PsConfig.getMessage(24417)+str+"\n";
		}
		if (hasPaintTag(549755813888L)) { // Add its detail if requested.
			String str = v.getDetail();
			if (str!=null && str.length()>0)
				s += PsConfig.getMessage(24418)+str+"\n";
		}
				
		if (PuString.isEmpty(s)) // No detail displayed then return.
			return;
		
		// Remove trailing line break.
		if (s.endsWith("\n"))
			s = s.substring(0,s.length()-1);
			
		// Break text lines.
		String[] sArr = PuString.splitString(s, 25);
		
		g2.setFont(m_infoFont);
		FontMetrics metr = g2.getFontMetrics();
		int fontHeight	= metr.getHeight(); // Height of lines for text. 
		// The box is at least 25 digit widths wide, which matches the split length of 25 used
		// above, and it grows to fit the longest line.
		int	boxWidth 	= 25*metr.charWidth('0'); // Width of display window.
		for (n=0; n<sArr.length; ++n)
			boxWidth = Math.max(boxWidth, metr.stringWidth(sArr[n]));
		int dOffsetX = 7*scale; // Some offset of displayed square box for tooltip.
        int dOffsetY = 7*scale;
        int delta    = 3*scale; // Some distance of displayed text from box.		
		// The box is shifted left and up so that it stays inside the canvas, including the offset
		// and a margin of 5 units of scale.
		x = Math.min(x, w - boxWidth - 2*delta - dOffsetX - 5*scale);
		y = Math.min(y, h - sArr.length*fontHeight - 2*delta - dOffsetY - 5*scale);
			
			// Display detail.

		g2.setColor(Color.white);
		g2.fillRect(x+dOffsetX, y+dOffsetY, boxWidth+2*delta, sArr.length*fontHeight+delta);
		g2.setColor(Color.black);
		for (n=0; n<sArr.length; ++n) {
			g2.drawString(sArr[n], x+dOffsetX+delta, y+dOffsetY-delta + (n+1)*fontHeight);
		}
	}

	// Tests existence of geometry listener.
	public boolean hasGeometryListener(PvGeometryListenerIf listener) {
		if (m_geometryListener==null)
			return false;
		return m_geometryListener.contains(listener);
	}

	//  Removes a geometry listener from the list of listener.
	public boolean removeGeometryListener(PvGeometryListenerIf listener) {
		if (m_geometryListener==null)
			return false;
		return m_geometryListener.removeElement(listener);
	}

	// Adds pick listener to list. Allows more than one listener.
	public void addPickListener(PvPickListenerIf listener) {
		if (m_pickListener==null)
			m_pickListener = new Vector();
		else if (hasPickListener(listener)) {
			PsDebug.warning("listener = "+listener.getName()+" of listener already used.");
			return;
		}
		m_pickListener.addElement(listener);
	}
	
	// Informs pick listeners about marked or unmarked vertices.
	private void informMarkListener(boolean bMarking,
					PgGeometryIf geom,	// geometry which contains the marked vertices.
					PiVector markBox		// mark box with info of marked points and lines.
					) {
							
		// Compose picking event.
		PvPickEvent pe =  new PvPickEvent(3);
		pe.setGeometry(geom);
		// The mark box is passed both as it is and converted to world coordinates, so listeners
		// get both forms.
		pe.setMarkBox(markBox);
		pe.setMarkBoxWorld(markBox2World(markBox));

		// Check if some notification listeners are set.
		if (m_pickFocus != null) {
			if (bMarking)
				m_pickFocus.markVertices(pe);
			else
				m_pickFocus.unmarkVertices(pe);
		} else if (m_pickListener != null) {
			PvPickListenerIf pl;
			Enumeration enm = m_pickListener.elements();
            while (enm.hasMoreElements()) {
                pl = (PvPickListenerIf)enm.nextElement();
   				if (bMarking)
    					pl.markVertices(pe);
   				else
    					pl.unmarkVertices(pe);
					}	
		}
	}

	/**
	* Tests if copyright logo is displayed.
	* @return true if copyright is showing.
	*/
	public boolean isShowingCopyright() {
		return hasPaintTag(524288L);
	}

	public void showCopyright(boolean b) {
		setPaintTag(524288L, b);
	}
	
	//Add a light to the scene of this display.
	public boolean addLight(PvLightIf light) {
		if (light==null) {
			PsDebug.warning("missing argument");
			return false;
		}
		// Check if light already added.
		if (hasLight(light) || m_light!=null && m_light.get(light.getName())!=null) {
			PsDebug.warning("light already registered in scene");
			return false;
		}
		// Add light to hashtable of all lights in display.
		if (m_light==null)
			m_light = new Hashtable(1); // Initial capacity 1.
		m_light.put(light.getName(), light);
		// The first light added becomes the current light.
		if (m_currentLight == null) // Set first added light as current.
			selectLight(light);

		// The following includes the geometry into the scene lights.
		m_specialGeom.put(light.getName(), light);
		addGeometry(light, 1, true);

		// Switches off the clippability and depth cue mode for all lights.
		PvGeometry geomContainer = m_scene.getGeometryContainer(light);
		geomContainer.setSpecial(true);
		geomContainer.m_bIsClippable = false;
		geomContainer.m_bShowDepthcue = false; // Switches off all depth cue for lights.
		return true;
	}

    /**
	 * Returns a vector of scaling factors in [0]=width, [1]=height, [2]=depth direction
	 * of the actual data box, i.e. the rectangular scene volume, that is scaled by the
	 * camera to fit into the window port.
	 * @return the ratios along the three axes x, y, z of the box sides to display the scene.
	 */
	public PdVector getBoxRatio() {
		return m_boxRatio;
	}

	/** Sets the scaling factors in [0]=width, [1]=height, [2]=depth direction
	 * of the actual data box which is the rectangular scene volume, that is to fit into the window port.
	 * @param ratio the ratios along the three axes x, y, z of the box sides to display the scene.
	 */
	public void setBoxRatio	(PdVector ratio) {
		setBoxRatioFromPanel(ratio);
		
		// Update default value.
		if (m_boxRatio!=null) {
			m_defBoxRatio.copyArray(m_boxRatio);
		} else {
			m_defBoxRatio.setConstant(1.);
		}
	}

	//Enables/disables application of box ratio.
	public void setEnabledBoxRatio	(boolean enable) {
		setPaintTag(8589934592L, enable);
		
		// When box ratio is first enabled, the ratio starts as a copy of the default, so later
		// edits leave the default unchanged.
		if (enable && m_boxRatio== null)
			m_boxRatio = (PdVector)m_defBoxRatio.clone();
		
		// Distribute this settings to the camera and axes of this display.
		if (m_currentCamera!=null) {
			m_currentCamera.setBoxRatio(m_boxRatio);
			m_currentCamera.setEnabledBoxRatio(enable);
		}
		if (m_axes!=null) {
			m_axes.setEnabledBoxRatio(enable);
			m_axes.setBoxRatio(m_boxRatio);
		}
	}

	// Removes geometry from this display.
	public boolean removeGeometry(PgGeometryIf geom) {
		// The scene lock is held while the other displays and this one drop the geometry, so
		// painting on the same scene cannot interleave with the removal.
		synchronized (m_scene) {
			// If all views are showing, remove geometry from the other displays too.
			if (isShowingAllViews()) {
				int cIndex = 0;
				// Loop over all displays and remove geometry if contained.
				do {
					// m_allDisp is read for exactly four entries, so it must hold four non-null
					// displays whenever all views are showing. This display is skipped here and
					// handled last by the call below.
					if (m_allDisp[cIndex]!=this && m_allDisp[cIndex].containsGeometry(geom)) {
						m_allDisp[cIndex].removeGeometryDoIt(geom);
						m_allDisp[cIndex].update(m_allDisp[cIndex]);
					}
				} while (++cIndex < 4);
			}
			
			return removeGeometryDoIt(geom);
		}
	}

	/** Gets Geometry of selected current geometry.
	 * @return selected geometry
	 */
	public PgGeometryIf getSelectedGeometry() {
		if (m_currentGeom == null)
			return null;
		return m_currentGeom.getGeometry();
	}

	public void run() {
		double lastSecTime=0, beforeTime;
		double javaWaitingTime;
		if (m_bFpsEnabled) {
				m_pCount = 0;
				lastSecTime = new Date().getTime();
		}
		while (m_thread!=null) {
			
			// While a paint is in progress the frame is skipped, but the loop still sleeps.
			if (!m_bDrawing) {
				if	(isEnabledAnimation()) {
					
					// Test if localTransform (in ambient space) or only geometry in virtual world space.
					boolean localTransform = isEnabledLocalTransform()
									|| m_currentCamera.getMode() == 17
								&&  m_currentCamera.getProjectionMode() == 0
								&&  m_mouseShiftConstraint == 2;
	
	
					if (getTransformationMode() == 0) {
						m_currentCamera.mouseAnimate(localTransform);
					} else {
						m_modelCamera.mouseAnimate();
					}
					
					// Suspend this paint tag while informing camera listeners.
					boolean hasItAlready = hasPaintTag(1L);
					setPaintTag(1L, false); 
					updateCameraListener(101);
					setPaintTag(1L, hasItAlready);
					repaint();

					// Flying.
				} else if (getMajorMode() == 18) {
					// Compute new interest point.
					PdVector newInt = (PdVector) m_currentCamera.getInterest().clone();
					PdVector newPos = m_currentCamera.getPosition();

					// Combine current steering with old steering, and move interest point.
					newInt.blendBase(newInt, 0.1, m_prevSteer);
					// The interest point is pushed away from the position by a fraction speed of
					// their distance; with speed 0.01 it moves 1% further along the line from
					// position to interest.
					newInt.blend(1.0 + speed, newInt, -speed, newPos);
					m_currentCamera.setInterest(newInt);

					// Compute new view direction.
					PdVector upVec = (PdVector)m_currentCamera.getUpVector().clone();
					PdVector viewDir = PdVector.subNew(newInt, newPos);
					// If the interest point coincides with the position, the view direction cannot
					// be normalized, and the thread returns and ends the flight loop.
					if (!viewDir.normalize())
						return;
					m_currentCamera.setViewDir(viewDir);
					m_currentCamera.setUpVector(upVec);
					m_currentCamera.update(m_currentCamera);
				} else {
					repaint();
				}
			}
			
			// if thread is destroyed free it immediately and leave.
			if (m_thread == null)
				return;
			
			// Suspend thread.
			try {
				Thread.sleep(m_sleep.getValue());
			} catch (InterruptedException e) {}

			// Compute and display mean frame rate.
			if (m_bFpsEnabled) {
				
				beforeTime = new Date().getTime();
				javaWaitingTime = beforeTime - lastSecTime;
				// The rate is recomputed only after at least m_period seconds have passed,
				// measured in milliseconds; with the default period of 2 this happens about every
				// 2000 ms.
				if (javaWaitingTime > m_period*1000) {
					// The new rate is averaged with the previous one, which smooths spikes; for
					// example, with 40 frames over 2.5 seconds the new sample is 16, and with a
					// previous fps of 20 the result is (20+16)/2 = 18.
					fps = (fps+m_pCount/(javaWaitingTime/1000))/2;
					if (m_infoPanel!=null && m_infoPanel.isShowing()) {
						// The rate is truncated to two decimals for display, so 17.6789 is shown
						// as 17.67.
						double fpsDisp = (float)((int)(fps*100.))/100.;
						((PvDisplay_IP)m_infoPanel).m_lFps.setText(String.valueOf(fpsDisp));
					}

					lastSecTime		= beforeTime;
					m_pCount		= 0;
				}
			}
						 			
		}
	} // run()
	 
	/** Gets full bounds of displayed scene, including axes if existing and used.
	 * @return bounds of scene.
	 */
	private PdVector[] getFullBounds() {
		// Compute scene boundaries.
		PdVector[] bounds, axBounds;

		bounds = m_scene.getBounds();
		if (bounds==null)
			return null;
			
		// Include axes bounds if used.
		if (hasAxes() && isShowingAxes()) {
			axBounds = m_axes.getBounds();
			int cIndex = 0;
			do {
				if	(axBounds[0].getEntry(cIndex) < bounds[0].getEntry(cIndex))
					bounds[0].setEntry(cIndex, axBounds[0].getEntry(cIndex));
				if (axBounds[1].getEntry(cIndex) > bounds[1].getEntry(cIndex))
					bounds[1].setEntry(cIndex, axBounds[1].getEntry(cIndex));
			} while (++cIndex < 3);
		}
				
		// Clip bounds if selected.
		if (isEnabledClipBounds()) {
			int cIndex = 0;
			do {
				if	(bounds[0].getEntry(cIndex) < m_clipBoundMin[cIndex].getValue())
					bounds[0].setEntry(cIndex, m_clipBoundMin[cIndex].getValue());
				if (bounds[1].getEntry(cIndex) > m_clipBoundMax[cIndex].getValue())
					bounds[1].setEntry(cIndex, m_clipBoundMax[cIndex].getValue());
			} while (++cIndex < 3);
		}
		
		return bounds;
	}

	/** Is background of canvas repainted before painting scene. 
	 */ 
	public boolean isEnabledClearScreen()
	{
		return hasPaintTag(8192L);
	}

	/**
	 * Sets view as well as object back to initial state.
	 */
	public void resetTransformModel(){

	    // Set to unity 4x4 matrix and update it.
	    PdMatrix mat = new PdMatrix(4); mat.setIdentity();

		// Reset model camera as well.
		if (m_modelCamera!=null) {
			// The model camera takes its view from the current camera, so m_currentCamera must be
			// non-null whenever a model camera exists.
			m_modelCamera.setCurrentView(m_currentCamera.m_view, m_currentCamera.m_viewInv);
			m_modelCamera.setModelMatrix(mat);
			m_modelCamera.getAmbientMatrix().setIdentity();
			m_modelCamera.getAmbientInvMatrix().setIdentity();
		}
		if (m_currentGeom!=null && m_currentGeom.hasModelMatrix()) {
	    	(m_currentGeom).setModelMatrix(mat);
	    	// Update geometry.
		    (m_currentGeom).getGeometry().update(null);
		}
	    // Reset ambient transform too separately.
		if (m_currentGeom!=null && m_currentGeom.hasAmbientMatrix()) {
			m_currentGeom.getAmbientMatrix().setIdentity();
			m_currentGeom.getAmbientInvMatrix().setIdentity();
		}

	    setEnabledLocalTransform(false);
	}

	/** Switches on/off tag display on mouse over. */
	public void setEnabledTags(boolean bShow) {
		m_bEnableTag = bShow;
	}

	/** Draws a cross of specific size with center in specified x, y position.
	 * @param g graphics context
	 * @param size of tips of cross lines.
	 * @param x x-position of cross center.
	 * @param y y-position of cross center.
	 */
	private static void drawCross(Graphics g, int size, int x, int y) {
		g.drawLine(x - size, y,        x + size, y);
		g.drawLine(x,        y - size, x,        y + size);
	}

	/** Gets image fit mode.
	 *	return the current image fit mode.
	 */
	public int getBackgroundImageFit() {
		return m_backgroundImageFit;
	}

	/** Sets image fit type.
	 *	@param type the image fit mode to set.
	 */
	public void setBackgroundImageFit(int type) {
		m_backgroundImageFit = type;
	}

	/** Gets the viewer of this display. 
	 */
	public PvViewerIf getViewer() {
		return m_viewer;
	}

	/** Sets the viewer of this display.
	 * @param v the viewer to set.
	 */
	public void setViewer(PvViewerIf v) {
		m_viewer = v;
	}

	/** Gets the parent of this display.
	 * @return parent of this display
	 */
	public PsUpdateIf getFather() {
		return m_parent;
	}

	/** Gets type of scene bounds, which are the bounds of the world containing
	 * the scene and in which the scene coordinates are defined.
	 * @return type determining the scene bounds
	 */
	public int getClipBoundsType() {
		return m_clipBoundsType;
	}
	
	/** Sets type of scene bounds, which are the bounds of the world containing
	 * the scene and in which the scene coordinates are defined.
	 * @param type type determining the scene bounds
	 */
	public void setClipBoundsType(int type) { 
		m_defClipBoundsType = type;
		m_clipBoundsType = type;
	}
	
	/** Gets projection mode of current selected camera.
	 */
	protected int getCurrentCameraType() {
		if (m_currentCamera == null) {
			PsDebug.warning("current camera missing.");
			return 0;
		}
		return m_currentCamera.getProjectionMode();
	}

	// Marks the pointer as inside the canvas.
    public void mouseEntered(MouseEvent e) {
  		m_bMouseInside = true;
  		// Request keyboard focus if the corresponding paint tag is set.
  		if (hasPaintTag(268435456L))
   			 requestFocus(); // Request focus on keyboard.
    }


}
