package jv.viewer;

import java.awt.Color;
import java.awt.Graphics;

import jv.number.PdColor;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Programmers Viewer to represent a geometry. This class is not public and
 * should only be used in the viewer package.
 */
final class PvGeometry extends PgJvxSrc implements PvGeometryIf {

    /** Underlying geometry. */
    protected PgGeometryIf m_geometry;
    
	/** Factor applied to the size of drawn vectors. */
	private int m_offFac=1;
    /** Flag if edge aura vertex should be shown at silhouette. */
    protected boolean   m_bShowEdgeAura;
    
	/** Set vertices of bounding box */
	protected PdVector[]	m_bndBox;

	/** Transformed vertices of bounding box */
	protected PiVector[]	m_bndBoxTrans;

	/** Color of boundingbox. */
	protected Color		 m_globalBndboxColor;

	/** Center of object in transformed space */
	protected PiVector	 m_centerTrans;

	/** Dimension of transformed vectors. */
	private int    m_dimTrans;

	/** Index of last picked polygon. */
	protected int m_pickedPolygon;

	/** Index of last picked element. */
	protected int m_pickedElement;
	
    /** Pixel information for texture mapping. */
	protected int[] m_texturePix; 
    /** Width of texture image. */
	protected int m_textureWidth; 
    /** Height of texture image. */
	protected int m_textureHeight; 
	
    /** Width of image. */
	private int m_imgWidth;
   /** Height of image. */
	private int m_imgHeight;
    
    /** Transparency in 0xFF alpha plus RGB mode, 0xFF is totally opaque. */
	protected int m_alpha;
    /** Transparency is 0xFF alpha plus RGB mode, 0xFF is totally opaque. */
	protected static int m_alphaOpaque=0xFF000000;
    /** Transparency value. */
	protected int m_transparency; 
    /** Flag if faces are to be shown transparent. */
	protected boolean m_bShowTransparency;
	/** Flag if vectors are to be shown. */
	protected boolean m_bShowVectors;

	/**
	 * Flag if any vertices are tagged, this flag is  used for speed-up only,
	 * the vertex tag still has to be set.	 
	 */
	private boolean m_bHasTaggedVertices;
	/**
	 * Flag if any polygons are tagged, this flag is  used for speed-up only, 
	 * the polygon tag still has to be set.
	 */
	protected boolean m_bHasTaggedPolygons;
	/**
	 * Flag if any edges are tagged, this flag is used for speed-up only, 
	 * the edge tag still has to be set.
	 */
	protected boolean m_bHasTaggedEdges;
	/**
	 * Flag if any boundaries are tagged, this flag is used for speed-up only,
	 * the boundary tag still has to be set.
	 */
	protected boolean m_bHasTaggedBoundaries;
	/**
	 * Flag if any elements are tagged, this flag is used for speed-up only, 
	 * the element tag still has to be set.
	 */
	protected boolean m_bHasTaggedElements;
	
	/** Flag if neighbour array is initialized. */
	private boolean m_bHasNeighbours;

	/** Transformed location of vertex points. */
	protected PiVector[] m_vertexTrans;
	/** Transformed location of endpoints of vertex normals. */
	protected PiVector[] m_vertexNormalTrans;
	/** Transformed location of endpoints of element normals. */
	protected PiVector[] m_elementNormalTrans;
	/** Transformed location of vector endpoints per vertex. */
	protected PiVector[][] m_vectorTrans;

	/** Flag if vertex lists are used. */
	protected boolean m_useVertices;
    /** Flag if elements have explicit element list. */
	protected boolean m_useElements;
	
	/** color array for vertices induced by elements color... */
	private Color[] m_vertexColorFromElement;

    /** information for dynamic clipping planes. */
	protected PdVector[] m_clipBounds;

    /** Pixel data of image. */
	private int[] m_pixData;
	
    /** Flag if clipping should be done. */
	protected boolean m_bEnableClip;
	
    /** Color information of a texture pixel processed by a stencil. */
	private int[] m_rgb; 
    /** Indices of neighbour texture pixels sampled by the stencil. */
	private int[] poss; 	

    /** Temporary variable for update of model vertices. */
	private PdVector m_vt;

	/** Source vector for vertex processing. */
	private PdVector m_vtSrc;
	
    /** Source vector for vertex processing. */
	private PdVector m_vtMod;
	
