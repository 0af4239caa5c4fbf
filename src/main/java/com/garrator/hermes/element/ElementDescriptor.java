/*
 * Builds an element's initial state from its XML text, which the constructor receives as
 * elementName and scans with plain string searches instead of an XML parser. Attributes give the
 * type, the state id and the color. The ElementInformationInTime block becomes the Timeline, and
 * each Resource inside Media becomes a MediaResource in the registry. A resource that contains an
 * ElementMediaSourceGroup is passed to MediaSourceGroupParser; otherwise each Source child is
 * turned into a concrete source chosen by its sourceType.
 */
package com.garrator.hermes.element;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.xml.ElementParser;
import com.garrator.hermes.xml.XmlTags;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores and parses a single XML element that describes a single presentation view's
 * initial state. This state includes the following:
 * <ol>
 * <li>The element type, its state representation id and its instance color.</li>
 * <li>A Timeline that describes how the view is transformed while the presentation
 * 	 	plays.</li>
 * <li>A list of media source groups called {@link MediaResource MediaResource}.</li>
 * </ol>
 *
 */
public final class ElementDescriptor
{
	String elementName;
	String elementType;
	String stateRepresentationId;
	int color = Color.BLACK;
	
	Timeline model = null;
	
	MediaResourceRegistry mediaList = new MediaResourceRegistry();
	
	public ElementDescriptor(Activity context, String elementName)
	{
		this.elementName = elementName;
		
		// Extract element type, state id and color.
		elementType = readAttribute("elementType");
		stateRepresentationId = readAttribute("stateRepresentationId");
		String value = readAttribute("instanceColor");
		
		if (value != null)
		{
			try
			{
				// Reads the decimal form that ElementXml writes; a value that cannot be parsed
				// keeps Color.BLACK.
				color = Integer.parseInt(value);
			}
			catch (NumberFormatException e) {}
		}

		// Parse timeline.
		String timelineXml = XmlTags.extractElement(
				elementName, "ElementInformationInTime", new int[] {0});
		
		model = ElementParser.parseElement(timelineXml, null);

		// Parse media resources.
		int[] resourceIndex = {0};
		String mediaXml = readElement(
				elementName, "Media", new int[] {0});
		
		// A missing or blank Media block leaves the registry empty.
		boolean hasMedia = mediaXml != null && mediaXml.trim().length() != 0;
		
		while (hasMedia)
		{
			String resourceXml = readElement(
					mediaXml, "Resource", resourceIndex);
			 
			if (resourceXml == null || resourceXml.length() == 0)
			{
				break;
			}
			
			String desc = extractAttribute(resourceXml, "resourceName");
			
			if (desc == null)
			{
				desc = "";
			}
			
			String type = extractAttribute(resourceXml, "resourceType");
			
			// Parse group.
			String groupXml = XmlTags.extractElement(
					resourceXml, "ElementMediaSourceGroup", new int[] {0});
			
			// If the resource includes a group element, parse the resources as a SourceGroup.
			if (groupXml != null && groupXml.length() > 0)
			{
				ResourceType resType = ResourceType.fromName(type);
				MediaSource source = MediaSourceGroupParser.parse(context, resType, groupXml);
				
				// A group that fails to parse or yields no result is skipped; continue still moves
				// on, because resourceIndex has already advanced past this Resource.
				if (source != null)
				{
					MediaResource resource = new MediaResource(resType, desc, source);
					mediaList.addResource(resource);
				}
				continue;
			}
			
			// No group. Parse and list MediaSources instead.
			ResourceType resType = ResourceType.fromName(type);
			int[] index = {0};
			
			ArrayList sourceXmls = new ArrayList();
					
			while (true)
			{
				String source = readElement(
						resourceXml, "Source", index);
				
				if (source == null || source.trim().length() == 0)
				{
					break;
				}
				
				sourceXmls.add(source);
			}
			
			if (sourceXmls.size() > 0)
			{
				List sourceList = new ArrayList();
				
				// Convert string representations of source locations into MediaSource elements.
				for (Object eachXml : sourceXmls)
				{
					// A missing or unrecognized sourceType leaves source null, and that null is
					// still added to the list.
					MediaEntryBase source = null;
					
					String xml = (String) eachXml;
					
					if (xml != null)
					{
						String sourceType = extractAttribute(xml, "sourceType");
						
						if (SourceLocation.INTERNAL_APPLICATION_RESOURCE.name().equals(sourceType))
						{
							source = new ResourceImageSource(parseResourceId(xml));
						}
						else if (SourceLocation.INTERNAL_APPLICATION_ASSET.name().equals(sourceType))
						{
							source = new UriImageSource(extractAttribute(xml, "assetUri"));
						}
						else if (SourceLocation.DEVICE_LOCAL_URI.name().equals(sourceType))
						{
							String uri = extractAttribute(xml, "uri");
							String extension = null;
							
							// Get the extension from the file's path.
							switch (resType)
							{
								case AUDIO:
									extension = HermesActivity.getFileExtension(
											HermesActivity.getMediaDataPath(
													context, Uri.parse(uri)));
									break;
								case VIDEO:
									extension = HermesActivity.getFileExtension(
											HermesActivity.getActivityDataPath(
													context, Uri.parse(uri)));
									break;
								case IMAGE:
									extension = HermesActivity.getFileExtension(
											HermesActivity.getDataPath(
													context, Uri.parse(uri)));
									break;
							}
							
							source = new DeviceLocalUriSource(uri, extension);
						}
						else if (SourceLocation.PLAIN_HTTP.name().equals(sourceType))
						{
							source = new WebSource(extractAttribute(xml, "url"));
						}
						else if (SourceLocation.DROP_BOX_SHARED.name().equals(sourceType))
						{
							String url = extractAttribute(xml, "url");
							String extension = extractAttribute(xml, "extension");
							
							source = new DropBoxSharedSource(url, extension);
						}
					}
					sourceList.add(source);
				}
				MediaResource resource = new MediaResource(resType, desc, sourceList);
				mediaList.addResource(resource);
			}
		}
	}	

	
	private String readAttribute(String tag)
	{
		return extractAttribute(elementName, tag);
	}

	
	/**
	 * Finds the first occurrence of tag anywhere in the string, skips the tag plus two characters
	 * for the equals sign and the opening quote, and reads up to the next quote. For
	 * instanceColor="12" the result is 12. A tag name that appears earlier, even inside another
	 * name, is matched first. Returns null when the tag or the closing quote is missing.
	 */
	public static String extractAttribute(String string, String tag)
	{
		String value;
		
		int index = string.indexOf(tag);
		
		if (index >= 0)
		{
			index = index + tag.length() + 2;
			int last = string.indexOf("\"", index);
			
			if (last >= 0)
			{
				value = string.substring(index, last);
			}
			else
			{
				value = null;
			}
			
		}
		else
		{
			value = null;
		}
		
		return value;
	}


