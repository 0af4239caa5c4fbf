/*
 * Builds and lays out a menu overlay of label views grouped into four levels, and only the current
 * level is shown. The constructor adds each view as a child and to one of four lists. Three of
 * those lists have an index-aligned list of visibility checks that are polled at layout time. The
 * level methods change currentLevel, set the activity's overlay flags, call callback.relayout and
 * then relayout, which runs onLayout directly. onLayout hides the other levels' views and packs
 * the visible ones into columns, and columnsWidthFor uses the same row count to report how wide
 * those columns are.
 */
package com.garrator.hermes.canvas;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.prompt.view.TutorialButton;
import com.garrator.hermes.prompt.view.GridToggleButton;
import com.garrator.hermes.prompt.view.DeleteCardButton;
import com.garrator.hermes.prompt.view.DeleteElementButton;
import com.garrator.hermes.prompt.view.AddImageButton;
import com.garrator.hermes.prompt.view.AddVideoButton;
import com.garrator.hermes.prompt.view.AddTextButton;
import com.garrator.hermes.prompt.view.RenameCardButton;
import com.garrator.hermes.prompt.view.SaveAsButton;
import com.garrator.hermes.prompt.view.LabelsToggleButton;
import com.garrator.hermes.prompt.view.RulerToggleButton;
import com.garrator.hermes.prompt.view.UndoButton;
import com.garrator.hermes.prompt.view.EditElementButton;
import com.garrator.hermes.prompt.view.LabelView;
import com.garrator.hermes.prompt.view.ElementsButton;
import com.garrator.hermes.prompt.view.UploadButton;
import com.garrator.hermes.prompt.view.HelpButton;
import com.garrator.hermes.prompt.view.OrderMode;
import com.garrator.hermes.prompt.view.OrderModeView;
import com.garrator.hermes.prompt.view.AboutButton;
import com.garrator.hermes.prompt.view.CardsButton;
import com.garrator.hermes.prompt.view.ResetButton;
import com.garrator.hermes.prompt.view.ShortcutTouchView;
import com.garrator.hermes.prompt.view.StatusIconButton;
import com.garrator.hermes.prompt.view.AddAudioButton;
import com.garrator.hermes.prompt.view.PlayButton;
import com.garrator.hermes.prompt.view.ToolsButton;

import java.util.ArrayList;

public final class MenuLayout extends ViewGroup {

  /**
   * Static and mutable, so one value is shared by every MenuLayout.
   */
  public static float aspectRatio = 1.8f;
  /**
   * ExpandedCheck and CollapsedCheck read this, so changing it through setExpanded flips which
   * system views show on the next layout.
   */
  boolean expanded = false;
  
  /**
   * Raw lists. Each views list holds its level's views in display order, and the matching
   * visibility list holds the check for the view at the same index, so the two must grow together.
   */
  private ArrayList topLevelViews = new ArrayList();
  private ArrayList topLevelVisibility = new ArrayList();

  private ArrayList systemViews = new ArrayList();
  private ArrayList systemVisibility = new ArrayList();

  /**
   * This level has no visibility list, so every element view is shown.
   */
  private ArrayList elementViews = new ArrayList();
  private ArrayList toolViews = new ArrayList();
  private ArrayList toolVisibility = new ArrayList();

  /**
   * Gets relayout whenever the level changes, before this view relayouts itself.
   */
  MenuCallback callback = null;

  /**
   * Chooses which list onLayout and columnsWidthFor work on. It starts at the top level.
   */
  private Level currentLevel = Level.TOP_LEVEL;

  /**
   * Filled lazily by getCachedBounds from the activity's card bounds. Every menu cell has this
   * size.
   */
  private Rect cachedBounds = null;

