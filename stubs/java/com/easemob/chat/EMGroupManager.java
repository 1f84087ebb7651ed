// Stand-in for EaseMob 2 EMGroupManager (not served by any registry): groups are created on the app's own server, so this in-memory stand-in holds none of its own.
package com.easemob.chat;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** Nothing is stored on the device, so there is nothing to load. */
    public void loadAllGroups() {
    }
}