    /** Source vector for vertex processing. */
	private PdVector m_vtTipMod;

	private PdVector vtSrc1;
	
	private PdVector vtSrc;

		
    /** Camera position. */
	protected PdVector m_cameraPos = new PdVector(3);
	
	private PdVector m_elemCenter;

	/** Transformed location of face midpoints. */
	private PiVector m_elemCenterTrans;
	
	private PdMatrix m_viewMat;

	private boolean m_bModAmb;
	/**
	 * Flag if texture should be applied to the polygons.
	 */
	protected boolean m_bShowTexture = false;
	/**
	 * Flag if illumination calculation uses a spot light for additional directional effect.
	 */
	private boolean m_bHasSpotLight = false;
    /** Specular color as quick access in rgb float values between 0. and 1. */
	protected float[] m_specular = new float[3];
    
    /**
     * Accumulated diffuse light color as temporary variable for light shading calculations.
     */
    protected float[] m_lightAttMat = new float[3];
    /** Accumulated specular light contribution as temporary variable for light shading calculations. */
    protected float[] m_lightAttSpec = new float[3];
    

    private PdVector  m_vertexEye		= new PdVector(3);

    private PdVector  m_halfVector		= new PdVector(3);


    /////////////////////////////////////////////////////////////////////////

    private int getTexStencil(int pos[], int lastPos, float u, float v,
							  float mf00, float mf01, float mf10, float mf11) {
	int c = 0;
	c = m_texturePix[lastPos];
	int a = (c >> 24) & 0xFF;
	m_rgb[0] = (c >> 16) & 0xFF;
	m_rgb[1] = (c >> 8) & 0xFF;
	m_rgb[2] = (c) & 0xFF;
	float uPos = 1.f;
	float vPos = 1.f;

	// Filter type 1: bilinear
	if (m_filterType == 1) {
		poss[0] = lastPos;			// pos in texture
		// Texture rows are addressed from the bottom, so the row index is m_textureHeight - (int)v
		// - 1. For example, height 4, width 8, u=2.3, v=1.7 gives row 2 and index 2*8+3=19 for the
		// right neighbour.
		poss[1] = (m_textureHeight - (int) v - 1) * m_textureWidth + 
		  (int) (u + uPos);
		poss[2] = (m_textureHeight - (int) (v + vPos) - 1) * m_textureWidth + 
		  (int) u;
		poss[3] = (m_textureHeight - (int) (v + vPos) - 1) * m_textureWidth + 
		  (int) (u + uPos);
		for (int j = 1; j < 4; j++) {
			// A neighbour index outside the pixel array falls back to the centre pixel, so the
			// divisor of 4 stays exact.
			c = (poss[j] >= 0 && poss[j] < m_texturePix.length) ? m_texturePix[poss[j]] :
				   m_texturePix[lastPos];
			a += (c >> 24) & 0xFF;
			m_rgb[0] += (c >> 16) & 0xFF;
			m_rgb[1] += (c >> 8) & 0xFF;
			m_rgb[2] += (c) & 0xFF;
		}
		// Averaging four samples of at most 255 each sums to at most 1020, so each channel stays
		// below 256 after the shift by 2.
		a = a >> 2;
		for (int j = 0; j < 3; j++) {
			m_rgb[j] = m_rgb[j] >> 2;
		}
	}
	else {		// 16-fold stencil:
		// The 16-fold stencil weights the centre by 4, the four edge neighbours by 2 and the four
		// corners by 1: the centre is doubled here, the edge samples are added, everything is
		// doubled again and the corners are added. That is 4 + 4*2 + 4*1 = 16, which the shift by
		// 4 below divides out.
		a = a << 1;
		for (int j = 0; j < 3; j++) {
			m_rgb[j] = m_rgb[j] << 1;
		}
		poss[0] = (m_textureHeight - (int) (v - vPos) - 1) * m_textureWidth + 
		  (int) (u - uPos);
		poss[1] = (m_textureHeight - (int) (v - vPos) - 1) * m_textureWidth +
		  (int) (u + uPos);
		poss[2] = (m_textureHeight - (int) (v + vPos) - 1) * m_textureWidth + 
		  (int) (u - uPos);
		poss[3] = (m_textureHeight - (int) (v + vPos) - 1) * m_textureWidth +
		  (int) (u + uPos);
		poss[4] = (m_textureHeight - (int) (v - vPos) - 1) * m_textureWidth + 
		  (int) u;
		poss[5] = (m_textureHeight - (int) v - 1) * m_textureWidth +
		  (int) (u + uPos);
		poss[6] = (m_textureHeight - (int) v - 1) * m_textureWidth + 
		  (int) (u - uPos);
		poss[7] = (m_textureHeight - (int) (v + vPos) - 1) * m_textureWidth + 
		  (int) u;
		for (int j = 4; j < 8; j++) {
			c = (poss[j] >= 0 && poss[j] < m_texturePix.length) ? m_texturePix[poss[j]] :m_texturePix[lastPos];
			a += (c >> 24) & 0xFF;
			m_rgb[0] += (c >> 16) & 0xFF;
			m_rgb[1] += (c >> 8) & 0xFF;
			m_rgb[2] += (c) & 0xFF;
		}
		a = a << 1;
		for (int j = 0; j < 3; j++) {
			m_rgb[j] = m_rgb[j] << 1;
		}
		for (int j = 0; j < 4; j++) {
			c = (poss[j] >= 0 && poss[j] < m_texturePix.length) ? m_texturePix[poss[j]] :
			   				 m_texturePix[lastPos];
			a += (c >> 24) & 0xFF;
			m_rgb[0] += (c >> 16) & 0xFF;
			m_rgb[1] += (c >> 8) & 0xFF;
			m_rgb[2] += (c) & 0xFF;
		}
		a = a >> 4;
		for (int j = 0; j < 3; j++) {
			m_rgb[j] = m_rgb[j] >> 4;
		}
	}
	a = a << 24;
	c = a | (m_rgb[0] << 16) | (m_rgb[1] << 8) | (m_rgb[2]);

	return (c);
    }

