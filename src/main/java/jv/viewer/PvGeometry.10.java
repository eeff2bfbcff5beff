package jv.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import jv.number.PdColor;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This class displays a geometry.
 */
final class PvGeometry extends PgJvxSrc implements PvGeometryIf {

    ///////////////////////////////////////////////////////////////////////////
    // FIELDS
    ///////////////////////////////////////////////////////////////////////////	
    protected PvDisplayIf m_display;

    /* Data dependent parameters: */

    private int m_maxSizeOfElements;       // maximal polygon size.

    protected PiVector m_centerTrans;

    protected int m_textureWidth;
    protected int m_textureHeight;

    protected boolean m_bEnableZBuffer;

    protected int m_alpha;

    protected boolean m_bShowTransparency;
    protected boolean m_bShowVectors;

    private boolean m_bHasTaggedVertices;    // true if some vertices have tags.
    protected boolean m_bHasTaggedEdges;
    protected boolean m_bHasTaggedElements;

    protected PiVector[] m_vertexTrans;
    protected boolean m_useVertices;

    private int[] m_xv;
    private int[] m_yv;
    private int[] m_zv;

    protected PdVector[] m_clipBounds;

    private PdVector[] m_vd;

    private int[][] m_cv;

    private int[][] m_cvClip;

    private float[][] m_lv;

    private float[][] m_lvClip;

    private int[] m_origInd;

    private PdVector[] m_tex;

    private boolean m_bShowSmoothShading;
    protected boolean m_bShowLighting = false;
    private boolean m_bShowSmoothLighting;
    private boolean m_bInduceElementFromVertexColors;
    private boolean m_bElemIsClipped;
    protected boolean m_bShowDepthcue;
    protected boolean m_bIsClippable;
    protected boolean m_bEnableClip;
    protected boolean m_bEnableClipBounds;
    protected boolean m_bEnableClipCamera;

    protected PvScene m_scene;
    protected Dimension m_dispSize;
    private float m_heightFac;
    protected int[][] m_zBuffer;

    protected boolean m_bEnable3DLook = false;
    protected boolean m_bAdaptiveSize = false;

    private boolean[] m_bCreaseEdge;
    private boolean m_bHasCreaseEdge = false;

    private int[] xvSub;
    private int[] yvSub;
    private int[] zvSub;
    private int[][] cvSub;
    private float[][] lvSub;
    private PdVector[] texSub;
    private int[][] m_elemSub;

    private boolean m_bShowCurrElement = false;
    private boolean m_bShowCurrEdge = false;
    private boolean m_bDrawingEdge = false;
    private boolean m_bDepthcueEdge = false;

    private PdVector[] m_texCoord;
    protected boolean m_bShowTexture = false;

    protected boolean m_bAutoClip = true;
    protected int m_autoClip = 0;

    private boolean m_bIsTaggedElement = false;
    private boolean m_bIsBackface = true;

    protected PvLight[] m_light;
    protected float[] m_lightAttMat = new float[3];
    protected float[] m_lightAttSpec = new float[3];

    // work variables
    private int m_currEdgeCol = (255 << 24);
    private int m_zTolVertex = -60 * PvCamera.Z_STRETCH_FAC;

    protected boolean m_bFastClipping = false;
    protected boolean m_bElementDrawn = false;


