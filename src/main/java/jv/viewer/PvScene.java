package jv.viewer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.MemoryImageSource;
import java.util.Arrays;
import java.util.Vector;

import jv.object.PsObject;
import jv.objectGui.PsScanline;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvLightIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Scene of a display: the geometry containers, kept in the order of their drawing order, the
 * selected one, and the image with its pixel array into which the containers render when the
 * z-buffer is used. Painting sets the camera, lights and display options into each visible
 * container, projects it and lets it draw its items, sorted back to front over all containers
 * of equal drawing order when the painter's algorithm is used. In burning mode painting writes
 * the element colors into the texture image of the containers instead.
 */
public class PvScene extends PsObject {
	/** Flag set by the display while the scene is painted in burning mode. */
	protected boolean	m_bIsBurning;
	/** Number of containers which are not special. */
	protected int		m_numGeometries;
	/** Smallest and largest screen depth of the projected scene, used for depth cueing. */
	protected int		m_zMin;
	protected int		m_zMax;

	/** Containers sorted by drawing order, in order of adding within equal order. */
	private Vector		m_geometries	= new Vector();
	/** Selected container, or null. */
	private PvGeometry	m_selected;
	/** Container whose items are being drawn. */
	private PvGeometry	m_current;
	/** Image whose pixel array the containers render into. */
	private transient BufferedImage	m_image;
	/** Pixel array of m_image, row by row. */
	private transient int[]			m_pix;
	/** Transparency and color of the pixels below transparent ones. */
	private transient int[][]		m_tpBuffer;
	private transient int[][]		m_colBuffer;
	/** Flag whether m_pix is prepared for the current paint. */
	private boolean		m_bUseMIS;
	/** Size of the offscreen image, given to the containers. */
	private Dimension	m_size			= new Dimension();

	/** Create an empty scene. */
	public PvScene() {
	}

	/** Add a container, behind all containers of equal or lower drawing order. */
	public void addGeometry(PvGeometry geom) {
		int i = 0;
		// Inserting after every container of equal or lower order keeps containers of equal order
		// in the order they were added.
		while (i < m_geometries.size()
			   && ((PvGeometry)m_geometries.elementAt(i)).getDrawingOrder() <= geom.getDrawingOrder())
			i++;
		m_geometries.insertElementAt(geom, i);
		geom.m_scene = this;
		if (!geom.isSpecial())
			m_numGeometries++;
	}
	/**
	 * Remove a container.
	 * @return the container to be selected next: the selected one, or if that was removed, the
	 *		last remaining container which is not special; null if none or not part of the scene.
	 */
	public PvGeometry removeGeometry(PvGeometry geom) {
		// A null container, or one not in the scene, changes nothing.
		if (geom == null || !m_geometries.removeElement(geom))
			return null;
		if (!geom.isSpecial())
			m_numGeometries--;
		geom.clearMIS();
		if (m_selected != geom)
			return m_selected;
		// The search runs from the end, so the container added last among the highest orders is
		// chosen.
		for (int i=m_geometries.size()-1; i>=0; i--)
			if (!((PvGeometry)m_geometries.elementAt(i)).isSpecial())
				return (PvGeometry)m_geometries.elementAt(i);
		return null;
	}
	/** Sort a changed container again by its drawing order and recount the containers. */
	public boolean update(PvGeometry geom) {
		int pos = m_geometries.indexOf(geom);
		if (pos < 0)
			return false;
		m_geometries.removeElementAt(pos);
		// Recount, since the container may have become special; adding counts it again.
		m_numGeometries = 0;
		for (int i=0; i<m_geometries.size(); i++)
			if (!((PvGeometry)m_geometries.elementAt(i)).isSpecial())
				m_numGeometries++;
		// A container whose order still fits its place keeps it among the equal ones.
		int order = geom.getDrawingOrder();
		// Example: orders 1,2,2,3 with the container at index 1 changed to 2 stays at index 1;
		// changed to 3 it moves behind the existing 3.
		if ((pos == 0 || ((PvGeometry)m_geometries.elementAt(pos-1)).getDrawingOrder() <= order)
			&& (pos == m_geometries.size() || ((PvGeometry)m_geometries.elementAt(pos)).getDrawingOrder() >= order)) {
			m_geometries.insertElementAt(geom, pos);
			if (!geom.isSpecial())
				m_numGeometries++;
			return true;
		}
		addGeometry(geom);
		return true;
	}
	/** Check whether the scene contains a container of the geometry. */
	public boolean containsGeometry(PgGeometryIf geom) {
		return getGeometryContainer(geom) != null;
	}
	/** Get the container of a geometry, or null. */
	public PvGeometry getGeometryContainer(PgGeometryIf geom) {
		if (geom == null)
			return null;
		for (int i=0; i<m_geometries.size(); i++) {
			PvGeometry cont = (PvGeometry)m_geometries.elementAt(i);
			if (cont.getGeometry() == geom)
				return cont;
		}
		return null;
	}
	/** Get all containers in drawing order. */
	public PvGeometry[] getAllGeometryContainers() {
		PvGeometry[] geoms = new PvGeometry[m_geometries.size()];
		m_geometries.copyInto(geoms);
		return geoms;
	}
	/** Select a container, whose center is shown while it is moved; null deselects. */
	public void selectGeometry(PvGeometry geom) {
		m_selected = geom;
	}

