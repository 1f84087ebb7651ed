// Part of the stand-in for the app's REST backend (see StubServer).
package com.fendevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.fendevel.stubserver.StubServer.fail;
import static com.fendevel.stubserver.StubServer.ok;
import static com.fendevel.stubserver.Store.str;

/**
 * 任务派发 (releaseManagement): 任务列表 (TaskFragment), 新建任务 (AssignTaskActivity), 任务详情
 * (AssignedTaskDetail, ConfirmExtraTask, ReleaseTaskDetail, ToBeExecuted), 执行 (ToBeExecuted), 确认
 * (ConfirmExtraTask)。
 * 表 extra_tasks: extra_task_id, project_group_id, task_name, task_desc, create_user_id, insert_time,
 * expect_finish_time, task_finish, users[{user_id, executor_type "1" 执行人}], 以及执行后才有的
 * task_start, task_start_time, task_result, task_update_time, task_finish_time, task_confirm, task_confirm_time。
 * 表 extra_task_mimes: 执行人上传的附件 (is_reply "0"), 回复的附件 (is_reply "1");
 * 表 extra_task_assign_imgs: 新建任务时的备注图片。
 * 状态 (getEextraTasks 的 status): 1 已分配 (未完成), 4 待执行 (未完成), 2 待确认 (已完成未确认),
 * 5 已完成 (已完成未确认), 3 已确认。own=1 时 1、2 只看我分配的, 4、5 只看我执行的, 3 看两者; own=0 看项目的全部。
 */
public class TasksApi {

    public static void register(StubServer server) {
        Store store = server.store();

        // 任务列表, ?status&own&pageIndex&pageSize&project_group_id → ReleaseTaskInfo msg{totalRecorder, curPage, totalPage, tasks}
        server.route("getEextraTasks", req -> {
            String projectId = AccountApi.value(req, "project_group_id");
            String status = AccountApi.value(req, "status");
            boolean own = "1".equals(req.param("own"));
            int pageIndex = AccountApi.number(req.param("pageIndex"), 1);
            int pageSize = AccountApi.number(req.param("pageSize"), 20);
            if (store.find("project_groups", "project_group_id", projectId) == null) {
                return fail("10601", "项目不存在");
            }
            if (!inProject(req.user, projectId)) {
                return fail("10605", "不是项目成员，不能查看任务");
            }
            if (!status.matches("[1-5]")) {
                return fail("10602", "任务状态不正确");
            }
            if (pageIndex < 1 || pageSize < 1) {
                return fail("10603", "分页参数不正确");
            }
            String me = req.userId();
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject task : store.findAll("extra_tasks", "project_group_id", projectId)) {
                boolean finished = "1".equals(str(task, "task_finish"));
                boolean confirmed = "1".equals(str(task, "task_confirm"));
                boolean mine = str(task, "create_user_id").equals(me);
                boolean executor = StartApi.isExecutor(task, me);
                boolean match;
                switch (status) {
                    case "1":
                        match = !finished && (!own || mine);
                        break;
                    case "4":
                        match = !finished && (!own || executor);
                        break;
                    case "2":
                        match = finished && !confirmed && (!own || mine);
                        break;
                    case "5":
                        match = finished && !confirmed && (!own || executor);
                        break;
                    default:
                        match = confirmed && (!own || mine || executor);
                        break;
                }
                if (match) {
                    found.add(task);
                }
            }
            // 新建的在前
            found.sort((a, b) -> {
                int c = Long.compare(Long.parseLong(str(b, "insert_time")), Long.parseLong(str(a, "insert_time")));
                return c != 0 ? c : Integer.compare(Integer.parseInt(str(b, "extra_task_id")), Integer.parseInt(str(a, "extra_task_id")));
            });
            JsonArray tasks = new JsonArray();
            for (int i = (pageIndex - 1) * pageSize; i < Math.min(found.size(), pageIndex * pageSize); i++) {
                JsonObject task = found.get(i);
                JsonObject t = new JsonObject();
                t.add("extra_task_id", task.get("extra_task_id"));
                t.addProperty("task_name", str(task, "task_name"));
                addCreator(store, task, t);
                t.addProperty("create_user_id", Integer.parseInt(str(task, "create_user_id")));
                t.addProperty("expect_finish_time", Long.parseLong(str(task, "expect_finish_time")));
                t.addProperty("task_start", flag(task, "task_start"));
                t.addProperty("task_finish", flag(task, "task_finish"));
                t.addProperty("task_confirm", flag(task, "task_confirm"));
                t.addProperty("task_finish_time", str(task, "task_finish_time"));
                tasks.add(t);
            }
            JsonObject msg = new JsonObject();
            msg.addProperty("totalRecorder", found.size());
            msg.addProperty("curPage", pageIndex);
            msg.addProperty("totalPage", (found.size() + pageSize - 1) / pageSize);
            msg.add("tasks", tasks);
            return ok(msg);
        });

