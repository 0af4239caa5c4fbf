/*
 * Turns an ElementInformationInTime XML fragment into a Timeline by dispatching on its type
 * attribute. A linearInterpolated element goes to LinearInterpolation.parse with the caller's
 * control points. A compound element first has its ControlPoints list parsed. Then each nested
 * ElementInformationInTime under Segments is parsed recursively against that list, and the results
 * are wrapped in an ElementTimeline. Any other or missing type gives null, and XmlTags does all
 * the text scanning through a shared one-element position array.
 */
package com.garrator.hermes.xml;

import com.garrator.hermes.element.ControlPoint;
import com.garrator.hermes.element.ElementTimeline;
import com.garrator.hermes.element.LinearInterpolation;
import com.garrator.hermes.element.Timeline;

import java.util.ArrayList;
import java.util.List;

public final class ElementParser
{

   /**
    * Returns null when xml does not begin with the element's opening tag, or its type is absent,
    * empty or unknown; controlPoints is read only for linearInterpolated elements.
    */
   public static Timeline parseElement( final String xml, final List< ControlPoint > controlPoints )
   {
      if ( xml == null || !xml.startsWith( "<ElementInformationInTime" ) )
      {
         return null;
      }

      // getAttribute looks only up to the first '>', so type comes from this element's own opening
      // tag and never from a nested one.
      final String type = XmlTags.getAttribute( xml, "type" );
      if ( type == null || type.length() == 0 )
      {
         return null;
      }

      if ( type.equals( "linearInterpolated" ) )
      {
         return LinearInterpolation.parse( xml, controlPoints );
      }
      else if ( type.equals( "compound" ) )
      {
         if ( xml == null || !xml.startsWith( "<ElementInformationInTime" ) )
         {
            return null;
         }

         final String type2 = XmlTags.getAttribute( xml, "type" );
         if ( type2 == null || type2.length() == 0 )
         {
            return null;
         }

         if ( type2.equals( "compound" ) )
         {

            // One-element array so extractElement can advance the position; it is reset to 0
            // before each new search because each search starts over on a different string or on
            // xml.
            int[] curPos = { 0 };

            final String contolPointsXml = XmlTags.extractElement( xml, "ControlPoints", curPos );
            if ( null == contolPointsXml || contolPointsXml.length() == 0 )
            {
               return null;
            }

            final List< ControlPoint > controlPointList = new ArrayList< ControlPoint >();
            curPos[ 0 ] = 0;
            // Stops at the first missing or unparsable ControlPoint, so later entries are dropped;
            // an empty list is accepted.
            while ( true )
            {
               final String contolPointXml = XmlTags.extractElement( contolPointsXml, "ControlPoint", curPos );
               if ( null == contolPointXml || contolPointXml.length() == 0 )
               {
                  break;
               }

               final ControlPoint controlPoint = ControlPoint.parse( contolPointXml );
               if ( controlPoint == null )
               {
                  break;
               }

               controlPointList.add( controlPoint );
            }

            curPos[ 0 ] = 0;
            final String segmentsXml = XmlTags.extractElement( xml, "Segments", curPos );
            if ( null == segmentsXml || segmentsXml.length() == 0 )
            {
               return null;
            }

            final List< Timeline > segments = new ArrayList< Timeline >();
            curPos[ 0 ] = 0;
            while ( true )
            {
               // extractElement balances nested ElementInformationInTime tags, so a nested
               // compound segment comes back whole.
               final String segmentXml = XmlTags.extractElement( segmentsXml, "ElementInformationInTime", curPos );
               if ( null == segmentXml || segmentXml.length() == 0 )
               {
                  break;
               }

               // Segments get this compound's control points, not the caller's; a segment that
               // parses to null is skipped instead of failing the whole element.
               final Timeline elementTimeline = parseElement( segmentXml, controlPointList );
               if ( elementTimeline != null )
               {
                  segments.add( elementTimeline );
               }
            }

            return new ElementTimeline( controlPointList, segments );
         }
      }

      return null;
   }
}
