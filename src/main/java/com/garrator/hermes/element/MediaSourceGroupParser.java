/*
 * Runs one SAX pass over a group XML string with a new MediaGroupXmlHandler and returns its
 * outermost group. It returns null when parser setup, parsing or reading fails, and
 * ElementDescriptor then skips that resource.
 */
package com.garrator.hermes.element;

import android.app.Activity;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 
 * Parses the specified XML string and returns the outermost media source group, which
 * may have nested <code>MediaSource</code>s or groups.
 *
 */
public abstract class MediaSourceGroupParser implements MediaSource
{
	public static MediaSource parse(Activity activity, ResourceType type, String xml)
	{
		MediaSource result = null;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Needed because the handler compares localName, which a parser without namespace support
		// may leave empty.
		factory.setNamespaceAware(true);
		
		try
		{
			XMLReader reader = factory.newSAXParser().getXMLReader();
			MediaGroupXmlHandler handler = new MediaGroupXmlHandler(activity, type);
			reader.setContentHandler(handler);
			reader.parse(new InputSource(new StringReader(xml)));
			// Read before reset, because reset clears the result.
			result = handler.getResult();
			handler.reset();
		}
		catch (ParserConfigurationException e) {} 
		catch (SAXException e) {} 
		catch (IOException e) {}
				
		return result;
	}	
}
