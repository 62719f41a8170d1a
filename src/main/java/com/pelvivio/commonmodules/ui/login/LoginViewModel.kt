/*
 * Exposes the login screen's inputs and async operations as LiveData for a UI to observe. Each
 * action posts a value to an event LiveData, and a switchMap turns it into a coroutine liveData
 * block that emits one Result. Login, start-page lookup and org checking run this way only once
 * the UI calls them or posts an event. The version check starts as soon as its result is first
 * observed.
 */
package com.pelvivio.commonmodules.ui.login

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import com.pelvivio.commonmodules.biz.login.data.entity.TokenEntity
import com.pelvivio.commonmodules.biz.login.model.ILoginManager
import com.pelvivio.commonmodules.biz.network.RuleEntity
import com.pelvivio.commonmodules.biz.setting.org.model.IOrgConfigureImpl
import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManager
import com.pelvivio.commonmodules.biz.user.model.AppStartPageType
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForAppStart
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import com.pelvivio.commonmodules.biz.utils.VersionHelper
import com.pelvivio.networkmodule.network.serverConfig.IServerConfig
import commonmodules.biz.network.Result

class LoginViewModel(
    private val loginManager: ILoginManager,
    private val appStart: IActiveUserForAppStart,
    private val serverConfig: IServerConfig,
    private val userManager: IUserManager,
    private val selectOrg: ISelectOrgManager,
    private val versionHelper: VersionHelper,
) : ViewModel() {
    val username = MutableLiveData("")
    val password = MutableLiveData("")

    val isLoginEnabled: LiveData<Boolean>

    init {
        // Each source recomputes the flag from its own new value and reads the other field
        // directly; the !! depends on both fields starting as "" and never being set to null.
        val mediator = MediatorLiveData<Boolean>()
        mediator.addSource(username) {
            mediator.value = it.isNotBlank() && password.value!!.isNotBlank()
        }
        mediator.addSource(password) {
            mediator.value = it.isNotBlank() && username.value!!.isNotBlank()
        }
        isLoginEnabled = mediator
    }

    fun showLoginSuccessPageType(): AppStartPageType {
        return appStart.showLoginSuccessPageType()
    }

    // Login

    private val loginEvent = MutableLiveData<Boolean>()

    /**
     * The Boolean selects the path: false logs in with the typed credentials, true logs in as a
     * guest. Each new event replaces the previous result source.
     */
    val loginResult: LiveData<Result<TokenEntity>> = loginEvent.switchMap { isGuest ->
        liveData {
            val result = if (!isGuest) {
                // The credentials are read when the block runs, not when login() was called.
                loginManager.login(username.value!!, password.value!!)
            } else {
                loginManager.guestLogin()
            }

            emit(result)
        }
    }

    fun login() {
        // postValue hands the value to the main thread, so several posts made before it runs
        // collapse into the last one.
        loginEvent.postValue(false)
    }

    fun guestLogin() {
        loginEvent.postValue(true)
    }

    fun auiUrl() = serverConfig.auiBaseUrl()


    // AppStartPageType
    val appStartTypeEvent = MutableLiveData<Context>()

    /**
     * The Context posted to appStartTypeEvent is passed straight to showAppStartPageType.
     */
    val appStartTypeResult = appStartTypeEvent.switchMap {
        liveData {
            val result: Result<AppStartPageType> = appStart.showAppStartPageType(it)
            emit(result)
        }
    }

    // CheckVersion
    val checkVersionResult = liveData {
        val result: Result<RuleEntity> = versionHelper.checkVersionUpgrade()
        emit(result)
    }

    fun selectOrgCode(): String {
        // Returns an empty string when no org is selected.
        return selectOrg.selectOrg?.code ?: ""
    }


    //Check org

    val checkOrgEvent = MutableLiveData<Pair<LoginActionType, Context>>()

    /**
     * pair.first is echoed back on success, and pair.second supplies the Context used to read org
     * configuration.
     */
    val checkOrgResult: LiveData<Result<LoginActionType>> = checkOrgEvent.switchMap { pair ->
        liveData {
            val selectedOrg = selectOrg.selectOrg
            // An already selected org succeeds without any selection call.
            if (selectedOrg != null) {
                emit(Result.Success(pair.first))
            } else {
                val configure = IOrgConfigureImpl(pair.second)
                // Otherwise the agency id and CA flag from configuration choose a fixed org, and
                // its error is forwarded unchanged.
                val resultSelectOrg = selectOrg.selectFixedOrg(configure.agencyId(), configure.isCA())
                when (resultSelectOrg) {
                    is Result.Success -> {
                        emit(Result.Success(pair.first))
                    }
                    is Result.Error -> {
                        emit(Result.Error(resultSelectOrg.error))
                    }
                }
            }
        }
    }
    fun canShowAgencyListPage(context: Context): Boolean {
        return IOrgConfigureImpl(context).isShowAgencyListPage()
    }

    fun signOut() {
        userManager.signOutLoginUser()
    }

    // Alert
    fun showAlert(context: Context, rule: RuleEntity) {
        versionHelper.alertByRule(context, rule)
    }
}
