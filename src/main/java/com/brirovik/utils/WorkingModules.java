package com.brirovik.utils;

/**
 * <h>WorkingModules</h>
 * <p>
 * Common setup steps for a screen
 */
public interface WorkingModules {


	/**
	 *
	 * <h>initialization</h>
	 *
	 * initializing view
	 */
	void initialization();

	/**
	 *
	 * <h>fontSet</h>
	 *
	 * set the fonts
	 */
	void fontSet();

}
