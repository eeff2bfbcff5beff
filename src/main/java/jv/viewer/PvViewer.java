package jv.viewer;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MenuBar;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import jv.anim.PsAnimation;
import jv.anim.PsKeyframe;
import jv.anim.PsTimeListenerIf;
import jv.loader.PSGr;
import jv.loader.PgFileDialog;
import jv.loader.PgLoader;
import jv.loader.PjImportModel;
import jv.loader.PjImportModel_Dialog;
import jv.loader.PsCategoryList_IP;
import jv.loader.PsXmlLoader;
import jv.loader.PvDisplayOption;
import jv.number.PdColor;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsMainFrame;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.object.PsUtil;
import jv.objectGui.PsMultiLineLabel;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PjWorkshopIf;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsJavaView;
import jv.rsrc.PsJavaView_IP;
import jv.rsrc.PsLicense;
import jv.vecmath.PdVector;

/**
 * class PvViewer serves as a container for the workshop components like display, control panel, model loader,
 * etc.
 */
public final class PvViewer extends PsObject implements PvViewerIf,
			ActionListener, KeyListener, WindowListener, Serializable {

	///////////////////////////////////////////////////////////////////////
	//	instance variables
	///////////////////////////////////////////////////////////////////////

	/**
	  * JavaView program author/developer info.
	 */
	protected PsAuthorInfo		m_jvAuthor;

	/**
	  * JavaView program resource.
	 */
	protected PsJavaView		m_jvRsrc;

	/**
	  * JavaView license.
	 */
	protected PsLicense			m_jvLic;

	/**
 	  * applet of the viewer (if viewer used in applet mode).
	 */
	protected Applet			m_applet;

	/**
	  * frame of the viewer (if viewer used as an application).
	 */
	protected Frame				m_frame;

	/**
	  * parameter list (if viewer used in applet mode).
	 */
	protected String[][]		m_parm;

	/**
	  * vector of PvDisplayIf(s) handled by viewer.
	 */
	protected Vector 			m_displayVector;

	/**
	  * main display of the viewer.
	  * The main display is selected at the very beginning and remains the same except that it can be deleted.
	 */
	protected PvDisplayIf		m_mainDisplay;

	/**
	  * currently active display of the viewer.
	  * The display where modifications are done and which is current copied, etc.
	 */
	protected PvDisplayIf		m_display;

	/**
	  * control panel.
	 */
	protected PvControl	 		m_control;

	/**
	  * menu bars.
	  * Vector that contains one menu bar for each frame of the viewer. All menu bars concerned are collected 
	  * in this vector to enable and disable them simultaneously.
	 */
	protected Vector 			m_menuBars = new Vector();

	/**
	  * Help dialog panel.
	 */
	protected transient Dialog 	m_help;

	/**
	  * name of the directory of the last serialized object (if any).
	 */
	protected String			m_serialDirName = null; 

	/**
	  * geometry category hashtable.
	 */
	protected Hashtable	 		m_geometryCategory;

	/**
	  * geometry class hashtable.
	 */
	protected Hashtable	 		m_geometryClass;

	/**
	  * project category hashtable.
	 */
	protected Hashtable	 		m_projectCategory;

	/**
	  * List of projects visible in project menu.
	 */
	protected Hashtable	 		m_projectList;

	/**
	  * project class hashtable.
	 */
	protected Hashtable			m_projectClass;

	/**
	  * hashtable of projects and their parameters.
	 */
	protected Hashtable			m_projectParms;

	/**
	  * currently active project.
	  * The current project governs a sets of creator/destroyer calls for selection of geometries.
	 */
	protected PjProject			m_currentProject;

	/**
	  * geometry currently selected in control panel or edit/display menu.
	  * The current geometry is the one created last or the one selected for editing in control panel or menu.
	 */
	protected PgGeometryIf		m_currentGeometry;

	/**
	  * panel which control panel should show, but did not yet.
	  * Indicates preferred panel selection for displaying, for example for geometry fillin if control panel 
	  * has been created yet.
	 */
	private int 				m_showPanel = 21;

	/**
	  * flag if a dialog is currently being shown.
	  */ 
	private boolean				m_bShowingDialog = false;

	/**
	  * started flag.
	  * State that this viewer is running.
	  */
	private boolean				m_bStarted = false;

	/**
	  * vector with frames associated with this viewer. 
	 */
    protected Vector			m_frameVector;

	/**
	  * Static flag if base archive jvx.jar is available.
	 */
	protected static boolean	m_bHasArchiveJvx = false;

	/**
	  * Dialog of the Platonic geometry wizard.
	 */
	private PsDialog 			wsDialogPlatonic = null;

	/**
	  * Geometry created by the Platonic wizard.
	 */
	private PgGeometryIf 		wsGeometry       = null;

	/**
	  * Flag set to true when the viewer is embedded in another application.
	 */
	private boolean				m_bEmbedded = false;

	/** 
	  * Flag to enable shift key modifier particular for File>Open... .
	  */
	private boolean				m_bShiftDown = false;

	///////////////////////////////////////////////////////////////////////
	//	methods
	///////////////////////////////////////////////////////////////////////

	public boolean showDialog(int index) {

		// Declare variables.
		PgFileDialog 	filedial = null;
		String 			fullname = null;

		// get some defaults.
		int[] info        = PsJavaView.getWindowSize(2);
		// Holds the default parent bounds. These are replaced below by the control panel bounds
		// while it is showing, so dialogs follow the control panel.
		int[] parent      = PsJavaView.getWindowSize(1);
		int[] debug       = PsJavaView.getWindowSize(4);
		int[] history     = PsJavaView.getWindowSize(6);

		// Get new location.
		Point location;
		if(m_control != null && m_control.isShowing()) {
			location = m_control.getLocation();
			parent[0] = location.x;
			parent[1] = location.y;
			Dimension dim = m_control.getSize();
			parent[2] = dim.width;
			parent[3] = dim.height;
		} else {
			location = new Point(parent[0], parent[1]);
		}
		// While this flag is true, windowActivated ignores frame activations, so a dialog that
		// opens or closes does not switch the current display. Every return path in this method
		// clears the flag again.
		m_bShowingDialog = true;

		switch(index) {
		case 29:

			// Use a copy of license panel.
			if(m_jvLic == null)
				m_jvLic = new PsLicense();
			m_jvLic.showInfoPanel();
			break;

		case 30: {
			PsJavaView_IP about = (PsJavaView_IP)m_jvRsrc.getInfoPanel();

			about.setParent(m_jvRsrc);
			about.update(m_jvRsrc);

			PsDialog dial = new PsDialog(PsConfig.getFrame(), about.getDialogTitle(), true);

			dial.addActionListener(about);

			dial.setLayout(new BorderLayout());

			dial.add(about, BorderLayout.CENTER);

			dial.add(dial.getBottomButtons(about.getDialogButtons()), BorderLayout.SOUTH);

			dial.setLocation(location.x + parent[0] + 20, location.y + parent[1] + 20);
			dial.setSize(about.getDialogSize());

			dial.validate();
			dial.setVisible(true);
			break;
		}

		case 31: {
			Dialog aboutDial = getAboutDialog();

			aboutDial.setLocation(location.x + info[0], location.y + info[1]);
			aboutDial.setSize(info[2], info[3]);
			aboutDial.validate();

			aboutDial.setModal(true);
			aboutDial.setVisible(true);
			break;
		}

		case 32: {
			Dialog aboutDial = getAboutAppletDialog();
				
			aboutDial.setLocation(location.x + info[0] + 20, location.y + info[1] + 20);
			aboutDial.setSize(info[2], info[3]);
			aboutDial.validate();

			aboutDial.setModal(true);
			aboutDial.setVisible(true);

			break;
		}

		case 33: {
			Component comp  = null;

			// try to find animation panel of animation project.
			if(m_currentProject != null && m_currentProject.hasAnimation())
				comp = m_currentProject.getAnimation().getAnimationPanel();

			// find evolution in current geometry history.
			if(comp == null && m_currentGeometry != null) {

				// Search for history that has animation.
				PsUpdateIf hisGeom = m_currentGeometry;
				// Walks up the father chain to the nearest time listener. The animation panel
				// comes from there only if that listener has an animation.
				while(hisGeom != null && !(hisGeom instanceof PsTimeListenerIf))
					hisGeom = hisGeom.getFather();
				if(hisGeom != null) {

					// If history has animation, get animation panel.
					PsTimeListenerIf time = (PsTimeListenerIf)hisGeom;
					if(time.hasAnimation())
						comp = time.getAnimation().getAnimationPanel();
				}
			}

			// Still nothing found?
			if(comp == null) {
				PsDebug.warning("missing animation");
				m_bShowingDialog = false;
				return false;
			}
			int[] animSize = PsJavaView.getWindowSize(5);				
			// Aligns the bottom of the animation panel with the bottom of the parent window, e.g.
			// a parent at y=100 with height 600 and a panel height of 150 gives y=550.
			comp.setLocation(location.x, location.y + parent[3] - animSize[3]);
			comp.setSize(animSize[2], animSize[3]);
			comp.setVisible(true);
			break;
		}

		case 34:
			if(m_control == null) {
				m_control = getControl();
				if(m_control == null) {
					PsDebug.warning("missing control panel");
					m_bShowingDialog = false;
					return false;
				}
			}
			m_control.setVisible(true);
			m_control.requestFocus();
			break;

		case 35: {
			boolean bHasConsole = PsDebug.hasConsole();
			Component console = PsDebug.getConsole();
			
			if(console == null) {
				PsDebug.error("missing console panel", this);
				m_bShowingDialog = false;
				return false;
			}

			// The default position and size are applied only when no console existed before. An
			// existing console keeps its own bounds.
			if(! bHasConsole) {
				console.setLocation(debug[0], debug[1]);
				console.setSize(debug[2], debug[3]);
			}
			console.setVisible(true);
			break;
		}

		case 36: {
		    if(!PsConfig.isApplication() && m_applet != null) {
				try {
				    String helpHtml = PsConfig.getCodeBase() + "jars/help.html";

					// Opening a connection and a stream serves as an existence check for the help
					// page before the browser is asked to show it.
					URL url  = new URL(helpHtml); 
					url.openConnection();
					url.openStream();
					m_applet.getAppletContext().showDocument(url, "Help on Viewer");
					// Leaving the switch here skips the built-in help dialog. Any exception on the
					// way falls through to that dialog instead.
					break;

				} catch(Exception e) {
				    PsDebug.warning("file not found = " + "jars/help.html");
				}
			}

			if(m_help == null)
				m_help = getHelpDialog();	

			// The help window is placed relative to the parent location, offset by half the debug
			// window width and a fifth of its height, e.g. a 400x300 debug window gives +200, +60.
			m_help.setLocation(location.x + debug[2]/2, location.y + debug[3]/5);

			int[] helpDim = PsJavaView.getWindowSize(3);
			m_help.setSize(helpDim[2], helpDim[3]);
			m_help.setVisible(true);
			break;
		}

		case 37: {
			String[] category = getCategories(m_projectCategory);
			String [][] entries = getEntries(m_projectCategory, category);

			if(entries == null) {
				PsDebug.warning("no registered projects");
				break;
			}

			PsCategoryList_IP panel = new PsCategoryList_IP();
			panel.addProjectCheckboxes();
			panel.setCategories(category, entries);
			panel.setTitle(PsConfig.getMessage(24312));

			PsDialog dial = new PsDialog(PsConfig.getFrame(), PsConfig.getMessage(24311), true);

			dial.setLayout(new BorderLayout());
			dial.add(panel, BorderLayout.CENTER);

			dial.add(dial.getBottomButtons(5), BorderLayout.SOUTH);

			dial.setLocation(location.x + history[0], location.y + history[1]);
			dial.setSize(history[2], history[3]);
			dial.validate();
			dial.setVisible(true);
			// The selection goes on only for user action 4. Any other way of closing the dialog
			// returns false.
			if(dial.getUserAction() != 4) {
				m_bShowingDialog = false;
				return false;
			}

			String entry = panel.getSelectedEntry();
			if(PuString.isEmpty(entry)) {
				m_bShowingDialog = false;
				return false;
			}
			// When closing is requested in the panel, all projects and secondary displays are
			// dropped before the new project is selected.
			if(panel.isClosing())
				reset();

			if(!selectProject(entry)) {
				m_bShowingDialog = false;
				return false;
			}
		
			// In case of application correct title
			if(PsConfig.isApplication()) {
				Frame frame;
				// Only the frame that holds the main display gets the project name in its title.
				for(Enumeration e=m_frameVector.elements(); e.hasMoreElements(); ) {
					frame = (Frame)e.nextElement();
					PvDisplayIf display = getDisplayOfFrame(frame);
					if(display != null && display == m_mainDisplay)
						frame.setTitle(PsConfig.getProgram() + " v" + PsConfig.getVersion() 
								+ ": " + m_currentProject.getName());
				}
			}
		
			break;
		}

		case 39:
		case 40: {
			String[] category = getCategories(m_geometryCategory);
			String [][] entries = getEntries(m_geometryCategory, category);

			if(entries == null) {
				PsDebug.warning("no registered geometrys");
				break;
			}
			PsCategoryList_IP panel = new PsCategoryList_IP();
			panel.addProjectCheckboxes();
			panel.setCategories(category, entries);
			panel.setTitle(PsConfig.getMessage(24316));
			PsDialog dial = new PsDialog(PsConfig.getFrame(), PsConfig.getMessage(24315), true);

			dial.setLayout(new BorderLayout());
			dial.add(panel, BorderLayout.CENTER);

			dial.add(dial.getBottomButtons(5), BorderLayout.SOUTH);

			dial.setLocation(location.x + history[0], location.y + history[1]);
			dial.setSize(history[2], history[3]);
			dial.validate();
			dial.setVisible(true);
			if(dial.getUserAction() != 4) {
				m_bShowingDialog = false;
				return false;
			}

			String entry = panel.getSelectedEntry();
			if(PuString.isEmpty(entry)) {
				m_bShowingDialog = false;
				return false;
			}
			PgGeometryIf  geom = getGeometry(entry);
			if(geom == null) {
				PsDebug.warning("failed to create geometry.");
				m_bShowingDialog = false;
				return false;
			}

			// newDisplay(String) also selects the new display, so m_display is set for the lines
			// below.
			if(m_display == null) {
				PsDebug.warning("missing display.");
				newDisplay(geom.getName());
			}

			// reset selects the main display again, so the new geometry is added to the main
			// display and survives the reset because it is added afterwards.
			if(panel.isClosing())
				reset();

			if(m_currentProject != null) {
				m_currentProject.setParent(geom);
				m_currentProject.addGeometry(geom);
			}

			m_display.addGeometry(geom);
			m_display.selectGeometry(geom);
			geom.update(geom);

			// After a reset the view is fitted to the new geometry. Otherwise the camera stays as
			// it was.
			if(panel.isClosing())
				m_display.fit();

			if(((PgGeometry)geom).hasTag(7))
				showPanel(16);
			break;
		}

		case 41: {
			
			PjImportModel imp = new PjImportModel();
			imp.setVisibleReplaceChoice(true);
			PjImportModel_Dialog im_dial = new PjImportModel_Dialog(PsConfig.getFrame());
			im_dial.setParent(imp);
			im_dial.update(imp);
			int[] imDim = PsJavaView.getWindowSize(7);
			im_dial.setLocation(location.x + imDim[0], location.y + imDim[1]);
			im_dial.setSize(imDim[2], imDim[3]);

			// With a current project the import dialog works through the project. Without one,
			// both a display and an import geometry are required. If neither case holds, no dialog
			// is shown and false is returned.
			if(m_currentProject != null) {
				imp.setParentProject(m_currentProject);
				im_dial.setVisible(true);
				if(im_dial.getUserAction() == 0)
					PsJavaView.setFullFileName(4, imp.getFileName());
			}
			else if(m_display != null && imp.getGeometry() != null){
				PgGeometryIf [] old_geom = m_display.getGeometries();
				im_dial.setModal(true);
				imp.setDisplay(m_display);
				im_dial.setVisible(true);

				if(imp.getConfirm() == 0) {
					m_display.selectGeometry(imp.getGeometry(0));
					PsUpdateIf top = imp.getGeometry(0);
					while(top != null && !(top instanceof PsTimeListenerIf))
						top = top.getFather();
					if(top != null && ((PsTimeListenerIf)top).hasAnimation())
						setEnabledMenu(40, true);
					// Replacing removes only the geometries that were in the display before the
					// dialog opened, captured in old_geom, so the imported geometries stay.
					if(imp.isEnabledRemoveGeometry() && old_geom != null) {
						for(int i=0; i<old_geom.length; i++)
							m_display.removeGeometry(old_geom[i]);
						m_display.fit();
					}
					PsJavaView.setFullFileName(4, imp.getFileName());

				} else {
					// On a cancelled import, the geometries loaded by the dialog are discarded.
					imp.removeGeometries();
				}
				PsConfig.runGC();
				imp.removeDisplay(m_display);
				m_display.update(m_display);
			} else {
				PsDebug.warning("no project or display available to add geometry.");
				m_bShowingDialog = false;
				return false;
			}
			break;
		}

		case 42:
		case 412: {
			String extension;
			if(index == 412)
				extension = "jvd";
			else
				extension = "*";

			filedial = new PgFileDialog(PsConfig.getFrame(), PsConfig.getMessage(24113), FileDialog.LOAD);
			filedial.setDirectory(PsJavaView.getDirectory(4));
			filedial.setExtension(extension);
			filedial.show();
			if(filedial.isFileSelected()) {
				fullname = filedial.getFullFileName();

				if(fullname.endsWith("jvd")) {
					PgLoader disploader = new PgLoader();
					PvDisplayOption[] disp = disploader.loadDisplay(fullname);

					if(disp == null) {
						PsDebug.warning("error when reading file = "+fullname);
						break;
					}

					PsJavaView.setFullFileName(4, fullname);

					// If display is available use it otherwise nothing to do.
					if(m_display != null) {
						disp[0].configure(m_display);
						m_display.update(m_display);
					}

				} else {
				
					PjImportModel imp_model = new PjImportModel();

					// Remove existing geomtries if necessary.
					imp_model.removeGeometries();

					if(m_currentProject != null) {
						imp_model.setParentProject(m_currentProject);
					}											 
					// keyPressed records the shift state on every Ctrl shortcut, so Ctrl+Shift+O
					// loads camera settings together with the model. A menu selection sees
					// whatever state the last shortcut left.
					if(m_bShiftDown)
						imp_model.setEnabledLoadCamera(true);
					boolean bDone = imp_model.load(fullname);

					// Check if camera parameter need to be read. For some formats camera option is embedded in file.
					PvDisplayOption choices[] = null;
					if(bDone) {
						PsJavaView.setFullFileName(4, fullname);
						if(m_bShiftDown) {
							// Test if embedded display information is available.
							// If available use embedded display file specifications otherwise try loading existing
							// jvd file with same base name as loaded file.
							choices = imp_model.getDisplayOption();
							// Display settings embedded in the loaded file take precedence. Only
							// when there are none is a .jvd file with the same path and base name
							// tried, e.g. /models/cube.obj leads to /models/cube.jvd.
							if(choices == null) {
								String jvdName = PsUtil.getFilePathAndBaseName(fullname)+".jvd";
								PgLoader loader_pref = new PgLoader();
								choices = loader_pref.loadDisplay(jvdName);
								if(choices == null)
									PsDebug.warning("error when reading file = "+jvdName);
							}
						}
					}
					if(bDone && m_display != null) {

						int num_geom = imp_model.getNumGeometries();

						// Geometries are added to the display here only when there is no current
						// project.
						if(m_currentProject == null) {

							for(int i=0; i<num_geom; i++)
								m_display.addGeometry(imp_model.getGeometry(i));

							if(num_geom != 0)
								m_display.selectGeometry(imp_model.getGeometry(0));
						}
						// A single geometry loaded without shift is fitted into view. Otherwise
						// the loaded display settings, if there are any, set the view and no fit
						// is done.
						if(m_bShiftDown || m_display.getNumGeometries() != 1) {
							if(choices != null)
								choices[0].configure(m_display);
						} else {
							m_display.fit();
						}
						m_display.update(m_display);

						if(num_geom > 0) {
							// Walks up the father chain of the first geometry to the nearest time
							// listener. The animation menu is enabled only if that listener has an
							// animation.
							PsUpdateIf top = imp_model.getGeometry(0);
							while(top != null && !(top instanceof PsTimeListenerIf))
								top = top.getFather();
							if(top != null && ((PsTimeListenerIf)top).hasAnimation())
								setEnabledMenu(40, true);
						}
					}
					PsConfig.runGC();
				}
			}
			break;
		}

		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 59:
		case 60: {
			String extension;
			if (index == 43) extension  = "byu";
			else if(index == 44) extension   = "fe";
			else if(index == 45) extension    = "jvx";
			else if(index == 46) extension  = "mgs";
			else if(index == 47) extension  = "mpl";
			else if(index == 48) extension  = "obj";
			else if(index == 49) extension  = "off";
			else if(index == 50) extension  = "stl";
			else if(index == 51) extension = "wrl";
			else if(index == 59) extension  = "jvd";
			else if(index == 60) extension  = "html";
			else extension  = "jvx";

			if(PsConfig.isApplication()) {
				filedial = new PgFileDialog(PsConfig.getFrame(), PsConfig.getMessage(24141), FileDialog.SAVE);
				filedial.setDirectory(PsJavaView.getDirectory(4));
				filedial.setExtension(extension);
				filedial.show();
				fullname = filedial.getFullFileName();
				if(fullname == null) {
					m_bShowingDialog = false;
					return false;
				}
			}

			// If applet or dialoge unsuccessful select default name.
			if(fullname == null)
				fullname = "javaview." + extension;

			// Applets reach this line with a default name such as javaview.wrl for index 51,
			// because no dialog is shown for them.
			boolean bDone = export(index, fullname);

			// Success -> remember file name.
			if(bDone && PsConfig.isApplication()) {
				PsJavaView.setFullFileName(4, fullname);

				// Try to copy jar archives if application and HTML export.
				if(index == 60) {
				    try {
						// filedial is not null here, because index 60 in application mode always
						// passes through the save dialog above.
						String dirname = filedial.getDirectory();
						String jvName = dirname + "jars" + PsConfig.getFileSeparator() + "javaview.jar";
						File jvFile = new File(jvName);

						// If archive not there copy it from the code base.
						if(!jvFile.exists()) {

							// Windows
							if(PsConfig.getOSId() == 0) {
								// Runtime.exec starts the copy without waiting for it to end. The
								// pauses give the copy time to run before the existence check
								// below, which reports failure if the archive is not yet there.
								Runtime r = Runtime.getRuntime();
								new File(dirname + "jars").mkdirs();
								Thread.sleep(500); 
								r.exec(new String[] {"xcopy", PsConfig.getCodeBase() + "\\jars\\javaview.jar", dirname + "\\jars"});
								Thread.sleep(500); 

							// Other OS -> must copy directory by hand.
							} else if(PsConfig.getOSId() != 3
							  && PsConfig.getOSId() != 2 && PsConfig.getOSId() != 1) {
								// OS ids 1, 2 and 3 take the cp branch below, and id 0 takes the
								// xcopy branch above. Any other id only gets this warning.
								PsDebug.warning("Must assure existence of JavaView archive: " + jvName);

							// Unix like systems.
							} else {
								Runtime r = Runtime.getRuntime();
								new File(dirname + "jars").mkdirs();
								Thread.sleep(500); 
								r.exec(new String[] {"cp", "-r", PsConfig.getCodeBase() + "/jars", dirname});
								Thread.sleep(500); 									
							}
						}

						// File source exists -> write message.
						if(jvFile.exists()) {
							PsDebug.message("JavaView archive copied to HTML destination: "+jvName, true);
						} else {
							PsDebug.message("Failed to copy JavaView archive to HTML destination: "+jvName, true);
						}
					} catch(IOException e) {
					    PsDebug.warning("failed to copy JavaView jar archives to HTML destination. Must copy by hand.");
					} catch(SecurityException e) {
						PsDebug.warning("failed to copy JavaView jar archives to HTML destination. Must copy by hand.");
					} catch(InterruptedException e) {
					}
				}
			}
			break;
		}

		case 52:
		case 53:
		case 54:
		case 55:
			// Pixmap exports 52 to 55 need a local file system and are refused in applet mode. In
			// application mode they fall through to the code shared with the PostScript cases 57
			// and 58.
			if(!PsConfig.isApplication()) {
				PsDebug.warning("cannot export image in applet mode.");
				m_bShowingDialog = false;
				return false;
			}
			// Continue with the common image export.
		case 57:
		case 58: {
			String extension;
			if(index == 52) extension      = "gif";
			else if(index == 53) extension = "001.gif";
			else if(index == 54) extension = "ppm";
			else if(index == 55) extension = "001.ppm";
			else if(index == 58) extension = "ps";
			else if(index == 57) extension = "eps";
			else extension      = "ppm";

			// Get file name from file dialog in application mode.
			if(PsConfig.isApplication()) {
				filedial = new PgFileDialog(PsConfig.getFrame(), PsConfig.getMessage(24319), FileDialog.SAVE);
				filedial.setDirectory(PsJavaView.getDirectory(5));
				filedial.setExtension(extension);
				filedial.show();
				fullname = filedial.getFullFileName();
				if(fullname == null) {
					m_bShowingDialog = false;
					return false;
				}
			}
			// If applet or dialoge unsuccessful select default name.
			if(fullname == null)
				fullname = "javaview." + extension;

			// Continue depending on the type.
			if(index != 53 && index != 55) {

				// Only 53 and 55 export a numbered image series. Every other index writes a single
				// file and returns from here.
				boolean bDone = export(index, fullname);

				if(bDone && PsConfig.isApplication())
					PsJavaView.setFullFileName(5, fullname);

				m_bShowingDialog = false;
				return bDone;
			}

			// Try to get an animation running.
			PsAnimation anim = null;
			if(m_currentProject != null && m_currentProject.hasAnimation())
				anim = m_currentProject.getAnimation();

			if(anim == null  && m_currentGeometry != null) {

				// Search for history that has animation.
				PsUpdateIf hisGeom = m_currentGeometry;
				while(hisGeom != null && !(hisGeom instanceof PsTimeListenerIf))
					hisGeom = hisGeom.getFather();

				// If history has animation, get animation.
				if(hisGeom != null) {
					PsTimeListenerIf timeListener = (PsTimeListenerIf)hisGeom;
					anim = timeListener.getAnimation();
				}
			}

			// If animation found make sure, it is stopped.
			if(anim != null && anim.isRunning())
				anim.stop();

			// Value of animation.
			double time =0, incr=1;
			// Without an animation the series has 100 frames, and each frame is taken after one
			// step of the display's auto rotation.
			int num = 100;
			if(anim != null) {        
				double min  = anim.getMinTime();
				double max  = anim.getMaxTime();
				incr = anim.getTimePageIncr();
				time = min;

				// Frame count includes both ends of the time range, e.g. min 0, max 1 and
				// increment 0.25 give (int)(1/0.25)+1 = 5 frames. An increment of zero divides to
				// infinity, which the cast turns into Integer.MAX_VALUE, and the limit below
				// rejects it.
				num  = (int)((max - time)/incr) + 1;

				// The file numbering below has room for three digits, so at most 999 frames are
				// written.
				if(num > 999) {
					PsDebug.warning("too many images, 999 < num = " + num);
					m_bShowingDialog = false;
					return false;
				}
			
			} else if(m_display == null) {
				PsDebug.warning("missing display");
				m_bShowingDialog = false;
				return false;
			}

			// Get extension of export animation type.
			String ext;
			if(index == 53)
				ext = "gif";
			else
				ext = "ppm";

			// Get name of export.
			String tmp  = PsUtil.getFileBaseName(fullname);
			// A name chosen from the suggested default, such as base.001.gif, has the base name
			// base.001 at this point. Stripping the 001 part once more gives base, so the counter
			// is not appended twice.
			if(tmp.endsWith("001"))
				tmp = PsUtil.getFileBaseName(tmp);
			String path = PsUtil.getFilePath(fullname);
			String base = path + tmp;

			// Export all steps of the animation separately.
			for(int i=0; i<num; i++) {

				if(anim != null) {
					// The time is set before it is advanced, so the first frame shows the minimum
					// time.
					anim.setTime(time);
					time += incr;
				} else if(m_display != null){
					
					// No animation -> rotate display.
					m_display.incrementAutoRotation();
				}
				// Three-digit counter starting at 1: i=0 gives base.001.gif, i=9 gives
				// base.010.gif, i=99 gives base.100.gif.
				if(i<9)
					fullname = base + ".00" + (i+1) + "." + ext;
				else if(i<99)
					fullname = base + ".0" + (i+1) + "." + ext;
				else
					fullname = base + "." + (i+1) + "." + ext;

				if(!export(index, fullname)) {
					PsDebug.warning("error during animation export.");
					m_bShowingDialog = false;
					return false;
				}
			}
			if(PsConfig.isApplication())
				PsJavaView.setFullFileName(5, fullname);

			break;
		}

		case 70:
			export(index, null);
			break;

		default:
			PsDebug.warning("invalid dialog index = "+index);
			m_bShowingDialog = false;
			return false;
		}
		m_bShowingDialog = false;
		return true;

	}

	/**
	  * Return dialog according to given id.
	 */
	public PsDialog getDialog(int index) {

		switch(index) {

		// Only the console and the project's animation panel are available through this method.
		case 35:
			return PsDebug.getConsole();
		case 33:
			PsDialog comp = null;

			// try to find animation panel of animation project.
			if(m_currentProject != null && m_currentProject.getAnimation() != null)
				comp = m_currentProject.getAnimation().getAnimationPanel();
			return comp;

		default:
			PsDebug.warning("invalid dialog index = "+index);
			return null;
		}
	}

	/**
	  * Check which category entries collected in category array 'cat' are part of hashtable t.
	 */
	private static String[][] getEntries(Hashtable t, String[] cat){

		// Row i of the result lists the sorted keys whose value equals cat[i], e.g. {A=Curves,
		// B=Surfaces, C=Curves} with cat [Curves, Surfaces] gives [[A, C], [B]]. Keys starting
		// with jvx are left out unless archive 1 is present. A null table or null categories give
		// null, which callers treat as nothing registered.
		if(t == null || cat == null)
			return null;

		String elem;
		int numCat      = cat.length;
		String [][] result = new String[numCat][];
		int numGeoms    = t.size();
		String [] tmp;
		for(int i=0; i<numCat; i++) {
			// The buffer is sized for the whole table, because any number of keys may fall into
			// one category.
			tmp = new String[numGeoms];
			int number = 0;
			for(Enumeration e=t.keys(); e.hasMoreElements(); ) {
				elem = (String)e.nextElement();
				 if(((String)t.get(elem)).equals(cat[i]))
					 if(!elem.startsWith("jvx") || PsConfig.hasArchive(1))
						tmp[number++] = elem;
			}
			result[i] = new String[number];
			if(number != 0) {
				for(int j=0; j<number; j++)
					result[i][j] = tmp[j];
				PuString.sort(result[i]);
			}
		}

		return result;
	}

	/**
	  * Get number of displays associated with viewer.
	 */
	private int getNumDisplays() {
    	if(m_displayVector == null) {
			return 0;
		} else {
	    	return m_displayVector.size();
    	}
	}

	/**
	  * Create and return About, Info dialog panel window.
	  * @return Dialog  info dialog.
	  */
	 protected static Dialog getAboutDialog() {

		PsDialog about = new PsDialog(PsConfig.getFrame(), 
											PsConfig.getMessage(24318) + " " + PsConfig.getProgram(), true);
		about.setLayout(new BorderLayout());

		Container p1 = new Panel(new PsStackLayout(2));

		Label productName = new Label("©  " + 
											   PsConfig.getProgram() + " - " + PsConfig.getMessage(12016) + 
											   " " + PsConfig.getVersion(), 
								           Label.CENTER);
		productName.setFont(PsConfig.getFont(3));
		p1.add(productName);
			
		PsMultiLineLabel infos = new PsMultiLineLabel();
		infos.setText(PsConfig.getHomepage() + "\n" + PsConfig.getEmail() + "\n\n\n");
		infos.setAlignment(1);
		p1.add(infos);

		about.add(p1, BorderLayout.NORTH);

		PsPanel p2 = new PsPanel(new BorderLayout());
		p2.setInsetSizeHorizontal(5);
			
		Container p3 = new Panel(new PsStackLayout(2));
		productName = new Label(PsConfig.getMessage(12017), Label.CENTER); 
		productName.setFont(PsConfig.getFont(3));
		p3.add(productName);

		Container p4 = new Panel(new GridLayout(2, 2));
		for(int i=0; i<PsConfig.AUTHOR.length; i++)
			p4.add(new Label(PsConfig.AUTHOR[i], Label.CENTER));
		p3.add(p4);

		p3.add(new Label(""));

		productName = new Label(PsConfig.getMessage(12018), Label.CENTER); 
		productName.setFont(PsConfig.getFont(3));
		p3.add(productName);

		p2.add(p3, BorderLayout.NORTH);

		TextArea contrib = new TextArea("", 10, 80);
		contrib.setEditable(false);
		String[] tmp = PsConfig.getContributors();
		if(tmp != null)
			for(int i=0; i<tmp.length; i++)
				contrib.append(tmp[i] + "\n");
		p2.add(contrib, BorderLayout.CENTER);

		about.add(p2, BorderLayout.CENTER);

		about.add(about.getBottomButtons(2), BorderLayout.SOUTH);

		about.pack();
		return about;
	}

	/**
	  * Hide a displayed dialog panel.
	  */
	public boolean hideDialog(int index) {
		
		Component comp = null;
		switch(index) {
		case 33:
			// try to find animation panel of animation project.
			if(m_currentProject != null && m_currentProject.getAnimation() != null)
				comp = m_currentProject.getAnimation().getAnimationPanel();
			// A missing animation panel counts as already hidden.
			if(comp == null)
				return true;
			comp.setVisible(false);
			break;
		case 34:
			if(m_control != null) 
				m_control.setVisible(false);
			break;
		case 35:
			if(PsDebug.hasConsole())
				PsDebug.getConsole().setVisible(false);
			break;
		case 36:
			if(m_help != null)
				m_help.setVisible(false);
			break;
		default:
			return false;
		}
    	return true;
	}

	/**
	  * Create and return About dialog panel window (for applets).
	  * @return Dialog  info dialog.
	  */
	 protected static Dialog getAboutAppletDialog() {

		PsDialog about = new PsDialog(PsConfig.getFrame(), PsConfig.getMessage(24317), true);
		about.setLayout(new BorderLayout());

		Container p1 = new Panel(new GridLayout(4, 1));

		Label productName = new Label("©  " + PsConfig.getProgram() + " " + PsConfig.getMessage(13002), Label.CENTER);
		productName.setFont(PsConfig.getFont(3));
		p1.add(productName);
			
		productName = new Label(PsConfig.getProject(), Label.CENTER);
		productName.setFont(PsConfig.getFont(3));
		p1.add(productName);
			
		productName = new Label(PsConfig.getMessage(12016) + " " + PsConfig.getVersion(), Label.CENTER);
		p1.add(productName);
			
		productName = new Label("", Label.CENTER);
		p1.add(productName);

		about.add(p1, BorderLayout.NORTH);

		String info = null;
		if(PsConfig.getApplet() != null)
			info = PsConfig.getApplet().getAppletInfo();
		if(info == null) {
			PsDebug.warning("missing applet info");
			info = PsConfig.getMessage(28006);
		}
		if(info != null)
			info = info.replace('\r', ' ');

		PsMultiLineLabel textarea = new PsMultiLineLabel(info);
		PsPanel p2 = new PsPanel();
		p2.setInsetSizeHorizontal(5);
		p2.add(textarea);

		about.add(p2, BorderLayout.CENTER);

		about.add(about.getBottomButtons(2), BorderLayout.SOUTH);

		about.pack();
   		return about;
	}

	/**
	  * Handle key events based on JavaView keymap.
	 */
	public void keyPressed(KeyEvent e) {

		// Modifier keys alone and any Alt combination are ignored.
		int keyCode = e.getKeyCode();

		// Exclude some key codes from event trigger.
		if(keyCode == KeyEvent.VK_CONTROL || keyCode == KeyEvent.VK_SHIFT || keyCode == KeyEvent.VK_ALT)
			return;

		// Check if alt key is down. If so this is not my key event.
		if(e.isAltDown())
			return;	

		// First try keys that do not depend on control modifier.
		switch(keyCode) {
		// F1 to F4 work without Ctrl. Every shortcut after this switch needs Ctrl.
		case KeyEvent.VK_F1:
			showDialog(34);
			return;
		case KeyEvent.VK_F2:
			hideDialog(34);
			return;
		case KeyEvent.VK_F3:
			showDialog(35);
			return;
		case KeyEvent.VK_F4:
			showDialog(33);
			return;
		default:
			break;
		}
		
		// What remains is for control modifier
		if(!e.isControlDown())
			return;

		// new project, title of display does not change from default to demo
		if(keyCode == KeyEvent.VK_Y && e.isShiftDown()) {
			reset();
			return;
		}

		// exit, Note: exit only if java program/ not applet
		if(keyCode == KeyEvent.VK_X && e.isShiftDown()) {
			// destroy already exits unless the viewer is embedded. The exit here covers a destroy
			// that throws.
			if(PsConfig.isApplication()) {
				try {
					destroy();
					if(isEmbedded())
						return;
					System.exit(0);
				} catch(Exception ex) {
					if(isEmbedded())
						return;
					System.exit(0);
				}
			} else {
				destroy();
			}
			return;
		}

		// Remember shift key for later treatment.
		m_bShiftDown = e.isShiftDown();
		
		// Remembered for the next showDialog(42), where shift enables loading the camera. Only
		// Ctrl shortcuts update it.
		switch(keyCode) {
		case KeyEvent.VK_1:
			if(isEnabledPanel(22)) {
				showPanel(22);
				showDialog(34);
			}
			break;
		case KeyEvent.VK_2:
			if(isEnabledPanel(23)) {
				showPanel(23);
				showDialog(34);
			}
			break;
		case KeyEvent.VK_3:
			if(isEnabledPanel(24)) {
				showPanel(24);
				showDialog(34);
			}
			break;
		case KeyEvent.VK_A:							// panel: animation
			showDialog(33);
			break;
		case KeyEvent.VK_B:							// panel: label
			if(isEnabledPanel(17)) {
				showPanel(17);
				showDialog(34);
			}
			break;
		case KeyEvent.VK_C:						     // panel: camera
			showPanel(20);
			showDialog(34);
			break;
		case KeyEvent.VK_D:						     // show debug window
			showDialog(35);
			break;
		case KeyEvent.VK_E:							// panel: vector
			if(isEnabledPanel(15)) {
				showPanel(15);
				showDialog(34);
			}
			break;
		case KeyEvent.VK_F:							// panel: config
			if(isEnabledPanel(16)) {
				showPanel(16);
				showDialog(34);
			}
			break;
		case KeyEvent.VK_I:							// panel: info
			if(isEnabledPanel(12)) {
				showPanel(12);
				showDialog(34);
			}
			break;
		case KeyEvent.VK_K:
			if(m_currentGeometry != null) {
				// The current geometry is cloned as a key. A geometry already in a keyframe gets
				// the key at the animation's current time. Otherwise a new keyframe history with a
				// key at time 0 is added to the current project, and that project is created and
				// named after the geometry if none exists.
				PgGeometry geom = (PgGeometry)m_currentGeometry;
				PsUpdateIf upd  = geom.getFather();

				// If geometry is already part of keyframing just add to animation.
				if(upd != null && upd instanceof PsKeyframe) {
					PsKeyframe keys = (PsKeyframe) upd;
					keys.addKey((PgGeometry)geom.clone(), keys.getAnimation().getTime());

				// Otherwise create history.
				} else {
					PsKeyframe keys = new PsKeyframe();
					keys.setTime(0);
					keys.addKey((PgGeometry)geom.clone(), 0);
					keys.setDynamic(geom);
					String nam = PsConfig.getMessage(15043) + " " + geom.getName();

					// If no project make history the only project.
					if(m_currentProject == null) {
						// addProject followed by selectProject with the same name makes
						// m_currentProject non-null for the lines below.
						addProject(new PjProject(nam));
						selectProject(nam);
					}
					m_currentProject.addGeometry(keys);
				
					PsAnimation anim = null;
					if(m_currentProject.hasAnimation())
						anim = m_currentProject.getAnimation();
					else {
						anim = new PsAnimation();
						anim.setName(nam);
						m_currentProject.setAnimation(anim);
						setEnabledMenu(40, true);
					}
					anim.addTimeListener(keys);
					anim.enableKeys(true);
					showDialog(33);
				}
			}	
			break;
		case KeyEvent.VK_L:							// panel: light
			showPanel(18);
			showDialog(34);
			break;	
		case KeyEvent.VK_M:							// panel: Material
			if(isEnabledPanel(13)) {
				showPanel(13);
				showDialog(34);
			}
			break;
		case KeyEvent.VK_N:							// new geometry

			// Check if I want to load the display settings of the current geometry
			if(e.isShiftDown()) {
				// Get filename of current geometry.
				String geomName = PsJavaView.getFullFileName(4);
				// Ctrl+Shift+N applies the .jvd file next to the last loaded geometry file, e.g.
				// cube.obj leads to cube.jvd.
				if(geomName == null) {
					PsDebug.warning("missing recent geometry file");
					break;
				}

				// Extract display name.
				String dispFile = PsUtil.getFilePathAndBaseName(geomName) + ".jvd";

				PgLoader preferences = new PgLoader(); 

				// Read display parameter.
				PvDisplayOption disp[] = preferences.loadDisplay(dispFile);

				if(disp == null) {
					PsDebug.warning("error when reading file = "+dispFile);
					return;
				}

				if(m_display != null) {
					disp[0].configure(m_display);
					m_display.update(m_display);
				}

			} else {
				showDialog(39);
			}
			break;	
		case KeyEvent.VK_O:							// import geometry
			// Applications use file dialog 42, and applets use the import dialog 41.
			if(PsConfig.isApplication())
				showDialog(42);
			else 
				showDialog(41);
			break;
		case KeyEvent.VK_P:							// panel: project
			if(e.isShiftDown() && m_control != null) {
				// Ctrl+Shift+P releases the project panel instead of showing it.
				m_control.releasePanel(10);
			} else {
				if(isEnabledPanel(10)){
					showPanel(10);
					showDialog(34);
				}
			}
			break;
		case KeyEvent.VK_R: {
			// Reload recent geometry file.
			String currentFile   = PsJavaView.getFullFileName(4);
			if(currentFile == null) {
				PsDebug.warning("missing recent geometry file");
				break;
			}
			PgLoader loader = new PgLoader();
			PgGeometry[] geoms = loader.loadGeometry((PgGeometry[])null, currentFile);
			if(geoms == null || geoms.length == 0 || geoms[0] == null) {
				PsDebug.warning("loading failed of recent file = " + currentFile);
				break;
			}
			// Reloading replaces all geometries of the current display with the contents of the
			// file.
			m_display.removeGeometries();
			for(int i=0; i<geoms.length; i++)
				m_display.addGeometry(geoms[i]);
			if(m_frame != null)
				m_frame.setTitle(PsConfig.getProgram()+" v"+PsConfig.getVersion()+": " + currentFile);
			m_display.update(m_display);
			break;
		}
		case KeyEvent.VK_S:							// save model
			// saveFiles returns false only when archive 1 or the export info class is missing. In
			// that case the jvx save dialog 45 is shown instead.
			if(!saveFiles())
				showDialog(45);
			break;
		case KeyEvent.VK_T:						    // panel: texture
			if(isEnabledPanel(14)) {
				showPanel(14);
				showDialog(34);
			}
			break;
		case KeyEvent.VK_U:							// compute texture
			if(!burnTexture())
				showDialog(45);
			break;
		case KeyEvent.VK_V:							// panel: display
			if(isEnabledPanel(21)) {
				showPanel(21);
				showDialog(34);
			}
			break;
		case KeyEvent.VK_X:							// panel: axis
			if(isEnabledPanel(19)) {
				showPanel(19);
				showDialog(34);
			}
			break;
		default:
			break;
		}
	}

	/**
  	  * If the display is contained in the frame, then return the display.
      * @param frame - The frame of the rendered display.
      * @return PvDisplayIf - The display.
   	  */
	private PvDisplayIf getDisplayOfFrame(Frame frame) {

		Component comps [] = frame.getComponents();
		for(int i=0;i<comps.length;i++) {
			if(comps[i] instanceof PvDisplayIf)
				return (PvDisplayIf) comps[i];
			if(comps[i] instanceof Applet) {
				Applet applet = (Applet) comps[i];
				Component compsInner [] = applet.getComponents();
				for(int j=0;j<compsInner.length;j++) {
					if(compsInner[j] instanceof PvDisplayIf) {
						return (PvDisplayIf) compsInner[j];
					}
				}
			}
		}
		return null;
	}

    /**
      * Set Display for auto focus.
      */
    private static final void setAutoFocus(PvDisplayIf m_disp, boolean b, boolean copyright) {
        
        if (m_disp == null)
            return;
        
        // set auto focus 
        m_disp.setPaintTag(536870912L, copyright);
        ((PvDisplay)m_disp).repaint();
    }

	/**
	 * Checks if the project is difined.
	 */
	public boolean hasProject(String name) {
		return m_projectList.containsKey(name);
	}

	/** 
	  * Remove project from viewer.
	  */
	public boolean removeProject(String name) {

		if(name == null) {
			PsDebug.warning("missing project name");
			return false;
		}

		// Returns false whenever no project is current, even if the named project is registered.
		if(m_currentProject == null)
			return false;

		// Get project and remove it from viewer.
		PjProject proj = getProject(name);
		if(proj == null) {
			PsDebug.warning("missing project = " + name);
			return false;
		}
		return removeProject(proj);
	}

	/** 
	  * Remove project from viewer.
	  */
	public boolean removeProject(PjProject proj) {

		if(proj == null)
			return true;

		if(m_currentProject == proj) {
			if(m_control != null)
				m_control.setProject(null);
			m_currentProject = null;

			// Remove menu options for recording project.
			setEnabledMenu(21, false);
			setEnabledMenu(40, false); 
		}

		// Remove the menu option for selecting project.
		if(m_projectList.contains(proj)) {
			// Only the first key that maps to the instance is removed.
			String tmp;
			for(Enumeration e=m_projectList.keys(); e.hasMoreElements(); ) {
				tmp = (String)e.nextElement();
				if(m_projectList.get(tmp) == proj) {
					m_projectList.remove(tmp);
					return true;
				}
			}
		}
		return true;
	}

	/**
      * Handle window event if viewer running as applet.
      */
	public void windowOpened(WindowEvent e) {
	}
		
	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {

		// Ignore event if Java event was not a window event.
		if(!(e.getSource() instanceof Frame))
			return;			

		Frame frame = (Frame)e.getSource();

		// Activations of the control panel, and any activation while showDialog runs, never change
		// the current display.
		if(frame == m_control || m_bShowingDialog)
			return;

		PvDisplayIf disp = getDisplayOfFrame(frame);

		if(disp == null) {
			return;
		}
		// Only registered displays that carry paint tag 268435456L become current on activation.
		if(m_display != disp)
			if(hasDisplay(disp))
				if(disp.hasPaintTag(268435456L)) 
					selectDisplay(disp);
		return;
	}

	/**
	 * This method enables/diables a main menu plus its sub menus.
	 * @param index define which main menu
	 * @param enable true if the menu should be enables
	 */
	protected void setEnabledMenu(int index, boolean enable){

		// Does nothing while no menu bar exists. Otherwise every menu bar is changed together.
		if(m_menuBars == null || m_menuBars.size() == 0)
			return;

		Enumeration cps = m_menuBars.elements();
		PvControlMenu cp;
		while(cps.hasMoreElements()) {
			cp = (PvControlMenu)cps.nextElement();
			cp.setEnabledMenu(index, enable);
			// Menu 3 also holds the current geometry's own method entries. These are filled or
			// removed together with enabling or disabling the menu.
			if(m_currentGeometry != null && index == 3) {
				if(enable)	m_currentGeometry.fillMethodMenu(cp.m_mMethod, this);
				else m_currentGeometry.removeMethodMenus();
			}
		}
		return;
	}

	/**
	  * Save model, check for file name, and of project etc.
	  */
	protected boolean saveFiles() {

		if(!PsConfig.hasArchive(1)) {
			PsDebug.warning("missing archive jvx.jar");
			return false;
		}

		PjWorkshopIf dialogInfo = (PjWorkshopIf) PsUtil.newInstance("jvx.loader.PsExportInfo");

		if(dialogInfo == null) {
			PsDebug.warning("missing class PsExportInfo, probably jvx.jar not available.");
			return false;
		}
		dialogInfo.setViewer(this);
		PsDialog dialog = (PsDialog) PsUtil.newInstance("jvx.project.PjWorkshop_Dialog");
		if(dialog != null) {
			dialog.setParent(dialogInfo);
			dialog.update(dialogInfo);
			dialog.setLocation(50, 50);
			dialog.setModal(true);
			dialog.show();
		}

		return true;
	}

	/**
	  * Serialize a project, geometry, display, etc. component using the java tag signature.
	  */
	protected void serialize(String name) {

		// Java serialization only availeble in appications.
		if(!PsConfig.isApplication())
			return;

		// check which serialization is to be done
		Object object = null;

		// Display serialization.
		if(name.equalsIgnoreCase(PsConfig.getMessage(21147))) {
			object = getDisplay();

		// Geometry serialization.
		} else if(name.equalsIgnoreCase(PsConfig.getMessage(21121))) {
			object = getDisplay().getSelectedGeometry();

		// Applet serialization -> store applet and all subcomponents.
		} else if(name.equalsIgnoreCase(PsConfig.getMessage(21146))) {
			object = getApplet();

		// Project serialization.
		} else if(name.equalsIgnoreCase(PsConfig.getMessage(21120))) {
			object = m_currentProject;

		// Unknown name. 
		} else {
			PsDebug.warning("Serialization target not found, name = "+name);
			return;
		}
		if(object == null) {
			PsDebug.warning("missing object to serialize.");
			return;
		}

		// create serialisation dialog
        PgFileDialog filedial = new PgFileDialog(PsConfig.getFrame(), 
					  PsConfig.getMessage(24321), 
			FileDialog.SAVE);

		// Specify name.
		filedial.setFile(object.getClass().getName() + ".ser");
		// The default directory lies under the code base. The chosen directory is remembered for
		// the next serialize or deserialize dialog.
		if(m_serialDirName == null)
			m_serialDirName = PsConfig.getCodeBase()+"dev/models/serialized/";
		filedial.setDirectory(m_serialDirName);
		filedial.setExtension("ser");
		filedial.show();

		// Get directory and name selected.
		String fullname = filedial.getFullFileName();
		if(fullname == null)
			return;

		m_serialDirName = filedial.getDirectory();
				
		// Detach object from its parent during serialization.
		PsObject psObject = null;
		PsUpdateIf father = null;
		// The parent link and the viewer's key listeners are detached, so the written object graph
		// does not reach the viewer. Both are restored after writing, also when writing failed.
		if(object instanceof PsObject) {
			psObject = (PsObject)object;
			father = psObject.getFather();
			psObject.setParent(null); 
		}
		Component comp = null;
		if(object instanceof PvDisplay) {
			comp = (PvDisplay)object;
			comp.removeKeyListener(this);
		}
		// Displays reached otherwise, e.g. those of a project, must not take the viewer along either.
		for(int i=0; i<getNumDisplays(); i++)
			((Component)m_displayVector.elementAt(i)).removeKeyListener(this);
		
		try {
			FileOutputStream output = new FileOutputStream(fullname);
			ObjectOutputStream objectOut = new ObjectOutputStream(output);

			objectOut.writeObject(object);
			objectOut.flush();

			objectOut.close();
			output.close();
          } catch (NotSerializableException nse) {
				PsDebug.message(nse.toString());
            
          } catch (IOException ioe) {
				PsDebug.message(ioe.toString());

		}

		if(comp != null)
			comp.addKeyListener(this);
		// The serialized display already got its listener back above, so it is skipped here to
		// avoid registering the viewer twice.
		for(int i=0; i<getNumDisplays(); i++)
			if(m_displayVector.elementAt(i) != comp)
				((Component)m_displayVector.elementAt(i)).addKeyListener(this);

		// The parent is restored only if there was one before.
		if(psObject != null && father != null)
			psObject.setParent(father); 
	}

	/**
	 * Checks if the viewer is embedded in another application.
	 */
	public boolean isEmbedded() {
		return m_bEmbedded;
	}


	/**
	  * Export the display according to the given dialog index.
	  */
	public boolean export(int index, String fullname){
	
		if(m_display == null) {
			PsDebug.warning("missing display, no geometry available");
			return false;
		}

		PvDisplayOption option = null;
		// Display options are built only for indices 49, 59 and 60. The other formats pass a null
		// option to the saver.
		if(index == 49 ||
		   index == 59  ||
		   index == 60) {
			if(m_display != null) {
				option = new PvDisplayOption();
				option.setOptions(m_display);
			}
		}

		PgLoader saver = new PgLoader();
		// Export file into common file format.
		switch(index) {

		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 60:
			saver.setDisplayOption(option);

			// Save only top geometies -> get them from display, check also if selected geometry is top geometry.
			PgGeometryIf[] geoms = m_display.getGeometries();
			// The selected geometry is swapped to the front so it is saved first, e.g. [a, b, c]
			// with c selected becomes [c, b, a]. With one geometry or none, nothing moves.
			if(geoms != null && geoms.length > 1) {
				PgGeometryIf selected = m_display.getSelectedGeometry();
				if(geoms[0] != selected) {
					for(int i=0; i<geoms.length; i++) {
						if(geoms[i] == selected) {
							PgGeometryIf tmp = geoms[0];
							geoms[0]         = selected;
							geoms[i]         = tmp;
							break;
						}
					}
				}
			}
			saver.saveGeometry(geoms, fullname);
			break;

		// Export preferences file.
		case 59:
			saver.saveDisplay(new PvDisplayOption[]{option}, fullname);
			break;
		
		// Export options and pixmap image.
		case 52:
		case 53:
		case 54:
		case 55:
		case 57:
		case 58:
		case 70:
			// Pixmap exports, PostScript and printing start from the display's current pixel size.
			Dimension dim = m_display.getSize();
			export(index, fullname, dim.width, dim.height);
			break;

		default:
			PsDebug.warning("invalid dialog index = "+index);
			return false;

		}
		return true;
	}

	/**
	  * Export the display with a given size to a dialog index.
	  * Either a file is written or the image is rendered.
	  * This is used for PostScript and Java image types.
	  */
	public boolean export(int index, String fullname, int width, int height){
	
		if(this.m_display == null) {
			PsDebug.warning("missing display, no geometry available");
			return false;
		}

		PvDisplay display = (PvDisplay)m_display;

		// Temporary disable border since interfering with Postscript Drawing.
		boolean dframe = m_display.hasPaintTag(4L);
		// The border tag and tag 536870912L are switched off for the export. Both are restored
		// from the saved values after the switch.
		m_display.setPaintTag(4L, false);

		// temp disable auto focus 
		boolean tempFocus = m_display.hasPaintTag(536870912L);
		m_display.setPaintTag(536870912L, false);

		// boolean to check if geometries sorted for each picked pixel
		boolean useImage = m_display.isEnabledZBuffer() || m_display.isEnabledClip()
								|| (m_display.isShowingBackgroundImage() && m_display.getBackgroundImage() != null)
								|| (m_display.isShowingForegroundImage() && m_display.getForegroundImage() != null);

		PgLoader saver = new PgLoader();

		// Export to raster pixmap.
		switch(index) {
		case 52:
		case 53:
		case 54:
		case 55:
			// create new image with defined size
			display.setEnabledExternalRendering(true);
			display.setExternalRenderSize(width, height);
			display.update(m_display.getGraphics());
			Image file = m_display.getImage();

			display.setEnabledExternalRendering(false);

			saver.saveImage(file, fullname);
			break;
		
		case 57:
		case 58:
			String name;
			if(m_currentGeometry != null)
				name = m_currentGeometry.getName();
			else
				name = PsConfig.getProgram();
			PSGr gr = new PSGr(m_display.getGraphics(), name, width, height);

			// Vector PostScript is written only when no z-buffer, clipping, or shown background or
			// foreground image is active. Otherwise print embeds a rendered pixmap.
			if(!useImage) {
				// trigger fill polygon painting when Postscript is created
				m_display.setPaintTag(8L, true);

				// Temporarily set scene scale for Postscript Export.
				gr.setZoom(PvDisplay.PS_ZOOM);

				print(gr, useImage, width, height);

				m_display.setPaintTag(8L, false);
				// Anti-aliasing, turned on again by print while tag 8 was set, builds its image now.
				if(m_display.isEnabledAntiAlias())
					m_display.setEnabledAntiAlias(true);

				// reset zoom
				gr.setZoom(1.0F);
			} else {
				print(gr, useImage, width, height);
			}

			String code = gr.toString();
			
			// Only the .ps variant 58 gets showpage appended. The encapsulated variant 57 is saved
			// without it.
			if(index == 58)
				code += "showpage";
			saver.saveString(code, fullname);
			break;

		case 70:
			try {	
				PrintJob pjob = display.getToolkit().getPrintJob(PsConfig.getFrame(), "JavaView Print Job", null);
				
				// A cancelled print dialog gives no job. break still reaches the tag restoring
				// after the switch.
				if (pjob == null) break;   
				Graphics pg = pjob.getGraphics();   

				Dimension pageSize = pjob.getPageDimension();

				// scale image to page size
				int swidth, sheight;

				// Fits the export size into the page while keeping its aspect ratio, e.g. 400x300
				// on a 600x800 page: 1.33 > 0.75, so the result is 600 wide and 450 high.
				double ratio1 = (double)width/height;
				double ratio2 = (double) pageSize.width/pageSize.height;

				if (ratio1 > ratio2) {
					swidth = pageSize.width;
					sheight = (int)(swidth/ratio1);
				} else {
					sheight = pageSize.height;
					swidth = (int) (sheight*ratio1);
				}

				boolean disableAA = false;
				if (m_display.isEnabledAntiAlias()) {
					m_display.setEnabledAntiAlias(false);
					disableAA = true;
				}

				print(pg, useImage, swidth, sheight);

				if (disableAA)
					m_display.setEnabledAntiAlias(true);

				pg.dispose();
				pjob.end();
			} catch (Exception e) {
				PsDebug.warning("printing failed in Java.");
			}
			break;

		default:
			PsDebug.warning("invalid dialog index = "+index);
			return false;

		}

		// Reset display to old status -> was disabled before.
		m_display.setPaintTag(536870912L, tempFocus);
		m_display.setPaintTag(4L, dframe);

		// Create new image -> not necessary for exports, but for proper display.
		display.render();
		return true;
	}

	/**
	  * Check if given menu entry is part of main menuBar and if true whether it is enabled.
	  * @param index  Index of main menu entry.
	  * @return bool  true if menu part of main menuBar and enabled 
	  */
	protected boolean isEnabledMenu(int index) {
		
		if(m_menuBars == null || m_menuBars.size() == 0)
			return false;

		// The first menu bar stands for all of them, because setEnabledMenu keeps them in step.
		PvControlMenu cmp = (PvControlMenu)m_menuBars.elementAt(0);
		if(cmp == null)
			return false;

 		return cmp.isMenuEnabled(index);
	}

	/** 
	  * Return a default projects.
	  */
	private static String[][] getDefaultProjects() {

		String [][] project ={
			{PsConfig.getMessage(18000), PsConfig.getMessage(18036), "vgp.curve.surface.PjSurfCurve"}, 
			{PsConfig.getMessage(18000), PsConfig.getMessage(18037), "vgp.curve.geodesic.PjGeodesic"}, 
			{PsConfig.getMessage(18000), PsConfig.getMessage(18038), "vgp.tutor.torusknot.PjTorusKnot"}, 
			{PsConfig.getMessage(18000), PsConfig.getMessage(18039), "vgp.curve.cycloid.PjCycloid"}, 
			{PsConfig.getMessage(18000), PsConfig.getMessage(18040), "vgp.curve.elastic.PjElasticCurve"}, 
			{PsConfig.getMessage(18000), PsConfig.getMessage(18041), "vgp.tutor.parmCurve.PjParmCurve"}, 
			{PsConfig.getMessage(18001), PsConfig.getMessage(18042), "vgp.game.life.PjLife"}, 
			{PsConfig.getMessage(18001), PsConfig.getMessage(18043), "vgp.game.mines.PjMinesweeper"}, 
			{PsConfig.getMessage(18002), PsConfig.getMessage(18044), "vgp.tutor.fractal.PjFractalImage"}, 
			{PsConfig.getMessage(18002), PsConfig.getMessage(18045), "vgp.tutor.texture.PjTextureCube"}, 
			{PsConfig.getMessage(18003), PsConfig.getMessage(18010), "vgp.discrete.conformal.PjConformal"}, 
			{PsConfig.getMessage(18003), PsConfig.getMessage(18011), "vgp.discrete.conjugate.PjConjugate"}, 
			{PsConfig.getMessage(18003), PsConfig.getMessage(18012), "vgp.discrete.harmonic.PjHarmonic"}, 
			{PsConfig.getMessage(18004), PsConfig.getMessage(18005), "jv.loader.PjImportModel"}, 
			{PsConfig.getMessage(18004), PsConfig.getMessage(18013), "vgp.tutor.model.PjModel"}, 
			{PsConfig.getMessage(18004), PsConfig.getMessage(18014), "vgp.tutor.key.PjKeyframe"}, 
			{PsConfig.getMessage(18006), PsConfig.getMessage(18015), "vgp.tutor.ode.PjExprOde"}, 
			{PsConfig.getMessage(18006), PsConfig.getMessage(18016), "vgp.discrete.harmonic.PjHarmonic"}, 
			{PsConfig.getMessage(18006), PsConfig.getMessage(18017), "vgp.tutor.rootFinder.PjRootFinder"}, 
			{PsConfig.getMessage(18007), PsConfig.getMessage(18018), "vgp.surface.common.PjSurface"}, 
			{PsConfig.getMessage(18007), PsConfig.getMessage(18047), "vgp.surface.rotation.PjRotation"}, 
			{PsConfig.getMessage(18007), PsConfig.getMessage(18019), "vgp.discrete.catenoid.PjCatenoid"}, 
			{PsConfig.getMessage(18007), PsConfig.getMessage(18020), "vgp.minimal.weier.PjWeierstrass"}, 
			{PsConfig.getMessage(18007), PsConfig.getMessage(18021), "vgp.tutor.parm.PjParmSurface"}, 
			{PsConfig.getMessage(18007), PsConfig.getMessage(18022), "vgp.discrete.platonic.PjPlatonic"}, 
			{PsConfig.getMessage(18007), PsConfig.getMessage(18046), "vgp.surface.klein.PjKleinBottle"}, 
    		{PsConfig.getMessage(18008), PsConfig.getMessage(18023), "vgp.tutor.firstProject.MyProject"}, 
			{PsConfig.getMessage(18008), PsConfig.getMessage(18024), "vgp.tutor.lsystem.PjLSystem"}, 
			{PsConfig.getMessage(18008), PsConfig.getMessage(18026), "vgp.tutor.pick.PjPickEvent"}, 
			{PsConfig.getMessage(18008), PsConfig.getMessage(18027), "vgp.tutor.polygonSet.PjPolygonSet"}, 
			{PsConfig.getMessage(18008), PsConfig.getMessage(18028), "vgp.tutor.rivara.PjRivara"}, 
			{PsConfig.getMessage(18008), PsConfig.getMessage(18029), "vgp.tutor.height.PjHeight"}, 
			{PsConfig.getMessage(18008), PsConfig.getMessage(18030), "vgp.tutor.texture.PjTexturedSurface"}, 
			{PsConfig.getMessage(18008), PsConfig.getMessage(18031), "vgp.tutor.transform.PjTransform"}, 
			{PsConfig.getMessage(18008), PsConfig.getMessage(18032), "vgp.tutor.vectorField.PjVectorField"}, 
			{PsConfig.getMessage(18009), PsConfig.getMessage(18033), "vgp.vector.vectorField.PjVectorField"}, 
			{PsConfig.getMessage(18009), PsConfig.getMessage(18034), "vgp.vector.hodge.PjHodge"}, 
			{PsConfig.getMessage(18009), PsConfig.getMessage(18035), "vgp.vector.lic.PjLIC"},
 			{PsConfig.getMessage(18007), PsConfig.getMessage(true,18000, "Level Surfaces"), "vgp.volume.mc.PjMarchingCubes"},
		};
		return project;
	}

	/**
	 * Get the table of project classes registered in the viewer.
	 */
	public Hashtable getProjectClasses() {
		return m_projectClass;
	}

	/**
	  * Return the current m_display.
	  * @return PvDisplayIf - The current m_display.
	  */
	public PvDisplayIf getDisplay() {
		// The display is created on first request, registered, and handed to the current project
		// if the project does not hold it yet.
		if(m_display == null) {
			m_display = new PvDisplay(this);
			addDisplay(PsConfig.getMessage(24320), m_display);
			if(m_currentProject != null && !m_currentProject.hasDisplay(m_display)) {
				m_currentProject.setDisplay(m_display);
			}
			selectDisplay(m_display);
		}
		return m_display;
	}

	/**
	 * Select the display which will be used for furthur creation of geometries and for main camera queries.
	 */
	public boolean selectDisplay(PvDisplayIf disp) {

		// null is accepted and clears the current display, the main display and the current
		// geometry. A non-null display must already be registered.
		if(disp != null) {
			if(!hasDisplay(disp)) {
				PsDebug.warning("display with name = "+disp.getName()+" not found.");
				return false;
			}
		}

		// Select display as current one.
		PvDisplayIf oldDisplay = m_display;
		m_display = disp;
		if(m_control != null)
			m_control.setDisplay(m_display);
		if(m_display == null) {
			m_mainDisplay = null;
			setGeometry(null);
		} else {
			// The current geometry follows the display's selection only when the display has one.
			if(m_display.getSelectedGeometry() != null && m_display.getSelectedGeometry() != m_currentGeometry)
				setGeometry(m_display.getSelectedGeometry());
			// If main display not yet selected use current display.
			if(m_mainDisplay == null)
				m_mainDisplay = m_display;
		}

		boolean bEnable = m_display != null;
		setEnabledMenu(24, bEnable);
		setEnabledMenu(25, bEnable);
		setEnabledMenu(23, bEnable);		
		setEnabledMenu(26, bEnable);

		// If old display different from current one remove autofocus.
		if(oldDisplay != null && oldDisplay != m_display ) {
			setAutoFocus(oldDisplay, false, false);
		}
		if(m_display != null) {
			setAutoFocus(m_display, true, getNumDisplays()>1);
			((PvDisplay)m_display).requestFocus();
		}
		return true;
	}

	/**
	 * Get an array of all current displays associated with the viewer.
      * @return PvDisplayIf[] - The displays.
	 */
	public PvDisplayIf[] getDisplays() {

		if(m_displayVector == null)
        	return null;
		PvDisplayIf[] disps = new PvDisplayIf[m_displayVector.size()];
		Enumeration e = m_displayVector.elements();
		int index = 0;
		while(e.hasMoreElements()) {
			disps[index] = (PvDisplayIf)e.nextElement();
			index++;
		}
    	return disps;
	}

	/**
	 * Get the applet associated to this viewer
	 */
	public Applet getApplet() {
		return m_applet;
	}

	// KeyListener methods

	public void keyTyped(KeyEvent e) {
	}

	/**
      * Destroy all allocated objects.
      */
	public synchronized void destroy() {

		try {
			// In application mode the JVM exits unless the viewer is embedded, also when an
			// exception occurs on the way. Applets are only stopped and their frames hidden.
			stop();

			if(m_currentProject != null) {
				m_currentProject.dispose();
				m_currentProject = null;
			}

			Frame frame;
			if(m_frameVector != null) {
				for(Enumeration e=m_frameVector.elements(); e.hasMoreElements(); ) {
					frame = (Frame)e.nextElement();
					frame.setVisible(false);

					// When embedded the frame is only hidden, not disposed.
					if(!isEmbedded()) {
						frame.dispose();
					} else {
						frame.setVisible(false);
					}
				}
			}

			if(!isEmbedded())
				PsDebug.disposeConsole();

			if(!PsConfig.isApplication())
				return;
			if(!isEmbedded())
				System.exit(0);
		} catch(Exception ex) {
			if(PsConfig.isApplication() && !isEmbedded())
				System.exit(0);
		}
		return;
	}

	/** 
	  * Return default list of geometries that comes with the system.
	  */
	private static String[][] getDefaultGeometries() {
 
		String[][] geom = { 
			{PsConfig.getMessage(15046), PsConfig.getMessage(15045), "jv.geom.PgPointSet"}, 
 			{PsConfig.getMessage(15038), PsConfig.getMessage(15047), "jv.geom.PgPolygon"},
 			{PsConfig.getMessage(15038), PsConfig.getMessage(15048), "jv.geom.PgPolygonSet"},
 			{PsConfig.getMessage(15038), PsConfig.getMessage(15039), "jvx.geom.PgParmCurve"},
 			{PsConfig.getMessage(15040), PsConfig.getMessage(15049), "jv.geom.PgElementSet"},
 			{PsConfig.getMessage(15040), PsConfig.getMessage(15030), "jvx.surface.PgDomain"},
 			{PsConfig.getMessage(15040), PsConfig.getMessage(15031), "jvx.surface.PgGraph"},
 			{PsConfig.getMessage(15040), PsConfig.getMessage(15041), "jvx.geom.PwPlatonic"},
 			{PsConfig.getMessage(15040), PsConfig.getMessage(15042), "jvx.surface.PgParmSurface"}, 
 			{PsConfig.getMessage(15040), PsConfig.getMessage(15050), "jvx.surface.PgGenusSurface"},
 			{PsConfig.getMessage(15040), PsConfig.getMessage(15028), "jvx.surface.PgSurfaceOfRotation"},
		};
		return geom;
	}

	/**
	 * Get the frame of this viewer.
	 */
	public Frame getFrame() {

		return m_frame;
	}

	/**
	  * Counts the different categories and return them in a non-redundand way.
	  * @param t hashtable with categories as values
	 */
	private static String[] getCategories(Hashtable t) {

		String[] result;
		String[] tmp;
		String elem;

		// An empty or null table gives null, which getEntries passes on as null.
		if(t == null || t.size() == 0)
			return null;

		result = new String[t.size()];
		int counter = 0;
		// Collects distinct values in first-seen order by linear search, then sorts them, e.g.
		// Curves, Surfaces, Curves gives [Curves, Surfaces].
		for(Enumeration e=t.elements(); e.hasMoreElements(); ) {
			elem = (String)e.nextElement();
			boolean found = false;
			for(int i=0; i<counter; i++)
				if(result[i].equals(elem)) {
					found = true;
					break;
				}
			if(!found)
				result[counter++] = elem;
		}
		if(counter == 0) return null;
		tmp    = new String[counter];
		for(int i=0; i<counter; i++) tmp[i] = result[i];
		result = tmp;
		PuString.sort(result);
		return result;
	}

	/**
 	 * Select frame associated with this viewer.
	 */
	protected boolean selectFrame(Frame frame) {

		if(!hasFrame(frame)) {
			PsDebug.warning("frame not found.");
			return false;
		}
	
		PvDisplayIf display = getDisplayOfFrame(frame);

		if(display != null)
			if(hasDisplay(display))
				selectDisplay(display);

		return true;
	}

	/**
	 * Set new global language
	 */
	protected void setLanguage(String country) {
		PsConfig.setLanguage(country);
		// The help dialog is built anew in the new language when shown next.
		m_help = null;
		if(m_control != null)
			m_control.setLanguage(country);
		if(m_menuBars != null) {
			int size = m_menuBars.size();
			// The clone keeps the frames reachable after the vector is emptied. Emptying comes
			// first because newMenuBar appends each new bar, which leaves one bar per frame.
			Vector old = (Vector)m_menuBars.clone();
			m_menuBars.removeAllElements();
			int i=0;
			while(i < size){
				PvControlMenu m_menuOld = (PvControlMenu)old.elementAt(i);
				Frame m_frmTemp = m_menuOld.m_frame;
				m_frmTemp.setMenuBar(newMenuBar(m_frmTemp));
				i++;
			}
		}
	}

	/**
	  * KeyListener methods.
	  */
	public void keyReleased(KeyEvent e) {
	}

	/**
      * Handle window event if viewer running as applet.
      */
	public void windowClosed(WindowEvent e) {
	}

	/**
	  * Select geometry to become current geometry.
	  */
	public void setGeometry(PgGeometryIf geom){

		if(m_control != null)
			m_control.setGeometry(geom);

		// A null geometry disables the geometry menus. The animation menu 40 stays as it is while
		// a project is current.
		if(geom == null) {

			setEnabledMenu(3, false);
			setEnabledMenu(22, false);
			if(m_currentProject == null)
				setEnabledMenu(40, false); 
			m_currentGeometry = null;
			return;
		}
		// Passing the same geometry again leaves the menus unchanged.
		if(m_currentGeometry == geom) 
			return;

		m_currentGeometry = geom;
		setEnabledMenu(3, true);
		setEnabledMenu(22, true);
		setEnabledMenu(220,   m_currentGeometry.isConfigurable(4));
		setEnabledMenu(221,   m_currentGeometry.isConfigurable(5));
		setEnabledMenu(222,   m_currentGeometry.isConfigurable(6));
		setEnabledMenu(223,   m_currentGeometry.isConfigurable(8));
		setEnabledMenu(224,   m_currentGeometry.isConfigurable(9));
		setEnabledMenu(225,   m_currentGeometry.isConfigurable(7));
		
		return;
	}

	/**
	  * Get geometry which should be used as main geometry.
	  */
	public PgGeometryIf getGeometry(String geomName) {

		String geomClass = null;
		PgGeometryIf geom = null;

		// get geometry class -> return null if class is not there.
		if((geomClass = (String)m_geometryClass.get(geomName)) == null) {
			PsDebug.warning("missing class, could not create instance of " + geomName);
			return null;
		}

		// Check if geometry is of jvx package -> return null if package not there.
		if(geomClass.startsWith("jvx.") && !PsConfig.hasArchive(1)) {
			PsDebug.warning("missing archive jvx.jar, could not create instance of class = " + geomClass);
			return null;
		}

		// Check if it is Platonic geometry wizard if so use workshop.
		if(geomClass.startsWith("jvx.geom.PwPlatonic")) {
			PjWorkshopIf wizard = (PjWorkshopIf)PsUtil.newInstance(geomClass);
			if(wizard != null) {
				geom = wizard.getGeometry();
				PsDialog dial = (PsDialog) PsUtil.newInstance("jvx.project.PjWorkshop_Dialog");
				if(dial != null) {
					dial.addActionListener(this);
					dial.setParent(wizard);
					dial.update(wizard);
					dial.show();
				}
				// The wizard dialog and its geometry are remembered so that actionPerformed can
				// take the geometry out of the display when the dialog sends event id 1.
				wsDialogPlatonic = dial;
				wsGeometry       = geom;
			}
		
		// Create geometry and set default name.
		} else {
			// Default names carry the running object count, e.g. Polygon[42].
			geom = (PgGeometryIf)PsUtil.newInstance(geomClass);
			if(geom != null)
				geom.setName(geomName+"["+PsObject.getNumObjects()+"]");
		}
		if(geom == null) {
			PsDebug.warning("could not create instance of class = " + geomClass);
			return null;
		}
		return geom;
	}

	/**
	 * Get the current geometry.
	 */
	public PgGeometryIf getGeometry() {
		return m_currentGeometry;
	}

	/**
	  * Print all parameters if notification mode enabled.
	 */
	public void printParameter(){

		// Looking up any name builds the parameter table as a side effect. The name Nothing only
		// triggers that.
		if(m_parm == null)
			getParameter("Nothing");
		if(m_parm == null) {
			PsDebug.message("empty parameter list.");
			return;
		}
		PsDebug.message("parameter list:");
		for(int i=0;i < m_parm.length;i++)
			PsDebug.message("\t Parameter = " + m_parm[i][0] + ", Value = " + getParameter(m_parm[i][0]));
		return;
	}

	/** 
	  * add project.
	  */
	public boolean addProject(String name, String clazz, String[] param){
		return addProject(null,name,clazz,param);
	}

	/** 
	  * add project.
	  */
	public boolean addProject(String category, String name, String clazz, String[] param) {

		if(name == null || clazz == null) {
			PsDebug.warning("missing name or class");
			return false;
		}

		// test if entry already available.
		if(m_projectClass.containsKey(name)) {
			// A duplicate name is rejected even with a different class, and the first registration
			// stays.
			PsDebug.warning("project name already exists, name = " + name + "\n\texisting name belong to class = " 
				+ (String)m_projectClass.get(name));
			return false;
		}

		// Set to default category in case none was given.
		if(category == null)
			category = "Default";
		m_projectCategory.put(name, category);
		m_projectClass.put(name, clazz);
		setEnabledMenu(100, true);

		// Register parameter if given.
		if(param != null)
			m_projectParms.put(name, param);
		return true;
	}
			
	/** 
	  * Add project for application (such that parametrisation not necessary).
	  */
	public boolean addProject(PjProject proj) {
			
		// check if project exists
		if(proj == null) {
			PsDebug.warning("missing project");
			return false;
		}

		// check if project name exists
		String name = proj.getName();
		if(name == null) {
			PsDebug.warning("missing project name");
			return false;
		}

		// Check if project already registered.
		if(hasProject(name) || m_projectList.contains(proj)){
			PsDebug.warning("project already available, use selectProject, name = " + name);
			return false;
		}

		// Reached only when neither the name nor this instance is already registered.
		m_projectList.put(name, proj);
		proj.setViewer(this);
		return true;
	}

	/**
	 * Initialize the viewer: read license and resource files and register the default
	 * projects and geometries.
	 */
	public void init() {

		super.init();

		/// Remove all non system geometries, displays, projects etc.
		if(m_displayVector != null)
			m_displayVector.removeAllElements();
		// Frames are cleared and the viewer's own frame is registered again, so a repeated init
		// keeps exactly that frame.
		if(m_frameVector != null)
			m_frameVector.removeAllElements();
		if(m_frame != null)
			addFrame(m_frame);

		// Read license file, in the application and in the applet.
		{

			// The display's license message starts as a failure. It is cleared only when a valid,
			// unexpired license is found below, so every other path leaves a message.
			PvDisplay.m_bLicenseChecked = true;
			PvDisplay.m_license         = "license validation failed";
			if(m_jvLic == null)
				m_jvLic = new PsLicense();

			// read license file.
			String name   = "";
			// The jv-lic parameter overrides the default rsrc/jv-lic.lic. Relative paths are
			// resolved against the code base.
			String lisc = getParameter("jv-lic");
			if(lisc == null)
				name = "rsrc/jv-lic.lic";
			else
				name = lisc;
			name = PsUtil.assureFileSeparator(name, false);
			if(!PsUtil.isAbsolutePath(name)) 
				name =  PsConfig.getCodeBase() +name;
		
			PsJavaView.setFullFileName(1, name);

			try {
				File home = new File(name);
				boolean bExist = home.exists();
			
				// Check if file exists, give message if not.
				if(!bExist) {
					PsDebug.message("Missing: license file = "+name, false);
					PsDebug.message("\tusing default license: type = evaluation, id = " + m_jvLic.getLicenseId(), false);
					PvDisplay.m_license = "missing license, cannot find = "+name;

				// Check if readable, give warning if not.
				} else {
					PsDebug.message("Found: license file = "+name, false);
					if(!m_jvLic.read(name)){
						PsDebug.message("\tfailed reading license file = "+name, false);
						PvDisplay.m_license = "void license file = "+name;
					}

					// Check license.
					boolean bValid     = false;
					boolean bExpired   = true;
					String id          = m_jvLic.getLicenseId();
					String type        = m_jvLic.getLicenseType();
					String user        = m_jvLic.getLicensee();
					Date date          = new Date();
					Date expirationDate = null;
					
					// Test if acceptable key.
					if(id != null) {
						// The first two characters of the id choose the expiry and the check
						// below. The rest of the id, with its dots removed, is read as a number.
						// Long.parseLong throws NumberFormatException on non-digits, and the
						// SecurityException handler below does not catch it.
						String key = id.substring(2);
						if(key != null) {
							long num = Long.parseLong(PuString.mergeStrings(
									PuString.splitString(key, '.'), ""));
								
							if(id.startsWith("30")) {
								expirationDate = new Date(103, 11, 31, 23, 59, 59);
								bValid = true;
							} else if(id.startsWith("31")) {
								expirationDate = new Date(104, 5, 30, 23, 59, 59);
								bValid = (num/17)*17 == num;
							} else if(id.startsWith("32")) {
								expirationDate = new Date(104, 11, 31, 23, 59, 59);
								bValid = (num/23)*23 == num;
							} else if(id.startsWith("33")) {
								expirationDate = new Date(105, 5, 30, 23, 59, 59);
								bValid = (num/29)*29 == num;
							} else if(id.startsWith("34")) {
								expirationDate = new Date(105, 11, 31, 23, 59, 59);
								bValid = (num/31)*31 == num;
							} else if(id.startsWith("35")) {
								expirationDate = new Date(106, 5, 30, 23, 59, 59);
								bValid = (num/37)*37 == num;
							} else if(id.startsWith("36")) {
								expirationDate = new Date(106, 11, 31, 23, 59, 59);
								bValid = (num/41)*41 == num;
							} else if(id.startsWith("37")) {
								expirationDate = new Date(107, 5, 30, 23, 59, 59);
								bValid = (num/43)*43 == num;
							} else if(id.startsWith("38")) {
								expirationDate = new Date(107, 11, 31, 23, 59, 59);
								bValid = (num/47)*47 == num;
							}
		
							// Licenses with id 4711 never expire.
							if(id.startsWith("4711")) {
								bValid = true;
								bExpired = false;
							} else if(expirationDate != null) {
								bExpired = date.after(expirationDate);
							}
						}
					}
					// bValid together with bExpired is only possible after one of the dated
					// prefixes matched, so expirationDate is not null in that branch.
					if(bValid && !bExpired) {
						PsDebug.message("\tlicensed to "+user, false);
						PsDebug.message("\ttype = "+type + ", id = " + id, false);
						PvDisplay.m_license = null;
					} else if(bValid && bExpired) {
						PsDebug.message("\t!!! Expired license, id = " +id, true);
						// Date.getYear counts from 1900 and getMonth from 0, hence the offsets.
						String s = String.valueOf(expirationDate.getYear()+1900) + "-";
						s +=	String.valueOf(expirationDate.getMonth()+1) + "-";
						s +=	String.valueOf(expirationDate.getDate());

						PsDebug.message("\t!!! Expiration date = "+s, true);
						PvDisplay.m_license = "expired license id = "+id+", date = "+s;
					} else {
						PsDebug.message("\t!!! Void license, id = " +id, true);
						PvDisplay.m_license = "void license id = " + id;
					}
				}
			} catch(SecurityException e) {

			}
		}

		// read resource file
		String rsrc = PsUtil.assureFileSeparator(getParameter("jv-rsrc"), false);
		// Without the jv-rsrc parameter, no resource file is read.
		if(rsrc != null) {
			if(!PsUtil.isAbsolutePath(rsrc)) 
				rsrc = PsConfig.getCodeBase() + rsrc;
			PsJavaView.setFullFileName(2, rsrc);
			PsDebug.message("Argument: resource file = "+rsrc, false);
			if(!m_jvRsrc.read(rsrc)) {
				PsDebug.message("Failed: loading resource file = "+rsrc, true);
			}
		}

		// Check if debug panel should be shown from the beginning on.
		if("Show".equalsIgnoreCase(getParameter("Console")))
			showDialog(35);

		// Free tables.
		if(m_geometryCategory != null) m_geometryCategory.clear();
		// The tables are emptied before the defaults are registered, because addProject and
		// addGeometry reject names that are already present.
		if(m_geometryClass != null) m_geometryClass.clear();
		if(m_projectCategory != null) m_projectCategory.clear();
		if(m_projectClass != null) m_projectClass.clear();
		if(m_projectList != null) m_projectList.clear();
		if(m_projectParms != null) m_projectParms.clear();

		// Register default projects from demo archives.
		if(PsConfig.hasArchive(2)) {
			String enable = getParameter("menu-new-project");
			String[][] pdef = getDefaultProjects();
			// Default projects need archive 2. Applications always get them, while applets need
			// the parameter menu-new-project=enable.
			if(pdef != null && (PsConfig.isApplication() 
					|| (enable != null && enable.equalsIgnoreCase("enable")))) {
				for(int l=0; l<pdef.length; l++)
					addProject(pdef[l][0], pdef[l][1], pdef[l][2], null);
			}
		}

		// Register default geometries.
		String[][] geoms = getDefaultGeometries();
		if(geoms != null) {
			boolean bHasJvx = PsConfig.hasArchive(1); 
			for(int l=0; l<geoms.length; l++) {
				// Classes from jvx packages are registered only when archive 1 is present.
				if(bHasJvx || !geoms[l][2].startsWith("jvx.")){
					addGeometry(geoms[l][0], geoms[l][1], geoms[l][2]);
				}
			}
		}

		return;
	}

	/**
      * Handle window event if viewer running as applet.
      */
	public void windowIconified(WindowEvent e) {
	}

	/**
	 * Show panel with given index in the control panel.
	 */
	public boolean showPanel(int panel) {
		// The panel id is remembered even without a control panel, so getControl shows it once the
		// panel is created.
		m_showPanel = panel;
		if(m_control != null)
			return m_control.showPanel(panel);
		return true;
	}

	/**
	 * Enable or disable panel with given index in the control panel.
	 */
	public boolean setEnabledPanel(int panel, boolean enable) {
		if(m_control == null)
			return true;
		return m_control.setEnabledPanel(panel, enable);
	}

	/**
	 * Get panel with given index from the control panel, the control panel is created if necessary.
	 */
	public Panel getPanel(int panel) {
		if(m_control == null)
			m_control = getControl();
		return m_control.getPanel(panel);
	}

	/**
	 * Paint the current display into the given graphics with a given size.
	 * If useImage is set the rendered image is drawn, otherwise the geometries are painted directly.
	 */
	private void print(Graphics g, boolean useImage, int width, int height) {
		// With useImage, the scene is rendered offscreen at the target size on a white background
		// and drawn as one image, then the colour and the screen image are restored. Otherwise
		// geometries are painted directly with anti-aliasing switched off for the duration.
		PvDisplay display = (PvDisplay)m_display;
		if(useImage) {
			Color background = display.getBackgroundColor();
			display.setBackgroundColor(Color.white);
			display.setEnabledExternalRendering(true);
			display.setExternalRenderSize(width, height);
			display.render();
			Image image = m_display.getImage();
			display.setEnabledExternalRendering(false);
			g.drawImage(image, 0, 0, width, height, null);
			display.drawOverlayText(g, width, height, 1);
			display.setBackgroundColor(background);
			display.render();
			return;
		}
		boolean bAntiAlias = m_display.isEnabledAntiAlias();
		if(bAntiAlias)
			m_display.setEnabledAntiAlias(false);
		display.setExternalRenderSize(width, height);
		display.setEnabledExternalRendering(true);
		display.paintGeom(g);
		display.setEnabledExternalRendering(false);
		if(bAntiAlias)
			m_display.setEnabledAntiAlias(true);
	}

	/**
	 * Burn texture of current display.
	 */
	protected boolean burnTexture() {
		((PvDisplay)m_display).burn();
		return true;
	}

	/**
	 * Get the current project.
	 */
	public PjProject getCurrentProject() {
		return m_currentProject;
	}

	/**
	 * Stop the viewer and dispose help dialog and control panel.
	 */
	public synchronized void stop() {
		m_bStarted = false;
		if(m_help != null) {
			m_help.dispose();
			m_help = null;
		}
		if(m_control != null) {
			m_control.dispose();
			m_control = null;
		}
		if(m_currentProject != null)
			m_currentProject.stop();
		if(PsDebug.hasConsole())
			PsDebug.getConsole().setVisible(false);
	}

	/**
	 * Get number of frames associated with this viewer.
	 */
	public int getNumFrames() {
		return m_frameVector.size();
	}

	/**
	 * Get control panel, create it if not yet available.
	 */
	private PvControl getControl() {
		if(m_control != null)
			return m_control;
		m_control = new PvControl(this);
		if(m_control == null) {
			PsDebug.error("missing control panel", this);
			return null;
		}
		if(!PsConfig.hasArchive(1))
			setEnabledMenu(15, false);
		m_control.addWindowListener(this);
		if(m_display != null)
			m_control.setDisplay(m_display);
		m_control.setProject(m_currentProject);
		if(m_currentGeometry == null && m_display != null)
			setGeometry(m_display.getSelectedGeometry());
		m_control.setGeometry(m_currentGeometry);
		// -1, which getPanelId returns for an unknown name, means no panel is forced.
		if(m_showPanel != -1)
			m_control.showPanel(m_showPanel);
		return m_control;
	}

	/**
	 * Close a frame of the viewer, and destroy the viewer if the last frame was closed in an application.
	 */
	public void windowClosing(WindowEvent e) {

		if(!(e.getSource() instanceof Frame))
			return;

		Frame frame = (Frame)e.getSource();
		// Closing a viewer frame unregisters it, which also removes its display. Closing the
		// control panel disposes it.
		if(frame != m_control) {
			for(Enumeration en=m_frameVector.elements(); en.hasMoreElements(); ) {
				if(frame == (Frame)en.nextElement()) {
					removeFrame(frame);
					if(!isEmbedded())
						frame.dispose();
					else
						frame.setVisible(false);
					break;
				}
			}
		} else {
			removeControl();
		}
		// In an application the viewer is destroyed once the last frame is gone and no control
		// panel is showing. destroy then exits unless the viewer is embedded.
		if(PsConfig.isApplication() && getNumFrames() == 0 && (m_control == null || !m_control.isShowing()))
			destroy();
	}

	/**
	 * Check if display is registered in this viewer.
	 */
	public boolean hasDisplay(PvDisplayIf disp) {
		if(m_displayVector == null)
			return false;
		return m_displayVector.contains(disp);
	}

	/**
	 * Remove a display from the viewer.
	 */
	public boolean removeDisplay(PvDisplayIf disp) {

		if(disp == null) {
			PsDebug.warning("missing argument display");
			return false;
		}
		if(!hasDisplay(disp)) {
			PsDebug.warning("display with name = "+disp.getName()+" not found.");
			return false;
		}
		m_displayVector.removeElement(disp);
		((PvDisplay)disp).removeGeometriesDoIt();
		disp.setParent(null);
		disp.setViewer(null);
		disp.removeKeyListener(this);
		if(m_display == disp) {
			PvDisplayIf next = null;
			// The first remaining display becomes current. With none left, selectDisplay(null)
			// also clears the main display and the current geometry.
			if(m_displayVector.size() > 0)
				next = (PvDisplayIf)m_displayVector.firstElement();
			selectDisplay(next);
		} else if(getNumDisplays() == 1) {
			setAutoFocus(m_display, true, false);
		}
		// A removed main display is replaced by the current display, which may be null.
		if(m_mainDisplay == disp)
			m_mainDisplay = m_display;
		return true;
	}

	/**
	 * Get the currently selected display.
	 */
	public PvDisplayIf getSelectedDisplay() {
		return m_display;
	}

	/**
	 * Update the viewer, events of the current project are ignored.
	 */
	public boolean update(Object event) {
		// Events from the current project stop here and are not passed on to PsObject.update.
		if(event == m_currentProject)
			return true;
		return super.update(event);
	}

	/**
	 * Handle closing of the Platonic wizard dialog.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if(source != null && source == wsDialogPlatonic) {
			// Only the Platonic wizard dialog is handled. Its remembered geometry is removed from
			// the display on event id 1, and both references are dropped on any event from it.
			if(event.getID() == 1 && m_display != null && wsGeometry != null) {
				m_display.removeGeometry(wsGeometry);
				m_display.update(m_display);
			}
			wsDialogPlatonic = null;
			wsGeometry       = null;
		}
	}

	/**
	 * Get name of the recent geometry file.
	 */
	public String getRecentGeometryFile() {
		return PsJavaView.getFullFileName(4);
	}

	/**
	 * Set name of the recent geometry file.
	 */
	public void setRecentGeometryFile(String fileName) {
		PsJavaView.setFullFileName(4, fileName);
	}

	/**
	 * Start the viewer and apply the display parameters.
	 */
	public synchronized void start() {

		m_bStarted = true;
		if(m_display != null)
			((PvDisplay)m_display).requestFocus();
		if(m_currentProject != null) {
			m_currentProject.start();
			// Assumes a main display exists whenever a project is current.
			PvCameraIf camera = m_mainDisplay.getCamera();
			if(camera.isEnabledSceneRatio() && camera.getProjectionMode() == 1)
				((PvDisplay)m_mainDisplay).selectCamera(1);
		}

		String val = getParameter("Animation");
		if(val != null && val.equalsIgnoreCase("Show"))
			showDialog(33);
		val = getParameter("Panel");
		if(val != null)
			showPanel(getPanelId(val));
		val = getParameter("Control");
		if(val != null && val.equalsIgnoreCase("Show"))
			showDialog(34);
		if((val = getParameter("Embedded")) != null)
			setEmbedded(val.equalsIgnoreCase("True"));
		if((val = getParameter("FastZBuffer")) != null)
			((PvDisplay)m_mainDisplay).setEnabledFastZBuffer(val.equalsIgnoreCase("Show"));
		if((val = getParameter("Workshop.Backup")) != null)
			PsJavaView.setEnabledWorkshopBackup(val.equalsIgnoreCase("enable"));

		// The camera defaults are saved after the display parameters are applied and before the
		// camera update.
		boolean bParam = parseDisplayParameters(m_mainDisplay);
		((PvDisplay)m_mainDisplay).saveCameraDefaults();
		if(bParam)
			m_mainDisplay.update(m_mainDisplay.getCamera());
		if(m_mainDisplay != null && m_mainDisplay.isShowingAxes())
			((PvDisplay)m_mainDisplay).updateCameraListener(101);

		// Automatic rotation.
		String rot;
		// AutoRotate sets the rotation axis from RotDir, or to the y axis when RotDir is absent. A
		// RotDir that fails to parse leaves the rotation unset. The rotation is started only for
		// the value Show.
		if((rot = getParameter("AutoRotate")) != null) {
			if((val = getParameter("RotDir")) != null) {
				PdVector dir = PsXmlLoader.parsePdVector(val);
				if(dir != null)
					m_mainDisplay.setAutoRotation(dir, 0.06283185307179587);
			} else {
				m_mainDisplay.setAutoRotation(new PdVector(0.0, 1.0, 0.0), 0.06283185307179587);
			}
			if(rot.equalsIgnoreCase("Show")) {
				m_mainDisplay.setEnabledAnimation(true);
				m_mainDisplay.start();
			}
		}
	}

	/**
	 * Return the table of project instances.
	 */
	public Hashtable getProjectInstances() {
		return m_projectList;
	}

	/**
	 * Creates a new display. The new display, if running as application the new display creates its own frame.
	 */
	public String newDisplay() {

		// Get current display and creat new one which will be new current one.
		PvDisplayIf disp = m_display;
		// The new display becomes current and joins the project. The project's previously selected
		// display stays selected, and the new display copies the settings of the display that was
		// current.
		PvDisplayIf next = newDisplay(null);
		if(next == null)
			return null;

		if(m_currentProject != null) {
			PvDisplayIf old = m_currentProject.getDisplay();
			m_currentProject.setDisplay(next);
			if(old != null) 
				m_currentProject.selectDisplay(old);
		}
		if(disp != null)
			((PvDisplay)disp).configure(next);

		next.update(next);
		return next.getName();
	}

	/**
	  * Create a new display with its own frame and show the frame.
	 */
	public PvDisplayIf newDisplay(String name) {

		PvDisplayIf disp = newDisplay(name, true);
		Frame frame   = disp.getFrame();

		// Position frame on screen.
		int size  = getNumDisplays() - 1;
		// size counts the displays before this one, since the new display is already registered.
		Insets  border = frame.getInsets();
		int fw    = 320 + border.left + border.right;
		int fh    = 256 + border.bottom + border.top;
		int nx    = 3;
		// Frames are laid out in a grid of three columns, starting with the second display. E.g.
		// with 5 displays, size is 4, which gives column (4-1)%3 = 0 and row (4-1)/3 = 1, so x=5
		// and y=5+fh. A lone display goes to 50,50. The outer size is the 320x256 inner area plus
		// the frame insets.
		if(size > 0) {
			frame.setBounds(new Rectangle(5+fw*((size-1)%nx), 5+fh*((size-1)/nx), fw, fh));
		} else {
			frame.setBounds(new Rectangle(50, 50, fw, fh));
		}
		frame.setVisible(true);
		return disp;
	}

	/**
	 * Creates a new display. The new display, if running as application the new display creates its own frame.
	 */
	public PvDisplayIf newDisplay(String name, boolean frame, boolean bSelect) {

		int numDisp = getNumDisplays();
		if(name == null) {
			// The default name is the display message followed by the count before adding, e.g.
			// the third display gets the suffix 2.
			name = PsConfig.getMessage(24320) + String.valueOf(numDisp);
		}

		PvDisplay disp = new PvDisplay(this);
		addDisplay(name, disp);
		if(bSelect)
			selectDisplay(disp);

		if(frame) {
			PsMainFrame main = new PsMainFrame(disp, name, null);
			main.setMenuBar(newMenuBar(main));
			main.pack();
			main.setInnerBounds(new Rectangle(50, 50, 320, 256));
			disp.setFrame(main);
			addFrame(main);
		}
		return disp;
	}

	/**
	 * Creates a new display. The new display, if running as application the new display creates its own frame.
	 */
	public PvDisplayIf newDisplay(String name, boolean frame) {
		return newDisplay(name, frame, true);
	}

	/**
	 * add and register display.
	 * @param name		Name used if application then frame creation with this title.
	 * @param disp		Display to be registered.
	 */
	public boolean addDisplay(String name, PvDisplayIf disp) {

		if(disp == null) {
			PsDebug.warning("missing argument display");
			return false;
		}
		if(m_displayVector == null) {
			PsDebug.error("missing instance variable m_displayVector.", this);
			return false;
		}
		// A second registration only warns, and the display is added to the vector again.
		if(hasDisplay(disp)) {
			PsDebug.warning("display with name = "+name+" already registered.");
		}

		// Add display to vector.
		disp.setParent(this);
		disp.setViewer(this);
		// The viewer receives key events from every registered display, so shortcuts work in all
		// display frames.
		disp.addKeyListener(this);
		disp.setName(name);
		m_displayVector.addElement(disp);

    	return true;
	}

	/**
 	 * Load and deserialize a project, geometry, display, etc. component.
	 */
	protected void deserialize(){

		// get name of serialized file
        PgFileDialog filedial = new PgFileDialog(PsConfig.getFrame(), PsConfig.getMessage(24322), FileDialog.LOAD);

		if(m_serialDirName == null)
			m_serialDirName = PsConfig.getCodeBase()+"dev/models/serialized/";
		filedial.setDirectory(m_serialDirName);
		filedial.setExtension("ser");
		filedial.show();

		// check name of file
		String fullname = filedial.getFullFileName();
		if(fullname == null)
			return;

		// Remember directory name.
		m_serialDirName = filedial.getDirectory();    

		// Deserialize stored object.
		Object object = null;
		try {
			FileInputStream input = new FileInputStream(fullname);
			ObjectInputStream objectIn = new ObjectInputStream(input);

			object = objectIn.readObject();
        } catch(Exception error) {
				PsDebug.message(error.toString());

		}

		if(object == null) {
			PsDebug.warning("object not loaded.");
			return;
		}
		String name = filedial.getFile();
		if(object instanceof PvDisplay) {
			PvDisplayIf disp = (PvDisplayIf)object;
			Dimension size = disp.getSize();
			disp.setName(name);
			addDisplay(name, disp);
			selectDisplay(disp);
			PsMainFrame main = new PsMainFrame(name, null);
			main.setMenuBar(newMenuBar(main));
			main.add((Component)disp, BorderLayout.CENTER);
			disp.setFrame(main);
			main.pack();
			if(size != null) {
				main.setInnerBounds(50, 50, size.width, size.height);
			} else {
				main.setInnerBounds(50, 50, 320, 256);
			}
			main.setVisible(true);
			addFrame(main);

		// Check if object was a geometry.
		} else if(object instanceof PgGeometryIf) {
			PgGeometryIf geom = (PgGeometryIf)object;
			geom.setName(name);
			PvDisplayIf display = getDisplay();

			display.addGeometry(geom);
			display.selectGeometry(geom);
			display.update(display);
	
		// check if object was an applet
		} else if(object instanceof Applet) {
			Applet applet = (Applet)object;
			applet.setName(name);
			Component comp = new PsMainFrame(applet, name, null);
			// The deserialized applet is initialised only after it has been wrapped in its frame.
			applet.init();
			String s = System.getProperty("os.name");
			if(s != null) {
				if(s.toLowerCase().startsWith("win"))
					comp.setBounds(new Rectangle(420, 5, 640, 550));
				else
					comp.setSize(640, 550);
			}
			comp.setVisible(true);

		// check if object was a project
		} else if(object instanceof PjProject) {
			PjProject proj = (PjProject)object;
			proj.setName(name);
			addProject(proj);
			selectProject(name);
		}
		return;
	}

	/**
	  * Add frame and register it as associated with this viewer.
	 */
	protected boolean addFrame(Frame frame) {

		if(hasFrame(frame)) {
			PsDebug.warning("frame already used.");
			return false;
		}
		m_frameVector.addElement(frame);
		// The viewer takes over window events from a PsMainFrame. removeFrame reverses this swap.
		frame.addWindowListener(this);
		if(frame instanceof PsMainFrame)
			frame.removeWindowListener((PsMainFrame)frame);
		return true;
	}

	/**
 	 * Check if frame is associated with this viewer.
	 */
	protected boolean hasFrame(Frame frame) {

		if(m_frameVector != null && m_frameVector.contains(frame))
			return true;
		return false;
	}

	/**
 	 * Removes the frame from the list of associated frames.
	 */
	protected boolean removeFrame(Frame frame) {

		if(!hasFrame(frame)) {
			PsDebug.warning("frame not found.");
			return false;
		}
		frame.removeWindowListener(this);
		if(frame instanceof PsMainFrame)
			frame.addWindowListener((PsMainFrame)frame);
		m_frameVector.removeElement(frame);

		// The frame's menu bar stops receiving enable and disable updates.
		MenuBar bar = frame.getMenuBar();
		if(bar != null && m_menuBars != null && m_menuBars.contains(bar))
			m_menuBars.removeElement(bar);

		PvDisplayIf display= getDisplayOfFrame(frame);
		// The display of a removed frame is unregistered as well.
		if(display != null && m_displayVector.contains(display)) {
			display.setFrame(null);
			removeDisplay(display);
		}
		return true;
	}

	/**
	  * Return value for a given parameter if parameter available.
	 */
	public String getParameter(String param){

		// First check if parameter of viewer
		param = param.toLowerCase();

		// Check if parameter table exists, if not create it.
		if(m_parm == null && m_applet != null) {
			// Names are compared in lower case, and a null name throws NullPointerException from
			// toLowerCase. The table is built once from the applet's parameter info, with column 0
			// as the name and column 2 as the value. It is then overlaid with system properties in
			// applications or with applet parameters otherwise.
			m_parm = m_applet.getParameterInfo();
			if(m_parm != null) {
				for(int i=0; i<m_parm.length; i++) {
					m_parm[i][0] = m_parm[i][0].toLowerCase();
				}
				if(PsConfig.isApplication()) {
					for(int i=0; i<m_parm.length; i++) {
						String p = System.getProperty(m_parm[i][0]);
						if(p != null)
							m_parm[i][2] = p;
					}
				} else {
					for(int i=0; i<m_parm.length; i++) {
						String tmp = m_applet.getParameter(m_parm[i][0]);
						if(tmp != null)
							m_parm[i][2] = tmp;
					}
				}
			}
		}
		if (m_parm != null) {
			for(int i=0; i<m_parm.length; i++) {
				if(m_parm[i][0].equalsIgnoreCase(param)) {
					// Values from the table are returned trimmed. The applet and property values
					// below are returned without trimming.
					return m_parm[i][2].trim();
				}
			}		
		}

		// Check class method if applet.
		if(!PsConfig.isApplication() && m_applet != null) {
			String tmp =  m_applet.getParameter(param);
			if(tmp != null) {
				return tmp;
			}
		}

		// Check java properties if application.
		if(PsConfig.isApplication()) {
			String p = System.getProperty(param);
			if(p != null) {
				// Surrounding double quotes are stripped, e.g. "Show" in quotes gives Show.
				if(p.startsWith("\""))
					p = p.substring(1);
				if(p.endsWith("\""))
					p = p.substring(0, p.length()-1);
				return p;
			}
		}

		return null;
	}

	/**
	  * Create a help dialog panel.
	  */
	 protected static Dialog getHelpDialog() {
		PsDialog dial = new PsDialog(PsConfig.getFrame(), 
			PsConfig.getProgram() + ": "+PsConfig.getMessage(24314), false);

		dial.setLayout(new BorderLayout());
		Container help = new Panel(new GridLayout(2,1));
		Label shortCuts = new Label(PsConfig.getMessage(24313), Label.LEFT);
		shortCuts.setFont(PsConfig.getFont(3));
		help.add(shortCuts);
		help.add(new Label(PsConfig.getMessage(28007), Label.LEFT));
		dial.add(help, BorderLayout.NORTH);

		TextComponent helpInfo = new TextArea();
		helpInfo.setEditable(false);
		helpInfo.setText(PsConfig.getMessage(28008));

		dial.add(helpInfo, BorderLayout.CENTER);

		dial.add(dial.getBottomButtons(2), BorderLayout.SOUTH);

		dial.pack();
	    return dial;
	}

    /**
      * Show the model info workshop dialog for the current model.
      */
	protected void submit() {

		if(!PsConfig.hasArchive(1)) {
			PsDebug.warning("missing archive jvx.jar");
			return;
		}

		PjWorkshopIf dialogInfo = (PjWorkshopIf) PsUtil.newInstance("jvx.rsrc.PsModelInfo");

		if(dialogInfo == null) {
			PsDebug.warning("missing class PsModelInfo, probably jvx.jar not available.");
			return;
		}

		dialogInfo.setViewer(this);   
		PsDialog dialog = (PsDialog) PsUtil.newInstance("jvx.project.PjWorkshop_Dialog");
		if(dialog != null) {
			dialog.setParent(dialogInfo);
			dialog.setLocation(5, 5);
			dialog.update(dialogInfo);
			dialog.setModal(true);
			dialog.show();
		}
	}

	/**
	 * Add a geometry to the list of geometries available from the viewer.
	 */
	public boolean addGeometry(String category, String name, String clazz){

		if(name == null || clazz == null) {
			PsDebug.warning("missing name or class");
			return false;
		}

		// Table not yet available.
		if(m_geometryCategory == null)
			m_geometryCategory = new Hashtable();
		if(m_geometryClass == null)
			m_geometryClass = new Hashtable();

		// test if entry already available.
		if(m_geometryClass.containsKey(name)) {
			PsDebug.warning("geometry name already exists, name = " + name +"\n\texisting name belong " 
			+ "to class = " + (String)m_geometryClass.get(name));
			return false;
		}

		// Add new entry to table
		if(category == null)
			category = "Default";
		m_geometryCategory.put(name, category);
		m_geometryClass.put(name, clazz);
		return true;
	}

	/**
	 * Checks if panel with specified index enabled.
	 */
	public boolean isEnabledPanel(int panel) {
		if(m_control == null)
			return true;
		return m_control.isEnabledPanel(panel);
	}

	/**
	  * Select project entry according to a given name string.
	  */
	public boolean selectProject(String entry) {

		if(entry == null) {
			PsDebug.warning("missing project name");
			return false;
		}
		// Selecting the current project again does nothing. Otherwise the old project is stopped
		// before the new one is looked up, so it stays stopped if the lookup fails.
		if(m_currentProject != null) {
			if(entry.equals(m_currentProject.getName()))
				return true;
			m_currentProject.stop();
		}

		// check if class for project load is already available; if not do necessary steps
		PjProject actProj = getProject(entry);

		if(actProj == null) {
			PsDebug.error("could not find project " + entry ,this);
			return false;
		}
		if(m_applet != null)
			actProj.setParameter(m_applet.getParameterInfo());
		selectProject(actProj);
		return true;
	}

	/**
	  * Return an instance of a project.
	 */
	public PjProject getProject(String name){

		// check if class for project load is already available; if not do necessary steps
		PjProject project = (PjProject)m_projectList.get(name);

		// A project is created on first request from its registered class and cached under its
		// name, so later calls return the same instance.
		if(project == null) {

			// create new instance from project
			String clazz = (String)m_projectClass.get(name);
			if(clazz != null)
				project = (PjProject) PsUtil.newInstance(clazz);
			if(project == null) {
				PsDebug.warning("could not create instance of " + name, this);
				return null;
			}
			project.setViewer(this);
			m_projectList.put(name, project);
		}
		return project;
	}

	/**
	  * Select Project instance that become current project.
	 */
	public boolean selectProject(PjProject proj){
		// check if project exists
		if(proj == null) {
			PsDebug.warning("missing project");
			return false;
		}
		// The project must be in m_projectList, which happens through addProject or getProject.
		if(!m_projectList.contains(proj)) {
			PsDebug.warning("project not available in viewer, must be added before selecting.");
			return false;

		} else if(m_currentProject != null) {
			if(m_currentProject == proj)
				return true;
			m_currentProject.stop();
		}

		// Select project as new.
		m_currentProject = proj;
		m_currentProject.setParent(this);
		if(m_display != null) {
			if(m_currentProject.hasDisplay(m_display))
				m_currentProject.selectDisplay(m_display);
			else
				m_currentProject.setDisplay(m_display);
		}
		if(m_control != null)
			m_control.setProject(m_currentProject);

		// The project is started only while the viewer is running.
		if(m_bStarted)
			m_currentProject.start();

		// Activate menu options for recording project.
		setEnabledMenu(21, true);
		setEnabledMenu(40, m_currentProject.hasAnimation()); 
		return true;
	}

	/**
	 * Remove all projects and all displays except the main display, which is reinitialized.
	 */
	protected synchronized void reset(){

		// Remove all registered projects.
		Enumeration projects = m_projectList.elements();
		// Each project's geometries are removed before the project is unregistered and disposed.
		while(projects.hasMoreElements()) {
			PjProject project = (PjProject)projects.nextElement();
			project.removeGeometries();
			removeProject(project);
			project.dispose();
		}

		if(m_displayVector != null) {
			// A copy, since removing from the vector would skip the display behind the removed one.
			Enumeration disps = ((Vector)m_displayVector.clone()).elements();

			while(disps.hasMoreElements()) {
				PvDisplayIf display = (PvDisplayIf)disps.nextElement();

				// Clear geometry and exclude primary display.
				if(m_mainDisplay != null && m_mainDisplay == display)  {
					// The main display is kept, selected and reinitialised, and every other
					// display is removed.
					selectDisplay(display);
					m_mainDisplay.init();
				} else
					removeDisplay(display);
			}
		}
		if(m_currentGeometry != null)
			setGeometry(null);

		return;
	}

	/**
	 * The constructor method is not to be called by the system.
	 * It is used for serialisation.
	 */
	public PvViewer() {

		this(null, null);
		// The serialization constructor marks the viewer as started after init has run.
		m_bStarted = true;
	}

	/**
      * Handle window event if viewer running as applet.
      */
	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * The viewer can serve as main class for an application, or as complex applet:
	 * possible instances are:
	 * - all null	:: used for serialization  
	 * - applet only	:: usual applet loading
	 * - frame only	:: application (note that the frame consumes the applet)
	 */
	public PvViewer(Applet applet, Frame frame){

		m_applet = applet;
		m_frame  = frame;

		// PsConfig is initialised before any of the PsConfig queries below.
		PsConfig.init(applet, this, frame);

		m_jvRsrc         = new PsJavaView();
		m_projectCategory = new Hashtable();
		m_projectClass    = new Hashtable();
		m_projectList     = new Hashtable();
		m_projectParms    = new Hashtable();

		setName(PsConfig.getMessage(12015) + " " + PsConfig.getProgram());	   
		if(frame != null)
			PvDisplay.setDefaultSize(frame.getSize());
		else if(applet != null)
			PvDisplay.setDefaultSize(applet.getSize());

		if(PsDebug.isNotify())
			printParameter();

		// create new Vector with displays and frames.
		m_displayVector = new Vector();
		m_frameVector   = new Vector();

		// init runs last because it uses the tables and vectors created above.
		init();
	}

	/**
	  * Get panel id which was selected by parameter.
	  */
	protected static int getPanelId(String panel) {

		// Check which panel needs to be shown.

		if("Project".equalsIgnoreCase(panel)) return 10;
		else if("Info".equalsIgnoreCase(panel)) return 12;
		else if("Material".equalsIgnoreCase(panel)) return 13;
		else if("Texture".equalsIgnoreCase(panel)) return 14;
		else if("Vector".equalsIgnoreCase(panel)) return 15;
		else if("Label".equalsIgnoreCase(panel)) return 17;
		else if("Config".equalsIgnoreCase(panel)) return 16;
		else if("Axis".equalsIgnoreCase(panel)) return 19;
		else if("Light".equalsIgnoreCase(panel)) return 18;
		else if("Camera".equalsIgnoreCase(panel)) return 20;
		else if("Display".equalsIgnoreCase(panel)) return 21;
		else 	PsDebug.warning("panel not found = "+panel);

		return -1;
	}

	/**
	  * Create new menu bar with a given frame as parent of the menu bar.
	  */
	public PvControlMenu newMenuBar(Frame frame){

		// The menu of the viewer's own frame has no Close entry.
		PvControlMenu cp = new PvControlMenu(this, frame);
		if(frame != null)
			if(frame == m_frame)
				cp.m_mFile.remove(cp.m_mFile_Close);
		cp.setEnabledMenu(21, m_currentProject != null);
		cp.setEnabledMenu(22, m_currentGeometry != null);
		cp.setEnabledMenu(3, m_currentGeometry != null);
		if(m_currentGeometry != null) {
			m_currentGeometry.fillMethodMenu(cp.m_mMethod, this);
			cp.setEnabledMenu(220,  m_currentGeometry.isConfigurable(4));
			cp.setEnabledMenu(221,  m_currentGeometry.isConfigurable(5));
			cp.setEnabledMenu(222,  m_currentGeometry.isConfigurable(6));
			cp.setEnabledMenu(223,  m_currentGeometry.isConfigurable(8));
			cp.setEnabledMenu(224,  m_currentGeometry.isConfigurable(9));
			cp.setEnabledMenu(225,  m_currentGeometry.isConfigurable(7));
		}

		cp.setEnabledMenu(40, m_currentProject != null && m_currentProject.hasAnimation()); 
		// The new-project menu is enabled unless menu-new-project is set to something other than
		// enable.
		if(m_projectClass != null && m_projectClass.size() > 0) {
			String inprog = getParameter("menu-new-project");
			if(inprog == null || "enable".equalsIgnoreCase(inprog))
				cp.setEnabledMenu(100, true);
		}
		if(m_menuBars == null)
			m_menuBars = new Vector();
		m_menuBars.addElement(cp);
		return cp;
	}

	/**
	 * Remove and dispose the control panel.
	 */
	private void removeControl(){
	
		// Assumes m_control is not null. windowClosing calls this only for the control frame.
		m_control.removeWindowListener(this);
		MenuBar bar = m_control.getMenuBar();
		if(bar != null && m_menuBars != null && m_menuBars.contains(bar)) {
			m_menuBars.removeElement(bar);
		}
		m_control.dispose();
		m_control = null;
    }

	/**
	  * Set flag if viewer is used in an embedded context.
	  */
	public void setEmbedded(boolean bEmbedded) {
		m_bEmbedded = bEmbedded;
	}

    /**
      * Read display parameters from viewer env.
      * @param disp display to configure
      * @return boolean gives true if parameter set
      */
	private boolean parseDisplayParameters(PvDisplayIf disp) {

		String val;
		// Every recognised display parameter sets bParam, so start pushes a camera update.
		// MajorMode, DirectSelect and LocalTransform do not set it.
		boolean bParam = false;

		// Anti Aliasing.
		if((val = getParameter("Antialias")) != null) {
			disp.setEnabledAntiAlias(val.equalsIgnoreCase("Show"));
			bParam = true;
		}

		// Axes show.
		if((val = getParameter("Axes")) != null) {
			disp.showAxes(val.equalsIgnoreCase("Show"));
			bParam = true;
		}

		// Background.
		if((val = getParameter("Background")) != null) {
			// Background takes precedence over BGCOLOR when both are given.
			Color color = PdColor.parseColor(val);
			disp.setBackgroundColor(color);
			bParam = true;
		} else if((val = getParameter("BGCOLOR")) != null) {
			Color color = PdColor.parseColor(val);
			disp.setBackgroundColor(color);
			bParam = true;
		}

		// Background image with background image fit parameters.
		if((val = getParameter("BackgroundImage")) != null) {
			disp.setBackgroundImageFile(val);
			String fit;
			if((fit = getParameter("BackgroundImageFit")) != null) {
				if(fit.equalsIgnoreCase("center"))
					disp.setBackgroundImageFit(0);
				else if(fit.equalsIgnoreCase("fit"))
					disp.setBackgroundImageFit(1);
				else if(fit.equalsIgnoreCase("resize"))
					disp.setBackgroundImageFit(2);
				else if(fit.equalsIgnoreCase("tesselate"))
					disp.setBackgroundImageFit(3);
				else
					PsDebug.warning("unknown applet parameter = "+fit);
			}
			disp.showBackgroundImage(true);
			bParam = true;
		}

		// Border.
		if((val = getParameter("Border")) != null) {
			disp.setPaintTag(4L, val.equalsIgnoreCase("Show"));
			bParam = true;
		}

		// Bounding box
		if((val = getParameter("BoundingBox")) != null) {
			disp.showBndBox(val.equalsIgnoreCase("Show"));
			bParam = true;
		}

		// Copyright.
		if((val = getParameter("Copyright")) != null) {
			((PvDisplay)disp).showCopyright(val.equalsIgnoreCase("Show"));
			bParam = true;
		}

		// Depth cue.
		if((val = getParameter("Depthcue")) != null) {
			disp.showDepthcue(val.equalsIgnoreCase("Show"));
			bParam = true;
		}

		// Edge aura.
		if((val = getParameter("EdgeAura")) != null) {
			disp.showEdgeAura(val.equalsIgnoreCase("Show"));
			bParam = true;
		}

		// Foreground image.
		if((val = getParameter("ForegroundImage")) != null) {
			disp.setForegroundImageFile(val);
			String fit;
			if((fit = getParameter("ForegroundImageFit")) != null) {
				if(fit.equalsIgnoreCase("center"))
					disp.setForegroundImageFit(0);
				else if(fit.equalsIgnoreCase("fit"))
					disp.setForegroundImageFit(1);
				else if(fit.equalsIgnoreCase("resize"))
					disp.setForegroundImageFit(2);
				else if(fit.equalsIgnoreCase("tesselate"))
					disp.setForegroundImageFit(3);
				else
					PsDebug.warning("unknown value of applet parameter = "+fit);
			}
			disp.showForegroundImage(true);
			bParam = true;
		}

		// Frame.
		if((val = getParameter("Frame")) != null) {
			disp.showFrame(val.equalsIgnoreCase("Show"));
			bParam = true;
		}

		// Sorting.
		if((val = getParameter("Sorting")) != null) {
			disp.setEnabledPainters(val.equalsIgnoreCase("Show"));
			bParam = true;
		}

		// Interest point.
		if((val = getParameter("Interest")) != null) {
			PdVector point;
			// An unparsable interest point still counts as a parameter that was set.
			if((point = PsXmlLoader.parsePdVector(val)) != null) {
				disp.getCamera().setInterest(point);
			}
			bParam = true;
		}

		// View direction.
		if((val = getParameter("ViewDir")) != null) {
			PdVector dir;
			if((dir = PsXmlLoader.parsePdVector(val)) != null) {
				disp.getCamera().setViewDir(dir);
			}
			bParam = true;
		}

		// Up vector.
		if((val = getParameter("UpDir")) != null) {
			PdVector up;
			// The up vector is applied only when it parses and normalize returns true.
			if((up = PsXmlLoader.parsePdVector(val)) != null && up.normalize()) {
				disp.getCamera().setUpVector(up);
			}
			bParam = true;
		}

		// Roll.
		if((val = getParameter("Roll")) != null) {
			double grad;
			// A parsed value of 0 leaves the roll unchanged. Distance below follows the same rule.
			if((grad = PgLoader.parseDouble(val)) != 0)
				disp.getCamera().setRoll(grad);
			bParam = true;
		}

		// Camera distance to interest point.
		if((val = getParameter("Distance")) != null) {
			double dist;
			if((dist = PgLoader.parseDouble(val)) != 0)
				disp.getCamera().setDist(dist);
			bParam = true;
		}

		// Field of view.
		if((val = getParameter("Perspective")) != null) {
			double view = PgLoader.parseDouble(val);
			// The field of view is applied even when the parsed value is 0.
			disp.getCamera().setFieldOfView(view);
			bParam = true;
		}

		// Show title.
		if((val = getParameter("Title")) != null) {
			disp.setName(val);
			disp.showTitle(true);
			bParam = true;
		}

		// Enable z buffer.
		if((val = getParameter("ZBuffer")) != null) {
			disp.setEnabledZBuffer(val.equalsIgnoreCase("Show"));
			bParam = true;
		}


		// Mode major mode
		if((val = getParameter("MajorMode")) != null) {
			if(val.equalsIgnoreCase("rotate"))
				disp.setMajorMode(0);
			else if(val.equalsIgnoreCase("rotate-xy"))
				disp.setMajorMode(17);
			else if(val.equalsIgnoreCase("scale"))
				disp.setMajorMode(1);
			else if(val.equalsIgnoreCase("translate"))
				disp.setMajorMode(3);
			else if(val.equalsIgnoreCase("translate-z"))
				disp.setMajorMode(4);
			else if(val.equalsIgnoreCase("initial"))
				disp.setMajorMode(6);
			else if(val.equalsIgnoreCase("pick"))
				disp.setMajorMode(5);
			else
				PsDebug.warning("unknown parameter value: MajorMode = "+val);
		}

		// Direct select.
		if((val = getParameter("DirectSelect")) != null) {
			if(val.equalsIgnoreCase("show"))
				disp.setEnabledDirectSelect(true);
			else
				PsDebug.warning("unknown parameter value: DirectSelect = "+val);
		}

		// Local transform option,
		if((val = getParameter("LocalTransform")) != null) {
			if(val.equalsIgnoreCase("show"))
				disp.setEnabledLocalTransform(true);
			else
				PsDebug.warning("unknown parameter value: LocalTransform = "+val);
		}

		return bParam;
	}

    /**
      * Add projects specified by the parameters Project1, Project2, ... and select
      * the project given by the parameter Select.
      */
	public void addProjects() {

		// Check which projects specified by the html file.
		int index = 1;
		String name;
		String clazz;
		String[] param;

		// search for Project index
		while(true) {

			// Check for parameter directly in HTML file.
			String val = getParameter("Project" + index);

			// If no project parameter found break.
			if(val == null)
				break;
			// Numbering must run without gaps from Project1. The first missing index ends the
			// scan, so Project3 is ignored when Project2 is absent.
			index++;

			// Parse if parameter found.
			StringTokenizer tokens = new StringTokenizer(val, ";");
			// The value format is name;class;params, e.g. "Demo; pkg.PjDemo; a; b" gives num 2 and
			// params [a, b]. Fewer than two tokens make num negative, and the array allocation
			// throws NegativeArraySizeException.
			int num = tokens.countTokens()-2;

			// Get project name
			param = new String[num];
			name  = tokens.nextToken().trim();
			clazz = tokens.nextToken().trim();
			for(int i=0; i<num; i++) {
				param[i] = tokens.nextToken();
				param[i] = param[i].trim();
			}
			addProject(name, clazz, param);
		}

		// Check for parameter directly in HTML file.
		String val;
		// Select is applied after all projects are registered, since selectProject finds only
		// registered names.
		if((val = getParameter("Select")) != null)
			selectProject(val);

		return;
	}
}
