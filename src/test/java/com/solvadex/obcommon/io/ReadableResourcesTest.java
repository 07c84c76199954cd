package com.solvadex.obcommon.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obcommon.lang.SystemUtilities;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests for the {@link ReadableResource} and {@link WritableResource} implementations.
 */
public class ReadableResourcesTest {

    /** A class-path resource that is always present. */
    private static final String SYSTEM_RESOURCE = "com/solvadex/obcommon/io/Messages.properties";

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Passing null drops any variables a test set, so later tests do not see them.
        SystemUtilities.setEnvironmentVariables(null);
    }

    private File file(final String name, final String content) throws IOException {
        final File f = folder.newFile(name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String read(final ReadableResource resource) throws IOException {
        return new String(IOUtilities.getReadableResourceBytes(resource), StandardCharsets.UTF_8);
    }

    private static String read(final URL url) throws IOException {
        // getInputStreamContent closes what it reads, so the URL streams opened here are not left
        // open.
        return IOUtilities.getInputStreamContent(url.openStream(), "UTF-8");
    }

    /** The job: each kind of resource is read, located by URL, and a file is written. */
    @Test
    public void readsEachKindOfResourceAndWritesAFile() throws IOException {
        final File a = file("a.txt", "alpha");
        final ReadableResource fileResource = new FileReadableResource(a.getPath());
        assertEquals("alpha", read(fileResource));
        // getURL(true) must lead to the same content as reading the resource directly.
        assertEquals("alpha", read(fileResource.getURL(true)));

        final ReadableResource system = new SystemReadableResource(SYSTEM_RESOURCE);
        // The resource is found on the class path, so its content is checked by one key it must
        // contain.
        assertTrue(read(system).contains("READABLE_RESOURCE_NOT_FOUND="));
        assertEquals(ClassLoader.getSystemResource(SYSTEM_RESOURCE), system.getURL(true));

        final URL url = a.toURI().toURL();
        assertEquals("alpha", read(new URLReadableResource(url)));
        // A URL resource returns the very URL it was given.
        assertSame(url, new URLReadableResource(url).getURL(true));

        final ReadableResource bytes = new ByteArrayReadableResource("beta".getBytes(StandardCharsets.UTF_8));
        assertEquals("beta", read(bytes));
        // A byte array has no location of its own, yet its URL must still give its content.
        assertEquals("beta", read(bytes.getURL(true)));

        // Null and missing members are skipped. The first existing member supplies both content
        // and URL, so the byte array is never used.
        final ReadableResource first = new PrioritizedReadableResources(
                null, new NotFoundReadableResource(), fileResource, bytes);
        assertEquals("alpha", read(first));
        assertEquals(a.toURI().toURL(), first.getURL(true));

        final ReadableResource both = new ConcatenatedReadableResources(fileResource, bytes);
        assertEquals("alphabeta", read(both));
        // The URL of a concatenation must give the joined content, so it cannot be a member's URL.
        assertEquals("alphabeta", read(both.getURL(true)));

        // Writing replaces the file's content: "alpha" becomes "gamma", not "alphagamma".
        final OutputStream out = new FileWritableResource(a.getPath()).getOutputStream();
        try {
            out.write("gamma".getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        assertEquals("gamma", read(fileResource));
    }

    /** Every description names its resource and is never blank. */
    @Test
    public void describesEachResource() throws IOException {
        final File a = file("a.txt", "");
        final ReadableResource fileResource = new FileReadableResource(a.getPath());
        assertTrue(fileResource.getDescription().contains(a.getPath()));
        assertTrue(new FileWritableResource(a.getPath()).getDescription().contains(a.getPath()));
        assertTrue(new SystemReadableResource(SYSTEM_RESOURCE).getDescription().contains(SYSTEM_RESOURCE));
        assertTrue(new URLReadableResource(a.toURI().toURL()).getDescription()
                .contains(a.toURI().toURL().toExternalForm()));
        // A byte array has no path to name, so only a non-blank description is required.
        assertTrue(new ByteArrayReadableResource(new byte[0]).getDescription().trim().length() > 0);
        // Lists of resources name each member.
        final String notFound = new NotFoundReadableResource().getDescription();
        assertTrue(new PrioritizedReadableResources(null, fileResource).getDescription().contains(
                fileResource.getDescription()));
        assertTrue(new ConcatenatedReadableResources(fileResource, new NotFoundReadableResource())
                .getDescription().contains(notFound));
        // Even an empty list needs a non-blank description.
        assertTrue(new PrioritizedReadableResources().getDescription().trim().length() > 0);
        assertTrue(new ConcatenatedReadableResources().getDescription().trim().length() > 0);
    }

    /** A missing resource of each kind gives null, or ResourceNotFoundException if it must exist. */
    @Test
    public void missingResourcesGiveNullOrResourceNotFound() throws IOException {
        // For a file resource, a directory counts as missing, as does a path that does not exist.
        final File dir = folder.newFolder("dir");
        final File missing = new File(folder.getRoot(), "missing.txt");
        final ReadableResource[] resources = {
            new NotFoundReadableResource(),
            new FileReadableResource(missing.getPath()),
            new FileReadableResource(dir.getPath()),
            new FileReadableResource("OC1_UNSET_VARIABLE", "a.txt"),
            new SystemReadableResource("com/solvadex/no/such/resource.txt"),
            new PrioritizedReadableResources(null, new NotFoundReadableResource()),
        };
        // A null value makes the variable unset while this map is in force.
        SystemUtilities.setEnvironmentVariables(
                Collections.singletonMap("OC1_UNSET_VARIABLE", (String) null));
        for (final ReadableResource resource : resources) {
            final String d = resource.getDescription();
            // With false, a missing resource gives null. With true it throws
            // ResourceNotFoundException with a message.
            assertNull(d, resource.getInputStream(false));
            assertNull(d, resource.getURL(false));
            try {
                resource.getInputStream(true);
                fail(d);
            } catch (final ResourceNotFoundException e) {
                assertNotNull(d, e.getMessage());
            }
            try {
                resource.getURL(true);
                fail(d);
            } catch (final ResourceNotFoundException e) {
                assertNotNull(d, e.getMessage());
            }
        }
        // A URL that cannot be opened keeps the I/O failure as the cause.
        final URLReadableResource url = new URLReadableResource(missing.toURI().toURL());
        // Only the URL resource keeps the I/O failure from opening the URL as the cause.
        assertNull(url.getInputStream(false));
        try {
            url.getInputStream(true);
            fail();
        } catch (final ResourceNotFoundException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
    }

    /** A file name is resolved against the value of its environment variable. */
    @Test
    public void fileNameIsResolvedAgainstEnvironmentVariable() throws IOException {
        file("b.txt", "bravo");
        SystemUtilities.setEnvironmentVariables(
                Collections.singletonMap("OC1_DIR", folder.getRoot().getPath()));
        // The variable's value is the temporary folder, so "b.txt" resolves to the file written
        // above.
        final FileReadableResource resource = new FileReadableResource("OC1_DIR", "b.txt");
        assertEquals("bravo", read(resource));
        // The description shows both the variable as %NAME% and its current value.
        assertTrue(resource.getDescription().contains("%OC1_DIR%"));
        assertTrue(resource.getDescription().contains(folder.getRoot().getPath()));
        // A blank value counts as unset.
        SystemUtilities.setEnvironmentVariables(Collections.singletonMap("OC1_DIR", " "));
        // The same resource sees the new value, since the variable is read again on each access.
        assertNull(resource.getInputStream(false));
    }

    /** Concatenation: nulls and missing parts are skipped unless every part must exist. */
    @Test
    public void concatenationSkipsMissingPartsUnlessTheyMustExist() throws IOException {
        final ReadableResource bytes = new ByteArrayReadableResource(new byte[] {'x'});
        final ConcatenatedReadableResources partial =
                new ConcatenatedReadableResources(null, new NotFoundReadableResource(), bytes);
        // With false, the null and the missing part are skipped and only "x" is read.
        assertEquals("x", IOUtilities.getInputStreamContent(partial.getInputStream(false), "UTF-8"));
        try {
            partial.getInputStream(true);
            fail();
        } catch (final ResourceNotFoundException expected) {
            // a null part must not be there
        }
        try {
            // With no null parts, the missing part's own ResourceNotFoundException becomes the
            // cause.
            new ConcatenatedReadableResources(bytes, new NotFoundReadableResource()).getInputStream(true);
            fail();
        } catch (final ResourceNotFoundException e) {
            assertTrue(e.getCause() instanceof ResourceNotFoundException);
        }
        final ConcatenatedReadableResources empty = new ConcatenatedReadableResources();
        // An empty concatenation counts as missing, not as an empty stream.
        assertNull(empty.getInputStream(false));
        assertNull(empty.getURL(false));
        try {
            empty.getURL(true);
            fail();
        } catch (final ResourceNotFoundException expected) {
            // an empty concatenation has nothing that exists
        }
    }

    /** A byte-array resource keeps its own copy and one temporary file for its URL. */
    @Test
    public void byteArrayResourceCopiesItsContent() throws IOException {
        final byte[] content = {1, 2, 3};
        final ByteArrayReadableResource resource = new ByteArrayReadableResource(content);
        // Changing the caller's array after construction must not change the content.
        content[0] = 9;
        assertArrayEquals(new byte[] {1, 2, 3}, IOUtilities.getReadableResourceBytes(resource));
        // size counts the bytes of the copy held by the resource.
        assertEquals(3, resource.size());
        final URL url = resource.getURL(true);
        // The URL is made once, so the same URL comes back on later calls.
        assertSame(url, resource.getURL(false));
        assertArrayEquals(new byte[] {1, 2, 3}, IOUtilities.getInputStreamBytes(url.openStream()));
    }

    /** A writable file must already exist and be a file; its variable must be set. */
    @Test
    public void writableFileMustExist() throws IOException {
        // "new.txt" is never created beforehand, and getOutputStream must not create it.
        final File missing = new File(folder.getRoot(), "new.txt");
        SystemUtilities.setEnvironmentVariables(
                Collections.singletonMap("OC1_UNSET_VARIABLE", (String) null));
        final WritableResource[] resources = {
            new FileWritableResource(missing.getPath()),
            new FileWritableResource(folder.newFolder("dir").getPath()),
            new FileWritableResource("OC1_UNSET_VARIABLE", "a.txt"),
        };
        for (final WritableResource resource : resources) {
            try {
                resource.getOutputStream();
                fail(resource.getDescription());
            } catch (final ResourceNotFoundException e) {
                assertNotNull(e.getMessage());
            }
        }
        // None of the failed calls left the missing file behind.
        assertTrue(!missing.exists());
    }
}
