package com.quaravex.merchant;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the merchant client's session (the client itself is not to be had here): it posts
 * the app information as JSON to the URL it was given, with the token as a bearer token when one
 * is given, and answers whether the server took it (a 2xx answer).
 */
public class Session {

    private final String url;
    private final String token;

    public Session(String url, String token) {
        this.url = url;
        this.token = token;
    }

    public boolean sendAppInstallInfo(AppInformation appInformation) throws IOException {
        byte[] body = new Gson().toJson(appInformation).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            return status >= 200 && status < 300;
        } finally {
            connection.disconnect();
        }
    }
}
