/*
 * Public entry point: init sets the timeout and loads server settings from resources, after which
 * callers read or switch the environment and build Retrofit services. Both createService overloads
 * pass a list of OkHttp interceptors to Injections; one takes raw interceptors, the other wraps
 * InterceptorAction objects.
 */
package arch.component.retrofit;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Interceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;

public class RetrofitComponentContext {

    /**
     * Call once before getServerConfig or switchServerConfig. The timeout only takes effect if it
     * is smaller than the factory's current value.
     */
    public static void init(Application application, ServerRes res, int connectTimeOut) {
        RetrofitServiceFactory.setConnectTimeout(connectTimeOut);
        Injections.loadServerConfig(application, res);
    }

    public static ServerConfig getServerConfig() {
        return Injections.getServerConfig();
    }

    public static void switchServerConfig(String envId) {
        Injections.switchServerConfig(envId);
    }

    public static <T> T createService(String baseUrl, Class<T> serviceClass,
                                      CallAdapter.Factory adapterFactory,
                                      Converter.Factory converterFactory,
                                      InterceptorAction... interceptorActions) {
        return Injections.createService(baseUrl, serviceClass, adapterFactory, converterFactory, mapToInterceptors(interceptorActions));
    }

    public static <T> T createService(String baseUrl, Class<T> serviceClass,
                                      CallAdapter.Factory adapterFactory,
                                      Converter.Factory converterFactory,
                                      Interceptor... interceptors) {
        return Injections.createService(baseUrl, serviceClass, adapterFactory, converterFactory, Arrays.asList(interceptors));
    }

    /**
     * Wraps each action in a SubInterceptor in array order, which is the order they run in. A null
     * or empty array yields an empty list, not null.
     */
    public static List<Interceptor> mapToInterceptors(InterceptorAction[] actions) {
        List<Interceptor> interceptors = new ArrayList<>();
        if (actions == null || actions.length <= 0) {
            return interceptors;
        }
        for (InterceptorAction action : actions) {
            interceptors.add(new RetrofitServiceFactory.SubInterceptor(action));
        }
        return interceptors;
    }
}
