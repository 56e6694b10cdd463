/*
 * Stand-in for Adjust's tracking failure report (see Adjust); tracking here never fails.
 */
package com.adjust.sdk;

public class AdjustEventFailure {
}
