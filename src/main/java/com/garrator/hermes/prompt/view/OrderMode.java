package com.garrator.hermes.prompt.view;

/**
 * Represents the ordering modes.
 */
public enum OrderMode {

	/**
	 * Display all elements in order.
	 */
	SHOW_IN_ORDER,

	/**
	 * Push the current element to the bottom of the stack.
	 */
	PUSH_TO_BOTTOM,

	/**
	 * Push the current element down in the stack.
	 */
	PUSH_DOWN,

	/**
	 * Pull the current element up in the stack.
	 */
	PULL_UP,

	/**
	 * Pull the current element to the top of the stack.
	 */
	PULL_TO_TOP
}
