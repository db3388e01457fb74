/*
 * Registers the kd.bos.util package as an SDK module via @SdkModule.
 */
package kd.bos.util;

import kd.sdk.annotation.SdkModule;
import kd.sdk.module.Module;

@SdkModule(name = "kd.bos.util",desc = "多用途实用性工具")
public class UtilsModule implements Module {
}
