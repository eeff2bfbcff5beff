package jv.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.PixelGrabber;

import jv.number.PdColor;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

final class PvGeometry extends PgJvxSrc implements PvGeometryIf{
	
	protected PvDisplayIf				m_display;

	/**
	 * Link to current geometry.
	 */
	protected PgGeometryIf				m_geometry;

	private   int						m_maxSizeOfElements;

	protected static int	PS_ZOOM		 	        = 1;

	private int m_offFac = 1;
	protected boolean m_bSpecial = false;

	protected Color m_backColor;
	protected boolean m_bShowEdgeAura;

	protected int m_drawingOrder = 0;

	/**
	 * Coordinates of bounding box corners.
	 */
	protected PdVector[]			m_bndBox;

	protected PiVector		m_bndBoxTrans[];			// Transformed coordinates.
	protected Color			m_globalBndboxColor;

	protected PiVector		m_centerTrans;
	private   int			m_dimTrans;						// Dimension for transformed vectors.
	protected   int			m_dimOfColors;					// Dimension of colors.


	protected   int			m_pickedVertex;					// Last picked vertex.
	protected   int			m_pickedPolygon;				// Last picked polygon.
	protected   int			m_pickedElement;				// Last picked element.
	
	/**
	 * Texture buffer.
	 */
	protected   int[]		m_texturePix;					// Pixel data of texture.
	protected   int			m_textureWidth;					// Width of texture.
	protected   int			m_textureHeight;				// Height of texture.
	protected   int			m_textureDepth = 256;

	protected boolean				m_bEnableZBuffer;			// Compare polygon depth with z-buffer entry and pixel.

	/**
	 * Buffers for texture drawing (texture face, destination face, color of destination face
	 *			and index of destination vertices.
	 */
	protected PdVector[]	m_faceTextureBnd;					// Vertices defining coordinates of face in texture plane.
	protected PiVector[]	m_faceDestBnd;						// Vertices defining coordinates of deformed face in viewer.
	protected float[][]		m_colDestBnd;						// Colors at destination face.
	protected float[][]		m_lightDestBnd;						// Light at destination face.
	protected PiVector		m_bndIdentifier;

	private int m_imgWidth;
	private int m_imgHeight;

	protected   int			m_alpha;
	/**
	 * Full alpha mask, ORed into packed RGB to form opaque ARGB colours.
	 */
	protected static int		m_alphaOpaque = 0xFF000000;
	protected   int			m_transparency;
	protected   int			m_transparencyOrig;
	protected boolean				m_bShowTransparency;
	protected boolean				m_bShowTransparencyOrig;

	protected boolean				m_bShowVectors;
	private boolean				m_bHasTaggedVertices;

	protected   int			m_numPolygonEdges;
	protected boolean				m_bHasTaggedPolygons;
	protected boolean				m_bHasTaggedEdges;
	protected boolean				m_bHasTaggedBoundaries;
	protected boolean				m_bHasTaggedElements;
	private   boolean				m_bHasNeighbours;

	protected PiVector[]    m_vertexTrans;
	protected PiVector[]    m_vertexNormalTrans;
	protected PiVector[]    m_elementNormalTrans;
	protected PiVector[][]  m_vectorTrans;
	protected boolean				m_useVertices;
	protected boolean				m_useUnusedVertices;
	protected boolean				m_useElements;
	protected boolean				m_usePolygons;

	private Color[] 	    			   m_vertexColorFromElement;
	private int[] 	   				       m_xv, m_yv, m_zv;
	protected PdVector[]	m_clipBounds;
	private   PdVector[]					   m_vd;
	private   PdVector[]					   m_vdClip;
	private   int[][]  					   m_cv;
	private   int[][]  					   m_cvClip;
	private   float[][]					   m_lv;
	private   float[][]					   m_lvClip;
	private   int[]						   m_origInd;
	private   int[]						   m_origIndClip;
	private   PdVector[]					   m_tex;
	private   PdVector[]					   m_texClip;
	private   double[]					   m_tPos;
	/**
	 * Allocated with three entries when smooth shading is switched on in setState.
	 */
	private   float[]					   cd;
	private   float[]					   cd_inc;
	/**
	 * Allocated with six entries when smooth lighting is switched on in setState.
	 */
	private   float[]					   lad;
	private   float[]					   lad_inc;

