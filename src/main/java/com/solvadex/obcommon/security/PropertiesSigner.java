package com.solvadex.obcommon.security;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.StringUtilities;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Sign and verify the digital signature of a {@code Properties} object.
 * <p>
 * This class facilitates the application of a digital signature to a {@code Properties} object before it is written to
 * an output stream, and the verification of the digital signature of a {@code Properties} object after it has been read
 * from an input stream.
 * <p>
 * It uses the {@code DigitalSignature} class and the Java security API to generate a digital signature for a {@code
 * Properties} object, and to verify the digital signature of a {@code Properties} object. Each property in a {@code
 * Properties} object is treated as a string in order to perform these operations.
 * <p>
 * More specifically, the {@link #sign(PrivateKey)} method applies a digital signature to a {@code Properties} object.
 * Typically, the calling application would then obtain the {@code Properties} object whose digital signature it has
 * applied (via {@link #getProperties()}), and pass the resulting {@code Properties} object to the appropriate {@code
 * store} or {@code storeToXML} method (of the underlying {@code Properties} object's class) to write it to an output
 * stream.
 * <p>
 * By contrast, the {@link #verify(PublicKey)} method verifies the digital signature of a {@code Properties} object that
 * has been applied by an instance of this class, refer to {@link VerificationToken} below. If the {@code Properties}
 * object has been read from an input stream, then the calling application would do so using the appropriate {@code
 * load} or {@code loadFromXML} method (on the {@code Properties} object's class) before then creating an instance of
 * this class and using it (as described above) to verify the digital signature of the {@code Properties} object.
 * <p>
 * The {@code Properties} object is signed (or verified) by passing each of its property values, in name sequence, to a
 * {@code Signature} instance, each preceded by the corresponding property name.
 * <p>
 * For example, if a {@code Properties} object contains the properties "a=1", "b=2", "c=3", then its digital signature
 * is calculated (or verified) like so:
 * <pre>Signature signature = (from the passed argument);
signature.update("a".getBytes(encoding_charset_name));
signature.update("1".getBytes(encoding_charset_name));
signature.update("b".getBytes(encoding_charset_name));
signature.update("2".getBytes(encoding_charset_name));
signature.update("c".getBytes(encoding_charset_name));
signature.update("3".getBytes(encoding_charset_name));
signature.{@link Signature#sign()};
//or:
signature.{@link Signature#verify(byte[]) verify};</pre>
 * Notice that the digital signature property ({@link #SIGNATURE_PROPERTY_NAME}) is excluded from the
 * above.
 * <p>
 * {@code Properties} objects without any properties can still be signed (and verified).
 * <p>
 * In order to perform digital signature and verification operations, a useable {@code Signature} instance must be
 * possible to create using the configured algorithm name ({@link #DEFAULT_DIGEST_ALGORITHM_NAME} by default - refer to
 * {@link #setDigestAlgorithmName(String)}), and the configured character-encoding charset name ({@link
 * #DEFAULT_CHARSET_NAME} by default - refer to {@link #setEncodingCharsetName(String)}) must have its specified
 * encoding supported by the Java Virtual Machine.
 * <p>
 * If the creation of such a {@code Signature} instance is not possible, or if the use of that {@code Signature}
 * instance in the signing (via {@link #sign(PrivateKey)}) or verification (via {@link #verify(PublicKey)}) process
 * fails (throws a {@link java.security.GeneralSecurityException GeneralSecurityException} or an
 * {@link java.io.UnsupportedEncodingException UnsupportedEncodingException}), then a {@link SigningException} is thrown
 * (with the {@link SigningException#getCause() cause} being the failure exception). Other run-time exceptions can be
 * thrown by individual {@code Signature} implementations.
 * <p>
 * This class is thread-safe.
 */
public final class PropertiesSigner {

    /**
     * The name of the property in a {@code Properties} object that records the digital signature (pre-encoded using
     * {@link DigitalSignature#getSignatureAsDisplayableHexString()}). This property is accessed by the {@link
     * #verify(PublicKey)} method, and is omitted from the digital signature generation or verification process (refer
     * to the class documentation above for examples). Any existing value of this property is replaced by the
     * {@link #sign(PrivateKey)} method.
     * <p>
     * The exact value of this constant is:
     * <pre>com.solvadex.obcommon.security.digitalsignature</pre>
     */
    public static final String SIGNATURE_PROPERTY_NAME =
            "com.solvadex.obcommon.security.digitalsignature";

    /**
     * The default digest algorithm name that is used by {@code PropertiesSigner} objects (that have not had a different
     * digest algorithm name configured).
     * <p>
     * The exact value of this constant is:
     * <pre>SHA256WITHRSA</pre>
     */
    public static final String DEFAULT_DIGEST_ALGORITHM_NAME = "SHA256WITHRSA";

    /**
     * The default character-encoding charset name that is used by {@code PropertiesSigner} objects (that have not had a
     * different character-encoding charset name configured).
     * <p>
     * The exact value of this constant is:
     * <pre>ISO-8859-1</pre>
     */
    public static final String DEFAULT_CHARSET_NAME = "ISO-8859-1";

    /**
     * The global resource bundle messages wrapper object corresponding to the current class.
     *
     * @see ResourceBundleMessagesWrapper
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(PropertiesSigner.class);

    /**
     * A {@code Properties} object that this class was constructed with.
     */
    private final Properties properties;

    /**
     * The configured digest algorithm name (or the default - {@link #DEFAULT_DIGEST_ALGORITHM_NAME} ).
     */
    private String digestAlgorithmName = DEFAULT_DIGEST_ALGORITHM_NAME;

    /**
     * The configured character-encoding charset name (or the default - {@link #DEFAULT_CHARSET_NAME} ).
     */
    private String encodingCharsetName = DEFAULT_CHARSET_NAME;

    /**
     * The constructor.
     * <p>
     * This constructor simply stores a reference to the specified {@code Properties} object, so that any changes made to
     * it (e.g. by {@link #sign(PrivateKey)}) will be apparent when the same object is subsequently obtained
     * from this instance (via {@link #getProperties()}).
     *
     * @param properties a {@code Properties} object.
     *
     * @throws NullArgumentException if {@code properties} is {@code null}.
     */
    public PropertiesSigner(Properties properties) {
        // Rejected before anything is stored, so sign, verify and getProperties can rely on the
        // field, and on the monitor they lock, never being null.
        if (properties == null) {
            @SuppressWarnings("ThrowableInstanceNeverThrown")
            NullArgumentException e = new NullArgumentException("properties");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Only the reference is kept. The signer reads and changes the caller's own object, so
        // changes made elsewhere between sign and verify are part of what gets checked.
        this.properties = properties;
    }

    /**
     * Returns the {@code Properties} object that was passed to the constructor (of this instance).
     *
     * @return a reference to the {@code Properties} object.
     */
    public Properties getProperties() {
        // This is the same object the constructor received, so the signature property written by
        // sign is visible through it without any further step.
        return properties;
    }

    /**
     * Configures a new digest algorithm name.
     * <p>
     * This method configures the digest algorithm name (or a default - {@link #DEFAULT_DIGEST_ALGORITHM_NAME} ) that
     * is used by this object when it creates a {@code Signature} object when performing the signing or verification of
     * a {@code Properties} object. A different algorithm could be chosen to, for example, support a different key
     * algorithm associated with the key that will be passed to the {@link #sign(PrivateKey)} and {@link
     * #verify(PublicKey)} methods. The caller is responsible for ensuring that the key algorithm is compatible with the
     * new digest algorithm name.
     * <p>
     * This method is thread-safe (such that the setting of the digest algorithm name will be atomic with respect to
     * other threads calling the same method, and calls to {@link #sign(PrivateKey)} or {@link #verify(PublicKey)}).
     *
     * @param newDigestAlgorithmName a new digest algorithm name that will be used by calls to {@link #sign(PrivateKey)}
     *            or {@link #verify(PublicKey)}.
     *
     * @throws NullArgumentException if {@code newDigestAlgorithmName} is {@code null}.
     * @throws EmptyStringArgumentException if {@code newDigestAlgorithmName} is empty or contains only whitespace.
     */
    public synchronized void setDigestAlgorithmName(String newDigestAlgorithmName) {
        // Null is tested before the blank check so that it is always reported as
        // NullArgumentException and never reaches isEmptyOrBlank.
        if (newDigestAlgorithmName == null) {
            @SuppressWarnings("ThrowableInstanceNeverThrown")
            NullArgumentException e = new NullArgumentException("newDigestAlgorithmName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(newDigestAlgorithmName)) {
            @SuppressWarnings("ThrowableInstanceNeverThrown")
            EmptyStringArgumentException e = new EmptyStringArgumentException("newDigestAlgorithmName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // The name is not checked against the installed providers here. An unknown name only
        // surfaces at the next sign or verify, as a SigningException whose cause is the
        // NoSuchAlgorithmException from Signature.getInstance.
        digestAlgorithmName = newDigestAlgorithmName;
    }

    /**
     * Returns the digest algorithm name.
     * <p>
     * This method returns the digest algorithm name (or a default - {@link #DEFAULT_DIGEST_ALGORITHM_NAME} ) that is
     * used by this object when it creates a {@code Signature} object when performing the signing or verification of a
     * {@code Properties} object.
     * <p>
     * This method is thread-safe (such that the retrieval will be atomic with respect to other threads calling the same
     * method).
     *
     * @return the digest algorithm name that is used when signing {@code Properties} objects.
     */
    public synchronized String getDigestAlgorithmName() {
        // The getter is synchronized like the setter, so a thread always sees the latest value set
        // by another thread; the field is not volatile.
        return digestAlgorithmName;
    }

    /**
     * Configures a new character-encoding charset name.
     * <p>
     * This method configures the character-encoding charset name (or a default - {@link #DEFAULT_CHARSET_NAME} ) that
     * is used to encode property names and values into bytes during the digital signature or verification operations
     * (performed by the {@link #sign(PrivateKey)} and {@link #verify(PublicKey)} methods respectively). The same
     * charset name must be used for signing and for verifying a given {@code Properties} object. The name must be one
     * that is accepted by {@link String#getBytes(String)}, e.g. {@code "ISO-8859-1"} or {@code "UTF-8"}.
     * <p>
     * This method is thread-safe (such that the setting of the character-encoding charset name will be atomic with
     * respect to other threads calling the same method, and calls to {@link #sign(PrivateKey)} or {@link
     * #verify(PublicKey)}).
     *
     * @param newEncodingCharsetName a new character-encoding charset name that will be
     *            used by calls to {@link #sign(PrivateKey)} or {@link #verify(PublicKey)}.
     *
     * @throws NullArgumentException if {@code newEncodingCharsetName} is {@code null}.
     * @throws EmptyStringArgumentException if {@code newEncodingCharsetName} is empty or contains only whitespace.
     */
    public synchronized void setEncodingCharsetName(String newEncodingCharsetName) {
        if (newEncodingCharsetName == null) {
            @SuppressWarnings("ThrowableInstanceNeverThrown")
            NullArgumentException e = new NullArgumentException("newEncodingCharsetName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(newEncodingCharsetName)) {
            @SuppressWarnings("ThrowableInstanceNeverThrown")
            EmptyStringArgumentException e = new EmptyStringArgumentException("newEncodingCharsetName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // The name is not checked for support here. An unsupported name only surfaces when
        // String.getBytes runs during sign or verify, as a SigningException wrapping the
        // UnsupportedEncodingException. Signer and verifier must use the same charset, because any
        // non-ASCII character encodes to different bytes under, for example, ISO-8859-1 and UTF-8.
        encodingCharsetName = newEncodingCharsetName;
    }

    /**
     * Returns the character-encoding charset name.
     * <p>
     * This method returns the character-encoding charset name (or a default - {@link #DEFAULT_CHARSET_NAME} ) that is
     * used by this object during the digital signature or verification operations (performed by the {@link
     * #sign(PrivateKey)} and {@link #verify(PublicKey)} methods respectively).
     * <p>
     * This method is thread-safe (such that the retrieval will be atomic with respect to other threads calling the same
     * method).
     *
     * @return the character-encoding charset name that is used when signing or verifying {@code Properties} objects.
     */
    public synchronized String getEncodingCharsetName() {
        // Synchronized for the same visibility reason as getDigestAlgorithmName.
        return encodingCharsetName;
    }

    /**
     * Signs a {@code Properties} object by adding a digital signature property ({@link #SIGNATURE_PROPERTY_NAME}) to
     * it.
     * <p>
     * This method uses the given private key to apply a digital signature to the {@code Properties} object that this
     * instance was constructed with (obtained via {@link #getProperties()}), i.e. add a {@code
     * com.solvadex.obcommon.security.digitalsignature} property to it. It does so by:
     * <ol>
     *   <li>Removing any existing {@code com.solvadex.obcommon.security.digitalsignature} property,</li>
     *   <li>Passing each of the remaining property names and values (if any), in name order, into a digest
     *       {@code Signature} instance (refer to the class documentation for details),</li>
     *   <li>Obtaining the digital signature of the {@code Signature} instance,</li>
     *   <li>Encoding it using {@link DigitalSignature#getSignatureAsDisplayableHexString()}, and</li>
     *   <li>Adding the resulting pre-encoded value to the {@code Properties} object as the
     *       {@code com.solvadex.obcommon.security.digitalsignature} property.</li>
     * </ol>
     * The digital signature can subsequently be verified using the {@link #verify(PublicKey)} method which will access
     * the pre-encoded signature property (as described above).
     * <p>
     * The {@link #getDigestAlgorithmName() digest algorithm name} and {@link #getEncodingCharsetName() character-
     * encoding charset name} can be customised using the {@link #setDigestAlgorithmName(String)} and {@link
     * #setEncodingCharsetName(String)} methods, if necessary.
     * <p>
     * When signing is successful, the caller can retrieve the newly signed {@code Properties} object via {@link
     * #getProperties()}, and then pass it to the appropriate method ({@code store} or {@code storeToXML}) to commit the
     * {@code Properties} object (including the new digital signature property) to an output stream.
     * <p>
     * This method is thread-safe (such that the signature operation will be atomic with respect to other threads
     * calling the same method, or {@link #verify(PublicKey)}).
     *
     * @param key a private key (of the appropriate type for the chosen
     *            {@link #setDigestAlgorithmName(String) digest algorithm name}) for calculating the signature.
     *
     * @throws NullArgumentException if {@code key} is {@code null}.
     * @throws SigningException if {@code key} does not match the {@link #setDigestAlgorithmName(String) digest
     *             algorithm name}, or some other cryptographic error occurred. The {@link SigningException#getCause()
     *             cause} will be the underlying digital signature exception.
     */
    public synchronized void sign(PrivateKey key) throws SigningException {
        // The key is checked before the lock is taken and before the old signature is removed, so
        // a null key leaves the Properties object untouched.
        if (key == null) {
            @SuppressWarnings("ThrowableInstanceNeverThrown")
            NullArgumentException e = new NullArgumentException("key");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Holding the Properties monitor keeps the remove, the digest pass and the setProperty
        // together with respect to any other code that synchronizes on the same object. Locks are
        // always taken in the order this instance, then the Properties object.
        // applyPropertiesIntoSignature and the getters re-enter the first monitor, which Java
        // monitors allow.
        synchronized (properties) {

            // Remove any existing signature property.
            properties.remove(SIGNATURE_PROPERTY_NAME);

            // Calculate the signature...

            Exception exception = null;

            // The old signature was removed before this try. If any step below fails, the
            // Properties object is left with no signature property at all, not with the old one.
            try {
                // A fresh engine is created for each call, so no Signature state is carried
                // between calls. getDigestAlgorithmName re-enters this instance's monitor.
                Signature signatureEngine = Signature.getInstance(getDigestAlgorithmName());

                // initSign throws InvalidKeyException when the key does not fit the algorithm, for
                // example an EC key with SHA256WITHRSA. It is wrapped below as a SigningException.
                signatureEngine.initSign(key);

                // This must come after initSign, because update on an engine that has not been
                // initialised throws SignatureException.
                applyPropertiesIntoSignature(signatureEngine);

                // sign() returns raw bytes. They are held as a hex string via DigitalSignature
                // because a Properties value set with setProperty must be a String.
                DigitalSignature signature = new DigitalSignature(signatureEngine.sign());

                // Add the signature property (pre-encoded using
                // getSignatureAsDisplayableHexString()).
                properties.setProperty(SIGNATURE_PROPERTY_NAME,
                        signature.getSignatureAsDisplayableHexString());

            } catch (GeneralSecurityException | UnsupportedEncodingException e) {

                LoggingUtilities.logCatch(e, Level.FINE);

                // Only these checked exceptions are caught. Run-time exceptions from a provider
                // pass straight through, unwrapped and with the signature property already
                // removed.
                exception = e;
            }

            // The wrapping exception is thrown outside the try, so callers see a single
            // SigningException type with the original failure as its cause.
            if (exception != null) {

                String message = MESSAGES.getMessage("PROPERTIES_SIGNER_SIGN_FAILED");

                @SuppressWarnings("ThrowableInstanceNeverThrown")
                SigningException e = new SigningException(message, exception);

                LoggingUtilities.logThrow(e, Level.FINE);

                throw e;
            }

            TestUtilities.allowTestingOfExitDueToRuntimeException(0);
        }
    }

    /**
     * Verifies the digital signature of a {@code Properties} object that is {@link #sign(PrivateKey) signed} with this
     * class, and obtains a verification token.
     * <p>
     * This method uses the given public key to verify a pre-encoded digital signature that is assumed to be present in
     * the {@code Properties} object, i.e. as a {@code com.solvadex.obcommon.security.digitalsignature} property. It
     * does so by:
     * <ol>
     *   <li>Obtaining the pre-encoded signature property,
     *       {@code com.solvadex.obcommon.security.digitalsignature}, if any,</li>
     *   <li>Decoding it using {@link DigitalSignature#DigitalSignature(String)},</li>
     *   <li>Passing each of the non-signature property names and values (if any), in name order, into a digest
     *       {@code Signature} instance (refer to the class documentation for details),</li>
     *   <li>Verifying the resulting digital signature against the {@code Signature} instance, and</li>
     *   <li>If verification succeeds, returning a {@code VerificationToken}.</li>
     * </ol>
     * Verification of digital signatures could fail if the wrong key was used to sign the {@code Properties} object,
     * one of the other property values or names were erroneously changed (including the addition of another property or
     * the elimination of one), the signature property was erroneously changed or the encoding charset name, digest
     * algorithm name (or other {@code Signature} configuration properties) used for verification were not the
     * same as those used for the signing process (which can be eliminated as possible causes by comparing them).
     * <p>
     * The {@link #getDigestAlgorithmName() digest algorithm name} and {@link #getEncodingCharsetName() character-
     * encoding charset name} can be customised using the {@link #setDigestAlgorithmName(String)} and {@link
     * #setEncodingCharsetName(String)} methods, if necessary.
     * <p>
     * This method is thread-safe (such that the verification operation will be atomic with respect to other
     * threads calling the same method, or {@link #sign(PrivateKey)}).
     *
     * @param key a public key (of the appropriate type for the chosen
     *            {@link #setDigestAlgorithmName(String) digest algorithm name}) for verifying the signature.
     *
     * @return {@code null} if the {@code Properties} object does not have an associated {@link
     *         #SIGNATURE_PROPERTY_NAME digital signature property} or its digital signature does not verify, or a
     *         {@code VerificationToken} if the digital signature is successfully verified. A {@code null} should be
     *         treated as a verification failure.
     *
     * @throws NullArgumentException if {@code key} is {@code null}.
     * @throws SigningException if the {@code Properties} object has a signature property, but it is not a
     *             {@link DigitalSignature#isValidDisplayableHexString(String) valid signature string}.
     * @throws SigningException if {@code key} does not match the {@link #setDigestAlgorithmName(String) digest
     *             algorithm name}, or some other cryptographic error occurred. The {@link SigningException#getCause()
     *             cause} will be the underlying digital signature exception.
     */
    public synchronized VerificationToken verify(PublicKey key)
            throws SigningException {

        // As in sign, a null key is rejected before any lock is taken.
        if (key == null) {
            @SuppressWarnings("ThrowableInstanceNeverThrown")
            NullArgumentException e = new NullArgumentException("key");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // This stays null unless the engine reports a match. Null therefore means "not verified"
        // both for an unsigned object and for a signature that does not match.
        VerificationToken token = null;

        // Same lock order as sign. A concurrent sign cannot replace the signature property between
        // reading it here and digesting the other properties.
        synchronized (properties) {

            // Obtain the signature property (pre-encoded using
            // getSignatureAsDisplayableHexString()), if any.
            String signatureString = properties.getProperty(SIGNATURE_PROPERTY_NAME);

            // An unsigned object is not an error. It yields null, like a failed check, and no
            // Signature engine is created.
            if (signatureString == null) {

                // The properties object is not signed.
                return null;
            }

            // Decode the signature.
            if (DigitalSignature.isValidDisplayableHexString(signatureString) == false) {

                // A present but malformed value throws instead of returning null. Callers can
                // therefore tell a damaged value apart from a signature that does not match. The
                // message includes the offending value.
                String message = MESSAGES.getMessage(
                        "PROPERTIES_SIGNER_VERIFY_INVALID_VALUE", signatureString);

                @SuppressWarnings("ThrowableInstanceNeverThrown")
                SigningException e = new SigningException(message);

                LoggingUtilities.logThrow(e, Level.FINE);

                throw e;
            }

            // This is only reached with a string that has passed isValidDisplayableHexString.
            DigitalSignature signature = new DigitalSignature(signatureString);

            // Calculate and verify the signature...

            Exception exception = null;

            try {
                Signature signatureEngine = Signature.getInstance(getDigestAlgorithmName());

                // A key of the wrong type for the algorithm throws InvalidKeyException here, which
                // is reported as a SigningException, not as a null result.
                signatureEngine.initVerify(key);

                // The signature property itself is skipped while digesting, so its presence does
                // not change the bytes being checked. The byte sequence must be identical to the
                // one sign produced.
                applyPropertiesIntoSignature(signatureEngine);

                // verify throws SignatureException, rather than returning false, when the provider
                // judges the signature bytes improperly encoded. That case becomes a
                // SigningException, not null.
                if (signatureEngine.verify(signature.getSignatureAsByteArray())) {
                    // The token is an inner instance bound to this signer. Its package-private
                    // constructor keeps code outside this package from creating one without a
                    // successful check.
                    token = new VerificationToken();
                }

            } catch (GeneralSecurityException | UnsupportedEncodingException e) {

                LoggingUtilities.logCatch(e, Level.FINE);

                exception = e;
            }

            if (exception != null) {

                String message = MESSAGES.getMessage("PROPERTIES_SIGNER_VERIFY_FAILED");

                @SuppressWarnings("ThrowableInstanceNeverThrown")
                SigningException e = new SigningException(message, exception);

                LoggingUtilities.logThrow(e, Level.FINE);

                throw e;
            }

            TestUtilities.allowTestingOfExitDueToRuntimeException(0);
        }

        // Returned after both locks are released. The token holds nothing beyond a reference to
        // its issuer.
        return token;
    }

    /**
     * Passes each of the property values (if any), in name sequence, into a digest {@code Signature} instance,
     * each preceded by its corresponding property name.
     * <p>
     * Notice that the operations above will be performed on a {@code Signature} object that has already been
     * initialized by the caller for signing or verifying; operations like {@link Signature#initSign(PrivateKey)},
     * {@link Signature#sign()}, {@link Signature#initVerify(PublicKey)} and {@link Signature#verify(byte[])} are not
     * performed by this method.
     * <p>
     * For example, if the properties contain "a=1", "b=2", "c=3", then upon return from this method, the digest
     * {@code signature} will have had the following operations applied to it:
     * <pre>signature.update("a".getBytes(encoding_charset_name));
signature.update("1".getBytes(encoding_charset_name));
signature.update("b".getBytes(encoding_charset_name));
signature.update("2".getBytes(encoding_charset_name));
signature.update("c".getBytes(encoding_charset_name));
signature.update("3".getBytes(encoding_charset_name));</pre>
     * Notice that the digital signature property ({@link #SIGNATURE_PROPERTY_NAME}) is not applied (if the
     * {@code Properties} object has one).
     *
     * @param signature a {@code Signature} instance to apply the properties into.
     *
     * @throws NullArgumentException if {@code signature} is {@code null}.
     * @throws SignatureException if the digest {@code Signature} object that was passed to this method has not been
     *             {@link Signature#initSign(PrivateKey) initialized for signing} or
     *             {@link Signature#initVerify(PublicKey) initialized for verification}.
     * @throws UnsupportedEncodingException if the {@link #getEncodingCharsetName() character-encoding charset name}'s
     *             specified encoding is not supported.
     */
    synchronized void applyPropertiesIntoSignature(Signature signature)
            throws SignatureException, UnsupportedEncodingException {

        // Package-private, but still checked, so a null engine fails as NullArgumentException
        // before any property is read.
        if (signature == null) {
            @SuppressWarnings("ThrowableInstanceNeverThrown")
            NullArgumentException e = new NullArgumentException("signature");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Read once, so every name and value in this pass is encoded with the same charset. The
        // local variable shadows the field of the same name.
        String encodingCharsetName = getEncodingCharsetName();

        // Obtain the sorted property names (represented as strings).
        String[] propertyNames = properties.keySet().toArray(new String[properties.size()]);

        // Sorting makes the digest independent of the map's iteration order, which can differ
        // between objects holding the same entries. String order is by UTF-16 code unit, so upper
        // case sorts before lower case: names "b", "A", "a" are digested as "A", "a", "b". Any
        // change to this ordering makes every stored signature fail to verify. All keys must be
        // Strings, since toArray into a String[] throws ArrayStoreException for any other key
        // type.
        Arrays.sort(propertyNames);

        // For each property (in name sequence)...
        for (String propertyName : propertyNames) {

            // Skip the signature property, if it is present.
            if (propertyName.equals(SIGNATURE_PROPERTY_NAME))
                continue;

            // Only entries held directly are digested. keySet() excludes any defaults Properties,
            // so values that come only from defaults are neither signed nor checked.
            String propertyValue = properties.getProperty(propertyName);

            // Encode and apply them to the signature calculation object.
            byte[] propertyNameBytes = propertyName.getBytes(encodingCharsetName);
            // Both name and value are encoded with the one charset read above.
            byte[] propertyValueBytes = propertyValue.getBytes(encodingCharsetName);

            // The name goes in before its value, property by property, exactly as in the class
            // example. Sign and verify share this method so both produce the same sequence.
            signature.update(propertyNameBytes);
            signature.update(propertyValueBytes);
        }
    }

    /**
     * A token which can only be obtained with the successful verification of a {@code Properties} object.
     */
    @SuppressWarnings("PublicInnerClass")
    public final class VerificationToken {

        /**
         * Default constructor.
         */
        VerificationToken() {

        }

        /**
         * Returns a reference to the {@code PropertiesSigner} that created the token.
         *
         * @return a reference to the {@code PropertiesSigner} that generated the token.
         */
        @SuppressWarnings("ClassEscapesDefinedScope")
        public PropertiesSigner getIssuer() {
            // The qualified this refers to the signer whose verify call created the token.
            return PropertiesSigner.this;
        }
    }
}
