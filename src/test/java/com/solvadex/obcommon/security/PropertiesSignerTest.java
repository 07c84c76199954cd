package com.solvadex.obcommon.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests for {@link PropertiesSigner}, with a throw-away RSA key pair made at run time.
 */
public class PropertiesSignerTest {

    private static KeyPair keys;

    private static KeyPair otherKeys;

    @BeforeClass
    public static void makeKeys() throws GeneralSecurityException {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Key generation is the slow step, so the pairs are made once per class and kept short at
        // 1024 bits.
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        // A second pair from the same generator supplies a key that must fail verification.
        otherKeys = generator.generateKeyPair();
    }

    private static Properties sample() {
        final Properties properties = new Properties();
        // Keys are set out of alphabetical order and one value is non-ASCII, so signing meets both
        // ordering and the escaping done by store and load.
        properties.setProperty("b", "2");
        properties.setProperty("a", "1");
        properties.setProperty("c", "\u00e9");
        return properties;
    }

    @Test
    public void signsPropertiesThatStillVerifyAfterAStoreAndLoad() throws Exception {
        final Properties properties = sample();
        final PropertiesSigner signer = new PropertiesSigner(properties);
        signer.sign(keys.getPrivate());
        assertTrue(DigitalSignature.isValidDisplayableHexString(
                properties.getProperty(PropertiesSigner.SIGNATURE_PROPERTY_NAME)));

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stored file escapes the non-ASCII value and adds a date comment, yet the loaded set
        // still verifies.
        properties.store(out, null);
        final Properties loaded = new Properties();
        loaded.load(new ByteArrayInputStream(out.toByteArray()));
        final PropertiesSigner verifier = new PropertiesSigner(loaded);
        final PropertiesSigner.VerificationToken token = verifier.verify(keys.getPublic());
        assertNotNull(token);
        // The token records the signer that issued it.
        assertSame(verifier, token.getIssuer());
    }

    @Test
    public void refusesAChangedAddedOrRemovedPropertyAnUnsignedSetAndTheWrongKey() throws Exception {
        final Properties signed = sample();
        new PropertiesSigner(signed).sign(keys.getPrivate());

        final Properties changed = (Properties) signed.clone();
        changed.setProperty("b", "3");
        // A mismatch makes verify return null instead of throwing.
        assertNull(new PropertiesSigner(changed).verify(keys.getPublic()));
        final Properties added = (Properties) signed.clone();
        // Even an added property with an empty value breaks the signature.
        added.setProperty("d", "");
        assertNull(new PropertiesSigner(added).verify(keys.getPublic()));
        final Properties removed = (Properties) signed.clone();
        removed.remove("a");
        assertNull(new PropertiesSigner(removed).verify(keys.getPublic()));
        assertNull(new PropertiesSigner(signed).verify(otherKeys.getPublic()));
        // A set with no signature property also gives null.
        assertNull(new PropertiesSigner(sample()).verify(keys.getPublic()));
    }

    @Test
    public void signingAgainReplacesTheSignatureAndTheSettingsMustMatch() throws Exception {
        final Properties properties = sample();
        final PropertiesSigner signer = new PropertiesSigner(properties);
        signer.sign(otherKeys.getPrivate());
        // Signing again replaces the first signature, so only the second key verifies.
        signer.sign(keys.getPrivate());
        assertNotNull(signer.verify(keys.getPublic()));

        final PropertiesSigner utf8 = new PropertiesSigner(properties);
        utf8.setEncodingCharsetName("UTF-8");
        // The encoding charset is part of what is signed: a verifier using another charset rejects
        // the set until it is signed again with that charset.
        assertNull(utf8.verify(keys.getPublic()));
        utf8.sign(keys.getPrivate());
        assertNotNull(utf8.verify(keys.getPublic()));
    }

    @Test
    public void failsWithASigningExceptionForABadSignatureValueOrUnusableSettings() throws Exception {
        final Properties properties = sample();
        // Valid hex that is not in the displayable form counts as a malformed signature: it throws
        // with no cause, unlike a wrong signature, which gives null.
        properties.setProperty(PropertiesSigner.SIGNATURE_PROPERTY_NAME, "0a1b");
        try {
            new PropertiesSigner(properties).verify(keys.getPublic());
            fail();
        } catch (final SigningException e) {
            assertNull(e.getCause());
        }

        final PropertiesSigner unknownAlgorithm = new PropertiesSigner(sample());
        unknownAlgorithm.setDigestAlgorithmName("NOSUCHWITHRSA");
        try {
            unknownAlgorithm.sign(keys.getPrivate());
            fail();
        } catch (final SigningException e) {
            assertTrue(e.getCause() instanceof GeneralSecurityException);
        }
        // A failed signing adds no signature property.
        assertNull(unknownAlgorithm.getProperties().getProperty(PropertiesSigner.SIGNATURE_PROPERTY_NAME));

        final Properties signed = sample();
        new PropertiesSigner(signed).sign(keys.getPrivate());
        final PropertiesSigner unknownCharset = new PropertiesSigner(signed);
        unknownCharset.setEncodingCharsetName("no-such-charset");
        try {
            unknownCharset.verify(keys.getPublic());
            fail();
        } catch (final SigningException e) {
            // An unknown charset surfaces as the UnsupportedEncodingException cause.
            assertEquals(java.io.UnsupportedEncodingException.class, e.getCause().getClass());
        }
    }
}
