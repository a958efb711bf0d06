// Stand-in for afinal's Displayer (no registry serves afinal): only what this app uses.
package net.tsz.afinal.bitmap.display;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import android.graphics.Bitmap;
import android.view.View;

/** Puts a loaded image on its view, or shows that loading failed (bitmap is then null). */
public interface Displayer {

	void loadCompletedisplay(View imageView, Bitmap bitmap, BitmapDisplayConfig config);

	void loadFailDisplay(View imageView, Bitmap bitmap);
}
