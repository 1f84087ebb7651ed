/*
 * Holds a list of company entries in public fields. Every value, including the ids, status and
 * type, is kept as a String, so callers must parse any of them before comparing them as numbers.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class RelatedPartyCompanyInfo implements Serializable {
    public List<CompanyBean> units;

    public static class CompanyBean implements Serializable  {
        public String end_time;//"1456678233",
        public String name;
        public String project_group_unit_id;//167,
        public String start_time;//"1456678233",
        public String status;//"1",
        public String type;//"999",
        public String unit_id;//141,
        public String unit_type_name;//政府监管机构
    }
}
