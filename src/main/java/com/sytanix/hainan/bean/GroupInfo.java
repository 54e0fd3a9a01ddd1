package com.sytanix.hainan.bean;

/**
 * 单位信息
 */
public class GroupInfo {
}
