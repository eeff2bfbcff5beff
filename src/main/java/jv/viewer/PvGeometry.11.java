package jv.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.PixelGrabber;

import jv.number.PdColor;
import jv.object.PsConfig;
import jv.objectGui.PsScanline;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * PvGeometry is the basic class responsible for rendering PgGeometry objects.
 * As a subclass of PgJvxSrc it holds a copy of the geometry data and provides methods for rendering it,
 * e.g. scanline filling of elements, lighting and rendering of labels into a z-buffer.
 */
final class PvGeometry extends PgJvxSrc implements PvGeometryIf {
//-------------------------------------------------------------------------------------------

    /** Geometry to be rendered. */
    protected 	PgGeometryIf	m_geometry;
   	/**
   	 * Bounds the number of vertices per element. It sizes the rows of m_lv.
   	 */
   	private int		m_maxSizeOfElements;

	/** Zoom factor.*/
 	protected static int PS_ZOOM 	= 1;

	/** Zoom factor for rendering into double buffer.*/
    private int m_offFac 		= 1;


	/** Background color.*/
 	protected Color	m_backColor;

	/**  Bounding box of the geometry. */
	protected PdVector[] m_bndBox;


	/** Width (in pixel) of the texture image.*/
 	protected int m_textureWidth;

	/** Height (in pixel) of the texture image.*/
 	protected int m_textureHeight;


	/** flag for application of z-buffering algorithm */
    protected boolean m_bEnableZBuffer;

	/** alpha value written into the pixels.*/
    protected int m_alpha;

	/** Switch for transparency effects. */
    protected boolean m_bShowTransparency;


	/** flag: geometry has tagged elements */
    protected boolean m_bHasTaggedElements;


	/** Array holds projected vertices of geometry. */
    protected PiVector[] m_vertexTrans;

	/** flag: the indices of elements are used for rendering */
    protected boolean m_useElements;

	/** flag: the indices of polygons are used for rendering */
    protected boolean m_usePolygons;


	/** Array holds color values of vertices while surface illumination ( light ) is computed. */
	private int [][] m_cv;

	/** Array holds shading values for vertices while surface illumination ( light ) is computed. */
	private float [][] m_lv;

	/** Is the smooth shading enabled? */
	private boolean	m_bShowSmoothShading;


	/** Is the light rendering enabled? */
	protected boolean	m_bShowLighting = false;

	/** Is the smooth light rendering enabled?*/
	private boolean	m_bShowSmoothLighting;



	/** PixelData used if transparency or z-buffering is used .*/
	private int [] m_pixData;

	/** Is the depth cueing enabled? */
	protected boolean	m_bShowDepthcue;


	/** Actual size of the display. */
	protected Dimension m_dispSize;

	/** Temporal vector used for computation of polygon normals. */
    private PdVector m_vtSrc;
  	/** Temporal vector used for computation of polygon normals. */
	private PdVector vtSrc1;
	/** Temporal vector used for computation of polygon normals, etc. */
	private PdVector vtSrc;

	/** Temporal vector for storing element center. */
	private PdVector m_elemCenter;

	/** array for z-values */
	protected int [][] m_zBuffer;

	/** storing colors white */
	private final static int m_colorWhite = Color.white.getRGB();

	/** Temporal image used for painting an AA label into the Z-buffer. */
	private transient Image m_imageString;
	/** Temporal graphics for painting an AA label into the Z-buffer. */
	private transient Graphics m_gImageString;
	/** Width of the temporal image for label. */
	private int m_widthString;
	/** Height of the temporal image for label. */
	private int m_heightString;
	/** PixelGrabber for retrieving pixel data from the temporal image for label. */
	private transient PixelGrabber m_pgString;
	/** Actual pixel data for retrieving from the temporal image for label. */
	private transient int[] m_pixString;

	/** Temporal array of shading values, allocated while lighting is enabled. */
	private float[][] lvSub;
	
