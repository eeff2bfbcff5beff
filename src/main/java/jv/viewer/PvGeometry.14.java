package jv.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

final class PvGeometry extends PgJvxSrc implements PvGeometryIf {

///////////////////////////////////////////////////////////////////////////////////////
// variables
///////////////////////////////////////////////////////////////////////////////////////

    protected PgGeometryIf  m_geometry=null;

    protected static int PS_ZOOM=1;

    private int m_offFac=1;

    //----------------------------------------------------------------------
    //Drawing functions, work for full PnTriangles as well as PnElements (EL)
    protected PdVector[] m_faceTextureBnd;
    protected PiVector[] m_faceDestBnd;
    protected float[][] m_colDestBnd;
    protected float[][] m_lightDestBnd;
    protected PiVector	m_bndIdentifier;

    private int m_imgWidth, m_imgHeight;
    protected int m_alpha;
    protected PiVector[] m_vertexTrans;
    private boolean      m_bShowSmoothShading, m_bShowSmoothLighting;
    private int          m_pixData[];    // pixel buffer
	protected Dimension  m_dispSize; 	// Size of the Display
    private boolean m_bShowCurrEdge = false;
    protected boolean    m_bShowTexture = false;
    private int          m_currElementCol=0xff000000;
    private static int m_colMark=0xfe000000;
	//directions
	private static int NNW=1;
	private static int NWW=2;
	private static int SWW=3;
	private static int SSW=4;
	private static int SSE=5;
	private static int SEE=6;
	private static int NEE=7;
	private static int NNE=8;
	// corner buffers used by drawLineThick
	private int [] xCorner = new int [4];
	private int [] yCorner = new int [4];

    //----------------------------------------------------------------------

