/*
 * SAX handler that collects a saved editor state from XML: attributes of the HermesState root, the
 * postcard bounds, z-order ids, requester names, and the tag name and stateRepresentationId of
 * each direct child of Elements. Parsing fills these fields. Afterwards getStateIdMap numbers the
 * ids from 1, and readElementXmls reads the raw document again to cut out each child's XML text
 * and key it by id. Both later methods build their map once and cache it, so a call made before
 * parsing finishes caches an incomplete map.
 */
package com.garrator.hermes;

import android.graphics.PointF;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

final class HermesStateXmlHandler extends DefaultHandler {
   String activeElement = null;
   /**
    * These defaults remain when an attribute is absent, is the literal "null", or fails to parse;
    * e.g. timelineAreaVerticalScale stays 1.
    */
   int currentInstanceColor = 0;
   boolean elementsOverlayExpanded = false;
   boolean systemOverlayExpanded = false;
   double timelineAreaVerticalOrigin = 0;
   double timelineAreaVerticalScale = 1;
   double timelineStart = 0;
   double timelineEnd = 0;
   /**
    * Stays null unless a PostcardBounds tag supplies all four integer attributes.
    */
   Rect postcardBounds = null;

   HermesStateXmlHandler() {
   }

   /**
    * Reads the whole source into a String, 100 chars at a time. When only a byte stream is
    * present, it is reset and decoded with the platform default charset; a failed reset is printed
    * and reading goes on from the current position. An IOException while reading ends the loop and
    * returns the text gathered so far.
    */
   public static String readSource(InputSource source) {
      Reader charStream = source.getCharacterStream();
      if (charStream == null) {
         InputStream bytes = source.getByteStream();
         if (bytes != null) {
            try {
               // Returns the stream to its mark so text that a parser already consumed can be read
               // again; this only works if the stream supports mark and reset.
               bytes.reset();
            } catch (IOException e) {
               e.printStackTrace();
            }
            charStream = new InputStreamReader(bytes);
         }
      }
      StringBuffer xml = new StringBuffer();
      char[] ca = new char[100];
      int n;
      try {
         while ((n = charStream.read(ca)) != -1) {
            if (n != 0)
               xml.append(ca, 0, n);
         }
      }
      catch (IOException e) {
      }
      return xml.toString();
   }

   /**
    * Maps 1-based positions to the ids gathered during parsing, e.g. ids [x, y] give {1=x, 2=y};
    * an element without the attribute is stored as a null value.
    */
   public final HashMap getStateIdMap() {
      if (stateIdMap == null) {
         stateIdMap = new HashMap();
         int n = 0;
         for (String id : (ArrayList<String>) this.stateRepresentationIds) {
            stateIdMap.put(++n, id);
         }
      }
      return stateIdMap;
   }

   public final HashMap readElementXmls(InputSource source) {
      // Built only once per handler; later calls return the cached map and ignore their argument.
      if (elementXmls == null) {
         elementXmls = new HashMap();
         Reader charStream = source.getCharacterStream();
         if (charStream == null) {
            InputStream bytes = source.getByteStream();
            if (bytes != null) {
               try {
                  bytes.reset();
               } catch (IOException e) {
                  e.printStackTrace();
               }
               charStream = new InputStreamReader(bytes);
            }
         }
         StringBuffer xml = new StringBuffer();
         char[] ca = new char[100];
         int n;
         try {
            while ((n = charStream.read(ca)) != -1) {
               if (n != 0)
                  xml.append(ca, 0, n);
            }
         }
         catch (IOException e) {
         }
         final String xmlString = xml.toString();
         Iterator idIt = this.stateRepresentationIds.iterator();
         // The search starts one char past the first "<Element" match, which also matches
         // "<Elements", so that wrapper tag is never taken as a child; with no match the search
         // starts at 0.
         int i = xmlString.indexOf("<Element");
         if (i >= 0) {
            ++i;
         }
         else {
            i = 0;
         }
         // Walks element names in parse order, cutting each from its "<name" to the first
         // "</name>" after it and then moving past that end tag. The nth cut is keyed by the next
         // unused id. A name whose start or end tag is not found, such as a self-closing element,
         // is skipped without taking an id, so later cuts pair with earlier ids.
         for (String elemName : (ArrayList<String>) this.elementNames) {
            int j = xmlString.indexOf("<" + elemName, i);
            if (j >= 0) {
               String endMarker = "</" + elemName + ">";
               int k = xmlString.indexOf(endMarker, j);
               if (k >= 0) {
                  i = k + endMarker.length();
                  String elemXml = xmlString.substring(j, i);
                  String idAtt = (String) idIt.next();
                  elementXmls.put(idAtt, elemXml);
               }
            }
         }
      }
      return elementXmls;
   }

