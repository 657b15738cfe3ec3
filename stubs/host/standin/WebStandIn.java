/*
 * Stand-in for the web servers the app's URLs name (config mee_web.xml, site list web_list.xml,
 * update app_update.xml and the APK, the contact page, YouTube/Vimeo pages and scripts): plain HTTP
 * on port 80 and HTTPS on port 443 of 127.0.0.1, serving the files of one folder by URL path (a
 * folder serves its index.html), 404 otherwise. The names reach it through stubs/hosts
 * (-Djdk.net.hosts.file); HTTPS uses the key in -Dstandin.keystore (PKCS12, password changeit),
 * made by stubs/keystore.sh. Each request served is kept in the queue requests.
 * In-process: new WebStandIn().start(folder) ... stop(). By hand (as root, prints each request):
 *   java -Dstandin.keystore=<buildDir>/stubs.p12 -cp <buildDir>/test-classes standin.WebStandIn [folder]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebStandIn {

    /** Each request, e.g. "GET https://www.update-server.example/apk/app_update.xml 200". */
    public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private HttpServer http;
    private HttpsServer https;

    public WebStandIn start(File folder) throws IOException, GeneralSecurityException {
        File root = folder.getCanonicalFile();
        InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        http = HttpServer.create(new InetSocketAddress(local, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", exchange -> serve(root, exchange));
            server.start();
        }
        return this;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private void serve(File root, HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI().normalize();
        File file = new File(root, uri.getPath());
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        boolean found = file.isFile() && file.getCanonicalPath().startsWith(root.getPath() + File.separator);
        requests.add(exchange.getRequestMethod() + " " + (exchange instanceof HttpsExchange ? "https://" : "http://")
                + exchange.getRequestHeaders().getFirst("Host") + uri.getRawPath() + " " + (found ? 200 : 404));
        if (!found) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.sendResponseHeaders(200, head || file.length() == 0 ? -1 : file.length());
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
        }
        exchange.close();
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/stubs.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "stubs/www");
        WebStandIn web = new WebStandIn().start(folder);
        System.out.println("web stand-in serving " + folder + " on 127.0.0.1:80 and :443; Ctrl-C ends it");
        while (true) {
            System.out.println(web.requests.take());
        }
    }
}