        // 任务详情, getEextraTask/{extra_task_id} → msg{task} (GetExtraTask.Task, 字段都是字符串)
        server.route("getEextraTask", req -> {
            JsonObject task = store.find("extra_tasks", "extra_task_id", req.arg(0));
            if (task == null) {
                return fail("10604", "任务不存在");
            }
            if (!canSee(task, req)) {
                return fail("10605", "不是项目成员，不能查看任务");
            }
            JsonObject msg = new JsonObject();
            msg.add("task", view(store, task));
            return ok(msg);
        });

        // 新建任务 (multipart): project_group_id, task_name, task_desc, expect_finish_time, leader_id, 文件 "imgs"
        server.route("addExtraTaskWithImgs", req -> {
            String projectId = AccountApi.value(req, "project_group_id");
            String name = AccountApi.value(req, "task_name");
            String expect = AccountApi.value(req, "expect_finish_time");
            String leaderId = AccountApi.value(req, "leader_id");
            if (store.find("project_groups", "project_group_id", projectId) == null) {
                return fail("10601", "项目不存在");
            }
            if (!inProject(req.user, projectId)) {
                return fail("10605", "不是项目成员，不能分配任务");
            }
            if (name.isEmpty()) {
                return fail("10606", "任务名称不能为空");
            }
            if (!expect.matches("\\d{1,12}")) {
                return fail("10607", "期望完成时间不正确");
            }
            // App 按分钟选时间, 当前这一分钟也算
            if (Long.parseLong(expect) < Long.parseLong(Store.now()) - 60) {
                return fail("10608", "期望完成时间不能早于现在");
            }
            JsonObject leader = leaderId.isEmpty() || "null".equals(leaderId) ? null : store.user(leaderId);
            if (leader == null) {
                return fail("10609", "请选择执行人");
            }
            if (!inProject(leader, projectId)) {
                return fail("10610", "执行人不是项目成员");
            }
            String now = Store.now();
            JsonObject task = new JsonObject();
            task.add("project_group_id", store.find("project_groups", "project_group_id", projectId).get("project_group_id"));
            task.addProperty("task_name", name);
            String desc = AccountApi.value(req, "task_desc");
            task.addProperty("task_desc", desc.isEmpty() ? name : desc);
            task.add("create_user_id", req.user.get("user_id"));
            task.addProperty("insert_time", now);
            task.addProperty("expect_finish_time", String.valueOf(Long.parseLong(expect)));
            task.addProperty("task_finish", "0");
            task.addProperty("leader_id", str(leader, "user_id"));
            JsonArray users = new JsonArray();
            JsonObject executor = new JsonObject();
            executor.add("user_id", leader.get("user_id"));
            executor.addProperty("executor_type", "1");
            executor.addProperty("assign_time", now);
            users.add(executor);
            task.add("users", users);
            store.insert("extra_tasks", "extra_task_id", task);
            for (StubServer.Part img : req.files("imgs")) {
                JsonObject row = new JsonObject();
                row.add("extra_task_id", task.get("extra_task_id"));
                row.add("user_id", req.user.get("user_id"));
                row.addProperty("name", img.fileName);
                row.addProperty("mime", server.saveFile(img.fileName, contentType(img), img.data));
                row.addProperty("insert_time", now);
                store.insert("extra_task_assign_imgs", "extra_task_assign_img_id", row);
            }
            return ok("上传成功");
        });

