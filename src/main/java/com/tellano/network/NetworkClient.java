/*
 * Runs a request through a fixed lifecycle: the client start hook, the request start hook, the
 * subclass's transport in _connect, the request stop hook, then the client stop hook. In async
 * mode, the default, that sequence runs on a new thread for each call, alongside a watchdog
 * thread. In sync mode it runs on the caller's thread.
 */
package com.tellano.network;

import android.util.Log;

import com.tellano.utils.Debug;

/**
 * 网络请求客户端
 * 
 */
public abstract class NetworkClient {

    /**
     * Milliseconds; subclasses use it as the connect and socket timeout, and the watchdog waits
     * this plus 1000 ms, i.e. 11 s.
     */
    protected static final int REQUEST_TIMEDOUT = 10000;   // 网络请求连接超时时间

    protected boolean async = true;

    protected NetworkClient() {

    }

    /**
     * 发起网络请求，具体实现由子类完成
     */
    public void connect(final Request request) {
        Log.e("NetworkClient", "NetworkClient  connect");
        if (async) {

            final Thread connectThread = new Thread() {
                @Override
                public void run() {
                    NetworkClient.this.onConnectStart(request);
                    request.onConnectStart();
                    NetworkClient.this._connect(request);
                    request.onConnectStop();
                    NetworkClient.this.onConnectStop(request);
                }
            };

            // 守护线程：连接线程超时后将其中断
            final Thread daemonThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // The watchdog is not woken when the request finishes, so it sleeps the
                        // full 11 s and then acts only if the connect thread is still alive.
                        Thread.sleep(REQUEST_TIMEDOUT + 1000);
                    } catch (InterruptedException e) {
                        Debug.w("NetworkClient", "Network Daemon Thread has been interrupted.");
                    }
                    if (connectThread.isAlive()) {
                        Debug.i("NetworkClient", "Connect Thread run 10s , try interrupt it.");
                        connectThread.interrupt();
                    }
                }
            };
            daemonThread.start();
            connectThread.start();

        } else {
            // There is no watchdog here; the caller blocks until _connect returns, bounded only by
            // the timeouts the subclass sets.
            NetworkClient.this.onConnectStart(request);
            request.onConnectStart();
            this._connect(request);
            request.onConnectStop();
            NetworkClient.this.onConnectStop(request);
        }
    }

    /**
     * 当前是否有可用的网络<br>
     * 注意：该方法并不一定准确，具体实现可参考所在平台对该方法的实现。
     */
    public abstract boolean isNetworkAvailable();

    /**
     * 是否异步连接
     */
    public boolean isAsync() {
        return async;
    }

    /**
     * 设置连接方式
     * 
     * @param async
     */
    public void setAsync(boolean async) {
        this.async = async;
    }

    protected abstract void onConnectStart(Request request);

    protected abstract void onConnectStop(Request request);

    /**
     * 发送请求，具体实现由子类完成
     * 
     * @param request
     */
    protected abstract void _connect(Request request);

}
