/*
 * Lets the user pick a font family, bold and italic style, size and color, and shows sample text
 * rendered with the current choices. Start values come from intent extras, or from a FontSettings
 * object kept across a configuration change, and onRetainNonConfigurationInstance builds that
 * object from the current state. The style flags and familyName feed currentTypeface, which
 * resolves one of three built-in families. A color chosen in a separate picker comes back through
 * onActivityResult and recolors both the button text and the preview.
 */
package com.garrator.hermes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrator.widget.font.FontSettings;

/**
 * Provides a picker for a font family that shows a preview of the text in the
 * chosen family, style, size and color.
 */
public class FontPickerActivity extends Activity
{
  Button boldButton = null;
  Button italicButton = null;
  Button colorButton = null;
  Button confirmButton = null;
  ListView fontList = null;
  Spinner sizeSpinner = null;
  TextView preview = null;
  
  protected   String    familyName = null;
  Typeface    typeface = null;
  boolean     bold = false;
  boolean     italic = false;
  float       textSize = 20f;
  int         color = Color.BLACK;
  
  /**
   * Averages the red, green and blue channels and returns opaque white for dark colors and opaque
   * black for light ones. For 0xFF336699 the channels are 51, 102 and 153, which average 102,
   * below 128, giving 0xFFFFFFFF. Alpha is masked off before shifting, so it does not affect the
   * average.
   */
  private static int contrastColor(final int color)
  {
    int sum = ((0xFF0000 & color) >> 16) + ((0x00FF00 & color) >> 8) + (0x0000ff & color); 
    sum /= 3;
    int bw = 0;
    if ( sum < 128 )
      bw = 0xFF;
    return 0xFF000000 + (bw << 16) + (bw << 8) + bw;
  }
  
  /**
   * Returns the Typeface style for the given bold and italic flags.
   */ 
  public static int styleIndex(final boolean bold, final boolean italic)
  { return ( bold && italic ? Typeface.BOLD_ITALIC : ( bold ? Typeface.BOLD : ( italic ? Typeface.ITALIC : Typeface.NORMAL ) ) ); }
  
  /**
   * Resolves the base family lazily on the first call with a non-blank familyName and caches it in
   * typeface, then applies the bold and italic flags with Typeface.create. It returns null when
   * the family is not one of the three names typefaceFor knows.
   */
  final Typeface currentTypeface()
  {
    if ( typeface == null && familyName != null && familyName.trim().length() > 0 )
      typeface = typefaceFor(familyName, Typeface.NORMAL);
    
    Typeface tf = typeface;
    if ( tf != null )
    {
      int styleIdx = Typeface.NORMAL;
      if ( italic && bold )
        styleIdx = Typeface.BOLD_ITALIC;
      else if ( italic )
        styleIdx = Typeface.ITALIC;
      else if ( bold )
        styleIdx = Typeface.BOLD;
      tf = Typeface.create(tf, styleIdx);
    }
    
    return tf;
  }
  
  /**
   * Maps the three fixed family names to the platform's built-in typefaces in the given style; any
   * other name returns null. The family must not be null, because equals is called on it.
   */
  public static Typeface typefaceFor(final String family, final int style)
  {
    // Return null if the family is something other than a known generic family
    Typeface tf;
    if ( family.equals("Android Monospace") )
      tf = Typeface.MONOSPACE;
    else if ( family.equals("Android Sans Serif") )
      tf = Typeface.SANS_SERIF;
    else if ( family.equals("Android Serif") )
      tf = Typeface.SERIF;
    else
      return null;
    return Typeface.create(tf, style);
  }
  
  /**
   * Gives a CSS font family for the same three names; null and unknown names both fall back to
   * courier.
   */
  public static String toCssFamily(final String fontFamily)
  {
    if ( fontFamily == null )
      return "courier";
    if ( fontFamily.equals("Android Monospace") )
      return "courier";
    if ( fontFamily.equals("Android Sans Serif") )
      return "helvetica";
    if ( fontFamily.equals("Android Serif") )
      return "georgia";
    return "courier";
  }

  //----------------------------------------------------------------------------------------------
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
  { 
    super.onActivityResult(requestCode, resultCode, data);
    
    // This picker only really knows about the color picker, but we just have a code that
    // indicates what type of operation it was coming back from
    switch ( requestCode )
    {
      // Only request code 1 is handled; the returned ColorExtra replaces the color, which is shown
      // as the button text, the preview text and, through contrastColor, a readable preview
      // background. A canceled result leaves everything unchanged.
      case 0x01:
        if (resultCode == RESULT_OK)
        {
          color = data.getIntExtra("ColorExtra", color);
          colorButton.setTextColor(color);
          preview.setTextColor(color);
          preview.setBackgroundColor(contrastColor(color));
        }
        
      default:
        break;
    }
  }
  
