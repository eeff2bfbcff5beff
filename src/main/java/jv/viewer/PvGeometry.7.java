package jv.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import jv.number.PdColor;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Projects geometry to screen coordinates and rasterizes scanlines and boundary lines into the
 * ARGB array m_pixData, optionally testing against m_zBuffer.
 */
final class PvGeometry extends PgJvxSrc implements PvGeometryIf {


    ///////////////////////////////////////////////////////////////////////////
    // DATA DECLARATIONS
    ////////////////////////////////////////////////////////////////////////

    // a constant factor by which objects can be pre-scaled before displaying
    // them.

    protected static int PS_ZOOM = 1;

    /**
     * factor applied to the width of boundary lines
     */
    private int m_offFac = 1;

    /**
     * texture data
     */
    protected int m_texturePix[];
    protected int m_textureWidth;
    protected int m_textureHeight;

    /**
     * flag indicating whether a z-buffer is enabled
     */
    protected boolean m_bEnableZBuffer;

    /**
     * the rectangular dimensions of the view to which the image is mapped
     */
    private int m_imgWidth, m_imgHeight;

    /**
     * ORed directly over the low 24 bits of a pixel, so it holds the alpha already shifted into
     * the top byte.
     */
    protected int m_alpha;

    /**
     * transparency of surface (255 = opaque, 0 = transparent)
     */
    protected int m_transparency;
    protected boolean m_bShowTransparency;

    private boolean m_bHasNeighbours;

    /**
     * the minimum and maximum points of affine box (cuboid) in which to draw
     * the subset of elements
     */
    protected PdVector m_clipBounds[];

    /**
     * fast access to color data
     */
    private int m_cv[][];

    // for the drawing of the elements

    private float cd[]; // to store current source color (R,G,B)

    private float cd_inc[]; // to increment in source color
    // (R,G,B)

    /**
     * lighting factors (R,G,B) and additive terms (R,G,B) at the current point
     */
    private float lad[];

    /**
     * changes in lighting at the current point
     */
    private float lad_inc[];

    /**
     * flag indicating whether smooth shading is on
     */
    private boolean m_bShowSmoothShading;
    protected boolean m_bShowLighting = false;

    /**
     * flag indicating whether smooth lighting is on (then interpolate between
     * end points)
     */
    private boolean m_bShowSmoothLighting;

    /**
     * depth cue edges are in this grey level for blending
     */
    private int m_grey = 200;
    private boolean m_bElemIsClipped;

    /**
     * ARGB pixels stored row by row, with m_imgWidth pixels per row.
     */
    private int m_pixData[];

    protected boolean m_bShowDepthcue;

    /**
     * flag indicating whether geometry can be clipped
     */
    protected boolean m_bIsClippable;

    /**
     * flag indicating whether clipping is enabled
     */
    protected boolean m_bEnableClip;

    /**
     * flag indicating whether vertices are clamped to the clip bounds
     */
    protected boolean m_bEnableClipBounds;

    /**
     * parent scene
     */
    protected PvScene m_scene;

    /**
     * surrounding viewer display size
     */
    protected Dimension m_dispSize;

    /**
     * Dimming factor for boundary colors when depth cue is drawn without a z-buffer.
     */
    private float m_heightFac;

    /**
     * depth buffer per pixel
     */
    protected int m_zBuffer[][];


    /**
     * display mode for a 3D look of elements
     */
    protected boolean m_bEnable3DLook = false;

    protected boolean m_bAdaptiveSize = false;

    /**
     * flags for 3D perspectivity defines type of projection matrix
     */
    protected boolean m_bPerspectivity = false;

    /**
     * the viewing matrix
     */
    private PdMatrix m_viewMat;

    /**
     * position of the object when shown in a fixed corner of the display;
     * if null, the standard projection is used
     */
    private int m_position[] = null;

    /**
     * minimum depth of the projected object
     */
    protected int m_zMin = Integer.MAX_VALUE;

