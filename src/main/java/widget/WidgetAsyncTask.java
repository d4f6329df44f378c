/*
 * Runs widget network requests off the main thread, one for each WidgetProtocolData passed to
 * execute. It first loads USER_ID and DEVICE_ID from the default shared preferences into fields
 * that makeSendParams reads later, and stops with 0 if either is empty. A REST entry is POSTed as
 * key=value text, and a reply whose first field is 5 is parsed into DeviceStates and stored as
 * JSON under WIDGET_DEVICE_LIST. A TCP entry sends fixed bytes to a fixed address and reads a
 * reply it does not use. Most failures return 0, and both a failed TCP connect and normal
 * completion return null.
 */
package widget;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.kd.SmartTok.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import widget.base.DeviceStates;

public class WidgetAsyncTask extends AsyncTask<WidgetProtocolData, Void, Integer> {
    /**
     * Set at the start of doInBackground; makeSendParams copies both into each REST request body,
     * so they must be loaded before any request is built.
     */
    String userID, deviceID;
    Context context;

    public WidgetAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(WidgetProtocolData... protocolDataList) {
        // A failed preference read is swallowed and leaves userID null, which TextUtils.isEmpty
        // treats as empty, so the task returns 0.
        try {
            userID = PreferenceManager.getDefaultSharedPreferences(context).getString("USER_ID", "");
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(userID)) {
            return 0;
        }

        try {
            deviceID = PreferenceManager.getDefaultSharedPreferences(context).getString("DEVICE_ID", "");
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(deviceID)) {
            return 0;
        }

        // Entries are handled in order, and any early return abandons every entry after the
        // failing one.
        for (WidgetProtocolData protocolData : protocolDataList) {
            switch (protocolData.getProtocolType()) {
                case WidgetProtocolData.TYPE_REST_API:
                    URL url = null;
                    try {
                        // An unparsable URL ends the whole task with 0.
                        url = new URL(protocolData.getProtocolUrl());
                    } catch (MalformedURLException e) {
                        return 0;
                    }

                    HttpURLConnection conn = null;
                    try {
                        conn = (HttpURLConnection) url.openConnection();
                    } catch (IOException e) {
                        return 0;
                    } finally {
                        if (conn != null) {
                            try {
                                conn.disconnect();
                            } catch (Exception e) {
                            }
                        }
                    }

                    if (conn == null) {
                        return 0;
                    }

                    // Five-second connect and read timeouts limit how long each request can block
                    // this background thread.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    try {
                        conn.setRequestMethod("POST");
                    } catch (ProtocolException e) {
                        return 0;
                    } finally {
                        if (conn != null) {
                            try {
                                conn.disconnect();
                            } catch (Exception e) {
                            }
                        }
                    }
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    BufferedWriter writer = null;
                    try {
                        // The body is written as EUC-KR text, for example
                        // userID=u1&deviceID=d1&mode=2.
                        writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "euc-kr"));
                        writer.write(makeSendParams(protocolData.getParamsMap()));
                        writer.flush();
                        writer.close();
                    } catch (IOException e) {
                        return 0;
                    } finally {
                        if (writer != null) {
                            try {
                                writer.flush();
                                writer.close();
                            } catch (Exception e) {
                            }
                        }
                    }

