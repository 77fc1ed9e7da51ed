package com.tellano.manager;

/**
 * Tracking entry of the platform.
 */
public interface TrackManager {
}
