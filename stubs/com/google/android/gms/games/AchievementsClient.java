/* Stand-in for Play Games' achievements client (the services can't run here); no member is called. */
package com.google.android.gms.games;

public class AchievementsClient {
}
