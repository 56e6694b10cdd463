package billing.net;

/**
 * A request for the SDK's remote settings of one type, at the SDK's version.
 */
public class ConfigRequest {
    final int type;
    final String version;

    public ConfigRequest(int type, String version) {
        this.type = type;
        this.version = version;
    }
}
