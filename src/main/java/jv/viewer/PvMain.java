package jv.viewer;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;

import jv.anim.PsTimeListenerIf;
import jv.loader.PgLoader;
import jv.loader.PvDisplayOption;
import jv.object.PsConfig;
import jv.object.PsMainFrame;
import jv.object.PsUpdateIf;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.rsrc.PsJavaView;

/**
 * Start of the viewer as an application: a main frame with the display and the menu bar,
 * showing the geometry files named on the command line. Viewer parameters come as Java
 * system properties with lower-case names, e.g. -Dcontrol=Show, projects as
 * -Dproject1=name;class -Dselect=name.
 * <p>
 * The class is also the applet of the page that the html export writes (PgHtmlLoader):
 * it shows the geometry file of its parameter Model with the display options of its
 * parameter Display, both named relative to the code base.
 */
public final class PvMain extends Applet {
	/** Viewer of the applet, null in the application. */
	private PvViewer m_viewer;

	/**
	 * Create the viewer of the applet, show its display in the applet, load the geometry
	 * of parameter Model and configure the display with the options of parameter Display.
	 */
	public void init() {
		m_viewer = new PvViewer(this, null);
		PvDisplayIf disp = m_viewer.getDisplay();
		setLayout(new BorderLayout());
		add((Component)disp, BorderLayout.CENTER);
		validate();
		PgLoader loader = new PgLoader();
		String model = getParameter("Model");
		// A missing Model parameter leaves geom null, so the applet shows an empty display and no
		// geometry is selected.
		PgGeometry[] geom = (model == null ? null : loader.loadGeometry((PgGeometry[])null, PsConfig.getCodeBase()+model));
		for (int i=0; geom != null && i<geom.length; i++)
			disp.addGeometry(geom[i]);
		if (geom != null && geom.length > 0)
			disp.selectGeometry(geom[0]);
		// The first paint centres the geometries, as in the application, before the options set the camera.
		((Component)disp).paint(((Component)disp).getGraphics());
		String display = getParameter("Display");
		PvDisplayOption[] option = (display == null ? null : loader.loadDisplay(PsConfig.getCodeBase()+display));
		if (option != null)
			option[0].configure(disp);
		else
			disp.fit();
		// Update the display with the options applied, as at the end of the application's start.
		disp.update(disp);
	}
	/** Start the viewer of the applet. */
	public void start() {
		m_viewer.start();
	}
	/** Stop the viewer of the applet. */
	public void stop() {
		m_viewer.stop();
	}

	/**
	 * Open the main window and load each geometry file given as argument, on the event
	 * thread, so that painting does not run into the panels while they are built.
	 */
	public static void main(final String[] args) {
		try {
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					open(args);
				}
			});
		} catch (Exception ex) {
			// invokeAndWait wraps an exception thrown in open into its cause, which is unwrapped
			// so the caller sees the real failure; an interruption has no cause and is passed on
			// itself.
			throw new RuntimeException(ex.getCause() != null ? ex.getCause() : ex);
		}
	}

	/** Build the main window, load the files and start the viewer. */
	private static void open(String[] args) {
		PsMainFrame frame = new PsMainFrame(PsConfig.getProgram()+" v"+PsConfig.getVersion(), args);
		// The display takes its default size from the frame, which stands beside the control window.
		int[] control = PsJavaView.getWindowSize(PsJavaView.WINDOW_CONTROL);
		frame.setBounds(control[0]+control[2]+5, control[1], 640, 560);
		PvViewer viewer = new PvViewer(null, frame);
		PvDisplayIf disp = viewer.getDisplay();
		frame.setMenuBar(viewer.newMenuBar(frame));
		frame.add((Component)disp, BorderLayout.CENTER);
		PgLoader loader = new PgLoader();
		for (int i=0; i<args.length; i++) {
			PgGeometry[] geom = loader.loadGeometry((PgGeometry[])null, args[i]);
			// Files that load nothing are skipped and are not recorded as recent files.
			if (geom == null || geom.length == 0)
				continue;
			viewer.setRecentGeometryFile(args[i]);
			for (int j=0; j<geom.length; j++)
				disp.addGeometry(geom[j]);
			disp.selectGeometry(geom[0]);
			// A keyframe animation enables the animation menu, as on loading from the File menu.
			PsUpdateIf top = geom[0];
			// Only the ancestry of the first geometry of each file is searched for a time
			// listener, from the geometry up through its fathers.
			while (top != null && !(top instanceof PsTimeListenerIf))
				top = top.getFather();
			if (top != null && ((PsTimeListenerIf)top).hasAnimation())
				viewer.setEnabledMenu(40, true);
		}
		viewer.addProjects();
		frame.validate();
		frame.setVisible(true);
		// The first paint sizes the display and centres the geometries, so do it before start
		// applies the camera parameters (Interest, Distance), which a later first paint would undo.
		((Component)disp).paint(((Component)disp).getGraphics());
		// Fitting after the first paint uses the display size that this paint set.
		disp.fit();
		viewer.start();
		disp.update(disp);
	}
}
