/*
 * Holds one question's grade, score and text fields as strings, plus photo and movie path lists
 * and attached items.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PatrolSafeQuestionBean implements Serializable {

    public String basic_score;
    public String grade;
    public String speciaty;
    public String theme_name;
    public String deduct_score;
    public String kind;
    public String patrol_type_name;
    public String content;
    public String patrol_third_theme_id;

    public List<String> photoPaths = new ArrayList<>();
    public List<String> moviePaths = new ArrayList<>();
    /**
     * Holds PatrolItemListBean's item type, not PatrolCheckItemListBean's. It starts null, while
     * the two path lists start empty.
     */
    public List<PatrolItemListBean.PatrolItemBean> patrolItemBeanList;

}
