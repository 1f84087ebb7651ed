// Part of the stand-in for the app's REST backend (see StubServer).
package com.fendevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import static com.fendevel.stubserver.AccountApi.number;
import static com.fendevel.stubserver.AccountApi.value;
import static com.fendevel.stubserver.StubServer.fail;
import static com.fendevel.stubserver.StubServer.ok;
import static com.fendevel.stubserver.Store.str;

/**
 * 巡检计划 (inspectionplan): 删除、新建、详情、修改、关闭计划, 巡检组, 月度统计, 项目评级, 计划下的巡检;
 * 巡检日志 (inspectionlog) 和施工日志 (constructionlog); 某天的天气。
 * 计划列表 getPatrolPlans、第三方人员 getPatrolThirdUsers、巡检详情 getPatrolThirdDetails 在 PatrolsApi。
 *
 * 表 (时间都是 unix 秒的字符串, id 是数字), patrol_plans 和 patrol_plan_groups 的字段见 PatrolsApi:
 * patrol_plans.mimes: [{patrol_plan_mime_id, mime, name, type 1 图片/2 其他, insert_time}];
 *   新表单只有开始日期, end_time 记为开始时间 (计划就在这一天); 关闭时记 close_user、close_time。
 * patrol_plan_project_levels: time (yyyyMM), project_group_id, level 1-3, user_id, update_time。
 * patrol_logs (巡检日志) 与 user_logs (施工日志): user_log_id, user_id, project_group_id, year, month, day (数字),
 *   log_dt (yyyy-MM-dd), log_content, log_weather, insert_time, update_time,
 *   files: [{user_log_mime_id, mime, name, type, time}]; 每人每个项目每天一篇。
 * weathers: city_name, date (yyyyMMdd), weather, wind, temperature; 按项目所在城市查。
 */
public class PlansLogsApi {

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final String[] TYPE_NAMES = {"", "日常巡检", "专项巡检", "交叉巡检", "综合巡检"};
    /** 写施工日志的单位类型 */
    private static final Set<String> LOG_UNIT_TYPES = Set.of("2", "4", "21");

