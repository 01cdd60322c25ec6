/*
 * Gives the single navigation action out of FragmentScanOrConnect as a NavDirections with no
 * arguments. The private constructor leaves only the companion function.
 */
package com.daltanor.phonecooler.ui.scan_connect_pair

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daltanor.phonecooler.R

/** Directions from FragmentScanOrConnect in @navigation/nav_graph. */
class FragmentScanOrConnectDirections private constructor() {
    companion object {
        fun actionSecondFragmentToFirstFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_SecondFragment_to_FirstFragment)
    }
}
