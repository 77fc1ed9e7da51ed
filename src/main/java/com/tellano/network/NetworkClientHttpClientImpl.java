/*
 * Sends a Request over Apache HttpClient and hands the request's Response a NetworkCode and JSON
 * data, taking the code from the server's reply envelope. The constructor builds one pooled,
 * thread-safe client that every _connect call reuses, including calls running at the same time on
 * async connect threads. _connect checks connectivity, builds a form POST or a query-string GET
 * from the parameter map, executes it, and maps the HTTP status, the body parsing and each
 * exception type to a code. POSTs to the pingback or order-update paths that time out or hit an IO
 * error are resent once as GET.
 */
package com.tellano.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.Debug;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于httpclient对NetworkClient的实现
 * 
 */
public final class NetworkClientHttpClientImpl extends NetworkClient {

    private static final String TAG = "NetworkClientHttpClientImpl";

    private ClientConnectionManager connectManager;
    private HttpClient httpClient;

    protected NetworkClientHttpClientImpl() {
        HttpParams params = new BasicHttpParams();

        // 设置HttpClient工作参数
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        // With expect-continue off, a POST body goes out with the headers instead of waiting for a
        // 100 Continue reply.
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpProtocolParams.setUserAgent(params, "SevengaSDK - Android - Version : 1.0.18");
        // Both limits are REQUEST_TIMEDOUT (10 s): CONNECTION_TIMEOUT for opening the socket and
        // SO_TIMEOUT for each wait on data, so they fire before the base class's 11 s watchdog.
        params.setParameter(org.apache.http.params.CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIMEDOUT);
        params.setParameter(org.apache.http.params.CoreConnectionPNames.SO_TIMEOUT, REQUEST_TIMEDOUT);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // A thread-safe pooled manager is needed because the single httpClient is shared by every
        // connect thread the base class starts.
        connectManager = new ThreadSafeClientConnManager(params, schemeRegistry);
        httpClient = new DefaultHttpClient(connectManager, params);

    }

