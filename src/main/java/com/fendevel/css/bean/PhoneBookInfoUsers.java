package com.fendevel.css.bean;

/**
 * 通讯录中的一个用户，PhoneBookInfoMsg 的列表元素。目前没有代码读取它的字段。
 */
public class PhoneBookInfoUsers {
}