	/**
	 * Get the bounds in world coordinates of all visible containers which are not special.
	 * @return new vectors {min, max} of size 3, or null if no such container has vertices.
	 */
	public PdVector[] getBounds() {
		PdVector[] bounds = null;
		for (int i=0; i<m_geometries.size(); i++) {
			PvGeometry geom = (PvGeometry)m_geometries.elementAt(i);
			if (geom.isSpecial() || !geom.isVisible())
				continue;
			PdVector[] b = geom.getBounds(true);
			if (b == null)
				continue;
			if (bounds == null) {
				bounds = new PdVector[] {new PdVector(3), new PdVector(3)};
				// Starting at the extremes lets the first container's bounds replace them.
				bounds[0].setConstant(Double.MAX_VALUE);
				bounds[1].setConstant(-Double.MAX_VALUE);
			}
			for (int j=0; j<3; j++) {
				// Coordinates missing from lower-dimensional bounds count as 0, so a planar
				// geometry lies in z = 0.
				double lo = j < b[0].getSize() ? b[0].m_data[j] : 0.;
				double hi = j < b[1].getSize() ? b[1].m_data[j] : 0.;
				bounds[0].m_data[j] = Math.min(bounds[0].m_data[j], lo);
				bounds[1].m_data[j] = Math.max(bounds[1].m_data[j], hi);
			}
		}
		return bounds;
	}

	/**
	 * Normalized depth of an element of the container being drawn, 0 at the back and 1 at the
	 * front of the scene, as float like the item height the container compares it with.
	 */
	public float getHeightOfElementInCurrentGeometry(int ind) {
		return (float)normalize(elementDepth(m_current, ind));
	}

	/**
	 * Assure the image with its pixel array of given size, into which the next paint renders, and
	 * clear it to the transparent background color. With transparency the buffers of the color below
	 * transparent pixels are assured too.
	 */
	public void assureMIS_new(int width, int height, PvDisplay display, boolean bTransparency) {
		if (width <= 0 || height <= 0)
			return;
		// The image and its buffers are only allocated again when the size changes; the
		// transparency buffers are dropped so that they are allocated again at the new size.
		if (m_image == null || m_image.getWidth() != width || m_image.getHeight() != height) {
			m_image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			// m_pix is the image's own data buffer, so rendering into it changes the image without
			// copying.
			m_pix = ((DataBufferInt)m_image.getRaster().getDataBuffer()).getData();
			m_tpBuffer = null;
			m_colBuffer = null;
		}
		int back = display.getBackgroundColor().getRGB();
		// Alpha 0 lets background color and image show where no geometry is drawn.
		Arrays.fill(m_pix, back & 0x00FFFFFF);
		boolean bTransp = bTransparency;
		for (int i=0; i<m_geometries.size(); i++)
			bTransp |= ((PvGeometry)m_geometries.elementAt(i)).m_bShowTransparency;
		if (bTransp) {
			// A non-null buffer always has the current size, since a size change sets it to null.
			if (m_tpBuffer == null) {
				m_tpBuffer = new int[height][width];
				m_colBuffer = new int[height][width];
			}
			for (int y=0; y<height; y++) {
				Arrays.fill(m_tpBuffer[y], 0);
				Arrays.fill(m_colBuffer[y], back);
			}
		} else {
			m_tpBuffer = null;
			m_colBuffer = null;
		}
		m_bUseMIS = true;
	}
	/** Draw the image into which the containers rendered. */
	public void drawMIS_new(Graphics g, PvDisplay display) {
		// Clearing the flag makes a paint without a new assureMIS_new draw into the graphics
		// again.
		m_bUseMIS = false;
		if (m_image != null && g != null)
			g.drawImage(m_image, 0, 0, null);
	}
	/** Release the image and the pixel arrays of the scene and its containers. */
	public void resetMIS() {
		m_image = null;
		m_pix = null;
		m_tpBuffer = null;
		m_colBuffer = null;
		m_bUseMIS = false;
		for (int i=0; i<m_geometries.size(); i++)
			((PvGeometry)m_geometries.elementAt(i)).clearMIS();
	}

