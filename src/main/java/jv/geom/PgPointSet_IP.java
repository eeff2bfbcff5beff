package jv.geom;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
* Info panel of a geometry: its name and the numbers of its vertices, elements and polygons.
* It is the Info panel of every geometry derived from PgPointSet.
*/

public class PgPointSet_IP extends PsPanel {

       // Fields:

protected PgPointSet			m_geom;

/**
 * The value labels are filled in by update whenever the geometry is updated.
 */
protected Label					m_lName;
protected Label					m_lNumVertices;
protected Label					m_lNumElements;
protected Label					m_lNumPolygons;

/**
* Constructor.
*/
public PgPointSet_IP()
{
	// A subclass calls init() itself once its own fields are ready.
	if(getClass() == PgPointSet_IP.class) init();
}
/**
* Set parent geometry to show.
*/
public void setParent(PsUpdateIf pui) {
	super.setParent(pui);
	// The parent must be a PgPointSet; any other update target fails with a ClassCastException here.
	m_geom = (PgPointSet) pui;
}
/**
* Update panel if the geometry has changed.
*/
public boolean update(Object event) {
	// m_geom stays null until setParent is called, so updates before then are ignored.
	if(m_geom == null) return true;
	// Events that do not come from this geometry are passed on to PsPanel.
	if(event != m_geom) return super.update(event);

	// If the geometry has no name, String.valueOf shows "null".
	PsPanel.setText(m_lName, String.valueOf(m_geom.getName()));
	PsPanel.setText(m_lNumVertices, String.valueOf(m_geom.getNumVertices()));
	PsPanel.setText(m_lNumElements, String.valueOf(m_geom.getNumElements()));
	PsPanel.setText(m_lNumPolygons, String.valueOf(m_geom.getNumPolygons()));
	return true;
}
/**
* Build panel.
*/
public void init() {
		super.init();

		this.setInsetSize(4);
		this.setBorderType(1);

		this.addTitle(PsConfig.getMessage(34010));

		// The grid has four rows, each pairing a caption with its value label.
		Container cPanel = new Panel(new GridLayout(4, 2));
		cPanel.add(new Label(PsConfig.getMessage(24349)));
		m_lName = new Label();
		cPanel.add(m_lName);
		cPanel.add(new Label(PsConfig.getMessage(34011)));
		m_lNumVertices = new Label();
		cPanel.add(m_lNumVertices);
		cPanel.add(new Label(PsConfig.getMessage(34012)));
		m_lNumElements = new Label();
		cPanel.add(m_lNumElements);
		cPanel.add(new Label(PsConfig.getMessage(34013)));
		m_lNumPolygons = new Label();
		cPanel.add(m_lNumPolygons);
		this.add(cPanel);
	}
}
