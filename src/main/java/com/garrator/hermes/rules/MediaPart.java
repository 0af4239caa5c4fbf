/*
 * Describes one media item for the script and writes its actions when ScriptWriter calls it. The
 * item is either a frame source or a plain file path. Setup always writes an image and a rectangle
 * target with the given aspect ratio. Only a frame-source part is active, gets a decoding agent
 * and writes media-file, media-play, media-pause and media-end control actions. writeStart and
 * writeKeyframe both check and set the inherited mediaWritten flag.
 */
package com.garrator.hermes.rules;

import com.garrator.hermes.element.ControlPoint;
import com.garrator.hermes.element.Timeline;

public final class MediaPart
extends BaseRule
{
	String frameSource = null;
	String filePath = null;
	int aspectWidth;
	int aspectHeight;
	
	public MediaPart( Timeline t, boolean wipVideo, String fileOrFrame, int aspectWidth, int aspectHeight )
	{
		// A null timeline gives the part an empty stop array, so ScriptWriter adds no times for
		// it.
		super( true, t, (t != null) ? t.getTimes() : new double[0] );
		
		// Exactly one of frameSource and filePath is set here. Every other method tests
		// frameSource against null to choose between the frame and file cases.
		if ( wipVideo )
			frameSource = fileOrFrame;
		else
			filePath = fileOrFrame;
		
		this.aspectWidth = aspectWidth;
		this.aspectHeight = aspectHeight;
	}
	
    @Override
    public final void registerResources( ScriptWriter writer )
    {
    	// Asking for the agent before any output fixes the name that later agentFor calls return
    	// for this source, so numbering follows parts order.
    	if ( frameSource != null )
    		writer.agentFor( frameSource );
    }
	
	@Override
	public final void writeSetup( StringBuffer text, ScriptWriter writer )
	{
        String image = writer.nextImageId();
        // targetName is stored on the part after the first call, so a second setup reuses the
        // target id but draws a new image id.
        if ( targetName == null )
        	targetName = writer.nextTargetId();
        
        text.append( "    <action M-function=config-image M-graphics=default-image M-image=" );
        text.append( image );
        if ( frameSource != null )
        {
      	   text.append( " M-profile-type=frame M-profile-data=" );
        	text.append( writer.agentFor( frameSource ) );
        	text.append( ":0" );
        }
        else
        {
      	   text.append( " M-profile-type=file M-profile-data=" );
        	// The file path is wrapped in backquotes, the same way the media-file actions quote
        	// frameSource.
        	text.append( '`' );
        	text.append( filePath );
        	text.append( '`' );
        }
        text.append( " />\n" );
        text.append( "    <action M-function=config-target M-graphics=rectangle-target M-target=" );
        text.append( targetName );
        text.append( " M-image-list=" );
        text.append( image );
        text.append( " O-aspect-ratio=" + aspectWidth + ":" + aspectHeight + " />\n" );		
	}
	
	@Override
	public final void writeKeyframe( StringBuffer text, Double time, ScriptWriter writer )
    {
		if ( frameSource != null )
        {
         boolean play = false;
         boolean first = false;
         boolean last = false;
         // With no path, only time 0 counts as the start, and no time ever counts as the end, so
         // no pause is written.
         if ( path == null )
         {
            if ( time.doubleValue() == 0 )
               first = play = true;
         }
         else
         {
            ControlPoint[] cp = path.getControlPoints();
            // If the first and last control points share one time, the first test wins, so play is
            // written and pause is not.
            if ( cp[0].getTime() == time.doubleValue() )
               first = play = true;
            else if ( cp[cp.length-1].getTime() == time.doubleValue() )
               last = true;
         }
			String stream = writer.agentFor( frameSource );
    		// mediaWritten is shared with writeStart, so media-file is written at most once per
    		// part.
    		if ( first && !mediaWritten )
    		{
    			mediaWritten = true;
	            text.append( "    <action M-function=media-file M-address=" + stream + " M-media=`" + frameSource + "` />\n" );
            }
            if ( play )
               text.append( "    <action M-function=media-play M-address=" + stream + " />\n" );
            if ( last )
               text.append( "    <action M-function=media-pause M-address=" + stream + " />\n" );
        }
    }

	@Override
	public final boolean isActive()
	{
		return frameSource != null;
	}
	
	/**
	 * Uses the same first/last tests as writeKeyframe, so ScriptWriter opens a control request at
	 * the times where this part may play or pause. A path with no control points gives false.
	 */
	@Override
	public final boolean isEndpoint( Double d )
	{
		boolean result = false;
		if ( frameSource != null )
      {
         if ( path == null )
         {
            if ( d.doubleValue() == 0 )
               result = true;
         }
	      else
	      {
            ControlPoint[] cp = path.getControlPoints();
            if ( cp != null && cp.length != 0 )
            {
               if ( cp[0].getTime() == d.doubleValue()
               || cp[cp.length-1].getTime() == d.doubleValue() )
                  result = true;
            }
         }
      }
		return result;
	}
	
	@Override
	public final void writeStart( StringBuffer text, ScriptWriter writer )
	{
		if ( frameSource == null )
			return;
    	String stream = writer.agentFor( frameSource );
		if ( !mediaWritten )
		{
			mediaWritten = true;
	        text.append( "    <action M-function=media-file M-address=" + stream + " M-media=`" + frameSource + "` />\n" );
        }
	}
	
	@Override
	public final void writeEnd( StringBuffer text, ScriptWriter writer )
	{
		if ( frameSource == null )
			return;
    	String stream = writer.agentFor( frameSource );
        // media-end has no flag, so each call writes it again. ScriptWriter places it in the
        // closing control request.
        text.append( "    <action M-function=media-end M-address=" + stream + " />\n" );
	}
}
