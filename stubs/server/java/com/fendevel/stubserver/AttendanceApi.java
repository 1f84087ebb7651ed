// Part of the stand-in for the app's REST backend (see StubServer).
package com.fendevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.Collator;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static com.fendevel.stubserver.StubServer.fail;
import static com.fendevel.stubserver.StubServer.ok;
import static com.fendevel.stubserver.Store.str;

/**
 * 考勤 (NewPersonnelManageActivity, NewWorkFragment, NewCheckOnWork*Activity, NewSet*Activity, 部门管理) 和旧的
 * 项目组人员管理 (PersonnelManageActivity, DepartmentManageActivity, ChangeLimitActivity, SetAheadTimeActivity)。
 *
 * 表: attendance_units 每个单位一行 (attendance_unit_id 即 personal_management_id / attendance_setting_id;
 * unit_manager_id 单位考勤管理员, 没有时 null; attendance_on 0/1; 上下班时间存 "HH:mm", 回复时换成当天这个时刻的
 * unix 秒; work_day "12345", clock_range 米, clock_in_alert 分钟, clock_alert 0/1, clock_location "纬度,经度"),
 * attendance_departments (unit_id, name, manager_id, insert_user, users [user_id]),
 * attendances 每人每天一行 (year, month, day, clock_in/clock_out unix 秒或 null, out_attendance 外勤次数),
 * attendance_details 每次打卡一行 (type 1 上班 2 下班 3 外勤; status 0 正常 1 时间异常 2 地点异常 3 都异常;
 * imgs [{attendance_detail_img_id, mime, insert_time}])。
 * 日期和时刻按本机时区算 (App 与本服务在同一台机器上)。旧流程的 "项目组人员管理" 用的也是单位的这一行。
 */
public class AttendanceApi {

    private static final ZoneId ZONE = ZoneId.systemDefault();
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    public static void register(StubServer server) {
        Store store = server.store();

        // 我的考勤身份 → PersonalManageBean{unit_manager_id, unit_manager_name, authority, attendance_on}
        server.route("getAttendanceThirdAuthority", req -> {
            JsonObject unit = unitRow(store, str(req.user, "unit_id"));
            JsonObject msg = new JsonObject();
            String managerId = str(unit, "unit_manager_id");
            msg.addProperty("unit_manager_id", managerId.isEmpty() ? null : managerId);
            msg.addProperty("unit_manager_name", managerId.isEmpty() ? null : str(store.user(managerId), "name"));
            msg.addProperty("authority", authority(store, req.user));
            msg.addProperty("attendance_on", str(unit, "attendance_on"));
            return ok(msg);
        });

        // 今日考勤, getMyTodayAttendanceThird/{unit_id} → MyTodayAttendanceInfo msg{setting, attendance, time, departments}
        server.route("getMyTodayAttendanceThird", req -> {
            String unitId = req.arg(0);
            if (!str(req.user, "unit_id").equals(unitId)) {
                return fail("11101", "不是本单位人员");
            }
            JsonObject unit = unitRow(store, unitId);
            JsonObject msg = new JsonObject();
            msg.add("setting", setting(unit));
            // 考勤关闭时没有今日考勤, App 提示 "目前不能打卡"
            if ("1".equals(str(unit, "attendance_on"))) {
                JsonObject att = today(store, req.user);
                JsonObject a = new JsonObject();
                a.add("attendance_id", att.get("attendance_id"));
                a.add("clock_in", att.get("clock_in"));
                a.add("clock_out", att.get("clock_out"));
                a.add("out_attendance", att.get("out_attendance"));
                msg.add("attendance", a);
            } else {
                msg.add("attendance", JsonNull.INSTANCE);
            }
            msg.addProperty("time", Long.parseLong(Store.now()));
            JsonArray departments = new JsonArray();
            for (JsonObject d : store.findAll("attendance_departments", "unit_id", unitId)) {
                if (Store.contains(d.getAsJsonArray("users"), req.userId())) {
                    JsonObject v = new JsonObject();
                    v.add("department_id", d.get("department_id"));
                    v.addProperty("department_name", str(d, "name"));
                    departments.add(v);
                }
            }
            msg.add("departments", departments);
            return ok(msg);
        });

        // 打卡 (查询参数, 或 multipart 加文件 "imgs"): unit_id, clock_location "纬度,经度", clock_location_name,
        // clock_location_address, location_status 0/1, type 1/2/3, [comment]
        server.route("addAttendanceThirdClock", req -> {
            String unitId = AccountApi.value(req, "unit_id");
            String type = AccountApi.value(req, "type");
            String location = AccountApi.value(req, "clock_location");
            if (!str(req.user, "unit_id").equals(unitId)) {
                return fail("11111", "不是本单位人员");
            }
            JsonObject unit = unitRow(store, unitId);
            if (!"1".equals(str(unit, "attendance_on"))) {
                return fail("11112", "考勤系统已关闭");
            }
            if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
                return fail("11113", "打卡类型不正确");
            }
            if (point(location) == null) {
                return fail("11114", "定位失败，请重新定位");
            }
            JsonObject att = today(store, req.user);
            String now = Store.now();
            LocalTime time = localTime(Long.parseLong(now));
            boolean timeWrong = false;
            if ("1".equals(type)) {
                if (!str(att, "clock_in").isEmpty()) {
                    return fail("11115", "今天已经打过上班卡");
                }
                timeWrong = time.isAfter(LocalTime.parse(str(unit, "start_work_time")));
                att.addProperty("clock_in", now);
            } else if ("2".equals(type)) {
                if (!str(att, "clock_out").isEmpty()) {
                    return fail("11116", "今天已经打过下班卡");
                }
                timeWrong = time.isBefore(LocalTime.parse(str(unit, "off_work_time")));
                att.addProperty("clock_out", now);
            } else {
                att.addProperty("out_attendance", att.get("out_attendance").getAsInt() + 1);
            }
            boolean placeWrong = !"3".equals(type) && "1".equals(AccountApi.value(req, "location_status"));
            JsonObject detail = new JsonObject();
            detail.add("attendance_id", att.get("attendance_id"));
            detail.addProperty("user_id", req.userId());
            detail.addProperty("type", type);
            detail.addProperty("clock_time", now);
            detail.addProperty("status", String.valueOf((timeWrong ? 1 : 0) + (placeWrong ? 2 : 0)));
            detail.addProperty("clock_location", location);
            detail.addProperty("clock_location_name", AccountApi.value(req, "clock_location_name"));
            detail.addProperty("clock_location_address", AccountApi.value(req, "clock_location_address"));
            detail.addProperty("location_status", AccountApi.value(req, "location_status"));
            String comment = req.param("comment");
            detail.addProperty("comment", comment);
            detail.add("imgs", new JsonArray());
            store.insert("attendance_details", "attendance_detail_id", detail);
            addImages(server, store, detail, req.files("imgs"));
            return ok("打卡成功");
        });

