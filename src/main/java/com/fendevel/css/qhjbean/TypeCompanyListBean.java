/*
 * Holds unit types, each with its own units, and both levels carry an isCheck flag that starts
 * false. Nothing ties a type's flag to its units' flags, so callers must keep them in step.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class TypeCompanyListBean implements Serializable {

    public List<UnitTypeBean> unitTypes;

    public static class UnitTypeBean implements Serializable{

        public String unit_type_id;
        public String unit_type_name;
        public boolean isCheck;
        public List<UnitBean> units;

        public static class UnitBean implements Serializable{

            public String unit_id;
            public String name;
            public boolean isCheck;

        }
    }
}
