package com.garrator.hermes.canvas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.garrator.hermes.BoolIds;
import com.garrator.hermes.ButtonIds;
import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.GetFxDriverActivity;
import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.export.ListConsumer;
import com.garrator.hermes.export.PostcardHtml;
import com.garrator.hermes.geom.CoordinateSource;
import com.garrator.hermes.geom.Midpoint;
import com.garrator.hermes.geom.MidpointProvider;
import com.garrator.hermes.geom.Point;
import com.garrator.hermes.rules.Rule;
import com.garrator.hermes.rules.ScriptWriter;
import com.garrator.hermes.transfer.PausableTransfer;
import com.garrator.hermes.transfer.Uploader;
import com.garrator.hermes.element.AudioElement;
import com.garrator.hermes.element.Element;
import com.garrator.hermes.element.ImageElement;
import com.garrator.hermes.element.TextElement;
import com.garrator.hermes.element.TransformableElement;
import com.garrator.hermes.element.VideoElement;
import com.garrator.hermes.prompt.view.PromptTemplateView;
import com.garrator.hermes.prompt.view.TextEditorHost;
import com.garrator.inapppurchasing.InAppPurchasingState;
import com.garrator.mprcdFxDriver.FxDriverUser;
import com.garrator.mprcdFxDriver.StreamerConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Contains the individual view panels that make up the complete display. */
public final class MenuCallback extends ViewGroup implements TextEditorHost, CenterChangeListener {

	/** The strip of elements that are not on the canvas. */
	private CarouselLayout pageStrip = null;
	
	/** The canvas where the transformable elements reside. */
	private CanvasView pageCanvas = null;
	
	/** Receives touch input and notifies its center listeners. */
	private TimelineLayout gestureLayer = null;
	
	/** Presents the menu of buttons and other controls. */
	private MenuLayout controlsLayer =  null;
	
	/** Extra space at the bottom for interface panels. */
	private int panelOffset = this.baseHeight;
	
	/** An optional FxDriver prompt panel. */
	private PromptTemplateView fxDriverPanel = null;
	
	/** Covers the whole view while dimmed. */
	private OverlayButton overlayLayer = null;
	
	/** True to show the overlay layer. */
	private boolean dimmed = false;
	
	/** When true, no FxDriver export is started. */
	private boolean suspended = false;
	
	/** Shows a message on the messaging layer and progress spinner. */
	private LoadingOverlayView messageLayer = null;
	
	/** The active loading states; the message layer shows while any is set. */
	private TreeSet activeStates = new TreeSet();
	
	/** Points out the menu and explains options. */
	private PosterLayout hintLayer = null;
	
	/** True to show the menu hints. */
	private boolean hintEnabled = true;
	
	/** A list of options that will appear if the canvas is tapped. */
	private PanelListView menuLayer = null;
	
	/** True to allow the menu pop-up. */
	private boolean menuEnabled = true;
	
	/** False while the menu layer is handling the current touch. */
	private boolean touchIntercepted = true;
	
	/** Ignores the next touch event. */
	private boolean skipNextTouch = true;
	
	/** True to prevent user touches on the canvas and strip. */
	private boolean frozen = false;
	
	/** True if the user has opted to see the alignment grid. */
	private boolean gridVisible = true;
	
	/** True if the user has opted to see the alignment ruler labels. */
	private boolean labelsVisible = false;
	
	/** True if the user has opted to see the ruler markings. */
	private boolean rulerVisible = true;
	
	/** True when an export waits to run on the next resume. */
	private static boolean pendingFxDriver = false;
	
	/** The initial panel offset, taken from the gesture layer. */
	private int baseHeight;
	
	/** Create each of the panels as subviews. */
	public MenuCallback(Context context) {
		// Children are added bottom to top, so each later layer draws over the earlier ones and
		// the menu layer ends up on top.
		super(context);

		pageCanvas = new CanvasView(context);
		addView(pageCanvas);
		
		pageStrip = new CarouselLayout(context);
		addView(pageStrip);
		
		gestureLayer = new TimelineLayout(context);
		// The panelOffset field initializer ran while baseHeight was still 0, so both are set here
		// from the gesture layer.
		baseHeight = gestureLayer.getCardWidth();
		panelOffset = baseHeight;
		
		gestureLayer.addCenterListener(pageCanvas);
		gestureLayer.addCenterListener(pageStrip);
		// Registering this view makes every center change scroll the controls up and lay the
		// panels out again.
		gestureLayer.addCenterListener(this);
				
		addView(gestureLayer);

		controlsLayer = new MenuLayout(context, this);
		addView(controlsLayer);

		overlayLayer = new OverlayButton(context, this);
		addView(overlayLayer);
		
		messageLayer = new LoadingOverlayView(context, this);
		addView(messageLayer);
		
		hintLayer = new PostcardMenu(context, this);
		addView(hintLayer);
		
		menuLayer = new PanelListView(context, this);
		addView(menuLayer);

	}
		
	/** Returns the maximum number of distinct names. */
	public static int getMaxNameCount() {
		// Used by isNameTaken as the limit on distinct names, so raising it allows more names
		// before a label is refused.
		return 4;
	}
	