	/** Array for holding texture coordinates of current element.*/
	private PdVector[] m_texCoord;

	/** Is texture mapping required ?*/
	protected boolean m_bShowTexture = false;

	/** Array for barycentric coordinates buffer.*/
	private double[] bary;
	/** Array for barycentric coordinates delta values for scanline.*/
	private double[] baryDelta;
	/** Is actual element a tagged element? */
	private boolean m_bIsTaggedElement = false;
	/** Is actual element culled as backface? */
	private boolean m_bIsBackface = true;

	/** flag: a spotlight is present ? */
	private boolean	m_bHasSpotLight = false;

	protected PvLight [] m_light;
	
	/**
	 * Three attenuation factors per call that, with m_lightAttMat, scale the flat element colour
	 * in attenuateColor.
	 */
	protected float m_lightAttSpec [] = new float [3];
	protected float m_lightAttMat [] = new float[3];

	/** Depth tolerance used when labels are written into the z-buffer. */
	private int m_zTol = 5 * PvCamera.Z_STRETCH_FAC;
	
//-------------------------------------------------------------------------------------------
	protected void burnElement(int i, int [] pixArray, int width, int height, PsScanline sArray, boolean bBaseComp) {

		// The barycentric buffers are allocated once and reused for every element.
		if(bary==null){
			bary = new double[3];
			baryDelta = new double[3];
		}

   	    // Depth cueing is suspended while the element is burned.
   	    boolean  m_bShowDepthcue_local = m_bShowDepthcue;
		m_bShowDepthcue = false;

    	int [] data = m_element[i].m_data;

    	// An element without vertex indices draws nothing.
    	int esLength = data.length;
    	if(esLength==0)
      		return;

    	// determine element properties
		m_bIsBackface  = isBackElementCulled(i);
	    boolean isTaggedVert1  = m_bShowTaggedElements && m_bHasTaggedElements  && m_element[i].hasTag(12);
		boolean isTaggedVert2  = m_bShowTaggedElements && m_bHasTaggedElements  && m_element[i].hasTag(11);
		boolean isTaggedVert3  = m_bShowTaggedElements && m_bHasTaggedElements  && m_element[i].hasTag(1);
		// Only tag 1 marks the element itself as tagged.
		m_bIsTaggedElement     = isTaggedVert3;
		boolean hasUrl = m_element[i].getURL() != null;

	    if(m_bShowSmoothShading){
    		int rgb;
	        // colorvector for each vertex
			for(int k=0; k<esLength; k++) {
			    rgb = getElementColor(i, k, isTaggedVert1, isTaggedVert2, isTaggedVert3, hasUrl).getRGB();
		    	// Unpacks the colour into 0..255 channels and drops alpha.
		    	m_cv[k][0] = (rgb>>16) & 0xff;
		    	m_cv[k][1] = (rgb>> 8) & 0xff;
		    	m_cv[k][2] = rgb & 0xff;
			}

		} else { // flat
			// Flat mode uses one colour, copied to every vertex slot, so the blend below yields a
			// constant colour.
			Color col = getElementColor(i, -1, isTaggedVert1, isTaggedVert2, isTaggedVert3, hasUrl);
			if(m_bShowLighting && m_elementNormal!=null) {
				// lighting is evaluated at the first vertex of the element
				renderLight(m_vertex[m_element[i].m_data[0]], m_elementNormal[i], m_light);
				col = attenuateColor(col, m_lightAttMat, m_lightAttSpec);
			}
			int rgb = col.getRGB();

			for(int k=0; k<esLength; k++) {
		    	m_cv[k][0] = (rgb>>16) & 0xff;
		    	m_cv[k][1] = (rgb>> 8) & 0xff;
		    	m_cv[k][2] = rgb & 0xff;
			}
		}

	    // fill texture coords array
		if(m_bShowTexture){
			if(m_dimOfTextures==3){
				for(int k=0; k<esLength; k++) {
					if(m_bShowVertexTexture){
						m_texCoord[k].copyArray(m_vertexTexture[m_element[i].m_data[k]]);
					} else if(m_bShowElementTexture){
						m_texCoord[k].copyArray(m_elementTexture[i][k]);
					}
				}
			} else {
				for(int k=0; k<esLength; k++) {
					if(m_bShowVertexTexture){
						m_texCoord[k].copyArray(m_vertexTexture[m_element[i].m_data[k]]);
					} else if(m_bShowElementTexture){
						m_texCoord[k].copyArray(m_elementTexture[i][k]);
					}
					// Scales texture coordinates to pixel indices. For example, u=1.0 with width
					// 256 becomes 255.
					m_texCoord[k].m_data[0] *= (m_textureWidth-1);
					m_texCoord[k].m_data[1] *= (m_textureHeight-1);
				}
			}
		}

		int offset = 5; // antialiasing border width
		// current scanline row
		int ci = sArray.ymin;

		for(int j=0; j<sArray.length; j++) { // draw
			int pos = (ci * width) + sArray.xa[j];

			// init bary coordinates
			for(int k=0; k<3; k++) {
				// Weights step linearly from the row start to the row end. For example, 0.2 to 0.8
				// over xa=10, xe=16 adds 0.1 per pixel. A one-pixel row keeps the undivided
				// difference, but its loop runs only once.
				bary[k] = sArray.aAnteile[k][j];
				baryDelta[k] = sArray.eAnteile[k][j] - bary[k];
				if(sArray.xe[j] > sArray.xa[j]) {
					baryDelta[k] = baryDelta[k]/(sArray.xe[j] - sArray.xa[j]);
				}
			}

			// paint
			for(int k=sArray.xa[j]; k<=sArray.xe[j]; k++) {
				// Only vertex colours 0 to 2 are blended, so the element is filled as a triangle.
				int sumR=0, sumG=0, sumB=0;
				for (int m=0; m<3; m++){
					// The compound assignment truncates each weighted term to int.
					sumR += bary[m]*m_cv[m][0];
					sumG += bary[m]*m_cv[m][1];
					sumB += bary[m]*m_cv[m][2];
				}

				// range checking
				sumR = Math.max(Math.min(sumR, 255), 0);
				sumG = Math.max(Math.min(sumG, 255), 0);
				sumB = Math.max(Math.min(sumB, 255), 0);
				// With bBaseComp the colour is added onto the existing pixel value. Otherwise the
				// pixel is overwritten as opaque.
				if(bBaseComp)
					pixArray[pos] += (pixArray[pos] & 0xff000000) | (sumR << 16) | (sumG << 8) | sumB;
				else
					pixArray[pos]  = 0xff000000 | (sumR << 16) | (sumG << 8) | sumB;

				pos++;

				// calculate barycentric coordinates for next point
				for(int m=0; m<3; m++) {
					bary[m] += baryDelta[m];
				}
			}

			// extend the row by copying its end pixels outwards
			for (int p=1; p<=offset; p++){
				// Copies each row's end pixels up to five pixels outward, guarded only by the
				// bounds of pixArray.
				if ((ci*width)+sArray.xa[j]-p >= 0)  pixArray[(ci*width)+sArray.xa[j]-p]   = pixArray[(ci*width)+sArray.xa[j]];
				if ((ci*width)+sArray.xe[j]+p < pixArray.length) {
					pixArray[(ci*width)+sArray.xe[j]+p] = pixArray[(ci*width)+sArray.xe[j]];
				}
			}
			ci++;
		}

		// extend the first and last rows upwards and downwards
	    if (sArray.ymin-1 > 0) {
		    for (int p=0; p<offset-1; p++){
		        for (int x=sArray.xa[0]-offset; x<=sArray.xe[0]+offset; x++) {
					if (((sArray.ymin-1-p)*width)+x >= 0 && ((sArray.ymin-1+1)*width)+x < pixArray.length){
		                pixArray[((sArray.ymin-1-p)*width)+x] = pixArray[((sArray.ymin-1+1)*width)+x];
		            }
				}
			}
		}
		// Copies the last scanline, widened by the border, into the four rows below it.
		if (sArray.length > 0) {
		    if (sArray.ymin+sArray.length < height) {
			    for (int p=0; p<offset-1; p++) {
			        for (int x=sArray.xa[sArray.length-1]-offset; x<= sArray.xe[sArray.length-1]+offset; x++){
				    	if (((sArray.ymin+sArray.length-1)*width)+x >= 0 && ((sArray.ymin+sArray.length+p)*width)+x < pixArray.length){
				    		pixArray[((sArray.ymin+sArray.length+p)*width)+x ] = pixArray[((sArray.ymin+sArray.length-1)*width)+x];
			    		}
			    	}
				}
			}
		}
		// Writes back the depth-cue flag saved before the element was processed.
		m_bShowDepthcue = m_bShowDepthcue_local;
	}

