package com.pelrovan.com.pelrovan.gen;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class connection {

    /**
     * True when the ad server answers an HTTP request, whatever its status; false when it can't be
     * reached.
     */
    public boolean check() {
        try {
            HttpURLConnection connect = (HttpURLConnection) new URL("http://webservice.pelrovan.com/").openConnection();
            connect.setConnectTimeout(5000);
            connect.setReadTimeout(5000);
            connect.getResponseCode();
            connect.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
