/*
 * Carries one top story's customer, catalog number, reference id, title and image, and lets it
 * pass through an Android Parcel. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. Equality and hashing use all five fields, so two
 * covers match only when every field does.
 */
package com.velrotor.reader.ui.librarycontent

import android.os.Parcel
import android.os.Parcelable
import com.velrotor.reader.base.model.Image

class TopStoryCoverData(private val customer: String, private val catalog: Int, val refId: String, val title: String, val image: Image) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.writeString(customer)
        parcel?.writeInt(catalog)
        parcel?.writeString(refId)
        parcel?.writeString(title)
        parcel?.writeSerializable(image)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. A null string becomes empty, but a
     * null image makes the cast to Image throw.
     */
    constructor(source: Parcel) : this(source.readString() ?: "",
        source.readInt(), source.readString() ?: "", source.readString() ?: "",
        source.readSerializable() as Image)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TopStoryCoverData) return false

        if (customer != other.customer) return false
        if (catalog != other.catalog) return false
        if (refId != other.refId) return false
        if (title != other.title) return false
        if (image != other.image) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds in each field with the multiplier 31, using the same fields that equals compares.
        var result = customer.hashCode()
        result = 31 * result + catalog
        result = 31 * result + refId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + image.hashCode()
        return result
    }

    override fun toString(): String {
        return "TopStoryCoverData(customer=$customer, catalog=$catalog, refId=$refId, title=$title, image=$image)"
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TopStoryCoverData> = object : Parcelable.Creator<TopStoryCoverData> {
            override fun createFromParcel(source: Parcel): TopStoryCoverData = TopStoryCoverData(source)
            override fun newArray(size: Int): Array<TopStoryCoverData?> = arrayOfNulls(size)
        }
    }
}
