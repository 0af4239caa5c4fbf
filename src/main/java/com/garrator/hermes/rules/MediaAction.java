package com.garrator.hermes.rules;

import com.garrator.hermes.element.ControlPoint;
import com.garrator.hermes.element.Timeline;

/** Represents a media control rule in a script file.  This includes starting playing of
  * media on a keyframe, declaring the media file, and pausing or ending at the end of its path.
  */
public final class MediaAction extends BaseRule
{
    /**
     * Null means no media: isActive and isEndpoint then return false, and writeKeyframe writes
     * nothing.
     */
    private String mediaPath = null;

    /** Create a new media action rule for the given timeline.
      * @param tl The timeline to be followed, or null.
      * @param filename The name of the media file to be played.
      */
    public MediaAction(Timeline tl, String filename)
    {
        // Relative is false, so BaseRule.writeTransition writes no scale, spin or move rules for
        // media. With no timeline, the stops are an empty array.
        super(false, tl, tl == null ? new double[0] : tl.getTimes());
        mediaPath = filename;
    }

    /** Add any needed declarations of resources to the script file.
      * This registers the media file with the script writer.
      */
    @Override
    public final void registerResources(ScriptWriter scriptFile)
    {
        // The same agentFor call is repeated in each writer method to get the address used in the
        // actions.
        scriptFile.agentFor(mediaPath);
    }

    /** Write the part of a set up block that is specific to this rule.  This includes any
      * M-function configuration calls and any rule settings.
      * @param sb The buffer to which the set up script commands should be added.
      * @param scriptFile The object representing the file being written.
      */
    @Override
    public final void writeSetup(StringBuffer sb, ScriptWriter scriptFile)
    {
        // no configuration
    }

    /** Write the actions that should be triggered if this rule is active at the time of the
      * transition.
      * @param sb The buffer to which the transition script commands should be added.
      * @param time The time at which the transition is occurring.
      * @param scriptFile The object representing the file being written.
      */
    @Override
    public final void writeKeyframe(StringBuffer sb, Double time, ScriptWriter scriptFile)
    {
        if (mediaPath != null) {
            final boolean doStart;
            final boolean doPause;
            // With no path, the media starts only at time 0 and is never paused by a keyframe.
            if (path == null && time.doubleValue() == 0.0d) {
                doStart = true;
                doPause = false;
            } else if (path != null) {
                ControlPoint[] timesAndValues = path.getControlPoints();
                // The first control point time starts the media and the last one pauses it. Any
                // time in between writes nothing.
                if (timesAndValues[0].getTime() == time.doubleValue()) {
                    doStart = true;
                    doPause = false;
                } else if (timesAndValues[timesAndValues.length - 1].getTime() == time.doubleValue()) {
                    doStart = false;
                    doPause = true;
                } else {
                    doStart = false;
                    doPause = false;
                }
            } else {
                doStart = false;
                doPause = false;
            }

            String target = scriptFile.agentFor(mediaPath);
            // mediaWritten is shared with writeStart, so the media-file declaration is written
            // once, whichever method runs first.
            if (doStart && !mediaWritten) {
                mediaWritten = true;
                sb.append("    <action M-function=media-file M-address=" + target
                        + " M-media=`" + mediaPath + "` />\n");
            }
            // Play is written at every start time, including the one that also declared the file.
            if (doStart) {
                sb.append("    <action M-function=media-play M-address=" + target + " />\n");
            }

            if (doPause) {
                sb.append("    <action M-function=media-pause M-address=" + target + " />\n");
            }
        }
    }

    /** A media rule is active whenever it has a media file.
      * @return true if the rule should be considered active, false if not.
      */
    @Override
    public final boolean isActive()
    {
        return (mediaPath != null);
    }

    /** Determine whether the given time is the first or last control point time of this rule's
      * path, or time 0 when the rule has no path.
      * @param time The keyframe time for which the test will apply.
      * @return true if the time is an endpoint of the rule, false if not.
      */
    @Override
    public final boolean isEndpoint(Double time)
    {
        boolean isEnd = false;
        // A rule with no media file never has endpoints.
        if (mediaPath != null) {
            if (path == null) {
                isEnd = (time.doubleValue() == 0.0d);
            } else {
                ControlPoint[] timesAndValues = path.getControlPoints();
                // An empty or null control point array leaves isEnd false.
                if (timesAndValues != null && timesAndValues.length != 0) {
                    isEnd = (timesAndValues[0].getTime() == time.doubleValue()
                            || timesAndValues[timesAndValues.length - 1].getTime() == time.doubleValue());
                }
            }
        }
        return isEnd;
    }

    /** Write the part of the transition script that initializes the rule, even before the first
      * user-controlled keyframe.
      * @param sb The buffer to which the script commands will be written.
      * @param scriptFile The object representing the file being written.
      */
    @Override
    public final void writeStart(StringBuffer sb, ScriptWriter scriptFile)
    {
        String target = scriptFile.agentFor(mediaPath);
        // This declares the file before any keyframe, so a later start in writeKeyframe only
        // writes media-play.
        if (!mediaWritten) {
            mediaWritten = true;
            sb.append("    <action M-function=media-file M-address=" + target
                    + " M-media=`" + mediaPath + "` />\n");
        }
    }

    /** Write the part of the transition script that ends the rule, after the final user-controlled
      * keyframe.
      * @param sb The buffer to which the script commands will be written.
      * @param scriptFile The object representing the file being written.
      */
    @Override
    public final void writeEnd(StringBuffer sb, ScriptWriter scriptFile)
    {
        String target = scriptFile.agentFor(mediaPath);
        // This is written unconditionally, even when no pause or start was written.
        sb.append("    <action M-function=media-end M-address=" + target + " />\n");
    }

}
