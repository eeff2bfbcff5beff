package jv.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.loader.PgLoader;
import jv.loader.PjImportModel;
import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsMainFrame;
import jv.project.PgGeometry;
import jv.project.PjProject;
import jv.project.PvDisplayIf;

/** The program's start, and the rules of menu bar, control window, projects and displays. */
public class PvViewerTest {
	private PsMainFrame m_frame;
	private PvViewer m_viewer;
	private PvControlMenu m_bar;

	/** Build a viewer on a main frame with display and menu bar, as the start class does. */
	private void open() {
		m_frame = new PsMainFrame("Viewer", new String[0]);
		m_viewer = new PvViewer(null, m_frame);
		m_viewer.getDisplay();
		m_bar = m_viewer.newMenuBar(m_frame);
		m_frame.setMenuBar(m_bar);
	}
	@After
	public void close() {
		// Disposes every window, including those that main and new displays open, so none leak
		// into later tests.
		Window[] win = Window.getWindows();
		for (int i=0; i<win.length; i++)
			win[i].dispose();
	}
	/** Execute the item of a menu bar which carries the given command. */
	private static void run(PvControlMenu bar, String command) {
		// Every item carrying the command runs, so a command listed twice runs twice.
		for (Enumeration e=bar.m_command.keys(); e.hasMoreElements(); ) {
			MenuItem item = (MenuItem)e.nextElement();
			if (command.equals(bar.m_command.get(item)))
				bar.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, command));
		}
	}

	/** Start the menu command on a thread of its own, as it waits for its modal dialog. */
	private Thread start(final String command) {
		// On the test thread the call would block in the modal dialog.
		Thread thread = new Thread(() -> run(m_bar, command));
		thread.start();
		return thread;
	}
	/** Wait for the dialog that a command started shows. */
	private static Dialog shownDialog() throws InterruptedException {
		// Polls up to 200 x 50 ms = 10 s.
		for (int n=0; n<200; n++, Thread.sleep(50))
			for (Window win : Window.getWindows())
				if (win instanceof Dialog && win.isShowing())
					return (Dialog)win;
		throw new AssertionError("no dialog shown");
	}
	/** Choose a file in the file dialog that a command shows, and wait for the command. */
	private void chooseFile(String command, File file) throws InterruptedException {
		Thread thread = start(command);
		FileDialog dial = (FileDialog)shownDialog();
		dial.setDirectory(file.getParent());
		dial.setFile(file.getName());
		// Hiding the modal dialog returns control to the command, which then reads the chosen
		// file.
		dial.setVisible(false);
		thread.join();
	}

	@Test
	public void startShowsFileInDisplay() {
		// System properties act as the start's parameters. The finally clause clears them for
		// later tests.
		System.setProperty("axes", "Show");
		System.setProperty("background", "pink");
		System.setProperty("depthcue", "Show");
		try {
			PvMain.main(new String[] {"src/main/resources/models/cube.off"});
		} finally {
			System.clearProperty("axes");
			System.clearProperty("background");
			System.clearProperty("depthcue");
		}
		// The frame that main built and showed.
		Frame frame = PsConfig.getFrame();
		assertTrue(frame.isShowing());
		assertTrue(frame.getMenuBar() instanceof PvControlMenu);
		PvDisplay disp = (PvDisplay)frame.getComponent(0);
		PgPointSet cube = (PgPointSet)disp.getSelectedGeometry();
		assertEquals("cube", cube.getName());
		assertEquals(8, cube.getNumVertices());
		// -Daxes=Show is read under the lowered name of the viewer's getParameter("Axes").
		assertTrue(disp.isShowingAxes());
		// A colour that cannot be parsed is warned about, and the parameters after it are read.
		assertTrue(disp.isShowingDepthcue());
	}

	@Test
	public void cameraParameterHoldsAfterFirstPaint() {
		System.setProperty("distance", "12");
		try {
			PvMain.main(new String[] {"src/main/resources/models/cube.off"});
		} finally {
			System.clearProperty("distance");
		}
		// The display's first paint centres the geometries once; the start's parameters come after.
		PvDisplay disp = (PvDisplay)PsConfig.getFrame().getComponent(0);
		// A paint after the start must not reset the distance that was read from the parameters.
		disp.paint(disp.getGraphics());
		assertEquals(12., disp.getCamera().getDist(), 0.);
	}

	@Test
	public void menuFollowsControlPanelsAndGeometry() {
		open();
		// A control window asked for the project panel (position 0) while it has no project
		// shows its empty panel.
		PvControl empty = new PvControl(m_viewer);
		empty.showPanelAtPosition(0);
		empty.setVisible(true);
		assertTrue(empty.isShowing());
		m_viewer.showDialog(34);
		PvControl control = m_viewer.m_control;
		PvControlMenu controlBar = (PvControlMenu)control.getMenuBar();
		// A display panel taken out of the control window disables the item that shows it.
		for (int panel=18; panel<=24; panel++) {
			int id = control.getMenuIdOfPanel(panel);
			MenuItem item = (MenuItem)m_bar.m_menus.get(new Integer(id));
			assertEquals("p"+panel, m_bar.m_command.get(item));
			// getPanel takes the panel out of the window, and releasePanel returns it.
			control.getPanel(panel);
			assertFalse(item.isEnabled());
			control.releasePanel(panel);
			assertTrue(item.isEnabled());
		}
		// Each menu bar holds the methods of the current geometry only.
		assertFalse(m_bar.isMenuEnabled(22));
		PvDisplayIf disp = m_viewer.getDisplay();
		PgElementSet a = new PgElementSet(3), b = new PgElementSet(3);
		disp.addGeometry(a);
		disp.addGeometry(b);
		disp.selectGeometry(a);
		// b is selected after a, so the method menus must not keep a's entry.
		disp.selectGeometry(b);
		assertTrue(m_bar.isMenuEnabled(22));
		for (PvControlMenu bar : new PvControlMenu[] {m_bar, controlBar}) {
			assertEquals(1, bar.m_mMethod.getItemCount());
			assertEquals(b.getName(), bar.m_mMethod.getItem(0).getLabel());
		}
		m_viewer.setGeometry(null);
		assertEquals(0, m_bar.m_mMethod.getItemCount());
		assertFalse(m_bar.isMenuEnabled(3));
	}

	@Test
	public void projectsFromParameters() {
		// Each project parameter is a name and a class separated by ";".
		System.setProperty("project1", "Import;jv.loader.PjImportModel");
		System.setProperty("project2", "Plain;jv.project.PjProject");
		System.setProperty("select", "Import");
		try {
			open();
			// No project exists before addProjects.
			assertFalse(m_bar.isMenuEnabled(100));
			m_viewer.addProjects();
		} finally {
			System.clearProperty("project1");
			System.clearProperty("project2");
			System.clearProperty("select");
		}
		assertTrue(m_viewer.getCurrentProject() instanceof PjImportModel);
		PvDisplayIf disp = m_viewer.getDisplay();
		assertSame(disp, m_viewer.getCurrentProject().getDisplay());
		// An import into the project asked to replace leaves the loaded model alone in the display.
		disp.addGeometry(new PgElementSet(3));
		PjImportModel imp = new PjImportModel();
		imp.setParentProject(m_viewer.getCurrentProject());
		imp.setEnabledRemoveGeometry(true);
		assertTrue(imp.load("src/main/resources/models/cube.off"));
		assertEquals(1, disp.getNumGeometries());
		assertSame(imp.getGeometry(0), disp.getSelectedGeometry());
		// A second import that does not replace adds its model beside the first one.
		PgGeometry first = imp.getGeometry(0);
		imp.setEnabledRemoveGeometry(false);
		assertTrue(imp.load("src/main/resources/models/cube.off"));
		assertEquals(2, disp.getNumGeometries());
		assertNotSame(first, imp.getGeometry(0));
		assertTrue(m_bar.isMenuEnabled(100));
		assertTrue(m_bar.isMenuEnabled(21));
		// A second project of an existing name is refused.
		assertFalse(m_viewer.addProject("Plain", "jv.project.PjProject", null));
		assertFalse(m_viewer.selectProject("Unknown"));
		assertTrue(m_viewer.selectProject("Plain"));
		PjProject plain = m_viewer.getCurrentProject();
		// Removing the current project leaves none current.
		assertTrue(m_viewer.removeProject("Plain"));
		assertNull(m_viewer.getCurrentProject());
		assertFalse(m_viewer.getProjectInstances().contains(plain));
		assertFalse(m_bar.isMenuEnabled(21));
	}

	@Test
	public void helpFollowsLanguage() {
		open();
		// The first call builds help in English. The call after the switch must bring the German
		// title.
		m_viewer.showDialog(36);
		m_viewer.setLanguage("de");
		try {
			m_viewer.showDialog(36);
			assertEquals(PsConfig.getProgram()+": "+PsConfig.getMessage(24314), ((Dialog)m_viewer.m_help).getTitle());
		} finally {
			// Restores English so that later tests read English messages.
			m_viewer.setLanguage("en");
		}
	}

	@Test
	public void newAndRemoveDisplays() {
		open();
		PvDisplay main = (PvDisplay)m_viewer.getDisplay();
		// A new display must copy this background.
		main.setBackgroundColor(Color.yellow);
		run(m_bar, "newDisplay");
		PvDisplay next = (PvDisplay)m_viewer.getSelectedDisplay();
		assertNotSame(main, next);
		assertEquals(Color.yellow, next.getBackgroundColor());
		// Its lights are hidden as those of the main display.
		assertFalse(next.getLight().isVisible());
		Frame frame = next.getFrame();
		assertTrue(frame.isShowing());
		// The new window's menu bar and the main one list both displays.
		assertEquals(2, ((PvControlMenu)frame.getMenuBar()).m_mDisplays.getItemCount());
		assertEquals(2, m_bar.m_mDisplays.getItemCount());
		// The display menu selects the display chosen, the main one first, also where both have one name.
		next.setName(main.getName());
		for (int i=0; i<2; i++) {
			CheckboxMenuItem item = (CheckboxMenuItem)m_bar.m_mDisplays.getItem(i);
			m_bar.itemStateChanged(new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
			assertSame(i == 0 ? main : next, m_viewer.getSelectedDisplay());
		}
		// Removing the display from the menu closes its window, the main display is selected.
		run(m_bar, "removeDisplay");
		// Disposed, so the window can no longer be shown.
		assertFalse(frame.isDisplayable());
		assertSame(main, m_viewer.getSelectedDisplay());
		assertEquals(1, m_bar.m_mDisplays.getItemCount());
		// A reset removes all displays but the main one.
		m_viewer.newDisplay();
		m_viewer.newDisplay();
		m_viewer.reset();
		assertEquals(1, m_viewer.getDisplays().length);
		assertSame(main, m_viewer.getSelectedDisplay());
	}

	/** After an EPS export of an anti-aliased display the display shows its image at its own size again. */
	@Test
	public void epsExportKeepsAntiAliasImage() throws Exception {
		open();
		PvDisplay disp = (PvDisplay)m_viewer.getDisplay();
		m_frame.setLayout(null);
		m_frame.add(disp);
		disp.setBounds(0, 0, 200, 200);
		m_frame.setSize(250, 250);
		m_frame.setVisible(true);
		disp.addGeometry(new PgElementSet(3));
		disp.setEnabledAntiAlias(true);
		java.io.File file = java.io.File.createTempFile("display", ".eps");
		file.deleteOnExit();
		// Paint and export run in one call on the event thread, so no other paint comes between
		// them.
		java.awt.EventQueue.invokeAndWait(() -> {
			disp.update(disp.getGraphics());
			m_viewer.export(57, file.getPath());
		});
		// 200 is the display's own width, not the export's.
		assertEquals(200, disp.getImage().getWidth(null));
	}

	@Test
	public void newGeometryTakesVertexFromMouse() throws Exception {
		open();
		m_frame.add((PvDisplay)m_viewer.getDisplay());
		m_frame.setSize(300, 300);
		m_frame.setVisible(true);
		Thread thread = start("d39");
		PsDialog dial = (PsDialog)shownDialog();
		// Presses OK by sending its action with the OK button as source.
		dial.actionPerformed(new ActionEvent(dial.getButton(PsDialog.OK), ActionEvent.ACTION_PERFORMED, ""));
		thread.join();
		PvDisplay disp = (PvDisplay)m_viewer.getDisplay();
		PgPointSet geom = (PgPointSet)disp.getSelectedGeometry();
		assertEquals(0, geom.getNumVertices());
		// A press in the add mode adds a vertex where it hits.
		disp.setMajorMode(PvDisplay.M_MODE_ADD);
		// A paint before the press gives the display the projection it needs to place the vertex.
		disp.paint(disp.getGraphics());
		// Listener methods are called directly, with the press at (50,60).
		disp.mouseEntered(new MouseEvent(disp, MouseEvent.MOUSE_ENTERED, 0, 0, 50, 60, 0, false));
		disp.mousePressed(new MouseEvent(disp, MouseEvent.MOUSE_PRESSED, 0, 0, 50, 60, 1, false));
		assertEquals(1, geom.getNumVertices());
	}

	@Test
	public void serializeAndDeserializeGeometry() throws Exception {
		open();
		PvDisplayIf disp = m_viewer.getDisplay();
		PgGeometry cube = new PgLoader().loadGeometry((PgGeometry[])null, "src/main/resources/models/cube.off")[0];
		disp.addGeometry(cube);
		disp.selectGeometry(cube);
		File file = File.createTempFile("cube", ".ser");
		file.deleteOnExit();
		chooseFile("s21121", file);
		chooseFile("deserialize", file);
		assertEquals(2, disp.getNumGeometries());
		PgPointSet read = (PgPointSet)disp.getSelectedGeometry();
		assertNotSame(cube, read);
		// The deserialized geometry takes the name of the file it was read from.
		assertEquals(file.getName(), read.getName());
		assertEquals(8, read.getNumVertices());
	}
}
