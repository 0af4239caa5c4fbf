/*
 * SAX handler that rebuilds a tree of media source groups. Each ElementMediaSourceGroup start with
 * a valid type pushes a new group, and each Source element becomes an entry of the group on top of
 * the stack. Each group end pops the child and adds it to the group below it. The first group
 * pushed is kept as the result, so the result is the outermost group.
 */
package com.garrator.hermes.element;

import android.app.Activity;

import java.util.EmptyStackException;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class MediaGroupXmlHandler extends DefaultHandler
{
	Stack stack = new Stack();
	MediaSource result = null;
	ResourceType type = null;
	Activity activity = null;
	
	MediaGroupXmlHandler(Activity activity, ResourceType type)
	{
		this.type = type;
		this.activity = activity;
	}
	
	public final MediaSource getResult()
	{
		return result;
	}

	/**
	 * Nulls the stack and the activity, so no further parse events may reach this handler after it
	 * is called.
	 */
	public final void reset()
	{
		result = null;
		stack.clear();
		stack = null;
		activity = null;
	}

	@Override
	public final void endElement(String uri, String localName, String name)
	{
		if (localName.equals("ElementMediaSourceGroup"))
		{
			try
			{
				if (stack.size() > 0)
				{
					MediaSource p1 = (MediaSource) stack.pop();
					
					if (stack.size() > 0)
					{
						MediaSource p0 = (MediaSource) stack.peek();
						
						if (p1 != null && p0 != null)
						{
							p0.addSource(p1);
						}
					}
				}
			}
			catch (EmptyStackException e) {}
		}
	}
	
	@Override
	public final void startElement(String uri, String localName, String name, Attributes atts)
	{
		if (localName.equals("ElementMediaSourceGroup"))
		{
			// A missing or unknown type is ignored and nothing is pushed; location maps to
			// MediaSourceGroup and format maps to MediaFileFormatGroup.
			String value = atts.getValue("type");
			SourceField field = null;
			
			if (value != null)
			{
				try
				{
					field = SourceField.valueOf(value);
				}
				catch (IllegalArgumentException e) {}
			}	 
			
			if (field != null)
			{
				MediaSource source = null;
				
				if (field != null)
				{
					switch (field)
					{
						case location:
						{
							source = new MediaSourceGroup();
							break;
						}
						case format:
						{
							source = new MediaFileFormatGroup();
							break;
						}
					}
				}
				
				if (result == null)
				{
					result = source;
				}
				stack.push(source);
			}
		}
		else if (localName.equals("Source"))
		{
			MediaEntry entry = MediaEntryBase.fromAttributes(activity, type, atts);
			
			// A Source that is not inside any group is dropped.
			if (stack.size() > 0)
			{
				MediaSource current = (MediaSource) stack.peek();
				
				if (current != null)
				{
					current.addEntry(entry, true);
				}
			}
		}
	}
}