	/**
	 * Paint all visible containers with the current camera of the display, into the pixel array
	 * if it was prepared by assureMIS_new, else into the graphics. In burning mode the element
	 * colors are written into the texture images instead, and g may be null.
	 */
	public void paint(Graphics g, PvDisplay display) {
		PvCamera cam = display.m_currentCamera;
		if (cam == null)
			return;
		// The z-buffer is used only when this paint's pixel array was prepared and the display has
		// a z-buffer.
		boolean bZBuffer = m_bUseMIS && m_pix != null && display.getZBuffer() != null;
		PvLight[] lights = getLights(display);
		PvGeometry[] geoms = getAllGeometryContainers();
		if (geoms == null)
			return;
		m_size.width = display.m_widthOff;
		m_size.height = display.m_heightOff;
		for (int i=0; i<geoms.length; i++) {
			if (geoms[i].isVisible())
				prepare(geoms[i], display, cam, lights, bZBuffer);
		}
		// Burning returns before any drawing, so the graphics is not used.
		if (m_bIsBurning) {
			for (int i=0; i<geoms.length; i++)
				if (geoms[i].isVisible())
					burn(geoms[i]);
			return;
		}
		computeDepthRange(geoms);

		// Sorting is only needed without a z-buffer, which resolves depth per pixel.
		boolean bSort = !bZBuffer && display.isEnabledPainters();
		for (int first=0; first<geoms.length; ) {
			// Containers of equal drawing order are drawn together, later orders on top.
			int last = first+1;
			// Containers are kept sorted by drawing order, so equal orders are adjacent.
			while (last < geoms.length && geoms[last].getDrawingOrder() == geoms[first].getDrawingOrder())
				last++;
			if (bSort)
				drawSorted(g, geoms, first, last);
			else
				for (int i=first; i<last; i++)
					drawItems(g, geoms[i]);
			first = last;
		}
		// Centers are shown if the geometry asks for it, and for the selected geometry while it
		// is moved itself, since it turns about its center.
		boolean bCenter = display.hasPaintTag(16384L);
		for (int i=0; i<geoms.length; i++) {
			if (!geoms[i].isVisible())
				continue;
			geoms[i].drawTitle(g);
			// && binds tighter than ||: a geometry's own state, or being the selected one while a
			// transformation mode other than 0 is active, shows the center.
			if (bCenter && (geoms[i].getState(70) || geoms[i] == m_selected && display.getTransformationMode() != 0))
				geoms[i].drawCenter(g);
		}
	}

	/** Get the lights of the display, or null if it shows material colours (lighting model 0). */
	private static PvLight[] getLights(PvDisplay display) {
		PvLightIf[] lightIf = display.getLights();
		// With any lighting model other than 1, or without lights, the containers draw without
		// lighting.
		if (lightIf == null || lightIf.length == 0 || display.getLightingModel() != 1)
			return null;
		PvLight[] lights = new PvLight[lightIf.length];
		for (int i=0; i<lights.length; i++)
			lights[i] = (PvLight)lightIf[i];
		return lights;
	}

