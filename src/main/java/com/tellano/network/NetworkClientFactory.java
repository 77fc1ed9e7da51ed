/*
 * Hands out a new HTTP-client-backed NetworkClient on every call.
 */
package com.tellano.network;

/**
 * 网络客户端生产工厂类
 * 
 */
public class NetworkClientFactory {

    public static NetworkClient newClient() {
        // 创建 NetworkClient对象
        return new NetworkClientHttpClientImpl();
    }

}