  public MenuLayout(Context context, MenuCallback callback) {
    super(context);

    this.callback = callback;

    // Each check is created once and shared by all the views that use it. Each one reads state
    // through this layout when it is polled, not now.
    ExpandedCheck expandedCheck = new ExpandedCheck(this);
    CollapsedCheck collapsedCheck = new CollapsedCheck(this);
    ActivityReadyCheck activityReadyCheck = new ActivityReadyCheck(this);
    AlwaysVisibleCheck alwaysVisibleCheck = new AlwaysVisibleCheck(this);
    SelectionCheck selectionCheck = new SelectionCheck(this);
    TransformableSelectionCheck transformableSelectionCheck = new TransformableSelectionCheck(this);

    // The order of adding sets both list order and on-screen order, because onLayout fills columns
    // top to bottom in list order.
    UndoButton undoButton = new UndoButton(context, callback);
    topLevelViews.add(undoButton);
    topLevelVisibility.add(alwaysVisibleCheck);
    this.addView(undoButton);

    ElementsButton elementsButton = new ElementsButton(context, callback);
    topLevelViews.add(elementsButton);
    topLevelVisibility.add(alwaysVisibleCheck);
    this.addView(elementsButton);

    // Shown only while selectionCheck.isVisible() returns true.
    StatusIconButton statusIconButton = new StatusIconButton(context, callback);
    topLevelViews.add(statusIconButton);
    topLevelVisibility.add(selectionCheck);
    this.addView(statusIconButton);

    // Element views get no check and are always laid out when the elements level is current.
    AddTextButton addTextButton = new AddTextButton(this.getContext(), callback);
    elementViews.add(addTextButton);
    this.addView(addTextButton);
    AddImageButton addImageButton = new AddImageButton(this.getContext(), callback);
    elementViews.add(addImageButton);
    this.addView(addImageButton);
    AddAudioButton addAudioButton = new AddAudioButton(this.getContext(), callback);
    elementViews.add(addAudioButton);
    this.addView(addAudioButton);
    AddVideoButton addVideoButton = new AddVideoButton(this.getContext(), callback);
    elementViews.add(addVideoButton);
    this.addView(addVideoButton);

    // System views mix checks: some show only when expanded, the shortcut view only when
    // collapsed, and upload only when the activity is editable.
    ToolsButton toolsButton = new ToolsButton(this.getContext(), callback);
    systemViews.add(toolsButton);
    systemVisibility.add(expandedCheck);
    this.addView(toolsButton);
    ResetButton resetButton = new ResetButton(this.getContext(), callback);
    systemViews.add(resetButton);
    systemVisibility.add(expandedCheck);
    this.addView(resetButton);
    CardsButton cardsButton = new CardsButton(this.getContext(), callback);
    systemViews.add(cardsButton);
    systemVisibility.add(alwaysVisibleCheck);
    this.addView(cardsButton);
    RenameCardButton renameCardButton = new RenameCardButton(this.getContext(), callback);
    systemViews.add(renameCardButton);
    systemVisibility.add(expandedCheck);
    this.addView(renameCardButton);
    SaveAsButton saveAsButton = new SaveAsButton(this.getContext(), callback);
    systemViews.add(saveAsButton);
    systemVisibility.add(expandedCheck);
    this.addView(saveAsButton);
    DeleteCardButton deleteCardButton = new DeleteCardButton(this.getContext(), callback);
    systemViews.add(deleteCardButton);
    systemVisibility.add(alwaysVisibleCheck);
    this.addView(deleteCardButton);
    PlayButton playButton = new PlayButton(this.getContext(), callback);
    systemViews.add(playButton);
    systemVisibility.add(alwaysVisibleCheck);
    this.addView(playButton);
    UploadButton uploadButton = new UploadButton(this.getContext(), callback);
    systemViews.add(uploadButton);
    systemVisibility.add(activityReadyCheck);
    this.addView(uploadButton);
    HelpButton helpButton = new HelpButton(this.getContext(), callback);
    systemViews.add(helpButton);
    systemVisibility.add(alwaysVisibleCheck);
    this.addView(helpButton);
    TutorialButton tutorialButton = new TutorialButton(this.getContext(), callback);
    systemViews.add(tutorialButton);
    systemVisibility.add(alwaysVisibleCheck);
    this.addView(tutorialButton);
    ShortcutTouchView shortcutTouchView = new ShortcutTouchView(this.getContext(), callback);
    systemViews.add(shortcutTouchView);
    systemVisibility.add(collapsedCheck);
    this.addView(shortcutTouchView);
    AboutButton aboutButton = new AboutButton(this.getContext(), callback);
    systemViews.add(aboutButton);
    systemVisibility.add(alwaysVisibleCheck);
    this.addView(aboutButton);

    // Tool views: the ordering modes and the three toggles depend on transformableSelectionCheck,
    // while edit and delete are always shown.
    OrderModeView orderShowInOrder = new OrderModeView(context, callback, OrderMode.SHOW_IN_ORDER);
    toolViews.add(orderShowInOrder);
    toolVisibility.add(transformableSelectionCheck);
    this.addView(orderShowInOrder);
    OrderModeView orderPullToTop = new OrderModeView(context, callback, OrderMode.PULL_TO_TOP);
    toolViews.add(orderPullToTop);
    toolVisibility.add(transformableSelectionCheck);
    this.addView(orderPullToTop);
    OrderModeView orderPullUp = new OrderModeView(context, callback, OrderMode.PULL_UP);
    toolViews.add(orderPullUp);
    toolVisibility.add(transformableSelectionCheck);
    this.addView(orderPullUp);
    OrderModeView orderPushToBottom = new OrderModeView(context, callback, OrderMode.PUSH_TO_BOTTOM);
    toolViews.add(orderPushToBottom);
    toolVisibility.add(transformableSelectionCheck);
    this.addView(orderPushToBottom);
    OrderModeView orderPushDown = new OrderModeView(context, callback, OrderMode.PUSH_DOWN);
    toolViews.add(orderPushDown);
    toolVisibility.add(transformableSelectionCheck);
    this.addView(orderPushDown);
    GridToggleButton gridToggleButton = new GridToggleButton(context, callback);
    toolViews.add(gridToggleButton);
    toolVisibility.add(transformableSelectionCheck);
    this.addView(gridToggleButton);
    LabelsToggleButton labelsToggleButton = new LabelsToggleButton(context, callback);
    toolViews.add(labelsToggleButton);
    toolVisibility.add(transformableSelectionCheck);
    this.addView(labelsToggleButton);
    RulerToggleButton rulerToggleButton = new RulerToggleButton(context, callback);
    toolViews.add(rulerToggleButton);
    toolVisibility.add(transformableSelectionCheck);
    this.addView(rulerToggleButton);
    EditElementButton editElementButton = new EditElementButton(context, callback);
    toolViews.add(editElementButton);
    toolVisibility.add(alwaysVisibleCheck);
    this.addView(editElementButton);
    DeleteElementButton deleteElementButton = new DeleteElementButton(context, callback);
    toolViews.add(deleteElementButton);
    toolVisibility.add(alwaysVisibleCheck);
    this.addView(deleteElementButton);

    // Semi-transparent black behind the menu cells.
    this.setBackgroundColor(0xAA000000);
  }

