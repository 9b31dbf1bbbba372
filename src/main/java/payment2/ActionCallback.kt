/*
 * Collects many unrelated callbacks and helpers in one class that holds an untyped target and an
 * integer kind. Each method casts target to the one type it needs, so an instance is only usable
 * for the methods that match the target it was built with. kind picks the branch in onFailure,
 * onResponse and toString. The amount getters read JSON that saveCouponState and other writers
 * store in the SharedPreferences held by a DeviceConfig, whose store is read as SharedPreferences
 * and whose payload is used as the Editor. Other members correct a Reed-Solomon word over a
 * GaloisField, report network state, bridge a Task to a coroutine continuation, and update
 * fragment selection state.
 */
package payment2

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.view.View

import androidx.fragment.app.FragmentActivity

import bytes.ByteData

import codec.DecodeException
import codec.GaloisField

import com.easebuzz.payment.kit.PWECouponsActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import app.payment.config.DeviceConfig

import kotlinx.coroutines.CancellableContinuation

import hooks.Hook

import java.util.Locale

import com.google.crypto.tink.SecretKeyAccess

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import app.payment.model.OptionItem
import app.payment.model.PaymentConfig
import app.payment.model.PaymentDetails
import app.payment.model.ReasonItem
import app.payment.model.SavedCardItem

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import scanner.DecodeWorker
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import scanner.ScanSession

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

import app.payment.ui2.CancelReasonFragment
import app.payment.ui2.EmiOptionsFragment
import ui.ItemSelectionFragment
import ui.OlaEligibilityFragment
import app.payment.ui2.SavedCardFragment
import app.payment.ui2.SimplEligibilityFragment

/**
 * A target of the wrong type only fails, with a ClassCastException, when a method casts it. kind
 * is read only by onFailure, onResponse and toString: 15 and 20 select their branches there, 13
 * enables the bracketed toString, and any other value takes the default path.
 */
