package jv.viewer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import jv.number.PdColor;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

final class PvGeometry extends PgJvxSrc implements PvGeometryIf{

	protected PgGeometryIf	m_geometry;
	protected PvScene		m_scene;
	protected boolean		m_bEnableClip;
	
	/**
	 * Show lighting.
	 */
	protected boolean m_bShowLighting = false;
	
	
	/**
	 * Use Z-Buffer for drawing edges.
	 */
	protected boolean m_bEnableZBuffer;
	protected int[][]	m_zBuffer;	
	protected boolean	m_bEnable3DLook = false;
	private int[]		m_pixData;
	protected boolean	m_bAdaptiveSize = false;
	protected PiVector[] m_vertexTrans;
	private PiVector	m_unusedVertex	= new PiVector();
	private int		m_numUnusedVertices = 0;
	
	/**
	 * Transparency value.
	 */
    protected int m_transparency;
    protected int	m_alpha;
    protected boolean m_bShowTransparency;
    /**
     * Geometry has tagged edges.
     */
    protected boolean	m_bHasTaggedEdges;
	
	private transient Image	m_imageString;
	
	protected PdVector m_clipBounds[];
	private PdVector m_vd[];
	private int m_cv[][];   
	private int m_origInd[];
	private PdVector m_texCoord[];
	private PdVector m_tex[];
	private double m_tPos[];
	private boolean m_bShowSmoothShading;
	protected boolean m_bEnableClipBounds;
	protected boolean m_bEnableClipCamera;
	private int cvTmp[][];
	private int[] m_xv;
	private int[] m_yv;
	private int[] m_zv;
	private int m_imgWidth;
	private int m_defWidthString;
	private int m_defHeightString;
	private int m_widthString;
	private int m_heightString;
	private int m_maxSizeOfElements;
	private int m_offFac		= 1;
	protected static int PS_ZOOM				= 1;
	private int m_dimTrans;
	private int[][]	m_elemSub;
	private int[]	m_indVec; 	// used for size scaling of arrows
	private double[] m_angleArr;
	
	private boolean m_bDepthcueEdge = false;
	private boolean m_bUse_m_heightFac = false;

	private float m_heightFac;

	protected boolean m_bShowDepthcue;
	private int     m_grey = 200;
	private int			m_zTol		= 5 * PvCamera.Z_STRETCH_FAC;				// tolerance of depth for z-buffering
	private int			m_zTolLine	= -30 * PvCamera.Z_STRETCH_FAC;				// tolerance of depth for z-buffering with lines

	/**
	 * Write single pixel into internal pixel array.
	 * Check whether pixel is invisible or has transparency set.
	 */
	private void writePixel(int x, int y, int col, float zValue) {
		// Pixels outside the z-buffer are dropped; both rows and columns are checked against the
		// z-buffer's size, not against m_imgWidth.
		if (y < 0 || y >= m_zBuffer.length - 1 || x < 0 || x >= m_zBuffer[0].length) {
			return;
		}
		// A larger stored depth is nearer, because the buffer only ever keeps the maximum. m_zTol
		// is subtracted so that a pixel at almost equal depth still counts as visible.
		boolean visible = ((int)zValue-m_zTol) > m_zBuffer[y][x];
		if (visible || m_bShowTransparency) 
		{
			int c = col;

			if (m_bShowDepthcue && m_bDepthcueEdge) 
			{
				int grey;
				if(m_bUse_m_heightFac)
				    grey = (int)(255 * m_heightFac);
				else
				{
				    // Maps depth from zMin..zMax onto 0..255. For example, zMin=0, zMax=100 and
				    // z=50 give grey=127. When zMax equals zMin the division is skipped and only
				    // the clamp applies.
				    grey = (int) (255 * (zValue-m_scene.m_zMin));   
				    int dz = m_scene.m_zMax - m_scene.m_zMin;
				    if(dz != 0)
				      grey /= dz;
				    if (grey < 0)
					    grey = 0;
				    else if (grey > 255)
					    grey = 255;
				}
				// Each channel times grey (0..255) is a 16-bit product, and its high byte is taken
				// below. For example, red 200 with grey 128 gives 25600, and the high byte is 100.
				// "mixed" is added to each product before that byte is taken.
				int r = ((c >> 16) & 0xff) * grey;
				int g = ((c >> 8) & 0xff) * grey;
				int b = (c & 0xff) * grey;
	            int mixed = (m_grey * (255-grey) >> 8) & 0xff;
	            
				c = ((r+mixed) << 8) & 0xff0000 | ((g+mixed)) & 0xff00 | ((b+mixed) >> 8) & 0xff;
			}
			int col2 = m_alpha | c;
			if(m_bShowTransparency)
				col2 = drawPixel(m_pixData[y*m_imgWidth + x], col2, m_transparency, m_alpha, visible, x, y);
			m_pixData[y * m_imgWidth + x] = col2;
			// The stored depth never decreases, so a hidden pixel drawn only because of
			// transparency does not push nearer pixels back.
			int zNew = (int)zValue - m_zTol;
			if (m_zBuffer[y][x] < zNew)
			{
				m_zBuffer [y][x] = zNew;
			}
		}
	}

