package jv.rsrc;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Node of a parsed XML tree: an element with its type (tag name), attributes in their order,
 * text content and child elements.
 */
public class PsXmlNode {
	/** Tag name of the element. */
	protected String		m_type;
	/** Text content of the element, null if none. */
	protected String		m_content;
	/** Attribute names, in order of appearance. */
	protected Vector		m_attrName		= new Vector();
	/** Attribute values, same order as m_attrName. */
	protected Vector		m_attrValue		= new Vector();
	/** Child nodes. */
	protected Vector		m_children		= new Vector();

	/** Create a node of given type without content. */
	public PsXmlNode(String type) {
		m_type = type;
	}
	/** Create a node of given type and text content. */
	public PsXmlNode(String type, String content) {
		m_type		= type;
		m_content	= content;
	}

	/** Return the tag name. */
	public String getType() {
		return m_type;
	}
	/** Return the text content, null if the node has none. */
	public String getContent() {
		return m_content;
	}
	/** Set the text content. */
	public void setContent(String content) {
		m_content = content;
	}

	/** Add an attribute, replacing the value of an attribute of the same name. */
	public void addAttribute(String name, String value) {
		// Names are compared with equals. A repeated name keeps its first position and gets the
		// new value, so names stay unique.
		int ind = m_attrName.indexOf(name);
		if (ind == -1) {
			// Both vectors grow together, so index i of m_attrName names value i of m_attrValue.
			m_attrName.addElement(name);
			m_attrValue.addElement(value);
		} else
			m_attrValue.setElementAt(value, ind);
	}
	/** Return value of attribute, null if missing. */
	public String getAttribute(String name) {
		int ind = m_attrName.indexOf(name);
		if (ind == -1)
			return null;
		return (String)m_attrValue.elementAt(ind);
	}
	/** Return names of all attributes in their order. */
	public String[] getAttributeNames() {
		String[] names = new String[m_attrName.size()];
		// The copy is a new array, and changing it does not change the node.
		m_attrName.copyInto(names);
		return names;
	}

	/** Append a child node and return it. */
	public PsXmlNode addChild(PsXmlNode child) {
		m_children.addElement(child);
		// Returning the child lets callers fill it directly, as in addChild("author") followed by
		// adding its fields.
		return child;
	}
	/** Append a new child node of given type and return it. */
	public PsXmlNode addChild(String type) {
		return addChild(new PsXmlNode(type));
	}
	/** Append a new child node of given type and content and return it. */
	public PsXmlNode addChild(String type, String content) {
		return addChild(new PsXmlNode(type, content));
	}

	/** Return the first child of given type, null if there is none. */
	public PsXmlNode getChild(String type) {
		for (Enumeration e = m_children.elements(); e.hasMoreElements(); ) {
			PsXmlNode child = (PsXmlNode)e.nextElement();
			// Comparison is case-sensitive, and the first match in insertion order wins.
			if (child.m_type.equals(type))
				return child;
		}
		return null;
	}
	/** Return all children of given type, null if there is none. */
	public PsXmlNode[] getChildren(String type) {
		Vector found = new Vector();
		for (Enumeration e = m_children.elements(); e.hasMoreElements(); ) {
			PsXmlNode child = (PsXmlNode)e.nextElement();
			if (child.m_type.equals(type))
				found.addElement(child);
		}
		// No match gives null rather than an empty array, unlike getChildren(), so callers must
		// check for null.
		if (found.size() == 0)
			return null;
		PsXmlNode[] nodes = new PsXmlNode[found.size()];
		found.copyInto(nodes);
		return nodes;
	}
	/** Return all children in their order, an empty array if there is none. */
	public PsXmlNode[] getChildren() {
		// A node without children gives an empty array, never null.
		PsXmlNode[] nodes = new PsXmlNode[m_children.size()];
		m_children.copyInto(nodes);
		return nodes;
	}
}
