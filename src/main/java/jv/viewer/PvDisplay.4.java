package jv.viewer;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvLightIf;
import jv.thirdParty.ruler.PgAxes;
import jv.thirdParty.ruler.PgRuler;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

/**
 * Display of one or many geometries.
 * It also implements user interactions performed with the mouse and the keyboard.
 */

public final class PvDisplay
    extends    Canvas
    implements PvDisplayIf, Runnable, KeyListener, MouseListener, MouseMotionListener,
               ActionListener, Serializable
{
	/**  Restore depthcue on/off state according to if lighting is enabled or not. */
	protected boolean m_bSavedDepthcue;
	/**
	 * Hashtable to manage a set of different lights which are registered on the display.
	 * These lights can then be selected to work on one of them.
	 */
	protected Hashtable         m_light;
	/** Current light that is selected for interaction. */
	protected PvLight           m_currentLight;
	/**
	 * Hashtable to manage a set of different cameras which are registered on the display.
	 */
	protected Hashtable         m_camera;
	/** Current camera that is selected for the rendering. */
	protected PvCamera          m_currentCamera;
	/** The current scene of the display holding all the geometries. */
	protected PvScene           m_scene;
	/** Current Geometry that is selected for interaction. */
	protected PvGeometry        m_currentGeom;
	/** Current geometry interface of selected geometry. */
	protected PgGeometryIf      m_geomIf;
	/**
	 * Hashtable of the display's own geometries, like bounding box or axes, stored by name.
	 */
	protected Hashtable         m_specialGeom;

	/** Display mode. */
	protected int m_mode = 0;
	/** Camera for transformation geometry. */
	protected PvModelCamera  	m_modelCamera;
	/**
	 * Projection way for ambient texture. This a global value which can be modified here.
	 */
	protected int  m_ambientProj = 0;
	/** Current position of the mouse in buffer. */
	protected Point     m_mousePos;
	/**
	 * Save all defaults before starting painting a scene.
	 */
	protected long		m_sceneDefaults;
	/** Flag for implicit use of the z-buffer.*/
	protected	boolean		m_bRequiresZBuffer;
	/** Thread running the animation. */
	protected transient Thread		m_thread;
	private boolean bDrag     = false;    
	protected	PuInteger	m_sleep;
    /** Paint the frame rate. */
	protected	boolean		m_bFpsEnabled = false;
    private   int     	m_prevKeyPress = -1;
    private   int     	m_prevKeyRelease = -1;
	/** Scale factor between screen and offscreen coordinates. */
	protected int		  	m_offFac = 1;
	/** Default color of bounding box. */
	protected Color 		m_bndBoxColor;
	/** Minimal bounds of clip region. */
	protected PuDouble[]	m_clipBoundMin;
	/** Maximal bounds of clip region. */
	protected PuDouble[]	m_clipBoundMax;
	/** Coordinate axes of the display. */
	protected	PgAxes		m_axes;
    // element being built while extending a geometry
	private   PiVector		m_newElement;

	/** Speed of the spin mode. */
	double speed        = 0.01;

    //-----------------------------------------------------------------------------------------------
    // STATIC ATTRIBUTES
    //-----------------------------------------------------------------------------------------------

    /** Strings used for minor modes. */
    protected static final String m_minorModeMessage[] =	{
		PsConfig.getMessage(31017),
		PsConfig.getMessage(31018),
		PsConfig.getMessage(31019),
		PsConfig.getMessage(31020),
		PsConfig.getMessage(31021)
	};

	/** 
	 * Process modifications triggered by the key pressed.
	 */
	public void keyPressed(KeyEvent e) {
		int iKey = e.getKeyCode();
// Catch control keys
		if((iKey == KeyEvent.VK_SHIFT) || (iKey == KeyEvent.VK_CONTROL))
			return;
			
		// Control combinations are handled entirely here and always return, so they never reach
		// the mouse-position or repaint steps below.
		if(e.isControlDown())	{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			switch(iKey)	{
				case KeyEvent.VK_TAB :	{
					PvGeometry allG[];
					PgGeometryIf currentGeom;
					currentGeom = getSelectedGeometry();
					allG = getGeometryContainers();
                                        // Without any containers there is nothing to cycle
                                        // through.
                                        if (allG == null) return;
					int index = -1;
					for(int i = 0; i < allG.length; i++)	{
						if(currentGeom == allG[i].getGeometry())	{
							index = i;
							break;
						}
					}
					if(index != -1)	{
// take the next visible geometry, unless all selectable geometry is invisible, then take also that
						int i;
						PgGeometryIf nextGeom = null;
						PgGeometryIf firstInvisible = null;
						for(i = 0; i < allG.length; i++)	{
							// Walk the containers cyclically, starting just after the current one.
							// For example, with 4 containers and index 3, i = 0 visits slot 0 and
							// i = 2 visits slot 2; the current slot itself comes last.
							nextGeom = allG[(index+i+1)%allG.length].getGeometry();
							if((nextGeom != currentGeom)&&(!m_specialGeom.contains(nextGeom)))	{
								// With paint tag 2048 set, invisible geometries may be selected
								// too, so the first non-special candidate wins.
								if((nextGeom.isVisible())||(hasPaintTag(2048L)))	{
									selectGeometry(nextGeom);
									break;
								} else { // keep it in mind
									if(firstInvisible == null)
										firstInvisible = nextGeom;
								}
							}
						}
						// The loop ended early only if a geometry was selected. If it ran to the
						// end, nothing visible was found and the fallback below applies.
						if(i != allG.length)	{
							update(this);
							return;
						}
					}
// check if there still exists an invisible alternative geometry
					if(allG.length > 0)	{
						if(allG[0] != null)	{
							PgGeometryIf nextGeom = (allG[0].getGeometry());
							if(nextGeom != currentGeom)	{
								selectGeometry(nextGeom);
								update(this);
								return;
							}
						}
					}
				}	break;					
				case KeyEvent.VK_W	:	{
					boolean on = true;		
					m_sleep.setEnabled(on);
					m_bFpsEnabled = on;
					if(m_bFpsEnabled)
						start();
					else
						stop();
				
				}	break;
				case KeyEvent.VK_Y	:	{
					if(e.isShiftDown())	{
						this.init();
						this.update(this);
					}
				}	break;
				default:
			}
			return;
		}
		// Auto-repeat sends keyPressed again with the same code. Such repeats are dropped, except
		// Y, so holding Y keeps increasing the spin speed.
		if((iKey == m_prevKeyPress) && (iKey != KeyEvent.VK_Y))	
			return; // ignore key repeat
		m_prevKeyPress  = iKey;
		// Clear the last released key so a release of this same key is processed again.
		m_prevKeyRelease = -1;

// Save coordinates
		m_currentCamera.mousePressed(m_mousePos.x, m_mousePos.y);
		// The model camera takes the same anchor only while a transformation mode is active.
		if (getTransformationMode()!= 0)
			m_modelCamera.mousePressed(m_mousePos.x, m_mousePos.y);
		// Keep the scene defaults so they can be restored after the key action, whatever the
		// action set them to.
		long dispDefaults = m_sceneDefaults;
		boolean repaint = true;
		// Every shift branch that reaches the end calls update. Unknown keys return without
		// updating or repainting.
		if (e.isShiftDown()) {
// shift key is down
			switch (iKey) {
				//                        *******
				// Toggle antialiasing   *********
				//                        *******
				case KeyEvent.VK_S : {
					boolean mode = !isEnabledAntiAlias();
					setEnabledAntiAlias(mode);
				}
				break;
				//                        *******
				// Toggle grid           *********
				//                        *******
				case KeyEvent.VK_G : {
					showGrid(!isShowingGrid());
				}
				break;
				//                        *******
				// Toggle paint tag      *********
				//                        *******
				case KeyEvent.VK_C : {
					setPaintTag(16L, !this.hasPaintTag(16L));
				}
				break;
				//                        *******
				// Toggle paint tag      *********
				//                        *******
				case KeyEvent.VK_L : {
					setPaintTag(4L, !this.hasPaintTag(4L));
				}
				break;
				//                        *******
				// Toggle Axes in scene  *********
				//                        *******
				case KeyEvent.VK_X : {
					showAxes(!isShowingAxes());
				}
				break;
				//                        *******
				// Toggle paint tag with its status message
				//                        *******
				case KeyEvent.VK_H : {
					if (hasPaintTag(256L)) {
						PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, getMajorMode()));
						setPaintTag(256L, false);
					}
					else {
						PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, 7));   			
						setPaintTag(256L, true);
					}
				}
				break;
				//                             *********
				// Toggle copyright overlay    *********
				//                             *********
				case KeyEvent.VK_R : {
					showCopyright(!isShowingCopyright());
				}
				break;
				//                        *******
				// Toggle back image in scene  *********
				//                        *******
				case KeyEvent.VK_I : {
					showBackImage(!isShowingBackImage());
				}
				break;
				//                        *************
				// Switch on or off mouse input
				//                        *************
				case KeyEvent.VK_O : {
					boolean mode = !isEnabledDirectSelect();
					setEnabledDirectSelect(mode);
					if(mode)	{
						PvGeometry geoms[] = m_scene.getAllGeometryContainers();
						if(geoms != null)	{
							for(int lv2 = 0; lv2 < geoms.length; lv2++)	{
								PvGeometry geo = (PvGeometry) geoms[lv2];
								// query the model matrix of each geometry
								PgGeometryIf geometry = geo.getGeometry();
								geometry.getModelMatrix();
							}
						}
					}
					PsDebug.showStatus("Mouse enabled = "+mode);				
				}
				break;
				//                        ************
				// Toggle depthcue mode       ***********
				//                        ************
				case KeyEvent.VK_D : {
					showDepthcue(!isShowingDepthcue());
				}
				break;
				//                        ************
				// Toggle Z-buffer       ***********
				//                        ************
				case KeyEvent.VK_Z : {
					// If the z-buffer is required, the toggle is refused and the method returns
					// without update or repaint.
					if(!m_bRequiresZBuffer)	{		
						setEnabledZBuffer(!isEnabledZBuffer());
					} else
						return;
				}
				break;
				//                        ************
				// Toggle edge aura      ***********
				//                        ************
				case KeyEvent.VK_A : {
					showEdgeAura(!isShowingEdgeAura());
				}
				break;
				//                        ************
				// Toggle bounding box   ***********
				//                        ************
				case KeyEvent.VK_B : {
					showBndBox(!isShowingBndBox());
				}
				break;
				//                        ************
				// Toggle Frame          ***********
				//                        ************
				case KeyEvent.VK_F : {
					showFrame(!isShowingFrame());
				}
				break;
				//                        ************
				// Toggle edge aura      ***********
				//                        ************
				case KeyEvent.VK_E : {
					showEdgeAura(!isShowingEdgeAura());
				}
				break;
				//                        ************
				// Toggle Title          ***********
				//                        ************
				case KeyEvent.VK_Q : {
					showTitle(!isShowingTitle());
				}
				break;
				//                        ************
				// Toggle lighting model ***********
				//                        ************
				case KeyEvent.VK_J : {
					// Lighting model 1 turns depthcue off and remembers its state. Switching back
					// to 0 restores depthcue only if it was on before.
					if(getLightingModel() == 1)	{
						setLightingModel(0);
						if(m_bSavedDepthcue)
							showDepthcue(m_bSavedDepthcue);
					} else {
						setLightingModel(1);
						m_bSavedDepthcue = isShowingDepthcue();
						showDepthcue(false);
						// Lighting needs at least one light, so defaults are created when none are
						// registered.
						if(m_light == null || m_light.size() == 0)
							createDefaultLights();
					}
				}
				break;
				//                        **********
				// Toggle fast z-buffer
				//                        **********
				case KeyEvent.VK_V : {
					this.setEnabledFastZBuffer(!isEnabledFastZBuffer());
					if(this.isEnabledFastZBuffer())	{
						PsDebug.showStatus("Antialias is switched ON during transformations.");
					}
				}
				break;
				//                        **********
				// Toggle tag painters on/off
				//                        **********
				case KeyEvent.VK_P : {
					this.setEnabledPainters(!isEnabledPainters());			
				}
				break;
				//                        **********
				// Toggle magnet
				//                        **********
				case KeyEvent.VK_M : {
					showMagnet(!isShowingMagnet());
				}
				break;
				//                        **********
				// Toggle tags on/off
				//                        **********
				case KeyEvent.VK_T : {
					this.setEnabledTags(!this.isEnabledTags());
					PsDebug.showStatus(PsConfig.getMessage(31024)+" = "+this.isEnabledTags());
					// Returns directly, so update, the restore of scene defaults and the repaint
					// are skipped.
					return;
				}
				case KeyEvent.VK_Y: {
					// Shift+Y slows the spin by 0.004 per press. Nothing keeps speed above zero
					// here.
					speed -= 0.004;
					break;
				}
				//                        **********
				// Switch to minor mode 11
				//                        **********
				case KeyEvent.VK_U : {
					setMinorMode(11);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
				}
				break;
				default:
					return;
			}
            update(this);
		} else {
// shift key not down
			repaint = false;
			switch (iKey) {
                case KeyEvent.VK_BACK_SPACE : {
                    setMinorMode(14);
                    PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, 14));
                    return;
                }
				case KeyEvent.VK_A:
					setMinorMode(13);
					glowVertices(true);
					setEnabledMagnetTmp(true);
					repaint = true;
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));
					break;
				case KeyEvent.VK_B:
