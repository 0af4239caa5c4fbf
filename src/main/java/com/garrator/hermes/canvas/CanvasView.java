package com.garrator.hermes.canvas;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garrator.hermes.BoolIds;
import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.export.ScriptWriter;
import com.garrator.hermes.element.ChangeListener;
import com.garrator.hermes.element.Element;
import com.garrator.hermes.element.Timeline;
import com.garrator.hermes.element.TransformableElement;
import com.garrator.hermes.prompt.view.CropOverlayView;
import com.garrator.hermes.prompt.view.GridBackgroundView;
import com.garrator.hermes.prompt.view.PathOverlayView;
import com.garrator.hermes.gesture.ScaleDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * The CanvasView shows the elements of the timeline at the current position.
 *
 */
public final class CanvasView extends ContainerView implements ChangeListener, CenterChangeListener {
    /**
     * A list of all items in this view.
     */
    List<TransformableElement> items = new ArrayList<TransformableElement>();
    /**
     * The current position of this timeline.
     */
    double position = 0.0;
    /**
     * The point in the scene that's currently at the top left of the CanvasView.
     */
    PointF origin = new PointF(0f, 0f);
    /**
     * The current zoom factor of this controller.
     */
    double zoom = 1.0;

    /**
     * The backdrop view, laid out over the whole canvas while an item is selected.
     */
    private View backdropView = null;

    /**
     * The bottom-most view of the canvas.
     */
    GridBackgroundView stageView;

    /**
     * The overlay view laid out above the elements.
     */
    PathOverlayView controlsView;

    /**
     * The top overlay view, providing the bounds to fit and the handle size.
     */
    CropOverlayView boundsView;

    /**
     * True if the next layout pass needs to resize the view to fit, false otherwise.
     */
    private boolean needsFit = false;

    /**
     * The GestureDetector used for receiving touch events and raising them to methods in this
     * class.
     */
    private GestureDetector gestureDetector = null;

    /**
     * The ScaleDetector used for reacting to pinch and zoom gestures.
     */
    private ScaleDetector scaleDetector = null;

    /**
     * An element that will be selected as soon as it is visible at the current position.
     */
    private TransformableElement pendingFocus = null;


    /**
     * The last time an interaction was performed.
     */
    double lastInteractionTime = 0.0;


    /**
     * The currently selected item.
     */
    private TransformableElement selectedItem = null;

    /**
     * The items added as child views, from bottom to top.
     */
    private ArrayList visibleItems = new ArrayList();

    /**
     * True if the selected item keeps its place in the stacking order instead of being drawn on top.
     */
    private boolean reversed = false;


    /**
     * Creates the CanvasView.
     *
     * @param context The Context to use in this view.
     */
    public CanvasView(final Context context) {
        super(context);

        gestureDetector = new GestureDetector(getContext(), new CanvasGestureListener(this));
        scaleDetector = new ScaleDetector(new CanvasScaleListener(this));

        // Children are added in drawing order: the grid at the bottom, then the backdrop. Elements
        // are later placed between the backdrop and the two overlays, which always end up on top.
        stageView = new GridBackgroundView(context, this);
        addView(stageView);

        backdropView = new CanvasBackgroundView(this, context);
        addView(backdropView);

        controlsView = new PathOverlayView(context, this);
        addView(controlsView);

        boundsView = new CropOverlayView(context, this);
        addView(boundsView);

        setBackgroundColor(Color.WHITE);
    }


