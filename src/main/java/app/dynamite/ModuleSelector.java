/*
 * Two version queries keyed by context and string; FixedModuleSelector returns fixed answers for
 * both.
 */
package app.dynamite;

import android.content.Context;

public interface ModuleSelector {
    int getLocalVersion(Context context, String str);

    int selectModuleVersion(Context context, String str, boolean flag);
}
