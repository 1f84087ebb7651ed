// Part of the stand-in for the app's REST backend (see StubServer).
package com.fendevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.fendevel.stubserver.StubServer.fail;
import static com.fendevel.stubserver.StubServer.ok;
import static com.fendevel.stubserver.Store.str;

/**
 * 账号相关的接口: 注册 (ChangeCompany, ChangeJob, ChangeProject, RegisterTwo), 忘记/修改密码 (ForgotPassword),
 * 签名 (AutographNet, LookAutographNet, BaseSignatureManage), 意见反馈 (FeedBack), 修改手机号 (RevisePhone),
 * 扫码登录网页 (ScanLogin)。
 * 短信服务 (SMSSDK 的后台) 也在这里: sendSmsCode 为手机号生成验证码并"发出" (打印出来), 上面三个表单提交的
 * phone_code 要和这个手机号最后发出的验证码相同。
 */
public class AccountApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(StubServer server) {
        Store store = server.store();

        // 短信服务: 发验证码 (表单): zone, phone; 验证码打印出来, 当作发到了手机上
        server.route("sendSmsCode", req -> {
            if (!"86".equals(value(req, "zone")) || !value(req, "phone").matches("1\\d{10}")) {
                return fail("10151", "手机号码格式不正确: " + value(req, "phone"));
            }
            String code = String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
            JsonObject sent = new JsonObject();
            sent.addProperty("phone", value(req, "phone"));
            sent.addProperty("code", code);
            store.table("sms_codes").add(sent);
            System.out.println("[短信] 验证码 +86 " + value(req, "phone") + ": " + code);
            return ok("发送成功");
        });

