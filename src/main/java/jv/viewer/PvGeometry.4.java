package jv.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
* This class is the view side container for the rendered Geometry.
* It is part of a MODEL VIEW CONTROLLER triple.
*<br>
* The geometry to render is taken from the geometry in the model and
* projected to the viewers display of the actual Camera.
*<br>
* This Geometry adds all additional feature for viewing,
* such as view points, aura, strings and other scaling of the object.
*<br>
*
* @see     jv.project.PgGeometry
* @see     jv.viewer.PvDisplay
*
* @see     jv.object.PsObject
* @see     jv.object.PsUpdateIf
*/
final class PvGeometry extends PgJvxSrc implements PvGeometryIf {

// Variables:
	// geometry (actual rendered generated)
	/**
	* Reference to the display (thus camera and light)
	*/
	protected PvDisplayIf		m_display;

	/**
	* Reference to the geometry displayed.
	*/
	protected PgGeometryIf		m_geometry;

	/**
	* Max size of projected elements stored.
	*/
	private int					m_maxSizeOfElements;

	/**
	* Offset factor for polygon size.
	*/
	private int					m_offFac = 1;

	/**
	* Debugging variable. Do something special.
	*/
	protected boolean			m_bSpecial = false;

	// geometry related flags
	/**
	* Show aura.
	*/
	protected boolean			m_bShowEdgeAura;

	/**
	* Show depthcue.
	*/
	protected boolean			m_bShowDepthcue;
	/**
	* Show edges only once.
	*/
	protected boolean			m_bShowEdgeOnce;

	/**
	* Is the geometry clippable?
	*/
	protected boolean			m_bIsClippable;

	/**
	* Are clipping planes enabled?
	*/
	protected boolean			m_bEnableClip;

	/**
	* Clipping planes controlled by explicit clipping bounds?
	*/
	protected boolean			m_bEnableClipBounds;

	/**
	* Clipping planes controlled by current camera anchor and target?
	*/
	protected boolean			m_bEnableClipCamera;

	/**
	* Coordinate of far clipping plane.
	*/
	protected double			m_clipFar;

	/**
	* Coordinate of near clipping plane.
	*/
	protected double			m_clipNear;

	/**
	* Size of Zbuffer.
	*/
	protected Dimension			m_dispSize;

	/**
	* Flag that adaptive size is used.
	*/
	protected boolean 			m_bAdaptiveSize = false;

	/**
	* Flag that perspectivity is used.
	*/
	protected boolean 			m_bPerspectivity = false;

	/**
	* Camera position in case of perspectivity.
	*/
	protected PdVector			m_cameraPos	= new PdVector(3);

	/**
	* Reference to the camera described.
	*/
	protected PvCameraIf 		m_camera = null;

// Temporary variables:
	private PdVector 			m_vt;
	private PdVector 			m_vtSrc;
	private PdVector 			m_vtMod;
	private PdVector 			m_vtTipMod;
	private PdVector 			m_elemCenter;

	/**
	* Vector from camera position to a projected vertex.
	*/
	private PdVector 			m_vertexEye = new PdVector(3);

	/**
	* Width of projected domain in pixel.
	*/
	private int					m_imgWidth;

	/**
	* HeightArray to encode the hemisphere of a vertex.
	*/
	private short[][]			m_heightArr = null;

	/**
	* Cache radius determines the accuracy of the stencil.
	*/
	private int					m_cacheRadius = 256;

	/**
	* Temporary array for coloring.
	*/
	private int[]				m_colArr = new int[4];

	/**
	* Temporary coordinates.
	*/
	int							cx = 0;
	int							cy = 0;

	/**
	* Temporary size of current point.
	*/
	int 						cSize = 1;

	// projected geometry and zBuffer related
	/**
	* Z buffer storing coded z/light levels.
	*/
	protected int[][]			m_zBuffer;
	protected int				m_zMax = Integer.MIN_VALUE;
	private int					m_outCol = Color.black.getRGB();

	// projected elements
	/**
	* Projected world points.
	*/
	protected PiVector[]		m_vertexTrans;
	protected PiVector[]		m_vertexNormalTrans;
	protected PiVector[]		m_elementNormalTrans;