    public static void register(StubServer server) {
        Store store = server.store();

        // 删除计划 (DELETE ?patrol_plan_id): 只有创建人能删, 已完成的不能删
        server.route("deletePatrolPlan", req -> {
            JsonObject plan = store.find("patrol_plans", "patrol_plan_id", value(req, "patrol_plan_id"));
            if (plan == null) {
                return fail("10901", "计划不存在");
            }
            if (!str(plan, "create_user").equals(req.userId())) {
                return fail("10902", "只能删除自己创建的计划");
            }
            if ("2".equals(str(plan, "status"))) {
                return fail("10903", "已完成的计划不能删除");
            }
            store.remove("patrol_plans", plan);
            return ok("删除成功");
        });

        // 新建计划 (multipart "files"): project_group_ids "[1, 2]", patrol_plan_group_ids "[1]", title, content,
        // start_time, type 1-4; 旧表单: project_group_id, title, content, to_unit_id
        server.route("addPatrolPlan", req -> {
            String title = value(req, "title");
            String content = value(req, "content");
            boolean old = req.param("to_unit_id") != null;
            JsonArray projects = ids(old ? value(req, "project_group_id") : value(req, "project_group_ids"));
            JsonArray groups = old ? new JsonArray() : ids(value(req, "patrol_plan_group_ids"));
            String start = value(req, "start_time");
            String type = value(req, "type");
            if (title.isEmpty()) {
                return fail("10911", "标题不能为空");
            }
            if (content.isEmpty()) {
                return fail("10912", "内容不能为空");
            }
            if (projects == null || projects.size() == 0 || !allExist(store, "project_groups", "project_group_id", projects)) {
                return fail("10913", "请选择关联项目");
            }
            if (old) {
                if (store.unit(value(req, "to_unit_id")) == null) {
                    return fail("10914", "请选择单位");
                }
            } else {
                if (groups == null || groups.size() == 0 || !allExist(store, "patrol_plan_groups", "patrol_plan_group_id", groups)) {
                    return fail("10915", "请选择发送小组");
                }
                if (!start.matches("\\d+")) {
                    return fail("10916", "开始时间不能为空");
                }
                if (!type.matches("[1-4]")) {
                    return fail("10917", "计划类型不正确");
                }
            }
            JsonObject plan = new JsonObject();
            plan.add("project_group_ids", projects);
            plan.add("patrol_plan_group_ids", groups);
            plan.addProperty("title", title);
            plan.addProperty("content", content);
            plan.addProperty("type", type);
            plan.addProperty("status", "0");
            plan.addProperty("insert_time", Store.now());
            plan.addProperty("start_time", start);
            plan.addProperty("end_time", start);
            plan.addProperty("create_user", Integer.parseInt(req.userId()));
            if (old) {
                plan.addProperty("to_unit_id", Integer.parseInt(value(req, "to_unit_id")));
            }
            plan.add("mimes", new JsonArray());
            addPlanMimes(server, store, plan, req.files("files"));
            store.insert("patrol_plans", "patrol_plan_id", plan);
            return ok("新建成功");
        });

        // 计划详情, getPatrolPlan/{patrol_plan_id} → PatrolPlanDetailBean{patrolPlan{..., mimes, projectGroups}}
        server.route("getPatrolPlan", req -> {
            JsonObject plan = store.find("patrol_plans", "patrol_plan_id", String.valueOf(req.arg(0)));
            if (plan == null) {
                return fail("10901", "计划不存在");
            }
            JsonObject view = PatrolsApi.planView(store, plan, req.userId());
            view.add("mimes", array(plan, "mimes").deepCopy());
            JsonArray projects = new JsonArray();
            for (JsonElement id : array(plan, "project_group_ids")) {
                JsonObject p = new JsonObject();
                p.addProperty("project_group_id", id.getAsString());
                p.addProperty("project_group_name", str(store.find("project_groups", "project_group_id", id.getAsString()), "name"));
                p.addProperty("patrol_plan_id", str(plan, "patrol_plan_id"));
                projects.add(p);
            }
            view.add("projectGroups", projects);
            JsonObject msg = new JsonObject();
            msg.add("patrolPlan", view);
            return ok(msg);
        });

        // 修改计划 (multipart "files"): patrol_plan_id, content, deleteFiles "[patrol_plan_mime_id, ...]";
        // 只有创建人在计划开始前能改
        server.route("updatePatrolPlan", req -> {
            JsonObject plan = store.find("patrol_plans", "patrol_plan_id", value(req, "patrol_plan_id"));
            String content = value(req, "content");
            JsonArray delete = ids(value(req, "deleteFiles"));
            if (plan == null) {
                return fail("10901", "计划不存在");
            }
            if (!str(plan, "create_user").equals(req.userId()) || !"0".equals(str(plan, "status"))
                    || seconds(plan, "start_time") <= Long.parseLong(Store.now())) {
                return fail("10921", "只有创建人在计划开始前可以修改");
            }
            if (content.isEmpty()) {
                return fail("10912", "内容不能为空");
            }
            if (delete == null) {
                return fail("10922", "deleteFiles 格式不正确");
            }
            JsonArray kept = new JsonArray();
            for (JsonElement m : array(plan, "mimes")) {
                if (!Store.contains(delete, str(m.getAsJsonObject(), "patrol_plan_mime_id"))) {
                    kept.add(m);
                }
            }
            plan.add("mimes", kept);
            plan.addProperty("content", content);
            addPlanMimes(server, store, plan, req.files("files"));
            return ok("修改成功");
        });

        // 关闭计划 (PUT 表单 patrol_plan_id): 巡检组成员把待开始的计划关闭, 状态改为 2 已完成
        server.route("closePatrolPlan", req -> {
            JsonObject plan = store.find("patrol_plans", "patrol_plan_id", value(req, "patrol_plan_id"));
            if (plan == null) {
                return fail("10901", "计划不存在");
            }
            if (!PatrolsApi.isPlanMember(store, plan, req.userId())) {
                return fail("10931", "只有巡检组成员可以关闭计划");
            }
            if (!"0".equals(str(plan, "status"))) {
                return fail("10932", "计划已关闭");
            }
            plan.addProperty("status", "2");
            plan.addProperty("close_user", Integer.parseInt(req.userId()));
            plan.addProperty("close_time", Store.now());
            return ok("关闭成功");
        });

        // 本单位建的巡检组 → InspectionGroupListBean{groups[{patrol_plan_group_id, group_name, user_names}]}
        server.route("getPatrolPlanGroups", req -> {
            String unitId = str(req.user, "unit_id");
            JsonArray groups = new JsonArray();
            for (JsonObject g : store.all("patrol_plan_groups")) {
                if (str(store.user(str(g, "create_user")), "unit_id").equals(unitId)) {
                    JsonObject v = new JsonObject();
                    v.add("patrol_plan_group_id", g.get("patrol_plan_group_id"));
                    v.addProperty("group_name", str(g, "group_name"));
                    v.addProperty("user_names", PatrolsApi.names(store, g.getAsJsonArray("persons")));
                    groups.add(v);
                }
            }
            JsonObject msg = new JsonObject();
            msg.add("groups", groups);
            return ok(msg);
        });

        // 本单位 (部门) 的人员 → InspectionMemberListBean{users[{user_id, user_name, user_pic, user_type_id, user_type_name}]}
        server.route("getPatrolPlanDepartmentUsers", req -> {
            JsonArray users = new JsonArray();
            for (JsonObject user : store.findAll("users", "unit_id", str(req.user, "unit_id"))) {
                if ("1".equals(str(user, "status"))) {
                    JsonObject u = new JsonObject();
                    u.add("user_id", user.get("user_id"));
                    u.addProperty("user_name", str(user, "name"));
                    u.addProperty("user_pic", str(user, "user_pic"));
                    u.addProperty("user_type_id", str(user, "user_type_id"));
                    u.addProperty("user_type_name", str(store.userType(str(user, "user_type_id")), "name"));
                    users.add(u);
                }
            }
            JsonObject msg = new JsonObject();
            msg.add("users", users);
            return ok(msg);
        });

        // 新建巡检组 (表单): group_name, persons "[3, 7]"
        server.route("addPatrolPlanGroup", req -> {
            String name = value(req, "group_name");
            JsonArray persons = PatrolsApi.userIds(store, value(req, "persons"));
            if (name.isEmpty()) {
                return fail("10941", "请输入小组名称");
            }
            if (persons == null || persons.size() == 0) {
                return fail("10942", "请选择小组成员");
            }
            JsonObject group = new JsonObject();
            group.addProperty("group_name", name);
            group.add("persons", persons);
            group.addProperty("create_user", Integer.parseInt(req.userId()));
            group.addProperty("insert_time", Store.now());
            store.insert("patrol_plan_groups", "patrol_plan_group_id", group);
            return ok("新建成功");
        });

        // 各项目某月的评级, ?time=yyyyMM → InspectionProjectGroup{projectGroups[{project_group_id, project_group_name, level}]}
        server.route("getPatrolPlanAllProjects", req -> {
            String time = value(req, "time");
            if (!time.matches("\\d{4}(0[1-9]|1[0-2])")) {
                return fail("10951", "请输入时间");
            }
            JsonArray groups = new JsonArray();
            for (JsonObject g : myProjects(store, req.user)) {
                JsonObject v = new JsonObject();
                v.addProperty("project_group_id", str(g, "project_group_id"));
                v.addProperty("project_group_name", str(g, "name"));
                v.addProperty("level", str(level(store, time, str(g, "project_group_id")), "level"));
                groups.add(v);
            }
            JsonObject msg = new JsonObject();
            msg.add("projectGroups", groups);
            return ok(msg);
        });

        // 保存某月的项目评级, JSON {"time":"yyyyMM","projects":[{project_group_id, project_group_name, level}]};
        // 没选等级的项目不变
        server.route("addPatrolPlanProjectLevel", req -> {
            JsonObject body = req.body();
            String time = str(body, "time");
            if (!time.matches("\\d{4}(0[1-9]|1[0-2])")) {
                return fail("10951", "请输入时间");
            }
            JsonArray projects = array(body, "projects");
            for (JsonElement e : projects) {
                JsonObject p = e.getAsJsonObject();
                String level = str(p, "level");
                if (store.find("project_groups", "project_group_id", str(p, "project_group_id")) == null
                        || !level.matches("[1-3]?")) {
                    return fail("10952", "项目或等级不正确");
                }
            }
            for (JsonElement e : projects) {
                JsonObject p = e.getAsJsonObject();
                if (str(p, "level").isEmpty()) {
                    continue;
                }
                JsonObject row = level(store, time, str(p, "project_group_id"));
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("time", time);
                    row.addProperty("project_group_id", Integer.parseInt(str(p, "project_group_id")));
                    store.table("patrol_plan_project_levels").add(row);
                }
                row.addProperty("level", str(p, "level"));
                row.addProperty("user_id", Integer.parseInt(req.userId()));
                row.addProperty("update_time", Store.now());
            }
            return ok("操作成功");
        });

