/*
 * A callback that a TouchView calls on each touch-down, passing itself.
 */
package com.lanvenia.sundae.util;

/**
 * Told by a TouchView when it is touched, so that the screen can make it the current item.
 */
public interface TouchItemInterface {

	void setControllPoint(TouchView touchView);
}