	/** Returns true if the selected item is at the front. */
	public final boolean isSelectedAtFront() {
		return pageCanvas.isSelectedAtFront();
	}
	
	/** Returns true if a canvas item is selected. */
	public final boolean hasSelection() {
		return pageCanvas.hasSelection();
	}
	
	/** Returns true if the canvas is reversed. */
	public final boolean isReversed() {
		return pageCanvas.isReversed();
	}
	
	/** Returns true if the canvas bottom is locked. */
	public final boolean hasLockedBottom() {
		return pageCanvas.hasLockedBottom();
	}
	
	/** Returns the selected canvas item, or null if there is none. */
	public final TransformableElement getActivePage() {
		return pageCanvas.getSelectedItem();
	}
	
	/** Returns the selected strip item. */
	public final Element getStripSelection() {
		return pageStrip.getSelected();
	}
	
	/** Returns the selected canvas item (if any) or the selected strip item. */
	public final Element getCurrentPage() {
		// A canvas selection takes precedence; the strip selection is returned only when nothing
		// on the canvas is selected.
		Element px = pageCanvas.getSelectedItem();
		return px == null ? pageStrip.getSelected() : px;
	}

	/** Redraws the canvas item images. */
	public final void refreshPages() {
		pageCanvas.relayout();
	}
	
	/** Scales the view back to fill the whole canvas. */
	public final void resetView() {
		pageCanvas.requestFit();
	}
	
	/** Positions each of the subviews. */
	public final void relayout() {
		this.onLayout(true, 0, 0, this.getWidth(), this.getHeight());
		this.invalidate();
	}

	/** Release memory used by the canvas elements. */
	public final void release() {
		// After this the canvas, strip, gesture and controls fields are null, so methods that use
		// them must not be called again.
		pageCanvas.destroy();
		pageCanvas = null;
		pageStrip.clearItems();
		pageStrip = null;
		gestureLayer.release();
		gestureLayer = null;
		controlsLayer.clearAll();
		controlsLayer = null;
		if (fxDriverPanel != null) {
			fxDriverPanel.clearPrompts();
			fxDriverPanel = null;
		}
		hintLayer.release();
	}
	
	/** Returns the canvas bounds as they appear on screen. */
	public final Rect getViewBounds() {
		return pageCanvas.boundsView.getCropRect();
	}
	
	/** Returns the coordinates of the canvas origin. */
	public final PointF getViewOrigin() {
		return pageCanvas.getOrigin();
	}

	/** Clears the playback state and runs a deferred export. */
	public final void resume() {
		suspended = false;
		// suspended is cleared first because startFxDriverExport does nothing while it is set.
		removeState(LoadState.PLAYBACK, true);
		
		// Run the export that was put off earlier.
		if (pendingFxDriver) {
			// pendingFxDriver is static, so an export deferred by one instance runs on the next
			// resume of any instance.
			startFxDriverExport();
			pendingFxDriver = false;
		}
	}

	/** Returns true if an export waits to run on the next resume. */
	public final boolean hasPendingExport() {
		return pendingFxDriver;
	}

	/** Returns true while frozen: a drag, pinch or twist then changes the element's whole path
	 * instead of the keyframe at the current time. */
	public final boolean canUndo() {
		return isFrozen();
	}

	/** Returns true if an FxDriver panel is present. */
	public final boolean canRedo() {
		return hasFxDriverPanel();
	}

	/** Resets the gesture layer after an element's timeline was changed by an edit. */
	public final void undo() {
		resetGestures();
	}

	/** Scrolls the controls to the top. */
	public final void redo() {
		refreshControls();
	}

	/** Returns true if the FxDriver panel is present and locked. */
	public final boolean isFxDriverReady() {
		if (fxDriverPanel != null) {
			return fxDriverPanel.isLocked();
		}
		return false;
	}
	
	/** Returns true if an FxDriver panel is present. */
	public final boolean hasFxDriverPanel() {
		return fxDriverPanel != null;
	}
	
	/** Returns true if the user has opted to show the alignment grid. */
	public final boolean isGridVisible() {
		return gridVisible;
	}

	/** Toggle the layout grid off and on again. Returns the new state. */
	public final boolean toggleGrid() {
		gridVisible = !gridVisible;
		relayout();
		return gridVisible;
	}

	/** Returns true if the ruler labels are visible. */
	public final boolean isLabelsVisible() {
		return labelsVisible;
	}

	/** Toggle ruler labels. Ruler markings or labels
	must stay on. Returns the new state. */
	public final boolean toggleLabels() {
		labelsVisible = !labelsVisible;
		// Keeps the rule that labels or markings stay visible: hiding labels while markings are
		// off turns the markings back on.
		if (!labelsVisible && !rulerVisible)
			rulerVisible = true;
		relayout();
		return labelsVisible;
	}

	/** Returns true if the ruler markings are visible. */
	public final boolean isRulerVisible() {
		return rulerVisible;
	}

