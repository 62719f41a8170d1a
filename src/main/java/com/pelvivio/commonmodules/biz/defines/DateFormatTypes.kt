/*
 * Date and time patterns in the letter syntax of Java date formatters, each named after its own
 * pattern.
 */
package com.pelvivio.commonmodules.biz.defines

class DateFormatTypes {
    companion object {
        const val yyyy_MM_dd  = "yyyy-MM-dd"
        const val MMM_d       = "MMM d"
        const val MMM_d_yyyy  = "MMM d, yyyy"
        const val EEE_MMM_d   = "EEE, MMM d"
        const val EEE_MMM_d_yyyy = "EEE, MMM d, yyyy"
        const val hmm_a       = "h:mm a"
        const val hmm_a_EEE_MMM_d_yyyy = "h:mm a EEE, MMM d, yyyy"
        const val MMM_d_hmm_a = "MMM d, h:mm a"
        const val MMM_d_EEE   = "MMM d, EEE"
        const val MMM_d_EEE_hmm_a = "MMM d, EEE h:mm a"
        /**
         * Unlike the others, this one gives month and day as two digits separated by slashes.
         */
        const val MM_DD_yyyy_h_mm_a = "MM/dd/yyyy, h:mm a"
    }
}
