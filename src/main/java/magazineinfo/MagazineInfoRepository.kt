package magazineinfo

import com.flipboard.data.models.Commentary
import flipboard.model.toValidImage
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.core.Observable

/** The repository the magazine info screen reads a magazine's details from. */
class MagazineInfoRepository {
    /** The contributors of the magazine of [sectionId], as the server lists them. */
    fun contributors(sectionId: String): Observable<List<Commentary>> =
        FlipboardManager.instance.flapClient.api.getMagazineContributors(sectionId).map { response ->
            response.items.orEmpty().map {
                Commentary(id = it.userid ?: "", authorDisplayName = it.authorDisplayName, authorUsername = it.authorUsername, authorImage = it.authorImage?.toValidImage(), userId = it.userid)
            }
        }
}
