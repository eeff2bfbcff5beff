/*
 * Tests how geometries and a project pass notifications to displays, using a dynamic proxy of
 * PvDisplayIf that logs each call instead of a real display. A third test checks that a geometry's
 * method menu adds the menu of its class and removes it again.
 */
package jv.project;

import static org.junit.Assert.*;

import java.awt.Menu;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import jv.geom.PgElementSet;

public class PjProjectTest {

	/** A display which records the calls it gets, as "method:argument". */
	private static PvDisplayIf display(final List<String> calls) {
		// equals and hashCode answer by identity so displays can be found and removed in
		// collections. An argument that is the proxy itself is logged as "self", a geometry by its
		// name, and boolean methods answer true.
		return (PvDisplayIf)Proxy.newProxyInstance(PvDisplayIf.class.getClassLoader(),
			new Class[] {PvDisplayIf.class}, (proxy, method, args) -> {
				if (method.getName().equals("equals"))
					return proxy == args[0];
				if (method.getName().equals("hashCode"))
					return System.identityHashCode(proxy);
				String arg = (args == null) ? "" : (args[0] == proxy ? "self" : String.valueOf(
					args[0] instanceof PgGeometryIf ? ((PgGeometryIf)args[0]).getName() : args[0]));
				calls.add(method.getName()+":"+arg);
				return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
			});
	}

	@Test
	public void geometryUpdateReachesItsDisplays() {
		List<String> calls = new ArrayList<String>();
		PvDisplayIf disp = display(calls);
		PgJvxSrc geom = new PgJvxSrc();
		geom.setName("g");
		assertTrue(geom.addDisplay(disp));
		// Adding the same display a second time is refused.
		assertFalse(geom.addDisplay(disp));
		geom.update(null);
		assertEquals("[update:g]", calls.toString());
		assertTrue(geom.removeDisplay(disp));
		// After its last display is removed the geometry reports null, not an empty array, and the
		// following update reaches no display.
		assertNull(geom.getDisplays());
		geom.update(geom);
		assertEquals(1, calls.size());
	}

	@Test
	public void projectShowsItsGeometriesInItsDisplays() {
		List<String> calls = new ArrayList<String>();
		PvDisplayIf first = display(calls), second = display(calls);
		PjProject proj = new PjProject("p");
		PgJvxSrc geom = new PgJvxSrc();
		geom.setName("g");
		assertTrue(proj.addGeometry(geom));
		assertFalse(proj.addGeometry(geom));
		// setDisplay registers the project's geometries with the display at once.
		proj.setDisplay(first);
		assertEquals("[addGeometry:g]", calls.toString());
		// selectDisplay succeeds only for a display already set on the project.
		assertFalse(proj.selectDisplay(second));
		proj.setDisplay(second);
		assertTrue(proj.selectDisplay(first));
		assertSame(first, proj.getDisplay());
		calls.clear();
		proj.start();
		// start adds the geometry to the selected display again, then updates that display with
		// itself as argument.
		assertEquals("[addGeometry:g, update:self]", calls.toString());
		calls.clear();
		proj.dispose();
		// dispose removes the geometry from both displays, so two removeGeometry calls are logged.
		assertEquals("[removeGeometry:g, removeGeometry:g]", calls.toString());
		assertFalse(proj.hasDisplay(first));
	}

	@Test
	public void methodMenuOfTheGeometryClassComesAndGoes() {
		Menu method = new Menu("Method");
		PgElementSet geom = new PgElementSet(3);
		geom.fillMethodMenu(method, null);
		assertEquals(1, method.getItemCount());
		assertEquals("jv.geom.PgElementSet_Menu", method.getItem(0).getClass().getName());
		geom.removeMethodMenus();
		assertEquals(0, method.getItemCount());
		// A class without menu of its own and of its superclasses adds nothing.
		new PgJvxSrc().fillMethodMenu(method, null);
		assertEquals(0, method.getItemCount());
	}
}