    /**
     * for the drawing of the elements
     */
    private boolean m_bShowCurrElement = false;
    private boolean m_bShowCurrEdge = false;
    private boolean m_bDrawingEdge = false;
    private boolean m_bDepthcueEdge = false;
    protected boolean m_bShowTexture = false;
    private boolean m_bIsTaggedElement = false;

    /**
     * Per-channel factors for non-smooth lighting.
     */
    protected float m_lightAttMat[] = new float[3];

    /**
     * Per-channel additive terms for non-smooth lighting, applied after the factors.
     */
    protected float m_lightAttSpec[] = new float[3];

    /**
     * Defaults are opaque black.
     */
    private int m_currElementCol = 0xff000000;
    private int m_currEdgeCol = 0xff000000;
    /**
     * Pixels whose top byte equals this value are color marks. Drawing that does not overwrite
     * them still updates their alpha with m_alpha.
     */
    private static int m_colMark = 0xfe000000;

    /**
     * Holds the m_cv row references while boundary drawing replaces them.
     */
    private int[][] cvTmp;
    private int[] cvTmpOne;

    /**
     * signed z tolerance in line drawing usually, when a line is in the same
     * plane as a filled polygon then some line pixels will be hidden by that
     * plane!
     */
    private int m_zTol = 5 * PvCamera.Z_STRETCH_FAC;

    /**
     * Fast scanline conversion copies the color of the previous pixel for
     * interior pixels instead of computing it again.
     */
    protected boolean m_bFastScanline = false;


