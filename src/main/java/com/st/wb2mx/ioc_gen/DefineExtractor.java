/*
 * Collects key/value pairs from an XML document. It compiles the configured XPath, evaluates it to
 * a node set and walks only the element nodes. From each element it reads the configured key and
 * value attributes into a HashMap. An attribute that is absent reads as an empty string under DOM
 * getAttribute.
 */
package com.st.wb2mx.ioc_gen;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import javafx.util.Pair;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefineExtractor {

    private Define_Path_and_Definition define_definition;

    public DefineExtractor(Define_Path_and_Definition define_definition){
        this.define_definition = define_definition;
    }

    /**
     * A new XPath is created and the expression compiled on each call; an expression that is not a
     * node set raises XPathExpressionException.
     */
    private NodeList nodeListFrom(Document doc) throws XPathExpressionException {
        XPath xpath = XPathFactory.newInstance().newXPath();
        XPathExpression expr = xpath.compile(this.define_definition.getxPath());

        return (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
    }

    private Iterable<Element> from(Document doc) throws XPathExpressionException {
        return iterable(nodeListFrom(doc));
    }

    /**
     * An empty node set gives an empty map. When two elements share a key, the later one in
     * document order overwrites the earlier.
     */
    public Map<String, Object> extractAll(Document doc) throws XPathExpressionException {
        Map<String,Object> map = new HashMap<>();
        for(Element el: from(doc)) {
            Pair<String, Object> define = from(el);
            map.put(define.getKey(), define.getValue());
        }
        return map;
    }


    private Pair<String, Object> from(Element el){
        return new Pair<>(el.getAttribute(define_definition.getKeyAttribute()), el.getAttribute(define_definition.getValueAttribute()));
    }

    /**
     * Each iterator() call returns a fresh cursor over the same NodeList, starting at its first
     * element node.
     */
    private static Iterable<Element> iterable(final NodeList n) {
        return new Iterable<Element>() {
            public Iterator<Element> iterator() {
                return new Iterator<Element>() {
                    // For nodes [text, element, text] the cursor starts at index 1.
                    int index = findNextElementIndex(0);

                    private int findNextElementIndex(int from) {
                        // Text and other non-element nodes are skipped. The search recurses once
                        // per skipped node, so long runs of non-element nodes deepen the stack.
                        if (from < n.getLength() && n.item(from).getNodeType() != Node.ELEMENT_NODE)
                            return findNextElementIndex(from + 1);
                        else
                            return from;
                    }

                    // The index only ever sits on an element or at the list length, so this test
                    // is enough.
                    public boolean hasNext() {

                        return index < n.getLength();
                    }

                    // For [element, text, element]: the first call returns index 0, then the
                    // search skips the text to stop at 2. The second call returns 2, and the index
                    // ends at 3.
                    public Element next() {
                        if (hasNext()) {
                            Node node = n.item(index++);
                            index = findNextElementIndex(index);
                            return (Element) node;
                        } else {
                            throw new NoSuchElementException();
                        }
                    }

                    // The iterator is read-only because the NodeList is a view of the document.
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }
}
