/*
 * Pairs one server's name with a map from environment id to URL, filled through Builder; getUrl
 * returns null for an id that was never added.
 */
package arch.component.retrofit;

import androidx.collection.ArrayMap;

import java.util.Map;

public class ServerEnv {

    private String mName;
    private Map<String, String> mEnvUrlMap;

    ServerEnv(String name, Map<String, String> envUrlMap) {
        mName = name;
        mEnvUrlMap = envUrlMap;
    }

    public String getName() {
        return mName;
    }

    public String getUrl(String envId) {
        return mEnvUrlMap.get(envId);
    }

    @Override
    public String toString() {
        return "ServerEnv{" +
                "mName='" + mName + '\'' +
                ", mEnvUrlMap=" + mEnvUrlMap +
                '}';
    }

    static class Builder {

        private String mName;
        private Map<String, String> mEnvUrlMap = new ArrayMap<>();

        Builder setName(String name) {
            mName = name;
            return this;
        }

        Builder addUrl(String envId, String url) {
            mEnvUrlMap.put(envId, url);
            return this;
        }

        /**
         * The built object shares the builder's map, so addUrl calls made after build still change
         * it.
         */
        ServerEnv build() {
            return new ServerEnv(mName, mEnvUrlMap);
        }
    }
}
