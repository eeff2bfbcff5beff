package jv.object;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base class of most objects: a name, a father informed about changes, tags,
 * and a list of inspector panels that show the object.
 */
public class PsObject implements PsUpdateIf, Cloneable, Serializable {
	/** Type of inspector panel: info panel, class suffix "_IP". */
	public static final int INSPECTOR_INFO = 4;
	/** Type of inspector panel: configuration panel, class suffix "_CP". */
	public static final int INSPECTOR_CONFIG = 7;
	/**
	 * Class name suffixes of the inspector types, indexed by type-INSPECTOR_INFO: info, material,
	 * texture, config, vector, label, as the viewer's Inspector menu enables them.
	 */
	private static final String[] INSPECTOR_SUFFIX = {"_IP", "_MP", "_TP", "_CP", "_VP", "_LP"};

	/** Number of objects created so far, used to make unique names. */
	private static int m_numObjects = 0;

	/** Name of this object. */
	protected String m_name;
	/** Father which is informed about changes. */
	protected PsUpdateIf m_father;
	/** Tags, bit i is tag i. */
	protected long m_tag;
	/** Inspector panels of this object, keyed by name ("Info", ...). */
	protected transient Hashtable m_inspector;

	/** Create an object, counting it. */
	public PsObject() {
		m_numObjects++;
	}

	/** Get the number of objects created so far. */
	public static int getNumObjects() {
		return m_numObjects;
	}

	/** Reset the state of this object, overridden by subclasses. */
	public void init() {
	}

	/** Get the name of this object. */
	public String getName() {
		return m_name;
	}
	/** Set the name of this object. */
	public void setName(String name) {
		m_name = name;
	}

	/** Get the father which is informed about changes. */
	public PsUpdateIf getFather() {
		return m_father;
	}
	/** Set the father which is informed about changes, may be null. */
	public void setParent(PsUpdateIf parent) {
		m_father = parent;
	}

	/**
	 * Handle an update of this object: an update with this object as event refreshes
	 * its panels; the father is then told that this object changed.
	 * @return the father's answer, or true if there is no father.
	 */
	public boolean update(Object event) {
		if (event == this)
			updatePanels(this);
		if (m_father == null)
			return true;
		return m_father.update(this);
	}

	/**
	 * Refresh all inspector panels from this object, except the panel given
	 * as event, which caused the change and shows it already.
	 */
	public void updatePanels(Object event) {
		if (m_inspector == null)
			return;
		Enumeration e = m_inspector.elements();
		while (e.hasMoreElements()) {
			PsPanel panel = (PsPanel) e.nextElement();
			if (panel != event)
				panel.update(this);
		}
	}

	/** Check whether tag is set. */
	public boolean hasTag(int tag) {
		return (m_tag & (1L << tag)) != 0;
	}
	/** Set a tag. */
	public void setTag(int tag) {
		m_tag |= 1L << tag;
	}
	/** Clear a tag. */
	public void clearTag(int tag) {
		m_tag &= ~(1L << tag);
	}

	/** Copy name and tags of another object; father and panels stay. */
	public void copy(PsObject obj) {
		m_name = obj.m_name;
		m_tag  = obj.m_tag;
	}

	/** Duplicate this object; the copy has its own, still empty list of panels. */
	public Object clone() {
		try {
			PsObject obj = (PsObject) super.clone();
			obj.m_inspector = null;
			m_numObjects++;
			return obj;
		} catch (CloneNotSupportedException ex) {
			throw new InternalError(ex.toString());
		}
	}

	/**
	 * Get the info panel of this object, created on first request; where no info panel class
	 * exists up the class chain, a plain panel titled with the name of this object.
	 */
	public PsPanel getInfoPanel() {
		PsPanel panel = assureInspector("Info", "_IP");
		if (panel == null) {
			panel = new PsPanel();
			panel.addTitle(getName());
			addInspector("Info", panel);
		}
		return panel;
	}

	/**
	 * Get the inspector panel with given name; if missing, create it from the class
	 * named as this object's class plus suffix, else from that of the nearest superclass,
	 * see findInspectorClass.
	 * @return panel, or null if no such class exists.
	 */
	public PsPanel assureInspector(String name, String suffix) {
		// A panel made for another language is built anew, as the display's panels are.
		if (hasInspector(name) && getInspector(name).getLanguage().equals(PsConfig.getLanguage()))
			return getInspector(name);
		Class panelClass = findInspectorClass(suffix);
		if (panelClass == null)
			return null;
		PsPanel panel;
		try {
			panel = (PsPanel) panelClass.getDeclaredConstructor().newInstance();
		} catch (Exception ex) {
			PsDebug.warning("could not create panel " + panelClass.getName(), ex);
			return null;
		}
		addInspector(name, panel);
		return panel;
	}

	/**
	 * Find the panel class named as this class or a superclass plus suffix; the panel of a
	 * superclass is looked up in its package, then in the package of this object's class
	 * (the panels of the GUI-free jv.vecmath classes live in jv.number).
	 */
	private Class findInspectorClass(String suffix) {
		String pkg = getClass().getName().substring(0, getClass().getName().lastIndexOf('.')+1);
		for (Class c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			String name = c.getName();
			String[] panelName = {name + suffix, pkg + name.substring(name.lastIndexOf('.')+1) + suffix};
			for (int i = 0; i < panelName.length; i++) {
				try {
					return Class.forName(panelName[i]);
				} catch (ClassNotFoundException ex) {
					// Try the next name.
				}
			}
		}
		return null;
	}

	/** Check whether a panel of the given inspector type (INSPECTOR_INFO ...) exists for this object. */
	public boolean isConfigurable(int type) {
		if (type < INSPECTOR_INFO || type >= INSPECTOR_INFO+INSPECTOR_SUFFIX.length)
			return false;
		return findInspectorClass(INSPECTOR_SUFFIX[type - INSPECTOR_INFO]) != null;
	}

	/** Check whether an inspector panel of given name is registered. */
	public boolean hasInspector(String name) {
		return m_inspector != null && m_inspector.containsKey(name);
	}
	/** Get the inspector panel of given name, or null. */
	public PsPanel getInspector(String name) {
		if (m_inspector == null)
			return null;
		return (PsPanel) m_inspector.get(name);
	}
	/** Register a panel under given name, make this object its parent and refresh it. */
	public void addInspector(String name, PsPanel panel) {
		if (m_inspector == null)
			m_inspector = new Hashtable();
		m_inspector.put(name, panel);
		panel.setParent(this);
		panel.update(this);
	}
}
