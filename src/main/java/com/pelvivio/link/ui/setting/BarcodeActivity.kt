/*
 * Shows the user's avatar and a swipeable pager of membership cards. Each card shows the
 * membership name, its pass number and a Code 128 barcode of that number. The user info and the
 * membership list both come in as parcelable intent extras, under keys defined on HomeFragment.
 */
package com.pelvivio.link.ui.setting

import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2

import com.pelvivio.commonmodules.biz.user.data.entity.CustomerInfoEntity
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.pelvivio.link.biz.user.data.entity.MembershipEntity
import com.pelvivio.link.common.ui.SimpleItemAdapter
import com.pelvivio.link.common.ui.loadAvatarById
import com.google.zxing.BarcodeFormat
import com.joanzapata.iconify.widget.IconTextView
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.pelvivio.link.ui.home.HomeFragment

class BarcodeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode)
        findViewById<IconTextView>(R.id.ic_back)?.setOnClickListener(true) {
            onBackPressed()
        }
        // Read as nullable, so a missing extra makes the avatar load with an empty id.
        val userInfo = intent?.getParcelableExtra<CustomerInfoEntity?>(HomeFragment.USER_INFO)
        findViewById<ImageView>(R.id.user_avatar_bg)?.loadAvatarById((userInfo?.avatar ?: ""))
        // A missing extra falls back to an empty list, and the pager then shows no cards.
        val memberships = intent?.getParcelableArrayListExtra<MembershipEntity>(HomeFragment.USER_MEMBERSHIPS) ?: emptyList()
        findViewById<ViewPager2>(R.id.card_pager)?.apply{
            // The binder runs for each bound page, with item being the membership at that
            // position.
            adapter = SimpleItemAdapter(R.layout.barcode_list_item, memberships){ _, item, _ ->
                this.findViewById<TextView>(R.id.membership_name)?.apply {
                    text = item.name
                }

                this.findViewById<TextView>(R.id.membership_pass_no)?.apply {
                    text = "Pass #" + item.passNo
                }

                try {
                    // Encoded 450 wide by 100 tall. The quarter turn below makes the shown image
                    // 100 wide by 450 tall.
                    val barcodeBitmap = BarcodeEncoder().encodeBitmap(
                        item.passNo, BarcodeFormat.CODE_128,
                        450,
                        100
                    )
                    this.findViewById<ImageView>(R.id.membership_barcode)?.setImageBitmap(
                        barcodeBitmap.rotate(90f)
                    )
                } catch (e: Exception) {
                    // The barcode is left empty if encoding fails
                    this.findViewById<ImageView>(R.id.membership_barcode)?.setImageDrawable(null)
                }
            }
            // Keeps up to three pages on each side of the current one attached. Nearby cards are
            // then not rebound, and their barcodes not re-encoded, on every swipe.
            offscreenPageLimit = 3

            // Setting margin to show the side page
            val marginPx = getResources().getDimensionPixelSize(R.dimen.barcode_card_margin)
            // The margin transformer puts a fixed gap between adjacent pages.
            setPageTransformer(MarginPageTransformer(marginPx))
        }

    }

    /**
     * Rotates about the centre, and createBitmap sizes the result to the rotated bounds, so 450 by
     * 100 at 90 degrees returns 100 by 450. The receiver is recycled afterwards, so only the
     * returned bitmap may be used.
     */
    fun Bitmap.rotate(degrees: Float): Bitmap {
        val matrix = Matrix().apply { setRotate(degrees, width / 2f, height / 2f) }
        return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true).also {
            recycle()
        }
    }
}
