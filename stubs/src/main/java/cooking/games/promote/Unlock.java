/*
 * Stand-in for the maker's ad and unlock-purchase library, which can't be had here. It shows no
 * ad, and the unlock purchase is never made: hasUnlocked() always answers false (unpaid).
 */
package cooking.games.promote;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Unlock {

	private static Unlock sharedUnlock;

	private Context context;

	private Unlock(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized Unlock getSharedUnlock(Context context) {
		if (sharedUnlock == null)
			sharedUnlock = new Unlock(context);
		return sharedUnlock;
	}

	public void showAd() {
		Log.i("Unlock", "showAd: this stand-in has no ads to show");
	}

	public boolean hasUnlocked() {
		return false;
	}

	/** tells the player that the item is locked; this stand-in offers no way to unlock it. */
	public void showUnlockPoster() {
		Toast.makeText(context, "This item is locked.", Toast.LENGTH_SHORT).show();
	}
}
