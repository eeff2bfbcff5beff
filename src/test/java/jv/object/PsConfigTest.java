/*
 * Checks that PsConfig.setLanguage changes the text getMessage returns for a message id, and that
 * switching back to English restores the first text.
 */
package jv.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Enumeration;
import java.util.Properties;

import org.junit.Test;

public class PsConfigTest {

	@Test
	public void languageSwitch() throws Exception {
		Properties english = new Properties();
		// The English table is loaded directly from the classpath so its keys can serve as the
		// list of ids to check against the German table.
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
			// Resetting in finally keeps the static language from leaking into later tests when an
			// assertion fails.
			PsConfig.setLanguage("en");
		}
		assertEquals("Window", PsConfig.getMessage(34424));
	}
}
