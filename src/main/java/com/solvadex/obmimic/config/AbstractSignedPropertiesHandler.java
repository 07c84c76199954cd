package com.solvadex.obmimic.config;

import com.solvadex.obcommon.annotation.Obfuscatable;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.io.IOUtilities;
import com.solvadex.obcommon.io.ReadableResource;
import com.solvadex.obcommon.io.ResourceNotFoundException;
import com.solvadex.obcommon.io.SystemReadableResource;
import com.solvadex.obcommon.security.PropertiesSigner;
import com.solvadex.obcommon.security.SecurityUtilities;
import com.solvadex.obcommon.security.SigningException;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.logging.Level;

import javax.security.auth.x500.X500Principal;

/**
 * Abstract base class for classes that are internal to obmimic and which
 * securely load, validate and provide access to signed property files.
 * 
 */
abstract class AbstractSignedPropertiesHandler extends AbstractPropertiesHandler {
    /**
     * The internationalized messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES = ResourceBundleMessagesWrapper.getDefaultInstanceForClass(AbstractSignedPropertiesHandler.class);

    /**
     * The name of the resource that contains the certificate whose public key
     * we use to verify the signature on the signed properties files.
     */
    private static final String CERTIFICATE_RESOURCE_NAME = AbstractSignedPropertiesHandler.class.getPackage().getName().replace('.', '/') + "/ObMimicCodeSigning.crt";

    /**
     * The expected Common Name (CN) that we require in the certificate.
     */
    private static final String CERTIFICATE_COMMON_NAME = "ObMimic Code Signer";

    /**
     * The expected subject name that we require in the certificate, made up of
     * the Common Name (CN), Organizational Unit (OU), Organization (O),
     * Locality (L), State or Province (ST) and Country (C).
     */
    private static final X500Principal CERTIFICATE_SUBJECT_PRINCIPAL = new X500Principal("cn=ObMimic Code Signer, ou=IT, o=Sample Vendor Limited, "
            + "l=Sampletown, s=England, c=GB");

    /**
     * Constructs an AbstractSignedPropertiesHandler with the given
     * <code>fileCaption</code>.
     * 
     * This protected constructor is only intended to be called by subclasses.
     * 
     * @param fileCaption
     *            the caption for the property file being handled, such as
     *            "obmimic_api.properties"; must not be null or empty or
     *            whitespace-only .
     */
    AbstractSignedPropertiesHandler(final String fileCaption) {
        // Call up to superclass constructor.
        super(fileCaption);
    }

    /**
     * Securely loads and validates the property file.
     */
    @Override
    final synchronized void load() {
        // Overridden only to make load final. The shared loading flow cannot be changed by
        // subclasses, so signature checking always runs through validateProperties.
        super.load();
    }

