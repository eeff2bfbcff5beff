package jv.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

/** Loading and saving through PgLoader as the viewer calls it. */
public class PgLoaderTest {
	@Rule
	public TemporaryFolder m_dir = new TemporaryFolder();

	private String write(String name, String text) throws IOException {
		File f = new File(m_dir.getRoot(), name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f.getPath();
	}

	/** Sorted coordinates of the vertices of each geometry, one string per geometry. */
	private static String[] vertices(PgGeometry[] geom) {
		String[] res = new String[geom.length];
		for (int i = 0; i < geom.length; i++) {
			PgJvxSrc src = (PgJvxSrc)geom[i];
			String[] v = new String[src.getNumVertices()];
			for (int j = 0; j < v.length; j++) {
				PdVector p = src.getVertices()[j];
				v[j] = Arrays.toString(p.m_data);
			}
			Arrays.sort(v);
			res[i] = src.getType()+":"+Arrays.toString(v);
		}
		return res;
	}

	/** Load, save in the same format, load again: same geometries with same vertices. */
	private void roundTrip(String ext, String text, int[] numVertices) throws IOException {
		PgLoader loader = new PgLoader();
		PgGeometry[] geom = loader.loadGeometry(write("in."+ext, text));
		assertNotNull(geom);
		assertEquals(numVertices.length, geom.length);
		for (int i = 0; i < geom.length; i++)
			assertEquals(numVertices[i], ((PgJvxSrc)geom[i]).getNumVertices());
		String out = new File(m_dir.getRoot(), "out."+ext).getPath();
		assertTrue(new PgLoader().saveGeometry(geom, out));
		PgGeometry[] again = new PgLoader().loadGeometry(out);
		assertArrayEquals(vertices(geom), vertices(again));
	}

	@Test
	public void mapleMeshAndPolygon() throws IOException {
		roundTrip("mpl",
			"PLOT3D(POLYGONS([[0,0,0],[1,0,0],[1,1,0]],[[0,0,0],[1,1,0],[0,1,0]]),\n"
			+"CURVES([[0,0,1],[1,0,1],[1,1,1]]));\n",
			new int[] {4, 3});
		// A second PLOT leaves the title of the curve of the first one.
		PgGeometry[] two = new PgLoader().loadGeometry(
			"PLOT(CURVES([[0,0],[1,0]],TITLE(\"first\")));\nPLOT(CURVES([[0,1],[1,1]]));\n", "mpl");
		assertEquals(2, two.length);
		assertEquals("first", two[0].getName());
	}

	@Test
	public void mathematicaMeshAndPolygon() throws IOException {
		// Numbers as Mathematica writes them: fractions, exponents, precision marks.
		roundTrip("mgs",
			"(* two triangles and a line *)\n"
			+"Graphics3D[{SurfaceColor[RGBColor[1, 0, 0]],\n"
			+" Polygon[{{0, 0, 0}, {1/2, 0, 0}, {5.*^-1, 1, 0}}],\n"
			+" Polygon[{{0, 0, 0}, {0.5`20, 1, 0}, {0, 1, 0}}],\n"
			+" Line[{{0, 0, 1}, {1, 0, 1}, {1, 1, -1.5}}]}, Boxed -> False]\n",
			new int[] {4, 3});
	}

	/** A Mathematica surface gets normals as the surfaces of the other formats, so it is lit alike. */
	@Test
	public void mathematicaSurfaceHasNormals() {
		PgGeometry[] geom = new PgLoader().loadGeometry("Graphics3D[{Polygon[{{0,0,0},{1,0,0},{0,1,0}}]}]", "mgs");
		assertTrue(((jv.geom.PgElementSet)geom[0]).hasElementNormals());
	}

	@Test
	public void mathematicaScenesAndKeys() {
		String text = "Graphics3D[{Polygon[{{0,0,0},{1,0,0},{0,1,0}}]}]\n"
			+"Graphics3D[{Polygon[{{0,0,1},{1,0,1},{0,1,1}}]}, PlotLabel -> \"key\", Axes -> True]";
		PgMathLoader loader = new PgMathLoader();
		assertTrue(loader.load(new BufferedReader(new StringReader(text))));
		// Two graphics are two keys of an animation.
		assertTrue(loader.isAnimation());
		assertEquals(2, loader.getAnimations().length);
		assertEquals("key", loader.getDisplayOption().getTitle());
		assertTrue(loader.getDisplayOption().getOption(PvDisplayOption.OPTION_AXES));
		// As key animation each geometry is a key.
		loader.setKeyAnimation(true);
		assertEquals(2, loader.getAnimations().length);
		assertEquals(1, loader.getAnimations()[1].length);
		assertTrue(!new PgMathLoader().load(new BufferedReader(new StringReader("Graphics3D[{Polygon[{{0,0,0}"))));
	}

	@Test
	public void unknownExtension() {
		assertNull(new PgLoader().loadGeometry(null, "1 2 3", "xyz"));
		// A page, as the html export writes it, has a loader which reads no geometry.
		assertNull(new PgLoader().loadGeometry(null, "<html></html>", "html"));
	}

	@Test
	public void htmlPageAsText() {
		// The applet's html export writes its page as text, for the export dialog.
		PgJvxSrc geom = new PgJvxSrc();
		geom.setName("cube");
		String page = PgLoader.saveToString(new PgGeometry[] {geom}, "html");
		assertTrue(page.contains("<param name=\"Model\" value=\"cube.jvx\">"));
	}

	@Test
	public void displayOptions() throws IOException {
		PvDisplayOption opt = new PvDisplayOption();
		opt.setTitle("scene");
		opt.setTag(PvDisplayOption.TAG_TITLE);
		opt.setOption(PvDisplayOption.OPTION_BNDBOX, true);
		opt.setOption(PvDisplayOption.OPTION_AXES, false);
		opt.setBackgroundColor(new Color(10, 20, 30));
		opt.setNumCameras(1);
		opt.setCameraProjection(0, 1);
		opt.setCameraPosition(0, new PdVector(1., 2., 3.));
		opt.setCurrentCamera(1);
		opt.setNumLights(1);
		opt.setLightColor(0, Color.red);
		opt.setAxesType(2);
		opt.setAxesLabel(new String[] {"alpha"});
		opt.setNumRulers(2);
		opt.showRuler(0, true);
		String file = new File(m_dir.getRoot(), "disp.jvd").getPath();
		assertTrue(new PgLoader().saveDisplay(new PvDisplayOption[] {opt}, file));
		// A colour given with decimals reads as the written whole numbers.
		String text = new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
		assertTrue(text.contains(">10 20 30<"));
		Files.write(Paths.get(file), text.replace(">10 20 30<", ">10.0 20.0 30.0<").getBytes("UTF-8"));
		PvDisplayOption[] read = new PgLoader().loadDisplay(file);
		assertEquals(1, read.length);
		assertEquals("scene", read[0].getTitle());
		assertTrue(read[0].getOption(PvDisplayOption.OPTION_BNDBOX));
		assertTrue(read[0].hasOption(PvDisplayOption.OPTION_AXES) && !read[0].getOption(PvDisplayOption.OPTION_AXES));
		assertTrue(!read[0].hasOption(PvDisplayOption.OPTION_GRID));
		assertEquals(new Color(10, 20, 30), read[0].getBackgroundColor());
		assertEquals(1, read[0].getCurrentCamera());
		assertArrayEquals(new double[] {1., 2., 3.}, read[0].getCameraPosition(0).m_data, 0.);
		assertEquals(Color.red, read[0].getLightColor(0));
		// Applied to a display, the axes take the labels and each ruler its visibility.
		read[0].setOption(PvDisplayOption.OPTION_AXES, true);
		PvDisplay disp = new PvDisplay();
		read[0].configure(disp);
		assertEquals("alpha", disp.getAxes().getVertex(0).getName());
		assertTrue(disp.getAxes().getAxes()[0].isVisible() && !disp.getAxes().getAxes()[1].isVisible());
	}

	@Test
	public void unknownImageExtension() {
		BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		assertTrue(!PgLoader.save(img, new File(m_dir.getRoot(), "im.png").getPath()));
	}

	@Test
	public void postScriptPage() {
		PSGr gr = new PSGr(null, "page", 100, 50);
		gr.setZoom(1000.f);
		gr.drawLine(10000, 20000, 30000, 40000);
		String code = gr.toString();
		assertTrue(code.startsWith("%!PS-Adobe-3.0 EPSF-3.0"));
		assertTrue(code.contains("%%BoundingBox: 0 0 100 50"));
		// Coordinates divided by the zoom, y counted from the bottom of the page.
		assertTrue(code.contains("10.0 30.0 moveto 30.0 10.0 lineto stroke"));
	}
}