    /**
     * Draw the points of a scanline. The points go from point (xa, y, za)
     * to point (xb, y, zb), interpolating color, lighting, texture and depth.
     * The first nLeft pixels are skipped, nRight pixels are added at the end.
     */
    private void drawScanline(int xa, int y, int za, int xb, int yb, int zb,
            float colA[], float colB[], float ladA[], float ladB[],
            double texA[], double texB[], int nLeft, int nRight) {

        float zinc = 0;
        float txx = 0, txy = 0;
        float txxinc = 0, txyinc = 0, tzzinc = 0;
        float hxx = 0, hxy = 0, hzz = 0;
        float curz1, curz2;

        if (m_bShowTexture) {
            curz1 = (float) texA[2];
            curz2 = (float) texB[2];
        }
        else {
            // The depth-cue factor maps z linearly from the scene range into 0.2..1.0, so zMin
            // gives 0.2 and zMax gives 1.0. With a texture, curz carries the third texture
            // coordinate instead.
            curz1 = 0.2f + 0.8f * (za - m_scene.m_zMin)
                    / (m_scene.m_zMax - m_scene.m_zMin);
            curz2 = 0.2f + 0.8f * (zb - m_scene.m_zMin)
                    / (m_scene.m_zMax - m_scene.m_zMin);
        }

        // number of horizontal pixels
        int temp = xb - xa;

        // Rows outside the image are dropped whole. Columns are checked per pixel, because a
        // scanline may lie partly off screen.
        if (y < 0 || y >= m_imgHeight) {
            return;
        }

        int rowStart = y * m_imgWidth;
        int pix;
        float curz;
        float zf;
        int x;

        // start at the left end of the scanline
        if (temp >= 0) {
            pix = rowStart + xa;
            if (m_bShowTexture) {
                txx = (float) texA[0];
                txy = (float) texA[1];
            }
            curz = curz1;
            // The 0.5 offset makes the later int cast round nonnegative depths to nearest.
            zf = za + 0.5f;
            x = xa;
            if (m_bShowSmoothShading) {
                for (int k = 0; k < 3; ++k) {
                    cd[k] = colA[k];
                }
            }
            if (m_bShowSmoothLighting) {
                for (int k = 0; k < 6; ++k) {
                    lad[k] = ladA[k];
                }
            }
        }
        else {
            // The walk always runs left to right, so when xb lies left of xa it starts at the b
            // end and the skip and extension counts trade places.
            pix = rowStart + xb;
            if (m_bShowTexture) {
                txx = (float) texB[0];
                txy = (float) texB[1];
            }
            curz = curz2;
            zf = zb + 0.5f;
            x = xb;
            int swap = nLeft;
            nLeft = nRight;
            nRight = swap;
            if (m_bShowSmoothShading) {
                for (int k = 0; k < 3; ++k) {
                    cd[k] = colB[k];
                }
            }
            if (m_bShowSmoothLighting) {
                for (int k = 0; k < 6; ++k) {
                    lad[k] = ladB[k];
                }
            }
        }

        // Compute the interpolation factors for Z and color

        if (temp != 0) {
            // compute texture mapping increments
            if (m_bShowTexture) {
                txxinc = (float) (texB[0] - texA[0]) / temp;
                txyinc = (float) (texB[1] - texA[1]) / temp;
            }
            tzzinc = (curz2 - curz1) / temp;

            // Compute the Z increments
            zinc = (float) (zb - za) / temp;

            // Compute the color increments
            if (m_bShowSmoothShading) {
                for (int k = 0; k < 3; ++k) {
                    cd_inc[k] = (colB[k] - colA[k]) / temp;
                }
            }

            if (m_bShowSmoothLighting) {
                for (int k = 0; k < 6; ++k) {
                    lad_inc[k] = (ladB[k] - ladA[k]) / temp;
                }
            }

            // The increments above are divided by the signed width, so when the walk starts at xb
            // they already step from the b values back toward the a values. Only after that does
            // the count become positive. For example, xa=10, xb=4 and zb-za=12 give zinc=-2, so z
            // falls from zb to za over the 6 steps.
            if (temp < 0) {
                temp = -temp;
            }
        }
        else {
            // A zero-width span draws one pixel. The texture and z increments keep their initial
            // 0.
            if (m_bShowSmoothShading) {
                for (int k = 0; k < 3; ++k) {
                    cd_inc[k] = 0.0f;
                }
            }
            if (m_bShowSmoothLighting) {
                for (int k = 0; k < 6; ++k) {
                    lad_inc[k] = 0.0f;
                }
            }
        }

        // Half-step texture increments are passed to the filtered texture lookup.
        if (m_bShowTexture && m_filterType != 0) {
            hxx = txxinc / 2.0f;
            hxy = txyinc / 2.0f;
            hzz = tzzinc / 2.0f;
        }

        // The drawing loop runs while the counter is >= 0, so both end pixels are drawn. For
        // example, xa=2, xb=5, nLeft=1 and nRight=0 give a count of 3, reduced to 2 by the skip,
        // so x=3, 4 and 5 are drawn.
        int end_loop_count = temp + nRight;

        // skip the first pixels
        if (nLeft > 0) {
            // Skipped pixels still advance every interpolant, so the remaining pixels get the same
            // values they would have had without the skip.
            for (int counter = 0; counter < nLeft; counter++) {
                pix++;
                x++;
                if (m_bShowTexture) {
                    txx += txxinc;
                    txy += txyinc;
                }
                curz += tzzinc;
                zf += zinc;
                if (m_bShowSmoothShading) {
                    for (int k = 0; k < 3; ++k) {
                        cd[k] += cd_inc[k];
                    }
                }
                if (m_bShowSmoothLighting) {
                    for (int k = 0; k < 6; ++k) {
                        lad[k] += lad_inc[k];
                    }
                }
                end_loop_count--;
            }
        }

        // number of pixels left which are copied from their left neighbour
        int zsav = 0;
        for (; end_loop_count >= 0; end_loop_count--) {
            int zEye = (int) zf;
            // This stays true when there is no z-buffer, or when the pixel lies in front of the
            // stored depth by more than the tolerance.
            boolean intensite = true;
            if (m_bShowTransparency && x >= 0 && x < m_imgWidth) {
                intensite = m_zBuffer == null
                        || m_zBuffer[y][x] < zEye - m_zTol;
            }

            if (x >= 0 && x < m_imgWidth) {
                // A new pixel wins only if its depth exceeds the stored one by more than m_zTol.
                // Larger z counts as nearer, and pixels within the tolerance of a surface lose to
                // it.
                if (!m_bShowTransparency && m_zBuffer != null
                        && m_zBuffer[y][x] >= zEye - m_zTol) {
                    // pixel is hidden, only update alpha value of color marks
                    if ((m_pixData[pix] & 0xff000000) == m_colMark) {
                        if (m_bShowCurrEdge && m_bShowTransparency
                                && m_zBuffer[y][x] < zEye + m_zTol) {
                            m_pixData[pix] = drawPixel(m_pixData[pix],
                                    m_currEdgeCol, this.m_transparency,
                                    m_alpha, false, x, y);
                        }
                        else {
                            // Hidden color-mark pixels keep their RGB and take only the current
                            // alpha byte.
                            m_pixData[pix] = m_alpha
                                    | (m_pixData[pix] & 0xffffff);
                        }
                    }
                }
                else if (m_bShowTransparency
                        && !m_bShowCurrEdge
                        && m_zBuffer != null
                        && m_zBuffer[y][x] > zEye - m_zTol
                        && m_zBuffer[y][x] < zEye + m_zTol
                        && (m_pixData[pix] & 0xff000000) == m_colMark) {
                    // patch alpha value of color mark
                    m_pixData[pix] = m_alpha | (m_pixData[pix] & 0xffffff);
                }
                else {
                    if (m_zBuffer != null && m_zBuffer[y][x] < zEye - m_zTol) {
                        // The depth is stored only when it is clearly nearer, so a pixel drawn
                        // within the tolerance band leaves the buffer unchanged.
                        m_zBuffer[y][x] = zEye;
                    }
                    int transparency = this.m_transparency;

                    // are we drawing an edge?
                    if (m_bShowCurrEdge
                            && (m_pixData[pix] & 0xff000000) == m_colMark) {
                        if (m_bShowTransparency) {
                            m_pixData[pix] = drawPixel(m_pixData[pix],
                                    m_currEdgeCol, this.m_transparency,
                                    m_alpha, intensite, x, y);
                        }
                        else {
                            m_pixData[pix] = m_currEdgeCol;
                        }
                    }
                    else if (m_bShowCurrElement
                            && m_bFastScanline
                            && zsav > 0
                            && end_loop_count > 0) {
                        --zsav;
                        // The left neighbour was written in this same loop, because zsav only
                        // becomes positive after an in-range pixel was computed.
                        m_pixData[pix] = m_pixData[pix - 1];
                    }
                    else if (m_bShowCurrElement) {

                        if (m_bFastScanline) {
                            // Example: a pixel computed at count 10 sets zsav to 8. Counts 9 down
                            // to 2 are copied, and counts 1 and 0 are computed again.
                            zsav = end_loop_count - 2; // never fast for last pixels
                        }

                        // determine from where to get the color
                        // 1. tagged element color
                        // 2. texture color
                        // 3. smooth shading color
                        // 4. constant color
                        int m_currElementCol;
                        if (m_bIsTaggedElement) {
                            m_currElementCol = this.m_currElementCol;
                        }
                        else if (m_bShowTexture && !m_bDrawingEdge) {

                            // wrap texture coordinates into texture range
                            if (txx < 0 && this.m_textureWidth > 0) {
                                // The width > 0 guard keeps this loop from running forever on an
                                // empty texture. Afterwards the modulo folds large coordinates
                                // into range.
                                do { txx += this.m_textureWidth; } while (txx < 0);
                            }
                            if (txx >= this.m_textureWidth)
                                txx = txx % this.m_textureWidth;
                            if (txy < 0 && this.m_textureHeight > 0) {
                                do { txy += this.m_textureHeight; } while (txy < 0);
                            }
                            if (txy >= this.m_textureHeight)
                                txy = txy % this.m_textureHeight;

                            // Texture rows are addressed bottom-up, so txy=0 selects the last
                            // stored row. For example, a 4x4 texture with txx=-1.5 (wrapped to
                            // 2.5) and txy=0.2 gives index 3*4+2=14.
                            int txtIndex = (this.m_textureHeight - (int) txy - 1)
                                    * this.m_textureWidth + (int) txx;
                            // An index outside the pixel array falls back to the constant element
                            // color.
                            if (txtIndex >= 0 && txtIndex < this.m_texturePix.length) {
                                if (this.m_filterType != 0) {
                                    m_currElementCol = getTexStencil(
                                            this.m_texturePix, txtIndex,
                                            txx, txy, curz,
                                            hxx, hxy, hzz);
                                }
                                else {
                                    m_currElementCol = this.m_texturePix[txtIndex];
                                }

                                if (m_blendingMode == 0) {
                                    int alpha = m_currElementCol >> 24 & 0xff;
                                    if (alpha != 255) { // not opaque
                                        if (m_bShowTransparency) {
                                            // The texel's transparency (255-alpha) is combined
                                            // with the surface transparency. For example,
                                            // alpha=128 and transparency=100 give
                                            // (127*255+100*128)/255 = 177.
                                            transparency = ((255 - alpha) * 255
                                                    + transparency * alpha) / 255;
                                        } else {
                                            transparency = 255 - alpha;
                                        }
                                    }
                                } else if (m_blendingMode == 1) {
                                    int alpha = m_currElementCol >> 24 & 0xff;
                                    if (alpha != 255) { // not opaque
                                        int col1;
                                        if (m_bShowSmoothShading) {
                                            col1 = (int) cd[0] << 16
                                                    | (int) cd[1] << 8 | (int) cd[2];
                                        } else {
                                            col1 = this.m_currElementCol;
                                        }
                                        // blend texture color with element color
                                        m_currElementCol = drawPixel(col1, m_currElementCol,
                                                255 - alpha, m_alpha, intensite,
                                                x, y);
                                    }
                                } else if (m_blendingMode == 2) {
                                    // element color with texture value as alpha
                                    int col1;
                                    if (m_bShowSmoothShading) {
                                        col1 = (int) cd[0] << 16
                                                | (int) cd[1] << 8 | (int) cd[2];
                                    } else {
                                        col1 = this.m_currElementCol;
                                    }
                                    // In this mode the texel's lowest byte serves as alpha, and
                                    // the color comes from the element.
                                    int alpha = m_currElementCol & 0xff;
                                    if (alpha != 255) {
                                        if (m_bShowTransparency) {
                                            if (alpha <= transparency)
                                                alpha = 0;
                                            else {
                                                // Alpha at or below the surface transparency
                                                // vanishes, and the rest is stretched to 0..255. For
                                                // example, transparency=55 and alpha=155 give
                                                // 255*100/200 = 127, so transparency becomes 128.
                                                alpha = 255 * (alpha - transparency)
                                                        / (255 - transparency);
                                            }
                                            transparency = 255 - alpha;
                                        } else {
                                            transparency = 255 - alpha;
                                        }
                                    }
                                    // Set the texture alpha value
                                    m_currElementCol = alpha << 24 | (col1 & 0xffffff);
                                }
                            } else {
                                // wrong indexing
                                m_currElementCol = this.m_currElementCol;
                            }
                        }
                        else if (m_bShowSmoothShading) {
                            m_currElementCol = 0xff000000
                                    | ((int) cd[0] << 16) | ((int) cd[1] << 8) | (int) cd[2];
                        }
                        else {
                            m_currElementCol = this.m_currElementCol;
                        }

                        // patch color if smooth or normal lighting is used
                        int alphaBits = m_currElementCol & 0xff000000;

                        if (m_bShowSmoothLighting) {
                            // The first three lad entries are per-channel factors and the last
                            // three are additive terms. Only the upper bound 255 is clamped.
                            int red = (int) ((m_currElementCol >> 16 & 0xff) * lad[0] + lad[3]);
                            int green = (int) ((m_currElementCol >> 8 & 0xff) * lad[1] + lad[4]);
                            int blue = (int) ((m_currElementCol & 0xff) * lad[2] + lad[5]);
                            if (red > 255) {
                                red = 255;
                            }
                            if (green > 255) {
                                green = 255;
                            }
                            if (blue > 255) {
                                blue = 255;
                            }
                            m_currElementCol = alphaBits | red << 16 | green << 8 | blue;
                        }
                        else if (m_bShowLighting) {
                            int red = (int) ((m_currElementCol >> 16 & 0xff) * m_lightAttMat[0] + m_lightAttSpec[0]);
                            int green = (int) ((m_currElementCol >> 8 & 0xff) * m_lightAttMat[1] + m_lightAttSpec[1]);
                            int blue = (int) ((m_currElementCol & 0xff) * m_lightAttMat[2] + m_lightAttSpec[2]);
                            if (red > 255) {
                                red = 255;
                            }
                            if (green > 255) {
                                green = 255;
                            }
                            if (blue > 255) {
                                blue = 255;
                            }
                            m_currElementCol = alphaBits | red << 16 | green << 8 | blue;
                        }

                        // provide depthcue also for geometry elements
                        if (m_bShowDepthcue
                                && (!m_bDrawingEdge || m_bDepthcueEdge)) {

                            int c;
                            if (curz < 0) {
                                c = 0;
                            }
                            else if (curz > 1) {
                                c = 255;
                            }
                            else {
                                c = (int) (curz * 255);
                            }
                            // Channel times c gives a 16-bit product, and the masks below shift it
                            // back by 8 bits, which divides by 256. For example, channel 200 at
                            // c=255 becomes 51000>>8 = 199.
                            int c1 = (m_currElementCol >> 16 & 0xff) * c;
                            int c2 = (m_currElementCol >> 8 & 0xff) * c;
                            int c3 = (m_currElementCol & 0xff) * c;

                            if (m_bDrawingEdge && m_bDepthcueEdge) {
                                // mimic grey color for edge depending on depth
                                int grey = m_grey * (255 - c);
                                c1 += grey;
                                c2 += grey;
                                c3 += grey;
                            }

                            m_currElementCol = alphaBits
                                    | (c1 << 8 & 0xff0000) | (c2 & 0xff00) | (c3 >> 8 & 0xff);
                        }

                        // fully transparent colors are not drawn
                        if (alphaBits != 0) {
                            if (m_bShowTransparency) {
                                m_currElementCol = drawPixel(
                                        m_pixData[pix],
                                        m_currElementCol,
                                        transparency,
                                        m_alpha,
                                        intensite,
                                        x, y);
                            }
                            else if (alphaBits != 0xff000000) {
                                // colors with alpha values perform blending
                                m_currElementCol = drawPixel(
                                        m_pixData[pix],
                                        m_currElementCol,
                                        transparency,
                                        m_alpha,
                                        intensite,
                                        x, y);
                            }
                            m_pixData[pix] = m_currElementCol;
                        }
                    }
                    else if ((m_pixData[pix] & 0xff000000) == m_colMark) {
                        // update alpha value of color marks
                        m_pixData[pix] = m_alpha | (m_pixData[pix] & 0xffffff);
                    }
                }
            }

            // advance to the next pixel
            pix++;
            x++;
            if (m_bShowTexture) {
                txx += txxinc;
                txy += txyinc;
            }
            curz += tzzinc;
            zf += zinc;
            if (m_bShowSmoothShading) {
                for (int k = 0; k < 3; ++k) {
                    cd[k] += cd_inc[k];
                }
            }
            if (m_bShowSmoothLighting) {
                for (int k = 0; k < 6; ++k) {
                    lad[k] += lad_inc[k];
                }
            }
        }
    }

