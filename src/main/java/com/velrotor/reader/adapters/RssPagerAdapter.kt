/*
 * Pages through a list of full RSS entries, making one RssDetailFragment per position and titling
 * each page with that entry's category; the page count is the list size.
 */
package com.velrotor.reader.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.fragments.RssDetailFragment

class RssPagerAdapter(
  fm: FragmentManager,
  private val rssList: List<FullRSS>,
) : RegisteringFragmentStatePagerAdapter(fm) {

  override fun getItem(position: Int): Fragment = RssDetailFragment.newInstance(rssList[position])
  override fun getCount(): Int = rssList.size
  override fun getPageTitle(position: Int): CharSequence = rssList[position].category
}
