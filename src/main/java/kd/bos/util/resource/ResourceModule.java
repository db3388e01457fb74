/*
 * Declares kd.bos.util.resource as an SDK module via the @SdkModule annotation.
 */
package kd.bos.util.resource;

import kd.sdk.annotation.SdkModule;
import kd.sdk.module.Module;

@SdkModule(name = "kd.bos.util.resource", desc = "多语言资源工具")
public class ResourceModule implements Module {
}
