// Part of the stand-in for the app's REST backend (see StubServer).
package com.fendevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.fendevel.stubserver.StubServer.fail;
import static com.fendevel.stubserver.StubServer.ok;
import static com.fendevel.stubserver.Store.str;

/**
 * 项目页的接口: 施工图 (ConstructionPlanActivity), 月报 (PopMonthReportActivity), 服务现场/亮点
 * (LightFragment, AddLightActivity), 评分和巡查统计 (AllTwoScoreFragment, AllScoreFragment,
 * GradeScoreTwoFragment, QualitySafeScoreActivity, MainInspectionCountActivity, InspectionCountActivity,
 * QualityScoreFragment, SafeScoreFragment), 自检统计 (CheckCountActivity, CheckScoreActivity)。
 * 项目列表 getProjectGroups 在 StartApi。
 *
 * 统计只读已存的数据: 表 patrol_thirds (巡查, patrol_third_id, project_group_id, kind 1 质量/2 安全, arise_time
 * 或 insert_time, score, 问题 problemLists 或表 patrol_third_problems) 和表 patrols (自检, patrol_id,
 * project_group_id, arise_time 或 insert_time, score, 问题 problems 或表 patrol_problems)。
 * 没有 score 的记录按 100 减去各问题的扣分计。等级: 90 分以上优秀(1), 80 良好(2), 70 中等(3), 以下较差(4)。
 * 只统计当前用户参与的项目组 (users.project_group_ids)。
 */
public class ProjectApi {

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter PERIOD = DateTimeFormatter.ofPattern("yyyyMM");
    private static final String[] GRADES = {"优秀", "良好", "中等", "较差"};

    public static void register(StubServer server) {
        Store store = server.store();
        saveDesignFiles(server, store);

        // 施工图目录, ?project_group_id&parent_id ("0" 为顶层) → ConstructionPlanListBean{designs}
        server.route("getDesigns", req -> {
            String pg = value(req, "project_group_id");
            if (!mine(req, pg)) {
                return fail("11201", "项目不存在");
            }
            String parent = value(req, "parent_id").isEmpty() ? "0" : value(req, "parent_id");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject d : store.findAll("designs", "project_group_id", pg)) {
                if (parent.equals(str(d, "parent_id"))) {
                    rows.add(d);
                }
            }
            // 文件夹在前, 再按名称
            rows.sort(Comparator.comparing((JsonObject d) -> !"1".equals(str(d, "folder_file"))).thenComparing(d -> str(d, "name")));
            JsonArray designs = new JsonArray();
            for (JsonObject d : rows) {
                JsonObject v = new JsonObject();
                for (String key : new String[]{"design_document_id", "name", "folder_file", "mime", "mime_type"}) {
                    v.addProperty(key, str(d, key));
                }
                designs.add(v);
            }
            JsonObject msg = new JsonObject();
            msg.add("designs", designs);
            return ok(msg);
        });

        // 某月的月报, ?year&month&pageIndex&pageSize → MonthReportListBean{reports, totalRecorder, totalPage, curPage}
        // 每个当月有巡查或自检记录的项目一份, 按当月数据写成 HTML 文件
        server.route("getReports", req -> {
            String period = value(req, "year") + value(req, "month");
            if (!period.matches("\\d{6}")) {
                return fail("11202", "请选择月份");
            }
            List<JsonObject> reports = new ArrayList<JsonObject>();
            for (JsonObject g : groups(store, req)) {
                String pg = str(g, "project_group_id");
                List<JsonObject> patrols = filter(store, req, "patrol_thirds", pg, null, period, null, null);
                List<JsonObject> checks = filter(store, req, "patrols", pg, null, period, null, null);
                if (patrols.isEmpty() && checks.isEmpty()) {
                    continue;
                }
                String name = str(g, "name") + value(req, "year") + "年" + value(req, "month") + "月月报.html";
                String url = server.saveFile(name, "text/html;charset=UTF-8",
                        reportHtml(store, g, value(req, "year"), value(req, "month"), patrols, checks).getBytes(StandardCharsets.UTF_8));
                JsonObject r = new JsonObject();
                r.addProperty("report_id", pg + "-" + period);
                r.addProperty("name", name);
                r.addProperty("type", "html");
                r.addProperty("mime", url);
                r.addProperty("is_open", "1");
                reports.add(r);
            }
            return page(req, "reports", reports);
        });

