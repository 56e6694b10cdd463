/* Stand-in for AppLovin MAX's reward (can't run here): handed to onUserRewarded, nothing is read from it. */
package com.applovin.mediation;

public class MaxReward {
}
