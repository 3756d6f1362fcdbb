/*
 * Receives article selections and action-button clicks from narrated article rows.
 */
package com.velrotor.reader.audio.ui

import com.velrotor.reader.base.model.NarratedArticle

interface NarratedArticlesItemCallback {
    fun onArticleSelected(narratedArticle: NarratedArticle)
    fun onActionClick()
}
