// Stand-in for EaseMob 2 EMEventListener (not served by any registry): receives chat events off the main thread.
package com.easemob;

public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}
