/*
 * Carries four resource ids for Injections to read. resEnv names a string holding the default
 * environment id; the other three name string arrays of server names, environment ids and
 * environment display names.
 */
package arch.component.retrofit;

public class ServerRes {

    private int mResEnv;
    private int mResServers;
    private int mResEnvIds;
    private int mResEnvs;

    public static ServerRes create(int resEnv, int resServers, int resEnvIds, int resEnvs) {
        return new ServerRes(resEnv, resServers, resEnvIds, resEnvs);
    }

    private ServerRes(int resEnv, int resServers, int resEnvIds, int resEnvs) {
        mResEnv = resEnv;
        mResServers = resServers;
        mResEnvIds = resEnvIds;
        mResEnvs = resEnvs;
    }

    public int getResEnv() {
        return mResEnv;
    }

    public int getResServers() {
        return mResServers;
    }

    public int getResEnvs() {
        return mResEnvs;
    }

    public int getResEnvIds() {
        return mResEnvIds;
    }
}
