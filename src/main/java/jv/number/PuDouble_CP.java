package jv.number;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;

/**
 * Modal dialog configuring a double number: its bounds, increments and shown accuracy.
 * Confirming sets them in the number; the caller then refreshes the number's panels.
 */
public class PuDouble_CP extends PsDialog {
	/** Number being configured. */
	protected PuDouble m_number;
	/** Text fields of minimum, maximum, line increment, page increment and accuracy. */
	protected TextField[] m_text = new TextField[5];
	/** Message ids of the labels of the text fields. */
	private static final int[] LABEL = {10011, 10012, 10013, 10014, 10015};

	/** Create the dialog for a number. */
	public PuDouble_CP(PuDouble number) {
		// Modal, so the caller's code continues only after the dialog closes.
		super(PsConfig.getFrame(), PsConfig.getMessage(10010) + " " + number.getName(), true);
		m_number = number;
		setLayout(new BorderLayout());
		// Each row holds a label and its text field.
		Panel p = new Panel(new GridLayout(m_text.length, 2));
		for (int i = 0; i < m_text.length; i++) {
			p.add(new Label(PsConfig.getMessage(LABEL[i])));
			m_text[i] = new TextField(10);
			p.add(m_text[i]);
		}
		add(p, BorderLayout.CENTER);
		add(getBottomButtons(OK + CANCEL), BorderLayout.SOUTH);
		pack();
	}

	/** Fill the fields with the given settings. */
	public void init(double min, double max, double lineIncr, double pageIncr, double shownAccuracy) {
		// This order must match LABEL and the indices used in apply.
		double[] val = {min, max, lineIncr, pageIncr, shownAccuracy};
		for (int i = 0; i < val.length; i++)
			m_text[i].setText(String.valueOf(val[i]));
	}

	/** On confirmation set the settings of the fields in the number, then close. */
	public void actionPerformed(ActionEvent e) {
		// The settings are applied before the event is passed on to the dialog.
		if (e.getSource() == getButton(OK))
			apply();
		super.actionPerformed(e);
	}

	/** Set bounds, increments and accuracy of the number from the fields; unparsable input changes nothing. */
	private void apply() {
		// All fields are parsed before anything is set, so one bad field leaves the number
		// unchanged.
		double[] val = new double[m_text.length];
		try {
			for (int i = 0; i < val.length; i++)
				val[i] = Double.parseDouble(m_text[i].getText().trim());
		} catch (NumberFormatException ex) {
			PsDebug.warning("invalid number in configuration of " + m_number.getName());
			return;
		}
		// setBounds may swap the bounds, replace the increments and reset the shown accuracy from
		// the line increment, so the typed accuracy is set after it.
		m_number.setBounds(val[0], val[1], val[2], val[3]);
		// An accuracy below 1 is ignored, keeping the one derived by setBounds.
		if (val[4] >= 1.)
			m_number.m_shownAccuracy = val[4];
	}
}