    //-------------------------------------------------------------------------
	protected void setEnabledLighting(boolean bEnabled) {
		// Lighting is never enabled above three dimensions.
		if(m_dim>3)
			bEnabled = false;

		// An unchanged state keeps the existing shading arrays.
		if(m_bShowLighting==bEnabled)
			return;

		m_bShowLighting = bEnabled;
		if(bEnabled) {
			// Each of up to m_maxSizeOfElements vertices gets six shading values.
			m_lv = new float[m_maxSizeOfElements][6];
			lvSub = new float[6][];
		} else {
			m_lv = null;
			lvSub = null;
		}

		// check for sufficient elements of normals
		if(m_usePolygons){
			m_bShowLighting 		= m_bShowLighting && ((m_polygonNormal!=null) || (m_vertexNormal!=null));
			m_bShowSmoothLighting 	= m_bShowSmoothLighting && ((m_polygonNormal!=null) || (m_vertexNormal!=null));
		} else if (m_useElements) {
			m_bShowLighting = m_bShowLighting && ((m_elementNormal!=null) || (m_vertexNormal!=null));
			m_bShowSmoothLighting = m_bShowSmoothLighting && ((m_elementNormal!=null) || (m_vertexNormal!=null));
		} else {
			m_bShowLighting = m_bShowLighting && (m_vertexNormal!=null);
			m_bShowSmoothLighting = false;
		}
	}

