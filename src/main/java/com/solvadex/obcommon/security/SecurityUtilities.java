package com.solvadex.obcommon.security;

import com.solvadex.obcommon.annotation.Obfuscatable;
import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.io.IOUtilities;
import com.solvadex.obcommon.lang.StringUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.logging.Level;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

/**
 * General security utilities and definitions.
 */
public final class SecurityUtilities {

    /**
     * The global resource bundle messages wrapper object corresponding to the current class.
     *
     * @see ResourceBundleMessagesWrapper
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(SecurityUtilities.class);

    /**
     * The key store type for our Java key stores.
     */
    private static final String KEYSTORE_TYPE = "JKS";

    /**
     * A shared {@code CertificateFactory}.
     */
    private static CertificateFactory certificateFactory = null;

    /**
     * Private default constructor for this utility class.
     */
    private SecurityUtilities() {

    }

    /**
     * Obtains a named private key from a keystore file.
     *
     * @param keystoreFile keystore file to treat as a {@link #KEYSTORE_TYPE key store} for
     *                     obtaining an entry for {@code keyAlias}.
     * @param keyAlias the alias of the private key entry in the key store.
     * @param password the password needed to load the key store and to obtain {@code keyAlias}.
     *
     * @return a key.
     *
     * @throws NullArgumentException if {@code keystoreFile}, {@code keyAlias} or {@code password} are {@code null}.
     * @throws EmptyStringArgumentException if {@code keyAlias} is empty or contains only whitespace.
     * @throws IllegalArgumentException if {@code password} is {@link KeyStore.PasswordProtection#isDestroyed() destroyed}.
     * @throws IllegalArgumentException if {@code password.getPassword()} is {@code null} or empty.
     * @throws FileNotFoundException if {@code keystoreFile} does not exist in the file system,
     *                              is a directory rather than a regular file, or for some other reason cannot be opened
     *                              for reading.
     * @throws KeyStoreException if the key store cannot be loaded, or the {@code KeyStore}'s
     *                          {@link KeyStore#getEntry(String, KeyStore.ProtectionParameter) getEntry} operation
     *                          fails, or the result is not a private key entry, or there is no such entry.
     *
     * @see KeyStore.ProtectionParameter KeyStore.ProtectionParameter
     */
    public static PrivateKey getPrivateKeyFromFile(File keystoreFile, String keyAlias,
                                                   KeyStore.PasswordProtection password)
            throws FileNotFoundException, KeyStoreException {

        // All arguments are checked before the file is opened, so a bad argument fails with an
        // unchecked exception and no I/O takes place.
        if (keystoreFile == null) {
            NullArgumentException e = new NullArgumentException("keystoreFile");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (keyAlias == null) {
            NullArgumentException e = new NullArgumentException("keyAlias");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(keyAlias)) {
            EmptyStringArgumentException e = new EmptyStringArgumentException("keyAlias");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (password == null) {
            NullArgumentException e = new NullArgumentException("password");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // isDestroyed is tested before getPassword, because getPassword throws
        // IllegalStateException on a destroyed PasswordProtection. This keeps that case reported
        // as IllegalArgumentException.
        if (password.isDestroyed()) {
            IllegalArgumentException e =
                    new IllegalArgumentException(MESSAGES.getMessage("PASSWORD_ALREADY_DESTROYED"));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // A PasswordProtection built with a null array passes the destroyed check but holds no
        // password to load with.
        if (password.getPassword() == null) {
            IllegalArgumentException e =
                    new IllegalArgumentException(MESSAGES.getMessage("PASSWORD_NULL"));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // A password made up only of whitespace, such as three spaces, is rejected the same way as
        // an empty one.
        if (StringUtilities.isEmptyOrBlank(new String(password.getPassword()))) {
            IllegalArgumentException e =
                    new IllegalArgumentException(MESSAGES.getMessage("PASSWORD_EMPTY"));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // getKeyStore repeats the file and password checks, and getPrivateKeyFromKeyStore repeats
        // the alias check. The file path is passed on as the caption used in its messages.
        KeyStore keyStore = getKeyStore(keystoreFile, password);

        // Obtain the private key entry and the private key.
        return getPrivateKeyFromKeyStore(keyStore, keyAlias, password, keystoreFile.getPath());
    }

    /**
     * Obtains a key store from a keystore file.
     *
     * @param keystoreFile keystore file to treat as a {@link #KEYSTORE_TYPE key store}.
     * @param password the password needed to verify the integrity of the keystore.
     *
     * @return a key store.
     *
     * @throws NullArgumentException if {@code keystoreFile} or {@code password} are {@code null}.
     * @throws IllegalArgumentException if {@code password} is {@link KeyStore.PasswordProtection#isDestroyed() destroyed}.
     * @throws IllegalArgumentException if {@code password.getPassword()} is {@code null} or empty.
     * @throws FileNotFoundException if {@code keystoreFile} does not exist in the file system,
     *                              is a directory rather than a regular file, or for some other reason cannot be opened
     *                              for reading.
     * @throws KeyStoreException if the key store cannot be created or loaded (e.g. due to an incorrect password, a
     *                          corrupted file or an incompatible format).
     *
     * @see KeyStore.ProtectionParameter KeyStore.ProtectionParameter
     */
    public static KeyStore getKeyStore(File keystoreFile, KeyStore.PasswordProtection password)
            throws FileNotFoundException, KeyStoreException {

        if (keystoreFile == null) {
            NullArgumentException e = new NullArgumentException("keystoreFile");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (password == null) {
            NullArgumentException e = new NullArgumentException("password");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // The same ordering applies as in getPrivateKeyFromFile: isDestroyed first, because
        // getPassword would throw IllegalStateException on a destroyed object.
        if (password.isDestroyed()) {
            IllegalArgumentException e =
                    new IllegalArgumentException(MESSAGES.getMessage("PASSWORD_ALREADY_DESTROYED"));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (password.getPassword() == null) {
            IllegalArgumentException e =
                    new IllegalArgumentException(MESSAGES.getMessage("PASSWORD_NULL"));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(new String(password.getPassword()))) {
            IllegalArgumentException e =
                    new IllegalArgumentException(MESSAGES.getMessage("PASSWORD_EMPTY"));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Create the key store instance.
        KeyStore keyStore;
        // Declared outside the try so that finally can close it. It stays null when the
        // FileInputStream constructor throws.
        FileInputStream keystoreStream = null;
        try {
            // The file is opened before the KeyStore instance is created, so a missing file is
            // reported as FileNotFoundException even when JKS is not available.
            keystoreStream = new FileInputStream(keystoreFile);
            keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            // load checks the password against the store's integrity data. A wrong password throws
            // IOException, which lands in the Throwable handler below as a KeyStoreException.
            keyStore.load(keystoreStream, password.getPassword());
        } catch (FileNotFoundException e) {
            // This handler must stay ahead of the Throwable one. Only the FileInputStream
            // constructor throws FileNotFoundException here, and it is rethrown with the file path
            // in the message.
            LoggingUtilities.logCatch(e, Level.FINE);
            String message = MESSAGES.getMessage("KEYSTORE_NOT_FOUND", keystoreFile.getPath());
            //noinspection ThrowableInstanceNeverThrown
            FileNotFoundException e2 = new FileNotFoundException(message);
            // FileNotFoundException has no constructor that takes a cause, so the cause is
            // attached with initCause.
            e2.initCause(e);
            LoggingUtilities.logThrow(e2, Level.FINE);
            throw e2;
        } catch (Throwable e) {
            // Everything else, including unchecked exceptions and errors from the provider,
            // becomes a KeyStoreException naming the file, with the original failure as its cause.
            LoggingUtilities.logCatch(e, Level.FINE);
            String message2 = MESSAGES.getMessage("KEYSTORE_UNREADABLE", keystoreFile.getPath());
            //noinspection ThrowableInstanceNeverThrown
            KeyStoreException e2 = new KeyStoreException(message2, e);
            LoggingUtilities.logThrow(e2, Level.FINE);
            throw e2;
        } finally {
            // This runs on every path: after a successful load, and after either handler has
            // thrown.
            IOUtilities.close(keystoreStream);
        }
        // keyStore is definitely assigned here because every failure path above throws.
        return keyStore;
    }

    /**
     * Obtains a private key from a key store.
     *
     * @param keystore keystore containing an entry for {@code keyAlias}.
     * @param keyAlias the alias of the private key entry in the key store.
     * @param password the password needed to obtain {@code keyAlias}.
     * @param keystoreCaption short caption of the key store to include in messages (e.g. the key store file path).
     *
     * @return a key.
     *
     * @throws NullArgumentException if {@code keystore}, {@code keyAlias}, {@code password} or
     *                               {@code keystoreCaption} are {@code null}.
     * @throws EmptyStringArgumentException if {@code keyAlias} or {@code keystoreCaption} are empty or contain only
     *                                      whitespace.
     * @throws IllegalArgumentException if {@code password} is {@link KeyStore.PasswordProtection#isDestroyed() destroyed}.
     * @throws IllegalArgumentException if {@code password.getPassword()} is {@code null} or empty.
     * @throws KeyStoreException if the {@code KeyStore}'s {@link KeyStore#getEntry(String,
     *                           KeyStore.ProtectionParameter) getEntry} operation fails, or the result is not a private
     *                           key entry, or there is no such entry.
     *
     * @see KeyStore.ProtectionParameter KeyStore.ProtectionParameter
     */
    public static PrivateKey getPrivateKeyFromKeyStore(KeyStore keystore, String keyAlias,
                                                       KeyStore.PasswordProtection password,
                                                       String keystoreCaption)
            throws KeyStoreException {

        if (keystore == null) {
            NullArgumentException e = new NullArgumentException("keystore");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (keyAlias == null) {
            NullArgumentException e = new NullArgumentException("keyAlias");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(keyAlias)) {
            EmptyStringArgumentException e = new EmptyStringArgumentException("keyAlias");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (password == null) {
            NullArgumentException e = new NullArgumentException("password");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // As above, isDestroyed is checked before getPassword is called.
        if (password.isDestroyed()) {
            IllegalArgumentException e =
                    new IllegalArgumentException(MESSAGES.getMessage("PASSWORD_ALREADY_DESTROYED"));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (password.getPassword() == null) {
            IllegalArgumentException e =
                    new IllegalArgumentException(MESSAGES.getMessage("PASSWORD_NULL"));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(new String(password.getPassword()))) {
            IllegalArgumentException e =
                    new IllegalArgumentException(MESSAGES.getMessage("PASSWORD_EMPTY"));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (keystoreCaption == null) {
            NullArgumentException e = new NullArgumentException("keystoreCaption");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(keystoreCaption)) {
            EmptyStringArgumentException e = new EmptyStringArgumentException("keystoreCaption");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Obtain the private key entry.
        KeyStore.PrivateKeyEntry privateKeyEntry;
        try {
            // The cast is inside the try. An alias holding a certificate or secret key entry
            // throws ClassCastException, and a wrong key password throws
            // UnrecoverableEntryException. Both are reported as KEYALIAS_UNREADABLE.
            privateKeyEntry = (KeyStore.PrivateKeyEntry) keystore.getEntry(keyAlias, password);
        } catch (Throwable e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            String message = MESSAGES.getMessage("KEYALIAS_UNREADABLE", keyAlias, keystoreCaption);
            //noinspection ThrowableInstanceNeverThrown
            KeyStoreException e2 = new KeyStoreException(message, e);
            LoggingUtilities.logThrow(e2, Level.FINE);
            throw e2;
        }

        // getEntry returns null when the alias does not exist, and null passes the cast, so that
        // case is caught here with its own message.
        if (privateKeyEntry == null) {
            String message = MESSAGES.getMessage("KEYALIAS_NOT_FOUND", keyAlias, keystoreCaption);
            //noinspection ThrowableInstanceNeverThrown
            KeyStoreException e = new KeyStoreException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Obtain the private key.
        return privateKeyEntry.getPrivateKey();
    }

    /**
     * Obtains an X.509 certificate from a file.
     *
     * @param certificateFile parsable certificate file (base64-encoded or DER).
     *
     * @return an X.509 certificate.
     *
     * @throws NullArgumentException if {@code certificateFile} is {@code null}.
     * @throws FileNotFoundException if {@code certificateFile} does not exist in the file system,
     *                              is a directory rather than a regular file, or for some other reason cannot be opened
     *                              for reading.
     * @throws CertificateException if a parsing error occurs, or the {@code CertificateFactory} cannot be obtained.
     */
    public static X509Certificate getX509CertificateFromFile(File certificateFile)
            throws FileNotFoundException, CertificateException {

        if (certificateFile == null) {
            NullArgumentException e = new NullArgumentException("certificateFile");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Open the certificate file and parse it to obtain the certificate.
        FileInputStream certificateStream = null;
        try {
            // The stream is opened here and closed in finally once parsing ends.
            // getX509CertificateFromStream leaves closing to its caller.
            certificateStream = new FileInputStream(certificateFile);
            // The path doubles as the caption. Parse failures come back already wrapped as
            // CertificateException and are not caught here.
            return getX509CertificateFromStream(certificateFile.getPath(), certificateStream);
        } catch (FileNotFoundException e) {
            // Only the constructor above can throw FileNotFoundException. The replacement carries
            // the path in its message.
            LoggingUtilities.logCatch(e, Level.FINE);
            String message = MESSAGES.getMessage("CERTIFICATE_FILE_NOT_FOUND",
                    certificateFile.getPath());
            //noinspection ThrowableInstanceNeverThrown
            FileNotFoundException e2 = new FileNotFoundException(message);
            // FileNotFoundException has no constructor that takes a cause, hence initCause.
            e2.initCause(e);
            LoggingUtilities.logThrow(e2, Level.FINE);
            throw e2;
        } finally {
            IOUtilities.close(certificateStream);
        }
    }

    /**
     * Obtains an X.509 certificate from a stream.
     *
     * @param certificateCaption short descriptive caption of the certificate input stream for inclusion in error
     *                           messages (e.g. the certificate's path).
     * @param certificateStream an input stream containing the parsable certificate (base64-encoded or DER). This
     *                          method does not close the input stream.
     *
     * @return an X.509 certificate.
     *
     * @throws NullArgumentException if {@code certificateCaption} or {@code certificateStream} are {@code null}.
     * @throws EmptyStringArgumentException if {@code certificateCaption} is empty or contains only whitespace.
     * @throws CertificateException if a parsing error occurs, or the {@code CertificateFactory} cannot be obtained.
     */
    public static X509Certificate getX509CertificateFromStream(String certificateCaption,
                                                               InputStream certificateStream)
            throws CertificateException {

        if (certificateCaption == null) {
            NullArgumentException e = new NullArgumentException("certificateCaption");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(certificateCaption)) {
            EmptyStringArgumentException e = new EmptyStringArgumentException("certificateCaption");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (certificateStream == null) {
            NullArgumentException e = new NullArgumentException("certificateStream");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Parse the certificate input stream to obtain the certificate.
        try {
            // The factory is of type X.509, so the cast holds for what generateCertificate
            // returns. Only one certificate is read from the stream.
            return (X509Certificate) getCertificateFactory().generateCertificate(certificateStream);
        } catch (CertificateException e) {
            // The original exception is kept as the cause, and the new message adds the caption.
            LoggingUtilities.logCatch(e, Level.FINE);
            //noinspection ThrowableInstanceNeverThrown
            CertificateException e2 = new CertificateException(
                    MESSAGES.getMessage("CERTIFICATE_INVALID", certificateCaption), e);
            LoggingUtilities.logThrow(e2, Level.FINE);
            throw e2;
        }
    }

    /**
     * Determines whether the given X.509 certificate is signed by OpenBrace's recognised certificate authority.
     *
     * @param certificate X.509 certificate.
     *
     * @return {@code true} if {@code certificate} is signed by OpenBrace's
     *         recognised certificate authority, {@code false} otherwise.
     *
     * @throws NullArgumentException if {@code certificate} is {@code null}.
     * @throws FailedCertificateVerificationException if the {@code RSA} {@code KeyFactory} rejects the certificate
     *         authority's public key, or verification of {@code certificate} fails for any reason other than a
     *         signature mismatch.
     * @throws RSAKeyFactoryNotSupportedException if the {@code RSA} {@code KeyFactory}
     *         algorithm is not supported by the Java platform.
     *
     * @see DigitalSignature#DigitalSignature(String)
     */
    @Obfuscatable
    public static boolean isSignedByOpenBrace(X509Certificate certificate) {

        if (certificate == null) {
            NullArgumentException e = new NullArgumentException("certificate");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // X.509-encoded public key of the recognised certificate authority.
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(new DigitalSignature(
                "30 82 01 22 " +
                        "30 0D 06 09 2A 86 48 86 F7 0D 01 01 01 05 00 " +
                        "03 82 01 0F " +
                        "00 30 82 01 0A " +
                        "02 82 01 01 " +
                        "00 BB 7A EB CE " +
                        "0C E5 92 EB C5 6A " +
                        "68 74 30 34 A1 40 " +
                        "EE 0E 7C D9 5B " +
                        "5E 37 21 C8 F2 E6 1C 99 AD F5 B4 53 1B F5 3A " +
                        "1E A2 F1 0E 59 EF " +
                        "09 3C 9D B0 7F 67 " +
                        "44 E7 31 B8 0C AC 74 06 " +
                        "51 37 4F C0 " +
                        "A6 33 26 18 BC 9A A2 10 AC E1 0F 78 28 47 B8 80 5D 07 C1 99 E3 " +
                        "25 5D ED 5B " +
                        "60 3E D2 8A C6 F0 3E 2E EA D8 6C 8A 86 B2 98 BD EF 2E 53 A4 " +
                        "4B 7B B9 E7 " +
                        "21 EE CF 87 99 D2 73 20 15 04 F6 10 52 0A B5 C5 4C 2F 1C C7 50 A4 DD A4 " +
                        "2F CD C5 0A 86 48 96 9B 94 1E FD 23 24 05 95 28 EF 1A 1D 61 BB 2E 33 02 27 09 06 6D DC DF 15 68 " +
                        "5C 76 60 B2 A9 15 DF DC D2 " +
                        "1A 7E 47 3A 9F DF 16 6A 3A A5 D9 B8 35 54 FD B7 70 AC 43 75 52 D0 2B 71 4B AE 69 " +
                        "09 13 09 6C C8 52 D3 45 43 6F 65 39 FC C8 64 58 7D 38 26 2F E6 F6 28 9A C5 19 F1 30 BB 0E " +
                        "70 4F 60 73 A6 55 FE F8 25 9D 9F 0F DB 62 31 02 D6 " +
                        "4E 78 C6 71 01 3B 56 7D " +
                        "02 03 01 00 01"
        ).getSignatureAsByteArray());

        // The key is rebuilt from the hex string on every call; nothing about it is cached.
        PublicKey publicKey;
        try {
            // getRSAKeyFactory() declares no checked exceptions; its run-time failures propagate to the caller.
            publicKey = getRSAKeyFactory().generatePublic(publicKeySpec);

            TestUtilities.allowTestingOfSpecifiedThrowable(1, new InvalidKeySpecException());

        } catch (InvalidKeySpecException e) {
            // A key spec the RSA factory rejects is thrown as an exception rather than returned as
            // false, because no certificate could be checked against it.
            LoggingUtilities.logCatch(e, Level.FINE);
            String message = MESSAGES.getMessage("CA_PUBLIC_KEY_INVALID");
            //noinspection ThrowableInstanceNeverThrown
            FailedCertificateVerificationException e2 = new FailedCertificateVerificationException(message, e);
            LoggingUtilities.logThrow(e2, Level.FINE);
            throw e2;
        }

        try {
            // This checks only that the certificate's signature was made with the private key
            // matching publicKey. Validity dates are not examined here. A mismatch throws
            // SignatureException, which is returned as false; every other failure below is thrown.
            certificate.verify(publicKey);

            TestUtilities.allowTestingOfSpecifiedThrowable(2, new CertificateException());
            TestUtilities.allowTestingOfSpecifiedThrowable(3, new InvalidKeyException());
            TestUtilities.allowTestingOfSpecifiedThrowable(4, new NoSuchAlgorithmException());
            TestUtilities.allowTestingOfSpecifiedThrowable(5, new NoSuchProviderException());

        } catch (SignatureException e) {
            // Verification failed.
            return false;
        } catch (CertificateException | InvalidKeyException | NoSuchAlgorithmException
                | NoSuchProviderException e) {
            // NoSuchAlgorithmException covers a certificate signed with an algorithm the platform
            // does not provide. That is reported as an error, not as false.
            LoggingUtilities.logCatch(e, Level.FINE);
            String message = MESSAGES.getMessage("CERT_VERIFY_FAILURE");
            //noinspection ThrowableInstanceNeverThrown
            FailedCertificateVerificationException e2 = new FailedCertificateVerificationException(message, e);
            LoggingUtilities.logThrow(e2, Level.FINE);
            throw e2;
        }

        // This is reached only when verify returned normally.
        return true;
    }

    /**
     * Obtains the {@code X.509} {@link CertificateFactory}, and sets {@link #certificateFactory}
     * reference for future retrievals. If {@link #certificateFactory} is already set, it is simply returned.
     *
     * @return {@code X.509} {@link CertificateFactory}.
     *
     * @throws CertificateException if the {@code X.509} {@link CertificateFactory} could not be obtained.
     */
    static synchronized CertificateFactory getCertificateFactory() throws CertificateException {

        // The factory is created on first use and reused afterwards. The class-level lock stops
        // two threads from both creating it. If getInstance throws, the field stays null and the
        // next call tries again.
        if (certificateFactory == null) {
            certificateFactory = CertificateFactory.getInstance("X.509");
        }

        return certificateFactory;
    }

    /**
     * Obtains the {@code RSA} {@link KeyFactory}.
     *
     * @return {@code RSA} {@link KeyFactory}.
     *
     * @throws RSAKeyFactoryNotSupportedException if {@code RSA} {@link KeyFactory} is not available.
     */
    static synchronized KeyFactory getRSAKeyFactory() {

        KeyFactory keyFactory;
        try {
            // Unlike the certificate factory, a new KeyFactory is obtained on every call.
            keyFactory = KeyFactory.getInstance("RSA");

            TestUtilities.allowTestingOfSpecifiedThrowable(0, new NoSuchAlgorithmException());

        } catch (NoSuchAlgorithmException e) {
            // The checked NoSuchAlgorithmException becomes the unchecked
            // RSAKeyFactoryNotSupportedException, so this method and isSignedByOpenBrace declare
            // no checked exception for it.
            LoggingUtilities.logCatch(e, Level.FINE);
            String message = MESSAGES.getMessage("NO_RSA_KEY_FACTORY");
            //noinspection ThrowableInstanceNeverThrown
            RSAKeyFactoryNotSupportedException e2 = new RSAKeyFactoryNotSupportedException(message, e);
            LoggingUtilities.logThrow(e2, Level.FINE);
            throw e2;
        }

        return keyFactory;
    }

    /**
     * Destroys the contents of a given object, if it is not {@code null}.
     *
     * @param destroyableObject any object implementing {@link Destroyable}.
     *                          For example, a {@link KeyStore.PasswordProtection}
     *                          instance.
     *
     * @throws FailedDestroyException if the object could not be destroyed, which might indicate that there is
     *                                sensitive data remaining in memory.
     *
     * @see Destroyable Destroyable
     */
    public static void destroy(Destroyable destroyableObject) {

        // Null is a no-op, so callers can pass a reference that may never have been set.
        if (destroyableObject != null) {
            try {
                // Destroyable's default destroy throws DestroyFailedException, so an
                // implementation that does not override it always ends up in the catch.
                destroyableObject.destroy();
            } catch (DestroyFailedException e) {
                // This method declares no checked exceptions, so the failure is rethrown as
                // FailedDestroyException and callers need not handle DestroyFailedException.
                throw new FailedDestroyException(e);
            }
        }
    }
}
