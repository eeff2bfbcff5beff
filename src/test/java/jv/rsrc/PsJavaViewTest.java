/*
 * Writes a jv-rsrc XML resource file into a temporary folder, reads it with PsJavaView and checks
 * the static settings read sets. It then writes the settings out and parses that file with
 * PsXmlLoader. resetStatics puts back the auto-identify flag and monitor type after each test,
 * because read changes these static fields for every later test.
 */
package jv.rsrc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jv.loader.PsXmlLoader;

/** Reading and writing the resource file through PsJavaView. */
public class PsJavaViewTest {
	/**
	 * TemporaryFolder gives each test a fresh folder and deletes it with the files written here
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder m_dir = new TemporaryFolder();

	@After
	public void resetStatics() {
		PsJavaView.m_bAutoIdentify	= true;
		PsJavaView.m_monitorType	= PsJavaView.MONITOR_SXGA;
	}

	@Test
	public void readAndWriteResource() throws IOException {
		File work = m_dir.newFolder("work");
		File rsrc = new File(m_dir.getRoot(), "jv-rsrc.jvr");
		// The working directory is the real folder created above, so the path the test reads back
		// belongs to an existing directory.
		FileWriter w = new FileWriter(rsrc);
		// The DTD named is not fetched.
		w.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
			+"<!DOCTYPE jv-rsrc SYSTEM \"http://localhost:9/jv-rsrc.dtd\">\n"
			+"<jv-rsrc>\n"
			+"  <version type=\"final\">1.00</version>\n"
			+"  <title>My Settings &amp; more</title>\n"
			+"  <authors><author><firstname>Ada</firstname><lastname>Lovelace</lastname></author></authors>\n"
			+"  <preferences>\n"
			+"    <directory type=\"working\">"+work.getPath()+"</directory>\n"
			+"    <loader autoIdentify=\"disabled\"/>\n"
			+"  </preferences>\n"
			+"  <windows><monitor size=\"1024x768\"/></windows>\n"
			+"</jv-rsrc>\n");
		w.close();

		PsJavaView jv = new PsJavaView();
		assertTrue(jv.read(rsrc.getPath()));
		// The entity &amp; in the title is decoded to a plain ampersand, and the working directory
		// comes back with a file separator appended.
		assertEquals("My Settings & more", jv.getName());
		assertEquals(work.getPath()+File.separator, PsJavaView.getDirectory(PsJavaView.FILE_WORKING));
		assertTrue(!PsJavaView.m_bAutoIdentify);
		// The monitor size 1024x768 selects MONITOR_XGA, and getWindowSize for MONITOR returns
		// that size.
		assertEquals(PsJavaView.MONITOR_XGA, PsJavaView.m_monitorType);
		assertArrayEquals(new int[] {1024, 768}, PsJavaView.getWindowSize(PsJavaView.MONITOR));
		assertEquals(1, PsJavaView.getAuthorInfo().getNumAuthors());
		assertEquals("Lovelace", PsJavaView.getAuthorInfo().getAuthor(0)[1]);

		// Written file is read back with the same title, authors and directory.
		File out = new File(m_dir.getRoot(), "out.jvr");
		assertTrue(jv.write(out.getPath()));
		PsXmlSrc src = PsXmlLoader.read(out.getPath());
		assertNotNull(src);
		PsXmlNode root = src.getRootNode();
		assertEquals("My Settings & more", PsXmlSrc.getRsrc(root, "title"));
		assertEquals("final", root.getChild("version").getAttribute("type"));
		assertEquals("Ada", PsXmlSrc.getRsrc(root.getChild("authors").getChild("author"), "firstname"));
		assertEquals(work.getPath()+File.separator, PsXmlSrc.getRsrc(root.getChild("preferences"), "directory"));
		// write leaves out the windows element, so the parsed file has no windows children and
		// getChildren returns null.
		assertNull(root.getChildren("windows"));

		// Reading a file that does not exist returns false rather than throwing.
		assertTrue(!jv.read(new File(m_dir.getRoot(), "missing.jvr").getPath()));
	}
}
