package jv.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import jv.object.PsObject;

public class PuIntegerTest {

	/** Father recording the events it is told about. */
	public static class Father extends PsObject {
		/**
		 * Kept in arrival order, so tests read the latest event at the end.
		 */
		public final List<Object> events = new ArrayList<Object>();
		public boolean update(Object event) {
			events.add(event);
			return true;
		}
	}

	@Test
	public void valueStaysInBoundsAndFatherIsTold() {
		Father father = new Father();
		PuInteger num = new PuInteger("Width", father);
		num.setDefBounds(0, 10, 1, 5);
		num.setDefValue(3);
		num.init();
		assertEquals(3, num.getValue());

		// A value from a panel is clamped, new bounds pull the value in.
		num.setValueFromPanel(20, null);
		assertEquals(10, num.getValue());
		// A maximum below the current value 10 pulls the value down to 5.
		num.setBounds(0, 5);
		assertEquals(5, num.getValue());
		// setValue widens the bounds instead.
		num.setValue(-4);
		assertEquals(-4, num.getValue());
		assertEquals(-4, num.getMin());

		// Changing a value tells nobody; an update of the number tells its father.
		father.events.clear();
		num.update(num);
		// Exactly one event reaches the father, and it is the number.
		assertEquals(1, father.events.size());
		assertSame(num, father.events.get(0));
	}
}
