package si.valviren.minventory

import android.util.Base64
import android.util.Log

import java.util.Date

import org.json.JSONObject

/**
 * Utility class for token validation.
 */
class TokenCheck {
    companion object {
        private const val TAG = "TokenCheck"
    }

    /**
     * Validate expiration date of token. Token is some standard JWT token.
     * Decode base64 JWT string to json and extract exp data. Compare with current date minus
     * 5 seconds.
     * @param token
     * @return true if token is expired
     */
    fun isExpired(token: String?): Boolean {

        // Null and empty tokens both count as expired.
        val token1 = token ?: ""
        if (token1.isEmpty()) {
            return true
        }

        val chunks = token1.split("\\.".toRegex()).toTypedArray()
        // Index 1 is the payload part, so the token needs at least one dot.
        val header = String(Base64.decode(chunks[1], Base64.URL_SAFE), Charsets.UTF_8)
        Log.d(TAG, "Body: $header")
        val header_decoded = JSONObject(header)
        val jwt_exp = header_decoded.getString("exp").toLong()
        val currentDate = Date().time
        // Seconds, less a 5 second margin. For example, 1700000010000 ms gives 1700000010 - 5 =
        // 1700000005.
        val curDate = currentDate / 1000 - 5
        Log.i(TAG, "Expired: $jwt_exp")
        Log.i(TAG, "Current date: $curDate")
        // True once exp is earlier than that margin.
        return jwt_exp < curDate
    }
}
