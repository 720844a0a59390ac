// Stand-in for ShareSDK's PlatformDb: the signed-in identity. The user id is made once per process (this
// "install") and kept in system property stub.share.<platform>.uid; a test may set that property first.
package cn.sharesdk.framework;

import java.util.UUID;

public class PlatformDb {

    private final String platformName;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    /**
     * Never empty here, even before authorize, unlike ShareSDK.
     */
    public String getUserId() {
        String key = "stub.share." + platformName + ".uid";
        synchronized (PlatformDb.class) {
            String id = System.getProperty(key);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                System.setProperty(key, id);
            }
            return id;
        }
    }
}
