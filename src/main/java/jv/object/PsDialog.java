package jv.object;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * Dialog window taking part in the update chain. Its bottom buttons close it and
 * record the user's choice, which getUserAction tells after a modal dialog returns.
 */
public class PsDialog extends java.awt.Dialog implements PsUpdateIf, ActionListener {
	/** Button and user action: cancel. Also the action of closing the window. */
	public static final int CANCEL = 1;
	/** Button and user action: close. */
	public static final int CLOSE = 2;
	/** Button and user action: confirm. */
	public static final int OK = 4;
	/** Button types in the order they are shown, with the message ids of their labels. */
	private static final int[] BUTTON = {OK, CANCEL, CLOSE};
	/**
	 * Must stay parallel to BUTTON: entry i is the label message of BUTTON[i].
	 */
	private static final int[] BUTTON_MESSAGE = {10001, 10002, 10003};

	/** Father which is informed about changes. */
	protected PsUpdateIf m_father;
	/** Action chosen by the user: OK, CANCEL or CLOSE, 0 while none. */
	protected int m_userAction;
	/** Bottom buttons, indexed as BUTTON. */
	protected Button[] m_button = new Button[BUTTON.length];
	/** Listeners told when a bottom button is pressed. */
	protected Vector m_listener = new Vector();

	/** Create a dialog; a modal dialog blocks in setVisible(true) until it closes. */
	public PsDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window counts as cancel, so a caller waiting on a modal dialog sees
				// CANCEL rather than 0.
				m_userAction = CANCEL;
				close();
			}
		});
	}

	/** Get the father which is informed about changes. */
	public PsUpdateIf getFather() {
		return m_father;
	}
	/** Set the father which is informed about changes. */
	public void setParent(PsUpdateIf parent) {
		m_father = parent;
	}
	/** Handle an update: events of the father are handled by subclasses; others go on to the father. */
	public boolean update(Object event) {
		// An event coming from the father is not sent back to it, which would bounce between the
		// two; false means it was not handled here.
		if (m_father == null || event == m_father)
			return false;
		return m_father.update(event);
	}

	/** Add a listener told about presses of the bottom buttons; the event's source is this dialog. */
	public void addActionListener(ActionListener listener) {
		m_listener.addElement(listener);
	}

	/**
	 * Get a panel with the bottom buttons, buttons is a sum of OK, CANCEL and CLOSE.
	 */
	public Panel getBottomButtons(int buttons) {
		Panel p = new Panel(new FlowLayout(FlowLayout.RIGHT));
		for (int i = 0; i < BUTTON.length; i++) {
			// The types are distinct bits, so e.g. OK|CANCEL = 5 shows OK and Cancel, always in
			// the order of BUTTON.
			if ((buttons & BUTTON[i]) == 0)
				continue;
			// A later call replaces the entry, so presses on buttons of an earlier panel no longer
			// match in actionPerformed.
			m_button[i] = new Button(PsConfig.getMessage(BUTTON_MESSAGE[i]));
			m_button[i].addActionListener(this);
			p.add(m_button[i]);
		}
		return p;
	}

	/** Get the bottom button of a type OK, CANCEL or CLOSE, null if it is not shown. */
	public Button getButton(int type) {
		for (int i = 0; i < BUTTON.length; i++)
			if (BUTTON[i] == type)
				return m_button[i];
		return null;
	}

	/** Get the action the user closed the dialog with: OK, CANCEL or CLOSE, 0 while open. */
	public int getUserAction() {
		return m_userAction;
	}

	/** Show the dialog, forgetting an earlier user action; setVisible(true) comes here too. */
	public void show() {
		// A reused dialog would otherwise report the choice of its previous showing.
		m_userAction = 0;
		super.show();
	}

	/** Record the pressed bottom button, tell the listeners and close the dialog. */
	public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < BUTTON.length; i++) {
			// Entries of buttons not shown are null and simply never match.
			if (e.getSource() != m_button[i])
				continue;
			// Recorded before the listeners run, so they can already read getUserAction.
			m_userAction = BUTTON[i];
			ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, m_button[i].getLabel());
			for (int j = 0; j < m_listener.size(); j++)
				((ActionListener) m_listener.elementAt(j)).actionPerformed(ev);
			close();
		}
	}

	/** Hide and release the dialog. */
	protected void close() {
		super.setVisible(false);
		dispose();
	}
}
