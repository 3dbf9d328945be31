/*
 * Hooks that HttpRequest calls before and after a request, the second one receiving the response.
 */
package com.dorteto.adv.library.common.http;

public interface RequestCallback {


    /**
     * request before
     */
    public void requestBefore();

    /**
     * request after
     */
    public void requestAfter(HttpResponse2 response);
}
