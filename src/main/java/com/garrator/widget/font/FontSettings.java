/*
 * Immutable holder for a text string, font family, style, size and color. All fields are final and
 * set once in the constructor, and the getters return them unchanged.
 */
package com.garrator.widget.font;

/**
 * The text and font chosen in the font picker: kept across a configuration change.
 */
public final class FontSettings {
  private final String text;
  private final String family;
  private final int style;
  private final float size;
  private final int color;

  /**
   * No argument is checked, so a null text or family is stored and returned as given.
   */
  public FontSettings(String text, String family, int style, float size, int color)
  {
    this.text = text;
    this.family = family;
    this.style = style;
    this.size = size;
    this.color = color;
  }

  public String getText()
  {
    return text;
  }

  public String getFamily()
  {
    return family;
  }

  public int getStyle()
  {
    return style;
  }

  public float getSize()
  {
    return size;
  }

  public int getColor()
  {
    return color;
  }
}
