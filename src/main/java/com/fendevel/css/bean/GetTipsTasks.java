/*
 * Public-field holder for a list of Task entries, each with count and expected_time as Strings.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class GetTipsTasks implements Serializable {

    public List<Task> tasks;



    public class Task implements Serializable{

        public String count;
        public String expected_time;
    }
}
