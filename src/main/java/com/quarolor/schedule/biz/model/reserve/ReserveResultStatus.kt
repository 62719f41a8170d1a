package com.quarolor.schedule.biz.model.reserve

/**
 * Activity results only yield FINISHED; flex-reg results yield the other three.
 */
enum class ReserveResultStatus {
    /**完成*/
    FINISHED,

    /**选择课包选项*/
    CHOOSE_OPTIONS,

    /**支付*/
    PAY,

    /**确认*/
    CONFIRM
}
