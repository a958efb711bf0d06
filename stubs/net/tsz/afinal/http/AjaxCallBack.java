// Stand-in for afinal's AjaxCallBack (no registry serves afinal): only what this app calls.
package net.tsz.afinal.http;

/** What FinalHttp reports on the main thread; override the steps you need. */
public abstract class AjaxCallBack<T> {

	/** count is the whole length (-1 if unknown), current the bytes received so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status, or 0 when no answer came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