	/**
	* Clip bounds for explicit clipping.
	*/
	protected PdVector[]			m_clipBounds;
	private	PdVector[]				m_vdClip;
	private	int[][]					m_cvClip;
	private float[][]				m_lvClip;
	private int[]					m_origIndClip;
	private PdVector[]				m_texClip;
	private	boolean					m_bElemIsClipped;
	private int						m_dimTrans;
	protected int					m_dimOfColors;

	/**
	* Bounds of texture geometry.
	*/
	protected PdVector[]	m_faceTextureBnd;

	/**
	* Special temporary variables.
	*/
	private PdVector 			vtMod1;
	private PdVector 			vtSrc1;
	private PdVector 			vtSrc;

	/**
	* Flag specifying that all objects are modulated by ambient matrix.
	*/
	private boolean				m_bModAmb;

	/**
	* Flag that ZBuffer is enabled.
	*/
	protected boolean			m_bEnableZBuffer;

	/**
	* Texture coordinates intermediate storage.
	*/
	private PdVector[]			m_texCoord;
	private int[]				m_rgb;
	private PdVector[]			texSub;

	/**
	* Default size of string.
	*/
	private int					m_defWidthString, m_defHeightString;

	/**
	* Size of string.
	*/
	private int					m_widthString, m_heightString;

	/**
	* List of covered pixel.
	*/
	private int[]				poss;

// Methods:


	/**
	* Reallocate arrays needed for texturing.
	*/
	protected void assureTexture(boolean bTexture) {

		// Turning texturing off releases every texture array.
		if(!bTexture)  {
			m_texCoord = null;
			texSub 	   = null;
			m_faceTextureBnd = null;

			m_rgb = null;
			poss  = null;
			return;

		}

		m_texCoord = PdVector.realloc(m_texCoord, m_maxSizeOfElements,3);

		texSub = new PdVector[3];

		if(m_dispSize != null) {
			// Boundary storage sized to twice the display perimeter. For example, 400x300 gives
			// 1400 entries. It is skipped when no display size is known.
			int bndSize= (m_dispSize.height + m_dispSize.width)* 2;
			m_faceTextureBnd = PdVector.realloc(m_faceTextureBnd, bndSize,3);
		}

		m_rgb = new int[3];
		poss  = new int[8];

	}



	/**
	* Render circles and spheres in the image.
	*/
	private void writeCircle(int cx, int cy, double pointSize, int bColor, int zPos) {
		if(m_imgWidth == 0)
			return;

		m_colArr = fillColorArr(bColor);

		// Rounds to the nearest pixel size. For example, 2.4 gives 2 and 2.5 gives 3.
		int cSize = (int)(pointSize+ 0.5);
		this.cSize = cSize;

		// Check for fraction
		if(pointSize >0 && pointSize <1) {

			// A sub-pixel point becomes one pixel at shading level 0.
			writePixel(cx,cy,0,zPos,bColor);

			return;

		}

		// Check for 1*1
		if(cSize == 1) {

			if(m_bShowVertexOutline) {

				// The outline takes the four neighbours at level 0, and the center is then drawn
				// at level 1.
				writePixel(cx-1, cy, 0, zPos, m_outCol);
				writePixel(cx+1, cy, 0, zPos, m_outCol);
				writePixel(cx, cy-1, 0, zPos, m_outCol);
				writePixel(cx, cy+1, 0, zPos, m_outCol);

			}

			writePixel(cx, cy, 1, zPos,bColor);

			return;

		}

		// Check for 2*2
		if(cSize == 2) {
			// Draw the spans
			cSize = cSize-1;

			// Size 2 is drawn as a 3x3 square, from offsets -1 to 1.
			for(int y= -cSize; y <=cSize; y++) {
				int yWrite = cy+ y;

				if(m_bShowVertexOutline) {

					writePixel(cx-cSize-1, yWrite, 0, zPos, m_outCol);
					writePixel(cx+cSize+1, yWrite, 0, zPos, m_outCol);
					// The loop variable also serves as the x offset, so the top and bottom outline
					// rows are filled in the same pass.
					writePixel(cx+y, cy-cSize-1, 0, zPos, m_outCol);
					writePixel(cx+y, cy+cSize+1, 0, zPos, m_outCol);

				}

				for(int x= -cSize;x <=cSize; x++)
					writePixel(cx+x, yWrite, 1, zPos,bColor);
			}

			return;

		}

		// Check for boundaries
		if(cx < -cSize || cx >= m_imgWidth+cSize || cy < -cSize || cy >= m_zBuffer.length-1+cSize)
			return;

		// Check for cache
		if(m_heightArr == null)
			m_heightArr = createHeightArr(m_cacheRadius);

		// writeLine reads the center from these fields, so they must be set before it is called.
		this.cx = cx;
		this.cy = cy;
		this.cSize = cSize;

		// Scales the point radius to the cached height array. For example, m_cacheRadius=256 and
		// cSize=5 give hemiSize=51.
		float hemiSize = (float) (m_cacheRadius-1)/cSize;
		float hemiOff0 = 1*hemiSize/2;

		int x = cSize;
		int y = 0;
		// Midpoint circle stepping over one octant; err decides whether x steps inward.
		int err = 1 - x;

		if(m_bShowVertexOutline)
			write8Pixel(cx,cy,0,y,x,zPos,m_outCol);

		writeLine(cSize-1,y,zPos,bColor,hemiSize,hemiOff0);

		while(x > y+1) {
			if(err < 0) {
				err += 2 * (y + 1) + 1;
				y= y+1;

				writeLine(x-1,y,zPos,bColor,hemiSize,hemiOff0);
			}
			else {
				err += 2 * (y - x) + 5;
				y= y+1;
				x= x-1;

				writeLine(x-1,y,zPos,bColor,hemiSize,hemiOff0);

				// The transposed span is drawn only below the diagonal, so the diagonal row is not
				// drawn twice.
				if(y < x)
					writeLine(y-1, x,zPos,bColor,hemiSize,hemiOff0);
			}

			if(m_bShowVertexOutline)
				write8Pixel(cx,cy,0,y,x,zPos,m_outCol);
		}
	}



