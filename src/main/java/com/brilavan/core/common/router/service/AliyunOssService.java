package com.brilavan.core.common.router.service;

import com.brilavan.core.common.router.listener.AliyunOssUploadCallBack;

/**
 * Uploads to OSS: a string, or a file whose result goes to the callback.
 */
public interface AliyunOssService {
    void aliyunOss_upload(String data);

    String getRemoteUrl(String fileName, String url);

    void setAliyunOssUploadCallBack(AliyunOssUploadCallBack callBack);

    void upLoadFile(String srcFile, String dstPath);
}