    /**
     * Rebuilds the list of subviews.  Needed when the layering or element selection changes.
     */
    private void rebuildChildViews() {
        // Every child is removed and re-added because the add order is the drawing order.
        // visibleItems is rebuilt alongside so that itemAt can walk it from the top down.
        removeAllViews();

        visibleItems.clear();
        addView(stageView);
        addView(backdropView);

        // With no selection, every item is undimmed and stacked in list order.
        if (selectedItem == null) {
            for (TransformableElement it : items) {
                it.setOutlined(false);
                addView(it.getView());
                visibleItems.add(it);
            }

        } else if (reversed) {
            // Reversed keeps list order for every item. Only unlocked, unselected items are
            // dimmed.
            for (TransformableElement it : items) {
                if (!it.isChild() && !it.isSelected()) {
                    it.setOutlined(true);
                } else {
                    it.setOutlined(false);
                }
                addView(it.getView());
                visibleItems.add(it);
            }

        } else {
            // Otherwise the stack becomes: the other unlocked items dimmed in list order, then the
            // locked items undimmed, then the selection on top.
            ArrayList locks = new ArrayList();

            for (TransformableElement it : items) {
                if (it != selectedItem) {
                    if (it.isChild()) {
                        locks.add(it);
                        continue;
                    }

                    it.setOutlined(true);
                    addView(it.getView());
                    visibleItems.add(it);
                }
            }

            for (TransformableElement it : (ArrayList<TransformableElement>) locks) {
                it.setOutlined(false);
                addView(it.getView());
                visibleItems.add(it);
            }

            selectedItem.setOutlined(false);
            addView(selectedItem.getView());
            visibleItems.add(selectedItem);
        }

        addView(controlsView);
        addView(boundsView);

        // The re-added views are positioned now rather than waiting for the next layout pass.
        onLayout(true, 0, 0, getWidth(), getHeight());
    }


    /**
     * Resizes this view to fit the current timeline.
     */
    private void fitToView() {
        fitToSize(getWidth(), getHeight());
    }


    /**
     * Tells the host activity that the view state has changed.
     */
    final void publishViewState() {
        // The context must be a HermesActivity, or this cast throws.
        HermesActivity hermes = (HermesActivity) getContext();
        hermes.setVisualArea(origin, zoom);

        // Locked items are left out of the list given to the activity.
        ArrayList list = new ArrayList();
        for (TransformableElement it : items) {
            if (!it.isChild()) {
                list.add(it.getLabel());
            }
        }

        hermes.setElementList(list);
    }


    /**
     * Retrieves the visual element at the given point on the canvas.  If
     * nothing is at the given point, {@code null} is returned instead.
     *
     * @param x the x-coordinate of the point
     * @param y the y-coordinate of the point
     *
     * @return the element at the given point, or {@code null} if
     *         there's nothing at the point
     */
    public final TransformableElement itemAt(final double x, final double y) {
        // Walks from the end of visibleItems, the last child drawn, so the topmost element under
        // the point wins.
        for (int index = visibleItems.size() - 1; index >= 0; index--) {
            TransformableElement element = (TransformableElement) visibleItems.get(index);

            // Elements outside the current position are skipped even if their view is still a
            // child. The point is shifted into the element view's own coordinates before testing.
            if (element.getTimeline().hasTime(position) &&
                element.containsPoint((int) (x - element.getView().getLeft()),
                                      (int) (y - element.getView().getTop()))) {
                return element;
            }
        }

        return null;
    }


    /**
     * Signals the view to fit the item the next time it is laid out.
     */
    public final void requestFit() {
        needsFit = true;
    }


