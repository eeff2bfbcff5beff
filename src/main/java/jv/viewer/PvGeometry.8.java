package jv.viewer;

import java.awt.Color;
import java.awt.Graphics;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuProj;

final class PvGeometry extends PgJvxSrc implements PvGeometryIf {

	/** Zoom factor; lines of this width are drawn as plain lines. */
	protected static int PS_ZOOM = 1;
	/** Factor applied to vertex sizes. */
	private int m_offFac = 1;

	/** Field: dimension of the data after the execution of the projection. */
	private int m_dimTrans;

	/** Underlying geometry. */
	protected PgGeometryIf m_geometry;

	/** if set Zbuffer is used */
	protected boolean m_bEnableZBuffer;

	/**
	 * Field: indices of marked boundary pixels, entry 0 holds their number.
	 */
	protected PiVector m_bndIdentifier;
	/**
	 * Image width in pixels of the desired output. It is needed to translate
	 * pixelID to pixel rows & columns.
	 */
	private int m_imgWidth;
	/** Field: transparency used when rendering. */
	protected int m_transparency;
	/** Field: transformed vectors of each vector field. */
	protected PiVector m_vectorTrans[][];

	/** Current color and its increment while interpolating along an edge. */
	private float[] cd;
	private float[] cd_inc;
	/** Current lighting values and their increment while interpolating along an edge. */
	private float[] lad;
	private float[] lad_inc;
	private boolean m_bShowSmoothShading;
	protected boolean m_bShowLighting = false;
	private boolean m_bShowSmoothLighting;
	/** Pixel data of the image. */
	private int[] m_pixData;
	protected boolean m_bShowDepthcue;
	protected boolean m_bEnable3DLook = false;
	protected boolean m_bAdaptiveSize = false;
	private int[] m_position = null;

	/** Field: if set texture is shown. */
	protected boolean m_bShowTexture = false;
	/** Field: specular color components. */
	protected float m_specular[] = new float[3];
	/** Field: light attenuation of the material. */
	protected float[] m_lightAttMat = new float[3];
	/** Field: light attenuation of the specular color. */
	protected float[] m_lightAttSpec = new float[3];

	/** Bits set in a pixel to mark it. */
	private static int m_colMark = 0xFE000000;

	/** z shift value for line elements */
	private int m_zTolLine = -30 * PvCamera.Z_STRETCH_FAC;
	/** z shift value for vertex elements */
	private int m_zTolVertex = -60 * PvCamera.Z_STRETCH_FAC;

	/** Temporary vector for computations. */
	private PdVector vtMod1, vtSrc1, vtSrc;

