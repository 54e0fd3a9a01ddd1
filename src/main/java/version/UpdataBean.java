/*
 * Holds the update notice that handler in CheckVersionMaintain parses from JSON; only Alert and
 * msg are read there, and results nests the per-version details.
 */
package version;

public class UpdataBean {

    /**
     * The string "0" means no notice; any other value makes handler show msg and exit the app on
     * confirm.
     */
    private String Alert;
    /**
     * Text shown as the dialog content when Alert is not "0".
     */
    private String msg;
    private int resultCount;
    private ResultsBean results;
    private String IsGray;

    public String getIsGray() {
        return IsGray;
    }

    public void setIsGray(String isGray) {
        IsGray = isGray;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public ResultsBean getResults() {
        return results;
    }

    public void setResults(ResultsBean results) {
        this.results = results;
    }

    public String getAlert() {
        return Alert;
    }

    public void setAlert(String Alert) {
        this.Alert = Alert;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }


    /**
     * Nested object for the results field, carrying version, release notes, download address and
     * an online-update flag, all kept as strings.
     */
    public static class ResultsBean {

        private String version;
        private String releaseNotes;
        private String DownUrl;
        private String isOnlineUpdate;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getReleaseNotes() {
            return releaseNotes;
        }

        public void setReleaseNotes(String releaseNotes) {
            this.releaseNotes = releaseNotes;
        }

        public String getDownUrl() {
            return DownUrl;
        }

        public void setDownUrl(String DownUrl) {
            this.DownUrl = DownUrl;
        }

        public String getIsOnlineUpdate() {
            return isOnlineUpdate;
        }

        public void setIsOnlineUpdate(String isOnlineUpdate) {
            this.isOnlineUpdate = isOnlineUpdate;
        }
    }
}
