/*
 * The RSA key pair of the box protocol's stand-ins: ShadowRsaCode (the app's native "rsa") encrypts
 * with the public key, BoxStandIn (the TV box) decrypts with the private key. A 512-bit pair made
 * once for the stand-ins; it guards nothing.
 */
package standin;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

final class StandInKeys {

    private static final String PUBLIC = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAKcAoKS1WbJQXW8ApCKL/UxsIiu40p3/WEzmL8bO5U5sG2ysTb7eFiiK1lDbpBoWuBxE3yArqePup1XQK4wPJQkCAwEAAQ==";

    private static final String PRIVATE = "MIIBVAIBADANBgkqhkiG9w0BAQEFAASCAT4wggE6AgEAAkEApwCgpLVZslBdbwCkIov9TGwiK7jSnf9YTOYvxs7lTmwbbKxNvt4WKIrWUNukGha4HETfICup4+6nVdArjA8lCQIDAQABAkAVemKEDGwmyhMvgtjuiyvejPcFbIBvSuHOXLm+9ej5NtSvjMn2KbyDYedfYABsEnRJr+EU3rj32N7NAYCXqPwpAiEAumonJKrPLrXTY/+uqboBnqevbWiKtwdDBKDiGa3L++cCIQDlV2/+2hN63NiHmYrGS1d7nXr5/HqkyYpomQS9auE5jwIgRhBP1gA9DplYcmVPCIvYwADWdpCsUk5wafTuBijEWlECIQCcfLMQpGDSXsroi54je9kvod79oIdW1aY5hN+1F66ihQIgKSBo2fjcf27MwpUG9T2M38j07BdREJUAHwed5QMo6LU=";

    private StandInKeys() {
    }

    static PublicKey publicKey() throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC)));
    }

    static PrivateKey privateKey() throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE)));
    }
}
