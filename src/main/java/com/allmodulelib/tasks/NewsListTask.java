/*
 * Posts a GNL request under the caller's method name and passes STMSG straight to the callback.
 */
package com.allmodulelib.tasks;

import android.content.Context;

import com.allmodulelib.RequestBuilder;
import com.allmodulelib.ServerRequest;
import com.allmodulelib.callbacks.NewsCallback;

import org.json.JSONObject;

/** Loads the news text (GetNewsList); the callback gets it, or "" when the request failed. */
public class NewsListTask {

    private final Context context;
    private final NewsCallback callback;

    public NewsListTask(Context context, NewsCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void request(String methodName) {
        ServerRequest.post(context, RequestBuilder.build("GNL"), methodName, new ServerRequest.Listener() {
            @Override
            public void onReply(JSONObject reply) {
                // The status code is not checked, so a refusal's STMSG text is delivered like
                // news; optString returns "" when STMSG is absent.
                callback.onNewsResponse(reply != null ? reply.optString("STMSG") : "");
            }
        });
    }
}
