package flipboard.createMagazine

import flipboard.model.Magazine
import flipboard.model.flapresponse.FlipboardBaseResponse

/** The server's answer to creating a magazine: the new magazine. */
class CreateMagazineResponse : FlipboardBaseResponse() {
    @JvmField
    var magazine: Magazine? = null
}
