// Part of the stand-in for the app's REST backend (see StubServer).
package com.fendevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * 内存数据: seed.json 里的每个表 (units, user_types, users, friends, project_groups, extra_tasks, ...)
 * 是一个 JsonArray, 每行一个 JsonObject; id 用数字, 时间用 unix 秒的字符串。
 * 所有方法对 this 同步; StubServer 处理请求时也持有这把锁。
 */
public class Store {

    private final JsonObject tables;

    private Store(JsonObject tables) {
        this.tables = tables;
    }

    /** seed.json, 再按文件名顺序并入同目录下其他 *.json (各部分的数据), 同名表的行接在后面 */
    public static Store load(Path seed) throws IOException {
        Store store = new Store(read(seed));
        List<Path> parts = new ArrayList<Path>();
        try (java.util.stream.Stream<Path> files = Files.list(seed.getParent())) {
            files.filter(f -> f.toString().endsWith(".json") && !f.equals(seed)).sorted().forEach(parts::add);
        }
        for (Path part : parts) {
            for (java.util.Map.Entry<String, JsonElement> t : read(part).entrySet()) {
                store.table(t.getKey()).addAll(t.getValue().getAsJsonArray());
            }
        }
        return store;
    }

    private static JsonObject read(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** 表, 不存在时新建一个空表 */
    public synchronized JsonArray table(String name) {
        if (!tables.has(name)) {
            tables.add(name, new JsonArray());
        }
        return tables.getAsJsonArray(name);
    }

    public synchronized List<JsonObject> all(String table) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : table(table)) {
            rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    /** key 的值 (按字符串比较) 等于 value 的所有行 */
    public synchronized List<JsonObject> findAll(String table, String key, Object value) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : all(table)) {
            if (str(row, key).equals(String.valueOf(value))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** key 的值等于 value 的第一行, 没有时为 null */
    public synchronized JsonObject find(String table, String key, Object value) {
        List<JsonObject> rows = findAll(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** 表中 idKey 的最大值加一 */
    public synchronized int nextId(String table, String idKey) {
        int max = 0;
        for (JsonObject row : all(table)) {
            try {
                max = Math.max(max, Integer.parseInt(str(row, idKey)));
            } catch (NumberFormatException e) {
                // 非数字的 id 不参与
            }
        }
        return max + 1;
    }

    /** 给 row 分配新的 idKey 并加入表 */
    public synchronized JsonObject insert(String table, String idKey, JsonObject row) {
        row.addProperty(idKey, nextId(table, idKey));
        table(table).add(row);
        return row;
    }

    public synchronized boolean remove(String table, JsonObject row) {
        return table(table).remove(row);
    }

    public JsonObject user(Object userId) {
        return find("users", "user_id", userId);
    }

    public JsonObject unit(Object unitId) {
        return find("units", "unit_id", unitId);
    }

    public JsonObject userType(Object userTypeId) {
        return find("user_types", "user_type_id", userTypeId);
    }

    /** 用户的完整资料 (不含密码), 加上单位名称、单位类型和职务 */
    public synchronized JsonObject userView(JsonObject user) {
        JsonObject view = user.deepCopy();
        view.remove("password");
        JsonObject unit = unit(str(user, "unit_id"));
        if (unit != null) {
            view.addProperty("unit_name", str(unit, "name"));
            view.add("unit_type", unit.get("unit_type_id"));
            view.addProperty("unit_type_name", str(unit, "unit_type_name"));
        }
        JsonObject type = userType(str(user, "user_type_id"));
        if (type != null) {
            view.addProperty("title", str(type, "name"));
            view.add("level", type.get("level"));
        }
        if (!view.has("tags")) {
            view.add("tags", new JsonArray());
        }
        return view;
    }

    /** 列表里用的简要资料: user_id, name, title, user_pic, loginid, unit_id, unit_name */
    public synchronized JsonObject userBrief(JsonObject user) {
        JsonObject full = userView(user);
        JsonObject brief = new JsonObject();
        for (String key : new String[]{"user_id", "name", "title", "user_pic", "loginid", "unit_id", "unit_name"}) {
            if (full.has(key)) {
                brief.add(key, full.get(key));
            }
        }
        return brief;
    }

    /** 字段的字符串值, 缺少或为 null 时为 "" */
    public static String str(JsonObject row, String key) {
        if (row == null) {
            return "";
        }
        JsonElement e = row.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** 数组里是否有值等于 value 的元素 (按字符串比较) */
    public static boolean contains(JsonArray array, Object value) {
        if (array != null) {
            for (JsonElement e : array) {
                if (e.isJsonPrimitive() && e.getAsString().equals(String.valueOf(value))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 当前时间, unix 秒 */
    public static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
