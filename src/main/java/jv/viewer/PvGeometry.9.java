package jv.viewer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This class is a view of a given geometry.
 * 
 * 
 * @see jv.project.PvGeometryIf
 * @see PvDisplay
 * 
 */

final class PvGeometry extends PgJvxSrc implements PvGeometryIf
{

  /**
   * Reference to the superior display instance.
   */
  protected PvDisplayIf m_display;

  /**
   * Reference to the project geometry on which all corrections are applied.
   */
  protected PgGeometryIf m_geometry;

  /**
   * Minimal thickness below which thick lines are not drawn.
   */
  protected static int PS_ZOOM = 1;

  /**
   * The drawing order for the geometry in a DisplayWindow. Order 0 is drawn first.
   */
  protected int m_drawingOrder = 0;

  /**
   * Transformed center.
   */
  protected PiVector m_centerTrans;

  /**
   * Storage location for the currently picked vertex.
   */
  protected int m_pickedVertex;

  /**
   * Width if used texture.
   */
  protected int m_textureWidth;

  /**
   * Height if used texture.
   */
  protected int m_textureHeight;

  /**
   * Flag telling whether some vertices have been tagged by picking.
   */
  private boolean m_bHasTaggedVertices;

  /**
   * Transformation of vertices to screen coords.
   */
  protected PiVector[] m_vertexTrans;

  /**
   * Transformation of vertex normal vectors to screen coords.
   */
  protected PiVector[] m_vertexNormalTrans;

  /**
   * Transformation of element normal vectors to screen coords.
   */
  protected PiVector[] m_elementNormalTrans;

  /**
   * Smooth color values. Needed to fill in interpolated vertex attributes.
   */
  private int[][] m_cv;

  /**
   * Smooth light values. Needed to fill in interpolated vertex attributes.
   */
  private float[][] m_lv;

  /**
   * Tag if smooth shading is applied.
   */
  private boolean m_bShowSmoothShading;

  /**
   * Tag if smooth lighting is applied.
   */
  private boolean m_bShowSmoothLighting;

  /**
   * Reference to the scene of parent display for light manipulation.
   */
  protected PvScene m_scene;

  /**
   * Number of unused vertices, i.e. vertices which are not contained in any element.
   */
  private int m_numUnusedVertices = 0;

  /**
   * Current position, set by setPosition.
   */
  private int[] m_position = null;

  /**
   * Image into which a string is drawn.
   */
  private transient Image m_imageString;

  /**
   * Graphics object used to paint image.
   */
  private transient Graphics m_gImageString;

  /**
   * Width of string bitmap.
   */
  private int m_widthString;

  /**
   * Height of string bitmap.
   */
  private int m_heightString;

  /**
   * Array for giving pixel access.
   */
  private transient int[] m_pixString;

  /**
   * Texture coordinates for a single square.
   */
  private PdVector[] m_texCoord;

  /**
   * Work array for color attenuation.
   */
  private int[] m_color = new int[3];

  /**
   * Work array for color attenuation.
   */
  private int[] m_matCol = new int[3];

  /**
   * Tolerance for z-buffer comparison. Needed for fine corrections to avoid flickering of lines/hidden lines/hidden
   * points.
   */
  private int m_zTol = 5 * PvCamera.Z_STRETCH_FAC;

  /**
   * Z tolerance that stands in for m_zTol only while drawLineZThick fills a line rectangle.
   */
  private int m_zTolLine = -30 * PvCamera.Z_STRETCH_FAC;

  /**
   * Corners of faces used for drawing thick lines.
   */
  private int[] xCorner = new int[4];

  /**
   * Shared work arrays that every call of drawLineZThick overwrites. Their contents are valid only
   * during one call.
   */
  private int[] yCorner = new int[4];

  private int[] zCorner = new int[4];

