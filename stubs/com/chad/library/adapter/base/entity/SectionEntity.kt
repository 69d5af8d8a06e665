// Small working replacement for BaseRecyclerViewAdapterHelper 3.x (com.chad.library): not the
// library's code. A row of a sectioned list: a header, or an item under the last header.
package com.chad.library.adapter.base.entity

interface SectionEntity {
    val isHeader: Boolean
}
