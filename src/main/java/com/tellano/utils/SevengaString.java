/*
 * Holds user-facing message texts as public static fields, grouped by validation, registration,
 * upgrade, loading and network errors. None of the fields has an initializer, so each reads null
 * until code assigns it. VerifyUtil returns several of them as its error results.
 */
package com.tellano.utils;

/**
 * 字符串集中管理类
 * 
 */
public class SevengaString implements NotProguard {

	// 用户验证相关
	// 用户名
	public static String username_blank;
	public static String username_hint;
	public static String username_format_incorrect;

	// 密码
	public static String password_blank;
	public static String password_hint;
	public static String password_format_incorrect;
	public static String password_confirm_incorrect;

	// 手机号
	public static String tp_number_already_bind;

	// 显示名称
	public static String displayname_blank;
	public static String displayname_format_incorrect;

	// 邮箱
	public static String email_blank;
	public static String email_hint;
	public static String email_format_incorrect;
	public static String email__inconsistent;

	// 注册相关
	public static String please_accept_agreement;
	public static String bound_account_already;
	public static String bound_email_already;

	// 升级相关
	public static String upgrade_success;
	public static String alreay_upgrade;

	// 加载进度相关
	public static String network_loading_loading;
	public static String network_loading_login;
	public static String network_loading_pay;

	// 网络错误
	public static String network_login_password_incorrect;
	public static String network_email_not_exists;
	public static String network_email_has_been_bound;
	public static String network_register_username_exists;
	public static String network_timed_out;
	public static String network_not_available;
	public static String network_invalid_relogin;
	public static String network_unknown_error;
	public static String client_error;
	public static String client_request_appid_error;
	public static String request_parameter_error;
	
}
