/*
 * Each test lays out a run folder in a fresh temporary directory from the shipped server
 * configuration on a free port. It then launches ManageVallaza with start in a child JVM whose
 * working directory is that folder, and reads pages over HTTP or HTTPS until the server answers. A
 * second child JVM running stop must exit with status 0, after which the server must end by itself
 * with status 0 within 60 seconds. The conf field carries the settings text from layOut to later
 * edit calls, so layOut must run first; ssl must be set before fetch opens an https URL.
 */
package com.vallaza.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.naming.InitialContext;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tomcat.dbcp.dbcp.BasicDataSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs ManageVallaza start and stop as two processes in a run folder laid out from src/main/server. */
class ManageVallazaTest {

    /**
     * Per-test folder used as working directory by both child JVMs, so the relative names
     * conf.properties, .keystore and webapp/ resolve inside it.
     */
    @TempDir
    Path dir;

    /**
     * Current text of conf.properties; edit replaces within it and rewrites the whole file, so
     * successive edits add up. Null until layOut reads the file.
     */
    private String conf;

    /**
     * Client TLS context trusting the generated key; only the HTTPS test sets it, and fetch uses
     * it for every https URL.
     */
    private SSLContext ssl;

    @Test
    void servesTheWebSpaceUntilStopped() throws Exception {
        // Runs before the page is written because layOut creates webapp/.
        int port = layOut();
        // A JSP rather than a static page: the 42 expected for n=21 can only come from the server
        // compiling and running it.
        Files.writeString(dir.resolve("webapp/twice.jsp"), "<%= 2 * Integer.parseInt(request.getParameter(\"n\")) %>");
        Process server = run("start");
        try {
            assertEquals("hello", fetch("http://localhost:" + port + "/index.html"));
            assertEquals("42", fetch("http://localhost:" + port + "/twice.jsp?n=21"));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server process
            // running.
            stop(server);
        }
    }

    @Test
    void bindsJdbcJasperserverInTheJasperContextToTheRepositoryAmhomePropertiesNames() throws Exception {
        int port = layOut();
        // The SID carries System.nanoTime, so each run connects to a differently named database.
        String url = "jdbc:oracle:thin:@dbhost:1521:J" + System.nanoTime();
        Class.forName("oracle.jdbc.OracleDriver");
        try (Connection c = DriverManager.getConnection(url, "system", "manager")) {
            // The login the properties file will name is created as the administrator; the table
            // and its one row are then created as that login.
            c.createStatement().execute("CREATE USER jasper IDENTIFIED BY Secret2");
        }
        try (Connection c = DriverManager.getConnection(url, "jasper", "Secret2")) {
            c.createStatement().execute("CREATE TABLE AM_PRODUCTS (PRODUCT_NAME VARCHAR2(50))");
            c.createStatement().execute("INSERT INTO AM_PRODUCTS VALUES ('Archive')");
        }
        Files.createDirectories(dir.resolve("webapp/WEB-INF"));
        // Only the amhome.jasper.connection.* keys are written; the test expects the server to
        // build the /jasper context's jdbc/jasperserver resource from them.
        Files.writeString(dir.resolve("webapp/WEB-INF/amhome.properties"),
                "amhome.jasper.connection.driver_class=oracle.jdbc.OracleDriver\namhome.jasper.connection.url=" + url
                + "\namhome.jasper.connection.username=jasper\namhome.jasper.connection.password=Secret2\n");
        Files.createDirectories(dir.resolve("webapp/jasper/WEB-INF"));
        // The /jasper application maps Products at /products; the server loads it from the
        // classpath handed down by run.
        Files.writeString(dir.resolve("webapp/jasper/WEB-INF/web.xml"), "<web-app><servlet><servlet-name>db</servlet-name>"
                + "<servlet-class>" + Products.class.getName() + "</servlet-class></servlet><servlet-mapping>"
                + "<servlet-name>db</servlet-name><url-pattern>/products</url-pattern></servlet-mapping></web-app>");
        Process server = run("start");
        try {
            // Before the colon is the validation query reported by the bound pool, after it the
            // row inserted above.
            assertEquals("select 1 from dual: Archive", fetch("http://localhost:" + port + "/jasper/products"));
        } finally {
            stop(server);
        }
    }

