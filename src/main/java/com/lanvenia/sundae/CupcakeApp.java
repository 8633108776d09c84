package com.lanvenia.sundae;

import android.app.Application;

/**
 * The application. It holds the state that the screens share.
 */
public class CupcakeApp extends Application {

	/** true while the music and button sounds are on; the sound button flips it. */
	public boolean hasSound = true;
}