	/**
	 * Transform src with srcMat, apply the ambient projection and dstMat, and
	 * store the result in dst.
	 */
	private void project(PdVector dst, PdVector src, PdMatrix dstMat,
			PdMatrix srcMat) {

		// With srcMat the source is copied first, so src itself is never modified by this
		// transformation.
		if (srcMat != null) {
			vtSrc1.copyArray(src);

			if (this.m_position == null) {
				// Homogeneous entry 1 lets the translation part of srcMat act on the point.
				vtSrc1.m_data[m_dim] = 1.;
				vtSrc1.leftMultMatrix(srcMat);
			} else {
				if (vtSrc1.getSize() != srcMat.getSize()) {
					vtSrc1.setSize(srcMat.getSize());
				}
				// Here the homogeneous entry is 0, so translation is ignored and the result is
				// divided by the length of the first row's leading m_dim entries, removing the
				// uniform scale of srcMat.
				double len = PdVector.length(m_dim, srcMat.m_data[0]);
				vtSrc1.m_data[m_dim] = 0.;
				vtSrc1.leftMultMatrix(srcMat);
				vtSrc1.multScalar(1. / len);
			}

			// The homogeneous slot is reset so it does not leak into the ambient projection or the
			// copy below.
			vtSrc1.m_data[m_dim] = 0.;
		}

		if (m_position == null && m_ambientProj != 0) {

			if (srcMat != null) {
				vtSrc.copyArray(vtSrc1);
			} else {
				vtSrc.copyArray(src);
			}

			// Project vtSrc dependent on ambient space and m_ambientProj.
			if (m_ambientSpace == 9 || m_ambientSpace == 6 || m_ambientSpace == 3 || m_ambientSpace == 1
					|| m_ambientSpace == 2 || m_ambientSpace == 4 || m_ambientSpace == 7 || m_ambientSpace == 10) {
				if (m_ambientProj == 1) {
					PuProj.stereographic(vtSrc, vtSrc);
				} else {
					PsDebug.warning("unknown projection type");
				}
			} else if (m_ambientSpace == 5 || m_ambientSpace == 8 || m_ambientSpace == 11) {
				// Vectors are given in Lorentz model representation.
				if (m_ambientProj == 2) {
					PuProj.lorentz2Klein(vtSrc, vtSrc);
				} else if (m_ambientProj == 1) {
					PuProj.lorentz2Poincare(vtSrc, vtSrc);
				} else if (m_ambientProj == 3) {
					PuProj.lorentz2Uhm(vtSrc, vtSrc);
				} else {
					PsDebug.warning("unknown projection type");
				}
			} else {
				PsDebug.warning("unknown ambient space");
			}
			// Copy projected result back to vtMod1.
			vtMod1.copyArray(vtSrc);
			// After the ambient projection, entries m_dim-1 up to m_dimTrans-1 are cleared before
			// dstMat is applied.
			for (int i = m_dim - 1; i < m_dimTrans; ++i) {
				vtMod1.m_data[i] = 0.;
			}
		} else {
			if (srcMat != null) {
				vtMod1.copyArray(vtSrc1);
			} else {
				vtMod1.copyArray(src);
			}
		}
		if (dstMat != null) {

			vtMod1.m_data[m_dimTrans] = 1.;

			if (m_position == null) {

				vtMod1.leftMultMatrix(dstMat);
			} else {
				// As above, but the scale is taken from row m_dimTrans-1 of dstMat and the
				// homogeneous entry is 0.
				double r = PdVector.length(m_dimTrans, dstMat.m_data[m_dimTrans - 1]);
				vtMod1.m_data[m_dimTrans] = 0.;
				vtMod1.leftMultMatrix(dstMat);
				vtMod1.multScalar(1. / r);
			}
		}

		dst.copyArray(vtMod1);
	}

	/** @see PvGeometryIf#hasTagElement */
	public boolean hasTagElement(int i, int type) {
		return m_element[i].hasTag(type);
	}

	/**
	 * Set number and dimension of the vector field ivector and resize its
	 * transformed vectors.
	 */
	public void setNumVectors(int ivector, int num, int dim) {
		super.setNumVectors(ivector, num, dim);
		m_vectorTrans[ivector] = PiVector.realloc(m_vectorTrans[ivector], num, m_dimTrans);
	}

	/**
	 * Set color for specular reflexion and store its components.
	 */
	public void setSpecularColor(Color c) {
		super.setSpecularColor(c);
		int col = m_specularColor.getRGB();
		// Each 8-bit channel is mapped to 0..1, e.g. 0x80 gives 128/255, about 0.502.
		m_specular[0] = (((col >> 16) & 0xFF)) / 255.0f;
		m_specular[1] = (((col >> 8) & 0xFF)) / 255.0f;
		m_specular[2] = (((col) & 0xFF)) / 255.0f;
	}

	/**
	 * Set global boundary size, values larger than 1 are stretched.
	 */
	public void setGlobalBndSize(double dfac) {
		m_globalBndSize = dfac;

		// Values up to 1 are kept, larger ones are stretched as 2*dfac-1, e.g. 1.5 gives 2.0 and 3
		// gives 5.
		if (m_globalBndSize > 1.)
			m_globalBndSize = 2.0 * dfac - 1.;
	}