  //----------------------------------------------------------------------------------------------
  @Override
  public void onCreate(final Bundle saved)
  {
    super.onCreate(saved);
    
    setContentView(LayoutIds.fontPicker);
    
    preview = (TextView) findViewById(ViewIds.fontPreviewText);
    preview.setFocusable(true);
    preview.setFocusableInTouchMode(true);
    
    boldButton = (Button) findViewById(ViewIds.fontBoldButton);
    boldButton.setOnClickListener(new BoldToggleListener(this));
    
    italicButton = (Button) findViewById(ViewIds.fontItalicButton);
    italicButton.setOnClickListener(new ItalicToggleListener(this));
    
    // Wire up the font list
    fontList = (ListView) findViewById(ViewIds.fontList);
    fontList.setOnItemClickListener(new FontFamilyClickListener(this));
    
    // Wire up the dropdown for font size
    sizeSpinner = (Spinner) findViewById(ViewIds.fontSizeSpinner);
    
    // A non-null FontSettings means the activity is being recreated after a configuration change,
    // so the retained values take priority over the intent extras.
    FontSettings fs = (FontSettings)getLastNonConfigurationInstance();

    String text;
    int style;
    if ( fs != null )
    {
      textSize = fs.getSize();
      text = fs.getText();
      familyName = fs.getFamily();
      style = fs.getStyle();
      color = fs.getColor(); 
    }
    else
    {
      Intent i = getIntent();
      textSize = i.getFloatExtra("SizeExtra", 20f);
      text = i.getStringExtra("TextExtra");
      familyName = i.getStringExtra("TypefaceFamilyExtra");
      style = i.getIntExtra("StyleExtra", Typeface.NORMAL);
      color = i.getIntExtra("ColorExtra", Color.BLACK);
    }
    
    // Set the size spinner selection to the correct value
    int count = sizeSpinner.getAdapter().getCount();
    // Picks the spinner entry whose text parses to within 0.05 of textSize, so 20 matches an entry
    // of 20 or 20.0. Entries that do not parse as numbers are skipped, and if nothing matches the
    // spinner keeps its default selection.
    int index = -1;
    for (int i = 0; i < count; i++)
    {
      Object o = sizeSpinner.getAdapter().getItem(i);
      if ( o != null )
      {
        try 
        { 
          float itemSize = Float.parseFloat(o.toString());
          if ( Math.abs(textSize - itemSize) < 0.05 )
          {
            index = i;
            break;
          }
        }
        catch (NumberFormatException ex) { }
      }
    }
    if ( index >= 0 )
      sizeSpinner.setSelection(index);
    sizeSpinner.setOnItemSelectedListener(new FontSizeSelectedListener(this));
    
    // Do our content initialization for the local listeners
    confirmButton = (Button) findViewById(ViewIds.fontConfirmButton);
    confirmButton.setOnClickListener(new FontConfirmListener(this));
    
    // Any style value other than bold, italic or bold italic is treated as plain.
    if ( style == Typeface.BOLD_ITALIC )
    {
      italic = true;
      bold = true;
    }
    else if ( style == Typeface.BOLD )
    {
      italic = false;
      bold = true;
    }
    else if ( style == Typeface.ITALIC )
    {
      italic = true;
      bold = false;
    }
    else
    {
      italic = false;
      bold = false;
    }
    
    // Color
    colorButton = (Button) findViewById(ViewIds.fontColorButton);
    colorButton.setOnClickListener(new FontColorClickListener(this));
    colorButton.setTextColor(color);
    
    preview.setTextColor(color);
    preview.setBackgroundColor(contrastColor(color));
    
    typeface = currentTypeface();
    preview.setText(text);
    preview.setTypeface(typeface);
    preview.setTextSize(textSize);
    
  }
  //----------------------------------------------------------------------------------------------
  
  @Override
  public Object onRetainNonConfigurationInstance()
  {
    // The style is read from the resolved typeface when there is one, otherwise rebuilt from the
    // bold and italic flags.
    int style = typeface != null ? typeface.getStyle() : styleIndex(bold, italic);
    return new FontSettings(preview.getText().toString(), familyName, style, textSize, color);
  }
  
  //----------------------------------------------------------------------------------------------
}
