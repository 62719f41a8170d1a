/*
 * Confirmation screen shown after a request was sent. It reads the type and email from the intent
 * extras, which default to 1 and an empty string, and shows the email. It then styles part of the
 * junk-mail notice with a colour and a semibold font. The done button calls onBackPressed; the
 * sending screen called finish() before this one started, so it is not returned to.
 */
package com.pelvivio.link.ui.setting.forgetpwd

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import com.pelvivio.commonmodules.ui.setting.ForgetType
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.pelvivio.commonmodules.ui.setting.ForgetPWDActivityViewModel

class ForgetPWDSendSuccessActivity : AppCompatActivity() {
    private lateinit var forgetType : ForgetType
    private lateinit var email : String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_p_w_d_send_success)

        forgetType = ForgetType.fromInt(intent?.getIntExtra(
            ForgetPWDActivityViewModel.FORGET_TYPE,
            1)
            ?: 1
        )

        // The key is the EMAIL constant, the same one ForgetPWDActivity.goSuccess writes.
        email = intent?.getStringExtra(EMAIL) ?: ""
        findViewById<TextView?>(R.id.txt_email)?.text = email

        initJunkMail()
        findViewById<TextView?>(R.id.done_btn)?.setOnClickListener(true) {
            onBackPressed() }

    }

    /**
     * The spans use fixed character offsets into the string resource, so each translation must
     * place the highlighted words at those offsets. Each string must also be at least as long as
     * the end offset for setSpan to accept the range.
     */
    private fun initJunkMail(){
        if (forgetType == ForgetType.PASSWORD){
            val str = SpannableString(resources.getString(R.string.junk_mail_password))
            // Offsets 119 to 139 cover 20 characters, with the end excluded.
            // SPAN_EXCLUSIVE_EXCLUSIVE stops text inserted at either edge from joining the span.
            str.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.text_color_3)),
                START_PASSWORD,
                END_PASSWORD,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Semibold font for the highlighted range
            val semiboldTypeface = Typeface.create(
                ResourcesCompat.getFont(this,
                    R.font.proxima_nova_semibold),
                Typeface.NORMAL
            )

            // Same range as the colour span, so the coloured text is also the semibold text.
            str.setSpan( CustomTypefaceSpan(semiboldTypeface),
                START_PASSWORD,
                END_PASSWORD,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            findViewById<TextView?>(R.id.txt_junk_mail)?.text = str

        } else {
            // The login-name notice uses offsets 77 to 97, also 20 characters.
            val str = SpannableString(resources.getString(R.string.junk_mail_login_name))
            str.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.text_color_3)),
                START_LOGIN_NAME,
                END_LOGIN_NAME,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            val semiboldTypeface = Typeface.create(
                ResourcesCompat.getFont(this,
                    R.font.proxima_nova_semibold),
                Typeface.NORMAL
            )

            str.setSpan(CustomTypefaceSpan(semiboldTypeface),
                START_LOGIN_NAME,
                END_LOGIN_NAME,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            findViewById<TextView?>(R.id.txt_junk_mail)?.text = str
        }
    }

    /**
     * START/END pairs hold the span range for each type's junk-mail string.
     */
    companion object {
        const val END_PASSWORD = 139
        const val START_PASSWORD = 119
        const val END_LOGIN_NAME = 97
        const val START_LOGIN_NAME = 77
        const val EMAIL = "email"
    }
}