	/** Give camera, lights, buffers and display options to a container and project it. */
	private void prepare(PvGeometry geom, PvDisplay display, PvCamera cam, PvLight[] lights, boolean bZBuffer) {
		geom.m_scene = this;
		geom.m_camera = cam;
		geom.m_dispSize = m_size;
		// Buffers of the boundary of an element on the screen, twice the perimeter of the image.
		int numBnd = 2*Math.max(0, m_size.width+m_size.height);
		// Buffers are only reallocated when the image perimeter changes.
		if (geom.m_faceDestBnd == null || geom.m_faceDestBnd.length != numBnd) {
			geom.m_faceDestBnd = PiVector.realloc(null, numBnd, 4);
			geom.m_colDestBnd = new float[numBnd][3];
			geom.m_lightDestBnd = new float[numBnd][6];
			geom.m_bndIdentifier = new PiVector(2*numBnd+1);
			geom.assureTexture(geom.m_bShowTexture);
		}
		geom.m_backColor = display.getBackgroundColor();
		geom.m_bEnableZBuffer = bZBuffer;
		geom.m_zBuffer = bZBuffer ? display.getZBuffer() : null;
		if (bZBuffer)
			geom.setMIS(m_size.width, m_size.height, m_pix);
		else
			geom.clearMIS();
		geom.m_tpBuffer = m_tpBuffer;
		geom.m_colBuffer = m_colBuffer;
		geom.setOffFac(display.m_offFac);
		geom.m_bFastZBuffer = display.isEnabledFastZBuffer();
		geom.m_bShowEdgeOnce = display.isShowingEdgesOnce();
		geom.m_bShowEdgeAura = display.isShowingEdgeAura();
		geom.m_bAdaptiveSize = display.isEnabledAdaptiveSize();
		geom.m_bEnable3DLook = display.isEnabled3DLook();
		// Depths beyond this bound are not drawn; it keeps the rasterizers away from overflow.
		geom.m_autoClip = Integer.MAX_VALUE/4;
		// Lights are never depth cued.
		if (!(geom.getGeometry() instanceof PvLight))
			geom.m_bShowDepthcue = display.isShowingDepthcue();
		geom.setLights(lights);
		geom.setEnabledLighting(lights != null);

		// Clip bounds and clip planes; the planes are given as screen depth.
		geom.setEnabledClipBounds(display.isEnabledClipBounds());
		if (geom.m_clipBounds != null) {
			for (int i=0; i<3; i++) {
				double[] b = display.getClipBounds(i);
				geom.m_clipBounds[0].m_data[i] = b[0];
				geom.m_clipBounds[1].m_data[i] = b[1];
			}
		}
		geom.setEnabledClipCamera(cam.m_bEnableClip);
		geom.m_clipNear = screenDepth(cam, cam.m_nearClip.getValue());
		geom.m_clipFar = screenDepth(cam, cam.m_farClip.getValue());

		// Camera position and axes in model coordinates.
		double fov = cam.getFieldOfView();
		geom.m_bPerspectivity = fov != 0.;
		PdMatrix trans = cam.m_trans;
		PdMatrix modelInv = null;
		PdMatrix model = geom.getModelMatrix();
		// Only a 4x4 model matrix is combined with the camera; with any other one, or a singular
		// one, the camera position and direction stay in world coordinates.
		if (model != null && model.getSize() == 4) {
			trans = new PdMatrix(4);
			PvCamera.mult(trans, cam.m_trans, model);
			modelInv = new PdMatrix(4);
			if (!modelInv.invert(model))
				modelInv = null;
		}
		PdVector eye = PdVector.copyNew(cam.getInterest());
		// The eye lies behind the interest along the view direction, at dist/fov in perspective,
		// e.g. dist 10 and fov 2 give 5, and at dist without perspective.
		eye.blendBase(eye, fov != 0. ? -cam.getDist()/fov : -cam.getDist(), cam.getViewDir());
		toModel(geom.m_cameraPos, eye, modelInv, true);
		toModel(geom.m_cameraDir, cam.getViewDir(), modelInv, false);
		if (geom.m_bEnable3DLook) {
			geom.m_camView3D = PdVector.copyNew(cam.getViewDir());
			geom.m_camUp3D = PdVector.copyNew(cam.getUpVector());
			geom.m_camHor3D.cross(geom.m_camView3D, geom.m_camUp3D);
			// The smaller image side is at least 1, so an empty image does not divide by zero.
			geom.m_z3DLookFac = (int)(PvCamera.Z_STRETCH*PvCamera.SIZE/Math.max(1, Math.min(m_size.width, m_size.height)));
		}

		geom.projectItems(trans, model, cam.m_view, null);
		if (geom.m_bndBox != null && geom.m_centerTrans != null) {
			PdVector center = PdVector.blendNew(0.5, geom.m_bndBox[0], 0.5, geom.m_bndBox[1]);
			// The projected center is the middle of the bounding box.
			project(geom.m_centerTrans, center, trans);
		}
	}
	/** Set dst to the world point or direction v in the model coordinates of modelInv, which may be null. */
	private static void toModel(PdVector dst, PdVector v, PdMatrix modelInv, boolean bPoint) {
		if (modelInv == null)
			dst.copyArray(v);
		else
			dst.leftMultAffin(modelInv, v, bPoint);
	}
	/** Screen depth of the plane at given distance from the camera position along the view direction. */
	private static double screenDepth(PvCamera cam, double dist) {
		double z = PvCamera.SIZE-dist*cam.getScale();
		double w = 1.-cam.getFieldOfView()/PvCamera.SIZE*z;
		// A plane at or behind the eye point of the perspective projection has no finite screen
		// depth.
		if (w <= 1.e-9)
			return Double.MAX_VALUE;
		return PvCamera.Z_STRETCH*z/w;
	}
	/** Project a point with a 4x4 matrix to integer pixel coordinates and depth. */
	private static void project(PiVector dst, PdVector p, PdMatrix m) {
		double[] q = new double[4];
		for (int k=0; k<4; k++) {
			q[k] = m.m_data[k][3];
			for (int i=0; i<3 && i<p.getSize(); i++)
				q[k] += m.m_data[k][i]*p.m_data[i];
		}
		// A homogeneous weight near zero is replaced by 1 to avoid huge coordinates.
		double w = Math.abs(q[3]) > 1.e-3 ? q[3] : 1.;
		for (int k=0; k<3 && k<dst.getSize(); k++)
			dst.m_data[k] = (int)(q[k]/w+0.3);
	}