    /**
     * Resizes this view to fit the given dimensions, centering the items
     * as much as possible.
     *
     * @param width The current view width.
     * @param height The current view height.
     */
    public final void fitToSize(final int width, final int height) {
        // Example: a 1000x800 view with handle size 20 leaves 960x760. Bounds of 480x190 give wz
        // 2.0 and hz 4.0, so zoom becomes 2.0, the smaller ratio, and the whole bounds fit.
        Rect bounds = boundsView.getCropBounds();
        int margin = boundsView.getHandleSize();

        // Keep a margin of the handle size on each side
        int availableWidth = width - margin * 2;
        int availableHeight = height - margin * 2;
        int w = bounds.width();
        int h = bounds.height();

        double wz = availableWidth / (double) w;
        double hz = availableHeight / (double) h;

        zoom = wz < hz ? wz : hz;

        // Zoom is kept between 0.1 and 20, the same range the pinch gesture uses.
        if (zoom > 20.0) {
            zoom = 20.0;
        } else if (zoom < 0.1f) {
            zoom = 0.1f;
        }


        // The origin is a scene point, so the screen margin becomes margin / zoom scene units.
        // With left 100, margin 20 and zoom 2, origin.x is 90.
        if (getContext().getResources().getBoolean(BoolIds.centerOnFit)) {
            // Center the bounds in the view
            origin.x = (float) (bounds.left - margin / zoom);
            origin.y = (float) (bounds.top - margin / zoom);
            // Spare space is split evenly. With the example above, availableHeight / zoom is 380
            // against a bound height of 190, so origin.y moves up a further 95.
            origin.x -= (float) ((availableWidth / zoom - bounds.width()) / 2.0);
            origin.y -= (float) ((availableHeight / zoom - bounds.height()) / 2.0);
        } else {
            // Keep the bounds at the top left
            origin.x = (float) (bounds.left - margin / zoom);
            origin.y = (float) (bounds.top - margin / zoom);
        }
    }


    /**
     * Restores top left origin and scale.
     *
     * @param newOrigin The top left to use.
     * @param newScale The scale to use.
     */
    public final void restoreViewState(final PointF newOrigin, final double newScale) {
        // Coordinates are copied, so later changes to the caller's PointF don't move the canvas.
        // Nothing is laid out or published here.
        origin.x = newOrigin.x;
        origin.y = newOrigin.y;
        zoom = newScale;
    }


    /**
     * Selects the given item.  If {@code null} is given, the current item is
     * deselected instead.
     *
     * @param element the item to select, or {@code null} to deselect the current
     * item
     * @param linkedGroup members to insert below the selected item
     */
    public final void selectItem(final TransformableElement element, final TransformableElement[] linkedGroup) {
        // Snapshot taken before linked members are inserted into items, so the loops below never
        // visit them and may remove locked items safely.
        TransformableElement[] old = items.toArray(new TransformableElement[0]);

        if (selectedItem == null && element == null) {
            // Nothing happens
            return;
        }

        // Any selection call cancels a pending focus. Callers that want to keep one set it again
        // afterwards.
        pendingFocus = null;

        reversed = false;

        if (element == null) {
            // Deselect
            removeAllViews();
            visibleItems.clear();
            addView(stageView);
            addView(backdropView);

            for (TransformableElement it : old) {
                if (it.isSelected()) {
                    it.setSelected(false);
                }

                if (it.isChild()) {
                    // Locked items leave the canvas entirely on deselection. No layout is
                    // requested here because onLayout runs at the end.
                    removeItem(it, false);

                } else {
                    it.setOutlined(false);
                    addView(it.getView());
                    visibleItems.add(it);
                }
            }

            addView(controlsView);
            addView(boundsView);

            selectedItem = null;
            onLayout(true, 0, 0, getWidth(), getHeight());

            return;
        }

        // A locked element can't be selected. The current views and selection stay as they were.
        if (element.isChild()) {
            return;
        }

        removeAllViews();
        visibleItems.clear();
        addView(stageView);

        // The backdrop and dimming only apply when the new selection is visible at the current
        // position.
        boolean visible = element.getTimeline().hasTime(position);
        if (visible) {
            addView(backdropView);
        }

        for (TransformableElement it : old) {
            if (it.isSelected() && it != element) {
                it.setSelected(false);
            }

            if (it == element) {
                // An invisible element waits until the position changes
                if (visible) {
                    // Select
                    element.setSelected(true);
                    element.setOutlined(false);
                    // Add in the group
                    if (linkedGroup != null) {
                        // Linked members are inserted into items just before the element, in the
                        // array's order, so the element stays above them.
                        int index = items.indexOf(element);
                        for (TransformableElement linked : linkedGroup) {
                            items.add(index, linked);
                            linked.setOutlined(false);
                            ++index;
                        }
                    }

                } else {
                    // A hidden element gets no view here. It is selected by onCenterChanged or
                    // onChange once its timeline covers the position; until then nothing
                    // is selected.
                    pendingFocus = element;
                    selectedItem = null;
                }

                continue;
            }

            if (it.isChild()) {
                // Locked removes the item
                removeItem(it, false);
                continue;
            }

            if (visible) {
                it.setOutlined(true);
            }

            addView(it.getView());
            visibleItems.add(it);
        }

        // Linked members are stacked above the other items but below the selection.
        if (element != null && linkedGroup != null && visible) {
            for (TransformableElement linked : linkedGroup) {
                addView(linked.getView());
                visibleItems.add(linked);
            }
        }

        if (visible) {
            addView(element.getView());
            visibleItems.add(element);
            selectedItem = element;
        }

        addView(controlsView);
        addView(boundsView);

        onLayout(true, 0, 0, getWidth(), getHeight());
    }


