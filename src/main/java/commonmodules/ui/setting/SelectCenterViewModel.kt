/*
 * Loads the center list, looks up map locations for addresses, and tracks which center the user
 * picks before committing it. Each loadCenters or fetch call posts an event; switchMap then runs a
 * new coroutine liveData block that calls the manager or map utility and emits its Result to
 * observers. A successful load caches the list, and selectDone looks the chosen id up in that
 * cache, so selectDone does nothing until a load has succeeded.
 */
package commonmodules.ui.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap

import com.pelvivio.commonmodules.biz.setting.data.entity.CenterEntity
import com.pelvivio.commonmodules.biz.setting.data.entity.MMOLocationEntity
import com.pelvivio.commonmodules.biz.setting.model.IMapUtils
import com.pelvivio.commonmodules.biz.setting.model.ISelectCenterManager
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForCenter

import commonmodules.biz.network.Result

class SelectCenterViewModel constructor(
        private val selectCenterManager: ISelectCenterManager,
        private val mapUtils: IMapUtils,
        private val activeUserForCenter: IActiveUserForCenter

) : ViewModel() {

    private val loadEvent = MutableLiveData<Void?>()
    private val fetchAddressEvent = MutableLiveData<String>()
    private var centerId: Int? = null
    private var centers: List<CenterEntity>? = null

    val loadCentersResult: LiveData<Result<List<CenterEntity>>>
    val fetchLocationResult: LiveData<Result<MMOLocationEntity>>

    init {
        // Starts with the active user's current center preselected, so isSelected marks it before
        // the user picks anything.
        activeUserForCenter.currentCenter?.also {
            centerId = it.id
        }
        loadCentersResult = loadEvent.switchMap {
            liveData {
                val result = selectCenterManager.getCenterList()
                if (result is Result.Success) {
                    centers = result.data
                }
                emit(result)
            }
        }

        fetchLocationResult = fetchAddressEvent.switchMap { address ->
            liveData {
                val result = mapUtils.searchLocation(address)
                emit(result)
            }
        }
    }

    fun loadCenters() {
        loadEvent.postValue(null)
    }

    fun selectCenter(id: Int) {
        centerId = id
    }

    fun isSelected(id: Int): Boolean {
        return centerId?.let { it == id } ?: false
    }

    /**
     * Commits only if the selected id is in the last loaded list; an unknown id or no cached list
     * leaves currentCenter unchanged.
     */
    fun selectDone() {
        centerId?.let { centerId ->
            centers?.find { it.id == centerId }?.also {
                selectCenterManager.currentCenter = it
            }
        }
    }

    fun fetch(address: String) {
        fetchAddressEvent.postValue(address)
    }
}
