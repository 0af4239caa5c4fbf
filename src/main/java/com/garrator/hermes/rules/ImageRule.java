package com.garrator.hermes.rules;

import com.garrator.hermes.element.Timeline;

/** This class represents an image rule in a script file.  It declares the image and the target
  * that shows it, and writes relative transitions through the base class.
  */
public final class ImageRule extends BaseRule {
    String imagePath = null;
    /**
     * Kept separate from BaseRule.mediaWritten, so the config-image and config-target actions are
     * written only once.
     */
    boolean imageWritten = false;
    String imageName = null;
    int aspectWidth, aspectHeight;

    /** The constructor only initializes the layout variables.
     * @param tl The timeline to which the image is being fitted.
     * @param filename The path to the image file.
     * @param width The width part of the target's aspect ratio.
     * @param height The height part of the target's aspect ratio.
     */
    public ImageRule(Timeline tl, String filename, int width, int height) {
        // Relative is true, so writeTransition writes the scale, spin and move rules for this
        // image.
        super(true, tl, tl == null ? new double[0] : tl.getTimes());
        imagePath = filename;
        aspectWidth = width;
        aspectHeight = height;
    }

    /** This method does nothing; an image rule registers no resources.
     */
    @Override
    public final void registerResources(ScriptWriter scriptFile) {
    }

    /** Write the functions that set up the image and its target, once only.
     * @param sb The buffer into which the commands will be written.
     * @param scriptFile The object used to create unique IDs for the image and target.
     */
    @Override
    public final void writeSetup(StringBuffer sb, ScriptWriter scriptFile) {
        // Ids are created on first use and then kept, so repeated setups refer to the same image
        // and target.
        if (imageName == null) {
            imageName = scriptFile.nextImageId();
        }
        // targetName is shared with BaseRule.writeTransition, which only creates one if it is
        // still null.
        if (targetName == null) {
            targetName = scriptFile.nextTargetId();
        }
        if (!imageWritten) {
            imageWritten = true;
            sb.append("    <action M-function=config-image M-graphics=default-image M-image=");
            sb.append(imageName);
            sb.append(" M-profile-type=file M-profile-data=`");
            sb.append(imagePath);
            sb.append("` />\n");
            sb.append("    <action M-function=config-target M-graphics=rectangle-target M-target=");
            sb.append(targetName);
            sb.append(" M-image-list=");
            sb.append(imageName);
            // The aspect ratio is written as width:height. For example, 16 and 9 give 16:9.
            sb.append(" O-aspect-ratio=" + aspectWidth + ":" + aspectHeight + " />\n");
        }
    }

    /** An image writes no keyframe actions.
     * @param sb The buffer into which the commands would be written.
     * @param time The time at which the transition starts.
     * @param scriptFile The object representing the file being written.
     */
    @Override
    public final void writeKeyframe(StringBuffer sb, Double time, ScriptWriter scriptFile) {
    }

    /** An image rule is never active.
     * @return false.
     */
    @Override
    public final boolean isActive() {
        // Because it is never active, writeKeyframe has nothing to write for an image.
        return false;
    }

    /** An image rule has no endpoints.
     * @return false.
     */
    @Override
    public final boolean isEndpoint(Double time) {
        return false;
    }

    /** An image rule writes nothing at the start.
     * @param sb The buffer to which the commands would be written.
     * @param scriptFile The object representing the file being written.
     */
    @Override
    public final void writeStart(StringBuffer sb, ScriptWriter scriptFile) {
    }

    /** An image rule writes nothing at the end.
     * @param sb The buffer to which the commands would be written.
     * @param scriptFile The object representing the file being written.
     */
    @Override
    public final void writeEnd(StringBuffer sb, ScriptWriter scriptFile) {
    }
}
