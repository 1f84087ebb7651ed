// Part of the stand-in for the app's REST backend (see StubServer).
package com.fendevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static com.fendevel.stubserver.AccountApi.number;
import static com.fendevel.stubserver.AccountApi.value;
import static com.fendevel.stubserver.StubServer.fail;
import static com.fendevel.stubserver.StubServer.ok;
import static com.fendevel.stubserver.Store.str;

/**
 * 协调事项 (CoordinationManage*, AddCoordination, CoordinationDetail, CoordinationConfirm, BackConcertDetail,
 * ReplyCoordination), 随手拍 (HandClapActivity, HandClapDetail), 通知单 (InformList/NoticeFragment,
 * InformCommonNew, InformDetails, NewInformReply, AddTypeCompany), 公告 (Announcement, AnnounceDetail,
 * AddAnnounce)。
 * 表: coordinations + coordination_mimes, inc_shoots + inc_shoot_mimes, extra_notices + extra_notice_mimes,
 * announcements + announcement_mimes。通知单的打印单和回复单是按通知单内容生成的 HTML 文件。
 */
public class NoticesApi {

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** 专业 1-5, 与新建通知单界面图标的顺序相同 */
    private static final String[] SPECIALTY = {"", "土建", "水暖", "电气", "安全", "计量"};
    private static final String[] LEVEL = {"", "低", "中", "高"};
    private static final Set<String> IMAGE = Set.of("jpg", "jpeg", "png", "gif", "bmp", "webp");

    public static void register(StubServer server) {
        Store store = server.store();

        // ---------------- 协调事项 ----------------

        // ?status(-1 全部/0 待处理/1 已回复)&project_group_id&pageIndex&pageSize → CoordinationListBean。
        // 带项目时: 该项目里本单位发起或收到的; 不带项目时: 发给本单位的 (待处理列表)
        server.route("getCoordinations", req -> {
            String status = value(req, "status");
            String projectId = projectParam(req);
            int pageIndex = number(req.param("pageIndex"), 1);
            int pageSize = number(req.param("pageSize"), 20);
            if (!status.isEmpty() && !status.matches("-1|0|1")) {
                return fail("11001", "状态不正确");
            }
            if (pageIndex < 1 || pageSize < 1) {
                return fail("11002", "分页参数不正确");
            }
            String unitId = str(req.user, "unit_id");
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject c : store.all("coordinations")) {
                boolean mine = projectId == null
                        ? str(c, "to_unit_id").equals(unitId)
                        : str(c, "project_group_id").equals(projectId)
                        && (str(c, "to_unit_id").equals(unitId) || str(c, "from_unit_id").equals(unitId));
                if (mine && (status.isEmpty() || "-1".equals(status) || str(c, "status").equals(status))) {
                    found.add(c);
                }
            }
            newestFirst(found, "coordination_id");
            JsonArray rows = new JsonArray();
            for (JsonObject c : page(found, pageIndex, pageSize)) {
                JsonObject r = new JsonObject();
                r.add("coordination_id", c.get("coordination_id"));
                r.addProperty("title", str(c, "title"));
                r.addProperty("status", str(c, "status"));
                r.addProperty("insert_time", str(c, "insert_time"));
                r.add("project_group_id", c.get("project_group_id"));
                r.addProperty("project_group_name", groupName(store, str(c, "project_group_id")));
                rows.add(r);
            }
            return ok(pageMsg("coordinations", rows, found.size(), pageIndex, pageSize));
        });

        // getCoordination/{coordination_id} → CoordinationSingleBean{coordination}
        server.route("getCoordination", req -> {
            JsonObject c = store.find("coordinations", "coordination_id", req.arg(0));
            if (c == null) {
                return fail("11003", "协调事项不存在");
            }
            String unitId = str(req.user, "unit_id");
            if (!str(c, "to_unit_id").equals(unitId) && !str(c, "from_unit_id").equals(unitId)) {
                return fail("11004", "无权查看该协调事项");
            }
            JsonObject view = c.deepCopy();
            view.addProperty("project_group_name", groupName(store, str(c, "project_group_id")));
            view.addProperty("from_unit_name", str(store.unit(str(c, "from_unit_id")), "name"));
            view.addProperty("to_unit_name", str(store.unit(str(c, "to_unit_id")), "name"));
            view.addProperty("create_user_name", str(store.user(str(c, "create_user")), "name"));
            view.addProperty("reply_user_name", str(store.user(str(c, "reply_user")), "name"));
            view.add("mimes", mimes(store, "coordination_mimes", "coordination_id", str(c, "coordination_id"), "0"));
            view.add("replyMimes", mimes(store, "coordination_mimes", "coordination_id", str(c, "coordination_id"), "1"));
            JsonObject msg = new JsonObject();
            msg.add("coordination", view);
            return ok(msg);
        });