    /**
     * Called when an element changes.  Updates its visibility at the current
     * position and the selection.
     *
     * @param element the element that changed
     */
    @Override
    public final void onChange(final Element element) {
        TransformableElement hidden;
        boolean changes;

        // Elements outside the current position are set hidden, those inside are not.
        if (element.getTimeline().hasTime(position)) {
            element.setHidden(false);
            hidden = null;
            changes = false;

        } else {
            element.setHidden(true);
            if (element == selectedItem) {
                hidden = (TransformableElement) element;
                changes = true;

            } else {
                hidden = null;
                changes = false;
            }
        }

        // pendingFocus is assigned after selectItem because selectItem clears it.
        if (changes) {
            // The selection is no longer visible; reselect it once it is
            selectItem(null, null);
            pendingFocus = hidden;

        } else if (pendingFocus != null && pendingFocus.getTimeline().hasTime(position)) {
            // Select pending
            selectItem(pendingFocus, pendingFocus.getLinkedElements());

        } else {
            onLayout(true, 0, 0, getWidth(), getHeight());
            invalidate();
        }

        // Every change of a transformable, unlocked element is reported to the activity.
        if (element.isTransformable() && !((TransformableElement) element).isChild()) {
            ((HermesActivity) getContext()).trackElement(element);
        }
    }


    /**
     * Adds the given item, if it doesn't already exist.
     *
     * @param element The item to add.
     *
     * @return {@code true} if the element has been added,
     *         {@code false} otherwise.
     */
    public final boolean addItem(final TransformableElement element) {
        // Null, untransformable and duplicate elements, and elements without a view, are rejected
        // without changes.
        if (element == null || !element.isTransformable() ||
            items.contains(element) || element.getView() == null) {
            return false;
        }

        items.add(element);
        addView(element.getView());
        element.addListener(this);
        visibleItems.add(element);
        rebuildChildViews();
        onLayout(true, 0, 0, getWidth(), getHeight());

        // Locked items are added to the canvas but not reported to the activity.
        if (!element.isChild()) {
            ((HermesActivity) getContext()).trackElement(element);
        }

        return true;
    }


    /**
     * Removes the given item, if it exists.
     *
     * @param element The item to remove.
     * @param layout {@code true} if relayout is needed, false otherwise.
     *
     * @return {@code true} if the element was removed, {@code false}
     *         otherwise.
     */
    public final boolean removeItem(final Element element, final boolean layout) {
        // Deselect first so the selection never refers to a removed item. Any Element given here
        // must be a TransformableElement for this cast.
        if (element != null && element.isTransformable() && ((TransformableElement) element).isSelected()) {
            selectItem(null, null);
        }

        if (element == null || !element.isTransformable() || !items.remove(element)
                || element.getView() == null) {
            return false;
        }

        removeView(element.getView());
        element.removeListener(this);
        visibleItems.remove(element);

        element.release();

        // Callers that lay out afterwards pass false, as selectItem does.
        if (layout) {
            relayout();
        }

        return true;
    }


