/*
 * Declares kd.bos.zip.model as an SDK module via the @SdkModule annotation.
 */
package kd.bos.zip.model;

import kd.sdk.annotation.SdkModule;
import kd.sdk.module.Module;

@SdkModule(name = "kd.bos.zip.model",desc = "Zip文件数据模型处理工具")
public class ModelModule implements Module {
}