	/**
	 * Update list of unused vertices.
	 * Vertices from elements and polygons are removed
	 * from list. The remaining unused vertices are stored
	 * in the array 'm_unusedVertex'.
	 * The result is an array of integers specifying unused
	 * vertices in the first 'm_numUnusedVertices'.
	 */
	protected int updateUnusedVertices() {
		if (m_numVertices == 0)
			return 0;

		// Get status array of all vertices.
		// Initialize all to false, true will be set at used vertices.
		int M_TRUE = -1;
			// m_unusedVertex serves first as a flag array and then as the result. Entries from
			// index count onward are left stale.
			m_unusedVertex.setSize(m_numVertices);
			m_unusedVertex.setConstant(0);
			int[] flag = m_unusedVertex.m_data;
			// Remove all vertices that are part of elements.
			for (int i=0; i<m_numElements; i++)
				for (int j=m_element[i].m_data.length-1; j>=0; j--)
					flag[m_element[i].m_data[j]] = M_TRUE;
			// Remove all vertices that are part of polygons.
			for (int i=0; i<m_numPolygons; i++)
				for (int j=m_polygon[i].m_data.length-1; j>=0; j--)
					flag[m_polygon[i].m_data[j]] = M_TRUE;

			// Store remaining vertices in 'm_unusedVertex'.
			int count = 0;
			// Compacting in place is safe because count never exceeds i, so no flag is overwritten
			// before it is read.
			for (int i=0; i<m_numVertices; i++)
				if (flag[i] != M_TRUE)
					flag[count++] = i;

			// Update number of unused vertices and return.		
			m_numUnusedVertices = count;
			return m_numUnusedVertices;
	}


	/**
	 * Draw a vector as line with an optional arrow at its tip.
	 */
	private void drawVectorAny(Graphics g, double length, int x, int y, int ix, int dx, int dy, int dz, boolean bDrawArrow, Color col, boolean bHide) {
		// Smooth shading, depth cueing and the line tolerance are changed only while the vector is
		// drawn, and they are restored at the end.
		boolean bShowSmoothShading = m_bShowSmoothShading;
		boolean bShowDepthcue = m_bShowDepthcue;

		m_bShowSmoothShading = false;
		m_bShowDepthcue = false;
		if (m_bAdaptiveSize) {
			// Adapt size of arrow to 2D-camera!
			length *= getAdaptiveScale(ix);
		}
		int ilength = (int) (length + 0.5);
		// Vectors of length 3*m_offFac or less get no line. With the 3D look, an arrow is drawn
		// without its line.
		boolean bDrawLine = ilength > 3 * m_offFac;
		if (m_bEnable3DLook) {
			if (bDrawArrow)
				bDrawLine = false;
		}

		// The default tolerance is negative (-30 times the factor). bHide turns it into +90 times
		// the factor; otherwise it becomes -90 times the factor.
		int zTolLine = m_zTolLine;
		if (bHide)
			m_zTolLine = -3 * m_zTolLine;
		else
			m_zTolLine = 3 * m_zTolLine;
		drawLineAny(g, ilength, x, y, ix, dx, dy, dz, col, bDrawLine);

		// Draw arrow at tip of vector.
		if (bDrawArrow)
			drawVectorTipAny(g, ilength, x, y, ix, dx, dy, dz, true, col);

		m_zTolLine = zTolLine;
		m_bShowDepthcue = bShowDepthcue;
		m_bShowSmoothShading = bShowSmoothShading;
	}

