/*
 * Implements AliyunOssService, marked @ServiceImpl, by passing every call unchanged to the shared
 * AliyunOssAgent singleton, so all callers share one callback and one generated file name.
 */
package com.brilavan.aliyunoss;

import com.razerdp.annotations.modules.ServiceImpl;
import com.brilavan.core.common.router.listener.AliyunOssUploadCallBack;
import com.brilavan.core.common.router.service.AliyunOssService;

@ServiceImpl
public class AliyunOssImpl implements AliyunOssService {
    /**
     * Holds no state; all state lives in the agent.
     */
    public AliyunOssImpl() {

    }

    @Override
    public void aliyunOss_upload(String data) {
        AliyunOssAgent.getInstance().aliyunOss_upload(data);
    }

    @Override
    public String getRemoteUrl(String fileName, String url) {
        return AliyunOssAgent.getInstance().getRemoteUrl(fileName, url);
    }

    @Override
    public void setAliyunOssUploadCallBack(AliyunOssUploadCallBack callBack) {
        AliyunOssAgent.getInstance().setAliyunOssUploadCallBack(callBack);
    }

    @Override
    public void upLoadFile(String srcFile, String dstPath) {
        // Maps to the agent's two-argument file upload, which also handles empty srcFile and
        // dstPath.
        AliyunOssAgent.getInstance().aliyunOss_upload(srcFile, dstPath);
    }
}
