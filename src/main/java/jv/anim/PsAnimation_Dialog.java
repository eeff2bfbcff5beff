package jv.anim;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import jv.object.PsConfig;
import jv.object.PsDialog;

/**
 * Panel of an animation: shows its time on a slider and has buttons to play, stop,
 * step by the small increment and, with keys enabled, jump to the previous or next key.
 */
public class PsAnimation_Dialog extends PsDialog implements AdjustmentListener {
	/** Number of slider positions over the time interval. */
	private static final int STEPS = 1000;
	/** Animation shown. */
	protected PsAnimation m_anim;
	/** Label with the current time. */
	protected Label m_lTime;
	/** Slider of the time. */
	protected Scrollbar m_sTime;
	/** Buttons to step back, play or stop, step forward, go to previous and next key. */
	protected Button m_bBack, m_bPlay, m_bForward, m_bPrevKey, m_bNextKey;

	/** Create the panel of an animation. */
	public PsAnimation_Dialog(Frame frame, PsAnimation anim) {
		// Not modal, so the geometry stays usable while the animation plays.
		super(frame, anim.getName(), false);
		m_anim = anim;
		setLayout(new BorderLayout());
		Panel north = new Panel(new BorderLayout());
		m_lTime = new Label();
		north.add(m_lTime, BorderLayout.NORTH);
		// The thumb takes one step of the range, so the slider reaches STEPS, the maximum time.
		m_sTime = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, STEPS+1);
		m_sTime.addAdjustmentListener(this);
		north.add(m_sTime, BorderLayout.SOUTH);
		add(north, BorderLayout.NORTH);
		Panel buttons = new Panel();
		m_bPrevKey = addButton(buttons, "|<");
		m_bBack = addButton(buttons, "<");
		m_bPlay = addButton(buttons, PsConfig.getMessage(34435));
		m_bForward = addButton(buttons, ">");
		m_bNextKey = addButton(buttons, ">|");
		add(buttons, BorderLayout.CENTER);
		add(getBottomButtons(CLOSE), BorderLayout.SOUTH);
		update(anim);
		pack();
	}
	/** Make a button listened to by this dialog and add it to the panel. */
	private Button addButton(Panel panel, String label) {
		Button b = new Button(label);
		b.addActionListener(this);
		panel.add(b);
		return b;
	}

	/** Show the time and state of the animation when it tells a change. */
	public boolean update(Object event) {
		if (event != m_anim)
			return super.update(event);
		// The slider position is STEPS*(time-min)/range: interval 0 to 100, time 25 gives 250. The
		// interval must not be empty.
		double range = m_anim.getMaxTime()-m_anim.getMinTime();
		m_lTime.setText(PsConfig.getMessage(34436)+": "+m_anim.getTime());
		// A programmatic setValue fires no adjustment event, so this does not call setTime again.
		m_sTime.setValue((int)Math.round(STEPS*(m_anim.getTime()-m_anim.getMinTime())/range));
		// Increments in slider steps, kept within 1 and STEPS: a page increment of 10 over a range
		// of 100 gives 100 steps.
		m_sTime.setBlockIncrement((int)Math.min(STEPS, Math.max(1, STEPS*m_anim.getTimePageIncr()/range)));
		m_sTime.setUnitIncrement((int)Math.min(STEPS, Math.max(1, STEPS*m_anim.getTimeLineIncr()/range)));
		m_bPlay.setLabel(PsConfig.getMessage(m_anim.isRunning() ? 31021 : 34435));
		// The key buttons are shown only with keys enabled.
		m_bPrevKey.setVisible(m_anim.isEnabledKeys());
		m_bNextKey.setVisible(m_anim.isEnabledKeys());
		return true;
	}

	/** Set the time from the slider. */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// Positions give times in steps of range/STEPS, e.g. 0.1 for a range of 100, so the slider
		// cannot reach times between them.
		m_anim.setTime(m_anim.getMinTime()+(m_anim.getMaxTime()-m_anim.getMinTime())*m_sTime.getValue()/STEPS);
	}
	/** Handle the buttons of the animation, the bottom buttons as any dialog. */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		double time = m_anim.getTime();
		if (src == m_bPlay) {
			if (m_anim.isRunning())
				m_anim.stop();
			else
				m_anim.start();
		} else if (src == m_bBack) {
			// The step buttons stop at the ends of the interval, while playing wraps from the
			// maximum to the minimum.
			m_anim.setTime(Math.max(m_anim.getMinTime(), time-m_anim.getTimeLineIncr()));
		} else if (src == m_bForward) {
			m_anim.setTime(Math.min(m_anim.getMaxTime(), time+m_anim.getTimeLineIncr()));
		} else if (src == m_bPrevKey) {
			// Without a key before or after, getKeyTime gives the time itself, so the button
			// leaves the time unchanged.
			m_anim.setTime(m_anim.getKeyTime(time, false));
		} else if (src == m_bNextKey) {
			m_anim.setTime(m_anim.getKeyTime(time, true));
		} else {
			super.actionPerformed(e);
		}
	}
}