	/**
	 * Fills a polygon into the pixel buffer: the boundary is discretized edge by edge,
	 * then the interior is drawn scanline by scanline between the left and right arcs.
	 */
	private void drawElementTexture_(int x[], int y[], int z[],
        int size, int[][] colors, float[][] light, PdVector[] tex) {

		int yMIN=0;
		boolean limitFlp;
		int xi0, yi0, xi1, yi1;
		int dir=0;
		int[] colData0=null, colData1=null;
		float[] lightData0=null, lightData1=null;
		PdVector texA=null, texB=null;
		int max=0;
		int initPt=0;

		// find the lowest point of the element ...
		yMIN=y[initPt];
		for (int i=1; i<size; i++) {
			// Ties on the smallest y go to the vertex whose successor has a larger y, so the walk
			// starts at the beginning of a rising edge.
			if ((y[i]<yMIN) || ((y[i]==yMIN)&&(y[(i+1)%size]>y[i]))) {
				yMIN=y[i];
				initPt=i;
			}
		}

		xi0=x[initPt];
		yi0=y[initPt];
		xi1=x[(initPt+1)%size];
		yi1=y[(initPt+1)%size];
        int lastX = x[(initPt + size - 1) % size];
        int lastY = y[(initPt + size - 1) % size];

        // Twice the signed area of the triangle formed by the start vertex and its next and
        // previous neighbours. For start (0,0), next (2,1) and previous (-1,2) it gives 2*2 +
        // (-1)*(0-1) - 1*0 = 5, so limitFlp is false. A negative value flips every left and right
        // test below.
        limitFlp=((xi1*(lastY-yi0)+lastX*(yi0-yi1)-(lastY-yi1)*xi0)<0);
		// ... test orientation of the polygon

		m_bndIdentifier.setEntry(0, 0);

	 for (int i=0; i<size; i++) {

	    int idx0 = (initPt + i)%size;
	    int idx1 = (idx0+1)%size;

	    boolean limits, oppLimits;
		if (limitFlp) {
            limits = x[idx1] < x[idx0];
            oppLimits = x[idx1] > x[idx0];
		} else {
        	limits = x[idx1] > x[idx0];
        	oppLimits = x[idx1] < x[idx0];
		}

    	xi0=x[idx0];
		yi0=y[idx0];
		xi1=x[idx1];
		yi1=y[idx1];

		int dx = xi1-xi0;
		int dy = yi1-yi0;

		if ( Math.abs(dx)<Math.abs(dy) ) {
			if ((limitFlp&&(xi0>xi1))||
				((!limitFlp)&&(xi0<xi1))) {

				if ((limitFlp&&(yi0>yi1))||
				((!limitFlp)&&(yi0<yi1))) dir=NEE;
				else dir=NWW;
			}
			else {
				if ((limitFlp&&(yi0<yi1))||
				((!limitFlp)&&(yi0>yi1))) dir=SWW;
				else dir=SEE;
			}
		}
		else {
			if ((limitFlp&&(xi0>xi1))||
			((!limitFlp)&&(xi0<xi1))) {
				if ((limitFlp&&(yi0>yi1))||
				((!limitFlp)&&(yi0<yi1))) dir=NNE;
				else dir=NNW;
			}
			else {
				if ((limitFlp&&(yi0<yi1))||
				((!limitFlp)&&(yi0>yi1))) dir=SSW;
				else dir=SSE;
			}
		}

        // Vertex colors, light and texture are read only in their mode, so these arrays may be
        // null otherwise.
        if((m_bShowSmoothShading)) {
			colData0 = colors[idx0];
        	colData1 = colors[idx1];
        }
		if((m_bShowSmoothLighting)) {
			lightData0 = light[idx0];
        	lightData1 = light[idx1];
		}
        if((m_bShowTexture)) {
        	texA=tex[idx0];
        	texB=tex[idx1];
        }

	    // max carries the running number of boundary points across edges; each call appends to the
	    // shared buffers and returns the new total.
	    max = discretizeBndEdge(xi0, yi0, z[idx0], xi1, yi1, z[idx1], colData0, colData1, m_colDestBnd, lightData0, lightData1, m_lightDestBnd, texA, texB, m_faceTextureBnd, m_faceDestBnd, max, m_bShowCurrEdge, limits, oppLimits, limitFlp, dir);

        // A failed edge abandons the whole element, so nothing is filled.
        if (max==-1) return; //edge discretization failed
	}

	if (max==0) return; //empty line or single point

	// Each pass advances iL by one. For example, max=10 gives 6 passes, about half the boundary
	// plus one.
	int n8=(int) ((max+2)/2.);
	int iL=0;
	int iR=0;
	int yL1=-1, zL1=0;
	int yR1=0, zR1=0;
    int xMd, xMd1;

	// drop a doubled last point on the bottom row ...
	if ( (m_faceDestBnd[max-1].m_data[1] == m_faceDestBnd[0].m_data[1]) && (m_faceDestBnd[max-1].m_data[1] == m_faceDestBnd[max-2].m_data[1]) ) {
		//both x's on one floor
		if ( Math.abs( (m_faceDestBnd[max-1].m_data[0]-m_faceDestBnd[0].m_data[0]) )
		     <= Math.abs( (m_faceDestBnd[max-2].m_data[0]-m_faceDestBnd[0].m_data[0]) ) ) {
			max--; // jump the double point ...

		}
	}

	// decide: start with arch left or right ...
	if (m_faceDestBnd[max-1].m_data[1]==m_faceDestBnd[0].m_data[1]) iR=max-1;

	// determine the next point ....
	if (m_faceDestBnd[0].m_data[1]==m_faceDestBnd[1].m_data[1]) {
		if (m_faceDestBnd[max-1].m_data[1]==m_faceDestBnd[0].m_data[1]) {
			 // avoid right angle by accessing second element
			 if ( Math.abs( (m_faceDestBnd[max-1].m_data[0]-m_faceDestBnd[0].m_data[0]) )
		     <= Math.abs( (m_faceDestBnd[max-1].m_data[0]-m_faceDestBnd[1].m_data[0]) ) ) iL=1;
		}
		else iL=1;
	}

	// iL walks forward from the start of the boundary list and iR walks backward from its end, so
	// each pass spans one row between the two arcs.
	for (int n7=0; n7<n8; n7++) {

		int colM0=0, colM1=0;
        xMd=m_faceDestBnd[iL].m_data[0];
        if (!(m_bShowCurrEdge)) {
            colM0=m_faceDestBnd[iL].m_data[3];
        }
		// skip points on rows already drawn
		if (m_faceDestBnd[iL].m_data[1]<=yL1 || m_faceDestBnd[iL].m_data[1]<0) {
			iL++;
			continue;
		}
		yL1=m_faceDestBnd[iL].m_data[1];
		// Rows below 0 were already skipped, so this break fires once the left arc leaves the
		// image.
		if (yL1<0 || yL1>=m_imgHeight) break;
		zL1=m_faceDestBnd[iL].m_data[2];

		while (m_faceDestBnd[iR].m_data[1]<yL1 && 0<iR) iR--;

		if (iR<0) break;

        xMd1=m_faceDestBnd[iR].m_data[0];
        if (!(m_bShowCurrEdge)) {
            colM1=m_faceDestBnd[iR].m_data[3];
        }
		yR1=m_faceDestBnd[iR].m_data[1];
		zR1=m_faceDestBnd[iR].m_data[2];

        // change the next limit ...
        if (yR1<0 || yR1>=m_imgHeight) yR1=yL1;
        // A right point outside the image or display takes the left row, so the scanline stays
        // horizontal.
        if (yR1<0 || yR1>=m_dispSize.height) yR1=yL1;

        if (m_bShowTexture) {
        drawScanline(xMd, yL1, zL1, xMd1, yR1, zR1, m_colDestBnd[iL], m_colDestBnd[iR], m_lightDestBnd[iL], m_lightDestBnd[iR], m_faceTextureBnd[iL].m_data, m_faceTextureBnd[iR].m_data, colM0, colM1 );
        } else {
        drawScanline(xMd, yL1, zL1, xMd1, yR1, zR1, m_colDestBnd[iL], m_colDestBnd[iR], m_lightDestBnd[iL], m_lightDestBnd[iR], null, null, colM0, colM1);
        }

        iL++;
        if (iR==0) iR=max-1;
        else iR--;
	}

	// restore the alpha of boundary pixels still carrying the mark color
	int _count = m_bndIdentifier.getEntry(0);
	// Pixels whose top byte still equals m_colMark get the element alpha and keep their RGB. For
	// example, 0xfe336699 becomes 0xff336699 when m_alpha is 0xff000000.
	for (int k=1;k<_count;k++)
	{
		int idx = m_bndIdentifier.m_data[k];
		if ((m_pixData[idx]&0xff000000) == m_colMark)
			m_pixData[idx] = m_alpha | (m_pixData[idx]&0x00ffffff);
	}
}

///////////////////////////////////////////////////////////////////////////////////////
// protected methods
///////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Computes a curve parallel to the given polyline at the given distance.
	 * Returns false for edges shorter than the distance or for nearly degenerate angles.
	 */
	protected boolean getParallelCurve(
		int xNew[], int yNew[],
		int x[], int y[],
		int size,
		double distance,
		boolean closed,
		boolean left){

		double ny=0, nx=0, phi1=0, dx=0, dy=0, dxy=0;
		double ab=0, epsK=0.2;
		double[] edgeAngle;
		double[] ptAngle;
		int i=0;

		// An open curve has size-1 edges; a closed one adds the edge from the last point back to
		// the first.
		int loops=size-1;
		if (closed) loops++;

		edgeAngle=new double[loops];
		ptAngle=new double[size];

		for (i=0; i<loops; i++) {
			edgeAngle[i]=0;
			dx=x[(i+1)%size]-x[i];
			// y is negated because screen y grows downward, so the angles run counterclockwise on
			// screen.
			dy=y[i]-y[(i+1)%size];

			// omit short edges ... !!!
			if ((Math.abs(dx)+Math.abs(dy))<Math.abs(distance)) return false;

			if (x[(i+1)%size]==x[i]) {
				if (dy>0) edgeAngle[i]=(Math.PI/2.);
				else edgeAngle[i]=(-Math.PI/2.);
			} else {
				// atan only covers (-pi/2, pi/2), so a leftward edge is shifted by pi into the
				// correct half plane.
				edgeAngle[i]=Math.atan(dy/dx);
				if (x[(i+1)%size]<x[i]){
					if (dy>0) edgeAngle[i]+=Math.PI;
					else edgeAngle[i]-=Math.PI;
				}
			}

			// Angles are normalised into [0, 2pi); for example, -pi/4 becomes 7pi/4.
			if (edgeAngle[i]>=0.) edgeAngle[i]=edgeAngle[i];
			else edgeAngle[i]=2*Math.PI+edgeAngle[i];
		}

		if ((closed)&&size>2) {
			for (i=0; i<size; i++) {
				// The vertex direction is the mean of the two adjacent edge angles, turned by
				// -pi/2.
				ptAngle[i]=( edgeAngle[(i-1+size)%size] +
				edgeAngle[i] -Math.PI)/2.;

				ab=Math.abs(edgeAngle[(i-1+size)%size]-edgeAngle[i]);
				// Near-collinear corners and reversals within 0.2 rad are rejected, because the
				// offset there would grow without bound.
				if ((ab<epsK)||
				(Math.abs(ab-Math.PI)<epsK)||
				(Math.abs(ab-2*Math.PI)<epsK)||
				(Math.abs(ab-3*Math.PI)<epsK)) return false;
				// Once the angle difference reaches pi, the mean points to the other side, so it
				// is turned by pi.
				if (Math.abs(ab)>=Math.PI) ptAngle[i]+=Math.PI;
			}
		} else {

			for (i=1; i<size-1; i++) {
				ptAngle[i]=( edgeAngle[i-1] +
				edgeAngle[i] -Math.PI)/2.;
				ab=Math.abs(edgeAngle[i-1]-edgeAngle[i]);
				if ((ab<epsK)||
				(Math.abs(ab-Math.PI)<epsK)||
				(Math.abs(ab-2*Math.PI)<epsK)||
				(Math.abs(ab-3*Math.PI)<epsK)) return false;
				if (ab>=Math.PI) ptAngle[i]+=Math.PI;
			}

			ptAngle[0]=(edgeAngle[0] -Math.PI/2);
			ptAngle[size-1]=(edgeAngle[size-1] -Math.PI/2);
		}

		for (i=0; i<size; i++) {
			nx=Math.sin(ptAngle[i]);
			ny=Math.cos(ptAngle[i]);
			dxy=distance;
			ab=(edgeAngle[(i-1+size)%size]-edgeAngle[i])/2.;
			// phi1 is half the corner angle. Dividing by its sine keeps both offset edges at the
			// given distance: a right angle gives sin(pi/4)=0.707 and an offset of 1.41 times the
			// distance.
			phi1=Math.min(Math.PI/2.-ab, Math.PI/2.+ab);

			// Below a sine of 0.2 the distance is left unscaled, which caps the growth at five
			// times.
			if (Math.abs(Math.sin(phi1))>epsK)
				dxy/=Math.abs(Math.sin(phi1));
			if (left)	{
				xNew[i]=(int) (x[i]-(dxy*ny));
				yNew[i]=(int) (y[i]+(dxy*nx));
			} else {
				xNew[i]=(int) (x[i]+(dxy*ny));
				yNew[i]=(int) (y[i]-(dxy*nx));
			}
		}

		return true;
	}

///////////////////////////////////////////////////////////////////////////////////////
// public methods
///////////////////////////////////////////////////////////////////////////////////////