	/**
	* Compute size for geometric objects
	*/
	private double getPolygonSize(int iAbs, boolean bShadeElement, boolean bMark, boolean bFront, boolean bBack) {
		// Without adaptive size, fixed pixel counts are added. For example, a global size of 2 on
		// a shaded element gives 6, and a size below 1 gives 3. Without shading, marking or front
		// or back, the size stays as it is. The result is then multiplied by m_offFac, which is 1
		// by default.
		double offset = m_globalPolygonSize;
		if (m_bShowPolygonSizes){
			offset *= m_polygonSize.getEntry(iAbs);
		}
		if(!m_bAdaptiveSize) {
			if(bShadeElement || bMark) {
				if(offset < 1) {
					offset = 3;
				} else {
					offset +=4;
				}
			} else {
				if(bBack && bFront){
					if(offset < 1) {
						offset = 2;
					} else {
						offset +=3;
					}
				} else {
					if(bFront || bBack){
						if(offset < 1) {
							offset = 1;
						} else {
							offset += 2;
						}
					}
				}
			}
		} else {
			if(bShadeElement || bMark) {
				offset *= 1.4;
			} else {
				if(bBack && bFront){
					offset *= 1.3;
				} else {
					if(bFront || bBack){
						offset *= 1.2;
					}
				}
			}
		}

		return offset*m_offFac;
	}




// New methods:

	/**
	* Set user given label sizes.
	*/
	public void setLabelSizes(PdVector sizeArr) {
		// At least 7 sizes are needed; otherwise the current label sizes are kept.
		if(sizeArr == null || sizeArr.getSize() < 7) {
			PsDebug.warning("missing font sizes");
			return;
		} else
			m_labelSize.copyArray(sizeArr);

	}