    /**
     * Zooms into the item.
     *
     * @return {@code true}
     */
    public final boolean zoomToFit() {
        lastInteractionTime = System.currentTimeMillis();

        // Fit, then lay out, then publish, so the activity receives the new origin and zoom.
        fitToView();

        onLayout(true, 0, 0, getWidth(), getHeight());
        invalidate();
        publishViewState();
        return true;
    }


    /**
     * Returns the current zoom factor of the timeline.
     *
     * @return The current zoom factor.
     */
    public final double getZoom() {
        return zoom;
    }


    /**
     * This method is activated when the position of the view changes.  It checks
     * if items that were visible now must be hidden, etc.
     *
     * @param newValue the new position
     */
    @Override
    public final void onCenterChanged(final double newValue) {
        // Position is stored first because the visibility checks and selectItem read it.
        position = newValue;
        boolean changes = false;
        TransformableElement toSelect = null;

        for (TransformableElement it : items) {
            if (it.getTimeline().hasTime(position)) {
                it.setHidden(false);

            } else {
                it.setHidden(true);
                if (it == selectedItem) {
                    changes = true;
                    toSelect = it;
                }
            }
        }

        if (changes) {
            // The selection is no longer visible; reselect it once it is
            selectItem(null, null);
            pendingFocus = toSelect;

        } else if (pendingFocus != null && pendingFocus.getTimeline().hasTime(position)) {
            // Select pending
            selectItem(pendingFocus, pendingFocus.getLinkedElements());

        } else {
            onLayout(true, 0, 0, getWidth(), getHeight());
            invalidate();
        }
    }


    /**
     * Returns the current position of the view.
     *
     * @return The current view position.
     */
    public final PointF getOrigin() {
        // Returns a copy, so callers can't move the canvas through it.
        return new PointF(origin.x, origin.y);
    }


    /**
     * Moves the currently selected item to be above all other items.
     */
    public final void bringSelectedToFront() {
        if (selectedItem == null) {
            return;
        }

        // Iterates a snapshot so items can be modified in the loop. Example: [A, L, S, B], with L
        // locked and S selected, becomes [A, B, L, S].
        TransformableElement[] old = items.toArray(new TransformableElement[0]);

        // Remove and restore
        ArrayList later = new ArrayList();
        for (TransformableElement it : old) {
            // Locked items get put back on top
            if (it.isChild()) {
                items.remove(it);
                later.add(it);

            } else if (it.isSelected()) {
                items.remove(it);
                continue;
            }
        }

        for (TransformableElement it : (ArrayList<TransformableElement>) later) {
            items.add(it);
        }

        items.add(selectedItem);
        rebuildChildViews();
        publishViewState();

        onLayout(true, 0, 0, getWidth(), getHeight());

    }


    /**
     * Moves the currently selected item to be below all other items.
     */
    public final void sendSelectedToBack() {
        if (selectedItem == null) {
            return;
        }

        // Example: [A, L, S, B] becomes [L, S, A, B]. Locked items stay at the bottom, the
        // selection goes just above them, and the rest keep their order.
        TransformableElement[] old = items.toArray(new TransformableElement[0]);

        // Remove and restore
        items.clear();

        ArrayList later = new ArrayList();
        for (TransformableElement it : old) {
            // Locked items go first
            if (it.isChild()) {
                later.add(it);
            }
        }

        for (TransformableElement it : (ArrayList<TransformableElement>) later) {
            items.add(it);
        }

        items.add(selectedItem);

        for (TransformableElement it : old) {
            if (it.isChild() || it.isSelected()) {
                continue;
            }

            items.add(it);
        }

        rebuildChildViews();
        publishViewState();

        onLayout(true, 0, 0, getWidth(), getHeight());
    }


