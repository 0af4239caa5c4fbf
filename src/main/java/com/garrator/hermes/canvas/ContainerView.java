/*
 * Abstract ViewGroup whose onLayout does nothing, so children stay unpositioned unless a subclass
 * overrides it.
 */
package com.garrator.hermes.canvas;

import android.content.Context;
import android.view.ViewGroup;

public abstract class ContainerView extends ViewGroup {


  public ContainerView(Context context) {
    super(context);

  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

  }
}