	/**
	* Untag all selected polygons which have a vertex inside the given rectangle.
	*/
	protected void untagPolygons(Rectangle rect) {

		int count = getNumPolygons();
		if(count == 0)
			return;

		for(int i=0; i<count; i++) {
			// Only polygons carrying tag 1 are considered.
			if(!m_polygon[i].hasTag(1))
				continue;

			int dim = m_polygon[i].getSize();
			for(int j=0; j<dim; j++) {
				int k = m_polygon[i].m_data[j];

				// Tests the projected pixel position of the vertex. One vertex inside is enough,
				// and tags 1, 12 and 11 are cleared both here and in the model geometry.
				if(rect.contains(m_vertexTrans[k].m_data[0],m_vertexTrans[k].m_data[1])) {
					m_polygon[i].clearTag(1);
					m_geometry.clearTagPolygon(i,1);
					m_polygon[i].clearTag(12);
					m_geometry.clearTagPolygon(i,12);
					m_polygon[i].clearTag(11);
					m_geometry.clearTagPolygon(i,11);
					break;

				}

			}
		}

	}


	/**
	* Render symmetric line from heightArr.
	*/
	private void writeLine(int size0, int yOff, int zPos, int color0, float hemiSize, float hemiOff0) {
		// Only rows that lie at least partly inside the z buffer are written.
		if(cy+ yOff >= 0 && cy- yOff < m_zBuffer.length-1) {
			float xOff= hemiOff0;
			float incL= hemiSize;
			int xL= (int) (hemiOff0+ yOff* hemiSize);

			for(int x=0; x<= size0; x++) {
				int intXOff= (int) xOff;
				xOff += incL;

				int color= 0;
				// The shading level is the cached height scaled back to the point size, and 0
				// where the cache holds no positive height.
				if(m_heightArr[intXOff][xL] > 0)
					color= (int) (m_heightArr[intXOff][xL]/ hemiSize);

				writePixel(cx+x, cy+ yOff, color, zPos, color0);

				// Skips the mirrored write on the center column and the center row, so those
				// pixels are written once.
				if(x != 0)
					writePixel(cx-x,cy+yOff,color,zPos,color0);

				if(yOff != 0) {
					writePixel(cx+x,cy-yOff,color,zPos,color0);

					if(x != 0)
						writePixel(cx-x,cy-yOff,color,zPos,color0);

				}
			}

			return;

		} else {
			return;
		}
	}

	/**
	* Toggle debugging mode.
	*/
	public void setSpecial(boolean bSpecial) {
		m_bSpecial = bSpecial;
	}

	/**
	* Get the factor for adaptive scaling of view objects.
	*/
	private float getAdaptiveScale(float scale) {

		// Needs a camera, and the display must be a PvDisplay because of the casts.
		float z0 = (float)m_camera.getDist();
		float min= Math.min(((PvDisplay)m_display).m_nWidth,((PvDisplay)m_display).m_nHeight);
		float divMax= min /z0;
		float fov = (float) m_camera.getFieldOfView();

		float div= z0/(z0-(float)( z0/ PvCamera.SIZE * scale/ PvCamera.Z_STRETCH)*fov);

		return 1.f * div* divMax/ 20f;
	}



	/**
	* Get current z-Max value.
	*/
	protected int getZMax() {

		return m_zMax;
	}



	/**
	* Start or reallocate arrays needed for clipping
	*/
	private void assureClip(boolean bOn) {
		// Turning clipping off releases all clip arrays.
		m_bEnableClip = bOn;
		if(!bOn) {
			m_vdClip = null;
			m_cvClip = null;
			m_origIndClip = null;
			m_texClip = null;
			m_lvClip = null;
			return;
		}

		// The clip arrays are sized to m_maxSizeOfElements at the time of the call.
		m_vdClip = PdVector.realloc(null, m_maxSizeOfElements, m_dimTrans);
		m_cvClip = new int[m_maxSizeOfElements][3];
		m_origIndClip = new int[m_maxSizeOfElements];

		m_texClip = PdVector.realloc(null, m_maxSizeOfElements,2);
		m_lvClip= new float[m_maxSizeOfElements][6];
	}




	/** Set vertex normals array.
	*/
	public void setVertexNormals(PdVector [] vnorm){
		super.setVertexNormals(vnorm);
		// A null array also drops the projected normals, so no stale projection stays in use.
		if(vnorm == null) {
			m_vertexNormalTrans = null;
		}
	}




	/** Set element normals array.
	*/
	public void setElementNormals(PdVector [] fnorm){
		super.setElementNormals(fnorm);
		if(fnorm == null) {
			m_elementNormalTrans = null;
		}
	}

