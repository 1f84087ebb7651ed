// Stand-in for EaseMob 2 EMContactListener (not served by any registry): told of friend requests and their answers.
package com.easemob.chat;

public interface EMContactListener {

    void onContactInvited(String username, String reason);

    void onContactAgreed(String username);

    void onContactRefused(String username);
}
