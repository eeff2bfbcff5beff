package jv.viewer;

import java.awt.CheckboxMenuItem;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import jv.object.PsConfig;
import jv.project.PvDisplayIf;

/**
 * Menu bar of the viewer, shown in the main frame, the control window and each display frame.
 * Menu items carry the dialog and panel numbers of PvViewer; whole menus are switched on and off
 * by the ids that PvViewer.setEnabledMenu uses.
 */
public final class PvControlMenu extends MenuBar implements ActionListener, ItemListener {

	/** Viewer that executes the menu commands. */
	protected PvViewer			m_viewer;
	/** Frame which holds this menu bar. */
	protected Frame				m_frame;
	/** File menu. */
	public Menu					m_mFile;
	/** Item that closes the frame of this menu bar, removed in the main frame. */
	public MenuItem				m_mFile_Close;
	/** Method menu of the current geometry. */
	public Menu					m_mMethod;
	/** Menu of registered displays, filled when it is opened. */
	protected Menu				m_mDisplays;
	/** Menu items and menus, each with the id used in setEnabledMenu. */
	protected Hashtable			m_menus = new Hashtable();
	/** Command of each item. */
	protected Hashtable			m_command = new Hashtable();

	/**
	 * Build the menu bar of the given viewer for the given frame.
	 */
	public PvControlMenu(PvViewer viewer, Frame frame) {
		m_viewer	= viewer;
		m_frame		= frame;

		m_mFile = new Menu(PsConfig.getMessage(34400));
		add(m_mFile);
		addItem(m_mFile, PsConfig.getMessage(34401), "d39", 0);
		// In an application this item opens dialog 42, otherwise dialog 41 like the next item.
		addItem(m_mFile, PsConfig.getMessage(34402), PsConfig.isApplication() ? "d42" : "d41", 0);
		addItem(m_mFile, PsConfig.getMessage(34403), "d41", 0);
		addItem(m_mFile, PsConfig.getMessage(34404), "d412", 0);
		Menu save = addMenu(m_mFile, PsConfig.getMessage(34405), 22);
		String[] format = {"byu", "fe", "jvx", "mgs", "mpl", "obj", "off", "stl", "wrl"};
		for (int i=0; i<format.length; i++)
			addItem(save, format[i].toUpperCase(), "d"+(43+i), 0);
		addItem(save, PsConfig.getMessage(34406), "d59", 0);
		addItem(save, PsConfig.getMessage(34407), "d60", 0);
		Menu image = addMenu(m_mFile, PsConfig.getMessage(24319), 0);
		addItem(image, "GIF", "d52", 0);
		addItem(image, PsConfig.getMessage(34408), "d53", 0);
		addItem(image, "PPM", "d54", 0);
		addItem(image, PsConfig.getMessage(34409), "d55", 0);
		addItem(image, "EPS", "d57", 0);
		addItem(image, "PostScript", "d58", 0);
		addItem(m_mFile, PsConfig.getMessage(34410), "d70", 0);
		Menu serial = addMenu(m_mFile, PsConfig.getMessage(24321), 0);
		// The number after "s" is a message number; serialize receives the message text, not the
		// number.
		addItem(serial, PsConfig.getMessage(21147), "s21147", 0);
		addItem(serial, PsConfig.getMessage(21121), "s21121", 0);
		addItem(serial, PsConfig.getMessage(21120), "s21120", 0);
		addItem(serial, PsConfig.getMessage(21146), "s21146", 0);
		addItem(m_mFile, PsConfig.getMessage(34411), "deserialize", 0);
		m_mFile.addSeparator();
		// Kept in a field so the main frame can remove this item.
		m_mFile_Close = addItem(m_mFile, PsConfig.getMessage(10003), "close", 0);
		addItem(m_mFile, PsConfig.getMessage(21153), "exit", 0);

		Menu project = new Menu(PsConfig.getMessage(21120));
		add(project);
		addItem(project, PsConfig.getMessage(34412), "d37", 100);
		addItem(project, PsConfig.getMessage(34413), "p10", 21);
		addItem(project, PsConfig.getMessage(15013), "d33", 40);

		Menu inspector = new Menu(PsConfig.getMessage(34414));
		add(inspector);
		addItem(inspector, PsConfig.getMessage(21048), "p12", 220);
		addItem(inspector, PsConfig.getMessage(34415), "p13", 221);
		addItem(inspector, PsConfig.getMessage(21054), "p14", 222);
		addItem(inspector, PsConfig.getMessage(34416), "p15", 223);
		addItem(inspector, PsConfig.getMessage(34417), "p17", 224);
		addItem(inspector, PsConfig.getMessage(34418), "p16", 225);
		inspector.addSeparator();
		addItem(inspector, PsConfig.getMessage(24320), "p21", 26);
		addItem(inspector, PsConfig.getMessage(24238), "p20", 25);
		addItem(inspector, PsConfig.getMessage(34419), "p18", 23);
		addItem(inspector, PsConfig.getMessage(24271), "p19", 24);
		addItem(inspector, PsConfig.getMessage(34420), "p22", 241);
		addItem(inspector, PsConfig.getMessage(34421), "p23", 242);
		addItem(inspector, PsConfig.getMessage(34422), "p24", 243);
		// Project selection and geometry panels wait until PvViewer finds them available.
		setEnabledMenu(100, false);
		for (int i=220; i<=225; i++)
			setEnabledMenu(i, false);

		m_mMethod = new Menu(PsConfig.getMessage(34423));
		add(m_mMethod);
		// The method menu is a top-level menu, so it is registered here directly instead of
		// through addMenu.
		m_menus.put(new Integer(3), m_mMethod);

		Menu window = new Menu(PsConfig.getMessage(34424));
		add(window);
		addItem(window, PsConfig.getMessage(34425), "d34", 0);
		addItem(window, PsConfig.getMessage(34426), "d35", 0);
		window.addSeparator();
		addItem(window, PsConfig.getMessage(21189), "newDisplay", 0);
		m_mDisplays = addMenu(window, PsConfig.getMessage(34427), 0);
		// m_mDisplays must exist before this call, and m_viewer must be set.
		fillDisplays();
		addItem(window, PsConfig.getMessage(34428), "removeDisplay", 0);
		Menu language = addMenu(window, PsConfig.getMessage(34429), 0);
		addItem(language, PsConfig.getMessage(34430), "lang:en", 0);
		addItem(language, PsConfig.getMessage(34431), "lang:de", 0);

		Menu help = new Menu(PsConfig.getMessage(24314));
		setHelpMenu(help);
		addItem(help, PsConfig.getMessage(24314), "d36", 0);
		addItem(help, PsConfig.getMessage(24318), "d30", 0);
		addItem(help, PsConfig.getMessage(34432), "d31", 0);
		addItem(help, PsConfig.getMessage(34433), "d32", 0);
		addItem(help, PsConfig.getMessage(34434), "d29", 0);
	}

