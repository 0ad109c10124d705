/*
 * Interface only: it holds no state and fixes no call order among its four licence operations.
 */
package com.megvii.licensemanager.sdk;

/**
 * 授权管理接口：查询缓存授权、生成授权请求上下文、获取版本、写入授权
 */
public interface ILicenseManager {

    /**
     * @return 缓存授权的过期时间（毫秒），无授权时为0
     */
    long checkCachedLicense();

    /**
     * @return 向授权服务器请求授权所需的上下文
     */
    String getContext(String s);

    String getVersion();

    /**
     * @return 0 表示授权成功
     */
    int setLicense(String s, String s1);
}
