package com.jd.mrd.common.msg;

/**
 * 客户端即时通讯模块服务端配置
 */
public class ClientConfig
{
    
    /**
     * 是否为正式环境
     */
    public static boolean isRealServer = true;
    
    /**
     * 客户端是否实时将crash信息上传至服务器
     */
    public static boolean isReportCrashToServer = true;
    
    /**
     * 是否本地保存CrashLog,测试用
     */
    public static boolean isReportCrashForTest = false;
    
    public static boolean isMustUpdateForTest = false;
    
    /**
     * 是否为线上环境
     */
    public static boolean isOfficial = true;
    
    /**
     * ipAddress and port are indexed by the same 0/1 rule, so entries at one index must describe
     * the same server for getNIOAddress and getNIOPort to agree.
     */
    private static String[] ipAddress = new String[] { "delivery.example", "192.168.157.146" };
    
    private static int[] port = new int[] { 2000,20003 };
    
    /**
     * 报文获取接口地址
     */
    private static String[] httpServerAddress = new String[] { "http://delivery.example", "http://192.168.157.146:8014" };
    
    /**
     * 升级接口地址
     */
    private static String[] apkHttpServerAddress = new String[] { "http://apk.example", "http://192.168.157.146:8007" };
    
    /**
     * 物流APP升级接口地址
     */
    private static String[] apkMrdHttpServerAddress = new String[] { "http://apk.logistics.example", "http://192.168.157.146:8007" };
    
    /**
     * 物流服务地址
     */
    private static String[] mrdHttpServerAddress = new String[] { "https://logistics.example", "http://192.168.157.146:8006" };
    
    /**
     * 网关地址
     */
    private static String[] gwHttpServerAddress = new String[] { "http://gateway.example", "http://192.168.157.146:8018" };
    
    /**
     * Ziwuxian 标识，线上与测试
     */
    private static String[] ziWuXianStr = new String[] { "YOUR_ZIWUXIAN_ID", "cs05" };
    
    /**
     * JSF别名
     */
    private static String[] jsfAlias = new String[] {"cep_china","cep_test"} ;

    /**
     * The setting that points every address at the local server on this machine (stubs/): the system property
     * delivery.localServer = "httpPort:pushPort". Without it the addresses above stay.
     */
    public static final String LOCAL_SERVER = "delivery.localServer";

    /**
     * Reads the property anew on every call, splits it on ':' and returns the requested part; for
     * "8080:9090", part 0 is "8080" and part 1 is "9090". A value with no colon has only part 0,
     * so asking for part 1 throws ArrayIndexOutOfBoundsException.
     */
    private static String localServer(int part)
    {
        String local = System.getProperty(LOCAL_SERVER);
        return local == null ? null : local.split(":")[part];
    }

    private static String localHttp()
    {
        // With "8080:9090" this yields the loopback http base on port 8080; with the property
        // unset it yields null, which tells the HTTP getters to fall back to their arrays.
        return localServer(0) == null ? null : "http://127.0.0.1:" + localServer(0);
    }

    /**
     * 获取Ziwuxian字符串
     * @param isRealServer
     * @return String
     */
    public static String getZiwuxian(boolean isRealServer)
    {
        if (isRealServer)
        {
            return ziWuXianStr[0];
        } else
        {
            return ziWuXianStr[1];
        }
    }
    
    
    /**
     * 获取JSF别名
     * @param isRealServer
     * @return String 
     */
    public static String getJsfAlias(boolean isRealServer)
    {
        if (isRealServer)
        {
            return jsfAlias[0];
        } else
        {
            return jsfAlias[1];
        }
    }
    
    /**
     * 获取即时通讯地址
     * @param isRealServer
     * @return String
     */
    public static String getNIOAddress(boolean isRealServer)
    {
        // A local push port overrides the isRealServer choice, so the argument has no effect while
        // the property is set.
        if (localServer(1) != null) return "127.0.0.1";
        if (isRealServer)
        {
            return ipAddress[0];
        } else
        {
            return ipAddress[1];
        }
    }
    
    /**
     * 获取即时通讯端口
     * @param isRealServer
     * @return int
     */
    public static int getNIOPort(boolean isRealServer)
    {
        // Integer.parseInt throws NumberFormatException when the second part is not a number, for
        // example "8080:abc".
        if (localServer(1) != null) return Integer.parseInt(localServer(1));
        if (isRealServer)
        {
            return port[0];
        } else
        {
            return port[1];
        }
    }
    
    /**
     * 获取报文获取接口地址
     * @param isRealServer
     * @return String
     */
    public static String getHttpServerAddress(boolean isRealServer)
    {
        // The same local base is returned by all five HTTP getters, so with the property set,
        // message, upgrade, logistics and gateway requests all go to one port.
        if (localHttp() != null) return localHttp();
        if (isRealServer)
        {
            return httpServerAddress[0];
        } else
        {
            return httpServerAddress[1];
        }
    }
    
    /**
     * 获取apk下载地址
     * @param isRealServer
     * @return String
     */
    public static String getApkHttpServerAddress(boolean isRealServer)
    {
        if (localHttp() != null) return localHttp();
        if (isRealServer)
        {
            return apkHttpServerAddress[0];
        } else
        {
            return apkHttpServerAddress[1];
        }
    }
    
    /**
     * 获取物流APP apk下载地址
     * @param isRealServer
     * @return String
     */
    public static String getApkMrdHttpServerAddress(boolean isRealServer)
    {
        if (localHttp() != null) return localHttp();
        if (isRealServer)
        {
            return apkMrdHttpServerAddress[0];
        } else
        {
            return apkMrdHttpServerAddress[1];
        }
    }
    
    /**
     * 获取物流服务地址
     * @param isRealServer
     * @return String
     */
    public static String getMrdHttpServerAddress(boolean isRealServer)
    {
        if (localHttp() != null) return localHttp();
        if (isRealServer)
        {
            return mrdHttpServerAddress[0];
        } else
        {
            return mrdHttpServerAddress[1];
        }
    }
    
    /**
     * 获取网关地址
     * @param isRealServer
     * @return String
     */
    public static String getGWHttpServerAddress(boolean isRealServer)
    {
        if (localHttp() != null) return localHttp();
        if (isRealServer)
        {
            return gwHttpServerAddress[0];
        } else
        {
            return gwHttpServerAddress[1];
        }
    }

    /**
     * The smart-net report pages' host (WisdomActivity writes it): the local server's /smart/ when the setting is on.
     */
    public static String getSmartHost(String host)
    {
        // Returns the given host unchanged unless the local setting is on; with "8080:9090" it
        // returns the loopback base on port 8080 followed by "/smart/".
        return localHttp() == null ? host : localHttp() + "/smart/";
    }
    
}