	/**
	 * Circle-drawing routine computing a height array, used for drawing of vertices.
	 */
	private short [][] createHeightArr(int size) {
		short j, i, yv, hv, xv;
		int d, xs;
		// The array holds the rounded height sqrt(r²-i²-j²) of a quarter sphere with r=size-1, and
		// -1 marks cells outside it. For size 5, [0][0]=4 and [3][0]=3.
		short [][] hArr = new short[size][size];
		for(i=0; i< size; i++) {
			for(j=0; j< size; j++) {
				hArr[i][j] = -1;
			}
		}
		hv = (short) (size - 1);
		xv = (short) (size - 1);
		yv = 0;
		xs = xv*xv;
		d = 1 - hv;
		// With outline on, boundary cells are set to 0 instead of a height.
		if(m_bShowVertexOutline) {
			hArr[0][size-1] = 0;
			hArr[size-1][0] = 0;
		}

		// special treatment for first row
		for(i = 0; i < size; i++) {
			hArr[i][yv] = (short) (Math.sqrt(xs - i*i) + 0.5);
		}

		while (hv > yv + 1) {
			if (d < 0) {
				d += 2 * yv + 3;
				yv++;
				for (j = 0; j < hv; j++)
					hArr[j][yv] = (short) (Math.sqrt(xs - yv*yv - j*j) + 0.5);
			}
			else {
				d += 2 * (yv - hv) + 5;
				yv++;
				hv--;
				for (j = 0; j < hv; j++)
					hArr[j][yv] = (short) (Math.sqrt(xs - yv*yv - j*j) + 0.5);
				// draw vertical lines only if they are not already drawn by upper loop
				if(yv < hv) {
					for(j = 0; j < yv; j++)
						hArr[j][hv] = (short) (Math.sqrt(xs - hv*hv - j*j) + 0.5);
				}
			}
			if(m_bShowVertexOutline) {
				hArr[yv][hv] = 0;
				hArr[hv][yv] = 0;
			}
		}
		return hArr;
	}

	protected void setOffFac(int offFac) {
		// m_offFac keeps the zoomed factor, but the string size uses the unzoomed offFac.
		if(m_offFac == offFac * PS_ZOOM)
			return;
		m_offFac = offFac * PS_ZOOM;
		if(m_imageString != null) {
			// Adapt size of font.
			m_widthString = m_defWidthString * offFac;
			m_heightString = m_defHeightString * offFac;
			// Create the text.
			createImageString();
		}
	}

   /**
	 * Set or reset state for found key, on this geometry and on the
    * attached geometry.
    */
   public void setStateFromDisplay(int key, boolean bState) {
	   if (m_geometry == null)
		   return;
	   
	   // Only key 50 passes without a warning. Every key is still applied to both geometries.
	   switch(key) {
			case 50:
				break;
			default:
				PsDebug.warning("invalid key = " + key);
	   }
	   setState(key, bState); // set it on its own geom
	   // have to set it also on the geometry.
	   m_geometry.setState(key, bState);
 }
 
