package jv.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Round trips of geometries through PgLoader in each format of the loaders
 * PgByuLoader, PgFeLoader, PgJvxLoader, PgObjLoader, PgOffLoader, PgStlLoader and PgWrlLoader.
 */
public class FormatsTest {

	/** A tetrahedron as element set. */
	private static PgElementSet makeTetrahedron() {
		PgElementSet mesh = new PgElementSet(3);
		mesh.setNumVertices(4);
		mesh.setVertex(0, new PdVector(0., 0., 0.));
		mesh.setVertex(1, new PdVector(1., 0., 0.));
		mesh.setVertex(2, new PdVector(0., 1., 0.));
		mesh.setVertex(3, new PdVector(0., 0., 1.5));
		mesh.setNumElements(4);
		mesh.setElement(0, new PiVector(0, 2, 1));
		mesh.setElement(1, new PiVector(0, 1, 3));
		mesh.setElement(2, new PiVector(0, 3, 2));
		mesh.setElement(3, new PiVector(1, 2, 3));
		return mesh;
	}

	/** Save a geometry array to a string in a format and load it again. */
	private static PgGeometry[] roundTrip(PgGeometry[] geom, String ext) {
		// The extension is the assertion message, so a failure names the format.
		String data = new PgLoader().saveGeometryToString(geom, ext);
		assertNotNull(ext, data);
		PgGeometry[] read = new PgLoader().loadGeometry(data, ext);
		assertNotNull(ext, read);
		return read;
	}

	/** Assert that both geometries have the same elements at the same positions. */
	private static void assertSameMesh(String ext, PgJvxSrc expected, PgJvxSrc actual) {
		// Corners are compared by position, not by index, so a format may renumber vertices. The
		// vertex count must still match, which requires repeated vertices to be merged. The 1.e-6
		// tolerance allows for rounding in text formats.
		assertEquals(ext, expected.getNumVertices(), actual.getNumVertices());
		assertEquals(ext, expected.getNumElements(), actual.getNumElements());
		for (int i = 0; i < expected.getNumElements(); i++) {
			PiVector e = expected.getElement(i), a = actual.getElement(i);
			assertEquals(ext, e.getSize(), a.getSize());
			for (int k = 0; k < e.getSize(); k++) {
				for (int c = 0; c < 3; c++)
					assertEquals(ext, expected.getVertex(e.m_data[k]).m_data[c], actual.getVertex(a.m_data[k]).m_data[c], 1.e-6);
			}
		}
	}

	/** A surface saved in each format, the extension vrml included, is read back the same. */
	@Test
	public void testRoundTrip() {
		PgElementSet mesh = makeTetrahedron();
		// "vrml" is saved and loaded as an extension in its own right, beside "wrl".
		String[] ext = {"byu", "fe", "jvx", "obj", "off", "stl", "wrl", "vrml"};
		for (int i = 0; i < ext.length; i++) {
			PgGeometry[] read = roundTrip(new PgGeometry[] {mesh}, ext[i]);
			assertEquals(ext[i], 1, read.length);
			assertTrue(ext[i], read[0] instanceof PgElementSet);
			// STL repeats the vertices of each facet, PgLoader identifies them.
			assertSameMesh(ext[i], mesh, (PgJvxSrc)read[0]);
		}
	}

	/** Formats holding several geometries keep each one with its colours. */
	@Test
	public void testSeveralGeometries() {
		PgElementSet mesh = makeTetrahedron();
		// One colour per element of the tetrahedron.
		Color[] color = {Color.red, Color.green, Color.blue, Color.yellow};
		mesh.setElementColors(color);
		// These display flags are checked after the jvx read below.
		mesh.showElementColors(true);
		mesh.showEdges(false);
		PgPointSet points = new PgPointSet(3);
		points.setNumVertices(2);
		points.setVertex(0, new PdVector(1., 2., 3.));
		points.setVertex(1, new PdVector(-1., 0.5, 0.));
		String[] ext = {"jvx", "wrl"};
		for (int i = 0; i < ext.length; i++) {
			PgGeometry[] read = roundTrip(new PgGeometry[] {mesh, points}, ext[i]);
			assertEquals(ext[i], 2, read.length);
			PgJvxSrc readMesh = (PgJvxSrc)read[0];
			assertSameMesh(ext[i], mesh, readMesh);
			for (int k = 0; k < color.length; k++)
				assertEquals(ext[i], color[k], readMesh.getElementColors()[k]);
			// The point set must come back as a point set, not as an element set.
			assertTrue(ext[i], read[1] instanceof PgPointSet && !(read[1] instanceof PgElementSet));
			assertEquals(ext[i], -1., ((PgJvxSrc)read[1]).getVertex(1).m_data[0], 0.);
		}
		// jvx also holds display flags and display options.
		PgLoader saver = new PgLoader();
		// Only the jvx saver gets the display option; the loader returns it after reading.
		PvDisplayOption option = new PvDisplayOption();
		option.setName("view");
		saver.setDisplayOption(option);
		String data = saver.saveGeometryToString(new PgGeometry[] {mesh}, "jvx");
		PgLoader loader = new PgLoader();
		PgJvxSrc readMesh = (PgJvxSrc)loader.loadGeometry(data, "jvx")[0];
		assertTrue(readMesh.isShowingElementColors() && !readMesh.isShowingEdges());
		assertEquals("view", loader.getDisplayOption().getName());
	}

