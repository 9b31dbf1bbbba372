/*
 * Gathers Android, cryptography and packaging helpers alongside an object whose behaviour depends
 * on the single Int it is built with. The static helpers work independently, except getApkPaths,
 * which supplies the APK list that listLibraryAbis and findNativeLibEntry scan. Those two scans
 * close the archives they open through closeQuietly or a direct close. On the instance side, size
 * is fixed at construction and selects which security factory getInstance returns and which clock
 * getTime reads. The same object also acts as a Retrofit converter that turns a response body into
 * a string, and as a Flow that emits one empty list.
 */
package app.payment.util

import android.content.Context
import android.database.Cursor
import android.graphics.Rect
import android.net.Uri
import android.os.SystemClock
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.util.Preconditions
import androidx.fragment.app.FragmentActivity
import common.Capability
import app.payment.config.DeviceConfig
import core.Owner
import com.getkeepsafe.relinker.ReLinkerInstance
import com.google.android.material.resources.MaterialResources
import com.google.android.material.shape.ShapeAppearanceModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okio.Path
import okio.Path.Companion.toPath
import okhttp3.ResponseBody
import retrofit2.Converter
import styleables.AttributeIds
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.PublicKey
import java.security.Signature
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.util.Arrays
import java.util.HashSet
import java.util.regex.Pattern
import java.util.zip.ZipFile
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.NoSuchPaddingException

open class AndroidUtils(@JvmField val size: Int) : Converter<Any?, Any?>, Flow<Any?>, Capability {

    /**
     * The owner argument is ignored and size becomes 21, so getInstance falls to its Signature
     * branch and getTime reads the wall clock.
     */
    constructor(owner: Owner) : this(21)

