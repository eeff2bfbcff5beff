package jv.geom;

import java.awt.Color;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.project.PvPickEvent;
import jv.vecmath.P_Vector;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuData;
import jv.vecmath.PuVectorGeom;

/**
 * Polygon whose vertices are connected in the order of their indices.
 * Derived from a PgPointSet, special attributes are edges, edge colors,
 * edge normals and edge sizes.
 * Edges are computed implicitly from the number of vertices; if the polygon
 * is closed an additional edge connects the last vertex with the first one.
 * If colors or normals of edges are not assigned, the global color
 * or normal settings of the polygon are used instead.
 */
public class PgPolygon extends PgPointSet  {

/**
 * Type definition of 'Normal' vertex normals.
 * @see PgPolygon#makeVertexNormals()
 */
public final static int NORMAL		  = 100;
/**
 * Type definition of 'BiNormal' vertex normals.
 * @see PgPolygon#makeVertexNormals()
 * @see PgPolygon#makeBiNormals()
 */
public final static int BINORMAL	  = 101;
/**
 * Type definition of 'OffsetNormal' vertex normals.
 * @see PgPolygon#makeVertexNormals()
 * @see PgPolygon#makeOffsetNormals()
 */
public final static int OFFSET_NORMAL = 102;
/**
 * Type definition of 'CurvatureNormal' vertex normals.
 * @see PgPolygon#makeVertexNormals()
 * @see PgPolygon#makeCurvatureNormals()
 */
public final static int CURVATURE_NORMAL = 103;

    /** Maximum number of allocated edges. */
	protected int     m_maxNumEdges;

    /** Number of edges. */
	protected int     m_numEdges;

    /** Indices of edges, edges are oriented. The edge array is
     * auto computed from the number of vertices.
     * If m_bClosed == false then 0-->1 ... (N-2)-->(N-1) are stored.
     * If m_bClosed == true then additionally (N-1)-->0 is the closing edge.
     */ 
	private PiVector m_edge[];

    /** List of colors for each edge. */ 
	protected Color  m_edgeColor[];

    /** List of normal vectors for each edge. */ 
	protected PdVector m_edgeNormal[];

    /** Sizes of polygons. */ 
	protected PdVector m_edgeSize;

    /** Flags to show sizes. */ 
	protected boolean m_bShowEdgeSizes;

    /** Indicates whether this polygon is closed. */ 
	protected boolean m_bClosed;

    /** Indicates whether polygons are shown. */ 
	protected boolean m_bShowEdges;

    /** Indicates whether tagged polygons are shown. */ 
	protected boolean m_bShowTaggedEdges;

    /** Indicates whether polygons shall show their labels. */ 
	protected boolean m_bShowEdgeLabels;

    /** Indicates whether the start of polygons shall be shown by some arrow. */ 
	protected boolean m_bShowPolygonStartArrow;

    /** Indicates whether the end of polygons shall be shown by some arrow. */ 
	protected boolean m_bShowPolygonEndArrow;

    /** Indicates whether polygon colors are used. */ 
	protected boolean m_bShowEdgeColors;

    /** Global polygon color relevant if edge color flag is not set. */ 
	protected PdColor m_globalEdgeColor;

    /** Global polygon tag color. */ 
	protected PdColor m_globalEdgeTagColor;

    /** Global polygon size relevant if polygon size flag is not set. */ 
	protected PuDouble m_globalEdgeSize;

    /** Indicates whether polygon normals are shown. */ 
	protected boolean m_bShowEdgeNormals;

    /** Indicates whether polygon normals are shown by geometric arrows. If not, by linear lines. */ 
	protected boolean m_bShowEdgeNormalArrow;

    /** Global polygon normal length. */ 
	protected PuDouble m_globalEdgeNormalLength;

    /** Global polygon normal size. */ 
	protected PuDouble m_globalEdgeNormalSize;

    /** Global polygon normal arrow or line color. */ 
	protected PdColor m_globalEdgeNormalColor;

    /** Indicates whether smooth lighting should be used. */ 
	protected boolean m_bShowSmoothLighting;

    /** Indicates whether color values are generated between pairs of vertex colors. */ 
	protected boolean m_bShowSmoothEdgeColors;

