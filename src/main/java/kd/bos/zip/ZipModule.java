/*
 * Declares kd.bos.zip as an SDK module via the @SdkModule annotation.
 */
package kd.bos.zip;

import kd.sdk.annotation.SdkModule;
import kd.sdk.module.Module;

@SdkModule(name = "kd.bos.zip",desc = "Zip文件处理工具")
public class ZipModule implements Module {
}
