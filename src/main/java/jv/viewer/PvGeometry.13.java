package jv.viewer;

import java.awt.Color;
import java.awt.Graphics;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
* Viewlet for displaying and rendering a geometry with its basic elements
* (points, edges, polygons).
* Main attributes:
* * show title, labels, vectors, vertices, polygons (plus associated
*   attributes), ambient display, bounding box, shading.
* * 3D look
*/
final class PvGeometry
		extends PgJvxSrc
		implements PvGeometryIf
{
// Member variables:
	// Central manager for viewlet.
	protected PvDisplayIf		m_display;

	/** Reference to corresponding geometry. */
	protected PgGeometryIf		m_geometry;

	// Scaling factor for line widths and offsets.
	private int					m_offFac = 1;

	/** Geometry designated to be 'special'? */
	protected boolean			m_bSpecial = false;

	// ----------------------------------------------------------------
	// Render attributes for geometry element display.
	// ----------------------------------------------------------------
	/**
	 * Color of the background,
	 * used when drawing the aura behind edges.
	 */
	protected Color				m_backColor;

	// Edges & Polygons:
	/** Show an aura in background color behind edges. */
	protected boolean			m_bShowEdgeAura;

	// ------------------------------------------------------------------
	// Arrays for transformations (usually 3d-Arrays storing modeling
	// and rendering-transformed coordinates or bounding boxes).
	// ------------------------------------------------------------------

	/** Bounding box of original geometry as PdVectors describing corner points. */
	protected PdVector[]	m_bndBox;

	/** Transformed/projected bounding box of original geometry. */
	protected PiVector[]		m_bndBoxTrans;
	/** Transformed center of bounding box. */
	protected PiVector			m_centerTrans;
	/** Dimension of transformed bounding box. */
	private int					m_dimTrans;

// Vectors:
	/** Show vertex/polygon vectors? */
	protected boolean			m_bShowVectors;
// Vertices:
	/** Geometry has tagged vertices? */
	private boolean				m_bHasTaggedVertices;
// Polygons:
	/** Geometry has tagged polygons? */
	protected boolean			m_bHasTaggedPolygons;

	/** Transformed vertices in screen coordinates. */
	protected PiVector[]			m_vertexTrans;

	/** If set, vertices are not drawn together with the edges. */
	protected boolean			m_useVertices;

// Arrays to hold screen coordinates of the edge end points:
	private int[]				m_xv;
	private int[]				m_yv;
	private int[]				m_zv;

// Attributes for clipping and auto clipping related stuff.
	/**
	 * User defined bounds for clipping geometry.
	 */
	protected PdVector[]		m_clipBounds;

	/**
	 * Projected vertices of the current element used for clipping.
	 * Lot of other temporary arrays used for clipping - do them here
	 * to avoid object manufacturing.
	 */
	private PdVector[]			m_vd;
	private PdVector[]			m_vdClip;
	/**
	 * Rows are per-corner colors of three ints; drawPolygon writes rows 0 to 3.
	 */
	private int[][]				m_cv;
	private int[][]				m_cvClip;
	private float[][]			m_lvClip;
	private int[]				m_origInd;
	private int[]				m_origIndClip;
	private PdVector[]			m_texClip;
	/**
	 * Start and end parameters along the current edge; 0 and 1 mean the edge is unclipped.
	 */
	private double[]			m_tPos;
	private boolean				m_bShowSmoothShading;
	protected boolean			m_bShowLighting = false;
	private boolean				m_bShowSmoothLighting;
	/** Is the current element clipped? */
	private boolean				m_bElemIsClipped;
	/** Can elements be clipped? */
	protected boolean			m_bIsClippable;

	/** Do elements have user defined clip bounds? */
	protected boolean			m_bEnableClipBounds;

	/** Are elements clipped against the viewing window? */
	protected boolean			m_bEnableClipCamera;

	/** Show a 3D look for non-projected graphs. */
	protected boolean			m_bEnable3DLook = false;
	/** Are vertex sizes adapted according to their z-coordinate? */
	protected boolean			m_bAdaptiveSize = false;

// Temporary arrays and objects stored as fields to lower 'number of
	// object-creations' and 'garbage collections'.
	private PdVector			m_vt;
	private PdVector			m_vtSrc;
	private PdVector			m_vtMod;
	/**
	 * Maps each global edge index to the index of the polygon that owns it.
	 */
	private PiVector			m_edgePolygon = new PiVector();
	private PiVector			m_edgeOffset = new PiVector();
	private boolean				m_bDepthcueEdge = false;



	/** Show autoclipping for facette rendering? */
	protected boolean			m_bAutoClip = true;

	/** Value for autoclipping = maximal z-coordinate used for clipping. */
	protected int				m_autoClip = 0;

// Lighting attributes.

	/** Lights for rendering .*/
	protected PvLight[]		m_light;

	/** Light attenuation matrices.*/
	protected float[] 		m_lightAttMat = new float[3];
	/**
	 * One float per color channel, passed to attenuateColor together with m_lightAttMat.
	 */
	protected float[] 		m_lightAttSpec = new float[3];


	/**
	 * Draw title and name of the geometry if they are defined and shown.
	 * @param g object.
	 */
	protected void drawTitle( Graphics g ) {
		// Draw Name for geometry.
		if (!m_bShowName && !m_bShowTitle)
			return;
		// The title is placed at the x of box corner 0 and the y of corner 1, and the name at
		// corner 1; m_bndBoxTrans must already be filled.
		if (m_bShowTitle && m_geometry.getTitle()!=null)
			drawString(g, m_geometry.getTitle(),
					m_bndBoxTrans[0].m_data[0],
					m_bndBoxTrans[1].m_data[1], 0,0, 6);
		if (m_bShowName && m_geometry.getName()!=null)
			drawString(g, m_geometry.getName(),
					m_bndBoxTrans[1].m_data[0],
					m_bndBoxTrans[1].m_data[1], 0,0, 5);
	}


	/**
	 * Override parents routine, since polygon tags are to be kept and processed
	 * in this class.
	 * @param ind	index of polygon to remove tag from.
	 * @param val	value of tag to remove.
	 */
	public void clearTagPolygon(int ind, int val) {
		// The tag is cleared both here and on the geometry so the two stay in step.
		m_polygon[ind].clearTag(val);
		m_geometry.clearTagPolygon(ind, val);
	}


	/**
	 * Render the edge with given index.
	 * The edge is clipped against the clip bounds or the viewing window
	 * if enabled, and then drawn from the transformed vertices m_vertexTrans
	 * together with arrow tips, labels and its vertices.
	 * @param g object for rendering.
	 * @param iPolygon index of the edge to render.
	 */
	private void drawPolygon(Graphics g, int iPolygon) {
		int		numPolyCorners		= 2;
		int		numUsedPolyCor		= numPolyCorners;
		int		j;
		int		edgeInd;	// index of polygon to which the edge belongs
		int		polyInd;	// position of the edge within its polygon
		int		vertexInd;
		boolean	bShowComplexPolygon;
		boolean	bShowFirstArrowTip, bShowLastArrowTip;
		boolean	bShowVertices;
		double	polygonSize;
		int		lineWidth, vertexScale;
		boolean	bDrawTaggedPolygons, bDrawContainedTaggedPolygons;
		boolean	bDrawTaggedLine, bDrawMarkedPolygon;
		boolean	bDrawUrlPolygon;
		int		iColor;
		String	label=null;
		Color	color;

		edgeInd = m_edgePolygon.getEntry(iPolygon);
		// m_edgeOffset holds the global index of the first edge of the owning polygon, so polyInd
		// is the edge's start corner within that polygon. For example, offset 10 and iPolygon 12
		// give the edge from corner 2 to corner 3.
		polyInd = iPolygon-m_edgeOffset.getEntry(iPolygon);
		if (edgeInd==m_numPolygons) {
			PsDebug.warning("edgeInd = "+polyInd+" out of bounds.");
			return;
		}
		bShowFirstArrowTip = polyInd == 0;
		// The edge starting at corner size-2 is the last one, so a polygon with 4 corners has its
		// end arrow only on edge 2.
		bShowLastArrowTip = polyInd == m_polygon[edgeInd].getSize()-2;

		// -------------------------------------------------------------------
		// Clip edge against the user defined clip bounds.
		m_bElemIsClipped = false;
		if (m_bIsClippable && m_bEnableClipBounds && m_clipBounds!=null) {
			// Check if edge is obviously outside of the clip bounds.
			int i, indicatorLess, indicatorMore, numOutside = 0;
			for (j=0; j<numUsedPolyCor; j++)
				project(m_vd[j], m_vertex[m_polygon[edgeInd].m_data[polyInd+j]], m_modelMatrix, m_ambientMatrix);
			i = 0;
			do {
				indicatorLess = 0;
				indicatorMore = 0;
				for (j=0; j<numUsedPolyCor; j++) {
					if (m_vd[j].m_data[i] < m_clipBounds[0].m_data[i]-1.0E-10)
						indicatorLess++;
					if (m_vd[j].m_data[i] > m_clipBounds[1].m_data[i]+1.0E-10)
						indicatorMore++;
				}
				// The edge is rejected only when both corners lie beyond the same side of one
				// coordinate; the 1.0E-10 tolerance keeps corners on a bound inside.
				if (indicatorLess == numUsedPolyCor ||
					indicatorMore == numUsedPolyCor)
					return;
				numOutside += indicatorLess + indicatorMore;
				i++;
			} while (i<3);

			m_bElemIsClipped = false;
			// Clipping runs only when at least one corner lies outside some bound.
			if (numOutside!=0) {
				m_tPos[0] = 0;
				m_tPos[1] = 1;
				i = 0;
				do {
					// A coordinate whose lower bound exceeds its upper bound is skipped; continue
					// jumps to the loop test, so i still advances.
					if (m_clipBounds[0].m_data[i]>m_clipBounds[1].m_data[i])
						continue;
					clipPolygon3D(m_vd, m_tPos, i,
								  m_clipBounds[0].m_data[i], m_clipBounds[1].m_data[i]);
					// Parameters crossing each other outside [0,1] mean the edge lies fully
					// outside the slab in this coordinate.
					if (m_tPos[0] > 1 || m_tPos[1] < 0)
						return;
				} while (++i < 3); // Test all 3 coordinates.

				m_bElemIsClipped = true;
				for (j=0; j<numUsedPolyCor; j++) {
					vertexInd = m_polygon[edgeInd].m_data[polyInd+j];
					// Only an end whose parameter moved off 0 or 1 is re-blended and re-projected;
					// an untouched end reuses its cached screen coordinates.
					if (m_tPos[j]!=j) {
							m_vtMod.blend(1-m_tPos[j], m_vd[0], m_tPos[j], m_vd[1]);
							project(m_centerTrans, m_vtMod, m_display.getTransMatrix(1));
							m_xv[j] = m_centerTrans.m_data[0];
							m_yv[j] = m_centerTrans.m_data[1];
							m_zv[j] = m_centerTrans.m_data[2];
					}
					else {
						m_xv[j] = m_vertexTrans[vertexInd].m_data[0];
						m_yv[j] = m_vertexTrans[vertexInd].m_data[1];
						m_zv[j] = m_vertexTrans[vertexInd].m_data[2];
					}
					m_origInd[j] = vertexInd;
				}
			}
		}
		if (!m_bElemIsClipped) {
			if (!m_bIsClippable || !m_bEnableClipCamera) {
				for (j=0; j<numUsedPolyCor; j++) {
					vertexInd = m_polygon[edgeInd].m_data[polyInd+j];
					m_xv[j] = m_vertexTrans[vertexInd].m_data[0];
					m_yv[j] = m_vertexTrans[vertexInd].m_data[1];
					m_zv[j] = m_vertexTrans[vertexInd].m_data[2];
					// With auto clipping on, a single corner deeper than m_autoClip hides the
					// whole edge.
					if (m_bAutoClip && m_zv[j]>m_autoClip)
						return;
					m_origInd[j] = vertexInd;
				}
			}
			else { // Case clip to viewing window.
				m_bElemIsClipped = false;
				// clipPolygon may replace indices in m_origInd with -1 for corners it creates, and
				// 0 corners means the edge is not visible.
				numUsedPolyCor = clipPolygon(edgeInd, polyInd, m_xv, m_yv, m_zv, m_origInd);
				if (numUsedPolyCor == 0)
					return;
			}
		}

		bShowVertices = !m_useVertices && (m_bShowVertices ||
					(m_bShowTaggedVertices && m_bHasTaggedVertices) ||
					m_bShowVertexNormals || m_bShowVectors);
		// Check if polygon has tagged polygon rendering properties.
		bDrawTaggedPolygons  = m_bShowTaggedPolygons && m_bHasTaggedPolygons;
		bDrawContainedTaggedPolygons = bDrawTaggedPolygons &&
			m_polygon[edgeInd].hasTag(12);
		bDrawTaggedLine = bDrawTaggedPolygons && m_polygon[edgeInd].hasTag(11);
		bDrawMarkedPolygon = bDrawTaggedPolygons && m_polygon[edgeInd].hasTag(1);
		bDrawUrlPolygon = (m_polygon[edgeInd].getURL()!=null);

		bShowComplexPolygon = m_bShowPolygons || bDrawContainedTaggedPolygons ||
					bDrawTaggedLine || bDrawMarkedPolygon || bDrawUrlPolygon;

		// -------------------------------------------------------------------
		// Now render the geometry.
		// -------------------------------------------------------------------
		if (bShowComplexPolygon) {
			// Determine working thickness of lines (as double first).
			polygonSize = getPolygonSize(edgeInd, bDrawContainedTaggedPolygons,
										   bDrawTaggedLine, bDrawMarkedPolygon, bDrawUrlPolygon);
			// Take into account ambient rendering (if wanted).
			if (m_bAdaptiveSize)
				polygonSize *= getAdaptiveScale(m_vertexTrans[m_polygon[edgeInd].m_data[polyInd]].m_data[2]);

			// Compute final line thickness (as integer now).
			lineWidth = (int) (polygonSize + 0.5);
			// Vertices are scaled at twice the line thickness. For polygonSize 0.3, lineWidth
			// rounds to 0 and is raised to 1, and vertexScale is (int)1.1 = 1.
			vertexScale = (int) (2*polygonSize + 0.5);
			// Keep widths positive if the desired size is positive.
			if (lineWidth == 0  &&  polygonSize > 0)
				lineWidth = 1;
			if (vertexScale == 0  &&  polygonSize > 0)
				vertexScale = 1;

			// Retrieve color and apply lighting rendering.
			color = getPolygonColor(edgeInd, polyInd,
									bDrawContainedTaggedPolygons,
									bDrawTaggedLine, bDrawMarkedPolygon, bDrawUrlPolygon);
			// Take lighting (if there is any).
			if (m_bShowLighting && !m_bShowSmoothLighting && m_vertexNormal!=null) {
				// Light the edge according to its first vertex.
				vertexInd = m_polygon[edgeInd].m_data[polyInd];
				// Lighting uses only the first corner's vertex and normal, so both ends get the
				// same lit color.
				renderLight(m_vertex[vertexInd], m_vertexNormal[vertexInd], m_light);
				color = attenuateColor(color, m_lightAttMat, m_lightAttSpec);
			}

			// Draw border.
			// If we have to draw something and if linewidth shows tiny things!
			if (lineWidth > 0) {
				// If smooth shading then override color.
				if (m_bShowSmoothShading) {
					for (j=0; j<numUsedPolyCor; j++) {
						iColor = getPolygonColor(edgeInd, polyInd+j,
												 bDrawContainedTaggedPolygons,
												 bDrawTaggedLine, bDrawMarkedPolygon, bDrawUrlPolygon).getRGB();
						// Replace 3rd and fourth vertex for handling last corner of complex
						// polygons.
						m_cv[j][0] = m_cv[3-j][0]= (iColor >> 16 & 0xff); // red
						m_cv[j][1] = m_cv[3-j][1]= (iColor >> 8 & 0xff); // green
						m_cv[j][2] = m_cv[3-j][2]= (iColor & 0xff); // blue
					}
				}
				// ---------------------------------------------------------------
				// Enable simple decoration (depth cues).
				if (m_bShowEdgeAura) {
					// Disable several attributes only for behind faking drawing.
					boolean bShowSmoothShading = m_bShowSmoothShading;
					boolean bEnable3DLook = m_bEnable3DLook;
					boolean bShowLighting = m_bShowLighting;
					m_bDepthcueEdge = false; // Otherwise edges are drawn with depthcue colors.
					m_bShowSmoothShading = false;
					m_bEnable3DLook = false;
					m_bShowLighting = false;

					// Show the aura behind the edge.
					int borderWidth = Math.max(4*m_offFac, vertexScale);
					// The aura is drawn 30 depth units behind the edge in the background color.
					// Its width is at least 4*m_offFac, so m_offFac 1 and vertexScale 3 give 4.
					drawLineAny(g, borderWidth,
								m_xv[0], m_yv[0], m_zv[0]-30,
								m_xv[1], m_yv[1], m_zv[1]-30,
								m_backColor,
								// Draw no border for the line.
								false);
					// The saved flags must be restored before the edge itself is drawn.
					// m_bDepthcueEdge is left false here and set true just below.
					m_bShowLighting = bShowLighting;
					m_bEnable3DLook = bEnable3DLook;
					m_bShowSmoothShading = bShowSmoothShading;
				}

				// ---------------------------------------------------------------
				// Draw some arrow tips?
				m_bDepthcueEdge = true;
				if (m_bShowPolygonStartArrow||m_bShowPolygonEndArrow) {
					/** Vector (x1-x0, y1-y0). */
					int dx = m_xv[1] - m_xv[0];
					int dy = m_yv[1] - m_yv[0];
					double norm = Math.sqrt(dx*dx + dy*dy);
					// Shorten edges for better arrow tip drawing
					// if not a degenerate edge.
					if (norm>1.0E-10) {
						j = 0;
						do {
							if ((j == 0 && m_bShowPolygonStartArrow)
								|| (j == 1 && m_bShowPolygonEndArrow)) {
									vertexInd = m_polygon[edgeInd].m_data[polyInd+j];
									// Shorten edge by the size of its end vertex.
									double corFactor = getVertexSize(vertexInd,
													 m_bShowTaggedVertices && m_bHasTaggedVertices &&
													 m_vertex[vertexInd].hasTag(12),
													 m_bShowTaggedVertices && m_bHasTaggedVertices &&
													 m_vertex[vertexInd].hasTag(11),
													 m_bShowTaggedVertices && m_bHasTaggedVertices &&
													 m_vertex[vertexInd].hasTag(1), false);
									if (m_bAdaptiveSize)
										corFactor *= getAdaptiveScale(m_vertexTrans[vertexInd].m_data[2]);
									// The end point moves by the vertex size plus half the line
									// width minus one. Vertex size 3 and lineWidth 4 give 4
									// pixels; the sign is flipped for the end corner so it moves
									// back towards the start.
									corFactor += lineWidth/2.0-1;
									if (j == 1)
										corFactor = -corFactor;
									if (corFactor != 0) {
										// Compound assignment truncates the double shift back to
										// int pixels.
										m_xv[j] += (dx*corFactor/norm);
										m_yv[j] += (dy*corFactor/norm);
									}
							}
							j++;
						} while (j<2);
					}
				}
				// A border around the line is requested only when no vertices are drawn over it
				// and the line is thicker than 3*m_offFac.
				boolean bFineEdge = !bShowVertices && (lineWidth > 3*m_offFac);

				drawLineAny(g, lineWidth, m_xv[0],m_yv[0],m_zv[0],
								  m_xv[1],m_yv[1],m_zv[1], color, bFineEdge);

				// Draw arrow tip at the end of the last edge of the polygon.
				if (m_bShowPolygonEndArrow && bShowLastArrowTip)
					drawVectorTipAny(g, lineWidth, m_xv[0],m_yv[0],m_zv[0],
								  m_xv[1],m_yv[1],m_zv[1], false, color);
				// Draw arrow tip at the start of the first edge of the polygon.
				if (m_bShowPolygonStartArrow && bShowFirstArrowTip)
					drawVectorTipAny(g, lineWidth, m_xv[1],m_yv[1],m_zv[1],
								  m_xv[0],m_yv[0],m_zv[0], false, color);
			} //  if (lineWidth > 0)


			// ------------------------------------------------------------------
			// Finally render the Indices and Label information for the polygon or edge.
			if (m_bShowIndices||m_bShowPolygonLabels||m_bShowEdgeLabels) {
				// Write polygon and edge index.
				label = m_polygon[edgeInd].getName();
				// A polygon name wins over index labels. Otherwise polygon 5, edge 2 gives "5,2",
				// "5" or "2" depending on which labels are shown, and "" if only indices are.
				if (label == null && m_bEnabledIndexLabels) {
					if (m_bShowPolygonLabels)
						label = String.valueOf(edgeInd);
					else
						label = "";
					if (m_bShowEdgeLabels) {
						if (m_bShowPolygonLabels)
							label = label+",";
						label = label+String.valueOf(polyInd);
					}
				}
			}
			if (label != null) {
				// Draw at the center of the edge.
				int width = (m_xv[0]+m_xv[1])/2;
				int height = (m_yv[0]+m_yv[1])/2;
				int depth = (m_zv[0]+m_zv[1])/2;

				drawString(g, label, width, height, depth,
						   lineWidth>>1, 2);
			}
		}

		// ------------------------------------------------------------------
		// Render the end vertices of the edge.
		// Attention: Indices may have been changed by clipPolygon(...).
		if (bShowVertices) {
			for (j=0; j<numPolyCorners; j++) {
				// -1 marks a corner created by clipping, which has no vertex to draw.
				if (m_origInd[j] != -1)
					drawVertex(g, m_origInd[j]);
			}
		}
	}

	/**
	 * Set label attributes.
	 * @param labelAtts list of label attribute values.
	 * @return true if point attributes were set.
	 */
	public boolean setLabelAttributes(PiVector[] labelAtts){
		// Copies labelAtts.length entries from index 0, so m_labelAttribute must be at least that
		// long. The result is always true.
		PiVector.copy(m_labelAttribute,    0, labelAtts, 0, labelAtts.length);
		return true;
	}


	/**
	 * Get current bounding box of a geometry.
	 * The untransformed bounds are also copied into m_bndBox.
	 * If a model or ambient matrix is set, or the ambient space is neither
	 * 1 nor 3, the bounds of the transformed vertices are returned.
	 * @param bUseProjection not used.
	 */
	public PdVector[] getBounds( boolean bUseProjection ) {
		// With no vertices there is no box, and callers get null.
		if (m_numVertices == 0)
			return null;

		PdVector[] bndBox = super.getBounds();
		m_bndBox[0].copyArray(bndBox[0]);
		m_bndBox[1].copyArray(bndBox[1]);

		boolean bModel = hasModelMatrix();
		boolean bAmbient = hasAmbientMatrix();
		// Bounds are recomputed from the vertices whenever a model or ambient matrix is set or the
		// ambient space is neither 1 nor 3.
		boolean bTransform = bModel || bAmbient ||
				!(m_ambientSpace==3 || m_ambientSpace==1);
		if (!bTransform)
			return bndBox;

		PdVector bndBox0 = (PdVector) bndBox[0].clone();
		PdVector bndBox1 = (PdVector) bndBox[1].clone();
		// The extremes start at the opposite ends of the range, so the first vertex sets both
		// minimum and maximum.
		bndBox0.setConstant(Double.MAX_VALUE);
		bndBox1.setConstant(Double.NEGATIVE_INFINITY);

		m_vt.setConstant(0);
		for (int i=0; i<m_numVertices; i++) {
			// Transform vertex according to current model settings and
			// project it.
			if (bTransform) {
				m_vtSrc.copyArray(m_vertex[i]);
				project(m_vtMod, m_vtSrc, m_modelMatrix,
								 m_ambientMatrix);
			} else
				m_vtMod.copyArray(m_vertex[i]);

			for (int j=0; j<m_dimTrans; j++) {
				if (bndBox0.m_data[j] > m_vtMod.m_data[j])
					bndBox0.m_data[j] = m_vtMod.m_data[j];
				if (bndBox1.m_data[j] < m_vtMod.m_data[j])
					bndBox1.m_data[j] = m_vtMod.m_data[j];
			}
		}

		// Entries from m_dim up to m_dimTrans-1 of the untransformed box are zeroed, so extra
		// ambient coordinates read as 0.
		for (int i=m_dimTrans-1; i>=m_dim; i--) {
			m_bndBox[0].setEntry(i,0);
			m_bndBox[1].setEntry(i,0);
		}

		bndBox = new PdVector[] { bndBox0, bndBox1 };
		return(bndBox);
	}


	/**
	 * Clip an element against the interval [lower, upper] of coordinate d.
	 * The clipped corners, texture coordinates, colors and light values
	 * replace the given ones; new corners get index -1 in indexInfo.
	 * Note, that the clipping member variables, like m_vdClip etc.
	 * must have been initialized.
	 * @return number of corners of the clipped element.
	 */
	private int clipElement3D(int numCor  , PdVector[] vd ,
							  int[] indexInfo, PdVector[] texClip ,
							  int[][] cv, float[][] lightVal, int d , float lower , float upper) {
		int j1, j2, m;
		PdVector[] vdMod = m_vdClip;
		int[] indexInfoMod = m_origIndClip;
		PdVector[] texClipMod = m_texClip;
		int[][] cvMod = m_cvClip;
		float[][] lightValMod = m_lvClip;
		// Classification of a corner with respect to [lower, upper].
		int stateBelow = -2;
		int stateAbove = -1;
		int stateInside = 1;
		int state0, state2;
		int i, k, numRealCor;
		int origInd;
		float val0, val2;
		float[] param = null;
		PdVector vertex0=null, vertex2=null;  // Texture vectors.
		int[] cv0=null, cv2=null;
		float[] lightVal0 = null;
		float[] lightVal2 = null;

		k = 0;
		for (j1=0; j1<numCor; j1++) {
			// Corners are treated cyclically, so the last corner pairs with the first.
			j2 = (j1+1)%numCor;
			origInd = indexInfo[j1];
			val0 = (float) vd[j1].m_data[d];
			val2 = (float) vd[j2].m_data[d];
			state0 = stateInside;
			state2 = stateInside;
			if (val0 < lower)
				state0 = stateBelow;
			if (val0 > upper)
				state0 = stateAbove;
			if (val2 < lower)
				state2 = stateBelow;
			if (val2 > upper)
				state2 = stateAbove;

			// Now start true clipping.
			if (state0 != stateInside || state2 != stateInside)
				m_bElemIsClipped = true;
			// Eliminate lines completely out of view.
			if ((state0==stateBelow && state2==stateBelow) ||
					(state0==stateAbove && state2==stateAbove))
					continue;
			// A start corner inside the slab is kept with its original index; its outgoing
			// crossing, if any, is added after it.
			if (state0 == stateInside) {
					if (j1<numCor) {
						vdMod[k].copyArray(vd[j1]);
						if (texClip!=null)
							texClipMod[k].copyArray(texClip[j1]);
						if (cv!= null && cvMod!=null)
							for (i=0; i<3; i++)
								cvMod[k][i]=cv[j1][i];
						if (lightVal!= null && lightValMod!=null)
							for (i=0; i<6; i++)
								lightValMod[k][i]=lightVal[j1][i];
						indexInfoMod[k] = origInd;
						k++;
					}
					if (state2 == stateInside)
						continue;
			}
			// Found line that needs to be clipped now.
			if (param==null)
				param = new float[2];
			// Store clipping parameters of the intersections with the
			// bounding planes in param where each is in [0,1].
			if (texClip != null) {
				vertex0 = texClip[j1];
				vertex2 = texClip[j2];
			}
			if (cv != null) {
				cv0 = cv[j1];
				cv2 = cv[j2];
			}
			if (lightVal != null) {
				lightVal0 = lightVal[j1];
				lightVal2 = lightVal[j2];
			}

			numRealCor = 1;
			// param is the fraction from corner j1 towards j2 where the bound is hit. For example,
			// val0 0, val2 4 and upper 1 give 0.25. The states differ, so val0-val2 is nonzero
			// when lower <= upper.
			if (state0 == stateInside && state2 == stateBelow ||
				state0 == stateBelow && state2 == stateInside)
				param[0] = (val0-lower)/(val0-val2);
			else if (state0 == stateInside && state2 == stateAbove ||
					 state0 == stateAbove && state2 == stateInside)
				param[0] = (val0-upper)/(val0-val2);
			else if (state0 == stateBelow && state2 == stateAbove) {
				param[0] = (val0-lower)/(val0-val2);
				param[1] = (val0-upper)/(val0-val2);
				numRealCor = 2;
			} else if (state0 == stateAbove && state2 == stateBelow) {
				param[0] = (val0-upper)/(val0-val2);
				param[1] = (val0-lower)/(val0-val2);
				numRealCor = 2;
			}
			for (i=0; i<numRealCor; i++) {
				vdMod[k].blend(1-param[i], vd[j1], param[i], vd[j2]);

				if (texClip!=null)
					texClipMod[k].blend(1-param[i], vertex0, param[i], vertex2);
				if (cv!= null && cvMod!=null) {
					for (m=0; m<3; m++)
						cvMod[k][m] =
								(int) ((1-param[i])*cv0[m] +
										param[i]*cv2[m] + 0.5f);
				}
				if (lightVal!= null && lightValMod!=null) {
					for (m=0; m<6; m++)
						lightValMod[k][m] =
								(1-param[i])*lightVal0[m] +
										param[i]*lightVal2[m];
				}

				// Crossing corners get index -1 because they match no original vertex.
				indexInfoMod[k] = -1;
				k++;
			}
		} // end for j

		// -------------------------------------------------------------------
		// Copy modified arrays into given arrays.
		numRealCor = k;
		for (j1=0; j1<k; j1++) {
			vd[j1].copyArray(vdMod[j1]);
			indexInfo[j1] = indexInfoMod[j1];
			if (texClip != null)
				texClip[j1].copyArray(texClipMod[j1]);
			if (cv!= null && cvMod!= null) {
				for (j2=0; j2<3; j2++)
					cv[j1][j2] =
							cvMod[j1][j2];
			}
			if (lightVal!= null && lightValMod!= null) {
				for (j2=0; j2<6; j2++)
					lightVal[j1][j2] =
							lightValMod[j1][j2];
			}
		}
		return numRealCor;
	}

	public boolean isSpecial() {
		return m_bSpecial;
	}

}