    @Override
    protected void _connect(Request request) {
        Log.e("NetworkClientHttpClientimpl", "NetworkClientHttpClientimpl   _connect");
        Response.Result result = null;
        // Without an active network nothing is sent and the callback gets NETWORK_NOT_AVAILABLE.
        if (isNetworkAvailable()) {

            Debug.i(TAG, "---------------Send Http Request---------------");
            Debug.i(TAG, "RequestURL : " + request.getRequestAddress());

            try {
                HttpUriRequest req;
                if(request.getRequestMethod() == "POST"){
                    HttpPost httpRequest = new HttpPost(request.getRequestAddress());

                    List<NameValuePair> parameters = new ArrayList<NameValuePair>();

                    // Each map entry becomes one form field; the entity URL-encodes names and
                    // values as UTF-8.
                    for(Map.Entry<String, String> entry : request.getParamMap().entrySet()){
                        parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                    }
                    
                    httpRequest.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
                    req = httpRequest;
                } else if(request.getRequestMethod() == "GET"){
                    StringBuilder build = new StringBuilder();
                    build.append(request.getRequestAddress());
                    build.append("?");
                    for(Map.Entry<String, String> entry : request.getParamMap().entrySet()){
                        build.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
                    }
                    // Drops the last character: the trailing '&' when there are parameters, or the
                    // '?' itself when the map is empty. For example, {a=1, b=x y} gives
                    // address?a=1&b=x+y. Keys are appended without encoding.
                    build.deleteCharAt(build.length()-1);
                    req = new HttpGet(build.toString());
                } else {
                    // This exception is caught by the general Exception handler below and reported
                    // as UNKNOWN_HOST_ERROR.
                    throw new RuntimeException("Unknow Http Request Method : " + request.getRequestMethod());
                }

                // 如果执行请求前已经被要求中断，则直接退出
                if (request.isInterrupted()) {
                    // Returning here skips the callback at the end, so an interrupted request gets
                    // no onResponse at all.
                    return;
                }

                HttpResponse resp = httpClient.execute(req);

                // 如果执行请求后已经被要求中断，则直接退出
                if (request.isInterrupted()) {
                    // Draining the entity lets the pooled connection be reused before leaving
                    // without a callback.
                    EntityUtils.consume(resp.getEntity());
                    return;
                }

                if (resp != null) {

                    // 接到回复
                    int statusCode = resp.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        // 回复成功
                        int ret = NetworkCode.PARSE_JSON_ERROR;
                        JSONObject data = null;

                        try {

                            String retString = EntityUtils.toString(resp.getEntity());

                            Debug.i(TAG, retString);

                            JSONObject jsonObject = new JSONObject(retString);                            
                            // A 200 reply must be a JSON object with an integer ret, and that
                            // value becomes the result code unchanged. A missing or non-integer
                            // ret throws and becomes PARSE_JSON_ERROR. For example,
                            // {"ret":0,"data":{...}} gives code 0 with the inner object as data.
                            ret = jsonObject.getInt("ret");

                            // The data field is optional: if it is absent or not an object, the
                            // result carries the server's ret with null data.
                            data = jsonObject.optJSONObject("data");
                        } catch (JSONException e) {
                            // 解析失败，按服务器返回异常处理
                            ret = NetworkCode.PARSE_JSON_ERROR;
                            data = null;
                        }

                        result = new Response.Result(ret, data);

                    } else {
                        // 回复失败
                        Debug.i(TAG, "Server return error code : " + statusCode);
                        // Reading out the body lets the pooled connection be reused; the error
                        // body itself is discarded.
                        EntityUtils.consume(resp.getEntity());
                        result = new Response.Result(NetworkCode.UNKNOWN_SERVER_ERROR, null);
                    }

                } else {

                    // 未接收到回复
                    result = new Response.Result(NetworkCode.UNKNOWN_HOST_ERROR, null);

                }

            } catch (ConnectTimeoutException te) {
                // 连接超时，如果是提交订单接口或者埋点接口，则再试一次GET
                Debug.i(TAG, "---------------Request Timed Out---------------");
                // ConnectTimeoutException extends InterruptedIOException, which extends
                // IOException, so this handler must come first; otherwise connect timeouts would
                // fall into the later branches.
                String reqUrl = request.getRequestAddress();
                // The retry switches the request itself to GET and recurses, so the nested call
                // sees GET and cannot retry again. That nested call delivers the callback, hence
                // the return that skips the delivery at the end.
                if(request.getRequestMethod() == "POST" && (reqUrl.contains("api/pingback/open") || reqUrl.contains("api/pay/update_order"))){
                    // 重新尝试一次GET
                    Debug.w(TAG, "Retry by GET");
                    request.setRequestMethod("GET");
                    this._connect(request);
                    return;
                }
                result = new Response.Result(NetworkCode.NETWORK_TIMED_OUT, null);
            } catch (InterruptedIOException ie) {
                // 请求被Interrupt（一般是timeout），如果是提交订单接口或者埋点接口，则再试一次GET
                Debug.i(TAG, "---------------Request Interrupted---------------");
                // Read timeouts from SO_TIMEOUT arrive here as SocketTimeoutException, a subclass
                // of InterruptedIOException, and are reported as NETWORK_TIMED_OUT unless the
                // retry rule applies.
                String reqUrl = request.getRequestAddress();
                if(request.getRequestMethod() == "POST" && (reqUrl.contains("api/pingback/open") || reqUrl.contains("api/pay/update_order"))){
                    // 重新尝试一次GET
                    Debug.w(TAG, "Retry by GET");
                    request.setRequestMethod("GET");
                    this._connect(request);
                    return;
                }
                result = new Response.Result(NetworkCode.NETWORK_TIMED_OUT, null);
            } catch (ClientProtocolException e) {
                Debug.i(TAG, "---------------Request Failed---------------\r\n http execute throws ClientProtocolException");
                Debug.w(e);
                // ClientProtocolException also extends IOException, so it is caught here before
                // the general IO branch and is never retried as GET.
                result = new Response.Result(NetworkCode.UNKNOWN_HOST_ERROR, null);
            } catch (IOException e) {
                Debug.i(TAG, "---------------Request Failed---------------\r\n http execute throws IOException");
                Debug.w(e);
                String reqUrl = request.getRequestAddress();
                if(request.getRequestMethod() == "POST" && (reqUrl.contains("api/pingback/open") || reqUrl.contains("api/pay/update_order"))){
                    // 重新尝试一次GET
                    Debug.w(TAG, "Retry by GET");
                    request.setRequestMethod("GET");
                    this._connect(request);
                    return;
                }
                result = new Response.Result(NetworkCode.UNKNOWN_HOST_ERROR, null);
            } catch (Exception e) {
                Debug.i(TAG, "---------------Request Failed---------------\r\n http execute throws Unknown Exception");
                Debug.w(e);
                // This also catches runtime failures, including the unknown-method exception
                // thrown above.
                result = new Response.Result(NetworkCode.UNKNOWN_HOST_ERROR, null);
            }

        } else {

            result = new Response.Result(NetworkCode.NETWORK_NOT_AVAILABLE, null);

        }

        // Every path that reaches this point has set result, so onResponse never gets null. The
        // call is skipped if no Response is attached or the request was interrupted in the
        // meantime.
        if (request.getResponse() != null && !request.isInterrupted()) {
            request.getResponse().onResponse(result);
        }
    }

    @Override
    protected void onConnectStart(Request request) {
    }

    @Override
    protected void onConnectStop(Request request) {
    }

    @Override
    public boolean isNetworkAvailable() {
        boolean isAvailable = false;
        // Returns false when the service is missing, there is no active network, or that network
        // reports itself unavailable.
        ConnectivityManager cm = (ConnectivityManager) TellanoController.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

}