    /////////////////////////////////////////////////////////////////////////
	
    protected void setMIS(int width, int height, int[] pix) {
		// Stores the array reference, not a copy of the pixels.
		m_imgWidth=width;
		m_imgHeight=height;
		m_pixData=pix;
    }
    
    /////////////////////////////////////////////////////////////////////////
    

	/**
	 * Pick a polygon explicitly.
	 * @param iPoly index of picked polygon
	 * @param nMode picking mode
	 * @return: index of picked polygon
	 */
    protected int pickPolygon(int iPoly, int nMode) {
		// An out-of-range index tags nothing but is still recorded and returned as the picked
		// polygon.
		if (iPoly >= 0 && iPoly < m_numPolygons) {
			// The tag is set both on this copy and on m_geometry so both stay in step.
			m_polygon[iPoly].setTag(nMode);
			m_geometry.setTagPolygon(iPoly, nMode);
		}
		m_pickedPolygon = iPoly;
		return m_pickedPolygon;
    }

	/**
	 * Release pick of a polygon.
	 * @param iPoly index of picked polygon
	 * @param nMode picking mode
	 * @return: -1
	 */
    protected int releasePolygon(int iPoly, int nMode) {
		if (iPoly >= 0 && iPoly < m_numPolygons) {
			m_polygon[iPoly].clearTag(nMode);
			m_geometry.clearTagPolygon(iPoly, nMode);
		}

		// The pick is cleared even when the index is out of range.
		m_pickedPolygon = -1;
		return -1;
    }

	/**
	 * Compute items to be shown, such as boundingbox, ...
	 */
	protected void projectItems(PdMatrix matTrans, PdMatrix matModel, 
								PdMatrix viewMat, PdMatrix matAmb) {

		if (m_dim != vtSrc.getSize()) {
			vtSrc.setSize(m_dim);
			vtSrc1.setSize(m_dim +1);
		}
		m_viewMat = viewMat;

		// Must be set before projectVertices and projectVectors, which choose their path by this
		// flag.
		m_bModAmb= matAmb !=null || m_ambientMatrix !=null || m_ambientProj!=0;
	
		projectVertices(matTrans, matAmb);

		if (m_bShowName || m_bShowTitle) {
			// Do not include boundingbox in Ambient!
			int ambProj=m_ambientProj;
			// Ambient projection is switched off for the two bounding box corners and restored
			// afterwards.
			m_ambientProj=0;
			for (int i = 0; i < 2; i++) {
				m_vt.copyArray(m_bndBox[i]);
				project(m_bndBoxTrans[i], m_vt, matTrans);
			}
			m_ambientProj=ambProj;
		}
		if (m_bShowVertexSizes && m_vertexSize == null) {
			m_bShowVertexSizes = false;
		}
		if (m_bShowVertexNormals || m_bShowEdgeAura
			|| m_bShowSilhouette || !m_bShowBackface 
			|| m_bShowElementBackColor) {
	  		// Vertex normals are also needed for edge aura, silhouette, backface hiding and
	  		// element back colour, not only for drawing normals.
	  		projectVertexNormals(matTrans, matAmb);
		}
	
		if (m_bShowElementNormals || m_bShowEdgeAura
			|| m_bShowSilhouette || !m_bShowBackface 
			|| m_bShowElementBackColor
			|| m_bShowElementBackColors) { 	
			projectElementNormals(matTrans, matAmb);
		}

		if (m_bShowVectors) {
			projectVectors(matTrans, matAmb);
		}
		
    }

