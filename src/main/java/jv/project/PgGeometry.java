package jv.project;

import java.awt.Image;
import java.awt.Menu;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Vector;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Base of all geometries: name, type, visibility, title, the displays which show the
 * geometry, model and ambient matrices, texture image and method menus. The data of the
 * geometries lives in the subclass PgJvxSrc.
 */
public abstract class PgGeometry extends PsObject implements PgGeometryIf {
	/** Type of the geometry: 30 point set, 31 polygon, 32 polygon set, 33 element set. */
	protected int			m_type;
	/** Names of the kinds of geometry this geometry is, added by each class. */
	protected Vector		m_geomItem		= new Vector();
	/** Visibility of the geometry in its displays. */
	protected boolean		m_bVisible;
	/** Title shown above the geometry, or null. */
	protected String		m_title;
	/** Displays which show this geometry, or null. */
	protected transient Vector	m_display;
	/** Model matrix applied to the vertices, or null. */
	protected PdMatrix		m_modelMatrix;
	/** Ambient matrix applied to the vertices before the model matrix, or null. */
	protected PdMatrix		m_ambientMatrix;
	/** Inverse of the ambient matrix, or null. */
	protected PdMatrix		m_ambientInvMatrix;
	/** Ambient space of the vertices, 3 is euclidean 3-space. */
	protected int			m_ambientSpace;
	/** Projection of the ambient space, 0 is none. */
	protected int			m_ambientProj;
	/** File name of the texture image, or null. */
	protected String		m_textureImageName;
	/** Texture image, or null. */
	protected transient Image	m_textureImage;
	/** If set, setJvx takes over the arrays of the jvx source instead of copying them. */
	protected boolean		m_bEnabledInstanceSharing;
	/** States which have no show flag of their own. */
	private BitSet			m_state			= new BitSet();
	/** Method menus of this geometry, one in each menu bar it was added to, or null. */
	private transient Vector	m_methodMenu;

	/** Create a geometry with a name made unique by the number of objects. */
	public PgGeometry() {
		setName("Object_"+getNumObjects());
		// Each class of the chain appends its own item after those of its superclasses.
		m_geomItem.addElement("Geometry");
	}

	/** Reset visibility, title, matrices and ambient space to their defaults. */
	public void init() {
		super.init();
		m_bVisible			= true;
		m_title				= null;
		m_modelMatrix		= null;
		m_ambientMatrix		= null;
		m_ambientInvMatrix	= null;
		m_ambientSpace		= 3;
		m_ambientProj	= 0;
	}

	/** Get the type of the geometry. */
	public int getType() {
		return m_type;
	}
	/** Set the type of the geometry. */
	public void setType(int type) {
		m_type = type;
	}
	/** Get the title of the geometry, or null. */
	public String getTitle() {
		return m_title;
	}
	/** Check whether the geometry is visible. */
	public boolean isVisible() {
		return m_bVisible;
	}
	/** Make the geometry visible or hide it. */
	public void setVisible(boolean flag) {
		m_bVisible = flag;
	}
	/** Check a state which has no show flag of its own. */
	public boolean getState(int flag) {
		// The flag must not be negative, else BitSet throws IndexOutOfBoundsException.
		return m_state.get(flag);
	}
	/** Set a state which has no show flag of its own. */
	public void setState(int flag, boolean state) {
		m_state.set(flag, state);
	}

	/** Register a display which shows this geometry. */
	public boolean addDisplay(PvDisplayIf display) {
		if (m_display == null)
			m_display = new Vector();
		// A display is registered at most once; a second add returns false.
		if (m_display.contains(display))
			return false;
		m_display.addElement(display);
		return true;
	}
	/** Unregister a display. */
	public boolean removeDisplay(PvDisplayIf display) {
		return m_display != null && m_display.removeElement(display);
	}
	/** Get the displays which show this geometry, or null if there are none. */
	public Enumeration getDisplays() {
		// Callers get null, not an empty enumeration, when no display is registered.
		if (m_display == null || m_display.isEmpty())
			return null;
		return m_display.elements();
	}

	/**
	 * Handle a change of this geometry or of one of its parts: refresh its panels, except
	 * the one given as event, and the check boxes of its method menus, let all its displays
	 * repaint it and tell its father.
	 */
	public boolean update(Object event) {
		updatePanels(event);
		for (int i=0; m_methodMenu!=null && i<m_methodMenu.size(); i++) {
			Object methods = m_methodMenu.elementAt(i);
			try {
				// The menu class needs a public update(Object). A menu which fails is logged and
				// skipped, so the displays and the father are still updated.
				methods.getClass().getMethod("update", Object.class).invoke(methods, this);
			} catch (Exception ex) {
				PsDebug.warning("could not update method menu "+methods.getClass().getName(), ex);
			}
		}
		if (m_display != null) {
			// Iterates over a snapshot, so a display may add or remove itself while it updates.
			Object[] disp = m_display.toArray();
			for (int i=0; i<disp.length; i++)
				((PvDisplayIf)disp[i]).update(this);
		}
		if (m_father == null)
			return true;
		// A geometry without father returns true, any other the result of its father.
		return m_father.update(this);
	}

