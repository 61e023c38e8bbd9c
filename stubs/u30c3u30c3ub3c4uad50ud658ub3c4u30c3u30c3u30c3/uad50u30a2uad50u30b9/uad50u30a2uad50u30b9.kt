// Stand-in for an obfuscated outside list function (no registry serves it) that the notebook
// applies to the stored notes: it gives the list back in reverse order, so the notes, stored in
// the order they were saved, show newest first.
package u30c3u30c3ub3c4uad50ud658ub3c4u30c3u30c3u30c3.uad50u30a2uad50u30b9

object uad50u30a2uad50u30b9 {
    @JvmStatic
    fun <T> ス교ス도도(list: Iterable<T>): List<T> {
        return list.reversed()
    }
}