  // Width needed to show the visible views of the current level in columns that fit the given height.
  public final int columnsWidthFor(int availableHeight) {
    // Returns 0 when the level has no view list.
    int width = 0;

    // Same level-to-list choice as onLayout, so the width matches what onLayout places.
    ArrayList label = null;
    ArrayList visibility = null;
    switch(currentLevel) {
      case TOP_LEVEL:
        label = topLevelViews;
        visibility = topLevelVisibility;
        break;
      case SYSTEM:
        label = systemViews;
        visibility = systemVisibility;
        break;
      case ELEMENTS:
        label = elementViews;
        visibility = null;
        break;
      case TOOLS:
        label = toolViews;
        visibility = toolVisibility;
        break;
    }
    
    if(label != null) {
      Rect bounds = getCachedBounds();
      // This is a copy from getCachedBounds. An empty Rect gives width and height 0, so rows falls
      // back to 1 and the result is just the 12 px of padding.
      int textWidth = bounds.width();
      int textHeight = bounds.height();

      VisibilityCondition[] conditions =
          visibility == null ? null :
          (VisibilityCondition[]) visibility.toArray(new VisibilityCondition[0]);

      int countForSplit;
      if(conditions == null) {
        countForSplit = label.size();
      } else {
        int i;
        int tmpHeight = 0;

        // Counts views whose check is non-null and returns true. A null check counts as hidden
        // here.
        for(i = 0; i < visibility.size(); i++) {
          if(conditions[i] != null && conditions[i].isVisible()) {
            tmpHeight += 1;
          }
        }

        countForSplit = tmpHeight;
      }

      // The available height, less 2 px padding top and bottom. Example: availableHeight 100
      // and card height 20 give 96 / 20 = 4 rows. When the card is taller than the space, or has
      // no height yet, rows is forced to at least 1.
      int hSize = availableHeight - 2 - 2;
      int rows = textHeight > 0 ? hSize / textHeight : 0;
      if(rows <= 0) {
        rows = 1;
      }

      // countForSplit / rows is integer division done before widening, so cols is whole, and a
      // remainder adds one partial column. Example: 10 visible views and 4 rows give cols 2 with
      // remainder 2, so 3 columns; with card width 50 the width is 3 * 50 + 6 + 6 = 162.
      double cols = countForSplit / rows;
      width = (int) ((countForSplit % rows > 0 ? cols + 1.0 : cols) * textWidth + 6.0 + 6.0);
    }

    return width;
  }
  