  /**
   * set several label colors
   */

  public void setLabelColors(Color colors[]) {
	int i=0;

	// At least seven colors are required; only the first seven are taken, by reference.
	if (colors==null || colors.length<7) {
	  PsDebug.warning("missing font colors");
	  return;
	}

	while (i<7) {
	  m_labelColor[i]=colors[i];
	  i=i+1;
	}
  }

  /**
   * Set vertex normal size
   * this is a global scaling factor which changes the length of all vertex normals
   * the scaling factor can be positive and negative or zero
   * values above 1 are mapped to 2*value-1
   * @param value the new size factor
   */
  public void setGlobalVertexNormalSize(double value) {
	m_globalVertexNormalSize=value;
	// For example, 3 becomes 5; values up to 1 stay unchanged, so the mapping is continuous at 1.
	if (m_globalVertexNormalSize>1) m_globalVertexNormalSize=2*value-1;
  }

  /**
   * Set edge size
   * this is a global scaling factor which changes the length of all edges
   * the scaling factor can be positive and negative or zero
   * values above 1 are mapped to 2*value-1
   * @param value the new edge size factor
   */
  public void setGlobalEdgeSize(double value) {
	m_globalEdgeSize=value;
	if (m_globalEdgeSize>1) m_globalEdgeSize=2*value-1;
  }

