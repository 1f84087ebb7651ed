/*
 * Extends EaseUser with a picture String. The constructor only hands the username to the
 * superclass, so pic stays null until set.
 */
package com.fendevel.css.bean;

import com.easemob.easeui.domain.EaseUser;

public class OtherEMUser extends EaseUser {
    private String pic;

    public OtherEMUser(String username) {
        super(username);
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
