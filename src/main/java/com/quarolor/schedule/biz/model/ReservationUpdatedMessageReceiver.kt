/*
 * Defaults its action to ReservationUpdatedMessageSender.ACTION so it pairs with that broadcast,
 * handing the callback to BaseMessageReceiver.
 */
package com.quarolor.schedule.biz.model

import android.content.Context
import android.content.Intent
import com.pelvivio.commonmodules.biz.utils.BaseMessageReceiver

class ReservationUpdatedMessageReceiver(
    action: String = ReservationUpdatedMessageSender.ACTION,
    onReceive: (Context?, Intent?) -> Unit
) :
    BaseMessageReceiver(action, onReceive)