  /**
   * Switches to the elements level, whose views are all shown without checks.
   */
  public final void showElements() {
    // The overlay flags are set, and the callback notified, only when entering this level. Repeat
    // calls just relayout.
    if(currentLevel != Level.ELEMENTS) {
      currentLevel = Level.ELEMENTS;

      ((HermesActivity) this.getContext()).setOverlayExpanded(true);
      ((HermesActivity) this.getContext()).setSystemOverlayExpanded(false);

      callback.relayout();
    }

    this.relayout();
  }

  public final void setExpanded(boolean expand) {
    // Changes only the flag read by ExpandedCheck and CollapsedCheck. The level stays the same and
    // the callback is not notified.
    this.expanded = expand;
    this.relayout();
  }

  /**
   * Flips between the system level and the top level; from the tools level it also goes to system.
   * Unlike showElements, the callback relayout runs on every call.
   */
  public final void toggleSystem() {
    if(currentLevel != Level.SYSTEM) {
      // The elements overlay flag is cleared only when coming straight from the elements level.
      if(currentLevel == Level.ELEMENTS) {
        ((HermesActivity) this.getContext()).setOverlayExpanded(false);
      }

      currentLevel = Level.SYSTEM;

      ((HermesActivity) this.getContext()).setSystemOverlayExpanded(true);
    } else {
      currentLevel = Level.TOP_LEVEL;

      ((HermesActivity) this.getContext()).setSystemOverlayExpanded(false);
    }

    callback.relayout();
    this.relayout();
  }

  /**
   * Enters the tools level with both overlay flags cleared. Repeat calls leave the flags alone and
   * only relayout.
   */
  public final void showTools() {
    if(currentLevel != Level.TOOLS) {
      currentLevel = Level.TOOLS;
      ((HermesActivity) this.getContext()).setOverlayExpanded(false);
      ((HermesActivity) this.getContext()).setSystemOverlayExpanded(false);

      callback.relayout();
    }

    this.relayout();
  }

