package velriro.com.clh_hypostatic_store.model;

/** The "result" object of the upload reply. */
public class ResultBean
{
    /**
     * Filled only by Gson from the reply's "result"; null when the field is absent.
     */
    private String fileUrl;
    private String fileId;

    public String getFileUrl()
    {
        return fileUrl;
    }

    public String getFileId()
    {
        return fileId;
    }
}
