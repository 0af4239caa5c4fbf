/*
 * Builds one element's JavaScript block in a caller's buffer in a fixed order: the subclass's own
 * entry, then the timeline's script, then a stop-time update. The two final write methods differ
 * only in which entry variant they call, so subclasses cannot reorder these steps.
 */
package com.garrator.hermes.export;

import com.garrator.hermes.element.Timeline;

public abstract class ElementWriter implements ScriptWriter
{
    private Timeline timeline;

    public ElementWriter(Timeline timeline)
    {
        this.timeline = timeline;
    }

    // Keeps only the part after the last slash, a URL relative to the page, which is stored in the
    // same cloud folder as the media.
    protected static String toFileUrl(String f)
    {
        // Null input returns null.
        String result = null;
        if (f != null) {
            int slash = -1;
            int s = f.indexOf("/");

            // Visits each slash to find the last one; for "a/b/c.mp3" slash ends at 3, giving
            // "c.mp3".
            while (s >= 0) {
                slash = s;
                s = f.indexOf("/", slash + 1);
            }

            // A name with no slash, or one ending in a slash such as "dir/", is returned whole.
            if (slash >= 0 && slash + 1 < f.length()) {
                f = f.substring(slash + 1);
            }

            result = f;
        }
        return result;
    }

    private static void appendStopTimeUpdate(StringBuffer out)
    {
        // Raises stopPlaybackTime to this element's end time and only then advances i, so the
        // check reads the same slot the entry wrote.
        String data =
                "  if(elementInformationInTime[i].endTime > stopPlaybackTime){\n"
                + "    stopPlaybackTime = elementInformationInTime[i].endTime;\n"
                + "  }\n"
                + "  i++;" +
                " \n";

        out.append(data);
    }
    
    public abstract void appendLiteralEntry(StringBuffer out);
    
    public abstract void appendResolvedEntry(StringBuffer out);

    @Override
    public final void writeLiteral(StringBuffer out)
    {
        appendLiteralEntry(out);
        timeline.appendScript(out);
        appendStopTimeUpdate(out);
    }

    @Override
    public final void writeResolved(StringBuffer out)
    {
        appendResolvedEntry(out);
        timeline.appendScript(out);
        appendStopTimeUpdate(out);
    }
}
