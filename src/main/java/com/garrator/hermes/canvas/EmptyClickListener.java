/*
 * Click listener whose onClick does nothing; it only holds a reference to its host layout.
 */
package com.garrator.hermes.canvas;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
	final PosterLayout host;

	EmptyClickListener(PosterLayout host) {
		this.host = host;
	}

	public void onClick(View view) {
	}
}
