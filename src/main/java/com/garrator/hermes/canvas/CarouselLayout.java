package com.garrator.hermes.canvas;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.element.ChangeListener;
import com.garrator.hermes.element.Element;
import com.garrator.hermes.export.ScriptWriter;
import com.garrator.hermes.rules.Rule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Layout for the postcard pane items: contains a background view for layering under the
 * selected item and all child View-s for the postcard pane items.  Carousel's Layout algorithm
 * adjusts the positions of its layout items based on a <i>pageIndex</i> field that acts as an
 * index into the position of the first item on the currently visible 'page' of the carousel.
 */
public final class CarouselLayout extends ContainerView implements ChangeListener, CenterChangeListener {

	/** All model items to be displayed in the carousel. */
	List items = new ArrayList();
	
	/** The last center position reported to the carousel */
	double centerPosition = 0.0f;
	
	/** The current index of the first visible element for the carousel page */
	double pageIndex = 0.0f;

	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;

		// The detector sees every event first. The listener's onDown returns true, so a down event
		// counts as handled and the rest of the gesture keeps arriving here. Once clearItems has
		// dropped the detector, touches go to the view itself.
		handled = gestureDetector != null && gestureDetector.onTouchEvent(event);
		if (handled) {
			return handled;
		}
		return super.onTouchEvent(event);
	}

	/** The currently selected item for full-window display */
	private Element selected = null;
	
	/** The selected item that was hidden by a center change; selected again once it is shown */
	private Element pendingSelection = null;
	
	/** The background view for selection item - shown behind the selected item */
	private View backgroundView = null;
	
	/**
	 * A gesture that allows you to advance or backup the carousel by pages
	 */
	private GestureDetector gestureDetector;

	/**
	 * Checks whether any item in the carousel is currently shown.
	 * 
	 * @return <i>true</i> if at least one item in the carousel is not hidden.
	 */
	public final boolean hasShownItems() {
		// Returns false for an empty carousel.
		for(Iterator iter = items.iterator(); iter.hasNext(); ) {
			Element item = (Element) iter.next();
			if (!item.isHiddenInStrip()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Retrieves the item selected for final display as the postcard card.
	 * 
	 * @return The item currently selected for top display in the postcard.
	 */
	public final Element getSelected() {
		return selected;
	}
	
	/**
	 * Sets the item that be shown full screen in the carousel on top of the others.
	 * Selecting the item that is already selected clears the selection.
	 * 
	 * @param selection The item to show as the selected item - null to show all items
	 */
	public final void selectItem(final Element selection) {
		// Nothing happens when there is no selection and none is requested.
		if (selected != null || selection != null) {
			Element newSelection = null;
			// Selecting the current item again toggles it off.
			if (selected == selection) {
				newSelection = null;
			} else {
				newSelection = selection;
			}
			// An explicit selection replaces any selection waiting to reappear after a center
			// change.
			pendingSelection = null;
			selected = newSelection;
			// Children are rebuilt before the layout so the new selection's view is stacked on
			// top.
			rebuildChildren();
			onLayout(true, 0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * Constructor that takes on argument - the Context (of the parent Activity).
	 */
	public CarouselLayout(Context context) {
		super(context);
		// 0xFFCCCCFF
		setBackgroundColor(-3355393);
		gestureDetector = new GestureDetector(getContext(), new CarouselGestureListener(this));
		backgroundView = new BackgroundView(this, context);
		addView(backgroundView);
	}
	
	/**
	 * Rebuild the children views of this collection.  This method must be called 
	 * any time a child is added, removed, or selected from the collection.
	 */
	private final void rebuildChildren() {
		// Later children draw over earlier ones. With no selection the background sits at the
		// bottom. With a selection it covers every other item, and only the selected view is above
		// it.
		removeAllViews();
		if (selected == null) {
			addView(backgroundView);
			for(Iterator iter = items.iterator(); iter.hasNext(); ) {
				Element item = (Element) iter.next();
				addView(item.getView());
			}		
		} else {
			for(Iterator iter = items.iterator(); iter.hasNext(); ) {
				Element item = (Element) iter.next();
				if (item != selected) {
					addView(item.getView());
				}
			}		
			addView(backgroundView);
			addView(selected.getView());
		}
	}
	
	/**
	 * Cause the layout container to invalidate and lay out its contents again.
	 */
	private final void relayout() {
		invalidate();
		onLayout(true, 0, 0, getWidth(), getHeight());
	}
	
	/**
	 * Clear the collection, release existing items, take their views off and drop the gesture
	 * detector.
	 */
	public final void clearItems() {
		for(Iterator iter = items.iterator(); iter.hasNext(); ) {
			Element item = (Element) iter.next();
			item.release();
		}
		items.clear();
		selected = null;
		pendingSelection = null;
		gestureDetector = null;
		rebuildChildren();
	}
	
	/**
	 * Adds an element into the carousel item collection and renders immediately based on
	 * the position (either horizontal or vertical) on the carousel.
	 * 
	 * @param element The element to add to the carousel.  Cannot be null, released or already in carousel and needs a view.
	 * @return <i>true</i> if the element was successfully added.
	 */
	public final boolean addItem(final Element element) {
		boolean added = true;
		// A rejected element leaves the carousel unchanged and gets no change listener.
		if (element == null
				|| element.isReleased()
					|| items.contains(element)
						|| element.getView() == null) {
			added = false;
		} else {
			items.add(element);
			addView(element.getView());
			// From here on the element reports its changes through onChange.
			element.addListener(this);
			rebuildChildren();
			onLayout(true, 0, 0, getWidth(), getHeight());
			((HermesActivity) getContext()).trackElement(element);
		}
		return added;
	}
	
	/**
	 * Removes an element from the carousel item collection and re-renders immediately.
	 * 
	 * @param element The element to remove from the carousel - cannot be null and must be in carousel.
	 * @return <i>true</i> if the element was successfully removed (not null and is found in collection).
	 */
	public final boolean removeItem(final Element element) {
		boolean removed = false;
		// Selection references are dropped before the membership check, so a matching element
		// clears them even if it is not in the carousel.
		if (element == selected) {
			selected = null;
		}
		if (element == pendingSelection) {
			pendingSelection = null;
		}
		if (element != null
				&& items.remove(element)
					&& element.getView() != null) {
			removed = true;
			// The removed element is released here, so the caller should not use it again.
			removeView(element.getView());
			element.release();
			relayout();
		}
		return removed;
	}

	/**
	 * Collects the rules of the carousel items.
	 * 
	 * @return The non-null Rule objects of the carousel items.
	 */
	public final List collectData() {
		List result = new ArrayList();
		for(Iterator iter = items.iterator(); iter.hasNext(); ) {
			Element item = (Element) iter.next();
			Rule rule = item.getRule();
			if (rule != null) {
				result.add(rule);
			}
		
		}
		return result;
	}
	
	/**
	 * Collects the ScriptWriters of the carousel items.
	 * 
	 * @return The non-null ScriptWriter objects of the carousel items.
	 */
	public final List collectModels() {
		List result = new ArrayList();
		for(Iterator iter = items.iterator(); iter.hasNext(); ) {
			Element item = (Element) iter.next();
			ScriptWriter model = item.getScriptWriter();
			if (model != null) {
				result.add(model);
			}
		
		}
		return result;
	}
	
	/**
	 * Returns a list of unique names already taken for use on other items.
	 * @param ignoredItem Specify item to ignore name when finding names (null means get entire list)
	 * @return A sorted array of all item names, ignoring duplicates and null names.
	 */
	public final String[] getOtherNames(final Element ignoredItem) {
		// The TreeSet keeps names sorted in natural String order and stores each name once.
		TreeSet set = new TreeSet();
		for (Iterator iter = items.iterator(); iter.hasNext(); ) {
			Element item = (Element) iter.next();
			String name = item.getLocalPath();
			// The ignored item is matched by identity, not by equals.
			if (name != null 
					&& item != ignoredItem) {
				set.add(name);
			}
		}
		return (String[]) set.toArray(new String[] {});
	}
	
	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected final void onLayout(final boolean changed,
				final int l,
				final int t,
				final int r,
				final int b) {
		// Layout the carousel elements one page-sized square after another
		boolean isLandscape = (r > b); 
		// Pages are squares whose side is the shorter dimension. For example, 800x480 gives
		// 480-pixel pages laid along the 800-pixel width.
		int pageWidth = ((isLandscape)? b - t : r - l);
		int posx = 0;
		int posy = 0;
		int sizex = pageWidth;
		int sizey = pageWidth;
		int index = 0;
		// The index also advances for skipped items, so pageIndex counts positions in items, not
		// visible items.
		for (Iterator iter = items.iterator(); iter.hasNext(); index++) {
			Element item = (Element) iter.next();
			if (item.isReleased() 
					|| item.isHiddenInStrip() 
					|| item.getView() == null) {
				continue;
			}
			if (index < pageIndex) {
				// Items before the current page are moved off screen
				item.getView().layout(-pageWidth, -pageWidth, 0, 0);
			} else {
				// layout takes right and bottom edges, so sizex and sizey are edges, not sizes.
				// Each visible item gets a pageWidth square next to the previous one.
				item.getView().layout(posx, posy, sizex, sizey);
				if (isLandscape) {
					// In landscape mode carousel is horizontal
					sizex += pageWidth;
					posx += pageWidth;
				} else {
					// In portrait mode carousel is vertical
					sizey += pageWidth;
					posy += pageWidth;
				}
			}
		}
		// The background fills the carousel only while something is selected. Otherwise it is
		// collapsed to zero size.
		if (selected != null) {
			backgroundView.layout(0, 0, getWidth(), getHeight());
		} else {
			backgroundView.layout(0, 0, 0, 0);
		}
	}

	/**
	 * Called when an item changes: updates its hidden state for the current center position
	 * and lays out the carousel again.
	 */
	@Override
	public final void onChange(final Element item) {

		// Visibility depends only on whether the item's range holds the last reported center.
		if (item.getTimeline().hasTime(centerPosition)) {
			item.setHidden(false);
		} else {
			item.setHidden(true);
		}
		
		((HermesActivity) getContext()).trackElement(item);
		
		((HermesActivity) getContext()).refreshView();

		relayout();
	}

	/**
	 * Called when the center position changes: hides the items whose range does not contain
	 * the new center.  A hidden selection is cleared and selected again once it is shown.
	 * 
	 * @param c The new center position
	 */
	@Override
	public final void onCenterChanged(final double c) {
		// The center is stored first so that onChange and the pending check below use the new
		// value.
		centerPosition = c;
		Element selectedReset = null;
		boolean selectionHidden = false;
		for (Iterator iter = items.iterator(); iter.hasNext(); ) {
			Element item = (Element) iter.next();
			if (item.getTimeline().hasTime(c)) {
				item.setHidden(false);
			} else {
				item.setHidden(true);
				// Only a selected item that becomes hidden forces a selection reset.
				if (item == selected) {
					selectionHidden = true;
					selectedReset = item;
				}
			}
		}
		if (selectionHidden) {
			// selectItem clears pendingSelection, so the hidden item has to be stored after this
			// call.
			selectItem(null);
			pendingSelection = selectedReset;
		}	else if (pendingSelection != null
				&& pendingSelection.getTimeline().hasTime(centerPosition)) {
			selectItem(pendingSelection);
		} else {
			// The selection is unchanged, but hidden flags may have changed, so the layout runs
			// again.
			onLayout(true, 0, 0, getWidth(), getHeight());
			invalidate();
		}
	}
	
}