	/**
	* Prepare vertex normal visibility for highlighting.
	* Set also potentially tip position in m_vtTipMod, need to reset it
	* before calling project.
	*/
	protected 	void projectVertexNormals(PdMatrix toGL, PdMatrix ambientGL) {
		// Without a normal for every vertex, showing vertex normals is switched off.
		if( m_numVertices == 0 || m_vertexNormal == null ||
				m_vertexNormal.length < m_numVertices)  {
			m_bShowVertexNormals = false;
			return;
		}

		// Clipping is suspended while the normal tips are projected and restored at the end. An
		// exception in between would leave it disabled.
		boolean save1 = m_bEnableClip;
		m_bEnableClip = false;
		PdVector[] savev = m_clipBounds;
		m_clipBounds = null;

		for (int ii = 0; ii< m_numVertices; ii++) {
			// Tip = vertex + global length * normal.
			m_vtSrc.blendBase( m_vertex[ii], m_globalVertexNormalLength, m_vertexNormal[ii]);
			if (m_bModAmb){
				project( m_vtTipMod, m_vtSrc, ambientGL, m_ambientMatrix);
			} else {
				m_vtTipMod.copyArray(m_vtSrc);
			}

			project(m_vertexNormalTrans[ii], m_vtTipMod, toGL);

			// The silhouette tag is computed only when no elements, polygons or backfaces are
			// shown.
			if (m_bShowElements || m_bShowPolygons || m_bShowBackface){
				continue;
			}

			boolean doSil = false;
			if (!m_bPerspectivity) {
				 // Orthographic case: a tip with a smaller projected z than its vertex points away
				 // from the viewer, and gets tag 15.
				 doSil = ( m_vertexNormalTrans[ii].m_data[2] - m_vertexTrans[ii].m_data[2] < 0);
			} else {
				project(m_vtMod, m_vertex[ii], ambientGL, m_ambientMatrix);
				m_vtTipMod.sub( m_vtMod);
				m_vertexEye.sub(m_vtMod, m_cameraPos);
				// Perspective case: a normal with a positive dot product against the
				// camera-to-point vector points away from the camera.
				doSil = PdVector.dot( m_vtTipMod, m_vertexEye) > 0.;
			}

			if( doSil) {
				m_vertexNormalTrans[ii].setTag(15);
			} else {
				m_vertexNormalTrans[ii].clearTag(15);
			}
		}

		m_bEnableClip = save1;
		m_clipBounds = savev;
	}

	/**
	* Prepare face normal visibility for highlighting.
	*/
	protected 	void projectElementNormals(PdMatrix toGL, PdMatrix ambientGL) {
		if( m_numElements == 0 || m_elementNormal == null	||
				m_elementNormal.length < m_numElements)  {
			m_bShowElementNormals = false;
			return;
		}

		boolean save1 = m_bEnableClip;
		m_bEnableClip = false;
		PdVector[] savev = m_clipBounds;
		m_clipBounds = null;
        for(int ii = 0; ii< m_numElements; ii++) {
			getElementCenter( m_elemCenter, m_element[ii].m_data, m_vertex, m_dim);

			m_vtSrc.blendBase( m_elemCenter, m_globalElementNormalLength, m_elementNormal[ii]);
			project( m_vtTipMod, m_vtSrc, ambientGL, m_ambientMatrix);
			project(m_elementNormalTrans[ii], m_vtTipMod, toGL);
			// Skips the visibility test when no enabled feature needs tag 15.
			if ( !(m_bShowSilhouette || !m_bShowBackface || m_bShowElementBackColor
					|| m_bShowElementBackColors || m_bShowEdgeAura || m_dim < 3)){
				continue;
			}

			boolean doSil = false;
			if (!m_bPerspectivity) {
				int nrV = m_element[ii].m_data.length;
				double zSum = m_vertexTrans[m_element[ii].m_data[0]].m_data[2];
				for (int jj= 1; jj< nrV; jj++) {
					zSum += m_vertexTrans[m_element[ii].m_data[jj]].m_data[2];
				}
				// Compares against the mean vertex z, truncated to an int.
				doSil = m_elementNormalTrans[ii].m_data[2] - (int) (zSum/nrV) < 0;
			} else {
				project(m_vtMod, m_elemCenter, ambientGL, m_ambientMatrix);
				m_vtTipMod.sub( m_vtMod);
				m_vertexEye.sub(m_vtMod, m_cameraPos);
				doSil = PdVector.dot( m_vtTipMod, m_vertexEye) > 0.;
			}

			if( doSil) {
				m_elementNormalTrans[ii].setTag(15);
			} else {
				m_elementNormalTrans[ii].clearTag(15);
			}
        }
		m_bEnableClip = save1;
		m_clipBounds = savev;
		return;
	}