	/**
	 * Get scaled vertex size. The vertex size depends on whether the vertex is
	 * tagged or marked, the global vertex size, and the vertex size vector entry.
	 */
	private double getVertexSize(int idx, boolean vertexTagedBool,
			boolean vertexMarkedBool, boolean verticesTagedForBndLinesBool,
			boolean verticesTagedForTrianglesBool) {
		double fac = m_globalVertexSize;
		if (m_bShowVertexSizes)
			fac *= m_vertexSize.getEntry(idx);

		// In fixed mode sizes below 1 are replaced by 3, 2 or 1, larger ones get 4, 3 or 2 added,
		// e.g. a tagged vertex of size 2 becomes 6.
		if (!m_bAdaptiveSize) {
			// Increase size for selected and marked ones.
			if (vertexTagedBool || vertexMarkedBool) {
				if (fac < 1.)
					fac = 3.;
				else
					fac += 4.;
			} else {
				if (verticesTagedForBndLinesBool
						&& verticesTagedForTrianglesBool) {
					if (fac < 1.)
						fac = 2.;
					else
						fac += 3.;
				} else if (verticesTagedForBndLinesBool
						|| verticesTagedForTrianglesBool) {
					if (fac < 1.)
						fac = 1.;
					else
						fac += 2.;
				}
			}
		} else {

			if (vertexTagedBool || vertexMarkedBool) {
				fac *= 1.4; //increase size by 1.4
			} else {
				if (verticesTagedForBndLinesBool
						&& verticesTagedForTrianglesBool) {
					fac *= 1.3; //increase size by 1.3
				} else if (verticesTagedForBndLinesBool
						|| verticesTagedForTrianglesBool) {
					fac *= 1.2; //increase size by 1.2
				}
			}
		}
		// m_offFac scales every branch, so it applies to untagged vertices too.
		return m_offFac * fac;

	}

	/** get number of vertices tagged with tag 1 */

	protected int getNumTaggedVertices() {
		int count = 0;
		for (int i = 0; i < m_numVertices; i++) {
			if (m_vertex[i].hasTag(1))
				count++;
		}
		return (count);
	}

	/**
	 * Set number of vector fields to be supported by this geometry.
	 */
	public void setNumVectorFields(int num) {
		// An unchanged count keeps the existing transformed vectors.
		if (num == m_numVectorFields)
			return;

		PiVector vectorTrans[][] = new PiVector[num][];

		// Fields kept keep their arrays; new entries stay null until setNumVectors allocates them.
		// The copy reads m_numVectorFields before the superclass call runs.
		for (int i = 0; i < Math.min(num, m_numVectorFields); i++) {
			vectorTrans[i] = m_vectorTrans[i];
		}

		m_vectorTrans = vectorTrans;

		super.setNumVectorFields(num);
	}

	/** Remove tags 1, 12 and 11 from all vertices of this geometry and the underlying geometry. */

	protected boolean untagAllVertices() {
		for (int i = 0; i < m_numVertices; i++) {
			m_vertex[i].clearTag(1);
			m_geometry.clearTagVertex(i, 1);
			m_vertex[i].clearTag(12);
			m_geometry.clearTagVertex(i, 12);
			m_vertex[i].clearTag(11);
			m_geometry.clearTagVertex(i, 11);
		}
		// Always returns true.
		return true;
	}

	/**
	 * Draw a line of width w either into the z-buffer or with the graphics
	 * object. If outline is set, the ends of thick z-buffered lines are capped
	 * with circles.
	 */