	/** Toggle the markings off and on again. Ruler markings or labels
	must stay on. Returns the new state. */
	public final boolean toggleRuler() {
		rulerVisible = !rulerVisible;
		// Same rule as toggleLabels: hiding markings while labels are off turns the labels back
		// on.
		if (!labelsVisible && !rulerVisible)
			labelsVisible = true;
		relayout();
		return rulerVisible;
	}
	
	/** Returns the current height of the panel area below the canvas. */ 
	public final int getPanelOffset() {
		return panelOffset;
	}
	
	/** Returns the activity's icon typeface. */
	public final Typeface getTypeface() {
		return ((HermesActivity) getContext()).getIconTypeface();
	}
	
	/** Applies the canvas transformation to the indicated point
	to estimate its location on the postcard. */
	public final PointF screenToPage(float x, float y) {
		
		// Skip the strip, which is on top in portrait and on the left otherwise.
		boolean portrait = getHeight() > getWidth();

		// The fixed 58 px strip offset is removed only while the strip shows an item.
		if (pageStrip.hasShownItems())
			if (portrait)
				y -= 58;
			else
				x -= 58;

		// Get the canvas top-left corner and scale.
		PointF origin = pageCanvas.getOrigin();
		double scale = pageCanvas.getZoom();

		// Estimate the actual position on the postcard.
		x = origin.x + (float) (x / scale);
		// Example: origin (10, 20), zoom 2, landscape with the strip shown and x = 100 gives x =
		// 10 + (100 - 58) / 2 = 31.
		y = origin.y + (float) (y / scale);
		
		return new PointF(x, y);
	}
	
	/** Returns the canvas item at the given position, or null if none found. */ 
	public final TransformableElement getElementAt(double x, double y) {
		return pageCanvas.itemAt(x, y);
	}
	
	/** Passes the given value to the gesture layer. */
	public final void panTo(double value) {
		gestureLayer.panTo(value);
	}
	
	/** Sets the visible bounds of the viewport. */
	public final void setViewport(double x1, double y1, double x2, double y2) {
		gestureLayer.restore(x1, y1, x2, y2);
	}
	
	/** Sets a new target offset for the expanding panel menu. */
	public final void setPanelOffset(int offset) {
		
		// Get the bounds of the bottom menu panel.
		Rect r = controlsLayer.getCachedBounds();
		
		// Calculate the maximum amount of panelOffset.
		int h = fxDriverPanel != null ? r.width() : 0;
		// Example: height 800, controls 100 px tall and no FxDriver panel gives a limit of 700, so
		// an offset of 900 becomes 700.
		int limit = getHeight() - r.height() - h;
		
		// Enforce the limit.
		panelOffset = offset > limit && this.getHeight() > 0 ?
				limit : offset;
		
		this.controlsLayer.goUp();
		invalidate();
		// The invalidate runs before the layout here, while relayout does it the other way round.
		onLayout(true, 0, 0, this.getWidth(), this.getHeight());
	}	
	
	/** Fits the canvas to the given size. */
	public final void scrollTo(int x, int y) {
		pageCanvas.fitToSize(x, y);
	}
	
	/** Sets the canvas origin and scale.  */
	public final void restoreViewState(PointF p, double s) {
		pageCanvas.restoreViewState(p, s);
	}
	
	/** Sets the canvas bounds. */
	public final void setViewBounds(Rect b) {
		pageCanvas.boundsView.setCropRect(b);
	}

	/** Loads every canvas and strip element through the given output. */
	public final void drawAll(Uploader output, PausableTransfer interrupt) {
		
		// The transfer stays paused while every element loads, canvas items first and then strip
		// items.
		interrupt.pause();
		
		for (TransformableElement px : pageCanvas.items)
			px.upload(output, interrupt);

		for (Element px : (List<Element>) pageStrip.items)
			px.upload(output, interrupt);
		
		interrupt.resume();
	}
	
	/** Removes the indicated element from the canvas or strip. */
	public final void removePage(Element px) {

		// Keep the name for the FxDriver panel.
		String elementName = px.getLabel();
		
		CanvasView target = pageCanvas;

		// Remove its center listener.
		TimelineLayout source = gestureLayer;
		CenterChangeListener controller = px.getController();
		
		// Only a non-null controller is removed from the gesture layer's listeners.
		if (controller != null)
			source.centerListeners.remove(controller);
		
		// isTransformable picks the container the same way addPage does: transformable elements live
		// on the canvas and the rest in the strip.
		if (px.isTransformable())
			target.removeItem(px, true);
		else
			pageStrip.removeItem(px);

		source.removeItem(px.getTimelineView());
		
		// Update the fx driver render prompt.
		if (fxDriverPanel != null) {
			fxDriverPanel.removePrompt(elementName);
		}

		((HermesActivity) getContext()).postcardState.removeElement(px);
		
		((HermesActivity) getContext()).setStyleState(fxDriverPanel);
		
		px.release();
	}
	
