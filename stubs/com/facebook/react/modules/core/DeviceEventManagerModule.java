// Stand-in for the React Native host (not rebuilt here): only what this app calls.
package com.facebook.react.modules.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/** Holds the JS module native code sends device events to. */
public class DeviceEventManagerModule {

    /**
     * Sends events to JS listeners. There is no JS here, so each event is kept, in order, for the
     * host and tests to read.
     */
    public static class RCTDeviceEventEmitter {

        private final List<Event> mEvents = new ArrayList<>();

        public void emit(String eventName, @Nullable Object data) {
            mEvents.add(new Event(eventName, data));
        }

        public List<Event> getEvents() {
            return Collections.unmodifiableList(mEvents);
        }
    }

    /** One emitted event: its name and data. */
    public static final class Event {

        private final String mName;
        @Nullable
        private final Object mData;

        Event(String name, @Nullable Object data) {
            mName = name;
            mData = data;
        }

        public String getName() {
            return mName;
        }

        @Nullable
        public Object getData() {
            return mData;
        }

        @Override
        public String toString() {
            return mName + " " + mData;
        }
    }
}
