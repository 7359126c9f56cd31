/*
 * Checks a SymmetricAlgorithm subclass against the JDK's own AES transformations, one chaining
 * mode and padding at a time. The nested Aes class supplies only key setup and a single raw
 * 16-byte AES block, so SymmetricAlgorithm has to do the chaining, buffering and padding itself.
 * run pushes the input through both the array and the list forms of TransformBlock and
 * TransformFinalBlock, split at different points. check compares encryption with the JDK's bytes
 * and decrypts the JDK's cipher text back. fails confirms that bad input makes the array form
 * throw IOException and the list form return false.
 */
package com.jalmetor.facekey.lib;

import Com.IxreNia.Security.*;

import org.junit.Test;

import java.io.IOException;
import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.spec.*;

import static Com.IxreNia.Security.CipherDirection.*;
import static Com.IxreNia.Security.CipherMode.*;
import static Com.IxreNia.Security.PaddingMode.*;
import static org.junit.Assert.*;

/** SymmetricAlgorithm over the JDK's AES block (ECB/NoPadding), checked against the JDK's own modes. */
public class SymmetricAlgorithmTest {
    /**
     * Both are 16 ASCII bytes, so the cipher runs AES-128 with a one-block IV.
     */
    static final byte[] KEY = "0123456789abcdef".getBytes(), IV = "fedcba9876543210".getBytes();
    /**
     * That is two whole blocks plus 5 bytes, so the block paddings add 11 bytes to reach 48, and
     * the stealing modes borrow from the second block.
     */
    static final byte[] MSG = "The quick brown fox jumps over a dog!".getBytes(); // 37 bytes
    /**
     * Fills v with the counter block for n: it copies the IV, then adds n from the last byte
     * upward. c holds the running sum, its low 8 bits are stored, and the shift carries the rest
     * on; the loop ends once nothing is left to carry. For example, a byte of 0xff plus 1 stores
     * 0x00 and adds 1 to the byte before it.
     */
    static final IVectorProvider COUNTER = (n, v) -> { // IV + n, big-endian
        System.arraycopy(IV, 0, v, 0, 16);
        for (int i = 15, c = n; c != 0; i--, c >>= 8) {
            c += v[i] & 0xff;
            v[i] = (byte) c;
        }
    };

    /**
     * Only key setup and one block are defined here; the mode and padding passed to the
     * constructor are left to SymmetricAlgorithm.
     */
    static class Aes extends SymmetricAlgorithm {
        Cipher cipher;
        byte[] key;
        Aes(CipherDirection d, CipherMode m, PaddingMode p) { super(d, m, p); }
        public String getAlgorithmName() { return "AES"; }
        public byte[] getKey() { return key; }
        public int getKeySizeInBytes() { return key.length; }
        public int getKeySize() { return key.length * 8; }
        protected boolean SetEncryptKey(byte[] k) { return init(Cipher.ENCRYPT_MODE, k); }
        protected boolean SetDecryptKey(byte[] k) { return init(Cipher.DECRYPT_MODE, k); }