  /**
   * Runs onLayout directly with this view's own size, so no layout pass is requested, and
   * invalidate then asks for a redraw. With left and top 0, onLayout's available height is
   * getHeight().
   */
  public final void relayout() {
    this.onLayout(true, 0, 0, this.getWidth(), this.getHeight());
    this.invalidate();
  }

  /**
   * Returns true when already at the top level, where it only relayouts. Otherwise it moves to the
   * top level, relayouts the callback and this view, clears both overlay flags, and returns false.
   */
  public final boolean goUp() {
    boolean top;

    if(currentLevel == Level.TOP_LEVEL) {
      top = true;
      this.relayout();
    } else {
      currentLevel = Level.TOP_LEVEL;
      top = false;
      callback.relayout();
      this.relayout();
      ((HermesActivity) this.getContext()).setOverlayExpanded(false);
      ((HermesActivity) this.getContext()).setSystemOverlayExpanded(false);
    }

    return top;
  }

  public final boolean isTopLevel() {
    return currentLevel == Level.TOP_LEVEL;
  }

  /**
   * Returns the same result as goUp, but at the top level it does nothing, not even a relayout.
   */
  public final boolean closeToTopLevel() {
    boolean closed;

    switch(currentLevel) {
      case TOP_LEVEL:
        closed = true;
        break;
      case SYSTEM:
      case ELEMENTS:
      case TOOLS:
        // Leaving any other level clears both overlay flags and relayouts both the callback and
        // this view.
        currentLevel = Level.TOP_LEVEL;
        ((HermesActivity) this.getContext()).setOverlayExpanded(false);
        ((HermesActivity) this.getContext()).setSystemOverlayExpanded(false);

        callback.relayout();
        this.relayout();
      // The non-top cases fall through to here, so they also return false.
      default:
        closed = false;
        break;
    }

    return closed;
  }
  
  /**
   * The first non-null card bounds are kept for the life of this view, and a null result is asked
   * for again on the next call. Callers get a copy, or an empty Rect while none is known, so
   * changing the result cannot change the cache.
   */
  public final Rect getCachedBounds() {
    if(cachedBounds == null) {
      cachedBounds = ((HermesActivity) this.getContext()).getCardBounds();
    }
    return cachedBounds != null ? new Rect(cachedBounds) : new Rect();
  }

  /**
   * Calls clear on every view of every level, skipping null entries, then empties the four view
   * lists and the top-level and system check lists. After this, onLayout places nothing.
   */
  public final void clearAll() {
    for(LabelView v : (ArrayList<LabelView>) this.topLevelViews) {
      if(v != null) {
        v.clear();
      }
    }
    this.topLevelViews.clear();

    for(LabelView v : (ArrayList<LabelView>) this.systemViews) {
      if(v != null) {
        v.clear();
      }
    }
    this.systemViews.clear();

    for(LabelView v : (ArrayList<LabelView>) this.elementViews) {
      if(v != null) {
        v.clear();
      }
    }
    this.elementViews.clear();

    for(LabelView v : (ArrayList<LabelView>) this.toolViews) {
      if(v != null) {
        v.clear();
      }
    }
    this.toolViews.clear();

    this.topLevelVisibility.clear();
    this.systemVisibility.clear();
  }

