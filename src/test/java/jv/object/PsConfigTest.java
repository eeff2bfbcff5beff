package jv.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.Enumeration;
import java.util.Properties;

import org.junit.Test;

public class PsConfigTest {

	@Test
	public void messagesAndArchives() {
		assertEquals("Close Boundary", PsConfig.getMessage(21000));
		// The given text stands in only where the table has no entry.
		assertEquals("Level Surfaces", PsConfig.getMessage(true, 1, "Level Surfaces"));
		assertEquals("Close Boundary", PsConfig.getMessage(true, 21000, "x"));
		assertEquals("1", PsConfig.getMessage(1));
		assertFalse(PsConfig.hasArchive(1));
		assertFalse(PsConfig.hasArchive(2));
	}

	@Test
	public void languageSwitch() throws Exception {
		Properties english = new Properties();
		english.load(PsConfig.class.getResourceAsStream("/jv/object/messages.properties"));
		assertEquals("Window", PsConfig.getMessage(34424));
		PsConfig.setLanguage("de");
		try {
			assertEquals("Fenster", PsConfig.getMessage(34424));
			// Every id of the English table has a German text; a missing one gives the id.
			for (Enumeration e = english.keys(); e.hasMoreElements(); ) {
				String id = (String) e.nextElement();
				assertNotEquals(id, PsConfig.getMessage(Integer.parseInt(id)));
			}
		} finally {
			PsConfig.setLanguage("en");
		}
		assertEquals("Window", PsConfig.getMessage(34424));
	}

	@Test
	public void fileNameParts() {
		String name = "dir/sub/model.v2.jvx";
		assertEquals("dir/sub/", PsUtil.getFilePath(name));
		assertEquals("model.v2.jvx", PsUtil.getFileName(name));
		assertEquals("model.v2", PsUtil.getFileBaseName(name));
		assertEquals("jvx", PsUtil.getFileExtension(name));
		assertEquals("dir/sub/model.v2", PsUtil.getFilePathAndBaseName(name));
		assertEquals("", PsUtil.getFilePath("model"));
		assertNull(PsUtil.getFileExtension("dir.d/model"));
		assertEquals("http://host/a/", PsUtil.assureFileSeparator("http://host/a", true));
	}
}
