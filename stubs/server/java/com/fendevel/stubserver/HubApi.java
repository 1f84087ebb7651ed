// Part of the stand-in for the app's REST backend (see StubServer).
package com.fendevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.fendevel.stubserver.StubServer.fail;
import static com.fendevel.stubserver.StubServer.ok;
import static com.fendevel.stubserver.Store.str;

/**
 * 项目中心的接口: 实时监控 (RealTimeMonitorList, MonitorPaly, AddMonitorMachine, RealTimeMonitorDetails,
 * SelectMonitorUser), 规程规范和资料标准 (ReferenceData, ReferenceDataDetail, StandardData), 参建单位和人员
 * (Relatedparty, ProjectRelatedPersonnel), 单位详情 (CompanyDeatils 和三个页签), 竞标项目 (BiddingDetails_select,
 * Enclosure), 历史评价 (HistoryEvaluationFragment1/2), 分享选人 (SharePeople)。
 * 表: cameras (user_ids 为共享给的用户, 不含创建者), references, doc_guides, unit_profiles, project_invitations,
 * competitive_units, tenders, appraisals (user_id 被评价人, appraiser_user_id 评价人)。
 * 规范、标准和招标文件行里有 code 而没有地址时, 启动时生成一页 PDF 存为上传文件, 地址写回该行。
 */
public class HubApi {