	/**
	* Assure that vertex normals array exists.
	* Array vertexNormal is assured and array vertexNormalTrans is assured.
	*/
	public void assureVertexNormals() {
		super.assureVertexNormals();

		// The projected normals must match m_maxNumVertices in length.
		if(m_vertexNormalTrans == null || m_vertexNormalTrans.length != m_maxNumVertices)
			m_vertexNormalTrans = PiVector.realloc(m_vertexNormalTrans, m_maxNumVertices, m_dimTrans);
	}




	/**
	* Assure that element normals array exists.
	* Array elementNormal is assured and array elementNormalTrans is assured.
	*/
	public void assureElementNormals() {
		super.assureElementNormals();

		// The projected normals must match m_maxNumElements in length.
		if(m_elementNormalTrans == null || m_elementNormalTrans.length != m_maxNumElements)
			m_elementNormalTrans = PiVector.realloc(m_elementNormalTrans, m_maxNumElements, m_dimTrans);
	}


	/**
	* Set polygon tag.
	*/
	public void setTagPolygon(int iAbs, int tag) {
		 // Keeps the view tags and the model geometry tags in step.
		 m_polygon[iAbs].setTag(tag);
		m_geometry.setTagPolygon(iAbs,tag);
	}



	/**
	* Clip an edge of a polygon, starting at the given index, against the near and far plane.
	*/
	private int clipPolygon(int iAbs, int kStart, int[] x, int[] y, int[] z, int[] origIndArr) {

		// x0, y0, z0 hold the last point inside, xn, yn, zn the last point outside
		double xn=0, yn=0, zn=0, x0=0, y0=0, z0=0;
		double cFac;
		int actInd = 0;
		// 1 if the previous point was inside, -1 if it was outside
		int side = 0;
		// Visits only the two endpoints of the edge starting at kStart, so at most 2 points are
		// written: none when both ends are outside.
		for(int k=0; k<2; k++) {
			int epnr = m_polygon[iAbs].m_data[kStart+ k];

			// A vertex is inside when its projected z lies between the far plane (the smaller
			// value) and the near plane (the larger value). With the defaults set in the
			// constructor, every finite z passes.
			if(m_vertexTrans[epnr].m_data[2] >= m_clipFar && m_vertexTrans[epnr].m_data[2] <= m_clipNear) {
				x0= m_vertexTrans[epnr].m_data[0];
				y0= m_vertexTrans[epnr].m_data[1];
				z0= m_vertexTrans[epnr].m_data[2];

				if(side == -1) { // from out to in, draw old point
					// Finds the fraction along the edge, from the inside point toward the outside
					// point, where the crossed plane lies. For example, z0=10, zn=-10 and
					// clipFar=0 give cFac=0.5 and an interpolated z of 0.
					if(zn < m_clipFar)
						cFac = (z0-m_clipFar)/(z0-zn);
					else
						cFac = (z0-m_clipNear)/(z0-zn);
					x[actInd]= (int) ((1-cFac)*x0 + cFac*xn);
					y[actInd]= (int) ((1-cFac)*y0 + cFac*yn);
					z[actInd]= (int) ((1-cFac)*z0 + cFac*zn);
					// -1 marks a point made on a clipping plane rather than an original vertex.
					origIndArr[actInd] = -1;
					actInd++;
				}

				x[actInd] = m_vertexTrans[epnr].m_data[0];
				y[actInd] = m_vertexTrans[epnr].m_data[1];
				z[actInd] = m_vertexTrans[epnr].m_data[2];
				origIndArr[actInd] = epnr;
				actInd++;
				side = 1;
			} else {
				m_bElemIsClipped = true;

				xn = m_vertexTrans[epnr].m_data[0];
				yn = m_vertexTrans[epnr].m_data[1];
				zn = m_vertexTrans[epnr].m_data[2];

				if(side == 1) { // from in to out, draw new point
					if(zn < m_clipFar)
						cFac = (z0-m_clipFar)/(z0-zn);
					else
						cFac = (z0-m_clipNear)/(z0-zn);
					x[actInd] = (int) ((1-cFac)*x0 + cFac*xn);
					y[actInd] = (int) ((1-cFac)*y0 + cFac*yn);
					z[actInd] = (int) ((1-cFac)*z0 + cFac*zn);
					origIndArr[actInd] = -1;
					actInd++;

				}
				side = -1;
			}
		}

		return actInd;
	}



