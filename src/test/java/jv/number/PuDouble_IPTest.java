package jv.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;

import org.junit.Test;

import jv.object.PsDialog;

public class PuDouble_IPTest {

	/**
	 * Sets the text and fires the action a text field sends on Enter, so the panel parses the text
	 * itself.
	 */
	private static void type(PuDouble_IP panel, String text) {
		panel.m_text.setText(text);
		panel.actionPerformed(new ActionEvent(panel.m_text, ActionEvent.ACTION_PERFORMED, text));
	}
	/**
	 * Delivers the scrollbar event directly; the panel reads both the adjustment type and the new
	 * slider value.
	 */
	private static void slide(PuDouble_IP panel, int type, int value) {
		panel.adjustmentValueChanged(new AdjustmentEvent(panel.m_scrollbar,
			AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, type, value));
	}

	@Test
	public void sliderAndTextChangeTheNumberAndFollowIt() {
		PuIntegerTest.Father father = new PuIntegerTest.Father();
		PuDouble num = new PuDouble("Size", father);
		num.setDefBounds(0., 10., 0.1, 1.);
		num.setDefValue(1.);
		num.init();
		PuDouble_IP panel = (PuDouble_IP) num.getInfoPanel();
		assertEquals("Size", panel.getTitle().getText());
		assertEquals("1.0", panel.m_text.getText());
		// The slider counts line increments of 0.1 from the minimum 0, so 1.0 sits at 10.
		assertEquals(10, panel.m_scrollbar.getValue());

		// Typing a value sets it, moves the slider and tells the father.
		type(panel, "2.5");
		assertEquals(2.5, num.getValue(), 1.e-12);
		assertEquals(25, panel.m_scrollbar.getValue());
		// The last event the father got must be the number itself.
		assertSame(num, father.events.get(father.events.size()-1));
		// Unparsable text shows the value again; a value beyond the bounds is clamped.
		type(panel, "abc");
		assertEquals("2.5", panel.m_text.getText());
		type(panel, "99");
		assertEquals(10., num.getValue(), 1.e-12);
		// The field shows the value kept, also when the value was at the bound already.
		assertEquals("10.0", panel.m_text.getText());
		// The value is already at 10, so nothing changes, yet the field must still drop the typed
		// 99.
		type(panel, "99");
		assertEquals("10.0", panel.m_text.getText());

		// Dragging the slider sets the step, an arrow adds a line increment.
		slide(panel, AdjustmentEvent.TRACK, 50);
		assertEquals(5., num.getValue(), 1.e-12);
		assertEquals("5.0", panel.m_text.getText());
		// Position 51 is one line increment above 50: 5.1.
		slide(panel, AdjustmentEvent.UNIT_INCREMENT, 51);
		assertEquals(5.1, num.getValue(), 1.e-12);
		// The whole range is reachable by the slider.
		assertEquals(100, panel.m_scrollbar.getMaximum() - panel.m_scrollbar.getVisibleAmount());

		// A change from outside shows in the panel.
		num.setValue(7.3);
		assertEquals("7.3", panel.m_text.getText());
		assertEquals(73, panel.m_scrollbar.getValue());
		num.setEnabled(false);
		assertTrue(!panel.m_text.isEnabled() && !panel.m_bConfig.isEnabled());
	}

	@Test
	public void configDialogSetsBoundsOnlyWhenConfirmed() {
		PuDouble num = new PuDouble("Size", null);
		num.setDefBounds(0., 10., 0.1, 1.);
		num.init();
		PuDouble_CP cp = new PuDouble_CP(num);
		// The dialog starts from the number's current bounds and accuracy.
		cp.init(num.m_minimum, num.m_maximum, num.m_lineIncr, num.m_pageIncr, num.m_shownAccuracy);
		cp.m_text[1].setText("20");
		// Cancel must leave the maximum at 10 although the field was edited.
		cp.actionPerformed(new ActionEvent(cp.getButton(PsDialog.CANCEL), ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(PsDialog.CANCEL, cp.getUserAction());
		assertEquals(10., num.m_maximum, 0.);
		cp.actionPerformed(new ActionEvent(cp.getButton(PsDialog.OK), ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(PsDialog.OK, cp.getUserAction());
		assertEquals(20., num.m_maximum, 0.);
		// The range 0 to 20 in steps of 0.1 gives 200 increments, and the count adds m_iPageIncr
		// on top.
		assertEquals(200 + num.m_iPageIncr, num.m_numOfIncrements);
	}
}
