// Stand-in for the xUtils HTTP API (not served by any registry here): the parameters of one request.
package com.qm.proxy.framework.utils.http;

import java.util.ArrayList;
import java.util.List;

/**
 * The url, headers, query-string and body parameters of one request. With setAsJsonContent(true)
 * the body is sent as JSON: a parameter with an empty name is taken as the whole JSON text,
 * other parameters become the fields of a JSON object.
 */
public class RequestParams {
    private final String uri;
    private final List<String[]> headers = new ArrayList<String[]>();
    private final List<String[]> queryParams = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();
    private boolean asJsonContent = false;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void setAsJsonContent(boolean asJsonContent) {
        this.asJsonContent = asJsonContent;
    }

    public boolean isAsJsonContent() {
        return asJsonContent;
    }

    public List<String[]> getHeaders() {
        return headers;
    }

    public List<String[]> getQueryStringParams() {
        return queryParams;
    }

    public List<String[]> getBodyParams() {
        return bodyParams;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(uri == null ? "" : uri);
        appendPairs(sb, "?", queryParams);
        appendPairs(sb, "<", bodyParams);
        if (!bodyParams.isEmpty()) {
            sb.append(">");
        }
        return sb.toString();
    }

    private static void appendPairs(StringBuilder sb, String start, List<String[]> pairs) {
        for (int i = 0; i < pairs.size(); i++) {
            sb.append(i == 0 ? start : "&").append(pairs.get(i)[0]).append("=").append(pairs.get(i)[1]);
        }
    }
}
