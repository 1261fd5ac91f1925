package model

/** The kind of a marketing campaign message (see app.campaign.CampaignModel); the server names it. */
enum class CampaignType
