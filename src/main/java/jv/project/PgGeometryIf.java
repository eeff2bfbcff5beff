package jv.project;

import java.awt.Menu;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Interface of all geometries: what displays, panels and projects may ask of a geometry.
 * A geometry paints itself into the displays which show it, through PvGeometryIf.
 */
public interface PgGeometryIf extends PsUpdateIf {
	/** Duplicate the geometry; the copy is shown in no display. */
	public Object clone();
	/** Set the name of the geometry. */
	public void setName(String name);
	/** Get the title of the geometry, shown above it, or null. */
	public String getTitle();
	/** Get the type of the geometry: 30 point set, 31 polygon, 32 polygon set, 33 element set. */
	public int getType();
	/** Get the dimension of the vertices. */
	public int getDimOfVertices();
	/** Check whether the geometry is visible. */
	public boolean isVisible();
	/** Make the geometry visible or hide it. */
	public void setVisible(boolean flag);
	/** Set or clear a show flag with the numbers of PvGeometryIf. */
	public void setState(int flag, boolean state);

	/** Register a display which shows this geometry, and is updated with it. */
	public boolean addDisplay(PvDisplayIf display);
	/** Unregister a display. */
	public boolean removeDisplay(PvDisplayIf display);
	/** Paint this geometry into the representation of a display. */
	public void paint(PvGeometryIf form);
	/** Get a jvx source holding a copy of the data of this geometry. */
	public PgJvxSrc getJvx();

	/** Get the inspector panel of given name, creating it from the class with given suffix. */
	public PsPanel assureInspector(String name, String suffix);
	/** Check whether an inspector panel of given type exists for this geometry. */
	public boolean isConfigurable(int type);
	/** Add the method menus of this geometry to the menu. */
	public void fillMethodMenu(Menu menu, Object listener);
	/** Remove the method menus of this geometry from the menu they were added to. */
	public void removeMethodMenus();

	/** Check whether a model matrix is set. */
	public boolean hasModelMatrix();
	/** Get the model matrix, or null. */
	public PdMatrix getModelMatrix();
	/** Set the model matrix, null removes it. */
	public void setModelMatrix(PdMatrix matrix);
	/** Set the ambient matrix and its inverse, null removes them. */
	public void setAmbientMatrix(PdMatrix matrix, PdMatrix inverse);
	/** Set the ambient space. */
	public void setAmbientSpace(int space);
	/** Set the projection of the ambient space. */
	public void setAmbientProjection(int projection);

	/** Get a vertex. */
	public PdVector getVertex(int ind);
	/** Set a vertex to a copy of the given one. */
	public boolean setVertex(int ind, PdVector vertex);
	/** Append a vertex and return its index. */
	public int addVertex(PdVector vertex);
	/** Get a polygon. */
	public PiVector getPolygon(int ind);
	/** Set a polygon to a copy of the given one. */
	public boolean setPolygon(int ind, PiVector polygon);
	/** Append a polygon and return its index. */
	public int addPolygon(PiVector polygon);
	/** Get an element. */
	public PiVector getElement(int ind);
	/** Set an element to a copy of the given one. */
	public boolean setElement(int ind, PiVector element);
	/** Append an element and return its index. */
	public int addElement(PiVector element);
	/** Set a tag of a vertex. */
	public void setTagVertex(int ind, int tag);
	/** Clear a tag of a vertex. */
	public void clearTagVertex(int ind, int tag);
	/** Set a tag of a polygon. */
	public void setTagPolygon(int ind, int tag);
	/** Clear a tag of a polygon. */
	public void clearTagPolygon(int ind, int tag);
	/** Set a tag of an element. */
	public void setTagElement(int ind, int tag);
	/** Clear a tag of an element. */
	public void clearTagElement(int ind, int tag);

	/** Intersect the line through base along dir with the geometry; null if it misses. */
	public PvPickEvent intersectionWithLine(PdVector base, PdVector dir);
	/** Append the data of another geometry to this geometry. */
	public boolean merge(PgGeometryIf geom);
	/** Get a copy of this geometry mapped by an affine matrix, with flipped orientation if bFlip. */
	public PgGeometryIf reflect(PdMatrix matrix, boolean bPoint, boolean bFlip);
}
