package com.pelrovan.com.pelrovan.gen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Sends a request to the ad network: params as an url-encoded form body with the headers; the
 * answer comes back as text.
 */
public class RestClient {

    public enum RequestMethod {
        POST
    }

    public String Execute(RequestMethod method, String url, ArrayList<NameValuePair> headers,
            ArrayList<NameValuePair> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (NameValuePair param : params) {
            if (form.length() > 0)
                form.append('&');
            String value = param.getValue() == null ? "" : param.getValue();
            form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method.name());
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        for (NameValuePair header : headers)
            connection.setRequestProperty(header.getName(), header.getValue());
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        // getInputStream throws for an error status, so a failed request never passes as an answer
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) != -1)
            body.write(buffer, 0, count);
        in.close();
        return body.toString("UTF-8");
    }
}
