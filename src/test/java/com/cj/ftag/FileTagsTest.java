/*
 * Tests a JSP file tag library end to end. An embedded Tomcat, started once for the whole class,
 * serves src/test/webapp/tags.jsp on a port the system picks. Each test sends a query in which t
 * names the tag under test and the other parameters carry its attributes. It then reads either the
 * trimmed output through page or the error report through failure, and checks the files on disk
 * with java.nio. Every test works in its own fresh temporary directory, filled through file.
 */
package com.cj.ftag;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Uses every tag from src/test/webapp/tags.jsp, served by an embedded Tomcat
 * that finds the tag library by its uri.
 */
class FileTagsTest {

    /**
     * Shared by every test; start sets these before any test runs and stop tears the server down
     * after the last one.
     */
    private static Tomcat tomcat;
    private static int port;
    private static final HttpClient client = HttpClient.newHttpClient();

    /**
     * JUnit injects a new empty directory for each test, so files from one test never reach
     * another.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        tomcat = new Tomcat();
        tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
        // Port 0 lets the system choose any free port, so parallel builds don't clash; the real
        // port is read back after start.
        tomcat.setPort(0);
        // Calling getConnector creates the default HTTP connector, without which the server would
        // accept no requests.
        tomcat.getConnector();
        // The empty context path maps the webapp to the server root, so tags.jsp is served at
        // /tags.jsp.
        tomcat.addWebapp("", new File("src/test/webapp").getAbsolutePath());
        tomcat.start();
        port = tomcat.getConnector().getLocalPort();
    }

    @AfterAll
    static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    /** requests tags.jsp with the given name/value pairs */
    private static HttpResponse<String> request(Object... pairs) throws Exception {
        StringBuilder query = new StringBuilder();
        // Arguments alternate name, value, so an odd count fails on pairs[i + 1]. For example,
        // request("t", "size", "s", p) builds "?t=size&s=" followed by the encoded path. Only
        // values are URL-encoded, through toString, which lets Path and long values be passed
        // directly.
        for (int i = 0; i < pairs.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(pairs[i]).append('=')
                 .append(URLEncoder.encode(pairs[i + 1].toString(), StandardCharsets.UTF_8));
        }
        URI uri = URI.create("http://localhost:" + port + "/tags.jsp" + query);
        return client.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** the page's output, which must be served without error */
    private static String page(Object... pairs) throws Exception {
        HttpResponse<String> response = request(pairs);
        // The body is the assertion message, so a failing page shows the server's report.
        assertEquals(200, response.statusCode(), response.body());
        // Trimming drops the whitespace the JSP emits around its output.
        return response.body().trim();
    }

    private Path file(String name, String text) throws Exception {
        Path p = dir.resolve(name);
        // Creating the parent folders lets names such as "tree/sub/b.txt" be written in one call.
        Files.createDirectories(p.getParent());
        return Files.writeString(p, text);
    }

    @Test
    void isFileIsTrueForAFileOnlyAndResolvesRelativePaths() throws Exception {
        Path f = file("a.txt", "a");
        assertEquals("body,true", page("t", "isFile", "s", f));
        assertEquals("false", page("t", "isFile", "s", dir));
        // A bare name such as "tags.jsp" is expected to resolve against the webapp, not the
        // working directory.
        assertEquals("body,true", page("t", "isFile", "s", "tags.jsp"));
        assertEquals("false", page("t", "isFile", "s", "missing.jsp"));
    }

    @Test
    void isDirectoryStoresItsAnswerUnderId() throws Exception {
        Path f = file("a.txt", "a");
        assertEquals("true,true", page("t", "isDirectory", "s", dir));
        assertEquals("false,false", page("t", "isDirectory", "s", f));
    }

    @Test
    void isNotFileIsFalseOnlyForAFile() throws Exception {
        Path f = file("a.txt", "a");
        assertEquals("false", page("t", "isNotFile", "s", f));
        assertEquals("true", page("t", "isNotFile", "s", dir));
        assertEquals("true", page("t", "isNotFile", "s", dir.resolve("missing")));
    }

    @Test
    void sizeGivesBytesOrKilobytesRoundedUp() throws Exception {
        // 1500 bytes is 1.46 KB and is expected to show as 2, so partial kilobytes round up. 2048
        // bytes is exactly 2 KB, and "kb" checks that the unit is also accepted written that way.
        Path f = file("a.txt", "x".repeat(1500));
        Path even = file("b.txt", "x".repeat(2048));
        assertEquals("1500", page("t", "size", "s", f, "u", "B"));
        assertEquals("2", page("t", "size", "s", f, "u", "K"));
        assertEquals("2", page("t", "size", "s", even, "u", "kb"));
    }

    @Test
    void lastModifiedFormatsOrStoresTheDate() throws Exception {
        Path f = file("a.txt", "a");
        long ms = 992606400000L; // 2001-06-15 12:00 UTC
        // A fixed time makes both the year and the raw milliseconds in the output predictable.
        Files.setLastModifiedTime(f, FileTime.fromMillis(ms));
        assertEquals("2001," + ms, page("t", "lastModified", "s", f));
    }

    @Test
    void setLastModifiedSetsTheGivenTimeOrNow() throws Exception {
        Path f = file("a.txt", "a");
        page("t", "setLastModified", "s", f, "ms", 992606400000L);
        assertEquals(992606400000L, Files.getLastModifiedTime(f).toMillis());
        // The two-second margin allows for coarse file timestamps and clock drift between this
        // test and the server.
        long before = System.currentTimeMillis() - 2000;
        page("t", "touch", "s", f);
        assertTrue(Files.getLastModifiedTime(f).toMillis() >= before);
    }

    @Test
    void readFileStoresTheText() throws Exception {
        Path f = file("a.txt", "one\ntwo\n");
        assertEquals("[one\ntwo\n]", page("t", "readFile", "s", f));
    }

    @Test
    void forEachLineEvaluatesTheBodyPerLine() throws Exception {
        Path f = file("a.txt", "a\nbb\nccc\n");
        assertEquals("a:1;bb:2;ccc:3;", page("t", "forEachLine", "s", f));
    }

    @Test
    void writeFileWritesContentsAndBody() throws Exception {
        Path f = dir.resolve("out.txt");
        // Writing "A" as contents and "B" as body gives "AB", so contents come before the body.
        // With a set to "yes", the second write appends.
        page("t", "writeFile", "s", f, "c", "A", "b", "B");
        assertEquals("AB", Files.readString(f));
        page("t", "writeFile", "s", f, "c", "C", "a", "yes");
        assertEquals("ABC", Files.readString(f));
        // é is the single byte 0xe9 in ISO-8859-1, so the file holding only that byte shows the
        // given encoding was used and not UTF-8.
        page("t", "writeEncoded", "s", f, "c", "\u00e9", "e", "ISO-8859-1");
        assertArrayEquals(new byte[] {(byte) 0xe9}, Files.readAllBytes(f));
        // The parent folder "none" does not exist, so the write must fail.
        String report = failure("t", "writeFile", "s", dir.resolve("none/out.txt"), "c", "A");
        assertTrue(report.contains("Could not write file"), report);
    }

    @Test
    void copyFileCopiesToAFileOrIntoADirectory() throws Exception {
        Path f = file("a.txt", "text");
        Path into = Files.createDirectory(dir.resolve("into"));
        page("t", "copyFile", "s", f, "d", dir.resolve("b.txt"));
        page("t", "copyFile", "s", f, "d", into);
        assertEquals("text", Files.readString(dir.resolve("b.txt")));
        assertEquals("text", Files.readString(into.resolve("a.txt")));
        // Copying into the source's own folder would target the same a.txt. The copy must fail and
        // leave the source intact.
        assertTrue(failure("t", "copyFile", "s", f, "d", dir).contains("Could not copy file"));
        assertEquals("text", Files.readString(f));
    }

    @Test
    void moveFileCopiesThenDeletesTheSource() throws Exception {
        Path f = file("a.txt", "text");
        Path into = Files.createDirectory(dir.resolve("into"));
        page("t", "moveFile", "s", f, "d", into);
        assertEquals("text", Files.readString(into.resolve("a.txt")));
        assertFalse(Files.exists(f));
        Path kept = file("b.txt", "kept");
        // A failed move must not delete its source.
        assertTrue(failure("t", "moveFile", "s", kept, "d", dir).contains("Could not move file"));
        assertEquals("kept", Files.readString(kept));
    }

    @Test
    void deleteFileDeletesTheSource() throws Exception {
        Path f = file("a.txt", "text");
        page("t", "deleteFile", "s", f);
        assertFalse(Files.exists(f));
    }

    @Test
    void createDirectoryCreatesMissingParents() throws Exception {
        page("t", "createDirectory", "s", dir.resolve("a/b/c"));
        assertTrue(Files.isDirectory(dir.resolve("a/b/c")));
    }

    @Test
    void deleteDirectoryDeletesTheTree() throws Exception {
        file("tree/a.txt", "a");
        file("tree/sub/b.txt", "b");
        Path outside = file("outside/c.txt", "c");
        // The link points outside the tree. The last check shows deleting the tree removes the
        // link without following it.
        Files.createSymbolicLink(dir.resolve("tree/link"), outside.getParent());
        page("t", "deleteDirectory", "s", dir.resolve("tree"));
        assertFalse(Files.exists(dir.resolve("tree")));
        assertTrue(Files.exists(outside));
    }

    @Test
    void xcopyCopiesTheTree() throws Exception {
        file("tree/a.txt", "a");
        file("tree/sub/b.txt", "b");
        Path copy = Files.createDirectory(dir.resolve("copy"));
        page("t", "xcopy", "s", dir.resolve("tree"), "d", copy);
        assertEquals("a", Files.readString(copy.resolve("a.txt")));
        assertEquals("b", Files.readString(copy.resolve("sub/b.txt")));
        // The destination folder does not exist, so the copy of the first file fails.
        String report = failure("t", "xcopy", "s", dir.resolve("tree"), "d", dir.resolve("none"));
        assertTrue(report.contains("Could not copy file"), report);
    }

    /** the error report of a page that must fail, with its slashes unescaped */
    private static String failure(Object... pairs) throws Exception {
        HttpResponse<String> response = request(pairs);
        assertEquals(500, response.statusCode(), response.body());
        // The error report writes slashes as &#47;, so they are restored before paths in it are
        // compared.
        return response.body().replace("&#47;", "/");
    }

    @Test
    void missingSourcesFailThePageOrGiveNothing() throws Exception {
        Path missing = dir.resolve("missing.txt");
        for (String tag : new String[] {"size", "lastModified", "setLastModified"}) {
            // u and ms are sent on every call so each tag gets the attributes it needs. Each tag
            // must fail naming the missing path.
            String report = failure("t", tag, "s", missing, "u", "B", "ms", 1);
            assertTrue(report.contains("Could not find object " + missing), report);
        }
        String report = failure("t", "forEachLine", "s", missing);
        assertTrue(report.contains("Could not open file " + missing), report);
        Path plain = file("plain", "x");
        // A plain file can't hold a subfolder, and the report names that file, the blocking
        // parent.
        report = failure("t", "createDirectory", "s", plain.resolve("sub"));
        assertTrue(report.contains("could not create directory " + plain), report);
        // Unlike the other tags, readFile on a missing file gives empty text instead of failing.
        assertEquals("[]", page("t", "readFile", "s", missing));
    }
}
