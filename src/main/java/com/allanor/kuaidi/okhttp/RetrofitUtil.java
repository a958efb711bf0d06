/*
 * Builds the Retrofit instance every API call goes through, once per process, and unwraps the
 * server's Response envelope. On first use, getRetrofit creates an OkHttp client with a cookie
 * interceptor and a Jackson converter. flatResponse then turns each Response into either its data
 * or an APIException error.
 */
package com.allanor.kuaidi.okhttp;

import com.allanor.kuaidi.okhttp.entity.Response;
import com.allanor.kuaidi.util.SharedHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;
import rx.Observable;
import rx.functions.Func1;

/**
 * Holds the one Retrofit instance of the app's API. Every answer is a {@link Response}; code 0
 * gives its data, any other code ends the Observable with an {@link APIException}.
 */
public class RetrofitUtil {

    public static final String BASE_URL = "http://api.example/v2/";

    /**
     * Null until the first getRetrofit call; after that the same instance is returned for the life
     * of the process.
     */
    private static Retrofit retrofit;

    protected static Retrofit getRetrofit() {
        if (retrofit == null) {
            // Connects time out after 10 seconds and reads after 20; the resulting IOException
            // reaches subscribers as onError.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            // Runs before each request, so a session id stored after login is
                            // picked up by later requests without rebuilding the client.
                            Request.Builder builder = chain.request().newBuilder();
                            String session_id = SharedHelper.getInstance().getSessionId();
                            // An empty session id adds no header. header() replaces any Cookie
                            // already set on the request.
                            if (session_id.length() > 0) {
                                builder.header("Cookie", "session_id=" + session_id);
                            }
                            return chain.proceed(builder.build());
                        }
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    protected <T> Observable<T> flatResponse(Observable<Response<T>> observable) {
        return observable.flatMap(new Func1<Response<T>, Observable<T>>() {
            @Override
            public Observable<T> call(Response<T> response) {
                if (response.isSuccess()) {
                    return Observable.just(response.data);
                }
                // The server's code and msg are kept on the exception, and its getMessage also
                // returns msg.
                return Observable.error(new APIException(response.code, response.msg));
            }
        });
    }

    public static class APIException extends Exception {
        public int code;
        public String msg;

        public APIException(int code, String msg) {
            super(msg);
            this.code = code;
            this.msg = msg;
        }
    }
}
