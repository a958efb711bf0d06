// Stand-in for the Umeng share/login SDK (not rebuilt here): only what this app calls.
package com.umeng.socialize.bean;

/** What a social service instance is used for. */
public enum RequestType {
    SOCIAL
}
