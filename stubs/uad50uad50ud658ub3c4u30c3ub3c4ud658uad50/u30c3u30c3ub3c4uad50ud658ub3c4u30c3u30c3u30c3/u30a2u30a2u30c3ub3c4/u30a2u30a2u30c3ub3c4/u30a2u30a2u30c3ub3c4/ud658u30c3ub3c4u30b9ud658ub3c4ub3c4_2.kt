// Stand-in for SmartRefreshLayout's refresh-layout interface (obfuscated as the app's code names it; no registry
// serves this build of the library).
package uad50uad50ud658ub3c4u30c3ub3c4ud658uad50.u30c3u30c3ub3c4uad50ud658ub3c4u30c3u30c3u30c3.u30a2u30a2u30c3ub3c4.u30a2u30a2u30c3ub3c4.u30a2u30a2u30c3ub3c4

/** The refresh layout handed to the listeners. */
interface ud658u30c3ub3c4u30b9ud658ub3c4ub3c4_2 {
    /** Ends the refresh started by a pull. */
    fun 도환ッア도()

    /** Ends the load-more started at the list's end. */
    fun アアッ도()
}
