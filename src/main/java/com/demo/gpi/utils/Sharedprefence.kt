/*
 * Stores one user's working values as strings in a single private preferences file: retailer,
 * promoter and campaign IDs, survey answers, media links, signature and a previous date. Each
 * property reads through the shared preferences object and writes through one editor made at
 * construction, committing on every set. logout wipes the whole file. A key that was never set
 * reads back as null.
 */
package com.demo.gpi.utils

import android.content.Context
import android.content.SharedPreferences

import androidx.fragment.app.FragmentActivity

/**
 * The activity must be non-null, because the init block dereferences it with !! and would throw
 * NullPointerException.
 */
class Sharedprefence(var _context: FragmentActivity?) {

    internal var PRIVATE_MODE = Context.MODE_PRIVATE
    internal var pref: SharedPreferences

    /**
     * Every instance opens this same file name, so values written through one instance are visible
     * to the others in the process.
     */
    private val PREFER_NAME = "gpi_pref"

    /**
     * These strings are the stored key names; renaming one leaves values saved under the old name
     * unreachable.
     */
    val KEY_RETAILER_ID = "KEY_RETAILER_ID"
    val KEY_PROMOTER_ID = "KEY_PROMOTER_ID"
    val KEY_SIGNATURE = "KEY_SIGNATURE"
    val KEY_CAMPAIGN_ID = "KEY_CAMPAIGN_ID"
    val KEY_MOUB_BRAND = "KEY_MOUB_BRAND"
    val KEY_SAMPLE_TRIED = "KEY_SAMPLE_TRIED"
    val KEY_PREVIOUS_BRAND = "KEY_PREVIOUS_BRAND"
    val KEY_PRODUCT_LIKABILITY = "KEY_PRODUCT_LIKABILITY"
    val KEY_IMAGE_LINK_1 = "KEY_IMAGE_LINK_1"
    val KEY_IMAGE_LINK_2 = "KEY_IMAGE_LINK_2"
    val KEY_VIDEO_LINK = "KEY_VIDEO_LINK"
    val KEY_PREVIOUS_DATE = "KEY_PREVIOUS_DATE"


    /**
     * One editor is shared by all setters, and each commit flushes its pending edits, so a later
     * commit writes only its own change.
     */
    var editor: SharedPreferences.Editor

    init {
        pref = _context!!.getSharedPreferences(PREFER_NAME, PRIVATE_MODE)
        editor = pref.edit()
    }

    var retailerID: String?
        get() {
            return pref.getString(KEY_RETAILER_ID, null)
        }

        set(value) {
            editor.putString(KEY_RETAILER_ID, value)
            // commit() writes synchronously on the calling thread and its success result is
            // ignored; putting null removes the key, so the getter returns null again.
            editor.commit()
        }

    var moubBrandRes: String?
        get() {
            return pref.getString(KEY_MOUB_BRAND, null)
        }

        set(value) {
            editor.putString(KEY_MOUB_BRAND, value)
            editor.commit()
        }

    var previousBrandRes: String?
        get() {
            return pref.getString(KEY_PREVIOUS_BRAND, null)
        }

        set(value) {
            editor.putString(KEY_PREVIOUS_BRAND, value)
            editor.commit()
        }


    var sampleTriedTypeRes: String?
        get() {
            return pref.getString(KEY_SAMPLE_TRIED, null)
        }

        set(value) {
            editor.putString(KEY_SAMPLE_TRIED, value)
            editor.commit()
        }

    var productLikability: String?
        get() {
            return pref.getString(KEY_PRODUCT_LIKABILITY, null)
        }

        set(value) {
            editor.putString(KEY_PRODUCT_LIKABILITY, value)
            editor.commit()
        }

    var imageLinkRes1: String?
        get() {
            return pref.getString(KEY_IMAGE_LINK_1, null)
        }

        set(value) {
            editor.putString(KEY_IMAGE_LINK_1, value)
            editor.commit()
        }

    var imageLinkRes2: String?
        get() {
            return pref.getString(KEY_IMAGE_LINK_2, null)
        }

        set(value) {
            editor.putString(KEY_IMAGE_LINK_2, value)
            editor.commit()
        }


    var vidioLinkRes: String?
        get() {
            return pref.getString(KEY_VIDEO_LINK, null)
        }

        set(vidio_link) {
            editor.putString(KEY_VIDEO_LINK, vidio_link)
            editor.commit()
        }

    var promoterId: String?
        get() {
            return pref.getString(KEY_PROMOTER_ID, null)
        }

        set(promo_id) {
            editor.putString(KEY_PROMOTER_ID, promo_id)
            editor.commit()
        }

    var previousDate: String?
        get() {
            return pref.getString(KEY_PREVIOUS_DATE, null)
        }

        set(previous_date) {
            editor.putString(KEY_PREVIOUS_DATE, previous_date)
            editor.commit()
        }

    var campaignId: String?
        get() {
            return pref.getString(KEY_CAMPAIGN_ID, null)
        }

        set(campaign_id) {
            editor.putString(KEY_CAMPAIGN_ID, campaign_id)
            editor.commit()
        }

    fun getSignature(): String? {
        return pref.getString(KEY_SIGNATURE, null)
    }

    fun setSignature(signature: String?) {
        editor.putString(KEY_SIGNATURE, signature)
        editor.commit()
    }


    fun logout() {
        // Clears every key in the file, so the retailer, campaign and survey values all read null
        // afterwards; apply() writes in the background.
        editor.clear()
        editor.apply()
    }
}
