package jv.project;

import jv.object.PsUpdateIf;

/**
 * Interface of a workshop, a small project which works on a geometry within a dialog.
 */
public interface PjWorkshopIf extends PsUpdateIf {
	/** Get the geometry of the workshop. */
	public PgGeometryIf getGeometry();
	/** Set the viewer which the workshop works in. */
	public void setViewer(PvViewerIf viewer);
}
