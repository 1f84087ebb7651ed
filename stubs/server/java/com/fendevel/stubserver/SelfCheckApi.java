// Part of the stand-in for the app's REST backend (see StubServer).
package com.fendevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.fendevel.stubserver.StubServer.fail;
import static com.fendevel.stubserver.StubServer.ok;
import static com.fendevel.stubserver.Store.str;

/**
 * 巡检自检 (InspectionCheckFragment, LookInspectionCheckActivity, NewInspectionCheckActivity,
 * AddCheckQuestionActivity, PatrolTypeCheckActivity, PatrolSubjectCheckActivity, PatrolDetailCheckActivity) 和
 * 巡查统计、报表 (InspectionCountListActivity, SafePdfCountActivity, InspectionCircleActivity, FindCompareActivity,
 * AlertFileActivity, SearchInspectionListActivity, QualityQuestionBeWriteActivity)。
 *
 * 自检的表: patrol_types (patrol_type_id, kind, number, patrol_type_name), patrol_themes (patrol_theme_id,
 * patrol_type_id, number, theme_name, theme_level, score 满分), patrol_items (patrol_item_id, patrol_theme_id,
 * item_name, item_comment), patrols (patrol_id, project_group_id, unit_id, patrol_number, patrol_kind, type 1 不定期/
 * 2 日检/3 周检/4 月检, patrol_period 及从中取出的 year, month, date, week, create_user, insert_time),
 * patrol_problems (patrol_problem_id, patrol_id, patrol_theme_id, deduct_score, content), patrol_problem_mimes
 * (patrol_problem_mime_id, patrol_problem_id, mime, type 1 图片/2 视频)。别处种子里的自检行可以直接带着 problems
 * (详情里的样子), 创建人也可以写作 create_user_id, 没有 unit_id 时按创建人的单位。
 * 巡查统计读巡查的表 (PatrolsApi): patrol_thirds, patrol_third_problems, patrol_third_themes, patrol_third_items,
 * patrol_third_types, patrol_plans; 巡查的时间是 arise_time (没有时 insert_time), 只统计当前用户参与的项目组。
 * 预警文件存在表 patrol_statistics_warnings, 发布时在表 announcements 加一条公告。
 * 报表写成 HTML 文件, 回复给出文件地址; 所选月份没有数据时地址为 "" (App 提示暂无数据)。
 */
public class SelfCheckApi {

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter PERIOD = DateTimeFormatter.ofPattern("yyyyMM");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /** 巡查类型: 计划巡查按计划类型, 临时巡查 (type 6) 单列 */
    private static final String[] PLAN_TYPES = {"日常巡检", "专项巡检", "交叉巡检", "综合巡检", "临时巡检"};
    private static final String[] STATUS = {"未处理", "待整改", "已回复", "已驳回", "已销项"};
    private static final String[] GRADES = {"优秀", "良好", "中等", "较差"};

