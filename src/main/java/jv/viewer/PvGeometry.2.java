package jv.viewer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import jv.number.PdColor;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryIf;
import jv.vecmath.PiVector;

////////////////////////////////////////////////////////////////////////////
//
//                             PvGeometry
//
////////////////////////////////////////////////////////////////////////////

/** Geometry view, part of the geometric viewer.
@see jv.project.PvGeometryIf
 */
final class PvGeometry extends    PgJvxSrc 
					   implements PvGeometryIf
{	////////////////////////////////////////////////////////////////////////
	//
	//  Class Variables 
	//
	////////////////////////////////////////////////////////////////////////
	
	/** Display where this view belongs to. */
	protected PvDisplayIf		m_display;	
	
	/** Connected geometry object. */
	protected PgGeometryIf		m_geometry;
	
	/** Zooming factor. */
	protected static	int		PS_ZOOM	= 1;
	
	/** Enable z-buffered drawing. */
	protected 	boolean  	m_bEnableZBuffer;
	
	protected 	static int	m_alphaOpaque 			= 255<<24;
	
	// Internal variables that contain evaluated arrays.

	/** Number of edges of all polygons. */
	protected	int				m_numPolygonEdges;

	/** The transformed vertices of the surface for drawing on screen. */ 
	protected 	PiVector		m_vertexTrans[];
	

	////////////////////////////////////////////////////////////////////////
	//
	//  Visualization Flags.
	//
	////////////////////////////////////////////////////////////////////////

	/** Show all vertices. */
	protected 	boolean			m_useVertices;
	/** Show unused vertices but no element vertices. */
	protected 	boolean 		m_useUnusedVertices;
	/** Show element data. */
	protected 	boolean 		m_useElements;
	/** Show polygon data. */
	protected 	boolean 		m_usePolygons;

	
	private       Color[]   m_vertexColorFromElement;
	private		  float[]	cd_inc;

	private boolean  m_bShowSmoothShading;
	
	private boolean  m_bInduceElementFromVertexColors;
	

	/** Allow depth cue and draw back parts of geometry lighter. */
	protected boolean m_bShowDepthcue;
	
	///////////////////////////////////////////////////////////////////////////
	//
	//  Description Of Points Without Vertex Representation.
	//
	///////////////////////////////////////////////////////////////////////////
	
	/** Unused vertices, which are all vertices but the ones used by elements. */
	private 	PiVector	 	m_unusedVertex								  = new PiVector();
	
	/** Number of unused vertices. */
	private 	int		 	m_numUnusedVertices							  =0;

	
	///////////////////////////////////////////////////////////////////////////
	//
	//  Description Of Polygons Used For Drawing.
	//
	///////////////////////////////////////////////////////////////////////////
	
	/** Array that contains the polygons associated to each edge. */
	private 	PiVector	 	m_edgePolygon								  = new PiVector();
	
	/** Array that contains the polygon offsets for each edge. */
	private 	PiVector	 	m_edgeOffset								  = new PiVector();
	

	private 		float       c1d[]=new float[3];
	private 		float       c2d[]=new float[3];
	
	private boolean m_bDrawingEdge = false;		

	/** Show texture if available. */
	protected boolean m_bShowTexture = false;		
	
	private int xCorner[] = new int[4];
	private int yCorner[] = new int[4];
	private int zCorner[] = new int[4];
	
	private int m_colArr[] = new int[4];
	
	private int m_grey=200;

	private float m_itemHeight;

	private float m_heightFac;

	/** Transparency and color buffers, indexed by [y][x]. */
	protected  int[][]  m_tpBuffer;
  protected  int[][]  m_colBuffer;

	/** Enable the 3D look of 3D meshes. */
	protected boolean m_bEnable3DLook = false;

  	////////////////////////////////////////////////////////////////////////
  	//
  	//  Variables for z buffering.
  	//
  	////////////////////////////////////////////////////////////////////////
  	

  	private boolean m_bShowCurrElement=false;
  	
  	private boolean m_bShowCurrEdge=false;

  	private int m_zTol=5*PvCamera.Z_STRETCH_FAC;
  	
  	private int m_zTolLine=-30*PvCamera.Z_STRETCH_FAC;
  	
  private void drawLineZBresen(int x0, int y0, int z0, int x1, int y1, int z1, int c1, int c2) {
	  	  	int c=c1;
	  	  	// m_zTol is swapped for the line tolerance while the line is drawn and restored at the
	  	  	// end, so any early exit added here must restore it too.
	  	  	int zTolSave=m_zTol;
	  	  	m_zTol=m_zTolLine;
	  	  	int dx,dy;
	        int inc_y,inc_x;
	        int e,x,y,dne;
	        float z,dz;
	        dx = x1 - x0;
	        dy = y1 - y0;
	        dz=z1-z0;
	        x = x0;
	        y = y0;
	        z=z0;
	        inc_y=1;
	        inc_x=1;

	        if(dx<0){
	          dx=-dx;
	          inc_x=-1;
	        }  
	        if(dy<0){
	          dy=-dy;
	          inc_y=-1;
	        }  

	        
		    int ch;
		    float inc;
	        if (m_bShowSmoothShading) {
			    	
			    // c1d and c2d are shared scratch fields, so this method must not run on two
			    // threads at once.
			    c1d[0] = (c1>>16)&0xff;
			    c1d[1] = (c1>>8)&0xff;
			    c1d[2] = c1&0xff;
			    
			    c2d[0] = (c2>>16)&0xff;
			    c2d[1] = (c2>>8)&0xff;
			    c2d[2] = c2&0xff;
			    if (dx>=dy) {
			    	inc=dx;
			    }else {
			    	inc=dy;
			    }
			    ch=0;
			    do {
			    	// Per-channel colour step per pixel along the major axis. The colour is
			    	// written before it is stepped, so the first pixel gets c1 and alpha is always
			    	// forced opaque.
			    	cd_inc[ch]= (c2d[ch]-c1d[ch])/(inc);
			    }while (++ch<3);
		  }
	        
	        if(dx>=dy){
	          dy<<=1;
	          dne=dy-(dx<<1);
	          // For a zero-length line this is a float division by zero, which does not throw, and
	          // the loop then runs no steps.
	          dz=dz/dx;
	          // The end point (x1, y1) is never written, because the loop stops as soon as the
	          // major coordinate reaches it. Example: dx=4, dy=2 gives dy=4, dne=-4 and e starting
	          // at 0, so y steps after every second pixel.
	          for(e=dy-dx;x!=x1;){
	        	  
        	  if (m_bShowSmoothShading) {
        		  c=(m_alphaOpaque)|((int)c1d[0]<<16)|((int)c1d[1]<<8)|(int)c1d[2];
        		  ch=0;
        		  do {
       			    	c1d[ch]+= cd_inc[ch];
       			   }while (++ch<3);
        		
        	  }
        	  writePixel(x,y,c,z);
	            x+=inc_x;
	            z+=dz;
	            if(e<=0)
	              e+=dy;
	            else{
	              e+=dne;
	              y+=inc_y;
	            }
	          }
	        }else{
	          dx<<=1;
	          dne=dx-(dy<<1);
	          dz=dz/dy;
	          for(e=dx-dy;y!=y1;){
		        if (m_bShowSmoothShading) {
		    		c=(m_alphaOpaque)|((int)c1d[0]<<16)|((int)c1d[1]<<8)|(int)c1d[2];
		    		ch=0;
		    		do {
		    			    	c1d[ch]+= cd_inc[ch];
		    			   }while (++ch<3);
		    		
		    	}
	        	  writePixel(x,y,c,z);
	        	z+=dz;
	            y+=inc_y;
	            if(e<=0)
	              e+=dx;
	            else{
	              e+=dne;
	              x+=inc_x;
	            }
	          }
	        }  
        	m_zTol=zTolSave;
	  	}
	  
  private void drawLineZBresen(int x0, int y0, int z0, int x1, int y1, int z1, int c1, int c2,int alpha) {
		  	int c=c1;
		  	int zTolSave=m_zTol;
		  	m_zTol=m_zTolLine;
		  	int dx,dy;
		    int inc_y,inc_x;
		    int e,x,y,dne;
		    float z,dz;
		    dx = x1 - x0;
		    dy = y1 - y0;
		    dz=z1-z0;
		    x = x0;
		    y = y0;
		    z=z0;
		    inc_y=1;
		    inc_x=1;

		    if(dx<0){
		      dx=-dx;
		      inc_x=-1;
		    }  
		    if(dy<0){
		      dy=-dy;
		      inc_y=-1;
		    }  

		    int ch;
		    float inc;
	        if (m_bShowSmoothShading) {
			    	
			    c1d[0] = (c1>>16)&0xff;
			    c1d[1] = (c1>>8)&0xff;
			    c1d[2] = c1&0xff;
			    
			    c2d[0] = (c2>>16)&0xff;
			    c2d[1] = (c2>>8)&0xff;
			    c2d[2] = c2&0xff;
			    if (dx>=dy) {
			    	inc=dx;
			    }else {
			    	inc=dy;
			    }
			    ch=0;
			    do {
			    	cd_inc[ch]= (c2d[ch]-c1d[ch])/(inc);
			    }while (++ch<3);
		  }
		        
		    if(dx>=dy){
		      dy<<=1;
		      dne=dy-(dx<<1);
		      dz=dz/dx;
		      for(e=dy-dx;x!=x1;){
		    	  
		    	  if (m_bShowSmoothShading) {
		    		  c=(m_alphaOpaque)|((int)c1d[0]<<16)|((int)c1d[1]<<8)|(int)c1d[2];
		    		  ch=0;
		    		  do {
		   			    	c1d[ch]+= cd_inc[ch];
		   			   }while (++ch<3);
		    		
		    	  }
		    	// Each step writes three pixels across the major axis, giving a line about three
		    	// pixels thick.
		    	writePixel(x,y,c,z);
		        writePixel(x,y+1,c,z);
		        writePixel(x,y-1,c,z);
		        x+=inc_x;
		        z+=dz;
		        if(e<=0)
		          e+=dy;
		        else{
		          e+=dne;
		          y+=inc_y;
		        }
		      }
		    }else{
		      dx<<=1;
		      dne=dx-(dy<<1);
		      dz=dz/dy;
		      for(e=dx-dy;y!=y1;){
		    	if (m_bShowSmoothShading) {
		    		c=(m_alphaOpaque)|((int)c1d[0]<<16)|((int)c1d[1]<<8)|(int)c1d[2];
		    		ch=0;
		    		do {
		    			    	c1d[ch]+= cd_inc[ch];
		    			   }while (++ch<3);
		    		
		    	}
		    	writePixel(x,y,c,z);
		        writePixel(x-1,y,c,z);
		        writePixel(x+1,y,c,z);
		    	z+=dz;
		        y+=inc_y;
		        if(e<=0)
		          e+=dx;
		        else{
		          e+=dne;
		          x+=inc_x;
		        }
		      }
		    }  
		       
	    	m_zTol=zTolSave;
		  	}
	  
  /**
	 * Draws a one sided polygon as closed curve. For width PS_ZOOM just take normal
	 * Polygon drawing routine of graphics.
	 * @param g		graphics context to draw
	 * @param width	width in screen pixels
	 * @param x		x screen coordinates of the points.
	 * @param y		y screen coordinates of the points. 
	 * @param z		z screen coordinates of the points. 
	 * @param numPoints	number of points of the polygon.
	 * @param isFinite  passed on to the parallel curve computation.
	 * @param lineWidth passed on to z-buffered drawing.
	 */
	protected void drawPolygonOneSide(Graphics g, int width, int x[],
			int y[], int z[], int numPoints, boolean isFinite, int lineWidth) {
		if (width == PS_ZOOM) {
			g.drawPolygon(x, y, numPoints);  
			return;
		}

		int xx[] = new int[numPoints];
		int yy[] = new int[numPoints];
		if (!getParallelCurve(xx, yy, x, y, numPoints, width, true, isFinite))
			return;
		// The loop below fills the quads between point i and point i+1. The quad from the last
		// point back to the first is filled after it.
		numPoints--; // the closing side is drawn separately below
		
		int p2, p3;
				for (int i0 = 0; i0 < numPoints; i0++) {
					p2 = i0;
					p3 = i0 + 1;
							int p0 = p2;
							int p1 = p3;
							// corner coordinate of corner
							xCorner[0] = x[p0];
							xCorner[1] = xx[p0];
							xCorner[2] = xx[p1];
							xCorner[3] = x[p1];
							yCorner[0] = y[p0];
							yCorner[1] = yy[p0];
							yCorner[2] = yy[p1];
							yCorner[3] = y[p1];
							if (!m_bEnableZBuffer) {
								g.fillPolygon(xCorner, yCorner, 4);
							}else {
								// A point and its parallel copy share one depth.
								zCorner[0] = z[p0];
								zCorner[1] = z[p0];
								zCorner[2] = z[p1];
								zCorner[3] = z[p1];
								
								// Texture is switched off only for this quad and restored, so the
								// band is drawn without texture.
								boolean bSave=m_bShowTexture;								
								m_bShowTexture=false;
								drawElementZBuffer(xCorner, yCorner,zCorner,4,null,lineWidth,null,null);
								m_bShowTexture=bSave;
								
							}
					
				}
		
		if (numPoints>0) {
			xCorner[0] = x[numPoints];
			xCorner[1] = xx[numPoints];
			xCorner[2] = xx[0];
			xCorner[3] = x[0];
			yCorner[0] = y[numPoints];
			yCorner[1] = yy[numPoints];
			yCorner[2] = yy[0];
			yCorner[3] = y[0]; 
			if (!m_bEnableZBuffer) {
				g.fillPolygon(xCorner, yCorner, 4);
			}else {
				zCorner[0] = z[numPoints];
				zCorner[1] = z[numPoints];
				zCorner[2] = z[0];
				zCorner[3] = z[0];
				
				boolean bSave=m_bShowTexture;								
				m_bShowTexture=false;
				drawElementZBuffer(xCorner, yCorner,zCorner,4,null,lineWidth,null,null);
				m_bShowTexture=bSave;
				
			}
		}
	}
	
  /**
   * Number of items drawn by this geometry.
   */
  protected int getNumItems()	{
    int		numItems=0;

    // Items are counted in the same order drawItem maps indices: vertices (or only unused
    // vertices), then elements, then polygon edges. Both methods must change together.
    if (m_useVertices)	numItems += m_numVertices;
    else if (m_useUnusedVertices) numItems += m_numUnusedVertices;
    if (m_useElements)	numItems += m_numElements;
    if (m_usePolygons)	numItems += m_numPolygonEdges;

    return numItems;
  }
  
  
	/**
	 * Determine appropriate element color at center of any element.
	 */
	private Color getElementCenterColor(int polyVert[]) {

		// Empty element gives black. Otherwise this is the integer mean of the vertex RGB with
		// alpha dropped; e.g. reds 255 and 0 give 127.
		if (polyVert.length ==0) return Color.black;
		int rs,gs,bs;
		rs = gs = bs = 0; 
		int rgb,n=polyVert.length;
		for (int i = 0; i < n; i++) {
			rgb = m_vertexColor[polyVert[i]].getRGB();
			rs += (rgb>>16)&0xff;
			gs += (rgb>>8)&0xff;
			bs += rgb&0xff;
		}
		rs/=n;
		gs/=n;
		bs/=n;
		return new Color(rs,gs,bs);
	}

	private Color getPolygonColor(int i, int j,boolean bRebuildAll,boolean keptElement,boolean inResidu,boolean inConflict) {
		Color polyColor=null;
		
		// Conflict colouring takes priority over the tag colour, and either one skips depth
		// cueing.
		if (inConflict) {
			polyColor=Color.cyan;
		}else {
			if ( (bRebuildAll) || (keptElement) || (inResidu)) {
				polyColor=m_globalPolygonTagColor;
			}	
		}
		if (polyColor!=null) return polyColor;
		
		
		Color currColor;
		int index=m_polygon[i].m_data[j];
		if (m_bShowPolygonColors && m_bInduceElementFromVertexColors) {
			if (index==-1 || !m_bShowSmoothShading) {
				currColor = PdColor.blend(0.5, m_vertexColor[index], 0.5,m_vertexColor[index+1]); 
			}else {
				currColor = m_vertexColor[index];
			}
		}else {
			if (m_vertexColorFromElement != null && index!=-1) currColor = m_vertexColorFromElement[index];
			else if (m_bShowPolygonColors) currColor = m_polygonColor[i];
			else currColor = m_globalPolygonColor;
			
		}
		
	
		// Depth cue dims by m_heightFac, which drawItem sets before drawing, and is applied only
		// without the z-buffer.
		if (m_bShowDepthcue &&!m_bEnableZBuffer) {
			if (m_bEnable3DLook) currColor = PdColor.getDimmedColor(currColor,m_heightFac,m_heightFac);
			else currColor = PdColor.getDimmedColor(currColor,m_heightFac,m_grey*(1.0-m_heightFac));	
		}
		return currColor;
	}
  
  /**
	 * Check whether a vertex has the given tag.
	 */
	public boolean hasTagVertex(int vertexIndex, int tag) {
		return (m_vertex[vertexIndex].hasTag(tag));
	}

    /**
	 * Set styles (font,color,size,alignment,...) for labels.
	 * @param style
	 */
	public void	setLabelStyles(PiVector style) {
		// Styles with fewer than 7 entries are rejected and the current styles stay unchanged.
		if (style != null && style.getSize() >= 7) {
			m_labelStyle.copyArray(style);
		}
		else PsDebug.warning("missing font styles");
	}

	private int[] fillColorArr(int alpha) {
		// Splits a packed ARGB int into [alpha, red, green, blue].
		m_colArr[0]=(alpha>>24)&0xff;
		m_colArr[1]=(alpha>>16)&0xff;
		m_colArr[2]=(alpha>>8)&0xff;
		m_colArr[3]=(alpha)&0xff;
		return m_colArr;
	}
	
	private void write8Pixel(int centX, int centY, int col, int x, int y,
			int z, int alp) {
		writePixel(centX + x, centY + y, col, z,alp);
		writePixel(centX + x, centY - y, col, z,alp);
		writePixel(centX - x, centY - y, col, z,alp);
		writePixel(centX - x, centY + y, col, z,alp);
		// On the diagonal x == y the swapped points equal the first four, so they are not written
		// a second time.
		if (x != y) {
			writePixel(centX + y, centY + x, col, z,alp);
			writePixel(centX + y, centY - x, col, z,alp);
			writePixel(centX - y, centY - x, col, z,alp);
			writePixel(centX - y, centY + x, col, z,alp);
		}
	}


	private int drawPixel(int col1,int col2,int alpha1, int alpha, boolean cumulate,int x,int y) {
		int val;
		int val0,val1,val2;
		val0=(col1>>16)&0xff;
		val0*=alpha1;
		
		val1=(col1>>8)&0xff;
		val1*=alpha1;
		
		val2=col1&0xff;
		val2*=alpha1;
		
				
		if (cumulate) {
			
			val=(col2>>16)&0xff;
			val0+=val*(255-alpha1);
			
			val=(col2>>8)&0xff;
			val1+=val*(255-alpha1);
			
			val=(col2)&0xff;
			val2+=val*(255-alpha1);
			
			// The cumulate branch records this pixel's alpha and col2 so a later non-cumulating
			// call can blend against them.
			if (m_tpBuffer!=null) {
			m_tpBuffer[y][x]=alpha1;
			m_colBuffer[y][x]=col2;
			}

	}else {
		// This branch reads both buffers without a null check, so they must exist and x, y must
		// lie inside them. The weight left over from col1 is split between col2 and the stored
		// color by the stored transparency.
		int alpha2=255-alpha1;
		int alpha0 = m_tpBuffer[y][x];
		alpha1= (alpha2*(alpha0))>>8;
		alpha2= (alpha2*(255-alpha0))>>8;
	
		val=(col2>>16)&0xff;
		val0+=val*alpha1;

		val=(col2>>8)&0xff;
		val1+=val*alpha1;

		val=(col2)&0xff;
		val2+=val*alpha1;


		    val=(m_colBuffer[y][x]>>16)&0xff;
			val0+=val*alpha2;
	
			val=(m_colBuffer[y][x]>>8)&0xff;
			val1+=val*alpha2;
	
			val=(m_colBuffer[y][x])&0xff;
			val2+=val*alpha2;
	}

	// The alpha argument is ORed in unchanged, so it must already sit in bits 24 to 31. Each
	// channel sum is at most 255*255, and the shift by 8 takes its high byte; e.g. red 200 at
	// alpha1 255 over red 100 gives 51000, stored as 199.
	return alpha |((val0<<8)&0xff0000)|(val1&0xff00)|((val2>>8)&0xff);


}

  /**
   * Get indices of all vertices with tag 1.
   * @return the tagged vertices, or null if there are none.
   */
  protected PiVector	getTaggedVertices() {
	  int		numTagged= getNumTaggedVertices();
	  // Null, not an empty vector, when nothing is tagged. Entries are vertex indices in ascending
	  // order, and the count must match the tag 1 vertices found below.
	  if(numTagged==0) return null;
	  PiVector	in = new PiVector(numTagged);
	  int j=0;
	  for(int i=0; i<m_numVertices; i++) {
		  if(m_vertex[i].hasTag(1))
			  in.setEntry(j++, i);
	  }
	  return in;
  }
  
  /**
	 * Clear tags 1, 12 and 11 of all vertices whose screen position lies
	 * inside the rectangle, both here and in the connected geometry.
	 * 
	 * @param poly2 rectangle in screen coordinates.
	 * @return always true.
	 */
  protected boolean untagVertices(Rectangle poly2)  {
	  for(int vindex= 0; vindex<m_numVertices; vindex++) {
		  // m_vertexTrans must hold current screen x, y for every vertex.
		  if (poly2.contains(m_vertexTrans[vindex].m_data[0],m_vertexTrans[vindex].m_data[1])){
			  // Tags are cleared here and in the connected geometry so both stay in sync.
			  m_vertex[vindex].clearTag(1);
			  m_geometry.clearTagVertex(vindex, 1);
			  m_vertex[vindex].clearTag(12);
			  m_geometry.clearTagVertex(vindex, 12);
			  m_vertex[vindex].clearTag(11);
			  m_geometry.clearTagVertex(vindex, 11);
			  
		  }
	  }
	  return true;
  }
	
  	protected void setDisplay(PvDisplayIf display) {
  		m_display=display;
	}
	
	/** Get array with the unused vertices. */
	protected int[] getUnusedVertices()	{
		// Returns the internal array itself, not a copy.
		return m_unusedVertex.m_data;
	}
	
	protected int  computeNumPolygonEdges() {
		int       ind, i, j, numSides;

		// A polygon of n points is an open chain of n-1 edges, and null or one-point polygons add
		// none. Example: polygons of 3, 1 and 4 points give 2+0+3 = 5 edges.
		m_numPolygonEdges= 0;
		for(i=0; i<m_numPolygons; i++) 
			if(m_polygon[i] != null)
			 m_numPolygonEdges+= Math.max(m_polygon[i].getSize()-1, 0);

		m_edgeOffset.setSize(m_numPolygonEdges);
		m_edgePolygon.setSize(m_numPolygonEdges);

		// For that example both m_edgePolygon and m_edgeOffset become [0,0,2,2,2]. The offset is
		// the global index of the polygon's first edge.
		for(i=0, ind=0, j=0; i<m_numPolygons; i++)	{
			if(m_polygon[i] != null)	{
				numSides= Math.max(m_polygon[i].getSize()-1, 0);	
				for(int k=0; k<numSides;	k++, ind++)	{	
					m_edgePolygon.m_data[ind]= i;	
					m_edgeOffset.m_data[ind]= j;
				}
				j+= numSides;
			}
		}
		return m_numPolygonEdges;
	}

	/** Draw this geometry item from a list of items. */
	protected void drawItem(Graphics g, int itemInd, double normDist,
		double normItemHeight) {
		
		int		gInd=0;

		// Maps normDist 0..1 to a dimming factor 0.2..1.0, so the farthest items keep a fifth of
		// full intensity.
		m_heightFac=0.8f*(float)normDist+0.2f;
		m_itemHeight=(float)normItemHeight;

		if (m_useVertices) {
			if (itemInd < m_numVertices) {
				m_bShowCurrElement=true;
				drawVertex(g, itemInd);		// vertices
				return;
			}
			gInd=m_numVertices;
		}
		else if(m_useUnusedVertices)	{
			if (itemInd < m_numUnusedVertices) {
				m_bShowCurrElement=true;
				drawVertex(g, m_unusedVertex.getEntry(itemInd));	// unused vertices
				return;
			}
			gInd=m_numUnusedVertices;
		}
		if (m_useElements) {
			if (itemInd-gInd <m_numElements) {
				drawElement(g,itemInd-gInd);		// elements
				return;
			}
			gInd+=m_numElements;
		}
		if (m_usePolygons) {
			if (itemInd-gInd <m_numPolygonEdges) {
				m_bShowCurrEdge=false;
				m_bShowCurrElement=true;
				m_bDrawingEdge=true;
				drawPolygon(g, itemInd-gInd);		// polygons
				return;
			}
			// Reached only with polygons enabled. Otherwise an out-of-range index draws nothing
			// and reports nothing.
			PsDebug.error("itemInd out of range, index = " + itemInd, this);
		}
	}
   
}
