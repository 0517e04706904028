/*
 * ModuleSelector that reports the version passed to its constructor as the local version for any
 * context and string. selectModuleVersion returns 0 whatever its arguments.
 */
package app.dynamite;

import android.content.Context;

public final class FixedModuleSelector implements ModuleSelector {
    public final int version;

    public FixedModuleSelector(int version) {
        this.version = version;
    }

    @Override // app.dynamite.ModuleSelector
    public final int getLocalVersion(Context context, String str) {
        return this.version;
    }

    @Override // app.dynamite.ModuleSelector
    public final int selectModuleVersion(Context context, String str, boolean flag) {
        return 0;
    }
}