	//-------------------------------------------------------------------------------------------
	/** Render a String at a given 2D position.
	 * As z-buffer algorithm is used, the depth attribute depth has to be passed.
	 */
	private void drawString(Graphics g, String text, int x, int y, int depth, int border, int pos) {
		if ((text==null) || (text.equals("")))
			return;
		// Attribute slots 0 and 1 hold the pixel offset, 2 the horizontal alignment, 3 the
		// vertical alignment, and 4 the PsConfig font id.
		int [] data = m_labelAttribute[pos].m_data;

		// retrieve font
		int fac = m_offFac / PS_ZOOM;
		int fontsize = (int)m_labelSize.getEntry(pos);
		Font font;
		if (m_labelFont[pos] != null) {
			font = new Font(m_labelFont[pos], m_labelStyle.getEntry(pos), fontsize*fac);
		} else {
			font = PsConfig.getFont(data[4]);
			if (fac != 1)
				font = new Font(font.getName(), font.getStyle(), font.getSize()*fac);
		}
		g.setFont(font);

		// horizontal and vertical alignment
		int s1 = 0;
		int s2 = 0;
		FontMetrics fm = g.getFontMetrics();
		// Values 0, 1 and 2 anchor the text at the left, centre and right. Any other value leaves
		// no shift.
		if (data[2] == 0) {
			s1 = border;
		} else if (data[2] == 1) {
			s1 = -fm.stringWidth(text)*PS_ZOOM/2;
		} else if (data[2] == 2) {
			s1 = -fm.stringWidth(text)*PS_ZOOM - border;
		}
		if (data[3] == 2) {
			s2 = 2*fm.getHeight()*PS_ZOOM/3 + border;
		} else if (data[3] == 1) {
			s2 = fm.getHeight()*PS_ZOOM/3;
		} else if (data[3] == 0) {
			s2 = -border;
		}

   		// render
		if (m_bEnableZBuffer){
	    	// The label image gets 10% extra width and 50% extra height beyond the text metrics.
	    	int textwidth 	= (int)(1.1F * fm.stringWidth(text));
			int textheight 	= (int)(1.5F * fm.getHeight());

			boolean bNewSize = false;
			// create imageString
			if (textwidth > m_widthString) {
				bNewSize = true;
				m_widthString = textwidth;
			} else if (textheight > m_heightString) {
				bNewSize = true;
				m_heightString = textheight;
			}

			// On any platform other than OS id 0, the label image is kept larger than 2730 pixels
			// in area by widening it. For example, height 30 gives width ceil(2731/30)+1 = 93, so
			// the area is 2790.
			if ((PsConfig.getOSId()!=0) && (m_widthString*m_heightString<=2730)) {
				m_widthString = (int)(Math.ceil(2731.0F/m_heightString) + 1.0);
				bNewSize = true;
			}

			if (bNewSize || (m_imageString == null)) {
				createImageString();
			}
			// Cleared for every label so earlier text does not reappear.
			clearImageString(Color.black);

			Color color = m_labelColor[pos];
			// Labels 5 and 6 take a colour derived from the background and white.
			if ((pos==5) || (pos==6))
				// transform color
				color = PdColor.getXORColor(m_backColor, m_labelColor[pos], Color.white, 60);

			int col1 = color.getRGB();

			if (m_gImageString.getFont()!=font) {
				m_gImageString.setFont(font);
			}

			// The baseline sits at half the image height. This matches the half-height shift added
			// to sy.
			m_gImageString.drawString(text, 0, (m_heightString>>1));
			// Convert into pixel data.
			try {
				// The grab fills m_pixString row by row with stride m_widthString. If interrupted,
				// the label is dropped.
				m_pgString = new PixelGrabber(m_imageString, 0, 0, m_widthString, m_heightString, m_pixString, 0, m_widthString);
				m_pgString.grabPixels();
			}
			catch (InterruptedException e){
				return;
			}

			int ind = 0;
			// A row is drawn only if its start lies at least two label widths before the end of
			// m_pixData.
			int maxPos = m_pixData.length - 2*m_widthString;
			int sx = x + data[0]*m_offFac + s1;
			int sy = y + data[1]*m_offFac + s2 + (m_heightString>>1);

			for (int i=0 ; i < m_heightString; i++)	{
				int posy = sy - (m_heightString-i);
				int posx = sx;
				int pixPos = (posy*m_dispSize.width) + posx;
				// first pixel of this row in the label image
				ind = i*m_widthString;

				// Rows whose start falls outside the buffer are skipped as a whole. Columns are
				// clipped one by one below.
				if ((pixPos < 0) || (pixPos > maxPos))
					continue;

				for(int p=0; p<m_widthString; p++){
					// clipping
					if ((posx >= 0) && (posx < m_dispSize.width) && (m_pixString[ind] != m_colorWhite)) {
						// extract alpha color
						int alpha = (m_pixString[ind]>>16) & 0xff;

						// m_zTol lets a label win against a surface stored up to that much deeper
						// than the label's own depth.
						boolean bUse = ((depth + m_zTol) > m_zBuffer[posy][posx]);
						if (m_bShowTransparency) {
							// mixing of colors
							m_pixData[pixPos] = drawPixel(m_pixData[pixPos], col1, alpha, m_alpha, bUse, posx, posy);
							m_zBuffer[posy][posx] = depth;
						} else if (bUse) {
							int pix = m_pixData[pixPos];
							int r = ((pix >> 16) & 0xff) * alpha;
							int v = ((pix >> 8) & 0xff) * alpha;
							int b = (pix & 0xff) * alpha;

							if (bUse) {
								r += ((col1 >> 16) & 0xff) * (255-alpha);
								v += ((col1 >> 8) & 0xff) * (255-alpha);
								b += (col1 & 0xff) * (255-alpha);
							}
							// Each channel sum is divided by 256 by shifting. For example, weight
							// 128, existing red 200 and label red 0 give 25600>>8 = 100. m_alpha
							// supplies the top byte.
							int rgb = m_alpha | ((r<<8) & 0xff0000) | (v & 0xff00) | ((b>>8) & 0xff);
							m_pixData[pixPos] = rgb;
							m_zBuffer[posy][posx] = depth;
						}
					}
					posx++;
					pixPos++;
					ind++;
				}
			}

			if (bNewSize){
				setOffFac(m_offFac);
			}
		}  else { // text output into draw buffer
			// Without z-buffering the text goes straight to the graphics context.
			if ((pos!=5) && (pos!=6))
				g.setColor(m_labelColor[pos]);
			else
				g.setColor(PdColor.getXORColor(m_backColor, m_labelColor[pos], Color.white, 60));
			g.drawString(text, x + data[0]*m_offFac + s1, y + data[1]*m_offFac + s2);
		}
	}
	