    /**
     * Moves the item after the selected one down to the first selected or locked place, if possible.
     */
    public final void moveSelectedBackward() {
        if (selectedItem == null) {
            return;
        }

        // stop is the index of the first selected or locked item. Example: [A, L, S, B] gives selectedIndex 2
        // and stop 1, so B moves to index 1: [A, B, L, S].
        int selectedIndex = items.indexOf(selectedItem);

        // The selection must not already be last, since the item after it is the one moved.
        if (selectedIndex < 0 || selectedIndex >= items.size() - 1) {
            // Can't go farther
            return;
        }

        int stop = 0;
        for (TransformableElement it : items) {
            if (it.isSelected() || it.isChild()) {
                break;
            }

            ++stop;
        }

        if (stop > selectedIndex) {
            // Locked - Stay put
            return;
        }

        TransformableElement moved = items.remove(selectedIndex + 1);
        items.add(stop, moved);

        rebuildChildViews();
        publishViewState();

        // Go
        onLayout(true, 0, 0, getWidth(), getHeight());
    }


    /**
     * Moves the item below the first selected or locked one up to the selected item's place, if possible.
     */
    public final void moveSelectedForward() {
        if (selectedItem == null) {
            return;
        }

        // Example: [A, B, S, C] gives stop 2 and selectedIndex 2. B is removed, S shifts to 1, and B is
        // reinserted at 2: [A, S, B, C].
        int selectedIndex = items.indexOf(selectedItem);

        if (selectedIndex < 0) {
            // Can't go farther
            return;
        }

        int stop = 0;
        for (TransformableElement it : items) {
            if (it.isSelected() || it.isChild()) {
                break;
            }

            ++stop;
        }

        // A stop of 0 means the first item is already selected or locked, so nothing lies below it
        // to move.
        if (stop == 0) {
            // Full locks
            return;

        } else if (stop > selectedIndex) {
            // Locked - Stay put
            return;
        }

        TransformableElement moved = items.remove(stop - 1);
        items.add(selectedIndex, moved);

        rebuildChildViews();
        publishViewState();

        // Go
        onLayout(true, 0, 0, getWidth(), getHeight());
    }


    /**
     * Relayout if entries change.
     */
    public final void relayout() {
        onLayout(true, 0, 0, getWidth(), getHeight());
    }


    /**
     * Toggles reversal of the timeline.
     *
     * @return {@code true} if the timeline is reversed.
     */
    public final boolean toggleReversed() {
        // Without a selection the flag is left as is. Every selectItem call resets it to false.
        if (selectedItem == null) {
            return reversed;
        }

        reversed = !reversed;
        rebuildChildViews();
        onLayout(true, 0, 0, getWidth(), getHeight());
        return reversed;
    }

    /**
     * Returns whether or not the timeline is reversed.
     *
     * @return {@code true} if the timeline is reversed, {@code false} otherwise.
     */
    public final boolean isReversed() {
        return reversed;
    }


    /**
     * Returns {@code true} if the current selection is at the front of the
     * list.
     *
     * @return {@code true} if the selected item is the last item.
     */
    public final boolean isSelectedAtFront() {
         // The front is the end of items, which is drawn last.
         return selectedItem != null && items.get(items.size() - 1) == selectedItem;
    }


    /**
     * Returns true if an item is selected and the first item is selected or locked.
     */
    public final boolean hasLockedBottom() {
        if (selectedItem == null) {
            return false;
        }

        TransformableElement test = items.get(0);

        return test.isSelected() || test.isChild();
    }


    /**
     * Returns {@code true} if the canvas has a selected item.
     *
     * @return {@code true} if an item is selected.
     */
    public final boolean hasSelection() {
        return selectedItem != null;
    }


    /**
     * Returns the selected item.
     *
     * @return The selected item.
     */
    public final TransformableElement getSelectedItem() {
        return selectedItem;
    }