        /**
         * Builds a fresh AES/ECB/NoPadding cipher in the given mode and reports any failure, such
         * as a key that is not an AES length, as false instead of throwing. key is assigned while
         * the arguments are built, so it is set even if init then fails.
         */
        boolean init(int mode, byte[] k) {
            try {
                (cipher = Cipher.getInstance("AES/ECB/NoPadding")).init(mode, new SecretKeySpec(key = k, "AES"));
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * The direction argument is not read: whichever mode init last set on the cipher decides
         * whether the block is encrypted or decrypted. The override declares no checked
         * exceptions, so JCE errors are wrapped in an unchecked one.
         */
        protected void TransformCore(CipherDirection d, byte[] data, int at, byte[] out) {
            try {
                // Exactly one block from offset at goes into out at index 0; doFinal leaves the
                // cipher ready for the next block, so one instance serves the whole message.
                cipher.doFinal(Arrays.copyOfRange(data, at, at + 16), 0, 16, out, 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static Aes aes(CipherDirection d, CipherMode m, PaddingMode p) {
        Aes a = new Aes(d, m, p);
        // CTR takes its counter blocks from COUNTER, and every other mode takes the fixed IV; the
        // assertion stops the test at once if the key is refused.
        assertTrue(m == CTR ? a.Initialize(KEY, COUNTER) : a.Initialize(KEY, IV));
        return a;
    }

    /** In two pieces through TransformBlock and TransformFinalBlock; the array and the list forms must agree. */
    static byte[] run(CipherDirection d, CipherMode m, PaddingMode p, byte[] in) throws IOException {
        Aes a = aes(d, m, p);
        // Allows 32 bytes above the input for padding.
        byte[] out = new byte[in.length + 32];
        // 7 bytes are less than one block, so the remaining bytes go to the final call.
        int n = a.TransformBlock(in, 0, 7, out, 0);
        byte[] tail = a.TransformFinalBlock(in, 7, in.length - 7);
        System.arraycopy(tail, 0, out, n, tail.length);
        // Trims out to the bytes actually produced; for MSG with PKCS7 that is 48.
        out = Arrays.copyOf(out, n + tail.length);
        List<Byte> list = new ArrayList<>();
        // The list form is split at 20 instead of 7, so it also covers a split that falls past the
        // first block boundary.
        a.TransformBlock(in, 0, 20, list);
        assertTrue(a.TransformFinalBlock(in, 20, in.length - 20, list));
        // The list is compared only up to out's length.
        for (int i = 0; p != ISO10126 && i < out.length; i++) assertEquals((Byte) out[i], list.get(i)); // ISO10126 fill is arbitrary
        return out;
    }

    static byte[] jdk(String transformation, int mode, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("AES/" + transformation);
        // ECB takes no IV, so only the other transformations get an IvParameterSpec.
        if (transformation.startsWith("ECB")) c.init(mode, new SecretKeySpec(KEY, "AES"));
        else c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return c.doFinal(in);
    }

    static void check(CipherMode m, PaddingMode p, String jdkName, byte[] plain) throws Exception {
        // Decryption is checked on the JDK's cipher text, not on this class's own output, so each
        // direction is checked against the JDK on its own.
        byte[] expected = jdk(jdkName, Cipher.ENCRYPT_MODE, plain);
        assertArrayEquals(m + "/" + p, expected, run(Encryption, m, p, plain));
        assertArrayEquals(m + "/" + p, plain, run(Decryption, m, p, expected));
    }

    @Test
    public void modesMatchTheJdk() throws Exception {
        // The JDK names PKCS7 PKCS5Padding; with 16-byte blocks the two give the same bytes.
        check(ECB, PKCS7, "ECB/PKCS5Padding", MSG);
        check(CBC, PKCS7, "CBC/PKCS5Padding", MSG);
        check(PCBC, PKCS7, "PCBC/PKCS5Padding", MSG);
        // CFB, OFB and CTR need no padding, so each output is 37 bytes, the same length as MSG.
        check(CFB, None, "CFB/NoPadding", MSG);
        check(OFB, None, "OFB/NoPadding", MSG);
        check(CTR, None, "CTR/NoPadding", MSG);
        check(CBCCTS, None, "CTS/NoPadding", MSG);
        // ECBCTS has no JDK counterpart, so only its length, which matches the input, and its
        // round trip are checked.
        byte[] ecbcts = run(Encryption, ECBCTS, None, MSG);
        assertEquals(MSG.length, ecbcts.length);
        assertArrayEquals(MSG, run(Decryption, ECBCTS, None, ecbcts));
    }

    @Test
    public void paddingsMatchTheJdk() throws Exception {
        // copyOf cuts MSG to its first 32 bytes, two whole blocks, because CBC without padding
        // takes only whole blocks.
        check(CBC, None, "CBC/NoPadding", Arrays.copyOf(MSG, 32));
        // The ISO10126 fill bytes are arbitrary, so the outputs can't be compared byte for byte;
        // each side decrypts the other's output instead.
        assertArrayEquals(MSG, jdk("CBC/ISO10126Padding", Cipher.DECRYPT_MODE, run(Encryption, CBC, ISO10126, MSG)));
        assertArrayEquals(MSG, run(Decryption, CBC, ISO10126, jdk("CBC/ISO10126Padding", Cipher.ENCRYPT_MODE, MSG)));
        // ANSIX923 puts the count 11 at index 37 + 10 = 47, the last byte; ISO7816 puts 0x80 right
        // after the message; for Zeros the value 0 leaves all 11 bytes zero.
        padded(ANSIX923, 10, 11);
        padded(ISO7816, 0, 0x80);
        padded(Zeros, 0, 0);
    }

    /** MSG padded to 48 bytes: 11 zeros with one byte set, against the JDK's CBC over that plain text. */
    static void padded(PaddingMode p, int at, int value) throws Exception {
        // copyOf extends the 37 bytes with zeros to 48.
        byte[] plain = Arrays.copyOf(MSG, 48);
        plain[37 + at] = (byte) value;
        byte[] expected = jdk("CBC/NoPadding", Cipher.ENCRYPT_MODE, plain);
        assertArrayEquals(p.name(), expected, run(Encryption, CBC, p, MSG));
        assertArrayEquals(p.name(), MSG, run(Decryption, CBC, p, expected));
    }

    @Test
    public void badPaddingAndPartialBlocksFail() throws Exception {
        // One block that decrypts to 16 zeros: its last byte of 0 is not a valid PKCS7 count, and
        // it holds no 0x80 marker for ISO7816.
        byte[] zeroBlock = jdk("CBC/NoPadding", Cipher.ENCRYPT_MODE, new byte[16]);
        byte[] sealed = jdk("CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, MSG);
        // After a failed final call, the same instance must still decrypt a fresh, well-formed
        // message.
        assertArrayEquals(MSG, fails(Decryption, CBC, PKCS7, zeroBlock).TransformFinalBlock(sealed, 0, sealed.length));
        fails(Decryption, CBC, ISO7816, zeroBlock);
        // Every byte of MSG is a printable character, so the 32-byte plain text ends in a non-zero
        // byte and carries no zero fill.
        fails(Decryption, CBC, Zeros, jdk("CBC/NoPadding", Cipher.ENCRYPT_MODE, Arrays.copyOf(MSG, 32)));
        // 20 bytes are not a multiple of the 16-byte block.
        fails(Decryption, CBC, PKCS7, Arrays.copyOf(zeroBlock, 20));
        // 37 bytes can't go through ECB without padding.
        fails(Encryption, ECB, None, MSG);
        // A single block is refused in CBCCTS.
        fails(Encryption, CBCCTS, None, Arrays.copyOf(MSG, 16));
    }

    /** Returns the instance whose final call failed, for the next message. */
    static Aes fails(CipherDirection d, CipherMode m, PaddingMode p, byte[] in) throws IOException {
        Aes a = aes(d, m, p);
        try {
            // The array form must throw IOException; reaching fail means the input was accepted.
            a.TransformFinalBlock(in, 0, in.length);
            fail(m + "/" + p);
        } catch (IOException expected) {
        }
        // The list form is tried on a new instance, so its result does not depend on what the
        // first failure left behind.
        assertFalse(aes(d, m, p).TransformFinalBlock(in, 0, in.length, new ArrayList<>()));
        return a;
    }
}