    public static void register(StubServer server) {
        Store store = server.store();
        createFiles(server, store);

        // 项目组里我创建的和共享给我的机位, ?project_group_id → MonitorCamerasResult{cameras}
        server.route("getCamerasByUserId", req -> {
            String groupId = AccountApi.value(req, "project_group_id");
            JsonArray cameras = new JsonArray();
            for (JsonObject c : store.findAll("cameras", "project_group_id", groupId)) {
                if (!canSee(c, req.userId())) {
                    continue;
                }
                JsonObject v = new JsonObject();
                v.addProperty("camera_id", str(c, "camera_id"));
                v.addProperty("number", 1 + c.getAsJsonArray("user_ids").size());
                v.addProperty("comment", str(c, "comment"));
                v.addProperty("create_user", str(c, "create_user"));
                cameras.add(v);
            }
            JsonObject msg = new JsonObject();
            msg.add("cameras", cameras);
            return ok(msg);
        });

        // 机位详情, getCameraByCameraId/{camera_id} → CameraDetailsResult{camera, users (创建者和共享的人)}
        server.route("getCameraByCameraId", req -> {
            JsonObject c = store.find("cameras", "camera_id", req.arg(0));
            if (c == null || !canSee(c, req.userId())) {
                return fail("10401", "机位不存在");
            }
            JsonObject camera = new JsonObject();
            camera.addProperty("camera_id", str(c, "camera_id"));
            camera.addProperty("projectId", str(c, "project_group_id"));
            for (String key : new String[]{"link_address", "port_number", "network_protocol", "camera_serial",
                    "comment", "username", "password"}) {
                camera.addProperty(key, str(c, key));
            }
            camera.add("channel_id", c.get("channel_id"));
            JsonArray users = new JsonArray();
            List<String> ids = new ArrayList<String>();
            ids.add(str(c, "create_user"));
            for (JsonElement e : c.getAsJsonArray("user_ids")) {
                ids.add(e.getAsString());
            }
            for (String id : ids) {
                JsonObject user = store.user(id);
                if (user != null) {
                    JsonObject u = new JsonObject();
                    u.addProperty("user_id", id);
                    u.addProperty("name", str(user, "name"));
                    u.addProperty("user_pic", str(user, "user_pic"));
                    users.add(u);
                }
            }
            camera.addProperty("number", users.size());
            JsonObject msg = new JsonObject();
            msg.add("camera", camera);
            msg.add("users", users);
            return ok(msg);
        });

        // 添加机位 (JSON); 同一项目组里序列号重复时 26001
        server.route("addCamera", req -> {
            JsonObject body = req.body();
            String groupId = str(body, "project_group_id");
            if (!isMember(req.user, groupId)) {
                return fail("10402", "不是该项目的成员");
            }
            JsonObject camera = new JsonObject();
            String check = fillCamera(store, camera, body, groupId, null);
            if (check != null) {
                return check.startsWith("26001") ? fail("26001", check.substring(6)) : fail("10403", check);
            }
            camera.addProperty("project_group_id", Integer.parseInt(groupId));
            camera.addProperty("create_user", Integer.parseInt(req.userId()));
            camera.addProperty("insert_time", Store.now());
            store.insert("cameras", "camera_id", camera);
            return ok("添加成功");
        });

        // 修改机位 (JSON, 带 camera_id), 只有创建者可以修改
        server.route("updateCamera", req -> {
            JsonObject body = req.body();
            JsonObject camera = store.find("cameras", "camera_id", str(body, "camera_id"));
            if (camera == null) {
                return fail("10401", "机位不存在");
            }
            if (!str(camera, "create_user").equals(req.userId())) {
                return fail("10404", "只有创建者可以修改机位");
            }
            String check = fillCamera(store, camera, body, str(camera, "project_group_id"), str(camera, "camera_id"));
            if (check != null) {
                return check.startsWith("26001") ? fail("26001", check.substring(6)) : fail("10403", check);
            }
            return ok("修改成功");
        });

        // 删除机位, deleteCameraByCameraId/{camera_id}, 只有创建者可以删除
        server.route("deleteCameraByCameraId", req -> {
            JsonObject camera = store.find("cameras", "camera_id", req.arg(0));
            if (camera == null) {
                return fail("10401", "机位不存在");
            }
            if (!str(camera, "create_user").equals(req.userId())) {
                return fail("10405", "只有创建者可以删除机位");
            }
            store.remove("cameras", camera);
            return ok("删除成功");
        });

        // 可以共享视频的人: 项目组里除自己外已审核的成员, getUserListForCamera/{project_group_id}
        server.route("getUserListForCamera", req -> {
            JsonArray users = new JsonArray();
            for (JsonObject user : members(store, req.arg(0))) {
                if (!str(user, "user_id").equals(req.userId())) {
                    JsonObject u = store.userBrief(user);
                    u.addProperty("user_id", str(user, "user_id"));
                    users.add(u);
                }
            }
            JsonObject msg = new JsonObject();
            msg.add("users", users);
            return ok(msg);
        });

        // 规程规范, ?system&level=1, 或 ?level=2&parent_reference_id → ReferenceDataInfo{references}
        server.route("getReferences", req -> {
            String system = AccountApi.value(req, "system");
            String level = AccountApi.value(req, "level");
            String parent = AccountApi.value(req, "parent_reference_id");
            if (!"1".equals(level) && !"2".equals(level)) {
                return fail("10411", "level 不正确");
            }
            JsonArray references = new JsonArray();
            for (JsonObject r : store.findAll("references", "level", level)) {
                if (!system.equals(str(r, "system")) || ("2".equals(level) && !parent.equals(str(r, "parent_reference_id")))) {
                    continue;
                }
                JsonObject v = new JsonObject();
                v.addProperty("reference_id", str(r, "reference_id"));
                v.addProperty("name", str(r, "name"));
                v.addProperty("url", str(r, "url"));
                references.add(v);
            }
            JsonObject msg = new JsonObject();
            msg.add("references", references);
            return ok(msg);
        });

        // 资料标准目录, getDocGuide/{system} → StandardDataBean{catalogue[{..., childe}]}
        server.route("getDocGuide", req -> {
            String system = req.arg(0) == null ? "" : req.arg(0);
            JsonArray catalogue = new JsonArray();
            for (JsonObject g : store.findAll("doc_guides", "parent", 0)) {
                if (!system.equals(str(g, "system"))) {
                    continue;
                }
                JsonObject v = guideView(g);
                JsonArray childe = new JsonArray();
                for (JsonObject c : store.findAll("doc_guides", "parent", str(g, "id"))) {
                    childe.add(guideView(c));
                }
                v.add("childe", childe);
                catalogue.add(v);
            }
            JsonObject msg = new JsonObject();
            msg.add("catalogue", catalogue);
            return ok(msg);
        });

        // 单位在项目里的人员, getusersOfProjectGroupUnit/{project_group_id}/{unit_id} → ProjectRelatedPersonInfo;
        // user_projec_status: 1 已审核, 0 未审核或被驳回
        server.route("getusersOfProjectGroupUnit", req -> {
            JsonArray users = new JsonArray();
            for (JsonObject user : store.findAll("users", "unit_id", req.arg(1) == null ? "" : req.arg(1))) {
                if (!Store.contains(user.getAsJsonArray("project_group_ids"), req.arg(0))) {
                    continue;
                }
                JsonObject u = store.userBrief(user);
                u.addProperty("user_projec_status", "1".equals(str(user, "status")) ? 1 : 0);
                List<JsonObject> received = store.findAll("appraisals", "user_id", str(user, "user_id"));
                u.addProperty("appraise_count", received.size());
                u.addProperty("appraise_score", String.valueOf(StartApi.appraiseScore(store, str(user, "user_id"))));
                users.add(u);
            }
            JsonObject msg = new JsonObject();
            msg.add("users", users);
            return ok(msg);
        });

        // 单位信息, getUnit/{unit_id} 和 companyDetals{unit_id} → ComInfo msg.unit; 没有这个单位时 msg 里没有 unit
        StubServer.Handler unitHandler = req -> {
            JsonObject msg = new JsonObject();
            JsonObject unit = store.unit(req.arg(0) == null ? "" : req.arg(0));
            if (unit != null) {
                JsonObject v = unit.deepCopy();
                JsonObject profile = store.find("unit_profiles", "unit_id", str(unit, "unit_id"));
                if (profile != null) {
                    for (String key : profile.keySet()) {
                        v.add(key, profile.get(key));
                    }
                }
                v.addProperty("p_type", str(unit, "unit_type_name"));
                v.addProperty("auditing_status", 1);
                msg.add("unit", v);
            }
            return ok(msg);
        };
        server.route("getUnit", unitHandler);
        server.route("companyDetals", unitHandler);

        // 单位参与的项目, ?unit_id&pageIndex&pageSize → OtherUnitProject msg{groups, totalPage, ...}
        server.route("getProjectGroupsOfUnit", req -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject g : AccountApi.unitGroups(store, AccountApi.value(req, "unit_id"))) {
                JsonObject v = new JsonObject();
                v.addProperty("project_group_id", str(g, "project_group_id"));
                v.addProperty("name", str(g, "name"));
                v.addProperty("area", str(g, "city_name") + str(g, "district_name"));
                v.addProperty("img1", str(g, "img1"));
                rows.add(v);
            }
            return page(req, rows, "groups");
        });

        // 单位的人员 (已审核), ?unit_id&pageIndex&pageSize → CompanyPeople msg{users, totalPage, ...}
        server.route("getUsersOfUnits", req -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject user : store.findAll("users", "unit_id", AccountApi.value(req, "unit_id"))) {
                if ("1".equals(str(user, "status"))) {
                    rows.add(store.userBrief(user));
                }
            }
            return page(req, rows, "users");
        });

        // 竞标项目详情, biddingDetails{id} (也在 ?project_invitation_id) → BidDetailsInfo msg{competitive, units, tenders}
        server.route("biddingDetails", req -> {
            String id = req.arg(0) == null || req.arg(0).isEmpty() ? AccountApi.value(req, "project_invitation_id") : req.arg(0);
            JsonObject invitation = store.find("project_invitations", "project_invitation_id", id);
            if (invitation == null) {
                return fail("10421", "竞标项目不存在");
            }
            JsonObject competitive = invitation.deepCopy();
            competitive.addProperty("groupUnitName", str(store.unit(str(invitation, "groupUnitId")), "name"));
            competitive.addProperty("cityUnitName", str(store.unit(str(invitation, "cityUnitId")), "name"));
            competitive.addProperty("projectUnitName", str(store.unit(str(invitation, "projectUnitId")), "name"));
            competitive.addProperty("user_id", Integer.parseInt(req.userId()));
            JsonArray units = new JsonArray();
            for (JsonObject c : store.findAll("competitive_units", "project_invitation_id", id)) {
                JsonObject unit = store.unit(str(c, "unit_id"));
                if ("1".equals(str(c, "status")) && unit != null) {
                    JsonObject u = new JsonObject();
                    u.add("unit_id", unit.get("unit_id"));
                    u.addProperty("name", str(unit, "name"));
                    units.add(u);
                }
            }
            JsonArray tenders = new JsonArray();
            for (JsonObject t : store.findAll("tenders", "project_invitation_id", id)) {
                JsonObject v = t.deepCopy();
                v.remove("code");
                tenders.add(v);
            }
            JsonObject msg = new JsonObject();
            msg.add("competitive", competitive);
            msg.add("units", units);
            msg.add("tenders", tenders);
            return ok(msg);
        });

        // 取消竞标 (PUT), cancelCompetitive{unit_id}/{project_invitation_id}, 两个 id 也在查询参数里; 只能取消自己单位的
        server.route("cancelCompetitive", req -> {
            String unitId = AccountApi.value(req, "unit_id");
            String id = AccountApi.value(req, "project_invitation_id");
            if (!unitId.equals(str(req.user, "unit_id"))) {
                return fail("10422", "只能取消本单位的竞标");
            }
            for (JsonObject c : store.findAll("competitive_units", "project_invitation_id", id)) {
                if (unitId.equals(str(c, "unit_id")) && "1".equals(str(c, "status"))) {
                    c.addProperty("status", "0");
                    return ok("取消成功");
                }
            }
            return fail("10423", "本单位没有参与该项目竞标");
        });

        // 收到的评价和发出的评价, ?user_id&pageIndex&pageSize → HistoryEvaluateInfo msg{appraisals, totalPage, ...};
        // appraiser_* 是列表里显示的另一方: 收到的评价为评价人, 发出的评价为被评价人
        server.route("getAppraisalsOfUser", req -> appraisals(store, req, "user_id", "appraiser_user_id"));
        server.route("getAppraisalsOfUserGive", req -> appraisals(store, req, "appraiser_user_id", "user_id"));
    }

    private static JsonObject appraisals(Store store, StubServer.Request req, String mineKey, String otherKey) {
        String userId = AccountApi.value(req, "user_id");
        if (store.user(userId) == null) {
            return fail("10431", "用户不存在");
        }
        List<JsonObject> found = store.findAll("appraisals", mineKey, userId);
        found.sort(Comparator.comparingLong((JsonObject a) -> Long.parseLong(str(a, "appraise_time"))).reversed());
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject a : found) {
            JsonObject otherUser = store.user(str(a, otherKey));
            if (otherUser == null) {
                continue;
            }
            JsonObject other = store.userView(otherUser);
            JsonObject v = new JsonObject();
            v.add("appraise_star", a.get("appraise_star"));
            v.addProperty("appraise_content", str(a, "appraise_content"));
            v.addProperty("appraise_time", Long.parseLong(str(a, "appraise_time")));
            v.add("appraiser_user_id", other.get("user_id"));
            v.addProperty("appraiser_name", str(other, "name"));
            v.addProperty("appraiser_title", str(other, "title"));
            v.add("appraiser_unit_id", other.get("unit_id"));
            v.addProperty("appraiser_unit_name", str(other, "unit_name"));
            v.addProperty("project_group_name", str(store.find("project_groups", "project_group_id", str(a, "project_group_id")), "name"));
            rows.add(v);
        }
        return page(req, rows, "appraisals");
    }

    /** 分页: ?pageIndex&pageSize (默认 1 和 20) → msg{key: 这一页, totalRecorder, curPage, totalPage} */
    private static JsonObject page(StubServer.Request req, List<JsonObject> rows, String key) {
        int pageIndex = AccountApi.number(req.param("pageIndex"), 1);
        int pageSize = AccountApi.number(req.param("pageSize"), 20);
        if (pageIndex < 1 || pageSize < 1) {
            return fail("10101", "分页参数不正确");
        }
        JsonArray list = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(rows.size(), pageIndex * pageSize); i++) {
            list.add(rows.get(i));
        }
        JsonObject msg = new JsonObject();
        msg.add(key, list);
        msg.addProperty("totalRecorder", rows.size());
        msg.addProperty("curPage", pageIndex);
        msg.addProperty("totalPage", (rows.size() + pageSize - 1) / pageSize);
        return ok(msg);
    }

    /**
     * 检查机位字段并写入 camera (添加时 selfId 为 null); 通过时返回 null, 否则返回原因, 序列号重复时以 "26001:" 开头
     */
    private static String fillCamera(Store store, JsonObject camera, JsonObject body, String groupId, String selfId) {
        String[][] required = {{"link_address", "连接地址"}, {"port_number", "端口号"}, {"channel_id", "通道号"},
                {"camera_serial", "序列号"}, {"comment", "备注"}, {"username", "用户名"}, {"password", "密码"}};
        for (String[] r : required) {
            if (str(body, r[0]).trim().isEmpty()) {
                return r[1] + "不能为空";
            }
        }
        if (!str(body, "port_number").matches("\\d{1,5}") || !str(body, "channel_id").matches("\\d{1,4}")) {
            return "端口号或通道号格式不正确";
        }
        JsonArray userIds = new JsonArray();
        JsonArray ids = body.has("userIds") ? body.getAsJsonArray("userIds") : new JsonArray();
        for (JsonElement e : ids) {
            JsonObject user = store.user(e.getAsString());
            if (user == null || !isMember(user, groupId)) {
                return "共享的用户不是该项目的成员";
            }
            if (!Store.contains(userIds, e.getAsString())) {
                userIds.add(e.getAsInt());
            }
        }
        String serial = str(body, "camera_serial").trim();
        for (JsonObject other : store.findAll("cameras", "project_group_id", groupId)) {
            if (serial.equals(str(other, "camera_serial")) && !str(other, "camera_id").equals(selfId)) {
                return "26001:该设备已添加，请勿重复添加";
            }
        }
        for (String key : new String[]{"link_address", "port_number", "camera_serial", "comment", "username", "password"}) {
            camera.addProperty(key, str(body, key).trim());
        }
        camera.addProperty("channel_id", Integer.parseInt(str(body, "channel_id")));
        camera.addProperty("network_protocol", str(body, "network_protocol"));
        camera.add("user_ids", userIds);
        return null;
    }

    /** 机位是我创建的或共享给我的 */
    private static boolean canSee(JsonObject camera, String userId) {
        return str(camera, "create_user").equals(userId) || Store.contains(camera.getAsJsonArray("user_ids"), userId);
    }

    private static boolean isMember(JsonObject user, String groupId) {
        return Store.contains(user.getAsJsonArray("project_group_ids"), groupId);
    }

    /** 项目组里已审核的成员 */
    private static List<JsonObject> members(Store store, String groupId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject user : store.all("users")) {
            if ("1".equals(str(user, "status")) && isMember(user, groupId)) {
                list.add(user);
            }
        }
        return list;
    }

    private static JsonObject guideView(JsonObject g) {
        JsonObject v = new JsonObject();
        for (String key : new String[]{"id", "parent", "name", "system", "grade", "level", "mime"}) {
            v.addProperty(key, str(g, key));
        }
        return v;
    }

    /** 有 code 而没有地址的规范、标准和招标文件: 生成一页 PDF 保存, 地址写回 */
    private static void createFiles(StubServer server, Store store) {
        String[][] tables = {{"references", "url"}, {"doc_guides", "mime"}, {"tenders", "mime"}};
        for (String[] t : tables) {
            for (JsonObject row : store.all(t[0])) {
                if (!str(row, "code").isEmpty() && str(row, t[1]).isEmpty()) {
                    byte[] pdf = pdf(str(row, "name"), str(row, "code"));
                    row.addProperty(t[1], server.saveFile(str(row, "code") + ".pdf", "application/pdf", pdf));
                }
            }
        }
    }

    /** 一页的 PDF: 页面上是编号 (ASCII), 文档标题是名称 */
    static byte[] pdf(String title, String code) {
        StringBuilder hex = new StringBuilder("FEFF");
        for (byte b : title.getBytes(StandardCharsets.UTF_16BE)) {
            hex.append(String.format("%02X", b));
        }
        String text = "BT /F1 24 Tf 72 760 Td (" + code.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Title <" + hex + "> >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R /Info 6 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}
