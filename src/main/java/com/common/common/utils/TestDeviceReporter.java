/*
 * Reports the current device as a test device, once, when logging is enabled. reportTestDevice
 * collects app and device identifiers and passes them to postEncrypted. That method sends a Volley
 * POST whose form body is the serialized parameters run through UserAppEnv.jniCall("3", …) and
 * NumberParser.encodeData. The response is decrypted with CryptoUtils.aesDecrypt, parsed with Gson
 * and routed to the callback. Success sets DBT_TEST_DEVICE in SharedPreferencesUtil, which
 * short-circuits later calls; failures leave it unset, so the next call sends again.
 */
package com.common.common.utils;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.AppType;
import com.common.common.UserAppEnv;
import com.common.common.UserAppHelper;
import com.common.common.net.NetCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class TestDeviceReporter {
    /**
     * 上传测试设备
     */
    public static void reportTestDevice() {
        // Logger.isShowLog() is the only gate; with logging off, nothing is sent and the stored
        // flag is not read.
        boolean check = Logger.isShowLog();
        Logger.LogD("TestDevice", "COMLogger.isShowLog():" + Logger.isShowLog() +",errorDevice:"+ false
                +",check:"+ check);
        if (check) {
            Logger.LogD("TestDevice", "test device");
            boolean alreadyPosted = SharedPreferencesUtil.getInstance().getBoolean("DBT_TEST_DEVICE", false);
            if (alreadyPosted) {
                Logger.LogD("TestDevice", "test device already report");
                return;
            }
            Map<String, Object> params = new HashMap<>();
            // The source of the app id depends on the app type: SDK builds send the encoded id
            // from AdConfigManager, all others send UserAppHelper.getAppId().
            if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                params.put("dbtId", AdConfigManager.getEncodedAppId(UserAppHelper.getApplication()));
            } else {
                String appId = UserAppHelper.getAppId();
                params.put("dbtId", appId);
            }
            params.put("deviceId", UserAppHelper.getDeviceInfo(false));
            params.put("appVer", DeviceIdProvider.getInstance().getRequestVersion(UserAppHelper.getApplication()));
            params.put("pkg", UserAppHelper.getApplication().getPackageName());
            params.put("oaid", DevicesUtils.getDeviceOaid());
            postEncrypted(params, getTestBaseUrl() + "/DbtEventStatServ/testDeviceConf/reportAddTestDeviceNew",
                    Request.Method.POST,
                    new TypeToken<NetResponses.TestDeviceResponse>() {
                    }.getType(),
                    new NetCallback<NetResponses.TestDeviceResponse>() {
                        @Override
                        public void onSuccess(NetResponses.TestDeviceResponse data) {
                            Logger.LogD("TestDevice", "onSuccess");
                            // The flag is set only on a success code, so "already reported" means
                            // the server accepted the report.
                            SharedPreferencesUtil.getInstance().setBoolean("DBT_TEST_DEVICE", true);
                        }

                        @Override
                        public void onFailed(String code, String message) {
                            Logger.LogD("TestDevice", "onFailed");
                        }
                    });
        }
    }


    private static String decodeBase64(String base64) {
        try {
            // The input is converted with UserSession.toBytes, decoded with
            // CryptoUtils.base64Decode and read as UTF-8. Any failure is logged and yields null.
            byte[] bytes = CryptoUtils.base64Decode(UserSession.toBytes(base64));
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            Logger.LogE("TestDevice", "Base64 decode failed", e);
            return null;
        }
    }

    private static  <T extends NetResponses.TestDeviceResponse> void postEncrypted(Map<String, Object> params, String url, int method, final Type typeOfT, final NetCallback<T> callback) {

        Logger.LogD("TestDevice", "请求地址: " + url + ",请求参数：" + params);

        StringRequest request = new StringRequest(Request.Method.POST, getTestBaseUrl() + "/DbtEventStatServ/testDeviceConf/reportAddTestDeviceNew", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            Logger.LogD(" 出参response:" + response);
            // An empty or null response body calls neither onSuccess nor onFailed, so the flag
            // stays unset and the caller gets no callback.
            if (!TextUtils.isEmpty(response)) {
                try {
                    String output = CryptoUtils.aesDecrypt(response, "YOUR_AES_KEY_16B", "0000000000000000");
                    Logger.LogD(" 解密后response:" + output);
                    T t = new Gson().fromJson(output, typeOfT);
                    // Codes "0" and "0000" count as success. Any other parsed code goes to
                    // onFailed with the server's code and message. A null parse result, or an
                    // exception from decryption or JSON parsing, becomes code "-100".
                    if (t != null && (TextUtils.equals("0", t.getCode()) ||
                            TextUtils.equals("0000", t.getCode()))) {
                        callback.onSuccess(t);
                    } else if (t != null) {
                        callback.onFailed(t.getCode(), t.getMessage());
                    } else {
                        callback.onFailed("-100", "request net fail!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-100", "request net fail!");
                }
            }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            Logger.LogD("request fail...>" + error.getMessage());
            callback.onFailed("-100", "request net fail!");
            }
        }) {

            //设置请求参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                StringBuilder builder = new StringBuilder();
                // Builds "k1=v1&k2=v2&" in HashMap iteration order, which is unspecified. Values
                // are appended via String.valueOf, so a null value becomes the text "null".
                // Example: {pkg=a, oaid=b} may give "pkg=a&oaid=b&" before the trailing "&" is
                // cut.
                for (Object key : params.keySet()) {
                    builder.append(key).append("=").append(params.get(key)).append("&");
                }
                String data = builder.toString();
                if (data.endsWith("&")) {
                    data = data.substring(0, data.length() - 1);
                }
                // pver is sent in plain form next to the encoded ENCODE_DATA field.
                map.put("pver", "2.1");
                String newData = UserAppEnv.getAppEnv().jniCall("3", data);
                map.put("ENCODE_DATA", NumberParser.encodeData(newData));
                return map;

            }

            @Override
            public String getBizName() {
                return "";
            }
        };

        // The request goes on the shared queue that VolleySingleton holds for the application
        // context.
        VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue().add(request);
    }

    /**
     * 获取测试域名地址
     */
    private static String getTestBaseUrl() {
        String base;
        // The base address is stored Base64-encoded and decoded through decodeBase64 on every
        // call.
        String url = "1YDN4ojbj5SbvNmL0NXZi9GZldnL5F2dlRXYn9yL6MHc0RHa";
        base = decodeBase64(url);
        Logger.LogD("TestDevice", "COMPayUtil---getTestBaseUrl:" + base);
        return base;
    }


}