  /**
   * Set element normal size
   * this is a global scaling factor which changes the length of all element normals
   * the scaling factor can be positive and negative or zero
   * values above 1 are mapped to 2*value-1
   * @param value the new size factor
   */
  public void setGlobalElementNormalSize(double value){
	m_globalElementNormalSize=value;
	if (m_globalElementNormalSize>1) m_globalElementNormalSize=2*value-1;
  }

  public void setTagVertex(int index, int tag) {
  	// The tag goes to both the local vertex and m_geometry; m_geometry must be non-null here.
  	m_vertex[index].setTag(tag);
  	m_geometry.setTagVertex(index, tag);
  }

  protected int addGeometryVertex(PdVector v) {
	setNumVertices(m_numVertices+1);
	setVertex  (m_numVertices-1, v);

  	// The returned index comes from m_geometry, not from the local vertex array.
  	return m_geometry.addVertex(v);
  }

	/** Set modelling matrix to transform geometry given in object coordinates into world coordinates.
	 * @param trans complete transformation matrix including translation rotation, scaling.
	 */
	public void setModelMatrix (PdMatrix trans) {
	  super.setModelMatrix(trans);
	  // m_geometry may still be null here, so the matrix is forwarded only when it exists.
	  if(m_geometry != null) {
	  	m_geometry.setModelMatrix(trans);
	  }
	}