	/** Compute the depth range of the visible containers, of the special ones only if there is no other. */
	private void computeDepthRange(PvGeometry[] geoms) {
		m_zMin = Integer.MAX_VALUE;
		m_zMax = Integer.MIN_VALUE;
		// The second pass, which also counts special containers, runs only if the first found no
		// depth.
		for (int pass=0; pass<2 && m_zMin > m_zMax; pass++) {
			for (int i=0; i<geoms.length; i++) {
				PvGeometry geom = geoms[i];
				if (!geom.isVisible() || (pass == 0 && geom.isSpecial()) || geom.m_vertexTrans == null)
					continue;
				for (int v=0; v<geom.getNumVertices(); v++) {
					int z = geom.m_vertexTrans[v].m_data[2];
					// Integer.MIN_VALUE marks a vertex behind the camera.
					if (z == Integer.MIN_VALUE)
						continue;
					m_zMin = Math.min(m_zMin, z);
					m_zMax = Math.max(m_zMax, z);
				}
			}
		}
		if (m_zMin > m_zMax)
			m_zMin = m_zMax = 0;
	}
	/** Map a screen depth into [0,1], 0 at the back and 1 at the front of the scene. */
	private double normalize(double z) {
		// Equal or unset depths put every item at the front.
		if (m_zMax <= m_zMin)
			return 1.;
		return Math.max(0., Math.min(1., (z-m_zMin)/(double)(m_zMax-m_zMin)));
	}

