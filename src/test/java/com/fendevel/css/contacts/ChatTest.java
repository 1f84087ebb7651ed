package com.fendevel.css.contacts;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.easemob.chat.EMMessage;
import com.fendevel.R;
import com.fendevel.css.MainActivity;
import com.fendevel.css.addresslist.AddFriend;
import com.fendevel.css.addresslist.AddGroupFriend;
import com.fendevel.css.addresslist.AddMeet;
import com.fendevel.css.addresslist.AddMeetPeople;
import com.fendevel.css.addresslist.AddMeetProject;
import com.fendevel.css.addresslist.ChatActivity2;
import com.fendevel.css.addresslist.DeleteFriendActivity;
import com.fendevel.css.addresslist.GroupDetail;
import com.fendevel.css.addresslist.InitiateGroupChat;
import com.fendevel.css.addresslist.PersonDetail;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Conversations, one-to-one, group and customer-service chats, group chats and meetings. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ContactsBase {

    // ---- helpers ----

    /** Types the text into the chat's input and taps 发送. */
    private static void say(ChatActivity2 chat, String text) {
        findFirst(chat.getWindow().getDecorView(), EditText.class, null).setText(text);
        clickText(chat, "发送");
        waitFor(() -> shows(chat, text));
    }

    /** 消息 menu, 主持会议, project 滨海大道综合管廊工程. */
    private static AddMeet meetingOn(MainActivity main) {
        AddMeetProject projects = fromMenu(main, R.id.tv_add_meet);
        clickText(projects, "滨海大道综合管廊工程");
        return open(nextScreen());
    }

    /** 参会人员: picks these people of the seeded user's unit in the project's member list. */
    private static void pick(AddMeet meet, String... people) {
        click(meet, R.id.rl_meet_people);
        Intent pick = nextScreen();
        AddMeetPeople picker = open(pick);
        clickText(picker, "示范区建设工程安全监督站");
        for (String name : people) {
            tick(picker, name);
        }
        click(picker, R.id.tv_submit);
        assertTrue(picker.isFinishing());
        shadowOf(meet).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** 发起会议: returns the meeting's group chat. */
    private static ChatActivity2 launch(AddMeet meet, String theme) {
        type(meet, R.id.et_meet_name, theme);
        click(meet, R.id.tv_submit_meet);
        ChatActivity2 chat = open(nextScreen());
        waitFor(() -> shows(chat, theme));
        return chat;
    }

    private static ChatActivity2 meeting(MainActivity main, String theme, String... people) {
        AddMeet meet = meetingOn(main);
        pick(meet, people);
        return launch(meet, theme);
    }

    private static JsonObject group(String name) {
        return server.store().find("chat_groups", "group_name", name);
    }

    private static boolean member(String group, int userId) {
        for (JsonElement e : group(group).getAsJsonArray("users")) {
            if (e.getAsInt() == userId) return true;
        }
        return false;
    }

    private static GroupDetail groupDetail(ChatActivity2 chat, String theme) {
        titleRight(titleBar(chat, theme));
        GroupDetail detail = open(nextScreen());
        waitFor(() -> shows(detail, theme + "("));
        return detail;
    }

    /** Taps a cell of the group's member grid: members first, then 添加 and 删除. */
    private static Activity cell(GroupDetail detail, int position) {
        GridView grid = detail.findViewById(R.id.gv_group_detail);
        assertReachable(grid.getChildAt(position));
        grid.performItemClick(grid.getChildAt(position), position, 0);
        return open(nextScreen());
    }

    // ---- jobs ----

    /** The 消息 tab lists conversations, opens one, and its menu leads to the three "new" screens. */
    @Test
    public void messageTab() {
        sendAs("5", "陈静", "1", "下午三点开会");
        MainActivity main = homeOf(USER);
        click(main, R.id.rl_message);
        clickText(main, "下午三点开会");
        Intent intent = nextScreen();
        assertEquals("5", intent.getStringExtra("userId"));
        assertEquals(1, intent.getIntExtra("chatType", 0));
        ChatActivity2 chat = open(intent);
        assertTrue(shows(chat, "陈静") && shows(chat, "下午三点开会"));

        assertTrue(fromMenu(main, R.id.tv_add_friend) instanceof AddFriend);
        assertTrue(fromMenu(main, R.id.tv_add_group) instanceof InitiateGroupChat);
        assertTrue(fromMenu(main, R.id.tv_add_meet) instanceof AddMeetProject);
    }

    /** 发消息 on a friend's profile opens the chat; the friend gets the text with the sender's name. */
    @Test
    public void oneToOneChat() {
        MainActivity main = homeOf(USER);
        click(main, R.id.rl_addresslist);
        clickRow(main.findViewById(R.id.lv_addresslist), "刘洋");
        PersonDetail detail = open(nextScreen());
        waitFor(() -> shows(detail, "示范区建设工程安全监督站"));
        click(detail, R.id.btn_sendmessage_person_detail);
        ChatActivity2 chat = open(nextScreen());
        say(chat, "明天去工地看看");

        titleRight(titleBar(chat, "4"));
        assertEquals("4", nextScreen().getStringExtra("otherUserId"));
        EMMessage got = lastMessage("4", "1");
        assertEquals("明天去工地看看", text(got));
        assertEquals("张伟", got.getStringAttribute("from_name", null));
    }

    /** A group conversation opens with the group's name from the server and leads to its members. */
    @Test
    public void groupChat() {
        MainActivity main = homeOf(USER);
        say(meeting(main, "管廊周例会", "刘洋"), "大家好");
        click(main, R.id.rl_message);
        clickText(main, "大家好");
        Intent intent = nextScreen();
        assertEquals(2, intent.getIntExtra("chatType", 0));
        assertEquals(group("管廊周例会").get("em_group_id").getAsString(), intent.getStringExtra("userId"));
        ChatActivity2 chat = open(intent);
        waitFor(() -> shows(chat, "管廊周例会"));

        GroupDetail detail = groupDetail(chat, "管廊周例会");
        assertTrue(shows(detail, "管廊周例会(2)") && shows(detail, "张伟") && shows(detail, "刘洋"));
    }

    /** Messages to customer service carry the visitor's card. */
    @Test
    public void customerService() throws Exception {
        sendAs("dhytkefu", "云图小助手", "1", "您好，请问有什么可以帮您？");
        MainActivity main = homeOf(USER);
        click(main, R.id.rl_message);
        clickText(main, "有什么可以帮您");
        ChatActivity2 chat = open(nextScreen());
        say(chat, "账号怎么绑定单位");

        EMMessage got = lastMessage("dhytkefu", "1");
        assertEquals("账号怎么绑定单位", text(got));
        JSONObject visitor = got.getJSONObjectAttribute("weichat").getJSONObject("visitor");
        assertEquals("张伟", visitor.getString("trueName"));
        assertEquals("示范区建设工程安全监督站", visitor.getString("companyName"));
        assertEquals("13800000001", visitor.getString("phone"));
    }

    /** A named group of ticked friends is created on the server; without a name or members it is refused. */
    @Test
    public void createGroupChat() {
        InitiateGroupChat create = fromMenu(homeOf(USER), R.id.tv_add_group);
        tick(create, "刘洋");
        click(create, R.id.tv_add_group_chat);
        toasted("群名称不能为空");
        tick(create, "刘洋");
        type(create, R.id.et_group_name, "质量安全群");
        click(create, R.id.tv_add_group_chat);
        toasted("请选择群成员");
        assertFalse(create.isFinishing());

        tick(create, "刘洋");
        tick(create, "陈静");
        click(create, R.id.tv_add_group_chat);
        waitFor(create::isFinishing);
        toasted("创建成功");
        assertEquals("[1,4,5]", group("质量安全群").getAsJsonArray("users").toString());
    }

    /** From the group's details, ticked friends are invited in. */
    @Test
    public void inviteFriendsIntoGroup() {
        GroupDetail detail = groupDetail(meeting(homeOf(USER), "监理协调会", "刘洋"), "监理协调会");
        AddGroupFriend invite = (AddGroupFriend) cell(detail, 2);
        waitFor(() -> shows(invite, "陈静"));
        click(invite, R.id.tv_add_group_friend);
        toasted("邀请失败请选择要邀请的好友");
        tick(invite, "陈静");
        click(invite, R.id.tv_add_group_friend);
        waitFor(invite::isFinishing);
        toasted("已发送邀请");
        assertTrue(member("监理协调会", 5));
    }

    /** The group's owner removes a ticked member; with nothing ticked the removal fails. */
    @Test
    public void removeGroupMembers() {
        GroupDetail detail = groupDetail(meeting(homeOf(USER), "安全交底会", "刘洋", "陈静"), "安全交底会");
        DeleteFriendActivity remove = (DeleteFriendActivity) cell(detail, 4);
        assertFalse(shows(remove, "张伟"));
        click(remove, R.id.tv_base_right1);
        toasted("删除失败!");
        clickText(remove, "刘洋");
        click(remove, R.id.tv_base_right1);
        waitFor(remove::isFinishing);
        toasted("删除成功!");
        assertFalse(member("安全交底会", 4));
        assertTrue(member("安全交底会", 5));
    }

    /** A meeting on a project, with people picked from it, becomes a group chat; theme and people are required. */
    @Test
    public void startMeeting() {
        AddMeet meet = meetingOn(homeOf(USER));
        click(meet, R.id.tv_submit_meet);
        toasted("请输入会议主题");
        type(meet, R.id.et_meet_name, "进度评审会");
        click(meet, R.id.tv_submit_meet);
        toasted("请选择参会人员");

        pick(meet, "刘洋", "陈静");
        assertTrue(shows(meet, "刘洋、陈静"));
        launch(meet, "进度评审会");
        assertEquals("[1,4,5]", group("进度评审会").getAsJsonArray("users").toString());
    }
}
