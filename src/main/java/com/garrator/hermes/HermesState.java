/*
 * Holds the editor's saveable state: per-element XML, the order elements are written in, the
 * z-stack, the active element, requester labels, style, postcard bounds and view settings.
 * addElement and removeElement keep elementXmlById, elementOrder and zBuffer in step by label.
 * parse builds an instance by running a SAX handler over the input, then reads the same input
 * again for element XML and style XML. toXml writes the fields back as one string. A parser
 * configuration, SAX or I/O failure is logged and makes parse return null.
 */
package com.garrator.hermes;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.garrator.hermes.element.Element;
import com.garrator.hermes.element.TransformableElement;
import com.garrator.hermes.prompt.view.BitmapSink;
import com.garrator.hermes.prompt.view.BitmapSource;
import com.garrator.hermes.prompt.view.ElementHandler;
import com.garrator.hermes.prompt.view.PromptTemplateView;
import com.garrator.hermes.prompt.view.TextEditorHost;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Editor state that round-trips through XML: toXml writes a HermesState document and parse
 * reads one back. Elements are keyed by label. elementOrder maps Integer ids to labels and fixes
 * output order. zBuffer lists labels with the most recently added last.
 */
public final class HermesState implements XmlSerializable
{
    
	
	boolean systemOverlayExpanded = false;
	boolean elementsOverlayExpanded = false;
	
	double timelineStart = 0.0;
	
	/**
	 * The default visible timeline range runs from 0 to 10.
	 */
	double timelineEnd = 10.0;
	
	public double timelineAreaVerticalScale = 1.0;
	public double timelineAreaVerticalOrigin = 0.0;
	 
	int[] instanceColors = null;
	
	/**
	 * Written to XML and restored by parse; PostcardPartLoader copies it to the activity's
	 * colorIndex.
	 */
	int currentInstanceColor = 0;
	
	PointF visualAreaOrigin = new PointF();
	
	double visualAreaScale = 1.0;

	/**
	 * The requester fields hold labels, not objects: each setter stores requester.getLabel(), or
	 * null for a null requester.
	 */
	private String imageRequester;

	private String videoRequester;

	private String audioRequester;

	/**
	 * Labels in stacking order. addElement removes every earlier copy of a label before appending
	 * it, so the newest addition is last.
	 */
	private ArrayList zBuffer;

	/**
	 * Maps Integer id to label. toXml writes elements in ascending id order, so the ids, not
	 * insertion order, decide output order.
	 */
	private HashMap elementOrder;

	/**
	 * Label of the active element, or null; string concatenation in toXml writes a null as the
	 * text null.
	 */
	private String activeElement;

	/**
	 * Maps label to the XML from that element's toXml.
	 */
	private HashMap elementXmlById;

	/**
	 * Next id for elementOrder. It starts at 1, or just past the ids parse reads, and only
	 * addElement advances it.
	 */
	private int nextElementId;

	private String styledTextRequester;

	/**
	 * parse leaves this null and keeps only styleXml, so toXml after parse writes no style part
	 * until setStyleState is called.
	 */
	private PromptTemplateView styleState;

	private String styleXml;

	/**
	 * Only the constructor and setModified assign it.
	 */
	private boolean modified;

	/**
	 * Null until setPostcardBounds or parse supplies it. toXml reads its fields with no null
	 * check, so it must be set before toXml.
	 */
	private Rect postcardBounds;
	
	public HermesState()
	{
		postcardBounds = null;
		elementXmlById = new HashMap();
		nextElementId = 1;
		elementOrder = new HashMap();
		activeElement = null;
		zBuffer = new ArrayList();
		styleState = null;
		styleXml = null;
		imageRequester = null;
		videoRequester = null;
		audioRequester = null;
		styledTextRequester = null;
		modified = false;
	}
	
