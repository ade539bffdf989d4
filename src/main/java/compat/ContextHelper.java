/*
 * Wraps the Context.registerReceiver overload that takes a permission, a handler and flags, the
 * form added in API 26.
 */
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

public final class ContextHelper {
    public static class Api26 {
        public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, String permission,
                Handler handler, int flags) {
            return context.registerReceiver(receiver, filter, permission, handler, flags);
        }
    }

    /**
     * Adds nothing of its own; Api33.registerReceiver resolves to the static method inherited from
     * Api26.
     */
    public static final class Api33 extends Api26 {
    }
}
