/*
 * Holds one camera's settings and a list of User entries as public fields. Both nested classes are
 * inner, so each needs an enclosing CameraDetailsResult instance to be created.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class CameraDetailsResult implements Serializable {

	public CameraDetails camera;
	public List<User> users;

	public class CameraDetails implements Serializable {
		public String projectId;
		public String camera_serial;
		public int channel_id;
		public String username;
		public String port_number;
		public String network_protocol;
		public String link_address;
		public String password;
		public String comment;
		public int number;
	}

	public class User implements Serializable {
		public String user_id;
		public String name;
		public String user_pic;
	}
}