	/** Draw all items of a visible container in their order. */
	private void drawItems(Graphics g, PvGeometry geom) {
		if (!geom.isVisible())
			return;
		m_current = geom;
		int num = geom.getNumItems();
		for (int i=0; i<num; i++) {
			double h = normalize(itemDepth(geom, i));
			geom.drawItem(g, i, h, h);
		}
	}
	/** Draw the items of the visible containers first to last-1, sorted from back to front. */
	private void drawSorted(Graphics g, PvGeometry[] geoms, int first, int last) {
		int num = 0;
		for (int i=first; i<last; i++)
			if (geoms[i].isVisible())
				num += geoms[i].getNumItems();
		long[] key = new long[num];
		int[] geomOf = new int[num];
		int[] itemOf = new int[num];
		int n = 0;
		for (int i=first; i<last; i++) {
			if (!geoms[i].isVisible())
				continue;
			int numItems = geoms[i].getNumItems();
			for (int k=0; k<numItems; k++, n++) {
				geomOf[n] = i;
				itemOf[n] = k;
				// Depth in the high half, index in the low half: sorting orders by depth.
				key[n] = ((long)(int)Math.round(itemDepth(geoms[i], k)) << 32) | n;
			}
		}
		// Ascending order draws the smallest depth first, which normalize maps to the back.
		Arrays.sort(key);
		for (int j=0; j<num; j++) {
			int ind = (int)(key[j] & 0xFFFFFFFFL);
			m_current = geoms[geomOf[ind]];
			double h = normalize(itemDepth(m_current, itemOf[ind]));
			m_current.drawItem(g, itemOf[ind], h, h);
		}
	}
	/** Screen depth of an item of a container, counted as in PvGeometry.getNumItems. */
	private static double itemDepth(PvGeometry geom, int ind) {
		// Items are counted as vertices or unused vertices, then elements, then polygon edges;
		// this order must match the one used to draw the items.
		if (geom.m_useVertices) {
			if (ind < geom.getNumVertices())
				return geom.m_vertexTrans[ind].m_data[2];
			ind -= geom.getNumVertices();
		} else if (geom.m_useUnusedVertices) {
			int num = geom.getNumUnusedVertices();
			if (ind < num)
				return geom.m_vertexTrans[geom.getUnusedVertices()[ind]].m_data[2];
			ind -= num;
		}
		if (geom.m_useElements) {
			if (ind < geom.getNumElements())
				return elementDepth(geom, ind);
			ind -= geom.getNumElements();
		}
		if (geom.m_usePolygons) {
			for (int p=0; p<geom.getNumPolygons(); p++) {
				PiVector polygon = geom.getPolygon(p);
				if (polygon == null)
					continue;
				// A polygon of k vertices has k-1 edges, each placed at the mean depth of its
				// ends.
				int numEdges = Math.max(polygon.getSize()-1, 0);
				if (ind < numEdges) {
					int[] v = polygon.m_data;
					return 0.5*geom.m_vertexTrans[v[ind]].m_data[2]+0.5*geom.m_vertexTrans[v[ind+1]].m_data[2];
				}
				ind -= numEdges;
			}
		}
		// An index beyond all items counts as depth 0.
		return 0.;
	}
	/** Mean screen depth of the vertices of an element. */
	private static double elementDepth(PvGeometry geom, int ind) {
		if (geom == null || ind < 0 || ind >= geom.getNumElements())
			return 0.;
		int[] v = geom.getElement(ind).m_data;
		if (v.length == 0)
			return 0.;
		double z = 0.;
		for (int k=0; k<v.length; k++)
			z += geom.m_vertexTrans[v[k]].m_data[2];
		return z/v.length;
	}

	/**
	 * Write the colors of the elements into the texture image of a container with vertex texture
	 * coordinates, a new white one if it has none: each element is scanned as the triangle of its
	 * first three corners at their texture coordinates and filled by the container. The texture
	 * image is then given to the geometry, which is updated.
	 */
	private static void burn(PvGeometry geom) {
		PdVector[] texture = geom.getVertexTextures();
		int numElements = geom.getNumElements();
		if (numElements == 0 || texture == null)
			return;
		int width = geom.m_textureWidth;
		int height = geom.m_textureHeight;
		int[] pix = geom.m_texturePix;
		if (pix == null || width <= 0 || height <= 0) {
			// A container without a texture image gets a 256 by 256 white one.
			width = height = 256;
			pix = new int[width*height];
			Arrays.fill(pix, 0xFFFFFFFF);
		}
		int maxSize = 3;
		for (int i=0; i<numElements; i++)
			maxSize = Math.max(maxSize, geom.getElement(i).getSize());
		geom.setMaxSizeElements(2*maxSize);
		PsScanline scan = new PsScanline();
		double[] x = new double[3];
		double[] y = new double[3];
		for (int i=0; i<numElements; i++) {
			int[] ind = geom.getElement(i).m_data;
			// Elements with fewer than three corners cannot be scanned; larger ones are scanned by
			// their first three corners only.
			if (ind.length < 3)
				continue;
			for (int k=0; k<3; k++) {
				// Texture coordinates in [0,1] map to pixels 0 to width-1 and 0 to height-1.
				x[k] = texture[ind[k]].m_data[0]*(width-1);
				y[k] = texture[ind[k]].m_data[1]*(height-1);
			}
			// Elements the scanline rejects are not burned.
			if (scan.scan(x, y, width, height))
				geom.burnElement(i, pix, width, height, scan, false);
		}
		geom.m_texturePix = pix;
		geom.m_textureWidth = width;
		geom.m_textureHeight = height;
		PgGeometryIf geometry = geom.getGeometry();
		if (geometry instanceof PgGeometry) {
			// The image is created from the burned pixel array, so the geometry shows the burned
			// colors after its update.
			Image image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, pix, 0, width));
			((PgGeometry)geometry).setTextureImage(image);
			geometry.update(geometry);
		}
	}
}