        // multipart: project_group_id, title, content, to_unit_id, 文件 "files"
        server.route("addCoordination", req -> {
            String projectId = value(req, "project_group_id");
            String title = value(req, "title");
            String content = value(req, "content");
            JsonObject toUnit = store.unit(value(req, "to_unit_id"));
            if (store.find("project_groups", "project_group_id", projectId) == null) {
                return fail("11005", "项目不存在");
            }
            if (title.isEmpty()) {
                return fail("11006", "标题不能为空");
            }
            if (content.isEmpty()) {
                return fail("11007", "内容不能为空");
            }
            if (toUnit == null) {
                return fail("11008", "发送公司不存在");
            }
            JsonObject c = new JsonObject();
            c.addProperty("project_group_id", Integer.parseInt(projectId));
            c.addProperty("title", title);
            c.addProperty("content", content);
            c.add("from_unit_id", req.user.get("unit_id"));
            c.add("to_unit_id", toUnit.get("unit_id"));
            c.add("create_user", req.user.get("user_id"));
            c.addProperty("status", "0");
            c.addProperty("insert_time", Store.now());
            store.insert("coordinations", "coordination_id", c);
            saveMimes(server, store, req, req.files("files"), "coordination_mimes", "coordination_id", c, "0");
            return ok("新建成功");
        });

        // multipart: coordination_id, reply_content, 文件 "files"; 只有被发起的单位能回复, 只回复一次
        server.route("replyCoordination", req -> {
            JsonObject c = store.find("coordinations", "coordination_id", value(req, "coordination_id"));
            String content = value(req, "reply_content");
            if (c == null) {
                return fail("11003", "协调事项不存在");
            }
            if (!str(c, "to_unit_id").equals(str(req.user, "unit_id"))) {
                return fail("11009", "只有被协调的单位可以回复");
            }
            if (!"0".equals(str(c, "status"))) {
                return fail("11010", "该协调事项已回复");
            }
            if (content.isEmpty()) {
                return fail("11011", "回复内容不能为空");
            }
            c.addProperty("status", "1");
            c.add("reply_user", req.user.get("user_id"));
            c.addProperty("reply_time", Store.now());
            c.addProperty("reply_content", content);
            saveMimes(server, store, req, req.files("files"), "coordination_mimes", "coordination_id", c, "1");
            return ok("回复成功");
        });

        // ---------------- 随手拍 ----------------

