// Stand-in for the Umeng feedback SDK (not rebuilt here): only what this app calls.
package com.umeng.fb.model;

import java.util.Map;

/** The user's contact details kept with feedback. */
public class UserInfo {

    private Map<String, String> contact;

    public Map<String, String> getContact() {
        return contact;
    }

    public void setContact(Map<String, String> contact) {
        this.contact = contact;
    }
}
