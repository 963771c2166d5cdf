package com.brilavan.core.common.router.listener;

/**
 * Told of each file upload: the destination path the caller gave, and whether it succeeded.
 */
public interface AliyunOssUploadCallBack {
    void uploadResult(String dstPath, boolean success);
}