	/** Set ambient matrix to transform geometry given in world coordinates
	 * relative to some ambient world coordinate system.
	 * @param trans affine transformation matrix including translation and rotation (no scale).
	 * @param inverse inverse of affine transformation matrix.
	 */
	public void setAmbientMatrix (PdMatrix trans, PdMatrix inverse) {
	  super.setAmbientMatrix(trans, inverse);
	  if(m_geometry != null) {
	  	m_geometry.setAmbientMatrix(trans, inverse);
	  }
	}

	/**
	 * Set a new PiVector of polygons and recompute the number of polygon edges.
	 * @param polygons array of new polygons
	 */
	public void setPolygons(PiVector[] polygons) {
		super.setPolygons(polygons);
		// The edge count depends on the polygons and must be recomputed whenever they are
		// replaced.
		computeNumPolygonEdges();
	}

 /**
   * Set global polygon size
   * this is a global scaling factor which changes the length of all polygons
   * the scaling factor can be positive and negative or zero
   * @param size the new size factor
   */
  public void setGlobalPolygonSize(double size) {
	m_globalPolygonSize = size;
  }


	/**
	 * Set global polygon normal size
	 * this is a global scaling factor which changes the length of all polygon normals
	 * the scaling factor can be positive and negative or zero
	 * values above 1 are mapped to 2*size-1
	 * @param size the new size factor
	 */
  public void setGlobalPolygonNormalSize(double size){
	m_globalPolygonNormalSize = size;
		if (m_globalPolygonNormalSize>1)
			m_globalPolygonNormalSize=2*size-1;
	}

	/** Tags every polygon which has at least one transformed vertex
	  * inside the selection rectangle.*/
	protected void tagPolygons(Rectangle rect) {
		int big   = getNumPolygons();
		if(big == 0)	// No polygons
			return;
	
		for (int i=0; i<big; i++) {
			int size = m_polygon[i].getSize();
			for (int j=0; j<size; j++) {
				int k = m_polygon[i].m_data[j];
				// m_vertexTrans must already hold the screen positions, indexed like the polygon
				// vertices. Tags are only set here, never cleared.
				if (rect.contains(m_vertexTrans[k].m_data[0], m_vertexTrans[k].m_data[1])) {
					m_polygon[i].setTag(1);
					m_geometry.setTagPolygon(i, 1);
				   	// if any vertex of the polygon is in the given rectangle,
					// we get out to test another polygon
					break;
				}
			}
		}
	}


	/**
	 * draw a vector tip in the color for real or vitual drawing
	 * @ param g graphics area to draw on
	 * @ param width the width of the vector
	 * @ param p0x, p0y starting points of the vector
	 * @ param p1x, p1y end points of the vector
	 * @ param (the length of the vector scales also the length of the arrow)
	 */