	/** Adds the given item to the layout view. */
	public final void addPage(Element px) {
		
		// Register its center listener.
		TimelineLayout source = gestureLayer;
		CenterChangeListener controller = px.getController();
		
		// The controller is registered before the element is placed, so it follows center changes
		// from the start.
		source.addCenterListener(controller);
		
		// Add it to the canvas or the strip.
		if (px.isTransformable())
			pageCanvas.addItem((TransformableElement) px);
		else
			pageStrip.addItem(px);
		source.addItem(px.getTimelineView());
	}
	
	/** Activates the given view state. */
	public final void addState(LoadState state, boolean isForward) {
		// The set ignores duplicates, so adding a state that is already active changes nothing.
		synchronized (activeStates) {
			if (!activeStates.contains(state))
				activeStates.add(state);
		}
		
		if (isForward)
			relayout();
	}
	
	/** Sets the menu options to whether the full version
	has been verified. */
	public final void onPurchaseStateChanged(InAppPurchasingState state) {
		// A null state is treated as not purchased and collapses the controls.
		if (state != null && state.isFullVersionPurchased())
			controlsLayer.setExpanded(true);
		else
			controlsLayer.setExpanded(false);
	}
	
	/** Assigns a new item to the selection and redraws. */
	public final void setActivePage(Element px, Element[] linked) {

		// The selection is exclusive: selecting on one side always clears the selection on the
		// other.
		if (px == null) {
			pageCanvas.selectItem(null, null);
			pageStrip.selectItem(null);
		} else if (px.isTransformable()) {
			// linked must be a TransformableElement array, or this cast fails.
			pageCanvas.selectItem((TransformableElement) px, (TransformableElement[]) linked);
			pageStrip.selectItem(null);
		} else if (!px.isTransformable()) {
			pageStrip.selectItem(px);
			pageCanvas.selectItem(null, null);
		}
		
		controlsLayer.goUp();
		controlsLayer.relayout();
	}
	
	/** Lays out again after a text change. */
	@Override
	public final void setText(String text) {
		onLayout(true, 0, 0, this.getWidth(), this.getHeight());
		pageCanvas.relayout();
	}
	
	/** Sends the current canvas state as a postcard. */
	public final void exportPages(String accountName, Uploader output,
			PausableTransfer interrupt, ListConsumer success) {

		interrupt.pause();
		
		Resources resources = getContext().getResources();
		int smallWidth = resources.getInteger(ButtonIds.secondaryId);
		int smallHeight = resources.getInteger(ButtonIds.primaryId);
		
		// Create the root postcard script.
		PostcardHtml script = new PostcardHtml(getViewBounds().width(),
				getViewBounds().height(), smallWidth, smallHeight);
		
		// Collect the elements of the canvas and the strip.
		ArrayList<com.garrator.hermes.export.ScriptWriter> pages = new ArrayList<com.garrator.hermes.export.ScriptWriter>();
		
		// Canvas items go into the script before strip items.
		pages.addAll(pageCanvas.collectItemData());
		
		pages.addAll(pageStrip.collectModels());

		// Include them in the script.
		for (com.garrator.hermes.export.ScriptWriter item : pages)
			script.addElement(item);

		script.sendPostcard(accountName, output, interrupt,
				(HermesActivity) getContext(), success);
		
		interrupt.resume();
	}
	
	/** Lays out again after a font change. */
	@Override
	public final void setFont(String text, String fontFamily, int style, float size, int color){
		onLayout(true, 0, 0, this.getWidth(), this.getHeight());
		pageCanvas.relayout();
	}
	
	/** Uses the given data to create the canvas elements and
	 * applies the selection. */
	public final void restorePages(HashMap xmlMap, HashMap elementOrder, String activeName, 
			Element[] chosen, String[] active, Context context) {
		
		Element selected = null;

		// Collect the data in key order.
		Set keys = elementOrder.keySet();
		// Keys are sorted ascending, so elements are added in key order; for example keys {3, 1,
		// 2} are added as 1, 2, 3.
		Integer[] sortedKeys = (new TreeSet<Integer>(keys)).toArray(new Integer[0]);
		
		for (Integer i : sortedKeys) {
		
			String name = (String) elementOrder.get(i);
			String xml = (String) xmlMap.get(name);

			// Create the corresponding canvas elements.
			Element px = ImageElement.create(xml, context);
			if (px == null) {
				px = TextElement.fromXml(xml, context);
				if (px == null) {
					px = VideoElement.create(xml, context);
					if (px == null) {
						px = AudioElement.create(xml, context);
					}
				}
			}

			if (px != null) {
				addPage(px);
				
				if (activeName != null && name.equals(activeName))
					selected = px;
				
				// chosen must be at least as long as active; each slot gets the element whose name
				// matches that entry.
				for (int j=0; j<active.length; j++)
					if (active[j] != null && name.equals(active[j]))
						chosen[j] = px;
			}
		}
		
		// Apply the selection.
		if (selected != null) {
			if (selected.isTransformable())
				((HermesActivity) getContext()).applyElement(selected, ((TransformableElement) selected).getLinkedElements());
			else
				((HermesActivity) getContext()).applyElement(selected, null);
		}
	}
	
