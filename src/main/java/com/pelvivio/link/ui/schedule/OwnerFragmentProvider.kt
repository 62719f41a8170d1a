package com.pelvivio.link.ui.schedule

import androidx.fragment.app.Fragment

/**
 * Returns the same fragment on every call and never creates one.
 */
internal class OwnerFragmentProvider(val thisViewModels: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = thisViewModels
}
