package jv.anim;

import java.util.Vector;

import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsObject;

/**
 * Animation: a time running through an interval, told to all time listeners (e.g.
 * keyframes). It plays in its own thread, stepping by the line increment, and
 * starts again at the minimum after passing the maximum. Its panel is a dialog
 * to play, stop and step it.
 */
public class PsAnimation extends PsObject implements Runnable {
	/** Listeners told about each new time. */
	protected Vector m_listener = new Vector();
	/** Current time. */
	protected double m_time;
	/** Time interval. */
	protected double m_minTime = 0., m_maxTime = 100.;
	/** Small step of the time, used while playing and by the step buttons. */
	protected double m_lineIncr = 1.;
	/** Large step of the time, e.g. between exported frames. */
	protected double m_pageIncr = 10.;
	/** Whether the key times of keyframe listeners are offered as stops. */
	protected boolean m_bEnabledKeys;
	/** Milliseconds between two steps while playing. */
	protected int m_delay = 100;
	/** Thread which plays the animation, null while stopped. */
	protected transient Thread m_thread;
	/** Panel of this animation, made on first request. */
	protected transient PsAnimation_Dialog m_dialog;

	/** Add a listener told about each new time, and make this its animation. */
	public void addTimeListener(PsTimeListenerIf listener) {
		m_listener.addElement(listener);
		// The listener learns its animation here, so a keyframe can later find it through
		// getAnimation.
		listener.setAnimation(this);
	}
	/** Enable to step from key to key through the key times of keyframe listeners. */
	public void enableKeys(boolean flag) {
		m_bEnabledKeys = flag;
		if (m_dialog != null)
			m_dialog.update(this);
	}
	/** Check whether stepping from key to key is enabled. */
	public boolean isEnabledKeys() {
		return m_bEnabledKeys;
	}
	/**
	 * Get the nearest key time of all keyframe listeners after the given time
	 * (bNext) or before it; the time itself if there is none.
	 */
	public double getKeyTime(double time, boolean bNext) {
		double res = time;
		boolean found = false;
		for (int i=0; i<m_listener.size(); i++) {
			if (!(m_listener.elementAt(i) instanceof PsKeyframe))
				continue;
			PsKeyframe key = (PsKeyframe)m_listener.elementAt(i);
			for (int j=0; j<key.getNumKeys(); j++) {
				double t = key.getKeyTime(j);
				// A key counts only if strictly after (or before) the time and nearer than the
				// best so far; found lets the first one in even though res starts at time. Keys 0,
				// 10, 20: time 10 gives 20 next and 0 previous; time 25 gives 25 next.
				if ((bNext ? t > time : t < time) && (!found || (bNext ? t < res : t > res))) {
					res = t;
					found = true;
				}
			}
		}
		return res;
	}

	/** Get the panel to control this animation. */
	public PsDialog getAnimationPanel() {
		if (m_dialog == null)
			m_dialog = new PsAnimation_Dialog(PsConfig.getFrame(), this);
		return m_dialog;
	}

	/** Get the current time. */
	public double getTime() {
		return m_time;
	}
	/** Set the current time and tell it to all listeners and to the panel. */
	public void setTime(double time) {
		m_time = time;
		for (int i=0; i<m_listener.size(); i++)
			((PsTimeListenerIf)m_listener.elementAt(i)).setTime(time);
		if (m_dialog != null)
			m_dialog.update(this);
	}
	/** Get the start of the time interval. */
	public double getMinTime() {
		return m_minTime;
	}
	/** Get the end of the time interval. */
	public double getMaxTime() {
		return m_maxTime;
	}
	/** Get the small step of the time. */
	public double getTimeLineIncr() {
		return m_lineIncr;
	}
	/** Get the large step of the time. */
	public double getTimePageIncr() {
		return m_pageIncr;
	}
	/** Set the time interval and the small and large steps of the time. */
	public void setTimeInterval(int min, int max, double lineIncr, double pageIncr) {
		m_minTime = min;
		m_maxTime = max;
		m_lineIncr = lineIncr;
		m_pageIncr = pageIncr;
		if (m_dialog != null)
			m_dialog.update(this);
	}

	/** Check whether the animation is playing. */
	public boolean isRunning() {
		return m_thread != null;
	}
	/** Start playing in a new thread. */
	public void start() {
		// At most one playing thread: a second start while playing does nothing.
		if (m_thread != null)
			return;
		m_thread = new Thread(this, "Animation");
		// Daemon, so a playing animation does not keep the VM alive.
		m_thread.setDaemon(true);
		m_thread.start();
		if (m_dialog != null)
			m_dialog.update(this);
	}
	/** Stop playing; returns when the playing thread has ended. */
	public void stop() {
		Thread thread = m_thread;
		// Cleared before the interrupt, so the run loop ends even if the thread is not asleep
		// then. If stop is called from the playing thread itself, e.g. by a listener in setTime,
		// it is not joined, as joining itself would never return.
		m_thread = null;
		if (thread != null && thread != Thread.currentThread()) {
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
				// Keeps the caller's interrupt status.
				Thread.currentThread().interrupt();
			}
		}
		if (m_dialog != null)
			m_dialog.update(this);
	}
	/** Play: step the time until stopped, from the maximum back to the minimum. */
	public void run() {
		// Runs only while this thread is the current one, so it ends after stop or after a new
		// start replaced it.
		while (m_thread == Thread.currentThread()) {
			// A step past the maximum stops at it, so the last key is shown before the restart.
			double time = m_time+m_lineIncr;
			// The tolerance, relative to the step, counts a time just below the maximum through
			// rounding as at it. Interval 0 to 100, step 30: 30, 60, 90, 100, 0, 30.
			if (m_time >= m_maxTime-1.e-9*m_lineIncr)
				time = m_minTime;
			else if (time > m_maxTime)
				time = m_maxTime;
			setTime(time);
			try {
				Thread.sleep(m_delay);
			} catch (InterruptedException e) {
				// The interrupt sent by stop ends playing.
				return;
			}
		}
	}
}
