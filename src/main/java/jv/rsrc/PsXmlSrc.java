package jv.rsrc;

import java.io.IOException;
import java.io.Writer;

/**
 * A parsed XML document: its document type name, the system id of its DTD and the tree of
 * element nodes below the root node.
 */
public class PsXmlSrc {
	/** Name of the document type, i.e. the tag of the root element in the DOCTYPE line. */
	protected String		m_docName;
	/** System id of the DTD, null if the document names none. */
	protected String		m_docType;
	/** Root element. */
	protected PsXmlNode		m_rootNode;

	/** Set the document type name. */
	public void setDocName(String name) {
		m_docName = name;
	}
	/** Set the system id of the DTD. */
	public void setDocType(String type) {
		m_docType = type;
	}
	/** Return the root element. */
	public PsXmlNode getRootNode() {
		return m_rootNode;
	}
	/** Set the root element. */
	public void setRootNode(PsXmlNode root) {
		m_rootNode = root;
	}

	/** Return the child of a node with given type, null if node or child is missing. */
	public static PsXmlNode getRsrcNode(PsXmlNode node, String type) {
		if (node == null)
			return null;
		return node.getChild(type);
	}
	/** Return the content of the child of a node with given type, null if missing. */
	public static String getRsrc(PsXmlNode node, String type) {
		// Null comes back both when the child is missing and when it exists without content;
		// callers cannot tell the two apart here.
		PsXmlNode child = getRsrcNode(node, type);
		if (child == null)
			return null;
		return child.getContent();
	}

	/**
	 * Write the document as XML text: declaration, DOCTYPE line if a name is set,
	 * and the element tree indented by tabs.
	 * @return false if the document has no root node.
	 */
	public static boolean write(Writer w, PsXmlSrc src) throws IOException {
		if (src == null || src.m_rootNode == null)
			return false;
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n");
		// Without a document name no DOCTYPE line is written at all, even if a DTD system id is
		// set.
		if (src.m_docName != null) {
			w.write("<!DOCTYPE " + src.m_docName);
			if (src.m_docType != null)
				w.write(" SYSTEM \"" + src.m_docType + "\"");
			w.write(">\n");
		}
		// The root starts with an empty indent and each nesting level adds one tab.
		writeNode(w, src.m_rootNode, "");
		w.flush();
		return true;
	}

	/** Write a node and its children, each line started by the given indent. */
	private static void writeNode(Writer w, PsXmlNode node, String indent) throws IOException {
		w.write(indent + "<" + node.getType());
		String[] names = node.getAttributeNames();
		for (int i = 0; i < names.length; i++)
			w.write(" " + names[i] + "=\"" + escape(node.getAttribute(names[i])) + "\"");
		PsXmlNode[] children = node.getChildren();
		String content = node.getContent();
		// A leaf with null content is written self-closing, while an empty string gives a start
		// and an end tag with nothing between them.
		if (children.length == 0) {
			if (content == null)
				w.write("/>\n");
			else
				w.write(">" + escape(content) + "</" + node.getType() + ">\n");
			return;
		}
		w.write(">\n");
		// Content of a node with children goes on its own line before the first child.
		if (content != null)
			w.write(indent + "\t" + escape(content) + "\n");
		for (int i = 0; i < children.length; i++)
			writeNode(w, children[i], indent + "\t");
		w.write(indent + "</" + node.getType() + ">\n");
	}

	/** Replace the characters which XML reserves by their entities. */
	private static String escape(String text) {
		// Null maps to an empty string, so an attribute without a value is still written as
		// name="".
		if (text == null)
			return "";
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Double quotes are escaped because attribute values are written between double
			// quotes; the apostrophe is left as is.
			switch (c) {
			case '&':	sb.append("&amp;"); break;
			case '<':	sb.append("&lt;"); break;
			case '>':	sb.append("&gt;"); break;
			case '"':	sb.append("&quot;"); break;
			default:	sb.append(c);
			}
		}
		return sb.toString();
	}
}
