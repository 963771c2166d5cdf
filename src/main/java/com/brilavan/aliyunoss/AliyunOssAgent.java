/*
 * Uploads either a string or a local file to an OSS bucket using short-lived STS credentials. A
 * string is first written to a seconds-named file in the app's files directory, while a file
 * upload uses the path it is given. In both cases aliyunOss_getToken fetches a compressed,
 * AES-encrypted JSON token, aliyunOss_init builds an OSSClient from it, and uploadFilesToAliyunOss
 * puts the object under game/<appid>/<androidid>/ and reports to the callback. The mFileName field
 * carries a generated name from the entry methods to aliyunOss_getToken, which hands it on to the
 * upload step, so it must be set before the token fetch starts.
 */
package com.brilavan.aliyunoss;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brilavan.core.common.net.HttpClientManager;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.router.listener.AliyunOssUploadCallBack;
import com.brilavan.core.common.task.TaskManager;
import com.brilavan.core.common.utils.AESUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class AliyunOssAgent {
    public static final String TAG = "tj-aliyun_oss";
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static AliyunOssAgent instance;

    /**
     * Generated seconds-based name. aliyunOss_getToken takes it as the upload starts, and
     * uploadFilesToAliyunOss uses that name for the remote key when no dstPath is given, and for
     * the local file under getFilesDir when no source path is given.
     */
    private String mFileName = "";
    /**
     * Listener for file-upload results. The string upload never uses it, because writesDataToSrc
     * passes null to the token fetch.
     */
    private AliyunOssUploadCallBack mAliyunOssUploadCallBack;

    public static AliyunOssAgent getInstance() {
        if (instance == null) {
            instance = new AliyunOssAgent();
        }
        return instance;
    }

    /**
     * 直接将数据上传到oss，上传的文件名为 game/appid/androidid/xxxxxxxxx.text ，需要知道xxxxxxxxx.text的下载链接地址，可调用getRemoteUrl(fileName, url)进行获取
     *
     * @param data 需要上传的数据
     */
    public void aliyunOss_upload(String data) {
        // Null or empty data returns at once, with nothing written, uploaded or reported.
        if (TextUtils.isEmpty(data)) {
            LogUtil.d(TAG, "data is empty!");
            return;
        } else {
            LogUtil.d(TAG, "data uploaded to oss is: " + data);
            writesDataToSrc(data);
        }
    }

    /**
     * Builds the address of an uploaded name with the same game/appid/androidid/ prefix the upload
     * uses. With no url, the host comes from Utils.getHostUrl with key "a"; otherwise url is
     * prepended as is and must end with its own slash. For example, url "base/" and name "5.text"
     * give "base/game/<appid>/<androidid>/5.text".
     */
    public String getRemoteUrl(String fileName, String url) {
        if (TextUtils.isEmpty(url)) {
            return Utils.getHostUrl("a", "game/" + Utils.get_appid() + "/" + Utils.get_androidid() + "/" + fileName);
        } else {
            return url + "game/" + Utils.get_appid() + "/" + Utils.get_androidid() + "/" + fileName;
        }
    }

    /**
     * Stored as is and captured by each later file upload when that upload starts.
     */
    public void setAliyunOssUploadCallBack(AliyunOssUploadCallBack aliyunOssUploadCallBack) {
        this.mAliyunOssUploadCallBack = aliyunOssUploadCallBack;
    }

    /**
     * 直接将文件上传到oss
     *
     * @param srcFile 需要上传的文件源路径，为空时直接回调上传失败
     * @param dstPath 文件上传路径（位于game/appid/androidid/下），为空时使用以时间戳命名的文件名
     */
    public void aliyunOss_upload(String srcFile, String dstPath) {
        // A missing source fails at once through the callback, which reports the given dstPath.
        if (TextUtils.isEmpty(srcFile)) {
            LogUtil.d(TAG, "srcFile is empty!");
            if (mAliyunOssUploadCallBack != null) {
                mAliyunOssUploadCallBack.uploadResult(dstPath,false);
            }
            return;
        } else {
            LogUtil.d(TAG, "srcFile: " + srcFile + " ,dstPath: " + dstPath);
        }

        // With no destination, a name is generated from whole seconds; for example, 12345678 ms
        // gives "12345.text". aliyunOss_getToken takes this name from mFileName.
        if (TextUtils.isEmpty(dstPath)) {
            mFileName = (System.currentTimeMillis() / 1000) + ".text";
        }

        LogUtil.d(TAG, "final dstPath: " + dstPath + " ,mFileName: " + mFileName);
        // The current callback is passed along here, so a later setAliyunOssUploadCallBack does
        // not change where this upload reports.
        aliyunOss_getToken(mAliyunOssUploadCallBack, dstPath, srcFile);
    }

    private void aliyunOss_getToken(final AliyunOssUploadCallBack aliyunOssUploadCallBack, String dstPath, String srcFile) {
        final String fileName = mFileName;
        // The synchronous HTTP fetch, the client setup and the start of the upload all run inside
        // this Runnable, which is handed to TaskManager's runProxy instead of running in the
        // caller.
        TaskManager.getInstance().runProxy(new Runnable() {
            @Override
            public void run() {
                /**
                 * 获取到OSS token
                 */
                HttpResponse res = HttpClientManager.getInstance().getByteDataByUrlsync("https://u.token-server.example/appTokenServer");
                LogUtil.d(TAG, "aliyun_oss body: " + res);
                // Only HTTP 200 goes on to decoding; any other status is reported as a failed
                // upload of dstPath.
                if (res.getCode() == 200) {
                    try {
                        byte[] datas = res.getByteBody();
                        if (datas != null) {
                            // The body is gunzipped, turned into a string with the default
                            // charset, and AES-decrypted before parsing. If unGZip returns null,
                            // new String throws and the catch below reports a failure.
                            String data = AESUtils.decrypt(new String(unGZip(datas)), "YOUR_AES_KEY_16B");
                            LogUtil.d(TAG, "data received");
                            JSONObject body = new JSONObject(data);
                            // The token service signals success with a string StatusCode of "200"
                            // inside the JSON, separate from the HTTP status.
                            if (body.optString("StatusCode").equals("200")) {
                                String stsAccessKeyId = body.optString("AccessKeyId");
                                String stsAccessKeySecret = body.optString("AccessKeySecret");
                                String stsSecurityToken = body.optString("SecurityToken");
                                aliyunOss_init(srcFile, dstPath, stsAccessKeyId, stsAccessKeySecret, stsSecurityToken, aliyunOssUploadCallBack, fileName);
                            } else {
                                if (aliyunOssUploadCallBack != null) {
                                    aliyunOssUploadCallBack.uploadResult(dstPath,false);
                                }
                            }
                        }
                    } catch (Throwable t) {
                        // Any throw from decoding, decrypting or parsing ends here and is reported
                        // as a failed upload of dstPath.
                        t.printStackTrace();
                        LogUtil.i(TAG, "aliyunOss_getToken throwable: " + t);
                        if (aliyunOssUploadCallBack != null) {
                            aliyunOssUploadCallBack.uploadResult(dstPath,false);
                        }
                    }
                } else {
                    if (aliyunOssUploadCallBack != null) {
                        aliyunOssUploadCallBack.uploadResult(dstPath,false);
                    }
                }
            }
        });

    }

    /**
     * Inflates a gzip byte array in 1024-byte chunks and returns the whole result, or null if
     * reading throws. The finally block closes all streams whether or not inflation succeeded.
     */
    private static byte[] unGZip(byte[] data) {
        byte[] bys = null;
        ByteArrayOutputStream baos = null;
        GZIPInputStream gzin = null;
        ByteArrayInputStream bais = null;
        try {
            bais = new ByteArrayInputStream(data);
            gzin = new GZIPInputStream(bais);
            byte[] buf = new byte[1024];
            int num = -1;
            baos = new ByteArrayOutputStream();
            while ((num = gzin.read(buf, 0, buf.length)) != -1) {
                baos.write(buf, 0, num);
            }
            bys = baos.toByteArray();
            baos.flush();
        } catch (Throwable t) {
            t.printStackTrace();
            LogUtil.e(TAG, "unGZip Throwable: " + t);
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (gzin != null) {
                    gzin.close();
                }
                if (bais != null) {
                    bais.close();
                }
            } catch (Throwable t) {
                t.printStackTrace();
                LogUtil.e(TAG, "unGZip Throwable2: " + t);
            }
        }
        return bys;
    }

    /**
     * Wraps the three STS values in a credential provider, builds an OSSClient against the fixed
     * endpoint with the application context, enables SDK logging, and passes the client to the
     * upload.
     */
    private void aliyunOss_init(String uploadFilePath, final String dstPath, final String stsAccessKeyId,
                                final String stsAccessKeySecret, final String stsSecurityToken, final AliyunOssUploadCallBack aliyunOssUploadCallBack, String fileName) {
        try {
            /**
             * 初始化自己的oss provider
             */
            OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(stsAccessKeyId, stsAccessKeySecret, stsSecurityToken);
            Context applicationContext = CoreManager.getInstance().getApplication().getApplicationContext();
            /**
             * host url
             */
            String endpoint = "https://oss-cn-shenzhen.aliyuncs.com";
            OSSClient oss = new OSSClient(applicationContext, endpoint, credentialProvider);
            /**
             * 启动日志
             */
            OSSLog.enableLog();
            LogUtil.d(TAG, "aliyunOss init successly!");
            uploadFilesToAliyunOss(uploadFilePath, dstPath, oss,aliyunOssUploadCallBack, fileName);
        } catch (Throwable t) {
            t.printStackTrace();
            LogUtil.d(TAG, "aliyunOss_init Throwable: " + t);
        }
    }

    private void uploadFilesToAliyunOss(String uploadFilePath, final String dstPath, OSSClient oss, final AliyunOssUploadCallBack aliyunOssUploadCallBack, String fileName) {
        // The remote key is game/<appid>/<androidid>/ followed by dstPath, or by fileName when
        // dstPath is empty. For example, dstPath "logs/a.txt" gives
        // game/<appid>/<androidid>/logs/a.txt.
        String finalDstPath = "game/" + Utils.get_appid() + "/" + Utils.get_androidid();
        if (TextUtils.isEmpty(dstPath)) {
            finalDstPath += "/" + fileName;
        } else {
            finalDstPath += "/" + dstPath;
        }
        // An empty source means the string-upload flow, whose file writesDataToSrc created under
        // getFilesDir with this same name.
        if (TextUtils.isEmpty(uploadFilePath)) {
            uploadFilePath = CoreManager.getInstance().getApplication().getFilesDir() + "/" + fileName;
        }

        LogUtil.d(TAG, "uploadFilesToAliyunOss mDstPath: " + finalDstPath + " ,uploadFilePath: " + uploadFilePath);
        try {
            /**
             * 上传文件
             */
            PutObjectRequest objectRequest = new PutObjectRequest("dnwx-res", finalDstPath, uploadFilePath);
            objectRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                    LogUtil.d(TAG, "currentSize: " + currentSize + " totalSize: " + totalSize);
                }
            });

            // The SDK runs the upload asynchronously. The result reaches the callback from
            // onSuccess or onFailure with the caller's dstPath, not finalDstPath.
            oss.asyncPutObject(objectRequest,new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

                @Override
                public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                    LogUtil.d(TAG,"UploadSuccess ETag: "  + putObjectResult.getETag() + " ,RequestId: " + putObjectResult.getRequestId());
                    if (aliyunOssUploadCallBack != null) {
                        aliyunOssUploadCallBack.uploadResult(dstPath,true);
                    }
                }

                @Override
                public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException serviceException) {
                    if (aliyunOssUploadCallBack != null) {
                        aliyunOssUploadCallBack.uploadResult(dstPath,false);
                    }

                    // Either exception may be null: ClientException covers local or network
                    // errors, and ServiceException covers errors returned by the server.
                    if (clientException != null ) {
                        clientException.printStackTrace();
                        LogUtil.d(TAG,"UploadonFailure clientExcepion: " + clientException);
                    }

                    if (serviceException != null) {
                        LogUtil.d(TAG,"UploadonFailure serviceException ErrorCode: " + serviceException.getErrorCode() + " ,RequestId: " + serviceException.getRequestId() + " ,HostId: " + serviceException.getHostId() + " ,RawMessage: " + serviceException.getRawMessage());
                    }
                }
            });

        } catch (Throwable t) {
            t.printStackTrace();
            LogUtil.d(TAG, "uploadFilesToAliyunOss Throwable: " + t);
        }
    }

    /**
     * Writes the string with the platform default charset to a new seconds-named file under
     * getFilesDir, then starts the upload from that file.
     */
    private void writesDataToSrc(String datas) {
        mFileName = (System.currentTimeMillis() / 1000) + ".text";
        LogUtil.d(TAG, "writesDataToSrc fileName: " + mFileName);
        File file = new File(CoreManager.getInstance().getApplication().getFilesDir(), mFileName);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(datas.getBytes());
            outputStream.flush();
            LogUtil.d(TAG, "writesDataToSrc file created successfully!");
            // Empty srcFile and dstPath make uploadFilesToAliyunOss take both the local file and
            // the remote key from the mFileName set above, and the null callback means no result
            // is reported.
            aliyunOss_getToken(null, "", "");
        } catch (Throwable t) {
            t.printStackTrace();
            LogUtil.d(TAG, "writesDataToSrc Throwable: " + t);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