	/** Updates the internal dim flag. */
	public final void setDimmed(boolean state) {
		dimmed = state;
	}

	/** Fills the menu layer with the rows for the indicated mode.
	 * @param insert True if the insert option should be displayed.
	 * @param publish True if the publish option should be displayed. */
	public final void showMenu(boolean insert, boolean publish) {

		// Specify the message rows.
		Context context = menuLayer.getContext();

		boolean purchased = HermesActivity.isFullVersion();
		ArrayList lines = new ArrayList();
		Resources resources = context.getResources();
		
		// Those who have not purchased the full version see two rows.
		if (!purchased) {
			
			if (insert) {
				// The primary row is created hidden and passed to the visible insert row.
				TapMessageView primaryLine = new TapMessageView(menuLayer, context, 
						resources.getString(StringIds.optionPrimary), null);
				primaryLine.setVisible(false);
				TapMessageView optionLine = new TapMessageView(menuLayer, context, 
						resources.getString(StringIds.optionInsert), primaryLine);
				optionLine.setVisible(true);
				lines.add(optionLine);
				lines.add(primaryLine);

			} else if (publish) {
				TapMessageView primaryLine = new TapMessageView(menuLayer, context, 
						resources.getString(StringIds.optionPrimary), null);
				primaryLine.setVisible(false);
				TapMessageView optionLine = new TapMessageView(menuLayer, context, 
						resources.getString(StringIds.optionPublish), primaryLine);
				optionLine.setVisible(true);
				lines.add(optionLine);
				lines.add(primaryLine);
			}
		} else if (publish) {
			TapMessageView primaryLine = new TapMessageView(menuLayer, context, 
					resources.getString(StringIds.optionPrimary), null);
			primaryLine.setVisible(true);
			lines.add(primaryLine);
		}
		
		menuLayer.setRows(lines);
	}

	/** Passes a raw motion event to the gesture layer. */
	public final boolean handleTouch(MotionEvent movement) {
		return gestureLayer.handleScale(movement);
	}

	/** Passes a scroll event to the gesture layer. */
	public final boolean handleScroll(MotionEvent movement, MotionEvent press,
			float x, float y) {
		return gestureLayer.handleScroll(movement, press, x, y);
	}
	
	/** Returns true if adding the given name would make more than four
	distinct names among the elements. The selected element's own name
	on the canvas is not counted.
	@return True if the limit is exceeded and false if not. */
	public final boolean isNameTaken(String label, Element selected) {
		
		String[] v1, v2;
		
		// Collect the file names of the other canvas items.
		HashSet<String> used = new HashSet<String>();
		for (TransformableElement item : pageCanvas.items) {
			String name = item.getLocalPath();
			if (name != null && item != selected)
				used.add(name);
		}
		v1 = used.toArray(new String[0]);
		v2 = pageStrip.getOtherNames(selected);
		
		// Generate the combined list.
		HashSet<String> st = new HashSet<String>();
		
		for (String ax : v1)
			st.add(ax);
		for (String ax : v2)
			st.add(ax);
		
		// A null label never exceeds the limit. Example: other names {a, b, c, d} with label "e"
		// gives 5 and returns true; label "a" gives 4 and returns false.
		if (label != null) {
			st.add(label);
			
			// Do not allow more than four names.
			if (st.size() > getMaxNameCount())
				return true;
		}
		
		return false;
	}
	
	/** Returns the element with the given label, searching the canvas first. */
	public final Element findPageByName(String name) {
		
		Element res = null;
		
		// Search the canvas first.
		if (name != null) {
			// Each searched item must have a non-null label, since equals is called on it.
			for (TransformableElement item : pageCanvas.items) {
				if (item.getLabel().equals(name)) {
					res = item;
					break;
				}
			}
		}
		
		// On both sides the first match wins, and a canvas match is returned before the strip is
		// searched.
		if (res == null && name != null) {
			for (Element item : (List<Element>) pageStrip.items) {
				if (item.getLabel().equals(name))
					return item;
			}
		}
		
		return res;
	}
	
	/** No label is provided here. */
	@Override
	public final String getLabel() {
		return null;
	}

	/** Deactivates the given view state.
	 * @param relayout Set to true to lay out the subviews again. */
	public final void removeState(LoadState state, boolean relayout) {
		activeStates.remove(state);
		if (relayout)
			relayout();
	}
	
	/** Fills the menu layer with the start option. */
	public final void showStartMenu() {
		// Specify the message rows.
		Context context = menuLayer.getContext();

		boolean pro = HermesActivity.isFullVersion();
		ArrayList lines = new ArrayList();
		Resources resources = context.getResources();

		// The full version gets an empty menu.
		if (!pro) {
			TapMessageView line = new TapMessageView(menuLayer, context, 
					resources.getString(StringIds.optionStart), null);
			line.setVisible(true);
			lines.add(line);
		}
		
		menuLayer.setRows(lines);
	}

	/** Updates the internal display. Scrolls the menu to the top. */
	@Override
	public final void onCenterChanged(double period) {
		controlsLayer.goUp();
		onLayout(true, 0, 0, this.getWidth(), this.getHeight());
		this.invalidate();
	}
	
