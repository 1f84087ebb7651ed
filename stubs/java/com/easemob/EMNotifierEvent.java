// Stand-in for EaseMob 2 EMNotifierEvent (not served by any registry): one chat event and its data.
package com.easemob;

public class EMNotifierEvent {

    public enum Event {
        EventNewMessage, EventOfflineMessage, EventConversationListChanged
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    /** EventNewMessage: the EMMessage; EventOfflineMessage: List<EMMessage>; EventConversationListChanged: the sent EMMessage. */
    public Object getData() {
        return data;
    }
}