    public static void register(StubServer server) {
        Store store = server.store();

        // 自检的检查类型, getPatrolTypes/{kind} → PatrolCheckTypeListBean{patrolTypes}
        server.route("getPatrolTypes", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject t : sorted(store.findAll("patrol_types", "kind", arg(req)))) {
                list.add(t.deepCopy());
            }
            JsonObject msg = new JsonObject();
            msg.add("patrolTypes", list);
            return ok(msg);
        });

        // 类型下的主题, getPatrolThemes/{patrol_type_id} → PatrolCheckThemeListBean{patrolThemes}
        server.route("getPatrolThemes", req -> {
            if (store.find("patrol_types", "patrol_type_id", arg(req)) == null) {
                return fail("10801", "检查类型不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonObject t : sorted(store.findAll("patrol_themes", "patrol_type_id", arg(req)))) {
                list.add(t.deepCopy());
            }
            JsonObject msg = new JsonObject();
            msg.add("patrolThemes", list);
            return ok(msg);
        });

        // 主题的检查条目, getPatrolItems/{patrol_theme_id} → PatrolCheckItemListBean{items}
        server.route("getPatrolItems", req -> {
            if (store.find("patrol_themes", "patrol_theme_id", arg(req)) == null) {
                return fail("10802", "检查主题不存在");
            }
            JsonObject msg = new JsonObject();
            msg.add("items", items(store, arg(req)));
            return ok(msg);
        });

        // 项目组里做自检的单位 (不含监理 17、监管 18、咨询 19), ?project_group_id → PatrolUnitBean{units[unit_id, name]}
        server.route("getPatrolProjectGroupUntis", req -> {
            String pg = value(req, "project_group_id");
            if (!mine(req, pg)) {
                return fail("10803", "项目不存在");
            }
            List<String> ids = new ArrayList<String>();
            ids.add(str(store.find("project_groups", "project_group_id", pg), "unit_id"));
            for (JsonObject r : store.findAll("project_group_units", "project_group_id", pg)) {
                ids.add(str(r, "unit_id"));
            }
            JsonArray units = new JsonArray();
            List<String> seen = new ArrayList<String>();
            for (String id : ids) {
                JsonObject unit = store.unit(id);
                String type = str(unit, "unit_type_id");
                if (unit == null || seen.contains(id) || "17".equals(type) || "18".equals(type) || "19".equals(type)) {
                    continue;
                }
                seen.add(id);
                JsonObject u = new JsonObject();
                u.addProperty("unit_id", id);
                u.addProperty("name", str(unit, "name"));
                units.add(u);
            }
            JsonObject msg = new JsonObject();
            msg.add("units", units);
            return ok(msg);
        });

        // 自检列表, ?project_group_id&unit_id&condition (0 全部, 1 我发起的)&pageIndex&pageSize
        // → PatrolCheckListBean{totalRecorder, totalPage, curPage, patrols}, 新的在前
        server.route("getPatrols", req -> {
            String pg = value(req, "project_group_id");
            if (!mine(req, pg)) {
                return fail("10804", "项目不存在");
            }
            String unitId = value(req, "unit_id");
            boolean onlyMine = "1".equals(value(req, "condition"));
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject p : store.findAll("patrols", "project_group_id", pg)) {
                if ((unitId.isEmpty() || unitId.equals(unitOf(store, p))) && (!onlyMine || req.userId().equals(creator(p)))) {
                    rows.add(p);
                }
            }
            rows.sort(Comparator.comparingLong((JsonObject p) -> seconds(str(p, "insert_time"))).thenComparingLong(p -> seconds(str(p, "patrol_id"))).reversed());
            List<JsonObject> views = new ArrayList<JsonObject>();
            for (JsonObject p : rows) {
                views.add(patrolView(store, p));
            }
            return page(req, "patrols", views);
        });

        // 一次自检和它的问题, getPatrol/{patrol_id} → PatrolDetailCheckBean{patrol{..., problems[...]}}
        server.route("getPatrol", req -> {
            JsonObject p = store.find("patrols", "patrol_id", arg(req));
            if (p == null || !mine(req, str(p, "project_group_id"))) {
                return fail("10805", "自检不存在");
            }
            JsonObject patrol = patrolView(store, p);
            JsonArray problems = new JsonArray();
            for (JsonObject q : checkProblems(store, p)) {
                problems.add(q);
            }
            patrol.add("problems", problems);
            JsonObject msg = new JsonObject();
            msg.add("patrol", patrol);
            return ok(msg);
        });

        // 新建自检 (multipart): project_group_id, patrol_kind, type 1-4, patrol_period (type 2-4),
        // problems = JSON [{patrol_theme_id, content, deduct_score, file_key?}], 文件在字段 file_key 下
        server.route("addPatrol", req -> {
            String pg = value(req, "project_group_id");
            String type = value(req, "type");
            String period = value(req, "patrol_period");
            if (!mine(req, pg)) {
                return fail("10811", "项目不存在");
            }
            if (!type.matches("[1-4]")) {
                return fail("10812", "请选择巡检类型");
            }
            JsonObject row = new JsonObject();
            if (!"1".equals(type) && !parsePeriod(type, period, row)) {
                return fail("10813", "巡检周期不正确");
            }
            JsonArray problems;
            try {
                JsonElement e = JsonParser.parseString(value(req, "problems"));
                problems = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
            } catch (RuntimeException e) {
                problems = new JsonArray();
            }
            if (problems.size() == 0) {
                return fail("10814", "请至少添加一个问题");
            }
            for (JsonElement e : problems) {
                JsonObject q = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                JsonObject theme = store.find("patrol_themes", "patrol_theme_id", str(q, "patrol_theme_id"));
                if (theme == null) {
                    return fail("10815", "检查主题不存在");
                }
                String deduct = str(q, "deduct_score");
                if (!deduct.matches("\\d+") || Integer.parseInt(deduct) > number(str(theme, "score"))) {
                    return fail("10816", "扣分不正确");
                }
                if (str(q, "content").trim().isEmpty()) {
                    return fail("10817", "问题描述不能为空");
                }
            }
            String now = Store.now();
            String day = Instant.ofEpochSecond(Long.parseLong(now)).atZone(ZONE).format(DateTimeFormatter.ofPattern("yyyyMMdd"));
            int seq = 1;
            for (JsonObject p : store.findAll("patrols", "project_group_id", pg)) {
                if (str(p, "patrol_number").startsWith("ZJ-" + day + "-")) {
                    seq++;
                }
            }
            row.addProperty("project_group_id", Integer.parseInt(pg));
            row.add("unit_id", req.user.get("unit_id"));
            row.addProperty("patrol_number", String.format(Locale.ROOT, "ZJ-%s-%03d", day, seq));
            row.addProperty("patrol_kind", value(req, "patrol_kind").isEmpty() ? "2" : value(req, "patrol_kind"));
            row.addProperty("type", type);
            row.addProperty("patrol_period", "1".equals(type) ? "" : period);
            row.add("create_user", req.user.get("user_id"));
            row.addProperty("insert_time", now);
            store.insert("patrols", "patrol_id", row);
            for (JsonElement e : problems) {
                JsonObject q = e.getAsJsonObject();
                JsonObject problem = new JsonObject();
                problem.add("patrol_id", row.get("patrol_id"));
                problem.addProperty("patrol_theme_id", Integer.parseInt(str(q, "patrol_theme_id")));
                problem.addProperty("deduct_score", str(q, "deduct_score"));
                problem.addProperty("content", str(q, "content").trim());
                problem.add("create_user", req.user.get("user_id"));
                problem.addProperty("insert_time", now);
                store.insert("patrol_problems", "patrol_problem_id", problem);
                String key = str(q, "file_key");
                for (StubServer.Part part : key.isEmpty() ? new ArrayList<StubServer.Part>() : req.files(key)) {
                    JsonObject mime = new JsonObject();
                    mime.add("patrol_problem_id", problem.get("patrol_problem_id"));
                    mime.addProperty("mime", server.saveFile(part.fileName, part.contentType, part.data));
                    mime.addProperty("type", isVideo(part) ? "2" : "1");
                    mime.addProperty("name", part.fileName);
                    mime.add("user_id", req.user.get("user_id"));
                    mime.addProperty("insert_time", now);
                    store.insert("patrol_problem_mimes", "patrol_problem_mime_id", mime);
                }
            }
            return ok("添加成功");
        });

        // ---------- 巡查统计 ----------

        // 各项目某月的回复率, ?time=yyyyMM → msg{mime}
        server.route("getPSReplay", req -> {
            String period = value(req, "time");
            if (!period.matches("\\d{6}")) {
                return fail("10821", "请选择月份");
            }
            long now = Long.parseLong(Store.now());
            List<String[]> rows = new ArrayList<String[]>();
            List<String[]> details = new ArrayList<String[]>();
            int[] total = new int[4];
            for (JsonObject g : groups(store, req, "")) {
                int[] c = new int[4];
                for (JsonObject p : thirds(store, req, str(g, "project_group_id"), period)) {
                    if (!"1".equals(str(p, "need_replay"))) {
                        continue;
                    }
                    boolean replied = replied(p);
                    long deadline = seconds(str(p, "deadline"));
                    c[0]++;
                    c[1] += replied ? 1 : 0;
                    c[2] += replied && deadline > 0 && seconds(str(p, "reply_time")) <= deadline ? 1 : 0;
                    c[3] += !replied && deadline > 0 && deadline < now ? 1 : 0;
                    details.add(new String[]{str(p, "patrol_number"), str(g, "name"), date(time(p)), date(deadline),
                            date(seconds(str(p, "reply_time"))), status(p)});
                }
                if (c[0] > 0) {
                    rows.add(new String[]{str(g, "name"), "" + c[0], "" + c[1], "" + c[2], "" + c[3], percent(c[1], c[0]) + "%"});
                    for (int i = 0; i < 4; i++) {
                        total[i] += c[i];
                    }
                }
            }
            if (rows.isEmpty()) {
                return mime("", false);
            }
            rows.add(new String[]{"合计", "" + total[0], "" + total[1], "" + total[2], "" + total[3], percent(total[1], total[0]) + "%"});
            StringBuilder body = new StringBuilder();
            table(body, new String[]{"项目名称", "需回复巡查数", "已回复数", "按期回复数", "逾期未回复数", "回复率"}, rows);
            body.append("<h2>明细</h2>");
            table(body, new String[]{"巡查编号", "项目名称", "发现时间", "整改期限", "回复时间", "状态"}, details);
            return mime(report(server, month(period) + "巡查回复率统计", body), false);
        });

        // 整改月度变化: 某月各项目巡查的状态分布和整改率, 与上月比较, ?time=yyyyMM&[project_group_id] → msg{mime}
        server.route("getPSPatrolByTime", req -> {
            String period = value(req, "time");
            String pg = value(req, "project_group_id");
            if (!period.matches("\\d{6}")) {
                return fail("10822", "请选择月份");
            }
            if (!pg.isEmpty() && !mine(req, pg)) {
                return fail("10823", "项目不存在");
            }
            String last = YearMonth.parse(period, PERIOD).minusMonths(1).format(PERIOD);
            List<String[]> rows = new ArrayList<String[]>();
            for (JsonObject g : groups(store, req, pg)) {
                List<JsonObject> now = thirds(store, req, str(g, "project_group_id"), period);
                List<JsonObject> before = thirds(store, req, str(g, "project_group_id"), last);
                if (now.isEmpty() && before.isEmpty()) {
                    continue;
                }
                int[] c = new int[STATUS.length];
                for (JsonObject p : now) {
                    int s = (int) seconds(str(p, "status"));
                    if (s >= 0 && s < c.length) {
                        c[s]++;
                    }
                }
                double rateNow = rate(now);
                double rateBefore = rate(before);
                rows.add(new String[]{str(g, "name"), "" + now.size(), "" + c[0], "" + c[1], "" + c[2], "" + c[3], "" + c[4],
                        before.isEmpty() ? "-" : decimal(rateBefore) + "%", now.isEmpty() ? "-" : decimal(rateNow) + "%",
                        now.isEmpty() || before.isEmpty() ? "-" : (rateNow >= rateBefore ? "+" : "") + decimal(rateNow - rateBefore)});
            }
            if (rows.isEmpty()) {
                return mime("", false);
            }
            StringBuilder body = new StringBuilder();
            body.append("<p>整改率 = 已销项数 / 巡查数; 上月为 ").append(month(last)).append("</p>");
            table(body, new String[]{"项目名称", "巡查数", "未处理", "待整改", "已回复", "已驳回", "已销项", "上月整改率", "本月整改率", "变化(百分点)"}, rows);
            return mime(report(server, month(period) + "整改月度变化", body), false);
        });

        // 安全巡检发现项统计: 某月各项目按检查类型和主题的安全问题数, ?period → msg{result{mime}}
        server.route("getPSProjectStatisticsSafety", req -> {
            String period = value(req, "period");
            if (!period.matches("\\d{6}")) {
                return fail("10824", "请选择月份");
            }
            List<JsonObject> groups = groups(store, req, "");
            Map<String, int[]> counts = new LinkedHashMap<String, int[]>();
            for (int i = 0; i < groups.size(); i++) {
                for (JsonObject p : thirds(store, req, str(groups.get(i), "project_group_id"), period)) {
                    if (!"2".equals(kind(p))) {
                        continue;
                    }
                    for (JsonObject q : problems(store, p)) {
                        String key = str(q, "type_name") + "\t" + str(q, "theme_name") + "\t" + grade(str(q, "theme_grade"));
                        counts.computeIfAbsent(key, k -> new int[groups.size()])[i]++;
                    }
                }
            }
            if (counts.isEmpty()) {
                return mime("", true);
            }
            String[] head = new String[groups.size() + 4];
            head[0] = "检查类型";
            head[1] = "检查主题";
            head[2] = "等级";
            for (int i = 0; i < groups.size(); i++) {
                head[i + 3] = str(groups.get(i), "name");
            }
            head[head.length - 1] = "合计";
            List<String[]> rows = new ArrayList<String[]>();
            int[] sums = new int[groups.size() + 1];
            for (Map.Entry<String, int[]> e : counts.entrySet()) {
                String[] row = new String[head.length];
                System.arraycopy(e.getKey().split("\t", -1), 0, row, 0, 3);
                int sum = 0;
                for (int i = 0; i < groups.size(); i++) {
                    row[i + 3] = "" + e.getValue()[i];
                    sum += e.getValue()[i];
                    sums[i] += e.getValue()[i];
                }
                row[row.length - 1] = "" + sum;
                sums[groups.size()] += sum;
                rows.add(row);
            }
            String[] total = new String[head.length];
            total[0] = "合计";
            total[1] = "";
            total[2] = "";
            for (int i = 0; i <= groups.size(); i++) {
                total[i + 3] = "" + sums[i];
            }
            rows.add(total);
            StringBuilder body = new StringBuilder();
            table(body, head, rows);
            return mime(report(server, month(period) + "安全巡检发现项统计", body), true);
        });

        // 安全问题描述表, ?period&[project_group_id] → msg{mime}; 等级高的在前
        server.route("getPSImportentDescForSafty", req ->
                problemTable(server, store, req, "2", month(value(req, "period")) + "安全问题描述表",
                        new String[]{"序号", "项目名称", "巡查编号", "发现时间", "检查类型", "检查主题", "等级", "扣分", "专业", "问题描述", "状态"}));

        // 质量问题描述表, ?period&[project_group_id] → msg{mime}
        server.route("getPSQualityProblemDescribe", req ->
                problemTable(server, store, req, "1", month(value(req, "period")) + "质量问题描述表",
                        new String[]{"序号", "项目名称", "巡查编号", "发现时间", "检查类型", "检查主题", "检查条目", "等级", "专业", "问题描述", "状态"}));

        // 某月巡查按巡查类型的占比, ?time=yyyyMM&[project_group_id] → InspectionCountBean{name, statistics[type_name, count_number, percentage]}
        server.route("getPatrolStatisticsByType", req -> {
            String period = value(req, "time");
            String pg = value(req, "project_group_id");
            if (!period.matches("\\d{6}")) {
                return fail("10825", "请选择月份");
            }
            if (!pg.isEmpty() && !mine(req, pg)) {
                return fail("10826", "项目不存在");
            }
            int[] counts = typeCounts(store, thirds(store, req, pg, period));
            int total = 0;
            for (int c : counts) {
                total += c;
            }
            JsonArray statistics = new JsonArray();
            for (int i = 0; i < counts.length; i++) {
                if (counts[i] > 0) {
                    JsonObject s = new JsonObject();
                    s.addProperty("type_name", PLAN_TYPES[i]);
                    s.addProperty("count_number", String.valueOf(counts[i]));
                    s.addProperty("percentage", percent(counts[i], total));
                    statistics.add(s);
                }
            }
            JsonObject msg = new JsonObject();
            msg.addProperty("name", (pg.isEmpty() ? "全部项目" : str(store.find("project_groups", "project_group_id", pg), "name"))
                    + month(period) + "巡查类型占比");
            msg.add("statistics", statistics);
            return ok(msg);
        });

        // 两个月按巡查类型的次数对比, ?firstTime&nextTime (yyyyMM)&[project_group_id]
        // → FindCompareBean{result[type_name, first_count, first_percentage, next_count, next_percentage]}
        server.route("getPSComparisionByTime", req -> {
            String first = value(req, "firstTime");
            String next = value(req, "nextTime");
            String pg = value(req, "project_group_id");
            if (!first.matches("\\d{6}") || !next.matches("\\d{6}")) {
                return fail("10827", "请选择对比时间");
            }
            if (first.equals(next)) {
                return fail("10828", "对比时间不能相同");
            }
            if (!pg.isEmpty() && !mine(req, pg)) {
                return fail("10829", "项目不存在");
            }
            int[] a = typeCounts(store, thirds(store, req, pg, first));
            int[] b = typeCounts(store, thirds(store, req, pg, next));
            int sumA = 0;
            int sumB = 0;
            for (int i = 0; i < a.length; i++) {
                sumA += a[i];
                sumB += b[i];
            }
            JsonArray result = new JsonArray();
            if (sumA + sumB > 0) {
                for (int i = 0; i < a.length; i++) {
                    JsonObject r = new JsonObject();
                    r.addProperty("type_name", PLAN_TYPES[i]);
                    r.addProperty("first_count", String.valueOf(a[i]));
                    r.addProperty("first_percentage", fraction(a[i], sumA));
                    r.addProperty("next_count", String.valueOf(b[i]));
                    r.addProperty("next_percentage", fraction(b[i], sumB));
                    result.add(r);
                }
            }
            JsonObject msg = new JsonObject();
            msg.add("result", result);
            return ok(msg);
        });

        // 预警文件列表, ?pageIndex&pageSize → AlertFileListBean{warning, totalRecorder, totalPage, curPage}, 新的在前
        server.route("getPatrolStatisticsWarningLists", req -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject w : store.all("patrol_statistics_warnings")) {
                JsonObject v = w.deepCopy();
                v.addProperty("create_user_name", str(store.user(str(w, "create_user")), "name"));
                rows.add(0, v);
            }
            return page(req, "warning", rows);
        });

        // 生成某月的预警文件: 用户各项目当月巡查中逾期未回复或整改被驳回的, ?period=yyyyMM
        server.route("createPatrolStatisticsTable", req -> {
            String period = value(req, "period");
            if (!period.matches("\\d{6}")) {
                return fail("10831", "请选择月份");
            }
            long now = Long.parseLong(Store.now());
            List<String[]> rows = new ArrayList<String[]>();
            for (JsonObject g : groups(store, req, "")) {
                for (JsonObject p : thirds(store, req, str(g, "project_group_id"), period)) {
                    String status = str(p, "status");
                    long deadline = seconds(str(p, "deadline"));
                    String reason = null;
                    if ("3".equals(status)) {
                        reason = "整改被驳回";
                    } else if ("1".equals(str(p, "need_replay")) && ("0".equals(status) || "1".equals(status))
                            && deadline > 0 && deadline < now) {
                        reason = "逾期未回复";
                    }
                    if (reason != null) {
                        rows.add(new String[]{"" + (rows.size() + 1), str(g, "name"), str(p, "patrol_number"), kindName(kind(p)),
                                names(store, p.getAsJsonArray("manager_ids")), date(time(p)), date(deadline), status(p), reason});
                    }
                }
            }
            StringBuilder body = new StringBuilder();
            if (rows.isEmpty()) {
                body.append("<p>本月没有逾期未整改的巡查。</p>");
            } else {
                table(body, new String[]{"序号", "项目名称", "巡查编号", "类别", "责任人", "发现时间", "整改期限", "状态", "预警原因"}, rows);
            }
            String title = month(period) + "巡查整改预警";
            YearMonth ym = YearMonth.parse(period, PERIOD);
            JsonObject w = new JsonObject();
            w.addProperty("period", period);
            w.addProperty("start_time", String.valueOf(ym.atDay(1).atStartOfDay(ZONE).toEpochSecond()));
            w.addProperty("end_time", String.valueOf(ym.atEndOfMonth().atStartOfDay(ZONE).toEpochSecond()));
            w.addProperty("type", "5");
            w.addProperty("status", "0");
            w.add("create_user", req.user.get("user_id"));
            w.addProperty("insert_time", String.valueOf(now));
            w.addProperty("name", title + ".html");
            w.addProperty("mime", report(server, title, body));
            store.insert("patrol_statistics_warnings", "patrol_statistics_warning_id", w);
            return ok("生成成功");
        });

        // 把预警文件发布为公告 (表单 warning_id)
        server.route("addPatrolStatisticsAnnouncement", req -> {
            JsonObject w = store.find("patrol_statistics_warnings", "patrol_statistics_warning_id", value(req, "warning_id"));
            if (w == null) {
                return fail("10832", "预警文件不存在");
            }
            if ("1".equals(str(w, "status"))) {
                return fail("10833", "预警文件已发布");
            }
            String now = Store.now();
            JsonObject a = new JsonObject();
            a.addProperty("title", str(w, "name").replace(".html", ""));
            a.addProperty("content", "巡查整改预警文件，请各项目及时整改。");
            a.addProperty("level", "1");
            a.add("user_id", req.user.get("user_id"));
            a.add("unit_id", req.user.get("unit_id"));
            a.addProperty("push_all", "1");
            a.add("project_group_ids", req.user.get("project_group_ids") == null ? new JsonArray() : req.user.get("project_group_ids").deepCopy());
            a.addProperty("insert_time", now);
            store.insert("announcements", "announcement_id", a);
            JsonObject m = new JsonObject();
            m.add("announcement_id", a.get("announcement_id"));
            m.addProperty("announcement_mime_id", 1);
            m.addProperty("type", "5");
            m.addProperty("mime", str(w, "mime"));
            m.addProperty("name", str(w, "name"));
            m.add("user_id", req.user.get("user_id"));
            m.addProperty("insert_time", now);
            JsonArray mimes = new JsonArray();
            mimes.add(m);
            a.add("mimes", mimes);
            w.addProperty("status", "1");
            w.add("announcement_id", a.get("announcement_id"));
            return ok("发布成功");
        });

        // 跨项目查巡查: ?time_type (0 创建, 1 销项, 2 回复, 3 发现)&period 或 start_time/end_time (秒)
        // &[project_groups "[3, 7]"]&[patrol_number]&patrol_kind (0 全部)&pageIndex&pageSize → PatrolListBean
        server.route("findPatrolThirdTasks", req -> {
            String[] fields = {"insert_time", "output_time", "reply_time", "arise_time"};
            String timeType = value(req, "time_type").isEmpty() ? "0" : value(req, "time_type");
            if (!timeType.matches("[0-3]")) {
                return fail("10841", "时间类型不正确");
            }
            String field = fields[Integer.parseInt(timeType)];
            String period = value(req, "period");
            String start = value(req, "start_time");
            String end = value(req, "end_time");
            if (start.matches("\\d+") && end.matches("\\d+") && Long.parseLong(start) > Long.parseLong(end)) {
                return fail("10842", "开始时间不能大于结束时间");
            }
            List<String> pgs = new ArrayList<String>();
            for (String s : value(req, "project_groups").replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (!s.isEmpty()) {
                    pgs.add(s);
                }
            }
            String number = value(req, "patrol_number");
            String kind = value(req, "patrol_kind");
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject p : store.all("patrol_thirds")) {
                String pg = str(p, "project_group_id");
                long t = seconds(str(p, field));
                if (!mine(req, pg) || !visible(p, req.userId()) || (!pgs.isEmpty() && !pgs.contains(pg))
                        || (!number.isEmpty() && !str(p, "patrol_number").contains(number))
                        || (("1".equals(kind) || "2".equals(kind)) && !kind.equals(kind(p)))) {
                    continue;
                }
                if (period.matches("\\d{6}") ? (t <= 0 || !period.equals(format(t, PERIOD)))
                        : (start.matches("\\d+") && (t <= 0 || t < Long.parseLong(start)))
                        || (end.matches("\\d+") && (t <= 0 || t >= dayAfter(Long.parseLong(end))))) {
                    continue;
                }
                found.add(p);
            }
            found.sort(Comparator.comparingLong((JsonObject p) -> seconds(str(p, field))).reversed());
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject p : found) {
                JsonObject r = new JsonObject();
                for (String key : new String[]{"patrol_third_id", "project_group_id", "patrol_number", "need_replay", "deadline", "status", "create_user"}) {
                    r.addProperty(key, str(p, key));
                }
                r.addProperty("manager_names", names(store, p.getAsJsonArray("manager_ids")));
                rows.add(r);
            }
            return page(req, "patrols", rows);
        });

        // 质量/安全 表现一览表: 某月各项目质量、安全巡查的次数和平均分, ?period → msg{result{mime}}
        server.route("getPSQualityAndSaftyScore", req -> {
            String period = value(req, "period");
            if (!period.matches("\\d{6}")) {
                return fail("10851", "请选择月份");
            }
            List<String[]> rows = new ArrayList<String[]>();
            for (JsonObject g : groups(store, req, "")) {
                List<JsonObject> all = thirds(store, req, str(g, "project_group_id"), period);
                if (all.isEmpty()) {
                    continue;
                }
                List<String> row = new ArrayList<String>();
                row.add(str(g, "name"));
                for (String k : new String[]{"1", "2"}) {
                    List<JsonObject> part = new ArrayList<JsonObject>();
                    for (JsonObject p : all) {
                        if (k.equals(kind(p))) {
                            part.add(p);
                        }
                    }
                    double avg = average(store, part);
                    row.add("" + part.size());
                    row.add(part.isEmpty() ? "-" : decimal(avg));
                    row.add(part.isEmpty() ? "-" : gradeOf(avg));
                }
                row.add(decimal(average(store, all)));
                rows.add(row.toArray(new String[0]));
            }
            if (rows.isEmpty()) {
                return mime("", true);
            }
            StringBuilder body = new StringBuilder();
            body.append("<p>得分 = 100 - 各问题扣分; 90 分以上优秀, 80 分以上良好, 70 分以上中等, 以下较差</p>");
            table(body, new String[]{"项目名称", "质量巡查次数", "质量平均分", "质量等级", "安全巡查次数", "安全平均分", "安全等级", "综合平均分"}, rows);
            return mime(report(server, month(period) + "质量/安全表现一览表", body), true);
        });

        // 项目安全评价: 某月各项目安全巡查的问题等级分布、扣分和平均分, 以及自检情况, ?period → msg{mime}
        server.route("getPSProjectSafty", req -> {
            String period = value(req, "period");
            if (!period.matches("\\d{6}")) {
                return fail("10852", "请选择月份");
            }
            List<String[]> rows = new ArrayList<String[]>();
            for (JsonObject g : groups(store, req, "")) {
                List<JsonObject> safety = new ArrayList<JsonObject>();
                for (JsonObject p : thirds(store, req, str(g, "project_group_id"), period)) {
                    if ("2".equals(kind(p))) {
                        safety.add(p);
                    }
                }
                List<JsonObject> checks = new ArrayList<JsonObject>();
                for (JsonObject c : store.findAll("patrols", "project_group_id", str(g, "project_group_id"))) {
                    if (period.equals(format(seconds(str(c, "insert_time")), PERIOD))) {
                        checks.add(c);
                    }
                }
                if (safety.isEmpty() && checks.isEmpty()) {
                    continue;
                }
                int[] grades = new int[4];
                int problems = 0;
                double deduct = 0;
                for (JsonObject p : safety) {
                    for (JsonObject q : problems(store, p)) {
                        problems++;
                        deduct += deduct(store, p, q);
                        String gr = str(q, "theme_grade");
                        grades["1".equals(gr) ? 0 : "2".equals(gr) ? 1 : "3".equals(gr) ? 2 : 3]++;
                    }
                }
                double checkSum = 0;
                for (JsonObject c : checks) {
                    checkSum += checkScore(store, c);
                }
                double avg = average(store, safety);
                rows.add(new String[]{str(g, "name"), "" + safety.size(), "" + problems, "" + grades[0], "" + grades[1],
                        "" + grades[2], "" + grades[3], decimal(deduct), safety.isEmpty() ? "-" : decimal(avg),
                        safety.isEmpty() ? "-" : gradeOf(avg), "" + checks.size(), checks.isEmpty() ? "-" : decimal(checkSum / checks.size())});
            }
            if (rows.isEmpty()) {
                return mime("", false);
            }
            StringBuilder body = new StringBuilder();
            body.append("<p>得分 = 100 - 各问题扣分; 90 分以上优秀, 80 分以上良好, 70 分以上中等, 以下较差</p>");
            table(body, new String[]{"项目名称", "安全巡查次数", "问题数", "低", "中", "高", "关键", "扣分合计", "平均得分", "评价",
                    "自检次数", "自检平均分"}, rows);
            return mime(report(server, month(period) + "项目安全评价", body), false);
        });

        // 质量等级状态汇总表: 某月各项目质量问题按等级 A-E 计数和平均分, ?period → msg{mime}
        server.route("getPSQualityGrade", req -> {
            String period = value(req, "period");
            if (!period.matches("\\d{6}")) {
                return fail("10853", "请选择月份");
            }
            List<String[]> rows = new ArrayList<String[]>();
            for (JsonObject g : groups(store, req, "")) {
                List<JsonObject> quality = new ArrayList<JsonObject>();
                for (JsonObject p : thirds(store, req, str(g, "project_group_id"), period)) {
                    if ("1".equals(kind(p))) {
                        quality.add(p);
                    }
                }
                if (quality.isEmpty()) {
                    continue;
                }
                int[] c = new int[5];
                int problems = 0;
                for (JsonObject p : quality) {
                    for (JsonObject q : problems(store, p)) {
                        problems++;
                        String gr = str(q, "grade");
                        if (gr.matches("[A-E]")) {
                            c[gr.charAt(0) - 'A']++;
                        }
                    }
                }
                double avg = average(store, quality);
                rows.add(new String[]{str(g, "name"), "" + quality.size(), "" + problems, "" + c[0], "" + c[1], "" + c[2],
                        "" + c[3], "" + c[4], decimal(avg), gradeOf(avg)});
            }
            if (rows.isEmpty()) {
                return mime("", false);
            }
            StringBuilder body = new StringBuilder();
            body.append("<p>质量问题等级 A-E 依次扣该条目分值的 0/4 到 4/4; 得分 = 100 - 扣分</p>");
            table(body, new String[]{"项目名称", "质量巡查次数", "问题数", "A", "B", "C", "D", "E", "平均得分", "等级"}, rows);
            return mime(report(server, month(period) + "质量等级状态汇总表", body), false);
        });
    }

    // ---------- 自检 ----------

    /** 自检的列表/详情字段: 记录本身 (不含问题) 加上创建人、单位名称, date 也写作 day */
    private static JsonObject patrolView(Store store, JsonObject p) {
        JsonObject v = p.deepCopy();
        v.remove("problems");
        v.addProperty("create_user_id", creator(p));
        v.addProperty("create_user_name", str(store.user(creator(p)), "name"));
        v.addProperty("create_unit_name", str(store.unit(unitOf(store, p)), "name"));
        if (!str(p, "date").isEmpty()) {
            v.addProperty("day", str(p, "date"));
        }
        return v;
    }

    /** 自检的创建人: create_user, 没有时 create_user_id */
    private static String creator(JsonObject p) {
        return str(p, "create_user").isEmpty() ? str(p, "create_user_id") : str(p, "create_user");
    }

    /** 自检的单位: unit_id, 没有时创建人的单位 */
    private static String unitOf(Store store, JsonObject p) {
        return str(p, "unit_id").isEmpty() ? str(store.user(creator(p)), "unit_id") : str(p, "unit_id");
    }

    /**
     * 自检的问题 (详情里的样子): 记录里直接带着的 problems, 否则表 patrol_problems 的行加上检查类型名、主题名、
     * 主题等级、满分 theme_total_score、得分 score (满分 - 扣分)、主题的检查条目 items 和文件 mimes
     */
    private static List<JsonObject> checkProblems(Store store, JsonObject p) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (p.has("problems") && p.get("problems").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("problems")) {
                list.add(e.getAsJsonObject().deepCopy());
            }
            return list;
        }
        for (JsonObject q : store.findAll("patrol_problems", "patrol_id", str(p, "patrol_id"))) {
            JsonObject theme = store.find("patrol_themes", "patrol_theme_id", str(q, "patrol_theme_id"));
            JsonObject type = store.find("patrol_types", "patrol_type_id", str(theme, "patrol_type_id"));
            JsonObject v = q.deepCopy();
            v.addProperty("patrol_type_name", str(type, "patrol_type_name"));
            v.addProperty("theme_name", str(theme, "theme_name"));
            v.addProperty("theme_level", str(theme, "theme_level"));
            v.addProperty("theme_total_score", str(theme, "score"));
            v.addProperty("score", String.valueOf(number(str(theme, "score")) - number(str(q, "deduct_score"))));
            v.add("items", items(store, str(q, "patrol_theme_id")));
            JsonArray mimes = new JsonArray();
            for (JsonObject m : store.findAll("patrol_problem_mimes", "patrol_problem_id", str(q, "patrol_problem_id"))) {
                mimes.add(m.deepCopy());
            }
            v.add("mimes", mimes);
            list.add(v);
        }
        return list;
    }

    /**
     * 从巡检周期文字取出年月日或周: 日检 "2017年10月26日", 周检 "2017年第05周(01月30日-02月05日)", 月检 "2017年10月"
     */
    private static boolean parsePeriod(String type, String period, JsonObject row) {
        String[] patterns = {null, null, "(\\d{4})年(\\d{2})月(\\d{2})日", "(\\d{4})年第(\\d{1,2})周\\(.*\\)", "(\\d{4})年(\\d{2})月"};
        Matcher m = Pattern.compile(patterns[Integer.parseInt(type)]).matcher(period);
        if (!m.matches()) {
            return false;
        }
        row.addProperty("year", m.group(1));
        if ("3".equals(type)) {
            row.addProperty("week", m.group(2));
        } else {
            row.addProperty("month", m.group(2));
        }
        if ("2".equals(type)) {
            row.addProperty("date", m.group(3));
        }
        return true;
    }

    /** 主题的检查条目 */
    private static JsonArray items(Store store, String themeId) {
        JsonArray list = new JsonArray();
        for (JsonObject i : store.findAll("patrol_items", "patrol_theme_id", themeId)) {
            list.add(i.deepCopy());
        }
        return list;
    }

    /** 自检得分: 100 - 各问题扣分 */
    private static double checkScore(Store store, JsonObject c) {
        double deduct = 0;
        for (JsonObject q : checkProblems(store, c)) {
            deduct += number(str(q, "deduct_score"));
        }
        return Math.max(0, 100 - deduct);
    }

    private static boolean isVideo(StubServer.Part part) {
        String type = part.contentType == null ? "" : part.contentType.toLowerCase(Locale.ROOT);
        String name = part.fileName == null ? "" : part.fileName.toLowerCase(Locale.ROOT);
        return type.startsWith("video/") || name.matches(".*\\.(mp4|3gp|avi|mov|mkv|wmv)");
    }

    // ---------- 巡查 ----------

    /** 用户的项目组 (pg 不空时只有它), 按 id */
    private static List<JsonObject> groups(Store store, StubServer.Request req, String pg) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject g : store.all("project_groups")) {
            String id = str(g, "project_group_id");
            if (mine(req, id) && (pg.isEmpty() || pg.equals(id))) {
                list.add(g);
            }
        }
        return list;
    }

    /** 用户项目组 (pg 不空时只有它) 中时间在 period 月份的巡查 */
    private static List<JsonObject> thirds(Store store, StubServer.Request req, String pg, String period) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject p : store.all("patrol_thirds")) {
            String group = str(p, "project_group_id");
            if (mine(req, group) && (pg.isEmpty() || pg.equals(group)) && period.equals(format(time(p), PERIOD))) {
                list.add(p);
            }
        }
        return list;
    }

    /** 仅涉及方可见 (is_public 2) 的巡查只有创建人、责任人、参与人和第三方看得到 */
    private static boolean visible(JsonObject p, String userId) {
        return !"2".equals(str(p, "is_public")) || userId.equals(str(p, "create_user"))
                || Store.contains(p.getAsJsonArray("manager_ids"), userId)
                || Store.contains(p.getAsJsonArray("participant_ids"), userId)
                || Store.contains(p.getAsJsonArray("third_ids"), userId);
    }

    /** 巡查的问题, 带上检查类型名、主题名和等级、条目名和分值 */
    private static List<JsonObject> problems(Store store, JsonObject p) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject row : store.findAll("patrol_third_problems", "patrol_third_id", str(p, "patrol_third_id"))) {
            JsonObject q = row.deepCopy();
            JsonObject theme = store.find("patrol_third_themes", "patrol_third_theme_id", str(q, "patrol_third_theme_id"));
            JsonObject item = store.find("patrol_third_items", "patrol_third_item_id", str(q, "patrol_third_item_id"));
            JsonObject type = store.find("patrol_third_types", "patrol_third_type_id", str(theme, "patrol_third_type_id"));
            q.addProperty("type_name", str(type, "type_name"));
            q.addProperty("theme_name", str(theme, "theme_name"));
            q.addProperty("theme_grade", str(theme, "grade"));
            q.addProperty("basic_score", str(theme, "basic_score"));
            q.addProperty("item_name", str(item, "item_name"));
            q.addProperty("item_score", str(item, "score"));
            list.add(q);
        }
        return list;
    }

    /** 问题的扣分: 安全问题的 score 就是扣分; 质量问题按等级 A-E 扣条目分值的 0/4 到 4/4 */
    private static double deduct(Store store, JsonObject p, JsonObject q) {
        if ("2".equals(kind(p))) {
            return number(str(q, "score"));
        }
        String grade = str(q, "grade");
        return grade.matches("[A-E]") ? number(str(q, "item_score")) * (grade.charAt(0) - 'A') / 4.0 : 0;
    }

    /** 巡查的平均得分 (每次 100 - 扣分, 不低于 0); 没有巡查时 0 */
    private static double average(Store store, List<JsonObject> rows) {
        double sum = 0;
        for (JsonObject p : rows) {
            double deduct = 0;
            for (JsonObject q : problems(store, p)) {
                deduct += deduct(store, p, q);
            }
            sum += Math.max(0, 100 - deduct);
        }
        return rows.isEmpty() ? 0 : sum / rows.size();
    }

    /** 各巡查类型的次数, 下标对应 PLAN_TYPES */
    private static int[] typeCounts(Store store, List<JsonObject> rows) {
        int[] counts = new int[PLAN_TYPES.length];
        for (JsonObject p : rows) {
            JsonObject plan = "5".equals(str(p, "type")) ? store.find("patrol_plans", "patrol_plan_id", str(p, "patrol_plan_id")) : null;
            int t = plan == null ? 0 : (int) seconds(str(plan, "type"));
            counts[t >= 1 && t <= 4 ? t - 1 : PLAN_TYPES.length - 1]++;
        }
        return counts;
    }

    /** 某类 (质量 1 / 安全 2) 问题的描述表; 安全问题按主题等级从高到低 */
    private static JsonObject problemTable(StubServer server, Store store, StubServer.Request req, String kind, String title, String[] head) {
        String period = value(req, "period");
        String pg = value(req, "project_group_id");
        if (!period.matches("\\d{6}")) {
            return fail("10861", "请选择月份");
        }
        if (!pg.isEmpty() && !mine(req, pg)) {
            return fail("10862", "项目不存在");
        }
        List<String[]> rows = new ArrayList<String[]>();
        List<Integer> order = new ArrayList<Integer>();
        for (JsonObject g : groups(store, req, pg)) {
            for (JsonObject p : thirds(store, req, str(g, "project_group_id"), period)) {
                if (!kind.equals(kind(p))) {
                    continue;
                }
                for (JsonObject q : problems(store, p)) {
                    String[] speciaty = {"其他", "土建", "机电", "水暖"};
                    int s = (int) seconds(str(q, "speciaty"));
                    String sp = s >= 0 && s < speciaty.length ? speciaty[s] : "";
                    String[] row = "2".equals(kind)
                            ? new String[]{"", str(g, "name"), str(p, "patrol_number"), date(time(p)), str(q, "type_name"), str(q, "theme_name"),
                            grade(str(q, "theme_grade")), str(q, "score"), sp, str(q, "problem_content"), status(p)}
                            : new String[]{"", str(g, "name"), str(p, "patrol_number"), date(time(p)), str(q, "type_name"), str(q, "theme_name"),
                            str(q, "item_name"), str(q, "grade"), sp, str(q, "problem_content"), status(p)};
                    int rank = "2".equals(kind) ? -(int) seconds(str(q, "theme_grade")) : 0;
                    int at = 0;
                    while (at < order.size() && order.get(at) <= rank) {
                        at++;
                    }
                    order.add(at, rank);
                    rows.add(at, row);
                }
            }
        }
        if (rows.isEmpty()) {
            return mime("", false);
        }
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i)[0] = "" + (i + 1);
        }
        StringBuilder body = new StringBuilder();
        table(body, head, rows);
        return mime(report(server, title, body), false);
    }

    private static boolean replied(JsonObject p) {
        String s = str(p, "status");
        return !str(p, "reply_time").isEmpty() || "2".equals(s) || "3".equals(s) || "4".equals(s);
    }

    /** 已销项的比例, 百分数 */
    private static double rate(List<JsonObject> rows) {
        int closed = 0;
        for (JsonObject p : rows) {
            closed += "4".equals(str(p, "status")) ? 1 : 0;
        }
        return rows.isEmpty() ? 0 : closed * 100.0 / rows.size();
    }

    private static String kind(JsonObject p) {
        return str(p, "patrol_kind").isEmpty() ? str(p, "kind") : str(p, "patrol_kind");
    }

    private static String kindName(String kind) {
        return "1".equals(kind) ? "质量" : "2".equals(kind) ? "安全" : "";
    }

    private static String status(JsonObject p) {
        int s = (int) seconds(str(p, "status"));
        return s >= 0 && s < STATUS.length ? STATUS[s] : "";
    }

    /** 安全主题等级: 1 低, 2 中, 3 高, 4/5 关键 */
    private static String grade(String g) {
        return "1".equals(g) ? "低" : "2".equals(g) ? "中" : "3".equals(g) ? "高" : "4".equals(g) || "5".equals(g) ? "关键" : "";
    }

    private static String gradeOf(double score) {
        return GRADES[score >= 90 ? 0 : score >= 80 ? 1 : score >= 70 ? 2 : 3];
    }

    /** 用户 id 数组对应的姓名, 用 "、" 连接 */
    private static String names(Store store, JsonArray ids) {
        List<String> names = new ArrayList<String>();
        if (ids != null) {
            for (JsonElement e : ids) {
                JsonObject u = store.user(e.getAsString());
                if (u != null) {
                    names.add(str(u, "name"));
                }
            }
        }
        return String.join("、", names);
    }

    private static long time(JsonObject p) {
        long t = seconds(str(p, "arise_time"));
        return t > 0 ? t : seconds(str(p, "insert_time"));
    }

    // ---------- 通用 ----------

    /** 第一个路径参数, 没有时 "" */
    private static String arg(StubServer.Request req) {
        return req.arg(0) == null ? "" : req.arg(0);
    }

    private static String value(StubServer.Request req, String name) {
        String v = req.param(name);
        return v == null ? "" : v.trim();
    }

    private static boolean mine(StubServer.Request req, String pg) {
        return !pg.isEmpty() && Store.contains(req.user.getAsJsonArray("project_group_ids"), pg);
    }

    /** 按 number 排序 */
    private static List<JsonObject> sorted(List<JsonObject> rows) {
        rows.sort(Comparator.comparingLong(r -> seconds(str(r, "number"))));
        return rows;
    }

    /** 整数值, 不是整数时 -1 (用于秒、编号、状态码) */
    private static long seconds(String s) {
        return s.matches("\\d+") ? Long.parseLong(s) : -1;
    }

    /** 分数值, 不是数时 0 */
    private static int number(String s) {
        return s.matches("\\d+") ? Integer.parseInt(s) : 0;
    }

    /** 结束日期 (秒) 的第二天零点, 结束日当天算在内 */
    private static long dayAfter(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZONE).toLocalDate().plusDays(1).atStartOfDay(ZONE).toEpochSecond();
    }

    private static String format(long seconds, DateTimeFormatter f) {
        return seconds <= 0 ? "" : Instant.ofEpochSecond(seconds).atZone(ZONE).format(f);
    }

    private static String date(long seconds) {
        return seconds <= 0 ? "" : format(seconds, DAY);
    }

    /** "202612" → "2026年12月" */
    private static String month(String period) {
        return period.length() == 6 ? period.substring(0, 4) + "年" + period.substring(4) + "月" : period;
    }

    /** part / whole 的百分数, 最多两位小数 */
    private static String percent(int part, int whole) {
        return whole == 0 ? "0" : decimal(part * 100.0 / whole);
    }

    /** part / whole, 两位小数 */
    private static String fraction(int part, int whole) {
        return BigDecimal.valueOf(whole == 0 ? 0 : (double) part / whole).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String decimal(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** 分页: ?pageIndex (从 1 起)&pageSize → {name: 这一页, totalRecorder, totalPage, curPage} */
    private static JsonObject page(StubServer.Request req, String name, List<JsonObject> rows) {
        long pageIndex = value(req, "pageIndex").isEmpty() ? 1 : seconds(value(req, "pageIndex"));
        long pageSize = value(req, "pageSize").isEmpty() ? 20 : seconds(value(req, "pageSize"));
        if (pageIndex < 1 || pageSize < 1) {
            return fail("10871", "分页参数不正确");
        }
        JsonArray list = new JsonArray();
        for (long i = (pageIndex - 1) * pageSize; i < Math.min(rows.size(), pageIndex * pageSize); i++) {
            list.add(rows.get((int) i));
        }
        JsonObject msg = new JsonObject();
        msg.add(name, list);
        msg.addProperty("totalRecorder", rows.size());
        msg.addProperty("totalPage", (rows.size() + pageSize - 1) / pageSize);
        msg.addProperty("curPage", pageIndex);
        return ok(msg);
    }

    /** 报表回复: msg{mime} 或 msg{result{mime}} */
    private static JsonObject mime(String url, boolean inResult) {
        JsonObject m = new JsonObject();
        m.addProperty("mime", url);
        if (!inResult) {
            return ok(m);
        }
        JsonObject msg = new JsonObject();
        msg.add("result", m);
        return ok(msg);
    }

    /** 写一个 HTML 报表文件, 返回它的地址 */
    private static String report(StubServer server, String title, StringBuilder body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "<p>生成时间: " + format(Long.parseLong(Store.now()),
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) + "</p></body></html>";
        return server.saveFile(title + ".html", "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void table(StringBuilder html, String[] head, List<String[]> rows) {
        html.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><tr>");
        for (String h : head) {
            html.append("<th>").append(esc(h)).append("</th>");
        }
        html.append("</tr>");
        for (String[] row : rows) {
            html.append("<tr>");
            for (String c : row) {
                html.append("<td>").append(esc(c)).append("</td>");
            }
            html.append("</tr>");
        }
        html.append("</table>");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