	/** Add a submenu, registered under the given id when it is not 0. */
	private Menu addMenu(Menu parent, String label, int id) {
		Menu menu = new Menu(label);
		parent.add(menu);
		// Id 0 means unregistered, so any number of menus can use it.
		if (id != 0)
			m_menus.put(new Integer(id), menu);
		return menu;
	}

	/** Add an item with its command, registered under the given id when it is not 0. */
	private MenuItem addItem(Menu parent, String label, String command, int id) {
		MenuItem item = new MenuItem(label);
		item.addActionListener(this);
		parent.add(item);
		m_command.put(item, command);
		if (id != 0)
			m_menus.put(new Integer(id), item);
		return item;
	}

	/**
	 * Enable or disable the menu or item of the given id. PvViewer.selectDisplay switches
	 * the display panels (23 is the light panel), then the display list is filled anew.
	 */
	public void setEnabledMenu(int index, boolean enable) {
		// Menu extends MenuItem, so menus and items share the table; Integer keys compare by
		// value, and an unknown id does nothing.
		MenuItem item = (MenuItem)m_menus.get(new Integer(index));
		if (item != null)
			item.setEnabled(enable);
		if (index == 23)
			fillDisplays();
	}

	/** Check if the menu or item of the given id exists and is enabled. */
	public boolean isMenuEnabled(int index) {
		MenuItem item = (MenuItem)m_menus.get(new Integer(index));
		return item != null && item.isEnabled();
	}

	/** Fill the display menu with one check item for each display of the viewer. */
	private void fillDisplays() {
		m_mDisplays.removeAll();
		PvDisplayIf[] disp = m_viewer.getDisplays();
		for (int i=0; disp!=null && i<disp.length; i++) {
			// The check mark shows the current display of the viewer.
			CheckboxMenuItem item = new CheckboxMenuItem(disp[i].getName(), disp[i] == m_viewer.getDisplay());
			item.addItemListener(this);
			m_mDisplays.add(item);
		}
	}

	/** Select the display chosen in the display menu. */
	public void itemStateChanged(ItemEvent event) {
		PvDisplayIf[] disp = m_viewer.getDisplays();
		// Items were added in display order, so item i stands for display i; both bounds guard a
		// list that changed since the menu was filled.
		for (int i=0; disp!=null && i<disp.length && i<m_mDisplays.getItemCount(); i++)
			if (m_mDisplays.getItem(i) == event.getSource())
				m_viewer.selectDisplay(disp[i]);
		// Refilling resets the check marks, which AWT toggles on each click, also on a click on
		// the display already checked.
		fillDisplays();
	}

	/** Execute the command of a menu item. */
	public void actionPerformed(ActionEvent event) {
		// Only items built by addItem have a command; events from any other source are ignored.
		String command = (String)m_command.get(event.getSource());
		if (command == null || command.length() == 0)
			return;
		// Tested before the "d" prefix, which "deserialize" also starts with.
		if (command.equals("deserialize")) {
			m_viewer.deserialize();
		} else if (command.startsWith("d")) {
			// Every other command starting with "d" must be followed by a number, or parseInt
			// throws.
			m_viewer.showDialog(Integer.parseInt(command.substring(1)));
		} else if (command.startsWith("p")) {
			m_viewer.showPanel(Integer.parseInt(command.substring(1)));
			// Then opens dialog 34, which the first item of the Window menu opens as well.
			m_viewer.showDialog(34);
		} else if (command.startsWith("s")) {
			m_viewer.serialize(PsConfig.getMessage(Integer.parseInt(command.substring(1))));
		} else if (command.startsWith("lang:")) {
			m_viewer.setLanguage(command.substring(5));
		} else if (command.equals("newDisplay")) {
			m_viewer.newDisplay();
		} else if (command.equals("removeDisplay")) {
			// A display in a window of its own goes with its window, the main window stays.
			PvDisplayIf disp = m_viewer.getSelectedDisplay();
			Frame frame = disp == null ? null : disp.getFrame();
			if (frame != null && frame != m_viewer.getFrame() && m_viewer.hasFrame(frame))
				m_viewer.windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			else
				m_viewer.removeDisplay(disp);
		} else if (command.equals("close")) {
			// Closing goes through windowClosing with the event AWT sends for the close box, so
			// both ways behave alike.
			m_viewer.windowClosing(new WindowEvent(m_frame, WindowEvent.WINDOW_CLOSING));
		} else if (command.equals("exit")) {
			m_viewer.destroy();
		}
	}
}
