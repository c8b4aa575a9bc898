package com.hyphenate.easeui.domain;

/**
 * A chat user as the UI shows it: user name, nick, full nickname and avatar URL.
 */
public class EaseUser {
    private final String username;
    private String nick;
    private String nickname;
    private String avatar;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /** The full nickname when one is set, else the nick. */
    public String getNickFull() {
        return nickname != null ? nickname : nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
