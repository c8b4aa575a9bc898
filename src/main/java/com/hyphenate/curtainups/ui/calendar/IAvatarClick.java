/*
 * Callback that receives the username of a tapped avatar.
 */
package com.hyphenate.curtainups.ui.calendar;

public interface IAvatarClick {
    void onAvatarClick(String username);
}