	/** Creates the FxDriver panel from the given data.
	 * @param postcardJson The data for the panel. */
	public final void setFxDriverSession(String postcardJson) {
		
		// parse may return null, in which case no panel is added and the layout behaves as if
		// there were none.
		fxDriverPanel = PromptTemplateView.parse(getContext(),
				this, postcardJson);
		
		if (fxDriverPanel != null)
			addView(fxDriverPanel, 4);
		
		((HermesActivity) getContext()).setStyleState(fxDriverPanel);
	}
	
	/** Toggles the controls and redraws. */
	public final void toggleSystem() {
		controlsLayer.toggleSystem();
		invalidate();
	}
	
	/** Asks the activity to open the postcard type picker. */
	public final void openPostcardTypePicker() {
		((HermesActivity) getContext()).openPostcardTypePicker();
	}
	
	/** Asks the activity to load the previous postcard. */
	public final void loadPreviousPostcard() {
		((HermesActivity) getContext()).loadPreviousPostcard();
	}
	
	/** Asks the activity to load the next postcard. */
	public final void loadNextPostcard() {
		((HermesActivity) getContext()).loadNextPostcard();
	}
	
	/** Sends the current script to the FxDriver application for playback.
	 * @return True if the request was sent. */
	public final boolean startFxDriverExport() {

		boolean sent = false;
		
		if (!suspended) {
			
			// Show the loading layer.
			addState(LoadState.PLAYBACK, true);

			HermesActivity context = (HermesActivity) getContext();
			
			boolean online = context.getResources().getBoolean(BoolIds.adsEnabled);
			
			// With ads enabled and an ad due, only pendingFxDriver is set, and the export runs
			// from resume.
			if (online && context.shouldShowAd()) {
				// Run the export on the next resume.
				pendingFxDriver = true;
			} else {
			
				// Open the FxDriver app if it is installed; otherwise offer to get it.
				FxDriverUser fxUser = new FxDriverUser(context);
				
				// Collect the rules of the top-level canvas items and the strip.
				ScriptWriter props = new ScriptWriter();
				ArrayList<Rule> pages = new ArrayList<Rule>();
				
				for (TransformableElement element : pageCanvas.items)
					if (!element.isChild()) {
						Rule rule = element.getRule();
						if (rule != null)
							pages.add(rule);
					}
				
				for (Rule rule : pages)
					props.addPart(rule);
	
				for (Rule rule : (List<Rule>) pageStrip.collectData())
					props.addPart(rule);
				
				// Use the canvas bounds and the display size.
				Rect target = pageCanvas.boundsView.getCropRect();
				
				Display disp = context.getDefaultDisplay();
				// Portrait unless the canvas bounds exist and the display is wider than tall; null
				// bounds also give a 1 by 1 canvas ratio below.
				boolean portraitOrientation = (target != null && 
						disp.getWidth() > disp.getHeight()) ? false : true;

				props.setAspectRatios(
						target != null ? target.width() : 1,
						target != null ? target.height() : 1,
						disp.getWidth(),
						disp.getHeight());
				
				// Save the new data to an external file (Download folder).
				String filename = null;
				File downloads = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS);
				// The file goes into the public Downloads folder, which is created first if
				// needed.
				File params = new File(downloads, "FxDriverMetadata");
				
				try {

					downloads.mkdirs();
					FileOutputStream output = new FileOutputStream(params);
					props.writeScript(output);
					output.close();
					
					// Send the file path.
					filename = params.getAbsolutePath();
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// Without the written file there is nothing for the player to play.
				if (filename == null) {
					removeState(LoadState.PLAYBACK, true);
					context.showToast("The card could not be saved for the player!");
					return sent;
				}
				
				String[] workerKeys = props.agentKeys();
				String[] queryArgs = props.agentValues();
				
				// The player is used only when it is installed with version code 11 or higher;
				// otherwise the get-app screen is opened.
				if (fxUser.isInstalled() && fxUser.getVersionCode() >= 11) {
					fxUser.finishActivity();

					FxDriverUser.isAvailable();
					
					fxUser.useAutoCompletion();
					
					// queryArgs must be at least as long as workerKeys; a null key array gives an
					// empty map.
					StreamerConfig[] queryMap = new StreamerConfig[workerKeys == null ? 0 : workerKeys.length];
					
					for (int i=0; i<queryMap.length; i++)
						queryMap[i] = StreamerConfig.create(workerKeys[i], queryArgs[i]);
					
					StreamerConfig[] envMap = new StreamerConfig[0];
					
					fxUser.setClockRateNormal();
					
					if (fxUser.getVersionCode() >= 11) {
						if (portraitOrientation) {
							// 1 is passed for portrait and 0 for landscape.
							fxUser.setScreenOrientation(1);
						} else {
							fxUser.setScreenOrientation(0);
						}
					}

					fxUser.playMedia("FxRequest1", filename, envMap);
					sent = true;
					
				} else {
					
					Intent intent = new Intent();
					intent.setClass(this.getContext(), GetFxDriverActivity.class);
					((Activity) this.getContext()).startActivityForResult(intent, 8);
					
				}
			}
		}
		
		return sent;
	}
	
