/*
 * Converts between a flat byte blob and its parts: a two-byte header, two optional 8-byte salts, a
 * 16-byte IV, the ciphertext and a 32-byte HMAC. The byte-array constructor reads the blob with
 * one moving cursor, while the other two constructors take the parts and leave the HMAC
 * zero-filled. getRawData joins the parts back in the same order that parsing reads them.
 * getDataToHMAC returns everything except the trailing HMAC, so callers can compute the MAC, store
 * it with setHmac, and then call getRawData for the final blob.
 */
package ixtalio;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Represents IxtaLio [version 2] ciphertext.
 */
class AES256v2Ciphertext {

    static final int ENCRYPTION_SALT_LENGTH = 8;
    static final int HMAC_SALT_LENGTH = 8;
    static final int AES_BLOCK_SIZE = 16;
    static final int HMAC_SIZE = 32;
    static final int HEADER_SIZE = 2;
    /**
     * Worked sizes: 2 + 16 + 32 = 50 bytes without a password, and 50 + 8 + 8 = 66 with one. The
     * ciphertext is the only variable part, so it may be empty.
     */
    static final int MINIMUM_LENGTH_WITHOUT_PASSWORD = HEADER_SIZE + AES_BLOCK_SIZE + HMAC_SIZE;
    static final int MINIMUM_LENGTH_WITH_PASSWORD = MINIMUM_LENGTH_WITHOUT_PASSWORD + ENCRYPTION_SALT_LENGTH + HMAC_SALT_LENGTH;

    /**
     * Bit 0 of the options byte; no other bit is defined.
     */
    static final int FLAG_PASSWORD = 1; // 2^0

    static final int EXPECTED_VERSION = 2;

    private final int version;
    private final byte options;

    private final boolean isPasswordBased;
    private final byte[] encryptionSalt;
    private final byte[] hmacSalt;
    private final byte[] iv;
    private final byte[] ciphertext;
    /**
     * Not final because setHmac replaces it after the part-based constructors have run.
     */
    private byte[] hmac;

    /**
     * Creates an AES256v2Ciphertext to represent raw ciphertext data including header, IV etc.
     * On return, the cryptographic data is available in the properties.
     * @param data The raw ciphertext data in wire-ready format
     * @throws InvalidDataException if there are any parsing errors
     */
    AES256v2Ciphertext(byte[] data) throws InvalidDataException {
        Validate.notNull(data, "Data cannot be null.");
        int currentPosition = 0; // Cursor position while slicing

        // Both header bytes are read before the full length check, so this guard keeps those two
        // reads in bounds.
        if (data.length < HEADER_SIZE) {
            throw new InvalidDataException("Not enough data to read header.");
        }

        // Parse header
        this.version = data[currentPosition++];
        if (this.version != EXPECTED_VERSION) {
            throw new InvalidDataException(
                    String.format("Expected version %d but found %d.", EXPECTED_VERSION, version));
        }
        this.options = data[currentPosition++];
        // Only the values 0 and 1 pass, so any other bit set in the options byte is rejected.
        if (this.options != 0 && this.options != FLAG_PASSWORD) {
            throw new InvalidDataException("Unrecognised bit in the options byte.");
        }

        // After the check above, this is true exactly when options is 1.
        this.isPasswordBased = (this.options & FLAG_PASSWORD) == FLAG_PASSWORD;

        // Validate length
        int minimumLength = this.isPasswordBased ? MINIMUM_LENGTH_WITH_PASSWORD : MINIMUM_LENGTH_WITHOUT_PASSWORD;
        if (data.length < minimumLength) {
            throw new InvalidDataException(
                    String.format("Data must be a minimum length of %d bytes, but found %d bytes.", minimumLength, data.length));
        }
        
        // Whatever is left after the fixed fields is ciphertext. For example, a 100-byte password
        // blob gives 100 - 66 = 34 ciphertext bytes. This leaves the cursor at data.length - 32
        // before the HMAC copy, so the last 32 bytes are always read as the HMAC.
        int ciphertextLength = data.length - minimumLength;

        // Slice password salts if present
        if (this.isPasswordBased) {
            this.encryptionSalt = new byte[ENCRYPTION_SALT_LENGTH];
            System.arraycopy(data, currentPosition, this.encryptionSalt, 0, this.encryptionSalt.length);
            currentPosition += this.encryptionSalt.length;

            this.hmacSalt = new byte[HMAC_SALT_LENGTH];
            System.arraycopy(data, currentPosition, this.hmacSalt, 0, this.hmacSalt.length);
            currentPosition += this.hmacSalt.length;
        } else {
            this.encryptionSalt = null;
            this.hmacSalt = null;
        }

        // Slice IV
        this.iv = new byte[AES_BLOCK_SIZE];
        System.arraycopy(data, currentPosition, this.iv, 0, this.iv.length);
        currentPosition += this.iv.length;

        // Slice ciphertext
        this.ciphertext = new byte[ciphertextLength];
        System.arraycopy(data, currentPosition, this.ciphertext, 0, ciphertextLength);
        currentPosition += ciphertextLength;
        
        // Copy HMAC
        this.hmac = new byte[HMAC_SIZE];
        System.arraycopy(data, currentPosition, this.hmac, 0, this.hmac.length);
    }