// stop spinning, or reset its speed
					setMajorMode(18);
                    // If no animation thread is running, the spin speed is reset to its initial
                    // 0.01. Otherwise the thread is stopped and the speed is kept.
                    if (m_thread == null) speed = 0.01;
                    else                  this.stop();
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));
					break;
				case KeyEvent.VK_N:
					setMinorMode(10);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
					break;
                case KeyEvent.VK_G:
                    {
                        boolean mode = !this.hasPaintTag(549755813888L);
                        setPaintTag(549755813888L,mode);
                        setEnabledMagnetTmp(mode);
                        setMinorMode(20); 	
                        repaint = true;
                    }
                    break;
                case KeyEvent.VK_J:
                    {
                        boolean mode = !this.hasPaintTag(1099511627776L);
                        setPaintTag(1099511627776L,mode);
                        setEnabledMagnetTmp(mode);
                        setMinorMode(19);
                        repaint = true;
                    }
                    break;
				case KeyEvent.VK_C:
					PsDebug.showStatus(getModeMessage(PvDisplay.m_minorModeMessage, 1));
					this.center();
					repaint = true;
					break;
				case KeyEvent.VK_M:
					setMinorMode(9);
					setEnabledMagnetTmp(true);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
					break;
				case KeyEvent.VK_O:
					setMinorMode(0);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
					break;
				case KeyEvent.VK_P:
					setMinorMode(5);
					setEnabledMagnetTmp(true);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
					break;
                case KeyEvent.VK_E:
                    if (m_currentGeom == null) {
                        PsDebug.warning("missing selected geometry");
                        break;
                    }
                    setMinorMode(16);
                    // A fresh element collects vertex indices while the geometry is being
                    // extended.
                    m_newElement      = new PiVector();
                    glowVertices(true);
                    setEnabledMagnetTmp(true);
					repaint           = true;	 			

					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));
					break;
				case KeyEvent.VK_T:
					setMinorMode(3);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
					break;
                case KeyEvent.VK_D: {
                    setMinorMode(15);
                    PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));
                    if (m_currentGeom == null) {
                        PsDebug.warning("missing selected geometry");
                        break;
                    }
                    // The tagged vertices define the transformation: 1 vertex gives a point
                    // reflection, 2 a rotation about their line, and 3 a reflection in their
                    // plane.
                    PiVector vec =  m_currentGeom.getTaggedVertices();
                    if (vec == null || vec.getSize() == 0) {
                        PsDebug.warning("missing selected vertices");
                        break;
                    }
                    int size = vec.getSize();
                    PdVector[] vertex = new PdVector[size];
                    for (int i = 0; i < size; i++)
                        vertex[i] = m_currentGeom.getVertex(vec.getEntry(i));
                    // Tags are cleared before the matrix is built, so the selection is used up
                    // even if the count is too large.
                    m_currentGeom.untagAllVertices();
                    // reflect at one point, rotate about the line through two, reflect at the plane through three
                    PdMatrix matrix = null;
                    boolean bPoint = true;
                    switch (size) {
                        case 1:
                            matrix = PuReflect.pointReflect(vertex[0]);
                            bPoint = true;
                            break;
                        case 2: {
                            // The line runs from vertex 0 toward vertex 1. Its direction is their
                            // difference.
                            PdVector dir = PdVector.subNew(vertex[1], vertex[0]);
                            matrix = PuReflect.rotateLine(vertex[0], dir);
                            bPoint = false;
                            break;
                        }
                        case 3:
                            matrix = PuReflect.planeReflect(vertex[0], vertex[1], vertex[2]);
                            bPoint = false;
                            break;
                        // With 4 or more vertices, matrix stays null and no copies are added.
                        default:
                            PsDebug.warning("too many selected vertices");
                            break;
                    }
                    if (matrix != null) {
                        PvGeometry allG[] = getGeometryContainers();
                        if (allG != null) {
                            for (int i = 0; i < allG.length; i++) {
                                if (allG[i].isVisible())
                                    addGeometry(allG[i].getGeometry().reflect(matrix, bPoint, matrix.det33() < 0.0));
                            }
                            update(this);
                        }
                    }
					repaint           = true;	 			
					break;
                }
				case KeyEvent.VK_F:
					PsDebug.showStatus(getModeMessage(PvDisplay.m_minorModeMessage, 2));
					fit();
					repaint = true;	
					break;
				case KeyEvent.VK_R:
					reset();
					update(this);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_minorModeMessage, 0));
					break;
				case KeyEvent.VK_H: {
					boolean mode = !this.hasPaintTag(256L);
					if(!mode)
						PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, this.getMajorMode()));
					else
						PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, 7));
					setPaintTag(256L,mode);
					repaint = true;	
					break;
				}
				case KeyEvent.VK_V	:
					setMinorMode(17);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
					break;
				case KeyEvent.VK_S	:
					setMinorMode(1);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
					break;
				case KeyEvent.VK_I	:
					setMinorMode(6);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
					// Unlike the others, this case returns at once, so the scene defaults are not
					// restored and bDrag stays as it is.
					return;
				case KeyEvent.VK_U	:
					setMinorMode(12);
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));
					break;
				case KeyEvent.VK_Y	:
