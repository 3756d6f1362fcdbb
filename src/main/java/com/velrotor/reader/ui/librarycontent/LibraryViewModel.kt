/*
 * Holds the library screen's search flag and query, catalog and article lists, top-story covers
 * and display state in a ViewModel, so they outlive configuration changes.
 */
package com.velrotor.reader.ui.librarycontent

import androidx.lifecycle.ViewModel
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.ui.LibraryActivity

class LibraryViewModel : ViewModel() {
    var isSearchable: Boolean = false
    var searchQuery: String? = null
    val catalogs: MutableList<Catalog> = ArrayList()
    val topStoryCovers = HashMap<Long, TopStoryCoverData>(0)
    val articles: MutableList<Article> = ArrayList()
    var state = LibraryActivity.StateOfLibrary.NORMAL
}
