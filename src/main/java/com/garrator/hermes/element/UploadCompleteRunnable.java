package com.garrator.hermes.element;

final class UploadCompleteRunnable implements Runnable
{
	final UploadRunnable2 runnable;
	
	UploadCompleteRunnable(UploadRunnable2 runnable)
	{
		this.runnable = runnable;
	}

	@Override
	public void run()
	{
		runnable.element.onClicked();
		runnable.finishable.finish();
	}
}