	/** A broken file makes PgLoader fail. */
	@Test
	public void testBrokenFile() {
		// Fewer vertices than the header says.
		assertNull(new PgLoader().loadGeometry("OFF\n4 1 0\n0 0 0\n1 0 0\n", "off"));
		// Element with a vertex index out of range.
		assertNull(new PgLoader().loadGeometry("<jvx><geometries><geometry type=\"elementSet\">"
			+ "<vertices><v>0 0 0</v><v>1 0 0</v><v>0 1 0</v></vertices>"
			+ "<elements><i>0 1 3</i></elements></geometry></geometries></jvx>", "jvx"));
	}

	/** A polygon is saved with its edges and read back as polygon with them. */
	@Test
	public void testPolygon() {
		PgPolygon poly = new PgPolygon(3);
		poly.setNumVertices(3);
		poly.setVertex(0, new PdVector(0., 0., 0.));
		poly.setVertex(1, new PdVector(1., 0., 0.));
		poly.setVertex(2, new PdVector(0., 1., 0.));
		poly.setClosed(true);
		PgGeometry[] read = roundTrip(new PgGeometry[] {poly}, "jvx");
		// A closed triangle keeps 3 edges; opened, it comes back with 2.
		assertTrue(((PgPolygon)read[0]).isClosed());
		assertEquals(3, ((PgPolygon)read[0]).getNumEdges());
		assertEquals(3, ((PgJvxSrc)roundTrip(new PgGeometry[] {poly}, "obj")[0]).getNumPolygons());
		poly.setClosed(false);
		assertEquals(2, ((PgPolygon)roundTrip(new PgGeometry[] {poly}, "jvx")[0]).getNumEdges());
	}

	/** Vertex colours of an OFF file colour its faces, and such a surface is saved as readable MPL. */
	@Test
	public void testVertexColors() {
		// COFF vertex lines are x y z r g b a. Here the vertices are red, green and blue, with
		// colours as fractions of 1.
		PgJvxSrc read = (PgJvxSrc)new PgLoader().loadGeometry(
			"COFF\n3 1 0\n0 0 0 1 0 0 1\n1 0 0 0 1 0 1\n0 1 0 0 0 1 1\n3 0 1 2\n", "off")[0];
		assertTrue(read.isShowingElementFromVertexColors() && read.isShowingSmoothElementColors());
		assertNotNull(roundTrip(new PgGeometry[] {read}, "mpl"));
	}

	/** STL keywords are read in upper case too. */
	@Test
	public void testStlUpperCase() {
		// One facet is read as one element.
		assertEquals(1, ((PgJvxSrc)new PgLoader().loadGeometry("SOLID a\nFACET NORMAL 0 0 1\nOUTER LOOP\n"
			+ "VERTEX 0 0 0\nVERTEX 1 0 0\nVERTEX 0 1 0\nENDLOOP\nENDFACET\nENDSOLID a\n", "stl")[0]).getNumElements());
	}

	/** An OFF face without a colour of its own, beside a coloured one, takes the global element colour. */
	@Test
	public void testOffFaceWithoutColor() {
		// Face 1 carries red (255 0 0); face 0 carries no colour.
		PgJvxSrc read = (PgJvxSrc)new PgLoader().loadGeometry(
			"OFF\n4 2 0\n0 0 0\n1 0 0\n1 1 0\n0 1 0\n3 0 1 2\n3 0 2 3 255 0 0\n", "off")[0];
		assertEquals(read.getGlobalElementColor(), read.getElementColors()[0]);
	}
}
