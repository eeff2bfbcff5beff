package jv.viewer;

import java.awt.BorderLayout;
import java.awt.Component;

import jv.loader.PgLoader;
import jv.object.PsMainFrame;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;

/**
 * Start of the viewer as an application: a main frame with the display and the menu bar,
 * showing the geometry files named on the command line. Viewer parameters come as Java
 * system properties, e.g. -DControl=Show.
 */
public final class PvMain {

	/**
	 * Open the main window and load each geometry file given as argument.
	 */
	public static void main(String[] args) {
		PsMainFrame frame = new PsMainFrame("Viewer", args);
		PvViewer viewer = new PvViewer(null, frame);
		PvDisplayIf disp = viewer.getDisplay();
		frame.setMenuBar(viewer.newMenuBar(frame));
		frame.add((Component)disp, BorderLayout.CENTER);
		PgLoader loader = new PgLoader();
		for (int i=0; i<args.length; i++) {
			PgGeometry[] geom = loader.loadGeometry((PgGeometry[])null, args[i]);
			for (int j=0; geom!=null && j<geom.length; j++) {
				disp.addGeometry(geom[j]);
				disp.selectGeometry(geom[j]);
			}
		}
		frame.pack();
		frame.setVisible(true);
		viewer.start();
		disp.fit();
		disp.update(disp);
	}
}
