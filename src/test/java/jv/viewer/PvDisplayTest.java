package jv.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.object.PsMainFrame;
import jv.object.PsPanel;
import jv.vecmath.PdVector;

/** The display as the viewer builds it: rendering, mouse and keys, and the panels that change it. */
public class PvDisplayTest {
	/**
	 * Side of the square display in pixels. The center probe, the drags from (100,100) and the
	 * images all assume this size.
	 */
	private static final int SIZE = 200;
	private PsMainFrame m_frame;
	private PvDisplay m_disp;

	/** Open a main window with the display a viewer builds, showing a lit pyramid. */
	@Before
	public void open() {
		m_frame = new PsMainFrame("Viewer", new String[0]);
		PvViewer viewer = new PvViewer(null, m_frame);
		m_disp = (PvDisplay)viewer.getDisplay();
		// A fixed size keeps the window manager from resizing the display during a test.
		m_frame.setLayout(null);
		m_frame.add(m_disp);
		m_disp.setBounds(0, 0, SIZE, SIZE);
		m_frame.setSize(SIZE+50, SIZE+50);
		m_frame.setVisible(true);
		// Three triangles share the apex 3 at z=1 over a base in z=0. The base face is left open,
		// and the element normals give the lit shading that center() reads.
		PgElementSet pyramid = new PgElementSet(3);
		pyramid.setNumVertices(4);
		pyramid.getVertex(0).set(-1., -1., 0.);
		pyramid.getVertex(1).set( 1., -1., 0.);
		pyramid.getVertex(2).set( 0.,  1., 0.);
		pyramid.getVertex(3).set( 0.,  0., 1.);
		pyramid.setNumElements(3);
		pyramid.getElement(0).set(0, 1, 3);
		pyramid.getElement(1).set(1, 2, 3);
		pyramid.getElement(2).set(2, 0, 3);
		pyramid.makeElementNormals();
		m_disp.addGeometry(pyramid);
		// The pick test hides this selected pyramid, and the material test edits it.
		m_disp.selectGeometry(pyramid);
		// The first paint centres the geometries once. Painting before fit keeps that centring
		// from later replacing the fitted camera.
		render();
		m_disp.fit();
	}
	@After
	public void close() {
		// Stops the animation thread, so a rotation started with W does not outlive the test.
		m_disp.stop();
		m_frame.dispose();
	}

