/*
 * Writes one video element's entry into generated script: its MP4, WebM and Ogg names at the same
 * totalVideoCount index, its element type, then the incremented count. The literal form writes the
 * names as given; the resolved form passes each through toFileUrl.
 */
package com.garrator.hermes.export;

import com.garrator.hermes.element.Timeline;

public final class VideoElementWriter extends ElementWriter {

    private String mp4Name;
    
    private String webmName;
    
    private String oggName;

    public VideoElementWriter( Timeline timeline, String mp4Name, String webmName, String oggName ) {
        super( timeline );
        this.mp4Name = mp4Name;
        this.webmName = webmName;
        this.oggName = oggName;
    }

    @Override
    public final void appendLiteralEntry(StringBuffer stringBuffer) {
        // No name is null-checked, unlike in ImageElementWriter, so a null name is written as the
        // text null inside quotes.
        stringBuffer.append( "  videoNamesMp4[totalVideoCount]  = \""+mp4Name+"\";" );
        stringBuffer.append( "  videoNamesWebm[totalVideoCount] = \""+webmName + "\";" );
        stringBuffer.append( "  videoNamesOgg[totalVideoCount]  = \""+oggName+"\";" );
        stringBuffer.append( "  elementType[i] = \"video\";" );
        stringBuffer.append( "  totalVideoCount++;" );
    }

    @Override
    public final void appendResolvedEntry(StringBuffer stringBuffer) {
        stringBuffer.append( "  videoNamesMp4[totalVideoCount]  = \""+toFileUrl( mp4Name )+"\";" );
        stringBuffer.append( "  videoNamesWebm[totalVideoCount] = \""+toFileUrl( webmName )+ "\";" );
        stringBuffer.append( "  videoNamesOgg[totalVideoCount]  = \""+toFileUrl( oggName )+"\";" );
        stringBuffer.append( "  elementType[i] = \"video\";" );
        stringBuffer.append( "  totalVideoCount++;" );
    }

}
