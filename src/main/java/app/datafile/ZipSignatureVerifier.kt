/*
 * Verifies a signed zip whose archive comment is JSON holding a JWS at $.v1. The token is checked
 * against an RSA public key read from a PEM asset. Its Base64SHA256File claim must equal the
 * Base64 SHA-256 of the file with the comment removed and the comment length field zeroed. An
 * empty comment, a bad signature or an expired token yields false, and other exceptions propagate
 * to the caller.
 */
package app.datafile

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import androidx.annotation.VisibleForTesting
import app.core.SafeLog
import app.di.module.JsonPathReader
import io.jsonwebtoken.ExpiredJwtException
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.security.SignatureException
import java.io.File
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.spec.X509EncodedKeySpec
import java.util.zip.ZipFile

open class ZipSignatureVerifier(
    private val context: Context
) {

    @VisibleForTesting
    internal fun sha256Base64(bytesOriginalFile: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(bytesOriginalFile)
        return Base64.encodeToString(digest, Base64.NO_WRAP)
    }

    open fun verifyZipSignature(file: File): Boolean {
        var valid = false

        val zipFile = ZipFile(file)
        if (TextUtils.isEmpty(zipFile.comment)) {
            zipFile.close()
            return false
        }

        val reader = JsonPathReader(zipFile.comment)
        // Byte count of the comment, used below to cut it off the end of the file.
        val rawLength = zipFile.comment.toByteArray(Charsets.UTF_8).size

        val signature = reader.readString("\$.v1")

        zipFile.close()

        // get rid of the signature part and then add back 00 00 to represent the empty zip comment
        val bytesOriginalFile = file.readBytes()
        // A zip ends with a two-byte comment length followed by the comment. Example: a 120-byte
        // comment drops the last 122 bytes and appends two zeros, leaving the data 120 bytes
        // shorter.
        val byteArray = bytesOriginalFile.dropLast(rawLength + 2).toByteArray() + byteArrayOf(0, 0)

        val keySpec = X509EncodedKeySpec(
            Base64.decode(
                context.assets.open("nlt_public.pem").bufferedReader().use {
                    // Strips the PEM header, footer and newlines so only the Base64 of the X.509
                    // key remains.
                    it.readText()
                        .replace("-----BEGIN PUBLIC KEY-----", "")
                        .replace("-----END PUBLIC KEY-----", "")
                        .replace("\n", "")
                },
                Base64.DEFAULT
            )
        )

        val key = KeyFactory.getInstance("RSA").generatePublic(keySpec)

        try {
            val jws = Jwts.parser().setSigningKey(key).parseClaimsJws(signature)
            val hash = sha256Base64(byteArray)
            // The claim must match the NO_WRAP Base64 digest exactly as a string.
            valid = jws.body["Base64SHA256File"] == hash
        } catch (e: SignatureException) {
            SafeLog.log(Log.ERROR, "nlt", "SignatureException when verifying zip file: ${file.name}", e)
        } catch (e: ExpiredJwtException) {
            SafeLog.log(Log.ERROR, "nlt", "ExpiredJwtException when verifying zip file: ${file.name}", e)
        }

        return valid
    }
}
