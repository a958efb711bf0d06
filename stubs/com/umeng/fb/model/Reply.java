// Stand-in for the Umeng feedback SDK (not rebuilt here): only what this app calls.
package com.umeng.fb.model;

/** One message of a feedback conversation. */
public class Reply {

    private final String content;
    private final long createdAt;

    public Reply(String content, long createdAt) {
        this.content = content;
        this.createdAt = createdAt;
    }

    public String getContent() {
        return content;
    }

    /** When it was written, in milliseconds. */
    public long getCreatedAt() {
        return createdAt;
    }
}
