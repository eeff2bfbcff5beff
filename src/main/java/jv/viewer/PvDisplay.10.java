package jv.viewer;
import java.awt.Canvas;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jv.loader.PvDisplayOption;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.objectGui.PsImage;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraListenerIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryListenerIf;
import jv.project.PvLightIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdMatrix;
import jv.vecmath.PiVector;

/**
 * Display to show geometry.
 * It holds a 'scene' with a geometry or a list of geometries and
 * sets up a camera.
 */

public final class PvDisplay 
	extends								Canvas
	implements java.lang.Runnable, PvDisplayIf,
						 KeyListener, MouseListener, MouseMotionListener, ActionListener, Serializable {

	public 	    String			m_backgroundImageFile;
	protected 	boolean			m_bIsEnabledUpdate;

	protected 	Hashtable		m_light;
	protected 	PvLight			m_currentLight;
	protected 	transient PsPanel	m_lightPanel = null;

	protected 	PvCamera		m_currentCamera;
	protected 	transient PsPanel	m_cameraPanel = null;
	protected 	transient PsPanel	m_infoPanel	  = null;

	protected 	PvScene			m_scene;
	protected 	PvGeometry		m_currentGeom;
	private	  	String			m_currentFrameName;
	protected 	PgGeometryIf	m_geomIf;
	protected	Hashtable		m_specialGeom;

	protected 	PgJvxSrc		m_coordFrame;
	protected 	PvModelCamera           m_modelCamera;
	protected	int				m_ambientDim;
	protected	int				m_ambientSpace		= 3;
	protected	int				m_ambientProj		= 0;
	protected	transient 		Vector 			m_cameraListener;
	protected	transient 		Vector 			m_geometryListener;

	// double buffering stuff
	protected	transient 		Image 			m_imageOff;
	protected	int     		m_nHeight = -1;
	protected	int     		m_nWidth  = -1;
	protected 	PuInteger		m_height;
	protected 	PuInteger		m_width;
	protected	int     		m_heightOff = -1;
	protected	int     		m_widthOff  = -1;
	protected 	PdColor			m_foregroundColor;
	protected 	PdColor			m_backgroundColor;
	protected	boolean 		m_bSaveEnableAntiAlias;
	protected   boolean         m_bDrawing = false;
	protected 	PuInteger		m_sleep;

	// anti-aliasing stuff
	private	 transient PiVector 			m_pixAA;
	private	 transient MemoryImageSource 	m_misAA;
	private	 transient Image 				m_image;
	protected int 			                m_offFac = 1;	// 1 normal, 2 for anti-aliasing

	private transient Graphics m_gOff;
	protected PuDouble[] m_clipBoundMin;
	protected PuDouble[] m_clipBoundMax;
	protected PgAxes m_axes;
	protected transient PvDisplay[] m_allDisp; // work in all displays.

	/** Configure another display with the geometries and options of this display. */
	protected void configure(PvDisplayIf dis){
		// Configure geometries.
		PgGeometryIf[] geomPtr = this.getGeometries();
		if (geomPtr!=null) {
			for (int ig=0; ig<geomPtr.length; ig++) {
				dis.addGeometry( geomPtr[ig] ); // Configure each geometry.
			}
			PgGeometryIf geom = this.getSelectedGeometry();
			if (geom!=null) {
				// The selection is copied only if the target display actually accepted the
				// geometry.
				if (dis.containsGeometry(geom)){
					dis.selectGeometry(geom);
				}
			}
		}

		// Adapt options.
		PvDisplayOption dOpt = new PvDisplayOption();
		dOpt.setOptions(this);
		// Do not transfer window position and size.
		dOpt.setWindowPosition(null);
		dOpt.setWindowSize(null);
		dOpt.configure(dis);
	}

	/** Ask whether there exist axes to show ruler. */
	public boolean hasAxes(){
		if (m_axes==null) return false;
		else return true;
	}

	/** Create axes. */
	private void createAxes(){
		// Axes are created only once. Later calls leave the existing axes as they are.
		if (m_axes!=null) return;
		m_axes = new PgAxes( 3 );
		m_axes.showNames(true);
		m_axes.setName(PsConfig.getMessage(15019));
		m_axes.setDisplay(this);
		this.recomputeAxes();
	}

	/** Ask whether box ratio is enabled. */
	public boolean isEnabledBoxRatio(){
		return hasPaintTag(8589934592L);
	}

	/** Get ambient dimension. */
	protected int getAmbientDim(){
		return m_ambientDim;
	}

/**
 * Get the fit mode of the background image
 */
public int getImageFitMode(){
    return this.getBackgroundImageFit();
}

/**
 * Set the fit mode of the background image
 */
public void setImageFitMode(int mode){
        this.setBackgroundImageFit(mode);
}

/**
 * Retrieve list of all lights used in display.
 */
public PvLightIf[] getLights(){
	if (m_light==null) return null;
	PvLightIf[] lightPtr = new PvLightIf[ m_light.size() ];
	int i = 0;
	// Each light is projected before it is returned, so callers receive lights in their current
	// projected state.
	for(Enumeration l = m_light.elements(); l.hasMoreElements();) {
		lightPtr[i] = (PvLightIf) l.nextElement();
		((PvLight)lightPtr[i]).project();
		i++;
	}
	return lightPtr;
}

/**
 * Preprocess anti alias image.
 */
protected void updateMIS_aa() {
  // Does nothing until both display sizes are known, the anti-alias buffer exists, and the buffer
  // and offscreen image sizes match; otherwise the index arithmetic below would run off the
  // arrays.
  if (m_nWidth < 0 || m_nHeight < 0) return;
  if (m_pixAA==null) return;
  if (m_pixAA.getSize()!=m_nWidth*m_nHeight) return;
  int[] pixOff = PsImage.getPixels(m_imageOff);
  if (pixOff==null) return;
  // The offscreen image is m_offFac times the display size in each direction, and its pixel count
  // must equal m_widthOff*m_heightOff exactly.
  if (pixOff.length!=m_widthOff*m_heightOff) return;
  int[] pixAA	= m_pixAA.m_data;

  int offs0 = 0;
  int offs1 = 0;
  int i0, i1, pix, sumr, sumg, sumb;
  // This branch never runs; the 3x3 filter below is always used.
  if (false) {
    // average each block of 2x2 pixels
    for (i1 = 0; i1 < m_heightOff; i1+=m_offFac) {
      for (i0 = 0; i0 < m_widthOff; i0+=m_offFac) {
        pix   = pixOff[offs0+i0];
        sumr  = (pix>>16)&0xff;
        sumg  = (pix>>8)&0xff;
        sumb  = (pix&0xff);
        pix   = pixOff[offs0+i0+1];
        sumr += (pix>>16)&0xff;
        sumg += (pix>>8)&0xff;
        sumb += (pix&0xff);
        pix   = pixOff[offs0+m_widthOff+i0];
        sumr += (pix>>16)&0xff;
        sumg += (pix>>8)&0xff;
        sumb += (pix&0xff);
        pix   = pixOff[offs0+m_widthOff+i0+1];
        sumr += (pix>>16)&0xff;
        sumg += (pix>>8)&0xff;
        sumb += (pix&0xff);
        pixAA[offs1] = 0xff000000+(((sumr>>2)&0xff)<<16)
                                  +(((sumg>>2)&0xff)<<8)+(sumb>>2);
        offs1++;
      }
      offs0 += 2*m_widthOff;
    }
  } else {
    // weighted 3x3 filter: corners 1, edges 2, center 4
    int row2 = 2*m_widthOff;
    int sumr2, sumg2, sumb2;
    for (i1 = 0; i1 < m_heightOff-2; i1+=m_offFac) {
      for (i0 = 0; i0 < m_widthOff-2; i0+=m_offFac) {
        // corners
        pix   = pixOff[offs0+i0];
        sumr  = (pix>>16)&0xff;
        sumg  = (pix>>8)&0xff;
        sumb  = (pix&0xff);
        pix   = pixOff[offs0+i0+2];
        sumr += (pix>>16)&0xff;
        sumg += (pix>>8)&0xff;
        sumb += (pix&0xff);
        pix   = pixOff[offs0+row2+i0];
        sumr += (pix>>16)&0xff;
        sumg += (pix>>8)&0xff;
        sumb += (pix&0xff);
        pix   = pixOff[offs0+row2+i0+2];
        sumr += (pix>>16)&0xff;
        sumg += (pix>>8)&0xff;
        sumb += (pix&0xff);
        // edges
        pix   = pixOff[offs0+i0+1];
        sumr2  = (pix>>16)&0xff;
        sumg2  = (pix>>8)&0xff;
        sumb2  = (pix&0xff);
        pix   = pixOff[offs0+m_widthOff+i0];
        sumr2 += (pix>>16)&0xff;
        sumg2 += (pix>>8)&0xff;
        sumb2 += (pix&0xff);
        pix   = pixOff[offs0+m_widthOff+i0+2];
        sumr2 += (pix>>16)&0xff;
        sumg2 += (pix>>8)&0xff;
        sumb2 += (pix&0xff);
        pix   = pixOff[offs0+row2+i0+1];
        sumr2 += (pix>>16)&0xff;
        sumg2 += (pix>>8)&0xff;
        sumb2 += (pix&0xff);
        sumr += sumr2<<1;
        sumg += sumg2<<1;
        sumb += sumb2<<1;
        // center
        pix   = pixOff[offs0+m_widthOff+i0+1];
        // The weights add up to 16 (4 corners x1, 4 edges x2, centre x4), so shifting right by 4
        // gives the weighted average. If every sample has red 200, the sum is 3200 and 3200>>4 =
        // 200. Alpha is always set to opaque.
        pixAA[offs1] = 0xff000000+((((sumr+(((pix>>16)&0xff)<<2))>>4)&0xff)<<16)
                                  +((((sumg+(((pix>>8)&0xff)<<2))>>4)&0xff)<<8)
                                  +((sumb+((pix&0xff)<<2))>>4);
        offs1++;
      }
      // Stores one unfiltered pixel at the end of each output row, so every row of pixAA keeps the
      // same count as the row length update expects.
      pixAA[offs1] = pixOff[offs0+row2-1];
      offs1++;
      offs0 += row2;
    }
    // Fills the last output row with unfiltered pixels from the offscreen row after the last
    // processed block, because the 3x3 loop never reaches the bottom edge.
    int offsLast = offs0+m_widthOff;
    for (i0 = 1; i0 < m_widthOff; i0+=m_offFac) {
      pixAA[offs1] = pixOff[offsLast+i0];
      offs1++;
    }
  }
  // Tells the memory image source the pixels changed, so m_image shows the new anti-aliased frame
  // when it is drawn next.
  m_misAA.newPixels();
}

	/**
	 * Update the display when an object has changed.
	 */
	public boolean update(Object event) {
		// Nothing to do if update is disabled.
		if (!this.isEnabledUpdate()) {
			return true;
		}

		// When updating sleep time nothing to do.
		if (event == this.m_sleep) return true;

		// Update scene.
		PvGeometry[] geomPtr = this.getAllGeometryContainers();
		if(geomPtr != null && geomPtr.length > 0) {
			for (int i=0; i<geomPtr.length; i++) {
				if( geomPtr[i].getGeometry() == event ) {
					if (m_infoPanel != null && m_infoPanel.isShowing()){
						m_infoPanel.update( this );
					}
					// Geometry and scene updates hold the scene lock, so they stay consistent with
					// addGeometry, which locks on the same object.
					synchronized (m_scene) {
						geomPtr[i].update(event);

						if( m_currentGeom == geomPtr[i] ) {
							if (m_geomIf == null) {
								this.setFrameTitle(null);
							}
							else {
								this.setFrameTitle(m_geomIf.getName());
							}

							// A primary geometry whose ambient space differs from the display's
							// switches the whole display to that space, and rebuilds the
							// coordinate frame when it is shown.
							if (m_currentGeom.getAmbientSpace() != m_ambientSpace) {
								this.setAmbientSpace(m_currentGeom.getAmbientSpace());
								if (this.isShowingFrame()) {
									this.updateCoordFrame(m_ambientDim,m_ambientSpace,m_ambientProj);
									m_coordFrame.update(null);
								}
							}
							if (m_currentGeom.getAmbientProjection() != m_ambientProj) {
								this.setAmbientProjection(m_currentGeom.getAmbientProjection());
							}
							// Transformation mode 1 uses the geometry's model matrix and mode 2
							// its ambient matrix. With no such matrix, the display falls back to
							// mode 0 before recomputing the transformation.
							if (this.getTransformationMode()==1) {
								if (m_currentGeom.hasModelMatrix()) {
									m_modelCamera.setModelMatrix(m_currentGeom.getModelMatrix());
								} else {
									this.setTransformationMode(0);
								}
								this.updateTransMatrix(true);
							}
							if (this.getTransformationMode()==2) {
								if (m_currentGeom.hasAmbientMatrix()) {
									m_modelCamera.setAmbientMatrix(m_currentGeom.getAmbientMatrix(),m_currentGeom.getAmbientInvMatrix());
								} else {
									this.setTransformationMode(0);
								}
								this.updateTransMatrix(true);
							}
							if (m_cameraPanel!=null && m_cameraPanel.isShowing() ){
								m_cameraPanel.update(m_currentCamera);
							}
							if (this.isShowingAxes()) {
								// Axes and bounding box are recomputed only for ordinary geometry.
								// Recomputing them for a special geometry would react to the
								// display's own helper objects.
								if (!m_specialGeom.contains( event ) ){
									this.recomputeAxes();
								}
							}
							if (this.isShowingBndBox()) {
								if (!m_specialGeom.contains( event ) ){
									this.recomputeBndBox();
								}
							}
						}
						m_scene.update(geomPtr[i]);
						// Each geometry appears at most once in the containers, so the loop stops
						// after the first match.
						break;
					}
				}
			}

		}
		// Moving the axes changes the extent the bounding box must enclose.
		if (m_axes!=null && event == m_axes) {
			if (this.isShowingBndBox()) {
				this.recomputeBndBox();
			}
		}
		// If z-buffer is required, update info panel.
		boolean bZB = this.checkIfZBufferIsRequired();
		if (bZB && m_infoPanel!=null && m_infoPanel.isShowing()) {
			m_infoPanel.update(this);
		}


		// Check whether the display itself was touched.
		if (event == this) {
			if (!bZB && m_infoPanel!=null && m_infoPanel.isShowing()) {
				m_infoPanel.update(this);
			} else if (m_lightPanel!=null && m_lightPanel.isShowing() ){
				m_lightPanel.update(m_currentLight);
			}

		} else if (event==m_infoPanel) {
			// Nothing to do.


		// Check if some camera changed.
		} else if( event == m_currentCamera ) {
			this.updateCameraListener( 102 );

		// Check if some light changed.
		} else if( event == m_currentLight || event == m_backgroundColor ||
			 event == m_foregroundColor ) {
			// Do nothing, rebuild will be done automatically.

		} else if( event == m_height || event == m_width ) {
			// Width and height changes resize the canvas inside its frame, using the values now
			// held by the two integer objects.
			this.setSizeWithinFrame(m_width.getValue(), m_height.getValue());
		} else if (m_clipBoundMin != null) {
			// Check clip values.
			boolean bClip 	= false;
			int j = 0;
			// Checks the event against the three clip axes in turn. Stops at the first match, or
			// when j reaches 3 with no match.
			while(true) {
				if (event == m_clipBoundMin[j]) {
					// make sure max >= min
					bClip 	= true;
					// Raising a minimum above its maximum pulls the maximum up to it, so the
					// interval is never empty. Lowering a maximum below the minimum pushes the
					// minimum down to match.
					if (m_clipBoundMin[j].getValue() > m_clipBoundMax[j].getValue()) {
						m_clipBoundMax[j].setValue(m_clipBoundMin[j].getValue());
					}
				}
				else if (event == m_clipBoundMax[j]) {
					// make sure max >= min
					bClip 	= true;
					if (m_clipBoundMax[j].getValue() < m_clipBoundMin[j].getValue()) {
						m_clipBoundMin[j].setValue(m_clipBoundMax[j].getValue());
					}
				}
				else if (++j < 3) {
					continue;
				}
				break;
			}
			// Recompute axes and bounding box when clip bounds have changed.
			if (bClip) {
				if (this.isShowingAxes()) {
					this.recomputeAxes();
				}
				// Update also boundig box to help identifying the
				// effects of clipping.
				if (this.isShowingBndBox()) {
					this.recomputeBndBox();
				}
			}
		}
		// Re-paint canvas.
		if (this.isEnabledRepaint()) {
			this.repaint();
		}

		return true;
	}

	/**
	 * Ask if update is enabled.
	 */
	public boolean isEnabledUpdate(){
		return this.m_bIsEnabledUpdate;
	}

	/**
	 * Implement double buffering for update.
	 */
	public void update(Graphics gr) {
		if (gr == null) {
			PsDebug.error("Casting required in PvDisplay.update((Object)null) when calling with null argument.");
			return;
		}
		// Paint tag 1 must be set for any painting to happen.
		if( !this.hasPaintTag(1L) ){
			return;
		}
		this.m_bDrawing = true;

		// Painting runs only when resizeImage reports success. m_bDrawing is true only while a
		// paint is in progress.
		if (this.resizeImage()==true) {
			// now draw the image
			boolean bAA = this.isEnabledAntiAlias();

			// Without double buffering or anti-aliasing, painting goes straight to the screen.
			// Otherwise it goes to the offscreen graphics, and the result image is copied out
			// afterwards.
			if (!this.isEnabledDoubleBuffer() && !bAA) {
				this.paintGeom(gr);
			}
            else {
             	this.paintGeom(m_gOff);
				// Paint tag 8 skips the anti-alias filter pass.
				if (bAA && !this.hasPaintTag(8L) )
					this.updateMIS_aa();

				if ( this.m_image!=null && !this.isEnabledExternalRendering()) {
			 		gr.drawImage(this.m_image, 0, 0, null);
				}

		 		if (bAA && !this.isEnabledExternalRendering()) {
					this.drawOverlayText(gr, this.m_nWidth, this.m_nHeight,1);
				}
		 		// The border is drawn at offscreen size, which is twice the display size when
		 		// anti-aliasing is on.
		 		if (bAA && !this.hasPaintTag(8L) && this.hasPaintTag(4L)) {
					PsPanel.drawBorder(gr,2, new Rectangle(0,0,this.m_widthOff,this.m_heightOff));
		 		}

			}
		}
		this.m_bDrawing = false;
	}  // update()

	/**
	 * Get transformation matrix for viewing.
	 * @param matrixType type of requested matrix.
	 */
	public PdMatrix getTransMatrix(int matrixType) {
		// Several types map to the same camera matrix: 0 and 1, 16 and 32, 2000 and 2001, 2003 and
		// 2004. Model and ambient types return null when there is no model camera. Unknown types
		// warn and return null.
		switch(matrixType) {
			case 0:
			return m_currentCamera.m_trans;
			case 1:
			return m_currentCamera.m_trans;
			case 2:
			return m_currentCamera.m_proj;
			case 4:
			return m_currentCamera.m_view;
			case 8:
			if (m_modelCamera==null) return null;
			return m_modelCamera.getModelMatrix();
			case 16:
			return m_currentCamera.m_transInv;
			case 32:
			return m_currentCamera.m_transInv;
			case 64:
			return m_currentCamera.m_projInv;
			case 128:
			return m_currentCamera.m_viewInv;
			case 256:
			if (m_modelCamera==null) return null;
			return m_modelCamera.getModelInvMatrix();
			case 512:
			if (m_modelCamera==null) return null;
			return m_modelCamera.getAmbientMatrix();
			case 1024:
			if (m_modelCamera==null) return null;
			return m_modelCamera.getAmbientInvMatrix();
			case 2000:
			return m_currentCamera.m_transNon;
			case 2001:
			return m_currentCamera.m_transNon;
			case 2002:
			return m_currentCamera.m_projNon;
			case 2003:
			return m_currentCamera.m_transNonInv;
			case 2004:
			return m_currentCamera.m_transNonInv;
			case 2005:
			return m_currentCamera.m_projNonInv;
			default:
			PsDebug.warning("unknown matrix type.");
		 	return null;
		}
	}
/**
 * Set transformation matrix for viewing.
 * @param matrixType type of requested matrix.
 */
public void setTransMatrix(int matrixType, PdMatrix mat) {
	if (m_currentCamera == null) return;
	m_currentCamera.setTransMatrix(matrixType, mat);
	// Camera listeners are told after each matrix change. updateCameraListener receives code 101
	// here and 102 when the camera itself changes.
	this.updateCameraListener(101);
}

	/**
	 * Query if frame title bar is showing.
	 */
	public boolean isShowingTitle(){
		return this.hasPaintTag(2147483648L);
	}

	/**
	 * Show title.
	 * @param bShow boolean true for switch on, false for switch off.
	 */
	public void showTitle(boolean bShow){
		this.setPaintTag(2147483648L,bShow);
	}

/**
 * Query background image file. Returns name of file, if any file has been defined, and null, if
 * no background file has been set.
 */
public String getBackgroundImageFile(){
    return this.m_backgroundImageFile;
}

/**
 * Set background image file.
 * @param file String name of file for background image.
 */
public void setBackgroundImageFile(String file){
    // Equal file names, or null for both, change nothing. This also keeps the image from being
    // loaded again.
    if( (this.m_backgroundImageFile==null && file==null)
        || (this.m_backgroundImageFile!=null && file!=null
            && this.m_backgroundImageFile.equals(file)) ){
        return; // No change
    }
    if (file==null) {
        this.setBackgroundImage((Image)null);
    }
    else {
        Image image = null;
        // The image is loaded only while the background image is shown. Otherwise the name is
        // stored and the background image is set to null.
        if (this.isShowingBackgroundImage()) {
            // Try to load image.
            image = loadImage(this,file);
            if (image==null){
                // When loading fails, the previous file name and image are kept.
                return; // Failed to load.
            }
        }
        this.setBackgroundImage(image);
    }
    this.m_backgroundImageFile = file;
}

	/**
	 * Enable or disable anti-aliasing.
	 */
	public void setEnabledAntiAlias(boolean bAA){
		this.setPaintTag(64L,bAA);
		m_bSaveEnableAntiAlias = bAA;
		// Anti-aliasing renders offscreen at twice the size in each direction. When it is turned
		// off, its buffers are released, and both images are resized to match the new factor.
		if (bAA) m_offFac = 2;
		else {
			m_offFac = 1;
			this.m_pixAA = null;
			this.m_misAA = null;
		}
		this.resizeImageOff();
		this.resizeImageAA();
	}

/**
 * Set the frame title of the parent frame to title.
 */
private void setFrameTitle(String title) {
	// The frame title is rewritten only when the name changes. A null title is always applied
	// again.
	if ((title != null) && ( this.m_currentFrameName != null)
	&& (this.m_currentFrameName.equals(title))) return;
	this.m_currentFrameName = title;					// Store new title.
	Frame frame = hasParentFrame();
	if( frame == null ) {					// Check if parent frame present.
		return;
	}
	if(this.m_currentFrameName != null) {	// Title available.
		frame.setTitle(PsConfig.getProgram() + " v" + PsConfig.getVersion() + ": " + this.m_currentFrameName);
	}
	else {									// No title.
		frame.setTitle(PsConfig.getProgram() + " v" + PsConfig.getVersion() + ": " );
	}
}  // setFrameTitle


	/**
	 * Check whether a camera listener is registered.
	 */
	public boolean hasCameraListener(PvCameraListenerIf number) {
		if (m_cameraListener==null) return false;
		return m_cameraListener.contains (number);
	}  // hasCameraListener()

	/**
	 * Remove camera listener.
	 */
	public boolean removeCameraListener(PvCameraListenerIf number) {
		if (m_cameraListener==null) return false;
		return m_cameraListener.removeElement(number) ;
	}  // removeCameraListener()

	/**
	 * Register geometry listener.
	 */
	public void addGeometryListener(PvGeometryListenerIf number) {
		// Duplicate listeners are refused with a warning. The first listener creates the list
		// without being checked.
		if (m_geometryListener==null) {
			m_geometryListener = new Vector();
		}
		else if (this.hasGeometryListener(number)) {
			PsDebug.warning("listener = "+number.getName()+" of listener already used.");
			return;
		}
		m_geometryListener.addElement(number);
	}

	/**
	 * Enable automatic update of clip bounds.
	 */
	public void setEnabledClipAutoBounds(boolean bAuto){
		this.setPaintTag(2199023255552L, bAuto);
	}







	/**
	 *  Decide whether special geometry uses the model and ambient matrices of the current geometry.
	 */
	private void setEnabledModelOfSpecial( PgGeometryIf geom, boolean bShowAll){
		if (geom==null) return;

		PvGeometry container = m_scene.getGeometryContainer(geom);
		if (container==null) return;
		// Without bShowAll, the special geometry and its container drop the borrowed matrices and
		// use their own.
		if (!bShowAll) {
			// Take own matrices.
			container.setModelMatrix(null);
			container.setAmbientMatrix(null, null);
			geom = container.getGeometry();
			if (geom==null) return;
			geom.setModelMatrix(null);
			geom.setAmbientMatrix(null, null);
			return;
		}
		// take model matrices of active primary geometry.
		PdMatrix matAmbient = null;
		PdMatrix matAmbientInv = null;
		PdMatrix matModel;
		// The matrices come from the current geometry if there is one, otherwise from the model
		// camera. Ambient matrices are passed on only in transformation mode 2, and are cleared in
		// every other mode.
		if (m_currentGeom!=null) {
			if (this.getTransformationMode()==2) {
				matAmbient = m_currentGeom.getAmbientMatrix();
				matAmbientInv = m_currentGeom.getAmbientInvMatrix();
			}
			matModel = m_currentGeom.getModelMatrix();
		}
		else {
			if (m_modelCamera==null) return;
			if (this.getTransformationMode()==2) {
				matAmbient = m_modelCamera.getAmbientMatrix();
				matAmbientInv = m_modelCamera.getAmbientInvMatrix();
			}
			matModel = m_modelCamera.getModelMatrix();
		}
		// transfer matrices
		container.setModelMatrix( matModel );
		if (this.getTransformationMode()==2) {
			container.setAmbientMatrix( matAmbient, matAmbientInv );
			container.setAmbientProjection( m_ambientProj );
		}
		else container.setAmbientMatrix( null, null );
		geom = container.getGeometry();
		if (geom==null) return;
		geom.setModelMatrix( matModel );
		if (this.getTransformationMode()==2) {
			geom.setAmbientMatrix( matAmbient, matAmbientInv );
			geom.setAmbientProjection( m_ambientProj );
		}
		else geom.setAmbientMatrix( null, null );
	}


	/**
	 * Add a visible geometry to the display.
	 */
	public boolean addGeometry(PgGeometryIf geom){
		synchronized (this.m_scene) {
			try {
				// When all views are shown, the geometry is added to the other three displays as
				// well. m_allDisp must then hold four entries, and this display is skipped.
				if (this.isShowingAllViews() ){
					int i = 0;
					while(true){
						if (this.m_allDisp[i]!=this) {
							this.m_allDisp[i].addGeometry(geom,0,false);
							this.m_allDisp[i].update(this.m_allDisp[i]);
						}
						i++;
						if (i<4) continue;
						break;
					}
				}
				return this.addGeometry(geom, 0, false);
			}
		  	catch (OutOfMemoryError e) {
				PsDebug.outOfMemory(e);
			   	return false;
		  	}
		}
	}

} // class PvDisplay
