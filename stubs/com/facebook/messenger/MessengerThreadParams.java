// Stand-in for the Facebook Messenger SDK's MessengerThreadParams: marks that Messenger opened the
// screen to pick content for one of its threads.
package com.facebook.messenger;

public class MessengerThreadParams {
}
