/*
 * Base of the DOM-based feed parsers: a subclass calls parseInputStream, which builds the whole
 * document in memory and passes it to its parseDocument. The helpers then walk that document.
 * getChildByTagName may return null, and the text helpers accept that null and give "" back, so
 * lookups can be chained without checks.
 */
package com.SmartUtils;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of the feed parsers: parses a stream into a DOM document and hands it to parseDocument.
 * The helpers never give null text: a missing node, attribute or value gives "".
 */
public abstract class SmartDomParser {

    protected void parseInputStream(InputStream inputStream) throws Exception {
        // The default factory is not namespace-aware. Any parse or I/O failure is thrown to the
        // caller, and parseDocument is then not called.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
        parseDocument(document);
    }

    protected abstract void parseDocument(Document document);

    protected String getAttribute(Node node, String name) {
        if (node == null) return "";
        NamedNodeMap attributes = node.getAttributes();
        if (attributes == null) return "";
        Node attribute = attributes.getNamedItem(name);
        // An attribute that is present but empty also gives "", the same as a missing one.
        if (attribute == null || attribute.getNodeValue() == null) return "";
        return attribute.getNodeValue();
    }

    /**
     * The first direct child element named tagName, or null when there is none.
     */
    protected Node getChildByTagName(Node node, String tagName) {
        if (node == null) return null;
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Only direct children count, and text or comment nodes are skipped; a deeper element
            // with the name is not found.
            if (child.getNodeType() == Node.ELEMENT_NODE && tagName.equals(child.getNodeName())) return child;
        }
        return null;
    }

    protected String getNodeInnerValue(Node node) {
        if (node == null) return "";
        // getTextContent joins the text of all descendants, so a node with child elements gives
        // their texts run together, then trimmed.
        String value = node.getTextContent();
        if (value == null) return "";
        return value.trim();
    }
}
