// Stand-in for the Branch SDK's shareable content object (see io/branch/referral/Branch.kt). It
// holds what a link would carry; no link service is reached, so generateShortUrl answers with an
// error and no URL.
package io.branch.indexing

import android.content.Context
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties

class BranchUniversalObject {
    var title: String? = null
        private set
    var imageUrl: String? = null
        private set
    var metadata = ContentMetadata()
        private set

    fun setTitle(title: String?): BranchUniversalObject = apply { this.title = title }

    fun setContentImageUrl(imageUrl: String?): BranchUniversalObject = apply { this.imageUrl = imageUrl }

    fun setContentMetadata(metadata: ContentMetadata): BranchUniversalObject = apply { this.metadata = metadata }

    fun generateShortUrl(context: Context, linkProperties: LinkProperties, callback: Branch.BranchLinkCreateListener) {
        callback.onLinkCreate(null, BranchError("Trouble creating a URL: no link service", BranchError.ERR_BRANCH_NO_CONNECTIVITY))
    }
}