	private boolean m_bShowSmoothShading;
	protected boolean	    m_bShowLighting = false;
	private boolean	    m_bShowSmoothLighting;
	private boolean	    m_bShowSmoothElementColors;
	private boolean	           			   m_bInduceElementFromVertexColors;
	private int 	    			       m_grey = 200;

	private boolean									   m_bElemIsClipped;
	private int[]									   m_pixData;

	protected boolean   m_bShowDepthcue;

	protected boolean	m_bShowEdgeOnce;			// Show each edge just one time, even if it is touching 2 elements.

	protected boolean	m_bIsClippable;				// Whether geometry is clippable geometry or not.
	protected boolean	m_bEnableClip;				// Enable clipping.
	protected boolean	m_bEnableClipBounds;		// Enable clipping with bounding box.
	protected boolean   m_bEnableClipCamera;        // Clip against camera.
	protected double	m_clipFar;					// 'Behind' position of far clipping plane.
	protected double	m_clipNear;					// 'Front' position of near clipping plane.

	protected PvScene				m_scene;					// Scene where viewer is included in.
	protected Dimension				m_dispSize;

	private float		m_heightFac;
	private float		m_itemHeight;
	private PdVector	m_vt;
	private PdVector	m_vtSrc;
	private PdVector	m_vtMod;
	private PdVector	m_vtTipMod;
	private PdVector	vtMod1;
	private PdVector	vtSrc1;
	private PdVector	vtSrc;
	private PdVector	m_elemCenter;
	private PiVector	m_elemCenterTrans;
	protected int[][]	m_tpBuffer;
	protected int[][]	m_colBuffer;
	protected int[][]	m_zBuffer;
	protected boolean	m_bEnable3DLook = false;
	protected boolean	m_bAdaptiveSize = false;
	private boolean[]	m_bCreaseEdge;
	private boolean		m_bHasCreaseEdge = false;
	private PiVector	m_unusedVertex = new PiVector();
	private int			m_numUnusedVertices = 0;
	private PiVector	m_edgePolygon = new PiVector();
	private PiVector	m_edgeOffset = new PiVector();
	protected boolean	m_bPerspectivity = false;
	protected PdVector	m_cameraPos = new PdVector(3);
	protected PdVector	m_cameraDir = new PdVector(3);
	private PdMatrix	m_viewMat;
	private boolean		m_bModAmb;
	private static final double ROUND = 0.3;
	private int[]		m_position = null;
	protected int		m_zMin = Integer.MAX_VALUE;
	protected int		m_zMax = Integer.MIN_VALUE;
	private float[]		c1d = new float[3];
	private float[]		c2d = new float[3];
	private int			m_outCol = Color.black.getRGB();
	private static final int m_colorWhite = Color.white.getRGB();
	private transient Image			m_imageString;
	private transient Graphics		m_gImageString;
	private int			m_defWidthString;
	private int			m_defHeightString;
	private int			m_widthString;
	private int			m_heightString;
	private transient PixelGrabber	m_pgString;
	private transient int[]			m_pixString;
	private int[]		xvSub;
	private int[]		yvSub;
	private int[]		zvSub;
	private int[][]		cvSub;
	private float[][]	lvSub;
	private PdVector[]	texSub;
	/**
	 * Triangles from triangulate, stored as index triples into the polygon vertices and reused
	 * between calls.
	 */
	private int[][]		m_elemSub;
	/**
	 * Ring successor list for triangulate; it must hold at least the vertex count.
	 */
	private int[]		m_indVec;
	private PdVector[]	m_currVertexArr;
	private double[]	m_angleArr;
	private boolean		m_bShowCurrElement = false;
	private boolean		m_bShowCurrEdge = false;
	private boolean		m_bDrawingEdge = false;
	private boolean		m_bDepthcueEdge = false;
	private boolean		m_bUse_m_heightFac = false;
	private PdVector[]	m_texCoord;
	protected boolean	m_bShowTexture = false;
	protected boolean	m_bAutoClip = true;
	protected int		m_autoClip = 0;
	private double[]	bary;
	private double[]	baryDelta;
	private boolean		m_bIsTaggedElement = false;
	private boolean		m_bIsBackface = true;
	private boolean		m_bHasSpotLight = false;
	protected PvLight[]	m_light;
	protected PvCameraIf	m_camera = null;
	protected float[]	m_specular = new float[3];
	private int[]		m_color = new int[3];
	private int[]		m_matCol = new int[3];
	protected float[]	m_lightAttMat = new float[3];
	protected float[]	m_lightAttSpec = new float[3];
	private PdVector	m_vertexEye = new PdVector(3);
	private PdVector	m_halfVector = new PdVector(3);
	private int			m_currElementCol = 0xFF000000;
	private int			m_currEdgeCol = 0xFF000000;
	private static int	m_colMark = 0xFE000000;
	private static int	NNW = 1;
	private static int	NWW = 2;
	private static int	SWW = 3;
	private static int	SSW = 4;
	private static int	SSE = 5;
	private static int	SEE = 6;
	private static int	NEE = 7;
	private static int	NNE = 8;
	private int[][]		cvTmp;
	private int[]		cvTmpOne;
	private int			m_zTol = 5 * PvCamera.Z_STRETCH_FAC;
	private int			m_zTolLine = -30 * PvCamera.Z_STRETCH_FAC;
	private int			m_zTolVertex = -60 * PvCamera.Z_STRETCH_FAC;
	private int[]		m_rgb;
	private int[]		poss;
	private int[]		xCorner = new int[4];
	private int[]		yCorner = new int[4];
	private int[]		zCorner = new int[4];
	private int[]		m_colArr = new int[4];
	PdVector			m_currVertex = null;
	PdVector			m_currNormal = null;
	PdVector			m_sphNormal = new PdVector(3);
	PdVector			m_camPos3D = null;
	PdVector			m_camView3D = null;
	PdVector			m_camUp3D = null;
	PdVector			m_camHor3D = new PdVector(3);
	int					cx = 0;
	int					cy = 0;
	int					cSize = 1;
	protected int		m_z3DLookFac = 0;
	private short[][]	m_heightArr = null;
	private int			m_cacheRadius = 256;
	Image				m_bufferedImage;
	protected boolean	m_bFastZBuffer = false;
	protected boolean	m_bFastClipping = false;
	protected boolean	m_bFastScanline = false;
	protected boolean	m_bElementDrawn = false;
	static boolean		bDebug = false;

	
	/**
	 * Flags handled here are stored in this class; any other flag goes to the superclass. Flags 98
	 * and 101 also allocate working buffers when switched on, and switching them off keeps the
	 * buffers.
	 */
	public void setState(int flag, boolean state) {
		switch (flag) { 
			case 50:
				m_bShowVertices = state;
				break;
			case 51:
				m_bShowTaggedVertices= state;
				break;
			case 52:
				m_bShowEdges = state;
				break;
			case 53:
				m_bShowTaggedEdges= state;
				break;
			case 54:
				m_bShowPolygons = state;
				break;
			case 55:
				m_bShowTaggedPolygons= state;
				break;
			case 56:
				m_bShowElements = state;
				break;
			case 57:
				m_bShowTaggedElements= state;
				break;
			case 58:
				m_bShowBoundaries = state;
				break;
			case 59:
				m_bShowTaggedBoundaries= state;
				break;
			case 60:
				m_bShowVertexNormals = state;
				break;
			case 61:
				m_bShowVertexNormalArrow = state;
				break;
			case 62:
				m_bShowElementNormals = state;
				break;
			case 63:
				m_bShowElementNormalArrow = state;
				break;
			case 64:
				m_bShowPolygonNormals = state;
				break;
			case 65:
				m_bShowPolygonNormalArrow = state;
				break;
			case 68:
				m_bShowBackface = state;
				break;
			case 69:
				m_bShowBndBox = state;
				break;
			case 70:
				m_bShowCenter = state;
				break;
			case 71:
				m_bShowVertexTexture = state;
				break;
			case 72:
				m_bShowElementTexture = state;
				break;
			case 73:
				m_bShowTransparency = state;
				// The Orig copy is set too, so both flags agree after this call.
				m_bShowTransparencyOrig = state;
				break;
			case 74:
				m_bShowVertexSizes = state;
				break;
			case 80:
				m_bShowIndices = state;
				break;
			case 81:
				m_bShowVertexLabels = state;
				break;
			case 82:
				m_bShowPolygonLabels = state;
				break;
			case 83:
				m_bShowEdgeLabels = state;
				break;
			case 84:
				m_bShowElementLabels = state;
				break;
			case 85:
				m_bEnabledIndexLabels = state;
				break;
			case 86:
				m_bShowName = state;
				if (m_bShowName) {
					// Name and title need two transformed positions, so the array is resized to
					// two vectors of dimension m_dimTrans.
					m_bndBoxTrans = PiVector.realloc(m_bndBoxTrans, 2, m_dimTrans);
				}
				break;
			case 87:
				m_bShowTitle = state;
				if (m_bShowTitle) {
					m_bndBoxTrans = PiVector.realloc(m_bndBoxTrans, 2, m_dimTrans);
				}
				break;
			case 88:
				m_bShowSilhouette = state;
				break;
			case 89:
				m_bShowPolygonStartArrow = state;
				break;
			case 90:
				m_bShowPolygonEndArrow = state;
				break;
			case 91:
				m_bShowVertexColors = state;
				break;
			case 97:
				m_bShowVertexOutline = state;
				break;
			case 93:
				m_bShowPolygonColors = state;
				break;
			case 94:
				m_bShowEdgeColors = state;
				break;
			case 95:
				m_bShowEdgeColorFromElements = state;
				break;
			case 96:
				m_bShowElementColors = state;
				break;
			case 98:
				m_bShowSmoothShading = state;
				if (m_bShowSmoothShading) {
					// Smooth shading buffers are allocated fresh each time the flag is switched
					// on.
					cd = new float[3];
					cd_inc = new float[3];		
					cvTmpOne = new int[3];
				}
				break;
			case 99:
				m_bShowElementBackColor = state;
				break;
			case 100:
				m_bShowElementBackColors = state;
				break;
			case 101:
				m_bShowSmoothLighting = state;
				if (m_bShowSmoothLighting) {
					lad = new float[6];
					lad_inc = new float[6];		
				}
				break;
			case 102:
				m_bShowSmoothElementColors = state;
				break;
			case 103:
				m_bInduceElementFromVertexColors = state;
				break;
			case 104:
				m_bHasNeighbours = state;
				break;
			case 105:
				m_bShowPolygonSizes = state;
				break;
			default:
				super.setState(flag, state);
		}
		return;
}	
/**
	 * Show state of specified flag.
	 * 
	 * @param flag	requested state
	 * 
	 * @return state	true if corresponding state is true
	 */
	public boolean getState(int flag){
		
		// Only these five flags are read here; every other flag is answered by the superclass.
		switch (flag) { 
			case 50:
				return m_bShowVertices;
			case 69:
				return m_bShowBndBox;
			case 73:
				return m_bShowTransparency;
			case 98:
				return m_bShowSmoothShading;
			case 101:
				return m_bShowSmoothLighting;
			default:
				return super.getState(flag);
		}
	}
	