	//-------------------------------------------------------------------------------------------
	/** Sets the dimension of the vertices of the geometry.
	 * The bounding box and the temporal vectors are resized accordingly.
	 */
	public void setDimOfVertices(int dim) {
		if (m_dim == dim)
			return;
		super.setDimOfVertices(dim);
		m_bndBox = PdVector.realloc(m_bndBox, 2, m_dim);
		if (m_elemCenter!=null)
			m_elemCenter.setSize(m_dim);
		// vtSrc1 holds one component more than the vertex dimension.
		if (vtSrc1!=null)
			vtSrc1.setSize(m_dim+1);
		if (vtSrc!=null)
			vtSrc.setSize(m_dim);
		if (m_vtSrc!=null)
			m_vtSrc.setSize(m_dim);
	}

    //-------------------------------------------------------------------------------------------
    /**
     * Set array of lights.
     */
    protected void setLights(PvLight [] aLight){
        m_light = aLight;
        // Cleared before the early return, so a null or empty array leaves no spotlight flag set.
        m_bHasSpotLight = false;
        
        if((m_light==null) || (m_light.length==0))
            return;

	    // check for spotlights
	    for(int i=0; i<m_light.length; i++){
		    // Only switched-on lights of type 2 or 3 set the flag. The first match ends the
		    // search.
		    if (m_light[i].m_bSwitchedOn ) {
				if( m_light[i].m_lightType == 2 ||
		  			m_light[i].m_lightType == 3) {
		      		m_bHasSpotLight = true;
		      		return;
	    		}
	    	}
	    }
    }

   //-------------------------------------------------------------------------------------------
    /** Tag all vertices whose projected position lies inside the screen rectangle.
     * @param rect screen rectangle to determine the vertices to be tagged.
     * @param rectTag tag to be set.
     */
    protected boolean tagVertices(Rectangle rect, int rectTag) {
    	int x,y;
    	for (int i=0; i<m_numVertices; i++) {
    		x = m_vertexTrans[i].m_data[0];
    		y = m_vertexTrans[i].m_data[1];
    	    // Tests the projected screen position. The tag is set both on the local copy and on
    	    // m_geometry.
    	    if (rect.contains(x,y)) {
    	    	m_vertex[i].setTag(rectTag);
    	    	m_geometry.setTagVertex(i, rectTag);
    	    }
    	}

    	// Always returns true.
    	return true;
    }

}
