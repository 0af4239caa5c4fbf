package com.garrator.hermes;

import com.garrator.hermes.element.ElementDescriptor;
import com.garrator.hermes.element.Element;
import com.garrator.hermes.element.MediaResource;
import com.garrator.hermes.element.MediaResourceRegistry;
import com.garrator.hermes.thumbnail.MediaSourceRetriever;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Rewrites the Media section of each element's XML in place in elementXml, then hands everything
 * to the activity's postRestoredElements. The map passed in is modified, not copied.
 */
final class ElementXmlUpdater implements Runnable
{
    final String[] partNames;
    final Element[] parts;
    final HermesState state;
    final String activeName;
    final HashMap elementOrder;
    final HermesActivity activity;
    final HashMap elementXml;
    
    // Constructor
    ElementXmlUpdater(HermesActivity parent, HashMap xmlList, HermesState stateOb, HashMap inElementOrder, String inActiveName, Element[] inParts, String[] inPartNames)
    {
        activity    = parent;
        elementXml  = xmlList;
        state       = stateOb;
        elementOrder = inElementOrder;
        activeName  = inActiveName;
        parts       = inParts;
        partNames   = inPartNames;
    }

    @Override
    public final void run()
    {
        // With a null map nothing is rewritten, but postRestoredElements below still runs.
        if(elementXml != null)
        {
            // Updated XML. For each element...
            Set elementSet = elementXml.keySet();
            
            String[] elementIdList = null;
            
            // Ids are copied into an array first, because the loop below puts new values into
            // elementXml for each id.
            if(elementSet != null && elementSet.size() > 0)
            {
                elementIdList = new String[elementSet.size()];
                
                Iterator eIter = elementSet.iterator();
                
                int eNum = 0;
                while(eIter.hasNext())
                {
                    elementIdList[eNum++] = (String)eIter.next();
                } // while(eIter.hasNext())
            } // if(elementSet != null && elementSet.size() > 0)
            else
            {
                elementIdList = new String[0];
            }// else

            for(int where = 0, len = elementIdList.length; where < len; ++where)
            {
                final String elementId = elementIdList[where];

                // ... Get full current version
                String fullXml = (String)elementXml.get(elementId);
                
                // ... Create an element descriptor for it
                ElementDescriptor descriptor = new ElementDescriptor(activity, fullXml);
                
                // Pass each media resource of the element on to the retriever
                for ( Iterator xi = descriptor.getMedia().iterator(); xi.hasNext(); )
                {
                    final MediaResource mediaResource = (MediaResource)xi.next();
                    MediaSourceRetriever.sourcesAvailable(activity, mediaResource);
                } // for ( Iterator xi = descriptor.getMedia().iterator(); xi.hasNext(); )

                // ... and get the Media list
                MediaResourceRegistry mediaList = descriptor.getMediaList();

                // Replace the Media part of the element xml
                String updatedXml = fullXml;
                if(fullXml != null)
                {
                    int start = fullXml.indexOf("<Media ");
                    int endIndex;
                    
                    if(start < 0)
                    {
                        // No Media tag yet: insert before the closing Element tag
                        start = fullXml.indexOf("</Element>");
                        // For "<Element></Element>", start is 9 and endIndex equals start, so
                        // nothing is removed and the media XML goes before the closing tag. A
                        // closing tag at index 0, or none at all, gives -1.
                        endIndex = (start <= 0) ? -1 : start;
                    } // if(start < 0)
                    else
                    {
                        // From the start of the </Media> tag,
                        // search for the end delimiter
                        int mediaEnd = fullXml.indexOf("</Media>");
                        // endIndex lands one past the '>' of "</Media>", so everything from
                        // "<Media " through "</Media>" is replaced. A Media tag without "</Media>"
                        // gives -1.
                        endIndex = (mediaEnd < 0) ? -1 : fullXml.indexOf(">", mediaEnd);
                        if(endIndex >= 0)
                            endIndex++;
                    }// else
                    
                    // With no splice point the element's XML is kept as it was.
                    if(endIndex >= 0)
                    {
                        updatedXml = fullXml.substring(0, start) + mediaList.toXml() + fullXml.substring(endIndex, fullXml.length());
                    }
                } // if(fullXml != null)
                
                // Update the element's updated XML
                elementXml.put(elementId, updatedXml);
            } // for(int where = 0, len = elementIdList.length; where < len; ++where)
        } // if(elementXml != null)
        
        // Finish up the normal state loading..
        activity.postRestoredElements(state, elementXml, elementOrder, activeName, parts, partNames);
    } // run()
} // class ElementXmlUpdater