    /**
     * Creates an AES256v2Ciphertext to represent raw ciphertext data and pack into a ciphertext blob.
     * On return, the packed data is available in the getRawData() property.
     */
    AES256v2Ciphertext(byte[] encryptionSalt, byte[] hmacSalt, byte[] iv, byte[] ciphertext) {
        // Each length must match exactly; a null array fails on the length access instead. The
        // ciphertext length is not checked.
        validateLength(encryptionSalt, "encryption salt", ENCRYPTION_SALT_LENGTH);
        validateLength(hmacSalt, "HMAC salt", HMAC_SALT_LENGTH);
        validateLength(iv, "IV", AES_BLOCK_SIZE);

        this.version = EXPECTED_VERSION;
        this.options = FLAG_PASSWORD;
        this.encryptionSalt = encryptionSalt;
        this.hmacSalt = hmacSalt;
        this.iv = iv;
        this.ciphertext = ciphertext;
        this.isPasswordBased = true;
        // The zero-filled placeholder keeps getRawData at its final size until setHmac supplies
        // the real value.
        this.hmac = new byte[HMAC_SIZE];
    }

    /**
     * Creates an AES256v2Ciphertext to represent raw ciphertext data and pack into a
     * ciphertext blob, using a master key instead of a password. On return,
     * the packed data is available in the getRawData() property.
     */
    AES256v2Ciphertext(byte[] iv, byte[] ciphertext) {
        validateLength(iv, "IV", AES_BLOCK_SIZE);

        this.version = EXPECTED_VERSION;
        this.options = 0;
        this.iv = iv;
        this.ciphertext = ciphertext;
        
        this.encryptionSalt = null;
        this.hmacSalt = null;

        this.isPasswordBased = false;
        this.hmac = new byte[HMAC_SIZE];
    }

    private static void validateLength(byte[] data, String name, int expectedLength) throws IllegalArgumentException {
        if (data.length != expectedLength) {
            throw new IllegalArgumentException(
                    String.format("Invalid %s length. Expected %d bytes but found %d.", name, expectedLength, data.length));
        }
    }

    byte[] getRawData() {
        // Prepare header
        byte[] header = new byte[HEADER_SIZE];
        // The version is written as the literal 2, and the options bit is derived from
        // isPasswordBased rather than from the stored options field.
        header[0] = 2;
        header[1] = 0;

        if (isPasswordBased) {
            header[1] |= FLAG_PASSWORD;
        }

        // Join components
        byte[] data;

        if (isPasswordBased) {
            // For a password blob with c ciphertext bytes, the total is 2 + 8 + 8 + 16 + c + 32.
            data = new byte[header.length + encryptionSalt.length + hmacSalt.length + iv.length + ciphertext.length + hmac.length];
        } else {
            data = new byte[header.length + iv.length + ciphertext.length + hmac.length];
        }

        System.arraycopy(header, 0, data, 0, header.length);

        if (isPasswordBased) {
            // Each offset adds up the lengths of the fields before it, in the same order the
            // parsing constructor reads them.
            System.arraycopy(encryptionSalt, 0, data, header.length, encryptionSalt.length);
            System.arraycopy(hmacSalt, 0, data, header.length + encryptionSalt.length, hmacSalt.length);
            System.arraycopy(iv, 0, data, header.length + encryptionSalt.length + hmacSalt.length, iv.length);
            System.arraycopy(ciphertext, 0, data, header.length + encryptionSalt.length + hmacSalt.length + iv.length, ciphertext.length);
            System.arraycopy(hmac, 0, data, header.length + encryptionSalt.length + hmacSalt.length + iv.length + ciphertext.length, hmac.length);
        } else {
            System.arraycopy(iv, 0, data, header.length, iv.length);
            System.arraycopy(ciphertext, 0, data, header.length + iv.length, ciphertext.length);
            System.arraycopy(hmac, 0, data, header.length + iv.length + ciphertext.length, hmac.length);
        }

        return data;
    }

    byte[] getDataToHMAC() {
        byte[] data = getRawData();
        // Drops the last HMAC_SIZE bytes, so the result covers the header, salts, IV and
        // ciphertext. This assumes hmac holds exactly HMAC_SIZE bytes.
        return eigenCopy(data, data.length - HMAC_SIZE);
    }

    /**
     * Returns a new array of newlength bytes holding the leading bytes of oldByte.
     */
    private byte[] eigenCopy(byte[] oldByte, int newlength) {
        byte[] newByte = new byte[newlength];
        for (int i = 0; i < oldByte.length; ++i) {
            if (i <= newlength - 1) {
                newByte[i] = oldByte[i];
            }
        }

        // If the source is shorter than requested, the whole result is set to zero rather than
        // keeping a partial copy.
        if (oldByte.length < newlength) {
            for (int i = 0; i < newlength; ++i) {
                newByte[i] = 0;
            }
        }

        return newByte;
    }

    int getVersion() {
        return version;
    }

    byte getOptions() {
        return options;
    }

    byte[] getEncryptionSalt() {
        return encryptionSalt;
    }

    byte[] getHmacSalt() {
        return hmacSalt;
    }

    byte[] getIv() {
        return iv;
    }

    byte[] getCiphertext() {
        return ciphertext;
    }

    byte[] getHmac() {
        return hmac;
    }
    
    @Override
    public String toString() {
        // Built by reflection over all fields, so the salts, IV and HMAC arrays appear in the
        // output.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
    
    @Override
    public boolean equals(final Object obj) {
        // Compares every non-transient field by reflection, with the byte arrays compared element
        // by element.
        return EqualsBuilder.reflectionEquals(this, obj, false);
    }

    public boolean isPasswordBased() {
        return isPasswordBased;
    }

    /**
     * Stores the given array as-is; getRawData then uses its length when sizing the blob.
     */
    void setHmac(byte[] newHMAC) {
        this.hmac = newHMAC;
    }
}