	public static HermesState parse ( final String input )
	{
		HermesState result = new HermesState();
		
		try
		{    
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			
			// Do not resolve external entities
			try
			{
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch ( SAXException e )
			{
				// the parser does not support these features
			}
			
			// The handler collects attributes, the id map and the z-buffer during this first pass.
			HermesStateXmlHandler xmlHandler = new HermesStateXmlHandler();
			
			reader.setContentHandler(xmlHandler); 
			reader.parse(new InputSource(new StringReader(input)));
			
			// set up the result from the parsed values:
			result.activeElement = xmlHandler.activeElement;
			result.currentInstanceColor = xmlHandler.currentInstanceColor;
			
			// nextElementId is set one past the number of ids read, so three read ids give 4.
			result.elementOrder = xmlHandler.getStateIdMap();
			result.nextElementId = result.elementOrder.size() + 1;
			// A fresh reader over the same string is needed because the first pass has consumed
			// the earlier one.
			result.elementXmlById = xmlHandler.readElementXmls(new InputSource(new StringReader(input)));
			
			result.systemOverlayExpanded = xmlHandler.systemOverlayExpanded;
			result.elementsOverlayExpanded = xmlHandler.elementsOverlayExpanded;
			result.postcardBounds = xmlHandler.postcardBounds;
			
			result.timelineAreaVerticalOrigin = xmlHandler.timelineAreaVerticalOrigin;
			result.timelineAreaVerticalScale = xmlHandler.timelineAreaVerticalScale;
			
			result.timelineStart = xmlHandler.timelineStart;
			result.timelineEnd = xmlHandler.timelineEnd;
			
			result.visualAreaOrigin = xmlHandler.visualAreaOrigin;
			result.visualAreaScale = xmlHandler.visualAreaScale;
			
			result.zBuffer = xmlHandler.zBufferIds;
			result.imageRequester = xmlHandler.imageRequester;
			result.videoRequester = xmlHandler.videoRequester;
			result.audioRequester = xmlHandler.audioRequester;
			result.styledTextRequester = xmlHandler.styledTextRequester;
			
			// A third pass extracts the style XML as text; styleState stays null, so only the text
			// form is restored.
			result.styleXml = HermesStateXmlHandler.readSource(new InputSource(new StringReader(input)));
			result.styleState = null;
		}
		catch ( ParserConfigurationException e )
		{
			// Each handled failure logs under the tag HSXML and discards the partly filled result.
			Log.e("HSXML", "Exception:", e);
			result = null;
		}
		catch ( SAXException e )
		{
			Log.e("HSXML", "Exception:", e);
			result = null;
		}
		catch ( MalformedURLException e )
		{
			Log.e("HSXML", "Exception:", e);
			result = null;
		}    
		catch ( IOException e )
		{
			Log.e("HSXML", "Exception:", e);
			result = null;
		}    
		
		return result;
	}

	public final Rect getPostcardBounds()
	{
		// Returns a copy, so changes by the caller don't reach the stored bounds.
		return postcardBounds == null ? null : new Rect(postcardBounds);
	}
	
	public final void setPostcardBounds(int left, int top, int right, int bottom)
	{
		// Reuses the stored Rect when there is one, otherwise creates it.
		if (postcardBounds != null)
		{
			postcardBounds.left = left;
			postcardBounds.top = top;
			postcardBounds.right = right;
			postcardBounds.bottom = bottom;
		}
		else
		{
			postcardBounds = new Rect(left, top, right, bottom);
		}
	}
	
	public final void setStyledTextRequester(TextEditorHost requester)
	{
		styledTextRequester = (requester == null) ? null : requester.getLabel();
	}

	public final void setStyleState(PromptTemplateView state)
	{
		// A null state clears styleState but keeps the previous styleXml, so getStyleXml still
		// returns the older style.
		styleState = state;
		if ( state != null )
			styleXml = state.toXml();
	}

	public final void setVideoRequester(BitmapSource requester)
	{
		videoRequester = (requester == null) ? null : requester.getLabel();
	}

	public final void setAudioRequester(ElementHandler requester)
	{
		audioRequester = (requester == null) ? null : requester.getLabel();
	}

	public final void setImageRequester(BitmapSink requester)
	{
		imageRequester = (requester == null) ? null : requester.getLabel();
	}

	public final void addElement(Element element)
	{
		// The transient check casts transformable elements to TransformableElement, so those must be of
		// that type. Transient ones are never stored.
		if (element != null)
		{
			// Transient elements are not kept in the state
			if (element.isTransformable() && ((TransformableElement) element).isChild())
			{
				return;
			}
			// A label already in elementOrder keeps its id and place; only a new label takes
			// nextElementId. With nextElementId 3, a new label gets id 3 and the counter becomes
			// 4.
			if ( ! elementOrder.containsValue(element.getLabel()) )
				this.elementOrder.put(this.nextElementId++, element.getLabel());
			
			// The XML is replaced on every call, even for a known label.
			this.elementXmlById.put(element.getLabel(), element.toXml());
			
			String label = element.getLabel();
			// Removing every copy and then appending moves the label to the top of the stack.
			while ( zBuffer.contains(label) )
				zBuffer.remove(label);
			
			zBuffer.add(element.getLabel());
		}
	}

	/**
	 * Puts the given labels last, after all other labels already in the map, and renumbers every
	 * id from 1. If values() yields a, b, c and elementIds is [a], the result is 1 b, 2 c, 3 a.
	 * Given labels not yet in the map are added as well.
	 */
	public final void setElementOrder(ArrayList elementIds)
	{
		int nextId = 1;
		// make sure it's all set:
		
		if ( elementOrder != null )
		{
			Collection values = elementOrder.values();
			
			ArrayList elementIdList = new ArrayList();
			elementIdList.addAll(values);
			
			if ( elementIds != null )
				elementIdList.removeAll(elementIds);
			// The remaining labels are renumbered in the order values() yielded them.
			elementOrder.clear();
			for ( Iterator i = elementIdList.iterator() ; i.hasNext(); )
				elementOrder.put(nextId++, (String) i.next());
		}
		else
			elementOrder = new HashMap();
		
		// With no labels given, the existing labels are only renumbered from 1.
		if ( elementIds == null || elementIds.size() == 0 )
			return;

		for ( Iterator i = elementIds.iterator() ; i.hasNext(); )
			elementOrder.put(nextId++, (String) i.next());
		
	}

	public final void setModified(boolean modified)
	{
		this.modified  = modified;
	}

	public final HashMap getElementXmlById()
	{
		// Returns a new map, so edits by the caller don't reach the state.
		return new HashMap(elementXmlById);
	}

	public final void updateElement(Element element)
	{
		// Unlike addElement, this leaves elementOrder and zBuffer alone and does not skip
		// transient elements. An unknown label gains XML but no id, so toXml doesn't write it.
		if (element != null)
		{
			this.elementXmlById.put(element.getLabel(), element.toXml());
		}
	}

	public final HashMap getElementOrder()
	{
		return new HashMap(elementOrder);
	}

	public final void removeElement(Element element)
	{
		if (element != null)
		{
			this.elementXmlById.remove(element.getLabel());
			Iterator eIter = elementOrder.keySet().iterator();
			
			Integer matchedId = null;
			
			// At most one id is dropped: the loop stops at the first label that equals the
			// element's label while ignoring case. The XML and zBuffer removals match the label
			// exactly.
			while ( eIter.hasNext() && matchedId == null)
			{
				Integer i = (Integer)eIter.next();
				String s = (String) elementOrder.get(i);
				if ( s != null )
				{
					if ( s.equalsIgnoreCase(element.getLabel()) )
						matchedId = i;
				}
			}
			
			if ( matchedId != null )
				elementOrder.remove(matchedId);
			
			String label = element.getLabel();
			// Every copy of the label is removed from the stack.
			while ( zBuffer.contains(label) )
				zBuffer.remove(label);
			
			if (activeElement != null && activeElement.equals(element.getLabel()))
			{
				activeElement = null;
			}
		}
	}

	public final void clear()
	{
		// Requesters, style, bounds and view settings are left as they are.
		elementXmlById.clear();
		elementOrder.clear();
		activeElement = null;
		zBuffer.clear();
	}

	public final void setActiveElement(Element element)
	{
		if (element == null)
			activeElement = null;
		else
			activeElement = element.getLabel();
	}

	public final String getActiveElement()
	{
		return activeElement;
	}

	public final String getStyleXml()
	{
		return styleXml;
	}

	@Override
	public final String toXml()
	{
		String zBufferXml = "<ZBuffer>";
		for (Iterator it = zBuffer.iterator(); it.hasNext(); )
		{
			zBufferXml += "<ZBufferEntry id=\"" + it.next() + "\" />";
		}
		zBufferXml += "</ZBuffer>";
		
		Set elementIdSet = this.elementOrder.keySet();
		// The TreeSet sorts the ids in ascending order, so elements come out in the order
		// elementOrder fixes.
		Iterator eIdIter = new TreeSet(elementIdSet).iterator();
		String elementsXml = "<Elements>";
		
		while ( eIdIter.hasNext() )
		{
			Integer elementOrderId = (Integer)eIdIter.next();
			final String elementId = (String) this.elementOrder.get(elementOrderId);
			elementsXml += (String) this.elementXmlById.get(elementId);
		}
		elementsXml += "</Elements>";
		
		String postcardRectXml = "<PostcardBounds left=\"" + postcardBounds.left + 
		    "\" top=\"" + postcardBounds.top +
		    "\" right=\"" + postcardBounds.right +
		    "\" bottom=\"" + postcardBounds.bottom +
		    "\" />";
		
		String requestersXml = "<Requesters ";
		// A requester attribute is written only when its label is set.
		requestersXml += (imageRequester == null) ? "" : "imageRequester=\"" + imageRequester + "\" ";
		requestersXml += (videoRequester == null) ? "" : "videoRequester=\"" + videoRequester + "\" ";
		requestersXml += (audioRequester == null) ? "" : "audioRequester=\"" + audioRequester + "\" ";
		requestersXml += (styledTextRequester == null) ? "" : "styledTextRequester=\"" + styledTextRequester + "\" ";
		requestersXml += "/>";
		
		// Style comes from the live styleState, not from styleXml.
		final String styleStateXml = this.styleState == null ? "" : this.styleState.toXml();
		
		return "<HermesState activeElement=\"" + activeElement + "\" " +
		       "currentInstanceColor=\"" + currentInstanceColor + "\" " +
		       "isElementsOverlayExpanded=\"" + elementsOverlayExpanded + "\" " +
		       "isSystemOverlayExpanded=\"" + systemOverlayExpanded + "\" " +
		       "timelineAreaVerticalOrigin=\"" + timelineAreaVerticalOrigin + "\" " +
		       "timelineAreaVerticalScale=\"" + timelineAreaVerticalScale + "\" " +
		       "timelineStart=\"" + timelineStart + "\" " +
		       "timelineEnd=\"" + timelineEnd + "\" " +
		       "vizualAreaOriginX=\"" + visualAreaOrigin.x + "\" " + 
		       "vizualAreaOriginY=\"" + visualAreaOrigin.y + "\" " +
		       "vizualAreaScale=\"" + visualAreaScale + "\" " +
		       ">" +
		       postcardRectXml +
		       elementsXml +
		       zBufferXml + 
		       requestersXml +
		       styleStateXml +
		       "</HermesState>";
	}

	public final String getImageRequester()
	{
		return this.imageRequester;
	}

	public final String getVideoRequester()
	{
		return this.videoRequester;
	}

	public final String getAudioRequester()
	{
		return this.audioRequester;
	}

	public final String getStyledTextRequester()
	{
		return this.styledTextRequester;
	}

	public final boolean isModified()
	{
		return this.modified;
	}
	
}