    /** Indicates whether edge colors are induced from vertex colors. */ 
	protected boolean m_bInduceEdgeFromVertexColors;
/**
 * Default constructor.
 */
public PgPolygon() {
	this(3);
}
/**
 * Constructor with maximum number of vertices.
 */
public PgPolygon(int max_num_vertices) {
	// The superclass sizes vertex storage first; edge storage starts empty and grows through
	// setNumEdges once vertices are counted.
	super(max_num_vertices);

    setType(31);
    m_geomItem.addElement("Polygon");

    setDimOfSimplex(1);	// This polygon is a 1-manifold unless explicitly reset.
    
    // Allocate edges.
    m_edge = new PiVector[0];

	m_globalEdgeColor	  = new PdColor(PsConfig.getMessage(24023), this);
	m_globalEdgeTagColor  = new PdColor(PsConfig.getMessage(24024), this);
	m_globalEdgeSize 	  = new PuDouble(PsConfig.getMessage(24025), this);
	m_globalEdgeNormalLength = new PuDouble(PsConfig.getMessage(24045), this);
	m_globalEdgeNormalSize 	 = new PuDouble(PsConfig.getMessage(24046), this);
	m_globalEdgeNormalColor  = new PdColor(PsConfig.getMessage(24323), this);

    // init() runs only for an exact PgPolygon so a subclass can finish its own fields before
    // calling init() itself; otherwise init would run on a half-built subclass.
    if(getClass() == PgPolygon.class) {
        init();
    }
}
/**
 * Perform a triangulation of the polygon.
 * The triangulation is performed only for polygons with number of vertices >= 3.
 * The method uses PgUtil.triangulate.
 * @return array of triangle vertex indices {numTriangles,3}.
 */
public PiVector[] triangulate() {
	if(m_numVertices < 3) {
		PsDebug.warning("number of vertices < 3");
		return null;
	}
	PiVector trias[] = PgUtil.triangulate(m_vertex, m_numVertices);
	if(trias == null) {
		PsDebug.warning("triangulation failed");
		return null;
	}
	return trias;
}
/**
 * Compute the intersection of a line with the segments of this polygon in 2D or 3D.
 * The segment with the smallest distance to the line is taken.
 * @return pick event of the intersection, or null if none is found.
 */
public PvPickEvent intersectionWithLine(PdVector vb, PdVector vdir) {
	if((m_dim != 2) && (m_dim != 3)) {
		return null;
	}
	// Run over all segments,
	// find segment with smallest distance to the view line.
	PdVector seg_vector = new PdVector(m_dim);
	PdVector seg_dir_cp = new PdVector(m_dim);
	double ln_dist;
	int    ct_pos=-1, el_pos=-1, surf_pos=-1;
	double dist_ln=Double.MAX_VALUE; 
	double dist_cp=Double.MAX_VALUE; 
	double dist_ct=Double.MAX_VALUE; 
	double hor_dist=Double.MAX_VALUE;
	PdVector intertion = new PdVector(3);
	PdVector corr_inter = (m_dim==2)?new PdVector(2):intertion;
	PdVector closest_pt = new PdVector(3);
	PdBary baryc = new PdBary(2);
	PdBary baryc_ag = new PdBary(2);
	final double tol = 0.1;
	PdVector polyg_vertex[], p0=null, p1=null;
	if(m_dim == 2) {
		p0 = new PdVector(3);
		p1 = new PdVector(3);
	}
	PdVector seg_dir = null;

	if(m_dim == 2) {
		seg_dir = new PdVector(3);
	}
	
	// The view direction is normalized in place, so the caller's vector is modified.
	vdir.normalize();
	polyg_vertex = m_vertex;
	// Segments run from vertex i-1 to i only, so the closing edge of a closed polygon is never
	// tested.
	for(int simplex_no = 1; simplex_no < m_numVertices; simplex_no++) {
		seg_vector.sub(polyg_vertex[simplex_no], polyg_vertex[simplex_no-1]);
		if(seg_vector.sqrLength()<1.e-10) {
			// skip degenerated segment
			continue;
		}
		// In 2D the segment is copied into 3-component vectors so it can be intersected with the
		// 3D view line; in 3D the vertices themselves are used without copying.
		if(m_dim == 2) {
			p0.copyArray(polyg_vertex[simplex_no-1]);
			p1.copyArray(polyg_vertex[simplex_no]);
			seg_dir.copyArray(seg_vector);
		} else {
			p0 = polyg_vertex[simplex_no-1];
			p1 = polyg_vertex[simplex_no];
			seg_dir = seg_vector;
		}
		seg_dir.normalize();
		double norm_dist = PuVectorGeom.distOfLineToLine(vb, vdir, p0, seg_dir);
		// A segment farther from the view line than the best hit so far is skipped; ties are
		// accepted and the later segment wins.
		if(norm_dist > hor_dist) {
			continue;
		}
		ln_dist = PuVectorGeom.intersectionOfLineAndLine(
							intertion, vb, vdir, p0, seg_dir);
		// Project to 2D.
		if(m_dim == 2) {
			corr_inter.m_data[0] = intertion.m_data[0];
			corr_inter.m_data[1] = intertion.m_data[1];
		}
		// Compute barycentric coordinates of intersection point.
		PdBary.getBary(baryc, intertion, p0, p1);
		// Check for point to be outside then take the closest end point.
		boolean isinap = baryc.isInside();
		// A hit slightly outside the segment still counts when a barycentric weight is within 0.1
		// of 1, and it then snaps to that end point.
		if(isinap 
		   || (Math.abs(1.0-baryc.getEntry(0)) < tol) // As true barycentric
		   || (Math.abs(1.0-baryc.getEntry(1)) < tol) // As true barycentric
		){
			// Yes we have an intersection.
			hor_dist = norm_dist;
			dist_ln  = ln_dist;
			el_pos   = simplex_no;
			seg_dir_cp.copyArray(seg_vector);
			// ct_pos stays -1 for an interior hit and holds the vertex index only when the pick
			// snapped to an end point.
			ct_pos   = -1;
			if(isinap) {
				baryc_ag.copy(baryc);
				closest_pt.blend(baryc.getEntry(0), p0, baryc.getEntry(1), p1);
			} else {
				// Set closest_pt to one of the segment end points p0 or p1.
				if(Math.abs(1.0-baryc.getEntry(0)) < tol) {
					baryc_ag.setEntry(0, 1.0);
					baryc_ag.setEntry(1, 0.0);
					closest_pt.copyArray(p0);
					ct_pos = simplex_no-1;

				} else if(Math.abs(1.0-baryc.getEntry(1)) < tol) {
					baryc_ag.setEntry(0, 0.0);
					baryc_ag.setEntry(1, 1.0);
					closest_pt.copyArray(p1);
					ct_pos = simplex_no;
				}
			}
		}
	}

	if(el_pos == -1) return null;

    // Create a pick event for this vertex.
    PvPickEvent pick_event = new PvPickEvent(m_dim);
    pick_event.setGeometry(this);
    pick_event.setVertex     (closest_pt);
    pick_event.setDistance    (dist_ln);
    pick_event.setHorDistance (hor_dist);
    pick_event.setElementInd   (el_pos);
    pick_event.setElementSubInd(surf_pos);
    pick_event.setBary    (baryc_ag);
    pick_event.setVertexInd   (ct_pos);
    pick_event.setViewBase (vb);
    pick_event.setViewDir  (vdir);
    pick_event.setNormal(seg_dir_cp);
    
	return pick_event;
}
/**
 * Returns if polygon normals exist.
 */
public boolean hasEdgeNormals() {
	// Edge normals count as present only when the array is sized to the vertex capacity and the
	// first normal has unit length within 1e-10.
	if(m_edgeNormal != null
	   && m_edgeNormal.length == m_maxNumVertices) {
		if((m_edgeNormal.length > 0) && (Math.abs(m_edgeNormal[0].sqrLength() - 1.)>1.e-10)) {
			return false;
		}
		return true;
	} else {
		return false;
	}
}
/**
 * Remove polygon normals.
 */
public void removeEdgeNormals() {
	setEdgeNormals(null);
}
/**
 * Compute normal vectors on vertices.
 * This is identical with the call makeVertexNormals() with the only
 * difference that makeNormals() does not return a true value.
 * @see PgPolygon#makeVertexNormals()
 */
public void makeNormals() {
    makeVertexNormals();
}
/**
 * Compute normal vectors on vertices of type NORMAL with length one.
 * This is identical to the method makeNormals() with the only
 * difference that this method returns a true value.
 * <dl>
 * <dt>types:<dd>  
 * <dl>
 * <dt>PgPolygon.NORMAL:<dd>           computes a 'average normal' its length is 1.<p>
 * <dt>PgPolygon.BINORMAL:<dd>         takes the binormal, its length is 1. 
 * <dt>PgPolygon.OFFSET_NORMAL:<dd>    average with offset, normal's length is 1.
 * <dt>PgPolygon.CURVATURE_NORMAL:<dd> normal part to curvature with binormal.
 * </dl>
 */
public boolean makeVertexNormals() {
	makeNormals(NORMAL, 1.);
	return true;
}
/**
 * Compute normal vectors on vertices using different methods.
 * <I>type</I> is one of the constants {@link #NORMAL}, 
 * {@link #BINORMAL}, {@link #OFFSET_NORMAL}, {@link #CURVATURE_NORMAL},
 * <I>size</I> modifies the length of the resulting normals.
 * An existing normal at the first vertex is used as orientation reference.
 * Coincident vertices get the normal of the following vertex.
 * If all vertices coincide, the reference normal or the last coordinate axis is taken.
 */
public void makeNormals(int type, double size) {
    // At least two vertices and one edge are needed to form a tangent; otherwise existing normals
    // are left untouched.
    if(m_numVertices < 2 || m_numEdges == 0) {
        return;
    }

	PdVector last_normal= null;

	// A nonzero normal already stored at vertex 0 is kept as a reference so that recomputed
	// normals keep the previous orientation; it is cloned before assureVertexNormals may
	// reallocate the array.
	if(hasVertexNormals()) {
		PdVector vnml = getVertexNormal(0);
		if(vnml.length() > 1.e-10) {
			last_normal = (PdVector)vnml.clone();
		}
	} 
	
	// Make sure that normals are allocated.
	assureVertexNormals();

    PdVector tangent = new PdVector(m_dim);
    PdVector next_tangent = new PdVector(m_dim);
    PdVector normal = new PdVector(m_dim);
    PdVector vertex_n = new PdVector(m_dim);
    PdVector binormal = new PdVector(3);
    PdVector last_b = new PdVector(3);
    
    boolean  is_closed = isClosed();
    int vsize = getNumVertices();
    
    int start = 0;
    
    // Find the first vertex which does not coincide with the start vertex.
    int k = 1;
    int start_ind = getVertexInd(start);
	int next_ind;
    // Indices past the end wrap through getVertexInd, so k walks forward until a vertex differs
    // from vertex 0 by more than the 1e-10 squared length.
    do {
        next_ind = getVertexInd(k);	
    	tangent.sub(m_vertex[next_ind], m_vertex[start_ind]);
    } while(tangent.sqrLength() < 1.e-10 && ++k < vsize);
    // With no distinct vertex there is no tangent, so every vertex gets the reference normal or
    // the unit vector along the last axis.
    if(k >= vsize) {
        // All vertices coincide.
		if(last_normal != null) {
			normal.copyArray(last_normal);
		} else {
			normal.setEntry(m_dim-1, 1.);
		}
		PdVector.setConstant(m_vertexNormal, normal);
		return;
    }
    
    // Now there is a first tangent available.
    int end 	  = vsize-1;
    // A closed polygon walks once around and stops when it returns to the first distinct vertex k;
    // an open one stops at the last vertex.
    if(is_closed) {
        end = k;
    }
    tangent.normalize();
    // In 2D the normal is the tangent rotated in the plane, computed as a 3D cross product with
    // the z axis and then truncated back to two components.
    if(m_dim == 2) {
        // Take the orthogonal to upright vector in case of 2D.
        normal.setSize(3);
        normal.cross(new PdVector(0., 0., 1.), tangent);
        normal.setSize(2);
        normal.normalize();
        if(last_normal == null) {
            last_normal = (PdVector)normal.clone();
        } else {
            last_normal.copy(normal);
        }
    } else if((last_normal != null) && (PdVector.dot(last_normal, tangent)>1.e-10)) {
    	// Compute the part of the previous normal orthogonal to the tangent.
        last_normal.orthogonalPart(normal, tangent);
        normal.normalize();
    } else {
        normal.normalToVector(tangent);
    }

    // When only the last vertex differs from the leading run there is a single segment, so all
    // vertices share one normal.
    if(k >= vsize-1) {
		// Only the last vertex differs from the leading coincident vertices.
		PdVector.setConstant(m_vertexNormal, normal);
		return;
    }

    vertex_n.copy(normal);
    // last_b is the binormal of the previous segment; later binormals are compared with it to keep
    // a consistent side across turns.
    last_b.cross(tangent, normal);
    normal.setLength(size);

    // Start position of a run of coincident vertices, or -1.
    int  last = -1;
    boolean  has_coincident = false;
    // Indicates that normals of the vertices before the current one must still be set.
    boolean  fill_backward = false;
	// An open polygon must also fill the normals of the leading vertices before the first bend,
	// starting from index 0.
	if(!is_closed) {
        fill_backward = true;
	}
	boolean oriented = false;
	boolean first = true;
	int p = k;
	int cur_ind = next_ind;
	while(true) {
		// The first pass is skipped so the loop can start at p == end in the closed case, where
		// end equals k.
		if(!first && p == end) {
			if(!is_closed) {
				// Set normals of the trailing vertices of an open polygon.
				int t_first = (start == 0) ? 0 : start+1;
				if(t_first < vsize) {
					if(type == NORMAL) {
						vertex_n.setSize(3);
						vertex_n.cross(last_b, tangent);
						vertex_n.setSize(m_dim);
						vertex_n.setLength(size);
					} else if(type == BINORMAL) {
						vertex_n.copy(last_b);
						vertex_n.setLength(size);
					} else if(type == OFFSET_NORMAL) {
						vertex_n.setSize(3);
						vertex_n.cross(last_b, tangent);
						vertex_n.setSize(m_dim);
						vertex_n.setLength(size);
					} else if(type == CURVATURE_NORMAL) {
						vertex_n.setConstant(0.);
					}
					for(int t_pos=t_first; t_pos<vsize; t_pos++) {
						m_vertexNormal[getVertexInd(t_pos)].copy(vertex_n);
					}
					return;
				}
			}
			return;
		}
		first = false;
		int prev_p = p;
		// p advances modulo vsize, so a closed polygon wraps from the last vertex back to vertex
		// 0.
		p = (p+1) % vsize;
		int prev_ind = cur_ind;
		cur_ind = getVertexInd(p);
		next_tangent.sub(m_vertex[cur_ind], m_vertex[prev_ind]);
		// A zero-length step marks a duplicate vertex; its index is remembered in last so it later
		// receives the normal of the next real vertex.
		if(next_tangent.sqrLength() < 1.e-10) {
			// Skip vertices coinciding with the previous vertex.
			has_coincident = true;
			if(last == -1) {
				last = prev_p;
			}
			continue;
		}
		next_tangent.normalize();

		// Normal direction is given by the change of the tangents.
		normal.sub(next_tangent, tangent);
		if(!normal.normalize()) {
			// Straight continuation, the normal is set later.
			last = -1;
			fill_backward = true;
			continue;
		}

		// Orient the first computed normal along the reference normal.
		if(!oriented) {
			// Only the first bend is aligned with the reference normal; later bends follow by
			// binormal continuity instead.
			if((last_normal != null) && (PdVector.dot(last_normal, normal)<0.)) {
				normal.multScalar(-1.);
			}
			oriented = true;
		}

		binormal.cross(tangent, normal);
		if(type == NORMAL) {
			normal.setLength(size);
		} else if(type == BINORMAL) {
			normal.copy(binormal);
			normal.setLength(size);
		} else if(type == OFFSET_NORMAL) {
			// Dividing by cos(angle/2) lengthens offset normals at sharp turns, so offset curves
			// keep a constant distance. Example: a 90 degree turn gives size/cos(45deg), about
			// 1.414*size.
			normal.setLength(size/Math.cos(PdVector.angleWithOrientation(tangent, next_tangent, binormal)/2.));
		} else if(type == CURVATURE_NORMAL) {
			// The curvature normal scales with the turning angle in radians, so a straight vertex
			// would get length zero.
			normal.setLength(size*PdVector.angleWithOrientation(tangent, next_tangent, binormal));
		}

		// Invert direction if the binormal does not fit the last one.
		if(PdVector.dot(binormal, last_b)<0.) {
			normal.multScalar(-1.);
			binormal.multScalar(-1.);
		}

		// Set normals of the vertices before the current one.
		if(fill_backward) {
			// The backward fill starts just after the previous bend, or at vertex 0 for the first
			// segment of an open polygon, and stops before prev_p.
			int t_pos = (start+1) % vsize;
			if(!is_closed && (start == 0)) {
				t_pos = 0;
			}
			fill_backward = false;
			if(type == NORMAL) {
				vertex_n.setSize(3);
				vertex_n.cross(binormal, tangent);
				vertex_n.setSize(m_dim);
				vertex_n.setLength(size);
			} else if(type == BINORMAL) {
				vertex_n.copy(binormal);
				vertex_n.setLength(size);
			} else if(type == OFFSET_NORMAL) {
				vertex_n.setSize(3);
				vertex_n.cross(binormal, tangent);
				vertex_n.setSize(m_dim);
				vertex_n.setLength(size);
			} else if(type == CURVATURE_NORMAL) {
				vertex_n.setConstant(0.);
			}
			for(; t_pos != prev_p; t_pos=(t_pos+1)%vsize) {
				m_vertexNormal[getVertexInd(t_pos)].copy(vertex_n);
			}
		}

		vertex_n.copy(normal);
		if(type == NORMAL) {
			vertex_n.setLength(size);
		} else if(type == BINORMAL) {
			vertex_n.copy(binormal);
			vertex_n.setLength(size);
		} else if(type == OFFSET_NORMAL) {
			vertex_n.setLength(size/Math.cos(PdVector.angleWithOrientation(tangent, next_tangent, binormal)/2.));
		} else if(type == CURVATURE_NORMAL) {
			vertex_n.setLength(size*PdVector.angleWithOrientation(tangent, next_tangent, binormal));
		}

		// Set normals of the skipped coincident vertices.
		if(has_coincident) {
			has_coincident = false;
			int t_pos = last;
			last = -1;
			for(; t_pos != prev_p; t_pos=(t_pos+1)%vsize) {
				m_vertexNormal[getVertexInd(t_pos)].copy(vertex_n);
			}
		}

		// The bend vertex itself is prev_p, the vertex shared by the two tangents compared above.
		m_vertexNormal[getVertexInd(prev_p)].copy(vertex_n);

		tangent.copy(next_tangent);
		// vertex_n is reset to the raw scaled normal so a later backward fill starts from the
		// unmodified direction.
		vertex_n.copy(normal);
		last_b.copy(binormal);
		start = prev_p;
	}
}
/**
 * Returns if edge labels are displayed.
 */
public boolean isShowingEdgeLabels() {
   return m_bShowEdgeLabels;
}
/**
 * Specify whether edge labels shall be shown.
 */
public void showEdgeLabels(boolean flag){
    m_bShowEdgeLabels = flag;
}
/**
 * Returns if smooth colors of segments are enabled.
 */
public boolean isShowingSmoothEdgeColors() {
   return m_bShowSmoothEdgeColors;
}
/**
 * Specify whether smooth colors of segments shall be shown.
 */
public void showSmoothEdgeColors(boolean flag){
    m_bShowSmoothEdgeColors = flag;
}
/**
 * Returns global edge color.
 */
public Color getGlobalEdgeColor() {
	return m_globalEdgeColor.getColor();
}
/**
 * Sets global edge color.
 * @param col default color of edges.
 */
public void setGlobalEdgeColor(Color col) {
	m_globalEdgeColor.setColor(col);
}
/**
 * Get global color of edge normals.
 */
public Color getGlobalEdgeNormalColor() {
	return m_globalEdgeNormalColor.getColor();
}
/**
 * Set global color of edge normals.
 */
public void setGlobalEdgeNormalColor(Color col) {
	m_globalEdgeNormalColor.setColor(col);
}
/**
 * Returns if edge colors are induced from vertex colors by blending.
 * @return true if edge colors are induced from vertex colors.
 */
public boolean isShowingEdgeFromVertexColors() {
	return m_bInduceEdgeFromVertexColors;
}
/**
 * Specify whether edge colors shall be induced from vertex colors.
 */
public void showEdgeFromVertexColors(boolean flag){
    m_bInduceEdgeFromVertexColors = flag;
}
/**
 * Clones this geometry including the node flags and node parameters.
 */
public Object clone() {
    // Global parameters are cloned and reparented so that changes to the copy notify the copy and
    // not the original.
    PgPolygon trg = (PgPolygon)super.clone();
    if(trg == null) return null;
	// Create new parameters in order to have different items
	// in the GUI for the two objects, and set their parent.
	trg.m_globalEdgeColor = (PdColor)m_globalEdgeColor.clone();
	trg.m_globalEdgeColor.setParent(trg);
	trg.m_globalEdgeTagColor = (PdColor)m_globalEdgeTagColor.clone();
	trg.m_globalEdgeTagColor.setParent(trg);
	trg.m_globalEdgeSize = (PuDouble)m_globalEdgeSize.clone();
	trg.m_globalEdgeSize.setParent(trg);
	trg.m_globalEdgeNormalLength = (PuDouble)m_globalEdgeNormalLength.clone();
	trg.m_globalEdgeNormalLength.setParent(trg);
	trg.m_globalEdgeNormalSize = (PuDouble)m_globalEdgeNormalSize.clone();
	trg.m_globalEdgeNormalSize.setParent(trg);
	trg.m_globalEdgeNormalColor = (PdColor)m_globalEdgeNormalColor.clone();
	trg.m_globalEdgeNormalColor.setParent(trg);
	
	// Clone arrays.
	if(m_edge != null) {
		trg.m_edge = (PiVector[])P_Vector.clone(m_edge);
	}
	if(m_edgeColor != null) {
		trg.m_edgeColor = m_edgeColor.clone();
	}
	if(m_edgeNormal != null) {
		trg.m_edgeNormal = (PdVector[])P_Vector.clone(m_edgeNormal);
	}
	if(m_edgeSize != null) {
		trg.m_edgeSize = (PdVector)m_edgeSize.clone();
	}

	return trg;
}
/**
 * Computes the sum of the length of all edges.
 */
public double getLength() {
	double len = 0.;
	for(int i=0; i< m_numEdges; i++) {
		len += PdVector.dist(m_vertex[m_edge[i].m_data[0]], m_vertex[m_edge[i].m_data[1]]);
	}
	return len;
}
/**
 * Set number of vertices.
 * @param  num number of vertices to be allocated.
 */
public void setNumVertices(int num) {
    // Edges are rebuilt only when the vertex count really changes, since they are derived entirely
    // from it.
    if(m_numVertices == num) return;
    super.setNumVertices(num);
    setNumEdgesImplicitly(m_numVertices);
}
/**
 * Sets number of edges and compute the corresponding vertex pairs.
 * Edges are connection of neighboring indices. 
 * If this polygon is closed the last edge is (N-1)-->0.
 */
protected void setNumEdges(int num_polygons) {
    if(num_polygons == m_numEdges) return;
    // Edge storage only grows here; shrinking num_polygons keeps the larger arrays and just lowers
    // m_numEdges.
    if(num_polygons > m_maxNumEdges) {
        // Perform automatic copy operations.
        setMaxNumEdges(num_polygons);
    }
    m_numEdges = num_polygons;
	
	// Auto compute polygon vertex list.
	for(int i=0; i < num_polygons; i++)
		m_edge[i].set(i, i+1);
	if(m_bClosed && (m_numVertices > 0)) {
		// Cycle to zero.
		m_edge[num_polygons-1].set(m_numVertices-1, 0);
	}
}
/**
 * Gets number of edges.
 */
public int getNumEdges() {
    return m_numEdges;
}
/**
 * Delete polygon sizes.
 */
public void removeEdgeSizes() {
	setEdgeSizes(null);
}
/**
 * Prints polygon user data.
 * @return string containing complete geometry information.
 */
public String toString() {
    StringBuffer buf = new StringBuffer("");
    buf.append(super.toString());
    buf.append("\t ******* PgPolygon ***********\n");
    buf.append("\t m_bClosed = " + m_bClosed + "\n");
    return buf.toString();
}
/**
 * Returns if smooth lighting is enabled.
 */
public boolean isShowingSmoothLighting() {
   return m_bShowSmoothLighting;
}
/**
 * Maps an index periodically to a vertex index.
 */
private int getVertexInd(int ind) {
	return ind % m_numVertices;
}
/**
 * Specify whether smooth lighting shall be used.
 */
public void showSmoothLighting(boolean flag){
    m_bShowSmoothLighting = flag;
}
/**
 * Set polygon cycle flag.
 */
public void setClosed(boolean flag) {
    // Returning early on an unchanged flag avoids recomputing edges; any change rebuilds the edge
    // list so the closing edge is added or removed.
    if(m_bClosed == flag) {
        return;
	}
    m_bClosed = flag;
    setNumEdgesImplicitly(m_numVertices);
}
/** 
 * Compute binormals on vertices.
*/
public void makeBiNormals() {
	makeNormals(BINORMAL, 1.);
}
/**
 * Copy the contents of another object of same class.
 * @param o other object from which to copy.
 */
public void copy(PsObject o) {
    super.copy(o);
    if(o == null) return;
    if(!(o instanceof PgPolygon)) {
        return;
    }
    PgPolygon trg = (PgPolygon)o;

    // Copy edges, the closed flag and the number of edges.
    setNumEdges(trg.getNumEdges());
    setClosed(trg.m_bClosed);
    PiVector.copy(m_edge, 0, trg.m_edge, 0, m_numEdges);
    
    // Copy dependent arrays.
    if(trg.m_edgeColor != null) {
        assureEdgeColors();
        Color[] trgcol = trg.getEdgeColors();
        PdColor.copy(m_edgeColor, 0, trgcol, 0, m_numEdges);
    } else {
    	m_edgeColor = null;
    }

    if(trg.m_edgeNormal != null) {
        assureEdgeNormals();
        PdVector[] trgcol = trg.getEdgeNormals();
        PdVector.copy(m_edgeNormal, 0, trgcol, 0, m_numEdges);
    } else {
    	m_edgeNormal = null;
    }

    // Copy polygon sizes if available.
    if(trg.m_edgeSize != null) {
        assureEdgeSizes();
        m_edgeSize.copy(0, trg.getEdgeSizes(), 0, m_numEdges);
    } else {
    	m_edgeSize = null;
    }

}
/**
 * Flip vertex orientation.
 */
public void flipOrientation() {

	// Vertex data arrays are reversed after the superclass step so the traversal direction flips
	// while the edge list stays 0-->1-->...
	super.flipOrientation();

	if(m_vertex != null) {
		P_Vector.invert(m_vertex, m_numVertices);
	}

	if(m_vertexColor != null) {
		P_Vector.invert(m_vertexColor, m_numVertices);
	}

	if(m_vertexNormal != null) {
		P_Vector.invert(m_vertexNormal, m_numVertices);
	}

	if(m_vertexTexture != null) {
		P_Vector.invert(m_vertexTexture, m_numVertices);
	}

}
/**
 * Compute length of a specific edge.
 * @param ind index of the edge.
 */
public double getLengthOfEdge(int ind) {
	return PdVector.dist(m_vertex[m_edge[ind].m_data[0]], m_vertex[m_edge[ind].m_data[1]]);
}
/**
 * Create a figure eight.
 * @param num number of vertices
 */
public void computeEight(int num) {
	setNumVertices(num);
	if(m_dim > 2) {
		PdVector.setConstant(m_vertex, 0.);
		if(m_vertexNormal != null) {
			PdVector.setConstant(m_vertexNormal, 0.);
		}
	}
	
	double phi_step = 2.*Math.PI/m_numVertices;
	for(int i=0; i<m_numVertices; i++) {
		m_vertex[i].m_data[0] = 2.*Math.cos(phi_step*i);		   
		m_vertex[i].m_data[1] = 2.*Math.sin(2.*phi_step*i);		   
	}
	
	if(m_vertexNormal != null) {
		for(int i=0; i<m_numVertices; i++) {
			m_vertexNormal[i].m_data[0] = -Math.sin(phi_step*i);		   
			m_vertexNormal[i].m_data[1] = 2.*Math.cos(2.*phi_step*i);		   
			m_vertexNormal[i].normalize();
		}
	}
	
	setClosed(true);
}
/**
 * Returns if end of polygon shall be shown by an arrow.
 */
public boolean isShowingPolygonEndArrow() {
	return m_bShowPolygonEndArrow;
}
/**
 * Make sure that a color array element exists for each polygon.
 */
public void assureEdgeColors() {
    // Reallocation happens on any length mismatch, including arrays longer than the vertex
    // capacity.
    if((m_edgeColor == null)
        ||(m_edgeColor.length != m_maxNumVertices)) {
        m_edgeColor = PdColor.realloc(m_edgeColor, m_maxNumVertices);
    }
}
/**
 * Returns if polygon colors not replaced by one global color.
 */
public boolean isShowingEdgeColors() {
   return m_bShowEdgeColors;
}
/**
 * Initialize polygons, vertex, color, and polygon index parameters
 * with default values.
 */
public void init() {
	super.init();		// initialize inherited parameter

	setClosed	 (false);	// This is not a simple cycle.
	m_bShowEdges 		 = true;
	m_bShowTaggedEdges 	 = true;
	m_bShowEdgeNormals 	 = false;
	m_bShowEdgeColors 	 = false;
	m_bShowPolygonStartArrow  = false;
	m_bShowPolygonEndArrow  = false;

	m_bShowEdgeNormals    = false;
	m_bShowEdgeNormalArrow = false;

	m_globalEdgeNormalSize.setDefBounds(0., 10., 1., 2.);
	m_globalEdgeNormalSize.setDefValue(1.);
	m_globalEdgeNormalSize.init();

	m_globalEdgeNormalLength.setDefBounds(0., 5., .1, 1.);
	m_globalEdgeNormalLength.setDefValue(.5);
	m_globalEdgeNormalLength.init();

	m_globalEdgeNormalColor.setColor(Color.yellow);
	m_globalEdgeColor.setColor(Color.black);
	m_globalEdgeTagColor.setColor(Color.magenta);

	m_globalEdgeSize.setDefBounds(0, 10., 1., 2.);
	m_globalEdgeSize.setDefValue(1.);
	m_globalEdgeSize.init();

	// Reset polygon sizes.
	m_edgeSize = null;
	m_bShowEdgeSizes = false;
}
/**
 * Set flag whether polygon colors shall be shown.
 * If not set, one global color is used for all polygons.
 */
public void showEdgeColors(boolean flag) {                 
    m_bShowEdgeColors = flag;
}
/**
 * Specify whether end of polygon shall be shown by an arrow.
 */
public void showPolygonEndArrow(boolean flag){
    m_bShowPolygonEndArrow = flag;
}
/**
 * Gets colors of edges.
 * If the color array does not exists this routine returns null.
 */
public Color[] getEdgeColors ()  {
    return m_edgeColor;
}
/**
 * Set colors for edges.
 * @param color array containing colors for each edge.
 */
public void setEdgeColors (Color[] color)  {
    if(color == null) {
        m_edgeColor = null;
		return;
	}
    int len = getNumEdges();
    // Input arrays shorter than the edge count are refused with a warning and leave the current
    // colors unchanged; longer ones are truncated to the edge count.
    if(color.length < len) {
        PsDebug.warning("void length of color array");
        return;
    }

    if((m_edgeColor == null)||(len>m_edgeColor.length)) {
        assureEdgeColors();
    }
    PdColor.copy(m_edgeColor, 0, color, 0, len);
}
/**
 * Compute edge colors of this polygon from blending vertex colors.
 * If vertex colors don't exist this method does nothing. 
 */
public boolean makeEdgeFromVertexColors() {
	if(!hasVertexColors()) {
		PsDebug.warning("missing vertex colors");
		return false;
	}
	
	int len = m_numEdges;
	
	// Skip if no edges exist.
	if(len == 0) return true;
	
	// Make sure that the edge colors are allocated.
	assureEdgeColors();
	
	for(int t=0; t<len; t++) {
		m_edgeColor[t] = PdColor.blend(.5, m_vertexColor[m_edge[t].m_data[0]],
				  				    .5, m_vertexColor[m_edge[t].m_data[1]]);
	}
	return true;
}
/**
 * Gets global edge tag color.
 */
public Color getGlobalEdgeTagColor() {
	return m_globalEdgeTagColor.getColor();
}
/**
 * Sets global edge tag color.
 * @param col default color of tagged edges.
 */
public void setGlobalEdgeTagColor(Color col) {
	m_globalEdgeTagColor.setColor(col);
}
/**
 * Get global color of polygons.
 * If polygons exist but no special color is assigned to polygons this
 * is the only visible color.
 */
public Color getGlobalPolygonColor() {
	return m_globalEdgeColor.getColor();
}
/**
 * Set global color of polygons.
 * If polygons exist but no special color is assigned to polygons this
 * is the only visible color.
 */
public void setGlobalPolygonColor(Color col) {
	m_globalEdgeColor.setColor(col);
}
/**
 * Compute vertex colors by blending edge colors.
 * Vertices which are not contained in at least one edge
 * get black as color.
 */
public boolean makeVertexFromEdgeColors() {
	if(!hasEdgeColors()) {
		PsDebug.warning("missing edge colors");
		return false;
	}
	
	int len = m_numVertices;
	
	// Skip if no vertices are allocated.
	if(len == 0) return true;
	
	// Sum of color components and number of edges per vertex.
	int vcs[][] = new int[m_numVertices][3];
	int cnt[]   = new int[m_numVertices];
	int v_index;
	// Each edge adds its color to both end vertices; in a closed polygon each vertex gets two
	// edges, in an open one the two end vertices get only one.
	for(int t=0; t<m_numEdges; t++) {
		int corner = 0;
		do {
			v_index = m_edge[t].m_data[corner];
 		    vcs[v_index][0] += m_edgeColor[t].getRed();
			vcs[v_index][1] += m_edgeColor[t].getGreen();
			vcs[v_index][2] += m_edgeColor[t].getBlue();
			cnt[v_index] ++;
		} while(++corner < 2);
	}

	// Transfer averaged colors to the vertices.
	assureVertexColors();
	for(v_index=0; v_index<m_numVertices; v_index++) {
		if(cnt[v_index] > 0) {
			// Normalize color.
			setVertexColor(v_index, 
						   new Color((int)((float)(vcs[v_index][0])/cnt[v_index]),
						   			 (int)((float)(vcs[v_index][1])/cnt[v_index]),
						   			 (int)((float)(vcs[v_index][2])/cnt[v_index])));
		} else {
			// Vertices without edge are set to black.
			setVertexColor(v_index, Color.black);
		}
	}

	return true;
}
/**
 * Returns if start of polygon shall be shown by an arrow.
 */
public boolean isShowingPolygonStartArrow() {
	return m_bShowPolygonStartArrow;
}
/**
 * Specify whether start of polygon shall be shown by an arrow.
 */
public void showPolygonStartArrow(boolean flag){
    m_bShowPolygonStartArrow = flag;
}
/**
 * Create a closed circle with given number of vertices and radius.
 */
public void computeCircle(int num, double size) {
	setNumVertices(num);
	assureVertexNormals();

	if(m_dim > 2) {
		PdVector.setConstant(m_vertex, 0.);
		if(m_vertexNormal != null) {
			PdVector.setConstant(m_vertexNormal, 0.);
		}
	}
	
	double phi_step = 2.*Math.PI/m_numVertices;
	for(int i=0; i<m_numVertices; i++) {
		m_vertex[i].m_data[0] = size*Math.cos(phi_step*i);		   
		m_vertex[i].m_data[1] = size*Math.sin(phi_step*i);		   
	}
	
	if(m_vertexNormal != null) {
		for(int i=0; i<m_numVertices; i++) {
			m_vertexNormal[i].m_data[0] = Math.cos(phi_step*i);		   
			m_vertexNormal[i].m_data[1] = Math.sin(phi_step*i);		   
		}
	}
	
	setClosed(true);
}
/**
 * Set maximum number of edges and reallocate edge arrays.
 * @param max_num maximum number of edges.
 */
protected void setMaxNumEdges(int max_num) {
    if(m_maxNumEdges == max_num) return;

    m_edge = PiVector.realloc(m_edge, max_num, 2);
    if(m_edgeNormal != null) {
        m_edgeNormal = PdVector.realloc(m_edgeNormal, max_num, m_dim);
    }
    if(m_edgeColor != null) {
        m_edgeColor = PdColor.realloc(m_edgeColor, max_num);
    }
    m_maxNumEdges = max_num;
    // Shrinking capacity below the current count clamps the count so m_edge is never indexed past
    // its length.
    if(m_maxNumEdges < m_numEdges) m_numEdges = m_maxNumEdges;
}
/**
 * Set dimension of vertex vectors and of edge normals.
 * @param dim new dimension of all vertices.
 */
public void setDimOfVertices(int dim) {
	// Edge normals are resized over the whole capacity before the vertices so both keep the same
	// dimension.
	if(m_edgeNormal != null) {
		for(int t = 0; t < m_maxNumEdges; t++) {
			m_edgeNormal[t].setSize(dim);
		}
	}
	super.setDimOfVertices(dim);
}
/**
 * Returns if edges are displayed.
 */
public boolean isShowingEdges() {
   return m_bShowEdges;
}
/**
 * Specify whether edges shall be shown.
 */
public void showEdges(boolean flag){
    m_bShowEdges = flag;
}
/**
 * Gets array of edges.
 */
public PiVector[] getEdges ()  {
    return m_edge;
}
/**
 * Update this geometry.
 * Changes of the global edge size or colors are passed on as update of this geometry.
 * @param  o object which has changed.
 */
public boolean update(Object o) {
	if(o == null) {
		return super.update(null);
	}
	// Changes to global edge size or colors count as a change of this geometry and are passed on
	// as an update of the geometry itself.
	if(o == m_globalEdgeSize) {
		return super.update(null);
	} 
	if(o == m_globalEdgeColor) {
		return super.update(null);
	} 
	if(o == m_globalEdgeTagColor) {
		return super.update(null);
	} 
	return super.update(o);
}
/**
 * Get length of edge normals.
 */
public double getGlobalEdgeNormalLength() {
	return m_globalEdgeNormalLength.getValue();
}
/**
 * Set length of edge normals.
 */
public void setGlobalEdgeNormalLength(double len) {
	m_globalEdgeNormalLength.setValue(len);
}
/**
 * Set edge colors along the normalized length of the polygon
 * using the hue of the HSB color model.
 */
public boolean makeEdgeColorsFromLength() {

	if(m_dim == 0) return false;

	int   len = getNumEdges();
	
	// Skip if no edges exist.
	if(len == 0) return true;
	
	// Make sure that the edge colors are allocated.
	assureEdgeColors();

	// Total length of all edges.
	double half_len = getLength();

	// For an open polygon the length is divided by 0.8 so the hue parameter reaches only 0.8 at
	// the end, leaving start and end colors distinct. Example: total length 8 gives half_len 10.
	if(!isClosed()) half_len /= 0.8;
	
	double m_length = 0.;
	float  color_value = 0;
	
	for(int v=0; v<len; v++) {
		// Set start color per edge.
		if(half_len > 1.e-10) color_value = (float)(m_length/half_len);
		setEdgeColor(v, new Color(Color.HSBtoRGB((1.f-color_value), 1, 1)));
		m_length   += getLengthOfEdge(v);
	}
	
	return true;
}
/**
 * Set vertex colors along the normalized length of the polygon
 * using the hue of the HSB color model.
 */
public boolean makeVertexColorsFromLength() {

	if(m_dim == 0) return false;

	int   len = getNumEdges();
	
	// Skip if no edges exist.
	if(len == 0) return true;
	
	// Make sure that the vertex colors are allocated.
	assureVertexColors();

	// Total length of all edges.
	double half_len = getLength();
	
	if(!isClosed()) half_len /= 0.8;
	
	double m_length = 0.;
	float color_value = 0;
	
	for(int v=0; v<len; v++) {
		// Set color of start vertex per edge.
		if(half_len > 1.e-10) color_value = (float)(m_length/half_len);
		setVertexColor(m_edge[v].m_data[0],
		    new Color(Color.HSBtoRGB((1.f-color_value), 1, 1)));
		m_length   += getLengthOfEdge(v);
	}
	
	// An open polygon has one more vertex than edges, so the final vertex is colored separately
	// with the full length.
	if(!isClosed()) {
		if(half_len > 1.e-10) color_value = (float)(m_length/half_len);
		setVertexColor(m_edge[len-1].m_data[1],
		new Color(Color.HSBtoRGB((1.f-color_value), 1, 1)));
		// Set end color for one more vertex.
	}
	
	return true;
}
/**
 * Compute edge colors from XYZ of the edge midpoints.
 * For dimension one or two fewer color components are derived from the coordinates.
 */
public boolean makeEdgeColorsFromXYZ() {

    int len = getNumEdges();
    if(len == 0) return true;

	assureEdgeColors();
    Color[] edge_colors = getEdgeColors();
    PdVector[] corners = getAmbientBounds();
    PdVector dif = PdVector.subNew(corners[1], corners[0]);
    double first_color[] = dif.m_data;

	// Substitute zero bounding box length values.
	int color_comp = Math.min(3, m_dim);
	for(int k=0; k<color_comp; k++) {
		if(first_color[k] < 1.e-10) {
			first_color[k] = 1.;
		}
	}
	
	PdVector s = new PdVector(m_dim);
	PdVector id = new PdVector(m_dim);
	float col_comp[] = new float[3];
	for(int i=0; i<len; i++){
		id.blend(.5, m_vertex[m_edge[i].m_data[0]],
					 .5, m_vertex[m_edge[i].m_data[1]]);
		s.sub(id, corners[0]);
		for(int k=0; k<color_comp; k++) {
			col_comp[k] = (float)(s.m_data[k]/first_color[k]);
		}

		// Generate color.
		if(color_comp == 1) {
			// For a 1D polygon the single coordinate blends between blue and red.
			edge_colors[i] = new Color(col_comp[0], 0.f, 1-col_comp[0]);
		} else if(color_comp == 2) {
				edge_colors[i] = new Color(col_comp[0], col_comp[1], 0.f);
		} else {
			edge_colors[i] = new Color(col_comp[0], col_comp[1], col_comp[2]);
		}
	}
	
	return true;
}
/**
 * Returns if polygons are shown as cycle.
 */
public boolean isClosed() {
   return m_bClosed;
}
/**
 * Set flag whether polygon colors shall be shown.
 */
public void showPolygonColors(boolean flag) {
	showEdgeColors(flag);
}
/**
 * Returns if polygon normals shall be shown.
 */
public boolean isShowingEdgeNormals() {
   return m_bShowEdgeNormals;
}
/**
 * Returns if polygon colors not replaced by one global color.
 */
public boolean isShowingPolygonColors() {
   return isShowingEdgeColors();
}
/**
 * Specify whether edge normals shall be shown.
 */
public void showEdgeNormals(boolean flag){
    m_bShowEdgeNormals = flag;
}
/**
 * Returns if there is an array of colors for each polygon.
 */
public boolean hasEdgeColors() {
	// Edge color arrays are sized by vertex capacity, one more than the open edge count, so the
	// closing edge of a closed polygon also fits.
	if(m_edgeColor != null &&
	   m_edgeColor.length == m_maxNumVertices) {
		return true;
	} else {
		return false;
	}
}
/**
 * Delete polygon colors.
 */
public void removeEdgeColors() {
	setEdgeColors(null);
}
/**
 * Gets normals of polygons.
 */
public PdVector[] getEdgeNormals ()  {
    return m_edgeNormal;
}
/**
 * Set normals for edges.
 *
 * @param normal an array containing normal vectors for each edge.
 */
public void setEdgeNormals (PdVector[] normal)  {
    if(normal == null) {
        m_edgeNormal = null;
		return;
	}
    int len = getNumEdges();
    if(normal.length < len) {
        PsDebug.warning("void length of normal array");
        return;
    }

    if((m_edgeNormal == null)||(len>m_edgeNormal.length)) {
        assureEdgeNormals();
    }
    PdVector.copy(m_edgeNormal, 0, normal, 0, len);
}
/**
 * Make sure that the array length of the edge normal array is as large
 * as the number of vertices.
 */
public void assureEdgeNormals() {
    if((m_edgeNormal == null)
        ||(m_edgeNormal.length != m_maxNumVertices)) 
    {
        m_edgeNormal = PdVector.realloc(m_edgeNormal, m_maxNumVertices, m_dim);
    }
}
/** 
 * Compute offset normals on vertices.
 * @see PgPolygon#OFFSET_NORMAL
 */
public void makeOffsetNormals() {
	makeNormals(OFFSET_NORMAL, 1.);
}
/** 
 * Compute curvature normals on vertices.
 * @see PgPolygon#CURVATURE_NORMAL
 */
public void makeCurvatureNormals() {
	makeNormals(CURVATURE_NORMAL, 1.);
}
/**
 * Create edge colors from the z-coordinate of the edge midpoints.
 * If the object is in 2D the y-axis is taken.
 * If the extent in this direction is zero, it is substituted
 * by size one.
 */
public boolean makeEdgeColorsFromZ() {

	if(m_dim == 0) return false;

	int   len = getNumEdges();
	
	// Skip if no edges exist.
	if(len == 0) return true;
	
	// Select the last color component.
	int z = Math.min(2, m_dim-1);
	
	// Make sure that the edge colors are allocated.
	assureEdgeColors();
	Color[]	   edge_colors  = getEdgeColors();
	PdVector[] corners = getAmbientBounds();

	// Substitute zero bounding box length values.
	float first_color_comp = (float)(corners[1].m_data[z] - corners[0].m_data[z]);
	if(first_color_comp < 1.e-10) first_color_comp = 1.f;

	PdVector s = new PdVector(m_dim);
	PdVector id = new PdVector(m_dim);
	float col_comp;
	for(int i=0; i<len; i++){
		id.blend(.5, m_vertex[m_edge[i].m_data[0]],
					 .5, m_vertex[m_edge[i].m_data[1]]);
		s.sub(id, corners[0]);
		col_comp = (float)s.m_data[z]/first_color_comp;

		// Generate color.
		edge_colors[i] = new Color(col_comp, 0.f, 1.f-col_comp);
	}
	
	return true;
}
/**
 * Check whether the triangle of three consecutive vertices contains
 * another vertex of the polygon.
 * @param pos0 position of the middle vertex of the triangle (taken periodically).
 * @param test_n normal of the plane of the polygon.
 * @return true if no other vertex lies inside the triangle.
 */
public boolean checkTriangleCut(int pos0, PdVector test_n) {
	PdVector[] points     = new PdVector[3];
	PdVector[] edges      = new PdVector[3];
	PdVector[] normals    = new PdVector[3];
	double[]   cp_scalar  = new double[3];
	
	// pos0 is moved back one position so the three points are the neighbours of the given vertex
	// and the vertex itself, in order.
	pos0 = (pos0+m_numVertices-1)%m_numVertices;
	
	for(int i=0; i<3; i++) {
		points[i] = m_vertex[(pos0+i)%m_numVertices];
	}
	
	for(int i=0; i<3; i++) {
		edges[i] = PdVector.subNew(points[(i+1)%3], points[i]);
		normals[i] = PdVector.crossNew(test_n, edges[i]);
		if(normals[i].normalize() == false) {
			PsDebug.warning("two vertices may be identical");
			return false;
		}
		// Each edge line satisfies dot(n,x)+c = 0; a vertex lies strictly inside when all three
		// values are positive, which assumes a positively oriented triangle relative to test_n.
		cp_scalar[i] = -PdVector.dot(normals[i], points[i]);
	}
	
	// If no other vertex lies inside the triangle then check succeeded.
	for(int i=(pos0+2)%m_numVertices; i!=pos0; i=(i+1)%m_numVertices) {
		if((PdVector.dot(m_vertex[i], normals[0])+ cp_scalar[0] > 0)
		  &&(PdVector.dot(m_vertex[i], normals[1])+ cp_scalar[1] > 0)
		  &&(PdVector.dot(m_vertex[i], normals[2])+ cp_scalar[2] > 0))
		{
			return false;
		}
	}
	
	return true;
}
/**
 * Create edge colors from the z-coordinate of the edge midpoints
 * using the hue of the HSB color model.
 * If the object is in 2D the y-axis is taken.
 * If the extent in this direction is zero, it is substituted
 * by size one.
 */
public boolean makeEdgeColorsFromZHue() {

	if(m_dim == 0) return false;

	int   len = getNumEdges();
	
	// Skip if no edges exist.
	if(len == 0) return true;
	
	// Select the last color component.
	int z = Math.min(2, m_dim-1);
	
	// Make sure that the edge colors are allocated.
	assureEdgeColors();
	Color[] edge_colors = getEdgeColors();
	PdVector[] corners = getAmbientBounds();

	// Substitute zero bounding box length values.
	float first_color_comp = (float)(corners[1].m_data[z] - corners[0].m_data[z]);
	if(first_color_comp < 1.e-10) first_color_comp = 1.f;

	PdVector s = new PdVector(m_dim);
	PdVector id = new PdVector(m_dim);
	float col_comp;
	for(int i=0; i<len; i++){
		id.blend(.5, m_vertex[m_edge[i].m_data[0]],
					 .5, m_vertex[m_edge[i].m_data[1]]);
		s.sub(id, corners[0]);
		col_comp = (float)s.m_data[z]/first_color_comp;

		// Generate color.
		edge_colors[i] = new Color(Color.HSBtoRGB(.83333f*(1.f-col_comp), 1, 1));
	}
	
	return true;
}
/**
 * Paint this polygon into the given geometry interface.
 */
public void paint(PvGeometryIf form) {

    super.paint(form);      // Do general stuff

	form.setState(82, isShowingEdgeLabels());
	form.setState(83, false);
	form.setState(54, m_bShowEdges);
	form.setState(55, m_bShowTaggedEdges);
	form.setState(89, m_bShowPolygonStartArrow);
	form.setState(90, m_bShowPolygonEndArrow);
	
	if(m_globalEdgeSize != null) {
		form.setGlobalPolygonSize(m_globalEdgeSize.getValue());
	}

	if(m_globalEdgeColor != null) {
		form.setGlobalPolygonColor(m_globalEdgeColor.getColor());
	}
	
	if(m_globalEdgeTagColor != null) {
		form.setGlobalPolygonTagColor(m_globalEdgeTagColor.getColor());
	}

    form.setDimOfPolygons(2);
	form.setNumPolygons(getNumEdges());
	form.setPolygons(getEdges());
	form.setPolygonColors(m_edgeColor);
	form.setState(93, m_bShowEdgeColors);
	form.setState(101, isShowingSmoothLighting());
	form.setState(102, isShowingSmoothEdgeColors());
	form.setState(103, isShowingEdgeFromVertexColors());
	form.setPolygonNormals(m_edgeNormal);

    form.setState(64, m_bShowEdgeNormals);
    form.setState(65, m_bShowEdgeNormalArrow);
	
	if(m_globalEdgeNormalSize != null) {
		form.setGlobalPolygonNormalSize(m_globalEdgeNormalSize.getValue());
	}

	if(m_globalEdgeNormalLength != null) {
		form.setGlobalPolygonNormalLength(m_globalEdgeNormalLength.getValue());
	}

	if(m_globalEdgeNormalColor != null) {
		form.setGlobalPolygonNormalColor(m_globalEdgeNormalColor.getColor());
	}

	form.setPolygonSizes(m_edgeSize);
	form.setState(105, m_bShowEdgeSizes);
}
/**
 * Blend two polygons into this geometry.
 */
public boolean blend(double alpha, PgGeometry geo_a, double beta, PgGeometry geo_b) {
    // Call superclass method.
	if(!super.blend(alpha, geo_a, beta, geo_b)) {
		return false;
	}
	
    if((geo_a instanceof PgPolygon) && (geo_b instanceof PgPolygon)) {
        PgPolygon poly_part_a = (PgPolygon)geo_a;
        PgPolygon poly_part_b = (PgPolygon)geo_b;
		// Display flags come from geo_a only when alpha exceeds 0.5; at exactly 0.5 geo_b wins.
		PgPolygon poly_part_max = (alpha>0.5)?poly_part_a:poly_part_b;
		// Take flags from the polygon with the larger weight.
		m_bShowEdges 		 = poly_part_max.m_bShowEdges;
		m_bShowTaggedEdges 	 = poly_part_max.m_bShowTaggedEdges;
		m_bShowEdgeColors 	 = poly_part_max.m_bShowEdgeColors;
	    m_bShowEdgeLabels 	 = poly_part_max.m_bShowEdgeLabels;
		m_bShowEdgeNormals 	 = poly_part_max.m_bShowEdgeNormals;
		m_bShowEdgeNormalArrow	 = poly_part_max.m_bShowEdgeNormalArrow;
		// The blend is closed only when both inputs are closed, since an open input has no closing
		// edge to blend.
		setClosed(poly_part_a.isClosed() && poly_part_b.isClosed());
		m_bShowPolygonStartArrow 	 = poly_part_max.m_bShowPolygonStartArrow;
		m_bShowPolygonEndArrow 	 = poly_part_max.m_bShowPolygonEndArrow;
		// Blend parameters.
		m_globalEdgeColor   .blend(alpha, poly_part_a.m_globalEdgeColor, 
								 beta , poly_part_b.m_globalEdgeColor);
		m_globalEdgeTagColor.blend(alpha, poly_part_a.m_globalEdgeTagColor, 
								 beta , poly_part_b.m_globalEdgeTagColor);
		m_globalEdgeSize 	.blend(alpha, poly_part_a.m_globalEdgeSize, 
								 beta , poly_part_b.m_globalEdgeSize);
		m_globalEdgeNormalColor   .blend(alpha, poly_part_a.m_globalEdgeNormalColor, 
								 beta , poly_part_b.m_globalEdgeNormalColor);
		m_globalEdgeNormalLength	.blend(alpha, poly_part_a.m_globalEdgeNormalLength, 
								 beta , poly_part_b.m_globalEdgeNormalLength);
		m_globalEdgeNormalSize 	.blend(alpha, poly_part_a.m_globalEdgeNormalSize, 
								 beta , poly_part_b.m_globalEdgeNormalSize);
		return true;
	}
	return false;
}
/**
 * Gets global polygon size.
 */
public double getGlobalEdgeSize() {
	return m_globalEdgeSize.getValue();
}
/**
 * Set global polygon size.
 */
public void setGlobalEdgeSize(double size) {
	m_globalEdgeSize.setValue(size);
}
/**
 * Get global size of edge normals.
 */
public double getGlobalEdgeNormalSize() {
	return m_globalEdgeNormalSize.getValue();
}
/**
 * Sets global size of edge normals.
 */
public void setGlobalEdgeNormalSize(double size) {
	m_globalEdgeNormalSize.setValue(size);
}
/**
 * Returns if polygon normals shall be shown by geometric arrows
 * or by linear lines.
 */
public boolean isShowingEdgeNormalArrow() {
   return m_bShowEdgeNormalArrow;
}
/**
 * Specify whether normals shall be shown by geometric arrows
 * or by linear lines.
 */
public void showEdgeNormalArrow(boolean flag){
    m_bShowEdgeNormalArrow = flag;
}
/**
 * Sets a new normal.
 * @param ind index of polygon to be changed.
 * @param normal new normal for this polygon.
 * @return      true if polygon can be set. 
 */ 
public boolean setEdgeNormal(int ind, PdVector normal) {
    if(ind < 0 || ind >= m_numEdges) {
        PsDebug.warning("index="+ind+" out of range", this);
        return false;
    }   
    if(normal == null) {
        PsDebug.warning("missing argument", this);
        return false;
    }

    if((m_edgeNormal == null)||(m_numEdges>m_edgeNormal.length)) {
        assureEdgeNormals();
    }
    m_edgeNormal[ind].copy(normal);
    return true;
}
/**
 * Sets the color of an edge, creating edge colors if needed.
 * @param ind index of edge to be changed.
 * @return      true if the edge exists.
 */
public boolean setEdgeColor(int ind, Color color) {
    if(ind < 0 || ind >= m_numEdges) {
        PsDebug.warning("index="+ind+" out of range", this);
        return false;
    }
    assureEdgeColors();
    m_edgeColor[ind] = color;
    return true;
}
/**
 * Compute number of edges from the current number of vertices.
 * Number of edges are equal to the number of vertices minus
 * <UL>
 * <LI> one if the flag m_bClosed == false, i.e. {0,1}, {1,2}, ..., {N-2,N-1}.
 * <LI> zero if the flag m_bClosed == true, i.e. {0,1}, ..., {N-1,0}.
 * </UL>
 */
protected void setNumEdgesImplicitly(int num_vertices) {
	// The num_vertices argument is ignored; the edge count always follows m_numVertices. Example:
	// 5 vertices give 4 edges when open and 5 when closed. For 0 vertices an open polygon asks for
	// -1 edges.
	int cyc_vertices = 0;
	if(m_bClosed) {
		cyc_vertices = m_numVertices;
	} else {
		cyc_vertices = m_numVertices-1;
	}
	setNumEdges(cyc_vertices);
}
/**
 * Get global size of polygons to be shown.
 */
public double getGlobalPolygonSize() {
	return m_globalEdgeSize.getValue();
}
/**
 * Sets global size of polygons to be shown.
 */
public void setGlobalPolygonSize(double size) {
	m_globalEdgeSize.setValue(size);
}
/**
 * Return Jvx interface for this polygonal complex.
 */
public PgJvxSrc getJvx() {
	PgJvxSrc jvx = super.getJvx();

    jvx.setType(31);

	jvx.showPolygonLabels(isShowingEdgeLabels());
	jvx.showEdgeLabels(false);
    jvx.showPolygons(m_bShowEdges);
    jvx.showPolygonStartArrow(isShowingPolygonStartArrow());
    jvx.showPolygonEndArrow(isShowingPolygonEndArrow());
    // The JVX polygon dimension is 2, as in paint, since each edge has two vertices.
    jvx.setDimOfPolygons(2);
	jvx.setNumPolygons(getNumEdges());
	jvx.setPolygons(getEdges());
    jvx.showPolygonColors(isShowingEdgeColors());
	jvx.setPolygonColors(getEdgeColors());
	jvx.setGlobalPolygonColor(getGlobalPolygonColor());
    jvx.showSmoothLighting(isShowingSmoothLighting());
    jvx.showSmoothElementColors(isShowingSmoothEdgeColors());
    jvx.showElementFromVertexColors(isShowingEdgeFromVertexColors());
	jvx.setGlobalPolygonColor(getGlobalEdgeColor());
	jvx.setGlobalPolygonTagColor(getGlobalEdgeTagColor());
	jvx.showPolygonNormals(isShowingEdgeNormals());
	jvx.setPolygonNormals(getEdgeNormals());
	jvx.setGlobalPolygonNormalColor(getGlobalEdgeNormalColor());
	jvx.setGlobalPolygonNormalLength(getGlobalEdgeNormalLength());
	jvx.setGlobalPolygonNormalSize(getGlobalEdgeNormalSize());
    jvx.showPolygonSizes(isShowingEdgeSizes());
	jvx.setPolygonSizes(getEdgeSizes());
	jvx.setGlobalPolygonSize(getGlobalEdgeSize());

    return jvx;
}
/**
 * Get sizes of polygons to be shown.
 */
public PdVector getEdgeSizes() {
	return m_edgeSize;
}
/**
 * Settings which are stored in a PgJvx object.
 * @param jvx input all parameters of the jvx source to parameterize this element.
 */
public void setJvx(PgJvxSrc jvx) {
    super.setJvx(jvx);			
    // getJvx hands on the edges as polygons, so a closed polygon has as many as vertices.
    setClosed(jvx.getNumVertices() > 2 && jvx.getNumPolygons() == jvx.getNumVertices());

    showEdges(jvx.isShowingPolygons());
    showEdgeLabels(jvx.isShowingPolygonLabels());
    showPolygonStartArrow(jvx.isShowingPolygonStartArrow());
    showPolygonEndArrow(jvx.isShowingPolygonEndArrow());
	setEdgeColors(jvx.getPolygonColors());
    setGlobalEdgeColor(jvx.getGlobalPolygonColor());
	showSmoothLighting(jvx.isShowingSmoothLighting());
	showSmoothEdgeColors(jvx.isShowingSmoothElementColors());
	showEdgeFromVertexColors(jvx.isShowingElementFromVertexColors());
	showEdgeColors(jvx.isShowingPolygonColors());
	setGlobalEdgeColor(jvx.getGlobalPolygonColor());
	setGlobalEdgeTagColor(jvx.getGlobalPolygonTagColor());
	setEdgeNormals(jvx.getPolygonNormals());
	setGlobalEdgeNormalColor(jvx.getGlobalPolygonNormalColor());
	setGlobalEdgeNormalLength(jvx.getGlobalPolygonNormalLength());
	setGlobalEdgeNormalSize(jvx.getGlobalPolygonNormalSize());
	showEdgeSizes(jvx.isShowingPolygonSizes());
	setEdgeSizes(jvx.getPolygonSizes());
	setGlobalEdgeSize(jvx.getGlobalPolygonSize());
}
/**
 * Returns if polygon sizes are displayed.
 */
public boolean isShowingEdgeSizes() {
   return m_bShowEdgeSizes;
}
/**
 * Specify whether polygon sizes shall be shown.
 */
public void showEdgeSizes(boolean flag){
    m_bShowEdgeSizes = flag;
}
/**
 * Sets polygon sizes.
 *
 * @param vals a vector containing sizes for each polygon.
 */
public void setEdgeSizes(PdVector vals)  {
    if(vals == null) {
        m_edgeSize = null;
		return;
	}
    int len = getNumEdges();
    if(vals.getSize() < len) {
        PsDebug.warning("void length of argument array");
        return;
    }

    assureEdgeSizes();
    m_edgeSize.copy(0, vals, 0, len);
}
/**
 * Make sure that a polygon size array exists.
 */
public void assureEdgeSizes() {
	// A new size array is filled with the global edge size, so edges without explicit sizes draw
	// at the global width.
	if(m_edgeSize == null) {
		m_edgeSize = new PdVector(m_maxNumVertices);
		m_edgeSize.setConstant(m_globalEdgeSize.getValue());
		return;
	}

    if(m_edgeSize.getSize() != m_maxNumVertices) {
		m_edgeSize.setSize(m_maxNumVertices);
    }
}
/**
 * Get F-vector of this geometry.
 */
public int[] getFVector() {
	int fvec[] = super.getFVector();
	int ccs = getNumEdges();
	// The edge count is appended as a new last entry of the superclass f-vector.
	fvec = PuData.realloc(fvec, fvec.length+1);
	fvec[fvec.length-1] = ccs;

	return fvec;
}
}
