// Stand-in for EaseMob 2 MessageBody (not served by any registry): the content of a chat message.
package com.easemob.chat;

public abstract class MessageBody {
}
