package category

/** The subcategory of a campaign message (see app.campaign.CampaignModel); the server names it. */
enum class MessageSubCategory