        // 执行任务 (multipart): extra_task_id, task_result, is_finish "0"|"1", delFiles "[12,15]", 文件 "addFiles"
        server.route("executeExtraTask", req -> {
            JsonObject task = store.find("extra_tasks", "extra_task_id", AccountApi.value(req, "extra_task_id"));
            if (task == null) {
                return fail("10604", "任务不存在");
            }
            if (!StartApi.isExecutor(task, req.userId())) {
                return fail("10611", "不是执行人不能执行任务");
            }
            if ("1".equals(str(task, "task_finish"))) {
                return fail("10612", "任务已完成，不能再提交");
            }
            String isFinish = AccountApi.value(req, "is_finish");
            if (!"0".equals(isFinish) && !"1".equals(isFinish)) {
                return fail("10613", "is_finish 不正确");
            }
            List<String> delIds = new ArrayList<String>();
            String delFiles = AccountApi.value(req, "delFiles");
            if (!delFiles.isEmpty()) {
                JsonElement parsed;
                try {
                    parsed = JsonParser.parseString(delFiles);
                } catch (RuntimeException e) {
                    parsed = null;
                }
                if (parsed == null || !parsed.isJsonArray()) {
                    return fail("10614", "delFiles 格式不正确");
                }
                for (JsonElement e : parsed.getAsJsonArray()) {
                    delIds.add(e.getAsString());
                }
            }
            String now = Store.now();
            String taskId = str(task, "extra_task_id");
            for (JsonObject mime : store.findAll("extra_task_mimes", "extra_task_id", taskId)) {
                if (delIds.contains(str(mime, "extra_task_mime_id")) && "0".equals(str(mime, "is_reply"))) {
                    store.remove("extra_task_mimes", mime);
                }
            }
            for (StubServer.Part file : req.files("addFiles")) {
                JsonObject row = new JsonObject();
                row.add("extra_task_id", task.get("extra_task_id"));
                row.add("user_id", req.user.get("user_id"));
                row.addProperty("name", file.fileName);
                row.addProperty("type", fileType(file));
                row.addProperty("mime", server.saveFile(file.fileName, contentType(file), file.data));
                row.addProperty("is_reply", "0");
                row.addProperty("insert_time", now);
                store.insert("extra_task_mimes", "extra_task_mime_id", row);
            }
            task.addProperty("task_result", AccountApi.value(req, "task_result"));
            if (!"1".equals(str(task, "task_start"))) {
                task.addProperty("task_start", "1");
                task.addProperty("task_start_time", now);
            }
            task.addProperty("task_update_time", now);
            for (JsonElement e : task.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (str(u, "user_id").equals(req.userId())) {
                    u.addProperty("user_start", "1");
                    u.addProperty("user_finish", isFinish);
                }
            }
            if ("1".equals(isFinish)) {
                task.addProperty("task_finish", "1");
                task.addProperty("task_finish_time", now);
            }
            return ok("1".equals(isFinish) ? "任务已完成" : "提交成功");
        });

