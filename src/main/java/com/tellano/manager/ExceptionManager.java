package com.tellano.manager;

/**
 * Exception reporting entry of the platform.
 */
public interface ExceptionManager {
}
