package jv.rsrc;

import java.util.Vector;

import jv.object.PsObject;

/**
 * List of authors as held by the resource file in the element
 * &lt;authors&gt;&lt;author&gt;&lt;firstname/&gt;&lt;lastname/&gt;&lt;affiliation/&gt;&lt;email/&gt;&lt;url/&gt;&lt;/author&gt;...&lt;/authors&gt;.
 */
public class PsAuthorInfo extends PsObject {
	/** Fields of an author, as element names in the resource file. */
	public static final String[] FIELD = {"firstname", "lastname", "affiliation", "email", "url"};
	/** Authors, each a String[] indexed as FIELD, null where missing. */
	protected Vector		m_author		= new Vector();

	/** Remove all authors. */
	public void init() {
		super.init();
		m_author.removeAllElements();
	}

	/** Copy the authors of another author info. */
	public void copy(PsAuthorInfo info) {
		m_author.removeAllElements();
		// Each field array is cloned, so later changes to the other info's arrays do not reach
		// these authors.
		for (int i = 0; i < info.m_author.size(); i++)
			m_author.addElement(((String[])info.m_author.elementAt(i)).clone());
	}

	/** Return number of authors. */
	public int getNumAuthors() {
		return m_author.size();
	}

	/** Return the fields of an author, indexed as FIELD. */
	public String[] getAuthor(int i) {
		return (String[])m_author.elementAt(i);
	}

	/** Return the authors element. */
	public PsXmlNode getXmlNode() {
		PsXmlNode node = new PsXmlNode("authors");
		for (int i = 0; i < m_author.size(); i++) {
			String[] fields = getAuthor(i);
			PsXmlNode author = node.addChild("author");
			for (int j = 0; j < FIELD.length; j++) {
				// A missing field writes no child element instead of an empty one.
				if (fields[j] != null)
					author.addChild(FIELD[j], fields[j]);
			}
		}
		return node;
	}

	/** Replace the authors by those of an authors element. */
	public void setXmlNode(PsXmlNode node) {
		m_author.removeAllElements();
		PsXmlNode[] authors = node.getChildren("author");
		// getChildren returns null, not an empty array, when there is no author. An element
		// without authors leaves the list empty.
		for (int i = 0; authors != null && i < authors.length; i++) {
			// Every author gets FIELD.length slots, which getXmlNode relies on when indexing
			// fields[j].
			String[] fields = new String[FIELD.length];
			for (int j = 0; j < FIELD.length; j++)
				fields[j] = PsXmlSrc.getRsrc(authors[i], FIELD[j]);
			m_author.addElement(fields);
		}
	}
}
