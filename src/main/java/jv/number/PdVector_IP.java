package jv.number;

import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;

/**
 * Panel showing the entries of a vector in a row of text fields. An entry typed in a
 * field is set in the vector and the father is told, with this panel as event.
 * If the father is a vector, e.g. a color, it is the vector shown.
 */
public class PdVector_IP extends PsPanel implements ActionListener {
	/** Vector shown. */
	protected PdVector m_vector;
	/** Row of the text fields. */
	protected Panel m_pEntries;
	/** Text fields of the entries. */
	protected TextField[] m_text = new TextField[0];

	/** Create the panel; a subclass calls init itself. */
	public PdVector_IP() {
		// Only an exact PdVector_IP runs init here, so a subclass can finish its own setup and
		// then call init once.
		if (getClass() == PdVector_IP.class)
			init();
	}
	/** Build the panel: title and the row of entries. */
	public void init() {
		super.init();
		addTitle("");
		// One empty cell is a placeholder; update lays out the real columns once the vector's size
		// is known.
		m_pEntries = new Panel(new GridLayout(1, 1));
		add(m_pEntries);
	}

	/** Set the father; a vector father is also the vector shown, its name the title. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		if (parent instanceof PdVector) {
			setTitle(parent.getName());
			setVector((PdVector) parent);
		}
	}

	/** Get the vector shown. */
	public PdVector getVector() {
		return m_vector;
	}
	/** Set the vector to show. */
	public void setVector(PdVector vector) {
		m_vector = vector;
		update(m_vector);
	}

	/** Refresh the fields if the event is the vector shown; other events go to the superclass. */
	public boolean update(Object event) {
		// The null test is needed because m_vector may still be null, and null == null would reach
		// getSize.
		if (event == null || event != m_vector)
			return super.update(event);
		int size = m_vector.getSize();
		// Fields are rebuilt only when the size changes; otherwise only their texts are refreshed,
		// so existing fields and their listeners stay.
		if (m_text.length != size) {
			m_pEntries.removeAll();
			m_pEntries.setLayout(new GridLayout(1, Math.max(size, 1)));
			m_text = new TextField[size];
			for (int i = 0; i < size; i++) {
				m_text[i] = new TextField(5);
				m_text[i].addActionListener(this);
				m_pEntries.add(m_text[i]);
			}
			// New fields take the panel's enabled state, so a disabled panel does not gain
			// editable fields.
			PsPanel.setEnabled(m_pEntries, isEnabled());
			validate();
		}
		for (int i = 0; i < size; i++)
			PsPanel.setText(m_text[i], String.valueOf(m_vector.m_data[i]));
		return true;
	}

	/** Set an entry typed in a field and tell the father; unparsable text shows the entry again. */
	public void actionPerformed(ActionEvent e) {
		// The index of the field that sent the event is also the index of the entry in m_data.
		for (int i = 0; i < m_text.length; i++) {
			if (e.getSource() != m_text[i])
				continue;
			try {
				m_vector.m_data[i] = Double.parseDouble(m_text[i].getText().trim());
			} catch (NumberFormatException ex) {
				// The entry keeps its old value, and the father is not told.
				PsPanel.setText(m_text[i], String.valueOf(m_vector.m_data[i]));
				return;
			}
			if (m_father != null)
				m_father.update(this);
		}
	}
}