	/**
	* Clip the 3D polygon against a clipping plane
	*/
	private boolean clipPolygon3D(PdVector[] edgePoints, double[] t0t1, int axis, double pos0, double pos1) {
		double den = edgePoints[0].m_data[axis] - edgePoints[1].m_data[axis];
		// An edge almost parallel to the planes has no usable crossing, so t0t1 is left unchanged.
		if(Math.abs(den) < 1E-10)
			return false;

		// Parameters where the edge crosses pos0 and pos1. They are then ordered so that t0 is the
		// lower one, and they only narrow the interval held in t0t1.
		double t0 = (edgePoints[0].m_data[axis] - pos0)/den;
		double t1 = (edgePoints[0].m_data[axis] - pos1)/den;

		if(t0 > t1) {
			double t= t0;
			t0 = t1;
			t1 = t;
		}

		if(t0 > t0t1[0]) {
			m_bElemIsClipped = true;
			t0t1[0] = t0;
		}
		if(t1 < t0t1[1]) {
			m_bElemIsClipped = true;
			t0t1[1] = t1;
		}

		// Returns the field, so a clip recorded by an earlier call also yields true.
		return m_bElemIsClipped;

	}




// Constructor:

	/**
	* Constructs a geometry for a given dimension.
	*/
	public PvGeometry(int dimension) {
		super(dimension);
		// OS id 0 gets a smaller default string box.
		if(PsConfig.getOSId() == 0){
			m_defWidthString = 30;
			m_defHeightString = 25;
		} else{
			m_defWidthString = 90;
			m_defHeightString = 31;
		}

		m_widthString = m_defWidthString;
		m_heightString = m_defHeightString;

		m_dimTrans = 3;
		m_dimOfColors = 3;

		vtSrc1 = new PdVector(m_dim+1);
		vtSrc = new PdVector(m_dim);
		vtMod1 = new PdVector(m_dimTrans+1);

		setMaxSizeElements(6);

		m_vtSrc = new PdVector(m_dim);
		m_vtMod = new PdVector(m_dimTrans);
		m_vtTipMod = new PdVector(m_dimTrans);
		m_vt = new PdVector(m_dimTrans+1);

		// enable front and back face visibility by default
		m_bShowBackface = true;
		m_bShowDepthcue = true;
		m_bShowEdgeOnce = true;
		m_bIsClippable = true;
		m_bEnableClip = false;
		m_bEnableClipBounds = false;
		m_bEnableClipCamera = false;
		// Both planes start unbounded, so no vertex is clipped until they are set.
		m_clipFar = Double.NEGATIVE_INFINITY;
		m_clipNear = Double.MAX_VALUE;

		m_bEnableZBuffer = false;

		init();
	}

	/**
	* Set whether clipping with view camera.
	*/
	protected void setEnabledClipCamera(boolean mode) {
		// Does nothing when the mode is unchanged. The clip arrays stay allocated while either
		// bounds or camera clipping is on.
		if(m_bEnableClipCamera == mode)
			return;

		m_bEnableClipCamera = mode;
		assureClip(m_bEnableClipBounds || m_bEnableClipCamera);
	}

	/**
	* Set element tag.
	*/
	public void setTagElement(int iAbs, int tag) {
		 m_element[iAbs].setTag(tag);
		m_geometry.setTagElement(iAbs,tag);
	}


	/**
	* Untag vertex.
	*/
	public void clearTagVertex(int iAbs, int tag) {
		m_vertex[iAbs].clearTag(tag);
		m_geometry.clearTagVertex(iAbs,tag);
	}


}
