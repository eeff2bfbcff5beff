package jv.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import org.junit.Test;

import jv.number.PdColor;
import jv.number.PdVector_IP;
import jv.number.PuDouble;
import jv.number.PuIntegerTest;

public class PsObjectTest {

	@Test
	public void inspectorOfSuperclassEditsObjectAndTellsFather() {
		PuIntegerTest.Father father = new PuIntegerTest.Father();
		PdColor color = new PdColor("Color", father);
		assertTrue(color.isConfigurable(PsObject.INSPECTOR_INFO));
		// A plain PsObject subclass has no info inspector of its own.
		assertFalse(father.isConfigurable(PsObject.INSPECTOR_INFO));
		// Without an info panel class the info panel is a plain panel titled with the name.
		father.setName("Father");
		// The fallback is exactly PsPanel, not a subclass.
		assertSame(PsPanel.class, father.getInfoPanel().getClass());
		assertEquals("Father", father.getInfoPanel().getTitle().getText());

		// No PdColor_IP exists, so the panel of the superclass PdVector is used.
		PsPanel panel = color.getInfoPanel();
		assertSame(PdVector_IP.class, panel.getClass());
		assertSame(color, ((PdVector_IP) panel).getVector());

		color.setColor(Color.red);
		// Component 1 holds the second entry, green; its component 1 is the text field.
		TextField green = (TextField) ((java.awt.Container) panel.getComponent(1)).getComponent(1);
		// Red has no green part.
		assertEquals("0.0", green.getText());
		// Full green added to red gives yellow, so an entry of 1 is the full colour part.
		green.setText("1");
		((PdVector_IP) panel).actionPerformed(new ActionEvent(green, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(Color.yellow, color.getColor());
		assertSame(color, father.events.get(father.events.size()-1));

		// A clone has its own entries and no panels.
		PdColor copy = (PdColor) color.clone();
		assertFalse(copy.hasInspector("Info"));
		assertTrue(color.hasInspector("Info"));
		copy.setColor(Color.blue);
		assertEquals(Color.yellow, color.getColor());
	}

	@Test
	public void inspectorTypesAsTheMenusEnableThem() {
		// Menu 225 Config asks for type 7, menu 224 Label for type 9; only PuDouble_CP exists.
		PuDouble num = new PuDouble("Size", null);
		assertTrue(num.isConfigurable(7));
		assertFalse(num.isConfigurable(9));
	}
}
