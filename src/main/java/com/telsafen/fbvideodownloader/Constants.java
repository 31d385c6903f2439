/*
 * Holds a shared message shown when a server response doesn't arrive.
 */
package com.telsafen.fbvideodownloader;

public interface Constants {

	String COMMON_RESPONSE_NOT_RECEIVE_MSG = "Server not Reachable. Please try again Later";

}
