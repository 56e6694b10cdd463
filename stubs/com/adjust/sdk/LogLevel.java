/*
 * Stand-in for Adjust's log level (see Adjust).
 */
package com.adjust.sdk;

public enum LogLevel {
    WARN
}
