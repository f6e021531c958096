package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.components.q;
import com.google.firebase.components.w;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Reports which kinds of heartbeat are due for a tag. Storage is reached through a provider and
 * created only when first needed.
 */
public class d_2 implements f_2 {
    private com.google.firebase.n.b_2<g_2> a;
    /**
     * Gives the worker thread a fixed name so it can be picked out among the app's threads.
     */
    private static final ThreadFactory b = runnable -> new Thread(runnable, "heartbeat-information-executor");

    d_2(Context context, Set<e_2> set) {
        // The pool has no core threads and at most one worker, so tasks run one at a time. The
        // worker exits after 30 idle seconds, and the unbounded queue holds later tasks.
        this(new w(() -> g_2.a(context)), set,
                new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue(), b));
    }

    /**
     * Registers this class as the f_2 implementation, with Context and the set of e_2 as its
     * declared inputs.
     */
    public static com.google.firebase.components.d_2<f_2> b() {
        com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(f_2.class);
        builder.b(q.i(Context.class));
        builder.b(q.j(e_2.class));
        builder.e(container -> new d_2(container.a(Context.class), container.c(e_2.class)));
        return builder.c();
    }

    @Override
    public f_2.a_2 a(String str) {
        // Both checks take the same timestamp so they agree on the current time.
        long currentTimeMillis = System.currentTimeMillis();
        boolean shouldSendSdkHeartBeat = this.a.get().d(str, currentTimeMillis);
        boolean shouldSendGlobalHeartBeat = this.a.get().c(currentTimeMillis);
        // COMBINED is returned only when both are due. Otherwise at most one of GLOBAL or SDK
        // applies.
        if (shouldSendSdkHeartBeat && shouldSendGlobalHeartBeat) {
            return f_2.a_2.COMBINED;
        }
        if (shouldSendGlobalHeartBeat) {
            return f_2.a_2.GLOBAL;
        }
        if (shouldSendSdkHeartBeat) {
            return f_2.a_2.SDK;
        }
        return f_2.a_2.NONE;
    }

    d_2(com.google.firebase.n.b_2<g_2> storageProvider, Set<e_2> set, Executor executor) {
        this.a = storageProvider;
    }
}
