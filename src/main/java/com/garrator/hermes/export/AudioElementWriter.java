/*
 * Emits the JavaScript lines that store one audio element's three file names in per-format arrays,
 * mark slot i as audio and bump the audio counter. The literal variant writes the names as given,
 * while the resolved one keeps only each name's last path segment.
 */
package com.garrator.hermes.export;

import com.garrator.hermes.element.Timeline;

public final class AudioElementWriter extends ElementWriter
{
    private String mp3Name;
    private String webmName;
    private String oggName;
    
    /**
     * Any name may be null; string concatenation then writes the text null inside the quotes.
     */
    public AudioElementWriter(Timeline script, String mp3Name, String webmName, String oggName)
    {
        super(script);
        this.mp3Name = mp3Name;
        this.webmName = webmName;
        this.oggName = oggName;
    }

    @Override
    public final void appendLiteralEntry(StringBuffer out)
    {
        out.append("  audioNamesMp3[totalAudioCount]  = \"" + mp3Name + "\";");
        out.append("  audioNamesWebm[totalAudioCount] = \"" + webmName + "\";");
        out.append("  audioNamesOgg[totalAudioCount]  = \"" + oggName + "\";");
        out.append("  elementType[i] = \"audio\";"); 
        out.append("  totalAudioCount++;");
    }
    
    @Override
    public final void appendResolvedEntry(StringBuffer out)
    {
        // Each name passes through toFileUrl, so "media/a.mp3" becomes "a.mp3".
        out.append("  audioNamesMp3[totalAudioCount]  = \"" + toFileUrl(mp3Name) + "\";");
        out.append("  audioNamesWebm[totalAudioCount] = \"" + toFileUrl(webmName) + "\";");
        out.append("  audioNamesOgg[totalAudioCount]  = \"" + toFileUrl(oggName) + "\";");
        out.append("  elementType[i] = \"audio\";"); 
        out.append("  totalAudioCount++;");
    }
}
