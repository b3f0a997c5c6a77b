/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns the ciphertext as Base64. The
 * public encrypt turns the passphrase into a 32-character SHA-256 hex string. crypt then copies
 * that string and the IV string into the instance's key and iv arrays and reinitialises the
 * instance's single Cipher.
 */
package com.rentano.android.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    /**
     * Created once per instance; getInstance can throw, which is why the constructor declares
     * NoSuchAlgorithmException and NoSuchPaddingException.
     */
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    /**
     * Holds 32 bytes, so the SecretKeySpec built from it is an AES-256 key; the contents persist
     * between calls on the same instance.
     */
    byte[] key = new byte[32];
    byte[] iv = new byte[16];
    public AesCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
    }

    public static String hashSha256Hex(String source, int desiredLength) throws UnsupportedEncodingException, NoSuchAlgorithmException {

        //Get an instance of the SHA-256 engine
        MessageDigest digest = MessageDigest.getInstance("SHA-256");

        //Update the digest with the string
        digest.update(source.getBytes("UTF-8"));

        //Perform the hash, getting back a byte array
        byte[] hash = digest.digest();

        //Convert the byte array into something readable, in this case, a hex string
        StringBuffer result = new StringBuffer();
        // Each of the 32 digest bytes becomes two lowercase hex characters, giving 64 in all; %02x
        // prints a negative Byte unsigned, so -1 gives ff and 10 gives 0a.
        for (byte b: hash) {
            result.append(String.format("%02x", b));
        }

        //Return the hex string, cut to the desired length
        if ( desiredLength > result.toString().length() ) {
            return result.toString();
        }
        else {
            // Keeps the first desiredLength characters, so 32 returns the first half of the
            // 64-character hash; a negative value makes substring throw.
            return result.toString().substring(0, desiredLength);
        }
    }


    private String crypt( String source, String strPrivateKey, CipherMode mode, String iVVal ) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        int keyLen = strPrivateKey.getBytes("UTF-8").length;
        // At most 32 key bytes are copied, and for a shorter key the rest of the array keeps what
        // an earlier call left. Through encrypt, the key is always 32 ASCII hex characters, which
        // fill the array exactly.
        int cpylen = strPrivateKey.getBytes("UTF-8").length > key.length ? key.length : keyLen;
        int ivLen = iVVal.getBytes("UTF-8").length;
        int iVcpylen = iVVal.getBytes("UTF-8").length > iv.length ? iv.length : ivLen;
        System.arraycopy( strPrivateKey.getBytes("UTF-8"), 0, key, 0, cpylen );
        System.arraycopy( iVVal.getBytes("UTF-8"), 0, iv, 0, iVcpylen);
        SecretKeySpec sks = new SecretKeySpec(key, "AES");
        IvParameterSpec inputIvParameterSpec = new IvParameterSpec(iv);
        String cryptedStr = "";
        if ( mode.equals( CipherMode.ENCRYPT ) ) {
            cipher.init(Cipher.ENCRYPT_MODE, sks, inputIvParameterSpec);
            cryptedStr = Base64.encodeToString(cipher.doFinal(source.getBytes("UTF-8")), Base64.DEFAULT);
        }
        if ( mode.equals( CipherMode.DECRYPT )) {
            cipher.init(Cipher.DECRYPT_MODE, sks, inputIvParameterSpec);
            byte[] base64ByteStr = Base64.decode(source.getBytes(), Base64.DEFAULT);
            byte[] bresult = cipher.doFinal(base64ByteStr);
            cryptedStr = (new String(bresult));

        }

        return cryptedStr;
    }

    private enum CipherMode {
        ENCRYPT,
        DECRYPT
    }

    public String encrypt( String value, String key, String iVVal ) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
        // The passphrase is replaced by the first 32 hex characters of its SHA-256 digest, so a
        // passphrase of any length yields a 32-byte key.
        key = hashSha256Hex( key, 32 );
        return crypt( value, key, CipherMode.ENCRYPT, iVVal );
    }
}
