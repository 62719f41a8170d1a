/*
 * Loads the user's account each time loadEvent fires and passes the manager's Result to observers
 * of loadResult.
 */
package com.pelvivio.commonmodules.ui.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.pelvivio.commonmodules.biz.setting.account.data.MyAccountEntity
import com.pelvivio.commonmodules.biz.setting.model.IMyAccountManager

import commonmodules.biz.network.Result

class AccountActivityViewModel(private val manager: IMyAccountManager) : ViewModel() {
    /**
     * Void carries no value, so setting or posting null here is what starts a fresh load.
     */
    val loadEvent = MutableLiveData<Void>()
    val loadResult: LiveData<Result<MyAccountEntity>> =
        loadEvent.switchMap {
            liveData {
                emit(manager.getMyAccount())
            }
        }
}
