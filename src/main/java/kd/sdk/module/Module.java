package kd.sdk.module;

/**
 * Marker interface of the classes that declare an SDK module.
 */
public interface Module {
}
