package com.garrator.hermes.prompt.view;

/**
 * Receives text and font edits and supplies a label.
 */
public interface TextEditorHost {
    void setText( final String text );
    
    void setFont( String fontFace, String fontWeight, int fontSize, float fontShear, int fillColor );

    String getLabel();      
}
