package com.quarolor.schedule.biz.model

import androidx.lifecycle.LiveData
import com.quarolor.schedule.biz.data.entity.FamilyMemberEntity
import commonmodules.biz.network.Result

/**
 * Contract for the family-member reservation mode. The on/off state is set through initSwitch,
 * enableFamilyMemberReserve and disableFamilyMemberReserve, and getFamilyMemberResults reports
 * outcomes as LiveData.
 */
interface IFamilyMemberManager {
    /**
     * 同步最新的家庭成员数据
     */
    fun sync()

    /**
     * 是否启用家庭成员预约功能
     */
    fun isEnableFamilyMemberReserve(): Boolean

    /**
     * 启用家庭成员预约
     */
    fun enableFamilyMemberReserve()

    /**
     * 关闭家庭成员预约
     */
    fun disableFamilyMemberReserve()

    /**
     * 应用设置变化
     */
    fun apply()

    /**
     * 当前会员是否可为家庭成员预约
     */
    fun canReserveForFamilyMember(): Boolean

    /**
     * 设置家庭成员模式变更监听器
     * @param block 家庭成员模式变更回调
     */
    fun setOnFamilyMemberModeChangeListener(block: () -> Unit)

    /**
     * 获取家庭成员列表
     * @param head 头部成员列表
     * @param tail 尾部成员列表
     * @return 合并后的家庭成员列表
     */
    fun getFamilyMemberList(
        head: List<FamilyMemberEntity>,
        tail: List<FamilyMemberEntity>
    ): List<FamilyMemberEntity>

    /**
     * 初始化家庭成员开关状态
     * @param switcherOn 开关是否开启
     */
    fun initSwitch(switcherOn: Boolean)

    /**
     * 获取家庭成员结果LiveData
     */
    val familyMemberResults: LiveData<Result<Unit>>
}
