/*
 * Hashes a string with MD5 and renders the digest as lowercase hex; an empty input yields an empty
 * string because digest returns null and toHex maps null to "".
 */
package app.util2;

public final class Md5Utils {

    public static synchronized String md5(String string) {
        // getBytes uses the platform default charset.
        return toHex(digest(string.getBytes(), "MD5"));
    }

    public static byte[] digest(byte[] data, String algorithm) {
        if (data == null || data.length <= 0) {
            return null;
        }
        try {
            java.security.MessageDigest messageDigest = java.security.MessageDigest.getInstance(algorithm);
            messageDigest.update(data);
            return messageDigest.digest();
        } catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        final int nBytes = bytes.length;

        if (nBytes <= 0){
            return "";
        }

        final char[] chars = new char[nBytes << 1];
        for (int i = 0, j = 0; i < nBytes; i++) {
            // Each byte becomes two characters: for 0xAB (-85), sign extension gives 0xFFFFFFAB,
            // so >>> 4 with & 0xf gives 10 ('a'), and & 0xf alone gives 11 ('b').
            chars[j++] = HEX_DIGITS[bytes[i] >>> 4 & 0xf];
            chars[j++] = HEX_DIGITS[bytes[i] & 0xf];
        }
        return new String(chars);
    }

    public static final char HEX_DIGITS[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
    };

}