        // 确认任务 (PUT 表单): extra_task_id; 只有分配人能确认已完成的任务
        server.route("confirmExtraTask", req -> {
            JsonObject task = store.find("extra_tasks", "extra_task_id", AccountApi.value(req, "extra_task_id"));
            if (task == null) {
                return fail("10604", "任务不存在");
            }
            if (!str(task, "create_user_id").equals(req.userId())) {
                return fail("10615", "不是分配人不能确认");
            }
            if (!"1".equals(str(task, "task_finish"))) {
                return fail("10616", "任务尚未完成，不能确认");
            }
            if ("1".equals(str(task, "task_confirm"))) {
                return fail("10617", "任务已经确认过了");
            }
            task.addProperty("task_confirm", "1");
            task.addProperty("task_confirm_time", Store.now());
            return ok("确认成功");
        });
    }

    /** 分配人、执行人和项目成员可以查看 */
    private static boolean canSee(JsonObject task, StubServer.Request req) {
        return str(task, "create_user_id").equals(req.userId()) || StartApi.isExecutor(task, req.userId())
                || inProject(req.user, str(task, "project_group_id"));
    }

    private static boolean inProject(JsonObject user, String projectId) {
        return Store.contains(user.getAsJsonArray("project_group_ids"), projectId);
    }

    private static int flag(JsonObject task, String key) {
        return "1".equals(str(task, key)) ? 1 : 0;
    }

    /** 分配人的 create_user_id, create_user_name, create_user_title, create_user_unit_name */
    private static void addCreator(Store store, JsonObject task, JsonObject into) {
        JsonObject creator = store.user(str(task, "create_user_id"));
        JsonObject brief = creator == null ? new JsonObject() : store.userBrief(creator);
        into.addProperty("create_user_id", str(task, "create_user_id"));
        into.addProperty("create_user_name", str(brief, "name"));
        into.addProperty("create_user_title", str(brief, "title"));
        into.addProperty("create_user_unit_name", str(brief, "unit_name"));
    }

    /** 详情里的任务: 字段都是字符串, 附件分执行附件 files 和回复附件 replyFiles */
    private static JsonObject view(Store store, JsonObject task) {
        String taskId = str(task, "extra_task_id");
        JsonObject t = new JsonObject();
        t.addProperty("extra_task_id", taskId);
        t.addProperty("task_name", str(task, "task_name"));
        t.addProperty("task_desc", str(task, "task_desc"));
        t.addProperty("expect_finish_time", str(task, "expect_finish_time"));
        t.addProperty("create_time", str(task, "insert_time"));
        addCreator(store, task, t);
        t.addProperty("project_group_id", str(task, "project_group_id"));
        t.addProperty("leader_id", str(task, "leader_id"));
        // App 只把它解析成数字, 不按它分支
        t.addProperty("party_type", "0");
        for (String key : new String[]{"task_start", "task_finish", "task_confirm"}) {
            t.addProperty(key, String.valueOf(flag(task, key)));
        }
        for (String key : new String[]{"task_start_time", "task_finish_time", "task_confirm_time", "task_result", "task_update_time"}) {
            t.addProperty(key, str(task, key));
        }
        JsonArray files = new JsonArray();
        JsonArray replyFiles = new JsonArray();
        String replyTime = "";
        String replyUser = "";
        for (JsonObject mime : store.findAll("extra_task_mimes", "extra_task_id", taskId)) {
            JsonObject f = new JsonObject();
            for (String key : new String[]{"extra_task_mime_id", "extra_task_id", "user_id", "mime", "type", "insert_time", "name", "is_reply"}) {
                f.addProperty(key, str(mime, key));
            }
            if ("1".equals(str(mime, "is_reply"))) {
                replyFiles.add(f);
                replyTime = str(mime, "insert_time");
                replyUser = str(mime, "user_id");
            } else {
                files.add(f);
            }
        }
        t.addProperty("has_reply", replyFiles.size() > 0 ? "1" : "0");
        t.addProperty("reply_time", replyTime);
        t.addProperty("reply_user_id", replyUser);
        t.add("files", files);
        t.add("replyFiles", replyFiles);
        JsonArray assignImgs = new JsonArray();
        for (JsonObject img : store.findAll("extra_task_assign_imgs", "extra_task_id", taskId)) {
            JsonObject a = new JsonObject();
            for (String key : new String[]{"extra_task_assign_img_id", "extra_task_id", "user_id", "name", "mime", "insert_time"}) {
                a.addProperty(key, str(img, key));
            }
            assignImgs.add(a);
        }
        t.add("assignImgs", assignImgs);
        JsonArray users = new JsonArray();
        for (JsonElement e : task.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            JsonObject v = new JsonObject();
            v.addProperty("user_id", str(u, "user_id"));
            v.addProperty("name", str(store.user(str(u, "user_id")), "name"));
            v.addProperty("executor_type", str(u, "executor_type"));
            v.addProperty("assign_time", str(u, "assign_time").isEmpty() ? str(task, "insert_time") : str(u, "assign_time"));
            v.addProperty("user_start", "1".equals(str(u, "user_start")) ? "1" : "0");
            v.addProperty("user_finish", "1".equals(str(u, "user_finish")) ? "1" : "0");
            users.add(v);
        }
        t.add("users", users);
        return t;
    }

    /** 附件类型: 1 图片, 2 视频, 3 音频, 4 word, 5 pdf, 9 excel, 其他 0 */
    private static String fileType(StubServer.Part file) {
        String name = file.fileName == null ? "" : file.fileName.toLowerCase(Locale.ROOT);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return "1";
            case "mp4": case "3gp": case "avi": case "mov": case "mkv": case "wmv":
                return "2";
            case "mp3": case "amr": case "wav": case "aac": case "m4a":
                return "3";
            case "doc": case "docx":
                return "4";
            case "pdf":
                return "5";
            case "xls": case "xlsx":
                return "9";
            default:
                break;
        }
        String type = contentType(file);
        return type.startsWith("image/") ? "1" : type.startsWith("video/") ? "2" : type.startsWith("audio/") ? "3" : "0";
    }

    /** 上传时给的类型, 没有或是 octet-stream 时按文件名猜 */
    private static String contentType(StubServer.Part file) {
        if (file.contentType != null && !file.contentType.isEmpty() && !file.contentType.startsWith("application/octet-stream")) {
            return file.contentType;
        }
        String guess = file.fileName == null ? null : URLConnection.guessContentTypeFromName(file.fileName);
        return guess == null ? "application/octet-stream" : guess;
    }
}
