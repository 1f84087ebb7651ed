/*
 * Wraps a list of units, each an id and a name; the list is null until set.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class PatrolUnitBean implements Serializable {

    public List<UnitBean> units;

    public static class UnitBean implements Serializable {
        public String unit_id;
        public String name;
    }
}
