// Part of the stand-in for the app's REST backend (see StubServer).
package com.fendevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.fendevel.stubserver.StubServer.fail;
import static com.fendevel.stubserver.StubServer.ok;
import static com.fendevel.stubserver.Store.str;

/**
 * 通讯录、好友、群聊、会议的接口: 找人 (PersonDetailByPhone), 详细资料和删除好友 (PersonDetail), 新的朋友
 * (NewMessage, InviteMessageAdapter), 参与的项目和相关方 (OtherHistoryProject, InterestedParty), 群聊
 * (InitiateGroupChat, AddGroupFriend, DeleteFriendActivity, ChatFragment, GroupDetail), 会议 (AddMeetProject,
 * AddMeet, AddMeetPeople)。好友列表 getfriends 在 StartApi。
 * 好友是 friends 表的一行 {user_id, friend_user_id}, 两个方向都算; 群是 chat_groups 表的一行
 * {group_id, em_group_id (环信群 id), group_name, user_id (群主), users [成员 id], create_time, ...}。
 */
public class ContactsApi {

    public static void register(StubServer server) {
        Store store = server.store();

        // 按手机号或用户 id 找人, getfriendurl/{手机号或id} → UserInfoByPhone msg.user
        server.route("getfriendurl", req -> {
            String key = req.arg(0) == null ? "" : req.arg(0).trim();
            JsonObject user = key.isEmpty() ? null : AccountApi.userByPhone(store, key);
            if (user == null && !key.isEmpty()) {
                user = store.user(key);
            }
            if (user == null) {
                return fail("10501", "该用户不存在");
            }
            return userReply(store, user, req.userId());
        });

        // 他人的详细资料, getotheruserdata/{user_id} → OtherUserInfo msg.user
        server.route("getotheruserdata", req -> {
            JsonObject user = store.user(req.arg(0));
            if (user == null) {
                return fail("10502", "该用户不存在");
            }
            return userReply(store, user, req.userId());
        });

        // 发来好友邀请的人, getOtherUser/{user_id} → OtherUserInfo msg.user
        server.route("getOtherUser", req -> {
            JsonObject user = store.user(req.arg(0));
            if (user == null) {
                return fail("10503", "该用户不存在");
            }
            return userReply(store, user, req.userId());
        });

        // 同意好友邀请后登记好友 (表单): friend_user_id = 邀请人
        server.route("addfriend", req -> {
            String other = AccountApi.value(req, "friend_user_id");
            if (store.user(other) == null) {
                return fail("10504", "该用户不存在");
            }
            if (other.equals(req.userId())) {
                return fail("10505", "不能添加自己为好友");
            }
            if (friendRow(store, req.userId(), other) != null) {
                return ok("你们已经是好友了");
            }
            JsonObject row = new JsonObject();
            row.addProperty("user_id", Integer.parseInt(req.userId()));
            row.addProperty("friend_user_id", Integer.parseInt(other));
            store.table("friends").add(row);
            return ok("添加好友成功");
        });

        // 删除好友, DELETE deletefriend/{user_id}
        server.route("deletefriend", req -> {
            JsonObject row = friendRow(store, req.userId(), req.arg(0));
            if (row == null) {
                return fail("10506", "对方不是您的好友");
            }
            while (row != null) {
                store.remove("friends", row);
                row = friendRow(store, req.userId(), req.arg(0));
            }
            return ok("删除成功");
        });

        // 用户参与的项目, ?user_id&status (1 进行中, 2 已完成)&pageIndex&pageSize → OtherHistoryProjectInfo msg
        server.route("getHistoryProjectGroupsOfUser", req -> {
            JsonObject user = store.user(AccountApi.value(req, "user_id"));
            if (user == null) {
                return fail("10507", "该用户不存在");
            }
            return projectPage(store, user, AccountApi.value(req, "status"), req);
        });

        // 我参与的进行中的项目 (会议选工程), ?status&pageIndex&pageSize → InProjectInfo msg
        server.route("inProject", req -> projectPage(store, req.user, AccountApi.value(req, "status"), req));

        // 项目组的参建单位 (相关方), getUnitsOfProjectGroup/{project_group_id} → msg.units
        server.route("getUnitsOfProjectGroup", req -> {
            JsonObject group = store.find("project_groups", "project_group_id", req.arg(0));
            if (group == null) {
                return fail("10508", "项目不存在");
            }
            JsonArray units = new JsonArray();
            for (JsonObject link : groupUnits(store, group)) {
                JsonObject unit = store.unit(str(link, "unit_id"));
                if (unit == null) {
                    continue;
                }
                JsonObject u = new JsonObject();
                u.add("project_group_unit_id", link.get("project_group_unit_id"));
                u.add("unit_id", unit.get("unit_id"));
                u.addProperty("name", str(unit, "name"));
                u.addProperty("unit_type_name", str(unit, "unit_type_name"));
                u.add("type", unit.get("unit_type_id"));
                u.addProperty("status", link.has("status") ? str(link, "status") : "1");
                u.addProperty("start_time", link.has("start_time") ? str(link, "start_time") : str(group, "start_time"));
                u.addProperty("end_time", link.has("end_time") ? str(link, "end_time") : timeOr0(group, "end_time"));
                units.add(u);
            }
            JsonObject msg = new JsonObject();
            msg.add("units", units);
            return ok(msg);
        });

        // 项目组的人员, 按单位分组, getUsersOfProjectGroup/{project_group_id} → UserOfProject msg.units
        server.route("getUsersOfProjectGroup", req -> {
            JsonObject group = store.find("project_groups", "project_group_id", req.arg(0));
            if (group == null) {
                return fail("10509", "项目不存在");
            }
            String groupId = str(group, "project_group_id");
            JsonArray units = new JsonArray();
            for (JsonObject link : groupUnits(store, group)) {
                JsonObject unit = store.unit(str(link, "unit_id"));
                if (unit == null) {
                    continue;
                }
                JsonArray users = new JsonArray();
                for (JsonObject user : store.findAll("users", "unit_id", str(unit, "unit_id"))) {
                    if ("1".equals(str(user, "status")) && Store.contains(user.getAsJsonArray("project_group_ids"), groupId)) {
                        JsonObject brief = store.userBrief(user);
                        JsonObject u = new JsonObject();
                        for (String key : new String[]{"user_id", "name", "title", "user_pic"}) {
                            u.add(key, brief.get(key));
                        }
                        users.add(u);
                    }
                }
                if (users.size() == 0) {
                    continue;
                }
                JsonObject u = new JsonObject();
                u.add("unit_id", unit.get("unit_id"));
                u.addProperty("name", str(unit, "name"));
                u.addProperty("unit_type_name", str(unit, "unit_type_name"));
                u.add("users", users);
                units.add(u);
            }
            JsonObject msg = new JsonObject();
            msg.add("units", units);
            return ok(msg);
        });

        // 发起群聊 (JSON): {"group_name","users":[id]}, 发起人是群主, 也是成员 → msg.group (GroupDetailInfo)
        server.route("initgroupchat", req -> {
            JsonObject body = req.body();
            String name = str(body, "group_name").trim();
            if (name.isEmpty()) {
                return fail("10511", "群名称不能为空");
            }
            List<String> ids = ids(body);
            if (ids.isEmpty()) {
                return fail("10512", "请选择群成员");
            }
            for (String id : ids) {
                if (store.user(id) == null) {
                    return fail("10513", "用户不存在: " + id);
                }
            }
            JsonArray users = new JsonArray();
            users.add(Integer.parseInt(req.userId()));
            for (String id : ids) {
                if (!Store.contains(users, id)) {
                    users.add(Integer.parseInt(id));
                }
            }
            if (users.size() > MAX_USERS) {
                return fail("10514", "群成员不能超过" + MAX_USERS + "人");
            }
            int groupId = store.nextId("chat_groups", "group_id");
            JsonObject group = new JsonObject();
            group.addProperty("group_id", groupId);
            group.addProperty("em_group_id", Store.now() + String.format("%04d", groupId));
            group.addProperty("group_name", name);
            group.addProperty("user_id", Integer.parseInt(req.userId()));
            group.addProperty("create_time", Integer.parseInt(Store.now()));
            group.addProperty("max_users_count", MAX_USERS);
            group.addProperty("is_show", 1);
            group.addProperty("comment", "");
            group.add("users", users);
            store.table("chat_groups").add(group);
            return ok(groupReply(store, group));
        });

        // 群的资料和成员, getGroupByEmId/{id}/{1: id 是环信群 id, 0: id 是服务器的 group_id} → GroupDetailInfo msg.group
        server.route("getGroupByEmId", req -> {
            JsonObject group = "0".equals(req.arg(1))
                    ? store.find("chat_groups", "group_id", req.arg(0))
                    : store.find("chat_groups", "em_group_id", req.arg(0));
            if (group == null) {
                return fail("10515", "群不存在");
            }
            return ok(groupReply(store, group));
        });

        // 邀请好友进群 (JSON): {"group_id","users":[id]}, 群成员才能邀请
        server.route("inviteUsersJoinGroup", req -> {
            JsonObject body = req.body();
            JsonObject group = store.find("chat_groups", "group_id", str(body, "group_id"));
            if (group == null) {
                return fail("10515", "群不存在");
            }
            JsonArray users = group.getAsJsonArray("users");
            if (!Store.contains(users, req.userId())) {
                return fail("10516", "您不是该群成员");
            }
            List<String> ids = ids(body);
            if (ids.isEmpty()) {
                return fail("10517", "请选择要邀请的好友");
            }
            List<String> added = new ArrayList<String>();
            for (String id : ids) {
                if (store.user(id) == null) {
                    return fail("10513", "用户不存在: " + id);
                }
                if (!Store.contains(users, id) && !added.contains(id)) {
                    added.add(id);
                }
            }
            if (users.size() + added.size() > MAX_USERS) {
                return fail("10514", "群成员不能超过" + MAX_USERS + "人");
            }
            for (String id : added) {
                users.add(Integer.parseInt(id));
            }
            return ok("邀请成功");
        });

        // 删除群成员 (PUT JSON): {"group_id" (数字或字符串),"users":[id]}, 只有群主能删, 群主不能被删
        server.route("kitoutgroup", req -> {
            JsonObject body = req.body();
            JsonObject group = store.find("chat_groups", "group_id", str(body, "group_id"));
            if (group == null) {
                return fail("10515", "群不存在");
            }
            if (!str(group, "user_id").equals(req.userId())) {
                return fail("10518", "只有群主可以删除成员");
            }
            List<String> ids = ids(body);
            if (ids.isEmpty()) {
                return fail("10519", "请选择要删除的成员");
            }
            if (ids.contains(str(group, "user_id"))) {
                return fail("10520", "不能删除群主");
            }
            JsonArray users = group.getAsJsonArray("users");
            JsonArray kept = new JsonArray();
            for (JsonElement e : users) {
                if (!ids.contains(e.getAsString())) {
                    kept.add(e);
                }
            }
            if (kept.size() == users.size()) {
                return fail("10521", "所选人员不在群中");
            }
            group.add("users", kept);
            return ok("删除成功");
        });
    }

