/*
 * Shows a reservation's customer name and a QR code image built from a payload string, plus a back
 * button. Callers start it through open, which puts the data into the intent under a private key;
 * onCreate reads that same key back, so the two must stay in step.
 */
package com.pelvivio.link.ui.schedule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.pelvivio.link.common.ui.toQrCodeBitmap
import com.joanzapata.iconify.widget.IconTextView

class ReservationQRCodeDisplayActivity : AppCompatActivity() {
    companion object {
        private const val PARAM_KEY = "param_key"
        /**
         * Size argument passed to toQrCodeBitmap for the rendered image.
         */
        private const val QR_CODE_SIZE = 512

        fun open(
            activity: Activity, data: ReservationQRCodeDisplayActivityData
        ) {
            val intent = Intent(activity, ReservationQRCodeDisplayActivity::class.java)
            intent.putExtra(PARAM_KEY, data)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reservation_qrcode_display)
        // If the extra is missing, param is null, both views keep their layout defaults, and only
        // the back button gets wired.
        val param = intent.getParcelableExtra<ReservationQRCodeDisplayActivityData>(PARAM_KEY)
        param?.let {
            this.findViewById<TextView>(R.id.customer_name_txt)?.text = param.customer
            this.findViewById<ImageView>(R.id.qr_code_img)
                ?.setImageBitmap(param.qrcode.toQrCodeBitmap(QR_CODE_SIZE))
        }

        this.findViewById<IconTextView>(R.id.back_button)?.setOnClickListener(true) { onBackPressed() }


    }
}
