/*
 * Collects form fields in an ordered list and posts them URL-encoded as UTF-8, with a fixed
 * Referer header, to any URL. It returns the response body as text. A new system-configured client
 * is built and closed for each post, so no connection state carries from one call to the next. The
 * field list does carry over, and later posts send it again.
 */
package com.torravio.common.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Posts an HTML form and returns the page. The URL given at construction is the page the form
 * belongs to and is sent as the Referer. The JVM's proxy settings (http.proxyHost...) apply.
 */
public class HTTPClient {

    private final String referer;
    private final List<NameValuePair> parameters = new ArrayList<NameValuePair>();

    public HTTPClient(String url) {
        this.referer = url;
    }

    public void modifyParameter(String name, String value) {
        // An existing name keeps its position and gets the new value; only the first entry with
        // that name is replaced, and a new name is appended at the end.
        for (int i = 0; i < parameters.size(); i++) {
            if (parameters.get(i).getName().equals(name)) {
                parameters.set(i, new BasicNameValuePair(name, value));
                return;
            }
        }
        parameters.add(new BasicNameValuePair(name, value));
    }

    public String post(String url) throws Exception {
        HttpPost post = new HttpPost(url);
        post.setHeader("Referer", referer);
        post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
        // createSystem reads the JVM's system properties, which is how the proxy settings reach
        // the request.
        CloseableHttpClient client = HttpClients.createSystem();
        try {
            CloseableHttpResponse response = client.execute(post);
            try {
                // The body is read before the response and client are closed; EntityUtils uses the
                // response's declared charset, or ISO-8859-1 when none is declared.
                return EntityUtils.toString(response.getEntity());
            } finally {
                response.close();
            }
        } finally {
            client.close();
        }
    }

    public String removeHTML(String html) {
        // Removes every run from a < to the next >; entities such as &amp; stay encoded.
        return html.replaceAll("<[^>]*>", "");
    }
}
