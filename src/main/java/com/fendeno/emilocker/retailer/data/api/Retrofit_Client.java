/*
 * Builds and holds one shared Retrofit setup for the retailer API. Each request passes through
 * three OkHttp interceptors in the order they are added: a common-headers step, a logging step
 * that is switched off, and an unauthorized check that reads small response bodies and clears the
 * session when they report a 401. getInstance lazily builds the singleton, and the constructor
 * fills the static retrofit field. setBaseUrl clears both statics, so the next getInstance or
 * getApi call rebuilds the client against the new URL.
 */
package com.fendeno.emilocker.retailer.data.api;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import helpers.SessionManager;
import com.google.gson.GsonBuilder;
import com.google.gson.Gson;

public class Retrofit_Client {
    private static String url = Connection.URL;
    private static Retrofit_Client retrofit_client;
    private static Retrofit retrofit;
    private static Gson gson;


    private Retrofit_Client() {

    Gson gson = new GsonBuilder()
        .setLenient()
        .create();

    // ✅ Logging Interceptor (disabled)
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
    logging.setLevel(HttpLoggingInterceptor.Level.NONE);
    
    // Clears the session when a small response reports an unauthorized retailer
    Interceptor unauthorizedInterceptor = chain -> {
        Response response = chain.proceed(chain.request());
        try {
            ResponseBody body = response.body();
            // Only bodies with a known length under 64 KiB (65536 bytes) are read; a length of -1,
            // meaning unknown or chunked, skips the check and leaves the response unchanged.
            if (body != null
                && body.contentLength() >= 0
                && body.contentLength() < (64 * 1024)) {
                MediaType mediaType = body.contentType();

                // string() reads the whole body and closes it, so the response must be given a
                // fresh body with the same media type before it is returned.
                String bodyString = body.string();
                if (bodyString != null
                    && (bodyString.contains("\"code\":401")
                    || bodyString.contains("Unauthorized retailer"))) {
                    // The match is a plain text search, so any small body containing "code":401 or
                    // the retailer message clears the session, whatever the HTTP status is.
                    SessionManager.clear();
                }

                ResponseBody newBody = ResponseBody.create(
                    mediaType,
                    bodyString == null ? "" : bodyString
                );

                response = response.newBuilder()
                        .body(newBody)
                        .build();
            }
        } catch (IOException e) {
            // A body that fails while being read is already drained; the read error is the reply.
            throw e;
        } catch (Throwable ignored) {
            // Keep original response if anything unexpected happens while rewriting it.
        }
        return response;
    };

    // header() replaces any value already set under the same name, so a caller cannot send a
    // different version, package, flavor or platform.
    Interceptor commonHeadersInterceptor = chain -> {
        Request request = chain.request().newBuilder()
                .header("X-App-Version", String.valueOf(471))
                .header("X-App-Package", "com.mobigaurd.retailer")
                .header("X-App-Flavor", "mobigaurd")
                .header("X-App-Platform", "android")
                .build();
        return chain.proceed(request);
    };

    // ✅ OkHttp Client (NO SSL HACK)
    OkHttpClient okHttpClient =
        new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(commonHeadersInterceptor)
            .addInterceptor(logging)
            .addInterceptor(unauthorizedInterceptor)
            .build();

    // ✅ Retrofit
    retrofit = new Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(
                GsonConverterFactory.create(gson)
            )
            .client(okHttpClient)
            .build();
}

    public static synchronized Retrofit_Client getInstance() {
        if (retrofit_client == null) {
            retrofit_client = new Retrofit_Client();
        }
        return retrofit_client;
    }

    /**
     * A null or blank URL is ignored and the current client stays. Api objects already created
     * stay bound to the old base URL, and only later getApi calls use the new one.
     */
    public static synchronized void setBaseUrl(String baseUrl) {
        if (baseUrl == null || baseUrl.trim().isEmpty()) {
            return;
        }
        url = baseUrl.trim();
        retrofit = null;
        retrofit_client = null;
    }

      //This is to get Apis defined
    public Api getApi(){
        // After setBaseUrl, retrofit is null, so the singleton is rebuilt here; each call returns
        // a new Api proxy from the current Retrofit.
        if (retrofit == null) {
            retrofit_client = null;
            getInstance();
        }
        return retrofit.create(Api.class);
    }
}
