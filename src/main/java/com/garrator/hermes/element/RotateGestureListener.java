/*
 * Turns rotation gestures on a BaseElement into rotation of its Timeline, acting only when the
 * gesture focus lies inside the element.
 */
package com.garrator.hermes.element;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.gesture.RotationGesture;
import com.garrator.hermes.gesture.SimpleRotateListener;

final class RotateGestureListener extends SimpleRotateListener
{
	final BaseElement view;
	
	RotateGestureListener(BaseElement view)
	{
		this.view = view;
	}

	
	@Override
	public boolean onRotate(RotationGesture detector)
	{
		HermesActivity host = (HermesActivity) view.getContext();
		// Rotation is refused unless the host reports an active selection.
		boolean handled = host.isSelectionActive();

		if (handled && view.containsPoint((int) detector.getFocusX(), (int) detector.getFocusY()))
		{
			double rotation = detector.getRotation();
			double now = host.getPanel().midpoint();
			double time = view.resolveTime(now);
			
			// When the host can undo, rotateBy is used without a time; otherwise the rotation is
			// applied at the time resolved from the panel midpoint.
			if (host.canUndo())
			{
				view.getTimeline().rotateBy(rotation);
			}
			else
			{
				view.getTimeline().rotateAt(time, rotation);
			}
			// Listeners are notified before the view refreshes its transform.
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
	public boolean onRotateBegin(RotationGesture detector)
	{
		boolean handled = false;
		
		if (view.containsPoint((int) detector.getFocusX(), (int) detector.getFocusY()))
		{
			super.onRotateBegin(detector);
			handled = true;
		}
		
		return handled;
	}
}
