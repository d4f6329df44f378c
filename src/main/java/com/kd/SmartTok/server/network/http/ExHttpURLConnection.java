/*
 * Sends HTTP requests on a new thread for each call and reports to a ConnectListener: OnStart on
 * that thread, then OnFinish with the body and status code. The connect overloads narrow to two
 * workers: a GET-only one taking just a URL, and one taking the method, a ready parameter string,
 * an encoding and a JSON flag. Map-based overloads turn the map into a query or form string with
 * getParamString, or into Gson JSON, and the short ones default to POST, euc-kr and a form body.
 * Overloads taking a BaseActivity first queue PROCESS_START on its m_CommonHandler from the UI
 * thread, then send the same request.
 */
package com.kd.SmartTok.server.network.http;

import android.os.Message;

import com.google.gson.Gson;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.utils.Logs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ExHttpURLConnection {

    public ExHttpURLConnection() {

    }

    public static final String TAG = "ExHttpURLConnection";

    /**
     * Defaults to POST, euc-kr and a form body; the activity only drives the loading message.
     */
    public static void connect(final BaseActivity activity, String urlString,
                               HashMap<String, String> params, ConnectListener mConnectListener) {

        connect(activity, urlString, params, "euc-kr", false, mConnectListener);
    }

    public static void connect(final BaseActivity activity, String urlString,
                               HashMap<String, String> params, String encoding,
                               ConnectListener mConnectListener) {

        connect(activity, urlString, params, encoding, false, mConnectListener);
    }

    public static void connect(final BaseActivity activity, String urlString,
                               HashMap<String, String> params, String encoding, Boolean isJson,
                               ConnectListener mConnectListener) {
        // Fixes the method to POST.
        connect(activity, urlString, "POST", params, encoding, isJson, mConnectListener);
    }

    public static void connect(final BaseActivity activity, String urlString, String method,
                               HashMap<String, String> paramsMap, String encoding,
                               Boolean isJson, ConnectListener mConnectListener) {

        // getParamString always runs. With isJson set, its result is replaced by the Gson JSON of
        // the whole map.
        String paramString = getParamString(method, paramsMap, encoding);
        if (isJson) {
            paramString = new Gson().toJson(paramsMap);
        }

        // For GET or DELETE the string starts with "?" and is appended to the URL by the worker;
        // for other methods it becomes the body.
        connect(activity, urlString, method, paramString, encoding, isJson, mConnectListener);
    }

    /**
     * A null activity skips the loading message but still sends the request. Only the start
     * message is posted here; nothing reacts to the request's end.
     */
    public static void connect(final BaseActivity activity, final String urlString, final String method,
                               final String paramString, final String encoding,
                               final Boolean isJson, final ConnectListener mConnectListener) {

        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //로딩창
                    if (null != activity.m_CommonHandler) {
                        // PROCESS_START is handled 100 ms later on the handler's thread, while the
                        // worker started below waits 200 ms before connecting.
                        activity.m_CommonHandler.sendMessageDelayed(Message.obtain(
                                activity.m_CommonHandler, BaseActivity.PROCESS_START), 100);
                    }
                }
            });
        }

        // Runs at once on the caller's thread and does not wait for the Runnable above.
        connect(urlString, method, paramString, encoding, isJson, mConnectListener);
    }

    /**
     * Same defaults as the activity overloads, with no loading message.
     */
    public static void connect(String urlString, HashMap<String, String> params,
                               ConnectListener mConnectListener) {
        connect(urlString, params, "euc-kr", false, mConnectListener);
    }

    public static void connect(String urlString, HashMap<String, String> params, String encoding,
                               ConnectListener mConnectListener) {
        connect(urlString, params, encoding, false, mConnectListener);
    }

    public static void connect(String urlString, HashMap<String, String> params, String encoding, Boolean isJson,
                               ConnectListener mConnectListener) {
        connect(urlString, "POST", params, encoding, isJson, mConnectListener);
    }

    public static void connect(String urlString, String method, HashMap<String, String> paramsMap, String encoding,
                               Boolean isJson, ConnectListener mConnectListener) {


        String paramString = getParamString(method, paramsMap, encoding);
        if (isJson) {
            paramString = new Gson().toJson(paramsMap);
        }

        connect(urlString, method, paramString, encoding, isJson, mConnectListener);
    }

    /**
     * GET-only variant, so the URL must already hold any query. Exceptions from the request are
     * caught inside the thread, so the declared IOException never comes from the request itself.
     */
    public static void connect(String urlString, ConnectListener mConnectListener) throws IOException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An exception (no connection, a bad URL, a read error) gives OnFinish -1, as
                // HttpURLConnection gives for no valid status, with what body was read.
                int responseCode = HttpURLConnection.HTTP_OK;
                // OnStart runs on the new thread, not the caller's.
                if (null != mConnectListener) {
                    mConnectListener.OnStart();
                }

                HttpURLConnection conn = null;
                StringBuilder lines = new StringBuilder();

                try {
                    conn = (HttpURLConnection) new URL(urlString).openConnection();

                    if (conn != null) {

                        // 10 s connect timeout and no read timeout, unlike the 5 s each of the
                        // general worker.
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        conn.setDoOutput(false);

                        // Any status other than 200 keeps its code and leaves the body empty.
                        responseCode = conn.getResponseCode();

                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(
                                    conn.getInputStream()));

                            String line;
                            while ((line = reader.readLine()) != null) {
                                // readLine strips line breaks, so a multi-line body arrives as one
                                // joined line. InputStreamReader here uses the platform default
                                // charset, UTF-8 on Android.
                                lines.append(line);
                            }
                            reader.close();
                            conn.disconnect();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    responseCode = -1;
                }

                String responseString = lines.toString();

                if (null != mConnectListener) {
                    mConnectListener.OnFinish(responseString, responseCode);
                }
            }
        }).start();
    }

    /**
     * Sends the request with paramString either appended to the URL (GET, DELETE) or written as
     * the body in the given encoding.
     */
    public static void connect(final String urlString, final String method, final String paramString, final String encoding,
                               final Boolean isJson, final ConnectListener mConnectListener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (null != mConnectListener) {
                    mConnectListener.OnStart();
                }

                Logs.e("send widget URL : " + urlString + "\nmethod : " + method + "\nparamString : " + paramString + "\nencoding : " + encoding + "\nisJson : " + String.valueOf(isJson));

                try {
                    // Waits 200 ms before the request; an interrupt is only printed and the
                    // request goes on.
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // As in the GET variant, an exception makes this -1.
                int responseCode = HttpURLConnection.HTTP_OK;
                HttpURLConnection conn = null;
                StringBuilder lines = new StringBuilder();

                try {
                    String sendUrl = urlString;

                    // The query string from getParamString already begins with "?", so it is
                    // appended as is; an empty map adds nothing.
                    if ("GET".equalsIgnoreCase(method) || "DELETE".equalsIgnoreCase(method)) {
                        sendUrl += paramString;
                    }

                    conn = (HttpURLConnection) new URL(sendUrl).openConnection();

                    if (null != conn) {
                        // 5 s to connect and 5 s between reads; a timeout throws and yields -1.
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);

                        conn.setRequestMethod(method);
                        conn.setDoInput(true);
                        // Output is enabled only for methods that carry a body.
                        conn.setDoOutput(!("GET".equals(method) || "DELETE".equals(method)));

                        // DELETE gets no headers here. Other non-GET methods get a form content
                        // type, and isJson then replaces Content-Type with JSON and adds Accept.
                        // With isJson, GET also gets the JSON headers.
                        if (!"DELETE".equalsIgnoreCase(method)) {
                            if (!"GET".equalsIgnoreCase(method)) {
                                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            }

                            if (isJson) {
                                conn.setRequestProperty("Content-Type", "application/json");
                                conn.setRequestProperty("Accept", "application/json");
                            }
                        }

                        //send
                        if (!("GET".equals(method) || "DELETE".equals(method))) {
                            // A null paramString sends no body. The map overloads never pass null,
                            // as getParamString returns "" for an empty map.
                            if (null != paramString) {
                                OutputStream os = conn.getOutputStream();
                                // Form pairs are already percent-encoded, so the charset here
                                // matters most for a JSON body with non-ASCII text.
                                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, encoding));
                                writer.write(paramString);
                                writer.flush();
                                writer.close();
                                os.close();
                            }
                        }

                        // For methods with output this reads the status after the body written
                        // above.
                        responseCode = conn.getResponseCode();
                        Logs.e(responseCode + "," + HttpURLConnection.HTTP_OK);
                        // Only 200 counts as success, so codes such as 201 or 204 also reach
                        // OnFinish with an empty body.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(
                                    conn.getInputStream()));

                            String line;
                            while ((line = reader.readLine()) != null) {
                                lines.append(line);
                            }
                            reader.close();
                            conn.disconnect();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.e("error : " + e.toString());
                    responseCode = -1;
                }
                String responseString = lines.toString();

                if (null != mConnectListener) {
                    mConnectListener.OnFinish(responseString, responseCode);
                }
            }
        }).start();
    }


    /**
     * POST means no "?" prefix; UTF-8 is the default encoding.
     */
    public static String getParamString(HashMap<String, String> params) {
        return getParamString("POST", params, "UTF-8");
    }

    /**
     * POST means no "?" prefix.
     */
    public static String getParamString(HashMap<String, String> params, String encoding) {
        return getParamString("POST", params, encoding);
    }

    /**
     * Builds "k=v" pairs joined by '&' in HashMap iteration order, which is not fixed. GET and
     * DELETE get a leading "?". A null or empty map gives "" with no "?". Keys and values are
     * URL-encoded in the given encoding.
     */
    public static String getParamString(String method, HashMap<String, String> params, String encoding) {
        StringBuilder result = new StringBuilder();

        if (null == params || params.size() == 0) {
            return result.toString();
        }

        if ("GET".equalsIgnoreCase(method) || "DELETE".equalsIgnoreCase(method)) {
            result.append("?");
        }

        for (Map.Entry<String, String> entry : params.entrySet()) {
            // length > 1 skips the '&' before the first pair: for GET the builder holds just "?"
            // (length 1), for POST it is empty. Example: GET with {a=1, b=2} gives "?a=1&b=2" or
            // "?b=2&a=1".
            if (result.length() > 1) {
                result.append('&');
            }

            try {
                // URLEncoder turns spaces into '+', and a null key or value throws
                // NullPointerException, which is not caught here.
                result.append(URLEncoder.encode(entry.getKey(), encoding));
                result.append('=');
                result.append(URLEncoder.encode(entry.getValue(), encoding));
            } catch (UnsupportedEncodingException e) {
                // In the map-based connect overloads this is thrown to the caller before any
                // thread starts.
                throw new IllegalArgumentException(e);
            }
        }
        return result.toString();
    }

    /**
     * Both callbacks run on the request thread, so UI work inside them has to be moved to the UI
     * thread.
     */
    public interface ConnectListener {
        void OnStart();

        /**
         * code is the HTTP status, or -1 after an exception; responseMessage is empty unless the
         * status was 200.
         */
        void OnFinish(String responseMessage, int code);
    }

}