    /**
     * return current minimum z value of a projected object.
     */
    protected int getZMin() {

        return m_zMin;
    }

    /**
     * Draw a boundary line with some width.
     */
    private void drawElementBnd(Graphics g, int ne, int nv, int[] xp, int[] yp,
            int[] zp) {

        // Each of the nv edges needs a neighbour entry. Elements with fewer entries draw no
        // boundary.
        if (!m_bHasNeighbours || m_neighbour[ne].m_data.length < nv)
            return; // no or too short neighbour info

        if (m_bEnableClip && m_bElemIsClipped)
            return;
        int width;

        // save color array if in interpolate mode

        if (m_bShowSmoothShading) {
            for (int j = 0; j < nv; j++) {
                // Only row references of m_cv are saved here. Rows 0..3 are then pointed at one
                // shared boundary color array, so the line is drawn in a constant color, and they
                // are restored afterwards.
                cvTmp[j] = m_cv[j];
            }
        }

        for (int j = 0; j < nv; j++) {

            if (m_neighbour[ne].m_data[j] == -1) {

                // Edge j has no neighbour, so it lies on the boundary.

                // Line will be drawn from node j+1 to node j+2.

                int nd1 = (j + 1) % nv;
                int nd2 = (j + 2) % nv;

                Color col = m_globalBndColor;
                // Without a z-buffer, depth is shown by dimming the boundary color with
                // m_heightFac.
                if (m_bDepthcueEdge && !!!m_bEnableZBuffer) {

                    // dim color by depth if no z-buffer is used

                    if (m_bEnable3DLook) {

                        col = PdColor.getDimmedColor(col, m_heightFac,
                                m_heightFac);

                    }
                    else {
                        col = PdColor.getDimmedColor(col, m_heightFac, m_grey
                                * (1.0 - m_heightFac));

                    }
                }

                if (m_bShowSmoothShading) {

                    // put color in color array (for interpolate mode)

                    int colint = col.getRGB();

                    cvTmpOne[0] = (colint >> 16) & 0xff;
                    cvTmpOne[1] = (colint >> 8) & 0xff;
                    cvTmpOne[2] = (colint) & 0xff;

                    m_cv[0] = cvTmpOne;
                    m_cv[1] = cvTmpOne;
                    m_cv[2] = cvTmpOne;
                    m_cv[3] = cvTmpOne;
                }

                // determine the width of line to be drawn

                double offFac = m_globalBndSize * m_offFac;

                if (m_bAdaptiveSize) {
                    offFac *= getAdaptiveScale((zp[nd1] + zp[nd2]) / 2f);
                }

                // For example, a boundary size of 2, m_offFac 1 and an adaptive scale of 1.3 give
                // 2.6, which rounds to width 3. The last argument is true only when the width
                // exceeds 3*m_offFac.
                width = (int) (offFac + 0.5);

                drawLineAny(g, width, xp[nd1], yp[nd1], zp[nd1], xp[nd2],
                        yp[nd2], zp[nd2], col, width > 3 * m_offFac);

            }
        }

        // restore previous color array

        if (m_bShowSmoothShading) {
            for (int j = 0; j < nv; j++) {
                m_cv[j] = cvTmp[j];
            }
        }

    }

