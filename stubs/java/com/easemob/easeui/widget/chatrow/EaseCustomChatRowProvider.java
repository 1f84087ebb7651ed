// Stand-in for EaseMob 2 EaseUI EaseCustomChatRowProvider (not served by any registry): custom chat rows; the app returns none.
package com.easemob.easeui.widget.chatrow;

public interface EaseCustomChatRowProvider {
}