   	/**
	 * Handle lighting for element with mid-point and element-Normal. 
	 * The result is returned in float array m_lightAttMat and m_lightAttSpec.
	 * @param lights array of lights to consider
	 */
     private void renderLight(PdVector vTmp, PdVector vn, PvLight[] lights) {
        float light_intensity;
		int i;

        // Accumulators are reset on every call; callers read m_lightAttMat and m_lightAttSpec only
        // after this returns.
        for (i = 0; i < 3; ++i) {
			m_lightAttMat[i] = 0.f;
			m_lightAttSpec[i] = 0.f;
		}
	
		if (m_bModAmb) {
			project(m_vtMod, vTmp, m_modelMatrix, m_ambientMatrix);
		} else if (m_bHasSpotLight) {
			m_vtMod.copyArray(vTmp);
		}
	
		if (m_bHasSpotLight) {
			// The eye vector must be taken from the transformed position before m_vtMod is
			// overwritten with the normal below.
			m_vertexEye.sub(m_cameraPos, m_vtMod);
			m_vertexEye.normalize();
		}
		if (m_bModAmb) {
			// With ambient modification the normal is transformed by projecting its tip (position
			// plus scaled normal) and subtracting the projected position, then renormalizing.
			m_vtSrc.blendBase(vTmp, m_globalVertexNormalLength, vn);
			project(m_vtTipMod, m_vtSrc, m_modelMatrix, m_ambientMatrix);
			m_vtTipMod.sub(m_vtMod);
			m_vtTipMod.normalize();
			m_vtMod.copyArray(m_vtTipMod);
		} else {
			m_vtMod.copyArray(vn);
		}
	
		if (m_dim < 3) {
			// Geometries of dimension below 3 get a z component of 1 in the normal.
			m_vtMod.m_data[2]=1.;
		}

		for (i = 0; i < lights.length; i++) {
			if (lights[i].m_bSwitchedOn) {
				float[] lc = lights[i].getColorAsFloat();
				float DOT, t;
				int j;

				light_intensity = (float) lights[i].getIntensity();

				// Light type 0: ambient
				if (lights[i].m_lightType == 0) {
					// Ambient light: add to total output value.
					for (j = 0; j < 3; ++j) {
						m_lightAttMat[j] += light_intensity * lc[j];
					}
				} else {
					// add diffuse component to material
					t = 0.15f;
					DOT = -(float) PdVector.dot(m_vtMod, lights[i].m_direction);
					// Clamp to [-1,1] so rounding cannot push sqrt(1-DOT*DOT) or acos(DOT) out of
					// their domains in types 13 and 14.
					if (DOT < -1.f) {
						DOT = -1.f;
					}
					else if (DOT > 1.f) {
						DOT = 1.f;
					}
					if (lights[i].m_lightType == 11) {
						if (DOT < 0.) {
							DOT = 0.f;
						}
						t = 0.f;
					}
					else if (lights[i].m_lightType == 12) {
						// Maps [-1,1] onto [0,1], so a normal perpendicular to the light still
						// gets 0.5.
						DOT = (DOT + 1.f) / 2.0f;
						t = 0.f;
					}
					else if (lights[i].m_lightType == 13) {
						// Blend of a 3/14 constant, a sqrt term and a term linear in the angle.
						// DOT=1 gives 3/14+11/14=1, DOT=0 gives about 0.396, and DOT=-1 gives
						// 3/14-3/14=0.
						DOT = (float) (3.f / 14.f + (float) Math.sqrt(1.f - DOT * DOT) * 4.f / 7.f / Math.PI
							+ (11.f - 0.044444446f * ((float) Math.acos(DOT) * 180.f / (float) Math.PI)) / 14.f * DOT);
						t = 0.f;
					}
					else if (lights[i].m_lightType == 14) {
						float DOT1 = (DOT + 1.f) / 2.0f;
						float DOT2 = (float) (3.f / 14.f + (float) Math.sqrt(1.f - DOT * DOT) * 4.f / 7.f / Math.PI
							+ (11.f - 0.044444446f * ((float) Math.acos(DOT) * 180.f / (float) Math.PI)) / 14.f * DOT);
						// Blend weight between type 12 and type 13; 1 gives pure type 12, 0 gives
						// pure type 13.
						float t1 = (float) lights[i].getBlend();

						DOT = t1 * DOT1 + (1.0f - t1) * DOT2;
						t = 0.f;
					}
					else {
						// Other light types light both sides alike, and t=0.15 keeps a floor: the
						// factor is 0.85*DOT+0.15, so DOT=0 still gives 0.15.
						if (DOT<0.)
							DOT = -DOT;
					}
					for (j = 0; j < 3; ++j) {
						m_lightAttMat[j] += light_intensity * lc[j] * (DOT * (1.0f - t) + t);
					}
		
					// Light types 2 and 3 add a specular component to total surface glossiness
					if (lights[i].m_lightType == 2
						|| lights[i].m_lightType == 3) {

						m_halfVector.sub(m_vertexEye, lights[i].m_direction);
						t = (float) m_halfVector.length();
						// Skip a degenerate half vector.
						if (!(t< 1e-10)) {

							t = (float) Math.abs(PdVector.dot(m_vtMod, m_halfVector) / t);
							// Specular contribution is scaled to 0..255 and weighted by m_specular
							// per channel.
							t = 255.0f * light_intensity
							   * (float) Math.pow(t, lights[i].getExponent());
							for (j = 0; j < 3; ++j) {
								m_lightAttSpec[j] += t * m_specular[j];
							}
						}
					}
				}
			}
        }
    }


