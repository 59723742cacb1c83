/*
 * Drives DownloadHelper against Spring's MockHttpServletResponse. It checks the content type, the
 * attachment Content-Disposition header and the body that DownloadHelper writes, both for JSON
 * text and for a file streamed from a temporary directory.
 */
package com.belvitro.artery.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletResponse;

class DownloadHelperTest {

    @Test
    void downloadJsonSetsHeadersAndWritesBody() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();

        // The space and the colon in the name each become an underscore in the header: "my
        // report:1.json" gives my_report_1.json.
        DownloadHelper.downloadJSON("my report:1.json", "{\"a\":1}", response);

        assertEquals("application/json", response.getContentType());
        assertEquals("attachment;filename=\"my_report_1.json\"", response.getHeader("Content-Disposition"));
        assertEquals("{\"a\":1}", response.getContentAsString());
    }

    @Test
    void downloadWritesStringContentAsUtf8() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();

        // é is outside ASCII, so reading the body back as UTF-8 matches only if it was written as
        // UTF-8.
        DownloadHelper.downloadJSON("r.json", "{\"name\":\"\u00e9\"}", response);

        assertEquals("{\"name\":\"\u00e9\"}", response.getContentAsString(StandardCharsets.UTF_8));
    }

    @Test
    void downloadStreamsFile(@TempDir Path dir) throws Exception {
        // Files.writeString writes UTF-8 and returns the path. JUnit removes the @TempDir
        // directory after the test.
        Path file = Files.writeString(dir.resolve("data.csv"), "a,b\n1,2\n");
        MockHttpServletResponse response = new MockHttpServletResponse();

        DownloadHelper.download(file.toFile(), "data.csv", response, "text/csv");

        assertEquals("text/csv", response.getContentType());
        assertEquals("attachment;filename=\"data.csv\"", response.getHeader("Content-Disposition"));
        assertEquals("a,b\n1,2\n", response.getContentAsString(StandardCharsets.UTF_8));
    }
}
