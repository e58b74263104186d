/*
 * Receives NewsListTask's news text, or "" when no reply arrived.
 */
package com.allmodulelib.callbacks;

public interface NewsCallback {
    void onNewsResponse(String news);
}
