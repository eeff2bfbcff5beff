package jv.object;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout stacking the visible components from top to bottom, each at its preferred
 * height and the full width of the container.
 */
public class PsStackLayout implements LayoutManager {
	/** Vertical space between two components. */
	protected int m_gap;

	/** Create a layout with given vertical space between components. */
	public PsStackLayout(int gap) {
		m_gap = gap;
	}

	/**
	 * Components are found by index at layout time, so no per-component state is kept.
	 */
	public void addLayoutComponent(String name, Component comp) {}
	public void removeLayoutComponent(Component comp) {}

	/** Widest preferred width and sum of preferred heights, plus gaps and insets. */
	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}
	/** Widest minimum width and sum of minimum heights, plus gaps and insets. */
	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}
	private Dimension layoutSize(Container parent, boolean bPreferred) {
		Insets in = parent.getInsets();
		int w = 0, h = 0, n = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			// Invisible components take neither space nor a gap.
			if (!c.isVisible())
				continue;
			Dimension d = bPreferred ? c.getPreferredSize() : c.getMinimumSize();
			w = Math.max(w, d.width);
			h += d.height;
			n++;
		}
		// n components have n-1 gaps; e.g. heights 20, 30, 10 with gap 1 give 62 plus insets.
		if (n > 1)
			h += (n-1)*m_gap;
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}

	/** Place the components below each other. */
	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int width = parent.getSize().width - in.left - in.right;
		int y = in.top;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (!c.isVisible())
				continue;
			// Always the preferred height, whatever the container's size; components may reach
			// past its bottom.
			int h = c.getPreferredSize().height;
			c.setBounds(in.left, y, width, h);
			y += h + m_gap;
		}
	}
}
