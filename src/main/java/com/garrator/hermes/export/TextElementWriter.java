/*
 * Writes one text element's settings into generated script as a new textInfo object at the current
 * totalTextCount slot, then marks the element type and increments the count. The message is
 * escaped for a quoted string, the fill color is split into a hex RGB string and a 0 to 1
 * transparency, and the literal and resolved forms produce identical output.
 */
package com.garrator.hermes.export;

import com.garrator.hermes.element.Timeline;

public final class TextElementWriter extends ElementWriter {
    String message;
 
    String fontFace;
 
    float fontSize;
 
    String fontWeight;
 
    String fontStyle;
 
    int fillColor;
	 
	public TextElementWriter( Timeline timeline, String message, String fontFace, float fontSize, String fontWeight, String fontStyle, int fillColor ) {
		super( timeline );
		this.message = message;
		this.fontFace = fontFace;
		this.fontSize = fontSize;
		this.fontWeight = fontWeight;
		this.fontStyle = fontStyle;
		this.fillColor = fillColor;
	}
	
	private static float alphaOf( int color ) {
	    // The final & 0xFF undoes the sign extension of >>: 0x80FF0000 gives 128, written as about
	    // 0.502, while 255 gives exactly 1.0.
	    final int alpha = ((color & 0xFF000000)>>24)&0xFF;
	    return (alpha == 255)?1.0f:(alpha / 255.0f);
	}

	private static String hexColorOf( int color ) {
        final int r=((color & 0xFF0000)>>16)&0xFF;
        final int g=((color & 0xFF00)>>8)&0xFF;
        final int b=(color & 0xFF);
            
        // Each channel is padded to two lowercase hex digits and alpha is dropped, e.g. 0xFF0A0B0C
        // gives "0a0b0c".
        String rr=((r<16)?"0":"")+Integer.toHexString(r);
        String gg=((g<16)?"0":"")+Integer.toHexString(g);
        String bb=((b<16)?"0":"")+Integer.toHexString(b);
            
        return rr+gg+bb;	
    }

	// The message as the inside of a quoted script string, so that quotes, backslashes, line
	// breaks and "</" in it stay text.
	private static String scriptTextOf( String text ) {
	    // Backslashes are doubled first so the backslashes added by the later replacements are not
	    // doubled again; a null message returns null, which concatenation writes as the text null.
	    return text == null ? null : text.replace( "\\", "\\\\" ).replace( "\"", "\\\"" )
	            .replace( "\n", "\\n" ).replace( "\r", "\\r" ).replace( "</", "<\\/" );
	}
    
	@Override
	public final void appendLiteralEntry(StringBuffer stringBuffer) {
        // Only the transparency line ends with a newline; the other statements run together, each
        // ended by its own semicolon.
        stringBuffer.append( "  textInfo[totalTextCount] = new Object();" );
        stringBuffer.append( "  textInfo[totalTextCount].message = \""+scriptTextOf( message )+"\";" );
        // Font fields go in unescaped, and fontSize is written as a float string such as "12.0".
        stringBuffer.append( "  textInfo[totalTextCount].fontFace = \""+fontFace+"\";" );
        stringBuffer.append( "  textInfo[totalTextCount].fontSize = \""+fontSize+"\";" );
        stringBuffer.append( "  textInfo[totalTextCount].fontWeight = \""+fontWeight+"\";" );
        stringBuffer.append( "  textInfo[totalTextCount].fontStyle = \""+fontStyle+"\";" );
        stringBuffer.append( "  textInfo[totalTextCount].textFillColor = \"#"+hexColorOf( fillColor )+"\";" );
        stringBuffer.append( "  textInfo[totalTextCount].textTransparency = "+alphaOf( fillColor )+";\n" );
        stringBuffer.append( "  elementType[i] = \"text\";" );
        stringBuffer.append( "  totalTextCount++;" );	    
	}

    @Override
    public final void appendResolvedEntry(StringBuffer stringBuffer) {
        stringBuffer.append( "  textInfo[totalTextCount] = new Object();" );
        stringBuffer.append( "  textInfo[totalTextCount].message = \""+scriptTextOf( message )+"\";" );
        stringBuffer.append( "  textInfo[totalTextCount].fontFace = \""+fontFace+"\";" );
        stringBuffer.append( "  textInfo[totalTextCount].fontSize = \""+fontSize+"\";" );
        stringBuffer.append( "  textInfo[totalTextCount].fontWeight = \""+fontWeight+"\";" );
        stringBuffer.append( "  textInfo[totalTextCount].fontStyle = \""+fontStyle+"\";" );
        stringBuffer.append( "  textInfo[totalTextCount].textFillColor = \"#"+hexColorOf( fillColor )+"\";" );
        stringBuffer.append( "  textInfo[totalTextCount].textTransparency = "+alphaOf( fillColor )+";\n" );
        stringBuffer.append( "  elementType[i] = \"text\";" );
        stringBuffer.append( "  totalTextCount++;" );       
    }

}
