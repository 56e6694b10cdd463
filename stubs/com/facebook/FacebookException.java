/* Stand-in for Facebook's FacebookException (Facebook Login can't run here). */
package com.facebook;

public class FacebookException extends RuntimeException {
}