	/** Scrolls the controls to the top. */
	public final void refreshControls() {
		controlsLayer.goUp();
	}
	
	/** Hides the hint layer.  */
	public final void disableHints() {
		hintEnabled = false;
	}

	/** Allows the menu layer to show. */
	public final void enableMenu() {
		menuEnabled = true;
	}
	
	/** Shows the control elements and redraws. */
	public final void showElements() {
		controlsLayer.showElements();
		invalidate();
	}
	
	public final boolean closeToTopLevel() {
		return controlsLayer.closeToTopLevel();
	}
	
	/** Shows the tools and redraws. */
	public final void showTools() {
		controlsLayer.showTools();
		invalidate();
	}
	
	/** Suspends or resumes screen manipulation and redraws. Returns the new state. */
	public final boolean toggleFrozen() {
		frozen = !frozen;
		invalidate();
		return frozen;
	}

	/** Removes the overlay when its button is pressed. */
	public final void onButtonPressed() {
		setDimmed(false);
		relayout();
	}

	/** Returns true if screen manipulation is suspended. */
	public final boolean isFrozen() {
		return this.frozen;
	}
	
	/** Passes the initial panel offset to the activity. */
	public final void openPanel() {
		((HermesActivity) getContext()).setPanelOffset(baseHeight);
	}
	
	/** Resets the gesture layer. */
	public final void resetGestures() {
		gestureLayer.resetView();
	}
	
	/** Returns the timeline's visible time range: its start as x, its end as y. */
	public final CoordinateSource getViewport() {
		TimelineLayout source = gestureLayer;
		return new Point(source.getRangeStart(), source.getRangeEnd());
	}
	
	/** Fits the canvas and returns its result. */
	public final boolean zoomToFit() {
		return this.pageCanvas.zoomToFit();
	}
	
	/** Returns the current scale of the canvas. */
	public final double getZoom() {
		return pageCanvas.getZoom();
	}
	
	/** Returns the viewport position as a Midpoint object. */
	public final MidpointProvider getViewportInfo() {
		TimelineLayout source = gestureLayer;
		return new Midpoint(source.getRangeStart(), source.getRangeEnd());
	}
	
	/** Brings the selected item to the front. */
	public final void bringSelectedToFront() {
		pageCanvas.bringSelectedToFront();
	}
	
	/** Sends the selected item to the back. */
	public final void sendSelectedToBack() {
		pageCanvas.sendSelectedToBack();
	}
	
	/** Moves the selected item one step back. */
	public final void moveSelectedBackward() {
		pageCanvas.moveSelectedBackward();
	}
	
	/** Moves the selected item one step forward. */
	public final void moveSelectedForward() {
		pageCanvas.moveSelectedForward();
	}
	
	/** Inverts the canvas state. */
	public final boolean toggleReversed() {
		return pageCanvas.toggleReversed();
	}

	/** Intercepts touches that the menu layer handles. */
	@Override
	public final boolean onInterceptTouchEvent (MotionEvent movement) {
		
		// Every event goes to the menu layer first, before any child sees it.
		TouchResult output = new TouchResult();
		menuLayer.dispatchTouch(movement, output);
		
		boolean intercept = true;
		
		if (output.isHandled()) {
			touchIntercepted = false;
			// Once the menu handles an event, later events come to onTouchEvent, and skipNextTouch
			// stops the event already dispatched here from being sent to the menu again.
			skipNextTouch = true;
		} else {
			touchIntercepted = true;
			// Returning false lets the child views receive the event.
			super.onInterceptTouchEvent(movement);
			intercept = false;
		}
		
		return intercept;
	}
	
	/** Reformats the layout, giving the canvas and strip the remaining space. */
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {

		int width = this.getWidth();
		int height = this.getHeight();
		boolean portrait = height > width;

		// The icon is decoded on every layout only for its width, which serves as the bar height;
		// it falls back to 48 when it cannot be decoded.
		Bitmap image = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.panelIcon);
		int iconHeight = image == null ? 48 : image.getWidth();
		
		if (image != null)
			image.recycle();

		// Stretch the controls if configured to do so.
		boolean expandPanel = getContext().getResources().getBoolean(BoolIds.expandPanel);

		// Keep the panel offset within the space left by the controls row
		// and the FxDriver panel.
		int panelSpace = height - controlsLayer.getCachedBounds().height();
		if (fxDriverPanel != null)
			panelSpace -= iconHeight;
		// Example: height 800, controls 100 px tall and a 48 px FxDriver row give 652, so an
		// offset of 700 shrinks to 652; a space of zero or less leaves the offset as it is.
		if (panelOffset > panelSpace && panelSpace > 0)
			panelOffset = panelSpace;
		
		// The FxDriver panel takes the bottom row unless it is expanded.
		int timelineTop = height - panelOffset;
		int contentBottom, timelineBottom;

