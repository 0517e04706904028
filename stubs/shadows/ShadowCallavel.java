// Stand-in for the native Go core behind callavel.Callavel: a Robolectric shadow whose methods run
// in place of the natives. The backend is a folder or URL (the HOST setting) holding update.json and
// serverlist.json; sign-in is local.
package shadows;

import callavel.Callavel;
import callavel.CdnInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Callavel.class)
public class ShadowCallavel {
    /** System property naming the backend folder or URL. */
    public static final String HOST_PROPERTY = "fvpn.host";

    // Go objects by refnum: CdnInfo's cdn, host, id, name, url.
    static final Map<Integer, String[]> objects = new ConcurrentHashMap<>();
    static final AtomicInteger nextRef = new AtomicInteger(1);

    static volatile String dataDir;
    static volatile String host = defaultHost();
    public static volatile long mode;
    static volatile String[] current;
    static volatile List<String> serverIds = List.of();
    static volatile List<String> cdnIps = List.of();
    static volatile String userSession = "";

    static String defaultHost() {
        return System.getProperty(HOST_PROPERTY, new File("stubs/backend").getAbsolutePath());
    }

    /** A fresh core, as after a process start (Robolectric keeps this state between tests). */
    public static void reset() {
        dataDir = null;
        host = defaultHost();
        mode = 0;
        current = null;
        serverIds = List.of();
        cdnIps = List.of();
        userSession = "";
    }

    static synchronized void log(String line) {
        if (dataDir == null) {
            return;
        }
        try (Writer w = new FileWriter(new File(dataDir, "run.log"), true)) {
            w.write(LocalDateTime.now() + " " + line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static String fetch(String name) throws IOException {
        String base = host.matches("[a-zA-Z][a-zA-Z+.-]+:.*") ? host : new File(host).toURI().toString();
        URLConnection c = new URL(new URL(base.endsWith("/") ? base : base + "/"), name).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Milliseconds a TCP connect to "host:port" takes, -1 when it fails. */
    static long connect(String url, int timeoutMs) {
        long start = System.nanoTime();
        try (Socket s = new Socket()) {
            int i = url.lastIndexOf(':');
            s.connect(new InetSocketAddress(url.substring(0, i), Integer.parseInt(url.substring(i + 1))), timeoutMs);
            return (System.nanoTime() - start) / 1_000_000;
        } catch (Exception e) {
            return -1;
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? Long.parseLong(x[i]) : 0, i < y.length ? Long.parseLong(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Does nothing in this stub, whereas gomobile's generated _init runs the Go package's
     * initialization when the class loads.
     */
    @Implementation
    protected static void _init() {
    }

    @Implementation
    protected static boolean preInit(String dir) {
        File d = new File(dir);
        d.mkdirs();
        try {
            new FileWriter(new File(d, "run.log"), true).close();
        } catch (IOException e) {
            return false;
        }
        dataDir = dir;
        log("preInit " + dir);
        return true;
    }

    @Implementation
    protected static void setMode(long val) {
        mode = val;
        log("setMode " + val);
    }

    @Implementation
    protected static void setCurrent(String url, String cdn, String host, String id, String name) {
        current = new String[]{url, cdn, host, id, name};
        log("setCurrent " + id + " " + url);
    }

    @Implementation
    protected static String server() {
        String[] cur = current;
        log("server");
        return cur == null ? "" : cur[0];
    }

    @Implementation
    protected static String getGateWay(boolean isAllProxy) {
        String[] cur = current;
        String gateway = cur == null ? "fail" : cur[0].substring(0, cur[0].lastIndexOf(':'));
        log("getGateWay " + isAllProxy + " -> " + gateway);
        return gateway;
    }

    @Implementation
    protected static String getPrsFileName() {
        log("getPrsFileName");
        return new File(dataDir, "rules.prs").getPath();
    }

    @Implementation
    protected static void loadPrsFromFile() {
        File f = new File(dataDir, "rules.prs");
        try {
            byte[] bytes = Files.readAllBytes(f.toPath());
            log("loadPrsFromFile " + f + ": " + new String(bytes, StandardCharsets.UTF_8).lines().count()
                    + " lines, " + bytes.length + " bytes");
        } catch (IOException e) {
            log("loadPrsFromFile " + f + ": missing");
        }
    }

    @Implementation
    protected static String getHOST() {
        log("getHOST");
        return host;
    }

    @Implementation
    protected static void setHOST(String value) {
        host = value;
        log("setHOST " + value);
    }

    @Implementation
    protected static String checkUpdater(String osType, String version) {
        try {
            String text = fetch("update.json");
            boolean newer = compareVersions(new JSONObject(text).getString("version"), version) > 0;
            log("checkUpdater " + osType + " " + version + (newer ? " -> newer" : " -> up to date"));
            return newer ? text : "";
        } catch (Exception e) {
            log("checkUpdater " + osType + " " + version + " -> fail: " + e);
            return "fail";
        }
    }

    @Implementation
    protected static String loadServerlist(String version) {
        try {
            String text = fetch("serverlist.json");
            JSONArray list = new JSONArray(text);
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                ids.add(list.getJSONObject(i).getString("id"));
            }
            serverIds = ids;
            log("loadServerlist " + version + " -> " + ids);
            return text;
        } catch (Exception e) {
            log("loadServerlist " + version + " -> fail: " + e);
            return "fail";
        }
    }

    @Implementation
    protected static void initCdnIp(long maxDay, long maxCount, long timeoutSec, long maxPing) {
        List<String> found = new ArrayList<>();
        try {
            JSONArray list = new JSONArray(fetch("serverlist.json"));
            Set<String> urls = new LinkedHashSet<>();
            for (int i = 0; i < list.length(); i++) {
                urls.add(list.getJSONObject(i).getString("url"));
            }
            for (String url : urls) {
                if (maxCount > 0 && found.size() >= maxCount) {
                    break;
                }
                long ms = connect(url, (int) (timeoutSec * 1000));
                if (ms >= 0 && (maxPing <= 0 || ms <= maxPing)) {
                    found.add(url);
                }
            }
            log("initCdnIp " + maxDay + " " + maxCount + " " + timeoutSec + " " + maxPing + " -> " + found);
        } catch (Exception e) {
            log("initCdnIp -> fail: " + e);
        }
        cdnIps = found;
    }

    @Implementation
    protected static long getCdnIplen() {
        log("getCdnIplen -> " + cdnIps.size());
        return cdnIps.size();
    }

    @Implementation
    protected static long getLatency(CdnInfo cdnInfo) {
        String url = cdnInfo.getUrl();
        long ms = connect(url, 3000);
        log("getLatency " + url + " -> " + ms);
        return ms;
    }

    @Implementation
    protected static String login(String userSession, String appSession) {
        ShadowCallavel.userSession = userSession;
        log("login");
        return "";
    }

    @Implementation
    protected static String getUserbin() {
        log("getUserbin");
        return userSession;
    }

    @Implementation
    protected static String loginServer(String id, String userSession, String clientID, String trafficSession, String userbin) {
        String result = serverIds.contains(id) ? "" : "unknown server: " + id;
        log("loginServer " + id + (result.isEmpty() ? " -> ok" : " -> " + result));
        return result;
    }

    @Implementation
    protected static String startHttpServer(String addr) {
        log("startHttpServer " + addr);
        return "";
    }
}
