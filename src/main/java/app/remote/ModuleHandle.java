package app.remote;

import android.os.IInterface;

/**
 * A module object reached over binder: a local RemoteModuleService or a RemoteModuleProxy to one
 * in another process.
 */
public interface ModuleHandle extends IInterface {
}
