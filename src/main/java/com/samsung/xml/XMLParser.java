/*
 * The stack's Parser: reads XML with the platform's SAX parser, not namespace-aware, so prefixed
 * names such as dc:title and s:Envelope stay as written. Text and attribute values are stored
 * decoded (see XML). Text of an element that has child elements is dropped, and a leaf's text is
 * trimmed.
 */
package com.samsung.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayDeque;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser extends Parser {

    @Override
    public Node parse(String s) throws ParserException {
        try {
            return parse(new ByteArrayInputStream(s.getBytes("UTF-8")));
        }
        catch (java.io.UnsupportedEncodingException e) {
            throw new ParserException(e);
        }
    }

    @Override
    public Node parse(InputStream in) throws ParserException {
        TreeBuilder builder = new TreeBuilder();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setValidating(false);
            factory.newSAXParser().parse(new InputSource(in), builder);
        }
        catch (Exception e) {
            throw new ParserException(e);
        }
        return builder.root;
    }

    private static class TreeBuilder extends DefaultHandler {
        Node root;

        private final ArrayDeque<Node> open = new ArrayDeque<Node>();

        private final ArrayDeque<StringBuilder> texts = new ArrayDeque<StringBuilder>();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            Node node = new Node(qName);
            for (int n = 0; n < attributes.getLength(); n++)
                node.addAttribute(new Attribute(attributes.getQName(n), attributes.getValue(n)));
            if (open.isEmpty())
                root = node;
            else
                open.peek().addNode(node);
            open.push(node);
            texts.push(new StringBuilder());
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (!texts.isEmpty())
                texts.peek().append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            Node node = open.pop();
            String text = texts.pop().toString();
            if (node.getNNodes() == 0)
                node.setValue(text.trim());
        }
    }
}