  /**
   * Low level command to draw edge with given width by filling a rectangle considering zBuffer.
   */
  private void drawLineZThick(int thickness, int x0, int y0, int z0, int x1, int y1, int z1, int color, int selection) {
    // PS_ZOOM is 1, so a thickness of zero or less draws nothing.
    if (thickness < PS_ZOOM)
      return;

    // Calc corners of rectangle.
    int numCorners = 4;
    // dY is taken as y0 - y1, so (dY, -dX) is perpendicular to the edge. For example, (0,0) to
    // (10,0) with thickness 4 gives length 10, a first offset of 0 and a second offset of -2, so
    // the y corners are 2, 2, -2, -2: a band 4 pixels tall.
    float dX = x1 - x0;
    float dY = y0 - y1;
    float length = (float) Math.sqrt(dX * dX + dY * dY);
    // A zero-length edge gets length 1 so the division stays finite; dX and dY are then zero, so d
    // is zero and all four corners fall on one point.
    if (length < 1.e-10)  // avoid division by zero for degenerate edges
      length = 1.f;
    float d = 0.5f * thickness * dY / length;
    xCorner[0] = (int) (x0 + d);
    xCorner[1] = (int) (x1 + d);
    xCorner[2] = (int) (x1 - d);
    xCorner[3] = (int) (x0 - d);
    d = 0.5f * thickness * (-dX) / length;
    yCorner[0] = (int) (y0 - d);
    yCorner[1] = (int) (y1 - d);
    yCorner[2] = (int) (y1 + d);
    yCorner[3] = (int) (y0 + d);
    zCorner[0] = z0;
    zCorner[1] = z1;
    zCorner[2] = z1;
    zCorner[3] = z0;
    int zMin = m_scene.m_zMin;
    int zMax = m_scene.m_zMax;
    // zRange stays 1 when zMax equals zMin, which avoids dividing by zero. Otherwise the third
    // texture entry maps zMin to 0 and zMax to 1.
    float zRange = 1;
    if (zMax - zMin != 0)
      zRange = zMax - zMin;
    // Take depth into account.
    if (m_texCoord != null) {
      // m_texCoord must hold at least four vectors, one per corner.
      for (int i = 0; i < numCorners; i++) {
        // Fixed texture corner, normalized depth in third entry.
        m_texCoord[i].m_data[0] = m_textureWidth - 1;
        m_texCoord[i].m_data[1] = m_textureHeight - 1;
        m_texCoord[i].m_data[2] = (zCorner[i] - zMin) / zRange;
      }
    }

    // Null colour or light arrays tell drawElementZBuffer not to interpolate the corresponding
    // attribute.
    int[][] cv = null;
    if (m_bShowSmoothShading)
      cv = m_cv;
    float[][] lv = null;
    if (m_bShowSmoothLighting)
      lv = m_lv;

    // Use the line z tolerance while drawing.
    int zTolSave = m_zTol;
    m_zTol = m_zTolLine;

    // Draw rectangle.
    drawElementZBuffer(xCorner, yCorner, zCorner, numCorners, cv, color, lv, m_texCoord);
    // Restore z tolerance.
    m_zTol = zTolSave;
  }

  /**
   * Get number of unused vertices.
   */
  protected int getNumUnusedVertices() {
    return m_numUnusedVertices;
  }

  /**
   * Check whether vertex is back culled.
   */
  private boolean isBackVertexCulled(int ind) {
    // Without available normal vectors we do no culling.
    if (m_vertexNormalTrans == null)
      return false;
    // Check tag.
    return m_vertexNormalTrans[ind].hasTag(15);
  }

  /**
   * Check whether element is back culled.
   */
  private boolean isBackElementCulled(int ind) {
    // Without available normal vectors we do no culling.
    if (m_elementNormalTrans == null)
      return false;

    // Check tag.
    return m_elementNormalTrans[ind].hasTag(15);
  }

  /**
   * Create the image for a string if the previous image does not have the correct size.
   */
  private void createImageString() {
    // The image and pixel array are rebuilt only when the string size changes. m_pixString always
    // holds width*height entries. m_display must be a PvDisplay.
    if (m_imageString != null && m_imageString.getWidth(null) == m_widthString
        && m_imageString.getHeight(null) == m_heightString)
      return;

    m_imageString = ((PvDisplay) m_display).createImage(m_widthString, m_heightString);
    m_pixString = new int[m_widthString * m_heightString];
    m_gImageString = m_imageString.getGraphics();
  }