	/**
	 * Returns the text from the next opening of the element at or after currentIndex[0] through
	 * the first matching end tag, tags included, and moves currentIndex[0] past it. With no match
	 * it returns null and leaves the index unchanged. Nested elements of the same name end at the
	 * inner closing tag.
	 */
	private static String readElement(String string, String element, int[] currentIndex)
	{
		String value = null;
		
		int start = string.indexOf("<" + element, currentIndex[0]);
		String endTag = "</" + element + ">"; 
		
		if (start >= 0)
		{
			int endStart = string.indexOf(endTag, start);
			
			if (endStart >= 0)
			{
				int end = endStart + endTag.length();
				value = string.substring(start, end);
				currentIndex[0] = end;
			}
		}
		
		return value;
	}
	
	
	/**
	 * Returns 0 when resourceId is missing or not an integer, since parseInt throws
	 * NumberFormatException in both cases.
	 */
	private static int parseResourceId(String xml)
	{
		int id = 0;
		
		String data = extractAttribute(xml, "resourceId");
		
		try
		{
			id = Integer.parseInt(data);
		}
		catch (NumberFormatException e) {}
		
		return id;
	}

	
	public final MediaResourceRegistry getMediaList()
	{
		return mediaList;
	}
	
	
	public final MediaResource getFirstMedia()
	{
		return mediaList.findResource(null);
	}
	
	
	public final List getMedia()
	{
		return mediaList.getResources();
	}
}
