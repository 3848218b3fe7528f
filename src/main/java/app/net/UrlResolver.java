package app.net;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Points the app's request URLs at the server set through WnsClientBase.setDebugIp.
 */
public class UrlResolver {
    // "host:port", or null while no server is set
    private static volatile String debugAddress;

    public static void setDebugAddress(String address) {
        debugAddress = address;
    }

    /**
     * Keeps the protocol, path and query of url and replaces its host and port by the set address.
     * With no address set nothing is reached: the call fails as an I/O error.
     */
    public static URL resolve(String url) throws MalformedURLException {
        String address = debugAddress;
        if (address == null) {
            throw new MalformedURLException("no server set for " + url);
        }
        URL u = new URL(url);
        return new URL(u.getProtocol() + "://" + address + u.getFile());
    }
}