  @Override
  protected final void onLayout(boolean changed, int l, int t, int r, int b) {
    // Hides the three other levels' views with a zero-size box at the origin, then positions the
    // current level's views. Each list is cast to LabelView here, so every entry must be a
    // LabelView.
    ArrayList label = null;
    ArrayList visibility = null;
    switch(currentLevel) {
      case TOP_LEVEL:
        label = topLevelViews;
        visibility = topLevelVisibility;

        for(LabelView v : (ArrayList<LabelView>) this.systemViews) {
          v.layout(0, 0, 0, 0);
        }
        for(LabelView v : (ArrayList<LabelView>) this.elementViews) {
          v.layout(0, 0, 0, 0);
        }
        for(LabelView v : (ArrayList<LabelView>) this.toolViews) {
          v.layout(0, 0, 0, 0);
        }
        break;
      case SYSTEM:
        label = systemViews;
        visibility = systemVisibility;

        for(LabelView v : (ArrayList<LabelView>) this.topLevelViews) {
          v.layout(0, 0, 0, 0);
        }
        for(LabelView v : (ArrayList<LabelView>) this.elementViews) {
          v.layout(0, 0, 0, 0);
        }
        for(LabelView v : (ArrayList<LabelView>) this.toolViews) {
          v.layout(0, 0, 0, 0);
        }
        break;
      case ELEMENTS:
        label = elementViews;

        for(LabelView v : (ArrayList<LabelView>) this.topLevelViews) {
          v.layout(0, 0, 0, 0);
        }
        for(LabelView v : (ArrayList<LabelView>) this.systemViews) {
          v.layout(0, 0, 0, 0);
        }
        for(LabelView v : (ArrayList<LabelView>) this.toolViews) {
          v.layout(0, 0, 0, 0);
        }
        break;
      case TOOLS:
        label = toolViews;
        visibility = toolVisibility;

        for(LabelView v : (ArrayList<LabelView>) this.topLevelViews) {
          v.layout(0, 0, 0, 0);
        }
        for(LabelView v : (ArrayList<LabelView>) this.systemViews) {
          v.layout(0, 0, 0, 0);
        }
        for(LabelView v : (ArrayList<LabelView>) this.elementViews) {
          v.layout(0, 0, 0, 0);
        }
        break;
    }

    if(label != null) {
      Rect bounds = getCachedBounds();

      int textWidth = bounds.width();
      int textHeight = bounds.height();

      // b - t is the available height; relayout passes 0 and getHeight().
      int n = b - t;
      // Columns step by the card width and rows by the card height, with no gap between cells.
      // padX and padY match the 6 and 2 px margins in columnsWidthFor.
      int hSize = textWidth;
      int vSize = textHeight;

      int padX = 6;
      int padY = 2;
      int posX = padX;
      int posY = padY;

      VisibilityCondition[] conditions =
          visibility == null ? null :
          (VisibilityCondition[]) visibility.toArray(new VisibilityCondition[0]);

      // Fill columns top to bottom, starting a new column when the next view would not fit.
      int i = 0;
      for(LabelView v : (ArrayList<LabelView>) label) {
        // conditions[i] is the check at the same index as the view. A null conditions array means
        // the elements level, where every view is placed.
        if(conditions == null || conditions[i].isVisible()) {
          v.layout(posX, posY, posX + textWidth, posY + textHeight);
          posY += vSize;

          // Wrap when the next card plus bottom padding would overflow. Example: height 100 and
          // card 20 give y = 2, 22, 42, 62, then a new column, so 4 rows, the same as
          // columnsWidthFor.
          if(posY + vSize + padY > n) {
            posY = padY;
            posX += hSize;
          }
        } else {
          // Hidden views get the zero box, so they take no cell and the next visible view moves up
          // into this slot.
          v.layout(0, 0, 0, 0);
        }
        // i advances for hidden views too, which keeps it aligned with the checks list.
        i++;
      }

      // Use the smallest positive text size for all views.
      float newSize;
      // 1000 marks that no view reported a positive size, and then text sizes are left as they
      // are. Example: measured sizes 14, 0 and 12 give 12 for every view. Hidden views of the
      // level are measured and resized too.
      float tmpSize = 1000.0f;
      for(LabelView v : (ArrayList<LabelView>) label) {
        float cachedTextSize = v.measureText();
        if(cachedTextSize > 0.0 && cachedTextSize < tmpSize) {
          tmpSize = cachedTextSize;
        }
      }

      newSize = tmpSize;

      if(newSize < 1000.0f) {
        for(LabelView v : (ArrayList<LabelView>) label) {
          v.setTextSize(newSize);
        }
      }
    }
  }

}