  	/**
	 * Return the color of an edge. For depth cueing the depending on heightFac the color
	 * created here is dimmed correspondingly.
	 * If EdgeColorFromElements or EdgeColorFromVertices is activated they have priority
	 * over EdgeColorFromGlobal.
	 */
	private Color getEdgeColor_(int ind, int i) {
		Color col=null;
		if (m_bShowTaggedEdges && m_bHasTaggedEdges && m_element[ind].hasTag(1)) {
			col=m_globalEdgeTagColor;
		} else {
			// Get edge color from element.
			if (m_bShowEdgeColors && m_bShowEdgeColorFromElements) {
				col = m_elementColor[ind];
			}
			// Get edge color from vertex (attached to line end).
			else if (m_bShowEdgeColors && !m_bShowEdgeColorFromElements && m_vertexColor!=null && i != -1) {
				col = m_vertexColor[i];			
			} else {
				col = m_globalEdgeColor;
			}
			if (m_bShowDepthcue && m_bShowEdgeColors && !m_bEnableZBuffer) {
				if(m_bEnable3DLook || m_bShowElements)
					col = PdColor.getDimmedColor(col, m_heightFac, m_heightFac);
				else
					col = PdColor.getDimmedColor(col, m_heightFac, m_grey * (1.0 - m_heightFac));
			}
		}
		return col;
	}
	protected void setMaxSizeElements(int maxSize) {
		m_maxSizeOfElements = maxSize;
		m_xv = new int[m_maxSizeOfElements];
		m_yv = new int[m_maxSizeOfElements];
		m_zv = new int[m_maxSizeOfElements];
		cvTmp = new int[m_maxSizeOfElements][];
		m_elemSub = new int[m_maxSizeOfElements][3];
		m_indVec = new int[m_maxSizeOfElements];
		m_angleArr = new double[m_maxSizeOfElements];
		assureClip(m_bEnableClip);
 		// Switching lighting off and back on keeps its state but runs setEnabledLighting again
 		// after the arrays are resized.
 		boolean bLightState = m_bShowLighting;
 		setEnabledLighting(false);
       setEnabledLighting(bLightState );
       assureTexture(m_texCoord != null);
       m_vd = PdVector.realloc(null,m_maxSizeOfElements,m_dimTrans);
       m_cv = new int[m_maxSizeOfElements][3];
 		m_origInd = new int[m_maxSizeOfElements];
 		m_tex = PdVector.realloc(null,m_maxSizeOfElements,2);
	}
	
   protected void untagElements(Rectangle r) {
	   int numElem = getNumElements();
	   if (numElem ==0)
		   return;
	   int tmpInd;
	   for (int i=0; i<numElem; i++) {
		   if (m_element[i].hasTag(1)) {
			   int noVert = m_element[i].getSize();
			   for (int j=0; j<noVert; j++) {
				   tmpInd = m_element[i].m_data[j];
				    // An element is untagged as soon as one of its projected vertices lies in r.
				    // Tags 1, 12 and 11 are cleared here and on m_geometry.
				    if (r.contains(m_vertexTrans[tmpInd].m_data[0],m_vertexTrans[tmpInd].m_data[1])) {
					   m_element[i].clearTag(1);
					   m_geometry.clearTagElement(i, 1);
					   m_element[i].clearTag(12);
					   m_geometry.clearTagElement(i, 12);
					   m_element[i].clearTag(11);
					   m_geometry.clearTagElement(i, 11);
					   break;
				   }
			   }
		   }
	   }
   }
   
   public boolean hasTagPolygon(int ind, int tag) {
	   return m_polygon[ind].hasTag(tag);
   }

   	 public int addPolygon(PiVector el){
		setNumPolygons(m_numPolygons+1);	
		setPolygon(m_numPolygons-1, el);	
		computeNumPolygonEdges();
		return m_numPolygons-1;
   }

   protected void setEnabledClipBounds(boolean bState) {
  	if (m_bEnableClipBounds == bState) {
  	   return;
  	}
  	m_bEnableClipBounds = bState;
	    // Clipping stays on while camera clipping is enabled. m_clipBounds holds two corner
	    // vectors.
	    assureClip(m_bEnableClipBounds || m_bEnableClipCamera);
	    if (!m_bEnableClipBounds) {
	    	m_clipBounds = null;
	    	m_tPos = null;
	    	return;
	    }
	    m_clipBounds = PdVector.realloc(null, 2, m_dimTrans);
	    m_tPos = new double[2];
   }
}
