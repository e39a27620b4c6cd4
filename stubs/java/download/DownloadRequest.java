/*
 * Stand-in for the market download SDK's request (vendor code that no registry serves).
 */
package download;

public class DownloadRequest {
    private final String pkgName;
    private final String token;

    private DownloadRequest(String pkgName, String token) {
        this.pkgName = pkgName;
        this.token = token;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getToken() {
        return token;
    }

    public static class Builder {
        private String pkgName;
        private String token;

        public Builder setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(pkgName, token);
        }
    }
}
