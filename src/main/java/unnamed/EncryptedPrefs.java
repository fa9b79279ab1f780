/*
 * Stores strings in a private SharedPreferences file with AES encryption. The constructor derives
 * one AES key from the SHA-256 digest of initializeKey and sets up three ciphers: CBC encrypt and
 * decrypt for values, and ECB for keys. Keys encrypt deterministically, so the same plain key
 * always maps to the same stored key, which is what lets getValue find entries. Stored values are
 * Base64 text, without line wrapping, of the cipher output. Crypto and encoding failures surface
 * as the unchecked CryptoException.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用于加密存储相应的数据
 */
public final class EncryptedPrefs {
    final SharedPreferences prefs;
    private final Cipher encryptCipher;
    private final Cipher decryptCipher;
    private final Cipher keyCipher;
    /**
     * Set to true by the constructor, so encodeKey always encrypts.
     */
    private final boolean encryptKeys;


    public EncryptedPrefs(Context c, String name, String initializeKey, boolean encryptKeys) {
        try {
            this.encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            this.decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            this.keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

            // The IV is one cipher block (16 bytes for AES) copied from the front of a fixed
            // literal. Both CBC ciphers share it, so the same value always encrypts to the same
            // text.
            byte[] iv = new byte[encryptCipher.getBlockSize()];
            System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(),0,iv,0,encryptCipher.getBlockSize());
            IvParameterSpec ivParams = new IvParameterSpec(iv);

            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.reset();
            // SHA-256 yields 32 bytes, so the key is AES-256 whatever the length of initializeKey.
            byte[] merged = sha256.digest(initializeKey.getBytes("UTF-8"));
            SecretKeySpec key = new SecretKeySpec(merged, "AES/CBC/PKCS5Padding");


            encryptCipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
            decryptCipher.init(Cipher.DECRYPT_MODE, key, ivParams);
            keyCipher.init(Cipher.ENCRYPT_MODE, key);

            this.prefs = c.getSharedPreferences(name, Context.MODE_PRIVATE);
            this.encryptKeys = true;

        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }

    }

    /**
     * Looks up the encrypted form of key and returns null when it is absent. Otherwise it decrypts
     * the stored Base64 text, and a corrupt value makes doCipher throw CryptoException.
     */
    public final String getValue(String key){
      if(this.prefs.contains(this.encodeKey(key))){
          return this.decryptString(this.prefs.getString(this.encodeKey(key),""));
      }else{
          return null;
      }
    }
    String encodeKey(String key) {
        return this.encryptKeys? encryptString(key, this.keyCipher):key;
    }

    /**
     * Stores under key exactly as given, so for getValue to find the entry the caller must pass
     * encodeKey(key). The value is encrypted with encryptCipher and written synchronously via
     * commit.
     */
    void putValue(String key,String value){
        value=encryptString(value,this.encryptCipher);
        this.prefs.edit().putString(key,value).commit();
    }


    private static String encryptString(String value, Cipher c) {
        byte[] val;
        try {
            val = doCipher(c,value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
        return Base64.encodeToString(val, Base64.NO_WRAP);
    }

    private String decryptString(String value) {
        byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
        bytes = doCipher(this.decryptCipher, bytes);
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * doFinal returns the cipher to its initialized state, so each Cipher is reused across calls.
     * Any failure, such as bad padding on decrypt, becomes CryptoException.
     */
    private static byte[] doCipher(Cipher c, byte[] input) {
        try {
            byte[] output = c.doFinal(input);
            return output;
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    public static final class CryptoException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public CryptoException(Throwable cause) {
            super(cause);
        }

    }

}