   // Determines whether we are in the Elements section, and processing an element; in either case,
   // indicates the element name
   String currentElementName = null;
   /**
    * True between the Elements start and end tags.
    */
   boolean inElements = false;
   /**
    * True while inside a direct child of Elements; tags nested in that child are not recorded.
    */
   boolean inElement = false;

   /**
    * Only closing Elements or the open child changes state; the other recognised tags need nothing
    * on close.
    */
   @Override
   public final void endElement(String namespaceURI, String qualName, String rawName) {
      if (qualName.equals("HermesState")) {
      }
      else if (qualName.equals("PostcardBounds")) {
      }
      else if (qualName.equals("Elements")) {
         inElements = false;
      }
      else if (qualName.equals("ZBuffer")) {
      }
      else if (qualName.equals("ZBufferEntry")) {
      }
      else if (inElements) {
         if (inElement) {
            // Only an end tag with the open child's own name clears it, so nested tags with other
            // names are passed over.
            if (currentElementName.equals(qualName)) {
               currentElementName = null;
               inElement = false;
            }
         }
      }
   }

   /**
    * Replaced on every HermesState start, with 0 for any missing or unparseable coordinate.
    */
   PointF visualAreaOrigin = null;
   double visualAreaScale = 1;
   /**
    * Parallel lists: the nth element name pairs with the nth stateRepresentationId, which may be
    * null.
    */
   ArrayList elementNames = new ArrayList();
   ArrayList stateRepresentationIds = new ArrayList();
   HashMap stateIdMap = null;
   HashMap elementXmls = null;
   /**
    * Z-order ids in document order; ZBufferEntry tags without an id are dropped.
    */
   ArrayList zBufferIds = new ArrayList();

   /**
    * Raw attribute values from Requesters; each is null when its attribute is absent.
    */
   String imageRequester = null;
   String videoRequester = null;
   String audioRequester = null;
   String styledTextRequester = null;