        // 一个人一个月的考勤, ?unit_id&user_id&year&month → msg{attendances[{attendance_id, year, month, day, status, working_time}]}
        server.route("getAttendanceThirdMonthRecord", req -> {
            JsonObject other = store.user(AccountApi.value(req, "user_id"));
            if (other == null) {
                return fail("11121", "人员不存在");
            }
            if (!canSee(store, req.user, other)) {
                return fail("11122", "没有权限查看该人员的考勤");
            }
            int year = AccountApi.number(req.param("year"), 0);
            int month = AccountApi.number(req.param("month"), 0);
            if (year < 1 || month < 1 || month > 12) {
                return fail("11123", "年月不正确");
            }
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject att : store.findAll("attendances", "user_id", str(other, "user_id"))) {
                if (str(att, "year").equals(String.valueOf(year)) && str(att, "month").equals(String.valueOf(month))) {
                    rows.add(att);
                }
            }
            rows.sort(Comparator.comparingInt(a -> a.get("day").getAsInt()));
            JsonArray attendances = new JsonArray();
            for (JsonObject att : rows) {
                attendances.add(record(store, att));
            }
            JsonObject msg = new JsonObject();
            msg.add("attendances", attendances);
            return ok(msg);
        });

        // 一天的打卡明细, getAttendanceThirdDetails/{attendance_id} → AttendanceDetails msg{details}
        server.route("getAttendanceThirdDetails", req -> {
            JsonObject att = store.find("attendances", "attendance_id", req.arg(0) == null ? "" : req.arg(0));
            if (att == null) {
                return fail("11131", "考勤记录不存在");
            }
            if (!canSee(store, req.user, store.user(str(att, "user_id")))) {
                return fail("11132", "没有权限查看该人员的考勤");
            }
            List<JsonObject> list = store.findAll("attendance_details", "attendance_id", str(att, "attendance_id"));
            list.sort(Comparator.comparingLong(d -> Long.parseLong(str(d, "clock_time"))));
            JsonArray details = new JsonArray();
            for (JsonObject d : list) {
                JsonObject v = d.deepCopy();
                v.remove("user_id");
                details.add(v);
            }
            // 已过去的一天缺上班卡或下班卡时, 补一条 "未打卡"
            if (date(att).isBefore(LocalDate.now(ZONE))) {
                if (str(att, "clock_in").isEmpty()) {
                    details.add(missing(att, "1"));
                }
                if (str(att, "clock_out").isEmpty()) {
                    details.add(missing(att, "2"));
                }
            }
            JsonObject msg = new JsonObject();
            msg.add("details", details);
            return ok(msg);
        });

        // 修改外勤打卡的备注和照片 (multipart): attendance_detail_id, [comment], delImgs "[a, b]", 文件 "imgs"
        server.route("updateAttendanceThirdDetailComment", req -> {
            JsonObject detail = store.find("attendance_details", "attendance_detail_id", AccountApi.value(req, "attendance_detail_id"));
            if (detail == null) {
                return fail("11141", "打卡记录不存在");
            }
            if (!str(detail, "user_id").equals(req.userId())) {
                return fail("11142", "只能修改自己的打卡");
            }
            if (!"3".equals(str(detail, "type"))) {
                return fail("11143", "只能修改外勤打卡");
            }
            if (req.param("comment") != null) {
                detail.addProperty("comment", req.param("comment"));
            }
            // 先加新照片 (编号接着已有的最大值), 再删掉要删的
            String del = AccountApi.value(req, "delImgs").replace("[", "").replace("]", "");
            JsonArray imgs = detail.getAsJsonArray("imgs");
            int kept = imgs.size();
            addImages(server, store, detail, req.files("imgs"));
            for (String id : del.split(",")) {
                for (int i = kept - 1; i >= 0; i--) {
                    if (str(imgs.get(i).getAsJsonObject(), "attendance_detail_img_id").equals(id.trim())) {
                        imgs.remove(i);
                        kept--;
                    }
                }
            }
            return ok("更改成功");
        });

        // 部门一天的考勤, ?department_id (0 为我能看的全部部门)&year&month&day → AttendanceDayRecord msg{attendances}
        server.route("getAttThirdDayRecord", req -> {
            String departmentId = AccountApi.value(req, "department_id");
            List<JsonObject> departments = visibleDepartments(store, req.user);
            Set<String> userIds = new LinkedHashSet<String>();
            if ("0".equals(departmentId) || departmentId.isEmpty()) {
                if (isUnitManager(store, req.user)) {
                    for (JsonObject u : store.findAll("users", "unit_id", str(req.user, "unit_id"))) {
                        userIds.add(str(u, "user_id"));
                    }
                }
                for (JsonObject d : departments) {
                    userIds.addAll(ids(d));
                }
            } else {
                JsonObject department = null;
                for (JsonObject d : departments) {
                    if (str(d, "department_id").equals(departmentId)) {
                        department = d;
                    }
                }
                if (department == null) {
                    return fail("11151", store.find("attendance_departments", "department_id", departmentId) == null
                            ? "部门不存在" : "没有权限查看该部门的考勤");
                }
                userIds.addAll(ids(department));
            }
            String year = String.valueOf(AccountApi.number(req.param("year"), 0));
            String month = String.valueOf(AccountApi.number(req.param("month"), 0));
            String day = String.valueOf(AccountApi.number(req.param("day"), 0));
            JsonArray attendances = new JsonArray();
            for (String userId : userIds) {
                for (JsonObject att : store.findAll("attendances", "user_id", userId)) {
                    if (str(att, "year").equals(year) && str(att, "month").equals(month) && str(att, "day").equals(day)) {
                        JsonObject v = record(store, att);
                        v.add("user_id", att.get("user_id"));
                        v.addProperty("name", str(store.user(userId), "name"));
                        v.add("clock_in", att.get("clock_in"));
                        v.add("clock_out", att.get("clock_out"));
                        v.add("out_attendance", att.get("out_attendance"));
                        attendances.add(v);
                    }
                }
            }
            JsonObject msg = new JsonObject();
            msg.add("attendances", attendances);
            return ok(msg);
        });

        // 我能查看考勤的部门 → GetAttendaceUnitDepartment{departments}
        server.route("getAttThirdDepartmentForMe", req -> {
            JsonObject msg = new JsonObject();
            msg.add("departments", departmentList(store, visibleDepartments(store, req.user)));
            return ok(msg);
        });

        // 本单位的部门 → DepartmentInfo msg{departments[{department_id, department_name}]}
        server.route("getDepartments", req -> {
            JsonArray departments = new JsonArray();
            for (JsonObject d : store.findAll("attendance_departments", "unit_id", str(req.user, "unit_id"))) {
                JsonObject v = new JsonObject();
                v.add("department_id", d.get("department_id"));
                v.addProperty("department_name", str(d, "name"));
                departments.add(v);
            }
            JsonObject msg = new JsonObject();
            msg.add("departments", departments);
            return ok(msg);
        });

        // 按姓名找我能查看考勤的人, ?name → msg{users[{user_id, name, department_name}]}
        server.route("getAttThirdSearchByName", req -> {
            String name = AccountApi.value(req, "name");
            JsonArray users = new JsonArray();
            if (!name.isEmpty()) {
                for (JsonObject u : store.findAll("users", "unit_id", str(req.user, "unit_id"))) {
                    if ("1".equals(str(u, "status")) && str(u, "name").contains(name) && canSee(store, req.user, u)) {
                        JsonObject v = new JsonObject();
                        v.addProperty("user_id", str(u, "user_id"));
                        v.addProperty("name", str(u, "name"));
                        v.addProperty("department_name", departmentOf(store, u));
                        users.add(v);
                    }
                }
            }
            JsonObject msg = new JsonObject();
            msg.add("users", users);
            return ok(msg);
        });

        // 本单位的考勤设置 → msg{unitSetting}
        server.route("getAttendanceThirdSet", req -> {
            JsonObject msg = new JsonObject();
            msg.add("unitSetting", setting(unitRow(store, str(req.user, "unit_id"))));
            return ok(msg);
        });

        // 打开/关闭考勤: {"attendance_on", "unit_id"}
        server.route("updateAttendanceThirdOn", req -> {
            JsonObject body = req.body();
            JsonObject unit = managedUnit(store, req.user, str(body, "unit_id"));
            if (unit == null) {
                return fail("11161", "只有考勤管理员可以设置");
            }
            String on = str(body, "attendance_on");
            if (!"0".equals(on) && !"1".equals(on)) {
                return fail("11162", "attendance_on 不正确");
            }
            unit.addProperty("attendance_on", on);
            unit.addProperty("update_time", Store.now());
            return ok("设置成功");
        });

        // 修改一项考勤设置: {"key", "value", "unit_id"}
        server.route("updateAttendanceThirdSet", req -> updateSetting(store, req));
        // 旧流程的同一操作: {"key", "value", "unit_id", "project_group_id"}
        server.route("updateAttendanceSetting", req -> updateSetting(store, req));

        // 本单位的部门列表 → NewAttendaceUnitDepartment{departmentLists}
        server.route("getAttThirdDepartmentLists", req -> {
            JsonObject msg = new JsonObject();
            msg.add("departmentLists", departmentList(store, store.findAll("attendance_departments", "unit_id", str(req.user, "unit_id"))));
            return ok(msg);
        });

        // 部门详情, ?department_id → NewDepartmentInfo{result{..., users}}
        server.route("getAttThirdDepartmentDetails", req -> {
            JsonObject d = department(store, req.user, AccountApi.value(req, "department_id"));
            if (d == null) {
                return fail("11171", "部门不存在");
            }
            JsonObject result = new JsonObject();
            result.addProperty("department_id", str(d, "department_id"));
            result.addProperty("department_name", str(d, "name"));
            result.addProperty("unit_id", str(d, "unit_id"));
            result.addProperty("manager_id", str(d, "manager_id"));
            result.addProperty("name", str(store.user(str(d, "manager_id")), "name"));
            result.addProperty("insert_user", str(d, "insert_user"));
            result.addProperty("insert_user_name", str(store.user(str(d, "insert_user")), "name"));
            result.addProperty("insert_time", str(d, "insert_time"));
            JsonArray users = new JsonArray();
            for (String id : ids(d)) {
                JsonObject u = store.user(id);
                if (u == null) {
                    continue;
                }
                JsonObject view = store.userView(u);
                JsonObject v = new JsonObject();
                v.addProperty("user_id", id);
                v.addProperty("name", str(view, "name"));
                v.addProperty("user_pic", str(view, "user_pic"));
                v.addProperty("title", str(view, "title"));
                v.addProperty("type_name", str(view, "title"));
                users.add(v);
            }
            result.addProperty("user_number", String.valueOf(users.size()));
            result.add("users", users);
            JsonObject msg = new JsonObject();
            msg.add("result", result);
            return ok(msg);
        });

        // 新建部门: {"unit_id", "name", "manager_id"}; 单位还没有考勤管理员时, 建部门的人 (须有权限) 成为管理员
        server.route("addAttThirdDepartment", req -> {
            JsonObject body = req.body();
            JsonObject unit = managedUnit(store, req.user, str(body, "unit_id"));
            if (unit == null) {
                return fail("11181", "没有新建部门的权限");
            }
            String name = str(body, "name").trim();
            if (name.isEmpty()) {
                return fail("11182", "请填写部门名称");
            }
            if (nameTaken(store, str(unit, "unit_id"), name, null)) {
                return fail("11183", "部门名称已存在");
            }
            JsonObject manager = store.user(str(body, "manager_id"));
            if (manager == null || !str(manager, "unit_id").equals(str(unit, "unit_id"))) {
                return fail("11184", "请选择本单位的部门负责人");
            }
            JsonObject d = new JsonObject();
            d.add("unit_id", unit.get("unit_id"));
            d.addProperty("name", name);
            d.addProperty("manager_id", Integer.parseInt(str(manager, "user_id")));
            d.addProperty("insert_user", Integer.parseInt(req.userId()));
            d.addProperty("insert_time", Store.now());
            JsonArray users = new JsonArray();
            users.add(Integer.parseInt(str(manager, "user_id")));
            d.add("users", users);
            store.insert("attendance_departments", "department_id", d);
            if (str(unit, "unit_manager_id").isEmpty()) {
                unit.addProperty("unit_manager_id", Integer.parseInt(req.userId()));
            }
            JsonObject msg = new JsonObject();
            msg.add("department_id", d.get("department_id"));
            return ok(msg);
        });

        // 部门改名: {"department_id", "name"}
        server.route("updateAttThirdDepartment", req -> {
            JsonObject body = req.body();
            JsonObject d = department(store, req.user, str(body, "department_id"));
            if (d == null) {
                return fail("11191", "部门不存在");
            }
            if (!isUnitManager(store, req.user) && !str(d, "insert_user").equals(req.userId())) {
                return fail("11192", "没有权限");
            }
            String name = str(body, "name").trim();
            if (name.isEmpty()) {
                return fail("11193", "请填写部门名称");
            }
            if (nameTaken(store, str(d, "unit_id"), name, d)) {
                return fail("11194", "部门名称已存在");
            }
            d.addProperty("name", name);
            d.addProperty("update_time", Store.now());
            return ok("修改成功");
        });

        // 解散部门, ?department_id
        server.route("deleteAttThirdDepartment", req -> {
            JsonObject d = department(store, req.user, AccountApi.value(req, "department_id"));
            if (d == null) {
                return fail("11201", "部门不存在");
            }
            if (!isUnitManager(store, req.user) && !str(d, "insert_user").equals(req.userId())) {
                return fail("11202", "没有权限");
            }
            store.remove("attendance_departments", d);
            return ok("解散部门成功");
        });

        // 更换部门负责人: {"department_id", "new_manager"}, 新负责人须是部门成员
        server.route("updateAttThirdDepartmentManager", req -> {
            JsonObject body = req.body();
            JsonObject d = department(store, req.user, str(body, "department_id"));
            if (d == null) {
                return fail("11211", "部门不存在");
            }
            if (!canEditMembers(store, req.user, d)) {
                return fail("11212", "没有权限");
            }
            String manager = str(body, "new_manager");
            if (!ids(d).contains(manager)) {
                return fail("11213", "负责人须是部门成员");
            }
            d.addProperty("manager_id", Integer.parseInt(manager));
            return ok("更换管理员成功");
        });

        // 部门加人: {"department_id", "users": ["12", "34"]}
        server.route("addAttThirdUsersToDepartment", req -> {
            JsonObject body = req.body();
            JsonObject d = department(store, req.user, str(body, "department_id"));
            if (d == null) {
                return fail("11221", "部门不存在");
            }
            if (!canEditMembers(store, req.user, d)) {
                return fail("11222", "没有权限");
            }
            JsonArray add = body.has("users") && body.get("users").isJsonArray() ? body.getAsJsonArray("users") : new JsonArray();
            if (add.size() == 0) {
                return fail("11223", "请选择人员");
            }
            for (JsonElement e : add) {
                JsonObject u = store.user(e.getAsString());
                if (u == null || !str(u, "unit_id").equals(str(d, "unit_id"))) {
                    return fail("11224", "只能添加本单位的人员");
                }
            }
            JsonArray users = d.getAsJsonArray("users");
            for (JsonElement e : add) {
                if (!Store.contains(users, e.getAsString())) {
                    users.add(Integer.parseInt(e.getAsString()));
                }
            }
            return ok("操作成功");
        });

        // 部门减人: {"department_id", "deleteUsers": "[12,34]"}, 负责人不能移出
        server.route("deleteAttThirdUsersOfDepartment", req -> {
            JsonObject body = req.body();
            JsonObject d = department(store, req.user, str(body, "department_id"));
            if (d == null) {
                return fail("11231", "部门不存在");
            }
            if (!canEditMembers(store, req.user, d)) {
                return fail("11232", "没有权限");
            }
            JsonElement del = body.get("deleteUsers");
            JsonArray list = del == null ? new JsonArray()
                    : del.isJsonArray() ? del.getAsJsonArray() : JsonParser.parseString(del.getAsString()).getAsJsonArray();
            if (list.size() == 0) {
                return fail("11233", "请选择人员");
            }
            if (Store.contains(list, str(d, "manager_id"))) {
                return fail("11234", "不能移出部门负责人");
            }
            JsonArray users = d.getAsJsonArray("users");
            for (int i = users.size() - 1; i >= 0; i--) {
                if (Store.contains(list, users.get(i).getAsString())) {
                    users.remove(i);
                }
            }
            return ok("操作成功");
        });

        // 移交单位考勤管理权限 (表单): user_id
        server.route("updateAttThirdUnitManager", req -> {
            JsonObject unit = managedUnit(store, req.user, str(req.user, "unit_id"));
            return unit == null ? fail("11241", "只有考勤管理员可以移交权限") : setManager(store, unit, AccountApi.value(req, "user_id"));
        });

        // 旧流程: 项目组里单位的人员管理, getPersonalManagement/{project_group_id}/{unit_id} → msg{pm}
        server.route("getPersonalManagement", req -> {
            String groupId = req.arg(0) == null ? "" : req.arg(0);
            String unitId = req.arg(1) == null ? "" : req.arg(1);
            if (!inGroup(store, groupId, unitId)) {
                return fail("11251", "该单位不在这个项目中");
            }
            JsonObject unit = unitRow(store, unitId);
            String managerId = str(unit, "unit_manager_id");
            JsonObject pm = new JsonObject();
            pm.add("manager", managerId.isEmpty() ? JsonNull.INSTANCE : unit.get("unit_manager_id"));
            pm.add("unit_manager_id", managerId.isEmpty() ? JsonNull.INSTANCE : unit.get("unit_manager_id"));
            pm.addProperty("unit_manager_name", managerId.isEmpty() ? null : str(store.user(managerId), "name"));
            pm.addProperty("attendance_on", Integer.parseInt(str(unit, "attendance_on")));
            pm.add("personal_management_id", unit.get("attendance_unit_id"));
            pm.addProperty("project_group_id", groupId);
            JsonObject msg = new JsonObject();
            msg.add("pm", pm);
            return ok(msg);
        });

        // 旧流程: 项目组里本单位的部门, ?project_group_id → GetAttendaceUnitDepartment{departments}
        server.route("getAttendaceUnitDepartments", req -> {
            String unitId = str(req.user, "unit_id");
            if (!inGroup(store, AccountApi.value(req, "project_group_id"), unitId)) {
                return fail("11261", "该单位不在这个项目中");
            }
            JsonObject msg = new JsonObject();
            msg.add("departments", departmentList(store, store.findAll("attendance_departments", "unit_id", unitId)));
            return ok(msg);
        });

        // 旧流程: 移交单位考勤负责人: {"project_group_id", "new_manager_id", "unit_id"}
        server.route("updateAttendanceCompanyManager", req -> {
            JsonObject body = req.body();
            if (!inGroup(store, str(body, "project_group_id"), str(body, "unit_id"))) {
                return fail("11271", "该单位不在这个项目中");
            }
            JsonObject unit = managedUnit(store, req.user, str(body, "unit_id"));
            return unit == null ? fail("11272", "只有考勤负责人可以移交权限") : setManager(store, unit, str(body, "new_manager_id"));
        });
    }

    /** 单位的考勤行, 没有时建一行 (考勤关闭, 没有管理员, 默认 09:00-18:00 周一到周五, 300 米) */
    static JsonObject unitRow(Store store, String unitId) {
        JsonObject row = store.find("attendance_units", "unit_id", unitId);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("unit_id", Integer.parseInt(unitId));
            row.add("unit_manager_id", JsonNull.INSTANCE);
            row.addProperty("attendance_on", "0");
            row.addProperty("start_work_time", "09:00");
            row.addProperty("off_work_time", "18:00");
            row.addProperty("work_day", "12345");
            row.addProperty("clock_range", 300);
            row.addProperty("clock_in_alert", 5);
            row.addProperty("clock_alert", 0);
            row.addProperty("clock_location", "");
            row.addProperty("clock_location_name", "");
            row.addProperty("clock_location_address", "");
            store.insert("attendance_units", "attendance_unit_id", row);
        }
        return row;
    }

    /** 回复用的设置: 上下班时间是当天这个时刻的 unix 秒 */
    static JsonObject setting(JsonObject unit) {
        JsonObject s = new JsonObject();
        s.add("attendance_setting_id", unit.get("attendance_unit_id"));
        s.add("unit_id", unit.get("unit_id"));
        s.addProperty("start_work_time", todayAt(str(unit, "start_work_time")));
        s.addProperty("off_work_time", todayAt(str(unit, "off_work_time")));
        s.addProperty("work_day", str(unit, "work_day"));
        s.addProperty("clock_range", unit.get("clock_range").getAsInt());
        s.addProperty("clock_in_alert", unit.get("clock_in_alert").getAsInt());
        s.addProperty("clock_alert", unit.get("clock_alert").getAsInt());
        s.addProperty("clock_location", str(unit, "clock_location"));
        s.addProperty("clock_location_name", str(unit, "clock_location_name"));
        s.addProperty("clock_location_address", str(unit, "clock_location_address"));
        s.addProperty("update_time", str(unit, "update_time"));
        return s;
    }

    static JsonObject updateSetting(Store store, StubServer.Request req) {
        JsonObject body = req.body();
        JsonObject unit = managedUnit(store, req.user, str(body, "unit_id"));
        if (unit == null) {
            return fail("11281", "只有考勤管理员可以设置");
        }
        String key = str(body, "key");
        String value = str(body, "value").trim();
        switch (key) {
            case "start_work_time":
            case "off_work_time": {
                LocalTime time = parseTime(value);
                if (time == null) {
                    return fail("11282", "时间格式不正确");
                }
                LocalTime start = "start_work_time".equals(key) ? time : LocalTime.parse(str(unit, "start_work_time"));
                LocalTime off = "off_work_time".equals(key) ? time : LocalTime.parse(str(unit, "off_work_time"));
                if (!start.isBefore(off)) {
                    return fail("11283", "上班时间须早于下班时间");
                }
                unit.addProperty(key, time.format(HM));
                break;
            }
            case "work_day": {
                StringBuilder days = new StringBuilder();
                for (char c = '1'; c <= '7'; c++) {
                    if (value.indexOf(c) >= 0) {
                        days.append(c);
                    }
                }
                if (days.length() == 0 || !value.matches("[1-7]+")) {
                    return fail("11284", "请选择工作日");
                }
                unit.addProperty(key, days.toString());
                break;
            }
            case "clock_range":
            case "clock_in_alert": {
                int n = AccountApi.number(value, -1);
                if (n <= 0) {
                    return fail("11285", "数值不正确");
                }
                unit.addProperty(key, n);
                break;
            }
            case "clock_alert":
                if (!"0".equals(value) && !"1".equals(value)) {
                    return fail("11286", "数值不正确");
                }
                unit.addProperty(key, Integer.parseInt(value));
                break;
            case "clock_location":
                if (point(value) == null) {
                    return fail("11287", "位置格式不正确");
                }
                unit.addProperty(key, value);
                break;
            case "clock_location_name":
            case "clock_location_address":
                if (value.isEmpty()) {
                    return fail("11288", "地点不能为空");
                }
                unit.addProperty(key, value);
                break;
            default:
                return fail("11289", "不支持的设置项: " + key);
        }
        unit.addProperty("update_time", Store.now());
        return ok("设置成功");
    }

    /** 设置单位考勤管理员, 须是本单位已审核的人 */
    static JsonObject setManager(Store store, JsonObject unit, String userId) {
        JsonObject user = store.user(userId);
        if (user == null || !"1".equals(str(user, "status")) || !str(user, "unit_id").equals(str(unit, "unit_id"))) {
            return fail("11291", "请选择本单位的人员");
        }
        unit.addProperty("unit_manager_id", Integer.parseInt(userId));
        return ok("移交成功");
    }

    /** "0" 可以在没有管理员时管理考勤 (单位负责人: 级别 1, 或 19 类单位的级别 2), 否则 "1" */
    static String authority(Store store, JsonObject user) {
        JsonObject view = store.userView(user);
        String level = str(view, "level");
        return "1".equals(level) || ("19".equals(str(view, "unit_type")) && "2".equals(level)) ? "0" : "1";
    }

    static boolean isUnitManager(Store store, JsonObject user) {
        return str(unitRow(store, str(user, "unit_id")), "unit_manager_id").equals(str(user, "user_id"));
    }

    /** 用户能管理的单位考勤行 (须是本单位; 管理员, 或没有管理员时有权限的人), 否则 null */
    static JsonObject managedUnit(Store store, JsonObject user, String unitId) {
        if (!str(user, "unit_id").equals(unitId)) {
            return null;
        }
        JsonObject unit = unitRow(store, unitId);
        String manager = str(unit, "unit_manager_id");
        if (manager.equals(str(user, "user_id")) || (manager.isEmpty() && "0".equals(authority(store, user)))) {
            return unit;
        }
        return null;
    }

    /** 能查看考勤的部门: 单位管理员看全部, 其他人看自己负责或创建的 */
    static List<JsonObject> visibleDepartments(Store store, JsonObject user) {
        boolean all = isUnitManager(store, user);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject d : store.findAll("attendance_departments", "unit_id", str(user, "unit_id"))) {
            if (all || str(d, "manager_id").equals(str(user, "user_id")) || str(d, "insert_user").equals(str(user, "user_id"))) {
                list.add(d);
            }
        }
        return list;
    }

    static boolean canSee(Store store, JsonObject me, JsonObject other) {
        if (other == null) {
            return false;
        }
        if (str(me, "user_id").equals(str(other, "user_id"))) {
            return true;
        }
        if (!str(me, "unit_id").equals(str(other, "unit_id"))) {
            return false;
        }
        if (isUnitManager(store, me)) {
            return true;
        }
        for (JsonObject d : visibleDepartments(store, me)) {
            if (ids(d).contains(str(other, "user_id"))) {
                return true;
            }
        }
        return false;
    }

    /** 部门负责人、创建人或单位管理员可以加减人、换负责人 */
    static boolean canEditMembers(Store store, JsonObject user, JsonObject d) {
        String me = str(user, "user_id");
        return me.equals(str(d, "manager_id")) || me.equals(str(d, "insert_user")) || isUnitManager(store, user);
    }

    /** 本单位的部门, 没有时 null */
    static JsonObject department(Store store, JsonObject user, String departmentId) {
        JsonObject d = store.find("attendance_departments", "department_id", departmentId);
        return d != null && str(d, "unit_id").equals(str(user, "unit_id")) ? d : null;
    }

    static boolean nameTaken(Store store, String unitId, String name, JsonObject self) {
        for (JsonObject d : store.findAll("attendance_departments", "unit_id", unitId)) {
            if (d != self && str(d, "name").equals(name)) {
                return true;
            }
        }
        return false;
    }

    static List<String> ids(JsonObject d) {
        List<String> list = new ArrayList<String>();
        for (JsonElement e : d.getAsJsonArray("users")) {
            list.add(e.getAsString());
        }
        return list;
    }

    /** 部门列表行: department_id, department_name, manager_id, manager_name, personnel_number */
    static JsonArray departmentList(Store store, List<JsonObject> departments) {
        Collator collator = Collator.getInstance(Locale.CHINA);
        departments.sort((a, b) -> collator.compare(str(a, "name"), str(b, "name")));
        JsonArray list = new JsonArray();
        for (JsonObject d : departments) {
            JsonObject v = new JsonObject();
            v.addProperty("department_id", str(d, "department_id"));
            v.addProperty("department_name", str(d, "name"));
            v.addProperty("manager_id", str(d, "manager_id"));
            v.addProperty("manager_name", str(store.user(str(d, "manager_id")), "name"));
            v.addProperty("personnel_number", String.valueOf(d.getAsJsonArray("users").size()));
            list.add(v);
        }
        return list;
    }

    /** 用户所在的第一个部门的名称, 没有时 "" */
    static String departmentOf(Store store, JsonObject user) {
        for (JsonObject d : store.findAll("attendance_departments", "unit_id", str(user, "unit_id"))) {
            if (ids(d).contains(str(user, "user_id"))) {
                return str(d, "name");
            }
        }
        return "";
    }

    /** 项目组是这个单位的, 或单位是它的参建单位 */
    static boolean inGroup(Store store, String groupId, String unitId) {
        for (JsonObject g : AccountApi.unitGroups(store, unitId)) {
            if (str(g, "project_group_id").equals(groupId)) {
                return true;
            }
        }
        return false;
    }

    /** 用户今天的考勤行, 没有时新建 */
    static JsonObject today(Store store, JsonObject user) {
        LocalDate d = LocalDate.now(ZONE);
        for (JsonObject att : store.findAll("attendances", "user_id", str(user, "user_id"))) {
            if (date(att).equals(d)) {
                return att;
            }
        }
        JsonObject att = new JsonObject();
        att.add("unit_id", user.get("unit_id"));
        att.addProperty("user_id", Integer.parseInt(str(user, "user_id")));
        att.addProperty("year", d.getYear());
        att.addProperty("month", d.getMonthValue());
        att.addProperty("day", d.getDayOfMonth());
        att.add("clock_in", JsonNull.INSTANCE);
        att.add("clock_out", JsonNull.INSTANCE);
        att.addProperty("out_attendance", 0);
        att.addProperty("insert_time", Store.now());
        return store.insert("attendances", "attendance_id", att);
    }

    static LocalDate date(JsonObject att) {
        return LocalDate.of(att.get("year").getAsInt(), att.get("month").getAsInt(), att.get("day").getAsInt());
    }

    /**
     * 一天的汇总: status 0 正常 (上下班都打了且都正常), 1 异常 (有异常的卡, 或已过去的一天缺卡),
     * 今天还没打完且没有异常时 null; working_time 上下班间隔秒数
     */
    static JsonObject record(Store store, JsonObject att) {
        boolean abnormal = false;
        for (JsonObject d : store.findAll("attendance_details", "attendance_id", str(att, "attendance_id"))) {
            abnormal |= !"3".equals(str(d, "type")) && !"0".equals(str(d, "status"));
        }
        boolean complete = !str(att, "clock_in").isEmpty() && !str(att, "clock_out").isEmpty();
        JsonObject v = new JsonObject();
        v.add("attendance_id", att.get("attendance_id"));
        v.add("year", att.get("year"));
        v.add("month", att.get("month"));
        v.add("day", att.get("day"));
        if (abnormal || (!complete && date(att).isBefore(LocalDate.now(ZONE)))) {
            v.addProperty("status", 1);
        } else if (complete) {
            v.addProperty("status", 0);
        } else {
            v.add("status", JsonNull.INSTANCE);
        }
        v.addProperty("working_time", complete ? Long.parseLong(str(att, "clock_out")) - Long.parseLong(str(att, "clock_in")) : 0);
        return v;
    }

    /** 缺卡的明细行 (status 4 未打卡) */
    static JsonObject missing(JsonObject att, String type) {
        JsonObject v = new JsonObject();
        v.add("attendance_id", att.get("attendance_id"));
        v.addProperty("type", type);
        v.addProperty("status", "4");
        v.add("imgs", new JsonArray());
        return v;
    }

    static void addImages(StubServer server, Store store, JsonObject detail, List<StubServer.Part> files) {
        JsonArray imgs = detail.getAsJsonArray("imgs");
        int next = 1;
        for (JsonObject d : store.all("attendance_details")) {
            for (JsonElement e : d.getAsJsonArray("imgs")) {
                next = Math.max(next, e.getAsJsonObject().get("attendance_detail_img_id").getAsInt() + 1);
            }
        }
        for (StubServer.Part file : files) {
            if (file.data.length == 0) {
                continue;
            }
            JsonObject img = new JsonObject();
            img.addProperty("attendance_detail_img_id", String.valueOf(next++));
            img.addProperty("attendance_detail_id", str(detail, "attendance_detail_id"));
            img.addProperty("mime", server.saveFile(file.fileName, file.contentType == null ? "image/jpeg" : file.contentType, file.data));
            img.addProperty("insert_time", Store.now());
            imgs.add(img);
        }
    }

    /** "纬度,经度" 的两个数, 格式不对时 null */
    static double[] point(String s) {
        String[] parts = s == null ? new String[0] : s.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** App 发来的时间: unix 秒或毫秒 (取其中的时刻), 或含 "HH:mm" 的文字 (如 "2018年03月02日 09:30"); 不认识时 null */
    static LocalTime parseTime(String value) {
        try {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{1,2}):(\\d{2})").matcher(value);
            if (m.find()) {
                return LocalTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
            }
            long n = Long.parseLong(value);
            return localTime(n > 100000000000L ? n / 1000 : n).withSecond(0).withNano(0);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalTime localTime(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZONE).toLocalTime();
    }

    /** 今天 "HH:mm" 这个时刻的 unix 秒 */
    static long todayAt(String hm) {
        return ZonedDateTime.of(LocalDate.now(ZONE), LocalTime.parse(hm), ZONE).toEpochSecond();
    }
}