        // 某月的计划统计, ?month=yyyyMM → msg{result{mime}}: 写一张 HTML 统计表并返回地址, 这个月没有计划时为 ""
        server.route("getPatrolPalnStatistics", req -> {
            String month = value(req, "month");
            if (!month.matches("\\d{4}(0[1-9]|1[0-2])")) {
                return fail("10961", "请输入时间");
            }
            List<JsonObject> plans = new ArrayList<JsonObject>();
            for (JsonObject plan : store.all("patrol_plans")) {
                String start = str(plan, "start_time");
                if (start.matches("\\d+") && yyyyMM(start).equals(month) && canSee(store, plan, req.user)) {
                    plans.add(plan);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("mime", plans.isEmpty() ? "" : statistics(server, store, month, plans));
            JsonObject msg = new JsonObject();
            msg.add("result", result);
            return ok(msg);
        });

        // 计划下某项目的巡检, ?project_group_id&patrol_plan_id&pageIndex&pageSize
        // → PatrolListBean{totalRecorder, totalPage, curPage, patrols[{patrol_third_id, patrol_number, manager_names, deadline, status}]}
        server.route("getPatrolPlanPatrolThirdLists", req -> {
            String projectId = value(req, "project_group_id");
            String planId = value(req, "patrol_plan_id");
            int pageIndex = number(req.param("pageIndex"), 1);
            int pageSize = number(req.param("pageSize"), 20);
            if (store.find("patrol_plans", "patrol_plan_id", planId) == null) {
                return fail("10901", "计划不存在");
            }
            if (pageIndex < 1 || pageSize < 1) {
                return fail("10971", "分页参数不正确");
            }
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject p : store.findAll("patrol_thirds", "patrol_plan_id", planId)) {
                if (str(p, "project_group_id").equals(projectId) && PatrolsApi.visible(p, req.userId())) {
                    found.add(p);
                }
            }
            PatrolsApi.newestFirst(found, "patrol_third_id");
            JsonArray patrols = new JsonArray();
            for (JsonObject p : PatrolsApi.page(found, pageIndex, pageSize)) {
                JsonObject v = new JsonObject();
                for (String key : new String[]{"patrol_third_id", "patrol_number", "deadline", "need_replay", "status", "create_user"}) {
                    v.addProperty(key, str(p, key));
                }
                v.addProperty("manager_names", PatrolsApi.names(store, p.getAsJsonArray("manager_ids")));
                patrols.add(v);
            }
            return ok(PatrolsApi.pageMsg("patrols", patrols, found.size(), pageIndex, pageSize));
        });

        // 写过巡检日志的人, ?project_group_id&pageIndex&pageSize
        // → InspectionLogListBean{totalRecorder, totalPage, curPage, users[{user_id, user_name, user_pic, unit_name, user_type_name}]}
        server.route("getPatrolLogUsers", req -> {
            String projectId = value(req, "project_group_id");
            int pageIndex = number(req.param("pageIndex"), 1);
            int pageSize = number(req.param("pageSize"), 20);
            if (store.find("project_groups", "project_group_id", projectId) == null) {
                return fail("10701", "项目不存在");
            }
            if (pageIndex < 1 || pageSize < 1) {
                return fail("10971", "分页参数不正确");
            }
            List<JsonObject> writers = new ArrayList<JsonObject>();
            for (JsonObject log : store.findAll("patrol_logs", "project_group_id", projectId)) {
                JsonObject user = store.user(str(log, "user_id"));
                if (user != null && !writers.contains(user)) {
                    writers.add(user);
                }
            }
            writers.sort(Comparator.comparingLong(u -> Long.parseLong(str(u, "user_id"))));
            JsonArray users = new JsonArray();
            for (JsonObject user : PatrolsApi.page(writers, pageIndex, pageSize)) {
                JsonObject view = store.userView(user);
                JsonObject u = new JsonObject();
                u.add("user_id", user.get("user_id"));
                u.addProperty("user_name", str(user, "name"));
                u.addProperty("user_pic", str(user, "user_pic"));
                u.addProperty("unit_name", str(view, "unit_name"));
                u.addProperty("user_type_name", str(view, "title"));
                users.add(u);
            }
            return ok(PatrolsApi.pageMsg("users", users, writers.size(), pageIndex, pageSize));
        });

        // 某人某月的巡检日志, ?project_group_id&user_id&year&month → InspectionJournalBean{patrolLogLists}
        server.route("getPatrolLogLists", req -> {
            JsonArray logs = monthLogs(store, "patrol_logs", req);
            if (logs == null) {
                return fail("10981", "查询条件不正确");
            }
            JsonObject msg = new JsonObject();
            msg.add("patrolLogLists", logs);
            return ok(msg);
        });

        // 巡检日志详情, getPatrolLogDetails/{user_log_id} → JournalBean{log_weather, log_content, mimes[{mime, user_log_mime_id}]}
        server.route("getPatrolLogDetails", req -> {
            JsonObject log = store.find("patrol_logs", "user_log_id", String.valueOf(req.arg(0)));
            if (log == null) {
                return fail("10982", "日志不存在");
            }
            JsonObject msg = logView(log);
            msg.add("mimes", array(log, "files").deepCopy());
            return ok(msg);
        });

        // 写巡检日志 (multipart "files"): log_content, project_group_id, log_weather, year, month, day
        server.route("addPatrolLog", req -> addLog(server, store, "patrol_logs", req));

        // 施工日志里可选的参建单位 (施工类), getUserLogUsersOfPGByUnitType/{project_group_id}
        // → ConstructionCompanyBean{units[{unit_id, name}]}
        server.route("getUserLogUsersOfPGByUnitType", req -> {
            JsonObject group = store.find("project_groups", "project_group_id", String.valueOf(req.arg(0)));
            if (group == null) {
                return fail("10701", "项目不存在");
            }
            JsonArray units = new JsonArray();
            for (String unitId : projectUnits(store, group)) {
                JsonObject unit = store.unit(unitId);
                if (unit != null && LOG_UNIT_TYPES.contains(str(unit, "unit_type_id"))) {
                    JsonObject u = new JsonObject();
                    u.add("unit_id", unit.get("unit_id"));
                    u.addProperty("name", str(unit, "name"));
                    units.add(u);
                }
            }
            JsonObject msg = new JsonObject();
            msg.add("units", units);
            return ok(msg);
        });

        // 某单位参加这个项目的人员, ?project_group_id&unit_id → ConstructionLogListBean{users[{user_id, name, user_pic}]}
        server.route("getUserLogUsersOfPGByUnit", req -> {
            String projectId = value(req, "project_group_id");
            if (store.find("project_groups", "project_group_id", projectId) == null) {
                return fail("10701", "项目不存在");
            }
            JsonArray users = new JsonArray();
            for (JsonObject user : store.findAll("users", "unit_id", value(req, "unit_id"))) {
                if ("1".equals(str(user, "status")) && Store.contains(user.getAsJsonArray("project_group_ids"), projectId)) {
                    users.add(PatrolsApi.person(user));
                }
            }
            JsonObject msg = new JsonObject();
            msg.add("users", users);
            return ok(msg);
        });

        // 某人某月的施工日志, ?project_group_id&user_id&year&month → InspectionJournalBean{logs}
        server.route("getUserLogs", req -> {
            JsonArray logs = monthLogs(store, "user_logs", req);
            if (logs == null) {
                return fail("10981", "查询条件不正确");
            }
            JsonObject msg = new JsonObject();
            msg.add("logs", logs);
            return ok(msg);
        });

        // 施工日志详情, getUserLogDetail/{user_log_id} → CstJournalDetailBean{log{..., files}}
        server.route("getUserLogDetail", req -> {
            JsonObject log = store.find("user_logs", "user_log_id", String.valueOf(req.arg(0)));
            if (log == null) {
                return fail("10982", "日志不存在");
            }
            JsonObject view = logView(log);
            view.addProperty("log_status", "1");
            view.addProperty("update_time", str(log, "update_time"));
            view.add("files", array(log, "files").deepCopy());
            JsonObject msg = new JsonObject();
            msg.add("log", view);
            return ok(msg);
        });

        // 写施工日志 (multipart "files"): log_content, project_group_id, log_weather, year, month, day
        server.route("addUserLog", req -> addLog(server, store, "user_logs", req));

        // 项目所在城市某天的天气, getWeatherOfDay/{project_group_id}/{yyyyMMdd}
        // → WeatherLogBean{weather{content{result{today{weather, wind, temperature}}}}}, 没有记录时没有 weather
        server.route("getWeatherOfDay", req -> {
            JsonObject group = store.find("project_groups", "project_group_id", String.valueOf(req.arg(0)));
            String date = String.valueOf(req.arg(1));
            if (group == null) {
                return fail("10701", "项目不存在");
            }
            if (!date.matches("\\d{8}")) {
                return fail("10991", "日期不正确");
            }
            JsonObject msg = new JsonObject();
            for (JsonObject w : store.findAll("weathers", "date", date)) {
                if (str(w, "city_name").equals(str(group, "city_name"))) {
                    JsonObject today = new JsonObject();
                    today.addProperty("weather", str(w, "weather"));
                    today.addProperty("wind", str(w, "wind"));
                    today.addProperty("temperature", str(w, "temperature"));
                    JsonObject result = new JsonObject();
                    result.add("today", today);
                    JsonObject content = new JsonObject();
                    content.add("result", result);
                    JsonObject weather = new JsonObject();
                    weather.add("content", content);
                    msg.add("weather", weather);
                    break;
                }
            }
            return ok(msg);
        });
    }

