/*
 * The endpoint is read from Config only when the adapter is first built, so a later change to the
 * base URL is not seen by the cached service. StringConverter replaces the default JSON converter
 * both ways.
 */
package com.brirovik.retrofit;

import com.brirovik.config.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.RestAdapter;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * Builds the one ApiService over Config's base URL. Every response body reaches the
 * Callback<String> as its raw text; the callers parse it themselves.
 */
public class RestClient {

    private static ApiService apiService;

    public static ApiService getApiService() {
        // Only the first call builds the adapter; later calls reuse the cached proxy.
        if (apiService == null) {
            apiService = new RestAdapter.Builder()
                    .setEndpoint(Config.getBaseURL())
                    .setConverter(new StringConverter())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    /**
     * Reads the body as text in the charset its Content-Type names (UTF-8 if none).
     */
    static class StringConverter implements Converter {

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            // parseCharset falls back to UTF-8 when Content-Type has no charset parameter, e.g.
            // "application/json" gives UTF-8 and "text/html; charset=ISO-8859-1" gives ISO-8859-1.
            String charset = body.mimeType() == null ? "UTF-8" : MimeUtil.parseCharset(body.mimeType(), "UTF-8");
            try {
                InputStream in = body.in();
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Copies 4096-byte chunks until read returns -1, so the whole body is held in
                    // memory.
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    return out.toString(charset);
                } finally {
                    // Runs even when reading throws, so the stream is closed on every path.
                    in.close();
                }
            } catch (IOException e) {
                // Retrofit reports this to the callback as a conversion error.
                throw new ConversionException(e);
            }
        }

        @Override
        public TypedOutput toBody(Object object) {
            // Sends the object as its String.valueOf text, so null becomes "null".
            return new TypedString(String.valueOf(object));
        }
    }
}
