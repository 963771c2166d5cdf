/*
 * Registers the AliyunOssImpl class as the provider of AliyunOssService, under key 0. The instance
 * is created once, when the class loads, and getMap always returns that same map, so every caller
 * shares it.
 */
package com.brilavan.core.common.router.gen;

import android.util.SparseArray;

import com.brilavan.aliyunoss.AliyunOssImpl;
import com.brilavan.core.common.router.IModuleServiceProvider;
import com.brilavan.core.common.router.service.AliyunOssService;

import java.util.HashMap;

public final class ServicesImplGen$$AliyunOssService implements IModuleServiceProvider {
    private static final HashMap<Class, SparseArray<Object>> SERVICES_IMPL_MAP;

    static {
        SERVICES_IMPL_MAP = new HashMap<>();
        {
            SparseArray<Object> mAliyunOssImplSpecification = new SparseArray<>();
            // Key 0 is the only entry in the SparseArray.
            mAliyunOssImplSpecification.put(0, new AliyunOssImpl());
            SERVICES_IMPL_MAP.put(AliyunOssService.class, mAliyunOssImplSpecification);
        }
    }

    @Override
    public HashMap<Class, SparseArray<Object>> getMap() {
        return SERVICES_IMPL_MAP;
    }
}
