/*
 * Loads the organization list on each loadEvent change and reads or saves the selected
 * organization through the manager.
 */
package commonmodules.ui.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap

import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManager
import com.pelvivio.link.biz.setting.org.data.entity.SelectOrgEntity

import commonmodules.biz.network.Result

class SelectOrgViewModel constructor(private val manager: ISelectOrgManager) : ViewModel() {

    /**
     * Public, so callers post to it directly to start a load.
     */
    val loadEvent = MutableLiveData<Void?>()

    val loadResult: LiveData<Result<List<SelectOrgEntity>>> = loadEvent.switchMap {
        liveData {
            val result = manager.fetchOrgList()
            emit(result)
        }
    }

    /**
     * An org matches the saved one only when both id and isCa are equal; with nothing saved, no
     * org counts as selected.
     */
    fun isSelectOrg(orgEntity: SelectOrgEntity): Boolean {
        return manager.selectOrg?.let { it.id == orgEntity.id && it.isCa == orgEntity.isCa }
            ?: false
    }

    fun selectOrg(orgEntity: SelectOrgEntity) {
        manager.saveSelectOrg(orgEntity)
    }
}
