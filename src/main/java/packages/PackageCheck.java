/*
 * Answers whether the app runs as an instant app through the context's PackageManager; the static
 * factory of is the only way to build one.
 */
package packages;

import android.content.Context;

public final class PackageCheck {
    private final Context context;

    private PackageCheck(Context context) {
        this.context = context;
    }

    public static PackageCheck of(Context context) {
        return new PackageCheck(context);
    }

    /* Instant apps are restricted. */
    public boolean isRestricted() {
        return context.getPackageManager().isInstantApp();
    }
}
