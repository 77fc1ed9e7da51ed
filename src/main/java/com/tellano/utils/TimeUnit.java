/*
 * Durations in milliseconds, built by multiplication: MINUTE is 60000, HOUR 3600000, DAY 86400000.
 */
package com.tellano.utils;

/**
 * 时间单位，以毫秒计
 */
public interface TimeUnit {
	
	public static final long SECOND = 1000L;

	public static final long MINUTE = SECOND * 60;

	public static final long HOUR = MINUTE * 60;

	public static final long DAY = HOUR * 24;

}