    /** 写日志: 内容必填, 日期不能晚于今天, 每人每个项目每天一篇 */
    private static JsonObject addLog(StubServer server, Store store, String table, StubServer.Request req) {
        String content = value(req, "log_content");
        String projectId = value(req, "project_group_id");
        LocalDate day = date(value(req, "year"), value(req, "month"), value(req, "day"));
        if (content.isEmpty()) {
            return fail("10983", "日志内容不能为空");
        }
        if (store.find("project_groups", "project_group_id", projectId) == null) {
            return fail("10701", "项目不存在");
        }
        if (day == null || day.isAfter(LocalDate.now(ZONE))) {
            return fail("10984", "日志日期不正确");
        }
        for (JsonObject log : store.findAll(table, "user_id", req.userId())) {
            if (str(log, "project_group_id").equals(projectId) && str(log, "log_dt").equals(DATE.format(day))) {
                return fail("10985", "这一天已经写过日志");
            }
        }
        JsonObject log = new JsonObject();
        log.addProperty("user_id", Integer.parseInt(req.userId()));
        log.addProperty("project_group_id", Integer.parseInt(projectId));
        log.addProperty("year", day.getYear());
        log.addProperty("month", day.getMonthValue());
        log.addProperty("day", day.getDayOfMonth());
        log.addProperty("log_dt", DATE.format(day));
        log.addProperty("log_content", content);
        log.addProperty("log_weather", value(req, "log_weather"));
        log.addProperty("insert_time", Store.now());
        log.addProperty("update_time", Store.now());
        JsonArray files = new JsonArray();
        int next = nextFileId(store, table);
        for (StubServer.Part f : req.files("files")) {
            JsonObject m = new JsonObject();
            m.addProperty("user_log_mime_id", next++);
            m.addProperty("mime", server.saveFile(f.fileName, f.contentType == null ? "image/jpeg" : f.contentType, f.data));
            m.addProperty("name", f.fileName == null ? "" : f.fileName);
            m.addProperty("type", PatrolsApi.mimeType(f));
            m.addProperty("time", DATE.format(LocalDate.now(ZONE)));
            files.add(m);
        }
        log.add("files", files);
        store.insert(table, "user_log_id", log);
        return ok("新建成功");
    }

