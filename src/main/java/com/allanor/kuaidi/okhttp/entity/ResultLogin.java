/*
 * Jackson bean for the login reply. Keys map through the setters, so user_name, session_id,
 * user_id and nickname must appear in exactly that snake-case form. Any of them that is missing
 * stays null, and unknown keys are ignored.
 */
package com.allanor.kuaidi.okhttp.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 登录结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultLogin {

    private String user_name;
    private String session_id;
    private String user_id;
    private String nickname;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
