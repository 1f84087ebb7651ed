/*
 * Public-field holder for a list of Depart entries, each with a kind, a kind name and a count.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class DeptKindResult implements Serializable{
	public  List<Depart> kindCollect;
	public class Depart implements Serializable{
		public  String Kind;
		public  String KindName;
		public  int  count;
	}
}