	/**
	 * Paint the attributes of this class into a display representation: visibility,
	 * matrices and ambient space. Subclasses add their data.
	 */
	public void paint(PvGeometryIf form) {
		form.setVisible(m_bVisible);
		form.setAmbientSpace(m_ambientSpace);
		form.setAmbientProjection(m_ambientProj);
		form.setModelMatrix(m_modelMatrix);
		form.setAmbientMatrix(m_ambientMatrix, m_ambientInvMatrix);
	}

	/**
	 * Take over the attributes of this class from a jvx source: name, title, visibility,
	 * matrices, ambient space and texture image. The type stays that of this geometry.
	 */
	public void setJvx(PgJvxSrc jvx) {
		setName(jvx.getName());
		copyAttributes(jvx);
	}
	/** Make this a copy of another object, with its attributes if it is a geometry. */
	public void copy(PsObject obj) {
		super.copy(obj);
		if (obj instanceof PgGeometry)
			copyAttributes((PgGeometry)obj);
	}
	/** Copy title, visibility, matrices, ambient space and texture image of a geometry. */
	private void copyAttributes(PgGeometry src) {
		// The texture image and its name are shared by reference; the matrices are copied by the
		// setters.
		m_title = src.m_title;
		m_bVisible = src.m_bVisible;
		setModelMatrix(src.m_modelMatrix);
		setAmbientMatrix(src.m_ambientMatrix, src.m_ambientInvMatrix);
		m_ambientSpace = src.m_ambientSpace;
		m_ambientProj = src.m_ambientProj;
		m_textureImageName = src.m_textureImageName;
		m_textureImage = src.m_textureImage;
	}

	/** Duplicate the geometry with its own matrices; the copy is shown in no display. */
	public Object clone() {
		PgGeometry geom = (PgGeometry)super.clone();
		// super.clone copies the fields shallowly, so these would otherwise be shared with the
		// original. The clone is registered with no display and holds no menu; the texture image
		// stays shared.
		geom.m_display = null;
		geom.m_methodMenu = null;
		geom.m_geomItem = (Vector)m_geomItem.clone();
		geom.m_state = (BitSet)m_state.clone();
		geom.m_modelMatrix = copyMatrix(m_modelMatrix);
		geom.m_ambientMatrix = copyMatrix(m_ambientMatrix);
		geom.m_ambientInvMatrix = copyMatrix(m_ambientInvMatrix);
		return geom;
	}

	/** Check whether a model matrix is set. */
	public boolean hasModelMatrix() {
		return m_modelMatrix != null;
	}
	/** Get the model matrix, or null. */
	public PdMatrix getModelMatrix() {
		return m_modelMatrix;
	}
	/** Set the model matrix to a copy of the given one, null removes it. */
	public void setModelMatrix(PdMatrix matrix) {
		if (matrix == null)
			m_modelMatrix = null;
		else if (matrix != m_modelMatrix)
			m_modelMatrix = copyMatrix(matrix);
	}
	/** Check whether an ambient matrix is set. */
	public boolean hasAmbientMatrix() {
		return m_ambientMatrix != null;
	}
	/** Get the ambient matrix, or null. */
	public PdMatrix getAmbientMatrix() {
		return m_ambientMatrix;
	}
	/** Get the inverse of the ambient matrix, or null. */
	public PdMatrix getAmbientInvMatrix() {
		return m_ambientInvMatrix;
	}
	/** Set the ambient matrix and its inverse to copies of the given ones, null removes them. */
	public void setAmbientMatrix(PdMatrix matrix, PdMatrix inverse) {
		// Null removes the inverse too, whatever is passed for it. A null inverse with a matrix
		// removes only the inverse.
		if (matrix == null) {
			m_ambientMatrix = null;
			m_ambientInvMatrix = null;
			return;
		}
		if (matrix != m_ambientMatrix)
			m_ambientMatrix = copyMatrix(matrix);
		if (inverse != m_ambientInvMatrix)
			m_ambientInvMatrix = copyMatrix(inverse);
	}
	/** Get the ambient space. */
	public int getAmbientSpace() {
		return m_ambientSpace;
	}
	/** Set the ambient space. */
	public void setAmbientSpace(int space) {
		m_ambientSpace = space;
	}
	/** Get the projection of the ambient space. */
	public int getAmbientProjection() {
		return m_ambientProj;
	}
	/** Set the projection of the ambient space. */
	public void setAmbientProjection(int projection) {
		m_ambientProj = projection;
	}