		// A non-expanded FxDriver panel takes a bottom row of iconHeight, so the gesture layer and
		// canvas end above it.
		if (fxDriverPanel != null && !expandPanel) {
			timelineTop -= iconHeight;
			timelineBottom = height - iconHeight;
			contentBottom = height - iconHeight;
		} else {
			contentBottom = height;
			timelineBottom = height;
		}
			
		gestureLayer.layout(0, timelineTop, width, timelineBottom);
		
		int canvasBottom = contentBottom - panelOffset;
		
		if (controlsLayer.isTopLevel()) {
			int rowWidth = controlsLayer.columnsWidthFor(timelineTop);
			controlsLayer.layout(width - rowWidth, 0, width, timelineTop);
		} else {
			int bottom = height - (fxDriverPanel != null ? iconHeight : 0);
			int rowWidth = controlsLayer.columnsWidthFor(bottom);
			controlsLayer.layout(width - rowWidth, 0, width, bottom);
		}
		
		// Example: with a 48 px icon, widescreen means a width of at least 480 px.
		boolean widescreen = width >= 10 * iconHeight;

		boolean stripHorizontal = false;
		boolean stripVertical = false;
		int canvasLeft = 0;
		int canvasTop = 0;
		
		// The strip shows only while an item of it is shown and the activity is not editing; a
		// zero rectangle hides it.
		if (pageStrip.hasShownItems() && !((HermesActivity) getContext()).isEditing()) {
			if (portrait) {
				// The strip runs along the top.
				pageStrip.layout(0, 0, width, iconHeight);
				stripHorizontal = true;
				canvasTop = iconHeight;
			} else {
				// The strip runs down the left side, below the FxDriver
				// panel on narrow screens.
				int stripTop = fxDriverPanel != null && !widescreen ? iconHeight : 0;
				pageStrip.layout(0, stripTop, iconHeight, canvasBottom);
				canvasLeft = iconHeight;
				stripVertical = true;
			}
		} else {
			pageStrip.layout(0, 0, 0, 0);
		}
		
		pageCanvas.layout(canvasLeft, canvasTop, width, canvasBottom);
		
		if (fxDriverPanel != null) {

			if (expandPanel) {
				int adUnitWidth;
				int adLeft;
				int iconVerticalOffset;

				if (portrait) {
					if (widescreen && !stripHorizontal) {
						adUnitWidth = width - 2 * iconHeight;
						if (pageCanvas.hasSelection())
							adUnitWidth -= iconHeight;
						adLeft = 0;
						iconVerticalOffset = 0;
					} else {
						adUnitWidth = width;
						adLeft = 0;
						iconVerticalOffset = iconHeight;
					}
				} else {
					// Example: width 600, icon 48, a selection and a vertical strip on a wide
					// screen gives 600 - 96 - 48 - 48 = 408 px, starting at 48.
					adUnitWidth = width - 2 * iconHeight;
					if (pageCanvas.hasSelection())
						adUnitWidth -= iconHeight;
					if (widescreen && stripVertical) {
						adUnitWidth -= iconHeight;
						adLeft = iconHeight;
					} else {
						adLeft = 0;
					}
					iconVerticalOffset = 0;
				}
				
				fxDriverPanel.layout(adLeft, iconVerticalOffset,
						adLeft + adUnitWidth, iconVerticalOffset + iconHeight);
				
			} else {
				fxDriverPanel.layout(0, height - iconHeight, width, height);
			}
		}
		
		boolean showOverlay = dimmed;

		if (showOverlay) {
			overlayLayer.layout(0, 0, width, height);
		} else {
			overlayLayer.layout(0, 0, 0, 0);
		}

		// The message layer and its spinner show while any load state is active.
		if (!activeStates.isEmpty()) {
			messageLayer.layout(0, 0, width, height);
			messageLayer.spinner.setVisibility(VISIBLE);
		} else {
			messageLayer.layout(0, 0, 0, 0);
			messageLayer.spinner.setVisibility(GONE);
		}

		// Show the hint box if enabled.
		if (hintEnabled && !showOverlay && activeStates.isEmpty())
			hintLayer.layout(0, 0, width, height);
		else
			hintLayer.layout(0, 0, 0, 0);
		
		// The menu layer is the top layer: its message rows show over the overlay, the hints and
		// the editor.
		if (menuEnabled && activeStates.isEmpty())
			menuLayer.layout(0, 0, width, height);
		else
			menuLayer.layout(0, 0, 0, 0);
	}
	
	/** Passes touches to the menu layer unless the next one is skipped. */
	@Override
	public final boolean onTouchEvent(MotionEvent movement) {
		
		if (skipNextTouch) {
			// Handle the following touches again.
			skipNextTouch = false;
		} else if (!touchIntercepted) {

			// Pass the event to the menu layer.
			TouchResult output = new TouchResult();
			menuLayer.dispatchTouch(movement, output);
			
			if (output.isHandled()) {
				touchIntercepted = false;
			} else {
				touchIntercepted = true;
			}
		}
		
		// Always true, so this view keeps receiving the rest of every gesture.
		return true;
	}
}
