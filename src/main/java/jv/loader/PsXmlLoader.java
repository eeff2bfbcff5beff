package jv.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;
import jv.vecmath.PdVector;

/**
 * Reads XML text into a tree of PsXmlNode held by a PsXmlSrc, using the JDK's XML parser
 * without validation and without fetching the DTD a document names.
 */
public final class PsXmlLoader {

	/**
	 * Read an XML file, given by file name or URL.
	 * @return parsed document, null if failed.
	 */
	public static PsXmlSrc read(String fileName) {
		if (fileName == null) {
			PsDebug.warning("missing file name");
			return null;
		}
		BufferedReader in = PsUtil.open(fileName);
		if (in == null) {
			PsDebug.warning("could not open file = "+fileName);
			return null;
		}
		PsXmlSrc src = read(in);
		// A failure on close is ignored, since the document has already been read.
		try { in.close(); } catch (IOException e) {}
		return src;
	}

	/**
	 * Read XML text from a reader.
	 * @return parsed document, null if failed.
	 */
	public static PsXmlSrc read(BufferedReader reader) {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			// If the parser does not support this feature, setFeature throws, and read returns
			// null like any other parse failure.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// A DTD named by the document is replaced by an empty one, so nothing is fetched.
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			builder.setErrorHandler(null);
			doc = builder.parse(new InputSource(reader));
		} catch (Exception e) {
			PsDebug.warning("failed parsing XML, exception = "+e.toString());
			return null;
		}
		PsXmlSrc src = new PsXmlSrc();
		// Without a DOCTYPE the source keeps no document name or type.
		DocumentType docType = doc.getDoctype();
		if (docType != null) {
			src.setDocName(docType.getName());
			src.setDocType(docType.getSystemId());
		}
		src.setRootNode(toNode(doc.getDocumentElement()));
		return src;
	}

	/** Convert a DOM element and its subtree into PsXmlNodes. */
	private static PsXmlNode toNode(Element elem) {
		PsXmlNode node = new PsXmlNode(elem.getTagName());
		NamedNodeMap attr = elem.getAttributes();
		for (int i = 0; i < attr.getLength(); i++) {
			Node a = attr.item(i);
			node.addAttribute(a.getNodeName(), a.getNodeValue());
		}
		// Text and CDATA children are joined, including pieces between child elements. For example
		// "<a> 1 <b/>2 </a>" gives "1 2". Comments and processing instructions are dropped.
		StringBuffer text = new StringBuffer();
		NodeList list = elem.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			switch (child.getNodeType()) {
			case Node.ELEMENT_NODE:
				node.addChild(toNode((Element)child));
				break;
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE:
				text.append(child.getNodeValue());
				break;
			}
		}
		// Whitespace-only text leaves the content unset rather than empty.
		String content = text.toString().trim();
		if (content.length() > 0)
			node.setContent(content);
		return node;
	}

	/**
	 * Parse a vector given as numbers separated by blanks or commas, e.g. "0 1 0".
	 * @return vector with one entry per number, null if the string is empty or holds no number.
	 */
	public static PdVector parsePdVector(String str) {
		if (str == null)
			return null;
		// Consecutive separators yield no empty token, so "1,,2" gives a vector of size 2.
		StringTokenizer tok = new StringTokenizer(str, " \t\n\r,");
		int size = tok.countTokens();
		if (size == 0)
			return null;
		PdVector vec = new PdVector(size);
		try {
			for (int i = 0; i < size; i++)
				vec.m_data[i] = Double.parseDouble(tok.nextToken());
		} catch (NumberFormatException e) {
			PsDebug.warning("wrong number format in vector = "+str);
			return null;
		}
		return vec;
	}
}