	/** Get the texture image, or null. */
	public Image getTextureImage() {
		return m_textureImage;
	}
	/** Set the texture image. */
	public void setTextureImage(Image image) {
		m_textureImage = image;
	}
	/** Get the file name of the texture image, or null. */
	public String getTextureImageName() {
		return m_textureImageName;
	}
	/** Set the file name of the texture image. */
	public void setTextureImageName(String name) {
		m_textureImageName = name;
	}
	/** Let setJvx take over the arrays of the jvx source instead of copying them. */
	public void setEnabledInstanceSharing(boolean flag) {
		m_bEnabledInstanceSharing = flag;
	}

	/**
	 * Add the method menu of this geometry to the menu: an instance of the class named as
	 * the class of this geometry, or of its nearest superclass, with suffix "_Menu". That
	 * class is a java.awt.Menu with a public constructor without arguments and a method
	 * init(PsObject) which fills it for the geometry and handles its items itself.
	 * @param listener	the viewer which asks, not needed by the menu
	 */
	public void fillMethodMenu(Menu menu, Object listener) {
		// The menu holds the methods of one geometry, those of a geometry selected before go.
		menu.removeAll();
		// Walks from the runtime class up to, not including, PgGeometry; the nearest class with a
		// _Menu class wins. If none has one, the menu stays empty.
		for (Class c = getClass(); c != PgGeometry.class; c = c.getSuperclass()) {
			Class menuClass;
			try {
				menuClass = Class.forName(c.getName()+"_Menu");
			} catch (ClassNotFoundException ex) {
				continue;
			}
			try {
				// A class which is no Menu throws ClassCastException, caught below like any other
				// failure.
				Menu methods = (Menu)menuClass.getDeclaredConstructor().newInstance();
				menuClass.getMethod("init", PsObject.class).invoke(methods, this);
				menu.add(methods);
				if (m_methodMenu == null)
					m_methodMenu = new Vector();
				m_methodMenu.addElement(methods);
			} catch (Exception ex) {
				PsDebug.warning("could not create method menu "+menuClass.getName(), ex);
			}
			// Returns even after a failure, so superclasses are not tried once a menu class was
			// found.
			return;
		}
	}
	/** Remove the method menus of this geometry from the menus they were added to. */
	public void removeMethodMenus() {
		for (int i=0; m_methodMenu!=null && i<m_methodMenu.size(); i++) {
			Menu methods = (Menu)m_methodMenu.elementAt(i);
			// Menus already removed from their parent have none and are skipped.
			if (methods.getParent() != null)
				methods.getParent().remove(methods);
		}
		m_methodMenu = null;
	}

	/**
	 * Make this geometry the blend alpha*geoA+beta*geoB of two geometries; this class takes
	 * the visibility of the one with the larger weight, geoB at equal weights.
	 * @return false if a geometry is missing
	 */
	public boolean blend(double alpha, PgGeometry geoA, double beta, PgGeometry geoB) {
		if (geoA == null || geoB == null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		// alpha above 0.5 picks geoA: alpha 0.7, beta 0.3 gives geoA, while 0.5 and 0.5 gives
		// geoB. With alpha+beta = 1 this is the larger weight.
		m_bVisible = (alpha > 0.5 ? geoA : geoB).m_bVisible;
		return true;
	}

	/** A geometry without own intersection code is never hit. */
	public PvPickEvent intersectionWithLine(PdVector base, PdVector dir) {
		return null;
	}

	/**
	 * Compute the centre of an element, the mean of its vertices.
	 * @param center	vector which receives the centre and is returned
	 * @param vertex	vertices of the geometry
	 * @param ind		vertex indices of the element
	 */
	public static PdVector getCenterOfElement(PdVector center, PdVector[] vertex, int[] ind) {
		center.setConstant(0.);
		for (int i=0; i<ind.length; i++)
			center.add(vertex[ind[i]]);
		// An empty index list leaves the zero vector instead of dividing by 0. E.g. vertices
		// (0,0),(2,0),(1,3) give (1,1).
		if (ind.length > 0)
			center.multScalar(1./ind.length);
		return center;
	}

	/** Get a copy of a matrix, null for null. */
	protected static PdMatrix copyMatrix(PdMatrix m) {
		if (m == null)
			return null;
		// A square matrix of the same size holding a copy of the entries, so copy and original
		// change independently.
		PdMatrix res = new PdMatrix(m.getSize());
		res.copy(m.m_data);
		return res;
	}
}
