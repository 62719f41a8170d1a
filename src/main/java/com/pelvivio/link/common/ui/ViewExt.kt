package com.pelvivio.link.common.ui

import android.content.res.Resources
import com.pelvivio.link.R

fun <T: Class<R.drawable>> T.getId(resourceName: String): Int {
    return try {
        val field = getDeclaredField(resourceName)
        // The resource field is static, so the argument to getInt is ignored. An unknown name
        // gives -1.
        field.getInt(field)
    } catch (e: Exception) {
        e.printStackTrace()
        -1
    }
}

/** Px convert to Dp **/
fun Int.getPXToDp(): Int = (this / Resources.getSystem().displayMetrics.density).toInt()

/** Dp convert to Px **/
fun Int.getDpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/** Dp convert to Px **/
@get:JvmName("dpToPx")
val Int.dpToPx: Int get() = getDpToPx()