    /** 某人某项目某月的日志 (按日排序), 参数不对时为 null */
    private static JsonArray monthLogs(Store store, String table, StubServer.Request req) {
        String projectId = value(req, "project_group_id");
        int year = number(req.param("year"), -1);
        int month = number(req.param("month"), -1);
        if (projectId.isEmpty() || year < 1 || month < 1 || month > 12) {
            return null;
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject log : store.findAll(table, "user_id", value(req, "user_id"))) {
            if (str(log, "project_group_id").equals(projectId) && str(log, "year").equals(String.valueOf(year))
                    && str(log, "month").equals(String.valueOf(month))) {
                found.add(log);
            }
        }
        found.sort(Comparator.comparingInt(l -> Integer.parseInt(str(l, "day"))));
        JsonArray logs = new JsonArray();
        for (JsonObject log : found) {
            JsonObject v = logView(log);
            v.addProperty("user_id", str(log, "user_id"));
            v.addProperty("file_count", String.valueOf(array(log, "files").size()));
            logs.add(v);
        }
        return logs;
    }

    private static JsonObject logView(JsonObject log) {
        JsonObject v = new JsonObject();
        for (String key : new String[]{"user_log_id", "year", "month", "day", "log_dt", "log_content", "log_weather"}) {
            v.addProperty(key, str(log, key));
        }
        return v;
    }

