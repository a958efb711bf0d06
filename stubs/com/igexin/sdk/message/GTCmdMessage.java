// Stand-in for the Getui push SDK (not rebuilt here): only what this app calls.
package com.igexin.sdk.message;

/** The result of a command the app sent to the push SDK (the app reads nothing from it). */
public class GTCmdMessage {
}
