/*
 * Holds a list of User entries. User is static, so it can be created on its own, and its isSelect
 * field starts as false.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class CameraShareUserResult implements Serializable
{
	public List<User> users;

	public static class User implements Serializable
	{
		public String user_id;
		public String name;
		public String title;
		public String user_pic;
		public boolean isSelect;
	}
}
