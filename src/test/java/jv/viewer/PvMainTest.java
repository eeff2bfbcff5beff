/*
 * Starts the applet as a browser would, through a stub that answers only the model parameter, and
 * checks that the loaded cube becomes the selected geometry of its display and that the licence
 * check ran; the shared configuration is reset after each test.
 */
package jv.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgPointSet;
import jv.object.PsConfig;

/** The applet start of the page that the html export writes. */
public class PvMainTest {
	@After
	public void close() {
		// Clears the global configuration that the applet's start filled, so later tests do not
		// inherit it.
		PsConfig.init(null, null, null);
	}

	@Test
	public void appletShowsModelInDisplay() throws Exception {
		// The working directory serves as both bases, so the relative model path resolves against
		// it.
		final URL base = new File("").getAbsoluteFile().toURI().toURL();
		PvMain applet = new PvMain();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter(String name) {
				// Names match regardless of case; every other parameter is null.
				return "model".equalsIgnoreCase(name) ? "src/main/resources/models/cube.off" : null;
			}
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) {}
		});
		applet.init();
		applet.start();
		PvDisplay disp = (PvDisplay)applet.getComponent(0);
		PgPointSet cube = (PgPointSet)disp.getSelectedGeometry();
		assertEquals("cube", cube.getName());
		assertEquals(8, cube.getNumVertices());
		// The applet checks the licence as the application does.
		assertTrue(PvDisplay.m_license.startsWith("missing license, cannot find = "));
		applet.stop();
	}
}
