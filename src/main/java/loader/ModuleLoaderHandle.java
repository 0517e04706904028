package loader;

/**
 * What a ModuleFactory hands back for a key; its callers read nothing from it.
 */
public class ModuleLoaderHandle {
}
