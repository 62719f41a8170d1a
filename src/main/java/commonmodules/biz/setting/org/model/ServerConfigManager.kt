/*
 * Picks the server configuration the app uses. A debug build always gets IServerConfigImplQA.
 * Otherwise the selected organisation's isCa flag chooses between IServerConfigImplProdCA and
 * IServerConfigImplProd. Each call builds a new instance.
 */
package commonmodules.biz.setting.org.model

import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManager
import com.pelvivio.networkmodule.network.serverConfig.AppEnv
import com.pelvivio.networkmodule.network.serverConfig.IServerConfig
import com.pelvivio.networkmodule.network.serverConfig.IServerConfigImplProd
import com.pelvivio.networkmodule.network.serverConfig.IServerConfigImplProdCA
import com.pelvivio.networkmodule.network.serverConfig.IServerConfigImplQA

class ServerConfigManager(private val selectOrg: ISelectOrgManager) {


    fun finalServerConfig(): IServerConfig {
        // 优先使用dev phase
        if (AppEnv.isDebug()) {
            return IServerConfigImplQA()
        }
        // selectOrg and isCa can both be null here, so only an explicit true reaches the CA
        // config; null and false both fall to else.
        return when (selectOrg.selectOrg?.isCa) {
            true -> IServerConfigImplProdCA()
            else -> IServerConfigImplProd()
        }
    }

}
