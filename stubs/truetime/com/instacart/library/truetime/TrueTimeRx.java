/*
 * Stand-in for the TrueTime library (com.instacart.library.truetime), which no registry here serves.
 * Only the members the app calls: one blocking SNTP query through commons-net, whose clock offset
 * then corrects the device time.
 */
package com.instacart.library.truetime;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class TrueTimeRx {

    private static volatile Long offset;

    private String host = "time.google.com";
    private int port = 123;

    public static TrueTimeRx build() {
        return new TrueTimeRx();
    }

    /** host or host:port */
    public TrueTimeRx withNtpHost(String ntpHost) {
        // A trailing ":port" after the last colon sets the port here; TrueTime's own withNtpHost
        // takes only a host name and always queries port 123.
        int sep = ntpHost.lastIndexOf(':');
        if (sep > 0) {
            host = ntpHost.substring(0, sep);
            port = Integer.parseInt(ntpHost.substring(sep + 1));
        } else {
            host = ntpHost;
        }
        return this;
    }

    public void initialize() throws IOException {
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(5000);
        try {
            client.open();
            TimeInfo info = client.getTime(InetAddress.getByName(host), port);
            info.computeDetails();
            if (info.getOffset() == null) {
                throw new IOException("NTP sem resposta válida de " + host);
            }
            offset = info.getOffset();
        } finally {
            client.close();
        }
    }

    public static boolean isInitialized() {
        return offset != null;
    }

    /** Device time corrected by the NTP offset; throws until initialize() succeeded. */
    public static Date now() {
        Long atual = offset;
        if (atual == null) {
            throw new IllegalStateException("TrueTime não foi inicializado");
        }
        return new Date(System.currentTimeMillis() + atual);
    }
}
