package jv.objectGui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Hashtable;

/**
 * Layout placing components in one row, which is divided into a number of slots of
 * equal width. Each component is added with the number of slots it takes as name,
 * e.g. add("2", label); without a name it takes one slot.
 */
public class PsSlotLayout implements LayoutManager {
	/** Number of slots of the row. */
	protected int m_numSlots;
	/** Number of slots of each component. */
	protected Hashtable m_slots = new Hashtable();

	/** Create a layout dividing the row into numSlots slots. */
	public PsSlotLayout(int numSlots) {
		m_numSlots = numSlots;
	}

	/** Register a component with the number of slots given as name. */
	public void addLayoutComponent(String name, Component comp) {
		// A name which is not a number after trimming throws NumberFormatException.
		m_slots.put(comp, Integer.valueOf(name == null || name.length() == 0 ? 1 : Integer.parseInt(name.trim())));
	}
	public void removeLayoutComponent(Component comp) {
		m_slots.remove(comp);
	}
	/** Get the number of slots of a component. */
	private int getSlots(Component comp) {
		Integer n = (Integer) m_slots.get(comp);
		// Components added without a name never reach addLayoutComponent and take one slot.
		return n == null ? 1 : n.intValue();
	}

	/** Size giving each component its preferred size within its slots. */
	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}
	/** Size giving each component its minimum size within its slots. */
	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}
	private Dimension layoutSize(Container parent, boolean bPreferred) {
		Insets in = parent.getInsets();
		int slotWidth = 0, h = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			Dimension d = bPreferred ? c.getPreferredSize() : c.getMinimumSize();
			int n = getSlots(c);
			// Rounded up so that the slots hold the component; e.g. width 101 over 2 slots needs
			// 51 per slot.
			slotWidth = Math.max(slotWidth, (d.width + n - 1)/n);
			h = Math.max(h, d.height);
		}
		return new Dimension(m_numSlots*slotWidth + in.left + in.right, h + in.top + in.bottom);
	}

	/** Place the components from left to right, each over its slots and the full height. */
	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int width = parent.getSize().width - in.left - in.right;
		int height = parent.getSize().height - in.top - in.bottom;
		int slot = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			int n = getSlots(c);
			// Both edges come from slot boundaries, so rounding does not add up and neighbours
			// touch; e.g. width 100 in 3 slots gives 0, 33, 66, 100. m_numSlots must not be 0.
			int x0 = in.left + slot*width/m_numSlots;
			int x1 = in.left + (slot + n)*width/m_numSlots;
			c.setBounds(x0, in.top, x1 - x0, height);
			slot += n;
		}
	}
}
