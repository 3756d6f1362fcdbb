/*
 * Builds the pager's pages of RSS items. When a resource flag enables categories and more than one
 * category is given, each category with matching items gets its own page; otherwise a single page
 * holds all items. titles and rssData are parallel lists filled once in init, so index i of one
 * matches index i of the other.
 */
package com.velrotor.reader.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.adapters.RegisteringSupportFragmentPagerAdapter
import com.velrotor.reader.base.model.FullRSS

open class RssFragmentAdapter(
  supportFragmentManager: FragmentManager,
  rssItems: List<FullRSS>?,
  private val categories: List<String>?
) : RegisteringSupportFragmentPagerAdapter(supportFragmentManager) {

  private val titles = ArrayList<String>()
  private val rssData = ArrayList<List<FullRSS>>()

  init {
    // Null or empty items leave both lists empty, so getCount returns 0.
    if (!rssItems.isNullOrEmpty()) {
      if (hasMultipleCategories()) {
        groupByCategory(rssItems, categories!!)
      } else {
        titles.add("")
        rssData.add(rssItems)
      }
    }
  }

  private fun groupByCategory(rssItems: List<FullRSS>, categories: List<String>) {
    // Pages follow the order of categories. Items whose category is not listed are dropped, and a
    // category listed twice yields two pages.
    for (category in categories) {
      val items = rssItems.filter { category == it.category }

      if (items.isNotEmpty()) {
        titles.add(category)
        rssData.add(items)
      }
    }
  }

  override fun getPageTitle(position: Int): CharSequence? {
    // Indexing titles first means an out-of-range position throws here even on the single-page
    // path.
    val title = titles[position]
    // With categories ["News"], the init path adds one blank title. This branch then replaces it
    // with the string resource.
    return if (!hasMultipleCategories()) {
      Application.getVR().getString(R.string.rss_page_title)
    } else title
  }

  private fun hasMultipleCategories(): Boolean {
    val rssShowCategory = Application.getVR().getBoolean(R.bool.rss_show_category)
    return rssShowCategory && categories != null && categories.size > 1
  }

  override fun getCount(): Int = rssData.size

  override fun getItem(position: Int): Fragment {
    return RssContentFragment.newInstance(rssData[position])
  }
}