    /**
     * Projects a vertex onto the view plane
     */
    private void project(PiVector dst, // desti
            PdVector ptsrc, // source
            PdMatrix viewMat) {

        int k;
        int i;
        double qx, qy, qz, wght;
        boolean visible;
        boolean dividewght;

        // projection for an object shown at a fixed position
        if (m_position != null) {

            // Coordinates are divided by the length of the third view row, and the view
            // translation (rx, ry) is removed. The object therefore keeps its size and sits at a
            // fixed offset of one tenth of the display width from the lower-left corner. For
            // example, a 400x300 display gives 40 and 260.
            double sx = PdVector.length(3, m_viewMat.m_data[2]);

            int PosLaX = m_dispSize.width / 10;

            int PosLaY = m_dispSize.height - PosLaX;

            double rx = viewMat.m_data[0][3];

            double ry = viewMat.m_data[1][3];

            qx = viewMat.m_data[0][3];
            for (i = 0; i < 3; i++) {
                qx += viewMat.m_data[0][i] * ptsrc.m_data[i] / sx;
            }
            dst.m_data[0] = (int) (PS_ZOOM * (qx + PosLaX - rx + 0.3));

            qy = viewMat.m_data[1][3];
            for (i = 0; i < 3; i++) {
                qy += viewMat.m_data[1][i] * ptsrc.m_data[i] / sx;
            }
            dst.m_data[1] = (int) (PS_ZOOM * (qy + PosLaY - ry + 0.3));

            qz = viewMat.m_data[2][3];
            for (i = 0; i < 3; i++) {
                qz += viewMat.m_data[2][i] * ptsrc.m_data[i] / sx;
            }
            dst.m_data[2] = (int) (qz + 0.3);

            return;

        }

        // clamp the vertex to the clip bounds
        if (m_bIsClippable && m_bEnableClipBounds && m_clipBounds != null) {
            // This clamping writes into ptsrc, so the caller's vector is changed.
            for (i = 0; i < 3; i++) {
                if (ptsrc.m_data[i] < m_clipBounds[0].m_data[i]) {
                    ptsrc.m_data[i] = m_clipBounds[0].m_data[i];
                }
                if (ptsrc.m_data[i] > m_clipBounds[1].m_data[i]) {
                    ptsrc.m_data[i] = m_clipBounds[1].m_data[i];
                }
            }
        }

        // Check for perspective projection

        if (!!!m_bPerspectivity) {
            k = 0;

            do {

                qz = viewMat.m_data[k][3];

                for (i = 0; i < 3; i++) {
                    qz += viewMat.m_data[k][i] * ptsrc.m_data[i];
                }

                // PS_ZOOM scales only x and y. Depth is left unscaled.
                if (PS_ZOOM != 1 && k < 2)
                    qz *= PS_ZOOM;
                // Adding 0.3 before truncation biases the integer screen coordinates slightly
                // upward.
                dst.m_data[k] = (int) (qz + 0.3);

            } while (++k < 3);

            return;
        } // end orthographic projection

        // project the point and put screen coordinates into "dst"

        wght = viewMat.m_data[3][3];

        for (i = 0; i < 3; i++) {
            wght += viewMat.m_data[3][i] * ptsrc.m_data[i];
        }

        // weight is z-component

        boolean inFront = true;
        // A negative weight means the point is behind the camera. The weight is flipped so the
        // division keeps the coordinate signs, and the point is marked invisible below.
        if (wght < 0) { // behind camera
            inFront = false;
            wght = -wght;
        }

        // avoid division by zero
        dividewght = wght > 0.001;

        visible = inFront && dividewght;

        k = 0;

        do {

            qz = viewMat.m_data[k][3];

            for (i = 0; i < 3; i++) {
                qz += viewMat.m_data[k][i] * ptsrc.m_data[i];
            }

            if (dividewght) {
                if (PS_ZOOM != 1 && k < 2)
                    qz *= PS_ZOOM;
                dst.m_data[k] = (int) (qz / wght + 0.3);
            }
            else {
                // With a near-zero weight the coordinates are left undivided and unzoomed, and the
                // point is marked invisible.
                dst.m_data[k] = (int) (qz + 0.3);
            }

        } while (++k < 3);

        // Integer.MIN_VALUE in z marks the projected point as not visible.
        if (visible == false)
            dst.m_data[2] = Integer.MIN_VALUE; // marks the point as not visible

    }

}