        // 服务现场列表, ?project_group_id&kind&status (0 全部, 1 待审核, 2 已发布, 3 未通过)&pageIndex&pageSize
        // → LocalLightListBean{highlights, totalRecorder, totalPage, curPage}; 私密的只有发布单位看得到
        server.route("getHighlights", req -> {
            String pg = value(req, "project_group_id");
            String kind = value(req, "kind");
            String status = value(req, "status");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject h : store.findAll("highlights", "project_group_id", pg)) {
                if (!kind.isEmpty() && !kind.equals(str(h, "kind"))) {
                    continue;
                }
                if (!status.isEmpty() && !"0".equals(status) && !status.equals(str(h, "status"))) {
                    continue;
                }
                if ("0".equals(str(h, "is_private")) && !str(h, "unit_id").equals(str(req.user, "unit_id"))) {
                    continue;
                }
                JsonObject v = new JsonObject();
                for (String key : new String[]{"highlight_id", "title", "img", "insert_time", "status", "kind", "is_private"}) {
                    v.addProperty(key, str(h, key));
                }
                rows.add(v);
            }
            rows.sort(Comparator.comparing((JsonObject h) -> Long.parseLong(str(h, "insert_time"))).reversed());
            return page(req, "highlights", rows);
        });

        // 发布服务现场 (multipart): project_group_id, kind, title, [is_private], 图片 "img"; 新的待审核
        server.route("addHighlight", req -> {
            String pg = value(req, "project_group_id");
            String kind = value(req, "kind");
            String title = value(req, "title");
            StubServer.Part img = req.file("img");
            if (!mine(req, pg)) {
                return fail("11211", "项目不存在");
            }
            if (!"1".equals(kind) && !"2".equals(kind)) {
                return fail("11212", "请选择类型");
            }
            if (title.isEmpty()) {
                return fail("11213", "标题不能为空");
            }
            if (img == null || img.data.length == 0) {
                return fail("11214", "请上传一张图片");
            }
            JsonObject h = new JsonObject();
            h.addProperty("project_group_id", Integer.parseInt(pg));
            h.addProperty("kind", kind);
            h.addProperty("title", title);
            h.addProperty("img", server.saveFile(img.fileName, img.contentType == null ? "image/jpeg" : img.contentType, img.data));
            h.addProperty("is_private", "0".equals(value(req, "is_private")) ? "0" : "1");
            h.addProperty("status", "1");
            h.addProperty("insert_time", Store.now());
            h.addProperty("insert_user", req.userId());
            h.addProperty("unit_id", str(req.user, "unit_id"));
            store.insert("highlights", "highlight_id", h);
            return ok("提交成功");
        });

        // 审核服务现场 (PUT 表单): highlight_id, status 2 通过 / 3 驳回; 监管单位 (unit_type 18) 审核待审核的
        server.route("updateHilight", req -> {
            String status = value(req, "status");
            JsonObject h = store.find("highlights", "highlight_id", value(req, "highlight_id"));
            if (h == null || !mine(req, str(h, "project_group_id"))) {
                return fail("11221", "服务现场不存在");
            }
            if (!"18".equals(str(store.userView(req.user), "unit_type"))) {
                return fail("11222", "没有审核权限");
            }
            if (!"2".equals(status) && !"3".equals(status)) {
                return fail("11223", "审核状态不正确");
            }
            if (!"1".equals(str(h, "status"))) {
                return fail("11224", "已审核过");
            }
            h.addProperty("status", status);
            h.addProperty("check_user", req.userId());
            h.addProperty("check_time", Store.now());
            return ok("2".equals(status) ? "审核成功" : "驳回成功");
        });

        // 各项目某月的平均分, ?kind&period=yyyyMM → AllScoreBean{result[project_number, project_group_name,
        // avg_score, grade, grade_number, number]}; 只列当月有巡查的项目
        server.route("getPSQualityByTime", req -> {
            String period = value(req, "period");
            if (!period.matches("\\d{6}")) {
                return fail("11231", "请选择时间");
            }
            JsonArray result = new JsonArray();
            for (JsonObject g : groups(store, req)) {
                List<JsonObject> rows = filter(store, req, "patrol_thirds", str(g, "project_group_id"), value(req, "kind"), period, null, null);
                if (rows.isEmpty()) {
                    continue;
                }
                JsonObject r = scoreRow(store, "patrol_thirds", rows);
                r.addProperty("project_number", str(g, "project_number"));
                r.addProperty("project_group_name", str(g, "name"));
                r.addProperty("number", String.valueOf(rows.size()));
                result.add(r);
            }
            JsonObject msg = new JsonObject();
            msg.add("result", result);
            return ok(msg);
        });

        // 各项目全部巡查的平均分 → MainProjectScoreBean{projectGroupScore[number, project_group_name, avg_score, grade, grade_number]}
        server.route("getPatrolStatisticsPGScore", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject g : groups(store, req)) {
                List<JsonObject> rows = filter(store, req, "patrol_thirds", str(g, "project_group_id"), null, null, null, null);
                if (rows.isEmpty()) {
                    continue;
                }
                JsonObject r = scoreRow(store, "patrol_thirds", rows);
                r.addProperty("number", String.valueOf(rows.size()));
                r.addProperty("project_group_name", str(g, "name"));
                list.add(r);
            }
            JsonObject msg = new JsonObject();
            msg.add("projectGroupScore", list);
            return ok(msg);
        });

        // 某月各等级的巡查次数, ?period&[project_group_id]&kind → GradeScoreBean{statistics[grade, grade_number, count_number]}
        server.route("getPatrolStatisticGrade", req -> {
            String period = value(req, "period");
            if (!period.matches("\\d{6}")) {
                return fail("11241", "请选择时间");
            }
            int[] counts = new int[GRADES.length];
            int total = 0;
            for (JsonObject p : filter(store, req, "patrol_thirds", value(req, "project_group_id"), value(req, "kind"), period, null, null)) {
                counts[gradeIndex(score(store, "patrol_thirds", p))]++;
                total++;
            }
            JsonArray statistics = new JsonArray();
            for (int i = 0; total > 0 && i < GRADES.length; i++) {
                JsonObject s = new JsonObject();
                s.addProperty("grade", GRADES[i]);
                s.addProperty("grade_number", String.valueOf(i + 1));
                s.addProperty("count_number", String.valueOf(counts[i]));
                statistics.add(s);
            }
            JsonObject msg = new JsonObject();
            msg.add("statistics", statistics);
            return ok(msg);
        });

        // 巡查发现的问题按等级和主题计数, ?patrol_kind&period (或 start_time/end_time 秒)&[project_group_id]
        // → InspectionCountBean{statistics[{type_name, count_number, gradeLists[grade, count_number], typeLists[theme_name, count_number]}]}
        // 质量问题的等级是 grade (A-E), 安全问题是主题等级 theme_grade (1 低, 2 中, 3 高, 5 关键)
        server.route("getPatrolStatistic", req -> {
            String kind = value(req, "patrol_kind");
            String period = value(req, "period");
            String start = value(req, "start_time");
            String end = value(req, "end_time");
            if (!"1".equals(kind) && !"2".equals(kind)) {
                return fail("11251", "请选择质量或安全");
            }
            if (!period.matches("\\d{6}") && !(start.matches("\\d+") && end.matches("\\d+"))) {
                return fail("11252", "请选择时间");
            }
            List<JsonObject> rows = filter(store, req, "patrol_thirds", value(req, "project_group_id"), kind,
                    period.matches("\\d{6}") ? period : null, start, end);
            Map<String, Integer> grades = new TreeMap<String, Integer>();
            Map<String, Integer> themes = new LinkedHashMap<String, Integer>();
            for (JsonObject p : rows) {
                for (JsonObject q : problems(store, "patrol_thirds", p)) {
                    String grade = "2".equals(kind) ? first(q, "theme_grade", "grade") : first(q, "grade", "item_grade");
                    if (!grade.isEmpty()) {
                        grades.merge(grade, 1, Integer::sum);
                    }
                    String theme = str(q, "theme_name");
                    if (!theme.isEmpty()) {
                        themes.merge(theme, 1, Integer::sum);
                    }
                }
            }
            JsonObject s = new JsonObject();
            s.addProperty("type_name", "1".equals(kind) ? "质量巡查" : "安全巡查");
            s.addProperty("count_number", String.valueOf(rows.size()));
            s.add("gradeLists", counts(grades, "grade"));
            s.add("typeLists", counts(themes, "theme_name"));
            JsonArray statistics = new JsonArray();
            statistics.add(s);
            JsonObject msg = new JsonObject();
            msg.add("statistics", statistics);
            msg.addProperty("name", "");
            return ok(msg);
        });

        // 每月质量和安全巡查的平均分, ?[project_group_id]&start_time&end_time (秒, 可空)
        // → ProjectScoreBean{qualityScore[], safetyScore[] {period yyyyMM, avg_score, grade, grade_number}}
        server.route("getPatrolStatisticsScore", req -> {
            String pg = value(req, "project_group_id");
            if (!pg.isEmpty() && !mine(req, pg)) {
                return fail("11261", "项目不存在");
            }
            String start = value(req, "start_time");
            String end = value(req, "end_time");
            JsonObject msg = new JsonObject();
            msg.add("qualityScore", monthly(store, "patrol_thirds", filter(store, req, "patrol_thirds", pg, "1", null, start, end), "period", PERIOD));
            msg.add("safetyScore", monthly(store, "patrol_thirds", filter(store, req, "patrol_thirds", pg, "2", null, start, end), "period", PERIOD));
            return ok(msg);
        });

        // 项目自检按检查类型计数, ?project_group_id&start_time&end_time (秒, 可空)
        // → CheckCountBean{result[patrol_type_name, count]}: 含有该类型问题的自检次数
        server.route("getPatrolSCountByType", req -> {
            String pg = value(req, "project_group_id");
            if (!mine(req, pg)) {
                return fail("11271", "项目不存在");
            }
            String start = value(req, "start_time");
            String end = value(req, "end_time");
            if (start.matches("\\d+") && end.matches("\\d+") && Long.parseLong(start) > Long.parseLong(end)) {
                return fail("11272", "开始时间不能大于结束时间");
            }
            Map<String, Integer> types = new LinkedHashMap<String, Integer>();
            for (JsonObject p : filter(store, req, "patrols", pg, null, null, start, end)) {
                List<String> seen = new ArrayList<String>();
                for (JsonObject q : problems(store, "patrols", p)) {
                    String type = str(q, "patrol_type_name");
                    if (!type.isEmpty() && !seen.contains(type)) {
                        seen.add(type);
                        types.merge(type, 1, Integer::sum);
                    }
                }
            }
            JsonArray result = new JsonArray();
            for (Map.Entry<String, Integer> e : types.entrySet()) {
                JsonObject r = new JsonObject();
                r.addProperty("patrol_type_name", e.getKey());
                r.addProperty("count", String.valueOf(e.getValue()));
                result.add(r);
            }
            JsonObject msg = new JsonObject();
            msg.add("result", result);
            return ok(msg);
        });

        // 项目每月自检的平均分, ?project_group_id → CheckScoreBean{result[month yyyy-MM, avg_score, grade, grade_number]}
        server.route("getPatrolSOfProjectGroup", req -> {
            String pg = value(req, "project_group_id");
            if (!mine(req, pg)) {
                return fail("11281", "项目不存在");
            }
            JsonObject msg = new JsonObject();
            msg.add("result", monthly(store, "patrols", filter(store, req, "patrols", pg, null, null, null, null), "month",
                    DateTimeFormatter.ofPattern("yyyy-MM")));
            return ok(msg);
        });
    }

    /** 种子里带 content 的施工图文件: 内容存成文件, mime 换成它的地址 */
    private static void saveDesignFiles(StubServer server, Store store) {
        for (JsonObject d : store.all("designs")) {
            if (d.has("content") && str(d, "mime").isEmpty()) {
                String type = "html".equals(str(d, "mime_type")) ? "text/html;charset=UTF-8" : "text/plain;charset=UTF-8";
                d.addProperty("mime", server.saveFile(str(d, "name"), type, str(d, "content").getBytes(StandardCharsets.UTF_8)));
                d.remove("content");
            }
        }
    }

    /** 参数值, 去掉首尾空白; 没有时为 "" */
    private static String value(StubServer.Request req, String name) {
        String v = req.param(name);
        return v == null ? "" : v.trim();
    }

    /** 是否是当前用户参与的项目组 */
    private static boolean mine(StubServer.Request req, String projectGroupId) {
        return !projectGroupId.isEmpty() && Store.contains(req.user.getAsJsonArray("project_group_ids"), projectGroupId);
    }

    /** 当前用户参与的项目组, 按 id */
    private static List<JsonObject> groups(Store store, StubServer.Request req) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject g : store.all("project_groups")) {
            if (mine(req, str(g, "project_group_id"))) {
                list.add(g);
            }
        }
        return list;
    }

    /**
     * 表 table 中属于用户项目组的记录; 可按项目组 (空为全部)、kind (空为全部)、月份 yyyyMM、起止时间 (秒) 筛选。
     * 记录的时间是 arise_time, 没有时 insert_time。
     */
    private static List<JsonObject> filter(Store store, StubServer.Request req, String table, String pg, String kind,
                                           String period, String start, String end) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject p : store.all(table)) {
            String group = str(p, "project_group_id");
            if (!mine(req, group) || (pg != null && !pg.isEmpty() && !pg.equals(group))) {
                continue;
            }
            if (kind != null && !kind.isEmpty() && !kind.equals(first(p, "kind", "patrol_kind"))) {
                continue;
            }
            long time = time(p);
            if (period != null && !period.equals(format(time, PERIOD))) {
                continue;
            }
            if (start != null && start.matches("\\d+") && time < Long.parseLong(start)) {
                continue;
            }
            // 结束日当天的记录也算
            if (end != null && end.matches("\\d+") && time >= Instant.ofEpochSecond(Long.parseLong(end)).atZone(ZONE)
                    .toLocalDate().plusDays(1).atStartOfDay(ZONE).toEpochSecond()) {
                continue;
            }
            list.add(p);
        }
        return list;
    }

    private static long time(JsonObject p) {
        String t = first(p, "arise_time", "insert_time");
        return t.matches("\\d+") ? Long.parseLong(t) : 0;
    }

    private static String format(long seconds, DateTimeFormatter f) {
        return Instant.ofEpochSecond(seconds).atZone(ZONE).format(f);
    }

    /** 第一个非空字段的值 */
    private static String first(JsonObject row, String... keys) {
        for (String k : keys) {
            if (!str(row, k).isEmpty()) {
                return str(row, k);
            }
        }
        return "";
    }

    /**
     * 记录的问题: 字段 problemLists 或 problems, 没有时问题表 (patrol_third_problems / patrol_problems) 里的;
     * 缺少的主题名、主题等级、分值、检查类型名从主题表和条目表补上 (巡查: patrol_third_themes, patrol_third_items,
     * patrol_third_types; 自检: patrol_themes, patrol_types)。
     */
    private static List<JsonObject> problems(Store store, String table, JsonObject p) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        JsonElement nested = p.has("problemLists") ? p.get("problemLists") : p.get("problems");
        if (nested != null && nested.isJsonArray()) {
            for (JsonElement q : nested.getAsJsonArray()) {
                rows.add(q.getAsJsonObject());
            }
        } else if ("patrol_thirds".equals(table)) {
            rows = store.findAll("patrol_third_problems", "patrol_third_id", str(p, "patrol_third_id"));
        } else {
            rows = store.findAll("patrol_problems", "patrol_id", str(p, "patrol_id"));
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject row : rows) {
            JsonObject q = row.deepCopy();
            if ("patrol_thirds".equals(table)) {
                JsonObject theme = store.find("patrol_third_themes", "patrol_third_theme_id", str(q, "patrol_third_theme_id"));
                JsonObject item = store.find("patrol_third_items", "patrol_third_item_id", str(q, "patrol_third_item_id"));
                fill(q, "theme_name", str(theme, "theme_name"));
                fill(q, "theme_grade", str(theme, "grade"));
                fill(q, "basic_score", str(theme, "basic_score"));
                fill(q, "all_score", str(item, "score"));
                fill(q, "type_name", str(store.find("patrol_third_types", "patrol_third_type_id", str(theme, "patrol_third_type_id")), "type_name"));
            } else {
                JsonObject theme = store.find("patrol_themes", "patrol_theme_id", str(q, "patrol_theme_id"));
                fill(q, "theme_name", str(theme, "theme_name"));
                fill(q, "patrol_type_name", str(store.find("patrol_types", "patrol_type_id", str(theme, "patrol_type_id")), "patrol_type_name"));
            }
            list.add(q);
        }
        return list;
    }

    /** 字段为空时填上 value */
    private static void fill(JsonObject row, String key, String value) {
        if (str(row, key).isEmpty() && !value.isEmpty()) {
            row.addProperty(key, value);
        }
    }

    /**
     * 记录的得分: score 字段; 没有时 100 减去问题的扣分 (deduct_score; 安全巡查的问题 score 就是扣分;
     * 质量问题按等级 A-E 扣该条分值的 0/4 到 4/4), 不低于 0。
     */
    private static double score(Store store, String table, JsonObject p) {
        String s = str(p, "score");
        if (s.matches("\\d+(\\.\\d+)?")) {
            return Double.parseDouble(s);
        }
        double deduct = 0;
        for (JsonObject q : problems(store, table, p)) {
            String d = str(q, "deduct_score");
            String qs = str(q, "score");
            String grade = str(q, "grade");
            if (d.matches("\\d+(\\.\\d+)?")) {
                deduct += Double.parseDouble(d);
            } else if ("2".equals(first(p, "kind", "patrol_kind")) && qs.matches("\\d+(\\.\\d+)?")) {
                deduct += Double.parseDouble(qs);
            } else if (grade.matches("[A-E]")) {
                String full = first(q, "all_score", "basic_score", "score");
                if (full.matches("\\d+(\\.\\d+)?")) {
                    deduct += Double.parseDouble(full) * (grade.charAt(0) - 'A') / 4;
                }
            }
        }
        return Math.max(0, 100 - deduct);
    }

    /** 0 优秀, 1 良好, 2 中等, 3 较差 */
    private static int gradeIndex(double score) {
        return score >= 90 ? 0 : score >= 80 ? 1 : score >= 70 ? 2 : 3;
    }

    /** 平均分 (两位小数) 和等级: {avg_score, grade, grade_number} */
    private static JsonObject scoreRow(Store store, String table, List<JsonObject> rows) {
        double sum = 0;
        for (JsonObject p : rows) {
            sum += score(store, table, p);
        }
        double avg = sum / rows.size();
        JsonObject r = new JsonObject();
        r.addProperty("avg_score", BigDecimal.valueOf(avg).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
        r.addProperty("grade", GRADES[gradeIndex(avg)]);
        r.addProperty("grade_number", String.valueOf(gradeIndex(avg) + 1));
        return r;
    }

    /** 按月分组的平均分, 月份升序; 月份写在字段 key, 格式 f */
    private static JsonArray monthly(Store store, String table, List<JsonObject> rows, String key, DateTimeFormatter f) {
        Map<String, List<JsonObject>> byMonth = new TreeMap<String, List<JsonObject>>();
        for (JsonObject p : rows) {
            byMonth.computeIfAbsent(format(time(p), f), m -> new ArrayList<JsonObject>()).add(p);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> e : byMonth.entrySet()) {
            JsonObject r = scoreRow(store, table, e.getValue());
            r.addProperty(key, e.getKey());
            list.add(r);
        }
        return list;
    }

    private static JsonArray counts(Map<String, Integer> map, String key) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> e : map.entrySet()) {
            JsonObject r = new JsonObject();
            r.addProperty(key, e.getKey());
            r.addProperty("count_number", String.valueOf(e.getValue()));
            list.add(r);
        }
        return list;
    }

    /** 分页: ?pageIndex (从 1 起)&pageSize → {name: 这一页, totalRecorder, totalPage, curPage} */
    private static JsonObject page(StubServer.Request req, String name, List<JsonObject> rows) {
        int pageIndex = number(value(req, "pageIndex"), 1);
        int pageSize = number(value(req, "pageSize"), 20);
        if (pageIndex < 1 || pageSize < 1) {
            return fail("11291", "分页参数不正确");
        }
        JsonArray list = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(rows.size(), pageIndex * pageSize); i++) {
            list.add(rows.get(i));
        }
        JsonObject msg = new JsonObject();
        msg.add(name, list);
        msg.addProperty("totalRecorder", rows.size());
        msg.addProperty("totalPage", (rows.size() + pageSize - 1) / pageSize);
        msg.addProperty("curPage", pageIndex);
        return ok(msg);
    }

    private static int number(String s, int def) {
        try {
            return s.isEmpty() ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** 一个项目一个月的月报: 巡查和自检的次数、平均分, 问题按主题计数 */
    private static String reportHtml(Store store, JsonObject g, String year, String month,
                                     List<JsonObject> patrols, List<JsonObject> checks) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>").append(esc(str(g, "name")))
                .append(year).append("年").append(month).append("月月报</title></head><body>");
        html.append("<h1>").append(esc(str(g, "name"))).append(" ").append(year).append("年").append(month).append("月月报</h1>");
        html.append("<p>项目编号: ").append(esc(str(g, "project_number"))).append("</p>");
        html.append("<table border=\"1\"><tr><th>类别</th><th>次数</th><th>平均分</th><th>等级</th></tr>");
        String[][] parts = {{"1", "质量巡查"}, {"2", "安全巡查"}};
        for (String[] part : parts) {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject p : patrols) {
                if (part[0].equals(first(p, "kind", "patrol_kind"))) {
                    rows.add(p);
                }
            }
            row(html, part[1], rows.isEmpty() ? null : scoreRow(store, "patrol_thirds", rows), rows.size());
        }
        row(html, "自检", checks.isEmpty() ? null : scoreRow(store, "patrols", checks), checks.size());
        html.append("</table><h2>巡查发现问题</h2><table border=\"1\"><tr><th>主题</th><th>问题数</th></tr>");
        Map<String, Integer> themes = new LinkedHashMap<String, Integer>();
        for (JsonObject p : patrols) {
            for (JsonObject q : problems(store, "patrol_thirds", p)) {
                if (!str(q, "theme_name").isEmpty()) {
                    themes.merge(str(q, "theme_name"), 1, Integer::sum);
                }
            }
        }
        for (Map.Entry<String, Integer> e : themes.entrySet()) {
            html.append("<tr><td>").append(esc(e.getKey())).append("</td><td>").append(e.getValue()).append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    private static void row(StringBuilder html, String name, JsonObject score, int count) {
        html.append("<tr><td>").append(name).append("</td><td>").append(count).append("</td><td>")
                .append(score == null ? "-" : str(score, "avg_score")).append("</td><td>")
                .append(score == null ? "-" : str(score, "grade")).append("</td></tr>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
