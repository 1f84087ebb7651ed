// Stand-in for EaseMob 2 EMConnectionListener (not served by any registry): told when the chat sign-in connects.
package com.easemob;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