                    StringBuilder stringBuilder = new StringBuilder();
                    BufferedReader reader = null;
                    try {
                        // Only an HTTP 200 reply is read. Any other code leaves the builder empty,
                        // so no tokens are produced and nothing is stored for this entry.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                            String line;

                            while ((line = reader.readLine()) != null) {
                                // readLine drops line terminators, so a multi-line reply is joined
                                // into one string with no separator.
                                stringBuilder.append(line);
                            }
                            reader.close();
                            conn.disconnect();
                        }
                    } catch (IOException e) {
                        return 0;
                    } catch (Exception e) {
                        return 0;
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (Exception e) {
                            }
                        }

                        if (conn != null) {
                            try {
                                conn.disconnect();
                            } catch (Exception e) {
                            }
                        }
                    }

                    List<DeviceStates> deviceStatesList = new ArrayList<>();
                    // The delimiter string holds two characters, a backslash and a pipe, and
                    // StringTokenizer splits on either one and never returns empty tokens.
                    // Example: 5|0|1|2|21.5|a|b|c gives protocol 5, a skipped 0, then one entry
                    // with operateMode 1, currentMode 2 mapped to 102, currentTemp 21.5, and a, b,
                    // c skipped.
                    StringTokenizer st = new StringTokenizer(stringBuilder.toString(), "\\|");
                    if (st.hasMoreTokens()) {
                        String protocol = st.nextToken();
                        // Any first field other than 5 leaves the previously stored list
                        // untouched.
                        if (!protocol.isEmpty() && "5".equals(protocol)) {
                            try {
                                // This consumes the second field and ignores its value, so entries
                                // begin at the third field. A bad or missing field here is
                                // swallowed.
                                Integer.parseInt(st.nextToken());
                            } catch (Exception e) {
                            }

                            // Each entry is seven fields: operateMode, currentMode, currentTemp
                            // and three unused ones. The do-while reads at least one entry; a
                            // missing or malformed field ends the task with 0 and stores nothing.
                            try {
                                do {
                                    DeviceStates deviceStates = new DeviceStates();
                                    deviceStates.operateMode = Integer.parseInt(st.nextToken());
                                    deviceStates.currentMode = Integer.parseInt(st.nextToken());
                                    deviceStates.currentMode = currentModeChange(deviceStates.currentMode);
                                    deviceStates.currentTemp = Float.parseFloat(st.nextToken());
                                    // the remaining three fields of each entry are skipped
                                    st.nextToken();
                                    st.nextToken();
                                    st.nextToken();
                                    deviceStatesList.add(deviceStates);
                                } while (st.hasMoreTokens());
                            } catch (RuntimeException e) {
                                return 0;
                            }

                            // commit writes synchronously on this background thread, and the new
                            // JSON replaces any earlier list.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("WIDGET_DEVICE_LIST", new Gson().toJson(deviceStatesList)).commit();
                        }
                    }
                    break;
                case WidgetProtocolData.TYPE_TCP:
                    // The request bytes are fixed and are not built from protocolData.
                    byte[] request = Utils.hexStringToByteArray("f70201658472071c9b3d36f1ce02000101");

                    Socket socket = null;
                    try {
                        socket = new Socket();
                        socket.setSoTimeout(5000);
                        SocketAddress socketAddress = new InetSocketAddress("127.78.112.113", 7001);
                        socket.connect(socketAddress, 5000);
                    } catch (Exception e) {

                    }
                    // Connect errors are swallowed above, so this check ends the task with null
                    // when the socket never connected.
                    if (socket == null || !socket.isConnected()) {
                        return null;
                    }

                    try {
                        socket.getOutputStream().write(request);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    byte[] res = new byte[1024];
                    try {
                        // A single read fills at most 1024 bytes, and the bytes are not examined
                        // afterwards.
                        socket.getInputStream().read(res);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        socket.close();
                    } catch (IOException e) {
                    }

                    break;
            }
        }
        // Reached only after every entry has been handled, and it returns null rather than a
        // count.
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The result, 0 or null, gets no handling beyond the base class.
        super.onPostExecute(result);

    }

    /**
     * Joins pairs with &, always starting with userID and deviceID taken from the fields. Extra
     * pairs follow in HashMap iteration order, which is unspecified. For userID u1, deviceID d1
     * and map {mode=2} the result is userID=u1&deviceID=d1&mode=2, and a null or empty map adds
     * nothing.
     */
    private String makeSendParams(HashMap<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("userID");
        stringBuilder.append("=");
        stringBuilder.append(userID);
        stringBuilder.append("&");
        stringBuilder.append("deviceID");
        stringBuilder.append("=");
        stringBuilder.append(deviceID);

        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                stringBuilder.append("&");
                stringBuilder.append(param.getKey());
                stringBuilder.append("=");
                stringBuilder.append(param.getValue());
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Remaps the raw mode: 2 becomes 102, 3 becomes 103, and any other value drops by 2, so 5
     * becomes 3 and 1 becomes -1.
     */
    private int currentModeChange(int value) {
        switch (value) {
            case 2:
                return 102;
            case 3:
                return 103;
        }
        return value - 2;
    }
}
