/*
 * Scales an element's timeline by pinch: a gesture begins only when its focus lies inside the
 * element, and each step applies only while the activity has a selection active, then notifies
 * listeners and refreshes the transform.
 */
package com.garrator.hermes.element;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.gesture.ScaleGesture;
import com.garrator.hermes.gesture.SimpleScaleListener;

final class ScaleGestureListener extends SimpleScaleListener
{
	final BaseElement view;
	
	ScaleGestureListener(BaseElement view)
	{
		this.view = view;
	}

	
	@Override
	public boolean onScale(ScaleGesture detector)
	{
		HermesActivity host = (HermesActivity) view.getContext();
		boolean handled = host.isSelectionActive();

		if (handled && view.containsPoint((int) detector.getFocusX(), (int) detector.getFocusY()))
		{
			float scaleFactor = detector.getScaleFactor();
			double now = host.getPanel().midpoint();
			double time = view.resolveTime(now);
			
			// When canUndo is true the timeline scales as a whole; otherwise it scales about the
			// time resolved from the panel midpoint.
			if (host.canUndo())
			{
				view.getTimeline().scaleBy(scaleFactor);
			}
			else
			{
				view.getTimeline().scaleAt(time, scaleFactor);
			}
			view.notifyListeners();
			view.refreshTransform();
		}
		else
		{
			handled = false;
		}
		
		return handled;
	}
	
	
	@Override
	public boolean onScaleBegin(ScaleGesture detector)
	{
		boolean handled = false;
		
		if (view.containsPoint((int) detector.getFocusX(), (int) detector.getFocusY()))
		{
			super.onScaleBegin(detector);
			handled = true;
		}
		
		return handled;
	}
}