   /**
    * Dispatches on the tag name, and the named tags are checked first, so a child of Elements that
    * shares one of those names is handled as that tag rather than recorded as an element.
    */
   @Override
   public final void startElement(String namespaceURI, String qualName, String rawName,
      Attributes attributes) {
      if (qualName.equals("HermesState")) {
         String activeElementVal = attributes.getValue("activeElement");
         if (activeElementVal != null) {
            // The literal string "null" is read as no active element.
            if (activeElementVal.equals("null")) {
               activeElementVal = null;
            }
         }
         this.activeElement = activeElementVal;
         String currentInstanceColorVal = attributes.getValue("currentInstanceColor");
         if (currentInstanceColorVal != null) {
            if (currentInstanceColorVal.equals("null")) {
               // ignore setting, act as if absent
            }
            else {
               try {
                  // e.g. "-16776961" parses to that int; an unparseable value leaves the previous
                  // value in place.
                  this.currentInstanceColor = Integer.parseInt(currentInstanceColorVal);
               }
               catch (Exception e) {
                  // use default for type
               }
            }
         }
         String isElementsOverlayExpandedVal = attributes.getValue("isElementsOverlayExpanded");
         if (isElementsOverlayExpandedVal != null) {
            if (isElementsOverlayExpandedVal.equals("null")) {
               // ignore setting, act as if absent
            }
            else {
               try {
                  // parseBoolean does not throw; anything other than "true", ignoring case, gives
                  // false.
                  this.elementsOverlayExpanded =
                     Boolean.parseBoolean(isElementsOverlayExpandedVal);
               }
               catch (Exception e) {
                  // use default for type
               }
            }
         }
         String isSystemOverlayExpandedVal = attributes.getValue("isSystemOverlayExpanded");
         if (isSystemOverlayExpandedVal != null) {
            if (isSystemOverlayExpandedVal.equals("null")) {
               // ignore setting, act as if absent
            }
            else {
               try {
                  this.systemOverlayExpanded =
                     Boolean.parseBoolean(isSystemOverlayExpandedVal);
               }
               catch (Exception e) {
                  // use default for type
               }
            }
         }
         String visualEditingAreaVal = attributes.getValue("visualEditingAreaSizing");
         if (visualEditingAreaVal != null) {
            if (visualEditingAreaVal.equals("null")) {
               visualEditingAreaVal = null;
            }
         }
         // The timeline attributes have no "null" check, but the literal fails to parse and the
         // default remains.
         String timelineVerticalOriginVal = attributes.getValue("timelineAreaVerticalOrigin");
         if (timelineVerticalOriginVal != null) {
            try {
               this.timelineAreaVerticalOrigin = Double.parseDouble(timelineVerticalOriginVal);
            }
            catch (Exception e) {
               // use default for type
            }
         }
         String timelineVerticalScaleVal = attributes.getValue("timelineAreaVerticalScale");
         if (timelineVerticalScaleVal != null) {
            try {
               this.timelineAreaVerticalScale = Double.parseDouble(timelineVerticalScaleVal);
            }
            catch (Exception e) {
               // use default for type
            }
         }
         String timelineStartVal = attributes.getValue("timelineStart");
         try {
            // A missing attribute passes null to parseDouble, which throws NullPointerException;
            // the catch keeps the default.
            this.timelineStart = Double.parseDouble(timelineStartVal);
         }
         catch (Exception e) {
            // use default for type
         }
         String timelineEndVal = attributes.getValue("timelineEnd");
         try {
            this.timelineEnd = Double.parseDouble(timelineEndVal);
         }
         catch (Exception e) {
            // use default for type
         }
         // The attribute names are spelled vizual..., so the XML must use that spelling.
         String vizualAreaOriginXVal = attributes.getValue("vizualAreaOriginX");
         float opX = 0;
         try {
            opX = Float.parseFloat(vizualAreaOriginXVal);
         }
         catch (Exception e) {
            // use default
         }
         String vizualAreaOriginYVal = attributes.getValue("vizualAreaOriginY");
         float opY = 0;
         try {
            opY = Float.parseFloat(vizualAreaOriginYVal);
         }
         catch (Exception e) {
            // use default
         }
         // e.g. with only vizualAreaOriginX="12.5" present the origin is (12.5, 0).
         this.visualAreaOrigin = new PointF(opX, opY);
         String vizualAreaScaleVal = attributes.getValue("vizualAreaScale");
         try {
            this.visualAreaScale = Double.parseDouble(vizualAreaScaleVal);
         }
         catch (Exception e) {
            // use default for type
         }
      }
      else if (qualName.equals("PostcardBounds")) {
         String leftValue = attributes.getValue("left");
         String topValue = attributes.getValue("top");
         String rightValue = attributes.getValue("right");
         String bottomValue = attributes.getValue("bottom");
         // All four values must be present and parse as ints, otherwise postcardBounds keeps its
         // previous value; e.g. left="0" top="0" right="480" bottom="320" gives that Rect.
         if (leftValue != null && rightValue != null && topValue != null && bottomValue != null) {
            try {
               int leftInt = Integer.parseInt(leftValue);
               int topInt = Integer.parseInt(topValue);
               int rightInt = Integer.parseInt(rightValue);
               int bottomInt = Integer.parseInt(bottomValue);
               Rect pb = new Rect();
               pb.left = leftInt;
               pb.top = topInt;
               pb.right = rightInt;
               pb.bottom = bottomInt;
               this.postcardBounds = pb;
            }
            catch (Exception e) {
               // use default for type
            }
         }
      }
      else if (qualName.equals("ZBuffer")) {
      }
      else if (qualName.equals("ZBufferEntry")) {
         String idVal = attributes.getValue("id");
         if (idVal != null) {
            this.zBufferIds.add(idVal);
         }
      }
      else if (qualName.equals("Requesters")) {
         // Every requester is overwritten and becomes null when its attribute is absent.
         this.imageRequester = attributes.getValue("imageRequester");
         this.videoRequester = attributes.getValue("videoRequester");
         this.audioRequester = attributes.getValue("audioRequester");
         this.styledTextRequester = attributes.getValue("styledTextRequester");
      }
      else if (qualName.equals("Elements")) {
         inElements = true;
      }
      else if (inElements) {
         // Only a tag opened inside Elements while no child is open becomes an element; its
         // descendants are skipped.
         if (inElement) {
         }
         else {
            currentElementName = qualName;
            this.elementNames.add(currentElementName);
            // May be null; it is added anyway so the two lists stay the same length.
            String stateRepresentationId = attributes.getValue("stateRepresentationId");
            this.stateRepresentationIds.add(stateRepresentationId);
            inElement = true;
         }
      }
   }
}