	/** Run on the event thread, in turn with the paints of AWT and the animation. */
	private static void onEdt(Runnable r) {
		try {
			// Blocks until r has run. A failure inside r arrives wrapped and is rethrown
			// unchecked, so the test fails.
			EventQueue.invokeAndWait(r);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	/** Paint the display, which renders into its image and copies it, and return the copy. */
	private BufferedImage render() {
		BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		// The graphics is used only inside the waited call and is disposed after it returns.
		onEdt(() -> m_disp.update(g));
		g.dispose();
		return img;
	}
	private Color center() {
		BufferedImage img = render();
		// Sampled 5 pixels below the middle, away from the apex, which projects to the middle in
		// the fitted view along -z.
		return new Color(img.getRGB(SIZE/2, SIZE/2+5));
	}
	private void mouse(int id, int x, int y) {
		// Goes through dispatchEvent so the display's own listeners handle it, as a left-button
		// event with click count 1.
		onEdt(() -> m_disp.dispatchEvent(new MouseEvent(m_disp, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false)));
	}
	/** Drag with the mouse from (100,100) by (dx,dy). */
	private void drag(int dx, int dy) {
		// The display is told that the mouse entered before the press, as a real pointer does.
		mouse(MouseEvent.MOUSE_ENTERED, 100, 100);
		mouse(MouseEvent.MOUSE_PRESSED, 100, 100);
		// Integer steps of a quarter. With dx=40 the x values are 110, 120, 130 and 140, and the
		// last step is the one that W repeats.
		for (int i=1; i<=4; i++)
			mouse(MouseEvent.MOUSE_DRAGGED, 100+i*dx/4, 100+i*dy/4);
		mouse(MouseEvent.MOUSE_RELEASED, 100+dx, 100+dy);
	}
	private void key(int id, int code) {
		onEdt(() -> m_disp.dispatchEvent(new KeyEvent(m_disp, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
	}
	/** Type a value into the text field of a number panel (PuDouble_IP, PuInteger_IP) and press enter. */
	private static void type(PsPanel number, String text) {
		// The text field must be the second component of the number panel.
		TextField field = (TextField)number.getComponent(1);
		field.setText(text);
		((ActionListener)number).actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, text));
	}
	/**
	 * Both images must have the same size. The scan stops at the first pixel that differs.
	 */
	private static boolean differ(BufferedImage a, BufferedImage b) {
		for (int y=0; y<a.getHeight(); y++)
			for (int x=0; x<a.getWidth(); x++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					return true;
		return false;
	}

	@Test
	public void mouseAndKeysMoveCamera() throws InterruptedException {
		// A drag in rotate mode turns the camera about the interest.
		PvCamera cam = m_disp.m_currentCamera;
		// Kept to show that a rotation leaves the distance unchanged.
		double dist = cam.getDist();
		drag(40, 0);
		assertTrue(cam.getViewDir().m_data[0] > 0.1);
		assertEquals(dist, cam.getDist(), 1.e-9);

		// Holding S switches to the scale mode, in which a drag downwards moves the camera away.
		PdVector dir = PdVector.copyNew(cam.getViewDir());
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_S);
		assertEquals(PvDisplay.M_MODE_SCALE, m_disp.getMajorMode());
		drag(0, 40);
		assertTrue(cam.getDist() > dist);
		assertEquals(0., PdVector.dist(dir, cam.getViewDir()), 1.e-9);
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_S);
		assertEquals(PvDisplay.M_MODE_ORBIT, m_disp.getMajorMode());

		// W keeps turning the camera by the last step of the drag in the animation thread, Q stops.
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_W);
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_W);
		double x = cam.getViewDir().m_data[0];
		// The animation thread runs on its own, so this polls up to 40 x 50 ms = 2 s for the first
		// change.
		for (int i=0; i<40 && x == cam.getViewDir().m_data[0]; i++)
			Thread.sleep(50);
		assertNotEquals(x, cam.getViewDir().m_data[0], 1.e-6);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_Q);
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_Q);
		// Gives the animation time to take the Q. The two readings 200 ms apart must then match.
		Thread.sleep(100);
		x = cam.getViewDir().m_data[0];
		Thread.sleep(200);
		assertEquals(x, cam.getViewDir().m_data[0], 1.e-12);

		// R resets to the fitted view.
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_R);
		// The fitted view looks along -z.
		assertEquals(-1., cam.getViewDir().m_data[2], 1.e-9);
	}

	@Test
	public void ctrlClickPicksLight() {
		// A light shown beside the pyramid is selected by a click with Ctrl on its position.
		PvLight light = new PvLight(m_disp, 2);
		light.setName("Lamp");
		light.setPosition(1.2, -1.2, 0.);
		light.setVisible(true);
		m_disp.addLight(light);
		render();
		// Screen position of the light from the last render, so the render must come first.
		int[] v = m_disp.m_scene.getGeometryContainer(light).m_vertexTrans[0].m_data;
		mouse(MouseEvent.MOUSE_ENTERED, v[0], v[1]);
		onEdt(() -> m_disp.dispatchEvent(new MouseEvent(m_disp, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
			InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK, v[0], v[1], 1, false)));
		assertSame(light, m_disp.getSelectedGeometry());
	}

	@Test
	public void pickTakesNearestGeometry() {
		// With the current geometry hidden, the nearest of two others behind each other is picked.
		PgElementSet[] squares = new PgElementSet[2];
		for (int k=0; k<2; k++) {
			squares[k] = new PgElementSet(3);
			squares[k].setNumVertices(4);
			for (int i=0; i<4; i++)
				squares[k].getVertex(i).set(i%3 == 0 ? -1. : 1., i < 2 ? -1. : 1., k-.5);
			squares[k].setNumElements(1);
			squares[k].getElement(0).set(0, 1, 2, 3);
			m_disp.addGeometry(squares[k]);
		}
		// The pyramid covers the middle and would otherwise be hit first.
		m_disp.getSelectedGeometry().setVisible(false);
		// At z=0.5 square 1 is nearer to a camera looking along -z.
		assertSame(squares[1], m_disp.getPickEvent(SIZE/2, SIZE/2).getGeometry());
	}

	@Test
	public void lightShownAgainKeepsItsColour() {
		// Lights switched off and on again with Shift+J are drawn as before, not depth cued.
		PvLight light = new PvLight(m_disp, 2);
		light.setName("Lamp");
		// At z=-1, below the base and farther from the camera, so a depth cue would darken it.
		light.setPosition(1.2, -1.2, -1.);
		light.setVisible(true);
		m_disp.addLight(light);
		BufferedImage before = render();
		for (int i=0; i<2; i++) {
			onEdt(() -> m_disp.dispatchEvent(new KeyEvent(m_disp, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
				InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_J, KeyEvent.CHAR_UNDEFINED)));
			key(KeyEvent.KEY_RELEASED, KeyEvent.VK_J);
		}
		BufferedImage after = render();
		// The camera has not moved, so the light sits at the same pixel in both images.
		int[] v = m_disp.m_scene.getGeometryContainer(light).m_vertexTrans[0].m_data;
		assertEquals(before.getRGB(v[0], v[1]), after.getRGB(v[0], v[1]));
	}

	@Test
	public void panelsChangeDisplay() {
		// The bounding box option of the display panel shows the box.
		PvDisplay_IP panel = (PvDisplay_IP)m_disp.getInfoPanel();
		BufferedImage before = render();
		panel.m_cBndbox.setState(true);
		// setState fires no event, so the handler is called with the event AWT would send.
		panel.itemStateChanged(new ItemEvent(panel.m_cBndbox, ItemEvent.ITEM_STATE_CHANGED, panel.m_cBndbox, ItemEvent.SELECTED));
		assertTrue(m_disp.isShowingBndBox());
		assertTrue(differ(before, render()));
		// The title switched on for a display without name leaves it drawn.
		m_disp.setName(null);
		m_disp.showTitle(true);
		assertTrue(differ(before, render()));

		// A lower intensity of the head light in the light panel darkens the faces.
		PvLight_IP light = (PvLight_IP)m_disp.getLightPanel();
		// Blue at full head-light intensity is the reference.
		int bright = center().getBlue();
		light.m_intensity.setValue(0.2);
		// Passing the number itself as source applies the new value to the light.
		light.m_intensity.update(light.m_intensity);
		assertTrue(center().getBlue() < bright-20);
		// Without the lighting model the faces show their material colour.
		light.m_cLightModel.setState(false);
		light.itemStateChanged(new ItemEvent(light.m_cLightModel, ItemEvent.ITEM_STATE_CHANGED, light.m_cLightModel, ItemEvent.DESELECTED));
		assertFalse(center().getBlue() < bright-20);
	}

	@Test
	public void cameraPanelSetsCameraAndFollowsView() {
		PvCamera_IP panel = (PvCamera_IP)m_disp.getCameraPanel();
		PvCamera cam = m_disp.m_currentCamera;
		BufferedImage before = render();
		type(panel.m_dist.getInfoPanel(), "15");
		assertEquals(15., cam.getDist(), 1.e-9);
		assertTrue(differ(before, render()));
		// A drag in the display shows in the panel.
		drag(40, 0);
		// Delta 0: the panel holds the camera's value exactly.
		assertEquals(cam.getViewDir().m_data[0], panel.m_viewDir.m_data[0], 0.);
		// Choosing the top projection selects the top camera, which the panel then shows.
		panel.m_cProjection.select(2);
		panel.itemStateChanged(new ItemEvent(panel.m_cProjection, ItemEvent.ITEM_STATE_CHANGED, panel.m_cProjection, ItemEvent.SELECTED));
		assertEquals(2, m_disp.getCamera().getProjectionMode());
		assertSame(m_disp.getCamera(), panel.getFather());
	}

	@Test
	public void widthTypedInDisplayPanelResizesWindow() {
		int width = m_frame.getWidth();
		type(m_disp.m_width.getInfoPanel(), String.valueOf(SIZE+40));
		assertEquals(SIZE+40, m_disp.m_width.getValue());
		// The frame grows by the same 40 pixels as the display.
		assertEquals(width+40, m_frame.getWidth());
	}

	@Test
	public void rulerPanelSetsLimit() {
		m_disp.showAxes(true);
		BufferedImage before = render();
		// Rows of the x-axis panel: title, minimum, maximum, ticks.
		type((PsPanel)m_disp.getAxisPanel(22).getComponent(2), "3");
		// Vertex 1 of the x-axis is its upper end, so the maximum of 3 sets its x coordinate.
		assertEquals(3., m_disp.getAxes().getAxes()[0].getVertex(1).m_data[0], 0.);
		assertTrue(differ(before, render()));
	}

	@Test
	public void materialPanelSwitchesElementsOff() {
		// Creates the material panel if the geometry has none yet.
		PsPanel material = ((PgElementSet)m_disp.getSelectedGeometry()).assureInspector("Material", "_MP");
		// The show switches follow title and subtitle; the third is that of the elements.
		Checkbox elements = (Checkbox)((Container)material.getComponent(2)).getComponent(2);
		assertTrue(elements.getState());
		elements.setState(false);
		((ItemListener)material).itemStateChanged(new ItemEvent(elements, ItemEvent.ITEM_STATE_CHANGED, elements, ItemEvent.DESELECTED));
		// The pyramid's edges and vertices must not reach the probe, since the whole pixel has to
		// be background.
		assertEquals(m_disp.getBackgroundColor(), center());
	}
}
