/*
 * Stand-in for the Play store's review info (see ResultManager).
 */
package review;

public class ResultInfo {
}
