/*
 * Provides an Android View that draws one element's content, rotated and fitted inside the view,
 * and lets the user select and drag it by touch. A root element has a null key and keeps its
 * timeline, label, listeners and type in the superclass. A child is built from a parent with a
 * non-null key. For each of those values and for selection state, a child walks the parent chain
 * to the first element with a null key, and it reads its time from the timeline point named by its
 * key. draw() rebuilds the outline path on every pass, and containsPoint and touch handling read
 * that path, so hit tests succeed only after a first draw. Subclasses supply the content size and
 * drawContent, and getScale lets them scale their source inside the fitted area.
 */
package com.garrator.hermes.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.canvas.CenterChangeListener;
import com.garrator.hermes.prompt.view.TimelineView;
import com.garrator.hermes.gesture.RotateScaleDetector;

/**
 * Base for elements drawn in their own view. A child (non-null key) forwards timeline, timeline view,
 * label, listeners, type and selection to the root, which it reaches by following parent.
 */
public abstract class BaseElement extends AbstractElementView implements TransformableElement {
	/**
	 * Rotation in degrees, applied around the content centre in draw(); setRotation replaces it
	 * and returns the old value.
	 */
	double rotation;
	/**
	 * When true, draw() paints nothing and the outline keeps the value from the last visible draw.
	 */
	boolean hidden;
	/**
	 * Selection flag; only the root's copy is read or written, through isSelected and setSelected.
	 */
	boolean highlighted;
	/**
	 * Read by subclasses when drawing; VideoElement strokes the outline in the highlight colour
	 * when it is set.
	 */
	boolean outlined;
	/**
	 * Content rectangle mapped into view coordinates by the last draw(); while it is null,
	 * containsPoint rejects every point.
	 */
	Path outline;
	private GestureDetector gestureDetector;
	private RotateScaleDetector gestures;
	/**
	 * Set only for a child; root walks stop at the first element whose key is null.
	 */
	protected BaseElement parent;
	/**
	 * Names the child's point in the timeline; null marks a root.
	 */
	String key;
	/**
	 * Two-finger drag offset, set on ACTION_POINTER_UP and cleared on ACTION_DOWN.
	 */
	double dragX;
	double dragY;
	/**
	 * onTouchEvent only clears this flag: if it is set when ACTION_UP arrives, the current state
	 * is saved once.
	 */
	boolean moved;
	/**
	 * Offset from pointer 0 to the timeline point, taken at ACTION_POINTER_DOWN and compared again
	 * at ACTION_POINTER_UP.
	 */
	private double startX;
	private double startY;

	/**
	 * Grayscale drawing is tied to being a child; VideoElement's drawContent tests this.
	 */
	public final boolean isGrayscale() {
		return key != null;
	}
	@Override
	public final boolean isChild() {
		return key != null;
	}

    /**
     * Child constructor: the superclass gets the parent's context and root type but no timeline,
     * because every timeline lookup on a child goes to the root. parent and key are assigned last,
     * after the defaults.
     */
    public BaseElement(final BaseElement r, String key) {
        super(r.getContext(), r.getElementType(), null);
        rotation = 0.0;
        hidden = false;
        highlighted = false;
        outlined = false;
        outline = null;
        parent = null;
        this.key = null;
        moved = false;
        // Each element gets its own detectors, with listeners that act on this element.
        gestureDetector = new GestureDetector(this.getContext(), new TouchGestureListener(this));
        gestures = new RotateScaleDetector(new ScaleGestureListener(this), new RotateGestureListener(this));
        dragX = 0.0;
        dragY = 0.0;
        startX = 0.0;
        startY = 0.0;
        this.parent = r;
        this.key = key;
    }

