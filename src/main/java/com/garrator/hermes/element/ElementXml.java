/*
 * Builds the XML fragments that ElementDescriptor reads back: attribute gives tag="value" followed
 * by a space, and elementTag writes an Element opening tag, adding the closing > only when
 * notClosed is true.
 */
package com.garrator.hermes.element;

public final class ElementXml
{	
	static public String attribute(String tag, String value)
	{
		return tag + "=" + "\"" + value + "\" ";
	}
	
	static public String elementTag(String elementType, String currentStateId, int markerColor, boolean notClosed)
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<Element ");
		buffer.append(attribute("elementType", elementType));
		buffer.append(attribute("stateRepresentationId", currentStateId));
		buffer.append(attribute("instanceColor", "" + markerColor));
		
		if (notClosed)
		{
			buffer.append(">");
		}
		
		return buffer.toString();
	}
}
