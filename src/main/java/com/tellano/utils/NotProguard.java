package com.tellano.utils;

/**
 * 用于防止代码被混淆并剔除
 */
public interface NotProguard {

}
