/*
 * Contract for an object that accepts text, either plain or with font family, style, size and
 * colour, and reports a label.
 */
package com.garrator.hermes.prompt.view;

/**
 * Receives text and font edits and supplies a label.
 */
public interface TextEditorHost {
    void setText( final String text );
    
    void setFont( String text, String fontFamily, int style, float size, int color );

    String getLabel();      
}