    /**
     * Root constructor: key stays null, so this element owns the timeline it is given.
     */
    public BaseElement(final Context ctx, final int cls, final Timeline model) {
        super(ctx, cls, model);
        rotation = 0.0;
        hidden = false;
        highlighted = false;
        outlined = false;
        outline = null;
        parent = null;
        key = null;
        moved = false;
        gestureDetector = new GestureDetector(this.getContext(), new TouchGestureListener(this));
        gestures = new RotateScaleDetector(new ScaleGestureListener(this), new RotateGestureListener(this));
        dragX = 0.0;
        dragY = 0.0;
        startX = 0.0;
        startY = 0.0;
    }

    /**
     * Unscaled content size in pixels; both values feed getDiagonal and the draw transform.
     */
    abstract double getContentHeight();
    abstract double getContentWidth();

    /**
     * Base elements add no extra scale; draw() multiplies the fitting scale by this value.
     */
    public double getScale() {
        return 1.0;
    }

    /**
     * Selection lives on the root, so a root and all of its children report the same value.
     */
    @Override
    public final boolean isSelected() {
    	BaseElement r = this;
    	while (r.isChild())
    		r = r.parent;
        return r.highlighted;
    }

    @Override
    public final void setSelected(final boolean highlighted) {
    	BaseElement r = this;
    	while (r.isChild())
    		r = r.parent;
    	r.highlighted = highlighted;
    }

    /**
     * The context must be a HermesActivity; the update is sent for the root, so a change to a
     * child refreshes its root.
     */
    public final void notifyActivity() {
    	final HermesActivity activ = (HermesActivity)this.getContext();
    	BaseElement r = this;
    	while (r.isChild())
    		r = r.parent;
    	activ.updateElement(r);
    }

    /**
     * True if any pointer of the event lies inside the outline. Each pointer is checked, with its
     * coordinates truncated to int; a null event gives false.
     */
    boolean isTouchInside(final MotionEvent event) {
        if (event != null) {
            final int n = event.getPointerCount();
            int i = 0;
            boolean b = false;
            while (i < n) {
                final int x = (int) event.getX(i);
                final int y = (int) event.getY(i);
                final boolean b2 = this.containsPoint(x, y);
                ++i;
                b |= b2;
            }
            return b;
        }
        return false;
    }

    /**
     * Rounded up so that fitting by the diagonal leaves room for any rotation: content 300x400
     * gives 500, so a 500-pixel view gets a fitting scale of 1.0.
     */
    @Override
    public final double getDiagonal() {
        final double height = getContentHeight();
        final double width = getContentWidth();
        return Math.ceil(Math.sqrt(height * height + width * width));
    }

    @Override
    public final double resolveTime(final double time) {
        // A child uses the time of its own named point in place of the panel time.
        if (isChild()) {
        	final Timeline t = getTimeline();
        	return t.getTime(key);
        } else
        	return time;
    }

    abstract void drawContent(final Canvas canvas, final Matrix matrix, final Paint paint);

    @Override
	public boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getActionMasked();
        final HermesActivity activ = ((HermesActivity)getContext());
        // A root uses the panel midpoint and a child uses its own point's time; the result picks
        // the timeline point that pointer offsets are measured against.
        final double time = resolveTime(activ.getPanel().midpoint());
        switch (action) {
		    case MotionEvent.ACTION_POINTER_DOWN:
		    	final Timeline timeline = getTimeline();
		        final PointF p = timeline.getPointAtTime(time);
		        // Remembers the offset between pointer 0 and the point when a second finger goes
		        // down.
		        startX = p.x - event.getX(0);
		        startY = p.y - event.getY(0);
		        break;
		    case MotionEvent.ACTION_POINTER_UP:
		        final Timeline timeline2 = this.getTimeline();
		        final PointF p2 = timeline2.getPointAtTime(time);
		        // The drag is the change of that offset. With startX 10, the point at 100 and
		        // pointer 0 now at 120, n is -20 and dragX is 30.
		        final float n = (float)(p2.x - event.getX(0));
		        final float n2 = (float)(p2.y - event.getY(0));
		        dragX = -(n - startX);
		        dragY = -(n2 - startY);
		        // When pointer 0 is the one lifting, the gap to pointer 1 is added, which gives
		        // the same result as computing from pointer 1's position.
		        if (event.getActionIndex() == 0) {
		            dragX += event.getX(1)- event.getX(0);
                    dragY += event.getY(1)- event.getY(0);
                }
		        break;
		    case MotionEvent.ACTION_UP:
		        // Saves at most once per gesture, and only if something marked the element as
		        // moved.
		        if (moved) {
		            moved = false;
		            activ.saveCurrent(true);
		        }
                break;
		    case MotionEvent.ACTION_DOWN:
		        this.dragX = 0.0;
		        this.dragY = 0.0;
		        break;
		}

