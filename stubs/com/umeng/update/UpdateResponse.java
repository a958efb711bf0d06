// Stand-in for the Umeng update SDK (not rebuilt here): only what this app calls.
package com.umeng.update;

/** A newer version's details (there never is one here). */
public class UpdateResponse {
}
