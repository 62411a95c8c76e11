/*
 * Builds, once per process, the APIService the app calls. getInstance lazily creates the single
 * client under a lock. The constructor wires an OkHttp client whose interceptor touches every
 * outgoing request, then a Retrofit whose methods return RxJava 2 types. Callers take getApi() and
 * subscribe to its methods.
 */
package com.talneno.gameplatform.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.util.OkHttpUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The Retrofit client for APIService. Requests carry OkHttpUtil's headers, and
 * replies are parsed with fastjson into the method's declared type.
 */
public class RetrofitClient {

    /**
     * Created on the first getInstance call and kept for the life of the process; it is read and
     * written only inside the synchronized getInstance.
     */
    private static RetrofitClient INSTANCE;

    private final APIService api;

    private RetrofitClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // OkHttp requests are immutable, so the interceptor builds a copy, adds the
                    // headers to it and sends that copy on.
                    Request.Builder builder = chain.request().newBuilder();
                    OkHttpUtil.addHeaders(builder);
                    return chain.proceed(builder.build());
                })
                .build();
        // Retrofit rejects a base URL whose path does not end in '/', so Constants.BASE_URL must
        // keep that form.
        api = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .client(client)
                .addConverterFactory(new FastJsonConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(APIService.class);
    }

    /**
     * Synchronized so that two threads calling at once cannot build two clients; every call takes
     * the lock.
     */
    public static synchronized RetrofitClient getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RetrofitClient();
        }
        return INSTANCE;
    }

    public APIService getApi() {
        return api;
    }

    /**
     * RequestBody parameters need no converter: Retrofit sends them as they are.
     */
    private static class FastJsonConverterFactory extends Converter.Factory {
        // field-based, as Utils.jsonToProfile parses profiles
        private static final ParserConfig PARSER = new ParserConfig(true);

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // One converter is returned for any declared type, so every reply body goes through
            // fastjson.
            return (Converter<ResponseBody, Object>) body -> {
                try {
                    // The finally block closes the body even when parsing throws.
                    return JSON.parseObject(body.string(), type, PARSER);
                } finally {
                    body.close();
                }
            };
        }
    }
}
