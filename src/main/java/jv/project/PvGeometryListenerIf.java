package jv.project;

/**
 * Listener which a display informs when geometries are added, removed or selected.
 */
public interface PvGeometryListenerIf {
	/** Get the name of the listener. */
	public String getName();
	/** A geometry was added to the display. */
	public boolean addGeometry(PgGeometryIf geom);
	/** A geometry was removed from the display. */
	public boolean removeGeometry(PgGeometryIf geom);
	/** A geometry was selected in the display. */
	public boolean selectGeometry(PgGeometryIf geom);
}