    /**
	 * Compute the vertex colors by means of element based colors.
	 */
	private boolean makeInducedVertexColorsFromElementColors(int numElemPnts,
				   					    PiVector[] elements, Color[] elementColors) {
		long red=0, green=0, blue=0;		   						
		// Null input clears the result and reports failure. No vertices or no elements clears the
		// result but counts as success.
		if((elements == null) || (elementColors == null)) {
			PsDebug.warning("missing element colors");
			m_vertexColorFromElement = null;
			return false;
		}
		if((m_numVertices==0) || (numElemPnts == 0)) {
			m_vertexColorFromElement = null;
			return true;
		}
				
		// Each vertex colour is the average RGB of all elements using it, and alpha is dropped. A
		// vertex shared by (255,0,0) and (0,0,255) becomes (127,0,127).
		int[][] vertsCol = new int[m_numVertices][3];
		int[] vertsRefCount = new int[m_numVertices];
		
	
		for (int i=0; i<numElemPnts; i++) {
			int num = elements[i].getSize();
			int col = elementColors[i].getRGB();

			for(int j=0; j< num; j++) {
				// Every vertex index in an element must be below m_numVertices.
				int pos = elements[i].m_data[j];
				vertsCol[pos][0] += (col >> 16) & 0xff;
				vertsCol[pos][1] += (col >> 8)  & 0xff;
				vertsCol[pos][2] += (col)       & 0xff;
				vertsRefCount[pos]++;
			}					
		}
	
		m_vertexColorFromElement = PdColor.realloc(m_vertexColorFromElement, m_numVertices);
		
		for(int j=0; j<m_numVertices; j++) {
			if(vertsRefCount[j] > 0) {
				red   = (int)(((float)vertsCol[j][0]/(float)vertsRefCount[j]));  
				green = (int)(((float)vertsCol[j][1]/(float)vertsRefCount[j]));
				blue  = (int)(((float)vertsCol[j][2]/(float)vertsRefCount[j]));

				m_vertexColorFromElement[j] = new Color((int)red,(int)green,(int)blue);
			}
			else {
				// Vertices referenced by no element become black.
				m_vertexColorFromElement[j] = Color.black;
			}
		}	

		return true;
	}
    
