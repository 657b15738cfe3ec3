/*
 * Stand-in for the app's native library "rsa" (com.dralerex.rsa.RsaCode) under Robolectric, where
 * com.dralerex.rsa is an instrumented package and System.loadLibrary does nothing.
 * nativeEncryptUrl encrypts for the box protocol: RSA/ECB/PKCS1Padding with the stand-in public key
 * (StandInKeys), each 53-byte plain block (the last one possibly empty) to a 64-byte cipher block,
 * so n bytes give (n / 53 + 1) * 64 bytes, as PacketSenderImpl.buildPlayPacket sizes them.
 * nativeDecryptUrl would decode the app's hidden script js.bin: there is NO decoder here, it always
 * returns an empty array.
 */
package standin;

import com.dralerex.rsa.RsaCode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

@Implements(RsaCode.class)
public class ShadowRsaCode {

    @Implementation
    protected byte[] nativeEncryptUrl(byte[] bytes, int length) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, StandInKeys.publicKey());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int start = 0; start <= length; start += 53) {
                byte[] block = cipher.doFinal(bytes, start, Math.min(53, length - start));
                out.write(block, 0, block.length);
            }
            return out.toByteArray();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected byte[] nativeDecryptUrl(byte[] data, int length) {
        return new byte[0];
    }
}
