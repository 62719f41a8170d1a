/*
 * Guards the Kodein bindings of ActiveLinkApplication. It resolves every type in asked from the
 * real application's container under Robolectric and checks that each result is an instance of
 * that type. It then asks the bound ViewModelProvider.Factory to create each class in viewModels.
 * A missing binding, or a constructor that throws, fails the test with that exception. A wrong
 * type fails the assertion, named by the class. When code starts asking the container for a new
 * type, or a screen starts getting a new view model through the factory, it belongs in the
 * matching list so the test covers it.
 */
package com.pelvivio.link

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pelvivio.commonmodules.biz.fcm.model.IFCMManager
import com.pelvivio.commonmodules.biz.login.data.network.ILogoutService
import com.pelvivio.commonmodules.biz.login.model.ILoginManager
import com.pelvivio.commonmodules.biz.network.IVersionService
import com.pelvivio.commonmodules.biz.setting.account.network.IMyAccountService
import com.pelvivio.commonmodules.biz.setting.data.network.IMMOService
import com.pelvivio.commonmodules.biz.setting.data.network.ISelectCenterService
import com.pelvivio.commonmodules.biz.setting.data.repository.ItemSharedPreferences
import com.pelvivio.commonmodules.biz.setting.forget.data.IForgetService
import com.pelvivio.commonmodules.biz.setting.forget.model.IForgetManager
import com.pelvivio.commonmodules.biz.setting.model.ICenterFilter
import com.pelvivio.commonmodules.biz.setting.model.IMapUtils
import com.pelvivio.commonmodules.biz.setting.model.IMyAccountManager
import com.pelvivio.commonmodules.biz.setting.model.ISelectCenterLost
import com.pelvivio.commonmodules.biz.setting.model.ISelectCenterManager
import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManager
import com.pelvivio.commonmodules.biz.user.data.network.IAccountService
import com.pelvivio.commonmodules.biz.user.data.network.ICheckConflictService
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForAppStart
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForCenter
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import com.pelvivio.commonmodules.biz.user.model.UserAvatarViewModel
import com.pelvivio.commonmodules.biz.utils.VersionHelper
import com.pelvivio.commonmodules.ui.login.LoginViewModel
import com.pelvivio.commonmodules.ui.login.SplashViewModel
import com.pelvivio.commonmodules.ui.setting.AccountActivityViewModel
import com.pelvivio.link.biz.reservation.data.network.IReservationsService
import com.pelvivio.link.biz.user.model.IActiveUserForNetwork
import com.pelvivio.link.ui.home.HomeViewModel
import com.pelvivio.link.ui.home.MainActivityViewModel
import com.pelvivio.link.ui.home.currentCenter.HomeCurrentCenterViewModel
import com.pelvivio.link.ui.home.facility.HomeFacilityListViewModel
import com.pelvivio.link.ui.home.myreservations.MyReservationsViewModel
import com.pelvivio.networkmodule.network.ITokenManager
import com.pelvivio.networkmodule.network.serverConfig.IServerConfig
import com.quarolor.facility.biz.data.network.IFacilityService
import com.quarolor.facility.biz.ui.EquipmentListViewModel
import com.quarolor.facility.biz.ui.FacilitiesViewModel
import com.quarolor.facility.biz.ui.FacilityListViewModel
import com.quarolor.facility.biz.ui.FavorFacilityViewModel
import com.quarolor.facility.biz.ui.RecommendationViewModel
import com.quarolor.notifactions.biz.model.INotificationsManager
import com.quarolor.schedule.biz.data.network.IScheduleService
import com.quarolor.schedule.biz.model.IScheduleManager
import com.quarolor.schedule.biz.model.ScheduleListStateRecovery
import com.quarolor.schedule.ui.ScheduleViewModel
import com.quarolor.schedule.ui.myaccount.CompletedClassesViewModel
import com.quarolor.schedule.ui.myaccount.FavoriteActivitiesActivityViewModel
import commonmodules.biz.setting.org.data.network.IOrgService
import commonmodules.biz.user.model.AccountManager
import commonmodules.biz.user.model.IActiveUserForOrg
import commonmodules.ui.setting.SelectCenterViewModel
import commonmodules.ui.setting.SelectOrgViewModel
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.type.erased
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ActiveLinkApplicationDITest {

    /** Every type the code asks the container for (instance<...>() and `by instance()` sites). */
    private val asked: List<Class<*>> = listOf(
        Context::class.java, IServerConfig::class.java, IUserManager::class.java, ITokenManager::class.java,
        IActiveUserForActiveLink::class.java, IActiveUserForCenter::class.java, IActiveUserForAppStart::class.java,
        IActiveUserForNetwork::class.java, IActiveUserForOrg::class.java, ItemSharedPreferences::class.java,
        VersionHelper::class.java, ISelectOrgManager::class.java, ISelectCenterService::class.java,
        ISelectCenterManager::class.java, ISelectCenterLost::class.java, ICenterFilter::class.java,
        IMapUtils::class.java, IMMOService::class.java, IMyAccountManager::class.java, IMyAccountService::class.java,
        IOrgService::class.java, IForgetManager::class.java, IForgetService::class.java, IVersionService::class.java,
        ILoginManager::class.java, ILogoutService::class.java, IFCMManager::class.java, IAccountService::class.java,
        AccountManager::class.java, ICheckConflictService::class.java, IScheduleService::class.java,
        IScheduleManager::class.java, ScheduleListStateRecovery::class.java, IReservationsService::class.java,
        INotificationsManager::class.java, IFacilityService::class.java,
        UserAvatarViewModel::class.java, MyReservationsViewModel::class.java, HomeFacilityListViewModel::class.java,
        HomeCurrentCenterViewModel::class.java,
    )

    /** The view models the screens get through the bound ViewModelProvider.Factory. */
    private val viewModels: List<Class<out ViewModel>> = listOf(
        SplashViewModel::class.java, LoginViewModel::class.java, SelectOrgViewModel::class.java,
        SelectCenterViewModel::class.java, AccountActivityViewModel::class.java, MainActivityViewModel::class.java,
        HomeViewModel::class.java, ScheduleViewModel::class.java, FacilitiesViewModel::class.java,
        FacilityListViewModel::class.java, EquipmentListViewModel::class.java, FavorFacilityViewModel::class.java,
        RecommendationViewModel::class.java, CompletedClassesViewModel::class.java,
        FavoriteActivitiesActivityViewModel::class.java,
    )

    @Test
    fun theAppContainerGivesEveryTypeTheCodeAsksFor() {
        // The cast holds only while the manifest declares ActiveLinkApplication. direct resolves
        // bindings synchronously, outside any Android component.
        val direct = (RuntimeEnvironment.getApplication() as ActiveLinkApplication).di.direct
        for (type in asked) {
            // The unchecked cast only satisfies the generics. erased(type) asks for the untagged
            // binding of exactly this class, and an unbound class throws here.
            @Suppress("UNCHECKED_CAST")
            val instance = direct.Instance(erased(type as Class<Any>))
            // type.name is the failure message, so a failing run names the type whose binding gave
            // something else.
            assertTrue(type.name, type.isInstance(instance))
        }
        // The factory itself must be bound, since every screen's view model goes through it.
        val factory = direct.instance<ViewModelProvider.Factory>()
        for (type in viewModels) {
            // create is called directly, outside any ViewModelStore, so each call builds a fresh
            // view model and nothing is cached. isInstance catches a factory that maps a class to
            // the wrong view model.
            assertTrue(type.name, type.isInstance(factory.create(type)))
        }
    }
}
