/*
 * Writes one image element's entry into generated script: its name at the current imageNames slot,
 * its element type and an incremented image count. The resolved form passes the name through
 * toFileUrl; the literal form writes it as given.
 */
package com.garrator.hermes.export;

import com.garrator.hermes.element.Timeline;

public final class ImageElementWriter extends ElementWriter {
    private String imageName;

    public ImageElementWriter( Timeline timeline, String imageName ) {
        super( timeline );
        this.imageName = imageName;
    }

    @Override
    public final void appendLiteralEntry(StringBuffer stringBuffer) {
        // A null name skips the slot but still counts the image.
        if( imageName != null )
            stringBuffer.append("  imageNames[totalImageCount] = \""+imageName+"\";\n");
        stringBuffer.append("  elementType[i] = \"image\";\n");
        stringBuffer.append("  totalImageCount++;\n");
    }

    @Override
    public final void appendResolvedEntry(StringBuffer stringBuffer) {
        if( imageName != null )
            stringBuffer.append("  imageNames[totalImageCount] = \""+toFileUrl( imageName )+"\";\n");
        stringBuffer.append("  elementType[i] = \"image\";\n");
        stringBuffer.append("  totalImageCount++;\n");
    }
}
