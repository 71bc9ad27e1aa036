// Stand-in for the vendor's private Volley fork: the factory of started request queues.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.RequestQueueConfig;

public class Volley {

    /** The queue keeps no disk cache, so the context is not used. */
    public static RequestQueue newRequestQueue(Context context, RequestQueueConfig config) {
        return new RequestQueue(config);
    }
}
