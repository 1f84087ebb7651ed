/*
 * Wraps a single SettingBean that groups the String fields ip, port, dbname, username and password
 * with several int ids and an update time. Neither class implements Serializable or validates
 * anything; getters return exactly what the setters stored, and unset fields stay null or 0.
 */
package com.fendevel.css.bean;

public class DoorSettingBean {

    /**
     * Null until setSetting is called, so getSetting().getIp() throws NullPointerException on a
     * fresh instance.
     */
    private SettingBean setting;

    public SettingBean getSetting() {
        return setting;
    }

    public void setSetting(SettingBean setting) {
        this.setting = setting;
    }

    public static class SettingBean {

        /**
         * Kept as a String, not an int, so any text is accepted, including non-numeric or empty
         * strings; parsing, if needed, happens in the caller.
         */
        private String port;
        private String username;
        private int update_time;
        /**
         * Declared as Object, so it may hold a number, a String or null depending on what was set;
         * callers must check the runtime type before casting.
         */
        private Object manager_id;
        private String dbname;
        private int user_id;
        private int project_group_id;
        private String password;
        private int kq_setting_id;
        private String ip;

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public int getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(int update_time) {
            this.update_time = update_time;
        }

        public Object getManager_id() {
            return manager_id;
        }

        public void setManager_id(Object manager_id) {
            this.manager_id = manager_id;
        }

        public String getDbname() {
            return dbname;
        }

        public void setDbname(String dbname) {
            this.dbname = dbname;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public int getProject_group_id() {
            return project_group_id;
        }

        public void setProject_group_id(int project_group_id) {
            this.project_group_id = project_group_id;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public int getKq_setting_id() {
            return kq_setting_id;
        }

        public void setKq_setting_id(int kq_setting_id) {
            this.kq_setting_id = kq_setting_id;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }
    }
}
