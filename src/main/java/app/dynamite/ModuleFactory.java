/*
 * One-method interface that builds a ModuleLoaderHandle from a context, a string and a
 * ModuleSelector.
 */
package app.dynamite;

import loader.ModuleLoaderHandle;

import android.content.Context;

public interface ModuleFactory {
    ModuleLoaderHandle createLoader(Context context, String str, ModuleSelector moduleSelector);
}
