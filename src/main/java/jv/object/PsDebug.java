package jv.object;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.TextArea;

/**
 * Messages, warnings and errors of the program: printed to the standard streams
 * and collected in a console window, which the viewer shows on request.
 */
public final class PsDebug {
	/** Debug mode, set by the system property Debug=true. */
	private static final boolean m_bDebug = Boolean.getBoolean("Debug");
	/** Notify mode, printing more information, set by the system property Notify=true. */
	private static final boolean m_bNotify = Boolean.getBoolean("Notify");
	/** All text written so far, shown in the console. */
	private static final StringBuffer m_log = new StringBuffer();
	/** Console window, null until requested. */
	private static PsDialog m_console;
	/** Text area of the console. */
	private static TextArea m_consoleText;

	private PsDebug() {}

	/** Check whether debug mode is on. */
	public static boolean isDebug() {
		return m_bDebug;
	}
	/** Check whether notify mode is on. */
	public static boolean isNotify() {
		return m_bNotify;
	}

	/** Write a message. */
	public static void message(String msg) {
		message(msg, false);
	}
	/** Write a message; if bShowConsole is set, also show the console window. */
	public static void message(String msg, boolean bShowConsole) {
		// Messages go to the standard output, not to the error stream used for warnings and
		// errors.
		System.out.println(msg);
		log(msg);
		// A headless environment cannot create windows, so there the message is only written.
		if (bShowConsole && !GraphicsEnvironment.isHeadless())
			getConsole().setVisible(true);
	}
	/** Write a warning. */
	public static void warning(String msg) {
		warning(msg, null);
	}
	/** Write a warning with its sender or its cause, e.g. an exception. */
	public static void warning(String msg, Object source) {
		write("Warning: ", msg, source);
	}
	/** Write an error. */
	public static void error(String msg) {
		error(msg, null);
	}
	/** Write an error with its sender or its cause. */
	public static void error(String msg, Object source) {
		write("Error: ", msg, source);
	}
	/** Report that memory ran out, and free what can be freed. */
	public static void outOfMemory(OutOfMemoryError e) {
		error("out of memory", e);
		PsConfig.runGC();
	}
	/** Show a status line: in the applet's status bar, else in the console. */
	public static void showStatus(String msg) {
		// In an application the status goes only to the console text, not to a stream.
		if (PsConfig.getApplet() != null)
			PsConfig.getApplet().showStatus(msg);
		else
			log(msg);
	}

	/** Write a warning or error to the error stream and the console. */
	private static void write(String kind, String msg, Object source) {
		String text = kind + msg;
		// A Throwable is shown by its text, any other source by its class name, e.g. "Warning:
		// missing integer" then a line "in jv.number.PuInteger_IP".
		if (source instanceof Throwable)
			text += "\n\t" + source;
		else if (source != null)
			text += "\n\tin " + source.getClass().getName();
		System.err.println(text);
		log(text);
	}
	/** Add a line to the console text. */
	private static synchronized void log(String msg) {
		// All text is kept even before a console exists, so a console made later shows earlier
		// messages too.
		m_log.append(msg).append('\n');
		if (m_consoleText != null)
			m_consoleText.append(msg + "\n");
	}

	/** Check whether the console window exists. */
	public static boolean hasConsole() {
		return m_console != null;
	}
	/** Get the console window showing all messages so far, created on first request. */
	public static synchronized PsDialog getConsole() {
		// The console is created on first request and filled with the whole log so far.
		if (m_console == null) {
			m_console = new PsDialog(PsConfig.getFrame(), PsConfig.getProgram() + ": " + PsConfig.getMessage(34426), false);
			m_consoleText = new TextArea(m_log.toString(), 20, 80);
			m_consoleText.setEditable(false);
			m_console.add(m_consoleText, BorderLayout.CENTER);
			m_console.add(m_console.getBottomButtons(PsDialog.CLOSE), BorderLayout.SOUTH);
			m_console.pack();
		}
		return m_console;
	}
	/** Remove the console window. */
	public static synchronized void disposeConsole() {
		if (m_console == null)
			return;
		m_console.dispose();
		// Clearing both fields stops log from appending to the disposed text area, and the next
		// getConsole builds a new console.
		m_console = null;
		m_consoleText = null;
	}
}
