/*
 * Restores a loaded postcard into the activity's view: it rebuilds the pages from the element XML
 * map and order, then applies the saved style XML. It then wires the activity's four media
 * callbacks from parts, which is indexed by role: 0 image sink, 1 video source, 2 audio handler, 3
 * text editor host. After copying the instance color, it clears the loading state, resumes a
 * pending export and shows the start menu. Any Throwable is logged and swallowed, so a failure
 * leaves the later steps undone.
 */
package com.garrator.hermes;

import android.util.Log;

import com.garrator.hermes.canvas.LoadState;
import com.garrator.hermes.element.Element;
import com.garrator.hermes.prompt.view.BitmapSink;
import com.garrator.hermes.prompt.view.BitmapSource;
import com.garrator.hermes.prompt.view.ElementHandler;
import com.garrator.hermes.prompt.view.TextEditorHost;

import java.util.HashMap;

final class PostcardPartLoader implements Runnable
{
    final Element[] parts;

    final HermesState state;

    final String[] partNames;

    final HermesActivity activity;

    final HashMap elementOrder;

    final HashMap xmlMap;

    final String activeName;

    PostcardPartLoader(HermesActivity activity, HashMap xmlMap, HashMap elementOrder, String activeName,
            Element[] parts, String[] partNames, HermesState state )
    {
        this.activity    = activity;
        this.xmlMap      = xmlMap;
        this.elementOrder = elementOrder;
        this.activeName  = activeName;
        this.parts       = parts;
        this.partNames   = partNames;
        this.state       = state;
    }

    @Override
    public final void run()
    {
    	/** Third phase of load operations */
    	try
    	{
    		// Pages must be rebuilt before the style session and callbacks refer to them.
    		this.activity.postcardView.restorePages(xmlMap, elementOrder, activeName, 
                                         parts, partNames, activity);

    		this.activity.postcardView.setFxDriverSession(state.getStyleXml());    		
    		    		
    		// parts must have at least four entries; a shorter array throws here, and the catch
    		// below logs it. Each slot becomes null unless it holds the right type.
    		this.activity.imageCallback = (parts[0] == null ||
                                   !(parts[0] instanceof BitmapSink)) ? 
                                          null : (BitmapSink)parts[0];
        
    		this.activity.videoCallback = (parts[1] == null || 
                                   !(parts[1] instanceof BitmapSource)) ? 
                                              null : (BitmapSource)parts[1];
    		
    		this.activity.audioCallback = (parts[2] == null || 
                                   !(parts[2] instanceof ElementHandler)) ? 
                                              null : (ElementHandler)parts[2];
                                              
    		this.activity.textCallback = (parts[3] == null || 
                                   !(parts[3] instanceof TextEditorHost)) ? 
                                              null : (TextEditorHost)parts[3];
        
    		// The value comes from the state's currentInstanceColor, which parse restores.
    		this.activity.colorIndex = state.currentInstanceColor;

    		// A pending export resumes only after parts, style and callbacks are in place, and
    		// before showStartMenu.
    		this.activity.postcardView.removeState(LoadState.POSTCARD_LOADING, true);
    		
    		if ( this.activity.postcardView.hasPendingExport() )
    			this.activity.postcardView.resume();
    		
    		this.activity.postcardView.showStartMenu();
    	}
    	catch ( Throwable e )
    	{
    		// The error is only logged; the loading state is not cleared in this case.
    		Log.e("HA","part3 caught Throwable", e);
    	} 
    	
    }
}
