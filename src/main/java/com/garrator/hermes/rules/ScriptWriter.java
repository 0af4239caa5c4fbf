/*
 * Collects rules, merges their stop times into one sorted timeline and writes a text script of
 * control and video requests to an OutputStream. Callers add parts and may set aspect ratios, then
 * call writeScript. During writing, rules call back into this writer for fresh image, target and
 * rule ids and for per-source agent names. writeScript lets each rule register resources, then
 * writes an opening control request, a setup video request, one group of requests per time and a
 * closing control request. Counters, the agent map and the output buffer belong to the instance
 * and are never reset.
 */
package com.garrator.hermes.rules;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public final class ScriptWriter
{
   /**
    * Rules kept in insertion order; this order sets the order of the actions they write at each
    * time.
    */
   private ArrayList parts = new ArrayList();
   /**
    * Sorted map from a Double time to the list of rules whose path holds that time. It is set by
    * writeScript.
    */
   private TreeMap timeline = null;
   private StringBuffer output = new StringBuffer();
   private int imageCounter = 1;
   private int targetCounter = 1;
   private int ruleCounter = 1;
   private int agentCounter = 1;
   /**
    * Maps agent name to source string. agentFor keeps the values distinct, so each source has one
    * name.
    */
   private TreeMap agentNames = new TreeMap();
   /**
    * Both ratios default to 1 and so compare equal, which means no bracket targets are written
    * unless setAspectRatios makes them differ.
    */
   private double sourceRatio = 1;
   private double targetRatio = 1;
   private int aspectWidth = 1;
   private int aspectHeight = 1;

   private void attachParts()
   {
	   Iterator i = parts.iterator();
	   while ( i.hasNext() )
	   {
		   Rule r = (Rule)i.next();
		   r.registerResources( this );
	   }
   }
   
   public final String nextImageId( )
   {
	   return "image-" + imageCounter++;
   }
   
   public final String agentFor( String file )
   {
	   // An existing name is found by a linear scan of the values; otherwise a new one is made.
	   // Calling with "a", "b", then "a" returns agents 1, 2, then 1.
	   if ( agentNames.containsValue( file ) )
	   {
		   Iterator i = agentNames.keySet().iterator();
		   while ( i.hasNext() )
		   {
			   String key = (String)i.next();
			   String value = (String)agentNames.get( key );
			   if ( value.equals( file ) )
				   return key;
		   }
	   }
	   
	   String name = "Media-Decode-Streamer-Agent-" + agentCounter++;
	   agentNames.put( name, file );
	   return name;
   }
   
   public final void setAspectRatios( int sourceWidth, int sourceHeight, int targetWidth, int targetHeight )
   {
	   // Only the target size is kept as integers, for O-aspect-ratio. A zero height gives an
	   // Infinity or NaN ratio rather than an exception, since the division is done in double.
	   this.aspectWidth = targetWidth;
	   this.aspectHeight = targetHeight;
	   sourceRatio = (double)sourceWidth / (double)sourceHeight;
	   targetRatio = (double)targetWidth / (double)targetHeight;
   }
   
   public final void addPart( Rule r )
   {
	   parts.add( r );
   }
   
   public final void writeScript( OutputStream fp ) throws java.io.IOException
   {
      Iterator r;
	   
	   // Build a map of the times
	   TreeMap t = new TreeMap();
	   r = parts.iterator();
	   while ( r.hasNext() )
	   {
		   Rule rule = (Rule)r.next();
		   double[] stops = rule.getStops();
		   for ( int i = 0; i < stops.length; i++ )
		   {
			   // Stops are boxed into Double keys, so equal times from different rules merge into
			   // one map entry.
			   Double dt = new Double( stops[i] );
			   ArrayList keyframes = (ArrayList)t.get( dt );
			   if ( keyframes == null )
				   t.put( dt, new ArrayList() );
		   }
	   }
	   
	   // Fill in the times with the rules active at each time
      Iterator i = t.keySet().iterator();
      while ( i.hasNext() )
      {
	      Double time = (Double)i.next();
	      ArrayList rules = (ArrayList)t.get( time );
	      r = parts.iterator();
	      while ( r.hasNext() )
	      {
		      Rule rule = (Rule)r.next();
		      // A rule joins a time whenever its path hasTime for it, even if that time came from
		      // another rule's stops. Each list keeps parts order.
		      if ( rule.getPath().hasTime( time.doubleValue() ) )
			      rules.add( rule );
	      }
	   }
	   
	   // The 0 entry is added after the fill pass, so it holds no rules. Stops {2,5} and {5,8}
	   // give the times 0, 2, 5 and 8.
	   if ( !t.isEmpty() 
	   && ((Double)t.firstKey()).doubleValue() > 0 )
		   t.put( new Double( 0 ), new ArrayList() );
	   
	   timeline = t;
	   
	   // One-time setup flags
	   boolean drInitialized = false;
	   boolean milInitialized = false;
	   boolean widInitialized = false;
	   boolean ruleInitialized = false;
	   boolean milRules = false;
	   
	   // Write the command requests
	   if ( timeline != null )
	   {
		   // Registering every rule before any output fixes agent numbers by parts order.
		   attachParts();
		   
		   Set times = timeline.keySet();		   
		   Double[] array = (Double[])times.toArray( new Double[0] );
		   boolean hasSource = false;
		   r = parts.iterator();
		   while ( r.hasNext() )
		   {
			   Rule rule = (Rule)r.next();
			   if ( rule.isActive() )
			   {
				   hasSource = true;
				   break;
			   }
		   }
		   // The opening control request at pts 0 is written only if some part is active.
		   if ( hasSource )
		   {
			   output.append( "<control-request \n" );
			   output.append( "    <sync   pts=" + 0.0 + " />\n" );
			   r = parts.iterator();
			   while ( r.hasNext() )
			   {
				   Rule rule = (Rule)r.next();
				   rule.writeStart( output, this );
			   }
			   output.append( "/> \n" );
		   }

		   // The setup video request lets every part declare its images and targets before any
		   // time group.
		   output.append( "<video-request \n" );
		   output.append( "    <sync   pts=" + 0.0 + " />\n" );
		   r = parts.iterator();
		   while ( r.hasNext() )
		   {
			   Rule rule = (Rule)r.next();
			   rule.writeSetup( output, this );
		   }
		   output.append( "/> \n" );
		   
		   double lastTime = 0;
		   boolean newContext = false;
		   String currentWidget = null;
		   for ( int a = 0; a < array.length; a++ )
		   {
			   Double time = array[a];
			   ArrayList rules = (ArrayList)timeline.get( time );
			   
			   // Write out the header
			   ArrayList widgets = new ArrayList();
			   hasSource = false;
			   Iterator ri = rules.iterator();
			   while ( ri.hasNext() )
			   {
				   Rule rule = (Rule)ri.next();
				   // hasSource becomes true at the first rule for which this time is an endpoint,
				   // and the loop stops there. If no rule qualifies, no control request is written
				   // for this time.
				   if ( hasSource || rule.isEndpoint( time ) )
					   hasSource = true;
				   else
					   hasSource = false;
				   if ( hasSource )
					   break;
			   }
			   if ( hasSource )
			   {
				   output.append( "<control-request \n" );
				   output.append( "    <sync   pts=" + time + " />\n" );
				   ri = rules.iterator();
				   while ( ri.hasNext() )
				   {
					   Rule rule = (Rule)ri.next();
					   rule.writeKeyframe( output, time, this );
				   }
				   output.append( "/> \n" );
			   }
			   
			   output.append( "<video-request \n" );
			   output.append( "    <sync   pts=" + time + " />\n" );
			   
			   // Set the depth function once
			   if ( !drInitialized )
			   {
				   drInitialized = true;
					output.append( "    <action M-function=graphics-control M-graphics-property=depth-func M-graphics-value=lequal />\n" );
			   }
			   
			   // Write the bracket targets and rules once when the aspect ratios differ
			   if ( !milInitialized )
			   {
				   milInitialized = true;
				   // The ratios are compared exactly as doubles. The brackets are configured once,
				   // in the first time group.
				   if ( targetRatio != sourceRatio )
				   {
					   milRules = true;
					   
							output.append( "    <action M-function=config-image  M-graphics=default-image     M-image=" + "di-bracket-1" + "  M-profile-type=color  M-profile-data=0.0:0.0:0.0:1.0 />\n" );
							output.append( "    <action M-function=config-image  M-graphics=default-image     M-image=" + "di-bracket-2" + "  M-profile-type=color  M-profile-data=0.0:0.0:0.0:1.0 />\n" );
							output.append( "    <action M-function=config-target M-graphics=rectangle-target M-target=bracket-target-1 M-image-list=di-bracket-1 O-aspect-ratio=" + aspectWidth + ":" + aspectHeight + " />\n" );
						   output.append( "    <action M-function=config-target M-graphics=rectangle-target M-target=bracket-target-2 M-image-list=di-bracket-2 O-aspect-ratio=" + aspectWidth + ":" + aspectHeight + " />\n" );
					   
					   // A 4:3 source in a 16:9 target gives percent 100*(16/9-1)=77.78 and corner
					   // 100*(1-(1.778-1.333)/2/1.778)=87.5.
					   if ( targetRatio > sourceRatio )
					   {
						   double percent;
						   if ( aspectWidth > aspectHeight )
							   percent = 100 * ( ((double)aspectWidth/(double)aspectHeight) - 1 );
						   else
							   percent = 100 * ( ((double)aspectHeight/(double)aspectWidth) - 1 );
						   double corner = 100 * ( 1 - ((targetRatio - sourceRatio) / 2 / targetRatio) );
						   output.append( "    <action M-function=config-rule  M-graphics=move-target-rule M-rule=" + "rule-move-bracket-1" + " O-right-percent=" + corner + " />\n" );
						   output.append( "    <action M-function=config-rule  M-graphics=move-target-rule M-rule=" + "rule-move-bracket-2" + " O-left-percent=" + corner + " />\n" );
						   output.append( "    <action M-function=config-rule  M-graphics=scale-target-rule M-rule=" + "rule-scale-bracket-1" + " O-up-percent=" + percent + " />\n" );
						   output.append( "    <action M-function=config-rule  M-graphics=scale-target-rule M-rule=" + "rule-scale-bracket-2" + " O-up-percent=" + percent + " />\n" );
					   }
					   else
					   {
						   // A 16:9 source in a 4:3 target gives percent 100*(4/3-1)=33.33 and
						   // corner 100*(1-((0.75-0.5625)/2)/0.75)=87.5.
						   double percent;
						   if ( aspectWidth < aspectHeight )
							   percent = 100 * ( ((double)aspectHeight/(double)aspectWidth) - 1 );
						   else
							   percent = 100 * ( ((double)aspectWidth/(double)aspectHeight) - 1 );
						   double corner = 100 * ( 1 - (((1/targetRatio - 1/sourceRatio) / 2) / (1/targetRatio)) );
						   output.append( "    <action M-function=config-rule  M-graphics=move-target-rule M-rule=" + "rule-move-bracket-1" + " O-up-percent=" + corner + " />\n" );
						   output.append( "    <action M-function=config-rule  M-graphics=move-target-rule M-rule=" + "rule-move-bracket-2" + " O-down-percent=" + corner + " />\n" );
						   output.append( "    <action M-function=config-rule  M-graphics=scale-target-rule M-rule=" + "rule-scale-bracket-1" + " O-up-percent=" + percent + " />\n" );
						   output.append( "    <action M-function=config-rule  M-graphics=scale-target-rule M-rule=" + "rule-scale-bracket-2" + " O-up-percent=" + percent + " />\n" );
					   }
				   }
			   }
			   
			   // Create background target
			   if ( !widInitialized )
			   {
		       	widInitialized = true;
			           output.append( "    <action M-function=config-image  M-graphics=default-image     M-image=" + "background-image-1" + "  M-profile-type=color  M-profile-data=1.0:1.0:1.0:1.0 />\n" );
			           output.append( "    <action M-function=config-target M-graphics=background-target M-target=" + "background-target-1" + " M-image-list=" + "background-image-1" + " />\n" );
			   }
			   
			   // Write commands for each target
			   ri = rules.iterator();
			   while ( ri.hasNext() )
			   {
				   Rule rule = (Rule)ri.next();
				   rule.writeTransition( output, time, this );
				   if ( rule.getTargets() != null 
				   && rule.isRelative() )
					   widgets.addAll( rule.getTargets() );
			   }
			   
			   // time and the last array element are compared as references. They match only on
			   // the final pass, because time is read from the same array and the keys are
			   // distinct.
			   if ( widgets.size() == 0
			   && time == array[ array.length - 1 ] )
			   {
				   output.append( "    <action M-function=config-image  M-graphics=default-image     M-image=" + "di-dummy-end" + "  M-profile-type=color  M-profile-data=0.0:0.0:0.0:0.0 />\n" );
				   output.append( "    <action M-function=config-target M-graphics=background-target M-target=" + "background-target-end" + " M-image-list=" + "di-dummy-end" + " />\n" );
				   widgets.add( "background-target-end" );
			   }
			   else
			   {
				   // The background target goes first and the brackets go last, so the rules'
				   // targets sit between them.
				   widgets.add( 0, "background-target-1" );
				   if ( milRules )
				   {
					   widgets.add( "bracket-target-1" );
					   widgets.add( "bracket-target-2" );
					   if ( !ruleInitialized )
					   {
						   ruleInitialized = true;
						   output.append( "    <action M-function=rule-reset  M-target=" + "bracket-target-1" + " />\n" );
						   output.append( "    <action M-function=rule-reset  M-target=" + "bracket-target-2" + " />\n" );
						   output.append( "    <action M-function=rule-on  M-target=" + "bracket-target-1" + "  M-rule=" + "rule-move-bracket-1" + " />\n" );
						   output.append( "    <action M-function=rule-on  M-target=" + "bracket-target-2" + "  M-rule=" + "rule-move-bracket-2" + " />\n" );
						   output.append( "    <action M-function=rule-on  M-target=" + "bracket-target-1" + "  M-rule=" + "rule-scale-bracket-1" + " />\n" );
						   output.append( "    <action M-function=rule-on  M-target=" + "bracket-target-2" + "  M-rule=" + "rule-scale-bracket-2" + " />\n" );
					   }
				   }
			   }
			   
			   StringBuffer buf = new StringBuffer();
			   buf.append( "    <action M-function=config-widget M-graphics=default-widget M-widget=dw-1 M-target-list=" );
			   for ( int w = 0; w < widgets.size(); w++ )
			   {
				   if ( w > 0 )
					   buf.append( ":" );
				   buf.append( (String)widgets.get( w ) );
			   }
			   buf.append( " />\n" );
			   String newWidget = buf.toString();
			   // The config-widget action is written only when the list text differs from the
			   // previous time's list.
			   if ( currentWidget == null
			   || !currentWidget.equals( newWidget ) )
			   {
				   // This block shares ruleInitialized with the block above, so the bracket rules
				   // are reset and turned on at most once.
				   if ( milRules
				   && !ruleInitialized )
				   {
					   ruleInitialized = true;
					   output.append( "    <action M-function=rule-reset  M-target=" + "bracket-target-1" + " />\n" );
					   output.append( "    <action M-function=rule-reset  M-target=" + "bracket-target-2" + " />\n" );
					   output.append( "    <action M-function=rule-on  M-target=" + "bracket-target-1" + "  M-rule=" + "rule-move-bracket-1" + " />\n" );
					   output.append( "    <action M-function=rule-on  M-target=" + "bracket-target-2" + "  M-rule=" + "rule-move-bracket-2" + " />\n" );
					   output.append( "    <action M-function=rule-on  M-target=" + "bracket-target-1" + "  M-rule=" + "rule-scale-bracket-1" + " />\n" );
					   output.append( "    <action M-function=rule-on  M-target=" + "bracket-target-2" + "  M-rule=" + "rule-scale-bracket-2" + " />\n" );
				   }
				   
				   output.append( buf );
				   currentWidget = newWidget;
			   }
			   
			   // Add the context switch once
			   if ( !newContext )
			   {
				   // switch-context comes after the first config-widget, which is always written
				   // because currentWidget starts as null.
				   newContext = true;
				   output.append( "    <action M-function=switch-context M-widget-list=dw-1 M-layout-x=1 M-layout-y=1 />\n" );
			   }
			   
			   // Write the footer
			   output.append( "/> \n" );
			   // Each time's requests are flushed to the stream and the buffer is cleared. An
			   // IOException is passed to the caller at once, and the end section is never written.
			   String text = output.toString();
			   output.delete( 0, output.length() );
			   try
			   {
				   // getBytes uses the platform default charset.
				   fp.write( text.getBytes() );
			   }
			   catch ( java.io.IOException e )
			   {
				   throw e;
			   }
			   
			   lastTime = time.doubleValue();
		   }
		   r = parts.iterator();
		   while ( r.hasNext() )
		   {
			   Rule rule = (Rule)r.next();
			   if ( rule.isActive() )
			   {
				   hasSource = true;
				   break;
			   }
		   }
		   if ( hasSource )
		   {
			   output.append( "<control-request \n" );
			   // The closing request uses the pts of the last written time, or 0 when the timeline
			   // is empty.
			   output.append( "    <sync   pts=" + lastTime + " />\n" );
			   r = parts.iterator();
			   while ( r.hasNext() )
			   {
				   Rule rule = (Rule)r.next();
				   rule.writeEnd( output, this );
			   }
			   output.append( "/> \n" );
		   }
		   String text = output.toString();
		   output.delete( 0, output.length() );
		   try
		   {
			   fp.write( text.getBytes() );
		   }
		   catch ( java.io.IOException e )
		   {
			   throw e;
		   }
	   }
	}
   
   public final String nextTargetId( )
   {
	   // Like the image and rule counters, this starts at 1 and keeps counting across writeScript
	   // calls.
	   return "target-" + targetCounter++;
   }
   
   public final String nextRuleId( )
   {
	   return "rule-" + ruleCounter++;
   }

   public final String[] agentKeys()
   {
      // Keys and values come from the same TreeMap, so index i of agentKeys pairs with index i of
      // agentValues.
      return (String[])agentNames.keySet().toArray( new String[0] );
   }

   public final String[] agentValues()
   {
      return (String[])agentNames.values().toArray( new String[0] );
   }
}