    private static int nextFileId(Store store, String table) {
        int max = 0;
        for (JsonObject log : store.all(table)) {
            for (JsonElement m : array(log, "files")) {
                max = Math.max(max, number(str(m.getAsJsonObject(), "user_log_mime_id"), 0));
            }
        }
        return max + 1;
    }

    /** 把上传的图片加到计划的 mimes */
    private static void addPlanMimes(StubServer server, Store store, JsonObject plan, List<StubServer.Part> files) {
        int max = 0;
        for (JsonObject p : store.all("patrol_plans")) {
            for (JsonElement m : array(p, "mimes")) {
                max = Math.max(max, number(str(m.getAsJsonObject(), "patrol_plan_mime_id"), 0));
            }
        }
        JsonArray mimes = array(plan, "mimes");
        for (StubServer.Part f : files) {
            JsonObject m = new JsonObject();
            m.addProperty("patrol_plan_mime_id", ++max);
            m.addProperty("mime", server.saveFile(f.fileName, f.contentType == null ? "image/jpeg" : f.contentType, f.data));
            m.addProperty("name", f.fileName == null ? "" : f.fileName);
            m.addProperty("type", PatrolsApi.mimeType(f));
            m.addProperty("insert_time", Store.now());
            mimes.add(m);
        }
        plan.add("mimes", mimes);
    }

