package jv.number;

import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsSlotLayout;

/**
 * In panel to set the value of PuInteger fields: title, text field and a scrollbar
 * running over the bounds of the integer, in the layout of PuDouble_IP.
 * A value typed or slid is set in the integer, which then tells its parent.
 */
////////////////////////////////////////////////////////////////////////////////

public class PuInteger_IP extends    PsPanel
	                      implements ActionListener, AdjustmentListener {
// System Variables
/**
 * Reference to the integer field object.
 */
	protected PuInteger		m_number;

//User Interface Items
/**
 * TextField showing the value.
 */
	protected TextField           m_text;
/**
 *  Scrollbar indicating the value, from the minimum to the maximum of the integer.
 */
	public  Scrollbar             m_scrollbar;

	/**
	 * Constructor, initializes the panel unless called from a subclass.
	 */
	public  PuInteger_IP() {
		// Subclasses call init themselves, so it is not run twice.
		if (this.getClass() == PuInteger_IP.class) {
			init();
		}
	}
	/**
	 * Build the panel: title, text field and scrollbar in the slots of PuDouble_IP.
	 */
	public void init() {
		super.init();

		m_insetSizeVerExtra = 1;
		setLayout(new PsSlotLayout(6));
		setTitle("");
		add("2", getTitle());

		m_text = new TextField(7);
		// The value is taken when Enter is pressed in the field, not on each keystroke.
		m_text.addActionListener(this);
		add("1", m_text);

		m_scrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
		m_scrollbar.addAdjustmentListener(this);
		add("3", m_scrollbar);
	}

	/**
	 * Set the integer shown; its name is the title.
	 */
	public void setParent(PsUpdateIf pui) {
		super.setParent(pui);
		// The parent must be a PuInteger, otherwise the cast throws ClassCastException.
		m_number = (PuInteger) pui;
		setTitle(m_number.getName());
	}

	/**
	 * Handle an update message. If the sender is the reference object,
	 * then refresh all user interface items of this panel.
	 */
	public boolean update(Object event) {
		// update can arrive before setParent has set the integer.
		if (m_number == null) {
			PsDebug.warning("missing integer");
			return true;
		}
		if (event != m_number) {	// Other senders are handled by the superclass.
			return super.update(event);
		}
		PsPanel.setText(m_text, String.valueOf(m_number.getValue()));
		// The visible amount is the page increment, so the maximum lies at the end of the
		// scrollbar when the maximum of the scrollbar is raised by it.
		m_scrollbar.setValues(m_number.getValue(), m_number.getPageIncr(),
							  m_number.getMin(), m_number.getMax()+m_number.getPageIncr());
		// Unit and block increments are set only when they differ from the integer's.
		if (m_scrollbar.getUnitIncrement() != m_number.getLineIncr())
			m_scrollbar.setUnitIncrement(m_number.getLineIncr());
		if (m_scrollbar.getBlockIncrement() != m_number.getPageIncr())
			m_scrollbar.setBlockIncrement(m_number.getPageIncr());
		// The panel follows the integer's enabled state.
		if (isEnabled() != m_number.isEnabled())
			setEnabled(m_number.isEnabled());
		// With no background color set, the panel keeps its current one.
		if (m_number.getBackground() != null)
			setBackColor(m_number.getBackground());
		return true;
	}

	/**
	 * Set a value typed in the text field, clamped to the bounds; unparsable text
	 * shows the value again.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() != m_text)
			return;
		int value;
		try {
			value = Integer.parseInt(m_text.getText().trim());
		} catch (NumberFormatException ex) {
			// The integer keeps its value.
			PsPanel.setText(m_text, String.valueOf(m_number.getValue()));
			return;
		}
		setValue(value);
	}

	/**
	 * Set the value of the scrollbar.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		if (e.getSource() != m_scrollbar)
			return;
		// The same value means the event came from update, not from the user.
		if (e.getValue() == m_number.getValue())
			return;
		setValue(e.getValue());
	}

	/**
	 * Set a value in the integer, show it and tell the integer, which tells its parent.
	 */
	private void setValue(int value) {
		// Passing this panel as the event identifies the panel that made the change.
		m_number.setValueFromPanel(value, this);
		// The field shows the value as the integer kept it, which may differ from what was typed
		// or slid.
		PsPanel.setText(m_text, String.valueOf(m_number.getValue()));
		if (m_scrollbar.getValue() != m_number.getValue())
			m_scrollbar.setValue(m_number.getValue());
		// The integer is told with this panel as event, and it then tells its parent.
		m_number.update(this);
	}

}  // PuInteger_IP
