/*
 * Holds the package's single ServerConfig in a static field and hands service creation to
 * RetrofitServiceFactory. loadServerConfig must run before getServerConfig or switchServerConfig,
 * because both read that field. Switching changes the current environment on the stored object
 * instead of replacing it.
 */
package arch.component.retrofit;

import android.app.Application;
import android.content.res.Resources;

import java.util.List;

import okhttp3.Interceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;

class Injections {

    /**
     * Null until loadServerConfig runs; each later load replaces it.
     */
    private static ServerConfig mServerConfig;

    static void loadServerConfig(Application app, ServerRes res) {
        mServerConfig = loadDefaultServerConfig(app, res);
    }

    static ServerConfig getServerConfig() {
        return mServerConfig;
    }

    static void switchServerConfig(String envId) {
        mServerConfig.setEnvId(envId);
    }

    private static ServerConfig loadDefaultServerConfig(Application application, ServerRes res) {
        final Resources resources = application.getResources();
        final String[] servers = resources.getStringArray(res.getResServers());
        final String[] envNames = resources.getStringArray(res.getResEnvs());
        final String[] envIds = resources.getStringArray(res.getResEnvIds());
        ServerConfig.Builder builder = new ServerConfig.Builder(application, envIds, envNames);
        builder.setServers(servers);
        final ServerConfig config = builder.build();
        // Read after build because setDefaultEnvId needs the config's preferences store; an id
        // stored earlier still overrides this default.
        final String defaultEnvId = resources.getString(res.getResEnv());
        config.setDefaultEnvId(defaultEnvId);
        return config;
    }

    static <T> T createService(String baseUrl, Class<T> serviceClass,
                               CallAdapter.Factory adapterFactory,
                               Converter.Factory converterFactory,
                               List<Interceptor> interceptors) {
        return RetrofitServiceFactory.createService(baseUrl, serviceClass, adapterFactory, converterFactory, interceptors);
    }
}
