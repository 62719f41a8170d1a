/*
 * Builds reservation abilities from the same four inputs and holds no state. createForActivity
 * returns the activity implementation, and createForFlexReg returns the flex-registration one.
 * Each passes its arguments by name to the constructor and returns the concrete type, not
 * IReservableAbility.
 */
package com.quarolor.schedule.biz.model.reserve

import com.quarolor.schedule.biz.data.network.IScheduleService

class ReservableAbilityFactory {
    /**
     * Companion functions let callers create an ability without a factory instance.
     */
    companion object {
        fun createForActivity(
            activityId: Int,
            reserved: Boolean,
            service: IScheduleService,
            customerId: Int
        ): IReservableAbilityImplActivity {
            return IReservableAbilityImplActivity(
                activityId = activityId,
                reserved = reserved,
                service = service,
                customerId = customerId
            )
        }

        fun createForFlexReg(
            activityId: Int,
            reserved: Boolean,
            service: IScheduleService,
            customerId: Int
        ): IReservableAbilityImplFlexReg {
            return IReservableAbilityImplFlexReg(
                activityId = activityId,
                reserved = reserved,
                service = service,
                customerId = customerId
            )
        }
    }
}
