/*
 * Turns the reserved-URL response into a pair of the reserved URL and a downscaled copy of the
 * sheet's local image, ready for upload.
 */
package flipboard.gui;

import flipboard.model.FlapObjectResult;

import ads.MagazineActions;
import ads.StringPair;

import io.reactivex.rxjava3.functions.Function;

class ResultMapper implements Function<FlapObjectResult<String>, StringPair> {
    final PermissionGate gate;

    ResultMapper(PermissionGate gate) {
        this.gate = gate;
    }

    @Override
    public StringPair apply(FlapObjectResult<String> stringFlapObjectResult) {
        if (stringFlapObjectResult.success) {
            // The downscaled path is computed from the sheet's activity and the original image
            // path carried by the gate.
            String downscaledPath = MagazineActions.downscaledImagePath(gate.sheet.activity, gate.imagePath);
            return new StringPair(stringFlapObjectResult.result, downscaledPath);
        } else {
            // A failed reservation throws with the server's error message, which ends the upload
            // chain in a generic error toast.
            throw new RuntimeException(stringFlapObjectResult.errormessage);
        }
    }
}