	/**
	 * Triangulate a planar polygon by repeatedly cutting off the corner with the largest angle.
	 * Returns index triples into the polygon vertices, or null if no corner was found.
	 */
	private int[][] triangulate (int[] x, int[] y, int[] z, int numVertices){
		// Cuts one corner per iteration, so a polygon with n vertices gives n-2 triangles.
		// m_indVec and m_angleArr need at least numVertices entries and m_elemSub at least
		// numVertices-2 rows of three; this method does not grow them.
		int		i, iMax, iMaxPrev = -1, iPrev, iter = 0;
		int		index = 0;
		double	maxAngle;

		// Circular successor list over the polygon vertices; for example, 4 vertices give 1,2,3,0.
		for (i=0; i<numVertices; i++){
			m_indVec[i] = (i+1)%numVertices;
		}
		iPrev = numVertices - 1;

		// Grown to twice numVertices, so later calls with up to that many vertices reuse it.
		if (m_currVertexArr == null || m_currVertexArr.length < numVertices){
			m_currVertexArr = PdVector.realloc(m_currVertexArr, 2*numVertices, 3);	// make array bigger.
		}
		
		for (iter=0; iter<numVertices-3; iter++) {

			int	   nn, n;
			int    index0;

			nn = numVertices-iter;
			index0 = index;

			//  setup local data array
			for (i=0; i<nn; i++) {
				// Only x and y enter the angle computation; the corners are treated as planar with
				// z at zero.
				m_currVertexArr[i].set((double)x[index0],(double)y[index0],0.0);
				index0 = m_indVec[index0];
			}

            //  compute all angles
			PdVector.angleWithOrientation(m_angleArr, m_currVertexArr, nn);

			//  find max angle with valid angles at either end
			maxAngle  = 0.0;
			iMax      = -1;
			n         = index;

			// m_angleArr is indexed by walk position i, while n holds the real vertex index at
			// that position. iPrev must enter as the predecessor of index: numVertices-1 precedes
			// 0 at the start, and iMaxPrev precedes the new index after each cut.
			for (i=0; i<nn; i++) {
				// The first preference is a corner with a neighbouring angle below 0.01. Only an
				// angle strictly above the current maximum, which starts at zero, is taken.
				if( ((m_angleArr[(i-1+nn)%nn] < 0.01) || (m_angleArr[(i+1)%nn] < 0.01)) && (m_angleArr[i] > maxAngle) ) {
					maxAngle  = m_angleArr[i];
					iMax      = n;
					iMaxPrev  = iPrev;
				}
				iPrev = n;
				n = m_indVec[n];
			}

			// When the restricted scan finds nothing, n and iPrev have walked all nn ring entries
			// and are back at index and its predecessor, so this scan visits the same corners in
			// the same order as m_angleArr.
			if (iMax == -1) {
				//  now find max without restriction
				for (i=0; i<nn; i++) {
					if (m_angleArr[i] > maxAngle) {
						maxAngle  = m_angleArr[i];
						iMax      = n;
						iMaxPrev  = iPrev;
					}
					iPrev = n;
					n = m_indVec[n];
				}
			}

			if (iMax == -1) {
				PsDebug.error("missing max angle");
				return (null);
			}

			//  we have the max.  Now cut it out, and reconnect
			m_elemSub[iter][0]      = iMaxPrev;
			m_elemSub[iter][1]      = iMax;
			m_elemSub[iter][2]      = m_indVec[iMax];
			m_indVec[iMaxPrev] = m_indVec[iMax];
			iPrev = iMaxPrev;
			index = m_indVec[iMax];
		}

		//  close it out - last triangle
		m_elemSub[iter][0]      = index;
		m_elemSub[iter][1]      = m_indVec[index];
		m_elemSub[iter][2]      = m_indVec[m_indVec[index]];
		// This is the shared m_elemSub buffer. Only its first numVertices-2 rows belong to this
		// call, and the next call overwrites them.
		return (m_elemSub);
	}