    /**
     * Positions, scales and fades every element visible at the current position,
     * then lays out the background and overlay views.
     */
    @Override
    protected final void onLayout(final boolean changed, final int left, final int top,
                                  final int right, final int bottom) {
        // Fitting is deferred to layout so that getWidth and getHeight are known.
        if (needsFit) {
            needsFit = false;
            fitToView();
        }

        for (TransformableElement it : items) {
            Timeline timeline = it.getTimeline();

            // Items outside the current position keep their last bounds. They are skipped, not
            // hidden.
            if (!timeline.hasTime(position)) {
                continue;
            }

            // Get the XY at this time
            double time = it.resolveTime(position);
            if (!timeline.hasTime(time)) {
                continue;
            }

            // Scene to screen: subtract the origin, then multiply by zoom. A point (150, 80) with
            // origin (90, 50) and zoom 2 lands at (120, 60).
            PointF atPoint = timeline.getPointAtTime(time);
            atPoint.x -= origin.x;
            atPoint.y -= origin.y;

            double rescale = timeline.getScaleAtTime(time) * zoom;

            atPoint.x = (float) (atPoint.x * zoom);
            atPoint.y = (float) (atPoint.y * zoom);

            // Determine the drawing rectangle, since the center is at the
            // determined point above
            int xOffset = (int) atPoint.x;
            int yOffset = (int) atPoint.y;
            // The size is truncated before scaling, and the box is square and centred on the
            // point. Timeline scale 1.5, zoom 2 and size 40 give 120, so left 60 and top 0 in the
            // example above.
            int width = (int) (rescale * (int) it.getDiagonal());
            int height = width;
            int drawLeft = xOffset - width / 2;
            int drawTop = yOffset - height / 2;

            // Set rotation
            it.setRotation(timeline.getAngleAtTime(time));

            // Show it
            it.getView().layout(drawLeft, drawTop, drawLeft + width, drawTop + height);
        }

        // The backdrop only covers the canvas while something is selected. Otherwise it has zero
        // size.
        if (selectedItem != null) {
            backdropView.layout(0, 0, getWidth(), getHeight());
        } else {
            backdropView.layout(0, 0, 0, 0);
        }

        controlsView.layout(0, 0, getWidth(), getHeight());
        boundsView.layout(0, 0, getWidth(), getHeight());
        stageView.layout(0, 0, getWidth(), getHeight());
    }


    /**
     * Handles touch events.
     *
     * @param event The event that occurred.
     *
     * @return {@code true} if the event was handled, {@code false} otherwise.
     */
    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        boolean handle = gestureDetector.onTouchEvent(event);
        // The scale detector comes first in the || so it sees every event even when the gesture
        // detector has already handled it.
        handle = scaleDetector.onTouchEvent(event) || handle;

        if (handle) {
            return true;
        }

        return super.onTouchEvent(event);
    }


    /**
     * Returns the script writers of all unlocked items in this view
     * that have one.
     *
     * @return The list.
     */
    public final List collectItemData() {
        // Locked items and items without a script writer are skipped.
        ArrayList all = new ArrayList();
        for (TransformableElement it : items) {
            if (it.isChild()) {
                continue;
            }

            ScriptWriter next = it.getScriptWriter();
            if (next != null) {
                all.add(next);
            }
        }

        return all;
    }


    /**
     * Destroys the current canvas view.
     */
    public final void destroy() {
        // After this the detectors and most overlay views are null, so the canvas must not take
        // touches or layout again.
        for (TransformableElement it : items) {
            it.release();
        }

        items.clear();
        visibleItems.clear();
        selectedItem = null;
        pendingFocus = null;
        scaleDetector = null;
        gestureDetector = null;
        boundsView = null;
        stageView = null;
        controlsView = null;
    }
}
// vim: :ts=4:sw=4:expandtab
