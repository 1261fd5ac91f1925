package flipboard.model.flapresponse;

/** The reply to an ad report; [presignedUrl] is where to upload the report's attachments. */
public class AdReportResponse extends FlipboardBaseResponse {
    public String presignedUrl;
}