	private void drawVectorTipAny(Graphics g, int width, int p0x, int p0y, int z0,
									int p1x, int p1y, int z1, boolean realColors,Color color) {
	  double a=p1x-p0x, b=p1y-p0y, c=z1-z0;
	  double rr=a*a+b*b;
	  double factor=1.;
	  double hh=width+4*m_offFac;

	  // Integer deltas make rr<1 mean a zero-length vector, which gets no tip.
	  if (rr<1) return;
	  if ((width>3)&&(m_offFac>1)) hh=width+4*m_offFac*0.8;

	  // The tip length is 2*hh/pi*atan(rr/50/offFac^2), which approaches hh for long vectors and
	  // shrinks for short ones. In virtual mode atan(8) gives a fixed 0.92*hh; for example, width
	  // 1 and offFac 1 give hh=5 and a tip about 4.6 long.
	  if (realColors)  factor=2*hh/Math.PI/Math.sqrt(rr)*Math.atan(rr/50./m_offFac/m_offFac);
	  else factor=2*hh/Math.PI/Math.sqrt(rr)*Math.atan(8);

	  a=(int) (factor*a);
	  b=(int) (factor*b);
	  c=(int) (factor*c);

	  // The two barbs are the reversed direction rotated by plus and minus 45 degrees and scaled
	  // by sqrt(2).
	  drawLineAny(g, width, p1x, p1y, z1, p1x+(int) (-a+b), p1y+(int) (-a-b), z1-(int) c, color, width>3*m_offFac);
	  drawLineAny(g, width, p1x, p1y, z1, p1x+(int) (-a-b), p1y+(int) (a-b), z1-(int) c, color, width>3*m_offFac);
	}


	/**
	 * draw an element into the z-buffer with the given element color;
	 * smooth shading and lighting are switched off while no vertex data is given
	 */

	private boolean drawElementZBuffer(int[] x, int[] y, int[] z, int size,
		int[][] colors, int color, float[][] light, PdVector[] tex) {

		// The element color always takes the current alpha, replacing its own top byte.
		m_currElementCol=m_alpha | (color & 0xffffff);

		boolean b=m_bShowSmoothShading;
		// Smooth modes are switched off while their data is missing and restored afterwards, so
		// the caller's flags persist.
		if (colors==null) m_bShowSmoothShading=false;
		boolean b2=m_bShowSmoothLighting;
		if (light==null) m_bShowSmoothLighting=false;

		drawElementTexture_(x, y, z, size, colors, light, tex);

		m_bShowSmoothLighting=b2;
		m_bShowSmoothShading=b;

		return true;
	}

	/**
	 * draw an fat line
	 * @ param g graphics area to draw on
	 * @ param width the width of the line
	 * @ param p0x, p0y starting points of the line
	 * @ param p1x, p1y end points of the line
	 * @ param realColors also draw round caps at both ends
	 */

	protected void drawLineThick(Graphics g, int width, int p0x, int p0y,
		int p1x, int p1y, boolean realColors) {

	  float v1x=p1x-p0x, v1y=p0y-p1y;
	  float b=0, dx=0, dy=0;
	  b=(float) Math.sqrt(v1x*v1x+v1y*v1y);
	  // Coincident endpoints avoid a division by zero but give a degenerate polygon.
	  if (b<1e-10) b=1.f;

	  // (dx,dy) is the half-width normal. For p0=(0,0), p1=(10,0) and width 4 it is (0,-2), giving
	  // corners at y=2 and y=-2.
	  dx=(width/2.f *(v1y/b));
	  dy=(width/2.f *(-v1x/b));

	  // These corner buffers are shared fields, so concurrent calls would overwrite each other.
	  xCorner[0] = ((int) (p0x +dx));
	  xCorner[1] = ((int) (p1x +dx));
	  xCorner[2] = ((int) (p1x -dx));
	  xCorner[3] = ((int) (p0x -dx));

	  yCorner[0] = ((int) (p0y -dy));
	  yCorner[1] = ((int) (p1y -dy));
	  yCorner[2] = ((int) (p1y +dy));
	  yCorner[3] = ((int) (p0y +dy));

	  g.fillPolygon(xCorner, yCorner, 4);

	  if (realColors) {
		int center=(int) (width/2.f);
		// The caps are PS_ZOOM pixels narrower than the line width.
		g.fillOval(p0x-center, p0y-center, width-PS_ZOOM, width-PS_ZOOM);
		g.fillOval(p1x-center, p1y-center, width-PS_ZOOM, width-PS_ZOOM);
	  }
	}

	protected void clearMIS() {
		// delete memory image source if existing ...
  		m_imgWidth=0;
  		m_imgHeight=0;
  		m_pixData=null;
	}
}
