package jv.project;

import jv.vecmath.PdVector;

/**
 * Listener which a display informs about picking, dragging and marking in the display.
 */
public interface PvPickListenerIf {
	/** Get the name of the listener. */
	public String getName();
	/** Mouse pressed in pick mode at an empty place of the display. */
	public void pickInitial(PvPickEvent pos);
	/** Mouse dragged in pick mode from an empty place of the display. */
	public void dragInitial(PvPickEvent pos);
	/** A point of the display was picked. */
	public void pickDisplay(PvPickEvent pos);
	/** A point of the display was dragged. */
	public void dragDisplay(PvPickEvent pos);
	/** A vertex of a geometry was picked. */
	public void pickVertex(PgGeometryIf geom, int index, PdVector vertex);
	/** A vertex of a geometry was dragged to a new position. */
	public void dragVertex(PgGeometryIf geom, int index, PdVector vertex);
	/** Vertices inside the mark box of the event were marked. */
	public void markVertices(PvPickEvent markBox);
	/** Vertices inside the mark box of the event were unmarked. */
	public void unmarkVertices(PvPickEvent markBox);
}
