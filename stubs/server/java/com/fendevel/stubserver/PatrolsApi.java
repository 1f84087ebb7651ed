// Part of the stand-in for the app's REST backend (see StubServer).
package com.fendevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.fendevel.stubserver.AccountApi.number;
import static com.fendevel.stubserver.AccountApi.value;
import static com.fendevel.stubserver.StubServer.fail;
import static com.fendevel.stubserver.StubServer.ok;
import static com.fendevel.stubserver.Store.str;

/**
 * 巡检 (routinginspection): 列表 (InspectionChildrenFragment), 新建 (NewInspectionActivity 及其选择页:
 * AboutInspectionPlan, ChargePerson, InPerson, ThirdPerson, PatrolType, PatrolSubject, PatrolItem),
 * 详情、签名、销项 (PatrolDetailActivity), 回复 (PatrolReplyActivity), 驳回 (PatrolRejectActivity),
 * 修改问题 (Quality/SafeQuestionDetailActivity); 巡检计划列表 getPatrolPlans (AboutInspectionPlanActivity,
 * inspectionplan 的 InspectionPlanFragment、InspectionJournalActivity)。
 *
 * 表 (时间都是 unix 秒的字符串, 人员 id 数组是数字):
 * patrol_thirds: patrol_third_id, project_group_id, type 5 计划/6 临时, patrol_plan_id, patrol_number,
 *   patrol_kind 1 质量/2 安全, is_public 1 公开/2 涉及方可见, majordomo_at, manager_at, arise_time, need_replay,
 *   is_now, deadline, manager_ids, participant_ids, third_ids, status, create_user, insert_time,
 *   当前一轮的 reply_content/reply_time/reply_user, 最近一次驳回 reject_content/reject_time/reject_user/unfinished,
 *   销项 output_time/output_user。
 *   status: 0 未处理 (等责任人和第三方巡检人员签名), 1 待整改, 2 已回复, 3 已驳回, 4 已销项。
 *   全部签名后: 需要回复的进入 1, 无需回复的没有要整改的内容, 直接销项 (4)。
 * patrol_third_problems: patrol_third_problem_id, patrol_third_id, patrol_third_theme_id, patrol_third_item_id
 *   (质量问题), speciaty, problem_content, grade (质量 A-E), score (安全扣分), create_user, insert_time。
 * patrol_third_problem_mimes: patrol_third_problem_mime_id, patrol_third_problem_id, mime, type 1 图片/2 视频, name。
 * patrol_third_signs: patrol_third_sign_id, patrol_third_id, user_id, role 1 责任人/3 第三方, sign (图片地址), insert_time。
 * patrol_third_reply_mimes: patrol_third_reply_mime_id, patrol_third_id, patrol_third_reject_id (当前一轮为 ""),
 *   mime, type, name, insert_user, insert_time。
 * patrol_third_rejects: 每次驳回一行, 带被驳回的那次回复: patrol_third_reject_id, patrol_third_id, reply_content,
 *   reply_time, reply_user, reject_content, reject_time, reject_user, unfinished。
 * 检查项目录: patrol_third_types (patrol_third_type_id, kind, number, type_name), patrol_third_themes
 *   (patrol_third_theme_id, patrol_third_type_id, number, theme_name, grade, basic_score 满分),
 *   patrol_third_items (patrol_third_item_id, patrol_third_theme_id, number, item_name, score)。
 * patrol_plans: patrol_plan_id, project_group_ids, patrol_plan_group_ids, title, content, type 1-4,
 *   status (0 待开始 ... 2 已完成), insert_time, start_time, end_time, create_user, mimes。
 * patrol_plan_groups: patrol_plan_group_id, group_name, persons (成员 user_id), create_user, insert_time。
 */
public class PatrolsApi {

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy年MM月dd日 HH:mm");

    public static void register(StubServer server) {
        Store store = server.store();

        // 巡检列表, ?project_group_id&status(-1 全部)&type(-1 全部, 1 我发起, 2 我负责, 3 我参与)&pageIndex&pageSize
        // → PatrolListBean{totalRecorder, totalPage, curPage, patrols}
        server.route("getPatrolThirdLists", req -> {
            String projectId = value(req, "project_group_id");
            String status = value(req, "status");
            String type = value(req, "type");
            int pageIndex = number(req.param("pageIndex"), 1);
            int pageSize = number(req.param("pageSize"), 20);
            if (store.find("project_groups", "project_group_id", projectId) == null) {
                return fail("10701", "项目不存在");
            }
            if (!status.matches("-1|[0-4]") || !type.matches("-1|[1-3]")) {
                return fail("10702", "查询条件不正确");
            }
            if (pageIndex < 1 || pageSize < 1) {
                return fail("10703", "分页参数不正确");
            }
            String me = req.userId();
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject p : store.findAll("patrol_thirds", "project_group_id", projectId)) {
                boolean match = visible(p, me) && ("-1".equals(status) || status.equals(str(p, "status")));
                if ("1".equals(type)) {
                    match &= str(p, "create_user").equals(me);
                } else if ("2".equals(type)) {
                    match &= Store.contains(p.getAsJsonArray("manager_ids"), me);
                } else if ("3".equals(type)) {
                    match &= Store.contains(p.getAsJsonArray("participant_ids"), me);
                }
                if (match) {
                    found.add(p);
                }
            }
            newestFirst(found, "patrol_third_id");
            JsonArray patrols = new JsonArray();
            for (JsonObject p : page(found, pageIndex, pageSize)) {
                JsonObject row = new JsonObject();
                row.add("patrol_third_id", p.get("patrol_third_id"));
                row.addProperty("patrol_number", str(p, "patrol_number"));
                row.addProperty("manager_names", names(store, p.getAsJsonArray("manager_ids")));
                row.addProperty("need_replay", str(p, "need_replay"));
                row.addProperty("deadline", str(p, "deadline"));
                row.addProperty("status", str(p, "status"));
                row.addProperty("create_user", str(p, "create_user"));
                patrols.add(row);
            }
            return ok(pageMsg("patrols", patrols, found.size(), pageIndex, pageSize));
        });

