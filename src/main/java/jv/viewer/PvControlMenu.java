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

		m_mFile = new Menu("File");
		add(m_mFile);
		addItem(m_mFile, "New Geometry...", "d39", 0);
		addItem(m_mFile, "Open...", PsConfig.isApplication() ? "d42" : "d41", 0);
		addItem(m_mFile, "Import Model...", "d41", 0);
		addItem(m_mFile, "Open Display Options...", "d412", 0);
		Menu save = addMenu(m_mFile, "Save As", 22);
		String[] format = {"byu", "fe", "jvx", "mgs", "mpl", "obj", "off", "stl", "wrl"};
		for (int i=0; i<format.length; i++)
			addItem(save, format[i].toUpperCase(), "d"+(43+i), 0);
		addItem(save, "Display Options (jvd)", "d59", 0);
		addItem(save, "Html Page", "d60", 0);
		Menu image = addMenu(m_mFile, "Export Image", 0);
		addItem(image, "GIF", "d52", 0);
		addItem(image, "GIF Sequence", "d53", 0);
		addItem(image, "PPM", "d54", 0);
		addItem(image, "PPM Sequence", "d55", 0);
		addItem(image, "EPS", "d57", 0);
		addItem(image, "PostScript", "d58", 0);
		addItem(m_mFile, "Print...", "d70", 0);
		Menu serial = addMenu(m_mFile, "Serialize", 0);
		addItem(serial, PsConfig.getMessage(21147), "s21147", 0);
		addItem(serial, PsConfig.getMessage(21121), "s21121", 0);
		addItem(serial, PsConfig.getMessage(21120), "s21120", 0);
		addItem(serial, PsConfig.getMessage(21146), "s21146", 0);
		addItem(m_mFile, "Deserialize...", "deserialize", 0);
		m_mFile.addSeparator();
		m_mFile_Close = addItem(m_mFile, "Close", "close", 0);
		addItem(m_mFile, "Exit", "exit", 0);

		Menu project = new Menu("Project");
		add(project);
		addItem(project, "Select Project...", "d37", 100);
		addItem(project, "Project Panel", "p10", 21);
		addItem(project, "Animation", "d33", 40);

		Menu inspector = new Menu("Inspector");
		add(inspector);
		addItem(inspector, "Info", "p12", 220);
		addItem(inspector, "Material", "p13", 221);
		addItem(inspector, "Texture", "p14", 222);
		addItem(inspector, "Vector", "p15", 223);
		addItem(inspector, "Label", "p17", 224);
		addItem(inspector, "Config", "p16", 225);
		inspector.addSeparator();
		addItem(inspector, "Display", "p21", 26);
		addItem(inspector, "Camera", "p20", 25);
		addItem(inspector, "Light", "p18", 23);
		addItem(inspector, "Axes", "p19", 24);
		addItem(inspector, "X-Axis", "p22", 241);
		addItem(inspector, "Y-Axis", "p23", 242);
		addItem(inspector, "Z-Axis", "p24", 243);
		// Project selection and geometry panels wait until PvViewer finds them available.
		setEnabledMenu(100, false);
		for (int i=220; i<=225; i++)
			setEnabledMenu(i, false);

		m_mMethod = new Menu("Method");
		add(m_mMethod);
		m_menus.put(new Integer(3), m_mMethod);

		Menu window = new Menu("Window");
		add(window);
		addItem(window, "Control Window", "d34", 0);
		addItem(window, "Console", "d35", 0);
		window.addSeparator();
		addItem(window, "New Display", "newDisplay", 0);
		m_mDisplays = addMenu(window, "Select Display", 0);
		fillDisplays();
		addItem(window, "Remove Display", "removeDisplay", 0);
		Menu language = addMenu(window, "Language", 0);
		addItem(language, "English", "lang:en", 0);
		addItem(language, "Deutsch", "lang:de", 0);

		Menu help = new Menu("Help");
		setHelpMenu(help);
		addItem(help, "Help", "d36", 0);
		addItem(help, "About", "d30", 0);
		addItem(help, "About the Viewer", "d31", 0);
		addItem(help, "Applet Info", "d32", 0);
		addItem(help, "License", "d29", 0);
	}

	/** Add a submenu, registered under the given id when it is not 0. */
	private Menu addMenu(Menu parent, String label, int id) {
		Menu menu = new Menu(label);
		parent.add(menu);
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
			CheckboxMenuItem item = new CheckboxMenuItem(disp[i].getName(), disp[i] == m_viewer.getDisplay());
			item.addItemListener(this);
			m_mDisplays.add(item);
		}
	}

	/** Select the display chosen in the display menu. */
	public void itemStateChanged(ItemEvent event) {
		String name = ((CheckboxMenuItem)event.getSource()).getLabel();
		PvDisplayIf[] disp = m_viewer.getDisplays();
		for (int i=0; disp!=null && i<disp.length; i++)
			if (name.equals(disp[i].getName()))
				m_viewer.selectDisplay(disp[i]);
		fillDisplays();
	}

	/** Execute the command of a menu item. */
	public void actionPerformed(ActionEvent event) {
		String command = (String)m_command.get(event.getSource());
		if (command == null || command.length() == 0)
			return;
		if (command.equals("deserialize")) {
			m_viewer.deserialize();
		} else if (command.startsWith("d")) {
			m_viewer.showDialog(Integer.parseInt(command.substring(1)));
		} else if (command.startsWith("p")) {
			m_viewer.showPanel(Integer.parseInt(command.substring(1)));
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
			m_viewer.windowClosing(new WindowEvent(m_frame, WindowEvent.WINDOW_CLOSING));
		} else if (command.equals("exit")) {
			m_viewer.destroy();
		}
	}
}
