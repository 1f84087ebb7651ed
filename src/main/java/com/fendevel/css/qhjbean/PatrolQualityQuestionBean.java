/*
 * Holds one question's descriptive fields as strings, an int score and two lists of paths.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PatrolQualityQuestionBean implements Serializable {

    public String patrol_type_name;
    public String kind;
    public String grade;
    public String score;
    public String item_name;
    public String theme_name;
    public String speciaty;
    public String content;
    public String patrol_third_item_id;
    public String patrol_third_theme_id;
    /**
     * currentScore is an int defaulting to 0 while score is a string, so comparing them needs a
     * parse.
     */
    public int   currentScore;
    /**
     * Both path lists start as empty ArrayLists, so adding to them needs no null check unless a
     * caller replaces them.
     */
    public List<String> photoPaths = new ArrayList<>();
    public List<String> moviePaths = new ArrayList<>();
}