    /**
     * Draws element i into the work arrays and then onto g or the z-buffer. It returns early for
     * an index out of range, an empty element, a culled back face, an element rejected by fast
     * clipping, and an element lying wholly outside the clip bounds or the auto-clip depth range.
     */
    private void drawElement(Graphics g, int i) {
        if (i < 0 || m_numElements <= i) {
            return;
        }
        int nData = m_element[i].m_data.length;
        if (nData == 0) {
            return;
        }
        // Reserves twice the element's vertex count in the work arrays, because clipping can add
        // vertices. For example, a 5-gon asks for room for 10.
        if (2 * nData > m_maxSizeOfElements) {
            setMaxSizeElements(2 * nData);
        }
        // Kept in a field, so the drawing routines called below can read the backface state.
        m_bIsBackface = isBackElementCulled(i);
        if (!m_bShowBackface && m_bIsBackface) {
            return;
        }
        m_bElementDrawn = true;
        int k;

        // Test if element is surely behind zBuffer or outside the view.
        if (m_bFastClipping) {
            // This is a conservative reject. Each vertex is counted only under the first test it
            // fails, and the element is dropped only when all its vertices fail the same test. A
            // triangle with one vertex left of the screen and two right of it is still drawn.
            int x, y, z, animate;
            int nxt = 0;
            int nxb = 0;
            int nyl = 0;
            int nyu = 0;
            int nzb = 0;
            for (k = 0; k < nData; k++) {
                animate = m_element[i].m_data[k];
                x = m_vertexTrans[animate].m_data[0];
                y = m_vertexTrans[animate].m_data[1];
                z = m_vertexTrans[animate].m_data[2];
                if (x < 0) nxt++;
                else if (y < 0) nyu++;
                else if (x >= m_dispSize.width) nxb++;
                else if (y >= m_dispSize.height) nyl++;
                else if (m_bEnableZBuffer && !m_bShowTransparency && (z - m_zTolVertex) < m_zBuffer[y][x]) nzb++;
            }
            if (nxt == nData || nyu == nData || nxb == nData || nyl == nData || nzb == nData) {
                m_bElementDrawn = false;
                return;
            }
        }

        // Test if clipped routines have to be called:
        int np = 0;
        boolean isTaggedElem = m_bShowTaggedElements && m_bHasTaggedElements && m_element[i].hasTag(12);
        boolean isTaggedElemUser = m_bShowTaggedElements && m_bHasTaggedElements && m_element[i].hasTag(11);
        boolean isTaggedElemTrans = m_bShowTaggedElements && m_bHasTaggedElements && m_element[i].hasTag(1);
        m_bIsTaggedElement = isTaggedElemTrans;
        boolean hasElementURL = m_element[i].getURL() != null;
        int j;

        // clip face at bounding surface, and erase if no visible part.
        m_bElemIsClipped = false;

        if (m_bIsClippable && m_bEnableClipBounds && (m_clipBounds != null)) {
            // Grows the work arrays again once the element uses more than two thirds of them.
            if (nData > 2 * m_maxSizeOfElements / 3) {
                setMaxSizeElements(2 * m_maxSizeOfElements);
            }
            for (j = 0; j < nData; j++) {
                project(m_vd[j], m_vertex[m_element[i].m_data[j]], m_modelMatrix, m_ambientMatrix);
            }
            int nc = 0; // temp. number of clipped vertices
            int axis;
            for (axis = 0; axis < 3; axis++) {
                int nInBelow = 0;
                int nInAbove = 0;
                for (j = 0; j < nData; j++) {
                    // The 1e-10 margin keeps vertices lying exactly on a bound from counting as
                    // outside.
                    if (m_vd[j].m_data[axis] < m_clipBounds[0].m_data[axis] - 1e-10) {
                        nInBelow++;
                    }
                    if (m_vd[j].m_data[axis] > m_clipBounds[1].m_data[axis] + 1e-10) {
                        nInAbove++;
                    }
                }
                // The element is dropped only when every vertex lies beyond the same side of one
                // axis. Mixed cases go on to real clipping.
                if (nInBelow == nData || nInAbove == nData) {
                    // element lies completely outside the clip bounds
                    return;
                } else {
                    // nc sums the outside counts over all axes. If it is zero, the element is
                    // wholly inside, and the unclipped path below handles it.
                    nc += nInBelow + nInAbove;
                }
            }
            if (nc != 0) {
                m_bElemIsClipped = true;
                if (m_bShowLighting && m_bShowSmoothLighting && (m_vertexNormal != null || m_elementNormal != null)) {
                    for (k = 0; k < nData; k++) {
                        int ii = m_element[i].m_data[k];
                        // To get creases working, we check if the current vertex
                        // belongs to crease edge, and if yes, we use face normal
                        // instead of vertex normal:
                        if (m_vertexNormal == null || (m_bHasCreaseEdge && m_bCreaseEdge[ii])) {
                            renderLight(m_vertex[ii], m_elementNormal[i], m_light);
                        } else {
                            renderLight(m_vertex[ii], m_vertexNormal[ii], m_light);
                        }
                        // Copies the values renderLight just left in the attenuation fields:
                        // material terms into slots 0-2 and specular terms into slots 3-5. The
                        // call must come before this copy.
                        for (j = 0; j < 3; j++) {
                            m_lv[k][j] = m_lightAttMat[j];
                            m_lv[k][j + 3] = m_lightAttSpec[j];
                        }
                    }
                }
                if (m_bShowSmoothShading) {
                    for (k = 0; k < nData; k++) {
                        Color c = (getElementColor(i, k, isTaggedElem, isTaggedElemUser, isTaggedElemTrans, hasElementURL));
                        int rgb = c.getRGB();
                        // Splits the ARGB int into channels. For example, 0xFF336699 gives 51,
                        // 102, 153.
                        m_cv[k][0] = (rgb >> 16) & 0xFF;
                        m_cv[k][1] = (rgb >> 8) & 0xFF;
                        m_cv[k][2] = rgb & 0xFF;
                    }
                }
                if (m_bShowTexture) {
                    for (k = 0; k < nData; k++) {
                        if (m_bShowVertexTexture) {
                            m_tex[k].copyArray(m_vertexTexture[m_element[i].m_data[k]]);
                        } else if (m_bShowElementTexture) {
                            m_tex[k].copyArray(m_elementTexture[i][k]);
                        }
                    }
                }
                for (k = 0; k < nData; k++) {
                    m_origInd[k] = m_element[i].m_data[k];
                }

                // An axis whose lower bound exceeds its upper bound is skipped. The flag is set
                // again only when at least one axis is really clipped.
                m_bElemIsClipped = false;
                for (axis = 0; axis < 3; axis++) {
                    if (m_clipBounds[0].m_data[axis] > m_clipBounds[1].m_data[axis]) {
                        continue;
                    }
                    m_bElemIsClipped = true;
                    PdVector[] pTex = null;
                    if (m_bShowTexture) {
                        pTex = m_tex;
                    }
                    np = clipElement3D(nData, m_vd, m_origInd, pTex, m_cv, m_lv, axis, (float) m_clipBounds[0].m_data[axis], (float) m_clipBounds[1].m_data[axis]);
                    // Each later axis clips the polygon already clipped by the previous axes, so
                    // nData becomes the vertex count after that axis.
                    nData = np;
                } // end clip.


                // transform loosing projection matrix to get (x,y,-z) scene coordinates.
                PdMatrix mat = m_display.getTransMatrix(1);
                for (j = 0; j < nData; j++) {
                    PvGeometry.this.project(m_centerTrans, m_vd[j], mat);
                    m_xv[j] = m_centerTrans.m_data[0];
                    m_yv[j] = m_centerTrans.m_data[1];
                    m_zv[j] = m_centerTrans.m_data[2];
                }
                if (m_bShowTexture) {
                    for (j = 0; j < nData; j++) {
                        // Scales texture coordinates to pixels, so that 1 maps to the last column
                        // or row. With width 256, u = 0.5 gives 127.5.
                        m_texCoord[j].m_data[0] = m_tex[j].m_data[0] * (m_textureWidth - 1.);
                        m_texCoord[j].m_data[1] = m_tex[j].m_data[1] * (m_textureHeight - 1.);
                    }
                } // end if Texture.
                if (nData == 0) {
                    return;
                }
            } // end clipping.
        }  // end if m_bEnableClip && clipBounds ...


        // if vertices are not m_bElemIsClipped, just transform.
        if (m_bElemIsClipped) {
            // do nothing
        } else if (!m_bIsClippable || !m_bEnableClipCamera) {
            int ii;
            for (j = 0; j < nData; j++) {
                ii = m_element[i].m_data[j];
                m_xv[j] = m_vertexTrans[ii].m_data[0];
                m_yv[j] = m_vertexTrans[ii].m_data[1];
                m_zv[j] = m_vertexTrans[ii].m_data[2];

                // check if element is outside bounding field of m_vertices.
                if (m_bAutoClip && (m_zv[j] > m_autoClip || m_zv[j] < -m_autoClip)) {
                    return;
                }

                // Records the source vertex of each screen vertex, so that vertex drawing can find
                // the original data.
                m_origInd[j] = ii;
            }
            if (m_bShowLighting && m_bShowSmoothLighting && (m_vertexNormal != null || m_elementNormal != null)) {
                for (k = 0; k < nData; k++) {
                    ii = m_element[i].m_data[k];

                    // To get creases working, we check if the current vertex
                    // belongs to crease edge, and if yes, we use face normal
                    // instead of vertex normal:
                    if (m_vertexNormal == null || (m_bHasCreaseEdge && m_bCreaseEdge[ii])) {
                        renderLight(m_vertex[ii], m_elementNormal[i], m_light);
                    } else {
                        renderLight(m_vertex[ii], m_vertexNormal[ii], m_light);
                    }

                    for (j = 0; j < 3; j++) {
                        m_lv[k][j] = m_lightAttMat[j];
                        m_lv[k][j + 3] = m_lightAttSpec[j];
                    }
                }
            }
            if (m_bShowSmoothShading) {
                for (k = 0; k < nData; k++) {
                    Color c = getElementColor(i, k, isTaggedElem, isTaggedElemUser, isTaggedElemTrans, hasElementURL);
                    int cRGB = c.getRGB();
                    m_cv[k][0] = (cRGB >> 16) & 0xFF;
                    m_cv[k][1] = (cRGB >> 8) & 0xFF;
                    m_cv[k][2] = cRGB & 0xFF;
                }
            }
            // texture coordinates into pixels
            if (m_bShowTexture) {
                // Three-dimensional texture coordinates are copied unscaled. Only the 2D case is
                // turned into pixels.
                if (m_dimOfTextures == 3) {
                    for (k = 0; k < nData; k++) {
                        if (m_bShowVertexTexture) {
                            m_texCoord[k].copyArray(m_vertexTexture[m_element[i].m_data[k]]);
                        } else if (m_bShowElementTexture) {
                            m_texCoord[k].copyArray(m_elementTexture[i][k]);
                        }
                    }
                } else {
                    for (k = 0; k < nData; k++) {
                        if (m_bShowVertexTexture) {
                            m_texCoord[k].copyArray(m_vertexTexture[m_element[i].m_data[k]]);
                        } else if (m_bShowElementTexture) {
                            m_texCoord[k].copyArray(m_elementTexture[i][k]);
                        }
                        m_texCoord[k].m_data[0] *= (m_textureWidth - 1.);
                        m_texCoord[k].m_data[1] *= (m_textureHeight - 1.);
                    }
                }
            }
        } else {
            // Do complete clipping.
            // Untransformed vertices are sent to clipElement to do both:
            // clipping and projection.
            if (m_bShowLighting && m_bShowSmoothLighting && (m_vertexNormal != null || m_elementNormal != null)) {
                for (k = 0; k < nData; k++) {
                    int ii = m_element[i].m_data[k];

                    // To get creases working, we check if the current vertex
                    // belongs to crease edge, and if yes, we use face normal
                    // instead of vertex normal:
                    if (m_vertexNormal == null || (m_bHasCreaseEdge && m_bCreaseEdge[ii])) {
                        renderLight(m_vertex[ii], m_elementNormal[i], m_light);
                    } else {
                        renderLight(m_vertex[ii], m_vertexNormal[ii], m_light);
                    }

                    for (j = 0; j < 3; j++) {
                        m_lvClip[k][j] = m_lightAttMat[j];
                        m_lvClip[k][j + 3] = m_lightAttSpec[j];
                    }
                }
            }
            // Vertex colours are also needed when the element colour is induced from vertex
            // colours.
            if (m_bShowSmoothShading || m_bInduceElementFromVertexColors) {
                for (k = 0; k < nData; k++) {
                    Color c = getElementColor(i, k, isTaggedElem, isTaggedElemUser, isTaggedElemTrans, hasElementURL);
                    int cRGB = c.getRGB();
                    m_cvClip[k][0] = (cRGB >> 16) & 0xFF;
                    m_cvClip[k][1] = (cRGB >> 8) & 0xFF;
                    m_cvClip[k][2] = cRGB & 0xFF;
                }
            }
            if (m_bShowTexture) {
                if (m_bShowVertexTexture) {
                    for (k = 0; k < nData; k++) {
                        m_tex[k].copyArray(m_vertexTexture[m_element[i].m_data[k]]);
                    }
                } else if (m_bShowElementTexture) {
                    for (k = 0; k < nData; k++) {
                        m_tex[k].copyArray(m_elementTexture[i][k]);
                    }
                }
            }

            m_bElemIsClipped = false;

            // clipElement both clips and projects, and it fills m_xv, m_yv and m_zv itself. It
            // returns the new vertex count, which may be zero.
            np = clipElement(i, nData, m_xv, m_yv, m_zv, m_origInd, m_texCoord, m_tex, m_cv, m_cvClip, m_lv, m_lvClip);
            nData = np;
            if (m_bShowTexture) {
                // texture coordinates into pixels
                for (k = 0; k < nData; k++) {
                    m_texCoord[k].m_data[0] *= (m_textureWidth - 1.);
                    m_texCoord[k].m_data[1] *= (m_textureHeight - 1.);
                }
            } // end if Texture.
            if (nData == 0) {
                return;
            }
        } // end clipping

        if (m_bShowTexture) {
            double zmin = m_scene.m_zMin;
            double zmax = m_scene.m_zMax;
            double len = 1.;
            // Guards against division by zero when the scene has no depth range.
            if (zmax - zmin != 0.) {
                len = zmax - zmin;
            }
            for (k = 0; k < nData; k++) {
                // Maps depth linearly onto [0.2, 1.0]. With zmin 0 and zmax 100, z = 50 gives 0.6.
                m_texCoord[k].m_data[2] = 0.2 + 0.8 * (m_zv[k] - zmin) / len;
            }
        } // end if Texture.


        // Edges are drawn in the same pass as the fill only for polygons with fewer than 6
        // vertices. In the z-buffer path, polygons with more than 6 vertices are split into
        // triangles.
        final int maxElemEdges = 6; // limit of polygon size for drawing edges together with the element.
        m_bShowCurrElement = m_bShowElements || isTaggedElemTrans;
        m_bShowCurrEdge = (m_bShowEdges || (m_bShowTaggedEdges && m_bHasTaggedEdges)) && (nData < maxElemEdges);
        m_bDrawingEdge = false;
        m_bDepthcueEdge = false;
        Color elemCol = getElementColor(i, -1, isTaggedElem, isTaggedElemUser, isTaggedElemTrans, hasElementURL);

        // Flat lighting uses the element normal, or else the normal at the first vertex, evaluated
        // at the first vertex.
        if (m_bShowLighting && !m_bShowSmoothLighting) {
            int ii = m_element[i].m_data[0];
            if (m_elementNormal != null) {
                renderLight(m_vertex[ii], m_elementNormal[i], m_light);
            } else if (m_vertexNormal != null) {
                renderLight(m_vertex[ii], m_vertexNormal[ii], m_light);
            }
            // With the z-buffer the colour is left unattenuated here.
            if (!m_bEnableZBuffer) {
                elemCol = attenuateColor(elemCol, m_lightAttMat, m_lightAttSpec);
            }
        }

        // if ShowElements is true draw them.
        if (m_bShowElements || isTaggedElemTrans) {

            // Edges are combined with the fill only for z-buffered, visible elements with edge
            // size below 2 and no silhouette. Otherwise the edge pass below draws them.
            if (!m_bEnableZBuffer || m_globalEdgeSize >= 2. || !m_bShowElements || m_bShowSilhouette) {
                m_bShowCurrEdge = false;
            }
            if (m_bEnableZBuffer) {
                if (m_bShowCurrEdge) {
                    // m_alpha is ORed into the edge colour's RGB bits.
                    m_currEdgeCol = m_alpha | getEdgeColor_(i, -1).getRGB();
                }
                int colInt = elemCol.getRGB();
                if (nData > maxElemEdges) { // triangulate
                    if (xvSub == null) {
                        xvSub = new int[3];
                        yvSub = new int[3];
                        zvSub = new int[3];
                        cvSub = new int[3][];
                    }
                    m_elemSub = triangulate(m_xv, m_yv, m_zv, nData);
                    // The triangulation yields nData - 2 triangles. A 7-gon gives 5.
                    for (int j2 = 0; j2 < nData - 2; j2++) {
                        for (k = 0; k < 3; k++) {
                            xvSub[k] = m_xv[m_elemSub[j2][k]];
                            yvSub[k] = m_yv[m_elemSub[j2][k]];
                            zvSub[k] = m_zv[m_elemSub[j2][k]];
                            cvSub[k] = m_cv[m_elemSub[j2][k]];
                            if (m_bShowLighting) {
                                lvSub[k] = m_lv[m_elemSub[j2][k]];
                            }
                            if (m_bShowTexture) {
                                texSub[k] = m_texCoord[m_elemSub[j2][k]];
                            }
                        }
                        drawElementZBuffer(xvSub, yvSub, zvSub, 3, cvSub, colInt, lvSub, texSub);
                    }
                } else {
                    drawElementZBuffer(m_xv, m_yv, m_zv, nData, m_cv, colInt, m_lv, m_texCoord);
                }
            } else {
                if (m_bShowDepthcue) {
                    // Depth cueing dims the flat colour by m_heightFac scaled to 0-255.
                    elemCol = PdColor.getDimmedColor(elemCol, (int) (255 * m_heightFac));
                }
                g.setColor(elemCol);
                g.fillPolygon(m_xv, m_yv, nData);
            }
        }

        // now if ShowEdges is true draw this face.
        m_bShowCurrElement = true;
        m_bShowCurrEdge = false;
        m_bDrawingEdge = true;
        m_bDepthcueEdge = !m_bShowElements && m_bShowDepthcue;

        if (m_bShowEdges || (m_bShowTaggedEdges && m_bHasTaggedEdges)) {
            // The edge pass runs whenever the fill pass did not already draw the edges. These are
            // the negations of the conditions at the fill, plus adaptive size or a thick 3D look.
            if (m_bAdaptiveSize || (m_bEnable3DLook && m_globalEdgeSize > 1.) || !m_bEnableZBuffer || m_globalEdgeSize >= 2. || nData >= maxElemEdges || !m_bShowElements || m_bShowSilhouette) {
                // Smooth colouring is kept for edges only if edge colours are shown. The setting
                // is restored right after, so later elements are unaffected.
                boolean bCurrentColorRendering = m_bShowSmoothShading;
                m_bShowSmoothShading = m_bShowSmoothShading && m_bShowEdgeColors;
                drawElementEdges(g, i, nData, m_xv, m_yv, m_zv, m_texCoord);
                m_bShowSmoothShading = bCurrentColorRendering;
            }
        } else if (m_bShowSilhouette) {
            // Without edge display, a silhouette still goes through the edge routine.
            drawElementEdges(g, i, nData, m_xv, m_yv, m_zv, m_texCoord);
        }

        // if ShowBoundaries is true draw edges at boundaries.
        if (m_bShowBoundaries && (!m_bEnableClip || !m_bElemIsClipped)) {
            drawElementBnd(g, i, nData, m_xv, m_yv, m_zv);
        }
        if (!m_useVertices && (m_bShowVertices || (m_bShowTaggedVertices && m_bHasTaggedVertices) || m_bShowVertexNormals || m_bShowVectors)) {
            drawElementVertices(g, i, nData, m_origInd);
        }
        if ((m_bShowIndices || m_bShowElementLabels) && (m_bShowElements || (m_bShowTaggedElements && m_bHasTaggedElements))) {
            // Places the label at the mean screen position of the vertices, in front at their
            // largest z. For (0,0), (10,0) and (5,9), that is (5,3).
            int xA = 0;
            int yA = 0;
            int zA = Integer.MIN_VALUE;
            for (k = nData - 1; k >= 0; k--) {
                xA += m_xv[k];
                yA += m_yv[k];
                if (zA < m_zv[k]) {
                    zA = m_zv[k];
                }
            }
            String elemName = m_element[i].getName();
            if (elemName == null && m_bEnabledIndexLabels) {
                elemName = String.valueOf(i);
            }
            if (elemName != null) {
                // nData is at least 1 here, because every path that could leave zero vertices has
                // already returned.
                drawString(g, elemName, xA / nData, yA / nData, zA, 0, 3);
            }
        }
        if (m_bShowElementNormals) {
            drawElementNormal(g, i, nData, m_xv, m_yv, m_zv);
        }
        if (m_bShowVectors) {
            drawElementVectors(g, i, nData, m_xv, m_yv, m_zv, m_origInd);
        }
    } //drawElement

}