    /** the /jasper application's page: its validation query and the products read through jdbc/jasperserver */
    public static class Products extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            try {
                // The entry is cast to DBCP's BasicDataSource, so a binding of any other type
                // fails here and reaches the client through the IOException below.
                BasicDataSource ds = (BasicDataSource) new InitialContext().lookup("java:comp/env/jdbc/jasperserver");
                try (Connection c = ds.getConnection();
                     ResultSet rs = c.createStatement().executeQuery("SELECT PRODUCT_NAME FROM AM_PRODUCTS")) {
                    // Reads the single row the test inserted.
                    rs.next();
                    resp.getWriter().print(ds.getValidationQuery() + ": " + rs.getString(1));
                }
            } catch (Exception e) {
                // doGet may only throw IOException or ServletException, so naming and SQL failures
                // are wrapped.
                throw new IOException(e);
            }
        }
    }

    @Test
    void servesHttpsFromTheKeystoreTheSettingsName() throws Exception {
        int port = layOut();
        // keytool is taken from the JDK running the test.
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        assertEquals(0, new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-keystore", ".keystore", "-storetype", "JKS",
                "-storepass", "secret1", "-keypass", "secret1").directory(dir.toFile()).start().waitFor());
        edit("sslEnabled=N", "sslEnabled=Y");
        // The settings get the same keystore password that keytool was given.
        edit("sslKeystorePass=changeit", "sslKeystorePass=secret1");
        // The same keystore serves as the client's trust store, so the self-signed certificate is
        // trusted; no key managers are set because the client presents no certificate.
        KeyStore keystore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(dir.resolve(".keystore").toFile())) {
            keystore.load(in, "secret1".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keystore);
        ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        Process server = run("start");
        try {
            assertEquals("hello", fetch("https://localhost:" + port + "/index.html"));
        } finally {
            stop(server);
        }
    }

    /** copies the shipped configuration, sets a free port and puts a page in webapp/ */
    private int layOut() throws Exception {
        // Relative path: tests must run with the project root as working directory.
        Path shipped = Path.of("src/main/server");
        try (Stream<Path> files = Files.walk(shipped)) {
            // Files.walk lists the root and every directory before its contents, and copying a
            // directory creates an empty one, so subfolders exist before their files; the root
            // maps to dir itself.
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, dir.resolve(shipped.relativize(f).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // No-op if the shipped tree already has webapp/.
        Files.createDirectories(dir.resolve("webapp"));
        Files.writeString(dir.resolve("webapp/index.html"), "hello");
        int port;
        // Port 0 lets the system choose; the socket closes before the server binds, so the port is
        // only known free at that moment.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        conf = Files.readString(dir.resolve("conf.properties"));
        // Fails through edit's assertion if the shipped settings no longer contain
        // applicationPort=8080.
        edit("applicationPort=8080", "applicationPort=" + port);
        return port;
    }

    private void edit(String setting, String value) throws Exception {
        // Without this check a missing setting would leave the file unchanged silently; replace
        // changes every occurrence.
        assertTrue(conf.contains(setting));
        conf = conf.replace(setting, value);
        Files.writeString(dir.resolve("conf.properties"), conf);
    }

    private Process run(String action) throws Exception {
        // Same java binary and classpath as the test JVM, so ManageVallaza and Products load in
        // the child; --add-opens allows reflective access to those JDK packages. dbstandin.dir
        // comes from the test JVM or defaults under java.io.tmpdir, so start and stop get the same
        // value; all output goes to start.log or stop.log.
        return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.base/java.util=ALL-UNNAMED",
                "--add-opens", "java.rmi/sun.rmi.transport=ALL-UNNAMED",
                "-Ddbstandin.dir=" + System.getProperty("dbstandin.dir", System.getProperty("java.io.tmpdir") + "/dbstandin"),
                "-cp", System.getProperty("java.class.path"), ManageVallaza.class.getName(), action)
                .directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve(action + ".log").toFile()).start();
    }

    /** the page's text, once the server answers */
    private String fetch(String url) throws Exception {
        // Only refused connections are retried: tries 0 to 101 give up to 102 attempts 300 ms
        // apart, about 30 seconds. Any other failure, such as an HTTP error status, throws at
        // once.
        for (int tries = 0;; tries++) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                if (c instanceof HttpsURLConnection) ((HttpsURLConnection) c).setSSLSocketFactory(ssl.getSocketFactory());
                // Decoded with the default charset and trimmed, so a trailing newline does not
                // break equality.
                return new String(c.getInputStream().readAllBytes()).trim();
            } catch (ConnectException e) {
                if (tries > 100) throw e;
                Thread.sleep(300);
            }
        }
    }

    /** stop from a second process; the server must then exit by itself with status 0 */
    private void stop(Process server) throws Exception {
        // The stop process must itself exit with 0 before the server is waited for.
        assertEquals(0, run("stop").waitFor());
        boolean exited = server.waitFor(60, TimeUnit.SECONDS);
        // Killed after 60 seconds so no server outlives the test, then reported as a failure.
        if (!exited) server.destroyForcibly();
        assertTrue(exited, "the server did not stop");
        // The server's log becomes the failure message, showing why a nonzero exit happened.
        assertEquals(0, server.exitValue(), Files.readString(dir.resolve("start.log")));
    }
}
