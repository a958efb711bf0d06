// Stand-in for the Yuntongxun VoIP SDK (not rebuilt here): only what this app calls.
package com.yuntongxun.ecsdk;

/** Call settings: microphone mute, loudspeaker and the number shown to the callee. */
public class ECVoIPSetupManager {

    private boolean mute;
    private boolean loudSpeaker;
    private String displayNumber;

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean getMuteStatus() {
        return mute;
    }

    public void enableLoudSpeaker(boolean enable) {
        loudSpeaker = enable;
    }

    public boolean getLoudSpeakerStatus() {
        return loudSpeaker;
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }
}
