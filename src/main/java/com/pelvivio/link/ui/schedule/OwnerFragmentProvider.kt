/*
 * Hands back the fragment it was constructed with on every call.
 */
package com.pelvivio.link.ui.schedule

import androidx.fragment.app.Fragment

internal class OwnerFragmentProvider(val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
