package com.st.wb2mx.ioc_gen;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DataModelGenerator {

    /**
     * A parser factory with external entities and DTDs turned off, so a parsed file reads no other
     * file.
     */
    public static DocumentBuilderFactory domFactory() throws ParserConfigurationException {
        final DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so that prefixed names in the files resolve.
        domFactory.setNamespaceAware(true);
        domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // setFeature throws ParserConfigurationException when the parser does not support a
        // feature, and that exception reaches the caller.
        domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Entity references stay as reference nodes instead of being replaced by their text.
        domFactory.setExpandEntityReferences(false);
        return domFactory;
    }

    /**
     * The defines of an XML data model file, in a map the caller may change.
     */
    public static Map<String, Object> fromXML(String file, DefineExtractor extractor)
            throws ParserConfigurationException, IOException, SAXException, XPathExpressionException {
        // Each call builds its own factory and parser, so none is shared between threads.
        final Document doc = domFactory().newDocumentBuilder().parse(new File(file));
        return extractor.extractAll(doc);
    }
}
