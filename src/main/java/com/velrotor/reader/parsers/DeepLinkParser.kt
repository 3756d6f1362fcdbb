/*
 * Turns deep-link paths into a flat map of string keys and resolves such a map to an issue.
 * parseDeepLink matches the path prefix (/latest, /titles/, /control, /search), sets argument to
 * open, show, search or control, and adds customer, title, catalog, date, page, article or goto as
 * the path supplies them. parseSegment handles the trailing pages or articles part.
 * findDeepLinkProvisional then reads title, catalog and date from that map to query
 * KioskRepository.
 */
package com.velrotor.reader.parsers

import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.network.repository.KioskRepository
import java.net.URLDecoder

/**
 * Example: /titles/c1/t1/publications/123/pages/4 gives customer=c1, title=c1/t1, argument=open,
 * catalog=123, page=4; a path matching none of the prefixes gives an empty map.
 */
fun parseDeepLink(path: String): Map<String, String> {
    val sequence = HashMap<String, String>()
    if(path.startsWith("/latest")) {
        sequence["argument"] = "open"
    } else if(path.startsWith("/titles/")) {
        val segment = path.removePrefix("/titles/")
        val customer = segment.substringBefore("/")
        // Read from what follows customer/, so the stored title holds both parts, e.g. c1/t1.
        val title = segment.removePrefix("$customer/").substringBefore("/")
        sequence["customer"] = customer
        sequence["title"] = "$customer/$title"

        // Whatever follows customer/title picks the branch below.
        val titleSegment = segment.removePrefix("$customer/$title")
        if(titleSegment.startsWith("/publications/")) {
            val catalogSegment = titleSegment.removePrefix("/publications/")
            if(catalogSegment.isNotEmpty()) {
                sequence["argument"] = "open"
                // Limit 2 keeps everything after the catalog id in one piece for parseSegment.
                val segments = catalogSegment.split("/".toRegex(), 2)
                if(!segments.isNullOrEmpty()) {
                    sequence["catalog"] = segments[0]
                }
                if(segments.size > 1) {
                    parseSegment(segments[1], sequence)
                }
            }
        } else if(titleSegment.startsWith("/dates/")) {
            val dateSegment = titleSegment.removePrefix("/dates/")
            if(dateSegment.isNotEmpty()) {
                sequence["argument"] = "open"
                val segments = dateSegment.split("/".toRegex(), 2)
                if(!segments.isNullOrEmpty()) {
                    sequence["date"] = segments[0]
                }
                if(segments.size > 1) {
                    parseSegment(segments[1],
                        sequence
                    )
                }
            }
        } else if(titleSegment.startsWith("/latest")) {
            sequence["argument"] = "open"
            // Accepts both /latest and /latest/...; an empty remainder adds no page or article.
            val latestSegment = titleSegment.removePrefix("/latest").removePrefix("/")
            if(latestSegment.isNotEmpty()) {
                parseSegment(latestSegment, sequence
                )
            }
        } else if(titleSegment.startsWith("/search")) {
            sequence["argument"] = "search"
        } else {
            // Any other remainder, including none, just shows the title.
            sequence["argument"] = "show"
        }

    } else if(path.startsWith("/control")) {
        sequence["argument"] = "control"
        val controlSegment = path.removePrefix("/control")
        if(controlSegment.startsWith("/goto/")) {
            val gotoSegment = controlSegment.removePrefix("/goto/")
            // The goto target is percent-decoded as UTF-8; a malformed escape keeps it as given.
            sequence["goto"] = try { URLDecoder.decode(gotoSegment, "UTF-8") } catch (e: IllegalArgumentException) { gotoSegment }
        }

    }  else if(path.startsWith("/search")) {
        sequence["argument"] = "search"
    }


    return sequence
}

/**
 * Only pages/x and articles/x are recognised, and x keeps any further slashes, so pages/4/zoom
 * gives page=4/zoom. A bare articles sets article to an empty string; anything else adds nothing.
 */
private fun parseSegment(segment: String, sequence: HashMap<String, String>) {
    val segments = segment.split("/".toRegex(), 2)
    if(segments.size > 1) {
        if(segments[0] == "pages") {
            sequence["page"] = segments[1]
        } else if(segments[0] == "articles") {
            sequence["article"] = segments[1]
        }
    } else if(!segments.isNullOrEmpty() && segments[0] == "articles") {
        sequence["article"] = ""
    }
}

/**
 * The issue an "open" deep link names (see parseDeepLink): its catalog, else the issue published
 * on its date, else the title's latest issue; null when the title has no such issue. Blocks on the
 * requests, so it runs off the main thread.
 */
fun findDeepLinkProvisional(kioskRepository: KioskRepository, link: Map<String, String>): ProvisionalItem? {
    // Without a title no request is made and null is returned.
    val titles = arrayOf(link["title"] ?: return null)
    val catalog = link["catalog"]
    val date = link["date"]
    return when {
        // The catalog is matched as text, so 0123 does not match catalog 123.
        catalog != null -> kioskRepository.getProvisionals(titles).blockingGet().provisionalItems
            .firstOrNull { it.catalog.toString() == catalog }
        // Only an item whose publicationDate equals the link's date counts; otherwise null.
        date != null -> kioskRepository.getProvisionals(titles, date, 1).blockingGet()
            .provisionalItems.firstOrNull { it.publicationDate == date }
        else -> kioskRepository.getProvisional(titles, "tomorrow", 1).blockingGet().provisionalItems.firstOrNull()
    }
}