class ActionCallback(@JvmField val target: Any, @JvmField val kind: Int) : Hook, BarcodeCallback, Flow<Any?>,
    Callback<Any>, OnCompleteListener<Any?> {

    /**
     * The target is a DeviceConfig built from the activity and 19, with kind 24. With that kind,
     * onFailure and onResponse go to their final else branch.
     */
    constructor(activity: PWECouponsActivity) : this(
        DeviceConfig(
            activity,
            19
        ), 24
    )
    /**
     * A Unit target with kind 6. Only members that never cast target, such as onItemsLoaded or
     * toString outside kind 13, can run on this instance.
     */
    constructor() : this(Unit, 6)
    /**
     * The suspend block itself becomes target, with kind 11. collect casts it back and runs it
     * again on each collection.
     */
    constructor(block: suspend FlowCollector<Any?>.() -> Unit) : this(block, 11)
    override fun onItemsLoaded(list: MutableList<Any?>) {}
    /**
     * Pauses the scanner's barcode view before anything else. The beep flag is checked and the
     * sound played while holding the beep player's lock, so the two steps are not split by another
     * thread that synchronizes on the same object. The result is then posted to the session
     * handler, so returnResult runs later on that handler rather than inside this callback.
     */
    override fun barcodeResult(result: BarcodeResult) {
        (target as ScanSession).scannerView.barcodeView.pause()
        val beepPlayer = target.beepPlayer
        synchronized(beepPlayer) {
            if (beepPlayer.isBeepEnabled) {
                beepPlayer.playBeepSound()
            }
        }
        target.handler.post { target.returnResult(result) }
    }
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // flow() checks the collector's context and releases it even when the block throws or is cancelled.
        @Suppress("UNCHECKED_CAST")
        flow(target as suspend FlowCollector<Any?>.() -> Unit).collect(collector)
    }
    // Reed-Solomon correction of received in place, using twoS check symbols
    @Throws(DecodeException::class)
    fun correctErrors(received: IntArray, twoS: Int) {
        // coefficients is only read, to compute syndromes. Corrections are written into received
        // itself, so the caller's array is changed in place and its indices stay aligned with the
        // original length.
        var coefficients = received
        // An empty word has no polynomial to evaluate, so it is rejected before any indexing.
        if (received.size == 0) {
            throw IllegalArgumentException()
        }
        val length = received.size
        // Leading zero coefficients are stripped so that coefficients[0] is the highest nonzero
        // term. For example, [0,0,7,1] becomes [7,1], and an all-zero word becomes [0].
        if (length > 1 && received[0] == 0) {
            var firstNonZero = 1
            while (firstNonZero < length && received[firstNonZero] == 0) {
                firstNonZero++
            }
            coefficients = if (firstNonZero == length) {
                intArrayOf(0)
            } else {
                val trimmedLength = length - firstNonZero
                val trimmed = IntArray(trimmedLength)
                System.arraycopy(received, firstNonZero, trimmed, 0, trimmedLength)
                trimmed
            }
        }
        // There is one syndrome per check symbol. They are stored in reverse order: with twoS = 4,
        // the evaluation for i = 0 lands at index 3, so index 0 holds the highest-degree
        // coefficient, as in every coefficient array here.
        val syndromeCoefficients = IntArray(twoS)
        var noError = true
        val field = target as GaloisField
        for (i in 0 until twoS) {
            // The i-th syndrome is the word evaluated at the field element whose exponent is
            // generatorBase + i.
            val point = field.expTable[field.generatorBase + i]
            // At 0 only the constant term survives, and that is the last array entry. At 1 every
            // power is 1, so the value is the XOR of all coefficients, because addition in this
            // field is XOR.
            val evaluation = if (point == 0) {
                coefficients[coefficients.size - 1]
            } else if (point == 1) {
                var sum = 0
                for (coefficient in coefficients) {
                    sum = sum xor coefficient
                }
                sum
            } else {
                // Horner evaluation: for [a,b,c] at p, the loop computes (a·p xor b)·p xor c.
                var value = coefficients[0]
                for (j in 1 until coefficients.size) {
                    value = field.multiply(point, value) xor coefficients[j]
                }
                value
            }
            syndromeCoefficients[twoS - 1 - i] = evaluation
            if (evaluation != 0) {
                noError = false
            }
        }
        // If all syndromes are zero the word is already valid, and received is left untouched.
        if (noError) {
            return
        }
        // The extended Euclidean algorithm starts from the syndrome polynomial S(x) and the
        // monomial x^twoS. The monomial is built as an array of twoS + 1 entries with only the
        // leading entry set to 1.
        var lastRemainder = DeviceConfig(field, syndromeCoefficients)
        if (twoS < 0) {
            throw IllegalArgumentException()
        }
        val monomialCoefficients = IntArray(twoS + 1)
        monomialCoefficients[0] = 1
        var remainder = DeviceConfig(field, monomialCoefficients)
        // This swap, combined with the swap at the top of the loop, makes the first division
        // x^twoS divided by S(x).
        if (remainder.degree() >= lastRemainder.degree()) {
            val swap = remainder
            remainder = lastRemainder
            lastRemainder = swap
        }
        // t follows the Bezout coefficient of S(x). It starts at t = 1 with previous value 0, and
        // each round sets t to quotient·t + tLast. Subtraction equals addition here.
        val zero = field.zero
        var t = field.one
        var tLast = zero
        while (true) {
            val swap = remainder
            remainder = lastRemainder
            lastRemainder = swap
            // Each round, the previous remainder becomes the divisor. The loop stops once its
            // degree is below twoS/2: with twoS = 4, it stops when the divisor has degree 1 or 0.
            if (lastRemainder.degree() * 2 < twoS) {
                break
            }
            if (lastRemainder.isZero()) {
                throw DecodeException("r_{i-1} was zero")
            }
            // The inverse of the divisor's leading coefficient is computed once and reused for
            // every step of this division.
            val dltInverse = field.inverse(lastRemainder.coefficient(lastRemainder.degree()))
            var quotient = zero
            // Long division. Each step subtracts scale·x^degreeDiff times the divisor, which
            // cancels the remainder's leading term. For example, a remainder of degree 5 over a
            // divisor of degree 3 gives degreeDiff 2. The step repeats until the remainder's
            // degree drops below the divisor's.
            while (remainder.degree() >= lastRemainder.degree() && !remainder.isZero()) {
                val degreeDiff = remainder.degree() - lastRemainder.degree()
                val scale = field.multiply(remainder.coefficient(remainder.degree()), dltInverse)
                if (degreeDiff < 0) {
                    throw IllegalArgumentException()
                }
                val monomial = if (scale == 0) {
                    zero
                } else {
                    val termCoefficients = IntArray(degreeDiff + 1)
                    termCoefficients[0] = scale
                    DeviceConfig(field, termCoefficients)
                }
                quotient = quotient.addOrSubtract(monomial)
                if (degreeDiff < 0) {
                    throw IllegalArgumentException()
                }
                // The divisor is multiplied by scale and shifted up by degreeDiff. The copied
                // coefficients fill the front of a longer array, and the extra trailing zeros act
                // as the multiplication by x^degreeDiff.
                val lastField = lastRemainder.store as GaloisField
                val shifted = if (scale == 0) {
                    lastField.zero
                } else {
                    val lastCoefficients = lastRemainder.payload as IntArray
                    val size = lastCoefficients.size
                    val productCoefficients = IntArray(degreeDiff + size)
                    for (k in 0 until size) {
                        productCoefficients[k] = lastField.multiply(lastCoefficients[k], scale)
                    }
                    DeviceConfig(lastField, productCoefficients)
                }
                remainder = remainder.addOrSubtract(shifted)
            }
            // Polynomials can only be combined when they share one field instance.
            val tField = t.store as GaloisField
            val quotientField = quotient.store as GaloisField
            if (quotientField != tField) {
                throw IllegalArgumentException("GenericGFPolys do not have same GenericGF field")
            }
            // Schoolbook product of quotient and t. Coefficient j of one and k of the other add
            // into slot j + k, giving quotientSize + tSize − 1 slots. If either polynomial is
            // zero, the product is zero.
            val product = if (!quotient.isZero() && !t.isZero()) {
                val quotientCoefficients = quotient.payload as IntArray
                val quotientSize = quotientCoefficients.size
                val tCoefficients = t.payload as IntArray
                val tSize = tCoefficients.size
                val productCoefficients = IntArray(quotientSize + tSize - 1)
                for (j in 0 until quotientSize) {
                    val coefficient = quotientCoefficients[j]
                    for (k in 0 until tSize) {
                        productCoefficients[j + k] =
                            productCoefficients[j + k] xor quotientField.multiply(coefficient, tCoefficients[k])
                    }
                }
                DeviceConfig(quotientField, productCoefficients)
            } else {
                quotientField.zero
            }
            val nextT = product.addOrSubtract(tLast)
            // The division must leave a remainder of lower degree than the divisor. If it did not,
            // the loop would never end, so it stops with an exception.
            if (remainder.degree() >= lastRemainder.degree()) {
                throw IllegalStateException("Division algorithm failed to reduce polynomial? r: " + remainder
                        + ", rLast: " + lastRemainder)
            }
            tLast = t
            t = nextT
        }
        // t is the error locator only up to a constant factor. Dividing t and the last remainder
        // by t(0) gives sigma, with constant term 1, and the evaluator omega. A zero t(0) cannot
        // be normalized.
        val sigmaTildeAtZero = t.coefficient(0)
        if (sigmaTildeAtZero == 0) {
            throw DecodeException("sigmaTilde(0) was zero")
        }
        val inverse = field.inverse(sigmaTildeAtZero)
        val sigma = t.scaled(inverse)
        val omega = lastRemainder.scaled(inverse)
        val errorCount = sigma.degree()
        val errorLocations: IntArray
        // A locator of degree 1 has the form c·x + 1. Its root is 1/c, so the location, the
        // inverse of the root, is just c.
        if (errorCount == 1) {
            errorLocations = intArrayOf(sigma.coefficient(1))
        } else {
            errorLocations = IntArray(errorCount)
            var found = 0
            var candidate = 1
            // Higher degrees are solved by testing every nonzero element from 1 to size − 1,
            // stopping once errorCount roots are found. Each location is the inverse of a root.
            while (candidate < field.size && found < errorCount) {
                if (sigma.evaluateAt(candidate) == 0) {
                    errorLocations[found] = field.inverse(candidate)
                    found++
                }
                candidate++
            }
            // Too few roots means the locator does not split over the field, so the word cannot be
            // corrected.
            if (found != errorCount) {
                throw DecodeException("Error locator degree does not match number of roots")
            }
        }
        val locationCount = errorLocations.size
        val errorMagnitudes = IntArray(locationCount)
        // Forney's formula gives each magnitude: omega at Xi⁻¹, divided by the product over all j
        // ≠ i of (1 + Xj·Xi⁻¹). Here "term xor 1" is that 1 + term.
        for (i in 0 until locationCount) {
            val xiInverse = field.inverse(errorLocations[i])
            var denominator = 1
            for (j in 0 until locationCount) {
                if (i != j) {
                    val term = field.multiply(errorLocations[j], xiInverse)
                    denominator = field.multiply(denominator, term xor 1)
                }
            }
            errorMagnitudes[i] = field.multiply(omega.evaluateAt(xiInverse), field.inverse(denominator))
            // When generatorBase is nonzero, the syndromes start at a shifted power, and this
            // extra Xi⁻¹ factor makes up for it.
            if (field.generatorBase != 0) {
                errorMagnitudes[i] = field.multiply(errorMagnitudes[i], xiInverse)
            }
        }
        for (i in errorLocations.indices) {
            val lastIndex = received.size - 1
            val location = errorLocations[i]
            if (location == 0) {
                throw IllegalArgumentException()
            }
            // A location's log counts positions from the end of the word. With received.size = 10
            // and a log of 2, the fix goes to index 7. Logs that reach past the start give a
            // negative index and are rejected.
            val position = lastIndex - field.logTable[location]
            if (position < 0) {
                throw DecodeException("Bad error location")
            }
            // XOR with the magnitude both adds and removes an error value, so this restores the
            // symbol.
            received[position] = received[position] xor errorMagnitudes[i]
        }
    }
    /**
     * Returns the charge entry for the payment mode from the customer-surcharge JSON. The value is
     * read only when the surcharge flag is exactly 1; otherwise "0.0" is returned.
     */
    fun getCustomerSurcharge(paymentMode: String): String? {
        // The saved-card and insta_collect modes are looked up under the keys creditcard and BT,
        // because those are the keys this JSON is read with.
        var paymentMode = paymentMode
        if (paymentMode == "savedcard") {
            paymentMode = "creditcard"
        } else if (paymentMode == "insta_collect") {
            paymentMode = "BT"
        }
        var vendorSurcharge = "0.0"
        val config = target as DeviceConfig
        val `is_customer_surcharge` = (config.store as SharedPreferences).getInt("pwe_is_customer_surcharge", 0)
        if (`is_customer_surcharge` == 1) {
            try {
                // If the stored text is missing or not a JSON object, a JSONException is thrown,
                // caught and logged, and the default "0.0" stands.
                val surcharge_json = JSONObject((config.store as SharedPreferences).getString("pwe_customer_surcharge", ""))
                if (surcharge_json.has(paymentMode)) {
                    val modeObj = surcharge_json.getJSONObject(paymentMode)
                    // BigDecimal.valueOf uses the double's shortest decimal form, so 12.5 gives
                    // "12.5" and 10 gives "10.0".
                    vendorSurcharge = "" + java.math.BigDecimal.valueOf(modeObj.getDouble("easebuzz_charge"))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        return vendorSurcharge
    }
    /**
     * Looks up discount_amount under the mode's key in the discount details that saveCouponState
     * stores. There is no flag check. A missing key or unparsable JSON quietly returns "0.0".
     */
    fun getDiscountAmount(paymentMode: String): String? {
        var discountAmt = "0.0"
        try {
            val discount_json_obj_str = ((target as DeviceConfig).store as SharedPreferences).getString("pwe_discounted_payment_amount_details", "")!!
            val discount_json_object = JSONObject(discount_json_obj_str)
            if (discount_json_object.has(paymentMode)) {
                val data = discount_json_object.getJSONObject(paymentMode)
                discountAmt = "" + java.math.BigDecimal.valueOf(data.getDouble("discount_amount"))
            }
        } catch (e: JSONException) {
        }

        return discountAmt
    }
    /**
     * Starts from the stored base amount string, with "0.0" when none is stored. It is replaced
     * only when the discount details have an entry for this mode. JSON errors keep the base
     * amount.
     */
    fun getDiscountedAmount(paymentMode: String): String? {
        val config = target as DeviceConfig
        var discountedAmt = (config.store as SharedPreferences).getString("pwe_payment_amount_str", "0.0")
        try {
            val discount_json_obj_str = (config.store as SharedPreferences).getString("pwe_discounted_payment_amount_details", "")!!
            val discount_json_object = JSONObject(discount_json_obj_str)
            if (discount_json_object.has(paymentMode)) {
                val data = discount_json_object.getJSONObject(paymentMode)
                discountedAmt = "" + java.math.BigDecimal.valueOf(data.getDouble("discounted_amount"))
            }
        } catch (e: JSONException) {
        }

        return discountedAmt
    }
    /**
     * Same flag check as getCustomerSurcharge, but with no mode remapping. The value comes from
     * the discount-details JSON, not the surcharge JSON, so the mode must match a key there
     * exactly.
     */
    fun getEasebuzzCharge(paymentMode: String): String? {
        var easebuzzCharge = "0.0"
        val config = target as DeviceConfig
        val `is_customer_surcharge` = (config.store as SharedPreferences).getInt("pwe_is_customer_surcharge", 0)
        if (`is_customer_surcharge` == 1) {
            try {
                val easybuzz_json_obj_str = (config.store as SharedPreferences).getString("pwe_discounted_payment_amount_details", "")!!
                val easybuzz_json_object = JSONObject(easybuzz_json_obj_str)
                if (easybuzz_json_object.has(paymentMode)) {
                    val data = easybuzz_json_object.getJSONObject(paymentMode)
                    easebuzzCharge = "" + java.math.BigDecimal.valueOf(data.getDouble("easebuzz_charge"))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        return easebuzzCharge
    }
    /**
     * Uses the same fallback as getDiscountedAmount, but reads final_amount. With no entry for the
     * mode, the undiscounted base amount is returned.
     */
    fun getFinalAmount(paymentMode: String): String? {
        val config = target as DeviceConfig
        var finalAmt = (config.store as SharedPreferences).getString("pwe_payment_amount_str", "0.0")
        try {
            val final_amount_json_obj_str = (config.store as SharedPreferences).getString("pwe_discounted_payment_amount_details", "")!!
            val final_amount_json_object = JSONObject(final_amount_json_obj_str)
            if (final_amount_json_object.has(paymentMode)) {
                val data = final_amount_json_object.getJSONObject(paymentMode)
                finalAmt = "" + java.math.BigDecimal.valueOf(data.getDouble("final_amount"))
            }
        } catch (e: JSONException) {
        }

        return finalAmt
    }
    /**
     * Reports the active network's transport. If the active network has no capabilities, the
     * result is "none".
     */
    fun getNetworkType(): String {
        val result = "none"
        val connectivityManager = target as ConnectivityManager
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (capabilities == null) return result
        // When several transports are present, the first match in this order wins. A network
        // reporting both wifi and VPN transports returns "wifi".
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi"
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet"
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return "vpn"
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "mobile"
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return "bluetooth"
        }

        // The deprecated NetworkInfo type is consulted only when the capabilities match none of
        // the five transports above. A disconnected or unlisted type falls through to "none".
        @Suppress("DEPRECATION") val activeNetwork = connectivityManager.activeNetworkInfo
        if (activeNetwork != null && activeNetwork.isConnected) {
            when (activeNetwork.type) {
                0, 4, 5 ->  //TYPE_MOBILE 0 //TYPE_MOBILE_DUN 4 //TYPE_MOBILE_HIPRI 5
                    return "mobile"

                ConnectivityManager.TYPE_WIFI, 6 -> //TYPE_WIFI 1 //TYPE_WIMAX 6
                    return "wifi"

                9 -> //TYPE_ETHERNET 9
                    return "ethernet"

                17 -> //TYPE_VPN 17
                    return "vpn"

                7 -> //TYPE_BLUETOOTH 7
                    return "bluetooth"
            }
        }
        return result
    }
    /**
     * Uses the same mode remapping and flag check as getCustomerSurcharge, but returns the mode's
     * final_amount. When the flag is off, the entry is absent or the JSON fails, the stored base
     * amount is returned.
     */
    fun getFinalSurchargeAmount(paymentMode: String): String? {
        var paymentMode = paymentMode
        if (paymentMode == "savedcard") {
            paymentMode = "creditcard"
        } else if (paymentMode == "insta_collect") {
            paymentMode = "BT"
        }
        val config = target as DeviceConfig
        var finalAmt = (config.store as SharedPreferences).getString("pwe_payment_amount_str", "0.0")
        val `is_customer_surcharge` = (config.store as SharedPreferences).getInt("pwe_is_customer_surcharge", 0)
        if (`is_customer_surcharge` == 1) {
            try {
                val surcharge_json = JSONObject((config.store as SharedPreferences).getString("pwe_customer_surcharge", ""))
                if (surcharge_json.has(paymentMode)) {
                    val modeObj = surcharge_json.getJSONObject(paymentMode)
                    finalAmt = "" + java.math.BigDecimal.valueOf(modeObj.getDouble("final_amount"))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        return finalAmt
    }
    /**
     * Checks every network the ConnectivityManager lists and returns true at the first one in the
     * CONNECTED state. An empty list gives false.
     */
    fun hasConnectedNetwork(): Boolean {
        val cm = (target as FragmentActivity).getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networks = cm.allNetworks
        for (network in networks) {
            val networkInfo = cm.getNetworkInfo(network)
            if (networkInfo!!.state == NetworkInfo.State.CONNECTED) {
                return true
            }
        }
        return false
    }
    /**
     * The running flag is read under the worker's lock. This way a message is only queued while
     * the worker is marked running, and the check cannot interleave with other code that takes the
     * same lock.
     */
    fun sendUpdateMessage() {
        val worker = target as DecodeWorker
        synchronized(worker.lock) {
            if (worker.running) {
                worker.handler.obtainMessage(2131231560).sendToTarget()
            }
        }
    }
    /**
     * Each of the four writes is committed on its own, so every commit writes synchronously before
     * the next. The discount details saved here are what getDiscountAmount, getDiscountedAmount
     * and getFinalAmount later parse.
     */
    fun saveCouponState(discountDetails: String, couponCode: String, discountType: String, applied: Boolean) {
        ((target as DeviceConfig).payload as SharedPreferences.Editor).putBoolean("pwe_is_discount_coupon_applied", applied).commit()
        (target.payload as SharedPreferences.Editor).putString("pwe_discounted_payment_amount_details", discountDetails).commit()
        (target.payload as SharedPreferences.Editor).putString("pwe_applied_coupon_code", couponCode).commit()
        (target.payload as SharedPreferences.Editor).putString("pwe_applied_discount_type", discountType).commit()
    }
    /**
     * Hands a finished Task to a suspended coroutine. The exception is checked first, so a failed
     * task resumes with that exception even if it is also canceled. A canceled task with no
     * exception cancels the continuation, and only a successful task resumes with its result.
     */
    override fun onComplete(task: Task<Any?>) {
        val exception = task.exception
        val continuation = target as CancellableContinuation<Any?>
        if (exception == null) {
            if (task.isCanceled) {
                continuation.cancel(null)
            } else {
                val result = task.result
                continuation.resume(result)
            }
        } else {
            continuation.resumeWithException(exception)
        }
    }
    /**
     * Network failure handling. Kind 15 shows a retry message and dismisses the progress dialog.
     * Kind 20 and every other kind dismiss the dialog, show the error view with fixed texts, and
     * hide both the pay button and the mobile text.
     */
    override fun onFailure(call: Call<Any>, throwable: Throwable) {
        if (kind == 15) {
            val fragment = target as EmiOptionsFragment
            val messageString: String = "Failed, Please try again"
            fragment.messenger.showMessage(messageString)
            fragment.progressDialog.dismiss()
        } else if (kind == 20) {
            val fragment = target as OlaEligibilityFragment
            val messageString1: String = "Unable to check eligibilty."
            val messageString2: String = "Server error occured."
            fragment.progressDialog?.dismiss()
            fragment.titleText.setText(messageString1)
            fragment.messageText.setText(messageString2)
            fragment.errorView.visibility = View.VISIBLE
            fragment.payButton.visibility = View.GONE
            fragment.mobileText.visibility = View.GONE
        } else {
            val fragment = target as SimplEligibilityFragment
            val messageString1: String = "Unable to check eligibilty."
            val messageString2: String = "Server error occured."
            fragment.progressDialog?.dismiss()
            fragment.titleText.setText(messageString1)
            fragment.messageText.setText(messageString2)
            fragment.errorView.visibility = View.VISIBLE
            fragment.payButton.visibility = View.GONE
            fragment.mobileText.visibility = View.GONE
        }
    }
    /**
     * Kind 15 loads EMI options. Kind 20 and the default branch run eligibility checks that set
     * the title, the message and the button state from the JSON status.
     */
    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        if (kind == 15) {
            val fragment = target as EmiOptionsFragment
            var isSuccess = false
            var messageString = "Unable to get emi options, Please try again"
            try {
                // The body must be a String. A missing body (an HTTP error) or a JSON error shows a
                // retry message but leaves the layouts as they were. The progress dialog is
                // dismissed after either path.
                val responseString = (response.body() as String).toString()
                val json = JSONObject(responseString)
                // A missing status field throws a JSONException, which falls to the catch below
                // instead of the failure layout.
                isSuccess = json.getBoolean("status")
                if (isSuccess) {
                    // On success, the raw data text is committed to preferences before
                    // loadEmiOptions runs, so the fragment can read it back.
                    val emi_plans_banks = json.optString("data", "")
                    (fragment.preferences.payload as SharedPreferences.Editor).putString("pwe_emi_plans_banks_data", emi_plans_banks).commit()
                    fragment.loadEmiOptions()
                } else {
                    messageString = json.optString("msg_desc", messageString)
                }
                if (!isSuccess) {
                    fragment.messenger.showMessage(messageString)
                    fragment.contentLayout.visibility = View.GONE
                    fragment.errorLayout.visibility = View.VISIBLE
                    fragment.errorText.text = messageString
                }
            } catch (e: Exception) {
                messageString = "Failed, Please try again"
                fragment.messenger.showMessage(messageString)
            }
            fragment.progressDialog.dismiss()
        } else if (kind == 20) {
            val fragment = target as OlaEligibilityFragment
            fragment.progressDialog?.dismiss()
            // The phone number comes from preferences. When none is stored, the default is used,
            // and the sentence still shows with an empty number.
            var mobile = (fragment.preferences.store as SharedPreferences).getString("pwe_customer_phone", "")
            mobile = "We will proceed with the Mobile Number +91 $mobile"
            fragment.mobileText.text = mobile
            var messageString: String
            // The title starts in one colour and is switched to the other only on a successful
            // status.
            var textColor = fragment.activity!!.resources.getColor(2131034938)
            fragment.titleText.setTextColor(textColor)
            var messageString1 = ""
            try {
                // The nested try blocks separate two failures. A body that fails the String cast
                // reaches the outer catch, which shows the server-error texts. A JSON error keeps
                // the layout and uses whatever message was read. Since status is read before
                // message, a missing status leaves both texts empty.
                val responseString = (response.body() as String).toString()
                try {
                    val json = JSONObject(responseString)
                    val isSuccess = json.getBoolean("status")
                    messageString1 = json.optString("message", "")
                    if (isSuccess) {
                        textColor = fragment.activity!!.resources.getColor(2131034939)
                        fragment.titleText.setTextColor(textColor)
                        fragment.messageText.visibility = View.GONE
                        fragment.mobileText.visibility = View.VISIBLE
                        fragment.payButton.visibility = View.VISIBLE
                        fragment.payButton.isEnabled = true; fragment.payButton.alpha = 1f
                        fragment.errorView.visibility = View.GONE
                        messageString = messageString1
                    } else {
                        messageString = "You can not pay using Ola Money Please check your Ola Money account."
                        fragment.messageText.visibility = View.VISIBLE
                        fragment.errorView.visibility = View.VISIBLE
                        fragment.payButton.visibility = View.VISIBLE
                        fragment.payButton.isEnabled = false
                        fragment.payButton.alpha = .5f
                    }
                } catch (e: JSONException) {
                    messageString = messageString1
                }
            } catch (e: Exception) {
                fragment.errorView.visibility = View.VISIBLE
                fragment.payButton.visibility = View.GONE
                fragment.mobileText.visibility = View.GONE
                messageString = "Unable to check eligibilty."
                messageString1 = "Server error occured."
            }
            // Both texts are set after every path, so the title and message always reflect the
            // branch just taken.
            fragment.titleText.text = messageString
            fragment.messageText.text = messageString1
        } else {
            // Default-kind eligibility check. It has the same two-level error handling as kind 20,
            // but success also requires data.status to equal "eligible".
            val fragment = target as SimplEligibilityFragment
            fragment.progressDialog?.dismiss()
            var mobile = (fragment.preferences.store as SharedPreferences).getString("pwe_customer_phone", "")
            mobile = "We will proceed with the Mobile Number +91 $mobile"
            fragment.mobileText.text = mobile
            var messageString: String
            var textColor = fragment.activity!!.resources.getColor(2131034938)
            fragment.titleText.setTextColor(textColor)
            var messageString1 = ""
            try {
                val responseString = (response.body() as String).toString()
                try {
                    val json = JSONObject(responseString)
                    val success = json.getBoolean("status")
                    messageString1 = json.optString("message", "")
                    // The refusal text is set up front, so every non-eligible path that reaches
                    // the end shows it unless a JSON error replaces it.
                    messageString = "You can not pay using Simpl .Please check your Simpl account."
                    if (success) {
                        textColor = fragment.activity!!.resources.getColor(2131034939)
                        fragment.titleText.setTextColor(textColor)
                        fragment.messageText.visibility = View.GONE
                        fragment.mobileText.visibility = View.VISIBLE
                        fragment.errorView.visibility = View.GONE
                        val data = json.getJSONObject("data")
                        // Only an eligible result enables the pay button and keeps the data JSON
                        // in eligibilityData for later use.
                        if (data.getString("status") == "eligible") {
                            fragment.payButton.isEnabled = true
                            fragment.payButton.visibility = View.VISIBLE; fragment.payButton.alpha = 1f
                            fragment.eligibilityData = data.toString()
                            messageString = "You can pay using Simpl Wallet."
                        } else {
                            // An ineligible result shows data.error_code as the message and leaves
                            // the button disabled at half opacity.
                            messageString1 = data.getString("error_code")
                            textColor = fragment.activity!!.resources.getColor(2131034938)
                            fragment.titleText.setTextColor(textColor)
                            fragment.payButton.isEnabled = false
                            fragment.payButton.alpha = .5f
                        }
                    } else {
                        messageString1 = json.getJSONObject("error").getString("message")
                        textColor = fragment.activity!!.resources.getColor(2131034938)
                        fragment.titleText.setTextColor(textColor)
                        fragment.messageText.visibility = View.VISIBLE
                        fragment.errorView.visibility = View.VISIBLE
                        fragment.payButton.visibility = View.VISIBLE
                        fragment.payButton.isEnabled = false
                        fragment.payButton.alpha = .5f
                    }
                } catch (e: JSONException) {
                    // A JSON error after message was read shows that message as the title. For
                    // example, if data is missing, the server's message text becomes the title.
                    messageString = messageString1
                }

            } catch (e: Exception) {
                fragment.errorView.visibility = View.VISIBLE
                fragment.payButton.visibility = View.GONE
                fragment.mobileText.visibility = View.GONE
                messageString = "Unable to check eligibilty."
                messageString1 = "Server error occured."
            }
            fragment.titleText.text = messageString
            fragment.messageText.text = messageString1
        }
    }

    /**
     * Only kind 13 wraps a String target in angle brackets, so "abc" prints as "<abc>". Every
     * other kind uses Any.toString.
     */
    override fun toString(): String {
        if (kind != 13) return super.toString()
        return "<" + (target as String) + ">"
    }
    /**
     * The chosen card's id, token, type and position are recorded first. The parent screen is
     * notified only when saved cards are enabled and the default-selected flag in preferences is
     * false.
     */
    fun bindCard(card: SavedCardItem, position: Int) {
        target as SavedCardFragment
        target.selectedCardId = card.id.toString()
        target.selectedCardToken = card.token
        target.selectedCardType = card.cardType
        target.selectedPosition = position
        if (target.deviceConfig.isSavedCardEnabled() && !(target.deviceConfig.store as SharedPreferences).getBoolean
                ("pwe_default_selected_saved_card_flag", false)
        ) {
            target.parentScreen.onSavedCardSelected()
        }
    }
    /**
     * This casts the generic option to ReasonItem, so any other OptionItem subtype fails here.
     */
    fun onOptionSelected(item: OptionItem, position: Int) = selectItem(item as ReasonItem, position)
    /**
     * Marks exactly one reason as selected, then refreshes the adapter so the list redraws.
     */
    fun selectItem(reasonItem: ReasonItem, position: Int) {
        target as CancelReasonFragment
        for (index in target.reasons.indices) {
            (target.reasons[index] as ReasonItem).selected = index == position
        }
        target.adapter.notifyDataSetChanged()
        // The last entry is the free-text option. With four reasons, position 3 shows the extra
        // input and clears selectedReason, so the text must come from that input. Any other
        // position takes the item's reason.
        if (position == target.reasons.size - 1) {
            target.otherReasonLayout.visibility = View.VISIBLE
            target.isOtherReason = true
            target.selectedReason = ""
        } else {
            target.otherReasonLayout.visibility = View.GONE
            target.isOtherReason = false
            target.selectedReason = reasonItem.reason
        }
    }
    /**
     * Updates the item's flag, the shared static selectedCount counter and the running total
     * together. Check and uncheck calls must pair up, or the count and the total drift.
     */
    fun onItemChecked(item: PaymentDetails, checked: Boolean, i: Int) {
        val amount = item.amount
        target as ItemSelectionFragment
        if (checked) {
            (target.items[i] as PaymentDetails).selected = 1
            PaymentConfig.selectedCount++
            target.totalAmount = target.totalAmount + amount
        } else {
            (target.items[i] as PaymentDetails).selected = 0
            PaymentConfig.selectedCount--
            target.totalAmount = target.totalAmount - amount
        }
        target.totalAmount = java.lang.String.format(Locale.US, "%.2f", target.totalAmount)!!.toDouble()
        target.refreshTotal()
    }

    companion object {
        /**
         * Wraps the key bytes as a ByteData target with kind 1, but only when an access token is
         * passed.
         */
        @JvmStatic
        fun ofKey(keyBytes: ByteArray, access: SecretKeyAccess?): ActionCallback {
            if (access != null) return ActionCallback(
                ByteData.wrap(
                    keyBytes
                ), 1
            )
            // Without an access token, no instance is created and the call fails with a
            // NullPointerException.
            throw NullPointerException("SecretKeyAccess required")
        }
    }
}
