/*
 * Holds one page of units for inspection viewing, with totals. totalPage is an int while
 * totalRecorder and curPage are strings, even though the sample quotes all three.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

/**
 * Func: 巡检查看 单位保存
 */

public class CompanyBean implements Serializable{
  /*  {
        "units":[
        {
            "unit_id":"2c036a7ab7c0415384b3bf58f39c4a64",
                "unit_type_id":"2",
                "name":"aaaa",
                "unit_type_name":"敏捷部府"
        },
        {
            "unit_id":"48aa8a10983d410eb786ec1d5c615b6e",
                "unit_type_id":"2",
                "name":"阿达萨达",
                "unit_type_name":"敏捷部府"
        }
        ],
        "totalRecorder":"2090",
            "totalPage":"209",
            "curPage":"1"
    }*/

    public List<UnitBean> units;
    public String totalRecorder;
    public int totalPage;
    public String curPage;

    /**
     * A non-static inner class, so every UnitBean keeps a reference to its enclosing CompanyBean;
     * serializing a unit therefore serializes the whole CompanyBean too.
     */
    public class UnitBean implements Serializable{
        public String unit_id;
        public String unit_type_id;
        public String name;
        public String unit_type_name;
    }
}
