package com.lorrono.operator.client.error;

/**
 * 定义网络请求错误类型的常量
 *
 */
public class ERROR {
    /**
     * 未知错误
     */
    public static final int UNKNOWN = 1000;
    /**
     * 解析错误
     */
    public static final int PARSE_ERROR = 1001;
    /**
     * 网络错误
     */
    public static final int NETWORD_ERROR = 1002;
    /**
     * 协议出错
     */
    public static final int HTTP_ERROR = 1003;


    /**
     * 连接超时
     */
    public static final int NET_CONNECT_ERROR= 1005;


}