  /**
   * Calculate center of element with integer vectors.
   */
  private void getElementCenter(PiVector center, int[] ind, PiVector[] vertex, int dim) {
    int numElVert = ind.length;
    double sum;
    for (int i = 0; i < dim; i++) {
      sum = 0.0;
      for (int j = 0; j < numElVert; j++)
        sum += vertex[ind[j]].m_data[i];
      // The integer centre truncates toward zero, so x values 1, 2, 2 give 5/3, which becomes 1.
      // An empty index array gives 0/0, which is NaN and is cast to 0.
      center.setEntry(i, (int) (sum / numElVert));
    }
  }

  /**
   * Calculate center of element with double vectors.
   */
  private void getElementCenter(PdVector center, int[] ind, PdVector[] vertex, int dim) {
    int numElVert = ind.length;
    double sum;
    for (int i = 0; i < dim; i++) {
      sum = 0.0;
      for (int j = 0; j < numElVert; j++)
        sum += vertex[ind[j]].m_data[i];
      // An empty index array gives NaN entries.
      center.setEntry(i, sum / numElVert);
    }
  }

  /**
   * Set the fonts to be used in labels.
   * 
   * @param fontNames
   *          list with at least seven font names
   */
  public void setLabelFonts(String[] fontNames) {
    // Only the first seven names are copied and any extra entries are ignored. m_labelFont needs
    // at least seven slots.
    if (fontNames == null || fontNames.length < 7) {
      PsDebug.warning("missing font names");
      return;
    }
    int i = 0;
    do
      m_labelFont[i] = fontNames[i];
    while (++i < 7);
  }

  /**
   * Tag all elements in a given rectangle.
   */
  protected void tagElements(Rectangle rect) {
    int ne = getNumElements();
    if (ne == 0)
      return;
    int ind, nv;
    for (int i = 0; i < ne; i++) {
      nv = m_element[i].getSize();
      for (int j = 0; j < nv; j++) {
        ind = m_element[i].m_data[j];
        // An element is tagged as soon as any one of its vertices lies in the rectangle, both here
        // and in the project geometry. m_vertexTrans must be current.
        if (rect.contains(m_vertexTrans[ind].m_data[0], m_vertexTrans[ind].m_data[1])) {
          m_element[i].setTag(1);
          m_geometry.setTagElement(i, 1);
          break;
        }
      }
    }
  }

  /**
   * Draw the present center of the geometry.
   */
  protected void drawCenter(Graphics g) {
    g.setColor(Color.green);
    int size = 4;
    int x = m_centerTrans.m_data[0];
    int y = m_centerTrans.m_data[1];
    // Draws a filled circle with an 8-pixel diameter centred on the transformed centre, with a
    // black outline.
    g.fillOval(x - size, y - size, 2 * size, 2 * size);
    g.setColor(Color.black);
    g.drawOval(x - size, y - size, 2 * size, 2 * size);
  }

  // ###########################################################
  // Interface Geometry Set/Get
  // ###########################################################

  /**
   * Get associated geometry.
   * 
   * @return reference to geometry
   */
  public PgGeometryIf getGeometry() {
    return m_geometry;
  }

  /**
   * Set associated geometry.
   * 
   * @param geo
   *          associated geometry
   */
  public void setGeometry(PgGeometryIf geo) {
    if (geo == null) {
      PsDebug.warning("missing geometry");
      return;
    }
    m_geometry = geo;
    setType(m_geometry.getType());
    // The view's name is the geometry's name plus an underscore and a configured message.
    setName(geo.getName() + "_" + PsConfig.getMessage(15024));
    // Copy data from geometry into cache.
    update(m_geometry);
  }

  /**
   * Set the current position.
   */
  protected void setPosition(int x, int y) {
    if (m_position == null)
      m_position = new int[2];
    m_position[0] = x;
    m_position[1] = y;
  }

  // ###########################################################
  // Interface Display Get/Set
  // ###########################################################

  /**
   * Get the drawing order of the geometry. Order 0 is drawn first.
   * 
   * @return DrawingOrder
   */
  public int getDrawingOrder() {
    return m_drawingOrder;
  }

