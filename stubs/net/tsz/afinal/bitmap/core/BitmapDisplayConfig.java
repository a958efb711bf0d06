// Stand-in for afinal's BitmapDisplayConfig (no registry serves afinal): only what this app uses.
package net.tsz.afinal.bitmap.core;

/** The settings one image was shown with, handed to a Displayer. */
public class BitmapDisplayConfig {
}