	private void drawLineAny(Graphics g, int w, int px1, int py1, int px2,
			int py2, int z1, int z2, Color col, boolean outline) {

		// Width 0 draws nothing in either mode.
		if (w == 0)
			return;
		if (m_bEnableZBuffer) {
			int c = col.getRGB();

			if (w < 2) {
				drawLineZBresen(px1, py1, z1, px2, py2, z2, c, c);
			} else {

				if (!m_bEnable3DLook)
					drawLineZThick(w, px1, py1, z1, px2, py2, z2, c, c);
				else {
					// switch off transparency while drawing the 3D look
					int transpsav = this.m_transparency;
					// The 3D look is always drawn opaque; the previous transparency is restored
					// right after.
					this.m_transparency = 0;
					drawLineZThick3D(w, px1, py1, z1, px2, py2, z2, c, c);
					this.m_transparency = transpsav;
				}

				if (outline && !m_bShowDepthcue) {
					// draw a ball in line color at both ends of the line
					boolean bshowvertexoutline = this.m_bShowVertexOutline;
					this.m_bShowVertexOutline = false;
					if (m_bShowLighting)
						c = attenuateColor(c, m_lightAttMat, m_lightAttSpec);
					int zofffacv = this.m_zTolVertex;
					// The caps borrow the line z offset instead of the vertex offset so they sit
					// at line depth; both the offset and the outline flag are restored afterwards.
					this.m_zTolVertex = this.m_zTolLine;
					// Cap radius rounds half the width up, e.g. w 5 gives 3, w 4 gives 2.
					writeCircle(px1, py1, (1 + w) >> 1, c, z1);
					writeCircle(px2, py2, (1 + w) >> 1, c, z2);

					// restore zoffset
					this.m_zTolVertex = zofffacv;
					this.m_bShowVertexOutline = bshowvertexoutline;
				}
			}
		}
		else {
			g.setColor(col);
			// Widths below 2 or equal to PS_ZOOM are drawn as plain lines.
			if (w < 2 || w == PS_ZOOM) {
				g.drawLine(px1, py1, px2, py2);
			} else {
				drawLineThick(g, w, px1, py1, px2, py2, outline);
			}
		}
	}

	/**
	 * Discretize a boundary edge into tri and, if used, into the texture, color
	 * and lighting arrays, starting at index ib. The pixels of the edge are
	 * marked and recorded in m_bndIdentifier. Returns the index behind the last
	 * stored point, or -1 if the arrays are too short.
	 */

