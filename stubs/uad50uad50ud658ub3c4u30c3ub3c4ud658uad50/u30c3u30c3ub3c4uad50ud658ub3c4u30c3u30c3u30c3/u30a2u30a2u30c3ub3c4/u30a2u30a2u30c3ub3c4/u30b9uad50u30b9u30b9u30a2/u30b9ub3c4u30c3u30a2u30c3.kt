// Stand-in for SmartRefreshLayout's refresh listener (obfuscated as the app's code names it; no registry serves
// this build of the library).
package uad50uad50ud658ub3c4u30c3ub3c4ud658uad50.u30c3u30c3ub3c4uad50ud658ub3c4u30c3u30c3u30c3.u30a2u30a2u30c3ub3c4.u30a2u30a2u30c3ub3c4.u30b9uad50u30b9u30b9u30a2

import uad50uad50ud658ub3c4u30c3ub3c4ud658uad50.u30c3u30c3ub3c4uad50ud658ub3c4u30c3u30c3u30c3.u30a2u30a2u30c3ub3c4.u30a2u30a2u30c3ub3c4.u30a2u30a2u30c3ub3c4.ud658u30c3ub3c4u30b9ud658ub3c4ub3c4_2

/** Called when the user pulls the list down from its top. */
interface u30b9ub3c4u30c3u30a2u30c3 {
    fun 도환ッア도(refreshLayout: ud658u30c3ub3c4u30b9ud658ub3c4ub3c4_2)
}