// automatic rotation and spin: start the thread or speed it up
					setMajorMode(18);
                    // The first Y starts the thread. Later presses add 0.002 each, so starting
                    // from 0.01, three presses give 0.016.
                    if (m_thread == null) this.start();
                    else                  speed += 0.002;
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
					break;
				case KeyEvent.VK_Z	:
					setMinorMode(4);
					repaint = true;	 			
					PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));	 			
					break;
				case KeyEvent.VK_W	:
					PsDebug.showStatus(getModeMessage(PvDisplay.m_minorModeMessage, 3));
					this.setEnabledAnimation(true);
					this.update(this);
					repaint = true;
					break;
				case KeyEvent.VK_Q	:
					PsDebug.showStatus(getModeMessage(PvDisplay.m_minorModeMessage, 4));
					this.setEnabledAnimation(false);
					this.update(this);
					break;
				case KeyEvent.VK_DELETE	:
                    setMinorMode(14);
                    PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, 14));
                    return;
                case KeyEvent.VK_X	:
                    {
                        setMinorMode(2);
                        PsDebug.showStatus(getModeMessage(PvDisplay.m_majorModeMessage, m_mode));
                    }
                    break;
              default:
                  return;
            }
		}
		// Restore the defaults saved before the switch.
		m_sceneDefaults = dispDefaults;
        // A key action ends any drag in progress.
        bDrag = false;
		if(repaint)
			repaint();
	}

	/** 
	 * Process selection of a new geometry to be treated by the display.
	 */
	private synchronized void setCurrentGeometry(PvGeometry m_currentGeom) {
		// The parameter shadows the field: this.m_currentGeom is the old selection, and the plain
		// name is the new one.
		if (m_currentGeom == null) {
			this.m_currentGeom = null;
			m_geomIf      = null;
		} else {
			// With paint tag 2048, only one geometry stays visible. The previous non-special
			// selection is hidden before the switch.
			if(hasPaintTag(2048L))	{
// get rid of all supplementary selections
				if((this.m_currentGeom != null)&&(this.m_currentGeom != m_currentGeom))	{
					PgGeometryIf lastGeom = this.m_currentGeom.getGeometry();
					if(!m_specialGeom.contains(lastGeom))	{
						if(lastGeom.isVisible())
							lastGeom.setVisible(false);
						if(this.m_currentGeom.isVisible())
							this.m_currentGeom.setVisible(false);
					}
				}
			}
			this.m_currentGeom = m_currentGeom;
			// A selected geometry is made visible, except special ones such as the axes or
			// bounding box.
			if((!this.m_currentGeom.isVisible())&&(!m_currentGeom.isSpecial()))
				this.m_currentGeom.setVisible(true);
			m_geomIf      = m_currentGeom.getGeometry();
		}
// handle the axes or bounding box
		if((this.m_currentGeom != null)&&(isShowingAxes()))
			recomputeAxes();
		if((this.m_currentGeom != null)&&(isShowingBndBox()))
			recomputeBndBox();
		if(m_currentGeom == null)
			setFrameTitle(null);
		else
			setFrameTitle(m_geomIf.getName());
	}

	/**
	 * Get all cameras the display is dealing with.
	 */
	public PvCameraIf[] getCameras() {
		// The array is sized from the table before enumerating. The order is whatever the
		// Hashtable yields.
		PvCameraIf cam[] = new PvCameraIf[m_camera.size()];
		int i=0;
		for (Enumeration en = m_camera.elements(); en.hasMoreElements();) {
			cam[i++] = (PvCameraIf)en.nextElement();
		}
		return cam;
	}

	/**
	 * Action for animation of the rotation only.
	 */
	public boolean incrementAutoRotation() {
		// Advance the rotation one step, then notify camera listeners with event 101.
		m_currentCamera.mouseAnimateGeometry();
		updateCameraListener(101);
		return true;
	}

	/**
	 * Turn on or off the animation.
	 */
	public void setEnabledAnimation(boolean animate) {
		setPaintTag(262144L, animate);
		if(animate)	
			start();
		else	
			stop();
	}
	
	/**
	 * Get the projection mode to use for ambient material.
	 */
	public int getAmbientProjection() {
		// The selected geometry's projection takes precedence and is copied into the display
		// value. Without a selection, the last stored value is returned.
		if (m_currentGeom != null)
			m_ambientProj = m_currentGeom.getAmbientProjection();
		return m_ambientProj;
	}
	/**
	 * Set the projection mode to use for ambient material.
	 */
	public void setAmbientProjection(int proj) {
		// Setting the projection without a selection only stores the display-wide value.
		if (m_currentGeom != null) {
			m_currentGeom.setAmbientProjection(proj);
			if(m_geomIf!=null)
				m_geomIf.setAmbientProjection(proj);
		}
		m_ambientProj = proj;
	}

	/**
	 * Enable or disable clearing of the screen.
	 */
	public void setEnabledClearScreen(boolean flag) {
		setPaintTag(8192L, flag);
	}

	/**
	 * Convert a mark box given as two corners {x0, y0, x1, y1} into an offscreen rectangle.
	 */
	protected Rectangle markBox2Offscreen(int[] box) {
		// The corners may come in any order. For example, {10,20,4,8} with m_offFac 2 gives x=8,
		// y=16, width=12, height=24.
		Rectangle rect = new Rectangle();
		rect.x      = Math.min(box[0], box[2])*m_offFac;
		rect.y      = Math.min(box[1], box[3])*m_offFac;
		rect.width  = Math.abs(box[2]-box[0])*m_offFac;
		rect.height = Math.abs(box[3]-box[1])*m_offFac;
		return rect;
	}

	/**
	 * Offscreen rectangle around a pick position, at least as large as the vertex size.
	 */
	private Rectangle pick2Offscreen(int x, int y) {
		// The half-size is at least 3 pixels, or larger if the global vertex size is larger.
		int size = 3;
		if (m_currentGeom != null)
			size = Math.max(size, (int)m_currentGeom.getGlobalVertexSize());
		int rad  = size*m_offFac;
		int xOff = x*m_offFac;
		int yOff = y*m_offFac;
		// The rectangle is centered on the scaled pick point. For example, x=10, size 3 and
		// m_offFac 2 give rad 6, xOff 20, a left edge of 14 and a width of 12.
		return new Rectangle(xOff-rad, yOff-rad, 2*rad, 2*rad);
	}

	/**
	 * Get the color of the bounding box.
	 */
	public Color getBndBoxColor() {
		return m_bndBoxColor;
	}

	/**
	 * Set the color of the bounding box.
	 */
	public void setBndBoxColor(Color m_bndBoxColor) {
		// A null color is refused and the previous color is kept.
		if (m_bndBoxColor == null) {
			PsDebug.warning("missing bounding box color");
			return;
		}
		this.m_bndBoxColor = m_bndBoxColor;
		// Both the bounding box geometry and its container in the scene receive the color.
		PgJvxSrc bndBox = (PgJvxSrc)m_specialGeom.get("bndbox");
		if (bndBox != null)
			bndBox.setGlobalEdgeColor(m_bndBoxColor);
		if (bndBox != null && m_scene != null)
			m_scene.getGeometryContainer(bndBox).setGlobalEdgeColor(m_bndBoxColor);
	}

	/**
	 * Adjust the axes to the bounds of the scene or of the selected geometry.
	 */
	public void recomputeAxes() {
		if (m_axes == null)
			return;
		if (m_currentGeom == null)
			return;
		int coordSystem = m_axes.getCoordSystem();
		PdVector[] bounds;
// scene bounds only for coordinate systems 0 and 1 without model transformation
		if ((coordSystem != 0 && coordSystem != 1) || getTransformationMode() != 0)
			bounds = m_currentGeom.getBounds();
		else
			bounds = m_scene.getBounds();
		if (bounds == null)
			return;
		if (isEnabledClipBounds()) {
			// Clamp the lower corner up to the clip minimum and the upper corner down to the clip
			// maximum, axis by axis. The bounds array is changed in place.
			for (int i=0; i<3; i++) {
				if (bounds[0].getEntry(i) < m_clipBoundMin[i].getValue())
					bounds[0].setEntry(i, m_clipBoundMin[i].getValue());
				if (bounds[1].getEntry(i) > m_clipBoundMax[i].getValue())
					bounds[1].setEntry(i, m_clipBoundMax[i].getValue());
			}
		}
		// Update runs after configure so the rulers reflect the new bounds.
		m_axes.configure(bounds, null);
		m_axes.update(m_axes);
	}

	/**
	 * Check whether a light is registered in the display.
	 */
	public boolean hasLight(PvLightIf light) {
		// A null light or a missing table counts as not registered.
		if (m_light != null && light != null)
			return m_light.contains(light);
		return false;
	}

	/**
	 * Remove a light from the display and select another one if it was selected.
	 */
	public boolean removeLight(PvLightIf light) {
		if (m_light != null && hasLight(light)) {
			// Lights are stored by name, so the key is found by scanning for this exact instance.
			// Only the first match is removed.
			Enumeration en = m_light.keys();
			while (en.hasMoreElements()) {
				String key = (String)en.nextElement();
				if (light != m_light.get(key))
					continue;
				m_light.remove(key);
				if (containsGeometry(light))
					removeGeometry(light);
				if (m_specialGeom.containsKey(light.getName()))
					m_specialGeom.remove(light.getName());
				break;
			}
			if (m_currentLight == light) {
				// If the removed light was selected, another remaining light is selected. Which
				// one depends on the Hashtable order.
				if (m_light.size() > 0)
					selectLight((PvLight)m_light.elements().nextElement());
				else
					selectLight(null);
			}
			// Returns true only if the light was registered.
			return true;
		}
		return false;
	}

	/**
	 * Get the currently selected light.
	 */
	public PvLightIf getSelectedLight() {
		return m_currentLight;
	}

	/**
	 * An axes object is managed as a normal PvGeometry.
	 */
	private void registerAxes(){
		if (m_currentCamera != null)
			m_axes.setCameraType(m_currentCamera.getProjectionMode());
		PgRuler[] axes = m_axes.getAxes();
		int mode       = m_axes.getMode();
		for (int i=0; i<axes.length; i++) {
			// Each ruler is stored as "axes frame_" plus its index, and the whole axes object as
			// "axes frame".
			m_specialGeom.put(new StringBuffer().append("axes frame").append("_").append(String.valueOf(i)).toString(), axes[i]);
			// Axes mode 1 registers the rulers with flag 2 instead of 1.
			if(mode == 1)
				addGeometry(axes[i], 2, true);
			else
				addGeometry(axes[i], 1, true);
			// Axes and rulers are excluded from clipping so they remain visible inside a clipped
			// region.
			m_scene.getGeometryContainer(axes[i]).m_bIsClippable = false;
		}
		m_specialGeom.put("axes frame", m_axes);
		addGeometry(m_axes, 1, true);
		m_scene.getGeometryContainer(m_axes).m_bIsClippable = false;
// register the axes as a camera listener
		if(!hasCameraListener(m_axes))
			addCameraListener(m_axes);
		// Event 102 is sent to camera listeners after the axes are registered.
		updateCameraListener(102);
	}
	/**
	 * Check whether integer picking is enabled.
	 */
	public boolean isEnabledIntegerPick() {
		return hasPaintTag(1073741824L);
	}
}