    /**
     * Init all parameters of this object.
     */
	public void init() {
		// super.init() runs first because m_dim and getCenter() are used below.
		super.init();
		m_useVertices = true;
		m_useElements = true;
		m_bHasNeighbours=false;
		m_bShowTransparency=false;
		m_alpha=m_alphaOpaque;
		m_transparency=0;

		m_bHasTaggedVertices =false;
		m_bHasTaggedPolygons =false;
		m_bHasTaggedEdges =false;
		m_bHasTaggedBoundaries =false;
		m_bHasTaggedElements =false;

		m_vertexTrans=null;
		m_vertexNormalTrans=null;
		m_elementNormalTrans=null;
		m_vectorTrans = null;
		m_globalBndboxColor = Color.magenta;

		// The default bounding box is the cube from -1 to 1 in every coordinate.
		m_bndBox = PdVector.realloc(m_bndBox, 2, m_dim);	
		m_bndBox[0].setConstant(-1.);
		m_bndBox[1].setConstant( 1.);
		m_center = getCenter();
		m_center.setConstant(0.);
		m_centerTrans = new PiVector(m_dimTrans);

		m_elemCenter=new PdVector(m_dim);
		m_elemCenterTrans= new PiVector(m_dimTrans);
	}

	/**
	 * Pick an element explicitly.
	 * @param iElem index of picked element
	 * @param nMode picking mode
	 * @return: index of picked element
	 */
    protected int pickElement(int iElem, int nMode) {
		// An out-of-range index tags nothing but is still recorded as the picked element.
		if (iElem >= 0 && iElem < m_numElements) {
			m_element[iElem].setTag(nMode);
			m_geometry.setTagElement(iElem, nMode);
		}
		m_pickedElement = iElem;
		return m_pickedElement;
    }

	/**
	 * Release pick of a element.
	 * @param iElem index of picked element
	 * @param nMode picking mode
	 * @return: -1
	 */
    protected int releaseElement(int iElem, int nMode) {
		if (iElem >= 0 && iElem < m_numElements) {
			m_element[iElem].clearTag(nMode);
			m_geometry.clearTagElement(iElem, nMode);
		}
		m_pickedElement = -1;
		return -1;

    }


	/**
	 * Draw element vectors.
	 */
	private void drawElementVectors(Graphics g, int i, int col, 
									 int[] tFront, int[] tTop, int[] tBack, 
									 int[] tBottom) {
		Color colb;
		for (int vf=0; vf < m_numVectorFields; vf++) {
			if (m_bShowVectorField[vf] && m_vectorIsElementBased[vf]) {
				// Tag 1 overrides both the global and the per-vector colour.
				if (m_vector[vf][i].hasTag(1))
					colb = m_globalElementTagColor;
				else {
					colb = m_globalVectorColor[vf];
					if (m_bShowVectorColors[vf])
						colb = m_vectorColor[vf][i];
				}					
									
				// The vector starts at the element centre taken from the transformed vertices.
				getElementCenter(m_elemCenterTrans, m_element[i].m_data,
								 m_vertexTrans, m_dimTrans);
				drawVectorAny(g, m_globalVectorSize[vf]*m_offFac, 
							  m_elemCenterTrans.m_data[0], 
							  m_elemCenterTrans.m_data[1],
							  m_elemCenterTrans.m_data[2],
							  m_vectorTrans[vf][i].m_data[0], 
							  m_vectorTrans[vf][i].m_data[1],
							  m_vectorTrans[vf][i].m_data[2],
							  m_bShowVectorArrow[vf], colb, false);
			}
		}
	}
	
