package jv.number;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsSlotLayout;

/**
 * In panel to set the values of PuDouble fields.
 * This panel is a simple panel to show precision bounded double fields,
 * which also have a config button for total configuration.
 *
 */
////////////////////////////////////////////////////////////////////////////////

public class PuDouble_IP extends    PsPanel
	                     implements ActionListener, AdjustmentListener {
// System Variables
/**
 * Reference to the double field object.
 */
	protected PuDouble    	m_number;
	/**
	 * Last scrollbar position seen by this panel. A scrollbar event carrying this same position is
	 * treated as an echo of a programmatic update and ignored.
	 */
	protected int 			m_oldValue = 0;
	protected int 			m_newValue = 0;

//User Interface Items
/**
 * Config button.
 */
	protected Button              m_bConfig;
/**
 * TextField for double correct to shown accuracy.
 */
	protected TextField           m_text;
/**
 *  Scrollbar indicating the value.
 */
	public  Scrollbar             m_scrollbar;

	//---------------------------------------------------------------------------
	//	Action Listener
	//---------------------------------------------------------------------------
	/**
	 * Handle actions of the text field and the config button.
	 * A value entered in the text field is passed to the double field,
	 * the config button opens the configuration dialog.
	 * @param e action event to handle.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source == m_text) {
			String text = m_text.getText();
			if (PuString.isEmpty(text)) 
				return;
			
			try {
				// The panel passes itself as the event so the double field can tell this change
				// came from here.
				m_number.setValueFromPanel(new Double(text), this);
				m_scrollbar.setValue(m_number.m_iValue);
				// Record the new position so the adjustment event fired by setValue above is not
				// passed back to the double field.
				m_oldValue = m_number.m_iValue;
			} catch (NumberFormatException ex) {
				// Unparsable input restores the current value instead of keeping the rejected
				// text.
				PsPanel.setText(m_text, String.valueOf(m_number.getValue()));
				return;
			}
			m_number.update(this);
		}
		
		else if (source == m_bConfig) {
			PuDouble_CP cp = new PuDouble_CP(m_number);
			cp.init(m_number.m_minimum, m_number.m_maximum, m_number.m_lineIncr, m_number.m_pageIncr, m_number.m_shownAccuracy);
			cp.setParent(this);
			cp.show();
			// User action 4 means the dialog was confirmed.
			if (cp.getUserAction() == 4) {
				// The double field is passed as the event so update() below refreshes every item
				// of this panel from the new settings.
				m_number.update(m_number);
			}
		}
	}

	//---------------------------------------------------------------------------
	//	setter
	//---------------------------------------------------------------------------
	/**
	 * Set name and extended name if existent.
	 * The name is taken from the reference object.
	 */
	public void setParent(PsUpdateIf pui) {
		super.setParent(pui);
		// The parent must be a PuDouble, otherwise the cast throws ClassCastException.
		m_number = (PuDouble) pui;
		String sName = m_number.getName();		// Fetch immediate name.
		String sExt = m_number.getSymbol();
		if (sExt != null)
			sName += " (" + sExt + ")";
		setTitle(sName);
	}

	//---------------------------------------------------------------------------
	//	update
	//---------------------------------------------------------------------------
	/**
	 * Handle an update message. If the sender is the reference object, 
	 * then refresh all user interface items of this panel.
	 */
	public boolean update(Object event) {
		if (m_number == null) {
			PsDebug.warning("missing double");
			// Returning true reports the event as handled, even though nothing was refreshed.
			return true;
		}
		if (event != m_number) {	// Other senders are handled by the superclass.
			return super.update(event);
		}

		// Update all user interface items from the double field.
		PsPanel.setText(m_text, String.valueOf(Math.rint(m_number.m_shownAccuracy*m_number.getValue())/m_number.m_shownAccuracy));
		if (m_scrollbar.getUnitIncrement() != 1)
			m_scrollbar.setUnitIncrement((1));
		if (m_scrollbar.getBlockIncrement() != m_number.m_iPageIncr)
			m_scrollbar.setBlockIncrement(m_number.m_iPageIncr);

		// The scrollbar runs over integer steps 0 to m_numOfIncrements, with the visible amount
		// equal to the page increment.
		m_scrollbar.setValues(m_number.m_iValue, m_number.m_iPageIncr, 0, m_number.m_numOfIncrements);
		// Keep the feedback check in step, so the adjustment event caused by setValues is ignored.
		m_oldValue = m_number.m_iValue;
		// Compares both flags, because the config button also depends on the double field's own
		// config flag.
		if (isEnabled() != m_number.m_enabled || m_bConfig.isEnabled() != m_number.m_bEnabledConfigButton)
			setEnabled(m_number.m_enabled);
		if (m_number.getBackground() != null)
			setBackColor(m_number.getBackground());
		return true;
	}

	//---------------------------------------------------------------------------
	//	Adjustment Listener
	//---------------------------------------------------------------------------
	/**
	 * Modify the value of a shown parameter.
	 * The modifications are only passed if they are not caused by an update.
	 * This feedback check is done by comparing with the last known value.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// All modifications are only passed if they are initiated by
		// the scrollbar itself and not by update.
		if (e.getSource() != m_scrollbar)
			return;
			
		m_newValue = e.getValue();
		// The same position means the event came from update, not from the user.
		if (m_oldValue == m_newValue) {
			return;
		}
		m_oldValue = m_newValue;
		switch (e.getAdjustmentType()) {
			// Pressed on increment arrow
			case AdjustmentEvent.UNIT_INCREMENT :
				m_number.setValueFromPanel(m_number.m_value + m_number.m_lineIncr, this);
				break;
			// Pressed on decrement arrow
			case AdjustmentEvent.UNIT_DECREMENT :
				m_number.setValueFromPanel(m_number.m_value - m_number.m_lineIncr, this);
				break;
			// Pressed in decrement part.
			case AdjustmentEvent.BLOCK_DECREMENT :
				m_number.setValueFromPanel(m_number.m_value - m_number.m_pageIncr, this);
				break;
			// Pressed in increment part.
			case AdjustmentEvent.BLOCK_INCREMENT :
				m_number.setValueFromPanel(m_number.m_value + m_number.m_pageIncr, this);
				break;
			// Pressed in handle.
			case AdjustmentEvent.TRACK :
				// Dragging the handle sets the integer step directly instead of adding an
				// increment to the value.
				m_number.setIntValue(m_newValue);
		}

		// Give feedback.
		PsPanel.setText(m_text, String.valueOf(
		    Math.rint(m_number.m_shownAccuracy * m_number.getValue()) / m_number.m_shownAccuracy));
		m_number.update(this);
	}

	/**
	 * Constructor, initializes the panel unless called from a subclass.
	 */
	
	public  PuDouble_IP() {
		// Subclasses call init themselves, so it is not run twice.
		if (this.getClass() == PuDouble_IP.class) {
			init();
		}
	}
	public void init() {
		super.init();

		// PsSlotLayout(6) splits the row into six slots, and the slot strings below are the shares
		// given to title, text field and scrollbar.
		m_insetSizeVerExtra = 1;
		setLayout(new PsSlotLayout(6));
		setTitle("");
		add("2", getTitle());

		// Add label and text field.
		m_text = new TextField(7);
		m_text.addActionListener(this);
		add("1", m_text);

		// Add scrollbar and config button.
		Container c = new PsPanel(new BorderLayout());
		add("3", c);
		m_scrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
		m_scrollbar.addAdjustmentListener(this);
		c.add(m_scrollbar, "Center");
		m_bConfig = new Button(PsConfig.getMessage(24132));
		m_bConfig.addActionListener(this);
		c.add(m_bConfig, "East");
		
	}
	
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		// The config button is enabled only if the panel and the double field both allow it.
		if (m_number != null) 
			PsPanel.setEnabled(m_bConfig, flag && m_number.m_bEnabledConfigButton);
		else 
			PsPanel.setEnabled(m_bConfig, flag);
		PsPanel.setEnabled(m_lTitle, flag);
		PsPanel.setEnabled(m_text, flag);
		PsPanel.setEnabled(m_scrollbar, flag);
	}

}  // PuDouble_IP