	/**
	 * Draw line thick in 3D.
	 * This subroutine draws lines of given thickness using the z-buffer. The line is
	 * darkened towards its sides.
	 * 
	 * @param thick			thickness of line
	 * @param x0  		    start x-position of line
	 * @param y0  		    start y-position of line
	 * @param z0 	  	    start z-position of line
	 * @param x1  		    end x-position of line
	 * @param y1  		    end y-position of line
	 * @param z1	  	    end z-position of line
	 * @param col0 	  		color of start of line
	 * @param col1  		color of end of line
	 */
	private void drawLineZThick3D(int thick, int x0, int y0, int z0, int x1, int y1, int z1, int col0, int col1){

		float dx, dy, xinc, yinc, zinc, len;
		float intens;
		int i, num, xs, ys, zs, xe, ye, ze, c0, c1;

		// Thicknesses below PS_ZOOM draw nothing. PS_ZOOM is a non-final static shared by all
		// instances.
		if (thick < PS_ZOOM)
			return;

		// Compute direction of thick lines.
		dx = x1 - x0;
		dy = y1 - y0;
		len = (float)Math.sqrt(dx*dx + dy*dy);
		// A zero-length line gets len 1, so the offset is zero, num becomes 0 and nothing is
		// drawn.
		if (len < 0.0000000001)
			len = 1;
		// (xinc, yinc) is the normal to the line, scaled to length thick. For dx=10, dy=0 and
		// thick=4 it is (0,-4), flipped below to (0,4).
		xinc = thick * dy / len; 
		yinc = thick * -dx / len;
		// Depth offset for the 3D look. Later lines shift z by intens*zinc, so the band's middle
		// is displaced most. A zero m_z3DLookFac keeps z flat.
		zinc = m_z3DLookFac * thick/2.0f;

		// Repositioning of initial coordinates.
		if (Math.abs(xinc) >= Math.abs(yinc)){		// Steep line?
			// The dominant component is made positive because the loops step across the band with
			// ++ along it.
			if (xinc < 0){	// Modify steeper line by using a positive direction.
				xinc = -xinc;
				yinc = -yinc;
			}
		}else{
			if (yinc < 0){
				xinc = -xinc;
				yinc = -yinc;
			}
		}
		// Reposition start line to center of thick line.
		xs = (int)(x0 - xinc/2 + 0.5f);
		ys = (int)(y0 - yinc/2 + 0.5f);
		zs = z0;
		xe = (int)(x1 - xinc/2 + 0.5f);
		ye = (int)(y1 - yinc/2 + 0.5f);
		ze = z1;

		if (Math.abs(xinc) >= Math.abs(yinc)){			// Steep line, modify in x-direction?		
			num = (int)(xinc+0.5f);
			float ysf = ys;
			float yef = ye;
			// The per-line offset is accumulated in floats and rounded at each step, so rounding
			// error does not pile up across the band.
			float incyf = (float)yinc/(float)(num-1);	// Modification in y per x step.

			for (i=0; i<num; i++){
				// Assume a half circle profile for the color modification factor.
				intens = 2*(i-(num-1)/2.0f)/(float)(num-1);
				intens = (float)Math.sqrt(1-intens*intens);
				c0 = col0;
				c1 = col1;
				// With smooth shading, the end colours come from the first two rows of m_cv,
				// packed as opaque ARGB, and col0 and col1 are ignored. Each row component must
				// lie in 0..255.
				if (m_bShowSmoothShading){
					c0 = m_alphaOpaque | m_cv[0][0] << 16 | m_cv[0][1] << 8 | m_cv[0][2];
					c1 = m_alphaOpaque | m_cv[1][0] << 16 | m_cv[1][1] << 8 | m_cv[1][2];
				}
				// Dimming applies only when thick is above 2. Without smooth shading, both ends
				// then take the dimmed col0, so col1 is not used.
				if (thick > 2){
					c0 = PdColor.getDimmedColor(c0, (int)(255*intens));
					if (m_bShowSmoothShading)
						c1 = PdColor.getDimmedColor(c1, (int)(255*intens));
					else
						c1 = c0;
				}
	
				// The outer lines use the overload without the last argument. Inner lines pass 0
				// here and 1 in the y-stepping branch.
				if (i==0)				// First?
					drawLineZBresen(xs, ys, zs, xe, ye, ze, c0, c1);
				else if (i==(num-1))	// Last?
					drawLineZBresen(xs, ys, zs, xe, ye, ze, c0, c1);
				else					// Otherwise.
					drawLineZBresen(xs, ys, zs, xe, ye, ze, c0, c1, 0);	

				xs++;					// Thickness steps run along x.
				xe++;
				ysf += incyf;			// Just add fraction to float.
				ys = Math.round(ysf);
				yef += incyf;			// Just add fraction to float.
				ye = Math.round(yef);
				// The z of the next line is taken from the intens of the line just drawn.
				zs = Math.round(z0+intens*zinc);
				ze = Math.round(z1+intens*zinc);
			}
		}else{
			// Here num is Math.round(yinc+0.5f). For yinc 4 that gives 5 lines, from y0-2 to y0+2.
			num = Math.round(yinc+0.5f);
			float xsf = xs;
			float xef = xe;
			float incxf = (float)xinc/(float)(num-1);	// Modification in x per y step.

			for (i=0; i<num; i++){
				// Assume a half circle profile for the color modification factor.
				intens = 2*(i-(num-1)/2.0f)/(float)(num-1);
				intens = (float)Math.sqrt(1-intens*intens);
				c0 = col0;
				c1 = col1;
				if (m_bShowSmoothShading){
					c0 = m_alphaOpaque | m_cv[0][0] << 16 | m_cv[0][1] << 8 | m_cv[0][2];
					c1 = m_alphaOpaque | m_cv[1][0] << 16 | m_cv[1][1] << 8 | m_cv[1][2];
				}
				if (thick > 2){			
					c0 = PdColor.getDimmedColor(c0, (int)(255*intens));
					if (m_bShowSmoothShading)
						c1 = PdColor.getDimmedColor(c1, (int)(255*intens));
					else
						c1 = c0;
				}
	
				if (i==0)				// First?
					drawLineZBresen(xs, ys, zs, xe, ye, ze, c0, c1);
				else if (i==(num-1))	// Last?
					drawLineZBresen(xs, ys, zs, xe, ye, ze, c0, c1);
				else					// Otherwise.
					drawLineZBresen(xs, ys, zs, xe, ye, ze, c0, c1, 1);	

				xsf += incxf;			// Just add fraction to float.
				xs = Math.round(xsf);
				xef += incxf;			// Just add fraction to float.
				xe = Math.round(xef);
				ys++;					// Thickness steps run along y.
				ye++;	
				zs = Math.round(z0+intens*zinc);
				ze = Math.round(z1+intens*zinc);
			}
		}
		return;
	}
}