	/**
	 * Compute every displayed vector in transformed coordinates.
	 */
	protected void projectVectors(PdMatrix matTrans, PdMatrix matAmb) {
		if (m_numVertices==0 || m_numVectorFields==0) {
			m_bShowVectors = false;
			return;
		}
		boolean bEnableClip=m_bEnableClip;
		// Clipping is switched off while vector tips are projected, and clip flag and bounds are
		// restored at the end. The early return above happens before they are changed, so it needs
		// no restore.
		m_bEnableClip=false;
		PdVector[] clipBounds=m_clipBounds;
		m_clipBounds=null;
		for (int i, vf=0; vf<m_numVectorFields; vf++) {
			if (m_bShowVectorField[vf]) {
				int dimOfVect = getDimOfVectors(vf);
				// Project vectorpoint to eye coordinates.
				m_vtSrc.setConstant(0.);	
				if (!m_vectorIsElementBased[vf]) {
					for (int j=0; j<m_numVertices; j++) {
						// A one-component vector field scales the vertex normal, a field of full
						// dimension is added directly, and any other size is copied into m_vtSrc
						// first.
						if (dimOfVect==1 && m_vertexNormal!=null) {
							m_vtSrc.blendBase(m_vertex[j], 
							   m_globalVectorLength[vf]*m_vector[vf][j].m_data[0],
							   m_vertexNormal[j]);
						} else if (dimOfVect==m_dim) {
							m_vtSrc.blendBase(m_vertex[j], 
								 m_globalVectorLength[vf], m_vector[vf][j]);
						} else {
							m_vtSrc.copyArray(m_vector[vf][j]);
							m_vtSrc.blendBase(m_vertex[j], m_globalVectorLength[vf], 
											  m_vtSrc);
							
						}	
						if(m_bModAmb) {
							project(m_vtMod, m_vtSrc, matAmb, m_ambientMatrix);
						}
						else {
							m_vtMod.copyArray(m_vtSrc);
						}
						project(m_vectorTrans[vf][j], m_vtMod, matTrans);
					}
				} else {
					for (i=0; i<m_numElements; i++) {
						getElementCenter(m_elemCenter, m_element[i].m_data,
									 m_vertex, m_dim);

						m_vtSrc.blendBase(m_elemCenter, m_globalVectorLength[vf], 
										  m_vector[vf][i]);

						if ( dimOfVect ==1 && m_elementNormal !=null) {
							m_vtSrc.blendBase(m_elemCenter, 
						      m_globalVectorLength[vf]*m_vector[vf][i].m_data[0],
							  m_elementNormal[i]);
						} else if (dimOfVect==m_dim) {
							m_vtSrc.blendBase(m_elemCenter, 
								m_globalVectorLength[vf], m_vector[vf][i]);
						} else {
							m_vtSrc.copyArray(m_vector[vf][i]);
							m_vtSrc.blendBase(m_elemCenter, m_globalVectorLength[vf], 
											   m_vtSrc);
							
						}
							
						if(m_bModAmb) {
							project(m_vtMod, m_vtSrc, matAmb, m_ambientMatrix);
						}
						else {
							m_vtMod.copyArray(m_vtSrc);
						}
						project(m_vectorTrans[vf][i], m_vtMod, matTrans);
					}
				}
			}
		}
		m_bEnableClip=bEnableClip;
		m_clipBounds=clipBounds;
	}
	
	/**
	 * Set a new polygon or element at the given index and synchronize
	 * the underlying geometry m_geometry with the new values.
	 */
	protected boolean setGeometryElement(int index, PiVector element) {
		PiVector elem;
		int		 size = element.getSize();

		// Type 32: polygon set, type 33: element set
		switch (getType()) {
			case 32: 
					// Type 32 requires at least 2 vertices per polygon and type 33 at least 3 per
					// element. Other types are rejected.
					if (size < 2)
						return false;
					setPolygon(index, element);
					// The new indices are copied into the object held by m_geometry before it is
					// set back, so both geometries hold the same values.
					elem = m_geometry.getPolygon(index);
					elem.copyArray(element);
					return m_geometry.setPolygon(index, elem);
			case 33:
					if (size < 3)
						return false;
					setElement(index, element);
					elem = m_geometry.getElement(index);
					elem.copyArray(element);
					return m_geometry.setElement(index, elem);
			default:
		}
		return false;
	}

    /**
     * Set texture for geometry.
     * @param pix texture represented as integer array
     * @param w width of texture
     * @param h height of texture
     * @param blendingMode texture blending mode 
     * @param filterType texture filtering type
     */
	public void setTexture(int[] pix, int w, int h, int blendingMode,int filterType) {
		m_texturePix = pix ;
		m_textureWidth = w ;
		m_textureHeight = h ;

		// A null texture switches states 71 and 72 and texture display off. A non-null texture
		// does not switch them on.
		if (pix == null) {
			setState(71, false);
			setState(72, false);
			m_bShowTexture = false;
		}
		m_blendingMode = blendingMode;
		m_filterType = filterType;
    }	
}
