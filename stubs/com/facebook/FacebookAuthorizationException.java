// Stand-in for the Facebook SDK's FacebookAuthorizationException (a refused permission).
package com.facebook;

/**
 * Only a no-argument constructor here, unlike the SDK's.
 */
public class FacebookAuthorizationException extends FacebookException {
}
