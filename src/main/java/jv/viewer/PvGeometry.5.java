package jv.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import jv.number.PdColor;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * The class PvGeometry
 * is a viewable wrapper of a geometry data structure.
 * It holds the geometry together with attributes, settings
 * and rendering buffers needed to display it.
 */
final class PvGeometry
	extends			PgJvxSrc 
	implements		PvGeometryIf
{
    	/** Geometry to display.
    	 */
	protected PgGeometryIf 	m_geometry;

	
    ///////////////////////////////////////////////////////////////////////
    //	rendering data
    ///////////////////////////////////////////////////////////////////////

    	/** 
    	 * Dimension offset factor for pixel coordinates.
    	 */
    	private int 					m_offFac = 1;
    	
	/** Dimension of transformed data.
	 */
	private int 					m_dimTrans;
    	
    	/** Defines whether Z buffering should be applied.
    	 */
	protected boolean 				m_bEnableZBuffer;

    	/** Grab image width needed for writing to pixel array.
    	 */
	private int 					m_imgWidth;
    	
    	/** Alpha value of transparency.
    	 */
	protected  int 					m_alpha;

	/** Alpha value of an opaque pixel.
	 */
	protected static int 			m_alphaOpaque = 0xff000000;
	
	/** Transparency value used for transparent rendering.
	 */
	protected int 					m_transparency;
	
	/** Transparency value as originally set.
	 * Used when resetting geometry transparency.
	 */
	protected int 					m_transparencyOrig;
	
	/** Flag for transparency.
	 */
	protected boolean 				m_bShowTransparency;
	
	/** Flag for vector.
	 */
	protected boolean 				m_bShowVectors;

    	/** Flag to indicate that vertices are tagged.
	 * In case geometry contains tagged vertices, alternative
	 * vertex coloring will be applied.
	 */
	private boolean 				m_bHasTaggedVertices;
	
    	///////////////////////////////////////////////////////////////////////
    	//	Buffers for transformed data of display lists
    	///////////////////////////////////////////////////////////////////////
	
	/** Buffer for transformed vertices.
	 */
	protected PiVector 				m_vertexTrans[];
	
	/** Buffer for transformed vertex normals.
	 */
	protected PiVector 				m_vertexNormalTrans[];
	
	/** Buffer for transformed element normals.
	 */
	protected PiVector 				m_elementNormalTrans[];
	
	/** Buffer for transformed vector lists.
	 */
	protected PiVector 				m_vectorTrans[][];
	
	/** Vertex colors derived from element colors.
	 */
	private Color 					m_vertexColorFromElement[];
	
    	///////////////////////////////////////////////////////////////////////
    	//	clipping
    	///////////////////////////////////////////////////////////////////////
    	
	/** Lower and upper corners of the clipping box in world coordinates.
	 */
	protected PdVector 				m_clipBounds[];

	/*
	 * Default for lighting is false.
	 */
	protected boolean 				m_bShowLighting = false;
    	
    	/** Color can be induced from vertex colors.
	 * Default is false.
	 */
	private boolean 				m_bInduceElementFromVertexColors;
	
	///////////////////////////////////////////////////////////////////////
    	//	Z-Buffer
    	///////////////////////////////////////////////////////////////////////
	
	private boolean 				m_bElemIsClipped;
	/**
	 * Row-major pixel array indexed as y*m_imgWidth+x, matching m_zBuffer[y][x].
	 */
	private int[]					m_pixData;

	///////////////////////////////////////////////////////////////////////
	//	Color, Coordinates
    	///////////////////////////////////////////////////////////////////////

	/** Depth cueing on/off.
	 */
	protected boolean 				m_bShowDepthcue;
	
	/** Flag whether geometry may be clipped.
	 */
	protected boolean 				m_bIsClippable;
	
	/** Clip to box on/off.
	 */
	protected boolean 				m_bEnableClipBounds;
	
	/** Clip to camera on/off.
	 */
	protected boolean 				m_bEnableClipCamera;
	
	/** Far clipping plane distance.
	 */
	protected double 				m_clipFar;
	
	/** Near clipping plane distance.
	 */
	protected double 				m_clipNear;
	
	/** Display dimension.
	 */
	protected Dimension 			m_dispSize;
    	
    	/** Depth cue factor used to dim colors.
    	 */
	private float 				m_heightFac;
	
	// Auxiliary data to reduce memory allocation at rendering.
	/** Auxiliary temporary data.
	 */
	private PdVector 				m_vtMod;
	
	/** Auxiliary temporary data.
	 */
	private PiVector 				m_elemCenterTrans;
	
	/** Index values for depth buffering.
	  */
	protected int[][] 				m_zBuffer;

    	///////////////////////////////////////////////////////////////////////
    	//	Settings
    	///////////////////////////////////////////////////////////////////////

	/** Render vertices as shaded spheres in the z-buffer.
	 */
	protected boolean 				m_bEnable3DLook = false;
    	
	/** Adjust size of vertices depending on z value.
	 */
	protected boolean 				m_bAdaptiveSize = false;
    	
    	/** Flags marking crease edges, indexed by vertex.
	 */
	private boolean 				m_bCreaseEdge[];
	
	/** Flag of existance of crease edges.
	 */
	private boolean 				m_bHasCreaseEdge = false;
	
	/** Outline color of vertices drawn into the z-buffer.
	 */
	private int 					m_outCol = Color.black.getRGB();
	
	/** Image Buffer to draw Strings/ Labels on.
	 */
	private transient Graphics 		m_gImageString;
	
	/** Image width and height.
	 */
	private int 					m_widthString, m_heightString;
    	
    	/** Fill element color with texture.
    	 */
	protected boolean 				m_bShowTexture = false;

    	///////////////////////////////////////////////////////////////////////
    	//	Settings auto
    	///////////////////////////////////////////////////////////////////////

	/** Flag to clip vertices with depth larger than m_autoClip.
	 */
	protected boolean 			m_bAutoClip = true;
	
	/** Clip depth for automatic clipping behind depth.
	 */
	protected int	 				m_autoClip = 0;
    
	/** Flag if backface is currently drawn.
	 */
	private boolean				m_bIsBackface = true;

    
	///////////////////////////////////////////////////////////////////////
	//		Light and reflection
	///////////////////////////////////////////////////////////////////////

	/** Lights used to attenuate colors.
	 */
	protected PvLight[] 			m_light;
	
	/** Auxiliary for diffuse and specular light attenuation.
	 */
	protected float[]				m_lightAttMat = new float[3];
	
	/** Auxiliary for light  specular attenuation.
	 */
	protected float[]				m_lightAttSpec = new float[3];

    	/** Tolerance to avoid confusion by flickering.
    	 */
	private int 					m_zTolVertex = -60*PvCamera.Z_STRETCH_FAC;
	
	/** Vertex being currently drawn.
	 * Used for lighting of vertices in 3D look.
	 */
	PdVector 						m_currVertex = null;
	
	/** Auxiliary vector.
	 */
    	PdVector 						m_sphNormal = new PdVector(3);
	
	/** Camera view direction in 3D.
	 */
	PdVector						m_camView3D = null;
	
	/** Camera view up direction in 3D.
	 */
	PdVector						m_camUp3D = null; 
	
	/** Camera horizontal direction in 3D.
	 */
	PdVector						m_camHor3D = new PdVector(3); 
	
	/** Screen center x of the vertex currently drawn.
	 */
    	int 							cx = 0;
    	/** Screen center y of the vertex currently drawn.
    	 */
    	int 							cy = 0;
    	/** Screen radius of the vertex currently drawn.
    	 */
    	int								cSize = 1;
	
    	/** Factor of the sphere depth added to the z value in 3D look.
    	 */
    	protected int 						m_z3DLookFac = 0;
	
	/** Enables fast culling of vertices off screen or behind the z-buffer.
	 */
	protected boolean 				m_bFastZBuffer = false;
	
	/** Flag for fast clipping of vertices, copied from m_bFastZBuffer.
	 */
	protected boolean				m_bFastClipping = false;

	/////////////////////////////////////////////////////////////////////////////////

	private void drawVertex( Graphics g, int currV ) 
	{	
		PdVector vertex = m_vertex[currV];		
		// Skip vertices with tag 2.
		if(vertex.hasTag(2))
			return;
		if(currV < 0 || m_numVertices <= currV)
			return;
		
		// Flag permission of back culling.
		m_bIsBackface = isBackVertexCulled(currV);
		// m_bIsBackface is a field, so the value set here is also what getElementColor reads until
		// it is set again.
		if(!m_bShowBackface && m_bIsBackface)
			return;

		// Check whether it should be drawn.
		boolean bShowTagged = (m_bShowTaggedVertices && m_bHasTaggedVertices && vertex.hasTag(12));
		boolean bHideTagged = (m_bShowTaggedVertices && m_bHasTaggedVertices && vertex.hasTag(11));
		boolean bTagged  = (m_bShowTaggedVertices && m_bHasTaggedVertices && vertex.hasTag(1));
		boolean bHasURL = vertex.getURL()!=null;
		// A vertex with a URL is always processed, even when vertices, normals and vectors are all
		// hidden.
		if( !m_bShowVertices && 
		    !m_bShowVertexNormals && 
		    !m_bShowVectors &&
		    !bShowTagged && !bHideTagged && !bTagged && !bHasURL) 
			return;
		
		// Get vector data to draw.
		int vx = m_vertexTrans[currV].m_data[0];
		int vy = m_vertexTrans[currV].m_data[1];
		int vz = m_vertexTrans[currV].m_data[2];
		
		double vertexSize = getVertexSize(currV, bShowTagged, bHideTagged, bTagged, bHasURL);
		if(m_bAdaptiveSize)
			vertexSize *= getAdaptiveScale(vz);
		// Sizes are rounded; a vertexSize of 2.4 gives a radius of 2 and a diameter of 5.
		int vertexP = (int) (vertexSize+.5);
		int vertexSize2  = (int) (2*vertexSize+.5);
		
		// Flag permission of off-screen clipping.
		m_bFastClipping = m_bFastZBuffer;
		if(m_bFastClipping) {
			// The margin of vertexP keeps vertices that are only partly on screen; with width 800
			// and vertexP 3, vx from -2 to 802 is kept.
			if(vy <= -vertexP || vy >= m_dispSize.height+vertexP)
				return;
			if(vx <= -vertexP || vx >= m_dispSize.width+vertexP)
				return;

		    	// Skip vertex lying behind the surface, tested at its corners and center.
			if( m_bEnableZBuffer && !m_bShowTransparency &&
			    vx-vertexP >= 0 && vx < m_dispSize.width-vertexP &&
			    vy-vertexP >= 0 && vy < m_dispSize.height-vertexP &&
			    vz-m_zTolVertex+vertexP < m_zBuffer[vy-vertexP][vx-vertexP] &&	// left upper corner
			    vz-m_zTolVertex+vertexP < m_zBuffer[vy+vertexP][vx-vertexP] &&	// left lower corner
			    vz-m_zTolVertex+vertexP < m_zBuffer[vy+vertexP][vx+vertexP] &&	// right lower corner
			    vz-m_zTolVertex+vertexP < m_zBuffer[vy-vertexP][vx+vertexP] &&	// right upper corner
			    vz-m_zTolVertex+vertexP < m_zBuffer[vy][vx] 		// center
			) {
				// The vertex lies behind the stored depth at all five sample points, so nothing of
				// it would pass the depth test. The bounds checks above keep every sampled index,
				// vy±vertexP and vx±vertexP, inside the buffer. m_zTolVertex is negative, so
				// subtracting it biases the vertex toward the viewer.
				return;
			}
		}
		// Check if to be clipped.
		if(m_bAutoClip && vz>m_autoClip)
			return;
		if(m_bIsClippable) {
			// Here the far distance is the lower z bound and the near distance the upper one.
			if(m_bEnableClipCamera)
				// Outside clip range.
				if(vz < m_clipFar || vz > m_clipNear)
					return;
				
			if(m_bEnableClipBounds && m_clipBounds!=null) {
				// Outside clip box.
				project(m_vtMod, vertex, m_modelMatrix, m_ambientMatrix);
				for(int i=0; i<3; i++) {
					// The small tolerance keeps vertices lying exactly on the box faces despite
					// rounding in the projection.
					if(m_vtMod.m_data[i] < m_clipBounds[0].m_data[i]-1.e-10) 
						return;
					if(m_vtMod.m_data[i] > m_clipBounds[1].m_data[i]+1.e-10)
						return;
				}
			}
		}
		
		// Transfer info by globals
		if(m_bEnable3DLook)
			m_currVertex = vertex;

		// Vertex normal
		if(m_bShowVertexNormals) {
			// Set color
			Color col = m_globalVertexNormalColor;
			if(m_bShowDepthcue)
				col = PdColor.getDimmedColor(col, (int) (255*m_heightFac));

			drawVectorAny(	g,m_globalVertexNormalSize*m_offFac,
					vx,vy,vz,
					m_vertexNormalTrans[currV].m_data[0],
					m_vertexNormalTrans[currV].m_data[1],
					m_vertexNormalTrans[currV].m_data[2],
					m_bShowVertexNormalArrow,
					col, true);
		}


		// Vectors
		if(m_bShowVectors) {
			for( int f=0; f<m_numVectorFields; f++) {
				// Element-based vector fields are skipped at vertices.
				if(m_bShowVectorField[f] && !m_vectorIsElementBased[f]) {
					Color col;
					// Tag 1 on the vector overrides both the field color and the per-vector
					// colors.
					if(m_vector[f][currV].hasTag(1))
						col = m_globalVertexTagColor;
					else {
						col = m_globalVectorColor[f];
						if(m_bShowVectorColors[f])
							col = m_vectorColor[f][currV];
					}
					drawVectorAny(
						g,m_globalVectorSize[f]*m_offFac,
						vx,vy,vz,
						m_vectorTrans[f][currV].m_data[0],
						m_vectorTrans[f][currV].m_data[1],
						m_vectorTrans[f][currV].m_data[2],
						m_bShowVectorArrow[f],
						col,false
					);
				}
			}
		}
		
		// Return if vertex should not be displayed.
		if(!m_bShowVertices && !bShowTagged && !bHideTagged && !bTagged && !bHasURL )
			return;
		
		// Set color depending on vertex tag.
		Color col = getVertexColor(currV, bShowTagged, bHideTagged, bTagged, bHasURL);
		// Calculate shading
		if(m_bShowLighting && m_vertexNormal!=null 
		   && !bShowTagged && !bHideTagged && !bTagged
		   && !(m_bEnableZBuffer && m_light!=null && m_bEnable3DLook && (vertexSize > 2) && m_camUp3D!=null)) {
			// Tagged vertices keep their flat tag color. With z-buffer, lights, 3D look, size
			// above 2 and a camera up vector, shading is done per pixel in writePixel instead, so
			// the color is not lit twice.
			renderLight(vertex, m_vertexNormal[currV], m_light);
			col =  attenuateColor(col, m_lightAttMat, m_lightAttSpec);
		}
		
		// Draw vertex.
		if(vertexP>0) {
			// The outline color must be chosen before writeCircle; URL vertices get cyan, others
			// black.
			if(m_bEnableZBuffer) {
				if(bHasURL)
					m_outCol = Color.cyan.getRGB();
				else
					m_outCol = Color.black.getRGB();
				writeCircle(vx,vy,vertexSize,col.getRGB(),vz);
			} else {
				g.setColor(col);
				// Diameters of 2 or less are drawn as squares; a vertexSize of 1 gives a 2x2
				// rectangle.
				if(vertexSize2>2)
					g.fillOval(vx-vertexP, vy-vertexP, vertexSize2, vertexSize2);
				else
					g.fillRect(vx-vertexP, vy-vertexP, vertexSize2, vertexSize2);
				if (m_bShowVertexOutline) {
					if(bHasURL) 
						g.setColor(Color.cyan);
					else
						g.setColor(Color.black);
					g.drawOval(vx-vertexP, vy-vertexP, vertexSize2, vertexSize2);
				}
			}
		}
		// Draw vertex label.
		if(bShowTagged || bHasURL || m_bShowIndices || m_bShowVertexLabels) {
			String vName = vertex.getName();
			// The index is used as a fallback label only for shown-tagged vertices or when index
			// labels are enabled.
			if(vName==null && (bShowTagged || m_bEnabledIndexLabels) )
				vName = String.valueOf(currV);
			if(vName!=null) {
				if(bShowTagged || bHideTagged)
					// make sure text is on top
					vz = 0x3FFFFFFF;
				// The label offset grows with the radius; vertexP 5 gives 5.
				drawString(g, vName, vx, vy, vz, (int)(0.8*vertexP)+1, 0);
			}
		}
	}

	/*****************************************************************************
	 **                     Attribute Management
	 */
    
	private Color getVertexColor(int currV, boolean bShowTagged, boolean bHideTagged, boolean bTagged, boolean bHasURL) {
		Color col = m_globalVertexColor;
		
		// Cyan marks URL vertices only when tagged display applies; otherwise the tag and default
		// branches decide.
		if(bHasURL && (bShowTagged || bHideTagged)) {
			col = Color.cyan;
		}
		else if(bTagged || bShowTagged) {
			col = m_globalVertexTagColor;
		}
		else if (bHideTagged) {
			col = m_globalVertexTagColor;
		}
		else if (m_bShowVertices) {
			if(m_bShowVertexColors && m_vertexColor!=null) { 
				col = m_vertexColor[currV];
			}
			// Depth cueing is applied only in this branch, so tag and URL colors are never dimmed.
			if(m_bShowDepthcue) {
				col = PdColor.getDimmedColor(col, (int) (255*m_heightFac));
			}
		} else
			col = m_globalVertexColor;
			
		return col;
	}

	
	/** Set transparency.
	 * The alpha value is finally reset to opaque.
	 * @param transp transparency value in range [0,1]
	 * 			1=total transparency
	 * 			0=no transparency
	 */
	public void setTransparency(double transp) {
		if(Math.abs(1-transp)<0.02)
			m_alpha = 0;
		else if(Math.abs(transp)<0.02)
			m_alpha = m_alphaOpaque;	//Opaque
		else 
			m_alpha = ((255-((int)(255.*transp)))&0xff)<<24;
			
		// Truncated to an integer in 0..255; transp 0.5 gives 127. The copy is kept for later
		// resets.
		m_transparency = (int) (255*transp);
		m_transparencyOrig = m_transparency;
		m_alpha = m_alphaOpaque;
	}
	
	/** Set flag whether geometry is visible.
	 * @param bVisibility boolean flag
	 */
	public void setVisible(boolean bVisibility) {
		super.setVisible(bVisibility);
		
		// The call is forwarded only when the wrapped geometry's state differs.
		if(m_geometry!=null && m_geometry.isVisible() != bVisibility)
			m_geometry.setVisible(bVisibility);

	}

	/** Get color of an element.
	 * Tagged elements and elements with URL get special colors,
	 * backfaces may use back colors, and colors may be induced from vertex colors.
	 * @param currElem element index
	 * @param lastVertex local index of a vertex within the element, or -1
	 * @param bShowTagged show tagged elements
	 * @param bHideTagged hide tagged elements 
	 * @param bTagged element is tagged
	 * @param bHasURL element has a URL
	 * @return color of element.
	 * */

	private Color getElementColor(int currElem, int lastVertex, boolean bShowTagged, boolean bHideTagged, boolean bTagged, boolean bHasURL) {
		Color col = null;
		
		// Set color depending on element tag.
		if(bHasURL) {
			col = Color.cyan;
		}
		else if(bTagged || bShowTagged) {
			col = m_globalElementTagColor;
		}
		else if (bHideTagged) {
			col = m_globalElementTagColor;
		}
		// Tag and URL colors take precedence over back, induced and element colors.
		if(col!=null)
			return col;

		int currV = -1;
		// A value of -1 for lastVertex means no vertex is chosen, and the color is element-wise.
		if(lastVertex != -1)
			currV=m_element[currElem].m_data[lastVertex];
		if(m_bIsBackface && (m_bShowElementBackColor || m_bShowElementBackColors)) {
			if(m_bShowElementBackColors)
				col = m_elementBackColor[currElem]; 
			else
				col = m_globalElementBackColor;
		} else if( m_bShowElementColors &&
				m_bInduceElementFromVertexColors) {
			// With no vertex chosen, the induced color is computed from the element's center.
			if(currV != -1)
				col = m_vertexColor[currV];
			else	// no vertexwise element color defined
				col = getElementCenterColor(m_element[currElem].m_data);
		}

		// Induced color from vertex color
		else if( m_vertexColorFromElement!=null && 
			currV!=-1 && 
			(!m_bHasCreaseEdge || !m_bCreaseEdge[currV])
			) {
			col = m_vertexColorFromElement[currV];
		}
		else if(m_bShowElementColors)
			col = m_elementColor[currElem];
		else col = m_globalElementColor;
		return col;
	}

	/** Clip given polygon element at the near and far clipping planes.
	 * Vertices inside are copied, and new vertices are interpolated
	 * where edges cross a clipping plane.
	 * @param currElem element index
	 * @param numPoly number of vertices of the element
	 * @param aux1 output x coordinates
	 * @param aux2 output y coordinates
	 * @param aux3 output z coordinates
	 * @param src output source vertex indices, -1 for interpolated vertices
	 * @param aux1dt output texture coordinates
	 * @param aux2dt input texture coordinates
	 * @param aux1i output integer data
	 * @param aux2i input integer data
	 * @param aux1f output float data
	 * @param aux2f input float data
	 * @return numPolyOut  number of vertices defining new polygon.
	 */

	private int clipElement(
			int currElem, 
			int numPoly,
			int[] aux1,
			int[] aux2,
			int[] aux3,
			int[] src, 
			PdVector[] aux1dt, 
			PdVector[] aux2dt,
			int[][] aux1i,
			int[][] aux2i,
			float[][] aux1f,
			float[][] aux2f
		) {

		// Codes for each endpoint: inside the slab, beyond the far plane, or beyond the near
		// plane.
		int inside  = 1;
		int cliph   = -2;
		int clippin = -1;
		float clipt[] = null;
		
		int numPolyOut = 0;
		
		// Go through all edges (pairs of vertex).
		for(int i=0;i<numPoly;i++) {
			int vi1 = i;
			int vi2 = (i+1)%numPoly;
			
			// Get index of displayed vertices
			int v1 = m_element[currElem].m_data[vi1];
			int v2 = m_element[currElem].m_data[vi2];
			int dv1[] = m_vertexTrans[v1].m_data;
			int dv2[] = m_vertexTrans[v2].m_data;

			// Check clipping
			int clip0=inside;
			int clip1=inside;
			if(dv1[2]<m_clipFar)
				clip0=cliph;
			if(dv1[2]>m_clipNear)
				clip0=clippin;
			if(dv2[2]<m_clipFar)
				clip1=cliph;
			if(dv2[2]>m_clipNear)
				clip1=clippin;

			// This flag is only ever set here and never cleared, so it stays true for the rest of
			// the element's drawing.
			if(clip0 != inside || clip1 !=inside)
				m_bElemIsClipped = true;
	    
			// An edge with both ends beyond the same plane adds nothing. An edge running from
			// beyond far to beyond near still crosses the visible slab and adds two points below.
			if((clip0==cliph && clip1==cliph) ||
					(clip0==clippin && clip1==clippin)) {
				// totaly hidden, this point is not added
			}
			else {
				// First point is inside.
				if( clip0==inside ) {
					// Only the start vertex of each edge is copied, so every input vertex is
					// emitted at most once.
					if(vi1<numPoly) {
						aux1[numPolyOut] = dv1[0];
						aux2[numPolyOut] = dv1[1];
						aux3[numPolyOut] = dv1[2];
						if(m_bShowTexture) {
							aux1dt[numPolyOut].copyArray(aux2dt[vi1]);
						}
						// Three integer and six float values are carried per vertex, whether
						// copied or interpolated.
						if(aux2i!=null && aux1i!=null) {
							for(int f=0; f<3; f++)
								aux1i[numPolyOut][f] = aux2i[vi1][f]; 
						}
						if(aux2f!=null && aux1f!=null) {
							for(int f=0; f<6; f++)
								aux1f[numPolyOut][f] = aux2f[vi1][f]; 
						}
						src[numPolyOut] = v1;
						numPolyOut++;
					}
				}
				if(clip0!=inside || clip1!=inside) {
					if(clipt==null)
						clipt = new float[2]; 
					float xi = dv1[0];
					float yi = dv1[1];
					float zi = dv1[2];
					float xj = dv2[0];
					float yj = dv2[1];
					float zj = dv2[2];
					// assign texture
					PdVector dti = null;
					PdVector dtj = null;
					if(m_bShowTexture) {
						dti = aux2dt[vi1];	
						dtj = aux2dt[vi2];
					}
					int[] auxi = null;
					int[] auxj = null;
					if(aux2i!=null) {
						auxi = aux2i[vi1];
						auxj = aux2i[vi2];
					}
					float[] auxft = null;
					float[] auxfb = null;
					if(aux2f!=null) {
						auxft = aux2f[vi1];
						auxfb = aux2f[vi2];
					}
					
					// calculate normalized distance
					int numpoint = 1;
					if(clip0==inside && clip1==cliph || clip0==cliph && clip1==inside) {
						// Fraction along the edge where it meets the far plane. With zi=10, zj=-10
						// and clipFar=-5, t=15/20=0.75, and the new point gets z=-5. zi never
						// equals zj here because the endpoints lie on opposite sides of the plane.
						clipt[0] = (float) ((zi-m_clipFar)/(zi-zj));
					}
					else if(clip0==inside && clip1==clippin || clip0==clippin && clip1==inside) {
						clipt[0] = (float) ((zi-m_clipNear)/(zi-zj));
					}
					else if(clip0==cliph && clip1==clippin) {
						clipt[0] = (float) ((zi-m_clipFar)/(zi-zj));
						clipt[1] = (float) ((zi-m_clipNear)/(zi-zj));
						// The far point comes first because the edge runs from v1 (beyond far)
						// toward v2. This keeps the output in polygon order.
						numpoint = 2;
					}
					else if(clip0==clippin && clip1==cliph) {
						clipt[0] = (float) ((zi-m_clipNear)/(zi-zj));
						clipt[1] = (float) ((zi-m_clipFar)/(zi-zj));
						numpoint = 2;
					}
					
					// calculate new point(s)
					for(int p=0;p<numpoint;p++) {
						// Interpolated coordinates are truncated toward zero by the int cast.
						aux1[numPolyOut] = (int) ((1-clipt[p])*xi +(clipt[p])*xj);
						aux2[numPolyOut] = (int) ((1-clipt[p])*yi +(clipt[p])*yj);
						aux3[numPolyOut] = (int) ((1-clipt[p])*zi +(clipt[p])*zj);
						if(m_bShowTexture) {
							aux1dt[numPolyOut].m_data[0] = (1-clipt[p])*dti.m_data[0] +(clipt[p])*dtj.m_data[0];
							aux1dt[numPolyOut].m_data[1] = (1-clipt[p])*dti.m_data[1] +(clipt[p])*dtj.m_data[1];
							// The third texture coordinate is interpolated only when the input
							// vector has one.
							if(dti.m_data.length>2)
								aux1dt[numPolyOut].m_data[2] = (1-clipt[p])*dti.m_data[2] +(clipt[p])*dtj.m_data[2];
						}
						if(aux2i!=null && aux1i!=null) {
							for(int f=0; f<3; f++)
								aux1i[numPolyOut][f] = (int) ((1-clipt[p])*auxi[f] +(clipt[p])*auxj[f]);
						}
						if(aux2f!=null && aux1f!=null) {
							for(int f=0; f<6; f++)
								aux1f[numPolyOut][f] = (float) ((1-clipt[p])*auxft[f] +(clipt[p])*auxfb[f]);
						}
						// A value of -1 marks a vertex created by clipping, which has no source
						// vertex.
						src[numPolyOut] = -1;
						numPolyOut++;
					}
				}
			}
		}
		// Each edge adds at most two points, so all output arrays must hold 2*numPoly entries; a
		// triangle can become a polygon of up to 6 vertices.
		return numPolyOut;
	}

	/** Add a polygon or element to this geometry and to the wrapped geometry.
	 * Polygons need at least 2 vertices, elements at least 3.
	 * @return index returned by the wrapped geometry, or -1.
	 */

	protected int addGeometryElement(PiVector element) {
		int getElemDim = element.getSize();
		int elemID = -1;
		
		//create Element
		switch (getType()) {
		// Polygons are accepted with 2 or more vertices.
		case 32:
			if(getElemDim >=2) {
			    addPolygon(element);
			    // add polygon to the wrapped geometry
			    elemID = m_geometry.addPolygon(element);
			}
			
			break;
		case 33:
			if(getElemDim >=3) {
			    // The element count grows first so that the new last slot exists before it is set.
			    setNumElements(m_numElements+1);
			    setElement(m_numElements-1, element);				
			    // add element to the wrapped geometry
			    elemID = m_geometry.addElement(element);
			}
			
			break;
		default:
			break;
		}// switch

		// The wrapped geometry is updated even when nothing was added.
		m_geometry.update(m_geometry);
		
		return elemID;
	}

	/*****************************************************************************
	 **                     Pixel Writer
	 */
	
	/** Write pixel into z buffer.
	 * @param x pixel x coordinate
	 * @param y pixel y coordinate
	 * @param zOffset depth within the sphere in 3D look
	 * @param z depth value
	 * @param col color
	 */	
	private void writePixel( int x, int y , int zOffset, int z, int col) {
		// check bounds
		if( x < 0 || x >= m_imgWidth || y<0 || y>= m_zBuffer.length-1 )
			return;

		// include camera change
		if( m_bEnable3DLook && cSize>2 && m_camUp3D!=null) {
			// get color modifications with z value
			int x_ = x-cx;
			// Screen y grows downward, so it is negated to match the camera up direction.
			int y_ = -(y-cy);

			if(m_bShowLighting && m_light!=null && m_currVertex!=null && m_dim==3) {
				for(int i=0; i<m_dim; i++) {
					// Sphere normal built from the pixel offset along the horizontal, up and view
					// axes, scaled by the screen radius.
					double val = 
						(x_*m_camHor3D.m_data[i] + y_*m_camUp3D.m_data[i] - zOffset*m_camView3D.m_data[i])/cSize;
					m_sphNormal.m_data[i] = val; 
				}
				renderLight(m_currVertex, m_sphNormal, m_light);
				col =  attenuateColor(col, m_lightAttMat, m_lightAttSpec);
			} else
				col =  PdColor.getDimmedColor(col, zOffset*255/cSize);
			
			// add zvalue
			z += zOffset*m_z3DLookFac;
		} 
		// calculate pixel index
		int i = y * m_imgWidth + x;

		// check z value if visible
		if (m_zBuffer[y][x] >= z - m_zTolVertex) {
			if(m_bShowTransparency)
				// just record value & do not change zvalue 
				m_pixData[i] = drawPixel(m_pixData[i], col, m_transparency, m_alpha, false, x, y);
		}
		
		else {
			{
				if(m_bShowTransparency)
					col = drawPixel(m_pixData[i], col, m_transparency, m_alpha, true, x, y);
				m_pixData[i] = col;
			}
			// The pixel is nearer, so it is written and its shifted depth becomes the new
			// reference for later pixels.
			m_zBuffer[y][x] = z - m_zTolVertex;
		}
	}

	private void drawElementNormal(Graphics g, int currE, int k, 
			int[] x_, int[] y_, int[] z_) {
		// The center is written into a reused buffer so no vector is allocated per element.
		getElementCenter(m_elemCenterTrans, m_element[currE].m_data, m_vertexTrans, m_dimTrans);
		// Set color
		Color col = m_globalElementNormalColor;
		if(m_bShowDepthcue)
			col = PdColor.getDimmedColor(col, (int) (255*m_heightFac));
		drawVectorAny(	g,m_globalElementNormalSize*m_offFac,
				m_elemCenterTrans.m_data[0],
				m_elemCenterTrans.m_data[1],
				m_elemCenterTrans.m_data[2],
				m_elementNormalTrans[currE].m_data[0],
				m_elementNormalTrans[currE].m_data[1],
				m_elementNormalTrans[currE].m_data[2],
				m_bShowElementNormalArrow,
				col, true);
	}


	/*****************************************************************************
	 **                     image/texture String handler
	 */
	/** Clear string image to white and set the given drawing color.
	 */
	protected void clearImageString(Color backColor) {
		// Without a string image this method does nothing.
		if (m_gImageString==null) 
			return;
		m_gImageString.setColor(Color.white);
		m_gImageString.fillRect(0, 0, m_widthString, m_heightString);
		m_gImageString.setColor(backColor);
	}
}
