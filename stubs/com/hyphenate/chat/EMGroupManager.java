// Stand-in for the chat SDK (Hyphenate/Easemob): groups of the signed-in user.
package com.hyphenate.chat;

import java.util.List;

/** Groups in the in-process cloud. */
public class EMGroupManager {
    EMGroupManager() {
    }

    /** The groups the signed-in user is a member of. */
    public List<EMGroup> getAllGroups() {
        return EMCloud.groupsOf(EMClient.getInstance().getCurrentUser());
    }

    public EMGroup getGroup(String groupId) {
        return EMCloud.group(groupId);
    }
}
