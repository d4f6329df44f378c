/*
 * Describes one request for WidgetAsyncTask: a type that selects the REST or TCP branch, a URL, a
 * port and extra parameters. The parameter map starts empty rather than null, and addParamMap
 * overwrites a value already stored under the same key.
 */
package widget;

import java.util.HashMap;

public class WidgetProtocolData {
    public static final int TYPE_REST_API = 0;
    public static final int TYPE_TCP = 1;

    private String protocolUrl;
    private int protocolType;
    private int protocolPort;
    /**
     * getParamsMap returns this same map, so edits made through it change this object.
     */
    private HashMap<String, String> paramsMap = new HashMap<>();

    public void setProtocolUrl(String protocolUrl) {
        this.protocolUrl = protocolUrl;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }

    public void setProtocolPort(int protocolPort) {
        this.protocolPort = protocolPort;
    }

    public int getProtocolPort() {
        return protocolPort;
    }

    public void setProtocolType(int type) {
        this.protocolType = type;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public void addParamMap(String key, String value) {
        paramsMap.put(key, value);
    }

    public HashMap<String, String> getParamsMap() {
        return paramsMap;
    }

}
