package com.fendevel.css.ui.dailymanager.stackblur;

/**
 * 图片模糊（Stack Blur）管理类。
 * 代码里只有 ProjectFragmentMap 声明了一个这种类型的字段，没有创建实例也没有调用任何方法，所以这里没有成员。
 */
public class StackBlurManager {
}
