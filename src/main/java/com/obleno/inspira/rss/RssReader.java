package com.obleno.inspira.rss;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the entries of an RSS document given as text. Only the fields inside each item are kept.
 */
public class RssReader {

	private String xml;

	public RssReader(String xml) {
		this.xml = xml;
	}

	/**
	 * Throws when the text is not well-formed XML.
	 */
	public List<RssItem> getItems() throws Exception {
		SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		RssHandler handler = new RssHandler();
		parser.parse(new InputSource(new StringReader(xml)), handler);
		return handler.items;
	}

	private static class RssHandler extends DefaultHandler {

		private List<RssItem> items = new ArrayList<RssItem>();
		private RssItem current;
		private String element;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if (qName.equals("item")) {
				current = new RssItem();
			}
			element = qName;
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if (qName.equals("item")) {
				items.add(current);
				current = null;
			}
			element = null;
		}

		/**
		 * May be called several times for one element, so the RssItem setters append.
		 */
		@Override
		public void characters(char[] ch, int start, int length) {
			if (current == null || element == null) {
				return;
			}
			String text = new String(ch, start, length);
			if (element.equals("title")) {
				current.setTitle(text);
			} else if (element.equals("link")) {
				current.setLink(text);
			} else if (element.equals("dc:creator")) {
				current.setCreator(text);
			} else if (element.equals("description")) {
				current.setDescription(text);
			} else if (element.equals("content:encoded")) {
				current.setContent(text);
			} else if (element.equals("pubDate")) {
				current.setDate(text);
			}
		}
	}
}