    companion object {

        // Returns the "_data" value of the first row only, or null when the query yields no cursor
        // or no rows.
        @JvmStatic
        fun getDataColumn(context: Context, uri: Uri, selection: String?,
                                  selectionArgs: Array<String>?): String? {
            var cursor: Cursor? = null
            val column = "_data"
            val projection = arrayOf(column)
            try {
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                        null)
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if the provider's
                    // result lacks the column; the finally block still closes the cursor.
                    val index = cursor.getColumnIndexOrThrow(column)
                    return cursor.getString(index)
                }
            } finally {
                if (cursor != null) cursor.close()
            }
            return null
        }

        @JvmStatic
        @Throws(UnsupportedEncodingException::class, InvalidKeyException::class, NoSuchAlgorithmException::class,
                BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
        // RSA with PKCS#1 v1.5 padding caps the UTF-8 input at the key size in bytes minus 11,
        // e.g. 256 - 11 = 245 bytes for a 2048-bit key; longer input throws
        // IllegalBlockSizeException.
        fun encrypt(`val`: String,
                    publicKey: PublicKey): ByteArray {
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING")
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            return cipher.doFinal(`val`.toByteArray(charset("UTF-8")))
        }

        // Every Exception and Error is swallowed, including the NullPointerException from the !!
        // when the input method service is missing, so the call never reports failure.
        @JvmStatic
        fun hideKeyboard(activity: FragmentActivity) {

            try {
                val inputManager = activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                var currentFocusedView: View? = activity.getCurrentFocus()

                // With nothing focused, a new View that is not attached to any window supplies the
                // token instead.
                if (currentFocusedView == null) {
                    currentFocusedView = View(activity)
                }

                inputManager!!.hideSoftInputFromWindow(
                        currentFocusedView.getWindowToken(), 0
                )
            } catch(e: Exception) {

            } catch(e: Error) {

            }
        }

        // Expects Base64 text of a DER X.509 SubjectPublicKeyInfo RSA key, the form encrypt can
        // use; malformed Base64 makes Base64.decode throw IllegalArgumentException.
        @JvmStatic
        @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
        fun parsePublicKey(publicKey: String): PublicKey {
            val publicBytes = Base64.decode(publicKey, Base64.DEFAULT)
            val keySpec = X509EncodedKeySpec(publicBytes)
            val keyFactory = KeyFactory.getInstance("RSA")
            val pubKey = keyFactory.generatePublic(keySpec)
            return pubKey
        }

        /**
         * Returns all the APKs involved with this application (base and all splits).
         */
        @JvmStatic
        fun getApkPaths(context: Context): Array<String> {
            val applicationInfo = context.getApplicationInfo()

            val apkPaths = ArrayList<String>()
            apkPaths.add(applicationInfo.sourceDir) // base APK path

            // splitSourceDirs is null when the app has no splits, so the result then holds only
            // the base path, which always comes first.
            val splitPaths = applicationInfo.splitSourceDirs
            if (splitPaths != null)
            // split APK paths
                apkPaths.addAll(Arrays.asList(*splitPaths))

            return apkPaths.toTypedArray()
        }

        /**
         * Returns the ABIs whose lib folder in any of the APKs holds an entry matching the given library name.
         */
        @JvmStatic
        fun listLibraryAbis(context: Context, libraryName: String): Array<String> {
            // With '/' as separator and libraryName "libfoo.so", this builds
            // lib/([^/]*)/libfoo.so, which matches "lib/arm64-v8a/libfoo.so" and captures
            // "arm64-v8a"; deeper nesting does not match.
            val regex = "lib" + File.separatorChar + "([^\\" + File.separatorChar + "]*)" +
                    File.separatorChar + libraryName
            val pattern = Pattern.compile(regex)

            // The set drops ABIs found in more than one APK; the returned array has no defined
            // order.
            val result = HashSet<String>()
            for (apkPath in getApkPaths(context)) {
                val apkZip: ZipFile
                try {
                    apkZip = ZipFile(File(apkPath), ZipFile.OPEN_READ)
                } catch (e: IOException) {
                    continue
                }

                val entries = apkZip.entries()
                while (entries.hasMoreElements()) {
                    val entryName = entries.nextElement().getName()
                    val matcher = pattern.matcher(entryName)
                    if (matcher.matches())
                        result.add(matcher.group(1))
                }
                closeQuietly(apkZip)
            }
            return result.toTypedArray<String>()
        }

        // The first APK in getApkPaths order, then the first ABI in the given order, wins; the
        // returned DeviceConfig carries the still-open ZipFile. Returns null when no APK holds the
        // entry.
        @JvmStatic
        fun findNativeLibEntry(context: Context, abis: Array<String>,
                               name: String, logger: ReLinkerInstance): DeviceConfig? {
            val fName = name
            for (apkPath in getApkPaths(context)) {
                var apkZip: ZipFile? = null

                // Try up to five times to open the APK.
                for (retry in 0..4) {
                    try {
                        apkZip = ZipFile(File(apkPath), ZipFile.OPEN_READ)
                        break
                    } catch (e: IOException) {
                        continue
                    }

                }

                if (apkZip != null) {
                    // Look up the library under every ABI, up to five rounds.
                    for (retry in 0..4) {
                        for (abi in abis) {
                            // For abi "x86" and name "libfoo.so" this gives "lib/x86/libfoo.so" on
                            // a '/' separator system.
                            val subPath = "lib" + File.separatorChar + abi + File.separatorChar + fName
                            logger.log("Looking for %s in APK %s...", subPath, apkPath)
                            val entry = apkZip.getEntry(subPath)
                            if (entry != null) {
                                val found = DeviceConfig(20)
                                found.zipFile = apkZip
                                found.entry = entry
                                return found
                            }
                        }
                    }
                    try {
                        // The archive is closed only when nothing matched; on a match it stays
                        // open inside the returned object.
                        apkZip.close()
                    } catch (ignored: IOException) {
                    }

                }
            }
            return null
        }

        // Null input is a no-op, and only IOException is ignored; any other exception from close
        // propagates.
        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (ioe: IOException) {
                }

            }
        }

        /** Returns true unless the path's name ends with ".class" (ignoring case). */
        @JvmStatic
        fun isNotClassFile(path: Path): Boolean {
            // For example "Foo.CLASS" gives false and "Foo.kt" gives true.
            return !path.name.endsWith(".class", true)
        }

        @JvmStatic
        fun fromFile(file: File): Path {
            // fromPath's Boolean goes to okio's toPath as its normalize flag; passing false keeps
            // "." and ".." segments as written.
            return fromPath(file.toString(), false)
        }

        @JvmStatic
        fun fromPath(file: String, safe: Boolean): Path {
            return file.toPath(safe)
        }

        @JvmStatic
        fun fromStyle(context: Context, dialog: Int): AndroidUtils {
            // A zero style resource fails here with IllegalArgumentException before any attributes
            // are read.
            Preconditions.checkArgument(dialog != 0, "Cannot create a CalendarItemStyle with" +
                    " a styleResId of 0")
            val style = context.obtainStyledAttributes(dialog, AttributeIds.attrsButtonBar)
            // The attribute indices 0 to 9 are positions in AttributeIds.attrsButtonBar, so they must
            // keep that array's order.
            val insetLeft = style.getDimensionPixelOffset(0, 0)
            val insetRight = style.getDimensionPixelOffset(1, 0)
            val insetTop = style.getDimensionPixelOffset(2, 0)
            val insetBottom = style.getDimensionPixelOffset(3, 0)
            val insets =
                    Rect(insetLeft, insetTop, insetRight, insetBottom)
            // These indices must stay aligned with AttributeIds.attrsButtonBar, as the note above
            // says for all ten positions.
            val backgroundColor = MaterialResources.getColorStateList(context, style, 4)
            val strokeColor = MaterialResources.getColorStateList(context, style, 9)
            val textColor = MaterialResources.getColorStateList(context, style, 7)
            val strokeWidth = style.getDimensionPixelSize(8, 0)
            val cornerRadius = style.getResourceId(5, 0)
            val overlappingCornerRadius =
                    style.getResourceId(
                            6, 0)
            val shapeAppearanceModel =
                    ShapeAppearanceModel.builder(context, cornerRadius, overlappingCornerRadius).build()
            // The TypedArray is recycled only after its last read, since reading it after recycle
            // is not allowed.
            style.recycle()
            val itemStyle = AndroidUtils(17)
            // Dimension attributes may resolve to negative offsets; each check throws
            // IllegalArgumentException when an inset is below zero.
            Preconditions.checkArgumentNonnegative(insets.left)
            Preconditions.checkArgumentNonnegative(insets.top)
            Preconditions.checkArgumentNonnegative(insets.right)
            Preconditions.checkArgumentNonnegative(insets.bottom)
            return itemStyle
        }
    }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Emits exactly one empty list, then completes.
        collector.emit(emptyList<Any?>())
    }

    override fun convert(responseBody: Any?): Any? {
        // A non-ResponseBody argument throws ClassCastException; string() reads the whole body
        // into memory and consumes it, so it can be read only once.
        return (responseBody as ResponseBody).string()
    }

    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    open fun getInstance(algorithm: String?, provider: Provider?): Any? {
        // Sizes 5 to 10 map to Cipher, KeyAgreement, KeyFactory, KeyPairGenerator, Mac and
        // MessageDigest in that order; any other value, such as the 21 set by the secondary
        // constructor, yields Signature. A null provider uses the default provider lookup.
        when(this.size) {
              5 -> return if (provider == null) Cipher.getInstance(algorithm)
              else Cipher.getInstance(algorithm, provider)
              6 -> return if (provider == null) KeyAgreement.getInstance(algorithm) else KeyAgreement.getInstance(algorithm, provider)
              7 -> return if (provider == null) KeyFactory.getInstance(algorithm) else KeyFactory.getInstance(algorithm, provider)
              8 -> return if (provider == null)
                  KeyPairGenerator.getInstance(algorithm)
              else
                  KeyPairGenerator.getInstance(algorithm, provider)
              9 -> return if (provider == null) Mac.getInstance(algorithm) else Mac.getInstance(algorithm, provider)
              10 -> return if (provider == null) MessageDigest.getInstance(algorithm) else MessageDigest.getInstance(algorithm, provider)
              else -> return if (provider == null) Signature.getInstance(algorithm) else Signature.getInstance(algorithm, provider)
        }
    }

    open fun getTime(): Long {
        // Only size 3 uses elapsedRealtime, which counts from boot, including deep sleep, and
        // cannot be changed by the user. Every other size reads the wall clock, which can jump
        // when the time is reset.
        return if (this.size == 3) {
            SystemClock.elapsedRealtime()
        } else {
            System.currentTimeMillis()
        }
    }

}
