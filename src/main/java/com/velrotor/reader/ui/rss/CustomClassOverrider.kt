package com.velrotor.reader.ui.rss

import com.velrotor.reader.BaseActivity
import com.velrotor.reader.ui.RssCardHelper
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder

/**
 * Hands the RSS lists the classes they bind with, so a brand can put its own in one place.
 */
class CustomClassOverrider {

  companion object {

    /**
     * A new helper on each call, bound to the given activity; nothing is cached.
     */
    fun getRssCardHelper(activity: BaseActivity): RssCardHelper<RssCardViewHolder> = RssCardHelper(activity)
  }
}
