package jv.geom;

import java.awt.Checkbox;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
* Material panel of a geometry: switches to show its vertices, edges, elements and polygons,
* and the global colours and sizes with which the display draws them.
* It is the Material panel of every geometry derived from PgPointSet.
*/

public class PgPointSet_MP extends PsPanel implements ItemListener {

       // Fields:

protected PgPointSet			m_geom;

	// Show switches:
protected Checkbox				m_cVertices;
protected Checkbox				m_cEdges;
protected Checkbox				m_cElements;
protected Checkbox				m_cPolygons;

	// Global colours:
protected PdColor				m_vertexColor;
protected PdColor				m_edgeColor;
protected PdColor				m_elementColor;
protected PdColor				m_polygonColor;

	// Global sizes:
protected PuDouble				m_vertexSize;
protected PuDouble				m_edgeSize;
protected PuDouble				m_polygonSize;

/**
* Constructor.
*/
public PgPointSet_MP()
{
	// A subclass calls init() itself once its own fields are ready.
	if(getClass() == PgPointSet_MP.class) init();
}
/**
* Switch the parts of the geometry on and off.
*/
public void itemStateChanged(ItemEvent e)
{
	// Before setParent is called there is no geometry to switch, so the event is ignored.
	if(m_geom == null) return;
	Object source = e.getSource();
	if      (source == m_cVertices) m_geom.showVertices(m_cVertices.getState());
	else if (source == m_cEdges   ) m_geom.showEdges(m_cEdges.getState());
	else if (source == m_cElements) m_geom.showElements(m_cElements.getState());
	else if (source == m_cPolygons) m_geom.showPolygons(m_cPolygons.getState());
	else return;
	// The geometry updates itself, which refreshes its panels and displays. A click on any other
	// source returns before reaching this step.
	m_geom.update(m_geom);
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
* Update panel if the geometry has changed, or the geometry if a colour or size has changed.
*/
public boolean update(Object event) {
	if(m_geom == null) return true;
	// A null event cannot match the geometry or any control, so it is ignored.
	if(event == null) return true;

	// Full update.
	if(event == m_geom) {
		// On a full update every control is copied from the geometry. Colours and sizes are not
		// written back here.
		PsPanel.setState(m_cVertices, m_geom.isShowingVertices());
		PsPanel.setState(m_cEdges, m_geom.isShowingEdges());
		PsPanel.setState(m_cElements, m_geom.isShowingElements());
		PsPanel.setState(m_cPolygons, m_geom.isShowingPolygons());
		m_vertexColor.setColor(m_geom.getGlobalVertexColor());
		m_edgeColor.setColor(m_geom.getGlobalEdgeColor());
		m_elementColor.setColor(m_geom.getGlobalElementColor());
		m_polygonColor.setColor(m_geom.getGlobalPolygonColor());
		m_vertexSize.setValue(m_geom.getGlobalVertexSize());
		m_edgeSize.setValue(m_geom.getGlobalEdgeSize());
		m_polygonSize.setValue(m_geom.getGlobalPolygonSize());
		return true;
	}

	// Update from inside this panel.
	if     (event == m_vertexColor ) m_geom.setGlobalVertexColor(m_vertexColor.getColor());
	else if(event == m_edgeColor   ) m_geom.setGlobalEdgeColor(m_edgeColor.getColor());
	else if(event == m_elementColor) m_geom.setGlobalElementColor(m_elementColor.getColor());
	else if(event == m_polygonColor) m_geom.setGlobalPolygonColor(m_polygonColor.getColor());
	else if(event == m_vertexSize  ) m_geom.setGlobalVertexSize(m_vertexSize.getValue());
	else if(event == m_edgeSize    ) m_geom.setGlobalEdgeSize(m_edgeSize.getValue());
	else if(event == m_polygonSize ) m_geom.setGlobalPolygonSize(m_polygonSize.getValue());
	// else update from parent class.
	else return super.update(event);

	// The geometry refreshes its panels and lets its displays repaint it.
	return m_geom.update(m_geom);
}
/**
* Build panel.
*/
public void init() {
		super.init();

		this.setInsetSize(4);
		this.setBorderType(1);

		this.addTitle(PsConfig.getMessage(34020));

		// Show switches.
		{	this.addSubTitle(PsConfig.getMessage(34021));
			Container cPanel = new Panel(new GridLayout(2, 2));
			// The captions reuse messages 34011 to 34013, the same row labels the info panel uses
			// for vertices, elements and polygons.
			m_cVertices = new Checkbox(PsConfig.getMessage(34011));
			m_cVertices.addItemListener(this);
			cPanel.add(m_cVertices);
			m_cEdges = new Checkbox(PsConfig.getMessage(34014));
			m_cEdges.addItemListener(this);
			cPanel.add(m_cEdges);
			m_cElements = new Checkbox(PsConfig.getMessage(34012));
			m_cElements.addItemListener(this);
			cPanel.add(m_cElements);
			m_cPolygons = new Checkbox(PsConfig.getMessage(34013));
			m_cPolygons.addItemListener(this);
			cPanel.add(m_cPolygons);
			this.add(cPanel);
		}
		this.addLine(1);

		// Colours, each shown by the vector panel of the colour.
		{	this.addSubTitle(PsConfig.getMessage(24305));
			// Passing this as parent sends the colour's changes back to update.
			m_vertexColor = new PdColor(PsConfig.getMessage(34015), this);
			this.add(m_vertexColor.getInfoPanel());
			m_edgeColor = new PdColor(PsConfig.getMessage(24023), this);
			this.add(m_edgeColor.getInfoPanel());
			m_elementColor = new PdColor(PsConfig.getMessage(34016), this);
			this.add(m_elementColor.getInfoPanel());
			m_polygonColor = new PdColor(PsConfig.getMessage(34017), this);
			this.add(m_polygonColor.getInfoPanel());
		}
		this.addLine(1);

		// Sizes.
		{	this.addSubTitle(PsConfig.getMessage(34022));
			m_vertexSize = new PuDouble(PsConfig.getMessage(34018), this);
			// All three sizes share the same bounds, set before init builds each control.
			m_vertexSize.setDefBounds(0., 10., 0.1, 1.);
			m_vertexSize.init();
			this.add(m_vertexSize.getInfoPanel());
			m_edgeSize = new PuDouble(PsConfig.getMessage(24025), this);
			m_edgeSize.setDefBounds(0., 10., 0.1, 1.);
			m_edgeSize.init();
			this.add(m_edgeSize.getInfoPanel());
			m_polygonSize = new PuDouble(PsConfig.getMessage(34019), this);
			m_polygonSize.setDefBounds(0., 10., 0.1, 1.);
			m_polygonSize.init();
			this.add(m_polygonSize.getInfoPanel());
		}
	}
}
