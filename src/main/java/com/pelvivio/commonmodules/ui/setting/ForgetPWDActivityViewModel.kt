/*
 * Sends a forgotten-password or forgotten-login-name request for each account string posted to
 * requestEvent. Which call runs is fixed by the forgetType given at construction. isEmailValid is
 * a separate check a caller can run before posting.
 */
package com.pelvivio.commonmodules.ui.setting

import android.util.Patterns

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.pelvivio.commonmodules.biz.setting.forget.model.IForgetManager

import commonmodules.biz.network.Result

class ForgetPWDActivityViewModel(
    private val manager: IForgetManager,
    private val forgetType: ForgetType
) : ViewModel() {
    companion object {
        const val FORGET_TYPE = "forget_type"
    }

    /**
     * matches() needs the whole string to fit the email pattern, so leading or trailing spaces
     * make it fail.
     */
    fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    val requestEvent = MutableLiveData<String>()
    val requestResult: LiveData<Result<Unit>> =
        requestEvent.switchMap { account ->
            liveData {
                emit(
                    when (forgetType) {
                        // Every type other than PASSWORD, here only LOGIN_NAME, goes to
                        // forgetLoginName.
                        ForgetType.PASSWORD -> manager.forgetPassword(account)
                        else -> manager.forgetLoginName(account)
                    }
                )
            }
        }
}
