package jv.viewer;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
* The class PvDisplay is a canvas for the display with a PvCamera camera
* for generating the image.
*
* @see PvScene
* @see PvCamera
*/


public final class PvDisplay extends Canvas implements PvDisplayIf, Runnable, 
												KeyListener, MouseListener, MouseMotionListener, ActionListener, Serializable
{
	protected String[] m_searchPath; // search paths for objects and data

	public String m_defBackgroundImageFile  // image file for background  
		= "images/jvBackground.jpg"; 
	public String m_backgroundImageFile ;	// file to load background image from
	// Hashtable with camera objects
	// indexed by camera names
	protected Hashtable m_camera;  // collection of all camera objects
	protected PvCamera m_currentCamera;  // camera used for rendering
	protected PvScene m_scene; // scene containing all geometries.
	
	// current geometry and frame
	protected PvGeometry m_currentGeom;
	protected PgGeometryIf m_geomIf;

	protected Hashtable m_specialGeom;	  // table with special geometry objects, like bndbox or coordinate frame, which are not shown in scene.
	protected PgJvxSrc m_coordFrame;         //geometry of coordinate frame in world space.

	// interaction modes	
	protected int m_mode = 0; 
		// mode for mouse  picking actions
	protected int m_defModeMajor = 0; 
		// major mode for default 
	// variables to display 2D amb geometries
	protected PvModelCamera m_modelCamera;
	protected int m_transformationMode;
	protected int m_ambientDim;
	protected int m_ambientSpace = 3;
	protected int m_ambientProj = 0;
	
	// Picking variables: for geometry and interaction
	protected transient Vector m_pickListener;	  // optional listener of pick events
	protected transient PvPickListenerIf m_pickFocus;	  // optional listener of pick events
	protected int m_pickedVertex; // index of picked vertex in current geometry
	protected PiVector m_pick; //pixel position of current pick event
	protected PiVector m_markBox; //pixel position of a box for rubber rectangle
	protected Point m_mousePos;
	protected double m_mouseNormPos[];
	
	// image related values: 
	protected transient Image m_backgroundImage; // background image in scene bacground
	protected transient Image m_imageOff; // offscreen image for double buffering
	private transient int m_zBuffer[][]; //z-buffer, the extra last row holds the reset values

	protected int m_nHeight = -1;	 // height of double buffer image in pixels
	protected int m_nWidth  = -1;	 // width  of double buffer image  in pixels
	protected static Dimension m_preferredSize=null;// preferred size of the viewer
	
	protected int m_heightOff = -1;	 // height of offscreen image
	protected int m_widthOff = -1;		// width  of offscreen image
	protected int m_heightPick;	  // pick box (rubber rectable size in pixels)
	protected int m_widthPick;
		
	private boolean m_bSaveEnableZBuffer;
	protected boolean m_bEnableFastZBuffer;
	protected boolean m_bDrawing=false;  // are we in draw() or paint();
	// mouse and key interaction and variablles
	private int m_mouseShiftConstraint;  // value 1 for mouse shift in up-down direction 2 for left-right direction
	protected boolean m_bMouseShiftConstraint=false;	// is shift constraint active ?
	private int xDown,yDown; // reference mouse position for the shift constraint
	private boolean bDrag=false;
	protected PuInteger m_sleep; //initial sleep time when dragging starts
	private transient PiVector m_pixAA; // RGB values for antialiasing.
	private transient MemoryImageSource m_misAA;
	private transient Image m_image; // image created from m_misAA, or the offscreen image
	protected double m_bndBoxSize;  // edge size for bounding box
	private PiVector m_fullBoxTrans[]; //geometry of fullbox in screen space.
	private PiVector m_boxTrans[]; //current bndbox in screen space for current ratio .
	
	// some additional variables for levels of detail.
	private boolean m_bIsMousePressed=false;
	private boolean m_bFirstAfterPick=true;
	private PdVector m_prevSteer=new PdVector(3);
	private boolean m_bSaveShowingBndbox=false;
	private boolean m_bIsGlowingBndbox = false; // bndbox is shown during picking
	private PiVector m_newElement;
	/**
	* mouse button is dragged in a canvas.
	* @param e mouse event that has occured
	* @see java.awt.event.MouseEvent;
	*/
	public void mouseDragged(MouseEvent e) {
		if (!m_bIsMousePressed) return;
		// The first drag event after a press only sleeps for m_sleep and is then consumed, giving
		// other events time to run before smooth rotation starts.
		if (m_bFirstAfterPick){  // mouse was just pressed after a pick operation
			// use some sleep to allow other events to occur during smooth rotation etc. 
			m_bFirstAfterPick=false;
			try {
				Thread.sleep(m_sleep.getValue());
			} catch (InterruptedException ie) { return; }
			return;
		}
		if (e.isPopupTrigger()) return;
		int x = e.getX();
		int y = e.getY();
		if (!updatePosition(x,y)) return;
		if (e.isShiftDown() || m_mode == 17) {  	
			// normalize shift direction
			if (!m_bMouseShiftConstraint) { 
				// The shift direction is fixed once per drag from the larger offset to the press
				// point: for x-xDown=5 and y-yDown=3 it becomes 2 (left-right). Equal offsets also
				// choose left-right.
				if (Math.abs(x - xDown) >= Math.abs(y - yDown))
					m_mouseShiftConstraint = 2;
				else
					m_mouseShiftConstraint = 1;
				m_bMouseShiftConstraint = true;
			}
			if (m_bMouseShiftConstraint) {
				// Box marking and the modes 9, 10, 11 and 12 keep the free mouse position; all
				// other modes lock one coordinate to the press point.
				if (m_mode!=9 
						&& m_mode!=12
						&& m_mode!=10
						&& m_mode!=11
						&& m_mode!=2) {
					if (m_mouseShiftConstraint == 2)
						y = yDown;
					else
						x = xDown;
				}
			}
		}	
		if (m_mode == 2 )   // mark box for rubber rectangle displayed on screen.
		{	// modify bounding box to ensure the given ratio between the two edges
			// The rubber box is widened or heightened to the display ratio. With a 400x200 display
			// (ratio 2) and a drag of dx=40, dy=40, dx/dy=1 is below 2, so x is moved to 80 pixels
			// from the start corner.
			double widthbyheight = (double) m_nWidth / (double) m_nHeight;
			double dx     = Math.abs(x - m_markBox.m_data[0]);
			double dy     = Math.abs(y - m_markBox.m_data[1]);
			// A drag with dy=0 gives dx/dy as infinity or NaN; neither is below the ratio, so the
			// y branch is taken.
			if (dx/dy < widthbyheight){ // use x=x correction
				if (x >= m_markBox.m_data[0]) 
					x     = m_markBox.m_data[0] + (int) (widthbyheight * dy);
				else
					x     = m_markBox.m_data[0] - (int) (widthbyheight * dy);
			} else {
				if (y >= m_markBox.m_data[1]) 
					y     = m_markBox.m_data[1] + (int) (dx / widthbyheight);
				else
					y     = m_markBox.m_data[1] - (int) (dx / widthbyheight);
			} 
		}	
		// update end corner of marking box
		m_markBox.m_data[2] = x;
		m_markBox.m_data[3] = y;
		// The deltas must be taken before m_mousePos is overwritten with the new position.
		int deltaX=x-m_mousePos.x;
		int deltaY=y-m_mousePos.y;
		m_mousePos.x=x;
		m_mousePos.y=y;
		normalizedCoords(m_mouseNormPos,x,y,m_widthPick,m_heightPick);
		if (m_mode != 13 && m_mode != 16) {
		// case for view camera locked to keep direction
		if (m_mode==18){
			if (m_currentCamera==null) return;
			// The pick position is the display centre plus ten times the mouse delta, so small
			// moves still steer the view noticeably.
			PdVector posSphere[]=getWorldFromPickPos((int)(10*deltaX+m_widthPick/2.),
				(int)(10*deltaY+m_heightPick/2.) ,0);
			posSphere[0].setSize(3);
			// The new target is averaged with the previous steering vector to smooth the motion,
			// and it is then kept close to the current interest point with a factor of 0.1.
			posSphere[0].blendBase(posSphere[0],0.5,m_prevSteer);
			m_prevSteer.sub(posSphere[0],m_currentCamera.getInterest());
			posSphere[0].blendBase(m_currentCamera.getInterest(),0.1,m_prevSteer);
			PdVector posCamera=m_currentCamera.getPosition();
			PdVector currentDir=PdVector.subNew(posSphere[0],posCamera);
			// A target that coincides with the camera position gives no direction, so the drag is
			// ignored.
			if(!currentDir.normalize()) return;
			m_currentCamera.setInterest(posSphere[0]);
			// The up vector is cloned before setViewDir and restored after it, so changing the
			// view direction does not tilt the camera.
			PdVector up=(PdVector)m_currentCamera.getUpVector().clone();
			m_currentCamera.setViewDir(currentDir);
			m_currentCamera.setUpVector(up);

			m_currentCamera.update(m_currentCamera);
			this.updateCameraListener(102);
		} else if (m_mode==6){   // search for pick events
			// Pick events are not produced while draw or paint is running.
			if (m_bDrawing) return;
			if (m_pickListener != null && m_pickListener.size()>0) {
				PvPickEvent pe = getPickEvent(x,y);
				// notify pick listeners
				if (m_pickFocus != null) {
					m_pickFocus.dragInitial(pe);
				}else{// multicast an event to many listeners.
					if (m_pickListener != null) {
						for (Enumeration f =m_pickListener.elements() ; f.hasMoreElements() ;) {
							PvPickListenerIf p=(PvPickListenerIf)f.nextElement() ;
							p.dragInitial(pe);
						}
					}
				}
			}
			// Without paint tags 16 or 256 nothing drawn depends on the drag, so the repaint is
			// skipped.
			if (!hasPaintTag(16L) && !hasPaintTag(256L))
				return;
		} else if (m_mode==8){ 
			// pick event in display to drag entire scene.
			if (m_pickListener != null && m_pickListener.size()>0) {
				PvPickEvent pe = getPickEvent(x,y);
				// notify pick listeners
				if (m_pickFocus != null) {
					m_pickFocus.dragDisplay(pe);
				}else{// multicast an event to many listeners.
					if (m_pickListener != null) {
						for (Enumeration f =m_pickListener.elements() ; f.hasMoreElements() ;) {
							PvPickListenerIf p=(PvPickListenerIf)f.nextElement() ;
							p.dragDisplay(pe);
						}
					}
				}
			}
			if (!hasPaintTag(16L) && !hasPaintTag(256L))
				return;
		} else if (m_mode==5){
			// only shift geometry vertex with last real pick event.
			if (m_pickedVertex == -1) return;   // no vertex near).
			if (m_currentGeom==null) return;
			if (!m_currentGeom.isVisible())  return;			// current geometry invisible.
			PdVector posDepth[];
			// The vertex moves in the plane at the depth of the original pick, so dragging does
			// not change its distance from the viewer.
			posDepth=getWorldFromPickPos(x,y,m_pick.getEntry(2));
			// posDepth is now placed at pick position and depth of last pick.
			getModelFromWorld(m_currentGeom,posDepth[0],posDepth[1]); 
			// posDepth is now projected onto ambient geometry space with correct depth.
			if(m_currentGeom.getDimOfVertices()==2)projectBaseToGeometry(posDepth[0],posDepth[1]);
			PiVector taggedVertices=null;
			// When vertices are tagged, all tagged vertices move by the same offset as the picked
			// one. The offset is taken from the picked vertex before it is moved.
			if(isEnabledTags() && (taggedVertices=m_currentGeom.getTaggedVertices())!=null && taggedVertices.getSize()!=0){
				// scene graph tags are in use and vertices are tagged.
				PdVector shift=PdVector.copyNew(posDepth[0]);
				shift.setSize(m_currentGeom.getDimOfVertices());
				shift.sub(m_currentGeom.getVertex(m_pickedVertex));
				int num=taggedVertices.getSize();
				for(int i=0;i<num;i++){ //move all tagged vertices
					int index=taggedVertices.getEntry(i);
					PdVector vtx=m_currentGeom.getVertex(index);
					vtx.add(shift);
					m_currentGeom.setGeometryVertex(index,vtx);
				}
				if (m_pickedVertex>-1) m_currentGeom.setGeometryVertex(m_pickedVertex,posDepth[0]);
			} else {
				m_currentGeom.setGeometryVertex(m_pickedVertex,posDepth[0]);
				// Without tags, the single moved vertex is marked with tag 11; showMagnet releases
				// this tag again.
				m_currentGeom.setTagVertex(m_pickedVertex,11);
			}
			if (m_pickFocus != null) {
				m_pickFocus.dragVertex(m_geomIf,m_pickedVertex,posDepth[0]);
			} else if (m_pickListener != null) {
					for (Enumeration f =m_pickListener.elements() ; f.hasMoreElements() ;) {
						PvPickListenerIf p=(PvPickListenerIf)f.nextElement() ;
						p.dragVertex(m_geomIf,m_pickedVertex,posDepth[0]);
					}
			}
			if (m_geomIf!=null) m_geomIf.update(m_geomIf);  // inform listeners of geometry about change
			if (isShowingAxes())recomputeAxes();
		} else if (m_mode!=9 && m_mode!=10 && m_mode!=2 && m_mode!=12 && m_mode!=11) {
			// Transformation mode 0 drags the view camera; any other mode drags the model camera,
			// which setTransformationMode creates for every mode other than 0.
			if (getTransformationMode() == 0)
			{
				m_currentCamera.mouseDragged(x,y,m_bMouseShiftConstraint,m_mouseShiftConstraint);
				m_currentCamera.updatePanels(m_currentCamera);
				updateCameraListener(102);
				bDrag=true;
			} else
			{
				m_modelCamera.mouseDragged(x,y,m_bMouseShiftConstraint,m_mouseShiftConstraint);
				m_modelCamera.updatePanels(m_modelCamera);
				updateCameraListener(102);
				bDrag=true;
			}
		}
		} else {
			// add a vertex at the pick position and
			//  project it into ambient space if needed
			PdVector posDepth[]=getWorldFromPickPos(x,y,0);
			getModelFromWorld(m_currentGeom,posDepth[0],posDepth[1]); 
			// In modes 13 and 16 every drag event appends a new vertex. In mode 16 the vertex is
			// also tagged with 1, and when m_newElement is set its index is added to that element.
			m_pickedVertex = m_currentGeom.addGeometryVertex(posDepth[0]);
			if(m_mode==16){
				m_currentGeom.setTagVertex(m_pickedVertex,1);
			}

			PsDebug.showStatus(
				new StringBuffer().append(PsConfig.getMessage(31022)).append("[").append(m_pickedVertex).append("] = (").
			append(posDepth[0].m_data[0]).append(",").append(posDepth[0].m_data[1]).append(",").append(posDepth[0].m_data[2]).
			append(",").append(posDepth[0].m_data[3]).toString());
			if (m_newElement!=null) m_newElement.addEntry(m_pickedVertex);
			if (m_geomIf!=null) m_geomIf.update(m_geomIf);  // inform listeners of geometry about change
			if (isShowingAxes())recomputeAxes();					 
		}
		repaint();
		
	} // end of mouseDragged
	 
	/**
	 * Is display showing magnet image?
	*/
	public boolean isShowingMagnet() {
		return hasPaintTag(4096L);
	}
	
	/**
	 *Turn on display of magnet cursor during drag.
	*/
	public void showMagnet(boolean bFlag){
		if (bFlag == isShowingMagnet()) return;
		// Before the magnet is turned off, the picked vertex is freed from tags 12 and 11 and the
		// pick is cleared.
		if (!bFlag && m_pickedVertex!=-1 && m_currentGeom!=null ){
			m_currentGeom.releaseVertex(m_pickedVertex,12);
			m_currentGeom.releaseVertex(m_pickedVertex,11);
			m_pickedVertex=-1;
		}
		setPaintTag(4096L,bFlag);
	}
	
	/**
	 * get paths that are searched for data else where.
	*/
	public String[] getSearchPaths() {
		return m_searchPath;
	}
	/**
	 * set paths that are searched for data else where.
	*/
	public void setSearchPaths(String[] dir) {
		m_searchPath=dir;
	}
	
	public boolean isEnabledAdaptiveSize(){
		return hasPaintTag(274877906944L);
	}
	
	public double getBndBoxSize(){
		return m_bndBoxSize;
	}
	/**
	* Define the edge size of the bounding box of the display.
	*@param	size edge size of the bounding box.
	*/
	public void setBndBoxSize(double size) {
		m_bndBoxSize=size;
		PgJvxSrc bndboxRaw = (PgJvxSrc) m_specialGeom.get("bndbox"); 	
		if (bndboxRaw!=null) bndboxRaw.setGlobalEdgeSize(size);
	}
	/**
	 * Add a camera to the display.
	 * @param	name String defining the camera type.
	 * @param	camera PvCameraIf  working on this display.
	 */
	public int addCamera(String name, PvCamera camera)
	{       
		if ((name == null) || (camera == null))
		{
			PsDebug.warning("missing arguments");
			return -1;
		}
		int index=-1;
		for (int i = 0; i <PvCameraIf.CAMERA_NAME.length; i++)
		{
			if (PvCameraIf.CAMERA_NAME[i].equals( name ) )
			{
				index=i;
				break;
			}
		}
		if(index==-1) return -1;
		// Only names listed in PvCameraIf.CAMERA_NAME are accepted. A camera added under an
		// existing name replaces the old one. The return value is the index in that list, or -1.
		m_camera.put(name,camera);
		camera.setParent(this);
		camera.setName(name); 
		return index;		
	}


	private void glowBndbox(boolean bFlag){
		if (m_bIsGlowingBndbox==bFlag) return;
		// The bounding box state is saved only when glowing starts. If the box was already shown,
		// it is left alone in both directions.
		if (bFlag) m_bSaveShowingBndbox=isShowingBndBox();
		m_bIsGlowingBndbox=bFlag;
		if (m_bSaveShowingBndbox) return;
		showBndBox(bFlag);
		repaint();		
	}
	
	/**
	 * Get the transformation mode for the camera onto display.
	 */
	public int getTransformationMode(){
		return m_transformationMode;
	}
	/**
	 * Define the transformation mode for the camera onto display.
	 *@param	mode transformation mode, 0 disables the model camera.
	 *		is sent to the model camera.
	 */
	public void setTransformationMode(int mode){
		m_transformationMode=mode;
		// Mode 0 drops the model camera. Other modes copy projection, mode, image sizes and the
		// view from the current camera into it.
		if(m_transformationMode==0) 
			m_modelCamera=null;
		else{
			if(m_modelCamera==null) 
				m_modelCamera=new PvModelCamera(this);
			m_modelCamera.setProjectionMode(m_currentCamera.getProjectionMode());			
			m_modelCamera.setMode(m_mode);			
			m_modelCamera.setTransformationMode(m_transformationMode);					
			m_modelCamera.resizeImage(m_nWidth,m_nHeight);
			m_modelCamera.resizeImagePick(m_widthPick,m_heightPick);
			m_modelCamera.setCurrentView(
				m_currentCamera.m_view,
				m_currentCamera.m_viewInv); 
				// Without a current geometry the method returns early, which skips the axes, box
				// and frame updates below.
				if(m_currentGeom==null) return;
				if(m_transformationMode!=0)
			m_modelCamera.setModelMatrix(m_currentGeom.getModelMatrix());
				if(m_transformationMode==2)
					m_modelCamera.setAmbientMatrix(m_currentGeom.getAmbientMatrix(),m_currentGeom.getAmbientInvMatrix());
		}
		if (isShowingAxes())recomputeAxes();
		if (isShowingBndBox())recomputeBndBox();
		// The coordinate frame is rebuilt only when its vertex dimension differs from the ambient
		// dimension.
		if (isShowingFrame() && m_coordFrame!=null &&  (m_ambientDim != m_coordFrame.getDimOfVertices())){
			updateCoordFrame(m_ambientDim,m_ambientSpace,m_ambientProj);
			update(m_coordFrame);
		}
	}			


	/**
	 * Set the default major interaction mode for mouse actions
	 * and make it the current major mode.
	 */
	public void setMajorMode(int defMode){
		m_defModeMajor=defMode;
		setCurrentMajorMode(m_defModeMajor);
	}
	/**
	 * Get the major interaction mode for mouse actions.
	 */
	public int getMajorMode() {
		return m_mode;
	}

	/**
	 *Turn on double buffering for display of the scene.
	 * @param enable new state of double buffering in image display
	 */
	public void setEnabledDoubleBuffer(boolean enable){
		setPaintTag(16777216L,enable);
		if(isEnabledAntiAlias())return;
		
	}
	

	/**
	 * Turn z-buffering for hidden line removal during rendering.
	 * @param zBuffer new state of z-buffering in image display
	 */
	
	public void setEnabledZBuffer(boolean zBuffer) {
		if (isEnabledZBuffer() == zBuffer) return;
		setPaintTag(131072L, zBuffer);
		m_bSaveEnableZBuffer=zBuffer;
		if (m_bSaveEnableZBuffer ) {
			assureZBuffer(m_widthOff,m_heightOff);
		}
		else {
			m_zBuffer=null;
			if(m_scene!=null) m_scene.resetMIS();
		}
	}
	protected int[][] getZBuffer() {
		return m_zBuffer;
	}
	public void setEnabledFastZBuffer(boolean enabled)
	{
		m_bEnableFastZBuffer=enabled;
	}
	protected void resetZBuffer() 
	{
		assureZBuffer(m_widthOff,m_heightOff);
		for (int h=0;h<m_heightOff;h++)
		{
			  // The last row of m_zBuffer holds the reset values, so each of the m_heightOff rows
			  // is refilled by copying that row rather than by a per-pixel loop.
			  System.arraycopy(m_zBuffer[m_heightOff],0,m_zBuffer[h],0,m_widthOff);
		}
	}
	
	private void assureZBuffer(int width, int height)
	{
		// A canvas that has not been laid out has a size of -1 or 0; no buffer is made then, and
		// m_zBuffer may stay null.
		if (width <=0 || height <=0) return;
		// The buffer is rebuilt only when it is missing or its size no longer matches; a buffer
		// that still fits keeps its content. Rows are height+1, the extra row being the reset row.
		if (m_zBuffer == null || m_zBuffer.length != height+1 || m_zBuffer[0].length != width) {
			m_zBuffer = new int[height+1][width];	
			// The reset row is filled with Integer.MIN_VALUE, so after a reset any drawn pixel
			// passes the depth test.
			for (int h=0;h<width;h++) 
				m_zBuffer[height][h] = Integer.MIN_VALUE;
		}
	}	
	/**
	 * Set the preferred size of the viewer.
	 * @param size parameter describing preferred size, null means unset this
	 *  value.
	*/
	public void setPreferredSize(Dimension size){
		// The preferred size is static, so it applies to every display. A copy is stored, so later
		// changes to the argument have no effect.
		if(size==null) m_preferredSize=null;
		else m_preferredSize=new Dimension(size);
	}
	/**
	 * Get minimum value telling the size the viewer can have.
	 * It is 350*350 pixels.
	*/
	public Dimension getMinimumSize(){
		// The size from super is used only as a fresh Dimension object; both fields are
		// overwritten.
		Dimension dim=super.getPreferredSize();
		dim.width=350;
		dim.height=350;
		return dim;
	}
	/**
	 * Get list of geometry containers contained in scene,
	 *  without the special geometries like bndbox and coordinate frame.
	 */
	protected PvGeometry[] getGeometryContainers() {
		// get all geometry containers
		PvGeometry[] allGeoms= this.getAllGeometryContainers();
		if(allGeoms==null) return null;
		// subtract all geometries that are added specially
		int nNoGeoms=allGeoms.length-m_specialGeom.size();
		if(nNoGeoms==0) return null;
		if(nNoGeoms<0){
			PsDebug.warning("special geometries not unregistered.");
			return null;
		}
		// construct all seen geometries
		PvGeometry[] seenGeoms=new PvGeometry[nNoGeoms];
		int index=0;
		for(int i=0;i<allGeoms.length;i++){
			// Hashtable.contains checks the values, which are the geometry objects, not the names.
			if(!m_specialGeom.contains(allGeoms[i].getGeometry())) {
				seenGeoms[index++]=allGeoms[i];
			}			
		}
		return seenGeoms;
	}
	/**
	 * Get value telling the size the viewer will take if allowed to arrange
	 *  itself in layout.
	 * By default it is 350*350 pixels.
	*/
	
	public Dimension getPreferredSize(){
		// get user settings
		Dimension dim=super.getPreferredSize();
		if(m_preferredSize!=null){
			dim.width=m_preferredSize.width;
			dim.height=m_preferredSize.height;
		}else{
		// set default
			dim.width=350;
			dim.height=350;
		}
		return dim;
	}
	
	/**
	 * Regenerate int array to address the 3-byte pixels in correct way.
	 */
	private void resizeImageAA() {
		if (isEnabledAntiAlias() && !hasPaintTag(8L)) {
			if ((m_nWidth <= 0) || (m_nHeight <= 0)) return;
			// The pixel array and image source are rebuilt only when the pixel count changes. A
			// resize that keeps width*height, such as 200x100 to 100x200, keeps the old
			// MemoryImageSource and its old scan width.
			if (m_pixAA != null && m_pixAA.getSize() == m_nWidth*m_nHeight ) return;
			m_pixAA = new PiVector(m_nWidth*m_nHeight);
			m_misAA = new MemoryImageSource(m_nWidth,m_nHeight,m_pixAA.m_data,0,m_nWidth);
			m_misAA.setAnimated(true);
			m_image=createImage(m_misAA);
			if (isEnabledAntiAlias() && !hasPaintTag(8L)){  
				// anti-aliasing selected
				updateMIS_aa();
			}
		} else {
			// Without anti-aliasing, drawing uses the offscreen image directly.
			if (m_image != m_imageOff) { // reset
				m_image = m_imageOff;
			}
		}
	}
	
	/** Get the scene's name.
	 * @return String name of scene
	 */
	public String getSceneTitle(){
		return m_scene.getName();
	}
	/** Set the scene's name.
	 * @param name String name of scene
	 */
	public void setSceneTitle(String name){
		m_scene.setName(name);
	}
	/**
	 * Is scene's background image displayed?
	 * @return boolean state of currently displayed background image.
	*/
	public boolean isShowingBackImage(){
		return isShowingBackgroundImage();
	}
	/**
	 * Is scene's background image displayed?
	 * @return boolean state of currently displayed background image.
	*/
	public boolean isShowingBackgroundImage(){
		return hasPaintTag(32L);
	}
	
	/**
	 * Turn on display of scene's background image.
	 */
	public void showBackgroundImage(boolean bchange){
		if(bchange == isShowingBackgroundImage()) return;
		setPaintTag(32L,bchange);
		if (bchange){
			if (m_backgroundImage != null) return;
			// With no file set, the default file is set and the method returns; the loading is
			// then left to setBackgroundImageFile.
			if (m_backgroundImageFile == null) {	
				setBackgroundImageFile(m_defBackgroundImageFile);
				return;
			}
			Image im =loadImage(this,m_backgroundImageFile);
			if (im==null) return;
			setBackgroundImage(im);
		}
	}
	
	/**
	 * Get the scene's background image if it exists.
	 * @return Image background image of scene
	*/
	public Image getBackgroundImage(){	 
		 return m_backgroundImage;
	}
	
	/**
	 * Define the scene's background image if it exists.
	 * @param im Image new background image of scene
	*/
	public void setBackgroundImage(Image im){
		m_backgroundImage=im;
	}

	/** Reset the view to match the scene.
	 * @return true if fit executed successfully, false else.
	 */
	public boolean fit(){
		if(m_scene==null) return false;
		if(m_heightOff<=0) return false;
		PdVector[] bnds =getFullBounds();
		if(bnds==null) return false;
		PdVector intr=PdVector.blendNew(0.5,bnds[0],0.5,bnds[1]);
		m_currentCamera.setInterest(intr);
		if(getTransformationMode()!=0)
			m_modelCamera.setCurrentView(m_currentCamera.m_view,m_currentCamera.m_viewInv);
		if (isEnabledBoxRatio()){ // use the box edge ratio for the fit.
			double dist;
			// Bounds that nearly coincide give no usable box ratio, so a fixed distance of 10 is
			// used instead.
			if (PdVector.sqrDist(bnds[0],bnds[1])>1e-10) {
				m_boxTrans=projectBndBox(m_fullBoxTrans,bnds);
				double width=m_boxTrans[1].getEntry(0)-m_boxTrans[0].getEntry(0);
				double height=m_boxTrans[1].getEntry(1)-m_boxTrans[0].getEntry(1);
				double boxRatio=width/height;
				double camRatio=m_widthOff/(double)m_heightOff;
				dist=m_currentCamera.getDist();
				double heightRatio,widthRatio,scene2viewRatio;
				// A box wider than the display is fitted by its width, otherwise by its height.
				// The final distance leaves a margin of 10%, and changes below 1% are skipped.
				if(boxRatio>camRatio){ //camera is more narrow use width as reference
					widthRatio=m_widthOff/width;
					scene2viewRatio=widthRatio;
				}else{
					heightRatio=m_heightOff/height;
					scene2viewRatio=heightRatio;
				}
				if (scene2viewRatio<1.e-10) return false;
				if (Math.abs(1.1/scene2viewRatio -1)>0.01)
					m_currentCamera.setDist((1.1* dist) / scene2viewRatio);
			} else 
				m_currentCamera.setDist(10);	
		}else {// use the diameter of bounding box to determine dist
			double d1=PdVector.dist(bnds[0],bnds[1]);
			// A bounding box that has shrunk to a point cannot be fitted, so false is returned.
			if (d1<1.e-10) return false;
			m_currentCamera.fit(d1);
		}
		m_currentCamera.updatePanels(m_currentCamera);
		updateCameraListener(101);
		return true;
	}
	
	/**
	 * Is depth cue displayed?
	 * @return boolean depth cue on/off?
	*/
	public boolean isShowingDepthcue(){
		// depth cue is only shown in projection mode 0
		if(m_currentCamera.getProjectionMode()!= 0)
			return false;
		return hasPaintTag(4194304L);
	}
}
