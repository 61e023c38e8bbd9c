// Stands in for Anko's view property helpers (JetBrains Anko, no longer served by any registry): the
// backgroundColor property of a View, which can only be set.
package org.jetbrains.anko

import android.view.View

var View.backgroundColor: Int
    get() = throw UnsupportedOperationException("backgroundColor has no getter")
    set(color) = setBackgroundColor(color)
