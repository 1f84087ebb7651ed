// Stand-in for EaseMob 2 EMGroup (not served by any registry): a chat group's id and name.
package com.easemob.chat;

public class EMGroup {

    private String groupId;
    private String groupName;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