		boolean b;
        // A gesture is claimed only if it starts inside a selected element. Returning false on
        // ACTION_DOWN means Android sends this view no more events of that gesture. After an
        // accepted down, every event goes to both detectors and to the superclass.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            if (this.isSelected() && this.isTouchInside(event)) {
                this.gestureDetector.onTouchEvent(event);
                this.gestures.onTouchEvent(event);
                super.onTouchEvent(event);
                b = true;
            } else {
            	b = false;
            }
        else {
            this.gestureDetector.onTouchEvent(event);
            this.gestures.onTouchEvent(event);
            super.onTouchEvent(event);
            b = true;
        }
        return b;
    }

    @Override
    public void draw(final Canvas canvas) {
        if (!this.hidden) {
            final Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);

        	final double canvasWidth = (double)this.getWidth();
            final double canvasHeight = (double)this.getHeight();
            // The smaller side of the view bounds the square that the diagonal is fitted into.
            final double fitSize = canvasWidth > canvasHeight ? canvasHeight : canvasWidth;
            final double contentWidth = this.getContentWidth();
            final double contentHeight = this.getContentHeight();
            final double subjectScale = getScale();

            final float fittingScale = (float) (fitSize / getDiagonal()); /* always fit to content area */
            // contentWidth / subjectScale is the unscaled source size, so the source is centred,
            // rotated about its centre, and scaled by the product, which makes it appear at
            // content size times fittingScale.
            final float scale = (float) (fittingScale * subjectScale);
            final Matrix matrix = new Matrix();
            // Order matters: move the source centre to the origin, rotate, scale, move back, then
            // centre. The two final translations add up to half the view size, so the centre lands
            // at the view centre.
            matrix.setTranslate((float)(-contentWidth / (subjectScale * 2.0)), (float)(-contentHeight / (subjectScale * 2.0)));
            matrix.postRotate((float)rotation);
            matrix.postScale(scale, scale);
            matrix.postTranslate((float)(contentWidth / (subjectScale * 2.0)), (float)(contentHeight / (subjectScale * 2.0)));
            matrix.postTranslate((float) (canvasWidth - contentWidth / subjectScale) / 2.0f, (float) (canvasHeight - contentHeight / subjectScale) / 2.0f);



            final Matrix outlineMatrix = new Matrix();
            // The same steps applied to a content-size rectangle with fittingScale only, so the
            // outline matches the footprint of the drawn source.
            outlineMatrix.setTranslate((float)-contentWidth / 2.0f, (float)-contentHeight / 2.0f);
            outlineMatrix.postRotate((float)rotation);
            outlineMatrix.postScale(fittingScale, fittingScale);
            outlineMatrix.postTranslate((float)contentWidth / 2.0f, (float)contentHeight / 2.0f);
            outlineMatrix.postTranslate((float) (canvasWidth - contentWidth) / 2.0f, (float) (canvasHeight - contentHeight) / 2.0f);

            final Path path = new Path();


            // Rectangle of content size, mapped into view coordinates and kept in outline for hit
            // tests.
            path.moveTo(0.0f, 0.0f);
            path.lineTo(0.0f + (float) contentWidth, 0.0f);
            path.lineTo(0.0f + (float) contentWidth, 0.0f + (float) contentHeight);
            path.lineTo(0.0f, 0.0f + (float) contentHeight);
            path.lineTo(0.0f, 0.0f);
            path.close();
            path.transform(outlineMatrix);
            outline = path;

            drawContent(canvas, matrix, paint);

            paint.setStyle(Paint.Style.STROKE);
            // The border is drawn in the element's type value, used here as a colour.
            paint.setColor(this.elementType);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(4.0f);
            canvas.drawPath(path, paint);

            // A selected element gets a black dashed line drawn over the border.
            if (highlighted) {
            	paint.setColor(Color.BLACK);
            	final DashPathEffect e = new DashPathEffect(new float[]{4.0f, 4.0f}, 0.0f);
            	paint.setStrokeWidth(2.0f);
                paint.setPathEffect(e);
                canvas.drawPath(path, paint);
            }
        }
    }

    @Override
    public final void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public final boolean containsPoint(final int x, final int y) {
        // Region.setPath needs a clip region, so the path's bounds, truncated to int, are used;
        // before the first draw every point is outside.
        if (this.outline != null) {
        	final RectF f = new RectF();
            this.outline.computeBounds(f, true);
            final Region r = new Region();
            r.setPath(this.outline, new Region((int)f.left, (int)f.top, (int)f.right, (int)f.bottom));
            if (r.contains(x, y))
                return true;
        }
        return false;
    }

    @Override
    public final boolean addListener(final ChangeListener listener) {
        // A child registers no listener and always reports success.
        return isChild() ? true : super.addListener(listener);
    }

    @Override
    public final boolean removeListener(final ChangeListener listener) {
        // Mirrors addListener: a child has nothing to remove and reports success.
        return isChild() ? true : super.removeListener(listener);
    }

    @Override
    public final double setRotation(final double newRotation) {
        final double rotation = this.rotation;
        this.rotation = newRotation;
        return rotation;
    }

    @Override
    public final void onCenterChanged(double center) {
    }

    /**
     * Re-applies the transform at the current time after the timeline was edited: the canvas lays
     * the element out again from its timeline, and the element redraws.
     */
    final void refreshTransform() {
        requestLayout();
        invalidate();
    }

    /**
     * Walks to the root and returns the superclass timeline, since the child constructor gave its
     * own superclass none.
     */
    @Override
    public final Timeline getTimeline() {
    	BaseElement r = this;
    	while (r.isChild())
    		r = r.parent;
        return r.superTimeline();
    }

    @Override
    public final TimelineView getTimelineView() {
        BaseElement r = this;
        while (r.isChild())
            r = r.parent;
        return r.superTimelineView();
    }

    @Override
    public final String getLabel() {
        BaseElement r = this;
        while (r.isChild())
            r = r.parent;
        return r.superLabel();
    }
    @Override
    public final void notifyListeners() {
        BaseElement r = this;
        while (r.isChild())
            r = r.parent;
        r.superNotifyListeners();
    }
    @Override
    public final int getElementType() {
        BaseElement r = this;
        while (r.isChild())
            r = r.parent;
        return r.superElementType();
    }
    @Override
    public final boolean isTransformable() {
        return true;
    }

    @Override
    public final View getView() {
        return this;
    }
    @Override
    public final boolean isHiddenInStrip() {
        // A canvas element is never shown in the strip, so it is never hidden there.
        return false;
    }
    /**
     * Canvas elements stay on the canvas after release(); only the strip refuses released items.
     */
    @Override
    public final boolean isReleased() {
        return false;
    }
    /**
     * Base elements offer no controller; VideoElement returns itself.
     */
    @Override
    public CenterChangeListener getController() {
        return null;
    }

    @Override
    public final void setOutlined(final boolean outlined) {
        this.outlined = outlined;
    }

    /* Inherited implementations, called on the root element */
    private String superLabel() {
        // Calling the public getter on the root would re-enter the final override, so these
        // helpers call the superclass versions directly.
        return super.getLabel();
    }

    private Timeline superTimeline() {
        return super.getTimeline();
    }

    private TimelineView superTimelineView() {
        return super.getTimelineView();
    }

    private void superNotifyListeners() {
        super.notifyListeners();
    }

    private int superElementType() {
        return super.getElementType();
    }
}