        // 单位搜索, ?key&pageIndex&pageSize → CompanyBean{units, totalRecorder, totalPage, curPage}
        server.route("findUnits", req -> {
            String key = req.param("key") == null ? "" : req.param("key").trim();
            int pageIndex = number(req.param("pageIndex"), 1);
            int pageSize = number(req.param("pageSize"), 20);
            if (pageIndex < 1 || pageSize < 1) {
                return fail("10101", "分页参数不正确");
            }
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject unit : store.all("units")) {
                if (key.isEmpty() || str(unit, "name").contains(key)) {
                    found.add(unit);
                }
            }
            JsonArray units = new JsonArray();
            for (int i = (pageIndex - 1) * pageSize; i < Math.min(found.size(), pageIndex * pageSize); i++) {
                JsonObject unit = found.get(i);
                JsonObject u = new JsonObject();
                u.add("unit_id", unit.get("unit_id"));
                u.add("unit_type_id", unit.get("unit_type_id"));
                u.addProperty("name", str(unit, "name"));
                u.addProperty("unit_type_name", str(unit, "unit_type_name"));
                units.add(u);
            }
            JsonObject msg = new JsonObject();
            msg.add("units", units);
            msg.addProperty("totalRecorder", String.valueOf(found.size()));
            msg.addProperty("totalPage", String.valueOf((found.size() + pageSize - 1) / pageSize));
            msg.addProperty("curPage", String.valueOf(pageIndex));
            return ok(msg);
        });

        // 单位类型下的职务, getUserTypes/{unit_type_id} → RegisterJobBean{userTypes[{user_type_id, name, level}]}
        server.route("getUserTypes", req -> {
            String unitTypeId = req.arg(0);
            if (unitTypeId == null || unitTypeId.isEmpty() || "null".equals(unitTypeId)) {
                return fail("10102", "请先选择单位");
            }
            JsonArray userTypes = new JsonArray();
            for (JsonObject type : store.findAll("user_types", "unit_type_id", unitTypeId)) {
                JsonObject t = new JsonObject();
                t.add("user_type_id", type.get("user_type_id"));
                t.addProperty("name", str(type, "name"));
                t.add("level", type.get("level"));
                userTypes.add(t);
            }
            JsonObject msg = new JsonObject();
            msg.add("userTypes", userTypes);
            return ok(msg);
        });

        // 单位参与的项目组, ?unit_id → RegisterProjectBean{projectGroupLists[{project_group_id, name}]}
        server.route("findProjectGroup", req -> {
            String unitId = req.param("unit_id");
            if (unitId == null || store.unit(unitId) == null) {
                return fail("10103", "单位不存在");
            }
            JsonArray groups = new JsonArray();
            for (JsonObject g : unitGroups(store, unitId)) {
                JsonObject p = new JsonObject();
                p.add("project_group_id", g.get("project_group_id"));
                p.addProperty("name", str(g, "name"));
                groups.add(p);
            }
            JsonObject msg = new JsonObject();
            msg.add("projectGroupLists", groups);
            return ok(msg);
        });

        // 注册 (表单): 新用户待审核 (status 0); 被驳回 (status 2) 的手机号可以重新申请, 覆盖原来的资料
        server.route("registerUser", req -> {
            String name = value(req, "name");
            String phone = value(req, "phone");
            String password = value(req, "password");
            String identityCode = value(req, "identity_code").toUpperCase(Locale.ROOT);
            String sex = value(req, "sex");
            if (name.isEmpty()) {
                return fail("10111", "姓名不能为空");
            }
            String check = checkPhoneAndCode(store, req);
            if (check != null) {
                return fail("10112", check);
            }
            if (password.isEmpty()) {
                return fail("10113", "密码不能为空");
            }
            if (!identityCode.matches("\\d{17}[\\dX]")) {
                return fail("10114", "身份证号码格式不正确");
            }
            if (!"1".equals(sex) && !"2".equals(sex)) {
                return fail("10115", "请选择性别");
            }
            JsonObject unit = store.unit(value(req, "unit_id"));
            if (unit == null) {
                return fail("10116", "单位不存在");
            }
            JsonObject type = store.userType(value(req, "user_type_id"));
            if (type == null || !str(type, "unit_type_id").equals(str(unit, "unit_type_id"))) {
                return fail("10117", "职务与单位不符");
            }
            List<JsonObject> allowed = unitGroups(store, str(unit, "unit_id"));
            JsonArray groupIds = new JsonArray();
            for (String id : value(req, "project_group_ids").split(",")) {
                id = id.trim();
                if (id.isEmpty()) {
                    continue;
                }
                boolean ok = false;
                for (JsonObject g : allowed) {
                    ok |= str(g, "project_group_id").equals(id);
                }
                if (!ok) {
                    return fail("10118", "所选项目不属于该单位");
                }
                if (!Store.contains(groupIds, id)) {
                    groupIds.add(Integer.parseInt(id));
                }
            }
            if (groupIds.size() == 0) {
                return fail("10119", "请选择项目");
            }
            JsonObject user = userByPhone(store, phone);
            if (user != null && !"2".equals(str(user, "status"))) {
                return fail("10120", "该手机号已注册");
            }
            if (user == null) {
                user = store.insert("users", "user_id", new JsonObject());
                user.addProperty("user_pic", "");
                user.add("tags", new JsonArray());
            }
            user.addProperty("loginid", phone);
            user.addProperty("phone", phone);
            user.addProperty("password", password);
            user.addProperty("name", name);
            user.addProperty("sex", sex);
            user.addProperty("identity_code", identityCode);
            user.add("unit_id", unit.get("unit_id"));
            user.add("user_type_id", type.get("user_type_id"));
            user.addProperty("status", "0");
            user.remove("reject_reason");
            user.add("project_group_ids", groupIds);
            user.addProperty("insert_time", Store.now());
            return ok("注册成功，请等待审核");
        });

        // 忘记密码/修改密码 (表单): phone, phone_code, zone, password (MD5)
        server.route("resetPassword", req -> {
            String check = checkPhoneAndCode(store, req);
            if (check != null) {
                return fail("10131", check);
            }
            String password = value(req, "password");
            if (password.isEmpty()) {
                return fail("10132", "密码不能为空");
            }
            JsonObject user = userByPhone(store, value(req, "phone"));
            if (user == null) {
                return fail("10133", "该手机号未注册");
            }
            user.addProperty("password", password);
            return ok("修改成功");
        });

        // 修改手机号 (表单): phone (新号), phone_code, zone, password (当前密码的 MD5)
        server.route("verifyNewPhone", req -> {
            String check = checkPhoneAndCode(store, req);
            if (check != null) {
                return fail("10141", check);
            }
            if (!value(req, "password").equalsIgnoreCase(str(req.user, "password"))) {
                return fail("10142", "密码错误");
            }
            String phone = value(req, "phone");
            JsonObject other = userByPhone(store, phone);
            if (other != null && other != req.user) {
                return fail("10143", "该手机号已被使用");
            }
            req.user.addProperty("phone", phone);
            req.user.addProperty("loginid", phone);
            return ok("修改成功");
        });

        // 上传签名: multipart "file" → msg{signature: 地址}
        server.route("updateUserSignature", req -> {
            StubServer.Part file = req.file("file");
            if (file == null || file.data.length == 0) {
                return fail("10151", "请先签名");
            }
            String url = server.saveFile(file.fileName, file.contentType == null ? "image/png" : file.contentType, file.data);
            req.user.addProperty("signature", url);
            JsonObject msg = new JsonObject();
            msg.addProperty("signature", url);
            return ok(msg);
        });

        // 我的签名 → msg{signature}, 没有签名时为 ""
        server.route("getUserSignature", req -> {
            JsonObject msg = new JsonObject();
            msg.addProperty("signature", str(req.user, "signature"));
            return ok(msg);
        });

        // 意见反馈: {"content"}
        server.route("addFeedback", req -> {
            String content = str(req.body(), "content").trim();
            if (content.isEmpty()) {
                return fail("10161", "请输入反馈内容");
            }
            JsonObject row = new JsonObject();
            row.addProperty("user_id", req.userId());
            row.addProperty("content", content);
            row.addProperty("insert_time", Store.now());
            store.insert("feedbacks", "feedback_id", row);
            return ok("反馈成功");
        });

        // 扫码登录网页: {"uuid", "status"}, "1" 确认 (网页拿到这个用户的 token), "2" 取消; 只能处理一次
        server.route("scanLogin", req -> {
            JsonObject body = req.body();
            String status = str(body, "status");
            JsonObject login = store.find("web_logins", "uuid", str(body, "uuid"));
            if (!"1".equals(status) && !"2".equals(status)) {
                return fail("10171", "status 不正确");
            }
            if (login == null || !"0".equals(str(login, "status"))) {
                return fail("10172", "二维码已失效");
            }
            login.addProperty("status", status);
            login.addProperty("user_id", req.userId());
            login.addProperty("scan_time", Store.now());
            if ("1".equals(status)) {
                login.addProperty("token", server.newToken(req.user));
            }
            return ok("1".equals(status) ? "登录成功" : "已取消登录");
        });
    }

    /** 单位参与的项目组: 项目组自己的单位, 或 project_group_units 里登记的参建单位 */
    static List<JsonObject> unitGroups(Store store, String unitId) {
        List<JsonObject> groups = new ArrayList<JsonObject>();
        for (JsonObject g : store.all("project_groups")) {
            String groupId = str(g, "project_group_id");
            boolean joined = str(g, "unit_id").equals(unitId);
            for (JsonObject link : store.findAll("project_group_units", "project_group_id", groupId)) {
                joined |= str(link, "unit_id").equals(unitId);
            }
            if (joined) {
                groups.add(g);
            }
        }
        return groups;
    }

    /** 手机号和验证码的检查, 通过时返回 null, 否则返回原因 */
    static String checkPhoneAndCode(Store store, StubServer.Request req) {
        if (!"86".equals(value(req, "zone"))) {
            return "只支持中国大陆手机号";
        }
        if (!value(req, "phone").matches("1\\d{10}")) {
            return "手机号码格式不正确";
        }
        List<JsonObject> sent = store.findAll("sms_codes", "phone", value(req, "phone"));
        if (sent.isEmpty() || !str(sent.get(sent.size() - 1), "code").equals(value(req, "phone_code"))) {
            return "验证码不正确";
        }
        return null;
    }

    static JsonObject userByPhone(Store store, String phone) {
        for (JsonObject user : store.all("users")) {
            if (phone.equals(str(user, "phone")) || phone.equals(str(user, "loginid"))) {
                return user;
            }
        }
        return null;
    }

    /** 参数值, 去掉首尾空白; 没有时为 "" */
    static String value(StubServer.Request req, String name) {
        String v = req.param(name);
        return v == null ? "" : v.trim();
    }

    static int number(String s, int def) {
        try {
            return s == null || s.isEmpty() ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
