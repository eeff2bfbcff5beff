package jv.viewer;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jv.number.PdColor;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.objectGui.PsImage;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryListenerIf;
import jv.project.PvPickListenerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * The PvDisplay class is a canvas that implements the PvDisplayIf interface.
 * It renders geometries sent to it according to the camera position and view parameters.
 *
 * @see  jv.project.PvCameraIf
 * @see  jv.project.PvDisplayIf
 * @see  jv.project.PvGeometryListenerIf
 * @see  jv.project.PvPickListenerIf
 * @see  jv.project.PgGeometryIf
 */

public final class PvDisplay extends Canvas
                             implements PvDisplayIf,
                                        Runnable,
                                        KeyListener, 
                                        MouseListener, 
                                        MouseMotionListener,
                                        ActionListener,
                                        Serializable {

  /**
   * Default foreground image file image.
   * Default is "images/jvFrameDefault_sgl.gif".
   */
  public String m_defForegroundImageFile = "images/jvFrameDefault_sgl.gif";

  /**
   * Pathes to be searched for.
   */
  protected String[] m_searchPath;

  /**
   * Foreground image file image.
   */
  public String m_foregroundImageFile;

  /**
   * Transformation for selected geometry.
   */
  protected boolean m_bDirectSelect = false;

  /**
   * Port Name of Viewer.
   */
  protected String m_name;

  /**
   * Length of name in pixels.
   */
  private int m_nameLength;

  /**
   * Font of name.
   */
  private Font m_nameFont;

  /**
   * Corresponding Frame (parent of canvas).
   */
  protected transient Frame m_frame;

  /**
   * Current light source.
   */
  protected PvLight m_currentLight;

  /**
   * Light panel of current light.
   */
  protected transient PsPanel m_lightPanel = null;

  /**
   * List of cameras.
   */
  protected Hashtable m_camera;

  /**
   * Current Camera.
   */
  protected PvCamera m_currentCamera;

  /**
   * Panel of current camera.
   */
  protected transient PsPanel m_cameraPanel = null;	

  /**
   * Info Panel of camera and display changes.
   */
  protected transient PsPanel m_infoPanel = null;	

  /**
   * Scene object.
   */
  protected PvScene m_scene;

  /**
   * Current Geometry object.
   */
  protected PvGeometry m_currentGeom;

  /**
   * Map of special geometries.
   */
  protected Hashtable m_specialGeom;

  /**
   * Coodrinate frame geometry, default none.
   */
  protected PgJvxSrc m_coordFrame;

  /**
   * The default major mode for the display.
   */
  protected int m_defModeMajor = 0;

  /**
   * Transformation for selected geometry.
   */
  protected boolean m_bLocalTransform;	

  /**
   * The ambient dimension.
   */
  protected int m_ambientDim;

  /**
   * The ambient space dimension for the display.
   */
  protected int m_ambientSpace = 3;

  /**
   * The ambient projective dimension for the display.
   */
  protected int m_ambientProj = 0;

  /**
   * Vector of all geometry listeners.
   */
  protected transient Vector m_geometryListener;

  /**
   * Current pick Listener.
   */
  protected transient PvPickListenerIf m_pickFocus;

  /**
   * Index nearest vertex.
   */
  protected int m_pickedVertex;

  /**
   * Beam for picking.
   */
  protected PiVector m_pick;	

  /**
   * Background image fitting mode.
   */
  protected int m_backgroundImageFit;

  /**
   * Background image.
   */
  protected transient Image m_backgroundImage;

  /**
   * Foreground image.
   */
  protected transient Image m_foregroundImage;

  /**
   * Off screen image for double buffering.
   */
  protected transient Image m_imageOff;

  /**
   * Height of the window.
   */
  protected int m_nHeight = -1;

  /**
   * Width of the window.
   */
  protected int m_nWidth = -1;

  /**
   * Initial size of the widget window.
   */
  protected static Dimension m_defSize  = new Dimension(300,50);

  /**
   * Height of the window.
   */
  protected PuInteger m_height;

  /**
   * Width of the window.
   */
  protected PuInteger m_width;

  /**
   * Height of the off screen image.
   */
  protected int m_heightOff = -1;

  /**
   * Width of the off screen image.
   */
  protected int m_widthOff = -1;

  /**
   * Initial paint Tag for init.
   */
  protected long m_sceneFlags;

  /**
   * Default paint Tag for init.
   */
  protected long m_sceneInitials;

  /**
   * Flag for default camera that is used in init.
   */
  protected int m_cameraDefault;

  /**
   * Default color to render for foreground (objects, frames, text) in viewer.
   */
  protected PdColor m_foregroundColor;	

  /**
   * Default color to render for backround (canvas) in viewer.
   */
  protected PdColor m_backgroundColor;	

  /**
   * Default color to render for foreground (objects, frames, text) in viewer.
   */
  protected Color m_foregroundColorDefault;	

  /**
   * Default color to render for backround (canvas) in viewer.
   */
  protected Color m_backgroundColorDefault;	

  /**
   * Remember state of enabledZBuffer.
   */
  private boolean m_bSaveEnableZBuffer;

  /**
   * Flag for transparency in MIS.
   */
  private boolean m_bShowTransparency = false;

  /**
   * Flag for fast z Buffer (MIS) mode.
   */
  protected boolean m_bEnableFastZBuffer;

  /**
   * The animation thread.
   */
  protected transient Thread m_thread;

  /**
   * Flag for constraining moving mouse during transformation to appr. 
   * a horizontal or vertical line.
   */
  protected boolean m_bMouseShiftConstraint = false;

  /**
   * Sleep time between two updates when automatic animation is on.
   */
  protected PuInteger m_sleep;

  /**
   * Flag for showing frames per sec.
   */
  protected boolean m_bFpsEnabled = false;

  /**
   * The internal paint counter for frame rate.
   */
  private int m_pCount;

  /**
   * Copyright info.
   */
  private String m_copyright;

  /**
   * Length of copyright info.
   */
  private int m_copyrightLength;

  /**
   * Font of copyright info.
   */
  private Font m_copyrightFont;

  /**
   * Font for info rendering.
   */
  private Font m_infoFont;

  /**
   * For double buffering.
   */
  private transient Image m_image;	

  /**
   * Factor for resizing with save images.
   */
  protected int m_offFac = 1;	

  /**
   * Default box ratio for bounding Box.
   */
  protected PdVector m_defBoxRatio;

  /**
   * Current box ratio for bounding Box.
   */
  protected PdVector m_boxRatio;

  /**
   * Default type of clip bounds.
   */
  protected int m_defClipBoundsType = 0;

  /**
   * Maintained clipping mode.
   */
  protected int m_clipBoundsType;

  /**
   * Interested lines for display in all view.
   */
  PgJvxSrc m_int;

  /** 
   * Axes Crosses.
   */
  protected PgAxes m_axes;

  /**
   * Flag for temporary magnetic transformation mode.
   */
  private boolean m_bIsShowingMagnetTmp = false;

  public void setBackgroundColor(Color bg) {
    m_backgroundColorDefault = bg;
    m_backgroundColor.setColor(bg);
    super.setBackground(bg);
  }

  /**
   * Paint the geometries.
   */
  protected void paintGeom(Graphics g) {

    // Nothing is painted unless paint tag 1 is set.
    if(!hasPaintTag(1L)) {
      return;
    }
    boolean bZBufferOff = hasPaintTag(8L);
    // erase background, if required.
    if(hasPaintTag(8192L)) {
      // The background is filled only when tag 2 is set and tag 8 is clear. The fill covers the
      // off-screen size, not the window size.
      if( hasPaintTag(2L)  && !bZBufferOff) {
        g.setColor( m_backgroundColor.getColor());
        g.fillRect(0,0, m_widthOff, m_heightOff);
        g.setColor( m_foregroundColor.getColor());
      }
      // draw image as background
      if( isShowingBackgroundImage() &&  m_backgroundImage != null) {
        drawImage(g, m_backgroundImage, m_backgroundImageFit, 
                  m_nWidth, m_nHeight, (double)m_offFac);
      }
    }

    // draw geometries
    synchronized (m_scene) {
      // The z-buffer path runs when the z-buffer is enabled, or when fast z-buffer mode is on and
      // the saved z-buffer state was enabled; && binds tighter than ||. The buffer is reset before
      // the scene image store is resized to the off-screen size.
      if( isEnabledZBuffer() || m_bEnableFastZBuffer && m_bSaveEnableZBuffer) {
        resetZBuffer();
        m_scene.assureMIS_new(m_widthOff, m_heightOff, this, m_bShowTransparency);
      }
      // The scene is painted only when there is a current geometry or at least one special
      // geometry, such as the coordinate frame.
      if(m_scene != null && (m_currentGeom != null || m_specialGeom.size() > 0))
        m_scene.paint(g, this);
      // Counts painted frames for the frame-rate display.
      m_pCount++;

      // Overlay with external anti aliasing is drawn before the MIS
      if ( isEnabledAntiAlias() && isEnabledExternalRendering()) {
        drawOverlayText(g, m_widthOff, m_heightOff, m_offFac);
      }
      // Same condition as before the scene paint, so the image store is drawn only when it was
      // prepared above.
      if( isEnabledZBuffer() || m_bEnableFastZBuffer && m_bSaveEnableZBuffer) {
        m_scene.drawMIS_new(g, this);
      }
      if ( ! isEnabledAntiAlias()) {
        drawOverlayText(g, m_widthOff, m_heightOff, m_offFac);
      }
    }
  }

  /**
   * Map Screen coordinates [pixel] to normalized coordinates [-1..1, -1..1].
   */ 
  protected static void normalizedCoords(double c[], int x, int y, int w, int h) {
    // Shift to the pixel centre and flip y, since screen rows grow downward while normalized y
    // grows upward. Example: with h=100, row y=0 maps to yy=98.5 and row y=99 maps to yy=-0.5.
    double xx = x+0.5;
    double yy = h-1.0 - y - 0.5;
    	
    // A zero width or height would divide by a non-positive bound, so the result is forced to the
    // origin instead.
    double bnd = Math.min(w, h);
    if(bnd < 1.e-10) {
      c[1] = c[0] = 0.0;
      return;
    }
    // Scale by the shorter side so the square of that side spans [-1,1] and the longer axis
    // extends beyond 1. Example: w=200, h=100, x=0 gives c[0]=2/99*0.5-199/100, about -1.98.
    c[0] = 2.0/(bnd-1.0)*xx - (w-1.0)/bnd;
    c[1] = 2.0/(bnd-1.0)*yy - (h-1.0)/bnd;
  }

  /**
   * Set or unset temporarily the magnetic transformation mode.
   */
  private void setEnabledMagnetTmp(boolean bSet) {

    // A repeated value, or an operating system id other than 0, leaves the flag unchanged.
    if(m_bIsShowingMagnetTmp == bSet) {
      return;
    }
    // only supported on operating system id 0
    if(PsConfig.getOSId() != 0) {
      return;
    }
    m_bIsShowingMagnetTmp = bSet;
  }

  /**
   * Return if the local transformation is enabled.
   */
  public boolean isEnabledLocalTransform() {

    return m_bLocalTransform;
  }

  /**
   * Retrieve if coordinate frame is rendered.
   */
  public boolean isShowingFrame() {

    return hasPaintTag(512L);
  }

  /**
   * Set display of coordinate frame.
   */
  public void showFrame(boolean bSet) {

    if(isShowingFrame() == bSet) {
      return;
    }
    setPaintTag(512L, bSet);
    if(bSet) {
      // The frame geometry is created only once, keyed "frame" in the special map, so repeated
      // calls do not add duplicates.
      if(!m_specialGeom.containsKey("frame")) {
        m_coordFrame = new PgJvxSrc();
        m_coordFrame.setName(PsConfig.getMessage(15022));
        m_coordFrame.setState(151, true);
        m_coordFrame.showVertices(true);
        m_coordFrame.showPolygons(true);
        m_coordFrame.showPolygonEndArrow(true);
        m_coordFrame.setEnabledIndexLabels(false);
        m_coordFrame.showIndices(true);
        m_coordFrame.setGlobalPolygonSize(1.0);
        m_coordFrame.setGlobalPolygonColor(Color.black);
        // Vertices are built for the current ambient dimensions before the frame is registered and
        // added.
        updateCoordFrame(m_ambientDim, m_ambientSpace, m_ambientProj);
        m_specialGeom.put("frame", m_coordFrame);
        addGeometry(m_coordFrame, 1, true);
        // Frame is not clipped and placed at a fixed position
        PvGeometry geom = m_scene.getGeometryContainer(m_coordFrame);
        geom.m_bIsClippable = false;
        geom.setPosition(100, 100);
        updateTransMatrix(true);
      }
    } else { // remove frame
      // The frame is removed from the scene and the map, and the field is cleared, so the next
      // showFrame(true) rebuilds it.
      if(m_specialGeom.containsKey("frame")) {
        removeGeometry((PgGeometryIf)m_specialGeom.get("frame"));
        m_specialGeom.remove("frame");
        m_coordFrame = null;
      }
    }
    update(this);
  }

  /**
   * Returns frame which is parent of the viewer Canvas.
   * @return frame of window.
   */
  public Frame getFrame() {

    return m_frame;
  }

  /**
   * Sets frame which is parent of the viewer Canvas.
   * @param frame new parent frame of the canvas.
   */
  public void setFrame( Frame frame) {

    m_frame = frame;
  }

  /**
   * Compute interested lines points and update accordingly the interest geometry
   * belonging to the current camera.
   */
  protected void recomputeInterest() {

    if(m_currentCamera == null) {
      return;
    }
    PgJvxSrc coordFrame = m_int;
    if(coordFrame == null) {
      return;
    }

    // Half length of the interest cross.
    double d =  0.5* PvCamera.SIZE/10.0;

    // Place the interest cross at the camera interest.
    PdVector interest = m_currentCamera.getInterest();
    // The interest geometry must have at least 7 vertices: the centre, then one -/+ pair along
    // each axis at half-length d around the interest point.
    coordFrame.setVertex(0, interest);	
    coordFrame.getVertex(1).add( interest, 
                         new PdVector(-d,0,0));
    coordFrame.getVertex(2).add( interest, 
                         new PdVector(d,0,0));
    coordFrame.getVertex(3).add( interest, 
                         new PdVector(0,-d,0));
    coordFrame.getVertex(4).add( interest, 
                         new PdVector(0,d,0));
    coordFrame.getVertex(5).add( interest, 
                         new PdVector(0,0,-d));
    coordFrame.getVertex(6).add( interest, 
                         new PdVector(0,0,d));
    if(m_scene == null) {
      return;
    }
    PvGeometry geomCont=m_scene.getGeometryContainer(coordFrame);
    if( geomCont == null) {
      return;
    }
    // In all-views mode the geometry itself is updated, so every view is notified; otherwise only
    // this display's container is.
    if( !isShowingAllViews()) {
      geomCont.update(coordFrame);
    } else {
      coordFrame.update(coordFrame);
    }
  }

  /**
   * Load an image.
   * @param comp component to which image should be loaded.
   * @param fname The file name of the image.
   */
  protected Image loadImage(Component comp, String fname) {

    Image image;
    boolean bOk;

    if( fname == null) {
      return null;
    }
    // Lookup order is the name as given, then relative to the code base, then each search path
    // prefix in order. The first image that loads is used.
    image = PsImage.getImage( fname);
    bOk=PsImage.loadImage( comp, image);
    if( !bOk) {
      image = PsImage.getImage( PsConfig.getCodeBase()+fname);
      bOk = PsImage.loadImage( comp, image);
    }
    if( !bOk && m_searchPath != null) {
      for( int i=0; i<m_searchPath.length; i++) {
        image = PsImage.getImage( m_searchPath[i]+fname);
        bOk=PsImage.loadImage( comp, image);
        if( bOk) {
          break;
        }
      }
    }

    if( !bOk) {
      PsDebug.warning( "failed loading image = " + fname);
      return null;
    }
    return image;
  }

  /**
   * Turn direct manipulation mode on.
   * Sets the transformation mode to 1 if enabled, otherwise to 0.
   * @see #setTransformationMode 
   */
  public void setEnabledDirectSelect(boolean bSet) {

    m_bDirectSelect = bSet;
    if(m_bDirectSelect) {
      setTransformationMode(1);
    } else {
      setTransformationMode(0);
    }
    if(m_currentCamera != null) {
      m_currentCamera.update(m_currentCamera);
    }
  }

  /**
   * Initialize the display to inital state.
   */
  public void init() {

    // The sleep slider is reset to bounds 0..100 with default 30, and stays disabled until
    // frame-rate display turns it on.
    m_sleep.setDefBounds(0, 100, 1, 5);
    m_sleep.setDefValue(30);
    m_sleep.setEnabled(false);
    m_sleep.init();

    // Value -1 marks the first call. That call only records the current scene flags as the initial
    // state. Later calls remove all geometries and restore that state.
    if( m_sceneInitials == -1) {
      m_sceneInitials = m_sceneFlags;
    } else {
      removeGeometries();
      m_defModeMajor = 0;
      init( m_sceneInitials);
    }
    setEnabledUpdate( true);
    m_cameraDefault = 0;
    m_bLocalTransform = false;
    m_bMouseShiftConstraint = false;
    setTransformationMode( 0);
  }

  /**
   * Initialize the display to the state given by the scene flags.
   */
  protected void init( long s) {

    // set color
    stop();
    setForegroundColor( m_foregroundColorDefault);
    setBackgroundColor( m_backgroundColorDefault);

    // set viewing mode
    m_clipBoundsType = m_defClipBoundsType;
    // Each bit of s sets one option. Some paint tags reuse the same bit value as the flag word,
    // for example 0x2000 and 8192.
    setEnabledClip( (s & 0x400000000L) != 0);
    setEnabledClipBounds( (s & 0x100000000L) != 0);

    selectCamera( m_cameraDefault);
    m_pickedVertex = -1;
    m_pick.setConstant(0);

    setPaintTag(1L, (s & 1L) != 0);
    setPaintTag(2L, (s & 2L) != 0);
    setPaintTag(4L, (s & 4L) != 0);
    setPaintTag(8192L, (s & 0x2000L) != 0);
    setPaintTag(16L, (s & 0x10L) != 0);
    setPaintTag(256L, (s & 0x100L) != 0);
    setPaintTag(1073741824L, (s & 0x40000000L) != 0);
    setPaintTag(2048L, (s & 0x800L) != 0);

    setEnabled3DLook( (s & 0x2000000000L) != 0);
    setEnabledAdaptiveSize( (s & 0x4000000000L) != 0);
    setEnabledAnimation( (s & 0x40000L) != 0);
    setEnabledAntiAlias( (s & 0x40L) != 0);

    // When axes are off, the axes object is also dropped, so a later showAxes(true) builds new
    // axes.
    showAxes( (s & 0x400L) != 0);
    if( (s & 0x400L) == 0) {
      setAxes(null);
    }
    showBndBox( (s & 0x80L) != 0);
    setEnabledBoxRatio( (s & 0x200000000L) != 0);
    if( isEnabledBoxRatio()) {
      setBoxRatio( m_defBoxRatio);
    }
    showBackgroundImage( (s & 0x20L) != 0);
    showForegroundImage( (s & 0x4000000L) != 0);
    showCamera( (s & 0x800000000L) != 0);
    showCopyright( (s & 0x80000L) != 0);
    showDepthcue( (s & 0x400000L) != 0);
    setEnabledDoubleBuffer( (s & 0x1000000L) != 0);
    showEdgeAura( (s & 0x200000L) != 0);
    showEdgesOnce( (s & 0x100000L) != 0);
    showFrame( (s & 0x200L) != 0);
    showGrid( (s & 0x8000L) != 0);
    showInterest( (s & 0x1000000000L) != 0);
    showMagnet( (s & 0x1000L) != 0);
    setEnabledMagnetTmp( false);
    setEnabledPainters( (s & 0x10000L) != 0);
    showTitle( (s & 0x80000000L) != 0);
    setEnabledZBuffer( (s & 0x20000L) != 0);

    // The major mode is set before showAllViews, which may depend on the current mode.
    setCurrentMajorMode( m_defModeMajor);
    showAllViews( (s & 0x8000000L) != 0);

    // Reset camera and fit it to the bounding box.
    m_currentCamera.reset();
    recomputeBndBox();
    m_currentCamera.update(m_currentCamera);
  }
  
  /**
   * Retrieve the camera panel of the current camera.
   */
  public PsPanel getCameraPanel() {

    // The panel is rebuilt when the configured language changes, so its labels follow the
    // language.
    if(m_cameraPanel==null || !m_cameraPanel.getLanguage().equals(
                                               PsConfig.getLanguage())) {
      if(m_currentCamera!=null) {
        m_cameraPanel = m_currentCamera.getInfoPanel();
      }
    }
    return m_cameraPanel;
  }
  
  /**
   * Retrieve the light panel of the current light.
   */
  public PsPanel getLightPanel() {

    if(m_lightPanel==null) {
      PvLight_IP panel = new PvLight_IP();
      // The panel is attached as the light's "Info" inspector only once. Otherwise it is bound
      // directly to this display.
      if(m_currentLight != null && !m_currentLight.hasInspector("Info")) {
        m_currentLight.addInspector("Info", panel); 
      } else {
        panel.setDisplay(this);
      }
      m_lightPanel = panel;
    }
    return m_lightPanel;
  }

  /**
   * Set the box ratio from the panel.
   * This sets the local box ratio and updates the current camera and the axes.
   */
  protected void setBoxRatioFromPanel( PdVector boxRatio) {

    // A null ratio clears the box ratio. The first non-null one is cloned, and later ones are
    // copied into the existing vector, so camera and axes keep sharing the same instance.
    if( boxRatio == null) {
      m_boxRatio = null;
    } else if( m_boxRatio == null) {
      m_boxRatio = (PdVector)boxRatio.clone();
    } else {
      m_boxRatio.copyArray( boxRatio);
    }
    if( m_currentCamera != null) {
      m_currentCamera.setBoxRatio( m_boxRatio);
    }
    if( m_axes != null) {
      m_axes.setBoxRatio( m_boxRatio);
    }
  }

  /**
   * Retrieve, if transformation mode for selected components.
   */
  public boolean isEnabledDirectSelect() {

    return m_bDirectSelect;
  }

  /**
   * Stops the animation thread.
   */
  public void stop() {

    // Clearing the reference is the stop signal; the thread is not interrupted.
    if( m_thread != null) {
      m_thread = null;
    }
    if( m_bFpsEnabled) {
      m_bFpsEnabled = false;
      // The panel controls are updated only when the info panel is showing.
      if( m_infoPanel != null && m_infoPanel.isShowing()) {
        ((PvDisplay_IP)m_infoPanel).m_cFps.setState( m_bFpsEnabled);	
        ((PvDisplay_IP)m_infoPanel).m_lFps.setText( PsConfig.getMessage(24261));
        m_sleep.setEnabled( false);
      }
    }
  }

  /**
   * Turn adaptive size on or off.
   */
  public void setEnabledAdaptiveSize(boolean b) {

    setPaintTag(274877906944L, b);
  }

  /**
   * Retrieve if rendering as painters is enabled.
   */
  public boolean isEnabledPainters() {

    return hasPaintTag(65536L);
  }

  /**
   * Remove all geometries.
   * Remove all geometries and delete them from all geometry listeners
   * and also from scene.
   */
  protected void removeGeometriesDoIt() { // do it only internally

    int i;
    PvGeometry[] geomCont=getGeometryContainers();
    if( geomCont == null) {
      return;
    }

    for( i=0; i<geomCont.length; i++) {
      PgGeometryIf geom;
      geom=geomCont[i].getGeometry();

      // remove viewer as display from geometry.
      geom.removeDisplay( this);

      m_scene.removeGeometry( geomCont[i]);
      if( m_geometryListener != null 
          && !m_specialGeom.contains(geom)) {
        Enumeration listen = m_geometryListener.elements();
        while(listen.hasMoreElements()) {
          ((PvGeometryListenerIf)listen.nextElement()).
            removeGeometry( geom);
        }
      }
    }
    setCurrentGeometry( null);
  }

  /**
   * Remove geometry.
   * Remove a geometry and delete it from all geometry listeners.
   */
  private boolean removeGeometryDoIt(PgGeometryIf geom) { // do it only internally
    PvGeometry geomRep;

    if(geom == null) {
      return true;
    }
    // check if geometry is registered in this display
    if(!containsGeometry(geom)) {
      if( geom!=null)
      {
      PsDebug.message("geometry="+geom.getName()+" not registered in listener");
      }
      return false;
    }

    // remove this display from observers of geometry.
    geom.removeDisplay( this);

    geomRep = m_scene.getGeometryContainer(geom);
    geomRep = m_scene.removeGeometry(geomRep);
    if(m_geometryListener != null) {
      if( !m_specialGeom.contains(geom)) {
        Enumeration listen = m_geometryListener.elements();
        while(listen.hasMoreElements()) {
          ((PvGeometryListenerIf)listen.nextElement()).
            removeGeometry(geom);
        }
      }
    }
    // Selection changes only when the removed container was not the current one.
    if( m_currentGeom != geomRep) {
      if( geomRep == null || geomRep.getGeometry() == null || 
          m_specialGeom.contains(geomRep)) {
        selectGeometry(null);
      } else {
        selectGeometry(geomRep.getGeometry());
      }
    }
    checkIfZBufferIsRequired();
    return true;
  }

  /** 
   * Start the animation.
   */
  public void start() {

    if( m_thread == null) {
      // Only one animation thread runs. A second start while it runs does nothing.
      m_thread = new Thread( this, PsConfig.getProgram() + ": "
                             + PsConfig.getMessage(12014));
      m_thread.setPriority( Thread.NORM_PRIORITY);
      m_thread.start();
    }
  }

  /**
   * Paint the scene in burning mode without a graphics context.
   */
  public void burn() {
    if( m_scene == null) {
      return;
    }
    // The burning flag is set only for the duration of this headless paint pass.
    m_scene.m_bIsBurning = true;
    m_scene.paint( null, this);
    m_scene.m_bIsBurning = false;
  }


  /**
   * Returns true if foreground image is rendered, false otherwise.
   *
   * @return <code>true</code> if foreground image is rendered, false otherwise.
   */
  public boolean isShowingForegroundImage() {

    return (hasPaintTag(67108864L));
  }

  /**
   * Set rendering of foreground image.
   *
   * @param bSet true to turn rendering on.
   */
  public void showForegroundImage(boolean bSet) {

    if( isShowingForegroundImage() == bSet) {
      return;
    }

    setPaintTag(67108864L, bSet);
    // An already loaded image is kept. With no file name, the default file is set instead of
    // loaded here.
    if(bSet) {// switch on foreground image
      if (m_foregroundImage != null) {
        return;
      }
      if (m_foregroundImageFile == null) {
        setForegroundImageFile(m_defForegroundImageFile);
        return;
      }
      Image image = loadImage(this, m_foregroundImageFile);
      if(image != null) {
        setForegroundImage(image);
      }
    }
    
  }

  /**
   * Get the foreground Image 
   *
   * @return The foreground Image.
   */
  public Image getForegroundImage() {

    return( m_foregroundImage);
  }

  /**
   * Set the foreground image.
   */
  public void setForegroundImage( Image image){

    m_foregroundImage = image;
  }

  /**
   * Return current image.
   */
  public Image getImage() {

    return m_image;
  }

  /**
   * Recompute fonts and text lengths for the given size factor.
   */
  private void resizeFonts(int factor) {

    Font font = PsConfig.getFont(0);
    // Font sizes are multiplied by the save factor, so enlarged image saves keep text
    // proportional. The name font and length are computed only when a name is set.
    m_copyrightFont = new Font( font.getName(), font.getStyle(), font.getSize()*factor);
    m_copyrightLength = getFontMetrics(m_copyrightFont).stringWidth(m_copyright);
    if(m_name != null) {
      font = PsConfig.getFont(4);
      m_nameFont = new Font( font.getName(), font.getStyle(), font.getSize()*factor);
      m_nameLength = getFontMetrics(m_nameFont).stringWidth(m_name);
    }
    font = PsConfig.getFont(1);
    m_infoFont = new Font( font.getName(), font.getStyle(), font.getSize()*factor);
  }

  /**
   * Draw image into graphic context using the given fitting mode.
   */
  private static void drawImage(Graphics g, Image image, int fitting, 
                                int cWidth, int cHeight, double factor) 
  {
    // Canvas and image sizes are scaled by the save factor and rounded to the nearest pixel.
    // Example: factor 2 and width 150 give w=300.
    int w = (int)((double)factor*(double)cWidth+0.5);
    int h = (int)((double)factor*(double)cHeight+0.5);
    int wImg = (int)((double)factor*(double)image.getWidth(null)+0.5);
    int hImg = (int)((double)factor*(double)image.getHeight(null)+0.5);

    switch( fitting) {
    case 0: // center
      // Centering uses a half offset by shift, so an odd difference rounds toward negative
      // infinity. The offset is negative when the image exceeds the canvas.
      g.drawImage(image, 
                  ((w-wImg)>>1), ((h-hImg)>>1),
                  wImg, hImg, null);
      break;
    case 1: // shrink
      // Shrink only when the image is larger than the canvas on either axis, dividing both sides
      // by the larger ratio to keep the aspect. Example: a 600x200 image on a 300x300 canvas gives
      // fMax=2 and a 300x100 image.
      double fx = (double)wImg/(double)w; 
      double fy = (double)hImg/(double)h; 
      double fMax = Math.max(fx, fy);
      if(fMax >1) {
        wImg = (int)(wImg	/fMax);
        hImg = (int)(hImg/fMax);
      }
      g.drawImage(image, 
                  ((w-wImg)>>1), ((h-hImg)>>1),
                  wImg, hImg, null);
      break;
    case 2: // scale
      g.drawImage(image, 
                  0,0, 
                  w,h, null);
      break;
    case 3: // tile
      // One extra tile per axis covers any remainder. An image with zero width or height would
      // divide by zero here.
      int nx = 1+w/wImg;
      int ny = 1+h/hImg;
      for(int i=0; i<ny; i++)
        for(int k=0; k<nx; k++)
          g.drawImage(image, k*wImg, i*hImg,
                      wImg, hImg, null);
      break;
    }
  }

  /**
   * Resize image.
   * Change width and height to the current size of the canvas.
   * @return false if the canvas has zero size, otherwise true.
   */
  private boolean resizeImage() {
    // External rendering keeps its own buffers, so no resize is done here.
    if ( isEnabledExternalRendering()) {
      return true;
    }
    Dimension dimension = getSize();
    // A zero-size canvas, for example one not yet laid out, leaves all buffers unchanged.
    if(dimension.width == 0 || dimension.height == 0) {
      return false;
    }
    // Buffers are rebuilt only when the size changes or no off-screen image exists yet. The first
    // measured size becomes the static default size shared by all displays.
    if(m_imageOff == null || dimension.width != m_nWidth || dimension.height != m_nHeight) {
      if(m_nHeight == -1) {
        m_defSize = dimension;
      }
      m_nHeight = dimension.height;
      m_nWidth  = dimension.width;
      m_height.setValue(dimension.height);
      m_width.setValue(dimension.width);
      boolean bOk = hasParentFrame() != null;
      // size is only editable if display has a parent frame
      m_height.setEnabled(bOk);
      m_width.setEnabled(bOk);
      resizeImagePick();
      resizeImageOff();
      resizeImageAA();
    }
    return true;
  }

  /**
   * Return message of major mode string in given language, return "" if not given.
   */
  private String getModeMessage(String messages[], int index) {
    // An index past the end of the array, or a null array, yields an empty message.
    return messages != null && messages.length > index ? messages[index] : "";
  }

  /**
   * Release the focus of pick listener.
   */
  public void releasePickFocus() {

    m_pickFocus = null;
  }

  /**
   * Return true if camera of a given type is installed,
   * false otherwise.
   * @param type the camera type, index into PvCameraIf.CAMERA_NAME.
   */
  public boolean hasCamera( int type) {

    // Types outside the CAMERA_NAME range log a warning and return false.
    if( type >= 0 && PvCameraIf.CAMERA_NAME.length > type) {
      if( m_camera.get( PvCameraIf.CAMERA_NAME[type]) != null) {
        return true;
      }
    } else  {
      PsDebug.warning( "camera type out of range = "+type);
    }
    return false;
  }

}
