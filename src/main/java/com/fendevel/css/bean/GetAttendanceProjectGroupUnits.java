/*
 * Public-field holder for a list of Unit entries, each holding name, unit_id and is_apply as
 * Strings.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class GetAttendanceProjectGroupUnits implements Serializable {

    public List<Unit> units;

    public class Unit implements Serializable {

        public String name;
        public String unit_id;
        public String is_apply;
    }
}