    static final int MAX_USERS = 200;

    /** 用户资料 (不含密码和身份证号) 加上评分、评价数和是不是我的好友 */
    private static JsonObject userReply(Store store, JsonObject user, String me) {
        JsonObject view = store.userView(user);
        view.remove("identity_code");
        view.remove("project_group_ids");
        String id = str(user, "user_id");
        view.addProperty("appraise_score", StartApi.appraiseScore(store, id));
        view.addProperty("appraise_count", store.findAll("appraisals", "user_id", id).size());
        view.addProperty("is_friend", friendRow(store, me, id) != null ? 1 : 0);
        JsonObject msg = new JsonObject();
        msg.add("user", view);
        return ok(msg);
    }

    /** a 与 b 的好友行 (任一方向), 没有时 null */
    private static JsonObject friendRow(Store store, String a, String b) {
        for (JsonObject f : store.all("friends")) {
            String u = str(f, "user_id");
            String v = str(f, "friend_user_id");
            if ((u.equals(a) && v.equals(b)) || (u.equals(b) && v.equals(a))) {
                return f;
            }
        }
        return null;
    }

    /** 用户参与的、状态为 status 的项目组, 按 pageIndex/pageSize 分页 → msg{totalRecorder, curPage, totalPage, groups} */
    private static JsonObject projectPage(Store store, JsonObject user, String status, StubServer.Request req) {
        int pageIndex = AccountApi.number(req.param("pageIndex"), 1);
        int pageSize = AccountApi.number(req.param("pageSize"), 20);
        if (pageIndex < 1 || pageSize < 1) {
            return fail("10510", "分页参数不正确");
        }
        JsonArray mine = user.getAsJsonArray("project_group_ids");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject g : store.all("project_groups")) {
            if (Store.contains(mine, str(g, "project_group_id")) && (status.isEmpty() || status.equals(str(g, "status")))) {
                found.add(g);
            }
        }
        JsonArray groups = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(found.size(), pageIndex * pageSize); i++) {
            JsonObject g = found.get(i);
            JsonObject p = new JsonObject();
            p.add("project_group_id", g.get("project_group_id"));
            p.addProperty("name", str(g, "name"));
            p.add("unit_id", g.get("unit_id"));
            p.addProperty("unit_name", str(store.unit(str(g, "unit_id")), "name"));
            p.addProperty("status", str(g, "status"));
            p.addProperty("img1", str(g, "img1"));
            p.addProperty("start_time", timeOr0(g, "start_time"));
            p.addProperty("end_time", timeOr0(g, "end_time"));
            groups.add(p);
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("totalRecorder", found.size());
        msg.addProperty("curPage", pageIndex);
        msg.addProperty("totalPage", (found.size() + pageSize - 1) / pageSize);
        msg.add("groups", groups);
        return ok(msg);
    }

    /** unix 秒的字段, 没有时 "0" */
    private static String timeOr0(JsonObject row, String key) {
        String v = str(row, key);
        return v.isEmpty() ? "0" : v;
    }

    /**
     * 项目组的单位: 项目组自己的单位在前, 再是 project_group_units 里登记的参建单位;
     * 每行带 project_group_unit_id (登记行在表中的序号, 自己的单位为 0)。
     */
    private static List<JsonObject> groupUnits(Store store, JsonObject group) {
        List<JsonObject> links = new ArrayList<JsonObject>();
        JsonObject own = new JsonObject();
        own.add("unit_id", group.get("unit_id"));
        own.addProperty("project_group_unit_id", 0);
        links.add(own);
        List<JsonObject> all = store.all("project_group_units");
        for (int i = 0; i < all.size(); i++) {
            JsonObject row = all.get(i);
            if (!str(row, "project_group_id").equals(str(group, "project_group_id"))
                    || str(row, "unit_id").equals(str(group, "unit_id"))) {
                continue;
            }
            JsonObject link = row.deepCopy();
            if (!link.has("project_group_unit_id")) {
                link.addProperty("project_group_unit_id", i + 1);
            }
            links.add(link);
        }
        return links;
    }

    /** 请求体里 users 数组的 id */
    private static List<String> ids(JsonObject body) {
        List<String> ids = new ArrayList<String>();
        JsonElement users = body.get("users");
        if (users != null && users.isJsonArray()) {
            for (JsonElement e : users.getAsJsonArray()) {
                if (e.isJsonPrimitive() && !ids.contains(e.getAsString())) {
                    ids.add(e.getAsString());
                }
            }
        }
        return ids;
    }

    /** 群的资料: group_id, em_group_id, group_name, 群主 user_id, 人数, 成员 {user_id, name, user_pic} */
    private static JsonObject groupReply(Store store, JsonObject group) {
        JsonObject g = new JsonObject();
        for (String key : new String[]{"group_id", "em_group_id", "group_name", "user_id", "create_time",
                "max_users_count", "is_show", "comment"}) {
            g.add(key, group.get(key));
        }
        JsonArray users = new JsonArray();
        for (JsonElement e : group.getAsJsonArray("users")) {
            JsonObject user = store.user(e.getAsString());
            if (user != null) {
                JsonObject u = new JsonObject();
                u.add("user_id", user.get("user_id"));
                u.addProperty("name", str(user, "name"));
                u.addProperty("user_pic", str(user, "user_pic"));
                users.add(u);
            }
        }
        g.addProperty("users_count", users.size());
        g.add("users", users);
        JsonObject msg = new JsonObject();
        msg.add("group", g);
        return msg;
    }
}
