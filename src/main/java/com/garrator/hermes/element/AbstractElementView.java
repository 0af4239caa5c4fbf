/*
 * Base Android view for presentation elements that ties a Timeline model to a TimelineView
 * presenter and passes presenter events on to registered ChangeListeners. When a model is given,
 * the presenter is built from the model's control points, and both the model and this view listen
 * to it. When the presenter reports loaded items, onItemsLoaded notifies every listener. onCleared
 * hands the selection back to the hosting activity, so the view's context must be a HermesActivity
 * or the cast fails.
 */
package com.garrator.hermes.element;

import android.content.Context;
import android.view.View;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.canvas.ItemsListener;
import com.garrator.hermes.prompt.view.TimelineView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractElementView extends View implements Element, ItemsListener
{
	protected int elementType;
	/**
	 * Combines the class name, the creation time in milliseconds and a random number so that
	 * instances get different ids; getLabel returns this value.
	 */
	protected String uniqueId = getClass().getName() + ":" + System.currentTimeMillis() + ":" + Math.random();
	
	private TimelineView presenter; // Timeline presenter
	private Timeline model; // Timeline model
	
	private List listeners = new ArrayList();

	public AbstractElementView(Context context, int elementType, Timeline model)
	{
		super(context);

		this.elementType = elementType;
		this.model = model;
		
		// A null model creates no presenter, so getTimelineView then returns null.
		if (model != null)
		{
			this.presenter = new TimelineView(context, model.getControlPoints(), elementType);
			this.presenter.addListener(model);
			this.presenter.addListener(this);
		}
	}

	
	@Override
	public final void onItemsLoaded(List items)
	{
		notifyListeners();
	}
	
	
	@Override
	public boolean addListener(ChangeListener listener)
	{
		boolean registered = false;
		
		if (listener != null)
		{
			// Returns true only for a listener that was not already registered; a null listener is
			// ignored and gives false.
			registered = !listeners.contains(listener);
			listeners.add(listener);
		}
		
		return registered;
	}

	
	public void notifyListeners()
	{
		Iterator iterator = listeners.iterator();
		
		while (iterator.hasNext())
		{
			ChangeListener listener = (ChangeListener) iterator.next();
			listener.onChange(this);
		}
	}
	
	
	@Override
	public final void onCleared()
	{
		HermesActivity activity = (HermesActivity) getContext();
		
		// Clearing the selected element deselects it; any other element is applied, together with
		// its linked elements when it is transformable.
		if (this == activity.getSelectedElement())
		{
			activity.applyElement(null, null);
		}
		else if (isTransformable())
		{
			activity.applyElement(this, ((TransformableElement) this).getLinkedElements());
		}
		else
		{
			activity.applyElement(this, null);
		}
	}
	
	
	@Override
	public String getLabel()
	{
		return uniqueId;
	}


	@Override
	public boolean removeListener(ChangeListener listener)
	{
		boolean registered = false;
		
		if (listener != null)
		{
			registered = listeners.contains(listener);
			listeners.remove(listener);
		}
		
		return registered;
	}


	@Override
	public Timeline getTimeline()
	{
		return model;
	}


	@Override
	public TimelineView getTimelineView()
	{
		return presenter;
	}
	
	
	public int getElementType()
	{
		return elementType;
	}
}
