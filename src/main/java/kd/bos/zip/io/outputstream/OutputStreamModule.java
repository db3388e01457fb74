/*
 * Declares kd.bos.zip.io.outputstream as an SDK module through its @SdkModule annotation.
 */
package kd.bos.zip.io.outputstream;

import kd.sdk.annotation.SdkModule;
import kd.sdk.module.Module;

@SdkModule(name = "kd.bos.zip.io.outputstream",desc = "Zip文件输出流处理工具")
public class OutputStreamModule implements Module {
}