    /**
     * Validates the given <code>newProperties</code> that have just been read
     * from the file and the validation passes if all of the given properties
     * are valid and correct and if the digital signature on the properties
     * file is correct.
     */
    @Override
    @Obfuscatable
    final void validateProperties(final Properties newProperties) {
        /*
         * Do any superclass validation.
         */
        super.validateProperties(newProperties);
        /*
         * Verify the digital signature of the properties file.
         */
        final X509Certificate certificate = getCertificate(new SystemReadableResource(CERTIFICATE_RESOURCE_NAME));
        // The signer is built from the full property set, which still contains the signature
        // property at this point. additionalLoadProcessing removes it only after validation has
        // finished.
        final PropertiesSigner propertiesSigner = new PropertiesSigner(newProperties);
        try {
            // A null result means that no signature verifies against this public key. That case is
            // reported separately from the verify call itself failing with SigningException.
            if (propertiesSigner.verify(certificate.getPublicKey()) == null) {
                /*
                 * There is no correct digital signature for these properties
                 * for this certificate's public key. Throw
                 * InvalidConfigurationException.
                 */
                final String message = MESSAGES.getMessage("SIGNED_PROPERTIES_WITH_INCORRECT_SIGNATURE", super.getFileCaption());
                final InvalidConfigurationException e = new InvalidConfigurationException(message);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
        } catch (final SigningException e) {
            // The verification process itself failed.
            final String message = MESSAGES.getMessage("SIGNED_PROPERTIES_VERIFICATION_FAILED", super.getFileCaption());
            final InvalidConfigurationException e2 = new InvalidConfigurationException(message, e);
            LoggingUtilities.logThrow(e2, Level.FINE);
            throw e2;
        }
        /*
         * Do our additional validation.
         */
        validateSubclassProperties(newProperties);
    }

    /**
     * Validates the given <code>newProperties</code>, in addition to the
     * validation performed by
     * {@link #validateProperties(java.util.Properties)} for obmimic signed
     * property files.
     * <p>
     * If the given <code>newProperties</code> are all valid then this method
     * returns normally. If any of the given <code>newProperties</code> are not
     * valid then this method throws an {@link InvalidConfigurationException}.
     * </p>
     * 
     * @param newProperties
     *            the newly-loaded Properties object to validate; must not be
     *            null.
     * 
     * @throws InvalidConfigurationException
     *             if the given <code>newProperties</code> fail validation.
     */
    abstract void validateSubclassProperties(final Properties newProperties);

    /**
     * Extracts and returns the X509 public key certificate from the given
     * <code>certificateResource</code>.
     * 
     * @param certificateResource
     *            the resource containing the certificate; must not be null.
     * 
     * @return the X509 public key certificate from the given
     *         <code>certificateResource</code>.
     * 
     * @throws InvalidConfigurationException
     *             if the certificate from the given
     *             <code>certificateResource</code> is not found, is not an
     *             X509 certificate, has not been validly signed by the
     *             expected signer or is incorrect in some other way.
     * 
     * @throws NullArgumentException
     *             if <code>certificateResource</code> is null.
     */
    @Obfuscatable
    final X509Certificate getCertificate(final ReadableResource certificateResource) {
        // Basic checks.
        if (certificateResource == null) {
            final NullArgumentException e = new NullArgumentException("certificateResource");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Get the certificate.
        /*
         * Get an InputStream on the certificate resource.
         */
        InputStream stream = null;
        try {
            // The stream is closed in the parsing step's finally block, so it is closed whether or
            // not parsing succeeds.
            stream = certificateResource.getInputStream(true);
        } catch (final ResourceNotFoundException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            final String message = MESSAGES.getMessage("CERTIFICATE_NOT_FOUND", super.getFileCaption());
            final InvalidConfigurationException e2 = new InvalidConfigurationException(message, e);
            LoggingUtilities.logThrow(e2, Level.FINE);
            throw e2;
        }
        /*
         * Parse the certificate from the stream.
         */
        X509Certificate certificate;
        try {
            // The expected common name is passed to the parser along with the stream.
            certificate = SecurityUtilities.getX509CertificateFromStream(CERTIFICATE_COMMON_NAME, stream);
        } catch (final CertificateException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            final String message = MESSAGES.getMessage("CERTIFICATE_INVALID", super.getFileCaption());
            final InvalidConfigurationException e2 = new InvalidConfigurationException(message, e);
            LoggingUtilities.logThrow(e2, Level.FINE);
            throw e2;
        } finally {
            /*
             * Close the stream.
             */
            IOUtilities.close(stream);
        }
        /*
         * Verify that the certificate has been signed by the expected signer.
         */
        if (!SecurityUtilities.isSignedByOpenBrace(certificate)) {
            // Checked after parsing and before the subject comparison. A certificate with the
            // right subject still fails if this check does not pass.
            final String message = MESSAGES.getMessage("CERTIFICATE_NOT_SIGNED", super.getFileCaption());
            final InvalidConfigurationException e = new InvalidConfigurationException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        /*
         * Verify that the certificate has the correct subject name, and if so
         * return it.
         */
        final String requiredName = CERTIFICATE_SUBJECT_PRINCIPAL.getName();
        // Both names come from X500Principal.getName(), so they are in the same RFC 2253 form and
        // can be compared as plain strings.
        final String actualName = certificate.getSubjectX500Principal().getName();
        String message = actualName;
        if (ObMimic.z == 0) {
            if (actualName.equals(requiredName)) {
                return certificate;
            }
            message = MESSAGES.getMessage("CERTIFICATE_INCORRECT", super.getFileCaption());
        }
        final InvalidConfigurationException e = new InvalidConfigurationException(message);
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }

    /**
     * Executes any additional processing required in the context of the
     * {@link #load()} method.
     * <p>
     * The {@link #load()} method handles the loading and validating of the
     * properties. This method removes the digital signature property from the
     * given <code>newProperties</code>.
     * </p>
     * <p>
     * The {@link #load()} method will only call this method with a non-null
     * <code>newProperties</code> parameter. However since this is a
     * package-protected method, the property-handling code might also call it
     * directly, so the <code>newProperties</code> parameter here is also
     * defensively protected against null.
     * </p>
     * <p>
     * The <i>com.solvadex.obcommon.security.digitalsignature</i> property is
     * always removed, as it is not part of the licensed API properties.
     * </p>
     * 
     * @param newProperties
     *            the newly-loaded Properties object to process; must not be
     *            null.
     * 
     * @throws InvalidConfigurationException
     *             (implementations only) if the given <code>newProperties</code>
     *             can not be used to load configuration data correctly.
     * 
     * @throws NullArgumentException
     *             if <code>newProperties</code> is null.
     */
    @Obfuscatable
    @Override
    void additionalLoadProcessing(final Properties newProperties) {
        // The whole body, including the null check, runs only under this condition.
        if (ObMimic.z == 0) {
            // Basic checks.
            if (newProperties == null) {
                final NullArgumentException e = new NullArgumentException("newProperties");
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
            // There is no additional processing required. Just remove the
            // digital signature property, as it is not one of the API's
            // licensed properties.
            newProperties.remove("com.solvadex.obcommon.security.digitalsignature");
        }
    }

    /**
     * Obtains the value of a given <code>propertyName</code> in the properties
     * file.
     * <p>
     * If the file has been loaded and the <code>propertyName</code> refers to
     * one of the keys used in the properties file then this method returns its
     * value. The returned value will be trimmed of any leading or trailing
     * whitespace (space, tab, line) before being returned.
     * </p>
     * <p>
     * If the file has not yet been loaded, has already been unloaded or is not
     * loaded currently, and/or the <code>propertyName</code> does not refer to
     * one of the keys used in the properties file, then this method returns
     * null.
     * </p>
     * <p>
     * The <i>com.solvadex.obcommon.security.digitalsignature</i> property is
     * always ignored, as it is not a licensed API property.
     * </p>
     * 
     * @param propertyName
     *            the name of the property whose value is to be returned.
     * 
     * @return the value of the given <code>propertyName</code> (trimmed of
     *         whitespace), or null if the file is not currently loaded or the
     *         <code>propertyName</code> refers to no property, or
     *         <code>propertyName</code> is the
     *         <i>com.solvadex.obcommon.security.digitalsignature</i> property.
     * 
     * @throws NullArgumentException
     *             if <code>propertyName</code> is null.
     * 
     * @throws EmptyStringArgumentException
     *             if <code>propertyName</code> is empty or whitespace-only.
     * 
     * @see AbstractPropertiesHandler#getProperty(java.lang.String)
     */
    @Override
    final synchronized String getProperty(final String propertyName) {
        // Overridden only to make the method final.
        return super.getProperty(propertyName);
    }
}
