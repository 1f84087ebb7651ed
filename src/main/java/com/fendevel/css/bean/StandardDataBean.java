/*
 * Describes a two-level catalogue: the outer list holds CatalogueBean entries, each of which may
 * list ChildeBean entries under childe. ChildeBean has the same fields but no further list, so
 * nesting stops at two levels, and only the nested classes are Serializable.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class StandardDataBean {

	public List<CatalogueBean> catalogue;

	public static class CatalogueBean implements Serializable {
		/**
		 * 目录id
		 */
		public String id;
		/**
		 * 父id
		 */
		public String parent;
		/**
		 * 名称
		 */
		public String name;
		public String system;
		public String grade;
		public String level;
		public String mime;
		/**
		 * 子集
		 */
		public List<ChildeBean> childe;

		public static class ChildeBean implements Serializable {
			public String id;
			public String parent;
			public String name;
			public String system;
			public String grade;
			public String level;
			public String mime;
		}
	}
}
