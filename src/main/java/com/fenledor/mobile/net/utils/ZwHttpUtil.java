/*
 * Sends POST requests to a fixed base URL through one shared OkHttp client and hands the parsed
 * result to a ZwHttpCallback on the main thread through ZwSDK.runOnMainThread. The four entry
 * points differ in body type (JSON, text or form fields) and in whether the response is
 * Base64-decoded, and possibly AES-decrypted, before Gson parses it. The target class is read at
 * runtime from the callback object's first generic interface. A callback must therefore be a class
 * implementing ZwHttpCallback directly with a concrete class argument; otherwise the cast throws
 * and onFailed receives the exception text. Calls are asynchronous and return before any response
 * arrives.
 */
package com.fenledor.mobile.net.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.fenledor.game.sdk.ZwSDK;
import com.google.gson.Gson;
import com.fenledor.mobile.net.ParameterizedTypeImpl;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.entity.BaseResponse;
import com.fenledor.mobile.utils.AESCBCUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class ZwHttpUtil {

    /**
     * volatile lets double-checked locking in getInstance publish the fully built client to every
     * thread that reads instance.
     */
    private static volatile ZwHttpUtil instance;
    /**
     * These media types set the Content-Type of the JSON and text posts. The form posts use
     * FormBody's own type instead.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType TEXT = MediaType.parse("text/x-markdown; charset=utf-8");

    /**
     * Connect timeout is 6 s, read 20 s, write 60 s. Going past any of them makes OkHttp report
     * onFailure with an IOException.
     */
    private ZwHttpUtil() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //设置读取超时时间
        builder.readTimeout(20, TimeUnit.SECONDS);
        //设置连接超时时间
        builder.connectTimeout(6, TimeUnit.SECONDS);
        //设置写入超时时间
        builder.writeTimeout(60, TimeUnit.SECONDS);

        // One client is built once and shared by all requests, so its connection pool and
        // dispatcher are reused across calls.
        mOkHttpClient = builder.build();

    }


    /**
     * The outer check skips locking once the instance exists. The inner check, under the lock,
     * stops two threads that both saw null from each building a client.
     */
    public static ZwHttpUtil getInstance() {
        if (instance == null) {
            synchronized (ZwHttpUtil.class) {
                if (instance == null) {
                    instance = new ZwHttpUtil();
                }
            }
        }
        return instance;
    }


    /**
     * The json string is sent unchanged. url is appended to the base, so it must be a relative
     * path without a leading slash or the final URL gets a double slash.
     */
    public <T> void post(String url, String json, ZwHttpCallback<? super T> callback) {
        Log.d("fenledor", "json: " + json);
        RequestBody body = RequestBody.create(JSON, json);
        final Request request = new Request.Builder()
                .url("https://sdk.game.example/v3/" + url)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once. Both callbacks below run on an OkHttp worker thread, which is
        // why each result is posted to the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("ZwSDK", "EX： " + e.getMessage());
                // A null callback is tolerated: nothing is called back.
                if (callback == null) return;
                ZwSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // toString gives the exception class and message, for example
                        // "java.net.SocketTimeoutException: timeout".
                        callback.onFailed(e.toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // string() reads the whole body and closes it, so it can be called only once.
                    // formatString then strips any byte-order marks that would break JSON parsing.
                    final String responseData = formatString(response.body().string());
                    Log.e("ZwSDK", "responseData： " + responseData);
                    if (callback == null) return;
                    // For new ZwHttpCallback<InitData>() { ... } this yields InitData.class. A
                    // generic argument such as BaseResponse<InitData> fails the cast to Class and
                    // ends in onFailed.
                    ParameterizedType parameterized = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
                    Class<T> clazz = (Class<T>) parameterized.getActualTypeArguments()[0];
                    Log.e("ZwSDK", "clazz： " + clazz);
                    // Gson returns null for an empty body, so onSuccess can receive null.
                    final T t = new Gson().fromJson(responseData, clazz);
                    Log.e("ZwSDK", "t： " + t);
                    ZwSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(t);
                        }
                    });
                } catch (final Exception e) {
                    ZwSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(e.toString());
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as the JSON post, but the body is sent as text/x-markdown and the response is
     * expected to be Base64.
     */
    public <T> void postText(String url, String text, ZwHttpCallback<? super T> callback) {
        Log.d("fenledor", "url: " + url);
        RequestBody body = RequestBody.create(TEXT, text);
        final Request request = new Request.Builder()
                .url("https://sdk.game.example/v3/" + url)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("ZwSDK", "EX： " + e.getMessage());
                if (callback == null) return;
                ZwSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(e.toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final String responseData = formatString(response.body().string());

                    Log.e("ZwSDK", "responseData： " + responseData);
                    if (callback == null) return;
                    ParameterizedType parameterized = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
                    Class<T> clazz = (Class<T>) parameterized.getActualTypeArguments()[0];
                    Log.e("ZwSDK", "clazz： " + clazz);
                    final T t;

                    // DEFAULT accepts line breaks in the input. Text that is not valid Base64
                    // throws IllegalArgumentException, which the catch sends to onFailed.
                    byte[] bytes = Base64.decode(responseData, Base64.DEFAULT);
                    // The bytes are decoded with the platform default charset, which is UTF-8 on
                    // Android.
                    String string = new String(bytes);
                    Log.e("fenledor", "responseDataStr：" + string);
                    // Decoded text that does not start with "{" is treated as ciphertext; else
                    // the decoded text is the JSON.
                    if (!string.startsWith("{")) {
                        //解密
                        String decrypt = AESCBCUtils.getInstance().decrypt(string);
                        Log.e("fenledor", "decrypt：" + decrypt);
                        // The Base64-decoded text, not the raw response, is what goes to decrypt,
                        // and the plaintext it returns is what Gson parses.
                        t = new Gson().fromJson(decrypt, clazz);
                    } else {
                        t = new Gson().fromJson(string, clazz);
                    }
                    Log.e("ZwSDK", "t： " + t);
                    ZwSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(t);
                        }
                    });
                } catch (final Exception e) {
                    ZwSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(e.toString());
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Assigned once in the constructor and never reassigned, so every request uses the same
     * client.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * Form post. A null map sends an empty form. Entries with null values are left out, so
     * {"a":"1","b":null} sends only a=1. A TreeMap gives the fields in sorted key order.
     */
    public <T> void post(String url, final SortedMap<String, String> paramsMap, final ZwHttpCallback<? super T> callback) {
        Log.e("fenledor", "url：: " + "https://sdk.game.example/v3/" + url);
        Log.d("fenledor", "json: " + paramsMap);
        FormBody.Builder builder = new FormBody.Builder();
        if (paramsMap != null) {
            Iterator<String> iterator = paramsMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (paramsMap.get(key) != null) {
                    builder.add(key, paramsMap.get(key));
                }
            }
        }
        RequestBody formBody = builder.build();

        final Request request = new Request.Builder()
                .url("https://sdk.game.example/v3/" + url)
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("ZwSDK", "EX： " + e.getMessage());
                if (callback == null) return;
                ZwSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(e.toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the emptiness check because that check needs the text.
                String body = response.body().string();
                final String responseData = formatString(body);
                // A null or empty response, after the byte-order marks are removed, does not reach
                // the callback; a short toast is shown instead.
                if (!TextUtils.isEmpty(responseData)) {
                    Log.e("fenledor", "responseData： " + responseData);
                    if (callback == null) return;
                    try {
                        // The callback's class is read only after the null check above, so a null
                        // callback returns quietly when the response is not empty.
                        ParameterizedType parameterized = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
                        Class<T> clazz = (Class<T>) parameterized.getActualTypeArguments()[0];
                        Log.e("fenledor", "clazz： " + clazz);
                        final T t = new Gson().fromJson(responseData, clazz);
                        Log.e("fenledor", "t： " + t);
                        ZwSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(t);
                            }
                        });
                    } catch (final Exception e) {
                        ZwSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed(e.toString());
                            }
                        });
                        e.printStackTrace();
                    }
                } else {
                    ZwSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The toast is shown from inside runOnMainThread, because Android only
                            // lets the main thread show UI.
                            ToastUtil.showShort(ZwSDK.getInstance().getContext(), "网络连接失败");
                        }
                    });
                }

            }
        });
    }


    /**
     * Builds the form body the same way as the SortedMap post and decodes the response like
     * postText: Base64 first, then decryption unless the text starts with "{".
     */
    public <T> void postMap(String url, final SortedMap<String, String> paramsMap, final ZwHttpCallback<? super T> callback) {
        Log.e("fenledor", "url：: " + "https://sdk.game.example/v3/" + url);
        Log.d("fenledor", "json: " + paramsMap);
        FormBody.Builder builder = new FormBody.Builder();
        if (paramsMap != null) {
            Iterator<String> iterator = paramsMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (paramsMap.get(key) != null) {
                    builder.add(key, paramsMap.get(key));
                }
            }
        }
        RequestBody formBody = builder.build();

        final Request request = new Request.Builder()
                .url("https://sdk.game.example/v3/" + url)
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("ZwSDK", "EX： " + e.getMessage());
                if (callback == null) return;
                ZwSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(e.toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                final String responseData = formatString(body);
                if (!TextUtils.isEmpty(responseData)) {
                    Log.e("fenledor", "responseData： " + responseData);
                    if (callback == null) return;
                    try {
                        ParameterizedType parameterized = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
                        Class<T> clazz = (Class<T>) parameterized.getActualTypeArguments()[0];
                        Log.e("fenledor", "clazz： " + clazz);
                        final T t;
                        byte[] bytes = Base64.decode(responseData, Base64.DEFAULT);
                        String string = new String(bytes);
                        Log.e("fenledor", "responseDataStr：" + string);
                        // Decoded text that starts with "{" is parsed directly as JSON. Anything
                        // else is decrypted first, so a JSON array body would be sent to decrypt.
                        if (!string.startsWith("{")) {
                            //解密
                            String decrypt = AESCBCUtils.getInstance().decrypt(string);
                            Log.e("fenledor", "decrypt：" + decrypt);
                            t = new Gson().fromJson(decrypt, clazz);
                        } else {
                            t = new Gson().fromJson(string, clazz);
                        }
                        Log.e("ZwSDK", "t： " + t);
                        ZwSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(t);
                            }
                        });
                    } catch (final Exception e) {
                        ZwSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed(e.toString());
                            }
                        });
                        e.printStackTrace();
                    }
                } else {
                    ZwSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(ZwSDK.getInstance().getContext(), "网络连接失败");
                        }
                    });
                }

            }
        });
    }

    /**
     * Builds the type BaseResponse<clazz> so Gson can fill the generic field. For InitData.class
     * this is BaseResponse<InitData>.
     */
    private static <T> BaseResponse<T> fromJsonObject(Reader reader, Class<T> clazz) {
        Type type = new ParameterizedTypeImpl(BaseResponse.class, new Class[]{clazz});
        return new Gson().fromJson(reader, type);
    }

    public static String formatString(String mString) {
        if (null != mString) {
            mString = mString.replaceAll("\ufeff", "");
        }
        return mString;
    }


    /**
     * Returns null when getting or initialising the TLS context throws, because the exception is
     * swallowed. Callers must check for null before using the result.
     */
    public SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // null trust managers: use the platform's default certificate validation
            sc.init(null, null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception ignored) {
        }

        return ssfFactory;
    }


}
