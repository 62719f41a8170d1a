/*
 * Keeps the environment lists and a map from server name to ServerEnv, and tracks the current
 * environment id. That id is persisted through a SharedPreferencesDao so it survives restarts.
 * Builder reads each server's URL array from resources and build creates the DAO. setDefaultEnvId
 * must then be called; until it is, the current id is null.
 */
package arch.component.retrofit;

import android.app.Application;

import androidx.collection.ArrayMap;

import arch.component.dao.DaoComponentContext;
import arch.component.dao.SharedPreferencesDao;
import arch.component.logger.MobileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServerConfig {

    private static final String KEY_CURRENT_ENV_ID = "dao_key_environment_id";

    private final SharedPreferencesDao mSharedPreferencesDao;
    private String mCurrentEnvId;
    private String[] mEnvIds;
    private String[] mEnvNames;
    private Map<String, ServerEnv> mServerEnvMap;

    ServerConfig(SharedPreferencesDao dao, String[] environmentIds, String[] environmentNames, Map<String, ServerEnv> serverEnvMap) {
        mSharedPreferencesDao = dao;
        mEnvIds = environmentIds;
        mEnvNames = environmentNames;
        mServerEnvMap = serverEnvMap;
    }

    /**
     * A stored id wins over the default. On first run nothing is stored, so a default of "dev" is
     * used and saved; if "prod" was stored earlier, "prod" is restored and the default is ignored.
     */
    void setDefaultEnvId(String defEnvId) {
        final String currentEnvId = mSharedPreferencesDao.getString(KEY_CURRENT_ENV_ID);
        if (currentEnvId == null) {
            mCurrentEnvId = defEnvId;
            mSharedPreferencesDao.save(KEY_CURRENT_ENV_ID, defEnvId);
            return;
        }
        MobileLog.d("Restore environment id: " + currentEnvId);
        mCurrentEnvId = currentEnvId;
    }

    /**
     * envId must not be null. Storage is written only when the id differs from both the in-memory
     * and the stored value, so repeating the current id does no write.
     */
    public void setEnvId(String envId) {
        MobileLog.d("Set environment id: " + mCurrentEnvId);
        if (!envId.equals(mCurrentEnvId)) {
            final String envIdInDao = mSharedPreferencesDao.getString(KEY_CURRENT_ENV_ID);
            if (envIdInDao == null || !envIdInDao.equals(envId)) {
                mSharedPreferencesDao.save(KEY_CURRENT_ENV_ID, envId);
            }
        }
        mCurrentEnvId = envId;
    }

    public List<ServerEnv> getServerEnvs() {
        return new ArrayList<>(mServerEnvMap.values());
    }

    public ServerEnv getServerEnv(String name) {
        return mServerEnvMap.get(name);
    }

    /**
     * Throws NullPointerException if serverName is not a configured server; returns null when that
     * server has no URL for the current id.
     */
    public String getServerUrl(String serverName) {
        return getServerEnv(serverName).getUrl(mCurrentEnvId);
    }

    public String[] getEnvNames() {
        return mEnvNames;
    }

    public String[] getEnvIds() {
        return mEnvIds;
    }

    public String getCurrentEnv() {
        return mCurrentEnvId;
    }

    /**
     * Relies on mEnvIds and mEnvNames being parallel arrays; returns null if the current id is not
     * among them.
     */
    public String getCurrentEnvName() {
        for (int i = 0; i < mEnvIds.length; i++) {
            if (mEnvIds[i].equals(mCurrentEnvId)) {
                return mEnvNames[i];
            }
        }
        return null;
    }

    static class Builder {

        private Application mApp;
        private String[] mEnvIds;
        private String[] mEnvNames;
        private Map<String, ServerEnv> mServerEnvMap;

        Builder(Application app, String[] envIds, String[] envNames) {
            mApp = app;
            mEnvIds = envIds;
            mEnvNames = envNames;
            mServerEnvMap = new ArrayMap<>();
        }

        Builder setServers(String[] servers) {
            for (String server : servers) {
                final String arrName = server + "_envs";
                // For server "api" this reads the array named "api_envs"; an unknown name makes
                // getIdentifier return 0, and getStringArray then throws.
                final String[] urls = getStringArrayResourceByName(mApp, arrName);
                ServerEnv.Builder builder = new ServerEnv.Builder()
                        .setName(server);
                // URLs pair with env ids by position, so each array needs at least as many entries
                // as there are env ids; extra entries are ignored.
                for (int i = 0; i < mEnvIds.length; i++) {
                    builder.addUrl(mEnvIds[i], urls[i]);
                }
                mServerEnvMap.put(server, builder.build());
            }
            return this;
        }

        ServerConfig build() {
            return new ServerConfig(DaoComponentContext.createSharedPreferencesDao(mApp), mEnvIds, mEnvNames, mServerEnvMap);
        }
    }

    private static String[] getStringArrayResourceByName(Application application, String name) {
        final String packageName = application.getPackageName();
        final int resId = application.getResources().getIdentifier(name, "array", packageName);
        return application.getResources().getStringArray(resId);
    }
}
