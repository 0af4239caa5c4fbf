/*
 * Shows help chapters parsed from an XML file in the app's assets, with a table of contents and
 * previous, next and home navigation. onCreate reads the chapter number and file name from the
 * extras, parses the file with a SAX handler, looks up the views and listeners, then calls
 * showChapter. showChapter swaps either the contents scroll view or the chapter scroll view into
 * the content area and sets which navigation buttons can be used. Chapter titles, HTML and count
 * are static, so every instance shares them.
 */
package com.garrator.hermes;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * This activity provides the content of an HTML story along with next, 
 * previous, and index navigation.
 */
public class HelpActivity extends Activity
{
  private Button homeButton;
  private Button nextButton;
  private Button prevButton;
  private TextView titleView;
  private ScrollView chapterScroll;
  private ScrollView tocScroll;
  private WebView webView;
  private LinearLayout tocLayout;
  private LinearLayout contentLayout;
  private boolean loaded = false;
  
  int nextChapter;
  int prevChapter;
  int currentChapter;
  /**
   * The lists hold raw objects; showChapter casts titles to CharSequence and HTML to String when
   * it reads them.
   */
  static ArrayList chapterTitles;
  static ArrayList chapterHtml;
  static String homeTitle;
  static String helpFile;
  static int chapterCount = 0;
  
  {
    homeTitle = "Table Of Contents";
    chapterCount = 0;
  }
  
  /**
   * Show a particular chapter based on the chapter number.  Parameter is
   * 0 based; a negative number shows the index instead, and a number past
   * the last chapter changes nothing.
   * @param chapterNumber the chapter to display
   */
  final void showChapter(int chapterNumber)
  {
    // All three buttons are made visible first, so each branch below only needs to hide the ones
    // that do not apply.
    prevButton.setVisibility(View.VISIBLE);
    nextButton.setVisibility(View.VISIBLE);
    homeButton.setVisibility(View.VISIBLE);
    
    // A negative number rebuilds the contents list: each chapter gets a button whose listener
    // carries its index, the contents scroll view replaces whatever was shown, and all three
    // navigation buttons are hidden. A number at or past chapterCount matches neither branch, so
    // only the visibility changes above take effect.
    if ( chapterNumber < 0 )
    {
      currentChapter = -1; // in index
      homeButton.setClickable(false);
      nextChapter = 0;
      nextButton.setClickable(true);
      prevChapter = -1;
      prevButton.setClickable(false);
      
      titleView.setText(homeTitle);
      contentLayout.removeAllViews();
      tocLayout.removeAllViews();

      ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                             ViewGroup.LayoutParams.WRAP_CONTENT);

      for (int i = 0; i < chapterCount; i++)
      {
        Button b = new Button(this);
        b.setLayoutParams(lp);
        b.setOnClickListener(new HelpIndexClickListener(this, i));
        b.setText((CharSequence) chapterTitles.get(i));
        tocLayout.addView(b);
      }
      contentLayout.addView(tocScroll);
      contentLayout.requestLayout();
      
      prevButton.setVisibility(View.INVISIBLE);
      nextButton.setVisibility(View.INVISIBLE);
      homeButton.setVisibility(View.INVISIBLE);
    }
    else if ( chapterNumber < chapterCount )
    {      
      contentLayout.removeAllViews();
      contentLayout.addView(chapterScroll);

      // For example, with three chapters, chapter 0 hides previous and sets next to 1, chapter 1
      // sets previous to 0 and next to 2, and chapter 2 hides next and sets previous to 1.
      if ( chapterNumber > 0 )
      {
        prevChapter = chapterNumber - 1;
        prevButton.setClickable(true);
        prevButton.setVisibility(View.VISIBLE);
      } 
      else
      {
        prevChapter = -1;
        prevButton.setClickable(false);
        prevButton.setVisibility(View.INVISIBLE);
      }

      currentChapter = -1;
      homeButton.setClickable(true);

      if ( chapterNumber < chapterCount - 1 )
      {
        nextChapter = chapterNumber + 1;
        nextButton.setClickable(true);
        nextButton.setVisibility(View.VISIBLE);
      }
      else
      {
        nextChapter = -1;
        nextButton.setClickable(false);
        nextButton.setVisibility(View.INVISIBLE);
      }

      titleView.setText((CharSequence) chapterTitles.get(chapterNumber));
      // The chapter HTML is loaded directly as a string with an empty base URL.
      webView.loadDataWithBaseURL("", ((String) chapterHtml.get(chapterNumber)), "text/html", "UTF-8", "");
      // The scroll view is reset to the top so each chapter opens at its start rather than at the
      // previous chapter's scroll position.
      chapterScroll.scrollTo(0, 0);
    }
  }

  /**
   * Main entry point used by the activity manager to start an HTML help chapter.
   * The format for the incoming bundle is a key-value pair in a bundle which
   * gives the chapter number we want to jump to.  Use -1 to view the index.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.help);
    
    // Defaults: the contents page and help.xml are used when the extras are missing.
    int chapterParam = -1;
    String helpFileName = "help.xml";
    
    currentChapter = -1;
    Bundle bundle = this.getIntent().getExtras();
    if ( bundle != null )
    {
      chapterParam = bundle.getInt("HELP_CHAPTER_NUMBER", -1);
      bundle.getString("HELP_CHAPTER_NAME");
      helpFileName = bundle.getString("HELP_FILE");
    } 
    else
    {
      Log.e("HelpActivity", "Chapter not in bundle");
    }

    // Extras that lack HELP_FILE give null here, so the default file name is restored.
    if ( helpFileName == null )
      helpFileName = "help.xml";

    if ( !loaded )
    {
      final AssetManager assetManager = getBaseContext().getResources().getAssets();
      // Parse and I/O errors are logged and swallowed, and loaded is set either way, so a bad file
      // leaves whatever chapter data is already there and the screen still opens.
      try
      {
        InputStream rawStream = assetManager.open(helpFileName);
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        HelpXmlHandler hXmlHandler = new HelpXmlHandler();
        xr.setContentHandler(hXmlHandler);
        xr.parse(new InputSource(rawStream));
      }
      catch (IOException e)
      {
        Log.e("HelpActivity", "Unable to open " + helpFileName + " for parsing, e: " + e, e);
      }
      catch (Exception e)
      {
        Log.e("HelpActivity", "Exception, e: " + e, e);
      }
      loaded = true;
    }

    homeButton = (Button) findViewById(ViewIds.helpHomeButton);
    nextButton = (Button) findViewById(ViewIds.helpNextButton);
    prevButton = (Button) findViewById(ViewIds.helpPrevButton);
    titleView = (TextView) findViewById(ViewIds.helpTitle);
    titleView.setBackgroundColor(Color.WHITE);
    titleView.setTextColor(Color.BLACK);
    webView = (WebView) findViewById(ViewIds.helpWebView);
    chapterScroll = (ScrollView) findViewById(ViewIds.helpChapterScroll);
    tocScroll = (ScrollView) findViewById(ViewIds.helpTocScroll);
    tocLayout = (LinearLayout) findViewById(ViewIds.helpTocLayout);
    contentLayout = (LinearLayout) findViewById(ViewIds.helpContentLayout);

    homeButton.setOnClickListener(new HelpHomeClickListener(this));
    nextButton.setOnClickListener(new HelpNextClickListener(this));
    prevButton.setOnClickListener(new HelpPrevClickListener(this));

    showChapter(chapterParam);
  }
}