    /** 月度统计表: 每个项目的评级、计划数 (按类型)、完成情况、计划下的巡检数, 以及计划清单 */
    private static String statistics(StubServer server, Store store, String month, List<JsonObject> plans) {
        StringBuilder h = new StringBuilder();
        String title = month.substring(0, 4) + "年" + month.substring(4) + "月巡检计划统计";
        h.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>").append(title).append("</title></head><body>");
        h.append("<h1>").append(title).append("</h1>");
        h.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><tr><th>项目</th><th>评级</th><th>计划数</th>");
        for (int t = 1; t <= 4; t++) {
            h.append("<th>").append(TYPE_NAMES[t]).append("</th>");
        }
        h.append("<th>已完成</th><th>未完成</th><th>计划下的巡检</th></tr>");
        List<String> projectIds = new ArrayList<String>();
        for (JsonObject plan : plans) {
            for (JsonElement id : array(plan, "project_group_ids")) {
                if (!projectIds.contains(id.getAsString())) {
                    projectIds.add(id.getAsString());
                }
            }
        }
        projectIds.sort(Comparator.comparingInt(Integer::parseInt));
        for (String projectId : projectIds) {
            int total = 0;
            int done = 0;
            int patrols = 0;
            int[] byType = new int[5];
            for (JsonObject plan : plans) {
                if (!Store.contains(array(plan, "project_group_ids"), projectId)) {
                    continue;
                }
                total++;
                done += "2".equals(str(plan, "status")) ? 1 : 0;
                int type = number(str(plan, "type"), 0);
                byType[type >= 1 && type <= 4 ? type : 0]++;
                for (JsonObject p : store.findAll("patrol_thirds", "patrol_plan_id", str(plan, "patrol_plan_id"))) {
                    patrols += str(p, "project_group_id").equals(projectId) ? 1 : 0;
                }
            }
            String level = str(level(store, month, projectId), "level");
            h.append("<tr><td>").append(esc(str(store.find("project_groups", "project_group_id", projectId), "name")))
                    .append("</td><td>").append(level.isEmpty() ? "未评级" : level + "级").append("</td><td>").append(total).append("</td>");
            for (int t = 1; t <= 4; t++) {
                h.append("<td>").append(byType[t]).append("</td>");
            }
            h.append("<td>").append(done).append("</td><td>").append(total - done).append("</td><td>").append(patrols).append("</td></tr>");
        }
        h.append("</table><h2>计划清单</h2><table border=\"1\" cellspacing=\"0\" cellpadding=\"4\">");
        h.append("<tr><th>开始日期</th><th>标题</th><th>类型</th><th>状态</th><th>项目</th><th>巡检组</th><th>创建人</th></tr>");
        plans.sort(Comparator.comparingLong(p -> seconds(p, "start_time")));
        for (JsonObject plan : plans) {
            JsonObject view = PatrolsApi.planView(store, plan, "");
            int type = number(str(plan, "type"), 0);
            h.append("<tr><td>").append(DATE.format(day(str(plan, "start_time")))).append("</td><td>").append(esc(str(plan, "title")))
                    .append("</td><td>").append(type >= 1 && type <= 4 ? TYPE_NAMES[type] : "")
                    .append("</td><td>").append("2".equals(str(plan, "status")) ? "已完成" : "未完成")
                    .append("</td><td>").append(esc(str(view, "project_group_names")))
                    .append("</td><td>").append(esc(str(view, "group_names")))
                    .append("</td><td>").append(esc(str(view, "create_user_name"))).append("</td></tr>");
        }
        h.append("</table></body></html>");
        return server.saveFile("plan-statistics-" + month + ".html", "text/html;charset=UTF-8",
                h.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** 计划是否在用户的范围内: 涉及用户参与的项目, 或用户创建的, 或用户在巡检组里 */
    private static boolean canSee(Store store, JsonObject plan, JsonObject user) {
        String me = str(user, "user_id");
        for (JsonElement id : array(plan, "project_group_ids")) {
            if (Store.contains(user.getAsJsonArray("project_group_ids"), id.getAsString())) {
                return true;
            }
        }
        return str(plan, "create_user").equals(me) || PatrolsApi.isPlanMember(store, plan, me);
    }

    /** 用户参与的项目 */
    private static List<JsonObject> myProjects(Store store, JsonObject user) {
        List<JsonObject> groups = new ArrayList<JsonObject>();
        for (JsonObject g : store.all("project_groups")) {
            if (Store.contains(user.getAsJsonArray("project_group_ids"), str(g, "project_group_id"))) {
                groups.add(g);
            }
        }
        return groups;
    }

    /** 项目自己的单位和登记的参建单位 */
    private static List<String> projectUnits(Store store, JsonObject group) {
        List<String> unitIds = new ArrayList<String>();
        unitIds.add(str(group, "unit_id"));
        for (JsonObject link : store.findAll("project_group_units", "project_group_id", str(group, "project_group_id"))) {
            if (!unitIds.contains(str(link, "unit_id"))) {
                unitIds.add(str(link, "unit_id"));
            }
        }
        return unitIds;
    }

    private static JsonObject level(Store store, String time, String projectId) {
        for (JsonObject row : store.findAll("patrol_plan_project_levels", "time", time)) {
            if (str(row, "project_group_id").equals(projectId)) {
                return row;
            }
        }
        return null;
    }

    /** "[1, 2]" 或 "3" 这样的数字 id 列表; 格式不对时为 null */
    private static JsonArray ids(String text) {
        String t = text.trim();
        if (t.startsWith("[") && t.endsWith("]")) {
            t = t.substring(1, t.length() - 1);
        }
        JsonArray ids = new JsonArray();
        for (String id : t.split(",")) {
            id = id.trim();
            if (id.isEmpty()) {
                continue;
            }
            if (!id.matches("\\d+")) {
                return null;
            }
            if (!Store.contains(ids, id)) {
                ids.add(Integer.parseInt(id));
            }
        }
        return ids;
    }

    private static boolean allExist(Store store, String table, String key, JsonArray ids) {
        for (JsonElement id : ids) {
            if (store.find(table, key, id.getAsString()) == null) {
                return false;
            }
        }
        return true;
    }

    private static LocalDate date(String year, String month, String day) {
        try {
            return LocalDate.of(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
        } catch (NumberFormatException | DateTimeException e) {
            return null;
        }
    }

    private static LocalDate day(String seconds) {
        return Instant.ofEpochSecond(Long.parseLong(seconds)).atZone(ZONE).toLocalDate();
    }

    private static String yyyyMM(String seconds) {
        LocalDate d = day(seconds);
        return String.format("%04d%02d", d.getYear(), d.getMonthValue());
    }

    private static long seconds(JsonObject row, String key) {
        String s = str(row, key);
        return s.matches("\\d+") ? Long.parseLong(s) : 0;
    }

    private static JsonArray array(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
