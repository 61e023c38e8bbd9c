package app.ui.feature.schedule.alarm

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentSwitcher {
    /**
     * Shows [to] in [containerId] and hides [from]; [to] is added the first time. The commit is
     * asynchronous, so the caller can hand the new fragment its data before its view is built.
     * [mode] is the caller's page index; [addToBackStack] puts the switch on the back stack.
     * Returns the fragment now shown.
     */
    fun switchFragment(
        fm: FragmentManager?, from: Fragment?, to: Fragment?, containerId: Int, mode: Int, addToBackStack: Boolean
    ): Fragment? {
        if (fm == null || to == null || from === to) return from
        val transaction = fm.beginTransaction()
        if (from != null) transaction.hide(from)
        if (to.isAdded) transaction.show(to) else transaction.add(containerId, to, "page$mode")
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commitAllowingStateLoss()
        return to
    }
}
