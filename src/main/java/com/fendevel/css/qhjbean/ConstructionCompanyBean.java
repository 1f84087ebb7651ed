/*
 * Holds a list of units, each carrying only an id and a display name.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class ConstructionCompanyBean implements Serializable{
 /*   {
        "units":[
        {
            "unit_id":"60f3a9093b214dbdb85fb35ef7f2a05c",
                "name":""
        },
        {
            "unit_id":"90101116f02911e680a1782bcb1864b6",
                "name":""
        }
        ]
    }*/

    public List<UnitBean> units;

    /**
     * The sample gives empty names, so callers cannot count on name being filled.
     */
    public static class UnitBean implements Serializable{
        public String unit_id;
        public String name;
    }
}
