/*
 * Receives the result of a web service call as either a success or a failure object.
 */
package com.telsafen.fbvideodownloader;

public interface FBWebServiceCallBack {

    void onSuccess(Object object);

    void onFailer(Object object);

}
