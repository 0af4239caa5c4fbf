package com.garrator.hermes.rules;

import android.graphics.PointF;
import android.graphics.Rect;

import com.garrator.hermes.element.Timeline;

/** This class provides {@link ViewFitter#applyViewFit} to modify a timeline so that its points fit
 * the view: the duration is scaled to the view size, the offset moves the origin to the center of
 * the view, and points are scaled to percentages of the view.
 */
public final class ViewFitter {

    /** Adjust a timeline to the view that will show the media.
     * <p/>The duration is the larger of the two size values, divided by the view's height or width
     * depending on the media's aspect ratio, and corrected when the media's aspect ratio does not
     * match the view's.  The offset is set to minus half the view's width and height.  Every named
     * point is scaled so that the matched axis spans 100 units, and its Y value is flipped.  Finally
     * every named value is converted from degrees to percent of a full turn.
     *
     * @param imgWidth The width of the media in the file.
     * @param imgHeight The height of the media in the file.
     * @param vRect The rectangle representing the actual display view that will show the media.
     * @param displaySize A size setting for the path.
     * @param displayPercent A second size setting for the path; the larger of the two is used.
     * @param pt The timeline that will receive the adjustments.
     */
    public static final void applyViewFit(int imgWidth, int imgHeight,
            Rect vRect, int displaySize, int displayPercent, Timeline pt) {
        // A landscape image (ratio > 1) is sized by the view height and a portrait image by its
        // width.
        double iRatio = ((double)imgWidth) / imgHeight;
        SizeMode smode = iRatio > 1.0d ? SizeMode.SIZE_HEIGHT : SizeMode.SIZE_WIDTH;
        double vRatio = ((double)(vRect.width())) / vRect.height();
        // The image is matched on height when it is relatively wider than the view. For example, a
        // 1920x1080 image in a 1080x1920 view (ratio 1.778 > 0.5625) gives SIZE_HEIGHT with
        // MATCH_HEIGHT.
        MatchMode mmode = iRatio > vRatio ? MatchMode.MATCH_HEIGHT : MatchMode.MATCH_WIDTH;

        // The larger size setting wins. For example, 50 and 80 give 80, which then becomes 80 /
        // view height or width.
        double duration = displaySize;
        if (displaySize < displayPercent) {
            duration = displayPercent;
        }
        // make the duration of the timeline based on the size settings relative to
        // the width or height of the view.
        switch (smode) {
        case SIZE_HEIGHT:
            duration /= vRect.height();
            switch (mmode) {
            case MATCH_WIDTH:
                duration *= iRatio / vRatio;
                break;
            default:
                break;
            }
            break;
        case SIZE_WIDTH:
            duration /= vRect.width();
            switch (mmode) {
            case MATCH_HEIGHT:
                duration *= vRatio / iRatio;
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        pt.scaleBy(duration);
        // This moves the origin to the view center. For example, a 1080x1920 view gives an offset
        // of (-540, -960).
        pt.moveBy((float)(-(vRect.right - vRect.left) / 2.0d),
                (float)(-(vRect.bottom - vRect.top) / 2.0d));

        double factor = 1.0d;
        switch (smode) {
        case SIZE_HEIGHT:
            switch (mmode) {
            case MATCH_HEIGHT:
                // Makes the view height span 100 units. For example, 100 / 1920 ≈ 0.052 per pixel.
                factor = 100.0d / vRect.height();
                break;
            case MATCH_WIDTH:
                // Uses the image height after it has been scaled to the view width, so that height
                // spans 100 units.
                factor = 100.0d / (imgHeight * (((double)(vRect.width())) / imgWidth));
                break;
            default:
                factor = 1.0d;
                break;
            }
            break;
        case SIZE_WIDTH:
            switch (mmode) {
            case MATCH_HEIGHT:
                factor = 100.0d / (imgWidth * (((double)vRect.height()) / imgHeight));
                break;
            case MATCH_WIDTH:
                factor = 100.0d / vRect.width();
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }

        // apply the factor to make point distances consistent with the percentage
        // coordinate system.
        String[] names = pt.getNames();
        for (String name : names) {
            PointF pf = pt.getPoint(name);
            if (pf != null) {
                pf.x = (float)(pf.x * factor);
                pf.y = (float)(pf.y * factor);
                // flip the Y axis
                pf.y = -pf.y;
                pt.setNamedPoint(name, pf.x, pf.y);
            }
        }

        // convert all the values from degrees to percent of a full turn
        for (String name : names) {
            // Every name is converted here, including names whose point was null above.
            double n = pt.getAngle(name);
            // For example, 90 degrees becomes 25 and 360 becomes 100.
            pt.setAngle(name, n * (100.0d / 360.0d));
        }
    }
}
