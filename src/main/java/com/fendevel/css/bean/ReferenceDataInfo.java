/*
 * Holds the reference list read from a response's msg. Each entry has an ID, a name and a download
 * URL, exposed through getters only.
 */
package com.fendevel.css.bean;

import java.util.List;

/**
 * 参考资料列表（接口返回的 msg 部分）：一级为分类，二级为文件。
 */
public class ReferenceDataInfo {

    private List<ReferencesBean> references;

    public List<ReferencesBean> getReferences() {
        return references;
    }

    public static class ReferencesBean {
        private String reference_id;
        private String name;
        /** 文件下载地址 */
        private String url;

        public String getReference_id() {
            return reference_id;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