	private int discretizeBndEdge(int x1, int y1, int z1, int x2, int y2,
			int z2, int[] bColStart, int[] bColEnd, float[][] bColor,
			float[] bLadStart, float[] bLadEnd, float[][] bLad,
			PdVector vectorStart, PdVector vectorEnd, PdVector vector[],
			PiVector tri[], int ib, boolean bPolygon, boolean bUseBack,
			boolean bUseFront, boolean bUseSide, int triId) {

		// A start index at or beyond the array ends the edge at once, with -1.
		if (ib >= tri.length)
			return (-1);

		int icol;
		if (m_bShowSmoothShading) {
			// compute color increment from start and end values
			for (icol = 0; icol < 3; icol++) {
				// Offsetting by one half makes a truncation of these values round to the nearest
				// integer. cd_inc holds the full difference until it is divided by the step count.
				cd[icol] = bColStart[icol] + 0.5f;
				cd_inc[icol] = bColEnd[icol] - bColStart[icol];
			}
		}
		if (m_bShowSmoothLighting) {
			for (icol = 0; icol < 6; icol++) {
				lad[icol] = bLadStart[icol];
				lad_inc[icol] = bLadEnd[icol] - bLadStart[icol];
			}
		}

		int dx = x2 - x1;
		int dy = y2 - y1;
		float dz = z2 - z1;
		int x = x1;
		int y = y1;
		float z = z1;
		// interpolated vector values and their increments
		float u = 0f, v = 0f, w = 0f;
		float du = 0f, dv = 0f, dw = 0f;
		boolean bVector = vectorStart != null;
		if (bVector) {
			u = (float) vectorStart.m_data[0] + 0.5f;
			v = (float) vectorStart.m_data[1] + 0.5f;
			w = (float) vectorStart.m_data[2];
		}
		int sx = 1;
		int sy = 1;
		if (dx < 0) {
			dx = -dx;
			sx = -1;
		}
		if (dy < 0) {
			dy = -dy;
			sy = -1;
		}
		int dx2 = dx << 1;
		int dy2 = dy << 1;
		int flood = m_pixData.length;
		// Entry 0 of m_bndIdentifier counts the marked pixels and the pixel indices follow it. The
		// count is written back only on a non-negative return; on -1 pixels may already be marked
		// without being counted.
		int numBnd = m_bndIdentifier.m_data[0];
		// keeps the color bits of a pixel when marking it
		int rgbMask = 0xFFFFFF;

		if (dx > dy) {
			int numSteps = dx;
			if (m_bShowTexture && ib + numSteps >= vector.length)
				return (-1);
			// A degenerate edge stores nothing and returns before any division by numSteps.
			if (numSteps == 0) {
				m_bndIdentifier.m_data[0] = numBnd;
				return (ib);
			}
			if (bVector) {
				du = (float) (vectorEnd.m_data[0] - vectorStart.m_data[0]) / numSteps;
				dv = (float) (vectorEnd.m_data[1] - vectorStart.m_data[1]) / numSteps;
				dw = (float) (vectorEnd.m_data[2] - vectorStart.m_data[2]) / numSteps;
			}
			if (m_bShowSmoothShading) {
				for (icol = 0; icol < 3; icol++)
					cd_inc[icol] /= (float) numSteps;
			}
			if (m_bShowSmoothLighting) {
				for (icol = 0; icol < 6; icol++)
					lad_inc[icol] /= (float) numSteps;
			}
			float stepz = dz / dx;
			// Bresenham error term 2dy-dx, e.g. (0,0) to (4,2): err 0, incStraight 4, incDiag -4.
			int err = dy2 - dx;
			int incStraight = dy2;
			int incDiag = dy2 - dx2;

			// store start point
			if (bVector) {
				vector[ib].m_data[0] = u;
				vector[ib].m_data[1] = v;
				vector[ib].m_data[2] = w;
			}
			tri[ib].m_data[0] = x;
			tri[ib].m_data[1] = y;
			tri[ib].m_data[2] = (int) z;
			if (m_bShowSmoothShading) {
				for (icol = 0; icol < 3; icol++)
					bColor[ib][icol] = cd[icol];
			}
			if (m_bShowSmoothLighting) {
				for (icol = 0; icol < 6; icol++)
					bLad[ib][icol] = lad[icol];
			}
			// x is bounded by the image width, y only through the range check on pix.
			if (x >= 0 && x < m_imgWidth) {
				int pix = y * m_imgWidth + x;
				if (pix >= 0 && pix < flood) {
					m_pixData[pix] = m_colMark | m_pixData[pix] & rgbMask;
					m_bndIdentifier.m_data[++numBnd] = pix;
				}
			}
			ib++;

			// if set, the point after a change of row is stored instead of the one before
			boolean bStoreAfterStep = bUseBack && sy < 0 || bUseFront && sy > 0;
			while (x != x2) {
				// One slot is kept free, since a diagonal step may store a point.
				if (ib >= tri.length - 1)
					return (-1);
				if (err <= 0) {
					if (bVector) {
						u += du;
						v += dv;
						w += dw;
					}
					err += incStraight;
					x += sx;
					z += stepz;
					if (m_bShowSmoothShading) {
						for (icol = 0; icol < 3; icol++)
							cd[icol] += cd_inc[icol];
					}
					if (m_bShowSmoothLighting) {
						for (icol = 0; icol < 6; icol++)
							lad[icol] += lad_inc[icol];
					}
				} else if (bStoreAfterStep) {
					if (bVector) {
						u += du;
						v += dv;
						w += dw;
					}
					err += incDiag;
					x += sx;
					y += sy;
					z += stepz;
					if (m_bShowSmoothShading) {
						for (icol = 0; icol < 3; icol++)
							cd[icol] += cd_inc[icol];
					}
					if (m_bShowSmoothLighting) {
						for (icol = 0; icol < 6; icol++)
							lad[icol] += lad_inc[icol];
					}
					// The end point is not stored here, though its pixel is marked below.
					if (x != x2) {
						if (bVector) {
							vector[ib].m_data[0] = u;
							vector[ib].m_data[1] = v;
							vector[ib].m_data[2] = w;
						}
						tri[ib].m_data[0] = x;
						tri[ib].m_data[1] = y;
						tri[ib].m_data[2] = (int) z;
						if (m_bShowSmoothShading) {
							for (icol = 0; icol < 3; icol++)
								bColor[ib][icol] = cd[icol];
						}
						if (m_bShowSmoothLighting) {
							for (icol = 0; icol < 6; icol++)
								bLad[ib][icol] = lad[icol];
						}
						ib++;
					}
				} else {
					if (bVector) {
						vector[ib].m_data[0] = u;
						vector[ib].m_data[1] = v;
						vector[ib].m_data[2] = w;
					}
					tri[ib].m_data[0] = x;
					tri[ib].m_data[1] = y;
					tri[ib].m_data[2] = (int) z;
					if (m_bShowSmoothShading) {
						for (icol = 0; icol < 3; icol++)
							bColor[ib][icol] = cd[icol];
					}
					if (m_bShowSmoothLighting) {
						for (icol = 0; icol < 6; icol++)
							bLad[ib][icol] = lad[icol];
					}
					ib++;
					if (bVector) {
						u += du;
						v += dv;
						w += dw;
					}
					err += incDiag;
					x += sx;
					y += sy;
					z += stepz;
					if (m_bShowSmoothShading) {
						for (icol = 0; icol < 3; icol++)
							cd[icol] += cd_inc[icol];
					}
					if (m_bShowSmoothLighting) {
						for (icol = 0; icol < 6; icol++)
							lad[icol] += lad_inc[icol];
					}
				}
				// Every pixel of the edge is marked, including the end pixel, even those not
				// stored in tri.
				if (x >= 0 && x < m_imgWidth) {
					int pix = y * m_imgWidth + x;
					if (pix >= 0 && pix < flood) {
						m_pixData[pix] = m_colMark | m_pixData[pix] & rgbMask;
						m_bndIdentifier.m_data[++numBnd] = pix;
					}
				}
			}
		} else {
			int numSteps = dy;
			if (m_bShowTexture && ib + numSteps >= vector.length)
				return (-1);
			if (numSteps == 0) {
				m_bndIdentifier.m_data[0] = numBnd;
				return (ib);
			}
			if (bVector) {
				du = (float) (vectorEnd.m_data[0] - vectorStart.m_data[0]) / numSteps;
				dv = (float) (vectorEnd.m_data[1] - vectorStart.m_data[1]) / numSteps;
				dw = (float) (vectorEnd.m_data[2] - vectorStart.m_data[2]) / numSteps;
			}
			if (m_bShowSmoothShading) {
				for (icol = 0; icol < 3; icol++)
					cd_inc[icol] /= (float) numSteps;
			}
			if (m_bShowSmoothLighting) {
				for (icol = 0; icol < 6; icol++)
					lad_inc[icol] /= (float) numSteps;
			}
			float stepz = dz / dy;
			// y-major case: each row from y1 up to, but not including, y2 is stored and marked, so
			// the end pixel is neither stored nor marked.
			int err = dx2 - dy;
			int incStraight = dx2;
			int incDiag = dx2 - dy2;
			do {
				if (bVector) {
					vector[ib].m_data[0] = u;
					vector[ib].m_data[1] = v;
					vector[ib].m_data[2] = w;
				}
				tri[ib].m_data[0] = x;
				tri[ib].m_data[1] = y;
				tri[ib].m_data[2] = (int) z;
				if (m_bShowSmoothShading) {
					for (icol = 0; icol < 3; icol++)
						bColor[ib][icol] = cd[icol];
				}
				if (m_bShowSmoothLighting) {
					for (icol = 0; icol < 6; icol++)
						bLad[ib][icol] = lad[icol];
				}
				if (x >= 0 && x < m_imgWidth) {
					int pix = y * m_imgWidth + x;
					if (pix >= 0 && pix < flood) {
						m_pixData[pix] = m_colMark | m_pixData[pix] & rgbMask;
						m_bndIdentifier.m_data[++numBnd] = pix;
					}
				}
				ib++;
				// Capacity is checked after each stored point.
				if (ib >= tri.length)
					return (-1);
				if (bVector) {
					u += du;
					v += dv;
					w += dw;
				}
				y += sy;
				z += stepz;
				if (err <= 0) {
					err += incStraight;
				} else {
					err += incDiag;
					x += sx;
				}
				if (m_bShowSmoothShading) {
					for (icol = 0; icol < 3; icol++)
						cd[icol] += cd_inc[icol];
				}
				if (m_bShowSmoothLighting) {
					for (icol = 0; icol < 6; icol++)
						lad[icol] += lad_inc[icol];
				}
			} while (y != y2);
		}
		m_bndIdentifier.m_data[0] = numBnd;
		return (ib);
	}
}
