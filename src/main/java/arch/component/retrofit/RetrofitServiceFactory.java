/*
 * Builds Retrofit service proxies, each backed by a newly built OkHttpClient: createService calls
 * createRetrofit, which calls createOkHttpClient with the caller's interceptors. The client uses
 * one shared static timeout for connect, read and write, and logs full bodies. On devices older
 * than Lollipop it installs a Tls12SocketFactory over a TLS context together with the platform
 * trust manager. SubInterceptor adapts an InterceptorAction into an OkHttp interceptor that runs
 * the action and then adds its headers.
 */
package arch.component.retrofit;

import android.os.Build;

import arch.component.logger.MobileLog;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

class RetrofitServiceFactory {

    /**
     * Seconds, shared by every client built afterwards; clients already built keep the value they
     * were given.
     */
    private static int CONNECT_TIMEOUT = 15;

    /**
     * Can only lower the value: starting from 15, a call with 30 leaves 15, a call with 10 sets
     * 10, and a later call with 12 leaves 10.
     */
    static void setConnectTimeout(int timeout) {
        if (timeout < CONNECT_TIMEOUT) {
            CONNECT_TIMEOUT = timeout;
        }
    }

    private static OkHttpClient createOkHttpClient(List<Interceptor> interceptors) {
        // The logging interceptor is added first, so it is outermost and logs each request before
        // the caller's interceptors add their headers.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));

        if (interceptors != null && interceptors.size() > 0) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }

        // If the context or the trust manager can't be obtained, the failure is only logged and
        // the client keeps OkHttp's default socket factory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, null);
            } catch (KeyManagementException e) {
                MobileLog.d("ssl init error");
            } catch (NoSuchAlgorithmException e) {
                MobileLog.d("ssl instance error");
            }
            X509TrustManager trustManager = defaultTrustManager();
            if (sslContext != null && trustManager != null) {
                builder.sslSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()), trustManager);
            }
        }

        return builder.build();
    }

    /**
     * The platform's default X509 trust manager, or null if none is available.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            MobileLog.d("trust manager error");
        }
        return null;
    }

    private static Retrofit createRetrofit(String baseUrl,
                                           CallAdapter.Factory adapterFactory,
                                           Converter.Factory converterFactory,
                                           List<Interceptor> interceptors) {
        // Each call builds a new client, so services never share a connection pool. Retrofit
        // rejects a base URL whose path does not end in '/'.
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).client(createOkHttpClient(interceptors));
        // Null factories are skipped, which leaves Retrofit's built-in adapters and converters.
        if (adapterFactory != null) {
            builder.addCallAdapterFactory(adapterFactory);
        }
        if (converterFactory != null) {
            builder.addConverterFactory(converterFactory);
        }
        return builder.build();
    }

    public static <T> T createService(String baseUrl, Class<T> serviceClass,
                                      CallAdapter.Factory adapterFactory,
                                      Converter.Factory converterFactory,
                                      List<Interceptor> interceptors) {
        return createRetrofit(baseUrl, adapterFactory, converterFactory, interceptors).create(serviceClass);
    }

    static class SubInterceptor implements Interceptor {

        private final InterceptorAction mAction;

        public SubInterceptor(InterceptorAction mAction) {
            this.mAction = mAction;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // The action runs before the request is rebuilt, so any state doAction updates is seen
            // by getHeaders in the same call. An IOException from it fails the call before
            // anything is sent.
            doInterceptorAction();
            Request.Builder builder = chain.request().newBuilder();
            addHeaders(builder);
            return chain.proceed(builder.build());
        }

        private void doInterceptorAction() throws IOException {
            if (mAction != null) {
                mAction.doAction();
            }
        }

        private void addHeaders(Request.Builder builder) {
            if (mAction == null) {
                return;
            }
            HashMap<String, String> headers = mAction.getHeaders();
            if (headers != null && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    final String value = headers.get(key);
                    if (null == value) {
                        continue;
                    }
                    // header() replaces an existing header of the same name instead of adding a
                    // second one; entries with null values are skipped above.
                    builder.header(key, value);
                }
            }
        }
    }
}