        // 删除自己发起的未处理巡检, ?patrol_third_id
        server.route("deletePatrolThird", req -> {
            JsonObject p = store.find("patrol_thirds", "patrol_third_id", value(req, "patrol_third_id"));
            if (p == null) {
                return fail("10704", "巡检不存在");
            }
            if (!str(p, "create_user").equals(req.userId())) {
                return fail("10705", "只能删除自己发起的巡检");
            }
            if (!"0".equals(str(p, "status"))) {
                return fail("10706", "巡检已开始处理，不能删除");
            }
            String id = str(p, "patrol_third_id");
            for (JsonObject problem : store.findAll("patrol_third_problems", "patrol_third_id", id)) {
                for (JsonObject m : store.findAll("patrol_third_problem_mimes", "patrol_third_problem_id", str(problem, "patrol_third_problem_id"))) {
                    store.remove("patrol_third_problem_mimes", m);
                }
                store.remove("patrol_third_problems", problem);
            }
            for (JsonObject s : store.findAll("patrol_third_signs", "patrol_third_id", id)) {
                store.remove("patrol_third_signs", s);
            }
            store.remove("patrol_thirds", p);
            return ok("删除成功");
        });

        // 新建巡检 (multipart): 表单字段见 NewInspectionActivity.submit; problems 是 JSON 数组,
        // 质量 [{speciaty, id: 检查项 id, content, grade A-E, file_key?}], 安全 [{speciaty, id: 主题 id, content, score: 扣分, file_key?}],
        // file_key 指向同名的文件字段 (files1, files2, ...)
        server.route("addPatrolThird", req -> {
            String projectId = value(req, "project_group_id");
            if (store.find("project_groups", "project_group_id", projectId) == null) {
                return fail("10701", "项目不存在");
            }
            String type = value(req, "type");
            String kind = value(req, "patrol_kind");
            String number = value(req, "patrol_number");
            String planId = "5".equals(type) ? value(req, "patrol_plan_id") : "";
            if (!type.matches("[56]")) {
                return fail("10707", "巡检类型不能为空！");
            }
            if (number.isEmpty()) {
                return fail("10708", "巡检编号不能为空！");
            }
            if (!kind.matches("[12]")) {
                return fail("10709", "分配类型不能为空！");
            }
            if (!planId.isEmpty() && store.find("patrol_plans", "patrol_plan_id", planId) == null) {
                return fail("10710", "巡检计划不存在");
            }
            JsonArray managers = userIds(store, req.param("manager_ids"));
            JsonArray participants = userIds(store, req.param("participant_ids"));
            JsonArray thirds = userIds(store, req.param("third_ids"));
            if (managers == null || participants == null || thirds == null) {
                return fail("10711", "人员不存在");
            }
            if (managers.size() == 0) {
                return fail("10712", "责任人不能为空！");
            }
            if (participants.size() == 0) {
                return fail("10713", "参与人不能为空！");
            }
            if ("18".equals(str(store.unit(str(req.user, "unit_id")), "unit_type_id")) && thirds.size() == 0) {
                return fail("10714", "第三方巡检人员不能为空！");
            }
            String arise = value(req, "arise_time");
            String needReplay = "0".equals(value(req, "need_replay")) ? "0" : "1";
            String deadline = "1".equals(needReplay) ? value(req, "deadline_time") : "";
            if (!arise.matches("\\d+")) {
                return fail("10715", "请选择发生日期");
            }
            if ("1".equals(needReplay) && (!deadline.matches("\\d+") || Long.parseLong(deadline) <= Long.parseLong(arise))) {
                return fail("10716", "整改限期必须大于发生日期");
            }
            JsonArray problems;
            try {
                JsonElement e = JsonParser.parseString(value(req, "problems"));
                problems = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
            } catch (RuntimeException e) {
                problems = new JsonArray();
            }
            if (problems.size() == 0) {
                return fail("10717", "请至少添加一个问题！");
            }
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : problems) {
                JsonObject q = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                String check = problemFields(store, kind, str(q, "id"), "1".equals(kind) ? str(q, "grade") : str(q, "score"), row);
                if (check == null && str(q, "content").trim().isEmpty()) {
                    check = "问题描述不能为空";
                }
                if (check != null) {
                    return fail("10718", check);
                }
                row.addProperty("speciaty", str(q, "speciaty"));
                row.addProperty("problem_content", str(q, "content").trim());
                row.addProperty("file_key", str(q, "file_key"));
                rows.add(row);
            }
            String now = Store.now();
            JsonObject p = new JsonObject();
            p.addProperty("project_group_id", Integer.parseInt(projectId));
            p.addProperty("type", type);
            p.addProperty("patrol_plan_id", planId);
            p.addProperty("patrol_number", number);
            p.addProperty("patrol_kind", kind);
            p.addProperty("is_public", "2".equals(value(req, "is_public")) ? "2" : "1");
            p.addProperty("majordomo_at", "1".equals(value(req, "majordomo_at")) ? "1" : "0");
            p.addProperty("manager_at", "1".equals(value(req, "manager_at")) ? "1" : "0");
            p.addProperty("arise_time", arise);
            p.addProperty("need_replay", needReplay);
            p.addProperty("is_now", "1".equals(needReplay) && "1".equals(value(req, "is_now")) ? "1" : "0");
            p.addProperty("deadline", deadline);
            p.add("manager_ids", managers);
            p.add("participant_ids", participants);
            p.add("third_ids", thirds);
            p.addProperty("status", "0");
            p.add("create_user", req.user.get("user_id"));
            p.addProperty("insert_time", now);
            store.insert("patrol_thirds", "patrol_third_id", p);
            for (JsonObject row : rows) {
                String fileKey = str(row, "file_key");
                row.remove("file_key");
                row.add("patrol_third_id", p.get("patrol_third_id"));
                row.add("create_user", req.user.get("user_id"));
                row.addProperty("insert_time", now);
                store.insert("patrol_third_problems", "patrol_third_problem_id", row);
                if (!fileKey.isEmpty()) {
                    saveProblemMimes(server, row, req.files(fileKey));
                }
            }
            return ok("添加成功");
        });

        // 巡检计划列表, ?project_group_id(可无)&status(-1 全部)&pageIndex&pageSize&start_time(可无, 某一天 0 点的秒数:
        // 只要这一天在计划期间内的) → InspectionPlanListBean{totalRecorder, totalPage, curPage, patrolPlans}
        // 没有 project_group_id 时列出我参与的项目的计划, 以及我创建的、我在巡检组里的计划
        server.route("getPatrolPlans", req -> {
            String projectId = value(req, "project_group_id");
            String status = value(req, "status").isEmpty() ? "-1" : value(req, "status");
            String day = value(req, "start_time");
            int pageIndex = number(req.param("pageIndex"), 1);
            int pageSize = number(req.param("pageSize"), 20);
            if (!projectId.isEmpty() && store.find("project_groups", "project_group_id", projectId) == null) {
                return fail("10701", "项目不存在");
            }
            if (!status.matches("-1|\\d") || !day.matches("\\d*")) {
                return fail("10702", "查询条件不正确");
            }
            if (pageIndex < 1 || pageSize < 1) {
                return fail("10703", "分页参数不正确");
            }
            String me = req.userId();
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject plan : store.all("patrol_plans")) {
                JsonArray groups = plan.getAsJsonArray("project_group_ids");
                boolean match = projectId.isEmpty()
                        ? shareAny(groups, req.user.getAsJsonArray("project_group_ids"))
                          || str(plan, "create_user").equals(me) || isPlanMember(store, plan, me)
                        : Store.contains(groups, projectId);
                match &= "-1".equals(status) || status.equals(str(plan, "status"));
                if (!day.isEmpty()) {
                    long start = Long.parseLong(day);
                    match &= seconds(plan, "start_time") < start + 24 * 3600 && seconds(plan, "end_time") >= start;
                }
                if (match) {
                    found.add(plan);
                }
            }
            newestFirst(found, "patrol_plan_id");
            JsonArray plans = new JsonArray();
            for (JsonObject plan : page(found, pageIndex, pageSize)) {
                plans.add(planView(store, plan, me));
            }
            return ok(pageMsg("patrolPlans", plans, found.size(), pageIndex, pageSize));
        });

        // 项目各单位的人员 (选责任人、参与人), getPatrolThirdDutyUsers/{project_group_id}
        // → InPersonListBean{units[{unit_id, unit_name, users[{user_id, name, user_pic}]}]}
        server.route("getPatrolThirdDutyUsers", req -> {
            String projectId = req.arg(0);
            JsonObject group = store.find("project_groups", "project_group_id", projectId);
            if (group == null) {
                return fail("10701", "项目不存在");
            }
            List<String> unitIds = new ArrayList<String>();
            unitIds.add(str(group, "unit_id"));
            for (JsonObject link : store.findAll("project_group_units", "project_group_id", projectId)) {
                if (!unitIds.contains(str(link, "unit_id"))) {
                    unitIds.add(str(link, "unit_id"));
                }
            }
            JsonArray units = new JsonArray();
            for (String unitId : unitIds) {
                JsonArray users = new JsonArray();
                for (JsonObject user : store.findAll("users", "unit_id", unitId)) {
                    if ("1".equals(str(user, "status")) && Store.contains(user.getAsJsonArray("project_group_ids"), projectId)) {
                        users.add(person(user));
                    }
                }
                if (users.size() > 0) {
                    JsonObject unit = new JsonObject();
                    unit.addProperty("unit_id", unitId);
                    unit.addProperty("unit_name", str(store.unit(unitId), "name"));
                    unit.add("users", users);
                    units.add(unit);
                }
            }
            JsonObject msg = new JsonObject();
            msg.add("units", units);
            return ok(msg);
        });

        // 第三方巡检人员, ?type=1: 咨询单位 (unit_type 19) 的人员 → ThirdPersonListBean{users[{user_id, name, user_pic}]}
        // NewSelectThirdMemberActivity (巡检计划的新建小组) 不带 type, 同 1
        server.route("getPatrolThirdUsers", req -> {
            if (!value(req, "type").matches("1?")) {
                return fail("10719", "人员类型不正确");
            }
            JsonArray users = new JsonArray();
            for (JsonObject user : store.all("users")) {
                if ("1".equals(str(user, "status")) && "19".equals(str(store.unit(str(user, "unit_id")), "unit_type_id"))) {
                    users.add(person(user));
                }
            }
            JsonObject msg = new JsonObject();
            msg.add("users", users);
            return ok(msg);
        });

        // 巡检类型, getPatrolThirdType/{kind 1 质量, 2 安全} → PatrolTypeListBean{types}
        server.route("getPatrolThirdType", req -> {
            JsonObject msg = new JsonObject();
            msg.add("types", catalogue(store, "patrol_third_types", "kind", req.arg(0)));
            return ok(msg);
        });

        // 类型下的主题, getPatrolThirdTheme/{patrol_third_type_id} → PatrolThemeListBean{themes}
        server.route("getPatrolThirdTheme", req -> {
            JsonObject msg = new JsonObject();
            msg.add("themes", catalogue(store, "patrol_third_themes", "patrol_third_type_id", req.arg(0)));
            return ok(msg);
        });

        // 主题下的检查项, getPatrolThirditem/{patrol_third_theme_id} → PatrolItemListBean{items}
        server.route("getPatrolThirditem", req -> {
            JsonObject msg = new JsonObject();
            msg.add("items", catalogue(store, "patrol_third_items", "patrol_third_theme_id", req.arg(0)));
            return ok(msg);
        });

        // 巡检详情, getPatrolThirdDetails/{patrol_third_id} → PatrolDetailBean
        server.route("getPatrolThirdDetails", req -> {
            JsonObject p = store.find("patrol_thirds", "patrol_third_id", req.arg(0));
            if (p == null) {
                return fail("10704", "巡检不存在");
            }
            if (!visible(p, req.userId())) {
                return fail("10720", "该巡检仅涉及方可见");
            }
            return ok(detail(server, p));
        });

        // 签名 (multipart): patrol_third_id, 文件 "sign"。未处理的巡检, 责任人和第三方巡检人员各签一次
        server.route("addPatrolThirdSigns", req -> {
            JsonObject p = store.find("patrol_thirds", "patrol_third_id", value(req, "patrol_third_id"));
            StubServer.Part file = req.file("sign");
            if (p == null) {
                return fail("10704", "巡检不存在");
            }
            if (!"0".equals(str(p, "status"))) {
                return fail("10721", "巡检已签名完成");
            }
            if (file == null || file.data.length == 0) {
                return fail("10722", "请签名！");
            }
            String me = req.userId();
            List<String> roles = new ArrayList<String>();
            if (Store.contains(p.getAsJsonArray("manager_ids"), me) && sign(store, p, me, "1") == null) {
                roles.add("1");
            }
            if (Store.contains(p.getAsJsonArray("third_ids"), me) && sign(store, p, me, "3") == null) {
                roles.add("3");
            }
            if (roles.isEmpty()) {
                return fail("10723", "您不需要签名或已签名");
            }
            String url = server.saveFile(file.fileName, file.contentType == null ? "image/png" : file.contentType, file.data);
            for (String role : roles) {
                JsonObject s = new JsonObject();
                s.add("patrol_third_id", p.get("patrol_third_id"));
                s.add("user_id", req.user.get("user_id"));
                s.addProperty("role", role);
                s.addProperty("sign", url);
                s.addProperty("insert_time", Store.now());
                store.insert("patrol_third_signs", "patrol_third_sign_id", s);
            }
            if (allSigned(store, p)) {
                if ("1".equals(str(p, "need_replay"))) {
                    p.addProperty("status", "1");
                } else {
                    p.addProperty("status", "4");
                    p.addProperty("output_time", Store.now());
                    p.add("output_user", req.user.get("user_id"));
                }
            }
            return ok("签名成功");
        });

        // 责任人回复整改 (multipart): patrol_third_id, reply_content, 文件 "files"
        server.route("addPatrolThirdReply", req -> {
            JsonObject p = store.find("patrol_thirds", "patrol_third_id", value(req, "patrol_third_id"));
            String content = value(req, "reply_content");
            if (p == null) {
                return fail("10704", "巡检不存在");
            }
            if (!Store.contains(p.getAsJsonArray("manager_ids"), req.userId())) {
                return fail("10724", "只有责任人可以回复");
            }
            if (!str(p, "status").matches("[13]")) {
                return fail("10725", "当前状态不能回复");
            }
            if (content.isEmpty()) {
                return fail("10726", "回复内容不能为空");
            }
            String now = Store.now();
            p.addProperty("status", "2");
            p.addProperty("reply_content", content);
            p.addProperty("reply_time", now);
            p.add("reply_user", req.user.get("user_id"));
            for (StubServer.Part f : req.files("files")) {
                JsonObject m = new JsonObject();
                m.add("patrol_third_id", p.get("patrol_third_id"));
                m.addProperty("patrol_third_reject_id", "");
                m.addProperty("mime", server.saveFile(f.fileName, f.contentType, f.data));
                m.addProperty("type", mimeType(f));
                m.addProperty("name", f.fileName == null ? "" : f.fileName);
                m.add("insert_user", req.user.get("user_id"));
                m.addProperty("insert_time", now);
                store.insert("patrol_third_reply_mimes", "patrol_third_reply_mime_id", m);
            }
            return ok("回复成功");
        });

        // 发起人处理回复 (表单): patrol_third_id, type 1 驳回 (unfinished 未完成问题数, reject_content) / 2 销项
        server.route("rejectPatrolThird", req -> {
            JsonObject p = store.find("patrol_thirds", "patrol_third_id", value(req, "patrol_third_id"));
            String type = value(req, "type");
            if (p == null) {
                return fail("10704", "巡检不存在");
            }
            if (!str(p, "create_user").equals(req.userId())) {
                return fail("10727", "只有巡检发起人可以驳回或销项");
            }
            if (!"2".equals(str(p, "status"))) {
                return fail("10728", "巡检尚未回复");
            }
            String now = Store.now();
            if ("2".equals(type)) {
                p.addProperty("status", "4");
                p.addProperty("output_time", now);
                p.add("output_user", req.user.get("user_id"));
                return ok("销项成功");
            }
            if (!"1".equals(type)) {
                return fail("10729", "处理类型不正确");
            }
            String content = value(req, "reject_content");
            int unfinished = number(req.param("unfinished"), -1);
            int total = store.findAll("patrol_third_problems", "patrol_third_id", str(p, "patrol_third_id")).size();
            if (content.isEmpty()) {
                return fail("10730", "请输入驳回原因");
            }
            if (unfinished < 1 || unfinished > total) {
                return fail("10731", "未完成问题数应在1到" + total + "之间");
            }
            JsonObject r = new JsonObject();
            r.add("patrol_third_id", p.get("patrol_third_id"));
            r.addProperty("reply_content", str(p, "reply_content"));
            r.addProperty("reply_time", str(p, "reply_time"));
            r.addProperty("reply_user", str(p, "reply_user"));
            r.addProperty("reject_content", content);
            r.addProperty("reject_time", now);
            r.add("reject_user", req.user.get("user_id"));
            r.addProperty("unfinished", String.valueOf(unfinished));
            store.insert("patrol_third_rejects", "patrol_third_reject_id", r);
            for (JsonObject m : store.findAll("patrol_third_reply_mimes", "patrol_third_id", str(p, "patrol_third_id"))) {
                if (str(m, "patrol_third_reject_id").isEmpty()) {
                    m.add("patrol_third_reject_id", r.get("patrol_third_reject_id"));
                }
            }
            p.addProperty("status", "3");
            p.addProperty("reject_content", content);
            p.addProperty("reject_time", now);
            p.add("reject_user", req.user.get("user_id"));
            p.addProperty("unfinished", String.valueOf(unfinished));
            return ok("驳回成功");
        });

        // 修改问题 (multipart): problem_id, id (质量: 检查项 id, 安全: 主题 id), score (质量 A-E, 安全扣分), content,
        // deleteFiles "[mime id, ...]", 新文件 "files"。只有问题的创建人; 未处理时都可改, 整改中只能改类型和评分, 销项后不能改
        server.route("updatePatrolThird", req -> {
            JsonObject problem = store.find("patrol_third_problems", "patrol_third_problem_id", value(req, "problem_id"));
            JsonObject p = problem == null ? null : store.find("patrol_thirds", "patrol_third_id", str(problem, "patrol_third_id"));
            if (p == null) {
                return fail("10732", "问题不存在");
            }
            if (!str(problem, "create_user").equals(req.userId())) {
                return fail("10733", "只能修改自己提出的问题");
            }
            String status = str(p, "status");
            if ("4".equals(status)) {
                return fail("10734", "巡检已销项，不能修改");
            }
            String content = value(req, "content");
            if (content.isEmpty()) {
                return fail("10718", "问题描述不能为空");
            }
            JsonArray deleteIds;
            try {
                JsonElement e = JsonParser.parseString(value(req, "deleteFiles").isEmpty() ? "[]" : value(req, "deleteFiles"));
                deleteIds = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
            } catch (RuntimeException e) {
                return fail("10735", "待删除的文件不正确");
            }
            List<StubServer.Part> files = req.files("files");
            if (!"0".equals(status) && (!content.equals(str(problem, "problem_content")) || deleteIds.size() > 0 || !files.isEmpty())) {
                return fail("10736", "巡检已签名，只能修改问题类型和评分");
            }
            JsonObject fields = new JsonObject();
            String check = problemFields(store, str(p, "patrol_kind"), value(req, "id"), value(req, "score"), fields);
            if (check != null) {
                return fail("10718", check);
            }
            List<JsonObject> mimes = store.findAll("patrol_third_problem_mimes", "patrol_third_problem_id", str(problem, "patrol_third_problem_id"));
            for (JsonElement id : deleteIds) {
                boolean own = false;
                for (JsonObject m : mimes) {
                    own |= str(m, "patrol_third_problem_mime_id").equals(id.getAsString());
                }
                if (!own) {
                    return fail("10735", "待删除的文件不正确");
                }
            }
            for (JsonObject m : mimes) {
                if (Store.contains(deleteIds, str(m, "patrol_third_problem_mime_id"))) {
                    store.remove("patrol_third_problem_mimes", m);
                }
            }
            for (Map.Entry<String, JsonElement> f : fields.entrySet()) {
                problem.add(f.getKey(), f.getValue());
            }
            problem.addProperty("problem_content", content);
            saveProblemMimes(server, problem, files);
            return ok("修改成功");
        });
    }

    /** 公开的巡检谁都能看, 涉及方可见的只有发起人、责任人、参与人和第三方巡检人员能看 */
    static boolean visible(JsonObject p, String userId) {
        return "1".equals(str(p, "is_public")) || str(p, "create_user").equals(userId)
                || Store.contains(p.getAsJsonArray("manager_ids"), userId)
                || Store.contains(p.getAsJsonArray("participant_ids"), userId)
                || Store.contains(p.getAsJsonArray("third_ids"), userId);
    }

    /**
     * 检查问题的类型与评分, 通过时把 patrol_third_theme_id、patrol_third_item_id、grade、score 写进 row 并返回 null,
     * 否则返回原因。质量问题 id 是检查项, 评分 A-E; 安全问题 id 是主题, 评分是不超过满分的扣分。
     */
    static String problemFields(Store store, String kind, String id, String score, JsonObject row) {
        if ("1".equals(kind)) {
            JsonObject item = store.find("patrol_third_items", "patrol_third_item_id", id);
            JsonObject theme = item == null ? null : store.find("patrol_third_themes", "patrol_third_theme_id", str(item, "patrol_third_theme_id"));
            if (theme == null || !"1".equals(kind(store, theme))) {
                return "请选择质量问题类型";
            }
            if (!score.matches("[A-E]")) {
                return "评分等级不正确";
            }
            row.add("patrol_third_theme_id", theme.get("patrol_third_theme_id"));
            row.add("patrol_third_item_id", item.get("patrol_third_item_id"));
            row.addProperty("grade", score);
            row.addProperty("score", "");
            return null;
        }
        JsonObject theme = store.find("patrol_third_themes", "patrol_third_theme_id", id);
        if (theme == null || !"2".equals(kind(store, theme))) {
            return "请选择安全问题类型";
        }
        if (!score.matches("\\d+")) {
            return "分数不能为空！";
        }
        if (Integer.parseInt(score) > Integer.parseInt(str(theme, "basic_score"))) {
            return "分数不能超过满分！";
        }
        row.add("patrol_third_theme_id", theme.get("patrol_third_theme_id"));
        row.addProperty("patrol_third_item_id", "");
        row.addProperty("grade", "");
        row.addProperty("score", String.valueOf(Integer.parseInt(score)));
        return null;
    }

    static String kind(Store store, JsonObject theme) {
        return str(store.find("patrol_third_types", "patrol_third_type_id", str(theme, "patrol_third_type_id")), "kind");
    }

    static void saveProblemMimes(StubServer server, JsonObject problem, List<StubServer.Part> files) {
        for (StubServer.Part f : files) {
            JsonObject m = new JsonObject();
            m.add("patrol_third_problem_id", problem.get("patrol_third_problem_id"));
            m.addProperty("mime", server.saveFile(f.fileName, f.contentType, f.data));
            m.addProperty("type", mimeType(f));
            m.addProperty("name", f.fileName == null ? "" : f.fileName);
            server.store().insert("patrol_third_problem_mimes", "patrol_third_problem_mime_id", m);
        }
    }

    /** "1" 图片, "2" 视频 */
    static String mimeType(StubServer.Part f) {
        String type = f.contentType == null ? "" : f.contentType.toLowerCase(Locale.ROOT);
        String name = f.fileName == null ? "" : f.fileName.toLowerCase(Locale.ROOT);
        return type.startsWith("image/") || name.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)") ? "1" : "2";
    }

    /** "[3, 7]" 这样的人员 id 列表; 有不存在的人员或格式不对时为 null, 没有时为空数组 */
    static JsonArray userIds(Store store, String text) {
        JsonArray ids = new JsonArray();
        String t = text == null ? "" : text.trim();
        if (t.startsWith("[") && t.endsWith("]")) {
            t = t.substring(1, t.length() - 1);
        }
        for (String id : t.split(",")) {
            id = id.trim();
            if (id.isEmpty()) {
                continue;
            }
            if (!id.matches("\\d+") || store.user(id) == null) {
                return null;
            }
            if (!Store.contains(ids, id)) {
                ids.add(Integer.parseInt(id));
            }
        }
        return ids;
    }

    static String names(Store store, JsonArray ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (JsonElement id : ids) {
                sb.append(sb.length() == 0 ? "" : ",").append(str(store.user(id.getAsString()), "name"));
            }
        }
        return sb.toString();
    }

    static JsonObject person(JsonObject user) {
        JsonObject u = new JsonObject();
        u.add("user_id", user.get("user_id"));
        u.addProperty("name", str(user, "name"));
        u.addProperty("user_pic", str(user, "user_pic"));
        return u;
    }

    /** 目录表中 key 等于 value 的行, 按 number 排序 */
    static JsonArray catalogue(Store store, String table, String key, String value) {
        List<JsonObject> rows = store.findAll(table, key, value == null ? "" : value);
        rows.sort(Comparator.comparingInt(r -> number(str(r, "number"), 0)));
        JsonArray list = new JsonArray();
        for (JsonObject r : rows) {
            list.add(r.deepCopy());
        }
        return list;
    }

    static JsonObject sign(Store store, JsonObject p, String userId, String role) {
        for (JsonObject s : store.findAll("patrol_third_signs", "patrol_third_id", str(p, "patrol_third_id"))) {
            if (str(s, "user_id").equals(userId) && str(s, "role").equals(role)) {
                return s;
            }
        }
        return null;
    }

    static boolean allSigned(Store store, JsonObject p) {
        for (JsonElement id : p.getAsJsonArray("manager_ids")) {
            if (sign(store, p, id.getAsString(), "1") == null) {
                return false;
            }
        }
        for (JsonElement id : p.getAsJsonArray("third_ids")) {
            if (sign(store, p, id.getAsString(), "3") == null) {
                return false;
            }
        }
        return true;
    }

    /** 按单位分组的签名: [{unit_id, unit_name, users[{user_id, user_name, user_sign}]}] */
    static JsonArray signGroups(Store store, JsonObject p, String key, String role) {
        Map<String, JsonObject> byUnit = new LinkedHashMap<String, JsonObject>();
        for (JsonElement id : p.getAsJsonArray(key)) {
            JsonObject user = store.user(id.getAsString());
            String unitId = str(user, "unit_id");
            JsonObject group = byUnit.get(unitId);
            if (group == null) {
                group = new JsonObject();
                group.addProperty("unit_id", unitId);
                group.addProperty("unit_name", str(store.unit(unitId), "name"));
                group.add("users", new JsonArray());
                byUnit.put(unitId, group);
            }
            JsonObject u = new JsonObject();
            u.addProperty("user_id", id.getAsString());
            u.addProperty("user_name", str(user, "name"));
            u.addProperty("user_sign", str(sign(store, p, id.getAsString(), role), "sign"));
            group.getAsJsonArray("users").add(u);
        }
        JsonArray groups = new JsonArray();
        byUnit.values().forEach(groups::add);
        return groups;
    }

    static JsonObject problemView(Store store, JsonObject problem, String kind) {
        JsonObject theme = store.find("patrol_third_themes", "patrol_third_theme_id", str(problem, "patrol_third_theme_id"));
        JsonObject type = store.find("patrol_third_types", "patrol_third_type_id", str(theme, "patrol_third_type_id"));
        JsonObject v = new JsonObject();
        for (String key : new String[]{"patrol_third_problem_id", "patrol_third_id", "patrol_third_theme_id",
                "patrol_third_item_id", "speciaty", "problem_content", "grade", "score", "create_user", "insert_time"}) {
            v.addProperty(key, str(problem, key));
        }
        v.addProperty("type_name", str(type, "type_name"));
        v.addProperty("theme_name", str(theme, "theme_name"));
        v.addProperty("theme_grade", str(theme, "grade"));
        v.addProperty("basic_score", str(theme, "basic_score"));
        if ("1".equals(kind)) {
            JsonObject item = store.find("patrol_third_items", "patrol_third_item_id", str(problem, "patrol_third_item_id"));
            v.addProperty("item_name", str(item, "item_name"));
            v.addProperty("score", str(item, "score"));
        } else {
            StringBuilder items = new StringBuilder();
            for (JsonElement item : catalogue(store, "patrol_third_items", "patrol_third_theme_id", str(theme, "patrol_third_theme_id"))) {
                items.append(str(item.getAsJsonObject(), "item_name"));
            }
            v.addProperty("item_name", items.toString());
        }
        JsonArray mimes = new JsonArray();
        for (JsonObject m : store.findAll("patrol_third_problem_mimes", "patrol_third_problem_id", str(problem, "patrol_third_problem_id"))) {
            mimes.add(m.deepCopy());
        }
        v.add("mimes", mimes);
        return v;
    }

    static JsonObject detail(StubServer server, JsonObject p) {
        Store store = server.store();
        String id = str(p, "patrol_third_id");
        String kind = str(p, "patrol_kind");
        JsonObject d = new JsonObject();
        for (String key : new String[]{"patrol_third_id", "project_group_id", "type", "patrol_plan_id", "patrol_number",
                "is_public", "majordomo_at", "manager_at", "arise_time", "need_replay", "is_now", "deadline", "status",
                "create_user", "insert_time", "reply_content", "reply_time", "reply_user", "reject_content",
                "reject_time", "reject_user", "unfinished", "output_time", "output_user"}) {
            d.addProperty(key, str(p, key));
        }
        JsonObject creator = store.user(str(p, "create_user"));
        d.addProperty("kind", kind);
        d.addProperty("project_group_name", str(store.find("project_groups", "project_group_id", str(p, "project_group_id")), "name"));
        d.addProperty("plan_tile", str(store.find("patrol_plans", "patrol_plan_id", str(p, "patrol_plan_id")), "title"));
        d.addProperty("create_user_name", str(creator, "name"));
        d.addProperty("create_unit", str(store.unit(str(creator, "unit_id")), "name"));
        d.addProperty("reply_user_name", str(store.user(str(p, "reply_user")), "name"));
        d.addProperty("reject_user_name", str(store.user(str(p, "reject_user")), "name"));
        d.addProperty("output_user_name", str(store.user(str(p, "output_user")), "name"));
        d.addProperty("manager_names", names(store, p.getAsJsonArray("manager_ids")));
        d.addProperty("participant_names", names(store, p.getAsJsonArray("participant_ids")));
        d.addProperty("third_names", names(store, p.getAsJsonArray("third_ids")));
        d.add("manager_signs", signGroups(store, p, "manager_ids", "1"));
        d.add("third_signs", signGroups(store, p, "third_ids", "3"));
        JsonArray problems = new JsonArray();
        for (JsonObject problem : store.findAll("patrol_third_problems", "patrol_third_id", id)) {
            problems.add(problemView(store, problem, kind));
        }
        d.add("problemLists", problems);
        JsonArray replyMimes = new JsonArray();
        for (JsonObject m : store.findAll("patrol_third_reply_mimes", "patrol_third_id", id)) {
            if (str(m, "patrol_third_reject_id").isEmpty()) {
                replyMimes.add(m.deepCopy());
            }
        }
        d.add("reply_mimes", replyMimes);
        JsonArray history = new JsonArray();
        for (JsonObject r : store.findAll("patrol_third_rejects", "patrol_third_id", id)) {
            JsonObject h = r.deepCopy();
            h.addProperty("reply_user_name", str(store.user(str(r, "reply_user")), "name"));
            h.addProperty("reject_user_name", str(store.user(str(r, "reject_user")), "name"));
            JsonArray mimes = new JsonArray();
            for (JsonObject m : store.findAll("patrol_third_reply_mimes", "patrol_third_reject_id", str(r, "patrol_third_reject_id"))) {
                mimes.add(m.deepCopy());
            }
            h.add("reject_mimes", mimes);
            history.add(h);
        }
        d.add("reject_history", history);
        JsonObject record = new JsonObject();
        record.addProperty("name", "巡检记录单-" + str(p, "patrol_number") + ".html");
        record.addProperty("mime", recordHtml(server, p, d));
        d.add("recordHtml", record);
        return d;
    }

    /** 巡检记录单: 按详情写一个 HTML 文件; 内容没变时沿用上次的地址 */
    static String recordHtml(StubServer server, JsonObject p, JsonObject d) {
        StringBuilder h = new StringBuilder();
        h.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>巡检记录单</title></head><body>");
        h.append("<h2>巡检记录单</h2><table border=\"1\" cellspacing=\"0\" cellpadding=\"4\">");
        row(h, "项目", str(d, "project_group_name"));
        row(h, "巡检编号", str(d, "patrol_number"));
        row(h, "巡检类型", "5".equals(str(d, "type")) ? "计划 (" + str(d, "plan_tile") + ")" : "临时");
        row(h, "分配类型", "1".equals(str(d, "kind")) ? "质量" : "安全");
        row(h, "巡检员", str(d, "create_user_name") + " (" + str(d, "create_unit") + ")");
        row(h, "创建时间", time(str(d, "insert_time")));
        row(h, "发生日期", time(str(d, "arise_time")));
        row(h, "整改期限", "1".equals(str(d, "need_replay")) ? time(str(d, "deadline")) + ("1".equals(str(d, "is_now")) ? " (立即停止施工)" : "") : "无需回复");
        row(h, "责任人", str(d, "manager_names"));
        row(h, "参与人", str(d, "participant_names"));
        row(h, "第三方巡检", str(d, "third_names"));
        row(h, "状态", new String[]{"未处理", "待整改", "已回复", "已驳回", "已销项"}[Integer.parseInt(str(d, "status"))]);
        h.append("</table><h3>问题</h3><ol>");
        for (JsonElement e : d.getAsJsonArray("problemLists")) {
            JsonObject q = e.getAsJsonObject();
            String mark = "1".equals(str(d, "kind")) ? "评分 " + str(q, "grade") : "扣分 " + str(q, "score") + " (满分 " + str(q, "basic_score") + ")";
            h.append("<li>").append(esc(str(q, "type_name") + " > " + str(q, "theme_name") + " > " + str(q, "item_name")))
                    .append("<br>").append(esc(str(q, "problem_content"))).append("<br>").append(esc(mark)).append("</li>");
        }
        h.append("</ol><h3>签名</h3><ul>");
        for (String key : new String[]{"manager_signs", "third_signs"}) {
            for (JsonElement g : d.getAsJsonArray(key)) {
                for (JsonElement u : g.getAsJsonObject().getAsJsonArray("users")) {
                    JsonObject user = u.getAsJsonObject();
                    String sign = str(user, "user_sign");
                    h.append("<li>").append(esc(("manager_signs".equals(key) ? "负责人：" : "第三方巡检：")
                            + str(g.getAsJsonObject(), "unit_name") + " " + str(user, "user_name"))).append(" ")
                            .append(sign.isEmpty() ? "未签名" : "<img height=\"40\" src=\"" + esc(sign) + "\">").append("</li>");
                }
            }
        }
        h.append("</ul>");
        if (!str(d, "reply_content").isEmpty()) {
            h.append("<h3>整改回复</h3><p>").append(esc(str(d, "reply_user_name") + " " + time(str(d, "reply_time"))))
                    .append("</p><p>").append(esc(str(d, "reply_content"))).append("</p>");
        }
        if ("3".equals(str(d, "status"))) {
            h.append("<h3>驳回</h3><p>").append(esc(time(str(d, "reject_time")) + " 未完成问题 " + str(d, "unfinished") + " 个"))
                    .append("</p><p>").append(esc(str(d, "reject_content"))).append("</p>");
        }
        if ("4".equals(str(d, "status"))) {
            h.append("<h3>销项</h3><p>").append(esc(str(d, "output_user_name") + " " + time(str(d, "output_time")))).append("</p>");
        }
        h.append("</body></html>");
        String html = h.toString();
        String hash = Integer.toHexString(html.hashCode());
        if (!hash.equals(str(p, "record_html_hash")) || server.file(str(p, "record_html")) == null) {
            p.addProperty("record_html", server.saveFile("record.html", "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8)));
            p.addProperty("record_html_hash", hash);
        }
        return str(p, "record_html");
    }

    private static void row(StringBuilder h, String name, String value) {
        h.append("<tr><th>").append(esc(name)).append("</th><td>").append(esc(value)).append("</td></tr>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String time(String seconds) {
        return seconds.matches("\\d+") ? DAY.format(Instant.ofEpochSecond(Long.parseLong(seconds)).atZone(ZONE)) : "";
    }

    /** 计划列表的一行: 计划字段加上 create_user_name, project_group_names, group_names, is_member */
    static JsonObject planView(Store store, JsonObject plan, String userId) {
        JsonObject v = new JsonObject();
        for (String key : new String[]{"patrol_plan_id", "title", "content", "type", "status", "insert_time",
                "start_time", "end_time", "create_user"}) {
            v.addProperty(key, str(plan, key));
        }
        v.addProperty("create_user_name", str(store.user(str(plan, "create_user")), "name"));
        List<String> projects = new ArrayList<String>();
        for (JsonElement id : array(plan, "project_group_ids")) {
            projects.add(str(store.find("project_groups", "project_group_id", id.getAsString()), "name"));
        }
        List<String> groups = new ArrayList<String>();
        for (JsonElement id : array(plan, "patrol_plan_group_ids")) {
            groups.add(str(store.find("patrol_plan_groups", "patrol_plan_group_id", id.getAsString()), "group_name"));
        }
        v.addProperty("project_group_names", String.join(",", projects));
        v.addProperty("group_names", String.join(",", groups));
        v.addProperty("is_member", isPlanMember(store, plan, userId) ? "1" : "0");
        return v;
    }

    /** 用户是否在计划的某个巡检组里 */
    static boolean isPlanMember(Store store, JsonObject plan, String userId) {
        for (JsonElement id : array(plan, "patrol_plan_group_ids")) {
            JsonObject group = store.find("patrol_plan_groups", "patrol_plan_group_id", id.getAsString());
            if (group != null && Store.contains(group.getAsJsonArray("persons"), userId)) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray array(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static boolean shareAny(JsonArray a, JsonArray b) {
        if (a != null) {
            for (JsonElement e : a) {
                if (Store.contains(b, e.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static long seconds(JsonObject row, String key) {
        String s = str(row, key);
        return s.matches("\\d+") ? Long.parseLong(s) : 0;
    }

    /** 按 insert_time 倒序, 同一时间按 id 倒序 */
    static void newestFirst(List<JsonObject> rows, String idKey) {
        rows.sort(Comparator.comparingLong((JsonObject r) -> seconds(r, "insert_time"))
                .thenComparingLong(r -> seconds(r, idKey)).reversed());
    }

    static List<JsonObject> page(List<JsonObject> rows, int pageIndex, int pageSize) {
        int from = Math.min(rows.size(), (pageIndex - 1) * pageSize);
        return rows.subList(from, Math.min(rows.size(), from + pageSize));
    }

    static JsonObject pageMsg(String key, JsonArray list, int total, int pageIndex, int pageSize) {
        JsonObject msg = new JsonObject();
        msg.add(key, list);
        msg.addProperty("totalRecorder", total);
        msg.addProperty("totalPage", (total + pageSize - 1) / pageSize);
        msg.addProperty("curPage", pageIndex);
        return msg;
    }
}
