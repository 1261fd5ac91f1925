/*
 * Plain data holder pairing a campaign message and its metadata with its type, parsed URL and
 * subcategory.
 */
package app.campaign

import model.CampaignType

import category.MessageSubCategory

import flipboard.activities.ParsedUrl

import org.json.JSONObject

data class CampaignModel(
    val message: JSONObject,
    val messageMetaData: JSONObject,
    val type: CampaignType,
    val url: ParsedUrl,
    val messageSubCategory: MessageSubCategory
)
