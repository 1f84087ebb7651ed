// Part of the stand-in for the app's REST backend (see StubServer).
package com.fendevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.fendevel.stubserver.StubServer.fail;
import static com.fendevel.stubserver.StubServer.ok;
import static com.fendevel.stubserver.Store.str;

/**
 * 启动路径上的接口: 登录 (Login), 主界面的后台工作 (MainActivity), 首页各页 (ProjectFragmentMap,
 * TabFragment2, MessagePager, MyPager), 以及应用更新服务 (PgyUpdateManager 问的最新版本)。
 */
public class StartApi {

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    public static void register(StubServer server) {
        Store store = server.store();

        // Login: {"loginid","password"}, password 是 App 发来的 MD5
        server.route("login", req -> {
            JsonObject body = req.body();
            String loginid = str(body, "loginid");
            String password = str(body, "password");
            if (loginid.isEmpty() || password.isEmpty()) {
                return fail("10001", "用户名或密码不能为空");
            }
            JsonObject user = store.find("users", "loginid", loginid);
            if (user == null) {
                return fail("10002", "用户不存在");
            }
            if (!password.equalsIgnoreCase(str(user, "password"))) {
                return fail("10003", "密码错误");
            }
            JsonObject msg = new JsonObject();
            // 只有审核通过的用户拿到可用的 token
            msg.addProperty("token", "1".equals(str(user, "status")) ? server.newToken(user) : "");
            msg.add("user", store.userView(user));
            return ok(msg);
        });

        // 应用更新服务 (PgyUpdateManager 的后台): 发布过的版本 app_builds{versionCode, versionName, downloadURL} 里最新的
        server.route("latestBuild", req -> {
            JsonObject latest = null;
            for (JsonObject build : store.all("app_builds")) {
                if (latest == null || build.get("versionCode").getAsInt() > latest.get("versionCode").getAsInt()) {
                    latest = build;
                }
            }
            return latest == null ? fail("10021", "没有发布过版本") : ok(latest);
        });

        // 好友列表 → AddressListInfo msg.friends
        server.route("getfriends", req -> {
            JsonArray friends = new JsonArray();
            for (JsonObject f : store.all("friends")) {
                String other = null;
                if (str(f, "user_id").equals(req.userId())) {
                    other = str(f, "friend_user_id");
                } else if (str(f, "friend_user_id").equals(req.userId())) {
                    other = str(f, "user_id");
                }
                JsonObject user = other == null ? null : store.user(other);
                if (user != null) {
                    friends.add(store.userBrief(user));
                }
            }
            JsonObject msg = new JsonObject();
            msg.add("friends", friends);
            return ok(msg);
        });

        // 我未完成的任务 (我是执行人), 按期限日期分组 → GetTipsTasks{tasks[{count, expected_time}]}
        server.route("getTipsTasks", req -> {
            Map<LocalDate, List<String>> byDay = new TreeMap<LocalDate, List<String>>();
            for (JsonObject task : store.all("extra_tasks")) {
                if ("1".equals(str(task, "task_finish")) || !isExecutor(task, req.userId())) {
                    continue;
                }
                String time = str(task, "expect_finish_time");
                LocalDate day = Instant.ofEpochSecond(Long.parseLong(time)).atZone(ZONE).toLocalDate();
                byDay.computeIfAbsent(day, d -> new ArrayList<String>()).add(time);
            }
            JsonArray tasks = new JsonArray();
            for (List<String> times : byDay.values()) {
                JsonObject t = new JsonObject();
                t.addProperty("count", String.valueOf(times.size()));
                t.addProperty("expected_time", times.stream().min((a, b) -> Long.compare(Long.parseLong(a), Long.parseLong(b))).get());
                tasks.add(t);
            }
            JsonObject msg = new JsonObject();
            msg.add("tasks", tasks);
            return ok(msg);
        });

        // 推送别名: {"app_type","registration_id"}, "[clear]" 表示注销
        server.route("updateUserJPushId", req -> {
            JsonObject body = req.body();
            String id = str(body, "registration_id");
            if (id.isEmpty()) {
                return fail("10004", "registration_id 不能为空");
            }
            if ("[clear]".equals(id)) {
                req.user.remove("registration_id");
            } else {
                req.user.addProperty("registration_id", id);
                req.user.addProperty("app_type", str(body, "app_type"));
            }
            return ok("更新成功");
        });

        // 崩溃报告 (表单), 有 token 时记下用户
        server.route("addMobileError", req -> {
            JsonObject row = new JsonObject();
            for (Map.Entry<String, String> e : req.form.entrySet()) {
                row.addProperty(e.getKey(), e.getValue());
            }
            if (req.user != null) {
                row.addProperty("user_id", req.userId());
            }
            row.addProperty("insert_time", Store.now());
            store.insert("mobile_errors", "mobile_error_id", row);
            return ok("提交成功");
        });

        // 我的资料 → GetMeInfo msg.user
        server.route("getMe", req -> {
            JsonObject user = store.userView(req.user);
            user.addProperty("appraise_score", appraiseScore(store, req.userId()));
            JsonObject msg = new JsonObject();
            msg.add("user", user);
            return ok(msg);
        });

        // 我参与的项目组, getProjectGroups/{status}, -1 为全部 → ProjectListBean{groups}
        server.route("getProjectGroups", req -> {
            String status = req.arg(0) == null ? "-1" : req.arg(0);
            JsonArray mine = req.user.getAsJsonArray("project_group_ids");
            JsonArray groups = new JsonArray();
            for (JsonObject g : store.all("project_groups")) {
                if (!Store.contains(mine, str(g, "project_group_id"))) {
                    continue;
                }
                if (!"-1".equals(status) && !status.equals(str(g, "status"))) {
                    continue;
                }
                JsonObject view = g.deepCopy();
                view.addProperty("unit_name", str(store.unit(str(g, "unit_id")), "name"));
                groups.add(view);
            }
            JsonObject msg = new JsonObject();
            msg.add("groups", groups);
            return ok(msg);
        });

        // 未读消息条数 → msg{news}
        server.route("queryNewsCount", req -> {
            int news = 0;
            for (JsonObject n : store.findAll("news", "user_id", req.userId())) {
                if (!"1".equals(str(n, "is_read"))) {
                    news++;
                }
            }
            JsonObject msg = new JsonObject();
            msg.addProperty("news", news);
            return ok(msg);
        });

        // 头像: multipart "file" (imgKey=user_pic) → msg{file: 地址}
        server.route("updateUserImg", req -> {
            StubServer.Part file = req.file("file");
            if (file == null || file.data.length == 0) {
                return fail("10005", "请选择图片");
            }
            String url = server.saveFile(file.fileName, file.contentType == null ? "image/jpeg" : file.contentType, file.data);
            req.user.addProperty("user_pic", url);
            JsonObject msg = new JsonObject();
            msg.addProperty("file", url);
            return ok(msg);
        });
    }

    /** 任务的执行人 (executor_type "1") 中有没有这个用户 */
    static boolean isExecutor(JsonObject task, String userId) {
        JsonArray users = task.getAsJsonArray("users");
        if (users != null) {
            for (JsonElement e : users) {
                JsonObject u = e.getAsJsonObject();
                if ("1".equals(str(u, "executor_type")) && str(u, "user_id").equals(userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 用户收到的评价的平均星级, 一位小数; 没有评价时为 0 */
    static double appraiseScore(Store store, String userId) {
        List<JsonObject> list = store.findAll("appraisals", "user_id", userId);
        if (list.isEmpty()) {
            return 0;
        }
        double sum = 0;
        for (JsonObject a : list) {
            sum += Double.parseDouble(str(a, "appraise_star"));
        }
        return Math.round(sum / list.size() * 10) / 10.0;
    }
}
