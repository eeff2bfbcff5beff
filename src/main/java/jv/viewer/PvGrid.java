package jv.viewer;

import java.awt.Color;

import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;

/**
 * The class PvGrid is an implementation of a grid of
 * lines in 3D space.
 * It derives from the utility geom project PgJvxSrc.
 * Once it is compute()'ed the grid will be set up as
 * defined by its grid parameters, i.e. by the extremal
 * values in u and v direction and by the number of lines.
 */
public final class PvGrid extends PgJvxSrc {

//___________________________________________________________________ Variables
	/**
	 * Minimal parameter value in u direction.
	 */
	private double  m_uMin = -20.;

	/**
	 * Minimal parameter value in v direction.
	 */
	private double  m_vMin = -20.;

	/**
	 * Maximal parameter value in u direction.
	 */
	private double  m_uMax =  20.;

	/**
	 * Maximal parameter value in v direction.
	 */
	private double  m_vMax =  20.;

	/**
	 * Number of grid lines in u direction.
	 */
	private int     m_numULines = 21;

	/**
	 * Number of grid lines in v direction.
	 */
	private int     m_numVLines = 21;

	/**
	 * Origin of the grid as 3D point.
 	 */
    protected PdVector   m_origin;

	/**
	 * Axis of grid in u direction.
  	 */
    protected PdVector   m_uDir;

	/**
	 * Axis of grid in v direction.
 	 */
    protected PdVector   m_vDir;

	/**
	 * Normal of grid surface.
 	 */
    protected PdVector   m_normal;

//__________________________________________________________________________ Constructors
	/**
	 * Constructor for grid generating x-y plane.
	 */
	public PvGrid(int capacity) {
		super(capacity);
		m_origin = new PdVector(0.,0.,0.);
		m_uDir = new PdVector(1.,0.,0.);
		m_vDir = new PdVector(0.,1.,0.);
		m_normal = new PdVector(0.,0.,1.);
		init();
	}

//_______________________________________________________________________ Methods
	/**
	 * Initialize the Grid. Define the default appearance and minimum state.
	 */
	public void init(){
		super.init();
		// Set minimum properties.
		setState(151, true);
		setGlobalVertexColor (Color.blue);
		setGlobalEdgeColor   (new Color(161,161,161));
		setGlobalElementColor(Color.white);
		showElements(false);
		// Compute geometry.
		compute();
	}

	/**
	 * Compute a flat grid.
	 */
 	public void compute(){
 		// Generate topology.
 		setNumVertices(m_numULines*m_numVLines);
 		// Generate vertices and vertex normals.
		double   uMin   = m_uMin;
		double   vMin   = m_vMin;
		// With the default range -20 to 20 and 21 lines, each step is 40/20 = 2 units; fewer than
		// 2 lines gives a division by zero and infinite or NaN steps.
		double   uDelta = (m_uMax-m_uMin)/(m_numULines-1.);
		double   vDelta = (m_vMax-m_vMin)/(m_numVLines-1.);
		double   u,v;
		// Vertices are numbered row by row, v varying fastest, so vertex i = iu*m_numVLines + iv,
		// matching the quadrilateral connectivity built below.
		for (int iu=0, i=0; iu<m_numULines; iu++) {
			u = uMin+uDelta*iu;
			for (int iv = 0; iv<m_numVLines; iv++, i++) {
				v = vMin+vDelta*iv;
 				// Each vertex is origin + u*uDir + v*vDir, so the grid lies in the plane spanned
 				// by the two axes, which need not be orthogonal.
 				for (int j = 0; j<m_dim; j++)
 					m_vertex[i].m_data[j] = m_origin.m_data[j] + u*m_uDir.m_data[j] + v*m_vDir.m_data[j]; 
 			}
 		}
		makeQuadrConn(m_numULines, m_numVLines, false, false);

 		// Generate normals.
 		assureVertexNormals();
 		// All vertex normals get the same constant, since the grid is flat.
 		PdVector.setConstant(m_vertexNormal, m_normal);
 	}

}
