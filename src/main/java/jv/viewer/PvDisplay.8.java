package jv.viewer;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import jv.number.PdColor;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsMainFrame;
import jv.object.PsPanel;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvLightIf;
import jv.project.PvPickEvent;
import jv.project.PvViewerIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
* The class PvDisplay is used to show geometries in world space in a canvas.
*/
public final class PvDisplay extends Canvas implements PvDisplayIf, Runnable, KeyListener, MouseListener,MouseMotionListener, 
	ActionListener, Serializable{
	
    protected static String m_license= null;

	/** If the mouse button is currently pressed */
	protected boolean m_bMouseDown= false;
	
	/** Name of the display that is shown in the top of the rendering */
	protected String m_name;
	
	/** Length of display name in pixel */
	private int m_nameLength;
	
	/** Font of the display name */
	private Font m_nameFont;
	
	/** If repaint is enabled or disabled */
	protected boolean m_bIsEnabledRepaint;

	/** Applet in which the display runs */
	private transient  Applet m_applet;
	
	/** Pointer to main viewer to which the display belongs */
	protected transient PvViewerIf m_viewer;
	
	/** If/how lighting gets modelled for the display */
	protected int LIGHTING_MODEL  = 0;
	
	/** Camera of the display for projecting world to raster */
	protected PvCamera m_currentCamera;
	
	/**All the options are shown in an info panel controlling the display*/
    protected transient PsPanel m_infoPanel = null;
    	
    /** Current geometry of the display */
    protected PvGeometry m_currentGeom;	
  
	/** Special geometries of the scene such as bounding box and lights, keyed by name */
	protected Hashtable m_specialGeom;
	
	/** Major mode in action: navigation, selection, mark face, vertex */
	protected int m_mode = 0;
	
	/** 
	 * Define the local values of the transformation matrix rather than the
	 * global names
	 */
	protected boolean m_bLocalTransform;
		
	/** Screen coordinates of the marking box */
	protected PiVector m_markBox;
	
	/** Current mouse position */
	protected Point  m_mousePos;
	
	/** Image drawn in the foreground */
	protected transient Image m_foregroundImage;
	
	/** Draw it in which way FIT_TO_WINDOW..*/
	protected int m_foregroundImageFit;
	
	/** Width and height values of the last repaint  */
	protected int m_nHeight=-1, m_nWidth=-1;	
	
	/** Zoom factor applied to overlay coordinates when drawing offscreen */
	protected static float PS_ZOOM =1000F;
	
	/* Foreground and background color of the display */    
	protected PdColor m_foregroundColor, m_backgroundColor;
	protected Color m_foregroundColorDefault;
		
    /** Remember if currently drawing is done */
    protected boolean m_bDrawing = false;
    
    protected boolean m_bFpsEnabled =false;
      
    /**Menu items*/
    protected transient MenuItem[] m_menuItem;
	
 	/** 
 	* String to be printed at the bottom of the display copyright information 
 	*/
	private String m_copyright;
	/** Pixel dismension of copyright sign needed for printing */
	private int m_copyrightLength;
	/** Font of copyright, title and license text */
	private Font m_copyrightFont;

	/** Font used to draw info box  */
	private Font m_infoFont;
	
	/**Image used for double bufferring*/
	private transient Image m_image;
	
    /** Offscreen factor used for antialiazing */ 
    protected int m_offFac=1;	
	
	/** Color of bndBox edges */
	protected Color m_bndBoxColor;
	
	/** Size of bndbox edges */
	protected double m_bndBoxSize;
	
	/** Corners of bounding box in world space */
	private PdVector[] m_fullBox;

	/** full Bbox in offscreen image space  */
	private PiVector[] m_fullBoxTrans;  

	/** Drawable version of bounding box with 2 vertices  */
	private PiVector[] m_boxTrans;
	
	/** Display a geometry temporary to indicate showing magnet */
	private boolean m_bIsShowingMagnetTmp = false;
	
	/** If glowing a bndbox is on or off */
	private boolean m_bIsGlowingBndbox = false;
	
	double fps=0;	

	/**
	* Handle selection of popup menu items of PvDisplay.
	*/
	public void actionPerformed(ActionEvent ce)
	{
		Object src= ce.getSource();

		// A temporary magnet display is switched off on any menu action, so only the magnet item
		// (index 4) leaves it on after re-enabling it below.
		if( m_bIsShowingMagnetTmp )
			setEnabledMagnetTmp( false );
		
		// Major modes of operation
		if( src == m_menuItem[0] ){
			setCurrentMajorMode(0);
		}else if( src == m_menuItem[1] ){
			setCurrentMajorMode(17);
		}else if( src == m_menuItem[2] ){
			setCurrentMajorMode(1);
		}else if( src == m_menuItem[3] ){
			setCurrentMajorMode(3);
		}else if( src == m_menuItem[4] ){
			setCurrentMajorMode(5);
			setEnabledMagnetTmp( true );
		}else if( src == m_menuItem[5] ){
			if(m_viewer != null){
				m_viewer.newDisplay();
			}else{	
				// Without a viewer the new display gets its own main frame and copies this
				// display's configuration, then the frame is shown at an inner size of 320 by 256.
				PvDisplay display = new PvDisplay( m_applet,null);
				PsMainFrame frame = new PsMainFrame(
							display,PsConfig.getProgram(),null);
				display.setFrame(frame);
				configure(display);
				frame.setInnerBounds(50,50,320,256);
				frame.setVisible(true);
			}
		// Menu dialogs
		}else if( src == m_menuItem[6] ){
			if(m_viewer != null) m_viewer.showDialog(57);
		}else if( src == m_menuItem[7] ){
			if(m_viewer!= null) m_viewer.showDialog(35);
		}else if( src == m_menuItem[8] ){
			if(m_viewer != null) m_viewer.showDialog(34);
		}else if( src == m_menuItem[9] ){
			if(m_viewer != null) m_viewer.showDialog(36);
			else{
				// Help is opened through the applet context only when running as an applet; the
				// file is first looked up under jars/ and then at the code base root.
				if( !PsConfig.isApplication() && m_applet != null ){
					int flag=0;
					try{
						URL url = new URL(PsConfig.getCodeBase()+"jars/help.html");
						// Opening the connection and stream makes a missing file fail here, inside
						// the try, instead of after showDocument.
						url.openConnection();
						url.openStream();
						m_applet.getAppletContext().showDocument(url, PsConfig.getMessage(24257));
						flag=1;
					}catch(MalformedURLException ex){
						PsDebug.warning("MalformedURLException when accessing viewer help");
					}catch(IOException ex){
						PsDebug.warning("IOException, could not open connection");
					}catch(Exception ex){
						PsDebug.warning("file not found = jars/help.html");
					}
					// The second location is tried only when the first attempt did not reach
					// showDocument.
					if (flag==0){
					try{
						URL url = new URL(PsConfig.getCodeBase()+"help.html");
						url.openConnection();
						url.openStream();
						m_applet.getAppletContext().showDocument(url, PsConfig.getMessage(24257));
					}catch(MalformedURLException ex){
						PsDebug.warning("MalformedURLException when accessing viewer help");
					}catch(IOException ex){
						PsDebug.warning("IOException, could not open connection");
					}catch(Exception ex){
						PsDebug.warning("file not found = jars/help.html");
					}
					}
				}
			}
		}else if( src == m_menuItem[10] ){
			if(m_viewer != null) m_viewer.showDialog(31);
		}else if( src == m_menuItem[11] ){
			Frame frame = hasParentFrame ();
			if( frame != null){
				// The viewer forgets the frame before it is disposed, and only if it still lists
				// this display.
				if (m_viewer != null && m_viewer.hasDisplay(this) ){
					((PvViewer)m_viewer).removeFrame(frame);
				}
				frame.dispose();
			}
		}else if( src == m_menuItem[12] ){
			if(m_viewer != null){
				m_viewer.destroy();	
			}else{
				// Without a viewer, closing ends the whole Java process.
				System.exit(0);
			}
		}
	
	}

	/**
	* Convert pick box from frame in pick window coordinates to world
	* coordinates.
	*/
	private PdVector[] markBox2World( PiVector markBox ){
		// Six vectors of size 4 are allocated: four box corners, then two centre points; all are
		// cut back to size 3 before returning.
		PdVector vec[] = PdVector.realloc(null, 4+2 , 4);
		PdVector old[];
		// World box;
		old = getWorldFromPickPos( Math.min(markBox.m_data[0], markBox.m_data[2]),
                                  Math.min(markBox.m_data[1], markBox.m_data[3] ), 0);
		vec[0].copy( old[0] );
		old = getWorldFromPickPos( Math.max(markBox.m_data[0], markBox.m_data[2]),
                                  Math.min(markBox.m_data[1], markBox.m_data[3] ), 0);
		vec[1].copy( old[0] );
		old = getWorldFromPickPos( Math.max(markBox.m_data[0], markBox.m_data[2]),
                                  Math.max(markBox.m_data[1], markBox.m_data[3] ), 0);
		vec[2].copy( old[0] );
		old = getWorldFromPickPos( Math.min(markBox.m_data[0], markBox.m_data[2]),
                                  Math.max(markBox.m_data[1], markBox.m_data[3] ), 0);
		vec[3].copy( old[0] );
		
		// Positions picked at the center of the box
		old = getWorldFromPickPos( ( markBox.m_data[0] + markBox.m_data[2]
	                                  ) >> 1, ( markBox.m_data[1] + markBox.m_data[3]
	                                          ) >> 1, 0);
		// Index 4 and 5 take the two points returned for the centre pick in swapped order, old[1]
		// then old[0]; the four corners only keep old[0].
		vec[4].copy( old[1] );	
		vec[5].copy( old[0] );
		
		// Make sure all vectors have correct size 3.
		for( int i=0; i<vec.length; i++ )
			vec[i].setSize( 3 );
		return vec;
	}
	
	/**
	* Return name of display
     * @return String PvDisplay name
	 */
	public String getName(){
		return m_name;
	}
	
	/**
	* Set name of display
	 * @param name String The name of the PvDisplay
	 * @see getName
	 */
	public void setName(String name){
		m_name= name;
		// The name width is measured once here, so the title is centred without measuring it on
		// each repaint; a null name turns the title off.
		if( m_name != null ){
			m_nameFont = PsConfig.getFont(0);
			m_nameLength = getFontMetrics(m_nameFont).stringWidth(m_name);
		}else{
			showTitle(false);
		}
	}

	/**
   	* Completely enable/disable clipping planes.
   	*/
   	public void setEnabledClip( boolean bEnableClip ){
   	 
		setPaintTag(17179869184L, bEnableClip);
		m_currentCamera.m_bEnableClip = bEnableClip;
   	}
   	
   	/**
   	* Completely enable/disable clipping planes.
     * See: setEnabledClip( boolean )
   	*/
   	public void enableClip( boolean bEnable ){ 
   		setEnabledClip( bEnable );   		
   	}
	
	/**
	* Return near clipping plane of display.
     * @return Returns near clipping plane value
     */
    public double getNearClip(){
    	return m_currentCamera.m_nearClip.getValue();
    }
    
	/**
	* Set near clipping plane of display
	 * @param clip double Value for the front clipping plane.
	 */
	public void setNearClip( double clip ){
		m_currentCamera.m_nearClip.setValue(clip);
	}	

	/**
	* Get type of lighting used
	 * @return int
	 */
	public int getLightingModel(){
		return LIGHTING_MODEL;
	}
	
	/**
	* Set type of lighting used
	 * @param model int the type of lighting
	 */
	public void setLightingModel(int model){
		LIGHTING_MODEL=model;
		String lightName;
		
		// If no light added then return
		PvLightIf lights[] = getLights();
		// With no lights there is nothing to add or remove, but the new model value is still
		// stored.
		if( lights == null ) return;

		for( int i=0; i<lights.length; i++ ){
			lightName = lights[i].getName();
			// Model 1 makes every light both a special geometry and a displayed geometry; any
			// other model removes them from both, and the contains checks keep repeated calls from
			// adding twice.
			if(LIGHTING_MODEL== 1){
				if( !m_specialGeom.containsKey(lightName) )
					m_specialGeom.put(lightName, lights[i] );
				if( ! containsGeometry(lights[i]) )
					addGeometry( lights[i],1,true );				
			}else{
				if( m_specialGeom.containsKey(lightName) )
					m_specialGeom.remove(lightName);
					
				if( containsGeometry( lights[i] ) )
					removeGeometry( lights[i] );
			}
		}
	}

	/**
	* Check if repaint is allowed or disabled.
	 * @return boolean
	 */
	public boolean isEnabledRepaint(){
		return m_bIsEnabledRepaint;
	}

	/**
	* Paint method called by AWT. Paints the geometries directly or
	* copies the double buffer image to the window.
	*/
	public void paint(Graphics g ){
		// Painting is skipped entirely while paint tag 1 is cleared.
		if(!hasPaintTag(1L) )
			return;
		
		m_bDrawing = true;
		if( resizeImage() ){
			// Drawing goes straight to the window when neither double buffering nor antialiasing
			// is on, or when no buffer image exists yet; otherwise the buffer is copied.
			if( !isEnabledDoubleBuffer() && !isEnabledAntiAlias() || m_image==null )
				// Now do the actual painting
				paintGeom( g );
			else{
				// Frames corresponding to double bufferring get done here
				g.drawImage( m_image,0,0,null );
				// With antialiasing the overlay is drawn again at factor 1 over the copied image.
				if(isEnabledAntiAlias())
					// draw overlay on top of the copied image
					drawOverlayText(g, m_nWidth, m_nHeight, 1 );
			}
		}
		
		m_bDrawing= false;
	}

	/**
	* Return the display foreground Color.
	 * @return Color
	 */
	public Color getForegroundColor(){
		return m_foregroundColor.getColor();
	}
	
	/**
	* Set the display foreground Color.
	 * @param fg Color
	 */
	public void setForegroundColor(Color fg){
		m_foregroundColorDefault = fg;
		m_foregroundColor.setColor( fg );
		super.setForeground(fg);
	}
	
	/**
	* Update display and repaint image to window.
	*/
	public void repaint(){	
		super.repaint();
	}
	
	public boolean isEnabledExternalRendering(){
		return hasPaintTag(33554432L);
	}

	
	/**
	* Draw information about mouse marked position
	*/
	private void drawInfo(Graphics g, int x, int y, int off ){
		// All positions and sizes are multiplied by off so the box keeps its look in an enlarged
		// offscreen image.
		int width = m_nWidth * off;
		int height = m_nHeight * off;
		// Mouse position scaled by the offscreen factor
		int xOff = x*off;
		int yOff = y*off;
		int i;
	
		String string ="";
		PdVector vec=null;
	
		PvPickEvent pickEvent = getPickEvent( x, y );

		// Info is shown only when something is picked and a current geometry exists; a pick on
		// another geometry shows nothing.
		if( pickEvent == null || m_currentGeom == null )
			return;
		PgGeometryIf geom;
		geom = pickEvent.getGeometry();
		if( geom == null ){
			// pickEvent contains no geometry, so we take the geometry of m_currentGeom
			geom = m_currentGeom.getGeometry();
		}else if( m_currentGeom.getGeometry() != geom ) {
			// pickEvent geometry is not m_currentGeom's geometry
			return;
		}
	
		i=-1;
		vec = pickEvent.getVertex();
		// With the magnet on, the nearest vertex within 12 pixels replaces the picked point, and
		// its index is shown.
		if( isShowingMagnet() || m_bIsShowingMagnetTmp ){ 
			i= m_currentGeom.pickVertex(pick2Offscreen(xOff,yOff), 12);
		}
		if( i>-1 ){
			string+= PsConfig.getMessage(24265)+"["+i+"] = ";
			vec = geom.getVertex( i );
		}else
			string+= PsConfig.getMessage(24263)+" = " ;
		if( vec != null ){
			for( i=0; i< vec.getSize(); i++ )
				string += "\n  "+((float) vec.getEntry(i));
		}else
			string += PsConfig.getMessage(24264);
		string += "\n"+PsConfig.getMessage(24228)+" = "+(float) pickEvent.getDistance();
		if( geom != null ){
			string+= "\n"+PsConfig.getMessage(24262)+" = "+geom.getName();
			string+= "\n";
			if( pickEvent.getElementInd() != -1 )
				string+= PsConfig.getMessage(24032)+" = "+pickEvent.getElementInd();
			string+= "\n";
			if( pickEvent.getVertexInd() > -1 )
				string+= PsConfig.getMessage(24265)+" = "+pickEvent.getVertexInd();
		}
	
		String[] lines = PuString.splitString( string, '\n' );
		g.setFont( m_infoFont );
		FontMetrics fm = g.getFontMetrics();
		int fh = fm.getHeight();
		// The info box is at least 25 digit widths wide and grows to the longest line.
		int frs = 25*fm.charWidth('0');
		int str;
		for( i=0; i<lines.length; i++ ){
			str = fm.stringWidth(lines[i]);
			frs = Math.max( frs, str );
		}
		
		int dx=7*off; 
		int dy=7*off;
		int dm=3*off;
		// The box is moved left or up when it would run past the right or bottom edge of the
		// display.
		int rx = Math.min( xOff, width-frs-2*dm-dx-5*off );
		int ry = Math.min( yOff, height-lines.length*fh-2*dm-dy-5*off );
		g.setColor(Color.white );
		//Now draw the info box and later its content.
		g.fillRect( rx+dx, ry+dy, frs+2*dm, lines.length*fh+dm );
		
		g.setColor(Color.black);	
		for( i=0; i<lines.length; i++ )
			g.drawString( lines[i],rx+dx+dm,ry+dy-dm+fh*(i+1) );
		//Draw point on surface
		if( vec != null ){
			// The point is moved into world space by the model matrix in homogeneous form, with w
			// set to 1, before projecting.
			if( geom != null && geom.hasModelMatrix() ){
				PdMatrix matrix = geom.getModelMatrix();
				vec.setSize(4);
				vec.setEntry(3, 1);
			    
				vec.leftMultMatrix(matrix);
			}
			
			int[] v = getOffscreenFromWorld(vec);
			
			// Offscreen coordinates are scaled from the display's offscreen factor to the factor
			// off of this drawing.
			for( i=0; i < v.length; i++ )
				v[i] = v[i]*off/m_offFac;
     
			g.setColor( Color.red);
			g.drawOval(v[0] - 5*off, v[1] -5*off, 10*off, 10*off);
			drawCross(g, 5*off, v[0], v[1]);
		}		
	}

	/**
	* Draw overlay things like cross, text, ..
	*/
	protected void drawOverlayText(Graphics g, int nWidth, int nHeight, int off){
		boolean bInPaint3D = hasPaintTag(8L);
		int fac = 1;
		// When drawing for 3D output, text positions are multiplied by PS_ZOOM, and the
		// mouse-based info, detail, cross and borders are left out.
		if( bInPaint3D ){
			fac= (int)PvDisplay.PS_ZOOM;
		}
        
        // Show geometry information at mouse position in g.
        if( hasPaintTag(256L) && !bInPaint3D )
            drawInfo( g, m_mousePos.x, m_mousePos.y, off );
        
        // Show detailed geometry information
        if( ( hasPaintTag(549755813888L)     
        	|| hasPaintTag(1099511627776L) ) && !bInPaint3D )
            drawDetail( g, m_mousePos.x, m_mousePos.y, off );
			
		// Draw Rectangles
		g.setColor(m_foregroundColor.getColor() );
		
		// Modes with pick rectangle
		if( ( m_mode == 9
            || m_mode == 12
            || m_mode == 10
            || m_mode == 11
            || m_mode == 2 ) && m_bMouseDown )
			drawPickBox(g, markBox2Offscreen(m_markBox.m_data));
		
		// Draw cross at mouse position.
        if( hasPaintTag(16L) && !bInPaint3D )
			drawCross( g, 2*off, m_mousePos.x*off, m_mousePos.y*off );

		// Draw foreground images if existing.
		if( isShowingForegroundImage() && m_foregroundImage != null )
			drawImage(g, m_foregroundImage, m_foregroundImageFit, m_nWidth, m_nHeight, off );
			
        // The glow on the bounding box is turned off again after it has been painted for one
        // frame.
        if( m_bIsGlowingBndbox )
			glowBndbox( false );
					
		// Get the name text of display if necessary
		if( isShowingTitle() ){
		  	g.setColor(PdColor.getXORColor(m_backgroundColor.getColor(),Color.black, Color.white, 90));
		  	g.setFont(m_copyrightFont);
			g.drawString(getName(), fac*(nWidth-m_nameLength )/2, fac*(15*off) );
		}
			
		// Get the copyright text if necessary
		if( isShowingCopyright() ){
		  	g.setColor(PdColor.getXORColor(m_backgroundColor.getColor(),Color.black, Color.white, 90));
		  	g.setFont(m_copyrightFont);
			g.drawString(m_copyright, fac*(nWidth-m_copyrightLength )/2, fac*(nHeight-10*off) );
		}
			
		if( m_license != null ){
		  	g.setColor(PdColor.getXORColor(m_backgroundColor.getColor(),Color.red, Color.white, 90));
		  	g.setFont(m_copyrightFont);
			g.drawString(m_license, fac*(15*off), fac*(30*off) );
			g.drawString("register at www.javaview.de" , fac*(15*off), fac*(45*off) );
		}
			
		// Do nice viewer border effect if necessary
		if( hasPaintTag(4L) && !bInPaint3D )
	    	PsPanel.drawBorder(g, 2, new Rectangle( 0, 0, nWidth,nHeight));

		if(hasPaintTag(536870912L) && !bInPaint3D )
			PsPanel.drawBorder(g, 1, new Rectangle(0, 0, nWidth,nHeight), Color.red);

		if( m_bFpsEnabled ){
		  	g.setColor(PdColor.getXORColor(m_backgroundColor.getColor(),Color.black, Color.white, 90));
		  	g.setFont(m_infoFont);
			// The frame rate is cut to two decimal places, so 23.4567 shows as 23.45.
			g.drawString("fps = "+((float)(int)(100*fps))/100.0D, fac*(15*off), fac*(15*off) );
		}
	}

	/**
	* Check if showing edges is only possible for exactly one repaint. 
	 * @return boolean
	 */
	public boolean isShowingEdgesOnce(){
    	return hasPaintTag(1048576L );
    }
    
    /**
    * Set showing edges only once.
     * @param bShowEdgesOnce boolean if displaying edges once, or only in one render.
     */
    public void showEdgesOnce(boolean bShowEdgesOnce){
    	setPaintTag(1048576L, bShowEdgesOnce );
    }

	/**
	* Define if transformation shall be in global mode or local mode.
     * @param bLocalTransform boolean
     */
    public void setEnabledLocalTransform( boolean bLocalTransform ){
		m_bLocalTransform= bLocalTransform;
	}

    	
	/**
	 * Return the root frame of this display if it is a PsMainFrame.
	 */
	protected Frame hasParentFrame(){
		Component compo = getParent();

		// Only a PsMainFrame is returned; the search stops at the first other Frame, which yields
		// null.
		while( compo != null ){
			if( compo instanceof PsMainFrame ){
				return (Frame)compo;
			}else if( compo instanceof Frame ){
				return null;
			}
			compo = compo.getParent();
		}
		return null;
	}
	
	/**
	* Check if show geometry bounding box is active.
     * @return true if showing bndBox
     */
    public boolean isShowingBndBox(){
    	return hasPaintTag(128L);
    }
   
    /**
    * Define if geometry bounding box is to be displayed.
     * show displays the box if true.
     */
    public void showBndBox( boolean show ){
    	// Setting the same state again does nothing, so the box geometry is never created or
    	// removed twice.
    	if( show == isShowingBndBox() )
    		return;
    	
    	setPaintTag(128L, show );
    	if( show ){
    		if(!m_specialGeom.containsKey("bndbox")){
    			PgJvxSrc geom = new PgJvxSrc();
    			geom.setDimOfVertices( 3 );
    			geom.setName( PsConfig.getMessage(15023) );
    			geom.setState( 151, true );
    			geom.showElements( false );
    			geom.showEdges( true );
    			geom.setGlobalEdgeSize( m_bndBoxSize );
    			geom.setGlobalEdgeColor( m_bndBoxColor );
    			geom.setDimOfVertices( 3 );
    			geom.setNumVertices(8);
    			geom.setDimOfElements( 3 );
    			geom.setNumElements( 6 );
    			// The six quads are the box faces over corners numbered as in projectBndBox: 0-3
    			// on the lower face, 4-7 on the upper face.
    			geom.getElement(0).set(0,3,2,1);
    			geom.getElement(1).set(0,1,5,4);
    			geom.getElement(2).set(1,2,6,5);
    			geom.getElement(3).set(2,3,7,6);
    			geom.getElement(4).set(3,0,4,7);
    			geom.getElement(5).set(4,5,6,7);
    			m_specialGeom.put( "bndbox",geom );
    			addGeometry( geom,3, true );
    		}
    		// The box corners and the transformation are refreshed every time the box is turned
    		// on, also when the geometry already exists.
    		recomputeBndBox( );
    		updateTransMatrix( true );
    	}else{
    	    // in case we have to remove the box
    	    if (m_specialGeom.containsKey("bndbox")){
    	       PgGeometryIf box=(PgGeometryIf) m_specialGeom.get("bndbox");
    	       removeGeometry(box);
    	       m_specialGeom.remove("bndbox");
    	    }
    	}
    	update(this);  
   }

	/**
	* Return the info panel responsible for this display.
     * @return PsPanel info panel
     */
    public PsPanel getInfoPanel(){
    	// The panel is rebuilt when the language changes so its labels use the current language.
    	if( ( m_infoPanel == null ) ||
    		(!m_infoPanel.getLanguage().equals(PsConfig.getLanguage())))		{
    	    m_infoPanel= new PvDisplay_IP();
    	    m_infoPanel.setParent( this );
    	    m_infoPanel.update( this );
    	} 
    	return m_infoPanel;
    }
  
    private PiVector[] projectBndBox(PiVector box[], PdVector bndBox[]){
    	int dim = 3;
    	int i;
    	
    	// The corner arrays are allocated once and reused on later calls, so the returned array is
    	// shared and is overwritten by the next call.
    	if(m_fullBox==null){
    	  m_fullBox= PdVector.realloc(null, 8, dim);
    	  m_fullBoxTrans=PiVector.realloc(null,8,dim);
    		m_boxTrans= PiVector.realloc(null, 2, dim);
    	}
    	
    	// The eight corners are built from the two opposite corners bndBox[0] (min) and bndBox[1]
    	// (max): 0-3 lie on the min-z face and 4-7 on the max-z face, in the order the bndbox
    	// element faces index them (0,3,2,1 etc.).
    	m_fullBox[0].copy(bndBox[0]);
    	m_fullBox[1].set(bndBox[1].m_data[0],bndBox[0].m_data[1],bndBox[0].m_data[2]);
    	m_fullBox[2].set(bndBox[1].m_data[0],bndBox[1].m_data[1],bndBox[0].m_data[2]);
    	m_fullBox[3].set(bndBox[0].m_data[0],bndBox[1].m_data[1],bndBox[0].m_data[2]);
    	m_fullBox[4].set(bndBox[0].m_data[0],bndBox[0].m_data[1],bndBox[1].m_data[2]);
    	m_fullBox[5].set(bndBox[1].m_data[0],bndBox[0].m_data[1],bndBox[1].m_data[2]);
    	m_fullBox[6].copy(bndBox[1] );
    	m_fullBox[7].set(bndBox[0].m_data[0],bndBox[1].m_data[1],bndBox[1].m_data[2]);
    	
    	// first transform all points
    	for(i=0; i<8; i++){
    	  // Every corner must be projected before min/max are taken, because under rotation any
    	  // corner can become the extreme one on screen.
    	  projectBndBox(m_fullBoxTrans[i], m_fullBox[i], getTransMatrix( 1 ));
    	}    	
    	// now get box bounding them
    	PiVector.min(m_boxTrans[0], m_fullBoxTrans, 8);	
    	PiVector.max(m_boxTrans[1], m_fullBoxTrans, 8);	
      	// The box argument is not used; the caller receives the shared m_boxTrans instead.
      	return m_boxTrans;
    }  
}
