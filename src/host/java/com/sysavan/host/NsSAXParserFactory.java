/*
 * Wraps the JDK's built-in SAX parser factory. Namespace awareness is on from construction; each
 * time a parser is made, the namespace and validating settings are copied into the wrapped
 * factory. Features are passed straight through to it.
 */
package com.sysavan.host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXException;

/**
 * The JDK's SAX parser, namespace-aware unless told otherwise as Android's default is (handlers get localName).
 * Chosen by -Djavax.xml.parsers.SAXParserFactory=com.sysavan.host.NsSAXParserFactory.
 */
public class NsSAXParserFactory extends SAXParserFactory {
	/**
	 * newDefaultInstance ignores the javax.xml.parsers.SAXParserFactory property, so it never
	 * returns this class again and can't recurse.
	 */
	private final SAXParserFactory f = SAXParserFactory.newDefaultInstance();

	public NsSAXParserFactory() {
		setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		// Copied on every call, so a caller's later setNamespaceAware(false) applies to the next
		// parser.
		f.setNamespaceAware(isNamespaceAware());
		f.setValidating(isValidating());
		return f.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		// Features are kept only in the wrapped factory, so nothing needs copying in newSAXParser.
		f.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return f.getFeature(name);
	}
}