        // ?project_group_id&pageIndex&pageSize → HandClapListBean{incShoots, totalRecorder, totalPage, curPage};
        // 不带项目时为我参与的所有项目
        server.route("getIncShoots", req -> {
            String projectId = projectParam(req);
            int pageIndex = number(req.param("pageIndex"), 1);
            int pageSize = number(req.param("pageSize"), 20);
            if (pageIndex < 1 || pageSize < 1) {
                return fail("11002", "分页参数不正确");
            }
            JsonArray groups = req.user.getAsJsonArray("project_group_ids");
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject s : store.all("inc_shoots")) {
                String group = str(s, "project_group_id");
                if (projectId == null ? Store.contains(groups, group) : group.equals(projectId)) {
                    found.add(s);
                }
            }
            newestFirst(found, "inc_shoot_id");
            JsonArray rows = new JsonArray();
            for (JsonObject s : page(found, pageIndex, pageSize)) {
                JsonObject r = new JsonObject();
                r.add("inc_shoot_id", s.get("inc_shoot_id"));
                r.addProperty("title", str(s, "title"));
                r.addProperty("status", str(s, "status"));
                r.addProperty("insert_time", str(s, "insert_time"));
                r.add("mimes", incShootMimes(store, s));
                rows.add(r);
            }
            return ok(pageMsg("incShoots", rows, found.size(), pageIndex, pageSize));
        });

        // getIncShootDatails/{inc_shoot_id} → HandClapDetailBean (msg 就是报告本身)
        server.route("getIncShootDatails", req -> {
            JsonObject s = store.find("inc_shoots", "inc_shoot_id", req.arg(0));
            if (s == null) {
                return fail("11012", "随手拍不存在");
            }
            JsonObject view = s.deepCopy();
            view.addProperty("create_user_name", str(store.user(str(s, "create_user")), "name"));
            view.addProperty("accept_user_name", str(store.user(str(s, "accept_user")), "name"));
            view.add("mimes", incShootMimes(store, s));
            return ok(view);
        });

        // PUT 表单: inc_shoot_id, status 1 采用 / 2 拒绝, sum (采用时的金额, 可无);
        // 只有职务编号以 191 开头的用户能处理, 只处理一次
        server.route("confirmIncShoot", req -> {
            JsonObject s = store.find("inc_shoots", "inc_shoot_id", value(req, "inc_shoot_id"));
            String status = value(req, "status");
            String sum = value(req, "sum");
            if (s == null) {
                return fail("11012", "随手拍不存在");
            }
            if (!str(req.user, "user_type_id").startsWith("191")) {
                return fail("11013", "没有处理随手拍的权限");
            }
            if (!"0".equals(str(s, "status"))) {
                return fail("11014", "该随手拍已处理");
            }
            if (!status.matches("[12]")) {
                return fail("11015", "处理状态不正确");
            }
            if (!sum.isEmpty() && (!"1".equals(status) || !sum.matches("\\d+") || Integer.parseInt(sum) <= 0)) {
                return fail("11016", "金额不正确");
            }
            s.addProperty("status", status);
            s.addProperty("sum", sum);
            s.add("accept_user", req.user.get("user_id"));
            s.addProperty("accept_time", Store.now());
            return ok("提交成功");
        });

        // ---------------- 通知单 ----------------

        // ?type(1 我发送的/2 我接收的)&status(-1 全部, 0-3)&project_group_id&pageIndex&pageSize → ExtraNoticeResut
        server.route("getExtraNotices", req -> {
            String type = value(req, "type");
            String status = value(req, "status");
            String projectId = projectParam(req);
            int pageIndex = number(req.param("pageIndex"), 1);
            int pageSize = number(req.param("pageSize"), 20);
            if (!"1".equals(type) && !"2".equals(type)) {
                return fail("11020", "通知类型不正确");
            }
            if (!status.isEmpty() && !status.matches("-1|[0-3]")) {
                return fail("11021", "通知状态不正确");
            }
            if (pageIndex < 1 || pageSize < 1) {
                return fail("11002", "分页参数不正确");
            }
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject n : store.all("extra_notices")) {
                boolean mine = "1".equals(type) ? str(n, "user_id").equals(req.userId()) : isRecipient(n, req.user);
                boolean inProject = projectId == null || Store.contains(n.getAsJsonArray("recive_project_ids"), projectId);
                boolean inStatus = status.isEmpty() || "-1".equals(status) || str(n, "status").equals(status);
                if (mine && inProject && inStatus) {
                    found.add(n);
                }
            }
            newestFirst(found, "extra_notice_id");
            JsonArray rows = new JsonArray();
            for (JsonObject n : page(found, pageIndex, pageSize)) {
                JsonObject r = new JsonObject();
                r.add("extra_notice_id", n.get("extra_notice_id"));
                r.addProperty("title", str(n, "title"));
                r.addProperty("num", str(n, "num"));
                r.addProperty("status", Integer.parseInt(str(n, "status")));
                r.addProperty("level", Integer.parseInt(str(n, "level")));
                r.addProperty("insert_time", str(n, "insert_time"));
                r.addProperty("end_time", str(n, "end_time"));
                r.addProperty("reply_time", str(n, "reply_time"));
                rows.add(r);
            }
            return ok(pageMsg("extraNotices", rows, found.size(), pageIndex, pageSize));
        });

        // getExtraNoticeDetail{extra_notice_id} (地址直接拼接 id) → NewNoticeDetailBean{notice}
        server.route("getExtraNoticeDetail", req -> {
            JsonObject n = store.find("extra_notices", "extra_notice_id", req.arg(0));
            if (n == null) {
                return fail("11022", "通知单不存在");
            }
            boolean recipient = isRecipient(n, req.user);
            if (!recipient && !str(n, "user_id").equals(req.userId())) {
                return fail("11023", "无权查看该通知单");
            }
            if (!n.has("notice_templete")) {
                templates(server, store, n);
            }
            JsonObject view = noticeView(store, n);
            view.addProperty("doType", recipient && "0".equals(str(n, "status")) ? "1" : "0");
            view.addProperty("noticeTemplete", str(n, "notice_templete"));
            view.addProperty("replyTemplete", str(n, "reply_templete"));
            JsonObject msg = new JsonObject();
            msg.add("notice", view);
            return ok(msg);
        });

        // multipart: title, specialty 1-5, level 1-3, receiveType 1 项目/2 公司/3 本单位,
        // reciveProjectIds "[12, 34]" 或 reciveUnitIds "[7]", content; 文件 "file" (图片), "sign" (签名)
        server.route("addExtraNoticeAndSign", req -> {
            String title = value(req, "title");
            String content = value(req, "content");
            String specialty = value(req, "specialty");
            String level = value(req, "level");
            String receiveType = value(req, "receiveType");
            StubServer.Part sign = req.file("sign");
            if (title.isEmpty()) {
                return fail("11024", "通知标题不能为空");
            }
            if (content.isEmpty()) {
                return fail("11025", "通知内容不能为空");
            }
            if (!specialty.matches("[1-5]") || !level.matches("[1-3]")) {
                return fail("11026", "专业或重要性不正确");
            }
            if (sign == null || sign.data.length == 0) {
                return fail("11027", "您还没有签名");
            }
            JsonArray projects = new JsonArray();
            JsonArray units = new JsonArray();
            if ("1".equals(receiveType)) {
                for (String id : ids(value(req, "reciveProjectIds"))) {
                    if (store.find("project_groups", "project_group_id", id) == null) {
                        return fail("11028", "接收项目不存在");
                    }
                    projects.add(Integer.parseInt(id));
                }
            } else if ("2".equals(receiveType) || "3".equals(receiveType)) {
                for (String id : ids(value(req, "reciveUnitIds"))) {
                    if (store.unit(id) == null) {
                        return fail("11029", "接收单位不存在");
                    }
                    units.add(Integer.parseInt(id));
                }
            } else {
                return fail("11030", "接收方类型不正确");
            }
            if (projects.size() == 0 && units.size() == 0) {
                return fail("11031", "发送不能为空");
            }
            JsonObject n = new JsonObject();
            n.addProperty("title", title);
            n.addProperty("content", content);
            n.addProperty("specialty", Integer.parseInt(specialty));
            n.addProperty("level", Integer.parseInt(level));
            n.addProperty("receive_type", receiveType);
            n.add("recive_project_ids", projects);
            n.add("recive_unit_ids", units);
            n.add("user_id", req.user.get("user_id"));
            n.add("unit_id", req.user.get("unit_id"));
            n.addProperty("status", "0");
            n.addProperty("insert_time", Store.now());
            n.addProperty("sign1", server.saveFile(sign.fileName, sign.contentType, sign.data));
            store.insert("extra_notices", "extra_notice_id", n);
            n.addProperty("num", "TZ" + DAY.format(Instant.ofEpochSecond(Long.parseLong(str(n, "insert_time"))).atZone(ZONE))
                    + "-" + String.format(Locale.ROOT, "%03d", Integer.parseInt(str(n, "extra_notice_id"))));
            saveMimes(server, store, req, req.files("file"), "extra_notice_mimes", "extra_notice_id", n, "notice");
            templates(server, store, n);
            return ok("添加成功");
        });

        // multipart: extra_notice_id, reply_content, reply_work; 文件 "imgs", "sign"。接收方在未回复时回复
        server.route("replyExtraNoticeAndSign", req -> {
            JsonObject n = store.find("extra_notices", "extra_notice_id", value(req, "extra_notice_id"));
            String content = value(req, "reply_content");
            String work = value(req, "reply_work");
            if (n == null) {
                return fail("11022", "通知单不存在");
            }
            if (!isRecipient(n, req.user)) {
                return fail("11032", "只有接收方可以回复");
            }
            if (!"0".equals(str(n, "status"))) {
                return fail("11033", "该通知单已回复或已销项");
            }
            if (content.isEmpty()) {
                return fail("11034", "回复内容不能为空");
            }
            if (work.isEmpty()) {
                return fail("11035", "请填写回复工作");
            }
            String sign = sign(server, req);
            if (sign == null) {
                return fail("11027", "您还没有签名");
            }
            n.addProperty("status", "2");
            n.add("reply_user", req.user.get("user_id"));
            n.addProperty("reply_time", Store.now());
            n.addProperty("reply_content", content);
            n.addProperty("reply_work", work);
            n.addProperty("sign_reply", sign);
            saveMimes(server, store, req, req.files("imgs"), "extra_notice_mimes", "extra_notice_id", n, "reply");
            templates(server, store, n);
            return ok("回复成功");
        });

        // multipart: extra_notice_id, recheck_content; 文件 "imgs", "sign"。发送方对已回复的通知单复检
        server.route("recheckExtraNoticeAndSign", req -> {
            JsonObject n = store.find("extra_notices", "extra_notice_id", value(req, "extra_notice_id"));
            String content = value(req, "recheck_content");
            if (n == null) {
                return fail("11022", "通知单不存在");
            }
            if (!str(n, "user_id").equals(req.userId())) {
                return fail("11036", "只有发送方可以复检");
            }
            if (!"2".equals(str(n, "status"))) {
                return fail("11037", "只有已回复的通知单可以复检");
            }
            if (content.isEmpty()) {
                return fail("11038", "复检内容不能为空");
            }
            String sign = sign(server, req);
            if (sign == null) {
                return fail("11027", "您还没有签名");
            }
            n.addProperty("status", "3");
            n.add("recheck_user", req.user.get("user_id"));
            n.addProperty("recheck_time", Store.now());
            n.addProperty("recheck_content", content);
            n.addProperty("sign_recheck", sign);
            saveMimes(server, store, req, req.files("imgs"), "extra_notice_mimes", "extra_notice_id", n, "recheck");
            templates(server, store, n);
            return ok("复检成功");
        });

        // multipart: extra_notice_id, output_content; 文件 "imgs", "sign"。发送方销项 (已销项的不能再销项)
        server.route("outputExtraNoticeAndSign", req -> {
            JsonObject n = store.find("extra_notices", "extra_notice_id", value(req, "extra_notice_id"));
            String content = value(req, "output_content");
            if (n == null) {
                return fail("11022", "通知单不存在");
            }
            if (!str(n, "user_id").equals(req.userId())) {
                return fail("11039", "只有发送方可以销项");
            }
            if ("1".equals(str(n, "status"))) {
                return fail("11040", "该通知单已销项");
            }
            if (content.isEmpty()) {
                return fail("11041", "销项内容不能为空");
            }
            String sign = sign(server, req);
            if (sign == null) {
                return fail("11027", "您还没有签名");
            }
            n.addProperty("status", "1");
            n.add("output_user", req.user.get("user_id"));
            n.addProperty("end_time", Store.now());
            n.addProperty("output_content", content);
            n.addProperty("sign_output", sign);
            saveMimes(server, store, req, req.files("imgs"), "extra_notice_mimes", "extra_notice_id", n, "output");
            templates(server, store, n);
            return ok("销项成功");
        });

        // 可以接收通知、公告的单位, 按单位类型分组 → TypeCompanyListBean{unitTypes[{unit_type_id, unit_type_name, units}]}
        server.route("getAnnUnits", req -> {
            JsonArray types = new JsonArray();
            for (JsonObject unit : store.all("units")) {
                JsonObject type = null;
                for (JsonElement e : types) {
                    if (str(e.getAsJsonObject(), "unit_type_id").equals(str(unit, "unit_type_id"))) {
                        type = e.getAsJsonObject();
                    }
                }
                if (type == null) {
                    type = new JsonObject();
                    type.addProperty("unit_type_id", str(unit, "unit_type_id"));
                    type.addProperty("unit_type_name", str(unit, "unit_type_name"));
                    type.add("units", new JsonArray());
                    types.add(type);
                }
                JsonObject u = new JsonObject();
                u.addProperty("unit_id", str(unit, "unit_id"));
                u.addProperty("name", str(unit, "name"));
                type.getAsJsonArray("units").add(u);
            }
            JsonObject msg = new JsonObject();
            msg.add("unitTypes", types);
            return ok(msg);
        });

        // ---------------- 公告 ----------------

        // ?project_group_id(可无)&pageIndex&pageSize → AnnounceListBean; 我能看到的: 我发布的、发给我单位的、
        // 发给我参与的项目的; 带项目时只要发给该项目的
        server.route("getAnnouncements", req -> {
            String projectId = projectParam(req);
            int pageIndex = number(req.param("pageIndex"), 1);
            int pageSize = number(req.param("pageSize"), 20);
            if (pageIndex < 1 || pageSize < 1) {
                return fail("11002", "分页参数不正确");
            }
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject a : store.all("announcements")) {
                JsonArray groups = a.getAsJsonArray("project_group_ids");
                boolean match;
                if (projectId != null) {
                    match = Store.contains(groups, projectId);
                } else {
                    match = str(a, "user_id").equals(req.userId())
                            || Store.contains(a.getAsJsonArray("unit_ids"), str(req.user, "unit_id"));
                    for (JsonElement g : req.user.getAsJsonArray("project_group_ids")) {
                        match |= Store.contains(groups, g.getAsString());
                    }
                }
                if (match) {
                    found.add(a);
                }
            }
            newestFirst(found, "announcement_id");
            JsonArray rows = new JsonArray();
            for (JsonObject a : page(found, pageIndex, pageSize)) {
                JsonObject r = new JsonObject();
                r.add("announcement_id", a.get("announcement_id"));
                r.addProperty("title", str(a, "title"));
                r.addProperty("level", str(a, "level"));
                r.addProperty("content", str(a, "content"));
                r.addProperty("insert_time", str(a, "insert_time"));
                rows.add(r);
            }
            return ok(pageMsg("announcements", rows, found.size(), pageIndex, pageSize));
        });

        // getAnnouncement/{announcement_id} → AnnouncementBean{announcement}; 附件 type "1" 图片, "5" PDF
        server.route("getAnnouncement", req -> {
            JsonObject a = store.find("announcements", "announcement_id", req.arg(0));
            if (a == null) {
                return fail("11050", "公告不存在");
            }
            JsonObject view = new JsonObject();
            for (String key : new String[]{"announcement_id", "title", "content", "insert_time", "level", "user_id", "unit_id"}) {
                view.addProperty(key, str(a, key));
            }
            view.addProperty("user_name", str(store.user(str(a, "user_id")), "name"));
            view.addProperty("unit_name", str(store.unit(str(a, "unit_id")), "name"));
            List<String> ids = new ArrayList<String>();
            List<String> names = new ArrayList<String>();
            for (JsonElement g : a.getAsJsonArray("project_group_ids")) {
                ids.add(g.getAsString() + "/" + groupName(store, g.getAsString()));
                names.add(groupName(store, g.getAsString()));
            }
            view.addProperty("push_all", "0");
            view.addProperty("push_project_group", String.join(",", ids));
            view.addProperty("pg_names", String.join(",", names));
            JsonArray mimes = new JsonArray();
            for (JsonObject m : store.findAll("announcement_mimes", "announcement_id", str(a, "announcement_id"))) {
                mimes.add(m.deepCopy());
            }
            view.add("mimes", mimes);
            JsonObject msg = new JsonObject();
            msg.add("announcement", view);
            return ok(msg);
        });

        // multipart: project_group_ids "[12, 34]" 或 unit_ids "[5]", title, content, level 1 重要/0 普通, 文件 "files"
        server.route("addAnnouncement", req -> {
            String title = value(req, "title");
            String content = value(req, "content");
            String level = value(req, "level");
            if (title.isEmpty()) {
                return fail("11051", "公告标题不能为空");
            }
            if (content.isEmpty()) {
                return fail("11052", "公告内容不能为空");
            }
            if (!level.matches("[01]")) {
                return fail("11053", "公告等级不正确");
            }
            JsonArray projects = new JsonArray();
            for (String id : ids(value(req, "project_group_ids"))) {
                if (store.find("project_groups", "project_group_id", id) == null) {
                    return fail("11054", "项目不存在");
                }
                projects.add(Integer.parseInt(id));
            }
            JsonArray units = new JsonArray();
            for (String id : ids(value(req, "unit_ids"))) {
                if (store.unit(id) == null) {
                    return fail("11055", "单位不存在");
                }
                units.add(Integer.parseInt(id));
            }
            if (projects.size() == 0 && units.size() == 0) {
                return fail("11056", "请选择发送的项目或公司");
            }
            JsonObject a = new JsonObject();
            a.addProperty("title", title);
            a.addProperty("content", content);
            a.addProperty("level", level);
            a.add("user_id", req.user.get("user_id"));
            a.add("unit_id", req.user.get("unit_id"));
            a.add("project_group_ids", projects);
            a.add("unit_ids", units);
            a.addProperty("insert_time", Store.now());
            store.insert("announcements", "announcement_id", a);
            for (StubServer.Part file : req.files("files")) {
                String ext = ext(file.fileName);
                JsonObject m = new JsonObject();
                m.add("announcement_id", a.get("announcement_id"));
                m.addProperty("type", IMAGE.contains(ext) ? "1" : "pdf".equals(ext) ? "5" : ext);
                m.add("user_id", req.user.get("user_id"));
                m.addProperty("mime", server.saveFile(file.fileName, file.contentType, file.data));
                m.addProperty("name", file.fileName);
                m.addProperty("insert_time", Store.now());
                store.insert("announcement_mimes", "announcement_mime_id", m);
            }
            return ok("新建成功");
        });
    }

    /** 用户是不是通知单的接收方: 发给项目时是该项目里其他单位的人, 发给单位时是这些单位的人; 发送人自己不算 */
    static boolean isRecipient(JsonObject notice, JsonObject user) {
        if (str(notice, "user_id").equals(str(user, "user_id"))) {
            return false;
        }
        if ("1".equals(str(notice, "receive_type"))) {
            if (str(notice, "unit_id").equals(str(user, "unit_id"))) {
                return false;
            }
            for (JsonElement g : user.getAsJsonArray("project_group_ids")) {
                if (Store.contains(notice.getAsJsonArray("recive_project_ids"), g.getAsString())) {
                    return true;
                }
            }
            return false;
        }
        return Store.contains(notice.getAsJsonArray("recive_unit_ids"), str(user, "unit_id"));
    }

    /** 通知单详情的字段 (NewNoticeInfoBean), 除了 doType 和两个模板地址 */
    static JsonObject noticeView(Store store, JsonObject n) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"extra_notice_id", "user_id", "num", "title", "content", "status", "level",
                "insert_time", "sign1", "reply_user", "reply_time", "reply_content", "reply_work", "sign_reply",
                "recheck_user", "recheck_time", "recheck_content", "sign_recheck", "output_user", "end_time",
                "output_content", "sign_output"}) {
            view.addProperty(key, str(n, key));
        }
        view.addProperty("speciaty_desc", SPECIALTY[Integer.parseInt(str(n, "specialty"))]);
        view.addProperty("name", str(store.unit(str(n, "unit_id")), "name"));
        view.addProperty("create_user_name", str(store.user(str(n, "user_id")), "name"));
        JsonObject replyUser = store.user(str(n, "reply_user"));
        view.addProperty("reply_user_name", str(replyUser, "name"));
        view.addProperty("replay_unit_name", str(store.unit(str(replyUser, "unit_id")), "name"));
        view.addProperty("recheck_user_name", str(store.user(str(n, "recheck_user")), "name"));
        view.addProperty("output_user_name", str(store.user(str(n, "output_user")), "name"));
        JsonArray projects = new JsonArray();
        for (JsonElement g : n.getAsJsonArray("recive_project_ids")) {
            JsonObject p = new JsonObject();
            p.addProperty("project_group_id", g.getAsString());
            p.addProperty("name", groupName(store, g.getAsString()));
            projects.add(p);
        }
        view.add("reciveProjects", projects);
        JsonArray units = new JsonArray();
        for (JsonElement u : n.getAsJsonArray("recive_unit_ids")) {
            JsonObject r = new JsonObject();
            r.addProperty("unit_id", u.getAsString());
            r.addProperty("name", str(store.unit(u.getAsString()), "name"));
            units.add(r);
        }
        view.add("reciveUnits", units);
        String id = str(n, "extra_notice_id");
        view.add("mimes", mimes(store, "extra_notice_mimes", "extra_notice_id", id, "notice"));
        view.add("replyMimes", mimes(store, "extra_notice_mimes", "extra_notice_id", id, "reply"));
        view.add("recheckMimes", mimes(store, "extra_notice_mimes", "extra_notice_id", id, "recheck"));
        view.add("outMimes", mimes(store, "extra_notice_mimes", "extra_notice_id", id, "output"));
        return view;
    }

    /** 重新生成通知单的打印单 (notice_templete) 和回复单 (reply_templete, 回复之后才有), 存为 HTML 文件 */
    static void templates(StubServer server, Store store, JsonObject n) {
        JsonObject v = noticeView(store, n);
        String receivers = "";
        for (JsonElement e : v.getAsJsonArray("reciveProjects")) {
            receivers += (receivers.isEmpty() ? "" : ",") + str(e.getAsJsonObject(), "name");
        }
        for (JsonElement e : v.getAsJsonArray("reciveUnits")) {
            receivers += (receivers.isEmpty() ? "" : ",") + str(e.getAsJsonObject(), "name");
        }
        StringBuilder html = head("通知单 " + str(v, "num"));
        row(html, "编号", str(v, "num"));
        row(html, "标题", str(v, "title"));
        row(html, "专业", str(v, "speciaty_desc"));
        row(html, "重要性", LEVEL[Integer.parseInt(str(v, "level"))]);
        row(html, "发送单位", str(v, "name"));
        row(html, "发送人", str(v, "create_user_name"));
        row(html, "发送时间", time(str(v, "insert_time")));
        row(html, "接收方", receivers);
        row(html, "内容", str(v, "content"));
        images(html, "附件", v.getAsJsonArray("mimes"));
        images(html, "签名", sign(str(v, "sign1")));
        if (!str(n, "output_content").isEmpty()) {
            row(html, "销项时间", time(str(v, "end_time")));
            row(html, "销项内容", str(v, "output_content"));
        }
        n.addProperty("notice_templete", server.saveFile("notice.html", "text/html;charset=UTF-8",
                html.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8)));
        if (str(n, "reply_content").isEmpty()) {
            n.addProperty("reply_templete", "");
            return;
        }
        StringBuilder reply = head("通知回复单 " + str(v, "num"));
        row(reply, "通知编号", str(v, "num"));
        row(reply, "通知标题", str(v, "title"));
        row(reply, "回复单位", str(v, "replay_unit_name"));
        row(reply, "回复人", str(v, "reply_user_name"));
        row(reply, "回复时间", time(str(v, "reply_time")));
        row(reply, "完成工作", "我方接到第（" + str(v, "num") + "）的通知,已按要求完成了（" + str(v, "reply_work") + "）工作");
        row(reply, "回复内容", str(v, "reply_content"));
        images(reply, "附件", v.getAsJsonArray("replyMimes"));
        images(reply, "签名", sign(str(v, "sign_reply")));
        if (!str(n, "recheck_content").isEmpty()) {
            row(reply, "复检时间", time(str(v, "recheck_time")));
            row(reply, "复检内容", str(v, "recheck_content"));
        }
        n.addProperty("reply_templete", server.saveFile("reply.html", "text/html;charset=UTF-8",
                reply.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static StringBuilder head(String title) {
        return new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>").append(escape(title))
                .append("</title></head><body><h2>").append(escape(title)).append("</h2><table border=\"1\" cellspacing=\"0\" cellpadding=\"6\">");
    }

    private static void row(StringBuilder html, String name, String value) {
        html.append("<tr><th>").append(escape(name)).append("</th><td>").append(escape(value)).append("</td></tr>");
    }

    private static void images(StringBuilder html, String name, JsonArray mimes) {
        if (mimes.size() == 0) {
            return;
        }
        html.append("<tr><th>").append(escape(name)).append("</th><td>");
        for (JsonElement m : mimes) {
            html.append("<img height=\"80\" src=\"").append(escape(str(m.getAsJsonObject(), "mime"))).append("\"> ");
        }
        html.append("</td></tr>");
    }

    private static JsonArray sign(String url) {
        JsonArray list = new JsonArray();
        if (!url.isEmpty()) {
            JsonObject m = new JsonObject();
            m.addProperty("mime", url);
            list.add(m);
        }
        return list;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String time(String seconds) {
        return seconds.isEmpty() ? "" : TIME.format(Instant.ofEpochSecond(Long.parseLong(seconds)).atZone(ZONE));
    }

    /** 上传的签名 ("sign"), 保存后返回地址; 没有时 null */
    private static String sign(StubServer server, StubServer.Request req) {
        StubServer.Part sign = req.file("sign");
        if (sign == null || sign.data.length == 0) {
            return null;
        }
        return server.saveFile(sign.fileName, sign.contentType, sign.data);
    }

    /** 保存上传的图片, 每个一行记到 table (parentKey 为父行 id, kind 区分用途) */
    private static void saveMimes(StubServer server, Store store, StubServer.Request req, List<StubServer.Part> files,
                                  String table, String parentKey, JsonObject parent, String kind) {
        for (StubServer.Part file : files) {
            JsonObject m = new JsonObject();
            m.add(parentKey, parent.get(parentKey));
            m.addProperty("kind", kind);
            m.addProperty("mime", server.saveFile(file.fileName, file.contentType, file.data));
            m.addProperty("name", file.fileName);
            m.addProperty("type", ext(file.fileName));
            m.add("user_id", req.user.get("user_id"));
            m.add("unit_id", req.user.get("unit_id"));
            m.addProperty("insert_time", Store.now());
            store.insert(table, table.substring(0, table.length() - 1) + "_id", m);
        }
    }

    /** table 里属于父行、用途为 kind 的图片 */
    private static JsonArray mimes(Store store, String table, String parentKey, String parentId, String kind) {
        JsonArray list = new JsonArray();
        for (JsonObject m : store.findAll(table, parentKey, parentId)) {
            if (str(m, "kind").equals(kind)) {
                list.add(m.deepCopy());
            }
        }
        return list;
    }

    private static JsonArray incShootMimes(Store store, JsonObject shoot) {
        JsonArray list = new JsonArray();
        for (JsonObject m : store.findAll("inc_shoot_mimes", "inc_shoot_id", str(shoot, "inc_shoot_id"))) {
            list.add(m.deepCopy());
        }
        return list;
    }

    /** 查询参数 project_group_id, 没有、为空或为 "null" 时 null */
    private static String projectParam(StubServer.Request req) {
        String id = value(req, "project_group_id");
        return id.isEmpty() || "null".equals(id) ? null : id;
    }

    /** "[12, 34]" 或 "12,34" 里的 id */
    static List<String> ids(String list) {
        List<String> ids = new ArrayList<String>();
        for (String id : list.replace("[", "").replace("]", "").split(",")) {
            id = id.trim();
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static String groupName(Store store, String groupId) {
        return str(store.find("project_groups", "project_group_id", groupId), "name");
    }

    private static String ext(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** 新建的在前 (插入时间, 再按 id) */
    private static void newestFirst(List<JsonObject> rows, String idKey) {
        rows.sort((a, b) -> {
            int c = Long.compare(Long.parseLong(str(b, "insert_time")), Long.parseLong(str(a, "insert_time")));
            return c != 0 ? c : Integer.compare(Integer.parseInt(str(b, idKey)), Integer.parseInt(str(a, idKey)));
        });
    }

    private static List<JsonObject> page(List<JsonObject> rows, int pageIndex, int pageSize) {
        int from = Math.min(rows.size(), (pageIndex - 1) * pageSize);
        return rows.subList(from, Math.min(rows.size(), from + pageSize));
    }

    private static JsonObject pageMsg(String key, JsonArray rows, int total, int pageIndex, int pageSize) {
        JsonObject msg = new JsonObject();
        msg.add(key, rows);
        msg.addProperty("totalRecorder", total);
        msg.addProperty("totalPage", (total + pageSize - 1) / pageSize);
        msg.addProperty("curPage", pageIndex);
        return msg;
    }
}
