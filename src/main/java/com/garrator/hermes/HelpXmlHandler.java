/*
 * SAX handler that fills the help activity's static fields from help XML: tableofcontents sets the
 * home title and help file, and each helpitem appends a chapter title and its text to parallel
 * lists.
 */
package com.garrator.hermes;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class HelpXmlHandler extends DefaultHandler {
  HelpXmlHandler() {}
  
  @Override
  public final void startElement(String uri, String localName, String qName, Attributes attributes) {
    if(localName.equals("tableofcontents")) {
      HelpActivity.homeTitle = attributes.getValue("title");
      HelpActivity.helpFile = attributes.getValue("text");
    }
    if(localName.equals("helpitem")) {
      // The lists are created on the first helpitem, so they stay null when the XML has none.
      if(HelpActivity.chapterTitles == null)
        HelpActivity.chapterTitles = new ArrayList();
      if(HelpActivity.chapterHtml == null)
        HelpActivity.chapterHtml = new ArrayList();
      String title = attributes.getValue("title");
      String text = attributes.getValue("text");
      // A helpitem lacking either attribute is logged and skipped, keeping the count and both
      // lists the same length.
      if(title == null || text == null) {
        Log.e("HelpActivity", (new StringBuilder()).append("Help title: ").append(title).append(", text: ").append(text).append(", mismatch").toString());
        return;
      }
      HelpActivity.chapterCount++;
      HelpActivity.chapterTitles.add(title);
      HelpActivity.chapterHtml.add(text);
      return;
    } else {
      return;
    }
  }
}