  /**
   * Set the drawing order of the geometry. Order 0 is drawn first.
   * 
   * @param order
   *          DrawingOrder
   */
  public void setDrawingOrder(int order) {
    m_drawingOrder = order;
  }

  /**
   * Attenuate the given color by a scale and offset factor per channel, clamped to the range 0..255.
   */
  private Color attenuateColor(Color col, float[] scl, float[] offset) {
    // The alpha of col is dropped, so the result is opaque. A channel of 200 with scale 1.5 and
    // offset 0 gives 300, which is clamped to 255.
    int val = col.getRGB();
    m_matCol[0] = val >> 16 & 0xff;
    m_matCol[1] = val >> 8 & 0xff;
    m_matCol[2] = val & 0xff;
    int i = 0;
    do {
      m_color[i] = (int) (scl[i] * m_matCol[i] + offset[i]);
      if (m_color[i] > 255)
        m_color[i] = 255;
      else if (m_color[i] < 0)
        m_color[i] = 0;
    } while (++i < 3);
    return new Color(m_color[0], m_color[1], m_color[2]);
  }

  // ###########################################################
  // Interface Vertex picking
  // ###########################################################

  /**
   * Pick the first vertex whose screen coords lie within the specified rectangle and tag it.
   */
  protected int pickVertex(Rectangle rect, int tag) {
    m_pickedVertex = -1;
    // Test the vertices of this scene.
    for (int i = 0; i < m_numVertices; i++) {
      // Vertices are tested in index order and only the first hit is tagged and returned. Returns
      // -1 if none lies in the rectangle.
      if (rect.contains(m_vertexTrans[i].m_data[0], m_vertexTrans[i].m_data[1])) {
        m_vertex[i].setTag(tag);
        m_geometry.setTagVertex(i, tag);
        m_bHasTaggedVertices = true;
        m_pickedVertex = i;
        return m_pickedVertex;
      }
    }
    return -1;
  }

  /**
   * Release a formerly picked vertex from the scene.
   */
  protected int releaseVertex(int ind, int tag) {
    // An out-of-range index is ignored, but the picked vertex is still reset. The method always
    // returns -1.
    if (ind >= 0 && ind < m_numVertices) {
      m_vertex[ind].clearTag(tag);
      m_geometry.clearTagVertex(ind, tag);
    }
    m_pickedVertex = -1;
    return m_pickedVertex;
  }

  private int attenuateColor(int val, float[] scl, float[] offset) {
    // Attenuate the rgb channels of a packed argb value, keeping alpha.
    int alpha = val >> 24 & 0xff;
    int red = (int) (scl[0] * (val >> 16 & 0xff) + offset[0]);
    if (red > 255)
      red = 255;
    int green = (int) (scl[1] * (val >> 8 & 0xff) + offset[1]);
    if (green > 255)
      green = 255;
    int blue = (int) (scl[2] * (val & 0xff) + offset[2]);
    if (blue > 255)
      blue = 255;

    // Alpha passes through unchanged. For example, 0x80FF0000 with a red scale of 0.5 and offset 0
    // keeps alpha 0x80 and gives red 127.
    return alpha << 24 | red << 16 | green << 8 | blue;
  }

  // ###########################################################
  // Interface Vertex/Element Set/Get
  // ###########################################################

  /**
   * Set a vertex, i.e. a point to be drawn.
   */
  protected boolean setGeometryVertex(int ind, PdVector vert) {
    // The cached vertex is set first, then the geometry's own vertex is overwritten in place and
    // passed back. The result reports the geometry's outcome.
    setVertex(ind, vert);
    PdVector geoVert = m_geometry.getVertex(ind);
    geoVert.copyArray(vert);
    return m_geometry.setVertex(ind, geoVert);
  }

  /**
   * Reset tag in geometry so that change in geometry is forwarded to client.
   */
  public void clearTagElement(int ei, int tag) {
    // ei must be a valid element index of both this view and the geometry.
    m_element[ei].clearTag(tag);
    m_geometry.clearTagElement(ei, tag);
  }

}
