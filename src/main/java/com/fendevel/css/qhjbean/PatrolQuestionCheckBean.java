/*
 * Holds one checked question: theme and score fields as strings, lists of photo and movie paths,
 * and the check items attached to it.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PatrolQuestionCheckBean implements Serializable {

    public String theme_level;
    public String patrol_theme_id;
    public String kind;
    public String patrol_type_name;
    public String score;
    public String deduct_score;
    public String theme_name;
    public String content;
    /**
     * Both path lists start empty, not null.
     */
    public List<String> photoPaths = new ArrayList<>();
    public List<String> moviePaths = new ArrayList<>();
    /**
     * Holds PatrolCheckItemListBean's item type and starts null, unlike the two path lists.
     */
    public List<PatrolCheckItemListBean.PatrolItemBean> patrolItemBeanList;

}
