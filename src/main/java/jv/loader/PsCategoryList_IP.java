package jv.loader;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;

/**
 * Panel listing entries, e.g. projects or geometries, sorted into categories: one list shows
 * the categories, the other the entries of the selected category.
 */
public class PsCategoryList_IP extends PsPanel implements ItemListener {
	protected List			m_lCategory;
	protected List			m_lEntry;
	/** Entries of each category. */
	protected String[][]	m_entries;
	/** Checkbox to close the current project first, null until addProjectCheckboxes(). */
	protected Checkbox		m_cClosing;

	/** Create the panel with empty lists. */
	public PsCategoryList_IP() {
		super();
		addTitle("");
		Panel lists = new Panel(new GridLayout(1, 2));
		// Both lists show 10 rows.
		m_lCategory = new List(10);
		m_lCategory.addItemListener(this);
		// No listener here: the entry is only read through getSelectedEntry().
		m_lEntry = new List(10);
		lists.add(m_lCategory);
		lists.add(m_lEntry);
		add(lists);
	}

	/** Add the checkbox asking to close the current project before the selected one opens. */
	public void addProjectCheckboxes() {
		// Calling this again adds no second checkbox.
		if (m_cClosing != null)
			return;
		// Checked by default, so the current project is closed unless the user unchecks it.
		m_cClosing = new Checkbox(PsConfig.getMessage(34442), true);
		add(m_cClosing);
	}

	/** Return whether the current project is to be closed. */
	public boolean isClosing() {
		// False when addProjectCheckboxes() was never called.
		return m_cClosing != null && m_cClosing.getState();
	}

	/**
	 * Set categories and the entries of each, entries[i] belonging to categories[i].
	 * The first category is selected.
	 */
	public void setCategories(String[] categories, String[][] entries) {
		// The array is kept as given, not copied. Changes to it show when a category is next
		// selected.
		m_entries = entries;
		m_lCategory.removeAll();
		for (int i = 0; categories != null && i < categories.length; i++)
			m_lCategory.add(categories[i]);
		// Selecting programmatically raises no item event in AWT, so the entries are filled
		// directly below.
		if (m_lCategory.getItemCount() > 0)
			m_lCategory.select(0);
		showEntries();
	}

	/** Return the selected entry, null if none. */
	public String getSelectedEntry() {
		return m_lEntry.getSelectedItem();
	}

	/** Show the entries of the selected category. */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == m_lCategory)
			showEntries();
	}

	private void showEntries() {
		m_lEntry.removeAll();
		int cat = m_lCategory.getSelectedIndex();
		// A category without entries, or beyond the entries array, leaves the entry list empty.
		if (m_entries == null || cat < 0 || cat >= m_entries.length || m_entries[cat] == null)
			return;
		for (int i = 0; i < m_entries[cat].length; i++)
			m_lEntry.add(m_entries[cat][i]);
		if (m_entries[cat].length > 0)
			m_lEntry.select(0);
	}
}
